/*
 * Builds the whole dialog in code, with no layout resource. Sizes are given in dp and turned into
 * pixels by the screen density, and the caller changes the message through setContent. The window
 * is made transparent so only the rounded box shows.
 */
package com.luck.picture.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A loading dialog: a spinning progress bar above a line of text, on a dark rounded box.
 */
public class PictureLoadingDialog extends Dialog {
    /**
     * Kept as a field so setContent can change the message after the dialog is built, even while
     * it is showing.
     */
    private final TextView contentView;

    public PictureLoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        // 20 dp in pixels: at density 3.0 this is 60 px of padding on each side.
        int padding = (int) (20 * density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        // With a 120 dp minimum width, a short or empty message still gives a box wide enough for
        // the spinner.
        layout.setMinimumWidth((int) (120 * density));
        GradientDrawable background = new GradientDrawable();
        // ARGB black with alpha 0xCC (204 of 255), so the box is mostly opaque.
        background.setColor(0xCC000000);
        background.setCornerRadius(8 * density);
        layout.setBackground(background);

        layout.addView(new ProgressBar(context));
        contentView = new TextView(context);
        contentView.setTextColor(Color.WHITE);
        contentView.setTextSize(14);
        contentView.setGravity(Gravity.CENTER);
        contentView.setPadding(0, (int) (10 * density), 0, 0);
        layout.addView(contentView);

        setContentView(layout);
        // Without this, the window's own background would show around the rounded corners.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The back key closes the dialog, but taps outside the box do not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    public void setContent(String text) {
        contentView.setText(text);
    }
}
