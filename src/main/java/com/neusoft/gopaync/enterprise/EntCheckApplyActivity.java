/*
 * Shows two actions for one company handed over by the launching screen: a query request and an
 * apply request, both sent through EnterpriseApi with the company code, operator id and SI type
 * read from companyAuthInfo. Each request builds its own cookie-carrying service and shares the
 * single progressDialog, which is shown before the call and hidden in both callbacks. A query
 * result opens EntQueryCheckActivity with the company and the result. An apply request first needs
 * the user's confirmation, and success is reported in an alert only when the server answers "OK".
 * Failures with a code from -9 to 9 and a non-empty message are shown through showAlert, and every
 * failure is logged.
 */
package com.neusoft.gopaync.enterprise;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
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
import com.neusoft.gopaync.enterprise.data.CompanyCheck;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;

import java.util.List;

import retrofit.client.Header;

/**
 * 企业单位 - 查询核定/申报核定
 */
public class EntCheckApplyActivity extends SiActivity {
    private RelativeLayout queryCheckLayout;
    private RelativeLayout queryApplyLayout;
    /**
     * Shared by queryCheck and queryApply; each shows it only when it is not already showing, so a
     * second tap while a request is running does not stack dialogs.
     */
    private LoadingDialog2 progressDialog;
    /**
     * Set once in loadAuthInfo from the launching intent; every request reads its identifiers, and
     * queryCheck forwards it to the next screen.
     */
    private CompanyAuthInfoEntity companyAuthInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ent_checkapply);

        // Order matters: initView finds the layouts that initEvent attaches listeners to, and
        // initData loads companyAuthInfo before any click can send a request.
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        // 查询核定
        queryCheckLayout = (RelativeLayout) findViewById(R.id.layoutQueryCheck);
        // 申报核定
        queryApplyLayout = (RelativeLayout) findViewById(R.id.layoutQueryApply);
        // 进度提示框
        progressDialog = LoadingDialog2.createProgrssDialog(this);
    }

    /**
     * Loads the company before building the action bar, whose back button simply finishes this
     * screen.
     */
    @Override
    protected void initData() {
        // 加载参数
        loadAuthInfo();

        // 初始化actionBar
        ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, getResources().getString(R.string.activity_ent_entry_query1));
    }

    @Override
    protected void initEvent() {
        // 查询核定
        queryCheckLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryCheck();
            }
        });
        // 申报核定
        queryApplyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the query tile, the apply tile goes through a confirmation dialog before
                // anything is sent.
                showApplyConfirm();
            }
        });
    }

    /**
     * 加载参数
     */
    private void loadAuthInfo() {
        // 接收参数
        Intent intent = getIntent();
        // Without a launching intent there is no company to act on, so the screen is closed.
        if (intent == null) finish();

        // The key "CompanyAuthInfoEntity" must match the one the caller uses; EntEntryActivity
        // puts the selected company under the same key, and getSerializableExtra yields null when
        // the extra is absent.
        companyAuthInfo = (CompanyAuthInfoEntity) intent.getSerializableExtra("CompanyAuthInfoEntity");
    }

    /**
     * 查询核定
     */
    private void queryCheck() {
        // A fresh CookieStore and service are built per request, so each call uses the stored
        // session cookies and the base URL loaded from HttpUrlStore at that moment.
        CookieStore cookieStore = new CookieStore(this);
        EnterpriseApi service = new ServiceBuilder<EnterpriseApi>(
                this, HttpUrlStore.loadBaseHttpUrl(this), EnterpriseApi.class)
                .setCookie(cookieStore).create();

        // If no service can be built, nothing is sent and the loading dialog is never shown, so no
        // callback is needed to hide it.
        if (service == null) {
            return;
        }

        if (progressDialog != null && !progressDialog.isShow()) {
            progressDialog.showLoading(getResources().getString(R.string.activity_ent_entry_check_loading));
        }

        // The server is identified by company code, operator id and SI type, and the response body
        // is parsed into a CompanyCheck.
        service.queryCheck(companyAuthInfo.getCompanyCode(), companyAuthInfo.getOperatorId(),
                companyAuthInfo.getSiType(), new ApiCallback<CompanyCheck>(this, CompanyCheck.class) {
                    @Override
                    public void onSuccess(int i, List<Header> headers, CompanyCheck companyCheck) {
                        if (progressDialog != null && progressDialog.isShow()) {
                            progressDialog.hideLoading();
                        }

                        // A null result only closes the dialog; no screen opens and no message is
                        // shown.
                        if (companyCheck != null) {
                            // Both the company and the query result travel to
                            // EntQueryCheckActivity, under the keys "CompanyAuthInfoEntity" and
                            // "CompanyCheck".
                            Intent intent = new Intent();
                            intent.putExtra("CompanyAuthInfoEntity", companyAuthInfo);
                            intent.putExtra("CompanyCheck", companyCheck);
                            intent.setClass(EntCheckApplyActivity.this, EntQueryCheckActivity.class);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onFailure(int i, List<Header> headers, int errCode, String errMsg, Throwable e) {
                        // Only codes strictly between -10 and 10 reach the user, and only with a
                        // non-empty message: errCode 3 with text shows an alert, while errCode 10
                        // or -10 is only logged.
                        if (errCode > -10 && errCode < 10) {
                            // 标准错误码时弹框提示错误信息
                            if (StringUtils2.isNotEmpty(errMsg)) {
                                showAlert(errMsg);
                            }
                        }
                        // 错误信息记录到log中
                        Logger.e(EntCheckApplyActivity.class, errMsg);

                        // Hidden here as well as in onSuccess, so a failed request does not leave
                        // the loading dialog on screen.
                        if (progressDialog != null && progressDialog.isShow()) {
                            progressDialog.hideLoading();
                        }
                    }
                });
    }

    /**
     * 申报核定确认
     */
    private void showApplyConfirm() {
        // cancelable(false) means the back key or a touch outside cannot close it; the user must
        // choose confirm or cancel.
        new MaterialDialog.Builder(this)
                .title(R.string.prompt_alert)
                .content(R.string.activity_ent_entry_apply_confirm)
                .positiveText(R.string.action_confirm)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The request starts before this dialog is dismissed, and queryApply shows
                        // its own loading dialog.
                        queryApply();
                        dialog.dismiss();
                    }
                })
                .negativeText(R.string.action_cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .cancelable(false)
                .show();
    }

    /**
     * 申报核定
     */
    private void queryApply() {
        CookieStore cookieStore = new CookieStore(this);
        EnterpriseApi service = new ServiceBuilder<EnterpriseApi>(
                this, HttpUrlStore.loadBaseHttpUrl(this), EnterpriseApi.class)
                .setCookie(cookieStore).create();

        if (service == null) {
            return;
        }

        if (progressDialog != null && !progressDialog.isShow()) {
            progressDialog.showLoading(getResources().getString(R.string.activity_ent_entry_apply_loading));
        }

        // Same identifiers and service setup as queryCheck, but the body is read as a plain
        // String.
        service.queryApply(companyAuthInfo.getCompanyCode(), companyAuthInfo.getOperatorId(),
                companyAuthInfo.getSiType(), new ApiCallback<String>(this, String.class) {
                    @Override
                    public void onSuccess(int i, List<Header> headers, String result) {
                        if (progressDialog != null && progressDialog.isShow()) {
                            progressDialog.hideLoading();
                        }

                        // Only the exact string "OK" counts as success; any other value, null
                        // included, just hides the loading dialog without a message.
                        if ("OK".equals(result)) {
                            showAlert(EntCheckApplyActivity.this.getResources().getString(R.string.activity_ent_entry_apply_success));
                        }
                    }

                    @Override
                    public void onFailure(int i, List<Header> headers, int errCode, String errMsg, Throwable e) {
                        if (errCode > -10 && errCode < 10) {
                            // 标准错误码时弹框提示错误信息
                            if (StringUtils2.isNotEmpty(errMsg)) {
                                showAlert(errMsg);
                            }
                        }
                        // 错误信息记录到log中
                        Logger.e(EntCheckApplyActivity.class, errMsg);

                        if (progressDialog != null && progressDialog.isShow()) {
                            progressDialog.hideLoading();
                        }
                    }
                });
    }

    /**
     * 警告提示
     *
     * @param msg 提示内容
     */
    private void showAlert(String msg) {
        // One-button alert used for both server errors and the apply success; like the
        // confirmation it cannot be dismissed with the back key.
        new MaterialDialog.Builder(this)
                .title(R.string.prompt_alert)
                .content(msg)
                .positiveText(R.string.action_confirm)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .cancelable(false)
                .show();
    }
}
