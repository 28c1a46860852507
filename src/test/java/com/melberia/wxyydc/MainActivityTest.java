/*
 * Robolectric tests of MainActivity's bottom tabs and of its reaction to connectivity changes. The
 * first test switches among the home, records and mine pages and checks that a page leaving view
 * is hidden but kept added. It then recreates the activity, checks the selected tab comes back,
 * and counts the local broadcast receivers left behind. The second test sends system connectivity
 * broadcasts and checks that init info is fetched only while InitManager.instance.initialized is
 * false. Both tests share the AppState.instance and InitManager.instance singletons, which the
 * second test overwrites directly.
 */
package com.melberia.wxyydc;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melberia.wxyydc.fragment.HomeFragment;
import com.melberia.wxyydc.fragment.ManageFragment;
import com.melberia.wxyydc.fragment.MimeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import app.model.AppState;
import app.settings.InitManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
    }

    @Test
    public void theBottomTabsSwitchPagesThatKeepTheirStateAndSurviveRecreation() throws Exception {
        // setup() drives the activity through create, start, resume and visible, so the first page
        // is already attached when shown() looks.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Fragment home = shown(activity, HomeFragment.class);
        // Each tab click is followed by TestHost.settle() before checking, so the fragment
        // transaction it starts has run.
        activity.findViewById(R.id.nav_manage).performClick();
        TestHost.settle();
        Fragment records = shown(activity, ManageFragment.class);
        // Hidden and still added means the home page kept its instance and view state instead of
        // being replaced.
        assertTrue(home.isHidden() && home.isAdded());
        activity.findViewById(R.id.nav_home).performClick();
        TestHost.settle();
        // assertSame proves the tab brought back the very same fragment object, not a new one.
        assertSame(home, shown(activity, HomeFragment.class));
        assertTrue(records.isHidden() && records.isAdded());
        activity.findViewById(R.id.nav_mime).performClick();
        TestHost.settle();
        shown(activity, MimeFragment.class);
        assertTrue(home.isHidden() && records.isHidden());

        // recreate() tears the activity down and builds a new one from saved state, so
        // controller.get() must be read again afterwards.
        controller.recreate();
        TestHost.settle();
        activity = controller.get();
        // The mine tab selected before recreation is still the one shown.
        shown(activity, MimeFragment.class);
        activity.findViewById(R.id.nav_manage).performClick();
        TestHost.settle();
        shown(activity, ManageFragment.class);
        // "fragment2" is the mine page's tag, the same one MineTest looks it up by.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("fragment2").isHidden());
        // The old pages' receivers went with their views: one each is left.
        assertEquals(1, receivers("com.melberia.wxyydc.exported"));
        assertEquals(1, receivers("com.melberia.wxyydc.userinfo"));
    }

    /** How many receivers the app's local broadcasts have for an action. */
    @SuppressWarnings("unchecked")
    private static int receivers(String action) throws Exception {
        // mActions is a private field of LocalBroadcastManager mapping each action to its receiver
        // records; getDeclaredField throws NoSuchFieldException if the library ever lacks it.
        Field actions = LocalBroadcastManager.class.getDeclaredField("mActions");
        actions.setAccessible(true);
        List<?> list = ((Map<String, List<?>>) actions.get(LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()))).get(action);
        // An action nobody has registered for has no map entry, so null counts as zero receivers.
        return list == null ? 0 : list.size();
    }

    @Test
    public void aConnectedNetworkLoadsInitInfoOnlyWhileNotLoaded() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The launch starts its own init load; waiting for it means later loads can only come from
        // the broadcasts.
        TestHost.waitFor(() -> InitManager.instance.initialized);
        AppState blank = new AppState();
        // A fresh object as AppState.instance lets assertSame detect whether any load replaced or
        // refilled state afterwards.
        AppState.instance = blank;
        broadcast(NetworkInfo.State.CONNECTED);
        pause();
        // Already initialized, so a connected network must leave the blank state untouched.
        assertSame(blank, AppState.instance);

        // Clearing the flag makes the next connected broadcast the only thing that may load; the
        // disconnected one must not.
        InitManager.instance.initialized = false;
        broadcast(NetworkInfo.State.DISCONNECTED);
        pause();
        assertSame(blank, AppState.instance);
        broadcast(NetworkInfo.State.CONNECTED);
        TestHost.waitFor(() -> InitManager.instance.initialized);
        // The load that follows fills the state with the answer's QQ number and its three VIP
        // entries.
        assertEquals("800000001", AppState.instance.qqInfo.num);
        assertEquals(3, AppState.instance.vipInfos.size());
    }

    /** The one page visible in the container, of the given type, under the tag of its tab. */
    private static Fragment shown(MainActivity activity, Class<?> type) {
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment visible = null;
        for (Fragment f : fm.getFragments()) {
            if (!f.isHidden()) {
                // A second unhidden fragment fails here, because visible is no longer null.
                assertEquals(null, visible);
                visible = f;
            }
        }
        // With no unhidden fragment, visible stays null and isInstance(null) is false, so this
        // also rejects zero pages shown.
        assertTrue(type.isInstance(visible));
        assertFalse(visible.isDetached());
        return visible;
    }

    private static void broadcast(NetworkInfo.State state) {
        // The detailed state is chosen to match the coarse state, so CONNECTED gives a connected
        // Wi-Fi network and anything else a disconnected one.
        NetworkInfo info = ShadowNetworkInfo.newInstance(state == NetworkInfo.State.CONNECTED
                        ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, state);
        // This is a global system broadcast, CONNECTIVITY_ACTION carrying the NetworkInfo extra,
        // not the app's local broadcast manager.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
    }

    /** Time enough for a request to the server stand-in on this machine to come back. */
    private static void pause() throws InterruptedException {
        // A fixed number of settle rounds, not a wait on a condition, because the checks after it
        // expect nothing to change.
        for (int i = 0; i < 5; i++) {
            TestHost.settle();
        }
    }
}
