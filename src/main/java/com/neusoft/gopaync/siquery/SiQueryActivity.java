/*
 * Shows one insured person's social security summary: name, masked card number, account and
 * medical balances and card status, plus links to balance, consumption and transfer-in queries.
 * The person comes either as an "AID" extra, which goes straight to loadSiInfo, or from
 * InsuranceFetcher, whose callback picks one of three paths: open card binding, show the auth
 * popup, or load the summary. personId and personInfo are the shared state that every loader,
 * result handler and click listener reads and overwrites. Results of child screens arrive through
 * onActivityResult or, below SDK 21, through the bus event onAgentEvent; both handlers run the
 * same branches for request codes 1, 2 and 333.
 */
package com.neusoft.gopaync.siquery;

import android.content.Context;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.base.util.BusHolder;
import com.neusoft.gopaync.base.util.IdCardUtils;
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
import com.neusoft.gopaync.jtcweb.subs.activity.AppSiWebViewActivity;
import com.neusoft.gopaync.siquery.data.SiQueryApi;
import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.List;

import retrofit.client.Header;

/**
 * 社保查询
 */
public class SiQueryActivity extends SiActivity {

    private LinearLayout mainLayout;
    private RelativeLayout titleLayout;
    private TextView titleView;
    private RelativeLayout siNoLayout;
    private TextView siNoView;
    private RelativeLayout accountMoneyLayout;
    private TextView accountMoneyView;
    private RelativeLayout mbMoneyLayout;
    private TextView mbMoneyView;
    private RelativeLayout statusLayout;
    private TextView statusView;
    private RelativeLayout dividerLayout;
    private RelativeLayout accountsLayout;
    private RelativeLayout expensesLayout;
    private RelativeLayout receiptsLayout;

    /**
     * Key sent to getSiInfo; callers must set it before calling loadSiInfo, and it stays null
     * after the fetcher reports no card.
     */
    private String personId;
    private LoadingDialog2 progressDialog;//进度条

    private PopupWindow authPopup;
    private RelativeLayout authPopupView;
    private WindowManager.LayoutParams windowParams;

    private InsuranceFetcher personInfoLoader;

