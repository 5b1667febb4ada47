/*
 * Lists history records, one row each, with a type label, a code, and a creation date followed by
 * the date the record lapses. A tap hands the record to the hosting activity to open it. A long
 * press hands it to the activity for sharing only on versions below Lollipop. Both handlers cast
 * the adapter's context to RightsHistoryActivity, so this adapter must be built with that activity
 * as its context.
 */
package com.neusoft.gopaync.rights.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.util.DateUtils2;
import com.neusoft.gopaync.core.adapter.BaseListAdapter;
import com.neusoft.gopaync.rights.RightsHistoryActivity;
import com.neusoft.gopaync.rights.data.ComInterests;

import java.util.List;

public class RightsHistoryAdapter extends BaseListAdapter<ComInterests> {

    private Context context;

    public RightsHistoryAdapter(Context context, List<ComInterests> items) {
        super(context, items);
        this.context = context;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        RightsHistoryViewHolder holder;

        // View-holder reuse: new rows cache their three text views in the tag, and recycled rows
        // reuse them.
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.view_rights_history_item, null);

            holder = new RightsHistoryViewHolder();
            holder.typeText = (TextView) convertView.findViewById(R.id.textViewType);
            holder.codeText = (TextView) convertView.findViewById(R.id.textViewCode);
            holder.timeText = (TextView) convertView.findViewById(R.id.textViewTime);

            convertView.setTag(holder);
        } else {
            holder = (RightsHistoryViewHolder) convertView.getTag();
        }

        final ComInterests item = getItems().get(position);

        holder.typeText.setText(item.getTypeStr(context));
        holder.codeText.setText(item.getCode());

        // Both dates use the yyyy年MM月dd日 pattern. The text is split over two lines, with the
        // second line holding the lapse date inside full-width parentheses followed by 失效.
        String sFrom = DateUtils2.getStringByFormat(item.getCreateDate(), "yyyy年MM月dd日");
        String sTo = DateUtils2.getStringByFormat(item.getOverDate(), "yyyy年MM月dd日");
        holder.timeText.setText(sFrom + "\n（" + sTo + "失效）");

        // Any other context would throw ClassCastException here on the first tap.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RightsHistoryActivity) context).jumpToItem(item);
            }
        });
        // From Lollipop onward the long press does nothing beyond being consumed.
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // 低版本分享
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    ((RightsHistoryActivity) context).shareLow(item);
                }
                // Returning true marks the long press as handled on every version, so it is not
                // also treated as a normal click.
                return true;
            }
        });

        return convertView;
    }

    private class RightsHistoryViewHolder {
        private TextView typeText, codeText, timeText;
    }

    /**
     * Ids are the row positions and do not identify a record across data changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
