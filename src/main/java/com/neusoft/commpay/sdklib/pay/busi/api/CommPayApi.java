package com.neusoft.commpay.sdklib.pay.busi.api;

import c.b.f;
import c.b.k;
import c.b.o;
import c.b.t;
import c.b_2;

import com.neusoft.commpay.sdklib.pay.busi.bean.AliPayDto;
import com.neusoft.commpay.sdklib.pay.busi.bean.CardPayRequest;
import com.neusoft.commpay.sdklib.pay.busi.bean.CardPayResponse;
import com.neusoft.commpay.sdklib.pay.busi.bean.CardPromptDTO;
import com.neusoft.commpay.sdklib.pay.busi.bean.CommPayCardDTO;
import com.neusoft.commpay.sdklib.pay.busi.bean.CommPayMethodsDTO;
import com.neusoft.commpay.sdklib.pay.busi.bean.CommPayWxInfo;
import com.neusoft.commpay.sdklib.pay.busi.bean.CommUnionPayInfo;
import com.neusoft.commpay.sdklib.pay.busi.bean.OpenQueryDto;

public interface CommPayApi {
    /**
     * 查询第三方支付通道
     **/
    @k({
            "Accept:application/json"
    })
    @f("/payment/pub/paymentsdk/methods")
    b_2<CommPayMethodsDTO> getPayMethods(@t("token") String token);

    /**
     * 微信支付
     **/
    @k({
            "Accept:application/json"
    })
    @f("/payment/pub/paymentsdk/tenpay/info")
    b_2<CommPayWxInfo> doWxPay();


    /**
     * 银联支付
     **/
    @k({
            "Accept:application/json"
    })
    @f("/payment/pub/paymentsdk/unionpay/info")
    b_2<CommUnionPayInfo> doUnionPay();

    /**
     * 查询社保卡支付信息
     **/
    @k({
            "Accept:application/json"
    })
    @f("/payment/pub/paymentsdk/sicard/info")
    b_2<CommPayCardDTO> doCardPay();

    /**
     * 支付宝支付
     **/
    @k({
            "Accept:application/json"
    })
    @f("/payment/pub/paymentsdk/alipay/recall/application")
    b_2<AliPayDto> siAliPay();

    /**
     * 银联前台查询
     **/
    @k({
            "Accept:application/json"
    })
    @f("/payment/pub/paymentsdk/unionpay/token/sdkOpenQueryFront")
    b_2<OpenQueryDto> sdkOpenQueryFront();

    /**
     * 银联后台查询
     **/
    @k({
            "Accept:application/json"
    })
    @f("/payment/pub/paymentsdk/unionpay/token/sdkOpenQueryBack")
    b_2<OpenQueryDto> sdkOpenQueryBack();

    /**
     * 查询社保卡支付提示
     **/
    @k({
            "Accept:application/json"
    })
    @f("/payment/pub/sicardsdk/prompt")
    b_2<CardPromptDTO> getCardPay(@t("token")String token);

    /**
     * 调用社保卡支付
     * */
    @k({
            "Accept:application/json"
    })
    @o("/payment/pub/sicardsdk/pay")
    b_2<CardPayResponse> tpaPay(@c.b.a_2 CardPayRequest request);
}
