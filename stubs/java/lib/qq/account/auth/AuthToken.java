// Part of the plain stand-in for the QQ open SDK (sign-in), which no registry serves. A sign-in
// service is not rebuilt: see lib.qq.account.auth.AuthAgent for how login behaves.
package lib.qq.account.auth;

import android.text.TextUtils;

/**
 * The session's token. nickName and avatar stand for the QQ account's profile, which the user
 * info request answers with (empty here: there is no QQ account behind this stand-in).
 */
public class AuthToken {
    public String appId;
    public String openId;
    public String accessToken;
    public long expiresAt;
    public String nickName = "";
    public String avatar = "";

    public AuthToken(String appId) {
        this.appId = appId;
    }

    /** expiresIn: seconds from now, as QQ's login answer gives it. */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        this.expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(openId) && System.currentTimeMillis() < expiresAt;
    }
}
