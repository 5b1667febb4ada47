/*
 * Runs the sign-in screen. An account of 11 or 18 characters and a password are checked locally
 * and sent to AccountService, with the password passed through RsaUtils.encryptByRSA. QQ and
 * WeChat sign-in go through the Tencent SDK and come back through tencentListener or onNewIntent.
 * The successful paths end in completeLogin, which stores the login in LoginModel, broadcasts
 * MAINACTIVITY_LOGIN_ACTION, notifies the LoginCallback from LoginManager and finishes. When the
 * server flags that face checking is pending, the password path runs through startFaceCompare,
 * startAlipayVerify, then onResume or handleQueryResult into checkFaceResult and updateFaceStatus
 * before completeLogin.
 */
package com.neusoft.gopaync.account;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.account.data.QQLoginRequest;
import com.neusoft.gopaync.account.data.StatuData;
import com.neusoft.gopaync.account.history.LoginHistoryAdapter;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.base.util.IdCardUtils;
import com.neusoft.gopaync.base.util.IdCardUtils2;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.RsaUtils;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.util.PrefUtils;
import com.neusoft.gopaync.function.account.LoginManager;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.function.account.AccountService;
import com.neusoft.gopaync.function.account.LoginCallback;
import com.neusoft.gopaync.function.account.data.AuthDTO;
import com.neusoft.gopaync.function.account.data.AuthExtra;
import com.neusoft.gopaync.function.account.data.LoginData;
import com.neusoft.gopaync.function.account.data.LoginResponseData;
import com.neusoft.gopaync.function.account.data.User;
import com.neusoft.gopaync.gesturelock.GestureLoginActivity;
import com.neusoft.gopaync.insurance.InsuranceGuideActivity;
import com.neusoft.gopaync.insurance.api.InsuranceApi;
import com.neusoft.gopaync.insurance.data.PersonInfoEntity;
import com.neusoft.gopaync.insurance.data.PhotoCompareRequest;
import com.neusoft.gopaync.insurance.data.PhotoCompareResponse;
import com.neusoft.gopaync.insurance.data.PhotoCompareResultResponse;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import retrofit.client.Header;

/**
 * Builds on SiActivity, overriding its initView, initData and initEvent hooks and reusing its
 * hideSoftKeyboard. Screen state lives in instance fields that the many click listeners and
 * network callbacks below read and write.
 */
public class LoginActivity extends SiActivity {

    /**
     * Public and static. It is created and registered in initData and used by the WeChat click
     * handler to send its request, so each LoginActivity that runs initData replaces the value
     * left by an earlier one.
     */
    public static com.tencent.b.a.g.a_2 wxApi;
    /**
     * Set at the start of onCreate and cleared in onDestroy, so instance() returns null whenever
     * no LoginActivity sits between those two calls.
     */
    private static LoginActivity currentInstance;

    /**
     * May show a masked history account rather than the real one; in that case the value actually
     * sent for login is kept in selectedAccount.
     */
    private EditText accountEdit;



    private ImageView historyArrow;

    private ImageView hidePwdImage;

    private EditText pwdEdit;
    private Button loginButton;
    private LinearLayout switchLayout;
    private TextView switchText;
    private TextView registerText;
    private TextView findPwdText;
    private TextView qqLoginText;
    private TextView wechatLoginText;
    /**
     * Drop-down showing at most three masked history accounts; historyArrow opens and closes it,
     * and its arrow icon tracks the state.
     */
    private ListView historyList;

    private LoginHistoryAdapter historyAdapter;

    /**
     * Raw accounts split from the comma-separated "pref_history" preference, in stored order. Item
     * clicks index into this array by list position, which matches because historyMasked holds the
     * masked form of its first entries in the same order.
     */
    private String[] history;
    /**
     * The adapter is built on this exact list object, so initHistory clears and refills it instead
     * of assigning a new list, which the adapter would not see.
     */
    private List<String> historyMasked;

    /**
     * Holds the unmasked account taken from history or from the launch intent. Any edit to
     * accountEdit sets it back to null, and validateInput then falls back to the typed text.
     * checkFaceResult later reuses it as the username.
     */
    private String selectedAccount = null; // 手机号或者身份证，可为空

    // 跳转登录界面要传的参数，为上次登录用户
    private String latestUserName = null;

    // 启动登录是否需要显示最后历史用户名，默认为true
    private boolean displayUserName = true;

    // 为true时密码处于隐藏状态
    private boolean pwdVisible = true;

    /**
     * Kept in a field so the history item click can detach it while writing masked text into
     * accountEdit, then re-attach it.
     */
    private TextWatcher accountWatcher;

    private ImageView clearAccountImage;

    private ImageView clearPwdImage;

    private ImageView backImage;

    /**
     * One loading dialog shared by all network calls and by the QQ and WeChat flows. Each step
     * shows it only if it is not showing and hides it only if it is, so overlapping steps neither
     * stack it nor hide it twice.
     */
    private LoadingDialog2 progressDialog;

    public static LoginActivity instance() {
        return currentInstance;
    }

    /**
     * Taken once from LoginManager.getAgent() in onCreate. It is null-checked before every use
     * because the agent may be absent and onDestroy clears it.
     */
    private LoginCallback loginCallback;


    /**
     * Created on the first showSwitchDialog call and reused on later calls.
     */
    private Dialog switchDialog; // 切换登录方式选择框

    /**
     * Set to true by the verify callback in startAlipayVerify. onResume resets it and runs
     * checkFaceResult, so the result is queried once when the screen returns to the front.
     */
    private boolean faceVerified = false;

    // 请求Id
    private String reqId;

