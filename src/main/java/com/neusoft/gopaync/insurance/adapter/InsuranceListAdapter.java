/*
 * Shows each insured person as a list row and decides what taps do from the two flags given to the
 * constructor. In select mode, a tap on the row or on the centre icon goes to onItemSelected. That
 * method picks the person on the host activity right away, or first runs the e-card check, which
 * opens the success screen when it passes. Outside select mode, the icon opens the e-card, a row
 * tap opens the edit screen, and a long press asks for confirmation before the delete request. A
 * successful delete removes the person from the list and clears the stored selection if it was
 * that person. Outside select mode the context must be an InsuranceManagementActivity, because it
 * is cast for the row limit, the e-card, the edit screen and the request result.
 */
package com.neusoft.gopaync.insurance.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.ui.CircleImageView;
import com.neusoft.gopaync.base.util.IdCardUtils;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.adapter.BaseListAdapter;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.ecard.flow.EcardCheckTask;
import com.neusoft.gopaync.insurance.InsuranceBaseInfoActivity;
import com.neusoft.gopaync.insurance.InsuranceBaseSuccessActivity;
import com.neusoft.gopaync.insurance.InsuranceManagementActivity;
import com.neusoft.gopaync.insurance.api.InsuranceApi;
import com.neusoft.gopaync.insurance.data.PersonInfoEntity;
import com.neusoft.gopaync.insurance.data.PersonRelation;
import com.neusoft.gopaync.insurance.store.InsuranceStore;

import java.text.MessageFormat;
import java.util.List;

import retrofit.client.Header;

public class InsuranceListAdapter extends BaseListAdapter<PersonInfoEntity> {

    /**
     * 上下文窗口
     */
    private Context context;
    /**
     * 是否为选择模式
     */
    private boolean selectMode = false;
    /**
     * When true, select mode picks people who are not authenticated directly, skipping the e-card
     * check in onItemSelected.
     */
    private boolean canSelectUnauthorized = false;

    /**
     * The context is kept both for resources and for casts to the host activity.
     */
    public InsuranceListAdapter(Context ctx, List<PersonInfoEntity> entities, boolean selectMode, boolean canSelectUnauthorized) {
        super(ctx, entities);
        this.context = ctx;
        this.selectMode = selectMode;
        this.canSelectUnauthorized = canSelectUnauthorized;
    }

    /**
     * Opens InsuranceBaseInfoActivity in update mode with the person serialized under
     * "PersonInfoEntity". It starts through the host activity with request code 1, so the result
     * comes back to InsuranceManagementActivity.
     */
    private void startUpdateActivity(PersonInfoEntity entity) {
        Intent intent = new Intent();
        intent.putExtra("OperaterType", InsuranceManagementActivity.OperaterType.update);
        Bundle bundle = new Bundle();
        bundle.putSerializable("PersonInfoEntity", entity);
        intent.putExtras(bundle);
        intent.setClass(context, InsuranceBaseInfoActivity.class);
        ((InsuranceManagementActivity) context).startActivityForResult(intent, 1);
    }


