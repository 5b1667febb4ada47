/*
 * Collects feedback text and an optional contact, validates them, and posts them with device and
 * app details to one of two endpoints chosen by login state. submitFeedback builds the request and
 * stores it in a field that the submit methods read. Their callbacks hide the loading dialog and,
 * on an "OK" reply, show a success dialog. A Timer task created in initData fires two seconds
 * later and posts to the Handler made in initEvent, which closes the dialog and leaves the screen.
 * onDestroy cancels both so that nothing fires after the activity ends.
 */
package com.neusoft.gopaync.aboutus;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.aboutus.data.FeebackRequestData;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.city.info.CityPrefs;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.client.Header;
import retrofit.http.Body;
import retrofit.http.POST;

public class FeedbackActivity extends SiActivity {
	private EditText contentEdit;
	private EditText contactsEdit;
	private Button submitButton;
	private LoadingDialog2 loadingDialog;
	private Dialog successDialog;
	private Timer timer;
	private TimerTask timerTask;
	private Handler handler;
	/**
	 * Built fresh on each submit and read by whichever submit method runs.
	 */
	private FeebackRequestData requestData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initView();
		initData();
		initEvent();
	}	
	
	@Override
	protected void initView(){
		contentEdit = (EditText)super.findViewById(R.id.editTextContent);
		contactsEdit = (EditText)super.findViewById(R.id.editTextContacts);
		submitButton =  (Button)super.findViewById(R.id.buttonSubmit);
		loadingDialog = LoadingDialog2.createProgrssDialog(this);
	}

	@Override
	protected void initData(){
	    ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
	    }, getResources().getString(R.string.activity_feedback_title));
		
		// The task posts to handler, which is only assigned in initEvent; onCreate runs initEvent
		// before any submit can happen, so handler is set by the time the task runs.
		timer = new Timer();  
        timerTask = new TimerTask() {  
			@Override
			public void run() {
                Message message = new Message();
                message.what = 0;
                handler.sendMessage(message);
			} 
        };
	}
	
	@Override
	@SuppressLint("HandlerLeak")
	protected void initEvent(){
        // Created on the UI thread, so messages sent from the Timer thread are handled there,
        // where dialogs and navigation may be touched.
        handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Acts only once a success dialog exists: it stops the timer, closes the dialog,
				// then runs the back handling to leave the screen.
				if (successDialog != null) {
					timer.cancel();
					successDialog.dismiss();
		    		onBackPressed();
				}
			}
        };
        
		// 按钮事件
		submitButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				if (validateInput()) {
					submitFeedback();
				}
			}
		});		
		
		// 页面启动时，不允许输入框自动获得焦点
		submitButton.requestFocus();
	}	
	
	@Override
	public void onBackPressed() {
		beforeBackPressed();
		super.onBackPressed();
	}	
	
	/**
	 * 检查输入项
	 */
	protected boolean validateInput(){
		// The content must be non-empty and its strLength value at most 400; the contacts field
		// may be empty.
		boolean result = false;
		boolean isNotEmpty = false;
		int sumLength = 0;
		
		String content = contentEdit.getText().toString().trim();
		String contacts = contactsEdit.getText().toString().trim();
		
		// 必须内容不为空
		isNotEmpty = StringUtils2.isNotEmpty(content);
		StringUtils2.isNotEmpty(contacts);
		if (!isNotEmpty) {
			Toast.makeText(this, getString(R.string.activity_feedback_err_content_empty), Toast.LENGTH_LONG).show();
		} else {
	    	sumLength = StringUtils2.strLength(content); 
	    	if (sumLength > 400) {
	    		String message = getResources().getString(R.string.activity_feedback_err_length);
	    		// The overflow is halved and rounded up; for example, a length of 405 gives
	    		// (405-400+1)/2 = 3 in the message.
	    		int overlengths = (sumLength-400+1)/2;
	    		message = String.format(message, String.valueOf(overlengths));
	    		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	    	}
		}
		// Empty content leaves sumLength at 0, so only isNotEmpty decides the result; a failed
		// length check has already shown its toast.
		result = (isNotEmpty && (sumLength<=400));
		return result;
	}
	
	/**
	 * 提交反馈
	 */
	private void submitFeedback(){
		requestData = new FeebackRequestData();
		// The stored city id must be a numeric string, since Long.parseLong throws otherwise.
		requestData.setCityid(Long.parseLong(CityPrefs.getCityId(this)));
		requestData.setPhone(contactsEdit.getText().toString().trim());
		requestData.setContent(contentEdit.getText().toString().trim());
		requestData.setVersion(getDeviceInfo());

		// Logged-in users post to the .do path with the stored cookies; others post to the .ch
		// path without cookies.
		if (LoginModel.hasLogin()) {
			submitWhenLoggedIn();
		} else {
			submitWhenLoggedOut();
		}
	}
	
	/**
	 * 已登陆状态下，提交反馈
	 */
	private void submitWhenLoggedIn() {
		CookieStore cookieStore = new CookieStore(this);
	
		FeedbackApi api = (FeedbackApi) new ServiceBuilder<FeedbackApi>(this, HttpUrlStore.loadBaseHttpUrl(this), FeedbackApi.class)
			.setCookie(cookieStore)
			.create();
		
		// If the service cannot be built, nothing is sent and no loading dialog is shown.
		if (api == null) {
			return;
		}
		
		if (loadingDialog != null && !loadingDialog.isShow()) {
			loadingDialog.showLoading(null);
		}		
		
		api.submitLogin(requestData, new ApiCallback<String>(this, String.class) {
			@Override
			public void onSuccess(int statusCode, List<Header> headers, String response) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }				
			    // Only the exact reply "OK" counts as success; any other body shows the failure
			    // toast.
			    if (response.equals("OK")) {
                    // 显示dialog，并在dialog消失时，返回上一页
                    showSuccessDialog();
                } else {
                    Toast.makeText(FeedbackActivity.this, FeedbackActivity.this.getString(R.string.activity_feedback_failed), Toast.LENGTH_LONG).show();
                }
			}

			@Override
			public void onFailure(int statusCode, List<Header> headers, int apiErrorCode, String message, Throwable throwable) {
				// A server message is shown only for error codes from -9 to 9 and only when its
				// text is non-empty. Every failure is logged and the loading dialog hidden.
				if (apiErrorCode > -10 && apiErrorCode < 10) {
					if (StringUtils2.isNotEmpty(message)) {
						Toast.makeText(FeedbackActivity.this, message, Toast.LENGTH_LONG).show();
					}
				}
	 	        Logger.e(FeedbackActivity.class, message);
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
			}
		});
	}

	/**
	 * 未登录状态下，提交反馈
	 */
	private void submitWhenLoggedOut() {
		FeedbackApi api = (FeedbackApi) new ServiceBuilder<FeedbackApi>(this, HttpUrlStore.loadBaseHttpUrl(this), FeedbackApi.class)
        	.create();

		if (api == null) {
			return;
		}
		
		if (loadingDialog != null && !loadingDialog.isShow()) {
			loadingDialog.showLoading(null);
		}		
		
		api.submitLogout(requestData, new ApiCallback<String>(this, String.class) {
			@Override
			public void onSuccess(int statusCode, List<Header> headers, String response) {
			    if (loadingDialog != null && loadingDialog.isShow()) {
			        loadingDialog.hideLoading();
			    }
			    if (response.equals("OK")) {
					// 显示dialog，并在dialog消失时，返回上一页
					showSuccessDialog();
				} else {
					Toast.makeText(FeedbackActivity.this, FeedbackActivity.this.getString(R.string.activity_feedback_failed), Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailure(int statusCode, List<Header> headers, int apiErrorCode, String message, Throwable throwable) {
				if (apiErrorCode > -10 && apiErrorCode < 10) {
					if (StringUtils2.isNotEmpty(message)) {
						Toast.makeText(FeedbackActivity.this, message, Toast.LENGTH_LONG).show();
					}
				}
	 	        Logger.e(FeedbackActivity.class, message);
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
			}
		});
	}	
	
	/**
	 * 显示 提交成功 Dialog
	 */
	private void showSuccessDialog(){
		// The dialog is built once and reused. It cannot be closed by touching outside it, so the
		// scheduled task is what closes it.
		if (successDialog == null) {
			successDialog = new Dialog(this, R.style.bottomup_dialog);
			successDialog.setCanceledOnTouchOutside(false);//设置点击空白处是否关闭Dialog（true是关闭，false否则）
		    Window window = successDialog.getWindow();
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.width = WindowManager.LayoutParams.WRAP_CONTENT;
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			params.alpha = 0.85f;
			params.gravity = Gravity.CENTER;
			window.setAttributes(params);
			successDialog.setContentView(R.layout.view_dialog_reg_success);
		}        
        //申明定时器只执行一次，2s 后关闭dialog
        timer.schedule(timerTask, 2000);
        //开启dialog
        successDialog.show();
	}
	
	/*
	 * 获取设备信息，包括： 手机型号 SDK版本 Android版本号 设备 品牌 CPU架构 应用版本
	 */
	private String getDeviceInfo() {
		// Builds a comma-separated string of model, SDK level, release, device, brand and CPU
		// architecture, then ",Build" joined to the version code and the version name. For
		// example, a version code of 12 adds ",Build12," before the name.
		StringBuilder sb = new StringBuilder();
		sb.append(Build.MODEL);
		sb.append(",");
		sb.append(Build.VERSION.SDK_INT);
		sb.append(",");
		sb.append(Build.VERSION.RELEASE);
		sb.append(",");
		sb.append(Build.DEVICE);
		sb.append(",");
		sb.append(Build.BRAND);
		sb.append(",");
		sb.append(System.getProperty("os.arch"));

		// 版本信息试图获取失败时， 仍可以提交其他部分的版本信息
		try {
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			sb.append(",Build");
			sb.append(pi.versionCode);
			sb.append(",");
			sb.append(pi.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// On failure the two version fields are left out and the rest is still returned.
			Log.e(FeedbackActivity.class.getName(), e.getMessage());
		}
        return sb.toString();
	}	
	
	@Override
	protected void onDestroy() {
		// Cancelling here stops a pending dismiss task from running after the activity is gone.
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
	
	/**
	 * Retrofit interface built by ServiceBuilder; both calls post the request as the body and
	 * return the reply text through the callback.
	 */
	interface FeedbackApi {
        /*
         * 提交反馈 - 已登录状态
         */
		@POST("/feeback/v1.1/add.do")
		public void submitLogin(@Body FeebackRequestData requestData, ApiCallback<String> callback);
		/*
         * 提交反馈 - 未登录状态
         */
		@POST("/feeback/v1.1/add.ch")
		public void submitLogout(@Body FeebackRequestData requestData, ApiCallback<String> callback);
	}
}
