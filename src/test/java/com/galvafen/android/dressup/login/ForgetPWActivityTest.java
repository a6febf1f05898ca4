/*
 * Covers the forgotten-password flow against the backend. Asking for an SMS code starts a
 * countdown on the button, the code read from BackendServer leads to the new-password screen, and
 * after a reset only the new password logs in. The refusal case checks the toast for each failure:
 * a bad phone number, an unregistered number, a code of the wrong length, a short or mismatched
 * password, and a wrong code that the server rejects.
 */
package com.galvafen.android.dressup.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;

import com.galvafen.android.dressup.MainActivity;
import com.galvafen.android.dressup.R;
import com.galvafen.android.dressup.Screens;
import com.galvafen.android.dressup.backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgetPWActivityTest {

    @Before
    public void setUp() {
        Screens.backend();
    }

    @Test
    public void resetPasswordThenLogIn() throws Exception {
        Screens.register("13900004011", "abc123");
        Activity forget = forgetScreen("13900004011");
        Button code = forget.findViewById(R.id.btn_code);
        // While the countdown runs, the button shows the seconds in brackets and cannot be
        // clicked.
        assertTrue(code.getText().toString().matches("\\(\\d+\\) 秒"));
        assertFalse(code.isClickable());
        // codeFor reads the code that the backend sent to this number.
        Activity setPassword = setPasswordScreen(forget, BackendServer.codeFor("13900004011"));
        type(setPassword, "new123", "new123");
        Screens.waitFor(setPassword::isFinishing);
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
        Activity login = Screens.next(setPassword);
        // The old password now fails with the server's error toast.
        Screens.typeLogIn(login, "13900004011", "abc123");
        Screens.toast("参数错误");
        assertEquals(MainActivity.class, Screens.logIn(login, "13900004011", "new123").getClass());
    }

    @Test
    public void refusedResets() throws Exception {
        Activity forget = Screens.next(Screens.click(Screens.launch(), R.id.login_forget));
        ((EditText) forget.findViewById(R.id.forgetPW_phone)).setText("12345678901");
        Screens.click(forget, R.id.btn_code);
        // This eleven-digit number is refused with a toast.
        assertEquals("手机号码输入错误，请重新输入。", ShadowToast.getTextOfLatestToast());
        ((EditText) forget.findViewById(R.id.forgetPW_phone)).setText("13900004019");
        Screens.click(forget, R.id.btn_code);
        // An unknown number is refused, and the button keeps its label, so no countdown started.
        Screens.toast("该手机号未注册");
        assertEquals("获取验证码", ((Button) forget.findViewById(R.id.btn_code)).getText().toString());

        Screens.register("13900004012", "abc123");
        forget = forgetScreen("13900004012");
        ((EditText) forget.findViewById(R.id.forgetPW_password)).setText("1234567");
        // A seven-digit code is refused before the screen is left.
        Screens.click(forget, R.id.btn_next);
        assertEquals("验证码输入错误，请重新输入", ShadowToast.getTextOfLatestToast());
        // Picks a six-digit code that differs from the real one: if the real code is 000000, then
        // 000001 is used.
        String wrong = BackendServer.codeFor("13900004012").equals("000000") ? "000001" : "000000";
        // A wrong code of the right length still opens the next screen; the server refuses it only
        // at the end.
        Activity setPassword = setPasswordScreen(forget, wrong);
        type(setPassword, "new12", "new12");
        // Five characters is below the six-character minimum.
        assertEquals("密码长度为：6-20 位 ", ShadowToast.getTextOfLatestToast());
        type(setPassword, "new123", "new124");
        assertEquals("两次密码输入不一样，请重新输入。 ", ShadowToast.getTextOfLatestToast());
        type(setPassword, "new123", "new123");
        Screens.toast("参数错误");
        // The refused reset leaves the screen open.
        assertFalse(setPassword.isFinishing());
    }



    // login screen -> forgotten password screen, phone typed and a code asked for
    private static Activity forgetScreen(String phone) {
        Activity forget = Screens.next(Screens.click(Screens.launch(), R.id.login_forget));
        ((EditText) forget.findViewById(R.id.forgetPW_phone)).setText(phone);
        Screens.click(forget, R.id.btn_code);
        Screens.toast("短信验证码获取成功！");
        return forget;
    }

    private static Activity setPasswordScreen(Activity forget, String code) {
        ((EditText) forget.findViewById(R.id.forgetPW_password)).setText(code);
        // Clicks next and returns the screen that the click started.
        return Screens.next(Screens.click(forget, R.id.btn_next));
    }

    private static void type(Activity setPassword, String password, String again) {
        ((EditText) setPassword.findViewById(R.id.forget_setpw)).setText(password);
        ((EditText) setPassword.findViewById(R.id.forget_resetpw)).setText(again);
        Screens.click(setPassword, R.id.btn_forget_finish);
    }
}
