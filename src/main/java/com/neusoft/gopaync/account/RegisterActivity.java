/*
 * Runs a sign-up screen that checks the entered name, ID number, insurance type, phone, SMS code
 * and password, then requires a live face check before it submits the new account. The get-code
 * button sends an SMS through AccountService and starts a countdown, which a Timer thread feeds
 * into a main-thread Handler. Pressing register caches the SMS code and the built BaseUser in
 * fields, asks InsuranceApi for a face token and hands it to the verification SDK. The SDK
 * callback or a returning intent then triggers result queries, and if they pass, the registration
 * call and a backend login follow. The fields certifyId, smsCode, pendingUser and faceVerified
 * carry state between these asynchronous steps and the activity lifecycle.
 */
package com.neusoft.gopaync.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.android.verify.sdk.ServiceFactory;
import com.alipay.mobile.android.verify.sdk.interfaces.ICallback;
import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.account.data.CzauthSendByMobile;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.base.util.IdCardUtils2;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.RsaUtils;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.city.info.CityPrefs;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.function.account.AccountService;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.function.account.data.BaseUser;
import com.neusoft.gopaync.function.account.data.SITypeEntity;
import com.neusoft.gopaync.function.actionbar.ToolbarHelper;
import com.neusoft.gopaync.insurance.InsuranceSiTypeListActivity;
import com.neusoft.gopaync.insurance.api.InsuranceApi;
import com.neusoft.gopaync.insurance.data.PhotoCompareRequest;
import com.neusoft.gopaync.insurance.data.PhotoCompareResponse;
import com.neusoft.gopaync.insurance.data.PhotoCompareResultResponse;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.client.Header;

/**
 * 用户注册界面
 */
public class RegisterActivity extends SiActivity {

    /** 用户姓名输入框 */
    private EditText nameInput;
    /** 身份证号输入框 */
    private EditText idCardInput;
    /** 医保类型显示框 */
    private TextView siTypeView;
    /** 手机号输入框 */
    private EditText phoneInput;
    /** 短信验证码输入框 */
    private EditText smsCodeInput;
    /** 获取验证码按钮 */
    private Button getCodeButton;
    /** 密码输入框 */
    private EditText passwordInput;
    /** 确认密码输入框 */
    private EditText passwordConfirmInput;
    /** 用户协议显示框 */
    private TextView ruleView;
    /** 推荐码提示文字 */
    private TextView recommendView;
    /** 推荐码输入框（弹窗） */
    private EditText recommendInput;
    /** 推荐码输入弹窗 */
    private Dialog recommendDialog;
    /** 注册按钮 */
    private Button registerButton;
    /** 加载中动画弹窗 */
    private LoadingDialog2 loadingDialog;

    /** 短信验证码（人脸验证通过后提交注册时使用） */
    private String smsCode;
    /** 人脸识别业务bizCode */
    private String bizCode;
    /** 人脸识别 certifyId，用于查询最终结果 */
    private String certifyId;
    /** 人脸识别流程是否已完成（用于onResume触发结果查询） */
    private boolean faceVerified = false;
    /** 待注册的用户信息（人脸验证通过后继续注册） */
    private BaseUser pendingUser = null;

    /** 短信验证码倒计时 Handler */
    private Handler countdownHandler;
    /** 验证码重发的Timer */
    private Timer countdownTimer;
    /** 验证码重发的倒计时 */
    private TimerTask countdownTask;
    /** 验证码重发的初始即时间(s) */
    private int countdownSeconds = 60;
    /** 医保类型 */
    private SITypeEntity selectedSiType = null;
    /** 推荐码 */
    private String recommendCode = "";

