/*
 * Shows the companies bound to the session in a pull-to-refresh list and opens EntAuthActivity to
 * add one. companyList is created once and shared with CompanyAuthAdapter: each load clears it,
 * refills it in place and notifies the adapter, so the list must never be reassigned. The first
 * load, with refresh set to true, opens EntAuthActivity automatically when no company comes back.
 * The action bar's add button opens it directly. A RESULT_OK from EntAuthActivity reloads the list
 * without that automatic open.
 */
package com.neusoft.gopaync.enterprise;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopaync.enterprise.adapter.CompanyAuthAdapter;
import com.neusoft.gopaync.enterprise.api.EnterpriseApi;
import com.neusoft.gopaync.enterprise.data.CompanyAuthInfoEntity;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;

/**
 * 企业单位 - 企业列表
 */
public class EntListActivity extends SiActivity {
    // 企业列表
    private PullToRefreshListView listView;
    /**
     * The ListView wrapped by the pull-to-refresh view; the empty layout is attached to it.
     */
    private ListView innerListView;
    // 空白提示框
    private RelativeLayout emptyLayout;
    // 适配器
    private CompanyAuthAdapter adapter;
    // 企业列表
    private List<CompanyAuthInfoEntity> companyList;

    // 进度提示框
    private LoadingDialog2 progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ent_list);

        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        listView = (PullToRefreshListView) findViewById(R.id.entListView);
        innerListView = listView.getRefreshableView();
        // Refresh is triggered only by pulling down from the top of the list.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setScrollingWhileRefreshingEnabled(true);
        emptyLayout = (RelativeLayout) findViewById(R.id.emptyView);
        progressDialog = LoadingDialog2.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        ActionBarHelper.getTitleBackAddActionBar(getSupportActionBar(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The back button goes through onBackPressed rather than calling finish
                        // directly.
                        onBackPressed();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startAuthActivity();
                    }
                },
                getResources().getString(R.string.activity_ent_list_title));

        // Must exist before initEvent hands it to the adapter, which keeps this same instance.
        companyList = new ArrayList<CompanyAuthInfoEntity>();
    }

    @Override
    protected void initEvent() {
        adapter = new CompanyAuthAdapter(this, companyList);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull always loads with refresh set to false, so pulling never opens the
                // authentication screen on its own.
                refreshCompanyList();
            }
        });

        // 首次加载企业列表，为空时进入企业认证
        loadCompanyList(true);
    }

    /**
     * 刷新列表
     */
    private void refreshCompanyList() {
        loadCompanyList(false);
    }

    /**
     * 加载企业列表
     */
    private void loadCompanyList(final boolean refresh) {
        CookieStore cookieStore = new CookieStore(this);
        EnterpriseApi service = new ServiceBuilder<EnterpriseApi>(
                this, HttpUrlStore.loadBaseHttpUrl(this), EnterpriseApi.class)
                .setCookie(cookieStore).create();

        if (service == null) {
            // Stops the pull indicator even though no request is sent, so the list does not stay
            // in the refreshing state.
            listView.onRefreshComplete();
            return;
        }

        if (progressDialog != null && !progressDialog.isShow()) {
            progressDialog.showLoading(null);
        }

        service.getList(new ApiCallback<List<CompanyAuthInfoEntity>>(this, new TypeReference<List<CompanyAuthInfoEntity>>() {
        }) {
            @Override
            public void onSuccess(int i, List<Header> headers, List<CompanyAuthInfoEntity> data) {
                // Cleared and refilled rather than replaced, because the adapter holds this exact
                // list object.
                companyList.clear();
                companyList.addAll(data);
                adapter.notifyDataSetChanged();

                listView.onRefreshComplete();
                // 设置空白提示框
                if (companyList.isEmpty()) {
                    // Attached only once the list is empty; after that ListView itself switches
                    // between the empty view and the rows as the adapter count changes.
                    innerListView.setEmptyView(emptyLayout);
                }

                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }

                // Auto-open happens only on the first load and only for an empty result: an empty
                // first load opens EntAuthActivity, while an empty pull-refresh just shows the
                // empty view.
                if (refresh && companyList.size() == 0) {
                    // The Runnable is posted to the current thread's looper 100 ms later, after
                    // the loading dialog has been hidden.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            startAuthActivity();
                        }
                    }, 100);
                }
            }

            @Override
            public void onFailure(int i, List<Header> headers, int errCode, String errMsg, Throwable e) {
                if (errCode > -10 && errCode < 10) {
                    // 标准错误码时Toast提示错误信息
                    if (StringUtils2.isNotEmpty(errMsg)) {
                        Toast.makeText(EntListActivity.this, errMsg, Toast.LENGTH_LONG).show();
                    }
                }
                // 错误信息记录到log中
                Logger.e(EntListActivity.class, errMsg);
                // On failure the previous rows stay as they were; only the indicator and dialog
                // are cleared.
                listView.onRefreshComplete();

                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
            }
        });
    }

    private void startAuthActivity() {
        Intent intent = new Intent();
        intent.setClass(EntListActivity.this, EntAuthActivity.class);
        // Request code 0 ties the result back to onActivityResult, whether the screen was opened
        // from the add button or automatically.
        startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 添加完企业认证信息，刷新列表
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            // Only a RESULT_OK return reloads, and it goes through refreshCompanyList, so an empty
            // result here does not reopen EntAuthActivity.
            refreshCompanyList();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
