package com.neusoft.gopaync.rights.interests;

import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.function.pagination.PaginationEntity;
import com.neusoft.gopaync.rights.data.ComInterests;
import com.neusoft.gopaync.rights.data.InServiceSiIncome;
import com.neusoft.gopaync.rights.data.PersonRights;
import com.neusoft.gopaync.rights.data.RetireSiIncome;

import retrofit.http.POST;
import retrofit.http.Path;

/**
 * 医保权益基础服务层
 */
public interface InterestsService {
	
	/**
	 * 请求Web接口返回权益分组信息
	 *
	 *
	 * @param personId     个人ID
	 * @param start        起始时间
	 * @param end 		               截止时间
	 * @param dateType	    查询类型
	 * @param callback 回调
	 */
    @POST("/interests/consume/{datetype}/{personId}/{start}/{end}.do")
    void queryConsume(@Path("datetype") String dateType,
    		@Path("personId") String personId, 
    		@Path("start")String start, 
    		@Path("end") String end, 
            ApiCallback<PersonRights> callback);
    
    /**
	 * 请求Web接口返回权益分组信息
	 *
	 *
	 * @param personId     个人ID
	 * @param callback 回调
	 */
    @POST("/interests/work/{personId}.do")
    void queryOnjob(@Path("personId") String personId,
    		ApiCallback<InServiceSiIncome> callback);
    
    /**
	 * 请求Web接口返回权益分组信息
	 *
	 *
	 * @param personId     个人ID
	 * @param start        起始时间
	 * @param end 		               截止时间
	 * @param dateType	    查询类型
	 * @param callback 回调
	 */
    @POST("/interests/retirement/{personId}/{datetype}/{start}/{end}.do")
    void queryRetire(@Path("personId") String personId,
    		@Path("datetype") String dateType,
    		@Path("start")String start, 
    		@Path("end") String end, 
            ApiCallback<RetireSiIncome> callback);
    
    /**
	 * 请求Web接口返回权益分组信息
	 *
	 *
	 * @param personId     个人ID
	 * @param start        起始时间
	 * @param end 		               截止时间
	 * @param dateType	    查询类型
	 * @param callback 回调
	 */
    @POST("/interests/consume/produce/{datetype}/{personId}/{start}/{end}.do")
    void getConsume( @Path("datetype") String dateType,
    		@Path("personId") String personId, 
    		@Path("start")String start, 
    		@Path("end") String end, 
            ApiCallback<ComInterests> callback);
    
    /**
	 * 请求Web接口返回权益分组信息
	 *
	 *
	 * @param personId     个人ID
	 * @param callback 回调
	 */
    @POST("/interests/work/produce/{personId}.do")
    void getOnjob(@Path("personId") String personId,
    		ApiCallback<ComInterests> callback);
    
    /**
	 * 请求Web接口返回权益分组信息
	 *
	 *
	 * @param personId     个人ID
	 * @param start        起始时间
	 * @param end 		               截止时间
	 * @param dateType	    查询类型
	 * @param callback 回调
	 */
    @POST("/interests/retirement/produce/{personId}/{datetype}/{start}/{end}.do")
    void getRetire(@Path("personId") String personId,
    		@Path("datetype") String dateType,
    		@Path("start")String start, 
    		@Path("end") String end, 
            ApiCallback<ComInterests> callback);
    
    /**
	 * 请求Web接口返回权益分组信息
	 *
	 *
	 * @param pageno     pageno
	 * @param callback 回调
	 */
    @POST("/interests/1.0/list/{pageno}.do")
    void getList(@Path("pageno") String pageno,
    		ApiCallback<PaginationEntity<ComInterests>> callback);
    
    /**
	 * 请求Web接口返回权益分组信息
	 *
	 *
	 * @param code     code
	 * @param callback 回调
	 */
    @POST("/interests/1.0/pdf/{code}.do")
    void viewPdf(@Path("code") String code,
    		ApiCallback<ComInterests> callback);
    
}
