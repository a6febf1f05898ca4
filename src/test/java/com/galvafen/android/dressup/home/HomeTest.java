/*
 * Robolectric tests of the home tab after logging in. They cover carousel pages and dots, weather
 * and date, the big picture that cycles through the bottom pictures, the brand list grouped by
 * pinyin letter, shop tiles that open web pages, and the grid of other sites. Lifecycle checks
 * confirm that re-made views keep one fading thread and that a removed fragment survives late
 * replies. Pictures are compared by one pixel, matched against the colour that color derives from
 * each photo name. Reflection reaches fg_home's animationHandler and BackendServer's static seed.
 */
package com.galvafen.android.dressup.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.galvafen.android.dressup.PublicClass;
import com.galvafen.android.dressup.R;
import com.galvafen.android.dressup.Screens;
import com.galvafen.android.dressup.backend.BackendServer;
import com.galvafen.android.dressup.home.carouselView.MyImgScroll;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The screen that follows login, rebuilt by setUp before each test.
     */
    private Activity main;

    @Before
    public void setUp() {
        Screens.backend();
        main = Screens.logIn(Screens.launch(), "13800000001", "123456");
    }

    @Test
    public void homeShowsCarouselWeatherDateAndBigPicture() throws Exception {
        ViewGroup dots = main.findViewById(R.id.vb);
        // Two dots mean two carousel pages; the test also waits for the big picture to show
        // show2.png before checking anything.
        Screens.waitFor(() -> dots.getChildCount() == 2 && photo(main.findViewById(R.id.fg_home_big_image)) == color("show2.png"));
        MyImgScroll pager = main.findViewById(R.id.myvp);
        View carousel = pager.getChildAt(0);
        assertEquals(color("top1.png"), photo(carousel));
        // The first dot starts focused, and focus moves to the second dot once the pager turns to
        // index 1.
        assertEquals(R.drawable.dot_focused, resId(dots.getChildAt(0).findViewById(R.id.ad_item_v).getBackground()));
        Screens.waitFor(() -> pager.getCurIndex() == 1);
        assertEquals(R.drawable.dot_focused, resId(dots.getChildAt(1).findViewById(R.id.ad_item_v).getBackground()));
        assertEquals(R.drawable.dot_normal, resId(dots.getChildAt(0).findViewById(R.id.ad_item_v).getBackground()));
        // Clicking page 1 starts nothing. Only page 0, clicked after the pager returns to it,
        // opens a screen carrying its "url" extra.
        pager.getChildAt(1).performClick(); // at once, before the page turns again
        assertNull(shadowOf(main).getNextStartedActivity());
        Screens.waitFor(() -> pager.getCurIndex() == 0);
        carousel.performClick();
        assertEquals("https://www.taobao.com", Screens.next(main).getIntent().getStringExtra("url"));

        assertEquals("18℃", ((TextView) main.findViewById(R.id.fg_home_weather_wendu)).getText().toString());
        // The temperature text and icon come from the weather reply, and the date text must equal
        // PublicClass.getDate at test time.
        assertEquals(R.drawable.weather_4, resId(((ImageView) main.findViewById(R.id.fg_home_weather_img)).getDrawable()));
        assertEquals(PublicClass.getDate(), ((TextView) main.findViewById(R.id.fg_home_date)).getText().toString());

        // the fading thread sends this message every 3 s
        Field handler = fg_home.class.getDeclaredField("animationHandler");
        handler.setAccessible(true);
        ((Handler) handler.get(((FragmentActivity) main).getSupportFragmentManager().getFragments().get(0))).sendEmptyMessage(1);
        Screens.waitFor(() -> photo(main.findViewById(R.id.fg_home_big_image)) == color("show4.png"));
        Screens.click(main.findViewById(R.id.fg_home_big_image));
        assertEquals(4, Screens.next(main).getIntent().getIntExtra("photo_id", 0));
    }

    @Test
    public void homeViewMadeAgainKeepsOneFadingThread() {
        // Detach destroys the fragment's view and attach makes it again. After a re-attach and a
        // final detach the thread count must drop by one, and a new attach must restore it, so
        // each live view keeps exactly one loop.
        FragmentManager fragments = ((FragmentActivity) main).getSupportFragmentManager();
        Fragment home = fragments.getFragments().get(0);
        long threads = fadingThreads();
        fragments.beginTransaction().detach(home).commitNow();
        fragments.beginTransaction().attach(home).commitNow();
        fragments.beginTransaction().detach(home).commitNow();
        // waitFor is used because a loop thread ends on its own schedule after its view goes.
        Screens.waitFor(() -> fadingThreads() == threads - 1);
        fragments.beginTransaction().attach(home).commitNow();
        Screens.waitFor(() -> fadingThreads() == threads);
    }

    @Test
    public void homeRemovedBeforeItsRepliesRunIsLeftAlone() throws Exception {
        // Re-attaching makes the view request again, and the sleep lets those replies queue on the
        // main looper. The fragment is then removed, and idle runs the queued replies against a
        // fragment with no view; the test passes if nothing throws.
        FragmentManager fragments = ((FragmentActivity) main).getSupportFragmentManager();
        Fragment home = fragments.getFragments().get(0);
        fragments.beginTransaction().detach(home).commitNow();
        fragments.beginTransaction().attach(home).commitNow(); // its view, made again, asks again
        Thread.sleep(1000); // the replies come in and wait for the main thread
        fragments.beginTransaction().remove(home).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withNoBottomPicturesTheBigPictureOpensNothing() throws Exception {
        // The bottom list is emptied and the old one kept, and finally puts it back so later tests
        // see the original seed.
        JSONArray bottom = swapBottom(new JSONArray());
        try {
            // The user is already logged in, so this launch gives MainActivity; the two dots show
            // that the home reply has arrived.
            Activity home = Screens.launch();
            Screens.waitFor(() -> ((ViewGroup) home.findViewById(R.id.vb)).getChildCount() == 2);
            Screens.click(home.findViewById(R.id.fg_home_big_image));
            assertNull(shadowOf(home).getNextStartedActivity());
        } finally {
            swapBottom(bottom);
        }
    }

    @Test
    public void carouselStartedTwiceTurnsOnePageAPeriodAndOnlyOnScreen() {
        // A bare Activity hosts a standalone MyImgScroll with three blank pages and a 3000 ms
        // period.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MyImgScroll pager = new MyImgScroll(activity, null);
        List<View> pages = Arrays.asList(new View(activity), new View(activity), new View(activity));
        activity.setContentView(pager);
        // start is called twice; being on page 1 rather than 2 after 3 s shows there is still one
        // turn per period.
        for (int i = 0; i < 2; i++) {
            pager.start(activity, pages, 3000, new LinearLayout(activity), R.layout.ad_bottom_item, R.id.ad_item_v, R.drawable.dot_focused, R.drawable.dot_normal);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, pager.getCurrentItem());
        // With the pager off screen, 6 more seconds leave it on page 1; back on screen, it turns
        // to page 2 after the next 3 s.
        activity.setContentView(new View(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(1, pager.getCurrentItem());
        activity.setContentView(pager);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void brandStreetGroupsBrandsByPinyinAndOpensOne() {
        Screens.click(main.findViewById(R.id.fg_home_horizon_1));
        Activity brands = Screens.next(main);
        ListView list = brands.findViewById(R.id.bs_lv);
        Screens.waitFor(() -> list.getAdapter() != null);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown.append(rowText(list.getAdapter().getView(i, null, list)));
        }
        // A letter appears only on the first row of its group, and a name starting with a digit is
        // grouped under "#" at the end.
        assertEquals("A 阿迪达斯|H H&M|Y 优衣库|Z ZARA|# 361度|", shown.toString());
        // Position 2 is the third row.
        list.performItemClick(null, 2, 2);
        assertEquals("https://www.uniqlo.cn", Screens.next(brands).getIntent().getStringExtra("url"));
    }

    @Test
    public void shopTilesOpenTheirPagesAndBackCloses() {
        Screens.click(main.findViewById(R.id.fg_home_horizon_2));
        Activity taobao = Screens.next(main);
        // The back image finishes the web screen.
        assertEquals("https://m.taobao.com/", shadowOf((WebView) taobao.findViewById(R.id.webview)).getLastLoadedUrl());
        Screens.click(taobao.findViewById(R.id.fanhui));
        assertTrue(taobao.isFinishing());
        Screens.click(main.findViewById(R.id.fg_home_horizon_3));
        assertEquals("http://m.jd.com/", shadowOf((WebView) Screens.next(main).findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void otherSitesShowNamesAndPicturesAndOpenOne() {
        Screens.click(main.findViewById(R.id.fg_home_horizon_4));
        Activity sites = Screens.next(main);
        GridView grid = sites.findViewById(R.id.else_gridview);
        // each picture loads on its own thread: wait for all three
        Screens.waitFor(() -> grid.getChildCount() == 3 && IntStream.range(0, 3).allMatch(i -> photo(grid.getChildAt(i)) == color("site" + (i + 1) + ".png")));
        String[] names = {"淘宝", "天猫", "京东"};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], ((TextView) grid.getChildAt(i).findViewById(R.id.adapter_else_text)).getText().toString());
        }
        // Item 1 is the second site.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals("https://www.tmall.com", Screens.next(sites).getIntent().getStringExtra("url"));
    }

    private static String rowText(View row) {
        // Each row's child 0 is the letter header and child 1 the name; the result is "L name|" or
        // "name|" when the header is hidden.
        TextView letter = (TextView) ((ViewGroup) row).getChildAt(0);
        return (letter.getVisibility() == View.VISIBLE ? letter.getText() + " " : "") + ((TextView) ((ViewGroup) row).getChildAt(1)).getText() + "|";
    }

    // threads running fg_home's big-picture loop
    private static long fadingThreads() {
        // A fading thread is any live thread with a run frame from an inner or anonymous class of
        // fg_home.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> Arrays.stream(thread.getStackTrace())
                .anyMatch(frame -> frame.getClassName().startsWith(fg_home.class.getName() + "$") && frame.getMethodName().equals("run"))).count();
    }

    // puts the stand-in's seeded bottom pictures of /front/main, and gives the ones it had
    private static JSONArray swapBottom(JSONArray bottom) throws Exception {
        // seed is a static JSONObject read with a null receiver, and the read and write happen
        // under BackendServer.class's lock.
        Field seed = BackendServer.class.getDeclaredField("seed");
        seed.setAccessible(true);
        synchronized (BackendServer.class) {
            JSONArray old = ((JSONObject) seed.get(null)).getJSONArray("bottom");
            ((JSONObject) seed.get(null)).put("bottom", bottom);
            return old;
        }
    }

    private static int resId(android.graphics.drawable.Drawable drawable) {
        // Drawables are compared by the resource id they were loaded from, not by their pixels.
        return shadowOf(drawable).getCreatedFromResId();
    }

    // the first pixel of the first picture in the view: the stand-in paints each photo in its own colour
    private static int photo(View view) {
        // The search is depth-first and the first ImageView holding a bitmap wins; 0 means no
        // picture was found.
        if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
            return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap().getPixel(0, 0);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            int color = photo(((ViewGroup) view).getChildAt(i));
            if (color != 0) {
                return color;
            }
        }
        return 0;
    }

    private static int color(String photo) {
        // OR-ing 0xFF000000 makes the colour opaque and 0x808080 sets the top bit of red, green
        // and blue, so the result is never 0 and cannot be mistaken for photo's "nothing found".
        return 0xFF000000 | photo.hashCode() | 0x808080;
    }
}
