/*
 * Shows the user's orders in a tabbed pager with one page each for registrations, clinic payments
 * and scan-bought medicines, and fetches each list page by page from the server. Selecting a tab
 * or resuming the screen requests page one of the matching list. Each loader builds a
 * cookie-carrying client, may show the shared loading dialog, and passes the result (or null on
 * failure) through setData to the fragment at the matching pager position. currentTab is the
 * shared state that lets onResume reload the tab chosen last. The public loaders take a loadMore
 * flag and the current page, so a caller can ask for the next page instead of page one.
 */
package com.neusoft.gopaync.home;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.appoint.data.HisRegisterEntity;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.function.order.data.OrderResponseData;
import com.neusoft.gopaync.function.pagination.PaginationEntity;
import com.neusoft.gopaync.home.adapter.HomeOrderPagerAdapter;
import com.neusoft.gopaync.home.fragments.orderfragments.OrderClinicPaymentFragment;
import com.neusoft.gopaync.home.fragments.orderfragments.OrderRegisterFragment;
import com.neusoft.gopaync.home.fragments.orderfragments.OrderScanFragment;
import com.neusoft.gopaync.orderscan.data.MedStoreOrderEntity;
import com.neusoft.gopaync.paycost.clinic.data.HisBalanceInfoEntity;

import java.util.List;

import retrofit.client.Header;
import retrofit.http.POST;
import retrofit.http.Path;

public class OrderManagementActivity extends SiActivity {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private HomeOrderPagerAdapter pagerAdapter;
    /**
     * Position of the tab last picked in onTabSelected, starting at 0; onResume reads it to choose
     * which list to reload without the dialog.
     */
    private int currentTab = 0;
    /**
     * One dialog shared by all loaders; each loader checks isShow() before showing or hiding it,
     * so overlapping requests do not open it twice.
     */
    private LoadingDialog2 progressDialog;

