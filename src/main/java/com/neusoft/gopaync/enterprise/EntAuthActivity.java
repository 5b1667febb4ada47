/*
 * Runs the enterprise authentication form. On start it loads the list of insurance types for the
 * current city, takes the first as the default, and shows its name. Once an 8-character company
 * code is typed, it looks up the company name for that code under the selected type. The user can
 * then request an SMS code, which starts a 60-second countdown on the button. Submitting copies
 * all inputs into one shared CompanyAuthInfoEntity and sends it. An "OK" reply marks the member as
 * enterprise-authenticated, broadcasts a refresh and closes the page. siType must be set, by the
 * list load or by the selector page, before the name lookup, the SMS request or the submit can go
 * ahead.
 */
package com.neusoft.gopaync.enterprise;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.account.data.ComMemberInfo;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.util.IdCardUtils2;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.city.info.CityPrefs;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.enterprise.api.EnterpriseApi;
import com.neusoft.gopaync.enterprise.data.CompanyAuthInfoEntity;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.function.account.data.SITypeEntity;
import com.neusoft.gopaync.insurance.InsuranceOrgSelectActivity;

import java.text.MessageFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.client.Header;

/** * 企业认证功能页面. */
public class EntAuthActivity extends SiActivity {

    private RelativeLayout orgLayout;
    private TextView orgText;
    private EditText entCodeInput;
    private TextView entNameText;
    private EditText taxNoInput;
    private EditText operatorNameInput;
    private EditText idCardInput;
    private EditText phoneInput;
    private EditText smsCodeInput;
    private Button smsButton;

    private LoadingDialog2 loadingDialog;

    /**
     * One entity is reused for both requests: requestSmsCode sets only type, code and phone, and
     * submitAuth sets every field before sending.
     */
    private CompanyAuthInfoEntity companyAuthInfo;
    /**
     * Stays null until loadSiTypes succeeds with a non-empty list or the selector page returns a
     * type; loadEntName and both validators stop while it is null.
     */
    private SITypeEntity siType = null;

    /**
     * Starting value copied by each countdown task; the task sends 60 down to 0, which is 61
     * messages one second apart.
     */
    private int smsCountdown = 60;// 短信倒计时60s
    private Handler smsHandler;// 发送短信后，用于记录剩余时间的handler
    private Timer smsTimer;// 发送短信后，用于记录剩余时间的timer
    /**
     * Kept in a field so onDestroy can cancel it along with the timer.
     */
    private TimerTask smsCountdownTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound before initData and initEvent run, because both use the fields set in
        // initView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ent_auth);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        orgLayout = (RelativeLayout) findViewById(R.id.layoutOrg);
        orgText = (TextView) findViewById(R.id.textViewOrg);
        entCodeInput = (EditText) findViewById(R.id.editTextEntCode);
        entNameText = (TextView) findViewById(R.id.textViewEntName);
        taxNoInput = (EditText) findViewById(R.id.editTextTex);
        operatorNameInput = (EditText) findViewById(R.id.editTextName);
        idCardInput = (EditText) findViewById(R.id.editTextIDCard);
        phoneInput = (EditText) findViewById(R.id.editTextPhone);
        smsCodeInput = (EditText) findViewById(R.id.editTextSms);
        smsButton = (Button) findViewById(R.id.buttonSMS);

