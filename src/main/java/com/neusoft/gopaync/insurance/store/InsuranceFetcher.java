/*
 * Loads the user's bound persons, picks one as the current person, caches it through
 * InsuranceStore and hands it to the subclass. getData goes through LoginManager.run, whose
 * callback calls fetchInsurance. That method builds an InsuranceApi client with a cookie store and
 * calls getList. Its success handler ends in onInsuranceLoaded and its failure handler ends in
 * onLoadFailed; subclasses supply both hooks.
 */
package com.neusoft.gopaync.insurance.store;

import android.content.Context;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.function.account.LoginCallback;
import com.neusoft.gopaync.function.account.LoginManager;
import com.neusoft.gopaync.insurance.api.InsuranceApi;
import com.neusoft.gopaync.insurance.data.PersonInfoEntity;

import java.util.List;

import retrofit.client.Header;

/**
 * 就医人信息异步获取封装类
 */
public abstract class InsuranceFetcher {
    /**
     * Used for login, building the client, showing toasts and reaching the preference cache.
     */
    private Context context;

    public InsuranceFetcher(Context context) {
        this.context = context;
    }

    /**
     * 获取就医人数据
     */
    public void getData() {
        LoginManager.run(context, new LoginCallback() {
            @Override
            public void execute() {
                fetchInsurance();
            }
        });
    }

    private void fetchInsurance() {
        CookieStore cookieStore = new CookieStore(context);
        InsuranceApi service = new ServiceBuilder<>(context, HttpUrlStore.loadBaseHttpUrl(context), InsuranceApi.class)
                .setCookie(cookieStore).create();
        // If create returns null, the request is never sent and neither abstract hook is called.
        if (service == null) return;
        // The anonymous TypeReference subclass keeps the generic List<PersonInfoEntity> type at
        // runtime, so the response can be decoded as a list rather than as raw maps.
        service.getList(new ApiCallback<List<PersonInfoEntity>>(context, new TypeReference<List<PersonInfoEntity>>() {
            // 定义类型
        }) {

            @Override
            public void onSuccess(int code, List<Header> headers, List<PersonInfoEntity> response) {
                PersonInfoEntity defPerson = null;
                if (response != null && !response.isEmpty()) {
                    // Every person with relation "0" is saved as self, so if several match, the
                    // last one stays cached. Each person flagged as default triggers its own
                    // onInsuranceLoaded call and save, so the last default wins.
                    for (PersonInfoEntity person : response) {
                        if (InsuranceStore.RELATION_SELF.equals(person.getRelation())) {
                            InsuranceStore.saveSelf(context, person);
                        }
                        // 获取结果中是否有默认使用的就医人信息
                        if (person.isDef()) {
                            onInsuranceLoaded(person);
                            defPerson = person;
                            InsuranceStore.saveInsurance(context, person);
                        }
                    }
                    //如果没有默认使用的，则自动使用第一个
                    if (defPerson == null) {
                        // Fallback when no person is flagged as default. For example, with [A
                        // (relation "1"), B (relation "0")], A becomes the current person and B
                        // has already been saved as self in the loop above.
                        defPerson = response.get(0);
                        onInsuranceLoaded(defPerson);
                        //将就医人信息保存到本地。
                        InsuranceStore.saveInsurance(context, defPerson);
                        if (InsuranceStore.RELATION_SELF.equals(defPerson.getRelation())) {
                            InsuranceStore.saveSelf(context, defPerson);
                        }
                    }
                } else {
                    // A null or empty list reports null, and the cached selection is left as it
                    // was.
                    onInsuranceLoaded(null);
                }
            }

            @Override
            public void onFailure(int responseCode, List<Header> headers, int errorCode, String errorMsg, Throwable t) {
                // A toast appears only for error codes from -9 to 9 that come with a non-empty
                // message, so code 5 shows one and code 500 does not. Logging and onLoadFailed
                // happen in every case.
                if (errorCode > -10 && errorCode < 10) {
                    if (StringUtils2.isNotEmpty(errorMsg))
                        Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
                }
                Logger.e(InsuranceFetcher.class, errorMsg);
                onLoadFailed(responseCode, headers, errorCode, errorMsg, t);
            }
        });
    }

    /**
     * Failed to load Insurance data.
     *
     * @param responseCode
     * @param headers
     * @param errorCode
     * @param errorMsg
     * @param t
     */
    protected abstract void onLoadFailed(int responseCode, List<Header> headers, int errorCode, String errorMsg, Throwable t);

    /**
     * Called when successed to Get Insurance data.
     *
     * @param person Insurance data.
     */
    protected abstract void onInsuranceLoaded(PersonInfoEntity person);

}
