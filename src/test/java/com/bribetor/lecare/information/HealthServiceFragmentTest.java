/*
 * Robolectric tests of MainActivity's service tab and the screens it leads to. They cover the
 * article categories, the paged article list with a failed load-more that is retried, and the
 * article detail. They also cover the district tab's hospital text for the city set through the
 * location.city property. Finally they cover the registration button, which opens the KYMH screen
 * with the user's phone or first sends the user to complete the profile. The server is kept in a
 * field so a test can stop it mid-run or query it for saved users. The city property is cleared
 * after each test.
 */
package com.bribetor.lecare.information;

import static com.bribetor.lecare.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.bribetor.lecare.LecareApplication;
import com.bribetor.lecare.TestSupport;
import com.bribetor.lecare.hute.R;
import com.bribetor.lecare.main.MainActivity;
import com.bribetor.lecare.sys.SysImproveUserInfoActivity;
import com.bribetor.view.XListView;
import com.kingyee.kymh.StartKYMH;

import java.util.Map;

import lehealth.server.LehealthServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HealthServiceFragmentTest {

    /**
     * Reassigned whenever a test restarts the server, so later find calls query the running
     * instance.
     */
    private LehealthServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.freshServer();
        // Set before MainActivity is built, so the location client started below can report this
        // city.
        System.setProperty("location.city", "兰州市");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity starts the location client once its frame is built; start() is idempotent.
        ((LecareApplication) main.getApplication()).mLocationClient.start();
    }

    @After
    public void tearDown() {
        System.clearProperty("location.city");
    }

    /** Taps the service tab in MainActivity: its fragment's view. */
    private View showServiceTab() {
        // Idling the main looper lets the fragment change from the tab click finish before the
        // container's fragment is looked up.
        main.findViewById(R.id.menu_information).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main.getFragmentManager().findFragmentById(R.id.container).getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void categoryOpensItsArticlesPageByPageAndARowOpensTheArticle() throws Exception {
        GridView grid = (GridView) showServiceTab().findViewById(R.id.gridview);
        assertEquals(6, grid.getAdapter().getCount());
        assertEquals("健康Hot", text(grid.getAdapter().getView(0, null, grid), R.id.item_text));
        assertEquals("常见病", text(grid.getAdapter().getView(5, null, grid), R.id.item_text));

        // Calls the grid's item click listener directly for position 0, the first category, whose
        // title the list screen must then show.
        grid.performItemClick(null, 0, 0);
        HealthInfoListActivity list = Robolectric.buildActivity(HealthInfoListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("健康Hot", text(list.getWindow().getDecorView(), R.id.top_title));
        final XListView listView = (XListView) list.findViewById(R.id.health_info_listView);
        // header + 10 rows + load-more footer
        waitUntil(() -> listView.getAdapter().getCount() == 12);
        // With articles present, the empty-state layout must stay hidden.
        assertEquals(View.GONE, list.findViewById(R.id.no_data_layout).getVisibility());
        assertEquals("夏季防暑降温指南", text(listView.getAdapter().getView(1, null, listView), R.id.health_info_title));

        ListAdapter adapter = listView.getAdapter();
        server.stop(); // a failed load-more is asked for again
        // The footer is the last adapter position; clicking it while the server is down must bring
        // up the network toast, after which a second click may retry.
        adapter.getView(adapter.getCount() - 1, null, listView).performClick();
        waitUntil(() -> "网络不给力".equals(ShadowToast.getTextOfLatestToast()));
        server = TestSupport.freshServer();
        // The second click goes to the same adapter object; the counts below read the list's
        // current adapter.
        adapter.getView(adapter.getCount() - 1, null, listView).performClick();
        // 13 articles: the short second page removes the footer
        waitUntil(() -> listView.getAdapter().getCount() == 14);
        // With one header, articles occupy positions 1 to 13, so position 13 is the last article,
        // from the second page.
        assertEquals("春季过敏怎么防", text(listView.getAdapter().getView(13, null, listView), R.id.health_info_title));

        // Position 1 is the first article after the header, so the detail screen must show that
        // article's title, author, time and body.
        shadowOf(listView).performItemClick(1);
        HealthInfoDetailsActivity article = Robolectric.buildActivity(HealthInfoDetailsActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("夏季防暑降温指南", text(article.getWindow().getDecorView(), R.id.hf_title));
        assertEquals("健康时报", text(article.getWindow().getDecorView(), R.id.hf_issue_author));
        assertEquals("2024-05-24 10:00:00", text(article.getWindow().getDecorView(), R.id.hf_issue_time));
        WebView body = (WebView) article.findViewById(R.id.health_info_content);
        // The body is loaded as HTML through loadDataWithBaseURL, so the check searches its data
        // for a sentence of the article.
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("高温天气要注意补充水分"));
    }

    @Test
    public void anArticleScreenOpenedWithoutItsItemStillTakesTouches() {
        // Built with no extras at all; the test passes as long as dispatching a touch does not
        // throw.
        HealthInfoDetailsActivity article = Robolectric.setupActivity(HealthInfoDetailsActivity.class);
        article.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    @Test
    public void districtTabShowsTheHospitalCountOfTheReportedCityOrNotYetOpen() throws Exception {
        final View tab = showServiceTab();
        tab.findViewById(R.id.tab_qyy).performClick();
        // The text includes the city name, so waiting for it also proves the reported city reached
        // the request.
        waitUntil(() -> text(tab, R.id.qyy_hospital_info).equals("兰州市约有4家医院提供服务"));

        // The city is changed, then the home and service tabs are tapped again before the district
        // tab; the text must now name the second city as not yet open.
        System.setProperty("location.city", "酒泉市");
        main.findViewById(R.id.menu_home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final View other = showServiceTab();
        other.findViewById(R.id.tab_qyy).performClick();
        waitUntil(() -> text(other, R.id.qyy_hospital_info).equals("酒泉市暂未开放，敬请期待"));
    }

    @Test
    public void registrationWithAKnownPhoneOpensKymhWithTheAccount() throws Exception {
        TestSupport.signIn("13800138000", "123456");
        View tab = showServiceTab();
        tab.findViewById(R.id.tab_qyy).performClick();
        tab.findViewById(R.id.qyy_registration).performClick();

        // This seeded user has a phone, so registration goes straight to StartKYMH, and both
        // indexes 3 and 5 of the parameter array are expected to carry that phone.
        Intent kymh = shadowOf(main).getNextStartedActivity();
        assertEquals(StartKYMH.class.getName(), kymh.getComponent().getClassName());
        String[] params = kymh.getStringArrayExtra("thirdPartyParamsArray");
        assertEquals("13800138000", params[3]);
        assertEquals("13800138000", params[5]);
    }

    @Test
    public void registrationWithoutAPhoneLeadsToTheProfileWhoseSaveOpensKymh() throws Exception {
        TestSupport.signIn("13900139000", "123456");
        View tab = showServiceTab();
        tab.findViewById(R.id.tab_qyy).performClick();
        tab.findViewById(R.id.qyy_registration).performClick();
        // The dialog appears after an asynchronous step, so the wait holds until a dialog with the
        // message view exists.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.alert_msg) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您还没有完善个人信息，请先完善！", text(dialog.getWindow().getDecorView(), R.id.alert_msg));
        // Confirming must dismiss the dialog and start the profile screen.
        dialog.findViewById(R.id.alert_id_ok).performClick();
        assertFalse(dialog.isShowing());

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SysImproveUserInfoActivity.class.getName(), next.getComponent().getClassName());
        SysImproveUserInfoActivity profile = Robolectric.buildActivity(SysImproveUserInfoActivity.class, next).setup().get();
        ((EditText) profile.findViewById(R.id.user_name)).setText("李明");
        ((EditText) profile.findViewById(R.id.user_idcard)).setText("620102199001011234");
        ((EditText) profile.findViewById(R.id.user_telephone)).setText("13700137000");
        // The first save uses an ID number that must not be stored: afterwards no activity is
        // started and user 3's idCard is still empty.
        profile.findViewById(R.id.btn_ok).performClick();
        // A fixed sleep replaces waitUntil because the expected outcome is that nothing happens;
        // the sleep gives any request time to answer before the looper runs.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(profile).getNextStartedActivity());
        assertEquals("", server.find("users", "id", "3").get("idCard"));

        ((EditText) profile.findViewById(R.id.user_idcard)).setText("620102199001011233");
        // Only the last digit differs from the refused number; this save must finish the profile
        // and start KYMH with the newly entered phone at index 5.
        profile.findViewById(R.id.btn_ok).performClick();
        waitUntil(() -> profile.isFinishing());
        Intent kymh = shadowOf(profile).getNextStartedActivity();
        assertEquals(StartKYMH.class.getName(), kymh.getComponent().getClassName());
        assertEquals("13700137000", kymh.getStringArrayExtra("thirdPartyParamsArray")[5]);
        // find reads the server's users table, so these checks confirm that the profile was stored
        // and not only shown.
        Map<String, Object> user = server.find("users", "id", "3");
        assertEquals("李明", user.get("name"));
        assertEquals("620102199001011233", user.get("idCard"));
        assertEquals("13700137000", user.get("telephone"));
    }

    @Test
    public void aProfileSavedWithTheSoftPhoneBoxLeftUntickedOpensNoKymh() throws Exception {
        TestSupport.signIn("zhouhua", "123456");
        SysImproveUserInfoActivity profile = Robolectric.buildActivity(SysImproveUserInfoActivity.class).setup().get();
        // Built directly, outside the registration flow; the sync-telephone row is visible, and
        // this test never ticks it.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.sync_telephone_ll).getVisibility());
        ((EditText) profile.findViewById(R.id.user_name)).setText("周华");
        ((EditText) profile.findViewById(R.id.user_idcard)).setText("620102199001011233");
        ((EditText) profile.findViewById(R.id.user_telephone)).setText("13700137000");
        profile.findViewById(R.id.btn_ok).performClick();
        waitUntil(() -> profile.isFinishing());
        assertNull(shadowOf(profile).getNextStartedActivity());
        // The phone is still stored on user 10, even though no KYMH screen followed.
        assertEquals("13700137000", server.find("users", "id", "10").get("telephone"));
    }
}
