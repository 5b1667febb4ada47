/*
 * Plugs a ListView into the pull-to-refresh container. It builds the list and forwards the
 * adapter, click listener and empty view to it. It also tells the base when the list is scrolled
 * fully to its top or bottom, so a pull may start.
 */
package com.neusoft.gopaync.core.ui.view.pull2fresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 支持下拉刷新/上拉加载的ListView
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        // The id lets the ListView save and restore its own state inside this container.
        listView.setId(android.R.id.list);
        return listView;
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    public void setEmptyView(View emptyView) {
        getRefreshableView().setEmptyView(emptyView);
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView listView = getRefreshableView();
        // A hidden, empty or not yet laid out list counts as being at the top, so it can always be
        // pulled.
        if (listView.getVisibility() != VISIBLE || listView.getCount() == 0 || listView.getChildCount() == 0) {
            return true;
        }
        View first = listView.getChildAt(0);
        // At the top only when item 0 is the first visible row and its top is not above the top
        // padding, so the row is shown whole.
        return listView.getFirstVisiblePosition() == 0 && first.getTop() >= listView.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView listView = getRefreshableView();
        // The same hidden, empty or unlaid case counts as being at the end, so such a list can be
        // pulled either way under BOTH.
        if (listView.getVisibility() != VISIBLE || listView.getCount() == 0 || listView.getChildCount() == 0) {
            return true;
        }
        View last = listView.getChildAt(listView.getChildCount() - 1);
        // At the end only when the adapter's last item is visible and its bottom edge lies within
        // the height minus the bottom padding.
        return listView.getLastVisiblePosition() == listView.getCount() - 1
                && last.getBottom() <= listView.getHeight() - listView.getPaddingBottom();
    }
}
