/*
 * Adds a border mode to a ViewPager that decides what a horizontal swipe does when it runs past
 * the first or last page. dispatchTouchEvent records where the finger went down. On each move or
 * lift it compares the current page and the swipe direction with the page count. In CYCLE mode a
 * lift past an end jumps to the other end without animation; in TO_PARENT mode the parent may take
 * the gesture.
 */
package com.neusoft.gopaync.core.ui.view.autoscrollview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 图片轮播用ViewPager。
 * The slide border mode says what a swipe past the first or last page does: nothing special
 * (NONE), jump to the other end (CYCLE), or hand the gesture to the parent (TO_PARENT).
 */
public class AutoScrollViewPager extends ViewPager {

    /** 边界滑动：不处理 */
    public static final int SLIDE_BORDER_MODE_NONE = 0;
    /** 边界滑动：循环到另一端 */
    public static final int SLIDE_BORDER_MODE_CYCLE = 1;
    /** 边界滑动：交给父控件 */
    public static final int SLIDE_BORDER_MODE_TO_PARENT = 2;

    private int slideBorderMode = SLIDE_BORDER_MODE_NONE;

    private float downX;

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置边界滑动模式
     */
    public void setSlideBorderMode(int slideBorderMode) {
        this.slideBorderMode = slideBorderMode;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // In NONE mode touches go straight to the ViewPager and the parent's interception is left
        // as it is.
        if (slideBorderMode != SLIDE_BORDER_MODE_NONE) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downX = ev.getX();
            } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE
                    || ev.getActionMasked() == MotionEvent.ACTION_UP) {
                PagerAdapter adapter = getAdapter();
                int count = adapter == null ? 0 : adapter.getCount();
                int current = getCurrentItem();
                float dx = ev.getX() - downX;
                // Past the start means page 0 with the finger moved right (dx > 0); past the end
                // means the last page with the finger moved left. With 5 pages, on page 4 and dx =
                // -30, pastEnd holds.
                boolean pastStart = current == 0 && dx > 0;
                boolean pastEnd = current == count - 1 && dx < 0;
                if (count > 1 && (pastStart || pastEnd)) {
                    if (slideBorderMode == SLIDE_BORDER_MODE_TO_PARENT) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        setCurrentItem(pastStart ? count - 1 : 0, false);
                    }
                    // The border gesture is consumed here, so the ViewPager itself never scrolls
                    // past the end.
                    return true;
                }
            }
            // Away from the borders the parent is kept from stealing the swipe, so the pager
            // scrolls its own pages.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }
}
