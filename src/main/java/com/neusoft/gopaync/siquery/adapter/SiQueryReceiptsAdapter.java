/*
 * Builds each row of a list of SIAccountTransferDTO records, showing the type, a reformatted date
 * and an amount, and opens a detail screen when a row is tapped. getView reuses recycled row views
 * through a ViewHolder kept in the view's tag, binds the item at the given position, and attaches
 * a click listener that hands that item to openReceiptDetail. formatDate turns the item's yyyyMMdd
 * time string into DateUtils2.outputFormat for display.
 */
package com.neusoft.gopaync.siquery.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.util.DateUtils2;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.adapter.BaseListAdapter;
import com.neusoft.gopaync.siquery.SiReceiptDetailActivity;
import com.neusoft.gopaync.siquery.data.SIAccountTransferDTO;

import java.math.BigDecimal;
import java.util.List;

/**
 * 功能：社保查询收款列表Adapter <br>
 */
public class SiQueryReceiptsAdapter extends BaseListAdapter<SIAccountTransferDTO> {

    /**
     * 构造器
     */
    public SiQueryReceiptsAdapter(Context context,
                                  List<SIAccountTransferDTO> items) {
        super(context, items);
    }

    /**
     * 打开医保收款的流水账详情界面
     * @param item 信息实体
     */
    private void openReceiptDetail(SIAccountTransferDTO item){
        Intent intent = new Intent();

        intent.setClass(getContext(), SiReceiptDetailActivity.class);
        // The item travels as a Serializable extra under the key "SIAccountTransferDTO", so
        // whatever reads this intent must use that exact key.
        intent.putExtra("SIAccountTransferDTO", item);
        getContext().startActivity(intent);
    }

    /**
     * Inflating with a null parent means the layout attributes on the row's root are not resolved
     * against the list; the annotation only silences the lint warning about this.
     */
    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = getInflater().inflate(
                    R.layout.view_si_query_receipts_list_item, null);
            holder = new ViewHolder();

            holder.titleView = (TextView) convertView.findViewById(R.id.textViewTitle);
            holder.dateView = (TextView) convertView.findViewById(R.id.textViewDate);
            holder.valueView = (TextView) convertView.findViewById(R.id.textViewVaule);

            // The holder is stored in the tag so that later calls with a recycled convertView skip
            // the three findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final SIAccountTransferDTO item = (SIAccountTransferDTO) getItems().get(position);
        holder.titleView.setText(item.getChangeType());
        holder.dateView.setText(formatDate(item.getChangeTime()));

        // A missing or empty amount is shown as zero, while a non-numeric string makes the
        // BigDecimal constructor throw NumberFormatException.
        BigDecimal priceValue = StringUtils2.isEmpty(item.getChangeAmountSum()) ?
                                BigDecimal.ZERO : new BigDecimal(item.getChangeAmountSum());
        holder.valueView.setText(StringUtils2.getBigDecimalStringPrice(priceValue));

        // The listener is replaced on every bind, so a recycled row opens the item it now shows,
        // not the one it was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openReceiptDetail(item);
            }
        });

        return convertView;
    }

    /**
     * 格式化日期（输入格式 yyyyMMdd）
     */
    private String formatDate(String date) {
        return DateUtils2.getStringByFormat(DateUtils2.getDateByFormat(date,
                "yyyyMMdd"), DateUtils2.outputFormat);
    }

    /**
     * 列表项视图缓存
     */
    private class ViewHolder{
        private TextView titleView;
        private TextView dateView;
        private TextView valueView;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not stay with an item when the list gains or loses
        // entries.
        return position;
    }
}
