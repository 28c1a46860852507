/*
 * Shares one existing file through an ACTION_SEND chooser. It builds a content URI on Android N
 * and later and a file URI on older versions, and infers the MIME type from the file name. When wx
 * is true, it targets a fixed share activity component. After the launch attempt, whether or not
 * it succeeded, it charges one use through PictureUtils.useFreeCount.
 */
package app.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import common.util.PictureUtils;

import java.io.File;
import java.net.FileNameMap;
import java.net.URLConnection;

public class ShareUtils {


    /**
     * 分享文件，
     *
     * @param context  上下文
     * @param filePath 分享文件的路径
     */
    public static void shareFile(Activity context, String filePath, boolean wx) {
        if (context == null || TextUtils.isEmpty(filePath)) {
            DebugLog.logMessage("shareFile context is null or filePath is empty.");
            return;
        }

        File file = new File(filePath);
        // A missing file returns silently, with no log and no usage charge.
        if (!file.exists()) {
            return;
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // An explicit component skips app choice; if that package is absent, startActivity throws,
        // and the catch below absorbs it.
        if(wx)
            intent.setComponent(new ComponentName("com.tencent.mm","com.tencent.mm.ui.tools.ShareImgUI"));
        Uri uri = null;
        // From Android N, exposing a file URI throws, so a FileProvider with authority package +
        // ".fileprovider" must be declared in the manifest.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context.getApplicationContext(), context.getPackageName() + ".fileprovider", new File(filePath));
        } else {
            uri = Uri.fromFile(new File(filePath));
        }
        intent.putExtra(Intent.EXTRA_STREAM, uri);

        // Read and write grants let the receiving app open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String type = fileNameMap.getContentTypeFor(file.getName());
        if (TextUtils.isEmpty(type)) {
            type = "*/*";
        }
        DebugLog.logMessage("getMimeType:" + type);
        intent.setDataAndType(uri, type);
        try {
           // Request code 10000 identifies this share in onActivityResult.
           context.startActivityForResult(Intent.createChooser(intent, "分享文件"), 10000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when launching the chooser failed.
        PictureUtils.useFreeCount(1, 1);

    }
}
