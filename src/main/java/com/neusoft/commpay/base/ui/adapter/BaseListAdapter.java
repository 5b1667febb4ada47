/*
 * A base list adapter that holds an optional item list, a context and a LayoutInflater taken from
 * that context. Subclasses supply getView and use the protected getters.
 */
package com.neusoft.commpay.base.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<T> items;

    public BaseListAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public BaseListAdapter(Context context, List<T> items) {
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
    }

    protected Context getContext() {
        return context;
    }

    protected LayoutInflater getInflater() {
        return inflater;
    }

    protected List<T> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        // A null list, as left by the one-argument constructor, counts as empty, so no rows are
        // shown instead of an error.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // position must be valid for the list when one is set; only a null list returns null.
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids follow the row position, not the identity of the item.
        return position;
    }

}
