/*
 * Shows a pull-to-refresh, paginated list of the drugs in one category, fetched from the store
 * server through the Retrofit interface ProductListApi. onCreate runs initView, initData and
 * initEvent in that order, because the listeners need the views and the shared filter to exist.
 * Sort tabs, the price toggle, the insurance popup and address changes all end in loadProducts.
 * loadProducts picks the logged-in or logged-out endpoint. Both callbacks clear or extend the
 * shared products list, update currentPage and notify the adapter.
 */
package com.neusoft.gopaync.store.druglist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.address.AddressManagementActivity;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopaync.function.account.LoginCallback;
import com.neusoft.gopaync.function.account.LoginManager;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.function.address.AddressLoader2;
import com.neusoft.gopaync.function.address.data.AddressEntity;
import com.neusoft.gopaync.function.druglist.DrugListAdapter;
import com.neusoft.gopaync.function.druglist.data.ProductFilterExtend;
import com.neusoft.gopaync.function.druglist.data.VProductListFilterEntity;
import com.neusoft.gopaync.function.pagination.PaginationEntity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * 药品分类列表视图
 */
public class DrugListActivity extends SiActivity {

    private TextView addressText;

    private RadioGroup sortGroup;
    private RadioButton priceButton;
    private RadioButton filterButton;

    private RelativeLayout addressLayout;

    private PullToRefreshListView pullListView;
    private TextView emptyView;
    private ListView listView;

    private LinearLayout filterPopupView;
    private RadioButton unlimitedButton;
    private RadioButton insuranceButton;
    private Button filterOkButton;

    /**
     * Arrow icons drawn at the right of the price tab; a blue arrow marks the active price
     * direction and the gray down arrow is restored whenever another tab is used.
     */
    private Drawable arrowUpBlue;
    private Drawable arrowUpGray;
    private Drawable arrowDownBlue;
    private Drawable arrowDownGray;

    /**
     * Built lazily on the first showFilterPopup call, then reused for every later display.
     */
    private PopupWindow filterPopup;

    private DrugListAdapter productAdapter;

    /**
     * Backing list shared with productAdapter; the request callbacks mutate it in place and then
     * call notifyDataSetChanged.
     */
    private List<VProductListFilterEntity> products;

    /**
     * String form of the int category id from the intent.
     */
    private String typeId;
    private String typeName;
    /**
     * Normalized to an empty string when the intent gives no store.
     */
    private String storeId;

    /**
     * Request body sent with every list request; it carries the category id, the optional store
     * list, the insurance flag and the latitude and longitude of the chosen address.
     */
    private ProductFilterExtend filter;

    /**
     * Current ordering; its constant name becomes the ordertype path segment of the request.
     */
    private SortType sortType = SortType.none;

    /**
     * Page number last reported by the server; load-more requests currentPage + 1.
     */
    private int currentPage = 1;

    /**
     * 当前地址
     */
    private AddressEntity selectedAddress = null;

    private AddressLoader2 addressHelper;


    /**
     * Constant names are sent verbatim through toString() as the URL's ordertype segment, so
     * renaming a constant changes the request path.
     */
    public enum SortType {
        none, pricedesc, priceasc, sales, score, scorecount
    }

    /**
     * Two endpoints with the same path and parameters, differing only in the .do and .action
     * suffix; the login variant is called with a cookie store attached.
     */
    public interface ProductListApi {
        @POST("/merchandise/searchextend/{ordertype}/{pageno}.do")
        void getListLogin(
                @Path("ordertype") String orderType,
                @Path("pageno") String pageNo,
                @Body ProductFilterExtend filter,
                ApiCallback<PaginationEntity<VProductListFilterEntity>> callback);

