/*
 * Fixes the setup order for subclasses: onCreate sets the layout from getLayoutId, then runs
 * initView, initData and initEvent in that order. The three hooks default to empty, so a subclass
 * overrides only the ones it needs.
 */
package com.neusoft.gopaync.base;

import android.os.Bundle;

import com.neusoft.gopaync.core.ui.activity.SiActivity;

/**
 * <p>
 * 通用基类Activity
 */
public abstract class SiBaseActivity extends SiActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(getLayoutId());

        initView();

        initData();

        initEvent();
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEvent() {

    }

    protected abstract int getLayoutId();
}
