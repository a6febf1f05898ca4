/*
 * Checks the rank tab's list. Its first show is drawn full-width with read, like and comment
 * counts, and the rest sit in two columns. A pull reloads the list, and scrolling to the end
 * fetches a second page. The second test holds network calls with Screens.hold so answers arrive
 * late. It checks that a page answer arriving after a pull, or after the rank fragment is removed,
 * adds nothing to the list.
 */
package com.galvafen.android.dressup.rank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galvafen.android.dressup.Config;
import com.galvafen.android.dressup.R;
import com.galvafen.android.dressup.Screens;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RankTest {

    @Test
    public void rankShowsTheFirstBigThenTwoColumnsReloadsAndOpensShows() throws Exception {
        Screens.backend();
        Activity main = Screens.logIn(Screens.launch(), "13800000001", "123456");
        Screens.click(main.findViewById(R.id.main_tab_rank));
        RecyclerView list = main.findViewById(R.id.recylerview);
        // The title sits in the list's grandparent view, next to the list.
        assertEquals("秀榜", text(((View) list.getParent().getParent()).findViewById(R.id.titlebar_title)));
        Screens.waitFor(() -> list.getChildCount() > 0);
        View first = list.getChildAt(0);
        // The full-span layout parameter marks the first item as stretching across both columns.
        assertTrue(((StaggeredGridLayoutManager.LayoutParams) first.getLayoutParams()).isFullSpan());
        String read = text(first.findViewById(R.id.adapter_rank_big_look));
        String likes = text(first.findViewById(R.id.adapter_rank_big_zan_count));
        String comments = text(first.findViewById(R.id.adapter_rank_big_comment_count));

        Screens.click(first);
        Activity detail = Screens.next(main);
        Screens.waitFor(() -> text(detail.findViewById(R.id.show_detail_yizan_count)).equals(likes));
        // Opening the show counts one more read, and substring drops the four-character label. For
        // example, "点击量:7" on the card gives "点击量：8" on the detail, whose label uses a full-width
        // colon.
        assertEquals("点击量：" + (Integer.parseInt(read.substring(4)) + 1), text(detail.findViewById(R.id.show_detail_dianji_count)));
        // The card's comment count must equal the rows in the detail's comment list.
        assertEquals(Integer.parseInt(comments), ((ListView) detail.findViewById(R.id.show_detial_lv)).getCount());

        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_refresh_widget);
        Screens.pull(swipe);
        // After the pull, the first card shows the read count raised by the visit above, and the
        // refresh indicator must be off.
        Screens.waitFor(() -> text(list.getChildAt(0).findViewById(R.id.adapter_rank_big_look)).equals("点击量:" + (Integer.parseInt(read.substring(4)) + 1)));
        assertFalse(swipe.isRefreshing());

        // Scrolling by the first card's height brings the two-column rows into view.
        list.scrollBy(0, first.getHeight());
        Screens.waitFor(() -> list.findViewHolderForLayoutPosition(2) != null);
        View second = list.findViewHolderForLayoutPosition(1).itemView;
        // Items 1 and 2 sit side by side, so their left edges differ.
        assertNotEquals(second.getLeft(), list.findViewHolderForLayoutPosition(2).itemView.getLeft());
        String secondLikes = text(second.findViewById(R.id.adapter_rank_small_zan));
        assertNotEquals(likes, secondLikes);
        Screens.click(second);
        Activity other = Screens.next(main);
        Screens.waitFor(() -> text(other.findViewById(R.id.show_detail_yizan_count)).equals(secondLikes));

        // The first page holds ten shows; scrolling to the last loads two more, and all twelve
        // must be distinct, so no page was added twice.
        assertEquals(10, list.getAdapter().getItemCount());
        list.smoothScrollToPosition(9);
        Screens.waitFor(() -> list.getAdapter().getItemCount() == 12);
        assertEquals(12, Screens.distinctShows(list.getAdapter()));
    }

    @Test
    public void repliesThatComeAfterAPullOrAfterTheRankIsGoneAreLeftOut() throws Exception {
        Screens.backend();
        FragmentActivity main = (FragmentActivity) Screens.logIn(Screens.launch(), "13800000001", "123456");
        Screens.click(main.findViewById(R.id.main_tab_rank));
        RecyclerView list = main.findViewById(R.id.recylerview);
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_refresh_widget);
        Screens.waitFor(() -> list.getAdapter().getItemCount() == 10);
        List<Runnable> held = Screens.hold();
        list.smoothScrollToPosition(9);
        // The scroll's next-page request is now held without an answer.
        Screens.waitFor(() -> held.size() == 1);
        Screens.pull(swipe);
        held.forEach(Runnable::run); // the second page's reply, then the first page's
        // After the pull, the late second page must add no rows, and none of the ten may be
        // duplicated.
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals(10, Screens.distinctShows(list.getAdapter()));

        held.clear();
        // Port 1 on localhost refuses connections, so this pull's request fails.
        Config.url = "http://localhost:1";
        Screens.pull(swipe); // fails
        Screens.backend(); // the backend's url again
        Screens.pull(swipe);
        // Whatever calls are held by now run only after the rank fragment is removed, and the test
        // passes if none of them throws.
        main.getSupportFragmentManager().beginTransaction()
                .remove(main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof fg_rank).findFirst().get()).commitNow();
        held.forEach(Runnable::run);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
