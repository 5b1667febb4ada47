/*
 * Collects a new six-digit password twice and hands it back to the caller as the "pwd" extra with
 * RESULT_OK; this screen makes no network call itself. The caller, for example
 * InsurancePwdEntryActivity, encrypts the password and sends it. The back arrow and the back key
 * both return RESULT_CANCELED, which the caller ignores.
 */
package com.neusoft.gopaync.insurance;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;

/**
 * 密码重置（新密码设置）用户密码重置操作
 */
public class InsurancePwdResetActivity extends SiActivity {
    private EditText pwdInput;
    private EditText pwdConfirmInput;
    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_pwd_reset);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        pwdInput = (EditText)findViewById(R.id.editTextPwd);
        pwdConfirmInput = (EditText)findViewById(R.id.editTextPwdConfirm);
        submitButton = (Button)findViewById(R.id.buttonSubmit);
    }

    @Override
    protected void initData() {
        String titleStr = getResources().getString(R.string.insurance_pwd_reset_title);
        ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(),
                new View.OnClickListener() {
                    public void onClick(View v) {
                        onBackPressed();
                    }
                }, titleStr);
    }

    @Override
    protected void initEvent() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftInput();
                if (validateInput()) {
                    String newPwd = pwdInput.getText().toString().trim();
                    hideSoftInput();

                    // The password goes back unencrypted in the result intent; encryption is left
                    // to the caller before the request is sent.
                    Intent intent = new Intent();
                    intent.putExtra("pwd", newPwd);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        pwdInput.setFocusable(true);
        pwdInput.setFocusableInTouchMode(true);
        pwdInput.requestFocus();

        // The keyboard is opened 100 ms after the focus request so the field is ready.
        // toggleSoftInput flips the current keyboard state, so with the keyboard hidden this shows
        // it for the password field.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 100);
    }

    /**
     * Uses the same order as the offline screen, without a code field: password, confirmation,
     * equality, then length exactly 6. For example, "123456" and "123465" fail equality and show
     * the mismatch message.
     */
    protected boolean validateInput() {

        String newPwd = pwdInput.getText().toString().trim();
        String newPwdConfirm = pwdConfirmInput.getText().toString().trim();

        boolean isNewPwdNotempty = StringUtils2.isNotEmpty(newPwd);
        boolean isNewPwdConfirmNotempty = StringUtils2.isNotEmpty(newPwdConfirm);
        boolean isEquals = newPwd.equals(newPwdConfirm);
        boolean isNewPwdLength = newPwdConfirm.length() == 6 ? true : false;

        if (!isNewPwdNotempty) {
            Toast.makeText(this,getString(R.string.error_account_no_pwd),Toast.LENGTH_LONG).show();
            return false;
        }

        if (!isNewPwdConfirmNotempty) {
            Toast.makeText(this,getString(R.string.error_account_no_repwd),Toast.LENGTH_LONG).show();
            return false;
        }

        if (!isEquals) {
            Toast.makeText(this,getString(R.string.error_account_diff_pwd),Toast.LENGTH_LONG).show();
            return false;
        }

        if (!isNewPwdLength) {
            Toast.makeText(this,getString(R.string.insurance_pwd_change_err1),Toast.LENGTH_LONG).show();
            return false;
        }

        // Every failing check has already returned, so this line always returns true.
        return isNewPwdNotempty && isEquals && isNewPwdLength;
    }

    @Override
    public void onBackPressed() {
        hideSoftInput();
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
