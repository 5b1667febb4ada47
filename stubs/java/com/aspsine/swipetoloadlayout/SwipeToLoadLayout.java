/*
 * Stand-in for SwipeToLoadLayout (com.github.Aspsine:SwipeToLoadLayout, not served by any
 * registry): a pull-to-refresh / pull-up-to-load-more container, written from the app's callers.
 *
 * Children are found by the ids the library's layouts use: swipe_refresh_header (header, shown
 * above the target while pulled down), swipe_target (the scrolling content) and
 * swipe_load_more_footer (footer, shown below while pulled up). Without those ids the first other
 * child is the target. Header and footer get the phases of a pull through the trigger interfaces
 * f and e. Pulling past the header's (or footer's) height and letting go starts refreshing (or
 * loading more); setRefreshing/setLoadingMore do the same from code, and false ends it.
 */
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SwipeToLoadLayout extends ViewGroup {
    /** Pulls move the content by this share of the finger's travel. */
    private static final float DRAG_RATE = 0.5f;
    /** Trigger distance when there is no header or footer view, in dp. */
    private static final int DEFAULT_TRIGGER_DP = 64;

    private View headerView;
    private View targetView;
    private View footerView;

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;

    private boolean refreshEnabled = true;
    private boolean loadMoreEnabled = true;
    private boolean refreshing;
    private boolean loadingMore;

    /** Current content offset: above zero the header shows, below zero the footer. */
    private int offset;
    private final int touchSlop;
    private float downY;
    private boolean dragging;

    public SwipeToLoadLayout(Context context) {
        this(context, null);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        headerView = findChild("swipe_refresh_header");
        targetView = findChild("swipe_target");
        footerView = findChild("swipe_load_more_footer");
        if (targetView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != headerView && child != footerView) {
                    targetView = child;
                    break;
                }
            }
        }
    }

    private View findChild(String idName) {
        int id = getResources().getIdentifier(idName, "id", getContext().getPackageName());
        if (id == 0) {
            return null;
        }
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getId() == id) {
                return getChildAt(i);
            }
        }
        return null;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    /** Enables or disables pulling down to refresh; setRefreshing still works from code. */
    public void setRefreshEnabled(boolean enabled) {
        this.refreshEnabled = enabled;
    }

    /** Enables or disables pulling up to load more; setLoadingMore still works from code. */
    public void setLoadMoreEnabled(boolean enabled) {
        this.loadMoreEnabled = enabled;
    }

    /**
     * true shows the header and calls the refresh listener; false ends refreshing and hides the
     * header. Repeating the current state does nothing.
     */
    public void setRefreshing(boolean refreshing) {
        if (refreshing == this.refreshing) {
            return;
        }
        if (refreshing) {
            if (offset <= 0) {
                notifyPrepare(headerView);
                moveTo(triggerDistance(headerView), headerView, false, true);
            }
            this.refreshing = true;
            notifyRelease(headerView);
            if (headerView instanceof e) {
                ((e) headerView).onRefresh();
            }
            if (refreshListener != null) {
                refreshListener.onRefresh();
            }
        } else {
            this.refreshing = false;
            finish(headerView);
        }
    }

    /**
     * true shows the footer and calls the load-more listener; false ends loading and hides the
     * footer. Repeating the current state does nothing.
     */
    public void setLoadingMore(boolean loadingMore) {
        if (loadingMore == this.loadingMore) {
            return;
        }
        if (loadingMore) {
            if (offset >= 0) {
                notifyPrepare(footerView);
                moveTo(-triggerDistance(footerView), footerView, false, true);
            }
            this.loadingMore = true;
            notifyRelease(footerView);
            if (loadMoreListener != null) {
                loadMoreListener.onLoadMore();
            }
        } else {
            this.loadingMore = false;
            finish(footerView);
        }
    }

    private void finish(View trigger) {
        if (trigger instanceof f) {
            ((f) trigger).onComplete();
        }
        moveTo(0, trigger, true, true);
        if (trigger instanceof f) {
            ((f) trigger).onReset();
        }
    }

    private int triggerDistance(View trigger) {
        if (trigger != null && trigger.getMeasuredHeight() > 0) {
            return trigger.getMeasuredHeight();
        }
        return (int) (DEFAULT_TRIGGER_DP * getResources().getDisplayMetrics().density);
    }

    private void notifyPrepare(View trigger) {
        if (trigger instanceof f) {
            ((f) trigger).onPrepare();
        }
    }

    private void notifyRelease(View trigger) {
        if (trigger instanceof f) {
            ((f) trigger).onRelease();
        }
    }

    private void moveTo(int newOffset, View trigger, boolean complete, boolean automatic) {
        offset = newOffset;
        if (trigger instanceof f) {
            ((f) trigger).onMove(Math.abs(newOffset), complete, automatic);
        }
        requestLayout();
    }

    private boolean canTargetScroll(int direction) {
        return targetView != null && targetView.canScrollVertically(direction);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing || loadingMore) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    break;
                }
                float dy = ev.getY() - downY;
                if (dy > touchSlop && refreshEnabled && !canTargetScroll(-1)) {
                    dragging = true;
                    notifyPrepare(headerView);
                } else if (dy < -touchSlop && loadMoreEnabled && !canTargetScroll(1)) {
                    dragging = true;
                    notifyPrepare(footerView);
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    onInterceptTouchEvent(ev);
                    if (!dragging) {
                        return true;
                    }
                }
                int pulled = (int) ((ev.getY() - downY) * DRAG_RATE);
                if (pulled > 0 && refreshEnabled) {
                    moveTo(pulled, headerView, false, false);
                } else if (pulled < 0 && loadMoreEnabled) {
                    moveTo(pulled, footerView, false, false);
                } else {
                    moveTo(0, offset >= 0 ? headerView : footerView, false, false);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (offset > 0 && offset >= triggerDistance(headerView)) {
                        setRefreshing(true);
                    } else if (offset < 0 && -offset >= triggerDistance(footerView)) {
                        setLoadingMore(true);
                    } else {
                        View trigger = offset >= 0 ? headerView : footerView;
                        moveTo(0, trigger, false, false);
                        if (trigger instanceof f) {
                            ((f) trigger).onReset();
                        }
                    }
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            width = Math.max(width, child.getMeasuredWidth());
            if (child == targetView) {
                height = child.getMeasuredHeight();
            }
        }
        width += getPaddingLeft() + getPaddingRight();
        height += getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop() + offset;
        int bottom = getMeasuredHeight() - getPaddingBottom() + offset;
        if (headerView != null) {
            headerView.layout(left, top - headerView.getMeasuredHeight(),
                    left + headerView.getMeasuredWidth(), top);
        }
        if (footerView != null) {
            footerView.layout(left, bottom, left + footerView.getMeasuredWidth(),
                    bottom + footerView.getMeasuredHeight());
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView && child != footerView) {
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
        }
    }
}
