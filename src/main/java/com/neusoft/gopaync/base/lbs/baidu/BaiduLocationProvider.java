/*
 * Adapts the Baidu location SDK to the LocationProvider lifecycle: initLocation creates the client
 * and registers a listener, configLocation sets its options, and startLocation and finishLocation
 * start and stop it, so initLocation must run first or the other three hit a null client. Each fix
 * is accepted only if it has a city and lies inside a fixed latitude/longitude box. Its district
 * is then resolved to a region id through RegionDatabase and passed to the callback; anything else
 * reports failure.
 */
package com.neusoft.gopaync.base.lbs.baidu;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.neusoft.gopaync.base.lbs.core.LocationCallback;
import com.neusoft.gopaync.base.lbs.core.LocationProvider;
import com.neusoft.gopaync.base.lbs.data.LocationData;
import com.neusoft.gopaync.base.region.RegionDatabase;
import com.neusoft.gopaync.base.util.Logger;

/**
 * 百度定位
 */
public class BaiduLocationProvider extends LocationProvider {

	private BDLocationListener locationListener;
	private LocationClient locationClient;

	public BaiduLocationProvider(Context context, LocationCallback listener) {
		super(context, listener);
	}

	/**
	 * Returns null until initLocation has run.
	 */
	public LocationClient getmLocationClient() {
		return locationClient;
	}

	@Override
	public void initLocation() {
		locationClient = new LocationClient(context);
		locationListener = new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				if (null != location && location.getCity() != null
						&& isInChina(location)) {
					// Fallback id sent to the callback when the lookup below does not finish; any
					// exception there, including a null row from either name query, leaves this
					// value in place.
					String id = "000000";
					try {
						RegionDatabase regionDatabase = new RegionDatabase(
								context);
						// Looks up the city by name first, then the district by name under that
						// city's id, so a district name shared by two cities resolves to the one
						// in the reported city.
						id = regionDatabase
								.getDistrictByName(
										location.getDistrict(),
										regionDatabase.getCityByName(
												location.getCity()).getId())
								.getId();
						regionDatabase.close();
					} catch (Exception e) {
						Logger.d("get id error", e.getMessage());
					}
					listener.onLocationSuccess(new LocationData(location
							.getProvince(), location.getCity(), location
							.getDistrict(), location.getStreet(),
							location.getStreetNumber(), location.getAddrStr(),
							id, location.getLatitude(), location.getLongitude()));
					Logger.d("Location", "Success");
				} else {
					listener.onLocationFailed();
					Logger.d("Location", "Failed, Unknown Error.");
				}
			}
		};
		locationClient.registerLocationListener(locationListener);
	}

	@Override
	public void configLocation(boolean isHighAccuracy, int timeDuration,
			int distanceFilter) {
		LocationClientOption option = new LocationClientOption();

		// The same flag also turns GPS on or off below, and timeDuration becomes the interval
		// between location requests.
		if (isHighAccuracy == true) {
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式，高精度
		} else {
			option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);// 设置定位模式，低功耗
		}
		option.setCoorType("gcj02");// 设置返回的定位结果坐标系
		option.setOpenGps(isHighAccuracy);// 设置是否使用gps
		option.setScanSpan(timeDuration);// 设置发起定位请求的间隔
		option.setIsNeedAddress(true);// 设置需要地址信息
		locationClient.setLocOption(option);
	}

	@Override
	public void startLocation() {
		locationClient.start();
	}

	@Override
	public void finishLocation() {
		locationClient.stop();
	}

	/**
	 * 判断当前位置是否在中国
	 */
	private boolean isInChina(BDLocation bdLocation) {
		// Plain bounding-box test: latitude 39.9 with longitude 116.4 passes, while longitude 140
		// fails whatever the latitude.
		if (bdLocation.getLatitude() >= 3.51
				&& bdLocation.getLatitude() <= 53.33
				&& bdLocation.getLongitude() >= 73.33
				&& bdLocation.getLongitude() <= 135.05) {
			return true;
		} else {
			return false;
		}
	}
}
