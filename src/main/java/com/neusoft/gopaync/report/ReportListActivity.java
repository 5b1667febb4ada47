/*
 * Shows the check report list for one insured person at one hospital, choosing both automatically
 * and letting the user change either. Startup reads an optional person id and hospital from the
 * intent and then fetches the person. A missing person opens the add-person screen, and an
 * unauthenticated one gets an auth popup. Otherwise the hospital comes from the person's recent
 * hospitals, falling back to the first hospital of the city list, before loadCheckList fetches the
 * reports. The fields personId, currentPerson and currentHospital are the state every path reads
 * and updates. Results from the person selector, add-person, hospital picker and auth screens
 * arrive through onActivityResult or, below API 21, as RequestResult bus events in onAgentEvent,
 * both keyed by request codes 1, 2, 3 and 333.
 */
package com.neusoft.gopaync.report;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.base.util.BusHolder;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.city.info.CityPrefs;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopaync.ecard.flow.EcardCheckTask;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.function.hospitallist.data.HisHospitalEntity;
import com.neusoft.gopaync.function.hospitallist.data.HosOrderType;
import com.neusoft.gopaync.function.hospitallist.data.HospitalFilter;
import com.neusoft.gopaync.function.pagination.PaginationEntity;
import com.neusoft.gopaync.hospital.HospitalListActivity;
import com.neusoft.gopaync.hospital.HospitalRecentListActivity;
import com.neusoft.gopaync.insurance.InsuranceAuthInfoActivity;
import com.neusoft.gopaync.insurance.InsuranceBaseInfoActivity;
import com.neusoft.gopaync.insurance.InsuranceManagementActivity;
import com.neusoft.gopaync.insurance.data.PersonInfoEntity;
import com.neusoft.gopaync.insurance.data.RequestResult;
import com.neusoft.gopaync.insurance.store.InsuranceFetcher;
import com.neusoft.gopaync.report.adapter.CheckListAdapter;
import com.neusoft.gopaync.report.service.ReportService;
import com.neusoft.gopaync.report.data.CheckListResponse;
import com.squareup.otto.Subscribe;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;

/**
 * 检查报告
 */
public class ReportListActivity extends SiActivity {

    /**
     * Id of the selected person, sent with the recent-hospital and report requests. It may be
     * preset from the PersonInfoId extra. An empty value makes refresh and the hospital row fetch
     * the person again instead of loading.
     */
    private String personId = null;

    private PullToRefreshListView refreshListView;
    private ListView listView;
    private RelativeLayout emptyView;
    private CheckListAdapter reportAdapter;
    /**
     * Backing list shared with reportAdapter; callbacks clear and refill it in place, so the
     * adapter must be notified after each change.
     */
    private List<CheckListResponse> checkList;
    private TextView nameText;
    private TextView hospitalText;
    private RelativeLayout cardLayout;
    private RelativeLayout hospitalLayout;
    private LinearLayout mainLayout;

    /**
     * Fetcher for the person's insurance info; its two callbacks drive the startup chain, and
     * getData is rerun from refresh or the hospital row whenever personId is empty.
     */
    private InsuranceFetcher personInfoRequest;

