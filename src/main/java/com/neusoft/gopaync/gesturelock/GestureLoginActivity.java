/*
 * Lets a returning user sign in by drawing a gesture for a known account. The account shown and
 * sent comes from the "latestUserName" intent extra, or else from the first entry of the saved
 * "pref_history" list. A drawn pattern reaches gestureVerify, which joins its points into a
 * string; loginByGesture then RSA-encrypts the string and posts it with the account and device id.
 * handleLoginResult stores the session, broadcasts a refresh, and either notifies the
 * LoginCallback taken from LoginManager or first runs the insurance-card check in
 * gotoInsuranceGuide. A bottom dialog hands off to face or password login and passes the account
 * along.
 */
package com.neusoft.gopaync.gesturelock;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.account.FaceLoginActivity;
import com.neusoft.gopaync.account.LoginActivity;
import com.neusoft.gopaync.account.RegisterActivity;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.base.util.IdCardUtils;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.NetworkUtils;
import com.neusoft.gopaync.base.util.RsaUtils;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.core.util.PrefUtils;
import com.neusoft.gopaync.function.account.LoginCallback;
import com.neusoft.gopaync.function.account.LoginManager;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.function.account.data.AuthDTO;
import com.neusoft.gopaync.function.account.data.AuthExtra;
import com.neusoft.gopaync.function.account.data.LoginData;
import com.neusoft.gopaync.function.account.data.LoginResponseData;
import com.neusoft.gopaync.gesturelock.api.GestureApi;
import com.neusoft.gopaync.gesturelock.view.GopayGestureView;
import com.neusoft.gopaync.gesturelock.view.GopayGestureView.GesturePoint;
import com.neusoft.gopaync.insurance.InsuranceGuideActivity;
import com.neusoft.gopaync.insurance.api.InsuranceApi;
import com.neusoft.gopaync.insurance.data.PersonInfoEntity;

import java.util.List;

import retrofit.client.Header;

public class GestureLoginActivity extends SiActivity implements GopayGestureView.GestureCallback{

	private ImageView backImage;
    private GopayGestureView gestureView;
    private TextView accountText;
    private TextView tipText;
    private TextView registerText;
    private TextView switchText;
    private LoginCallback loginAgent;

    /**
     * Filled from the intent by loadLatestUserName, so it must be loaded before getDisplayAccount
     * reads it.
     */
    private String latestUserName = null;
    /**
     * Raw, unmasked account: it is sent in the login request, saved to history and forwarded to
     * the other login screens, while only a masked copy is displayed.
     */
    private String accountName;

    private Dialog switchDialog;
    private LoadingDialog2 loadingDialog;

    /**
     * Set in onCreate and cleared in onDestroy, so instance() returns null whenever no such screen
     * is alive.
     */
    private static GestureLoginActivity instance;

    public static GestureLoginActivity instance(){
    	return instance;
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		loginAgent = LoginManager.getAgent();
		setContentView(R.layout.activity_login_gesture);
		initView();
		initData();
		initEvent();
	}

	@Override
	protected void initView() {
		backImage = (ImageView)findViewById(R.id.imageViewBack);
		gestureView = (GopayGestureView)findViewById(R.id.gestureView);
		accountText = (TextView)findViewById(R.id.textViewAcc);
		tipText = (TextView)findViewById(R.id.textViewTip);
		registerText = (TextView)findViewById(R.id.textViewRegister);
		switchText = (TextView)findViewById(R.id.textViewSwitch);

	    loadingDialog = LoadingDialog2.createProgrssDialog(this);
	}

	@Override
	protected void initData() {
		// Must run before getDisplayAccount below, which prefers this intent value over the saved
		// history.
		loadLatestUserName();
		gestureView.setGestureCallBack(this);
	    gestureView.setState(100);
	    tipText.setText(getString(R.string.view_gesture_login));

	    accountName = getDisplayAccount();
	    if(StringUtils2.isNotEmpty(accountName)){
	    	// A value longer than 11 characters, e.g. 12 characters, is masked with the ID-number
	    	// rule; 11 characters or fewer use the mobile-number mask.
	    	if(accountName.length() > 11){
				accountText.setText(IdCardUtils.getMaskedIdNo(accountName));
			} else {
				accountText.setText(StringUtils2.getMaskedMobileNo(accountName));
			}
	    }

	}

