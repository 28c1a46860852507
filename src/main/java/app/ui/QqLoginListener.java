/*
 * QQ SDK login callback that turns the SDK's user-info result into an app login. onComplete reads
 * the avatar and nickname from the returned JSONObject and stores them, with the SDK openId, on
 * the shared UserInfo. It then saves and posts /api/app/login with type 1 and the openId as code.
 * The server's reply replaces userInfo, is saved, triggers the com.melberia.wxyydc.userinfo local
 * broadcast and finishes the activity. onError and onCancel only log and dismiss the loading
 * dialog.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melberia.wxyydc.activity.LoginSelectActivity;

import app.http.ApiClient;
import app.http.BaseApiClient;
import app.http.params.RequestParams;
import app.model.AppState;
import app.model.UserInfo;
import app.settings.InitManager;
import app.util.DebugLog;

import com.alibaba.fastjson.JSON;
import com.luck.picture.lib.tools.ToastUtils;
import lib.qq.api.CallbackError;
import lib.qq.api.UiCallback;

import org.json.JSONObject;

public class QqLoginListener implements UiCallback {
    public final LoginSelectActivity activity;

    public QqLoginListener(LoginSelectActivity loginSelectActivity) {
        this.activity = loginSelectActivity;
    }

    @Override
    public void onError(CallbackError error) {
        DebugLog.logMessage("onError2:" + error.message);
        this.activity.dismissLoadingDialog();
    }

    @Override
    public void onComplete(Object obj) {
        this.activity.dismissLoadingDialog();
        DebugLog.logMessage("onComplete:" + obj.toString());
        try {
            // getString throws JSONException when a key is absent; the catch below then shows the
            // message and finishes the activity.
            final String avatar = ((JSONObject) obj).getString("figureurl_qq_2");
            final String nickName = ((JSONObject) obj).getString("nickname");
            AppState appState = AppState.getInstance();
            UserInfo userInfo = appState.userInfo;
            userInfo.openId = this.activity.tencent.getOpenId();
            userInfo.avatar = avatar;
            userInfo.nickName = nickName;
            // Saved before the request, so the QQ profile stays stored even if the server login
            // then fails.
            InitManager.getInstance(this.activity).saveInitInfo();
            RequestParams requestParams = new RequestParams();
            requestParams.map.put("type", 1);
            requestParams.map.put("code", this.activity.tencent.getOpenId());
            // An empty avatar or nickname is left out of the request instead of being sent blank.
            if (!TextUtils.isEmpty(avatar)) {
                requestParams.map.put("avatar", avatar);
            }
            if (!TextUtils.isEmpty(nickName)) {
                requestParams.map.put("nickName", nickName);
            }
            ApiClient.getInstance(this.activity).postRequest("/api/app/login", requestParams, new BaseApiClient.ResultCallback() {
                @Override
                @SuppressLint({"RestrictedApi"})
                public void onError(int code, String message) {
                    // A failed server login also closes the screen, and the QQ profile saved above
                    // is left in place.
                    ToastUtils.s(QqLoginListener.this.activity, message);
                    QqLoginListener.this.activity.finish();
                }

                @Override
                public void onSuccess(Object result) {
                    UserInfo loggedInUser = JSON.parseObject((String) result, UserInfo.class);
                    AppState appState3 = AppState.getInstance();
                    // The server's UserInfo replaces the object filled in above as a whole, not
                    // field by field.
                    appState3.userInfo = loggedInUser;
                    InitManager.getInstance(QqLoginListener.this.activity).saveInitInfo();
                    ToastUtils.s(QqLoginListener.this.activity, "登录成功");
                    Intent intent = new Intent("com.melberia.wxyydc.userinfo");
                    LocalBroadcastManager.getInstance(QqLoginListener.this.activity).sendBroadcast(intent);
                    QqLoginListener.this.activity.finish();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            ToastUtils.s(this.activity, ex.getMessage());
            this.activity.finish();
        }
    }

    @Override
    public void onCancel() {
        DebugLog.logMessage("onCancel2");
        this.activity.dismissLoadingDialog();
    }
}
