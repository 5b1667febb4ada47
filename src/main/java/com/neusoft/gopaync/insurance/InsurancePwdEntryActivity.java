/*
 * Shows the payment-password options for one insured person and drives the change and reset flows.
 * On start it loads the person through an InsuranceFetcher behind a loading dialog, and
 * refreshView picks the rows and labels from whether that person is authenticated. Taps first pass
 * through EcardRouterTask. Change opens InsurancePwdChangeActivity. Reset may first query the auth
 * status, then runs face verification, which stores a reset code and opens
 * InsurancePwdResetActivity to collect the new password; resetPassword then sends the code and the
 * RSA-encrypted password. Screen results come back through onActivityResult or, below API 21, as a
 * bus RequestResult handled by onAgentEvent; both use the same request codes 1, 3 and 4.
 */
package com.neusoft.gopaync.insurance;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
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
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.RsaUtils;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.ecard.face.FaceAuthTask;
import com.neusoft.gopaync.ecard.flow.EcardRouterTask;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.insurance.api.InsuranceApi;
import com.neusoft.gopaync.insurance.data.PersonInfoEntity;
import com.neusoft.gopaync.insurance.data.RequestResult;
import com.neusoft.gopaync.insurance.store.InsuranceFetcher;
import com.squareup.otto.Subscribe;

import java.util.List;

import retrofit.client.Header;

