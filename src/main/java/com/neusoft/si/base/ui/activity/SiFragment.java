package com.neusoft.si.base.ui.activity;

import android.app.Fragment;

/**
 * Fragment 基类（平台 Fragment）。
 * <p>
 * Subclasses call initView and initEvent themselves when their view is built; setData is how the
 * host hands a fragment its data.
 */
public abstract class SiFragment extends Fragment {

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
     * 设置数据
     */
    public abstract <T> void setData(T data);
}
