/*
 * Verifies the report pager screen: assertPages checks the page count, the dot indicators and the
 * URL each WebView page loads, and RoomFragmentTest reuses it; the single test here builds
 * IndexReportActivity from a reportList extra.
 */
package com.bribetor.lecare.room;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bribetor.lecare.hute.R;
import com.bribetor.lecare.report.IndexReportActivity;
import com.bribetor.utils.Cache;
import com.bribetor.utils.ReadProperties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IndexReportActivityTest {

    /**
     * String.replace removes every "lehealth" from server.url; the addresses given to assertPages
     * supply that segment themselves.
     */
    static final String BASE = ReadProperties.getPropertyByStr("server.url").replace("lehealth", "");
    /**
     * Appended after each query, so every expected URL ends with the path parameter set to
     * server.url.
     */
    static final String PATH = "&path=" + ReadProperties.getPropertyByStr("server.url");

    /** The report screen: one WebView page per address with its url, and the dots follow the page. */
    static void assertPages(Activity report, String query, String... addresses) {
        ViewPager pager = (ViewPager) report.findViewById(R.id.viewpager);
        assertEquals(addresses.length, pager.getAdapter().getCount());
        ViewGroup dots = (ViewGroup) report.findViewById(R.id.viewGroup);
        assertEquals(addresses.length, dots.getChildCount());
        assertEquals(R.drawable.report_green_dot, dotOf(dots, 0));
        // ViewPager keeps only the current page and its neighbours as children, so URLs are
        // collected from whatever children exist at each step and compared as sets at the end, in
        // any order.
        Set<String> shown = new TreeSet<String>();
        Set<String> expected = new TreeSet<String>();
        for (int i = 0; i < addresses.length; i++) {
            pager.setCurrentItem(i);
            for (int c = 0; c < pager.getChildCount(); c++) {
                shown.add(shadowOf((WebView) pager.getChildAt(c)).getLastLoadedUrl());
            }
            expected.add(BASE + addresses[i] + query + PATH);
            assertEquals(R.drawable.report_green_dot, dotOf(dots, i));
            // The dot after the current one, wrapping to 0 on the last page, must be grey; with
            // two pages, i = 1 checks dot 0.
            assertEquals(R.drawable.report_gray_dot, dotOf(dots, (i + 1) % addresses.length));
        }
        assertEquals(expected, shown);
    }

    private static int dotOf(ViewGroup dots, int i) {
        // getCreatedFromResId tells which drawable resource the dot's background was made from.
        return shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId();
    }

    @Test
    public void showsOnePagePerAddressOfTheReportList() {
        // User id 7 is expected to appear in every page URL as userId=7.
        Cache.userinfo.setId("7");
        Intent intent = new Intent().putExtra("reportList",
                new ArrayList<String>(Arrays.asList("lehealth/report/a.html", "lehealth/report/b.html")));
        IndexReportActivity report = Robolectric.buildActivity(IndexReportActivity.class, intent).setup().get();
        assertPages(report, "?userId=7&reportDate=", "lehealth/report/a.html", "lehealth/report/b.html");
    }
}
