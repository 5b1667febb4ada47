/*
 * Shows orders in a pull-to-refresh list, filtered by status tab and fetched page by page from the
 * store server. onCreate runs initView, initData and initEvent in that order. readInitType needs
 * the radio group found by initView, and it checks the starting tab before initEvent attaches the
 * tab listener, so that check does not start a load while the adapter is still null. Every load
 * goes through loadOrders. A tab change, a pull down and each onResume reload page 1, while a pull
 * up asks for the page after currentPage. Each reply updates orderList, which is handed to the
 * adapter for display.
 */
package com.neusoft.gopaync.store.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.function.order.OrderListAdapter;
import com.neusoft.gopaync.function.order.data.OrderResponseData;
import com.neusoft.gopaync.function.pagination.PaginationEntity;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;
import retrofit.http.POST;
import retrofit.http.Path;

public class OrderListActivity extends SiActivity {

    private RadioGroup orderTypeGroup;
    private RelativeLayout emptyView;
    private PullToRefreshListView refreshListView;
    private ListView listView;
    private OrderListAdapter adapter;
    private RadioGroup.OnCheckedChangeListener checkedChangeListener;
    /**
     * Filled by loadOrders and given to the adapter in initEvent; each change to it is followed by
     * notifyDataSetChanged so the rows on screen match.
     */
    private List<OrderResponseData> orderList;
    // 订单类型
    private String orderType = "0";
    // 订单状态：0全部，1待支付，2待配送，3待收货，4已完成
    private String orderStatus = "0";
    // 当前页
    private int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderlist);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        orderTypeGroup = (RadioGroup) findViewById(R.id.radioGroupOrderlist);
        emptyView = (RelativeLayout) findViewById(R.id.emptyView);
        refreshListView = (PullToRefreshListView) findViewById(R.id.orderlistListView);
        // BOTH enables both gestures: pulling down reloads from page 1 and pulling up appends the
        // next page, as wired in initEvent.
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshListView.setScrollingWhileRefreshingEnabled(true);
        listView = refreshListView.getRefreshableView();
    }

    @Override
    protected void initData() {
        // Must run after initView because it checks a button inside orderTypeGroup; it may close
        // the screen when no starting status was passed.
        readInitType();//ListView初始类型
        ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, getResources().getString(R.string.activity_orderlist_title));
        // Each tab maps to the status code sent to the server, and an unknown id falls back to
        // "0". Any tab change clears the rows and restarts from page 1.
        checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radioButtonAll:
                        orderStatus = "0";
                        break;

                    case R.id.radioButtonNeedPay:
                        orderStatus = "1";
                        break;

                    case R.id.radioButtonNeedSend:
                        orderStatus = "2";
                        break;

                    case R.id.radioButtonNeedAccept:
                        orderStatus = "3";
                        break;

                    case R.id.radioButtonComplete:
                        orderStatus = "4";
                        break;

                    default:
                        orderStatus = "0";
                        break;
                }
                loadOrders(false, orderType, orderStatus);
            }
        };
        // Created before initEvent passes it to the adapter, because loadOrders clears and fills
        // this same list.
        orderList = new ArrayList<>();
    }

    @Override
    protected void initEvent() {
        // Attached only now, after readInitType has already checked the starting tab, so that
        // first check does not call loadOrders before the adapter exists; the first load comes
        // from onResume instead.
        orderTypeGroup.setOnCheckedChangeListener(checkedChangeListener);
        emptyView.setVisibility(View.GONE);
        adapter = new OrderListAdapter(OrderListActivity.this, orderList, true);
        refreshListView.setAdapter(adapter);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Stamps the pull header with the current date and time in abbreviated form before
                // reloading page 1.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(getString(R.string.pulltorefresh_last_refresh) + label);
                loadOrders(false, orderType, orderStatus);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(getString(R.string.pulltorefresh_last_refresh) + label);
                // Asks for the page after currentPage and appends its rows rather than replacing
                // the list.
                loadOrders(true, orderType, orderStatus);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate on first start too, so it supplies the initial load. It also reloads
        // page 1 each time the user comes back, dropping any extra pages loaded before.
        loadOrders(false, orderType, orderStatus);
    }

    // 读取初始Activity启动的需要更新的ListView类型
    private void readInitType() {
        Intent intent = getIntent();
        if (null == intent) {
            return;
        }
        // -1 marks a missing extra, which shows an error and closes the screen; otherwise the
        // value becomes orderStatus and the matching tab is checked.
        int initType = intent.getIntExtra("initType", -1);
        if (initType != -1) {
            orderStatus = String.valueOf(initType);
            // 设置状态
            switch (initType) {
                case 0:
                    RadioButton radioAll = (RadioButton) orderTypeGroup.findViewById(R.id.radioButtonAll);
                    radioAll.setChecked(true);
                    break;
                case 1:
                    RadioButton radioNeedPay = (RadioButton) orderTypeGroup.findViewById(R.id.radioButtonNeedPay);
                    radioNeedPay.setChecked(true);
                    break;
                case 2:
                    RadioButton radioNeedSend = (RadioButton) orderTypeGroup.findViewById(R.id.radioButtonNeedSend);
                    radioNeedSend.setChecked(true);
                    break;
                case 3:
                    RadioButton radioNeedAccept = (RadioButton) orderTypeGroup.findViewById(R.id.radioButtonNeedAccept);
                    radioNeedAccept.setChecked(true);
                    break;
                case 4:
                    RadioButton radioComplete = (RadioButton) orderTypeGroup.findViewById(R.id.radioButtonComplete);
                    radioComplete.setChecked(true);
                    break;
                default:
                    RadioButton radioAll1 = (RadioButton) orderTypeGroup.findViewById(R.id.radioButtonAll);
                    radioAll1.setChecked(true);
                    break;
            }
        } else {
            showFetchError();
            finish();
        }
    }

    /**
     * 按订单类型和订单状态分页查询订单列表
     *
     * @param loadMore    是否加载下一页
     * @param orderType   订单类型
     * @param orderStatus 订单状态：0全部，1待支付，2待配送，3待收货，4已完成
     */
    private void loadOrders(final boolean loadMore, String orderType, String orderStatus) {
        // A fresh load empties the list at once, so rows of the previous status are not shown
        // while the request is in flight.
        if (!loadMore) {
            orderList.clear();
            adapter.notifyDataSetChanged();
        }

        // A pull up asks for one page past the last one received: with currentPage 2, pageNo
        // becomes 3. Every other load asks for page 1.
        int pageNo = 1;
        if (loadMore) {
            pageNo += currentPage;
        }

        // A new cookie store and service are built for every call, with the base URL taken from
        // HttpUrlStore.
        CookieStore cookieStore = new CookieStore(this);
        OrderService orderService = (OrderService) new ServiceBuilder<>(this,
                HttpUrlStore.loadStoreHttpUrl(this), OrderService.class).setCookie(cookieStore).create();

        // If no service could be built, the refresh animation is stopped so the list does not stay
        // in a loading state, and nothing is requested.
        if (orderService == null) {
            refreshListView.onRefreshComplete();
            return;
        }

        orderService.getList(orderType, orderStatus, String.valueOf(pageNo),
                new ApiCallback<PaginationEntity<OrderResponseData>>(OrderListActivity.this, new TypeReference<PaginationEntity<OrderResponseData>>() {
                }) {
                    @Override
                    public void onSuccess(int resultCode, List<Header> headers, PaginationEntity<OrderResponseData> response) {
                        // Clears again on success so a page-1 reply replaces anything other
                        // replies added while this request was pending.
                        if (!loadMore) {
                            orderList.clear();
                        }

                        // Takes the page number from the server reply, so the next pull up
                        // continues from the page actually returned.
                        currentPage = response.getPageNo();
                        orderList.addAll(response.getList());
                        adapter.notifyDataSetChanged();
                        // The empty view is attached only when no rows are left; once set, the
                        // ListView shows it whenever the adapter has no items.
                        if (orderList.isEmpty()) {
                            listView.setEmptyView(emptyView);
                        }
                        refreshListView.onRefreshComplete();

                    }

                    @Override
                    public void onFailure(int resultCode, List<Header> headers, int responseCode, String errorMessage, Throwable throwable) {
                        // A toast appears only for response codes from -9 to 9 that come with a
                        // non-empty message; other failures are only logged.
                        if (responseCode > -10 && responseCode < 10 && StringUtils2.isNotEmpty(errorMessage)) {
                            Toast.makeText(OrderListActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                        }
                        Logger.e(OrderListActivity.class, errorMessage);
                        if (orderList.isEmpty()) {
                            listView.setEmptyView(emptyView);
                        }
                        // Ends the pull animation on failure too, otherwise the header would stay
                        // in its refreshing state.
                        refreshListView.onRefreshComplete();
                    }
                });

    }

    private void showFetchError() {
        Toast.makeText(this, getResources().getString(R.string.activity_druglist_fetch_list_error), Toast.LENGTH_LONG).show();
    }

    /**
     * Public access to the page number taken from the last successful reply.
     */
    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public interface OrderService {
        // 订单列表查询
        @POST("/trade/orders/v1.3.2/list/{ordertype}/{orderstatus}/{pageno}.do")
        void getList(@Path("ordertype") String orderType,
                     @Path("orderstatus") String orderStatus,
                     @Path("pageno") String pageNo,
                     ApiCallback<PaginationEntity<OrderResponseData>> callback);

        // 订单的个数查询
        @POST("/trade/orders/v1.3.2/count.do")
        void getCount(ApiCallback<Object> callback);

        // 取消订单
        @POST("/trade/orders/v1.3.2/{orderid}/cancel.do")
        void cancelOrder(@Path("orderid") String orderid, ApiCallback<String> callback);

        // 订单再次购买
        @POST("/trade/orders/v1.3.2/purchaseagain/{orderid}.do")
        void buyNormal(@Path("orderid") String orderid, ApiCallback<String> callback);

    }
}
