/*
 * Shows the user's favorite doctors and favorite hospitals as two pull-to-refresh lists, switched
 * by a radio group so that one is visible at a time. onCreate runs initView to find the views,
 * then initData to read the start tab from the intent, set up the action bar and create the
 * backing lists and radio listener. initEvent then attaches adapters over those lists and shows
 * the first tab. Every tab switch and every pull reloads that tab's list from the favorites API,
 * and both lists share one empty view and one loading dialog.
 */
package com.neusoft.gopaync.favorite;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopaync.favorite.api.FavoriteApi;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.function.doctor.FavoriteDoctorAdapter;
import com.neusoft.gopaync.function.doctor.data.HisDoctorEntity;
import com.neusoft.gopaync.function.hospitallist.HospitalListAdapter;
import com.neusoft.gopaync.function.hospitallist.data.HisHospitalEntity;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;

public class FavoriteListActivity extends SiActivity {

    private RadioGroup radioGroup;
    /**
     * Built in initData and attached in initEvent. It maps the checked button to tabIndex and
     * redraws through updateTabView.
     */
    private RadioGroup.OnCheckedChangeListener checkedListener;

    private PullToRefreshListView doctorListView;
    /**
     * The inner ListView of the pull-to-refresh wrapper. The empty view is set on this list, not
     * on the wrapper.
     */
    private ListView doctorList;

    private FavoriteDoctorAdapter doctorAdapter;
    /**
     * Shared with doctorAdapter. Each load refills this same list in place so the adapter sees the
     * new rows.
     */
    private List<HisDoctorEntity> doctors;

    private PullToRefreshListView hospitalListView;
    private ListView hospitalList;

    private HospitalListAdapter hospitalAdapter;
    /**
     * Shared with hospitalAdapter in the same in-place way as doctors.
     */
    private List<HisHospitalEntity> hospitals;

    /**
     * A single empty view used by both lists; only the visible list should hold it.
     */
    private RelativeLayout emptyView;
    /**
     * Shared by both loads. It is shown only if it is not already showing, and the callback that
     * finishes hides it.
     */
    private LoadingDialog2 progressDialog;

