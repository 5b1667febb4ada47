/*
 * Asks the signed-in user to re-enter their login password and tells the calling activity whether
 * the server accepted it. onCreate binds the views, sets up the action bar and then wires the
 * listeners. The text watcher, clear button and show/hide toggle only change how the input field
 * looks, while the submit button runs checkInput and then verifyPassword. verifyPassword
 * RSA-encrypts the trimmed text, sends it through GestureApi with the stored cookies, and shows a
 * loading dialog that both callbacks hide. The caller gets RESULT_OK only when the server replies
 * "OK"; leaving by back gives RESULT_CANCELED, and a rejected password keeps the screen open.
 */
package com.neusoft.gopaync.gesturelock;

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
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.gesturelock.api.GestureApi;

import java.util.List;

import retrofit.client.Header;

/**
 * 登录密码验证
 */
public class VerifyPwdActivity extends SiActivity {

    private EditText pwdEditText;// 密码编辑框
    private ImageView clearImage;// 密码-清除按钮
    private ImageView toggleImage;// 明暗文切换按钮
    private Button submitButton;// 确认按钮
    /**
     * Starts true, and each toggle click flips it together with the icon and the transformation
     * method, so these three must always change together.
     */
    private boolean passwordHidden = true;// 密码隐藏
    private LoadingDialog2 loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because findViewById finds none of these views
        // until the content view exists.
        setContentView(R.layout.activity_verify_pwd);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        pwdEditText = (EditText) findViewById(R.id.editTextPwd);
        clearImage = (ImageView) findViewById(R.id.imageDelPass);
        toggleImage = (ImageView) findViewById(R.id.imageHidePwd);
        submitButton = (Button) findViewById(R.id.buttonSubmit);
        // Created once and reused by every verify request; verifyPassword checks isShow before
        // showing it, so repeated taps do not stack dialogs.
        loadingDialog = LoadingDialog2
                .createProgrssDialog(VerifyPwdActivity.this);
    }

    @Override
    protected void initData() {
        ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                },
                getResources().getString(R.string.activity_gesture_verify_title));
        // Hidden at start because the field is empty; the text watcher shows it once any text is
        // entered.
        clearImage.setVisibility(View.GONE);
    }

    @Override
    protected void initEvent() {
        // 为输入框添加文字监听器
        pwdEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // 根据输入框内是否有文字来决定删除按钮是否显示
                if (pwdEditText.getText().length() > 0) {
                    clearImage.setVisibility(View.VISIBLE);
                } else {
                    clearImage.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // 设置清除按钮点击事件
        clearImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 清除密码编辑框
                pwdEditText.setText(null);
            }
        });
        // 设置明文切换按钮点击事件
        toggleImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (passwordHidden) {
                    // 如果是密文状态，点击后切换成明文状态
                    toggleImage.setImageResource(R.drawable.ico_pass_show);
                    // Swapping the transformation method can move the cursor to the start, which
                    // is why the selection is reset to the end after either branch.
                    pwdEditText
                            .setTransformationMethod(HideReturnsTransformationMethod
                                    .getInstance());
                    passwordHidden = false;
                } else {
                    // 如果是明文状态，点击后切换成密文状态
                    toggleImage.setImageResource(R.drawable.ico_pass_hide);
                    pwdEditText
                            .setTransformationMethod(PasswordTransformationMethod
                                    .getInstance());
                    passwordHidden = true;
                }
                // 切换后，光标移到末尾
                pwdEditText.setSelection(pwdEditText.getText().length());
            }
        });

        // 设置确定按钮点击事件
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                hideKeyboard();

                // checkInput shows its own toast on empty input, so a false result just ends the
                // click with nothing sent.
                if (checkInput()) {
                    // 隐藏键盘
                    hideKeyboard();
                    // 密码验证
                    verifyPassword();
                }
            }
        });

        // 初始化获取焦点
        pwdEditText.setFocusable(true);
        pwdEditText.setFocusableInTouchMode(true);
        pwdEditText.requestFocus();
        // Posting with a 100 ms delay defers the keyboard call until after onCreate and initEvent
        // have returned, instead of running it while the screen is still being built.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the keyboard's current visibility rather than forcing it
                // open, so it shows the keyboard only if it is hidden at that moment.
                imm.toggleSoftInput(
                        0,
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 100);
    }

    @Override
    public void onBackPressed() {
        hideKeyboard();
        // Set before super.onBackPressed finishes the activity, so the caller can tell leaving
        // without verifying apart from RESULT_OK.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * 输入检查
     */
    private boolean checkInput() {

        // 密码必填
        if (!StringUtils2.isNotEmpty(pwdEditText.getText().toString().trim())) {
            // The text is trimmed first, so whitespace-only input counts as empty; for example "
            // " fails here with a toast.
            Toast.makeText(VerifyPwdActivity.this,
                    VerifyPwdActivity.this.getString(R.string.error_account_no_pwd),
                    Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    /**
     * 验证密码
     */
    private void verifyPassword() {

        // A new CookieStore is built on each call, so the request carries whatever cookies are
        // stored for the app at that moment.
        CookieStore cookieStore = new CookieStore(VerifyPwdActivity.this);
        GestureApi api = new ServiceBuilder<>(VerifyPwdActivity.this, HttpUrlStore.loadBaseHttpUrl(VerifyPwdActivity.this), GestureApi.class)
                .setCookie(cookieStore)
                .create();
        // When the builder returns null, no request is sent and the dialog is never shown, so
        // there is nothing to hide.
        if (api == null)
            return;

        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        // The same trimmed text that passed checkInput is encrypted and becomes the password path
        // segment of the request URL.
        api.verifyPwd(RsaUtils.encryptByRSA(pwdEditText.getText().toString()
                        .trim()),
                new ApiCallback<String>(VerifyPwdActivity.this, String.class) {
                    @Override
                    public void onSuccess(int statusCode, List<Header> headers, String data) {
                        if (loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }

                        // Only the exact reply "OK" counts as success; any other body, including
                        // null, shows the wrong-password toast and leaves the field for another
                        // try.
                        if ("OK".equals(data)) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            Toast.makeText(VerifyPwdActivity.this,
                                    VerifyPwdActivity.this
                                            .getString(R.string.activity_gesture_verify_err),
                                    Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, List<Header> headers, int ERROR_TYPE, String errorMsg, Throwable throwable) {
                        // Server messages are shown only when ERROR_TYPE is between -9 and 9; for
                        // example -10 or 10 is only logged, and an empty message is never shown.
                        if (ERROR_TYPE > -10 && ERROR_TYPE < 10) {
                            if (StringUtils2.isNotEmpty(errorMsg)) {
                                Toast.makeText(VerifyPwdActivity.this,
                                        errorMsg,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                        Logger.e(VerifyPwdActivity.class
                                .getSimpleName(), errorMsg);
                        // The dialog is hidden on every failure, after logging, so the user can
                        // submit again.
                        if (loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }
                    }
                });
    }
}
