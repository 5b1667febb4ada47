/*
 * Entry screen for the enterprise functions: on creation it fetches the session's company list,
 * selects the first company and shows its name. Tapping the name opens EntSelectActivity with the
 * current selection and the full list, and the company returned in onActivityResult replaces the
 * selection. Each of the three function tiles passes selectedCompany to its own screen under the
 * key "CompanyAuthInfoEntity", or shows an error toast while nothing is selected. An empty list or
 * a failed request closes the screen, because every function here needs a company.
 */
package com.neusoft.gopaync.enterprise;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import com.neusoft.gopaync.enterprise.api.EnterpriseApi;
import com.neusoft.gopaync.enterprise.data.CompanyAuthInfoEntity;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;

/**
 * 企业单位 - 功能入口
 */
public class EntEntryActivity extends SiActivity {
    // 企业名称区域
    private RelativeLayout entNameLayout;
    // 单位名称
    private TextView entNameText;
    // 查询核定、申报核定
    private RelativeLayout querySheetLayout;
    // 缴费查询
    private RelativeLayout queryBillLayout;
    // 资料查询
    private RelativeLayout queryInfoLayout;
    // 进度提示框
    private LoadingDialog2 progressDialog;

    // 企业列表
    private List<CompanyAuthInfoEntity> companyList = null;
    // 选择的企业对象
    private CompanyAuthInfoEntity selectedCompany = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ent_entry);

        // initEvent runs last because it both attaches the listeners and starts the list request.
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        // 单位名称区域
        entNameLayout = (RelativeLayout) findViewById(R.id.layoutEntName);
        // 单位名称
        entNameText = (TextView) findViewById(R.id.textViewEntName);
        // 查询核定、申报核定
        querySheetLayout = (RelativeLayout) findViewById(R.id.layoutQuerySheet);
        // 缴费查询
        queryBillLayout = (RelativeLayout) findViewById(R.id.layoutQueryBill);
        // 资料查询
        queryInfoLayout = (RelativeLayout) findViewById(R.id.layoutQueryInfo);
        // 进度提示框
        progressDialog = LoadingDialog2.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        // 初始化actionBar
        ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, getResources().getString(R.string.activity_ent_entry_title));
    }

    @Override
    protected void initEvent() {
        // 单位名称切换
        entNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("CompanyAuthInfoEntity", selectedCompany);
                // The cast is needed because Intent has no List overload; companyList is either
                // null (before the list loads) or the ArrayList built in onSuccess, which is
                // Serializable.
                intent.putExtra("EntList", (Serializable) companyList);
                intent.setClass(EntEntryActivity.this, EntSelectActivity.class);
                // Request code 0 is the value onActivityResult checks for.
                startActivityForResult(intent, 0);
            }
        });

        // 查询核定 申报核定
        querySheetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectedCompany stays null until loadCompanyList succeeds, so taps made while
                // the list is still loading only show the error toast.
                if (selectedCompany != null) {
                    Intent intent = new Intent();
                    intent.putExtra("CompanyAuthInfoEntity", selectedCompany);
                    intent.setClass(EntEntryActivity.this, EntCheckApplyActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(EntEntryActivity.this, getResources().getString(R.string.activity_ent_entry_err), Toast.LENGTH_LONG).show();
                }
            }
        });

        // 缴费查询
        queryBillLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedCompany != null) {
                    Intent intent = new Intent();
                    intent.putExtra("CompanyAuthInfoEntity", selectedCompany);
                    intent.setClass(EntEntryActivity.this, EntQueryBillActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(EntEntryActivity.this, getResources().getString(R.string.activity_ent_entry_err), Toast.LENGTH_LONG).show();
                }
            }
        });

        // 资料查询
        queryInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedCompany != null) {
                    Intent intent = new Intent();
                    intent.putExtra("CompanyAuthInfoEntity", selectedCompany);
                    intent.setClass(EntEntryActivity.this, EntQueryInfoActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(EntEntryActivity.this, getResources().getString(R.string.activity_ent_entry_err), Toast.LENGTH_LONG).show();
                }
            }
        });

        // The company list is requested once per creation of this activity, after all listeners
        // are in place.
        loadCompanyList();
    }

    /**
     * 加载企业列表
     */
    private void loadCompanyList() {
        CookieStore cookieStore = new CookieStore(this);
        EnterpriseApi service = new ServiceBuilder<EnterpriseApi>(
                this, HttpUrlStore.loadBaseHttpUrl(this), EnterpriseApi.class)
                .setCookie(cookieStore).create();

        if (service == null) {
            return;
        }

        if (progressDialog != null && !progressDialog.isShow()) {
            // No message text is given, unlike the check and apply requests that pass a string
            // resource.
            progressDialog.showLoading(null);
        }

        // The anonymous TypeReference subclass keeps the generic element type, so Jackson parses
        // the JSON array into CompanyAuthInfoEntity objects.
        service.getList(new ApiCallback<List<CompanyAuthInfoEntity>>(this, new TypeReference<List<CompanyAuthInfoEntity>>() {
        }) {
            @Override
            public void onSuccess(int i, List<Header> headers, List<CompanyAuthInfoEntity> data) {
                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }

                // The data is copied into a new ArrayList, so the list later passed to
                // EntSelectActivity is this activity's own Serializable list.
                if (data != null && data.size() > 0) {
                    companyList = new ArrayList<CompanyAuthInfoEntity>();
                    companyList.addAll(data);
                    // The first entry is the default selection: with three companies returned, the
                    // first one's name is shown until the user picks another.
                    selectedCompany = data.get(0);
                    if (entNameText != null) {
                        entNameText.setText(selectedCompany.getCompanyName());
                    }
                } else {
                    // A null or empty list leaves nothing to select, so the user gets a toast and
                    // the screen closes.
                    Toast.makeText(EntEntryActivity.this, getResources().getString(R.string.activity_ent_entry_listerr), Toast.LENGTH_LONG).show();
                    finish();
                }
            }

            @Override
            public void onFailure(int i, List<Header> headers, int errCode, String errMsg, Throwable e) {
                // Same -9 to 9 filter as the other enterprise screens, but shown as a toast
                // instead of a dialog.
                if (errCode > -10 && errCode < 10) {
                    // 标准错误码时Toast提示错误信息
                    if (StringUtils2.isNotEmpty(errMsg)) {
                        Toast.makeText(EntEntryActivity.this, errMsg, Toast.LENGTH_LONG).show();
                    }
                }
                // 错误信息记录到log中
                Logger.e(EntListActivity.class, errMsg);

                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
                // Any failure closes the screen after the dialog is hidden, whether or not a
                // message was shown.
                finish();
            }
        });
    }

    /**
     * Only request code 0 with RESULT_OK changes the selection; cancelling the picker keeps the
     * current company.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 选择单位后，更新单位名称
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            // The result intent must carry the chosen company under "CompanyAuthInfoEntity", the
            // same key used when opening the picker.
            selectedCompany = (CompanyAuthInfoEntity) data.getSerializableExtra("CompanyAuthInfoEntity");
            if (entNameText != null) {
                entNameText.setText(selectedCompany.getCompanyName());
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
