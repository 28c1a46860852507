/*
 * Exercises BuyVipActivity against the stub AppServer that TestHost.setUp starts. It covers the
 * plan and payment-channel display, ordering through Alipay and WeChat, the order poll, the WeChat
 * pay-result screen, the refusals without login or network, and the leave confirmation. setUp
 * waits for InitManager's first load, and open then waits until the activity's own init request
 * has replaced AppState.instance. A test marks an order paid by setting paidTime on the server's
 * copy, then waits for the activity's paid flag and for member status 100 to follow.
 */
package com.melberia.wxyydc;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melberia.wxyydc.activity.BuyVipActivity;
import com.melberia.wxyydc.activity.LoginSelectActivity;
import com.melberia.wxyydc.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.model.AppState;
import app.model.UserInfo;
import app.settings.InitManager;
import app.util.PrefsUtil;
import stub.server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BuyVipTest {
    AppServer server;
    ActivityController<BuyVipActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = TestHost.setUp();
        InitManager.getInstance(RuntimeEnvironment.getApplication()).loadInitInfo();
        // Opening the screen before this load finishes would race two init requests.
        TestHost.waitFor(() -> InitManager.instance.initialized);
    }

    /** A user the server knows, logged in on the device. */
    private void logIn() {
        AppServer.User user = new AppServer.User();
        user.id = "1";
        user.openId = "buyer";
        user.type = 1;
        user.code = "qq-buyer";
        // The server looks users up by openId, so the user must be both registered there and set
        // on the device.
        server.users.put(user.openId, user);
        AppState.instance.userInfo.openId = user.openId;
    }

    /** Opens the screen and lets its own init request come back. */
    private BuyVipActivity open() throws Exception {
        AppState before = AppState.instance;
        controller = Robolectric.buildActivity(BuyVipActivity.class).setup();
        // A new AppState instance shows that the activity's own init reply has arrived; settle
        // then lets the UI catch up.
        TestHost.waitFor(() -> AppState.instance != before);
        TestHost.settle();
        return controller.get();
    }

    private String buyWith(BuyVipActivity activity, int payRow) throws Exception {
        activity.findViewById(payRow).performClick();
        activity.findViewById(R.id.btnBuy).performClick();
        // The order exists on the server only after the asynchronous request lands, so the test
        // waits for it.
        TestHost.waitFor(() -> !server.orders.isEmpty());
        // Each test starts with an empty order map and buys once before this call, so the first
        // key is this order.
        return server.orders.keySet().iterator().next();
    }

    @Test
    public void plansAndChannelsShowAndAnAlipayOrderAnswersUnpaid() throws Exception {
        logIn();
        BuyVipActivity activity = open();
        LinearLayout items = activity.findViewById(R.id.ll_tc_items);
        // The stub serves three plans, and the first one is selected by default.
        assertEquals(3, items.getChildCount());
        View first = items.getChildAt(0);
        assertEquals("永久会员", ((TextView) first.findViewById(R.id.tv_tc_name)).getText().toString());
        assertTrue(first.findViewById(R.id.rl_item).isSelected());
        TextView original = first.findViewById(R.id.tv_original_price);
        assertEquals("原价198.0元", original.getText().toString());
        // The original price is struck through through the paint flag, not through text markup.
        assertTrue((original.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // The second plan hides the ll_xsth block that the first plan shows.
        assertEquals(View.GONE, items.getChildAt(1).findViewById(R.id.ll_xsth).getVisibility());
        assertFalse(items.getChildAt(1).findViewById(R.id.rl_item).isSelected());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_zfb).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_wx).getVisibility());
        // Alipay is the preselected channel.
        assertTrue(activity.findViewById(R.id.rb_zfb).isSelected());

        // Selecting a plan clears the selection of the previous one.
        items.getChildAt(1).findViewById(R.id.rl_item).performClick();
        assertFalse(first.findViewById(R.id.rl_item).isSelected());
        String orderNo = buyWith(activity, R.id.rb_zfb);
        AppServer.Order order = server.orders.get(orderNo);
        assertEquals("年卡会员", order.plan.getString("name"));
        // Channel type 1 is the Alipay row chosen here.
        assertEquals(1, order.channel.getIntValue("type"));
        // The Alipay order ends with the "支付失败" (payment failed) toast, while the activity still
        // keeps the order number and stays unpaid.
        TestHost.waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(orderNo, activity.orderNo);
        assertFalse(activity.paid);
    }

    @Test
    public void weChatOrderSendsPayRequestAndThePollFromResumeMarksItPaid() throws Exception {
        // WeChat must be installed for the WeChat pay request to be started.
        TestHost.installWeChat();
        logIn();
        BuyVipActivity activity = open();
        String orderNo = buyWith(activity, R.id.rb_wx);
        TestHost.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent toWeChat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        assertEquals("wx0000000000000001", toWeChat.getStringExtra("_wxapi_payreq_appid"));
        // The pay request's extData carries the buyer's openId.
        assertEquals("buyer", toWeChat.getStringExtra("_wxapi_payreq_extdata"));

        UserInfo before = AppState.instance.userInfo;
        // Resuming the screen queues another poll of the order.
        controller.pause().resume();
        // Every poll queued so far (from opening and from this resume) comes due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // A poll replaces userInfo, so a new object shows that a reply has come back even while
        // the order is unpaid.
        TestHost.waitFor(() -> AppState.instance.userInfo != before);
        TestHost.settle();
        assertFalse(activity.paid);
        assertEquals(0, AppState.instance.userInfo.vipStatus);

        // The poll goes on while the order is pending, so a later payment is seen without a resume.
        server.orders.get(orderNo).paidTime = System.currentTimeMillis();
        TestHost.waitFor(() -> activity.paid);
        assertEquals(100, AppState.instance.userInfo.vipStatus);
        // A paid order opens the success dialog, whose text points the user to exporting.
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.tv_content);
        assertEquals("您已成功购买服务，快去导出数据吧！", text.getText().toString());
    }

    @Test
    public void payResultBroadcastUpdatesTheState() throws Exception {
        TestHost.installWeChat();
        logIn();
        BuyVipActivity activity = open();
        String orderNo = buyWith(activity, R.id.rb_wx);
        // The pay result must come after the activity has recorded the order number, or it would
        // have no order to check.
        TestHost.waitFor(() -> orderNo.equals(activity.orderNo));
        PayResp resp = new PayResp();
        resp.errCode = PayResp.ErrCode.ERR_USER_CANCEL;
        // WXPayEntryActivity receives the PayResp in its intent; a user cancel gives the "支付取消"
        // (payment cancelled) toast and leaves the order unpaid.
        Robolectric.buildActivity(WXPayEntryActivity.class, TestHost.weChatAnswer(resp)).create();
        TestHost.waitFor(() -> "支付取消".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.paid);

        server.orders.get(orderNo).paidTime = System.currentTimeMillis();
        resp.errCode = PayResp.ErrCode.ERR_OK;
        // ERR_OK makes the activity check the order, which the server now reports as paid.
        Robolectric.buildActivity(WXPayEntryActivity.class, TestHost.weChatAnswer(resp)).create();
        TestHost.waitFor(() -> activity.paid);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals(100, AppState.instance.userInfo.vipStatus);
        // The saved init info holds the user as a JSON string nested in JSON, hence the escaped
        // quotes around vipStatus.
        assertTrue(PrefsUtil.prefs.getString("p.init.info", "").contains("\\\"vipStatus\\\":100"));
    }

    @Test
    public void buyingIsRefusedWithoutNetworkOrLogin() throws Exception {
        BuyVipActivity activity = open();
        // Without an openId, buying opens the login screen instead of placing an order.
        activity.findViewById(R.id.btnBuy).performClick();
        TestHost.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginSelectActivity.class.getName(), login.getComponent().getClassName());

        logIn();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).clearAllNetworks();
        // With no active network the buy button only shows a toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.findViewById(R.id.btnBuy).performClick();
        assertEquals("请先连接网络！", ShadowToast.getTextOfLatestToast());
        // settle gives any stray request time to land before the test checks that no order was
        // created.
        TestHost.settle();
        assertTrue(server.orders.isEmpty());
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        BuyVipActivity activity = open();
        activity.findViewById(R.id.btn_back).performClick();
        // The commit button, the first dialog button, keeps the user on the page.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_commit).performClick();
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.btn_back).performClick();
        TextView leave = ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel);
        assertEquals("离开", leave.getText().toString());
        // The cancel button, labelled "离开" (leave), finishes the activity.
        leave.performClick();
        assertTrue(activity.isFinishing());
    }
}