    // 当前选中的TAB。0：医生；1：医院
    private int tabIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_list);

        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        radioGroup = (RadioGroup) findViewById(R.id.radioGroupFavorite);

        doctorListView = (PullToRefreshListView) findViewById(R.id.docListView);
        doctorList = doctorListView.getRefreshableView();
        // Only a pull down from the top starts a refresh, and the list can still scroll while the
        // refresh runs.
        doctorListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        doctorListView.setScrollingWhileRefreshingEnabled(true);

        hospitalListView = (PullToRefreshListView) findViewById(R.id.hosListView);
        hospitalList = hospitalListView.getRefreshableView();
        hospitalListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        hospitalListView.setScrollingWhileRefreshingEnabled(true);

        emptyView = (RelativeLayout) findViewById(R.id.emptyView);

        progressDialog = LoadingDialog2.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        // Runs first so tabIndex holds the intent's choice before initEvent calls updateTabView.
        this.loadTabFromIntent();

        ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), v -> onBackPressed(),
                getResources().getString(R.string.favorite_title));


        // These lists must exist before initEvent builds the adapters over them.
        doctors = new ArrayList<HisDoctorEntity>();
        hospitals = new ArrayList<HisHospitalEntity>();

        checkedListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An unknown id leaves tabIndex unchanged, but the current tab is still reloaded.
                switch (checkedId) {
                    case R.id.radioButtonDoctor:
                        tabIndex = 0;
                        break;
                    case R.id.radioButtonHospital:
                        tabIndex = 1;
                        break;
                    default:
                        break;
                }
                updateTabView();
            }
        };

    }

    @Override
    protected void initEvent() {
        radioGroup.setOnCheckedChangeListener(checkedListener);

        // The empty view starts hidden; a load that returns no rows attaches it.
        emptyView.setVisibility(View.GONE);

        doctorAdapter = new FavoriteDoctorAdapter(this, doctors, null);
        doctorListView.setAdapter(doctorAdapter);
        doctorListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                loadDoctors();
            }
        });

        hospitalAdapter = new HospitalListAdapter(this, hospitals, HospitalListAdapter.ClickType.Hospital, true);
        hospitalListView.setAdapter(hospitalAdapter);
        hospitalListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                loadHospitals();
            }
        });

        // Shows and loads the tab chosen from the intent. Without this call, neither list loads
        // until the user switches tab or pulls.
        updateTabView();
    }

    /**
     * 从Intent中提取默认选中的TAB
     */
    private void loadTabFromIntent() {
        Intent intent = this.getIntent();
        if (intent == null) {
            finish();
        }
        // A missing tabPage extra gives 0, the doctor tab.
        int tabPage = intent.getIntExtra("tabPage", 0);
        this.tabIndex = tabPage;
    }

    private void updateTabView() {
        // A value other than 0 or 1 matches neither branch, so no visibility changes and no load
        // starts.
        if (tabIndex == 0) {
            // The hidden list gives up the shared empty view, which stays hidden until this load
            // decides whether it is needed.
            hospitalList.setEmptyView(null);
            emptyView.setVisibility(View.GONE);
            doctorListView.setVisibility(View.VISIBLE);
            hospitalListView.setVisibility(View.GONE);

            loadDoctors();
        } else if (tabIndex == 1) {
            doctorList.setEmptyView(null);
            emptyView.setVisibility(View.GONE);
            doctorListView.setVisibility(View.GONE);
            hospitalListView.setVisibility(View.VISIBLE);

            loadHospitals();
        }
    }

    /**
     * 加载医生列表，刷新用
     */
    private void loadDoctors(){
        // A fresh service carrying the stored cookies is built for each load. If it cannot be
        // created, only the pull indicator is stopped and no message is shown.
        CookieStore cookieStore = new CookieStore(this);
        FavoriteApi favApi = new ServiceBuilder<FavoriteApi>(this,
                HttpUrlStore.loadBaseHttpUrl(this), FavoriteApi.class).setCookie(
                cookieStore).create();
        if (favApi == null) {
            doctorListView.onRefreshComplete();
            return;
        }
        // This check stops a refresh started during another load from showing the dialog a second
        // time.
        if (this.progressDialog != null && !this.progressDialog.isShow()) {
            this.progressDialog.showLoading(null);
        }
        favApi.getDocList(new ApiCallback<List<HisDoctorEntity>>(this, new TypeReference<List<HisDoctorEntity>>() {
        }) {
            @Override
            public void onSuccess(int errorCode, List<Header> headerList, List<HisDoctorEntity> response) {
                // The contents are replaced in place rather than by assigning a new list, because
                // the adapter holds this same list object.
                doctors.clear();
                doctors.addAll(response);
                doctorAdapter.notifyDataSetChanged();
                // The empty view is attached only when nothing came back, so a non-empty result
                // keeps it hidden.
                if (doctors.isEmpty()) {
                    doctorList.setEmptyView(emptyView);
                }
                doctorListView.onRefreshComplete();
                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
            }

            @Override
            public void onFailure(int errorCode, List<Header> headerList, int errorType, String errorMessage, Throwable throwable) {
                // The earlier rows stay on screen. A toast appears only for error types from -9 to
                // 9 that come with a message. Every failure is logged, the pull indicator is
                // stopped and the dialog is hidden.
                if (errorType > -10 && errorType < 10 && StringUtils2.isNotEmpty(errorMessage)) {
                    Toast.makeText(FavoriteListActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                }
                Logger.e(FavoriteListActivity.class.getSimpleName(), errorMessage);
                doctorListView.onRefreshComplete();
                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
            }
        });
    }

    /**
     * 加载医院列表
     */
    private void loadHospitals(){
        // Works like loadDoctors for the hospital list, with the same null-service handling,
        // dialog guard, in-place refill and error rules.
        CookieStore cookieStore = new CookieStore(this);
        FavoriteApi favApi = new ServiceBuilder<FavoriteApi>(this,
                HttpUrlStore.loadBaseHttpUrl(this), FavoriteApi.class).setCookie(
                cookieStore).create();
        if (favApi == null) {
            hospitalListView.onRefreshComplete();
            return;
        }
        if (this.progressDialog != null && !this.progressDialog.isShow()) {
            this.progressDialog.showLoading(null);
        }
        favApi.getHosList(new ApiCallback<List<HisHospitalEntity>>(this, new TypeReference<List<HisHospitalEntity>>() {
        }) {
            @Override
            public void onSuccess(int errorCode, List<Header> headerList, List<HisHospitalEntity> response) {
                hospitals.clear();
                hospitals.addAll(response);
                hospitalAdapter.notifyDataSetChanged();
                if (hospitals.isEmpty()) {
                    hospitalList.setEmptyView(emptyView);
                }
                hospitalListView.onRefreshComplete();
                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
            }

            @Override
            public void onFailure(int errorCode, List<Header> headerList, int errorType, String errorMessage, Throwable throwable) {
                if (errorType > -10 && errorType < 10 && StringUtils2.isNotEmpty(errorMessage)) {
                    Toast.makeText(FavoriteListActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                }
                Logger.e(FavoriteListActivity.class.getSimpleName(), errorMessage);
                hospitalListView.onRefreshComplete();
                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
            }
        });
    }
}
