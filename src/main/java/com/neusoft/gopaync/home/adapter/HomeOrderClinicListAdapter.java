/*
 * Binds clinic payment orders into RecyclerView cards showing hospital, visit date, patient,
 * recipe items and total cost, plus a status label, a done mark and a pay button chosen from the
 * order's balance and payment statuses. Tapping a card opens ClinicPaymentDetailActivity for that
 * order's id, and the pay button hands the order to PayOnlineActivity when its payment method is 1
 * or 2. Listeners are replaced on every bind and capture that row's entity, so a recycled holder
 * acts on the order it currently shows.
 */
package com.neusoft.gopaync.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.util.DateUtils2;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.function.payment.payment.data.OrderType;
import com.neusoft.gopaync.home.OrderManagementActivity;
import com.neusoft.gopaync.paycost.clinic.ClinicPaymentDetailActivity;
import com.neusoft.gopaync.paycost.clinic.data.HisBalanceInfoEntity;
import com.neusoft.gopaync.paycost.clinic.data.HisRecipeDetailEntity;
import com.neusoft.gopaync.payment.medicare.PayOnlineActivity;

import java.util.List;

public class HomeOrderClinicListAdapter extends RecyclerView.Adapter<HomeOrderClinicListAdapter.ViewHolder> {

    private Context context;
    private final LayoutInflater inflater;

    /**
     * Held by reference, not copied; getItemCount reads its size each time, so callers must notify
     * the adapter after changing it.
     */
    private List<HisBalanceInfoEntity> balanceInfos;

    public HomeOrderClinicListAdapter(Context context, List<HisBalanceInfoEntity> balanceInfos) {
        this.context = context;
        this.balanceInfos = balanceInfos;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Inflates with the parent for layout params but without attaching, since RecyclerView
     * attaches the item view itself.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.view_home_order_clinic_item, viewGroup, false);
        ViewHolder holder = new ViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // Final so the click listeners below can capture this row's order.
        final HisBalanceInfoEntity info = balanceInfos.get(i);

