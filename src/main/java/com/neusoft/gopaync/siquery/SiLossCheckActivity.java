/*
 * Reports a loss for the person in the "Aid" intent extra after the user retypes a four-digit code
 * that the app generates and shows on screen. If the typed code matches, a request is sent and a
 * loading dialog runs until the reply. On success, a dialog appears, and a Timer fires after three
 * seconds. The Timer passes a message to a main-thread Handler, which closes the dialog and opens
 * HomeActivity with FLAG_ACTIVITY_CLEAR_TOP. onDestroy cancels any pending timer.
 */
package com.neusoft.gopaync.siquery;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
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
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.home.HomeActivity;
import com.neusoft.gopaync.siquery.data.SiQueryApi;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.client.Header;

public class SiLossCheckActivity extends SiActivity {
	private TextView verifyText;
	private EditText codeInput;
	private Button submitButton;
	private LoadingDialog2 loadingDialog;
	private String verifyCode;
	private String aid;
	private Dialog successDialog;
	private Timer timer;
	private TimerTask timerTask;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_si_loss_check);
		initView();
		initData();
		initEvent();
		// The handler is created last, but it is used only after a submit succeeds, so it exists
		// by the time the timer fires.
		initHandler();
	}

	@Override
	protected void initView() {
		codeInput = (EditText) findViewById(R.id.editTextCode);
		verifyText = (TextView) findViewById(R.id.textViewVerify);
		submitButton = (Button) findViewById(R.id.buttonSubmit);
		loadingDialog = LoadingDialog2.createProgrssDialog(this);
	}

	@Override
	protected void initData() {
		loadAidFromIntent();
		
		ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				}, getResources().getString(R.string.activity_si_loss_title));
	}

	@Override
	protected void initEvent() {
		refreshVerifyCode();

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (validateVerifyCode()) {
					loadingDialog.showLoading(null);
					submitLoss();
				}
			}
		});

		verifyText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshVerifyCode();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling here means no message reaches the handler after the activity is gone.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		
		super.onDestroy();
	}
	
	@SuppressLint("HandlerLeak")
	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (successDialog != null) {
					// The message arrives from the timer thread, and this Handler, created in
					// onCreate on the main thread, runs it on the main thread, where dialogs and
					// activities may be touched.
					timer.cancel();
					successDialog.dismiss();

					Intent intent = new Intent();
					intent.setClass(SiLossCheckActivity.this,
							HomeActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					SiLossCheckActivity.this.startActivity(intent);
				}
			}
		};
	}
	
	/**
	 * 获取个人编号
	 */
	private void loadAidFromIntent() {
		Intent intent = getIntent();
		if (intent == null) {
			return;
		}
		aid = intent.getStringExtra("Aid");
		// An empty extra makes the activity finish; unlike the other screen, it shows no toast.
		if (StringUtils2.isEmpty(aid)) {
			finish();
		}
	}
	
	/**
	 * 刷新验证码
	 */
	private void refreshVerifyCode() {
		// Adding 10000 and dropping the first character keeps leading zeros. Example: a random
		// value of 0.1234 gives 1233, then 11233, then "1233". Codes range from "0000" to "9998".
		verifyCode = String.valueOf((int) (Math.random() * 9999) + 10000)
				.substring(1);
		if (verifyText != null) {
			verifyText.setText(verifyCode);
		}
	}
	
	/**
	 * 验证输入的验证码的格式
	 */
	protected boolean validateVerifyCode() {
		boolean isValid = true;

		String verify = codeInput.getText().toString().trim();

		boolean isResult01 = false;
		boolean isResult02 = false;

		isResult01 = StringUtils2.isNotEmpty(verify);

		// The input must satisfy StringUtils2.isExtraLenghNum with 4 and also equal the code
		// currently on screen. After a refresh, only the new code matches.
		isResult02 = StringUtils2.isExtraLenghNum(verify, 4)
				&& verify.equals(verifyCode);

		// An empty input and a wrong code each get their own toast, and both make the method
		// return false.
		if (!isResult01) {
			Toast.makeText(this, getString(R.string.error_account_no_verify),
					Toast.LENGTH_LONG).show();
			isValid &= false;
		} else if (!isResult02) {
			Toast.makeText(this,
					getString(R.string.error_account_error_verify),
					Toast.LENGTH_LONG).show();
			isValid &= false;
		}

		return isValid;
	}
	
	private void submitLoss() {
		CookieStore cookieStore = new CookieStore(this);
		SiQueryApi siQueryApi = new ServiceBuilder<SiQueryApi>(this,
				HttpUrlStore.loadBaseHttpUrl(this), SiQueryApi.class)
				.setCookie(cookieStore).create();

		// If the service cannot be built, the method returns, and the loading dialog that the
		// click handler showed is not hidden here.
		if (siQueryApi == null) {
			return;
		}

		ApiCallback<String> callback = new ApiCallback<String>(this,
				String.class) {
			@Override
			public void onSuccess(int statusCode, List<Header> headers,
					String ok) {
				if (loadingDialog != null && loadingDialog.isShow()) {
					loadingDialog.hideLoading();
				}
				showSuccessDialog();
			}

			@Override
			public void onFailure(int statusCode, List<Header> headers,
					int errorCode, String message, final Throwable throwable) {
				// Failures keep the user on this screen with the same code, so they can submit
				// again.
				if (errorCode > -10 && errorCode < 10
						&& StringUtils2.isNotEmpty(message)) {
					Toast.makeText(SiLossCheckActivity.this, message,
							Toast.LENGTH_LONG).show();
				}
				Logger.e(SiLossCheckActivity.class.getSimpleName(), message);

				if (loadingDialog != null && loadingDialog.isShow()) {
					loadingDialog.hideLoading();
				}
			}
		};

		siQueryApi.submitLoss(aid, callback);
	}
	
	/**
	 * 显示提交挂失后的成功对话框
	 */
	private void showSuccessDialog() {
		// The dialog is built once and reused for later successes; touching outside it does not
		// close it.
		if (successDialog == null) {
			successDialog = new Dialog(this, R.style.bottomup_dialog);
			successDialog.setCanceledOnTouchOutside(false);
			Window successWindow = successDialog.getWindow();
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.alpha = 0.85f;
			lp.gravity = Gravity.CENTER;
			successWindow.setAttributes(lp);
			successDialog.setContentView(R.layout.view_dialog_loss_success);
		}
		
		// Any earlier timer is cancelled first, so only the latest success triggers the move to
		// HomeActivity.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		timerTask = new TimerTask() {
			
			@Override
			public void run() {
				Message message = new Message();
				message.what = 0;
				handler.sendMessage(message);
			}
		};
		// Fires once, 3000 ms from now, and is not repeated.
		timer.schedule(timerTask, 3000);
		successDialog.show();
	}
}
