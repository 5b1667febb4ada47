/*
 * Shows each insured person with one of three certification labels and offers a QR icon only to
 * people who are authenticated and have an SI type. Both the QR icon and the row call
 * selectInsurance on the host activity, with 1 from the icon and 0 from the row. The first row
 * also shows the count and the remaining limit read from the host. The context must be an
 * InsuranceQrListActivity, since it is cast for the limit and for both clicks.
 */
package com.neusoft.gopaync.insurance.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.ui.CircleImageView;
import com.neusoft.gopaync.base.util.IdCardUtils;
import com.neusoft.gopaync.core.adapter.BaseListAdapter;
import com.neusoft.gopaync.insurance.InsuranceQrListActivity;
import com.neusoft.gopaync.insurance.data.PersonInfoEntity;
import com.neusoft.gopaync.insurance.data.PersonRelation;

import java.text.MessageFormat;
import java.util.List;

public class InsuranceQrListAdapter extends BaseListAdapter<PersonInfoEntity> {

    private Context context;

    public InsuranceQrListAdapter(Context ctx, List<PersonInfoEntity> entities) {
        super(ctx, entities);
        this.context = ctx;
    }


    /**
     * Reuses the row and its ViewHolder through the tag, and rebinds every field so a recycled
     * view drops the previous person's state.
     */
    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vHolder = null;
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.view_insurancelist_qr_item, null);
            vHolder = new ViewHolder();
            vHolder.photoView = (CircleImageView) convertView.findViewById(R.id.imageViewPhoto);
            vHolder.certText = (TextView) convertView.findViewById(R.id.textViewCent);
            vHolder.defaultText = (TextView) convertView.findViewById(R.id.textViewDefault);
            vHolder.nameText = (TextView) convertView.findViewById(R.id.textViewName);
            vHolder.sexIcon = (ImageView) convertView.findViewById(R.id.imageViewSex);
            vHolder.ageText = (TextView) convertView.findViewById(R.id.textViewAge);
            vHolder.idNoText = (TextView) convertView.findViewById(R.id.textViewIdno);
            vHolder.qrIcon = (ImageView) convertView.findViewById(R.id.imageViewQr);
            vHolder.idNoLabel = (TextView) convertView.findViewById(R.id.textViewIdnoLabel);
            vHolder.relationText = (TextView) convertView.findViewById(R.id.textViewRelation);
            vHolder.limitLayout = (RelativeLayout) convertView.findViewById(R.id.layoutLimit);
            vHolder.limitText = (TextView) convertView.findViewById(R.id.textViewLimit);
            convertView.setTag(vHolder);
        } else {
            vHolder = (ViewHolder) convertView.getTag();
        }
        final PersonInfoEntity entity = getItems().get(position);
        vHolder.nameText.setText(entity.getName());
        // There are three states. Authenticated with an SI type gets the SI label, blue text and
        // the QR icon. Authenticated without one gets the self-certified label in grey and no QR.
        // Unauthenticated gets the unauthorized label in hint grey and no QR.
        if (entity.isAuth()) {
            if (entity.isSitype()) {
                vHolder.certText.setText(context.getResources().getString(R.string.insurance_addmod_auth_certified_si));
                vHolder.certText.setTextColor(context.getResources().getColor(R.color.blue_button));
                vHolder.certText.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ico_ywrz), null, null, null);
                vHolder.qrIcon.setVisibility(View.VISIBLE);
            } else {
                vHolder.certText.setText(context.getResources().getString(R.string.insurance_addmod_auth_certified_own));
                vHolder.certText.setTextColor(context.getResources().getColor(R.color.gray_orginal));
                vHolder.certText.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ico_zrz), null, null, null);
                vHolder.qrIcon.setVisibility(View.GONE);
            }
        } else {
            vHolder.certText.setText(context.getResources().getString(R.string.insurance_addmod_auth_unauthorized));
            vHolder.certText.setTextColor(context.getResources().getColor(R.color.gray_hint));
            vHolder.certText.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ico_wrz), null, null, null);
            vHolder.qrIcon.setVisibility(View.GONE);
        }
        // INVISIBLE keeps the default badge's space, so rows stay aligned.
        if (entity.isDef()) {
            vHolder.defaultText.setVisibility(View.VISIBLE);
        } else {
            vHolder.defaultText.setVisibility(View.INVISIBLE);
        }
        vHolder.idNoText.setText(IdCardUtils.getMaskedIdNo(entity.getIdCardNo()));
        // A negative age shows "未知". For example, 35 shows "35岁".
        if (entity.getAge() >= 0) {
            vHolder.ageText.setText(Integer.toString(entity.getAge()) + "岁");
        } else {
            vHolder.ageText.setText("未知");
        }
        // A sex value that does not equal the female label, null included, takes the male images.
        // The relation code is parsed as an int, and the flag is true only in the male branch.
        if (context.getResources().getString(R.string.insurance_sex_menu_female).equals(entity.getSex())) {
            vHolder.photoView.setImageResource(R.drawable.pic_wman);
            vHolder.sexIcon.setImageResource(R.drawable.ico_signal_wman);
            if (entity.getRelation() != null) {
                vHolder.relationText.setText(PersonRelation.getRelationToSelf(Integer.parseInt(entity.getRelation()), false));
            }
        } else {
            vHolder.photoView.setImageResource(R.drawable.pic_man);
            vHolder.sexIcon.setImageResource(R.drawable.ico_signal_man);
            if (entity.getRelation() != null) {
                vHolder.relationText.setText(PersonRelation.getRelationToSelf(Integer.parseInt(entity.getRelation()), true));
            }
        }
        vHolder.nameText.setTextColor(context.getResources().getColor(R.color.black));
        vHolder.ageText.setTextColor(context.getResources().getColor(R.color.gray_orginal));
        vHolder.idNoText.setTextColor(context.getResources().getColor(R.color.gray_orginal));
        vHolder.idNoLabel.setTextColor(context.getResources().getColor(R.color.gray_orginal));
        // 首条数据显示上限
        if (position == 0) {
            vHolder.limitLayout.setVisibility(View.VISIBLE);
            int limit = ((InsuranceQrListActivity) context).getLimitedNum();
            if (limit == 0) {
                vHolder.limitText.setText(MessageFormat.format(context.getString(R.string.insurance_list_limit0), String.valueOf(getItems().size())));
            } else {
                vHolder.limitText.setText(MessageFormat.format(
                        context.getString(R.string.insurance_list_limit),
                        String.valueOf(getItems().size()), String.valueOf(limit - getItems().size())));
            }
        } else {
            vHolder.limitLayout.setVisibility(View.GONE);
        }
        // The icon passes 1, which tells the host the QR action was chosen. It is visible only for
        // authenticated people with an SI type.
        vHolder.qrIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((InsuranceQrListActivity) context).selectInsurance(entity, 1);
            }
        });
        // 点击整项
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((InsuranceQrListActivity) context).selectInsurance(entity, 0);
            }
        });
        return convertView;
    }

    /**
     * The position serves as the id.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    private class ViewHolder {
        private CircleImageView photoView;
        private TextView certText;
        private TextView defaultText;
        private TextView nameText;
        private ImageView sexIcon;
        private TextView ageText;
        private TextView idNoText;
        private ImageView qrIcon;
        private TextView idNoLabel;
        private TextView relationText;
        private RelativeLayout limitLayout;
        private TextView limitText;
    }
}