    /**
     * Stored from the last successful password login. checkFaceResult runs later, from onResume or
     * a new intent, and passes this stored value on to updateFaceStatus and completeLogin.
     */
    private LoginResponseData loginResponse;
    private Tencent tencentApi;
    /**
     * Receives QQ login outcomes. The Tencent SDK calls it directly, or through the result that
     * onActivityResult forwards.
     */
    private IUiListener tencentListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before setup, so instance() already returns this activity while the views and
        // data are being prepared.
        currentInstance = this;
        loginCallback = LoginManager.getAgent();
        setContentView(R.layout.activity_login);
        // The order matters. initData reads the views found by initView. initEvent attaches
        // accountWatcher only after initHistory has written the history account into the field, so
        // that write does not reset selectedAccount to null.
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        accountEdit = (EditText) findViewById(R.id.autoCompleteTextViewAcc);
        historyArrow = (ImageView) findViewById(R.id.imageHistory);
        pwdEdit = (EditText) findViewById(R.id.editTextPwd);
        loginButton = (Button) findViewById(R.id.buttonLogin);
        switchLayout = (LinearLayout) findViewById(R.id.layoutSwitch);
        switchText = (TextView) findViewById(R.id.textViewSwitch);
        registerText = (TextView) findViewById(R.id.textViewRegister);
        findPwdText = (TextView) findViewById(R.id.textViewFindPwd);
        historyList = (ListView) findViewById(R.id.listViewHistory);
        // Created here, before initData, because the QQ listener and every later request use it.
        progressDialog = LoadingDialog2.createProgrssDialog(LoginActivity.this);
        clearAccountImage = (ImageView) findViewById(R.id.imageDelPhoneNo);
        clearPwdImage = (ImageView) findViewById(R.id.imageDelPass);
        hidePwdImage = (ImageView) findViewById(R.id.imageHidePwd);
        backImage = (ImageView) findViewById(R.id.imageViewBack);
        qqLoginText = (TextView) findViewById(R.id.textViewQQ);
        wechatLoginText = (TextView) findViewById(R.id.textViewWechat);
    }

    @Override
    protected void initData() {
        // Must come before initHistory, which decides from displayUserName and latestUserName what
        // to put into the account field. With no intent, the defaults stay in place.
        readIntentExtras();
        initHistory();
        // The password clear icon starts hidden. The password watcher in initEvent shows it once
        // the field holds text.
        clearPwdImage.setVisibility(View.GONE);
        // This instance is used by the QQ click handler to log out and log in, and by
        // onActivityResult to forward results.
        tencentApi = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());

        tencentListener = new IUiListener() {
            @Override
            public void onComplete(Object o) {
                // Casts the result to JSONObject and reads "access_token" and "openid". A missing
                // key or a failed cast falls into the catch block, which hides the loading dialog
                // and shows a retry toast without sending any request.
                JSONObject jsonObject = (JSONObject) o;
                try {
                    QQLoginRequest request = new QQLoginRequest();
                    request.setAccessToken(jsonObject.getString("access_token"));
                    request.setOpenid(jsonObject.getString("openid"));
                    // The loading dialog stays up here; loginQQ hides it in its own callbacks, or
                    // when no service can be built.
                    loginQQ(request);
                } catch (Exception e) {
                    if (progressDialog != null && progressDialog.isShow()) {
                        progressDialog.hideLoading();
                    }
                    Toast.makeText(LoginActivity.this, "登录失败，请重试", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(UiError uiError) {
                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
                // The text shown, logged and passed to onLoginFail is taken from uiError.b as it
                // stands.
                String s = uiError.b;
                Toast.makeText(LoginActivity.this, s, Toast.LENGTH_LONG).show();
                Logger.e(LoginActivity.class.getSimpleName(), s);
                // The login is marked failed in LoginModel before the callback hears onLoginFail.
                // The cancel branch below does the same.
                LoginModel.Instance(LoginActivity.this).setLoginFailed();
                if (loginCallback != null) {
                    loginCallback.onLoginFail(s);
                }
            }

            @Override
            public void onCancel() {
                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
                Toast.makeText(LoginActivity.this, "登录被取消", Toast.LENGTH_LONG).show();
                Logger.e(LoginActivity.class.getSimpleName(), "登录被取消");
                LoginModel.Instance(LoginActivity.this).setLoginFailed();
                if (loginCallback != null) {
                    loginCallback.onLoginFail("登录被取消");
                }
            }
        };

        // Created and registered with the same id string during setup, before any click handler
        // can send through wxApi.
        wxApi = com.tencent.b.a.g.d_2.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

    }

    @Override
    protected void initEvent() {
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden and the request sent only after validateInput passes.
                // validateInput also normalizes selectedAccount, which loginWithPassword then
                // sends.
                if (validateInput()) {
                    hideSoftKeyboard();
                    loginWithPassword();
                }
            }
        });

        switchLayout.setVisibility(View.VISIBLE);
        switchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSwitchDialog();
            }
        });

        pwdEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // The Done key runs the same validation and login as the button. It returns true
                // for Done even when validation fails, so the action is consumed; other actions
                // return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideSoftKeyboard();
                    if (validateInput()) {
                        hideSoftKeyboard();
                        loginWithPassword();
                    }
                    return true;
                }
                return false;
            }
        });
        pwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The clear icon's visibility follows whether the password field currently has any
                // text.
                if (pwdEdit.getText().length() > 0) {
                    clearPwdImage.setVisibility(View.VISIBLE);
                } else {
                    clearPwdImage.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        clearPwdImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the field fires the watcher above, which hides the clear icon again.
                pwdEdit.setText(null);
            }
        });

        registerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
                // Leaving for registration counts as giving up this login, so the callback hears
                // onCancel before the screen finishes.
                if (loginCallback != null) {
                    loginCallback.onCancel();
                }
                finish();
            }
        });
        findPwdText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, FindPwdActivity.class);
                startActivity(intent);
                if (loginCallback != null) {
                    loginCallback.onCancel();
                    // Here LoginManager.cancel runs inside the null check, so it is called only
                    // when a callback exists.
                    LoginManager.cancel();
                }
                finish();
            }
        });

        historyArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                // Toggles the drop-down and swaps the arrow icon. The adapter is refreshed only
                // when there are masked entries to show.
                if (historyList.getVisibility() == View.VISIBLE) {
                    historyList.setVisibility(View.GONE);
                    historyArrow.setImageResource(R.drawable.arrow_big_dn);
                } else {
                    historyList.setVisibility(View.VISIBLE);
                    if (historyMasked != null && historyMasked.size() > 0)
                        historyAdapter.notifyDataSetChanged();
                    historyArrow.setImageResource(R.drawable.arrow_big_up);
                }
            }
        });

        accountEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the account field closes the drop-down and re-syncs the clear icon with
                // the field's content.
                historyList.setVisibility(View.GONE);
                historyArrow.setImageResource(R.drawable.arrow_big_dn);
                if (accountEdit.getText().length() > 0) {
                    clearAccountImage.setVisibility(View.VISIBLE);
                } else {
                    clearAccountImage.setVisibility(View.GONE);
                }
            }
        });

        accountWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (accountEdit.getText().length() > 0) {
                    clearAccountImage.setVisibility(View.VISIBLE);
                } else {
                    clearAccountImage.setVisibility(View.GONE);
                }
                // Any change to the text drops the history choice, so validateInput will read the
                // raw typed text instead.
                selectedAccount = null;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text that holds '*' anywhere but at the end is wiped. For example, deleting one
                // trailing digit from masked history text leaves a '*' followed by digits, so the
                // whole field empties and a masked value cannot be half-edited.
                if (s.toString().contains("*") && !s.toString().endsWith("*")) {
                    // Setting null re-enters this watcher. The emptied text holds no '*', so the
                    // second pass changes nothing and the recursion stops there.
                    accountEdit.setText(null);
                    clearAccountImage.setVisibility(View.GONE);
                }
                selectedAccount = null;
            }
        };
        accountEdit.addTextChangedListener(accountWatcher);

        clearAccountImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing also drops the history choice, closes the drop-down and moves focus
                // back to the account field.
                accountEdit.setText(null);
                selectedAccount = null;
                historyList.setVisibility(View.GONE);
                historyArrow.setImageResource(R.drawable.arrow_big_dn);
                focusAccount();
            }
        });

        hidePwdImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps between the plain-text and password transformations according to the flag,
                // then flips the flag and the eye icon to match.
                if (pwdVisible) {
                    hidePwdImage.setImageResource(R.drawable.ico_pass_show);
                    pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    pwdVisible = false;
                } else {
                    hidePwdImage.setImageResource(R.drawable.ico_pass_hide);
                    pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    pwdVisible = true;
                }
                // Puts the cursor back at the end of the password after the transformation is
                // swapped.
                pwdEdit.setSelection(pwdEdit.getText().length());
            }
        });

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routed through onBackPressed so the back icon also fires the cancel
                // notifications.
                onBackPressed();
            }
        });

        wechatLoginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading dialog shown here is hidden in onNewIntent when a new intent brings
                // no code, or in loginWeixin's callbacks.
                if (progressDialog != null && !progressDialog.isShow()) {
                    progressDialog.showLoading(null);
                }
                // Fields c and d are filled with fixed strings before the request goes out through
                // wxApi.
                com.tencent.b.a.e.c_2.a_2 req = new com.tencent.b.a.e.c_2.a_2();
                req.c = "snsapi_userinfo";
                req.d = "sample_pay_app";
                wxApi.sendReq(req);
            }
        });

        qqLoginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A still-valid QQ session is logged out first, so the login below returns a token.
                if (tencentApi.isSessionValid()) {
                    tencentApi.logout(LoginActivity.this);
                }
                if (progressDialog != null && !progressDialog.isShow()) {
                    progressDialog.showLoading(null);
                }
                // The outcome reaches tencentListener, either directly or through
                // onActivityResult.
                tencentApi.login(LoginActivity.this, "get_user_info", tencentListener);

            }
        });
    }

    /**
     * 读取启动参数
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        // A null intent keeps the defaults: displayUserName true and latestUserName null.
        if (intent == null) return;
        displayUserName = intent.getBooleanExtra("displayUserName", true);
        latestUserName = intent.getStringExtra("latestUserName");
    }

    @Override
    public void onBackPressed() {
        super.hideSoftKeyboard();
        // The keyboard is hidden before the activity pops. The cancel notifications follow, and
        // only when a callback is present.
        super.onBackPressed();
        if (loginCallback != null) {
            loginCallback.onCancel();
            LoginManager.cancel();
        }
    }

    @Override
    public void onDestroy() {
        // Clears the callback and the static instance so neither outlives the activity. Network
        // callbacks that arrive later read null here and skip their notifications.
        super.onDestroy();
        if (loginCallback != null) {
            loginCallback = null;
        }
        if (currentInstance != null) {
            currentInstance = null;
        }
    }

    protected boolean validateInput() {
        // A selectedAccount from history or the intent wins over the field text, which may be
        // masked; it is only uppercased. Otherwise the typed text is uppercased and trimmed, so an
        // ID ending in 'x' is sent ending in 'X'.
        if (StringUtils2.isEmpty(selectedAccount)) {
            selectedAccount = accountEdit.getText().toString().toUpperCase().trim();
        } else {
            selectedAccount = selectedAccount.toUpperCase();
        }
        // Trimming drops leading and trailing spaces. loginWithPassword trims the same way, so it
        // sends exactly the value checked here.
        String pwd = pwdEdit.getText().toString().trim();
        boolean uok = StringUtils2.isNotEmpty(selectedAccount);
        boolean pok = StringUtils2.isNotEmpty(pwd);
        // When both account and password are missing, one combined message is shown; otherwise
        // each missing value gets its own message.
        if (!uok && !pok) {
            Toast.makeText(LoginActivity.this, getString(R.string.error_account_no_idcard_pwd), Toast.LENGTH_LONG).show();
            return false;
        }
        if (!uok) {
            Toast.makeText(LoginActivity.this, getString(R.string.error_account_no_idcard), Toast.LENGTH_LONG).show();
            return false;
        }
        if (!pok) {
            Toast.makeText(LoginActivity.this, getString(R.string.error_account_no_pwd), Toast.LENGTH_LONG).show();
            return false;
        }
        // Only lengths 11 and 18 pass. For example, a 15-character value is rejected here,
        // 18-character values also go through IdCardUtils2.validateCard, and 11-character values
        // get no further check.
        if (selectedAccount.length() != 11 && selectedAccount.length() != 18 ) {
            Toast.makeText(LoginActivity.this, getString(R.string.error_account_no_idcard_validate), Toast.LENGTH_LONG).show();
            return false;
        }
        if(selectedAccount.length() == 18){
            if(!IdCardUtils2.validateCard(selectedAccount)){
               Toast.makeText(LoginActivity.this, getString(R.string.error_account_no_idcard_validate), Toast.LENGTH_LONG).show();
                return false;
            }
        }
        return true;
    }

    private void loginWithPassword() {
        // A new service is built for each request from the stored base URL. If it is null, the
        // method returns quietly before the loading dialog is shown.
        ServiceBuilder serviceBuilder = new ServiceBuilder(LoginActivity.this,
                HttpUrlStore.loadBaseHttpUrl(LoginActivity.this),
                AccountService.class);
        AccountService accountService = (AccountService) serviceBuilder.create();
        if (accountService == null) {
            return;
        }
        if (progressDialog != null && !progressDialog.isShow()) {
            progressDialog.showLoading(null);
        }

        String pwd = pwdEdit.getText().toString().trim();
        // selectedAccount is sent as it stands, while the trimmed password first passes through
        // RsaUtils.encryptByRSA.
        accountService.login(selectedAccount, RsaUtils.encryptByRSA(pwd),
                new ApiCallback<LoginResponseData>(LoginActivity.this,
                        LoginResponseData.class) {

                    @Override
                    public void onSuccess(int statusCode, List<Header> headers,
                                          LoginResponseData response) {
                        // hide dialog
                        if (progressDialog != null && progressDialog.isShow())
                            progressDialog.hideLoading();

                        if (response != null) {
                            // Kept in a field because the face-check path finishes the login
                            // later, from onResume or onNewIntent.
                            loginResponse = response;

                            //如果没有完成人脸认证，先完成人脸认证
                            LoginData data = response.getLoginData();
                            // Reads the head-image URL field of the user's czUser, using "" when
                            // any link in that chain is null. Only the exact string "true" sends
                            // the flow to promptFaceAuth; any other value completes the login
                            // directly.
                            String isFace = data.getUser() != null && data.getUser().getCzUser() != null && data.getUser().getCzUser().getHeadImgUrl() != null ? data.getUser().getCzUser().getHeadImgUrl() : "";
                            if ("true".equals(isFace)) {
                                promptFaceAuth(response, selectedAccount);
                            } else {
                                // 登录成功后要执行的操作
                                completeLogin(response, selectedAccount);
                            }
                        } else {
                            // login failed
                            Toast.makeText(
                                    LoginActivity.this,
                                    getResources().getString(
                                            R.string.activity_login_login_error),
                                    Toast.LENGTH_LONG).show();
                            if (loginCallback != null) {
                                loginCallback.onLoginFail(getResources().getString(
                                        R.string.activity_login_login_error));
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, List<Header> headers,
                                          int errorCode, String responseString, Throwable error) {

                        // hide progress dialog
                        if (progressDialog != null && progressDialog.isShow())
                            progressDialog.hideLoading();

                        // Shows the server's response text when it is non-empty, and falls back to
                        // the retry string otherwise.
                        String msg = responseString;
                        if (StringUtils2.isEmpty(msg)) {
                            msg = getString(R.string.activity_login_login_retry);
                        }

                        // login failed
                        Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_LONG).show();
                        Logger.e(LoginActivity.class.getSimpleName(), msg);
                        // Marks the login as failed in LoginModel, then tells the callback with
                        // the same message.
                        LoginModel.Instance(LoginActivity.this).setLoginFailed();
                        if (loginCallback != null) {
                            loginCallback.onLoginFail(msg);
                        }
                    }
                });
    }

    /**
     * 弹出人脸认证框
     */
    private void promptFaceAuth(final LoginResponseData data, final String userName) {

        // Returns without showing any dialog if the login data, the user, the ID number or the
        // username is missing, because startFaceCompare reads those values from the response.
        LoginData loginData = data.getLoginData();
        if (loginData == null) {
            return;
        }

        User user = loginData.getUser();

        if (user == null || user.getIdNumber() == null || user.getUsername() == null) {
            return;
        }
        // Confirming starts the face comparison and dismisses the dialog. Cancelling it leaves the
        // user on this screen with the login not completed.
        new MaterialDialog.Builder(this).title(R.string.prompt_alert).content("您还没有完成刷脸认证，请完成刷脸认证").positiveText(R.string.action_confirm).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                startFaceCompare(data, userName);
                dialog.dismiss();
            }
        }).cancelable(true).show();
    }


    /**
     * 微信登录
     */
    private void loginWeixin(String code) {
        ServiceBuilder serviceBuilder = new ServiceBuilder(LoginActivity.this,
                HttpUrlStore.loadBaseHttpUrl(LoginActivity.this),
                AccountService.class);
        AccountService accountService = (AccountService) serviceBuilder.create();
        // The loading dialog was already shown by the WeChat click handler, so it must be hidden
        // even when no service can be built.
        if (accountService == null) {
            if (progressDialog != null && progressDialog.isShow()) {
                progressDialog.hideLoading();
            }
            return;
        }

        accountService.loginWeixin(code, new ApiCallback<LoginResponseData>(
                LoginActivity.this, LoginResponseData.class) {

            @Override
            public void onSuccess(int statusCode, List<Header> headers,
                                  LoginResponseData response) {
                // hide dialog
                if (progressDialog != null && progressDialog.isShow())
                    progressDialog.hideLoading();

                if (response != null) {
                    // 登录成功后要执行的操作
                    completeLogin(response, "");
                } else {
                    // login failed
                    Toast.makeText(
                            LoginActivity.this,
                            getResources().getString(
                                    R.string.activity_login_login_error),
                            Toast.LENGTH_LONG).show();
                    if (loginCallback != null) {
                        loginCallback.onLoginFail(getResources().getString(
                                R.string.activity_login_login_error));
                    }

                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers,
                                  int errorCode, String responseString, Throwable error) {

                // hide progress dialog
                if (progressDialog != null && progressDialog.isShow())
                    progressDialog.hideLoading();
                // Falls back to a fixed message when the server sends no text.
                String msg = responseString;
                if (StringUtils2.isEmpty(msg)) {
                    msg = "登录失败，请稍后再试";
                }

                // login failed
                Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_LONG).show();
                Logger.e(LoginActivity.class.getSimpleName(), msg);
            }
        });
    }

    private void loginQQ(QQLoginRequest qqLoginRequest) {
        ServiceBuilder serviceBuilder = new ServiceBuilder(LoginActivity.this,
                HttpUrlStore.loadBaseHttpUrl(LoginActivity.this),
                AccountService.class);
        AccountService accountService = (AccountService) serviceBuilder.create();
        // As in loginWeixin, the dialog was shown before this call, so it is hidden even when no
        // service can be built.
        if (accountService == null) {
            if (progressDialog != null && progressDialog.isShow()) {
                progressDialog.hideLoading();
            }
            return;
        }

        accountService.loginQQ(qqLoginRequest, new ApiCallback<LoginResponseData>(
                LoginActivity.this, LoginResponseData.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, LoginResponseData response) {
                // hide dialog
                if (progressDialog != null && progressDialog.isShow())
                    progressDialog.hideLoading();
                if (response != null) {
                    // 登录成功后要执行的操作
                    completeLogin(response, "");
                } else {
                    // login failed
                    Toast.makeText(
                            LoginActivity.this,
                            getResources().getString(
                                    R.string.activity_login_login_error),
                            Toast.LENGTH_LONG).show();
                    if (loginCallback != null) {
                        loginCallback.onLoginFail(getResources().getString(
                                R.string.activity_login_login_error));
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String responseString, Throwable error) {
                // hide progress dialog
                if (progressDialog != null && progressDialog.isShow())
                    progressDialog.hideLoading();
                String msg = responseString;
                if (StringUtils2.isEmpty(msg)) {
                    msg = "登录失败，请稍后再试";
                }

                // login failed
                Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_LONG).show();
                Logger.e(LoginActivity.class.getSimpleName(), msg);

            }
        });
    }

    private void completeLogin(LoginResponseData response, String username) {
        // Expects non-null login data; every field of the credential below is read from it and
        // from the response.
        LoginData loginData = response.getLoginData();

        // 构造登录凭证
        AuthDTO authDTO = new AuthDTO();
        // The credential is filled from the token fields of the login data, and the response uid
        // becomes its public id.
        authDTO.setFine(true);
        authDTO.setExpires(loginData.getExpires_in());
        authDTO.setRefreshToken(loginData.getRefresh_token());
        authDTO.setToken(loginData.getAccess_token());
        authDTO.setPublicid(response.getUid());

        // AuthExtra carries the SI type code and name. The level flag that follows maps userLevel
        // "1" to "l2" and any other value, null included, to "l1".
        AuthExtra authExtra = new AuthExtra(response.getSiTypeCode(), response.getSiTypeName());

        //用户级别
        boolean isLevelII = "1".equals(response.getUserLevel());

        //设置登录态
        LoginModel.Instance(LoginActivity.this).setLoginInfo(LoginModel.LoginType.Mobile.toString(), isLevelII ? "l2" : "l1", authExtra, username, true, authDTO, loginData.getUser());
        // Saves username to the history and stores the extra member info; for QQ and WeChat logins
        // the saved username is the empty string.
        LoginModel.Instance(LoginActivity.this).saveHistory(username);
        LoginModel.Instance(LoginActivity.this).saveExtInfo(response.getComMemberInfo());

        //初始化推送
        LoginModel.Instance(LoginActivity.this).initMsgPush();

        // Announces the completed login to any receiver registered for the
        // MAINACTIVITY_LOGIN_ACTION action.
        Intent new_intent = new Intent().setAction("MAINACTIVITY_LOGIN_ACTION").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sendBroadcast(new_intent);

        //首次登录提示办理社保业务
        int firstTime = PrefUtils.getSharePrefInt(LoginActivity.this, "GUIDE_" + response.getUid());

        // The guide runs only when the stored "GUIDE_" plus uid value reads 0 and username is
        // empty. The value is set to 1 first so it runs once per uid. Example: the first WeChat
        // login for uid "u1" reads 0, writes 1 and calls gotoInsuranceGuide; the next one reads 1.
        if (firstTime == 0 && StringUtils2.isEmpty(username)) {

            PrefUtils.setSharePref(LoginActivity.this, "GUIDE_" + response.getUid(), 1);
            gotoInsuranceGuide();
        } else {
            // Every other login notifies the callback, onLoginSuccess before execute.
            if (loginCallback != null) {
                loginCallback.onLoginSuccess();
                loginCallback.execute();
            }
        }
        // The activity finishes right away. gotoInsuranceGuide's callbacks use a copy of
        // loginCallback taken before onDestroy clears it.
        finish();
    }

    private void initHistory() {
        String historyStr;

        // The adapter is bound to an empty list before preferences are read, so the list has an
        // adapter even when there is no history.
        historyMasked = new ArrayList<>();
        historyAdapter = new LoginHistoryAdapter(LoginActivity.this, historyMasked);
        historyList.setAdapter(historyAdapter);
        historyStr = PrefUtils.getSharePrefStr(LoginActivity.this, "pref_history");
        // With no stored history, the arrow and clear icon are hidden and the account field gets
        // focus 200 ms later.
        if (historyStr == null) {
            historyArrow.setVisibility(View.GONE);
            clearAccountImage.setVisibility(View.GONE);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    focusAccount();
                }
            }, 200);
            return;
        }
        // Splits the stored history on commas. The whole array is kept, but at most its first
        // three entries are shown.
        history = historyStr.split(",");
        int maxSize;
        // Caps the shown entries at three. For example, five stored accounts give maxSize 3, so
        // list positions 0 to 2 map to history[0] to history[2].
        if (history.length <= 3) {
            maxSize = history.length;
        } else {
            maxSize = 3;
        }
        historyMasked.clear();
        for (int i = 0; i < maxSize; i++) {
            String entity = history[i];
            // Entries longer than 11 characters are masked with IdCardUtils as ID numbers; the
            // rest get the mobile-number mask.
            if (entity.length() > 11) {
                historyMasked.add(IdCardUtils.getMaskedIdNo(entity));
            } else {
                historyMasked.add(StringUtils2.getMaskedMobileNo(entity));
            }
        }
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                historyList.setVisibility(View.GONE);
                historyArrow.setImageResource(R.drawable.arrow_big_dn);
                // Stores the raw account, not the masked text. The watcher is detached during
                // setText so it neither resets selectedAccount nor wipes masked text that holds
                // '*' before its last character.
                selectedAccount = history[position];
                accountEdit.removeTextChangedListener(accountWatcher);
                if (selectedAccount.length() > 11) {
                    accountEdit.setText(IdCardUtils.getMaskedIdNo(selectedAccount));
                } else {
                    accountEdit.setText(StringUtils2.getMaskedMobileNo(selectedAccount));
                }
                // Moves the cursor to the end of the masked text, then re-attaches the watcher so
                // later typing clears the choice again.
                accountEdit.setSelection(accountEdit.getText().toString().length());
                accountEdit.addTextChangedListener(accountWatcher);
                clearAccountImage.setVisibility(View.VISIBLE);
            }
        });

        // When the user name should be shown, a latestUserName from the intent takes priority over
        // the newest history entry. The field shows it masked and focus moves to the password
        // after 200 ms.
        if (displayUserName && history.length > 0) {
            if (StringUtils2.isNotEmpty(latestUserName)) {
                selectedAccount = latestUserName;
            } else {
                selectedAccount = history[0];
            }
            if (selectedAccount.length() > 11) {
                accountEdit.setText(IdCardUtils.getMaskedIdNo(selectedAccount));
            } else {
                accountEdit.setText(StringUtils2.getMaskedMobileNo(selectedAccount));
            }

            historyArrow.setVisibility(history.length > 0 ? View.VISIBLE
                    : View.GONE);
            clearAccountImage.setVisibility(View.VISIBLE);
            // 延迟后再让密码框获取焦点
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    focusPassword();
                }
            }, 200);

        } else {
            // Otherwise the field stays empty, the clear icon is hidden and the account field is
            // focused after the same 200 ms delay.
            historyArrow.setVisibility(history.length > 0 ? View.VISIBLE
                    : View.GONE);
            clearAccountImage.setVisibility(View.GONE);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    focusAccount();
                }
            }, 200);

        }
    }

    private void focusAccount() {
        // Making the view focusable in touch mode first lets requestFocus take effect while the
        // device is in touch mode.
        accountEdit.setFocusableInTouchMode(true);
        accountEdit.requestFocus();
    }

    private void focusPassword() {
        pwdEdit.setFocusableInTouchMode(true);
        pwdEdit.requestFocus();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands every activity result to the Tencent SDK with tencentListener, which is how QQ
        // login outcomes reach onComplete, onError or onCancel.
        Tencent.onActivityResultData(requestCode, resultCode, data, tencentListener);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        /** 接收微信登录回调 */
        if (intent != null) {
            // A new intent whose "code" extra is non-empty goes to loginWeixin, which keeps the
            // loading dialog for its callbacks. Any other new intent hides the dialog and is
            // checked by handleQueryResult.
            String code = intent.getStringExtra("code");
            if (StringUtils2.isNotEmpty(code)) {
                loginWeixin(code); //用获取的code去登录
                return;
            }
        }
        if (progressDialog != null && progressDialog.isShow()) {
            progressDialog.hideLoading();
        }
        handleQueryResult(intent);
    }

    protected void handleQueryResult(Intent newIntent) {

        if (newIntent == null) return;
        Uri uri = newIntent.getData();
        if (uri == null) return;
        // Acts only on a data URI whose queryResult parameter is exactly "true". faceVerified is
        // reset first so onResume does not query again for the same reqId.
        boolean queryResult = "true".equals(uri.getQueryParameter("queryResult"));

        if (queryResult) {
            faceVerified = false;
            checkFaceResult(reqId);
        }
    }

    public void gotoInsuranceGuide() {
        final LoginCallback callback = loginCallback;
        // A cookie store is attached to this service so the list request carries the stored
        // cookies.
        CookieStore localCookieStore = new CookieStore(this);
        ServiceBuilder serviceBuilder = new ServiceBuilder(LoginActivity.this, HttpUrlStore.loadBaseHttpUrl(LoginActivity.this), InsuranceApi.class)
                .setCookie(localCookieStore);
        InsuranceApi insuranceService = (InsuranceApi) serviceBuilder.create();
        if (insuranceService == null) {
            return;
        }
        insuranceService.getList(new ApiCallback<List<PersonInfoEntity>>(LoginActivity.this, new com.fasterxml.jackson.core.type.TypeReference<List<PersonInfoEntity>>() {
        }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, List<PersonInfoEntity> response) {
                // Only a non-null, empty list opens InsuranceGuideActivity, and the callback is
                // not notified in that case. A null or non-empty list, and any failure, notify the
                // callback with onLoginSuccess and execute instead.
                if (response != null && response.size() == 0) {
                    Intent intent = new Intent();
                    intent.setClass(LoginActivity.this, InsuranceGuideActivity.class);
                    startActivity(intent);
                }else {
                    if (callback != null) {
                        callback.onLoginSuccess();
                        callback.execute();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String responseString, Throwable error) {
                if (callback != null) {
                    callback.onLoginSuccess();
                    callback.execute();
                }
            }
        });
    }

    /**
     * 显示登录方式切换弹框，
     */
    private void showSwitchDialog() {
        // The window is set up once: full width, height wrapped to its content and pinned to the
        // bottom of the screen.
        if (switchDialog == null) {
            switchDialog = new Dialog(this, R.style.bottomup_dialog);
            switchDialog.setCanceledOnTouchOutside(true);
            Window window = switchDialog.getWindow();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
            switchDialog.setContentView(R.layout.view_bottomup_dialog_login);
        }

        // 刷脸
        switchDialog.findViewById(R.id.layoutMethod1).setVisibility(View.VISIBLE);
        ((TextView) switchDialog.findViewById(R.id.textViewMethod1)).setText(getString(R.string.activity_login_switch_face));
        switchDialog.findViewById(R.id.layoutMethod1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSwitchDialog();
                //跳转刷脸认证
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, FaceLoginActivity.class);
                //用户名不为空，则传递过去
                if (StringUtils2.isNotEmpty(selectedAccount)) {
                    intent.putExtra("latestUserName", selectedAccount);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });

        // 手势密码登录
        if (LoginManager.isUserGesture(selectedAccount)) {
            switchDialog.findViewById(R.id.layoutMethod2).setVisibility(View.VISIBLE);
            ((TextView) switchDialog.findViewById(R.id.textViewMethod2)).setText(getString(R.string.activity_login_switch_gesture));
            switchDialog.findViewById(R.id.layoutMethod2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissSwitchDialog();
                    //跳转手势密码登录
                    Intent intent = new Intent();
                    intent.setClass(LoginActivity.this, GestureLoginActivity.class);
                    //用户名不为空，则传递过去
                    if (StringUtils2.isNotEmpty(selectedAccount)) {
                        intent.putExtra("latestUserName", selectedAccount);
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }
            });
        } else {
            switchDialog.findViewById(R.id.layoutMethod2).setVisibility(View.GONE);
        }

        switchDialog.findViewById(R.id.layoutCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSwitchDialog();
            }
        });

        switchDialog.show();
    }


    private void dismissSwitchDialog() {
        // Dismisses only a dialog that exists and is showing, so calling this before the first
        // show does nothing.
        if (switchDialog != null && switchDialog.isShowing()) {
            switchDialog.dismiss();
        }
    }

    /**
     * 开始人脸比对
     */
    private void startFaceCompare(final LoginResponseData response, final String userName) {

        ServiceBuilder serviceBuilder = new ServiceBuilder(LoginActivity.this,
                HttpUrlStore.loadBaseHttpUrl(LoginActivity.this), InsuranceApi.class);

        InsuranceApi service = (InsuranceApi) serviceBuilder.create();
        if (service == null)
            return;
        // show dialog
        if (progressDialog != null && !progressDialog.isShow()) {
            progressDialog.showLoading(null);
        }

        PhotoCompareRequest request = new PhotoCompareRequest();
        // The api, id, business and client type values are fixed strings sent the same way on
        // every comparison request.
        request.setApiType("live");
        request.setIdType("1");
        // Reads the ID number and username from the user that promptFaceAuth has already checked
        // for null.
        request.setIdNumber(response.getLoginData().getUser().getIdNumber());
        request.setName(response.getLoginData().getUser().getUsername());
        request.setBusinessType("GGFW_RLSB_003");
        request.setClientType("GGFW_JRXT_002");
        service.getFaceTokenLogout(request,
                new ApiCallback<PhotoCompareResponse>(LoginActivity.this,
                        PhotoCompareResponse.class) {

                    @Override
                    public void onSuccess(int statusCode, List<Header> headers,
                                          PhotoCompareResponse compareResponse) {

                        // hide dialog
                        if (progressDialog != null
                                && progressDialog.isShow())
                            progressDialog.hideLoading();
                        if (compareResponse != null) {
                            // Stores reqId in the field so checkFaceResult can query with it after
                            // the verification screen returns.
                            reqId = compareResponse.getReqId();
                            startAlipayVerify(response, compareResponse, userName);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, List<Header> headers,
                                          int errorCode, String responseString, Throwable error) {
                        // A failure shows the token error toast, logs the response text and hides
                        // the loading dialog; the login stays incomplete.
                        Toast.makeText(
                                LoginActivity.this,
                                getString(R.string.insurance_auth_face_token_err),
                                Toast.LENGTH_LONG).show();
                        Logger.e(RegisterActivity.class.getSimpleName(),
                                responseString);
                        // hide dialog
                        if (progressDialog != null
                                && progressDialog.isShow())
                            progressDialog.hideLoading();
                    }
                });
    }

    private void startAlipayVerify(final LoginResponseData response, final PhotoCompareResponse compareResponse, final String userName) {
        // Builds the parameters from the comparison response, token as "url" and reqId as
        // "certifyId", plus a bizCode obtained from the same builder that starts the service.
        com.alibaba.fastjson.JSONObject params = new com.alibaba.fastjson.JSONObject();
        params.put("url", compareResponse.getToken());
        params.put("certifyId", compareResponse.getReqId());
        params.put("bizCode", com.alipay.mobile.android.verify.b.b_2.build().getBizCode(this));

        com.alipay.mobile.android.verify.b.b_2.build().startService(this, params, new com.alipay.mobile.android.verify.b.c.a_2() {
            @Override
            public void onResponse(Map<String, String> response) {
                // Only a resultStatus of "9001" sets faceVerified. Any other status leaves it
                // false, so onResume does nothing afterwards.
                if ("9001".equals((String) response.get("resultStatus"))) {
                    faceVerified = true;
                }
            }
        });
    }

    /**
     * 更新人脸识别状态至参保人员
     */
    private void updateFaceStatus(final LoginResponseData response, final String username) {

        ServiceBuilder serviceBuilder = new ServiceBuilder(LoginActivity.this,
                HttpUrlStore.loadBaseHttpUrl(LoginActivity.this), InsuranceApi.class);
        InsuranceApi service = (InsuranceApi) serviceBuilder.create();

        if (service == null)
            return;

        // show dialog
        if (progressDialog != null && !progressDialog.isShow()) {
            progressDialog.showLoading(null);
        }
        // The username goes to updateStatus through RsaUtils.encryptByRSA, the same way the
        // password is sent in loginWithPassword.
        service.updateStatus(RsaUtils.encryptByRSA(username), new ApiCallback<StatuData>(LoginActivity.this, new com.fasterxml.jackson.core.type.TypeReference<StatuData>() {
        }) {
            @Override
            public void onSuccess(int i, List<Header> headers, final StatuData statusData) {
                if (progressDialog != null && progressDialog.isShow())
                    progressDialog.hideLoading();
                if (statusData != null) {
                    // A flag of "true" shows nothing, "false" shows the server's message, and any
                    // other flag or a null body shows a generic failure toast. Every success
                    // branch still continues to completeLogin; onFailure only logs and hides the
                    // dialog.
                    if (!"true".equals(statusData.getFlag())) {
                        if ("false".equals(statusData.getFlag())) {
                            // The toasts are posted through runOnUiThread, so they are shown on
                            // the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(LoginActivity.this, statusData.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(LoginActivity.this, "更新认证信息失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(LoginActivity.this, "更新认证信息失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                // 登录成功后要执行的操作
                completeLogin(response, username);

            }

            @Override
            public void onFailure(int i, List<Header> headers, int i1, String s, Throwable throwable) {
                Logger.e(RegisterActivity.class.getSimpleName(), s);
                if (progressDialog != null && progressDialog.isShow())
                    progressDialog.hideLoading();
            }
        });
    }

    /**
     * 查询人脸识别结果
     */
    private void checkFaceResult(String reqId) {
        ServiceBuilder serviceBuilder = new ServiceBuilder(LoginActivity.this,
                HttpUrlStore.loadBaseHttpUrl(LoginActivity.this), InsuranceApi.class);
        InsuranceApi service = (InsuranceApi) serviceBuilder.create();
        if (service == null)
            return;
        // show dialog
        if (progressDialog != null && !progressDialog.isShow()) {
            progressDialog.showLoading(null);
        }

        service.getFaceResultLogout(reqId, new ApiCallback<PhotoCompareResultResponse>(LoginActivity.this, PhotoCompareResultResponse.class) {
            @Override
            public void onSuccess(int i, List<Header> headers, PhotoCompareResultResponse photoCompareResultResponse) {

                // hide dialog
                if (progressDialog != null
                        && progressDialog.isShow())
                    progressDialog.hideLoading();
                if (photoCompareResultResponse != null) {
                    // A result above 0 continues with the stored loginResponse and selectedAccount
                    // fields rather than any parameter. A result of 0 or less shows the server's
                    // reason, and a null body only hides the dialog.
                    if (photoCompareResultResponse.getResult() > 0) {
                        updateFaceStatus(loginResponse, selectedAccount);
                    } else {
                        Toast.makeText(
                                LoginActivity.this,
                                photoCompareResultResponse.getReason(),
                                Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(int i, List<Header> headers, int i1, String s, Throwable throwable) {
                Logger.e(RegisterActivity.class.getSimpleName(), s);
                // hide dialog
                if (progressDialog != null
                        && progressDialog.isShow())
                    progressDialog.hideLoading();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Consumes the flag set by startAlipayVerify. Resetting it before the query means a later
        // resume does not repeat the check.
        if (faceVerified) {
            faceVerified = false;
            checkFaceResult(reqId);
        }
    }
}
