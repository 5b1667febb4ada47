/*
 * Sets up a new gesture or changes an existing one, depending on the int extra "gestureFlg". A
 * flag of 0 puts the view into state 101 with the setup title; a flag of 1 puts it into state 102
 * with the modify title and a prompt to verify the current gesture first. Verified patterns arrive
 * at gestureVerify and are checked by verifyGesture, whose reply marks the view as passed or
 * failed. Successfully completed patterns arrive at gestureResultListener and are sent by
 * setupGesture. An "OK" reply adds the login account and phone to GestureStorage history, returns
 * RESULT_OK and finishes, while back returns RESULT_CANCELED.
 */
package com.neusoft.gopaync.gesturelock;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.NetworkUtils;
import com.neusoft.gopaync.base.util.RsaUtils;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.gesturelock.api.GestureApi;
import com.neusoft.gopaync.gesturelock.storage.GestureStorage;
import com.neusoft.gopaync.gesturelock.view.GopayGestureView;
import com.neusoft.gopaync.gesturelock.view.GopayGestureView.GesturePoint;

import java.util.List;

import retrofit.client.Header;

public class GestureSetupActivity extends SiActivity implements GopayGestureView.GestureCallback{

    private GopayGestureView gestureView;
    private TextView tipText;
    /**
     * Stays -1 when the intent or the extra is missing; then neither branch in initData runs, and
     * the title and tip are left empty.
     */
    private int gestureFlag = -1;

