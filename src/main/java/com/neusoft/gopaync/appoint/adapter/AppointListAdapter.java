/*
 * Binds each registration record to a recycled list row and turns taps on the row into navigation.
 * getView fills a ViewHolder cached in the row's tag and maps registration and payment status to a
 * label, its colour, and which of the pay and rebook buttons show. It then attaches click
 * listeners that capture the current record. The pay button hands the record to PayOnlineActivity.
 * The rebook button fetches the doctor through the network API and opens DoctorDetailActivity on
 * success. Tapping the row opens AppointmentDetailActivity with the record. All resource lookups
 * and activity launches go through the Context given at construction.
 */
package com.neusoft.gopaync.appoint.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.appoint.AppointmentDetailActivity;
import com.neusoft.gopaync.appoint.data.HisRegisterEntity;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.util.DateUtils2;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.adapter.BaseListAdapter;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.doctor.DoctorDetailActivity;
import com.neusoft.gopaync.function.doctor.data.HisDoctorEntity;
import com.neusoft.gopaync.function.payment.payment.data.OrderType;
import com.neusoft.gopaync.payment.medicare.PayOnlineActivity;

import java.math.BigDecimal;
import java.util.List;

import retrofit.client.Header;

/**
 * <p>
 * 我的挂号适配器
 *
 */
public class AppointListAdapter extends BaseListAdapter<HisRegisterEntity> {

    /**
     * Kept beside the base adapter's copy so rows can read colours, strings and dimensions and
     * start activities. The listeners created in getView keep using it long after the row is
     * bound.
     */
    private Context context;

    public AppointListAdapter(Context context, List<HisRegisterEntity> items) {
        super(context, items);
        this.context = context;
    }

