/*
 * Checks the login screen under Robolectric against the backend that Screens.backend sets up
 * before each test. A correct phone and password must open MainActivity and store the user's ID,
 * chat name and a session STATE. Empty fields must be refused before any request is sent. A wrong
 * password must send one request and leave the screen open with no session stored.
 */
package com.galvafen.android.dressup.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;

import com.galvafen.android.dressup.DressupApplication;
import com.galvafen.android.dressup.MainActivity;
import com.galvafen.android.dressup.Screens;
import com.squareup.okhttp.RequestBody;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() {
        Screens.backend();
    }

    @Test
    public void logInKeepsTheSessionAndOpensTheTabs() throws Exception {
        Activity main = Screens.logIn(Screens.launch(), "13800000002", "123456");
        assertEquals(MainActivity.class, main.getClass());
        SharedPreferences user = main.getSharedPreferences("userInfo", 0);
        assertEquals("2", user.getString("ID", ""));
        assertEquals("dressup2", user.getString("HX_USERNAME", ""));
        assertFalse(user.getString("STATE", "").isEmpty());
        // A state of "0" here, against "10001" on the same post after logging out in
        // SettingActivityTest, shows that the session made by this log-in is still in force.
        assertEquals("0", Screens.post("/front/focus", RequestBody.create(null, "")).getString("state"));
    }

    @Test
    public void refusedLogIns() {
        List<String> calls = new ArrayList<>();
        // Records every URL the app's client requests, so the test can count how many log-in
        // attempts reached the network.
        DressupApplication.getApplication().getClient().interceptors().add(chain -> {
            calls.add(chain.request().urlString());
            return chain.proceed(chain.request());
        });
        Activity login = Screens.launch();
        Screens.typeLogIn(login, "13800000002", "");
        assertEquals("请输入手机号和密码", ShadowToast.getTextOfLatestToast());
        Screens.typeLogIn(login, "", "123456");
        assertEquals("请输入手机号和密码", ShadowToast.getTextOfLatestToast());
        // Both empty-field attempts must be refused on the screen before any request goes out.
        assertTrue(calls.isEmpty());
        Screens.typeLogIn(login, "13800000002", "654321");
        Screens.toast("参数错误");
        // A wrong password makes exactly one request, and the screen stays open with STATE left
        // empty.
        assertEquals(1, calls.size());
        assertFalse(login.isFinishing());
        assertEquals("", login.getSharedPreferences("userInfo", 0).getString("STATE", ""));
    }
}
