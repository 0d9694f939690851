/*
 * Wires a PullViews to a ListView. The header and footer are added as list rows, each touch goes
 * to PullViews before normal handling, and PullViews' refresh and load calls reach the screen
 * through IXListViewListener.
 */
package com.wd.dxscgw.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A list with a pull-to-refresh header, so rows start at position 1, and a load-more footer.
 */
public class XListView extends ListView implements PullViews.Listener {
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Package-visible so that Wddlistview can show the header directly.
     */
    final PullViews pull = new PullViews(this, this);
    private IXListViewListener listener;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Added in the constructor, before any adapter is set. They are not selectable, so taps on
        // them don't reach item-click handling as rows.
        addHeaderView(pull.header, null, false);
        addFooterView(pull.footer, null, false);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pull.refreshEnabled = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pull.enableLoad(enable);
    }

    public void setRefreshTime(String time) {
        pull.setTime(time);
    }

    public void stopRefresh() {
        pull.stopRefresh();
    }

    public void stopLoadMore() {
        pull.stopLoad();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        pull.dispatch(ev);
        // PullViews only watches the event; the list still scrolls and returns its own result.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void refresh() {
        // The call goes straight to the field, so setXListViewListener must be called before the
        // first pull or load-more.
        listener.onRefresh();
    }

    @Override
    public void loadMore() {
        listener.onLoadMore();
    }
}
