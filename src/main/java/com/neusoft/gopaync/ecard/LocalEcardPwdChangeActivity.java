/*
 * Screen for changing the card password, where the user types the old password, the new one and
 * its confirmation before submitting. Setup runs once in onCreate and wires the three fields,
 * their clear and show/hide icons, and the submit button. On submit, validateInput must pass
 * before submitPwdChange RSA-encrypts both passwords and posts them with the person id from the
 * launching intent. A reply of exactly "OK" opens the result screen. When that screen returns,
 * this activity finishes with RESULT_OK; backing out gives RESULT_CANCELED instead.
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
import com.neusoft.gopaync.insurance.InsurancePwdChangeActivity;
import com.neusoft.gopaync.insurance.data.PersonInfoEntity;

import java.util.List;

import retrofit.client.Header;

/**
 * 修改一卡通密码
 */
public class LocalEcardPwdChangeActivity extends SiActivity {
    /**
     * 原密码
     */
    private EditText originalPwdInput = null;
    /**
     * 清除原密码内容
     */
    private ImageView clearOriginalPwdView = null;
    /**
     * 密码隐藏图标
     */
    private ImageView toggleOriginalPwdView = null;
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
     * 个人信息
     */
    private PersonInfoEntity personInfo = null;
    /**
     * LoadingDialog
     */
    private LoadingDialog2 loadingDialog = null;
    /**
     * 当前是否密码隐藏
     */
    private boolean pwdHidden = true;

    /**
     * initView must run before initData and initEvent, because both use the view fields it looks
     * up, and the listeners would hit null fields if the order changed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_ecard_pwd_change);
        this.initView();
        this.initData();
        this.initEvent();
    }

    @Override
    protected void initView() {
        originalPwdInput = (EditText) this.findViewById(R.id.editTextOriginalPwd);
        newPwdInput = (EditText) this.findViewById(R.id.editTextPwd);
        newPwdConfirmInput = (EditText) this.findViewById(R.id.editTextPwdConfirm);
        clearOriginalPwdView = (ImageView) this.findViewById(R.id.imageDelPass0);
        toggleOriginalPwdView = (ImageView) this.findViewById(R.id.imageHidePwd0);
        clearNewPwdView = (ImageView) this.findViewById(R.id.imageDelPass);
        toggleNewPwdView = (ImageView) this.findViewById(R.id.imageHidePwd);
        clearNewPwdConfirmView = (ImageView) this.findViewById(R.id.imageDelPass1);
        toggleNewPwdConfirmView = (ImageView) this.findViewById(R.id.imageHidePwd1);
        submitButton = (Button) findViewById(R.id.buttonSubmit);
        // The loading dialog is created once here and reused for every submit; the submit path
        // only shows it when it is not already visible.
        loadingDialog = LoadingDialog2.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        // Reads personInfo first; submitPwdChange later takes the id it sends from this object.
        this.loadPersonInfo();
        //事件控制
        ActionBarHelper.getTitleAndBackActionBar(this.getSupportActionBar(), new View.OnClickListener() {
            public void onClick(View arg0) {
                onBackPressed();
            }
        }, getResources().getString(R.string.ecard_info_menu_1));
    }

    @Override
    protected void initEvent() {
        //原密码输入事件处理
        originalPwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Reads the field itself rather than s; either way the clear icon shows only while
                // the original password has at least one character.
                if (originalPwdInput.getText().length() > 0) {
                    clearOriginalPwdView.setVisibility(View.VISIBLE);
                } else {
                    clearOriginalPwdView.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        //原密码清除按钮事件处理
        clearOriginalPwdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing to null empties the field, which fires onTextChanged above and hides
                // this clear icon again.
                originalPwdInput.setText(null);
            }
        });
        //新密码输入事件处理
        newPwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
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

            // One shared listener for all three eye icons, so tapping any of them flips every
            // field together, driven by the single pwdHidden flag.
            public void onClick(View v) {
                // When hidden, switch to plain-text display and the "show" icon; otherwise go back
                // to dotted password display and the "hide" icon, flipping pwdHidden each time.
                if (pwdHidden) {
                    toggleOriginalPwdView.setImageResource(R.drawable.ico_pass_show);
                    toggleNewPwdView.setImageResource(R.drawable.ico_pass_show);
                    toggleNewPwdConfirmView.setImageResource(R.drawable.ico_pass_show);
                    originalPwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    newPwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    newPwdConfirmInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    pwdHidden = false;
                } else {
                    toggleOriginalPwdView.setImageResource(R.drawable.ico_pass_hide);
                    toggleNewPwdView.setImageResource(R.drawable.ico_pass_hide);
                    toggleNewPwdConfirmView.setImageResource(R.drawable.ico_pass_hide);
                    originalPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    newPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    newPwdConfirmInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    pwdHidden = true;
                }
                // Puts the cursor back at the end of each field after its transformation method is
                // replaced.
                originalPwdInput.setSelection(originalPwdInput.getText().length());
                newPwdInput.setSelection(newPwdInput.getText().length());
                newPwdConfirmInput.setSelection(newPwdConfirmInput.getText().length());
            }
        };
        toggleOriginalPwdView.setOnClickListener(hideOnClick);
        toggleNewPwdView.setOnClickListener(hideOnClick);
        toggleNewPwdConfirmView.setOnClickListener(hideOnClick);
        //提交按钮事件处理
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden before validation, so any error toast is not covered by
                // it.
                hideKeyboard();
                // No request is sent unless every check in validateInput passes.
                if (validateInput()) {
                    submitPwdChange();
                }
            }
        });
        //输入框
        originalPwdInput.setFocusable(true);
        // The original-password field is made focusable and given focus, so the delayed keyboard
        // call below opens input on it.
        originalPwdInput.setFocusableInTouchMode(true);
        originalPwdInput.requestFocus();
        //弹出键盘
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 100 ms after initEvent posts it, after the focus request above, and toggles
                // the soft keyboard so the user can type straight away.
                InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 100);
    }

    /**
     * 个人信息读取
     */
    private void loadPersonInfo() {
        // With no intent, personInfo stays null.
        Intent data = this.getIntent();
        if (null == data) {
            return;
        }
        // Expects the launching screen to pass a Serializable PersonInfoEntity under the key
        // "personInfo".
        personInfo = (PersonInfoEntity) data.getSerializableExtra("personInfo");
    }

