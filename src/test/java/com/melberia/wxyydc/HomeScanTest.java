/*
 * Covers Home's start under Robolectric: the storage permission request and the panel shown
 * without it, and the follow-up dialog and document-tree picker for the Android/data folder. It
 * also covers the routes taken when either request is refused, and what one scan of WeChat's voice
 * folders yields. Tests lay voice files on the emulated external storage through TestHost, launch
 * MainActivity or scan, and wait for the scanner's scanning flag to drop before asserting. The
 * account constants and at are imported statically by the other Home tests, so every Home test
 * builds voices from the same accounts and times.
 */
package com.melberia.wxyydc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.luck.picture.lib.entity.LocalMedia;
import com.melberia.wxyydc.fragment.HomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

import app.audio.MediaSelection;
import app.audio.VoiceScanner;
import app.model.StringPair;
import app.model.StringTriple;
import app.util.CommonUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home: storage permission, the "Android/data" grant, and the scan of WeChat's voice folder. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class HomeScanTest {
    /**
     * Account folder names of 32 hex characters. The scan test shows that a voice under a folder
     * named short is not picked up.
     */
    static final String ACCOUNT_A = "0123456789abcdef0123456789abcdef";
    static final String ACCOUNT_B = "fedcba9876543210fedcba9876543210";
    static final long HOUR = 3600000L;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
    }

    /** Ten o'clock, days ago. */
    static long at(int daysAgo) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -daysAgo);
        c.set(Calendar.HOUR_OF_DAY, 10);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    static MainActivity launch() throws Exception {
        // setup runs create, start and resume. The wait lets any scan started during launch end
        // before the test inspects the list.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.waitFor(() -> !VoiceScanner.getInstance(activity).scanning);
        return activity;
    }

    @Test
    public void withoutPermissionThePanelAndDialogShowAndTheGrantsLeadToAScan() throws Exception {
        TestHost.makeVoice(ACCOUNT_A, "friend1", at(0), 1);
        MainActivity activity = launch();
        HomeFragment home = TestHost.home(activity);
        // The voice is there, but nothing may read it yet.
        assertEquals(View.VISIBLE, home.noPermissionLayout.getVisibility());
        assertTrue(home.voiceAdapter.isDataEmpty());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains("android.permission.READ_EXTERNAL_STORAGE"));

        home.btnPermission.performClick();
        Dialog storageDialog = ShadowDialog.getLatestDialog();
        assertTrue(storageDialog.isShowing());
        assertEquals("去授权", ((TextView) storageDialog.findViewById(R.id.btn_commit)).getText().toString());

        // grantStorage runs before the result is delivered, so the grant is already in place when
        // the result is handled. The int array answers both requested permissions.
        TestHost.grantStorage();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        TestHost.settle();
        assertFalse(storageDialog.isShowing());
        // Once storage is granted, the storage dialog closes and a second dialog mentioning
        // Android/data takes its place.
        Dialog dataDialog = ShadowDialog.getLatestDialog();
        assertTrue(dataDialog.isShowing());
        assertTrue(((TextView) dataDialog.findViewById(R.id.tv_content)).getText().toString().contains("Android/data"));

        dataDialog.findViewById(R.id.btn_commit).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        // The picker's initial URI is turned back into a tree URI through its document id, and
        // that URI must equal TestHost's data tree.
        assertEquals(TestHost.dataTree().toString(), DocumentsContract.buildTreeDocumentUri(
                "com.android.externalstorage.documents", DocumentsContract.getDocumentId(
                        picker.intent.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI))).toString());
        // Advancing the main looper by 100 ms runs posts delayed by up to that much. Only then is
        // DialogActivity found as started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // A hint screen tells the user to take the folder offered.
        assertEquals("com.melberia.wxyydc.activity.DialogActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Returning the tree with read and persistable grant flags completes the grant. A scan
        // then runs, finds the single voice and hides the panel.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(TestHost.dataTree())
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION));
        TestHost.waitFor(() -> !VoiceScanner.getInstance(activity).scanning);
        assertEquals(1, home.voiceAdapter.getSize());
        assertEquals(View.GONE, home.noPermissionLayout.getVisibility());
    }

    @Test
    public void refusalsLeadToSettingsOrCloseTheApp() throws Exception {
        MainActivity activity = launch();
        HomeFragment home = TestHost.home(activity);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Both permissions are denied, and the panel stays visible.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        TestHost.settle();
        assertEquals(View.VISIBLE, home.noPermissionLayout.getVisibility());
        // Android asks only once: after that the button leads to the app's settings page.
        home.btnPermission.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_commit).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // The last permission request is still the first one, so the button did not ask the system
        // again.
        assertEquals(request, shadowOf(activity).getLastRequestedPermission());

        // With storage but without the folder grant, cancelling the grant dialog closes the app.
        TestHost.grantStorage();
        home.btnPermission.performClick();
        Dialog dataDialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dataDialog.findViewById(R.id.tv_content)).getText().toString().contains("Android/data"));
        dataDialog.cancel();
        TestHost.settle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void scanFindsConvertsAndGroupsVoicesByDay() throws Exception {
        // Three voices: A on day 2 lasting 2 s, A today at 9:00 lasting 3 s, and B today at 10:00
        // lasting 1 s.
        TestHost.makeVoice(ACCOUNT_A, "friend1", at(2), 2);
        TestHost.makeVoice(ACCOUNT_A, "friend2", at(0) - HOUR, 3);
        TestHost.makeVoice(ACCOUNT_B, "friend1", at(0), 1);
        // Not the scanner's: a voice in a short folder, and a file that is no voice.
        TestHost.makeAmr(new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.tencent.mm/MicroMsg/short/voice2/a/b/msg_240101120000friend9.amr"), 1);
        new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.tencent.mm/MicroMsg/" + ACCOUNT_A + "/voice2/notes.txt").createNewFile();

        HomeFragment home = TestHost.home(TestHost.scanVoices());

        MediaSelection list = home.voiceAdapter.getAdapterData();
        // Two day groups, newest first. Within today, B's 10:00 voice comes before A's 9:00 voice.
        assertEquals(2, list.folders.size());
        assertEquals(CommonUtils.formatDay(at(0)), list.folders.get(0).name);
        assertEquals(CommonUtils.formatDay(at(2)), list.folders.get(1).name);
        List<LocalMedia> today = list.folders.get(0).items;
        assertEquals(Arrays.asList(at(0), at(0) - HOUR), Arrays.asList(today.get(0).getLastModified(), today.get(1).getLastModified()));
        assertEquals(ACCOUNT_B, today.get(0).getWeChat());
        // With no name set, a friend's label is the fixed prefix followed by the friend id.
        assertEquals("好友friend2", today.get(1).getFriendName());
        // Every voice in the list points at a converted, non-empty .mp3 file.
        for (LocalMedia voice : list.media) {
            assertTrue(voice.getRealPath().endsWith(".mp3") && new File(voice.getRealPath()).length() > 0);
        }
        assertEquals(3000, today.get(1).getDuration());
        // On screen: the newest day's header first.
        TextView header = home.pictureRecycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_date);
        assertEquals(CommonUtils.formatDay(at(0)), header.getText().toString());

        HashSet<String> accounts = new HashSet<>();
        for (StringPair p : home.wechatAdapter.items) {
            accounts.add(p.second);
        }
        // Both menus are compared as sets, so their order and any repeats go unchecked. The
        // account menu also holds an empty-string entry besides the two accounts.
        assertEquals(new HashSet<>(Arrays.asList("", ACCOUNT_A, ACCOUNT_B)), accounts);
        HashSet<String> friends = new HashSet<>();
        for (StringTriple t : home.audioFriendNameAdapter.items) {
            friends.add(t.second);
        }
        assertEquals(new HashSet<>(Arrays.asList("不限好友", "好友friend1", "好友friend2")), friends);
        assertEquals("不限", home.spinnerWechat.getText().toString());

        // The progress text keeps its final count after the scan ends, while its layout is hidden
        // and the completion toast is shown.
        assertEquals("正在扫描微信语音，已找到 3 条", home.progressText.getText().toString());
        assertEquals(View.GONE, home.progressLayout.getVisibility());
        assertEquals("扫描完成", ShadowToast.getTextOfLatestToast());
    }
}
