/*
 * Shows one company's arrears query result, fetched from the server. onCreate binds the views and
 * the loading dialog, reads the CompanyAuthInfoEntity extra into authInfo and sets a titled back
 * action bar. It then sends queryBill with the company code, operator id and SI type. A non-null
 * success response is written into the views by showArrearage; a failure may show a toast, is
 * always logged, and closes the screen. The loading dialog is shared state: queryBill shows it,
 * and both callbacks and onBackPressed hide it.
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
import com.neusoft.gopaync.enterprise.data.CompanyArrearage;
import com.neusoft.gopaync.enterprise.data.CompanyAuthInfoEntity;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;

import java.util.List;

import retrofit.client.Header;

public class EntQueryBillActivity extends SiActivity {
    private TextView entNameView;// 企业名
    private TextView resultView;// 操作结果
    private TextView timeView;// 操作时间
    private LinearLayout warmlyLayout;// 温馨提示
    private TextView tipContentView;// 温馨提示内容
    private LoadingDialog2 progressDialog;// 查询Dialog
    /**
     * Company identity passed in by the caller. queryBill reads its code, operator id and SI type,
     * and showArrearage takes the displayed company name from it rather than from the response.
     */
    private CompanyAuthInfoEntity authInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ent_bill);
        // Order matters here. initView must create the views and progressDialog before initEvent
        // starts the query, and initData must load authInfo before queryBill reads it.
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        entNameView = (TextView) findViewById(R.id.textViewEntName);
        resultView = (TextView) findViewById(R.id.textViewResult);
        timeView = (TextView) findViewById(R.id.textViewTime);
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
                }, getResources().getString(R.string.activity_ent_bill_title));
    }

    @Override
    protected void initEvent() {
        queryBill();
    }

    @Override
    public void onBackPressed() {
        // While the loading dialog is up, the first back press only hides it and keeps the
        // activity open. Nothing here cancels the pending request, so its callback can still fill
        // the views or finish the screen. A second press goes to the normal back handling.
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
    private void queryBill(){
        CookieStore cookieStore = new CookieStore(this);
        EnterpriseApi service = new ServiceBuilder<EnterpriseApi>(this,
                HttpUrlStore.loadBaseHttpUrl(this),
                EnterpriseApi.class).setCookie(cookieStore).create(); // 创建服务
        // If no service could be built, the method returns before showing the dialog, leaving the
        // fields as laid out with no message.
        if (service == null){
            return;
        }

        // The isShow check keeps the dialog from being shown a second time when it is already up.
        if (progressDialog != null && !progressDialog.isShow()) {
            progressDialog.showLoading(null);
        }

        service.queryBill(authInfo.getCompanyCode(),
                authInfo.getOperatorId(),
                authInfo.getSiType(),
                new ApiCallback<CompanyArrearage>(this, CompanyArrearage.class) {
                    @Override
                    public void onSuccess(int statusCode, List<Header> headers,
                                          CompanyArrearage result) {
                        // A null body skips showArrearage, so the views stay unchanged, but the
                        // dialog is still hidden below.
                        if (result != null) {
                            showArrearage(result);
                        }

                        if (progressDialog != null && progressDialog.isShow()) {
                            progressDialog.hideLoading();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, List<Header> headers,
                                          int code, String msg, Throwable error) {
                        // Only codes from -9 to 9 with a non-empty message reach the user. For
                        // example, code 3 with a message shows a long toast, while code 10 or an
                        // empty message is only logged. The screen is closed in every failure
                        // case.
                        if (code > -10 && code < 10 && StringUtils2.isNotEmpty(msg)) {
                            Toast.makeText(EntQueryBillActivity.this, msg, Toast.LENGTH_LONG)
                                    .show();
                        }
                        // 日志处理
                        Logger.e(EntQueryBillActivity.class, msg);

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
    private void showArrearage(CompanyArrearage arrearage){
        // Each view is null-checked, so an id missing from the layout is skipped instead of
        // failing. The tip block is made visible only here, once a response has arrived.
        if (entNameView != null){
            entNameView.setText(authInfo.getCompanyName());
        }

        if (resultView != null){
            resultView.setText(arrearage.getResult());
        }

        if (timeView != null){
            timeView.setText(arrearage.getOpTime());
        }

        if (warmlyLayout != null){
            warmlyLayout.setVisibility(View.VISIBLE);
            if (tipContentView != null){
                tipContentView.setText(arrearage.getRemind());
            }
        }
    }
}
