/*
 * Robolectric tests of four screens: the about screen, the device info screen, the web page screen
 * and the prompt screen. Each test builds its activity with setup(), which creates, starts and
 * resumes it, then reads views through the text helper and clicks them. The checks cover the
 * intents the shadow records, toasts, the clipboard and whether the screen is finishing. Before
 * each test, TestHost resets the app's singletons and starts the local server. The about test
 * loads init info from that server before it builds its screen.
 */
package com.melberia.wxyydc;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melberia.wxyydc.activity.AboutActivity;
import com.melberia.wxyydc.activity.DeviceInfoActivity;
import com.melberia.wxyydc.activity.DialogActivity;
import com.melberia.wxyydc.activity.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import app.model.AppState;
import app.settings.InitManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Taken fresh before each test; system services, the clipboard and shadowOf(app) checks all go
     * through it.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Must come first: it clears prefs and singletons so no state carries over from another
        // test, and it starts the server the app's requests go to.
        TestHost.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void aboutShowsVersionAndQqAndOpensThePagesAndQqChat() throws Exception {
        // Init info loads in the background; waitFor pumps the main looper until initialized is
        // set and no request is still running, so the screen built next sees the loaded values.
        InitManager.getInstance(app).loadInitInfo();
        TestHost.waitFor(() -> InitManager.instance.initialized);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("V1.0.0", text(about, R.id.tv_version));
        assertEquals("QQ客服：800000001", text(about, R.id.tv_qq));
        about.findViewById(R.id.rl_user_agree).performClick();
        // getNextStartedActivity removes the intent it returns, so each click's intent is read
        // once and the next call sees only later starts.
        Intent page = shadowOf(about).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("用户协议", page.getStringExtra("extra.title"));
        assertEquals("http://docs.example/user_agreement.html", page.getStringExtra("extra.url"));
        about.findViewById(R.id.rl_user_privacy).performClick();
        page = shadowOf(about).getNextStartedActivity();
        assertEquals("隐私政策", page.getStringExtra("extra.title"));
        assertEquals("http://docs.example/privacy_policy.html", page.getStringExtra("extra.url"));
        about.findViewById(R.id.rlQQGroup).performClick();
        Intent chat = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800000001", chat.getDataString());

        // With no QQ on the phone nothing can take the chat: a toast says so.
        shadowOf(app).checkActivities(true);
        about.findViewById(R.id.rlQQGroup).performClick();
        // The toast may be posted to the looper, so queued work runs before the check.
        TestHost.settle();
        assertNull(shadowOf(about).getNextStartedActivity());
        assertEquals("抱歉，您未安装手机QQ或安装的版本不支持，请先安装新版本QQ！", ShadowToast.getTextOfLatestToast());
        about.findViewById(R.id.btn_back).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void deviceInfoShowsTheFieldsAndCopiesTheOpenId() throws Exception {
        // A fresh AppState, so the openId set next is the one the screen reads.
        AppState.instance = new AppState();
        AppState.instance.userInfo.openId = "a1b2c3d4e5f60718";
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // The RAM text is expected as 5.59 GB: 6,000,000,000 / 1024³ ≈ 5.588, rounded to two
        // places.
        memory.totalMem = 6000000000L;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        // 1,000,000 total, 300,000 free and 250,000 available blocks; with 4096-byte blocks the
        // screen must show available over total (1,024,000,000 of 4,096,000,000 bytes), not the
        // free count.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 300000, 250000);
        ActivityController<DeviceInfoActivity> controller = Robolectric.buildActivity(DeviceInfoActivity.class).setup();
        DeviceInfoActivity info = controller.get();
        assertEquals(Build.BRAND, text(info, R.id.tv_brand));
        assertEquals(Build.MODEL, text(info, R.id.tv_model));
        assertEquals(Build.VERSION.RELEASE, text(info, R.id.tv_api_level));
        assertEquals("5.59 GB", text(info, R.id.tv_ram));
        assertEquals(Formatter.formatFileSize(info, 250000L * 4096) + " / " + Formatter.formatFileSize(info, 1000000L * 4096),
                text(info, R.id.tv_storage));
        // CPU text comes from the machine running the test, so only its presence is checked.
        assertFalse(text(info, R.id.tv_cpu).isEmpty());
        assertEquals("a1b2c3d4e5f60718", text(info, R.id.tvOpenId));
        info.findViewById(R.id.rlOpenId).performClick();
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        assertEquals("a1b2c3d4e5f60718", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("内容已复制到剪贴板", ShadowToast.getTextOfLatestToast());

        // Back on the screen after another user signed in, it shows theirs.
        AppState.instance.userInfo.openId = "99aa88bb77cc66dd";
        // Pausing and resuming the same instance re-runs onResume; the openId text has to be
        // refreshed there, not only at creation.
        controller.pause().resume();
        assertEquals("99aa88bb77cc66dd", text(info, R.id.tvOpenId));
        info.findViewById(R.id.btn_back).performClick();
        assertTrue(info.isFinishing());

        // The finish prompt's OK closes its screen.
        DeviceInfoActivity other = Robolectric.buildActivity(DeviceInfoActivity.class).setup().get();
        // A second screen, since the first is already finishing; the text argument is not checked.
        other.showFinishDialog("x");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void webPageShowsTheTitleLoadsTheUrlAndTracksProgress() {
        String url = "http://docs.example/privacy_policy.html";
        // Same extra keys the about screen puts on its page intents.
        Intent intent = new Intent(app, WebViewActivity.class).putExtra("extra.title", "隐私政策").putExtra("extra.url", url);
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("隐私政策", text(web, R.id.tv_title));
        WebView view = web.findViewById(R.id.wb_webview);
        // The page is loaded while the screen is set up, with no click needed.
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        ProgressBar bar = web.findViewById(R.id.pb_progress);
        WebViewClient client = shadowOf(view).getWebViewClient();
        WebChromeClient chrome = shadowOf(view).getWebChromeClient();
        // Robolectric's WebView loads nothing, so the clients are driven by hand, page start first
        // as a real load would do.
        client.onPageStarted(view, url, null);
        chrome.onProgressChanged(view, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());
        // At 100 the bar hides.
        chrome.onProgressChanged(view, 100);
        assertEquals(View.GONE, bar.getVisibility());

        // A link on the page opens in the same screen.
        assertTrue(client.shouldOverrideUrlLoading(view, "http://docs.example/user_agreement.html"));
        assertEquals("http://docs.example/user_agreement.html", shadowOf(view).getLastLoadedUrl());
        assertNull(shadowOf(web).getNextStartedActivity());
        web.findViewById(R.id.btn_back).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void promptScreenShowsItsTextAndOkClosesIt() {
        // The line break must survive into the dialog text.
        String content = "无需任何选择，\n直接点击【使用此文件夹】即可";
        Intent intent = new Intent(app, DialogActivity.class).putExtra("extra.content", content);
        DialogActivity prompt = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
        // The screen shows its content in a dialog; OK must both dismiss it and finish the screen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(content, ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        assertFalse(prompt.isFinishing());
        dialog.findViewById(R.id.btnOk).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(prompt.isFinishing());
    }

    /**
     * Throws if the id is missing from the layout or is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
