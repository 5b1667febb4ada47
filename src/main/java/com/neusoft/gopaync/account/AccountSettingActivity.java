/*
 * Shows the logged-in user's masked name, ID number and phone, an authentication status label and
 * gesture-lock controls, and sends taps to the phone change, password change, authentication and
 * gesture setup screens. onCreate calls initView, initData and initEvent in that order, since the
 * later two use the views the first looks up. initEvent starts a network fetch that fills
 * personInfo. Until that fetch finds a matching entry, the auth and phone-change taps do nothing.
 * Child screen results go through processActivityResult, which switches on the request code; they
 * arrive from onActivityResult and, below API 21, also from the event bus.
 */
package com.neusoft.gopaync.account;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.base.util.BusHolder;
import com.neusoft.gopaync.base.util.IdCardUtils;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.ecard.flow.EcardRouterTask;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.function.account.LoginManager;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.function.account.LoginCallback;
import com.neusoft.gopaync.gesturelock.GestureSetupActivity;
import com.neusoft.gopaync.gesturelock.VerifyPwdActivity;
import com.neusoft.gopaync.gesturelock.storage.GestureStorage;
import com.neusoft.gopaync.insurance.InsuranceAuthInfoActivity;
import com.neusoft.gopaync.insurance.api.InsuranceApi;
import com.neusoft.gopaync.insurance.data.PersonInfoEntity;
import com.neusoft.gopaync.insurance.data.RequestResult;
import com.squareup.otto.Subscribe;

import java.util.List;

import retrofit.client.Header;

/**
 * 账户设置
 */
public class AccountSettingActivity extends SiActivity{

	private TextView nameView;
	private TextView idNoView;
	private RelativeLayout authLayout;
	private TextView authView;

	private RelativeLayout modPhoneLayout;
	private TextView curPhoneView;

	private RelativeLayout modPwdLayout;

	private LinearLayout gestureLayout;

	//手势密码
	private RelativeLayout gestureOnOffLayout;
	private RelativeLayout gestureSettingsLayout;
	private RelativeLayout gestureResetLayout;
	private SwitchCompat gestureSwitch;
	/**
	 * Kept in a field so it can be detached and reattached around programmatic setChecked calls,
	 * which would otherwise re-run the on/off flow.
	 */
	private CompoundButton.OnCheckedChangeListener gestureCheckListener;
	/**
	 * The person-list entry whose relation is 0; null until loadPersonInfo finds one, and replaced
	 * outright by a request code 55 result.
	 */
	private PersonInfoEntity personInfo;
	private LoadingDialog2 loadingDialog;

