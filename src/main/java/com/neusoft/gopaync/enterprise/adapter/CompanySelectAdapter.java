/*
 * Lists the user's authorized enterprises so one can be picked. A row whose company code equals
 * the code given at construction shows a filled check image, and every other row shows an empty
 * one. Tapping a row hands its entity to the hosting EntSelectActivity.
 */
package com.neusoft.gopaync.enterprise.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.core.adapter.BaseListAdapter;
import com.neusoft.gopaync.enterprise.EntSelectActivity;
import com.neusoft.gopaync.enterprise.data.CompanyAuthInfoEntity;

import java.util.List;

/**
 * 企业列表项，此类与 {@link CompanyAuthAdapter} 差异极小。
 *
 */
public class CompanySelectAdapter extends BaseListAdapter<CompanyAuthInfoEntity> {

    private Context context;
    /**
     * Code of the company marked as chosen, fixed at construction. It is compared with equals
     * against each row's code, so null marks no row.
     */
    private String selectedCode;

    public CompanySelectAdapter(Context context, List<CompanyAuthInfoEntity> items, String selectedCode) {
        super(context, items);
        this.context = context;
        this.selectedCode = selectedCode;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.view_entlist_item,
                    null);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.textViewName);
            holder.codeView = (TextView) convertView
                    .findViewById(R.id.textViewCode);
            // The shared row layout's delete icon slot is reused here as the check mark.
            holder.checkImage = (ImageView) convertView
                    .findViewById(R.id.imageViewDel);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final CompanyAuthInfoEntity entity = getItems().get(position);

        // Both branches set an image, so a recycled row never keeps the previous row's check
        // state.
        if (entity.getCompanyCode().equals(selectedCode)) {
            holder.checkImage.setImageResource(R.drawable.checkbox_blue_round_h);
        } else {
            holder.checkImage.setImageResource(R.drawable.checkbox_round_n);
        }
        holder.nameView.setText(entity.getCompanyName());
        holder.codeView.setText(entity.getCompanyCode());
        // The adapter's context must be an EntSelectActivity, or the cast fails when a row is
        // tapped.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyDataSetChanged();
                ((EntSelectActivity) context).CompleteSelect(entity);//返回跳转
            }
        });

        return convertView;
    }

    /**
     * The row index serves as the id.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    private class ViewHolder {
        private TextView nameView;
        private TextView codeView;
        private ImageView checkImage;
    }


}
