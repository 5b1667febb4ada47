/*
 * Binds each belong-time record to a two-text row showing its period and its changed amount, with
 * the amount formatted as a price. getView reuses recycled rows through a holder stored as the
 * view's tag, so the view lookups run only when a row is first inflated.
 */
package com.neusoft.gopaync.siquery.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.adapter.BaseListAdapter;
import com.neusoft.gopaync.siquery.data.BelongTimeContent;

import java.math.BigDecimal;
import java.util.List;

/**
 * 医保-归属期明细适配器
 */
public class BelongTimeAdapter extends BaseListAdapter<BelongTimeContent> {

    public BelongTimeAdapter(Context context, List<BelongTimeContent> items) {
        super(context, items);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReceiptViewHolder holder = null;
        // A null convertView means no recycled row is available, so one is inflated and its two
        // TextViews are cached in a holder set as the tag; recycled calls then skip findViewById.
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.view_si_query_receipt_detail_item, null);
            holder = new ReceiptViewHolder();
            //归属期
            holder.dateText = (TextView) convertView.findViewById(R.id.textViewDate);

            //金额
            holder.valueText = (TextView) convertView.findViewById(R.id.textViewValue);

            convertView.setTag(holder);
        } else {
            holder = (ReceiptViewHolder) convertView.getTag();
        }

        BelongTimeContent item = getItems().get(position);
        // A null period shows as empty text instead of the literal text null.
        holder.dateText.setText(item.getBelongTime() != null ? item.getBelongTime() : "");
        //金额为空时显示0
        holder.valueText.setText(StringUtils2.getBigDecimalStringPrice(StringUtils2.isEmpty(item.getChangeAmount()) ? BigDecimal.ZERO : new BigDecimal(item.getChangeAmount())));

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // Items carry no stable ids here, so the row index serves as the id.
        return position;
    }

    private class ReceiptViewHolder {
        private TextView dateText;
        private TextView valueText;
    }
}
