/*
 * Shows WeChat and QQ login buttons to a signed-out user, or logout and account-cancel buttons to
 * a signed-in one, chosen in onCreate by whether the shared user state has an openId. A WeChat tap
 * sends an auth request and waits for a "com.wx.login.result" broadcast, which LoginResultReceiver
 * turns into a toast, a local user-info broadcast and finish. A QQ tap starts the QQ login with a
 * fresh QqLoginListener and shows a loading dialog. The QQ result returns through onActivityResult
 * with request code 11101, goes to a registered listener or the stored one, and on success leads
 * to a user-info request.
 */
package com.melberia.wxyydc.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import common.util.PictureUtils;

import com.melberia.wxyydc.R;
import com.luck.picture.lib.dialog.PictureLoadingDialog;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.ui.CancelAccountClickListener;
import app.ui.LogoutClickListener;
import app.model.AppState;
import app.model.LoginInfo;
import lib.qq.account.UserInfoRequest;
import lib.qq.account.auth.AuthSession;
import lib.qq.account.auth.AuthToken;
import lib.qq.account.common.ListenerRegistry;
import lib.qq.account.common.OemConfig;
import lib.qq.api.CallbackError;
import lib.qq.api.QqClient;
import lib.qq.api.UiCallback;
import lib.qq.open.log.SdkLog;
import lib.qq.open.util.ChannelReader;
import lib.qq.open.util.JsonUtils;
import lib.qq.open.util.SdkReporter;
import lib.qq.open.util.SdkUtils;
import lib.text.base.helper.StringBuilders;
import com.luck.picture.lib.tools.ToastUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginSelectActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filled by QqLoginListener.onComplete after a successful QQ login, with loginType 2 and the
     * returned openid.
     */
    public LoginInfo loginInfo;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    public LoginResultReceiver loginReceiver;
    public RelativeLayout wxButton;
    public RelativeLayout qqButton;
    public RelativeLayout logoutButton;
    public RelativeLayout cancelButton;
    public ImageView backButton;
    public PictureLoadingDialog loadingDialog;

    /**
     * The shared QqClient instance from onCreate, or null when checkAppId does not pass there.
     */
    public QqClient tencent;

    /**
     * Replaced on every QQ login attempt; onActivityResult falls back to it when the registry has
     * no listener for the action.
     */
    public QqLoginListener loginListener;

    /**
     * Does nothing when no dialog exists or it is already hidden, so it can run before a new
     * dialog is made and again in onDestroy.
     */
    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // Only the QQ login request code is handled here; any other result only reaches super.
        if (reqCode == 11101) {
            QqLoginListener listener = loginListener;
            SdkLog.info("openSDK_LOG.Tencent",
                    StringBuilders.buildFrom("onActivityResultData() reqcode = ", reqCode, ", resultcode = ", resultCode, ", data = null ? ")
                    .append(data == null).append(", listener = null ? ").append(listener == null).toString());
            ListenerRegistry registry = ListenerRegistry.getInstance();
            UiCallback listner = null;
            SdkLog.info("openSDK_LOG.UIListenerManager", "onActivityResult req=" + reqCode + " res=" + resultCode);
            // The request code is mapped to an action name, and a listener registered for that
            // action takes priority over loginListener.
            String actionName = SdkUtils.getActionName(reqCode);
            if (actionName == null) {
                SdkLog.error("openSDK_LOG.UIListenerManager", "getListner action is null! rquestCode=" + reqCode);
            } else {
                listner = registry.getListener(actionName);
            }

            // With neither listener present the result is dropped after logging; the request-code
            // checks below only log, then loginListener is used.
            if (listner == null) {
                if (listener == null) {
                    SdkLog.error("openSDK_LOG.UIListenerManager", "onActivityResult can't find the listener");
                    return;
                }
                if (reqCode == 11101) {
                    SdkLog.error("openSDK_LOG.UIListenerManager", "登录的接口回调不能重新构建，暂时无法提供，先记录下来这种情况是否存在");
                } else if (reqCode == 11105) {
                    SdkLog.error("openSDK_LOG.UIListenerManager", "Social Api 的接口回调需要使用param来重新构建，暂时无法提供，先记录下来这种情况是否存在");
                } else if (reqCode == 11106) {
                    SdkLog.error("openSDK_LOG.UIListenerManager", "Social Api 的H5接口回调需要使用param来重新构建，暂时无法提供，先记录下来这种情况是否存在");
                }
                listner = listener;
            }

            // 同意授权
            if (resultCode == Activity.RESULT_OK) {
                // A missing result Intent is reported to the listener as error -6 instead of being
                // parsed.
                if (null == data) {
                    StringBuilders.notifyError(-6, "onActivityResult intent data is null.",
                            "onActivityResult intent data is null.", listner);
                    return;
                }
                // key_action chooses how the extras are read: login, share-style actions, or a
                // generic scheme like login's.
                final String action = data.getStringExtra("key_action");
                if ("action_login".equals(action)) {
                    // A missing key_error_code reads as 0, meaning success.
                    int errorCode = data.getIntExtra("key_error_code", 0);
                    if (errorCode == 0) {
                        String response = data.getStringExtra("key_response");
                        // A missing key_response gives an empty JSONObject, which
                        // QqLoginListener.onComplete treats as a failed login because its length
                        // is 0.
                        if (null != response) {
                            try {
                                // Unparseable text is reported as error -4 with the raw response
                                // as detail.
                                JSONObject jsonObject = JsonUtils.parse(response);
                                listner.onComplete(jsonObject);
                            } catch (JSONException e) {
                                StringBuilders.notifyError(-4, "服务器返回数据格式有误!", response, listner);
                                SdkLog.exception("openSDK_LOG.UIListenerManager", "OpenUi, onActivityResult, json error", e);
                            }
                        } else {
                            SdkLog.debug("openSDK_LOG.UIListenerManager", "OpenUi, onActivityResult, onComplete");
                            listner.onComplete(new JSONObject());
                        }
                    } else {
                        SdkLog.error("openSDK_LOG.UIListenerManager", "OpenUi, onActivityResult, onError = " + errorCode);
                        String errMsg = data.getStringExtra("key_error_msg");
                        String detail = data.getStringExtra("key_error_detail");
                        StringBuilders.notifyError(errorCode, errMsg, detail, listner);
                    }
                } else if ("action_share".equals(action) || "action_request_avatar".equals(action)
                        || "action_request_dynamic_avatar".equals(action) || "action_request_set_emotion".equals(action)) {
                    // These actions use "result" and "response" extras; a result other than
                    // cancel, error or complete fires no callback.
                    String ret = data.getStringExtra("result");
                    String response = data.getStringExtra("response");
                    if ("cancel".equals(ret)) {
                        listner.onCancel();
                    } else if ("error".equals(ret)) {
                        listner.onError(new CallbackError(-6, "unknown error", StringBuilders.concat(response, "")));
                    } else if ("complete".equals(ret)) {
                        try {
                            // A complete result with no response body is reported as {"ret": 0}.
                            JSONObject jsonResponse = new JSONObject(response == null ? "{\"ret\": 0}" : response);
                            listner.onComplete(jsonResponse);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listner.onError(new CallbackError(-4, "json error", StringBuilders.concat(response, "")));
                        }
                    }
                } else {
                    // Same decoding as the login branch, without the extra logging.
                    int errorCode = data.getIntExtra("key_error_code", 0);
                    if (errorCode == 0) {
                        String response = data.getStringExtra("key_response");
                        if (null != response) {
                            try {
                                JSONObject jsonObject = JsonUtils.parse(response);
                                listner.onComplete(jsonObject);
                            } catch (JSONException e) {
                                StringBuilders.notifyError(-4, "服务器返回数据格式有误!", response, listner);
                            }
                        } else {
                            listner.onComplete(new JSONObject());
                        }
                    } else {
                        String errMsg = data.getStringExtra("key_error_msg");
                        String detail = data.getStringExtra("key_error_detail");
                        StringBuilders.notifyError(errorCode, errMsg, detail, listner);
                    }
                }
                // 取消授权
            } else {
                // Any result other than RESULT_OK, RESULT_CANCELED included, becomes onCancel,
                // which for QqLoginListener shows a toast and finishes.
                listner.onCancel();
            }

        }
    }


    @Override
    public void onClick(View view) {
        IWXAPI api;
        SendAuth.Req wxReq;
        switch (view.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btn_wx:
                //微信登录请求
                api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
                // The app is registered with the SDK before sending. No callback is attached, so
                // the outcome arrives only as the broadcast registered in onCreate.
                api.registerApp("YOUR_WX_APP_ID");
                wxReq = new SendAuth.Req();
                // snsapi_userinfo asks for user-profile access; state is echoed back with the
                // response.
                wxReq.scope = "snsapi_userinfo";
                wxReq.state = "wx_login";
                api.sendReq(wxReq);
                break;
            case R.id.btn_qq: {
                AuthSession auth = tencent.auth;
                SdkLog.info("openSDK_LOG.QQAuth",
                        StringBuilders.startWith("isSessionValid(), result = ").append(auth.token.isSessionValid() ? "true" : "false").toString());
                // When the stored token is still valid, a tap does nothing: no login starts and no
                // dialog is shown.
                boolean sessionValid = auth.token.isSessionValid();
                SdkLog.info("openSDK_LOG.Tencent", "isSessionValid() isvalid =" + sessionValid);
                if (!sessionValid) {
                    loginListener = new QqLoginListener();
                    SdkLog.info("openSDK_LOG.Tencent", "login() with activity, scope is all");
                    AuthSession loginAuth = tencent.auth;
                    SdkLog.info("openSDK_LOG.QQAuth", "login()");
                    SdkLog.info("openSDK_LOG.QQAuth", "-->login activity: " + this);
                    // 有渠道号时走OEM登录，否则走普通登录
                    channelLogin:
                    {
                        // Reads a channel id from the installed APK. When one is found,
                        // OemConfig's static fields are set and the OEM login runs, and the
                        // labeled break skips the plain login below. Any exception is logged and
                        // falls through to the plain login with isOem false.
                        try {
                            String apkPath = SdkUtils.getApkPath(this);
                            if (apkPath != null) {
                                String channelId = ChannelReader.readChannelId(new File(apkPath));
                                if (!TextUtils.isEmpty(channelId)) {
                                    SdkLog.warn("openSDK_LOG.QQAuth", "-->login channelId: " + channelId);
                                    SdkLog.info("openSDK_LOG.QQAuth", "loginWithOEM");
                                    OemConfig.isOem = true;
                                    String installChannel = channelId.equals("") ? "null" : channelId;
                                    OemConfig.channelId = channelId.equals("") ? "null" : channelId;
                                    OemConfig.installChannel = installChannel;
                                    OemConfig.registerChannel = "null";
                                    // Requests scope "all" and reports through loginListener,
                                    // which onActivityResult later uses as its fallback.
                                    loginAuth.agent.login(this, "all", loginListener, false, null, false, null);
                                    break channelLogin;
                                }
                            }
                        } catch (Throwable e) {
                            SdkLog.exception("openSDK_LOG.QQAuth", "-->login get channel id exception.", e);
                        }
                        SdkLog.debug("openSDK_LOG.QQAuth", "-->login channelId is null ");
                        OemConfig.isOem = false;
                        loginAuth.agent.login(this, "all", loginListener, false, null, false, null);
                    }
                    // Runs after either login call. Any earlier dialog is dismissed first so only
                    // one is tracked in loadingDialog.
                    dismissLoadingDialog();
                    loadingDialog = new PictureLoadingDialog(this);
                    loadingDialog.setContent("请稍后...");
                    loadingDialog.show();
                }
                break;
            }
            case R.id.btn_logout:
                // Only a confirmation is shown here; LogoutClickListener, given this activity,
                // does the work on confirm.
                PictureUtils.createConfirmDialog(this, "确定退出登录吗", "确定", "取消", new LogoutClickListener(this)).show();
                break;

            case R.id.btn_cancel:
                // Same pattern as logout, with CancelAccountClickListener doing the work.
                PictureUtils.createConfirmDialog(this, "注销账号将会永久删除您的所有记录与信息，请慎重操作！", "确定注销", "取消", new CancelAccountClickListener(this)).show();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PictureUtils.setupStatusBar(this, true);
        setContentView(R.layout.activity_loginselect);
        Context applicationContext = getApplicationContext();
        QqClient client;
        created:
        {
            // Locks on QqClient.class so concurrent callers cannot race on the static
            // QqClient.instance.
            synchronized (QqClient.class) {
                // The SDK's static context is set to the application context before any client is
                // made.
                SdkUtils.context = applicationContext.getApplicationContext();
                SdkLog.info("openSDK_LOG.Tencent", "createInstance()  -- start, appId = YOUR_QQ_APP_ID");
                if (TextUtils.isEmpty("YOUR_QQ_APP_ID")) {
                    SdkLog.error("openSDK_LOG.Tencent", "appId should not be empty!");
                } else {
                    // An existing instance is kept only when its token holds the same appId;
                    // otherwise it is released before being replaced.
                    if (QqClient.instance == null) {
                        QqClient.instance = new QqClient("YOUR_QQ_APP_ID", applicationContext);
                    } else {
                        String appId = QqClient.instance.auth.token.appId;
                        SdkLog.info("openSDK_LOG.Tencent", "getAppId() appid =" + appId);
                        if (!"YOUR_QQ_APP_ID".equals(appId)) {
                            QqClient.instance.release();
                            QqClient.instance = new QqClient("YOUR_QQ_APP_ID", applicationContext);
                        }
                    }
                    // The client is returned only when checkAppId passes; in every other case the
                    // block ends at client = null.
                    if (QqClient.checkAppId(applicationContext, "YOUR_QQ_APP_ID")) {
                        SdkReporter.init(applicationContext, "YOUR_QQ_APP_ID");
                        SdkLog.info("openSDK_LOG.Tencent", "createInstance()  -- end");
                        client = QqClient.instance;
                        break created;
                    }
                }
            }
            client = null;
        }
        tencent = client;
        backButton = findViewById(R.id.btnBack);
        wxButton = findViewById(R.id.btn_wx);
        qqButton = findViewById(R.id.btn_qq);
        logoutButton = findViewById(R.id.btn_logout);
        cancelButton = findViewById(R.id.btn_cancel);
        wxButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // Visibility is decided once, at creation. An empty openId shows the login buttons;
        // otherwise only logout and cancel stay visible.
        if (TextUtils.isEmpty(AppState.getInstance().userInfo.openId)) {
            logoutButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
        } else {
            wxButton.setVisibility(View.GONE);
            qqButton.setVisibility(View.GONE);
        }
        loginReceiver = new LoginResultReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.wx.login.result");
        // From API 33 the flag overload is used, and RECEIVER_NOT_EXPORTED keeps other apps'
        // broadcasts from reaching this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(loginReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(loginReceiver, intentFilter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissLoadingDialog();
        // Pairs with the registration in onCreate.
        unregisterReceiver(loginReceiver);
    }

    public class LoginResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // "extra.data" carries an error message; empty or missing means the WeChat login
            // succeeded.
            String error = intent.getStringExtra("extra.data");
            if (!TextUtils.isEmpty(error)) {
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
            } else {
                ToastUtils.s(LoginSelectActivity.this, "登录成功");
                // A local user-info broadcast lets other listeners in the app refresh before this
                // screen closes.
                LocalBroadcastManager.getInstance(LoginSelectActivity.this).sendBroadcast(new Intent("com.melberia.wxyydc.userinfo"));
                LoginSelectActivity.this.finish();
            }
        }
    }

    /*QQ登录回调*/
    public class QqLoginListener implements UiCallback {

        @Override
        public void onComplete(Object o) {
            // Both null and an empty object count as failure; the empty case comes from a missing
            // key_response in onActivityResult.
            if (o == null) {
                ToastUtils.s(LoginSelectActivity.this, "登录失败");
                dismissLoadingDialog();
                return;
            }
            JSONObject jsonResponse = (JSONObject) o;
            if (jsonResponse.length() == 0) {
                ToastUtils.s(LoginSelectActivity.this, "登录失败");
                dismissLoadingDialog();
                return;
            }
            try {
                // ret 0 means success; openid, access_token and expires_in must all be present, or
                // the JSONException goes to the catch below.
                int ret = jsonResponse.getInt("ret");
                if (ret == 0) {
                    String openID = jsonResponse.getString("openid");
                    String accessToken = jsonResponse.getString("access_token");
                    String expires = jsonResponse.getString("expires_in");
                    //登录成功保存相关信息
                    tencent.setOpenId(openID);
                    // The client stores the openId and token so tencent.auth.token below carries
                    // them into the user-info request.
                    tencent.setAccessToken(accessToken, expires);
                    loginInfo = new LoginInfo();
                    loginInfo.loginType = 2;
                    loginInfo.openId = openID;
                    SdkLog.info("openSDK_LOG.Tencent", "getQQToken()");
                    AuthToken token = tencent.auth.token;
                    // The fully qualified app.ui.QqLoginListener is needed because this inner
                    // class has the same simple name. It gets the activity to handle the user-info
                    // response.
                    new UserInfoRequest(token).request(new app.ui.QqLoginListener(LoginSelectActivity.this));
                } else {
                    ToastUtils.s(LoginSelectActivity.this, "登录失败");
                    dismissLoadingDialog();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(CallbackError e) {
            // The loading dialog is not dismissed here; finish leads to onDestroy, which dismisses
            // it.
            ToastUtils.s(LoginSelectActivity.this, e.message);
            finish();
        }

        @Override
        public void onCancel() {
            // As in onError, the dialog is closed later by onDestroy.
            ToastUtils.s(LoginSelectActivity.this, "已取消登录");
            finish();
        }
    }


}
