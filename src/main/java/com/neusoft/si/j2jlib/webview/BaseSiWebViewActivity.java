/*
 * Hosts one web page in an embedded WebView and gives it native features through a JavaScript
 * bridge. onCreate reads the URL, title and optional extra URLs from the intent, then builds the
 * action bar and configures the web view, which includes writing a time-stamped token cookie for
 * each of those addresses. It then loads the page and registers the Native.* bridge handlers. Most
 * handlers answer their bridge callback at once with null. Results that arrive later, such as QR
 * scans, face scans and the access token, are pushed back by running J2J.* functions in the page.
 * The back key and the action bar back button share actionBarBackAction, which the page switches
 * between native, web-history and page-handled behaviour, and file inputs are served by a photo
 * picker whose result is routed back through onActivityResult.
 */
package com.neusoft.si.j2jlib.webview;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.google.zxing.client.android.CaptureActivity;
import com.neusoft.si.base.core.util.JsonCodec;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.si.base.core.util.TextUtils2;
import com.neusoft.si.base.ui.activity.SiActivity;
import com.neusoft.si.j2jlib.R;
import com.neusoft.si.j2jlib.actionbar.ActionBarBuilder;
import com.neusoft.si.j2jlib.webview.bean.NativeStorage;
import com.neusoft.si.j2jlib.webview.bean.ParamResultOfStorage;
import com.neusoft.si.j2jlib.webview.bean.ShowActionBarMessage;
import com.neusoft.si.j2jlib.webview.bean.StringParamMessage;
import com.neusoft.si.j2jlib.webview.bean.TokenBean;
import com.neusoft.si.liveness.manager.LivenessAgent;
import com.neusoft.si.liveness.manager.LivenessManager;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.iwf.photopicker.PhotoPicker;

import org.json.JSONObject;

public class BaseSiWebViewActivity extends SiActivity {

    private final String tag = "BaseSiWebViewActivity";

    protected TenWebView webView;

    /**
     * Child view of the web view; ProgressChromeClient shows it, updates it and hides it as pages
     * load.
     */
    private ProgressBar progressBar;// 加载进度条

    // 接受文件返回
    private ValueCallback<Uri> fileChooserCallback;
    /**
     * Pending file-chooser callbacks: the single-URI form is set by openFileChooser, the array
     * form by onShowFileChooser. Each is answered in onActivityResult, or with null in onResume.
     */
    private ValueCallback<Uri[]> filesChooserCallback;

    /**
     * Calls onBackPressed directly rather than going through onKeyDown, so choosing this action
     * does not loop back into the key handler.
     */
    protected GenericCallback nativeBackAction = new GenericCallback() {
        @Override
        public void invoke() {
            onBackPressed();
        }
    };

