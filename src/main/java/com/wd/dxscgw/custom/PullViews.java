/*
 * Builds the pull-down header and the load-more footer as centred TextViews inside LinearLayouts,
 * and turns touches and scroll stops into Listener calls. The owning view passes each MotionEvent
 * to dispatch(), which follows a press from ACTION_DOWN to ACTION_UP. The constructor installs
 * this object as the list's scroll listener, and that listener drives load-more. The refreshing
 * and loading flags hold back repeat calls until the owner clears them with stopRefresh() and
 * stopLoad().
 */
package com.wd.dxscgw.custom;

import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The pull-down header and load-more footer that XListView, Wddlistview and Wddgridview share.
 * Pulling down at the top and letting go calls refresh, and only that; the footer, or a scroll that
 * stops at the last row while no refresh runs, calls loadMore. Each runs once until it is stopped.
 */
class PullViews implements AbsListView.OnScrollListener, View.OnClickListener {
    interface Listener {
        void refresh();

        void loadMore();
    }

    /**
     * The finger must travel strictly more than this many pixels below its press point. Pressing
     * at y=300 and releasing at 430 refreshes (130 > 120); releasing at 420 does not.
     */
    private static final int PULL_DISTANCE = 120;
    final LinearLayout header, footer;
    private final TextView headerText, footerText;
    private final AbsListView list;
    private final Listener listener;
    private String state = "", time = "";
    /**
     * -1 means no press is in progress. pulled() refuses while it is negative, so a move or
     * release without a recorded ACTION_DOWN never refreshes.
     */
    private float downY = -1;
    private boolean refreshing, loading;
    boolean refreshEnabled = true, loadEnabled = true;

    PullViews(AbsListView list, Listener listener) {
        this.list = list;
        this.listener = listener;
        headerText = new TextView(list.getContext());
        footerText = new TextView(list.getContext());
        header = wrap(headerText);
        footer = wrap(footerText);
        headerText.setVisibility(View.GONE);
        footerText.setText("加载更多");
        footerText.setOnClickListener(this);
        // AbsListView keeps a single scroll listener, so a screen that later calls
        // setOnScrollListener on the list replaces this one and automatic load-more stops.
        list.setOnScrollListener(this);
    }

    private static LinearLayout wrap(TextView text) {
        text.setGravity(Gravity.CENTER);
        text.setPadding(0, 24, 0, 24);
        LinearLayout layout = new LinearLayout(text.getContext());
        layout.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    void dispatch(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && pulled(ev)) {
            showHeader("松开刷新");
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (pulled(ev)) {
                showHeader("正在刷新…");
                refreshing = true;
                listener.refresh();
            } else if (!refreshing) {
                headerText.setVisibility(View.GONE);
            }
            downY = -1;
        }
    }

    private boolean pulled(MotionEvent ev) {
        // A pull counts only when refresh is enabled, no refresh is running, a press was recorded
        // and adapter position 0 is in view; for XListView, position 0 is the header.
        return refreshEnabled && !refreshing && downY >= 0 && list.getFirstVisiblePosition() == 0
                && ev.getY() - downY > PULL_DISTANCE;
    }

    void showHeader(String state) {
        this.state = state;
        headerText.setText(time.length() > 0 ? state + "\n最后刷新：" + time : state);
        headerText.setVisibility(View.VISIBLE);
    }

    void setTime(String time) {
        this.time = time;
        showHeader(state);
        // showHeader() always reveals the header, so its visibility is put back at once: the time
        // text updates without showing the header unless a refresh is running.
        headerText.setVisibility(refreshing ? View.VISIBLE : View.GONE);
    }

    void stopRefresh() {
        refreshing = false;
        headerText.setVisibility(View.GONE);
    }

    void enableLoad(boolean enable) {
        loadEnabled = enable;
        footerText.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    void stopLoad() {
        loading = false;
        footerText.setText("加载更多");
    }

    @Override
    public void onClick(View v) {
        loadMore();
    }

    private void loadMore() {
        if (loadEnabled && !loading) {
            loading = true;
            footerText.setText("正在加载…");
            listener.loadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires when scrolling settles with the last position in view. For XListView, getCount()
        // includes the header and footer, so that last position is the footer itself. An empty
        // list or a running refresh skips the load.
        if (scrollState == SCROLL_STATE_IDLE && !refreshing && view.getCount() > 0 && view.getLastVisiblePosition() == view.getCount() - 1) {
            loadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
