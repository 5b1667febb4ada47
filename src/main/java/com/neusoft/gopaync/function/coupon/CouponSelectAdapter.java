/*
 * Shows coupons that can be applied to an order, with a round checkbox on each row. When the
 * hosting CouponSelectActivity reports type 0, the rows are selectable: a click toggles the item
 * and clears the other selected coupons of the same merchant, then refreshes the list. Selection
 * lives on the entities themselves, and getCouponList exposes them to the caller.
 */
package com.neusoft.gopaync.function.coupon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.util.DateUtils2;
import com.neusoft.gopaync.coupon.CouponSelectActivity;
import com.neusoft.gopaync.core.adapter.BaseListAdapter;
import com.neusoft.gopaync.function.coupon.data.CouponCodeEntity;
import com.neusoft.gopaync.global.Constants;

import java.math.BigDecimal;
import java.util.List;

/**
 * 使用优惠券列表适配器
 * 
 * 
 */
public class CouponSelectAdapter extends BaseListAdapter<CouponCodeEntity> {
	private Context context;
	private boolean enabled;

	public CouponSelectAdapter(Context context, List<CouponCodeEntity> list, boolean enabled) {
		super(context, list);
		this.context = context;
		this.enabled = enabled;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = getInflater().inflate(R.layout.view_couponselect_list_item, null);
			holder = new ViewHolder();
			holder.firstBlank = (ImageView) convertView.findViewById(R.id.firstBlank);
			holder.checkboxImage = (ImageView) convertView.findViewById(R.id.imageViewCheckbox);
			holder.titleHintView = (TextView) convertView.findViewById(R.id.textViewTitleHint);
			holder.titleView = (TextView) convertView.findViewById(R.id.textViewTitle);
			holder.storeView = (TextView) convertView.findViewById(R.id.textViewStore);
			holder.dateView = (TextView) convertView.findViewById(R.id.textViewDate);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final CouponCodeEntity item = getItems().get(position); // 当前列表Item项
		// The context must be a CouponSelectActivity. The type is read on each bind and captured
		// by the click listener below.
		final int couponType = ((CouponSelectActivity) context).getCouponType();

		holder.firstBlank.setVisibility((position == 0) ? View.VISIBLE : View.GONE);
		// The checkbox image mirrors the entity's selected flag on every bind, so recycled rows
		// show the right state.
		if (item.isSelected()) {
			holder.checkboxImage.setImageResource(R.drawable.checkbox_yellow_round_h);
		} else {
			holder.checkboxImage.setImageResource(R.drawable.checkbox_round_n);
		}

		// Type 0 shows the checkbox and active colours. Other types make the checkbox INVISIBLE,
		// which keeps its space, and gray out the title.
		if (couponType == 0) {
			holder.checkboxImage.setVisibility(View.VISIBLE);
			holder.titleHintView.setBackgroundColor(context.getResources().getColor(R.color.color_main));
			holder.titleView.setTextColor(context.getResources().getColor(R.color.black));
		} else {
			holder.checkboxImage.setVisibility(View.INVISIBLE);
			holder.titleHintView.setBackgroundColor(context.getResources().getColor(R.color.main_text_color));
			holder.titleView.setTextColor(context.getResources().getColor(R.color.main_text_color));
		}

		// 格式化标题
		BigDecimal minimumAmount = item.getMinimumAmount();
		// With a non-zero minimum the title takes both the minimum and the par value; otherwise it
		// takes only the par value.
		if (minimumAmount != null && minimumAmount.compareTo(BigDecimal.ZERO) != 0) {
			holder.titleView.setText(String.format(
					context.getResources().getString(R.string.activity_coupon_select_list_cond), minimumAmount, item.getParValue()));
		} else {
			holder.titleView.setText(String.format(
					context.getResources().getString(R.string.activity_coupon_select_list_nocond), item.getParValue()));
		}

		// 设置商户名称
		holder.storeView.setText(item.getMerchantName());

		// 设置有效期
		String expDate = DateUtils2.getStringByFormat(item.getEndDate(), Constants.dateFormat);
		holder.dateView.setText(expDate);

		// 点击事件
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks do nothing unless the coupon type is 0.
				if (couponType == 0) {
					item.setSelected(!item.isSelected());
					deselectOtherCoupons(item);
					notifyDataSetChanged();
				}
			}
		});

		return convertView;
	}

	// 取消同一商户其他优惠券的选中状态
	private void deselectOtherCoupons(CouponCodeEntity item) {
		// Clearing runs only when the click has just selected the item, so deselecting touches no
		// other rows.
		if (item.isSelected()) {
			List<CouponCodeEntity> list = getItems();
			for (CouponCodeEntity entity : list) {
				// Rows with the same merchant id but a different code are cleared; the clicked
				// item is skipped through its code.
				if (item.getMerchantid().compareTo(entity.getMerchantid()) == 0) {
					if (!item.getCode().equals(entity.getCode())) {
						entity.setSelected(false);
					}
				}
			}
			// Writes the same list back after the in-place changes.
			setItems(list);
		}
	}

	/**
	 * Returns the adapter's items with their current selected flags.
	 */
	public List<CouponCodeEntity> getCouponList() {
		return getItems();
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they are not stable across list changes.
		return position;
	}

	private class ViewHolder {
		private ImageView firstBlank, checkboxImage;// checkbox
		private TextView titleHintView, titleView, storeView, dateView; // 标题/店名/有效期
	}
}
