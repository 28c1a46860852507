package com.melberia.wxyydc;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import android.media.MediaMetadataRetriever;

import com.luck.picture.lib.tools.StringUtils;
import com.melberia.wxyydc.fragment.HomeFragment;
import com.weicheng.amrconvert.AmrConvertUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.Callable;

import app.audio.AudioCopier;
import app.audio.AudioMerger;
import app.audio.AudioScanner;
import app.audio.BaseScanner;
import app.audio.VoiceScanner;
import app.http.ApiClient;
import app.model.AppState;
import app.settings.InitManager;
import app.settings.RecordDurationStore;
import app.settings.UserNameStore;
import app.util.PrefsUtil;
import app.util.StoragePaths;
import app.util.StoragePermissionUtils;
import lib.qq.api.QqClient;
import stub.host.ExternalStorageDocumentsProvider;
import stub.server.AppServer;
import ws.schild.jave.process.ffmpeg.DefaultFFMPEGLocator;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the tests, as Android would have it: install-time permissions, the
 * external-storage documents provider, media the shadows can read, and the server stand-in on
 * this machine (the manifest's API_HOST). Each test class runs in a fresh JVM (pom: reuseForks).
 */
public final class TestHost {
    public static AppServer server;

    private TestHost() {
    }

    /** Call from @Before: the app's singletons start afresh, as in a new process. */
    public static AppServer setUp() throws IOException {
        PrefsUtil.prefs = null;
        AppState.instance = null;
        ApiClient.instance = null;
        InitManager.instance = null;
        UserNameStore.instance = null;
        RecordDurationStore.instance = null;
        VoiceScanner.instance = null;
        AudioScanner.instance = null;
        AudioCopier.instance = null;
        AudioMerger.instance = null;
        BaseScanner.executor = null;
        QqClient.instance = null;
        server = AppServer.start(18620);
        server.users.clear();
        server.orders.clear();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        Robolectric.setupContentProvider(ExternalStorageDocumentsProvider.class, ExternalStorageDocumentsProvider.AUTHORITY);
        // Robolectric keeps kept uri permissions from test to test; each test starts with none.
        for (UriPermission p : app.getContentResolver().getPersistedUriPermissions()) {
            app.getContentResolver().releasePersistableUriPermission(p.getUri(),
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        // Robolectric gives each test its own storage folder.
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        StoragePaths.externalRoot = root;
        StoragePaths.exportPath = root + "/" + StoragePaths.exportRelPath;
        StoragePaths.exportFullPath = root + "/" + StoragePaths.exportDirName;
        DataSource.setFileDescriptorTransform(TestHost::pathOf);
        return server;
    }

    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Runs the main looper, its clock moving on 100 ms a turn, until the condition holds
     * (background work posts back to it; delayed messages come due). Then it runs it until no
     * request has been under way for 200 ms, so that what a request's answer does after the
     * condition (a follow-up request, a toast, closing the screen) ends within this test.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        for (int quiet = 0; quiet < 10; quiet = requestRunning() ? 0 : quiet + 1) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for requests");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** OkHttp names the thread that runs a request and its answer "OkHttp " + the url. */
    private static boolean requestRunning() {
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("OkHttp http"));
    }

    /** Lets queued main-looper work and a little background work run. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Makes a real AMR voice of the given seconds with the ffmpeg that JAVE ships. */
    public static File makeAmr(File file, int seconds) throws Exception {
        file.getParentFile().mkdirs();
        Process p = new ProcessBuilder(new DefaultFFMPEGLocator().getExecutablePath(), "-y", "-f", "lavfi",
                "-i", "sine=frequency=440:duration=" + seconds, "-ar", "8000", "-ac", "1",
                "-c:a", "libopencore_amrnb", file.getAbsolutePath()).redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        if (p.waitFor() != 0) {
            throw new IOException("ffmpeg failed for " + file);
        }
        return file;
    }

    /** Media the shadows answer for: duration for MediaMetadataRetriever and MediaPlayer. */
    public static void registerMedia(String dataSource, long durationMs) {
        ShadowMediaMetadataRetriever.addMetadata(dataSource, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(dataSource), new ShadowMediaPlayer.MediaInfo((int) durationMs, 0));
    }

    /**
     * The app plays files through FileInputStream.getFD(); Android's player reads the file behind
     * a descriptor, so the media shadows name a descriptor by its file (Linux /proc/self/fd).
     */
    private static String pathOf(FileDescriptor fd, long offset) {
        try {
            Field field = FileDescriptor.class.getDeclaredField("fd");
            field.setAccessible(true);
            return Files.readSymbolicLink(Paths.get("/proc/self/fd/" + field.getInt(fd))).toString();
        } catch (Exception e) {
            return fd + "@" + offset;
        }
    }

    /** Installs a WeChat app as the open SDK checks it: WeChat's signature and pay entry. */
    public static void installWeChat() throws Exception {
        java.lang.reflect.Field sig = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        sig.setAccessible(true);
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = "com.tencent.mm";
        info.signatures = new android.content.pm.Signature[]{new android.content.pm.Signature((String) sig.get(null))};
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.metaData = new android.os.Bundle();
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
                "com.tencent.mm.plugin.base.stub.WXPayEntryActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The intent WeChat answers with, as the open SDK's handleIntent checks it. */
    public static android.content.Intent weChatAnswer(com.tencent.mm.opensdk.modelbase.BaseResp resp) {
        android.os.Bundle extras = new android.os.Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp";
        int version = 638058496;
        return new android.content.Intent().putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", version)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, version, "com.tencent.mm"));
    }

    /**
     * A WeChat voice of the given seconds, recorded at time, where WeChat keeps it:
     * Android/data/com.tencent.mm/MicroMsg/{account}/voice2/dd/HH/msg_{yyMMddHHmmss}{friend: 7 chars}.amr,
     * with that time as its modified time; the media shadows learn the duration of the mp3 the
     * scanner converts it to (its document uri's md5 under AmrConvertUtils.mapPath).
     */
    public static File makeVoice(String account, String friend, long time, int seconds) throws Exception {
        String stamp = new SimpleDateFormat("yyMMddHHmmss").format(new Date(time));
        String rel = "Android/data/com.tencent.mm/MicroMsg/" + account + "/voice2/" + stamp.substring(4, 6) + "/"
                + stamp.substring(6, 8) + "/msg_" + stamp + friend + ".amr";
        File file = makeAmr(new File(Environment.getExternalStorageDirectory(), rel), seconds);
        file.setLastModified(time);
        String uri = DocumentsContract.buildDocumentUriUsingTree(dataTree(), "primary:" + rel).toString();
        registerMedia(AmrConvertUtils.mapPath(RuntimeEnvironment.getApplication(), StringUtils.md5(uri)), seconds * 1000L);
        return file;
    }

    /** The "Android/data" tree the folder picker answers with. */
    public static Uri dataTree() {
        return Uri.parse(StoragePermissionUtils.toDocumentUri(Environment.getExternalStorageDirectory() + "/Android/data"));
    }

    /**
     * Grants storage and keeps the "Android/data" tree (as a user's earlier picker answer would),
     * opens MainActivity and waits until Home's scan of the voices made with makeVoice has ended.
     */
    public static MainActivity scanVoices() throws Exception {
        grantStorage();
        RuntimeEnvironment.getApplication().getContentResolver().takePersistableUriPermission(dataTree(),
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> !VoiceScanner.getInstance(activity).scanning);
        return activity;
    }

    public static HomeFragment home(MainActivity activity) {
        return (HomeFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment0");
    }


    /** A row of a list, laid out on a 480 x 2000 screen. */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
