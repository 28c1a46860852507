package common.util;

import android.app.Dialog;
import android.view.View;

import app.util.ConfirmListener;

/**
 * The cancel button of a confirm dialog: closes the dialog, then calls onLeftClick.
 */
public class DialogCancelListener implements View.OnClickListener {
    public final Dialog dialog;
    public final ConfirmListener listener;

    public DialogCancelListener(Dialog dialog, ConfirmListener listener) {
        this.dialog = dialog;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        listener.onLeftClick();
    }
}
