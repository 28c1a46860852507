package com.melberia.wxyydc;

import android.Manifest;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melberia.wxyydc.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;
import java.io.FileOutputStream;

import stub.server.AppServer;

/**
 * The start (not a test: surefire's default includes skip it): `mvn -q test -Dtest=RunApp`.
 * Does the host's part only: grants the install-time permissions, runs the server stand-in on this machine (the manifest's API_HOST),
 * launches the app as Android does (MainApplication, then the launcher SplashActivity), lets the
 * main looper run, prints the texts on screen and writes a PNG of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {
    @Test
    public void run() throws Exception {
        AppServer server = AppServer.start(18620);
        // Android grants the normal permissions the manifest asks for at install.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        try {
            SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
            ShadowLooper.idleMainLooper();
            View root = activity.getWindow().getDecorView();
            System.out.println("SCREEN " + activity.getClass().getSimpleName() + ":");
            printTexts(root);
            Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            root.draw(canvas);
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (!dialog.isShowing()) {
                    continue;
                }
                View dialogRoot = dialog.getWindow().getDecorView();
                System.out.println("DIALOG:");
                printTexts(dialogRoot);
                canvas.drawColor(Color.argb(120, 0, 0, 0));
                canvas.save();
                canvas.translate((root.getWidth() - dialogRoot.getWidth()) / 2f, (root.getHeight() - dialogRoot.getHeight()) / 2f);
                dialogRoot.draw(canvas);
                canvas.restore();
            }
            File out = new File("target/screenshots/start.png");
            out.getParentFile().mkdirs();
            try (FileOutputStream os = new FileOutputStream(out)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            System.out.println("PNG: " + out.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
