/*
 * Changes a member's insurance password. The user enters the old password, the new one and a
 * repeat. validateInput checks them in a fixed order and shows one toast for the first problem.
 * changePassword then RSA-encrypts the old and new values and sends them with the member id from
 * the caller's "personInfo" extra. The screen closes with RESULT_OK only when the server replies
 * with the exact string "OK"; on any other reply or a failure it stays open.
 */
package com.neusoft.gopaync.insurance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.insurance.api.InsuranceApi;
import com.neusoft.gopaync.insurance.data.PersonInfoEntity;

import java.util.List;

import retrofit.client.Header;

/**
 * 医保密码修改
 */
public class InsurancePwdChangeActivity extends SiActivity {

	// 原密码
	private EditText originalPwdInput;

	// 新密码
	private EditText newPwdInput;

	// 重复密码
	private EditText confirmPwdInput;

	// 确认按钮
	private Button submitButton;

	// 从前页穿过来的 就诊人信息
	private PersonInfoEntity personInfo;

	// 进度条对话框
	private LoadingDialog2 progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_insurance_pwd_change);

		initView();
		initData();
		initEvent();
	}

	@Override
	protected void initView() {

		originalPwdInput = (EditText) findViewById(R.id.editTextOriginalPwd);
		newPwdInput = (EditText) findViewById(R.id.editTextPwd);
		confirmPwdInput = (EditText) findViewById(R.id.editTextPwdConfirm);
		submitButton = (Button) findViewById(R.id.buttonSubmit);
		progressDialog = LoadingDialog2.createProgrssDialog(this);
	}

	@Override
	protected void initData() {
		// 拿到就诊人信息
		this.loadPersonInfo();
		// 标题栏设置
		ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
						return;
					}
				}, getResources().getString(R.string.insurance_pwd_entry_change));
	}

	@Override
	protected void initEvent() {
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 隐藏键盘
				InsurancePwdChangeActivity.this.hideKeyboard();
				// form合法
				if (InsurancePwdChangeActivity.this.validateInput()) {
					changePassword();
				}
			}
		});

		// 页面初始化设置
		originalPwdInput.setFocusable(true);
		originalPwdInput.setFocusableInTouchMode(true);
		originalPwdInput.requestFocus();
		Handler handler = new Handler();
		Runnable r = new Runnable() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		};
		// The keyboard is toggled after 100 ms, not at once, so the request is made after the
		// focus request above.
		handler.postDelayed(r, 100);
	}

	// 从前页获得就诊人信息
	private void loadPersonInfo() {
		Intent intent = getIntent();
		if (intent == null)
			return;
		this.personInfo = (PersonInfoEntity) intent
				.getSerializableExtra("personInfo");
		return;
	}

	protected boolean validateInput() {
		// 取得输入内容
		String original = originalPwdInput.getText().toString().trim();
		String pwd = newPwdInput.getText().toString().trim();
		String repwd = confirmPwdInput.getText().toString().trim();
		// 检查是否为空
		boolean emptyOri = StringUtils2.isNotEmpty(original);
		boolean emptyPwd = StringUtils2.isNotEmpty(pwd);
		boolean emptyRepwd = StringUtils2.isNotEmpty(repwd);
		// 两次密码是否相同
		boolean equalPwd = pwd.equals(repwd);
		// 密码6位数
		boolean limitTime = false; // 限定6位
		int len = repwd.length();
		if (len == 6) {
			limitTime = true;
		}
		// 显示错误提示
		if (!emptyOri) {
			Toast.makeText(this, getString(R.string.error_account_no_pwd),
					Toast.LENGTH_LONG).show();
			return false;
		} else if (!emptyPwd) {
			Toast.makeText(this, getString(R.string.error_account_no_pwd),
					Toast.LENGTH_LONG).show();
			return false;
		} else if (!emptyRepwd) {
			Toast.makeText(this, getString(R.string.error_account_no_repwd),
					Toast.LENGTH_LONG).show();
			return false;
		} else if (!equalPwd) {
			Toast.makeText(this, getString(R.string.error_account_diff_pwd),
					Toast.LENGTH_LONG).show();
			return false;
		} else if (!limitTime) {
			Toast.makeText(this,
					getString(R.string.insurance_pwd_change_err1),
					Toast.LENGTH_LONG).show();
			return false;
		}
		return emptyOri && emptyPwd && equalPwd && limitTime;
	}

	// 更改密码，新老密码传输过程进行加密
	private void changePassword(){
		String pwd = newPwdInput.getText().toString().trim();
		// repwd here holds the old-password text, so it is sent as the first encrypted value and
		// the new password as the second.
		String repwd = originalPwdInput.getText().toString().trim();
		InsuranceApi insuranceApi;
		CookieStore cookieStore = new CookieStore(this);
		insuranceApi = new ServiceBuilder<InsuranceApi>(this,
				HttpUrlStore.loadBaseHttpUrl(this), InsuranceApi.class)
				.setCookie(cookieStore).create();
		if (insuranceApi == null) {
			return;
		}
		//进度条
		if(progressDialog != null && !progressDialog.isShow()){
			progressDialog.showLoading(null);
		}
		insuranceApi.pwdChange(personInfo.getId(), RsaUtils.encryptByRSA(repwd),RsaUtils.encryptByRSA(pwd),
				new ApiCallback<String>(this,
						String.class) {
					@Override
					public void onSuccess(final int statusCode,
							final List<Header> headers, String result) {
						//更改成功
						if("OK".equals(result)){
							Toast.makeText(InsurancePwdChangeActivity.this,
									InsurancePwdChangeActivity.this.getString(R.string.insurance_pwd_change_success), Toast.LENGTH_LONG)
									.show();
							// 收起键盘
							hideKeyboard();
							// 设置返回值
							setResult(RESULT_OK);
							finish();
						}else{
						//更改失败，显示Common错误信息
						Toast.makeText(InsurancePwdChangeActivity.this,
								InsurancePwdChangeActivity.this.getString(R.string.insurance_pwd_change_err2), Toast.LENGTH_LONG)
								.show();
						}
						//dissmiss dialog
						if (progressDialog != null && progressDialog.isShow()) {
							progressDialog.hideLoading();
						}
					}

					@Override
					public void onFailure(int statusCode,
							List<Header> headers, int errorType,
							String errorCode, Throwable e) {
						// Server messages are shown only for errorType -9 to 9 with a non-empty
						// errorCode; every failure is logged and closes the dialog.
						if (errorType > -10 && errorType < 10
								&& StringUtils2.isNotEmpty(errorCode)) {
							Toast.makeText(InsurancePwdChangeActivity.this,
									errorCode, Toast.LENGTH_LONG).show();
						}
						Logger.e(
								InsurancePwdChangeActivity.class.getSimpleName(),
								errorCode);
						//dissmiss dialog
						if (progressDialog != null && progressDialog.isShow()) {
							progressDialog.hideLoading();
						}
						// 隐藏键盘
						InsurancePwdChangeActivity.this.hideKeyboard();
					}
				});
	}

	/**
	 * Hides the keyboard before leaving and reports RESULT_CANCELED to the caller.
	 */
	@Override
	public void onBackPressed() {
		// 隐藏键盘
		this.hideKeyboard();
		// 设置返回值
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}
}
