/*
 * Renders area names for the left-hand list and highlights at most one row, given by
 * selectedPosition. setSelection only stores the index, so callers follow it with
 * notifyDataSetChanged. Rows are recycled through a holder kept in the view tag.
 */
package com.neusoft.gopaync.designated.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.city.data.AreaEntity;
import com.neusoft.gopaync.core.adapter.BaseListAdapter;

import java.util.List;

public class AreaListAdapter extends BaseListAdapter<AreaEntity> {
    /**
     * -1 matches no row index, so nothing is highlighted until setSelection is called.
     */
    private int selectedPosition = -1;
    public static class AreaViewHolder {
        public TextView nameText;
        public LinearLayout layoutMain;
    }

    private LayoutInflater inflater2;

    public AreaListAdapter(Context context, List<AreaEntity> list) {
        super(context, list);
        inflater2 = LayoutInflater.from(context);
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        AreaViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater2.inflate(R.layout.view_department_list_item, null);
            holder = new AreaViewHolder();
            holder.layoutMain = (LinearLayout) convertView.findViewById(R.id.layoutMain);
            holder.nameText = (TextView) convertView.findViewById(R.id.textView);
            convertView.setTag(holder);
        } else {
            holder = (AreaViewHolder) convertView.getTag();
        }
        holder.nameText.setText(getItems().get(i).getName());
        // Both branches set background and text colour, because a recycled row still carries the
        // colours from its previous position.
        if(selectedPosition == i){
            holder.layoutMain.setBackgroundColor(Color.WHITE);
            holder.nameText.setTextColor(getContext().getResources().getColor(R.color.color_main));
        }else{
            holder.layoutMain.setBackgroundColor(Color.TRANSPARENT);
            holder.nameText.setTextColor(Color.BLACK);
        }
        return convertView;
    }

    /**
     * Does not refresh the list by itself; the activity calls notifyDataSetChanged right after.
     */
    public void setSelection(int selectedPosition){
        this.selectedPosition = selectedPosition;
    }
}
