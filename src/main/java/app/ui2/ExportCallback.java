/*
 * Handles the result of an audio copy for the home screen. On success it switches to the UI thread
 * and counts the export against the free uses. It then clears the selection, refreshes the
 * buttons, sends a local export broadcast and tells the user where the files went. On error it
 * closes the loading dialog and shows a message.
 */
package app.ui2;

import android.content.Intent;

import common.util.PictureUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melberia.wxyydc.R;
import com.melberia.wxyydc.fragment.HomeFragment;
import com.luck.picture.lib.dialog.PictureLoadingDialog;

import app.audio.AudioCopier;
import app.util.StoragePaths;

/**
 * 导出回调
 */
public class ExportCallback implements AudioCopier.CopyListener {

    public final HomeFragment fragment;
    public final PictureLoadingDialog loadingDialog;

    public ExportCallback(HomeFragment fragment, PictureLoadingDialog loadingDialog) {
        this.fragment = fragment;
        this.loadingDialog = loadingDialog;
    }

    public void onExportSuccess() {
        fragment.activity.runOnUiThread(() -> {
            // This runs before unSelectAll because the count uses the size of the current
            // selection.
            PictureUtils.useFreeCount(2,
                    fragment.voiceAdapter.getSelectedData().size());
            loadingDialog.dismiss();
            fragment.voiceAdapter.unSelectAll();
            fragment.updateButtonStates(fragment.voiceAdapter.getSelectedData());
            Intent intent = new Intent("com.melberia.wxyydc.exported");
            LocalBroadcastManager.getInstance(fragment.activity).sendBroadcast(intent);
            // 弹出导出成功的提示
            fragment.showPrompt("音频已导出到文件管理 “" + StoragePaths.exportName + "” 文件夹中，请前往“导出记录管理”页面或文件管理中查看");

        });
    }

    /**
     * Unlike the success path, this works on the views directly and does not switch to the UI
     * thread.
     */
    public void onExportError(int errorId, String errorMsg) {
        // Any error other than out-of-space shows its own message.
        loadingDialog.dismiss();
        if (errorId == AudioCopier.noSpaceErrorCode) {//空间不足
            fragment.showPrompt(fragment.getString(R.string.no_space));
        } else {
            fragment.showPrompt(errorMsg);
        }
    }
}
