package com.neusoft.gopaync.payment.jrcb;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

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
import com.neusoft.gopaync.payment.agent.PayAgent;
import com.neusoft.gopaync.payment.jrcb.data.JNBankWxPayResponse;
import com.neusoft.gopaync.payment.jrcb.data.JnPayRequest;

import java.util.List;

import retrofit.client.Header;
import retrofit.http.Body;
import retrofit.http.POST;

/**
 * 微信支付基类
 */
public abstract class JrcbWechatPayAgent extends PayAgent {

    public abstract void onPaySuccess(String orderId);
    public abstract void onPayError(String msg);
    public abstract void onPayToConfirm(String orderId);
    public abstract void onPayCancel(String orderId);

    private Context context;
    private JnPayRequest request;
    private String orderId;
    private OrderType orderType;
    private LoadingDialog2 progressDialog;
    private com.tencent.b.a.g.a_2 wxApi;

    public JrcbWechatPayAgent(Context context){
        this.context = context;
        progressDialog = LoadingDialog2.createProgrssDialog(context);
    }

    @Override
    public void getParamsAndPay(String orderId, OrderType orderType) {
        this.orderId = orderId;
        this.orderType = orderType;
        new PrepareParamsTask().execute();
    }

    private void launchWechatPay(JNBankWxPayResponse params){
        // 将该app注册到微信
        wxApi = com.tencent.b.a.g.d_2.createWXAPI(context, null);
        if(wxApi == null){
            return;
        }
        wxApi.registerApp(params.getAppid());

        com.tencent.b.a.f.a_2 req = new com.tencent.b.a.f.a_2();

        req.c = params.getAppid();
        req.d = params.getPartnerid();
        req.e = params.getPrepayid();
        req.h = params.getExt();
        req.f = params.getNoncestr();
        req.g = params.getTimestamp();
        req.i = params.getAppSign();


        wxApi.sendReq(req);
    }

    // 以下内部类获取参数 ================================================================================

    @SuppressLint("StaticFieldLeak")
    private class PrepareParamsTask extends AsyncTask<Void, Void, Void>{
        /**
         * Override this method to perform a computation on a background thread. The
         * specified parameters are the parameters passed to {@link #execute}
         * by the caller of this task.
         * <p>
         * This method can call {@link #publishProgress} to publish updates
         * on the UI thread.
         *
         * @param voids The parameters of the task.
         * @return A result, defined by the subclass of this task.
         * @see #onPreExecute()
         * @see #onPostExecute
         * @see #publishProgress
         */
        @Override
        protected Void doInBackground(Void... voids) {
            buildRequest();//<<<---后台加载参数
            return null;
        }

        /**
         * <p>Runs on the UI thread after {@link #doInBackground}. The
         * specified result is the value returned by {@link #doInBackground}.</p>
         * <p>
         * <p>This method won't be invoked if the task was cancelled.</p>
         *
         * @param aVoid The result of the operation computed by {@link #doInBackground}.
         * @see #onPreExecute
         * @see #doInBackground
         * @see #onCancelled(Object)
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            sendRequest(aVoid);
        }

        /**
         * 构建请求参数
         */
        protected Void buildRequest(Void... params){
            request = new JnPayRequest();
            request.setOrderId(orderId);
            request.setOrderType(orderType);
            request.setIp(NetUtils.getIpAddress(context));
            return null;
        }

        /**
         * 发送pay请求
         */
        protected void sendRequest(Void params){
            /** 创建APIService */
            CookieStore cookieStore = new CookieStore(context);
            WechatService service = new ServiceBuilder<>(context,
                    HttpUrlStore.loadBaseHttpUrl(context), WechatService.class)
                    .setCookie(cookieStore)
                    .create();
            if (service == null) {//异常判断
                return;
            }

            /** 加载框 */
            if (progressDialog != null && !progressDialog.isShow()) {
                progressDialog.showLoading(null);
            }

            service.getParams(request, new ApiCallback<JNBankWxPayResponse>(context, new TypeReference<JNBankWxPayResponse>(){}) {
                @Override
                public void onSuccess(int statusCode, List<Header> headers, JNBankWxPayResponse jnBankWxPayResponse) {
                    //加载框
                    if (progressDialog != null && progressDialog.isShow()) {
                        progressDialog.hideLoading();
                    }

                    if (jnBankWxPayResponse == null) {
                        return;
                    }
                    launchWechatPay(jnBankWxPayResponse);
                }

                @Override
                public void onFailure(int statusCode, List<Header> headers, int errorCode, String message, Throwable throwable) {
                    if(errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(message)){
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                    }
                    Logger.e(JrcbWechatPayAgent.class.getSimpleName(), message);
                    //加载框
                    if (progressDialog != null && progressDialog.isShow()) {
                        progressDialog.hideLoading();
                    }
                    onPayError(message);
                }
            });
        }
    }

    /**
     * 微信服务接口
     */
    public interface WechatService{
        @POST("/jnbank/wechat/v1.0/pay.do")
        void getParams(@Body JnPayRequest payParams, ApiCallback<JNBankWxPayResponse> callback);
    }

}
