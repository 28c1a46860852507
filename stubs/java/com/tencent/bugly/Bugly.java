// Plain stand-in for Tencent Bugly (com.tencent.bugly:crashreport_upgrade). The real SDK's init
// and upgrade check contact Tencent's servers, which this project must never contact; this one
// only keeps the channel the app gives it, so the app's code runs.
package com.tencent.bugly;

import android.content.Context;
import android.util.Log;

public class Bugly {

    private static String appChannel;

    public static void init(Context context, String appId, boolean debug, BuglyStrategy strategy) {
        appChannel = strategy.appChannel;
        Log.i("Bugly", "init " + appId + ", channel " + appChannel + " (stand-in: nothing is reported)");
    }

    /** The channel given at init, null before it. */
    public static String getAppChannel() {
        return appChannel;
    }
}
