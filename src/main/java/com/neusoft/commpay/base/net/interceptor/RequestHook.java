package com.neusoft.commpay.base.net.interceptor;

import java.io.IOException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 拦截器钩子，定义的是需要在网络请求前后所需要操作的方法
 *
 *
 */
public interface RequestHook {

    /**
     * 请求发送前操作
     *
     * @param request
     */
    void beforeRequstSend(Request request);

    /**
     * 请求接收后操作
     *
     * @param response
     */
    void afterRsponseReceived(Response response);

    /**
     * 需要注入头值对
     *
     * @return
     */
    Map<String, String> injectHeaderValueMap();

    /**
     * 解码响应体
     *
     * @param response
     */
    void decryptBody(Response response);

    //刷新token
    Response refreshToken(Request request, Response response, Interceptor.Chain chain) throws IOException;

    //IO请求异常处理
    void onIOException(IOException e, Request request);
}
