/*
 * Wraps the platform recognizer. start builds a free-form recognition intent and begins listening,
 * stop ends recording and waits for the result, cancel drops the session, and release destroys the
 * recognizer. One recognizer is created lazily and reused across starts until release. The inner
 * listener turns platform callbacks into ready, volume, result, finished and error events on the
 * HandlerCallback.
 */
package com.neusoft.si.j2clib.bdspeech.core.recog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.neusoft.si.j2clib.bdspeech.core.logging.Logger;
import com.neusoft.si.j2clib.bdspeech.core.recog.listener.HandlerCallback;

import java.util.ArrayList;
import java.util.Map;

/**
 * 语音识别引擎，使用系统的识别服务（android.speech.SpeechRecognizer），事件经 HandlerCallback 送出。
 * <p>
 * Start parameters: "accept-audio-volume" (Boolean) turns the volume events on; "pid" 1537 is
 * Mandarin, other models fall back to the device language. When the device has no recognition
 * service, start answers with an error event. Must be used on the main thread.
 */
public class SpeechEngine {

    private static final String TAG = "SpeechEngine";
    /** 普通话输入法模型 */
    private static final int PID_MANDARIN = 1537;
    /** 系统 rms 音量（约 -2dB..10dB）换算到 0-100 */
    private static final float RMS_MIN = -2f;
    private static final float RMS_MAX = 10f;

    private final Context context;
    private final HandlerCallback callback;
    /**
     * Created by the first start and reused after that; release sets it back to null so the next
     * start builds a new one.
     */
    private SpeechRecognizer recognizer;
    /**
     * Set again by every start and read by the listener on each rms change, so each session can
     * turn volume events on or off.
     */
    private boolean volumeEnabled;

    public SpeechEngine(Context context, HandlerCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void start(Map<String, Object> params) {
        // Checked before the recognizer is touched, so on such a device no recognizer is ever
        // created and only the error event goes out.
        if (!SpeechRecognizer.isRecognitionAvailable(context)) {
            callback.onError("当前设备不支持语音识别");
            return;
        }
        if (recognizer == null) {
            recognizer = SpeechRecognizer.createSpeechRecognizer(context);
            recognizer.setRecognitionListener(new Listener());
        } else {
            // A reused recognizer may still hold the last session; cancelling first drops it, so
            // its results cannot arrive after the new startListening.
            recognizer.cancel();
        }
        // Only a real Boolean true turns volume on; a missing key or the string "true" leaves it
        // off.
        volumeEnabled = Boolean.TRUE.equals(params.get("accept-audio-volume"));

        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, context.getPackageName());
        Object pid = params.get("pid");
        // pid is turned to text and parsed as an int, so it must hold a whole number; a missing
        // pid skips the language extra.
        if (pid != null && PID_MANDARIN == Integer.parseInt(String.valueOf(pid))) {
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN");
        }
        Logger.info(TAG, "start: " + params);
        recognizer.startListening(intent);
    }

    /**
     * 停止录音，等待识别结果；未 start 时抛出 IllegalStateException
     */
    public void stop() {
        // This also throws after release, because release nulls the recognizer.
        if (recognizer == null) {
            throw new IllegalStateException("speech engine not started");
        }
        recognizer.stopListening();
    }

    /**
     * 取消本次识别，不再回调结果
     */
    public void cancel() {
        // With no recognizer this does nothing, both before the first start and after release.
        if (recognizer != null) {
            recognizer.cancel();
        }
    }

    public void release() {
        if (recognizer != null) {
            // Nulling the field after destroy lets the next start build a new recognizer rather
            // than use a destroyed one.
            recognizer.destroy();
            recognizer = null;
        }
    }

    /**
     * Maps the level linearly over the 12 dB span and clamps the result: -2 gives 0, 1 gives 25, 4
     * gives 50, and 10 or more gives 100, while -5 gives 0.
     */
    static int toVolume(float rmsdB) {
        float ratio = (rmsdB - RMS_MIN) / (RMS_MAX - RMS_MIN);
        if (ratio < 0f) {
            ratio = 0f;
        } else if (ratio > 1f) {
            ratio = 1f;
        }
        return Math.round(ratio * 100);
    }

    /**
     * Both network codes share one text; any code not listed, such as ERROR_CLIENT, is shown with
     * its number in brackets.
     */
    static String errorText(int error) {
        switch (error) {
            case SpeechRecognizer.ERROR_AUDIO:
                return "录音失败";
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                return "没有录音权限";
            case SpeechRecognizer.ERROR_NETWORK:
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                return "网络异常";
            case SpeechRecognizer.ERROR_NO_MATCH:
                return "没有识别到内容";
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                return "没有检测到说话";
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                return "识别服务忙";
            default:
                return "语音识别失败(" + error + ")";
        }
    }

    private class Listener implements RecognitionListener {

        @Override
        public void onReadyForSpeech(Bundle params) {
            callback.onReady();
        }

        @Override
        public void onBeginningOfSpeech() {
        }

        @Override
        public void onRmsChanged(float rmsdB) {
            // With volume off, rms changes are dropped here and the handler gets no volume
            // messages.
            if (volumeEnabled) {
                callback.onVolume(toVolume(rmsdB));
            }
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onError(int error) {
            // The numeric code goes to the log, while the handler only gets the text.
            Logger.error(TAG, "error " + error);
            callback.onError(errorText(error));
        }

        @Override
        public void onResults(Bundle results) {
            ArrayList<String> texts = results == null ? null
                    : results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            // Only the first candidate is sent; a null bundle, an empty list or a null first entry
            // sends no result.
            if (texts != null && !texts.isEmpty() && texts.get(0) != null) {
                callback.onResult(texts.get(0));
            }
            // Finished follows each results callback, with or without text; the error path sends
            // only the error event.
            callback.onFinished();
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
            // Partial texts grow with the utterance; only the final text is sent, because the
            // manager joins every result it gets.
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
        }
    }
}
