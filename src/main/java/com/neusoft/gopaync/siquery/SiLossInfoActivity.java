/*
 * Shows a person's name, masked ID number, bank number and card status, and moves on to
 * SiLossCheckActivity only for an authorized person whose card status equals the OK string. The
 * person id comes from the "Aid" extra; without it an InsuranceFetcher loads the person, and with
 * no person at all the add screen opens for request code 2. personId and person are the shared
 * state: each result path sets both, then either shows the authorization popup for an unauthorized
 * person or shows the data and calls loadSiInfo to merge card status and bank number from the
 * server. Below API 21 the activity is also registered on the event bus, and onAgentEvent handles
 * RequestResult events with the same request codes as onActivityResult.
 */
package com.neusoft.gopaync.siquery;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.base.util.BusHolder;
import com.neusoft.gopaync.base.util.IdCardUtils;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.ecard.flow.EcardCheckTask;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.insurance.InsuranceAuthInfoActivity;
import com.neusoft.gopaync.insurance.InsuranceBaseInfoActivity;
import com.neusoft.gopaync.insurance.InsuranceManagementActivity;
import com.neusoft.gopaync.insurance.data.PersonInfoEntity;
import com.neusoft.gopaync.insurance.data.RequestResult;
import com.neusoft.gopaync.insurance.store.InsuranceFetcher;
import com.neusoft.gopaync.siquery.data.SiQueryApi;
import com.squareup.otto.Subscribe;

import java.text.MessageFormat;
import java.util.List;

import retrofit.client.Header;

public class SiLossInfoActivity extends SiActivity {

    /**
     * Anchor view that showAuthPopup centers the popup on.
     */
    private RelativeLayout mainLayout;

    //标题、姓名
    private RelativeLayout titleLayout;
    private TextView nameText;

    //个人信息
    private TextView idCardText, bankCardText, cardStatusText;

    //说明文字
    private TextView descText;

    //查询按钮
    private Button checkButton;

    //加载对话框
    private LoadingDialog2 loadingDialog;

    /**
     * Created in initData; its getData runs only when no "Aid" extra gave a person id, and its
     * callbacks fill person and personId or open the add screen.
     */
    private InsuranceFetcher personInfoLoader;

    //个人信息id
    private String personId;

    //权限引导界面和布局管理
    private PopupWindow authPopup = null;
    /**
     * Inflated once in initView and reused by the single PopupWindow; each showAuthPopup call
     * rewrites its note text and OK listener.
     */
    private RelativeLayout authPopupView;
    /**
     * Window attributes captured when the popup is shown and dimmed to 0.3; the dismiss listener
     * sets alpha back to 1 on this same object.
     */
    private WindowManager.LayoutParams windowParams;

