/*
 * Tests the forgotten-password flow, which moves from the login screen through a phone step, a
 * code step and a reset step, then signs in again. askCode walks from login to SysBackPwdActivity
 * and requests a code. Helpers from RegisterActivityTest type into fields and read the code the
 * server issued, and LoginActivityTest's helpers sign in and report which activity was started
 * next. Each test begins with a server from TestSupport.freshServer().
 */
package com.bribetor.lecare.sys;

import static com.bribetor.lecare.LoginActivityTest.nextStarted;
import static com.bribetor.lecare.sys.RegisterActivityTest.code;
import static com.bribetor.lecare.sys.RegisterActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.bribetor.lecare.LoginActivity;
import com.bribetor.lecare.LoginActivityTest;
import com.bribetor.lecare.TestSupport;
import com.bribetor.lecare.hute.R;
import com.bribetor.lecare.main.MainActivity;

import lehealth.server.LehealthServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgottenPasswordTest {

    /**
     * Passed to code() to read the verification code the server holds.
     */
    private LehealthServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.freshServer();
    }

    /** From the login screen's 忘记密码 with the account typed, through 获取验证码: the code step's intent. */
    private static Intent askCode(String account) throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.user_account, account);
        // The typed account is carried into the phone step, as the assertion on
        // cell_phone_pwd_first confirms.
        login.findViewById(R.id.back_pwd).performClick();
        SysBackPwdActivity phone = Robolectric.buildActivity(SysBackPwdActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        assertEquals(account, ((EditText) phone.findViewById(R.id.cell_phone_pwd_first)).getText().toString());
        // The toast count is recorded so the wait ends on whichever comes first, a started code
        // screen or a new toast; when only a toast appears, getNextStartedActivity returns null,
        // which the refusal test relies on.
        int toasts = ShadowToast.shownToastCount();
        phone.findViewById(R.id.btn_ok).performClick();
        TestSupport.waitUntil(() -> shadowOf(phone).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > toasts);
        return shadowOf(phone).getNextStartedActivity();
    }

    @Test
    public void resetsWithTheServersCodeAndSignsInWithTheNewPassword() throws Exception {
        SysBackPwdPinActivity pin = Robolectric.buildActivity(SysBackPwdPinActivity.class, askCode("13800138000")).setup().get();
        // code() reads the code the server issued for this phone, so the correct one is typed.
        type(pin, R.id.user_pinET, code(server, "13800138000"));
        pin.findViewById(R.id.pwd_back_second_step).performClick();
        SysPwdResetActivity reset = Robolectric.buildActivity(SysPwdResetActivity.class,
                shadowOf(pin).getNextStartedActivity()).setup().get();
        type(reset, R.id.user_pwd, "newpass");
        type(reset, R.id.user_pwd_confirm, "newpass");
        reset.findViewById(R.id.submit).performClick();
        // On success the flow returns to LoginActivity with the success toast; signing in with the
        // new password then reaches MainActivity, showing the server stored it.
        assertEquals(LoginActivity.class.getName(), nextStarted(reset));
        assertEquals("重置密码成功", ShadowToast.getTextOfLatestToast());

        assertEquals(MainActivity.class.getName(), nextStarted(LoginActivityTest.signIn("13800138000", "newpass", false)));
    }

    @Test
    public void refusesAnUnknownPhoneAndAWrongCode() throws Exception {
        assertNull(askCode("13600000001"));
        assertEquals("该手机号未注册", ShadowToast.getTextOfLatestToast());

        SysBackPwdPinActivity pin = Robolectric.buildActivity(SysBackPwdPinActivity.class, askCode("13800138000")).setup().get();
        // Appending "1" makes the code wrong. The pin step still moves on to the reset screen, and
        // the mismatch is reported only when the reset is submitted.
        type(pin, R.id.user_pinET, code(server, "13800138000") + "1");
        pin.findViewById(R.id.pwd_back_second_step).performClick();
        SysPwdResetActivity reset = Robolectric.buildActivity(SysPwdResetActivity.class,
                shadowOf(pin).getNextStartedActivity()).setup().get();
        type(reset, R.id.user_pwd, "newpass");
        type(reset, R.id.user_pwd_confirm, "newpass");
        reset.findViewById(R.id.submit).performClick();
        TestSupport.waitUntil(() -> "验证码不匹配".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal no screen is started, and the old password still signs in, so nothing
        // was changed on the server.
        assertNull(shadowOf(reset).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), nextStarted(LoginActivityTest.signIn("13800138000", "123456", false)));
    }
}
