/*
 * Tests for the rate prompt. MainActivity asks for RateActivity on resume only when RatePrompter's
 * conditions hold, and RateActivity shows a dialog whose rating decides what a commit does.
 * PictureUtils.useFreeCount(2, 1) is called before each check to meet the usage condition. Review
 * mode (configInfo.shms), two earlier showings, a rating already given or a cancel made today each
 * hold the prompt back. The cancel day is stored in prefs as "p.show.rate.lastday" in yyyyMMdd
 * form, which the last test rewrites.
 */
package com.melberia.wxyydc;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;

import com.melberia.wxyydc.activity.RateActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.model.AppState;
import app.settings.InitManager;
import app.settings.RatePrompter;
import app.util.PrefsUtil;
import common.util.PictureUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RatePromptTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void mainOpensThePromptOnResumeOnlyUnderItsConditions() throws Exception {
        // Each main.pause().resume() re-runs the resume check; nextRate() then tells whether it
        // started the prompt.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TestHost.waitFor(() -> InitManager.instance.initialized);
        assertNull(nextRate()); // nothing exported or merged yet
        PictureUtils.useFreeCount(2, 1);
        main.pause().resume();
        // Building RateActivity from the started intent actually shows the prompt, and each
        // showing counts toward the limit checked at the end.
        Robolectric.buildActivity(RateActivity.class, nextRate()).setup();
        AppState.instance.configInfo.shms = true; // review mode
        main.pause().resume();
        // Review mode blocks the prompt even though the other conditions hold.
        assertNull(nextRate());
        AppState.instance.configInfo.shms = false;
        main.pause().resume();
        // The second showing; after it the limit is reached.
        Robolectric.buildActivity(RateActivity.class, nextRate()).setup();
        main.pause().resume();
        assertNull(nextRate()); // shown twice already
    }

    @Test
    public void fourStarsOpenTheMarketAndTwoShowTheCommentBox() throws Exception {
        PictureUtils.useFreeCount(2, 1);
        RateActivity rate = Robolectric.buildActivity(RateActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RatingBar bar = dialog.findViewById(R.id.ratingBar);
        View comment = dialog.findViewById(R.id.et_comment);
        // The dialog opens at 3 stars with the comment box hidden.
        assertEquals(3f, bar.getRating(), 0f);
        assertEquals(View.GONE, comment.getVisibility());
        bar.setRating(2f);
        // Two stars reveal the comment box and four hide it again, so the box follows the rating
        // live.
        assertEquals(View.VISIBLE, comment.getVisibility());
        bar.setRating(4f);
        assertEquals(View.GONE, comment.getVisibility());
        dialog.findViewById(R.id.btn_commit).performClick();
        // A four star commit starts a market view for this app's package, thanks the user and
        // closes the prompt.
        Intent market = shadowOf(rate).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.melberia.wxyydc", market.getDataString());
        assertEquals("若有帮到您，在应用商店给我们个好评吧，谢谢！", ShadowToast.getTextOfLatestToast());
        assertTrue(rate.isFinishing());
        assertFalse(RatePrompter.shouldShowRatePrompt(app)); // rated: never again

        // Built directly, RateActivity shows its dialog even though shouldShowRatePrompt is now
        // false; only MainActivity checks that.
        RateActivity low = Robolectric.buildActivity(RateActivity.class).setup().get();
        dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(2f);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.et_comment).getVisibility());
        dialog.findViewById(R.id.btn_commit).performClick();
        // A low rating commits without leaving the app, only a submitted toast.
        assertNull(shadowOf(low).getNextStartedActivity());
        assertEquals("已提交！", ShadowToast.getTextOfLatestToast());
        assertTrue(low.isFinishing());
    }

    @Test
    public void cancelRemembersTodayOnly() throws Exception {
        PictureUtils.useFreeCount(2, 1);
        assertTrue(RatePrompter.shouldShowRatePrompt(app));
        RateActivity rate = Robolectric.buildActivity(RateActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_cancel).performClick();
        // Cancel both dismisses the dialog and finishes the activity, starting nothing.
        assertFalse(dialog.isShowing());
        assertTrue(rate.isFinishing());
        assertNull(shadowOf(rate).getNextStartedActivity());
        // Today's cancel is now stored, so the prompt is held back for the rest of the day.
        assertFalse(RatePrompter.shouldShowRatePrompt(app));
        // The same cancel made a day earlier no longer holds it back.
        String yesterday = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - 24L * 3600 * 1000));
        // commit() writes synchronously, so the check on the next line reads the replaced day.
        PrefsUtil.prefs.edit().putString("p.show.rate.lastday", yesterday).commit();
        assertTrue(RatePrompter.shouldShowRatePrompt(app));
    }

    /** The prompt's start, if Main asked for one since the last look. */
    private Intent nextRate() {
        Intent intent;
        // Starts of other screens are popped and skipped; a null return means the queue was
        // emptied without a prompt.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && RateActivity.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }
}
