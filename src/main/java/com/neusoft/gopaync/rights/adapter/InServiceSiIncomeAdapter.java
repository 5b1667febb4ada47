/*
 * Binds contribution records to rows that expand and collapse in a list, one row per record,
 * showing the organisation, the period, several amounts and a maternity flag. Each record holds
 * its own expand flag. resetExpanded sets the flags to defaults when the adapter is built and
 * again on every notifyDataSetChanged. getView then reads the flag to show or hide the detail
 * layout, and a row click flips both the layout and the flag. Since the flag lives on the item and
 * not on the recycled view, a row keeps its state while scrolling, until the next data refresh.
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
import com.neusoft.gopaync.rights.data.InServiceSiIncomeItem;

import java.util.List;

/**
 * 在职参保人收入明细adapter
 */

public class InServiceSiIncomeAdapter extends BaseListAdapter<InServiceSiIncomeItem> {

    private Context context;

    public InServiceSiIncomeAdapter(Context context, List<InServiceSiIncomeItem> items) {
        super(context, items);
        this.context = context;
        this.resetExpanded();
    }

    /**
     * Overridden so that every data refresh first recomputes the default expand flags, which
     * throws away any rows the user opened or closed by hand.
     */
    @Override
    public void notifyDataSetChanged() {
        this.resetExpanded();
        super.notifyDataSetChanged();
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // View-holder reuse: a new row inflates its layout and caches its child views in the tag,
        // while a recycled row reads them back. Every field below must therefore be rebound on
        // each call, or values from another position would stay visible.
        InServiceViewHolder holder;

        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.view_rights_onjob_item, null);

            holder = new InServiceViewHolder();
            holder.companyText = (TextView) convertView.findViewById(R.id.textViewCompany);
            holder.arrowImage = (ImageView) convertView.findViewById(R.id.imageViewArrow);
            holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.layoutContent);
            holder.timeText = (TextView) convertView.findViewById(R.id.textViewTime);
            holder.personBaseText = (TextView) convertView.findViewById(R.id.textViewPersonBase);
            holder.comMonthText = (TextView) convertView.findViewById(R.id.textViewComMonth);
            holder.psnMonthText = (TextView) convertView.findViewById(R.id.textViewPsnMonth);
            holder.comBigText = (TextView) convertView.findViewById(R.id.textViewComBig);
            holder.psnBigText = (TextView) convertView.findViewById(R.id.textViewPsnBig);
            holder.personMoneyText = (TextView) convertView.findViewById(R.id.textViewPersonMoney);
            holder.birthInsText = (TextView) convertView.findViewById(R.id.textViewBirthIns);

            convertView.setTag(holder);
        } else {
            holder = (InServiceViewHolder) convertView.getTag();
        }

        final InServiceSiIncomeItem item = getItems().get(position);

        holder.companyText.setText(item.getOrgName());

        // A start month may begin with the 补 marker. It is removed before parsing and put back as
        // a prefix, so 补201903 is parsed as 201903 and the text still starts with 补.
        String sFrom = "";
        String startDateString = item.getStartTime();
        if(startDateString.startsWith("补")) {
            startDateString = startDateString.replace("补", "");
            sFrom = sFrom + "补";
        }
        sFrom = sFrom + DateUtils2.getStringByFormat(DateUtils2.getDateByFormat(startDateString, "yyyyMM"), "yyyy.MM");

        String sTo = "";
        // A null, empty or literal 至今 end means an open period: 至今 follows the start text
        // directly, with no separator. A closed period gets " - " before the end month.
        if (item.getEndTime() == null || item.getEndTime().isEmpty() || item.getEndTime().equals("至今")) {
            sTo = "至今";
        } else {
            sTo = " - " + DateUtils2.getStringByFormat(DateUtils2.getDateByFormat(item.getEndTime(), "yyyyMM"), "yyyy.MM");
        }

        holder.timeText.setText(sFrom + sTo);
        holder.personBaseText.setText("¥" + item.getRemitCardinal());
        holder.comMonthText.setText("¥" + item.getIncomeFromOrg());
        holder.psnMonthText.setText("¥" + item.getIncomeFromPerson());
        holder.comBigText.setText("¥" + item.getIncomeOrgBigAmount());
        holder.psnBigText.setText("¥" + item.getIncomePerBigAmount());
        holder.personMoneyText.setText("¥" + item.getExtraAmount());

        // Only the exact string "1" shows 是; any other value shows 否.
        String birthStr = "否";
        if (item.getIsMaternity().equals("1")) {
            birthStr = "是";
        }
        holder.birthInsText.setText(birthStr);

        // Visibility and arrow are set from the item flag on every bind, because a recycled row
        // may still show the state of the item it last displayed.
        if (item.isExpand()) {
            holder.contentLayout.setVisibility(View.VISIBLE);
            holder.arrowImage.setImageResource(R.drawable.arrow_item_blue_dn);
        } else {
            holder.contentLayout.setVisibility(View.GONE);
            holder.arrowImage.setImageResource(R.drawable.arrow_item_blue_r);
        }

        // A new listener is attached on each bind so that it captures this position's item and
        // holder. It reads the current visibility, toggles it and writes the result back to the
        // item, so the choice survives recycling.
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
     * Caches the row's child views so findViewById runs only once per inflated row.
     */
    private class InServiceViewHolder {
        private TextView companyText;
        private ImageView arrowImage;
        private LinearLayout contentLayout;
        private TextView timeText;
        private TextView personBaseText, comMonthText, psnMonthText, comBigText, psnBigText, personMoneyText, birthInsText;
    }

    /**
     * Ids are plain positions, so they do not stay fixed for an item when the data changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Sets the default expand flags. With fewer than three items every row starts open; otherwise
     * only the first row does. For example, 2 items give open, open, and 4 items give open,
     * closed, closed, closed. For a null list the step is skipped.
     */
    private void resetExpanded() {
        List<InServiceSiIncomeItem> list = getItems();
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

            // Hands the same list, with its flags changed in place, back to the base adapter.
            setItems(list);
        }
    }
}
