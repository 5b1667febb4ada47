/*
 * Shows the user's saved addresses in a pull-to-refresh list and hands the chosen one back to the
 * calling screen. In select mode the list is filtered by the current city; otherwise the full list
 * is loaded, both through AddressApi. When the "showLoc" extra is set, the device is located and
 * the nearest POI is found through PoiSearch. That POI is shown as an extra row that can be picked
 * instead of a saved address. The "add" action opens AddressAddModActivity for a result, and a
 * RESULT_OK reply reloads the list.
 */
package com.neusoft.gopaync.address;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.poi.PoiSortType;
import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.lbs.baidu.BaiduLocationProvider;
import com.neusoft.gopaync.base.lbs.core.LocationCallback;
import com.neusoft.gopaync.base.lbs.core.LocationProvider;
import com.neusoft.gopaync.base.lbs.data.LocationData;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.city.info.CityPrefs;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.function.address.AddressAdapter;
import com.neusoft.gopaync.function.address.AddressCache;
import com.neusoft.gopaync.function.address.data.AddressEntity;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * 地址管理（地址添加、修改、删除、选择）
 */
public class AddressManagementActivity extends SiActivity {

    /**
     * The constant is used as the {operater} path segment, so its name becomes part of the URL,
     * e.g. add gives "/address/add.do"; it is also sent as the "OperaterType" intent extra.
     */
    public enum OperaterType {
        add, delete, update;
    }

    /**
     * API
     */
    public interface AddressApi {

        /**
         * 地址列表
         *
         * @param apiCallback
         */
        @POST("/address/list.do")
        void getList(ApiCallback<List<AddressEntity>> apiCallback);

        /**
         * 地址详情
         *
         * @param aid
         * @param apiCallback
         */
        @POST("/address/detail/{aid}.do")
        void getAddress(@Path("aid") String aid, ApiCallback<AddressEntity> apiCallback);


        /**
         * 根据城市获取地址列表
         *
         * @param cityId
         * @param apiCallback
         */
        @POST("/address/list/{cityid}.do")
        void getListFilterCity(@Path("cityid") String cityId, ApiCallback<List<AddressEntity>> apiCallback);

        /**
         * 设置默认地址
         *
         * @param aid
         * @param apiCallback
         */
        @POST("/address/setdef/{aid}.do")
        void setDefault(@Path("aid") String aid, ApiCallback<String> apiCallback);

        /**
         * 添加地址到列表
         *
         * @param type
         * @param addressRequest
         * @param apiCallback
         */
        @POST("/address/{operater}.do")
        void addToList(@Path("operater") OperaterType type, @Body AddressEntity addressRequest, ApiCallback<AddressEntity> apiCallback);

        /**
         * 修改删除指定地址项
         *
         * @param type
         * @param addressRequest
         * @param apiCallback
         */
        @POST("/address/{operater}.do")
        void delModList(@Path("operater") OperaterType type, @Body AddressEntity addressRequest, ApiCallback<String> apiCallback);
    }

    /**
     * The pull-to-refresh wrapper; listView is the inner ListView taken from it in initView.
     */
    private PullToRefreshListView refreshListView;
    private ListView listView;
    private AddressAdapter adapter;
    /**
     * The same list instance is given to the adapter, so load callbacks clear and refill it in
     * place; assigning a new list here would leave the adapter showing the old one.
     */
    private List<AddressEntity> addresses;


    /**
     * Only read and written through getDefaultAddressAid/setDefaultAddressAid.
     */
    private String defaultAddressAid = "";    //默认地址aid

    /**
     * Read from the "isSelectMode" extra; it picks the city-filtered or the full list in loadList
     * and is also passed to the adapter.
     */
    private boolean selectMode = true;    //是否2选择模式(默认选择模式)
    private boolean showLocation = false; //是否显示当前定位
    /**
     * Aid of the address the caller has chosen, from the "CurrentAid" extra; when null, the
     * location row is drawn with the selected background.
     */
    private String currentAid = null;
    private LocationProvider locationService;
    private RelativeLayout locationLayout;
    private TextView locationText;
    /**
     * Address text from the location fix, copied into the entity built from the nearby POI.
     */
    private String lbsAddress;
    private PoiSearch poiSearch;
    private LoadingDialog2 progressDialog;

