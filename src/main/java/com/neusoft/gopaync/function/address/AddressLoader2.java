/*
 * Decides where an address comes from and reports the outcome to the subclass through
 * onAddressFound or onAddressNotFound. getData checks the network first. With no network it
 * reports a null address at once. A logged-in user with a cached selection gets that address from
 * the server by its aid, and everyone else gets a device location whose coordinates feed a nearby
 * POI search. The server path falls back to the cached entity when the request fails or returns
 * nothing, and a cache miss drops to the location path. The POI listener and lbsAddress are shared
 * across runs: the location callback stores lbsAddress before starting the search that later reads
 * it.
 */
package com.neusoft.gopaync.function.address;

import android.content.Context;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.poi.PoiSortType;
import com.neusoft.gopaync.address.AddressManagementActivity;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.lbs.baidu.BaiduLocationProvider;
import com.neusoft.gopaync.base.lbs.core.LocationCallback;
import com.neusoft.gopaync.base.lbs.core.LocationProvider;
import com.neusoft.gopaync.base.util.NetworkUtils;
import com.neusoft.gopaync.base.lbs.data.LocationData;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.function.address.data.AddressEntity;

import java.util.List;

import retrofit.client.Header;

/**
 * @Description 获取地址信息：已登录且已选择地址时从服务器加载，否则定位后搜索周边获取 */
public abstract class AddressLoader2 {

    /**
     * Used for the network check, the address cache, the HTTP service and the location provider.
     */
    private Context context;
    /**
     * Created once in the constructor with poiListener attached, so every nearby search started
     * from startLocation reports back through that listener.
     */
    private PoiSearch poiSearch;
    private LocationProvider locationProvider;
    /**
     * Street address from the latest location fix; reset to empty at each location start and
     * copied into the entity built from the first POI.
     */
    private String lbsAddress;

    /**
     * poiListener is a field initializer, and those run before the constructor body, so it is
     * already non-null when it is registered here.
     */
    public AddressLoader2(Context context) {
        this.context = context;
        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(poiListener);
    }

    /**
     * Offline is reported as onAddressFound(null) rather than onAddressNotFound, so subclasses
     * must accept a null address there.
     */
    public void getData() {
        boolean isNetworkOpen = NetworkUtils.isOpenNetwork(context);
        if (isNetworkOpen) {
            boolean hasLogin = LoginModel.hasLogin();
            if (hasLogin) {
                // Only a logged-in user with a selected address goes to the server; both other
                // online branches locate the device.
                boolean isSelected = AddressCache.hasSelectedAddress(context);
                if (isSelected) {
                    loadAddressFromServer();
                } else {
                    startLocation();
                }
            } else {
                startLocation();
            }
        } else {
            // The cast only gives the null argument a type.
            onAddressFound((AddressEntity) null);
        }
    }

    /**
     * The cached entity is both the request key (its aid) and the fallback result.
     */
    private void loadAddressFromServer() {
        final AddressEntity address = AddressCache.getAddress(context);
        if (address == null) {
            startLocation();
            return;
        }
        String aid = address.getAid();

        CookieStore cookieStore = new CookieStore(this.context);
        // Builds the AddressApi service on the stored base URL with a cookie store attached, so
        // the request carries the saved cookies.
        AddressManagementActivity.AddressApi api = new ServiceBuilder<AddressManagementActivity.AddressApi>(context,
                HttpUrlStore.loadBaseHttpUrl(context), AddressManagementActivity.AddressApi.class)
                .setCookie(cookieStore).create();
        // If no service could be built, the cached address is reported without any request.
        if (api == null) {
            onAddressFound(address);
            return;
        }

        // Each callback ends in exactly one onAddressFound: a non-null body wins, while a null
        // body or any failure yields the cached address.
        api.getAddress(aid, new ApiCallback<AddressEntity>(context, AddressEntity.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, AddressEntity result) {
                if (result != null) {
                    onAddressFound(result);
                } else {
                    onAddressFound(address);
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String msg, Throwable error) {
                onAddressFound(address);
            }
        });
    }

