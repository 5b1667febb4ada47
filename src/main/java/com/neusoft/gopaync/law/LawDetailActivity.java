/*
 * Shows the detail screen for one policy. It reads a serialized policy from the launching intent,
 * puts the policy's title and formatted publish date into text views, then hides the title block.
 * It loads the policy's content page into a WebView from the configured base URL. If the intent or
 * its extra is missing, the activity finishes and the later setup steps return early. Load errors
 * replace the page body with a fixed message.
 */
package com.neusoft.gopaync.law;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.util.DateUtils2;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.law.data.SiPoliciesDto;

public class LawDetailActivity extends SiActivity {

	private RelativeLayout layoutTitle;
	private TextView nameView;
	private TextView dateView;
	private WebView webView;
	
	/**
	 * Set only from the intent extra. Null means the screen is closing, so initData and initEvent
	 * check it before any use.
	 */
	private SiPoliciesDto policy;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_law_detail);

		initView();
		// Order matters: initView finds the views, initData fills policy from the intent, and
		// initEvent needs that policy's id to build the content URL.
		initData();
		initEvent();
	}

	@Override
	protected void initView() {
		layoutTitle = (RelativeLayout) findViewById(R.id.layoutTitle);
		nameView = (TextView) findViewById(R.id.textViewName);
		dateView = (TextView) findViewById(R.id.textViewDate);
		webView = (WebView) findViewById(R.id.webViewDetail);
	}
	
	@Override
	protected void initData() {
		loadPolicyFromIntent();
		if (policy == null) {
			return;
		}
		ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), new OnClickListener() {
		
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		}, this.getResources().getString(R.string.law_detail_title));
		
		nameView.setText(policy.getTitle());
		// The pattern adds the Chinese year, month and day characters after each number.
		dateView.setText(DateUtils2.getStringByFormat(policy.getPublishDate(), "yyyy" + "年" + "MM" + "月" + "dd" + "日"));
		layoutTitle.setVisibility(View.GONE);
	}
	
	@Override
	protected void initEvent() {
		if (policy == null) {
			return;
		}
		loadContent(String.valueOf(policy.getId()));
	}
	
	private void loadPolicyFromIntent() {
		Intent it = getIntent();
		if (it == null) {
			// finish() does not stop onCreate, so policy stays null and the null checks in
			// initData and initEvent end the remaining setup.
			finish();
			return;
		}
		
		policy = (SiPoliciesDto) it.getSerializableExtra("SiPoliciesDto");
		if (policy == null) {
			finish();
		} 
	}
	
	private void loadContent(String id) {		
		// replace applies to the path literal before concatenation. Id 42 gives the base URL plus
		// /policies/v1.0/getcotent/42.action.
		String url = HttpUrlStore.loadBaseHttpUrl(this) + "/policies/v1.0/getcotent/{id}.action"
				.replace("{id}", id);
	  	
		configureAndLoad(webView, url);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void configureAndLoad(WebView _webView, String url) {		
		WebSettings settings = _webView.getSettings();
		
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        // JavaScript must stay enabled because ErrorWebViewClient shows its message by loading a
        // javascript: URL.
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");    
        _webView.setWebViewClient(new ErrorWebViewClient());
		
  		_webView.loadUrl(url);
	}
	
	class ErrorWebViewClient extends WebViewClient {
	
		@Override   
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			//h5页面开始加载
		}   
		
		@Override   
		public void onPageFinished(WebView view, String url) {
			//h5页面加载完成
		}
		
		@Override   
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			
			 // Rewrites the current document's body to a fixed error text through JavaScript.
			 String errorHtml = "javascript:document.body.innerHTML=\"" + "数据读取错误!" + "\"";
	    	 view.loadUrl(errorHtml);
		}
	}
}
