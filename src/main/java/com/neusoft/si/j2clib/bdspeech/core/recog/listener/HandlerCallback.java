/*
 * Turns engine events into handler messages. Each public method sends exactly one message, with
 * the status constant in arg1 and text in obj: fixed words for ready and finished, the volume as
 * decimal text, and the given string for results and errors.
 */
package com.neusoft.si.j2clib.bdspeech.core.recog.listener;

import android.os.Handler;
import android.os.Message;

/**
 * 把识别引擎的事件转成 Message 发给 handler：arg1 为状态码，obj 为内容（不为 null）。
 */
public class HandlerCallback {

    /** 引擎就绪，可以开始说话 */
    public static final int STATUS_READY = 3;
    /** 一句话说完（本次识别结束） */
    public static final int STATUS_FINISHED = 7;
    /** 音量，obj 为 0-100 的整数文本 */
    public static final int STATUS_VOLUME = 100;
    /** 识别出的一段文字 */
    public static final int STATUS_RESULT = 102;
    /** 识别出错，obj 为错误说明 */
    public static final int STATUS_ERROR = 104;

    private final Handler handler;

    public HandlerCallback(Handler handler) {
        this.handler = handler;
    }

    public void onReady() {
        send(STATUS_READY, "ready");
    }

    public void onVolume(int volume) {
        send(STATUS_VOLUME, String.valueOf(volume));
    }

    public void onResult(String text) {
        send(STATUS_RESULT, text);
    }

    public void onFinished() {
        send(STATUS_FINISHED, "finished");
    }

    public void onError(String message) {
        send(STATUS_ERROR, message);
    }

    private void send(int status, String obj) {
        // what stays 0, unlike AsrChecker's what of 100, so one handler that gets both kinds can
        // tell them apart by what before reading arg1.
        Message msg = Message.obtain(handler);
        msg.arg1 = status;
        msg.obj = obj;
        handler.sendMessage(msg);
    }
}
