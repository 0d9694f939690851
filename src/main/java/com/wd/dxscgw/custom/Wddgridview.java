package com.wd.dxscgw.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

/**
 * A grid that refreshes when pulled down and loads more at its end. A grid can't hold a header,
 * so getView() hands its pull header to the screen to place above it.
 */
public class Wddgridview extends GridView implements PullViews.Listener {
    public interface OnRefreshListener {
        void onRefresh();

        void onLoadingMore();
    }

    private final PullViews pull = new PullViews(this, this);
    private OnRefreshListener listener;

    public Wddgridview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View getView() {
        return pull.header;
    }

    public void setonRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void onRefreshComplete() {
        pull.stopRefresh();
        pull.stopLoad();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        pull.dispatch(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void refresh() {
        listener.onRefresh();
    }

    @Override
    public void loadMore() {
        listener.onLoadingMore();
    }
}
