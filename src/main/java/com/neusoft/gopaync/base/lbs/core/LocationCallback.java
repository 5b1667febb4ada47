package com.neusoft.gopaync.base.lbs.core;

import com.neusoft.gopaync.base.lbs.data.LocationData;

/**
 * LocationCallback
 * 
 */
public interface LocationCallback {

	/**
	 * 定位成功后的回调函数
	 * */
	public void onLocationSuccess(LocationData locationData);

	/**
	 * 定位失败后的回调函数
	 * */
	public void onLocationFailed();
}
