/*
 * Drives the show detail screen against the backend that Screens starts. Likes and collects toggle
 * and survive a reopen, the view count rises on each opening, and comments and replies are added.
 * Links lead to the author's page and to a tag's web page. Other cases cover the comment box's
 * refusals and its closing with the keyboard, an older detail screen that must still act on its
 * own show, the nick links in comment rows, and list changes that wait for the UI thread. The
 * private helpers open a screen, send a message, find comment rows, and read icons and counts.
 */
package com.galvafen.android.dressup.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvafen.android.dressup.LoadingDialog;
import com.galvafen.android.dressup.R;
import com.galvafen.android.dressup.Screens;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShowDetailTest {

    @Before
    public void setUp() {
        // Runs before every test, so each case talks to the backend that Screens sets up.
        Screens.backend();
    }

    @Test
    public void detailShowsTheShowAndTakesLikesCollectsCommentsAndReplies() {
        Activity main = Screens.logIn(Screens.launch(), "13800000003", "123456");
        Screens.click(main.findViewById(R.id.fg_home_horizon_5));
        Activity field = Screens.next(main);
        Activity detail = openSecondShow(field);
        String shown = Screens.texts(detail);
        assertTrue(shown, shown.contains("  风衣\n  短靴\n"));
        // The date is formatted here with the same pattern in the default time zone, so the check
        // holds wherever the test runs.
        assertTrue(shown, shown.contains("  小美\n  " + new SimpleDateFormat("yyyy年MM月dd日 ").format(new Date(1446336000000L)) + "\n  赞\n  2\n  点击量："));
        assertTrue(shown, shown.contains("  阿杰\n  : 这件外套真好看！\n  小美\n   回复 \n  阿杰\n  : 谢谢～\n"));
        assertNotNull(((ImageView) detail.findViewById(R.id.show_detail_img)).getDrawable());
        assertEquals(R.mipmap.yizan, icon(detail, R.id.show_detail_zanlike));
        assertEquals(R.mipmap.shoucang, icon(detail, R.id.comment_titlebar_right_image));
        // The count is read before the screen is closed, so the reopen below can show that it went
        // up by exactly one.
        int read = read(detail);

        // The show opens already liked and not collected; one tap on each control flips both icons
        // and drops the like count from 2 to 1.
        Screens.click(detail.findViewById(R.id.show_detail_zanlike));
        Screens.click(detail.findViewById(R.id.comment_titlebar_right_image));
        Screens.waitFor(() -> icon(detail, R.id.show_detail_zanlike) == R.mipmap.zan && icon(detail, R.id.comment_titlebar_right_image) == R.mipmap.yishoucang);
        assertEquals("1", Screens.text(detail, R.id.show_detail_yizan_count));
        Screens.click(detail.findViewById(R.id.titlebar_back));
        // Reopening through the list shows that the like and collect states were kept by the
        // backend, not only on the closed screen.
        Activity again = openSecondShow(field);
        assertEquals(read + 1, read(again));
        assertEquals("1", Screens.text(again, R.id.show_detail_yizan_count));
        assertEquals(R.mipmap.zan, icon(again, R.id.show_detail_zanlike));
        assertEquals(R.mipmap.yishoucang, icon(again, R.id.comment_titlebar_right_image));
        // Tapping both controls again flips them back and takes the like count up to 2.
        Screens.click(again.findViewById(R.id.show_detail_zanlike));
        Screens.click(again.findViewById(R.id.comment_titlebar_right_image));
        Screens.waitFor(() -> icon(again, R.id.show_detail_zanlike) == R.mipmap.yizan && icon(again, R.id.comment_titlebar_right_image) == R.mipmap.shoucang);
        assertEquals("2", Screens.text(again, R.id.show_detail_yizan_count));

        Screens.click(again.findViewById(R.id.img_float_add));
        // With no row chosen, the message goes in as a plain comment by the logged-in user.
        send(again, "好看");
        Screens.waitFor(() -> Screens.texts(again).contains("  糖糖\n  : 好看\n"));
        // Tapping row 0 first turns the next message into a reply to the author of that comment.
        Screens.click(row(again, 0));
        send(again, "谢谢你");
        Screens.waitFor(() -> Screens.texts(again).contains("  糖糖\n   回复 \n  阿杰\n  : 谢谢你\n"));
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        // The show carries two tags.
        assertEquals(2, ((ViewGroup) again.findViewById(R.id.tagtext_layout)).getChildCount());

        Screens.click(again.findViewById(R.id.relative_user));
        // The author's page opens as another user's show page, with the author's id 1 and the
        // "other" marker.
        Intent author = shadowOf(again).getNextStartedActivity();
        assertEquals(showActivity.class.getName(), author.getComponent().getClassName());
        assertEquals(1, author.getIntExtra("use_id", 0));
        assertEquals("other", author.getStringExtra("from"));

        ViewGroup tag = (ViewGroup) ((ViewGroup) again.findViewById(R.id.tagtext_layout)).getChildAt(0);
        // A tag holds its text and an image; the image is picked whichever side it is on, and a
        // raw down and up on it opens the tag's link.
        View link = tag.getChildAt(0) instanceof ImageView ? tag.getChildAt(0) : tag.getChildAt(1);
        Screens.touch(link, MotionEvent.ACTION_DOWN, 0, 0);
        Screens.touch(link, MotionEvent.ACTION_UP, 0, 0);
        assertEquals("https://www.uniqlo.cn", Screens.next(again).getIntent().getStringExtra("url"));
    }

    @Test
    public void commentBoxRefusesEmptyTextAndOwnCommentsAndClosesWithTheKeyboard() {
        Screens.logIn(Screens.launch(), "13800000001", "123456");
        Activity detail = open(1);
        ListView comments = detail.findViewById(R.id.show_detial_lv);
        Screens.waitFor(() -> comments.getChildCount() >= 2);
        // The loading dialog shown while the show loads is dismissed once the comments arrive.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        View box = detail.findViewById(R.id.layout_send);

        // For this user, tapping row 1 must not open the reply box.
        Screens.click(row(detail, 1));
        assertEquals(View.INVISIBLE, box.getVisibility());
        Screens.click(detail.findViewById(R.id.img_float_add));
        assertEquals(View.VISIBLE, box.getVisibility());
        int count = comments.getCount();
        // An empty message is refused with a toast, adds no row and leaves the box open.
        send(detail, "");
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(count, comments.getCount());
        assertEquals(View.VISIBLE, box.getVisibility());

        View root = detail.findViewById(R.id.keyboardRelativeLayout);
        int height = root.getHeight();
        // To the screen, shrinking the root to half height and then restoring it looks like the
        // keyboard opening and closing. The close hides the box and brings back the add-comment
        // bar.
        root.layout(0, 0, root.getWidth(), height / 2);
        root.layout(0, 0, root.getWidth(), height);
        assertEquals(View.INVISIBLE, box.getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_add_comment).getVisibility());
    }

    @Test
    public void anEarlierDetailScreenStillActsOnItsOwnShowAndAuthor() {
        Screens.logIn(Screens.launch(), "13800000002", "123456");
        Activity earlier = open(3);
        // Opening show 2 afterwards must not redirect the earlier screen's like button or author
        // link.
        open(2);
        Screens.click(earlier.findViewById(R.id.show_detail_zanlike));
        Screens.waitFor(() -> Screens.text(earlier, R.id.show_detail_yizan_count).equals("1"));
        Screens.click(earlier.findViewById(R.id.relative_user));
        // The earlier screen still opens show 3's author, with id 1.
        assertEquals(1, shadowOf(earlier).getNextStartedActivity().getIntExtra("use_id", 0));
        Activity again = open(3);
        // A new screen for show 3 sees the like made on the older screen; tapping again takes the
        // count back to 0.
        assertEquals("1", Screens.text(again, R.id.show_detail_yizan_count));
        Screens.click(again.findViewById(R.id.show_detail_zanlike));
        Screens.waitFor(() -> Screens.text(again, R.id.show_detail_yizan_count).equals("0"));
    }

    @Test
    public void aCommentersNickAndARepliedToNickOpenThatUsersShowPage() {
        Screens.logIn(Screens.launch(), "13800000002", "123456");
        Activity detail = open(1);
        Screens.waitFor(() -> ((ListView) detail.findViewById(R.id.show_detial_lv)).getChildCount() >= 2);
        assertUserPage(detail, R.id.comm_user_nick, "小美");
        assertUserPage(detail, R.id.comm_reply_nick, "阿杰");
    }

    @Test
    public void theCommentsChangeOnTheUiThreadAndAShowThatIsGoneSaysSo() throws Exception {
        // Records how many backend calls have been made so far, so that awaitCall can wait for the
        // next one.
        long done = Screens.calls();
        Activity detail = Robolectric.buildActivity(showDetailActivity.class, new Intent().putExtra("photo_id", 1)).create().get();
        Screens.awaitCall(done);
        ListView comments = detail.findViewById(R.id.show_detial_lv);
        // Right after the call returns, the adapter is still empty, because the rows are applied
        // later on the UI thread and not from the network thread.
        assertEquals(0, comments.getAdapter().getCount());
        Screens.waitFor(() -> comments.getAdapter().getCount() > 0);

        // Show 99 is not in the backend, so the screen shows an error toast and closes its loading
        // dialog.
        Robolectric.buildActivity(showDetailActivity.class, new Intent().putExtra("photo_id", 99)).setup();
        Screens.toast("参数错误");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static void assertUserPage(Activity detail, int nick, String user) {
        // Both nick views sit in row 1, the reply, which names its author and the user who was
        // replied to.
        Screens.click(row(detail, 1).findViewById(nick));
        Activity page = Screens.next(detail);
        // The nick is filled in when the page's data arrives, so the test waits for it before
        // reading the title.
        Screens.waitFor(() -> Screens.text(page, R.id.show_nick).equals(user));
        assertEquals(user + "的秀场", Screens.text(page, R.id.show_title));
    }

    private static Activity open(int show) {
        Activity detail = Robolectric.buildActivity(showDetailActivity.class, new Intent().putExtra("photo_id", show)).setup().get();
        // An empty like count means the show's data has not arrived yet.
        Screens.waitFor(() -> Screens.text(detail, R.id.show_detail_yizan_count).length() > 0);
        return detail;
    }

    private static Activity openSecondShow(Activity field) {
        RecyclerView list = field.findViewById(R.id.activity_command_show_recyclerview);
        // Child 2 is the second show's card, after the header at child 0, so more than two
        // children means that card is laid out.
        Screens.waitFor(() -> list.getChildCount() > 2);
        Screens.click(list.getChildAt(2));
        Activity detail = Screens.next(field);
        // Waiting for the comment list means the assertions see a filled screen.
        Screens.waitFor(() -> ((ListView) detail.findViewById(R.id.show_detial_lv)).getChildCount() > 0);
        return detail;
    }

    private static void send(Activity detail, String message) {
        ((EditText) detail.findViewById(R.id.message_text)).setText(message);
        Screens.click(detail.findViewById(R.id.message_text_send));
    }

    private static View row(Activity detail, int i) {
        // Only visible children are counted, so row i must be on screen.
        return ((ListView) detail.findViewById(R.id.show_detial_lv)).getChildAt(i).findViewById(R.id.layout_reply);
    }

    private static int read(Activity detail) {
        // The count text starts with a four-character label, and substring(4) leaves the number:
        // the label followed by 7 gives 7.
        return Integer.parseInt(Screens.text(detail, R.id.show_detail_dianji_count).substring(4));
    }

    private static int icon(Activity activity, int id) {
        // Robolectric records which resource a drawable was made from, so icons are compared by
        // resource id rather than by pixels.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

}