    /**
     * Last known person; null until the fetcher callback, a child-screen result or getSiInfo sets
     * it, and the click listeners treat null as a cue to fetch again.
     */
    private PersonInfoEntity personInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_si_query);

        // Below SDK 21 the title click starts the person switcher without a result request, so its
        // answer comes back as a bus event; onDestroy unregisters under the same condition so the
        // pair stays balanced.
        if (Build.VERSION.SDK_INT < 21) {
            BusHolder.getInstance().register(this);
        }

        // Order matters: initData creates personInfoLoader, which the click listeners from
        // initEvent and the else branch of updateViews call.
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        mainLayout = (LinearLayout) this.findViewById(R.id.layoutMain);
        titleLayout = (RelativeLayout) this.findViewById(R.id.layoutTitle);
        titleView = (TextView) this.findViewById(R.id.textViewTitle);
        siNoLayout = (RelativeLayout) this.findViewById(R.id.layoutSiNo);
        siNoView = (TextView) this.findViewById(R.id.textViewSiNo);
        accountMoneyLayout = (RelativeLayout) this.findViewById(R.id.layoutAccMoney);
        accountMoneyView = (TextView) this.findViewById(R.id.textViewAccMoney);
        mbMoneyLayout = (RelativeLayout) this.findViewById(R.id.layoutMbMoney);
        mbMoneyView = (TextView) this.findViewById(R.id.textViewMbMoney);
        statusLayout = (RelativeLayout) this.findViewById(R.id.layoutStatus);
        statusView = (TextView) this.findViewById(R.id.textViewStatus);
        dividerLayout = (RelativeLayout) this.findViewById(R.id.layoutDivider);
        accountsLayout = (RelativeLayout) this.findViewById(R.id.layoutAccounts);
        expensesLayout = (RelativeLayout) this.findViewById(R.id.layoutExpenses);
        receiptsLayout = (RelativeLayout) this.findViewById(R.id.layoutReceipts);

        progressDialog = LoadingDialog2.createProgrssDialog(this);

        LayoutInflater authPopLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated once here with no parent; showAuthPopup wraps this same view and looks up its
        // note text and OK button on every call.
        authPopupView = (RelativeLayout) authPopLayoutInflater.inflate(R.layout.view_insurance_auth_need_popup, null);
    }

    @Override
    protected void initData() {
        loadIntentExtras();
        //设置返回键处理事件
        ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, getResources().getString(R.string.activity_si_query_title));
        //社保信息加载辅助类
        personInfoLoader = new InsuranceFetcher(SiQueryActivity.this) {
            @Override
            protected void onInsuranceLoaded(PersonInfoEntity info) {
                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
                if (info != null) {
                    titleView.setText(info.getName());
                    personId = info.getId();
                    personInfo = info;
                    // Only a person who is both authenticated and of SI type gets the summary; any
                    // other combination goes to the auth guide popup.
                    if (info.isAuth() && info.isSitype()) {//有社保卡
                        updateViews();
                        loadSiInfo();
                    } else {//无社保卡，显示指引提示框
                        // The popup is posted 200 ms later rather than shown inside the callback.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                showAuthPopup(MessageFormat.format(getString(R.string.insurance_addmod_auth_req), info.getName()), info);
                            }
                        }, 200);
                    }
                } else {//未绑卡，跳转绑卡界面，startActivityForResult，获取结果
                    personId = null;
                    Intent intent = new Intent();
                    intent.putExtra("OperaterType", InsuranceManagementActivity.OperaterType.add);
                    intent.setClass(SiQueryActivity.this, InsuranceBaseInfoActivity.class);
                    SiQueryActivity.this.startActivityForResult(intent, 2);
                }
            }

            @Override
            protected void onLoadFailed(int statusCode, List<Header> headers, int errorCode, String message, Throwable throwable) {
                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
            }
        };
        //加载社保信息，有人员ID直接加载，否则加载人员卡再加载
        if (StringUtils2.isNotEmpty(personId)) {
            loadSiInfo();
        } else {
            if (progressDialog != null && !progressDialog.isShow()) {
                progressDialog.showLoading(null);
            }
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    personInfoLoader.getData();
                }
            }, 500);
        }
    }

    private void loadIntentExtras() {
        Intent intent = this.getIntent();
        if (intent == null) {
            return;
        }
        // A missing extra leaves personId null, which sends initData down the fetcher path.
        personId = intent.getStringExtra("AID");
    }

    @Override
    protected void initEvent() {

        //标题栏点击事件
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(SiQueryActivity.this, InsuranceManagementActivity.class);
                // Below SDK 21 the request code travels as an extra and the answer is expected as
                // a bus event handled by onAgentEvent; from SDK 21 the normal result path with
                // code 1 is used.
                if (Build.VERSION.SDK_INT < 21) {
                    intent.putExtra("REQUEST_CODE", 1);
                    startActivity(intent);
                } else {
                    startActivityForResult(intent, 1);
                }
            }
        });
        //个人账户余额
        accountsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a loaded person the click only starts a fetch; the user has to tap again
                // once it finishes.
                if (personInfo == null) {
                    personInfoLoader.getData();
                    return;
                }

                if (personInfo.isAuth() && personInfo.isSitype()) {
                    Intent intent = new Intent(SiQueryActivity.this, SiBalanceActivity.class);
                    intent.putExtra("personInfoEntity", personInfo);
                    startActivity(intent);
                } else {
                    showAuthPopup(MessageFormat.format(getString(R.string.insurance_addmod_auth_req), personInfo.getName()), personInfo);
                }
            }
        });
        //个人账户划入
        receiptsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (personInfo == null) {
                    personInfoLoader.getData();
                    return;
                }

                if (personInfo.isAuth() && personInfo.isSitype()) {
                    // The page URL is the configured CMCL base URL plus a fixed path, opened in
                    // the app's web view with the given title.
                    AppSiWebViewActivity.startJ2CActivity(SiQueryActivity.this,
                            HttpUrlStore.loadCmclHttpUrl(SiQueryActivity.this) + "/personalInterest/view/medical_account_include.html",
                            "个人账户划拨查询",
                            false);
                } else {
                    showAuthPopup(MessageFormat.format(getString(R.string.insurance_addmod_auth_req), personInfo.getName()), personInfo);
                }
            }
        });
        //医保消费
        expensesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (personInfo == null) {
                    personInfoLoader.getData();
                    return;
                }

                if (personInfo.isAuth() && personInfo.isSitype()) {
                    AppSiWebViewActivity.startJ2CActivity(SiQueryActivity.this,
                            HttpUrlStore.loadCmclHttpUrl(SiQueryActivity.this) + "/personalInterest/view/medical_consumption.html",
                            "医保消费明细查询",
                            false);
                } else {
                    showAuthPopup(MessageFormat.format(getString(R.string.insurance_addmod_auth_req), personInfo.getName()), personInfo);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1://切换人员请求返回
                if (resultCode == RESULT_OK) {
                    // This branch reads the extra key "PersonInfoEntity" with a capital P, while
                    // codes 2 and 333 read "personInfoEntity"; each key must match what the
                    // launched screen puts in its result.
                    PersonInfoEntity info = (PersonInfoEntity) data.getSerializableExtra("PersonInfoEntity");
                    titleView.setText(info.getName());
                    personId = info.getId();
                    personInfo = info;

                    // A switched person skips the auth check and loads the summary directly,
                    // unlike codes 2 and 333.
                    updateViews();
                    loadSiInfo();
                }
                break;
            case 2://绑卡界面返回
                if (resultCode == RESULT_OK) {
                    PersonInfoEntity info = (PersonInfoEntity) data.getSerializableExtra("personInfoEntity");
                    titleView.setText(info.getName());
                    personId = info.getId();
                    personInfo = info;
                    if (info.isAuth() && info.isSitype()) {//有社保卡
                        updateViews();
                        loadSiInfo();
                    } else {//无社保卡，显示指引提示框
                        showAuthPopup(MessageFormat.format(getString(R.string.insurance_addmod_auth_req), info.getName()), info);
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    finish();
                }
                break;
            case 333://认证信息界面返回
                if (resultCode == RESULT_OK) {
                    PersonInfoEntity info = (PersonInfoEntity) data.getSerializableExtra("personInfoEntity");
                    titleView.setText(info.getName());
                    personId = info.getId();
                    personInfo = info;
                    if (info.isAuth() && info.isSitype()) {//有社保卡
                        updateViews();
                        loadSiInfo();
                    } else {//无社保卡，显示指引提示框
                        showAuthPopup(MessageFormat.format(getString(R.string.insurance_addmod_auth_req), info.getName()), info);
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
     * Queries the summary for personId through the base URL with stored cookies; on success the
     * response replaces personInfo, so later link clicks use the server's values.
     */
    private void loadSiInfo() {
        CookieStore cookieStore = new CookieStore(this);

        //api查询参数
        SiQueryApi si = new ServiceBuilder<>(this, HttpUrlStore.loadBaseHttpUrl(this),
                SiQueryApi.class).setCookie(cookieStore).create();

        // If the service cannot be built, a toast is shown and nothing else happens; the spinner
        // is not touched.
        if (si == null) {
            showToast(getResources().getString(R.string.list_empty));
            return;
        }

        if (progressDialog != null && !progressDialog.isShow()) {
            progressDialog.showLoading(null);
        }

        si.getSiInfo(personId, new ApiCallback<PersonInfoEntity>(SiQueryActivity.this,
                new TypeReference<PersonInfoEntity>() {
                }) {

            @Override
            public void onSuccess(int i, List<Header> headers, PersonInfoEntity personInfoOut) {
                personInfo = personInfoOut;
                setContentVisible(true);
                updateViews();

                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
            }

            @Override
            public void onFailure(int i, List<Header> headers, int resultCode, String resultMsg, Throwable throwable) {
                // On any failure the detail rows and links are hidden while the status row stays
                // and reads the error label set in setContentVisible.
                setContentVisible(false);
                showToast("社会保障卡状态异常");
                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
            }
        });
    }

    /**
     * Shows or hides every detail row and link together; the status row is kept visible in both
     * states so it can carry either the card status or the error label.
     */
    private void setContentVisible(boolean isVisible) {
        siNoLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        accountMoneyLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        mbMoneyLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        statusLayout.setVisibility(View.VISIBLE);
        dividerLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        accountsLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        expensesLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        receiptsLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        if (!isVisible) {
            statusView.setText("异常");
        }
    }

    /**
     * Copies personInfo into the views; with no person it starts a fetch instead, and the fetcher
     * callback later calls this method again once a person is found.
     */
    private void updateViews() {
        if (personInfo != null) {
            titleView.setText(personInfo.getName());

            // A null status keeps the previous text, which after a failed load is still the error
            // label.
            if (personInfo.getCardStatus() != null) {
                statusView.setText(personInfo.getCardStatus());
            }

            String ssIdNo = personInfo.getSiNo();
            // Numbers of 18 or more characters are masked by IdCardUtils; shorter or null numbers
            // are shown as they are.
            if (ssIdNo != null && ssIdNo.length() >= 18) {
                siNoView.setText(IdCardUtils.getMaskedIdNo(ssIdNo));
            } else {
                siNoView.setText(ssIdNo);
            }

            // A missing balance is shown as a formatted zero rather than left blank.
            if (personInfo.getAccount() != null) {
                accountMoneyView.setText(StringUtils2.getBigDecimalStringPrice(new BigDecimal(personInfo.getAccount())));
            } else {
                accountMoneyView.setText(StringUtils2.getBigDecimalStringPrice(BigDecimal.ZERO));
            }

            if (personInfo.getMbBalance() != null) {
                mbMoneyView.setText(StringUtils2.getBigDecimalStringPrice(new BigDecimal(personInfo.getMbBalance())));
            } else {
                mbMoneyView.setText(StringUtils2.getBigDecimalStringPrice(BigDecimal.ZERO));
            }

        } else {
            //人员信息异常
            personInfoLoader.getData();
        }
    }

    /**
     * Shows the auth guide with the given text; its OK button runs EcardCheckTask for info and,
     * once the check passes, opens the auth info screen with request code 333.
     */
    private void showAuthPopup(String text, final PersonInfoEntity info) {
        // The popup is built once on the first call; its text and button listener are set on
        // every call.
        if (authPopup == null) {
            authPopup = new PopupWindow(authPopupView);
            // Width is four fifths of the visible frame's right edge; for example 1080 * 4 / 5 =
            // 864 pixels.
            authPopup.setWidth(getScreenWidth() * 4 / 5);
            authPopup.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
            authPopup.update();
            authPopup.setBackgroundDrawable(new ColorDrawable(0));
            authPopup.setOutsideTouchable(false);
            authPopup.setAnimationStyle(R.style.PopupAnimation);
            authPopup.setFocusable(true);
            // Consumes ACTION_OUTSIDE touches, so only the OK button closes the popup.
            authPopup.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        return true;
                    }

                    return false;
                }
            });
            // Restores full opacity using the params saved when the popup was shown; the dim and
            // the restore must use the same windowParams object.
            authPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    windowParams.alpha = 1f;
                    getWindow().setAttributes(windowParams);
                }
            });

            //内容
        }
        if (authPopup != null) {
            TextView noteTextView = (TextView) authPopupView.findViewById(R.id.textViewNote);
            noteTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
            noteTextView.setText(text);
            // The listener is replaced on every call so that it captures the info of this call
            // rather than that of an earlier one.
            authPopupView.findViewById(R.id.buttonOkay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    authPopup.dismiss();
                    //领卡前检测
                    new EcardCheckTask(SiQueryActivity.this, info) {

                        @Override
                        protected void onCheckPassed() {
                            Intent intent = new Intent();
                            intent.setClass(SiQueryActivity.this, InsuranceAuthInfoActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("personInfoEntity", info);
                            bundle.putBoolean("directSelect", false);
                            intent.putExtras(bundle);
                            // The chosen person travels under "personInfoEntity", the key that the
                            // code 333 branches read back from the result.
                            SiQueryActivity.this.startActivityForResult(intent, 333);
                        }
                    }.startCheck();
                }
            });
        }

        // An already visible popup is not shown again, but its text and OK target were still
        // updated above.
        if (authPopup != null && !authPopup.isShowing()) {
            windowParams = getWindow().getAttributes();
            // The window behind the popup is dimmed to 30% opacity until the dismiss listener
            // resets it.
            windowParams.alpha = 0.3f;
            getWindow().setAttributes(windowParams);

            authPopup.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);
        }
    }

    private int getScreenWidth() {
        Rect rect = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        // The right edge of the visible display frame is used as the width, because the frame
        // starts at the left edge of the screen.
        return rect.right;
    }

    @Subscribe
    public void onAgentEvent(RequestResult result) {
        int requestCode = result.getRequestCode();
        int resultCode = result.getResultCode();
        Intent data = result.getData();

        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    // Same capitalised key as case 1 of onActivityResult; the other codes use
                    // "personInfoEntity".
                    PersonInfoEntity info = (PersonInfoEntity) data.getSerializableExtra("PersonInfoEntity");
                    titleView.setText(info.getName());
                    personId = info.getId();
                    personInfo = info;

                    updateViews();
                    loadSiInfo();
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    PersonInfoEntity info = (PersonInfoEntity) data.getSerializableExtra("personInfoEntity");
                    titleView.setText(info.getName());
                    personId = info.getId();
                    personInfo = info;
                    if (info.isAuth() && info.isSitype()) {//有社保卡
                        updateViews();
                        loadSiInfo();
                    } else {//无社保卡，显示指引提示框
                        showAuthPopup(MessageFormat.format(getString(R.string.insurance_addmod_auth_req), info.getName()), info);
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    finish();
                }
                break;
            case 333:
                if (resultCode == RESULT_OK) {
                    PersonInfoEntity info = (PersonInfoEntity) data.getSerializableExtra("personInfoEntity");
                    titleView.setText(info.getName());
                    personId = info.getId();
                    personInfo = info;
                    if (info.isAuth() && info.isSitype()) {//有社保卡
                        updateViews();
                        loadSiInfo();
                    } else {//无社保卡，显示指引提示框
                        showAuthPopup(MessageFormat.format(getString(R.string.insurance_addmod_auth_req), info.getName()), info);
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
        if (Build.VERSION.SDK_INT < 21) {
            BusHolder.getInstance().unregister(this);
        }
        super.onDestroy();
    }
}
