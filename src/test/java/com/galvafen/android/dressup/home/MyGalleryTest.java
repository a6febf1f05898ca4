/*
 * Checks a horizontal gallery in a Robolectric activity. Tapping an item or calling setSelection
 * scrolls that item to the gallery's middle, scales it to full size and its neighbour to half
 * size, and reports each change to a listener once. A second case adds items through the gallery
 * before the first layout, then empties the gallery and checks that it still takes a full tap.
 */
package com.galvafen.android.dressup.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.galvafen.android.dressup.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyGalleryTest {

    @Test
    public void selectedItemIsCentredAndReported() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout page = new FrameLayout(activity);
        // The 50 px left padding shifts the gallery on the page, but centre works in the gallery's
        // own coordinates, so the expected middle stays at 150, half of the 300 px gallery width.
        page.setPadding(50, 0, 0, 0);
        MyGallery gallery = new MyGallery(activity);
        LinearLayout items = new LinearLayout(activity);
        gallery.addView(items, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 100));
        for (int i = 0; i < 5; i++) {
            items.addView(new View(activity), new LinearLayout.LayoutParams(100, 100));
        }
        page.addView(gallery, new FrameLayout.LayoutParams(300, 100));
        activity.setContentView(page);
        StringBuilder reports = new StringBuilder();
        gallery.setChangeListener((oldPosition, oldView, newPosition, newView) -> {
            // The first report has old position -1, for which getChildAt returns null, so the old
            // view passed in must then be null as well.
            assertSame(items.getChildAt(oldPosition), oldView);
            assertSame(items.getChildAt(newPosition), newView);
            reports.append(oldPosition).append("->").append(newPosition).append(' ');
        });
        Screens.waitFor(() -> gallery.getWidth() > 0);

        Screens.click(items.getChildAt(3));
        // Item 3 spans 300 to 400 in the row, so its centre of 350 reaches 150 only when the row
        // is scrolled by 200.
        Screens.waitFor(() -> centre(items, 3) == 150);
        assertEquals(1f, items.getChildAt(3).getScaleX(), 0);
        assertEquals(0.5f, items.getChildAt(2).getScaleX(), 0);

        gallery.setSelection(1);
        Screens.waitFor(() -> centre(items, 1) == 150);
        assertEquals(0.5f, items.getChildAt(3).getScaleY(), 0);
        assertEquals(1, gallery.getSelection());

        // Tapping the item that is already selected adds no report, so the string holds only the
        // two changes.
        Screens.click(items.getChildAt(1));
        assertEquals("-1->3 3->1 ", reports.toString());
    }

    @Test
    public void itemsAddedBeforeLayoutShowAndAnEmptiedGalleryTakesTouches() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MyGallery gallery = new MyGallery(activity);
        LinearLayout items = new LinearLayout(activity);
        gallery.addView(items, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 100));
        for (int i = 0; i < 3; i++) {
            // These views are added to the gallery, not to the row; the count of 3 checked below
            // shows that they end up in the row.
            gallery.addView(new View(activity));
        }
        activity.setContentView(gallery);
        Screens.waitFor(() -> gallery.getWidth() > 0);
        assertEquals(3, items.getChildCount());
        gallery.removeViews();
        Screens.waitFor(() -> !gallery.isLayoutRequested());
        // The test passes if the emptied gallery handles a down and an up without throwing.
        Screens.touch(gallery, MotionEvent.ACTION_DOWN, 10, 10);
        Screens.touch(gallery, MotionEvent.ACTION_UP, 10, 10);
    }

    private static int centre(LinearLayout items, int i) {
        View item = items.getChildAt(i);
        // The item's midpoint minus the row's scroll: for example, left 100, width 100 and scroll
        // 0 give 150.
        return item.getLeft() + item.getWidth() / 2 - items.getScrollX();
    }
}
