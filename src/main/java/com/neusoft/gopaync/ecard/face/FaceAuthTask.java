/*
 * Runs one face-verification round for the person given by name and idNumber and reports the
 * outcome through the subclass hooks. process waits for LoginManager.run, then requests a face
 * token and passes fields of that response to b_2.build().startService. If that callback reports
 * the expected status, it fetches the comparison result using the same reqId. The token from the
 * first response is kept in a field and handed to onVerified at the end. One progress dialog is
 * shown before each request and hidden in each callback, and request failures go to onError.
 */
package com.neusoft.gopaync.ecard.face;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.function.account.LoginCallback;
import com.neusoft.gopaync.function.account.LoginManager;
import com.neusoft.gopaync.insurance.api.InsuranceApi;
import com.neusoft.gopaync.insurance.data.PhotoCompareRequest;
import com.neusoft.gopaync.insurance.data.PhotoCompareResponse;
import com.neusoft.gopaync.insurance.data.PhotoCompareResultResponse;
import com.alipay.mobile.android.verify.b.b_2;
import com.alipay.mobile.android.verify.b.c.a_2;

import java.util.List;
import java.util.Map;

import retrofit.client.Header;

public abstract class FaceAuthTask {

    private Context context;
    /**
     * Gets the request's error code and message, or code 0 with a fixed message when the token
     * response body is null.
     */
    protected abstract void onError(int errCode, String errMsg);
    /**
     * Receives the token saved from the face-token response, not anything from the comparison
     * result.
     */
    protected abstract void onVerified(String token);
    /**
     * Does nothing by default; a subclass overrides it to react to a negative comparison, because
     * the task does not restart itself.
     */
    protected void onRetry(){}
    private String name;
    private String idNumber;

    /**
     * Written in requestFaceToken's success path and read only when onVerified fires, so it holds
     * the most recent token.
     */
    private String token;
    //进度条
    private LoadingDialog2 progressDialog;

    public FaceAuthTask(Context context, String name, String idNumber){
        this.context=context;
        this.name=name;
        this.idNumber=idNumber;
        // Both requests share this one dialog; the isShow guards keep a second show or hide from
        // acting twice.
        this.progressDialog=LoadingDialog2.createProgrssDialog(this.context);
    }

    /**
     * Entry point; requestFaceToken runs only when LoginManager.run calls execute on this
     * callback.
     */
    public void process(){
        LoginManager.run(context, new LoginCallback() {
            @Override
            public void execute() {
                requestFaceToken();
            }
        });
    }

    /**
     * 获取facetoken请求
     */
    private void requestFaceToken() {
        // A new CookieStore and service are built per request; if create returns null the method
        // returns before showing the dialog, and no hook is called.
        CookieStore cookieStore = new CookieStore(context);
        InsuranceApi serviceApi = new ServiceBuilder<InsuranceApi>(context, HttpUrlStore.loadBaseHttpUrl(context), InsuranceApi.class)
                .setCookie(cookieStore)
                .create();
        if (serviceApi == null)
            return;
        //显示进度条
        if(progressDialog!=null&&!progressDialog.isShow())
            progressDialog.showLoading(null);
        //组装参数
        final PhotoCompareRequest request = new PhotoCompareRequest();
        // Fixed request values; only idNumber and name vary between tasks.
        request.setApiType("live");
        request.setIdType("1");
        request.setIdNumber(idNumber);
        request.setName(name);
        request.setBusinessType("GGFW_RLSB_002");
        request.setClientType("GGFW_JRXT_002");
        serviceApi.getFaceToken(request, new ApiCallback<PhotoCompareResponse>(context, PhotoCompareResponse.class){

            @Override
            public void onSuccess(int statusCode, List<Header> headers, PhotoCompareResponse bean) {
                //关闭进度条
                if(progressDialog!=null&&progressDialog.isShow())
                    progressDialog.hideLoading();
                // A null body leaves no token to continue with, so it is reported as an error with
                // code 0.
                if(bean!=null){
                    token=bean.getToken();
                    startAlipayVerify(bean);
                }else{
                    onError(0, "获取face token失败");
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMsg, Throwable e) {
                // Unlike the result request's failure path, this one also shows a toast before
                // passing the error to onError.
                Toast.makeText(context, context.getResources().getString(R.string.insurance_auth_face_token_err), Toast.LENGTH_LONG).show();
                Logger.e(FaceAuthTask.class.getSimpleName(), errorMsg);
                //关闭进度条
                if(progressDialog!=null&&progressDialog.isShow())
                    progressDialog.hideLoading();
                onError(errorCode, errorMsg);
            }
        });
    }


    private void startAlipayVerify(final PhotoCompareResponse data){
        final JSONObject params = new JSONObject();
        // The response's token goes in as url and its reqId as certifyId; that reqId is reused
        // later to fetch the result.
        params.put("url",data.getToken());
        params.put("certifyId",data.getReqId());
        params.put("bizCode",b_2.build().getBizCode(context));
        // context is cast to Activity here, so the task must be built with an Activity context or
        // this line throws ClassCastException.
        b_2.build().startService((Activity)context, params, new a_2() {
            @Override
            public void onResponse(Map<String, String> result) {
                // Only a resultStatus of exactly "9001" leads on to the result request; for any
                // other value or a missing key this callback does nothing further.
                if("9001".equals(result.get("resultStatus"))){
                    requestFaceResult(data.getReqId());
                }
            }
        });
    }

    private void requestFaceResult(String reqId){
        CookieStore cookieStore = new CookieStore(context);
        InsuranceApi serviceApi = new ServiceBuilder<InsuranceApi>(context, HttpUrlStore.loadBaseHttpUrl(context), InsuranceApi.class)
                .setCookie(cookieStore)
                .create();
        if (serviceApi == null)
            return;
        //显示进度条
        if(progressDialog!=null&&!progressDialog.isShow())
            progressDialog.showLoading(null);
        serviceApi.getFaceResult(reqId, new ApiCallback<PhotoCompareResultResponse>(context, PhotoCompareResultResponse.class) {

            @Override
            public void onSuccess(int statusCode, List<Header> headers, PhotoCompareResultResponse bean) {
                //关闭进度条
                if(progressDialog!=null&&progressDialog.isShow())
                    progressDialog.hideLoading();

                if(bean!=null){
                    // A result above zero counts as a match; zero or below shows the server's
                    // reason and calls onRetry rather than onError.
                    if(bean.getResult()>0){
                        onVerified(token);
                    }else{
                        Toast.makeText(context, bean.getReason(), Toast.LENGTH_LONG).show();
                        //返回重新认证
                        onRetry();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMsg, Throwable e) {
                Logger.e(FaceAuthTask.class.getSimpleName(), errorMsg);
                //关闭进度条
                if(progressDialog!=null&&progressDialog.isShow())
                    progressDialog.hideLoading();
                onError(errorCode, errorMsg);
            }
        });
    }
}
