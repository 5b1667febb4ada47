/*
 * Shows SI types as rows of names with the selection icon hidden. It reuses recycled rows through
 * a ViewHolder kept in the view tag.
 */
package com.neusoft.gopaync.insurance.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.core.adapter.BaseListAdapter;
import com.neusoft.gopaync.function.account.data.SITypeEntity;
import com.neusoft.gopaync.insurance.data.PersonInfoEntity;

import java.util.List;

public class SelectableSiTypeAdapter extends BaseListAdapter<SITypeEntity> {

    private PersonInfoEntity personInfo;

    public SelectableSiTypeAdapter(Context ctx, List<SITypeEntity> entities) {
        super(ctx, entities);
    }

    /**
     * Also keeps a person for the caller. getView does not read it.
     */
    public SelectableSiTypeAdapter(Context ctx, List<SITypeEntity> entities, PersonInfoEntity personInfo) {
        super(ctx, entities);
        this.personInfo = personInfo;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vHolder = null;
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.view_insurance_selected_item, null);
            vHolder = new ViewHolder();
            vHolder.iconView = (ImageView) convertView.findViewById(R.id.insurance_selected);
            vHolder.nameView = (TextView) convertView.findViewById(R.id.insurance_name);
            convertView.setTag(vHolder);
        } else {
            vHolder = (ViewHolder) convertView.getTag();
        }
        // The item from getItem is cast, so the list must hold SITypeEntity objects.
        SITypeEntity entity = (SITypeEntity) getItem(position);
        // The selection icon is hidden on every bind, so a recycled row never keeps a mark from an
        // earlier bind.
        vHolder.iconView.setVisibility(View.INVISIBLE);
        vHolder.nameView.setText(entity.getName());


        return convertView;
    }


    private class ViewHolder {
        private ImageView iconView;
        private TextView nameView;
    }

}
