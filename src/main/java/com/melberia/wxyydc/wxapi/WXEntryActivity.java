package com.melberia.wxyydc.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.melberia.wxyydc.model.WxPayResult;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.http.ApiClient;
import app.http.BaseApiClient;
import app.http.params.RequestParams;
import app.model.AppState;
import app.model.UserInfo;
import app.settings.InitManager;

/**
 * WeChat hands its login answers to this activity (and its pay answers to WXPayEntryActivity).
 * With the user's consent it logs in to the server with the WeChat code, as
 * app.ui.QqLoginListener does for QQ, saves the user, and tells LoginSelectActivity through a
 * "com.wx.login.result" broadcast: "extra.data" empty on success, else the error text. A pay
 * answer goes on to BuyVipActivity as a "com.wx.pay.result" broadcast. It closes at once.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID").handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID").handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // BuyVipActivity registered its receiver not exported: the broadcast stays in this app.
            Intent intent = new Intent("com.wx.pay.result");
            intent.setPackage(getPackageName());
            intent.putExtra("extra.data", new WxPayResult(resp.errCode));
            sendBroadcast(intent);
            return;
        }
        if (resp.getType() != ConstantsAPI.COMMAND_SENDAUTH) {
            return;
        }
        final Context context = getApplicationContext();
        if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            sendResult(context, "已取消登录");
            return;
        }
        if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            sendResult(context, "登录失败");
            return;
        }
        RequestParams requestParams = new RequestParams();
        // Type 2 marks a WeChat login; the code is the one WeChat answered with.
        requestParams.map.put("type", 2);
        requestParams.map.put("code", ((SendAuth.Resp) resp).code);
        ApiClient.getInstance(context).postRequest("/api/app/login", requestParams, new BaseApiClient.ResultCallback() {
            @Override
            public void onError(int code, String message) {
                // An empty text would read as success.
                sendResult(context, TextUtils.isEmpty(message) ? "登录失败" : message);
            }

            @Override
            public void onSuccess(Object result) {
                UserInfo loggedInUser = JSON.parseObject((String) result, UserInfo.class);
                AppState appState = AppState.getInstance();
                appState.userInfo = loggedInUser;
                InitManager.getInstance(context).saveInitInfo();
                sendResult(context, "");
            }
        });
    }

    /** LoginSelectActivity registered its receiver not exported: the broadcast stays in this app. */
    public static void sendResult(Context context, String error) {
        Intent intent = new Intent("com.wx.login.result");
        intent.setPackage(context.getPackageName());
        intent.putExtra("extra.data", error);
        context.sendBroadcast(intent);
    }
}
