/*
 * Shows each BaseDeptEntity as one view_department_list_item row whose text is the entity's name.
 * Recycled rows are reused through a ViewHolder kept in the view's tag.
 */
package com.neusoft.gopaync.function.department;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.core.adapter.BaseListAdapter;
import com.neusoft.gopaync.function.department.data.BaseDeptEntity;

import java.util.List;

public class BaseDeptAdapter extends BaseListAdapter<BaseDeptEntity>{
	
	/**
	 * Built once from the constructor's context and used for every row inflation.
	 */
	private LayoutInflater inflater4;

	public BaseDeptAdapter(Context context, List<BaseDeptEntity> items) {
		super(context, items);
		this.inflater4=LayoutInflater.from(context);
	}
	
	/**
	 * Caches the row's child views so a recycled row skips the findViewById lookups.
	 */
	public static class ViewHolder {
		public TextView textView;
		public LinearLayout layoutMain;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater4.inflate(R.layout.view_department_list_item, null);
			holder = new ViewHolder();
			holder.layoutMain = (LinearLayout) convertView.findViewById(R.id.layoutMain);
			holder.textView = (TextView) convertView.findViewById(R.id.textView);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Runs on every call, for new and recycled rows alike, so a reused view always shows the
		// name at its current position.
		holder.textView.setText(getItems().get(position).getName());

		return convertView;
	}

}
