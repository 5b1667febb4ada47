/*
 * Shows an e-card agreement page in a WebView. onCreate runs initView, initData and initEvent in
 * that order. initView finds the WebView, and initData reads the integer "type" extra and sets an
 * action bar title with a back button that closes the screen. initEvent uses that type to choose a
 * page under the configured base URL, and loadAgreement sets up the WebView with a client that
 * replaces the page body when loading fails.
 */
package com.neusoft.gopaync.ecard;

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
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;

public class EcardAgreementsActivity extends SiActivity {
	private WebView webView;
	/**
	 * Starts at 1 and is overwritten in initData, so initEvent depends on initData having run
	 * first.
	 */
	private int agreementType = 1;// agreement type from the "type" extra

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreements);
		initView();
		initData();
		initEvent();
	}

	@Override
	protected void initView() {
		webView = (WebView) findViewById(R.id.webView);
	}

	@Override
	protected void initData() {
		readIntentType();
		String titles = "";
		// Only types 1 and 2 get a title; any other value leaves the title empty.
		if (agreementType == 1) {
			titles = getResources().getString(R.string.ecard_agree_title1);
		} else if (agreementType == 2) {
			titles = getResources().getString(R.string.ecard_agree_title2);
		}
		ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				}, titles);
	}

	@Override
	protected void initEvent() {
		// Type 1 loads ".htm" and type 2 loads ".html" under the same base URL; any other type
		// loads nothing and leaves the WebView blank.
		if (agreementType == 1) {
			loadAgreement(
					webView,
					HttpUrlStore.loadBaseHttpUrl(EcardAgreementsActivity.this)
							+ "/license/ecardlicense.htm"
			);
		} else if (agreementType == 2) {
			loadAgreement(
					webView,
					HttpUrlStore.loadBaseHttpUrl(EcardAgreementsActivity.this)
							+ "/license/ecardlicense.html"
			);
		}
	}

	private void readIntentType() {
		Intent i = getIntent();
		if (i == null) {
			finish();
		}
		// A missing extra falls back to type 1.
		agreementType = i.getIntExtra("type", 1);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void loadAgreement(WebView webView, String url) {
		WebSettings webSettings = webView.getSettings();
		// JavaScript must be on, or the error handler's "javascript:" URL cannot rewrite the page
		// body.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setTextSize(WebSettings.TextSize.SMALLER);
		webSettings.setDefaultTextEncodingName("UTF-8");
		webView.setWebViewClient(new ErrorHandlingWebViewClient());
		webView.loadUrl(url);
	}

	class ErrorHandlingWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			String errorStr = "\u6570\u636e\u8bfb\u53d6\u9519\u8bef!";
			// The message is placed inside a double-quoted JavaScript string, so it must not
			// contain a double quote.
			view.loadUrl("javascript:document.body.innerHTML=\"" + errorStr
					+ "\"");
		}

		@Override
		public void onPageFinished(WebView view, String url) {
		}
	}
}