    /**
     * Views must be bound by initView before initEvent runs, because initEvent attaches listeners
     * to them and loadSiTypes writes into siTypeView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_new);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        // The toolbar back arrow calls the overridden finish, which hides the soft keyboard before
        // closing.
        ToolbarHelper.getTitleAndBackToolBar((Toolbar) findViewById(R.id.toolbar), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, getResources().getString(R.string.activity_register_title));
        nameInput = (EditText) findViewById(R.id.editTextName);
        idCardInput = (EditText) findViewById(R.id.editTextIDCard);
        siTypeView = (TextView) findViewById(R.id.textViewSitype);
        phoneInput = (EditText) findViewById(R.id.editTextPhoneNo);
        smsCodeInput = (EditText) findViewById(R.id.editTextPhoneSMS);
        getCodeButton = (Button) findViewById(R.id.buttonGetCode);
        passwordInput = (EditText) findViewById(R.id.editTextPwd);
        passwordConfirmInput = (EditText) findViewById(R.id.editTextPwdConfirm);
        ruleView = (TextView) findViewById(R.id.textViewRule);
        recommendView = (TextView) findViewById(R.id.textViewRecommend);
        registerButton = (Button) findViewById(R.id.buttonRegister);
        loadingDialog = LoadingDialog2.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        // Fetched once here and later placed in the SDK parameters by startFaceVerify.
        bizCode = ServiceFactory.build().getBizCode(this);
    }

    @Override
    @SuppressLint("HandlerLeak")
    protected void initEvent() {
        // A Handler created without a Looper argument binds to the thread that runs initEvent,
        // which is the main thread when called from onCreate. Countdown ticks sent from the Timer
        // thread are therefore applied to the button on the UI thread; msg.what carries the
        // remaining seconds.
        countdownHandler = new Handler() {
            String pattern = "重新发送({0})";

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The text is set on every tick, including 0; the block below then replaces it
                // when the count reaches 0.
                getCodeButton.setText(MessageFormat.format(pattern, msg.what));
                // On the final tick the timer is cancelled and the button is restored to its
                // clickable state, text and colour, so a new code can be requested.
                if (msg.what == 0) {
                    // 结束
                    countdownTimer.cancel();
                    getCodeButton.setText("获取验证码");
                    getCodeButton.setClickable(true);
                    getCodeButton.setTextColor(getResources().getColor(R.color.gray_orginal));
                }
            }
        };
        // Opens the insurance-type picker with request code 2, the same value onActivityResult
        // checks for.
        siTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(RegisterActivity.this, InsuranceSiTypeListActivity.class);
                int REQUEST_SI = 2;
                intent.putExtra("selectType", 1);
                startActivityForResult(intent, REQUEST_SI);
            }
        });
        // The phone is checked before the ID number. Each check shows its own toast, so only the
        // first failure is reported, and the confirmation dialog appears only when both pass.
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String idCard = idCardInput.getText().toString().toUpperCase().trim();
                String phone = phoneInput.getText().toString().trim();
                if (checkPhoneNo(phone)) {
                    if (checkIdCard(idCard)) {
                        confirmSendCode(phone, idCard);
                    }
                }
            }
        });
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ---------------------------个人信息-------------------------------------
                String name = nameInput.getText().toString().trim();
                // The fields are checked in screen order, and each failure returns right after its
                // toast, so the user sees one message at a time.
                if (StringUtils2.isEmpty(name)) {
                    Toast.makeText(RegisterActivity.this, getString(R.string.activity_register_name_hint), Toast.LENGTH_LONG).show();
                    return;
                }

                String idCard = idCardInput.getText().toString().toUpperCase().trim();
                // The ID number is uppercased before both the empty check and
                // IdCardUtils2.validateCard, so a lowercase letter is treated the same as its
                // uppercase form.
                if (StringUtils2.isEmpty(idCard)) {
                    Toast.makeText(RegisterActivity.this, getString(R.string.insurance_addmod_idcard_hint0), Toast.LENGTH_LONG).show();
                    return;
                } else if (!IdCardUtils2.validateCard(idCard)) {
                    Toast.makeText(RegisterActivity.this, getString(R.string.insurance_data_err_idcard), Toast.LENGTH_LONG).show();
                    return;
                }

                // This stays null if loadSiTypes got no list and the user has not picked a type,
                // and registration stops here in that case.
                if (selectedSiType == null) {
                    Toast.makeText(RegisterActivity.this, getString(R.string.insurance_sitype_err), Toast.LENGTH_LONG).show();
                    return;
                }

                String phone = phoneInput.getText().toString().trim();
                // checkPhoneNo shows its own toast, so this branch only returns.
                if (!checkPhoneNo(phone)) {
                    return;
                }

                String code = smsCodeInput.getText().toString().trim();
                if (!StringUtils2.isNotEmpty(code)) {
                    Toast.makeText(RegisterActivity.this, getString(R.string.error_account_no_verify), Toast.LENGTH_LONG).show();
                    return;
                }
                // A non-empty code is still rejected unless StringUtils2.isExtraLenghNum accepts
                // it with length 6.
                if (!StringUtils2.isExtraLenghNum(code, 6)) {
                    Toast.makeText(RegisterActivity.this, getString(R.string.error_account_error_verify), Toast.LENGTH_LONG).show();
                    return;
                }
                //----------------------密码--------------------------------------------
                String password = passwordInput.getText().toString().trim();
                String passwordConfirm = passwordConfirmInput.getText().toString().trim();
                // Both password fields are trimmed, so leading and trailing spaces are ignored.
                // The checks run in order: empty, empty confirmation, mismatch, then
                // RsaUtils.isPasswordSafe on the plaintext before encryption.
                if (!StringUtils2.isNotEmpty(password)) {
                    Toast.makeText(RegisterActivity.this, getString(R.string.error_account_no_pwd), Toast.LENGTH_LONG).show();
                    return;
                }
                if (!StringUtils2.isNotEmpty(passwordConfirm)) {
                    Toast.makeText(RegisterActivity.this, getString(R.string.error_account_no_repwd), Toast.LENGTH_LONG).show();
                    return;
                }
                if (!password.equals(passwordConfirm)) {
                    Toast.makeText(RegisterActivity.this, getString(R.string.error_account_diff_pwd), Toast.LENGTH_LONG).show();
                    return;
                }
                if (!RsaUtils.isPasswordSafe(password)) {
                    Toast.makeText(RegisterActivity.this, getString(R.string.error_account_rule_pwd), Toast.LENGTH_LONG).show();
                    return;
                }

                // 注册信息
                pendingUser = new BaseUser();
                // pendingUser is kept in a field because the face flow continues in onResume or
                // onNewIntent, where queryFaceResultAndRegister reads the field rather than any
                // local variable.
                pendingUser.setUsername(name);
                pendingUser.setIdNumber(idCard);
                pendingUser.setPhone(phone);
                // The flag is false only when the selected code equals "999999999"; any other code
                // sets it to true.
                pendingUser.setSitype(!"999999999".equals(selectedSiType.getCode()));
                pendingUser.setSiTypeCode(selectedSiType.getCode());
                // Only the RSA-encrypted password is stored in the user, and regist later passes
                // this same encrypted value to doLoginBackend.
                String encryptPwd = RsaUtils.encryptByRSA(password);
                pendingUser.setPassword(encryptPwd);
                // An empty recommendation code leaves the field unset on the user.
                if (StringUtils2.isNotEmpty(recommendCode)) {
                    pendingUser.setRecommendCode(recommendCode);
                }
                // 缓存smsCode，人脸验证通过后继续提交注册
                smsCode = code;
                // 先获取人脸识别token，再调用SDK进行人脸验证
                requestFaceToken(code, pendingUser);
            }
        });
        // The agreement screen is opened with request code 0, which onActivityResult does not act
        // on.
        ruleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(RegisterActivity.this, UserAgreementActivity.class);
                startActivityForResult(intent, 0);
            }
        });
        recommendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRecommendDialog();
            }
        });
        // loadSiTypes may finish the activity right away if no city id is stored.
        loadSiTypes();
        nameInput.setFocusable(true);
        nameInput.setFocusableInTouchMode(true);
        nameInput.requestFocus();
        // A one-shot Timer toggles the soft keyboard 300 ms after focus is requested on the name
        // field; the task runs on the Timer's own thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 300);
    }

    /**
     * 请求人脸识别token
     */
    private void requestFaceToken(final String code, final BaseUser user) {
        // A new InsuranceApi is built on each call. If it is null, the method returns before any
        // loading dialog is shown, and nothing is reported to the user.
        InsuranceApi api = new ServiceBuilder<InsuranceApi>(this,
                HttpUrlStore.loadBaseHttpUrl(this), InsuranceApi.class).create();
        if (api == null) {
            return;
        }
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        // Fixed business and client type codes are sent along with apiType "live" and idType "1".
        // The name and ID number come from the pending user, so the face check is bound to the
        // identity being registered.
        String businessType = "GGFW_RLSB_003";
        String clientType = "GGFW_JRXT_002";
        PhotoCompareRequest request = new PhotoCompareRequest();
        request.setApiType("live");
        request.setIdType("1");
        request.setIdNumber(user.getIdNumber());
        request.setName(user.getUsername());
        request.setBusinessType(businessType);
        request.setClientType(clientType);

        // On success the response's reqId is stored in the certifyId field, because the later
        // result query reads the field after the SDK returns. A null response only hides the
        // loading dialog.
        api.getFaceTokenLogout(request, new ApiCallback<PhotoCompareResponse>(this, PhotoCompareResponse.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, PhotoCompareResponse response) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                if (response != null) {
                    certifyId = response.getReqId();
                    // 调用人脸识别SDK进行验证
                    startFaceVerify(response, code, user);
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String message, Throwable throwable) {
                // On failure the pending user and SMS code stay cached. Pressing register again
                // rebuilds them and requests a new token.
                Toast.makeText(RegisterActivity.this, getString(R.string.insurance_auth_face_token_err), Toast.LENGTH_LONG).show();
                Logger.e(RegisterActivity.class.getSimpleName(), message);
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });
    }

