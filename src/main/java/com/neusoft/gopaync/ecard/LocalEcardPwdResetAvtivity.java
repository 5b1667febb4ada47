/*
 * Screen for setting a new card password without the old one, using a person id and a face token
 * handed in by the launching intent. Setup in onCreate wires two fields (new and confirm) with
 * their clear and show/hide icons. On submit, validateInput must pass before submitPwdReset
 * RSA-encrypts the new password and sends it with the id and token. A reply of exactly "OK" opens
 * the result screen, and its return finishes this one with RESULT_OK; going back gives
 * RESULT_CANCELED.
 */
package com.neusoft.gopaync.ecard;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import com.neusoft.gopaync.ecard.api.EcardApi;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;

import java.util.List;

import retrofit.client.Header;

/**
 * 一卡通密码重置
 */
public class LocalEcardPwdResetAvtivity extends SiActivity {

    /**
     * 新密码
     */
    private EditText newPwdInput = null;
    /**
     * 清除密码内容
     */
    private ImageView clearNewPwdView = null;
    /**
     * 密码隐藏图标
     */
    private ImageView toggleNewPwdView = null;
    /**
     * 确认密码
     */
    private EditText newPwdConfirmInput = null;
    /**
     * 清除确认密码内容
     */
    private ImageView clearNewPwdConfirmView = null;
    /**
     * 密码隐藏图标
     */
    private ImageView toggleNewPwdConfirmView = null;
    /**
     * 提交按钮
     */
    private Button submitButton = null;
    /**
     * LoadingDialog
     */
    private LoadingDialog2 loadingDialog = null;
    /**
     * 当前是否密码隐藏
     */
    private boolean pwdHidden = true;
    /**
     * 被保人标识
     */
    private String personId = null;
    /**
     * 凭证
     */
    private String faceToken = null;

    /**
     * initView must run first, because initData and initEvent use the view fields it fills.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_ecard_pwd_set);
        this.initView();
        this.initData();
        this.initEvent();
    }

    @Override
    protected void initView() {
        newPwdInput = (EditText) this.findViewById(R.id.editTextPwd);
        newPwdConfirmInput = (EditText) this.findViewById(R.id.editTextPwdConfirm);
        clearNewPwdView = (ImageView) this.findViewById(R.id.imageDelPass);
        toggleNewPwdView = (ImageView) this.findViewById(R.id.imageHidePwd);
        clearNewPwdConfirmView = (ImageView) this.findViewById(R.id.imageDelPass1);
        toggleNewPwdConfirmView = (ImageView) this.findViewById(R.id.imageHidePwd1);
        submitButton = (Button) findViewById(R.id.buttonSubmit);

        loadingDialog = LoadingDialog2.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        // Reads personId and faceToken before anything else; both are sent unchanged with every
        // reset request.
        this.loadIntentData();
        //事件控制
        ActionBarHelper.getTitleAndBackActionBar(this.getSupportActionBar(), new View.OnClickListener() {
            public void onClick(View arg0) {
                onBackPressed();
            }
        }, getString(R.string.ecard_info_menu_2));
        // Both fields start empty, so the clear icons start hidden until the text watchers show
        // them.
        clearNewPwdView.setVisibility(View.GONE);
        clearNewPwdConfirmView.setVisibility(View.GONE);
    }

    @Override
    protected void initEvent() {
        //新密码输入事件处理
        newPwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The clear icon is visible only while the field holds at least one character.
                if (newPwdInput.getText().length() > 0) {
                    clearNewPwdView.setVisibility(View.VISIBLE);
                } else {
                    clearNewPwdView.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        //新密码清除按钮事件处理
        clearNewPwdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newPwdInput.setText(null);
            }
        });
        //新密码确认输入事件处理
        newPwdConfirmInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (newPwdConfirmInput.getText().length() > 0) {
                    clearNewPwdConfirmView.setVisibility(View.VISIBLE);
                } else {
                    clearNewPwdConfirmView.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        //新密码确认清除按钮事件处理
        clearNewPwdConfirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newPwdConfirmInput.setText(null);
            }
        });
        //密码隐藏图标控制事件
        View.OnClickListener hideOnClick = new View.OnClickListener() {

            public void onClick(View v) {
                // A single pwdHidden flag drives both fields and both icons, so tapping either eye
                // switches the two fields together between plain and dotted display.
                if (pwdHidden) {
                    toggleNewPwdView.setImageResource(R.drawable.ico_pass_show);
                    toggleNewPwdConfirmView.setImageResource(R.drawable.ico_pass_show);
                    newPwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    newPwdConfirmInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    pwdHidden = false;
                } else {
                    toggleNewPwdView.setImageResource(R.drawable.ico_pass_hide);
                    toggleNewPwdConfirmView.setImageResource(R.drawable.ico_pass_hide);
                    newPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    newPwdConfirmInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    pwdHidden = true;
                }
                // Puts the cursor back at the end of each field after its transformation method
                // changes.
                newPwdInput.setSelection(newPwdInput.getText().length());
                newPwdConfirmInput.setSelection(newPwdConfirmInput.getText().length());
            }
        };
        toggleNewPwdView.setOnClickListener(hideOnClick);
        toggleNewPwdConfirmView.setOnClickListener(hideOnClick);
        //提交按钮事件处理
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The keyboard is hidden before validating, so error toasts stay visible.
                hideKeyboard();
                // The new password is read again and trimmed here, as validateInput did, and only
                // the new field's value is sent; the two are equal once validation passes.
                if (validateInput()) {
                    //入力数据
                    final String newPwd = newPwdInput.getText().toString().trim();
                    //重置密码
                    submitPwdReset(newPwd);
                }
            }
        });
        //输入框
        newPwdInput.setFocusable(true);
        // Focus goes to the new-password field, so the delayed keyboard toggle below opens input
        // there.
        newPwdInput.setFocusableInTouchMode(true);
        newPwdInput.requestFocus();
        //弹出键盘
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Posted 100 ms after initEvent runs, after the focus request above, and toggles
                // the soft keyboard open for typing.
                InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 100);
    }

    @Override
    public void onBackPressed() {
        hideKeyboard();
        this.setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * 获取被保人标识，凭证
     */
    private void loadIntentData() {
        //获取传递参数
        Intent intent = this.getIntent();
        // With no intent or a missing extra, onBackPressed is called to leave the screen with
        // RESULT_CANCELED.
        if (null == intent) {
            this.onBackPressed();
        }
        this.personId = intent.getStringExtra("personId");
        this.faceToken = intent.getStringExtra("faceToken");
        // Both the id and the token must be non-empty; either one missing sends the user back.
        if (StringUtils2.isEmpty(personId) || StringUtils2.isEmpty(faceToken)) {
            this.onBackPressed();
        }
    }

