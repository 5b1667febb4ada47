/*
 * Binds a list of store order items to rows of the drug scan item layout, showing each item's
 * name, its quantity as "X" followed by a whole number, and its formatted price. Rows are recycled
 * through a ViewHolder kept in the view's tag, and the separator image is shown only on the last
 * row.
 */
package com.neusoft.gopaync.orderscan.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.gopaync.core.adapter.BaseListAdapter;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.orderscan.data.MedStoreOrderItemEntity;

import java.math.BigDecimal;
import java.util.List;

public class OrderItemAdapter extends BaseListAdapter<MedStoreOrderItemEntity> {

    public OrderItemAdapter(Context context, List<MedStoreOrderItemEntity> list) {
        super(context, list);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Inflates the row and looks up its child views only for a new row; a recycled row reuses
        // the holder stored in its tag.
        if (null == convertView) {
            convertView = getInflater().inflate(R.layout.view_drug_scan_item, null);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.order_item_name);
            holder.numView = (TextView) convertView.findViewById(R.id.order_item_num);
            holder.priceView = (TextView) convertView.findViewById(R.id.order_item_price);
            holder.lineView = (ImageView) convertView.findViewById(R.id.order_item_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MedStoreOrderItemEntity orderItem = getItems().get(position);
        holder.nameView.setText(orderItem.getDrugName());


        // Casting to int drops any fractional part of the count before display.
        holder.numView.setText("X" + String.valueOf((int)orderItem.getNum()));
        BigDecimal price = new BigDecimal(orderItem.getPrice());
        // The price is wrapped in a BigDecimal because that is what StringUtils2's price formatter
        // takes.
        holder.priceView.setText(StringUtils2.getBigDecimalStringPrice(price));

        // Visibility is set in both branches because a recycled row can carry the state of an
        // earlier position.
        if(position==getCount()-1){
            holder.lineView.setVisibility(View.VISIBLE);
        }else{
            holder.lineView.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply its position in the list.
        return position;
    }

    private class ViewHolder {
        private TextView nameView;
        private TextView numView;
        private TextView priceView;
        private ImageView lineView;
    }
}
