/*
 * Holds the Android context that scanners use, and lazily creates one shared executor that runs
 * posted tasks on the main thread.
 */
package app.audio;

import android.content.Context;

import java.util.concurrent.Executor;

public class BaseScanner {
    public Context context;

    public BaseScanner(Context context) {
        this.context = context;
    }

    public static Executor executor;
    public static Executor getExecutor() {
        if (executor == null) {
            executor = new MainThreadExecutor();
        }
        return executor;
    }
}
