// Part of the plain stand-in for the QQ open SDK (sign-in), which no registry serves. A sign-in
// service is not rebuilt: see lib.qq.account.auth.AuthAgent for how login behaves.
package lib.qq.api;

import android.content.Context;
import android.text.TextUtils;

import lib.qq.account.auth.AuthSession;

/** The QQ client: keeps the signed-in open id and access token in its session. */
public class QqClient {

    public static QqClient instance;

    public AuthSession auth;

    public QqClient(String appId, Context context) {
        this.auth = new AuthSession(appId);
    }

    public static boolean checkAppId(Context context, String appId) {
        return !TextUtils.isEmpty(appId);
    }

    public void setOpenId(String openId) {
        auth.token.openId = openId;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        auth.token.setAccessToken(accessToken, expiresIn);
    }

    public String getOpenId() {
        return auth.token.openId;
    }

    /** Signs out: forgets the open id and token. */
    public void logout() {
        auth.token.openId = null;
        auth.token.accessToken = null;
        auth.token.expiresAt = 0;
    }

    public void release() {
    }
}
