// Part of the plain stand-in for the QQ open SDK (sign-in), which no registry serves. A sign-in
// service is not rebuilt. Login hands over to the QQ app as the SDK does: it starts QQ's login
// activity for request code 11101, and QQ's answer comes back through the activity's
// onActivityResult(11101, ...) with "key_action" "action_login" and "key_response"
// {"ret":0,"openid","access_token","expires_in"}. When no QQ app is installed (as under
// Robolectric unless the host installs one), login starts nothing and reports an error through
// the callback.
package lib.qq.account.auth;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.Map;

import lib.qq.account.common.ListenerRegistry;
import lib.qq.api.CallbackError;
import lib.qq.api.UiCallback;

public class AuthAgent {

    public static final ComponentName QQ_LOGIN = new ComponentName("com.tencent.mobileqq", "com.tencent.open.agent.AgentActivity");

    public final AuthToken token;

    public AuthAgent(AuthToken token) {
        this.token = token;
    }

    /** Returns 0 when QQ was started, -1 when there is no QQ app. */
    public int login(Activity activity, String scope, UiCallback listener, boolean qrcode, Fragment fragment, boolean forceQrLogin, Map<String, Object> extras) {
        Intent intent = new Intent().setComponent(QQ_LOGIN);
        if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
            listener.onError(new CallbackError(-1, "未安装QQ，无法使用QQ登录", null));
            return -1;
        }
        Bundle params = new Bundle();
        params.putString("scope", scope);
        params.putString("client_id", token.appId);
        intent.putExtra("key_action", "action_login");
        intent.putExtra("key_params", params);
        ListenerRegistry.getInstance().setListener("action_login", listener);
        activity.startActivityForResult(intent, 11101);
        return 0;
    }
}
