package com.galvafen.android.dressup;

import android.app.Activity;

import com.galvafen.android.dressup.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start (see README): Robolectric is the host. Starts the stand-in backend, launches MainActivity as
 * Android's launcher does and prints the screen that comes up. With -Dphone=.. -Dpassword=.. it logs in on the
 * login screen and prints the screen that follows. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        Screens.backend();
        Activity screen = Screens.launch();
        String phone = System.getProperty("phone");
        // Only a login screen can be logged in on; any other screen is printed as it is.
        if (phone != null && screen instanceof LoginActivity) {
            System.out.println(Screens.texts(screen));
            final Activity login = screen;
            Screens.typeLogIn(login, phone, System.getProperty("password", ""));
            // A one-element array so the lambda can count the rounds.
            int[] rounds = {0};
            // Gives up after 100 rounds without throwing, so a refused login still prints the
            // screen and its toast.
            Screens.waitFor(() -> login.isFinishing() || ++rounds[0] > 100);
            if (login.isFinishing()) {
                // rounds is not reset, so the wait below ends at round 200 counted from the start
                // of the login wait.
                screen = Screens.next(login);
                // lets the home tab's calls and pictures arrive
                Screens.waitFor(() -> ++rounds[0] > 200);
            }
        }
        System.out.println(Screens.texts(screen));
        // Printed only if some toast was shown during the run.
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
