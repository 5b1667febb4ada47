/*
 * Renders news entries in a list with an image, title, content, read count and modification date.
 * The item list and the inflater come from BaseListAdapter. Images load through a Volley
 * ImageLoader that sits on an ImageCache and a request queue owned by this adapter. Tapping an
 * entry that has a link starts a read-count request on the server and opens WebViewActivity with
 * the link and sharing extras. It then adds one to the entry's local read count and redraws the
 * list, so the new count shows without a reload.
 */
package com.neusoft.gopaync.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.util.DateUtils2;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.adapter.BaseListAdapter;
import com.neusoft.gopaync.function.doctor.data.ImageCache;
import com.neusoft.gopaync.home.SiNewsActivity;
import com.neusoft.gopaync.home.data.ComEbDynamicEntity;
import com.neusoft.gopaync.navview.WebViewActivity;

import java.util.List;

import retrofit.client.Header;

public class NewsListAdapter extends BaseListAdapter<ComEbDynamicEntity> {

    // 列表项--视图保持
    private class NewsViewHolder {
        private ImageView faceView;
        private TextView titleView;
        private TextView contentView;
        private TextView countView;
        private TextView dateView;
    }

    // 请求队列
    private RequestQueue requestQueue = null;
    private Context context5=null;
    // 图片加载器
    private ImageLoader imageLoader = null;

    public NewsListAdapter(Context context, List<ComEbDynamicEntity> list) {
        super(context, list);
        context5=context;
        // 初始图片
        this.requestQueue = Volley.newRequestQueue(context);
        // 加入图片缓存
        this.imageLoader = new ImageLoader(this.requestQueue, new ImageCache());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        NewsViewHolder holder;
        if (null == convertView) {
            // With a null parent the root view's XML layout params are not applied, and the list
            // view supplies default params.
            convertView = getInflater().inflate(R.layout.view_home_news_list_item, null);
            holder = new NewsViewHolder();
            holder.faceView = (ImageView) convertView.findViewById(R.id.imageViewFace);
            holder.titleView = (TextView) convertView.findViewById(R.id.textViewTitle);
            holder.contentView = (TextView) convertView.findViewById(R.id.textViewContent);
            holder.countView = (TextView) convertView.findViewById(R.id.textViewCount);
            holder.dateView = (TextView) convertView.findViewById(R.id.textViewDate);
            convertView.setTag(holder);
        } else {
            holder = (NewsViewHolder) convertView.getTag();
        }

        final ComEbDynamicEntity entity = getItems().get(position);
        // A null entity leaves the row as it is, with no new content and no new click handler.
        if (null != entity) {
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 打开新闻内容
                    openNews(entity);
                }
            });

            // 图片URL
            if (StringUtils2.isNotEmpty(entity.getImgUrl())) {
                // A request is made only when the entity has an image URL. pic_backguound2 is
                // shown while the image loads and again if loading fails.
                this.imageLoader.get(entity.getImgUrl(), ImageLoader.getImageListener(
                        holder.faceView, R.drawable.pic_backguound2, R.drawable.pic_backguound2));
            }

            holder.titleView.setText(entity.getTitle());
            holder.contentView.setText(entity.getContent());
            // A negative read count is shown as zero. For example, -3 is displayed as "0阅".
            holder.countView.setText((entity.getReadNum() < 0 ? 0 : entity.getReadNum()) + "阅");
            holder.dateView.setText(DateUtils2.getStringByFormat(entity.getModifyDate(), DateUtils2.DATE_FORMAT));
        }

        return convertView;
    }

    // 打开新闻
    private void openNews(ComEbDynamicEntity entity) {

        // Tapping an entry that has no link does nothing, so its read count is neither sent nor
        // incremented.
        if (null != entity && StringUtils2.isNotEmpty(entity.getLinkUrl())) {

            // 标记已阅
            markNewsRead(entity.getId());

            Intent intent = new Intent();
            intent.setClass(this.getContext(), WebViewActivity.class);
            intent.putExtra("HOME_PAGE", entity.getLinkUrl());
            intent.putExtra("SHOW_SHARE", true); // 支持转发
            intent.putExtra("SHARE_TITLE", entity.getTitle()); // 转发标题
            intent.putExtra("SHARE_CONTENT", entity.getContent()); // 转发内容
            // The image URL, not a drawable resource id, is passed under the share-icon key.
            intent.putExtra("SHARE_ICON_RES", entity.getImgUrl()); // 转发图标
            this.getContext().startActivity(intent);
            // 阅读数加1
            entity.setReadNum(entity.getReadNum() + 1);
            notifyDataSetChanged();
        }
    }

    // 标记新闻已阅
    private void markNewsRead(Long newsId) {

        // A service proxy is built on every call against the base URL loaded from HttpUrlStore.
        ServiceBuilder<SiNewsActivity.NewsApi> serviceBuilder = new ServiceBuilder<SiNewsActivity.NewsApi>(
                this.getContext(), HttpUrlStore.loadBaseHttpUrl(this.getContext()), SiNewsActivity.NewsApi.class);

        SiNewsActivity.NewsApi newsApi = serviceBuilder.create();
        // When the proxy cannot be created or the id is null, nothing is sent and nothing is shown
        // to the user.
        if (null == newsApi || null == newsId) {
            return;
        }
        // 请求参数
        newsApi.newsReadCount(newsId, new ApiCallback<String>(this.getContext(),
                new TypeReference<String>() {
                }) {

            @Override
            public void onSuccess(int statusCode, List<Header> headers, String t) {

                // The response body is compared with "OK" ignoring case. Any other body is only
                // logged.
                if (!"OK".equalsIgnoreCase(t)) {
                    Logger.e(SiNewsActivity.class.getSimpleName(), "标记已读数失败");
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int intErrorCode, String sysRemark, Throwable throwable) {

                // 错误码在 -10 到 10 之间时提示服务端信息
                if (intErrorCode > -10 && intErrorCode < 10 && StringUtils2.isNotEmpty(sysRemark)) {
                    Toast.makeText(NewsListAdapter.this.getContext(), sysRemark, Toast.LENGTH_LONG).show();
                }
                // The remark is logged whether or not a toast was shown.
                Logger.e(SiNewsActivity.class.getSimpleName(), sysRemark);
            }
        });
    }
}
