/*
 * Runs a face-verification login. The user types an 11- or 18-character account or picks a masked
 * entry from stored history, and a login click chains asynchronous calls: look up the name for the
 * account, request a face token and request id, then hand those to the verification service
 * through b_2. The verification outcome comes back either through the a_2 callback, which sets
 * verifyPassed for onResume to act on, or through a new intent whose data URI carries
 * queryResult=true. Both paths query the result by the stored reqId and, on a positive result,
 * post the face login. Fields currentAccount, userName and reqId carry state between these steps,
 * and currentAccount holds the unmasked account while the input may show a masked one. A
 * successful login stores tokens and history in LoginModel, broadcasts a login action and reports
 * to the LoginCallback taken from LoginManager.
 */
package com.neusoft.gopaync.account;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.android.verify.b.b_2;
import com.alipay.mobile.android.verify.b.c.a_2;
import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.account.data.LoginDto;
import com.neusoft.gopaync.account.history.LoginHistoryAdapter;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.base.util.IdCardUtils;
import com.neusoft.gopaync.base.util.IdCardUtils2;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.core.util.PrefUtils;
import com.neusoft.gopaync.function.account.AccountService;
import com.neusoft.gopaync.function.account.LoginCallback;
import com.neusoft.gopaync.function.account.LoginManager;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.function.account.data.AuthDTO;
import com.neusoft.gopaync.function.account.data.AuthExtra;
import com.neusoft.gopaync.function.account.data.LoginData;
import com.neusoft.gopaync.function.account.data.LoginResponseData;
import com.neusoft.gopaync.gesturelock.GestureLoginActivity;
import com.neusoft.gopaync.insurance.InsuranceGuideActivity;
import com.neusoft.gopaync.insurance.api.InsuranceApi;
import com.neusoft.gopaync.insurance.data.PersonInfoEntity;
import com.neusoft.gopaync.insurance.data.PhotoCompareRequest;
import com.neusoft.gopaync.insurance.data.PhotoCompareResponse;
import com.neusoft.gopaync.insurance.data.PhotoCompareResultResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit.client.Header;

/**
 * 人脸识别登录窗口
 */
public class FaceLoginActivity extends SiActivity {
    // 当前登陆账号输入框
    private EditText accountInput;

    // 注册文本标签
    private TextView registerText;

    // 向上剪头标签
    private ImageView historyArrow;

    // 清除手机号输入框按钮
    private ImageView clearButton;

    // 切换登录方式按钮
    private TextView switchLoginText;

    // 登录按钮
    private Button loginButton;

    // 后退按钮
    private ImageView backButton;

    // 历史记录选择器
    private ListView historyListView;

    // 历史记录
    private String[] historyItems;

    /**
     * Masked display strings for at most the first three history entries. The adapter shows this
     * list, and its positions match historyItems, so a tapped position indexes the raw account
     * directly.
     */
    private List<String> maskedHistory;

    // 历史记录适配器
    private LoginHistoryAdapter historyAdapter;

    // 窗体单例对象
    private static FaceLoginActivity sInstance = null;

    // 提供的回调
    private LoginCallback loginCallback;

    /** 加载动画对话框 */
    private LoadingDialog2 loadingDialog;
    // 人脸校验标记
    private boolean verifyPassed = false;
    // 人脸token
    private String faceToken;
    // 人脸校验请求ID
    private String reqId;
    // userName
    private String userName;
    // bizCode
    private String bizCode;
    // 当前账号
    private String currentAccount = null;
    // 最近用户 编码
    private String latestUserName = null;
    // 是否优先显示最近用户的登录名
    private boolean displayUserName = true;

    /**
     * Returns the instance set in onCreate, or null before onCreate and after onDestroy clears it.
     */
    public static FaceLoginActivity instance() {
        return sInstance;
    }

