/*
 * Lets the user apply for an electronic voucher for the person from the launching Intent by
 * entering only a voucher code, with no password. onCreate runs initView, initData and initEvent
 * in that order. codeType picks the hint and the example image, and a non-empty code is sent
 * through EcardApi.signEcardCodeOwn with the person id and a flag. On success the returned person
 * replaces personInfo, updates the cached records and is returned with RESULT_OK under
 * "PersonInfoEntity"; back returns RESULT_CANCELED.
 */
package com.neusoft.gopaync.ecard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.base.util.Logger;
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
public class LocalEcardOfflineOwnActivity extends SiActivity {

	/** 码输入框 **/
	private EditText codeEditText;
	/** 提交 **/
	private Button submitButton;
	/**
	 * Example image, shown only for codeType 1.
	 */
	private ImageView egImageView;

	/** 码类型，默认为1 **/
	private int codeType = 1;

	/**
	 * Person from the "personInfo" extra; its id goes into the request, and it is replaced by the
	 * server response after a successful apply.
	 */
	private PersonInfoEntity personInfo;
	/**
	 * Loading dialog shared by the request and its callbacks, guarded with isShow in both
	 * directions.
	 */
	private LoadingDialog2 progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_ecard_offline_own);
		initView();
		initData();
		initEvent();
	}

	@Override
	protected void initView() {
		codeEditText = (EditText) findViewById(R.id.editTextCode);
		submitButton = (Button) findViewById(R.id.buttonSubmit);
		egImageView = (ImageView) findViewById(R.id.imageViewEg);
		progressDialog = LoadingDialog2.createProgrssDialog(this);
	}

	@Override
	protected void initData() {

		parseIntent();
		
		String title = null;
		
		// The title is the same for every codeType. codeType 1 gets the first hint and the example
		// image; any other value gets the second hint and no image.
		if(codeType == 1) {
			title = getResources().getString(
					R.string.ecard_entry_title_own);
			codeEditText.setHint(getResources().getString(
					R.string.insurance_pwd_off_code_hint));
			egImageView.setVisibility(View.VISIBLE);
		} else {
			title = getResources().getString(
					R.string.ecard_entry_title_own);
			codeEditText.setHint(getResources().getString(
					R.string.insurance_pwd_off_code_hint2));
			egImageView.setVisibility(View.GONE);
		}
		
		// The back arrow goes through onBackPressed, which hides the keyboard and sets the cancel
		// result.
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
				
				// The only check is a non-empty trimmed code; for example, "   " fails and shows
				// the code-type-specific toast.
				boolean rs = validateInput();
				if (rs) {
					String codeStr = codeEditText.getText().toString().trim();
					
					hideKeyboard();
					
					verifyCodeBind(codeStr);
				}
			}
		});

		codeEditText.setFocusable(true);
		codeEditText.setFocusableInTouchMode(true);
		codeEditText.requestFocus();
	}

	/**
	 * parse intent
	 * 
	 */
	private void parseIntent() {
		Intent intent = getIntent();
		if (intent == null) {
			setResult(RESULT_CANCELED);
			finish();
		}
		// codeType defaults to 1 when the extra is absent; a missing personInfo cancels the
		// activity.
		codeType = intent.getIntExtra("codeType", 1);
		personInfo = (PersonInfoEntity) intent
				.getSerializableExtra("personInfo");
		if (personInfo == null) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	protected boolean validateInput() {
		String codeStr = codeEditText.getText().toString().trim();

		if (StringUtils2.isEmpty(codeStr)) {
			Toast.makeText(this, getString(codeType==1?R.string.insurance_pwd_off_err:R.string.insurance_pwd_off_err2), Toast.LENGTH_LONG).show();
			return false;
		}

		return true;
	}

	@Override
	public void onBackPressed() {
		hideKeyboard();
		
		// Back always reports RESULT_CANCELED with no data.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	/**
	 * 线下申领
	 */
	public void verifyCodeBind(String codeStr) {
		// A fresh client with cookies is built for each request. If creation yields null, the
		// method returns before the dialog appears.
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
		
		// The flag is "1" for codeType 1 and "0" for any other type, e.g. codeType 2 sends "0".
		String verifyCode = codeType == 1 ? "1" : "0"; 
		service.signEcardCodeOwn(personInfo.getId(),codeStr, verifyCode,
				new ApiCallback<PersonInfoEntity>(this,
						PersonInfoEntity.class) {
					@Override
					public void onSuccess(int statusCode,
							List<Header> headers, PersonInfoEntity response) {
						if (progressDialog != null && progressDialog.isShow()) {
							progressDialog.hideLoading();
						}
						
						// A null response counts as failure: a retry toast is shown and the
						// activity stays open.
						if (response != null) {
							Toast.makeText(LocalEcardOfflineOwnActivity.this,
									"申领成功！", Toast.LENGTH_LONG).show();
							personInfo = response;
							// 更新已选择缓存账号，如判断是否当前使用账号更新
							if (InsuranceStore
									.hasSelectedInsurance(LocalEcardOfflineOwnActivity.this)) {
								PersonInfoEntity cachePerson = InsuranceStore
										.getInsurance(LocalEcardOfflineOwnActivity.this);
								// The cached selected insurance is replaced only when its id
								// matches the returned person.
								if (personInfo.getId().equals(
										cachePerson.getId())) {
									InsuranceStore
											.saveInsurance(LocalEcardOfflineOwnActivity.this, personInfo);
								}
							}
							// 判断是否本人，用于更新SELF
							if (String.valueOf(PersonRelation.self.ordinal())
									.equals(personInfo.getRelation())) {
								// For the self relation, the saved auth extra differs from the
								// password variant, and the self record gets sitype false instead
								// of true.
								LoginModel.Instance(LocalEcardOfflineOwnActivity.this).saveUserLevel(
										"l2");
								LoginModel.Instance(LocalEcardOfflineOwnActivity.this).saveAuthExtra(
										new AuthExtra("999999999",
												"自费"));
								PersonInfoEntity self = InsuranceStore
										.getSelf(LocalEcardOfflineOwnActivity.this);
								if (self != null) {
									self.setAuth(true);
									self.setSitype(false);
									self.setAuthChannel("1");
								}
								InsuranceStore.saveSelf(LocalEcardOfflineOwnActivity.this, self);
							}
							
							// The result intent carries the returned person, not the one
							// originally passed in.
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putSerializable("PersonInfoEntity", personInfo);
							intent.putExtras(bundle);
							setResult(RESULT_OK, intent);
							finish();
						} else {
							Toast.makeText(LocalEcardOfflineOwnActivity.this,
									"申领失败，请重试", Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onFailure(int statusCode, List<Header> headers,
							int errorCode, String message,
							Throwable localThrowable) {
						// Messages are toasted only for error codes from -9 to 9; every failure is
						// logged and closes the dialog.
						if (errorCode > -10 && errorCode < 10) {
							if (StringUtils2.isNotEmpty(message)) {
								Toast.makeText(LocalEcardOfflineOwnActivity.this,
										message.trim(), Toast.LENGTH_LONG).show();
							}
						}
						Logger.e(LocalEcardOfflineOwnActivity.class, message);
						if (progressDialog != null && progressDialog.isShow()) {
							progressDialog.hideLoading();
						}
					}
				});
	}
}