    //个人保险信息
    private PersonInfoEntity person = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_si_loss_info);

        // Registration only below API 21, matched by the same check in onDestroy so register and
        // unregister stay paired.
        if (Build.VERSION.SDK_INT < 21) {
            BusHolder.getInstance().register(this);
        }

        // initView must run first: initData writes to descText and the loader callbacks write to
        // the views found there.
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        mainLayout = (RelativeLayout) findViewById(R.id.layoutMain);
        titleLayout = (RelativeLayout) findViewById(R.id.layoutTitle);
        nameText = (TextView) findViewById(R.id.textViewName);

        idCardText = (TextView) findViewById(R.id.textViewIdCard);
        bankCardText = (TextView) findViewById(R.id.textViewBankCard);
        cardStatusText = (TextView) findViewById(R.id.textViewCardStatus);

        descText = (TextView) findViewById(R.id.textViewDesc);

        checkButton = (Button) findViewById(R.id.buttonGoCheck);

        loadingDialog = LoadingDialog2.createProgrssDialog(this);
        loadingDialog = LoadingDialog2.createProgrssDialog(this);

        // Inflated with no parent, so its size comes from the width and height set on the
        // PopupWindow in showAuthPopup.
        authPopupView = (RelativeLayout) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).
                inflate(R.layout.view_insurance_auth_need_popup, null);
    }

    @Override
    protected void initData() {

        // Runs first because the personId it sets decides below whether to query the server
        // directly or load the person first.
        loadIntentData();

        ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, getResources().getString(R.string.activity_si_loss_title));

        personInfoLoader = new InsuranceFetcher(this) {
            @Override
            protected void onInsuranceLoaded(final PersonInfoEntity personInfo) {
                // 没有个人信息的情况属于null
                // 获取个人信息成功
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }

                // A null person means none is set up yet, which sends the user to the add screen.
                if (personInfo != null) {

                    nameText.setText(personInfo.getName());
                    personId = personInfo.getId();
                    person = personInfo;

                    if (!personInfo.isAuth()) {

                        // The popup is posted 200 ms later; the person is captured as final so the
                        // runnable still sees it.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showAuthPopup(MessageFormat.format(getString(R.string.insurance_addmod_auth_req),
                                        personInfo.getName()), personInfo);
                            }
                        }, 200);

                    } else {
                        showPersonInfo(personInfo);

                        loadSiInfo();
                    }

                } else {
                    //未设置个人信息，跳转到个人信息添加界面
                    personId = null;

                    // Request code 2: case 2 of onActivityResult shows the new person on RESULT_OK
                    // and closes this screen on RESULT_CANCELED.
                    Intent intent = new Intent();
                    intent.putExtra("OperaterType", InsuranceManagementActivity.OperaterType.add);
                    intent.setClass(SiLossInfoActivity.this, InsuranceBaseInfoActivity.class);
                    SiLossInfoActivity.this.startActivityForResult(intent, 2);
                }
            }

            // Only the dialog is hidden; person stays null, so a later tap on the check button
            // shows the member error toast.
            @Override
            protected void onLoadFailed(int arg0, List<Header> headers, int arg1,
                                        String errMsg, Throwable arg3) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        };

        // With an "Aid" id, loadSiInfo runs while person is still null, so its success callback
        // takes the server answer as the person.
        if (StringUtils2.isNotEmpty(personId)) {

            //通过上个界面传过来的个人信息查询
            loadSiInfo();

        } else {
            //展示加载对话框
            if (loadingDialog != null && !loadingDialog.isShow()) {
                loadingDialog.showLoading(null);
            }

            // The loader starts 500 ms after the loading dialog is shown; its callbacks hide the
            // dialog again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    personInfoLoader.getData();
                }
            }, 500);
        }

        descText.setText(getResources().getString(R.string.activity_si_loss_desc));
    }

    /**
     * personId stays null when there is no intent or no "Aid" extra, which sends initData down the
     * loader path.
     */
    private void loadIntentData() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        } else {
            personId = intent.getStringExtra("Aid");
        }
    }

    @Override
    protected void initEvent() {
        // Below API 21 the management screen is started without a result and gets REQUEST_CODE 1
        // as an extra; case 1 of onAgentEvent handles a RequestResult with that code, while from
        // API 21 the same case in onActivityResult does.
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(SiLossInfoActivity.this, InsuranceManagementActivity.class);
                if (Build.VERSION.SDK_INT < 21) {
                    intent.putExtra("REQUEST_CODE", 1);
                    startActivity(intent);
                } else {
                    startActivityForResult(intent, 1);
                }
            }
        });

        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An unauthorized person gets the authorization popup again instead of moving on.
                if (person != null && !person.isAuth()) {

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showAuthPopup(MessageFormat.format(getString(R.string.insurance_addmod_auth_req),
                                    person.getName()), person);
                        }
                    }, 200);

                } else {

                    if (!StringUtils2.isEmpty(personId) && person != null) {

                        // Exact match with the OK string; a status still null or any other text
                        // leads to the status error toast.
                        if (getString(R.string.activity_si_loss_status_ok).equals(person.getCardStatus())) {
                            //个人信息id有值，并且卡片状态正常
                            Intent intent = new Intent();
                            intent.putExtra("Aid", personId);
                            intent.setClass(SiLossInfoActivity.this, SiLossCheckActivity.class);
                            startActivity(intent);

                            // Finishing removes this screen, so going back from
                            // SiLossCheckActivity does not return here.
                            finish();

                            return;
                        } else {
                            //卡片状态异常
                            Toast.makeText(SiLossInfoActivity.this, SiLossInfoActivity.this.getResources().getString(R.string.activity_si_loss_status_err),
                                    Toast.LENGTH_LONG).show();
                            return;
                        }
                    } else {
                        //个人信息id为空，提示异常
                        Toast.makeText(SiLossInfoActivity.this, SiLossInfoActivity.this.getResources().getString(R.string.activity_si_loss_member_err),
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 1 comes from the title tap, 2 from the add screen, 333 from the authorization
        // screen opened by the popup.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    // Case 1 reads the extra "PersonInfoEntity"; cases 2 and 333 read
                    // "personInfoEntity", the keys differ only in case.
                    PersonInfoEntity personInfo = (PersonInfoEntity) data.getSerializableExtra("PersonInfoEntity");

                    personId = personInfo.getId();
                    person = personInfo;

                    if (!personInfo.isAuth()) {

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showAuthPopup(MessageFormat.format(getString(R.string.insurance_addmod_auth_req),
                                        person.getName()), person);
                            }
                        }, 200);

                    } else {
                        showPersonInfo(personInfo);

                        loadSiInfo();
                    }
                }

                break;

            case 2:
            case 333:
                if (resultCode == RESULT_OK) {
                    //取得个人信息后,从服务器获取个人保险信息
                    PersonInfoEntity personInfo = (PersonInfoEntity) data.getSerializableExtra("personInfoEntity");

                    nameText.setText(personInfo.getName());
                    personId = personInfo.getId();
                    person = personInfo;

                    if (!personInfo.isAuth()) {

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showAuthPopup(MessageFormat.format(getString(R.string.insurance_addmod_auth_req),
                                        person.getName()), person);
                            }
                        }, 200);

                    } else {
                        showPersonInfo(personInfo);

                        loadSiInfo();
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    finish();
                }

                break;

            default:
                break;
        }
    }

    /**
     * Builds a SiQueryApi on the stored base URL with the cookie store; if no service is built,
     * nothing is requested and the screen stays as it is.
     */
    private void loadSiInfo() {

        CookieStore mCookieStore = new CookieStore(this);
        ServiceBuilder<SiQueryApi> serviceBuilder = new ServiceBuilder<>(this, HttpUrlStore.loadBaseHttpUrl(this), SiQueryApi.class);
        SiQueryApi service = serviceBuilder.setCookie(mCookieStore).create();
        if (service == null) {
            return;
        }

        //展示加载对话框
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }

        // Queries by the current personId; the callbacks below hide the loading dialog shown just
        // before.
        service.getSiInfo(personId, new ApiCallback<PersonInfoEntity>(this,
                PersonInfoEntity.class) {

            @Override
            public void onSuccess(int statusCode, List<Header> headers,
                                  PersonInfoEntity siInfo) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }

               // Only a non-empty card status and bank number are merged into person. Its other
               // fields keep their earlier values. Opened with an "Aid" extra, no person has been
               // loaded, and the answer becomes the person.
               if (siInfo != null) {
                    if (person == null) {
                        person = siInfo;
                    }
                    //取得保险数据有返回

                    if (StringUtils2.isNotEmpty(siInfo.getCardStatus())) {
                        //更新卡状态
                        person.setCardStatus(siInfo.getCardStatus());
                    }

                    if (StringUtils2.isNotEmpty(siInfo.getBankNo())) {
                        person.setBankNo(siInfo.getBankNo());
                    }

                    //显示个人信息
                    showPersonInfo(person);

                } else {
                    //siInfo为空，判断查询失败
                    Toast.makeText(SiLossInfoActivity.this, SiLossInfoActivity.this.getResources().getString(R.string.activity_si_loss_member_err),
                            Toast.LENGTH_LONG).show();
                    // A null answer means the member could not be found, so the screen closes
                    // after the toast.
                    finish();
                    return;
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers,
                                  int errorCode, String message, Throwable e) {

                // Only error codes from -9 to 9 with a message are shown to the user, e.g. code 5
                // shows its text while code 401 is only logged.
                if (errorCode > -10 && errorCode < 10
                        && StringUtils2.isNotEmpty(message)) {
                    Toast.makeText(SiLossInfoActivity.this, message, Toast.LENGTH_LONG).show();
                }
                Logger.e(SiLossInfoActivity.class.getSimpleName(), message);
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });
    }

    /**
     * A null field leaves the old text on screen, so a partial update keeps earlier values; the ID
     * number is shown masked through IdCardUtils.
     */
    private void showPersonInfo(PersonInfoEntity personInfo) {

        if (personInfo != null) {
            if (personInfo.getName() != null) {
                nameText.setText(personInfo.getName());
            }

            if (personInfo.getIdCardNo() != null) {
                idCardText.setText(IdCardUtils.getMaskedIdNo(personInfo.getIdCardNo()));
            }

            if (personInfo.getBankNo() != null) {
                bankCardText.setText(personInfo.getBankNo());
            }

            if (personInfo.getCardStatus() != null) {
                cardStatusText.setText(personInfo.getCardStatus());
            }

            person = personInfo;
        }
    }

    /**
     * The popup is built on the first call only. Its text and the userInfo used by the OK button
     * are set on every call.
     */
    private void showAuthPopup(String msg, final PersonInfoEntity userInfo) {

        if (authPopup == null) {

            authPopup = new PopupWindow(authPopupView);

            // Four fifths of the visible width, e.g. a right edge of 1080 gives 864 pixels.
            authPopup.setWidth(getScreenWidth() * 4 / 5);
            authPopup.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
            authPopup.update();
            // A transparent background drawable, set along with the focusable flag below.
            authPopup.setBackgroundDrawable(new ColorDrawable(0));
            authPopup.setOutsideTouchable(false);
            authPopup.setAnimationStyle(R.style.PopupAnimation);
            authPopup.setFocusable(true);
            // Touches outside are consumed here, so together with setOutsideTouchable(false) a tap
            // outside does not dismiss the popup.
            authPopup.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    if (motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        return true;
                    }
                    return false;

                }
            });
            authPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    windowParams.alpha = 1f;
                    getWindow().setAttributes(windowParams);
                }
            });

        }
        if (authPopup != null) {
            TextView noteView = (TextView) authPopupView.findViewById(R.id.textViewNote);
            noteView.setMovementMethod(ScrollingMovementMethod.getInstance());
            noteView.setText(msg);
            //完成
            authPopupView.findViewById(R.id.buttonOkay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    authPopup.dismiss();

                    // After EcardCheckTask passes, the authorization screen opens with request
                    // code 333, whose result arrives in case 333 under the key "personInfoEntity".
                    new EcardCheckTask(SiLossInfoActivity.this, userInfo) {

                        @Override
                        protected void onCheckPassed() {
                            Intent intent = new Intent();
                            intent.setClass(SiLossInfoActivity.this, InsuranceAuthInfoActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("personInfoEntity", userInfo);
                            bundle.putBoolean("directSelect", false);
                            intent.putExtras(bundle);

                            SiLossInfoActivity.this.startActivityForResult(intent, 333);
                        }
                    }.startCheck();
                }
            });
        }

        // A popup already showing only gets new text; otherwise the window is dimmed and the popup
        // centered on mainLayout.
        if (authPopup != null && !authPopup.isShowing()) {
            windowParams = getWindow().getAttributes();
            windowParams.alpha = 0.3f;
            getWindow().setAttributes(windowParams);
            authPopup.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Uses the right edge of the visible display frame, which gives the width when the frame
     * starts at 0.
     */
    private int getScreenWidth() {
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.right;
    }

    /**
     * 新建、编辑用界面返回后回调处理
     */
    @Subscribe
    public void onAgentEvent(RequestResult result) {

        // Repeats the request-code handling of onActivityResult for results delivered as bus
        // events.
        int requestCode = result.getRequestCode();
        int resultCode = result.getResultCode();
        Intent data = result.getData();
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    PersonInfoEntity personInfo = (PersonInfoEntity) data.getSerializableExtra("PersonInfoEntity");

                    personId = personInfo.getId();
                    person = personInfo;

                    if (!personInfo.isAuth()) {

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showAuthPopup(MessageFormat.format(getString(R.string.insurance_addmod_auth_req),
                                        person.getName()), person);
                            }
                        }, 200);

                    } else {
                        showPersonInfo(personInfo);

                        loadSiInfo();
                    }
                }

                break;

            case 2:
            case 333:
                if (resultCode == RESULT_OK) {
                    //取得个人信息后,从服务器获取个人保险信息
                    PersonInfoEntity personInfo = (PersonInfoEntity) data.getSerializableExtra("personInfoEntity");

                    nameText.setText(personInfo.getName());
                    personId = personInfo.getId();
                    person = personInfo;

                    if (!personInfo.isAuth()) {

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showAuthPopup(MessageFormat.format(getString(R.string.insurance_addmod_auth_req),
                                        person.getName()), person);
                            }
                        }, 200);

                    } else {
                        showPersonInfo(personInfo);

                        loadSiInfo();
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    finish();
                }

                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters only under the same API check that registered the activity in onCreate.
        if (Build.VERSION.SDK_INT < 21) {
            BusHolder.getInstance().unregister(this);
        }

        super.onDestroy();
    }
}
