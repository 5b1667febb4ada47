/*
 * Lets a logged-in user replace the account's mobile number by typing a new number, requesting an
 * SMS code, then submitting the number and code. The get-code button runs validatePhone, a confirm
 * dialog and sendSmsCode. An OK reply starts a one-second Timer whose ticks go to a main-thread
 * Handler, which relabels the button and re-enables it at zero. The submit button runs
 * validateInputs and then changePhone, which sends the old number, new number and code with stored
 * cookies; on an OK reply it saves the new number in LoginModel and returns RESULT_OK. initView
 * must run before initEvent, because the listeners and the handler use the views it looks up.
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
import com.neusoft.gopaync.account.data.CzauthMobileNumberUpdateRequest;
import com.neusoft.gopaync.account.data.CzauthSendByMobile;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.base.util.Logger;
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

public class ModPhoneActivity extends SiActivity {

    private EditText phoneEditText;
    private EditText codeEditText;
    private Button getCodeButton;
    private Button submitButton;
    /**
     * Shared by the SMS request and the phone-change request through showLoading and hideLoading;
     * created once in initView.
     */
    private LoadingDialog2 progressDialog;

    //getCodeButton handler related
    private int countdownSeconds = 60; // 倒计时时长，单位：秒
    /**
     * A new Timer is made on each successful SMS send; the handler cancels it at count zero, and
     * onDestroy cancels it if the activity goes away first.
     */
    private Timer timer;       // 计时器
    private TimerTask timerTask; // 计时器任务
    /**
     * Built in initEvent during onCreate, so it is bound to the main thread; the timer thread
     * hands each count to it instead of touching views itself.
     */
    private Handler handler; // 计时器处理线程，接收到消息后更新界面


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mod_phone);

        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView(){
        phoneEditText = (EditText)findViewById(R.id.editTextPhoneNo);
        codeEditText = (EditText)findViewById(R.id.editTextPhoneSMS);
        getCodeButton = (Button)findViewById(R.id.buttonGetCode);
        submitButton = (Button)findViewById(R.id.buttonSubmit);

        progressDialog = LoadingDialog2.createProgrssDialog(this);
    }

    @Override
    protected void initData(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        String title  = getResources().getString(R.string.activity_mod_phone_title);
        ToolbarHelper.getTitleAndBackToolBar(toolbar, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the toolbar back arrow through onBackPressed so that it also reports
                // RESULT_CANCELED.
                onBackPressed();
            }
        },title);
    }

    @SuppressLint("HandlerLeak")
    @Override
    protected void initEvent(){
        //处理定时任务，秒数减1
        handler = new Handler() {
            // {0} is filled with msg.what, the seconds left; a message with what 42 shows
            // 重新发送(42).
            String gethintTxt = "重新发送({0})";
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                getCodeButton.setText(MessageFormat.format(gethintTxt,msg.what));
                // Zero is the last count the timer task posts, so stopping the timer here and
                // restoring the label, clickability and colour lets the user request a fresh code.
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
                final String phone_no = phoneEditText.getText().toString().trim();
                // validatePhone has already shown the matching toast when it returns false, so the
                // click just ends.
                if (!validatePhone(phone_no)) {
                    return;
                }
                // No SMS is sent until the user presses confirm in this dialog.
                showConfirmDialog(phone_no);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyboard();
                // Each failed check shows its own toast; changePhone runs only when the phone and
                // the code both pass.
                if(validateInputs()){
                    changePhone();
                }
            }
        });

        phoneEditText.setFocusable(true);
        phoneEditText.setFocusableInTouchMode(true);
        // Focus goes to the new-number field at once, while the keyboard toggle below runs 300 ms
        // later on a separate Timer thread.
        phoneEditText.requestFocus();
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

    @Override
    public void onBackPressed() {
        // Marks the screen as cancelled so that the caller can tell it apart from the RESULT_OK
        // set after a successful change.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    //验证表单数据合法性

    protected boolean validateInputs() {
        // Checks run in order and stop at the first failure: the phone (validatePhone toasts for
        // itself), an empty code, then the length-six number check; a code such as 12345 is not
        // empty yet still reaches that last check.
        String phone = phoneEditText.getText().toString().trim();
        // Holds the SMS code typed into codeEditText, not a password.
        String password = codeEditText.getText().toString().trim();

        boolean re_phone = validatePhone(phone);
        boolean re_password = StringUtils2.isNotEmpty(password);

        if(!re_phone){
            return false;
        }else if(!re_password){
            Toast.makeText(this, getString(R.string.error_account_no_verify),Toast.LENGTH_LONG).show();
            return false;
        }else if(!StringUtils2.isExtraLenghNum(password,6)){//长度为6的数字
            Toast.makeText(this, getString(R.string.error_account_error_verify),Toast.LENGTH_LONG).show();
            return false;
        }else if (re_phone &&  re_password) {
            return true;
        }

        else {
            return false;
        }
    }

    /**
     * Both checks are computed first. The empty-number toast takes priority over the length toast,
     * so at most one toast appears, and the result is true only when the number is non-empty and
     * passes isMobileNoLength.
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
        // cancelable(false) stops back presses and outside taps from closing the dialog, so the
        // user must pick confirm (send, then close) or cancel (just close).
        new MaterialDialog.Builder(this)
                .title(R.string.activity_register_getcode)
                .content(getResources().getString(R.string.activity_register_sendto) + phone)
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
        // The button is greyed and made unclickable before the request starts, so further taps
        // cannot ask for another code while this one is pending.
        getCodeButton.setClickable(false);
        getCodeButton.setTextColor(getResources().getColor(R.color.gray));
        AccountService service = new ServiceBuilder<AccountService>(this, HttpUrlStore.loadBaseHttpUrl(this), AccountService.class).create();
        if (service == null) {
            return;
        }

        // The request pairs the logged-in account from LoginModel with the number the code should
        // go to.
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
                        // The count starts at countdownSeconds and each run posts the current
                        // value before decrementing it. With delay 0 and period 1000 ms the
                        // messages are 60, 59, … 0, about one second apart, and after posting 0
                        // the count becomes -1, so the task cancels itself.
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
                    Toast.makeText(ModPhoneActivity.this, R.string.activity_login_push_not_available, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMsg, Throwable error) {
                getCodeButton.setClickable(true);
                getCodeButton.setTextColor(getResources().getColor(R.color.gray_orginal));
                hideLoading();
                // The button is re-enabled whatever the error. Only error codes from -9 to 9 with
                // a non-empty message reach the user: errorCode 3 shows its text, while 404 is
                // only logged.
                if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(errorMsg)) {
                    Toast.makeText(ModPhoneActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                }
                Logger.e(ModPhoneActivity.class, errorMsg);
            }
        });
    }

    private void changePhone() {
        final String phone = phoneEditText.getText().toString().trim();
        String code = codeEditText.getText().toString().trim();

        // This request is built with setCookie(cookieStore), which the SMS request is not, so the
        // stored cookies go along with the phone change.
        CookieStore cookieStore = new CookieStore(this);
        AccountService service = new ServiceBuilder<AccountService>(this, HttpUrlStore.loadBaseHttpUrl(this), AccountService.class).setCookie(cookieStore).create();
        if (service == null) {
            return;
        }
        CzauthMobileNumberUpdateRequest param = new CzauthMobileNumberUpdateRequest();
        // The old number is filled in only when LoginModel has one stored; otherwise the request
        // goes out without it.
        if(StringUtils2.isNotEmpty(LoginModel.getLoginPhone())){
            param.setOldMobileNumber(LoginModel.getLoginPhone());
        }
        param.setNewMobileNumber(phone);
        param.setCaptcha(code);

        showLoading(null);
        service.changePhone(param, new ApiCallback<String>(this, String.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, String content) {
                hideLoading();
                // On OK the new number is written into LoginModel before finishing, so later reads
                // of getLoginPhone return it, and RESULT_OK tells the caller the change succeeded;
                // any other body keeps the form open with a failure toast.
                if("OK".equalsIgnoreCase(content)){
                    Toast.makeText(ModPhoneActivity.this, getResources().getString(R.string.activity_mod_phone_success), Toast.LENGTH_LONG).show();
                    //修改成功，保存新的手机号码
                    LoginModel.Instance(ModPhoneActivity.this).saveLoginPhone(phone);
                    setResult(RESULT_OK);
                    finish();
                }else{
                    Toast.makeText(ModPhoneActivity.this, getResources().getString(R.string.activity_mod_phone_fail), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMsg, Throwable error) {
                // Uses the same -9 to 9 filter as the SMS call; the entered number and code stay
                // in place so the user can submit again.
                if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(errorMsg)) {
                    Toast.makeText(ModPhoneActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                }
                Logger.e(ModPhoneActivity.class, errorMsg);

                hideLoading();
            }
        });
    }

    public void showLoading(String msg){
        // Does nothing when a dialog is already showing, so two requests in a row do not stack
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
        // Every exit hides the soft keyboard first, including the finish that follows a successful
        // change.
        super.hideSoftKeyboard();
        super.finish();
    }

    @Override
    protected void onDestroy(){
        // Cancelling both the timer and its task stops the background thread from posting further
        // countdown messages once the activity is destroyed.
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
