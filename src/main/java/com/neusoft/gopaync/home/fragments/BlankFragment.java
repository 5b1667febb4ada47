/*
 * Placeholder home tab that shows a bare View, leaves every init hook and loadData empty, and
 * still runs the SiHomeFragment setup sequence, so the inherited isPrepared flag is set before
 * lazyLoad is called.
 */
package com.neusoft.gopaync.home.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.neusoft.gopaync.core.ui.activity.v4.SiHomeFragment;

/**
 * A simple {@link Fragment} subclass.
 */
public class BlankFragment extends SiHomeFragment {
    private View rootView;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable 
        Bundle savedInstanceState) {
        // A plain View created from the host activity stands in for an inflated layout, so this
        // tab draws nothing.
        rootView = new View(getActivity());
        initView();
        initData();
        initListener();
        isPrepared = true;
        lazyLoad();
        return rootView;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void loadData() {

    }

}
