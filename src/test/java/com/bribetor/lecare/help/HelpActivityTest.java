/*
 * Checks the device help screens, with no server needed. The list holds five devices under the
 * expected title. Tapping the third row opens the info screen, whose title and single content
 * block heading both name that device.
 */
package com.bribetor.lecare.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetor.lecare.hute.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void listsTheFiveDevicesAndOpensTheTappedOnesPage() {
        HelpActivity help = Robolectric.setupActivity(HelpActivity.class);
        ListView list = (ListView) help.findViewById(R.id.help_listView);
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("设备使用说明", ((TextView) help.findViewById(R.id.top_title)).getText().toString());

        // Position 2 is the third device; its name is expected both in the info screen's top bar
        // and at the start of its first heading.
        shadowOf(list).performItemClick(2);
        Intent next = shadowOf(help).getNextStartedActivity();
        assertEquals(HelpInfoActivity.class.getName(), next.getComponent().getClassName());

        // Started activities are only recorded, so the info screen is built from the captured
        // intent in order to check what it renders.
        HelpInfoActivity info = Robolectric.buildActivity(HelpInfoActivity.class, next).setup().get();
        assertEquals("血氧仪", ((TextView) info.findViewById(R.id.top_title)).getText().toString());
        LinearLayout content = (LinearLayout) info.findViewById(R.id.content);
        assertEquals(1, content.getChildCount());
        TextView heading = (TextView) ((LinearLayout) content.getChildAt(0)).getChildAt(0);
        assertTrue(heading.getText().toString().startsWith("血氧仪"));
    }
}
