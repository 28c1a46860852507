package com.melberia.wxyydc;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.melberia.wxyydc.activity.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.model.AppState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
    }

    @Test
    public void acceptingTheDeclarationLoadsInitInfoAndOpensMain() throws Exception {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView content = dialog.findViewById(R.id.tv_content);
        assertTrue(content.getText().toString().contains("用户协议"));
        dialog.findViewById(R.id.btn_ok).performClick();
        TestHost.waitFor(() -> AppState.instance != null && !AppState.instance.vipInfos.isEmpty());
        TestHost.waitFor(() -> shadowOf(activity).getNextStartedActivity() != null || activity.isFinishing());
        assertTrue(activity.isFinishing());
    }
}
