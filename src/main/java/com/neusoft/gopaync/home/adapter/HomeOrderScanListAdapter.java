/*
 * Shows medicine-store orders as cards in a RecyclerView. For each row, onBindViewHolder sets
 * either the status text or the done image. It uses the medicine status and, while medicine is
 * still to be collected, the payment status. It then fills in the store name, payment date,
 * person, a summary of the drugs and the total fee. Tapping a card opens OrderScanActivity with
 * the whole order. The rows carry no action buttons, so this adapter makes no network calls.
 */
package com.neusoft.gopaync.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.util.DateUtils2;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.orderscan.OrderScanActivity;
import com.neusoft.gopaync.orderscan.data.MedStoreOrderEntity;
import com.neusoft.gopaync.orderscan.data.MedStoreOrderItemEntity;

import java.math.BigDecimal;
import java.util.List;

public class HomeOrderScanListAdapter extends RecyclerView.Adapter<HomeOrderScanListAdapter.ViewHolder> {
    /**
     * Orders in display order. The list may be null, which getItemCount treats as empty, and it is
     * kept by reference.
     */
    private List<MedStoreOrderEntity> entities;
    private final LayoutInflater inflater;
    private Context context;

    public HomeOrderScanListAdapter(Context context, List<MedStoreOrderEntity> entities) {
        this.context = context;
        this.entities = entities;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public HomeOrderScanListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates one card from view_home_order_scan_item without attaching it, leaving
        // attachment to RecyclerView.
        View view = inflater.from(parent.getContext())
                .inflate(R.layout.view_home_order_scan_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(HomeOrderScanListAdapter.ViewHolder holder, int position) {
        final MedStoreOrderEntity order = entities.get(position);
        // Medicine status 0 depends further on the payment status, 1 replaces the status text with
        // the done image, and 2 shows the cancelled text.
        switch (order.getMedStatus()) {
            case 0://待取药
                // Payment statuses 0 and 1 share the awaiting-payment text, and 4 and 5 share the
                // refunding text.
                switch (order.getPaymentStatus()) {
                    case 0://待支付（处理中 -》待支付）
                    case 1://待支付（处理中 -》待支付）
                        holder.statusText.setTextColor(
                                context.getResources().getColor(R.color.blue_orginal));
                        holder.statusText.setText(
                                context.getResources().getString(R.string.activity_paycost_status_pay));
                        holder.statusText.setVisibility(View.VISIBLE);
                        holder.doneImage.setVisibility(View.GONE);
                        break;
                    case 2://支付中
                        holder.statusText.setTextColor(
                                context.getResources().getColor(R.color.gray_black));
                        holder.statusText.setText(context.getResources().getString(R.string.activity_paycost_status_paying));
                        holder.statusText.setVisibility(View.VISIBLE);
                        holder.doneImage.setVisibility(View.GONE);
                        break;
                    case 3://支付完成
                        holder.statusText.setTextColor(
                                context.getResources().getColor(R.color.blue_orginal));
                        holder.statusText.setText(context.getResources().getString(R.string.activity_paycost_status_paid));
                        holder.statusText.setVisibility(View.VISIBLE);
                        holder.doneImage.setVisibility(View.GONE);
                        break;
                    case 4://退款中
                    case 5:
                        holder.statusText.setTextColor(
                                context.getResources().getColor(R.color.gray_black));
                        holder.statusText.setText(context.getResources().getString(R.string.activity_paycost_status_backing));
                        holder.statusText.setVisibility(View.VISIBLE);
                        holder.doneImage.setVisibility(View.GONE);
                        break;
                    case 6://退款完成
                        holder.statusText.setTextColor(
                                context.getResources().getColor(R.color.gray_black));
                        holder.statusText.setText(context.getResources().getString(R.string.activity_paycost_status_backed));
                        holder.statusText.setVisibility(View.VISIBLE);
                        holder.doneImage.setVisibility(View.GONE);
                        break;
                }
                break;
            case 1://已取药
                holder.statusText.setTextColor(
                        context.getResources().getColor(R.color.blue_orginal));
                holder.statusText.setText(context.getResources().getString(R.string.activity_paycost_status_complete));
                // A collected order hides the status text and shows the done image instead. The
                // text and colour are still set but are not visible.
                holder.statusText.setVisibility(View.GONE);
                holder.doneImage.setVisibility(View.VISIBLE);
                break;
            case 2://已取消
                holder.statusText.setTextColor(
                        context.getResources().getColor(R.color.gray_black));
                holder.statusText.setText(context.getResources().getString(R.string.activity_paycost_status_cancel));
                holder.statusText.setVisibility(View.VISIBLE);
                holder.doneImage.setVisibility(View.GONE);
                break;
        }

        holder.titleText.setText(order.getOrgName());
        // When the payment date is null, the time view is cleared.
        if (null != order.getPaymentDate()) {
            holder.timeText.setText(DateUtils2.getStringByFormat(order.getPaymentDate(), DateUtils2.DATE_FORMAT));
        } else {
            holder.timeText.setText("");
        }
        holder.personText.setText(order.getPersonName());

        List<MedStoreOrderItemEntity> medStoreOrderItems = order.getItems();
        // Only the first item's drug name is shown, followed by the item count when there are
        // several. For example, items A, B and C show as A 等3项, and a single item shows just its
        // name.
        if (null != medStoreOrderItems && !medStoreOrderItems.isEmpty()) {
            String drugName = medStoreOrderItems.get(0).getDrugName();
            StringBuilder drugNames = new StringBuilder(drugName);
            if (medStoreOrderItems.size() > 1) {
                drugNames.append(" ").append("等").append(medStoreOrderItems.size()).append("项");
            }
            holder.drugText.setText(drugNames);
        }
        // The total fee is converted through floatValue into a BigDecimal before the shared price
        // formatter turns it into text.
        holder.totalText.setText(StringUtils2.getBigDecimalStringPrice(new BigDecimal(order.getTotalFee().floatValue())));

        // 打开订单详情页
        holder.layoutRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(context, OrderScanActivity.class);
                // The whole order is passed as the MedStoreOrderEntity extra, so the entity type
                // must be Serializable or Parcelable for this putExtra overload.
                intent.putExtra("MedStoreOrderEntity", order);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return null == entities ? 0 : entities.size();
    }

    /**
     * Looks up each card's views once when the card is inflated, so binding only sets values on
     * cached fields.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private CardView layoutRoot;
        private TextView titleText;
        private TextView timeText;
        private TextView statusText;
        private TextView personText;
        private TextView drugText;
        private TextView totalText;
        private ImageView doneImage;

        public ViewHolder(View itemView) {
            super(itemView);
            layoutRoot = (CardView) itemView.findViewById(R.id.layoutRoot);
            titleText = (TextView) itemView.findViewById(R.id.textViewTitle);
            timeText = (TextView) itemView.findViewById(R.id.textViewTime);
            statusText = (TextView) itemView.findViewById(R.id.textViewStatus);
            personText = (TextView) itemView.findViewById(R.id.textViewPerson);
            drugText = (TextView) itemView.findViewById(R.id.textViewDrug);
            totalText = (TextView) itemView.findViewById(R.id.textViewTotal);
            doneImage = (ImageView) itemView.findViewById(R.id.imageViewDone);
        }
    }
}
