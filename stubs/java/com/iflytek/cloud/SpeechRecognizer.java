// Stand-in for the iFlytek speech recognizer (com.iflytek.cloud.SpeechRecognizer), which no
// registry serves. Plain stand-in: the recognition engine (a native library and a cloud service)
// is absent. Creating one reports ERROR_ENGINE_NOT_SUPPORTED to the init listener; starting to
// listen reports that error through the recognizer listener (on the main thread) and returns its
// code. Parameters are kept as set.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {

    private static final String ENGINE_ABSENT = "语音识别引擎不可用";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> parameters = new HashMap<>();

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (listener != null) {
            recognizer.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(ErrorCode.ERROR_ENGINE_NOT_SUPPORTED);
                }
            });
        }
        return recognizer;
    }

    /** Sets (or, with a null value, clears) a parameter. */
    public boolean setParameter(String key, String value) {
        if (key == null) {
            return false;
        }
        if (value == null) {
            parameters.remove(key);
        } else {
            parameters.put(key, value);
        }
        return true;
    }

    public int startListening(final RecognizerListener listener) {
        final SpeechError error = new SpeechError(ErrorCode.ERROR_ENGINE_NOT_SUPPORTED, ENGINE_ABSENT);
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(error);
                }
            });
        }
        return error.getErrorCode();
    }

    /** Nothing is ever listening, so there is nothing to stop. */
    public void stopListening() {
    }

    /** Nothing is ever listening, so there is nothing to cancel. */
    public void cancel() {
    }
}
