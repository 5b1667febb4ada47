/*
 * List adapter for the user's delivery addresses. It binds each AddressEntity to a row, highlights
 * the row whose aid matches currentAid when rows are selectable, and wires each row's buttons for
 * picking, setting the default, editing and deleting. The context must be an
 * AddressManagementActivity, since getView and the click handlers cast it to call selectAddress,
 * get/setDefaultAddressAid and startActivityForResult. Setting the default and deleting are sent
 * to the address API, which is built from the stored URL and cookies. On an "OK" reply the local
 * list and the activity are updated and the list is redrawn; deleting also clears the cached
 * selection when the removed address is the cached one.
 */
package com.neusoft.gopaync.function.address;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.address.AddressAddModActivity;
import com.neusoft.gopaync.address.AddressManagementActivity;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.adapter.BaseListAdapter;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.function.address.data.AddressEntity;

import java.util.List;

import retrofit.client.Header;

/**
 * 收件地址列表Adapter.
 */
public class AddressAdapter extends BaseListAdapter<AddressEntity> {
    /**
     * Kept beyond the base class because getView and the click handlers cast it to
     * AddressManagementActivity; any other Context throws ClassCastException on those paths.
     */
    private Context context;

    /**
     * When false, rows get a plain white background and row clicks do nothing.
     */
    private boolean selectable;
    /**
     * Compared with equals against each row's aid, so a null value highlights no row, and rows
     * with a null aid are never treated as current.
     */
    private String currentAid;

    /**
     * AddressAdapter.
     *  @param context     context
     * @param items       items
     * @param selectable  whether an item can be picked as the current address
     * @param currentAid  aid of the currently picked address
     */
    public AddressAdapter(Context context, List<AddressEntity> items, boolean selectable, String currentAid) {
        super(context, items);
        this.context = context;
        this.selectable = selectable;
        this.currentAid = currentAid;
    }