    /**
     * Rows are inflated with a null parent, so attributes on the item layout's root that need
     * parent LayoutParams are not applied. The lint warning about this is suppressed here.
     */
    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // Child views are inflated and looked up only for a new row. A recycled row reuses the
        // ViewHolder stored in its tag, so every field set below must be reset on each bind,
        // because the row may still show another record's state.
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.view_appointlist_item, null);

            holder = new ViewHolder();

            holder.dateView = (TextView) convertView.findViewById(R.id.textViewDate);

            holder.pointView = (ImageView) convertView.findViewById(R.id.imageViewPoint);

            holder.hospitalView = (TextView) convertView.findViewById(R.id.textViewHospital);

            holder.statusView = (TextView) convertView.findViewById(R.id.textViewStatus);

            holder.depDocView = (TextView) convertView.findViewById(R.id.textViewDepDoc);

            holder.moneyView = (TextView) convertView.findViewById(R.id.textViewMoney);

            holder.timeView = (TextView) convertView.findViewById(R.id.textViewTime);

            holder.againButton = (ImageView) convertView.findViewById(R.id.textViewAgain);
            holder.payButton = (ImageView) convertView.findViewById(R.id.textViewPay);

            holder.bottomView = (ImageView) convertView.findViewById(R.id.imageViewBottom);

            holder.lineLayout = (RelativeLayout) convertView.findViewById(R.id.layoutLine);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The record is final because the click listeners below capture it. Those listeners are
        // replaced on every bind, so a recycled row never acts on its previous record.
        final HisRegisterEntity appoint = getItems().get(position);

        java.util.Date dateStr = appoint.getSeenDate();
        // Builds a two-line month and day label: a seen date of March 5 renders as 03月 above 05日.
        holder.dateView.setText(DateUtils2.getStringByFormat(dateStr, "MM" + "月\n" + "dd" + "日"));

        String currentSimpleDate = DateUtils2.getCurrentDate(DateUtils2.DATE_FORMAT);
        String doctorSimpleDate = DateUtils2.getStringByFormat(appoint.getSeenDate(), DateUtils2.DATE_FORMAT);

        // Both dates are formatted with the same pattern and compared as strings, so the order is
        // chronological only when that pattern puts larger units first. The blue dot marks a seen
        // date of today or later, and the gray dot marks a past one.
        if (currentSimpleDate.compareTo(doctorSimpleDate) <= 0) {
            holder.pointView.setImageResource(R.drawable.ico_point_blue);
        } else {
            holder.pointView.setImageResource(R.drawable.ico_point_gray);
        }


        holder.hospitalView.setText(appoint.getHosName());

        // Status decides the label text, its colour and which action button is visible. Each
        // branch sets both buttons because the row may be recycled.
        switch (appoint.getRegStatus()) {
            case 0:
                // A payment method of 0 shows the deal label with no buttons. Any other method is
                // resolved by the payment status below.
                if (appoint.getPaymentMethod() == 0){
                    holder.statusView.setTextColor(context.getResources().getColor(R.color.color_main));
                    holder.statusView.setText(context.getResources().getString(R.string.appoint_status_deal));
                    holder.payButton.setVisibility(View.GONE);
                    holder.againButton.setVisibility(View.GONE);

                }else {
                    // Payment statuses 0 and 1 show the pay button, 3 and 6 show the rebook
                    // button, and 2, 4 and 5 show neither. A value outside 0 to 6 matches no case,
                    // so label and buttons keep whatever the row last showed.
                    switch (appoint.getPaymentStatus()) {
                        case 0:
                        case 1:
                            holder.statusView.setTextColor(context.getResources().getColor(R.color.color_main));
                            holder.statusView.setText(context.getResources().getString(R.string.appoint_status_pay));

                            holder.payButton.setVisibility(View.VISIBLE);
                            holder.againButton.setVisibility(View.GONE);
                            break;
                        case 2:
                            holder.statusView.setTextColor(context.getResources().getColor(R.color.main_text_color));
                            holder.statusView.setText(context.getResources().getString(R.string.appoint_status_paid));

                            holder.payButton.setVisibility(View.GONE);
                            holder.againButton.setVisibility(View.GONE);
                            break;
                        case 3:
                            holder.statusView.setTextColor(context.getResources().getColor(R.color.color_main));
                            holder.statusView.setText(context.getResources().getString(R.string.activity_paycost_status_paid));

                            holder.payButton.setVisibility(View.GONE);
                            holder.againButton.setVisibility(View.VISIBLE);
                            break;
                        case 4:
                        case 5:
                            holder.statusView.setTextColor(context.getResources().getColor(R.color.main_text_color));
                            holder.statusView.setText(context.getResources().getString(R.string.activity_paycost_status_backing));

                            holder.payButton.setVisibility(View.GONE);
                            holder.againButton.setVisibility(View.GONE);
                            break;
                        case 6:
                            holder.statusView.setTextColor(context.getResources().getColor(R.color.main_text_color));
                            holder.statusView.setText(context.getResources().getString(R.string.activity_paycost_status_backed));

                            holder.payButton.setVisibility(View.GONE);
                            holder.againButton.setVisibility(View.VISIBLE);
                            break;
                    }
                }
                break;
            // Status 1 gets the complete label and the rebook button; status 2 gets the cancel
            // label and no buttons.
            case 1:
                holder.statusView.setTextColor(context.getResources().getColor(R.color.color_main));
                holder.statusView.setText(context.getResources().getString(R.string.appoint_status_complete));
                holder.payButton.setVisibility(View.GONE);
                holder.againButton.setVisibility(View.VISIBLE);
                break;
            case 2:
                holder.statusView.setTextColor(context.getResources().getColor(R.color.main_text_color));
                holder.statusView.setText(context.getResources().getString(R.string.appoint_status_cancel));
                holder.payButton.setVisibility(View.GONE);
                holder.againButton.setVisibility(View.GONE);
                break;
            // Any other registration status is shown as expired with no buttons.
            default:
                holder.statusView.setTextColor(context.getResources().getColor(R.color.main_text_color));
                holder.statusView.setText(context.getResources().getString(R.string.appoint_status_expired));
                holder.payButton.setVisibility(View.GONE);
                holder.againButton.setVisibility(View.GONE);
                break;
        }

        // Joins department, doctor name and title with two spaces. Through string concatenation, a
        // null field appears as the text null.
        holder.depDocView.setText(appoint.getDeptName() + "  " + appoint.getDoctName() + "  " + appoint.getDoctTitle());

        BigDecimal money = appoint.getRegFee();

        // The fee text comes from StringUtils2, followed by the currency unit string resource.
        holder.moneyView.setText(StringUtils2.getBigDecimalString(money) + context.getResources().getString(R.string.appoint_money_yuan));

        holder.timeView.setText(appoint.getNoon() + " " + appoint.getBeginTime() + " - " + appoint.getEndTime());

        ViewGroup.LayoutParams params = holder.lineLayout.getLayoutParams();

        // The last row shows the bottom image and makes its line layout taller by a second
        // vertical padding. With an item height of 80 px and a padding of 10 px, the last row is
        // 100 px and every other row is 90 px.
        if (position == getCount() - 1) {
            holder.bottomView.setVisibility(View.VISIBLE);
            params.height = context.getResources().getDimensionPixelSize(R.dimen.appoint_item_height) + context.getResources().getDimensionPixelSize(R.dimen.appoint_padding_v) * 2;
        } else {
            holder.bottomView.setVisibility(View.GONE);
            params.height = context.getResources().getDimensionPixelSize(R.dimen.appoint_item_height) + context.getResources().getDimensionPixelSize(R.dimen.appoint_padding_v);
        }
        // setLayoutParams is called again even though params was changed in place, so the new
        // height takes effect on a reused row.
        holder.lineLayout.setLayoutParams(params);

        // Rebooking looks up the current doctor by this record's doctor id instead of reusing
        // doctor data from the record.
        holder.againButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDoctorAndShow(appoint.getDoctId());
            }
        });
        holder.payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dispatches on the payment method's text. 0 and any unlisted value do nothing,
                // while 1 and 2 open the same payment screen with identical arguments. The button
                // is made visible only when the method is not 0 and the payment status is 0 or 1.
                switch (appoint.getPaymentMethod().toString()){
                    case "0":
                        break;
                    case "1":
                        // The payment screen receives the unified order id, the register order
                        // type, the patient id, the whole record and the hospital id as text.
                        // getHosId must be non-null because toString is called on it.
                        PayOnlineActivity.startActivityUnion(
                                context,
                                appoint.getPaymentMethod().intValue(),
                                null,
                                appoint.getUnifiedOrderId(),
                                OrderType.register,
                                appoint.getPatientId(),
                                appoint,
                                null,
                                null,
                                null,
                                appoint.getHosId().toString(),
                                null,
                                null);
                        break;
                    case "2":
                        PayOnlineActivity.startActivityUnion(
                                context,
                                appoint.getPaymentMethod().intValue(),
                                null,
                                appoint.getUnifiedOrderId(),
                                OrderType.register,
                                appoint.getPatientId(),
                                appoint,
                                null,
                                null,
                                null,
                                appoint.getHosId().toString(),
                                null,
                                null);
                        break;
                }
            }
        });

        // Tapping anywhere else on the row opens the detail screen for this record.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetail(appoint);
            }
        });
        return convertView;
    }

    /**
     * 打开详情
     *
     * @param appoint 该条挂号记录的内容
     */
    private void openDetail(HisRegisterEntity appoint) {
        // The record travels as a Serializable extra under the key HisRegisterEntity, and the
        // receiving screen must read it with that same key.
        Intent intent = new Intent();
        intent.setClass(context, AppointmentDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("HisRegisterEntity", appoint);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 点击再次挂号进入医生详情界面
      */
    private void loadDoctorAndShow(Long id){

        // Each rebook tap builds a new cookie store and API proxy against the base URL from
        // HttpUrlStore. Nothing is cached between taps.
        CookieStore cookieStore = new CookieStore(context);

        DoctorDetailActivity.DoctorApi api = (DoctorDetailActivity.DoctorApi) new ServiceBuilder<>(context, HttpUrlStore.loadBaseHttpUrl(context), DoctorDetailActivity.DoctorApi.class)
                .setCookie(cookieStore).create();
        // If the builder cannot create the API, the tap is ignored and the user sees no message.
        if (api == null) {
            return;
        }
        api.getDoctorInfo(id, new ApiCallback<HisDoctorEntity>(context, HisDoctorEntity.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, HisDoctorEntity entity) {
                startDoctorDetail(entity);
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String content, Throwable error) {
                // Only error codes from -9 to 9 with non-empty content show that content as a
                // toast. Every failure, shown or not, is logged.
                if (errorCode > -10 && errorCode < 10) {
                    if (StringUtils2.isNotEmpty(content) == true) {
                        Toast.makeText(context, content, Toast.LENGTH_LONG).show();
                    }
                }
                Logger.e(AppointListAdapter.class.getSimpleName(), content);

            }
        });
    }
    /**
     * 传入相应的医生详细信息，进入医生详细
     *
     * @param entity 医生信息
     */
    private void startDoctorDetail(HisDoctorEntity entity) {
        // The doctor entity goes into the extra named doctor, which the receiving side must read
        // with the same name.
        Intent intent = new Intent();
        intent.setClass(context, DoctorDetailActivity.class);
        intent.putExtra("doctor", entity);
        context.startActivity(intent);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so they do not stay stable when items are added or removed.
        return position;
    }


    /**
     * Caches a row's child views so recycled rows skip findViewById. againButton and payButton are
     * images acting as the rebook and pay buttons.
     */
    private class ViewHolder {

        private TextView dateView;

        private ImageView pointView;

        private TextView hospitalView;

        private TextView statusView;

        private TextView depDocView;

        private TextView moneyView;

        private TextView timeView;
        private ImageView againButton;
        private ImageView payButton;

        private ImageView bottomView;

        private RelativeLayout lineLayout;
    }
}
