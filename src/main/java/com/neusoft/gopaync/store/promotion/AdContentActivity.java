/*
 * Shows an advertisement page in a WebView. onCreate sets the layout, then runs initView, initData
 * and initEvent in that order, so the WebView is found before initData loads the URL passed in the
 * AdContentUrl extra. The action bar gets a title and a back button that finishes the activity.
 * The page runs with JavaScript and zoom enabled.
 */
package com.neusoft.gopaync.store.promotion;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;

/**
 * 广告显示画面
 */
public class AdContentActivity extends SiActivity {

    private WebView webView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_content);

        // initView must run first, because setupWebView uses the webView it finds.
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        webView = (WebView) findViewById(R.id.webViewAdDetail);
    }

    @Override
    protected void initData() {
        ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, getResources().getString(R.string.promotion_ad_title));

        Intent intent = getIntent();
        String contentUrl = intent.getStringExtra("AdContentUrl");
        // Without a URL there is nothing to show, so the activity closes at once.
        if (contentUrl != null) {
            setupWebView(webView, contentUrl);
        } else {
            finish();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @SuppressWarnings("deprecation")
    private void setupWebView(WebView webView, String url) {
        WebSettings mWebSettings = webView.getSettings();
        // Wide viewport plus overview mode lays the page out at its viewport width and zooms out
        // to fit the screen.
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setLoadWithOverviewMode(true);

        // 设置支持缩放
        mWebSettings.setBuiltInZoomControls(true);
        mWebSettings.setSupportZoom(true);

        //设置Javascript
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setDefaultTextEncodingName("UTF-8");
        // All settings are applied before loadUrl, so the first load already uses them.
        webView.loadUrl(url);
    }

    @Override
    protected void initEvent() {
    }

}
