/*
 * Binds department entities to list rows that show each department's name. A row layout is
 * inflated only when no recycled view is offered, and its name TextView is cached in a holder
 * stored as the view's tag, so later binds skip the lookup.
 */
package com.neusoft.gopaync.doctor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.core.adapter.BaseListAdapter;
import com.neusoft.gopaync.function.department.data.HisDepartmentEntity;

import java.util.List;

public class DoctorDeptListAdapter extends BaseListAdapter<HisDepartmentEntity> {

	public DoctorDeptListAdapter(Context context,
			List<HisDepartmentEntity> items) {
		super(context, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DeptViewHolder holder;
		// A recycled convertView is expected to carry the DeptViewHolder set in this branch,
		// because the else branch casts its tag without checking.
		if (convertView == null) {
			convertView = getInflater().inflate(
					R.layout.view_doctor_dept_list_item, null);
			holder = new DeptViewHolder();
			holder.nameView = (TextView) convertView
					.findViewById(R.id.textViewName);
			convertView.setTag(holder);
		} else {
			holder = (DeptViewHolder) convertView.getTag();
		}
		HisDepartmentEntity data = getItems().get(position);
		holder.nameView.setText(data.getName());
		return convertView;
	}

	private class DeptViewHolder {
		private TextView nameView;
	}
}
