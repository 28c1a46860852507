/*
 * The AppState singleton is read on each click, so the number used is whatever qqInfo holds at
 * click time, not at construction.
 */
package app.ui;

import android.view.View;

import com.melberia.wxyydc.activity.AboutActivity;

import app.model.AppState;
import app.util.CommonUtils;

/**
 * Passes the QQ number from app state to CommonUtils.openQqChat when clicked.
 */
public class AboutQqClickListener implements View.OnClickListener {
    public final AboutActivity activity;

    public AboutQqClickListener(AboutActivity aboutActivity) {
        this.activity = aboutActivity;
    }

    @Override
    public void onClick(View view) {
        AppState appState = AppState.getInstance();
        CommonUtils.openQqChat(this.activity.context, appState.qqInfo.num);
    }
}