    /**
     * Reuses a recycled row and its ViewHolder through the view tag, then rebinds every field and
     * listener for the person at position. A recycled view still carries the previous person's
     * texts, icons, visibility and click handlers, so each of them is set again here.
     */
    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vHolder = null;
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.view_insurancelist_item, null);
            vHolder = new ViewHolder();
            vHolder.photoView = (CircleImageView) convertView.findViewById(R.id.imageViewPhoto);
            vHolder.centerIcon = (ImageView) convertView.findViewById(R.id.imageViewCent);
            vHolder.defaultText = (TextView) convertView.findViewById(R.id.textViewDefault);
            vHolder.nameText = (TextView) convertView.findViewById(R.id.textViewName);
            vHolder.sexIcon = (ImageView) convertView.findViewById(R.id.imageViewSex);
            vHolder.ageText = (TextView) convertView.findViewById(R.id.textViewAge);
            vHolder.idNoText = (TextView) convertView.findViewById(R.id.textViewIdno);
            vHolder.relationText = (TextView) convertView.findViewById(R.id.textViewRelation);
            vHolder.limitLayout = (RelativeLayout) convertView.findViewById(R.id.layoutLimit);
            vHolder.limitText = (TextView) convertView.findViewById(R.id.textViewLimit);
            convertView.setTag(vHolder);
        } else {
            vHolder = (ViewHolder) convertView.getTag();
        }
        // Final so the click listeners below capture the person for this bind, not a later one.
        final PersonInfoEntity entity = getItems().get(position);
        vHolder.nameText.setText(entity.getName());
        if (entity.isAuth()) {
            if (entity.isSitype()) {
                vHolder.centerIcon.setImageResource(R.drawable.pic_person_auth);
            } else {
                vHolder.centerIcon.setImageResource(R.drawable.pic_person_auth);
            }
        } else {
            vHolder.centerIcon.setImageResource(R.drawable.pic_person_noauth);
        }
        // INVISIBLE rather than GONE keeps the badge's space, so rows line up whether or not a
        // person is the default.
        if (entity.isDef()) {
            vHolder.defaultText.setVisibility(View.VISIBLE);
        } else {
            vHolder.defaultText.setVisibility(View.INVISIBLE);
        }
        vHolder.idNoText.setText(IdCardUtils.getMaskedIdNo(entity.getIdCardNo()));
        // A negative age means unknown: 35 shows "35岁", while -1 shows "未知".
        if (entity.getAge() >= 0) {
            vHolder.ageText.setText(Integer.toString(entity.getAge()) + "岁");
        } else {
            vHolder.ageText.setText("未知");
        }
        // Sex is compared with the localized female menu label. Any other value, null included,
        // takes the male images. The relation code is parsed as an int and passed with a flag that
        // is false in the female branch and true in the male one.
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
        // Colours are reset on every bind because a recycled view may have had different ones.
        vHolder.nameText.setTextColor(context.getResources().getColor(R.color.black));
        vHolder.ageText.setTextColor(context.getResources().getColor(R.color.gray_orginal));
        vHolder.idNoText.setTextColor(context.getResources().getColor(R.color.gray_orginal));

        // 首条数据显示上限
        if (!selectMode && position == 0) {
            vHolder.limitLayout.setVisibility(View.VISIBLE);
            int limit = ((InsuranceManagementActivity) context).getLimitedNum();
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
        // 点击图片
        vHolder.centerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectMode) {
                    onItemSelected(entity);
                } else {
                    //启动电子社保卡
                    ((InsuranceManagementActivity) context).gotoEcard(entity);
                }
            }
        });
        // 点击整项
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectMode) {
                    onItemSelected(entity);
                } else {
                    startUpdateActivity(entity);
                }
            }
        });
        // Returning true consumes the long press, so no click follows the delete prompt. In select
        // mode it returns false and the press is not handled here.
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Long-Click to delete
                if (!selectMode) {
                    confirmDelete(position);
                    return true;
                }
                return false;
            }
        });
        return convertView;
    }

    /**
     * Selects the person directly on the activity when canSelectUnauthorized is true or the person is
     * authenticated. Otherwise the e-card check runs first.
     */
    private void onItemSelected(PersonInfoEntity entity) {
        // 非必须认证或已认证的，执行直接选择
        if (canSelectUnauthorized || entity.isAuth() ) {
            // With any other context type the selection is ignored.
            if (context instanceof InsuranceManagementActivity) {
                InsuranceManagementActivity activity = (InsuranceManagementActivity) context;
                activity.selectInsurance(entity);
            }
        }else{
            startEcardCheck(entity);
        }
    }

    /**
     * Runs an EcardCheckTask for the person. Its onCheckPassed override opens
     * InsuranceBaseSuccessActivity with "directSelect" set to true and the person attached.
     */
    private void startEcardCheck(final PersonInfoEntity entity){
        // 启动电子社保卡验证流程
        final EcardCheckTask task = new EcardCheckTask(context, entity){
            @Override
            protected void onCheckPassed() {
                Intent intent = new Intent();
                intent.setClass(context, InsuranceBaseSuccessActivity.class);
                intent.putExtra("directSelect", true);
                intent.putExtra("PersonInfoEntity", entity);
                context.startActivity(intent);
            }
        };
        task.startCheck();
    }

    /**
     * The name is read when the dialog is built. The dialog cannot be cancelled, so it closes only
     * through confirm or cancel. Confirm passes the same position to deletePerson before
     * dismissing.
     */
    private void confirmDelete(final int position) {
        String name = getItems().get(position).getName();
        new MaterialDialog.Builder(context)
                .title(R.string.prompt_alert)
                .content(String.format(
                        context.getResources().getString(R.string.insurance_confirm_delete),
                        name))
                .positiveText(R.string.action_confirm)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog,
                                        @NonNull DialogAction which) {
                        deletePerson(position);
                        dialog.dismiss();
                    }
                })
                .negativeText(R.string.action_cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog,
                                        @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .cancelable(false).show();
    }

    /**
     * Builds the API with the cookie store on each call and returns silently if it cannot be
     * created. The person is looked up once here, and the callback removes that object rather than
     * an index.
     */
    private void deletePerson(final int position) {
        CookieStore cookieStore = new CookieStore(context);
        InsuranceApi insuranceApi = new ServiceBuilder<InsuranceApi>(context,
                HttpUrlStore.loadBaseHttpUrl(context), InsuranceApi.class).setCookie(cookieStore).create();
        if (insuranceApi == null)
            return;
        final PersonInfoEntity person = getItems().get(position);
        insuranceApi.delModList(person.getId(), new ApiCallback<String>(context, new TypeReference<String>() {
        }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headerList, String object) {
                // Only an exact "OK" body counts as success. Any other body, including null, is
                // shown as a toast.
                if (object != null && object.equals("OK")) {
                    // Clears the cached selection when it has the same id as the deleted person,
                    // so that selection is not left in place.
                    if(InsuranceStore.hasSelectedInsurance(context)) {
                        PersonInfoEntity selected = InsuranceStore.getInsurance(context);
                        if(person.getId().equals(selected.getId())) {
                            InsuranceStore.clearInsuranceCache(context);
                        }
                    }
                    getItems().remove(person);
                    notifyDataSetChanged();
                } else {
                    Toast.makeText(context, object, Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onFailure(int statusCode, List<Header> headerList, int errorCode, String errorMsg, Throwable error) {
                // A toast appears only for error codes from -9 to 9 that come with a non-empty
                // message. Every failure is logged.
                if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(errorMsg)) {
                    Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
                }
                Logger.e(InsuranceListAdapter.class, errorMsg);
            }
        });
    }

    /**
     * Uses the row position as its id.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }


    private class ViewHolder {
        private CircleImageView photoView;
        private ImageView centerIcon;
        private TextView defaultText;
        private TextView nameText;
        private ImageView sexIcon;
        private TextView ageText;
        private TextView idNoText;
        private TextView relationText;
        private RelativeLayout limitLayout;
        private TextView limitText;

    }
}
