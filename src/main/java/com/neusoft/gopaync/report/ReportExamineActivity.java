/*
 * Shows the result of one examination. The LIS number and patient name come from the
 * CheckListResponse in the launching Intent, and every other field is fetched by
 * ReportService.getExamine as soon as initEvent runs. When the response marks a report image as
 * present, a button appears; tapping it asks getExaminePic for an image path, turns that into a
 * URL with HttpUrlStore and opens PhotoViewActivity on it. Both requests share one loading dialog,
 * which is shown before each call and hidden in every callback.
 */
package com.neusoft.gopaync.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.base.ui.PhotoViewActivity;
import com.neusoft.gopaync.base.util.LogUtil;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.net.cookie.AppCookieStore;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.report.data.CheckListResponse;
import com.neusoft.gopaync.report.data.ExamineResultResponse;
import com.neusoft.gopaync.report.service.ReportService;

import java.util.List;

import retrofit.client.Header;

public class ReportExamineActivity extends SiActivity {
    private String hospitalId = null;
    /**
     * Required extra; its LIS number keys both server requests and fills the code row.
     */
    private CheckListResponse reportEntity = null;

    private TextView codeView;
    private TextView nameView;
    private TextView deptView;
    private TextView typeView;
    private TextView reportView;
    private TextView resultView;
    private TextView descView;
    private TextView docApplyView;
    private TextView dateApplyView;
    private TextView dateExecView;
    private TextView docReportView;
    private TextView dateReportView;

    /**
     * Shown or hidden by fillViews according to the response; its click starts requestExaminePic.
     */
    private Button viewButton;

