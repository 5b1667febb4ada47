/*
 * Keeps a row of indicator icons in step with the selected ad page, marking one indicator selected
 * and every other one unselected on each selection.
 */
package com.neusoft.gopaync.function.ads;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.neusoft.gopaync.R;

import java.util.List;

/**
 * 
 * @Description 监听并响应广告位滑动 */
public class OnAdPageChangeListener implements ViewPager.OnPageChangeListener {
	private List<View> pages; // 广告位
	private ImageView[] indicators; // 索引图标

	public OnAdPageChangeListener(ImageView[] indicators, List<View> pages) {
		this.indicators = indicators;
		this.pages = pages;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// Positions 2 and above are wrapped modulo the page count; for example, with 3 pages
		// position 4 maps to 1, while 0 and 1 pass through unchanged. The resulting index must be
		// below indicators.length.
		if (arg0 >= 2) {
			arg0 = arg0 % pages.size();
		}

		// The selected indicator is set on every pass, and each other index gets the unselected
		// background.
		for (int i = 0; i < indicators.length; i++) {
			indicators[arg0].setBackgroundResource(R.drawable.indicator_selected);
			if (arg0 != i) {
				indicators[i].setBackgroundResource(R.drawable.indicator_unselected);
			}
		}
	}

}
