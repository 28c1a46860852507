/*
 * Joins a list of recordings into one .mp3 with an ffmpeg concat command that runs synchronously
 * on the calling thread. merge sorts the list newest first, names the output after the newest
 * entry, feeds the paths oldest first, and reports through MergeListener.onResult: an empty string
 * on success, a non-empty message on a space or ffmpeg failure. The listener is called directly
 * rather than posted to another thread, and an empty list returns without any callback.
 */
package app.audio;

import android.content.Context;

import app.util.CommonUtils;

import com.luck.picture.lib.entity.LocalMedia;

import app.settings.UserNameStore;
import app.util.DebugLog;
import app.util.StoragePaths;

import io.microshow.rxffmpeg.RxFFmpegInvoke;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

public class AudioMerger {

    public static AudioMerger instance;
    public static Executor executor;

    public Context context;
    public AtomicInteger finishedCount = new AtomicInteger(0);
    public MergeListener listener;
    public int totalCount;

    public AudioMerger(Context context) {
        this.context = context;
    }

    public static AudioMerger getInstance(Context ctx) {
        if (instance == null) {
            synchronized (AudioMerger.class) {
                if (instance == null) {
                    instance = new AudioMerger(ctx);
                }
            }
        }

        return instance;
    }

    public boolean hasEnoughSpace(List<LocalMedia> source) {
        long sourceSize = 0;
        for (LocalMedia one : source) {
            sourceSize += one.getRecNeedSpace();
        }

        long freeSpace = CommonUtils.getFreeSpace(context) - 1024 * 1024;

        return sourceSize <= freeSpace;
    }

    public void merge(List<LocalMedia> data) {
        // 总数
        totalCount = data.size();
        if (totalCount <= 0) {
            return;
        }
        finishedCount.set(0);

        initExecutor();

        if (!hasEnoughSpace(data)) {
            listener.onResult("内存不足");
            return;
        }

        File exportDir = new File(StoragePaths.exportFullPath);
        if (!exportDir.exists()) {
            exportDir.mkdirs();
        }

        // 按修改时间从新到旧排序
        Collections.sort(data, (e1, e2) -> Long.compare(e2.getLastModified(), e1.getLastModified()));

        LocalMedia newest = data.get(0);
        String friendName = UserNameStore.getInstance().getDisplayName(newest.getFriendKey());
        String exportName = CommonUtils.getExportName(context, newest.getFriendKey(), friendName, newest.getLastModified());
        String targetFile = exportDir + "/" + exportName + ".mp3";

        // 从旧到新用 "|" 连接各文件路径
        String combine = "";
        // Example: entries modified at 100, 300 and 200 sort to 300, 200, 100; the name comes from
        // the 300 entry, and this loop builds path100|path200|path300.
        for (int i = data.size() - 1; i >= 0; i--) {
            combine = combine + data.get(i).getRealPath();
            if (i != 0) {
                combine = combine + "|";
            }
        }

        // -y overwrites an existing target, and -acodec copy joins the streams without
        // re-encoding.
        String[] commands = new String[]{
                "ffmpeg", "-y", "-i", "concat:" + combine, "-acodec", "copy", targetFile
        };

        int ret = RxFFmpegInvoke.getInstance().runCommand(commands, null);
        finishedCount.get();

        DebugLog.hideLoading();

        // A negative ffmpeg return value is the only case reported as a merge failure.
        listener.onResult(ret >= 0 ? "" : "合并失败");
    }

    // -- helpers --

    public final void initExecutor() {
        // Does nothing without a listener; otherwise it creates the shared executor once and hands
        // it EmptyTask.INSTANCE.
        if (listener != null) {
            if (executor == null) {
                executor = new MainThreadExecutor();
            }
            executor.execute(EmptyTask.INSTANCE);
        }
    }

    public interface MergeListener {
        void onResult(String msg);
    }
}
