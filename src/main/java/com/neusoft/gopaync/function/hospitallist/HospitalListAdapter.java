/*
 * Shows hospitals as list rows and decides what tapping a row does. getView binds the name,
 * address, grade, an optional category and the registration and report markers. It also attaches a
 * click listener that routes through onHospitalClick according to the ClickType given at
 * construction. When the adapter is built as deletable, a long press asks for confirmation and
 * cancelFavor sends a delete request to the base server; a reply of OK removes the hospital from
 * the list and redraws it. context4 keeps the construction Context for dialogs, toasts and that
 * request.
 */
package com.neusoft.gopaync.function.hospitallist;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.adapter.BaseListAdapter;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.department.DepartmentActivity;
import com.neusoft.gopaync.favorite.FavoriteActivity;
import com.neusoft.gopaync.function.hospitallist.data.HisHospitalEntity;
import com.neusoft.gopaync.hospital.HospitalDetailActivity;
import com.neusoft.gopaync.hospital.HospitalListActivity;
import com.neusoft.gopaync.report.ReportListActivity;

import java.util.List;

import retrofit.client.Header;

public class HospitalListAdapter extends BaseListAdapter<HisHospitalEntity> {
    private Context context4;
    /**
     * Selects the screen opened on tap; a null value is replaced by Hospital on the first tap and
     * stays that way.
     */
    private ClickType clickType;

    /**
     * Fixed at construction; when it is false, no long-press listener is ever attached, so rows
     * cannot be unfollowed from this list.
     */
    private boolean deletable = false;

    public enum ClickType {
        Department,
        Hospital,
        Report
    }

    private class HospitalViewHolder {
        private TextView hospitalName;
        private TextView grade;
        private TextView category;
        private TextView regView;
        private TextView reportView;
        private TextView queryView;
        private TextView addressView;
    }

