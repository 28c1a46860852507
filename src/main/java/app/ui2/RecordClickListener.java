/*
 * Handles the confirm button of the merge prompt. A non-VIP user who is not a valid user, or who
 * has too few free uses for the selection, is sent to the VIP check. Other users see a loading
 * dialog while the selected recordings are merged on a new thread, and the result goes back to the
 * fragment.
 */
package app.ui2;

import common.util.PictureUtils;

import com.melberia.wxyydc.fragment.HomeFragment;
import com.luck.picture.lib.dialog.PictureLoadingDialog;

import app.audio.AudioMerger;
import app.util.ConfirmListener;

import java.util.List;

/**
 * 合并录音确认监听器
 */
public class RecordClickListener implements ConfirmListener {

    public final HomeFragment fragment;

    public RecordClickListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRightClick() {
        if (!PictureUtils.isVip() && (!PictureUtils.isValidUser() ||
                !PictureUtils.hasFreeCount(1, fragment.voiceAdapter.getSelectedData().size()))) {
            fragment.checkVipAndExport(1);// 录音合并 做的VIP检测
        } else {
            PictureLoadingDialog loadingDialog = new PictureLoadingDialog(fragment.activity);
            loadingDialog.setContent("合并中...");
            // The listener is set on the merger before merge runs, so the finished path reaches
            // the fragment together with this dialog.
            AudioMerger.getInstance(fragment.activity.getApplicationContext())
                    .listener = filePath -> fragment.onExportFinished(loadingDialog, filePath);
            AudioMerger merger = AudioMerger.getInstance(fragment.activity.getApplicationContext());
            List selectedData = fragment.voiceAdapter.getSelectedData();
            // With an empty or null selection, neither the dialog nor the merge thread is started.
            if (selectedData != null && selectedData.size() > 0) {
                loadingDialog.show();
                new Thread(() -> merger.merge(selectedData)).start();
            }
        }
    }

    @Override
    public void onLeftClick() {}
}
