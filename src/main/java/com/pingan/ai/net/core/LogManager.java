/*
 * Holds the Application and the HttpConfig for log reporting in one process-wide object.
 * getInstance returns a single eagerly built instance, and init and setHttpConfig overwrite its
 * two fields.
 */
package com.pingan.ai.net.core;

import android.app.Application;

import com.pingan.ai.net.http.HttpConfig;

/**
 * 日志管理：持有应用和日志上报的网络配置
 */
public class LogManager {
    private static final LogManager instance = new LogManager();

    private Application application;
    private HttpConfig httpConfig;

    private LogManager() {
    }

    public static LogManager getInstance() {
        return instance;
    }

    public void init(Application application) {
        this.application = application;
    }

    public void setHttpConfig(HttpConfig httpConfig) {
        this.httpConfig = httpConfig;
    }
}
