/*
 * Scans the files directly inside the export directory for non-empty .mp3 files and streams them
 * to an ExportCallback as LocalMedia entries. scan resets the shared list and counters, posts
 * onStart, then calls scanFile for each regular file; scanFile reads the duration, caches positive
 * durations in RecordDurationStore, appends the entry and asks notifyProgress for a throttled
 * snapshot. After a pass that was not stopped, scan forces a final snapshot, posts onComplete and
 * prunes cached durations whose keys were not seen. Every callback runs on BaseScanner's executor,
 * and the volatile stopped flag lets any thread cut a scan short.
 */
package app.audio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.Log;

import app.util.CommonUtils;

import com.luck.picture.lib.entity.LocalMedia;

import app.audio.callback.ExportCallback;
import app.settings.RecordDurationStore;
import app.model.LocalMediaList;
import app.util.StoragePaths;
import app.util.DebugLog;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class AudioScanner extends BaseScanner {
    public static AudioScanner instance;
    public ExportCallback<LocalMediaList> callback;
    public volatile boolean stopped = false;
    public volatile boolean running = false;
    public AtomicInteger addedCount = new AtomicInteger(0);
    public AtomicInteger scannedCount = new AtomicInteger(0);
    public List<LocalMedia> mediaList = new ArrayList<>();
    public AtomicInteger resultCount = new AtomicInteger(0);
    public long lastNotifyTime = 0;
    
    public AudioScanner(Context context) {
        super(context);
    }

    public static AudioScanner getInstance(Context context) {
        if (instance == null) {
            synchronized (AudioScanner.class) {
                if (instance == null) {
                    // Holds the application context, so the singleton keeps no reference to the
                    // caller's own context.
                    instance = new AudioScanner(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    /**
     * Null-safe, so scans may run with no callback attached.
     */
    public static void callFinish(ExportCallback callback) {
        if (callback != null) {
            callback.onComplete();
        }
    }

    public final void finish(ExportCallback callback) {
        // Setting stopped makes any later scanFile or notifyProgress call return at once until
        // scan resets it.
        stopped = true;
        running = false;
        BaseScanner.getExecutor().execute(() -> callFinish(callback));
    }

    public final void start(ExportCallback callback) {
        running = true;
        DebugLog.hideLoading();
        BaseScanner.getExecutor().execute(() -> {
            if (callback != null) {
                callback.onStart();
            }
        });
    }


    public final void notifyProgress(ExportCallback callback, boolean force) {
        // The first non-forced call only primes the timer 400 ms in the past, so the next snapshot
        // may go out 100 ms later. Example: an item at t=10000 sets 9600; an item at t=10050 gives
        // 450 and is skipped; one at t=10120 gives 520 and passes.
        if ((lastNotifyTime == 0 && !force) || stopped) {
            lastNotifyTime = System.currentTimeMillis() - 400;
            return;
        }
        // Forced calls skip this 500 ms throttle but still yield to stopped.
        if ((System.currentTimeMillis() - lastNotifyTime < 500 && !force) || stopped) {
            return;
        }
        lastNotifyTime = System.currentTimeMillis();
        final LocalMediaList localMediaList = new LocalMediaList();
        // The snapshot list is a new list, but it holds the same LocalMedia objects, so the
        // positions set below also change the entries in mediaList.
        localMediaList.mediaList.addAll(mediaList);

        // sort here to make right list position of new LocalMedia
        Collections.sort(localMediaList.mediaList, LocalMediaList::compareByLastModified);
        // Positions run 0..n-1 in the sorted order, and one index fills the group, total and
        // recycler positions.
        int index = 0;
        for (LocalMedia media : localMediaList.mediaList) {
            media.setPosInGroupMediaList(index);
            media.setPosInTotalMediaList(index);
            media.setPosInRecycleView(index);
            index++;
        }

        // Rechecked because stopped may be set while sorting, and a late snapshot must not follow
        // the completion callback.
        if (stopped) {
            return;
        }

        BaseScanner.getExecutor().execute(() -> {
            if (callback != null) {
                callback.onItem(localMediaList);
            }
        });
    }

    @SuppressLint("RestrictedApi")
    public final void scanFile(File file, ExportCallback<LocalMediaList> callback) {
        if (stopped) {
            return;
        }
        // Counts every regular file reached, including ones filtered out below.
        scannedCount.addAndGet(1);
        if (stopped) {
            return;
        }

        String name = file.getName();
        // The extension check ignores case, so "A.MP3" passes.
        boolean filtered = TextUtils.isEmpty(name) || !name.toLowerCase().endsWith(".mp3");

        // 文件为空的不要
        if (filtered || file.length() <= 0) {
            return;
        }

        LocalMedia itemModel = null;
        if (file.exists()) {
            itemModel = new LocalMedia();
            itemModel.setBucketId(702817267L);
            itemModel.setFileName(file.getName());
            itemModel.setFriendKey(CommonUtils.getFriendKey(file.getName()));
            itemModel.setId(41457L);
            itemModel.setChecked(false);
            itemModel.setMaxSelectEnabledMask(false);
            itemModel.setMimeType(URLConnection.getFileNameMap().getContentTypeFor(file.getName()));
            {
                int duration = 0;
                boolean retrieved = false;
                try {
                    final String path = file.getAbsolutePath();
                    final MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                    try {
                        mediaMetadataRetriever.setDataSource(path);
                        // When the key is missing, extractMetadata gives null and parseInt throws;
                        // the inner catch turns that into a duration of 0.
                        duration = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    } catch (Exception e) {
                        // unreadable metadata counts as no duration
                        duration = 0;
                    } finally {
                        mediaMetadataRetriever.release();
                    }
                    // Set only when the retriever was created and released; the outer catch
                    // handles a failure to construct it.
                    retrieved = true;
                } catch (Exception e) {
                    duration = 0;
                    Log.e("WXYYDC", Log.getStackTraceString(e), null);
                }
                if (retrieved && duration > 0) {
                    try {
                        RecordDurationStore store = RecordDurationStore.getInstance();
                        String fileName = file.getName();
                        if (!TextUtils.isEmpty(fileName)) {
                            String key = store.stripExtension(fileName);
                            // commit writes synchronously on this scanning thread; the key is the
                            // file name without its extension, the same form scan collects for
                            // pruning.
                            store.prefs.edit().putInt(key, duration).commit();
                        }
                    } catch (Exception e) {
                        Log.e("WXYYDC", Log.getStackTraceString(e), null);
                    }
                }
                itemModel.setDuration(duration);
            }
            itemModel.setLastModified(file.lastModified());
            {
                // Truncates the modification time to midnight of that day in the default time
                // zone; for example 14:35:20.123 becomes 00:00:00.000 of the same date.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date(file.lastModified()));
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                itemModel.setDateToDay(calendar.getTimeInMillis());
            }
            itemModel.setNum(0);
            itemModel.setPath(file.getAbsolutePath());
            itemModel.setPosition(0);
            itemModel.setRealPath(file.getAbsolutePath());
            itemModel.setSize(file.length());
        }

        if (null != itemModel) {
            addedCount.addAndGet(1);
            mediaList.add(itemModel);
            notifyProgress(callback, false);
        }
    }

    public void scan(ExportCallback callback) {
        // Clears state left by the previous scan, including the stopped flag that finish sets.
        stopped = false;
        mediaList.clear();
        addedCount.set(0);
        scannedCount.set(0);
        resultCount.set(0);
        start(callback);
        List<String> keys = new ArrayList<>();
        {
            File file = new File(StoragePaths.exportFullPath);
            if (!file.exists() || !file.isDirectory()) {
                // A missing path, or one that is not a directory, yields no files, but the
                // completion steps below still run.
                file = null;
            }

            if (file != null) {
                File[] files = file.listFiles();
                if (files != null) {
                    for (File value : files) {
                        // Keys are gathered for every entry, directories included, so their cached
                        // durations survive pruning.
                        String key = RecordDurationStore.getInstance().stripExtension(value.getName());
                        keys.add(key);
                        if (stopped) break;
                        if (value.isFile()) {
                            scanFile(value, callback);
                        }
                    }
                }
            }
        }

        // Skipped when stopped, so a partial key list never prunes durations of files that simply
        // were not reached.
        if (!stopped) {
            // Forced, so the last items are delivered even inside the throttle window, including
            // an empty list when nothing matched.
            notifyProgress(callback, true);
            finish(callback);
            RecordDurationStore.getInstance().removeKeysNotIn(new ArrayList<>(keys));
        }
    }
}
