/*
 * Base for list adapters over an optional item list; subclasses write getView using the context
 * and inflater stored here.
 */
package com.neusoft.gopaync.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

	private Context context;

	private LayoutInflater inflater;

	private List<T> items;

	/**
	 * Leaves items null until setItems is called; getCount then reports 0 and getItem returns
	 * null, so the list shows empty rather than failing.
	 */
	public BaseListAdapter(Context context) {
		this.context = context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public BaseListAdapter(Context context, List<T> items) {
		this.context = context;
		this.inflater = (LayoutInflater) context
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

	/**
	 * Replaces the list reference only; callers must call notifyDataSetChanged for the view to
	 * refresh.
	 */
	protected void setItems(List<T> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items != null ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
