/*
 * Requests app-payment parameters for an order from the server and passes them to wxApi as a pay
 * request. getParamsAndPay builds WechatApi with the stored cookies. On success sendPayRequest
 * copies the response into a request object and sends it, and on failure onPayError is called. No
 * code in this class receives the outcome of the sent request, and onPayError is the only abstract
 * callback invoked here.
 */
package com.neusoft.gopaync.payment.wechat;

import android.content.Context;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.function.payment.payment.data.OrderType;
import com.neusoft.gopaync.payment.agent.PayAgent;
import com.neusoft.gopaync.payment.wechat.data.WxMpPrepayIdAppResponse;
import com.tencent.b.a.g.d_2;

import java.util.List;

import retrofit.client.Header;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * 微信支付代理类
 */
public abstract class WechatPayment extends PayAgent {

    /**
     * Replaced on every sendPayRequest call.
     */
    private com.tencent.b.a.g.a_2 wxApi;
    private Context context;
    public WechatPayment(Context context) {
        this.context = context;
    }

    @Override
    public void getParamsAndPay(final String orderId, final OrderType orderType) {
        CookieStore cookieStore = new CookieStore(context);
        WechatApi api = new ServiceBuilder<WechatApi>(
                context,
                HttpUrlStore.loadBaseHttpUrl(context),
                WechatApi.class)
                .setCookie(cookieStore)
                .create();

        if (api == null) {
            return;
        }
        api.getParams(orderType, orderId, new ApiCallback<WxMpPrepayIdAppResponse>(context, new TypeReference<WxMpPrepayIdAppResponse>() {
        }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, WxMpPrepayIdAppResponse data) {
                // A null response ends the flow without any callback.
                if (data != null) {
                    sendPayRequest(data);
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int apiErrorCode, String message, Throwable error) {
                // Same rule as the UnionPay agent: a toast appears only for apiErrorCode from -9
                // to 9 with a non-empty message, and the message is always logged.
                if (apiErrorCode > -10 && apiErrorCode < 10
                        && StringUtils2.isNotEmpty(message)) {
                    Toast.makeText(WechatPayment.this.context, message, Toast.LENGTH_LONG).show();
                }
                Logger.e(WechatPayment.class, message);
                WechatPayment.this.onPayError(message);
            }

        });
    }

    private void sendPayRequest(WxMpPrepayIdAppResponse response) {
        wxApi = d_2.createWXAPI(context, null);
        // If no API object is returned, nothing is sent and no callback fires.
        if (wxApi != null) {
            // The app id from the server response is registered first, and the same id is then put
            // into the request.
            wxApi.registerApp(response.getAppid());

            // All seven request fields are copied from the server response, including the sign, so
            // nothing is computed on the device.
            com.tencent.b.a.f.a_2 req = new com.tencent.b.a.f.a_2();
            req.c = response.getAppid();
            req.d = response.getPartnerid();
            req.e = response.getPrepayid();
            req.h = response.getExt();
            req.f = response.getNoncestr();
            req.g = response.getTimestamp();
            req.i = response.getSign();
            wxApi.sendReq(req);
        }
    }

    /**
     * 支付成功，「结果待确认」时回调
     * @param message 返回消息
     */
    public abstract void onPayToConfirm(String message);

    /**
     * 支付成功
     * @param message 返回消息
     */
    public abstract void onPaySuccess(String message);

    /**
     * 支付失败
     * @param message 返回消息
     */
    public abstract void onPayError(String message);

    /**
     * 支付取消
     * @param message 返回消息
     */
    public abstract void onPayCancel(String message);

    public interface WechatApi {
        /**
         * Both path segments come from the arguments. For example, orderId 42 gives
         * /wxpay/getWxPayForApp/<orderType as string>/42.do.
         */
        @POST("/wxpay/getWxPayForApp/{orderType}/{orderId}.do")
        void getParams(@Path("orderType") OrderType orderType, @Path("orderId") String orderId, ApiCallback<WxMpPrepayIdAppResponse> cb);
    }

}
