/*
 * Shows a company's basic profile fetched from the server. onCreate binds the views and loading
 * dialog, reads the CompanyAuthInfoEntity extra and sets a titled back action bar. queryInfo then
 * sends the company code, operator id and SI type to the enterprise service. A non-null
 * CompanyBasicInfo response fills the name, code, tax number, operator name and phone through
 * showInfo and reveals a fixed tip. A failure may show a toast, is logged, and closes the screen.
 * progressDialog is shown by queryInfo and hidden by either callback or by a back press.
 */
package com.neusoft.gopaync.enterprise;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.enterprise.api.EnterpriseApi;
import com.neusoft.gopaync.enterprise.data.CompanyAuthInfoEntity;
import com.neusoft.gopaync.enterprise.data.CompanyBasicInfo;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;

import java.util.List;

import retrofit.client.Header;

/**
 * 基本资料
 */
public class EntQueryInfoActivity extends SiActivity {
    private TextView entNameView;// 企业名
    private TextView entCodeView;// 企业编码
    private TextView taxView;// 税务登记号
    private TextView nameView;// 经办姓名
    private TextView phoneView;// 联系电话
    private LinearLayout warmlyLayout;// 温馨提示
    private TextView tipContentView;// 温馨提示内容
    private LoadingDialog2 progressDialog;// 查询Dialog
    /**
     * Supplied by the launching intent and used only to build the request, since every displayed
     * field comes from the response.
     */
    private CompanyAuthInfoEntity authInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ent_info);
        // initView must run first so progressDialog exists before initEvent starts the query, and
        // initData must set authInfo before queryInfo reads it.
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        entNameView = (TextView) findViewById(R.id.textViewEntName);
        entCodeView = (TextView) findViewById(R.id.textViewEntCode);
        taxView = (TextView) findViewById(R.id.textViewTex);
        nameView = (TextView) findViewById(R.id.textViewName);
        phoneView = (TextView) findViewById(R.id.textViewPhone);
        warmlyLayout = (LinearLayout) findViewById(R.id.layoutWarmly);
        tipContentView = (TextView) warmlyLayout.findViewById(R.id.textViewTipContent);

        progressDialog = LoadingDialog2.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        loadIntentData();
        ActionBarHelper
                .getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }, getResources().getString(R.string.activity_ent_info_title));
    }

    @Override
    protected void initEvent() {
        queryInfo();
    }

    @Override
    public void onBackPressed() {
        // A back press while loading hides the dialog and keeps the screen open. The request is
        // not cancelled here, so a late success still fills the views and a late failure still
        // finishes the activity.
        if (progressDialog != null && progressDialog.isShow()){
            progressDialog.hideLoading();
            return;
        }
        super.onBackPressed();
    }

    /**
     * 获得启动剩余参数
     */
    private void loadIntentData(){
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }
        authInfo = (CompanyAuthInfoEntity)intent.getSerializableExtra("CompanyAuthInfoEntity");
    }

    /**
     * 查询
     */
    private void queryInfo(){
        CookieStore cookieStore = new CookieStore(this);
        EnterpriseApi service = new ServiceBuilder<EnterpriseApi>(this,
                HttpUrlStore.loadBaseHttpUrl(this),
                EnterpriseApi.class).setCookie(cookieStore).create(); // 创建服务
        // No service means no dialog and no request; the screen stays open with its initial view
        // contents.
        if (service == null){
            return;
        }

        if (progressDialog != null && !progressDialog.isShow()) {
            progressDialog.showLoading(null);
        }

        service.queryInfo(authInfo.getCompanyCode(),
                authInfo.getOperatorId(),
                authInfo.getSiType(),
                new ApiCallback<CompanyBasicInfo>(this, CompanyBasicInfo.class) {
                    @Override
                    public void onSuccess(int statusCode, List<Header> headers,
                                          CompanyBasicInfo result) {
                        // The dialog is hidden after the null check, so it is hidden whether or
                        // not a body arrived.
                        if (result != null) {
                            showInfo(result);
                        }

                        if (progressDialog != null && progressDialog.isShow()) {
                            progressDialog.hideLoading();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, List<Header> headers,
                                          int code, String msg, Throwable error) {
                        // Codes strictly between -10 and 10 with a non-empty message appear as a
                        // long toast; -9 and 9 qualify, but -10 and 10 do not. The message is
                        // logged in every case, and the activity then finishes, so a failed load
                        // does not leave an empty profile on screen.
                        if (code > -10 && code < 10 && StringUtils2.isNotEmpty(msg)) {
                            Toast.makeText(EntQueryInfoActivity.this, msg, Toast.LENGTH_LONG)
                                    .show();
                        }
                        // 日志处理
                        Logger.e(EntQueryInfoActivity.class, msg);

                        if (progressDialog != null && progressDialog.isShow()) {
                            progressDialog.hideLoading();
                        }
                        finish();
                    }
                });
    }

    /**
     * 显示查询结果
     */
    private void showInfo(CompanyBasicInfo arrearage){
        // Each view is null-checked, so a layout without that id is skipped. The tip text here is
        // a fixed resource string, unlike the arrears screen, which takes its tip from the
        // response.
        if (entNameView != null){
            entNameView.setText(arrearage.getCompanyName());
        }

        if (entCodeView != null){
            entCodeView.setText(arrearage.getCompanyCode());
        }

        if (taxView != null){
            taxView.setText(arrearage.getTaxNo());
        }

        if (nameView != null){
            nameView.setText(arrearage.getOperatorName());
        }

        if (phoneView != null){
            phoneView.setText(arrearage.getPhone());
        }

        if (warmlyLayout != null){
            warmlyLayout.setVisibility(View.VISIBLE);
            if (tipContentView != null){
                tipContentView.setText(getResources().getString(R.string.activity_ent_info_tip));
            }
        }
    }
}
