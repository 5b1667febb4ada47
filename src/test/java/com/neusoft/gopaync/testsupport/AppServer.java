package com.neusoft.gopaync.testsupport;

import android.content.Context;

import com.neusoft.commpay.base.net.https.HttpsConnectManager;
import com.neusoft.commpay.sdklib.base.config.store.ConfigStore;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.util.RsaUtils;
import com.neusoft.gopaync.function.account.LoginModel;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import stubserver.StubServer;

/**
 * Starts the stub backend (stubs/server) on a free port of 127.0.0.1 and points the app at it
 * through its own address settings, as ServerSettingActivity does. Stop the returned server when
 * done.
 */
public final class AppServer {

    private AppServer() {
    }

    public static StubServer start(Context context) {
        forgetProcessState(LoginModel.class);
        StubServer server = StubServer.start();
        HttpUrlStore.saveBaseHttpUrl(context, server.baseUrl());
        HttpUrlStore.saveStoreHttpUrl(context, server.storeUrl());
        HttpUrlStore.savePassportHttpUrl(context, server.passportUrl());
        HttpUrlStore.saveSmsHttpUrl(context, server.smsUrl());
        HttpUrlStore.saveImageHttpUrl(context, server.imageUrl());
        HttpUrlStore.saveCmclHttpUrl(context, server.cmclUrl());
        HttpUrlStore.saveYbbHttpUrl(context, server.rootUrl());
        // The commpay SDK's hosts (its ConfigStore) and their plain-http setting (HttpsConnectManager).
        String host = server.rootUrl().substring("http://".length());
        ConfigStore.getInstance().setPaymentHost(host);
        ConfigStore.getInstance().setPayServerHost(host);
        ConfigStore.getInstance().setPortalHost("127.0.0.1");
        HttpsConnectManager.init(context, new String[] {"{\"url\":\"" + host + "\",\"https\":false}"});
        return server;
    }

    /** Signs a user in as the app does (LoginModel's backend login, password RSA-encrypted) and waits for it. */
    public static void signIn(Context context, String account, String password) {
        LoginModel.Instance(context).doLoginBackend(account, RsaUtils.encryptByRSA(password));
        Looping.until(LoginModel::hasLogin);
    }

    /**
     * Robolectric gives each test a new application but keeps the classes' static fields, so a singleton such as
     * LoginModel would still hold the previous test's context and login: as a new process would, this starts them
     * empty.
     */
    private static void forgetProcessState(Class<?>... classes) {
        for (Class<?> type : classes) {
            for (Field field : type.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    try {
                        field.set(null, null);
                    } catch (IllegalAccessException e) {
                        throw new AssertionError(e);
                    }
                } else if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && field.getType() == boolean.class) {
                    field.setAccessible(true);
                    try {
                        field.setBoolean(null, false);
                    } catch (IllegalAccessException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
    }
}