    /**
     * Handles the nearby search started after a location fix. Because the search asks for one
     * result per page, only the first POI is used: it becomes an AddressEntity with no aid, not
     * default, the POI's address and coordinates, plus the fix's address. A null or empty result
     * shows the failure row instead.
     */
    private OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {

        @Override
        public void onGetPoiResult(PoiResult result) {
            if (result != null && result.getTotalPoiNum() > 0) {
                List<PoiInfo> allPoi = result.getAllPoi();
                PoiInfo poiInfo = allPoi.get(0);
                AddressEntity address = new AddressEntity();
                address.setAid(null);
                address.setDef(false);
                address.setAddress(poiInfo.address);
                address.setLbsAddr(lbsAddress);
                address.setLat(String.valueOf(poiInfo.location.latitude));
                address.setLng(String.valueOf(poiInfo.location.longitude));
                showLocationResult(address);
            } else {
                showLocationFailed();
            }
            // The dialog is hidden on both outcomes so it does not stay up after the search ends.
            if (progressDialog != null && progressDialog.isShow()) {
                progressDialog.hideLoading();
            }
        }

        @Override
        public void onGetPoiDetailResult(PoiDetailResult result) {
        }

        @Override
        public void onGetPoiIndoorResult(PoiIndoorResult indoorResult) {
        }
    };

    /**
     * initView must run first because the later steps use its views; initData must precede
     * initEvent because the adapter built there reads selectMode, currentAid and the addresses
     * list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_management);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        refreshListView = (PullToRefreshListView) findViewById(R.id.addressListView);
        listView = refreshListView.getRefreshableView();
        // Only pull-down refresh is enabled; there is no load-more at the list's end.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        //支持在刷新过程中列表中的内容可以正常滚动
        refreshListView.setScrollingWhileRefreshingEnabled(true);
        locationLayout = (RelativeLayout) findViewById(R.id.layoutLocation);
        locationText = (TextView) findViewById(R.id.textViewLocAddress);
        // One dialog is shared by list loading and location, so each path checks isShow before
        // showing or hiding it.
        progressDialog = LoadingDialog2.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        loadIntentData();
        // Title bar with a back action that returns RESULT_CANCELED and an add action that opens
        // the add page.
        ActionBarHelper.getTitleBackAddActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAddAddress();
            }
        }, getResources().getString(R.string.address_title));
        addresses = new ArrayList<>();
    }

    @Override
    protected void initEvent() {
        // selectMode and currentAid are fixed at construction, so loadIntentData has to have run
        // before this line.
        adapter = new AddressAdapter(this, addresses, selectMode, currentAid);
        refreshListView.setAdapter(adapter);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refresh();
            }
        });
        // The location row and PoiSearch are only set up when the "showLoc" extra is true, so
        // poiListener is never called otherwise.
        if (showLocation) {//显示当前定位
            locationLayout.setVisibility(View.VISIBLE);
            poiSearch = PoiSearch.newInstance();
            poiSearch.setOnGetPoiSearchResultListener(poiListener);
            startLocation();
        }
        // Passing true lets an empty first result open the add page automatically.
        loadList(true);
    }

    @Override
    public void onBackPressed() {
        // Marks the result as cancelled so the caller gets no address when the user backs out.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * 加载传递过来的数据
     */
    private void loadIntentData() {
        Intent intent = getIntent();
        if (intent == null) {
            setResult(RESULT_CANCELED);
            finish();
        }
        // Missing extras fall back to select mode on, location off and a null current aid.
        selectMode = intent.getBooleanExtra("isSelectMode", true);
        showLocation = intent.getBooleanExtra("showLoc", false);
        currentAid = intent.getStringExtra("CurrentAid");
    }

    /**
     * Passes false so an empty list after a pull or after returning from the add page does not
     * reopen the add page.
     */
    private void refresh() {
        loadList(false);
    }

    private void loadList(boolean firstLoading) {
        if (selectMode) {
            loadAddressListByCity(firstLoading);
        } else {
            loadAddressList(firstLoading);
        }
    }