    /**
     * Picks the target page in setData; only register, clinic and scan are routed there, while
     * store and fee fall to the default branch and change nothing.
     */
    public enum OrderType {register, clinic, store, fee,scan}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_home_order);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        viewPager = (ViewPager) findViewById(R.id.container);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        progressDialog = LoadingDialog2.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        ActionBarHelper.getTitleAndBackActionBar(
                getSupportActionBar(),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        OrderManagementActivity.this.onBackPressed();
                    }
                },
                getResources().getString(R.string.activity_orderlist_title));
        pagerAdapter = new HomeOrderPagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(pagerAdapter);
        // Keeps every page alive at once so setData can always reach a live fragment; with three
        // pages the limit is 2.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount() - 1);
        // Builds one tab per adapter page from the page titles, so the loop below sees exactly
        // getCount() tabs to restyle.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // Inflated without attaching to tabLayout because setCustomView below takes ownership
            // of the view.
            RelativeLayout view = (RelativeLayout) LayoutInflater.from(OrderManagementActivity.this)
                    .inflate(R.layout.view_tab_layout, tabLayout, false);
            TextView title = (TextView) view.findViewById(R.id.tab_title);
            title.setText(tab.getText());

            // The first tab has nothing to its left, so its divider is hidden; every later tab
            // keeps one.
            if (i == 0) {
                view.findViewById(R.id.tab_divider).setVisibility(View.GONE);
            }

            tab.setCustomView(view);
        }
    }

    @Override
    protected void initEvent() {
        // Each selection requests page 1 of that tab's list with the dialog shown; reselecting a
        // tab triggers nothing, and positions beyond 2 are ignored.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                        currentTab = 0;
                        loadOrderRegList(false, 1);
                        break;
                    case 1:
                        currentTab = 1;
                        loadOrderClinicList(false, 1);
                        break;
                    case 2:
                        currentTab = 2;
                        loadOrderScanList(false,1);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Instantiate each page up front and reapply its visibility hint
        if (null != viewPager) {
            // instantiateItem returns the fragment already held for a position or creates it; the
            // casts depend on the adapter placing register, clinic and scan fragments at positions
            // 0, 1 and 2.
            OrderRegisterFragment fragmentA = (OrderRegisterFragment) viewPager.getAdapter().instantiateItem(viewPager, 0);
            OrderClinicPaymentFragment fragmentB = (OrderClinicPaymentFragment) viewPager.getAdapter().instantiateItem(viewPager, 1);
            OrderScanFragment fragmentC = (OrderScanFragment) viewPager.getAdapter().instantiateItem(viewPager, 2);
            fragmentA.setUserVisibleHint(fragmentA.getUserVisibleHint());
            fragmentB.setUserVisibleHint(fragmentB.getUserVisibleHint());
            fragmentC.setUserVisibleHint(fragmentC.getUserVisibleHint());
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads page 1 of the current tab with isShow false, so returning to the screen
        // refreshes silently; on first launch currentTab is 0 and the register list loads.
        switch (currentTab) {

            case 0:
                loadOrderRegList(false, 1,false);
                break;
            case 1:
                loadOrderClinicList(false, 1,false);
                break;
            case 2:
                loadOrderScanList(false,1,false);
                break;
            default:
                break;
        }
    }

    /**
     * Returns early once onDestroy has nulled viewPager, so callbacks that arrive late do nothing.
     * The data is forwarded unchecked, so callers must pass the pagination type the target
     * fragment expects, or null when a request failed or no client was built.
     */
    public <T> void setData(T data, boolean loadMore, OrderType type) {
        if (viewPager == null) {
            return;
        }
        switch (type) {
            case register:
                ((OrderRegisterFragment) viewPager.getAdapter()
                        .instantiateItem(viewPager, 0)).setData(data, loadMore);
                break;
            case clinic:
                ((OrderClinicPaymentFragment) viewPager.getAdapter()
                        .instantiateItem(viewPager, 1)).setData(data, loadMore);
                break;
            case scan:
                ((OrderScanFragment) viewPager.getAdapter()
                        .instantiateItem(viewPager, 2)).setData(data, loadMore);
                break;
            default:
                break;
        }
    }

    public void loadOrderFeeList() {
        loadOrderFeeList(true);
    }

    public void loadOrderFeeList(boolean loadMore) {

    }

    public void loadOrderStoreList(boolean loadMore, int currPageNo, String diffType, String orderStatus) {
        loadOrderStoreList(loadMore,currPageNo,diffType,orderStatus,true);
    }

    public void loadOrderStoreList(boolean loadMore, int currPageNo, String diffType, String orderStatus, boolean isShow) {
    }

    /**
     * 获取挂号订单
     */
    public void loadOrderRegList(boolean loadMore, int currPageNo) {
        loadOrderRegList(loadMore, currPageNo, true);
    }


    public void loadOrderRegList(final boolean loadMore, int currPageNo, final boolean isShow) {
        // loadMore true with currPageNo 2 requests page 3; loadMore false always requests page 1,
        // whatever currPageNo is.
        final int requestPage = (loadMore) ? currPageNo + 1 : 1;
        CookieStore cookieStore = new CookieStore(this);
        // A new client is built for every request and carries the stored cookies; if create yields
        // null, the register page gets null at once and the dialog is never shown.
        OrderManagementActivity.OrderApi orderApi = new ServiceBuilder<>(this, HttpUrlStore.loadBaseHttpUrl(this), OrderApi.class).setCookie(cookieStore).create();
        if (orderApi == null) {
            setData(null, loadMore, OrderType.register);
            return;
        }
        // Shows the dialog only when the caller asked for it and it is not already visible.
        if (isShow && progressDialog != null && !progressDialog.isShow()) {
            progressDialog.showLoading(null);
        }
        orderApi.loadDataOrderReg(String.valueOf(requestPage), new ApiCallback<PaginationEntity<HisRegisterEntity>>(this, new TypeReference<PaginationEntity<HisRegisterEntity>>() { }) {
            @Override
            public void onSuccess(int i, List<Header> list, PaginationEntity<HisRegisterEntity> hisRegisterEntityPaginationEntity) {
                // A null success body leaves the register page as it was, but the dialog is still
                // hidden below.
                if (hisRegisterEntityPaginationEntity != null) {
                    setData(hisRegisterEntityPaginationEntity, loadMore, OrderType.register);

                }
                // Only a call that was allowed to show the dialog hides it, so a silent onResume
                // reload does not close a dialog opened by another request.
                if (isShow) {
                    if (progressDialog != null && progressDialog.isShow()) {
                        progressDialog.hideLoading();
                    }
                }

            }

            @Override
            public void onFailure(int i, List<Header> list, int i2, String s, Throwable throwable) {
                Logger.e(OrderManagementActivity.class.getSimpleName(), s);
                // Failure is logged and null is forwarded with the same loadMore flag, so the
                // register page is still told the request ended.
                setData(null, loadMore, OrderType.register);
                if (isShow) {
                    if (progressDialog != null && progressDialog.isShow()) {
                        progressDialog.hideLoading();
                    }
                }
            }
        });
    }

    /**
     * 获取门诊订单
     */
    public void loadOrderClinicList(boolean loadMore, int currPageNo) {
        loadOrderClinicList(loadMore, currPageNo, true);

    }

    public void loadOrderClinicList(final boolean loadMore, int currPageNo, final boolean isShow) {
        // Same page rule and flow as the register loader, but results go to the clinic page at
        // position 1 and use the balance-info endpoint.
        final int requestPage = (loadMore) ? currPageNo + 1 : 1;
        CookieStore cookieStore = new CookieStore(this);
        OrderManagementActivity.OrderApi orderApi = new ServiceBuilder<>(this, HttpUrlStore.loadBaseHttpUrl(this), OrderApi.class).setCookie(cookieStore).create();
        if (orderApi == null) {
            setData(null, loadMore, OrderType.clinic);
            return;
        }
        // Shows the dialog only when asked and not already visible, as in the register loader.
        if (isShow && progressDialog != null && !progressDialog.isShow()) {
            progressDialog.showLoading(null);
        }
        orderApi.loadDataOrderClinic(String.valueOf(requestPage), new ApiCallback<PaginationEntity<HisBalanceInfoEntity>>(this, new TypeReference<PaginationEntity<HisBalanceInfoEntity>>() { }) {
            @Override
            public void onSuccess(int i, List<Header> list, PaginationEntity<HisBalanceInfoEntity> hisBalanceInfoEntityPaginationEntity) {
                if (hisBalanceInfoEntityPaginationEntity != null) {
                    setData(hisBalanceInfoEntityPaginationEntity, loadMore, OrderType.clinic);
                }
                if (isShow) {
                    if (progressDialog != null && progressDialog.isShow()) {
                        progressDialog.hideLoading();
                    }
                }
            }

            @Override
            public void onFailure(int i, List<Header> list, int i2, String s, Throwable throwable) {
                Logger.e(OrderManagementActivity.class.getSimpleName(), s);
                // On failure the clinic page receives null after the error message is logged.
                setData(null, loadMore, OrderType.clinic);
                if (isShow) {
                    if (progressDialog != null && progressDialog.isShow()) {
                        progressDialog.hideLoading();
                    }
                }
            }
        });
    }

    /**
     * 药品扫码购药订单
     */
    public void loadOrderScanList(boolean loadMore, int currPageNo) {
        loadOrderScanList(loadMore, currPageNo, true);
    }

    public void loadOrderScanList(final boolean loadMore, int currPageNo, final boolean isShow) {
        // Same page rule and flow as the other loaders; results go to the scan page at position 2.
        final int requestPage = (loadMore) ? currPageNo + 1 : 1;
        CookieStore cookieStore = new CookieStore(this);
        OrderManagementActivity.OrderApi orderApi = new ServiceBuilder<>(this, HttpUrlStore.loadBaseHttpUrl(this), OrderApi.class).setCookie(cookieStore).create();
        if (orderApi == null) {
            setData(null, loadMore, OrderType.scan);
            return;
        }
        if (isShow && progressDialog != null && !progressDialog.isShow()) {
            progressDialog.showLoading(null);
        }
        orderApi.loadDataOrderScan(String.valueOf(requestPage), new ApiCallback<PaginationEntity<MedStoreOrderEntity>>(this, new TypeReference<PaginationEntity<MedStoreOrderEntity>>() { }) {
            @Override
            public void onSuccess(int i, List<Header> list, PaginationEntity<MedStoreOrderEntity> medStoreOrderEntityPaginationEntity) {
                if (medStoreOrderEntityPaginationEntity != null) {
                    setData(medStoreOrderEntityPaginationEntity, loadMore, OrderType.scan);
                }
                if (isShow) {
                    if (progressDialog != null && progressDialog.isShow()) {
                        progressDialog.hideLoading();
                    }
                }
            }

            @Override
            public void onFailure(int i, List<Header> list, int i2, String s, Throwable throwable) {
                Logger.e(OrderManagementActivity.class.getSimpleName(), s);
                // On failure the scan page receives null after the error message is logged.
                setData(null, loadMore, OrderType.scan);
                if (isShow) {
                    if (progressDialog != null && progressDialog.isShow()) {
                        progressDialog.hideLoading();
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing viewPager here makes any setData call from a request still in flight return
        // early instead of touching destroyed fragments.
        if (viewPager != null) {
            viewPager.removeAllViews();
            viewPager = null;
        }
        if (tabLayout != null) {
            tabLayout.removeAllTabs();
            tabLayout = null;
        }
    }

    /**
     * Retrofit endpoints called asynchronously through ApiCallback; the page number travels as a
     * path segment in string form, and the session cookie comes from the CookieStore set on the
     * builder.
     */
    public static interface OrderApi {

        /**
         * 已挂号列表
         */
        @POST("/register/v1.0/getPageList/{pageno}.do")
        public void loadDataOrderReg(@Path("pageno") String pageno,
                                     ApiCallback<PaginationEntity<HisRegisterEntity>> callback);

        /**
         * 就诊记录列表
         */
        @POST("/balanceinfo/v1.0/getPageList/{pageno}.do")
        public void loadDataOrderClinic(@Path("pageno") String pageno,
                                        ApiCallback<PaginationEntity<HisBalanceInfoEntity>> callback);

        /**
         * 扫码购药订单
         */
        @POST("/scan/medicine/v1.0/getPageList/{pageno}.do")
        public void loadDataOrderScan(@Path("pageno") String pageno,
                                      ApiCallback<PaginationEntity<MedStoreOrderEntity>> callback);

        /**
         * 商品订单列表,分页
         */
        @POST("/trade/orders/v1.3.2/list/{ordertype}/{orderstatus}/{pageno}.do")
        public void getList(@Path("ordertype") String ordertype, @Path("orderstatus") String orderstatus,
                            @Path("pageno") String pageno, ApiCallback<PaginationEntity<OrderResponseData>> callback);
    }
}
