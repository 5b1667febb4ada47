/*
 * Binds each inpatient fee detail record to one list row showing item name, spec, quantity, unit
 * price and total cost. A row is inflated from the item layout only when the list hands over no
 * recycled view, and its five text views are cached in a ViewHolder stored as the row's tag, so
 * reused rows skip the lookups.
 */
package com.neusoft.gopaync.inhospital.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.core.adapter.BaseListAdapter;
import com.neusoft.gopaync.inhospital.data.InFeeDetail;

import java.util.List;

public class InFeeDetailAdapter extends BaseListAdapter<InFeeDetail> {

    private Context context;

    public InFeeDetailAdapter(Context context, List<InFeeDetail> dataLis) {
        super(context, dataLis);
        this.context = context;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no row is free for reuse, so a new one is inflated; otherwise
        // the holder saved in its tag is taken back.
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.view_inhos_detail_item, null);
            holder = new ViewHolder();
            holder.itemText = (TextView) convertView
                    .findViewById(R.id.textViewItem);
            holder.specText = (TextView) convertView
                    .findViewById(R.id.textViewSpec);
            holder.qtyText = (TextView) convertView
                    .findViewById(R.id.textViewQly);
            holder.priceText = (TextView) convertView
                    .findViewById(R.id.textViewPrice);
            holder.amountText = (TextView) convertView
                    .findViewById(R.id.textViewAmt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every field is set on every call, because a recycled row still shows the previous item's
        // text until it is overwritten.
        InFeeDetail inHosDetailDTO = getItems().get(position);
        holder.itemText.setText(inHosDetailDTO.getItemName());
        holder.specText.setText(inHosDetailDTO.getSpace());
        holder.qtyText.setText(inHosDetailDTO.getQty());
        // Price and total cost get a yuan sign prefix, e.g. a price of 12.50 is shown as "¥
        // 12.50".
        holder.priceText.setText("¥ " + inHosDetailDTO.getPrice());
        holder.amountText.setText("¥ " + inHosDetailDTO.getTotCost());

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids stay valid only while the list order is
        // unchanged.
        return position;
    }

    private class ViewHolder {
        private TextView itemText;
        private TextView specText;
        private TextView qtyText;
        private TextView priceText;
        private TextView amountText;
    }
}
