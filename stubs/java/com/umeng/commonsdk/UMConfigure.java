// Plain stand-in for Umeng's UMConfigure (analytics SDK, not served by any registry). It sends
// nothing anywhere; it logs the calls so the app's code runs.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {

    public static void preInit(Context context, String appKey, String channel) {
        Log.i("UMConfigure", "preInit " + appKey);
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        Log.i("UMConfigure", "init " + appKey);
    }

    public static void setProcessEvent(boolean enable) {
    }
}
