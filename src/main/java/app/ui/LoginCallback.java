/*
 * Takes a startup-data reply for BuyVipActivity, parses it into an AppState and passes it to
 * InitManager.setInitInfo. It then calls refreshVipItems and setupPayTypes on the UI thread. On
 * error it only hides the loading indicator through DebugLog.
 */
package app.ui;

import android.annotation.SuppressLint;

import com.melberia.wxyydc.activity.BuyVipActivity;

import app.http.BaseApiClient;
import app.model.AppState;
import app.settings.InitManager;
import app.util.DebugLog;

import com.alibaba.fastjson.JSON;

public class LoginCallback implements BaseApiClient.ResultCallback {
    public final BuyVipActivity activity;

    public LoginCallback(BuyVipActivity buyVipActivity) {
        this.activity = buyVipActivity;
    }

    @Override
    @SuppressLint({"RestrictedApi"})
    public void onError(int code, String message) {
        DebugLog.hideLoading();
    }

    @Override
    public void onSuccess(Object obj) {
        AppState appState = JSON.parseObject((String) obj, AppState.class);
        InitManager.getInstance(this.activity.context).setInitInfo(appState);
        this.activity.runOnUiThread(() -> {
            BuyVipActivity.refreshVipItems(this.activity);
            this.activity.setupPayTypes();
        });
    }
}
