/*
 * Shows a paged list of news items for the city saved in CityPrefs; pulling down reloads page one
 * and pulling up loads the next page. loadNews is the only fetch path: its callback replaces or
 * extends the list behind the adapter, stores the server's page number in pageNo, shows the empty
 * view when the list has no items, and stops whichever swipe indicator started the request.
 * onResume runs a refresh every time the screen appears, which also makes the first load.
 */
package com.neusoft.gopaync.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.city.info.CityPrefs;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.function.actionbar.ToolbarHelper;
import com.neusoft.gopaync.function.pagination.PaginationEntity;
import com.neusoft.gopaync.home.adapter.NewsListAdapter;
import com.neusoft.gopaync.home.data.ComEbDynamicEntity;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * 社保新闻列表
 */
public class SiNewsActivity extends SiActivity {
    // 数据显示
    private ListView listView;
    /**
     * Wraps newsList itself, so the list must be changed in place and never swapped for a new one.
     */
    private NewsListAdapter adapter;
    // 下拉刷新操作
    private SwipeToLoadLayout swipeLayout;
    // 空记录处理
    private RelativeLayout emptyView;
    /**
     * Every path in this class shows emptyLabel and hides emptyNetLabel.
     */
    private TextView emptyLabel, emptyNetLabel;

    // 数据变量
    private List<ComEbDynamicEntity> newsList;
    // 当前页码
    private int pageNo = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sinews);

        initView();
        initData();
        initEvent();

    }

    @Override
    protected void initView() {
        listView = (ListView) this.findViewById(R.id.swipe_target);
        swipeLayout = (SwipeToLoadLayout) this.findViewById(R.id.msgSwipeLoadView);
        emptyView = (RelativeLayout) findViewById(R.id.emptyView);
        emptyLabel = (TextView) findViewById(R.id.emptyLabel);
        emptyNetLabel = (TextView) findViewById(R.id.emptyNetLabel);

        swipeLayout.setLoadMoreEnabled(true);
        swipeLayout.setRefreshEnabled(true);

        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        ToolbarHelper.getTitleAndBackToolBar(toolbar, new View.OnClickListener() {
            public void onClick(View v) {
                SiNewsActivity.this.onBackPressed();
            }
        }, getResources().getString(R.string.main_news_title));

        // The adapter keeps this same list instance, so clear, addAll and notifyDataSetChanged in
        // the callback update the view directly.
        newsList = new ArrayList<ComEbDynamicEntity>();
        adapter = new NewsListAdapter(this, newsList);
        listView.setAdapter(adapter);
        emptyLabel.setVisibility(View.VISIBLE);
        emptyNetLabel.setVisibility(View.GONE);
        // Hidden until a callback sets it as the ListView's empty view, which the ListView then
        // shows only while the adapter has no items.
        emptyView.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initEvent() {
        // A pull-up appends the next page; a pull-down replaces the list with page one.
        swipeLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            public void onLoadMore() {
                loadNews(true);
            }
        });
        swipeLayout.setOnRefreshListener(new OnRefreshListener() {
            public void onRefresh() {
                loadNews(false);
            }
        });
    }

    /**
     * With pageNo 3, loadMore requests page 4 and a refresh requests page 1; pageNo changes only
     * when a non-null response arrives, and it takes the server's page number rather than
     * requestPage.
     */
    private void loadNews(final boolean loadMore) {
        // 请求页码
        final int requestPage = (loadMore)?pageNo+1:1;

        NewsApi msgApi = new ServiceBuilder<NewsApi>(this,
                HttpUrlStore.loadBaseHttpUrl(this), NewsApi.class).create();
        if (msgApi == null) {
            return;
        }
        // The city id from CityPrefs and the page number both travel as path segments.
        msgApi.getSiNewsList(CityPrefs.getCityId(this), String.valueOf(requestPage), new com.neusoft.gopaync.base.http.ApiCallback<PaginationEntity<ComEbDynamicEntity>>(
                this, new TypeReference<PaginationEntity<ComEbDynamicEntity>>() {
        }) {
            public void onSuccess(int statusCode, List<Header> headers, PaginationEntity<ComEbDynamicEntity> response) {

                // Clearing happens before the null check, so a refresh with a null body empties
                // the list.
                if (!loadMore) {
                    newsList.clear();
                }
                if (response != null) {
                    // 更新分页的信息数据
                    pageNo = response.getPageNo();

                    newsList.addAll(response.getList());
                }
                adapter.notifyDataSetChanged();
                // The empty view is attached only when no items remain; the ListView shows it
                // automatically while the adapter is empty.
                if (newsList.isEmpty()) {
                    emptyLabel.setVisibility(View.VISIBLE);
                    emptyNetLabel.setVisibility(View.GONE);
                    listView.setEmptyView(emptyView);
                }
                // Stops the indicator that matches the gesture that started this request.
                if (loadMore) {
                    swipeLayout.setLoadingMore(false);
                } else {
                    swipeLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String message, Throwable error) {
                // Shows a toast only for error codes from -9 to 9 when a message is present; for
                // example code 5 with a message shows it, while code 404 is only logged.
                if ((errorCode > -10 && errorCode < 10) && StringUtils2.isNotEmpty(message)) {
                    Toast.makeText(SiNewsActivity.this, message, Toast.LENGTH_LONG).show();
                }
                Logger.e(SiNewsActivity.class.getSimpleName(), message);

                // Items already shown are kept on failure; the attached empty view appears only if
                // the list is empty.
                emptyLabel.setVisibility(View.VISIBLE);
                emptyNetLabel.setVisibility(View.GONE);
                listView.setEmptyView(emptyView);

                if (loadMore) {
                    swipeLayout.setLoadingMore(false);
                } else {
                    swipeLayout.setRefreshing(false);
                }
            }

        });
    }

    //页面显示时刷新新闻列表
    protected void onResume() {
        super.onResume();

        // initData loads nothing, so this call also does the first fetch after onCreate.
        loadNews(false);
    }

    @Override
    public void onBackPressed() {
        // Back always returns RESULT_OK with an empty Intent before closing.
        this.setResult(RESULT_OK, new Intent());
        this.finish();
    }

    /**
     * Retrofit endpoints called asynchronously; path values replace the braced segments of each
     * URL.
     */
    public static interface NewsApi {
        /*
         * 增加新闻阅读数
         */
        @POST("/page/v1.0/addReadNum/{id}.action")
        public void newsReadCount(@Path("id") Long id, ApiCallback<String> callback);
        /*
         * 动态信息第三个参数是分页数据包类
         */
        @POST("/page/v1.0/ebDynamicList/{cityid}/{pageno}.action")
        public void getSiNewsList(@Path("cityid") String cityId, @Path("pageno") String pageNo, ApiCallback<PaginationEntity<ComEbDynamicEntity>> callback);
    }
}
