/*
 * Derived storage paths under the external storage root. Fields initialize in written order, so
 * each one may only use names declared above it. exportPath and exportFullPath yield the same
 * absolute path, built two ways.
 */
package app.util;

import android.os.Environment;

public class StoragePaths {
    public static String externalRoot = Environment.getExternalStorageDirectory().getAbsolutePath();

    public static String
            cacheDirName = "imgcache",
    exportDirName = "微信语音导出",
    exportRelPath = "DCIM/" + exportDirName,
            exportPath = externalRoot + "/" + exportRelPath,
            exportName = exportDirName,

    exportFullPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + exportDirName;
}
