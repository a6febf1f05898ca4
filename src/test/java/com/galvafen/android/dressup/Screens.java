package com.galvafen.android.dressup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvafen.android.dressup.backend.BackendServer;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Test helpers: the stand-in backend, the main looper, the screens an activity starts and what they show. */
public final class Screens {

    /** Starts the stand-in backend (once) and points Config's settings at it; each test calls it first. */
    public static void backend() {
        Config.url = BackendServer.start();
        Config.weatherHost = System.getProperty("dressup.weather");
        PublicClass.isFastClick(); // forgets the clicks of earlier tests (the clock starts again in each)
    }

    /** Launches MainActivity as the launcher does; logged out, this is the login screen that it opens. */
    public static Activity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity screen = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        return screen.isFinishing() ? next(screen) : screen;
    }

    /** Logs in on the login screen and returns the screen that follows it (MainActivity). */
    public static Activity logIn(Activity login, String phone, String password) {
        typeLogIn(login, phone, password);
        waitFor(login::isFinishing);
        return next(login);
    }

    /** Types phone and password on the login screen and presses its button. */
    public static void typeLogIn(Activity login, String phone, String password) {
        ((EditText) login.findViewById(R.id.login_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        click(login.findViewById(R.id.btn_login));
    }

    /** Runs the main looper and its clock until the condition holds; fails after 500 rounds (over 5 s). */
    public static void waitFor(Callable<Boolean> condition) {
        try {
            for (int round = 0; !condition.call(); round++) {
                if (round == 500) {
                    throw new AssertionError("timed out");
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Moves the clock past PublicClass.isFastClick()'s window, then clicks. */
    public static void click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the view of that id on the screen, as click(View), and returns the screen. */
    public static Activity click(Activity screen, int id) {
        click(screen.findViewById(id));
        return screen;
    }

    /** Waits until the latest toast shows that text. */
    public static void toast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Builds and shows the activity that {@code from} started last, as Android would. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
        }
        return Robolectric.buildActivity(classOf(intent), intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The activity and the texts shown on it, one line each (EditTexts as [text or hint], pictures as <w x h>). */
    public static String texts(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName()).append('\n');
        texts(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            EditText edit = (EditText) view;
            out.append("  [").append(edit.length() > 0 ? edit.getText() : edit.getHint()).append("]\n");
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
            Bitmap picture = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
            out.append("  <").append(picture.getWidth()).append(" x ").append(picture.getHeight()).append(">\n");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
