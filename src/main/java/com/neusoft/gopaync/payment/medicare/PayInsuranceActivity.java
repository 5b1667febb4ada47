/*
 * Shows the insurance share of an order passed in by Intent, then pays it by one of three
 * verification paths. loadIntentData copies the extras into fields, and initData shows the
 * getPubPayAmt and getSiPayAmt amounts and their sum. One pay button acts on `step`. Until the
 * EcardRouterTask reports routing it starts e-card signing through an external SDK, whose scene
 * result calls payWithInsuranceSign. After routing it opens a password or SMS dialog, chosen by
 * payMethod, which queryPayMethods sets from the server. Both payment calls end alike: a positive
 * own-pay amount returns the result to the caller with RESULT_OK, and anything else opens
 * PayResultActivity.
 */
package com.neusoft.gopaync.payment.medicare;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.base.ui.gridpwdview.GridPasswordView;
import com.neusoft.gopaync.base.ui.gridpwdview.PasswordType;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.RsaUtils;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.city.info.CityPrefs;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.ecard.api.EcardApi;
import com.neusoft.gopaync.ecard.data.ECardSignDto;
import com.neusoft.gopaync.ecard.data.ValidRequest;
import com.neusoft.gopaync.ecard.flow.EcardRouterTask;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.function.payment.payment.data.OrderPayment;
import com.neusoft.gopaync.function.payment.payment.data.OrderType;
import com.neusoft.gopaync.function.payment.payment.data.PaymentMethodAttributeEntity;
import com.neusoft.gopaync.function.payment.payment.data.WalletPayReqData;
import com.neusoft.gopaync.insurance.data.PersonInfoEntity;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.client.Header;

public class PayInsuranceActivity extends SiActivity {
	
	private TextView tnText;
	private TextView nameText;
	private RelativeLayout tcPayLayout;
	private TextView tcPayText;
	private RelativeLayout insuPayLayout;
	private TextView insuPayText;
	private TextView insuMoneyText;
	private TextView totalText;
	
	/**
	 * The one pay button. What its click does depends on step and payMethod, not on anything fixed
	 * at layout time.
	 */
	private TextView payText;
	private OrderType orderType;
	private PersonInfoEntity personInfo;
	private String orderId;
	private String tn;

	/**
	 * Read from the "OrderPayment" extra. initData, the SMS dialog, sendSms, both payment calls
	 * and goToResult all read its amounts, phone and order number.
	 */
	private OrderPayment orderPayment;

	/**
	 * Built on the first showPwdDialog call and then reused, so its title and amount are set only
	 * once.
	 */
	private Dialog pwdDialog;
	/** sms dialog */
	private Dialog smsDialog;
	/** timer */
	private Timer timer;
	/**
	 * Created for each successful SMS send and cancelled by the countdown, by the SMS dialog's
	 * dismiss listener or in onDestroy.
	 */
	private TimerTask timerTask;

