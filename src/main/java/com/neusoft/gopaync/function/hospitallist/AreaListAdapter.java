/*
 * Adapts a list of AreaEntity items to list rows that show only each area's name, reusing rows
 * through a view holder kept in the view's tag.
 */
package com.neusoft.gopaync.function.hospitallist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.city.data.AreaEntity;
import com.neusoft.gopaync.core.adapter.BaseListAdapter;

import java.util.List;

public class AreaListAdapter extends BaseListAdapter<AreaEntity> {

    private class AreaViewHolder {
        private TextView areaName;
    }

    public AreaListAdapter(Context context, List<AreaEntity> dataList) {
        super(context, dataList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        AreaViewHolder areaViewHolder;
        // A fresh row is inflated and tagged with a new holder only when no recycled view is
        // offered; otherwise the holder stored on the recycled view is reused, which avoids
        // repeating the findViewById lookups.
        if (convertView == null) {
            areaViewHolder = new AreaViewHolder();
            view = getInflater().inflate(R.layout.view_area_item, null);
            areaViewHolder.areaName = (TextView) view.findViewById(R.id.textViewAreaName);
            view.setTag(areaViewHolder);
        } else {
            areaViewHolder = (AreaViewHolder) convertView.getTag();
        }

        AreaEntity entity = getItems().get(position);
        areaViewHolder.areaName.setText(entity.getName());

        return view;
    }
}
