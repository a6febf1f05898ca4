package com.galvafen.android.dressup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.platform.app.InstrumentationRegistry;

import com.galvafen.android.dressup.backend.BackendServer;
import com.galvafen.android.dressup.rank.Show;
import com.squareup.okhttp.Dispatcher;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Test helpers: the stand-in backend, the main looper, the screens an activity starts and what they show. */
public final class Screens {

    /** Starts the stand-in backend (once) and points Config's settings at it; each test calls it first. */
    public static void backend() {
        // Config's fields are static, so every later screen and test in this JVM sees these
        // values.
        Config.url = BackendServer.start();
        // Null when the property is not set.
        Config.weatherHost = System.getProperty("dressup.weather");
        PublicClass.isFastClick(); // forgets the clicks of earlier tests (the clock starts again in each)
    }

    /** Launches MainActivity as the launcher does; logged out, this is the login screen that it opens. */
    public static Activity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity screen = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // When logged out, MainActivity finishes itself and starts the login screen, which next()
        // builds.
        return screen.isFinishing() ? next(screen) : screen;
    }

    /** Logs in on the login screen and returns the screen that follows it (MainActivity). */
    public static Activity logIn(Activity login, String phone, String password) {
        typeLogIn(login, phone, password);
        // The login screen finishes only after the backend's reply arrives on a worker thread,
        // hence the wait.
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
            // Each round moves Robolectric's clock 100 ms and sleeps 10 ms of real time so that
            // OkHttp's threads can answer. 500 rounds are 50 s of looper time and at least 5 s of
            // real time.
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
        // Runs what the click posted, so the caller sees its effect at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the list holds that position, then taps that item as a user does, a second after the last tap. */
    public static void clickItem(AdapterView<?> list, int position) {
        View item = item(list, position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Unlike click(View), the looper is not idled after the item click.
        list.performItemClick(item, position, list.getItemIdAtPosition(position));
    }

    /** A finger on the screen at (x, y) within the view. */
    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Pauses and resumes an activity, as when the user comes back to it. */
    public static void back(Activity activity) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
    }

    /** Pulls the list down to reload it. Robolectric does not end the spinner's animation that calls the listener after a pull. */
    public static void pull(SwipeRefreshLayout swipe) throws Exception {
        // Depends on the library's private field name; if that name changes, this throws
        // NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** Holds the app's backend calls until the test runs them itself, as when replies are slow. */
    public static List<Runnable> hold() {
        List<Runnable> held = new ArrayList<>();
        // Core 0, max 1 and a SynchronousQueue satisfy the pool's constructor. execute() is
        // replaced, so the pool itself never runs a call.
        DressupApplication.getApplication().getClient().setDispatcher(new Dispatcher(
                new ThreadPoolExecutor(0, 1, 0, TimeUnit.SECONDS, new SynchronousQueue<>()) {
                    @Override
                    public void execute(Runnable call) {
                        // Calls that the test runs from this list do not count in calls(), since
                        // the pool never ran them.
                        held.add(call);
                    }
                }));
        return held;
    }

    /** How many calls the app's client has ended so far. */
    public static long calls() {
        // The cast holds for the Dispatcher's own executor and for the one from hold().
        return ((ThreadPoolExecutor) DressupApplication.getApplication().getClient().getDispatcher().getExecutorService()).getCompletedTaskCount();
    }

    /** Waits, without running the main looper, until the client has ended a call more than {@code done} (from calls()). */
    public static void awaitCall(long done) throws InterruptedException {
        // The main looper is not run here, so callbacks posted with runOnUiThread stay queued
        // until the test idles it. 500 rounds of 10 ms are about 5 s.
        for (int round = 0; calls() == done; round++) {
            if (round == 500) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
        }
    }

    /** How many different shows a show list's adapter (its {@code showlist}) holds, pages added together. */
    public static long distinctShows(RecyclerView.Adapter<?> adapter) throws Exception {
        Field shows = adapter.getClass().getDeclaredField("showlist");
        shows.setAccessible(true);
        // A show that appears on several pages counts once, by its id.
        return ((List<?>) shows.get(adapter)).stream().map(show -> ((Show) show).getId()).distinct().count();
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

    /** The text of the TextView of that id on the screen. */
    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Waits until the ImageView shows a picture, and returns it. */
    public static Bitmap picture(ImageView view) {
        waitFor(() -> view.getDrawable() instanceof BitmapDrawable);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** Waits until the list holds that position, lays it out and returns its view. */
    public static View item(AdapterView<?> list, int position) {
        waitFor(() -> list.getCount() > position);
        // A fixed 320 by 2000 size makes the list create its child views without a window.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 2000);
        // Child indexes count from the first visible row, so this finds only positions that fit in
        // 2000 px with the list at the top.
        return list.getChildAt(position);
    }

    /** A call to the backend with the app's own client (and so its session). */
    public static JSONObject post(String path, RequestBody form) throws Exception {
        Request request = new Request.Builder().url(Config.url + path).post(form).build();
        // execute() runs on the test thread, not through the dispatcher's executor, so hold() does
        // not catch it.
        return new JSONObject(DressupApplication.getApplication().getClient().newCall(request).execute().body().string());
    }

    /** A fresh account with that password, made through the backend's own register calls. */
    public static void register(String phone, String password) throws Exception {
        // A code must be asked for first; codeFor reads it from the backend for the verify call.
        post("/front/getRegisterCode", new FormEncodingBuilder().add("phone", phone).build());
        post("/api/verify", new FormEncodingBuilder().add("phone", phone).add("password", password)
                .add("code", BackendServer.codeFor(phone)).build());
    }

    /** Builds and shows the activity that {@code from} started last, as Android would. */
    public static Activity next(Activity from) {
        // Robolectric hands out each started intent once, so a later call does not see this one
        // again.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
        }
        return Robolectric.buildActivity(classOf(intent), intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // The intent needs an explicit component; otherwise getComponent() is null.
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
        // Invisible and gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditText is tested before TextView because an EditText is also a TextView and would
        // otherwise print without brackets.
        if (view instanceof EditText) {
            EditText edit = (EditText) view;
            out.append("  [").append(edit.length() > 0 ? edit.getText() : edit.getHint()).append("]\n");
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
            // Only bitmap pictures reach here; other drawables, and TextViews without text, print
            // nothing.
            Bitmap picture = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
            out.append("  <").append(picture.getWidth()).append(" x ").append(picture.getHeight()).append(">\n");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
