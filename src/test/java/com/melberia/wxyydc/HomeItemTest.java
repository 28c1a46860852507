/*
 * Drives Home's voice rows under Robolectric. One test renames a friend from a row's edit dialog
 * and from the friend filter's rename button, then rebuilds the scanner and name store to check
 * that the name is read back. The other plays a voice within the free allowance, past it to the
 * login and purchase screens, and then as a member. Each test seeds voice files through TestHost
 * and scans them. Rows are read only after the main looper settles so the RecyclerView has bound
 * them. The dialog helper acts on whichever dialog Robolectric showed last, so it must run right
 * after the click that opens that dialog.
 */
package com.melberia.wxyydc;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.luck.picture.lib.entity.LocalMedia;
import com.melberia.wxyydc.component.PlayTextView;
import com.melberia.wxyydc.fragment.HomeFragment;
import com.tencent.mmkv.MMKV;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.audio.VoiceScanner;
import app.model.AppState;
import app.model.StringTriple;
import app.settings.UserNameStore;

import static com.melberia.wxyydc.HomeScanTest.ACCOUNT_A;
import static com.melberia.wxyydc.HomeScanTest.at;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A voice in Home's list: renaming its friend, and playing it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class HomeItemTest {
    HomeFragment home;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
    }

    /**
     * Settles first so pending adapter updates are bound. findViewHolderForAdapterPosition gives
     * null for a row that is not laid out, so asking for such a row throws here instead of
     * returning a view.
     */
    View row(int position) throws Exception {
        TestHost.settle();
        return home.pictureRecycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Types a name into the open name dialog and confirms it. */
    static void enterName(String name) {
        // Works on the latest dialog, so it must follow the click that opened the name dialog. The
        // name is set exactly as given, spaces included.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_name)).setText(name);
        dialog.findViewById(R.id.btn_commit).performClick();
    }

    /**
     * Finds the friend filter entry whose first field is the friend id friend1 and returns its
     * second field, the label the filter shows. Returns null if the filter has no such entry.
     */
    String friendInFilter() {
        for (StringTriple t : home.audioFriendNameAdapter.items) {
            if (t.first.equals("friend1")) {
                return t.second;
            }
        }
        return null;
    }

    @Test
    public void renamedFriendShowsInListAndFilterAndSurvivesARestart() throws Exception {
        TestHost.makeVoice(ACCOUNT_A, "friend1", at(0), 1);
        TestHost.makeVoice(ACCOUNT_A, "friend1", at(3), 1);
        home = TestHost.home(TestHost.scanVoices());
        // The rows are 0 for today's header, 1 for today's voice, 2 for the older day's header and
        // 3 for the older voice. Both voices belong to friend1, so a rename made from row 1 must
        // also relabel row 3.
        row(1).findViewById(R.id.tvEdit).performClick();
        // Before any rename, the dialog is prefilled with the default label: a fixed prefix
        // followed by the friend id.
        assertEquals("好友friend1", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_name)).getText().toString());
        enterName("Alice");
        assertEquals("Alice", ((TextView) row(1).findViewById(R.id.tvFileName)).getText().toString());
        assertEquals("Alice", ((TextView) row(3).findViewById(R.id.tvFileName)).getText().toString());
        assertEquals("Alice", friendInFilter());

        // An empty name, here from the friend filter's own rename button, is ignored.
        home.fmlFriend.listView.getAdapter().getView(1, null, home.fmlFriend.listView).findViewById(R.id.btnCheck).performClick();
        // The prefill of Alice shows that the filter row tapped here belongs to friend1.
        assertEquals("Alice", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_name)).getText().toString());
        // A name made only of spaces counts as empty, so both the filter and the row keep Alice.
        enterName("  ");
        assertEquals("Alice", friendInFilter());
        assertEquals("Alice", ((TextView) row(1).findViewById(R.id.tvFileName)).getText().toString());

        // Restart: a new process reads the names back from their files.
        VoiceScanner.instance = null;
        UserNameStore.instance = null;
        String store = MMKV.c(Environment.getExternalStorageDirectory() + "/.wxyydc");
        MMKV.c(store + "-other");
        MMKV.c(store);
        home = TestHost.home(TestHost.scanVoices());
        assertEquals("Alice", ((TextView) row(1).findViewById(R.id.tvFileName)).getText().toString());
        assertEquals("Alice", friendInFilter());

        // The friend filter caps a name at 10 (a Chinese character counts 2), also typed one character at a time.
        EditText typed = new EditText(home.activity);
        // Copying the spinner's input filters onto a new EditText tests the cap without going
        // through the spinner's own UI.
        typed.setFilters(home.spinnerFriend.getFilters());
        // Six characters at 2 each make 12. Appended one at a time, the fifth reaches exactly 10,
        // the sixth is refused, and five characters remain.
        for (char c : "张三李四王五".toCharArray()) {
            typed.append(String.valueOf(c));
        }
        assertEquals("张三李四王", typed.getText().toString());
    }

    @Test
    public void playingWithinTheAllowanceCountsAUseAndPastItSendsToLoginOrPurchase() throws Exception {
        // The last argument is the length in seconds, so 2 gives the 2000 ms duration checked
        // below.
        TestHost.makeVoice(ACCOUNT_A, "friend1", at(0), 2);
        MainActivity activity = TestHost.scanVoices();
        home = TestHost.home(activity);
        LocalMedia voice = home.voiceAdapter.getMediaListData().get(0);
        MMKV counts = MMKV.d("brandCommon2");

        // Playback starts after the tap rather than during it, hence the waitFor. After this first
        // allowed play, free3 is expected at 1.
        row(1).findViewById(R.id.tv_duration).performClick();
        TestHost.waitFor(() -> home.mediaPlayer != null && home.mediaPlayer.isPlaying());
        MediaPlayer first = home.mediaPlayer;
        assertEquals(voice.getRealPath(), home.audioPath);
        assertEquals(2000, home.mediaPlayer.getDuration());
        assertEquals(1, counts.a("free3"));
        // A second tap stops it, and is not counted.
        row(1).findViewById(R.id.tv_duration).performClick();
        TestHost.settle();
        assertFalse(home.mediaPlayer.isPlaying());
        assertEquals(1, counts.a("free3"));

        // With free3 set to 5 and no openId, the tap opens LoginSelectActivity instead of playing,
        // and free3 stays at 5.
        counts.edit().putInt("free3", 5).commit();
        row(1).findViewById(R.id.tv_duration).performClick();
        assertEquals("com.melberia.wxyydc.activity.LoginSelectActivity",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        TestHost.settle();
        assertFalse(voice.isPlaying());
        assertEquals(5, counts.a("free3"));
        // A logged-in user goes to the purchase page; a member plays on.
        TestHost.waitFor(() -> AppState.instance != null);
        AppState.instance.userInfo.openId = "open-1";
        row(1).findViewById(R.id.tv_duration).performClick();
        assertEquals("com.melberia.wxyydc.activity.BuyVipActivity",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // With vipStatus set to 100 the tap plays again. The first MediaPlayer is in the END
        // state, so a new player was made and the old one released, not reused.
        AppState.instance.userInfo.vipStatus = 100;
        row(1).findViewById(R.id.tv_duration).performClick();
        TestHost.waitFor(() -> home.mediaPlayer.isPlaying());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());

        // The playing voice's icon stops cycling off the window and cycles again once back.
        PlayTextView icon = row(1).findViewById(R.id.tv_duration);
        assertTrue(icon.handler.hasCallbacks(icon.runnable));
        ViewGroup parent = (ViewGroup) icon.getParent();
        parent.removeView(icon);
        assertFalse(icon.handler.hasCallbacks(icon.runnable));
        parent.addView(icon);
        assertTrue(icon.handler.hasCallbacks(icon.runnable));
    }
}
