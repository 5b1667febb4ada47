/*
 * Binds a list of VProductListFilterEntity items to reusable drug rows and opens the detail screen
 * when a row is tapped. getView inflates view_druglist_item only when no view is offered for
 * reuse, and it caches the child views in a ViewHolder stored as the view's tag. It then fills the
 * name, store, thumbnail, prices and the two icons from the item at that position. A tap reads the
 * item again and passes its identifiers and names as string extras to DrugDetailActivity.
 */
package com.neusoft.gopaync.function.druglist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.adapter.BaseListAdapter;
import com.neusoft.gopaync.function.druglist.data.VProductListFilterEntity;
import com.neusoft.gopaync.store.drugdetail.DrugDetailActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.List;

public class DrugListAdapter extends BaseListAdapter<VProductListFilterEntity> {

	private Context context;

	private boolean enableFlag;

	/**
	 * Images are cached on disk but not in memory, so scrolling back to a row reloads its
	 * thumbnail from the disk cache rather than from RAM.
	 */
	private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.drug_image_default)// 默认图片
			.showImageForEmptyUri(R.drawable.drug_image_error)// 无图片地址时显示的图片
			.showImageOnFail(R.drawable.drug_image_error)// 在图片下载错误的时候显示的图片
			.cacheInMemory(false)
			.cacheOnDisk(true)
			.considerExifParams(true)// 图片方向JPEG
			.build();

	public DrugListAdapter(Context context,
			List<VProductListFilterEntity> entityList, boolean enableFlag) {
		super(context, entityList);
		this.context = context;
		this.enableFlag = enableFlag;
	}

	public List<VProductListFilterEntity> getDataList() {
		return super.getItems();
	}

	/**
	 * Expects productid, merchantid and storeid to be non-null, since each is turned into a String
	 * with toString. The brand and store names are passed as they are, so those extras may be
	 * null.
	 */
	private void startDrugDetail(VProductListFilterEntity drug) {
		Intent intent = new Intent();
		intent.putExtra("DrugProductID", drug.getProductid().toString());
		intent.putExtra("DrugMerchantidString", drug.getMerchantid().toString());
		intent.putExtra("DrugBrandName", drug.getFacturername());
		intent.putExtra("DrugStoreName", drug.getShortname());
		intent.putExtra("DrugStoreid", drug.getStoreid().toString());
		intent.setClass(getContext(), DrugDetailActivity.class);
		getContext().startActivity(intent);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = getInflater().inflate(R.layout.view_druglist_item,
					null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.imageViewDrugItem);
			viewHolder.nameView = (TextView) convertView
					.findViewById(R.id.textViewDrugItemName);
			viewHolder.shopView = (TextView) convertView
					.findViewById(R.id.textViewDrugItemShop);
			viewHolder.priceView = (TextView) convertView
					.findViewById(R.id.textViewDrugItemPrice);
			viewHolder.originPriceView = (TextView) convertView
					.findViewById(R.id.textViewDrugOriginPrice);
			viewHolder.insuranceIcon = (ImageView) convertView
					.findViewById(R.id.ico_yb);
			viewHolder.prescribedIcon = (ImageView) convertView
					.findViewById(R.id.ico_cf);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The item is looked up by position on each bind. Every view below is set in both
		// branches, so a recycled row never keeps the previous item's price, struck-through price
		// or icons.
		final VProductListFilterEntity drug = getItems().get(position);
		if (drug != null) {
			//增加整行点击
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the item at click time rather than using drug, so it reflects the
					// adapter's list as it stands when the row is tapped.
					startDrugDetail(getItems().get(position));
				}
			});
			// 缩略图
			String url = HttpUrlStore.loadImageHttpUrlString(context,
					drug.getThumbnail());
			ImageLoader.getInstance().displayImage(url, viewHolder.imageView,
					imageOptions);
			// 药品名称
			viewHolder.nameView.setText(drug.getFullname());
			// 商店名称
			viewHolder.shopView.setText(drug.getShortname());
			// 价格
			if (drug.getCityprice() != null) {
				viewHolder.priceView.setText(StringUtils2
						.getBigDecimalStringPrice(drug.getCityprice()));
			} else {
				viewHolder.priceView.setText("");
			}
			// 原价
			if (drug.getMarketprice() != null && drug.getCityprice() != null) {
				// BigDecimal.compareTo returns -1, 0 or 1 and ignores scale, so the old price
				// shows only when it is strictly higher. A market price of 12.50 against a city
				// price of 9.80 shows a struck-through 12.50, while 10.0 against 10.00 hides it.
				if (drug.getMarketprice().compareTo(drug.getCityprice()) == 1) {
					viewHolder.originPriceView.setVisibility(View.VISIBLE);
					viewHolder.originPriceView.setText(StringUtils2
							.getBigDecimalStringPrice(drug.getMarketprice()));
					viewHolder.originPriceView.getPaint().setFlags(
							Paint.STRIKE_THRU_TEXT_FLAG);
				} else {
					viewHolder.originPriceView.setVisibility(View.GONE);
				}
			} else {
				viewHolder.originPriceView.setVisibility(View.GONE);
			}
			// 医保
			viewHolder.insuranceIcon
					.setVisibility(drug.isInsurance() ? View.VISIBLE
							: View.GONE);
			// 处方
			viewHolder.prescribedIcon
					.setVisibility(drug.isPrescribed() ? View.VISIBLE
							: View.GONE);
		}
		return convertView;
	}

	@Override
	public long getItemId(int position) {
		// Uses the row position as the id, so ids are not stable across changes to the list.
		return position;
	}

	private class ViewHolder {
		private ImageView imageView;
		private TextView nameView;
		private TextView shopView;
		private TextView priceView;
		private TextView originPriceView;
		private ImageView insuranceIcon;
		private ImageView prescribedIcon;
	}

}
