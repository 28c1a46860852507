/*
 * Tests for the Mine page (MimeFragment) inside a running MainActivity. setUp opens the mine tab
 * once init info has loaded, then drains every activity start recorded so far, so click() returns
 * only the start its own click caused. The first two tests edit AppState.instance.userInfo or
 * configInfo and send the local "userinfo" broadcast through refresh(). They then read the page's
 * texts, drawables and visibility and the intents its rows start. One test serves an avatar from a
 * local HTTP server, which tearDown stops. The last test draws a RoundImageView into a bitmap and
 * samples one pixel.
 */
package com.melberia.wxyydc;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melberia.wxyydc.activity.AboutActivity;
import com.melberia.wxyydc.activity.BuyVipActivity;
import com.melberia.wxyydc.activity.DeviceInfoActivity;
import com.melberia.wxyydc.activity.LoginSelectActivity;
import com.melberia.wxyydc.fragment.MimeFragment;
import com.melberia.wxyydc.view.RoundImageView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

import app.model.AppState;
import app.model.UserInfo;
import app.settings.InitManager;
import app.util.CommonUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Mine page; native graphics (one mode for the class, which has one server) draw its avatar view. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MineTest {
    MainActivity main;
    MimeFragment mine;
    /**
     * Null unless a test calls avatarUrl(); tearDown stops it only in that case.
     */
    HttpServer avatars;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The page's QQ number, group key and config come from the init load, so the checks wait
        // for it.
        TestHost.waitFor(() -> InitManager.instance.initialized);
        main.findViewById(R.id.nav_mime).performClick();
        TestHost.settle();
        // The mine page is looked up by its tab tag, "fragment2".
        mine = (MimeFragment) main.getSupportFragmentManager().findFragmentByTag("fragment2");
        // The empty body is deliberate: each call pops one recorded start, so the loop ends with
        // the queue empty.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }

    @After
    public void tearDown() {
        if (avatars != null) {
            // A delay of 0 closes the server at once instead of waiting for exchanges in progress.
            avatars.stop(0);
        }
    }

    private String text(int id) {
        return ((TextView) mine.getView().findViewById(id)).getText().toString();
    }

    private Intent click(int id) {
        mine.getView().findViewById(id).performClick();
        // Returns null when the click started no activity, which the missing group key check
        // relies on.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private void refresh() throws Exception {
        // The page listens for this local action; settle() lets the receiver redraw before texts
        // are read.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("com.melberia.wxyydc.userinfo"));
        TestHost.settle();
    }

    /** An HTTP server on this machine that answers every path with a small PNG. */
    private String avatarUrl() throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An all-black 8 by 8 PNG, encoded once and served for every request.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        // Port 0 makes the system pick a free port, read back from getAddress() for the URL.
        avatars = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        avatars.createContext("/", exchange -> {
            // The declared length equals the PNG's byte count, so the client reads exactly the
            // image.
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        avatars.start();
        // The file name is arbitrary, since the "/" context matches every path.
        return "http://localhost:" + avatars.getAddress().getPort() + "/a.png";
    }

    @Test
    public void minePageShowsTheUserAndOpensItsScreens() throws Exception {
        // With no login, the page shows its logged-out name and state texts and both the
        // placeholder avatar and the buy button.
        assertEquals("请登录", text(R.id.tvNickname));
        assertEquals("开通会员享受更多服务哦", text(R.id.tvUserState));
        assertEquals(View.VISIBLE, mine.getView().findViewById(R.id.ivAvatar).getVisibility());
        assertEquals(View.VISIBLE, mine.getView().findViewById(R.id.tvBuy).getVisibility());
        // While logged out, the head and the buy button both lead to the login choice.
        assertEquals(LoginSelectActivity.class.getName(), click(R.id.rlHead).getComponent().getClassName());
        assertEquals(LoginSelectActivity.class.getName(), click(R.id.tvBuy).getComponent().getClassName());
        assertEquals(AboutActivity.class.getName(), click(R.id.rlAbout).getComponent().getClassName());
        assertEquals(DeviceInfoActivity.class.getName(), click(R.id.rlQuestion).getComponent().getClassName());
        // The chat URI carries the QQ number the init load put in AppState.
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800000001", click(R.id.rlQQ).getDataString());
        // "%26k%3D" is the URL-encoded "&k=", so the link ends with the group key parameter.
        assertTrue(click(R.id.rlQQGroup).getDataString().endsWith("%26k%3DQn4TkW8pZr2xVb6mLd9sHc3yFj7gEa5u"));
        // Upgrade starts nothing here; only its toast is checked.
        click(R.id.rlUpgrade);
        assertEquals("已经是最新版本了", ShadowToast.getTextOfLatestToast());

        UserInfo user = AppState.instance.userInfo;
        user.openId = "u1";
        user.nickName = "小明";
        user.avatar = avatarUrl();
        user.vipStatus = 100;
        user.vipType = 1000;
        // 30 days in ms is 2,592,000,000, which overflows int, hence the 30L.
        user.endTime = System.currentTimeMillis() + 30L * 24 * 3600 * 1000;
        ImageView icon = mine.getView().findViewById(R.id.ivIcon);
        // Empty before the refresh, so a drawable appearing later shows the avatar was fetched
        // from the server.
        assertNull(icon.getDrawable());
        refresh();
        assertEquals("小明", text(R.id.tvNickname));
        // vipStatus 100 with vipType 1000 counts as a member: the state line shows the formatted
        // expiry day and the icon is state_vip.
        assertEquals("会员有效期：" + CommonUtils.formatDay(user.endTime), text(R.id.tvUserState));
        ImageView state = mine.getView().findViewById(R.id.ivUserState);
        assertEquals(R.drawable.state_vip, shadowOf(state.getDrawable()).getCreatedFromResId());
        // Logged in, the placeholder avatar is made invisible but keeps its space.
        assertEquals(View.INVISIBLE, mine.getView().findViewById(R.id.ivAvatar).getVisibility());
        // The avatar arrives over HTTP off the main thread, so this polls instead of asserting at
        // once.
        TestHost.waitFor(() -> icon.getDrawable() != null);
        // For a logged-in user, buy opens the purchase screen instead of login.
        assertEquals(BuyVipActivity.class.getName(), click(R.id.tvBuy).getComponent().getClassName());
    }

    @Test
    public void reviewModeExpiryAndMissingGroupKey() throws Exception {
        UserInfo user = AppState.instance.userInfo;
        // Status 101 with the same type is shown as a non-member: the default text and
        // state_unvip.
        user.vipStatus = 101;
        user.vipType = 1000;
        user.openId = "u2";
        refresh();
        assertEquals("开通会员享受更多服务哦", text(R.id.tvUserState));
        ImageView state = mine.getView().findViewById(R.id.ivUserState);
        assertEquals(R.drawable.state_unvip, shadowOf(state.getDrawable()).getCreatedFromResId());

        // Review mode hides the buy entry, and a non-member's state is left as it was.
        AppState.instance.configInfo.shms = true;
        user.vipStatus = 0;
        ((TextView) mine.getView().findViewById(R.id.tvUserState)).setText("");
        refresh();
        assertEquals(View.GONE, mine.getView().findViewById(R.id.tvBuy).getVisibility());
        assertEquals("", text(R.id.tvUserState));

        AppState.instance.qqInfo.groupKey = "";
        // With an empty group key no activity starts, only an error toast.
        assertNull(click(R.id.rlQQGroup));
        assertEquals("抱歉，网络异常，请重启软件后再试", ShadowToast.getTextOfLatestToast());
    }

    /** The avatar view's circle and rounded shapes fill its content area, inside the padding. */
    @Test
    public void roundShapesStayInsideThePadding() {
        // Padding 20 on a 100 by 100 view leaves content from 20 to 80 on each axis, so (50, 22)
        // lies 2 px inside its top edge; cornerRadius 0 leaves only the shape's own edge.
        for (int mode : new int[]{1, 2}) {
            RoundImageView view = new RoundImageView(main);
            view.shapeMode = mode;
            view.cornerRadius = 0;
            view.setPadding(20, 20, 20, 20);
            view.setImageDrawable(new ColorDrawable(Color.RED));
            // Exact specs fix the size, so layout and the pixel position below do not depend on
            // the drawable's size.
            view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 100, 100);
            Bitmap drawn = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(drawn));
            // Near the top of the content area, centred: inside both shapes.
            assertEquals(Color.RED, drawn.getPixel(50, 22));
        }
    }
}
