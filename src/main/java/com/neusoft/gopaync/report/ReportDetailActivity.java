/*
 * Shows one lab report. The header fields come from a CheckListResponse passed in the launching
 * Intent, and the result rows come either from a list passed alongside it or, when none was
 * passed, from ReportService.getDetail. onCreate runs initView, initData and initEvent in that
 * order: initData reads the extras and fills the header, and initEvent wires the adapter and the
 * pull-to-refresh listener, starting a first load only when no list arrived. Every pull from the
 * top calls loadDetail again, which clears and refills checkResults in place and notifies the
 * adapter.
 */
package com.neusoft.gopaync.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.base.util.DateUtils2;
import com.neusoft.gopaync.base.util.LogUtil;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.net.cookie.AppCookieStore;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.report.adapter.CheckResultAdapter;
import com.neusoft.gopaync.report.data.CheckListResponse;
import com.neusoft.gopaync.report.data.CheckResultResponse;
import com.neusoft.gopaync.report.data.CheckResultsResponse;
import com.neusoft.gopaync.report.service.ReportService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit.client.Header;

public class ReportDetailActivity extends SiActivity {
    private String hospitalId = null;
    private String hospitalName = null;
    private String currentAid = null;
    /**
     * Required extra; initData and loadDetail read from it without a null check, so loadExtras
     * finishes the activity when it is absent.
     */
    private CheckListResponse reportEntity = null;

    /**
     * Null until read from the Intent; after initEvent it is never reassigned, only cleared and
     * refilled by loadDetail.
     */
    private List<CheckResultResponse> checkResults;

    private TextView nameView;
    private TextView checkTimeView;
    private TextView lisNoView;
    private TextView doctorView;
    private TextView lisTimeView;
    private TextView lisDocView;
    private TextView hosNameView;

    private PullToRefreshListView resultList;
    private ListView listView;

    private CheckResultAdapter adapter;