    public HospitalListAdapter(Context context, List<HisHospitalEntity> dataList, ClickType clickType, boolean deletable) {
        super(context, dataList);
        this.context4 = context;
        this.clickType = clickType;
        this.deletable = deletable;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        HospitalViewHolder hospitalViewHolder;
        // Views are recycled: only a new row is inflated and tagged with its holder, while a
        // reused row hands back the holder it was already tagged with.
        if (convertView == null) {
            view = getInflater().inflate(R.layout.view_hospital_list_item, null);
            hospitalViewHolder = new HospitalViewHolder();
            hospitalViewHolder.hospitalName = (TextView) view.findViewById(R.id.textViewHosName);
            hospitalViewHolder.grade = (TextView) view.findViewById(R.id.textViewGrade);
            hospitalViewHolder.category = (TextView) view.findViewById(R.id.textViewType);
            hospitalViewHolder.regView = (TextView) view.findViewById(R.id.textViewReg);
            hospitalViewHolder.reportView = (TextView) view.findViewById(R.id.textViewRpt);
            hospitalViewHolder.queryView = (TextView) view.findViewById(R.id.textViewQry);
            hospitalViewHolder.addressView = (TextView) view.findViewById(R.id.textViewAddr);

            view.setTag(hospitalViewHolder);
        } else {
            hospitalViewHolder = (HospitalViewHolder) convertView.getTag();
        }

        // Show hospital.
        final HisHospitalEntity entity = getItems().get(position);
        // For a null entity, no listeners and no texts are set for that position.
        if (entity != null) {
            // The listener is set again on every bind, so a recycled row opens the hospital now at
            // this position and not the one it showed before.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onHospitalClick(entity);
                }
            });

            if (deletable) {
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        new MaterialDialog.Builder(context4)
                                .title(R.string.prompt_alert)
                                .content("您确定要取消关注吗？")
                                .positiveText(R.string.action_confirm)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        // 取消关注
                                        cancelFavor(entity);
                                        // cancelFavor only starts an asynchronous request, so the
                                        // dialog closes before the server answers; the list
                                        // changes later, in the success callback.
                                        dialog.dismiss();
                                    }
                                })
                                .negativeText(R.string.action_cancel)
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        dialog.dismiss();
                                    }
                                })
                                .cancelable(true)
                                .show();
                        // Returning true consumes the long press, so the ordinary click listener
                        // does not also fire.
                        return true;
                    }
                });
            }

            hospitalViewHolder.hospitalName.setText(entity.getName());
            hospitalViewHolder.addressView.setText(entity.getAddress());
            hospitalViewHolder.grade.setText(entity.getHosGradeShortName());
            // The category label is shown only for a non-null, non-empty value; both null and ""
            // give GONE.
            if (entity.getHosCategory() != null && !"".equals(entity.getHosCategory())) {
                hospitalViewHolder.category.setText(entity.getHosCategory());
                hospitalViewHolder.category.setVisibility(View.VISIBLE);
            } else {
                hospitalViewHolder.category.setVisibility(View.GONE);
            }
            // VISIBLE has to be set back explicitly because a recycled row may have hidden the
            // marker, and GONE frees the marker's space when the hospital does not offer that
            // service.
            hospitalViewHolder.regView.setVisibility(entity.isRegOpened() ? View.VISIBLE : View.GONE);
            hospitalViewHolder.reportView.setVisibility(entity.isReportOpened() ? View.VISIBLE : View.GONE);
        }

        return view;
    }

    /**
     * Gives callers the adapter's items as returned by getItems().
     */
    public List<HisHospitalEntity> getDataList() {
        return getItems();
    }

    private void onHospitalClick(HisHospitalEntity hospitalEntity) {
        Intent intent = new Intent();

        // The default of Hospital is stored in the field, so later taps go straight to the switch.
        if (clickType == null) {
            clickType = ClickType.Hospital;
        }

        switch (clickType) {
            case Hospital:
                intent.setClass(getContext(), HospitalDetailActivity.class);
                intent.putExtra("hospitalEntity", hospitalEntity);
                getContext().startActivity(intent);
                break;

            // Department and Report open their screens only when the hospital has that service
            // enabled; otherwise a long toast says it is not supported and nothing opens.
            case Department:
                if (hospitalEntity.isRegOpened()) {
                    intent.setClass(getContext(), DepartmentActivity.class);
                    intent.putExtra("hospitalData", hospitalEntity);
                    getContext().startActivity(intent);
                } else {
                    Toast.makeText(getContext(), getContext().getString(R.string.register_hospital_reg_not_support),
                            Toast.LENGTH_LONG).show();
                }
                break;

            case Report:
                if (hospitalEntity.isReportOpened()) {
                    intent.setClass(getContext(), ReportListActivity.class);
                    // The report screen gets the id as a String under HospitalId and the name
                    // under HospitalName, while the other two screens receive the whole entity.
                    intent.putExtra("HospitalId", String.valueOf(hospitalEntity.getId()));
                    intent.putExtra("HospitalName", hospitalEntity.getName());
                    getContext().startActivity(intent);
                } else {
                    Toast.makeText(getContext(), getContext().getString(R.string.main_service_rpt_not_support),
                            Toast.LENGTH_LONG).show();
                }
                break;

        }
    }

    /**
     * Asks the base server, not the store server used by FavoriteOperator, to drop the favorite
     * for this hospital id, sending the saved cookies; the result arrives asynchronously on the
     * ApiCallback.
     */
    private void cancelFavor(final HisHospitalEntity entity) {
        CookieStore cookieStore = new CookieStore(context4);
        HospitalListActivity.HospitalApi hospitalApi = new ServiceBuilder<>(context4,
                HttpUrlStore.loadBaseHttpUrl(context4), HospitalListActivity.HospitalApi.class)
                .setCookie(cookieStore).create();
        // No service means no request, no toast and no change to the list.
        if (hospitalApi == null) return;

        hospitalApi.delFavor(String.valueOf(entity.getId()), new ApiCallback<String>(context4, String.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, String result) {
                // Only the exact reply OK counts as removed; any other body, such as ok in lower
                // case, shows the failure toast and leaves the row in place.
                if ("OK".equals(result)) {
                    Toast.makeText(context4, "已删除关注", Toast.LENGTH_LONG).show();
                    // The entity is dropped from the item list, and notifyDataSetChanged must
                    // follow so the list view redraws without it.
                    getItems().remove(entity);
                    notifyDataSetChanged();
                } else {
                    Toast.makeText(context4, "取消关注失败，请稍候再试", Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String extraMessage, Throwable throwable) {
                // As in FavoriteOperator, only codes from -9 to 9 with a non-empty message reach
                // the user; every failure is logged under FavoriteActivity's simple name.
                if (errorCode > -10 && errorCode < 10
                        && StringUtils2.isNotEmpty(extraMessage)) {
                    Toast.makeText(context4, extraMessage, Toast.LENGTH_LONG).show();
                }

                Logger.e(FavoriteActivity.class.getSimpleName(), extraMessage);
            }
        });
    }
}
