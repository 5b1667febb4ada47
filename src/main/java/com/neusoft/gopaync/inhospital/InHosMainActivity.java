/*
 * Drives the in-hospital home screen: it resolves the current insured person, picks a hospital,
 * looks up that person's inpatient record and shows it, and opens the pay, payment-history and
 * cost-detail screens from it. initData starts the chain by fetching the person after a 500 ms
 * delay. The loader's callback then either opens the add-person screen, shows the real-name auth
 * popup, or moves on. For an authenticated person it calls loadRecentHospital, falling back to
 * loadHospitalList, and then loadPatientInfo, which fills the view through showPatientInfo.
 * Results from the screens this one starts come back through handleResult, either from
 * onActivityResult or, below API 21, from RequestResult bus events, and they re-enter the same
 * chain.
 */
package com.neusoft.gopaync.inhospital;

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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.util.BusHolder;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.city.info.CityPrefs;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.ecard.flow.EcardCheckTask;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.function.hospitallist.data.HisHospitalEntity;
import com.neusoft.gopaync.function.hospitallist.data.HosOrderType;
import com.neusoft.gopaync.function.hospitallist.data.HospitalFilter;
import com.neusoft.gopaync.function.pagination.PaginationEntity;
import com.neusoft.gopaync.hospital.HospitalListActivity;
import com.neusoft.gopaync.hospital.HospitalRecentListActivity;
import com.neusoft.gopaync.inhospital.api.InHospitalApi;
import com.neusoft.gopaync.inhospital.data.QueryInPatientResponse;
import com.neusoft.gopaync.insurance.InsuranceAuthInfoActivity;
import com.neusoft.gopaync.insurance.InsuranceBaseInfoActivity;
import com.neusoft.gopaync.insurance.InsuranceManagementActivity;
import com.neusoft.gopaync.insurance.data.PersonInfoEntity;
import com.neusoft.gopaync.insurance.data.RequestResult;
import com.neusoft.gopaync.insurance.store.InsuranceFetcher;
import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.List;

import retrofit.client.Header;

/**
 * 住院首页
 *
 */
public class InHosMainActivity extends SiActivity{

    /**
     * Root layout; the auth popup is shown centered over it.
     */
    private RelativeLayout layoutMain;
    /**
     * Hidden after a non-null patient lookup; shown when the lookup returns null or fails.
     */
    private RelativeLayout emptyView;//无住院数据视图
    private TextView textViewName;//姓名
    private TextView textViewHospital;//住院医院
    private RelativeLayout layoutCard;//选择就诊卡
    private RelativeLayout layoutHospital;//选择医院进行查询
    private LinearLayout layoutContent;//住院信息
    private TextView textViewCode;//住院号
    private TextView textViewDate;//住院日期
    private TextView textViewDept;//科室
    private TextView textViewBedNo;//床号
    private TextView textViewCost;//总花费
    private TextView textViewAcc;//个人帐户
    private RelativeLayout layoutPay;//住院预缴
    private RelativeLayout layoutQuery;//住院缴费查询
    private RelativeLayout layoutDetail;//住院费用明细

    /**
     * Fetches the current insured person. Its callbacks decide between the add-person screen, the
     * auth popup and the hospital and patient lookups.
     */
    private InsuranceFetcher personInfoLoader;

    /**
     * Set only for an authenticated person. While it is empty, tapping the hospital row re-runs
     * the person fetch instead of opening the hospital list.
     */
    private String currentAid = null;//当前就诊人id,默认
    private PersonInfoEntity currentPersonInfoEntity;//当前就诊人
    /**
     * Comes from the intent's "hospitalEntity" extra, the first recent hospital, the first
     * hospital of the city list, or the hospital selection screen (request 3).
     */
    private HisHospitalEntity currentHospital;//当前医院,默认
    /**
     * Assigned only by a successful non-null patient lookup. The pay, query and detail rows do
     * nothing while it is null.
     */
    private QueryInPatientResponse inPatientInfo;

    /**
     * Shared by every load. Each step shows it only when it is hidden and hides it only when it is
     * shown, so chained requests reuse one dialog.
     */
    private LoadingDialog2 progressDialog;

