/*
 * Fills view_department_sublist_item rows with HisDepartmentEntity names, reusing recycled rows
 * through a ViewHolder kept in the view's tag.
 */
package com.neusoft.gopaync.function.department;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.core.adapter.BaseListAdapter;
import com.neusoft.gopaync.function.department.data.HisDepartmentEntity;

import java.util.List;

public class SubDeptAdapter extends BaseListAdapter<HisDepartmentEntity> {

	LayoutInflater inflater6;

	public SubDeptAdapter(Context context, List<HisDepartmentEntity> items) {
		super(context, items);
		inflater6 = LayoutInflater.from(context);
	}

	/**
	 * Holds only the subTextView lookup, the one child view this row updates.
	 */
	public static class ViewHolder {
		public TextView textView;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater6.inflate(
					R.layout.view_department_sublist_item, null);
			holder = new ViewHolder();
			holder.textView = (TextView) convertView
					.findViewById(R.id.subTextView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The text and its gray color are set on every bind, so new and recycled rows look the
		// same whatever the layout itself declares.
		holder.textView.setText(getItems().get(position).getName());
		holder.textView.setTextColor(getContext().getResources().getColor(
				R.color.gray));

		return convertView;
	}
}
