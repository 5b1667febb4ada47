/*
 * Supplies the guide pager with one stretched image page per asset name, decoding each file from
 * the assets "guide" folder when the pager asks for that position. Created views are kept in an
 * array indexed by position, so destroyItem can remove the same view and recycle its bitmap when
 * the page leaves. A page whose image fails to load is stored as null, is not added to the
 * container, and is skipped on destroy.
 */
package com.neusoft.gopaync.init.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 引导页适配器类
 */
public class WelcomeViewPagerAdapter extends PagerAdapter {
    // Context
    private Context context;
    // 引导图名称数组
    private String[] imageNames;
    // 已创建的页面View
    private View[] views;


    /**
     * @Description: 构造函数。
     */
    public WelcomeViewPagerAdapter(Context context, String[] imageNames) {
        this.imageNames = imageNames;
        this.context = context;
        // The view array is sized from imageNames, so the constructor needs a non-null array.
        views = new View[imageNames.length];
    }

    @Override
    public int getCount() {
        // 返回图片数量
        return (imageNames != null) ? imageNames.length : 0;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (views[position] == null) {
            return;
        }
        // 删除图片
        container.removeView(views[position]);
        // Views stored here come only from createPageView as ImageViews holding a bitmap, so the
        // casts hold; recycling frees the decoded pixels now rather than at garbage collection.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) views[position])
                .getDrawable()).getBitmap();
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        // Clearing the slot lets a later instantiateItem rebuild this position and keeps a
        // repeated destroy from touching the recycled bitmap.
        views[position] = null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // 创建图片
        View v = createPageView(imageNames[position]);
        views[position] = v;
        if (views[position] != null) {
            container.addView(v);
        }
        // The returned object is the view itself, which isViewFromObject matches by identity.
        return v;
    }

    /**
     * @param imageName 图片名称
     * @return 图片View
     * @Description 创建图片。
     */
    private View createPageView(String imageName) {
        Bitmap bitmap = loadBitmap(imageName);
        if (bitmap == null) {
            return null;
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        ImageView view = new ImageView(context);
        view.setLayoutParams(params);
        view.setImageBitmap(bitmap);
        // FIT_XY stretches the image to fill the view whatever its aspect ratio.
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        return view;
    }

    /**
     * @param imageName 图片名称
     * @Description 读取assets目录下的图片文件
     */
    private Bitmap loadBitmap(String imageName) {
        Bitmap bitmap = null;
        AssetManager am = context.getResources().getAssets();
        try {
            InputStream is = am.open("guide" + File.separator + imageName);
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Stays null when opening fails or the stream cannot be decoded, which createPageView
        // turns into a missing page.
        return bitmap;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }
}
