/*
 * Abstract fragment that hosts a TenWebView, lays a thin progress bar over it, applies web
 * settings, writes a token cookie for the page's domain and then loads the page. Subclasses supply
 * the address through getUrl, which is read once in onCreate, and the token through getTokenBean,
 * which is read while the view is configured. Each onPause saves the web view's state into
 * savedState. When the view is rebuilt, that state is restored instead of loading the address
 * again.
 */
package com.neusoft.si.j2jlib.webview;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.neusoft.si.base.core.utils.LogUtil;
import com.neusoft.si.j2jlib.R;
import com.neusoft.si.j2jlib.webview.bean.TokenBean;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * WebView Fragment 基类。
 */
public abstract class BaseSiWebViewFragment extends Fragment {

    /**
     * Found by id in the inflated layout, so the layout's webview element must be a TenWebView or
     * the cast fails.
     */
    protected TenWebView webView;
    private ProgressBar progressBar;
    /**
     * Read once from getUrl in onCreate; used both for the first load and as the target of the
     * token cookie.
     */
    protected String url;

    /**
     * Filled on every onPause and checked first when the view is rebuilt, so a fragment that keeps
     * its instance while losing its view restores the page instead of reloading it.
     */
    private Bundle savedState;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getUrl();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_base_si_web_view, container, false);

        webView = (TenWebView) view.findViewById(R.id.webview);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView.setDefaultHandler(new DefaultHandler());

        // Horizontal bar at the top-left, full width and 23 pixels high; AbsoluteLayout parameters
        // take width, height, x and y in that order.
        progressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.FILL_PARENT, 23, 0, 0));
        webView.addView(progressBar);
        webView.setWebChromeClient(new ProgressChromeClient());

        // Settings and the cookie are applied before any load below, so the first request already
        // carries the token cookie.
        configureWebView(this.webView);
        // Priority: the state saved in onPause, then the system's saved state, and only when
        // neither exists a fresh load of url.
        if(savedState != null){
            webView.restoreState(savedState);
        }else if(savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        }else{
            webView.loadUrl(this.url);
        }

    }

    /**
     * Enables JavaScript, storage and file access, picks the cache mode from whether a network is
     * active, points the database and app cache at files/cache, and finishes by syncing the token
     * cookie for url.
     */
    private void configureWebView(TenWebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setAllowFileAccess(true);
        settings.setJavaScriptEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // getActiveNetworkInfo returns null when no network is active, and that null is what
        // selects the offline cache mode.
        if (((ConnectivityManager) getActivity().getSystemService("connectivity")).getActiveNetworkInfo() != null) {//有网
            settings.setCacheMode(-1);
        } else {//没网
            settings.setCacheMode(1);
        }

        settings.setGeolocationEnabled(true);
        String cacheDirPath = getActivity().getFilesDir().getAbsolutePath() + "/cache";
        Log.e("cacheDirPath==", cacheDirPath);
        settings.setDatabasePath(cacheDirPath);
        settings.setAppCachePath(cacheDirPath);

        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);

        syncCookie(getActivity(), this.url, getTokenBean());
    }

    /**
     * Called in onCreate, before any view exists.
     */
    protected abstract String getUrl();

    /**
     * Called during onViewCreated; its key and value become the cookie's name and value.
     */
    protected abstract TokenBean getTokenBean();

    class ProgressChromeClient extends WebChromeClient {
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar hides; any lower value shows it again if hidden, so a later page load
            // brings it back, e.g. 40 makes it visible at 40.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }

            super.onProgressChanged(view, newProgress);
        }
    }

    protected void syncCookie(Context context, String url, TokenBean tokenBean) {
        try {
            LogUtil.d("Nat: webView.syncCookie.url", url);
            // 初始化cookie同步
            CookieSyncManager.createInstance(context);
            //cookie管理器
            CookieManager cookieSyncMngr = CookieManager.getInstance();
            //允许cookie
            cookieSyncMngr.setAcceptCookie(true);
            String _oldCookie = cookieSyncMngr.getCookie(url);
            if (_oldCookie != null) {
                // cookie中含有token，只记录其存在
                LogUtil.d("Nat: webView.syncCookieOutter.oldCookie", "present");
            }
            StringBuilder temp = new StringBuilder();
            temp.append(String.format(tokenBean.getTokenKey()+"=%s", tokenBean.getTokenValue()));
            temp.append(String.format(";domain=%s", getDomainName(url)));
            temp.append(String.format(";path=%s", "/"));
            cookieSyncMngr.setCookie(url, temp.toString());
            CookieSyncManager.getInstance().sync();
            String _newCookie = cookieSyncMngr.getCookie(url);
            if (_newCookie != null) {
                LogUtil.d("Nat: webView.syncCookie.newCookie", "present");
            }
        } catch (Exception e) {
            LogUtil.e("Nat: webView.syncCookie failed", e.toString());
        }
    }

    public static String getDomainName(String url) throws URISyntaxException {
        URI uri = new URI(url);
        String domain = uri.getHost();
        return domain.startsWith("www.") ? domain.substring(4) : domain;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The web view is paused and resumed together with the fragment.
        webView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
        // A new Bundle each time, so only the state from the most recent pause is restored.
        savedState = new Bundle();
        webView.saveState(savedState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // State can be requested when no view was created, in which case webView is still null.
        if (webView != null) {
            webView.saveState(outState);
        }
    }
}
