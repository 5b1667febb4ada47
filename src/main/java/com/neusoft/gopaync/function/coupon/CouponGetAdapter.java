/*
 * Renders the rows of the claimable-coupon list. Each row view is reused through a ViewHolder
 * stored in its tag. The row is filled with the coupon's name, par value, date range and
 * minimum-spend condition, and then coloured by the coupon status. The item is tagged on
 * couponLayout so click handling can read the coupon from the view.
 */
package com.neusoft.gopaync.function.coupon;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.util.DateUtils2;
import com.neusoft.gopaync.core.adapter.BaseListAdapter;
import com.neusoft.gopaync.function.coupon.data.CouponEntity;
import com.neusoft.gopaync.global.Constants;

import java.math.BigDecimal;
import java.util.List;

/**
 * 领取优惠券列表适配器
 * 
 * 
 */
public class CouponGetAdapter extends BaseListAdapter<CouponEntity> {

	/**
	 * Kept for reading strings and colours.
	 */
	private Context context;

	public CouponGetAdapter(Context context, List<CouponEntity> list) {
		super(context, list);
		this.context = context;

	}

	/**
	 * Binds one coupon row, inflating and caching the child views only when no recycled view is
	 * offered.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = getInflater().inflate(R.layout.view_coupon_getcoupon_item, null);
			holder = new ViewHolder();
			holder.statusImage = (ImageView) convertView.findViewById(R.id.imageViewStatus);
			holder.alphaImage = (ImageView) convertView.findViewById(R.id.imageViewAlpha);
			holder.topImage = (ImageView) convertView.findViewById(R.id.imageViewTop);
			holder.rmbView = (TextView) convertView.findViewById(R.id.textViewRMB);
			holder.priceView = (TextView) convertView.findViewById(R.id.textViewPrice);
			holder.merchantNameView = (TextView) convertView.findViewById(R.id.textViewMerchantName);
			holder.conditionView = (TextView) convertView.findViewById(R.id.textViewCondition);
			holder.expirationDateView = (TextView) convertView.findViewById(R.id.textViewExpirationDate);
			holder.couponLayout = (RelativeLayout) convertView.findViewById(R.id.layoutCoupon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The item is always read fresh, so a recycled row shows the coupon at its new position.
		CouponEntity item = getItems().get(position);// 当前列表Item项

		holder.merchantNameView.setText(item.getName());
		holder.priceView.setText(item.getParValue().toString());
		
		// Both dates use the shared Constants.dateFormat pattern and are joined as "start 至 end".
		String startDate = DateUtils2.getStringByFormat(item.getBeginDate(), Constants.dateFormat);
		String endDate = DateUtils2.getStringByFormat(item.getEndDate(), Constants.dateFormat);
		holder.expirationDateView.setText(startDate + " 至 " + endDate);

		BigDecimal minimumAmount = item.getMinimumAmount();
		// compareTo is used instead of equals so a zero at any scale counts as no condition. For
		// example, 0.00 shows the no-condition text, while 50 is formatted into the condition
		// string.
		if (minimumAmount != null && minimumAmount.compareTo(BigDecimal.ZERO) != 0) {
			holder.conditionView.setText(String.format(
					context.getResources().getString(R.string.activity_coupon_center_list_cond), minimumAmount));
		} else {
			holder.conditionView.setText(context.getResources().getString(R.string.activity_coupon_center_list_nocond));
		}

		// Only statuses 1, 2 and 4 restyle the row; any other value keeps whatever colours the
		// recycled view last had.
		switch (item.getStatus()) {
		// Status 1 is blue with the status icon hidden.
		case 1:
			holder.statusImage.setVisibility(View.GONE);
			holder.alphaImage.setImageResource(R.drawable.pic_coupon_blue);
			holder.topImage.setBackgroundResource(R.drawable.bkg_coupon_top_blue);
			holder.rmbView.setTextColor(context.getResources().getColor(R.color.coupon_blue));
			holder.priceView.setTextColor(context.getResources().getColor(R.color.coupon_blue));
			holder.merchantNameView.setTextColor(context.getResources().getColor(R.color.black));
			holder.conditionView.setTextColor(context.getResources().getColor(R.color.black));
			break;
		// Status 2 is green with the green status icon shown.
		case 2:
			holder.statusImage.setVisibility(View.VISIBLE);
			holder.statusImage.setImageResource(R.drawable.pic_coupon_status_green);
			holder.alphaImage.setImageResource(R.drawable.pic_coupon_green);
			holder.topImage.setBackgroundResource(R.drawable.bkg_coupon_top_green);
			holder.rmbView.setTextColor(context.getResources().getColor(R.color.coupon_green));
			holder.priceView.setTextColor(context.getResources().getColor(R.color.coupon_green));
			holder.merchantNameView.setTextColor(context.getResources().getColor(R.color.black));
			holder.conditionView.setTextColor(context.getResources().getColor(R.color.black));
			break;
		// Status 4 turns everything gray, including the merchant name and the condition text.
		case 4:
			holder.statusImage.setVisibility(View.VISIBLE);
			holder.statusImage.setImageResource(R.drawable.pic_coupon_status_gray);
			holder.alphaImage.setImageResource(R.drawable.pic_coupon_gray);
			holder.topImage.setBackgroundResource(R.drawable.bkg_coupon_top_gray);
			holder.rmbView.setTextColor(context.getResources().getColor(R.color.coupon_gray));
			holder.priceView.setTextColor(context.getResources().getColor(R.color.coupon_gray));
			holder.merchantNameView.setTextColor(context.getResources().getColor(R.color.coupon_gray));
			holder.conditionView.setTextColor(context.getResources().getColor(R.color.coupon_gray));
			break;
		}

		// Lets a click on the coupon body recover the entity without a position lookup.
		holder.couponLayout.setTag(item);

		return convertView;
	}

	public void setBind(int position) {
	}

	/**
	 * Caches the child views of one row so findViewById runs only when a row is first inflated.
	 */
	public class ViewHolder {
		private ImageView statusImage, alphaImage, topImage;// 状态图标, 优惠券背景, 顶部背景
		private TextView rmbView, priceView, merchantNameView, conditionView, expirationDateView; // ￥/价格/店名/满多少可使用/有效期
		private RelativeLayout couponLayout;// 布局容器
	}
}
