/*
 * Handles a user-info reply tied to one order. On success the parsed UserInfo replaces AppState's
 * and is saved through InitManager, then markPaid runs without checking orderStatus. On error it
 * hands the stored orderId and payType to reportOrder.
 */
package app.ui;

import android.annotation.SuppressLint;

import com.melberia.wxyydc.activity.BuyVipActivity;

import app.http.BaseApiClient;
import app.model.AppState;
import app.model.UserInfo;
import app.settings.InitManager;

import com.alibaba.fastjson.JSON;

public class UserInfoCallback implements BaseApiClient.ResultCallback {
    public final BuyVipActivity activity;
    public final String orderId;
    public final String payType;

    public UserInfoCallback(BuyVipActivity buyVipActivity, String orderId, String payType) {
        this.activity = buyVipActivity;
        this.orderId = orderId;
        this.payType = payType;
    }

    @Override // app.http.BaseApiClient.ResultCallback
    @SuppressLint("RestrictedApi")
    public void onError(int code, String message) {
        // orderId and payType are kept from construction so the error path can report the same
        // order without other state.
        BuyVipActivity.reportOrder(this.activity, this.orderId, this.payType);
    }

    @Override // app.http.BaseApiClient.ResultCallback
    public void onSuccess(Object obj) {
        UserInfo userInfo = JSON.parseObject((String) obj, UserInfo.class);
        AppState appState = AppState.getInstance();
        appState.userInfo = userInfo;
        InitManager.getInstance(this.activity.context).saveInitInfo();
        BuyVipActivity.markPaid(this.activity);
    }
}
