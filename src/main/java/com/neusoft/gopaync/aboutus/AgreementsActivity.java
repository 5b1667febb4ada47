/*
 * Shows the license page in a WebView. onCreate binds the view and sets up the title bar first,
 * then loads the license path under the configured base server URL. A custom client replaces the
 * page body with an error text when loading fails.
 */
package com.neusoft.gopaync.aboutus;

import android.annotation.SuppressLint;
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

public class AgreementsActivity extends SiActivity {
	private WebView webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreements);
		initView();
		initData();
		initEvent();
		// Must run after initView, because webView is null before it; the URL is the stored base
		// URL followed by "/license/license.htm".
		loadWebPage(webView, HttpUrlStore.loadBaseHttpUrl(this)+"/license/license.htm");
	}	
	
	@Override
	protected void initView(){
		webView = (WebView)super.findViewById(R.id.webView);
	}

	@Override
	protected void initData(){
	    ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
	    }, getResources().getString(R.string.activity_agreement_title));
	}	
	
	@SuppressLint("SetJavaScriptEnabled")
	private void loadWebPage(WebView webView, String url){
		WebSettings webSettings = webView.getSettings();
		  // The error handler below also depends on this, since it writes its message through a
		  // javascript: URL.
		  webSettings.setJavaScriptEnabled(true);// 设置支持javascript脚本
		  webSettings.setTextSize(WebSettings.TextSize.SMALLER);// 设置字体大小
		  webSettings.setDefaultTextEncodingName("UTF-8");// 设置编码采用UTF-8
		  // With a client set, the WebView loads the page itself and reports load errors to this
		  // client.
		  webView.setWebViewClient(new ErrorWebViewClient());// 异常指定处理
		  webView.loadUrl(url);
	}

	@Override
	protected void initEvent(){
		
	}

	class ErrorWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {// 页面加载开始
		}

		@Override
		public void onPageFinished(WebView view, String url) {// 页面加载结束
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {//页面加载异常
		  // Overwrites the body in place instead of leaving the WebView's own error page.
		  view.loadUrl("javascript:document.body.innerHTML=\"" + "数据读取错误!" + "\"");
		}
	}	
}
