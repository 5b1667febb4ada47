/*
 * Home tab that hands its screen over to a web view fragment showing the interaction page under
 * the configured base URL. onActivityCreated, setUserVisibleHint and setData all go through
 * loadData. loadData posts the swap to run one second later, and startWebview commits it into the
 * host's realtabcontent container. Two flags stop loadData from scheduling again: pending marks a
 * swap already queued, and loaded marks one already committed.
 */
package com.neusoft.gopaync.home.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.core.ui.activity.v4.SiHomeFragment;
import com.neusoft.gopaync.jtjWeb.fragment.JTJWebViewFragmentCZ;

/**
 * A simple {@link Fragment} subclass.
 */
public class InteractFragment extends SiHomeFragment {
    private View rootView;
    /**
     * Set by startWebview after the transaction is committed; once true, loadData stops scheduling
     * replacements.
     */
    private boolean loaded = false;
    /** True while a delayed replace posted by loadData() has not yet run. */
    private boolean pending = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home_interact, container, false);
        initView();
        initData();
        initListener();
        isPrepared = true;
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            loadData();
        }
    }

    public void setData(){
        loadData();
    }

    @Override
    protected void loadData() {
        // rootView is still null before onCreateView, so a setUserVisibleHint call that arrives
        // that early does nothing. The onActivityCreated call made later picks the work up.
        if (rootView != null && !loaded && !pending) {
            pending = true;
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // Cleared before the activity check, so a run that finds the fragment detached
                    // leaves loaded false and lets a later loadData call schedule again.
                    pending = false;
                    if (getActivity() != null) {
                        String url = HttpUrlStore.loadCmclHttpUrl(getActivity()) + "/hudong/view/12333hudong.html";
                        startWebview(getActivity(), url, "互动", null);
                    }

                }
            }, 1000);
        }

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

    public void startWebview(Context ctx, String url, String title, String share) {
        // ctx is cast to Activity, so passing any other Context throws ClassCastException.
        FragmentManager fragmentManager = ((Activity) ctx).getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        new JTJWebViewFragmentCZ(ctx, url, title, share);
        Fragment fragment = JTJWebViewFragmentCZ.newInstance(ctx, url, title, share);
        // The web fragment takes the place of whatever the realtabcontent container holds, and
        // addToBackStack lets Back undo the replacement.
        transaction.replace(R.id.realtabcontent, fragment, "JTJWebViewFragment");
        transaction.addToBackStack(null);
        // commitAllowingStateLoss lets the commit go through even if the activity has already
        // saved its state, which can happen because the Runnable runs a second after it was
        // scheduled.
        transaction.commitAllowingStateLoss();
        loaded = true;
    }

}