    /**
     * 加载地址列表
     */
    private void loadAddressList(final boolean firstLoading) {
        // A new cookie store and API proxy are built on each load, with the base URL from
        // HttpUrlStore.
        CookieStore cookieStore = new CookieStore(this);
        final AddressApi api = new ServiceBuilder<>(this, HttpUrlStore.loadStoreHttpUrl(this), AddressApi.class).setCookie(cookieStore).create();
        // When no API can be built, only the refresh indicator is stopped and nothing is loaded.
        if (api == null) {
            refreshListView.onRefreshComplete();
            return;
        }
        // The dialog is shown unless both selectMode and showLocation are true; in that case
        // startLocation has already shown it.
        if (!selectMode || !showLocation) {
            if (progressDialog != null && !progressDialog.isShow()) {
                progressDialog.showLoading(null);
            }
        }
        api.getList(new ApiCallback<List<AddressEntity>>(this, new TypeReference<List<AddressEntity>>() {
        }) {
            @Override
            public void onSuccess(int statusCode, List<Header> header, List<AddressEntity> response) {
                // Replaces the shared list's contents and notifies the adapter, so a refresh never
                // appends duplicates.
                addresses.clear();
                addresses.addAll(response);
                adapter.notifyDataSetChanged();
                refreshListView.onRefreshComplete();
                if (!selectMode || !showLocation) {
                    if (progressDialog != null && progressDialog.isShow()) {
                        progressDialog.hideLoading();
                    }
                }
                // Only on the first load, and only when the server returns no addresses, the add
                // page is opened 300 ms later through a posted Runnable.
                if (firstLoading && addresses.size() == 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            openAddAddress();
                        }
                    }, 300);
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> header, int errorCode, String throwable, Throwable extra) {
                // A toast appears only for error codes from -9 to 9 with a non-empty message; e.g.
                // code 3 shows the message, while code 500 is only logged.
                if (errorCode > -10 && errorCode < 10) {
                    if (StringUtils2.isNotEmpty(throwable)) {
                        Toast.makeText(AddressManagementActivity.this, throwable, Toast.LENGTH_LONG).show();
                    }
                }
                Logger.e(AddressManagementActivity.class, throwable);
                refreshListView.onRefreshComplete();
                if (!selectMode || !showLocation) {
                    if (progressDialog != null && progressDialog.isShow()) {
                        progressDialog.hideLoading();
                    }
                }
            }
        });
    }


    /**
     * 根据城市加载地址列表
     */
    private void loadAddressListByCity(final boolean firstLoading) {
        CookieStore cookieStore = new CookieStore(this);
        final AddressApi api = new ServiceBuilder<>(this, HttpUrlStore.loadStoreHttpUrl(this), AddressApi.class).setCookie(cookieStore).create();
        if (api == null) {
            refreshListView.onRefreshComplete();
            return;
        }
        if (!selectMode || !showLocation) {
            if (progressDialog != null && !progressDialog.isShow()) {
                progressDialog.showLoading(null);
            }
        }
        // The city id from CityPrefs fills the {cityid} path segment, so only that city's
        // addresses are returned.
        String cityId = CityPrefs.getCityId(this);
        api.getListFilterCity(cityId, new ApiCallback<List<AddressEntity>>(this, new TypeReference<List<AddressEntity>>() {
        }) {
            @Override
            public void onSuccess(int statusCode, List<Header> header, List<AddressEntity> response) {
                // Same in-place refill as the full-list load, so the adapter keeps the same list
                // instance.
                addresses.clear();
                addresses.addAll(response);
                adapter.notifyDataSetChanged();
                refreshListView.onRefreshComplete();
                if (!selectMode || !showLocation) {
                    if (progressDialog != null && progressDialog.isShow()) {
                        progressDialog.hideLoading();
                    }
                }
                if (firstLoading && addresses.size() == 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            openAddAddress();
                        }
                    }, 300);
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> header, int errorCode, String throwable, Throwable extra) {
                if (errorCode > -10 && errorCode < 10) {
                    if (StringUtils2.isNotEmpty(throwable)) {
                        Toast.makeText(AddressManagementActivity.this, throwable, Toast.LENGTH_LONG).show();
                    }
                }
                Logger.e(AddressManagementActivity.class, throwable);
                refreshListView.onRefreshComplete();
                if (!selectMode || !showLocation) {
                    if (progressDialog != null && progressDialog.isShow()) {
                        progressDialog.hideLoading();
                    }
                }
            }
        });
    }

    /**
     * 添加新地址
     */
    private void openAddAddress() {
        // Request code 0 is matched by the add branch in onActivityResult.
        Intent intent = new Intent();
        intent.putExtra("OperaterType", OperaterType.add);
        intent.setClass(this, AddressAddModActivity.class);
        startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both request codes 0 and 1 reload the list without the first-load behaviour when the
        // result is RESULT_OK; any other result or code leaves the list unchanged.
        switch (requestCode) {
            case 0:// 添加地址回调
                if (resultCode == RESULT_OK) {
                    refresh();
                }
                break;
            case 1:// 修改删除地址回调
                if (resultCode == RESULT_OK) {
                    refresh();
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 选择地址返回时回调
     *
     * @param addressEntity
     */
    public void selectAddress(AddressEntity addressEntity) {
        // The picked address is saved to AddressCache, the location row loses its highlight, and
        // the entity is returned under "AddressEntity" with RESULT_OK before the activity
        // finishes.
        AddressCache.saveAddress(this, addressEntity);
        clearLocationSelect();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("AddressEntity", addressEntity);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    public String getDefaultAddressAid() {
        return defaultAddressAid;
    }

    public void setDefaultAddressAid(String defaultAddressAid) {
        this.defaultAddressAid = defaultAddressAid;
    }

    /**
     * Shows the shared dialog and runs one location fix. On success it stores the fix's address
     * and starts a nearby POI search at the fix, whose result fills the location row. On failure
     * it shows a toast and the failure row.
     */
    private void startLocation() {
        if (progressDialog != null && !progressDialog.isShow()) {
            progressDialog.showLoading(null);
        }
        // Cleared first so an address from an earlier fix is not copied into a new result.
        lbsAddress = "";
        locationService = new BaiduLocationProvider(AddressManagementActivity.this, new LocationCallback() {
            @Override
            public void onLocationSuccess(LocationData location) {
                lbsAddress = location.getAddress();
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongtitude());
                poiSearch.searchNearby(buildNearbyOption(latLng));
                locationService.finishLocation();
                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
            }

            @Override
            public void onLocationFailed() {
                Toast.makeText(AddressManagementActivity.this, getResources().getString(R.string.address_location_fail), Toast.LENGTH_LONG).show();
                locationService.finishLocation();
                showLocationFailed();
                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
            }
        });
        // The provider is initialised, then configured, then started, in that order.
        locationService.initLocation();
        locationService.configLocation(false, -1, -1);
        locationService.startLocation();
    }


    /**
     * Builds a search for the fixed keyword within 1000 m of the point, page 0 with one item per
     * page, nearest first. The result is therefore at most the single closest match.
     */
    private PoiNearbySearchOption buildNearbyOption(LatLng latLng) {
        PoiNearbySearchOption nearbySearchOption = new PoiNearbySearchOption();
        nearbySearchOption.keyword("房屋");
        nearbySearchOption.location(latLng);
        nearbySearchOption.radius(1000);  // 检索半径，单位是米
        nearbySearchOption.pageNum(0);  // 分页页码
        nearbySearchOption.pageCapacity(1);  // 设置每页容量
        nearbySearchOption.sortType(PoiSortType.distance_from_near_to_far);
        return nearbySearchOption;
    }

    /**
     * The row is drawn as selected only when no saved address is current. Clicking it clears the
     * saved-address cache, removes the list's current mark, and returns this entity with
     * RESULT_OK.
     */
    private void showLocationResult(final AddressEntity addressEntity) {
        locationText.setText(addressEntity.getAddress());
        if (currentAid == null) {
            locationLayout.setBackgroundResource(R.drawable.ico_insu_selected_bg);
        } else {
            locationLayout.setBackgroundResource(R.drawable.selector_location_item_bg);
        }
        locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddressCache.clearAddressCache(AddressManagementActivity.this);//删除保存的地址
                locationLayout.setBackgroundResource(R.drawable.ico_insu_selected_bg);
                currentAid = null;
                adapter.setCurrentAid(currentAid);
                adapter.notifyDataSetChanged();
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("AddressEntity", addressEntity);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                // finish is posted 50 ms later instead of being called directly after the result
                // is set.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        finish();
                    }
                }, 50);
            }
        });
    }

    /**
     * In the failure state a click only repeats the failure toast; no result is set.
     */
    private void showLocationFailed() {
        locationText.setText(getResources().getString(R.string.address_location_fail));
        locationLayout.setBackgroundResource(R.drawable.selector_location_item_bg);
        locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(AddressManagementActivity.this, getResources().getString(R.string.address_location_fail), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The null check lets this run even before initView has found the layout.
     */
    public void clearLocationSelect() {
        if (locationLayout != null) {
            locationLayout.setBackgroundResource(R.drawable.selector_location_item_bg);
        }
    }

}