    /**
     * Walks back through the page's own history first and leaves only at the first page. For
     * example, after navigating A to B to C, three presses are needed: C to B, B to A, then
     * onBackPressed.
     */
    protected GenericCallback webBackAction = new GenericCallback() {
        @Override
        public void invoke() {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                onBackPressed();
            }
        }
    };

    /**
     * Does no navigation itself; it only notifies the page, which decides what going back means.
     */
    protected GenericCallback customBackAction = new GenericCallback() {
        @Override
        public void invoke() {
            webView.loadUrl("javascript:J2J.onCustomGoBackSuccessed()");
        }
    };

    /**
     * Null until the page calls one of the setActionBarBackFuction* handlers. While it is null,
     * both the back key and the action bar back button simply finish the activity.
     */
    protected GenericCallback actionBarBackAction;

    protected String url;

    protected String title;

    /**
     * Replaced in onCreate by the intent extra, which is null when the extra is absent; syncCookie
     * checks for null before iterating.
     */
    private List<String> moreUrls = new ArrayList<String>();

    /**
     * Request code for the QR scanner. onActivityResult compares its argument against
     * this.requestCode because its parameter shadows this field; photo picking uses 233 instead.
     */
    private int requestCode = 888; // 扫二维码 返回判断

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_si_web_view);

        url = getIntent().getStringExtra("INTENT_PARAM_URL");

        title = getIntent().getStringExtra("INTENT_PARAM_TITLE");

        moreUrls =
                (List<String>) getIntent().getSerializableExtra(
                                "INTENT_PARAM_MORE_URLS");

        // Both extras are required. Without them the activity finishes before webView is assigned,
        // which is why onDestroy checks webView for null; finishing inside onCreate skips onResume
        // and onPause.
        if (TextUtils2.isEmpty(url) || TextUtils2.isEmpty(title)) {
            Toast.makeText(this, "param missing", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // The first listener mirrors onKeyDown's back handling by deferring to
        // actionBarBackAction, the second finishes the activity and the third reloads the current
        // page.
        ActionBarBuilder.getWebViewActionBar(getActionBar(),
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (actionBarBackAction != null) {
                                    actionBarBackAction.invoke();
                                } else {
                                    finish();
                                }
                            }
                        }, title, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                webView.reload();
                            }
                        });

        webView = (TenWebView)findViewById(R.id.webview);
        webView.setDefaultHandler(new DefaultHandler());
        // 进度条
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        // Full width, 23 pixels tall, placed at the top-left corner of the web view so it overlays
        // the page rather than pushing it down.
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 23, 0, 0));

        webView.addView(progressBar);

        webView.setWebChromeClient(new ProgressChromeClient());
        // Must run after url and moreUrls are read from the intent, because configureWebSettings
        // writes the token cookie for those addresses before the first load.
        configureWebSettings(webView);

        webView.setDownloadListener(new DownloadStartListener());

        webView.loadUrl(url);

        // 注册本地方法
        registerNativeMethod4J2J();
    }

    /**
     * 
     * 功能描述:注册本地方法
     */
    protected void registerNativeMethod4J2J() {
        // Every handler below follows one pattern: decode the JSON argument if there is one, act,
        // then call the bridge callback once. On any exception it logs and still replies with
        // null, so the page's callback is never left waiting.
        webView.registerHandler("Native.showToast", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction functions) {
                try {
                    StringParamMessage msg = JsonCodec.decode(data, StringParamMessage.class);

                    Toast.makeText(BaseSiWebViewActivity.this, msg.getParam(),
                                    Toast.LENGTH_SHORT).show();
                    functions.onCallBack(null);
                } catch (Exception e) {
                    Log.e(tag, String.valueOf(e.getMessage()), e);
                    functions.onCallBack(null);
                }
            }
        });

        // finish only schedules destruction, so the reply below is still sent to the page.
        webView.registerHandler("Native.killSelf", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction functions) {
                try {
                    finish();
                    functions.onCallBack(null);
                } catch (Exception e) {
                    Log.e(tag, String.valueOf(e.getMessage()), e);
                    functions.onCallBack(null);
                }
            }
        });

        webView.registerHandler("Native.setNativeTitle", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction functions) {
                try {
                    StringParamMessage msg = JsonCodec.decode(data, StringParamMessage.class);
                    setActionBarTitle(msg.getParam());
                    functions.onCallBack(null);
                } catch (Exception e) {
                    Log.e(tag, String.valueOf(e.getMessage()), e);
                    functions.onCallBack(null);
                }
            }
        });

        // This handler and the next two only swap actionBarBackAction; the choice lasts until the
        // page sends another of them.
        webView.registerHandler("Native.setActionBarBackFuctionNative", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction functions) {
                try {
                    setActionBarBackFuctionNative();
                    functions.onCallBack(null);
                } catch (Exception e) {
                    Log.e(tag, String.valueOf(e.getMessage()), e);
                    functions.onCallBack(null);
                }
            }
        });

        webView.registerHandler("Native.setActionBarBackFuctionWeb", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction functions) {
                try {
                    setActionBarBackFunctionWeb();
                    functions.onCallBack(null);
                } catch (Exception e) {
                    Log.e(tag, String.valueOf(e.getMessage()), e);
                    functions.onCallBack(null);
                }
            }
        });

        // The reply itself is null; the token reaches the page separately, through the
        // J2J.saveNativeAccessToken call made by setNativeAccessToken.
        webView.registerHandler("Native.requestGetToken", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction functions) {
                try {
                    setNativeAccessToken();
                    functions.onCallBack(null);
                } catch (Exception e) {
                    Log.e(tag, String.valueOf(e.getMessage()), e);
                    functions.onCallBack(null);
                }
            }
        });

        // requestRefreshCookie only logs here; it is public and non-final, so a subclass can give
        // it real work.
        webView.registerHandler("Native.requestRefreshCookie", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction functions) {
                try {
                    requestRefreshCookie();
                    functions.onCallBack(null);
                } catch (Exception e) {
                    Log.e(tag, String.valueOf(e.getMessage()), e);
                    functions.onCallBack(null);
                }
            }
        });

        webView.registerHandler("Native.setActionBarBackFuctionCustom", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction functions) {
                try {
                    setActionBarBackFunctionCustom();
                    functions.onCallBack(null);
                } catch (Exception e) {
                    Log.e(tag, String.valueOf(e.getMessage()), e);
                    functions.onCallBack(null);
                }
            }
        });

        // Acknowledges the call and does nothing else.
        webView.registerHandler("Native.errorReload", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction functions) {
                try {
                    functions.onCallBack(null);
                } catch (Exception e) {
                    Log.e(tag, String.valueOf(e.getMessage()), e);
                    functions.onCallBack(null);
                }
            }
        });

        // Only starts the scanner; the scanned text arrives later through onActivityResult and
        // notifyQrcodeScanned.
        webView.registerHandler("Native.requestScanQrcode", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction functions) {
                try {
                    openQrcodeScanner();
                    functions.onCallBack(null);
                } catch (Exception e) {
                    Log.e(tag, String.valueOf(e.getMessage()), e);
                    functions.onCallBack(null);
                }
            }
        });
        // 更新ActionBar 按钮显示情况
        webView.registerHandler("Native.setShowActionBar", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction functions) {

                try {
                    ShowActionBarMessage msg =
                                    JsonCodec.decode(data, ShowActionBarMessage.class);
                    // 联动ActionBar
                    updateActionBarVisibility(msg);
                    functions.onCallBack(null);
                } catch (Exception e) {
                    Log.e(tag, String.valueOf(e.getMessage()), e);
                    functions.onCallBack(null);
                }
            }
        });
        // 本地持久化
        webView.registerHandler("Native.saveNativeStorage", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction functions) {
                try {
                    // The message carries a map of string keys to string values, and every entry
                    // is written to NativeStorage.
                    ParamResultOfStorage msg =
                                    JsonCodec.decode(data, ParamResultOfStorage.class);
                    saveNativeStorage(msg);
                    functions.onCallBack(null);
                } catch (Exception e) {
                    Log.e(tag, String.valueOf(e.getMessage()), e);
                    functions.onCallBack(null);
                }
            }
        });

        // 读取本地持久化
        webView.registerHandler("Native.getNativeStorage", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction functions) {

                try {
                    // Unlike the other handlers, this one replies with data: the value stored
                    // under the key passed as param.
                    StringParamMessage msg = JsonCodec.decode(data, StringParamMessage.class);
                    // 返回参数
                    String result = getNativeStorage(msg.getParam());
                    functions.onCallBack(result);
                } catch (Exception e) {
                    Log.e(tag, String.valueOf(e.getMessage()), e);
                    functions.onCallBack(null);
                }
            }
        });

        webView.registerHandler("Native.requestScanFace", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction functions) {
                try {
                    StringParamMessage msg = JsonCodec.decode(data, StringParamMessage.class);

                    // The bridge callback is answered as soon as the liveness check starts. On
                    // success the result map is turned into a JSON object and placed inside single
                    // quotes in a J2J.onFaceScanSuccessed call.
                    LivenessManager.run(BaseSiWebViewActivity.this, new LivenessAgent() {

                        public void onSuccess(Map<String, byte[]> result) {
                            JSONObject faceJson = new JSONObject(result);
                            webView.loadUrl("javascript:J2J.onFaceScanSuccessed('" + faceJson + "')");
                        }
                    }, msg.getParam());

                    functions.onCallBack(null);
                } catch (Exception e) {
                    Log.e(tag, String.valueOf(e.getMessage()), e);
                    functions.onCallBack(null);
                }
            }
        });
    }

    /**
     * Writes each map entry through NativeStorage.put. If the map is null, nothing is saved; an
     * exception on one entry stops the remaining puts. In both cases the exception is only
     * printed.
     */
    private void saveNativeStorage(ParamResultOfStorage p) {

        NativeStorage cache = NativeStorage.get(this);

        try {
            Set<Map.Entry<String, String>> entry = p.getParam().entrySet();
            for (Map.Entry<String, String> item : entry) {
                cache.put(item.getKey(), item.getValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads from the same NativeStorage instance source as saveNativeStorage, so values saved by
     * one page can be read back by later pages.
     */
    private String getNativeStorage(String key) {

        NativeStorage cache = NativeStorage.get(this);
        return cache.getAsString(key);

    }

    /**
     * 
     * 功能描述: 根据标志位显示隐藏ActionBar 按钮
     *
     * @param msg ShowActionBarMessage
     */
    private void updateActionBarVisibility(ShowActionBarMessage msg) {
        // All three buttons are set on every call, so each message fully replaces the previous
        // visibility state rather than changing only one button.
        if (msg.getParam().isIsShowBackBtn()) {
            ActionBarBuilder.setActionBarBackBtnShow(getActionBar(), true);
        } else {
            ActionBarBuilder.setActionBarBackBtnShow(getActionBar(), false);
        }

        if (msg.getParam().isIsShowCloseBtn()) {
            ActionBarBuilder.setActionBarCloseBtnShow(getActionBar(), true);
        } else {
            ActionBarBuilder.setActionBarCloseBtnShow(getActionBar(), false);
        }

        if (msg.getParam().isIsShowRefreshBtn()) {
            ActionBarBuilder.setActionBarRefreshBtnShow(getActionBar(), true);
        } else {
            ActionBarBuilder.setActionBarRefreshBtnShow(getActionBar(), false);
        }
    }

    /**
     * 
     * 功能描述: 配置webView属性
     *
     * @param webView TenWebView
     */
    private void configureWebSettings(TenWebView webView) {
        // File access, JavaScript, DOM storage, database and app cache are all switched on before
        // the first load, because the bridge and the page's local storage depend on them.
        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);
        // 启用支持JavaScrip中的Localstorage
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);

        // 根据网络状态设置缓存模式
        ConnectivityManager cm =
                        (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active. In that case cached
        // resources are used even if expired, and the network only for misses; otherwise normal
        // HTTP cache rules apply.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            // 根据cache-control决定是否从网络取数
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            // 没网，加载缓存
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        // 支持强制启用定位
        webSettings.setGeolocationEnabled(true);
        // The same directory under the app's private files dir serves as both the database path
        // and the app cache path.
        String cacheDirPath = getFilesDir().getAbsolutePath() + "/cache";
        Log.e("cacheDirPath==", cacheDirPath);

        // 设置定位保存地址
        webSettings.setDatabasePath(cacheDirPath);
        webSettings.setAppCachePath(cacheDirPath);

        // H5新增属性 windows.open打开新窗口
        // 设置是否支持多窗口 ,需要实现onCreateWindow自行处理
        webSettings.setSupportMultipleWindows(true);
        // 让JavaScript自动打开窗口，默认false 适用于 window.open() 方法
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 缩放至屏幕的大小
        webSettings.setLoadWithOverviewMode(true);
        // 将图片调整到适合webView的大小
        webSettings.setUseWideViewPort(true);

        // 启用cookie
        syncCookie(BaseSiWebViewActivity.this, url, getSysInnerToken());

        // https 页面不加载任何 http 的内容
        if (Build.VERSION.SDK_INT >= 21) {
            // The mixed-content setting exists only from API 21, hence the guard. It uses the
            // platform constant, so an https page loading http resources gets them blocked.
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
    }

    public void setActionBarTitle(String title) {
        // Relies on the custom action bar view built by ActionBarBuilder containing the title
        // TextView. If there is no custom view, the lookup throws, and the setNativeTitle handler
        // catches it.
        android.app.ActionBar actionBar = this.getActionBar();
        View customView = actionBar.getCustomView();
        TextView tv =
                        (TextView)customView
                                        .findViewById(R.id.actionBar_webView_title);
        tv.setText(title);
    }

    public void setActionBarBackFuctionNative() {
        actionBarBackAction = nativeBackAction;
    }

    public void setActionBarBackFunctionWeb() {
        actionBarBackAction = webBackAction;
    }

    public void setActionBarBackFunctionCustom() {
        actionBarBackAction = customBackAction;
    }

    public void setNativeAccessToken() {
        // getSysInnerToken builds a fresh time-based value on each call, so this token is
        // generally not the one written into the cookie at startup.
        String tokenValue = getSysInnerToken().getTokenValue();
        webView.loadUrl("javascript:J2J.saveNativeAccessToken('" + tokenValue + "')");
    }

    public void callRefreshCookieSuccessed() {
        webView.loadUrl("javascript:J2J.onRefreshCookieSuccessed()");
    }

    public void requestRefreshCookie() {
        Logger.d("BaseSiWebViewActivity", "BaseSiWebView requestRefreshCookie");
    }

    /**
     * Writes one cookie named after the token key for the main URL and one for each extra URL,
     * each scoped to that URL's host with path "/". It then flushes the cookie store and logs the
     * result.
     */
    protected void syncCookie(Context paramContext, String paramString,
                    TokenBean paramTokenBean) {

        try {
            Logger.d("Nat: webView.syncCookie.url", paramString);
            CookieSyncManager.createInstance(paramContext);
            CookieManager localCookieManager =
                            CookieManager.getInstance();
            localCookieManager.setAcceptCookie(true);
            // The whole cookie store is cleared first, so the page starts with only the cookies
            // written below plus whatever it sets itself.
            localCookieManager.removeSessionCookie();
            localCookieManager.removeAllCookie();

            // Read after the store was cleared, so this normally logs nothing.
            String oldCookie = localCookieManager.getCookie(paramString);
            if (oldCookie != null) {
                Logger.d("Nat: webView.syncCookieOutter.oldCookie", oldCookie);
            }

            StringBuilder sbCookie = new StringBuilder();
            sbCookie.append(String.format(paramTokenBean.getTokenKey() + "=%s",
                            paramTokenBean.getTokenValue()));
            // 注意：这里不知道可不可以不传 domain或者path?
            sbCookie.append(String.format(";domain=%s", getDomainName(paramString)));
            sbCookie.append(String.format(";path=%s", "/"));
            String cookieValue = sbCookie.toString();
            localCookieManager.setCookie(paramString, cookieValue);

            // 如果有多个地址，则需要遍历所有地址设置token到cookie中
            if (moreUrls != null && moreUrls.size() > 0) {
                for (int i = 0; i < moreUrls.size(); i++) {
                    sbCookie = new StringBuilder();
                    sbCookie.append(String.format(paramTokenBean.getTokenKey() + "=%s",
                                    paramTokenBean.getTokenValue()));
                    // 注意：这里不知道可不可以不传 domain或者path?
                    sbCookie.append(String.format(";domain=%s",
                                    getDomainName(moreUrls.get(i))));
                    sbCookie.append(String.format(";path=%s", "/"));
                    cookieValue = sbCookie.toString();
                    localCookieManager.setCookie(moreUrls.get(i), cookieValue);
                }
            }

            // Flushes the cookies written above before the page's first request uses them.
            CookieSyncManager.getInstance().sync();

            String newCookie = localCookieManager.getCookie(paramString);
            if (newCookie != null) {
                Logger.d("Nat: webView.syncCookie.newCookie", newCookie);
            }
        } catch (Exception localException) {
            Logger.e("Nat: webView.syncCookie failed", localException.toString());
        }
    }

    public static String getDomainName(String paramString)
                    throws URISyntaxException {
        String str = new URI(paramString).getHost();
        if (str.startsWith("www.")) {
            str = str.substring(4);
        }
        return str;
    }

    /**
     * 
     * 功能描述 生成一个内部token
     *
     * @return TokenBean
     */
    public TokenBean getSysInnerToken() {

        // The value is the fixed prefix followed by the current time in milliseconds, so two calls
        // in different milliseconds yield different tokens.
        TokenBean result = new TokenBean();
        result.setTokenKey("token");
        result.setTokenValue("BaseSiWebViewToken" + new Date().getTime());

        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here instead of letting the platform run its default back handling, so
        // the key follows the same actionBarBackAction as the action bar button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (actionBarBackAction != null) {
                actionBarBackAction.invoke();
            } else {
                finish();
            }
            // Returning true consumes the key event, so the platform's default back handling does
            // not also run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onActivityResult runs before onResume. A picker closed without RESULT_OK leaves these
        // callbacks set, and they are answered here with null so the page's file input is
        // released.
        if (fileChooserCallback != null) {
            fileChooserCallback.onReceiveValue(null);
        }
        if (filesChooserCallback != null) {
            filesChooserCallback.onReceiveValue(null);
        }
        // pauseTimers in onPause and resumeTimers here form a pair; timers are resumed before the
        // view itself.
        webView.resumeTimers();
        webView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
        webView.pauseTimers();
    }

    class ProgressChromeClient extends WebChromeClient {
        // window.open and links for a new window: the new window's address opens in the browser.
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // The new WebView is never added to the layout. It exists only to catch the new
            // window's first navigation, which is handed to whatever app handles ACTION_VIEW for
            // that URL.
            WebView newWebView = new WebView(view.getContext());
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            newWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        Log.e("BaseSiWebViewActivity", "No activity to handle " + url, e);
                    }
                    // Returning true stops the hidden view from loading the URL itself.
                    return true;
                }
            });
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar hides. A later load that reports, say, 10 makes it visible again
            // before the value is set.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            }
            else {
                if (progressBar.getVisibility() == View.GONE)
                    progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        /**
         * All four chooser entry points store their callback and open the same photo picker.
         * Single-URI callbacks later receive only the first selected photo; the array callback
         * receives all of them.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            Log.i("test", "openFileChooser 1");
            fileChooserCallback = uploadMsg;
            openPhotoPicker();
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            Log.i("test", "openFileChooser 2");
            fileChooserCallback = uploadMsg;
            openPhotoPicker();
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            Log.i("test", "openFileChooser 3");
            fileChooserCallback = uploadMsg;
            openPhotoPicker();
        }

        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback,
                        WebChromeClient.FileChooserParams fileChooserParams) {
            Log.i("test", "openFileChooser 4:" + filePathCallback.toString());
            filesChooserCallback = filePathCallback;
            openPhotoPicker();
            // Returning true tells the web view that filesChooserCallback will be answered later,
            // in onActivityResult or onResume.
            return true;
        }
    }

    /**
     * Nothing is downloaded inside the app: the URL is logged and passed to an ACTION_VIEW intent
     * for another app to handle.
     */
    private class DownloadStartListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                        String contentDisposition, String mimetype,
                        long contentLength) {
            Log.i("tag", "url=" + url);
            Log.i("tag", "userAgent=" + userAgent);
            Log.i("tag", "contentDisposition=" + contentDisposition);
            Log.i("tag", "mimetype=" + mimetype);
            Log.i("tag", "contentLength=" + contentLength);

            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);

        }

    }

    private void openPhotoPicker() {
        // Allows up to 9 photos, with a camera entry and GIFs, and no preview. Request code 233 is
        // what onActivityResult matches to route the result to the file-chooser callbacks.
        PhotoPicker.builder()
                        .setPhotoCount(9).setShowCamera(true)
                        .setShowGif(true).setPreviewEnabled(false)
                        .start(this, 233);
    }

    /**
     * 接收头像回调方法和收到扫码信息回调方法
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Scanner results come back under the "value" extra. A cancelled scan has no RESULT_OK and
        // falls through without notifying the page.
        if ((resultCode == RESULT_OK) && (requestCode == this.requestCode)) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                String result = bundle.getString("value");
                // 只有解析出二维码 才返回
                if (result != null && !"无法识别".equals(result)) {
                    notifyQrcodeScanned(result);
                }
            }
        } else if (resultCode == RESULT_OK && requestCode == 233) {
            // The single-URI callback gets the first photo's content URI, which is null if that
            // file could not be resolved. The field is then cleared so onResume does not answer it
            // a second time.
            if (fileChooserCallback != null) {
                Uri result = null;
                if (resultCode == RESULT_OK && requestCode == 233) {
                    ArrayList<String> photos =
                                    data.getStringArrayListExtra("SELECTED_PHOTOS");
                    result = getImageContentUri(this, new File(photos.get(0)));
                    fileChooserCallback.onReceiveValue(result);
                    fileChooserCallback = null;
                }
                else
                    fileChooserCallback.onReceiveValue(result);

            }
            // For example, picking three photos where the second file no longer exists gives the
            // array [uri1, null, uri3]; after filtering, the page receives two URIs.
            if (filesChooserCallback != null) {
                Uri[] result = null;
                if (resultCode == RESULT_OK && requestCode == 233) {
                    ArrayList<String> photos =
                                    data.getStringArrayListExtra("SELECTED_PHOTOS");
                    result = new Uri[photos.size()];
                    for (int i = 0; i < photos.size(); i++) {
                        result[i] = getImageContentUri(this, new File(photos.get(i)));
                        Log.e("photos" + i, photos.get(i));
                        Log.e("selectedResults" + i, String.valueOf(result[i]));
                    }

                    // The web view calls toString on every entry, so paths without a URI are left out.
                    ArrayList<Uri> resolved = new ArrayList<Uri>();
                    for (Uri uri : result) {
                        if (uri != null) resolved.add(uri);
                    }
                    filesChooserCallback.onReceiveValue(resolved.toArray(new Uri[0]));
                    filesChooserCallback = null;
                }
                else
                    filesChooserCallback.onReceiveValue(result);
            }

        }
    }

    @Override
    protected void onDestroy() {

        // webView is null when onCreate finished early because of missing extras.
        if (webView != null) {
            webView.destroy();
        }

        super.onDestroy();
    }

    /**
     * 
     * 功能描述: 打开扫一扫页面
     *
     */
    private void openQrcodeScanner() {
        Intent intent = new Intent();
        intent.setClass(this, CaptureActivity.class);
        // Uses the requestCode field, 888, which onActivityResult matches to route the scan back
        // to the page.
        startActivityForResult(intent, requestCode);
    }

    private void notifyQrcodeScanned(String result) {

        // 扫码内容作为转义后的字符串字面量传入，避免注入脚本
        webView.loadUrl("javascript:J2J.onQrcodeScanSuccessed(" + JSONObject.quote(result) + ")");

    }

    /**
     * 文件路径转Uri
     */
    public static Uri getImageContentUri(Context context, File imageFile) {
        // Looks up the image by its file path in the external images table. A hit returns that
        // row's content URI; a miss for an existing file inserts a new row and returns the URI
        // from the insert; a missing file returns null.
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[] {MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                        new String[] {
                            filePath
                        }, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                values);
            } else {
                return null;
            }
        }
    }

    /**
     * Empty bodies: all view, data and listener setup happens in onCreate.
     */
    public void initView() {
    }

    public void initData() {
    }

    public void initEvent() {
    }
}
