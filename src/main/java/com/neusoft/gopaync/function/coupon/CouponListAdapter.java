/*
 * Renders coupon-centre rows whose colours follow the tab status read from the hosting
 * CouponCenterActivity, not a per-item status. The context must therefore be that activity. Rows
 * are recycled through a ViewHolder, and each row shows the par value, coupon name, minimum-spend
 * condition and date range.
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
import com.neusoft.gopaync.core.adapter.BaseListAdapter;
import com.neusoft.gopaync.coupon.CouponCenterActivity;
import com.neusoft.gopaync.function.coupon.data.CouponCodeEntity;
import com.neusoft.gopaync.global.Constants;

import java.math.BigDecimal;
import java.util.List;

/**
 * 优惠券列表适配器
 * 
 * 
 */
public class CouponListAdapter extends BaseListAdapter<CouponCodeEntity> {

	private Context context;
	private boolean enabled;

	public CouponListAdapter(Context context, List<CouponCodeEntity> list, boolean enabled) {
		super(context, list);
		this.context = context;
		this.enabled = enabled;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = getInflater().inflate(R.layout.view_couponcenter_list_item, null);
			holder = new ViewHolder();
			holder.firstBlank = (ImageView) convertView.findViewById(R.id.firstBlank);
			holder.couponImage = (ImageView) convertView.findViewById(R.id.imageViewCoupon);
			holder.statusImage = (ImageView) convertView.findViewById(R.id.imageViewStatus);
			holder.priceHintView = (TextView) convertView.findViewById(R.id.textViewPriceHint);
			holder.priceView = (TextView) convertView.findViewById(R.id.textViewPrice);
			holder.storeView = (TextView) convertView.findViewById(R.id.textViewStore);
			holder.conditionView = (TextView) convertView.findViewById(R.id.textViewCondition);
			holder.dateView = (TextView) convertView.findViewById(R.id.textViewDate);
			holder.lineImage = (ImageView) convertView.findViewById(R.id.imageViewLine1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CouponCodeEntity item = getItems().get(position);// 当前列表Item项

		// The cast requires the adapter's context to be a CouponCenterActivity, and its status
		// must be non-null for the equals checks below.
		String statusId = ((CouponCenterActivity) context).getCouponStatus();

		// The spacer appears only above the first row, and it is reset on every bind because rows
		// are recycled.
		holder.firstBlank.setVisibility((position == 0) ? View.VISIBLE : View.GONE);

		// "1" uses the main and blue colours, while "2" and "3" use the disabled gray. Any other
		// status leaves the recycled view's previous colours.
		if (statusId.equals("1")) { // 根据状态来确定不同的颜色和背景图片
			holder.priceHintView.setTextColor(context.getResources().getColor(R.color.color_main));
			holder.priceView.setTextColor(context.getResources().getColor(R.color.color_main));
			holder.storeView.setTextColor(context.getResources().getColor(R.color.black));
			holder.conditionView.setTextColor(context.getResources().getColor(R.color.black));
			holder.couponImage.setImageResource(R.drawable.pic_coupon_blue);
			holder.lineImage.setBackgroundResource(R.drawable.bkg_coupon_top_blue);
		} else if (statusId.equals("2") || statusId.equals("3")) {
			holder.priceHintView.setTextColor(context.getResources().getColor(R.color.main_text_color_disabled));
			holder.priceView.setTextColor(context.getResources().getColor(R.color.main_text_color_disabled));
			holder.storeView.setTextColor(context.getResources().getColor(R.color.main_text_color_disabled));
			holder.conditionView.setTextColor(context.getResources().getColor(R.color.main_text_color_disabled));
			holder.couponImage.setImageResource(R.drawable.pic_coupon_gray);
			holder.lineImage.setBackgroundResource(R.drawable.bkg_coupon_top_gray);
		}
		// The status icon is hidden for every row in this list.
		holder.statusImage.setVisibility(View.GONE);

		holder.priceView.setText(String.valueOf(item.getParValue()));

		holder.storeView.setText(item.getCouponName());

		BigDecimal minimumAmount = item.getMinimumAmount();
		// A null or zero minimum, at any scale, shows the no-condition text; otherwise the amount
		// fills the condition format.
		if (minimumAmount != null && minimumAmount.compareTo(BigDecimal.ZERO) != 0) {
			holder.conditionView.setText(String.format(
					context.getResources().getString(R.string.activity_coupon_center_list_cond),
					minimumAmount));
		} else {
			holder.conditionView.setText(context.getResources().getString(R.string.activity_coupon_center_list_nocond));
		}

		// Builds "start 至 end" from the two dates in the shared date format.
		String startDate = DateUtils2.getStringByFormat(item.getBeginDate(), Constants.dateFormat);
		String expDate = startDate + " 至 ";
		expDate += DateUtils2.getStringByFormat(item.getEndDate(), Constants.dateFormat);
		holder.dateView.setText(expDate);
		return convertView;
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they are not stable across list changes.
		return position;
	}

	private class ViewHolder {
		private ImageView firstBlank, couponImage, statusImage, lineImage;
		private TextView priceHintView;
		private TextView priceView;
		private TextView storeView, conditionView, dateView;
	}
}
