// Part of the plain stand-in for the QQ open SDK (sign-in), which no registry serves. A sign-in
// service is not rebuilt: see lib.qq.account.auth.AuthAgent for how login behaves.
package lib.qq.open.util;

import android.content.Context;

public class SdkUtils {
    public static Context context;

    /** The action a request code answers: 11101 is login. */
    public static String getActionName(int requestCode) {
        return requestCode == 11101 ? "action_login" : null;
    }

    public static String getApkPath(Context context) {
        return context.getApplicationInfo().sourceDir;
    }
}
