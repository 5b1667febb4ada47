/*
 * Shows search-history keywords as list rows, one TextView per row, and passes a tapped keyword to
 * the hosting DrugSearchActivity's putKeyWordsIntoAndSearch. Each row's holder is kept in its view
 * tag, so recycled views skip the findViewById lookup.
 */
package com.neusoft.gopaync.function.drugsearch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.core.adapter.BaseListAdapter;
import com.neusoft.gopaync.store.drugsearch.DrugSearchActivity;

import java.util.List;

/**
 * @ClassName: DrugSearchHistoryAdapter
 * @Description:历史记录适配器
 */
public class DrugSearchHistoryAdapter extends BaseListAdapter<String> {

    /**
     * The click listener casts this to DrugSearchActivity, so the constructor must receive that
     * activity or a tap throws ClassCastException.
     */
    private Context context;

    public DrugSearchHistoryAdapter(Context context, List<String> items) {
        super(context, items);
        this.context = context;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(final int position, View convertView, ViewGroup groups) {
        HistoryViewHolder holder;
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.view_drugsearch_history_item, null);

            holder = new HistoryViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.textViewName);
            convertView.setTag(holder);
        } else {
            holder = (HistoryViewHolder) convertView.getTag();
        }
        // The listener is set on every bind, not only when the view is inflated. A recycled row
        // therefore searches for its current position's keyword and not for the one it first
        // showed.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((DrugSearchActivity) context).putKeyWordsIntoAndSearch(getItems().get(position));
            }
        });
        holder.nameView.setText(getItems().get(position));
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class HistoryViewHolder {
        private TextView nameView;
    }
}
