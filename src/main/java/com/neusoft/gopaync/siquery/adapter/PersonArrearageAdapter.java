/*
 * Shows each arrears record as a titled card with up to four label/value table rows: bank type,
 * bank card number, amount and deduct flag. getView builds or reuses a holder, then bindRow shows
 * a row only when its value is non-empty. The amount is formatted as a price, and the other three
 * values pass through as plain text.
 */
package com.neusoft.gopaync.siquery.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.adapter.BaseListAdapter;
import com.neusoft.gopaync.siquery.data.PersonArrearageItem;

import java.math.BigDecimal;
import java.util.List;

/**
 * 医保-欠费信息适配器
 */
public class PersonArrearageAdapter extends BaseListAdapter<PersonArrearageItem> {

    public PersonArrearageAdapter(Context context, List<PersonArrearageItem> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ArrearageViewHolder holder = null;
        // On first use of this row the layout is inflated, and each table row is cached with its
        // matching textViewContentN in a holder, so recycled views skip the lookups.
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.view_si_query_flexible_list_item, null);
            holder = new ArrearageViewHolder();
            //Row标题。
            holder.titleView = (TextView) convertView.findViewById(R.id.textViewTitle);
            holder.bankTypeRow = (TableRow) convertView.findViewById(R.id.tableRow1);
            holder.bankCardRow = (TableRow) convertView.findViewById(R.id.tableRow2);
            holder.moneyRow = (TableRow) convertView.findViewById(R.id.tableRow3);
            holder.deductRow = (TableRow) convertView.findViewById(R.id.tableRow4);
            holder.bankTypeText = (TextView) convertView.findViewById(R.id.textViewContent1);
            holder.bankCardText = (TextView) convertView.findViewById(R.id.textViewContent2);
            holder.moneyText = (TextView) convertView.findViewById(R.id.textViewContent3);
            holder.deductText = (TextView) convertView.findViewById(R.id.textViewContent4);
            convertView.setTag(holder);
        } else {
            holder = (ArrearageViewHolder) convertView.getTag();
        }
        PersonArrearageItem item = getItems().get(position);
        // The title is the period number followed by the 费款所属期 suffix; a null period concatenates
        // as the text null.
        holder.titleView.setText(item.getPeriodNo() + "费款所属期");//标题的展示

        bindRowText(item.getBankType(), holder.bankTypeRow, holder.bankTypeText);//字符串
        bindRowText(item.getBankCardNo(), holder.bankCardRow, holder.bankCardText);//字符串
        bindRow(item.getMoney(), holder.moneyRow, holder.moneyText, true);//金额
        bindRowText(item.getDeductFlag(), holder.deductRow, holder.deductText);//字符串

        return convertView;
    }

    private class ArrearageViewHolder {
        private TextView titleView;
        private TableRow bankTypeRow;
        private TextView bankTypeText;
        private TableRow bankCardRow;
        private TextView bankCardText;
        private TableRow moneyRow;
        private TextView moneyText;
        private TableRow deductRow;
        private TextView deductText;
    }

    /**
     * Visibility is set in both branches because convertView is recycled: a row hidden for one
     * item must be shown again for the next. With isPriceText, content must parse as a BigDecimal,
     * such as 12.5, before formatting; otherwise the constructor throws NumberFormatException.
     */
    private void bindRow(String content, TableRow row, TextView textView, boolean isPriceText) {
        if (StringUtils2.isNotEmpty(content)) {
            row.setVisibility(View.VISIBLE);
            textView.setText(isPriceText ? StringUtils2.getBigDecimalStringPrice(new BigDecimal(content)) : content);
        } else {
            row.setVisibility(View.GONE);
        }
    }

    /**
     * Plain-text variant of bindRow that skips numeric parsing.
     */
    private void bindRowText(String content, TableRow row, TextView textView) {
        bindRow(content, row, textView, false);
    }
}
