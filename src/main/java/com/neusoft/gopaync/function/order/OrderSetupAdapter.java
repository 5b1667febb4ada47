/*
 * Shows an order's cost breakdown as an expandable list with one group per store from the cart.
 * The group row shows the store name and an arrow for its expanded state. Each group has exactly
 * one child row, holding that store's payment, promotion discount, coupon, delivery fee and a
 * total of subtotal minus coupon. Both the group and the child look up the same CartStoreItemDate
 * by group position, so the list passed in drives every count and value.
 */
package com.neusoft.gopaync.function.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.function.drugcart.data.CartStoreItemDate;

import java.math.BigDecimal;
import java.util.List;

public class OrderSetupAdapter extends BaseExpandableListAdapter {

	/**
	 * Created once from the context and reused to inflate every group and child row.
	 */
	private LayoutInflater inflater;

	/**
	 * The adapter indexes this list directly for both counts and values, so it holds the list it
	 * was given.
	 */
	private List<CartStoreItemDate> storeItems;

	private Context context;
	
	public OrderSetupAdapter(Context context, List<CartStoreItemDate> storeItems) {
		this.inflater = LayoutInflater.from(context);
		this.storeItems = storeItems;
		this.context = context;
	}

	@Override
	public int getGroupCount() {
		return storeItems.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return storeItems.get(groupPosition);
	}
	
	/**
	 * The single child of a group shows that store's own figures, so the group's item is returned
	 * whatever the child position.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return storeItems.get(groupPosition);
	}

	/**
	 * Group and child ids are plain positions.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		OrderGroupViewHolder holder = null;
		// generate view
		if (convertView == null) {
			// get new view instance
			holder = new OrderGroupViewHolder();

			convertView = inflater.inflate(R.layout.view_ordersetup_group_item,
					null);
			// set view holder fields
			holder.nameView = (TextView) convertView
					.findViewById(R.id.textViewGroupName);
			holder.contentView = (TextView) convertView
					.findViewById(R.id.textViewGroupContent);
			holder.arrowImage = (ImageView) convertView
					.findViewById(R.id.imageViewArrowGroup);
			holder.dividerLayout = (RelativeLayout) convertView.findViewById(R.id.layoutDivider);

			convertView.setTag(holder);
		} else {
			// get held view instance from tag
			holder = (OrderGroupViewHolder) convertView.getTag();
		}

		 String content = "";

		holder.nameView.setText(storeItems.get(groupPosition).getStorename());
		holder.contentView.setText(content);
		// The content line is emptied and hidden on every bind, so only the store name and arrow
		// are visible.
		holder.contentView.setVisibility(View.GONE);

		// The arrow points down when the group is expanded and right when it is collapsed.
		if (isExpanded) {
			holder.arrowImage.setImageResource(R.drawable.arrow_item_dn);
		} else {
			holder.arrowImage.setImageResource(R.drawable.arrow_item_r);
		}
		// The first group hides its divider so no separator appears above the first store.
		if(groupPosition==0){
			holder.dividerLayout.setVisibility(View.GONE);
		}else{
			holder.dividerLayout.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	@SuppressLint({ "InflateParams", "ResourceAsColor" })
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		OrderChildViewHolder holder;

		if (convertView == null) {
			holder = new OrderChildViewHolder();
			convertView = inflater.inflate(R.layout.view_ordersetup_child_item,
					null);

			holder.cardCashView = (TextView) convertView.findViewById(R.id.textViewPriceCardCash);
			holder.discountView = (TextView) convertView.findViewById(R.id.textViewPriceDiscount);
			holder.couponView = (TextView) convertView.findViewById(R.id.textViewPriceCoupon);
			holder.deliverView = (TextView) convertView.findViewById(R.id.textViewPriceDeliver);
			holder.totalView = (TextView) convertView.findViewById(R.id.textViewPriceStoreTotal);
			convertView.setTag(holder);

		} else {
			// get held view instance from tag
			holder = (OrderChildViewHolder) convertView.getTag();
		}

		CartStoreItemDate storeItem = storeItems.get(groupPosition);
		
		BigDecimal payment = storeItem.getPayment();
		// The payment text is written only when a payment value is present.
		if (payment != null) {
			holder.cardCashView.setText(StringUtils2.getBigDecimalStringPrice(payment));
		}
		// The discount and coupon are shown with a "- " prefix and the delivery fee with a "+ "
		// prefix, indicating their direction relative to the total.
		holder.discountView.setText("- "
				+ StringUtils2.getBigDecimalStringPrice(storeItem
						.getPromotionDiscount()));
		holder.couponView.setText("- "
				+ StringUtils2.getBigDecimalStringPrice(new BigDecimal(storeItem.getCouponValue())));
		holder.deliverView.setText("+ "
				+ StringUtils2.getBigDecimalStringPrice(new BigDecimal(storeItem.getYf())));

		// Only the coupon is subtracted here, with no discount or delivery adjustment in this
		// method. For example, a subtotal of 50 with a coupon of 5 displays 45, and a null
		// subtotal leaves the total view unwritten.
		BigDecimal subtotal = storeItem.getSubtotal();
		if (subtotal != null) {
			BigDecimal total = subtotal.subtract(new BigDecimal(storeItem.getCouponValue()));
			holder.totalView.setText(StringUtils2
					.getBigDecimalStringPrice(total));
		}
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each store group always has exactly one child, the price breakdown row.
		return 1;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Breakdown rows are display-only and cannot be selected.
		return false;
	}


	/**
	 * Caches the group row's views for reuse when the row is recycled.
	 */
	private class OrderGroupViewHolder {
		TextView nameView;
		TextView contentView;
		ImageView arrowImage;
		RelativeLayout dividerLayout;
	}

	/**
	 * Caches the five price fields of the child breakdown row.
	 */
	private class OrderChildViewHolder {
		TextView cardCashView;
		TextView discountView;
		TextView couponView;
		TextView deliverView;
		TextView totalView;
		
	}

}
