/*
 * Shows an insured person's account balances. The person comes from the launching Intent's
 * "personInfoEntity" extra, a balance request is sent with that person's id, and the response
 * fills the text views. onCreate runs initView, initData and initEvent in that order, so the views
 * and loading dialog exist before requestBalance shows the dialog and before the callback writes
 * to the views. The personInfo field is set during initData and read twice: when the request is
 * built and when results are shown. On failure the error message is shown only for small error
 * codes, and the screen then closes.
 */
package com.neusoft.gopaync.siquery;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.insurance.data.PersonInfoEntity;
import com.neusoft.gopaync.siquery.data.MgwCorePersonGetCommonInfo;
import com.neusoft.gopaync.siquery.data.PersonBalance;
import com.neusoft.gopaync.siquery.data.SiQueryApi;

import java.math.BigDecimal;
import java.util.List;

import retrofit.client.Header;

public class SiBalanceActivity extends SiActivity {
    private TextView nameView;
    private TextView personBalanceView;
    private TextView mbView;
    private TextView mbLimitView;
    private TextView mbBalanceView;
    private RelativeLayout gwymzTotalLayout;
    private TextView gwymzTotalView;
    private RelativeLayout gwymzBalanceLayout;
    private TextView gwymzBalanceView;
    private TextView mztcArrearsView;
    private TextView mztcTotalView;
    /**
     * Person whose balance is queried. It is set by readPersonInfo, supplies the id sent in
     * requestBalance, and supplies the name written in showBalance.
     */
    private PersonInfoEntity personInfo;
    /**
     * Created in initView, shown by requestBalance, and hidden in both the success and failure
     * callbacks.
     */
    private LoadingDialog2 progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_balance);
        initView();
        // Order matters here: initData fills personInfo before initEvent sends the request that
        // reads its id.
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        nameView = (TextView) findViewById(R.id.textViewName);
        personBalanceView = (TextView) findViewById(R.id.textViewPersonYe);
        mbView = (TextView) findViewById(R.id.textViewMb);
        mbLimitView = (TextView) findViewById(R.id.textViewMbXe);
        mbBalanceView = (TextView) findViewById(R.id.textViewMbYe);
        gwymzTotalLayout = (RelativeLayout) findViewById(R.id.layoutGwymzLj);
        gwymzTotalView = (TextView) findViewById(R.id.textViewGwymzLj);
        gwymzBalanceLayout = (RelativeLayout) findViewById(R.id.layoutGwymzYe);
        gwymzBalanceView = (TextView) findViewById(R.id.textViewGwymzYe);
        mztcArrearsView = (TextView) findViewById(R.id.textViewMztcQf);
        mztcTotalView = (TextView) findViewById(R.id.textViewMztcLj);
        progressDialog = LoadingDialog2.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        readPersonInfo();
        // The back arrow in the action bar closes this screen directly with finish.
        ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, getResources().getString(R.string.activity_si_accounts_title));
    }

    @Override
    protected void initEvent() {
        requestBalance();
    }

    /**
     * 读取参保人信息
     */
    private void readPersonInfo() {
        Intent intent = this.getIntent();

        if (intent == null) {
            this.finish();
        }

        personInfo = (PersonInfoEntity) intent.getSerializableExtra("personInfoEntity");

        if (personInfo == null) {
            this.finish();
        }
    }

    /**
     * 请求余额
     */
    private void requestBalance() {
        CookieStore cookieStore = new CookieStore(this);
        // Builds the service against the stored base URL, with a CookieStore for this context
        // attached to the requests.
        SiQueryApi siQueryApi = (SiQueryApi) new ServiceBuilder<>(this, HttpUrlStore.loadBaseHttpUrl(this), SiQueryApi.class).setCookie(cookieStore).create();
        // If no service can be built, the method returns before the dialog is shown, so no spinner
        // is left open.
        if (siQueryApi == null) {
            return;
        }
        // The dialog is shown only when not already visible, so repeated requests do not reopen
        // it.
        if (progressDialog != null && !progressDialog.isShow()) {
            progressDialog.showLoading(null);
        }
        // The TypeReference tells ApiCallback which type to read the response body into.
        siQueryApi.getBalance(personInfo.getId(), new ApiCallback<MgwCorePersonGetCommonInfo>(this, new TypeReference<MgwCorePersonGetCommonInfo>() {}) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, MgwCorePersonGetCommonInfo balance) {
                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
                // A null body only hides the dialog and leaves every view unchanged.
                if (balance != null) {
                    showBalance(balance);
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMsg, Throwable t) {
                // Only error codes from -9 to 9 that carry a non-empty message reach the user. Any
                // other error is only logged.
                if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(errorMsg)) {
                    Toast.makeText(SiBalanceActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                }
                Logger.e(SiBalanceActivity.class.getSimpleName(), errorMsg);
                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
                // The screen closes on every failure, after the dialog has been hidden.
                SiBalanceActivity.this.finish();
            }
        });
    }

    /**
     * 显示余额
     */
    private void showBalance(MgwCorePersonGetCommonInfo mgwCorePersonGetCommonInfo) {
        PersonBalance balance = mgwCorePersonGetCommonInfo.getBalance();
        nameView.setText(personInfo.getName());
        // The balance is converted through floatValue into a new BigDecimal, then formatted by
        // getBigDecimalString.
        personBalanceView.setText(StringUtils2.getBigDecimalString(new BigDecimal(balance.getBalance().floatValue())));
        String exitMb = balance.getExt6();
        // Removes one trailing '|' from ext6. For example, "A|B|" becomes "A|B"; only a single
        // trailing bar is dropped.
        if (exitMb != null && exitMb.endsWith("|")) {
            exitMb = exitMb.substring(0, exitMb.length() - 1);
        }
        // If ext6 is null or empty, the placeholder "无" is shown instead.
        mbView.setText(StringUtils2.isNotEmpty(exitMb) ? exitMb : "无");
        // Each numeric ext field falls back to zero when empty. A non-numeric string would make
        // new BigDecimal throw NumberFormatException.
        mbLimitView.setText(StringUtils2.getBigDecimalString(StringUtils2.isNotEmpty(balance.getExt7()) ? new BigDecimal(balance.getExt7()) : BigDecimal.ZERO));
        mbBalanceView.setText(StringUtils2.getBigDecimalString(StringUtils2.isNotEmpty(balance.getExt1()) ? new BigDecimal(balance.getExt1()) : BigDecimal.ZERO));
        String fzlb = balance.getExt8();
        // Both gwymz rows are shown only when ext8 is exactly 12, 14, 22 or 24. Any other value,
        // including empty, sets both rows to GONE so they take no space.
        if (StringUtils2.isNotEmpty(fzlb)
                && (fzlb.equals("12") || fzlb.equals("14") || fzlb.equals("22") || fzlb.equals("24"))) {
            gwymzTotalLayout.setVisibility(View.VISIBLE);
            gwymzBalanceLayout.setVisibility(View.VISIBLE);
            gwymzTotalView.setText(StringUtils2.getBigDecimalString(StringUtils2.isNotEmpty(balance.getExt2()) ? new BigDecimal(balance.getExt2()) : BigDecimal.ZERO));
            gwymzBalanceView.setText(StringUtils2.getBigDecimalString(StringUtils2.isNotEmpty(balance.getExt3()) ? new BigDecimal(balance.getExt3()) : BigDecimal.ZERO));
        } else {
            gwymzTotalLayout.setVisibility(View.GONE);
            gwymzBalanceLayout.setVisibility(View.GONE);
        }
        mztcArrearsView.setText(StringUtils2.getBigDecimalString(StringUtils2.isNotEmpty(balance.getExt4()) ? new BigDecimal(balance.getExt4()) : BigDecimal.ZERO));
        // Uses the same zero fallback as the other fields, but places the conditional outside the
        // formatting call.
        mztcTotalView.setText(StringUtils2.isNotEmpty(balance.getExt5()) ? StringUtils2.getBigDecimalString(new BigDecimal(balance.getExt5())) : StringUtils2.getBigDecimalString(BigDecimal.ZERO));
    }
}
