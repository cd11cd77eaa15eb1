/*
 * Robolectric tests drive MainActivity with a user already placed in Cache.userinfo, covering tab
 * switching across four content fragments, the sliding left menu, exit on a second back press, the
 * menu's links to other screens, and the version check both at start-up and from the menu. Before
 * each test, signedIn() calls TestSupport.freshServer() and builds a new activity, so each test
 * begins on the home tab with start-up work already triggered. Animated and asynchronous steps are
 * made visible by advancing the main looper clock or by waiting on a condition before asserting.
 */
package com.bribetor.lecare.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetor.lecare.LoginActivity;
import com.bribetor.lecare.TestSupport;
import com.bribetor.lecare.home.HomeFragment;
import com.bribetor.lecare.hute.R;
import com.bribetor.lecare.information.HealthServiceFragment;
import com.bribetor.lecare.manage.HealthManageFragment;
import com.bribetor.lecare.room.RoomFragment;
import com.bribetor.lecare.sys.PerfectUserInfo;
import com.bribetor.lecare.sys.SysAdviceEditActivity;
import com.bribetor.lecare.sys.SysSettingActivity;
import com.bribetor.utils.Cache;
import com.zxing.activity.CaptureActivity;

import java.io.File;
import java.time.Duration;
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
public class MainActivityTest {

    /**
     * The activity under test, built again before each test.
     */
    private MainActivity main;
    /**
     * Kept so a test can edit the server's data map before it triggers a request, as the last test
     * does with the app version.
     */
    private LehealthServer server;

    /**
     * The user fields are set before setupActivity so the activity's creation code can read them;
     * the left-menu test later expects this name and telephone on screen.
     */
    @Before
    public void signedIn() throws Exception {
        server = TestSupport.freshServer();
        Cache.userinfo.setId("2");
        Cache.userinfo.setName("张三");
        Cache.userinfo.setTelephone("13800000001");
        // setupActivity runs the lifecycle through resume, so the fragments are attached and any
        // start-up request has already been started when a test begins.
        main = Robolectric.setupActivity(MainActivity.class);
    }

    @Test
    public void startsOnHomeSwitchesTabsTogglesTheMenuAndLeavesOnSecondBack() {
        FragmentManager fragments = main.getFragmentManager();
        assertTrue(fragments.findFragmentById(R.id.container) instanceof HomeFragment);
        assertTrue(fragments.findFragmentById(R.id.menu_frame) instanceof MenuFragment);

        // tabs and shown are parallel arrays: clicking tabs[i] must put an instance of shown[i] in
        // the container. Home comes last, so the loop also checks switching back to the start tab.
        int[] tabs = { R.id.menu_room, R.id.menu_manage, R.id.menu_information, R.id.menu_home };
        Class<?>[] shown = { RoomFragment.class, HealthManageFragment.class, HealthServiceFragment.class,
                HomeFragment.class };
        for (int i = 0; i < tabs.length; i++) {
            LinearLayout tab = (LinearLayout) main.findViewById(tabs[i]);
            tab.performClick();
            // Idling runs the pending fragment transaction; without it findFragmentById could
            // still return the previous fragment.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(shown[i].isInstance(fragments.findFragmentById(R.id.container)));
            // Child 1 of each tab layout is its label, which must take the pressed colour once
            // that tab is selected.
            assertEquals(main.getResources().getColor(R.color.main_panel_press),
                    ((TextView) tab.getChildAt(1)).getCurrentTextColor());
        }

        // The menu button slides the content right and the menu frame in from the left, and back.
        View content = main.findViewById(R.id.container);
        View menuFrame = main.findViewById(R.id.menu_frame);
        // Before any click the content sits at x 0 and the menu is hidden.
        assertEquals(0, xOnScreen(content));
        main.findViewById(R.id.top_left).performClick();
        // One second of looper time is enough here for the slide to finish before positions are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(xOnScreen(content) > 0);
        assertEquals(0, xOnScreen(menuFrame));
        main.findViewById(R.id.top_left).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, xOnScreen(content));
        // After the second toggle the menu frame has slid back off the left edge, giving a
        // negative x.
        assertTrue(xOnScreen(menuFrame) < 0);

        // The first back press only shows the exit hint and leaves the activity running; the
        // second, sent straight after, finishes it.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    /**
     * getLocationOnScreen fills the array as {x, y}; only x matters for the horizontal slides.
     */
    private static int xOnScreen(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return at[0];
    }

    @Test
    public void leftMenuShowsTheUserAndOpensEachScreen() {
        assertEquals("张三", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
        assertEquals("13800000001", ((TextView) main.findViewById(R.id.telephone)).getText().toString());

        main.findViewById(R.id.menu_update_userinfo).performClick();
        // getNextStartedActivity removes the queued intent, so each click is checked against its
        // own intent and nothing is left over for the next click.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PerfectUserInfo.class.getName(), next.getComponent().getClassName());
        assertEquals("head", next.getStringExtra("tag"));

        main.findViewById(R.id.menu_scan_print).performClick();
        assertEquals(CaptureActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.menu_feedback).performClick();
        assertEquals(SysAdviceEditActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.menu_change_user).performClick();
        next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("main", next.getStringExtra("FROM"));

        main.findViewById(R.id.menu_setting).performClick();
        assertEquals(SysSettingActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNewerVersionAtStartIsOfferedAndOkDownloadsItForTheInstaller() throws Exception {
        // Three seconds of looper time are advanced first, then the test waits specifically for a
        // dialog containing the update title view, because the latest dialog may be a different
        // one until the version reply has arrived.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null
                        && ShadowDialog.getLatestDialog().findViewById(R.id.lecare_update_title) != null;
            }
        });
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本 1.1.0", ((TextView) offer.findViewById(R.id.lecare_update_title)).getText().toString());
        // The update tip in the main screen is shown together with the offer dialog.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tip_update).getVisibility());

        // OK starts the download; the test waits until an activity start is queued, which happens
        // only once the file is ready to hand to the installer.
        offer.findViewById(R.id.lecare_update_id_ok).performClick();
        TestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(main).peekNextStartedActivity() != null;
            }
        });
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The intent's data is a file URI; a non-zero length proves the downloaded bytes were
        // written.
        File apk = new File(install.getData().getPath());
        assertTrue(apk.length() > 0);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void checkingFromTheMenuWithNoNewerVersionSaysSo() throws Exception {
        ((Map<String, Object>) server.data().get("app")).put("version", "1.0");
        // Because the server's app version was set to "1.0" just before this click, the check
        // finds nothing newer, shows the up-to-date toast and leaves the update tip GONE.
        main.findViewById(R.id.menu_version_update).performClick();
        TestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(View.GONE, main.findViewById(R.id.tip_update).getVisibility());
    }
}
