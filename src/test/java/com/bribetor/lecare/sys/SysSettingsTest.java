/*
 * Robolectric tests cover the settings screens: the password change, the about screen, log-out and
 * feedback. Before each test a fresh server is made and 13800138000 is signed in. A test may sign
 * in another account over it. The helpers read the app's own dialog layout by its alert_msg and
 * alert_id_ok views, and they poll for a toast's text because most answers come from the server
 * asynchronously.
 */
package com.bribetor.lecare.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.bribetor.lecare.LoginActivity;
import com.bribetor.lecare.LoginActivityTest;
import com.bribetor.lecare.TestSupport;
import com.bribetor.lecare.hute.R;
import com.bribetor.lecare.main.MainActivity;
import com.bribetor.utils.Cache;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import lehealth.server.LehealthServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SysSettingsTest {

    private LehealthServer server;

    @Before
    public void signedIn() throws Exception {
        server = TestSupport.freshServer();
        TestSupport.signIn("13800138000", "123456");
    }

    private static String dialogMessage() {
        // Takes the message from the most recent dialog, whatever screen showed it.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_msg)).getText().toString();
    }

    private static void confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_id_ok).performClick();
    }

    private static void waitForToast(final String text) throws Exception {
        TestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Comparing from the expected text means a missing toast gives false instead of
                // throwing.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void trialAccountMayNotChangeItsPassword() throws Exception {
        // The trial account signs in over the default one; settings must then show a refusal and
        // start nothing.
        TestSupport.signIn("18999999999", "111111");
        SysSettingActivity setting = Robolectric.setupActivity(SysSettingActivity.class);
        setting.findViewById(R.id.change_pwd_tr).performClick();
        assertEquals("体验账号不容许修改", dialogMessage());
        assertNull(shadowOf(setting).getNextStartedActivity());
    }

    @Test
    public void wrongOldPasswordIsRefused() {
        SysSettingActivity setting = Robolectric.setupActivity(SysSettingActivity.class);
        setting.findViewById(R.id.change_pwd_tr).performClick();
        SysUpdatePwdActivity update = Robolectric
                .buildActivity(SysUpdatePwdActivity.class, shadowOf(setting).getNextStartedActivity()).setup().get();
        type(update, R.id.user_old_pwd, "654321");
        type(update, R.id.user_new_pwd, "abcdef");
        type(update, R.id.user_new_pwd_again, "abcdef");
        update.findViewById(R.id.finish_update).performClick();
        // Read with no wait right after the click, so this refusal comes without waiting on an
        // asynchronous server answer.
        assertEquals("原密码输入错误", ShadowToast.getTextOfLatestToast());
        // The screen stays open so the user can retry.
        assertFalse(update.isFinishing());
    }

    @Test
    public void aGoodChangeSendsTheUserBackToSignInWhereOnlyTheNewPasswordWorks() throws Exception {
        // Started directly, with no intent from settings.
        SysUpdatePwdActivity update = Robolectric.setupActivity(SysUpdatePwdActivity.class);
        type(update, R.id.user_old_pwd, "123456");
        type(update, R.id.user_new_pwd, "abcdef");
        type(update, R.id.user_new_pwd_again, "abcdef");
        update.findViewById(R.id.finish_update).performClick();
        waitForToast("密码修改成功 重新登录");
        assertTrue(update.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(update).getNextStartedActivity().getComponent().getClassName());
        // The cached user id is cleared, so the app is signed out.
        assertNull(Cache.userinfo.getId());

        // The old password must now fail and start no screen.
        LoginActivity old = LoginActivityTest.signIn("13800138000", "123456", false);
        waitForToast("密码错误");
        assertNull(shadowOf(old).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(),
                LoginActivityTest.nextStarted(LoginActivityTest.signIn("13800138000", "abcdef", false)));
    }

    @Test
    public void aboutShowsTheVersionAndLogOutAsksThenClosesEveryScreen() {
        // The main screen is opened first so log-out's effect on it can be checked.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        SysSettingActivity setting = Robolectric.setupActivity(SysSettingActivity.class);
        setting.findViewById(R.id.about_us_tr).performClick();
        SysAboutActivity about = Robolectric
                .buildActivity(SysAboutActivity.class, shadowOf(setting).getNextStartedActivity()).setup().get();
        // The version label has the form "版本号：" followed by name(code).
        assertEquals("版本号：1.0(1)", ((TextView) about.findViewById(R.id.about_sys_version)).getText().toString());

        setting.findViewById(R.id.logout_tv).performClick();
        assertEquals("您确定要退出程序吗？", dialogMessage());
        assertFalse(main.isFinishing());
        confirmDialog();
        // Confirming log-out finishes every open screen, including ones settings did not start.
        assertTrue(main.isFinishing());
        assertTrue(setting.isFinishing());
        assertTrue(about.isFinishing());
    }

    @Test
    public void feedbackNeedsContentAndLeavingAFilledFormAsks() {
        SysAdviceEditActivity feedback = Robolectric.setupActivity(SysAdviceEditActivity.class);
        // Only the contact is filled, so the content check must refuse.
        type(feedback, R.id.cell_phone, "13800000001");
        feedback.findViewById(R.id.btn_ok).performClick();
        assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
        // Nothing may reach the server's feedback table.
        assertTrue(server.table("feedback").isEmpty());

        // The back key on a form with a filled field asks before leaving, and the screen only
        // finishes once confirmed.
        feedback.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("离开后您填写的数据将会丢弃，你确定要离开吗？", dialogMessage());
        assertFalse(feedback.isFinishing());
        confirmDialog();
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void aGoodFeedbackReachesTheServerAndClearsTheForm() throws Exception {
        SysAdviceEditActivity feedback = Robolectric.setupActivity(SysAdviceEditActivity.class);
        type(feedback, R.id.feedBack_content, "希望增加用药提醒");
        type(feedback, R.id.cell_phone, "13800138000");
        feedback.findViewById(R.id.btn_ok).performClick();
        waitForToast("意见反馈成功");
        List<Map<String, Object>> kept = server.table("feedback");
        assertEquals(1, kept.size());
        // "2" is the id of the default signed-in account.
        assertEquals("2", kept.get(0).get("userId"));
        assertEquals("希望增加用药提醒", kept.get(0).get("content"));
        assertEquals("13800138000", kept.get(0).get("contact"));
        // A successful send empties both fields.
        assertEquals("", ((EditText) feedback.findViewById(R.id.feedBack_content)).getText().toString());
        assertEquals("", ((EditText) feedback.findViewById(R.id.cell_phone)).getText().toString());
    }
}
