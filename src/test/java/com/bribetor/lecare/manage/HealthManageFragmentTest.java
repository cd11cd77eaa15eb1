/*
 * Robolectric tests for the health-manage tab of MainActivity, run against a fresh local server
 * with a signed-in user. They cover the self-test list, a self-test web page and its JavaScript
 * bridges, paged self-test history including a retry after a failed load, stepping through
 * measurement kinds to the ideal-range screen, and the sign-result list. setUp opens MainActivity
 * on the manage tab; next() takes the intent the current screen last started, checks its target
 * class and builds that activity, so each test walks from screen to screen as a user would. Server
 * replies come in asynchronously, so list counts and toasts are waited for rather than asserted at
 * once.
 */
package com.bribetor.lecare.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetor.lecare.TestSupport;
import com.bribetor.lecare.http.ProtocolHelper;
import com.bribetor.lecare.hute.R;
import com.bribetor.lecare.main.MainActivity;
import com.bribetor.lecare.trend.TrendStackInfoActivity;
import com.bribetor.utils.ReadProperties;
import com.bribetor.view.XListView;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class HealthManageFragmentTest {

    /**
     * The MainActivity that shows the manage tab in every test.
     */
    private Activity host;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshServer();
        TestSupport.signIn("13800138000", "123456");
        host = Robolectric.setupActivity(MainActivity.class);
        // The click switches tabs; idling commits the fragment so its views exist before the tests
        // look them up.
        host.findViewById(R.id.menu_manage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * getNextStartedActivity removes the intent from the queue; setup() runs create through resume
     * so the new screen's views and first loads are in place.
     */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void aSelfTestOpensItsPageWhoseScriptCallsReachTheScreen() throws Exception {
        final ListView list = (ListView) host.findViewById(R.id.listView);
        // The server's list holds four self-tests; row 0 is the one opened.
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == 4);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("焦虑自评", text(row, R.id.item_name));

        row.findViewById(R.id.item_current_check).performClick();
        HealthSelfTestActivity test = next(host, HealthSelfTestActivity.class);
        assertEquals("焦虑自评", text(test.getWindow().getDecorView(), R.id.top_title));
        ShadowWebView web = shadowOf((WebView) test.findViewById(R.id.webView));
        String server = ReadProperties.getPropertyByStr("server.url");
        // The expected URL joins server.url, the self-test page path, user id 2 of the signed-in
        // account and server.url again as the path parameter.
        assertEquals(server + "/page/selftest/SAS?userId=2&path=" + server, web.getLastLoadedUrl());

        // The page calls these on the WebView's own thread.
        final HealthSelfTestActivity.JavaScripdtTipMsg tip =
                (HealthSelfTestActivity.JavaScripdtTipMsg) web.getJavascriptInterface("androidmsg");
        // The bridge call runs on its own thread to match the WebView thread the page uses; after
        // join, idling the main looper lets any work the bridge posted there run before the dialog
        // is checked.
        Thread bridge = new Thread(() -> tip.tipMsg("请回答第1题"));
        bridge.start();
        bridge.join();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("请回答第1题", text(dialog.getWindow().getDecorView(), R.id.alert_msg));
        ((HealthSelfTestActivity.JavaScripdtObject) web.getJavascriptInterface("android")).goBack();
        // Calling goBack through the "android" interface finishes the self-test screen.
        assertTrue(test.isFinishing());
    }

    @Test
    public void historyLoadsAPageAtATimeAndARowOpensTheResult() throws Exception {
        final ListView list = (ListView) host.findViewById(R.id.listView);
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == 4);
        list.getAdapter().getView(0, null, list).findViewById(R.id.item_history_result).performClick();
        HealthSelfTestResultListActivity history = next(host, HealthSelfTestResultListActivity.class);
        final XListView results = (XListView) history.findViewById(R.id.selftest_result_listview);
        final HeaderViewListAdapter adapter = (HeaderViewListAdapter) results.getAdapter();
        // XListView wraps the rows in a HeaderViewListAdapter, so row counts come from the wrapped
        // adapter while the footer is counted separately; the first page has ten rows.
        TestSupport.waitUntil(() -> adapter.getWrappedAdapter().getCount() == 10);
        assertEquals(1, results.getFooterViewsCount());

        // The footer (as a pull up) loads the second page; 3 rows are a short page, so loading stops.
        // A failed load-more is asked for again.
        TestSupport.freshServer().stop();
        // The server started just before this click was stopped at once, so this load-more fails
        // with the network toast; the next freshServer brings the data back and the same footer
        // click is repeated.
        results.getAdapter().getView(results.getAdapter().getCount() - 1, null, results).performClick();
        TestSupport.waitUntil(() -> "网络不给力".equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.freshServer();
        results.getAdapter().getView(results.getAdapter().getCount() - 1, null, results).performClick();
        // Thirteen is the ten first-page rows plus three from page two.
        TestSupport.waitUntil(() -> adapter.getWrappedAdapter().getCount() == 13);
        assertEquals(0, results.getFooterViewsCount());

        shadowOf(results).performItemClick(1);
        HealthSelfTestHisResultActivity one = next(history, HealthSelfTestHisResultActivity.class);
        View screen = one.getWindow().getDecorView();
        assertEquals("焦虑自评", text(screen, R.id.top_title));
        assertEquals("您的焦虑自评结果", text(screen, R.id.selftest_name));
        assertEquals("2024-05-18 20:15", text(screen, R.id.selftest_time));
        String result = text(screen, R.id.selftest_result_abstract);
        // The expected prefix is 11 characters (two full-width indent spaces, then the score
        // sentence), so a length above 12 requires further text after it.
        assertTrue(result, result.startsWith("　　您的得分是45分，") && result.length() > 12);
    }

    @Test
    public void tabTwoStepsThroughTheKindsAndOpensTheIdealRanges() {
        // Tab two opens the measurement panel on 血压. One step back gives 体重, and two steps forward
        // from 体重 reach BMI, so the order runs 体重, 血压, BMI.
        host.findViewById(R.id.tab_two).performClick();
        View pre = host.findViewById(R.id.info_pre);
        assertEquals("血压", text(host.getWindow().getDecorView(), R.id.meassure_title));
        pre.performClick();
        assertEquals("体重", text(host.getWindow().getDecorView(), R.id.meassure_title));
        host.findViewById(R.id.info_next).performClick();
        host.findViewById(R.id.info_next).performClick();
        assertEquals("BMI", text(host.getWindow().getDecorView(), R.id.meassure_title));

        // stack_info opens the ideal-range screen for whichever kind is currently shown, BMI here.
        host.findViewById(R.id.stack_info).performClick();
        TrendStackInfoActivity info = next(host, TrendStackInfoActivity.class);
        View screen = info.getWindow().getDecorView();
        assertEquals("BMI理想范围", text(screen, R.id.dialog_title));
        assertEquals("18.5~23.9", text(screen, R.id.valueFInfo));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void tabThreeListsTheSignResultsWithArrowsForHighAndLow() throws Exception {
        // Tab three hides the tab-one list and shows the check-result list instead.
        host.findViewById(R.id.tab_three).performClick();
        assertEquals(View.GONE, host.findViewById(R.id.listView).getVisibility());
        final ListView list = (ListView) host.findViewById(R.id.check_result_listview);
        // The expected values are fetched from the same endpoint and parsed with the app's
        // ProtocolHelper, so the screen is compared with what the server returns rather than with
        // fixed text.
        Map<String, Object> data = ProtocolHelper.parserRes(TestSupport.post("/healthManager/getSignResult", "userId=2")).getData();
        List<Map<String, String>> rows = (List<Map<String, String>>) data.get("signList");
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == rows.size());
        assertEquals(data.get("preface"), text(host.getWindow().getDecorView(), R.id.preface));
        assertEquals(data.get("suggestions"), text(host.getWindow().getDecorView(), R.id.suggestions));
        String arrows = "";
        for (int i = 0; i < rows.size(); i++) {
            String status = rows.get(i).get("status");
            String shown = text(list.getAdapter().getView(i, null, list), R.id.item_check_value);
            // Status "1" appends a full-width space and ↓, status "2" appends a full-width space
            // and ↑, and any other status appends only the full-width space.
            assertEquals(rows.get(i).get("signResult") + (status.equals("1") ? "　↓" : status.equals("2") ? "　↑" : "　"), shown);
            arrows += status;
        }
        // All statuses are joined so this check proves the data holds at least one low and one
        // high row; otherwise neither arrow case would be exercised.
        assertTrue(arrows, arrows.contains("1") && arrows.contains("2"));
    }
}