    /**
     * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
     */
    private class ViewHolder {
        private TextView nameText;
        private TextView phoneText;
        private TextView addressText;
        private Button defaultButton;
        private TextView modifyText;
        private TextView deleteText;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // Inflates only when no recycled row is passed in; with a null parent the layout root's
        // params are not applied, which the lint suppression above accepts.
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.view_addresslist_item, null);
            viewHolder = new ViewHolder();
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.textViewName);
            viewHolder.phoneText = (TextView) convertView.findViewById(R.id.textViewPhone);
            viewHolder.addressText = (TextView) convertView.findViewById(R.id.textViewAddress);
            viewHolder.defaultButton = (Button) convertView.findViewById(R.id.buttonDefault);
            viewHolder.modifyText = (TextView) convertView.findViewById(R.id.textViewModify);
            viewHolder.deleteText = (TextView) convertView.findViewById(R.id.textViewDelete);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The position must be within getItems(); the item is captured as final so each listener
        // below acts on this row's address.
        final AddressEntity address = getItems().get(position);

        // Every branch sets a background, so a highlight left on a recycled row from a previous
        // position is always overwritten.
        if (selectable) {
            if (address.getAid() != null && address.getAid().equals(currentAid)) {
                convertView.setBackgroundResource(R.drawable.ico_address_selected_bg);
            } else {
                convertView.setBackgroundResource(R.drawable.selector_address_item_bg);
            }
        } else {
            convertView.setBackgroundColor(Color.WHITE);
        }

        // A fresh listener is set on each bind. On a selectable list the click moves currentAid,
        // redraws so the highlight follows, and then hands the address to the activity.
        convertView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectable) {
                    currentAid = address.getAid();
                    notifyDataSetChanged();
                    ((AddressManagementActivity) context).selectAddress(address);
                }
            }
        });

        viewHolder.nameText.setText(address.getName());
        viewHolder.phoneText.setText(address.getPhone());
        viewHolder.addressText.setText(address.getAddress());

        // Drawing a default row also pushes its aid into the activity, so the activity's default
        // aid follows whichever default row was drawn last.
        if (address.isDef()) {
            viewHolder.defaultButton.setText(context.getResources().getString(R.string.address_default));
            viewHolder.defaultButton.setSelected(true);
            viewHolder.defaultButton.setTextColor(Color.WHITE);

            ((AddressManagementActivity) context).setDefaultAddressAid(address.getAid());
        } else {
            viewHolder.defaultButton.setText(context.getResources().getString(R.string.address_setto_default));
            viewHolder.defaultButton.setSelected(false);
            viewHolder.defaultButton.setTextColor(context.getResources().getColor(R.color.main_text_color_disabled));
        }

        // Does nothing when this row's aid already equals the activity's default aid. Otherwise it
        // clears def on every item, marks this one, redraws, records the aid and then asks the
        // server; the local change comes before the reply. Example: items A(def) and B, tap B's
        // button, so A.def becomes false and B.def becomes true before the request is sent.
        viewHolder.defaultButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!((AddressManagementActivity) context).getDefaultAddressAid().equals(address.getAid())) {
                    for (AddressEntity addr : getItems()) {
                        addr.setDef(false);
                    }
                    address.setDef(true);
                    notifyDataSetChanged();

                    ((AddressManagementActivity) context).setDefaultAddressAid(address.getAid());
                    setDefaultAddress(address.getAid());
                }
            }
        });

        viewHolder.modifyText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openEditor(address);
            }
        });

        // Deletion is refused with a toast for the in-use row (aid equal to currentAid) and for
        // the default row. The in-use check runs first, so a row that is both shows the in-use
        // message.
        viewHolder.deleteText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (address.getAid() != null && address.getAid().equals(currentAid)) {
                    Toast.makeText(context,
                            context.getResources().getString(R.string.address_delete_inuse),
                            Toast.LENGTH_LONG).show();
                } else {
                    if (address.isDef()) {
                        Toast.makeText(context,
                                context.getResources().getString(R.string.address_delete_default),
                                Toast.LENGTH_LONG).show();
                    } else {
                        // The position captured at bind time is passed on; deleteAddress reads the
                        // item at that index again when the request is sent.
                        confirmDelete(position);
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * cancelable(false) blocks back and outside taps, so the dialog closes only through its
     * buttons; confirm starts the delete request and then dismisses.
     */
    private void confirmDelete(final int position) {
        new MaterialDialog.Builder(context)
                .title(R.string.prompt_alert)
                .content(R.string.address_confirm_delete)
                .positiveText(R.string.action_confirm)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        deleteAddress(position);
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
     * Builds the address API on each call from the stored URL and a new cookie store; if create
     * returns null, nothing is sent and the local change made by the click stays.
     */
    private void setDefaultAddress(final String aid) {
        CookieStore cookieStore = new CookieStore(context);

        AddressManagementActivity.AddressApi addressService = new ServiceBuilder<AddressManagementActivity.AddressApi>(context,
                HttpUrlStore.loadStoreHttpUrl(context),
                AddressManagementActivity.AddressApi.class).setCookie(cookieStore).create();
        if (addressService == null) {
            return;
        }

        addressService.setDefault(aid, new ApiCallback<String>(context, String.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, String data) {
                // Only the exact reply "OK" re-records the aid and redraws; any other reply leaves
                // the state as the click set it.
                if (data.equals("OK")) {
                    ((AddressManagementActivity) context).setDefaultAddressAid(aid);
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int msgCode, String errorMsg, Throwable arg4) {
                // Only message codes strictly between -10 and 10 with a non-empty message reach
                // the user; for example, 3 shows a toast while 10 or -10 does not. Every failure
                // is logged either way.
                if (msgCode > -10 && msgCode < 10 && StringUtils2.isNotEmpty(errorMsg)) {
                    Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
                }
                Logger.e(AddressAdapter.class, errorMsg);
            }
        });
    }

    /**
     * The position must still refer to the row the user confirmed, because the entity is looked up
     * by index here and not when the dialog opened.
     */
    private void deleteAddress(final int position) {
        CookieStore cookieStore = new CookieStore(context);

        AddressManagementActivity.AddressApi addressService = new ServiceBuilder<AddressManagementActivity.AddressApi>(context,
                HttpUrlStore.loadStoreHttpUrl(context),
                AddressManagementActivity.AddressApi.class).setCookie(cookieStore).create();
        if (addressService == null) {
            return;
        }

        AddressEntity delAddress = getItems().get(position);
        final String aid = delAddress.getAid();
        // Sends the whole entity with the delete operation type through delModList rather than
        // just its aid.
        addressService.delModList(AddressManagementActivity.OperaterType.delete, delAddress, new ApiCallback<String>(context, String.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, String data) {
                if (data.equals("OK")) {
                    // Clears the cached selection when it holds the deleted aid, so later loads do
                    // not start from a removed address; the null check avoids calling getAid on a
                    // cache that failed to decode.
                    if (AddressCache.hasSelectedAddress(context)
                            && AddressCache.getAddress(context) != null
                            && AddressCache.getAddress(context).getAid().equals(aid)) {
                        AddressCache.clearAddressCache(context);
                    }
                    // Removes the captured entity rather than the index, so a shift in the list
                    // before the reply does not remove the wrong row.
                    getItems().remove(delAddress);
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int msgCode, String errorMsg, Throwable arg4) {
                // Uses the same toast rule as the set-default request: codes strictly between -10
                // and 10 with a non-empty message are shown, and all failures are logged.
                if (msgCode > -10 && msgCode < 10 && StringUtils2.isNotEmpty(errorMsg)) {
                    Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
                }
                Logger.e(AddressAdapter.class, errorMsg);
            }
        });
    }

    /**
     * Opens AddressAddModActivity in update mode, with the entity serialized into the extras under
     * "AddressEntity"; the result returns to the hosting activity with request code 1.
     */
    private void openEditor(AddressEntity address) {
        Intent intent = new Intent();
        intent.putExtra("OperaterType", AddressManagementActivity.OperaterType.update);

        Bundle bundle = new Bundle();
        bundle.putSerializable("AddressEntity", address);
        intent.putExtras(bundle);

        intent.setClass(context, AddressAddModActivity.class);
        ((AddressManagementActivity) context).startActivityForResult(intent, 1);
    }

    /**
     * Only stores the aid; the highlight moves only after the caller triggers
     * notifyDataSetChanged.
     */
    public void setCurrentAid(String aid) {
        this.currentAid = aid;
    }

    /**
     * The position doubles as the id, so ids shift when rows before it are removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
