/*
 * Hosts one web page inside a bridge-enabled Tencent web view and links it to native app features.
 * onCreateView reads the page address and title from the fragment arguments and configures the
 * view. It then syncs a token cookie for the page's domain, loads the page and registers the
 * "Native.*" bridge handlers. The page calls those handlers to show toasts, change the title, pick
 * a back-button behaviour, receive a token or close the screen. The back key and the header area
 * read the shared backAction field, which those handlers switch between native, web-history and
 * page-defined behaviour. File chooser requests from the page open an image picker, and a custom
 * web view client can serve script and stylesheet requests from bundled assets listed in a static
 * map.
 */
package com.neusoft.gopaync.jtjWeb.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.jtcweb.data.PersonInfo;
import com.neusoft.gopaync.jtcweb.data.PersonInfoBase;
import com.neusoft.si.base.core.util.JsonCodec;
import com.neusoft.si.base.core.util.LogUtils;
import com.neusoft.si.base.core.util.TextUtils2;
import com.neusoft.si.base.ui.activity.SiFragment;
import com.neusoft.si.j2jlib.webview.GenericCallback;
import com.neusoft.si.j2jlib.webview.TenWebView;
import com.neusoft.si.j2jlib.webview.base.TelLinkWebViewClient;
import com.neusoft.si.j2jlib.webview.bean.StringParamMessage;
import com.neusoft.si.j2jlib.webview.bean.TokenBean;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;

/**
 * 基础webview fragment
 *
 */
public abstract class BaseSiWebViewFragment extends SiFragment {

    /**
     * Maps a lower-case file extension to the type code that getFileType returns. The request
     * interceptors read row 0 as the script type and row 1 as the stylesheet type, so the row
     * order must stay as it is.
     */
    private static final String[][] fileTypes = {
            {".js", "type1"},
            {".css", "type2"},
    };

    /**
     * Static, so one map is shared by every instance. Only its values are used: each is both a
     * substring looked for in request URLs and a file name under the assets folder "local/".
     */
    static HashMap<String, String> localResources = new HashMap<>();

