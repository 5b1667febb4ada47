/*
 * Shows a patient's hospital registrations as cards in a RecyclerView and lets the user act on
 * each one. For every row, onBindViewHolder reads the registration status and, while the
 * registration is active, its payment method and payment status. From these it sets the status
 * text and its colour, and it chooses which of the done image and the pay, again and cancel
 * buttons are visible. The card opens the registration detail, pay starts online payment, again
 * fetches the doctor and opens the doctor page, and cancel asks for confirmation before calling
 * the cancel service. The shared context serves resources, new screens, network services and
 * toasts.
 */
package com.neusoft.gopaync.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.appoint.AppointmentDetailActivity;
import com.neusoft.gopaync.appoint.adapter.AppointListAdapter;
import com.neusoft.gopaync.appoint.api.AppointService;
import com.neusoft.gopaync.appoint.data.HisRegisterEntity;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.util.DateUtils2;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.doctor.DoctorDetailActivity;
import com.neusoft.gopaync.function.doctor.data.HisDoctorEntity;
import com.neusoft.gopaync.function.payment.payment.data.OrderType;
import com.neusoft.gopaync.home.OrderManagementActivity;
import com.neusoft.gopaync.payment.medicare.PayOnlineActivity;

import java.util.List;

import retrofit.client.Header;

