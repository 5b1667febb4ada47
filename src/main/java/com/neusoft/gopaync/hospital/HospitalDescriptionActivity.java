/*
 * Shows a hospital's introduction page in a WebView. onCreate calls initView, initData and
 * initEvent in that order. initData reads the "HospitalId" extra, closing the activity if the id
 * is empty, and sets up a title bar with a back button. initEvent then builds the introduction URL
 * from the configured base URL and the id and loads it. If the page fails to load, its body is
 * replaced with an error message.
 */
package com.neusoft.gopaync.hospital;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;

public class HospitalDescriptionActivity extends SiActivity {
    /**
     * 医院详细列表WebView控件
     */
    private WebView webView;
    /**
     * 医院id
     */
    private String hospitalId;

    /**
     * 用于处理webview加载html
     */
    class HospitalWebViewClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Rewrites the page body through a javascript: URL, which works because
            // configureAndLoad enables JavaScript.
            view.loadUrl("javascript:document.body.innerHTML=\"" + "数据读取错误!" + "\"");
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }
        @Override
        public void onPageFinished(WebView view, String url) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_hospital_child);
        //初始化视图
        initView();
        //初始化数据
        initData();
        //初始化事件
        initEvent();
    }

    @Override
    protected void initView() {
        //获取布局控件
        webView = (WebView) findViewById(R.id.webViewDetail);
    }

    @Override
    protected void initData() {
        // Must run before initEvent, because loadIntroduction reads the hospitalId field set here.
        readHospitalId();
        ActionBar actionBar = getSupportActionBar();
        ActionBarHelper.getTitleAndBackActionBar(actionBar, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, this.getResources().getString(R.string.activity_hospital_shortcut4));
    }

    @Override
    protected void initEvent() {
        //加载医院信息
        loadIntroduction(this.hospitalId);
    }

    /**
     * @MethodName readHospitalId
     * @Description 读取传入的值
     */
    private void readHospitalId() {
        Intent intent = this.getIntent();
        // With no intent, hospitalId stays null and loadIntroduction returns without loading
        // anything.
        if (intent == null) {
            return;
        } else {
            //获取医院id
            this.hospitalId = intent.getStringExtra("HospitalId");
            //判断是否为空
            if (StringUtils2.isEmpty(this.hospitalId)) {
                // finish() does not stop onCreate: initEvent still runs afterwards, and
                // loadIntroduction skips only a null id.
                finish();
            }
        }
    }

    /**
     * @param hospitalId 医院id
     * @MethodName loadIntroduction
     * @Description 加载医院介绍信息
     */
    private void loadIntroduction(String hospitalId) {
        //没有医院id时不加载
        if (hospitalId == null) {
            // Example: with id "123" the URL is the base URL followed by
            // "/hospital/v1.0/get/introduction/123.action"; the id is inserted as is, without URL
            // encoding.
            return;
        }
        //组装访问地址
        String strURL = HttpUrlStore.loadBaseHttpUrl(this)
                + "/hospital/v1.0/get/introduction/{hosid}.action".replace("{hosid}", hospitalId);
        //设置WebView
        configureAndLoad(this.webView, strURL);
    }

    /**
     * @MethodName configureAndLoad
     * @Description 配置并打开URL
     * @ReturnType void
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void configureAndLoad(WebView webView, String strURL) {
        //获取设置对象
        WebSettings webSettings = webView.getSettings();
        //使用宽视口
        webSettings.setUseWideViewPort(true);
        //按照原图比例显示
        webSettings.setLoadWithOverviewMode(true);
        //启用内置缩放控件
        webSettings.setBuiltInZoomControls(true);
        //支持缩放
        webSettings.setSupportZoom(true);
        //是否使用JavaScript语句
        webSettings.setJavaScriptEnabled(true);
        //设置默认编码方式
        webSettings.setDefaultTextEncodingName("UTF-8");
        //设置web客户端
        webView.setWebViewClient(new HospitalWebViewClient());
        //加载web地址
        webView.loadUrl(strURL);
    }

}
