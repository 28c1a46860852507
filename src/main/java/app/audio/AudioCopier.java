/*
 * Copies a list of selected recordings into the export folder as .mp3 files and reports the
 * outcome through a listener that is cast to ExportCallback. copyFiles first posts the
 * loading-dialog call, then checks free space, then copies entries one by one and stops at the
 * first failure. notifyStart, notifyError and notifyComplete all go through one lazily created
 * executor, so the UI callbacks run later on the main thread, never inside copyFiles itself. The
 * instance and the executor are process-wide statics.
 */
package app.audio;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.util.CommonUtils;

import com.luck.picture.lib.entity.LocalMedia;

import app.settings.UserNameStore;
import app.ui2.ExportCallback;
import app.util.FileUtils;
import app.util.StoragePaths;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Executor;

public class AudioCopier {
    /**
     * Error codes handed to onExportError: 1 when the space check fails (with an empty message), 2
     * when a copy throws.
     */
    public static int noSpaceErrorCode = 1;
    public static int copyErrorCode = 2;

    public static AudioCopier instance;
    public static Executor mainExecutor;

    public Context context;
    public CopyListener listener;

    public AudioCopier(Context context) {
        this.context = context;
    }

    /**
     * Builds on first use an executor that posts each runnable to a Handler on the main Looper, so
     * work is always queued rather than run inline, even when the caller is already on the main
     * thread.
     */
    public static Executor getMainExecutor() {
        if (mainExecutor == null) {
            mainExecutor = new Executor() {
                public final Handler handler = new Handler(Looper.getMainLooper());

                @Override
                public void execute(Runnable r) {
                    handler.post(r);
                }
            };
        }
        return mainExecutor;
    }

    /**
     * Only the first caller's context is kept; later calls return the same instance whatever
     * context they pass.
     */
    public static AudioCopier getInstance(Context ctx) {
        if (instance == null) {
            synchronized (AudioCopier.class) {
                if (instance == null) {
                    instance = new AudioCopier(ctx);
                }
            }
        }
        return instance;
    }

    /**
     * Sums each item's needed space and compares it with free space minus a 1 MiB margin: 3 MiB
     * needed against 4 MiB free passes (3 ≤ 4 − 1), while free space under 1 MiB makes even an
     * empty list fail.
     */
    public boolean hasEnoughSpace(List<LocalMedia> source) {
        long sourceSize = 0;
        for (LocalMedia one : source) {
            sourceSize += one.getRecNeedSpace();
        }

        long freeSpace = CommonUtils.getFreeSpace(context) - 1024 * 1024;

        return sourceSize <= freeSpace;
    }

    /**
     * Assumes the listener is an ExportCallback; any other listener type will throw.
     */
    public void showDialog() {
        ((ExportCallback) listener).loadingDialog.show();
    }

    public void copyFiles(List<LocalMedia> list) {
        notifyStart();
        if (!hasEnoughSpace(list)) {
            notifyError(noSpaceErrorCode, "");
            return;
        }

        File exportDir = new File(StoragePaths.exportPath);
        if (!exportDir.exists()) {
            exportDir.mkdirs();
        }

        // A failed copy stops the export and is reported as an error, not as completion.
        for (int i = 0; i < list.size(); i++) {
            try {
                // 检查目录
                File exportDir2 = new File(StoragePaths.exportFullPath);
                if (!exportDir2.exists()) {
                    exportDir2.mkdirs();
                }

                // 生成文件名
                File file = new File(list.get(i).getRealPath());
                String friendName = UserNameStore.getInstance().getDisplayName(list.get(i).getFriendKey());
                String exportName = CommonUtils.getExportName(context, list.get(i).getFriendKey(), friendName, list.get(i).getLastModified());
                // Entries after the first get their index appended, so three items that map to the
                // same base name X become X.mp3, X_1.mp3 and X_2.mp3 instead of overwriting each
                // other.
                if (i > 0) {
                    exportName = exportName + "_" + i;
                }
                // The target always ends in .mp3, whatever the format of the source.
                String targetFile = exportDir2 + "/" + exportName + ".mp3";

                // 开始复制
                FileUtils.copyFile(file.getAbsolutePath(), targetFile);
            } catch (Exception e) {
                e.printStackTrace();
                notifyError(copyErrorCode, "导出失败：" + list.get(i).getFileName());
                return;
            }

            try {
                // An interrupt here is only logged, and the loop goes on with the next file.
                Thread.sleep(1);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }

        // 转换为UI线程
        notifyComplete();
    }

    // -- helpers --
    public final void notifyComplete() {
        if (listener != null) {
            getMainExecutor()
                    .execute(
                            () -> {
                                ((ExportCallback) listener).onExportSuccess();
                            });
        }
    }

    public final void notifyError(final int error, final String message) {
        if (listener != null) {
            getMainExecutor()
                    .execute(
                            () -> {
                                ((ExportCallback) listener).onExportError(error, message);
                            });
        }
    }

    public final void notifyStart() {
        if (listener != null) {
            getMainExecutor()
                    .execute(
                            () -> {
                                showDialog();
                            });
        }
    }

    public interface CopyListener {

    }

}
