/*
 * Two-button handler for account cancellation. The left choice does nothing, and the right one
 * posts /api/app/cancel. On success it logs out of the QQ SDK through activity.tencent, blanks
 * openId, avatar and nickName on the shared UserInfo, and saves through InitManager. It then
 * requests /api/app/getInits with CancelInitCallback and sends the com.melberia.wxyydc.userinfo
 * local broadcast. Finally it shows a toast and finishes the activity. Errors only show the server
 * message.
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

import com.luck.picture.lib.tools.ToastUtils;

public class CancelAccountClickListener implements DualClickListener {
    public final LoginSelectActivity activity;

    public CancelAccountClickListener(LoginSelectActivity loginSelectActivity) {
        this.activity = loginSelectActivity;
    }

    @Override
    public void onLeftClick() {
    }

    @Override
    public void onRightClick() {
        ApiClient.getInstance(this.activity).postRequest("/api/app/cancel", null, new BaseApiClient.ResultCallback() {
            @Override
            @SuppressLint({"RestrictedApi"})
            public void onError(int code, String message) {
                ToastUtils.s(CancelAccountClickListener.this.activity, message);
            }

            @Override
            public void onSuccess(Object obj) {
                CancelAccountClickListener.this.activity.tencent.logout();
                AppState appState = AppState.getInstance();
                UserInfo userInfo = appState.userInfo;
                // Fields are cleared in place on the object AppState already holds, so the
                // reassignment two lines down stores that same reference back.
                userInfo.openId = "";
                userInfo.avatar = "";
                userInfo.nickName = "";
                AppState appState2 = AppState.getInstance();
                appState2.userInfo = userInfo;
                InitManager.getInstance(CancelAccountClickListener.this.activity).saveInitInfo();
                ApiClient.getInstance(CancelAccountClickListener.this.activity).postRequest("/api/app/getInits", null, new CancelInitCallback(CancelAccountClickListener.this.activity));
                Intent intent = new Intent("com.melberia.wxyydc.userinfo");
                LocalBroadcastManager.getInstance(CancelAccountClickListener.this.activity).sendBroadcast(intent);
                ToastUtils.s(CancelAccountClickListener.this.activity, "注销成功");
                CancelAccountClickListener.this.activity.finish();
            }
        });
    }
}
