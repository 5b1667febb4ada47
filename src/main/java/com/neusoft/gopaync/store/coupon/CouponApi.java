package com.neusoft.gopaync.store.coupon;

import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.function.coupon.data.CouponCodeEntity;
import com.neusoft.gopaync.function.coupon.data.CouponEntity;
import com.neusoft.gopaync.function.coupon.data.StatusRecordNum;

import java.util.List;

import retrofit.http.POST;
import retrofit.http.Path;

/**
 * 优惠接口
 */
public interface CouponApi {

	/**
	 * 门店优惠券列表
	 */
	@POST("/coupon/getmerchantcoupon/{storeid}.do")
	public void getMerchantCoupon(@Path("storeid") String storeId,
			ApiCallback<List<CouponEntity>> callback);

	/**
	 * 领取一张优惠券
	 */
	@POST("/coupon/bindcoupon/{couponid}.do")
	public void bindCoupon(@Path("couponid") Long couponId,
			ApiCallback<Boolean> callback);

	/**
	 * 统计优惠券列表的数量
	 */
	@POST("/coupon/getstatusnum.do")
	public void getStatusCount(ApiCallback<StatusRecordNum> callback);

	/**
	 * 获取已领取优惠券列表
	 */
	@POST("/coupon/getcoupon/{status}.do")
	public void getCenterList(@Path("status") String couponStatus,
			ApiCallback<List<CouponCodeEntity>> callback);

	/**
	 * 显示优惠券 接口
	 */
	@POST("/coupon/getmerchantcoupon/{storeid}.action")
	public void getDisplayCoupon(@Path("storeid") String storeId,
			ApiCallback<List<CouponEntity>> callback);
}
