package app.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;

import com.melberia.wxyydc.activity.LoginSelectActivity;

import app.http.ApiClient;
import app.http.BaseApiClient;
import app.model.AppState;
import app.model.UserInfo;
import app.settings.InitManager;
import app.util.DebugLog;

import e.a.a.a;
import e.d.a.a.i_2;
import e.j.e.c_2;
import e.j.e.e_2;

import org.json.JSONObject;

/**
 * Handles the result of the QQ user info request and then logs in to the app server.
 */
public class QqLoginListener implements c_2 {
    public final LoginSelectActivity activity;

    public QqLoginListener(LoginSelectActivity loginSelectActivity) {
        this.activity = loginSelectActivity;
    }

    @Override // e.j.e.c_2
    public void a(e_2 error) {
        // A failed or cancelled request just hides the loading dialog, leaving the screen open.
        DebugLog.logMessage("onError2:" + error.b);
        this.activity.dismissLoadingDialog();
    }

    @Override // e.j.e.c_2
    public void b(Object obj) {
        this.activity.dismissLoadingDialog();
        DebugLog.logMessage("onComplete:" + obj.toString());
        try {
            // getString throws if a key is absent, which ends in the catch below and closes the
            // screen.
            final String avatar = ((JSONObject) obj).getString("figureurl_qq_2");
            final String nickName = ((JSONObject) obj).getString("nickname");
            AppState appState = AppState.getInstance();
            UserInfo userInfo = appState.userInfo;
            // The QQ openId, avatar and nickname are saved locally before the server login so they
            // survive a failed login.
            userInfo.openId = this.activity.tencent.b();
            userInfo.avatar = avatar;
            userInfo.nickName = nickName;
            InitManager.getInstance(this.activity).saveInitInfo();
            e.a.a.e_2 requestParams = new e.a.a.e_2();
            // Type 1 marks a QQ login, and the QQ openId is sent as the code.
            requestParams.map.put("type", 1);
            requestParams.map.put("code", this.activity.tencent.b());
            // Empty avatar or nickname values are left out of the request instead of being sent
            // blank.
            if (!TextUtils.isEmpty(avatar)) {
                requestParams.map.put("avatar", avatar);
            }
            if (!TextUtils.isEmpty(nickName)) {
                requestParams.map.put("nickName", nickName);
            }
            ApiClient.getInstance(this.activity).postRequest("/api/app/login", requestParams, new BaseApiClient.ResultCallback() {
                @Override // app.http.BaseApiClient.ResultCallback
                @SuppressLint({"RestrictedApi"})
                public void onError(int code, String message) {
                    i_2.a(message);
                    QqLoginListener.this.activity.finish();
                }

                @Override // app.http.BaseApiClient.ResultCallback
                public void onSuccess(Object result) {
                    UserInfo loggedInUser = a.c((String) result, UserInfo.class);
                    AppState appState3 = AppState.getInstance();
                    // The user returned by the server replaces the locally built one and is saved.
                    appState3.userInfo = loggedInUser;
                    InitManager.getInstance(QqLoginListener.this.activity).saveInitInfo();
                    i_2.a("登录成功");
                    Intent intent = new Intent("com.melberia.wxyydc.userinfo");
                    c.t.a.a.a(QqLoginListener.this.activity).c(intent);
                    // The screen closes on both success and failure of the login.
                    QqLoginListener.this.activity.finish();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            i_2.a(ex.getMessage());
            this.activity.finish();
        }
    }

    @Override // e.j.e.c_2
    public void onCancel() {
        DebugLog.logMessage("onCancel2");
        this.activity.dismissLoadingDialog();
    }
}
