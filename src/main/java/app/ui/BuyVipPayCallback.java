/*
 * Handles the server's reply to a VIP order request and starts payment for BuyVipActivity. On
 * success the reply JSON is parsed according to the activity's purchaseState.status. Status 1
 * yields an OrderInfo, and its sign goes to PaymentHelper on a background thread. Any other status
 * yields WeChat Pay parameters, sent as a PayReq through the WeChat SDK. Both branches store the
 * order number on the activity as orderNo. Errors are handled on the UI thread.
 */
package app.ui;

import android.app.Activity;

import com.melberia.wxyydc.activity.BuyVipActivity;
import com.luck.picture.lib.tools.ToastUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.http.BaseApiClient;
import app.model.AppState;
import app.model.OrderInfo;
import app.model.WechatPayParams;
import app.pay.PaymentHelper;

import com.alibaba.fastjson.JSON;

public class BuyVipPayCallback implements BaseApiClient.ResultCallback {
    public final BuyVipActivity activity;

    public void startAlipay(OrderInfo orderInfo) {
        PaymentHelper paymentHelper = new PaymentHelper();
        Activity activity = this.activity;
        String sign = orderInfo.sign;
        paymentHelper.callback = new BuyVipPayCallbackHolder(this);
        // pay runs on a new thread, off the UI thread, and reports back through the
        // BuyVipPayCallbackHolder set just above.
        new Thread(() -> paymentHelper.pay(activity, sign)).start();
    }

    public BuyVipPayCallback(BuyVipActivity buyVipActivity) {
        this.activity = buyVipActivity;
    }

    @Override
    public void onError(final int code, final String message) {
        this.activity.runOnUiThread(() -> {
            // -2 sends the user to login
            if (code == -2) {
                BuyVipActivity.goToLogin(this.activity);
            } else {
                ToastUtils.s(this.activity.context, message);
            }
        });
    }

    @Override
    public void onSuccess(Object obj) {
        String json = (String) obj;
        // type 1 pays through PaymentHelper, any other through WeChat Pay
        int payType = this.activity.purchaseState.status;
        if (payType == 1) {
            final OrderInfo orderInfo = JSON.parseObject(json, OrderInfo.class);
            this.activity.orderNo = orderInfo.orderNo;
            this.activity.runOnUiThread(() -> startAlipay(orderInfo));
        } else {
            WechatPayParams wechatPayParams = JSON.parseObject(json, WechatPayParams.class);
            this.activity.orderNo = wechatPayParams.orderNo;
            IWXAPI wxApi = WXAPIFactory.createWXAPI(this.activity.context, this.activity.appId);
            PayReq payReq = new PayReq();
            payReq.appId = this.activity.appId;
            payReq.partnerId = wechatPayParams.partnerId;
            payReq.prepayId = wechatPayParams.prepayId;
            payReq.packageValue = wechatPayParams.packageValue;
            payReq.nonceStr = wechatPayParams.nonceStr;
            payReq.timeStamp = wechatPayParams.timeStamp;
            payReq.sign = wechatPayParams.sign;
            // extData carries the current user's openId along with the pay request.
            payReq.extData = AppState.getInstance().userInfo.openId;
            // The SDK instance is registered under the same appId that was put into the request
            // before sendReq is called.
            wxApi.registerApp(this.activity.appId);
            wxApi.sendReq(payReq);
        }
    }
}
