package com.neusoft.gopaync.store.drugcart;

import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.function.drugcart.data.CartItemData;
import com.neusoft.gopaync.function.drugcart.data.CartViewData;
import com.neusoft.gopaync.function.drugcart.data.UserCartListResponseData;
import com.neusoft.gopaync.global.Constants;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * 购物车API
 */
public interface CartApi {
	/**
	 * 查看我的购物车列表的接口
	 */
	@GET("/cart/{cityid}/list.do")
	public void getList(@Path("cityid") String cityId,
			ApiCallback<UserCartListResponseData> callback);

	/**
	 * 购物车操作接口
	 */
	@POST("/cart/{operate}/{cityid}/modify.do")
	public void operList(@Path("operate") Constants.CartOperationType operate,
			@Path("cityid") String cityId, @Body CartItemData data,
			ApiCallback<UserCartListResponseData> callback);

	/**
	 * 购物车上传用户list数据
	 */
	@POST("/cart/{cityid}/finish.do")
	public void uploadList(@Path("cityid") String cityId,
			@Body List<CartItemData> data,
			ApiCallback<UserCartListResponseData> callback);

	/**
	 * 清除用户购物车中所有Item操作接口
	 */
	@POST("/cart/clear.do")
	public void clearList(ApiCallback<UserCartListResponseData> callback);

	/**
	 * 购物车批量操作接口
	 */
	@POST("/cart/{operate}/{cityid}/butchmodify.do")
	public void operListBatch(@Path("operate") Constants.CartOperationType operate,
			@Path("cityid") String cityId, @Body List<CartItemData> data,
			ApiCallback<UserCartListResponseData> callback);
	
	/**
	 * 查看购物车数据接口
	 */
	@POST("/cart/v1.5.0/viewcart/{cityid}/list.do")
	public void viewCartData(@Path("cityid") String cityId,
			ApiCallback<CartViewData> callback);
}