    /**
     * 页面初始化
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 取得窗体对象
        sInstance = this;
        // The agent is captured once; the cancel, failure and success paths all report through it
        // and skip reporting when it is null.
        loginCallback = LoginManager.getAgent();
        setContentView(R.layout.activity_login_face);
        // Order matters: initData prefills the input from history before initEvent creates and
        // registers accountWatcher, so that programmatic setText neither resets currentAccount nor
        // triggers the masked-text clearing rule.
        initView();
        initData();
        initEvent();
    }

    /**
     * 视图控件初始化
     */
    @Override
    protected void initView() {
        accountInput = (EditText) findViewById(R.id.autoCompleteTextViewAcc);
        historyArrow = (ImageView) findViewById(R.id.imageHistory);
        clearButton = (ImageView) findViewById(R.id.imageDelPhoneNo);
        loginButton = (Button) findViewById(R.id.buttonLogin);
        switchLoginText = (TextView) findViewById(R.id.textViewSwitch);
        backButton = (ImageView) findViewById(R.id.imageViewBack);
        registerText = (TextView) findViewById(R.id.textViewRegister);
        historyListView = (ListView) findViewById(R.id.listViewHistory);
        // The shared loading dialog is shown before each request and hidden in the success and
        // failure handlers; the bizCode read next is passed unchanged into startFaceVerify's
        // parameters.
        loadingDialog = LoadingDialog2.createProgrssDialog(this);
        // 取得业务标识
        bizCode = b_2.build().getBizCode(this);
    }

    /**
     * 数据初始化
     */
    @Override
    protected void initData() {
        // Extras must be read before initHistory, which uses displayUserName and latestUserName to
        // choose the prefilled account.
        readIntentExtras();
        // 初始化输入历史记录
        initHistory();
    }

