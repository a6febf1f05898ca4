/*
 * Robolectric tests of the app's entry point. A logged-out launch yields LoginActivity, and
 * logging in yields MainActivity with three tab fragments, exactly one of them visible at a time.
 * A recreated MainActivity keeps its selected tab and can still switch tabs. Each test starts the
 * backend through Screens.backend first.
 */
package com.galvafen.android.dressup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galvafen.android.dressup.home.fg_home;
import com.galvafen.android.dressup.login.LoginActivity;
import com.galvafen.android.dressup.me.fg_me;
import com.galvafen.android.dressup.rank.fg_rank;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        // This must run before any activity is built: it sets Config.url and resets the fast-click
        // timing.
        Screens.backend();
    }

    @Test
    public void loggedOutUserGetsTheLoginScreen() {
        assertTrue(Screens.launch() instanceof LoginActivity);
    }

    @Test
    public void loggedInUserGetsTheThreeTabs() {
        // These are the same credentials HomeTest logs in with.
        FragmentActivity main = (FragmentActivity) Screens.logIn(Screens.launch(), "13800000001", "123456");
        assertEquals(MainActivity.class, main.getClass());
        assertShown(main, fg_home.class);
        Screens.click(main.findViewById(R.id.main_tab_rank));
        assertShown(main, fg_rank.class);
        Screens.click(main.findViewById(R.id.main_tab_me));
        assertShown(main, fg_me.class);
        Screens.click(main.findViewById(R.id.main_tab_home));
        assertShown(main, fg_home.class);
        // A second launch after logging in goes straight to MainActivity, so the logged-in state
        // outlasts the first activity.
        assertTrue(Screens.launch() instanceof MainActivity);
    }

    @Test
    public void recreatedMainKeepsItsTabAndItsTabsSwitch() {
        Screens.logIn(Screens.launch(), "13800000001", "123456");
        // A separate controller is built so the test can call recreate on it.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Screens.click(main.get().findViewById(R.id.main_tab_rank));
        // recreate destroys and rebuilds the activity; main.get() then returns the new instance,
        // which is why the views are looked up again afterwards.
        main.recreate();
        assertShown(main.get(), fg_rank.class);
        Screens.click(main.get().findViewById(R.id.main_tab_home));
        assertShown(main.get(), fg_home.class);
    }

    /**
     * Passes only if exactly one fragment is visible and it is of the given class; two visible
     * fragments fail on the second class or on the count.
     */
    private static void assertShown(FragmentActivity main, Class<?> tab) {
        int shown = 0;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                shown++;
                assertEquals(tab, fragment.getClass());
            }
        }
        // Zero visible fragments also fail here.
        assertEquals(1, shown);
    }
}
