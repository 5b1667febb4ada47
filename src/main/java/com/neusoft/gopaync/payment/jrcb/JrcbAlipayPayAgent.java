/*
 * Runs an Alipay payment for an order in three stages. getParamsAndPay posts the order id, type
 * and device IP to the server; on success it stores the order and hands the returned order string
 * to the Alipay SDK on a worker thread. The SDK result comes back to a Handler on the thread that
 * built this object. That Handler maps the status to onPayToConfirm, onPayCancel or onPayError,
 * or, after a success, asks the server up to three times whether it saw the payment before calling
 * onPaySuccess. Subclasses supply the four result methods, while the Handler, retry counter,
 * dialog and order fields are shared by all stages.
 */
package com.neusoft.gopaync.payment.jrcb;

import android.annotation.SuppressLint;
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
import com.neusoft.gopaync.base.util.NetUtils;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.function.payment.payment.data.OrderType;
import com.neusoft.gopaync.function.payment.payment.data.PayResult;
import com.neusoft.gopaync.payment.agent.PayAgent;
import com.neusoft.gopaync.payment.jrcb.data.JNBankAlipayPayResponse;
import com.neusoft.gopaync.payment.jrcb.data.JnPayRequest;
import com.neusoft.gopaync.payment.medicare.PayOnlineActivity;
import com.neusoft.gopaync.payment.medicare.PayThirdActivity;

import java.util.List;
import java.util.Map;

import retrofit.client.Header;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * 支付宝支付基类
 */
public abstract class JrcbAlipayPayAgent extends PayAgent {

    /**
     * Called when the server confirms the payment, when all three server checks are used up, or at
     * once for order types that have no server check.
     */
    protected abstract void onPaySuccess(String orderId);
    /**
     * Receives either the server's failure message from the parameter request or a fixed text when
     * Alipay returns a status other than 9000, 8000 or 6001.
     */
    protected abstract void onPayError(String msg);
    protected abstract void onPayToConfirm(String orderId);
    protected abstract void onPayCancel(String orderId);

    /**
     * Limits server checks after an Alipay success: it is reset to 3 on each success status and
     * lowered before each check, so at most three checks run per payment.
     */
    private int retryCount = 3;

    /**
     * Must be a PayThirdActivity, because payWithAlipay casts it to one to build the Alipay task.
     */
    private Context context;
    /**
     * Sent to every server check in place of the order id, and fixed for the life of this object.
     */
    private String tradeNo;
    /**
     * The order id and type are set only when the parameter request succeeds, and verifyPayResult
     * reads orderType to pick which server check to run.
     */
    private String orderId;
    private OrderType orderType;
    private LoadingDialog2 progressDialog;

    /**
     * Created in the constructor with no Looper argument, so the constructor must run on a thread
     * with a Looper, and all SDK result and retry handling then runs on that thread.
     */
    private Handler handler;

    /**
     * Builds the dialog and Handler up front so both exist before any request or SDK result
     * arrives.
     */
    public JrcbAlipayPayAgent(Context context, String tradeNo){
        this.context = context;
        this.tradeNo = tradeNo;
        progressDialog = LoadingDialog2.createProgrssDialog(context);
        initHandler();//初始化handler
    }


