/*
 * Shows each prescription line of a settlement as a row with the item name and quantity beside its
 * formatted total cost, and reuses rows through a holder kept in the view's tag.
 */
package com.neusoft.gopaync.paycost.clinic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.adapter.BaseListAdapter;
import com.neusoft.gopaync.paycost.clinic.data.HisRecipeDetailEntity;

import java.util.List;

/**
 * 门诊缴费明细Adapter
 */
public class RecipeDetailAdapter extends BaseListAdapter<HisRecipeDetailEntity> {

	private LayoutInflater inflater;

	/**
	 * 构造函数
	 */
	public RecipeDetailAdapter(Context context, List<HisRecipeDetailEntity> items) {
		super(context, items);
		// Created once here from the constructor's context and reused for every newly inflated
		// row.
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.view_clinic_payment_detail_item, null);

			holder = new ViewHolder();

			holder.nameView = (TextView) convertView.findViewById(R.id.textViewName);
			holder.priceView = (TextView) convertView.findViewById(R.id.textViewPrice);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 获得每项数据
		final HisRecipeDetailEntity item = getItems().get(position);
		// Example: an item named Saline with quantity 2 is shown as Salinex2, with no space around
		// the x. getQty() must not return null, because toString is called on it directly.
		holder.nameView.setText(item.getItemName() + "x" + item.getQty().toString());
		holder.priceView.setText(StringUtils2.getBigDecimalStringPrice(item.getTotCost()));
		return convertView;
	}

	public static class ViewHolder {
		// 名称
		private TextView nameView;
		// 价格
		private TextView priceView;
	}
}
