/*
 * Binds each clinic settlement in the list to a row showing a fixed fee label, the visit time, the
 * total cost, the department and the doctor, and opens ClinicPaymentDetailActivity when a row is
 * tapped. Rows are inflated once and reused through a holder kept in the view's tag. The patient
 * and hospital given to the two setters are shared by every row and are read only when a row is
 * tapped. They can therefore be set after the list is shown, and until they are set the Intent
 * carries null for them.
 */
package com.neusoft.gopaync.paycost.clinic.adapter;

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
import com.neusoft.gopaync.function.hospitallist.data.HisHospitalEntity;
import com.neusoft.gopaync.insurance.data.PersonInfoEntity;
import com.neusoft.gopaync.paycost.clinic.ClinicPaymentDetailActivity;
import com.neusoft.gopaync.paycost.clinic.data.HisBalanceInfoEntity;

import java.util.List;

/**
 * 门诊缴费列表Adapter
 */
public class BalanceListAdapter extends BaseListAdapter<HisBalanceInfoEntity> {
    /**
     * Shared by all rows and put into each detail Intent under the key HospitalInfo.
     */
    private HisHospitalEntity currentHospital;
    /**
     * Kept from the constructor because the click listener needs it to build the Intent and start
     * the detail screen.
     */
    private Context context;
    private PersonInfoEntity currentPerson;

    /**
     * 构造函数
     */
    public BalanceListAdapter(Context context, List<HisBalanceInfoEntity> items) {
        super(context, items);
        this.context = context;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder = null;
        // A null convertView means no row is available for reuse, so a new row is inflated and its
        // children are looked up once. Otherwise the holder saved in the tag is used, which avoids
        // repeating the findViewById calls.
        if (convertView == null) {
            // Passing null as the parent is what the InflateParams suppression on this method
            // covers.
            convertView = getInflater().inflate(R.layout.view_clinic_payment_list_item, null);

            holder = new ItemHolder();

            holder.feeTypeView = (TextView) convertView.findViewById(R.id.textViewFeeType);
            holder.timeView = (TextView) convertView.findViewById(R.id.textViewTime);
            holder.priceView = (TextView) convertView.findViewById(R.id.textViewPrice);
            holder.departmentView = (TextView) convertView.findViewById(R.id.textViewDepartment);
            holder.doctorView = (TextView) convertView.findViewById(R.id.textViewDoctor);
            holder.doPayView = (TextView) convertView.findViewById(R.id.textViewDoPay);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        // 获得每项数据
        final HisBalanceInfoEntity entity = getItems().get(position);
        holder.feeTypeView.setText("门诊费用");
        // Example: a seenDate of 5 March at 14:30 is shown as 03-05 14:30, and the year is
        // dropped.
        holder.timeView.setText(DateUtils2.getStringByFormat(entity.getSeenDate(), "MM-dd HH:mm"));
        holder.priceView.setText(StringUtils2.getBigDecimalStringPrice(entity.getTotCost()));
        holder.departmentView.setText(entity.getDeptName());
        holder.doctorView.setText(entity.getDoctName());
        // A new listener is set on every bind and replaces the one from the row's earlier use, so
        // a recycled row opens the entity now at its position rather than an older one.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, ClinicPaymentDetailActivity.class);
                // The receiving screen has to read the same keys PersonInfo, HospitalInfo and
                // PaymentInfo.
                intent.putExtra("PersonInfo", currentPerson);// 就诊人信息
                intent.putExtra("HospitalInfo", currentHospital);// 医院信息
                intent.putExtra("PaymentInfo", entity);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    public void setCurrentPerson(PersonInfoEntity currentPerson) {
        this.currentPerson = currentPerson;
    }

    public void setCurrentHospital(HisHospitalEntity currentHospital) {
        this.currentHospital = currentHospital;
    }

    private class ItemHolder {

        private TextView feeTypeView;

        private TextView timeView;

        private TextView priceView;

        private TextView departmentView;

        private TextView doctorView;

        private TextView doPayView;
    }

    /**
     * Returns the position itself, so an item's id changes when items before it are added or
     * removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
