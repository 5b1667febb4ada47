/*
 * Renders each organisation's hospital name in gray for the right-hand list. The list it wraps is
 * the same instance the activity clears, refills and filters, so it shows changes after
 * notifyDataSetChanged. Rows are recycled through a holder stored in the view tag, which avoids
 * repeated findViewById calls.
 */
package com.neusoft.gopaync.designated.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.core.adapter.BaseListAdapter;
import com.neusoft.gopaync.designated.data.ComMzPubHosEntity;

import java.util.List;

public class OrgListAdapter2 extends BaseListAdapter<ComMzPubHosEntity> {
    public static class OrgViewHolder {
        public TextView nameText;
    }

    LayoutInflater inflater3;

    public OrgListAdapter2(Context context, List<ComMzPubHosEntity> list) {
        super(context, list);
        inflater3 = LayoutInflater.from(context);
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        OrgViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater3.inflate(R.layout.view_org_sublist_item, null);
            holder = new OrgViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.subTextView);
            convertView.setTag(holder);
        } else {
            holder = (OrgViewHolder) convertView.getTag();
        }
        holder.nameText.setText(getItems().get(i).getHosName());
        // The colour is applied on every bind, so recycled rows always end up gray.
        holder.nameText.setTextColor(getContext().getResources().getColor(R.color.gray));
        return convertView;
    }
}