        // Shown only while the auth request runs; onBackPressed checks it so Back first closes the
        // dialog instead of the page.
        loadingDialog = LoadingDialog2.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        // The back button closes the page with RESULT_CANCELED; the right-hand action starts
        // submitAuth after its own validation.
        ActionBarHelper.getTitleBackButtonActionBar(getSupportActionBar(),
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EntAuthActivity.this.setResult(Activity.RESULT_CANCELED);
                        EntAuthActivity.this.finish();
                    }
                },
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitAuth();
                    }
                }, getResources().getString(R.string.activity_ent_auth_submit),
                getResources().getString(R.string.activity_ent_auth_title));

        // Created once and filled again before each request, so values from an earlier request
        // stay until they are overwritten.
        companyAuthInfo = new CompanyAuthInfoEntity();

        // The handler must exist before sendSmsCode schedules a countdown task, because the task
        // posts straight to smsHandler.
        this.initSmsHandler();
    }

    @Override
    protected void initEvent() {
        orgLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The result comes back in onActivityResult under request code 2, where a newly
                // chosen type replaces siType.
                Intent mIntent = new Intent();
                mIntent.putExtra("selectType", 1);
                mIntent.setClass(EntAuthActivity.this, InsuranceOrgSelectActivity.class);
                startActivityForResult(mIntent, 2);

            }
        });

        smsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before validation so repeated taps don't send duplicate requests; a
                // failed validation or the response callbacks re-enable it.
                smsButton.setClickable(false);
                smsButton.setTextColor(getResources().getColor(R.color.color_gray));

                // 发送验证码短信
                requestSmsCode();
            }
        });

        entCodeInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 若用户输入编码长度为8，则根据编码查询企业名称
                if (s == null || s.toString().trim().length() != 8) {
                    // Any length other than 8 clears the name. For example, the 7th character
                    // clears it, the 8th starts a lookup, and a 9th clears it again, which then
                    // fails validation.
                    entNameText.setText("");
                    return;
                }

                loadEntName(s.toString().trim());
            }
        });

        // The type list is requested last, after all listeners are in place; until it returns,
        // siType is null and lookups are skipped.
        loadSiTypes();
    }

    @Override
    public void finish() {
        // The keyboard is hidden before finishing on every close path, whether back, success or a
        // missing city.
        super.hideInputMethod();
        super.finish();
    }

    @Override
    public void onBackPressed() {

        // Back only hides the dialog; the running auth request is not cancelled and its callback
        // still runs.
        if (loadingDialog != null && loadingDialog.isShow()) {
            loadingDialog.hideLoading();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 根据企业编码查询企业名称.
     * @param code 企业编码
     */
    private void loadEntName(String code) {

        // 获取cookies
        CookieStore cookies = new CookieStore(this);

        // Every request builds a new service with the saved cookies; if creation returns null the
        // lookup is silently skipped.
        EnterpriseApi apiLoad = new ServiceBuilder<EnterpriseApi>(this, HttpUrlStore.loadBaseHttpUrl(this),
                EnterpriseApi.class).setCookie(cookies).create();

        if (apiLoad == null) {
            return;
        }

        // With no type chosen yet there is no lookup, and the name field keeps its current text.
        if (siType == null) {
            return;
        }

        // The reply body is the company name itself; a null body leaves the field as it was.
        apiLoad.getNameByCode(code, siType.getCode(), new ApiCallback<String>(this, String.class) {

            @Override
            public void onSuccess(int statusCode, List<Header> headers, String obj) {

                if (obj != null) {
                    entNameText.setText(obj);
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String message,
                    Throwable exception) {
                Logger.e(EntAuthActivity.class, message);
                // Clearing on failure keeps validation from passing with a name that belonged to a
                // different code.
                entNameText.setText("");
            }
        });
    }

    /**
     * 获取参保类型列表.
     */
    private void loadSiTypes() {
        String cityId = CityPrefs.getCityId(this);
        // Without a city id the type list cannot be requested, so the page shows an error and
        // closes.
        if (StringUtils2.isEmpty(cityId)) {
            Toast.makeText(EntAuthActivity.this,
                    getResources().getString(R.string.insurance_addmod_load_error), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // 获取cookies
        CookieStore cookies = new CookieStore(this);

        InsuranceOrgSelectActivity.SiTypeApi apiLoad = new ServiceBuilder<InsuranceOrgSelectActivity.SiTypeApi>(
                this, HttpUrlStore.loadBaseHttpUrl(this), InsuranceOrgSelectActivity.SiTypeApi.class).setCookie(cookies)
                .create();

        if (apiLoad == null) {
            return;
        }

        apiLoad.getList(cityId, new ApiCallback<java.util.List<SITypeEntity>>(this,
                new TypeReference<List<SITypeEntity>>() {
                }) {

            @Override
            public void onSuccess(int statusCode, List<Header> headers, List<SITypeEntity> obj) {
                if (obj == null) {
                    return;
                }
                // The first returned type is the default; an empty list leaves siType null until
                // the user picks one.
                if (obj.size() > 0) {
                    siType = obj.get(0);
                    orgText.setText(siType.getName());
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String message,
                    Throwable exception) {

                // Only error codes from -9 to 9 show the server message; for example, code 0 with
                // a message shows a toast, while code 10 is only logged.
                if (errorCode > -10 && errorCode < 10) {
                    if (StringUtils2.isNotEmpty(message)) {
                        Toast.makeText(EntAuthActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                }
                Logger.e(EntAuthActivity.class, message);
            }
        });
    }

    /**
     * 验证码短信倒计时的handler.
     */
    @SuppressLint("HandlerLeak")
    private void initSmsHandler() {
        // Created on the main thread from onCreate, so countdown messages posted from the Timer
        // thread update the button on the UI thread.
        smsHandler = new Handler() {

            String resendFormat = getResources().getString(
                    R.string.insurance_addmod_sms_btn_resend);

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // msg.what carries the seconds left, formatted into the resend label; when it
                // reaches 0 the timer stops and the button goes back to its send label and colour.
                smsButton.setText(MessageFormat.format(resendFormat, msg.what));
                if (msg.what == 0) {
                    smsTimer.cancel();
                    smsButton.setText(getResources().getString(
                            R.string.activity_payonline_sendsms));
                    smsButton.setClickable(true);
                    smsButton.setTextColor(getResources().getColor(R.color.color_main));
                }
            }
        };
    }

    /** 发送验证码短信. */
    private void sendSmsCode() {

        // 获取cookies
        CookieStore cookies = new CookieStore(this);

        EnterpriseApi apiLoad = new ServiceBuilder<EnterpriseApi>(this, HttpUrlStore.loadBaseHttpUrl(this),
                EnterpriseApi.class).setCookie(cookies).create();

        if (apiLoad == null) {
            return;
        }

        apiLoad.checkAndSendSMS(companyAuthInfo, new ApiCallback<String>(this,
                String.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, String obj) {
                // Only the exact body "OK" counts as sent; any other body re-enables the button
                // and shows a failure toast.
                if ("OK".equals(obj)) {
                    smsButton.setClickable(false);
                    smsButton.setText(R.string.activity_payonline_sendsms);
                    smsButton.setTextColor(getResources().getColor(R.color.color_gray));
                    smsTimer = new Timer();
                    smsCountdownTask = new TimerTask() {
                        // Each run posts the current value and then decrements it. After posting 0
                        // the value is -1, so the task cancels itself.
                        int second = smsCountdown;

                        @Override
                        public void run() {
                            Message msg = new Message();
                            msg.what = second--;
                            smsHandler.sendMessage(msg);
                            if (second < 0) {
                                cancel();
                            }
                        }
                    };
                    // The toast shows the masked form of the phone number currently in the input.
                    String phone = StringUtils2.getMaskedMobileNo(phoneInput.getText()
                            .toString().trim());

                    Toast.makeText(
                            EntAuthActivity.this,
                            MessageFormat.format(getResources().getString(
                                    R.string.insurance_addmod_sms_success), phone),
                            Toast.LENGTH_LONG).show();

                    // Delay 0 with a 1000 ms period: the first tick shows 60 at once, and 0
                    // arrives about 60 seconds later.
                    smsTimer.schedule(smsCountdownTask, 0, 1000);
                } else {
                    smsButton.setClickable(true);
                    smsButton.setText(R.string.activity_payonline_sendsms);
                    smsButton.setTextColor(getResources().getColor(R.color.color_main));
                    Toast.makeText(
                            EntAuthActivity.this,
                            getResources().getString(R.string.insurance_addmod_sms_failure),
                            Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String message,
                    Throwable exception) {
                // Any failure restores the button so the user can try again straight away.
                smsButton.setClickable(true);
                smsButton.setText(R.string.activity_payonline_sendsms);
                smsButton.setTextColor(getResources().getColor(R.color.color_main));

                if (errorCode > -10 && errorCode < 10) {
                    if (StringUtils2.isNotEmpty(message)) {
                        Toast.makeText(EntAuthActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                }
                Logger.e(EntAuthActivity.class, message);
            }
        });
    }

    /**
     * 发送验证码短信前验证字段合法性
     */
    private boolean validateSmsFields() {
        // Checks only what the SMS request needs, in a fixed order: type, code, looked-up name,
        // phone. The first failure shows its toast and stops.
        if (siType == null) {
            Toast.makeText(EntAuthActivity.this,
                    getResources().getString(R.string.activity_ent_auth_err_org),
                    Toast.LENGTH_LONG).show();
            return false;
        }
        if (entCodeInput != null && entCodeInput.getText().toString().trim().isEmpty()) {
            Toast.makeText(EntAuthActivity.this,
                    getResources().getString(R.string.activity_ent_auth_err_code),
                    Toast.LENGTH_LONG).show();
            return false;
        }
        // A non-empty name means the lookup for the current code succeeded, since any other code
        // length or a failed lookup clears it.
        if (entNameText != null && entNameText.getText().toString().trim().isEmpty()) {
            Toast.makeText(EntAuthActivity.this,
                    getResources().getString(R.string.activity_ent_auth_err_ent),
                    Toast.LENGTH_LONG).show();
            return false;
        }
        if (phoneInput != null && phoneInput.getText().toString().trim().isEmpty()) {
            Toast.makeText(EntAuthActivity.this,
                    getResources().getString(R.string.activity_ent_auth_err_phone),
                    Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    /**
     * 发送验证码短信
     */
    private void requestSmsCode() {
        
        hideInputMethod();
        // 验证表单字段
        if (!validateSmsFields()) {
            // The click handler disabled the button before validating, so a failed check must
            // re-enable it here.
            smsButton.setClickable(true);
            smsButton.setTextColor(getResources().getColor(R.color.color_main));
            return;
        }

        // 填充企业信息
        if (siType != null) {
            // Only the three fields the SMS request needs are set here; the rest of the entity
            // keeps whatever an earlier submit put there.
            companyAuthInfo.setSiType(siType.getCode());
        }
        // 企业编码
        if (entCodeInput != null) {
            companyAuthInfo.setCompanyCode(entCodeInput.getText().toString().trim());
        }
        // 手机号码
        if (phoneInput != null) {
            companyAuthInfo.setPhone(phoneInput.getText().toString().trim());
        }

        // 发送短信验证码
        sendSmsCode();
    }

    /**
     * 企业身份认证前验证字段合法性
     */
    private boolean validateAuthFields() {
        // Same first checks as the SMS validator, plus tax number, operator name, ID card format
        // and SMS code, in the order shown.
        if (siType == null) {
            Toast.makeText(EntAuthActivity.this,
                    getResources().getString(R.string.activity_ent_auth_err_org),
                    Toast.LENGTH_LONG).show();
            return false;
        }
        if (entCodeInput != null && entCodeInput.getText().toString().trim().isEmpty()) {
            Toast.makeText(EntAuthActivity.this,
                    getResources().getString(R.string.activity_ent_auth_err_code),
                    Toast.LENGTH_LONG).show();
            return false;
        }
        if (entNameText != null && entNameText.getText().toString().trim().isEmpty()) {
            Toast.makeText(EntAuthActivity.this,
                    getResources().getString(R.string.activity_ent_auth_err_ent),
                    Toast.LENGTH_LONG).show();
            return false;
        }
        if (taxNoInput != null && taxNoInput.getText().toString().trim().isEmpty()) {
            Toast.makeText(EntAuthActivity.this,
                    getResources().getString(R.string.activity_ent_auth_err_tex),
                    Toast.LENGTH_LONG).show();
            return false;
        }
        if (operatorNameInput != null && operatorNameInput.getText().toString().trim().isEmpty()) {
            Toast.makeText(EntAuthActivity.this,
                    getResources().getString(R.string.activity_ent_auth_err_name),
                    Toast.LENGTH_LONG).show();
            return false;
        }
        if (idCardInput != null && idCardInput.getText().toString().trim().isEmpty()) {
            Toast.makeText(EntAuthActivity.this,
                    getResources().getString(R.string.activity_ent_auth_err_idcard),
                    Toast.LENGTH_LONG).show();
            return false;
        } else if (!IdCardUtils2.validateCard(idCardInput.getText().toString().trim())) {

            // A non-empty ID number must also pass IdCardUtils2.validateCard, and a failure shows
            // a message different from the empty-field one.
            Toast.makeText(this, getResources().getString(R.string.insurance_data_err_idcard),
                    Toast.LENGTH_LONG).show();
            return false;
        }
        if (phoneInput != null && phoneInput.getText().toString().trim().isEmpty()) {
            Toast.makeText(EntAuthActivity.this,
                    getResources().getString(R.string.activity_ent_auth_err_phone),
                    Toast.LENGTH_LONG).show();
            return false;
        }
        if (smsCodeInput != null && smsCodeInput.getText().toString().trim().isEmpty()) {
            Toast.makeText(EntAuthActivity.this,
                    getResources().getString(R.string.activity_ent_auth_err_sms),
                    Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    /**
     * 提交企业认证.
     */
    private void submitAuth() {
        // Validation runs first; the shared entity is filled with trimmed values only after every
        // check passes.
        hideInputMethod();

        // 验证表单字段
        if (!validateAuthFields()) {
            return;
        }

        // 填充企业信息
        if (siType != null) {
            companyAuthInfo.setSiType(siType.getCode());
        }
        // 企业编码
        if (entCodeInput != null) {
            companyAuthInfo.setCompanyCode(entCodeInput.getText().toString().trim());
        }
        // 企业名称
        if (entNameText != null) {
            companyAuthInfo.setCompanyName(entNameText.getText().toString().trim());
        }
        // 税务号
        if (taxNoInput != null) {
            companyAuthInfo.setTaxNo(taxNoInput.getText().toString().trim());
        }
        // 经办人姓名
        if (operatorNameInput != null) {
            companyAuthInfo.setOperatorName(operatorNameInput.getText().toString().trim());
        }
        // 经办人身份证
        if (idCardInput != null) {
            companyAuthInfo.setIdeNo(idCardInput.getText().toString().trim());
        }
        // 联系电话
        if (phoneInput != null) {
            companyAuthInfo.setPhone(phoneInput.getText().toString().trim());
        }
        // 短信验证码
        if (smsCodeInput != null) {
            companyAuthInfo.setSmsCode(smsCodeInput.getText().toString().trim());
        }


        // The request sends the entity as filled above, including the type from siType at this
        // moment.
        sendAuthRequest();
    }

    /**
     * 发起企业认证请求.
     */
    private void sendAuthRequest() {

        // 获取cookies
        CookieStore cookies = new CookieStore(this);

        EnterpriseApi apiLoad = new ServiceBuilder<EnterpriseApi>(this, HttpUrlStore.loadBaseHttpUrl(this),
                EnterpriseApi.class).setCookie(cookies).create();

        if (apiLoad == null) {
            return;
        }

        // 显示loading对话框
        if (loadingDialog != null && !loadingDialog.isShow()) {

            // Shown only if not already visible; both callbacks hide it again.
            loadingDialog.showLoading(getResources().getString(
                    R.string.activity_ent_auth_loading));
        }


        apiLoad.auth(companyAuthInfo, new ApiCallback<String>(this, String.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, String obj) {

                // 隐藏loading对话框
                if (loadingDialog != null && loadingDialog.isShow()) {

                    // Hidden before the body is checked, so a non-OK body leaves the page open
                    // with no dialog and no message.
                    loadingDialog.hideLoading();
                }

                if ("OK".equals(obj)) {

                    // 记录用户已企业认证
                    ComMemberInfo info = LoginModel.Instance(EntAuthActivity.this).getExtInfo();
                    info.setEntAuth(true);
                    LoginModel.Instance(EntAuthActivity.this).saveExtInfo(info);

                    // MainActivity修改
                    Intent intent = new Intent();
                    // Listeners registered for this action refresh the person info they show; the
                    // page itself does not wait for them.
                    intent.setAction("MAINACTIVITY_MODIFY_PERSONINFO");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    sendBroadcast(intent);

                    Toast.makeText(
                            EntAuthActivity.this,
                            getResources().getString(R.string.activity_ent_auth_success),
                            Toast.LENGTH_LONG).show();

                    // RESULT_OK tells the caller that authentication succeeded; finish also hides
                    // the keyboard.
                    EntAuthActivity.this.setResult(Activity.RESULT_OK);
                    EntAuthActivity.this.finish();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String message,
                    Throwable exception) {
                if (errorCode > -10 && errorCode < 10) {
                    if (StringUtils2.isNotEmpty(message)) {
                        Toast.makeText(EntAuthActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                }
                // The same error-code range as the other requests decides whether the user sees
                // the message; it is always logged.
                Logger.e(EntAuthActivity.class, message);

                // 隐藏loading对话框
                if (loadingDialog != null && loadingDialog.isShow()) {

                    loadingDialog.hideLoading();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 由参保地点选择界面返回,修改参保地点
        if (requestCode == 2) {

            // Code 2 is the selector started from the type row; other request codes go straight to
            // the superclass.
            if (resultCode == RESULT_OK) {
                // 获取InsuranceOrgSelectActivity选择的参保地点(只可能有一个地点)
                SITypeEntity returnSiType = (SITypeEntity) data
                        .getSerializableExtra("SITypeEntity");
                if (returnSiType != null) {
                    // 参保类型不一样或者第一次获取，则重新获取信息
                    if (siType == null || !returnSiType.getId().equals(siType.getId())) {

                        siType = returnSiType;
                        orgText.setText(siType.getName());

                        String code = entCodeInput.getText().toString().trim();
                        // 若编码不空且长度为8，则根据编码查询企业名称
                        if (code != null && code.length() == 8) {
                            loadEntName(code);
                        }
                    }
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {

        // Stopping the timer and the task here means no more countdown messages reach the handler
        // after the page is gone.
        if (smsTimer != null) {
            smsTimer.cancel();
            smsTimer = null;
        }
        if (smsCountdownTask != null) {
            smsCountdownTask.cancel();
            smsCountdownTask = null;
        }

        super.onDestroy();
    }
}
