/*
 * Lets the user either apply for an electronic voucher or reset its payment password, for the
 * person passed in the launching Intent, by entering a voucher code and a six-digit password
 * twice. onCreate runs initView, initData and initEvent in that order. Views are bound first, then
 * the Intent extras codeType, isApply and personInfo choose the title, hint and tip visibility,
 * and then the submit listener is wired. A submit that passes validateInput goes to verifyCodeBind
 * when isApply is true and to verifyCodeReset otherwise. On success either request returns
 * RESULT_OK with the person under the "PersonInfoEntity" extra.
 */
package com.neusoft.gopaync.ecard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.neusoft.gopaync.ecard.api.EcardApi;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.function.account.data.AuthExtra;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.insurance.data.PersonInfoEntity;
import com.neusoft.gopaync.insurance.data.PersonRelation;
import com.neusoft.gopaync.insurance.store.InsuranceStore;

import java.util.List;

import retrofit.client.Header;

/**
 * 电子凭证-申领
 */
public class LocalEcardOfflineActivity extends SiActivity {

	/** 凭证码 **/
	private EditText codeEditText;
	/** 支付密码 **/
	private EditText pwdEditText;
	/** 确认支付密码 **/
	private EditText pwdConfirmEditText;
	/** 提交 **/
	private Button submitButton;
	/**
	 * Tip block, shown only in apply mode and hidden in reset mode.
	 */
	private LinearLayout tipLayout;
	/**
	 * Example image, visible only when applying with codeType 1.
	 */
	private ImageView egImageView;

	/** 码类型，默认为1 **/
	private int codeType = 1;
	/** 申领/重置  **/
	private boolean isApply = true;

