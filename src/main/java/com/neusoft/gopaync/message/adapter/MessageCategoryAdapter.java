/*
 * List adapter that shows message categories, each row with an icon, name, latest content and send
 * time, and opens that category's message list when tapped. getView reuses rows through a
 * ViewHolder stored in the row's tag, resets the icon to a default and cancels any pending image
 * load before binding the new item, then fills the texts and installs a click listener.
 * openCategory passes the whole category to MessageCategoryDetailActivity under the extra key
 * "MessageCategoryEntity".
 */
package com.neusoft.gopaync.message.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.util.DateUtils2;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.adapter.BaseListAdapter;
import com.neusoft.gopaync.function.doctor.data.ImageCache;
import com.neusoft.gopaync.message.MessageCategoryDetailActivity;
import com.neusoft.gopaync.message.data.MessageCategoryEntity;

import java.util.List;

/**
 * 消息分类列表：图标、分类名称、最新一条消息内容和时间。点击一行打开该分类的消息列表
 * （MessageCategoryDetailActivity，分类放在 "MessageCategoryEntity" 中传入）。
 */
public class MessageCategoryAdapter extends BaseListAdapter<MessageCategoryEntity> {

    /**
     * Caches a row's child views and its pending icon request, so a recycled row skips
     * findViewById and can cancel its last load.
     */
    private class ViewHolder {
        private ImageView iconView;
        private TextView nameView;
        private TextView contentView;
        private TextView dateView;
        private ImageLoader.ImageContainer iconRequest;
    }

    // 请求队列
    private RequestQueue requestQueue;
    // 图片加载器
    private ImageLoader imageLoader;

    public MessageCategoryAdapter(Context context, List<MessageCategoryEntity> list) {
        super(context, list);
        // Each adapter creates its own Volley queue and image loader, so icons are fetched through
        // this queue for the adapter's lifetime.
        this.requestQueue = Volley.newRequestQueue(context);
        this.imageLoader = new ImageLoader(this.requestQueue, new ImageCache());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            // Inflated with attachToRoot false because the list attaches the returned row itself.
            convertView = getInflater().inflate(R.layout.view_message_category_item, parent, false);
            holder = new ViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.imageViewIcon);
            holder.nameView = (TextView) convertView.findViewById(R.id.textViewName);
            holder.contentView = (TextView) convertView.findViewById(R.id.textViewContent);
            holder.dateView = (TextView) convertView.findViewById(R.id.textViewDate);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final MessageCategoryEntity category = getItems().get(position);

        // 回收的行先放默认图标，有图标地址时再加载
        if (holder.iconRequest != null) {
            // Cancelling stops an image still loading for the row's previous item from landing on
            // the item now shown.
            holder.iconRequest.cancelRequest();
            holder.iconRequest = null;
        }
        holder.iconView.setImageResource(R.drawable.pic_backguound2);
        if (StringUtils2.isNotEmpty(category.getImgUrl())) {
            // Placeholder and error image are both the default, so a failed or slow load leaves
            // the default icon.
            holder.iconRequest = imageLoader.get(category.getImgUrl(), ImageLoader.getImageListener(
                    holder.iconView, R.drawable.pic_backguound2, R.drawable.pic_backguound2));
        }
        holder.nameView.setText(category.getCategoryName());
        holder.contentView.setText(category.getContent());
        if (category.getSendDate() != null) {
            holder.dateView.setText(DateUtils2.getStringByFormat(category.getSendDate(), DateUtils2.DATE_FORMAT));
        } else {
            // Cleared explicitly so a recycled row does not keep the date of its previous item.
            holder.dateView.setText("");
        }

        // A new listener replaces the old one on each bind, so a tap always opens the item now
        // shown.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCategory(category);
            }
        });
        return convertView;
    }

    // 打开分类下的消息列表
    private void openCategory(MessageCategoryEntity category) {
        Intent intent = new Intent();
        intent.setClass(getContext(), MessageCategoryDetailActivity.class);
        // The detail activity must read the category back under this exact key.
        intent.putExtra("MessageCategoryEntity", category);
        getContext().startActivity(intent);
    }
}
