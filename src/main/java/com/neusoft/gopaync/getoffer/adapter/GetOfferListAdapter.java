/*
 * Shows issued-number results as list rows and, when a row is tapped, fetches that item's detail
 * from the server before opening the detail screen. getView binds each item's NanNingHosReg fields
 * to a recycled row and attaches a click listener that calls requestOfferDetail.
 * requestOfferDetail builds a GetOfferApi from the stored cookies and base URL and shows the
 * loading dialog. On success it starts GetOfferDetailActivity with the person, the hospital, the
 * tapped item and the reply as extras. Call setCurrentPerson and setCurrentHospital before any row
 * is tapped, or those extras carry null. The single progress dialog made in the constructor is
 * shared by every request.
 */
package com.neusoft.gopaync.getoffer.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.core.adapter.BaseListAdapter;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.function.hospitallist.data.HisHospitalEntity;
import com.neusoft.gopaync.getoffer.GetOfferDetailActivity;
import com.neusoft.gopaync.getoffer.api.GetOfferApi;
import com.neusoft.gopaync.getoffer.data.NanNingHosReg;
import com.neusoft.gopaync.getoffer.data.NanNingHosRegDto;
import com.neusoft.gopaync.getoffer.data.OfferNoResponse;
import com.neusoft.gopaync.insurance.data.PersonInfoEntity;

import java.util.List;

import retrofit.client.Header;

/**
 * 放号列表适配器
 */

public class GetOfferListAdapter extends BaseListAdapter<NanNingHosRegDto> {
    /**
     * Set only through the setters below and read only when building the detail Intent.
     */
    private HisHospitalEntity currentHospital;
    private PersonInfoEntity currentPerson;
    private Context context;
    /**
     * Shown before each detail request and hidden in both callbacks. It is guarded with isShow so
     * overlapping taps neither stack nor double-hide it.
     */
    private LoadingDialog2 progressDialog;
    public GetOfferListAdapter(Context context, List<NanNingHosRegDto> listDatas) {
        super(context, listDatas);
        this.context = context;
        progressDialog = LoadingDialog2.createProgrssDialog(context);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // With no view to recycle, the row is inflated and its views are looked up once and kept
        // in a ViewHolder stored as the tag. Recycled rows take the holder back from the tag.
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.view_getoffer_list_item, null);
            holder = new ViewHolder();
            //放号结果详情
            holder.deptView = (TextView) convertView.findViewById(R.id.textViewDept);
            holder.statusView = (TextView) convertView.findViewById(R.id.textViewStatus);
            holder.doctorView = (TextView) convertView.findViewById(R.id.textViewDoctor);
            holder.doctorTitleView = (TextView)convertView.findViewById(R.id.textViewDoctorTitle);
            holder.dateView = (TextView)convertView.findViewById(R.id.textViewDate);
            holder.noonView = (TextView)convertView.findViewById(R.id.textViewNoon);
            holder.timeView = (TextView)convertView.findViewById(R.id.textViewTime);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Declared final so the click listener can capture it. The listener is set on every bind,
        // so a recycled row opens its current item, not the one it showed before.
        final NanNingHosRegDto dto = getItems().get(position);
        NanNingHosReg info = dto.getNanNingHosReg();

        //设置科室
        holder.deptView.setText(info.getDepartmentName());
        //设置状态
        holder.statusView.setText(context.getResources().getString(R.string.activity_getoffer_status_ok));
        //设置医生名字
        holder.doctorView.setText(info.getOrgandoctorName());
        // The title view is hidden on every row; no field of the item is bound to it.
        holder.doctorTitleView.setVisibility(View.GONE);
        //设置时间
        holder.dateView.setText(info.getSourceDate());
        //设置午别
        holder.noonView.setText(toNoonLabel(info.getSourceTimeType()));
        // A null or empty period name is written as an empty string. Without this, a recycled row
        // would keep the previous item's period text.
        if (StringUtils2.isNotEmpty(info.getTimestypeNoName())) {
            //设置时段
            holder.timeView.setText(info.getTimestypeNoName());
        } else {
            holder.timeView.setText("");
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestOfferDetail(dto);
            }
        });
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }
    public void setCurrentPerson(PersonInfoEntity currentPerson) {
        this.currentPerson = currentPerson;
    }

    public void setCurrentHospital(HisHospitalEntity currentHospital) {
        this.currentHospital = currentHospital;
    }
    /**
     * Maps the half-day code to a label: "1" morning, "2" afternoon, "3" evening, anything else
     * empty. Null or empty input becomes "" first, because a switch on a null String throws
     * NullPointerException. Example: "2" gives "下午", "4" gives "".
     */
    private String toNoonLabel(String timeType) {
        if (StringUtils2.isEmpty(timeType)) {
            timeType = "";
        }
        String ret = "";
        switch (timeType) {
            case "1":
                ret = "上午";
                break;
            case "2":
                ret = "下午";
                break;
            case "3":
                ret = "晚上";
                break;
        }
        return ret;
    }
    /**
     * Caches a row's seven text views so repeated binds skip findViewById.
     */
    private class ViewHolder {
        private TextView deptView;
        private TextView statusView;
        private TextView doctorView;
        private TextView doctorTitleView;
        private TextView dateView;
        private TextView noonView;
        private TextView timeView;
    }

    /**
     * Sends the tapped item as the request body and navigates only on a non-null reply.
     */
    private void requestOfferDetail(final NanNingHosRegDto dto) {
        CookieStore cookieStore = new CookieStore(context);
        String baseUrl = HttpUrlStore.loadBaseHttpUrl(context);
        GetOfferApi api = new ServiceBuilder<GetOfferApi>(context, baseUrl,
                GetOfferApi.class).setCookie(cookieStore).create();
        // If the service can't be built, the method returns before the dialog is shown, so no
        // loading state is left behind.
        if (api == null) {
            return;
        }
        if (progressDialog != null && !progressDialog.isShow()) {
            progressDialog.showLoading(null);
        }
        api.getOfferDetail(dto, new ApiCallback<OfferNoResponse>(
                context, OfferNoResponse.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, OfferNoResponse response) {
                // A null reply opens nothing, but the dialog below is still hidden.
                if (response != null) {
                    Intent intent = new Intent();
                    intent.setClass(context, GetOfferDetailActivity.class);
                    intent.putExtra("PersonInfo", currentPerson);
                    intent.putExtra("HospitalInfo", currentHospital);
                    intent.putExtra("HosRegDto", dto);
                    intent.putExtra("OfferNoRes", response);
                    context.startActivity(intent);
                }

                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int messageCode,
                                  String toastMessage, Throwable error) {
                // A toast appears only for message codes -9 through 9 with a non-empty message.
                // Every failure is logged and the dialog is hidden.
                if (messageCode > -10 && messageCode < 10 && StringUtils2.isNotEmpty(toastMessage)) {
                    Toast.makeText(context, toastMessage, Toast.LENGTH_LONG).show();
                }
                Logger.e(GetOfferListAdapter.class.getSimpleName(), toastMessage);

                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
            }
        });
    }
}