	/** 验证方式 1：短信验证码 2：支付密码 */
    private int payMethod = 2;
    /** 再次发送验证码等待时间 */
	private int countdown = 60;
	/**
	 * Takes countdown ticks posted from the Timer thread and updates sendButton on the thread that
	 * created it.
	 */
	private Handler timerHandler;
    /**  发送短信按钮 */
	private Button sendButton;
	/**
	 * Shared by every network call here. Each call shows it only if it is not already showing, and
	 * each callback hides it on both success and failure.
	 */
	private LoadingDialog2 progressDialog;
	/**
	 * Passed through unchanged to PayResultActivity as the "activity" extra.
	 */
	private Class activityClass = null;
	/**
	 * 1 until the router task calls onRouted, then 2. It decides whether the pay button signs the
	 * e-card or opens a verification dialog.
	 */
	private int step = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_insu);
		
		initView();
		
		initData();
		// loadIntentData may already have called finish() because orderId was empty. Returning
		// here keeps a closing screen from wiring click events or starting the router check.
		if (isFinishing()) {
			return;
		}
		
		initEvent();
		
		initHandler();
	}
	
	@Override
	protected void initView() {
		tnText = (TextView) findViewById(R.id.textViewTn);
		nameText = (TextView) findViewById(R.id.textViewName);
		tcPayLayout = (RelativeLayout) findViewById(R.id.layoutTcPay);
		tcPayText = (TextView) findViewById(R.id.textViewTcPay);
		insuPayLayout = (RelativeLayout) findViewById(R.id.layoutInsuPay);
		insuPayText = (TextView) findViewById(R.id.textViewInsuPay);
		insuMoneyText = (TextView) findViewById(R.id.textViewInsuMoney);
		totalText = (TextView) findViewById(R.id.textViewTotal);
		payText = (TextView) findViewById(R.id.textViewPay);
		progressDialog = LoadingDialog2.createProgrssDialog(this);
	}

	@Override
	protected void initData() {
		loadIntentData();
		// Same guard as in onCreate, so a finishing screen does not fill its views from missing
		// data.
		if (isFinishing()) {
			return;
		}
		ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		}, getResources().getString(R.string.activity_payinsu_title));
		
		// A null tn leaves whatever text the layout defines.
		if (tn != null)tnText.setText(tn);
		
		// An order type other than these three leaves nameText as the layout defines it.
		if (orderType == OrderType.register){
			nameText.setText(getString(R.string.activity_home_order_title_reg));
		}else if (orderType == OrderType.recipe){
			nameText.setText(getString(R.string.activity_home_order_title_cli));
		}else if(orderType == OrderType.medicineScan){ //药品收款
			nameText.setText(getString(R.string.activity_home_order_title_drug));
		}

		// Going through Float.toString before BigDecimal keeps the short decimal form. For example
		// 12.3f becomes 12.3 rather than the exact binary value that new BigDecimal(float) would
		// give.
		insuMoneyText.setText(getString(R.string.activity_payonline_insu_money) + "："
				+ StringUtils2.getBigDecimalString(new BigDecimal(Float.toString(orderPayment.getPrePayBalance())))
		);

		// 统筹或个人账户金额为空时按0计算
		BigDecimal totalMoney = BigDecimal.ZERO;
		// Each amount is added only when not null. For example a getPubPayAmt of 30.5 and a null
		// getSiPayAmt give a total of 30.5.
		if (orderPayment.getPubPayAmt() != null) {
			totalMoney = totalMoney.add(new BigDecimal(Float.toString(orderPayment.getPubPayAmt())));
		}
		if (orderPayment.getSiPayAmt() != null) {
			totalMoney = totalMoney.add(new BigDecimal(Float.toString(orderPayment.getSiPayAmt())));
		}
		String totalMoneyStr = StringUtils2.getBigDecimalStringPrice(totalMoney);

		// The row is hidden when the amount is null or numerically zero. compareTo is used so that
		// 0.0 and 0 both count as zero whatever their scale.
		if(orderPayment.getPubPayAmt() != null){
			if (new BigDecimal(Float.toString(orderPayment.getPubPayAmt())).compareTo(BigDecimal.ZERO) == 0){
				tcPayLayout.setVisibility(View.GONE);
			}else {
				tcPayLayout.setVisibility(View.VISIBLE);
				tcPayText.setText(StringUtils2.getBigDecimalStringPrice(new BigDecimal(Float.toString(orderPayment.getPubPayAmt()))));
			}
		}else {
			tcPayLayout.setVisibility(View.GONE);
		}

		if(orderPayment.getSiPayAmt() != null){
			if (new BigDecimal(Float.toString(orderPayment.getSiPayAmt())).compareTo(BigDecimal.ZERO) == 0){
				insuPayLayout.setVisibility(View.GONE);
			}else {
				insuPayLayout.setVisibility(View.VISIBLE);
				insuPayText.setText(StringUtils2.getBigDecimalStringPrice(new BigDecimal(Float.toString(orderPayment.getSiPayAmt()))));
			}
		}else{
			insuPayLayout.setVisibility(View.GONE);
		}

		// The total is shown even when both rows above are hidden, and it then reads as zero.
		totalText.setText((totalMoneyStr));
	}

	@Override
	protected void initEvent() {
		payText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before routing finishes, every click restarts e-card signing instead of opening
				// a dialog.
				if (step == 1){
					signEcard();
				}else {
					// payMethod starts at 2, so the password dialog opens even if queryPayMethods
					// has not answered. Any value other than 1 or 2 makes the click do nothing.
					if(payMethod == 2) showPwdDialog();
					else if(payMethod == 1) showSmsDialog();
				}
			}
		});
		// Starts routing as soon as the screen opens. onRouted later moves step to 2.
		runRouterCheck();
	}

	/**
	 * 读取本页原始数据
	 */
	private void loadIntentData() {
		Intent oldIntent = getIntent();
		if (oldIntent == null) {
			return;
		}
		// These extra keys must match the ones the starting activity puts.
		activityClass = (Class) oldIntent.getSerializableExtra("activity");
		orderType = (OrderType) oldIntent.getSerializableExtra("orderType");
		orderId = oldIntent.getStringExtra("orderId");
		tn = oldIntent.getStringExtra("tn");
		personInfo = (PersonInfoEntity) oldIntent.getSerializableExtra("personInfoEntity");
		orderPayment = (OrderPayment) oldIntent.getSerializableExtra("OrderPayment");
		// Only orderId is checked. An empty one cancels the screen at once, and the other extras
		// may still be null.
		if (StringUtils2.isEmpty(orderId)) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		// The result must be set before super.onBackPressed, which finishes the activity.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling here stops countdown ticks from reaching timerHandler after the screen is
		// gone.
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		if(timerTask != null){
			timerTask.cancel();
			timerTask = null;
		}
		super.onDestroy();
	}

	//*********************************************************************************
	// 路由检查
	//*********************************************************************************
	/**
	 * 路由完成后进入第二步并查询验证方式
	 */
	private void runRouterCheck()
	{
			// Overrides only the onRouted hook. Once routing succeeds it switches the pay button
			// to the verification dialogs and fetches which one to use.
			EcardRouterTask routerTask = new EcardRouterTask(this, personInfo) {
				@Override
				protected void onRouted() {
					step = 2;
					queryPayMethods();
				}
			};
			routerTask.startRouter();
	}


	//*********************************************************************************
	// 电子社保卡签名流程
	//*********************************************************************************
	private void signEcard(){
		// A new CookieStore and API client are built for each request, as in every network method
		// here.
		CookieStore cookieStore = new CookieStore(this);
		EcardApi mEcardApi = new ServiceBuilder<EcardApi>
				(this, HttpUrlStore.loadBaseHttpUrl(this), EcardApi.class).setCookie(cookieStore).create();
		if (mEcardApi == null){
			return;
		}
		String cityId = CityPrefs.getCityId(this);
		// Integer.parseInt throws if the stored city id is not numeric, before any request is
		// made.
		personInfo.setCityId(Integer.parseInt(cityId));
		ECardSignDto mEcardSignDto = new ECardSignDto();
		mEcardSignDto.setCityId(cityId);
		mEcardSignDto.setIdNo(personInfo.getIdCardNo());
		mEcardSignDto.setName(personInfo.getName());
		mEcardSignDto.setSignNo(personInfo.getMgwId());
		//显示进度条

		if(progressDialog != null && !progressDialog.isShow()){
			progressDialog.showLoading(null);
		}
		// The returned string is used as a query string: it is appended after "?" to the URL the
		// SDK is started with.
		mEcardApi.getSign("5",mEcardSignDto, new ApiCallback<String>(this, String.class) {
			@Override
			public void onSuccess(int statusCode, List<Header> headers, String response) {
				if (progressDialog != null && progressDialog.isShow()) {
					progressDialog.hideLoading();
				}

				// An empty response only hides the loading dialog, and nothing else happens.
				if (StringUtils2.isNotEmpty(response)) {
					hc.mhis.paic.com.essclibrary.EsscSession.getInstance().startSdk(PayInsuranceActivity.this,
							com.pingan.ai.request.biap.BiapApi.getInstance().getLogoutValidatePwd() + "?" + response,
							new hc.mhis.paic.com.essclibrary.b.ResultListener() {
						@Override
						public void onResult(String signCallBack) {}

						@Override
						public void onSceneResult(String sceneResult) {
							// 场景类型为004时关闭SDK并发起支付
							JSONObject obj = JSONObject.parseObject(sceneResult);
							String s = obj.getString("sceneType");
							String busiSeq = obj.getString("busiSeq");
							// Only scene type "004" closes the SDK and pays, passing the person's
							// getMgwId as signNo and busiSeq from the scene JSON. Other scene
							// types are ignored.
							if ("004".equals(s)) {
								hc.mhis.paic.com.essclibrary.EsscSession.getInstance().closeSDK();
								payWithInsuranceSign(personInfo.getMgwId(), busiSeq);
							}
						}
					}, hc.mhis.paic.com.essclibrary.EsscSession.getInstance().getColor());
				}
			}

			@Override
			public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMsg, Throwable localThrowable) {
				// Only error codes strictly between -10 and 10 that carry a message are toasted.
				// All failures are logged.
				if(errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(errorMsg)) {
					Toast.makeText(PayInsuranceActivity.this, errorMsg, Toast.LENGTH_LONG).show();
				}
				Logger.e(PayInsuranceActivity.class, errorMsg);
				if (progressDialog != null && progressDialog.isShow()) {
					progressDialog.hideLoading();
				}
			}
		});
	}

	//*********************************************************************************
	// 验证方式查询
	//*********************************************************************************
		private void queryPayMethods() {
		CookieStore cookieStore = new CookieStore(this);
		PayOnlineActivity.PaymentApi mPerson = new ServiceBuilder<PayOnlineActivity.PaymentApi>
				(this, HttpUrlStore.loadBaseHttpUrl(PayInsuranceActivity.this), PayOnlineActivity.PaymentApi.class).setCookie(cookieStore).create();
		if (mPerson == null) {
			return;
		}
		if(progressDialog != null && !progressDialog.isShow()){
			progressDialog.showLoading(null);
		}
		// Sends the city id, the person's getSiTypeCode and the fixed value "2", and expects a
		// list of method entries back.
		mPerson.getVerifyMethod(CityPrefs.getCityId(this),personInfo.getSiTypeCode(),"2", new ApiCallback<List<PaymentMethodAttributeEntity>>(this, new TypeReference<List<PaymentMethodAttributeEntity>>() {}) {
			@Override
			public void onSuccess(int statusCode, List<Header> headers, List<PaymentMethodAttributeEntity> response) {
				if (progressDialog != null && progressDialog.isShow()) {
					progressDialog.hideLoading();
				}
				if(response != null){

					// The last matching entry wins. Ids [1, 2] give payMethod 2, while [2, 1] give
					// 1. Entries with other ids, or an empty list, leave the current value.
					for (PaymentMethodAttributeEntity method : response) {
						if (method.getId().toString().equals("1")){
							payMethod = 1;
						}
						if (method.getId().toString().equals("2")){
							payMethod = 2;
						}
					}
				}
			}

			@Override
			public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMsg, Throwable localThrowable) {
				Logger.e(PayInsuranceActivity.class, errorMsg);
				if (progressDialog != null && progressDialog.isShow()) {
					progressDialog.hideLoading();
				}
				// On failure it falls back to 2, so the password dialog is used.
				payMethod = 2;
			}
		});
	}
	/**
	 * 输入支付密码
	 *
	 */
	private void showPwdDialog() {
			// Everything inside this block runs only once per activity. Later calls just reapply
			// the soft input mode and show the dialog again.
			if (pwdDialog == null) {
				pwdDialog = new Dialog(this, R.style.no_title_dialog_bg);
				// 点击空白处不会消失
				pwdDialog.setCanceledOnTouchOutside(false);
				// 获取屏幕大小信息
				DisplayMetrics dm = this.getResources().getDisplayMetrics();
				// The window is 80% of the screen width, so a 1080 px wide screen gives 864 px,
				// and its height wraps the content.
				Window dialogWindow = pwdDialog.getWindow();
				// 设置显示位置
				WindowManager.LayoutParams lp = dialogWindow.getAttributes();
				// 窗口宽
				lp.width = (int)(dm.widthPixels * 0.8);
				// 窗口高
				lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
				// 透明度
				lp.alpha = 1.0f;


				lp.gravity = Gravity.CENTER;

				// 设置显示位置
				dialogWindow.setAttributes(lp);

				pwdDialog.setContentView(R.layout.view_dialog_insu_gridpwd);
				final GridPasswordView pswView = (GridPasswordView) pwdDialog.findViewById(R.id.gridPwdView);
				pswView.setPasswordType(PasswordType.NUMBER);
				pswView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener(){
					@Override
					public void onTextChanged(String psw) {
						// Six digits submit at once. Dismissing first makes the dismiss listener
						// clear the grid before payment starts, and onInputFinish is left empty.
						if(psw.length() == 6){
							pwdDialog.dismiss();
							payWithWallet(psw,null);
						}
					}

					@Override
					public void onInputFinish(String psw) {

					}
				});

				TextView titleText = (TextView)pwdDialog.findViewById(R.id.textViewContent);

				if (orderType == OrderType.register){
					titleText.setText(getString(R.string.activity_home_order_title_reg));
				}else if (orderType == OrderType.recipe){
					titleText.setText(getString(R.string.activity_home_order_title_cli));
				}else if(orderType == OrderType.medicineScan){ //药品收款
					titleText.setText(getString(R.string.activity_home_order_title_drug));
				}

				TextView textViewAmount = (TextView)pwdDialog.findViewById(R.id.textViewAmount);

				// Copies the total already formatted in initData rather than recomputing it.
				textViewAmount.setText(totalText.getText());

				ImageView closeView = (ImageView) pwdDialog.findViewById(R.id.imageViewClose);
				closeView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						pwdDialog.dismiss();
					}
				});

				// Clears the entered digits on every dismiss, whether by the close icon or by
				// submitting. It hides the keyboard now and again 200 ms later on a Handler bound
				// to the main thread.
				pwdDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						hideSoftInput();
						pswView.clearPassword();

						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								hideSoftInput();
							}
						}, 200);
					}
				});
			}
		// Asks for the soft keyboard on every show, not only on the first build.
		pwdDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

			 pwdDialog.show();
	}
	/**
	 * 输入短信验证码
	 *
	 */
	private void showSmsDialog() {
		// Only the window setup is cached. The content view below is set again on each call, so
		// the views, listeners and sendButton are bound fresh every time.
		if (smsDialog == null) {
			smsDialog = new Dialog(this, R.style.no_title_dialog_bg);
			// 点击空白处不会消失
			smsDialog.setCanceledOnTouchOutside(false);

			// 获取屏幕大小信息
			DisplayMetrics dm = this.getResources().getDisplayMetrics();
			Window dialogWindow = smsDialog.getWindow();
			// 设置显示位置
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			// 窗口宽
			lp.width = (int)(dm.widthPixels * 0.8);
			// 窗口高
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			// 透明度
			lp.alpha = 1.0f;


			lp.gravity = Gravity.CENTER;

			// 设置显示位置
			dialogWindow.setAttributes(lp);
		}
		smsDialog.setContentView(R.layout.view_dialog_insu_gridsms);

		TextView phoneText = (TextView)smsDialog.findViewById(R.id.textViewPhone);
		phoneText.setText(getString(R.string.insurance_phone_hint) + StringUtils2.getMaskedMobileNo(orderPayment.getPhone()));

		sendButton = (Button)smsDialog.findViewById(R.id.buttonSend);
		// The button stays disabled until sendSms re-enables it on failure or the countdown
		// reaches zero.
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 控制按钮不可点击
				sendButton.setClickable(false);
				sendButton.setText("短信发送中");

				sendSms();
			}
		});

		final GridPasswordView smsView = (GridPasswordView) smsDialog.findViewById(R.id.gridSmsView);
		smsView.setPasswordVisibility(true);
		smsView.setPasswordType(PasswordType.NUMBER);
		smsView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener(){
			@Override
			public void onTextChanged(String psw) {
				// Six digits submit the SMS code at once, with no password.
				if(psw.length() == 6){
					hideSoftInput();
					smsDialog.dismiss();
					payWithWallet(null,psw);
				}
			}

			@Override
			public void onInputFinish(String psw) {

			}
		});

		ImageView closeView = (ImageView) smsDialog.findViewById(R.id.imageViewClose);
		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftInput();
				smsDialog.dismiss();
			}
		});

		smsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				smsView.clearPassword();
				// Stops the countdown on dismiss and makes the button clickable again, though its
				// label keeps the last countdown text.
				if(timer != null) timer.cancel();
				sendButton.setClickable(true);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						hideSoftInput();
					}
				}, 200);
			}
		});
		smsDialog.show();

	}
	@SuppressLint("HandlerLeak")
	public void initHandler() {
		// A Handler built without a Looper binds to the current thread. initHandler runs from
		// onCreate, so handleMessage runs on the main thread and may touch views.
		timerHandler = new Handler() {
			String resendFormat = getResources().getString(R.string.insurance_addmod_sms_btn_resend);

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// msg.what is the seconds left, put into the resend format. At 0 the timer is
				// cancelled and the plain send label and clickability come back.
				sendButton.setText(MessageFormat.format(resendFormat, msg.what));
				if (msg.what == 0) {
					timer.cancel();
					sendButton.setText(getResources().getString(R.string.insurance_addmod_sms_btn_send));
					sendButton.setClickable(true);
				}
			}

		};
	}


	/**
	 * 发送短信
	 */
	private void sendSms() {
		// Both early exits put the button back to its clickable send state, because the click
		// handler disabled it.
		if(orderPayment == null){
			sendButton.setClickable(true);
			sendButton.setText(R.string.activity_payonline_sendsms);
			return;
		}
		final String phone = orderPayment.getPhone();
		if(StringUtils2.isEmpty(phone)){
			sendButton.setClickable(true);
			sendButton.setText(R.string.activity_payonline_sendsms);
			Toast.makeText(this, R.string.activity_payonline_phone_none, Toast.LENGTH_LONG).show();
			return;
		}

		CookieStore cookieStore = new CookieStore(this);
		// This client gets setTimeout(10 * 60), unlike the other clients here, which set no
		// timeout.
		PayOnlineActivity.PaymentApi mPerson = new ServiceBuilder<PayOnlineActivity.PaymentApi>(
				this, HttpUrlStore.loadBaseHttpUrl(this), PayOnlineActivity.PaymentApi.class).setTimeout(10 * 60).setCookie(cookieStore).create();
		if(mPerson == null) return;

		mPerson.sendSMS(phone, new ApiCallback<Boolean>(this, Boolean.class) {
			@Override
			public void onSuccess(int statusCode, List<Header> headers, Boolean result) {
				// The timer is created only after the server answers, so a failed request never
				// starts a countdown.
				timer = new Timer();
				timerTask = new TimerTask() {
					// Starting from countdown = 60, the task sends 60, 59 … 0, which is 61 ticks
					// one second apart. After sending 0, count becomes -1 and the task cancels
					// itself.
					int count = countdown;

					@Override
					public void run() {
						Message msg = new Message();
						msg.what = count--;
						timerHandler.sendMessage(msg);
						if (count < 0) {
							this.cancel();
						}
					}
				};

				// A false result still runs the countdown, and only the toast differs.
				if(result){
					Toast.makeText(PayInsuranceActivity.this, MessageFormat.format(getResources().getString(R.string.insurance_addmod_sms_success), StringUtils2.getMaskedMobileNo(phone)), Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(PayInsuranceActivity.this, getResources().getString(R.string.insurance_addmod_sms_failure), Toast.LENGTH_LONG).show();
				}
				// A delay of 0 sends the first tick, 60, at once, then one tick each 1000 ms.
				timer.schedule(timerTask, 0, 1000);
			}

			@Override
			public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMsg, Throwable localThrowable) {
				sendButton.setClickable(true);
				sendButton.setText(R.string.activity_payonline_sendsms);

				if(errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(errorMsg)) {
					Toast.makeText(PayInsuranceActivity.this, errorMsg, Toast.LENGTH_LONG).show();
				}
				Logger.e(PayInsuranceActivity.class.getSimpleName(), errorMsg);
			}
		});
	}

	private void payWithWallet(String pwdString,String smsString) {
		try{
			// Pauses the calling thread for 500 ms before the request is built. An interrupt is
			// ignored and the payment goes ahead.
			Thread.sleep(500);
		}catch (InterruptedException e){

		}
		CookieStore cookieStore = new CookieStore(this);
		PayOnlineActivity.PaymentApi service = new ServiceBuilder<PayOnlineActivity.PaymentApi>(
				this, HttpUrlStore.loadBaseHttpUrl(this), PayOnlineActivity.PaymentApi.class).setCookie(cookieStore).create();
		if(service == null) return;
		//显示进度条
		if(progressDialog != null && !progressDialog.isShow()){
			progressDialog.showLoading(null);
		}
		WalletPayReqData requestData = new WalletPayReqData();
		requestData.setOrderType(orderType);
		requestData.setOrderId(orderId);
		if(orderType == OrderType.medicineScan){ //药品收款
			requestData.setMgwUploadOrderNo(orderPayment.getOrderNo());
		}
		requestData.setPhone(orderPayment.getPhone());
		// The dialogs pass exactly one of the two values: password with null SMS, or null password
		// with an SMS code.
		if(smsString != null){
			requestData.setSmsCode(smsString);
		}

		if(pwdString != null){
			// The password is RSA-encrypted with RsaUtils before it is sent, while the SMS code is
			// sent as entered.
			requestData.setPassword(RsaUtils.encryptByRSA(pwdString));
		}

		service.payment(requestData, new ApiCallback<OrderPayment>(this, new TypeReference<OrderPayment>() {}) {
			@Override
			public void onSuccess(int statusCode, List<Header> headers, OrderPayment result) {
				if (progressDialog != null && progressDialog.isShow()) {
					progressDialog.hideLoading();
				}
				// 传递数据，并且进入下一步
				if (result != null) {
					// A positive getOwnPayAmt returns the server's OrderPayment to the caller
					// under "OrderPayment" with RESULT_OK. Zero or less opens the result screen. A
					// null result only hides the loading dialog.
					if (result.getOwnPayAmt() > 0) {
						Intent data = new Intent();
							Bundle bundle = new Bundle();
							bundle.putSerializable("OrderPayment", result);
							data.putExtras(bundle);
							setResult(RESULT_OK, data);
							finish();
					} else {
						goToResult();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMsg, Throwable localThrowable) {
				if (progressDialog != null && progressDialog.isShow()) {
					progressDialog.hideLoading();
				}
				if(errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(errorMsg)) {
					// An error message of exactly "1" is not shown. Other messages from codes
					// between -10 and 10 are toasted.
					if(!"1".equals(errorMsg)){
						Toast.makeText(PayInsuranceActivity.this, errorMsg, Toast.LENGTH_LONG).show();
					}
				}else{
					// Codes outside that range, or an empty message, show a generic payment-failed
					// toast.
					showToast("对不起，支付失败，请重试");
				}
				Logger.e(PayInsuranceActivity.class, errorMsg);

			}
		});
	}

	/**
	 * Called only from the SDK scene callback, with the person's getMgwId as sign and the scene's
	 * busiSeq. It sends these in a ValidRequest instead of a phone number, password or SMS code.
	 */
	private void payWithInsuranceSign(String sign, String signCallBack) {
		CookieStore cookieStore = new CookieStore(this);
		EcardApi service = new ServiceBuilder<EcardApi>(
				this, HttpUrlStore.loadBaseHttpUrl(this), EcardApi.class).setCookie(cookieStore).create();
		if(service == null) return;
		//显示进度条
		if(progressDialog != null && !progressDialog.isShow()){
			progressDialog.showLoading(null);
		}
		WalletPayReqData requestData = new WalletPayReqData();
		requestData.setOrderType(orderType);
		requestData.setOrderId(orderId);
		if(orderType == OrderType.medicineScan){ //药品收款
			requestData.setMgwUploadOrderNo(orderPayment.getOrderNo());
		}
		ValidRequest vr = new ValidRequest();
		vr.setSignNo(sign);
		vr.setBusiSeq(signCallBack);
		requestData.setValidRequest(vr);

		// Handles success and failure in the same way as payWithWallet.
		service.paymentInsBu(requestData, new ApiCallback<OrderPayment>(this, new TypeReference<OrderPayment>() {}) {
			@Override
			public void onSuccess(int statusCode, List<Header> headers, OrderPayment result) {
				if (progressDialog != null && progressDialog.isShow()) {
					progressDialog.hideLoading();
				}
				// 传递数据，并且进入下一步
				if (result != null) {
					if (result.getOwnPayAmt() > 0) {
						Intent data = new Intent();
						Bundle bundle = new Bundle();
						bundle.putSerializable("OrderPayment", result);
						data.putExtras(bundle);
						setResult(RESULT_OK, data);
						finish();
					} else {
						goToResult();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMsg, Throwable localThrowable) {
				if (progressDialog != null && progressDialog.isShow()) {
					progressDialog.hideLoading();
				}
				if(errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(errorMsg)) {
					if(!"1".equals(errorMsg)){
						Toast.makeText(PayInsuranceActivity.this, errorMsg, Toast.LENGTH_LONG).show();
					}
				}else{
					showToast("对不起，支付失败，请重试");
				}
				Logger.e(PayInsuranceActivity.class, errorMsg);

			}
		});
	}

	/**
	 * Builds the result screen's extras from the displayed tn and order name and the order total.
	 * Calling finish keeps this screen from being reached again with Back.
	 */
	private void goToResult() {
		Intent intent = new Intent();
		intent.putExtra("tn", tnText.getText().toString().trim());
		intent.putExtra("orderName", nameText.getText().toString().trim());
		intent.putExtra("orderAmt",StringUtils2.getBigDecimalStringPrice(new BigDecimal(orderPayment.getTotalAmt())));
		intent.putExtra("activity",activityClass);
		intent.setClass(PayInsuranceActivity.this, PayResultActivity.class);
		startActivity(intent);
		finish();
	}
}
