/*
 * TenView used in this login flow. It inflates its TenWebView and a title bar with back, return
 * and close controls from layout resources, and adds JS bridge handlers to those the base class
 * registers. The handlers answer by loading javascript: URLs that call J2C functions in the page.
 * The token handler serialises SimpleSiWebView4YunActivity.currentSession, so it has data only
 * after that activity has logged in. Back and return call the host's handleBackProcess and close
 * finishes the host, so the view must live in a TenBaseSiWebViewActivity.
 */
package com.neusoft.si.j2clib.webview.yunbaobao;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyy.jsbridge.BridgeCallback;
import com.hyy.jsbridge.BridgeHandler;
import com.neusoft.si.j2clib.AppResources;
import com.neusoft.si.j2clib.base.speech.JsonUtils;
import com.neusoft.si.j2clib.webview.TenBaseSiWebViewActivity;
import com.neusoft.si.j2clib.webview.views.TenView;
import com.neusoft.si.j2clib.webview.views.TenWebView;

public class YbbTenView extends TenView {
    /**
     * Set in registerJsHandlers; the handlers use it to run the reply scripts.
     */
    TenWebView tenWebView;

    public YbbTenView(Context context,
                      String url, String title,
                      String code, int popType,
                      String navigationTitle) {
        // Passes false for naviGone.
        super(context, url, title, code, popType, navigationTitle, false);
    }

    public YbbTenView(Context context, String url, String title,
                      String code, int popType,
                      String navigationTitle, boolean naviGone) {
        super(context, url, title, code, popType, navigationTitle, naviGone);
    }

    public YbbTenView(Context context) {
        super(context);
    }

    public YbbTenView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected TenWebView createWebView(LayoutInflater inflater) {
        return (TenWebView) inflater.inflate(AppResources.LayoutIds.j2clib_ten_webview, null);
    }

    private ImageView backImage;

    /**
     * The back arrow and the return text both call handleBackProcess; close finishes the host
     * directly.
     */
    @Override
    protected View createTitleBar(LayoutInflater inflater) {
        View titleBar = inflater.inflate(AppResources.LayoutIds.j2clib_a1_title_and_back_fybb, null);
        TextView textViewTitle = (TextView) titleBar.findViewById(AppResources.ViewIds.textViewTitle);
        textViewTitle.setText(titleText);
        backImage = (ImageView) titleBar.findViewById(AppResources.ViewIds.imageViewBack);
        backImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TenBaseSiWebViewActivity) getmContext()).handleBackProcess();
            }
        });
        // The view with the imageViewClose id is cast to TextView, so it must be a TextView in
        // this layout.
        TextView close = (TextView) titleBar.findViewById(AppResources.ViewIds.imageViewClose);
        TextView textView = (TextView) titleBar.findViewById(AppResources.ViewIds.tv_return);
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TenBaseSiWebViewActivity) getmContext()).handleBackProcess();
            }
        });
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TenBaseSiWebViewActivity) getmContext()).finish();
            }
        });
        return titleBar;
    }

    @Override
    protected void registerJsHandlers() {
        // The base handlers are registered first; after that, getTenWebView is stored for the
        // handlers below.
        super.registerJsHandlers();
        tenWebView = getTenWebView();
        // Replies by calling J2C.onGetTokenSuccessed4NanNing with the session JSON inside single
        // quotes. An exception from getToken is printed and token stays null.
        tenWebView.registerHandler("Native.requestGetToken4Nanning", new BridgeHandler() {
            @Override
            public void handler(String data, BridgeCallback function) {
                String token = null;
                try {
                    token = getToken();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 转义后放入 js 字符串字面量
                if (token != null) {
                    // Backslashes are escaped first so the added escapes are not doubled: it's
                    // becomes it\'s, and a\b becomes a\\b.
                    token = token.replace("\\", "\\\\").replace("'", "\\'");
                }
                String url = "javascript:J2C.onGetTokenSuccessed4NanNing('" + token + "')";
                tenWebView.loadUrl(url);
            }
        });
        // This handler and the two below send fixed answers: yes here, 1 for both certification
        // handlers. They ignore data and the BridgeCallback and reply through loadUrl instead.
        tenWebView.registerHandler("Native.requestISLogin", new BridgeHandler() {
            @Override
            public void handler(String data, BridgeCallback function) {
                String token = "yes";
                String url = "javascript:J2C.requestISLoginSuccessed('" + token + "')";
                tenWebView.loadUrl(url);
            }
        });
        tenWebView.registerHandler("Native.requestInjuryCertification", new BridgeHandler() {
            @Override
            public void handler(String data, BridgeCallback function) {
                String token = "1";
                String url = "javascript:J2C.requestInjuryCertificationSuccessed('" + token + "')";
                tenWebView.loadUrl(url);
            }
        });
        tenWebView.registerHandler("Native.requestPensionCertification", new BridgeHandler() {
            @Override
            public void handler(String data, BridgeCallback function) {
                String token = "1";
                String url = "javascript:J2C.requestPensionCertificationSuccessed('" + token + "')";
                tenWebView.loadUrl(url);
            }
        });
    }

    /**
     * Returns the whole LoginSession encoded as JSON, not only the access token.
     */
    public String getToken() throws Exception {
        return JsonUtils.encode(SimpleSiWebView4YunActivity.currentSession);
    }
}