    /**
     * Created on the first showAuthPopup call and reused afterwards.
     */
    private PopupWindow popupWindow;//实人认证提示
    private RelativeLayout popupView;
    /**
     * Activity window attributes captured when the popup opens; the dismiss listener writes alpha
     * 1 back through them.
     */
    private WindowManager.LayoutParams windowParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inhos_main);

        // Below API 21 the activity joins the bus so that onAgentEvent can receive RequestResult
        // events; onDestroy leaves it under the same condition.
        if(Build.VERSION.SDK_INT < 21){
            BusHolder.getInstance().register(this);
        }

        // Order matters: initData writes to textViewHospital and uses progressDialog, and
        // initEvent attaches listeners to views, all found in initView.
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        layoutMain = (RelativeLayout) findViewById(R.id.layoutMain);
        emptyView = (RelativeLayout) findViewById(R.id.emptyView);
        textViewName = (TextView) findViewById(R.id.textViewName);
        textViewHospital = (TextView) findViewById(R.id.textViewHospital);
        layoutCard = (RelativeLayout) findViewById(R.id.layoutCard);
        layoutHospital = (RelativeLayout) findViewById(R.id.layoutHospital);
        layoutContent = (LinearLayout) findViewById(R.id.layoutContent);
        textViewCode = (TextView) findViewById(R.id.textViewCode);
        textViewDate = (TextView) findViewById(R.id.textViewDate);
        textViewDept = (TextView) findViewById(R.id.textViewDept);
        textViewBedNo = (TextView) findViewById(R.id.textViewBedNo);
        textViewCost = (TextView) findViewById(R.id.textViewCost);
        textViewAcc = (TextView) findViewById(R.id.textViewAcc);
        layoutPay = (RelativeLayout) findViewById(R.id.layoutPay);
        layoutQuery = (RelativeLayout) findViewById(R.id.layoutQuery);
        layoutDetail = (RelativeLayout) findViewById(R.id.layoutDetail);

        // One dialog instance serves the person fetch and all three network lookups.
        progressDialog = LoadingDialog2.createProgrssDialog(this);

        // Inflated once without a parent. showAuthPopup wraps it in the PopupWindow and finds
        // textViewNote and buttonOkay inside it.
        popupView = (RelativeLayout)((LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.view_insurance_auth_need_popup, null);
    }

    @Override
    protected void initData() {
        // Read first so that the loader callback can go straight to loadPatientInfo when the
        // caller already supplied a hospital.
        loadHospitalFromIntent();

        // title
        ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(),new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        },getResources().getString(R.string.activity_inhos_main_title));

        // The callback routes on the fetched person. Null means no person on file, an
        // unauthenticated person gets the auth popup, and an authenticated one continues to the
        // hospital and patient lookups.
        personInfoLoader = new InsuranceFetcher(this) {
            @Override
            protected void onInsuranceLoaded(PersonInfoEntity personInfoEntity) {
                if(null != progressDialog && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
                if (null != personInfoEntity) {
                    if (null != textViewName) {
                        textViewName.setText(personInfoEntity.getName());
                    }
                    // currentAid is left unchanged here, so no lookup runs until the auth flow
                    // returns through request 333.
                    if (!personInfoEntity.isAuth()) {
                        showAuthPopup(MessageFormat.format(getString(R.string.insurance_addmod_auth_req), personInfoEntity.getName()), personInfoEntity);
                    } else {
                        // The lookups below depend on both fields being set before they run.
                        currentAid = personInfoEntity.getId();
                        currentPersonInfoEntity = personInfoEntity;
                        if (null == currentHospital) {//未加载到最近查询的医院
                            loadRecentHospital();
                        } else {
                            loadPatientInfo();
                        }
                    }

                } else {
                    // No person on file: the fields are cleared and the add screen opens with
                    // request code 2; cancelling it finishes this activity (see handleResult).
                    if (null != textViewName) {
                        textViewName.setText("");
                    }
                    currentAid = null;
                    currentPersonInfoEntity = null;
                    Intent aIntent = new Intent();
                    aIntent.putExtra("OperaterType", InsuranceManagementActivity.OperaterType.add);
                    aIntent.setClass(InHosMainActivity.this, InsuranceBaseInfoActivity.class);
                    startActivityForResult(aIntent, 2);
                }
            }

            @Override
            protected void onLoadFailed(int i, List<Header> list, int i2, String s, Throwable throwable) {
                // Failure only hides the dialog. A later tap on the hospital row retries, because
                // currentAid is still empty.
                if(null != progressDialog && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
            }
        };

        // Shows the hospital passed in the intent at once; otherwise the label waits for a lookup.
        if(null != currentHospital){
            textViewHospital.setText(currentHospital.getName());
        }

        if(null != progressDialog && !progressDialog.isShow()){
            progressDialog.showLoading(null);
        }
        // The person fetch runs 500 ms later on the main thread's handler; the dialog is shown
        // first so the wait reads as loading.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                personInfoLoader.getData();
            }
        }, 500);

        if(null != progressDialog && !progressDialog.isShow()){
            progressDialog.showLoading(null);
        }
    }

    @Override
    protected void initEvent() {
        //点击选择就诊卡，到就诊卡管理界面；管理界面选择后要回到首页
        layoutCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent aIntent = new Intent();
                aIntent.setClass(InHosMainActivity.this, InsuranceManagementActivity.class);
                aIntent.putExtra("isSelectMode", true);
                // Below API 21 the management screen is started without a result request, and
                // request code 1 travels as an extra; the selection is expected back as a bus
                // RequestResult handled by onAgentEvent.
                if(Build.VERSION.SDK_INT < 21){
                    aIntent.putExtra("REQUEST_CODE",1);
                    startActivity(aIntent);
                }else{
                    startActivityForResult(aIntent, 1);
                }
            }
        });

        //点击选择住院医院，到住院医院列表界面
        layoutHospital.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an authenticated person the tap retries the person fetch rather than
                // opening the hospital list.
                if(StringUtils2.isEmpty(currentAid)){
                    personInfoLoader.getData();
                }else{
                    Intent aIntent = new Intent();
                    //传递当前就诊人，默认住院医院（可能为空）
                    aIntent.putExtra("currentAid",currentAid);
                    if(null != currentHospital){
                        aIntent.putExtra("currentHosId",currentHospital.getId().toString());
                    }
                    // inPrePay is the same order type used by loadRecentHospital and
                    // loadHospitalList.
                    aIntent.putExtra("openType", HosOrderType.inPrePay.toString());
                    aIntent.setClass(InHosMainActivity.this, HospitalRecentListActivity.class);
                    // Request code 3 is handled in handleResult, which takes the chosen hospital
                    // from the "result" extra.
                    startActivityForResult(aIntent, 3);
                }
            }
        });

        //住院预缴
        layoutPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // currentHospital and inPatientInfo are set only once a patient lookup has
                // succeeded; until then the tap does nothing.
                if (null == currentHospital || null == inPatientInfo) {
                    return;
                }
                Intent aIntent = new Intent();
                //传递当前就诊人，住院医院，病人住院信息
                aIntent.setClass(InHosMainActivity.this, InHosToPayActivity.class);
                aIntent.putExtra("currentAid",currentAid);
                aIntent.putExtra("hosid", currentHospital.getId().toString());
                // The whole inpatient response goes to the pay screen together with the person
                // entity.
                aIntent.putExtra("response",inPatientInfo);
                aIntent.putExtra("personInfoEntity",currentPersonInfoEntity);
                startActivity(aIntent);
            }
        });

        //住院缴费查询
        layoutQuery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent aIntent = new Intent();
                //传递住院医院，住院号
                aIntent.setClass(InHosMainActivity.this, InHosPayHistoryActivity.class);
                // Same guard as the pay row; the intent built above is dropped when either value
                // is null.
                if (null == currentHospital || null == inPatientInfo) {
                    return;
                }
                aIntent.putExtra("hosid", currentHospital.getId().toString());
                aIntent.putExtra("inHosNo", inPatientInfo.getInHosNo());
                startActivity(aIntent);
            }
        });

        //住院费用明细
        layoutDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent aIntent = new Intent();
                //传递住院医院，住院号
                aIntent.setClass(InHosMainActivity.this, InHosPayDetailActivity.class);
                if (null == currentHospital || null == inPatientInfo) {
                    return;
                }
                aIntent.putExtra("hosid", currentHospital.getId().toString());
                aIntent.putExtra("inHosNo", inPatientInfo.getInHosNo());
                startActivity(aIntent);
            }
        });
    }

    /**
     * 从intent中获取当前选择医院对象
     */
    private void loadHospitalFromIntent() {
        // A null intent or a missing extra leaves currentHospital null, which sends the loader
        // callback to loadRecentHospital.
        Intent aIntent = getIntent();
        if (null == aIntent) {
            return;
        }

        currentHospital = (HisHospitalEntity) aIntent
                .getSerializableExtra("hospitalEntity");
    }


    /**
     * 获取当前就诊人最近查询的住院医院
     */
    private void loadRecentHospital() {
        // The recent-hospital request and the patient lookup are built with a CookieStore; the
        // city list request in loadHospitalList is built without one.
        CookieStore cookieStore = new CookieStore(InHosMainActivity.this);
        HospitalListActivity.HospitalApi hospitalApi = new ServiceBuilder<HospitalListActivity.HospitalApi>(InHosMainActivity.this,
                HttpUrlStore.loadBaseHttpUrl(this),HospitalListActivity.HospitalApi.class).setCookie(cookieStore).create();

        // When no API can be built, the method returns with no dialog and no fallback to the city
        // list.
        if (hospitalApi == null) {
            return;
        }

        if(null != progressDialog && !progressDialog.isShow()){
            progressDialog.showLoading(null);
        }
        // Asks for this person's recent hospitals of the inPrePay type, and the first entry
        // becomes the current hospital. For example, with two recent hospitals the first one is
        // picked and its name is shown.
        hospitalApi.getRecentHospitalList(HosOrderType.inPrePay.toString(),currentAid,new ApiCallback<List<HisHospitalEntity>>(this,new TypeReference<List<HisHospitalEntity>>() {
        }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, List<HisHospitalEntity> result) {
                if(null != progressDialog && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
                // A null or empty list falls back to the first page of all hospitals in the
                // current city.
                if(null != result) {
                    if(result.size() > 0){
                        currentHospital = result.get(0);
                        //获取到住院医院病人信息
                        textViewHospital.setText(currentHospital.getName());
                        // The patient lookup needs a person; this guard keeps it from running with
                        // no aid.
                        if (currentPersonInfoEntity != null) {
                            loadPatientInfo();
                        }
                    }else{
                        //没有查询到最近查询的医院，则查询当前城市所有医院
                        loadHospitalList();
                    }
                } else {
                    //调用住院医院列表接口，查询所有住院医院
                    loadHospitalList();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMessage, Throwable re) {
                if(null != progressDialog && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
                // Only error codes from -9 to 9 with a non-empty message are shown as a toast; for
                // example code 3 shows one, while code 15 is only logged.
                if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(errorMessage)){
                    Toast.makeText(InHosMainActivity.this,errorMessage,Toast.LENGTH_LONG).show();
                }

                Logger.e(InHosMainActivity.class.getSimpleName(),errorMessage);
                // If a hospital has been set by the time the failure arrives, the patient lookup
                // goes ahead; otherwise the city list is tried.
                if(null != currentHospital) {
                    if (currentPersonInfoEntity != null) {
                        loadPatientInfo();
                    }
                } else {
                    loadHospitalList();
                }
            }
        });
    }

    /**
     * 调用住院医院列表接口，查询所有住院医院
     */
    private void loadHospitalList() {
        HospitalListActivity.HospitalApi hospitalApi = new ServiceBuilder<HospitalListActivity.HospitalApi>(InHosMainActivity.this,
                HttpUrlStore.loadBaseHttpUrl(this),HospitalListActivity.HospitalApi.class).create();

        if (hospitalApi == null) {
            return;
        }

        if(null != progressDialog && !progressDialog.isShow()){
            progressDialog.showLoading(null);
        }

        // The city id from CityPrefs is parsed as a long; text that is not a decimal number throws
        // NumberFormatException here. Page 1 is requested with a default HospitalFilter.
        hospitalApi.getHospitalList(Long.parseLong(CityPrefs.getCityId(this)), HosOrderType.inPrePay,
                new HospitalFilter(), 1, new ApiCallback<PaginationEntity<HisHospitalEntity>>(this,
                        new TypeReference<PaginationEntity<HisHospitalEntity>>() {
                        }) {
                    @Override
                    public void onSuccess(int statusCode, List<Header> headers,
                                          PaginationEntity<HisHospitalEntity> result) {
                        if(null != progressDialog && progressDialog.isShow()) {
                            progressDialog.hideLoading();
                        }
                        // An empty page changes nothing: the label stays as it was and no patient
                        // lookup runs.
                        if(null != result && result.getList().size() > 0) {
                            currentHospital = result.getList().get(0);
                            //获取到住院医院病人信息
                            textViewHospital.setText(currentHospital.getName());
                            if (currentPersonInfoEntity != null) {
                                loadPatientInfo();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, List<Header> headers, int errorCode,
                                          String errorMessage,
                                          Throwable re) {
                        if(null != progressDialog && progressDialog.isShow()) {
                            progressDialog.hideLoading();
                        }
                        if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(errorMessage)){
                            Toast.makeText(InHosMainActivity.this,errorMessage,Toast.LENGTH_LONG).show();
                        }

                        Logger.e(InHosMainActivity.class,errorMessage);

                        // On failure the patient lookup still runs if a hospital and a person are
                        // both already known.
                        if(null != currentHospital && currentPersonInfoEntity != null) {
                            loadPatientInfo();
                        }
                    }
                });
    }

    /**
     * 根据就诊人和医院信息，获取住院患者信息
     */
    private void loadPatientInfo() {
        CookieStore cookieStore = new CookieStore(InHosMainActivity.this);
        InHospitalApi inHospitalApi = new ServiceBuilder<InHospitalApi>(InHosMainActivity.this,
                HttpUrlStore.loadBaseHttpUrl(this), InHospitalApi.class)
                .setCookie(cookieStore).create();

        if (inHospitalApi == null) {
            return;
        }

        if(null != progressDialog && !progressDialog.isShow()){
            progressDialog.showLoading(null);
        }

        // The lookup is keyed by the hospital id as a string and by currentAid. Every caller
        // checks that currentHospital is non-null before calling.
        inHospitalApi.getPatientInfo(currentHospital.getId().toString(), currentAid,
                new ApiCallback<QueryInPatientResponse>(this, QueryInPatientResponse.class) {
                    @Override
                    public void onSuccess(int statusCode, List<Header> headers, QueryInPatientResponse result) {

                        // A success with a null body is treated like no inpatient data.
                        if (null != result) {
                            inPatientInfo = result;
                            showPatientInfo();
                            emptyView.setVisibility(View.GONE);
                        } else {//没有数据
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        // The dialog is hidden only after the view has been updated, so the user
                        // doesn't see stale fields without an indicator.
                        if(null != progressDialog && progressDialog.isShow()) {
                            progressDialog.hideLoading();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMessage,
                                          Throwable re) {
                        if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(errorMessage)){
                            Toast.makeText(InHosMainActivity.this,errorMessage,Toast.LENGTH_LONG).show();
                        }
                        Logger.e(InHosMainActivity.class.getSimpleName(),errorMessage);
                        // Any failure shows the empty view, whatever the error code.
                        emptyView.setVisibility(View.VISIBLE);
                        if(null != progressDialog && progressDialog.isShow()) {
                            progressDialog.hideLoading();
                        }
                    }
                });
    }

    /**
     * 显示患者信息
     */
    private void showPatientInfo(){
        // Text fields are copied as they are; the two amounts below need parsing.
        textViewCode.setText(inPatientInfo.getInHosNo());
        textViewDate.setText(inPatientInfo.getInHosDate());
        textViewDept.setText(inPatientInfo.getDeptName());
        textViewBedNo.setText(inPatientInfo.getBedNo());
        // The cost arrives as a string. An empty value or the literal "null" in any case shows
        // zero; otherwise it is parsed with BigDecimal(String), so "1234.5" becomes 1234.5 before
        // formatting, and non-numeric text throws NumberFormatException.
        if(StringUtils2.isNotEmpty(inPatientInfo.getTotCost()) && !inPatientInfo.getTotCost().equalsIgnoreCase("null")
                ){
            textViewCost.setText(StringUtils2.getBigDecimalStringPrice(new BigDecimal(inPatientInfo.getTotCost())));
        }else{
            // new BigDecimal(0.00) is built from a double and equals zero.
            textViewCost.setText(StringUtils2.getBigDecimalStringPrice(new BigDecimal(0.00)));
        }
        // Same rule as the cost applies to the personal account balance.
        if(StringUtils2.isNotEmpty(inPatientInfo.getAccount()) && !inPatientInfo.getAccount().equalsIgnoreCase("null")
                ){
            textViewAcc.setText(StringUtils2.getBigDecimalStringPrice(new BigDecimal(inPatientInfo.getAccount())));
        }else{
            textViewAcc.setText(StringUtils2.getBigDecimalStringPrice(new BigDecimal(0.00)));
        }
    }

    ///////////////反馈/////////////
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Normal result path; the bus path in onAgentEvent feeds the same handler.
        super.onActivityResult(requestCode, resultCode, data);
        handleResult(requestCode, resultCode, data);
    }

    /**
     * Bus subscriber, reached only while registered (API below 21). It unpacks the request code,
     * result code and data and passes them on unchanged.
     */
    @Subscribe
    public void onAgentEvent(RequestResult requestResult) {
        handleResult(requestResult.getRequestCode(), requestResult.getResultCode(), requestResult.getData());
    }

    /**
     * Request codes: 1 is card selection, 2 is adding a person, 3 is hospital selection and 333 is
     * the real-name auth screen. Codes 1, 2 and 333 share the same person handling; only 2 and 333
     * finish this screen on cancel.
     */
    private void handleResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                /*
                 * 就诊卡管理界面返回，resultCode为RESULT_OK时data中可以获取当前就诊人的PersonInfoEntity
                 */
                if (resultCode == RESULT_OK) {
                    // The card screen returns the entity under "PersonInfoEntity" with a capital
                    // P, while requests 2 and 333 use "personInfoEntity".
                    PersonInfoEntity aPersonInfoEntity = (PersonInfoEntity) data
                            .getSerializableExtra("PersonInfoEntity");
                    if (null != textViewName) {
                        textViewName.setText(aPersonInfoEntity.getName());
                    }
                    if (!aPersonInfoEntity.isAuth()) {
                        showAuthPopup(MessageFormat.format(getString(R.string.insurance_addmod_auth_req), aPersonInfoEntity.getName()), aPersonInfoEntity);
                    } else {
                        currentAid = aPersonInfoEntity.getId();
                        currentPersonInfoEntity = aPersonInfoEntity;
                        // The lookups run 100 ms later, posted on a new main-thread handler.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (currentHospital == null) {
                                    loadRecentHospital();
                                } else {
                                    loadPatientInfo();
                                }
                            }
                        }, 100);

                    }

                }
                break;
            case 2:
                // Request 2 comes from the loader when no person exists.
                if (resultCode == RESULT_OK) {
                    PersonInfoEntity aPersonInfoEntity = (PersonInfoEntity) data
                            .getSerializableExtra("personInfoEntity");
                    if (null != textViewName) {
                        textViewName.setText(aPersonInfoEntity.getName());
                    }
                    if (!aPersonInfoEntity.isAuth()) {
                        showAuthPopup(MessageFormat.format(getString(R.string.insurance_addmod_auth_req), aPersonInfoEntity.getName()), aPersonInfoEntity);
                    } else {
                        currentAid = aPersonInfoEntity.getId();
                        currentPersonInfoEntity = aPersonInfoEntity;
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (currentHospital == null) {
                                    loadRecentHospital();
                                } else {
                                    loadPatientInfo();
                                }
                            }
                        }, 100);
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    // Cancelling the add screen leaves no person to query, so this screen closes.
                    finish();
                }
                break;
            case 3:
                if (resultCode == RESULT_OK) {
                    // The chosen hospital replaces the current one even before a person is known;
                    // the patient lookup waits 150 ms and runs only when a person is set.
                    currentHospital = (HisHospitalEntity) data
                            .getSerializableExtra("result");
                    if (null != currentHospital) {
                        textViewHospital.setText(currentHospital.getName());
                        if (currentPersonInfoEntity != null) {
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadPatientInfo();
                                }
                            }, 150);
                        }
                    }
                }
                break;

            case 333:
                // Request 333 returns from the auth screen opened by the popup's OK button; a
                // still unauthenticated result reopens the popup.
                if (resultCode == RESULT_OK) {
                    PersonInfoEntity aPersonInfoEntity = (PersonInfoEntity) data.getSerializableExtra("personInfoEntity");
                    if (null != textViewName) {
                        textViewName.setText(aPersonInfoEntity.getName());
                    }
                    if (!aPersonInfoEntity.isAuth()) {
                        showAuthPopup(MessageFormat.format(getString(R.string.insurance_addmod_auth_req), aPersonInfoEntity.getName()), aPersonInfoEntity);
                    } else {
                        currentAid = aPersonInfoEntity.getId();
                        currentPersonInfoEntity = aPersonInfoEntity;
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (currentHospital == null) {
                                    loadRecentHospital();
                                } else {
                                    loadPatientInfo();
                                }
                            }
                        }, 100);
                    }

                } else if (resultCode == RESULT_CANCELED) {
                    // Cancelling auth finishes this screen, as in case 2.
                    finish();
                }
                break;
        }
    }

    /**
     * Shows a modal note about missing real-name auth. OK dismisses it and, once EcardCheckTask
     * passes, opens InsuranceAuthInfoActivity with request 333.
     */
    private void showAuthPopup(String message, final PersonInfoEntity personInfoEntity) {
        // The window is created only on the first call. The note text and the entity bound to the
        // OK button are set on every call.
        if (null == popupWindow) {
            popupWindow = new PopupWindow(popupView);
            // Multiplied before dividing, so a visible width of 1080 gives 1080 * 4 / 5 = 864
            // pixels.
            popupWindow.setWidth(getScreenWidth() * 4 / 5);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.update();
            popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
            popupWindow.setOutsideTouchable(false);
            popupWindow.setAnimationStyle(R.style.PopupAnimation);
            popupWindow.setFocusable(true);
            // Outside-touch events are consumed by returning true; every other event passes
            // through.
            popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View paramView, MotionEvent event) {

                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        return true;
                    }

                    return false;
                }
            });
            // Dismissal undoes the 0.3 dimming applied when the popup is shown.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    windowParams.alpha = 1f;
                    getWindow().setAttributes(windowParams);
                }
            });
        }
        if (popupWindow != null) {
            TextView textViewNote = (TextView) popupView.findViewById(R.id.textViewNote);
            textViewNote.setMovementMethod(ScrollingMovementMethod.getInstance());
            textViewNote.setText(message);
            // The listener is replaced on each call so that OK acts on the entity from the latest
            // call.
            popupView.findViewById(R.id.buttonOkay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    new EcardCheckTask(InHosMainActivity.this, personInfoEntity) {
                        @Override
                        protected void onCheckPassed() {
                            Intent intent = new Intent();
                            intent.setClass(InHosMainActivity.this, InsuranceAuthInfoActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("personInfoEntity", personInfoEntity);
                            // directSelect is sent as false together with the person entity.
                            bundle.putBoolean("directSelect", false);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 333);
                        }
                    }.startCheck();
                }
            });
        }

        // The window is dimmed and the popup shown only when it is not already on screen;
        // otherwise the text and button are updated in place.
        if (null != popupWindow && !popupWindow.isShowing()) {
            windowParams = getWindow().getAttributes();
            windowParams.alpha = 0.3f;
            getWindow().setAttributes(windowParams);
            popupWindow.showAtLocation(layoutMain, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * 获取屏幕宽度
     */
    private int getScreenWidth() {
        // Returns the right edge of the decor view's visible frame, which serves as the screen
        // width in showAuthPopup.
        Rect outRect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
        return outRect.right;
    }

    @Override
    protected void onDestroy() {
        // Mirrors the API-level check in onCreate so that unregister only happens after a
        // register.
        if(Build.VERSION.SDK_INT < 21){
            BusHolder.getInstance().unregister(this);
        }
        super.onDestroy();
    }
}
