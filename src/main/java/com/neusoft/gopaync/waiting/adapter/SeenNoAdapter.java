/*
 * Shows one list row per queue ticket: the first call for a row inflates view_waitlist_item and
 * caches its views in a ViewHolder kept in the view's tag, and later calls reuse those views. The
 * ticket's state chooses which of three areas is shown: the disabled message, the people-ahead
 * block, or the hospital reply. Recycled rows carry over the visibility set for an earlier ticket,
 * so every branch sets the visibility of the views it depends on. formatNoon turns the noon code
 * into a label for the date line, and getItemId uses the position as the id.
 */
package com.neusoft.gopaync.waiting.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.adapter.BaseListAdapter;
import com.neusoft.gopaync.waiting.data.SeenNoDto;

import java.util.List;

public class SeenNoAdapter extends BaseListAdapter<SeenNoDto> {

    /**
     * Kept only to load string resources for the status messages.
     */
    private Context context;

    public SeenNoAdapter(Context context, List<SeenNoDto> list) {
        super(context, list);
        this.context = context;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no row exists yet to recycle, so the views are looked up once
        // here and stored in the tag; the else branch reads them back without calling findViewById
        // again.
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.view_waitlist_item, null);
            holder = new ViewHolder();
            holder.deptText = (TextView) convertView.findViewById(R.id.textViewDept);
            holder.hospitalText = (TextView) convertView.findViewById(R.id.textViewHos);
            holder.doctorText = (TextView) convertView.findViewById(R.id.textViewDoc);
            holder.dateText = (TextView) convertView.findViewById(R.id.textViewDate);
            holder.aheadLayout = (LinearLayout) convertView.findViewById(R.id.layoutAhead);
            holder.aheadContentLayout = (RelativeLayout) convertView.findViewById(R.id.layoutAheadContent);
            holder.aheadText = (TextView) convertView.findViewById(R.id.textViewAhead);
            holder.aheadErrText = (TextView) convertView.findViewById(R.id.textViewAheadErr);
            holder.errorLayout = (RelativeLayout) convertView.findViewById(R.id.layoutError);
            holder.errorText = (TextView) convertView.findViewById(R.id.textViewError);
            holder.numText = (TextView) convertView.findViewById(R.id.textViewNum);
            holder.hosReturnLayout = (LinearLayout) convertView.findViewById(R.id.layoutHosReturn);
            holder.hosReturnText = (TextView) convertView.findViewById(R.id.textViewHosReturn);
            holder.bottomText = (TextView) convertView.findViewById(R.id.textViewBottom);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SeenNoDto dto = getItems().get(position);
        holder.deptText.setText(dto.getDeptName());
        holder.hospitalText.setText(dto.getHospitalName());
        holder.doctorText.setText(dto.getDoctorName());
        // For example, a noon value of "1" gives the visit date, two spaces, then the afternoon
        // label from formatNoon.
        holder.dateText.setText(dto.getSeenDate() + "  " + formatNoon(dto.getNoon()));
        holder.numText.setText(dto.getYourSeenNo());
        // State 0 shows only the disabled message and hides the people-ahead and hospital-reply
        // areas.
        if (dto.getState() == 0) {
            holder.aheadLayout.setVisibility(View.GONE);
            holder.errorLayout.setVisibility(View.VISIBLE);
            holder.errorText.setText(this.context.getString(R.string.activity_waiting_disable));
            holder.hosReturnLayout.setVisibility(View.GONE);
        } else {
            if (dto.getState() == 1) {
                // In state 1, waitNO must be empty or a decimal integer for the parse below: "3"
                // shows 3 in the ahead block, "0" shows the now-serving message, and "-1" shows
                // the completed message.
                if (StringUtils2.isNotEmpty(dto.getWaitNO())) {
                    int waitTime = Integer.parseInt(dto.getWaitNO());
                    if (waitTime > 0) {
                        holder.aheadLayout.setVisibility(View.VISIBLE);
                        holder.aheadContentLayout.setVisibility(View.VISIBLE);
                        holder.aheadText.setText(dto.getWaitNO());
                        holder.aheadErrText.setVisibility(View.GONE);
                        holder.errorLayout.setVisibility(View.GONE);
                    } else if (waitTime == 0) {
                        holder.aheadLayout.setVisibility(View.GONE);
                        holder.errorLayout.setVisibility(View.VISIBLE);
                        holder.errorText.setText(this.context.getString(R.string.activity_waiting_now));
                    } else {
                        holder.aheadLayout.setVisibility(View.GONE);
                        holder.errorLayout.setVisibility(View.VISIBLE);
                        holder.errorText.setText(this.context.getString(R.string.activity_waiting_complete));
                    }
                } else {
                    // An empty waitNO in state 1 shows the ahead block with the fixed unknown
                    // label in place of a count.
                    holder.aheadLayout.setVisibility(View.VISIBLE);
                    holder.aheadContentLayout.setVisibility(View.GONE);
                    holder.aheadErrText.setVisibility(View.VISIBLE);
                    holder.aheadErrText.setText("未知");
                    holder.errorLayout.setVisibility(View.GONE);
                }
            } else {
                // Any state other than 0 or 1 shows the ahead block with the fixed not-started
                // label.
                holder.aheadLayout.setVisibility(View.VISIBLE);
                holder.aheadContentLayout.setVisibility(View.GONE);
                holder.aheadErrText.setVisibility(View.VISIBLE);
                holder.aheadErrText.setText("未开始");
                holder.errorLayout.setVisibility(View.GONE);
            }
            // This is shown again for every state except 0, because a recycled row may come from a
            // state-0 ticket that hid it.
            holder.hosReturnLayout.setVisibility(View.VISIBLE);
            if (StringUtils2.isNotEmpty(dto.getHosResponse())) {
                holder.hosReturnText.setVisibility(View.VISIBLE);
                holder.hosReturnText.setText(dto.getHosResponse());
            } else {
                holder.hosReturnText.setVisibility(View.GONE);
            }
        }
        // The bottom text shows only on the last row, and never on row 0. With 5 items only
        // position 4 shows it; with 1 item the only row is position 0, so it stays hidden.
        holder.bottomText.setVisibility(position == 0 ? View.GONE : (position == getItems().size() - 1 ? View.VISIBLE : View.GONE));
        return convertView;
    }

    private String formatNoon(String noon) {
        // A switch on a null String throws, so null or empty is turned into "" first, which
        // matches no case and comes back as "".
        if (StringUtils2.isEmpty(noon)) {
            noon = "";
        }
        // Only "0", "1" and "2" are mapped to labels; any other code is returned unchanged and
        // shown as it is.
        switch (noon) {
            case "0":
                noon = "上午";
                break;
            case "1":
                noon = "下午";
                break;
            case "2":
                noon = "晚上";
                break;
        }
        return noon;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the row's views so a recycled row can be filled without looking them up again.
     */
    private class ViewHolder {
        private TextView deptText;
        private TextView hospitalText;
        private TextView doctorText;
        private TextView dateText;
        private LinearLayout aheadLayout;
        private RelativeLayout aheadContentLayout;
        private TextView aheadText;
        private TextView aheadErrText;
        private RelativeLayout errorLayout;
        private TextView errorText;
        private TextView numText;
        private LinearLayout hosReturnLayout;
        private TextView hosReturnText;
        private TextView bottomText;
    }
}
