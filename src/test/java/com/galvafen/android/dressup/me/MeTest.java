/*
 * Checks the me tab and the screens it opens, with native graphics so the profile photo's pixels
 * can be read. Each test logs in as a seeded user through meTab, which waits until the tab shows a
 * name. It then follows clicks through follow and fan lists, show pages, show details, the
 * collection and the information screen, waiting on text that the backend's answers fill in. Two
 * tests hold network calls with Screens.hold and release them through run at chosen moments. These
 * check that answers arriving twice, or after the tab is removed, leave the list with the right
 * rows and raise nothing.
 */
package com.galvafen.android.dressup.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galvafen.android.dressup.Config;
import com.galvafen.android.dressup.DressupApplication;
import com.galvafen.android.dressup.R;
import com.galvafen.android.dressup.Screens;
import com.galvafen.android.dressup.home.WardrobeActivity;
import com.galvafen.android.dressup.home.showActivity;
import com.galvafen.android.dressup.home.showDetailActivity;
import com.squareup.okhttp.Dispatcher;

import java.net.CookieManager;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeTest {

    @Before
    public void setUp() {
        Screens.backend();
    }

    @Test
    public void meTabShowsMeAndOpensMyScreens() {
        Activity main = meTab("13800000001");
        assertEquals("小美", Screens.text(main, R.id.fg_me_name));
        Bitmap photo = Screens.picture(main.findViewById(R.id.user_photo));
        // The corner pixel must be fully transparent and the centre fully opaque, so the photo is
        // drawn clipped inside its square.
        assertEquals(0, Color.alpha(photo.getPixel(0, 0)));
        assertEquals(255, Color.alpha(photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2)));
        // The rows of main_list, in order, open these three screens.
        Class<?>[] rows = {CollectActivity.class, WardrobeActivity.class, InformationActivity.class};
        for (int i = 0; i < rows.length; i++) {
            Screens.clickItem((AdapterView<?>) main.findViewById(R.id.main_list), i);
            assertEquals(rows[i], Screens.next(main).getClass());
        }
        // label or count clicked, the count, the list it opens
        int[][] counts = {{R.id.guangzhu, R.id.focus_num, R.id.attention_list}, {R.id.focus_num, R.id.focus_num, R.id.attention_list},
                {R.id.fensi, R.id.fans_num, R.id.fans_list}, {R.id.fans_num, R.id.fans_num, R.id.fans_list}};
        for (int[] count : counts) {
            Screens.click(main.findViewById(count[0]));
            AdapterView<?> list = Screens.next(main).findViewById(count[2]);
            // Each list must end up with as many rows as the count the me tab shows, whether the
            // label or the number was clicked.
            Screens.waitFor(() -> String.valueOf(list.getCount()).equals(Screens.text(main, count[1])));
        }
    }

    @Test
    public void showPagesShowTheirUserAndOpenShows() {
        Activity main = meTab("13800000001");
        // Clicking one's own photo opens one's own show page.
        Screens.click(main.findViewById(R.id.user_photo));
        Activity mine = Screens.next(main);
        Screens.waitFor(() -> "小美".equals(Screens.text(mine, R.id.show_nick)));
        assertEquals("我的秀场", Screens.text(mine, R.id.show_title));
        assertEquals(2, ((AdapterView<?>) mine.findViewById(R.id.show_gridview)).getCount());

        Screens.click(main.findViewById(R.id.guangzhu));
        Activity follows = Screens.next(main);
        // Rows are found by nick rather than position, so the test does not depend on the order
        // the backend returns them in.
        Screens.click(row(follows.findViewById(R.id.attention_list), R.id.attention_name, "阿杰").findViewById(R.id.others_home));
        Activity other = Screens.next(follows);
        Screens.waitFor(() -> "阿杰的秀场".equals(Screens.text(other, R.id.show_title)));
        Screens.clickItem((AdapterView<?>) other.findViewById(R.id.show_gridview), 0);
        Activity detail = Screens.next(other);
        assertEquals(2, detail.getIntent().getIntExtra("photo_id", 0));
        Screens.waitFor(() -> "阿杰".equals(Screens.text(detail, R.id.show_detial_username)));
        Screens.click(detail.findViewById(R.id.relative_user));
        Activity author = Screens.next(detail);
        Screens.waitFor(() -> "阿杰的秀场".equals(Screens.text(author, R.id.show_title)));
        assertEquals(1, ((AdapterView<?>) author.findViewById(R.id.show_gridview)).getCount());
    }

    @Test
    public void showCollectedInItsDetailAppearsInMyCollection() {
        Activity main = meTab("13800000002");
        Screens.clickItem((AdapterView<?>) main.findViewById(R.id.main_list), 0);
        AdapterView<?> before = Screens.next(main).findViewById(R.id.show_gridview);
        // The count before collecting is read only once the adapter is set, so the later
        // comparison has a settled base.
        Screens.waitFor(() -> before.getAdapter() != null);
        Screens.click(main.findViewById(R.id.user_photo));
        Activity mine = Screens.next(main);
        Screens.clickItem((AdapterView<?>) mine.findViewById(R.id.show_gridview), 0);
        Activity detail = Screens.next(mine);
        // The collect button is pressed only after the detail has loaded its author.
        Screens.waitFor(() -> Screens.text(detail, R.id.show_detial_username).length() > 0);
        Screens.click(detail.findViewById(R.id.comment_titlebar_right_image));
        Screens.toast("收藏成功");

        Screens.clickItem((AdapterView<?>) main.findViewById(R.id.main_list), 0);
        AdapterView<?> collect = Screens.next(main).findViewById(R.id.show_gridview);
        Screens.waitFor(() -> collect.getCount() == before.getCount() + 1);
        Activity collected = (Activity) collect.getContext();
        // The newly collected show is taken as the last row, and the detail it opens must be show
        // 2 again.
        Screens.click(Screens.item(collect, collect.getCount() - 1).findViewById(R.id.adapter_show_img));
        Activity again = Screens.next(collected);
        assertEquals(2, again.getIntent().getIntExtra("photo_id", 0));
        assertTrue(again instanceof showDetailActivity);
        Screens.waitFor(() -> Screens.text(again, R.id.show_detial_username).length() > 0);
        Screens.click(again.findViewById(R.id.comment_titlebar_right_image));
        // The same button on the reopened detail now removes the show from the collection, so it
        // toggles.
        Screens.toast("取消收藏");
    }

    @Test
    public void followsAndFansFollowUnfollowAndOpenTheirShowPage() {
        Activity main = meTab("13800000001");
        // The follow count is read first: unfollowing must lower it by one, and following a fan
        // must raise it by one.
        int focus = Integer.parseInt(Screens.text(main, R.id.focus_num));
        Screens.click(main.findViewById(R.id.focus_num));
        Activity follows = Screens.next(main);
        View jie = row(follows.findViewById(R.id.attention_list), R.id.attention_name, "阿杰");
        toggle(jie.findViewById(R.id.attention_state), "取消关注", "关注");
        Screens.back(main);
        // The new count is waited for back on the main screen, where the tab refreshes it.
        Screens.waitFor(() -> Screens.text(main, R.id.focus_num).equals(String.valueOf(focus - 1)));
        // The row kept from the list is clicked again to undo the unfollow, returning the follows
        // to where they started.
        toggle(jie.findViewById(R.id.attention_state), "关注", "取消关注");

        Screens.click(main.findViewById(R.id.fans_num));
        Activity fans = Screens.next(main);
        View tang = row(fans.findViewById(R.id.fans_list), R.id.fans_name, "糖糖");
        toggle(tang.findViewById(R.id.fans_state), "关注", "取消关注");
        Screens.back(main);
        Screens.waitFor(() -> Screens.text(main, R.id.focus_num).equals(String.valueOf(focus + 1)));
        // Undoes the follow of the fan before opening that fan's show page.
        toggle(tang.findViewById(R.id.fans_state), "取消关注", "关注");
        Screens.click(tang.findViewById(R.id.others_home));
        Activity page = Screens.next(fans);
        assertTrue(page instanceof showActivity);
        Screens.waitFor(() -> "糖糖的秀场".equals(Screens.text(page, R.id.show_title)));
    }

    @Test
    public void myInformationShowsMeAndItsPhoneScreenCloses() {
        Activity main = meTab("13800000001");
        Screens.clickItem((AdapterView<?>) main.findViewById(R.id.main_list), 2);
        Activity info = Screens.next(main);
        Screens.waitFor(() -> "小美".equals(Screens.text(info, R.id.information_nick)));
        Screens.picture(info.findViewById(R.id.information_photo));
        // Each of the two buttons must close the phone screen on its own, so the screen is opened
        // afresh for each one.
        for (int close : new int[]{R.id.fanhui, R.id.btn_finish}) {
            Screens.click(info.findViewById(R.id.information_phone));
            Activity phone = Screens.next(info);
            assertTrue(phone instanceof InformationPhoneActivity);
            Screens.click(phone.findViewById(close));
            assertTrue(phone.isFinishing());
        }
    }

    @Test
    public void followsAndFansShowErrorAnswers() {
        Activity main = meTab("13800000003");
        ((CookieManager) DressupApplication.getApplication().getClient().getCookieHandler()).getCookieStore().removeAll();
        for (int label : new int[]{R.id.guangzhu, R.id.fensi}) {
            // Resetting here makes the check see this round's toast rather than the previous one.
            ShadowToast.reset();
            Screens.click(main.findViewById(label));
            Screens.next(main);
            Screens.toast("未登录");
        }
    }

    @Test
    public void followsAndFansReloadOnceWhenShownAgain() throws Exception {
        Activity main = meTab("13800000001");
        for (int label : new int[]{R.id.guangzhu, R.id.fensi}) {
            Screens.click(main.findViewById(label));
            Activity screen = Screens.next(main);
            AdapterView<?> list = screen.findViewById(label == R.id.guangzhu ? R.id.attention_list : R.id.fans_list);
            // The first row is fetched before rows is read, so the count is taken from a loaded
            // list.
            Screens.item(list, 0);
            int rows = list.getCount();
            // From here the client's calls are kept in calls instead of running.
            List<Runnable> calls = Screens.hold();
            Screens.back(screen); // shown again twice, both reloads out at once
            Screens.back(screen);
            // Both reload answers come only after both showings, and the list must still hold the
            // first count rather than gain a second copy.
            run(calls);
            // Drains the main looper so answers posted back to the UI thread are applied before
            // the count is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(rows, list.getAdapter().getCount());
        }
    }

    @Test
    public void meTabLeftBeforeItsProfileAnswer() throws Exception {
        FragmentActivity main = (FragmentActivity) meTab("13800000001");
        String url = Config.url;
        // no answer (a closed port), the answer after the tab went, the answer before it went
        for (int round = 0; round < 3; round++) {
            List<Runnable> calls = Screens.hold();
            // The url is changed only while the fragment is created. Round 0's profile request
            // therefore goes to the unreachable port, and everything after it sees the real
            // address.
            Config.url = round == 0 ? "http://127.0.0.1:1" : url;
            Fragment me = new fg_me();
            main.getSupportFragmentManager().beginTransaction().add(R.id.main_content, me).commitNow();
            Config.url = url;
            // Only in round 2 does the held answer run while the fragment is still added.
            if (round == 2) {
                run(calls);
            }
            main.getSupportFragmentManager().beginTransaction().remove(me).commitNow();
            // Runs whatever is still held after the fragment is removed; the round passes if that
            // throws nothing.
            run(calls);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    // runs the kept calls one by one to their end on a worker thread, then lets calls go again
    private static void run(List<Runnable> calls) throws Exception {
        for (Runnable call : calls) {
            // A FutureTask with a null result lets get wait for the call to end and rethrow
            // anything it threw, so a failure in the call fails the test.
            FutureTask<Void> task = new FutureTask<>(call, null);
            new Thread(task).start();
            task.get();
        }
        // The list is cleared so a second run does not repeat the calls, and the fresh Dispatcher
        // is what lets requests go out again.
        calls.clear();
        DressupApplication.getApplication().getClient().setDispatcher(new Dispatcher());
    }

    /**
     * Logs in with the shared test password, switches to the me tab and waits for the profile
     * name, so callers start from a loaded tab.
     */
    private static Activity meTab(String phone) {
        Activity main = Screens.logIn(Screens.launch(), phone, "123456");
        Screens.click(main.findViewById(R.id.main_tab_me));
        Screens.waitFor(() -> Screens.text(main, R.id.fg_me_name).length() > 0);
        return main;
    }

    /**
     * Checks the label, clicks it and waits for the other label; the toast is expected to repeat
     * the label that was clicked.
     */
    private static void toggle(TextView button, String before, String after) {
        assertEquals(before, button.getText().toString());
        Screens.click(button);
        Screens.waitFor(() -> button.getText().toString().equals(after));
        assertEquals(before, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Waits for the list to fill, then returns the first row whose name view shows nick, failing
     * the test if no row does.
     */
    private static View row(AdapterView<?> list, int nameId, String nick) {
        Screens.waitFor(() -> list.getCount() > 0);
        for (int i = 0; i < list.getCount(); i++) {
            View row = Screens.item(list, i);
            if (nick.equals(((TextView) row.findViewById(nameId)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError(nick + " not in the list");
    }
}
