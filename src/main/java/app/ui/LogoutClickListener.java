/*
 * Two-button handler for logging out, where the left choice does nothing. The right one logs out
 * of the QQ SDK, blanks openId, avatar and nickName on the shared UserInfo, and saves through
 * InitManager. It then posts /api/app/getInits, whose reply is parsed and passed to
 * InitManager.setInitInfo. Errors from that request only show the server message.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melberia.wxyydc.activity.LoginSelectActivity;

import app.http.ApiClient;
import app.http.BaseApiClient;
import app.model.AppState;
import app.model.UserInfo;
import app.settings.InitManager;
import app.util.DualClickListener;

import com.alibaba.fastjson.JSON;
import com.luck.picture.lib.tools.ToastUtils;

public class LogoutClickListener implements DualClickListener {
    public final LoginSelectActivity activity;

    public LogoutClickListener(LoginSelectActivity loginSelectActivity) {
        this.activity = loginSelectActivity;
    }

    @Override
    public void onLeftClick() {
    }

    @Override
    public void onRightClick() {
        this.activity.tencent.logout();
        AppState appState = AppState.getInstance();
        UserInfo userInfo = appState.userInfo;
        userInfo.openId = "";
        userInfo.avatar = "";
        userInfo.nickName = "";
        AppState appState2 = AppState.getInstance();
        appState2.userInfo = userInfo;
        InitManager.getInstance(this.activity).saveInitInfo();
        ApiClient.getInstance(this.activity).postRequest("/api/app/getInits", null, new BaseApiClient.ResultCallback() {
            @Override
            @SuppressLint({"RestrictedApi"})
            public void onError(int code, String message) {
                ToastUtils.s(LogoutClickListener.this.activity, message);
            }

            @Override
            public void onSuccess(Object obj) {
                // The whole reply is parsed as an AppState, not only the user part, before going
                // to setInitInfo.
                AppState initInfo = JSON.parseObject((String) obj, AppState.class);
                InitManager.getInstance(LogoutClickListener.this.activity).setInitInfo(initInfo);
                ToastUtils.s(LogoutClickListener.this.activity, "已退出登录");
                LogoutClickListener.this.activity.finish();
            }
        });
        // The broadcast, toast and finish run right after the request is posted, not inside its
        // callback.
        Intent intent = new Intent("com.melberia.wxyydc.userinfo");
        LocalBroadcastManager.getInstance(this.activity).sendBroadcast(intent);
        ToastUtils.s(this.activity, "已退出登录");
        this.activity.finish();
    }
}
