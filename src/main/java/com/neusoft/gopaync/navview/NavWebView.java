/*
 * WebView that forwards every scroll change to an optional listener and turns vertical scrolling
 * into requests to show or hide a navigation bar. onScrollChanged keeps two pieces of state,
 * navShown and scrolledDistance. With them it calls showOrHide only when the state changes, and
 * only after scrolling past the device touch slop in one direction. Until a listener is set
 * through setmOnScrollListener, scrolling updates no state at all.
 */
package com.neusoft.gopaync.navview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewConfiguration;
import android.webkit.WebView;

/**
 * 带滚动监听的 WebView。每次滚动都报告给 ScrollListener.onScrolled；
 * 向下滚过一小段距离时请求隐藏导航栏，向上滚或回到顶部时请求显示，只在状态改变时通知 showOrHide。
 */
public class NavWebView extends WebView {

    public interface ScrollListener {
        /**
         * 页面滚动：新的和原来的横、纵向滚动位置
         */
        void onScrolled(int x, int y, int oldX, int oldY);

        /**
         * 显示或隐藏导航栏
         * @param show      true 显示，false 隐藏
         * @param animation 是否带动画（回到顶部时直接显示，不带动画）
         */
        void showOrHide(boolean show, boolean animation);
    }

    private ScrollListener mOnScrollListener;
    /** 导航栏当前是否显示 */
    private boolean navShown = true;
    /** 同一方向累计的滚动距离 */
    private int scrolledDistance = 0;
    /**
     * Density-scaled system touch slop in pixels; every constructor sets it through init before
     * any scroll can arrive.
     */
    private int touchSlop;

    public NavWebView(Context context) {
        super(context);
        init(context);
    }

    public NavWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NavWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setmOnScrollListener(ScrollListener listener) {
        this.mOnScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Without a listener the method returns before touching navShown or scrolledDistance.
        if (mOnScrollListener == null) {
            return;
        }
        mOnScrollListener.onScrolled(l, t, oldl, oldt);

        if (t <= 0) {
            // 回到顶部，直接显示
            scrolledDistance = 0;
            if (!navShown) {
                navShown = true;
                mOnScrollListener.showOrHide(true, false);
            }
            return;
        }
        // Example with touchSlop 8: scrolling down by 5 and then by 5 more brings the sum to 10,
        // which is past 8, so the bar hides and the sum resets. A later scroll up of 10 gives -10,
        // which is below -8, so the bar shows again.
        int dy = t - oldt;
        // 方向改变时重新累计
        if ((dy > 0 && scrolledDistance < 0) || (dy < 0 && scrolledDistance > 0)) {
            scrolledDistance = 0;
        }
        scrolledDistance += dy;
        if (navShown && scrolledDistance > touchSlop) {
            navShown = false;
            // Resetting after each toggle means the next toggle needs a fresh run of scrolling
            // past the slop.
            scrolledDistance = 0;
            mOnScrollListener.showOrHide(false, true);
        } else if (!navShown && scrolledDistance < -touchSlop) {
            navShown = true;
            scrolledDistance = 0;
            mOnScrollListener.showOrHide(true, true);
        }
    }
}
