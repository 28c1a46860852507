// Part of the plain stand-in for the QQ open SDK (sign-in), which no registry serves. A sign-in
// service is not rebuilt: see lib.qq.account.auth.AuthAgent for how login behaves.
package lib.qq.api;

/** Receives the answer of a QQ request. */
public interface UiCallback {
    void onComplete(Object response);

    void onError(CallbackError error);

    void onCancel();
}
