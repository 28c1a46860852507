package com.melberia.wxyydc.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melberia.wxyydc.model.WxPayResult;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat hands its pay answers to this activity; it passes the result on to BuyVipActivity as a
 * "com.wx.pay.result" broadcast and closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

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
        }
    }
}
