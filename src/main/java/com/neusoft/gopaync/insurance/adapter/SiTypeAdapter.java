/*
 * Shows SI types as name rows with the selection icon hidden. Enabled types are drawn in normal
 * grey and disabled ones in the hint colour, with the row and its holder reused through the view
 * tag.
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

import java.util.List;

/**
 * Comments:医保类型
 */
public class SiTypeAdapter extends BaseListAdapter<SITypeEntity> {

    /**
     * 上下文窗口
     */
    private Context context;
    /**
     * The context is kept to read colours when binding.
     */
    public SiTypeAdapter(Context ctx, List<SITypeEntity> entities) {
        super(ctx, entities);
        this.context = ctx;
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
        // The cast means the items must be SITypeEntity objects.
        SITypeEntity entity = (SITypeEntity) getItem(position);
        // The icon is hidden on every bind, so recycled rows show no selection mark.
        vHolder.iconView.setVisibility(View.INVISIBLE);
        vHolder.nameView.setText(entity.getName());
        // The text colour is set in both branches, so a recycled row never keeps the colour of an
        // enabled or disabled type bound before it.
        if(entity.isEnable()) {
            vHolder.nameView.setTextColor(context.getResources().getColor(R.color.gray_orginal));
        } else {
            vHolder.nameView.setTextColor(context.getResources().getColor(R.color.gray_hint));
        }

        return convertView;
    }

    private class ViewHolder {
        private ImageView iconView;
        private TextView nameView;
    }

}
