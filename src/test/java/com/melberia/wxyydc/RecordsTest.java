/*
 * Tests for the Records page (ManageFragment), reached through MainActivity's bottom navigation.
 * openRecords writes one small file per spec into StoragePaths.exportFullPath and gives it a
 * modified time. It registers each file's duration with TestHost, then opens the tab and waits
 * until the scan label shows its finished text. The tests drive the page's adapter, bottom player,
 * seek bar and row buttons. They check the rows, the player's state and the files left on disk.
 * Rename, share and delete each go through a dialog found with ShadowDialog.getLatestDialog().
 */
package com.melberia.wxyydc;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melberia.wxyydc.fragment.ManageFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;

import app.audio.AudioScanner;
import app.util.StoragePaths;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Records page (ManageFragment): the exported files, their player and row actions; drawn with real text measuring. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordsTest {
    /**
     * Both are set by openRecords, so every test must call it first.
     */
    private MainActivity activity;
    private ManageFragment records;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
    }

    /** Exported files ("name yyMMddHHmm seconds") in the export folder, then the Records tab. */
    private void openRecords(String... files) throws Exception {
        File dir = new File(StoragePaths.exportFullPath);
        dir.mkdirs();
        for (String f : files) {
            // A spec "older 2401051000 3" gives older.mp3, modified 2024-01-05 10:00 in the local
            // zone, with a 3000 ms duration.
            String[] nts = f.split(" ");
            File file = new File(dir, nts[0] + ".mp3");
            // The body "voice <name>" lets the share check read back which file was sent.
            Files.write(file.toPath(), ("voice " + nts[0]).getBytes(StandardCharsets.UTF_8));
            // The modified time is what the list sorts by and shows as each row's time.
            file.setLastModified(new SimpleDateFormat("yyMMddHHmm").parse(nts[1]).getTime());
            TestHost.registerMedia(file.getPath(), Integer.parseInt(nts[2]) * 1000L);
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Selecting the item directly runs the same tab switch as a tap.
        activity.bottomNavigation.setSelectedItemId(R.id.nav_manage);
        TestHost.settle();
        // Index 1 of the activity's page list is the records page.
        records = (ManageFragment) activity.fragments.get(1);
        // The scan does not finish within setup, so this waits for its finished label before any
        // row is read.
        TestHost.waitFor(() -> records.scanStateView.getText().toString().equals("扫描完成"));
    }

    private View row(int position) {
        return TestHost.row(records.recyclerView, position);
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void recordsListNewestFirstAndPlayPauseAndSeek() throws Exception {
        openRecords("older 2401051000 3", "newer 2401051100 5");
        // The 11:00 file comes before the 10:00 one, and its 5 s shows as "00:05".
        assertEquals(2, records.adapter.getItemCount());
        assertEquals("newer", text(row(0), R.id.tvFileName));
        assertEquals("2024-01-05 11:00", text(row(0), R.id.tvTime));
        assertEquals("00:05", text(row(0), R.id.tv_duration));
        assertEquals("older", text(row(1), R.id.tvFileName));
        // The bottom player starts on the newest file.
        assertEquals("newer", records.fileNameView.getText().toString());

        // The bottom button plays the newest; the labels follow the player.
        records.playPauseButton.performClick();
        // The label reaching "00:02" shows playback actually advances and the text is refreshed
        // while playing.
        TestHost.waitFor(() -> records.currentTimeView.getText().toString().equals("00:02"));
        assertTrue(records.mediaPlayer.isPlaying());
        assertEquals("00:05", records.totalTimeView.getText().toString());
        records.playPauseButton.performClick();
        assertFalse(records.mediaPlayer.isPlaying());

        // A row's play button switches to that file, releasing the last player.
        MediaPlayer first = records.mediaPlayer;
        row(1).findViewById(R.id.tvPlay).performClick();
        TestHost.waitFor(() -> records.mediaPlayer.isPlaying());
        assertEquals("older", records.fileNameView.getText().toString());
        // END means the earlier player was released when the row switched files.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        row(1).findViewById(R.id.tvPlay).performClick();
        // Tapping the playing row's button again pauses it.
        TestHost.waitFor(() -> !records.mediaPlayer.isPlaying());

        // Moving the seek bar (as a user does, with its keys) moves the player and the label.
        int target = records.seekBar.getProgress() + 4 * records.seekBar.getKeyProgressIncrement();
        for (int i = 0; i < 4; i++) {
            records.seekBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
        TestHost.settle();
        assertEquals(target, records.mediaPlayer.getCurrentPosition());
        // The label shows whole seconds, e.g. a target of 1200 ms reads "00:01".
        TestHost.waitFor(() -> records.currentTimeView.getText().toString().equals(String.format("00:%02d", target / 1000)));

        // Clearing the list empties the rows and shows the empty state.
        records.adapter.clear();
        TestHost.settle();
        assertEquals(0, records.recyclerView.getChildCount());
        assertEquals(View.VISIBLE, records.emptyView.getVisibility());
    }

    /** On the default screen, with real text measuring, every row keeps its name, 重命名, time and duration in view, each on one line. */
    @Test
    public void rowsKeepNameRenameTimeAndDurationInView() throws Exception {
        // Long Latin and Chinese names with 12, 82 and 152 s durations stress the row width.
        openRecords("好友lily777_20240309132010 2403091320 12", "好友张三_20240308101500 2403081015 82", "abcdefghij_20240301080000 2403010800 152");
        TestHost.settle();
        for (int i = 0; i < 3; i++) {
            View row = records.recyclerView.findViewHolderForAdapterPosition(i).itemView;
            // The rename text is the second child of the tvEdit group.
            TextView rename = (TextView) ((ViewGroup) row.findViewById(R.id.tvEdit)).getChildAt(1);
            int[] renameAt = new int[2];
            int[] actionsAt = new int[2];
            rename.getLocationInWindow(renameAt);
            row.findViewById(R.id.tvWxShare).getLocationInWindow(actionsAt);
            // The rename text's right edge must not pass the share button's left edge, so the two
            // do not overlap.
            assertTrue(renameAt[0] + rename.getWidth() <= actionsAt[0]);
            for (TextView text : new TextView[]{row.findViewById(R.id.tvFileName), rename, row.findViewById(R.id.tvTime), row.findViewById(R.id.tv_duration)}) {
                // A width of 0 or a second line means the text was squeezed out or wrapped.
                assertTrue(text.getWidth() > 0 && text.getLineCount() == 1);
            }
        }
    }

    @Test
    public void renameKeepsAnMp3_ShareSendsTheFile_DeleteAsksFirst() throws Exception {
        openRecords("older 2401051000 3", "newer 2401051100 5");

        row(0).findViewById(R.id.tvEdit).performClick();
        EditText name = ShadowDialog.getLatestDialog().findViewById(R.id.et_name);
        // The rename box starts with the name without its .mp3 extension.
        assertEquals("newer", name.getText().toString());
        name.setText("renamed");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_commit).performClick();
        assertEquals("renamed", text(row(0), R.id.tvFileName));
        String[] names = new File(StoragePaths.exportFullPath).list();
        // File.list() gives no order, so the names are sorted before comparing.
        Arrays.sort(names);
        // On disk the file was renamed and kept its .mp3 extension.
        assertArrayEquals(new String[]{"older.mp3", "renamed.mp3"}, names);
        // A rescan (as after an export) still lists the renamed record.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.melberia.wxyydc.exported"));
        // The label may still read finished from the first scan, so the scanner's running flag
        // must also be false.
        TestHost.waitFor(() -> records.scanStateView.getText().toString().equals("扫描完成") && !AudioScanner.getInstance(activity).running);
        assertEquals(2, records.adapter.getItemCount());
        assertEquals("renamed", text(row(0), R.id.tvFileName));

        row(0).findViewById(R.id.tvWxShare).performClick();
        // The started activity is a chooser; the real send intent travels in its EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.tencent.mm", send.getComponent().getPackageName());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream holds the bytes first written for "newer", so rename moved the file
        // without changing its content.
        assertEquals("voice newer", new String(activity.getContentResolver().openInputStream(uri).readAllBytes(), StandardCharsets.UTF_8));

        row(1).findViewById(R.id.tvDelete).performClick();
        assertEquals("是否要删除语音", text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_content).getRootView(), R.id.tv_content));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        // Cancel leaves both rows in place.
        assertEquals(2, records.adapter.getItemCount());
        row(1).findViewById(R.id.tvDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_commit).performClick();
        assertEquals(1, records.adapter.getItemCount());
        // Row 1 is the older record; confirming removes it from the list and from the folder.
        assertFalse(new File(StoragePaths.exportFullPath, "older.mp3").exists());

        row(0).findViewById(R.id.tvDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_commit).performClick();
        assertEquals(0, new File(StoragePaths.exportFullPath).list().length);
        assertEquals(View.VISIBLE, records.emptyView.getVisibility());
        // Deleting the last record empties the folder, shows the empty view and hides the player
        // bar.
        assertEquals(View.GONE, records.playLayout.getVisibility());
    }
}
