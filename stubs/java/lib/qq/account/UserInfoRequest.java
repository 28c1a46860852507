// Part of the plain stand-in for the QQ open SDK (sign-in), which no registry serves. A sign-in
// service is not rebuilt: see lib.qq.account.auth.AuthAgent for how login behaves.
package lib.qq.account;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import lib.qq.account.auth.AuthToken;
import lib.qq.api.CallbackError;
import lib.qq.api.UiCallback;

/**
 * The user info request, answered from what the session holds (no network): on the main thread,
 * later, as a request's answer comes.
 */
public class UserInfoRequest {
    public final AuthToken token;

    public UserInfoRequest(AuthToken token) {
        this.token = token;
    }

    public void request(final UiCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!token.isSessionValid()) {
                    callback.onError(new CallbackError(-1, "未登录", null));
                    return;
                }
                try {
                    JSONObject info = new JSONObject();
                    info.put("ret", 0);
                    info.put("nickname", token.nickName);
                    info.put("figureurl_qq_2", token.avatar);
                    callback.onComplete(info);
                } catch (JSONException e) {
                    callback.onError(new CallbackError(-4, e.getMessage(), null));
                }
            }
        });
    }
}
