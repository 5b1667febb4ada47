package com.neusoft.si.j2clib.webview.api;

import java.util.HashMap;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * H5 页面通过 Native.requestNet 发起的通用请求：url 为完整地址，请求头由页面给出。
 * <p>
 * Unlike gopaync.jtjWeb.data.RequestApi, GET takes the page's query parameters and DELETE carries
 * a body, so the two interfaces stay apart.
 */
public interface NetworkApi {

    @POST
    Call<ResponseBody> requestNetPost(@Url String url, @HeaderMap HashMap<String, String> headers, @Body RequestBody body);

    @GET
    Call<ResponseBody> requestNetGet(@Url String url, @HeaderMap HashMap<String, String> headers, @QueryMap HashMap<String, String> queries);

    @HTTP(method = "DELETE", hasBody = true)
    Call<ResponseBody> requestNetDelete(@Url String url, @HeaderMap HashMap<String, String> headers, @Body RequestBody body);

    @PUT
    Call<ResponseBody> requestNetPut(@Url String url, @HeaderMap HashMap<String, String> headers, @Body RequestBody body);
}
