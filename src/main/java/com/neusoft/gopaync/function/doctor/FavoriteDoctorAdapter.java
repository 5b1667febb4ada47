/*
 * Lists the doctors a user follows, one row each, showing face, name, title, skills, hospital,
 * department and an appointment-status label. Tapping a row opens DoctorDetailActivity. A long
 * press asks for confirmation and then calls the unstar API; only a reply of exactly OK removes
 * the doctor from the backing list and redraws. Each face starts as a bitmap drawn from a name
 * character and is replaced by the downloaded picture when one arrives. The constructor's context
 * is kept for dialogs, cookies and toasts, and the hospital is kept for the detail screen.
 */
package com.neusoft.gopaync.function.doctor;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.util.BitmapUtils;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.base.ui.CircleImageView;
import com.neusoft.gopaync.core.adapter.BaseListAdapter;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.doctor.DoctorDetailActivity;
import com.neusoft.gopaync.favorite.FavoriteActivity;
import com.neusoft.gopaync.function.doctor.data.BitmapCache;
import com.neusoft.gopaync.function.doctor.data.HisDoctorEntity;
import com.neusoft.gopaync.function.hospitallist.data.HisHospitalEntity;

import java.util.List;

import retrofit.client.Header;

public class FavoriteDoctorAdapter extends BaseListAdapter<HisDoctorEntity> {
    /**
     * The same context passed to the superclass, kept here because the dialog, CookieStore,
     * service builder and toasts all need it, including from callbacks that run after getView
     * returns.
     */
    private Context context3;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;
    private HisHospitalEntity hospital;

