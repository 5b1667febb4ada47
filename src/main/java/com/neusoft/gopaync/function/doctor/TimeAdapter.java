package com.neusoft.gopaync.function.doctor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.core.adapter.BaseListAdapter;
import com.neusoft.gopaync.function.doctor.data.HisTimeIntervalEntity;

import java.util.List;

/**
 * 预约时段列表。每行显示“开始时间-结束时间”，最多一行被选中并高亮。
 */
public class TimeAdapter extends BaseListAdapter<HisTimeIntervalEntity> {
    /**
     * -1 matches no row, so nothing is selected until setSelectedIndex is called.
     */
    private int selectedIndex = -1;

    public TimeAdapter(Context context, List<HisTimeIntervalEntity> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.view_doctor_time_item, parent, false);
            holder = new ViewHolder();
            holder.timeText = (TextView) convertView.findViewById(R.id.textViewTime);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        HisTimeIntervalEntity interval = getItems().get(position);
        holder.timeText.setText(interval.getBeginTime() + "-" + interval.getEndTime());

        // Both branches set background and text colour, because recycled rows keep the previous
        // row's styling.
        if (selectedIndex == position) {
            holder.timeText.setBackgroundDrawable(getContext().getResources().
                    getDrawable(R.drawable.shape_rectangle_main));
            holder.timeText.setTextColor(getContext().getResources().getColor(R.color.white));
        } else {
            holder.timeText.setBackgroundDrawable(getContext().getResources().
                    getDrawable(R.drawable.shape_rectangle));
            holder.timeText.setTextColor(getContext().getResources().getColor(R.color.gray));
        }
        return convertView;
    }

    /**
     * Index of the selected row, or -1 when none is selected.
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * This only stores the index. The list repaints after notifyDataSetChanged.
     */
    public void setSelectedIndex(int position) {
        selectedIndex = position;
    }

    private class ViewHolder {
        private TextView timeText;
    }
}
