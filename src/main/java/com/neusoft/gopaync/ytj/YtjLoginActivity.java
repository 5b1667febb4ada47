/*
 * Confirmation screen for a QR-code login: it reads the scanned code from the "ytjCode" extra,
 * shows the masked ID number and name of the logged-in account, and on confirm posts the code with
 * the account to the uploadQrData endpoint. The screen closes when the server answers "OK"; errors
 * are logged and some are shown as toasts. onCreate fixes the order: views are bound first, then
 * data fills them, then listeners are attached.
 */
package com.neusoft.gopaync.ytj;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.base.util.IdCardUtils;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.ytj.data.OnlineCardLoginRequest;

import java.util.List;

import retrofit.client.Header;
import retrofit.http.Body;
import retrofit.http.POST;

/**
 * 二维码登录确认界面
 */
public class YtjLoginActivity extends SiActivity {

    private ImageView backButton;
    private TextView idNoText;
    private TextView nameText;
    private Button loginButton;
    private TextView cancelText;
    /**
     * Set from the intent in readYtjCode and sent as the request's qrcode in doLogin.
     */
    private String ytjCode;
    private LoadingDialog2 progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ytj_login);
        // initData writes into the text views, so initView must run first.
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        this.backButton = (ImageView) findViewById(R.id.imageViewBack);
        this.idNoText = (TextView) findViewById(R.id.textViewIdNo);
        this.nameText = (TextView) findViewById(R.id.textViewName);
        this.loginButton = (Button) findViewById(R.id.buttonLogin);
        this.cancelText = (TextView) findViewById(R.id.textViewCancel);
        this.progressDialog = LoadingDialog2.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        // finish() only schedules closing, so initData keeps running after readYtjCode finishes on
        // an empty code.
        readYtjCode();
        // The request needs the logged-in account, so without a login the screen closes instead of
        // offering the confirm button.
        if (LoginModel.hasLogin()) {
            this.idNoText.setText(IdCardUtils.getMaskedIdNo(LoginModel.getLoginAccount()));
            this.nameText.setText(LoginModel.getLoginName());
        } else {
            finish();
        }
    }

    @Override
    protected void initEvent() {
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        this.loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogin();
            }
        });
        this.cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * 读取二维码字符串
     */
    private void readYtjCode() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        this.ytjCode = intent.getStringExtra("ytjCode");
        if (StringUtils2.isEmpty(this.ytjCode)) {
            finish();
        }
    }

    /**
     * 登录交互
     */
    private void doLogin() {
        //创建Api
        CookieStore cookieStore = new CookieStore(this);
        // A fresh api is built on each tap, with the cookie store attached so the session cookies
        // go with the request.
        ServiceBuilder<LoginApi> builder = new ServiceBuilder<>(this,
                HttpUrlStore.loadBaseHttpUrl(this), LoginApi.class);
        builder.setCookie(cookieStore);
        LoginApi api = builder.create();
        // If the api cannot be built, the tap does nothing and no loading dialog is shown.
        if (api == null) {
            return;
        }
        // The dialog is shown only if it is not already visible, so repeated taps do not stack
        // dialogs.
        if (this.progressDialog != null && !this.progressDialog.isShow()) {
            this.progressDialog.showLoading(null);
        }
        OnlineCardLoginRequest req = new OnlineCardLoginRequest();
        req.setQrcode(this.ytjCode);
        req.setUseraccount(LoginModel.getLoginAccount());
        api.login(req, new ApiCallback<String>(this, String.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, String result) {
                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
                // Only the exact body "OK" closes the screen; any other success body just hides
                // the dialog and leaves the screen open for another try.
                if ("OK".equals(result)) {
                    finish();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMsg, Throwable exception) {
                // A toast appears only for error codes from -9 to 9 with a non-empty message; for
                // example, code 5 with a message shows it, while code 500 is only logged.
                if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(errorMsg)) {
                    Toast.makeText(YtjLoginActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                }
                Logger.e(YtjLoginActivity.class.getSimpleName(), errorMsg);
                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
            }
        });
    }

    //登录接口
    public interface LoginApi {
        /**
         * Retrofit posts the request object as the body and delivers the plain string reply
         * through the callback.
         */
        @POST("/onlinecard/v1.0/uploadQrData.do")
        void login(@Body OnlineCardLoginRequest req, ApiCallback<String> callback);
    }

}
