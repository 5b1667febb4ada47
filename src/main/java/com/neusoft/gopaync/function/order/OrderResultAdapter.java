/*
 * Binds each OrderResponseData to a summary row showing the store name, order number, total price,
 * payment method, delivery method and delivery time. The store name comes from the first drug item
 * when that item has one, falling back to the order's own name. The payment, delivery and time
 * fields each show fixed Chinese default text when the order's value is null.
 */
package com.neusoft.gopaync.function.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.ui.MarqueeTextView;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.adapter.BaseListAdapter;
import com.neusoft.gopaync.function.order.data.OrderItemEntity;
import com.neusoft.gopaync.function.order.data.OrderResponseData;

import java.math.BigDecimal;
import java.util.List;

public class OrderResultAdapter extends BaseListAdapter<OrderResponseData> {

	private Context context;
	private boolean chronic;

	public OrderResultAdapter(Context context, List<OrderResponseData> list,
			boolean chronic) {
		super(context, list);
		this.context = context;
		this.chronic = chronic;
	}

	/**
	 * Rows are recycled through the holder stored as the view's tag, and every text view is
	 * written on each bind so no earlier order's data remains.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderResultViewHolder holder;
		// generate view
		if (convertView == null) {
			// get new view instance
			convertView = getInflater().inflate(
					R.layout.view_order_result_item, null);

			// set view holder fields
			holder = new OrderResultViewHolder();
			holder.storeNameView = (TextView) convertView
					.findViewById(R.id.textViewStoreName);
			holder.orderSnView = (MarqueeTextView) convertView
					.findViewById(R.id.textViewOrder);
			holder.payPriceView = (TextView) convertView
					.findViewById(R.id.textViewPayPrice);
			holder.payTypeView = (TextView) convertView
					.findViewById(R.id.textViewPayType);
			holder.deliverTypeView = (TextView) convertView
					.findViewById(R.id.textViewDeliver);
			holder.deliverTimeView = (TextView) convertView
					.findViewById(R.id.textViewTime);

			convertView.setTag(holder);

		} else {
			// get held view instance from tag
			holder = (OrderResultViewHolder) convertView.getTag();
		}

		// get target item entity
		final OrderResponseData order = (OrderResponseData) getItems().get(
				position);

		List<OrderItemEntity> items = order.getList();
		
		// The store name is chosen in order of precedence: the first item's non-empty store name,
		// otherwise the order's name. For example, items whose first entry has no store name fall
		// back to order.getStorename(), as do a null or empty list.
		if(items != null && !items.isEmpty()){
			OrderItemEntity item = items.get(0);
			if(item != null && StringUtils2.isNotEmpty(item.getStorename())){
				holder.storeNameView.setText(item.getStorename());
			}else{
				holder.storeNameView.setText(order.getStorename());
			}
		}else{
			holder.storeNameView.setText(order.getStorename());
		}
		
		holder.orderSnView.setText(order.getSn());

		// A null total clears the price view.
		BigDecimal allPrice = order.getAllprice();
		if (allPrice != null) {
			holder.payPriceView.setText(StringUtils2
					.getBigDecimalStringPrice(allPrice));
		} else {
			// Without this reset, a recycled row would keep the previous order's price.
			holder.payPriceView.setText("");
		}

		/*
		 * 此处要显示支付方式和配送时间
		 */
		if (order.getPaymentmethodname() != null) {
			holder.payTypeView.setText(order.getPaymentmethodname());
		} else {
			holder.payTypeView.setText("货到付款，医保卡支付");
		}
		if (order.getShippingmethodname() != null) {
			holder.deliverTypeView.setText(order.getShippingmethodname());
		} else {
			holder.deliverTypeView.setText("商家配送");
		}
		if (order.getShiptime() != null) {
			holder.deliverTimeView.setText(order.getShiptime());
		} else {
			holder.deliverTimeView.setText("仅工作日送货");
		}

		return convertView;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches the row's views once at inflation for reuse on later binds.
	 */
	private class OrderResultViewHolder {
		private TextView storeNameView;// 药店名称
		private MarqueeTextView orderSnView; // 订单号
		private TextView payPriceView;
		private TextView payTypeView; // 支付方式
		private TextView deliverTypeView;
		private TextView deliverTimeView;
	}

}
