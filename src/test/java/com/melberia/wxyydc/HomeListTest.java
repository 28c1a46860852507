/*
 * Checks Home's voice list after a scan: narrowing it by account, friend and date; refusing filter
 * changes while a scan runs; and selecting single voices and whole days, with the export and merge
 * buttons following the selection count. A filter change swaps in the adapter's data later, not at
 * once. So reload keeps the current MediaSelection, runs the change and waits until the adapter
 * holds a different object. shown reduces the list to its recording times, which are compared with
 * times built by at. The helpers pick, dateButton and check click the real menus, popup and row
 * buttons rather than calling filter code directly.
 */
package com.melberia.wxyydc;

import android.view.View;
import android.widget.DatePicker;

import com.luck.picture.lib.entity.LocalMedia;
import com.melberia.wxyydc.filtermenu.view.FilterMenu;
import com.melberia.wxyydc.filtermenu.view.FilterMenuList;
import com.melberia.wxyydc.fragment.HomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import app.audio.MediaSelection;
import app.audio.VoiceScanner;

import static com.melberia.wxyydc.HomeScanTest.ACCOUNT_A;
import static com.melberia.wxyydc.HomeScanTest.ACCOUNT_B;
import static com.melberia.wxyydc.HomeScanTest.at;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Home's list once scanned: the account, friend and date filters, and the selection. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class HomeListTest {
    HomeFragment home;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
    }

    /** The recording times the list shows. */
    Set<Long> shown() {
        // A set, so the comparison ignores order; two voices recorded at the same time would
        // collapse into one entry.
        Set<Long> times = new HashSet<>();
        for (LocalMedia voice : home.voiceAdapter.getMediaListData()) {
            times.add(voice.getLastModified());
        }
        return times;
    }

    static Set<Long> times(int... daysAgo) {
        Set<Long> times = new HashSet<>();
        for (int d : daysAgo) {
            times.add(at(d));
        }
        return times;
    }

    /** Runs a filter change and waits for the list it reloads. */
    void reload(Runnable change) throws Exception {
        MediaSelection before = home.voiceAdapter.getAdapterData();
        change.run();
        // Compared by identity, so the wait ends as soon as a new MediaSelection object is
        // installed, even one with the same contents.
        TestHost.waitFor(() -> home.voiceAdapter.getAdapterData() != before);
    }

    /** Opens a filter menu and taps its row at position. */
    void pick(FilterMenu menu, FilterMenuList list, int position) {
        // Opens the menu first, then builds the wanted row's view from the menu's own adapter and
        // clicks its item view.
        menu.performClick();
        list.listView.getAdapter().getView(position, null, list.listView).findViewById(R.id.mFilterMenuListItem).performClick();
    }

    /**
     * Finds the account menu row whose second field is the account id. If the account is not
     * listed, the test fails with the account in the message.
     */
    int accountRow(String account) {
        for (int i = 0; i < home.wechatAdapter.items.size(); i++) {
            if (home.wechatAdapter.items.get(i).second.equals(account)) {
                return i;
            }
        }
        throw new AssertionError(account);
    }

    void dateButton(int id) {
        // The popup's content holds the preset buttons, the two date pickers and the commit and
        // reset buttons used below; it is opened before any of them is looked up.
        home.filterDate.performClick();
        home.filterDate.popupWindow.getContentView().findViewById(id).performClick();
    }

    @Test
    public void accountFriendAndDateFiltersNarrowTheList() throws Exception {
        // Voices 0, 3, 20 and 60 days old, split over two accounts, so each account and each date
        // preset admits a different subset.
        TestHost.makeVoice(ACCOUNT_A, "friend1", at(0), 1);
        TestHost.makeVoice(ACCOUNT_A, "friend2", at(3), 1);
        TestHost.makeVoice(ACCOUNT_B, "friend1", at(20), 1);
        TestHost.makeVoice(ACCOUNT_B, "friend3", at(60), 1);
        home = TestHost.home(TestHost.scanVoices());
        assertEquals(times(0, 3, 20, 60), shown());

        // Account A keeps days 0 and 3. The friend spinner falls back to its default label and
        // lists 3 entries, one more than A's two friends.
        reload(() -> pick(home.spinnerWechat, home.fmlWechat, accountRow(ACCOUNT_A)));
        assertEquals(times(0, 3), shown());
        assertEquals("不限好友", home.spinnerFriend.getText().toString());
        assertEquals(3, home.audioFriendNameAdapter.items.size());
        // Row 1 of the friend menu leaves a single voice, and the chosen StringTriple becomes the
        // spinner's tag.
        reload(() -> pick(home.spinnerFriend, home.fmlFriend, 1));
        assertEquals(1, shown().size());
        assertEquals(home.audioFriendNameAdapter.items.get(1), home.spinnerFriend.getTag());
        // Row 0 of the account menu lifts the account filter, and all four voices return.
        reload(() -> pick(home.spinnerWechat, home.fmlWechat, 0));
        assertEquals(times(0, 3, 20, 60), shown());

        // Today keeps day 0, the week preset adds day 3, and the month preset adds day 20. Day 60
        // falls outside all three presets.
        reload(() -> dateButton(R.id.btnToday));
        assertEquals(times(0), shown());
        reload(() -> dateButton(R.id.btnWeek));
        assertEquals(times(0, 3), shown());
        reload(() -> dateButton(R.id.btnMonth));
        assertEquals(times(0, 3, 20), shown());
        // A range from 61 to 50 days ago holds only the 60-day voice. After commit the button
        // shows a start - end text, and reset brings back its placeholder along with all four
        // voices.
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DAY_OF_YEAR, -61);
        Calendar to = Calendar.getInstance();
        to.add(Calendar.DAY_OF_YEAR, -50);
        reload(() -> {
            home.filterDate.performClick();
            View popup = home.filterDate.popupWindow.getContentView();
            ((DatePicker) popup.findViewById(R.id.start)).updateDate(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
            ((DatePicker) popup.findViewById(R.id.end)).updateDate(to.get(Calendar.YEAR), to.get(Calendar.MONTH), to.get(Calendar.DAY_OF_MONTH));
            popup.findViewById(R.id.btn_commit).performClick();
        });
        assertEquals(times(60), shown());
        assertTrue(home.filterDate.getText().toString().contains(" - "));
        reload(() -> dateButton(R.id.btn_reset));
        assertEquals(times(0, 3, 20, 60), shown());
        assertEquals("开始时间 - 结束时间", home.filterDate.getText().toString());
    }

    @Test
    public void filterChangesAreRefusedWhileScanning() throws Exception {
        TestHost.makeVoice(ACCOUNT_A, "friend1", at(0), 1);
        TestHost.makeVoice(ACCOUNT_B, "friend2", at(3), 1);
        home = TestHost.home(TestHost.scanVoices());

        // The scan that refresh starts is held at its first voice (its workers add under this lock).
        synchronized (VoiceScanner.instance.pendingMedia) {
            home.refreshButton.performClick();
            assertTrue(VoiceScanner.instance.scanning);
            // The date preset is refused with its own toast and leaves the date tag empty. The
            // account pick is refused with a different toast and keeps the default label. The
            // friend pick changes nothing either.
            dateButton(R.id.btnToday);
            TestHost.settle();
            assertEquals("正在扫描解码语音，请稍后再操作", ShadowToast.getTextOfLatestToast());
            assertEquals("", home.filterDate.getTag());
            pick(home.spinnerWechat, home.fmlWechat, accountRow(ACCOUNT_A));
            TestHost.settle();
            assertEquals("正在扫描文件,请稍后", ShadowToast.getTextOfLatestToast());
            assertEquals("不限", home.spinnerWechat.getText().toString());
            pick(home.spinnerFriend, home.fmlFriend, 1);
            TestHost.settle();
            assertEquals("不限好友", home.spinnerFriend.getText().toString());
        }
        // Leaving the block lets the scan finish. The list still shows both voices, so none of the
        // refused filters was applied afterwards.
        TestHost.waitFor(() -> !VoiceScanner.instance.scanning);
        assertEquals(times(0, 3), shown());
    }

    /** Taps the check of the list's row at position (a day's header checks the whole day). */
    void check(int position) throws Exception {
        // Settles before the click so the row is bound, and after it so the selection and the
        // button states have been updated.
        TestHost.settle();
        home.pictureRecycler.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.btnCheck).performClick();
        TestHost.settle();
    }

    void assertSelected(int count) {
        assertEquals(count, home.voiceAdapter.getSelectedData().size());
        // Export needs at least one selected voice, and merge needs at least two.
        assertEquals(count >= 1, home.btnExport.isEnabled());
        assertEquals(count >= 2, home.btnCombine.isEnabled());
    }

    @Test
    public void itemsAndDaysSelectAndExportAndMergeEnable() throws Exception {
        TestHost.makeVoice(ACCOUNT_A, "friend1", at(0), 1);
        // Two voices today, one hour apart, and one 3 days ago. The rows are 0 for today's header,
        // 1 and 2 for today's voices, 3 for the older header and 4 for the older voice.
        TestHost.makeVoice(ACCOUNT_A, "friend2", at(0) - 3600000, 1);
        TestHost.makeVoice(ACCOUNT_B, "friend1", at(3), 1);
        home = TestHost.home(TestHost.scanVoices());
        // Rows: today's header, its two voices, the older day's header, its voice.
        assertSelected(0);
        // Trace: row 1 gives 1 and row 4 gives 2. Row 1 again drops to 1. Header 0 selects both of
        // today's voices for 3, and tapping it again deselects both for 1. Row 4 then leaves 0.
        check(1);
        assertSelected(1);
        assertTrue(home.pictureRecycler.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvCheck).isSelected());
        check(4);
        assertSelected(2);
        check(1);
        assertSelected(1);
        assertFalse(home.pictureRecycler.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvCheck).isSelected());
        check(0);
        assertSelected(3);
        assertTrue(home.pictureRecycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvCheckAll).isSelected());
        check(0);
        assertSelected(1);
        check(4);
        assertSelected(0);

        // Clearing the list empties its rows.
        home.voiceAdapter.clear();
        TestHost.settle();
        assertEquals(0, home.pictureRecycler.getChildCount());
    }

    @Test
    public void aVoiceNotYetConvertedCannotBeSelectedAndAReloadClearsTheSelection() throws Exception {
        TestHost.makeVoice(ACCOUNT_A, "friend1", at(0), 1);
        TestHost.makeVoice(ACCOUNT_B, "friend2", at(3), 1);
        home = TestHost.home(TestHost.scanVoices());
        // Deletes the converted file of the first voice in the first day group, which is row 1.
        // Its check is then refused with a toast, while row 3, the other day's voice, can still be
        // selected.
        new File(home.voiceAdapter.getAdapterData().folders.get(0).items.get(0).getRealPath()).delete();
        check(1);
        assertEquals("音频文件不存在或已损坏", ShadowToast.getTextOfLatestToast());
        assertSelected(0);
        check(3);
        assertSelected(1);
        // Switching to account B reloads the list, and after the reload nothing is selected.
        reload(() -> pick(home.spinnerWechat, home.fmlWechat, accountRow(ACCOUNT_B)));
        assertSelected(0);
    }
}
