/*
 * Checks the settings screen reached from the me tab: logging out, changing the password, sending
 * a suggestion, and the about page with cache clearing. The settings helper logs in, opens the me
 * tab and presses its settings button. It then builds SettingActivity from the intent that button
 * started for a result. It keeps the main screen in the main field, so logOut can hand the
 * settings result back to it.
 */
package com.galvafen.android.dressup.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.galvafen.android.dressup.DressupApplication;
import com.galvafen.android.dressup.MainActivity;
import com.galvafen.android.dressup.R;
import com.galvafen.android.dressup.Screens;
import com.galvafen.android.dressup.login.LoginActivity;
import com.squareup.okhttp.RequestBody;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import okio.Buffer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * Set by settings and read by logOut, so settings must run first in any test that reads it.
     */
    private Activity main;

    @Before
    public void setUp() {
        Screens.backend();
    }

    @Test
    public void logOut() throws Exception {
        Activity setting = settings("13800000003", "123456");
        Intent opened = setting.getIntent();
        Screens.click(setting.findViewById(R.id.setting_denglv));
        Screens.waitFor(setting::isFinishing);
        assertEquals("退出登录成功", ShadowToast.getTextOfLatestToast());
        // Passing this result code back below is what makes main finish and open the login screen.
        assertEquals(101, shadowOf(setting).getResultCode());
        // STATE is emptied rather than removed, since the default given here is null and the
        // expected value is the empty string.
        assertEquals("", main.getSharedPreferences("userInfo", 0).getString("STATE", null));
        shadowOf(main).receiveResult(opened, 101, shadowOf(setting).getResultIntent());
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class, Screens.next(main).getClass());
        // The same post that answers "0" after LoginActivityTest's log-in now answers "10001", so
        // the backend session is gone as well.
        assertEquals("10001", Screens.post("/front/focus", RequestBody.create(null, "")).getString("state"));
    }

    @Test
    public void changePassword() throws Exception {
        // Uses a phone of its own, registered with abc123, whose password the test then changes.
        Screens.register("13900004021", "abc123");
        Activity setting = settings("13900004021", "abc123");
        Screens.click(setting.findViewById(R.id.setting_resetpassword));
        Activity reset = Screens.next(setting);
        change(reset, "abc123", "new12", "new12");
        assertEquals("密码长度为：6-20 位 ", ShadowToast.getTextOfLatestToast());
        change(reset, "abc123", "new123", "new124");
        assertEquals("两次密码输入不一样，请重新输入。 ", ShadowToast.getTextOfLatestToast());
        // A wrong old password passes the screen's own checks and is refused by the backend, which
        // keeps the screen open.
        change(reset, "abc124", "new123", "new123");
        Screens.toast("参数错误");
        assertFalse(reset.isFinishing());
        change(reset, "abc123", "new123", "new123");
        Screens.waitFor(reset::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // Logging in with the new password from a freshly built login screen shows that the change
        // reached the backend.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainActivity.class, Screens.logIn(login, "13900004021", "new123").getClass());
    }

    @Test
    public void suggest() throws Exception {
        List<String> sent = new ArrayList<>();
        // A network interceptor sees the body as it is sent. It is URL-decoded so the form field
        // can be compared as plain text.
        DressupApplication.getApplication().getClient().networkInterceptors().add(chain -> {
            if (chain.request().urlString().endsWith("/front/opinion")) {
                Buffer body = new Buffer();
                chain.request().body().writeTo(body);
                sent.add(URLDecoder.decode(body.readUtf8(), "UTF-8"));
            }
            return chain.proceed(chain.request());
        });
        Activity setting = settings("13800000003", "123456");
        Screens.click(setting.findViewById(R.id.setting_suggest));
        Activity suggest = Screens.next(setting);
        // Both empty and blank text must be refused with a toast before anything is sent.
        for (String text : new String[] {"", "  "}) {
            ((EditText) suggest.findViewById(R.id.suggest_text)).setText(text);
            Screens.click(suggest.findViewById(R.id.submit));
            assertEquals("请输入...", ShadowToast.getTextOfLatestToast());
        }
        ((EditText) suggest.findViewById(R.id.suggest_text)).setText("希望多些春装");
        Screens.click(suggest.findViewById(R.id.submit));
        Screens.waitFor(suggest::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // Exactly one opinion request was sent, carrying only the text field, so the refused
        // attempts sent nothing.
        assertEquals(List.of("text=希望多些春装"), sent);
    }

    @Test
    public void aboutAndClearCache() throws Exception {
        // A 4096-byte file in the cache directory makes the shown cache size non-zero before
        // clearing.
        File cached = new File(DressupApplication.getApplication().getCacheDir(), "cached");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[4096]);
        }
        Activity setting = settings("13800000003", "123456");
        Screens.click(setting.findViewById(R.id.setting_guangyu));
        assertEquals("当前版本 1.0", ((TextView) Screens.next(setting).findViewById(R.id.CurrentVersion)).getText().toString());
        TextView size = setting.findViewById(R.id.activity_setting_huancun);
        assertNotEquals("0.0KB", size.getText().toString());
        Screens.click(setting.findViewById(R.id.setting_clear));
        // Clearing asks for confirmation first; only the positive button does the clearing, after
        // which the size reads "0.0KB" and the file is gone.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否清空缓存", shadowOf(dialog).getMessage().toString());
        Screens.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("0.0KB", size.getText().toString());
        assertFalse(cached.exists());
    }

    // logs in, opens the me tab and its settings as fg_me does
    private Activity settings(String phone, String password) {
        main = Screens.logIn(Screens.launch(), phone, password);
        Screens.click(main.findViewById(R.id.main_tab_me));
        Screens.click(main.findViewById(R.id.setting));
        // Robolectric records an activity started for a result without launching it, so
        // SettingActivity is built by hand from the recorded intent.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
    }

    /**
     * Fills the old, new and confirm fields and presses confirm; callers check the toast or
     * finishing state that follows.
     */
    private static void change(Activity reset, String old, String password, String again) {
        ((EditText) reset.findViewById(R.id.old_password)).setText(old);
        ((EditText) reset.findViewById(R.id.new_password)).setText(password);
        ((EditText) reset.findViewById(R.id.confirm_password)).setText(again);
        Screens.click(reset.findViewById(R.id.btn_confirm));
    }

}
