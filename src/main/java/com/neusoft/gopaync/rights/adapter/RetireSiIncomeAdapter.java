/*
 * Shows contribution records as rows that expand and collapse, each with the organisation, a
 * period, a base amount, a ratio, a monthly amount and a quota. The expand flag is kept on each
 * record. resetExpanded sets the defaults when the adapter is created and on every
 * notifyDataSetChanged, getView shows or hides the detail layout from the flag, and a row click
 * toggles both. State therefore survives view recycling but not a data refresh.
 */
package com.neusoft.gopaync.rights.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.util.DateUtils2;
import com.neusoft.gopaync.core.adapter.BaseListAdapter;
import com.neusoft.gopaync.rights.data.RetireSiIncomeItem;

import java.util.List;

/**
 * 退休参保人收入明细adapter
 */

public class RetireSiIncomeAdapter extends BaseListAdapter<RetireSiIncomeItem> {

    private Context context;

    public RetireSiIncomeAdapter(Context context, List<RetireSiIncomeItem> items) {
        super(context, items);
        this.context = context;
        this.resetExpanded();
    }

    /**
     * A refresh reapplies the default expand flags before redrawing, so manually opened rows close
     * again.
     */
    @Override
    public void notifyDataSetChanged() {
        this.resetExpanded();
        super.notifyDataSetChanged();
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Rows are inflated once and recycled with their cached child views, so every field is
        // rebound below on each call.
        RetireViewHolder holder;

        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.view_rights_retire_item, null);

            holder = new RetireViewHolder();
            holder.companyText = (TextView) convertView.findViewById(R.id.textViewCompany);
            holder.arrowImage = (ImageView) convertView.findViewById(R.id.imageViewArrow);
            holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.layoutContent);
            holder.timeText = (TextView) convertView.findViewById(R.id.textViewTime);
            holder.baseText = (TextView) convertView.findViewById(R.id.textViewBase);
            holder.scaleText = (TextView) convertView.findViewById(R.id.textViewScale);
            holder.monthText = (TextView) convertView.findViewById(R.id.textViewMonth);
            holder.quotaText = (TextView) convertView.findViewById(R.id.textViewQuota);

            convertView.setTag(holder);
        } else {
            holder = (RetireViewHolder) convertView.getTag();
        }

        final RetireSiIncomeItem item = getItems().get(position);

        holder.companyText.setText(item.getOrgName());

        // A leading 补 in the start month is removed for parsing and restored as a prefix on the
        // displayed text; for example, 补202001 is parsed as 202001 and shown with 补 in front.
        String sFrom = "";
        String startDateString = item.getStartTime();
        if(startDateString.startsWith("补")) {
            startDateString = startDateString.replace("补", "");
            sFrom = sFrom + "补";
        }
        sFrom = sFrom + DateUtils2.getStringByFormat(DateUtils2.getDateByFormat(startDateString, "yyyyMM"), "yyyy.MM");

        String sTo = "";
        // An end that is null, empty or already 至今 marks the period as ongoing, and 至今 is appended
        // with no separator. Otherwise " - " and the reformatted end month follow the start.
        if (item.getEndTime() == null || item.getEndTime().isEmpty() || item.getEndTime().equals("至今")) {
            sTo = "至今";
        } else {
            sTo = " - " + DateUtils2.getStringByFormat(DateUtils2.getDateByFormat(item.getEndTime(), "yyyyMM"), "yyyy.MM");
        }

        holder.timeText.setText(sFrom + sTo);
        holder.baseText.setText("¥" + item.getRemitCardinal());
        // The ratio is shown as given, without the ¥ prefix that the money fields get.
        holder.scaleText.setText(item.getRemitRatio());
        holder.monthText.setText("¥" + item.getRemitAmount());
        holder.quotaText.setText("¥" + item.getRemitQuota());

        // The flag is applied on every bind, because the recycled view may still show another
        // item's expanded state.
        if (item.isExpand()) {
            holder.contentLayout.setVisibility(View.VISIBLE);
            holder.arrowImage.setImageResource(R.drawable.arrow_item_blue_dn);
        } else {
            holder.contentLayout.setVisibility(View.GONE);
            holder.arrowImage.setImageResource(R.drawable.arrow_item_blue_r);
        }

        // The listener is replaced on every bind so that it refers to the current item. Toggling
        // writes the flag back, so the state holds when the row scrolls out and back in.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.contentLayout.getVisibility() == View.VISIBLE) {
                    item.setExpand(false);
                    holder.contentLayout.setVisibility(View.GONE);
                    holder.arrowImage.setImageResource(R.drawable.arrow_item_blue_r);
                } else {
                    item.setExpand(true);
                    holder.contentLayout.setVisibility(View.VISIBLE);
                    holder.arrowImage.setImageResource(R.drawable.arrow_item_blue_dn);
                }
            }
        });

        return convertView;
    }

    /**
     * Holds the row's child views after the first lookup, for reuse when the row is recycled.
     */
    private class RetireViewHolder {
        private TextView companyText;
        private ImageView arrowImage;
        private LinearLayout contentLayout;
        private TextView timeText;
        private TextView baseText, scaleText, monthText, quotaText;
    }

    /**
     * The position doubles as the id, so ids follow list order, not the items.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Default flags: lists with fewer than three items open every row, while longer lists open
     * only the first. For example, 3 items give open, closed, closed. A null list skips the
     * update.
     */
    private void resetExpanded() {
        List<RetireSiIncomeItem> list = getItems();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.size() < 3) {
                    list.get(i).setExpand(true);
                } else {
                    if (i == 0) {
                        list.get(i).setExpand(true);
                    } else {
                        list.get(i).setExpand(false);
                    }
                }
            }

            // Returns the list, with its flags changed in place, to the base adapter.
            setItems(list);
        }
    }
}
