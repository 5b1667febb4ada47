/*
 * Activity variant that supplies its own generated token. Each cookie refresh makes a new token
 * and syncs it for url. Once the bridge is registered, a fixed sample user JSON is passed to the
 * page.
 */
package com.neusoft.si.j2jlib.webview;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.neusoft.si.j2jlib.webview.bean.TokenBean;

import java.util.Date;

/**
 * 使用默认的token
 */
public class SimpleSiWebViewActivity extends BaseSiWebViewActivity {
    private final String tag = "SimpleSiWebViewActivity";

    /**
     * 跳转到 WebView 页面
     */
    public static void startActivityWithActionBar(Context context, String url, String title) {
        Intent intent = new Intent();
        intent.setClass(context, SimpleSiWebViewActivity.class);
        // The url and title travel as intent extras under these keys.
        intent.putExtra("INTENT_PARAM_URL", url);
        intent.putExtra("INTENT_PARAM_TITLE", title);

        context.startActivity(intent);
    }

    @Override
    public void requestRefreshCookie() {
        Log.e(tag, "SimpleSiWebView requestRefreshCookie");

        // Success is reported right after the sync call, without checking whether the cookie was
        // stored.
        super.syncCookie(this, url, getSysInnerToken());
        callRefreshCookieSuccessed();
    }

    @Override
    public void registerNativeMethod4J2J() {
        super.registerNativeMethod4J2J();
        // 向页面保存示例 token
        webView.loadUrl(new StringBuilder().append("javascript:J2J.saveNativeAccessToken('").append("{\"name\":\"demo_user\"}")
                .append("')").toString());
    }

    @Override
    public TokenBean getSysInnerToken() {
        TokenBean tokenBean = new TokenBean();
        tokenBean.setTokenKey("token");
        // Appending the current time in milliseconds makes each call's value differ from the
        // previous one, unless both calls fall in the same millisecond.
        tokenBean.setTokenValue("DefaultSiWebViewDummyToken" + new Date().getTime());
        return tokenBean;
    }
}
