/*
 * Used after account cancellation to take the /api/app/getInits reply. It parses the whole reply
 * as an AppState and hands it to InitManager.setInitInfo, then shows a toast and finishes the
 * LoginSelectActivity. On error it only shows the message.
 */
package app.ui;

import android.annotation.SuppressLint;

import com.melberia.wxyydc.activity.LoginSelectActivity;

import app.http.BaseApiClient;
import app.model.AppState;
import app.settings.InitManager;

import com.alibaba.fastjson.JSON;
import com.luck.picture.lib.tools.ToastUtils;

public class CancelInitCallback implements BaseApiClient.ResultCallback {
    public final LoginSelectActivity activity;

    public CancelInitCallback(LoginSelectActivity loginSelectActivity) {
        this.activity = loginSelectActivity;
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void onError(int code, String message) {
        ToastUtils.s(this.activity, message);
    }

    @Override
    public void onSuccess(Object obj) {
        AppState appState = JSON.parseObject((String) obj, AppState.class);
        InitManager.getInstance(this.activity).setInitInfo(appState);
        ToastUtils.s(this.activity, "注销成功");
        this.activity.finish();
    }
}
