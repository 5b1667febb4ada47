/*
 * Sets up a JS-bridge web view that shows its own thin horizontal progress bar, chooses its cache
 * mode from current connectivity, and hands downloads and new windows to other apps. Every
 * constructor runs init, which adds the progress bar, applies the settings, and installs a
 * subclass's BridgeWebViewClient if createWebViewClient returns one. It then adds the default
 * bridge handler, the inner ChromeClient and the DownloadClient. ChromeClient saves the page's
 * file-chooser callback in one of the two protected fields and opens a single-photo picker with
 * request code 234. Nothing in this class invokes those saved callbacks.
 */
package com.neusoft.si.j2clib.webview.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.hyy.jsbridge.DefaultHandler;
import com.neusoft.si.j2clib.webview.base.BridgeWebViewClient;
import com.neusoft.si.j2clib.webview.base.J2CBridgeWebView;

import me.iwf.photopicker.PhotoPicker;

public class TenWebView extends J2CBridgeWebView {

    /**
     * Single-Uri callback saved by the legacy openFileChooser path; it waits here for whatever
     * code handles picker request 234.
     */
    protected ValueCallback<Uri> fileUploadCallback;
    /**
     * Multi-Uri callback saved by onShowFileChooser, which returns true, so the WebView waits for
     * this callback to be answered.
     */
    protected ValueCallback<Uri[]> filePathCallback;
    /**
     * Context from the constructor, used for intents, dialogs and the photo picker. The picker
     * casts it to Activity, so the view must be built with an Activity context.
     */
    private Context context;
    /**
     * Added as a child view at construction; ChromeClient shows it while a page loads and hides it
     * when progress reaches 100.
     */
    private ProgressBar progressBar;

    public TenWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TenWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public TenWebView(Context context) {
        super(context);
        init(context);
    }

    /**
     * The context field is stored first because configureSettings reads the field rather than its
     * parameter.
     */
    private void init(Context context) {
        this.context = context;
        setupProgressBar(context);
        configureSettings(this);

        // The base createWebViewClient returns null, in which case init sets no client here.
        BridgeWebViewClient client = createWebViewClient();
        if (client != null) {
            setWebViewClient(client);
        }

        setDefaultHandler(new DefaultHandler());
        setWebChromeClient(new ChromeClient());
        setDownloadListener(new DownloadClient());
    }

