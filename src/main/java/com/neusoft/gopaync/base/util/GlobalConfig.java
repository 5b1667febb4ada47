/*
 * Process-wide holder created lazily by the synchronized getInstance, so concurrent first calls
 * still share one instance; init stores the context.
 */
package com.neusoft.gopaync.base.util;

import android.content.Context;

/**
 * 全局配置，应用启动时由 BaseApplication 初始化。
 */
public class GlobalConfig {

    private static GlobalConfig instance;

    private Context appContext;

    private GlobalConfig() {
    }

    public static synchronized GlobalConfig getInstance() {
        if (instance == null) {
            instance = new GlobalConfig();
        }
        return instance;
    }

    /**
     * 保存应用级 Context（不保存 Activity，避免泄漏）。
     */
    public void init(Context context) {
        // Keeps the application context, which lives as long as the process.
        this.appContext = context.getApplicationContext();
    }
}