    /**
     * The fetcher sets this for any person it loads, but picker results set it only for an
     * authenticated person. The hospital callbacks go on to loadCheckList only while it is
     * non-null.
     */
    private PersonInfoEntity currentPerson;
    /**
     * Hospital whose reports are shown. It may come from the hospitalEntity extra; otherwise it is
     * picked from the recent list, the city list or the hospital picker.
     */
    private HisHospitalEntity currentHospital;
    private LoadingDialog2 progressDialog;
    /**
     * Created on the first showAuthPopup call and reused for every later one.
     */
    private PopupWindow authPopup;
    private RelativeLayout authPopupView;
    /**
     * Window attributes captured when the popup is shown and dimmed to 0.3 alpha; the dismiss
     * listener sets them back to 1.0.
     */
    private WindowManager.LayoutParams windowParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_list);
        // Paired with the unregister in onDestroy under the same SDK check; on these versions the
        // person selector's result reaches onAgentEvent as a bus event, see the person row click
        // handler.
        if (Build.VERSION.SDK_INT < 21) {
            //针对5.0以下版本使用
            BusHolder.getInstance().register(this);
        }
        // initView must run first: initData sets the adapter on refreshListView and writes to
        // hospitalText, and initEvent attaches listeners to views found there.
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        refreshListView = (PullToRefreshListView) findViewById(R.id.reportListView);
        listView = refreshListView.getRefreshableView();
        // Only pull-down is enabled; the refresh listener reloads the whole list rather than
        // fetching more pages.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshListView.setScrollingWhileRefreshingEnabled(true);

        emptyView = (RelativeLayout) findViewById(R.id.emptyView);

        nameText = (TextView) findViewById(R.id.textViewName);
        hospitalText = (TextView) findViewById(R.id.textViewHospital);
        cardLayout = (RelativeLayout) findViewById(R.id.layoutCard);
        hospitalLayout = (RelativeLayout) findViewById(R.id.layoutHospital);
        mainLayout = (LinearLayout) findViewById(R.id.layoutMain);
        progressDialog = LoadingDialog2.createProgrssDialog(this);

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated once without a parent so the popup can use it as its content view;
        // showAuthPopup looks up its note text and OK button on every showing.
        authPopupView = (RelativeLayout) inflater.inflate(R.layout.view_insurance_auth_need_popup, null);
    }

    @Override
    protected void initData() {
        // Extras are read before the fetcher runs so a preset hospital lets the person callback go
        // straight to loadCheckList.
        readIntentExtras();
        ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, getResources().getString(R.string.main_menu_checkrpt));
        checkList = new ArrayList<CheckListResponse>();
        reportAdapter = new CheckListAdapter(this, checkList);
        refreshListView.setAdapter(reportAdapter);
        // On success the fetcher records the person and chooses the next step; on failure it only
        // stops the pull indicator and hides the loading dialog.
        personInfoRequest = new InsuranceFetcher(this) {
            @Override
            protected void onInsuranceLoaded(final PersonInfoEntity personInfo) {
                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }

                if (personInfo != null) {
                    if (nameText != null) {
                        nameText.setText(personInfo.getName());
                    }

                    personId = personInfo.getId();
                    currentPerson = personInfo;

                    //判断是否为可用就诊人
                    if (!personInfo.isAuth()) {
                        // The auth popup is posted 200 ms later through a Handler on the current
                        // thread's looper instead of being shown at once; personInfo is final so
                        // the Runnable can read it.
                        final Handler handler = new Handler();
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                String message = MessageFormat.format(getString(R.string.insurance_addmod_auth_req), personInfo.getName());
                                showAuthPopup(message, personInfo);
                            }
                        };
                        handler.postDelayed(runnable, 200);
                    } else {
                        // Authenticated person: a known hospital goes straight to the report list,
                        // otherwise the hospital is resolved first and that callback then calls
                        // loadCheckList.
                        if (currentHospital == null) {
                            loadRecentHospital();
                        } else {
                            loadCheckList();
                        }
                    }
                } else {
                    if (nameText != null) {
                        nameText.setText("");
                    }

                    // No person: state is cleared and the add-person screen opens with request
                    // code 2; cancelling it finishes this activity, see onActivityResult.
                    personId = null;
                    currentPerson = null;

                    Intent intent = new Intent();
                    intent.putExtra("OperaterType", InsuranceManagementActivity.OperaterType.add);
                    intent.setClass(ReportListActivity.this, InsuranceBaseInfoActivity.class);
                    ReportListActivity.this.startActivityForResult(intent, 2);
                }
            }

            @Override
            protected void onLoadFailed(int statusCode, List<Header> headers, int errorCode, String errorMessage, Throwable throwable) {
                refreshListView.onRefreshComplete();
                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
            }
        };

        // Shows a hospital preset by the intent extra; hospitals found later set this text in
        // their own callbacks.
        if (currentHospital != null) {
            hospitalText.setText(currentHospital.getName());
        }
        //加载保险信息
        if (progressDialog != null && !progressDialog.isShow()) {
            progressDialog.showLoading(null);
        }

        personInfoRequest.getData();
    }

    @Override
    protected void initEvent() {
        // 下拉刷新
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                //刷新
                if (StringUtils2.isEmpty(personId)) {
                    // Without a person id the pull restarts from the person fetch; otherwise it
                    // repeats the same hospital-then-reports choice used at startup.
                    personInfoRequest.getData();
                } else {
                    if (currentHospital == null) {
                        loadRecentHospital();
                    } else {
                        loadCheckList();
                    }
                }
            }
        });

        // The person row opens the selector in select mode under request code 1.
        cardLayout.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        //选择就诊人
                        Intent intent = new Intent();
                        intent.setClass(ReportListActivity.this, InsuranceManagementActivity.class);
                        intent.putExtra("isSelectMode", true);
                        // Below API 21 the selector is started without a result request and gets
                        // REQUEST_CODE 1 as an extra. Its choice is then handled by onAgentEvent
                        // rather than onActivityResult.
                        if (Build.VERSION.SDK_INT < 21) {
                            intent.putExtra("REQUEST_CODE", 1);
                            startActivity(intent);
                        } else {
                            startActivityForResult(intent, 1);
                        }
                    }
                }
        );

        hospitalLayout.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        //选择医院
                        if (StringUtils2.isEmpty(personId)) {
                            //personId为空时重新获取保险信息
                            personInfoRequest.getData();
                        } else {
                            // The picker receives the person id, the current hospital id if one is
                            // set and the report open type. It returns its choice in the result
                            // extra under request code 3.
                            Intent intent = new Intent();
                            intent.putExtra("currentAid", personId);
                            if (currentHospital != null) {
                                intent.putExtra("currentHosId", currentHospital.getId().toString());
                            }
                            intent.putExtra("openType", HosOrderType.report.toString());
                            intent.setClass(ReportListActivity.this, HospitalRecentListActivity.class);
                            startActivityForResult(intent, 3);
                        }
                    }
                }
        );
    }

    /**
     * With no intent both fields keep their values; a missing extra sets its field to null.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        personId = intent.getStringExtra("PersonInfoId");
        currentHospital = (HisHospitalEntity) intent.getSerializableExtra("hospitalEntity");
    }

    /**
     * 加载最近就诊信息
     */
    private void loadRecentHospital() {
        // Asks the server for the person's recent hospitals of the report type. The first entry
        // becomes currentHospital, and a null or empty list falls back to loadHospitalList.
        CookieStore cookieStore = new CookieStore(this);
        HospitalListActivity.HospitalApi service = new ServiceBuilder<HospitalListActivity.HospitalApi>(
                this, HttpUrlStore.loadBaseHttpUrl(this),
                HospitalListActivity.HospitalApi.class).setCookie(cookieStore).create();

        // Without a service no request is sent and no dialog is shown.
        if (service == null) {
            return;
        }
        //加载最近就诊信息
        if (progressDialog != null && !progressDialog.isShow()) {
            progressDialog.showLoading(null);
        }

        service.getRecentHospitalList(HosOrderType.report.toString(), personId,
                new ApiCallback<List<HisHospitalEntity>>(this, new TypeReference<List<HisHospitalEntity>>() {
                }) {
                    @Override
                    public void onSuccess(int statusCode, List<Header> headers, List<HisHospitalEntity> resultList) {
                        if (progressDialog != null && progressDialog.isShow()) {
                            progressDialog.hideLoading();
                        }
                        if (resultList != null) {
                            if (resultList.size() > 0) {
                                currentHospital = resultList.get(0);
                                hospitalText.setText(currentHospital.getName());
                                // loadCheckList itself needs personId, but this guard also
                                // requires a loaded person, so a preset personId alone stops once
                                // the hospital is set.
                                if (currentPerson != null) {
                                    loadCheckList();
                                }
                            } else {
                                loadHospitalList();
                            }
                        } else {
                            loadHospitalList();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, List<Header> headers, int errorCode, String message, Throwable ex) {
                        if (progressDialog != null && progressDialog.isShow()) {
                            progressDialog.hideLoading();
                        }

                        // Only error codes from -9 to 9 show their message as a toast. For
                        // example, code 5 with a message toasts it, while code 500 is only logged.
                        if (errorCode > -10 && errorCode < 10) {    //-10到10之间的错误
                            if (StringUtils2.isNotEmpty(message)) {
                                Toast.makeText(ReportListActivity.this, message, Toast.LENGTH_LONG).show();
                            }
                        }
                        Logger.e(ReportListActivity.class.getSimpleName(), message);

                        // The chain goes on after a failure: a hospital already known still loads
                        // reports, otherwise the city list is tried.
                        if (currentHospital != null) {
                            if (currentPerson != null) {
                                loadCheckList();
                            }
                        } else {
                            loadHospitalList();
                        }
                    }
                });
    }

    /**
     * Fallback when the person has no recent hospital: requests page 1 of the city's hospitals for
     * the report type with a default filter and takes the first entry.
     */
    private void loadHospitalList() {
        HospitalListActivity.HospitalApi service = new ServiceBuilder<HospitalListActivity.HospitalApi>(
                this, HttpUrlStore.loadBaseHttpUrl(this),
                HospitalListActivity.HospitalApi.class).create();

        if (service == null) {
            return;
        }

        if (progressDialog != null && !progressDialog.isShow()) {
            progressDialog.showLoading(null);
        }
        // CityPrefs must hold a numeric city id; Long.parseLong throws NumberFormatException
        // otherwise.
        long cityId = Long.parseLong(CityPrefs.getCityId(this));

        service.getHospitalList(cityId, HosOrderType.report, new HospitalFilter(), 1, new ApiCallback<PaginationEntity<HisHospitalEntity>>(this, new TypeReference<PaginationEntity<HisHospitalEntity>>() {
        }) {

            @Override
            public void onSuccess(int statusCode, List<Header> headers, PaginationEntity<HisHospitalEntity> entity) {
                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
                if (entity != null) {
                    // An empty page leaves currentHospital as it was and ends the chain with the
                    // dialog hidden.
                    if (entity.getList().size() > 0) {
                        currentHospital = entity.getList().get(0);
                        hospitalText.setText(currentHospital.getName());
                        if (currentPerson != null) {
                            loadCheckList();
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String message, Throwable ex) {
                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }

                if (errorCode > -10 && errorCode < 10) {    //-10到10之间的错误
                    if (StringUtils2.isNotEmpty(message)) {
                        Toast.makeText(ReportListActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                }
                Logger.e(ReportListActivity.class, message);

                // No fallback follows this failure; reports load only if a hospital is already
                // known.
                if (currentHospital != null) {
                    if (currentPerson != null) {
                        loadCheckList();
                    }
                }
            }
        });
    }

    /**
     * 加载检查报告列表项
     */
    private void loadCheckList() {
        // Both ids go into the request, so without either the method returns before touching the
        // indicator, the dialog or the list.
        if ((currentHospital == null) || (personId == null)) {
            return;
        }

        CookieStore cookieStore = new CookieStore(this);
        ReportService service = new ServiceBuilder<ReportService>(this, HttpUrlStore.loadBaseHttpUrl(this), ReportService.class).setCookie(cookieStore).create();

        // The pull indicator is stopped here because this call may be the end of a
        // pull-to-refresh.
        if (service == null) {
            refreshListView.onRefreshComplete();
            return;
        }

        if (progressDialog != null && !progressDialog.isShow()) {
            progressDialog.showLoading(null);
        }

        // Requests the reports for the hospital id and personId, passing the literal string "null"
        // as the last two arguments.
        service.getList(currentHospital.getId().toString(), personId, "null", "null", new ApiCallback<List<CheckListResponse>>(this, new TypeReference<List<CheckListResponse>>() {
        }) {

            @Override
            public void onSuccess(int statusCode, List<Header> headers, List<CheckListResponse> resultList) {
                // Cleared before refilling, so a null result shows an empty list rather than the
                // previous rows.
                checkList.clear();
                if (resultList != null) {
                    checkList.addAll(resultList);
                    // The adapter receives the person and hospital only when a result list
                    // arrives.
                    reportAdapter.setCurrentPerson(currentPerson);
                    reportAdapter.setCurrentHospital(currentHospital);
                }

                refreshListView.onRefreshComplete();
                reportAdapter.notifyDataSetChanged();

                // setEmptyView is called only when empty; once set, ListView shows emptyView
                // whenever the adapter has no items.
                if (checkList.isEmpty()) {
                    listView.setEmptyView(emptyView);
                }

                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String message, Throwable ex) {

                if (errorCode > -10 && errorCode < 10) {    //-10到10之间的错误
                    if (StringUtils2.isNotEmpty(message)) {
                        Toast.makeText(ReportListActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                }
                Logger.e(ReportListActivity.class.getSimpleName(), message);

                // A failed load clears the rows and the adapter's person and hospital, so earlier
                // reports do not stay on screen.
                checkList.clear();
                reportAdapter.setCurrentPerson(null);
                reportAdapter.setCurrentHospital(null);

                refreshListView.onRefreshComplete();
                reportAdapter.notifyDataSetChanged();

                if (checkList.isEmpty()) {
                    listView.setEmptyView(emptyView);
                }

                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
            }
        });
    }

    /**
     * Handles request codes 1 (person selector), 2 (add person), 3 (hospital picker) and 333 (auth
     * screen). Codes 1, 2 and 333 follow one pattern: show the name, then either show the auth
     * popup or store the person and resolve the hospital and reports 100 ms later.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // Code 1 reads the PersonInfoEntity extra, while codes 2 and 333 read
                    // personInfoEntity; each key must match what its screen returns.
                    final PersonInfoEntity personItem = (PersonInfoEntity) data.getSerializableExtra("PersonInfoEntity");
                    if (nameText != null) {
                        nameText.setText(personItem.getName());
                    }
                    //判断是否为可用就诊人
                    if (!personItem.isAuth()) {
                        String message = MessageFormat.format(getString(R.string.insurance_addmod_auth_req), personItem.getName());
                        showAuthPopup(message, personItem);
                        // Returning here skips the super.onActivityResult call below.
                        return;
                    } else {
                        // personId and currentPerson change only for an authenticated person, so
                        // an unauthenticated choice keeps the earlier ids for loading.
                        personId = personItem.getId();
                        currentPerson = personItem;
                        Handler handler = new Handler();
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                if (currentHospital == null) {
                                    loadRecentHospital();
                                } else {
                                    loadCheckList();
                                }
                            }
                        };
                        // Runs 100 ms later through a Handler on the current thread's looper.
                        handler.postDelayed(runnable, 100);
                    }
                }
                super.onActivityResult(requestCode, resultCode, data);
                break;
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    final PersonInfoEntity personItem = (PersonInfoEntity) data.getSerializableExtra("personInfoEntity");
                    if (nameText != null) {
                        nameText.setText(personItem.getName());
                    }
                    //判断是否为可用就诊人
                    if (!personItem.isAuth()) {
                        String message = MessageFormat.format(getString(R.string.insurance_addmod_auth_req), personItem.getName());
                        showAuthPopup(message, personItem);
                        return;
                    } else {
                        personId = personItem.getId();
                        currentPerson = personItem;
                        Handler handler = new Handler();
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                if (currentHospital == null) {
                                    loadRecentHospital();
                                } else {
                                    loadCheckList();
                                }
                            }
                        };
                        handler.postDelayed(runnable, 100);
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // The add-person screen is opened only when no person exists, so cancelling it
                    // closes this activity.
                    finish();
                }
                super.onActivityResult(requestCode, resultCode, data);
                break;
            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    Intent intent = data;
                    // The hospital picker returns its choice under result. A null choice still
                    // overwrites currentHospital but updates nothing else.
                    currentHospital = (HisHospitalEntity) intent.getSerializableExtra("result");
                    if (currentHospital != null) {
                        hospitalText.setText(currentHospital.getName());
                        // Reports load 150 ms later, and only if a person is already loaded.
                        if (currentPerson != null) {
                            Handler handler = new Handler();
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    loadCheckList();
                                }
                            };
                            handler.postDelayed(runnable, 150);
                        }
                    }
                }
                super.onActivityResult(requestCode, resultCode, data);
                break;
            // Result of the auth screen opened from the popup. An authenticated person now
            // continues like a normal selection, and a still unauthenticated one brings the popup
            // back.
            case 333:
                if (resultCode == RESULT_OK) {
                    final PersonInfoEntity personInfoEntity = (PersonInfoEntity) data.getSerializableExtra("personInfoEntity");
                    if (nameText != null) {
                        nameText.setText(personInfoEntity.getName());
                    }
                    //判断是否为可用就诊人
                    if (!personInfoEntity.isAuth()) {
                        String message = MessageFormat.format(getString(R.string.insurance_addmod_auth_req), personInfoEntity.getName());
                        showAuthPopup(message, personInfoEntity);
                        return;
                    } else {
                        personId = personInfoEntity.getId();
                        currentPerson = personInfoEntity;
                        Handler handler = new Handler();
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                if (currentHospital == null) {
                                    loadRecentHospital();
                                } else {
                                    loadCheckList();
                                }
                            }
                        };
                        handler.postDelayed(runnable, 100);
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    // Cancelling the auth screen also closes this activity.
                    finish();
                }
                super.onActivityResult(requestCode, resultCode, data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * 认证提示
     * @param message 提示内容
     * @param personItem 用于在点击认证按钮时，进行操作
     */
    private void showAuthPopup(final String message, final PersonInfoEntity personItem) {
        // The popup is configured once; later calls only refresh its text and button.
        if (authPopup == null) {
            authPopup = new PopupWindow(authPopupView);

            // Width is four fifths of the visible frame's right edge, e.g. 1080 gives 864 px;
            // height wraps the content.
            authPopup.setWidth(getScreenWidth() * 4 / 5);
            authPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            authPopup.update();

            authPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            authPopup.setOutsideTouchable(false);
            authPopup.setAnimationStyle(R.style.PopupAnimation);
            authPopup.setFocusable(true);
            // Returns true for ACTION_OUTSIDE so those events are consumed; every other touch is
            // passed on.
            authPopup.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        return true;
                    }
                    return false;
                }
            });
            // 关闭后恢复背景亮度
            authPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Restores full brightness using windowParams, which is always assigned before
                    // the popup is shown.
                    windowParams.alpha = 1.0f;
                    getWindow().setAttributes(windowParams);
                }
            });
        }

        // A popup already on screen is left as is, so a second call keeps the first message and
        // person.
        if (authPopup != null && !authPopup.isShowing()) {
            // 每次显示时更新提示内容和当前就诊人
            TextView note = (TextView) authPopupView.findViewById(R.id.textViewNote);
            note.setMovementMethod(ScrollingMovementMethod.getInstance());
            note.setText(message);

            // The OK listener is replaced on every showing so it captures this call's personItem.
            authPopupView.findViewById(R.id.buttonOkay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //点击之前关闭提示框
                    authPopup.dismiss();
                    // EcardCheckTask runs its check for the person; only onCheckPassed is
                    // overridden here, and it opens the auth screen with request code 333.
                    new EcardCheckTask(ReportListActivity.this, personItem) {

                        @Override
                        protected void onCheckPassed() {
                            Intent intent = new Intent();
                            intent.setClass(ReportListActivity.this, InsuranceAuthInfoActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("personInfoEntity", personItem);
                            bundle.putBoolean("directSelect", false);
                            intent.putExtras(bundle);

                            ReportListActivity.this.startActivityForResult(intent, 333);
                        }

                    }.startCheck();
                }
            });

            // Dims the whole activity window behind the popup; the dismiss listener reverses it.
            windowParams = getWindow().getAttributes();
            windowParams.alpha = 0.3f;   //设置背景黑暗度
            getWindow().setAttributes(windowParams);

            // Centred on screen; mainLayout supplies the window token for the popup.
            authPopup.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Uses the right edge of the visible display frame as the width, which equals the width when
     * the frame has no left offset.
     */
    private int getScreenWidth() {
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.right;
    }

    /**
     * Bus subscriber that mirrors onActivityResult for RequestResult events, used by the selector
     * below API 21. Unlike onActivityResult it never calls super, and showing the auth popup
     * simply ends the case.
     */
    @Subscribe
    public void onAgentEvent(RequestResult requestResult) {
        int requestCode = requestResult.getRequestCode();
        int resultCode = requestResult.getResultCode();
        Intent data = requestResult.getData();
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // Same extra keys as onActivityResult: PersonInfoEntity for code 1,
                    // personInfoEntity for codes 2 and 333.
                    final PersonInfoEntity personItem = (PersonInfoEntity) data.getSerializableExtra("PersonInfoEntity");
                    if (nameText != null) {
                        nameText.setText(personItem.getName());
                    }
                    //判断是否为可用就诊人
                    if (!personItem.isAuth()) {
                        String message = MessageFormat.format(getString(R.string.insurance_addmod_auth_req), personItem.getName());
                        showAuthPopup(message, personItem);

                    } else {
                        personId = personItem.getId();
                        currentPerson = personItem;
                        Handler handler = new Handler();
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                if (currentHospital == null) {
                                    loadRecentHospital();
                                } else {
                                    loadCheckList();
                                }
                            }
                        };
                        handler.postDelayed(runnable, 100);
                    }
                }
                break;
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    final PersonInfoEntity personItem = (PersonInfoEntity) data.getSerializableExtra("personInfoEntity");
                    if (nameText != null) {
                        nameText.setText(personItem.getName());
                    }
                    //判断是否为可用就诊人
                    if (!personItem.isAuth()) {
                        String message = MessageFormat.format(getString(R.string.insurance_addmod_auth_req), personItem.getName());
                        showAuthPopup(message, personItem);
                    } else {
                        personId = personItem.getId();
                        currentPerson = personItem;
                        Handler handler = new Handler();
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                if (currentHospital == null) {
                                    loadRecentHospital();
                                } else {
                                    loadCheckList();
                                }
                            }
                        };
                        handler.postDelayed(runnable, 100);
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // A cancelled add-person screen closes the activity here too.
                    finish();
                }
                break;
            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    Intent intent = data;
                    currentHospital = (HisHospitalEntity) intent.getSerializableExtra("result");
                    if (currentHospital != null) {
                        hospitalText.setText(currentHospital.getName());
                        if (currentPerson != null) {
                            Handler handler = new Handler();
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    loadCheckList();
                                }
                            };
                            handler.postDelayed(runnable, 150);
                        }
                    }
                }
                break;
            case 333:
                if (resultCode == RESULT_OK) {
                    final PersonInfoEntity personInfoEntity = (PersonInfoEntity) data.getSerializableExtra("personInfoEntity");
                    if (nameText != null) {
                        nameText.setText(personInfoEntity.getName());
                    }
                    //判断是否为可用就诊人
                    if (!personInfoEntity.isAuth()) {
                        String message = MessageFormat.format(getString(R.string.insurance_addmod_auth_req), personInfoEntity.getName());
                        showAuthPopup(message, personInfoEntity);

                    } else {
                        personId = personInfoEntity.getId();
                        currentPerson = personInfoEntity;
                        Handler handler = new Handler();
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                if (currentHospital == null) {
                                    loadRecentHospital();
                                } else {
                                    loadCheckList();
                                }
                            }
                        };
                        handler.postDelayed(runnable, 100);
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
        // Uses the same condition as the registration in onCreate, so the activity is unregistered
        // exactly when it was registered.
        if (Build.VERSION.SDK_INT < 21) {
            BusHolder.getInstance().unregister(this);
        }
        super.onDestroy();
    }
}