	@Override
	protected void initEvent() {
		backImage.setOnClickListener(new View.OnClickListener() {
	           @Override
	           public void onClick(View v) {
	               GestureLoginActivity.this.onBackPressed();
	           }
	    });

	    registerText.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	            Intent intent = new Intent();
	            intent.setClass(GestureLoginActivity.this,RegisterActivity.class);
	            startActivity(intent);

                // Leaving for registration cancels the pending login callback before this screen
                // closes, so the caller is not left waiting.
                if(loginAgent != null){
                    loginAgent.onCancel();
                }

                finish();
	        }
	    });
	    /**切换其他登录方式*/
	    switchText.setText(getString(R.string.activity_login_switch));
	    switchText.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View view) {
	        	showSwitchDialog();
	        }
	    });
	}

	/**
	 * 获取新用户登录，还是之前用户登录
	 */
	private void loadLatestUserName() {
        Intent i = this.getIntent();
        if( i == null) return;
        latestUserName = i.getStringExtra("latestUserName");
    }

	@Override
    public void onBackPressed() {
        // The base-class hook runs before the default back handling; the agent is then cancelled
        // and LoginManager is reset as well.
        super.beforeBackPressed();
        super.onBackPressed();

        if(loginAgent != null){
            loginAgent.onCancel();
            LoginManager.cancel();
        }
    }

	@Override
	public void onDestroy(){
		super.onDestroy();
		// Drops the login callback and the static reference so later calls to instance() see null.
		if (null != loginAgent) {
			loginAgent = null;
		}
		if (null != instance) {
			instance = null;
		}
	}

	/**
	 * Not used here: this screen only verifies an existing gesture through gestureVerify.
	 */
	@Override
	public void gestureResultListener(int flag, List<GesturePoint> points, boolean success) {
		/**do nothing*/
	}

	@Override
	public void gestureVerify(List<GesturePoint> points) {
		String gesture = "";
		// Points are concatenated in draw order using their toString form, the same format
		// GestureSetupActivity uses when it registers a gesture, so the same path drawn in a
		// different order yields a different string.
		for (GesturePoint gesturePoint : points) {
			gesture = gesture + gesturePoint.toString();
		}
		loginByGesture(gesture);
	}

	@Override
	public void gestureToast(String message, boolean success) {
		tipText.setText(message);
	    // When success is true the text turns red and shakes sideways through offsets 0, -24, 24,
	    // -12, 12 and 0 over 300 ms; when it is false the text is shown in gray.
	    if(success){
	    	tipText.setTextColor(getResources().getColor(R.color.main_text_color_red));
	        ObjectAnimator oa = ObjectAnimator.ofFloat(tipText, "translationX", new float[]{0f,-24f,24f,-12f,12f,0f});
		    oa.setDuration(300);
		    oa.start();
	    }else{
	    	tipText.setTextColor(getResources().getColor(R.color.gray_orginal));
	    }
	}

	/**
	 * 获取显示的账号
	 */
	private String getDisplayAccount(){
	    String last = latestUserName;
	    if(StringUtils2.isNotEmpty(last)){
	        return last;
	    }

	    // Fallback is the comma-separated history list, whose first entry is used; a missing
	    // preference returns null, and initData then leaves the account text unset.
	    String str = PrefUtils.getSharePrefStr(this, "pref_history");
	    if(str == null){
	        return null;
	    }
	    String[] arr = str.split(",");
	    return  arr[0];
	}

	private void loginByGesture(String gesture){
	    // A new client is built for each attempt; if creation returns null the attempt ends
	    // silently, before the loading dialog is shown.
	    GestureApi gestureService = new ServiceBuilder<GestureApi>(this, HttpUrlStore.loadBaseHttpUrl(this), GestureApi.class).create();
	    if(gestureService == null) return;
	    if(loadingDialog != null && !loadingDialog.isShow()){
	    	loadingDialog.showLoading(null);
	    }
	    // The joined gesture string is RSA-encrypted before sending, together with the unmasked
	    // account and an IMEI-or-UUID device id.
	    gestureService.gestureLogin(accountName, RsaUtils.encryptByRSA(gesture), NetworkUtils.getIMEIOrUuid(this),
			new ApiCallback<LoginResponseData>(this, LoginResponseData.class) {
				@Override
				public void onSuccess(int statusCode, List<Header> headers, LoginResponseData datas) {
					if(loadingDialog != null && loadingDialog.isShow()){
					    loadingDialog.hideLoading();
					}
		            // A success response with a null body is treated as a failed login: the
		            // gesture view is marked failed and the agent gets the generic gesture error.
		            if(datas != null){
		            	handleLoginResult(datas, accountName);
		            }else{
	            		gestureView.verifyFailed();
		                if(loginAgent != null){
		                    loginAgent.onLoginFail(getResources().getString(R.string.activity_gesture_login_err));
		                }
		            }
	        	}
	            @Override
				public void onFailure(int errorCode, List<Header> headers , int failCode, String message, Throwable throwable){
	            	if(loadingDialog != null && loadingDialog.isShow()){
					    loadingDialog.hideLoading();
					}
					String msg;
				    // An empty server message is replaced by the retry string; the same text is
				    // logged and passed to the agent.
				    if(StringUtils2.isEmpty(message)){
				    	msg = getString(R.string.activity_login_login_retry);
				   	}else{
				   		msg = message;
				   	}
				    Logger.e(GestureLoginActivity.class.getSimpleName(), msg);

				    gestureView.verifyFailed();
					if(loginAgent != null) loginAgent.onLoginFail(msg);
				}
		});
	}

	/**
	 * account is the raw accountName used for the request; it is saved as the login account and
	 * added to history.
	 */
	private void handleLoginResult(LoginResponseData data, String account){
        LoginData responseData = data.getLoginData();
        // The token fields are copied from the response into an AuthDTO. Below, a userLevel of "1"
        // is recorded as "l2" and any other value as "l1", with login type Mobile.
        AuthDTO model = new AuthDTO();
        model.setFine(true);
        model.setExpires(responseData.getExpires_in());
        model.setRefreshToken(responseData.getRefresh_token());
        model.setToken(responseData.getAccess_token());
        model.setPublicid(data.getUid());
        //保存参保单位信息
    	AuthExtra extra = new AuthExtra(data.getSiTypeCode(), data.getSiTypeName());
        //设置登录状态缓存信息
        LoginModel.Instance(this).setLoginInfo(LoginModel.LoginType.Mobile.toString(), "1".equals(data.getUserLevel()) ? "l2" : "l1", extra, account, true, model, responseData.getUser());
        //保存历史用户
        LoginModel.Instance(this).saveHistory(account);
        //保存扩展信息
        LoginModel.Instance(this).saveExtInfo(data.getComMemberInfo());
        //初始化消息推送
        LoginModel.Instance(this).initMsgPush();
        //通知刷新
        Intent intent = new Intent();
        intent.setAction("MAINACTIVITY_LOGIN_ACTION");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sendBroadcast(intent);

        String GUIDE_CONSTANT = "GUIDE_";
        // The guide branch runs only when the int stored under "GUIDE_" + uid is 0 and account is
        // empty. For example, with uid "u1", GUIDE_u1 = 0 and an empty account, the flag is set to
        // 1 and the guide check runs; any other combination notifies the agent directly.
        if(!(PrefUtils.getSharePrefInt(this, GUIDE_CONSTANT + data.getUid()) == 0 && StringUtils2.isEmpty(account))){
            if(loginAgent != null){
                loginAgent.onLoginSuccess();
    			loginAgent.execute();
            }
        } else {
            // The flag is written before the network check, so this uid gets the guide check only
            // once.
            PrefUtils.setSharePref(this, GUIDE_CONSTANT + data.getUid(), 1);
            gotoInsuranceGuide();
        }
        // Both branches finish immediately; the insurance request in gotoInsuranceGuide completes
        // after this screen is gone.
        finish();
	}

	/**
	 * Only the loading dialog is hidden; the new intent's extras are not read, so the displayed
	 * account stays as set in onCreate.
	 */
	@Override
    protected void onNewIntent(Intent intent) {

    	if(loadingDialog != null && loadingDialog.isShow()){
            loadingDialog.hideLoading();
        }
    }

    /**
     * 跳转到社保办卡引导页面
     */
    public void gotoInsuranceGuide() {
        // The request carries the cookie store so that it is sent with the stored session cookies.
        CookieStore store = new CookieStore(this);
        InsuranceApi extraService = new ServiceBuilder<InsuranceApi>(this, HttpUrlStore.loadBaseHttpUrl(this), InsuranceApi.class).setCookie(store).create();
        if(extraService == null) return;
        // Captured locally because finish() has already been called and onDestroy may null
        // loginAgent before this response arrives.
        final LoginCallback agent = loginAgent;
        extraService.getList(new ApiCallback<List<PersonInfoEntity>>(this, new TypeReference<List<PersonInfoEntity>>(){}) {

            @Override
            public void onSuccess(int statusCode, List<Header> headers, List<PersonInfoEntity> datas) {
            	//无社保卡跳转到办卡引导页，否则直接登录
            	if(datas != null && datas.size() == 0){
	                Intent intent = new Intent();
	                intent.setClass(GestureLoginActivity.this, InsuranceGuideActivity.class);
	                startActivity(intent);
            	}else{
            		if(agent != null){
            			agent.onLoginSuccess();
            			agent.execute();
                    }
            	}
            }
            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String message, Throwable error) {
            	if(agent != null){
            		agent.onLoginSuccess();
            		agent.execute();
            	}
            }
        });
    }

    /**
     * 显示切换登录界面
     */
    private void showSwitchDialog() {
    	// The dialog is built once and reused; the texts and click listeners below are set again
    	// on every show.
    	if (null == switchDialog) {
    		switchDialog = new Dialog(this, R.style.bottomup_dialog);
    		switchDialog.setCanceledOnTouchOutside(true); // 设置点击Dialog外部任意区域关闭Dialog
    		// 获得dialog的window窗口
    		Window window = switchDialog.getWindow();
    		// 设置dialog在屏幕底部
    		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
    		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
    		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    		lp.gravity = Gravity.BOTTOM;
    		window.setAttributes(lp);
    		switchDialog.setContentView(R.layout.view_bottomup_dialog_login);
    	}

		switchDialog.findViewById(R.id.layoutMethod1).setVisibility(View.VISIBLE);
		((TextView)switchDialog.findViewById(R.id.textViewMethod1)).setText(getString(R.string.activity_login_switch_face));
		switchDialog.findViewById(R.id.layoutMethod1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismissSwitchDialog();
				Intent faceLogin = new Intent();
                faceLogin.setClass(GestureLoginActivity.this, FaceLoginActivity.class);
                // The account is forwarded only when one is known, so the next screen can pre-fill
                // it.
                if (StringUtils2.isNotEmpty(accountName))
                    faceLogin.putExtra("latestUserName", accountName);
                faceLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(faceLogin);
                finish();
			}
		});

		switchDialog.findViewById(R.id.layoutMethod2).setVisibility(View.VISIBLE);
		((TextView)switchDialog.findViewById(R.id.textViewMethod2)).setText(getString(R.string.activity_login_switch_pwd));
		switchDialog.findViewById(R.id.layoutMethod2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismissSwitchDialog();
				Intent accountLogin = new Intent();
				accountLogin.setClass(GestureLoginActivity.this, LoginActivity.class);
                if (StringUtils2.isNotEmpty(accountName))
                    accountLogin.putExtra("latestUserName", accountName);
                accountLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(accountLogin);
                finish();
			}
		});

		switchDialog.findViewById(R.id.layoutCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismissSwitchDialog();
			}
		});
		// 设置完成，显示dialog
		switchDialog.show();
	}

	/**
	 * Dismisses only when the dialog exists and is visible, so repeated clicks are harmless.
	 */
	private void dismissSwitchDialog() {
		if (switchDialog != null && switchDialog.isShowing()) {
			switchDialog.dismiss();
		}
	}

}
