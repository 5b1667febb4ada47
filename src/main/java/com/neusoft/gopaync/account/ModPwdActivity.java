/*
 * Lets the logged-in user change the account password after confirming an SMS code sent to the
 * number stored in LoginModel. The phone field only shows that number masked and is disabled, so
 * the get-code click and validateInputs both read LoginModel.getLoginPhone rather than the field.
 * Getting a code runs validatePhone, a confirm dialog and sendSmsCode. An OK reply starts a
 * one-second Timer that feeds countdown numbers to a main-thread Handler, which relabels the
 * button and re-enables it at zero. Submit runs validateInputs and then changePassword, which
 * passes both passwords through RsaUtils.encryptByRSA, sends them with the code and stored
 * cookies, and closes the screen on an OK reply.
 */
package com.neusoft.gopaync.account;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.account.data.CzauthSendByMobile;
import com.neusoft.gopaync.account.data.PasswordData;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.RsaUtils;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.function.account.AccountService;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.function.actionbar.ToolbarHelper;

import java.text.MessageFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.client.Header;

public class ModPwdActivity extends SiActivity {

    private EditText phoneEditText;
    private EditText codeEditText;
    private EditText originalPwdEditText;
    private EditText newPwdEditText;
    private EditText confirmPwdEditText;
    private Button getCodeButton;
    private Button submitButton;
    /**
     * Created once in initView and shared by the SMS request and the password request through
     * showLoading and hideLoading.
     */
    private LoadingDialog2 progressDialog;

    //getCodeButton handler related
    private int countdownSeconds = 60; // 倒计时时长，单位：秒
    /**
     * Replaced on each successful SMS send; the handler cancels it at count zero, and onDestroy
     * cancels it if the screen closes mid-countdown.
     */
    private Timer timer;       // 计时器
    private TimerTask timerTask; // 计时器任务
    /**
     * Bound to the main thread because it is created in initEvent during onCreate; the timer
     * thread only sends it messages and never updates views itself.
     */
    private Handler handler; // 计时器处理线程，接收到消息后更新界面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modpwd);

        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView(){
        phoneEditText = findViewById(R.id.editTextPhoneNo);
        codeEditText = findViewById(R.id.editTextPhoneSMS);
        getCodeButton = findViewById(R.id.buttonGetCode);
        originalPwdEditText =  findViewById(R.id.editTextOriginalPwd);
        newPwdEditText =  findViewById(R.id.editTextPwd);
        confirmPwdEditText =  findViewById(R.id.editTextPwdConfirm);
        submitButton = findViewById(R.id.buttonSubmit);

        progressDialog = LoadingDialog2.createProgrssDialog(this);
    }

