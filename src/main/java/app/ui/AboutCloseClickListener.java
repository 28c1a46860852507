/*
 * Click handler that closes the About screen by finishing the AboutActivity given to its
 * constructor.
 */
package app.ui;

import android.view.View;

import com.melberia.wxyydc.activity.AboutActivity;

public class AboutCloseClickListener implements View.OnClickListener {
    public final AboutActivity activity;

    public AboutCloseClickListener(AboutActivity aboutActivity) {
        this.activity = aboutActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.finish();
    }
}
