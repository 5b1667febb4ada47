/*
 * Pages a fixed list of prebuilt views in a ViewPager. instantiateItem adds the view at a position
 * to the container and returns that view itself as the page key. isViewFromObject matches that key
 * by identity, and destroyItem removes the view at the same position again.
 */
package com.neusoft.gopaync.function.ads;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class AdPagerAdapter extends PagerAdapter{
	
	private Context context;
	/**
	 * Supplied by the caller; the page count follows the current size of this list.
	 */
	private List<View> views;
	
	public AdPagerAdapter(List<View> views) {
		this.views = views;
	}
	
	public AdPagerAdapter(Context context, List<View> views) {
		super();
		this.context = context;
		this.views = views;
	}

	/**
	 * 
	 * 获得当前界面数
	 * 
	 */
	@Override
	public int getCount() {
		return views.size();
	}

	/**
	 * 判断是否由对象生成界面
	 * 
	 * @param view
	 *            要显示的视图
	 * @param object
	 *            是view对应的对象
	 */
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// An identity check is enough because the key returned from instantiateItem is the page
		// view itself.
		return (view == object);
	}
	
	@Override
	public int getItemPosition(Object object) {
		// The base implementation returns POSITION_UNCHANGED, so notifyDataSetChanged does not
		// rebuild pages that are already attached.
		return super.getItemPosition(object);
	}

	/**
	 * 
	 * 删除一个界面
	 * 
	 * @param container
	 *            ：表示要删除viewpager布局
	 * @param position
	 *            ：要删除的界面索引
	 * @param object
	 *            ：表示将要删除的视图对象
	 * 
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes by list position rather than by the passed object, so the list must not be
		// reordered while pages are attached.
		container.removeView(views.get(position));
	}

	/**
	 * 
	 * 这个方法用来实例化页卡
	 * 
	 * 
	 * @param container
	 *            ：当前的viewpager
	 * @param position
	 *            ：要生成的参数界面索引
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		container.addView(views.get(position));
		return views.get(position);
	}

}
