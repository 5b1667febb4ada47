/*
 * Resets an account password after the user proves who they are, either by face verification or by
 * an SMS code. The user enters a name, an ID number and the new password twice, and validateInput
 * must pass before either path starts. The face path runs requestFaceToken, then
 * startAlipayFaceVerify, then resetPwdByFace. The phone path runs requestPhone, then showSmsDialog
 * and sendSmsCode, and typing six digits in the dialog calls resetPwd. Both paths share
 * loadingDialog through showLoading and hideLoading and end in showSuccessDialog on an "OK" reply;
 * the SMS path also shares sendSmsButton, countdownTimer and countdownHandler, which the dialog's
 * dismiss listener and onDestroy stop.
 */
package com.neusoft.gopaync.account;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.android.verify.b.b_2;
import com.alipay.mobile.android.verify.b.c.a_2;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.account.data.CzauthMobileByIdNumberBody;
import com.neusoft.gopaync.account.data.CzauthMobileByIdNumberResponse;
import com.neusoft.gopaync.account.data.CzauthSendByIdNumber;
import com.neusoft.gopaync.account.data.PasswordData;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.base.ui.gridpwdview.GridPasswordView;
import com.neusoft.gopaync.base.ui.gridpwdview.PasswordType;
import com.neusoft.gopaync.base.util.IdCardUtils2;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.RsaUtils;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.function.actionbar.ToolbarHelper;
import com.neusoft.gopaync.function.account.AccountService;
import com.neusoft.gopaync.function.account.LoginManager;
import com.neusoft.gopaync.insurance.api.InsuranceApi;
import com.neusoft.gopaync.insurance.data.CzauthPasswordRestByFaceRequest;
import com.neusoft.gopaync.insurance.data.PhotoCompareRequest;
import com.neusoft.gopaync.insurance.data.PhotoCompareResponse;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.client.Header;

public class FindPwdActivity extends SiActivity {
    private EditText nameEdit;
    private EditText idCardEdit;
    private EditText pwdEdit;
    private EditText pwdConfirmEdit;
    private Button submitButton;
    private Button phoneVerifyButton;

    private LoadingDialog2 loadingDialog;
    /**
     * Built on the first showSmsDialog call and reused afterwards; its content view and listeners
     * are replaced every time it is shown.
     */
    private Dialog smsDialog;

    /**
     * Points at the send button of the newest dialog content; it stays null until showSmsDialog
     * runs, which is why the handler and the callbacks check it before use.
     */
    private Button sendSmsButton;
    /**
     * Replaced by a new Timer on each successful send and cancelled by the handler at zero, by the
     * dialog's dismiss listener and by onDestroy.
     */
    private Timer countdownTimer;
    private TimerTask countdownTask;
    private Handler countdownHandler;
    /**
     * Start value of the resend countdown; each countdown task copies it when created, so changing
     * it only affects countdowns started later.
     */
    private int countdownSeconds = 60;
    /**
     * Holds the token from the last successful face token reply.
     */
    private String faceToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must fill the view fields before initEvent attaches listeners to them, so the
        // three init calls below must keep this order.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findpwd);

        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        nameEdit = (EditText) findViewById(R.id.editTextName);
        idCardEdit = (EditText) findViewById(R.id.editTextIDCard);
        pwdEdit = (EditText) findViewById(R.id.editTextPwd);
        pwdConfirmEdit = (EditText) findViewById(R.id.editTextPwdConfirm);
        submitButton = (Button) findViewById(R.id.buttonSubmit);
        phoneVerifyButton = (Button) findViewById(R.id.textViewPhoneVerify);