        @POST("/merchandise/searchextend/{ordertype}/{pageno}.action")
        void getListLogout(
                @Path("ordertype") String orderType,
                @Path("pageno") String pageNo,
                @Body ProductFilterExtend filter,
                ApiCallback<PaginationEntity<VProductListFilterEntity>> callback);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_druglist);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        // 选择按钮
        sortGroup = (RadioGroup) this
                .findViewById(R.id.radioGroupDruglist);
        emptyView = (TextView) this
                .findViewById(R.id.textViewDruglistEmpty);
        priceButton = (RadioButton) this
                .findViewById(R.id.radioButtonDruglistPrice);
        filterButton = (RadioButton) this
                .findViewById(R.id.radioButtonDruglistFilter);
        // 页面显示的地址
        addressLayout = (RelativeLayout) this
                .findViewById(R.id.layoutAddress);
        addressText = (TextView) this
                .findViewById(R.id.textViewAddress);
        // 页面内容列表
        pullListView = (PullToRefreshListView) this
                .findViewById(R.id.druglistListView);
        // BOTH enables pull-down, which reloads page 1, and pull-up, which appends the next page.
        pullListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullListView.setScrollingWhileRefreshingEnabled(true);
        listView = pullListView.getRefreshableView();
        // 筛选按钮弹出的页面
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The popup content is inflated once with no parent and later becomes the PopupWindow's
        // content view.
        filterPopupView = (LinearLayout) inflater
                .inflate(R.layout.view_druglist_popup, null);
        unlimitedButton = (RadioButton) filterPopupView
                .findViewById(R.id.radioButtonUnlimited);
        insuranceButton = (RadioButton) filterPopupView
                .findViewById(R.id.radioButtonInsurance);
        filterOkButton = (Button) filterPopupView
                .findViewById(R.id.buttonFilterOK);