    private void startLocation() {
        // Cleared so a failed or slow fix never leaves an earlier run's address in the new result.
        lbsAddress = "";
        locationProvider = new BaiduLocationProvider(context, new LocationCallback() {

            @Override
            public void onLocationSuccess(LocationData data) {
                // The address is saved before searchNearby, because poiListener reads lbsAddress
                // when it builds the entity.
                lbsAddress = data.getAddress();
                LatLng point = new LatLng(data.getLatitude(), data.getLongtitude());
                poiSearch.searchNearby(buildNearbyOption(point));
                // Location stops after the first fix, so one getData call triggers at most one
                // nearby search from this callback.
                locationProvider.finishLocation();
            }

            @Override
            public void onLocationFailed() {
                locationProvider.finishLocation();
                onAddressNotFound();
            }

        });
        // The provider is initialised, configured and only then started.
        locationProvider.initLocation();
        locationProvider.configLocation(false, -1, -1);
        locationProvider.startLocation();
    }

    /**
     * Asks for page 0 with a capacity of one, sorted nearest first within a 1000 radius, so the
     * single POI returned is the closest match for the fixed keyword.
     */
    private PoiNearbySearchOption buildNearbyOption(LatLng point) {
        PoiNearbySearchOption nearbySearchOption = new PoiNearbySearchOption();
        nearbySearchOption.keyword("房屋");
        nearbySearchOption.location(point);
        nearbySearchOption.radius(1000);
        nearbySearchOption.pageNum(0);
        nearbySearchOption.pageCapacity(1);
        nearbySearchOption.sortType(PoiSortType.distance_from_near_to_far);
        return nearbySearchOption;
    }

    /** 周边搜索监听器 */
    private OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {
        @Override
        public void onGetPoiResult(PoiResult data) {

            // A null result and RESULT_NOT_FOUND end here; other error codes fall through to the
            // checks below.
            if (data == null || data.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
                onAddressNotFound();
                return;
            }

            // Error codes other than NO_ERROR and RESULT_NOT_FOUND, and NO_ERROR with zero POIs,
            // also report not found.
            if (data.error == SearchResult.ERRORNO.NO_ERROR) {
                // 周边搜索成功 并返回有效数据
                if (data.getTotalPoiNum() > 0) {
                    // Only the first POI is used. Aid stays null and def false because this entity
                    // comes from the map search, not from a saved server address.
                    PoiInfo poiInfo = data.getAllPoi().get(0);
                    AddressEntity addressEntity = new AddressEntity();
                    addressEntity.setAid(null);
                    addressEntity.setDef(false);
                    addressEntity.setAddress(poiInfo.address);
                    addressEntity.setLbsAddr(lbsAddress);
                    // Coordinates are stored as decimal strings taken from the POI location, not
                    // from the device fix.
                    addressEntity.setLat(String.valueOf(poiInfo.location.latitude));
                    addressEntity.setLng(String.valueOf(poiInfo.location.longitude));
                    onAddressFound(addressEntity);
                } else {
                    onAddressNotFound();
                }
            } else {
                onAddressNotFound();
            }
        }

        // Detail results are ignored; only nearby and indoor results reach the subclass.
        @Override
        public void onGetPoiDetailResult(PoiDetailResult data) {
        }

        @Override
        public void onGetPoiIndoorResult(PoiIndoorResult data) {

            // An indoor result reports not found only when it is null or RESULT_NOT_FOUND; every
            // other indoor result is dropped silently.
            if (data != null && data.error != SearchResult.ERRORNO.RESULT_NOT_FOUND) {
                return;
            }

            onAddressNotFound();
        }
    };

    /**
     * Called for a failed location fix, an empty or failed nearby search, or an indoor not-found
     * result.
     */
    protected abstract void onAddressNotFound();

    /**
     * Receives the server or cached address, the nearest POI, or null when there is no network.
     */
    protected abstract void onAddressFound(AddressEntity address);

}
