/*
 * Fetches the cart for the current city from the store service and reports the total number of
 * items through onCountChanged. getData builds a CartApi that carries the cookies from CookieStore
 * and calls getList with the city id from CityPrefs. On success it sums the quantities with
 * countOf; on failure it logs the message and reports 0. A subclass overrides onCountChanged, or
 * overrides onCartCountChanged, which the default onCountChanged forwards to.
 */
package com.neusoft.gopaync.function.drugcart;

import android.content.Context;

import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.city.info.CityPrefs;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.function.drugcart.data.CartProductListItem;
import com.neusoft.gopaync.function.drugcart.data.UserCartListResponseData;
import com.neusoft.gopaync.store.drugcart.CartApi;

import java.util.List;

import retrofit.client.Header;

/**
 * 购物车件数：getData() 向服务器读取当前城市的购物车，把所有商品的数量相加后交给 onCountChanged。
 * 调用方（匿名子类）重写 onCountChanged 或 onCartCountChanged 之一来刷新角标；
 * onCountChanged 默认转给 onCartCountChanged。
 */
public class CartCountHelper {

    /**
     * Used both to build the API client and to read the city id, and kept for as long as the
     * helper lives.
     */
    private Context context;

    public CartCountHelper(Context context) {
        this.context = context;
    }

    /**
     * 读取购物车件数。请求失败时按 0 件通知，角标随之隐藏。
     */
    public void getData() {
        CookieStore cookieStore = new CookieStore(context);
        CartApi cartApi = new ServiceBuilder<CartApi>(context,
                HttpUrlStore.loadStoreHttpUrl(context), CartApi.class).setCookie(cookieStore).create();
        // If no client can be built, the method returns without calling onCountChanged, so the
        // badge keeps whatever it showed before.
        if (cartApi == null) {
            return;
        }
        cartApi.getList(CityPrefs.getCityId(context),
                new ApiCallback<UserCartListResponseData>(context, UserCartListResponseData.class) {

                    @Override
                    public void onSuccess(int statusCode, List<Header> headers, UserCartListResponseData data) {
                        // countOf handles null data and a null list itself, so the callback passes
                        // the response straight through.
                        onCountChanged(countOf(data));
                    }

                    @Override
                    public void onFailure(int statusCode, List<Header> headers, int errorCode, String msg, Throwable throwable) {
                        Logger.e(CartCountHelper.class.getSimpleName(), msg);
                        // A failed request is reported as an empty cart rather than being left
                        // unreported.
                        onCountChanged(0);
                    }
                });
    }

    /**
     * 购物车商品件数：各项数量之和，无数据为 0
     */
    static int countOf(UserCartListResponseData data) {
        // Every line's quantity is added, not the number of lines: items with quantities 2 and 3
        // give 5, and null data or a null list gives 0.
        int count = 0;
        if (data != null && data.getList() != null) {
            for (CartProductListItem item : data.getList()) {
                count += item.getQuantity();
            }
        }
        return count;
    }

    /**
     * 件数已更新
     */
    protected void onCountChanged(int count) {
        // The default forwarding means a subclass that overrides only onCartCountChanged still
        // gets every count.
        onCartCountChanged(count);
    }

    /**
     * 件数已更新（onCountChanged 未被重写时调用）
     */
    protected void onCartCountChanged(int count) {
    }
}
