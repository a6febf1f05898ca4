/*
 * Checks, under Robolectric against the backend that Screens.backend() starts, that
 * AsyncImageTask.loadImage returns null while a picture is fetched and later calls back with the
 * drawable and the caller's id. A URL already loaded gives the same drawable at once, and a URL
 * that yields no picture calls back with null and is fetched again.
 */
package com.galvafen.android.dressup.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.drawable.Drawable;

import com.galvafen.android.dressup.Config;
import com.galvafen.android.dressup.Screens;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AsyncImageTaskTest {

    /**
     * Each callback appends two entries, the drawable and then the id, so every finished load adds
     * 2 to the size.
     */
    private final List<Object> loaded = new ArrayList<>();
    private final AsyncImageTask task = new AsyncImageTask();

    @Before
    public void setUp() {
        Screens.backend();
    }

    @Test
    public void pictureIsLoadedOnceThenTakenFromTheCache() {
        // BackendServer's /map draws a PNG of the width and height given in the query, which the
        // test expects as 60 by 80.
        String url = Config.url + "/map?photo=show1.png&width=60&height=80";
        assertNull(load(7, url));
        Screens.waitFor(() -> loaded.size() == 2);
        Drawable picture = (Drawable) loaded.get(0);
        assertEquals(60, picture.getIntrinsicWidth());
        assertEquals(80, picture.getIntrinsicHeight());
        assertEquals(7, loaded.get(1));
        // The second call returns at once, with the very object from the first load.
        assertSame(picture, load(8, url));
    }

    @Test
    public void missingPictureGivesNullAndIsAskedForAgain() {
        // No case in BackendServer.answer matches this path, so the server answers 404 with an
        // empty body.
        String url = Config.url + "/nothing.png";
        assertNull(load(1, url));
        Screens.waitFor(() -> loaded.size() == 2);
        assertNull(loaded.get(0));
        // A null return again shows the miss was not cached, and its callback fills entries 2 and
        // 3, the latter holding id 2.
        assertNull(load(2, url));
        Screens.waitFor(() -> loaded.size() == 4);
        assertEquals(2, loaded.get(3));
    }

    private Drawable load(int id, String url) {
        return task.loadImage(id, url, (drawable, i) -> {
            loaded.add(drawable);
            loaded.add(i);
        });
    }
}
