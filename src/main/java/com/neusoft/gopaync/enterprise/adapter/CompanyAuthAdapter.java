/*
 * Shows each authorized enterprise as a row with its name and code, and lets the user remove that
 * authorization. A long press on the row or a tap on its delete icon opens a confirm dialog.
 * Confirming calls the delete endpoint, and only a reply of "OK" removes the entity from the
 * adapter's item list and redraws the rows. When that removal leaves the list empty, the
 * enterprise-auth flag in the login model's stored extra info is cleared and saved.
 */
package com.neusoft.gopaync.enterprise.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.account.data.ComMemberInfo;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.adapter.BaseListAdapter;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.enterprise.api.EnterpriseApi;
import com.neusoft.gopaync.enterprise.data.CompanyAuthInfoEntity;
import com.neusoft.gopaync.function.account.LoginModel;

import java.util.List;

import retrofit.client.Header;

/**
 * 企业列表项，此类与 {@link CompanySelectAdapter} 差异极小。
 *
 */
public class CompanyAuthAdapter extends BaseListAdapter<CompanyAuthInfoEntity> {

    /**
     * Used to build dialogs, toasts, the API service and the login model, including inside the
     * dialog and network callbacks that run after getView has returned.
     */
    private Context context;

    public CompanyAuthAdapter(Context context, List<CompanyAuthInfoEntity> items) {
        super(context, items);
        this.context = context;
    }

    /**
     * Inflating with a null parent means the layout params on the XML root are ignored, and the
     * lint warning for that is suppressed.
     */
    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Views are looked up once per inflated row and cached in the tag, so a recycled row
        // reuses its holder instead of searching again.
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.view_entlist_item,
                    null);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.textViewName);
            holder.codeView = (TextView) convertView
                    .findViewById(R.id.textViewCode);
            holder.deleteButton = (ImageView) convertView
                    .findViewById(R.id.imageViewDel);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both listeners are set on every bind, not only at inflation, so a recycled row acts on
        // the entity now at this position rather than the one it showed before.
        final CompanyAuthInfoEntity entity = getItems().get(position);
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                confirmDelete(position, entity);
                return false;
            }
        });
        holder.nameView.setText(entity.getCompanyName());
        holder.codeView.setText(entity.getCompanyCode());
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete(position, entity);
            }
        });

        return convertView;
    }

    /**
     * The id is just the row index, so after a deletion the same id refers to a different entity.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    private class ViewHolder {
        private TextView nameView;
        private TextView codeView;
        private ImageView deleteButton;
    }

    /**
     * The dialog is not cancelable, so back or an outside touch does nothing and the user must
     * press confirm or cancel. The content is a format string resource filled with the company
     * name.
     */
    private void confirmDelete(final int position, final CompanyAuthInfoEntity entity) {
        new MaterialDialog.Builder(context).title(R.string.prompt_alert)
                .content(String.format(context.getResources().getString(R.string.activity_ent_list_delete), entity.getCompanyName()))
                .positiveText(R.string.action_confirm)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // deleteAuth only starts an asynchronous request, so the dialog closes at
                        // once, before the server replies.
                        deleteAuth(position, entity);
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
                .cancelable(false)
                .show();
    }

    /**
     * A new service carrying the stored cookies is built for each delete. If it cannot be created,
     * the method returns without telling the user. The entity id is sent as the path segment of
     * the delete URL.
     */
    private void deleteAuth(final int position, final CompanyAuthInfoEntity entity) {
        CookieStore cookieStore = new CookieStore(context);
        EnterpriseApi enterpriseApi = (EnterpriseApi) new ServiceBuilder<>(
                context, HttpUrlStore.loadBaseHttpUrl(context), EnterpriseApi.class)
                .setCookie(cookieStore).create();
        if (enterpriseApi == null) {
            return;
        }
        enterpriseApi.delAuth(entity.getId().toString(), new ApiCallback<String>(context, String.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, String effectiveType) {
                // Any reply other than "OK" leaves the list unchanged and shows nothing.
                if (effectiveType.equals("OK")) {// 删除成功，则从列表中删除
                    getItems().remove(entity);
                    notifyDataSetChanged();
                    if (getItems().isEmpty()) {
                        // 删除了最后一项，需要把企业认证标记去掉
                        ComMemberInfo info = LoginModel.Instance(context)
                                .getExtInfo();
                        info.setEntAuth(false);
                        LoginModel.Instance(context).saveExtInfo(info);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMessage, Throwable error) {
                // A toast appears only for error codes from -9 to 9 that come with a non-empty
                // message, so a code of 10 is only logged. Every failure is logged.
                if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(errorMessage)) {
                    Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
                }
                Logger.e(CompanyAuthAdapter.class, errorMessage);
            }
        });
    }
}