    /**
     * Checks in a fixed order and reports only the first failure as a toast. Each value is trimmed
     * first, so " 123456 " and "123456" count as equal. Example: original "1", new "123456",
     * confirm "123457" passes the three empty checks and then stops at the mismatch message.
     */
    protected boolean validateInput() {
        //入力データ
        String originalPwd = originalPwdInput.getText().toString().trim();
        String newPwd = newPwdInput.getText().toString().trim();
        String newPwdConfirm = newPwdConfirmInput.getText().toString().trim();
        //判断选项
        boolean isOriginalPwdInputed = StringUtils2.isNotEmpty(originalPwd);
        boolean isNewPwdInputed = StringUtils2.isNotEmpty(newPwd);
        boolean isNewPwdConfirmInputed = StringUtils2.isNotEmpty(newPwdConfirm);
        // equals on the trimmed strings is exact and case-sensitive.
        boolean isPwdConsistant = newPwd.equals(newPwdConfirm);
        // Only the confirmation's length is tested, but that check runs after the consistency
        // check, so by then the new password has the same length: exactly 6 characters after
        // trimming.
        boolean isValidPwdLength = newPwdConfirm.length() == 6;
        //验证
        if (!isOriginalPwdInputed) {
            // An empty original password and an empty new password both show the same "no
            // password" message.
            Toast.makeText(this, getString(R.string.error_account_no_pwd), Toast.LENGTH_LONG).show();
            return false;
        }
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
        // Every check above has already returned on failure, so reaching this line means all pass
        // and the expression is true.
        return isOriginalPwdInputed && isNewPwdInputed && isPwdConsistant && isValidPwdLength;
    }

    /**
     * 提交数据
     */
    private void submitPwdChange() {
        //入力数据
        final String newPwd = newPwdInput.getText().toString().trim();
        // The values are read and trimmed again here, the same way validateInput did, so what is
        // sent matches what was checked.
        final String originalPwd = originalPwdInput.getText().toString().trim();
        //生成CookieStore
        CookieStore cookieStore = new CookieStore(this);
        //生成api
        EcardApi api = new ServiceBuilder<EcardApi>(this, HttpUrlStore.loadBaseHttpUrl(this), EcardApi.class).setCookie(cookieStore).create();
        // If the service cannot be built, the method returns before the loading dialog is shown,
        // so nothing is sent and no spinner is left open.
        if (null == api) {
            return;
        }
        // Shows the spinner only if it is not already up; both callbacks below hide it.
        if (null != loadingDialog && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        //提交
        api.pwdChange(personInfo.getId(), RsaUtils.encryptByRSA(originalPwd), RsaUtils.encryptByRSA(newPwd),
                new ApiCallback<String>(LocalEcardPwdChangeActivity.this, String.class) {
                    // Only the exact body "OK" counts as success; any other string shows the
                    // generic change-failed toast.
                    @Override
                    public void onSuccess(int statusCode,
                                          List<Header> headers, String returnStr) {
                        if ("OK".equals(returnStr)) {
                            Toast.makeText(LocalEcardPwdChangeActivity.this, getString(R.string.insurance_pwd_change_success), Toast.LENGTH_LONG).show();
                            hideKeyboard();
                            Intent intent = new Intent();
                            intent.setClass(LocalEcardPwdChangeActivity.this, LocalEcardResultActivity.class);
                            intent.putExtra("type", 1);
                            // Opens the result screen with type 1 and request code 66;
                            // onActivityResult finishes this screen once it returns.
                            LocalEcardPwdChangeActivity.this.startActivityForResult(intent, 66);
                        } else {
                            Toast.makeText(LocalEcardPwdChangeActivity.this, getString(R.string.insurance_pwd_change_err2), Toast.LENGTH_LONG).show();
                        }
                        // The dialog is hidden in both the success and the non-OK branch.
                        if (null != loadingDialog && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, List<Header> headers, int errorCode, final String description, Throwable error) {

                        // The server description is shown to the user only when errorCode lies
                        // between -9 and 9 inclusive and the description is non-empty. Example:
                        // errorCode 3 with text shows it, errorCode 10 only logs it. The
                        // description is logged in every case.
                        if ((-10 < errorCode && errorCode < 10) && StringUtils2.isNotEmpty(description)) {
                            Toast.makeText(LocalEcardPwdChangeActivity.this, description, Toast.LENGTH_LONG).show();
                        }
                        Logger.e(InsurancePwdChangeActivity.class.getSimpleName(), description);
                        if (null != loadingDialog && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }
                        hideKeyboard();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard and reports RESULT_CANCELED to the caller before the normal back
        // handling closes the screen.
        hideKeyboard();
        this.setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // case 66 falls through to default, so a return from any request code ends this screen
        // with RESULT_OK, whatever resultCode the result screen set.
        switch (requestCode) {
            case 66:
            default:
                this.setResult(RESULT_OK);
                this.finish();
        }
    }

}
