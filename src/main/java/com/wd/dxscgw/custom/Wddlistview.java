/*
 * Renames XListView's callbacks for screens that use onDownPullRefresh and onLoadingMore; the show
 * and hide methods act on the inherited header and footer.
 */
package com.wd.dxscgw.custom;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A list with a pull-down header and a load-more footer, told through its own listener.
 */
public class Wddlistview extends XListView {
    public interface OnRefreshListener {
        void onDownPullRefresh();

        void onLoadingMore();
    }

    public Wddlistview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Goes through setXListViewListener, so this listener and any listener set there directly
     * replace each other.
     */
    public void setOnRefreshListener(final OnRefreshListener listener) {
        setXListViewListener(new IXListViewListener() {
            @Override
            public void onRefresh() {
                listener.onDownPullRefresh();
            }

            @Override
            public void onLoadMore() {
                listener.onLoadingMore();
            }
        });
    }

    /**
     * Shows the refreshing text without setting the refreshing flag, so the next release that
     * isn't a pull hides it again, and a pull can still start a refresh.
     */
    public void showHeaderView() {
        pull.showHeader("正在刷新…");
    }

    public void hideHeaderView() {
        stopRefresh();
    }

    public void hideFooterView() {
        stopLoadMore();
    }
}
