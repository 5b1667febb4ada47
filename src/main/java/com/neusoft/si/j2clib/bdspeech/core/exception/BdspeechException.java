/*
 * A checked exception whose text is kept twice, as the exception message and as des, so both
 * getMessage and getDes return the same string.
 */
package com.neusoft.si.j2clib.bdspeech.core.exception;

/**
 * 语音识别操作失败，des 为给页面看的说明
 */
public class BdspeechException extends Exception {

    private final String des;

    public BdspeechException(String des) {
        super(des);
        this.des = des;
    }

    public String getDes() {
        return des;
    }
}
