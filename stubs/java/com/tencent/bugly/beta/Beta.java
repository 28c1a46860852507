// Plain stand-in for Tencent Bugly's upgrade module Beta. The real init and upgrade check contact
// Tencent's servers, which this project must never contact; here there is no upgrade service:
// the settings are kept and a check only logs that no upgrade can be looked up.
package com.tencent.bugly.beta;

import android.content.Context;
import android.util.Log;

public class Beta {

    public static boolean autoInit = true;
    public static boolean autoCheckUpgrade = true;
    public static long initDelay = 3000L;

    public static void init(Context context, boolean debug) {
        Log.i("Beta", "init (stand-in: no upgrade service)");
    }

    public static void checkUpgrade(boolean isManual, boolean isSilence) {
        Log.i("Beta", "checkUpgrade manual=" + isManual + " silence=" + isSilence + ": no upgrade service in this build");
    }
}
