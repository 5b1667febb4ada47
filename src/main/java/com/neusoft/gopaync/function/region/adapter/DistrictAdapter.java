/*
 * Renders a flat list of GB2260Data region entries as text rows, building on BaseListAdapter for
 * item storage and the inflater. A row is inflated only when no recycled view is offered. Its
 * TextView is then kept in a holder stored as the view's tag, so reused rows skip the findViewById
 * lookup.
 */
package com.neusoft.gopaync.function.region.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.core.adapter.BaseListAdapter;
import com.neusoft.gopaync.base.region.data.GB2260Data;

import java.util.List;

/**
 * 行政省/市/区 区域通用Adapter
 */
public class DistrictAdapter extends BaseListAdapter<GB2260Data> {


    public DistrictAdapter(Context context){
        super(context);
    }

    public DistrictAdapter(Context context, List<GB2260Data> districts) {
        super(context, districts);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DistrictViewHolder districtViewHolder;
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.view_region_item_district, null);
            districtViewHolder = new DistrictViewHolder();
            districtViewHolder.districtText = (TextView)convertView.findViewById(R.id.textViewDistrict);
            convertView.setTag(districtViewHolder);
        } else {
            districtViewHolder = (DistrictViewHolder)convertView.getTag();
        }

        // A failure while filling the text is logged at debug level instead of propagating. The
        // item's stored name is then set to empty and the row shows empty text, so the shared item
        // list is changed as well.
        try {
            districtViewHolder.districtText.setText(getItems().get(position).getName());
        }catch (Exception e){//取名称失败时清空名称并显示空文本
            Logger.d(DistrictAdapter.class.getSimpleName(), e.getMessage());
            getItems().get(position).setName("");
            districtViewHolder.districtText.setText("");
        }
        return convertView;
    }

    private class DistrictViewHolder {
        private TextView districtText;
    }
}
