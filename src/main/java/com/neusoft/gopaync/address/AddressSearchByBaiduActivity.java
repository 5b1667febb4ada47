/*
 * Lets the user pick an address by moving a Baidu map: each time the map stops moving, a nearby
 * POI search around its centre refills the list below. The start point comes from the coordinates
 * of the "AddressEntity" extra when both are present, otherwise from a device location fix.
 * Tapping a row returns that Address with result code 200. MapView lifecycle calls are forwarded
 * from the activity's own lifecycle methods.
 */
package com.neusoft.gopaync.address;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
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
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.address.adapter.AddressAdapter;
import com.neusoft.gopaync.address.data.Address;
import com.neusoft.gopaync.base.SiBaseActivity;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.base.util.NetworkUtils;
import com.neusoft.gopaync.base.lbs.baidu.BaiduLocationProvider;
import com.neusoft.gopaync.base.lbs.core.LocationCallback;
import com.neusoft.gopaync.base.lbs.core.LocationProvider;
import com.neusoft.gopaync.base.lbs.data.LocationData;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.function.address.data.AddressEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址搜索页面
 *
 */
public class AddressSearchByBaiduActivity extends SiBaseActivity {

    private BaiduMap baiduMap;
    private ListView listView;
    private ImageView locationButton;
    private AddressAdapter adapter;
    private MapView mapView;
    private AddressEntity selectedAddress;
    private LocationProvider locationService;
    private PoiSearch poiSearch;
    /**
     * Shared with the adapter; the search listener clears and refills this same instance.
     */
    private List<Address> addresses = new ArrayList<>();

    /**
     * The list is cleared before any check, so a failed or empty search leaves it empty. Otherwise
     * each POI becomes an Address built from its city, name and address, with longitude passed
     * before latitude.
     */
    private OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {
        @Override
        public void onGetPoiResult(PoiResult result) {
            addresses.clear();
            if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                if (result.getTotalPoiNum() > 0) {
                    List<PoiInfo> allPoi = result.getAllPoi();
                    for (PoiInfo poiInfo : allPoi) {
                        Address address = new Address(poiInfo.city, poiInfo.name, poiInfo.address,
                                String.valueOf(poiInfo.location.longitude),
                                String.valueOf(poiInfo.location.latitude));
                        addresses.add(address);
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onGetPoiDetailResult(PoiDetailResult result) {
        }

        @Override
        public void onGetPoiIndoorResult(PoiIndoorResult indoorResult) {
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_address_search;
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mapView.onResume()，实现地图生命周期管理
        if (null != mapView) {
            mapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mapView.onPause()，实现地图生命周期管理
        if (null != mapView) {
            mapView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时释放地图
        if (null != mapView) {
            mapView.onDestroy();
            // Set to null so later onResume/onPause calls skip the map.
            mapView = null;
        }
    }

    @Override
    protected void initView() {
        super.initView();
        ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        }, getResources().getString(R.string.address_select));
        mapView = (MapView) findViewById(R.id.bmapView);
        listView = (ListView) findViewById(R.id.poiListView);
        locationButton = (ImageView) findViewById(R.id.imageLocation);
    }

    @Override
    protected void initData() {
        super.initData();
        // initEvent and showSelfMarker read this entity without a null check, so the caller must
        // supply the "AddressEntity" extra.
        selectedAddress = (AddressEntity) getIntent().getSerializableExtra("AddressEntity");
        adapter = new AddressAdapter(this, addresses);
        listView.setAdapter(adapter);
        baiduMap = mapView.getMap();
        // Zoom level 16 is applied as an animated map change.
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16);
        baiduMap.animateMapStatus(msu);
        // Any ZoomControls child is hidden, and the child at index 3 is hidden whatever its type.
        int count = mapView.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = mapView.getChildAt(i);
            if (child instanceof ZoomControls) {
                child.setVisibility(View.INVISIBLE);
            }
            if (3 == i) {
                if (child != null) {
                    child.setVisibility(View.INVISIBLE);
                }
            }
        }
        // The search object and its listener must exist before initEvent issues the first search.
        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(poiListener);
    }

    @Override
    protected void initEvent() {
        // Both coordinates must be non-empty strings; they are parsed with Double.valueOf, which
        // throws NumberFormatException on non-numeric text.
        if (StringUtils2.isNotEmpty(selectedAddress.getLat()) && StringUtils2.isNotEmpty(selectedAddress.getLng())) {
            LatLng latLng = new LatLng(Double.valueOf(selectedAddress.getLat()), Double.valueOf(selectedAddress.getLng()));
            baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
            showSelfMarker();
            poiSearch.searchNearby(buildNearbyOption(latLng));
        } else {
            startLocation();
        }

        // Each finished pan or zoom searches again around the new map centre; a status with no
        // target is ignored.
        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                if (mapStatus.target == null) {
                    return;
                }
                poiSearch.searchNearby(buildNearbyOption(mapStatus.target));
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
            }
        });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The click position indexes addresses directly.
                Address address = addresses.get(position);
                Intent intent = new Intent();
                intent.putExtra("address", address);
                // The result code is 200, not RESULT_OK (-1), so the caller has to test for 200.
                setResult(200, intent);
                finish();
            }
        });

        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLocation();
            }
        });
    }

    /**
     * Location only starts when NetworkUtils reports the network is open; otherwise the tap does
     * nothing. A fix recentres the map and searches there, while a failure just ends location
     * without any message.
     */
    private void startLocation() {
        if (NetworkUtils.isOpenNetwork(this)) {
            locationService = new BaiduLocationProvider(AddressSearchByBaiduActivity.this, new LocationCallback() {
                @Override
                public void onLocationSuccess(LocationData location) {
                    LatLng latLng = new LatLng(location.getLatitude(), location.getLongtitude());
                    baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
                    poiSearch.searchNearby(buildNearbyOption(latLng));
                    locationService.finishLocation();
                }

                @Override
                public void onLocationFailed() {
                    locationService.finishLocation();
                }
            });
            locationService.initLocation();
            locationService.configLocation(false, -1, -1);
            locationService.startLocation();
        }
    }

    /**
     * Same keyword, 1000 m radius and nearest-first order as the search in
     * AddressManagementActivity, but here no page number or page size is set.
     */
    private PoiNearbySearchOption buildNearbyOption(LatLng latLng) {
        PoiNearbySearchOption nearbySearchOption = new PoiNearbySearchOption();
        nearbySearchOption.keyword("房屋");
        nearbySearchOption.location(latLng);
        nearbySearchOption.radius(1000);  // 检索半径，单位是米
        nearbySearchOption.sortType(PoiSortType.distance_from_near_to_far);
        return nearbySearchOption;
    }


    /**
     * Clears every overlay first so only one marker remains, placed at the passed-in address and
     * not at the device location.
     */
    private void showSelfMarker() {
        if (mapView == null || baiduMap == null) {
            return;
        }
        if (StringUtils2.isNotEmpty(selectedAddress.getLat()) && StringUtils2.isNotEmpty(selectedAddress.getLng())) {
            LatLng latLng = new LatLng(Double.valueOf(selectedAddress.getLat()), Double.valueOf(selectedAddress.getLng()));
            baiduMap.clear();
            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.ico_map_self);
            MarkerOptions options = new MarkerOptions()
                    .icon(bitmap)
                    .position(latLng)
                    .title("0");
            baiduMap.addOverlay(options);
        }
    }

}