    @Override
    protected void initData(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        String title  = getResources().getString(R.string.activity_modpwd_title);
        ToolbarHelper.getTitleAndBackToolBar(toolbar, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toolbar back arrow calls finish directly, so no result code is set on this
                // path.
                finish();
            }
        },title);
    }

    @SuppressLint("HandlerLeak")
    @Override
    protected void initEvent(){
        //处理定时任务，秒数减1
        handler = new Handler() {
            // MessageFormat puts the remaining seconds from msg.what into {0}; a message with what
            // 7 shows 重新发送(7).
            String gethintTxt = "重新发送({0})";
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                getCodeButton.setText(MessageFormat.format(gethintTxt,msg.what));
                // Zero is the final count the timer task sends, so the timer is stopped here and
                // the button gets back its label, clickability and normal colour.
                if(msg.what==0){
                    timer.cancel();
                    getCodeButton.setText("获取验证码");
                    getCodeButton.setClickable(true);
                    getCodeButton.setTextColor(getResources().getColor(R.color.gray_orginal));
                }
            }
        };

        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The number is taken from LoginModel rather than from the disabled field, because
                // the field holds only a masked copy for display.
                final String phone_no = LoginModel.getLoginPhone();
                if (!validatePhone(phone_no)) {
                    return;
                }
                // The SMS goes out only after the user confirms in this dialog; validatePhone has
                // already shown its toast on failure.
                showConfirmDialog(phone_no);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyboard();
                // Each failing check shows its own toast; changePassword runs only when every
                // check in validateInputs passes.
                if(validateInputs()){
                    changePassword();
                }
            }
        });

        // Shows the stored number masked and locks the field, so the user cannot edit the number
        // the code is sent to.
        phoneEditText.setText(StringUtils2.getMaskedMobileNo(LoginModel.getLoginPhone()));
        phoneEditText.setEnabled(false);

        // Focus starts on the SMS code field because the phone field is disabled; the keyboard
        // toggle below fires 300 ms later on a Timer thread.
        codeEditText.setFocusable(true);
        codeEditText.setFocusableInTouchMode(true);
        codeEditText.requestFocus();
        //获取焦点 光标出现
        // 300毫秒后再弹出软键盘
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0,
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 300);
    }

    //验证表单数据合法性
    protected boolean validateInputs() {
        // Stops at the first failing check and shows its toast, in this order: login phone, empty
        // code, length-six code, empty old password, empty new password, empty confirmation, new
        // and confirmation differing, then isPasswordSafe on the new password. A new password
        // abc123 with confirmation abc124 passes every emptiness check and fails only at the
        // mismatch step.
        String phone = LoginModel.getLoginPhone();
        String code = codeEditText.getText().toString().trim();
        String oripwd =originalPwdEditText.getText().toString().trim();
        String newpwd = newPwdEditText.getText().toString().trim();
        String confirmpwd = confirmPwdEditText.getText().toString().trim();

        boolean re_phone = validatePhone(phone);
        boolean re_code = StringUtils2.isNotEmpty(code);
        boolean re_oldpwd = StringUtils2.isNotEmpty(oripwd);
        boolean re_newpwd = StringUtils2.isNotEmpty(newpwd);
        boolean re_confirmpwd = StringUtils2.isNotEmpty(confirmpwd);
        // The comparison uses trimmed text, so a trailing space typed in only one of the two
        // fields does not count as a mismatch.
        boolean re_newsamepwd = newpwd.equals(confirmpwd);
        // Computed up front with the other flags, even when an earlier check will fail.
        boolean re_pwdrule = RsaUtils.isPasswordSafe(newpwd);

        if(!re_phone){
            return false;
        }else if(!re_code){
            Toast.makeText(this, getString(R.string.error_account_no_verify),Toast.LENGTH_LONG).show();
            return false;
        }else if(!StringUtils2.isExtraLenghNum(code,6)){//长度为6的数字
            Toast.makeText(this, getString(R.string.error_account_error_verify),Toast.LENGTH_LONG).show();
            return false;
        }else if(!re_oldpwd){
            Toast.makeText(this, getString(R.string.error_account_no_pwd),Toast.LENGTH_LONG).show();
            return false;
        }else if(!re_newpwd){
            Toast.makeText(this, getString(R.string.error_account_no_pwd),Toast.LENGTH_LONG).show();
            return false;
        }else if(!re_confirmpwd){
            Toast.makeText(this, getString(R.string.error_account_no_repwd),Toast.LENGTH_LONG).show();
            return false;
        }else if(!re_newsamepwd){
            Toast.makeText(this, getString(R.string.error_account_diff_pwd),Toast.LENGTH_LONG).show();
            return false;
        }else if(!re_pwdrule){
            Toast.makeText(this, getString(R.string.error_account_rule_pwd),Toast.LENGTH_LONG).show();
            return false;
        }
        else if (re_phone && re_code && re_oldpwd && re_newpwd && re_newsamepwd && re_pwdrule) {
            return true;
        }

        else {
            return false;
        }
    }

    /**
     * Both flags are computed before any toast. An empty number gets the no-phone toast, a
     * non-empty one failing isMobileNoLength gets the error-phone toast, and true comes back only
     * when both pass.
     */
    protected boolean validatePhone(String phone) {
        boolean isPhone =  StringUtils2.isNotEmpty(phone);
        boolean isPhoneLength = StringUtils2.isMobileNoLength(phone);
        if(!isPhone){
            Toast.makeText(this, getString(R.string.error_account_no_phone),Toast.LENGTH_LONG).show();
        }else if(!isPhoneLength){
            Toast.makeText(this, getString(R.string.error_account_error_phone),Toast.LENGTH_LONG).show();
        }
        if(isPhone && isPhoneLength){
            return true;
        }else {
            return false;
        }
    }

    /**
     * 弹出一个提示向指定电话号码发送短信的对话框
     * @param phone 需要接收短信验证的电话号码
     */
    private void showConfirmDialog(final String phone) {
        // The dialog shows the number masked, while sendSmsCode receives the full number from
        // LoginModel.
        new MaterialDialog.Builder(this)
                .title(R.string.activity_register_getcode)
                .content(getResources().getString(R.string.activity_register_sendto) + StringUtils2.getMaskedMobileNo(phone))
                .positiveText(R.string.action_confirm)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        sendSmsCode(phone);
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
     * @param phone 需要接收短信验证的电话号码
     */
    private void sendSmsCode(String phone) {
        // Greying and disabling the button before the request stops repeated taps from asking for
        // more codes while this one is pending.
        getCodeButton.setClickable(false);
        getCodeButton.setTextColor(getResources().getColor(R.color.gray));
        AccountService service = new ServiceBuilder<AccountService>(this, HttpUrlStore.loadBaseHttpUrl(this), AccountService.class).create();
        if (service == null) {
            return;
        }

        // The request pairs the logged-in account from LoginModel with the stored number the code
        // should go to.
        CzauthSendByMobile param = new CzauthSendByMobile();
        param.setIdNumber(LoginModel.getLoginAccount());
        param.setMobilenumber(phone);

        showLoading("正在发送短信");
        service.smsByPhone(param, new ApiCallback<String>(this, String.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, String content) {
                hideLoading();
                // Only a reply equal to OK, ignoring case, starts the countdown; any other body
                // re-enables the button and shows a not-available toast.
                if ("OK".equalsIgnoreCase(content)) {
                    //timer handler 定时执行的时间倒计时 重新发送(59)
                    timer = new Timer();
                    timerTask = new TimerTask() {
                        // Each run posts the current count and then decrements it. Starting from
                        // countdownSeconds, with delay 0 and period 1000 ms, this gives 60, 59, …
                        // 0 at about one-second steps, and once 0 is posted the count is -1, so
                        // the task cancels itself.
                        int i = countdownSeconds;
                        @Override
                        public void run() {
                            Message message = new Message();
                            message.what = i--;
                            handler.sendMessage(message);
                            if(i<0){
                                this.cancel();
                            }
                        }
                    };
                    timer.schedule(timerTask,0,1000);
                } else {
                    getCodeButton.setClickable(true);
                    getCodeButton.setTextColor(getResources().getColor(R.color.gray_orginal));
                    Toast.makeText(ModPwdActivity.this, R.string.activity_login_push_not_available, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMsg, Throwable error) {
                getCodeButton.setClickable(true);
                getCodeButton.setTextColor(getResources().getColor(R.color.gray_orginal));
                hideLoading();
                // The button is re-enabled whatever the error. Only error codes from -9 to 9 with
                // a non-empty message are toasted: errorCode -2 shows its text, while 500 is only
                // logged.
                if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(errorMsg)) {
                    Toast.makeText(ModPwdActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                }
                Logger.e(ModPwdActivity.class, errorMsg);
            }
        });
    }

    private void changePassword() {
        String code = codeEditText.getText().toString().trim();
        String newPwd = newPwdEditText.getText().toString().trim();
        String oriPwd = originalPwdEditText.getText().toString().trim();
        // Built with setCookie(cookieStore), unlike the SMS request, so the stored cookies go
        // along with the password change.
        CookieStore cookieStore = new CookieStore(this);
        AccountService service = new ServiceBuilder<AccountService>(this, HttpUrlStore.loadBaseHttpUrl(this), AccountService.class).setCookie(cookieStore).create();
        if (service == null) {
            return;
        }
        PasswordData param = new PasswordData();
        // Both passwords go through RsaUtils.encryptByRSA before being placed in the request,
        // while the SMS code is sent as typed.
        param.setOriginalPassword(RsaUtils.encryptByRSA(oriPwd));//旧
        param.setNewPassword(RsaUtils.encryptByRSA(newPwd));//新
        param.setCaptcha(code);

        showLoading(null);
        service.changePwd(param, new ApiCallback<String>(this, String.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, String content) {
                hideLoading();
                // On OK a success toast shows and the screen closes; nothing is stored in
                // LoginModel and no result code is set. Any other body keeps the form open with a
                // failure toast.
                if("OK".equalsIgnoreCase(content)){
                    Toast.makeText(ModPwdActivity.this, getResources().getString(R.string.activity_modpwd_success), Toast.LENGTH_LONG).show();
                    finish();
                }else{
                    Toast.makeText(ModPwdActivity.this, getResources().getString(R.string.activity_modpwd_fail), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMsg, Throwable error) {
                // Uses the same -9 to 9 filter as the SMS call; all fields keep their text so the
                // user can try again.
                if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(errorMsg)) {
                    Toast.makeText(ModPwdActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                }
                Logger.e(ModPwdActivity.class, errorMsg);

                hideLoading();
            }
        });
    }

    public void showLoading(String msg){
        // Does nothing when a dialog is already showing, so repeated requests do not stack
        // dialogs; a null progressDialog makes both helpers do nothing.
        if(progressDialog != null){
            if(!progressDialog.isShow()){
                progressDialog.showLoading(msg);
            }
        }
    }

    public void hideLoading(){
        if(progressDialog != null){
            if(progressDialog.isShow()){
                progressDialog.hideLoading();
            }
        }
    }


    @Override
    public void finish(){
        // The soft keyboard is hidden on every exit, including the toolbar back arrow and the
        // finish after a successful change.
        super.hideSoftKeyboard();
        super.finish();
    }

    @Override
    protected void onDestroy(){
        // Cancelling the timer and its task stops the background thread from sending further
        // countdown messages once the screen is destroyed.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        super.onDestroy();
    }

}