	/**
	 * Request codes for the gesture flows: 10 is the password check before turning on, 11 the
	 * password check before reset, and 12 the gesture setup launched after a passed check; 20 and
	 * 333 are written as literals for phone change and authentication.
	 */
	private final int GESTURE_ON_REQUEST = 10;
	private final int GESTURE_RESET_REQUEST = 11;
	private final int GESTURE_ON_REQUEST_PRE = 12;


	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_acc_setting);

		// Registering lets RequestResult events reach onAgentEvent on API levels below 21;
		// onDestroy unregisters under the same test so the pair stays balanced.
		if (Build.VERSION.SDK_INT < 21) {
			BusHolder.getInstance().register(this);
		}

		// initData and initEvent dereference the views found here, so this must run first.
		initView();

		initData();

		initEvent();
	}

	@Override
	protected void onDestroy() {
		if (Build.VERSION.SDK_INT < 21) {
			BusHolder.getInstance().unregister(this);
		}
		super.onDestroy();
	}

	@Override
	protected void initView() {
		nameView = (TextView) findViewById(R.id.textViewName);
		idNoView = (TextView) findViewById(R.id.textViewIdNo);
		authLayout = (RelativeLayout) findViewById(R.id.layoutAuth);
		authView = (TextView) findViewById(R.id.textViewAuth);
		modPhoneLayout = (RelativeLayout) findViewById(R.id.layoutModPhone);
		curPhoneView = (TextView) findViewById(R.id.textViewCurPhone);
		modPwdLayout = (RelativeLayout) findViewById(R.id.layoutModPwd);

		//手势密码
		gestureLayout = (LinearLayout) findViewById(R.id.layoutGesture);
		gestureOnOffLayout = (RelativeLayout) findViewById(R.id.layoutGestureOnOff);
		gestureSettingsLayout = (RelativeLayout) findViewById(R.id.layoutGestureSettings);
		gestureResetLayout = (RelativeLayout) findViewById(R.id.layoutGestureReset);
		gestureSwitch = (SwitchCompat) findViewById(R.id.switchGesture);
		// Created once and reused; loadPersonInfo checks isShow before showing or hiding it.
		loadingDialog=LoadingDialog2.createProgrssDialog(AccountSettingActivity.this);

	}

	@Override
	protected void initData() {
		//获取标题与返回
		ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                finish();
			}
		}, this.getResources().getString(R.string.accinfo_acc_setting));

		nameView.setText(LoginModel.getLoginName());
		idNoView.setText(IdCardUtils.getMaskedIdNo(LoginModel.getLoginAccount()));
		// With no stored phone, the phone label keeps whatever text the layout gives it.
		if(StringUtils2.isNotEmpty(LoginModel.getLoginPhone())){
			curPhoneView.setText(StringUtils2.getMaskedMobileNo(LoginModel.getLoginPhone()));
		}

		//手势密码初始化
		if (GestureStorage.containsInHistory(LoginModel.getLoginAccount())) {

			gestureSettingsLayout.setVisibility(View.VISIBLE);
			gestureResetLayout.setVisibility(View.VISIBLE);
			gestureSwitch.setChecked(true);

		} else {

			gestureSettingsLayout.setVisibility(View.GONE);
			gestureResetLayout.setVisibility(View.GONE);
			gestureSwitch.setChecked(false);

		}
	}

	@Override
	protected void initEvent() {
		// Starts the fetch that fills personInfo; the auth and phone-change click handlers below
		// return early while it is still null.
		loadPersonInfo();

		//点击认证
		authLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(personInfo == null){
					return;
				}
				startAuthFlow();
			}
		});


		//修改手机号
		modPhoneLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(personInfo == null){
					return;
				}
				Intent modPhoneIntent = new Intent();
				modPhoneIntent.setClass(AccountSettingActivity.this, ModPhoneActivity.class);
				startActivityForResult(modPhoneIntent, 20);
			}
		});

		//修改密码
		modPwdLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Password change is refused with a toast when no phone is on record, before any
				// login check.
				if (StringUtils2.isEmpty(LoginModel.getLoginPhone())) {
					Toast.makeText(AccountSettingActivity.this, AccountSettingActivity.this.getString(R.string.accinfo_change_phone_first), Toast.LENGTH_LONG).show();
					return;
				}
				//需要登录
				LoginManager.run(AccountSettingActivity.this, new LoginCallback() {
					@Override
					public void execute() {
                        Intent modPhoneIntent = new Intent();
                        modPhoneIntent.setClass(AccountSettingActivity.this, ModPwdActivity.class);
                        startActivity(modPhoneIntent);
					}
				});
			}
		});


		//====================== 手势密码START ========================
		gestureCheckListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {


				// The two gesture rows are shown at once, before the password check finishes; a
				// cancel handled in processActivityResult hides them again and unchecks the
				// switch.
				if (isChecked) {

					gestureSettingsLayout.setVisibility(View.VISIBLE);
					gestureResetLayout.setVisibility(View.VISIBLE);
					// 点击 ON
					Intent verifyPwdIntent = new Intent();
					verifyPwdIntent.setClass(AccountSettingActivity.this, VerifyPwdActivity.class);
					startActivityForResult(verifyPwdIntent, GESTURE_ON_REQUEST);

				} else {

					// 点击 OFF 确认手势密码是否真正要关闭
					showGestureOffDialog();

				}
			}
		};

		gestureSwitch.setOnCheckedChangeListener(gestureCheckListener);

		gestureSettingsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginManager.run(AccountSettingActivity.this, new LoginCallback() {
					@Override
					public void execute() {
                        Intent gestureIntent = new Intent();
                        gestureIntent.setClass(AccountSettingActivity.this, GestureSetupActivity.class);
                        // Flag 1 is sent from this row, while the launches of GestureSetupActivity
                        // in processActivityResult send 0.
                        gestureIntent.putExtra("gestureFlg", 1);
                        startActivity(gestureIntent);
					}
				});

			}
		});

		gestureResetLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginManager.run(AccountSettingActivity.this, new LoginCallback() {
					@Override
					public void execute() {

                        Intent verifyPwdIntent = new Intent();
                        verifyPwdIntent.setClass(AccountSettingActivity.this, VerifyPwdActivity.class);
                        // Reset first asks for the password; on RESULT_OK, processActivityResult
                        // opens gesture setup.
                        startActivityForResult(verifyPwdIntent, GESTURE_RESET_REQUEST);
					}
				});

			}
		});

		//====================== 手势密码END ========================


	}

	private void loadPersonInfo(){
		CookieStore store = new CookieStore(this);
		// If create() gives null, nothing is fetched and no loading dialog is shown.
		InsuranceApi insuranceApi = (InsuranceApi)new ServiceBuilder<>(this, HttpUrlStore.loadBaseHttpUrl(this), InsuranceApi.class).setCookie(store).create();
		if(insuranceApi==null){
			return;
		}
		if (null != loadingDialog && !loadingDialog.isShow()) {
			loadingDialog.showLoading(null);
		}
		insuranceApi.getList(new ApiCallback<List<PersonInfoEntity>>(this, new TypeReference<List<PersonInfoEntity>>() {
		}) {
			@Override
			public void onSuccess(int statusCode, List<Header> headers, List<PersonInfoEntity> entity) {
				if (entity != null) {
					//只取本人
					for(PersonInfoEntity infoEntity:entity){
						if(Integer.valueOf(infoEntity.getRelation()).intValue()== 0){
							personInfo = infoEntity;
							refreshAuthStatus();
							break;
						}
					}

				}
				// The dialog is hidden on both the success and failure paths.
				if (null != loadingDialog && loadingDialog.isShow()) {
					loadingDialog.hideLoading();
				}
			}

			@Override
			public void onFailure(int statusCode, List<Header> headers, int errorCode, String message, Throwable e) {
				// The server message is shown only for error codes from -9 to 9; every failure is
				// logged.
				if(errorCode>-10&&errorCode<10){
					if (StringUtils2.isNotEmpty(message)) {
						Toast.makeText(AccountSettingActivity.this, message, Toast.LENGTH_LONG).show();
					}
				}
				Logger.e(AccountSettingActivity.class, message);
				if (null != loadingDialog && loadingDialog.isShow()) {
					loadingDialog.hideLoading();
				}
			}
		});
	}

	/**
	 * Picks one of three label states: authenticated with sitype in blue, authenticated otherwise
	 * in gray, and unauthenticated or no personInfo in the hint color.
	 */
	private void refreshAuthStatus(){
		//刷新认证状态
		if(personInfo != null && personInfo.isAuth() ){
			if(personInfo.isSitype()){
				authView.setTextColor(getResources().getColor(R.color.blue_orginal));//社保蓝
				authView.setText(R.string.insurance_addmod_auth_certified_si);

			}else{
				authView.setTextColor(getResources().getColor(R.color.gray_orginal));
				authView.setText(R.string.insurance_addmod_auth_certified_own);
			}
		}else{
			authView.setTextColor(getResources().getColor(R.color.gray_hint));
			authView.setText(R.string.insurance_addmod_auth_unauthorized);
		}

	}


	//===================以下为 手势密码代码===================

	/**
	 * 确认手势密码是否真正要关闭
	 */
	private void showGestureOffDialog() {
		// cancelable(false) forces a button choice, so the switch cannot remain off unless storage
		// was cleared.
		new MaterialDialog.Builder(this)
				.title(R.string.settings_gesture_onoff)
				.content(R.string.settings_gesture_content)
				.positiveText(R.string.action_confirm)
				.onPositive(new MaterialDialog.SingleButtonCallback() {

					@Override
					public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {

						// Both the account and the phone entries are removed, so a gesture saved
						// under either key no longer counts.
						GestureStorage.removeFromHistory(LoginModel.getLoginAccount());
						GestureStorage.removeFromHistory(LoginModel.getLoginPhone());

						gestureSettingsLayout.setVisibility(View.GONE);
						gestureResetLayout.setVisibility(View.GONE);

						materialDialog.dismiss();

					}

				}).negativeText(R.string.action_cancel)
				.onNegative(new MaterialDialog.SingleButtonCallback() {

					@Override
					public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {

						// The listener is detached while re-checking the switch so
						// onCheckedChanged does not open the off dialog again;
						// processActivityResult uses the same pattern when unchecking.
						gestureSwitch.setOnCheckedChangeListener(null);
						gestureSwitch.setChecked(true);
						gestureSwitch.setOnCheckedChangeListener(gestureCheckListener);

						materialDialog.dismiss();
					}

				})
				.cancelable(false)
				.show();
	}


	// ===========================手势密码===============================
	@Subscribe
	public void onAgentEvent(RequestResult result) {
		// Bus events carry the same three values as onActivityResult and take the same path.
		this.processActivityResult(result.getRequestCode(), result.getResultCode(), result.getData());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		processActivityResult(requestCode,resultCode,intent);
	}
	public void processActivityResult(int requestCode, int resultCode, Intent intent) { // 为@Subscribe准备，与onActivityResult一样的参数
		switch (requestCode) {

			//认证完成
			case 333:
				// Marks the already loaded personInfo as authenticated and copies only sitype from
				// the returned entity, keeping the rest; with no returned entity, auth is still
				// set.
				if (RESULT_OK == resultCode) {
					PersonInfoEntity personInfoEntity= (PersonInfoEntity)intent.getSerializableExtra("personInfoEntity");
					personInfo.setAuth(true);
					if(personInfoEntity!=null){
						personInfo.setSitype(personInfoEntity.isSitype());
					}

					//刷新认证状态
					refreshAuthStatus();


				}
				break;
			case 55:
				if (RESULT_OK == resultCode) {
					// Unlike request code 333, the returned entity replaces personInfo entirely.
					personInfo = (PersonInfoEntity)intent.getSerializableExtra("personInfoEntity");
					refreshAuthStatus();
				}
				break;
			case GESTURE_ON_REQUEST:
				// Password check passed, so gesture setup is launched for a result, letting a
				// cancel there undo the switch; a result other than OK or CANCELED changes
				// nothing.
				if (RESULT_OK == resultCode) {

					// 验证通过，点击 ON ，设置手势密码
					Intent gestureIntent = new Intent();
					gestureIntent.setClass(AccountSettingActivity.this, GestureSetupActivity.class);
					gestureIntent.putExtra("gestureFlg", 0);
					startActivityForResult(gestureIntent, GESTURE_ON_REQUEST_PRE);

				} else if (resultCode == RESULT_CANCELED) {

					gestureSwitch.setOnCheckedChangeListener(null);
					gestureSwitch.setChecked(false);
					gestureSwitch.setOnCheckedChangeListener(gestureCheckListener);

					gestureSettingsLayout.setVisibility(View.GONE);
					gestureResetLayout.setVisibility(View.GONE);

				}
				break;
			case GESTURE_RESET_REQUEST:
				if (RESULT_OK == resultCode) {

					// 重置手势密码，设置手势密码
					Intent gestureIntent = new Intent();
					gestureIntent.setClass(AccountSettingActivity.this, GestureSetupActivity.class);
					gestureIntent.putExtra("gestureFlg", 0);
					// Started without a result, so a cancelled reset leaves the switch and rows as
					// they are.
					startActivity(gestureIntent);

				}
				break;
			case GESTURE_ON_REQUEST_PRE:

				// Only a cancel is handled; any other result leaves the switch on and the rows
				// shown.
				if (RESULT_CANCELED == resultCode) {

					gestureSwitch.setOnCheckedChangeListener(null);
					gestureSwitch.setChecked(false);
					gestureSwitch.setOnCheckedChangeListener(gestureCheckListener);

					gestureSettingsLayout.setVisibility(View.GONE);
					gestureResetLayout.setVisibility(View.GONE);

				}
				break;
			case 20:
				if (RESULT_OK == resultCode) {

					// Rereads the phone from LoginModel rather than from the returned intent.
					if(StringUtils2.isNotEmpty(LoginModel.getLoginPhone())){
						curPhoneView.setText(StringUtils2.getMaskedMobileNo(LoginModel.getLoginPhone()));
					}

				}
				break;

		}
	}

	//未认证时进入认证信息页
	private void startAuthFlow(){
		// The onRouted override opens the auth info screen only for an unauthenticated person,
		// using request code 333 so the result lands in processActivityResult.
		new EcardRouterTask(this,personInfo) {
			@Override
			protected void onRouted() {
				if(!AccountSettingActivity.this.personInfo.isAuth()){
					Intent intent = new Intent();
					intent.setClass(AccountSettingActivity.this, InsuranceAuthInfoActivity.class);
					intent.putExtra("ReadOnly", false);
					intent.putExtra("personInfoEntity", AccountSettingActivity.this.personInfo);
					AccountSettingActivity.this.startActivityForResult(intent, 333);
				}

			}
		}.startRouter();
	}
}
