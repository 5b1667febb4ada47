/*
 * Lists doctors of one hospital department and opens DoctorDetailActivity when a row is tapped.
 * Each row shows a round face image, name, title, skills and a label for whether appointments can
 * be made. Face pictures load through a Volley ImageLoader owned by this adapter. A doctor without
 * an image URL gets a bitmap drawn from one character of the name instead. The hospital and
 * department given to the constructor are not shown in rows but are passed on to the detail
 * screen.
 */
package com.neusoft.gopaync.function.doctor;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.util.BitmapUtils;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.base.ui.CircleImageView;
import com.neusoft.gopaync.core.adapter.BaseListAdapter;
import com.neusoft.gopaync.doctor.DoctorDetailActivity;
import com.neusoft.gopaync.function.department.data.HisDepartmentEntity;
import com.neusoft.gopaync.function.doctor.data.BitmapCache;
import com.neusoft.gopaync.function.doctor.data.HisDoctorEntity;
import com.neusoft.gopaync.function.hospitallist.data.HisHospitalEntity;

import java.util.List;

public class DoctorTitleAdapter extends BaseListAdapter<HisDoctorEntity> {

    private RequestQueue requestQueue;
    private ImageLoader imageLoader;
    private HisHospitalEntity hospital;
    private HisDepartmentEntity department;

    public DoctorTitleAdapter(Context context, List<HisDoctorEntity> items, HisHospitalEntity hospital, HisDepartmentEntity department) {
        super(context, items);
        // Each adapter instance creates its own request queue and an image loader backed by a new
        // BitmapCache, so these fields are not shared with other adapters.
        requestQueue = Volley.newRequestQueue(context);
        imageLoader = new ImageLoader(requestQueue, new BitmapCache());
        this.hospital = hospital;
        this.department = department;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.view_doctor_list_title_item, null);
            holder = new ViewHolder();
            holder.faceImage = (CircleImageView) convertView.findViewById(R.id.imageViewFace);
            holder.name = (TextView) convertView.findViewById(R.id.textViewName);
            holder.title = (TextView) convertView.findViewById(R.id.textViewTitle);
            holder.expert = (TextView) convertView.findViewById(R.id.textViewExpert);
            holder.statusEnabled = (TextView) convertView.findViewById(R.id.textViewStatusEnabled);
            holder.statusExpire = (TextView) convertView.findViewById(R.id.textViewStatusExpire);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        HisDoctorEntity doctor = getItems().get(position);
        if (doctor != null) {
            // The listener reads the list by position at click time rather than capturing the
            // doctor, so it opens whatever item sits at that position when tapped.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDetail(getItems().get(position));
                }
            });

            // A recycled row may still have a face request pending for the doctor it showed
            // before. Cancelling it keeps that late response from overwriting this row's image.
            if (holder.faceRequest != null) {
                holder.faceRequest.cancelRequest();
                holder.faceRequest = null;
            }
            if (StringUtils2.isNotEmpty(doctor.getImgUrl())) {
                String url = HttpUrlStore.loadImageHttpUrlString(getContext(), doctor.getImgUrl());
                // ico_doctor_face is shown while the image loads and stays in place if the load
                // fails.
                holder.faceRequest = imageLoader.get(url, ImageLoader.getImageListener(holder.faceImage,
                        R.drawable.ico_doctor_face, R.drawable.ico_doctor_face));

            } else {
                String name = doctor.getName();
                // A name containing Chinese uses its last character and any other name its first;
                // for a name like Smith, the image is drawn from S.
                if (StringUtils2.isContainChinese(name)) {
                    holder.faceImage.setImageBitmap(BitmapUtils.generateImgFromChar(getContext(), name.substring(name.length() - 1)));
                } else {
                    holder.faceImage.setImageBitmap(BitmapUtils.generateImgFromChar(getContext(), name.substring(0, 1)));
                }
            }

            holder.title.setText(doctor.getTitle());
            holder.name.setText(doctor.getName());
            // A null skills value shows 无; an empty string is shown as is, leaving only the
            // prefix.
            holder.expert.setText("擅长：" + (doctor.getSkills() == null ? "无" : doctor.getSkills()));

            // Exactly one of the two status labels is visible after every bind, chosen by
            // isAppoint.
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
     * Sends the doctor, the adapter's hospital and its department under the keys doctor, hospital
     * and curDept.
     */
    private void openDetail(HisDoctorEntity doctor) {
        Intent intent = new Intent();
        intent.setClass(getContext(), DoctorDetailActivity.class);
        intent.putExtra("doctor", doctor);
        intent.putExtra("hospital", hospital);
        intent.putExtra("curDept", department);
        getContext().startActivity(intent);
    }

    private class ViewHolder {
        private CircleImageView faceImage;
        private ImageLoader.ImageContainer faceRequest;
        private TextView name;
        private TextView title;
        private TextView expert;
        private TextView statusEnabled;
        private TextView statusExpire;
    }
}
