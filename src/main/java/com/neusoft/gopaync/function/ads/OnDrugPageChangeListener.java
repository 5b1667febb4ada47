/*
 * Forwards ViewPager page selections to an optional PageSelectedListener and ignores scroll
 * events.
 */
package com.neusoft.gopaync.function.ads;

import android.support.v4.view.ViewPager;

/**
 * @Description 将页面选中事件转交给外部监听 */
public class OnDrugPageChangeListener implements ViewPager.OnPageChangeListener {
	
    /** 选中page项更改的监听 */
    private PageSelectedListener listener;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Selections made before a listener is set, or while it is null, are dropped.
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /** 设置子项被选中的监听回调 */
    public void setPageChangeListener(PageSelectedListener listener) {
        // May be called at any time; later selections go to the newest listener.
        this.listener = listener;
    }

    /** 子项被选中回调的接口 */
    public interface PageSelectedListener {
        /**
         * Receives the raw ViewPager position, unchanged.
         */
        void onPageSelected(int index);
    }
}
