/*
 * onTouchEvent adds up the vertical travel of each gesture and, on release, turns a long enough
 * pull into startRefresh or startLoadMore. Each of these sets a busy flag, shows a loading hint
 * and calls the listener; the listener's owner must then call stopRefresh or stopLoadMore, or no
 * second request of that kind can start. Every event still goes on to ListView, so scrolling and
 * row clicks work as usual.
 */
package com.bribetor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetor.lecare.hute.R;

/**
 * A list that refreshes when pulled down from its top and loads more when pulled up at its end or
 * when its footer is tapped. It always holds exactly one header row (so a tapped row's position is
 * one past its data index) and, while loading more is on, a footer row.
 */
public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /** How far (px) a pull must go before it asks for a refresh or for more. */
    private static final int PULL_DISTANCE = 60;

    private final View header;
    private final View headerContent;
    private final TextView headerHint;
    private final TextView headerTime;
    private final View footer;
    private final TextView footerHint;
    private IXListViewListener listener;
    private boolean pullLoadEnable;
    private boolean refreshing;
    private boolean loadingMore;
    /**
     * -1 means no down event since the last release, so a move then only records its position
     * instead of adding a jump.
     */
    private float lastY = -1;
    /**
     * Positive when pulled down, negative when pushed up.
     */
    private float pulled;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        header = inflater.inflate(R.layout.xlistview_header, null);
        headerContent = header.findViewById(R.id.xlistview_header_content);
        headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
        headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
        headerContent.setVisibility(View.GONE);
        // Not selectable; the row stays in the list and only its content is hidden until a
        // refresh.
        addHeaderView(header, null, false);
        footer = inflater.inflate(R.layout.xlistview_footer, null);
        footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    /** Turns loading more on (footer shown) or off (footer removed). */
    public void setPullLoadEnable(boolean enable) {
        // Repeated calls are ignored, so the footer is never added twice.
        if (enable == pullLoadEnable) {
            return;
        }
        pullLoadEnable = enable;
        if (enable) {
            // Resets a hint that an earlier load may have left.
            footerHint.setText(R.string.xlistview_footer_hint_normal);
            addFooterView(footer);
        } else {
            removeFooterView(footer);
        }
    }

    public void stopRefresh() {
        refreshing = false;
        headerContent.setVisibility(View.GONE);
    }

    public void stopLoadMore() {
        loadingMore = false;
        footerHint.setText(R.string.xlistview_footer_hint_normal);
    }

    public void setRefreshTime(String time) {
        headerTime.setText(time);
    }

    private void startRefresh() {
        // Ignores a pull while a refresh runs or when no listener is set.
        if (refreshing || listener == null) {
            return;
        }
        refreshing = true;
        headerContent.setVisibility(View.VISIBLE);
        headerHint.setText(R.string.xlistview_header_hint_loading);
        listener.onRefresh();
    }

    private void startLoadMore() {
        // Also guards the footer click, which calls this whatever the pull state.
        if (!pullLoadEnable || loadingMore || listener == null) {
            return;
        }
        loadingMore = true;
        footerHint.setText(R.string.xlistview_header_hint_loading);
        listener.onLoadMore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastY = ev.getRawY();
            pulled = 0;
            break;
        case MotionEvent.ACTION_MOVE:
            if (lastY >= 0) {
                pulled += ev.getRawY() - lastY;
            }
            lastY = ev.getRawY();
            break;
        default:
            // Every event other than down and move ends the gesture here, up and cancel among
            // them. A pull of 80 px down with the first row in sight refreshes; 80 px up with the
            // last row in sight loads more. getCount includes the header and any footer.
            if (pulled > PULL_DISTANCE && getFirstVisiblePosition() == 0) {
                startRefresh();
            } else if (pulled < -PULL_DISTANCE && getLastVisiblePosition() >= getCount() - 1) {
                startLoadMore();
            }
            lastY = -1;
            pulled = 0;
            break;
        }
        // Passed on in every case, so the list still scrolls.
        return super.onTouchEvent(ev);
    }
}