	/**
	 * Person whose voucher is handled, read from the "personInfo" extra. Its id goes into every
	 * request, and after a successful apply it is replaced by the entity the server returns.
	 */
	private PersonInfoEntity personInfo;
	/**
	 * One loading dialog shared by both request methods. It is shown before a request and hidden
	 * in each success and failure callback, so both directions are guarded with isShow.
	 */
	private LoadingDialog2 progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set and initView run before initData, because initData sets hints and
		// visibility on the views that initView binds.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_ecard_offline);
		initView();
		initData();
		initEvent();
	}

	@Override
	protected void initView() {
		codeEditText = (EditText) findViewById(R.id.editTextCode);
		pwdEditText = (EditText) findViewById(R.id.editTextPwd);
		pwdConfirmEditText = (EditText) findViewById(R.id.editTextPwdConfirm);
		submitButton = (Button) findViewById(R.id.buttonSubmit);
		tipLayout = (LinearLayout) findViewById(R.id.layoutTip);
		egImageView = (ImageView) findViewById(R.id.imageViewEg);
		progressDialog = LoadingDialog2.createProgrssDialog(this);
	}

	@Override
	protected void initData() {

		parseIntent();
		
		String title = null;
		// Four cases come from isApply and codeType. Apply mode uses the entry title and shows the
		// tip, while reset mode uses the menu title and hides both the tip and the image. codeType
		// 1 gets the first hint and any other value gets the second; for example, isApply true
		// with codeType 2 shows the tip but hides the example image.
		if(isApply) {
			if(codeType == 1) {
				title = getResources().getString(
						R.string.ecard_entry_title);
				codeEditText.setHint(getResources().getString(
						R.string.insurance_pwd_off_code_hint));
				tipLayout.setVisibility(View.VISIBLE);
				egImageView.setVisibility(View.VISIBLE);
			} else {
				title = getResources().getString(
						R.string.ecard_entry_title);
				codeEditText.setHint(getResources().getString(
						R.string.insurance_pwd_off_code_hint2));
				tipLayout.setVisibility(View.VISIBLE);
				egImageView.setVisibility(View.GONE);
			}
		} else {
			if(codeType == 1) {
				title = getResources().getString(
						R.string.ecard_info_menu_2);
				codeEditText.setHint(getResources().getString(
						R.string.insurance_pwd_off_code_hint));
				tipLayout.setVisibility(View.GONE);
				egImageView.setVisibility(View.GONE);
			} else {
				title = getResources().getString(
						R.string.ecard_info_menu_2);
				codeEditText.setHint(getResources().getString(
						R.string.insurance_pwd_off_code_hint2));
				tipLayout.setVisibility(View.GONE);
				egImageView.setVisibility(View.GONE);
			}
		}
		
		// The action bar back arrow goes through onBackPressed, so it also hides the keyboard and
		// sets RESULT_CANCELED.
		ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				}, title);
	}

	@Override
	protected void initEvent() {

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
				
				// Nothing is sent unless every field passes; validateInput shows its own toast
				// when a check fails.
				boolean rs = validateInput();
				if (rs) {
					String codeStr = codeEditText.getText().toString().trim();
					String pwdStr = pwdEditText.getText().toString().trim();
					
					hideKeyboard();
					
					// The same code and password go to the apply request or to the reset request,
					// depending on the mode read from the Intent.
					if(isApply) {
						verifyCodeBind(codeStr, pwdStr);
					} else {
						verifyCodeReset(codeStr, pwdStr);
					}
				}
			}
		});

		// Focus starts in the code field, which is also the first field validated.
		codeEditText.setFocusable(true);
		codeEditText.setFocusableInTouchMode(true);
		codeEditText.requestFocus();
	}

	/**
	 * parse intent
	 * 
	 */
	private void parseIntent() {
		// When extras are absent the defaults are codeType 1 and isApply true; a missing
		// personInfo cancels the activity.
		Intent intent = getIntent();
		if (intent == null) {
			setResult(RESULT_CANCELED);
			finish();
		}
		codeType = intent.getIntExtra("codeType", 1);
		isApply = intent.getBooleanExtra("isApply", true);
		personInfo = (PersonInfoEntity) intent
				.getSerializableExtra("personInfo");
		if (personInfo == null) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	/**
	 * Checks run in a fixed order and only the first failure shows a toast: code present, password
	 * present, confirmation present, the two passwords equal, then confirmation length exactly 6.
	 * Equality is tested before length, so the length check also bounds the password. For example,
	 * "123456" against "12345" fails as different, while "12345" typed twice passes equality and
	 * then fails on length. Values are trimmed first, so spaces around the password are ignored.
	 */
	protected boolean validateInput() {
		String codeStr = codeEditText.getText().toString().trim();
		String pwdStr = pwdEditText.getText().toString().trim();
		String pwdConfirmStr = pwdConfirmEditText.getText().toString().trim();
		boolean hasCode = StringUtils2.isNotEmpty(codeStr);
		boolean hasPwd = StringUtils2.isNotEmpty(pwdStr);
		boolean hasPwdConfirm = StringUtils2.isNotEmpty(pwdConfirmStr);
		boolean isSame = pwdStr.equals(pwdConfirmStr);
		boolean isrightPwdLength = pwdConfirmStr.length()==6;

		if (!hasCode) {
			// The empty-code message depends on codeType, matching the hint chosen in initData.
			Toast.makeText(this, getString(codeType==1?R.string.insurance_pwd_off_err:R.string.insurance_pwd_off_err2), Toast.LENGTH_LONG).show();
			return false;
		} else if (!hasPwd) {
			Toast.makeText(this, getString(R.string.error_account_no_pwd),
					Toast.LENGTH_LONG).show();
			return false;
		} else if (!hasPwdConfirm) {
			Toast.makeText(this, getString(R.string.error_account_no_repwd),
					Toast.LENGTH_LONG).show();
			return false;
		} else if (!isSame) {
			Toast.makeText(this, getString(R.string.error_account_diff_pwd),
					Toast.LENGTH_LONG).show();
			return false;
		} else if(!isrightPwdLength) {
			Toast.makeText(this, getString(R.string.insurance_pwd_change_err1),
					Toast.LENGTH_LONG).show();
			return false;
		} else if (hasCode && hasPwd && hasPwdConfirm && isSame && isrightPwdLength) {
			return true;
		}

		return false;
	}

	@Override
	public void onBackPressed() {
		hideKeyboard();
		
		// Back always reports RESULT_CANCELED to the caller, with no data.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	/**
	 * 线下申领
	 */
	public void verifyCodeBind(String codeStr, String pwdStr) {
		// Each request builds a fresh EcardApi client on the stored base URL, with a CookieStore
		// for this context. If creation yields null, the method returns before the dialog is
		// shown.
		CookieStore cookie = new CookieStore(this);
		EcardApi service = new ServiceBuilder<EcardApi>(this,
				HttpUrlStore.loadBaseHttpUrl(this), EcardApi.class)
				.setCookie(cookie).create();
		if (service == null) {
			return;
		}
		
		if (progressDialog != null && !progressDialog.isShow()) {
			progressDialog.showLoading(null);
		}
		
		// The server flag is "1" for codeType 1 and "0" for every other type; for example,
		// codeType 2 sends "0".
		String verifyCode = codeType == 1 ? "1" : "0"; 
		// Only the RSA-encrypted form of the password is passed to the request, together with the
		// person id and the code.
		service.signEcardCode(personInfo.getId(),codeStr, RsaUtils.encryptByRSA(pwdStr), verifyCode,
				new ApiCallback<PersonInfoEntity>(this,
						PersonInfoEntity.class) {
					@Override
					public void onSuccess(int statusCode,
							List<Header> headers, PersonInfoEntity response) {
						if (progressDialog != null && progressDialog.isShow()) {
							progressDialog.hideLoading();
						}
						
						if (response != null) {
							Toast.makeText(LocalEcardOfflineActivity.this,
									"申领成功！", Toast.LENGTH_LONG).show();
							// The returned entity replaces personInfo, so the cache updates below
							// and the result extra carry the server's version.
							personInfo = response;
							// 更新已选择缓存账号，如判断是否当前使用账号更新
							if (InsuranceStore
									.hasSelectedInsurance(LocalEcardOfflineActivity.this)) {
								PersonInfoEntity cachePerson = InsuranceStore
										.getInsurance(LocalEcardOfflineActivity.this);
								// The cached selected insurance is overwritten only when it is the
								// same person by id.
								if (personInfo.getId().equals(
										cachePerson.getId())) {
									InsuranceStore
											.saveInsurance(LocalEcardOfflineActivity.this, personInfo);
								}
							}
							// 判断是否本人，用于更新SELF
							if (String.valueOf(PersonRelation.self.ordinal())
									.equals(personInfo.getRelation())) {
								// When the returned relation equals the decimal string of
								// PersonRelation.self's ordinal, the account level and auth extra
								// are saved in LoginModel. The stored self record is then marked
								// authenticated, with sitype true and channel "1".
								LoginModel.Instance(LocalEcardOfflineActivity.this).saveUserLevel(
										"l2");
								LoginModel.Instance(LocalEcardOfflineActivity.this).saveAuthExtra(
										new AuthExtra("360100001",
												"南昌市本级医保"));
								PersonInfoEntity self = InsuranceStore
										.getSelf(LocalEcardOfflineActivity.this);
								// The setters run only when a self record exists; the record is
								// then written back as it was read.
								if (self != null) {
									self.setAuth(true);
									self.setSitype(true);
									self.setAuthChannel("1");
								}
								InsuranceStore.saveSelf(LocalEcardOfflineActivity.this, self);
							}
							
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putSerializable("PersonInfoEntity", personInfo);
							intent.putExtras(bundle);
							// The caller receives the updated person under the "PersonInfoEntity"
							// key in a Bundle. On a null response the activity stays open after
							// the failure toast.
							setResult(RESULT_OK, intent);
							finish();
						} else {
							Toast.makeText(LocalEcardOfflineActivity.this,
									"申领失败，请重试", Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onFailure(int statusCode, List<Header> headers,
							int errorCode, String message,
							Throwable localThrowable) {
						// Server messages are toasted only for error codes from -9 to 9; for
						// example, errorCode 10 or -10 is only logged. An empty message shows
						// nothing.
						if (errorCode > -10 && errorCode < 10) {
							if (StringUtils2.isNotEmpty(message)) {
								Toast.makeText(LocalEcardOfflineActivity.this,
										message.trim(), Toast.LENGTH_LONG).show();
							}
						}
						Logger.e(LocalEcardOfflineActivity.class, message);
						// The dialog is hidden after logging, so it closes on every failure.
						if (progressDialog != null && progressDialog.isShow()) {
							progressDialog.hideLoading();
						}
					}
				});
	}
	
	/**
	 * 线下重置
	 */
	public void verifyCodeReset(String codeStr, String pwdStr) {
		// Same client setup as verifyCodeBind, but the request sends no code-type flag.
		CookieStore cookie = new CookieStore(this);
		EcardApi service = new ServiceBuilder<EcardApi>(this,
				HttpUrlStore.loadBaseHttpUrl(this), EcardApi.class)
				.setCookie(cookie).create();
		if (service == null) {
			return;
		}
		
		if (progressDialog != null && !progressDialog.isShow()) {
			progressDialog.showLoading(null);
		}
		
		service.pwdResetCode(personInfo.getId(),codeStr, RsaUtils.encryptByRSA(pwdStr), new ApiCallback<String>(this,
						String.class) {
					@Override
					public void onSuccess(int statusCode,
							List<Header> headers, String response) {
						if (progressDialog != null && progressDialog.isShow()) {
							progressDialog.hideLoading();
						}
						
						// Only the exact body "OK" picks the success toast; in either case the
						// activity then finishes with RESULT_OK.
						if("OK".equals(response)) {
							Toast.makeText(LocalEcardOfflineActivity.this,
									getString(R.string.insurance_pwd_reset_success), Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(LocalEcardOfflineActivity.this,
									getString(R.string.insurance_pwd_reset_err), Toast.LENGTH_LONG).show();
						}
						
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						// A reset returns the personInfo that was passed in, unchanged.
						bundle.putSerializable("PersonInfoEntity", personInfo);
						intent.putExtras(bundle);
						setResult(RESULT_OK, intent);
						finish();
					}

					@Override
					public void onFailure(int statusCode, List<Header> headers,
							int errorCode, String message,
							Throwable localThrowable) {
						if (errorCode > -10 && errorCode < 10) {
							if (StringUtils2.isNotEmpty(message)) {
								Toast.makeText(LocalEcardOfflineActivity.this,
										message.trim(), Toast.LENGTH_LONG).show();
							}
						}
						Logger.e(LocalEcardOfflineActivity.class, message);
						if (progressDialog != null && progressDialog.isShow()) {
							progressDialog.hideLoading();
						}
					}
				});
	}
}
