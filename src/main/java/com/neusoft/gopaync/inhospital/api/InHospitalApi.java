/*
 * Declares the Retrofit endpoints for hospital-stay prepayment: patient lookup, fee detail query,
 * prepayment history and adding a prepayment. Each method returns void and takes a callback as its
 * last argument, so each call runs asynchronously and delivers the parsed body to that callback.
 * The {placeholders} in the paths are filled from the @Path arguments.
 */
package com.neusoft.gopaync.inhospital.api;

import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.inhospital.data.HisInPrePayEntity;
import com.neusoft.gopaync.inhospital.data.InPrePayAddDto;
import com.neusoft.gopaync.inhospital.data.QueryInHosDetailRequest;
import com.neusoft.gopaync.inhospital.data.QueryInHosDetailResponse;
import com.neusoft.gopaync.inhospital.data.QueryInPatientResponse;
import com.neusoft.gopaync.inhospital.data.QueryInPrePayResponse;

import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

public interface InHospitalApi {

    @POST("/inPrePay/v1.1/queryInHosPatient/{hosid}/{personid}.do")
    void getPatientInfo(@Path("hosid") String hosId,
                        @Path("personid") String personId,
                        ApiCallback<QueryInPatientResponse> callback);

    @POST("/inPrePay/v1.0/queryInHosDetail.do")
    void getCostDetail(@Body QueryInHosDetailRequest req,
                       ApiCallback<QueryInHosDetailResponse> callback);

    /**
     * inHosNo fills the path segment of the same name; QueryInPatientResponse carries a field with
     * that name.
     */
    @POST("/inPrePay/v1.0/{hosid}/{inHosNo}/queryInPrePayList.do")
    void getPayHistory(@Path("hosid") String hosId,
                       @Path("inHosNo") String inHosNo,
                       ApiCallback<QueryInPrePayResponse> callback);

    @POST("/inPrePay/v1.0/add.do")
    void submitOrder(@Body InPrePayAddDto req,
                     ApiCallback<HisInPrePayEntity> callback);

}
