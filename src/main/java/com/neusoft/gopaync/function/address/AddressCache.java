/*
 * Persists the user's picked delivery address as JSON in shared preferences, under a key ending in
 * the current user id, so each account keeps its own entry. saveAddress, getAddress and
 * hasSelectedAddress go through PrefUtils, while clearAddressCache removes the key directly from a
 * named preferences file.
 */
package com.neusoft.gopaync.function.address;

import android.content.Context;
import android.content.SharedPreferences;

import com.neusoft.gopaync.base.util.JsonUtils;
import com.neusoft.gopaync.core.util.PrefUtils;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.function.address.data.AddressEntity;

import java.io.IOException;

/**
 * 当前收件人地址缓存
 */
public class AddressCache {

    public static void saveAddress(Context context, AddressEntity address) {
        // A null address is ignored rather than erasing the stored one; encoding or storage errors
        // are printed and swallowed.
        if (address == null) {
            return;
        }
        try {
            PrefUtils.setSharePref(context,
                    "pref_selected_address_" + LoginModel.getUserId(),
                    JsonUtils.encode(address));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static AddressEntity getAddress(Context context) {
        try {
            String userAddress = PrefUtils.getSharePrefStr(context,
                    "pref_selected_address_" + LoginModel.getUserId());
            // A missing key returns null, and a stored value that fails to decode also ends as
            // null after the error is printed.
            if (userAddress == null) {
                return null;
            }
            return JsonUtils.decode(userAddress, AddressEntity.class);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean hasSelectedAddress(Context context) {
        String userAddress = PrefUtils.getSharePrefStr(context,
                "pref_selected_address_" + LoginModel.getUserId());
        // Checks only that the key exists, not that its JSON decodes, so this can be true while
        // getAddress returns null.
        return userAddress != null;
    }

    public static void clearAddressCache(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "com.neusoft.si.base.gloabl", Context.MODE_PRIVATE);
        // commit writes synchronously on the calling thread.
        sharedPreferences.edit()
                .remove("pref_selected_address_" + LoginModel.getUserId())
                .commit();
    }
}
