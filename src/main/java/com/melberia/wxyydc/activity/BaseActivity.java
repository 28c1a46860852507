/*
 * Gives subclass activities two one-button dialogs built from PictureCustomDialog layouts: a
 * finish dialog that closes the activity on OK and a prompt dialog that only dismisses itself.
 */
package com.melberia.wxyydc.activity;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melberia.wxyydc.R;
import com.luck.picture.lib.dialog.PictureCustomDialog;

public class BaseActivity extends AppCompatActivity {


    /**
     * isFinishing is checked both before building and on click, so no dialog is shown or dismissed
     * for an activity already finishing; all exceptions here are swallowed.
     */
    public void showFinishDialog(String msg) {
        try {
            if (isFinishing()) {
                return;
            }

            final PictureCustomDialog dialog = new PictureCustomDialog(this,
                    R.layout.dialog_finish);
            TextView btnOk = dialog.findViewById(R.id.btnOk);
            TextView tvContent = dialog.findViewById(R.id.tv_content);
            tvContent.setText(msg);

            btnOk.setOnClickListener(v -> {
                if (!isFinishing()) {
                    dialog.dismiss();
                    finish();
                }
            });

            dialog.show();
        } catch (Exception e) {
        }
    }


    /**
     * Unlike showFinishDialog, exceptions from building or showing are not caught.
     */
    public void showPromptDialog(String msg) {

        if (isFinishing()) {
            return;
        }

        final PictureCustomDialog dialog = new PictureCustomDialog(this,
                R.layout.picture_prompt_dialog);
        TextView btnOk = dialog.findViewById(R.id.btnOk);
        TextView tvContent = dialog.findViewById(R.id.tv_content);
        tvContent.setText(msg);

        btnOk.setOnClickListener(v -> {
            if (!isFinishing()) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }


}
