/*
 * Hosts a web page in a WebView and exposes this activity to the page's scripts under the name
 * "Native", so the page can start a face check or a code scan, set the toolbar title or scan
 * button, pass scene JSON to the listener stored by start, or close the SDK. start stores the
 * listener and launches the screen with url and color extras. initData reads those extras before
 * initViews builds the views, and onStart loads the url once. Results go back to the page as
 * javascript: URLs: scan text through onActivityResult, face results through onResult. The
 * loadError flag is shared by the WebViewClient and WebChromeClient to switch between the page and
 * the refresh layout.
 */
package hc.mhis.paic.com.essclibrary.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.pingan.ai.request.biap.util.HttpClient;
import com.pingan.ai.request.biap.util.RequestLogger;
import com.pingan.ai.request.biap.bean.BiapResult;
import com.pingan.ai.request.biap.bean.CheckPhotoBean;

import hc.mhis.paic.com.essclibrary.EsscSession;
import hc.mhis.paic.com.essclibrary.ResourceIds;
import hc.mhis.paic.com.essclibrary.b.BiapResultListener;
import hc.mhis.paic.com.essclibrary.b.ResultListener;
import hc.mhis.paic.com.essclibrary.c.ViewColorHelper;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class ESSCMainActivity extends ESSCBaseActivity implements BiapResultListener {

    private WebView webView;
    private String url;
    private String color;
    private View refreshLayout;
    private View bottomButton;
    private ProgressBar progressBar;
    /**
     * Set when a load fails and cleared by the retry button. While it is set, progress updates
     * keep the page hidden and the refresh layout shown.
     */
    private boolean loadError = false;
    private RelativeLayout toolbar;
    private TextView scanButton;
    /**
     * Cleared by the first onStart, so later restarts, such as returning from the scan or face
     * screens, do not reload the page.
     */
    private boolean firstLoad = true;
    private TextView titleView;

    /**
     * Needs url and color to be set first, so initData calls it only after reading the intent.
     * refreshLayout, bottomButton and progressBar are found after the clients are installed, which
     * works because the clients' callbacks fire only once onStart begins a load.
     */
    private void initViews() {
        webView = (WebView) findViewById(ResourceIds.ViewIds.essc_web_content);
        toolbar = (RelativeLayout) findViewById(ResourceIds.ViewIds.rl_toolbar);
        scanButton = (TextView) findViewById(ResourceIds.ViewIds.tv_scan);
        titleView = (TextView) findViewById(ResourceIds.ViewIds.tv_title);
        // This must run after the toolbar lookup above. Color.parseColor throws
        // IllegalArgumentException on a malformed color string.
        if (color != null) {
            setTitleColor(color);
        }
        if (Build.VERSION.SDK_INT >= 19) {
            // Remote debugging of page content is turned on only when the app is built debuggable.
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        // Fixes text zoom at 100 percent so the page layout ignores the system font-size setting.
        webView.getSettings().setTextZoom(100);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        webView.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_UNKNOWN) {
                }
                return false;
            }
        });

        // Each public method below marked @JavascriptInterface can be called from the page as
        // Native.methodName(...). These calls arrive on a WebView background thread, not the UI
        // thread.
        webView.addJavascriptInterface(this, "Native");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                RequestLogger.e(url);
                // When the loaded document has a non-empty title, it replaces the toolbar title.
                String title = view.getTitle();
                if (!TextUtils.isEmpty(title)) {
                    titleView.setText(title);
                }
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                Log.e("SS", description);
                loadError = true;
                ESSCMainActivity.this.webView.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                // Replaces the plain reload listener set in initViews. A retry also shows the
                // progress bar and clears loadError, so the next progress updates can reveal the
                // page again.
                bottomButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        progressBar.setVisibility(View.VISIBLE);
                        // Here url is the activity's field, not the failing URL, so a retry always
                        // reloads the screen's starting page.
                        ESSCMainActivity.this.webView.loadUrl(url);
                        loadError = false;
                    }
                });
            }

            @Override
            public void onReceivedSslError(final WebView view,
                                           final SslErrorHandler sslHandler, SslError error) {
                String url = view.getUrl();
                Request build = new Request.Builder().url(url).build();
                HttpClient.getInstance().newCall(build).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        sslHandler.cancel();
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        sslHandler.proceed();
                    }
                });
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The Native bridge answers the SDK's own pages only: a page on another host than
                // the one this screen opened is not loaded here.
                return !TextUtils.equals(Uri.parse(url).getHost(),
                        Uri.parse(ESSCMainActivity.this.url).getHost());
            }
        });


        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                // For example, at 95 percent the bar hides and, if no error was recorded, the
                // WebView becomes visible. At 50 percent only the bar's value changes.
                if (!loadError) {
                    refreshLayout.setVisibility(View.GONE);
                }
                progressBar.setProgress(newProgress);
                if (newProgress > 90) {
                    progressBar.setVisibility(View.GONE);
                    if (!loadError) {
                        webView.setVisibility(View.VISIBLE);
                    }
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        refreshLayout = findViewById(ResourceIds.ViewIds.refresh_layout);
        bottomButton = refreshLayout.findViewById(ResourceIds.ViewIds.btn_view_bottom);
        bottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first retry action simply reloads the starting url. After any load error,
                // onReceivedError swaps in a fuller listener.
                webView.loadUrl(url);
            }
        });
        progressBar = (ProgressBar) findViewById(ResourceIds.ViewIds.progress);
        findViewById(ResourceIds.ViewIds.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow destroys the WebView and asks the session to close the SDK
                // instead of calling finish here.
                webView.destroy();
                EsscSession.getInstance().closeSDK();
            }
        });
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EsscSession.getInstance().startScanCode(ESSCMainActivity.this, color);
            }
        });
    }

    private void closeActivity() {
        finish();
    }

    /**
     * sceneListener is static, so each call replaces the listener for every instance. The bridge
     * methods forward to whichever listener was stored last.
     */
    public static void start(Context context, String testUrl, ResultListener scenceListener, String color) {
        sceneListener = scenceListener;
        Intent intent = new Intent(context, ESSCMainActivity.class);
        intent.putExtra("url", testUrl);
        intent.putExtra("color", color);
        context.startActivity(intent);
    }

    private static ResultListener sceneListener;

    @Override
    protected int getLayoutId() {
        return ResourceIds.LayoutIds.essc_activity_main;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        EsscSession.addDestoryActivity(this, "ess");
        Intent intent1 = getIntent();
        url = intent1.getStringExtra("url");
        color = intent1.getStringExtra("color");
        initViews();
    }

    @JavascriptInterface
    public void callPingAnFaceSDK(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            Toast.makeText(this, "传参错误", Toast.LENGTH_LONG).show();
            return;
        }
        Map jsonMap = JSONObject.parseObject(jsonStr, Map.class);
        CheckPhotoBean checkPhotoBean = JSONObject.parseObject(jsonStr, CheckPhotoBean.class);
        if (checkPhotoBean.getFaceType() == 2) {
            if (TextUtils.isEmpty(checkPhotoBean.getChannelNo()) || TextUtils.isEmpty(checkPhotoBean.getSignNo())) {
                Toast.makeText(this, "渠道号，签发号不能为空！", Toast.LENGTH_LONG).show();
                return;
            }
        } else if (checkPhotoBean.getFaceType() == 3) {
            RequestLogger.e("face", "实人认证");
        } else if (TextUtils.isEmpty(checkPhotoBean.getChannelNo()) || TextUtils.isEmpty(checkPhotoBean.getAac002()) || TextUtils.isEmpty(checkPhotoBean.getAac003())) {
            Toast.makeText(this, "渠道号，姓名，社会保障号码不能为空！", Toast.LENGTH_LONG).show();
            return;
        }
        checkPhotoBean.setToken((String) jsonMap.get("X-TOKEN"));
        RequestLogger.e("face", jsonStr);
        EsscSession.getInstance().startPaFace(this, checkPhotoBean, this, color);
    }

    @JavascriptInterface
    public void callScanCodeSDK() {
        EsscSession.getInstance().startScanCode(this, color);
    }

    @JavascriptInterface
    public void callSceneTypeToNativeJsonStr(String jsonStr) {
        RequestLogger.e(jsonStr);
        if (sceneListener != null) {
            sceneListener.onSceneResult(jsonStr);
        }
    }

    @JavascriptInterface
    public void h5closeSDK() {
        EsscSession.getInstance().closeSDK();
    }

    /**
     * Created when the activity is constructed on the main thread, so posted work runs on the UI
     * thread.
     */
    Handler handler = new Handler();

    @JavascriptInterface
    public void setNativeScan(final boolean isShowScanBtn) {
        // Bridge calls run off the UI thread, so the visibility change is posted to the handler
        // rather than applied directly.
        handler.post(new Runnable() {
            @Override
            public void run() {
                scanButton.setVisibility(isShowScanBtn ? View.VISIBLE : View.GONE);
            }
        });
    }

    @JavascriptInterface
    public void setNativeTitle(final String title) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(title)) {
                    titleView.setText(title);
                }
            }
        });
    }

    @JavascriptInterface
    public void jsCallToNativeWithDict(String jsonStr) {
        if (sceneListener != null) {
            sceneListener.onResult(jsonStr);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the one used by ESSCScanCodeActivity.toScanActivity, and
        // "scanresult" is the key that screen fills in. A failed scan returns an empty string,
        // which gives the call no argument: Hybrid.nativTojsScanWithJson().
        if (requestCode == 1 && data != null) {
            String result = data.getStringExtra("scanresult");
            RequestLogger.e("scan", result);
            webView.loadUrl("javascript:Hybrid.nativTojsScanWithJson(" + toScriptArgument(result) + ")");
        }
    }

    /**
     * Text that parses as JSON is re-serialized, so {"a":1} is passed as the object {"a":1}. Text
     * whose parse throws a RuntimeException is passed as a quoted JSON string instead. Both forms
     * then go through toScriptLiteral.
     */
    private static String toScriptArgument(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        String json;
        try {
            json = JSONObject.toJSONString(JSONObject.parse(value));
        } catch (RuntimeException e) {
            json = JSONObject.toJSONString(value);
        }
        return toScriptLiteral(json);
    }

    private static String toScriptLiteral(String json) {
        return json.replace("%", "\\u0025");
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Detaches the WebView from its parent before tearing it down. It then stops loading,
            // turns off scripts, clears state and destroys it.
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }

            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always finishes this screen rather than going back through the page's history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeActivity();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResult(BiapResult result) {
        String base64Image = "javascript:Hybrid.nativTojsParamWithJson(" + toScriptLiteral(JSONObject.toJSONString(result)) + ")";
        webView.loadUrl(base64Image);
    }

    public void setTitleColor(String color) {
        // Colors both the toolbar and, through ViewColorHelper, the system bar from the same
        // string. A malformed color throws from Color.parseColor.
        toolbar.setBackgroundColor(Color.parseColor(color));
        ViewColorHelper.setSVColor(this, Color.parseColor(color));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Load the page only on the first start
        if (firstLoad) {
            firstLoad = false;
            webView.loadUrl(url);
        }
    }
}
