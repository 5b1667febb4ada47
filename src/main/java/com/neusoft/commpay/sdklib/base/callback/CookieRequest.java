/*
 * Network request that shows a toast when there is no network. Any cookie it is given is wrapped
 * in a TokenRefreshHandler built with the stored context, and that handler goes to the interceptor
 * overload of setCookie.
 */
package com.neusoft.commpay.sdklib.base.callback;

import android.content.Context;
import android.widget.Toast;

import com.neusoft.commpay.base.net.request.NetRequest;
import com.neusoft.commpay.sdklib.R;

import java.net.HttpCookie;

/**
 * 携带cookie鉴权的请求
 */
public class CookieRequest<T> extends NetRequest<T> {
    private Context context;

    public CookieRequest(Context context, String url, Class<T> clazz) {
        super(context, url, clazz);
        this.context = context;
    }


    @Override
    public void initConfig() {
    }


    @Override
    public void noNetwork(Context context) {
        Toast.makeText(context, R.string.msg_error_isrestadapter_check_net, Toast.LENGTH_SHORT).show();
    }


    @Override
    public NetRequest<T> setCookie(HttpCookie cookie) {
        // Each call builds a new handler around the given cookie.
        TokenRefreshHandler refreshTokenHandler = new TokenRefreshHandler(context, cookie);
        return setCookie(refreshTokenHandler);
    }

}
