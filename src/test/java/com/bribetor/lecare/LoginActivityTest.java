/*
 * Drives LoginActivity under Robolectric against the LehealthServer that setUp gets from
 * TestSupport before each test. The tests check which screen a sign-in opens, what user data lands
 * in Cache, and what the user sees on failure. signIn, nextStarted and autoSignIn are public and
 * static, so other tests can reuse them to reach a signed-in state.
 */
package com.bribetor.lecare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetor.lecare.hute.R;
import com.bribetor.lecare.main.MainActivity;
import com.bribetor.lecare.sys.PerfectUserInfo;
import com.bribetor.utils.Cache;

import java.time.Duration;

import lehealth.server.LehealthServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LehealthServer server;

    @Before
    public void setUp() throws Exception {
        // A new server per test, so one test's remembered state or stop does not leak into the
        // next.
        server = TestSupport.freshServer();
    }

    /** Types the account and password into a fresh login screen, ticks remember-me if asked, taps 登录. */
    public static LoginActivity signIn(String account, String password, boolean remember) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.user_account)).setText(account);
        ((EditText) login.findViewById(R.id.user_pwd)).setText(password);
        if (remember) {
            // A click toggles the checkbox, so this assumes it starts unticked.
            login.findViewById(R.id.cb_rember_pwd).performClick();
        }
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    public static String nextStarted(final Activity activity) throws Exception {
        // peek leaves the record in place, so getNextStartedActivity can still take it after the
        // wait; it returns the started screen's class name.
        TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void signInOpensMainOrTheProfileWhenItIsIncomplete() throws Exception {
        // The first account has a complete profile, so it reaches MainActivity and its user is
        // cached; the second lacks profile data and is sent to PerfectUserInfo.
        assertEquals(MainActivity.class.getName(), nextStarted(signIn("13800138000", "123456", false)));
        assertEquals("张伟", Cache.userinfo.getName());
        assertEquals(PerfectUserInfo.class.getName(), nextStarted(signIn("13900139000", "123456", false)));
    }

    @Test
    public void emptyAccountShowsItsTipAndSendsNothing() throws Exception {
        // Stopped so that any request sent would fail and show a toast, which the asserts below
        // would catch.
        server.stop();
        LoginActivity login = signIn("", "123456", false);
        // The tip is a popup whose first child holds the message.
        LinearLayout tip = (LinearLayout) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("登录用户名不能为空！", ((TextView) tip.getChildAt(0)).getText().toString());
        // Gives a background request time to fail and post its toast before the main looper runs
        // what is queued.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast()); // a request to the stopped server would toast 网络不给力
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void badPasswordShowsTheServersMessage() throws Exception {
        // Wrong password for a known account: the server's message is shown as a toast and no
        // screen opens.
        LoginActivity login = signIn("13800138000", "654321", false);
        TestSupport.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void rememberMeSignsInByItselfAtTheNextStart() throws Exception {
        // Signs in with remember-me ticked, then checks that a new login screen signs in by
        // itself.
        assertEquals(MainActivity.class.getName(), nextStarted(signIn("13800138000", "123456", true)));
        assertEquals(MainActivity.class.getName(), autoSignIn("13800138000"));
    }

    /** A fresh login screen fills the remembered account and signs in by itself: the screen it opens. */
    public static String autoSignIn(String account) throws Exception {
        LoginActivity next = Robolectric.setupActivity(LoginActivity.class);
        assertEquals(account, ((EditText) next.findViewById(R.id.user_account)).getText().toString());
        // Advances the main looper clock by 100 ms so that work the screen delays at start gets to
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return nextStarted(next);
    }

    @Test
    public void theTrialLinkSignsIn() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // The trial link needs no typing and signs in as the trial account.
        login.findViewById(R.id.ti_yan).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(login));
        assertEquals("18999999999", Cache.userinfo.getAccount());
    }
}
