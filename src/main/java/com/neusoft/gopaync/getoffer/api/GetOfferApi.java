/*
 * Retrofit endpoint declarations for the issued-number feature. Each call POSTs its model as the
 * JSON body and delivers the parsed reply asynchronously to its ApiCallback.
 */
package com.neusoft.gopaync.getoffer.api;

import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.getoffer.data.GetOfferNoListRequest;
import com.neusoft.gopaync.getoffer.data.NanNingHosRegDto;
import com.neusoft.gopaync.getoffer.data.OfferNoResponse;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.POST;

public interface GetOfferApi {
    @POST("/register/v1.0/getOfferNoList.do")
    void getOfferList(@Body GetOfferNoListRequest model, ApiCallback<List<NanNingHosRegDto>> callback);
    /**
     * The body is the whole list item. GetOfferListAdapter passes the reply on to the detail
     * screen.
     */
    @POST("/register/v1.0/getOfferNo.do")
    void getOfferDetail(@Body NanNingHosRegDto model, ApiCallback<OfferNoResponse> callback);
}
