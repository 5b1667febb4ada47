/*
 * Retrofit endpoint that sends a GET to a full URL chosen at call time, with caller-supplied
 * headers and query parameters, and returns the raw response body.
 */
package com.neusoft.si.j2clib.base.pdf.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import java.util.HashMap;

import okhttp3.ResponseBody;

public interface PdfDownloadService {
    @GET
    public Call<ResponseBody> getPdfDownloadbyURL(@Url String url,
                                                  @HeaderMap HashMap<String, String> header,
                                                  @QueryMap HashMap<String, String> param
    );
}