    private LoadingDialog2 loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_gesture_setup);
      initView();
      initData();
      initEvent();
    }

    @Override
	protected void initView() {
    	gestureView = (GopayGestureView)findViewById(R.id.gestureView);
        tipText = (TextView)findViewById(R.id.textViewTip);
        gestureView.setGestureCallBack(this);

	    loadingDialog = LoadingDialog2.createProgrssDialog(this);
	}

	@Override
	protected void initData() {
        loadGestureFlag();
        String title = "";
        if(gestureFlag == 0){
            gestureView.setState(101);
            title = getString(R.string.activity_gesture_setup_title);
            tipText.setText(getString(R.string.view_gesture_setup));
        }else if(gestureFlag == 1){
            gestureView.setState(102);
            title = getString(R.string.activity_gesture_modify_title);
            tipText.setText(getString(R.string.view_gesture_verify));
        }
        ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GestureSetupActivity.this.onBackPressed();
            }
        }, title);
	}

	@Override
	protected void initEvent() {

	}

	@Override
	public void gestureResultListener(int flag, List<GesturePoint> points, boolean success) {
		// Only successful results are sent to the server; the flag argument is not used.
		if(success){
			String gesture = "";
			for (GesturePoint gesturePoint : points) {
				// Uses the same point-to-string join as the login screen, so the gesture stored
				// here matches the string sent at login.
				gesture = gesture + gesturePoint.toString();
			}
			setupGesture(gesture);
		}
	}

	@Override
	public void gestureVerify(List<GesturePoint> points) {
		String gesture = "";
		for (GesturePoint gesturePoint : points) {
			gesture = gesture + gesturePoint.toString();
		}
		verifyGesture(gesture);
	}

	@Override
	public void gestureToast(String message, boolean success) {
		tipText.setText(message);
	    if(success){
	    	tipText.setTextColor(getResources().getColor(R.color.main_text_color_red));
	        ObjectAnimator oa = ObjectAnimator.ofFloat(tipText, "translationX", new float[]{0f,-24f,24f,-12f,12f,0f});
		    oa.setDuration(300);
		    oa.start();
	    }else{
	    	tipText.setTextColor(getResources().getColor(R.color.gray_orginal));
	    }
	}

	private void loadGestureFlag(){
        Intent intent = getIntent();
        if(intent == null) return;
        // Note the extra key is spelled "gestureFlg".
        gestureFlag = intent.getIntExtra("gestureFlg", -1);
    }

	@Override
	public void onBackPressed() {
		super.beforeBackPressed();
		// The cancel result is set before default back handling, so the calling screen sees
		// RESULT_CANCELED.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	private void verifyGesture(String gesture){
	    CookieStore store = new CookieStore(this);
	    GestureApi gestureService = new ServiceBuilder<GestureApi>(this, HttpUrlStore.loadBaseHttpUrl(this), GestureApi.class).setCookie(store).create();
	    if(gestureService == null) return;
	    if(loadingDialog != null && !loadingDialog.isShow()){
	    	loadingDialog.showLoading(null);
	    }
	    // Argument order here is the encrypted gesture first and then the device id; setupGesture
	    // takes them in the reverse order.
	    gestureService.verifyGesture(RsaUtils.encryptByRSA(gesture), NetworkUtils.getIMEIOrUuid(this), new ApiCallback<String>(this, String.class) {
	        @Override
	        public void onSuccess(int statusCodes, List<Header> headers, String datas) {
	        	if(loadingDialog != null && loadingDialog.isShow()){
	        	    loadingDialog.hideLoading();
	        	}
	        	// Only the exact body "OK" passes; any other body, including null, marks the
	        	// gesture as failed.
	        	if("OK".equals(datas)){
	        		gestureView.verifyPassed();
	        	}else{
	        		gestureView.verifyFailed();
	        	}
	        }
	        @Override
	        public void onFailure(int statusCode, List<Header> headers, int errorCode, String message, Throwable error) {
	            Logger.e(GestureSetupActivity.class.getSimpleName(), message);
	            if(loadingDialog != null && loadingDialog.isShow()){
        	        loadingDialog.hideLoading();
	            }
	            gestureView.verifyFailed();
	        }
	    });
	}

	private void setupGesture(String gesture){
	    CookieStore store = new CookieStore(this);
	    GestureApi gestureService = new ServiceBuilder<GestureApi>(this, HttpUrlStore.loadBaseHttpUrl(this), GestureApi.class).setCookie(store).create();
	    if(gestureService == null) return;
	    if(loadingDialog != null && !loadingDialog.isShow()){
	    	loadingDialog.showLoading(null);
	    }
	    gestureService.setupGesture(NetworkUtils.getIMEIOrUuid(this), RsaUtils.encryptByRSA(gesture), new ApiCallback<String>(this, String.class) {
	        @Override
	        public void onSuccess(int statusCodes, List<Header> headers, String datas) {
	        	if(loadingDialog != null && loadingDialog.isShow()){
	        	    loadingDialog.hideLoading();
	    		}
	    		if("OK".equals(datas)){
	    			// The toast text depends on the flag; with a flag of -1 no toast appears, but
	    			// history is still saved and RESULT_OK is returned.
	    			if(gestureFlag == 0){
	    		    	Toast.makeText(GestureSetupActivity.this, getString(R.string.activity_gesture_setup_success), Toast.LENGTH_LONG).show();
	    		    }else if(gestureFlag == 1){
	    		    	Toast.makeText(GestureSetupActivity.this, getString(R.string.activity_gesture_modify_success), Toast.LENGTH_LONG).show();
	    		    }
	    			// 把登录成功的账号保存到历史账号
        			GestureStorage.addToHistory(LoginModel.getLoginAccount());
	    			// 把登录的手机号保存到历史账号
	    			GestureStorage.addToHistory(LoginModel.getLoginPhone());
	    			setResult(RESULT_OK);
	    			finish();
	    		}else{
	    			// A non-"OK" reply keeps the screen open and only shows the error toast.
	    			Toast.makeText(GestureSetupActivity.this, getString(R.string.activity_gesture_modify_err), Toast.LENGTH_LONG).show();
	    		}
	        }
	        @Override
	        public void onFailure(int statusCode, List<Header> headers, int errorCode, String message, Throwable error) {
	        	// The server message is shown only for error codes from -9 to 9 with non-empty
	        	// text; for example, code 5 with a message is shown, while code 404 is only
	        	// logged.
	        	if(errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(message)){
					Toast.makeText(GestureSetupActivity.this, message, Toast.LENGTH_LONG).show();
		        }
	            Logger.e(GestureSetupActivity.class.getSimpleName(), message);
	            if(loadingDialog != null && loadingDialog.isShow()){
        	        loadingDialog.hideLoading();
	            }
	        }
	    });
	}

}