    private LoadingDialog2 progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_detail);

        initView();
        initData();
        // loadExtras may have called finish(); this stops initEvent from building the adapter and
        // sending a request for a closing activity.
        if (isFinishing()) {
            return;
        }
        initEvent();
    }

    @Override
    protected void initView() {
        nameView = (TextView) findViewById(R.id.textViewName);
        checkTimeView = (TextView) findViewById(R.id.textViewCheckTime);
        lisNoView = (TextView) findViewById(R.id.textViewLisNo);
        doctorView = (TextView) findViewById(R.id.textViewDoctor);
        lisTimeView = (TextView) findViewById(R.id.textViewLisTime);
        lisDocView = (TextView) findViewById(R.id.textViewLisDoc);
        hosNameView = (TextView) findViewById(R.id.textViewHosName);

        resultList = (PullToRefreshListView) findViewById(R.id.resultListView);
        listView = (ListView) resultList.getRefreshableView();

        // Only a pull from the top triggers onRefresh, and the list stays scrollable while a
        // refresh is running.
        resultList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        resultList.setScrollingWhileRefreshingEnabled(true);

        progressDialog = LoadingDialog2.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        loadExtras();
        if (isFinishing()) {
            return;
        }

        ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, getResources().getString(R.string.report_detail));


        // Each header view is filled only if the layout provided it, with text taken straight from
        // the report entity.
        if (nameView != null) {
            nameView.setText(reportEntity.getPatientName());
        }

        if (checkTimeView != null) {
            if (StringUtils2.isNotEmpty(reportEntity.getSampleDate())) {
                checkTimeView.setText(reportEntity.getSampleDate());
            } else {
                checkTimeView.setText("");
            }
        }

        if (lisNoView != null) {
            lisNoView.setText(reportEntity.getLisNo());
        }

        if (doctorView != null) {
            doctorView.setText(reportEntity.getDoctName());
        }

        if (lisTimeView != null) {
            if (StringUtils2.isNotEmpty(reportEntity.getLisTime())) {
                // The raw LIS time is reformatted by formatLisTime and prefixed with a localized
                // label and a space; an empty value clears the view rather than showing the bare
                // label.
                lisTimeView.setText(getResources().getString(R.string.report_listime_hint) + " " + formatLisTime(reportEntity.getLisTime()));
            } else {
                lisTimeView.setText("");
            }
        }

        if (lisDocView != null) {
            lisDocView.setText(reportEntity.getLisDoctName());
        }

        if (hosNameView != null) {
            // The hospital name row is hidden entirely when the extra is missing or empty.
            if (StringUtils2.isEmpty(hospitalName)) {
                hosNameView.setVisibility(View.GONE);
            } else {
                hosNameView.setVisibility(View.VISIBLE);
                hosNameView.setText(hospitalName);
            }
        }
    }

    @Override
    protected void initEvent() {
        adapter = new CheckResultAdapter(this, checkResults);
        resultList.setAdapter(adapter);
        resultList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadDetail();
            }
        });

        // No list came in the Intent: an empty list is created and a new adapter built on it, so
        // the clear and addAll in loadDetail have a non-null target, and then the first load
        // starts. With a passed-in list, the rows are shown as given and the server is asked only
        // on a pull.
        if (checkResults == null) {
            checkResults = new ArrayList<CheckResultResponse>();
            adapter = new CheckResultAdapter(this, checkResults);
            resultList.setAdapter(adapter);
            loadDetail();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void loadExtras() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }

        // HospitalName and ReportDetailList are optional; a missing HospitalId, CurrentAid or
        // ReportEntity finishes the activity.
        hospitalId = intent.getStringExtra("HospitalId");
        hospitalName = intent.getStringExtra("HospitalName");
        currentAid = intent.getStringExtra("CurrentAid");
        reportEntity = (CheckListResponse) intent.getSerializableExtra("ReportEntity");
        checkResults = (List<CheckResultResponse>) intent.getSerializableExtra("ReportDetailList");

        if (hospitalId == null || currentAid == null || reportEntity == null) {
            finish();
        }
    }

    private void loadDetail() {
        AppCookieStore cookieStore = new AppCookieStore(this);
        ReportService reportService = new ServiceBuilder<ReportService>(this, HttpUrlStore
                .loadBaseHttpUrl(this), ReportService.class).setCookie(cookieStore).create();
        // If create() yields no service, the pull-to-refresh indicator is stopped so the list does
        // not stay in its refreshing state.
        if (reportService == null) {
            resultList.onRefreshComplete();
            return;
        }

        // The dialog is shown only if not already visible, so a pull during a running load does
        // not call showLoading again; both callbacks hide it.
        if (progressDialog != null && (!progressDialog.isShow())) {
            progressDialog.showLoading(null);
        }

        // An empty LIS or apply number is sent as the literal text "null". For example, a report
        // with applyNo "" yields getDetail(hospitalId, lisNo, "null", currentAid, ...).
        String lisNo = StringUtils2.isEmpty(reportEntity.getLisNo()) ? "null" : reportEntity
                .getLisNo();
        String apply = StringUtils2.isEmpty(reportEntity.getApplyNo()) ? "null" : reportEntity
                .getApplyNo();
        reportService.getDetail(hospitalId, lisNo, apply, currentAid,
                new ApiCallback<CheckResultsResponse>(this, new TypeReference<CheckResultsResponse>(){}) {
                    @Override
                    public void onSuccess(int statusCode, List<Header> headers, CheckResultsResponse obj) {
                        // A non-null response replaces the rows in place and ends the refresh
                        // animation; the dialog is hidden either way.
                        if (obj != null) {
                            checkResults.clear();
                            checkResults.addAll(obj.getListCheckResult());
                            adapter.notifyDataSetChanged();
                            resultList.onRefreshComplete();
                        }

                        if (progressDialog != null && progressDialog.isShow()) {
                            progressDialog.hideLoading();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, List<Header> headers, int error,
                                          String msg, Throwable cause) {
                        // Only error codes from -9 to 9 that carry a non-empty message are shown
                        // as a toast: error 3 with text shows one, while error 15 is only logged.
                        // The refresh and the dialog are ended regardless.
                        if (error > -10 && error < 10 && StringUtils2.isNotEmpty(msg)) {
                            Toast.makeText(ReportDetailActivity.this, msg, Toast.LENGTH_LONG)
                                    .show();
                        }
                        LogUtil.e(ReportDetailActivity.class.getSimpleName(), msg);

                        resultList.onRefreshComplete();

                        if (progressDialog != null && progressDialog.isShow()) {
                            progressDialog.hideLoading();
                        }
                    }
                });
    }

    /**
     * Parses a 14-digit string in the pattern yyyyMMddHHmmss (a four-digit year, then two digits
     * each for month, day, hour, minute and second) and rewrites it in
     * DateUtils2.DISPLAY_DATE_FORMAT.
     */
    private String formatLisTime(String time) {
        Date date = DateUtils2.getDateByFormat(time, "yyyyMMddHHmmss");
        return DateUtils2.getStringByFormat(date, DateUtils2.DISPLAY_DATE_FORMAT);
    }
}
