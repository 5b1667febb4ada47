package com.neusoft.gopaync.core.ui.activity.v4;

import android.support.v4.app.Fragment;

/**
 * Fragment基类
 * <p>
 * Subclasses build their view in onCreateView and call the set-up steps they override themselves;
 * the steps here do nothing by default. setData is how the host hands a fragment its data.
 */
public abstract class SiFragment extends Fragment {

    /**
     * 初始化控件
     */
    protected void initView() {
    }

    /**
     * 初始化控件
     */
    protected void initViews() {
    }

    /**
     * 查找控件
     */
    protected void findViews() {
    }

    /**
     * 初始化数据
     */
    protected void initData() {
    }

    /**
     * 初始化适配器
     */
    protected void initAdapter() {
    }

    /**
     * 初始化监听
     */
    protected void initListeners() {
    }

    /**
     * 设置数据
     */
    public abstract <T> void setData(T data);
}
