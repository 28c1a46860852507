/*
 * Stores user-chosen display names per key in an MMKV store held by a lazily created singleton,
 * and logs an analytics event whenever a name is saved.
 */
package app.settings;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mmkv.MMKV;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户名
 */
public class UserNameStore {

    public static volatile UserNameStore instance;
    public MMKV prefs;

    public UserNameStore() {
    }

    public static UserNameStore getInstance() {
        if (instance == null) {
            synchronized (UserNameStore.class) {
                if (instance == null) {
                    // Published only once its store is set.
                    UserNameStore store = new UserNameStore();
                    store.prefs = MMKV.d("UserKeyText");
                    instance = store;
                }
            }
        }
        return instance;
    }

    /**
     * 获取用户名
     */
    public String getDisplayName(String key) {
        // Without a saved name, the fallback is the prefix 好友 followed by the key, so key 42 gives
        // 好友42.
        return prefs.getString(key, "好友" + key);
    }

    /**
     * 保存用户名
     */
    public void saveUserName(Context context, String key, String userName) {
        // An empty key or an empty name saves nothing and sends no event.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(userName)) {
            prefs.edit().putString(key, userName).commit();

            // 统计
            Map<String, Object> data = new HashMap<>();
            data.put("type", "修改名称");
            data.put("num", "1");
            // Each successful save sends one clc_username event with num set to "1".
            MobclickAgent.onEventObject(context, "clc_username", data);
        }
    }

}
