/*
 * Shows the stores near the user's current address in a pull-to-refresh list, with shortcuts to
 * the order list, drug search, a fuller store list and the drug cart. onCreate runs initView,
 * initData and initEvent in that order, because each step uses the views or objects made by the
 * step before it. On every resume the address loader is queried; when it finds an address,
 * onAddressSelected copies its latitude and longitude into the shared filterData, and refresh
 * calls fetchStores, whose callback rewrites the shared stores list behind the adapter. The cart
 * badge is fetched through the cart helper only while a user is logged in.
 */
package com.neusoft.gopaync.store;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.text.format.DateUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.city.info.CityPrefs;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshBase.OnRefreshListener;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopaync.function.account.LoginCallback;
import com.neusoft.gopaync.function.account.LoginManager;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.function.address.AddressLoader2;
import com.neusoft.gopaync.function.address.data.AddressEntity;
import com.neusoft.gopaync.function.drugcart.CartCountHelper;
import com.neusoft.gopaync.function.pagination.PaginationEntity;
import com.neusoft.gopaync.function.storelist.data.StoreEntity;
import com.neusoft.gopaync.function.storelist.data.StoreFilterData;
import com.neusoft.gopaync.store.drugcart.DrugCartActivity;
import com.neusoft.gopaync.store.drugsearch.DrugSearchActivity;
import com.neusoft.gopaync.store.order.OrderListActivity;
import com.neusoft.gopaync.store.storedetail.adapter.StoreListLiteAdapter;
import com.neusoft.gopaync.store.storelist.StoreDetailListActivity;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;

/**
 * 门店列表主页
 *
 */
public class StoreListActivity extends SiActivity {

    /**
     * Inner ListView of storeListView; the empty view is attached to it rather than to the
     * pull-to-refresh wrapper.
     */
    private ListView listView;
    private TextView moreLink;
    private PullToRefreshListView storeListView;
    private RelativeLayout searchLayout;
    private RelativeLayout orderLayout;
    /**
     * Attached as the list's empty view when no stores or no address are found; tapping it runs
     * the address lookup again.
     */
    private RelativeLayout emptyView;
    private FloatingActionButton cartButton;
    private TextView cartCountView;

    private StoreListLiteAdapter adapter;
    /**
     * Backing list handed to the adapter in initEvent; fetchStores changes it in place with clear
     * and addAll and then notifies the adapter, and the field is never reassigned after initData.
     */
    private List<StoreEntity> stores;

    /**
     * Query filter sent with every store request; onAddressSelected fills its latitude and
     * longitude, and fetchStores clears its name before each request.
     */
    private StoreFilterData filterData = new StoreFilterData();

