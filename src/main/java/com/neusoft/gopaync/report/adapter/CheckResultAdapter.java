/*
 * Binds one lab result item per row, showing its name, value, reference range with unit, and an
 * icon chosen from its normal flag. Rows are recycled through a view holder stored as the row's
 * tag, so every field is set again on each bind.
 */
package com.neusoft.gopaync.report.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.core.adapter.BaseListAdapter;
import com.neusoft.gopaync.report.data.CheckResultResponse;

import java.util.List;

/**
 * 检验检查报告详细list 适配器
 * 
 */
public class CheckResultAdapter extends BaseListAdapter<CheckResultResponse> {
    /** 上下文 */
    private Context context;

    /**
     * @param context 上下文
     * @param items List数据
     */
    public CheckResultAdapter(Context context, List<CheckResultResponse> items) {
        super(context, items);

        this.context = context;
    }

    @SuppressLint("InflateParams")
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckResultViewHolder viewHolder;

        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.view_resultlist_item, null);

            viewHolder = new CheckResultViewHolder();
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.textViewName);
            viewHolder.valueView = (TextView) convertView.findViewById(R.id.textViewValue);
            viewHolder.flagView = (ImageView) convertView.findViewById(R.id.imageViewHighLow);
            viewHolder.rangeView = (TextView) convertView.findViewById(R.id.textViewBase);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CheckResultViewHolder) convertView.getTag();
        }

        final CheckResultResponse item = (CheckResultResponse) getItems().get(position);
        viewHolder.nameView.setText(item.getItemName());
        viewHolder.valueView.setText(item.getResult());
        // Range and unit are joined with no separator; for example, "3.5-5.5" and "mmol/L" show as
        // "3.5-5.5mmol/L".
        String rangeText = item.getRange() + item.getUnit();
        viewHolder.rangeView.setText(rangeText);
        // Flag "1" shows the high arrow, "2" the low arrow and "3" the danger icon; any other
        // value hides the icon. Each branch sets visibility, so a recycled row never keeps an old
        // icon.
        if (item.getNormalFlag().equals("1")) {
            viewHolder.flagView.setVisibility(View.VISIBLE);
            viewHolder.flagView.setImageResource(R.drawable.ico_arrow_high);
        } else if (item.getNormalFlag().equals("2")) {
            viewHolder.flagView.setVisibility(View.VISIBLE);
            viewHolder.flagView.setImageResource(R.drawable.ico_arrow_low);
        } else if (item.getNormalFlag().equals("3")) {
            viewHolder.flagView.setVisibility(View.VISIBLE);
            viewHolder.flagView.setImageResource(R.drawable.ico_danger);
        } else {
            viewHolder.flagView.setVisibility(View.GONE);
        }
        return convertView;
    }

    /** @see #getView(int, View, ViewGroup) */
    private class CheckResultViewHolder {
        /** 项目名称 */
        private TextView nameView;
        /** 项目值 */
        private TextView valueView;
        /** 项目值剪头 */
        private ImageView flagView;
        /** 项目基础值范围 */
        private TextView rangeView;
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position.
        return position;
    }

}
