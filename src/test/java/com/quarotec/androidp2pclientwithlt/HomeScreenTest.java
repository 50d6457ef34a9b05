/*
 * Checks the home screen's tabs, the tab a special owner phone number removes, and the device
 * tab's icon menu and add buttons, after logging in as MAIN. A bus subscriber records every
 * EventMsg type into events. Tests clear that list before an action, so contains() shows the
 * action posted that type. pages lists the pager's fragment classes in order.
 */
package com.quarotec.androidp2pclientwithlt;

import android.content.Intent;
import android.view.View;
import android.widget.PopupMenu;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.quarotec.androidp2pclientwithlt.BindDevice.ChooseProductTypeActivity;
import com.quarotec.androidp2pclientwithlt.MainFragments.DeviceListFragment2;
import com.quarotec.androidp2pclientwithlt.MainFragments.HistoryFileFragment;
import com.quarotec.androidp2pclientwithlt.MainFragments.MallFragment;
import com.quarotec.androidp2pclientwithlt.MainFragments.MessageFragment;
import com.quarotec.androidp2pclientwithlt.MainFragments.MyHomePageFragment;
import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStore;
import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStoreCw;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Home: the tabs, and the device tab's icon mode and add buttons (logged in to the backend stand-in)
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest extends ServerTestBase {
    /**
     * Event types in arrival order, duplicates kept; cleared by the tests before each action.
     */
    private final List<Integer> events = new ArrayList<>();

    @Subscribe
    public void onEvent(EventMsg msg) {
        events.add(msg._msg_type);
    }

    @Before
    public void logIn() {
        login(MAIN, MAIN_PWD);
        EventBus.getDefault().register(this);
    }

    @After
    public void stop() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Each call builds a new HomeActivity from the same intent, so a setting saved in one instance
     * can be read back in the next.
     */
    private HomeActivity open() {
        return open(HomeActivity.class, new Intent(app, HomeActivity.class).putExtra(HomeActivity.ARG_FROM, ""));
    }

    /**
     * Casts the adapter to FragmentPagerAdapter, so a pager with another adapter type fails with
     * ClassCastException.
     */
    private static List<Class<?>> pages(ViewPager pager) {
        List<Class<?>> l = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            l.add(((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(i).getClass());
        }
        return l;
    }

    @Test
    public void fiveTabsWithTheDeviceTabFirstAndTheirEvents() {
        HomeActivity home = open();
        ViewPager pager = home.findViewById(R.id.vp_home);
        BottomNavigationBar bar = home.findViewById(R.id.bottom_navigation_bar);
        assertEquals(Arrays.asList(MessageFragment.class, HistoryFileFragment.class, DeviceListFragment2.class,
                MallFragment.class, MyHomePageFragment.class), pages(pager));
        // The device tab, index 2, starts selected in both the pager and the bar.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(2, bar.getCurrentSelectedPosition());

        // Each pair is {tab index, event type that selecting the tab must post}. Tab 2 is left out
        // because it is already selected, and tab 4 is not checked.
        int[][] tabEvent = {{0, 66320}, {1, 16385}, {3, 66323}};
        for (int[] te : tabEvent) {
            events.clear();
            bar.selectTab(te[0]);
            assertEquals(te[0], pager.getCurrentItem());
            assertTrue(events.contains(te[1]));
        }
        events.clear();
        pager.setCurrentItem(0, false);                      // a swipe moves the bar too
        assertEquals(0, bar.getCurrentSelectedPosition());
        assertTrue(events.contains(66320));
    }

    @Test
    public void specialAccountHasNoMessageTab() {
        // Saving this owner phone number before opening drops the message tab and shifts every
        // page left by one: history moves to 0, the device tab to 1 and the mall tab to 2.
        PreferencesStoreCw.SaveOwnerLoginPhoneNumber(app, "13800000000");
        HomeActivity home = open();
        ViewPager pager = home.findViewById(R.id.vp_home);
        BottomNavigationBar bar = home.findViewById(R.id.bottom_navigation_bar);
        assertEquals(Arrays.asList(HistoryFileFragment.class, DeviceListFragment2.class, MallFragment.class,
                MyHomePageFragment.class), pages(pager));
        assertEquals(1, pager.getCurrentItem());
        events.clear();
        // After the shift, index 0 posts the history tab's 16385 instead of the message tab's
        // 66320, and index 2 posts the mall tab's 66323, as index 3 did before.
        bar.selectTab(0);
        assertTrue(events.contains(16385));
        assertFalse(events.contains(66320));
        bar.selectTab(2);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(events.contains(66323));
    }

    /**
     * Finds the DeviceListFragment2 among the activity's fragments and returns its root view; the
     * add and icon buttons are looked up inside it.
     */
    private View deviceTab(HomeActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof DeviceListFragment2) return f.getView();
        }
        throw new AssertionError("no device tab");
    }

    private PopupMenu openIconMenu(HomeActivity home) {
        deviceTab(home).findViewById(R.id.main_toolbar_iv_left).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    @Test
    public void iconModeIsKeptAcrossStartsAndAddButtonsOpenProductTypes() {
        HomeActivity home = open();
        PopupMenu menu = openIconMenu(home);
        // The large-icon item is checked by default.
        assertTrue(menu.getMenu().findItem(R.id.menu_large_icon_show).isChecked());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_little_icon_show));
        // Choosing the little-icon item saves mode 1 in the app config.
        assertEquals(1, PreferencesStore.GetAppConfig(app).homePageIconMode);

        // A second HomeActivity must read the saved mode back and check the little-icon item.
        HomeActivity again = open();
        assertTrue(openIconMenu(again).getMenu().findItem(R.id.menu_little_icon_show).isChecked());

        // Clears earlier launches, so nextStarted reports only the taps that follow.
        clearStarted();
        deviceTab(again).findViewById(R.id.btn_in_empty_add).performClick();
        // The empty-list add button opens the product type chooser at once; the toolbar's right
        // button needs the looper moved on first.
        assertEquals(ChooseProductTypeActivity.class.getName(), nextStarted());
        deviceTab(again).findViewById(R.id.main_toolbar_iv_right).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));   // after the tap animation
        assertEquals(ChooseProductTypeActivity.class.getName(), nextStarted());
    }
}
