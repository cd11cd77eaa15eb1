/*
 * Robolectric tests of the home list on MainActivity for the seeded, signed-in user. They cover
 * its 17 latest-measurement rows and their normal/abnormal badges, the buttons in the top area,
 * and the popups a row opens. Every test starts after setUp has restarted the server, signed in
 * and waited for the list to fill. The helpers find a row by signFlag, click it, check that the
 * captured intent carries that row's map as the MAP extra, and build the popup from that intent.
 */
package com.bribetor.lecare.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetor.lecare.TestSupport;
import com.bribetor.lecare.help.HelpActivity;
import com.bribetor.lecare.hute.R;
import com.bribetor.lecare.main.InstitutionRanksActivity;
import com.bribetor.lecare.main.MainActivity;
import com.bribetor.lecare.message.SysMessageActivity;
import com.bribetor.lecare.report.SignReportActivity;
import com.bribetor.utils.ReadProperties;
import com.bribetor.view.RangeSeekBar;
import com.bribetor.view.RangeSeekBarNoStandard;

import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * Set before each test, once the list has rows; the helpers below read both fields.
     */
    private MainActivity main;
    private ListView list;

    @Before
    public void homeOfASignedInUser() throws Exception {
        TestSupport.freshServer();
        TestSupport.signIn("13800138000", "123456");
        main = Robolectric.setupActivity(MainActivity.class);
        list = (ListView) main.findViewById(R.id.listView);
        TestSupport.waitUntil(() -> list.getAdapter().getCount() > 0);
    }

    @Test
    public void listsTheLatestMeasurementsWithBadgesAndOpensTheBarEntries() {
        // The 17 rows come from the seed data. Row 0 is blood pressure, shown as
        // systolic/diastolic with the unit appended.
        assertEquals(17, list.getAdapter().getCount());
        View bp = list.getAdapter().getView(0, null, list);
        assertEquals("血压", text(bp, R.id.measure_type_name));
        assertEquals("145/92mmHg", text(bp, R.id.measure_type_value));
        int normal = 0, abnormal = 0;
        for (int i = 0; i < 17; i++) {
            Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(i);
            // Only these signFlag kinds carry a badge. The badge must follow the row's status: "0"
            // gives the normal text and any other value the abnormal one. For example, a row with
            // status "1" must show 异常.
            if (Arrays.asList("1", "2", "3", "5", "8", "15", "17").contains(row.get("signFlag"))) {
                String badge = text(list.getAdapter().getView(i, null, list), R.id.measure_type_result);
                assertEquals("0".equals(row.get("status")) ? "正常" : "异常", badge);
                normal += "正常".equals(badge) ? 1 : 0;
                abnormal += "异常".equals(badge) ? 1 : 0;
            }
        }
        // The seed data must hold both a normal and an abnormal badged row, so both outcomes are
        // exercised.
        assertTrue(normal > 0 && abnormal > 0);

        assertEquals(SysMessageActivity.class.getName(), opened(R.id.home_icon_message));
        assertEquals(HelpActivity.class.getName(), opened(R.id.top_help));
        assertEquals(InstitutionRanksActivity.class.getName(), opened(R.id.home_rankIv));
    }

    @Test
    public void bloodPressurePopupSetsBothBarsAndClosesOnATouchOutside() {
        Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(0);
        HomeListItemActivity popup = (HomeListItemActivity) open(0, HomeListItemActivity.class);
        RangeSeekBar sbp = (RangeSeekBar) popup.findViewById(R.id.range_seekbar_one);
        RangeSeekBar dbp = (RangeSeekBar) popup.findViewById(R.id.range_seekbar_two);
        // The bars take the current reading 145/92 from the row; the systolic max and the
        // diastolic min standards are parsed from the row's sbpMax and dbpMin strings.
        assertEquals(145f, sbp.getCurrentStandardValue(), 0);
        assertEquals(Float.parseFloat((String) row.get("sbpMax")), sbp.getMaxStandardValue(), 0);
        assertEquals(92f, dbp.getCurrentStandardValue(), 0);
        assertEquals(Float.parseFloat((String) row.get("dbpMin")), dbp.getMinStandardValue(), 0);
        assertEquals(View.VISIBLE, popup.findViewById(R.id.range_seekbar_two_ll).getVisibility());
        // For blood pressure the second bar row is shown and the link is hidden; the lung-function
        // and ECG rows use that link to open another screen.
        assertEquals(View.GONE, popup.findViewById(R.id.href_addres).getVisibility());

        touchOutside(popup);
    }

    @Test
    public void lungFunctionLinkOpensTheServersPage() {
        HomeListItemActivity popup = (HomeListItemActivity) open(position("6"), HomeListItemActivity.class);
        popup.findViewById(R.id.href_addres).performClick();
        Intent next = shadowOf(popup).getNextStartedActivity();
        assertEquals(SignReportActivity.class.getName(), next.getComponent().getClassName());
        SignReportActivity report = Robolectric.buildActivity(SignReportActivity.class, next).setup().get();
        assertEquals("肺功能检测结果", text(report.getWindow().getDecorView(), R.id.top_title));

        String server = ReadProperties.getPropertyByStr("server.url");
        String url = shadowOf((android.webkit.WebView) report.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals(server.replace("lehealth", "") + "lehealth/page/sign/6?userId=2&path=" + server, url);
    }

    @Test
    public void bodyCompositionRowOpensItsPopup() {
        // Body composition (signFlag "7") opens a different popup class with three bars for
        // weight, muscle and fat; the second bar's standard range text and the body age are
        // checked as well.
        BodyCompositionActivity popup = (BodyCompositionActivity) open(position("7"), BodyCompositionActivity.class);
        RangeSeekBarNoStandard weight = (RangeSeekBarNoStandard) popup.findViewById(R.id.range_seekbar_one);
        RangeSeekBarNoStandard muscle = (RangeSeekBarNoStandard) popup.findViewById(R.id.range_seekbar_two);
        RangeSeekBarNoStandard fat = (RangeSeekBarNoStandard) popup.findViewById(R.id.range_seekbar_three);
        assertEquals(68.5f, weight.getCurrentStandardValue(), 0);
        assertEquals(30.2f, muscle.getCurrentStandardValue(), 0);
        assertEquals(15.4f, fat.getCurrentStandardValue(), 0);
        assertEquals("28.4~34.8", text(popup.getWindow().getDecorView(), R.id.range_seekbar_standard_two));
        assertEquals("36", text(popup.getWindow().getDecorView(), R.id.body_age));

        touchOutside(popup);
    }

    /**
     * Returns the first row whose signFlag matches; when none does, the AssertionError names the
     * missing kind.
     */
    private int position(String signFlag) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (signFlag.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("signFlag"))) {
                return i;
            }
        }
        throw new AssertionError("no row " + signFlag);
    }

    private Activity open(int position, Class<? extends Activity> popup) {
        shadowOf(list).performItemClick(position);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(popup.getName(), next.getComponent().getClassName());
        // The popup receives the whole row map as a serializable extra, so it is compared by
        // equality with the adapter's item.
        assertEquals(list.getAdapter().getItem(position), next.getSerializableExtra("MAP"));
        return Robolectric.buildActivity(popup, next).setup().get();
    }

    /**
     * Clicks a view on MainActivity and returns the class it tried to start; each call consumes
     * one recorded start.
     */
    private String opened(int id) {
        main.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    private static void touchOutside(Activity popup) {
        // ACTION_OUTSIDE at 0,0 stands for a touch beyond the popup's window, and the popup is
        // expected to finish in response.
        popup.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertTrue(popup.isFinishing());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
