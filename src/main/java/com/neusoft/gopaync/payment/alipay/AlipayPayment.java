/*
 * Fetches a pay string for an order from the app's server and hands it to the Alipay SDK, then
 * reports the SDK's outcome through four abstract callbacks. getParamsAndPay posts orderType and
 * orderId with the cookie store attached, and shows a loading dialog until the reply arrives. A
 * non-empty reply goes to startAlipayPay, which runs the blocking PayTask.payV2 call on a new
 * thread. That thread posts the result map to the handler built in the constructor, which maps the
 * result status to one callback. A failed server call goes straight to onAlipayFailure.
 */
package com.neusoft.gopaync.payment.alipay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.function.payment.payment.data.OrderType;
import com.neusoft.gopaync.function.payment.payment.data.PayResult;
import com.neusoft.gopaync.payment.agent.PayAgent;

import java.util.List;
import java.util.Map;

import retrofit.client.Header;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * 支付宝支付
 */
public abstract class AlipayPayment extends PayAgent {

    private Context context;
    /**
     * Bound to the looper of the thread that runs the constructor, so the SDK result posted from
     * the worker thread is handled back on that thread. The constructor therefore has to run on a
     * thread with a Looper, normally the main thread.
     */
    private Handler handler;
    private LoadingDialog2 progressDialog;

    public AlipayPayment(Context context) {
        this.context = context;
        // Created once per instance and reused; the isShow checks keep show and hide from being
        // called twice in a row.
        progressDialog = LoadingDialog2.createProgrssDialog(context);
        initHandler();
    }

    @Override
    public void getParamsAndPay(String orderId, OrderType orderType) {

        CookieStore cookieStore = new CookieStore(this.context);
        AlipayParamsService paramsService = new ServiceBuilder<>(this.context, HttpUrlStore.loadBaseHttpUrl(this.context), AlipayParamsService.class).setCookie(cookieStore).create();
        // A null service ends the call silently: no dialog is shown and no callback fires.
        if (paramsService == null) {
            return;
        }
        if (progressDialog != null && !progressDialog.isShow()) {
            progressDialog.showLoading(null);
        }
        paramsService.getAlipayParams(orderType, orderId, new ApiCallback<String>(this.context, new TypeReference<String>() {
        }) {
            @Override
            public void onSuccess(int status, List<Header> headers, String result) {

                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
                // An empty or null result only hides the dialog, and none of the abstract
                // callbacks runs in that case.
                if (StringUtils2.isNotEmpty(result)) {
                    startAlipayPay(result);
                }
            }

            @Override
            public void onFailure(int status, List<Header> headers, int errorCode, String msg, Throwable error) {

                // Only error codes from -9 to 9 that carry a message are shown to the user; for
                // example, code 3 shows a toast, while 500 is only logged. onAlipayFailure runs
                // for every failure.
                if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(msg)) {
                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                }

                Logger.e(AlipayPayment.class, msg);
                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
                onAlipayFailure(msg);

            }
        });
    }

    private void startAlipayPay(final String payInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // The context given to the constructor must be an Activity, or this cast throws on
                // the worker thread.
                PayTask alipay = new PayTask((Activity) context);
                // payV2 blocks until the payment flow ends, which is why it runs off the main
                // thread.
                Map<String, String> result = alipay.payV2(payInfo, true);

                Message msg = new Message();
                // A what value of 1 is the only tag handleMessage reacts to; the result map
                // travels in obj.
                msg.what = 1;
                msg.obj = result;
                handler.sendMessage(msg);

            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @SuppressLint("HandlerLeak")
    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    // The unchecked cast relies on startAlipayPay always storing payV2's Map in
                    // obj.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();// 同步调用的结果
                    String resultStatus = payResult.getResultStatus();
                    // Status 9000 goes to onAlipaySuccess, 8000 to onAlipayConfirming and 6001 to
                    // onAlipayCancel. Any other value, including null, goes to onAlipayFailure
                    // with a fixed message instead of resultInfo.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        onAlipaySuccess(resultInfo);
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        onAlipayConfirming(resultInfo);
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        onAlipayCancel(resultInfo);
                    } else {
                        onAlipayFailure("户主动取消支付或系统返回的错误");
                    }
                }
            }
        };
    }

    /**
     * 支付成功
     *
     * @param msg
     */
    protected abstract void onAlipaySuccess(String msg);

    /**
     * 支付失败
     *
     * @param msg
     */
    protected abstract void onAlipayFailure(String msg);

    /**
     * 支付结果确认
     *
     * @param msg
     */
    protected abstract void onAlipayConfirming(String msg);

    /**
     * 支付取消
     *
     * @param msg
     */
    protected abstract void onAlipayCancel(String msg);

    public interface AlipayParamsService {
        /**
         * orderType and orderId fill the path segments, and the reply body is read as a plain
         * String that becomes payV2's input.
         */
        @POST("/alipay/getAlipayPayReq/{orderType}/{orderId}.do")
        void getAlipayParams(@Path("orderType") OrderType orderType, @Path("orderId") String orderId, ApiCallback<String> callback);
    }

}
