package com.neusoft.gopaync.jtcweb.subs.webview;

import android.content.Context;
import android.util.AttributeSet;

import com.neusoft.si.j2clib.webview.views.TenWebView;

/**
 * The app's web view for H5 services (inflated from R.layout.app_ten_webview by
 * jtcweb.subs.view.AppTenView). It is the j2clib TenWebView over android.webkit.WebView: settings,
 * progress bar, new-window, file-chooser, location and download handling and the JS bridge all
 * come from there, and AppTenView registers the app's bridge handlers on it.
 */
public class AppTenWebView extends TenWebView {

    public AppTenWebView(Context context) {
        super(context);
    }

    public AppTenWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppTenWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
