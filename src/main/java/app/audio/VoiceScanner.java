/*
 * Finds voice recordings under the app-data MicroMsg directory of each storage root, builds a
 * LocalMedia record for every .amr file, and groups the records by day for display. scan() seeds
 * dirQueue and fileQueue from the roots, then starts a fixed pool whose workers each run
 * processQueues(). That method expands directories into the queues, turns audio files into records
 * and, once both queues drain, converts queued AMR files to MP3. The workers share the queues, the
 * accounts and friends lists, and pendingMedia, whose lock also guards allMedia. dispatchUpdate()
 * moves pendingMedia into allMedia and posts a fresh buildMediaGroups() result to the callback on
 * the main thread.
 */
package app.audio;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.text.TextUtils;

import app.util.CommonUtils;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.StringUtils;
import com.weicheng.amrconvert.AmrConvertUtils;

import app.audio.callback.ExportCallback;
import app.audio.folder.MediaFolder;
import app.audio.format.AudioFormats;
import app.model.StringPair;
import app.model.StringTriple;
import app.settings.UserNameStore;
import app.util.AppUtils;
import app.util.DebugLog;
import app.util.FileUtils;
import app.util.StoragePaths;
import app.util.StoragePermissionUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 扫描微信语音文件
 */
public class VoiceScanner extends BaseScanner {
    //最终过滤条件，不为空时，只使用之进行过滤源数据
    public DateRange filter;
    /**
     * Receives onStart, onProgress, onItem and onComplete, each posted through
     * BaseScanner.getExecutor() and so run on the main thread. It must be set before scan(),
     * because notifyStarted posts a call on it at once.
     */
    public ExportCallback<MediaSelection> callback;
    //扫描已停止
    public volatile boolean cancelled = false;
    /**
     * Set true by notifyStarted and false by notifyFinished. When a scan ends cancelled, scan()
     * skips notifyFinished, so the flag stays true until something else clears it.
     */
    public volatile boolean scanning = false;
    //扫描到的所有微信账户名
    public ArrayList<String> accounts = new ArrayList<>();
    //扫描到的所有语音好友名和微信账号
    public ArrayList<StringTriple> friends = new ArrayList<>();
    /**
     * Counts the records created, which means AMR files only. The count is reported through
     * onProgress and reset to zero by scan().
     */
    public AtomicInteger foundCount = new AtomicInteger(0);
    //目录扫描队列
    public ConcurrentLinkedQueue<AudioFileInfo> dirQueue = new ConcurrentLinkedQueue<>();
    //扫描队列
    public ConcurrentLinkedQueue<AudioFileInfo> fileQueue = new ConcurrentLinkedQueue<>();
    //amr转换队列
    public ConcurrentLinkedQueue<AudioFileInfo> amrQueue = new ConcurrentLinkedQueue<>();
    //这些未构建相册项
    public List<LocalMedia> pendingMedia = new ArrayList<>();
    //所有扫描到的媒体列表
    public List<LocalMedia> allMedia = new ArrayList<>();
    /**
     * Time of the last pendingMedia flush in dispatchUpdate. Unforced calls made within 500 ms of
     * it skip the flush and the rebuild.
     */
    public long lastNotifyTime = 0;
    //进度回调是否正在进行
    public boolean dispatching = false;
    //分组结果回调是否正在进行
    public boolean building = false;

    public VoiceScanner(Context context) {
        super(context);
        resetAccounts();
    }

    /**
     * The one process-wide scanner handed out by getInstance. Its queues and lists carry over
     * between uses until scan() or release() clears them.
     */
    public static VoiceScanner instance;

