/*
 * Shows a person's outstanding clinic balances at one hospital and lets the user switch person or
 * hospital. onCreate runs initView, initData and initEvent in that order. initData reads the
 * intent extras and fetches the bound person. Once an authorized person is known, a hospital is
 * chosen if none is set yet: first from the recent-hospital list, then from page one of the full
 * hospital list. Finally loadBalanceInfos fills the list. The fields personId, currentPerson and
 * currentHospital are shared by every step and decide which request runs next. Results from other
 * screens arrive through onActivityResult, or below API 21 through Otto RequestResult events in
 * onAgentEvent, keyed by the request codes 1, 2, 3 and 333.
 */
package com.neusoft.gopaync.paycost.clinic;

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
import com.neusoft.gopaync.paycost.clinic.adapter.BalanceListAdapter;
import com.neusoft.gopaync.paycost.clinic.data.HisBalanceInfoEntity;
import com.squareup.otto.Subscribe;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * An unauthorized person never reaches the balance request. showAuthPopup is shown instead, and
 * loading resumes only after the auth screen returns under request code 333.
 */
public class ClinicPaymentListActivity extends SiActivity {

    /**
     * Pull-to-refresh wrapper; its onRefreshComplete is called only inside loadBalanceInfos, so
     * the refresh indicator ends when that method runs.
     */
    private PullToRefreshListView pullListView;
    /**
     * Inner ListView of the pull wrapper; the empty view is attached to it rather than to the
     * wrapper.
     */
    private ListView listView;
    private BalanceListAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so loadBalanceInfos clears and refills it
     * in place and then calls notifyDataSetChanged.
     */
    private List<HisBalanceInfoEntity> balanceInfos;
    /**
     * Attached as the list's empty view only after a load finishes with no rows.
     */
    private RelativeLayout emptyView;

    private TextView nameText;
    private TextView hospitalText;
    private RelativeLayout cardLayout;
    private RelativeLayout hospitalLayout;
    private LinearLayout mainLayout;

    // 患者基本信息fetcher
    private InsuranceFetcher personInfoFetcher;
    // 当前操作对象
    private String personId = null;
    /**
     * Set together with personId whenever a person entity arrives. It can stay null while personId
     * is set from the intent extras, until the fetcher returns.
     */
    private PersonInfoEntity currentPerson;
    // 当前医院
    private HisHospitalEntity currentHospital;

    /**
     * One dialog shared by all requests; every show and hide checks isShow, so overlapping
     * requests don't stack dialogs.
     */
    private LoadingDialog2 loadingDialog;

    /**
     * Built lazily on the first showAuthPopup call and reused afterwards.
     */
    private PopupWindow popupWindow;
    /**
     * Inflated once in initView with no parent, so it can be handed to the PopupWindow.
     */
    private RelativeLayout popupView;
    /**
     * Window attributes captured when the popup is shown; the dismiss listener uses them to
     * restore full opacity.
     */
    private WindowManager.LayoutParams windowParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData, because initData and the fetcher callbacks use the
        // views found there.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_clinic_payment_list);

