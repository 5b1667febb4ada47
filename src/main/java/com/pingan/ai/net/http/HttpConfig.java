/*
 * Immutable set of three timeouts in milliseconds, created only through HttpConfigBuilder. Each
 * setter converts its value with the given TimeUnit, and build copies the three values into the
 * final fields.
 */
package com.pingan.ai.net.http;

import java.util.concurrent.TimeUnit;

/**
 * 日志上报的网络配置：连接、读、写三个超时(毫秒)
 */
public class HttpConfig {
    private final long connectTimeoutMillis;
    private final long readTimeoutMillis;
    private final long writeTimeoutMillis;

    private HttpConfig(HttpConfigBuilder builder) {
        // timeoutOne feeds the connect timeout, timeoutTwo the read timeout and timeoutThree the
        // write timeout; any timeout left unset stays at 10000 ms.
        this.connectTimeoutMillis = builder.timeoutOne;
        this.readTimeoutMillis = builder.timeoutTwo;
        this.writeTimeoutMillis = builder.timeoutThree;
    }

    public static class HttpConfigBuilder {
        /** 连接超时 */
        private long timeoutOne = 10000L;
        /** 读超时 */
        private long timeoutTwo = 10000L;
        /** 写超时 */
        private long timeoutThree = 10000L;

        public HttpConfigBuilder setTimeoutOne(long timeout, TimeUnit unit) {
            // For example, setTimeoutOne(30, TimeUnit.SECONDS) stores 30000.
            this.timeoutOne = unit.toMillis(timeout);
            return this;
        }

        public HttpConfigBuilder setTimeoutTwo(long timeout, TimeUnit unit) {
            this.timeoutTwo = unit.toMillis(timeout);
            return this;
        }

        public HttpConfigBuilder setTimeoutThree(long timeout, TimeUnit unit) {
            this.timeoutThree = unit.toMillis(timeout);
            return this;
        }

        public HttpConfig build() {
            return new HttpConfig(this);
        }
    }
}
