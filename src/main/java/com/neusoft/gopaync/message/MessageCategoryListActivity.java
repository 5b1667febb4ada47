/*
 * Lists the message categories, fetched in one unpaged request, and lets the user pull down to
 * reload them. The first load runs in onResume and repeats on every return to the screen; it also
 * clears pending notifications, the badge and the stored badge count. loadCategories replaces the
 * shared categories list and notifies the adapter. In both callbacks it ends the pull indicator
 * and hides the loading dialog it showed. The action bar's image button opens
 * MessageReceiveActivity.
 */
package com.neusoft.gopaync.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.base.util.BadgeUtils;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.util.PrefUtils;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.message.adapter.MessageCategoryAdapter;
import com.neusoft.gopaync.message.api.MessageApi;
import com.neusoft.gopaync.message.data.MessageCategoryEntity;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;

public class MessageCategoryListActivity extends SiActivity {

    private PullToRefreshListView pullToRefreshList;

    private ListView listView;

    private MessageCategoryAdapter adapter;

    /**
     * Shared with the adapter; it is only cleared and refilled in place, so the adapter keeps
     * seeing the same list.
     */
    private List<MessageCategoryEntity> categories;

    private LoadingDialog2 progressDialog;

    private RelativeLayout emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_category_list);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        pullToRefreshList = (PullToRefreshListView) findViewById(R.id.msgListView);
        listView = pullToRefreshList.getRefreshableView();
        // Only pull-down is enabled, because the category request takes no page number and there
        // is nothing to append.
        pullToRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshList.setScrollingWhileRefreshingEnabled(true);

        // Created once and reused: loadCategories shows it and both callbacks hide it.
        progressDialog = LoadingDialog2.createProgrssDialog(this);

        emptyView = (RelativeLayout) findViewById(R.id.emptyView);
    }

    @Override
    protected void initData() {
        ActionBarHelper.getTitleBackImgbtnActionBar(
                getSupportActionBar()
                , new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(MessageCategoryListActivity.this, MessageReceiveActivity.class);
                        startActivity(intent);
                    }
                }, getString(R.string.message_title), R.drawable.ico_sz);

        // This list must exist before initEvent hands it to the adapter, which is why initData
        // runs before initEvent in onCreate.
        categories = new ArrayList<>();
    }

    @Override
    protected void initEvent() {
        // Hidden at first; it is attached only after a load returns nothing, and from then on the
        // ListView shows or hides it by the adapter's count.
        emptyView.setVisibility(View.GONE);
        adapter = new MessageCategoryAdapter(this, categories);
        pullToRefreshList.setAdapter(adapter);
        pullToRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadCategories();
            }
        });
    }

    private void loadCategories() {

        // Loading the category list dismisses every JPush notification in the tray.
        JPushInterface.clearAllNotifications(this);

        final CookieStore cookieStore = new CookieStore(this);
        MessageApi messageApi
                = new ServiceBuilder<>(this
                , HttpUrlStore.loadBaseHttpUrl(this), MessageApi.class).setCookie(cookieStore).create();
        // No callback will arrive, so the pull indicator is released here. The dialog has not been
        // shown yet, so nothing else needs undoing.
        if (messageApi == null) {
            pullToRefreshList.onRefreshComplete();
            return;
        }
        // The isShow check keeps overlapping loads, such as a pull-down during the onResume load,
        // from showing the dialog twice.
        if (progressDialog != null && !progressDialog.isShow()) {
            progressDialog.showLoading(null);
        }
        messageApi.getCategory(new ApiCallback<List<MessageCategoryEntity>>(this
                , new TypeReference<List<MessageCategoryEntity>>() {
        }) {
            @Override public void onSuccess(int statusCode, List<Header> headers, List<MessageCategoryEntity> data) {
                // Clearing first means a null body leaves the list empty, which brings up the
                // empty view.
                categories.clear();
                if (data != null) {
                    categories.addAll(data);
                }
                adapter.notifyDataSetChanged();

                if (categories.isEmpty()) {
                    listView.setEmptyView(emptyView);
                }

                pullToRefreshList.onRefreshComplete();
                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
            }

            @Override public void onFailure(int statusCode, List<Header> headers, int serviceErrCode, String errMsg, Throwable errThrowable) {
                // Same rule as the other message screens: service codes -9 to 9 with non-empty
                // text get a toast, and every failure is logged.
                if (serviceErrCode > -10 && serviceErrCode < 10) {
                    if (StringUtils2.isNotEmpty(errMsg)) {
                        Toast.makeText(MessageCategoryListActivity.this, errMsg, Toast.LENGTH_LONG).show();
                    }
                }
                Logger.e(MessageCategoryListActivity.class.getSimpleName(), errMsg);

                // The pull indicator and the dialog are released on failure as well, so neither
                // stays on screen after an error.
                pullToRefreshList.onRefreshComplete();
                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadCategories();
        BadgeUtils.resetBadgeCount(getApplicationContext(),R.drawable.ico_red_circle);
        PrefUtils.clearSharePref(getApplicationContext(),"BADGE_NUM");
    }
}
