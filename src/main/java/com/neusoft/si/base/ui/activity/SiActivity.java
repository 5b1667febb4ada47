package com.neusoft.si.base.ui.activity;

import android.app.Activity;
import android.widget.Toast;

/**
 * Activity 基类（平台 Activity，标题栏用 getActionBar()）。
 * <p>
 * Subclasses set their layout in onCreate and call initView, initData and initEvent themselves.
 */
public abstract class SiActivity extends Activity {

    /**
     * 初始化控件
     */
    public abstract void initView();

    /**
     * 初始化数据
     */
    public abstract void initData();

    /**
     * 初始化事件
     */
    public abstract void initEvent();

    /**
     * 显示短时提示
     */
    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
