package com.neusoft.gopaync.core.ui.activity.v4;

import android.support.v4.app.Fragment;

/**
 * 首页Tab的Fragment基类（懒加载）
 * <p>
 * A home tab builds its view in onCreateView, raises one of the flags below and then calls
 * lazyLoad (or onViewInitialized). Data is fetched only while the tab is shown to the user:
 * <ul>
 * <li>isPrepared: loadData runs once, the first time the tab is visible with its views ready;
 * isLoaded records that it ran (a tab that loads by itself may set it too).</li>
 * <li>isViewCreated: refreshData runs every time the tab is visible with its views ready.</li>
 * <li>isViewInitialized: refreshLoginState runs every time the tab is visible with its views
 * ready.</li>
 * </ul>
 * Each time the tab becomes visible, refreshFragmentVisibility lets it pass the visibility on to
 * its own child pages.
 */
public abstract class SiHomeFragment extends Fragment {

    /** 视图已创建，可以懒加载 loadData */
    protected boolean isPrepared = false;

    /** loadData 已执行过 */
    protected boolean isLoaded = false;

    /** 视图已创建，可见时执行 refreshData */
    protected boolean isViewCreated = false;

    /** 视图已创建，可见时执行 refreshLoginState */
    protected boolean isViewInitialized = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            lazyLoad();
            onViewInitialized();
            refreshFragmentVisibility();
        }
    }

    /**
     * 懒加载：Tab可见且视图已创建时加载数据
     */
    protected void lazyLoad() {
        if (!getUserVisibleHint()) {
            return;
        }
        if (isPrepared && !isLoaded) {
            isLoaded = true;
            loadData();
        }
        if (isViewCreated) {
            refreshData();
        }
    }

    /**
     * 视图初始化完成：Tab可见时刷新登录状态
     */
    protected void onViewInitialized() {
        if (isViewInitialized && getUserVisibleHint()) {
            refreshLoginState();
        }
    }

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
     * 初始化数据
     */
    protected void initData() {
    }

    /**
     * 初始化数据加载器
     */
    protected void initLoader() {
    }

    /**
     * 初始化监听
     */
    protected void initListener() {
    }

    /**
     * 初始化监听
     */
    protected void initListeners() {
    }

    /**
     * 加载数据（懒加载，仅一次）
     */
    protected void loadData() {
    }

    /**
     * 刷新数据（每次可见）
     */
    protected void refreshData() {
    }

    /**
     * 刷新登录状态（每次可见）
     */
    protected void refreshLoginState() {
    }

    /**
     * 刷新子页面的可见状态（每次可见）
     */
    protected void refreshFragmentVisibility() {
    }
}
