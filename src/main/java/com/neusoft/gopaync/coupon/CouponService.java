package com.neusoft.gopaync.coupon;

import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.function.coupon.data.CouponCodeEntity;
import com.neusoft.gopaync.function.coupon.data.CouponEntity;
import com.neusoft.gopaync.function.coupon.data.StatusRecordNum;

import java.util.List;

import retrofit.http.POST;
import retrofit.http.Path;

public interface CouponService {
    /**
     * 按状态查询用户的优惠券.
     *
     * @param status 优惠券状态
     * @param callback 返回回调函数的ApiCallback
     */
    @POST("/coupon/getcoupon/{status}.do")
    void getCenterList(@Path("status") String status, ApiCallback<List<CouponCodeEntity>> callback);

    /**
     * 获取商家优惠券列表，显示在页面上.
     *
     * @param storeid 商家ID
     * @param callback 返回回调函数的ApiCallback
     */
    @POST("/coupon/getmerchantcoupon/{storeid}.action")
    void getDisplayCoupon(@Path("storeid") String storeid,
            ApiCallback<List<CouponEntity>> callback);

    /**
     * 获取界面展示需要的用户优惠个数信息.
     *
     * @param callback 返回回调函数的ApiCallback
     */
    @POST("/coupon/getstatusnum.do")
    void getStatusCount(ApiCallback<StatusRecordNum> callback);

    /**
     * 查询商家优惠券列表.
     *
     * @param storeid 商家ID
     * @param callback 返回回调函数的ApiCallback
     */
    @POST("/coupon/getmerchantcoupon/{storeid}.do")
    void getMerchantCoupon(@Path("storeid") String storeid,
            ApiCallback<List<CouponEntity>> callback);

    /**
     * 领取优惠券.
     *
     * @param couponid 优惠券ID
     * @param callback 返回回调函数的ApiCallback
     */
    @POST("/coupon/bindcoupon/{couponid}.do")
    void bindCoupon(@Path("couponid") Long couponid, ApiCallback<Boolean> callback);
}
