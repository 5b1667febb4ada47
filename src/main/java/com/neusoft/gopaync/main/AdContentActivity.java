/*
 * Shows a web page in a WebView, taking the URL and an optional title from the launching intent
 * under the keys "AdContentUrl" and "title", which are the keys MainActivity sets for a tapped
 * banner. onCreate runs initView before initData, so the WebView is found before a page is loaded
 * into it. Without a URL the activity finishes at once.
 */
package com.neusoft.gopaync.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;

/**
 * 功能简介：广告详情页 处理流程： 1.初始化一个WebView 2.传入一个URL 3.webview展示页面
 *
 */
public class AdContentActivity extends SiActivity {

	private WebView webView;
	private String title;
	private String adUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ad_content);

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
		readIntentExtras();

		// A missing or empty title extra falls back to the string resource.
		if (StringUtils2.isEmpty(title)) {
			title = getString(R.string.ad_detail_title);
		}

		ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AdContentActivity.this.finish();
					}
				}, title);

		adUrl = getIntent().getStringExtra("AdContentUrl");

		if (!StringUtils2.isEmpty(adUrl)) {
			loadWebPage(webView, adUrl);
		} else {
			// There is nothing to show without a URL, so the screen closes right after it is
			// created.
			finish();
		}
	}

	private void readIntentExtras() {
		Intent intent = this.getIntent();
		if (intent == null) {
			return;
		}
		title = intent.getStringExtra("title");
		adUrl = getIntent().getStringExtra("AdContentUrl");
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void loadWebPage(WebView webview, String url) {
		// 允许使用js
		WebSettings setting = webview.getSettings();
		setting.setUseWideViewPort(true);
		setting.setLoadWithOverviewMode(true);

		setting.setBuiltInZoomControls(true); // 包含缩放功能
		setting.setSupportZoom(true);
		// JavaScript runs in loaded pages; the lint warning about this is suppressed on the
		// method.
		setting.setJavaScriptEnabled(true);
		setting.setDefaultTextEncodingName("UTF-8");
		webview.loadUrl(url);
	}

	@Override
	protected void initEvent() {
	}
}
