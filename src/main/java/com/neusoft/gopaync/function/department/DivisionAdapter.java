/*
 * Lists DivisionEntity names in view_department_list_item rows and highlights one selected row,
 * whose index the caller sets through setSelection. Rows are recycled through a ViewHolder stored
 * in the view tag.
 */
package com.neusoft.gopaync.function.department;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.core.adapter.BaseListAdapter;
import com.neusoft.gopaync.function.department.data.DivisionEntity;

import java.util.List;

public class DivisionAdapter extends BaseListAdapter<DivisionEntity> {

	private LayoutInflater inflater5;
	/**
	 * -1 matches no position, since list positions start at 0, so no row is highlighted until
	 * setSelection is called.
	 */
	private int selectedPosition = -1;

	public DivisionAdapter(Context context, List<DivisionEntity> items) {
		super(context, items);
		this.inflater5 = LayoutInflater.from(context);
	}

	public static class ViewHolder {
		public TextView textView;
		public LinearLayout layoutMain;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater5.inflate(R.layout.view_department_list_item, null);
			holder = new ViewHolder();
			holder.layoutMain = (LinearLayout) convertView.findViewById(R.id.layoutMain);
			holder.textView = (TextView) convertView.findViewById(R.id.textView);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.textView.setText(getItems().get(position).getName());

		// select section
		if (selectedPosition == position) {
			// Both branches set background and text color, because a recycled row may still carry
			// the highlight of the row it showed before. For example, after setSelection(2), row 2
			// gets a white background and color_main text, and every other row gets a transparent
			// background and black text.
			holder.layoutMain.setBackgroundColor(Color.WHITE);
			holder.textView.setTextColor(getContext().getResources().getColor(R.color.color_main));
		} else {
			holder.layoutMain.setBackgroundColor(Color.TRANSPARENT);
			holder.textView.setTextColor(Color.BLACK);
		}

		return convertView;
	}

	/**
	 * Only stores the index and does not redraw. The caller must refresh the list, for instance
	 * through notifyDataSetChanged, before the new highlight appears.
	 */
	public void setSelection(int position) {
		selectedPosition = position;
	}
}
