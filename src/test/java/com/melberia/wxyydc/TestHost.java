package com.melberia.wxyydc;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

import app.util.StoragePaths;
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

    /** Call from @Before. */
    public static AppServer setUp() throws IOException {
        server = AppServer.start(18620);
        server.users.clear();
        server.orders.clear();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        Robolectric.setupContentProvider(ExternalStorageDocumentsProvider.class, ExternalStorageDocumentsProvider.AUTHORITY);
        // Robolectric gives each test its own storage folder.
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        StoragePaths.externalRoot = root;
        StoragePaths.exportPath = root + "/" + StoragePaths.exportRelPath;
        StoragePaths.exportFullPath = root + "/" + StoragePaths.exportDirName;
        return server;
    }

    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Runs the main looper, its clock moving on 100 ms a turn, until the condition holds
     * (background work posts back to it; delayed messages come due).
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
        shadowOf(Looper.getMainLooper()).idle();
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
        DataSource.setFileDescriptorTransform(TestHost::pathOf);
        ShadowMediaMetadataRetriever.addMetadata(dataSource, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(dataSource), new ShadowMediaPlayer.MediaInfo((int) durationMs, 0));
    }

    /**
     * The app plays files through FileInputStream.getFD(); Android's player reads the file behind
     * a descriptor, so the media shadows name a descriptor by its file (Linux /proc/self/fd).
     */
    private static String pathOf(java.io.FileDescriptor fd, long offset) {
        try {
            java.lang.reflect.Field field = java.io.FileDescriptor.class.getDeclaredField("fd");
            field.setAccessible(true);
            return java.nio.file.Files.readSymbolicLink(java.nio.file.Paths.get("/proc/self/fd/" + field.getInt(fd))).toString();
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
}