    /**
     * Connectivity is checked again on every load, because the mode set in configureSettings would
     * otherwise stay as it was at construction. With no active network, pages are served only from
     * the cache.
     */
    @Override
    public void loadUrl(String url) {
        NetworkInfo activeNetwork = ((ConnectivityManager) getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        getSettings().setCacheMode(activeNetwork != null
                ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_CACHE_ONLY);
        super.loadUrl(url);
    }

    /**
     * Always called with this; sets storage, cache, location, window, viewport, mixed-content and
     * debugging options once at construction.
     */
    private void configureSettings(TenWebView tenWebView) {
        WebSettings webSettings = tenWebView.getSettings();

        //允许文件下载，文件选择
        webSettings.setAllowFileAccess(true);
        //启用android支持的javascript功能
        webSettings.setJavaScriptEnabled(true);
        //启用应用缓存
        webSettings.setAppCacheEnabled(true);
        //启用DOM storage API功能
        webSettings.setDomStorageEnabled(true);
        //启用数据库结构
        webSettings.setDatabaseEnabled(true);


        // Same test as loadUrl: a null NetworkInfo means no active network.
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        if (activeNetwork != null) { // connected to the internet
            // 默认缓存策略
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            // 只使用缓存
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        }
        // 启用定位
        webSettings.setGeolocationEnabled(true);
        // The database and the app cache share one directory, the app's private files directory
        // plus /cache.
        String dir = context.getFilesDir().getAbsolutePath()
                + "/cache";
        Log.e("cacheDirPath==", dir);
        // 设置数据库路径
        webSettings.setDatabasePath(dir);
        // 设置应用缓存路径
        webSettings.setAppCachePath(dir);
        // 设置支持多窗口
        webSettings.setSupportMultipleWindows(true);
        // 设置允许js弹出窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Together with setUseWideViewPort, this lets pages use their viewport meta tag and open
        // zoomed out to the screen width.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // https 页面不加载任何 http 的内容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // Level 19 is the first with setWebContentsDebuggingEnabled. Debugging is turned on only
        // when the app is built as debuggable.
        if (Build.VERSION.SDK_INT >= 19) {
            // chrome://inspect/#devices
            tenWebView.setWebContentsDebuggingEnabled((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
    }

    /**
     * The horizontal style needs the attr-based constructor. WebView is an AbsoluteLayout, so
     * these params put the bar at x=0, y=0, full width and 23 pixels tall.
     */
    private void setupProgressBar(Context context) {
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.FILL_PARENT,
                23, 0, 0));
        this.addView(progressBar);
    }

    protected BridgeWebViewClient createWebViewClient() {
        // 子类重写此方法以设置自己的WebViewClient
        return null;
    }

    /**
     * 设置下载监听，
     */
    class DownloadClient implements DownloadListener {
        /**
         * Every download becomes an ACTION_VIEW intent on its URL for another app to fetch. The
         * user agent, content disposition, MIME type and length are not used.
         */
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                    String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        }
    }

    /**
     * WebChromeClient
     */
    class ChromeClient extends WebChromeClient {
        /**
         * Handles window.open and target=_blank, which setSupportMultipleWindows turns on. A
         * throwaway WebView is returned through the transport, and its first URL load is sent to
         * an external app, so the popup never draws anything.
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            WebView newWebView = new WebView(context);
            // resultMsg.obj holds the transport that receives the new view. sendToTarget must come
            // after setWebView, or the popup request never completes.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            newWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // 在这里可获取到创建新窗口的URL;
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Log.e("TenWebView", "No activity to handle " + url, e);
                    }
                    // Returning true stops the throwaway view from loading, whether or not an
                    // activity was found.
                    return true;
                }
            });
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden. Any lower value shows it again, so a new load reporting 10
            // makes the bar reappear at 10%.
            if (newProgress == 100) {
                progressBar.setVisibility(GONE);
            } else {
                if (progressBar.getVisibility() == GONE)
                    progressBar.setVisibility(VISIBLE);
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        // 从网页中选择文件
        public void openFileChooser(ValueCallback<Uri> upload, String acceptType, String capture) {
            // This is not an override; older WebView versions call a public method with this
            // signature. It keeps the single-Uri callback.
            Log.i("test", "openFileChooser 3");
            fileUploadCallback = upload;
            openPhotoPicker();
        }

        /**
         * Path used on Android 5.0 and later. The accept types and the multiple-selection flag in
         * fileChooserParams are ignored, because the picker always allows one photo.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            Log.i("test", "openFileChooser 4:" + filePathCallback.toString());
            TenWebView.this.filePathCallback = filePathCallback;
            openPhotoPicker();
            return true;
        }

        /**
         * Shows camera and GIF items with no preview. Results come back to the Activity under
         * request code 234.
         */
        private void openPhotoPicker() {
            PhotoPicker.builder()
                    .setPhotoCount(1)
                    .setShowCamera(true)
                    .setShowGif(true)
                    .setPreviewEnabled(false)
                    .start((Activity) context, 234);
        }

        //获取地理位置
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Final copies so the anonymous click listeners can capture them.
            final String orig=origin;
            final GeolocationPermissions.Callback callback1=callback;
            AlertDialog.Builder builder =new AlertDialog.Builder(context);
            builder.setTitle("位置信息");
            builder.setMessage(orig+"允许获取您的地理位置信息吗？")
                    .setCancelable(true)
                    .setPositiveButton("允许",new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // invoke(origin, allow, retain) with retain true: the grant is
                            // remembered for this origin, so the prompt does not appear for it
                            // again.
                            callback1.invoke(orig, true, true);
                        }
                    });
            builder.setNegativeButton("不允许",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The denial is not retained, so the same origin is asked again the next time
                    // it requests location.
                    callback1.invoke(orig, false, false);
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }
}
