// Stand-in for com.cjj's MaterialRefreshLayout (not served here): a FrameLayout that turns a pull
// down at the top of its first child into onRefresh, and a pull up at its bottom into
// onRefreshLoadMore (when load-more is on). No header/footer animation.
package com.cjj;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class MaterialRefreshLayout extends FrameLayout {
    private final int touchSlop;
    private MaterialRefreshListener listener;
    private boolean loadMore;
    private boolean refreshing;
    private boolean loadingMore;
    private float downY;

    public MaterialRefreshLayout(Context context) {
        this(context, null);
    }

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
    }

    public void setMaterialRefreshListener(MaterialRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * Only clears the flag, so a later pull can fire onRefresh again; the library also retracts
     * its header.
     */
    public void finishRefresh() {
        refreshing = false;
    }

    public void finishRefreshLoadMore() {
        loadingMore = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                return handlePull(ev.getY() - downY);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                handlePull(ev.getY() - downY);
                return true;
            default:
                return true;
        }
    }

    // Fires the matching callback for a vertical move of dy; true when the move is a pull.
    private boolean handlePull(float dy) {
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        if (child == null) {
            return false;
        }
        if (dy > touchSlop && !child.canScrollVertically(-1)) {
            if (!refreshing) {
                refreshing = true;
                if (listener != null) {
                    listener.onRefresh(this);
                }
            }
            return true;
        }
        if (dy < -touchSlop && loadMore && !child.canScrollVertically(1)) {
            if (!loadingMore) {
                loadingMore = true;
                if (listener != null) {
                    listener.onRefreshLoadMore(this);
                }
            }
            return true;
        }
        return false;
    }
}
