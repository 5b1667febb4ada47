package com.neusoft.gopaync.waiting.api;

import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.waiting.data.SeenNoDto;

import java.util.List;

import retrofit.http.POST;
import retrofit.http.Path;

/**
 * Both calls send the ids as Retrofit path segments in a POST with no body. Results arrive through
 * the ApiCallback.
 */
public interface WaitListApi {

    /**
     * 获取排队信息
     *
     * @param personId 患者ID
     * @param callback ApiCallback
     */
    @POST("/register/v1.0/getSeenNoByPerson/{personid}.do")
    void getWaitList(@Path("personid") String personId,
                     ApiCallback<List<SeenNoDto>> callback);

    /**
     * 获取排队信息
     *
     * @param hosId    医院ID
     * @param personId 患者ID
     * @param callback ApiCallback
     */
    @POST("/register/v1.0/getSeenNoByHosAndPerson/{hosid}/{personid}.do")
    void getWaitListByHos(@Path("hosid") String hosId,
                          @Path("personid") String personId,
                          ApiCallback<List<SeenNoDto>> callback);

}
