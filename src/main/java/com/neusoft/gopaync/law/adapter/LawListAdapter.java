/*
 * Binds each policy DTO to a list row that shows its title and its publish date, formatted with
 * DateUtils2, and opens LawDetailActivity for that DTO when the row is tapped. getView reuses
 * recycled rows through a ViewHolder stored as the view's tag, so the findViewById lookups run
 * only when a row is first inflated. The context passed to the constructor is the one used to
 * start the detail screen.
 */
package com.neusoft.gopaync.law.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.util.DateUtils2;
import com.neusoft.gopaync.core.adapter.BaseListAdapter;
import com.neusoft.gopaync.law.LawDetailActivity;
import com.neusoft.gopaync.law.data.SiPoliciesDto;

import java.util.List;

/**
 * 政策法规列表适配器
 *
 */
public class LawListAdapter extends BaseListAdapter<SiPoliciesDto> {

    /**
     * Kept here because openLawDetail needs a context to start the detail activity.
     */
    private Context context;

    public LawListAdapter(Context context, List<SiPoliciesDto> objects) {
        super(context, objects);
        this.context = context;
    }

    /**
     * 打开政策法规详细页面
     */
    private void openLawDetail(SiPoliciesDto dto) {
        Intent intent = new Intent();
        intent.setClass(context, LawDetailActivity.class);
        // The whole DTO goes under the key "SiPoliciesDto", so the detail screen must read that
        // same key; this putExtra call only compiles if the DTO is Serializable or Parcelable.
        intent.putExtra("SiPoliciesDto", dto);
        context.startActivity(intent);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {
            // The row is inflated with a null parent, so the item layout's root layout params are
            // not applied; the lint warning about this is suppressed above.
            convertView = getInflater().inflate(R.layout.view_lawlist_item,
                    null);

            viewHolder = new ViewHolder();
            viewHolder.nameText = (TextView) convertView
                    .findViewById(R.id.textViewName);
            viewHolder.dateText = (TextView) convertView
                    .findViewById(R.id.textViewDate);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final SiPoliciesDto dto = getItems().get(position);

        viewHolder.nameText.setText(
                dto.getTitle());
        viewHolder.dateText.setText(DateUtils2.getStringByFormat(
                dto.getPublishDate(), DateUtils2.DATE_FORMAT));
        // A new listener is set on every bind, so a recycled row opens the DTO it shows now rather
        // than the one it was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLawDetail(dto);
            }
        });

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // Item ids are just the row positions, so an item's id changes if the list is reordered.
        return position;
    }

    private class ViewHolder {
        private TextView nameText;
        private TextView dateText;
    }
}
