/*
 * Shows a product's large images full screen in a swipeable pager and closes when any image is
 * tapped. The image list ("picList") and the page to open first ("startPos") come from the intent,
 * and the screen closes if either one is missing. setupPages builds one ImageView per image, and
 * onPageSelected keeps the "current/total" text in step with the pager.
 */
package com.neusoft.gopaync.store.drugdetail;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.SiBaseActivity;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.core.ui.view.autoscrollview.AutoScrollViewPager;
import com.neusoft.gopaync.function.ads.AdPagerAdapter;
import com.neusoft.gopaync.function.ads.OnDrugPageChangeListener;
import com.neusoft.gopaync.function.drugdetail.data.ProductImageEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片放大显示界面
 * 
 */
public class PicScanActivity extends SiBaseActivity implements
		OnDrugPageChangeListener.PageSelectedListener {
	private AutoScrollViewPager viewPager;
	private TextView pageIndicator;
	private List<View> pageViews;
	private AdPagerAdapter pagerAdapter;
	private List<ProductImageEntity> productImages;
	private OnDrugPageChangeListener pageChangeListener;
	/**
	 * Stays -1 when the intent has no "startPos" extra, and that value makes initData close the
	 * screen.
	 */
	private int startPosition = -1;

	/**
	 * Images are cached on disk only; an empty URI or failed load shows the error drawable.
	 */
	private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.drug_image_default)
			.showImageForEmptyUri(R.drawable.drug_image_error)
			.showImageOnFail(R.drawable.drug_image_error).cacheInMemory(false)
			.cacheOnDisk(true).considerExifParams(true).build();

	@Override
	protected void initView() {
		super.initView();
		viewPager = (AutoScrollViewPager) findViewById(R.id.viewPager);
		pageIndicator = (TextView) findViewById(R.id.textViewPager);
	}

	@Override
	protected void initData() {
		super.initData();
		// 获取从产品详细图片list界面传过来的参数
		startPosition = getIntent().getIntExtra("startPos", -1);
		this.productImages = (List<ProductImageEntity>) getIntent()
				.getSerializableExtra("picList");
		// Closes the screen when there are no images or no start page.
		if (productImages == null || productImages.isEmpty()
				|| startPosition == -1)
			finish();
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		setupPages();
	}

	@SuppressLint("ClickableViewAccessibility")
	private void setupPages() {
		pageViews = new ArrayList<View>();
		// One page per image, in list order, so a pager position matches the same index in
		// productImages.
		for (ProductImageEntity imageEntity : productImages) {
			// //////////////轮换图片显示
			ImageView imgView = new ImageView(this);
			String url = imageEntity.getLarge();
			url = HttpUrlStore.loadImageHttpUrlString(this, url);
			ImageLoader.getInstance().displayImage(url, imgView, imageOptions);
			// 设置单击事件
			imgView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
			pageViews.add(imgView);
		}

		if (productImages != null && productImages.size() > 0) {
			// Starts as "1/N", where N is the number of built pages.
			pageIndicator.setText("1/" + pageViews.size());
		} else {
			pageIndicator.setVisibility(View.GONE);
		}
		pagerAdapter = new AdPagerAdapter(pageViews);
		pageChangeListener = new OnDrugPageChangeListener();
		pageChangeListener.setPageChangeListener(this);

		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(pageChangeListener);
		viewPager
				.setSlideBorderMode(0);
		// Jumps straight to the chosen image with no scroll animation.
		viewPager.setCurrentItem(startPosition, false);
	}

	@Override
	public void onPageSelected(int item) {
		// Turns the zero-based pager index into a one-based count, e.g. index 2 of 5 images shows
		// "3/5".
		pageIndicator.setText((item + 1) + "/" + pageViews.size());
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_pic_scan;
	}

}