    @Override
    public void getParamsAndPay(final String orderId, final OrderType orderType) {
        /** 创建APIService */
        CookieStore cookieStore = new CookieStore(context);
        AlipayService service = new ServiceBuilder<>(context,
                HttpUrlStore.loadBaseHttpUrl(context), AlipayService.class)
                .setCookie(cookieStore)
                .create();
        // If the service cannot be built, the payment stops here: no dialog is shown and no result
        // method is called.
        if (service == null) {//异常判断
            return;
        }

        /** 加载框 */
        if (progressDialog != null && !progressDialog.isShow()) {
            progressDialog.showLoading(null);
        }

        JnPayRequest params = new JnPayRequest();
        params.setOrderId(orderId);
        params.setOrderType(orderType);
        params.setIp(NetUtils.getIpAddress(context));

        // On success the response's app order string goes to payWithAlipay; a null response only
        // closes the dialog and reports nothing.
        service.getAlipayParams(params, new ApiCallback<JNBankAlipayPayResponse>(context, new TypeReference<JNBankAlipayPayResponse>(){}) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, JNBankAlipayPayResponse jnBankWxPayResponse) {
                //加载框
                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }

                if (jnBankWxPayResponse == null) {
                    return;
                }

                // The order id and type are stored only after the server accepts the request, so a
                // failed request leaves any earlier values in place.
                JrcbAlipayPayAgent.this.orderId = orderId;
                JrcbAlipayPayAgent.this.orderType = orderType;
                payWithAlipay(jnBankWxPayResponse.getAppOrderInfo());
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String message, Throwable throwable) {
                // The toast appears only for error codes from -9 to 9 with a non-empty message:
                // for example, code 5 with text shows it and code 500 does not. onPayError is
                // called in every failure case.
                if(errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(message)){
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                }
                Logger.e(JrcbAlipayPayAgent.class.getSimpleName(), message);
                //加载框
                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
                onPayError(message);
            }
        });
    }

    private void payWithAlipay(String payInfo){
        final String orderInfo = payInfo;   // 订单信息

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // payV2 blocks until the Alipay flow ends, which is why this runs on the worker
                // thread; the cast requires the context to be a PayThirdActivity.
                PayTask alipay = new PayTask((PayThirdActivity) context);
                Map<String, String> result = alipay.payV2(orderInfo, true);

                // The result map is posted to the Handler as message 1, so status handling runs on
                // the Handler's thread rather than on this worker thread.
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @SuppressLint("HandlerLeak")
    private void initHandler(){
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1: {//支付宝返回结果
                        // Wraps the SDK's key-value result so its status and result string can be
                        // read.
                        PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                        /**
                         对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                         */
                        String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                        // A status of 9000 starts the server check, 8000 goes to onPayToConfirm
                        // and 6001 to onPayCancel; anything else, including a null status, goes to
                        // onPayError.
                        String resultStatus = payResult.getResultStatus();
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                            retryCount = 3;
                            // The check is queued as message 99 rather than called directly, so
                            // the first attempt and every retry go through the same counter in
                            // case 99. The SDK result string travels as the message object and
                            // becomes the id passed to the result methods.
                            Message verifyMsg = Message.obtain();
                            verifyMsg.what = 99;
                            verifyMsg.obj = resultInfo;
                            handler.sendMessage(verifyMsg);
                        } else {
                            // 判断resultStatus 为非“9000”则代表可能支付失败
                            // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                            if (TextUtils.equals(resultStatus, "8000")) {
                                onPayToConfirm(resultInfo);//待确认
                            } else if (TextUtils.equals(resultStatus, "6001")) {
                                onPayCancel(resultInfo);//取消
                            } else {
                                // A fixed message is reported here; the SDK's result string is not
                                // passed on.
                                onPayError("\u6237\u4e3b\u52a8\u53d6\u6d88\u652f\u4ed8\u6216\u7cfb\u7edf\u8fd4\u56de\u7684\u9519\u8bef");
                            }
                        }
                        break;
                    }
                    case 99:{//查询服务端支付结果
                        // Worked example: after a 9000 status retryCount is 3, and each message 99
                        // lowers it to 2, then 1, then 0, running one check each time. If all
                        // three checks fail, the third callback sees 0 and calls onPaySuccess
                        // instead of queuing again. A message 99 that arrives when retryCount is
                        // already 0 is dropped.
                        if(retryCount > 0) {
                            retryCount--;
                            String orderId = (String) msg.obj;
                            verifyPayResult(orderId);
                        }
                    }
                }
            }
        };
    }

    /**
     * 查询服务端订单
     */
    private void verifyPayResult(final String orderId) {
        // Picks the server check by orderType and always sends tradeNo; the orderId argument is
        // only handed on to the result methods.
        CookieStore cookieStore = new CookieStore(context);
        // Built with its own timeout of 600, which the parameter service does not set.
        PayOnlineActivity.PaymentApi paymentApiService = new ServiceBuilder<>(context, HttpUrlStore.loadBaseHttpUrl(context), PayOnlineActivity.PaymentApi.class)
                .setTimeout(600)
                .setCookie(cookieStore)
                .create();

        // If the service cannot be built, no result method is called and no retry is queued.
        if (paymentApiService == null) {
            return;
        }

        if (progressDialog != null && !progressDialog.isShow()) {
            progressDialog.showLoading(null);
        }

        if(orderType == OrderType.recipe) {
            paymentApiService.balSuccessCallback(tradeNo, new ApiCallback<String>(context, new TypeReference<String>() {
            }) {
                @Override
                public void onSuccess(int statusCode, List<Header> headers, String result) {
                    //加载框
                    if (progressDialog != null && progressDialog.isShow()) {
                        progressDialog.hideLoading();
                    }
                    // Only the exact reply OK confirms at once; any other reply, including null,
                    // is treated like a failed check.
                    if ("OK".equals(result)) {
                        onPaySuccess(orderId);
                    }else {
                        // The retry goes back through the Handler as message 99, which lowers the
                        // counter before the next check.
                        if (retryCount > 0) {
                            Message msg = Message.obtain();
                            msg.what = 99;
                            msg.obj = orderId;
                            handler.sendMessage(msg);
                        }else{
                            onPaySuccess(orderId);//支付宝端支付成功，服务端最终未收到
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, List<Header> headers, int errorCode, String message, Throwable throwable) {
                    Logger.e(JrcbAlipayPayAgent.class.getSimpleName(), message);
                    //加载框
                    if (progressDialog != null && progressDialog.isShow()) {
                        progressDialog.hideLoading();
                    }
                    // A request failure is handled exactly like a non-OK reply: retry while the
                    // counter allows, then report success.
                    if (retryCount > 0) {
                        Message msg = Message.obtain();
                        msg.what = 99;
                        msg.obj = orderId;
                        handler.sendMessage(msg);
                    }else{
                        onPaySuccess(orderId);//支付宝端支付成功，服务端最终未收到
                    }
                }
            });
        }else if(orderType == OrderType.register) {
            // Same confirm, retry and fallback handling as the recipe branch, using the register
            // check.
            paymentApiService.regSuccessCallback(tradeNo, new ApiCallback<String>(context, new TypeReference<String>() {
            }) {
                @Override
                public void onSuccess(int statusCode, List<Header> headers, String result) {
                    //加载框
                    if (progressDialog != null && progressDialog.isShow()) {
                        progressDialog.hideLoading();
                    }
                    if ("OK".equals(result)) {
                        onPaySuccess(orderId);
                    }else {
                        if (retryCount > 0) {
                            Message msg = Message.obtain();
                            msg.what = 99;
                            msg.obj = orderId;
                            handler.sendMessage(msg);
                        }else{
                            onPaySuccess(orderId);//支付宝端支付成功，服务端最终未收到
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, List<Header> headers, int errorCode, String message, Throwable throwable) {
                    Logger.e(JrcbAlipayPayAgent.class.getSimpleName(), message);
                    //加载框
                    if (progressDialog != null && progressDialog.isShow()) {
                        progressDialog.hideLoading();
                    }
                    if (retryCount > 0) {
                        Message msg = Message.obtain();
                        msg.what = 99;
                        msg.obj = orderId;
                        handler.sendMessage(msg);
                    }else{
                        onPaySuccess(orderId);//支付宝端支付成功，服务端最终未收到
                    }
                }
            });
        }else if(orderType == OrderType.medicineScan) {
            // Same confirm, retry and fallback handling as the recipe branch, using the scan
            // check.
            paymentApiService.qrSuccessCallback(tradeNo, new ApiCallback<String>(context, new TypeReference<String>() {
            }) {
                @Override
                public void onSuccess(int statusCode, List<Header> headers, String result) {
                    //加载框
                    if (progressDialog != null && progressDialog.isShow()) {
                        progressDialog.hideLoading();
                    }
                    if ("OK".equals(result)) {
                        onPaySuccess(orderId);
                    }else {
                        if (retryCount > 0) {
                            Message msg = Message.obtain();
                            msg.what = 99;
                            msg.obj = orderId;
                            handler.sendMessage(msg);
                        }else{
                            onPaySuccess(orderId);//支付宝端支付成功，服务端最终未收到
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, List<Header> headers, int errorCode, String message, Throwable throwable) {
                    Logger.e(JrcbAlipayPayAgent.class.getSimpleName(), message);
                    //加载框
                    if (progressDialog != null && progressDialog.isShow()) {
                        progressDialog.hideLoading();
                    }
                    if (retryCount > 0) {
                        Message msg = Message.obtain();
                        msg.what = 99;
                        msg.obj = orderId;
                        handler.sendMessage(msg);
                    }else{
                        onPaySuccess(orderId);//支付宝端支付成功，服务端最终未收到
                    }
                }
            });
        } else {
            // Order types other than recipe, register and medicineScan, including an orderType
            // never set, skip the server check and report success directly.
            if (progressDialog != null && progressDialog.isShow()) {
                progressDialog.hideLoading();
            }
            onPaySuccess(orderId);
        }
    }

    /**
     * 支付宝服务接口
     */
    public interface AlipayService{
        /**
         * Returns the app order string that payWithAlipay passes to the SDK.
         */
        @POST("/jnbank/alipay/v1.0/pay.do")
		void getAlipayParams(@Body JnPayRequest payParams,ApiCallback<JNBankAlipayPayResponse> callback);

        @POST("/jnbank/queryPayResult/{orderId}.do")
        void verifyResult(@Path("orderId") String orderId,ApiCallback<String> callback);
    }

}
