/*
 * Exercises LoginSelectActivity against the stub AppServer that TestHost.setUp returns. It covers
 * QQ and WeChat answers that create a server user and log in, refused or impossible logins,
 * logout, and account deletion. Each test starts from a new AppState, opens the activity and
 * clicks its buttons. It then feeds back the other app's answer: an activity result for QQ, or a
 * newly created WXEntryActivity for WeChat. Results arrive after the click, so the tests wait for
 * the activity to finish or for AppState.instance to be replaced before checking the server,
 * AppState and saved prefs.
 */
package com.melberia.wxyydc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.melberia.wxyydc.activity.LoginSelectActivity;
import com.melberia.wxyydc.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.model.AppState;
import app.model.UserInfo;
import app.util.PrefsUtil;
import lib.qq.account.auth.AuthAgent;
import lib.qq.api.QqClient;
import stub.server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    AppServer server;

    @Before
    public void setUp() throws Exception {
        server = TestHost.setUp();
        // A new AppState for each test, so a user logged in by one test does not carry into the
        // next.
        AppState.instance = new AppState();
    }

    private LoginSelectActivity open() {
        return Robolectric.buildActivity(LoginSelectActivity.class).setup().get();
    }

    private static Intent qqAnswer(String openId) {
        // Builds the result QQ would hand back: the login action plus a JSON response holding the
        // openid and an access token.
        return new Intent().putExtra("key_action", "action_login").putExtra("key_response",
                "{\"ret\":0,\"openid\":\"" + openId + "\",\"access_token\":\"tok\",\"expires_in\":\"7776000\"}");
    }

    private AppServer.User serverUser(String openId) {
        // Seeds a server user keyed by openId and marks the app as logged in with that same
        // openId, so the activity opens in its logged-in state.
        AppServer.User user = new AppServer.User();
        user.id = "7";
        user.openId = openId;
        user.type = 1;
        user.code = "qq-" + openId;
        server.users.put(openId, user);
        AppState.instance.userInfo.openId = openId;
        AppState.instance.userInfo.nickName = "小明";
        return user;
    }

    @Test
    public void qqAnswerLogsInToServerAndClosesWithUserSaved() throws Exception {
        // Registering QQ's login activity makes QQ count as installed. Without it, the QQ button
        // only toasts and closes, as the refusal test shows.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(AuthAgent.QQ_LOGIN);
        LoginSelectActivity activity = open();
        assertEquals(View.GONE, activity.findViewById(R.id.btn_logout).getVisibility());
        // The nickname and avatar come from the QQ client's token and end up on the server user
        // and in userInfo.
        QqClient.instance.auth.token.nickName = "小明";
        QqClient.instance.auth.token.avatar = "http://localhost/a.png";

        activity.findViewById(R.id.btn_qq).performClick();
        Intent toQq = shadowOf(activity).getNextStartedActivity();
        assertEquals(AuthAgent.QQ_LOGIN, toQq.getComponent());
        // The loading dialog stays up while the QQ answer is pending.
        assertTrue(activity.loadingDialog.isShowing());
        shadowOf(activity).receiveResult(toQq, Activity.RESULT_OK, qqAnswer("QQ0001"));
        TestHost.waitFor(activity::isFinishing);

        AppServer.User user = server.users.values().iterator().next();
        // The server user's code is the openid QQ returned.
        assertEquals("QQ0001", user.code);
        assertEquals("小明", user.nickName);
        assertEquals(user.openId, AppState.instance.userInfo.openId);
        assertEquals("http://localhost/a.png", AppState.instance.userInfo.avatar);
        // The logged-in user is saved in prefs under p.init.info, so the stored text contains its
        // openId.
        assertTrue(PrefsUtil.prefs.getString("p.init.info", "").contains(user.openId));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatButtonSendsAuthAndItsAnswerLogsIn() throws Exception {
        // WeChat must be installed for the button to start it. The auth request carries the
        // userinfo scope and the wx_login state.
        TestHost.installWeChat();
        LoginSelectActivity activity = open();
        activity.findViewById(R.id.btn_wx).performClick();
        Intent toWeChat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        assertEquals("snsapi_userinfo", toWeChat.getStringExtra("_wxapi_sendauth_req_scope"));
        assertEquals("wx_login", toWeChat.getStringExtra("_wxapi_sendauth_req_state"));

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "WXCODE1";
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        // Creating WXEntryActivity with the answer intent replays WeChat's reply. Its code becomes
        // the server user's code, with type 2 instead of the type 1 that serverUser seeds.
        Robolectric.buildActivity(WXEntryActivity.class, TestHost.weChatAnswer(resp)).create();
        TestHost.waitFor(activity::isFinishing);

        AppServer.User user = server.users.values().iterator().next();
        assertEquals(2, user.type);
        assertEquals("WXCODE1", user.code);
        assertEquals(user.openId, AppState.instance.userInfo.openId);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedLoginsLeaveTheUserLoggedOut() throws Exception {
        // WeChat: the user cancels; the screen stays.
        LoginSelectActivity activity = open();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        Robolectric.buildActivity(WXEntryActivity.class, TestHost.weChatAnswer(resp)).create();
        TestHost.waitFor(() -> "已取消登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        // QQ: no QQ app installed.
        activity.findViewById(R.id.btn_qq).performClick();
        assertEquals("未安装QQ，无法使用QQ登录", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // QQ: the user backs out of QQ.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(AuthAgent.QQ_LOGIN);
        activity = open();
        activity.findViewById(R.id.btn_qq).performClick();
        // A cancelled result with no data toasts and finishes. Nothing reaches the server and no
        // openId is set.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals("已取消登录", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        TestHost.settle();
        assertTrue(server.users.isEmpty());
        assertTrue(AppState.instance.userInfo.openId == null);
    }

    @Test
    public void logoutAfterConfirmingClearsTheUser() throws Exception {
        serverUser("u1");
        UserInfo user = AppState.instance.userInfo;
        LoginSelectActivity activity = open();
        // While logged in, the WeChat button is hidden and logout is offered.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_wx).getVisibility());
        activity.findViewById(R.id.btn_logout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancelling the confirm dialog keeps both the user and the screen.
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertEquals("u1", user.openId);
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.btn_logout).performClick();
        // Kept before commit so the wait can tell when AppState.instance is replaced. The old
        // userInfo is then checked for fields cleared to empty strings.
        AppState state = AppState.instance;
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_commit).performClick();
        assertTrue(activity.isFinishing());
        TestHost.waitFor(() -> AppState.instance != state);
        assertEquals("", user.openId);
        assertEquals("", user.nickName);
        assertFalse(PrefsUtil.prefs.getString("p.init.info", "").contains("u1"));
        assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
        // Logout leaves the server account in place, unlike cancelling the account in the next
        // test.
        assertTrue(server.users.containsKey("u1"));
    }

    @Test
    public void cancellingTheAccountAfterConfirmingDeletesItOnTheServer() throws Exception {
        serverUser("u2");
        UserInfo user = AppState.instance.userInfo;
        LoginSelectActivity activity = open();
        // This btn_cancel is the activity's account-cancel button, not a dialog button; it opens a
        // confirm dialog.
        activity.findViewById(R.id.btn_cancel).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        AppState state = AppState.instance;
        dialog.findViewById(R.id.btn_commit).performClick();
        // Waits for the activity to finish and for AppState to be replaced before checking that
        // the server no longer holds u2.
        TestHost.waitFor(() -> activity.isFinishing() && AppState.instance != state);
        assertFalse(server.users.containsKey("u2"));
        assertEquals("", user.openId);
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
    }
}
