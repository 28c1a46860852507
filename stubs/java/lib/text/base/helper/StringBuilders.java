// Part of the plain stand-in for the QQ open SDK (sign-in), which no registry serves. A sign-in
// service is not rebuilt: see lib.qq.account.auth.AuthAgent for how login behaves.
package lib.text.base.helper;

import lib.qq.api.CallbackError;
import lib.qq.api.UiCallback;

public class StringBuilders {
    public static StringBuilder buildFrom(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        return sb;
    }

    public static StringBuilder startWith(String text) {
        return new StringBuilder(text);
    }

    public static String concat(String a, String b) {
        return a + b;
    }

    public static void notifyError(int code, String message, String detail, UiCallback callback) {
        callback.onError(new CallbackError(code, message, detail));
    }
}
