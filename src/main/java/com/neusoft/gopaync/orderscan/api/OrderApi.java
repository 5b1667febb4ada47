/*
 * Retrofit interface for the order scan flow: fetching an order, binding a person and payment
 * method to it, a store's payment status, the person's insurance card, their payment code and
 * pending code order, and classifying a scanned code. Methods return void and deliver results
 * asynchronously through ApiCallback, and each @Path value is substituted into its URL segment.
 */
package com.neusoft.gopaync.orderscan.api;

import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.orderscan.data.MedStoreOrderEntity;
import com.neusoft.gopaync.orderscan.data.MgwCoreOnliceSiCard;
import com.neusoft.gopaync.orderscan.data.QrCodeDto;
import com.neusoft.gopaync.orderscan.data.QrOrderResult;
import com.neusoft.gopaync.orderscan.data.QrResult;
import com.neusoft.gopaync.orderscan.data.StoreDto;

import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

public interface OrderApi {

    /**
     * Loads the order whose id fills the {id} segment.
     */
    @POST("/scan/medicine/v1.0/get/{id}.do")
    void getInfo(@Path("id") String payId, ApiCallback<MedStoreOrderEntity> cb);

    /**
     * Order id, person id and payment method all travel as path segments of a POST with no body;
     * the callback receives a plain string.
     */
    @POST("/scan/medicine/v1.2/setMgwCardId/{orderId}/{personid}/{paymentMethod}.do")
    void bindMember(@Path("orderId") String orderId,
                    @Path("personid") String personid,
                    @Path("paymentMethod") String paymentMethod,
                    ApiCallback<String> cb);

    /**
     * The store code fills the path segment; the reply is a StoreDto.
     */
    @POST("/store/v1.0/getPaymentStatus/{code}.do")
    void getPayMethod(
            @Path("code") String code, ApiCallback<StoreDto> cb);

    // 获取个人医保信息
    @POST("/onlinecard/v1.1/get/{personid}.do")
    void getCardInfo(@Path("personid")String personid,
                     ApiCallback<MgwCoreOnliceSiCard> siCardApiCallback);

    // 获取支付二维码信息
    @POST("/qrpay/v1.1/get/{personid}.do")
    void getQrCode(@Path("personid") String personid,
                     ApiCallback<String> qrApiCallback);

    // 提交二维码扫描结果并获取二维码类型
    @POST("/qrcode/v1.0/get.do")
    void queryCode(@Body QrCodeDto qrCodeDto,ApiCallback<QrResult> qrApiCallback);




    // v2.0获取订单信息
    @POST("/qrpay/v2.0/getOrder/{personid}.do")
    void queryOrder(@Path("personid") String personid,ApiCallback<QrOrderResult> qrOrderResultApiCallback);
}
