package com.luck.picture.lib.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {

    /**
     * Shows a short toast. Callers may be on any thread (network callbacks among them), so the
     * toast is shown on the main thread.
     */
    public static void s(Context context, final String text) {
        final Context appContext = context.getApplicationContext();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
