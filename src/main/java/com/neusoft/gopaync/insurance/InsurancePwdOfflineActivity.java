/*
 * Performs offline authentication: the user enters an offline code and a new six-digit password,
 * and the server checks them together. codeType, read from the intent with a default of 1, selects
 * the title, hint, example image, empty-code error and the flag sent to the server; the "personid"
 * extra is required. After local validation, verifyOffCode sends the person id, the code, the
 * RSA-encrypted password and the flag to authByOffCode, and a body of "OK" returns RESULT_OK to
 * the caller.
 */
package com.neusoft.gopaync.insurance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.RsaUtils;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.insurance.api.InsuranceApi;

import java.util.List;

import retrofit.client.Header;

/**
 * 线下认证Activity
 */
public class InsurancePwdOfflineActivity extends SiActivity {
    private EditText codeInput;
    private EditText pwdInput;
    private EditText pwdConfirmInput;
    private Button submitButton;
    private ImageView exampleImage;
    /**
     * 1 is the default. Any other value switches to the second set of texts, hides the example
     * image and sends "0" instead of "1".
     */
    private int codeType = 1;
    /**
     * Comes from the "personid" extra and is passed as the first argument to authByOffCode.
     */
    private String personId;
    private LoadingDialog2 progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_pwd_offline);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        codeInput = (EditText) findViewById(R.id.editTextCode);
        pwdInput = (EditText) findViewById(R.id.editTextPwd);
        pwdConfirmInput = (EditText) findViewById(R.id.editTextPwdConfirm);
        submitButton = (Button) findViewById(R.id.buttonSubmit);
        exampleImage = (ImageView) findViewById(R.id.imageViewEg);
        progressDialog = LoadingDialog2.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        // readIntent must run first, because codeType decides every text and visibility choice
        // below.
        readIntent();
        String titleStr = null;
        if (codeType == 1) {
            titleStr = getResources().getString(R.string.insurance_pwd_off_title);
            codeInput.setHint(getResources().getString(R.string.insurance_pwd_off_code_hint));
            exampleImage.setVisibility(View.VISIBLE);
        } else {
            titleStr = getResources().getString(R.string.insurance_pwd_off_title2);
            codeInput.setHint(getResources().getString(R.string.insurance_pwd_off_code_hint2));
            exampleImage.setVisibility(View.GONE);

        }
        ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        }, titleStr);
    }

    @Override
    protected void initEvent() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
                // validateInput shows its own toast for the first problem it finds, so nothing
                // more is needed here when it returns false.
                if (validateInput()) {
                    String offlineCode = codeInput.getText().toString().trim();
                    String newPwd = pwdInput.getText().toString().trim();
                    hideSoftInput();
                    verifyOffCode(offlineCode, newPwd);
                }
            }
        });

        // Request the focus on the code input
        codeInput.setFocusable(true);
        codeInput.setFocusableInTouchMode(true);
        codeInput.requestFocus();
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            setResult(RESULT_CANCELED);
            finish();
        }

        codeType = intent.getIntExtra("codeType", 1);
        personId = intent.getStringExtra("personid");
        // A missing or empty person id cancels the screen with RESULT_CANCELED, since the request
        // cannot be built without it.
        if (StringUtils2.isEmpty(personId)) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Checks in a fixed order and toasts only the first failure: code, password, confirmation,
     * equality, then length. Equality is checked before length, so testing the confirmation's
     * length also tests the password's. All values are trimmed first; for example, "12345" typed
     * twice passes equality but fails the six-character check.
     */
    protected boolean validateInput() {

        String offlineCode = codeInput.getText().toString().trim();
        String newPwd = pwdInput.getText().toString().trim();
        String newPwdConfirm = pwdConfirmInput.getText().toString().trim();

        boolean isCodeNotempty = StringUtils2.isNotEmpty(offlineCode);
        boolean isNewPwdNotempty = StringUtils2.isNotEmpty(newPwd);
        boolean isNewPwdConfirmNotempty = StringUtils2.isNotEmpty(newPwdConfirm);
        boolean isEquals = newPwd.equals(newPwdConfirm);
        boolean isNewPwdLength = newPwdConfirm.length() == 6 ? true : false;

        if (!isCodeNotempty) {
            Toast.makeText(
                    this,
                    getString(codeType == 1 ? R.string.insurance_pwd_off_err
                            : R.string.insurance_pwd_off_err2),
                    Toast.LENGTH_LONG).show();
            return false;
        }

        if (!isNewPwdNotempty) {
            Toast.makeText(this, getString(R.string.error_account_no_pwd),
                    Toast.LENGTH_LONG).show();
            return false;
        }

        if (!isNewPwdConfirmNotempty) {
            Toast.makeText(this, getString(R.string.error_account_no_repwd),
                    Toast.LENGTH_LONG).show();
            return false;
        }

        if (!isEquals) {
            Toast.makeText(this, getString(R.string.error_account_diff_pwd),
                    Toast.LENGTH_LONG).show();
            return false;
        }
        if (!isNewPwdLength) {
            Toast.makeText(this, getString(R.string.insurance_pwd_change_err1),
                    Toast.LENGTH_LONG).show();
            return false;
        }
        // Every failing check has already returned false, so reaching this line always yields
        // true.
        return isCodeNotempty && isNewPwdNotempty && isEquals && isNewPwdLength;

    }

    /**
     * Sets RESULT_CANCELED explicitly so the caller can tell a back press from a successful
     * authentication.
     */
    @Override
    public void onBackPressed() {
        hideSoftInput();
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * 验证离线编号
     */
    public void verifyOffCode(String offCode, String newPwd) {
        CookieStore cookieStore = new CookieStore(this);
        InsuranceApi insuranceApi = new ServiceBuilder<InsuranceApi>(this,
                HttpUrlStore.loadBaseHttpUrl(this), InsuranceApi.class).setCookie(cookieStore).create();
        if (insuranceApi == null) {
            return;
        }
        if (progressDialog != null && !progressDialog.isShow()) {
            progressDialog.showLoading(null);
        }
        // The password is RSA-encrypted before it is sent. The last string argument is "1" for
        // code type 1 and "0" for any other type.
        insuranceApi.authByOffCode(personId, offCode, RsaUtils.encryptByRSA(newPwd),
                (codeType == 1) ? "1" : "0", new ApiCallback<String>(this, String.class) {
                    @Override
                    public void onSuccess(int statusCode, List<Header> headerList, String data) {
                        if (progressDialog != null && progressDialog.isShow()) {
                            progressDialog.hideLoading();
                        }
                        // Only the exact body "OK" closes the screen with RESULT_OK. Any other
                        // body shows a fixed retry message and keeps the inputs so the user can
                        // try again.
                        if ("OK".equals(data)) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            Toast.makeText(InsurancePwdOfflineActivity.this, "认证失败，请重试",
                                    Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, List<Header> headerList, int errorCode, String message, Throwable throwable) {
                        // As elsewhere, only error codes from -9 to 9 with a message are toasted,
                        // with the message trimmed; every failure is logged.
                        if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(message)) {
                            Toast.makeText(InsurancePwdOfflineActivity.this, message.trim(), Toast.LENGTH_LONG)
                                    .show();
                        }
                        Logger.e(InsurancePwdOfflineActivity.class, message);
                        if (progressDialog != null && progressDialog.isShow()) {
                            progressDialog.hideLoading();
                        }
                    }
                });
    }
}
