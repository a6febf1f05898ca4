/*
 * Drives the wardrobe editor. Tags are made by holding on the picture, then named, linked,
 * dragged, selected, trimmed to a name length limit and deleted, and a saved tag and season come
 * back on reopening. Tag positions are stored as fractions, so open lays the editor out at a fixed
 * 320 by 470 before any touch. wardrobe logs in and reaches the wardrobe grid through the me tab.
 */
package com.galvafen.android.dressup.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvafen.android.dressup.R;
import com.galvafen.android.dressup.Screens;
import com.galvafen.android.dressup.TagTextRelativeLayout;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WardrobeTest {

    @Before
    public void setUp() {
        Screens.backend();
    }

    @Test
    public void tagAndSeasonSavedInTheEditorAreShownOnReopening() {
        Activity wardrobe = wardrobe();
        AdapterView<?> grid = wardrobe.findViewById(R.id.wardrobe_gridview);
        Activity edit = open(grid, 0);
        TagTextRelativeLayout tags = edit.findViewById(R.id.wd_layout);
        Screens.touch(tags, MotionEvent.ACTION_DOWN, 100, 200);
        // Holding for a second between down and up makes a new tag and shows the name and link
        // panel.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Screens.touch(tags, MotionEvent.ACTION_UP, 100, 200);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.activity_editwardrobe_around).getVisibility());
        type(edit.findViewById(R.id.message_name), "针织开衫");
        ((EditText) edit.findViewById(R.id.message_link)).setText("https://www.uniqlo.cn");
        Screens.click(edit.findViewById(R.id.btn__confrim));
        // The season is chosen after the tag is confirmed, and the save stores both.
        Screens.click(edit.findViewById(R.id.wd_winter));
        Screens.click(edit.findViewById(R.id.btn_save));
        Screens.waitFor(edit::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        Screens.back(wardrobe);
        // Back on the grid, the second child of item 0 shows the winter season character once the
        // save is visible.
        Screens.waitFor(() -> "冬".equals(((TextView) ((ViewGroup) Screens.item(grid, 0)).getChildAt(1)).getText()));
        TagTextRelativeLayout saved = open(grid, 0).findViewById(R.id.wd_layout);
        // x is 100/320 = 0.3125, the fraction of the 320 px width at which the hold was made.
        assertEquals("[{x=0.3125, name=针织开衫, y=0.25, url=https://www.uniqlo.cn}]", saved.getTagList().toString());
    }

    @Test
    public void tagsAreDraggedSelectedEditedAndDeletedWithACountedName() {
        AdapterView<?> grid = wardrobe().findViewById(R.id.wardrobe_gridview);
        Activity edit = open(grid, 1);
        TagTextRelativeLayout tags = edit.findViewById(R.id.wd_layout);
        View coat = tags.getChildAt(0);
        assertEquals(2, tags.getChildCount());
        // Item 1 opens with two tags, the first one at 96,106 in the tag layout.
        assertEquals("风衣 96,106", ((TextView) ((ViewGroup) coat).getChildAt(0)).getText() + " " + coat.getLeft() + "," + coat.getTop());
        Screens.touch(coat, MotionEvent.ACTION_DOWN, 100, 110);
        Screens.touch(coat, MotionEvent.ACTION_MOVE, 132, 158);
        // A move of 32 across takes the tag's left edge from 96 to 128, and 128/320 = 0.4.
        Screens.touch(coat, MotionEvent.ACTION_UP, 132, 158);
        assertEquals("0.4", tags.getTagList().get(0).get("x"));

        Screens.touch(coat, MotionEvent.ACTION_DOWN, 132, 158);
        // A tap without movement selects the tag and fills the editor with its name, its link and
        // a 2/15 character count.
        Screens.touch(coat, MotionEvent.ACTION_UP, 132, 158);
        EditText name = edit.findViewById(R.id.message_name);
        TextView count = edit.findViewById(R.id.nick_num);
        assertEquals("风衣 https://www.uniqlo.cn 2/15", name.getText() + " " + ((EditText) edit.findViewById(R.id.message_link)).getText() + " " + count.getText());
        name.setSelection(name.length());
        // The name starts with 2 characters; 13 of the 14 typed ones fit the limit of 15, and the
        // last is dropped with a toast.
        type(name, "羊毛双排扣长款风衣外套女款秋");
        assertEquals("风衣羊毛双排扣长款风衣外套女款 15/15", name.getText() + " " + count.getText());
        assertEquals("你输入的字数已经超过了限制！", ShadowToast.getTextOfLatestToast());
        Screens.click(edit.findViewById(R.id.btn__confrim));
        // Confirm writes the edited name into the tag list.
        assertEquals("风衣羊毛双排扣长款风衣外套女款", tags.getTagList().get(0).get("name"));

        View boots = tags.getChildAt(1);
        Screens.touch(boots, MotionEvent.ACTION_DOWN, 200, 300);
        Screens.touch(boots, MotionEvent.ACTION_UP, 200, 300);
        // Selecting the second tag and deleting it removes both its view and its list entry.
        Screens.click(edit.findViewById(R.id.btn_delete));
        assertEquals(1, tags.getChildCount());
        assertEquals(1, tags.getTagList().size());
    }

    @Test
    public void aHoldAfterATapMakesOneTagWhoseEditsReportItsPoint() {
        Activity edit = open(wardrobe().findViewById(R.id.wardrobe_gridview), 0);
        TagTextRelativeLayout tags = edit.findViewById(R.id.wd_layout);
        Screens.touch(tags, MotionEvent.ACTION_DOWN, 250, 200);
        Screens.touch(tags, MotionEvent.ACTION_UP, 250, 200);
        // A tap, a half-second pause and then a hold at the same point must end with one tag, not
        // two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Screens.touch(tags, MotionEvent.ACTION_DOWN, 250, 200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Screens.touch(tags, MotionEvent.ACTION_UP, 250, 200);
        assertEquals(1, tags.getChildCount());
        // the tag hangs left of the point held; its edits report that point, as its moves do
        List<String> told = new ArrayList<>();
        // A dynamic proxy records each listener call as its method name and first argument.
        tags.setOnTextTouchListener((TagTextRelativeLayout.OnTextTouchListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {TagTextRelativeLayout.OnTextTouchListener.class}, (proxy, method, args) -> told.add(method.getName() + " " + args[0])));
        Screens.click(edit.findViewById(R.id.btn__confrim));
        // Both edits report 250/320 = 0.78125, the x of the point that was held.
        assertEquals("[onTextChange 0.78125, onLinkUrlChange 0.78125]", told.toString());
    }

    private static Activity wardrobe() {
        Activity main = Screens.logIn(Screens.launch(), "13800000001", "123456");
        Screens.click(main.findViewById(R.id.main_tab_me));
        // Item 1 of the me list opens the wardrobe.
        Screens.clickItem((AdapterView<?>) main.findViewById(R.id.main_list), 1);
        return Screens.next(main);
    }

    private static Activity open(AdapterView<?> grid, int position) {
        Screens.clickItem(grid, position);
        Activity edit = Screens.next((Activity) grid.getContext());
        ImageView picture = edit.findViewById(R.id.wd_img);
        // The test waits until the picture is set before fixing the layout size.
        Screens.waitFor(() -> picture.getDrawable() != null);
        View root = edit.getWindow().getDecorView();
        // The fixed size makes the stored fractions predictable: x is divided by 320.
        root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 320, 470);
        return edit;
    }

    // types one character at a time at the cursor
    private static void type(EditText edit, String text) {
        for (char c : text.toCharArray()) {
            // Each insert is a separate edit at the cursor, so a length limit sees the text grow
            // one character at a time.
            edit.getText().insert(edit.getSelectionEnd(), String.valueOf(c));
        }
    }
}
