// Plain stand-in for Umeng's MobclickAgent (analytics SDK, not served by any registry). Events
// are written to the log under the tag "MobclickAgent" and sent nowhere.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {

    public enum PageMode {
        AUTO
    }

    public static void setPageCollectionMode(PageMode mode) {
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> data) {
        Log.i("MobclickAgent", eventId + " " + data);
    }
}