    private LoadingDialog2 progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_examine);

        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        codeView = (TextView) findViewById(R.id.textViewCode);
        nameView = (TextView) findViewById(R.id.textViewName);
        deptView = (TextView) findViewById(R.id.textViewDept);
        typeView = (TextView) findViewById(R.id.textViewType);
        reportView = (TextView) findViewById(R.id.textViewReport);
        resultView = (TextView) findViewById(R.id.textViewResult);
        descView = (TextView) findViewById(R.id.textViewDesc);
        docApplyView = (TextView) findViewById(R.id.textViewDocApply);
        dateApplyView = (TextView) findViewById(R.id.textViewDateApply);
        dateExecView = (TextView) findViewById(R.id.textViewDateExec);
        docReportView = (TextView) findViewById(R.id.textViewDocReport);
        dateReportView = (TextView) findViewById(R.id.textViewDateReport);

        viewButton = (Button) findViewById(R.id.buttonView);

        progressDialog = LoadingDialog2.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        loadIntentData();

        ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, getResources().getString(R.string.report_exam_title));

    }

    @Override
    protected void initEvent() {
        viewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestExaminePic();
            }
        });

        // The listener is set before the first request, so the button works as soon as fillViews
        // makes it visible.
        requestExamine();
    }

    private void loadIntentData() {
        Intent intent = getIntent();
        // Without an Intent nothing is read, and hospitalId and reportEntity keep their null
        // defaults.
        if (intent == null) {
            return;
        }

        hospitalId = intent.getStringExtra("HospitalId");
        reportEntity = (CheckListResponse) intent.getSerializableExtra("ReportEntity");

        // Both extras are required; if either is missing, the activity is closed.
        if (hospitalId == null || reportEntity == null) {
            finish();
        }
    }

    private void requestExamine() {
        AppCookieStore cookieStore = new AppCookieStore(this);
        ReportService reportService = new ServiceBuilder<ReportService>(this, HttpUrlStore
                .loadBaseHttpUrl(this), ReportService.class).setCookie(cookieStore).create();
        // When create() yields no service, no request is made and no dialog is shown.
        if (reportService == null) {
            return;
        }

        if (progressDialog != null && (!progressDialog.isShow())) {
            progressDialog.showLoading(null);
        }

        // The exam is looked up by hospital and LIS number only. A null body on success leaves the
        // views as laid out and only hides the dialog.
        reportService.getExamine(hospitalId, reportEntity.getLisNo(),
                new ApiCallback<ExamineResultResponse>(this, ExamineResultResponse.class) {
                    @Override
                    public void onSuccess(int statusCode, List<Header> headers, ExamineResultResponse obj) {
                        if (obj != null) {
                            fillViews(obj);
                        }

                        if (progressDialog != null && progressDialog.isShow()) {
                            progressDialog.hideLoading();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, List<Header> headers, int error,
                                          String msg, Throwable cause) {
                        // Only error codes from -9 to 9 that carry a non-empty message reach the
                        // user as a toast: error 0 with a message is shown, while error 404 is
                        // only logged. The dialog is hidden in all cases.
                        if (error > -10 && error < 10 && StringUtils2.isNotEmpty(msg)) {
                            Toast.makeText(ReportExamineActivity.this, msg, Toast.LENGTH_LONG)
                                    .show();
                        }
                        LogUtil.e(ReportExamineActivity.class.getSimpleName(), msg);

                        if (progressDialog != null && progressDialog.isShow()) {
                            progressDialog.hideLoading();
                        }
                    }
                });
    }

    /**
     * Merges two sources: the code and patient name rows come from the report entity in the
     * Intent, and the other ten rows come from the server response.
     */
    private void fillViews(ExamineResultResponse entity) {
        codeView.setText(reportEntity.getLisNo());
        nameView.setText(reportEntity.getPatientName());
        deptView.setText(entity.getDeptName());
        typeView.setText(entity.getType());
        reportView.setText(entity.getReportName());
        resultView.setText(entity.getReportResult());
        descView.setText(entity.getReportDescription());
        docApplyView.setText(entity.getApplyDocName());
        dateApplyView.setText(entity.getApplyDate());
        dateExecView.setText(entity.getExeDate());
        docReportView.setText(entity.getReportDocName());
        dateReportView.setText(entity.getReportDate());

        // The view button shows only when getIsReportImg exactly equals the literal compared here;
        // null or any other text hides it.
        if ("是".equals(entity.getIsReportImg())) {
            viewButton.setVisibility(View.VISIBLE);
        } else {
            viewButton.setVisibility(View.GONE);
        }
    }

    private void requestExaminePic() {
        AppCookieStore cookieStore = new AppCookieStore(this);
        ReportService reportService = new ServiceBuilder<ReportService>(this, HttpUrlStore
                .loadBaseHttpUrl(this), ReportService.class).setCookie(cookieStore).create();
        if (reportService == null) {
            return;
        }

        if (progressDialog != null && (!progressDialog.isShow())) {
            progressDialog.showLoading(null);
        }

        reportService.getExaminePic(hospitalId, reportEntity.getLisNo(),
                new ApiCallback<String>(this, String.class) {
                    @Override
                    public void onSuccess(int statusCode, List<Header> headers, String url) {
                        // The dialog is hidden first, whether or not a path came back.
                        if (progressDialog != null && progressDialog.isShow()) {
                            progressDialog.hideLoading();
                        }

                        // A null result opens nothing. Otherwise the returned path is turned into
                        // the image URL by loadImageHttpUrlString and passed to PhotoViewActivity
                        // under PhotoViewUrl, with the screen title under PhotoViewTitle.
                        if (url != null) {
                            String imageUrl = HttpUrlStore.loadImageHttpUrlString(
                                    ReportExamineActivity.this, url);
                            Intent intent = new Intent();
                            intent.setClass(ReportExamineActivity.this, PhotoViewActivity.class);
                            intent.putExtra("PhotoViewTitle",
                                    ReportExamineActivity.this.getString(R.string.report_exam_pic_title));
                            intent.putExtra("PhotoViewUrl", imageUrl);
                            ReportExamineActivity.this.startActivity(intent);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, List<Header> headers, int error,
                                          String msg, Throwable cause) {
                        // Same rule as the examine request: codes from -9 to 9 with a message
                        // become a toast, every failure is logged, and the dialog is hidden.
                        if (error > -10 && error < 10 && StringUtils2.isNotEmpty(msg)) {
                            Toast.makeText(ReportExamineActivity.this, msg, Toast.LENGTH_LONG)
                                    .show();
                        }
                        LogUtil.e(ReportExamineActivity.class.getSimpleName(), msg);

                        if (progressDialog != null && progressDialog.isShow()) {
                            progressDialog.hideLoading();
                        }
                    }
                });
    }
}
