/*
 * Lists a doctor's schedule slots. Each row shows the date, Chinese weekday, noon text,
 * registration level and fee, plus a button whose label and state follow the slot status. The
 * adapter is built with the DoctorDetailActivity itself, which serves as the context and receives
 * getTimeList calls when an enabled button is tapped. Rows are recycled through a ViewHolder kept
 * in the view tag.
 */
package com.neusoft.gopaync.function.doctor;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.adapter.BaseListAdapter;
import com.neusoft.gopaync.doctor.DoctorDetailActivity;
import com.neusoft.gopaync.function.doctor.data.HisScheduleEntity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ScheduleAdapter extends BaseListAdapter<HisScheduleEntity> {
    private DoctorDetailActivity activity;
    /**
     * Two-digit month, a dash and two-digit day; the weekday is derived separately from the same
     * Date.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd");

    public ScheduleAdapter(DoctorDetailActivity appointDetailActivity, List<HisScheduleEntity> items) {
        super(appointDetailActivity, items);
        this.activity = appointDetailActivity;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.view_doctor_schedule_list_item, null);
            holder = new ViewHolder();

            holder.dateText = (TextView) convertView.findViewById(R.id.textViewDate);
            holder.weekText = (TextView) convertView.findViewById(R.id.textViewWeek);
            holder.noonText = (TextView) convertView.findViewById(R.id.textViewNoon);
            holder.typeText = (TextView) convertView.findViewById(R.id.textViewType);
            holder.priceText = (TextView) convertView.findViewById(R.id.textViewPrice);
            holder.regButton = (Button) convertView.findViewById(R.id.buttonReg);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        HisScheduleEntity schedule = getItems().get(position);
        if (schedule != null) {
            // The Calendar is set to the slot's seeDate in the default time zone. DAY_OF_WEEK runs
            // from 1 for Sunday to 7 for Saturday, so a slot on a Friday gives 6 and shows 周五.
            Date date = schedule.getSeeDate();

            Calendar cal = Calendar.getInstance();
            cal.clear();
            cal.setTime(date);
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
            holder.noonText.setText(schedule.getNoon());
            holder.typeText.setText(schedule.getReglevlName());
            holder.priceText.setText(StringUtils2.getBigDecimalStringPrice(schedule.getRegFee()));

            // Each case sets text, enabled state, text color and background, so a recycled button
            // does not keep a previous slot's look. Status values other than 0, 1 and 2 leave all
            // four as they were after the last bind.
            switch (schedule.getStatus()) {
                case 0: //停止
                    holder.regButton.setText("停诊");
                    holder.regButton.setEnabled(false);
                    holder.regButton.setTextColor(Color.BLACK);
                    holder.regButton.setBackgroundColor(getContext().getResources().getColor(R.color.color_gray));
                    break;
                case 1: //预约
                    // Status 1 is the only bookable case and the only one that uses the selector
                    // drawable instead of a flat gray background.
                    holder.regButton.setText("预约");
                    holder.regButton.setEnabled(true);
                    holder.regButton.setTextColor(Color.WHITE);
                    holder.regButton.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.selector_btn_main_blue));
                    break;
                case 2: //约满
                    holder.regButton.setText("约满");
                    holder.regButton.setEnabled(false);
                    holder.regButton.setTextColor(Color.BLACK);
                    holder.regButton.setBackgroundColor(getContext().getResources().getColor(R.color.color_gray));
                    break;
            }

            // The listener is set for every status, but a disabled button delivers no clicks, so
            // only status 1 slots reach getTimeList. The item is read by position at tap time.
            holder.regButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.getTimeList(getItems().get(position));
                }
            });
        }

        return convertView;
    }

    private class ViewHolder {
        private TextView dateText;
        private TextView weekText;
        private TextView noonText;
        private TextView typeText;
        private TextView priceText;
        private Button regButton;
    }
}
