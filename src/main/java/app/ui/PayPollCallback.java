package app.ui;

import com.melberia.wxyydc.activity.BuyVipActivity;

import app.http.BaseApiClient;
import app.model.AppState;
import app.model.UserInfo;
import app.settings.InitManager;

import com.alibaba.fastjson.JSON;

/**
 * One round of the payment status poll.
 */
public class PayPollCallback implements BaseApiClient.ResultCallback {
    public final BuyVipActivity activity;

    public PayPollCallback(BuyVipActivity buyVipActivity) {
        this.activity = buyVipActivity;
    }

    // On failure, polls again after a second.
    @Override // app.http.BaseApiClient.ResultCallback
    public void onError(int code, String message) {
        // Message 101 makes the activity's handler poll again after one second, so errors retry
        // with no limit.
        this.activity.handler.sendEmptyMessageDelayed(101, 1000L);
    }

    @Override // app.http.BaseApiClient.ResultCallback
    public void onSuccess(Object obj) {
        // User info is saved on every response, paid or not.
        UserInfo userInfo = JSON.parseObject((String) obj, UserInfo.class);
        AppState appState = AppState.getInstance();
        appState.userInfo = userInfo;
        InitManager.getInstance(this.activity.context).saveInitInfo();
        // Only orderStatus 1 counts as paid; while the order is pending, it polls again after a
        // second (one poll queued at a time, however many resumes started one).
        if (userInfo.orderStatus == 1) {
            BuyVipActivity.markPaid(this.activity);
        } else {
            this.activity.handler.removeMessages(100);
            this.activity.handler.sendEmptyMessageDelayed(100, 1000L);
        }
    }
}
