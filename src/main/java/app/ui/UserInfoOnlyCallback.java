/*
 * Handles a user-info reply for BuyVipActivity. Success replaces AppState's userInfo and calls
 * markPaid, and an error shows the pay-failed dialog. Unlike PayResultCallback, this class does
 * not call InitManager.saveInitInfo itself.
 */
package app.ui;

import com.melberia.wxyydc.activity.BuyVipActivity;

import app.http.BaseApiClient;
import app.model.AppState;
import app.model.UserInfo;

import com.alibaba.fastjson.JSON;

public class UserInfoOnlyCallback implements BaseApiClient.ResultCallback {
    public final BuyVipActivity activity;

    public UserInfoOnlyCallback(BuyVipActivity buyVipActivity) {
        this.activity = buyVipActivity;
    }

    @Override // app.http.BaseApiClient.ResultCallback
    public void onError(int code, String message) {
        BuyVipActivity.showPayFailedDialog(this.activity);
    }

    @Override // app.http.BaseApiClient.ResultCallback
    public void onSuccess(Object obj) {
        UserInfo userInfo = JSON.parseObject((String) obj, UserInfo.class);
        AppState appState = AppState.getInstance();
        appState.userInfo = userInfo;
        BuyVipActivity.markPaid(this.activity);
    }
}