public class InsurancePwdEntryActivity extends SiActivity {
    private RelativeLayout titleLayout;
    private TextView titleView;
    private RelativeLayout pwdChangeLayout;
    private RelativeLayout pwdResetLayout;
    private ImageView pwdResetImage;
    private TextView pwdResetText;
    private LoadingDialog2 progressDialog;
    /**
     * Stays null until the loader or a person selection supplies it; every click handler ignores
     * taps while it is null, so nothing runs before the first load succeeds.
     */
    private PersonInfoEntity personInfo;
    private InsuranceFetcher personInfoLoader;
    /**
     * Set only in verifyByEcard's onVerified and read by resetPassword, so it must be set before a
     * request-4 result arrives or the reset request carries whatever value was there before.
     */
    private String resetCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_pwd_entry);
        // The bus registration here and the unregister in onDestroy use the same API-level test;
        // change both together, or the activity will either leak on the bus or miss onAgentEvent.
        if (Build.VERSION.SDK_INT < 21) {
            BusHolder.getInstance().register(this);
        }
        // The order matters: initData uses the views from initView, and initEvent calls
        // personInfoLoader.getData(), so the loader built in initData must already exist.
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        titleLayout = (RelativeLayout) findViewById(R.id.layoutTitle);
        titleView = (TextView) findViewById(R.id.textViewTitle);
        pwdChangeLayout = (RelativeLayout) findViewById(R.id.layoutPwdChange);
        pwdResetLayout = (RelativeLayout) findViewById(R.id.layoutPwdReset);
        pwdResetImage = (ImageView) findViewById(R.id.imageViewPwdReset);
        pwdResetText = (TextView) findViewById(R.id.textViewPwdReset);
        progressDialog = LoadingDialog2.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        String titleStr = getResources().getString(R.string.insurance_pwd_entry_title);
        ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        }, titleStr);
        // A null result leaves the previous personInfo and the screen unchanged. The loading
        // dialog is hidden on both success and failure, so the spinner started in initEvent always
        // ends.
        personInfoLoader = new InsuranceFetcher(this) {
            @Override
            protected void onInsuranceLoaded(PersonInfoEntity data) {
                if (data != null) {
                    personInfo = data;
                    refreshView();
                }
                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
            }

            @Override
            protected void onLoadFailed(int statusCode, List<Header> headerList, int errorCode, String message, Throwable throwable) {
                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
            }
        };
    }

    @Override
    protected void initEvent() {
        // The title row opens person selection in select mode and allows unauthorized persons; the
        // chosen person comes back under request code 1.
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (personInfo != null) {
                    Intent intent = new Intent();
                    intent.setClass(InsurancePwdEntryActivity.this, InsuranceManagementActivity.class);
                    intent.putExtra("isSelectMode", true);
                    intent.putExtra("canSelectUnauthorized", true);
                    // Below API 21 the screen is started without a result and only gets the
                    // request code as an extra. Its answer is then expected as a bus RequestResult
                    // in onAgentEvent rather than in onActivityResult.
                    if (Build.VERSION.SDK_INT < 21) {
                        intent.putExtra("REQUEST_CODE", 1);
                        startActivity(intent);
                    } else {
                        startActivityForResult(intent, 1);
                    }
                }
            }
        });

        pwdChangeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (personInfo != null) {
                    openAction(1);
                }
            }
        });

        pwdResetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (personInfo != null) {
                    openAction(2);
                }
            }
        });

        // The load starts only after the listeners are attached; taps made before it finishes are
        // ignored because personInfo is still null.
        if (progressDialog != null && !progressDialog.isShow()) {
            progressDialog.showLoading(null);
        }
        personInfoLoader.getData();
    }

    /**
     * For an unauthenticated person the change row is hidden and the reset row is relabelled as
     * setting a password. For an authenticated person both rows show, and the reset row reads as a
     * forgotten-password reset.
     */
    private void refreshView() {
        if (personInfo != null) {
            titleView.setText(personInfo.getName());
            if (!personInfo.isAuth()) {
                pwdChangeLayout.setVisibility(View.GONE);

                pwdResetImage.setImageResource(R.drawable.ico_szzfmm);
                pwdResetText.setText(getString(R.string.insurance_pwd_reset_title));
            } else {
                pwdChangeLayout.setVisibility(View.VISIBLE);

                pwdResetImage.setImageResource(R.drawable.ico_wjmm);
                pwdResetText.setText(getString(R.string.insurance_pwd_entry_reset));
            }
        }
    }


    /**
     * action 1 means change and 2 means reset. Neither runs directly: each runs only from
     * onRouted, so the router task's own checks come first.
     */
    private void openAction(final int action) {
        new EcardRouterTask(this, personInfo) {
            @Override
            protected void onRouted() {
                if (action == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("personInfo", personInfo);
                    intent.setClass(InsurancePwdEntryActivity.this, InsurancePwdChangeActivity.class);
                    startActivityForResult(intent, 3);
                } else if (action == 2) {
                    // An unauthenticated person goes through checkAuthStatus before face
                    // verification, while an authenticated person goes straight to verifyByEcard.
                    if (!personInfo.isAuth()) {
                        checkAuthStatus();
                    } else {
                        verifyByEcard();
                    }
                }
            }
        }.startRouter();
    }

    /**
     * Queries the auth status by ID card number. A null body lets the flow continue to face
     * verification. Any returned entity stops it with a non-cancelable alert whose only button
     * dismisses it.
     */
    private void checkAuthStatus() {
        if (personInfo == null) {
            return;
        }
        CookieStore cookieStore = new CookieStore(this);
        InsuranceApi insuranceApi = new ServiceBuilder<InsuranceApi>(this, HttpUrlStore.loadBaseHttpUrl(this), InsuranceApi.class)
                .setCookie(cookieStore).create();
        // If the service cannot be built, the method returns quietly before any dialog is shown,
        // so the tap simply has no effect.
        if (insuranceApi == null) {
            return;
        }

        if (progressDialog != null && !progressDialog.isShow()) {
            progressDialog.showLoading(null);
        }

        insuranceApi.getAuthStatus(personInfo.getIdCardNo(), new ApiCallback<PersonInfoEntity>(this, new TypeReference<PersonInfoEntity>() {
        }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headerList, PersonInfoEntity data) {
                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
                if (data == null) {
                    verifyByEcard();
                } else {
                    new MaterialDialog.Builder(InsurancePwdEntryActivity.this)
                            .title(R.string.prompt_alert)
                            .content(getString(R.string.insurance_auth_only_one2))
                            .positiveText(R.string.action_confirm)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }

                            })
                            .cancelable(false)
                            .show();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headerList, int errorCode, String message, Throwable throwable) {
                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
                // Only error codes from -9 to 9 that carry a non-empty message are shown to the
                // user. For example, errorCode 500 is only logged, and errorCode 3 with a message
                // is toasted and logged.
                if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(message)) {
                    Toast.makeText(InsurancePwdEntryActivity.this, message, Toast.LENGTH_LONG).show();
                }
                Logger.e(InsurancePwdEntryActivity.class.getSimpleName(), message);
            }
        });
    }

    /**
     * Runs face verification with the person's name and ID card number. On success it keeps the
     * returned reset code and opens the new-password screen under request code 4. Errors follow
     * the same -9..9 toast rule and are not logged.
     */
    private void verifyByEcard() {
        FaceAuthTask task = new FaceAuthTask(this, personInfo.getName(), personInfo.getIdCardNo()) {
            @Override
            protected void onVerified(String resetCode) {
                InsurancePwdEntryActivity.this.resetCode = resetCode;
                Intent resetIntent = new Intent();
                resetIntent.setClass(InsurancePwdEntryActivity.this, InsurancePwdResetActivity.class);
                startActivityForResult(resetIntent, 4);
            }

            @Override
            protected void onError(int errorCode, String message) {
                if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(message)) {
                    Toast.makeText(InsurancePwdEntryActivity.this, message, Toast.LENGTH_LONG).show();
                }
            }
        };
        task.process();
    }

    /**
     * Request 1 replaces personInfo with the "PersonInfoEntity" extra and redraws the screen.
     * Request 3 closes this screen after a successful change. Request 4 passes the "pwd" extra on
     * to resetPassword. A result other than RESULT_OK is ignored in every case.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    personInfo = (PersonInfoEntity) data.getSerializableExtra("PersonInfoEntity");
                    refreshView();
                }
                break;
            case 3:
                if (resultCode == RESULT_OK) {
                    finish();
                }
                break;
            case 4:
                if (resultCode == RESULT_OK) {
                    String newPwd = data.getStringExtra("pwd");
                    resetPassword(newPwd);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Receives the same results as onActivityResult when they arrive over the bus on older
     * devices. The switch is a copy of that one, so any change to one must be made to the other.
     */
    @Subscribe
    public void onAgentEvent(RequestResult requestResult) {
        int requestCode = requestResult.getRequestCode();
        int resultCode = requestResult.getResultCode();
        Intent data = requestResult.getData();
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    personInfo = (PersonInfoEntity) data.getSerializableExtra("PersonInfoEntity");
                    refreshView();
                }
                break;
            case 3:
                if (resultCode == RESULT_OK) {
                    finish();
                }
                break;
            case 4:
                if (resultCode == RESULT_OK) {
                    String newPwd = data.getStringExtra("pwd");
                    resetPassword(newPwd);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends the person id, the stored resetCode and the RSA-encrypted new password. Only the exact
     * body "OK" counts as success, which toasts and closes this screen; any other body toasts a
     * reset error and stays open so the user can try again.
     */
    private void resetPassword(String newPwd) {
        CookieStore cookieStore = new CookieStore(this);
        InsuranceApi insuranceApi = new ServiceBuilder<InsuranceApi>(this, HttpUrlStore.loadBaseHttpUrl(this), InsuranceApi.class)
                .setCookie(cookieStore).create();
        if (insuranceApi == null) {
            return;
        }

        if (progressDialog != null && !progressDialog.isShow()) {
            progressDialog.showLoading(null);
        }

        insuranceApi.pwdReset(personInfo.getId(), resetCode, RsaUtils.encryptByRSA(newPwd), new ApiCallback<String>(this, String.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headerList, String data) {
                if ("OK".equals(data)) {
                    Toast.makeText(InsurancePwdEntryActivity.this, getString(R.string.insurance_pwd_reset_success),
                            Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    Toast.makeText(InsurancePwdEntryActivity.this, getString(R.string.insurance_pwd_reset_err),
                            Toast.LENGTH_LONG).show();
                }
                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headerList, int errorCode, String message, Throwable throwable) {
                if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(message)) {
                    Toast.makeText(InsurancePwdEntryActivity.this, message, Toast.LENGTH_LONG).show();
                }
                Logger.e(InsurancePwdEntryActivity.class.getSimpleName(), message);
                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
                // After a failed request the keyboard is also hidden; the success path does not do
                // this because it either finishes or only toasts.
                InsurancePwdEntryActivity.this.hideSoftInput();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregisters under the same API-level test used in onCreate, before the superclass tears
        // down.
        if (Build.VERSION.SDK_INT < 21) {
            BusHolder.getInstance().unregister(this);
        }
        super.onDestroy();
    }
}
