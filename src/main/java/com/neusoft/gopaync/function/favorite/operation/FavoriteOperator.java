/*
 * Sends a favorite delete request to the store server and reports the outcome. operaterFavor
 * builds a FavoriteApi that carries the saved cookies and calls favorDelete with the hospital id,
 * the id and the FavoriteInfo. On success it hands that same id back through FavoriteCallback; on
 * failure it may show a toast, and it always logs the message.
 */
package com.neusoft.gopaync.function.favorite.operation;

import android.content.Context;
import android.widget.Toast;

import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.favorite.api.FavoriteApi;
import com.neusoft.gopaync.function.favorite.info.FavoriteInfo;

import java.util.List;

import retrofit.client.Header;

public class FavoriteOperator {

    public interface FavoriteCallback {
        void callBack(String id);
    }

    public static void operaterFavor(final Context context, String hospitalId, final String id, FavoriteInfo info,
                                     final FavoriteCallback callback) {

        CookieStore cookieStore = new CookieStore(context);
        FavoriteApi favoriteApi = new ServiceBuilder<>(context,
                HttpUrlStore.loadStoreHttpUrl(context), FavoriteApi.class)
                .setCookie(cookieStore).create();

        // If no service can be built, the method returns quietly, so the callback never fires and
        // the user sees nothing.
        if (favoriteApi == null) {
            return;
        }

        favoriteApi.favorDelete(hospitalId, id, info, new ApiCallback<String>(context, String.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, String data) {
                if (callback != null) {
                    callback.callBack(id);
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String extraMessage,
                                  Throwable throwable) {
                // Only error codes from -9 to 9 that come with a non-empty message are shown to
                // the user; a code of 12 is logged but not shown.
                if (errorCode > -10 && errorCode < 10 &&
                        StringUtils2.isNotEmpty(extraMessage)) {
                    Toast.makeText(context, extraMessage, Toast.LENGTH_LONG).show();
                }

                Logger.e(FavoriteOperator.class, extraMessage);
            }
        });
    }
}