public class HomeOrderRegisterListAdapter
        extends RecyclerView.Adapter<HomeOrderRegisterListAdapter.ViewHolder> {
    /**
     * Registrations in display order. The list may be null, which getItemCount treats as empty. It
     * is kept by reference and not copied, so the caller must notify the adapter after changing
     * it.
     */
    private List<HisRegisterEntity> entities;
    private final LayoutInflater inflater;
    /**
     * Used for resources, starting activities, building network services and showing toasts. After
     * a successful cancel it is also cast to OrderManagementActivity to reload the list.
     */
    private Context context;

    public HomeOrderRegisterListAdapter(Context context, List<HisRegisterEntity> entities) {
        this.context = context;
        this.entities = entities;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public HomeOrderRegisterListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates one card from view_home_order_reg_item without attaching it to the parent,
        // because RecyclerView attaches rows itself.
        View view = inflater.from(parent.getContext())
                .inflate(R.layout.view_home_order_reg_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    /**
     * Every branch sets the visibility of all five status views, so a recycled holder shows none
     * of the previous row's buttons or image.
     */
    @Override
    public void onBindViewHolder(HomeOrderRegisterListAdapter.ViewHolder holder, int position) {
        HisRegisterEntity hd = entities.get(position);
        // The registration status decides first. 0 is active and depends further on payment, 1
        // shows the done image, 2 is cancelled, and every other value is shown as expired.
        switch (hd.getRegStatus()) {
            case 0://挂号状态：0-正常
                // With payment method 0 the payment status is not read at all. The row shows the
                // in-progress text and offers only cancelling.
                if (hd.getPaymentMethod() == 0) {
                    holder.statusText.setTextColor(
                            context.getResources().getColor(R.color.blue_orginal));
                    holder.statusText.setText(
                            context.getResources().getString(R.string.appoint_status_deal));
                    holder.statusText.setVisibility(View.VISIBLE);
                    holder.doneImage.setVisibility(View.GONE);
                    holder.payButton.setVisibility(View.GONE);
                    holder.againButton.setVisibility(View.GONE);
                    holder.cancelButton.setVisibility(View.VISIBLE);
                } else {
                    // For other payment methods the payment status picks the buttons. 0 and 1
                    // offer paying, 2 offers nothing, 3 offers again and cancel, and 4 to 6 offer
                    // only again.
                    switch (hd.getPaymentStatus()) {
                        case 0://处理中
                        case 1://待支付
                            holder.statusText.setTextColor(
                                    context.getResources().getColor(R.color.blue_orginal));
                            holder.statusText.setText(
                                    context.getResources().getString(R.string.appoint_status_pay));
                            holder.statusText.setVisibility(View.VISIBLE);
                            holder.doneImage.setVisibility(View.GONE);
                            holder.payButton.setVisibility(View.VISIBLE);
                            holder.againButton.setVisibility(View.GONE);
                            holder.cancelButton.setVisibility(View.GONE);
                            break;
                        case 2://已支付
                            holder.statusText.setTextColor(
                                    context.getResources().getColor(R.color.gray_black));
                            holder.statusText.setText(context.getResources().getString(R.string.appoint_status_paid));
                            holder.statusText.setVisibility(View.VISIBLE);
                            holder.doneImage.setVisibility(View.GONE);
                            holder.payButton.setVisibility(View.GONE);
                            holder.againButton.setVisibility(View.GONE);
                            holder.cancelButton.setVisibility(View.GONE);
                            break;
                        // Status 3 takes its text from the payment-cost strings rather than the
                        // appointment strings. Unlike status 2, it keeps cancel available next to
                        // again.
                        case 3:
                            holder.statusText.setTextColor(
                                    context.getResources().getColor(R.color.blue_orginal));
                            holder.statusText.setText(context.getResources().getString(R.string.activity_paycost_status_paid));
                            holder.statusText.setVisibility(View.VISIBLE);
                            holder.doneImage.setVisibility(View.GONE);
                            holder.payButton.setVisibility(View.GONE);
                            holder.againButton.setVisibility(View.VISIBLE);
                            holder.cancelButton.setVisibility(View.VISIBLE);
                            break;
                        case 4://退款中
                        case 5:
                            holder.statusText.setTextColor(
                                    context.getResources().getColor(R.color.gray_black));
                            holder.statusText.setText(context.getResources().getString(R.string.activity_paycost_status_backing));
                            holder.statusText.setVisibility(View.VISIBLE);
                            holder.doneImage.setVisibility(View.GONE);
                            holder.payButton.setVisibility(View.GONE);
                            holder.againButton.setVisibility(View.VISIBLE);
                            holder.cancelButton.setVisibility(View.GONE);
                            break;
                        case 6://6-退款结束(退款成功)
                            holder.statusText.setTextColor(
                                    context.getResources().getColor(R.color.gray_black));
                            holder.statusText.setText(context.getResources().getString(R.string.activity_paycost_status_backed));
                            holder.statusText.setVisibility(View.VISIBLE);
                            holder.doneImage.setVisibility(View.GONE);
                            holder.payButton.setVisibility(View.GONE);
                            holder.againButton.setVisibility(View.VISIBLE);
                            holder.cancelButton.setVisibility(View.GONE);
                            break;
                    }
                }
                break;
            case 1://已完成
                holder.statusText.setTextColor(context.getResources().getColor(R.color.blue_orginal));
                holder.statusText.setText(context.getResources().getString(R.string.appoint_status_complete));
                // A completed registration hides the status text and shows the done image instead.
                // The text and colour are still set but are not visible.
                holder.statusText.setVisibility(View.GONE);
                holder.doneImage.setVisibility(View.VISIBLE);
                holder.payButton.setVisibility(View.GONE);
                holder.againButton.setVisibility(View.VISIBLE);
                holder.cancelButton.setVisibility(View.GONE);
                break;
            case 2://已取消
                holder.statusText.setTextColor(context.getResources().getColor(R.color.gray_black));
                holder.statusText.setText(context.getResources().getString(R.string.appoint_status_cancel));
                holder.statusText.setVisibility(View.VISIBLE);
                holder.doneImage.setVisibility(View.GONE);
                holder.payButton.setVisibility(View.GONE);
                holder.againButton.setVisibility(View.GONE);
                holder.cancelButton.setVisibility(View.GONE);
                break;
            // Any registration status other than 0, 1 or 2 falls here, for example 3 or -1. Such a
            // row shows the expired text and no buttons.
            default:
                holder.statusText.setTextColor(context.getResources().getColor(R.color.gray_black));
                holder.statusText.setText(context.getResources().getString(R.string.appoint_status_expired));
                holder.statusText.setVisibility(View.VISIBLE);
                holder.doneImage.setVisibility(View.GONE);
                holder.payButton.setVisibility(View.GONE);
                holder.againButton.setVisibility(View.GONE);
                holder.cancelButton.setVisibility(View.GONE);
                break;

        }

        holder.titleText.setText(hd.getHosName());
        // The registration date is formatted with DateUtils2.DATE_FORMAT.
        holder.timeText.setText(DateUtils2.getStringByFormat(hd.getRegDate(), DateUtils2.DATE_FORMAT));
        // Full-width parentheses wrap the department. For example, doctor Li in Cardiology shows
        // as Li（Cardiology）.
        holder.doctorText.setText(hd.getDoctName() + "（" + hd.getDeptName() + "）");
        holder.personText.setText(hd.getPatientName());
        // The registration fee is shown through the shared price formatter.
        holder.totalText.setText(StringUtils2.getBigDecimalStringPrice(hd.getRegFee()));
        // A new listener is set on every bind so that it captures this row's entity and replaces
        // the one left on a recycled holder. The listener is attached even when the button is
        // hidden.
        holder.payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The payment method is matched by its string form, and only 1 and 2 start online
                // payment. The call passes the method's int value, OrderManagementActivity, the
                // unified order id, the register order type, the patient id, the entity itself and
                // the hospital id as text. Any other method does nothing on tap.
                switch (hd.getPaymentMethod().toString()) {
                    case "1"://医保
                    case "2"://线上
                        PayOnlineActivity.startActivityUnion(context, hd.getPaymentMethod().intValue(),
                                OrderManagementActivity.class, hd.getUnifiedOrderId(),
                                OrderType.register, hd.getPatientId(), hd, null,
                                null, null, hd.getHosId().toString(), null, null);
                        break;
                }
            }
        });

        // 打开预约详情页
        holder.layoutRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAppointmentDetail(hd);
            }
        });

        // 再次预约
        holder.againButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the doctor id is needed here, because the full doctor record is fetched
                // before the doctor page opens.
                loadDoctorInfo(hd.getDoctId());
            }
        });

        // 取消预约
        holder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cancel request is sent only after the user confirms in a dialog.
                confirmCancel(hd);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of failing.
        return null == entities ? 0 : entities.size();
    }

    /**
     * Looks up each card's views once when the card is inflated, so binding only sets values on
     * cached fields.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private CardView layoutRoot;
        private TextView titleText;
        private TextView timeText;
        private TextView statusText;
        private TextView doctorText;
        private TextView personText;
        private TextView totalText;
        private Button cancelButton;
        private Button payButton;
        private Button againButton;
        private ImageView doneImage;

        public ViewHolder(View itemView) {
            super(itemView);
            layoutRoot = (CardView) itemView.findViewById(R.id.layoutRoot);
            titleText = (TextView) itemView.findViewById(R.id.textViewTitle);
            timeText = (TextView) itemView.findViewById(R.id.textViewTime);
            statusText = (TextView) itemView.findViewById(R.id.textViewStatus);
            doctorText = (TextView) itemView.findViewById(R.id.textViewDoctor);
            personText = (TextView) itemView.findViewById(R.id.textViewPerson);
            totalText = (TextView) itemView.findViewById(R.id.textViewTotal);
            cancelButton = (Button) itemView.findViewById(R.id.buttonCancel);
            payButton = (Button) itemView.findViewById(R.id.buttonPay);
            againButton = (Button) itemView.findViewById(R.id.buttonAgain);
            doneImage = (ImageView) itemView.findViewById(R.id.imageViewDone);
        }
    }

    // 打开预约详情页
    private void openAppointmentDetail(HisRegisterEntity appoint) {
        Intent intent = new Intent();
        intent.setClass(context, AppointmentDetailActivity.class);
        // The registration id is passed as a string extra named id.
        intent.putExtra("id", String.valueOf(appoint.getId()));
        context.startActivity(intent);
    }

    // 打开医生详情页
    private void openDoctorDetail(HisDoctorEntity doctor) {
        Intent intent = new Intent();
        intent.setClass(context, DoctorDetailActivity.class);
        // The whole doctor record is passed as the doctor extra.
        intent.putExtra("doctor", doctor);
        context.startActivity(intent);
    }

    /**
     * Builds the doctor service against the stored base URL with the saved cookies, then requests
     * the doctor by id. On success it opens the doctor page with the returned record.
     */
    private void loadDoctorInfo(Long doctId) {
        CookieStore cookieStore = new CookieStore(context);
        DoctorDetailActivity.DoctorApi api = new ServiceBuilder<>(context,
                HttpUrlStore.loadBaseHttpUrl(context),
                DoctorDetailActivity.DoctorApi.class)
                .setCookie(cookieStore).create();
        // If the service cannot be built, the tap ends here with no request and no message.
        if (null == api) {
            return;
        }
        api.getDoctorInfo(doctId, new ApiCallback<HisDoctorEntity>(context, HisDoctorEntity.class) {
            @Override
            public void onSuccess(int i, List<Header> list, HisDoctorEntity doctor) {
                // 打开医生详情页
                openDoctorDetail(doctor);
            }

            @Override
            public void onFailure(int i, List<Header> list, int errorCode, String errorMessage, Throwable throwable) {
                // Only error codes from -9 to 9 with a non-empty message are toasted. For example,
                // code 3 with a message shows that message, while code 500 shows nothing. Every
                // failure is logged either way.
                if (-10 < errorCode && 10 > errorCode && StringUtils2.isNotEmpty(errorMessage)) {
                    Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
                }
                Logger.e(AppointListAdapter.class.getSimpleName(), errorMessage);
            }
        });
    }

    // 取消预约
    private void cancelAppointment(HisRegisterEntity appoint) {
        // Builds the appointment service with the saved cookies and a timeout setting of 600, then
        // sends the registration id as a string.
        CookieStore cookieStore = new CookieStore(context);
        AppointService appointService = new ServiceBuilder<>(context,
                HttpUrlStore.loadBaseHttpUrl(context), AppointService.class)
                .setCookie(cookieStore)
                .setTimeout(600)
                .create();
        // If the service cannot be built, the confirmed cancel silently does nothing.
        if (null == appointService) {
            return;
        }
        // This flag is computed before the request so that the success toast can pick its text.
        // Method 1 gets the paid-cancel message and every other method gets the plain one.
        final boolean paid = appoint.getPaymentMethod() == 1;// 医保
        appointService.cancelAppoint(String.valueOf(appoint.getId()),
                new ApiCallback<String>(context, String.class) {
                    @Override
                    public void onSuccess(int statusCode, List<Header> headers, String result) {
                        // 重新获取列表
                        if ("OK".equals(result)) {
                            // Only a result of exactly OK counts; a null result simply fails the
                            // check, and any other value shows nothing. The reload casts the
                            // context to OrderManagementActivity. If the adapter lives in another
                            // context, the cast fails, the exception is swallowed and the toast
                            // still shows.
                            try {
                                ((OrderManagementActivity) context).loadOrderRegList(false, 1);
                            } catch (Exception e) {

                            }
                            if (paid) {
                                // 提示信息
                                Toast.makeText(context,
                                        context.getResources().getString(R.string.appoint_detail_cancel_success_paid),
                                        Toast.LENGTH_LONG).show();
                            } else {
                                // 提示信息
                                Toast.makeText(context,
                                        context.getResources().getString(R.string.appoint_detail_cancel_success),
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, List<Header> headers,
                                          int errorCode, String errorMessage, Throwable throwable) {
                        // The same code range rule as the doctor lookup applies, from -9 to 9 with
                        // a non-empty message. Failures here are not logged.
                        if (-10 < errorCode && 10 > errorCode && StringUtils2.isNotEmpty(errorMessage)) {
                            Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    // 确认取消预约
    private void confirmCancel(HisRegisterEntity appointment) {
        // Because the dialog is not cancelable, back and outside taps do not close it. The user
        // must pick confirm or cancel.
        new MaterialDialog.Builder(context)
                .title(R.string.prompt_alert)
                .content(context.getResources().getString(R.string.appoint_confirm_cancel))
                .positiveText(R.string.action_confirm)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        // 取消预约
                        cancelAppointment(appointment);

                        // The request reports back through callbacks, so the dialog closes at once
                        // without waiting for the result.
                        materialDialog.dismiss();
                    }
                })
                .negativeText(R.string.action_cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        materialDialog.dismiss();
                    }
                }).cancelable(false).show();
    }
}