    /**
     * 调用人脸识别SDK，完成人脸验证
     */
    private void startFaceVerify(PhotoCompareResponse response, final String code, final BaseUser user) {
        // The SDK receives the token under "url", the request id under "certifyId" and the bizCode
        // obtained in initData.
        JSONObject params = new JSONObject();
        params.put("url", response.getToken());
        params.put("certifyId", response.getReqId());
        params.put("bizCode", bizCode);
        ServiceFactory.build().startService(this, params, new ICallback() {
            @Override
            public void onResponse(Map<String, String> resultMap) {
                // Only a resultStatus of "9001" sets faceVerified. Any other status leaves the
                // flag false, so onResume issues no query and the user must press register again.
                String retCode = (String) resultMap.get("resultStatus");
                if ("9001".equals(retCode)) {
                    // 人脸验证界面操作完成，结果在onResume中查询
                    faceVerified = true;
                }
            }
        });
    }

    /**
     * 查询人脸识别结果，若通过则提交注册请求
     */
    private void queryFaceResult(final String certifyId, final String code, final BaseUser user) {
        // This is the second stage of the result check. It is reached only from
        // queryFaceResultAndRegister after the first query passes, and it uses the code and user
        // it is given.
        InsuranceApi api = new ServiceBuilder<InsuranceApi>(this,
                HttpUrlStore.loadBaseHttpUrl(this), InsuranceApi.class).create();
        if (api == null) {
            return;
        }
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }

        api.getFaceResultLogout(certifyId, new ApiCallback<PhotoCompareResultResponse>(this, PhotoCompareResultResponse.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, PhotoCompareResultResponse response) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                // A result above 0 proceeds to regist, while 0 or less shows the server's reason.
                // A null response does nothing beyond hiding the loading dialog.
                if (response != null) {
                    // result大于0表示人脸比对成功
                    if (response.getResult() > 0) {
                        // 人脸比对通过，继续提交注册请求
                        regist(code, user);
                    } else {
                        Toast.makeText(RegisterActivity.this, response.getReason(), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String message, Throwable throwable) {
                // A failed query is only logged, so the user gets no message.
                Logger.e(RegisterActivity.class.getSimpleName(), message);
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });
    }

    /**
     * 提交注册请求（人脸验证通过后调用）
     */
    private void regist(final String code, final BaseUser user) {
        // The submission is built from the cached code and user. The "正在注册" loading message stays
        // up until either callback hides it.
        AccountService accountService = new ServiceBuilder<AccountService>(this,
                HttpUrlStore.loadBaseHttpUrl(this), AccountService.class).create();
        if (accountService == null) {
            return;
        }
        showLoading("正在注册");
        accountService.regist(code, user, new ApiCallback<String>(this, String.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, String response) {
                hideLoading();
                // The server replies "OK", compared case-insensitively, on success. The app then
                // starts a backend login with the ID number and the encrypted password, shows a
                // toast and closes. Any other reply shows a generic failure and keeps the form
                // filled.
                if ("OK".equalsIgnoreCase(response)) {
                    // 注册成功后登录
                    LoginModel.Instance(getApplicationContext()).doLoginBackend(user.getIdNumber(), user.getPassword());
                    Toast.makeText(RegisterActivity.this, R.string.activity_register_success, Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    Toast.makeText(RegisterActivity.this, getResources().getString(R.string.activity_register_fail), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String message, Throwable throwable) {
                hideLoading();
                // On failure the server's message is shown as is.
                Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_LONG).show();
                Logger.e(RegisterActivity.class, message);
            }
        });
    }

    /**
     * Preselects the first insurance type listed for the stored city. Without a city id the list
     * cannot be requested, so the screen shows an error and closes.
     */
    private void loadSiTypes() {
        String cityId = CityPrefs.getCityId(this);
        if (StringUtils2.isEmpty(cityId)) {
            Toast.makeText(this, getResources().getString(R.string.insurance_sitype_load_error), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        InsuranceSiTypeListActivity.SiTypeApi api = new ServiceBuilder<InsuranceSiTypeListActivity.SiTypeApi>(this,
                HttpUrlStore.loadBaseHttpUrl(this), InsuranceSiTypeListActivity.SiTypeApi.class).create();
        if (api == null) {
            return;
        }
        api.getList(cityId, "0", new ApiCallback<List<SITypeEntity>>(this, new TypeReference<List<SITypeEntity>>() {
        }) {
            @Override
            public void onSuccess(int i, List<Header> headers, List<SITypeEntity> data) {
                // A null or empty list leaves selectedSiType untouched, so registration stays
                // blocked until the user picks a type.
                if (data != null && data.size() > 0) {
                    selectedSiType = data.get(0);
                    siTypeView.setText(selectedSiType.getName());
                }
            }

            @Override
            public void onFailure(int i, List<Header> headers, int code, String message, Throwable throwable) {
                Logger.e(RegisterActivity.class.getSimpleName(), message);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2 matches the request code used when the picker is launched from siTypeView.
        int REQUEST_SI = 2;
        if (requestCode == REQUEST_SI && resultCode == Activity.RESULT_OK) {
            SITypeEntity siTypeEntity = (SITypeEntity) data.getSerializableExtra("SITypeEntity");
            // The selection is replaced only when none exists yet or the returned code differs.
            // Picking the same type again changes nothing.
            if (siTypeEntity != null && (selectedSiType == null || !siTypeEntity.getCode().equals(selectedSiType.getCode()))) {
                this.selectedSiType = siTypeEntity;
                siTypeView.setText(selectedSiType.getName());
            }
        }
    }

    /**
     * 验证手机号
     */
    protected boolean checkPhoneNo(String phone) {
        // Both conditions are computed up front, and the empty check wins. For example, an empty
        // string shows the no-phone message rather than the length error; the final return is
        // always true once reached.
        boolean isNotEmpthy = StringUtils2.isNotEmpty(phone);
        boolean isLegal = StringUtils2.isMobileNoLength(phone);
        if (!isNotEmpthy) {
            Toast.makeText(RegisterActivity.this, getString(R.string.error_account_no_phone), Toast.LENGTH_LONG).show();
            return false;
        } else if (!isLegal) {
            Toast.makeText(RegisterActivity.this, getString(R.string.error_account_error_phone), Toast.LENGTH_LONG).show();
            return false;
        }
        return isNotEmpthy && isLegal;
    }

    /**
     * 验证输入的身份证号
     */
    protected boolean checkIdCard(String idCard) {
        // Same pattern as checkPhoneNo; callers pass the uppercased, trimmed ID number, and
        // emptiness is reported before validity.
        boolean isNotEmpthy = StringUtils2.isNotEmpty(idCard);
        boolean isLegal = IdCardUtils2.validateCard(idCard);
        if (!isNotEmpthy) {
            Toast.makeText(RegisterActivity.this, getString(R.string.insurance_addmod_idcard_hint0), Toast.LENGTH_LONG).show();
            return false;
        } else if (!isLegal) {
            Toast.makeText(RegisterActivity.this, getString(R.string.insurance_data_err_idcard), Toast.LENGTH_LONG).show();
            return false;
        }
        return isNotEmpthy && isLegal;
    }

    /**
     * 获取验证码确认提示框
     */
    private void confirmSendCode(final String phone, final String idCard) {
        // The dialog cannot be dismissed by tapping outside. Only the confirm button sends the
        // SMS, and the content shows the target phone number.
        new MaterialDialog.Builder(this)
                .title(R.string.activity_register_getcode).content(getResources().getString(R.string.activity_register_sendto) + phone)
                .positiveText(R.string.action_confirm).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                sendSmsCode(phone, idCard);
                dialog.dismiss();
            }
        }).negativeText(R.string.action_cancel).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        }).cancelable(false).show();
    }

    /**
     * 调用接口发送短信
     */
    private void sendSmsCode(String phone, String idCard) {
        // The button is disabled before the request so repeated taps cannot send duplicates. It is
        // re-enabled by a failure, by a reply other than "OK" or by the end of the countdown.
        getCodeButton.setClickable(false);
        getCodeButton.setTextColor(getResources().getColor(R.color.main_text_color_disabled));
        AccountService accountService = new ServiceBuilder<AccountService>(this,
                HttpUrlStore.loadBaseHttpUrl(this), AccountService.class).create();
        if (accountService == null) {
            return;
        }
        CzauthSendByMobile czauth = new CzauthSendByMobile();
        czauth.setIdNumber(idCard);
        czauth.setMobilenumber(phone);
        showLoading("正在发送短信");
        accountService.smsByPhone(czauth, new ApiCallback<String>(this, String.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, String response) {
                hideLoading();
                if ("OK".equalsIgnoreCase(response)) {
                    // Each successful send creates a new Timer whose task starts at
                    // countdownSeconds. With 60, the first tick fires at once with what=60, then
                    // one per second down to 0. After sending 0 the counter becomes -1 and the
                    // task cancels itself, so 61 messages cover about 60 seconds.
                    countdownTimer = new Timer();
                    countdownTask = new TimerTask() {
                        int remaining = countdownSeconds;

                        @Override
                        public void run() {
                            Message message = new Message();
                            message.what = remaining--;
                            countdownHandler.sendMessage(message);
                            if (remaining < 0)
                                cancel();
                        }
                    };
                    countdownTimer.schedule(countdownTask, 0, 1000);
                } else {
                    getCodeButton.setClickable(true);
                    getCodeButton.setTextColor(getResources().getColor(R.color.gray_orginal));
                    Toast.makeText(RegisterActivity.this, R.string.activity_login_push_not_available, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String message, Throwable throwable) {
                getCodeButton.setClickable(true);
                getCodeButton.setTextColor(getResources().getColor(R.color.gray_orginal));
                hideLoading();
                // Only error codes from -9 to 9 with a non-empty message are shown. For example,
                // errorCode 3 with a message shows a toast, while 500 is only logged.
                if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(message)) {
                    Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_LONG).show();
                }
                Logger.e(RegisterActivity.class, message);
            }
        });
    }

    /**
     *  推荐码
     */
    private void showRecommendDialog() {
        // The dialog is built once and reused, so its window attributes are set only on the first
        // call.
        if (recommendDialog == null) {
            recommendDialog = new Dialog(this, R.style.no_title_dialog_bg);
            recommendDialog.setCanceledOnTouchOutside(false);
            Window window = recommendDialog.getWindow();
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.alpha = 1.0f;
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
            window.setAttributes(params);
        }
        // The content view is reset on every call, so recommendInput and the button listeners
        // below are bound to the fresh views each time the dialog opens.
        recommendDialog.setContentView(R.layout.view_dialog_recommend_code);
        recommendInput = (EditText) recommendDialog.findViewById(R.id.editTextRecommend);
        // An existing code is prefilled with the cursor placed at its end.
        if (StringUtils2.isNotEmpty(recommendCode)) {
            recommendInput.setText(recommendCode);
            recommendInput.setSelection(recommendCode.length());
        }
        // The keyboard's action key commits the code exactly like the confirm button. Returning
        // true consumes the action.
        recommendInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                recommendCode = recommendInput.getText().toString().trim();
                recommendDialog.dismiss();
                hideKeyboard();
                refreshRecommendHint();
                return true;
            }
        });
        // 取消
        Button cancel = (Button) recommendDialog.findViewById(R.id.buttonPwdCancel);
        // Cancel leaves recommendCode unchanged, and the dismiss listener still refreshes the hint
        // afterwards.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recommendDialog.dismiss();
                hideKeyboard();
            }
        });
        // 确定
        Button repwd = (Button) recommendDialog.findViewById(R.id.buttonPwdOkay);
        repwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recommendCode = recommendInput.getText().toString().trim();
                recommendDialog.dismiss();
                hideKeyboard();
                refreshRecommendHint();
            }
        });
        // Focus is requested 200 ms after the dialog is shown, on a Handler bound to the main
        // thread.
        recommendDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        recommendInput.requestFocus();
                        recommendInput.setFocusableInTouchMode(true);
                    }
                }, 200);
            }
        });
        // This runs for every way the dialog closes and hides the keyboard and refreshes the hint
        // 200 ms later, so the hint always matches recommendCode.
        recommendDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        hideKeyboard();
                        refreshRecommendHint();
                    }
                }, 200);
            }
        });
        // Asks for the soft keyboard to be visible when the dialog window gets focus.
        recommendDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        recommendDialog.show();
    }

    /**
     * Shows the recommendation label followed by the code when one is set, otherwise the default
     * prompt; a code cleared to empty restores the prompt.
     */
    private void refreshRecommendHint() {
        if (recommendView != null) {
            if (StringUtils2.isNotEmpty(recommendCode)) {
                recommendView.setText(getString(R.string.activity_register_recommend_code) + recommendCode);
            } else {
                recommendView.setText(getString(R.string.activity_register_recommend));
            }
        }
    }

    /**
     * The isShow guard prevents showing the dialog twice when calls overlap.
     */
    public void showLoading(String message) {
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(message);
        }
    }

    /**
     * The isShow guard makes repeated hide calls harmless.
     */
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShow()) {
            loadingDialog.hideLoading();
        }
    }

    /**
     * Hides the keyboard before closing on every path, including the back arrow, a missing city id
     * and a successful registration.
     */
    @Override
    public void finish() {
        super.hideKeyboard();
        super.finish();
    }

    /**
     * Cancels the countdown so no further ticks are posted to the Handler after the activity is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        // 清理验证码倒计时
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
        super.onDestroy();
    }

    /**
     * 人脸识别流程完成返回当前页面后，查询人脸识别结果，
     * 若通过则继续提交注册，否则提示失败原因。
     */
    @Override
    protected void onResume() {
        // The flag is cleared before the query, so later resumes, for example returning from the
        // agreement screen, do not query again.
        super.onResume();
        if (faceVerified) {
            faceVerified = false;
            queryFaceResultAndRegister(certifyId);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Clears any loading dialog left over from the face flow before handling the returned
        // intent.
        if (loadingDialog != null && loadingDialog.isShow()) {
            loadingDialog.hideLoading();
        }
        handleIntent(intent);
    }

    protected void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Uri data = intent.getData();
        if (data == null) {
            return;
        }
        // Only a queryResult parameter equal to "true" triggers the query; a missing parameter or
        // any other value is ignored. Android calls onNewIntent before onResume, so clearing
        // faceVerified here keeps onResume from querying the same certifyId a second time.
        String rescode = data.getQueryParameter("queryResult");
        if ("true".equals(rescode)) {
            faceVerified = false;
            // 在当前Activity中直接查询结果并根据结果注册
            queryFaceResultAndRegister(certifyId);
        }
    }

    /**
     * 人脸识别完成后，在当前Activity中查询结果并继续注册
     */
    private void queryFaceResultAndRegister(final String certifyId) {
        // This is the first result query. When it passes, queryFaceResult checks the same
        // certifyId field again and only then registers, using the cached smsCode and pendingUser
        // fields. The parameter shadows the field, so the second call reads the field explicitly
        // through RegisterActivity.this.
        InsuranceApi api = new ServiceBuilder<InsuranceApi>(this,
                HttpUrlStore.loadBaseHttpUrl(this), InsuranceApi.class).create();
        if (api == null) {
            return;
        }
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        api.getFaceResultLogout(certifyId, new ApiCallback<PhotoCompareResultResponse>(this, PhotoCompareResultResponse.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, PhotoCompareResultResponse response) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                if (response != null) {
                    // result大于0表示人脸比对成功
                    if (response.getResult() > 0) {
                        // 人脸比对通过，再次查询结果后提交注册请求
                        queryFaceResult(RegisterActivity.this.certifyId, smsCode, pendingUser);
                    } else {
                        Toast.makeText(RegisterActivity.this, response.getReason(), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String message, Throwable throwable) {
                Logger.e(RegisterActivity.class.getSimpleName(), message);
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });
    }
}
