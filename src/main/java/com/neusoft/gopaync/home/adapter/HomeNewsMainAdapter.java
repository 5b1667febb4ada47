/*
 * Binds news entries (image, title, summary, read count, date) into RecyclerView rows and opens a
 * tapped entry's link. Images load through a Volley ImageLoader backed by a BitmapCache, both
 * owned by this adapter. A row tap is throttled, then openNewsLink reports the read through the
 * NewsApi service. The reply decides whether the local read count is bumped and the list redrawn,
 * and both reply paths then open the link in WebViewActivity.
 */
package com.neusoft.gopaync.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.baidu.mapapi.BMapManager;
import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.util.DateUtils2;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.function.doctor.data.BitmapCache;
import com.neusoft.gopaync.home.SiNewsActivity;
import com.neusoft.gopaync.home.data.ComEbDynamicEntity;
import com.neusoft.gopaync.navview.WebViewActivity;

import java.util.List;

import retrofit.client.Header;

/**
 * 资讯列表Adapter
 */
public class HomeNewsMainAdapter extends RecyclerView.Adapter<HomeNewsMainAdapter.ViewHolder> {

    private Context context;
    private final LayoutInflater inflater;

    private List<ComEbDynamicEntity> newsEntities;

    // 请求队列
    private RequestQueue requestQueue;
    // 图片加载对象
    private ImageLoader imageLoader;

    public HomeNewsMainAdapter(Context context, List<ComEbDynamicEntity> newsEntities) {
        this.context = context;
        this.newsEntities = newsEntities;
        this.inflater = LayoutInflater.from(context);

        // Each adapter instance creates its own Volley request queue; the ImageLoader reuses
        // bitmaps held in the BitmapCache.
        requestQueue = Volley.newRequestQueue(context);
        imageLoader = new ImageLoader(requestQueue, new BitmapCache());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.view_home_news_main_list_item, viewGroup, false);
        ViewHolder holder = new ViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        final ComEbDynamicEntity entity = newsEntities.get(i);

        // A new listener is created on every bind, so its lastClickTime starts at 0 and the first
        // tap after a rebind always goes through.
        viewHolder.layoutMain.setOnClickListener(new View.OnClickListener() {
            private long lastClickTime = 0;

            @Override
            public void onClick(View v) {
                // 10秒内不重复处理点击
                long currentTime = System.currentTimeMillis();
                // Accepts a tap only if more than 10000 ms passed since the last accepted one;
                // e.g. taps at 0 s and 4 s handle only the first, and a tap at 11 s is handled
                // again.
                if (currentTime - lastClickTime > 10000L) {
                    lastClickTime = currentTime;
                } else {
                    return;
                }
                // Entries without a link do nothing, although the tap still starts the 10 second
                // window.
                if (entity != null && StringUtils2.isNotEmpty(entity.getLinkUrl())) {
                    openNewsLink(entity.getId(), entity);
                }
            }
        });

        // The same drawable serves as loading placeholder and error image; entries with an empty
        // image URL start no load.
        if (StringUtils2.isNotEmpty(entity.getImgUrl())) {
            imageLoader.get(entity.getImgUrl(), ImageLoader.getImageListener(
                    viewHolder.imageFace, R.drawable.pic_backguound2, R.drawable.pic_backguound2));
        }
        viewHolder.titleText.setText(entity.getTitle());
        viewHolder.contentText.setText(entity.getContent());
        // Negative read counts show as zero, e.g. -3 becomes "0阅".
        viewHolder.countText.setText((entity.getReadNum() < 0 ? 0 : entity.getReadNum()) + "阅");
        viewHolder.dateText.setText(DateUtils2.getStringByFormat(entity.getModifyDate(), DateUtils2.NEWS_DATE_FORMAT));
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout layoutMain;
        private ImageView imageFace;
        private TextView titleText;
        private TextView contentText;
        private TextView countText;
        private TextView dateText;

        public ViewHolder(View itemView) {
            super(itemView);
            layoutMain = (LinearLayout) itemView.findViewById(R.id.layoutMain);
            imageFace = (ImageView) itemView.findViewById(R.id.imageViewFace);
            titleText = (TextView) itemView.findViewById(R.id.textViewTitle);
            contentText = (TextView) itemView.findViewById(R.id.textViewContent);
            countText = (TextView) itemView.findViewById(R.id.textViewCount);
            dateText = (TextView) itemView.findViewById(R.id.textViewDate);
        }

    }

    /**
     * Builds the NewsApi service against the stored base URL, then reports the read;
     * WebViewActivity is only opened from the callbacks, so a null service or null id means the
     * link is never opened.
     */
    private void openNewsLink(Long newsId, final ComEbDynamicEntity entity) {
        // 初始化服务类
        ServiceBuilder serviceBuilder = new ServiceBuilder(
                BMapManager.getContext(),
                HttpUrlStore.loadBaseHttpUrl(BMapManager.getContext()),
                SiNewsActivity.NewsApi.class);
        final SiNewsActivity.NewsApi languageService = (SiNewsActivity.NewsApi) serviceBuilder.create();

        if (languageService == null || newsId == null) {
            return;
        }
        languageService.newsReadCount(newsId,
                new ApiCallback<String>(BMapManager.getContext(), new TypeReference<String>() {
                }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, String responseBody) {
                // Only the reply "OK", in any letter case, counts as success; the link opens
                // either way.
                if (!"OK".equalsIgnoreCase(responseBody)) {
                    // 标记已读失败
                    Logger.e(SiNewsActivity.class.getSimpleName(), "标记已读数失败");
                } else {
                    // 修改阅读数
                    entity.setReadNum(entity.getReadNum() + 1);
                    // Changes only the local entity, then redraws the whole list so the row shows
                    // the new count.
                    HomeNewsMainAdapter.this.notifyDataSetChanged();
                }
                // 打开连接
                Intent intent = new Intent();
                intent.setClass(BMapManager.getContext(), WebViewActivity.class);
                intent.putExtra("HOME_PAGE", entity.getLinkUrl());
                // The success path adds share extras built from the entity's title, content and
                // image URL; the failure path sends only the link.
                intent.putExtra("SHOW_SHARE", true);
                intent.putExtra("SHARE_TITLE", entity.getTitle());
                intent.putExtra("SHARE_CONTENT", entity.getContent());
                intent.putExtra("SHARE_ICON_RES", entity.getImgUrl());
                // FLAG_ACTIVITY_NEW_TASK is needed for startActivity from a context that is not an
                // Activity, which BMapManager.getContext() may be.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                BMapManager.getContext().startActivity(intent);
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode,
                                  String remark, Throwable throwable) {
                // Remarks are toasted only for error codes from -9 to 9 and only when non-empty;
                // e.g. code 3 shows a toast while code 404 is only logged. The link still opens
                // afterwards.
                if (errorCode > -10 && errorCode < 10) {
                    if (StringUtils2.isNotEmpty(remark)) {
                        Toast.makeText(BMapManager.getContext(),
                                remark, Toast.LENGTH_LONG)
                                .show();
                    }
                }
                Logger.e(SiNewsActivity.class.getSimpleName(), remark);

                // 打开连接
                Intent intent = new Intent();
                intent.setClass(BMapManager.getContext(), WebViewActivity.class);
                intent.putExtra("HOME_PAGE", entity.getLinkUrl());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                BMapManager.getContext().startActivity(intent);
            }
        });
    }

}