    /**
     * Stays null until onCreateView runs with both an address and a title present.
     */
    protected TenWebView webView;
    protected String url;
    protected String title;
    Context appContext;
    View rootView;
    LoadingDialog2 progressDialog;
    private ProgressBar progressBar;
    /**
     * Pending callback for the single-URI chooser API. It must be answered once and then cleared,
     * either by onActivityResult or by onResume.
     */
    private ValueCallback<Uri> filePathCallback;
    /**
     * Pending callback for the array chooser API used by onShowFileChooser, kept under the same
     * answer-once rule.
     */
    private ValueCallback<Uri[]> filePathCallbacks;
    private final String logTag = "LocalBaseSiWebView";
    private final String postMethod = "POST";
    private final String getMethod = "GET";
    private final String putMethod = "PUT";
    /**
     * The root view is inflated and wired once and then reused whenever the fragment's view is
     * created again, but the arguments are re-read on each call. When the address or the title is
     * missing, the hosting activity is finished and no web view setup happens.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        appContext = this.getActivity().getApplicationContext();
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_base_si_web_view_fr, null);
            initView();
            initEvent();
        }
        // A view can have only one parent, so a reused root view still attached to an earlier
        // container is detached before it is returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        //获取url地址
        if (getArguments() != null) {
            url = getArguments().getString("INTENT_PARAM_URL");
            title = getArguments().getString("INTENT_PARAM_TITLE");
        }
        if (TextUtils2.isEmpty(url) || TextUtils2.isEmpty(title)) {
            Toast.makeText(this.getActivity(), "param missing", Toast.LENGTH_SHORT).show();
            this.getActivity().finish();
        } else {
            setActionBarTitle(title);
            rootView.findViewById(R.id.actionBar_webView_refresh).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //刷新当前页面
                    webView.reload();
                }
            });
            // Tapping the header area pops the fragment back stack only after some back behaviour
            // has been chosen; it does not run backAction itself.
            rootView.findViewById(R.id.ll_layout_actionbar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (backAction != null) {
                        getFragmentManager().popBackStack();
                    }
                }
            });
            //webView
            webView = (TenWebView) rootView.findViewById(R.id.webview);
            webView.setDefaultHandler(new DefaultHandler());
            // A horizontal bar two pixels high, placed at the top-left of the web view;
            // ChromeClient updates it and hides it as the page loads.
            progressBar = new ProgressBar(appContext, null, android.R.attr.progressBarStyleHorizontal);
            progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2, 0, 0));
            webView.addView(progressBar);
            webView.setWebChromeClient(new ChromeClient());
            // configureWebView syncs the cookie for the url field, so url must already be set
            // here. The page is loaded only after the settings, the cookie and the web view client
            // are in place.
            configureWebView(webView);
            webView.setDownloadListener(new FileDownloadListener());
            webView.loadUrl(url);
            //注册webView方法
            registerJsHandlers();
        }
        //loading
        this.progressDialog = LoadingDialog2.createProgrssDialog(this.getActivity());
        return rootView;
    }

    /**
     * 获取加载页面的文件类型
     */
    public String getFileType(String path) {
        // Takes everything from the last dot to the end, lower-cases it and looks it up in
        // fileTypes. For "/js/app.JS" the tail ".JS" becomes ".js" and the result is "type1",
        // while "/css/main.css" gives "type2". Both "/img/a.png" and a path with no dot give the
        // empty string.
        int index = path.lastIndexOf(".");
        if (index < 0) {
            return "";
        }
        String endPath = path.substring(index, path.length());
        String type = "";

        if (endPath.toLowerCase() == "") {
            return type;
        }
        for (int i = 0; i < fileTypes.length; i++) {
            if (endPath.toLowerCase().equals(fileTypes[i][0])) {
                return fileTypes[i][1];
            }
        }

        return type;
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the picker closes without a successful result, onActivityResult returns early and
        // leaves a callback pending. Handing it null here releases the page's pending chooser
        // request.
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
        if (filePathCallbacks != null) {
            filePathCallbacks.onReceiveValue(null);
            filePathCallbacks = null;
        }
    }

    private void openImagePicker() {
        // Request code 233 is the one onActivityResult checks. The picker allows one photo and
        // shows the camera shortcut and GIFs, with preview turned off.
        PhotoPicker.builder()
                .setPhotoCount(1)
                .setShowCamera(true)
                .setShowGif(true)
                .setPreviewEnabled(false)
                .start(getActivity(), 233);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result (-1 is Activity.RESULT_OK) for request code 233 goes further;
        // anything else leaves the callbacks for onResume to answer.
        if (resultCode != -1 || requestCode != 233){
            return;
        }
        if (filePathCallback != null) {
            if (resultCode == Activity.RESULT_OK && requestCode == 233){
                Uri selectedResults;
                // The picker returns file paths under "SELECTED_PHOTOS". The single-URI callback
                // receives the media content URI of the first path, which is null when the file is
                // neither in the media store nor on disk.
                ArrayList<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                selectedResults = getImageContentUri(this.getActivity(),new File(photos.get(0)));
                filePathCallback.onReceiveValue(selectedResults);
                filePathCallback = null;
            } else{
                filePathCallback.onReceiveValue(null);
            }
        }
        if (filePathCallbacks != null) {
            if (resultCode == Activity.RESULT_OK && requestCode == 233){
                ArrayList<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                // Paths are converted in order: for "/a.jpg" and "/b.jpg" the array holds their
                // two content URIs, with null in any slot whose file could not be resolved.
                Uri[] selectedResultsArray = new Uri[photos.size()];
                for(int i = 0; i<photos.size();i++){
                    selectedResultsArray[i] = getImageContentUri(this.getActivity(),new File(photos.get(i)));
                    Log.e("photos"+i,photos.get(i));
                    Log.e("selectedResults"+i,String.valueOf(selectedResultsArray[i]));
                }
                // The web view calls toString on every entry, so paths without a URI are left out.
                ArrayList<Uri> resolved = new ArrayList<Uri>();
                for (Uri uri : selectedResultsArray) {
                    if (uri != null) resolved.add(uri);
                }
                filePathCallbacks.onReceiveValue(resolved.toArray(new Uri[0]));
                filePathCallbacks = null;
            }else{
                filePathCallbacks.onReceiveValue(null);
            }
        }
    }

