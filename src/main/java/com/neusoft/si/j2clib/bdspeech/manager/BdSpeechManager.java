/*
 * Wraps a SpeechEngine behind one shared instance. Engine events are posted by HandlerCallback to
 * a Handler, and dispatchMessage routes them by arg1 code to the SpeechListener given to start.
 * Partial results are appended to a buffer and handed over whole when the sentence ends. After
 * that, the listener is cleared, so later events are dropped until start is called again. cancel
 * and release also clear the listener.
 */
package com.neusoft.si.j2clib.bdspeech.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.neusoft.si.j2clib.bdspeech.core.check.AsrChecker;
import com.neusoft.si.j2clib.bdspeech.core.recog.SpeechEngine;
import com.neusoft.si.j2clib.bdspeech.core.recog.listener.HandlerCallback;
import com.neusoft.si.j2clib.bdspeech.core.exception.BdspeechException;

import java.util.LinkedHashMap;
import java.util.Map;

public class BdSpeechManager {

    private static String TAG = "BdSpeechManager";
    private static BdSpeechManager instance;

    protected Handler handler;
    protected SpeechEngine engine;
    protected boolean checkEnabled = false;
    protected SpeechListener listener;

    private String resultBuffer = ""; // 临时结果缓存区，为了说完话之后，拼接成完整的话

    Context context;

    private BdSpeechManager(Context context) {
        this.context = context;
        init();
    }

    public static BdSpeechManager getInstance(Context context) {
        // Created on the first call only, so the Context passed then is kept, and contexts passed
        // later are ignored.
        if (instance == null) {
            instance = new BdSpeechManager(context);
        }
        return instance;
    }

    private void init() {
        //进行SDK初始化
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                BdSpeechManager.this.dispatchMessage(msg);
            }
        };

        HandlerCallback callback = new HandlerCallback(handler);
        engine = new SpeechEngine(context, callback);
    }


    protected void dispatchMessage(Message msg) {

        // Events arriving after onOver, cancel or release find no listener and are discarded.
        if (msg.obj == null || listener == null) {
            return;
        }
        if (msg.arg1 == 102) {
            // Each partial result is appended, so "ab" followed by "cd" reaches onOver as "abcd".
            resultBuffer += msg.obj.toString();
            listener.onTempResult(msg.obj.toString());
        } else if (msg.arg1 == 104) {
            listener.onError(msg.obj.toString());
        } else if (msg.arg1 == 100) {
            // The volume arrives as text and must parse as an integer, or Integer.valueOf throws
            // NumberFormatException.
            listener.onVolumeChange(Integer.valueOf(msg.obj.toString()));
        } else if (msg.arg1 == 3) {
            // 引擎准备就绪，可以开始说话
            listener.onReady();
        } else if (msg.arg1 == 7) {
            // 一句话说完
            listener.onOver(resultBuffer);
            // Clearing here means each start delivers at most one onOver.
            listener = null;
            resultBuffer = "";
        }
    }


    public void start(SpeechListener listener) {
        this.listener = listener;
        // Cleared again in case the previous session never reached the end-of-sentence event.
        resultBuffer = "";

        Map<String, Object> params_start = new LinkedHashMap<String, Object>();

        // 开启音量反馈
        params_start.put("accept-audio-volume", true);
        params_start.put("vad.endpoint-timeout", 0);

        // 语音模型id
        params_start.put("pid", 1537);


        Log.i(TAG, "设置的start输入参数：" + params_start);
        // The checker's result comes back as what 100 and is only logged. checkEnabled is false
        // unless a subclass changes it.
        AsrChecker asrChecker = new AsrChecker(context, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 100) {
                    AsrChecker checker = (AsrChecker) msg.obj;
                    synchronized (checker) {
                        String message = checker.obtainErrorMessage();
                        Log.i(TAG, "bdspeech autoCheck: " + message);
                    }
                }
            }
        }, checkEnabled);

        // The check runs on the same parameter map just before the engine starts.
        asrChecker.checkAsr(params_start);

        engine.start(params_start);
    }

    public void stop() throws BdspeechException {
        // 这里监听异常
        try {
            engine.stop();
        } catch (Exception e) {
            // Any failure is rethrown as BdspeechException without the original cause attached.
            throw new BdspeechException("stop方法执行失败，请检查是否有先进行start");
        }
    }

    public void cancel() {
        engine.cancel();
        listener = null;
        resultBuffer = "";
    }

    public void release() {
        engine.release();
        // resultBuffer is not reset here, but the next start clears it before use.
        listener = null;
    }

}
