/*
 * Robolectric tests of sign-up against a fresh server, each asking for an SMS code and then
 * submitting it. askCode builds a new screen for every call and records its controller so tearDown
 * can destroy each one. The static helpers type and code are also used by the profile tests in
 * this package. code reads the code straight from the server's smsCodes map, so it works only
 * after the request that made it has been answered.
 */
package com.bribetor.lecare.sys;

import static com.bribetor.lecare.LoginActivityTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.bribetor.lecare.LoginActivityTest;
import com.bribetor.lecare.TestSupport;
import com.bribetor.lecare.hute.R;
import com.bribetor.lecare.main.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lehealth.server.LehealthServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    private LehealthServer server;
    /**
     * Every screen built by askCode, kept so tearDown can destroy them all.
     */
    private final List<ActivityController<RegisterActivity>> shown = new ArrayList<ActivityController<RegisterActivity>>();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.freshServer();
    }

    @After
    public void tearDown() {
        for (ActivityController<RegisterActivity> c : shown) {
            c.destroy(); // stops the code countdown's timer
        }
    }

    /**
     * Sets the field text directly; no key events are sent.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The code the server made for the phone. */
    @SuppressWarnings("unchecked")
    static String code(LehealthServer server, String phone) {
        synchronized (server.data()) {
            // If no code was made for the phone, the map lookup gives null and the second get
            // throws a NullPointerException.
            return (String) ((Map<String, Object>) server.map("smsCodes").get(phone)).get("code");
        }
    }

    /** Types the phone, asks for a code and waits for the server's answer. */
    private RegisterActivity askCode(String phone) throws Exception {
        shown.add(Robolectric.buildActivity(RegisterActivity.class).setup());
        RegisterActivity register = shown.get(shown.size() - 1).get();
        type(register, R.id.user_accountET, phone);
        // The dialog count is taken before the click so the wait below sees a new dialog that was
        // shown and then dismissed, meaning the request's progress dialog ended.
        int dialogs = ShadowDialog.getShownDialogs().size();
        register.findViewById(R.id.gain_pinTV).performClick();
        TestSupport.waitUntil(() -> ShadowDialog.getShownDialogs().size() > dialogs && !ShadowDialog.getLatestDialog().isShowing());
        return register;
    }

    private static void submit(RegisterActivity register, String code, String password) {
        type(register, R.id.user_pinET, code);
        type(register, R.id.user_pwdET, password);
        type(register, R.id.user_pwdAgainET, password);
        register.findViewById(R.id.btn_register).performClick();
    }

    @Test
    public void registersWithTheServersCodeAndTheNextStartSignsIn() throws Exception {
        RegisterActivity register = askCode("13600000001");
        submit(register, code(server, "13600000001"), "abc123");
        assertEquals(MainActivity.class.getName(), nextStarted(register));
        // A new account has no profile yet, so an automatic sign-in leads to the
        // profile-completion screen.
        assertEquals(PerfectUserInfo.class.getName(), LoginActivityTest.autoSignIn("13600000001"));
    }

    @Test
    public void refusesARegisteredPhoneAndAWrongCode() throws Exception {
        askCode("13800138000");
        // A registered phone is refused when the code is asked for, before any submit.
        assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());

        RegisterActivity register = askCode("13600000001");
        // The server's code plus one digit, which can never match it.
        submit(register, code(server, "13600000001") + "1", "abc123");
        TestSupport.waitUntil(() -> "验证码不匹配".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(register).getNextStartedActivity());
        // No user row may exist after the mismatch.
        assertNull(server.find("users", "account", "13600000001"));
        // the code goes by SMS alone, never in the answer
        assertFalse(TestSupport.post("/user/smsCheck", "phone=13600000002&type=0").contains(code(server, "13600000002")));
    }
}