    @Override
    public void onDestroy() {
        // The web view is destroyed before the superclass teardown. It is null if the arguments
        // were missing the first time the view was created.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
    /**
     * Null until the page picks a back mode through the bridge. While it is null, the back key
     * does nothing and the header tap does not pop the back stack.
     */
    protected GenericCallback backAction;

    protected void registerJsHandlers() {
        // Every handler follows the same pattern: run the native action, answer the page with a
        // null callback value, and log any exception instead of passing it back into the bridge.
        // showToast expects JSON that decodes to a StringParamMessage and shows its param.
        webView.registerHandler("Native.showToast", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    StringParamMessage s = JsonCodec.decode(data, StringParamMessage.class);
                    Toast.makeText(appContext, s.getParam(), Toast.LENGTH_SHORT).show();
                    function.onCallBack(null);
                } catch (Exception ex) {
                    Log.e(logTag, ex.getMessage());
                }
            }
        });
        // Finishes the hosting activity, then answers the page.
        webView.registerHandler("Native.killSelf", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    getActivity().finish();
                    function.onCallBack(null);
                } catch (Exception ex) {
                    Log.e(logTag, ex.getMessage());
                }
            }
        });
        webView.registerHandler("Native.setNativeTitle", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    StringParamMessage s = JsonCodec.decode(data, StringParamMessage.class);
                    setActionBarTitle(s.getParam());
                    function.onCallBack(null);
                } catch (Exception ex) {
                    Log.e(logTag, ex.getMessage());
                }
            }
        });
        // The three back-function handlers only change which GenericCallback backAction points to;
        // the back key and the header tap read it later.
        webView.registerHandler("Native.setActionBarBackFuctionNative", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    setActionBarBackFuctionNative();
                    function.onCallBack(null);
                } catch (Exception ex) {
                    Log.e(logTag, ex.getMessage());
                }
            }
        });
        webView.registerHandler("Native.setActionBarBackFuctionWeb", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    setActionBarBackFunctionWeb();
                    function.onCallBack(null);
                } catch (Exception ex) {
                    Log.e(logTag, ex.getMessage());
                }
            }
        });
        // The token does not come back through the callback; setNativeAccessToken pushes it into
        // the page by running J2J.saveNativeAccessToken.
        webView.registerHandler("Native.requestGetToken", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    setNativeAccessToken();
                    function.onCallBack(null);
                } catch (Exception ex) {
                    Log.e(logTag, ex.getMessage());
                }
            }
        });
        webView.registerHandler("Native.requestRefreshCookie", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    requestRefreshCookie();
                    function.onCallBack(null);
                } catch (Exception ex) {
                    Log.e(logTag, ex.getMessage());
                }
            }
        });
        webView.registerHandler("Native.setActionBarBackFuctionCustom", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    setActionBarBackFunctionCustom();
                    function.onCallBack(null);
                } catch (Exception ex) {
                    Log.e(logTag, ex.getMessage());
                }
            }
        });
        // Only acknowledges the call; nothing is reloaded here.
        webView.registerHandler("Native.errorReload", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    function.onCallBack(null);
                } catch (Exception ex) {
                    Log.e(logTag, ex.getMessage());
                }
            }
        });


    }

    /**
     * Native mode hands the back press to the activity and leaves the web history untouched.
     */
    protected GenericCallback nativeBackAction = new GenericCallback() {
        @Override
        public void invoke() {
            //跳转至上一界面
            getActivity().onBackPressed();
        }
    };

    /**
     * Web mode steps back through the page history first and falls back to the activity's back
     * press once there is no earlier page.
     */
    protected GenericCallback webBackAction = new GenericCallback() {
        @Override
        public void invoke() {
            if (webView.canGoBack()){
                webView.goBack();
            } else {
                //跳转至上一界面
                getActivity().onBackPressed();
            }
        }
    };
    /**
     * Custom mode leaves navigation to the page by calling its J2J.onCustomGoBackSuccessed
     * function.
     */
    protected GenericCallback customBackAction = new GenericCallback() {
        @Override
        public void invoke() {
            //调用web自定义事件
            webView.loadUrl("javascript:J2J.onCustomGoBackSuccessed()");
        }
    };

    /**
     * Builds the JSON payload of a PersonInfoBase holding the token and the person from the login
     * state. A logged-in person gets token type "bearer" and a one-entry family list. That entry
     * takes its id and person number from the first associated person, or empty strings when there
     * is no associated list. Its id card number is the login account, and its auth level is the
     * value of readGFUserLevel. personInfo stays null when the login model yields no person.
     */
    public String getToken() throws Exception {
        Context context = appContext;
        PersonInfo person = null;
        LoginModel loginModel = LoginModel.Instance(context);
        person = loginModel.transferUserToPersonInfo();
        if (person != null) {
            person.setToken_type("bearer");
            PersonInfo.AssociatedPerson per = null;
            if (person.getAssociatedPersons()!=null){
                per = (PersonInfo.AssociatedPerson) person.getAssociatedPersons().get(0);
            }
            List<PersonInfo.FamilyExpand> familyExpands = new ArrayList<PersonInfo.FamilyExpand>();
            PersonInfo.FamilyExpand familyExpand = new PersonInfo.FamilyExpand();
            familyExpand.setAid(per!=null?String.valueOf(per.getId()):"");
            familyExpand.setIdCardNo(LoginModel.getLoginAccount());
            familyExpand.setPersonNo(per!=null?per.getPersonNumber():"");
            familyExpand.setAuthLevel(LoginModel.readGFUserLevel().toString());
            familyExpands.add(familyExpand);
            person.setFamilyexpand(familyExpands);
        }
        //读取token
        String token = LoginModel.readLoginAuthDTO().getToken();
        PersonInfoBase basic = new PersonInfoBase();
        basic.setToken(token);
        basic.setPersonInfo(person);
        return JsonCodec.encode(basic).toString();
    }

    private void configureWebView(TenWebView webView) {
        // Enables file access, JavaScript, DOM storage, databases and the application cache.
        // LOAD_NO_CACHE makes the view fetch resources from the network instead of its HTTP cache,
        // and database and app-cache files go to "<files dir>/cache".
        WebSettings webSettings = webView.getSettings();
        //设置webview支持js
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        String cacheDirPath = getActivity().getFilesDir().getAbsolutePath() + "/cache";
        Log.e("cacheDirPath==", cacheDirPath);
        webSettings.setDatabasePath(cacheDirPath);
        webSettings.setAppCachePath(cacheDirPath);

        // Multiple-window support together with script-opened windows is what lets window.open
        // reach ChromeClient.onCreateWindow.
        webSettings.setSupportMultipleWindows(true);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Overview mode with a wide view port lays the page out at its declared width and zooms
        // out to fit the screen.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        //同步cookie
        syncCookies(this.getActivity(), url, getSysInnerToken());

        // Installed last; CacheWebViewClient can answer script and stylesheet requests with
        // bundled assets.
        webView.setWebViewClient(new CacheWebViewClient(webView));
    }

    public void setActionBarTitle(String title) {
        TextView textView = (TextView) rootView.findViewById(R.id.actionBar_webView_title);
        textView.setText(title);
    }

    public void setActionBarBackFuctionNative() {
        // The back functions only replace the backAction reference; the change takes effect on the
        // next back key press or header tap.
        backAction = nativeBackAction;
    }

    public void setActionBarBackFunctionWeb() {
        backAction = webBackAction;
    }

    public void setActionBarBackFunctionCustom() {
        backAction = customBackAction;
    }

    //java调用js
    public void setNativeAccessToken() {
        //手动读取token
        String token = getSysInnerToken().getTokenValue();
        // getSysInnerToken builds a fresh time-based value on each call, so the token sent here
        // differs from the one configureWebView put in the cookie. The value is placed inside
        // single quotes in the script text.
        webView.loadUrl("javascript:J2J.saveNativeAccessToken('" + token + "')");
    }

    public void callRefreshCookieSuccessed(){
        // Tells the page through its J2J.onRefreshCookieSuccessed function that a cookie refresh
        // has finished.
        webView.loadUrl("javascript:J2J.onRefreshCookieSuccessed()");
    }

    public void requestRefreshCookie(){
        // Only logs here; the bridge handler answers the page right afterwards.
        LogUtils.d(logTag,"BaseSiWebView requestRefreshCookie");
    }

    protected void syncCookies(Context applicationContext, String url, TokenBean token) {
        try {
            LogUtils.d("Nat: webView.syncCookie.url", url);
            CookieSyncManager.createInstance(applicationContext);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeSessionCookie();
            cookieManager.removeAllCookie();
            // The cookies read back before and after the new one is set only feed the debug log.
            String oldCookie = cookieManager.getCookie(url);
            if (oldCookie != null) {
                LogUtils.d("Nat: webView.syncCookieOutter.oldCookie", oldCookie);
            }

            // The token key is joined straight into the format pattern, while the value fills the
            // %s.
            String newCookie = String.format(token.getTokenKey() + "=%s", token.getTokenValue());
            newCookie = newCookie + String.format(";domain=%s", getDomainName(url));
            newCookie = newCookie + String.format(";path=%s", "/");
            cookieManager.setCookie(url, newCookie);
            // Flushes the changed cookie store so that the page load which follows sees the new
            // cookie.
            CookieSyncManager.getInstance().sync();


            String applyCookie = cookieManager.getCookie(url);
            if (applyCookie != null) {
                LogUtils.d("Nat: webView.syncCookie.newCookie", applyCookie);
            }
        } catch (Exception ex) {
            LogUtils.e("Nat: webView.syncCookie failed", ex.toString());
        }
    }

    /**
     * 從一個網址解析出域名信息。
     *
     * @param url 需要做解析的網址。
     * @return 解析出的域名。
     * @throws URISyntaxException URI構造異常。
     */
    public static String getDomainName(final String url) throws URISyntaxException {
        URI uri = new URI(url);
        String domain = uri.getHost();
        return domain.startsWith("www.") ? domain.substring(4) : domain;
    }

   /**
    * Creates a new token on each call with key "token" and value "BaseSiWebViewToken" followed by
    * the current time in milliseconds; a call at 1000 ms gives "BaseSiWebViewToken1000".
    */
   public TokenBean getSysInnerToken() {
       TokenBean tokenBean = new TokenBean();
       tokenBean.setTokenKey("token");
       tokenBean.setTokenValue("BaseSiWebViewToken"+new Date().getTime());
       return tokenBean;
   }

    /**
     * 处理物理返回键，返回键事件始终被消费
     *
     * @param keyCode
     * @param event
     * @return
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When backAction is null, the press is still consumed, so back does nothing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (backAction != null) {
                backAction.invoke();
            }
            return true;
        }
        return false;
    }

    /**
     * 下载监听
     */
    private class FileDownloadListener implements DownloadListener {
        /**
         * Downloads are not saved by the app. An http or https download address goes to an
         * external viewer through ACTION_VIEW with the browsable category, and any other scheme is
         * logged and ignored.
         */
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength){
            //打开网络下载的文件
            Log.i("tag", "url=" + url);
            Log.i("tag", "userAgent=" + userAgent);
            Log.i("tag", "contentDisposition=" + contentDisposition);
            Log.i("tag", "mimetype=" + mimetype);
            Log.i("tag", "contentLength=" + contentLength);

            Uri uri2 = Uri.parse(url);
            String scheme = uri2.getScheme();
            if (scheme == null || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
                Log.w("tag", "download scheme not supported: " + scheme);
                return;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW, uri2);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            startActivity(intent);
        }
    }

    /**
     * Handles new windows, load progress and file chooser requests, storing its state in the
     * enclosing fragment.
     */
    class ChromeClient extends WebChromeClient {
        // window.open and links for a new window: the new window's address opens in the browser.
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // The new view goes to the requesting page through the transport, and sending
            // resultMsg completes the window creation; returning true confirms that a window was
            // made.
            WebView newWebView = new WebView(view.getContext());
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            newWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        Log.e("BaseSiWebViewFragment", "No activity to handle " + url, e);
                    }
                    return true;
                }
            });
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden. Below that, it is shown again if hidden and set to the
            // value, so a later navigation brings it back.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (progressBar.getVisibility() == View.GONE)
                    progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view,newProgress);
        }

        //添加图片选择功能
        @Override
        public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
            Log.i("test", "openFileChooser 3");
            // Each chooser entry point stores its callback in the enclosing fragment and opens the
            // image picker; the answer comes from onActivityResult.
            filePathCallback = uploadFile;
            openImagePicker();
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            Log.i("test", "openFileChooser 4:" + filePathCallback.toString());
            // Returning true tells the web view the callback will be answered, which
            // onActivityResult or onResume then does.
            filePathCallbacks = filePathCallback;
            openImagePicker();
            return true;
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            Log.i("test", "openFileChooser 1");
            filePathCallback = uploadMsg;
            openImagePicker();
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            Log.i("test", "openFileChooser 2");
            filePathCallback = uploadMsg;
            openImagePicker();
        }
    }

    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
                        MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePath }, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor
                    .getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    /**
     * 处理本地资源
     */
    private class CacheWebViewClient extends TelLinkWebViewClient {

        /**
         * This single-argument constructor is the one configureWebView uses.
         */
        public CacheWebViewClient( BridgeWebView webView) {
            super(webView);
        }

        public CacheWebViewClient(Context context, BridgeWebView webView) {
            super(context,webView);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String s) {
            return super.shouldOverrideUrlLoading(webView,s);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
            // Starts from the parent's response and replaces it with an asset stream whenever the
            // URL contains a map value; a later match overrides an earlier one. The MIME type
            // comes from the value's own extension: a "type2" value is served as text/css and
            // anything else as application/x-javascript. If opening the asset fails, the previous
            // response is kept.
            WebResourceResponse response=null;
            //判断web本地资源拦截规则所采用的系统版本
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                response = super.shouldInterceptRequest(webView, url);
                for (String key : localResources.keySet()) {
                    System.out.println("key= " + key + " and value= " + localResources.get(key));
                    if (url.contains(localResources.get(key))) {
                        try {
                            final String mime = getFileType(localResources.get(key)).equals(fileTypes[1][1]) ? "text/css" : "application/x-javascript";
                            response = new WebResourceResponse(mime, "UTF-8", getActivity().getAssets().open("local/"+localResources.get(key)));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return response;
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public WebResourceResponse shouldInterceptRequest(final WebView view, WebResourceRequest request) {
            // Unlike the string variant, the type comes from the request path, so only paths
            // ending in .js or .css can be replaced. The path must also contain a map value, whose
            // asset under "local/" is then served with the matching MIME type. For
            // "/static/app.js" and a value "app.js", the response streams the asset "local/app.js"
            // as JavaScript.
            WebResourceResponse response = super.shouldInterceptRequest(view, request);
            String type=getFileType(request.getUrl().getPath());
            Log.i("xyf","------"+request.getUrl().getPath()+"-type-----"+type);
            String url=request.getUrl().getPath();
            for (String key : localResources.keySet()) {
                if(type.equals(fileTypes[0][1])){
                    if (url.contains(localResources.get(key))) {
                        try{
                            response = new WebResourceResponse("application/x-javascript", "UTF-8", getActivity().getAssets().open("local/"+localResources.get(key)));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }else if (type.equals(fileTypes[1][1])){
                    if (url.contains(localResources.get(key))) {
                        try{
                            response = new WebResourceResponse("text/css", "UTF-8", getActivity().getAssets().open("local/"+localResources.get(key)));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return response;
        }
    }
}
