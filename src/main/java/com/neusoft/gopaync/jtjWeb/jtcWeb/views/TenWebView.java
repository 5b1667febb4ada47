/*
 * A bridged web view with JavaScript, DOM storage, a database and app cache enabled, and a thin
 * progress bar drawn over its top edge. Its chrome client does three things: it drives the
 * progress bar, sends every file-chooser request to a one-photo picker, and turns new-window
 * requests into external app launches. A pending chooser callback is kept in a protected field
 * until `TenView.tenOnActivityResult` answers and clears it. Downloads are handed to an outside
 * app through a view intent.
 */
package com.neusoft.gopaync.jtjWeb.jtcWeb.views;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.neusoft.gopaync.jtjWeb.jtcWeb.webview.J2CBridgeWebView;
import com.neusoft.gopaync.jtjWeb.jtcWeb.webview.J2CWebViewClient;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import me.iwf.photopicker.PhotoPicker;

public class TenWebView extends J2CBridgeWebView {

    private Context context;
    private ProgressBar progressBar;//页面载入loading框

    public TenWebView(Context context, AttributeSet arg1) {
        super(context, arg1);
        initialize(context);

    }

    public TenWebView(Context context, AttributeSet arg1, int arg2) {
        super(context, arg1, arg2);
        initialize(context);
    }

    public TenWebView(Context context) {
        super(context);
        initialize(context);
    }

    /**
     * `createWebViewClient` is a hook for subclasses and runs during construction; a null return
     * skips `setWebViewClient`. `context` is assigned first because every later step reads it.
     */
    private void initialize(Context context) {
        this.context = context;
        initProgressBar(context);
        J2CWebViewClient tenWebViewClient = createWebViewClient();
        if (tenWebViewClient != null)
            setWebViewClient(tenWebViewClient);

        setDefaultHandler(new DefaultHandler());
        setWebChromeClient(new ChromeClient());
        setDownloadListener(new DownloadStartListener());
        configureSettings(this);

    }

    /**
     * The cache mode is chosen once, from whether a network was active when the view was built.
     * Later connectivity changes do not update it.
     */
    private void configureSettings(TenWebView tenWebView) {
        WebSettings webSettings = tenWebView.getSettings();
        //===============常用设置===============
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);

        //===============缓存设置===============
        // 当有网络连接的时候，我们正常加载；当没有网络连接的时候，加载缓存。

        // 设置应用缓存是否可用，如果不设置，则无法使用 AppCache
        webSettings.setAppCacheEnabled(true);

        // 设置是否允许 DOM 存储，如果不设置，则无法使用 localStorage
        webSettings.setDomStorageEnabled(true);

        webSettings.setDatabaseEnabled(true); // 打开数据库存储Web数据功能

        // 根据cache-control获取数据。
        // 一共有四种缓存方案，我们可以根据需求进行动态设置。
/*        1.LOAD_CACHE_ONLY:
            不使用网络，只读取本地缓存数据
        2.LOAD_DEFAULT:
            根据cache-control决定是否从网络上取数据。
        3.LOAD_NO_CACHE:
            不使用缓存，只从网络获取数据.
        4.LOAD_CACHE_ELSE_NETWORK，只要本地有，无论是否过期，或者no-cache，都使用缓存中的数据。*/

        // 当前是否有网络，如果没有网络，则加载网页的时候，直接从本地获取
        if (((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() != null) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);//根据cache-control决定是否从网络上取数据
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//没网，则从本地获取，即离线加载
        }

        /* 设置是否支持地理位置允许授权 */
        webSettings.setGeolocationEnabled(true);
        // Database and app-cache data share one folder, named `cache` inside the app's private
        // files directory.
        String cacheDirPath = context.getFilesDir().getAbsolutePath() + "/cache";

        Log.e("cacheDirPath==", cacheDirPath);

        // 设置数据库缓存路径
        webSettings.setDatabasePath(cacheDirPath);
        // 设置 Application Caches 缓存目录
        webSettings.setAppCachePath(cacheDirPath);

        //===============拓展支持===============
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);//将图片调整到适合webView的大小

        // https 页面不加载任何 http 的内容
        if (Build.VERSION.SDK_INT >= 21)
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        // 打开控制台调试
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        //===============拓展支持===============
    }

    private void initProgressBar(Context context) {
        // 加载进度条
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);

        // The bar is 23 px high and spans the full width at (0, 0), so it overlays the page
        // instead of pushing it down.
        AbsoluteLayout.LayoutParams layoutParam = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT,
                23, 0, 0);
        progressBar.setLayoutParams(layoutParam);

        addView(progressBar);
    }

    protected J2CWebViewClient createWebViewClient() {
        return null;
    }

    class ChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int progress) {
            // Reaching 100 hides the bar. Any lower value shows it again and updates it, so each
            // new load brings it back.
            if (progress == 100) {
                progressBar.setVisibility(GONE);
            } else {
                if (progressBar.getVisibility() == GONE)
                    progressBar.setVisibility(VISIBLE);
                progressBar.setProgress(progress);
            }
            super.onProgressChanged(view, progress);
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                    String acceptType, String capture) {
            Log.i("test", "openFileChooser 3");
            // The single-file callback is stored for `TenView.tenOnActivityResult` to complete and
            // clear.
            TenWebView.this.filePathCallback = uploadMsg;

            openImagePicker();
        }

        @Override
        public boolean onShowFileChooser(
                WebView webView,
                ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams) {
            Log.i("test", "openFileChooser 4:" + filePathCallback.toString());
            TenWebView.this.filePathsCallback = filePathCallback;

            openImagePicker();

            // Returning true means the app has taken the chooser. `filePathsCallback` must later
            // receive a value or null before the page's input works again.
            return true;
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // The new window is a throwaway view whose first navigation is cancelled and handed to
            // an external `ACTION_VIEW` activity. As a result, pages opened in new windows leave
            // this app. If no activity can handle the URL, it is only logged.
            WebView newWebView = new WebView(context);
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            newWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Uri uri = Uri.parse(url);
                    Intent mIntent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        context.startActivity(mIntent);
                    } catch (ActivityNotFoundException e) {
                        Log.e("TenWebView", "No activity to handle " + url, e);
                    }
                    return true;
                }
            });
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();
            return true;
        }

    }

    /**
     * Protected so `TenView`, in the same package, can read, answer and clear them after the
     * picker returns.
     */
    protected ValueCallback<Uri[]> filePathsCallback;
    protected ValueCallback<Uri> filePathCallback;

    /**
     * No request code is passed here, unlike `TenView.pickPhotos`. Only one photo can be chosen,
     * even for multi-file inputs.
     */
    private void openImagePicker() {
        PhotoPicker.builder()
                .setPhotoCount(1)
                .setShowCamera(true)
                .setShowGif(true)
                .setPreviewEnabled(false)
                .start((Activity) context);
    }

    class DownloadStartListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // 调设备浏览器下载
            Uri uri = Uri.parse(url);
            // The download URL goes to whichever activity handles it, usually a browser, which
            // does the download itself.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        }
    }
}
