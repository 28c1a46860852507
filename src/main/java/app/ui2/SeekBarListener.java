/*
 * Seeks the manage screen's media player while the user drags the bar. Progress changes made by
 * code have fromUser false, so they do not cause a seek.
 */
package app.ui2;

import android.widget.SeekBar;

import com.melberia.wxyydc.fragment.ManageFragment;

/**
 * SeekBar拖动监听器
 */
public class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

    public final ManageFragment fragment;

    public SeekBarListener(ManageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            fragment.mediaPlayer.seekTo(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
