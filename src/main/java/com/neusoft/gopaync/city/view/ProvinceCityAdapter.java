/*
 * Binds provinces and their cities to an expandable list, with one province row per group and one
 * city row per child. Rows use the view-holder pattern: a row is inflated once, its TextView is
 * kept in a holder stored as the view's tag, and recycled views reuse that holder. Group and child
 * counts and lookups come from BaseExpandableAdapter, which is given the same two lists.
 */
package com.neusoft.gopaync.city.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.region.data.GB2260Data;
import com.neusoft.gopaync.core.adapter.BaseExpandableAdapter;

import java.util.List;

public class ProvinceCityAdapter extends BaseExpandableAdapter<GB2260Data, GB2260Data> {

	/**
	 * 上下文
	 */
	private Context context;

	/**
	 * 视图加载器
	 */
	private LayoutInflater inflater;

	/**
	 * 省组
	 */
	private List<GB2260Data> groups;

	/**
	 * 市组
	 */
	private List<List<GB2260Data>> children;

	/**
	 * citys must hold one inner list per province, in the same order, because
	 * children.get(groupPosition) indexes it by province position.
	 */
	public ProvinceCityAdapter(Context context, List<GB2260Data> provinces,
			List<List<GB2260Data>> citys) {
		super(context, provinces, citys);
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.groups = provinces;
		this.children = citys;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ProvinceViewHolder holder = null;

		if (convertView == null) {
			holder = new ProvinceViewHolder();
			convertView = inflater.inflate(
					R.layout.view_region_select_item_province, null);
			holder.provinceText = (TextView) convertView
					.findViewById(R.id.textViewProvince);

			convertView.setTag(holder);
		} else {
			holder = (ProvinceViewHolder) convertView.getTag();
		}

		// The colour is set on every bind, not only at inflation, because a recycled row may come
		// from a group in the other expanded state.
		holder.provinceText.setText(groups.get(groupPosition).getName());
		if (isExpanded) {
			holder.provinceText.setTextColor(this.context.getResources()
					.getColor(R.color.bg_region_font_dark));
		} else {
			holder.provinceText.setTextColor(this.context.getResources()
					.getColor(R.color.bg_region_font_black));
		}

		return convertView;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		CityViewHolder holder = null;

		if (convertView == null) {
			holder = new CityViewHolder();
			convertView = inflater
					.inflate(R.layout.view_region_item_city, null);
			holder.cityText = (TextView) convertView
					.findViewById(R.id.textViewCity);

			convertView.setTag(holder);
		} else {
			holder = (CityViewHolder) convertView.getTag();
		}

		// Reads this class's own children reference, which is set only in the constructor, so a
		// list later swapped in through setChildList is not shown here.
		holder.cityText.setText(children.get(groupPosition).get(childPosition)
				.getName());

		return convertView;
	}

	private class CityViewHolder {

		TextView cityText;
	}

	private class ProvinceViewHolder {

		TextView provinceText;
	}
}
