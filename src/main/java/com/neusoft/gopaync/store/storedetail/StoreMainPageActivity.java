/*
 * Shows one store's drug list in a pull-to-refresh list, with a floating cart button and a count
 * badge. The store id arrives in the "storeid" intent extra and is passed both to each list
 * request and to the in-store search screen. Pulling down reloads page 1 and replaces the rows;
 * pulling up asks for the page after the one the server last reported and appends. The drugList
 * field is shared with the adapter and changed in place, and pageNo carries the server's page
 * number from one request to the next. The cart count is fetched again on every resume while
 * logged in.
 */
package com.neusoft.gopaync.store.storedetail;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.function.drugcart.CartCountHelper;
import com.neusoft.gopaync.function.druglist.data.VProductListFilterEntity;
import com.neusoft.gopaync.function.pagination.PaginationEntity;
import com.neusoft.gopaync.store.drugcart.DrugCartActivity;
import com.neusoft.gopaync.store.drugsearch.DrugSearchActivity;
import com.neusoft.gopaync.store.storedetail.adapter.StoreDrugListAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;

public class StoreMainPageActivity extends SiActivity {
    /**
     * 药店id.
     */
    private String storeId = "";

    /**
     * Backing list handed to the adapter in setupListView; it is only cleared and appended to,
     * never replaced, so the adapter keeps seeing the same instance.
     */
    private List<VProductListFilterEntity> drugList;
    private StoreDrugListAdapter adapter;
    private PullToRefreshListView pullListView;
    /**
     * Last page number returned by the server, not the one requested; used only to work out the
     * next page on pull-up.
     */
    private int pageNo = 1; // 页码
    private ListView listView;
    private RelativeLayout stickyTopLayout;
    private LoadingDialog2 progressDialog;
    private FloatingActionButton cartButton;
    private TextView cartCountView;
    /**
     * Fetches the cart count when getData() is called in onResume and reports it through
     * onCartCountChanged, which drives the badge.
     */
    private CartCountHelper cartAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_mainpage);
        // Views must exist before initEvent attaches listeners, and initData must create drugList
        // before setupListView hands it to the adapter, so this order matters.
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        pullListView = (PullToRefreshListView) findViewById(R.id.listView);
        // BOTH turns on the pull-down and pull-up callbacks that setupListView maps to refresh and
        // load-more.
        pullListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullListView.setScrollingWhileRefreshingEnabled(true);
        // Inner ListView, kept for the image-loader scroll listener.
        listView = pullListView.getRefreshableView();

        stickyTopLayout = (RelativeLayout) findViewById(R.id.stickyTopLayout);
        // Hidden here and not made visible anywhere in this class.
        stickyTopLayout.setVisibility(View.GONE);
        progressDialog = LoadingDialog2.createProgrssDialog(this);

        cartButton = (FloatingActionButton) findViewById(R.id.fabCart);
        cartCountView = (TextView) findViewById(R.id.fabCartCount);
    }

    @Override
    protected void initData() {

        Intent intent = getIntent();
        storeId = intent.getStringExtra("storeid");
        // finish() does not end this method; the remaining setup still runs and initEvent still
        // issues the first load with this id.
        if (storeId == null || storeId.isEmpty()){
            this.finish();
        }
        // 设置店内搜索ActionBar
        ActionBarHelper.getInStoreSearchActionBar(getSupportActionBar(), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StoreMainPageActivity.this.finish();
            }
        }, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 打开店内搜索画面
                Intent intent = new Intent();
                intent.setClass(StoreMainPageActivity.this,
                        DrugSearchActivity.class);
                // Carries this store's id so the search screen is limited to the current store.
                intent.putExtra("search_store", storeId);
                StoreMainPageActivity.this.startActivity(intent);
            }
        });
        // The hint is set only when the framework action bar exists and has a custom view;
        // otherwise the search field keeps its default hint.
        if (getActionBar() != null
                && getActionBar().getCustomView() != null) {
            ((TextView) getActionBar().getCustomView().findViewById(
                    R.id.textViewSearch)).setHint(getResources().getString(
                    R.string.actionbar_search_store_drug_hint));
        }

        cartAdapter = new CartCountHelper(this) {
            @Override
            protected void onCartCountChanged(int count) {
                // Any positive count shows the badge with the number; zero or less hides it. The
                // null checks cover the badge view not yet being found.
                if (count > 0) {
                    if (cartCountView != null) {
                        cartCountView.setVisibility(View.VISIBLE);
                        cartCountView.setText(String.valueOf(count));
                    }
                } else {
                    if (cartCountView != null) {
                        cartCountView.setVisibility(View.GONE);
                    }
                }
            }
        };

        drugList = new ArrayList<VProductListFilterEntity>();
    }

    /**
     * Rounds with DecimalFormat's default half-even mode and then parses the text back: 2.6 gives
     * 3, 2.5 gives 2, 3.5 gives 4.
     */
    @SuppressLint("UseValueOf")
    public static int getIntValue(double value) {
        DecimalFormat format = new DecimalFormat("0");
        return new Double(format.format(value)).intValue();
    }

    @Override
    protected void initEvent() {

        // listView初始化
        setupListView();

        // 购物车
        cartButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(StoreMainPageActivity.this,
                        DrugCartActivity.class);
                startActivity(intent);
            }

        });
        // 初始表摘 读取
        loadDrugs(false);
    }

    /**
     * ListView初始化
     */
    private void setupListView() {

        adapter = new StoreDrugListAdapter(this, drugList, true);
        pullListView.setAdapter(adapter);

        pullListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {

                        // Timestamp shown as the "last refreshed" label in the pull header.
                        String label = DateUtils.formatDateTime(
                                StoreMainPageActivity.this,
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);
                        pullListView.getLoadingLayoutProxy()
                                .setLastUpdatedLabel(
                                        getString(R.string.pulltorefresh_last_refresh)
                                                + label);
                        // Pull-down always goes back to page 1.
                        loadDrugs(false);
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {

                        String label = DateUtils.formatDateTime(
                                StoreMainPageActivity.this,
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);
                        pullListView.getLoadingLayoutProxy()
                                .setLastUpdatedLabel(
                                        getString(R.string.pulltorefresh_last_refresh)
                                                + label);
                        // Pull-up appends the next page after pageNo.
                        loadDrugs(true);
                    }
                });

        // 在ListView滚动(Fling)过程中取消图片显示解码,避免造成滚动流畅问题
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
                .getInstance(), true, true));
    }

    /**
     * 加载药品
     */
    private void loadDrugs(final boolean isLoadMore) {
        // Example: with pageNo 3, a pull-up requests page 4, while a refresh requests page 1
        // regardless of pageNo.
        int nextPageNo = 1;
        if (isLoadMore) {
            nextPageNo = pageNo + 1;
        }

        // A new service object is built for every load, pointing at the store base URL.
        StoreDetailApi storeApi = (StoreDetailApi) new ServiceBuilder<>(this,
                HttpUrlStore.loadStoreHttpUrl(this), StoreDetailApi.class).create();
        // Without a service the refresh spinner is stopped so the pull header does not stay stuck;
        // no loading dialog is shown in this case.
        if (storeApi == null) {
            pullListView.onRefreshComplete();
            return;
        }
        // Shown before the request; both onSuccess and onFailure hide it again.
        showLD();
        storeApi.getList(storeId, String.valueOf(nextPageNo),
                new ApiCallback<PaginationEntity<VProductListFilterEntity>>(this,
                        new TypeReference<PaginationEntity<VProductListFilterEntity>>() {
                        }) {
                    @Override
                    public void onSuccess(
                            int code,
                            List<Header> headers,
                            PaginationEntity<VProductListFilterEntity> result) {
                        // On refresh the old rows are dropped first so the list holds only page 1;
                        // on load-more they are kept and the new page is appended.
                        if (!isLoadMore) {
                            drugList.clear();
                        }
                        // Expects result.getList() to be non-null.
                        drugList.addAll(result.getList());
                        // Taking the page from the response means the next pull-up follows the
                        // server's numbering, e.g. a reply reporting page 2 makes the next request
                        // ask for page 3.
                        pageNo = result.getPageNo();

                        adapter.notifyDataSetChanged();
                        pullListView.onRefreshComplete();
                        hideLD();
                    }

                    @Override
                    public void onFailure(int code, List<Header> headers,
                                          int type, String content, Throwable error) {


                        // drugList and pageNo stay as they were, so the next pull-up asks for the
                        // same page again.
                        pullListView.onRefreshComplete();
                        hideLD();
                    }

                });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // 已登录时取得购物车数量
        if (LoginModel.hasLogin()) {
            // The count comes back asynchronously through onCartCountChanged.
            cartAdapter.getData();
        } else {
            // Logged out: the badge is hidden instead of showing a stale count.
            if (cartCountView != null) {
                cartCountView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holds the "storeid" extra read in initData; it stays "" until then and may be null if the
     * extra was absent.
     */
    public String getStoreId() {
        return storeId;
    }

    public void showLD() {
        // The isShow check keeps repeated calls from stacking dialogs; hideLD likewise acts only
        // while the dialog is showing.
        if (null != progressDialog && !progressDialog.isShow()) {
            progressDialog.showLoading(null);
        }
    }

    public void hideLD() {
        if (null != progressDialog && progressDialog.isShow()) {
            progressDialog.hideLoading();
        }
    }

}
