/*
 * Static helpers for directories, manifest meta-data, the version name and quoted-value lookup in
 * text. Each one returns a fallback instead of throwing when data is missing: false, def, or an
 * empty string.
 */
package app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public class AppUtils {
    public static boolean ensureDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            // mkdir creates only the last path element: for "a/b" with no "a", it fails and the
            // method returns false. An existing path returns true even when it is a regular file.
            if (!dir.mkdir()) {
                return false;
            }
        }
        return true;
    }

    public static String getMetaData(Context context, String key, String def) {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        ApplicationInfo appInfo = null;
        try {
            appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("getMetaDataBundle", e.getMessage(), e);
        }

        // Both a failed package lookup and an app with no meta-data fall back to def.
        if (appInfo == null || appInfo.metaData == null) {
            return def;
        }

        Bundle metaData = appInfo.metaData;
        if (!metaData.containsKey(key)) {
            return def;
        }

        Object obj = metaData.get(key);
        if (obj == null) {
            return def;
        }

        // Non-string values are turned into text; integer meta-data 123 becomes "123".
        return String.valueOf(obj);
    }


    /**
     * 获取当前应用程序的版本名称
     */
    public static String getVersionName(Context context) {
        String pkName = context.getPackageName();
        // Stays empty when the package lookup throws.
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(pkName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static String getChannel(Context context) {
        // Returns null when the manifest has no UMENG_CHANNEL entry.
        return AppUtils.getMetaData(context, "UMENG_CHANNEL", null);
    }

    public static String extractValue(String text, String key) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }

        // Quoting the key stops partial matches: "trade_no" wrapped in quotes does not match
        // inside "out_trade_no", where an underscore comes before it.
        key = "\"" + key + "\"";
        int keyStart = text.indexOf(key);
        if (keyStart < 0) {
            return "";
        }

        // Skips one character past the key, usually the colon. For {"a":"xy"} the key spans
        // indices 1 to 3, the search starts at 5, and the value runs from index 6 to the next
        // quote at 8, giving "xy". Escaped quotes are not handled.
        int valueStart = text.indexOf("\"", keyStart + key.length() + 1);
        if (valueStart < 0) {
            return "";
        }

        int valueEnd = text.indexOf("\"", valueStart + 1);
        if (valueEnd < 0) {
            return "";
        }

        String value = text.substring(valueStart + 1, valueEnd);
        return value;
    }
}
