/*
 * Tests the room tab of MainActivity with a fresh server and a signed-in user: the report list
 * shows two entries, and a row's result button opens HealthReportActivity, whose four pages are
 * checked with IndexReportActivityTest.assertPages. A second test stops the server first and waits
 * for the network-failure toast.
 */
package com.bribetor.lecare.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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
public class RoomFragmentTest {

    private LehealthServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.freshServer();
        TestSupport.signIn("13800138000", "123456");
    }

    /**
     * Each call builds a new MainActivity, switches to the room tab and idles so the fragment is
     * attached before its list is looked up.
     */
    private ListView showRoomTab() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.menu_room).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) main.findViewById(R.id.listView);
    }

    @Test
    public void listsTheUsersReportsAndOpensOneAsItsPages() throws Exception {
        final ListView list = showRoomTab();
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("2024-03-15", ((TextView) row.findViewById(R.id.check_date)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.check_content)).getText().toString().startsWith("共检查"));

        row.findViewById(R.id.check_result).performClick();
        // The list's context is the hosting activity, so the intent queued by the row's button is
        // taken from it.
        Intent next = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        HealthReportActivity report = Robolectric.buildActivity(HealthReportActivity.class, next).setup().get();
        // userId=2 belongs to the signed-in account; the four addresses follow the
        // lehealth/page/report/N pattern and are checked through assertPages.
        String query = "?userId=2&reportDate=2024-03-22";
        IndexReportActivityTest.assertPages(report, query,
                "lehealth/page/report/1", "lehealth/page/report/2", "lehealth/page/report/3", "lehealth/page/report/4");
    }

    @Test
    public void tellsWhenTheServerCannotBeReached() throws Exception {
        // Stopping the server before the tab opens makes the first list request fail.
        server.stop();
        showRoomTab();
        TestSupport.waitUntil(() -> "网络不给力".equals(ShadowToast.getTextOfLatestToast()));
    }
}
