package com.neusoft.gopaync.law.api;

import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.function.pagination.PaginationEntity;
import com.neusoft.gopaync.law.data.SiPoliciesDto;
import com.neusoft.gopaync.law.data.SiPolicyCategoryEntity;

import java.util.List;

import retrofit.http.POST;
import retrofit.http.Path;

/**
 * 交互接口 - 政策法规
 */
public interface LawService {

	/**
	 * 获取政策法规分类列表
	 * 
	 * @param callback
	 *            服务器回调处理类
	 */
	@POST("/policycategory/v1.0/list.action")
	void getType(ApiCallback<List<SiPolicyCategoryEntity>> callback);

	/**
	 * 获取政策法规列表
	 * 
	 * @param cityid
	 *            城市ID
	 * @param categoryid
	 *            政策法规分类ID
	 * @param pageno
	 *            页码
	 * @param callback
	 *            服务器回调处理类
	 */
	@POST("/policies/v1.0/list/{cityid}/{categoryid}/{pageno}.action")
	void getListByType(@Path("cityid") String cityid,
			@Path("categoryid") String categoryid, @Path("pageno") String pageno,
			ApiCallback<PaginationEntity<SiPoliciesDto>> callback);
	
	/**
	 * 获取政策法规列表（不按分类）
	 * 
	 * @param cityid
	 *            城市ID
	 * @param pageno
	 *            页码
	 * @param callback
	 *            服务器回调处理类
	 */
	@POST("/policies/v1.0/list/{cityid}/{pageno}.action")
	void getListNoType(@Path("cityid") String cityid, @Path("pageno") String pageno,
			ApiCallback<PaginationEntity<SiPoliciesDto>> callback);
}
