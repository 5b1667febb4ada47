/*
 * Retrofit interface for GET, POST, PUT and DELETE. The full URL is passed per call through @Url
 * and the headers through @HeaderMap, and each call returns the raw ResponseBody undecoded.
 */
package com.neusoft.gopaync.jtjWeb.data;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Url;

public interface RequestApi {

    /**
     * POST and PUT send the given RequestBody as is, so the caller sets its content type.
     */
    @POST
    Call<ResponseBody> requestNetPost(@Url String url, @HeaderMap Map<String, String> headers, @Body RequestBody params);

    @GET
    Call<ResponseBody> requestNetGet(@Url String url, @HeaderMap Map<String, String> headers);

    @DELETE
    Call<ResponseBody> requestNetDelete(@Url String url, @HeaderMap Map<String, String> headers);

    @PUT
    Call<ResponseBody> requestNetPut(@Url String url, @HeaderMap Map<String, String> headers, @Body RequestBody params);

}
