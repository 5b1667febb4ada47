// Stand-in for the iFlytek speech SDK's ErrorCode, which no registry serves.
package com.iflytek.cloud;

public class ErrorCode {

    public static final int SUCCESS = 0;
    /** The speech engine (its native library) is not present on this device. */
    public static final int ERROR_ENGINE_NOT_SUPPORTED = 21001;

    private ErrorCode() {
    }
}