        // balStatus picks the branch, and for 0 and 2 paymentStatus refines it; combinations not
        // listed here change none of the status views.
        switch (info.getBalStatus()) {
            case 0: //待支付
                // Unpaid branch: payment statuses 0 and 1 are the only cases in the whole switch
                // that show the pay button.
                switch (info.getPaymentStatus()) {
                    case 0:
                    case 1:
                        // Colors and strings are read from resources on each bind through the
                        // Context given to the constructor.
                        viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.blue_orginal));
                        viewHolder.statusText.setText(context.getResources().getString(R.string.activity_paycost_status_pay));
                        viewHolder.statusText.setVisibility(View.VISIBLE);
                        viewHolder.doneImage.setVisibility(View.GONE);
                        viewHolder.payButton.setVisibility(View.VISIBLE);
                        break;
                    case 2://支付状态更新中
                        // The payment result is still being updated, so the pay button is hidden
                        // to avoid paying again.
                        viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.gray_black));
                        viewHolder.statusText.setText(context.getResources().getString(R.string.activity_paycost_status_paying));
                        viewHolder.statusText.setVisibility(View.VISIBLE);
                        viewHolder.doneImage.setVisibility(View.GONE);
                        viewHolder.payButton.setVisibility(View.GONE);
                        break;
                    case 3://支付成功
                        viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.blue_orginal));
                        viewHolder.statusText.setText(context.getResources().getString(R.string.activity_paycost_status_paid));
                        viewHolder.statusText.setVisibility(View.VISIBLE);
                        viewHolder.doneImage.setVisibility(View.GONE);
                        viewHolder.payButton.setVisibility(View.GONE);
                        break;
                    case 4://申请退款
                    case 5://退款中
                        viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.gray_black));
                        // Refund requested (4) and refund in progress (5) share one label.
                        viewHolder.statusText.setText(context.getResources().getString(R.string.activity_paycost_status_backing));
                        viewHolder.statusText.setVisibility(View.VISIBLE);
                        viewHolder.doneImage.setVisibility(View.GONE);
                        viewHolder.payButton.setVisibility(View.GONE);
                        break;
                    case 6://退款成功
                        viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.gray_black));
                        viewHolder.statusText.setText(context.getResources().getString(R.string.activity_paycost_status_backed));
                        viewHolder.statusText.setVisibility(View.VISIBLE);
                        viewHolder.doneImage.setVisibility(View.GONE);
                        viewHolder.payButton.setVisibility(View.GONE);
                        break;
                }
                break;
            case 1: //已完成
                // Finished orders hide the text label and show the done image instead; the text is
                // still set but not visible.
                viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.blue_orginal));
                viewHolder.statusText.setText(context.getResources().getString(R.string.activity_paycost_status_complete));
                viewHolder.statusText.setVisibility(View.GONE);
                viewHolder.doneImage.setVisibility(View.VISIBLE);
                viewHolder.payButton.setVisibility(View.GONE);
                break;
            // Payment states 0 to 3 show the canceling label, while 4 to 6 reuse the same refund
            // labels as the unpaid branch.
            case 2:
                switch (info.getPaymentStatus()) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.gray_black));
                        viewHolder.statusText.setText(context.getResources().getString(R.string.activity_paycost_status_canceling));
                        viewHolder.statusText.setVisibility(View.VISIBLE);
                        viewHolder.doneImage.setVisibility(View.GONE);
                        viewHolder.payButton.setVisibility(View.GONE);
                        break;
                    case 4://申请退款
                    case 5://退款中
                        viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.gray_black));
                        viewHolder.statusText.setText(context.getResources().getString(R.string.activity_paycost_status_backing));
                        viewHolder.statusText.setVisibility(View.VISIBLE);
                        viewHolder.doneImage.setVisibility(View.GONE);
                        viewHolder.payButton.setVisibility(View.GONE);
                        break;
                    case 6://退款成功
                        viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.gray_black));
                        viewHolder.statusText.setText(context.getResources().getString(R.string.activity_paycost_status_backed));
                        viewHolder.statusText.setVisibility(View.VISIBLE);
                        viewHolder.doneImage.setVisibility(View.GONE);
                        viewHolder.payButton.setVisibility(View.GONE);
                        break;
                }
                break;
        }
        viewHolder.titleText.setText(info.getHospitalName());
        viewHolder.timeText.setText(DateUtils2.getStringByFormat(info.getSeenDate(), DateUtils2.ORDER_TIME_FORMAT));
        // doctorText is filled with the patient's name.
        viewHolder.doctorText.setText(info.getPatientName());
        List<HisRecipeDetailEntity> hisRecipeDetailList = info.getHisRecipeDetailList();
        // Shows the first item's name, plus a count when there are more; e.g. three items starting
        // with X give "X 等3项". A null or empty list leaves the text unset.
        if (hisRecipeDetailList != null && !hisRecipeDetailList.isEmpty()) {
            StringBuilder builder = new StringBuilder(hisRecipeDetailList.get(0).getItemName());
            if (hisRecipeDetailList.size() > 1) {
                builder.append(" ").append("等").append(hisRecipeDetailList.size()).append("项");
            }
            viewHolder.personText.setText(builder);
        }
        // Total cost is turned into a price string by StringUtils2.
        viewHolder.totalText.setText(StringUtils2.getBigDecimalStringPrice(info.getTotCost()));

        // 行单击
        viewHolder.layoutRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes only the order id, under the key "id".
                Intent intent = new Intent();
                intent.setClass(context, ClinicPaymentDetailActivity.class);
                intent.putExtra("id", info.getId());
                context.startActivity(intent);
            }
        });

        // 支付按钮
        viewHolder.payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The method is compared as text, so only values printing exactly "1" or "2" start
                // an online payment; any other method makes the button do nothing.
                switch (info.getPaymentMethod().toString()) {
                    case "1":
                    case "2":
                        // Passes the payment method as an int, the OrderManagementActivity class,
                        // the unified order id, the recipe order type, the patient id, the whole
                        // order entity and the hospital id as a string; the null slots are left
                        // empty for this order type.
                        PayOnlineActivity.startActivityUnion(context,
                                info.getPaymentMethod().intValue(),//支付方式
                                OrderManagementActivity.class,
                                info.getUnifiedOrderId(),//统一支付订单号
                                OrderType.recipe,
                                info.getPatientId(), // 就医人ID
                                null,
                                info,
                                null,
                                null,
                                info.getHosId().toString(), // 医院id
                                null,
                                null);
                        break;
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        if (balanceInfos == null) {
            return 0;
        } else {
            return balanceInfos.size();
        }
    }

    /**
     * Caches the card's views so binding does not repeat findViewById; layoutRoot must be a
     * CardView and buttonPay a Button in the item layout, or the casts fail.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private CardView layoutRoot;
        private TextView titleText;
        private TextView timeText;
        private TextView statusText;
        private TextView doctorText;
        private TextView personText;
        private TextView totalText;
        private Button payButton;
        private ImageView doneImage;

        public ViewHolder(View itemView) {
            super(itemView);
            layoutRoot = (CardView) itemView.findViewById(R.id.layoutRoot);
            titleText = (TextView) itemView.findViewById(R.id.textViewTitle);
            timeText = (TextView) itemView.findViewById(R.id.textViewTime);
            statusText = (TextView) itemView.findViewById(R.id.textViewStatus);
            doctorText = (TextView) itemView.findViewById(R.id.textViewDoctor);
            personText = (TextView) itemView.findViewById(R.id.textViewPerson);
            totalText = (TextView) itemView.findViewById(R.id.textViewTotal);
            payButton = (Button) itemView.findViewById(R.id.buttonPay);
            doneImage = (ImageView) itemView.findViewById(R.id.imageViewDone);
        }

    }

}
