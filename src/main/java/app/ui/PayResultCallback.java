/*
 * Handles a user-info reply after payment. The parsed UserInfo replaces AppState's userInfo and is
 * saved through InitManager, and markPaid is called only when orderStatus is 1. Errors are
 * ignored, and no further poll is scheduled from here.
 */
package app.ui;

import com.melberia.wxyydc.activity.BuyVipActivity;

import app.http.BaseApiClient;
import app.model.AppState;
import app.model.UserInfo;
import app.settings.InitManager;

import com.alibaba.fastjson.JSON;

public class PayResultCallback implements BaseApiClient.ResultCallback {
    public final BuyVipActivity activity;

    public PayResultCallback(BuyVipActivity buyVipActivity) {
        this.activity = buyVipActivity;
    }

    @Override // app.http.BaseApiClient.ResultCallback
    public void onError(int code, String message) {
    }

    @Override // app.http.BaseApiClient.ResultCallback
    public void onSuccess(Object obj) {
        UserInfo userInfo = JSON.parseObject((String) obj, UserInfo.class);
        AppState appState = AppState.getInstance();
        appState.userInfo = userInfo;
        InitManager.getInstance(this.activity.context).saveInitInfo();
        if (userInfo.orderStatus == 1) {
            BuyVipActivity.markPaid(this.activity);
        }
    }
}
