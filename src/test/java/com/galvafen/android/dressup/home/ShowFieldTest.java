/*
 * Exercises the show field list: its header, its cards set side by side, a pull to refresh that
 * picks up a like made on a detail screen, and scrolling that pages in more shows without repeats.
 * The second case points Config.url first at a closed port and then at a local HTTP server that
 * returns no shows. It checks that a failed page is retried on a later scroll, and that an empty
 * reload empties the list only on the UI thread.
 */
package com.galvafen.android.dressup.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galvafen.android.dressup.Config;
import com.galvafen.android.dressup.PublicClass;
import com.galvafen.android.dressup.R;
import com.galvafen.android.dressup.Screens;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShowFieldTest {

    @Test
    public void showFieldListsShowsReloadsAndOpensOne() throws Exception {
        Screens.backend();
        Activity main = Screens.logIn(Screens.launch(), "13800000002", "123456");
        // The field header shows the temperature, so the home screen's weather has to arrive
        // first.
        Screens.waitFor(() -> ((TextView) main.findViewById(R.id.fg_home_weather_wendu)).length() > 0);
        Screens.click(main.findViewById(R.id.fg_home_horizon_5));
        Activity field = Screens.next(main);
        RecyclerView list = field.findViewById(R.id.activity_command_show_recyclerview);
        Screens.waitFor(() -> list.getChildCount() > 2);
        assertEquals("秀场", text(field, R.id.titlebar_title));
        assertEquals("18℃", text(field, R.id.header_comment_show_wendu));
        assertEquals(PublicClass.getDate(), text(field, R.id.header_comment_show_date));
        // Cards 1 and 2 sit side by side rather than stacked.
        assertNotEquals(list.getChildAt(1).getLeft(), list.getChildAt(2).getLeft());

        View first = list.getChildAt(1);
        // Child 0 is the header, so child 1 is the first show.
        String likes = text(first, R.id.adapter_rank_small_zan);
        Screens.click(first);
        Activity detail = Screens.next(field);
        Screens.waitFor(() -> text(detail, R.id.show_detail_yizan_count).equals(likes));
        Screens.click(detail.findViewById(R.id.show_detail_zanlike));
        // Liking on the detail screen moves the count away from the list's value; the new count is
        // kept to check the refresh.
        Screens.waitFor(() -> !text(detail, R.id.show_detail_yizan_count).equals(likes));
        String changed = text(detail, R.id.show_detail_yizan_count);
        Screens.click(detail.findViewById(R.id.titlebar_back));

        SwipeRefreshLayout swipe = field.findViewById(R.id.activity_command_show_swipe);
        Screens.pull(swipe);
        // After the pull, the first card carries the new count, and the first page gives 11
        // adapter items.
        Screens.waitFor(() -> text(list.getChildAt(1), R.id.adapter_rank_small_zan).equals(changed));
        assertEquals(11, list.getAdapter().getItemCount());
        assertFalse(swipe.isRefreshing());
        Screens.click(list.getChildAt(1));
        Activity again = Screens.next(field);
        Screens.waitFor(() -> text(again, R.id.show_detail_yizan_count).equals(changed));
        Screens.click(again.findViewById(R.id.show_detail_zanlike));
        // Unliking brings the count back to what the list first showed.
        Screens.waitFor(() -> text(again, R.id.show_detail_yizan_count).equals(likes));

        list.smoothScrollToPosition(10);
        // Reaching position 10 loads the next page, taking the adapter from 11 to 13 items, with
        // no show repeated across the two pages.
        Screens.waitFor(() -> list.getAdapter().getItemCount() == 13);
        assertEquals(12, Screens.distinctShows(list.getAdapter()));

        Screens.click(field.findViewById(R.id.titlebar_back));
        Screens.click(main.findViewById(R.id.home_right_2));
        // A different entry on the home screen opens the recommended-shows list.
        assertEquals("推荐秀图", text(Screens.next(main), R.id.titlebar_title));
    }

    @Test
    public void aFailedPageLoadsOnTheNextScrollAndAnEmptyReloadEndsTheSpinnerOnTheUiThread() throws Exception {
        Screens.backend();
        String backend = Config.url;
        // The screen is opened directly, with a position and a weather code as extras, without
        // going through the home screen.
        Activity field = Robolectric.buildActivity(commandShowActivity.class, new Intent().putExtra("pos", 5).putExtra("code", "weather_4")).setup().get();
        RecyclerView list = field.findViewById(R.id.activity_command_show_recyclerview);
        SwipeRefreshLayout swipe = field.findViewById(R.id.activity_command_show_swipe);
        Screens.waitFor(() -> list.getAdapter().getItemCount() == 11);
        // Binding port 0 gets a free port, and closing the socket at once leaves nothing listening
        // there, so the next request fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            Config.url = "http://127.0.0.1:" + closed.getLocalPort();
        }
        list.smoothScrollToPosition(10);
        Screens.toast("获取秀榜失败");
        // The failed page load shows a toast and leaves no spinner running.
        assertFalse(swipe.isRefreshing());
        Config.url = backend;
        // Scrolling back to the top and down again triggers the load once more, now against the
        // working backend.
        list.smoothScrollToPosition(0);
        Screens.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.smoothScrollToPosition(10);
        Screens.waitFor(() -> list.getAdapter().getItemCount() == 13);

        // the stand-in always has shows: a server of the test's own answers a reload with none
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", ex -> {
            // The reply has state 0 and an empty show list.
            byte[] reply = "{\"state\":\"0\",\"show\":[]}".getBytes();
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        empty.start();
        Config.url = "http://127.0.0.1:" + empty.getAddress().getPort();
        long done = Screens.calls();
        Screens.pull(swipe);
        // Just after that call the list still holds 13 items, so the clearing happens later on the
        // UI thread; then the spinner stops and one item remains.
        Screens.awaitCall(done);
        assertEquals(13, list.getAdapter().getItemCount());
        Screens.waitFor(() -> !swipe.isRefreshing());
        assertEquals(1, list.getAdapter().getItemCount());
        empty.stop(0);
    }

    private static String text(Object in, int id) {
        // Looks the id up either in an activity or, for a list card, inside that view.
        View view = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) view).getText().toString();
    }
}
