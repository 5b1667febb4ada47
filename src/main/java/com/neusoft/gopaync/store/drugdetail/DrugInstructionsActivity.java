/*
 * Shows a drug's details and its instruction sheet. The product, brand name and image path come
 * from the launching intent and fill the header views. The product id then selects a specification
 * page on the store server, which a WebView loads with JavaScript enabled. A load error replaces
 * the page body with an error message.
 */
package com.neusoft.gopaync.store.drugdetail;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.function.drugdetail.data.ProductSimpleEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class DrugInstructionsActivity extends SiActivity {
	private WebView webView;
	private String productName;
	private String drugItemId;
	private ProductSimpleEntity product;
	private ImageView drugImageView;
	private TextView fullNameView;
	private TextView companyView;
	private TextView categoryView;
	private TextView specView;

	/**
	 * Images are cached on disk but not in memory; an empty URI or a failed load shows the error
	 * drawable.
	 */
	private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.drug_image_default)
			.showImageForEmptyUri(R.drawable.drug_image_error)
			.showImageOnFail(R.drawable.drug_image_error).cacheInMemory(false)
			.cacheOnDisk(true).considerExifParams(true).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initData, because loadDrugData writes into the views found
		// there.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_druginstructions);
		initView();
		initData();
		initEvent();
	}
	@Override
	protected void initView() {
		drugImageView = (ImageView) findViewById(R.id.imageViewDrugInstructions);
		fullNameView = (TextView) findViewById(R.id.textViewDrugName);
		companyView = (TextView) findViewById(R.id.textViewDrugCompany);
		categoryView = (TextView) findViewById(R.id.textViewDrugType);
		specView = (TextView) findViewById(R.id.textViewDrugSpec);
		webView = (WebView) findViewById(R.id.webViewDrugInstructions);
	}

	@Override
	protected void initData() {
		loadDrugData();
		// 得到带返回按钮的Title
		ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						DrugInstructionsActivity.this.finish();
					}
					// 详细说明
				}, getResources().getString(R.string.activity_drugdetail_instructions));
	}
	
	@Override
	protected void initEvent() {
		
	}
	private void loadDrugData() {
		Intent intent = getIntent();
		if (intent == null) {
			return;
		}
		drugItemId = intent.getStringExtra("DrugItemID");
		// All header views and the instructions are filled only when a "DrugItemID" extra is
		// present; the product itself comes from the "data" extra.
		if (drugItemId != null) {
			product = (ProductSimpleEntity) intent.getSerializableExtra("data");
			productName = product.getName();
			fullNameView.setText(product.getFullname());
			// Specification and packing are joined with a space, e.g. "10mg" and "24 tablets" give
			// "10mg 24 tablets"; if only packing is set the text starts with a space.
			String strSpecAndPacking = "";
			if (StringUtils2.isNotEmpty(product.getSpecification_value())) {
				strSpecAndPacking += product.getSpecification_value();
			}
			if (StringUtils2.isNotEmpty(product.getPacking())) {
				strSpecAndPacking += " " + product.getPacking();
			}
			specView.setText(strSpecAndPacking);
			String category = product.getCategory_name();
			categoryView.setText(StringUtils2.isNotEmpty(category) ? category
					: "");
			// companyView
			companyView.setText(intent.getStringExtra("DrugBrandName"));

			// The raw image path from the intent is turned into a full URL before loading.
			String url = intent.getStringExtra("DrugDetailImage");
			url = HttpUrlStore.loadImageHttpUrlString(this, url);
			ImageLoader.getInstance().displayImage(url, drugImageView,
					imageOptions);
			loadInstructions(); // 产品说明书

		}
	}
	private void loadInstructions() {
		String httpUrlStore = HttpUrlStore.loadStoreHttpUrl(this);
		// The product id is put into the path before it is appended to the store base URL, e.g. id
		// 123 gives base + "/merchandise/product/123/specification.ch".
		String url = httpUrlStore
				+ "/merchandise/product/{productid}/specification.ch"
						.replace("{productid}", String.valueOf(product
								.getProductid()));

		loadWebPage(webView, url);

	}
	@SuppressLint("SetJavaScriptEnabled")
	private void loadWebPage(WebView webView, String url) {

		WebSettings webSettings = webView.getSettings();
		// Wide viewport together with overview mode fits the page to the screen width, and zoom
		// stays available through the built-in controls.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webSettings.setJavaScriptEnabled(true);// 是否可以执行JavaScript脚本
		webSettings.setDefaultTextEncodingName("UTF-8");// 设置默认的文本编码名称

		webView.setWebViewClient(new ErrorHandlingWebViewClient());
		webView.loadUrl(url);
	}
	
	class ErrorHandlingWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
		}

		@Override
		public void onPageFinished(WebView webView, String url) {
		}

		@Override
		public void onReceivedError(WebView webView, int failNumber,
				String damonString, String strInfo) {
			// Replaces the page body with an error text through a javascript: URL, which works
			// only because loadWebPage enabled JavaScript.
			webView.loadUrl("javascript:document.body.innerHTML=\""
					+ "数据读取错误!" + "\"");
		}
	}
}
