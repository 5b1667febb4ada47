/*
 * Entry screen for claiming an electronic social-security card for one insured person passed in
 * through the intent. onCreate loads that person and shows the name and masked ID number, then
 * checkSiType asks the server whether the person has an insurance office; the answer sets the
 * title and step list and enables the two claim buttons, while a failed request disables them.
 * Either button needs the agreement box ticked, and the other-method button also needs an age
 * under 16. Both then run checkAuthStatus, checkOtherChannel and startNextStep, or go to face
 * verification and binding if a card was already claimed elsewhere. A request code 21–24 result or
 * a successful binding ends in finishWithResult.
 */
package com.neusoft.gopaync.ecard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.util.IdCardUtils;
import com.neusoft.gopaync.base.util.IdCardUtils2;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.ecard.api.EcardApi;
import com.neusoft.gopaync.ecard.data.IsResult;
import com.neusoft.gopaync.ecard.data.IsSiTypeRequest;
import com.neusoft.gopaync.ecard.data.IsSiTypeResponse;
import com.neusoft.gopaync.ecard.face.FaceAuthTask;
import com.neusoft.gopaync.ecard.stepview.StepIndexView;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.function.account.data.AuthExtra;
import com.neusoft.gopaync.insurance.api.InsuranceApi;
import com.neusoft.gopaync.insurance.data.PersonInfoEntity;
import com.neusoft.gopaync.insurance.data.PersonRelation;
import com.neusoft.gopaync.insurance.store.InsuranceStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit.client.Header;

/**
 * 电子社保卡--入口
 */
public class LocalEcardEntryActivity extends SiActivity {

	/**
	 * Built in initData; checkSiType later rewrites the title text inside its custom view.
	 */
	private ActionBar actionBar;
	// 步骤view
	private StepIndexView stepView;
	// 姓名
	private TextView nameText;
	// 身份证号
	private TextView idNoText;
	// 手机号
	private EditText phoneEdit;
	// 开通协议
	private TextView ruleText;
	// 协议勾选框
	private CheckBox ruleCheckBox;
	// 在线领卡按钮
	private Button nextButton;
	// 其他方式领卡按钮
	private Button offlineButton;
	// 获取到的参保人信息
	private PersonInfoEntity personInfo;
	// 加载弹出框
	private LoadingDialog2 loadingDialog;
	// 是否有参保所
	private boolean siType = true;
	// 调用模式（为0时领卡后跳转到电子社保卡详情页）
	private int useMode = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initEvent is skipped when loadIntent found no person, because finish() does not stop
		// this method and the listeners and checkSiType all dereference personInfo.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_ecard_entry);

