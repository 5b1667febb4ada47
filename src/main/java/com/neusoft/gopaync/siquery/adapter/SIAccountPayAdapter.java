/*
 * Turns each contribution record into a card titled with its accounting period, followed by
 * eighteen label/value table rows from pay date through remittance base. getView inflates the row
 * layout once per recycled view, caches every TableRow and its TextView in a holder, then calls
 * bindRow for each field. Empty fields hide their row, and amount fields are parsed to BigDecimal
 * and shown as prices. Pay date, unit name, type and identity type stay as text.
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
import com.neusoft.gopaync.siquery.data.SIAccountPayDTO;

import java.math.BigDecimal;
import java.util.List;

/**
 * 医保-缴费适配器
 */
public class SIAccountPayAdapter extends BaseListAdapter<SIAccountPayDTO> {

    public SIAccountPayAdapter(Context context, List<SIAccountPayDTO> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PayViewHolder holder = null;
        // For a new view only, the layout is inflated without a parent; every row and text is then
        // looked up once and kept in the holder set as the tag.
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.view_si_query_paycost_list_item, null);
            holder = new PayViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.textViewTitle);//标题
            // Numbering starts at tableRow0 here, and each tableRowN is paired with
            // textViewContentN.
            holder.payDateRow = (TableRow) convertView.findViewById(R.id.tableRow0);
            holder.payDateText = (TextView) convertView.findViewById(R.id.textViewContent0);
            holder.unitNameRow = (TableRow) convertView.findViewById(R.id.tableRow1);
            holder.unitNameText = (TextView) convertView.findViewById(R.id.textViewContent1);
            holder.typeRow = (TableRow) convertView.findViewById(R.id.tableRow2);
            holder.typeText = (TextView) convertView.findViewById(R.id.textViewContent2);
            holder.baseNumRow = (TableRow) convertView.findViewById(R.id.tableRow3);
            holder.baseNumText = (TextView) convertView.findViewById(R.id.textViewContent3);
            holder.incomeTotalRow = (TableRow) convertView.findViewById(R.id.tableRow4);
            holder.incomeTotalText = (TextView) convertView.findViewById(R.id.textViewContent4);
            holder.actualSumRow = (TableRow) convertView.findViewById(R.id.tableRow5);
            holder.actualSumText = (TextView) convertView.findViewById(R.id.textViewContent5);
            holder.personSumRow = (TableRow) convertView.findViewById(R.id.tableRow6);
            holder.personSumText = (TextView) convertView.findViewById(R.id.textViewContent6);
            holder.personActualSumRow = (TableRow) convertView.findViewById(R.id.tableRow7);
            holder.personActualSumText = (TextView) convertView.findViewById(R.id.textViewContent7);
            holder.unitSumRow = (TableRow) convertView.findViewById(R.id.tableRow8);
            holder.unitSumText = (TextView) convertView.findViewById(R.id.textViewContent8);
            holder.unitActualSumRow = (TableRow) convertView.findViewById(R.id.tableRow9);
            holder.unitActualSumText = (TextView) convertView.findViewById(R.id.textViewContent9);
            holder.incomePerBigRow = (TableRow) convertView.findViewById(R.id.tableRow10);
            holder.incomePerBigText = (TextView) convertView.findViewById(R.id.textViewContent10);
            holder.incomeOrgBigRow = (TableRow) convertView.findViewById(R.id.tableRow11);
            holder.incomeOrgBigText = (TextView) convertView.findViewById(R.id.textViewContent11);
            holder.incomeBaseRow = (TableRow) convertView.findViewById(R.id.tableRow12);
            holder.incomeBaseText = (TextView) convertView.findViewById(R.id.textViewContent12);
            holder.incomeAdditionRow = (TableRow) convertView.findViewById(R.id.tableRow13);
            holder.incomeAdditionText = (TextView) convertView.findViewById(R.id.textViewContent13);
            holder.incomeGovRow = (TableRow) convertView.findViewById(R.id.tableRow14);
            holder.incomeGovText = (TextView) convertView.findViewById(R.id.textViewContent14);
            holder.identityTypeRow = (TableRow) convertView.findViewById(R.id.tableRow15);
            holder.identityTypeText = (TextView) convertView.findViewById(R.id.textViewContent15);
            holder.publicRemitRow = (TableRow) convertView.findViewById(R.id.tableRow16);
            holder.publicRemitText = (TextView) convertView.findViewById(R.id.textViewContent16);
            holder.remitCardinalRow = (TableRow) convertView.findViewById(R.id.tableRow17);
            holder.remitCardinalText = (TextView) convertView.findViewById(R.id.textViewContent17);
            convertView.setTag(holder);
        } else {
            // A recycled view already carries its holder, so binding can skip the lookups.
            holder = (PayViewHolder) convertView.getTag();
        }

        SIAccountPayDTO item = getItems().get(position);
        // The title is the account date plus the 费款所属期 suffix; a null date would show the text
        // null in front of the suffix.
        holder.titleView.setText(item.getAccountDate() + "费款所属期");//标题的展示
        // Pay date, unit name and type are shown as plain text.
        bindRowText(item.getPayDate(), holder.payDateRow, holder.payDateText);
        bindRowText(item.getUnitName(), holder.unitNameRow, holder.unitNameText);
        bindRowText(item.getType(), holder.typeRow, holder.typeText);

        //金额按价格格式展示
        bindRow(item.getBaseNum(), holder.baseNumRow, holder.baseNumText, true);
        // Each amount field must be empty or a decimal string that BigDecimal accepts, such as
        // 100.50, which the price helper then formats.
        bindRow(item.getIncomeTotalAmount(), holder.incomeTotalRow, holder.incomeTotalText, true);
        bindRow(item.getActualSum(), holder.actualSumRow, holder.actualSumText, true);
        bindRow(item.getPersionSum(), holder.personSumRow, holder.personSumText, true);
        bindRow(item.getPersionActualSum(), holder.personActualSumRow, holder.personActualSumText, true);
        bindRow(item.getUnitSum(), holder.unitSumRow, holder.unitSumText, true);
        bindRow(item.getUnitActualSum(), holder.unitActualSumRow, holder.unitActualSumText, true);

        // The five income breakdown amounts follow the same hide-or-format rule as the sums above.
        bindRow(item.getIncomePerBigAmount(), holder.incomePerBigRow, holder.incomePerBigText, true);
        bindRow(item.getIncomeOrgBigAmount(), holder.incomeOrgBigRow, holder.incomeOrgBigText, true);
        bindRow(item.getIncomeBaseAmount(), holder.incomeBaseRow, holder.incomeBaseText, true);
        bindRow(item.getIncomeAddtionAmount(), holder.incomeAdditionRow, holder.incomeAdditionText, true);
        bindRow(item.getIncomeGovAmount(), holder.incomeGovRow, holder.incomeGovText, true);
        // Identity type is text, so it goes through bindRowText in the middle of the amount rows.
        bindRowText(item.getIdentityType(), holder.identityTypeRow, holder.identityTypeText);

        // The remittance amounts are also formatted as prices.
        bindRow(item.getPublicRemit(), holder.publicRemitRow, holder.publicRemitText, true);
        bindRow(item.getRemitCardinal(), holder.remitCardinalRow, holder.remitCardinalText, true);

        return convertView;
    }

    /**
     * One TableRow and TextView pair per field, found once when the view is inflated and reused on
     * every rebind.
     */
    private class PayViewHolder {
        private TextView titleView;

        private TableRow payDateRow;
        private TextView payDateText;

        private TableRow unitNameRow;
        private TextView unitNameText;

        private TableRow typeRow;
        private TextView typeText;

        private TableRow baseNumRow;
        private TextView baseNumText;

        private TableRow incomeTotalRow;
        private TextView incomeTotalText;

        private TableRow actualSumRow;
        private TextView actualSumText;

        private TableRow personSumRow;
        private TextView personSumText;

        private TableRow personActualSumRow;
        private TextView personActualSumText;

        private TableRow unitSumRow;
        private TextView unitSumText;

        private TableRow unitActualSumRow;
        private TextView unitActualSumText;

        private TableRow incomePerBigRow;
        private TextView incomePerBigText;

        private TableRow incomeOrgBigRow;
        private TextView incomeOrgBigText;

        private TableRow incomeBaseRow;
        private TextView incomeBaseText;

        private TableRow incomeAdditionRow;
        private TextView incomeAdditionText;

        private TableRow incomeGovRow;
        private TextView incomeGovText;

        private TableRow identityTypeRow;
        private TextView identityTypeText;

        private TableRow publicRemitRow;
        private TextView publicRemitText;

        private TableRow remitCardinalRow;
        private TextView remitCardinalText;
    }

    /**
     * Visibility is reset in both branches because holders are recycled; without the VISIBLE call,
     * a row hidden for an earlier record would stay hidden. With isPriceText, content goes through
     * new BigDecimal, which throws NumberFormatException for text that is not a decimal number.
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
     * Text-only form of bindRow that never parses content.
     */
    private void bindRowText(String content, TableRow row, TextView textView) {
        bindRow(content, row, textView, false);
    }
}
