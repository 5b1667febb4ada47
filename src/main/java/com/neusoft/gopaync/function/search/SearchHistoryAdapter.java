/*
 * Shows past search strings as one text row each, with item storage and the inflater inherited
 * from BaseListAdapter. Rows are recycled: a new row is inflated only when convertView is null,
 * and its TextView is kept in a holder set as the tag.
 */
package com.neusoft.gopaync.function.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.core.adapter.BaseListAdapter;

import java.util.List;

public class SearchHistoryAdapter extends BaseListAdapter<String> {

    /**
     * 搜索历史列表显示的Adapter
     * @param context 传入的context
     * @param names 搜索历史列表
     */
    public SearchHistoryAdapter(Context context, List<String> names){
        super(context, names);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchHistoryViewHolder searchHistoryViewHolder;
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.view_search_history_item, null);
            searchHistoryViewHolder = new SearchHistoryViewHolder();
            searchHistoryViewHolder.nameText = (TextView)convertView.findViewById(R.id.textViewName);

            convertView.setTag(searchHistoryViewHolder);
        } else {
            searchHistoryViewHolder = (SearchHistoryViewHolder)convertView.getTag();
        }

        // The stored string is shown unchanged, with no trimming or formatting.
        String name = getItems().get(position);
        searchHistoryViewHolder.nameText.setText(name);

        return convertView;
    }

    private class SearchHistoryViewHolder {
        private TextView nameText;
    }
}
