package com.alipay.apmobilesecuritysdk.f;

import android.content.Context;
import android.os.Environment;

import app.util.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Each value is passed through e.b.c.a.a.a.a.b, b() on write and d() on read, both with the key
 * from a(). Empty names, keys and stored values end as null, and failures are swallowed.
 */
public class a {
	public static String a(Context context, String prefsName, String key) {
		if (context != null) {
			if (!CommonUtils.isBlank(prefsName)) {
				if (!CommonUtils.isBlank(key)) {
					try {
						String defaultValue = "";
						// A missing key falls back to an empty string, so it is caught by the
						// emptiness check below and returns null.
						String stored = context.getSharedPreferences(prefsName, 0).getString(key, defaultValue);
						if (CommonUtils.isBlank(stored)) {
							return null;
						}
						return e.b.c.a.a.a.a.b.d(e.b.c.a.a.a.a.b.a(), stored);
					} catch (Throwable ignored) {
					}
				}
			}
		}
		return null;
	}

	/**
	 * Reads one key from the JSON text that CommonUtils.readConfig returns for this name.
	 * Unparsable JSON or a missing key throws inside the try and yields null.
	 */
	public static synchronized String a(String name, String key) {
		try {
			if (!CommonUtils.isBlank(name)) {
				if (!CommonUtils.isBlank(key)) {
					String config = CommonUtils.readConfig(name);
					if (CommonUtils.isBlank(config)) {
						return null;
					}
					String stored = new JSONObject(config).getString(key);
					if (CommonUtils.isBlank(stored)) {
						return null;
					}
					return e.b.c.a.a.a.a.b.d(e.b.c.a.a.a.a.b.a(), stored);
				}
			}
			return null;
		} catch (Throwable ignored) {
			return null;
		}
	}

	/**
	 * Writes a single entry through CommonUtils.putPrefs. Nothing is written when the name, key
	 * or context is missing, and any exception is swallowed.
	 */
	public static void a(Context context, String prefsName, String key, String value) {
		if (!CommonUtils.isBlank(prefsName) && !CommonUtils.isBlank(key)) {
			if (context != null) {
				try {
					String encoded = e.b.c.a.a.a.a.b.b(e.b.c.a.a.a.a.b.a(), value);
					HashMap<String, String> hashMap = new HashMap<>();
					hashMap.put(key, encoded);
					CommonUtils.putPrefs(context, prefsName, hashMap);
				} catch (Throwable ignored) {
				}
			}
		}
	}

	/**
	 * Synchronized together with the two-argument read, so the two are not interleaved on this
	 * class.
	 */
	public static synchronized void a(String name, String key, String value) {
		try {
			if (!CommonUtils.isBlank(name)) {
				if (!CommonUtils.isBlank(key)) {
					String config = CommonUtils.readConfig(name);
					JSONObject json = new JSONObject();
					// When the existing text does not parse, the merge starts again from an empty
					// object and earlier keys are dropped.
					if (CommonUtils.isNotBlank(config)) {
						try {
							json = new JSONObject(config);
						} catch (Exception ignored) {
							json = new JSONObject();
						}
					}
					json.put(key, e.b.c.a.a.a.a.b.b(e.b.c.a.a.a.a.b.a(), value));
					String text = json.toString();
					try {
						// Stores the merged JSON where CommonUtils.readConfig reads it: the system
						// property with this name, then the file below.
						System.setProperty(name, text);
					} catch (Throwable ignored) {
					}
					if (CommonUtils.isExternalStorageMounted()) {
						String path = ".SystemConfig" + File.separator + name;
						try {
							if (CommonUtils.isExternalStorageMounted()) {
								File file = new File(Environment.getExternalStorageDirectory(), path);
								// A directory at that path is left alone.
								if (!file.isDirectory()) {
									file.getParentFile().mkdirs();
									try (FileOutputStream out = new FileOutputStream(file)) {
										out.write(text.getBytes("UTF-8"));
									}
								}
							}
						} catch (Exception ignored) {
						}
					}
				}
			}
		} catch (Throwable ignored) {
		}
	}
}
