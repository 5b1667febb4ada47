/*
 * Resolves one delivery address and reports it through onAddressLoaded, which subclasses
 * implement. getData reports null at once when offline or logged out. Otherwise it refreshes the
 * cached selected address from the server, or, with no cache, fetches the city's address list and
 * picks the default entry, falling back to the first. Each finished path calls the hook, except
 * when the API builder returns null in loadFromServer, where nothing is reported.
 */
package com.neusoft.gopaync.function.address;

import android.content.Context;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaync.address.AddressManagementActivity;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.NetworkUtils;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.city.info.CityPrefs;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.function.address.data.AddressEntity;

import java.util.List;

import retrofit.client.Header;

public abstract class AddressLoader {
    private Context context;

    public AddressLoader(Context context) {
        this.context = context;
    }

    /**
     * Start loading address data
     */
    public void getData() {
        // Order matters: the offline and logged-out checks come before any cache read, so the hook
        // gets null even when a cached address exists.
        if (!NetworkUtils.isOpenNetwork(context)) {
            onAddressLoaded(null);
            return;
        }

        if (!LoginModel.hasLogin()) {
            onAddressLoaded(null);
            return;
        }

        // hasSelectedAddress only tests that the key exists; if the stored JSON does not decode,
        // loadSelectedAddress falls back to the server list.
        if (AddressCache.hasSelectedAddress(context)) {
            loadSelectedAddress();
        } else {
            loadFromServer();
        }
    }

    protected abstract void onAddressLoaded(AddressEntity result);

    private void loadFromServer() {
        CookieStore cookieStore = new CookieStore(context);

        AddressManagementActivity.AddressApi addressService = new ServiceBuilder<AddressManagementActivity.AddressApi>(context,
            HttpUrlStore.loadStoreHttpUrl(context),
                AddressManagementActivity.AddressApi.class).setCookie(cookieStore).create();
        if (addressService == null) {
            return;
        }

        // The list request is filtered by the city id stored in CityPrefs.
        String cityId = CityPrefs.getCityId(context);
        addressService.getListFilterCity(cityId,
                new ApiCallback<List<AddressEntity>>(context,
                        new TypeReference<List<AddressEntity>>() {}) {
                    @Override
                    public void onSuccess(int statusCode, List<Header> headers, List<AddressEntity> data) {
                        AddressEntity result = null;
                        // A null or empty list reports null and does not fall back to any cached
                        // value.
                        if (data == null || data.isEmpty()) {
                            onAddressLoaded(null);
                        } else {
                            // Every entry flagged default triggers the hook, so two defaults mean
                            // two calls. With none, the first entry is used: [A, B(def)] reports
                            // B, and [A, B] reports A.
                            for (AddressEntity addr : data) {
                                if (addr.isDef()) {
                                    onAddressLoaded(addr);
                                    result = addr;
                                }
                            }
                            if (result == null) {
                                result = data.get(0);
                                onAddressLoaded(result);
                            }
                        }
                    }

                    // Shows a toast only for codes strictly between -10 and 10 with a non-empty
                    // message, then reports null so the caller is not left waiting.
                    @Override
                    public void onFailure(int statusCode, List<Header> headers, int msgCode, String errorMsg, Throwable arg4) {
                        if (msgCode > -10 && msgCode < 10 && StringUtils2.isNotEmpty(errorMsg)) {
                            Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
                        }
                        Logger.e(AddressLoader.class, errorMsg);
                        onAddressLoaded(null);
                    }
                });
    }

    /**
     * A cached entity that fails to decode sends the load to the server list instead.
     */
    private void loadSelectedAddress() {
        final AddressEntity address = AddressCache.getAddress(context);
        if (address == null) {
            loadFromServer();
            return;
        }
        String aid = address.getAid();

        CookieStore cookieStore = new CookieStore(context);

        AddressManagementActivity.AddressApi addressService = new ServiceBuilder<AddressManagementActivity.AddressApi>(context,
            HttpUrlStore.loadStoreHttpUrl(context),
                AddressManagementActivity.AddressApi.class).setCookie(cookieStore).create();
        // Without an API the cached copy is reported unchanged, so the caller still gets an
        // answer.
        if (addressService == null) {
            onAddressLoaded(address);
            return;
        }

        // Fetches the latest version by aid. A null body or any failure reports the cached copy
        // instead, so both outcomes end in the hook.
        addressService.getAddress(aid, new ApiCallback<AddressEntity>(context, AddressEntity.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, AddressEntity data) {
                if (data != null) {
                    onAddressLoaded(data);
                } else {
                    onAddressLoaded(address);
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int msgCode, String errorMsg, Throwable arg4) {
                onAddressLoaded(address);
            }
        });
    }
}
