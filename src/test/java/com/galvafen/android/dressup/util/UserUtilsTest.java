/*
 * Exercises UserUtils under Robolectric against the stub backend. It covers looking up chat users
 * in the contact list held by DemoHXSDKHelper, with a fallback to a new User whose nick is the
 * chat name. It also covers filling a nick TextView and an avatar ImageView for a given chat name
 * or for the logged-in user, and the toast shown when the server cannot be reached.
 * Screens.backend() runs before each test, and every view is attached to a live Activity before
 * UserUtils writes to it.
 */
package com.galvafen.android.dressup.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvafen.android.dressup.Config;
import com.galvafen.android.dressup.DemoHXSDKHelper;
import com.galvafen.android.dressup.Screens;
import com.galvafen.android.dressup.controller.HXSDKHelper;
import com.galvafen.android.dressup.domin.User;

import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserUtilsTest {

    @Before
    public void setUp() {
        Screens.backend();
    }

    @Test
    public void savedContactIsFoundElseANewUserNamedByItsChatName() {
        // dressup9 was never saved, so the result is a fresh User whose nick is the chat name
        // itself.
        User unknown = UserUtils.getUserInfo("dressup9");
        assertEquals("dressup9", unknown.getNick());
        User friend = new User("dressup2");
        friend.setNick("阿杰");
        UserUtils.saveUserInfo(friend);
        // assertSame shows that the stored object is handed back, not a new one.
        assertSame(friend, UserUtils.getUserInfo("dressup2"));
        assertEquals("阿杰", UserUtils.getUserInfo("dressup2").getNick());
        // A saved user with no nick still reads back with its chat name as the nick.
        UserUtils.saveUserInfo(new User("dressup3"));
        assertEquals("dressup3", UserUtils.getUserInfo("dressup3").getNick());
        // A User whose chat name is null must not end up in the contact list under a null key.
        UserUtils.saveUserInfo(new User(null));
        assertFalse(((DemoHXSDKHelper) HXSDKHelper.getInstance()).getContactList().containsKey(null));
    }

    @Test
    public void userNickAndAvatarComeFromTheirChatName() {
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        TextView nick = add(main, new TextView(main));
        ImageView avatar = add(main, new ImageView(main));
        UserUtils.setUserNick("dressup2", nick);
        UserUtils.setUserAvatar(main, "dressup2", avatar);
        // Polls until both views are filled, since the assertions below need the nick and the
        // avatar.
        Screens.waitFor(() -> nick.length() > 0 && avatar.getDrawable() != null);
        assertEquals("阿杰", nick.getText().toString());
        assertEquals(100, Screens.picture(avatar).getWidth());
    }

    @Test
    public void currentUserNickAndAvatarAreTheLoggedInUsers() {
        // Logs in as the account with this phone and password, whose nick and avatar the
        // current-user calls then show.
        Activity main = Screens.logIn(Screens.launch(), "13800000003", "123456");
        TextView nick = add(main, new TextView(main));
        ImageView avatar = add(main, new ImageView(main));
        UserUtils.setCurrentUserNick(nick);
        UserUtils.setCurrentUserAvatar(main, avatar);
        Screens.waitFor(() -> nick.length() > 0 && avatar.getDrawable() != null);
        assertEquals("糖糖", nick.getText().toString());
        assertEquals(100, Screens.picture(avatar).getHeight());
    }

    @Test
    public void unreachableServerIsShown() throws Exception {
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        // Binding port 0 takes a free port, and closing the socket at the end of the try leaves
        // nothing listening there, so requests to Config.url are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            Config.url = "http://localhost:" + closed.getLocalPort();
        }
        UserUtils.setUserAvatar(main, "dressup2", add(main, new ImageView(main)));
        // Expects the toast text the app shows when the avatar request cannot reach the server.
        Screens.toast("网络不给力");
        Screens.backend();
    }

    /**
     * Attaches the view to the activity's content at 100 by 100 pixels and returns it with its own
     * type, so the call can sit inside UserUtils arguments.
     */
    private static <V extends View> V add(Activity activity, V view) {
        activity.addContentView(view, new ViewGroup.LayoutParams(100, 100));
        return view;
    }

}
