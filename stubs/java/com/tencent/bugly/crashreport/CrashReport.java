// Plain stand-in for Tencent Bugly's CrashReport (see com.tencent.bugly.Bugly: the real SDK
// contacts Tencent's servers, which this project must never contact). Only the strategy type.
package com.tencent.bugly.crashreport;

import android.content.Context;

import com.tencent.bugly.BuglyStrategy;

public class CrashReport {

    public static class UserStrategy extends BuglyStrategy {
        public UserStrategy(Context context) {
        }
    }
}
