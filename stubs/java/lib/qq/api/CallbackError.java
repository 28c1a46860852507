// Part of the plain stand-in for the QQ open SDK (sign-in), which no registry serves. A sign-in
// service is not rebuilt: see lib.qq.account.auth.AuthAgent for how login behaves.
package lib.qq.api;

public class CallbackError {
    public int code;
    public String message;
    public String detail;

    public CallbackError(int code, String message, String detail) {
        this.code = code;
        this.message = message;
        this.detail = detail;
    }
}
