/*
 * Declares the Retrofit HTTP endpoints of the payment SDK: the pay-channel query, per-channel
 * payment info for the listed channels, two unionpay token queries, and the social-security-card
 * prompt and pay calls. Every endpoint asks for a JSON reply through an Accept header. Each method
 * returns a Call that the caller must execute or enqueue, so no request is sent when a method is
 * invoked.
 */
package com.neusoft.commpay.sdklib.pay.busi.api;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.Call;

import com.neusoft.commpay.sdklib.pay.busi.bean.AliPayDto;
import com.neusoft.commpay.sdklib.pay.busi.bean.CardPayRequest;
import com.neusoft.commpay.sdklib.pay.busi.bean.CardPayResponse;
import com.neusoft.commpay.sdklib.pay.busi.bean.CardPromptDTO;
import com.neusoft.commpay.sdklib.pay.busi.bean.CommPayCardDTO;
import com.neusoft.commpay.sdklib.pay.busi.bean.CommPayMethodsDTO;
import com.neusoft.commpay.sdklib.pay.busi.bean.CommPayWxInfo;
import com.neusoft.commpay.sdklib.pay.busi.bean.CommUnionPayInfo;
import com.neusoft.commpay.sdklib.pay.busi.bean.OpenQueryDto;

/**
 * Each path starts with "/", so Retrofit resolves it from the host root and drops any path in the
 * base URL. Only getPayMethods and getCardPay send a token query parameter, and tpaPay is the only
 * POST, with its CardPayRequest serialized as the request body.
 */
public interface CommPayApi {
    /**
     * 查询第三方支付通道
     **/
    @Headers({
            "Accept:application/json"
    })
    @GET("/payment/pub/paymentsdk/methods")
    Call<CommPayMethodsDTO> getPayMethods(@Query("token") String token);

    /**
     * 微信支付
     **/
    @Headers({
            "Accept:application/json"
    })
    @GET("/payment/pub/paymentsdk/tenpay/info")
    Call<CommPayWxInfo> doWxPay();


    /**
     * 银联支付
     **/
    @Headers({
            "Accept:application/json"
    })
    @GET("/payment/pub/paymentsdk/unionpay/info")
    Call<CommUnionPayInfo> doUnionPay();

    /**
     * 查询社保卡支付信息
     **/
    @Headers({
            "Accept:application/json"
    })
    @GET("/payment/pub/paymentsdk/sicard/info")
    Call<CommPayCardDTO> doCardPay();

    /**
     * 支付宝支付
     **/
    @Headers({
            "Accept:application/json"
    })
    @GET("/payment/pub/paymentsdk/alipay/recall/application")
    Call<AliPayDto> siAliPay();

    /**
     * 银联前台查询
     **/
    @Headers({
            "Accept:application/json"
    })
    @GET("/payment/pub/paymentsdk/unionpay/token/sdkOpenQueryFront")
    Call<OpenQueryDto> sdkOpenQueryFront();

    /**
     * 银联后台查询
     **/
    @Headers({
            "Accept:application/json"
    })
    @GET("/payment/pub/paymentsdk/unionpay/token/sdkOpenQueryBack")
    Call<OpenQueryDto> sdkOpenQueryBack();

    /**
     * 查询社保卡支付提示
     **/
    @Headers({
            "Accept:application/json"
    })
    @GET("/payment/pub/sicardsdk/prompt")
    Call<CardPromptDTO> getCardPay(@Query("token")String token);

    /**
     * 调用社保卡支付
     * */
    @Headers({
            "Accept:application/json"
    })
    @POST("/payment/pub/sicardsdk/pay")
    Call<CardPayResponse> tpaPay(@retrofit2.http.Body CardPayRequest request);
}
