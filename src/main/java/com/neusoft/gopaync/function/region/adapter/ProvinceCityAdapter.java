/*
 * Supplies an expandable list view with provinces as groups and each province's cities as
 * children, taken from two parallel lists given at construction. The outer index of the cities
 * list must line up with the provinces list, so group i's children are cities.get(i). Group and
 * child rows each inflate their own layout once and cache the TextView in a holder set as the view
 * tag. On reuse, only the name is rebound.
 */
package com.neusoft.gopaync.function.region.adapter;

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

/**
 * 行政省，市区通用的ExpandableListView的Adapter
 */
public class ProvinceCityAdapter extends BaseExpandableAdapter<GB2260Data,GB2260Data> {

    //行政省级数据列表
    private List<GB2260Data> provinces;
    //行政市级数据列表
    private List<List<GB2260Data>> cities;

    private Context context;
    /**
     * Built once from the constructor's context and used by both row methods to inflate group and
     * child layouts.
     */
    private LayoutInflater inflater;

    public ProvinceCityAdapter(Context context, List<GB2260Data> provinces, List<List<GB2260Data>> cities) {
        super(context, provinces, cities);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // The same list references are handed to the superclass and kept here, so both read the
        // lists the caller supplied rather than copies.
        this.provinces = provinces;
        this.cities = cities;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        ProvinceViewHolder provinceViewHolder;
        if (convertView == null) {
            provinceViewHolder = new ProvinceViewHolder();
            convertView = inflater.inflate(R.layout.view_region_item_province, null);
            provinceViewHolder.provinceName = (TextView) convertView.findViewById(R.id.textViewProvince);
            //将ProvinceViewHolder存在缓存中
            convertView.setTag(provinceViewHolder);
        } else {
            //如果缓存中存在ProvinceViewHolder就从缓存中获取
            provinceViewHolder = (ProvinceViewHolder) convertView.getTag();
        }

        // The group row shows the province at groupPosition; a position outside the provinces list
        // throws IndexOutOfBoundsException.
        provinceViewHolder.provinceName.setText(this.provinces.get(
                groupPosition).getName());

        return convertView;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        //和获取分组View一样，复用缓存的View
        CityViewHolder cityViewHolder;
        if (convertView == null) {
            cityViewHolder = new CityViewHolder();
            convertView = inflater.inflate(R.layout.view_region_item_city, null);
            cityViewHolder.cityName = (TextView) convertView.findViewById(R.id.textViewCity);
            //将CityViewHolder存在缓存中
            convertView.setTag(cityViewHolder);
        } else {
            //如果缓存中存在CityViewHolder就从缓存中获取
            cityViewHolder = (CityViewHolder) convertView.getTag();
        }

        // Children come from the inner list at groupPosition. For example, group 2, child 0 reads
        // cities.get(2).get(0), the first city of the third province.
        cityViewHolder.cityName.setText(this.cities.get(groupPosition).get(
                childPosition).getName());

        return convertView;
    }

    /**
     * 省份信息ViewHolder
     */
    private class ProvinceViewHolder {
        TextView provinceName;
    }

    /**
     * 城市信息Viewholder
     */
    private class CityViewHolder {
        TextView cityName;
    }
}
