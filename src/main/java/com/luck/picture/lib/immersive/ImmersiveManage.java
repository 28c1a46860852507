/*
 * Sets the colours of both system bars and the shade of the status-bar icons in one call on the
 * activity's window.
 */
package com.luck.picture.lib.immersive;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

public class ImmersiveManage {

    /**
     * Colours the status and navigation bars; darkStatusBarIcons draws the status bar's icons
     * dark, for a light bar.
     */
    public static void immersiveAboveAPI23(AppCompatActivity activity, int statusBarColor,
                                           int navigationBarColor, boolean darkStatusBarIcons) {
        Window window = activity.getWindow();
        // The translucent-status flag has to be cleared and the bar-backgrounds flag set, or the
        // colour calls below have no effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(statusBarColor);
        window.setNavigationBarColor(navigationBarColor);
        View decorView = window.getDecorView();
        // Starts from the current flags, so only the light-status-bar bit changes and every other
        // visibility bit keeps its value.
        int flags = decorView.getSystemUiVisibility();
        if (darkStatusBarIcons) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }
}