    /**
     * Reports only the first failed check, in order: new empty, confirm empty, mismatch, wrong
     * length. Values are trimmed first. Example: new "12345" and confirm "12345" pass the first
     * three checks and fail on length.
     */
    protected boolean validateInput() {
        //入力データ
        String newPwd = newPwdInput.getText().toString().trim();
        String newPwdConfirm = newPwdConfirmInput.getText().toString().trim();
        //判断选项
        boolean isNewPwdInputed = StringUtils2.isNotEmpty(newPwd);
        boolean isNewPwdConfirmInputed = StringUtils2.isNotEmpty(newPwdConfirm);
        boolean isPwdConsistant = newPwd.equals(newPwdConfirm);
        // The length check runs after the equality check, so testing only the confirmation also
        // fixes the new password at exactly 6 characters.
        boolean isValidPwdLength = newPwdConfirm.length() == 6;
        //验证
        if (!isNewPwdInputed) {
            Toast.makeText(this, getString(R.string.error_account_no_pwd), Toast.LENGTH_LONG).show();
            return false;
        }
        if (!isNewPwdConfirmInputed) {
            Toast.makeText(this, getString(R.string.error_account_no_repwd), Toast.LENGTH_LONG).show();
            return false;
        }
        if (!isPwdConsistant) {
            Toast.makeText(this, getString(R.string.error_account_diff_pwd), Toast.LENGTH_LONG).show();
            return false;
        }
        if (!isValidPwdLength) {
            Toast.makeText(this, getString(R.string.insurance_pwd_change_err1), Toast.LENGTH_LONG).show();
            return false;
        }
        // Reached only when every check passed, so this evaluates to true.
        return isNewPwdInputed && isPwdConsistant && isValidPwdLength;
    }

    /**
     * 提交数据
     */
    private void submitPwdReset(final String newPwd) {
        //生成CookieStore
        CookieStore cookieStore = new CookieStore(this);
        //生成api
        EcardApi api =
                new ServiceBuilder<EcardApi>(this, HttpUrlStore.loadBaseHttpUrl(this), EcardApi.class).setCookie(cookieStore).create();
        // If no service is built, the method returns before the spinner is shown and no request is
        // made.
        if (null == api) {
            return;
        }
        // The spinner is shown only if not already visible; each callback hides it again.
        if (null != loadingDialog && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        //提交
        api.pwdReset(this.personId, this.faceToken, RsaUtils.encryptByRSA(newPwd),
                new ApiCallback<String>(LocalEcardPwdResetAvtivity.this, String.class) {
                    @Override
                    public void onSuccess(int statusCode,
                                          List<Header> headers, String returnStr) {
                        // Only the exact body "OK" counts as success; any other reply shows the
                        // reset-failed toast and leaves the user on this screen.
                        if ("OK".equals(returnStr)) {
                            Toast.makeText(LocalEcardPwdResetAvtivity.this, getString(R.string.insurance_pwd_reset_success), Toast.LENGTH_LONG).show();
                            Intent intent = new Intent();
                            intent.setClass(LocalEcardPwdResetAvtivity.this, LocalEcardResultActivity.class);
                            intent.putExtra("type", 2);
                            // Type 2 and request code 66 open the result screen; its return
                            // finishes this activity through onActivityResult.
                            LocalEcardPwdResetAvtivity.this.startActivityForResult(intent, 66);
                        } else {
                            Toast.makeText(LocalEcardPwdResetAvtivity.this, getString(R.string.insurance_pwd_reset_err), Toast.LENGTH_LONG).show();
                        }
                        if (null != loadingDialog && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, List<Header> headers, int errorCode, final String description, Throwable error) {

                        // Shows the server description only for errorCode -9 through 9 with
                        // non-empty text, for example 0 with a message. Every failure is logged
                        // and the spinner is closed.
                        if ((-10 < errorCode && errorCode < 10) && StringUtils2.isNotEmpty(description)) {
                            Toast.makeText(LocalEcardPwdResetAvtivity.this, description, Toast.LENGTH_LONG).show();
                        }
                        Logger.e(LocalEcardPwdResetAvtivity.class.getSimpleName(), description);
                        if (null != loadingDialog && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // case 66 falls through to default, so any returning request ends this screen with
        // RESULT_OK, regardless of resultCode.
        switch (requestCode) {
            case 66:
            default:
                this.setResult(RESULT_OK);
                this.finish();
        }
    }
}
