/*
 * Renders each account expense record as a card titled with the expense date. Its fifteen table
 * rows hold the hospital, the amounts paid by the account, the person and each fund, and the
 * insurance and identity types. getView inflates or reuses a tagged holder, then calls bindRow
 * once per row, so each row is either shown with its value or hidden when empty. Amounts are
 * parsed to BigDecimal and formatted as prices; hospital, type and identity stay as plain text.
 */
package com.neusoft.gopaync.siquery.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.adapter.BaseListAdapter;
import com.neusoft.gopaync.siquery.data.SIAccountExpenseDTO;

import java.math.BigDecimal;
import java.util.List;

/**
 * 医保-账户支出适配器
 */
public class SIAccountExpenseAdapter extends BaseListAdapter<SIAccountExpenseDTO> {

    public SIAccountExpenseAdapter(Context context, List<SIAccountExpenseDTO> items) {
        super(context, items);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ExpenseViewHolder holder = null;
        // Only a fresh convertView runs the lookups below; the holder stored as the tag lets
        // recycled rows reuse them.
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.view_si_query_expenses_list_item, null);
            holder = new ExpenseViewHolder();
            //Row标题。
            holder.titleView = (TextView) convertView.findViewById(R.id.textViewTitle);

            // Each tableRowN pairs with textViewContentN from the same layout, so a row and its
            // value text are hidden and shown together.
            holder.hospitalRow = (TableRow) convertView.findViewById(R.id.tableRow1);//医院
            holder.sumRow = (TableRow) convertView.findViewById(R.id.tableRow2);//总金额
            holder.accountSumRow = (TableRow) convertView.findViewById(R.id.tableRow3);//账户支付
            holder.personSumRow = (TableRow) convertView.findViewById(R.id.tableRow4);//个人自付
            holder.nullRow = (TableRow) convertView.findViewById(R.id.tableRow5);
            holder.pubPayRow = (TableRow) convertView.findViewById(R.id.tableRow6);//支付
            holder.miBigPayRow = (TableRow) convertView.findViewById(R.id.tableRow7);//大额支付
            holder.bigPayRow = (TableRow) convertView.findViewById(R.id.tableRow8);//大病保险支付
            holder.addtionPayRow = (TableRow) convertView.findViewById(R.id.tableRow9);//附加支付
            holder.assistancePayRow = (TableRow) convertView.findViewById(R.id.tableRow10);//共济支付
            holder.birthBackPayRow = (TableRow) convertView.findViewById(R.id.tableRow11);//生育返还
            holder.servantPayRow = (TableRow) convertView.findViewById(R.id.tableRow12);//公务员基金
            holder.otherPayRow = (TableRow) convertView.findViewById(R.id.tableRow13);//其他基金支付
            holder.typeRow = (TableRow) convertView.findViewById(R.id.tableRow14);//险种类型
            holder.identityRow = (TableRow) convertView.findViewById(R.id.tableRow15);//身份类型

            holder.hospitalText = (TextView) convertView.findViewById(R.id.textViewContent1);//医院名称
            holder.sumText = (TextView) convertView.findViewById(R.id.textViewContent2);//总金额
            holder.accountSumText = (TextView) convertView.findViewById(R.id.textViewContent3);//账户支付
            holder.personSumText = (TextView) convertView.findViewById(R.id.textViewContent4);//个人自付
            holder.nullRowText = (TextView) convertView.findViewById(R.id.textViewContent5);
            holder.pubPayText = (TextView) convertView.findViewById(R.id.textViewContent6);//支付
            holder.miBigPayText = (TextView) convertView.findViewById(R.id.textViewContent7);//大额支付
            holder.bigPayText = (TextView) convertView.findViewById(R.id.textViewContent8);//大病保险支付
            holder.addtionPayText = (TextView) convertView.findViewById(R.id.textViewContent9);//附加支付
            holder.assistancePayText = (TextView) convertView.findViewById(R.id.textViewContent10);//共济支付
            holder.birthBackPayText = (TextView) convertView.findViewById(R.id.textViewContent11);//生育返还
            holder.servantPayText = (TextView) convertView.findViewById(R.id.textViewContent12);//公务员基金
            holder.otherPayText = (TextView) convertView.findViewById(R.id.textViewContent13);//其他基金支付
            holder.typeText = (TextView) convertView.findViewById(R.id.textViewContent14);//险种类型
            holder.identityText = (TextView) convertView.findViewById(R.id.textViewContent15);//身份类型

