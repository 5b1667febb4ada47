/*
 * Shows the user agreement page in a WebView under a title-and-back action bar. onCreate runs
 * initView, initData and initEvent in that order, so the WebView is found before loadAgreement
 * builds the page URL from the stored base URL and loads it. finish always reports RESULT_OK to
 * the caller, whether the user leaves by the bar's back button or the system back key.
 */
package com.neusoft.gopaync.account;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;

/**
 * 用户协议
 */
public class UserAgreementActivity extends SiActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        webView = (WebView) findViewById(R.id.webViewAgreement);
    }

    @Override
    protected void initData() {
        ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bar's back button goes through onBackPressed, so it ends in finish and the
                // caller still gets RESULT_OK.
                UserAgreementActivity.this.onBackPressed();
            }
        }, getResources().getString(R.string.activity_agreement_title));
    }

    @Override
    protected void initEvent() {
        loadAgreement();
    }

    @Override
    public void finish() {
        setResult(RESULT_OK);
        super.finish();
    }

    /**
     * 加载用户条款
     */
    private void loadAgreement() {
        String baseHttpUrl = HttpUrlStore.loadBaseHttpUrl(this);
        // The path is appended as is, so a base URL that ends in a slash gives a double slash
        // before license.
        String agreeUrl = baseHttpUrl + "/license/license.htm";
        loadPage(webView, agreeUrl);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadPage(WebView webView, String url) {
        // Settings are applied before loadUrl so they take effect for this page load.
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setTextSize(WebSettings.TextSize.SMALLER);
        ws.setDefaultTextEncodingName("UTF-8");
        webView.loadUrl(url);
    }
}
