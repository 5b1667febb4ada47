/*
 * Shows a swipeable guide built from the image files in the assets "guide" folder, then opens the
 * home screen. onCreate finds the views, lists the guide images and sets up the indicator icons.
 * It then goes straight home when no image is listed, or wires the enter button and the pager.
 * Page changes flow from the pager into selectPage, which keeps currentPosition, the disabled
 * indicator and the enter button's visibility in step. The back key does nothing, so the enter
 * button is the way forward once images exist.
 */
package com.neusoft.gopaync.init;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.home.HomeActivity;
import com.neusoft.gopaync.init.adapter.WelcomeViewPagerAdapter;

import java.io.IOException;

/**
 * 欢迎画面类
 */
public class WelcomeActivity extends SiActivity implements ViewPager.OnPageChangeListener {
    // 引导图名称数组
    private String[] guideImages = null;
    // 导航图标
    private ImageView[] indicators;
    // 引导页
    private ViewPager viewPager;
    // 引导页适配器
    private WelcomeViewPagerAdapter adapter;
    // 当前页位置
    private int currentPosition;
    // 按钮显示动画
    private Animation showAnimation;
    // 按钮隐藏动画
    private Animation hideAnimation;
    // 进入按钮
    private Button button;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        initView();
        initData();
        // guideImages stays null when listing the assets fails, so both a failed listing and an
        // empty folder skip the guide and leave at once.
        if (guideImages == null || guideImages.length == 0) {
            goHome();
        } else {
            initEvent();
        }
    }

    @Override
    protected void initView() {
        button = (Button) findViewById(R.id.buttonWel);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        showAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_show);
        hideAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_hide);
    }

    @Override
    protected void initData() {
        try {
            // Only file names are kept here; the adapter opens each one under the same folder when
            // it builds a page.
            guideImages = getResources().getAssets().list("guide");
            initIndicators();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initEvent() {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goHome();
            }
        });
        adapter = new WelcomeViewPagerAdapter(this, guideImages);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);
    }

    private void selectPage(int position) {
        // Out-of-range positions and reselecting the current page return early, so the indicator
        // swap below never disables and re-enables the same icon.
        if (position < 0 || position > guideImages.length - 1
                || currentPosition == position) {
            return;
        }

        // The button shows only on the last page; with three images it appears at position 2 and
        // hides again on moving back to 1.
        if (position == indicators.length - 1) {
            if (button.getVisibility() != View.VISIBLE) {
                button.setVisibility(View.VISIBLE);
                button.startAnimation(showAnimation);
            }
        } else {
            if (button.getVisibility() == View.VISIBLE) {
                button.startAnimation(hideAnimation);
                button.setVisibility(View.INVISIBLE);
            }
        }

        // A disabled indicator marks the selected page, so the new one is disabled and the
        // previous one re-enabled before currentPosition moves on.
        indicators[position].setEnabled(false);
        indicators[currentPosition].setEnabled(true);
        currentPosition = position;
    }

    /**
     * 初始化导航图标，第一个设为选中状态
     */
    private void initIndicators() {
        // 没有引导图时不初始化导航图标
        if (guideImages == null || guideImages.length == 0) {
            return;
        }
        LinearLayout layout = (LinearLayout) findViewById(R.id.ll);
        indicators = new ImageView[guideImages.length];

        for (int i = 0; i < guideImages.length; i++) {
            // The indicator icons are the first children of the layout with id ll, taken in order,
            // one per guide image.
            indicators[i] = (ImageView) layout.getChildAt(i);
            indicators[i].setEnabled(true);
        }

        // The first page starts selected, matching the pager's starting position.
        currentPosition = 0;
        indicators[currentPosition].setEnabled(false);
    }

    /**
     * 画面遷移（Home画面に遷移する）
     */
    private void goHome() {
        // 页面转向
        Intent intent = new Intent();
        intent.setClass(this, HomeActivity.class);
        startActivity(intent);
        // finish removes the welcome screen, so going back from home does not return here.
        finish();
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        selectPage(position);
    }

    /**
     * 禁用返回键
     */
    @Override
    public void onBackPressed() {
    }
}
