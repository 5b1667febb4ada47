/*
 * Fills each row of the login history list with one string from the adapter's items. getView
 * inflates a row and caches its text view in a ViewHolder tag only when no recycled row is given;
 * a reused row gets its holder back from the tag instead of searching the layout again.
 */
package com.neusoft.gopaync.account.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.core.adapter.BaseListAdapter;

import java.util.List;

/**
 * 登录历史的显示
 */
public class LoginHistoryAdapter extends BaseListAdapter<String> {

    public LoginHistoryAdapter(Context context, List<String> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            LayoutInflater inflater = getInflater();
            convertView = inflater.inflate(R.layout.view_login_history_item, null);
            viewHolder = new ViewHolder();
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.textViewName);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The row text is the item at this position, shown unchanged.
        String item = (String) getItems().get(position);
        viewHolder.nameView.setText(item);
        return convertView;
    }

    /**
     * Holds the row's name view so findViewById runs once per inflated row.
     */
    private class ViewHolder {
        private TextView nameView;
    }

}
