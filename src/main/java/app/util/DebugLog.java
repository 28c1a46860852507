/*
 * Static logging and loading hooks that the pay handler and share helper call without creating an
 * instance.
 */
package app.util;

import java.text.SimpleDateFormat;

public class DebugLog {
    static {
        new SimpleDateFormat("yyyy/MM/dd HH:mm:ss\t");
    }

    public static void hideLoading(){}

    public static void log(){}

    public static void logMessage(String message) {
    }
}
