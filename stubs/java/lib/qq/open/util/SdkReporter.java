// Part of the plain stand-in for the QQ open SDK (sign-in), which no registry serves. A sign-in
// service is not rebuilt: see lib.qq.account.auth.AuthAgent for how login behaves.
package lib.qq.open.util;

import android.content.Context;

/** The SDK's usage reporting: nothing is reported. */
public class SdkReporter {
    public static void init(Context context, String appId) {
    }
}