            convertView.setTag(holder);
        } else {
            holder = (ExpenseViewHolder) convertView.getTag();
        }

        // position indexes the adapter's item list directly and must lie within its size.
        SIAccountExpenseDTO item = getItems().get(position);
        // The date is shown as it is, with no suffix, unlike the titles of the pay and arrears
        // cards.
        holder.titleView.setText(item.getZcDate());//标题的展示
        bindRowText(item.getHosname(), holder.hospitalRow, holder.hospitalText);
        //金额按价格格式展示
        bindRow(item.getSum(), holder.sumRow, holder.sumText, true);
        // Each amount row below follows the same rule: an empty value hides the row; otherwise it
        // must be a decimal string such as 30.00 that BigDecimal accepts.
        bindRow(item.getAccountSum(), holder.accountSumRow, holder.accountSumText, true);
        bindRow(item.getPersionSum(), holder.personSumRow, holder.personSumText, true);
        bindRowText(null, holder.nullRow, holder.nullRowText);
        bindRow(item.getPubPay(), holder.pubPayRow, holder.pubPayText, true);
        bindRow(item.getMiBigPay(), holder.miBigPayRow, holder.miBigPayText, true);
        bindRow(item.getBigPay(), holder.bigPayRow, holder.bigPayText, true);
        bindRow(item.getAddtionPay(), holder.addtionPayRow, holder.addtionPayText, true);
        bindRow(item.getAssistancePay(), holder.assistancePayRow, holder.assistancePayText, true);
        bindRow(item.getBirthBackPay(), holder.birthBackPayRow, holder.birthBackPayText, true);
        bindRow(item.getServantPay(), holder.servantPayRow, holder.servantPayText, true);
        bindRow(item.getOtherPay(), holder.otherPayRow, holder.otherPayText, true);

        // Type and identity are shown verbatim, without numeric parsing.
        bindRowText(item.getType(), holder.typeRow, holder.typeText);
        bindRowText(item.getIdentity(), holder.identityRow, holder.identityText);

        return convertView;
    }

    /**
     * Holds the title plus fifteen row/text pairs, found once at inflation time and reused on
     * every recycled bind.
     */
    private class ExpenseViewHolder {
        private TextView titleView;
        private TableRow hospitalRow;
        private TextView hospitalText;
        private TableRow sumRow;
        private TextView sumText;
        private TableRow accountSumRow;
        private TextView accountSumText;
        private TableRow personSumRow;
        private TextView personSumText;
        private TableRow nullRow;//始终隐藏
        private TextView nullRowText;//始终隐藏
        private TableRow pubPayRow;
        private TextView pubPayText;
        private TableRow miBigPayRow;
        private TextView miBigPayText;
        private TableRow bigPayRow;
        private TextView bigPayText;
        private TableRow addtionPayRow;
        private TextView addtionPayText;
        private TableRow assistancePayRow;
        private TextView assistancePayText;
        private TableRow birthBackPayRow;
        private TextView birthBackPayText;
        private TableRow servantPayRow;
        private TextView servantPayText;
        private TableRow otherPayRow;
        private TextView otherPayText;
        private TableRow typeRow;
        private TextView typeText;
        private TableRow identityRow;
        private TextView identityText;
    }

    /**
     * Setting visibility in both branches matters because rows are recycled; otherwise a row
     * hidden for one record would stay hidden for the next. When isPriceText is true, new
     * BigDecimal throws NumberFormatException on non-numeric content, so callers pass it only with
     * amount fields.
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
     * Shortcut for text rows that skips the BigDecimal step.
     */
    private void bindRowText(String content, TableRow row, TextView textView) {
        bindRow(content, row, textView, false);
    }
}
