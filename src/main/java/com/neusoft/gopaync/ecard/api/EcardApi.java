/*
 * Declares the asynchronous Retrofit endpoints of the card service for binding, unbinding,
 * pay-password management and wallet payment. Each method returns void and delivers its parsed
 * result or failure through its ApiCallback. Most endpoints carry their inputs as URL path
 * segments, while a few send a request object as the body. Many come in pairs: one variant keyed
 * by a face token and one keyed by a code, or one with a pay password segment and one without.
 */
package com.neusoft.gopaync.ecard.api;

import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.ecard.data.ECardSignDto;
import com.neusoft.gopaync.ecard.data.IsResult;
import com.neusoft.gopaync.ecard.data.IsSiTypeRequest;
import com.neusoft.gopaync.ecard.data.IsSiTypeResponse;
import com.neusoft.gopaync.ecard.data.IsSignableRequest;
import com.neusoft.gopaync.function.payment.payment.data.OrderPayment;
import com.neusoft.gopaync.function.payment.payment.data.WalletPayReqData;
import com.neusoft.gopaync.insurance.data.PersonInfoEntity;

import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

public interface EcardApi {
    /**
     * The caller's idNumber fills the {personId} segment, and all three values, pay password
     * included, go into the URL path rather than a body.
     */
    @POST("/bindecard/v3.0/bindCardTemp/{personId}/{faceToken}/{payPassword}.do")
    void signEcard(@Path("personId") String idNumber,@Path("faceToken") String faceToken,@Path("payPassword") String payPassword,
                   ApiCallback<PersonInfoEntity> callback);

    /**
     * Same path as signEcard minus the trailing payPassword segment, so the two calls resolve to
     * different URLs.
     */
    @POST("/bindecard/v3.0/bindCardTemp/{personId}/{faceToken}.do")
    void signEcardOwn(@Path("personId") String idNumber,@Path("faceToken") String faceToken,
                      ApiCallback<PersonInfoEntity> callback);

    /**
     * Code-based counterpart of signEcard: a code takes the face token's place, and an extra
     * {type} segment comes last, after payPassword.
     */
    @POST("/bindecard/v3.0/authNo16/{personId}/{code}/{payPassword}/{type}.do")
    void signEcardCode(@Path("personId") String idNumber,@Path("code") String code,@Path("payPassword") String payPassword,@Path("type") String type,
                       ApiCallback<PersonInfoEntity> callback);

    @POST("/bindecard/v3.0/authNo16/{personId}/{code}/{type}.do")
    void signEcardCodeOwn(@Path("personId") String idNumber,@Path("code") String code,@Path("type") String type,
                          ApiCallback<PersonInfoEntity> callback);


    /**
     * Resets the pay password with a code; pwdReset does the same with a face token in that
     * position.
     */
    @POST("/bindecard/v3.0/resetPass16/{personId}/{code}/{payPassword}.do")
    void pwdResetCode(@Path("personId") String idNumber,@Path("code") String code,@Path("payPassword") String payPassword,
                      ApiCallback<String> callback);

    /**
     * Posts to a v1.0 .action path, and the callback's type parameter is Object, so the result
     * carries no specific response type.
     */
    @POST("/bindecard/v1.0/isSignable.action")
    void getChannel(@Body IsSignableRequest request,
                    ApiCallback<Object> callback);

    /**
     * Same request and response types as getLocalIsSitype; the two differ only in URL, v3.0 .do
     * here and v1.0 .action there.
     */
    @POST("/bindecard/v3.0/isSiType.do")
    void getSitypeStatus(@Body IsSiTypeRequest request,
                         ApiCallback<IsSiTypeResponse> callback);

    @POST("/bindecard/v1.0/isSiType.action")
    void getLocalIsSitype(@Body IsSiTypeRequest request,
                         ApiCallback<IsSiTypeResponse> callback);

    @POST("/bindecard/v3.0/unbindCardTemp/{personId}/{faceToken}.do")
    void unbind(@Path("personId") String idNumber,@Path("faceToken") String faceToken,
                ApiCallback<String> callback);

    /**
     * Unbinds with a code, where unbind uses a face token.
     */
    @POST("/bindecard/v3.0/unbindCard16/{personId}/{code}.do")
    void unbindByCode(@Path("personId") String idNumber,@Path("code") String code,
                      ApiCallback<String> callback);

    /**
     * Old and new pay passwords both travel as path segments, in the order oldPass then
     * payPassword.
     */
    @POST("/bindecard/v3.0/updatePass/{personId}/{oldPass}/{payPassword}.do")
    void pwdChange(@Path("personId") String idNumber,@Path("oldPass") String oldPass,@Path("payPassword") String payPassword,
                   ApiCallback<String> callback);

    @POST("/bindecard/v3.0/resetPass/{personId}/{faceToken}/{payPassword}.do")
    void pwdReset(@Path("personId") String idNumber,@Path("faceToken") String faceToken,@Path("payPassword") String payPassword,
                  ApiCallback<String> callback);

    /**
     * The path variable here is named idNumber rather than personId, and the ID number is the only
     * input.
     */
    @POST("/bindecard/v3.0/isTempCardExist/{idNumber}.do")
    void authOtherChannel(@Path("idNumber") String idNumber,
                          ApiCallback<IsResult> callback);

    @POST("/bindecard/v3.0/getCardTemp/{personId}/{faceToken}.do")
    void getCardOtherChannel(@Path("personId") String idNumber,@Path("faceToken") String faceToken,
                             ApiCallback<PersonInfoEntity> callback);

    /**
     * Combines a path segment with a body: signType picks the URL and the ECardSignDto is sent as
     * the request body.
     */
    @POST("/bindecard/v1.0/bu/getSign/{signType}.do")
    void getSign(@Path("signType") String signType,@Body ECardSignDto idcard,
                            ApiCallback<String> callback);
    /**
     * Sends the whole PersonInfoEntity as the body and expects a PersonInfoEntity back.
     */
    @POST("/bindecard/v3.0/bindCardBu.do")
    void bindCardBu(@Body PersonInfoEntity idcard,
                            ApiCallback<PersonInfoEntity> callback);

    @POST("/bindecard/v3.0/unbindCard/{id}.do")
    void unbindCardBu(@Path("id") String id,
                  ApiCallback<String> callback);

    /**
     * Its path starts with /wallet rather than /bindecard, unlike every other endpoint here.
     */
    @POST("/wallet/v3.0/pay.do")
    void paymentInsBu(@Body WalletPayReqData data,
                      ApiCallback<OrderPayment> callback);

}
