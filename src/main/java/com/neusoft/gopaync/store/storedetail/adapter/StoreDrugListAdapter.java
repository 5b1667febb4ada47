/*
 * Feeds a list that shows a store header view in row 0 and then the store's drug products two per
 * row. getCount and getItemByOffset turn each row and column into an index in the item list.
 * getView inflates or reuses either the header or a two-item row and fills each half with image,
 * name, shop, price and a struck-through market price. Tapping a half opens the drug detail
 * screen. The header view built in getView is kept in a field so the notify methods can ask it to
 * refresh its user data, which only works once row 0 has been rendered.
 */
package com.neusoft.gopaync.store.storedetail.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.adapter.BaseListAdapter;
import com.neusoft.gopaync.function.druglist.data.VProductListFilterEntity;
import com.neusoft.gopaync.store.drugdetail.DrugDetailActivity;
import com.neusoft.gopaync.store.storedetail.StoreHeaderViewLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.List;

public class StoreDrugListAdapter extends BaseListAdapter<VProductListFilterEntity>{

	private Context context = null;
	/**
	 * Set by getView when row 0 is drawn. It stays null before that, so both notify methods skip
	 * the header refresh until then.
	 */
	private StoreHeaderViewLayout headerViewLayout = null;
	
	/**
	 * Shows a placeholder while loading and an error image for an empty URI or a failed load,
	 * caching on disk but not in memory.
	 */
	private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.drug_image_default)
			.showImageForEmptyUri(R.drawable.drug_image_error)
			.showImageOnFail(R.drawable.drug_image_error)
			.cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
			.build();
	
	/**
	 * The context is kept for building the header view in code and for resolving image URLs.
	 */
	public StoreDrugListAdapter(Context context, List<VProductListFilterEntity> items, boolean flag) {
		super(context, items);
		this.context = context;
	}
	
	/**
	 * Refreshes the header's user data first, then lets the base class redraw the rows.
	 */
	@Override
	public void notifyDataSetChanged() {
		if(headerViewLayout != null) {
			headerViewLayout.updateUserData();
		}
		super.notifyDataSetChanged();
	}
	
	/**
	 * Refreshes only the header, without asking the list to redraw any rows.
	 */
	public void notifyFirstDataSetChanged() {
		if(headerViewLayout != null) {
			headerViewLayout.updateUserData();
		}
	}
	
	@Override
	public int getCount() {
		// With no items there is still one row, so the header always shows.
		if(getItems() == null || getItems().size() == 0) {
			return 1;
		} else {
			// One header row plus one row per pair, rounding up. For 5 items that is (5-1)/2+2 = 4
			// rows (items 0-1, 2-3, 4); for 4 items it is 3/2+2 = 3.
			return (getItems().size()-1)/2 + 2;
		}
	}

	@Override
	public Object getItem(int position) {
		if(position == 0) {
			return headerViewLayout;
		} else if(getItems() != null) {
			// Returns the left item of the pair, so row 3 gives index 4. For any position below
			// getCount this index is at most size-1, so it stays in range.
			return getItems().get((position-1)*2);
		} else {
			return null;
		}
		
	}

	public Object getItemByOffset(int position,int offset) {
		
		if(position == 0) {
			return headerViewLayout;
		} else if(getItems() != null) {
			// Offset 0 is the left half and offset 1 the right. With 5 items, row 3 at offset 1
			// gives index 5, which is out of range and yields null.
			if((position-1)*2+offset < getItems().size()) {
				return getItems().get((position-1)*2+offset);
			} else {
				return null;
			}
		} else {
			return null;
		}
		
	}
	
	/**
	 * The three ids go through toString, so they must be non-null. All the extras are passed as
	 * strings.
	 */
	private void openDrugDetail(final VProductListFilterEntity entity) {
		Intent intent = new Intent();
		intent.putExtra("DrugProductID", entity.getProductid().toString());
		intent.putExtra("DrugMerchantidString", entity.getMerchantid().toString());
		intent.putExtra("DrugBrandName", entity.getFacturername());
		intent.putExtra("DrugStoreName", entity.getShortname());
		intent.putExtra("DrugStoreid",entity.getStoreid().toString());
		intent.setClass(getContext(), DrugDetailActivity.class);
		getContext().startActivity(intent);

	}
	
	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {

		DoubleItemHolder holder = null;
		HeaderHolder headerHolder = null;
		// Type 0 is the header and type 1 a pair row. Because getViewTypeCount returns 2, a
		// recycled convertView has the same type, so the tag casts below match.
		int viewType = getItemViewType(position);
		
		if(convertView == null) {
			if(viewType != 0) {
				convertView = getInflater().inflate(R.layout.view_double_drug_item, null);
				holder = new DoubleItemHolder();
				holder.firstItemLayout = (RelativeLayout) convertView.findViewById(R.id.firstDrugItemLayout);
				holder.firstImage = (ImageView) convertView.findViewById(R.id.imageViewDrugItem1);
				holder.firstNameText = (TextView) convertView.findViewById(R.id.textViewDrugItemName1);
				holder.firstShopText = (TextView) convertView.findViewById(R.id.textViewDrugItemShop1);
				holder.firstPriceText = (TextView) convertView.findViewById(R.id.textViewDrugItemPrice1);
				holder.firstOriginPriceText = (TextView) convertView.findViewById(R.id.textViewDrugItemOriginPrice1);
				holder.secondItemLayout = (RelativeLayout) convertView.findViewById(R.id.secondDrugItemLayout);
				holder.secondImage = (ImageView) convertView.findViewById(R.id.imageViewDrugItem2);
				holder.secondNameText = (TextView) convertView.findViewById(R.id.textViewDrugItemName2);
				holder.secondShopText = (TextView) convertView.findViewById(R.id.textViewDrugItemShop2);
				holder.secondPriceText = (TextView) convertView.findViewById(R.id.textViewDrugItemPrice2);
				holder.secondOriginPriceText = (TextView) convertView.findViewById(R.id.textViewDrugItemOriginPrice2);
				holder.stickyTopLayout = (RelativeLayout) convertView.findViewById(R.id.stickyTopLayout);													
				convertView.setTag(holder);
			} else {
				// The header is built in code rather than inflated. Its storeDrugSell child is
				// looked up inside it.
				convertView = new StoreHeaderViewLayout(context);
				headerHolder = new HeaderHolder();
				headerHolder.storeDrugSellLayout = (RelativeLayout) convertView.findViewById(R.id.storeDrugSell);													
				convertView.setTag(headerHolder);
			}
			
		} else {
			if(viewType != 0) {
				holder = (DoubleItemHolder) convertView.getTag();
			} else {
				headerHolder = (HeaderHolder) convertView.getTag();
			}
		}
		
		if(viewType == 0) {
			// Keeps the live header so notifyDataSetChanged can refresh it later.
			headerViewLayout = (StoreHeaderViewLayout)convertView;
			return convertView;
		}
		
		// Within getCount the left index is always in range, so this is non-null whenever the list
		// is non-empty.
		final VProductListFilterEntity entity = (VProductListFilterEntity)getItemByOffset(position,0);
		
		if (entity != null) {
			holder.firstItemLayout.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					openDrugDetail(entity);
				}
			});
			ImageLoader.getInstance().displayImage(
					HttpUrlStore.loadImageHttpUrlString(context, entity.getThumbnail()),
					holder.firstImage, imageOptions);
			holder.firstNameText.setText(entity.getFullname());
			
			holder.firstShopText.setText(entity.getShortname());
			
			BigDecimal dec = entity.getCityprice();
			if(dec != null) {
				holder.firstPriceText.setText(StringUtils2.getBigDecimalStringPrice(dec));
			} else {
				holder.firstPriceText.setText("");
			}
			
			dec = entity.getMarketprice();
			// The market price shows, struck through, only when it is strictly above the city
			// price. For example, market 12.00 against city 9.90 shows it, while equal prices hide
			// it.
			if(dec != null && entity.getCityprice() != null && entity.getMarketprice().compareTo(entity.getCityprice()) == 1) {
				holder.firstOriginPriceText.setVisibility(View.VISIBLE);
				holder.firstOriginPriceText.setText(StringUtils2.getBigDecimalStringPrice(dec));				
				holder.firstOriginPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线  
			} else {
				holder.firstOriginPriceText.setVisibility(View.GONE);
			}

		} 
		
		// Null on the last row when the item count is odd, since that row holds only a left item.
		final VProductListFilterEntity secondEntity = (VProductListFilterEntity)getItemByOffset(position,1);
		if(secondEntity != null) {
			
			holder.secondItemLayout.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					openDrugDetail(secondEntity);
				}
			});
			
			// Made visible again because a recycled row may have had it hidden by the blank branch
			// below.
			holder.secondImage.setVisibility(View.VISIBLE);
			
			ImageLoader.getInstance().displayImage(
					HttpUrlStore.loadImageHttpUrlString(context, secondEntity.getThumbnail()),
					holder.secondImage, imageOptions);
			
			holder.secondNameText.setText(secondEntity.getFullname());
			
			holder.secondShopText.setText(secondEntity.getShortname());
			
			BigDecimal dec = secondEntity.getCityprice();
			if(dec != null) {
			    holder.secondPriceText.setText(StringUtils2.getBigDecimalStringPrice(dec));
			} else {
			    holder.secondPriceText.setText("");
			}
				
			//标准价格
			dec = secondEntity.getMarketprice();
			if(dec != null && secondEntity.getCityprice() != null && secondEntity.getMarketprice().compareTo(secondEntity.getCityprice()) == 1) {
				holder.secondOriginPriceText.setVisibility(View.VISIBLE);
				holder.secondOriginPriceText.setText(StringUtils2.getBigDecimalStringPrice(dec));				
				holder.secondOriginPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线  
			} else {
				holder.secondOriginPriceText.setVisibility(View.GONE);
			}
			
		} else if(position == getCount() - 1) {
			
			// The single-item last row: clearing the listener stops a tap on the empty half from
			// opening stale data. The text is blanked so a reused row shows nothing left over.
			holder.secondItemLayout.setOnClickListener(null);
			
			holder.secondImage.setVisibility(View.GONE);
			holder.secondNameText.setText("");
			holder.secondShopText.setText("");
			holder.secondPriceText.setText("");
			holder.secondOriginPriceText.setVisibility(View.GONE);
		}
		
		if(position == 1) {			
			// Only the first product row shows the sticky top layout. Every other row hides it,
			// which also resets reused views.
			holder.stickyTopLayout.setVisibility(View.VISIBLE);
		} else {			
			holder.stickyTopLayout.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public long getItemId(int position) {
		// A row's id is its position, so ids shift whenever items are added or removed.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		if(position == 0) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	/**
	 * Caches the view lookups for both halves of a pair row. It is stored as the row's tag so
	 * reuse skips findViewById.
	 */
	private class DoubleItemHolder {
		private RelativeLayout firstItemLayout;
		private ImageView firstImage;
		private TextView firstNameText;
		private TextView firstShopText;
		private TextView firstPriceText;
		private TextView firstOriginPriceText;
		
		private RelativeLayout secondItemLayout;
		private ImageView secondImage;
		private TextView secondNameText;
		private TextView secondShopText;
		private TextView secondPriceText;
		private TextView secondOriginPriceText;
		
		private RelativeLayout stickyTopLayout;
	}
	
	private class HeaderHolder {		
		private RelativeLayout storeDrugSellLayout;
	}
	
	
	/**
	 * Returns null until the header row has been rendered at least once.
	 */
	public StoreHeaderViewLayout getHeaderViewLayout() {
		return headerViewLayout;
	}
}