    /**
     * Uses double-checked creation under the class lock and keeps only the application context.
     * Calls after the first ignore their context argument.
     */
    public static VoiceScanner getInstance(Context context) {
        if (instance == null) {
            synchronized (VoiceScanner.class) {
                if (instance == null) {
                    instance = new VoiceScanner(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Returns the METADATA_KEY_DURATION value of a local file, which is in milliseconds. Any
     * failure yields 0 after the stack trace is printed, including an unreadable file or a missing
     * key (parseLong of null throws NumberFormatException). The finally block releases the
     * retriever even when parsing throws.
     */
    public static long getAudioDuration(String path) {
        long duration = 0;
        try {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            try {
                mediaMetadataRetriever.setDataSource(path);
                duration = Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            } finally {
                mediaMetadataRetriever.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return duration;
    }

    /**
     * Each pool thread runs this worker loop at the same time as the others. It goes on until the
     * scan is cancelled or one check finds both dirQueue and fileQueue empty. A worker that exits
     * while another is still listing a directory loses nothing: the lister loops again and picks
     * up what it queued. Each worker then drains the shared amrQueue, so conversions begin only
     * after that worker has seen no scan work left.
     */
    public final void processQueues() {
        while (!cancelled && !(dirQueue.isEmpty() && fileQueue.isEmpty())) {
            // A directory is taken only when dirQueue is strictly longer, so ties go to files. For
            // example, 3 directories and 3 files means a file is handled next.
            if (dirQueue.size() > fileQueue.size()) {
                // Another worker may have taken the entry since the size check.
                AudioFileInfo dir = dirQueue.poll();
                if (dir != null) {
                    scanDirectory(dir, false);
                }
            } else {
                // A null here means another worker polled the entry first; the loop goes back and
                // checks the queues again.
                AudioFileInfo fi = fileQueue.poll();
                if (fi == null) {
                    continue;
                }
                // A file counts as audio when its lowercased name ends with "." plus any entry of
                // AudioFormats.formats. Other files are dropped without a record.
                boolean isAudio = false;
                if (!TextUtils.isEmpty(fi.name)) {
                    String name = fi.name.toLowerCase();
                    for (String af : AudioFormats.formats) {
                        if (name.endsWith("." + af)) {
                            isAudio = true;
                            break;
                        }
                    }
                }
                if (!isAudio) {
                    continue;
                }
                // Once the scan is cancelled, files still in the queue are skipped, and the outer
                // loop condition then ends the loop.
                if (cancelled) {
                    continue;
                }
                LocalMedia media = null;
                // 判断扩展名是否为amr
                boolean isAmr = false;
                String fileName = fi.name;
                int dot;
                // The extension is the text after the last dot, so names with no dot, or ending in
                // a dot, are not AMR. For example, "msg.AMR" gives "AMR", which matches because
                // the comparison ignores case.
                if (!TextUtils.isEmpty(fileName) && (dot = fileName.lastIndexOf(".")) != -1 && dot != fileName.length() - 1) {
                    isAmr = "amr".equalsIgnoreCase(fileName.substring(dot + 1));
                }
                // 仅为amr文件构建LocalMedia对象
                if (isAmr) {
                    // Only AMR files get a record. Other formats pass the audio check above but
                    // are never collected.
                    media = new LocalMedia();
                    media.setWeChat(fi.tag);
                    media.setFileName(fi.name);
                    media.setFriendKey(CommonUtils.getFriendKey(fi.name));
                    // buildMediaGroups looks the display name up again, so names added to
                    // UserNameStore after the scan still appear.
                    media.setFriendName(UserNameStore.getInstance().getDisplayName(media.getFriendKey()));
                    // The JDK file name map returns null for extensions it does not know, so the
                    // MIME type may be null.
                    media.setMimeType(URLConnection.getFileNameMap().getContentTypeFor(fi.name));
                    media.setLastModified(fi.lastModified);

                    //偏移当天0点
                    Calendar cal = Calendar.getInstance();
                    // dateToDay is lastModified cut back to local midnight and is the day key used
                    // for grouping in buildMediaGroups. For example, a file modified at 14:35 maps
                    // to 00:00:00.000 of that day in the device time zone.
                    cal.setTime(new Date(fi.lastModified));
                    cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH));
                    cal.set(Calendar.HOUR_OF_DAY, 0);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.SECOND, 0);
                    cal.set(Calendar.MILLISECOND, 0);
                    media.setDateToDay(cal.getTimeInMillis());
                    media.setSize(fi.length);
                    media.setDocumentUri(fi.isDocument);
                    String path = "";
                    // isDocument marks a document-tree entry, whose path is its content URI string;
                    // otherwise the absolute file path is used.
                    if (fi.isDocument) {
                        path = fi.uri.toString();
                        if (!isAmr) {
                            long duration = 0;
                            try {
                                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                                mediaMetadataRetriever.setDataSource(context, fi.uri);
                                duration = Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                                mediaMetadataRetriever.release();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            media.setDuration(duration);
                        }
                    } else {
                        path = fi.file.getAbsolutePath();
                        if (!isAmr) {
                            media.setDuration(getAudioDuration(path));
                        }
                    }
                    // path and realPath start out equal. For AMR records, realPath is then pointed
                    // at the MP3 output.
                    media.setPath(path);
                    media.setRealPath(path);
                    //amr格式，映射到转换后的mp3路径
                    if (isAmr) {
                        // The conversion id is StringUtils.md5 of the source path or URI string.
                        // The same source therefore always maps to the same MP3 location, and a
                        // finished conversion is reused by later scans.
                        String amr2mp3Id = StringUtils.md5(media.getPath());
                        String amr2mp3Path = AmrConvertUtils.mapPath(context, amr2mp3Id);
                        // The MP3 output is a plain file, so the record stops being marked as a
                        // document URI even when its source came from a tree.
                        media.setDocumentUri(false);
                        media.setRealPath(amr2mp3Path);
                        media.setAmr2mp3Id(amr2mp3Id);
                        // 已转换，更新时长
                        if (new File(amr2mp3Path).exists()) {
                            // If the MP3 already exists, the duration is read from it. Otherwise
                            // the duration stays unset, and setting amr2mp3Id on fi marks the file
                            // for amrQueue below.
                            media.setDuration(getAudioDuration(amr2mp3Path));
                        } else {
                            // 未转换，添加到转换队列
                            fi.amr2mp3Id = amr2mp3Id;
                        }
                    }

                    // 补充微信账户名
                    String weChat = media.getWeChat();
                    // Workers add accounts and friends concurrently, so each check-and-add holds
                    // the list's lock.
                    if (!TextUtils.isEmpty(weChat)) {
                        // The duplicate check ignores case and scans the list linearly. When
                        // spellings differ only in case, the first one seen is kept.
                        synchronized (accounts) {
                            boolean exists = false;
                            for (int i = 0; i < accounts.size(); i++) {
                                if (weChat.equalsIgnoreCase(accounts.get(i))) {
                                    exists = true;
                                    break;
                                }
                            }
                            if (!exists) {
                                accounts.add(weChat);
                            }
                        }
                    }

                    // 补充好友
                    String wxAccount = media.getWeChat();
                    String friendKey = media.getFriendKey();
                    if (!TextUtils.isEmpty(wxAccount) && !TextUtils.isEmpty(friendKey)) {
                        // A friend is unique by its friendKey and account pair, compared without
                        // case. The name slot is left empty here; getFriendsByAccount resolves
                        // names when it reads the list.
                        synchronized (friends) {
                            boolean exists = false;
                            for (int i = 0; i < friends.size(); i++) {
                                if (wxAccount.equalsIgnoreCase(friends.get(i).third) && friendKey.equalsIgnoreCase(friends.get(i).first)) {
                                    exists = true;
                                    break;
                                }
                            }
                            if (!exists) {
                                friends.add(new StringTriple(friendKey, "", wxAccount));
                            }
                        }
                    }
                }

                // media is non-null only for AMR files, so only they are counted, queued for
                // display and possibly converted.
                if (media != null) {
                    foundCount.addAndGet(1);
                    synchronized (pendingMedia) {
                        pendingMedia.add(media);
                    }

                    //amr格式，需加入转换队列
                    if (!TextUtils.isEmpty(fi.amr2mp3Id)) {
                        // 从真实路径转换
                        fi.mp3Path = media.getRealPath();
                        // Only AMR files without an existing MP3 are queued. mp3Path is the
                        // realPath chosen above, so conversion writes exactly where the record
                        // already points.
                        amrQueue.offer(fi);
                    }
                    // dispatchUpdate is called for every record, but it throttles itself, so most
                    // calls post progress at most.
                    dispatchUpdate(false);

                }
            }
        }

        //处理完所有音频数据后再处理amr转换
        while (!amrQueue.isEmpty() && !cancelled) {
            // Workers drain this shared queue together, so several conversions can run at the same
            // time.
            AudioFileInfo fi = amrQueue.poll();
            boolean converted = false;
            String dst = fi.mp3Path;
            // A plain file converts straight from its path. A tree document has no file path, so
            // its stream is copied to a temporary file under the external cache directory and
            // converted from there.
            if (!fi.isDocument) {
                String src = fi.file.getAbsolutePath();
                converted = AmrConvertUtils.amr2Mp3(context, src, dst);
            } else {
                // 先复制到缓存目录再转换，完成后删除缓存文件
                final String amrTempPath = context.getExternalCacheDir() + "/" + StoragePaths.cacheDirName + "/" + (new Date().getTime() + fi.name);
                // The temporary name puts the current time in milliseconds before the file name.
                // The finally block deletes the file whether conversion succeeded, failed or
                // threw.
                File copyFile = new File(amrTempPath);
                try {
                    if (copyFile.exists()) {
                        copyFile.delete();
                    }
                    AppUtils.ensureDir(context.getExternalCacheDir() + "/" + StoragePaths.cacheDirName);
                    // An IOException from the copy leaves converted false. The record then keeps
                    // no MP3, and the next scan finds the output missing and queues the file
                    // again.
                    FileUtils.copyStream(context.getContentResolver().openInputStream(fi.uri), amrTempPath);
                    converted = AmrConvertUtils.amr2Mp3(context, amrTempPath, dst);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (copyFile.exists()) {
                        copyFile.delete();
                    }
                }
            }

            /**
             * 更新amr2mp3Id一致的数据项时长
             */
            if (converted) {
                // The record with the same id is looked for in pendingMedia first, then in
                // allMedia, because a flush may already have moved it. Both searches run under the
                // pendingMedia lock that guards the two lists.
                boolean found = false;
                synchronized (pendingMedia) {
                    found = updateMatchingDuration(pendingMedia, fi.amr2mp3Id, dst);
                    if (!found) {
                        //可能已移入allMedia，从所有媒体中查找
                        found = updateMatchingDuration(allMedia, fi.amr2mp3Id, dst);
                    }
                }
                // The refresh is sent only when a record was updated, so the display picks up the
                // new duration.
                if (found) {
                    dispatchUpdate(false);
                }
            }
        }
    }

    /**
     * Lists one directory level and sorts the children into dirQueue or fileQueue, so the queues
     * do the recursion rather than the call stack. With onlyTagDir true (the roots in scan()),
     * only subdirectories whose names are at least 30 characters are queued, and on the plain-file
     * path they must also contain a voice2 subdirectory. Files at that level are queued either
     * way.
     */
    public final void scanDirectory(AudioFileInfo dir, boolean onlyTagDir) {
        // A non-empty tag passes unchanged to every descendant, so a file deep inside an account
        // directory carries that directory's name.
        String tag = dir.tag;
        if (!dir.isDocument) {//isDocument表示是否使用DocumentFile
            //原始方式遍历
            if (dir.file.exists()) {
                // listFiles returns null for a directory that cannot be read, and such a directory
                // is then skipped silently.
                if (dir.file.listFiles() != null) {
                    for (File afile : dir.file.listFiles()) {
                        if (cancelled) {
                            return;
                        }
                        boolean isDir = afile != null && afile.exists() && afile.isDirectory();
                        /**
                         * 优先使用提前的指定值，为空时，目录名长于30的作为微信账号记录
                         */
                        String fileTag = !TextUtils.isEmpty(tag) ? tag : (isDir && afile.getName().length() > 30 ? afile.getName() : "");
                        AudioFileInfo fi = new AudioFileInfo(afile, fileTag);
                        afile.getName();
                        DebugLog.log();
                        if (isDir) {//处理目录
                            if (onlyTagDir) {//仅扫描含voice2的微信账号目录
                                // The voice2 check applies only to plain files; the document
                                // branch below checks name length alone.
                                if (afile.getName().length() >= 30 && new File(afile.getAbsolutePath() + "/voice2").exists()) {
                                    dirQueue.offer(fi);
                                }
                            } else {
                                dirQueue.offer(fi);
                            }
                        } else {
                            //所有文件进入文件队列
                            fileQueue.offer(fi);
                        }
                    }
                }
            }
        } else { //DocumentFile遍历方式
            // This branch builds the tree's child-documents URI from the document id of dir.uri
            // and queries that URI for its children.
            Uri rootUri = dir.uri;
            Cursor c = null;
            Uri childUri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                childUri = DocumentsContract.buildChildDocumentsUriUsingTree(rootUri, DocumentsContract.getDocumentId(rootUri));
            }
            try {
                c = context.getContentResolver().query(childUri,
                        new String[]{DocumentsContract.Document.COLUMN_DISPLAY_NAME,
                                DocumentsContract.Document.COLUMN_MIME_TYPE,
                                DocumentsContract.Document.COLUMN_DOCUMENT_ID,
                                DocumentsContract.Document.COLUMN_SIZE,
                                DocumentsContract.Document.COLUMN_LAST_MODIFIED
                        }, null, null, null);
                // Column indices follow the projection order: 0 name, 1 MIME type, 2 document id,
                // 3 size, 4 last modified.
                final int INDEX_DISPLAY_NAME = 0;
                final int INDEX_DOCUMENT_ID = 2;
                while (c.moveToNext() && !cancelled) {
                    final String name = c.getString(INDEX_DISPLAY_NAME);
                    final String mimeType = c.getString(1);
                    final String documentId = c.getString(INDEX_DOCUMENT_ID);
                    final long fileSize = c.getLong(3);
                    final long fileDate = c.getLong(4);
                    // A child is a directory when its MIME type is the directory type. Any
                    // exception ends this listing in the empty catch below, and entries already
                    // queued stay queued.
                    final boolean isDir = mimeType.equalsIgnoreCase(DocumentsContract.Document.MIME_TYPE_DIR);
                    /**
                     * 优先使用提前的指定值，为空时，目录名长于30的作为微信账号记录
                     */
                    String fileTag = !TextUtils.isEmpty(tag) ? tag : (isDir && name.length() > 30 ? name : "");
                    AudioFileInfo fi = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Each child becomes a document URI under the same tree root, so later
                        // listings and reads keep using the granted tree.
                        fi = new AudioFileInfo(DocumentsContract.buildDocumentUriUsingTree(rootUri, documentId), name, fileDate, fileSize, fileTag);
                    }
                    if (isDir) {//处理目录
                        if (onlyTagDir) {//仅扫描名称长度不小于30的目录
                            if (name.length() >= 30) {
                                dirQueue.offer(fi);
                            }
                        } else {
                            dirQueue.offer(fi);
                        }
                    } else {
                        //所有文件进入文件队列
                        fileQueue.offer(fi);
                    }
                }
            } catch (Exception ignore) {
            } finally {
                // The cursor is closed in finally, so it is released even when the listing stops
                // early.
                if (c != null) {
                    c.close();
                }
            }
        }
    }


    /**
     * 根据账号，获取所有连接的好友
     *
     * @param wx 指定返回的账号，不指定时，返回所有
     * @return 第一个为微信好友唯一标识，第二个为微信好友名称，第三个为微信账号
     */
    public ArrayList<StringTriple> getFriendsByAccount(String wx) {
        // Entry 0 is the "no friend filter" choice with an empty key. Keys are collected in
        // first-seen order, and duplicates are removed with exact equals. When wx is empty, a
        // friend linked to several accounts therefore appears once, and the third field of each
        // entry is wx as passed.
        ArrayList<StringTriple> list = new ArrayList<>();
        list.add(new StringTriple("", "不限好友", ""));

        ArrayList<String> exists = new ArrayList<>();
        synchronized (friends) {
            for (int i = 0; i < friends.size(); i++) {
                StringTriple friend = friends.get(i);
                if ((TextUtils.isEmpty(wx) || wx.equalsIgnoreCase(friend.third)) && !exists.contains(friend.first)) {
                    exists.add(friend.first);
                }
            }
        }
        for (String name : exists) {
            list.add(new StringTriple(name, UserNameStore.getInstance().getDisplayName(name), wx));
        }
        return list;
    }


    /**
     * Builds the display model from allMedia in five steps. It filters by time range, friend key
     * and account. It groups the records by day key, orders the days with
     * MediaSelection.compareByDateKey, and orders the items in each day newest first. Finally it
     * gives every item its flat index, its index within its group and its list row.
     */
    public final MediaSelection buildMediaGroups() {
        /**
         * 提取非空参数
         */
        if (filter == null) {
            filter = new DateRange();
        }
        long start = filter.startTime;
        long end = filter.endTime;
        //记录微信账号，可能为空
        String wx = filter.account;
        //记录微信好友的标识，可能为空
        String id = filter.friendKey;

        ArrayList<LocalMedia> filtered = new ArrayList<>();
        // allMedia grows under the pendingMedia lock (dispatchUpdate), so it is read under it too.
        synchronized (pendingMedia) {
            for (LocalMedia media : allMedia) {
                boolean ok = true;
                long modified = media.getLastModified();
                // Both bounds are inclusive: an item modified exactly at start or at end passes.
                if (start != 0 && modified < start) {
                    ok = false;
                }
                if (ok && end != 0 && modified > end) {
                    ok = false;
                }
                if (ok && !TextUtils.isEmpty(id) && !id.equalsIgnoreCase(media.getFriendKey())) {
                    ok = false;
                }
                if (ok && !TextUtils.isEmpty(wx) && !wx.equalsIgnoreCase(media.getWeChat())) {
                    ok = false;
                }
                if (ok) {
                    media.setFriendName(UserNameStore.getInstance().getDisplayName(media.getFriendKey()));
                    filtered.add(media);
                }
            }
        }

        MediaSelection samples = new MediaSelection();
        /**
         * 媒体数据按天归类，并自动按时间降序
         */
        Map<Long, List<LocalMedia>> mapByDate = new HashMap<>();
        ArrayList<LocalMedia> dates = new ArrayList<>();
        dates.addAll(filtered);
        // Insertion keeps each day's list in descending lastModified. An item goes before the
        // first entry that is older, and a tie goes after the equal entries already there. For
        // example, [15:00, 09:00] plus 12:00 inserts at index 1, giving [15:00, 12:00, 09:00].
        for (int i = 0; i < dates.size(); i++) {
            LocalMedia item = dates.get(i);
            long date = item.getDateToDay();
            List<LocalMedia> values = mapByDate.get(date);
            if (values != null) {
                boolean added = false;
                for (int j = 0; j < values.size(); j++) {
                    LocalMedia sub = values.get(j);
                    if (item.getLastModified() > sub.getLastModified()) {
                        values.add(j, item);
                        added = true;
                        break;
                    }
                }
                if (!added) {
                    values.add(item);
                }

            } else {
                values = new ArrayList<>();
                values.add(item);
                mapByDate.put(date, values);
            }
        }
        /**
         * 转换entrySet为ArrayList后排序
         */
        ArrayList<Map.Entry<Long, List<LocalMedia>>> entries = new ArrayList<>(mapByDate.entrySet());
        // A HashMap has no order, so the day groups are ordered only by this sort.
        Collections.sort(entries, MediaSelection::compareByDateKey);
        /**
         * 媒体项按时间段分组
         */
        ArrayList<MediaFolder> folders = new ArrayList<>();
        ArrayList<LocalMedia> _media = new ArrayList<>();
        for (Map.Entry<Long, List<LocalMedia>> kv : entries) {
            MediaFolder folder = new MediaFolder();
            folder.lastModified = kv.getKey();
            folder.items = kv.getValue();
            // A day key of Long.MAX_VALUE gets a count label; every other key is shown as a
            // formatted day.
            if (folder.lastModified == Long.MAX_VALUE) {
                folder.name = "您可能要导出的照片(" + folder.items.size() + "张)";
            } else {
                folder.name = CommonUtils.formatDay(folder.lastModified);//录制时间
            }
            // posInMedia is the item's index in the flat media list across groups, in display
            // order. For example, groups of 2 and 3 items give 0,1 and then 2,3,4.
            int baseCount = _media.size();
            for (int i = 0; i < folder.items.size(); i++) {
                LocalMedia item = folder.items.get(i);
                item.setPosInMedia(baseCount + i);
                _media.add(item);
            }
            folders.add(folder);
        }
        samples.folders.addAll(folders);
        samples.media.addAll(_media);

        //计算相册项在RecycleView坐标
        samples.selectedPositions.clear();
        samples.pendingPositions.clear();
        samples.totalCount = 0;
        // Each group takes items.size() + 1 rows; the row where pos equals items.size() is the
        // title row and holds no item. For example, groups of 2 and 1 items put group 0's items at
        // rows 0 and 1, its title at row 2, group 1's item at row 3 and its title at row 4, so
        // totalCount is 5. selectedPositions and pendingPositions store the group index and the
        // in-group position for each row.
        for (int g = 0; g < samples.folders.size(); g++) {
            MediaFolder folder = samples.folders.get(g);
            //每组含一个标题项
            for (int pos = 0; pos < folder.items.size() + 1; pos++) {
                samples.selectedPositions.add(g);
                samples.pendingPositions.add(pos);
                //记录真实媒体项坐标，如非标题时
                if (pos < folder.items.size()) {
                    LocalMedia item = folder.items.get(pos);
                    item.setPosInGroup(pos);
                    item.setPosInRecycleView(samples.totalCount);
                }
                //累加媒体项总数，含标题
                samples.totalCount += 1;
            }
        }
        return samples;
    }

    /**
     * 更新过滤条件，重建媒体列表项
     *
     * @param filter 过滤条件
     */
    public MediaSelection applyFilter(DateRange filter) {
        // The stored filter also applies to later rebuilds in dispatchUpdate. The rebuild here
        // runs on the caller's thread and takes the pendingMedia lock.
        this.filter = filter;
        return buildMediaGroups();
    }

    /**
     * 获取可用存储目录
     */
    public File[] getStorageRoots() {
        // Gathers storage roots. It takes the volume paths from StorageManager's getVolumePaths
        // through reflection and keeps those that exist and are readable and writable. It then
        // adds the primary external directory if no volume path equals it, falls back to
        // StoragePaths.externalRoot if nothing is left, and finally appends one fixed path. If
        // reflection fails, the volume list is empty, and the result is the primary directory plus
        // that fixed path.
        ArrayList<File> roots = new ArrayList<>();
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        // 获取设备存储路径
        ArrayList<String> allroots = new ArrayList<>();
        try {
            Method getVolumePaths = sm.getClass().getMethod("getVolumePaths", new Class[0]);
            String[] paths = (String[]) getVolumePaths.invoke(sm, new Object[0]);
            if (paths != null && paths.length > 0) {
                for (String path : paths) {
                    File file = new File(path);
                    if (!TextUtils.isEmpty(path) && file.isDirectory()) {
                        allroots.add(path);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String defRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
        boolean found = false;
        for (int i = 0; i < allroots.size(); i++) {
            File afile = new File(allroots.get(i));
            if (afile.exists() && afile.isDirectory() && afile.canRead() && afile.canWrite()) {
                roots.add(afile);
            }
            // The primary directory counts as found even when its volume failed the access checks
            // above; in that case it is not added again.
            if (defRoot.equalsIgnoreCase(allroots.get(i))) {
                found = true;
            }
        }
        if (!found) {
            roots.add(new File(defRoot));
        }
        /**
         * 没有可用目录时，使用默认外部存储目录
         */
        if (roots.size() == 0) {
            // This fallback applies only when the primary directory was found among the volumes
            // but failed the access checks, leaving nothing else.
            roots.add(new File(StoragePaths.externalRoot));
        }

        /**
         * 追加额外的内置分区目录
         */
        roots.add(new File("/storage/emulated/999"));
        return roots.toArray(new File[roots.size()]);
    }


    /**
     * 获取扫描到的微信账号，第一项为不限
     */
    public ArrayList<StringPair> getAccounts() {
        // Index 0 is the "no account filter" entry with an empty value. Accounts are labelled from
        // 1 in discovery order, and that order depends on how the workers were scheduled.
        ArrayList<StringPair> list = new ArrayList<>();
        list.add(new StringPair("不限", ""));
        synchronized (accounts) {
            for (int i = 0; i < accounts.size(); i++) {
                list.add(new StringPair("账号" + (i + 1), accounts.get(i)));
            }
        }
        return list;
    }


    public final void resetAccounts() {
        accounts.clear();
        friends.clear();
    }

    /**
     * Drops what the last scan queued and found; the caller marks the scanner cancelled and idle
     * first, so a running scan stops.
     */
    public void release() {
        // foundCount and filter are left unchanged, so the next scan() or applyFilter sets them.
        dirQueue.clear();
        fileQueue.clear();
        amrQueue.clear();
        synchronized (pendingMedia) {
            pendingMedia.clear();
        }
        allMedia.clear();
        resetAccounts();
    }

    /**
     * Runs a whole scan and blocks the calling thread until every worker returns. Meanwhile the
     * callbacks are posted to the main thread.
     */
    public void scan() {
        // Clearing cancelled lets a scanner stopped earlier scan again.
        cancelled = false;
        dirQueue.clear();
        fileQueue.clear();
        amrQueue.clear();
        pendingMedia.clear();
        foundCount.set(0);
        allMedia.clear();
        resetAccounts();
        notifyStarted();
        //安卓11及以上通过DocumentFile访问Android/data目录
        ArrayList<AudioFileInfo> otherRoots = new ArrayList<>();
        // Below Android 11 each root's MicroMsg directory is opened as a plain file. From Android
        // 11 on it is reached as a tree document URI.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            for (File f : getStorageRoots()) {
                otherRoots.add(new AudioFileInfo(new File(f.getAbsolutePath() + "/Android/data/com.tencent.mm/MicroMsg"), ""));
            }
        } else {
            for (File f : getStorageRoots()) {
                String dataPath = f.getAbsolutePath();
                dataPath += "/Android/data";
                androidx.documentfile.provider.DocumentFile dataDir = androidx.documentfile.provider.DocumentFile.fromTreeUri(context, Uri.parse(StoragePermissionUtils.toDocumentUri(dataPath)));
                // %2F is a URL-encoded slash, so the suffix adds the package and MicroMsg segments
                // to the document id under the same granted Android/data tree.
                String microMsgUri = dataDir.getUri().toString() + "%2Fcom.tencent.mm%2FMicroMsg%2F";
                otherRoots.add(new AudioFileInfo(Uri.parse(microMsgUri), "", 0, 0, ""));
            }
        }
        // No roots means there is nothing to scan, so onStart is followed straight away by
        // onComplete.
        if (otherRoots.size() <= 0) {
            notifyFinished();
            return;
        }
        // The roots are listed on this thread with onlyTagDir true. Only the account-like
        // subdirectories are queued, and their names become the tags that all later entries
        // inherit.
        for (AudioFileInfo root : otherRoots) {
            if (cancelled) {
                break;
            }
            // 首先扫描所有目录，并归类到文件和目录队列中
            scanDirectory(root, true);
        }
        // The count is twice the core count plus one, clamped to between 5 and 10. For example, 4
        // cores gives 9, 8 cores gives 17 and then 10, and 1 core gives 3 and then 5.
        int threadCount = Runtime.getRuntime().availableProcessors() * 2 + 1;
        // 根据 CPU 数目动态调整线程数
        threadCount = Math.max(5, Math.min(threadCount, 10));
        ExecutorService executor = Executors.newFixedThreadPool(threadCount);
        // The latch is sized to the thread count, and each task counts down in finally. await
        // therefore returns even when a worker ends by an exception.
        CountDownLatch countDownLatch = new CountDownLatch(threadCount);
        for (int i = 0; i < threadCount; i++) {
            /**
             * 除第一个线程外，延迟100ms后再开始处理队列
             */
            final int index = i;
            executor.submit(()->{
                try {

                    // Every worker except the first starts 100 ms late. A delayed worker that then
                    // finds both queues empty goes straight to the amrQueue step.
                    if (index != 0) {
                        Thread.sleep(100);
                    }
                    /**
                     * 目录和文件队列都为空时才结束
                     */
                    processQueues();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } finally {
                    // The count-down sits in finally, so a worker that fails still releases the
                    // wait in scan().
                    countDownLatch.countDown();
                }
            });
        }
        try {
            countDownLatch.await(); //等待所有的子任务完成
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        executor.shutdown(); //关闭线程池
        // A cancelled scan ends here with no final flush and no onComplete.
        if (!cancelled) {
            dispatchUpdate(true);
            notifyFinished();
        }
    }

    /**
     * scanning is cleared at once, while onComplete runs later on the main thread.
     */
    public final void notifyFinished() {
        scanning = false;
        BaseScanner.getExecutor().execute(()-> callback.onComplete());
    }

    public final void notifyStarted() {
        scanning = true;
        BaseScanner.getExecutor().execute(()-> callback.onStart());
    }

    /**
     * Does two things. It posts progress, skipped while an earlier onProgress is running, and it
     * does a throttled flush and rebuild. A forced call, made at the end of a scan, posts no
     * progress but always flushes and rebuilds unless cancelled, even when a rebuild is already
     * pending.
     */
    public final void dispatchUpdate(boolean forced) {
        if (!forced && !cancelled && !dispatching) {
            BaseScanner.getExecutor().execute(()-> {
                try {
                    // dispatching is set only when the posted task runs, so it blocks new posts
                    // only while onProgress is executing on the main thread.
                    dispatching = true;
                    callback.onProgress(foundCount.get());
                } finally {
                    dispatching = false;
                }
            });
        }

        // Throttle example: after a flush at time t, an unforced call at t+300 ms returns here,
        // and one at t+600 ms flushes.
        if (System.currentTimeMillis() - lastNotifyTime < 500 && !forced) return;
        if (cancelled) return;
        // All pending records move into allMedia under the lock, so buildMediaGroups, which reads
        // allMedia under the same lock, never sees a partly moved batch.
        synchronized (pendingMedia) {
            allMedia.addAll(pendingMedia);
            pendingMedia.clear();
        }

        lastNotifyTime = System.currentTimeMillis();
        /**
         * 再次检查，可能已取消
         */
        if (cancelled) {
            return;
        }
        /**
         * 有结果回调进行中时不重复构建
         */
        if (!forced && building) return;
        // The rebuild runs on the calling worker thread. building is cleared only after onItem
        // returns on the main thread, so unforced rebuilds pause until the result has been
        // delivered.
        building = true;
        MediaSelection samples = buildMediaGroups();
        BaseScanner.getExecutor().execute(()-> {
            try {
                callback.onItem(samples);
            } finally {
                building = false;
            }
        });
    }


    /**
     * Only the first item with a matching id is updated. The caller must hold the pendingMedia
     * lock, which guards both pendingMedia and allMedia.
     */
    public final boolean updateMatchingDuration(List<LocalMedia> mediaList, String amr2mp3Id, String outputPath) {
        // The caller's lock keeps the list from changing during the loop. The duration is read
        // from the converted file, and the return value tells the caller whether to search
        // allMedia next.
        int length = mediaList.size();
        for (int i = 0; i < length; i++) {
            LocalMedia pm = mediaList.get(i);
            if (pm != null && amr2mp3Id.equals(pm.getAmr2mp3Id())) {
                pm.setDuration(getAudioDuration(outputPath));
                return true;
            }
        }
        return false;
    }


}
