/*
 * Renders the prepayment history, one row per PrePay record with bill number, money type, amount,
 * payment method and bill date. Rows are recycled through the ViewHolder pattern: the six child
 * views are looked up once at inflation and kept in the row's tag.
 */
package com.neusoft.gopaync.inhospital.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.core.adapter.BaseListAdapter;
import com.neusoft.gopaync.inhospital.data.PrePay;

import java.util.List;

public class PrePayAdapter extends BaseListAdapter<PrePay> {

    private Context context;

    public PrePayAdapter(Context context, List<PrePay> dataList) {
        super(context, dataList);
        this.context = context;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflation happens only when no convertView is supplied; a recycled row already carries
        // its holder as its tag.
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.view_inhos_history_item, null);
            holder = new ViewHolder();
            holder.dividerLayout = (RelativeLayout) convertView
                    .findViewById(R.id.layoutDivider);
            holder.codeText = (TextView) convertView
                    .findViewById(R.id.textViewCode);
            holder.typeText = (TextView) convertView
                    .findViewById(R.id.textViewType);
            holder.amountText = (TextView) convertView
                    .findViewById(R.id.textViewAmt);
            holder.methodText = (TextView) convertView
                    .findViewById(R.id.textViewMethod);
            holder.dateText = (TextView) convertView
                    .findViewById(R.id.textViewDate);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // All fields are rewritten on each bind so that a recycled row never shows the previous
        // record.
        PrePay prePayDTO = getItems().get(position);
        holder.codeText.setText(prePayDTO.getBillNo());
        holder.typeText.setText(prePayDTO.getMoneyType());
        // The amount gets the yuan sign prefix, e.g. 500 is shown as "¥ 500".
        holder.amountText.setText("¥ " + prePayDTO.getAddMoney());
        holder.methodText.setText(prePayDTO.getPayType());
        holder.dateText.setText(prePayDTO.getBillDate());

        // Hides the separator above the first row only. It is set in both directions because a
        // recycled view that was row 0 would otherwise keep GONE when later bound to, say,
        // position 3.
        holder.dividerLayout.setVisibility(position == 0 ? View.GONE
                : View.VISIBLE);
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    private class ViewHolder {
        private RelativeLayout dividerLayout;
        private TextView codeText;
        private TextView typeText;
        private TextView amountText;
        private TextView methodText;
        private TextView dateText;
    }

}
