/*
 * Binds each report summary to a list row showing its name, its department and sample flag, its
 * sample date and a coloured status, and opens the report when a row whose state is "已出" is
 * tapped. A tap routes on the report type. Type "1" fetches the result detail through
 * ReportService.getDetail behind one shared loading dialog, then starts the picture screen or the
 * table screen depending on the response. Any other type starts ReportExamineActivity directly.
 * The current person and hospital come in through setters and must be set before a ready row is
 * tapped, because opening a report reads their ids.
 */
package com.neusoft.gopaync.report.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.adapter.BaseListAdapter;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.function.hospitallist.data.HisHospitalEntity;
import com.neusoft.gopaync.insurance.data.PersonInfoEntity;
import com.neusoft.gopaync.report.ReportDetailActivity;
import com.neusoft.gopaync.report.ReportDetailPicActivity;
import com.neusoft.gopaync.report.ReportExamineActivity;
import com.neusoft.gopaync.report.data.CheckListResponse;
import com.neusoft.gopaync.report.data.CheckResultsResponse;
import com.neusoft.gopaync.report.service.ReportService;

import java.io.Serializable;
import java.util.List;

import retrofit.client.Header;

/**
 * 检验检查报告list适配器
 * 
 */
public class CheckListAdapter extends BaseListAdapter<CheckListResponse> {
    /** 当前就诊人信息 */
    private PersonInfoEntity currentPerson;
    /** 当前就诊医院信息 */
    private HisHospitalEntity currentHospital;
    /** 上下文 */
    private Context context;
    /** 加载 */
    private LoadingDialog2 loadingDialog;

    /**
     * @param context
     *            上下文
     * @param items
     *            list数据
     */
    public CheckListAdapter(Context context, List<CheckListResponse> items) {
        super(context, items);
        this.context = context;
        // One dialog is created per adapter and reused by every fetch; the isShow checks below
        // decide whether to show or hide it.
        loadingDialog = LoadingDialog2.createProgrssDialog(this.context);
    }

    @SuppressLint("InflateParams")
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckListViewHolder viewHolder;