    public FavoriteDoctorAdapter(Context context, List<HisDoctorEntity> items, HisHospitalEntity hospital) {
        super(context, items);
        context3 = context;
        requestQueue = Volley.newRequestQueue(context);
        imageLoader = new ImageLoader(requestQueue, new BitmapCache());
        this.hospital = hospital;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.view_doctor_list_item, null);
            holder = new ViewHolder();
            holder.faceImage = (CircleImageView) convertView.findViewById(R.id.imageViewFace);
            holder.name = (TextView) convertView.findViewById(R.id.textViewName);
            holder.title = (TextView) convertView.findViewById(R.id.textViewTitle);
            holder.expert = (TextView) convertView.findViewById(R.id.textViewExpert);
            holder.statusEnabled = (TextView) convertView.findViewById(R.id.textViewStatusEnabled);
            holder.statusExpire = (TextView) convertView.findViewById(R.id.textViewStatusExpire);
            holder.hospital = (TextView) convertView.findViewById(R.id.textViewHospital);
            holder.dept = (TextView) convertView.findViewById(R.id.textViewDept);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Final so that the click, long-click and dialog callbacks below act on the doctor bound
        // now, even if the list shifts before they run.
        final HisDoctorEntity doctor = getItems().get(position);
        if (doctor != null) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDetail(doctor);
                }
            });

            // Returning true consumes the long press, so the row's click listener does not also
            // fire and open the detail screen.
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    String content = "您确定要取消关注吗？";
                    new MaterialDialog.Builder(context3)
                            .title(R.string.prompt_alert)
                            .content(content)
                            .positiveText(R.string.action_confirm)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // The dialog closes at once; cancelFollow only starts the
                                    // request, and its result arrives later as a toast.
                                    cancelFollow(doctor);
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
                            .show();
                    return true;
                }
            });

            // Captured because the anonymous image listener needs a final reference to this row's
            // image view.
            final ImageView faceView = holder.faceImage;
            // The generated character image is always drawn first, so it shows while the picture
            // downloads, when there is no URL and when the download fails. A Chinese name uses its
            // last character and any other name its first.
            String name = doctor.getName();
            if (StringUtils2.isContainChinese(name)) {
                holder.faceImage.setImageBitmap(BitmapUtils.generateImgFromChar(getContext(), name.substring(name.length() - 1)));
            } else {
                holder.faceImage.setImageBitmap(BitmapUtils.generateImgFromChar(getContext(), name.substring(0, 1)));
            }

            // Cancels the request left by this recycled row's previous doctor, so that reply
            // cannot later replace the current face.
            if (holder.imageRequest != null) {
                holder.imageRequest.cancelRequest();
                holder.imageRequest = null;
            }
            if (StringUtils2.isNotEmpty(doctor.getImgUrl())) {
                holder.imageRequest = imageLoader.get(HttpUrlStore.loadImageHttpUrlString(getContext(), doctor.getImgUrl()),
                        new ImageLoader.ImageListener() {
                            @Override
                            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                // Volley may call back first with no bitmap while the download is
                                // still pending. Skipping null keeps the character image until the
                                // real picture arrives.
                                if (response.getBitmap() != null) {
                                    faceView.setImageBitmap(response.getBitmap());
                                }
                            }

                            // Errors are ignored, leaving the character image in place.
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }
                        });
            }
            holder.title.setText(doctor.getTitle());
            holder.name.setText(doctor.getName());
            // Uses isEmpty, so both null and empty skills show 无.
            holder.expert.setText("擅长：" + (StringUtils2.isEmpty(doctor.getSkills()) ? "无" : doctor.getSkills()));
            holder.hospital.setText(doctor.getHosName());
            holder.dept.setText(doctor.getDeptName());

            if (doctor.isAppoint()) {
                holder.statusEnabled.setVisibility(TextView.VISIBLE);
                holder.statusExpire.setVisibility(TextView.GONE);
            } else {
                holder.statusExpire.setVisibility(TextView.VISIBLE);
                holder.statusEnabled.setVisibility(TextView.GONE);
            }
        }

        return convertView;
    }

    /**
     * Sends only the doctor and the adapter's hospital; no department extra is added here.
     */
    private void openDetail(HisDoctorEntity doctor) {
        Intent intent = new Intent();
        intent.setClass(getContext(), DoctorDetailActivity.class);
        intent.putExtra("doctor", doctor);
        intent.putExtra("hospital", hospital);
        getContext().startActivity(intent);
    }

    /**
     * Builds a DoctorDetailActivity.DoctorApi service against the base URL with a CookieStore
     * attached, so the request carries the stored cookies. If create returns null, the method
     * returns without any message.
     */
    private void cancelFollow(final HisDoctorEntity doctor) {
        CookieStore cookieStore = new CookieStore(context3);

        ServiceBuilder<DoctorDetailActivity.DoctorApi> serviceBuilder = new ServiceBuilder<DoctorDetailActivity.DoctorApi>(context3,
                HttpUrlStore.loadBaseHttpUrl(context3), DoctorDetailActivity.DoctorApi.class).setCookie(cookieStore);
        DoctorDetailActivity.DoctorApi api = serviceBuilder.create();
        if (api == null) {
            return;
        }

        api.setDoctorUnstar(doctor.getId(), new ApiCallback<String>(context3, String.class) {

            @Override
            public void onSuccess(int statusCode, List<Header> headers, String response) {
                // Anything other than the exact string OK, including null, counts as failure and
                // leaves the list unchanged.
                if (response == null || !"OK".equals(response)) {
                    Toast.makeText(context3, "取消关注失败，请稍候再试", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context3, "已删除关注", Toast.LENGTH_LONG).show();
                    // remove drops the first element equal to the doctor captured at long-press
                    // time; notifyDataSetChanged then redraws without that row.
                    getItems().remove(doctor);
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int code, String errorMessage, Throwable error) {
                // Only codes from -9 to 9 with a non-empty message reach the user. For example,
                // code 3 shows its message, while code 10 is only logged.
                if (code > -10 && code < 10 && StringUtils2.isNotEmpty(errorMessage)) {
                    Toast.makeText(context3, errorMessage, Toast.LENGTH_LONG).show();
                }
                // Logged on every failure under the FavoriteActivity class.
                Logger.e(FavoriteActivity.class, errorMessage);
            }
        });
    }

    private class ViewHolder {
        private TextView name;
        private TextView title;
        private TextView expert;
        private CircleImageView faceImage;
        private ImageLoader.ImageContainer imageRequest;
        private TextView statusEnabled;
        private TextView statusExpire;
        private TextView hospital;
        private TextView dept;
    }
}
