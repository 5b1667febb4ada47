/*
 * Shows a hospital's special-department page in a WebView. The hospital id comes from the
 * "HospitalId" intent extra; if it is empty the activity finishes, otherwise the page URL is built
 * from the base HTTP URL and loaded. On a load error, the page body is replaced with a fixed
 * message through JavaScript.
 */
package com.neusoft.gopaync.hospital;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;

public class HospitalSpecialActivity extends SiActivity {

    private WebView webView;
    private String hospitalId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospital_child);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        webView = (WebView) findViewById(R.id.webViewDetail);
    }

    @Override
    protected void initData() {
        readIntentExtras();
        ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, this.getResources().getString(R.string.activity_hospital_shortcut3));
    }

    @Override
    protected void initEvent() {
        // readIntentExtras may already have called finish(), which does not stop execution. This
        // check keeps an empty id from being put into the URL.
        if (StringUtils2.isEmpty(hospitalId)) {
            finish();
            return;
        }
        loadSpecialDeptPage(hospitalId);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        hospitalId = intent.getStringExtra("HospitalId");
        if (StringUtils2.isEmpty(hospitalId)) {
            finish();
        }
    }

    private void loadSpecialDeptPage(String hosId) {
        String hospitalUrl = HttpUrlStore.loadBaseHttpUrl(this);
        // replace runs on the path literal before concatenation. For example, id "42" gives base +
        // "/hospital/v1.0/get/specialdept/42.action".
        String url = hospitalUrl + "/hospital/v1.0/get/specialdept/{hosid}.action".replace("{hosid}", hosId);
        loadUrlInWebView(webView, url);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadUrlInWebView(WebView webView, String url) {
        WebSettings webSettings = webView.getSettings();
        // A wide viewport with overview mode fits the page width to the screen, and the zoom
        // settings let the user scale it.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        // JavaScript must be on for the javascript: URL in the error handler to run.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        // The client is set before loadUrl so that errors during this first load reach
        // onReceivedError.
        webView.setWebViewClient(new ErrorWebViewClient());
        webView.loadUrl(url);
    }

    class ErrorWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

        }

        @Override
        public void onPageFinished(WebView view, String url) {

        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {

            // Runs a script in the view that overwrites the body of the current document with a
            // fixed string, instead of leaving the failed page shown.
            view.loadUrl("javascript:document.body.innerHTML=\""
                    + "\u6570\u636e\u8bfb\u53d6\u9519\u8bef!" + "\"");
        }

    }

}
