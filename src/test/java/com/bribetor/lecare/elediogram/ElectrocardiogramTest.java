/*
 * Robolectric tests for reaching the electrocardiogram screen from two places. The first walks
 * from the home list's row with signFlag "8" through its popup link. The second uses the ECG list
 * screen's button. Both expect seed record 109 to arrive as the DATAID extra. Each test starts a
 * fresh server and signs in the seeded user first.
 */
package com.bribetor.lecare.elediogram;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetor.lecare.TestSupport;
import com.bribetor.lecare.home.HomeListItemActivity;
import com.bribetor.lecare.hute.R;
import com.bribetor.lecare.main.MainActivity;
import com.bribetor.view.WaveView;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ElectrocardiogramTest {

    @Before
    public void signedIn() throws Exception {
        TestSupport.freshServer();
        TestSupport.signIn("13800138000", "123456");
    }

    @Test
    public void homeEcgRowLinkDrawsOneWavePerLeadBesideTheUserPanel() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ListView list = (ListView) main.findViewById(R.id.listView);
        // The home list fills from an asynchronous request, so the scan waits for at least one
        // row.
        TestSupport.waitUntil(() -> list.getAdapter().getCount() > 0);
        int ecg = 0;
        // Stops at the first row whose signFlag is "8"; the seed data must contain such a row.
        while (!"8".equals(((Map<?, ?>) list.getAdapter().getItem(ecg)).get("signFlag"))) {
            ecg++;
        }
        shadowOf(list).performItemClick(ecg);
        HomeListItemActivity popup = Robolectric.buildActivity(HomeListItemActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        popup.findViewById(R.id.href_addres).performClick();
        Intent next = shadowOf(popup).getNextStartedActivity();
        assertEquals("109", next.getStringExtra("DATAID"));

        ElectrocardiogramActivity screen = Robolectric.buildActivity(ElectrocardiogramActivity.class, next).setup().get();
        LinearLayout waves = (LinearLayout) screen.findViewById(R.id.wave_container);
        // Waves are added only after the ECG data arrives, so an empty container means still
        // loading.
        TestSupport.waitUntil(() -> waves.getChildCount() > 0);
        // Child 2 of the container is expected to be the column with the three lead waves; the
        // user panel's text views are found anywhere under the container.
        LinearLayout column = (LinearLayout) waves.getChildAt(2);
        assertEquals(3, column.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(WaveView.class, column.getChildAt(i).getClass());
        }
        assertEquals("张伟", text(waves, R.id.userName));
        assertEquals("72", text(waves, R.id.heartValue));
        assertEquals("窦性心律，心电图正常", text(waves, R.id.resultInfo));
    }

    @Test
    public void ecgListButtonOpensTheNewestEcg() throws Exception {
        ElecViewActivity list = Robolectric.setupActivity(ElecViewActivity.class);
        TestSupport.waitUntil(() -> {
            // The list screen shows a loading dialog while it fetches; the wait ends once the
            // latest dialog exists and is no longer showing, which is taken as the sign that the
            // data is in.
            Dialog loading = ShadowDialog.getLatestDialog();
            return loading != null && !loading.isShowing();
        });
        list.findViewById(R.id.btn_ok).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(ElectrocardiogramActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("109", next.getStringExtra("DATAID"));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
