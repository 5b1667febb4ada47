/*
 * Caches two PersonInfoEntity records as JSON in shared preferences: the selected person and the
 * user's own entry. Each key is a prefix plus LoginModel.getUserId(), so different users on one
 * device keep separate entries. The save methods ignore null and swallow encoding errors, and the
 * getters return null when the entry is missing or cannot be decoded.
 */
package com.neusoft.gopaync.insurance.store;

import android.content.Context;

import com.neusoft.gopaync.base.util.JsonUtils;
import com.neusoft.gopaync.core.util.PrefUtils;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.insurance.data.PersonInfoEntity;

import java.io.IOException;

public class InsuranceStore {
    private static final String PREF_SI_PERSON = "pref_selected_insurance_";
    private static final String PREF_SELF_PERSON = "pref_self_person_";

    /**
     * Relation value that marks the user's own entry; InsuranceFetcher compares against it to
     * decide when to call saveSelf.
     */
    public static final String RELATION_SELF = "0";

    public static void saveInsurance(Context context, PersonInfoEntity person) {
        if (person == null) return;
        try {
            PrefUtils.setSharePref(context, PREF_SI_PERSON + LoginModel.getUserId(), JsonUtils.encode(person));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static PersonInfoEntity getInsurance(Context context) {
        try {
            String demo = PrefUtils.getSharePrefStr(context, PREF_SI_PERSON + LoginModel.getUserId());
            if (demo == null) return null;
            PersonInfoEntity entity = JsonUtils.decode(demo, PersonInfoEntity.class);
            return entity;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only checks that the key exists and does not decode it, so this can return true while
     * getInsurance returns null for unreadable JSON.
     */
    public static boolean hasSelectedInsurance(Context context) {
        return PrefUtils.getSharePrefStr(context,PREF_SI_PERSON + LoginModel.getUserId()) != null;
    }

    /**
     * 保存当前用户信息到本地
     * @param context
     * @param person
     */
    public static void saveSelf(Context context, PersonInfoEntity person) {
        if (person == null) return;
        try {
            PrefUtils.setSharePref(context, PREF_SELF_PERSON + LoginModel.getUserId(), JsonUtils.encode(person));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static PersonInfoEntity getSelf(Context context) {
        try {
            String demo = PrefUtils.getSharePrefStr(context, PREF_SELF_PERSON + LoginModel.getUserId());
            if (demo == null) return null;
            PersonInfoEntity entity = JsonUtils.decode(demo, PersonInfoEntity.class);
            return entity;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes directly to the named preference file in mode 0 and commits synchronously. It removes
     * only the selected-person key, so the self entry survives.
     */
    public static void clearInsuranceCache(Context context) {
        context.getSharedPreferences("com.neusoft.si.base.gloabl", 0).edit().remove(PREF_SI_PERSON + LoginModel.getUserId()).commit();
    }
}
