/*
 * Gets a UnionPay transaction number for an order and opens GotoUppayActivity with it in direct
 * mode. getParamsAndPay makes the request through UppayApi with the stored cookies, and on success
 * launchUppayActivity starts the activity. Subclasses supply the four outcome callbacks. This
 * class itself calls only onPayError, when the request fails. fadeData is a second route: it reads
 * a transaction number from a fixed URL on a worker thread and passes it through a Handler to the
 * thread that called it.
 */
package com.neusoft.gopaync.payment.uppay;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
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

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import retrofit.client.Header;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * uppay 支付代理类
 */
public abstract class UppayPayment extends PayAgent {

    /**
     * Created anew by each fadeData call. The no-argument Handler binds to the Looper of the
     * calling thread, so that thread must have one.
     */
    private Handler resultHandler;

    /**
     * Used to build the API, show toasts and start GotoUppayActivity.
     */
    private Context context;
    public UppayPayment(Context context) {
        this.context = context;
    }

    @Override
    public void getParamsAndPay(final String orderId, final OrderType orderType) {
        CookieStore cookieStore = new CookieStore(context);
        UppayApi api = new ServiceBuilder<UppayApi>(
                context,
                HttpUrlStore.loadBaseHttpUrl(context),
                UppayApi.class)
                .setCookie(cookieStore)
                .create();

        if (api == null) {
            return;
        }
        api.getParams(orderType, orderId, new ApiCallback<String>(context, new TypeReference<String>() {
        }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, String data) {
                // A null transaction number ends the flow silently: no activity starts and no
                // callback fires.
                if (data != null) {
                    launchUppayActivity(data);
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int apiErrorCode, String message, Throwable error) {
                // A toast appears only for apiErrorCode from -9 to 9 with a non-empty message.
                // Otherwise the message is only logged, and onPayError receives it in both cases.
                if (apiErrorCode > -10 && apiErrorCode < 10
                        && StringUtils2.isNotEmpty(message)) {
                    Toast.makeText(UppayPayment.this.context, message, Toast.LENGTH_LONG).show();
                }
                Logger.e(UppayPayment.class, message);
                UppayPayment.this.onPayError(message);
            }

        });
    }

    /**
     * 拉起Uppay支付界面
     */
    private void launchUppayActivity(String tn) {
        // Only the "tn" extra is set, so GotoUppayActivity runs in direct mode and reports its
        // outcome through PayManager.callback.
        Intent intent = new Intent();
        intent.setClass(context, GotoUppayActivity.class);
        intent.putExtra("tn", tn);
        context.startActivity(intent);
    }

    public void fadeData(){
        resultHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A null obj, as after a failed read, skips the launch.
                if ((msg.obj != null)) {
                    String data = (String) msg.obj;
                    launchUppayActivity(data);
                }
                super.handleMessage(msg);
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                String postData = null;
                try {
                    // The response is read byte by byte into memory and turned into a String with
                    // the platform default charset. Any exception leaves postData null, but a
                    // message is still sent.
                    URL url = new URL(
                            "http://101.231.204.84:8091/sim/getacptn");
                    URLConnection urlConnection = url.openConnection();
                    // 1000 * 120 = 120000 ms, a two-minute connect timeout.
                    urlConnection.setConnectTimeout(1000 * 120);
                    InputStream in = urlConnection.getInputStream();
                    ByteArrayOutputStream bo = new ByteArrayOutputStream();
                    int i = -1;
                    while ((i = in.read()) != -1) {
                        bo.write(i);
                    }
                    postData = bo.toString();
                    in.close();
                    bo.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Message msg = resultHandler.obtainMessage();
                msg.obj = postData;
                resultHandler.sendMessage(msg);
            }
        }).start();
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

    public interface UppayApi {
        /**
         * Retrofit fills both path segments from the arguments. For example, orderId 42 gives
         * /cup/getPayReq/<orderType as string>/42.do.
         */
        @POST("/cup/getPayReq/{orderType}/{orderId}.do")
        void getParams(@Path("orderType") OrderType orderType, @Path("orderId") String orderId, ApiCallback<String> cb);
    }

}
