/*
 * Starts an ICBC payment. getParamsAndPay asks the app's server for the payment request of an
 * order, with the cookie store attached, and passes a non-null reply to sendIcbcRequest, which
 * hands it to the ICBC SDK. A failed server call may show its message, is logged, and calls
 * onPayError. Subclasses supply the four result callbacks.
 */
package com.neusoft.gopaync.payment.icbc;

import android.content.Context;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.icbc.binding.a_2;
import com.icbc.paysdk.model.b_2;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.function.payment.payment.data.OrderType;
import com.neusoft.gopaync.payment.agent.PayAgent;

import java.util.List;

import retrofit.client.Header;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * 工行支付
 */
public abstract class IcbcPayment extends PayAgent {

    private Context context;

    public IcbcPayment(Context context) {
        this.context = context;
    }

    @Override
    public void getParamsAndPay(String orderId, OrderType orderType) {

        CookieStore cookieStore = new CookieStore(this.context);
        PayParamsService paramsService = new ServiceBuilder<>(this.context, HttpUrlStore.loadBaseHttpUrl(context), PayParamsService.class).setCookie(cookieStore).create();
        // A null service returns without calling any callback.
        if (paramsService == null) {
            return;
        }
        paramsService.getParams(orderType, orderId, new ApiCallback<b_2>(context, new TypeReference<b_2>() {
        }) {
            @Override
            public void onSuccess(int status, List<Header> headers, b_2 result) {
                // A null result is dropped with no callback.
                if (result != null) {
                    sendIcbcRequest(result);
                }
            }

            @Override
            public void onFailure(int status, List<Header> headers, int errorCode, String msg, Throwable error) {

                // Codes from -9 to 9 that carry a non-empty message are toasted, while every
                // failure, whatever its code, reaches onPayError.
                if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(msg)) {
                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                }

                Logger.e(IcbcPayment.class, msg);
                onPayError(msg);

            }
        });
    }

    /**
     * 发送工行支付请求
     */
    private void sendIcbcRequest(b_2 payRequest) {
        // A new connector is made for each request and released right after sendReq returns, with
        // the same context passed to create, send and release.
        a_2 connector = new a_2();
        connector.createICBCAPI(context).sendReq(context, payRequest);
        connector.releaseICBCAPI(context);
    }

    public abstract void onPaySuccess(String msg);

    public abstract void onPayError(String msg);

    public abstract void onPayCancel(String msg);

    public abstract void onPayToConfirm(String msg);

    public interface PayParamsService {
        /**
         * The reply body is deserialized into b_2 through the TypeReference given in
         * getParamsAndPay.
         */
        @POST("/icbc/getPayReq/{orderType}/{orderId}.do")
        void getParams(@Path("orderType") OrderType orderType, @Path("orderId") String orderId, ApiCallback<b_2> callback);
    }

}
