/*
 * Robolectric tests for SysMessageActivity against a fresh local server with a signed-in user.
 * They cover grey and dark titles for read and unread messages, opening an article or a notice
 * from a row, marking a message read on return, paging with a retry after a failed load-more, and
 * retrying from the empty view while the server is down. open() builds the activity and waits for
 * the first page; a row opened for a result is built from its intent, and the test hands the
 * result back through receiveResult so the list can react to it.
 */
package com.bribetor.lecare.message;

import static com.bribetor.lecare.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.bribetor.lecare.TestSupport;
import com.bribetor.lecare.hute.R;
import com.bribetor.lecare.information.HealthInfoDetailsActivity;
import com.bribetor.utils.ReadProperties;
import com.bribetor.view.XListView;

import java.util.List;

import lehealth.server.LehealthServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SysMessageActivityTest {

    /**
     * Kept so a test can stop the server or read the user's stored record.
     */
    private LehealthServer server;
    private SysMessageActivity messages;
    /**
     * The message list, whose adapter positions include a header at 0 and a load-more footer at
     * the end.
     */
    private XListView list;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.freshServer();
        // user 2 has read messages 1 and 2
        TestSupport.signIn("13800138000", "123456");
    }

    private void open() throws Exception {
        messages = Robolectric.setupActivity(SysMessageActivity.class);
        list = (XListView) messages.findViewById(R.id.sys_message_list);
        // header + 10 rows + load-more footer
        waitUntil(() -> list.getAdapter().getCount() == 12);
    }

    /**
     * Adapter positions count the header, so position 1 is the first message.
     */
    private TextView title(int position) {
        return (TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.msg_title);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void articleMessageOpensItsDetailsAndComesBackReadAndPullUpLoadsPageTwo() throws Exception {
        open();
        assertEquals("夏季防暑降温指南", title(1).getText().toString());
        // Read titles are grey #767676 and unread titles are dark #252525; row 1 is read, row 5 is
        // not.
        assertEquals(Color.parseColor("#767676"), title(1).getCurrentTextColor());
        assertEquals("体检报告怎么看", title(5).getText().toString());
        assertEquals(Color.parseColor("#252525"), title(5).getCurrentTextColor());

        // Row 5 is an article, so it opens HealthInfoDetailsActivity for a result.
        shadowOf(list).performItemClick(5);
        IntentForResult opened = shadowOf(messages).getNextStartedActivityForResult();
        assertEquals(HealthInfoDetailsActivity.class.getName(), opened.intent.getComponent().getClassName());
        HealthInfoDetailsActivity article = Robolectric.buildActivity(HealthInfoDetailsActivity.class, opened.intent)
                .setup().get();
        final View page = article.getWindow().getDecorView();
        waitUntil(() -> text(page, R.id.hf_title).equals("体检报告怎么看"));
        String body = shadowOf((WebView) article.findViewById(R.id.health_info_content)).getLastLoadDataWithBaseURL().data;
        assertTrue(body.contains("先看总检结论"));
        // The image src in the body is built from web.url followed by the images path.
        assertTrue(body.contains("src=\"" + ReadProperties.getPropertyByStr("web.url") + "/lehealth/images/report.png\""));
        // Opening the article makes the server add "3" to user 2's readMessages list.
        assertTrue(((List<?>) server.find("users", "id", "2").get("readMessages")).contains("3"));

        article.findViewById(R.id.top_left).performClick();
        assertTrue(article.isFinishing());
        // The test delivers the finished article's result code and intent to the list by hand;
        // only after that does row 5 take the read grey.
        shadowOf(messages).receiveResult(opened.intent, shadowOf(article).getResultCode(),
                shadowOf(article).getResultIntent());
        assertEquals(Color.parseColor("#767676"), title(5).getCurrentTextColor());

        // The adapter is captured before the server stops; its last position is the footer.
        ListAdapter adapter = list.getAdapter();
        server.stop(); // a failed load-more is asked for again
        adapter.getView(adapter.getCount() - 1, null, list).performClick();
        waitUntil(() -> "网络不给力".equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.freshServer();
        // After the retry, 14 is the header plus 13 messages, with the footer removed.
        adapter.getView(adapter.getCount() - 1, null, list).performClick();
        // 13 messages: the short second page removes the footer
        waitUntil(() -> list.getAdapter().getCount() == 14);
    }

    @Test
    public void noticeOpensTheNoticeScreen() throws Exception {
        open();
        assertEquals("体检中心端午节放假通知", title(2).getText().toString());
        shadowOf(list).performItemClick(2);
        IntentForResult opened = shadowOf(messages).getNextStartedActivityForResult();
        assertEquals(MessageInfoActivity.class.getName(), opened.intent.getComponent().getClassName());
        MessageInfoActivity notice = Robolectric.buildActivity(MessageInfoActivity.class, opened.intent).setup().get();
        final View page = notice.getWindow().getDecorView();
        waitUntil(() -> text(page, R.id.notice_title).equals("体检中心端午节放假通知"));
        assertEquals("2024-05-23 15:00:00", text(page, R.id.notice_issue_time));
        assertTrue(shadowOf((WebView) notice.findViewById(R.id.notice_info_content))
                .getLastLoadDataWithBaseURL().data.contains("端午节期间"));
    }

    @Test
    public void withoutTheServerTheEmptyViewStaysAndATouchOnItRetries() throws Exception {
        // The server is stopped before the activity is created, so its first load fails and the
        // empty view stays shown.
        server.stop();
        messages = Robolectric.setupActivity(SysMessageActivity.class);
        list = (XListView) messages.findViewById(R.id.sys_message_list);
        waitUntil(() -> "网络不给力".equals(ShadowToast.getTextOfLatestToast()));
        View empty = messages.findViewById(R.id.no_data_layout);
        assertEquals(View.VISIBLE, empty.getVisibility());

        TestSupport.freshServer();
        // A single ACTION_DOWN at (10, 10) on the empty view is enough to retry; once the
        // restarted server answers, the list reaches 12 entries and the empty view turns GONE.
        empty.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        waitUntil(() -> list.getAdapter().getCount() == 12);
        assertEquals(View.GONE, empty.getVisibility());
    }
}