        // Created once here and shared by every request on this screen through showLoading and
        // hideLoading.
        loadingDialog = LoadingDialog2.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The back arrow closes the screen through the overridden finish, which also calls
        // hideSmsDialogLater.
        ToolbarHelper.getTitleAndBackToolBar(toolbar, new OnClickListener() {
            @Override
            public void onClick(View view) {
                FindPwdActivity.this.finish();
            }
        }, getResources().getString(R.string.activity_findpwd_title));
    }

    @SuppressLint("HandlerLeak")
    @Override
    protected void initEvent() {
        // Created inside initEvent, which runs from onCreate on the main thread, so messages
        // posted from the countdown timer thread update the button on the UI thread. msg.what
        // carries the seconds left: 60 shows the resend text with 60, and 0 ends the countdown.
        countdownHandler = new Handler() {
            String sendStr = "重新发送({0})";

            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (null != sendSmsButton) {
                    sendSmsButton.setText(MessageFormat.format(sendStr, msg.what));
                    // At zero the timer is cancelled and the button gets back its send label, its
                    // clickability and its normal color, so another code can be requested.
                    if (msg.what == 0) {
                        countdownTimer.cancel();
                        sendSmsButton.setText(
                                getResources().getString(R.string.insurance_addmod_sms_btn_send));
                        sendSmsButton.setClickable(true);
                        sendSmsButton
                                .setTextColor(getResources().getColor(R.color.gray_orginal));
                    }
                }
            }
        };

        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Face path: the fields are read again after validation and passed on to request a
                // face token.
                if (validateInput()) {
                    String name = nameEdit.getText().toString().trim();
                    // Upper-casing makes the ID match the exact form that validateInput checked,
                    // for example a trailing lowercase "x" becomes "X".
                    String idNo = idCardEdit.getText().toString().toUpperCase().trim();
                    String pwd = pwdEdit.getText().toString().trim();

                    //显示刷脸验证窗口
                    requestFaceToken(name, idNo, pwd);
                }
            }
        });

        // Phone path: the server is first asked for the mobile number bound to this name and ID,
        // and the SMS dialog opens only when that reply has a body.
        phoneVerifyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateInput()) {
                    String name = nameEdit.getText().toString().trim();
                    String idCard = idCardEdit.getText().toString().toUpperCase().trim();

                    requestPhone(name, idCard);
                }
            }
        });

        // After 300 ms, toggles the soft keyboard with the HIDE_NOT_ALWAYS flag, from the Timer's
        // own thread.
        new Timer().schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }

        }, 300);
    }

    private void requestPhone(String name, String idCard) {
        // If the service cannot be created, the method returns before showLoading, so no request
        // is made and no spinner appears.
        AccountService smsService = new ServiceBuilder<>(this,
                HttpUrlStore.loadBaseHttpUrl(this),
                AccountService.class).create();

        if (null == smsService) {
            return;
        }

        CzauthMobileByIdNumberBody body = new CzauthMobileByIdNumberBody();
        body.setIdNumber(idCard);
        body.setName(name);

        showLoading(null);

        smsService.smsGetPhone(body, new ApiCallback<CzauthMobileByIdNumberResponse>(this,
                CzauthMobileByIdNumberResponse.class) {
            @Override
            public void onSuccess(int i, List<Header> list, CzauthMobileByIdNumberResponse result) {
                hideLoading();
                if (null != result) {
                    showSmsDialog(result);
                }
            }

            @Override
            public void onFailure(int i, List<Header> list, int i1, String errMsg, Throwable throwable) {

                // An error text is toasted only for status codes from -9 to 9 with a non-empty
                // message; for example, a 500 status is only logged.
                if (i1 > -10 && i1 < 10 && StringUtils2.isNotEmpty(errMsg)) {
                    Toast.makeText(FindPwdActivity.this, errMsg, Toast.LENGTH_LONG).show();
                }
                hideLoading();
                Logger.e(FindPwdActivity.class, errMsg);
            }
        });
    }

    private void sendSmsCode(final String name, final String idCard) {
        // The button is greyed and made unclickable before the request, so repeated taps cannot
        // send again while a send or a countdown is running; each failure branch below makes it
        // clickable again.
        final Button sendSms = sendSmsButton;
        if (null != sendSms) {
            sendSms.setText("短信发送中");
            sendSms.setClickable(false);
            sendSms.setTextColor(getResources().getColor(R.color.gray));
        }

        AccountService smsService = new ServiceBuilder<>(this,
                HttpUrlStore.loadBaseHttpUrl(this),
                AccountService.class).create();
        if (null == smsService) {
            return;
        }

        CzauthSendByIdNumber sendBody = new CzauthSendByIdNumber();
        sendBody.setName(name);
        sendBody.setIdNumber(idCard);

        showLoading("正在发送短信");

        smsService.smsByIdcard(sendBody, new ApiCallback<String>(this, String.class) {
            @Override
            public void onSuccess(int i, List<Header> list, String result) {
                hideLoading();
                // Any body other than "OK" (in any case) counts as a failed send: the button is
                // enabled again, a not-available toast is shown, and no countdown starts.
                if (!"OK".equalsIgnoreCase(result)) {
                    if (null != sendSmsButton) {
                        sendSmsButton.setClickable(true);
                        sendSmsButton
                                .setTextColor(getResources().getColor(R.color.gray_orginal));
                    }
                    Toast.makeText(FindPwdActivity.this, R.string.activity_login_push_not_available, Toast.LENGTH_LONG).show();

                } else {
                    // The task fires at once and then every 1000 ms, sending 60, 59, ..., 0, which
                    // is 61 messages over about 60 s. After it sends 0, second becomes -1 and the
                    // task cancels itself, while the handler cancels the whole timer when it
                    // receives 0.
                    countdownTimer = new Timer();
                    countdownTask = new TimerTask() {
                        int second = countdownSeconds;

                        @Override
                        public void run() {
                            Message msg = new Message();
                            msg.what = second--;
                            countdownHandler.sendMessage(msg);
                            if (second < 0) {
                                cancel();
                            }
                        }
                    };
                    countdownTimer.schedule(countdownTask, 0, 1000);
                }
            }

            @Override
            public void onFailure(int i, List<Header> list, int statusCode, String errMsg,
                                  Throwable throwable) {
                if (null != sendSmsButton) {
                    sendSmsButton.setClickable(true);
                    sendSmsButton
                            .setTextColor(getResources().getColor(R.color.gray_orginal));
                }

                hideLoading();
                // Uses the same rule as requestPhone: only codes -9 to 9 with a non-empty message
                // reach the user, and every error is logged.
                if (statusCode > -10 && statusCode < 10
                        && StringUtils2.isNotEmpty(errMsg)) {
                    Toast.makeText(FindPwdActivity.this, errMsg, Toast.LENGTH_LONG).show();
                }

                Logger.e(FindPwdActivity.class, errMsg);
            }
        });
    }

    private void showSmsDialog(CzauthMobileByIdNumberResponse response) {
        if (null == smsDialog) {
            // The style is applied only once, on creation, and touching outside the dialog does
            // not close it, so the code can only be closed with the close icon or a completed
            // entry.
            smsDialog = new Dialog(this, R.style.no_title_dialog_bg);
            smsDialog.setCanceledOnTouchOutside(false);

            DisplayMetrics dm = getResources().getDisplayMetrics();

            Window window = smsDialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // Width is 80% of the screen width; for example, 1080 px gives 864 px. Height wraps
            // the content.
            params.width = (int) (dm.widthPixels * 0.8);
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.alpha = 1.0f;
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
        }
        // The content view is set on every call, so the views found below and their listeners
        // always belong to the newest response.
        smsDialog.setContentView(R.layout.view_dialog_insu_gridsms);

        TextView phoneNumber = (TextView) smsDialog.findViewById(R.id.textViewPhone);
        // Shows the mobile number from the server reply after the hint text, so the user sees
        // which phone will get the code.
        phoneNumber.setText(getString(R.string.insurance_phone_hint) + response.getMobilenumber());

        sendSmsButton = (Button) smsDialog.findViewById(R.id.buttonSend);
        sendSmsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A resend uses the name and ID number from the server reply, not the current text
                // of the form fields.
                sendSmsCode(response.getName(), response.getIdNumber());
            }
        });

        final GridPasswordView gridSmsView = (GridPasswordView) smsDialog.findViewById(R.id.gridSmsView);
        gridSmsView.setPasswordVisibility(true);
        gridSmsView.setPasswordType(PasswordType.NUMBER);
        gridSmsView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {
                // The reset starts as soon as six digits are present; the new password is read
                // from pwdEdit at that moment, and the dialog is dismissed first so its dismiss
                // listener clears the entry.
                if (psw.length() == 6) {
                    hideSmsDialogLater();
                    smsDialog.dismiss();

                    String pwd = pwdEdit.getText().toString().trim();
                    resetPwd(response.getName(), response.getIdNumber(), psw, pwd);
                }
            }

            @Override
            public void onInputFinish(String psw) {
            }
        });

        ImageView colseIcon = (ImageView) smsDialog.findViewById(R.id.imageViewClose);
        colseIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSmsDialogLater();
                smsDialog.dismiss();
            }
        });

        // Any way of dismissing clears the entered code, stops the countdown timer and makes the
        // send button clickable again; hideSmsDialogLater runs once more 200 ms later.
        smsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                gridSmsView.clearPassword();
                if (null != countdownTimer) {
                    countdownTimer.cancel();
                }
                sendSmsButton.setClickable(true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideSmsDialogLater();
                    }
                }, 200);
            }
        });

        smsDialog.show();
    }

    /**
     * 人脸识别 faceToken
     *
     * @param name
     * @param idNumber
     * @param pwd
     */
    private void requestFaceToken(final String name, final String idNumber, final String pwd) {
        // Builds an InsuranceApi for the stored base URL; if it is null, nothing is requested and
        // no spinner is shown.
        InsuranceApi mService = new ServiceBuilder<>(this,
                HttpUrlStore.loadBaseHttpUrl(this),
                InsuranceApi.class).create();

        if (null == mService) {
            return;
        }

        if (null != loadingDialog && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }

        PhotoCompareRequest requestParam = new PhotoCompareRequest();
        // Fixed request fields sent with the name and ID number; the server reply supplies the
        // token and request id that the verification step uses.
        requestParam.setApiType("live");
        requestParam.setIdType("1");
        requestParam.setIdNumber(idNumber);
        requestParam.setName(name);
        requestParam.setBusinessType("GGFW_RLSB_003");
        requestParam.setClientType("GGFW_JRXT_002");

        mService.getFaceTokenLogout(requestParam, new ApiCallback<PhotoCompareResponse>(this,
                PhotoCompareResponse.class) {
            @Override
            public void onSuccess(int i, List<Header> list, PhotoCompareResponse response) {
                // The spinner is hidden on both success and failure; a null body then ends the
                // flow with no message.
                if (null != loadingDialog && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                if (null != response) {
                    faceToken = response.getToken();
                    startAlipayFaceVerify(response, name, idNumber, pwd);
                }
            }

            @Override
            public void onFailure(int i, List<Header> list, int statusCode, String responseString,
                                  Throwable t) {
                Toast.makeText(FindPwdActivity.this,
                        FindPwdActivity.this.getString(R.string.insurance_auth_face_token_err), Toast.LENGTH_LONG).show();
                Logger.e(FindPwdActivity.class.getSimpleName(), responseString);
                if (null != loadingDialog && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });
    }

    private void startAlipayFaceVerify(final PhotoCompareResponse response,
                                       final String name, final String idNumber, final String pwd) {

        // The reply's token is passed as "url" and its reqId as "certifyId" in the options given
        // to b_2.build().startService.
        String url = response.getToken();
        JSONObject options = new JSONObject();
        options.put("url", url);
        options.put("certifyId", response.getReqId());
        b_2.build().startService(this, options, new a_2() {
            @Override
            public void onResponse(Map<String, String> result) {
                String resultStatus = result.get("resultStatus");

                // Only a "resultStatus" of "9000" in the callback map goes on to the reset, using
                // the same reqId; any other status ends the flow without a message.
                if ("9000".equals(resultStatus)) {
                    resetPwdByFace(response.getReqId(), name, idNumber, pwd);
                }
            }
        });

    }

    /**
     * 通过人脸验证后，重置密码
     *
     * @param requestId
     * @param name
     * @param idNumber
     * @param pwd
     */
    private void resetPwdByFace(String requestId, String name, String idNumber, String pwd) {
        AccountService accountService = new ServiceBuilder<>(this,
                HttpUrlStore.loadBaseHttpUrl(this),
                AccountService.class).create();

        if (null == accountService) {
            return;
        }

        // The new password is encrypted with RsaUtils.encryptByRSA before it leaves the device,
        // and the requestId ties this reset to the verification that just finished.
        CzauthPasswordRestByFaceRequest resetData = new CzauthPasswordRestByFaceRequest();
        resetData.setName(name);
        resetData.setIdNumber(idNumber);
        resetData.setNewPassword(RsaUtils.encryptByRSA(pwd));
        resetData.setRequestId(requestId);

        showLoading("正在操作");
        accountService.findPwdByFace(resetData, new ApiCallback<String>(this, String.class) {
            @Override
            public void onSuccess(int i, List<Header> list, String result) {
                hideLoading();
                // Only an "OK" body (in any case) counts as success; any other body shows the
                // generic find-password failure toast.
                if ("OK".equalsIgnoreCase(result)) {
                    showSuccessDialog();
                } else {
                    Toast.makeText(FindPwdActivity.this,
                            getResources().getString(R.string.activity_findpwd_fail), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int i, List<Header> list, int statusCode, String errMsg,
                                  Throwable throwable) {

                // Unlike the other callbacks, this failure path does not log the error; it only
                // toasts codes -9 to 9 with a non-empty message.
                if (statusCode > -10 && statusCode < 10
                        && StringUtils2.isNotEmpty(errMsg)) {
                    Toast.makeText(FindPwdActivity.this, errMsg, Toast.LENGTH_LONG).show();
                }
                hideLoading();
            }
        });
    }


    /**
     * 通过短信验证码重置密码
     *
     * @param name
     * @param idCard
     * @param smsCode
     * @param pwd
     */
    private void resetPwd(String name, String idCard, String smsCode, String pwd) {
        AccountService accountService = new ServiceBuilder<>(this,
                HttpUrlStore.loadBaseHttpUrl(this),
                AccountService.class).create();

        if (null == accountService) {
            return;
        }

        // The ID number and SMS code go to findPwd as separate arguments, and only the name and
        // the encrypted password go in the body.
        PasswordData resetData = new PasswordData();
        resetData.setNewPassword(RsaUtils.encryptByRSA(pwd));
        resetData.setName(name);

        showLoading("正在操作");
        accountService.findPwd(idCard, smsCode, resetData, new ApiCallback<String>(this, String.class) {
            @Override
            public void onSuccess(int i, List<Header> list, String result) {
                hideLoading();
                // Success and failure are handled the same way as in resetPwdByFace, so both paths
                // end in the same dialog or toast.
                if ("OK".equalsIgnoreCase(result)) {
                    showSuccessDialog();
                } else {
                    Toast.makeText(FindPwdActivity.this,
                            getResources().getString(R.string.activity_findpwd_fail), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int i, List<Header> list, int statusCode, String errMsg,
                                  Throwable throwable) {
                hideLoading();
                if (statusCode > -10 && statusCode < 10
                        && StringUtils2.isNotEmpty(errMsg)) {
                    Toast.makeText(FindPwdActivity.this, errMsg, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void showSuccessDialog() {
        // The dialog cannot be cancelled, so its only exit is the positive button, which starts
        // the login flow through LoginManager and closes this screen.
        new MaterialDialog.Builder(this)
                .title(R.string.activity_findpwd_success_title)
                .content(R.string.activity_findpwd_success)
                .positiveText(R.string.activity_findpwd_jump)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        LoginManager.startUnionLogin(FindPwdActivity.this);
                        FindPwdActivity.this.finish();
                    }
                })
                .cancelable(false)
                .show();
    }

    /**
     * Checks in this order: name, ID present, ID valid by IdCardUtils2, password present,
     * confirmation present, both equal, password rule. It stops at the first failure with one
     * toast. Values are trimmed, so a field holding only spaces counts as empty, and
     * isPasswordSafe runs only on two matching, non-empty passwords.
     */
    private boolean validateInput() {
        if (StringUtils2.isEmpty(nameEdit.getText().toString().trim())) {
            Toast.makeText(this, getString(R.string.activity_register_name_hint), Toast.LENGTH_LONG).show();
            return false;
        }
        String idCard = idCardEdit.getText().toString().toUpperCase().trim();
        if (StringUtils2.isEmpty(idCard)) {
            Toast.makeText(this, getString(R.string.insurance_addmod_idcard_hint0), Toast.LENGTH_LONG).show();
            return false;
        }

        if (!IdCardUtils2.validateCard(idCard)) {
            Toast.makeText(this, getString(R.string.insurance_data_err_idcard), Toast.LENGTH_LONG).show();
            return false;
        }

        String pwd = pwdEdit.getText().toString().trim();
        String pwdConfirm = pwdConfirmEdit.getText().toString().trim();

        if (!StringUtils2.isNotEmpty(pwd)) {
            Toast.makeText(this, getString(R.string.error_account_no_pwd), Toast.LENGTH_LONG).show();
            return false;
        }

        if (!StringUtils2.isNotEmpty(pwdConfirm)) {
            Toast.makeText(this, getString(R.string.error_account_no_repwd), Toast.LENGTH_LONG).show();
            return false;
        }

        if (!pwd.equals(pwdConfirm)) {
            Toast.makeText(this, getString(R.string.error_account_diff_pwd), Toast.LENGTH_LONG).show();
            return false;
        }

        if (!RsaUtils.isPasswordSafe(pwd)) {
            Toast.makeText(this, getString(R.string.error_account_rule_pwd), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * If the dialog is already showing, the call does nothing, so the new text is ignored and the
     * first label stays.
     */
    public void showLoading(final String text) {
        if (null != loadingDialog && !loadingDialog.isShow()) {
            loadingDialog.showLoading(text);
        }
    }

    /**
     * Does nothing when no dialog is showing, so callbacks can call it without checking whether
     * showLoading ran.
     */
    public void hideLoading() {
        if (null != loadingDialog && loadingDialog.isShow()) {
            loadingDialog.hideLoading();
        }
    }

    @Override
    public void finish() {
        // Runs hideSmsDialogLater before the screen closes, both for the toolbar back action and
        // after a successful reset.
        super.hideSmsDialogLater();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Both the timer and its task are cancelled and set to null, so the timer thread stops
        // posting countdown messages to the handler of a destroyed screen.
        if (null != countdownTimer) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        if (null != countdownTask) {
            countdownTask.cancel();
            countdownTask = null;
        }
        super.onDestroy();
    }
}
