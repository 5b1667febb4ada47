/*
 * Lazily builds one shared OkHttpClient with 30-second connect, read and write timeouts.
 */
package com.pingan.ai.request.biap.util;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * 共享的OkHttp客户端
 */
public class HttpClient {
    private static final long TIMEOUT_SECONDS = 30;

    /**
     * volatile, so a thread that skips the lock still sees a fully built client.
     */
    private static volatile OkHttpClient client;

    private HttpClient() {
    }

    /**
     * One client for every request, so connections and threads are shared.
     */
    public static OkHttpClient getInstance() {
        if (client == null) {
            synchronized (HttpClient.class) {
                // Checked again under the lock because another thread may have built the client
                // while this one waited; without this check two clients could be made.
                if (client == null) {
                    client = new OkHttpClient.Builder()
                            .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                            .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                            .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                            .build();
                }
            }
        }
        return client;
    }
}
