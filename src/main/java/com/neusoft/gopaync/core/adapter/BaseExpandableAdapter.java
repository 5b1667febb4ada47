/*
 * Base for expandable-list adapters that hold a group list and a parallel list of child lists;
 * subclasses supply only the group and child views. Counts, items and ids are read straight from
 * the two lists by position, and the setters swap lists without notifying the view.
 */
package com.neusoft.gopaync.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseExpandableListAdapter;

import java.util.List;

public abstract class BaseExpandableAdapter<T, D> extends
		BaseExpandableListAdapter {

	/**
	 * 上下文
	 */
	private Context context;

	/**
	 * 视图加载器
	 */
	private LayoutInflater inflater;

	/**
	 * 组列表
	 */
	private List<T> groupList;

	/**
	 * 子列表
	 */
	private List<List<D>> childList;

	public BaseExpandableAdapter(Context context, List<T> groups,
			List<List<D>> children) {
		super();

		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.groupList = groups;
		this.childList = children;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public LayoutInflater getInflater() {
		return inflater;
	}

	public void setInflater(LayoutInflater inflater) {
		this.inflater = inflater;
	}

	public List<T> getGroupList() {
		return groupList;
	}

	public void setGroupList(List<T> groupList) {
		this.groupList = groupList;
	}

	public List<List<D>> getChildList() {
		return childList;
	}

	public void setChildList(List<List<D>> childList) {
		this.childList = childList;
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	/**
	 * Assumes childList has an entry for every group position; a shorter childList makes this
	 * throw IndexOutOfBoundsException.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		return childList.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childList.get(groupPosition).get(childPosition);
	}

	/**
	 * Ids are plain positions, so a child id repeats across groups: the first child of group 0 and
	 * the first child of group 1 both get id 0.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * Returning true lets every child row receive click events.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
