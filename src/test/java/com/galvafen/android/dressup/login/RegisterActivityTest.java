/*
 * Checks the two-step sign-up under Robolectric. The register screen takes a phone and asks for a
 * code, and its next button leads to a set-password screen. The happy path reads the code the test
 * backend issued through BackendServer.codeFor, sets a password and then logs in with it. The
 * refusal test covers a phone that is too short, a phone already registered, a short code, a wrong
 * code, a short password, mismatched passwords and the backend refusing the final registration.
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
public class RegisterActivityTest {

    @Before
    public void setUp() {
        Screens.backend();
    }

    @Test
    public void registerThenLogIn() {
        Activity register = registerScreen("13900004001");
        Button code = register.findViewById(R.id.btn_code);
        // Once a code is sent, the button shows a countdown of digits in parentheses and stops
        // taking clicks.
        assertTrue(code.getText().toString().matches("\\(\\d+\\) 秒"));
        assertFalse(code.isClickable());
        Activity setPassword = setPasswordScreen(register, BackendServer.codeFor("13900004001"));
        type(setPassword, "abc123", "abc123");
        Screens.waitFor(setPassword::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        Activity main = Screens.logIn(Screens.next(setPassword), "13900004001", "abc123");
        assertEquals(MainActivity.class, main.getClass());
    }

    @Test
    public void refusedRegistrations() {
        Activity register = Screens.next(Screens.click(Screens.launch(), R.id.login_register));
        ((EditText) register.findViewById(R.id.register_phone)).setText("1390000400");
        Screens.click(register, R.id.btn_code);
        assertEquals("手机号码输入错误，请重新输入。", ShadowToast.getTextOfLatestToast());
        ((EditText) register.findViewById(R.id.register_phone)).setText("13800000001");
        Screens.click(register, R.id.btn_code);
        Screens.toast("该手机号已注册");
        // A refused phone leaves the button with its first label, so no countdown was started.
        assertEquals("获取验证码", ((Button) register.findViewById(R.id.btn_code)).getText().toString());

        register = registerScreen("13900004002");
        ((EditText) register.findViewById(R.id.register_code)).setText("12345");
        Screens.click(register, R.id.btn_next);
        assertEquals("验证码输入错误，请重新输入", ShadowToast.getTextOfLatestToast());
        // Picks a six-digit code that differs from the issued one. The set-password screen still
        // opens with it, but the backend refuses the registration at the end.
        String wrong = BackendServer.codeFor("13900004002").equals("000000") ? "000001" : "000000";
        Activity setPassword = setPasswordScreen(register, wrong);
        // Five characters is refused on the screen; six, as in abc123, is the shortest length used
        // that passes.
        type(setPassword, "abc12", "abc12");
        assertEquals("密码长度为：6-20 位 ", ShadowToast.getTextOfLatestToast());
        type(setPassword, "abc123", "abc124");
        assertEquals("两次密码输入不一样，请重新输入。 ", ShadowToast.getTextOfLatestToast());
        type(setPassword, "abc123", "abc123");
        Screens.toast("参数错误");
        // The backend's refusal must keep the set-password screen open.
        assertFalse(setPassword.isFinishing());
    }

    // login screen -> register screen, phone typed and a code asked for
    private static Activity registerScreen(String phone) {
        Activity register = Screens.next(Screens.click(Screens.launch(), R.id.login_register));
        ((EditText) register.findViewById(R.id.register_phone)).setText(phone);
        Screens.click(register, R.id.btn_code);
        // The code request must have succeeded before callers type a code, since registerThenLogIn
        // reads the issued code from BackendServer.
        Screens.toast("短信验证码获取成功！");
        return register;
    }

    /**
     * Types the code and returns whatever screen the next button opens; even a wrong six-digit
     * code moves on, as refusedRegistrations relies on.
     */
    private static Activity setPasswordScreen(Activity register, String code) {
        ((EditText) register.findViewById(R.id.register_code)).setText(code);
        return Screens.next(Screens.click(register, R.id.btn_next));
    }

    /**
     * Fills both password fields and submits; callers check the toast or finishing state that
     * follows.
     */
    private static void type(Activity setPassword, String password, String again) {
        ((EditText) setPassword.findViewById(R.id.register_setpw)).setText(password);
        ((EditText) setPassword.findViewById(R.id.register_resetpw)).setText(again);
        Screens.click(setPassword, R.id.btn_register_finish);
    }
}