        // Rows are recycled: a new row is inflated and its four views are cached in a holder kept
        // as the tag, and a reused row takes its holder back from that tag.
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.view_reportlist_item, null);

            viewHolder = new CheckListViewHolder();
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.textViewName);
            viewHolder.descView = (TextView) convertView.findViewById(R.id.textViewDesc);
            viewHolder.dateView = (TextView) convertView.findViewById(R.id.textViewDate);
            viewHolder.statusView = (TextView) convertView.findViewById(R.id.textViewStatus);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CheckListViewHolder) convertView.getTag();
        }

        final CheckListResponse item = getItems().get(position);
        viewHolder.nameView.setText(item.getLicName());
        viewHolder.descView.setText(item.getAppliyDept() + "  |  " + item.getSampleFlag());
        viewHolder.dateView.setText(item.getSampleDate());
        // Both branches set the colour and the text, so a recycled row that showed the other state
        // is fully reset.
        if ("已出".equals(item.getLisState())){
            viewHolder.statusView.setTextColor(context.getResources().getColor(R.color.color_main));
            viewHolder.statusView.setText(context.getResources().getString(R.string.report_status_done));
        } else {
            viewHolder.statusView.setTextColor(context.getResources().getColor(R.color.main_text_color_red));
            viewHolder.statusView.setText(context.getResources().getString(R.string.report_status_undo));
        }

        // The listener is replaced on every bind, so the captured item always matches the row's
        // current position. Rows in any other state ignore taps.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("已出".equals(item.getLisState())){
                    openReport(item);
                }
            }
        });
        return convertView;
    }

    /**
     * 打开报告单
     * 
     * @param checkList
     *            要打开的检验检查信息
     */
    private void openReport(CheckListResponse checkList) {
        // Only the literal "1" selects the detail fetch; null or any other value falls through to
        // the examination screen, which receives the hospital id and the whole Serializable entry.
        if ("1".equals(checkList.getType())) {
            fetchDetail(currentHospital.getId().toString(), currentHospital.getName(), currentPerson.getId(), checkList);
        } else {
            Intent intent = new Intent();
            intent.setClass(context, ReportExamineActivity.class);
            intent.putExtra("HospitalId", currentHospital.getId().toString());
            intent.putExtra("ReportEntity", checkList);
            context.startActivity(intent);
        }
    }

    /**
     * @param hospitalId
     *            医院ID
     * @param hospitalName
     *            医院名称
     * @param currentAid
     *            当前就诊者ID
     * @param report
     *            检验检查信息
     */
    private void fetchDetail(final String hospitalId, final String hospitalName, final String currentAid,
            final CheckListResponse report) {
        CookieStore cookieStore = new CookieStore(context);
        ReportService reportService =
                (ReportService) new ServiceBuilder<>(context, HttpUrlStore.loadBaseHttpUrl(context), ReportService.class).setCookie(
                        cookieStore).setTimeout(600).create();
        // If the builder yields no service the method returns before the dialog is shown, so the
        // tap does nothing visible.
        if (reportService == null) {
            return;
        }

        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        // An empty number is sent as the literal text "null", so each segment of the getDetail
        // path still has a value; for example, lisNo "" and applyNo "A1" request
        // .../{hosid}/null/A1/{personid}.do.
        String lisNo = StringUtils2.isEmpty(report.getLisNo()) ? "null" : report.getLisNo();
        String applyNo = StringUtils2.isEmpty(report.getApplyNo()) ? "null" : report.getApplyNo();
        reportService.getDetail(hospitalId, lisNo, applyNo, currentAid,
                new ApiCallback<CheckResultsResponse>(context,
                        new TypeReference<CheckResultsResponse>() {
                        }) {
                    @Override
                    public void onSuccess(int statusCode, List<Header> headers, CheckResultsResponse entity) {
                        // The dialog is hidden whether or not a body came back; a null entity
                        // leaves the user on the list with nothing opened.
                        if (loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }

                        if (entity != null) {
                            Intent intent = new Intent();
                            // A non-null ext takes priority over the result list: only the current
                            // person id and ext go to ReportDetailPicActivity, and the list is
                            // ignored.
                            if (entity.getExt() != null) {
                                intent.setClass(context, ReportDetailPicActivity.class);
                                intent.putExtra("CurrentAid", currentAid);
                                intent.putExtra("ReportDetailExt", entity.getExt());
                            } else {
                                intent.setClass(context, ReportDetailActivity.class);
                                intent.putExtra("HospitalId", hospitalId);
                                intent.putExtra("HospitalName", hospitalName);
                                intent.putExtra("CurrentAid", currentAid);
                                intent.putExtra("ReportEntity", report);
                                Bundle bundle = new Bundle();
                                // The cast requires the list object the response holds to
                                // implement Serializable at run time, because the bundle stores it
                                // as a Serializable extra.
                                bundle.putSerializable("ReportDetailList",
                                        (Serializable) entity.getListCheckResult());
                                intent.putExtras(bundle);
                            }
                            context.startActivity(intent);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, List<Header> headers, int errorCode, String strMsg,
                            Throwable exception) {
                        // A toast appears only for error codes -9 to 9 with a non-empty message;
                        // for example, code 12 is only logged, and so is code 3 with an empty
                        // message.
                        if (errorCode > -10 && errorCode < 10) {
                            if (StringUtils2.isNotEmpty(strMsg)) {
                                Toast.makeText(context, strMsg, Toast.LENGTH_LONG).show();
                            }
                        }

                        Logger.e(CheckListAdapter.class.getSimpleName(), strMsg);

                        // The dialog is hidden on this path too, so it is cleared after either
                        // outcome.
                        if (loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.hideLoading();
                        }
                    }
                });
    }

    /**
     * @param currentPerson
     *            要设置的 当前就诊人信息
     */
    public void setCurrentPerson(PersonInfoEntity currentPerson) {
        this.currentPerson = currentPerson;
    }

    /**
     * @param currentHospital
     *            要设置的 当前就诊医院信息
     */
    public void setCurrentHospital(HisHospitalEntity currentHospital) {
        this.currentHospital = currentHospital;
    }

    /**
     * 检验检查list item的内容项
     * 
     */
    private class CheckListViewHolder {
        /** 项目名称 */
        private TextView nameView;
        /** 项目描述，主要是就诊科室 */
        private TextView descView;
        /** 检验时间 */
        private TextView dateView;
        /** 报告状态 */
        private TextView statusView;
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position, so ids do not follow an item if the list changes.
        return position;
    }

}
