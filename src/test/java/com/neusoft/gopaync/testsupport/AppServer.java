package com.neusoft.gopaync.testsupport;

import android.content.Context;

import com.neusoft.gopaync.base.config.HttpUrlStore;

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
        StubServer server = StubServer.start();
        HttpUrlStore.saveBaseHttpUrl(context, server.baseUrl());
        HttpUrlStore.saveStoreHttpUrl(context, server.storeUrl());
        HttpUrlStore.savePassportHttpUrl(context, server.passportUrl());
        HttpUrlStore.saveSmsHttpUrl(context, server.smsUrl());
        HttpUrlStore.saveImageHttpUrl(context, server.imageUrl());
        HttpUrlStore.saveCmclHttpUrl(context, server.cmclUrl());
        return server;
    }
}
