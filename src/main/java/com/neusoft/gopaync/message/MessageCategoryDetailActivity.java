/*
 * Shows the paged messages of one category in a swipe-to-load list; the category entity arrives as
 * a serialized intent extra. onCreate wires the views, reads the category and registers the swipe
 * handlers. The first fetch happens in onResume, so every return to the screen reloads the first
 * page. Pull-down and load-more both go through loadMessages, which shares the messages list with
 * the adapter and keeps the last returned page number in pageNo. Each call ends whichever swipe
 * indicator started it, on success and on failure.
 */
package com.neusoft.gopaync.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.util.BadgeUtils;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.util.PrefUtils;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.function.pagination.PaginationEntity;
import com.neusoft.gopaync.message.adapter.MessageDetailAdapter;
import com.neusoft.gopaync.message.api.MessageApi;
import com.neusoft.gopaync.message.data.MessageCategoryDto;
import com.neusoft.gopaync.message.data.MessageCategoryEntity;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;

public class MessageCategoryDetailActivity extends SiActivity {

    private SwipeToLoadLayout swipeLayout;

    private RecyclerView recyclerView;

    private MessageDetailAdapter adapter;

    /**
     * The same list instance the adapter renders; the callbacks change it in place and then notify
     * the adapter, so it must not be reassigned.
     */
    private List<MessageCategoryDto> messages;

    private MessageCategoryEntity category;

    LinearLayoutManager layoutManager;

    /**
     * Page number last reported by the server; load-more requests the page after it.
     */
    private int pageNo = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_category_detail);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.msgSwipeLoadView);
        recyclerView = (RecyclerView) findViewById(R.id.swipe_target);
    }

    @Override
    protected void initData() {
        // finish() does not stop onCreate, so the rest of the setup below still runs when the
        // category is missing.
        readCategoryIntent();

        ActionBarHelper.getTitleAndBackActionBar(
                getSupportActionBar(), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                }, getResources().getString(R.string.message_list));

        layoutManager = new LinearLayoutManager(this);

        messages = new ArrayList<>();
        adapter = new MessageDetailAdapter(this, messages);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(false);

        // Both gestures are enabled; initEvent maps pull-down to loadMessages(false) and load-more
        // to loadMessages(true).
        swipeLayout.setLoadMoreEnabled(true);
        swipeLayout.setRefreshEnabled(true);
    }

    @Override
    protected void initEvent() {
        swipeLayout.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                loadMessages(true);
            }
        });

        swipeLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadMessages(false);
            }
        });
    }

    private void readCategoryIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // The key must match what the launching screen puts in the intent; a missing extra gives
        // null and closes the screen.
        category = (MessageCategoryEntity)intent.getSerializableExtra("MessageCategoryEntity");
        // A category without an id cannot be queried, because its id is the first parameter of the
        // list request.
        if (category == null || category.getCategoryId() == null) {
            finish();
        }
    }



    /**
     * When refresh is true, the next page is fetched and appended; when false, page 1 is fetched
     * and replaces the list.
     */
    private void loadMessages(final boolean refresh) {

        //清楚通知
        JPushInterface.clearAllNotifications(this);

        // Example: after a load returns pageNo 3, load-more asks for page 4. A pull-down always
        // asks for page 1, and pageNo is then reset from that response.
        int pageNumber = 1;
        if (refresh) {
            pageNumber = pageNumber + pageNo;
        }

        final CookieStore cookieStore = new CookieStore(this);
        MessageApi messageApi = new ServiceBuilder<>(this
                , HttpUrlStore.loadBaseHttpUrl(this), MessageApi.class).setCookie(cookieStore).create();
        // Without an API instance no callback will fire, so the indicator that triggered this call
        // is stopped here.
        if (messageApi == null) {
            if (refresh) {
                swipeLayout.setLoadingMore(false);
            } else {
                swipeLayout.setRefreshing(false);
            }
            return;
        }

        messageApi.getCategoryList(String.valueOf(category.getCategoryId()),String.valueOf(pageNumber), new ApiCallback<PaginationEntity<MessageCategoryDto>>(this
                , new TypeReference<PaginationEntity<MessageCategoryDto>>() {
        }) {

            @Override
            public void onSuccess(int statusCode, List<Header> headers
                    , PaginationEntity<MessageCategoryDto> data) {
                // A first-page load discards the old rows; a load-more keeps them and appends.
                if (!refresh) {
                    messages.clear();
                }
                // A null body leaves pageNo unchanged, so the next load-more requests the same
                // page again.
                if (data != null) {
                    pageNo = data.getPageNo();
                    messages.addAll(data.getList());
                }
                adapter.notifyDataSetChanged();
                if (messages.isEmpty()) {
                }
                if (refresh) {
                    swipeLayout.setLoadingMore(false);
                } else {
                    swipeLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int serviceErrCode
                    , String errMsg, Throwable errThrowable) {
                // Only service codes from -9 to 9 that carry a non-empty message reach the user.
                // For example, code 3 shows a toast, while code 10 is only logged.
                if (serviceErrCode > -10 && serviceErrCode < 10) {
                    if (StringUtils2.isNotEmpty(errMsg)) {
                        Toast.makeText(MessageCategoryDetailActivity.this, errMsg, Toast.LENGTH_LONG).show();
                    }
                }
                Logger.e(MessageCategoryDetailActivity.class.getSimpleName(), errMsg);
                if (refresh) {
                    swipeLayout.setLoadingMore(false);
                } else {
                    swipeLayout.setRefreshing(false);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadMessages(false);
        // Each resume resets the launcher badge and clears the stored "BADGE_NUM" preference.
        BadgeUtils.resetBadgeCount(getApplicationContext(),R.drawable.ico_red_circle);
        PrefUtils.clearSharePref(getApplicationContext(),"BADGE_NUM");
    }
}
