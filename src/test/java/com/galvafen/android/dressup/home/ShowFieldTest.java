package com.galvafen.android.dressup.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galvafen.android.dressup.PublicClass;
import com.galvafen.android.dressup.R;
import com.galvafen.android.dressup.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShowFieldTest {

    @Test
    public void showFieldListsShowsReloadsAndOpensOne() throws Exception {
        Screens.backend();
        Activity main = Screens.logIn(Screens.launch(), "13800000002", "123456");
        Screens.waitFor(() -> ((TextView) main.findViewById(R.id.fg_home_weather_wendu)).length() > 0);
        Screens.click(main.findViewById(R.id.fg_home_horizon_5));
        Activity field = Screens.next(main);
        RecyclerView list = field.findViewById(R.id.activity_command_show_recyclerview);
        Screens.waitFor(() -> list.getChildCount() > 2);
        assertEquals("秀场", text(field, R.id.titlebar_title));
        assertEquals("18℃", text(field, R.id.header_comment_show_wendu));
        assertEquals(PublicClass.getData(), text(field, R.id.header_comment_show_date));
        assertNotEquals(list.getChildAt(1).getLeft(), list.getChildAt(2).getLeft());

        View first = list.getChildAt(1);
        String likes = text(first, R.id.adapter_rank_small_zan);
        Screens.click(first);
        Activity detail = Screens.next(field);
        Screens.waitFor(() -> text(detail, R.id.show_detail_yizan_count).equals(likes));
        Screens.click(detail.findViewById(R.id.show_detail_zanlike));
        Screens.waitFor(() -> !text(detail, R.id.show_detail_yizan_count).equals(likes));
        String changed = text(detail, R.id.show_detail_yizan_count);
        Screens.click(detail.findViewById(R.id.titlebar_back));

        SwipeRefreshLayout swipe = field.findViewById(R.id.activity_command_show_swipe);
        Screens.pull(swipe);
        Screens.waitFor(() -> text(list.getChildAt(1), R.id.adapter_rank_small_zan).equals(changed));
        assertEquals(11, list.getAdapter().getItemCount());
        assertFalse(swipe.isRefreshing());
        Screens.click(list.getChildAt(1));
        Activity again = Screens.next(field);
        Screens.waitFor(() -> text(again, R.id.show_detail_yizan_count).equals(changed));
        Screens.click(again.findViewById(R.id.show_detail_zanlike));
        Screens.waitFor(() -> text(again, R.id.show_detail_yizan_count).equals(likes));

        list.smoothScrollToPosition(10);
        Screens.waitFor(() -> list.getAdapter().getItemCount() == 13);
        assertEquals(12, Screens.distinctShows(list.getAdapter()));

        Screens.click(field.findViewById(R.id.titlebar_back));
        Screens.click(main.findViewById(R.id.home_right_2));
        assertEquals("推荐秀图", text(Screens.next(main), R.id.titlebar_title));
    }

    private static String text(Object in, int id) {
        View view = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) view).getText().toString();
    }
}