        arrowUpBlue = getResources()
                .getDrawable(R.drawable.arrow_tabblue_up);
        arrowUpGray = getResources()
                .getDrawable(R.drawable.arrow_tabgray_up);
        arrowDownBlue = getResources().getDrawable(
                R.drawable.arrow_tabblue_dn);
        arrowDownGray = getResources().getDrawable(
                R.drawable.arrow_tabgray_dn);
        // for price button
        arrowUpBlue.setBounds(0, 0, arrowUpBlue.getMinimumWidth(),
                arrowUpBlue.getMinimumHeight());
        arrowUpGray.setBounds(0, 0, arrowUpGray.getMinimumWidth(),
                arrowUpGray.getMinimumHeight());
        arrowDownBlue.setBounds(0, 0, arrowDownBlue.getMinimumWidth(),
                arrowDownBlue.getMinimumHeight());
        arrowDownGray.setBounds(0, 0, arrowDownGray.getMinimumWidth(),
                arrowDownGray.getMinimumHeight());
    }

    @Override
    protected void initData() {
        // The filter must exist before readIntentParams, which writes the category id and store
        // list into it.
        filter = new ProductFilterExtend(this);

        // This may call finish() when no category id was passed, but typeName is still set, so the
        // action bar setup below proceeds.
        readIntentParams();

        // call actionbar setting
        ActionBarHelper.getTitleAndBackActionBar(
                this.getSupportActionBar(), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        DrugListActivity.this.finish();
                    }

                }, typeName);
    }

    private RadioGroup.OnCheckedChangeListener sortChangeListener;

    @Override
    protected void initEvent() {
        sortChangeListener = new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any tab change resets the price arrow to gray down. Quantity sorts by sales and
                // Multiple uses no sort, and each reloads page 1. The price case does nothing
                // because priceButton's click listener handles price sorting.
                priceButton.setCompoundDrawables(null, null,
                        arrowDownGray, null);
                switch (checkedId) {
                    case R.id.radioButtonDruglistQuantity:
                        sortType = SortType.sales;
                        loadProducts(false, sortType);
                        break;
                    case R.id.radioButtonDruglistMultiple:
                        sortType = SortType.none;
                        loadProducts(false, sortType);
                        break;
                    case R.id.radioButtonDruglistPrice:
                        break;
                }
            }
        };
        sortGroup.setOnCheckedChangeListener(sortChangeListener);

        priceButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The price tab toggles direction: only a current pricedesc switches to priceasc
                // with an up arrow, and anything else goes to pricedesc with a down arrow. For
                // example, none gives pricedesc, then priceasc, then pricedesc.
                if (sortType.equals(SortType.pricedesc)) {
                    priceButton.setCompoundDrawables(null, null,
                            arrowUpBlue, null);
                    sortType = SortType.priceasc;
                } else {
                    priceButton.setCompoundDrawables(null, null,
                            arrowDownBlue, null);
                    sortType = SortType.pricedesc;
                }
                loadProducts(false, sortType);
            }
        });

        filterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                priceButton.setCompoundDrawables(null, null,
                        arrowDownGray, null);
                showFilterPopup();
            }
        });

        // A found address goes to updateAddress, which reloads the list; when none is found
        // nothing happens and the list keeps its contents.
        addressHelper = new AddressLoader2(DrugListActivity.this) {

            @Override
            protected void onAddressFound(AddressEntity address) {
                updateAddress(address);
            }

            @Override
            protected void onAddressNotFound() {
            }

        };

        addressLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The address screen is started from the LoginCallback given to LoginManager.run.
                // Request code 0 matches the check in onActivityResult, and CurrentAid is null
                // when no address has been chosen yet.
                LoginManager.run(DrugListActivity.this,
                        new LoginCallback() {

                            @Override
                            public void execute() {
                                Intent intent = new Intent();
                                intent.putExtra(
                                        "CurrentAid",
                                        selectedAddress != null ? selectedAddress
                                                .getAid() : null);
                                intent.putExtra(
                                        "showLoc",
                                        true);
                                intent.setClass(
                                        DrugListActivity.this,
                                        AddressManagementActivity.class);
                                DrugListActivity.this.startActivityForResult(
                                        intent, 0);
                            }
                        });
            }
        });

        // 筛选弹出窗按钮
        unlimitedButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup radios only change the filter flag; the list reflects the change at
                // the next loadProducts call, such as the OK button below.
                filter.setInsurance(false);
            }
        });

        insuranceButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                filter.setInsurance(true);
            }
        });

        filterOkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 关闭弹出窗
                if (filterPopup != null && filterPopup.isShowing()) {
                    filterPopup.dismiss();
                }
                // 重新加载列表
                loadProducts(false, sortType);
            }
        });

        // listview
        emptyView.setVisibility(View.GONE);
        // The list and adapter are created here, after the listeners are set, and shared by
        // reference with both request callbacks.
        products = new ArrayList<VProductListFilterEntity>();
        productAdapter = new DrugListAdapter(this, products, false);
        pullListView.setAdapter(productAdapter);

        pullListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // The current time, with date and time abbreviated, becomes the "last
                        // updated" label of the pull-down header.
                        String label = DateUtils.formatDateTime(
                                getApplicationContext(),
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);

                        // Update the LastUpdatedLabel
                        pullListView.getLoadingLayoutProxy()
                                .setLastUpdatedLabel(
                                        getString(R.string.pulltorefresh_last_refresh)
                                                + label);
                        // Pull-down replaces the list with page 1 in the current sort.
                        loadProducts(false, sortType);
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        String label = DateUtils.formatDateTime(
                                getApplicationContext(),
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);

                        // Update the LastUpdatedLabel
                        pullListView.getLoadingLayoutProxy()
                                .setLastUpdatedLabel(
                                        getString(R.string.pulltorefresh_last_refresh)
                                                + label);
                        // Pull-up appends the page after currentPage.
                        loadProducts(true, sortType);
                    }
                });
        // Image loading is paused while the list scrolls or flings, so thumbnails load only when
        // the list settles.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
                .getInstance(), true, true));
    }

    @Override
    public void onResume() {
        // onCreate issues no list request itself; each resume asks addressHelper for the current
        // address, and a found address triggers the first load through updateAddress.
        super.onResume();
        // update the current location
        addressHelper.getData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // in case there is address returned via a intent
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            // Request code 0 is the address screen, which returns the chosen AddressEntity as a
            // serializable extra.
            AddressEntity address = (AddressEntity) data
                    .getSerializableExtra("AddressEntity");
            updateAddress(address);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void readIntentParams() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // A default of -1 marks a missing category. For example, DrugSortDataID 15 gives typeId
        // "15" and a filter typeid of 15L.
        int typeId = intent.getIntExtra("DrugSortDataID", -1);
        if (typeId != -1) {
            this.typeId = String.valueOf(typeId);
            // for filter
            filter.setTypeid(Long.valueOf(this.typeId));
        } else {
            // finish() only schedules closing, so the rest of this method still runs.
            showFetchError();
            finish();
        }
        String typeName = intent.getStringExtra("DrugSortDataName");
        // Null, empty or whitespace-only names fall back to the default action bar title.
        if (typeName != null && !typeName.trim().equalsIgnoreCase("")) {
            this.typeName = typeName;
        } else {
            this.typeName = this.getResources().getString(
                    R.string.actionbar_title_default);
        }
        storeId = intent.getStringExtra("storeId");
        if (this.storeId == null) {
            this.storeId = "";
        }
        // A non-empty store id restricts the search to a one-element store list.
        if (!this.storeId.isEmpty()) {
            List<String> stores = new ArrayList<String>();
            stores.add(storeId);
            // for filter
            filter.setStores(stores);
        }
    }

    private void showFetchError() {
        Toast.makeText(
                this,
                this.getResources().getString(
                        R.string.activity_druglist_fetch_list_error),
                Toast.LENGTH_LONG).show();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    @SuppressLint("InflateParams")
    private void showFilterPopup() {
        if (filterPopup == null) {
            filterPopup = new PopupWindow(this);
            filterPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            filterPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            filterPopup.update();
            // A transparent background together with setOutsideTouchable lets touches outside the
            // popup reach the interceptor below.
            filterPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
            filterPopup.setOutsideTouchable(true);
            filterPopup.setAnimationStyle(R.style.AnimationMorePop);
            filterPopup.setTouchInterceptor(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        // dismiss with a short delay, so that the outside
                        // touch is handled after other controls' click events
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                // By the time the delay ends the popup may already be closed, for
                                // example by the OK button, so the state is checked again.
                                if (filterPopup != null
                                        && filterPopup.isShowing()) {
                                    filterPopup.dismiss();
                                }
                            }
                        }, 100);
                        // Returning true consumes the outside touch.
                        return true;
                    }
                    return false;
                }
            });
            filterPopup.setContentView(filterPopupView);
        }
        // The radios are synced from the filter each time the popup opens, so they always show the
        // flag the next request will send.
        if (filter.isInsurance()) {
            unlimitedButton.setChecked(false);
            insuranceButton.setChecked(true);
        } else {
            unlimitedButton.setChecked(true);
            insuranceButton.setChecked(false);
        }
        if (filterPopup != null && !filterPopup.isShowing()) {
            // The popup is anchored below the filter tab, 2 pixels lower.
            filterPopup.showAsDropDown(filterButton, 0, 2);
        }
    }

    /**
     * An address with no aid is shown with the current-location prefix, and any other address with
     * the saved-address prefix. Its coordinates go into the filter and the list reloads. A null
     * address clears the text and coordinates but does not reload.
     */
    private void updateAddress(AddressEntity address) {
        if (address != null) {
            selectedAddress = address;

            // update the address text
            if (selectedAddress.getAid() == null) {
                if (addressText != null) {
                    addressText.setText(getResources().getString(
                            R.string.map_loc_title_cur)
                            + "："
                            + address.getAddress());
                }
            } else {
                if (addressText != null) {
                    addressText.setText(getResources().getString(
                            R.string.activity_store_detaillist_addr)
                            + address.getAddress());
                }
            }

            filter.setLat(selectedAddress.getLat());
            filter.setLng(selectedAddress.getLng());

            // update the order list
            loadProducts(false, sortType);
        } else {
            selectedAddress = null;

            // update the address text
            if (addressText != null) {
                addressText.setText("");
            }

            filter.setLat(null);
            filter.setLng(null);
        }
    }

    /**
     * The page is 1 unless loading more, which requests currentPage + 1; after page 3, a pull-up
     * asks for 4. The endpoint is chosen by LoginModel.hasLogin().
     */
    private void loadProducts(boolean loadMore, SortType sortType) {
        if (filterPopup != null && filterPopup.isShowing()) {
            filterPopup.dismiss();
        }
        int pageNo = 1;
        if (loadMore) {
            pageNo = 1 + currentPage;
        }
        if (LoginModel.hasLogin()) {
            requestProductsLogin(loadMore, sortType, pageNo);
        } else {
            requestProductsLogout(loadMore, sortType, pageNo);
        }
    }

    private void requestProductsLogin(final boolean loadMore,
                                      SortType sortType, int pageNo) {
        // Only the logged-in request carries the cookie store.
        CookieStore cookieStore = new CookieStore(DrugListActivity.this);
        ProductListApi api = new ServiceBuilder<ProductListApi>(
                DrugListActivity.this,
                HttpUrlStore
                        .loadStoreHttpUrl(DrugListActivity.this),
                ProductListApi.class).setCookie(cookieStore).create();
        // When no API could be built, the refresh indicator is stopped so the header does not keep
        // spinning.
        if (api == null) {
            pullListView.onRefreshComplete();
            return;
        }
        api.getListLogin(sortType.toString(), String.valueOf(pageNo),
                filter,
                new ApiCallback<PaginationEntity<VProductListFilterEntity>>(
                        DrugListActivity.this,
                        new TypeReference<PaginationEntity<VProductListFilterEntity>>() {
                        }) {

                    @Override
                    public void onSuccess(
                            int statusCode,
                            List<Header> list,
                            PaginationEntity<VProductListFilterEntity> pagination) {
                        // A refresh clears before adding and load-more appends. currentPage is
                        // taken from the response, not from the requested page number.
                        if (!loadMore) {
                            products.clear();
                        }
                        if (pagination != null) {
                            currentPage = pagination.getPageNo();
                            products.addAll(pagination.getList());
                        }
                        productAdapter.notifyDataSetChanged();
                        // The empty view is attached only when the combined list has no items.
                        if (products.isEmpty()) {
                            listView.setEmptyView(emptyView);
                        }
                        pullListView.onRefreshComplete();
                    }

                    @Override
                    public void onFailure(int statusCode, List<Header> list,
                                          int resultCode, String message, Throwable e) {
                        // The server message is toasted only when resultCode is strictly between
                        // -10 and 10 and the message is non-empty. Every failure is logged and
                        // stops the refresh indicator.
                        if (resultCode > (-10) && resultCode < 10 && StringUtils2.isNotEmpty(message)) {
                            Toast.makeText(DrugListActivity.this, message, Toast.LENGTH_LONG).show();
                        }
                        Logger.e(DrugListActivity.class, message);
                        pullListView.onRefreshComplete();
                    }
                });
    }

    private void requestProductsLogout(final boolean loadMore,
                                       SortType sortType, int pageNo) {
        ProductListApi api = new ServiceBuilder<ProductListApi>(
                DrugListActivity.this,
                HttpUrlStore
                        .loadStoreHttpUrl(DrugListActivity.this),
                ProductListApi.class).create();
        if (api == null) {
            pullListView.onRefreshComplete();
            return;
        }
        api.getListLogout(sortType.toString(), String.valueOf(pageNo),
                filter,
                new ApiCallback<PaginationEntity<VProductListFilterEntity>>(
                        DrugListActivity.this,
                        new TypeReference<PaginationEntity<VProductListFilterEntity>>() {
                        }) {

                    @Override
                    public void onSuccess(int statusCode, List<Header> list,
                                          PaginationEntity<VProductListFilterEntity> pagination) {
                        // Same merge as the logged-in callback: clear unless loading more, adopt
                        // the server page number, then notify the adapter.
                        if (!loadMore) {
                            products.clear();
                        }
                        if (pagination != null) {
                            currentPage = pagination.getPageNo();
                            products.addAll(pagination.getList());
                        }
                        productAdapter.notifyDataSetChanged();
                        if (products.isEmpty()) {
                            listView.setEmptyView(emptyView);
                        }
                        pullListView.onRefreshComplete();
                    }

                    @Override
                    public void onFailure(int statusCode, List<Header> list,
                                          int resultCode, String message, Throwable e) {
                        // Same failure handling as the logged-in request.
                        if (resultCode > (-10) && resultCode < 10 && StringUtils2.isNotEmpty(message)) {
                            Toast.makeText(DrugListActivity.this, message, Toast.LENGTH_LONG).show();
                        }
                        Logger.e(DrugListActivity.class, message);
                        pullListView.onRefreshComplete();
                    }
                });
    }
}
