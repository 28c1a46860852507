/*
 * Runs Home's export, merge and share on WeChat voice files that TestHost lays out, with storage
 * access granted. It checks the files written, the dialogs shown and the free allowances from
 * PictureUtils: three exports, and three recordings shared between merging and sharing.
 * startWithVoices writes each voice, optionally replaced by a real silent AMR made with the
 * bundled ffmpeg, then scans and waits until Home lists every one of them. Row positions count the
 * day header as 0 and then run newest first, so select(1, 2) picks the two newest voices.
 * textDialog finds the newest text dialog by its tv_content view, and nextStarted names the next
 * started activity or null.
 */
package com.melberia.wxyydc;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;


import com.luck.picture.lib.dialog.PictureLoadingDialog;
import com.luck.picture.lib.entity.LocalMedia;
import com.melberia.wxyydc.activity.BuyVipActivity;
import com.melberia.wxyydc.activity.LoginSelectActivity;
import com.melberia.wxyydc.fragment.HomeFragment;
import com.melberia.wxyydc.fragment.ManageFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.List;

import app.model.AppState;
import app.settings.InitManager;
import app.util.StoragePaths;
import ws.schild.jave.process.ffmpeg.DefaultFFMPEGLocator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home's export, merge and share of scanned WeChat voices. */
@RunWith(RobolectricTestRunner.class)
public class ExportMergeTest {
    private MainActivity activity;
    private HomeFragment home;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        TestHost.grantStorage();
    }

    /**
     * WeChat voices ("friendKey yyMMddHHmmss", "silent" for a silent one) laid out as WeChat keeps
     * them, found by Home's real scan once the "Android/data" folder grant arrives.
     */
    private void startWithVoices(String... voices) throws Exception {
        for (String v : voices) {
            // kt[0] is the friend key, kt[1] the time, and an optional third word makes the voice
            // silent.
            String[] kt = v.split(" ");
            long time = new SimpleDateFormat("yyMMddHHmmss").parse(kt[1]).getTime();
            File amr = TestHost.makeVoice("0123456789abcdef0123456789abcdef", kt[0], time, 1);
            if (kt.length > 2) {
                // Overwrites the voice with a real 1-second silent AMR-NB file, 8000 Hz mono.
                ffmpeg("-f", "lavfi", "-i", "anullsrc=r=8000:cl=mono", "-t", "1",
                        "-ar", "8000", "-ac", "1", "-c:a", "libopencore_amrnb", amr.getPath());
                // Rewriting the file changed its modification time, so the voice's own time is put
                // back.
                amr.setLastModified(time);
            }
        }
        activity = TestHost.scanVoices();
        home = TestHost.home(activity);
        // The scan is asynchronous, and init must also be done before the buttons' checks can run.
        TestHost.waitFor(() -> InitManager.getInstance(activity).initialized
                && home.voiceAdapter.getMediaListData().size() == voices.length);
    }

    private static void ffmpeg(String... args) throws Exception {
        String[] cmd = new String[args.length + 2];
        cmd[0] = new DefaultFFMPEGLocator().getExecutablePath();
        cmd[1] = "-y";
        System.arraycopy(args, 0, cmd, 2, args.length);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // Reading all the merged output keeps ffmpeg from blocking on a full pipe before it exits.
        p.getInputStream().readAllBytes();
        // A nonzero exit code means the conversion failed.
        assertEquals(0, p.waitFor());
    }

    private static void logIn() {
        AppState.instance.userInfo.openId = "u1";
    }

    /** A row of the Home list: 0 is the day's header, then its voices newest first. */
    private View row(int position) {
        return TestHost.row(home.pictureRecycler, position);
    }

    private void select(int... positions) {
        for (int p : positions) {
            row(p).findViewById(R.id.btnCheck).performClick();
        }
    }

    /** The newest dialog showing a text (the loading dialogs have none). */
    private Dialog textDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            // Loading dialogs have no tv_content, so they are skipped; dismissed dialogs stay in
            // the shown list, so isShowing is checked too.
            if (shown.get(i).isShowing() && shown.get(i).findViewById(R.id.tv_content) != null) {
                return shown.get(i);
            }
        }
        throw new AssertionError("no dialog");
    }

    private String dialogText() {
        return ((TextView) textDialog().findViewById(R.id.tv_content)).getText().toString();
    }

    private String nextStarted() {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Null when nothing was started, so a test can assert that nothing was.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void exportCopiesSelectedVoicesUnderFriendAndTimeNamesAndRecordsRefresh() throws Exception {
        startWithVoices("frienda 240105100000", "friendb 240105110000", "frienda 240105120000");
        logIn();
        // Visiting the Manage tab creates its fragment so the test can watch its list fill after
        // the export.
        activity.bottomNavigation.setSelectedItemId(R.id.nav_manage);
        ManageFragment records = (ManageFragment) activity.fragments.get(1);
        activity.bottomNavigation.setSelectedItemId(R.id.nav_home);
        TestHost.settle();

        // Rows 1 and 2 are the 12:00 frienda voice and the 11:00 friendb voice.
        select(1, 2);
        assertTrue(home.btnExport.isEnabled());
        List<LocalMedia> selected = home.voiceAdapter.getSelectedData();
        // Selected data follows list order, newest first.
        byte[] newest = Files.readAllBytes(new File(selected.get(0).getRealPath()).toPath());
        byte[] second = Files.readAllBytes(new File(selected.get(1).getRealPath()).toPath());
        home.btnExport.performClick();
        // Two new records in Manage show that the export has finished.
        TestHost.waitFor(() -> records.adapter.getItemCount() == 2);

        // Each file is named "好友", then the friend key, then "_" and the time as yyyyMMddHHmmss;
        // only the second file here gets "_1".
        assertArrayEquals(newest, Files.readAllBytes(new File(StoragePaths.exportFullPath, "好友frienda_20240105120000.mp3").toPath()));
        assertArrayEquals(second, Files.readAllBytes(new File(StoragePaths.exportFullPath, "好友friendb_20240105110000_1.mp3").toPath()));
        assertTrue(dialogText().startsWith("音频已导出到文件管理 “微信语音导出” 文件夹中"));
        // A finished export clears the selection, which disables the button again.
        assertFalse(home.btnExport.isEnabled());

        // Two of the three free exports are used: two more are past the allowance.
        select(1, 3);
        home.btnExport.performClick();
        assertTrue(dialogText().contains("免费导出次数不足"));
        textDialog().findViewById(R.id.btn_commit).performClick();
        assertEquals(BuyVipActivity.class.getName(), nextStarted());
        // Still only the first two files, because the refused export wrote nothing.
        assertEquals(2, new File(StoragePaths.exportFullPath).list().length);
    }

    @Test
    public void exportRefusesWithoutLoginAndWithoutSpaceAndReportsAFailedCopy() throws Exception {
        startWithVoices("frienda 240105100000");
        select(1);
        home.btnExport.performClick();
        // Without login, export opens the login screen.
        assertEquals(LoginSelectActivity.class.getName(), nextStarted());

        // A selected voice whose mp3 is not there (yet) stops the export.
        File mp3 = new File(home.voiceAdapter.getSelectedData().get(0).getRealPath());
        byte[] bytes = Files.readAllBytes(mp3.toPath());
        mp3.delete();
        home.btnExport.performClick();
        // The missing file stops the export with a toast, before the login check starts any
        // screen.
        assertEquals("正在提取音频，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertEquals(null, nextStarted());
        Files.write(mp3.toPath(), bytes);

        logIn();
        // An export root on a volume that does not exist makes the space check fail, so the "no
        // space" dialog shows and nothing is written.
        StoragePaths.externalRoot = new File(Environment.getExternalStorageDirectory(), "missing-volume").getPath();
        home.btnExport.performClick();
        TestHost.waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(
                d -> d.isShowing() && d.findViewById(R.id.tv_content) != null));
        assertEquals(activity.getString(R.string.no_space), dialogText());
        File exportDir = new File(StoragePaths.exportFullPath);
        assertTrue(!exportDir.exists() || exportDir.list().length == 0);

        // A copy that fails (a folder stands at the file's name) closes the loading dialog and says so.
        StoragePaths.externalRoot = Environment.getExternalStorageDirectory().getPath();
        // A directory at the target file name makes the copy fail.
        assertTrue(new File(exportDir, "好友frienda_20240105100000.mp3").mkdirs());
        home.btnExport.performClick();
        TestHost.waitFor(() -> dialogText().startsWith("导出失败"));
        // The failure path must also close the loading dialog.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof PictureLoadingDialog && d.isShowing()));
    }

    @Test
    public void mergeJoinsOldestFirstIntoOneMp3NamedAfterTheNewest() throws Exception {
        // The silent voice is the oldest, so in an oldest-first merge it comes first.
        startWithVoices("frienda 240105100000 silent", "friendb 240105110000", "frienda 240105120000");
        logIn();
        // Rows 2 and 3 are the 11:00 friendb voice and the silent 10:00 frienda voice.
        select(2, 3);
        assertTrue(home.btnCombine.isEnabled());
        home.btnCombine.performClick();
        // Merging first asks for confirmation.
        textDialog().findViewById(R.id.btn_commit).performClick();
        TestHost.waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(
                d -> d.isShowing() && d.findViewById(R.id.tv_content) != null));
        assertTrue(dialogText().startsWith("文件已合并到 “微信语音导出” 文件夹中"));

        // The merged file is named after the newest input, friendb at 11:00.
        File merged = new File(StoragePaths.exportFullPath, "好友friendb_20240105110000.mp3");
        assertEquals(1, new File(StoragePaths.exportFullPath).list().length);
        File pcm = new File(merged.getParent(), "merged.raw");
        // Decodes the result to raw signed 16-bit mono samples at 8000 Hz for inspection.
        ffmpeg("-i", merged.getPath(), "-f", "s16le", "-ac", "1", "-ar", "8000", pcm.getPath());
        byte[] samples = Files.readAllBytes(pcm.toPath());
        // The length is in bytes, so this means at least 15000 samples, 1.875 s at 8000 Hz, which
        // is enough for both voices.
        assertTrue(samples.length >= 2 * 15000);
        // The first 4000 samples (0.5 s) are near silence, from the silent voice.
        assertTrue(peak(samples, 0, 4000) < 200);
        // samples.length / 2 is the sample count, so this checks the last 4000 samples, which come
        // from the audible voice.
        assertTrue(peak(samples, samples.length / 2 - 4000, samples.length / 2) > 1000);

        // Two of the three free merges are used: two more run the membership check.
        select(1, 2);
        home.btnCombine.performClick();
        textDialog().findViewById(R.id.btn_commit).performClick();
        assertTrue(dialogText().contains("免费合并与分享次数不足"));
        // The first commit confirmed the merge; this one on the membership dialog opens the
        // purchase page.
        textDialog().findViewById(R.id.btn_commit).performClick();
        assertEquals(BuyVipActivity.class.getName(), nextStarted());
    }

    /** The largest 16-bit sample amplitude between two sample indexes. */
    private static int peak(byte[] pcm, int from, int to) {
        int max = 0;
        for (int i = from; i < to; i++) {
            // Joins two little-endian bytes into one sample: the low byte is masked to stay
            // unsigned, the high byte keeps its sign, and the cast to short restores negative
            // values before abs.
            max = Math.max(max, Math.abs((short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8))));
        }
        return max;
    }

    @Test
    public void shareSendsTheVoiceThroughTheFileProvider() throws Exception {
        startWithVoices("frienda 240105100000", "friendb 240105110000");
        row(1).findViewById(R.id.tvShare).performClick();
        // Sharing without login opens the login screen.
        assertEquals(LoginSelectActivity.class.getName(), nextStarted());

        logIn();
        // On a device the app's external folder (its external cache's parent) holds the share copy;
        // Robolectric keeps the external cache elsewhere.
        new File(Environment.getExternalStorageDirectory(), "Android/data/" + activity.getPackageName()).mkdirs();
        // List item 0 is the newest voice, the one in row 1.
        byte[] voice = Files.readAllBytes(new File(home.voiceAdapter.getMediaListData().get(0).getRealPath()).toPath());
        // One WeChat share and two plain shares, each counting one recording, use up all 3.
        for (int id : new int[]{R.id.tvWxShare, R.id.tvShare, R.id.tvShare}) {
            row(1).findViewById(id).performClick();
            // The started activity is a chooser, and the send intent sits in its EXTRA_INTENT.
            Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            // A WeChat share is aimed at the com.tencent.mm package, while a plain share has no
            // component.
            assertEquals(id == R.id.tvWxShare ? "com.tencent.mm" : null,
                    send.getComponent() == null ? null : send.getComponent().getPackageName());
            Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("com.melberia.wxyydc.fileprovider", uri.getAuthority());
            assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            // Reading through the FileProvider URI must give back the voice's exact bytes.
            assertArrayEquals(voice, activity.getContentResolver().openInputStream(uri).readAllBytes());
        }
        // The three free shares are used.
        row(2).findViewById(R.id.tvShare).performClick();
        assertEquals(BuyVipActivity.class.getName(), nextStarted());
    }
}
