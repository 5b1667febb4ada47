/*
 * Hosts the bank card activation and payment page in a WebView and reports the outcome to its
 * caller through the activity result. initData reads the HTML from the intent. initEvent then
 * either closes at once when the HTML is empty, or enables scripts and loads it so the page's own
 * form takes over. ApplyClient watches each navigation, and one aimed at the front notification
 * address calls finishPaid. The finished flag in finishPaid keeps setResult and finish from
 * running twice when both callbacks see the same URL.
 */
package com.neusoft.gopaync.payment.unionpay;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;

/**
 * 银联开通并支付页：显示服务器返回的银联前台页面（"HOME_PAGE_HTML"，自动提交到银联的表单）。
 * 银联处理完后跳回前台通知地址（UnionPayBankActivity 提交的 frontUrl），此时不再加载该地址，
 * 以 RESULT_OK 结束；用户返回则以 RESULT_CANCELED 结束。
 */
public class UnionPayApplyActivity extends SiActivity {

    /**
     * 前台通知地址的前缀，与 UnionPayBankActivity 提交给服务器的 frontUrl 一致
     */
    private static final String FRONT_URL_PREFIX = "http://payment.example/info";

    private WebView webView;
    private ProgressBar progressBar;
    private String html;
    /**
     * Set only by finishPaid, so that RESULT_OK and finish run once even if both WebViewClient
     * callbacks report the front URL.
     */
    private boolean finished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unionpay_apply);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        webView = (WebView) findViewById(R.id.webView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    @Override
    protected void initData() {
        ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, getString(R.string.activity_unionpay_apply_title));

        Intent intent = getIntent();
        if (intent != null) {
            html = intent.getStringExtra("HOME_PAGE_HTML");
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initEvent() {
        // With no HTML there is nothing to load, so the screen ends at once with RESULT_CANCELED
        // after a toast, skipping all WebView setup.
        if (StringUtils2.isEmpty(html)) {
            Toast.makeText(this, getString(R.string.activity_unionpay_apply_err), Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        WebSettings settings = webView.getSettings();
        // 银联页面用脚本自动提交表单
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        webView.setWebViewClient(new ApplyClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress runs from 0 to 100; the bar hides at 100 and shows again while any
                // later page loads.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
        });
        // With a null base URL the document loads as about:blank, so any relative links in it
        // cannot resolve.
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    /**
     * 是否为前台通知地址
     */
    static boolean isFrontUrl(String url) {
        // This is a prefix match, so an address carrying any extra path or query after the prefix
        // also counts; a null URL never matches.
        return url != null && url.startsWith(FRONT_URL_PREFIX);
    }

    private void finishPaid() {
        if (finished) {
            return;
        }
        finished = true;
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Leaving by back always reports RESULT_CANCELED; only a navigation to the front notification
     * address yields RESULT_OK.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Stops any load in progress and releases the WebView before the activity goes away.
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
        super.onDestroy();
    }

    private class ApplyClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (isFrontUrl(url)) {
                finishPaid();
                // Returning true cancels the navigation, so the front notification page is never
                // shown inside the WebView.
                return true;
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // 表单 POST 到前台通知地址时不经过 shouldOverrideUrlLoading，在这里拦下
            if (isFrontUrl(url)) {
                // stopLoading halts the request already under way. If shouldOverrideUrlLoading
                // later reports the same URL, the finished flag makes that second finishPaid call
                // do nothing.
                view.stopLoading();
                finishPaid();
                return;
            }
            super.onPageStarted(view, url, favicon);
        }
    }
}
