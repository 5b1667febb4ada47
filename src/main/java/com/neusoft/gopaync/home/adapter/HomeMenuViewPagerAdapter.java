/*
 * Shows a caller-supplied list of GridViews as ViewPager pages, one grid per page, adding and
 * removing the grids themselves as the pager asks.
 */
package com.neusoft.gopaync.home.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.List;

public class HomeMenuViewPagerAdapter extends PagerAdapter {

    private List<GridView> gridViews;

    public HomeMenuViewPagerAdapter(List<GridView> list) {
        gridViews = list;
    }

    @Override
    public int getCount() {
        // A null list yields no pages.
        if (gridViews == null) {
            return 0;
        } else {
            return gridViews.size();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its own GridView, so identity comparison matches a view to its
        // page.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(gridViews.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(gridViews.get(position));
        return gridViews.get(position);
    }
}
