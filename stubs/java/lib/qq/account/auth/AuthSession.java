// Part of the plain stand-in for the QQ open SDK (sign-in), which no registry serves. A sign-in
// service is not rebuilt: see lib.qq.account.auth.AuthAgent for how login behaves.
package lib.qq.account.auth;

public class AuthSession {
    public AuthToken token;
    public AuthAgent agent;

    public AuthSession(String appId) {
        this.token = new AuthToken(appId);
        this.agent = new AuthAgent(token);
    }
}
