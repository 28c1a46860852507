/*
 * Robolectric tests of the launch screen's declaration dialog. Accepting it loads init info from
 * the server and opens MainActivity, its two links open WebViewActivity pages, and declining or
 * backing out finishes with nothing opened. Before a second launch each test clears
 * PrefsUtil.prefs so prefs are read from storage again, as in a new process; that shows whether
 * the earlier answer was kept.
 */
package com.melberia.wxyydc;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.melberia.wxyydc.activity.SplashActivity;
import com.melberia.wxyydc.activity.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.model.AppState;
import app.util.PrefsUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
    }

    @Test
    public void acceptingTheDeclarationLoadsInitInfoAndOpensMainAndTheNextLaunchSkipsIt() throws Exception {
        // setup() runs through resume, so the dialog is already showing here.
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView content = dialog.findViewById(R.id.tv_content);
        assertTrue(content.getText().toString().contains("用户协议"));
        dialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(dialog.isShowing());
        // vipInfos filling in shows the server's init answer has been applied; the second wait
        // then covers the screen finishing and MainActivity starting.
        TestHost.waitFor(() -> AppState.instance != null && !AppState.instance.vipInfos.isEmpty());
        TestHost.waitFor(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A later start of the app (its prefs read afresh) goes straight on to Main.
        PrefsUtil.prefs = null;
        SplashActivity second = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Still one dialog shown in total: the second launch shows none.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        TestHost.waitFor(second::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theDeclarationLinksOpenTheirWebPages() throws Exception {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.tv_content);
        tap(content, "用户协议");
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("用户协议", page.getStringExtra("extra.title"));
        assertEquals("http://docs.example/user_agreement.html", page.getStringExtra("extra.url"));
        tap(content, "隐私政策");
        page = shadowOf(activity).getNextStartedActivity();
        assertEquals("隐私政策", page.getStringExtra("extra.title"));
        assertEquals("http://docs.example/privacy_policy.html", page.getStringExtra("extra.url"));
        // Following a link leaves the dialog up, so the user comes back to it.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void decliningOrBackingOutClosesTheAppAndAsksAgainNextTime() throws Exception {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
        // Gives any background work time to show; AppState must stay null because declining loads
        // nothing.
        TestHost.settle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(AppState.instance);

        // Nothing was saved on declining, so the next launch asks again with a new dialog.
        PrefsUtil.prefs = null;
        SplashActivity second = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again != dialog && again.isShowing());
        // cancel() takes the dialog's cancel path, as back does; the screen must finish on that as
        // well.
        again.cancel();
        TestHost.settle();
        assertTrue(second.isFinishing());
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    /** Clicks the link set over the first occurrence of word (its span must cover the whole word). */
    static void tap(TextView view, String word) {
        Spanned text = (Spanned) view.getText();
        // Only the first occurrence of the word is tapped.
        int start = text.toString().indexOf(word);
        ClickableSpan[] links = text.getSpans(start, start + word.length(), ClickableSpan.class);
        // Exactly one link must lie over the word and start and end at its bounds; a link covering
        // more or less text fails here.
        assertEquals(1, links.length);
        assertEquals(start, text.getSpanStart(links[0]));
        assertEquals(start + word.length(), text.getSpanEnd(links[0]));
        // The span is clicked directly, with no touch events.
        links[0].onClick(view);
    }
}
