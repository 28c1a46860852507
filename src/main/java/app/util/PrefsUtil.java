/*
 * Lazily opens one private SharedPreferences file, named after the package plus "_main_prefs", and
 * keeps it in a static field. The shared field lets every accessor open it on first use. The
 * declare flag defaults to true until setNeedsDeclare stores false.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {
    public static SharedPreferences prefs;

    public static boolean hasRequestedPermission(Context context) {
        if (prefs == null) {
            initPrefs(context);
        }

        return prefs.getBoolean("p.has.request.permission", false);
    }


    public static void initPrefs(Context context) {
        if (prefs == null) {
            // The null check makes repeat calls reuse the first instance.
            prefs = context.getSharedPreferences(context.getPackageName() + "_main_prefs", Context.MODE_PRIVATE);
        }
    }

    public static boolean needsDeclare(Context context) {
        if (prefs == null) {
            initPrefs(context);
        }

        return prefs.getBoolean("p.has.show.declare", true);
    }

    public static void setNeedsDeclare(Context context, boolean needed) {
        if (prefs == null) {
            initPrefs(context);
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("p.has.show.declare", needed);
        // commit writes synchronously; its success result is ignored.
        editor.commit();
    }
}
