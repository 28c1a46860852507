/*
 * Activity with a transparent status bar that shows one prompt dialog with the text from
 * "extra.content" when "extra.type" is 0, which is also the default. The activity finishes when OK
 * is tapped or when building the dialog throws. For any other type no dialog is shown and the
 * activity stays open.
 */
package com.melberia.wxyydc.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.melberia.wxyydc.R;
import com.luck.picture.lib.dialog.PictureCustomDialog;

public class DialogActivity extends Activity {

    public int type;//0 提示文字
    public String content;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        // Lays content out under the status bar with dark icons, and makes the bar transparent on
        // API 21 and later.
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_rate);
        //获取传入的类型
        type = getIntent().getIntExtra("extra.type", 0);
        getIntent().getStringExtra("extra.title");
        content = getIntent().getStringExtra("extra.content");

        try {
            // Only type 0 is handled, and no dialog is built once the activity is already
            // finishing.
            if (type == 0 && !this.isFinishing()) {
                PictureCustomDialog dialog = new PictureCustomDialog(this, R.layout.picture_prompt_dialog);
                dialog.setCanceledOnTouchOutside(false);
                TextView ok = dialog.findViewById(R.id.btnOk);
                TextView tvContent = dialog.findViewById(R.id.tv_content);
                tvContent.setText(content);
                ok.setOnClickListener(v -> {
                    if (!this.isFinishing()) { //关闭弹窗并且退出当前
                        dialog.dismiss();
                        finish();
                    }
                });
                dialog.show();
            }
        } catch (Exception e) {
            // Any exception while building or showing the dialog finishes the activity, instead of
            // leaving it open with no dialog.
            finish();
        }
    }
}