    /**
     * 事件初始化
     */
    @Override
    protected void initEvent() {
        // 登录按钮点击事件实现
        loginButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // 基本输入验证
                if (!validateInput()) {
                    // validateInput has already shown a toast for the specific problem, so the
                    // click ends without any request.
                    return;
                }
                // 小键盘隐藏
                hideSoftKeyboard();
                // 查询用户名
                queryUserName();
            }
        });

        // 切换登陆方式按钮点击事件实现
        switchLoginText.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // 切换登陆方式
                showSwitchDialog();
            }
        });

        // 注册按钮点击事件实现
        registerText.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent();
                // 注册画面
                myIntent.setClass(FaceLoginActivity.this, RegisterActivity.class);
                // 启动注册画面
                startActivity(myIntent);
                // 回掉处理
                if (null != loginCallback) {
                    // Registering abandons this login, so the callback hears of the cancellation;
                    // unlike onBackPressed, LoginManager.cancel is not called on this path.
                    loginCallback.onCancel();
                }
                // 关闭当前窗口
                finish();
            }
        });

        // 展开历史记录点击事件实现
        historyArrow.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // 小键盘隐藏
                hideSoftKeyboard();
                // 如果历史记录为隐藏状态,则显示历史记录选择框
                if (historyListView.getVisibility() == View.GONE || historyListView.getVisibility() == View.INVISIBLE) {
                    // List data is refreshed only when entries exist, and the arrow image flips to
                    // match the list's visibility.
                    historyListView.setVisibility(View.VISIBLE);
                    if (maskedHistory != null && maskedHistory.size() > 0) {
                        // 刷新历史记录数据
                        historyAdapter.notifyDataSetChanged();
                    }
                    historyArrow.setImageResource(R.drawable.arrow_big_up);
                } else {
                    // 取消显示历史记录选择框
                    historyListView.setVisibility(View.GONE);
                    historyArrow.setImageResource(R.drawable.arrow_big_dn);
                }
            }
        });

        // 输入框点击事件实现
        accountInput.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // 隐藏历史框，并把显示按钮换为向下箭头
                historyListView.setVisibility(View.GONE);
                historyArrow.setImageResource(R.drawable.arrow_big_dn);
                // Tapping the field collapses the history list and shows the clear button only
                // when there is text to clear.
                if (accountInput.getText().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });

        // A single watcher instance is kept in a field so the history picker can remove it and
        // re-add it around its own setText call.
        accountWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (accountInput.getText().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
                // Any typed change discards the remembered unmasked account, so validateInput then
                // reads the visible text instead.
                currentAccount = null;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 输入框中为掩码显示的历史账号时，修改后清空输入框
                if (s.toString().contains("*")) {
                    // Text that still contains an asterisk but no longer ends with one is wiped,
                    // while text ending in an asterisk is left alone. The setText(null) call
                    // re-enters this watcher with empty text, which has no asterisk, so the
                    // clearing does not repeat.
                    if (!s.toString().endsWith("*")) {
                        accountInput.setText(null);
                        clearButton.setVisibility(View.GONE);
                    }
                }
                currentAccount = null;
            }
        };
        // 当输入框值改变的时候，如果不为空，显示清除按钮
        accountInput.addTextChangedListener(accountWatcher);

        // 删除按钮点击事件实现
        clearButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // 清除登陆输入框
                accountInput.setText(null);
                // Resets the unmasked account so the next login reads whatever the user types
                // next.
                currentAccount = null;

                // 隐藏历史记录选择框
                historyListView.setVisibility(View.GONE);
                historyArrow.setImageResource(R.drawable.arrow_big_dn);

                // Puts focus back on the emptied field so typing can resume at once.
                focusAccountInput();
            }
        });

        // 返回按钮点击事件实现
        backButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * 读取 Activity 跳转的参数
     */
    private void readIntentExtras() {
        Intent intent = this.getIntent();
        // With no intent the defaults stay: the history account is shown first and there is no
        // preferred latest user.
        if (null == intent) {
            return;
        }
        // 是否优先显示最近用户的登录名
        displayUserName = intent.getBooleanExtra("displayUserName", true);
        // 最近用户
        latestUserName = intent.getStringExtra("latestUserName");
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden before the base class closes the window; after that, both the
        // callback and LoginManager are told the login was cancelled.
        super.hideSoftKeyboard();
        super.onBackPressed();
        // 取消用户登录
        if (null != loginCallback) {
            loginCallback.onCancel();
            // 取消登录
            LoginManager.cancel();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // 回调函数对象处理
        if (null != loginCallback) {
            loginCallback = null;
        }
        // Releasing the static reference makes instance() return null and stops it from holding a
        // destroyed activity.
        if (null != sInstance) {
            sInstance = null;
        }
    }

    /**
     * 基本输入验证
     */
    protected boolean validateInput() {
        // 获得输入账号
        if (StringUtils2.isEmpty(currentAccount)) {
            // With no picked account, the typed text is uppercased and trimmed; for example a
            // trailing 'x' becomes 'X' before the ID check.
            currentAccount = accountInput.getText().toString().toUpperCase().trim();
        } else {
            // A history-picked account stays unmasked and is only uppercased, so the masked text
            // shown in the field is never validated.
            currentAccount = currentAccount.toUpperCase();
        }

        // 账号为空或长度不符
        if (!StringUtils2.isNotEmpty(currentAccount)) {
            Toast.makeText(this, getString(R.string.error_account_no_idcard), Toast.LENGTH_LONG).show();
            return false;
        } else if (currentAccount.length() != 11 && currentAccount.length() != 18) {
            // Only lengths 11 and 18 pass; a 15-character entry, for example, gets this toast.
            Toast.makeText(this, getString(R.string.error_account_no_idcard_validate), Toast.LENGTH_LONG).show();
            return false;
        }
        // 18-character accounts must also pass IdCardUtils2.validateCard, while 11-character ones
        // get no further check here.
        if (currentAccount.length() == 18 && false == IdCardUtils2.validateCard(currentAccount)) {
            Toast.makeText(this, getString(R.string.error_account_no_idcard_validate), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * 根据账号查询用户名，成功后申请人脸token
     */
    private void queryUserName() {
        // 取得账号接口定义
        AccountService accountService = new ServiceBuilder<AccountService>(
                this, HttpUrlStore.loadBaseHttpUrl(this), AccountService.class)
                .create();
        // A null service ends the attempt silently, before the loading dialog is shown.
        if (accountService == null) {
            return;
        }
        // 显示等待状态对话框
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }

        // findName resolves the account to the name kept in userName. On success the name and the
        // account both go to requestFaceToken, while a null result only hides the dialog and the
        // chain stops without a toast or callback.
        accountService.findName(currentAccount, new ApiCallback<String>(this,
                String.class) {
            public void onSuccess(int statusCode, List<Header> headers,
                                  String result) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                if (result != null) {
                    userName = result;
                    // 接口调用
                    requestFaceToken(result, currentAccount);
                }
            }


            public void onFailure(int statusCode, List<Header> headers,
                                  int errorCode, String errorMsg, Throwable error) {
                //处理服务端异常
                if (errorCode > -10 && errorCode < 10) {
                    //服务端抛出的Exception处理
                    if (StringUtils2.isNotEmpty(errorMsg)) {
                        // Error codes from -9 through 9 are treated as server-side exceptions
                        // whose non-empty message is shown; other codes show nothing. Every
                        // failure is still logged, hides the dialog and is reported to the
                        // callback.
                        Toast.makeText(FaceLoginActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                    }
                }
                Logger.e(FaceLoginActivity.class.getSimpleName(), errorMsg);
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                if (null != loginCallback) {
                    loginCallback.onLoginFail(errorMsg);
                }
            }
        });
    }

    /**
     * Requests a face token for the given name and ID number; every other request field is a fixed
     * value. On success the token and reqId are kept in fields, and reqId becomes the key later
     * passed to queryFaceResult and loginWithFace before verification starts.
     */
    private void requestFaceToken(final String name, final String idCardNo) {
        // 取得人脸认证接口定义
        InsuranceApi insuranceApi = new ServiceBuilder<InsuranceApi>(this, HttpUrlStore.loadBaseHttpUrl(this), InsuranceApi.class).create();
        if (insuranceApi == null) {
            return;
        }
        // 显示等待状态对话框
        if (loadingDialog != null && !loadingDialog.isShow()) {
            // findName's success handler hid the dialog just before this call, so it is normally
            // shown again here.
            loadingDialog.showLoading(null);
        }
        // 请求信息
        PhotoCompareRequest afp = new PhotoCompareRequest();
        afp.setApiType("live");
        afp.setIdType("1");
        afp.setIdNumber(idCardNo);
        afp.setName(name);
        afp.setBusinessType("GGFW_RLSB_003");
        afp.setClientType("GGFW_JRXT_002");

        // 人脸token取得
        insuranceApi.getFaceTokenLogout(afp,
                new ApiCallback<PhotoCompareResponse>(this,
                        PhotoCompareResponse.class) {
                    public void onSuccess(int statusCode, List<Header> headers,
                                          PhotoCompareResponse result) {
                        if (loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }
                        if (result != null) {
                            faceToken = result.getToken();
                            reqId = result.getReqId();
                            startFaceVerify(result, name, idCardNo);
                        }
                    }

                    public void onFailure(int statusCode, List<Header> headers,
                                          int errorCode, String errorMsg, Throwable error) {
                        // Every failure shows the same token error toast; errorMsg is only logged,
                        // and the callback receives the fixed message.
                        Toast.makeText(FaceLoginActivity.this,
                                getString(R.string.insurance_auth_face_token_err),
                                Toast.LENGTH_LONG).show();
                        Logger.e(FaceLoginActivity.class.getSimpleName(),
                                errorMsg);
                        if (loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }
                        if (null != loginCallback) {
                            loginCallback.onLoginFail(getString(R.string.insurance_auth_face_token_err));
                        }
                    }
                });
    }

    /**
     * 启动人脸 校验
     *
     * @param personInfo 人脸token数据
     */
    private void startFaceVerify(final PhotoCompareResponse personInfo, final String name, final String idCardNo) {
        //构造认证参数
        JSONObject param = new JSONObject();
        // The token is sent as the url parameter and reqId as certifyId, which pairs this
        // verification with the later result query by reqId.
        param.put("url", personInfo.getToken());
        param.put("certifyId", personInfo.getReqId());
        param.put("bizCode", bizCode);
        //开始认证
        b_2.build().startService(FaceLoginActivity.this,
                param, new a_2() {
                    //验证回调处理
                    public void onResponse(Map<String, String> result) {
                        //是否通过
                        String status = result.get("resultStatus");
                        // Only the exact status "9001" sets the flag. Any other or missing status
                        // leaves verifyPassed false, so onResume makes no result query.
                        if ("9001".equals(status)) {
                            verifyPassed = true;
                        }
                    }
                });
    }

    /**
     * queryFaceResult passes userName, the name returned by findName, as realName and
     * currentAccount as userName. LoginDto therefore carries the name, the account and the
     * verified reqId.
     */
    private void loginWithFace(final String reqId, final String realName, String userName) {
        // 取得人脸登录接口定义
        AccountService accountService = new ServiceBuilder<AccountService>(
                this, HttpUrlStore.loadBaseHttpUrl(this), AccountService.class)
                .create();
        // A null service returns before the dialog is shown, so the user sees no feedback for this
        // step.
        if (accountService == null) {
            return;
        }
        // 显示等待状态对话框
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        LoginDto loginDto = new LoginDto();
        loginDto.setName(realName);
        loginDto.setUsername(userName);
        loginDto.setReqId(reqId);
        accountService.loginFace(loginDto,
                new ApiCallback<LoginResponseData>(
                        this, LoginResponseData.class) {
                    public void onSuccess(int statusCode,
                                          List<Header> headers, LoginResponseData result) {
                        if (loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }
                        // The unmasked currentAccount is passed as the login id that
                        // handleLoginData saves to history; a null body gets the generic login
                        // error toast and failure callback.
                        if (null != result) {
                            // 人脸登录成功后续处理
                            handleLoginData(result, currentAccount);
                        } else {
                            // LoginData is null
                            Toast.makeText(FaceLoginActivity.this,
                                    getResources().getString(R.string.activity_login_login_error), Toast.LENGTH_LONG).show();
                            if (null != loginCallback) {
                                loginCallback.onLoginFail(getResources().getString(R.string.activity_login_login_error));
                            }
                        }
                    }

                    public void onFailure(int statusCode,
                                          List<Header> headers, int errorCode,
                                          String errorMsg, Throwable error) {
                        if (loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }
                        // 错误信息为空时使用默认提示
                        if (StringUtils2.isEmpty(errorMsg)) {
                            // An empty server message is replaced by the retry prompt, so the
                            // toast, the log and the callback always receive text.
                            errorMsg = getString(R.string.activity_login_login_retry);
                        }
                        Toast.makeText(FaceLoginActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                        Logger.e(FaceLoginActivity.class.getSimpleName(), errorMsg);
                        // The failure is recorded in LoginModel before the callback is told.
                        LoginModel.Instance(FaceLoginActivity.this).setLoginFailed();
                        if (null != loginCallback) {
                            loginCallback.onLoginFail(errorMsg);
                        }
                    }
                });
    }

    /**
     * 人脸登录成功后续处理
     *
     * @param loginData 登录成功返回数据
     */
    private void handleLoginData(LoginResponseData loginData, String loginId) {
        // 共通返回数据
        LoginData ld = loginData.getLoginData();
        // Token fields from the nested LoginData are copied into AuthDTO, and the uid becomes the
        // public id.
        AuthDTO authDTO = new AuthDTO();
        authDTO.setFine(true);
        authDTO.setExpires(ld.getExpires_in());
        authDTO.setRefreshToken(ld.getRefresh_token());
        authDTO.setToken(ld.getAccess_token());
        // In the setLoginInfo call below, user level "1" maps to "l2" and any other value, null
        // included, maps to "l1".
        authDTO.setPublicid(loginData.getUid());
        // 认证附加信息
        AuthExtra authExtra = new AuthExtra(loginData.getSiTypeCode(), loginData.getSiTypeName());
        // 登陆信息、身份认证信息、授权信息、用户信息，保存到系统模块本地
        LoginModel.Instance(FaceLoginActivity.this).setLoginInfo(
                LoginModel.LoginType.Mobile.toString(),
                "1".equals(loginData.getUserLevel()) ? "l2" : "l1",
                authExtra, loginId, true, authDTO, ld.getUser());
        // 记录此次登录历史
        LoginModel.Instance(FaceLoginActivity.this).saveHistory(loginId);
        // 扩展信息
        LoginModel.Instance(FaceLoginActivity.this).saveExtInfo(loginData.getComMemberInfo());

        // Called only after login info, history and extra info have been stored.
        LoginModel.Instance(FaceLoginActivity.this).initMsgPush();

        // 发送用户登录广播
        Intent intent = new Intent();
        // Any receiver registered for this action string is notified that a login happened.
        intent.setAction("MAINACTIVITY_LOGIN_ACTION");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sendBroadcast(intent);

        // The guide path needs both an unset "GUIDE_<uid>" preference (value 0) and an empty
        // loginId. The flag is set to 1 first, so for a given uid this path is taken once.
        // Otherwise the callback gets onLoginSuccess then execute. finish runs in both branches;
        // on the guide path, callback reporting is left to gotoInsuranceGuide's response.
        if (PrefUtils.getSharePrefInt(FaceLoginActivity.this, "GUIDE_" + loginData.getUid()) == 0 && StringUtils2.isEmpty(loginId)) {
            // 缓存登录注册指南
            PrefUtils.setSharePref(FaceLoginActivity.this, "GUIDE_" + loginData.getUid(), 1);
            // 检查参保信息，转到指南
            this.gotoInsuranceGuide();
        } else {
            // Without a callback the login data is still saved and the window still closes.
            if (null != loginCallback) {
                // 登录成功的回调
                loginCallback.onLoginSuccess();
                // 回调函数处理
                loginCallback.execute();
            }
        }
        // 关闭
        finish();
    }

    /**
     * 初始化输入历史记录
     */
    private void initHistory() {
        // A fresh list and adapter are bound before preferences are read, so the list view has an
        // adapter even when there is no history.
        maskedHistory = new ArrayList<String>();
        historyAdapter = new LoginHistoryAdapter(this, maskedHistory);
        historyListView.setAdapter(historyAdapter);

        String historyString = PrefUtils.getSharePrefStr(FaceLoginActivity.this, "pref_history");
        // No stored history means nothing to pick: the arrow and clear button are hidden, and the
        // field is focused after 200 ms.
        if (historyString == null) {
            historyArrow.setVisibility(View.GONE);
            clearButton.setVisibility(View.GONE);
            // 延迟 200 毫秒后获取焦点
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // 获得账号的输入控件的焦点，方便立刻弹出小键盘
                    focusAccountInput();

                }
            }, 200);
            return;
        }
        // History is stored as one comma-separated string and used in stored order, but only the
        // first three entries are masked and listed. For "a,b,c,d", hisNum is 3 and d is never
        // shown.
        historyItems = historyString.split(",");
        int hisNum = historyItems.length > 3 ? 3 : historyItems.length;
        maskedHistory.clear();

        // 取得最新的三笔历史数据
        for (int i = 0; i < hisNum; i++) {
            String hisStr = historyItems[i];

            // 记录首三笔数据，手机号和身份证分别处理
            if (hisStr.length() > 11) {
                // Entries longer than 11 characters are masked as ID numbers and the rest as
                // mobile numbers, matching the 11/18 lengths that validateInput accepts.
                maskedHistory.add(IdCardUtils
                        .getMaskedIdNo(hisStr));
            } else {
                maskedHistory.add(StringUtils2.getMaskedMobileNo(hisStr));
            }
        }

        // 历史账号选择事件
        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // 账号选中后的事件处理
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 恢复点击前状态
                historyListView.setVisibility(View.GONE);
                historyArrow.setImageResource(R.drawable.arrow_big_dn);

                // 进行回填处理
                currentAccount = historyItems[position];

                // The watcher is detached so that setting the masked text neither nulls the
                // just-picked currentAccount nor trips the asterisk rule. It is re-attached after
                // the cursor moves to the end.
                accountInput.removeTextChangedListener(accountWatcher);
                if (currentAccount.length() > 11) {
                    accountInput.setText(
                            IdCardUtils.getMaskedIdNo(currentAccount));
                } else {
                    accountInput.setText(StringUtils2.getMaskedMobileNo(currentAccount));
                }
                accountInput.setSelection(accountInput.getText().toString().length());
                accountInput.addTextChangedListener(accountWatcher);
                clearButton.setVisibility(View.VISIBLE);
            }
        });

        // 默认显示第一条历史记录
        if (displayUserName && historyItems.length > 0) {
            // 最近用户的登录名 优先显示
            if (StringUtils2.isNotEmpty(latestUserName)) {
                // A latestUserName extra wins over stored history, so an account passed in by the
                // caller is prefilled instead of the first history entry.
                currentAccount = latestUserName;
            } else {
                // 取得历史记录中第一笔记录
                currentAccount = historyItems[0];
            }
            // The same length rule chooses the mask. accountWatcher is not yet registered when
            // initData runs, so currentAccount survives this setText.
            if (currentAccount.length() > 11) {
                accountInput.setText(
                        IdCardUtils.getMaskedIdNo(currentAccount));
            } else {
                accountInput.setText(StringUtils2.getMaskedMobileNo(currentAccount));
            }
            // 显示历史按钮
            historyArrow.setVisibility(historyItems.length > 0 ? View.VISIBLE : View.GONE);
            clearButton.setVisibility(View.VISIBLE);
        } else {
            // 显示历史按钮
            historyArrow.setVisibility(historyItems.length > 0 ? View.VISIBLE : View.GONE);
            // With nothing prefilled, for example when displayUserName is false, the clear button
            // hides and the field is focused after a 200 ms delay.
            clearButton.setVisibility(View.GONE);
            // 延迟 200 毫秒后获取焦点
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // 获得账号的输入控件的焦点，方便立刻弹出小键盘
                    focusAccountInput();

                }
            }, 200);
        }
    }

    /**
     * 获得账号输入框的焦点
     */
    private void focusAccountInput() {
        // Touch-mode focusability is set first so that requestFocus can succeed while the device
        // is in touch mode.
        accountInput.setFocusableInTouchMode(true);
        accountInput.requestFocus();
    }

    /**
     * Looks up insured persons with the stored cookies. An empty list opens the insurance guide; a
     * non-empty or null list, or a failed request, is treated as a finished login and reported to
     * the callback.
     */
    public void gotoInsuranceGuide() {
        CookieStore cookieStore = new CookieStore(this);
        // 获取接口实现类
        InsuranceApi insuranceApi = new ServiceBuilder<InsuranceApi>(this, HttpUrlStore.loadBaseHttpUrl(this), InsuranceApi.class).setCookie(cookieStore).create();
        if (insuranceApi == null) {
            return;
        }
        // 调用获取人员列表api
        insuranceApi.getList(new ApiCallback<List<PersonInfoEntity>>(this, new TypeReference<List<PersonInfoEntity>>() {
                }
        ) {

            public void onSuccess(int statusCode, List<Header> headers,
                                  List<PersonInfoEntity> result) {
                // 获取人员列表成功后，分析结果
                // 判断服务端返回的是一个空的列表，还是包含结果的列表
                if (result != null && result.size() == 0) {
                    // 转参保指南
                    Intent intent = new Intent();
                    // Only a non-null, empty list reaches this path, and the callback is not
                    // notified on it.
                    intent.setClass(FaceLoginActivity.this, InsuranceGuideActivity.class);
                    startActivity(intent);
                } else {
                    if (null != loginCallback) {
                        loginCallback.onLoginSuccess();
                        loginCallback.execute();
                    }
                }
            }

            public void onFailure(int statusCode, List<Header> headers,
                                  int errorCode, String errorMsg, Throwable error) {
                // 获取失败时按登录成功处理
                if (null != loginCallback) {
                    loginCallback.onLoginSuccess();
                    loginCallback.execute();
                }
            }
        });
    }

    /**
     * Built lazily by showSwitchDialog and then reused across shows.
     */
    private Dialog switchDialog;
    /**
     * Created in initEvent and null before it; the history click handler detaches and re-attaches
     * this same instance.
     */
    private TextWatcher accountWatcher;

    private void showSwitchDialog() {
        if (null == switchDialog) {
            // The dialog is built once; its window is pinned to the bottom at full width with
            // content height.
            switchDialog = new Dialog(this, R.style.bottomup_dialog);
            switchDialog.setCanceledOnTouchOutside(true);
            Window window = switchDialog.getWindow();
            WindowManager.LayoutParams p = new WindowManager.LayoutParams();
            p.width = WindowManager.LayoutParams.MATCH_PARENT;
            p.height = WindowManager.LayoutParams.WRAP_CONTENT;
            p.gravity = Gravity.BOTTOM;
            window.setAttributes(p);
            switchDialog.setContentView(R.layout.view_bottomup_dialog_login);
        }
        ((TextView) switchDialog.findViewById(R.id.textViewMethod1)).setText(getString(R.string.activity_login_switch_pwd));
        // Listeners and the gesture row are set again on every show, because currentAccount can
        // change between shows.
        switchDialog.findViewById(R.id.layoutMethod1).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dismissSwitchDialog();
                Intent myIntent = new Intent();
                // 密码登录画面
                myIntent.setClass(FaceLoginActivity.this, LoginActivity.class);
                if (StringUtils2.isNotEmpty(currentAccount)) {
                    // The unmasked account is passed on as latestUserName so the next screen can
                    // receive it; the new-task flag and finish replace this window.
                    myIntent.putExtra("latestUserName", currentAccount);
                }
                myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // 启动登陆画面
                startActivity(myIntent);
                // 关闭当前窗口
                finish();
            }
        });
        // The gesture row appears only when LoginManager reports gesture login for the current
        // account; otherwise it is hidden.
        if (LoginManager.isUserGesture(currentAccount)) {
            switchDialog.findViewById(R.id.layoutMethod2).setVisibility(View.VISIBLE);
            ((TextView) switchDialog.findViewById(R.id.textViewMethod2)).setText(getString(R.string.activity_login_switch_gesture));
            switchDialog.findViewById(R.id.layoutMethod2).setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    dismissSwitchDialog();
                    Intent myIntent = new Intent();
                    // 手势登录画面
                    myIntent.setClass(FaceLoginActivity.this, GestureLoginActivity.class);
                    if (StringUtils2.isNotEmpty(currentAccount)) {
                        myIntent.putExtra("latestUserName", currentAccount);
                    }
                    myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // 启动登陆画面
                    startActivity(myIntent);
                    // 关闭当前窗口
                    finish();
                }
            });
        } else {
            switchDialog.findViewById(R.id.layoutMethod2).setVisibility(View.GONE);
        }

        switchDialog.findViewById(R.id.layoutCancel).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dismissSwitchDialog();
            }
        });
        switchDialog.show();
    }

    private void dismissSwitchDialog() {
        // Safe to call when the dialog was never built or is already closed.
        if (null != switchDialog && switchDialog.isShowing()) {
            switchDialog.dismiss();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // 隐藏等待框
        if (this.loadingDialog != null && this.loadingDialog.isShow()) {
            // A returning intent hides any pending loading display before its URI is examined.
            this.loadingDialog.hideLoading();
        }
        // 处理回调结果
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        // Returning from verification resumes this activity. When the a_2 callback has set
        // verifyPassed, the flag is cleared before querying so that a later resume does not query
        // again.
        super.onResume();
        // 校验标记分析
        if (verifyPassed) {
            // 重置标记
            verifyPassed = false;
            // 人脸校验 结果查询
            queryFaceResult(reqId);
        }
    }

    /**
     * 处理认证完成后跳转回来的信息
     *
     * @param intent 原始传递过来的跳转意图Intent
     */
    protected void handleIntent(Intent intent) {
        // Only an intent whose data URI has queryResult=true, such as one ending in
        // ?queryResult=true, triggers the query. Missing data or any other value returns with no
        // effect.
        if (null == intent) {
            return;
        }
        Uri intentUri = intent.getData();
        if (intentUri == null) {
            return;
        }
        // 查询标志位
        String queryFlag = intentUri.getQueryParameter("queryResult");

        // Clearing verifyPassed here matters because Android calls onResume right after
        // onNewIntent; a flag left set would start a second result query.
        if ("true".equals(queryFlag)) {
            // 设置为未处理状态
            this.verifyPassed = false;
            // 人脸校验 结果查询
            this.queryFaceResult(reqId);
        }
    }

    /**
     * 人脸校验 结果查询 接口调用
     */
    private void queryFaceResult(final String reqId) {
        // 取得人脸结果查询接口定义
        InsuranceApi insuranceApi = new ServiceBuilder<InsuranceApi>(this, HttpUrlStore.loadBaseHttpUrl(this), InsuranceApi.class).create();
        // A null service returns before the dialog is shown, leaving the user on this screen.
        if (insuranceApi == null) {
            return;
        }
        // 显示等待状态对话框
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        // 人脸认证结果查询
        insuranceApi.getFaceResultLogout(reqId, new ApiCallback<PhotoCompareResultResponse>(this, PhotoCompareResultResponse.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, PhotoCompareResultResponse result) {
                // 隐藏动画对话框
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                // 返回数据分析
                if (result != null) {
                    // 人脸认证通过分析
                    if (result.getResult() > 0) {
                        // A result value above zero counts as passed and starts the face login
                        // with the stored reqId, name and account. Zero or below shows the
                        // server's reason, and a null result ends silently.
                        loginWithFace(FaceLoginActivity.this.reqId, FaceLoginActivity.this.userName, FaceLoginActivity.this.currentAccount);
                    } else {
                        // 人脸认证不通过
                        Toast.makeText(FaceLoginActivity.this, result.getReason(), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMsg, Throwable error) {
                // Failures are only logged and the dialog hidden; there is no toast and no
                // callback, so the user stays on this screen and can retry.
                Logger.e(RegisterActivity.class.getSimpleName(), errorMsg);
                // 隐藏动画对话框
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });
    }
}