		// Must run before initData, which writes into the views found here.
		initView();
		initData();
		if (personInfo == null) {
			return;
		}
		initEvent();
	}

	/**
	 * 初始化View
	 */
	@Override
	protected void initView() {
		stepView = (StepIndexView) findViewById(R.id.stepView);
		nameText = (TextView) findViewById(R.id.textViewName);
		idNoText = (TextView) findViewById(R.id.textViewIdNo);
		phoneEdit = (EditText) findViewById(R.id.editTextPhone);
		ruleCheckBox = (CheckBox) findViewById(R.id.checkBoxRule);
		ruleText = (TextView) findViewById(R.id.textViewRule);
		nextButton = (Button) findViewById(R.id.buttonNext);
		// Despite the layout id, this is the other-method claim button, whose handler allows only
		// people under 16.
		offlineButton = (Button) findViewById(R.id.buttonU16);
		loadingDialog = LoadingDialog2.createProgrssDialog(this);
	}

	/**
	 * 初始化数据
	 */
	@Override
	protected void initData() {
		// loadIntent may already have called finish(), but execution continues here, so this
		// method needs its own null check.
		loadIntent();
		if (personInfo == null) {
			return;
		}
		actionBar = ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		}, getResources().getString(R.string.ecard_entry_title));
		// 初始化步骤
		stepView.setVisibility(View.INVISIBLE);
		// The step view stays hidden until checkSiType answers, which may replace the step list;
		// success with a body and failure both make it visible.
		stepView.setCurrent(0, 0);
		// 初始化人员信息
		nameText.setText(personInfo.getName());
		// The ID number is shown masked; the full number stays in personInfo for the server calls.
		idNoText.setText(IdCardUtils.getMaskedIdNo(personInfo.getIdCardNo()));
		// 初始化开通协议
		String ruleTxt = getString(R.string.ecard_hint_rule);
		// Only characters from index 5 to the end get the blue colour. The rule text resource must
		// be at least five characters long, or setSpan throws.
		SpannableStringBuilder ruleTxt2 = buildColoredText(ruleTxt, 5, ruleTxt.length(), getResources().getColor(R.color.blue_orginal));
		ruleText.setText(ruleTxt2);
	}

	/**
	 * 事件处理
	 */
	@Override
	protected void initEvent() {

		// 开通协议跳转
		ruleText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LocalEcardEntryActivity.this, EcardAgreementsActivity.class);
				intent.putExtra("type", 1);
				startActivity(intent);
			}
		});

		// 在线领卡
		nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Step 0 selects the online claim path in startNextStep.
				if (null != ruleCheckBox && ruleCheckBox.isChecked()) {
					checkAuthStatus(0);
				} else {
					// 提示用户协议未勾选
					Toast.makeText(LocalEcardEntryActivity.this, getString(R.string.ecard_rule_check), Toast.LENGTH_LONG)
							.show();
				}
			}
		});

		// 其他方式领卡
		offlineButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (null != ruleCheckBox && ruleCheckBox.isChecked()) {
					// Age comes from the ID number; for example age 15 passes to
					// checkAuthStatus(1), while age 16 or more only shows the toast.
					if (IdCardUtils2.getAgeByIdCard(personInfo.getIdCardNo()) >= 16) {
						// 16岁及以上不支持其他方式领卡
						Toast.makeText(LocalEcardEntryActivity.this, getString(R.string.insurance_auth_face_err16), Toast.LENGTH_LONG)
								.show();
					} else {
						checkAuthStatus(1);
					}
				} else {
					// 提示用户协议未勾选
					Toast.makeText(LocalEcardEntryActivity.this, getString(R.string.ecard_rule_check), Toast.LENGTH_LONG)
							.show();
				}
			}
		});

		// 调用方法判断当前社保卡类型
		checkSiType();
	}

	@Override
	public void onBackPressed() {
		// Callers, including the action bar back arrow, see a cancelled result unless
		// finishWithResult ran first.
		setResult(Activity.RESULT_CANCELED);
		super.onBackPressed();
	}

	/**
	 * 获取调用页传递的参数
	 */
	private void loadIntent() {
		Intent intent = getIntent();
		if (intent == null) {
			onBackPressed();
		}
		personInfo = (PersonInfoEntity) intent.getSerializableExtra("personInfo");
		// Defaults to 1 when the extra is missing; only 0 makes finishWithResult also open the
		// card detail page.
		useMode = intent.getIntExtra("useMode", 1);
		if (personInfo == null) {
			setResult(Activity.RESULT_CANCELED);
			// finish() only schedules closing, so initData and onCreate check personInfo again
			// themselves.
			finish();
		}
	}

	/**
	 * 设置字体变色
	 */
	private SpannableStringBuilder buildColoredText(String str, int start, int end, int color) {
		SpannableStringBuilder spanStr = new SpannableStringBuilder(str);
		// The span is exclusive at both ends, so text inserted at either edge would not take the
		// colour.
		spanStr.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanStr;
	}

	/**
	 * 设置两个按钮是否可以点击
	 */
	private void setButtonsEnabled(boolean enabled) {
		// Both enabled and clickable are set, so a disabled button ignores taps regardless of
		// other state.
		if (nextButton != null) {
			nextButton.setEnabled(enabled);
			nextButton.setClickable(enabled);
		}
		if (offlineButton != null) {
			offlineButton.setEnabled(enabled);
			offlineButton.setClickable(enabled);
		}
	}

	/**
	 * 判断当前社保卡类型
	 */
	private void checkSiType() {
		// Each request builds its own service with the stored cookies; if the builder returns
		// null, nothing is sent and the buttons keep whatever state they had.
		CookieStore cookieStore = new CookieStore(this);
		EcardApi ecardApi = new ServiceBuilder<EcardApi>(this, HttpUrlStore.loadBaseHttpUrl(this), EcardApi.class)
				.setCookie(cookieStore).create();
		if (null == ecardApi) {
			return;
		}

		// The dialog is only shown when not already visible, so chained requests reuse one dialog
		// instead of stacking.
		if (loadingDialog != null && !loadingDialog.isShow()) {
			loadingDialog.showLoading(null);
		}

		IsSiTypeRequest isSiTypeRequest = new IsSiTypeRequest();
		isSiTypeRequest.setName(personInfo.getName());
		isSiTypeRequest.setIdNumber(personInfo.getIdCardNo());
		isSiTypeRequest.setSiTypeCode(personInfo.getSiTypeCode());
		// The office query sends name, ID number and insurance type code from the passed-in
		// person.
		ecardApi.getSitypeStatus(isSiTypeRequest, new ApiCallback<IsSiTypeResponse>(this, new TypeReference<IsSiTypeResponse>() {
		}) {

			@Override
			public void onSuccess(int statusCode, List<Header> headers, IsSiTypeResponse resData) {
				if (loadingDialog != null && loadingDialog.isShow()) {
					loadingDialog.hideLoading();
				}
				// A null body hides the dialog but leaves the step view hidden and the buttons
				// unchanged.
				if (null != resData) {
					siType = resData.isSiType();
					// When true, the default title and steps stay; when false, the title switches
					// and a two-item step list is set.
					if (siType) {
						// 有参保所，设置标题
						((TextView) actionBar.getCustomView().findViewById(R.id.textViewTitle)).setText(getString(R.string.ecard_entry_title));
					} else {
						// 无参保所，设置标题及步骤
						((TextView) actionBar.getCustomView().findViewById(R.id.textViewTitle)).setText(getString(R.string.ecard_entry_title_own));
						stepView.setList(new ArrayList<Integer>(Arrays.asList(R.string.ecard_stepview_str1, R.string.ecard_stepview_str2)));
					}
					stepView.setVisibility(View.VISIBLE);
					setButtonsEnabled(true);
				}
			}

			@Override
			public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMessage, Throwable throwable) {
				// Only error codes from -9 to 9 with a message are shown to the user; for example
				// code 5 shows a toast, code 404 is only logged.
				if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(errorMessage)) {
					Toast.makeText(LocalEcardEntryActivity.this, errorMessage.trim(), Toast.LENGTH_LONG).show();
				}
				Logger.e(LocalEcardEntryActivity.class.getSimpleName(), errorMessage);
				if (loadingDialog != null && loadingDialog.isShow()) {
					loadingDialog.hideLoading();
				}
				stepView.setVisibility(View.VISIBLE);
				// Without a known office answer, siType would stay at its default, so both claim
				// flows are blocked.
				setButtonsEnabled(false);
			}
		});
	}

	/**
	 * 校验当前参保人认证状态（同一个账号只有一个参保人可以认证）
	 */
	private void checkAuthStatus(int step) {
		if (personInfo == null) {
			return;
		}

		CookieStore cookieStore = new CookieStore(this);
		InsuranceApi insuranceApi = new ServiceBuilder<InsuranceApi>(this, HttpUrlStore.loadBaseHttpUrl(this),
				InsuranceApi.class).setCookie(cookieStore).create();
		if (null == insuranceApi) {
			return;
		}

		if (loadingDialog != null && !loadingDialog.isShow()) {
			loadingDialog.showLoading(null);
		}
		// A null entity means no one on this account is authenticated yet, so the flow continues;
		// any returned entity stops it with a dialog, because only one insured person per account
		// may authenticate.
		insuranceApi.getAuthStatus(personInfo.getIdCardNo(), new ApiCallback<PersonInfoEntity>(this,
				new TypeReference<PersonInfoEntity>() {
				}) {

			@Override
			public void onSuccess(int statusCode, List<Header> headers, PersonInfoEntity entity) {
				if (loadingDialog != null && loadingDialog.isShow()) {
					loadingDialog.hideLoading();
				}
				if (null == entity) {
					// The chosen step (0 online, 1 other method) is carried through to
					// startNextStep.
					checkOtherChannel(step);
				} else {
					new MaterialDialog.Builder(LocalEcardEntryActivity.this).title(R.string.prompt_alert)
							.content(getString(R.string.insurance_auth_only_one)).positiveText(R.string.action_confirm)
							.onPositive(new MaterialDialog.SingleButtonCallback() {
								@Override
								public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
									dialog.dismiss();
								}
							}).cancelable(false).show();
				}
			}

			@Override
			public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMessage, Throwable throwable) {
				if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(errorMessage)) {
					Toast.makeText(LocalEcardEntryActivity.this, errorMessage, Toast.LENGTH_LONG).show();
				}
				Logger.e(LocalEcardEntryActivity.class.getSimpleName(), errorMessage);
				if (loadingDialog != null && loadingDialog.isShow()) {
					loadingDialog.hideLoading();
				}
			}
		});
	}

	/**
	 * 检验本人信息是否通过其它渠道领卡
	 */
	private void checkOtherChannel(int step) {
		CookieStore cookieStore = new CookieStore(this);
		EcardApi ecardApi = new ServiceBuilder<EcardApi>(this, HttpUrlStore.loadBaseHttpUrl(this), EcardApi.class)
				.setCookie(cookieStore).create();
		if (null == ecardApi) {
			return;
		}

		if (loadingDialog != null && !loadingDialog.isShow()) {
			loadingDialog.showLoading(null);
		}
		// A true result means a card was already claimed through another channel; a false or null
		// result continues the normal claim.
		ecardApi.authOtherChannel(personInfo.getIdCardNo(), new ApiCallback<IsResult>(this, new TypeReference<IsResult>() {
		}) {

			@Override
			public void onSuccess(int statusCode, List<Header> headers, IsResult result) {
				if (loadingDialog != null && loadingDialog.isShow()) {
					loadingDialog.hideLoading();
				}
				if (result != null && result.isResult()) {
					new MaterialDialog.Builder(LocalEcardEntryActivity.this).title(R.string.prompt_alert)
							.content(getString(R.string.ecard_auth_other_channel)).positiveText("立即登录")
							.onPositive(new MaterialDialog.SingleButtonCallback() {
								@Override
								public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
									dialog.dismiss();
									// Face verification starts only after the user confirms;
									// cancel just closes the dialog and leaves the screen as it
									// is.
									startOtherChannelLogin();
								}
							}).negativeText(getString(R.string.action_cancel)).onNegative(new MaterialDialog.SingleButtonCallback() {
								@Override
								public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
									dialog.dismiss();
								}
							}).cancelable(false).show();
				} else {
					startNextStep(step);
				}
			}

			@Override
			public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMessage, Throwable throwable) {
				Logger.e(LocalEcardEntryActivity.class.getSimpleName(), errorMessage);
				if (loadingDialog != null && loadingDialog.isShow()) {
					loadingDialog.hideLoading();
				}
				// A failed check does not block the user: the flow continues as if no
				// other-channel card existed.
				startNextStep(step);
			}
		});
	}

	/**
	 * 根据领卡方式跳转（0为在线领卡，1为其他方式领卡）
	 */
	private void startNextStep(int step) {
		// Any step other than 0 or 1 does nothing.
		if (step == 0) {
			openEcardGet();
		} else if (step == 1) {
			Intent siIt = new Intent();
			// Request codes 23 and 24 separate the office and no-office screens, though
			// onActivityResult handles both the same way.
			if (siType) {
				siIt.setClass(LocalEcardEntryActivity.this, LocalEcardOfflineActivity.class);
				siIt.putExtra("codeType", 1);
				siIt.putExtra("personInfo", personInfo);
				startActivityForResult(siIt, 23);
			} else {
				siIt.setClass(LocalEcardEntryActivity.this, LocalEcardOfflineOwnActivity.class);
				siIt.putExtra("codeType", 1);
				siIt.putExtra("personInfo", personInfo);
				startActivityForResult(siIt, 24);
			}
		}
	}

	/**
	 * 跳转到在线领卡页面
	 */
	private void openEcardGet() {
		Intent nextIt = new Intent();
		nextIt.setClass(LocalEcardEntryActivity.this, LocalEcardGetAvtivity.class);
		nextIt.putExtra("personInfo", personInfo);
		nextIt.putExtra("isSitype", siType);
		// Request codes 21 and 22 mark office and no-office online claims; both are handled the
		// same on return.
		if (siType) {
			// 有参保所
			startActivityForResult(nextIt, 21);
		} else {
			// 无参保所
			startActivityForResult(nextIt, 22);
		}
	}

	/**
	 * 其它渠道认证
	 */
	private void startOtherChannelLogin() {
		// process() runs face verification for this person; on success the returned card code is
		// bound, and on error a filtered toast is shown.
		new FaceAuthTask(this, personInfo.getName(), personInfo.getIdCardNo()) {

			@Override
			protected void onVerified(String cardcode) {
				bindCardOtherChannel(cardcode);
			}

			@Override
			protected void onError(int code, String reason) {
				// Same filter as the API callbacks: only codes -9 to 9 with a non-empty reason
				// reach the user.
				if (code > -10 && code < 10 && StringUtils2.isNotEmpty(reason)) {
					Toast.makeText(LocalEcardEntryActivity.this, reason, Toast.LENGTH_LONG).show();
				}
			}
		}.process();
	}

	/**
	 * 绑定领卡信息
	 */
	private void bindCardOtherChannel(String cardCode) {
		CookieStore cookieStore = new CookieStore(this);
		EcardApi ecardApi = new ServiceBuilder<EcardApi>(this, HttpUrlStore.loadBaseHttpUrl(this), EcardApi.class)
				.setCookie(cookieStore).create();
		if (null == ecardApi) {
			return;
		}

		if (loadingDialog != null && !loadingDialog.isShow()) {
			loadingDialog.showLoading(null);
		}

		// Binding uses the person's record id, not the ID card number used by the earlier checks.
		ecardApi.getCardOtherChannel(personInfo.getId(), cardCode,
				new ApiCallback<PersonInfoEntity>(this, new TypeReference<PersonInfoEntity>() {
				}) {

					@Override
					public void onSuccess(int statusCode, List<Header> headers, PersonInfoEntity entity) {
						if (loadingDialog != null && loadingDialog.isShow()) {
							loadingDialog.hideLoading();
						}
						// A null entity hides the dialog but neither reports nor finishes, leaving
						// the user on this screen.
						if (entity != null) {
							// The server's entity replaces the local copy, so later syncs and the
							// returned result carry the updated card state.
							personInfo = entity;
							Toast.makeText(LocalEcardEntryActivity.this, "领卡成功！", Toast.LENGTH_LONG).show();
							// 如果选中参保人与之前保持一致，则将新参保人信息同步到选中参保人本地存储
							if (InsuranceStore.hasSelectedInsurance(LocalEcardEntryActivity.this)) {
								PersonInfoEntity currSelectInsurance = InsuranceStore.getInsurance(LocalEcardEntryActivity.this);
								// The selected-person cache is only overwritten when it holds this
								// same person, so another selected person stays untouched.
								if (personInfo.getId().equals(currSelectInsurance.getId())) {
									InsuranceStore.saveInsurance(LocalEcardEntryActivity.this, personInfo);
								}
							}
							// 如果领卡人为本人，则同步到本人信息本地存储
							if (String.valueOf(PersonRelation.self.ordinal()).equals(personInfo.getRelation())) {
								// Claiming for oneself raises the saved user level and stores the
								// insurance type code and name as auth extras.
								LoginModel.Instance(LocalEcardEntryActivity.this).saveUserLevel("l2");
								LoginModel.Instance(LocalEcardEntryActivity.this).saveAuthExtra(
										new AuthExtra(personInfo.getSiTypeCode(), personInfo.getSiTypeName()));
								// 本地存储的本人信息
								PersonInfoEntity selfInfo = InsuranceStore.getSelf(LocalEcardEntryActivity.this);
								// The stored self record is marked authenticated and copies the
								// office flag from the new entity.
								if (selfInfo != null) {
									selfInfo.setAuth(true);
									selfInfo.setSitype(personInfo.isSitype());
								}
								InsuranceStore.saveSelf(LocalEcardEntryActivity.this, selfInfo);
							}
							finishWithResult();
						}
					}

					@Override
					public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMessage, Throwable throwable) {
						if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(errorMessage)) {
							Toast.makeText(LocalEcardEntryActivity.this, errorMessage, Toast.LENGTH_LONG).show();
						}
						Logger.e(LocalEcardEntryActivity.class.getSimpleName(), errorMessage);
						if (loadingDialog != null && loadingDialog.isShow()) {
							loadingDialog.hideLoading();
						}
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// All four request codes end the same way: a successful child result replaces personInfo
		// and finishes this screen.
		switch (requestCode) {
		// 有参保所在线领卡
		case 21:
			// 无参保所在线领卡
		case 22:
			// Any other result code leaves this screen open so the user can try again.
			if (resultCode == Activity.RESULT_OK) {
				// Child screens return the person under the key "PersonInfoEntity", while
				// finishWithResult passes it on under "personInfoEntity"; the case differs.
				personInfo = (PersonInfoEntity) data.getSerializableExtra("PersonInfoEntity");
				finishWithResult();
			}
			break;
		// 有参保所其他方式领卡
		case 23:
			// 无参保所其他方式领卡
		case 24:
			if (resultCode == Activity.RESULT_OK) {
				personInfo = (PersonInfoEntity) data.getSerializableExtra("PersonInfoEntity");
				finishWithResult();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 关闭当前页面并返回调用页
	 */
	private void finishWithResult() {
		// In mode 0 the detail page is opened before finishing, and the caller still gets
		// RESULT_OK with the person.
		if (useMode == 0) {
			// 跳转到电子社保卡详情页面
			Intent intent = new Intent();
			intent.setClass(LocalEcardEntryActivity.this, LocalEcardInfoActivity.class);
			intent.putExtra("personInfo", personInfo);
			startActivity(intent);
		}
		// 返回领卡情况给调用页
		Intent result = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("personInfoEntity", personInfo);
		result.putExtras(bundle);
		// The caller receives the latest personInfo, from a child screen or from the bind
		// response.
		setResult(Activity.RESULT_OK, result);
		finish();
	}

}
