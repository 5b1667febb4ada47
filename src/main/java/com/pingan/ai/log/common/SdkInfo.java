package com.pingan.ai.log.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * SDK信息：日志行的前缀
 */
public class SdkInfo {
    public static final String SDK_NAME = "PaFaceDetector";
    public static final String SDK_VERSION = "4.3.2.1";

    /**
     * Prefix of one log line: SDK name, version and the current time to the millisecond, e.g.
     * "PaFaceDetector_4.3.2.1[2024-01-02 10:20:30.456]".
     */
    public static String getTag() {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA).format(new Date());
        return SDK_NAME + "_" + SDK_VERSION + "[" + time + "]";
    }
}
