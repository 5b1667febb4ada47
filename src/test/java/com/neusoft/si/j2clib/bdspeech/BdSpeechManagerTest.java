/*
 * Runs the speech manager against Robolectric's speech recognizer shadow. Every listener callback
 * is recorded as a tagged string in events, so whole callback sequences can be compared at once. A
 * recognition service is registered in the package manager only partway through, which lets the
 * same manager instance be seen both without and with one. The recognizer is then driven by hand
 * through its ready, volume and result callbacks.
 */
package com.neusoft.si.j2clib.bdspeech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;

import com.neusoft.si.j2clib.bdspeech.core.exception.BdspeechException;
import com.neusoft.si.j2clib.bdspeech.manager.BdSpeechManager;
import com.neusoft.si.j2clib.bdspeech.manager.SpeechListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A plain Application replaces the app's own, so the app's start-up code does not run for this
 * test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BdSpeechManagerTest {

    /**
     * Filled by the listener in callback order, and cleared between the two start calls.
     */
    private final List<String> events = new ArrayList<>();

    private final SpeechListener listener = new SpeechListener() {
        @Override public void onReady() { events.add("ready"); }
        @Override public void onTempResult(String result) { events.add("temp:" + result); }
        @Override public void onVolumeChange(int volume) { events.add("vol:" + volume); }
        @Override public void onOver(String finalResult) { events.add("over:" + finalResult); }
        @Override public void onError(String msg) { events.add("error:" + msg); }
    };

    /**
     * The manager is a process-wide singleton, so its paths are walked in one test: stop before
     * any recognition, a device without a recognition service, then one spoken sentence.
     */
    @Test
    public void voiceInputReportsMissingServiceThenReadyVolumeAndTheSentence() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BdSpeechManager manager = BdSpeechManager.getInstance(app);

        try {
            manager.stop();
            fail("stop before start must fail");
        } catch (BdspeechException e) {
            assertNotNull(e.getDes());
        }

        manager.start(listener);
        shadowOf(Looper.getMainLooper()).idle();
        // With no service answering RecognitionService.SERVICE_INTERFACE, the only callback after
        // idling the main looper is this error.
        assertEquals(Arrays.asList("error:当前设备不支持语音识别"), events);

        ComponentName service = new ComponentName(app.getPackageName(), "test.RecognitionService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service,
                new IntentFilter(RecognitionService.SERVICE_INTERFACE));
        // The service gets a filter for the recognition interface so the package manager can
        // resolve it; events is emptied so the next assertion sees only the second run.
        events.clear();

        manager.start(listener);
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        // The recognizer intent must ask for the zh-CN language through the standard language
        // extra.
        assertEquals("zh-CN", recognizer.getLastRecognizerIntent().getStringExtra("android.speech.extra.LANGUAGE"));
        recognizer.triggerOnReadyForSpeech(new Bundle());
        recognizer.triggerOnRmsChanged(10f);
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("你好", "您好")));
        recognizer.triggerOnResults(results);
        shadowOf(Looper.getMainLooper()).idle();

        // An RMS of 10 comes out as volume 100, and the first of the two recognition results is
        // reported both as the temporary and as the final text.
        assertEquals(Arrays.asList("ready", "vol:100", "temp:你好", "over:你好"), events);
        manager.stop();
    }
}
