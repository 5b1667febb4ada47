/*
 * Renders dates as cells, each showing a Chinese weekday label and a month-day string, and
 * highlights at most one cell chosen through setSelectItem. The weekday comes from a Calendar set
 * to the item's Date, so it follows the device's default time zone. Recycled cells are reused
 * through a ViewHolder in the view tag. Every bind rewrites both texts and all colors.
 */
package com.neusoft.gopaync.function.doctor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.core.adapter.BaseListAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateAdapter extends BaseListAdapter<Date> {
    /**
     * Formats as two-digit month, a dash and two-digit day; one instance is held per adapter and
     * reused for every cell.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd");
    /**
     * -1 means no cell is highlighted, since positions start at 0.
     */
    private int selectedIndex = -1;

    public DateAdapter(Context context, List<Date> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.view_doctor_schedule_grid_item, null);
            holder = new ViewHolder();
            holder.weekText = (TextView) convertView.findViewById(R.id.textViewWeek);
            holder.dateText = (TextView) convertView.findViewById(R.id.textViewDate);
            holder.layout = convertView.findViewById(R.id.gridLayout);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Date date = getItems().get(position);

        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.setTime(date);
        // Calendar numbers days from 1 for Sunday to 7 for Saturday, so the seven cases cover
        // every value. A date falling on a Wednesday gives 4 and shows 周三.
        switch (cal.get(Calendar.DAY_OF_WEEK)) {
            case 1:
                holder.weekText.setText("周日");
                break;
            case 2:
                holder.weekText.setText("周一");
                break;
            case 3:
                holder.weekText.setText("周二");
                break;
            case 4:
                holder.weekText.setText("周三");
                break;
            case 5:
                holder.weekText.setText("周四");
                break;
            case 6:
                holder.weekText.setText("周五");
                break;
            case 7:
                holder.weekText.setText("周六");
                break;
        }
        holder.dateText.setText(dateFormat.format(date));

        // Both branches set the background and both text colors, so a recycled cell never keeps
        // the previous cell's highlight.
        if (selectedIndex == position) {
            holder.layout.setBackgroundDrawable(getContext().getResources().
                    getDrawable(R.drawable.shape_rectangle_main));
            holder.dateText.setTextColor(getContext().getResources().getColor(R.color.white));
            holder.weekText.setTextColor(getContext().getResources().getColor(R.color.white));
        } else {
            holder.layout.setBackgroundDrawable(getContext().getResources().
                    getDrawable(R.drawable.shape_rectangle));
            holder.dateText.setTextColor(getContext().getResources().getColor(R.color.gray));
            holder.weekText.setTextColor(getContext().getResources().getColor(R.color.gray));
        }

        return convertView;
    }

    /**
     * Only records the index; the new highlight appears after the caller refreshes the adapter.
     */
    public void setSelectItem(int position) {
        selectedIndex = position;
    }

    private class ViewHolder {
        private TextView weekText;
        private TextView dateText;
        private View layout;
    }
}