    // 当前页码
    private int pageNo = 1;
    /**
     * Finds the user's current address; its two callbacks, defined in initData, decide whether the
     * store list is loaded or the empty view is shown.
     */
    private AddressLoader2 addressLoader;
    private LoadingDialog2 loadingDialog;
    private CartCountHelper cartHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_list);

        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        // 查找Pulltorefresh ListView
        storeListView = (PullToRefreshListView) findViewById(R.id.storeListView);
        // Pulling is allowed only from the top, so the gesture always means a reload of the first
        // page.
        storeListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // 设置下拉或上拉实际发送或停留设定为：True
        storeListView.setScrollingWhileRefreshingEnabled(true);
        // 查找 list view objects and buttons
        listView = storeListView.getRefreshableView();

        orderLayout = (RelativeLayout) findViewById(R.id.orderLayout);
        searchLayout = (RelativeLayout) findViewById(R.id.searchLayout);
        moreLink = (TextView) findViewById(R.id.moreLink);
        emptyView = (RelativeLayout) findViewById(R.id.emptyView);

        loadingDialog = LoadingDialog2.createProgrssDialog(this);

        // 购物车
        cartButton = (FloatingActionButton) findViewById(R.id.fabCart);
        cartCountView = (TextView) findViewById(R.id.fabCartCount);
    }

    @Override
    protected void initData() {
        // initialize the ActionBar
        ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, getResources().getString(R.string.storelist_title));

        // Each found address starts a first-page reload through onAddressSelected; when none is
        // found, the empty view is attached so the user can tap it to retry.
        addressLoader = new AddressLoader2(this) {

            @Override
            protected void onAddressFound(AddressEntity address) {
                onAddressSelected(address);
            }

            @Override
            protected void onAddressNotFound() {
                listView.setEmptyView(emptyView);
            }
        };

        // A count above zero shows the badge with that number, for example 3 shows "3"; zero or
        // less hides it. The null checks keep this from failing if the badge view is absent from
        // the layout.
        cartHelper = new CartCountHelper(this) {

            @Override
            protected void onCountChanged(int count) {
                if (count > 0) {
                    if(cartCountView != null) {
                        cartCountView.setVisibility(View.VISIBLE);
                        cartCountView.setText(String.valueOf(count));
                    }
                } else {
                    if(cartCountView != null) {
                        cartCountView.setVisibility(View.GONE);
                    }
                }
            }
        };

        // 初始化
        stores = new ArrayList<StoreEntity>();
    }

    @Override
    protected void initEvent() {

        // Hidden empty view
        emptyView.setVisibility(View.GONE);
        // Retrying the address lookup here leads to a store reload whenever an address is then
        // found.
        emptyView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                addressLoader.getData();
            }
        });

        // Prepare the data which the ListView needs to show
        adapter = new StoreListLiteAdapter(this, stores);
        // Created here rather than in initView because the stores list only exists once initData
        // has run.
        storeListView.setAdapter(adapter);

        // Set a listener to be invoked when the list should be refreshed.
        storeListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Update the LastUpdatedLabel
                String label = DateUtils.formatDateTime(StoreListActivity.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // The last-updated label becomes the fixed prefix text followed by the current
                // date and time with abbreviated names, set before the reload starts.
                storeListView.getLoadingLayoutProxy().setLastUpdatedLabel(getString(R.string.pulltorefresh_last_refresh) + label);

                // A pull always reloads page one and replaces the whole list.
                refresh();
            }
        });

        // 我的订单按钮
        orderLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order-list intent is built only inside the callback's execute, which is
                // handed to LoginManager.run.
                LoginManager.run(StoreListActivity.this, new LoginCallback() {
                    @Override
                    public void execute() {
                        Intent orderIntent = new Intent();
                        orderIntent.setClass(StoreListActivity.this, OrderListActivity.class);
                        // 预选
                        orderIntent.putExtra("initType", 0);
                        startActivity(orderIntent);
                    }
                });

            }
        });

        // 药品查询按钮
        searchLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent searchIntent = new Intent();
                searchIntent.setClass(StoreListActivity.this, DrugSearchActivity.class);
                startActivity(searchIntent);
            }
        });

        // 查看更多按钮
        moreLink.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(StoreListActivity.this, StoreDetailListActivity.class);
                startActivity(intent);
            }
        });

        // 购物车按钮
        cartButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(StoreListActivity.this, DrugCartActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The address is looked up on every resume, so coming back to this screen reloads the
        // stores whenever an address is found.
        addressLoader.getData();
        // The cart count is only requested for a logged-in user; otherwise the badge is hidden, so
        // a count shown earlier does not stay visible.
        if(LoginModel.hasLogin()) {
            cartHelper.getData();
        } else {
            if(cartCountView != null) {
                cartCountView.setVisibility(View.GONE);
            }
        }
    }

    private void refresh() {
        // Passing false makes fetchStores request page one and drop the current rows on success.
        fetchStores(false);
    }

    /**
     * Page number is sent as text: 1 for a reload, otherwise 1 plus pageNo, the page the server
     * last reported; for example, after a response with page 2, a load-more call requests "3".
     */
    private void fetchStores(final boolean loadMore) {
        // 当前页码
        int listPageNo = 1;
        if (loadMore) {
            listPageNo += pageNo;
        }

        StoreDetailListActivity.StoreListService service = new ServiceBuilder<StoreDetailListActivity.StoreListService>(this,
                HttpUrlStore.loadStoreHttpUrl(this), StoreDetailListActivity.StoreListService.class).create();
        // When the builder returns null no request is made; the refresh indicator is stopped, and
        // the loading dialog was never shown, so there is nothing to hide.
        if (service == null) {
            storeListView.onRefreshComplete();
            return;
        }

        // Shown only if not already showing, so overlapping requests reuse one dialog.
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }

        // Clears any name set on the shared filter, so only the remaining filter fields, including
        // the location, go with this query.
        filterData.setName(null);

        service.getList(CityPrefs.getCityId(this), String.valueOf(listPageNo), filterData,
                new ApiCallback<PaginationEntity<StoreEntity>>(this, new TypeReference<PaginationEntity<StoreEntity>>() {
                }) {

                    @Override
                    public void onSuccess(int statusCode, List<Header> header, final PaginationEntity<StoreEntity> entities) {

                        // A reload drops the old rows before adding the new page; a load-more call
                        // appends to them.
                        if (!loadMore) {
                            stores.clear();
                        }
                        if (entities != null) {
                            // Keeps the page number from the response for the next load-more call;
                            // on a null response pageNo stays unchanged and a reload leaves the
                            // list empty.
                            pageNo = entities.getPageNo();
                            stores.addAll(entities.getList());
                        }

                        adapter.notifyDataSetChanged();

                        // The empty view is attached only when there is nothing to show.
                        if (stores.isEmpty()) {
                            listView.setEmptyView(emptyView);
                        }
                        // Both the success and failure paths stop the pull indicator and hide the
                        // dialog, so neither is left running.
                        storeListView.onRefreshComplete();

                        if (loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, List<Header> headers, int errorCode, String responseString, Throwable throwable) {
                        // An error code from -9 to 9 with a non-empty message shows that message
                        // as a toast; any other failure falls back to the empty view when no
                        // stores are loaded, and in the toast case the empty view is not attached.
                        if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(responseString)) {
                            Toast.makeText(StoreListActivity.this, responseString, Toast.LENGTH_LONG).show();
                        } else {
                            if(stores.isEmpty()) {
                                listView.setEmptyView(emptyView);
                            }
                        }
                        // Every failure is logged, whichever branch ran above.
                        Logger.e(StoreListActivity.class, responseString);

                        storeListView.onRefreshComplete();
                        if (loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }
                    }
                });
    }

    private void onAddressSelected(AddressEntity selectedAddress) {
        // A null address is ignored, leaving the list and filter as they were.
        if (selectedAddress != null) {
            filterData.setLat(selectedAddress.getLat());
            filterData.setLng(selectedAddress.getLng());

            refresh();
        }
    }
}
