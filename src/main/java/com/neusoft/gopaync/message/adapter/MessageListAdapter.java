/*
 * Binds each message in the list to a reusable row that shows its title, content and formatted
 * send time, and makes tapping the row open the detail screen with that message attached. getView
 * inflates the row layout only when no recycled view is given. It caches the three text views in a
 * ViewHolder stored as the view's tag, then fills them from the item at the requested position.
 */
package com.neusoft.gopaync.message.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.util.DateUtils2;
import com.neusoft.gopaync.core.adapter.BaseListAdapter;
import com.neusoft.gopaync.message.MessageDetailActivity;
import com.neusoft.gopaync.message.data.MessageDto;

import java.util.List;

/**
 * 系统/个人消息列表：标题、内容摘要和发送时间。点击一行打开消息详情
 * （MessageDetailActivity，消息放在 "MessageDto" 中传入，详情按其 id 查询）。
 */
public class MessageListAdapter extends BaseListAdapter<MessageDto> {

    /**
     * Holds a row's text views so that a recycled row skips the findViewById lookups; it is
     * attached as the view's tag and read back on reuse.
     */
    private class ViewHolder {
        private TextView titleView;
        private TextView contentView;
        private TextView dateView;
    }

    public MessageListAdapter(Context context, List<MessageDto> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            convertView = getInflater().inflate(R.layout.view_message_list_item, parent, false);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.textViewTitle);
            holder.contentView = (TextView) convertView.findViewById(R.id.textViewContent);
            holder.dateView = (TextView) convertView.findViewById(R.id.textViewDate);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The final local is what the click listener captures. The listener is replaced on every
        // call, so a recycled row opens the message it shows now, not the one it showed before.
        final MessageDto message = getItems().get(position);
        holder.titleView.setText(message.getTitle());
        holder.contentView.setText(message.getContent());
        // The date is cleared when there is none, because a recycled row would otherwise keep the
        // previous item's date.
        if (message.getCreateDate() != null) {
            holder.dateView.setText(DateUtils2.getStringByFormat(message.getCreateDate(), DateUtils2.DATE_FORMAT));
        } else {
            holder.dateView.setText("");
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getContext(), MessageDetailActivity.class);
                // putExtra accepts the whole object because MessageDto implements Serializable.
                intent.putExtra("MessageDto", message);
                getContext().startActivity(intent);
            }
        });
        return convertView;
    }
}
