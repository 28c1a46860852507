/*
 * Robolectric tests for three pieces: FactoryPools' resetting pool, the helper class a's prefs and
 * config calls, and FilterMenu built with its two code-only constructors. The pool test counts
 * creations and resets through the factory and resetter lambdas. The prefs test writes and reads
 * back through both the SharedPreferences and system-property forms. The menu test opens and
 * dismisses each menu's popup.
 */
package com.melberia.wxyydc;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import androidx.core.util.Pools;

import com.alipay.apmobilesecuritysdk.f.a;
import com.melberia.wxyydc.filtermenu.view.FilterMenu;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.pool.FactoryPools;
import e.e.a.s.k.d_2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The pieces nothing in the app calls: FactoryPools, the encrypted prefs helper and FilterMenu's code-only constructors. */
@RunWith(RobolectricTestRunner.class)
public class UnusedPiecesTest {

    /**
     * Each Item has its own holder, returned by getStateHolder, so the state.a checks below
     * concern one item only.
     */
    static class Item implements FactoryPools.Poolable {
        final d_2.b state = new d_2.b();

        @Override
        public d_2 getStateHolder() {
            return state;
        }
    }

    @Test
    public void poolCreatesWhenEmptyAndResetsOnRelease() {
        List<Item> created = new ArrayList<>();
        List<Item> reset = new ArrayList<>();
        // The backing SimplePool keeps at most one released item; the factory lambda records each
        // creation and the resetter each reset.
        Pools.Pool<Item> pool = new FactoryPools.ResettingPool<>(new Pools.SimplePool<>(1),
                () -> { Item item = new Item(); created.add(item); return item; }, reset::add);
        Item first = pool.acquire();
        Item second = pool.acquire();
        // Both acquires find the pool empty, so the factory runs twice.
        assertEquals(2, created.size());
        assertFalse(first.state.a);

        assertTrue(pool.release(first));
        assertTrue(first.state.a);
        assertSame(first, reset.get(0));
        // The single slot is already full, so release returns false, yet the resetter still ran
        // for this item, making two resets.
        assertFalse(pool.release(second));
        assertEquals(2, reset.size());

        // The stored item comes back with no new creation, and state.a is false again.
        assertSame(first, pool.acquire());
        assertFalse(first.state.a);
        assertEquals(2, created.size());
        // createPool: the same, with no resetting beyond the flag.
        Pools.Pool<Item> plain = FactoryPools.createPool(2, Item::new);
        Item item = plain.acquire();
        assertTrue(plain.release(item));
        assertSame(item, plain.acquire());
    }

    @Test
    public void prefsHelperReadsBackWhatItWrote() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        a.a(context, "sec", "tid", "T-123");
        assertEquals("T-123", a.a(context, "sec", "tid"));
        String stored = context.getSharedPreferences("sec", 0).getString("tid", "");
        // The value stored in SharedPreferences is expected to differ from the text written.
        assertNotEquals("T-123", stored);
        assertNull(a.a(context, "sec", "missing"));
        // An empty key reads back null, even after a write to it.
        a.a(context, "sec", "", "x");
        assertNull(a.a(context, "sec", ""));
        // The config read: the same sealed value, from the named config (a system property).
        System.setProperty("sec.cfg", new JSONObject().put("tid", stored).toString());
        assertEquals("T-123", a.a("sec.cfg", "tid"));
        assertNull(a.a("sec.cfg", "other"));
        // The config write merges into the named config, which the read then finds.
        a.a("sec.cfg", "other", "O-1");
        assertEquals("O-1", a.a("sec.cfg", "other"));
        assertEquals("T-123", a.a("sec.cfg", "tid"));
    }

    @Test
    public void filterMenusBuiltInCodeOpenAFullWidthPopupAndClose() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both constructors go through the same checks.
        for (FilterMenu menu : new FilterMenu[]{new FilterMenu(activity), new FilterMenu(activity, null, 0)}) {
            activity.setContentView(menu);
            menu.setPopupView(new TextView(activity));
            menu.performClick();
            assertTrue(menu.popupWindow.isShowing());
            // The popup is expected to span the full display width.
            assertEquals(activity.getWindowManager().getDefaultDisplay().getWidth(), menu.popupWindow.getWidth());
            menu.popupWindow.dismiss();
            assertFalse(menu.popupWindow.isShowing());
        }
    }
}