        //sdk21以下需要注册Otto
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Below Lollipop, the person picker is started without a result, so results come back
            // as bus events; this registration is undone in onDestroy.
            BusHolder.getInstance().register(this);
        }

        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        pullListView = (PullToRefreshListView) findViewById(R.id.clinicListView);

        listView = pullListView.getRefreshableView();
        // Refresh is only triggered by pulling down from the top of the list.
        pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // Lets the list keep scrolling while a refresh is in progress.
        pullListView.setScrollingWhileRefreshingEnabled(true);

        emptyView = (RelativeLayout) findViewById(R.id.emptyView);

        nameText = (TextView) findViewById(R.id.textViewName);
        hospitalText = (TextView) findViewById(R.id.textViewHospital);
        cardLayout = (RelativeLayout) findViewById(R.id.layoutCard);
        hospitalLayout = (RelativeLayout) findViewById(R.id.layoutHospital);
        mainLayout = (LinearLayout) findViewById(R.id.layoutMain);

        loadingDialog = LoadingDialog2.createProgrssDialog(this);

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Popup content for the authorization prompt; showAuthPopup fills its message and OK
        // button each time.
        popupView = (RelativeLayout) layoutInflater.inflate(R.layout.view_insurance_auth_need_popup, null);
    }

    @Override
    protected void initData() {
        // Runs first so that a hospital passed in the extras is already set when the label is
        // filled below and when the fetcher decides between loading hospitals and loading
        // balances.
        loadIntentExtras();

        /** action bar创建 */
        ActionBarHelper.getTitleAndBackActionBar(
                getSupportActionBar(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                },
                getResources().getString(R.string.activity_paycost_clinic_title));

        balanceInfos = new ArrayList<HisBalanceInfoEntity>();
        // The adapter shares balanceInfos; it gets the current person and hospital only after a
        // successful load.
        adapter = new BalanceListAdapter(this, balanceInfos);
        pullListView.setAdapter(adapter);

        // Person fetch with three outcomes. An authorized person leads to loading hospitals or
        // balances. An unauthorized person leads to the auth popup. No person leads to the
        // add-person screen.
        personInfoFetcher = new InsuranceFetcher(this) {
            @Override
            protected void onInsuranceLoaded(final PersonInfoEntity personInfo) {

                            // 关闭进度显示
                            if (loadingDialog != null && loadingDialog.isShow()) {
                                loadingDialog.hideLoading();
                            }

                            if (personInfo != null) {
                                if (nameText != null) {
                                    nameText.setText(personInfo.getName());
                                }

                                // Overwrites any personId taken from the intent extras with the
                                // fetched person's id.
                                personId = personInfo.getId();
                                currentPerson = personInfo;

                                // 显示认证问题
                                if (!personInfo.isAuth()) {
                                    // Only the popup is scheduled here; no hospital or balance
                                    // request runs for an unauthorized person.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            showAuthPopup(MessageFormat.format(getString(R.string.insurance_addmod_auth_req), personInfo.getName()), personInfo);
                                        }
                                    }, 200);
                                } else {
                                    // 加载最近就诊医院
                                    // 如果已经存在了当前医院了，没有必要加载
                                    if (currentHospital == null) {
                                        // loadRecentHospitals picks a hospital and then calls
                                        // loadBalanceInfos itself, so both paths end in the
                                        // balance request.
                                        loadRecentHospitals();
                                    } else {
                                        loadBalanceInfos();
                                    }
                                }
                            } else {
                                if (nameText != null) {
                                    nameText.setText("");
                                }
                                // Clearing personId makes the next pull-to-refresh or hospital tap
                                // fetch the person again.
                                personId = null;
                                currentPerson = null;

                                // 没有绑定的人员信息,显示添加页面
                                Intent intent = new Intent();
                                intent.putExtra("OperaterType", InsuranceManagementActivity.OperaterType.add);
                                intent.setClass(ClinicPaymentListActivity.this, InsuranceBaseInfoActivity.class);
                                // Request code 2: RESULT_OK brings back the new person, and
                                // RESULT_CANCELED finishes this activity.
                                startActivityForResult(intent, 2);
                            }
                        }

            @Override
            protected void onLoadFailed(int statusCode, List<Header> headers,
                                        int errorCode, String errorMessage, Throwable error) {
                // 关闭进度显示
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        };

        if (currentHospital != null) {
            // A hospital from the extras is shown at once, before the person fetch completes.
            hospitalText.setText(currentHospital.getName());
        }

        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }

        // Asynchronous; everything after loading the person continues in onInsuranceLoaded or
        // onLoadFailed.
        personInfoFetcher.getData();

    }

    @Override
    protected void initEvent() {

        // Decides by state. No personId: fetch the person. Unauthorized currentPerson: show the
        // popup. No hospital: load hospitals. Otherwise: reload balances. Example: personId "p1",
        // currentPerson authorized and a hospital set leads straight to loadBalanceInfos.
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (StringUtils2.isEmpty(personId)) {
                    if (loadingDialog != null && !loadingDialog.isShow()) {
                        loadingDialog.showLoading(null);
                    }
                    // 加载就诊人信息
                    personInfoFetcher.getData();
                } else {

                    if (currentHospital == null) {
                        // 存在操作患者,但是还没有医院信息,首先校验，如果当前存在的当前用户不合法，显示校验对话框
                        if (currentPerson != null && !currentPerson.isAuth()) {
                            showAuthPopup(MessageFormat.format(getString(R.string.insurance_addmod_auth_req), currentPerson.getName()), currentPerson);
                        } else {
                            loadRecentHospitals();
                        }
                    } else {
                        // 存在操作患者和医院信息,首先校验，如果当前存在的当前用户不合法，显示校验对话框
                        if (currentPerson != null && !currentPerson.isAuth()) {
                            showAuthPopup(MessageFormat.format(getString(R.string.insurance_addmod_auth_req), currentPerson.getName()), currentPerson);
                        } else {
                            loadBalanceInfos();
                        }
                    }
                }
            }
        });

        // Opens the person picker in select mode under request code 1.
        cardLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("isSelectMode", true);
                intent.setClass(ClinicPaymentListActivity.this,
                        InsuranceManagementActivity.class);

                // Below Lollipop the picker is started without a result and the code travels as an
                // extra. The choice then comes back as a RequestResult on the bus, handled by
                // onAgentEvent case 1.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    intent.putExtra("REQUEST_CODE", 1);
                    startActivity(intent);
                } else {
                    startActivityForResult(intent, 1);
                }
            }
        });

        hospitalLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A hospital can only be chosen for a known person, so with no personId the person
                // is fetched first and the picker is not opened.
                if (StringUtils2.isEmpty(personId)) {
                    if (loadingDialog != null && !loadingDialog.isShow()) {
                        loadingDialog.showLoading(null);
                    }
                    // 加载就诊人信息
                    personInfoFetcher.getData();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("currentAid", personId);
                    // The current hospital id is passed only when one is set; the picker's reply
                    // is handled under request code 3.
                    if (currentHospital != null) {
                        intent.putExtra("currentHosId", currentHospital.getId().toString());
                    }
                    intent.putExtra("openType", HosOrderType.recipe.toString());
                    intent.setClass(ClinicPaymentListActivity.this,
                            HospitalRecentListActivity.class);
                    startActivityForResult(intent, 3);
                }
            }
        });
    }

    private void loadIntentExtras() {

        // Both extras are optional; when they are missing, personId and currentHospital stay null
        // and initData falls back to fetching the person and choosing a hospital.
        Intent data = getIntent();
        if (data == null) {
            return;
        }
        personId = data.getStringExtra("PersonInfoId");

        currentHospital = (HisHospitalEntity) data.getSerializableExtra("hospitalEntity");
    }

    /**
     * 加载最近医院的列表
     */
    @SuppressWarnings("unchecked")
    private void loadRecentHospitals() {
        CookieStore cookie = new CookieStore(ClinicPaymentListActivity.this);
        // The cookie store is attached to the builder, so the request carries the stored cookies.
        ServiceBuilder builder = new ServiceBuilder<HospitalListActivity.HospitalApi>(
                this, HttpUrlStore.loadBaseHttpUrl(this),
                HospitalListActivity.HospitalApi.class).setCookie(cookie);
        HospitalListActivity.HospitalApi api = (HospitalListActivity.HospitalApi) builder.create();
        // If no API can be built, the method returns before showing the dialog, and no follow-up
        // request runs.
        if (api == null) {
            return;
        }

        // 显示加载进度对话框
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }

        // Asks for the hospitals this person recently visited for the recipe order type.
        api.getRecentHospitalList(HosOrderType.recipe.toString(), personId, new ApiCallback<List<HisHospitalEntity>>(ClinicPaymentListActivity.this, new TypeReference<List<HisHospitalEntity>>() {
        }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, List<HisHospitalEntity> hospitalEntities) {

                // 关闭进度显示
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }

                if (hospitalEntities != null) {
                    if (hospitalEntities.size() > 0) {
                        // 存在最近就诊医院，第一个就是最近就诊的，默认给出加载选项
                        currentHospital = hospitalEntities.get(0);
                        hospitalText.setText(currentHospital.getName());
                        // 加载应收信息列表
                        if (currentPerson != null) {
                            loadBalanceInfos();
                        }
                    } else {
                        // 加载医院的整个列表
                        loadHospitalList();
                    }
                } else {
                    // 加载医院的整个列表
                    loadHospitalList();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMessage, Throwable error) {

                // 关闭进度显示
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }

                // error to toast
                if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(errorMessage)) {
                    Toast.makeText(ClinicPaymentListActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                }
                Logger.e(ClinicPaymentListActivity.class.getSimpleName(), errorMessage);

                // On failure, an already chosen hospital is kept and its balances reloaded;
                // otherwise the full list is tried.
                if (currentHospital != null) {
                    if (currentPerson != null) {
                        loadBalanceInfos();
                    }
                } else {
                    loadHospitalList();
                }
            }
        });
    }

    /**
     * 加载医院列表
     */
    @SuppressWarnings("unchecked")
    private void loadHospitalList() {

        // Unlike the other two requests in this class, no CookieStore is set on this builder.
        ServiceBuilder builder = new ServiceBuilder<HospitalListActivity.HospitalApi>(
                ClinicPaymentListActivity.this,
                HttpUrlStore.loadBaseHttpUrl(this), HospitalListActivity.HospitalApi.class);
        HospitalListActivity.HospitalApi api = (HospitalListActivity.HospitalApi) builder.create();
        if (api == null) {
            return;
        }

        // 显示加载进度对话框
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }

        // 构造请求参数对象
        long cityId = Long.parseLong(CityPrefs.getCityId(this));
        HosOrderType type = HosOrderType.recipe;
        // A default filter and page 1 are used, so only the first page is fetched and its first
        // hospital is chosen.
        HospitalFilter filter = new HospitalFilter();

        // 调用API执行请求
        api.getHospitalList(cityId, type, filter,
                1,
                new ApiCallback<PaginationEntity<HisHospitalEntity>>(ClinicPaymentListActivity.this,
                        new TypeReference<PaginationEntity<HisHospitalEntity>>() {
                        }) {
                    @Override
                    public void onSuccess(int statusCode, List<Header> headers,
                                          PaginationEntity<HisHospitalEntity> hospitalEntityList) {

                        // 关闭进度显示
                        if (loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }

                        // 视图绘制
                        if (hospitalEntityList != null && hospitalEntityList.getList().size() > 0) {
                            currentHospital = hospitalEntityList.getList().get(0);
                            hospitalText.setText(currentHospital.getName());
                            // 加载应收信息列表
                            if (currentPerson != null) {
                                loadBalanceInfos();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, List<Header> headers,
                                          int errorCode, String errorMessage, Throwable error) {

                        // 关闭进度显示
                        if (loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }

                        // error to toast
                        if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(errorMessage)) {
                            Toast.makeText(ClinicPaymentListActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                        }
                        Logger.e(ClinicPaymentListActivity.class, errorMessage);

                        // 加载应收信息列表
                        if (currentHospital != null) {
                            if (currentPerson != null) {
                                loadBalanceInfos();
                            }
                        }
                    }
                });
    }

    public interface BalanceInfoApi {
        @POST("/balanceinfo/v1.0/get/{id}.do")
        void getInfo(@Path("id") String id, ApiCallback<HisBalanceInfoEntity> cb);

        @POST("/balanceinfo/v1.1/list/{personid}/{hosid}.do")
        void list(@Path("personid") String personid, @Path("hosid") String hosid, ApiCallback<List<HisBalanceInfoEntity>> b);

        @POST("/balanceinfo/v1.2/add/{personid}/{hosid}.do")
        void pay(@Path("personid") String personid, @Path("hosid") String hosid, @Body HisBalanceInfoEntity info, ApiCallback<HisBalanceInfoEntity> b);
    }

    /**
     * 应收信息明细列表
     */
    @SuppressWarnings("unchecked")
    private void loadBalanceInfos() {

        CookieStore cookie = new CookieStore(this);
        ServiceBuilder builder = new ServiceBuilder<BalanceInfoApi>(
                this, HttpUrlStore.loadBaseHttpUrl(this), BalanceInfoApi.class)
                .setCookie(cookie);
        BalanceInfoApi api = (BalanceInfoApi) builder.create();
        // Any missing prerequisite ends the pull-refresh animation and returns without showing the
        // dialog or clearing the current rows.
        if (api == null || currentHospital == null || personId == null) {
            pullListView.onRefreshComplete();
            return;
        }

        // 显示加载进度对话框
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }

        // 加载当前就诊人在当前医院的应收信息
        api.list(personId, currentHospital.getId().toString(), new ApiCallback<List<HisBalanceInfoEntity>>(this, new TypeReference<List<HisBalanceInfoEntity>>() {
        }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, List<HisBalanceInfoEntity> balanceInfoEntities) {

                // Cleared before refilling, so a null body shows an empty list rather than stale
                // rows.
                balanceInfos.clear();

                if (balanceInfoEntities != null) {
                    balanceInfos.addAll(balanceInfoEntities);
                    // Person and hospital are handed to the adapter only when rows arrive, so the
                    // rows are shown against the pair they were loaded for.
                    adapter.setCurrentPerson(currentPerson);
                    adapter.setCurrentHospital(currentHospital);

                }

                pullListView.onRefreshComplete();
                adapter.notifyDataSetChanged();

                // 没有列表的时候 显示空数据列表
                if (balanceInfos.isEmpty()) {
                    // Attached only once the list is empty; after that, the ListView itself
                    // switches between rows and the empty view.
                    listView.setEmptyView(emptyView);
                }

                // 关闭进度显示
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMessage, Throwable error) {

                // error to toast
                if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(errorMessage)) {
                    Toast.makeText(ClinicPaymentListActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                }
                Logger.e(ClinicPaymentListActivity.class.getSimpleName(), errorMessage);

                balanceInfos.clear();

                // Failure empties the rows and also clears the adapter's person and hospital.
                adapter.setCurrentPerson(null);
                adapter.setCurrentHospital(null);

                pullListView.onRefreshComplete();
                adapter.notifyDataSetChanged();

                // 没有列表的时候 显示空数据列表
                if (balanceInfos.isEmpty()) {
                    listView.setEmptyView(emptyView);
                }

                // 关闭进度显示
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 1 is the person picker, 2 is the add-person screen, 3 is the hospital
        // picker, and 333 is the auth-info screen opened from the popup.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    // The picker returns the person under "PersonInfoEntity", while cases 2 and
                    // 333 read "personInfoEntity"; with RESULT_OK, data and the entity are used
                    // without null checks.
                    PersonInfoEntity personInfoEntity = (PersonInfoEntity) data.getSerializableExtra("PersonInfoEntity");
                    if (nameText != null) {
                        nameText.setText(personInfoEntity.getName());
                    }
                    personId = personInfoEntity.getId();

                    // 设置新绑定的就诊人信息
                    currentPerson = personInfoEntity;
                    // 首先校验当前用户权限是否合法
                    if (!personInfoEntity.isAuth()) {
                        showAuthPopup(MessageFormat.format(getString(R.string.insurance_addmod_auth_req), personInfoEntity.getName()), personInfoEntity);
                        // This return skips the super.onActivityResult call below for an
                        // unauthorized person.
                        return;
                    } else {
                        // Loading is posted 100 ms later instead of running inside
                        // onActivityResult.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 加载最近就诊医院或应收信息
                                if (currentHospital == null) {
                                    loadRecentHospitals();
                                } else {
                                    loadBalanceInfos();
                                }

                            }
                        }, 100);
                    }
                }
                super.onActivityResult(requestCode, resultCode, data);

                break;
            case 3:
                if (resultCode == RESULT_OK) {
                    // The hospital picker returns its choice under the "result" extra.
                    currentHospital = (HisHospitalEntity) data.getSerializableExtra("result");
                    if (currentHospital != null) {
                        hospitalText.setText(currentHospital.getName());

                        // 加载应收信息列表
                        if (currentPerson != null) {

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadBalanceInfos();
                                }
                            }, 100);
                        }
                    }
                }
                super.onActivityResult(requestCode, resultCode, data);

                break;
            case 2:
            // The auth-info screen returns the person under the same key as the add-person screen,
            // so both share this handling.
            case 333:
                if (resultCode == RESULT_OK) {
                    PersonInfoEntity personInfoEntity = (PersonInfoEntity) data.getSerializableExtra("personInfoEntity");
                    if (nameText != null) {
                        nameText.setText(personInfoEntity.getName());
                    }
                    personId = personInfoEntity.getId();

                    // 设置新绑定的就诊人信息
                    currentPerson = personInfoEntity;
                    // 首先校验当前用户权限是否合法
                    if (!personInfoEntity.isAuth()) {
                        showAuthPopup(MessageFormat.format(getString(R.string.insurance_addmod_auth_req), personInfoEntity.getName()), personInfoEntity);
                        return;
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 加载最近就诊医院或应收信息
                                if (currentHospital == null) {
                                    loadRecentHospitals();
                                } else {
                                    loadBalanceInfos();
                                }

                            }
                        }, 100);
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    // Cancelling either screen leaves no usable person, so this activity closes.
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
     * The popup is built once, but the message and OK listener are set on every call so they refer
     * to the person passed in now.
     */
    private void showAuthPopup(String msg, final PersonInfoEntity personInfoEntity) {
        if (popupWindow == null) {
            popupWindow = new PopupWindow(popupView);
            //设置宽和高
            popupWindow.setWidth(getScreenWidth() * 4 / 5);
            popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

            //如果外部不设置这个 获取焦点
            popupWindow.update();
            //设置背景
            popupWindow.setBackgroundDrawable(new ColorDrawable(0));
            //设置点击外部是否可以关闭
            popupWindow.setOutsideTouchable(false);
            //设置动画
            popupWindow.setAnimationStyle(R.style.PopupAnimation);
            //设置获取焦点
            popupWindow.setFocusable(true);
            // Consuming ACTION_OUTSIDE, together with setOutsideTouchable(false), keeps taps
            // outside the popup from dismissing it.
            popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int e = event.getAction();
                    if (e == MotionEvent.ACTION_OUTSIDE) {
                        return true;
                    }
                    return false;
                }

            });
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    // Undoes the 0.3 dimming applied when the popup was shown.
                    windowParams.alpha = 1f;
                    getWindow().setAttributes(windowParams);
                }
            });

        }

        TextView msgText = (TextView) popupView.findViewById(R.id.textViewNote);
        msgText.setMovementMethod(ScrollingMovementMethod.getInstance());
        msgText.setText(msg);

        popupView.findViewById(R.id.buttonOkay).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The popup is dismissed first, and then the card check runs. Only onCheckPassed
                // opens the auth-info screen, under request code 333 with directSelect false.
                popupWindow.dismiss();
                new EcardCheckTask(ClinicPaymentListActivity.this, personInfoEntity) {

                    @Override
                    protected void onCheckPassed() {
                        // 打开授权信息页面
                        Intent intent = new Intent();
                        intent.setClass(ClinicPaymentListActivity.this, InsuranceAuthInfoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("personInfoEntity", personInfoEntity);
                        bundle.putBoolean("directSelect", false);
                        intent.putExtras(bundle);
                        ClinicPaymentListActivity.this.startActivityForResult(intent, 333);
                    }
                }.startCheck();
            }
        });

        // The isShowing guard keeps a second call from dimming again or showing the popup twice;
        // the popup is centered over mainLayout.
        if (popupWindow != null && !popupWindow.isShowing()) {
            windowParams = getWindow().getAttributes();
            windowParams.alpha = 0.3f;
            getWindow().setAttributes(windowParams);

            popupWindow.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * 获取屏幕宽度
     */
    private int getScreenWidth() {
        Rect outRect = new Rect();
        ClinicPaymentListActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
        // Returns the right edge of the visible display frame, which equals the usable width when
        // the frame starts at x = 0.
        return outRect.right;
    }

    /**
     * 处理通过Otto传回的页面返回结果
     *
     * @param event 页面返回结果
     */
    @Subscribe
    public void onAgentEvent(RequestResult event) {
        // Handles the same request codes as onActivityResult and sets the same state; this
        // subscription exists only while the activity is registered on the bus, which happens
        // below Lollipop.
        int requestCode = event.getRequestCode();
        int resultCode = event.getResultCode();
        Intent data = event.getData();
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    // As in onActivityResult, the picker's person is read under "PersonInfoEntity"
                    // and the other screens' under "personInfoEntity".
                    PersonInfoEntity personInfoEntity = (PersonInfoEntity) data.getSerializableExtra("PersonInfoEntity");
                    if (nameText != null) {
                        nameText.setText(personInfoEntity.getName());
                    }
                    personId = personInfoEntity.getId();

                    // 设置新绑定的就诊人信息
                    currentPerson = personInfoEntity;
                    // 首先校验当前用户权限是否合法
                    if (!personInfoEntity.isAuth()) {
                        // No return is needed here, because nothing in this branch follows the
                        // popup call.
                        showAuthPopup(MessageFormat.format(getString(R.string.insurance_addmod_auth_req), personInfoEntity.getName()), personInfoEntity);
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 加载最近就诊医院或应收信息
                                if (currentHospital == null) {
                                    loadRecentHospitals();
                                } else {
                                    loadBalanceInfos();
                                }

                            }
                        }, 100);
                    }
                }

                break;
            case 3:
                if (resultCode == RESULT_OK) {
                    currentHospital = (HisHospitalEntity) data.getSerializableExtra("result");
                    if (currentHospital != null) {
                        hospitalText.setText(currentHospital.getName());

                        // 加载应收信息列表
                        if (currentPerson != null) {

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadBalanceInfos();
                                }
                            }, 100);
                        }
                    }
                }

                break;
            case 2:
            case 333:
                if (resultCode == RESULT_OK) {
                    PersonInfoEntity personInfoEntity = (PersonInfoEntity) data.getSerializableExtra("personInfoEntity");
                    if (nameText != null) {
                        nameText.setText(personInfoEntity.getName());
                    }
                    personId = personInfoEntity.getId();

                    // 设置新绑定的就诊人信息
                    currentPerson = personInfoEntity;
                    // 首先校验当前用户权限是否合法
                    if (!personInfoEntity.isAuth()) {
                        showAuthPopup(MessageFormat.format(getString(R.string.insurance_addmod_auth_req), personInfoEntity.getName()), personInfoEntity);
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 加载最近就诊医院或应收信息
                                if (currentHospital == null) {
                                    loadRecentHospitals();
                                } else {
                                    loadBalanceInfos();
                                }

                            }
                        }, 100);
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    // As in onActivityResult, cancelling the add-person or auth screen closes this
                    // activity.
                    finish();
                }

                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        //sdk21以下需要注销Otto
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Matches the conditional register in onCreate; below Lollipop, the bus stops
            // delivering events to the destroyed activity.
            BusHolder.getInstance().unregister(this);
        }
        super.onDestroy();
    }
}
