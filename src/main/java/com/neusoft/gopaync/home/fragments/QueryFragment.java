/*
 * Shows a fixed menu of six query rows under a toolbar and opens a server page in the host
 * activity when a row is tapped. onCreateView inflates the layout and runs initViews, initData and
 * initListeners in that order. initViews finds the toolbar, the rows and the hosting activity.
 * initData writes the toolbar title, and initListeners wires each row. A tap passes the code "3y",
 * a page address built from HttpUrlStore's configured base plus a path, and a title string to
 * HomeActivity.executeFunc. Nothing is fetched here; loadData is empty.
 */
package com.neusoft.gopaync.home.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.core.ui.activity.v4.SiHomeFragment;
import com.neusoft.gopaync.home.HomeActivity;

/**
 * 便民查询
 */
public class QueryFragment extends SiHomeFragment {

    private View rootView;
    private Toolbar toolbar;

    private RelativeLayout drugLayout;
    private RelativeLayout medicalLayout;
    private RelativeLayout storeLayout;
    private RelativeLayout govLayout;
    private RelativeLayout careLayout;
    private RelativeLayout comLayout;

    /**
     * Hosting activity, captured in initViews. The click handlers cast it to HomeActivity, so a
     * tap throws ClassCastException if this fragment sits in any other activity.
     */
    private Context context;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home_query, container, false);
        // initData and initListeners read the toolbar, rows and context set here, so this call
        // must come first.
        initViews();
        initData();
        initListeners();

        // The ready flag is raised only after every view and listener exists, and before the base
        // lazyLoad is called.
        isPrepared = true;
        super.lazyLoad();

        return rootView;
    }

    @Override
    protected void initViews() {
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);

        drugLayout = (RelativeLayout) rootView.findViewById(R.id.layoutDrug);
        medicalLayout = (RelativeLayout) rootView.findViewById(R.id.layoutMedical);

        storeLayout = (RelativeLayout) rootView.findViewById(R.id.layoutStore);
        govLayout = (RelativeLayout) rootView.findViewById(R.id.layoutGov);

        careLayout = (RelativeLayout) rootView.findViewById(R.id.layoutCare);
        comLayout = (RelativeLayout) rootView.findViewById(R.id.layoutCom);

        context = getActivity();
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void initData() {
        // The title view is looked up inside the toolbar rather than the root, so the toolbar
        // layout must contain textViewTitle.
        TextView textView = (TextView) toolbar.findViewById(R.id.textViewTitle);
        textView.setText(context.getString(R.string.main_tab_title_interact));
    }

    @Override
    protected void initListeners() {
        // All six handlers share one shape and differ only in page path and title. The base
        // address is read at tap time, so a changed configuration applies on the next tap.
        drugLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) context).executeFunc("3y",
                        HttpUrlStore.loadCmclHttpUrl(context) + "/businessQuery/drugcx.html",
                        getString(R.string.main_query_drug));
            }
        });
        medicalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) context).executeFunc("3y",
                        HttpUrlStore.loadCmclHttpUrl(context) + "/businessQuery/itemcx.html",
                        getString(R.string.main_query_medical));
            }
        });
        storeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) context).executeFunc("3y",
                        HttpUrlStore.loadCmclHttpUrl(context) + "/businessQuery/drugstorecx.html",
                        getString(R.string.main_query_store));
            }
        });
        govLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) context).executeFunc("3y",
                        HttpUrlStore.loadCmclHttpUrl(context) + "/businessQuery/medicalcx.html",
                        getString(R.string.main_query_gov));
            }
        });
        careLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) context).executeFunc("3y",
                        HttpUrlStore.loadCmclHttpUrl(context) + "/businessQuery/nursecx.html",
                        getString(R.string.main_query_care));
            }
        });
        comLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) context).executeFunc("3y",
                        HttpUrlStore.loadCmclHttpUrl(context) + "/businessQuery/companycx.html",
                        getString(R.string.main_query_com));
            }
        });
    }

    /**
     * Delegates to loadData, which is empty in this fragment, so the call has no visible effect.
     */
    public void setData() {
        loadData();
    }

}
