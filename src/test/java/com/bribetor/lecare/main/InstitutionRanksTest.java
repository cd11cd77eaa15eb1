/*
 * Robolectric tests of the institution ranking screen and of failure handling. For the seeded
 * user, the screen lists eight score rows and a ring whose rank and change text cycle through
 * three views on taps. With the server stopped, the ranking screen and the home list each show the
 * network toast. The home's empty view reloads on a tap once the server is back.
 */
package com.bribetor.lecare.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetor.lecare.TestSupport;
import com.bribetor.lecare.hute.R;
import com.bribetor.view.CustomRoundProgressView;

import java.time.Duration;

import lehealth.server.LehealthServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InstitutionRanksTest {

    private LehealthServer server;

    @Before
    public void signedIn() throws Exception {
        server = TestSupport.freshServer();
        TestSupport.signIn("13800138000", "123456");
    }

    @Test
    public void showsTheOrganisationRankThenSexAndAgeOnTapsAndAScoreRowPerKind() throws Exception {
        InstitutionRanksActivity ranks = Robolectric.setupActivity(InstitutionRanksActivity.class);
        ListView list = (ListView) ranks.findViewById(R.id.listView);
        TestSupport.waitUntil(() -> list.getAdapter().getCount() > 0);
        assertEquals(8, list.getAdapter().getCount());
        assertEquals(View.GONE, ranks.findViewById(R.id.no_data_layout).getVisibility());
        View bp = list.getAdapter().getView(0, null, list);
        assertEquals("血压", text(bp, R.id.item_name));
        assertEquals("145/92mmHg", text(bp, R.id.item_value));
        // Each row shows the reading and a score with its unit suffix, for example 70 for blood
        // pressure.
        assertEquals("70分", text(bp, R.id.item_score));

        CustomRoundProgressView ring = (CustomRoundProgressView) ranks.findViewById(R.id.round_progress_view);
        // changes[i] and rankings[i] are checked together: the first view is the one shown on
        // load, and each later view appears after a tap on the ring.
        String[] changes = {"下降了2名", "排名未变化", "上升了1名"};
        int[] rankings = {6, 3, 3};
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                ring.performClick();
            }
            // Advancing the main looper clock by one second runs main-thread work posted with
            // delays up to that long, so the text and progress have settled before they are read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(changes[i], text(ranks.getWindow().getDecorView(), R.id.keep_ranking));
            // Delta 0 requires the ring's progress to equal the rank exactly.
            assertEquals(rankings[i], ring.getProgress(), 0);
        }
    }

    @Test
    public void failedRequestsShowTheNetworkMessageAndTheHomeRetriesOnATap() throws Exception {
        // Stopped before any activity starts, so the first requests fail.
        server.stop();
        Robolectric.setupActivity(InstitutionRanksActivity.class);
        TestSupport.waitUntil(() -> "网络不给力".equals(ShadowToast.getTextOfLatestToast()));
        // Clearing the toasts makes the next wait see MainActivity's toast rather than the one
        // left by the ranking screen.
        ShadowToast.reset();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        TestSupport.waitUntil(() -> "网络不给力".equals(ShadowToast.getTextOfLatestToast()));

        TestSupport.freshServer();
        View noData = main.findViewById(R.id.no_data_layout);
        // With the server restarted, a tap on the empty view must reload the list, hide the view
        // and fill all 17 rows.
        noData.performClick();
        TestSupport.waitUntil(() -> noData.getVisibility() == View.GONE);
        assertEquals(17, ((ListView) main.findViewById(R.id.listView)).getAdapter().getCount());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
