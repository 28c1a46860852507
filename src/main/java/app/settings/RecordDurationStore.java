/*
 * Wraps an MMKV store in a lazily created singleton; the volatile field with double-checked
 * locking gives every thread the same instance with its store already set.
 */
package app.settings;

import android.text.TextUtils;

import com.tencent.mmkv.MMKV;

import java.util.ArrayList;

/**
 * 录音时长存储
 */
public class RecordDurationStore {

    public static volatile RecordDurationStore instance;
    public MMKV prefs;

    public RecordDurationStore() {
    }

    public static RecordDurationStore getInstance() {
        if (instance == null) {
            synchronized (RecordDurationStore.class) {
                if (instance == null) {
                    // Published only once its store is set.
                    RecordDurationStore store = new RecordDurationStore();
                    store.prefs = MMKV.d("RecordDuration");
                    instance = store;
                }
            }
        }
        return instance;
    }

    /**
     * 删除不在给定列表中的 key
     */
    public void removeKeysNotIn(ArrayList<String> validKeys) {
        String[] allKeys = prefs.allKeys();
        if (allKeys != null) {
            // Keys are gathered first and removed afterwards, each removal committed on its own;
            // validKeys.contains is a linear scan, so the cost grows with both list sizes.
            ArrayList<String> toDel = new ArrayList<>();
            for (String one : allKeys) {
                if (!validKeys.contains(one)) {
                    toDel.add(one);
                }
            }
            for (String one : toDel) {
                prefs.edit().remove(one).commit();
            }
        }
    }

    /**
     * 去掉第一个 "." 及其后的部分
     */
    public String stripExtension(String input) {
        if (!TextUtils.isEmpty(input)) {
            int idx = input.indexOf(".");
            // Only a dot after the first character cuts the string, so "a.b.mp3" becomes "a",
            // while ".hidden" and strings without a dot come back whole; null or empty input is
            // returned as is.
            if (idx > 0) {
                input = input.substring(0, idx);
            }
        }
        return input;
    }

}
