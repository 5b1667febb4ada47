/*
 * Shows benefit records as rows that expand and collapse, in one of two shapes chosen by the
 * item's laborTag. The value "0" fills a consumption section with organisation, time and payment
 * amounts. Any other value fills a female section and a male section, each only when all four of
 * its fields are non-empty. As in the other list adapters, each record holds an expand flag.
 * resetExpanded sets the defaults at construction and on each notifyDataSetChanged, getView
 * applies the flag, and a row click toggles the flag. The organisation text is aligned left or
 * right after layout, depending on whether it wraps.
 */
package com.neusoft.gopaync.rights.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.util.DateUtils2;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.adapter.BaseListAdapter;
import com.neusoft.gopaync.rights.data.PersonRightsItem;

import java.util.Date;
import java.util.List;

/**
 * 个人待遇消费记录adapter
 */

public class PersonRightsAdapter extends BaseListAdapter<PersonRightsItem> {

    private Context context;

    public PersonRightsAdapter(Context context, List<PersonRightsItem> items) {
        super(context, items);
        this.context = context;
        this.resetExpanded();
    }

    /**
     * Every refresh resets the expand flags to their defaults before the list redraws, so manual
     * toggles do not outlive a data change.
     */
    @Override
    public void notifyDataSetChanged() {
        this.resetExpanded();
        super.notifyDataSetChanged();
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Standard view-holder reuse. Because rows are recycled, each section's visibility is set
        // explicitly in both branches below.
        PersonRightsViewHolder holder;

        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.view_rights_consume_item, null);

            holder = new PersonRightsViewHolder();

            holder.timeHintText = (TextView) convertView.findViewById(R.id.textViewTimeHint);
            holder.timeText = (TextView) convertView.findViewById(R.id.textViewTime);

            holder.arrowImage = (ImageView) convertView.findViewById(R.id.imageViewArrow);

            holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.layoutContent);
            holder.consumeLayout = (LinearLayout) convertView.findViewById(R.id.layoutConsume);

            holder.orgText = (TextView) convertView.findViewById(R.id.textViewOrg);
            holder.totalText = (TextView) convertView.findViewById(R.id.textViewTotal);

            holder.accText = (TextView) convertView.findViewById(R.id.textViewAcc);
            holder.unifyText = (TextView) convertView.findViewById(R.id.textViewUnify);
            holder.cashText = (TextView) convertView.findViewById(R.id.textViewCash);
            holder.bigText = (TextView) convertView.findViewById(R.id.textViewBig);
            holder.extraText = (TextView) convertView.findViewById(R.id.textViewExtra);

            holder.femaleLayout = (LinearLayout) convertView.findViewById(R.id.layoutFemale);
            holder.ltimeText = (TextView) convertView.findViewById(R.id.textViewLtime);
            holder.ltypeText = (TextView) convertView.findViewById(R.id.textViewLtype);
            holder.moneyText = (TextView) convertView.findViewById(R.id.textViewMoney);

            holder.maleLayout = (LinearLayout) convertView.findViewById(R.id.layoutMale);
            holder.payText = (TextView) convertView.findViewById(R.id.textViewPay);
            holder.daysText = (TextView) convertView.findViewById(R.id.textViewDays);
            holder.ldateText = (TextView) convertView.findViewById(R.id.textViewLdate);

            convertView.setTag(holder);
        } else {
            holder = (PersonRightsViewHolder) convertView.getTag();
        }

        final PersonRightsItem item = getItems().get(position);

        // Only the exact string "0" selects the consumption layout; any other tag falls to the
        // female and male sections.
        if (item.getLaborTag().equals("0")) {
            holder.consumeLayout.setVisibility(View.VISIBLE);
            holder.timeHintText.setText(context.getString(R.string.activity_rights_consume_time));

            holder.timeText.setText(formatDate(item.getPayTime()));
            holder.orgText.setText(item.getOrgName());
            holder.totalText.setText("¥" + item.getTotalCost());
            holder.accText.setText("¥" + item.getSiPay());
            holder.unifyText.setText("¥" + item.getPubPay());
            holder.cashText.setText("¥" + item.getOwnPay());
            holder.bigText.setText("¥" + item.getBigPay());
            holder.extraText.setText("¥" + item.getExtraPay());

            // The female and male sections are hidden here, since a recycled row may have shown a
            // record of the other kind.
            holder.femaleLayout.setVisibility(View.GONE);
            holder.maleLayout.setVisibility(View.GONE);

            // getLineCount is only meaningful after the TextView has been laid out, so the check
            // is posted to run after the next layout pass. Text that wraps onto more than one line
            // is aligned left, and a single line is aligned right.
            holder.orgText.post(new Runnable() {
                @Override
                public void run() {
                    if (holder.orgText.getLineCount() > 1) {
                        holder.orgText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    } else {
                        holder.orgText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    }
                }
            });
        } else {
            holder.consumeLayout.setVisibility(View.GONE);

            // The female section appears only when all four of its fields are non-empty. If any
            // one is empty, the whole section is hidden rather than shown partly filled.
            if (StringUtils2.isNotEmpty(item.getOperateTime())
                    && StringUtils2.isNotEmpty(item.getLaborTime())
                    && StringUtils2.isNotEmpty(item.getAllowanceType())
                    && StringUtils2.isNotEmpty(item.getAllowanceAmount())) {
                holder.femaleLayout.setVisibility(View.VISIBLE);
                holder.timeHintText.setText(context.getString(R.string.activity_rights_consume_female));

                holder.timeText.setText(formatDate(item.getOperateTime()));
                holder.ltimeText.setText(formatDate(item.getLaborTime()));
                holder.ltypeText.setText(item.getAllowanceType());
                holder.moneyText.setText("¥" + item.getAllowanceAmount());
            } else {
                holder.femaleLayout.setVisibility(View.GONE);
            }

            // The male section is checked after the female one. When both are present, its hint
            // and time text replace the ones just written for the female section.
            if (StringUtils2.isNotEmpty(item.getCareSalary())
                    && StringUtils2.isNotEmpty(item.getCareDays())
                    && StringUtils2.isNotEmpty(item.getMaleOperTime())
                    && StringUtils2.isNotEmpty(item.getMaleLaborTime())) {
                holder.maleLayout.setVisibility(View.VISIBLE);
                holder.timeHintText.setText(context.getString(R.string.activity_rights_consume_male));

                holder.timeText.setText(formatDate(item.getMaleOperTime()));
                holder.payText.setText("¥" + item.getCareSalary());
                holder.daysText.setText(item.getCareDays());
                holder.ldateText.setText(formatDate(item.getMaleLaborTime()));
            } else {
                holder.maleLayout.setVisibility(View.GONE);
            }
        }

        // For an expanded row the alignment check is posted again, because the row is shown with
        // its content visible and the organisation text needs its line count measured.
        if (item.isExpand()) {
            holder.contentLayout.setVisibility(View.VISIBLE);
            holder.arrowImage.setImageResource(R.drawable.arrow_item_blue_dn);

            holder.orgText.post(new Runnable() {
                @Override
                public void run() {
                    if (holder.orgText.getLineCount() > 1) {
                        holder.orgText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    } else {
                        holder.orgText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    }
                }
            });
        } else {
            holder.contentLayout.setVisibility(View.GONE);
            holder.arrowImage.setImageResource(R.drawable.arrow_item_blue_r);
        }

        // The click handler toggles from the current visibility and stores the result on the item.
        // When it expands a row, it posts the same line-count alignment check, since the content
        // was hidden until now.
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

                    holder.orgText.post(new Runnable() {
                        @Override
                        public void run() {
                            if (holder.orgText.getLineCount() > 1) {
                                holder.orgText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                            } else {
                                holder.orgText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                            }
                        }
                    });
                }
            }
        });

        return convertView;
    }

    /**
     * Caches every child view of both row shapes, so one inflated row can be rebound to either
     * kind of record.
     */
    private class PersonRightsViewHolder {
        private TextView timeHintText, timeText; // 类别&时间
        private ImageView arrowImage; // 箭头图标
        private LinearLayout contentLayout, consumeLayout; // 内容布局
        private TextView orgText, totalText, accText, unifyText, cashText, bigText, extraText; // 待遇消费内容
        private LinearLayout femaleLayout; // 女方内容布局
        private TextView ltimeText, ltypeText, moneyText; // 女方内容
        private LinearLayout maleLayout; // 男方内容布局
        private TextView payText, daysText, ldateText; // 男方内容
    }

    /**
     * Converts a yyyyMMdd string to the yyyy.MM.dd pattern through DateUtils2. A null date is
     * returned unchanged, so setText receives null instead of a parse being tried.
     */
    private String formatDate(String date) {
        if (date != null) {
            Date d = DateUtils2.getDateByFormat(date, "yyyyMMdd");
            String s = DateUtils2.getStringByFormat(d, "yyyy.MM.dd");
            return s;
        }
        return date;
    }

    /**
     * Ids are positions, so they are not stable when items are inserted or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Resets the flags so that a list of one or two items opens every row. With three or more,
     * only the first row opens; for example, 5 items give open, closed, closed, closed, closed. A
     * null list is left alone.
     */
    private void resetExpanded() {
        List<PersonRightsItem> list = getItems();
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

            // Passes the same list, now carrying the updated flags, back to the base adapter.
            setItems(list);
        }
    }

}
