// Stand-in for Tencent's MMKV (com.tencent:mmkv): the served library is Android native code
// that cannot load on the JVM. This one does the same work in plain Java: one key-value store
// per id, kept as a JSON file named after the id under the root given to c(rootDir), written on
// every change (as MMKV does), so values survive a restart of the app.
package com.tencent.mmkv;

import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps one cached instance per id. The constructor loads the id's JSON file once, reads come from
 * the values map, and each put, remove or clear rewrites the whole file, so commit and apply have
 * nothing left to flush. Calling c with a different root empties the cache, so later d calls load
 * from the new folder.
 */
public class MMKV implements SharedPreferences, SharedPreferences.Editor {

    private static String rootDir;
    private static final Map<String, MMKV> stores = new HashMap<>();

    private final File file;
    private final Map<String, Object> values = new HashMap<>();

    private MMKV(File file) {
        this.file = file;
        if (file.exists()) {
            try {
                values.putAll(JSON.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
            } catch (IOException e) {
                throw new IllegalStateException("MMKV: cannot read " + file, e);
            }
        }
    }

    /** Sets the folder the stores live in; returns it. */
    public static synchronized String c(String root) {
        if (!root.equals(rootDir)) {
            stores.clear();
        }
        rootDir = root;
        new File(root).mkdirs();
        return root;
    }

    /** The store with this id, loaded from its file on first use. */
    public static synchronized MMKV d(String id) {
        if (rootDir == null) {
            throw new IllegalStateException("You should call MMKV.c(rootDir) first.");
        }
        MMKV kv = stores.get(id);
        if (kv == null) {
            kv = new MMKV(new File(rootDir, id));
            stores.put(id, kv);
        }
        return kv;
    }

    /** The int under key, 0 when absent. */
    public int a(String key) {
        return getInt(key, 0);
    }

    public synchronized String[] allKeys() {
        return values.keySet().toArray(new String[0]);
    }

    private synchronized Editor put(String key, Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
        return save();
    }

    private synchronized Editor save() {
        try {
            Files.write(file.toPath(), JSON.toJSONString(values).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("MMKV: cannot write " + file, e);
        }
        return this;
    }

    @Override
    public synchronized Map<String, ?> getAll() {
        return new HashMap<>(values);
    }

    @Override
    public synchronized String getString(String key, String defValue) {
        Object v = values.get(key);
        return v == null ? defValue : (String) v;
    }

    @Override
    public synchronized Set<String> getStringSet(String key, Set<String> defValues) {
        Object v = values.get(key);
        if (v == null) {
            return defValues;
        }
        Set<String> set = new HashSet<>();
        for (Object o : (Iterable<?>) v) {
            set.add((String) o);
        }
        return set;
    }

    @Override
    public synchronized int getInt(String key, int defValue) {
        Object v = values.get(key);
        return v == null ? defValue : ((Number) v).intValue();
    }

    @Override
    public synchronized long getLong(String key, long defValue) {
        Object v = values.get(key);
        return v == null ? defValue : ((Number) v).longValue();
    }

    @Override
    public synchronized float getFloat(String key, float defValue) {
        Object v = values.get(key);
        return v == null ? defValue : ((Number) v).floatValue();
    }

    @Override
    public synchronized boolean getBoolean(String key, boolean defValue) {
        Object v = values.get(key);
        return v == null ? defValue : (Boolean) v;
    }

    @Override
    public synchronized boolean contains(String key) {
        return values.containsKey(key);
    }

    /** As in MMKV, the store is its own editor: every change is written at once. */
    @Override
    public Editor edit() {
        return this;
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        throw new UnsupportedOperationException("Not implement in MMKV");
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        throw new UnsupportedOperationException("Not implement in MMKV");
    }

    @Override
    public Editor putString(String key, String value) {
        return put(key, value);
    }

    @Override
    public Editor putStringSet(String key, Set<String> values) {
        return put(key, values == null ? null : new ArrayList<>(values));
    }

    @Override
    public Editor putInt(String key, int value) {
        return put(key, value);
    }

    @Override
    public Editor putLong(String key, long value) {
        return put(key, value);
    }

    @Override
    public Editor putFloat(String key, float value) {
        return put(key, value);
    }

    @Override
    public Editor putBoolean(String key, boolean value) {
        return put(key, value);
    }

    @Override
    public Editor remove(String key) {
        return put(key, null);
    }

    @Override
    public synchronized Editor clear() {
        values.clear();
        return save();
    }

    @Override
    public boolean commit() {
        return true;
    }

    /**
     * Empty here because put has already written the file, whereas MMKV's apply asks for an
     * asynchronous sync.
     */
    @Override
    public void apply() {
    }
}
