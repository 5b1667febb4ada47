/*
 * Runs QRCodeManager.run with a QRCodeAgent that records each callback in answers, as
 * "success:<code>" or "failed". scan() starts a scan, idles the main looper and checks that
 * BaseQrcodeActivity was started for a result; each test then answers through receiveResult. The
 * first test shows a coded result reaching onSuccess and a cancel reaching onFailed, each once,
 * with no fragment left on the caller afterwards. The second test recreates the caller between the
 * launch and the result, and the code still reaches the agent.
 */
package com.neusoft.si.newqrcode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.neusoft.si.j2clib.webview.BaseQrcodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QRCodeManagerTest {

    /**
     * Each agent call appends one entry in order, so the list shows both which callback ran and
     * how many times.
     */
    private final List<String> answers = new ArrayList<>();

    private ShadowActivity.IntentForResult scan(Activity activity) {
        QRCodeManager.run(activity, new QRCodeAgent() {
            public void onSuccess(String s) { answers.add("success:" + s); }
            public void onFailed(String s) { answers.add("failed"); }
        });
        // Idling lets run finish any queued work, so the scanner launch is recorded before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BaseQrcodeActivity.class.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    @Test
    public void scannedCodeReachesOnSuccessAndBackPressReachesOnFailed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        ShadowActivity.IntentForResult started = scan(activity);
        // The result code 12138 and the "result" extra carry the scanned text back, the way the
        // scanner answers.
        shadowOf(activity).receiveResult(started.intent, 12138, new Intent().putExtra("result", "https://pay.example/q?id=7"));
        shadowOf(Looper.getMainLooper()).idle();

        started = scan(activity);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, answers.size());
        assertEquals("success:https://pay.example/q?id=7", answers.get(0));
        assertEquals("failed", answers.get(1));
        // No fragment is left on the caller once both scans have been answered.
        assertEquals(0, activity.getFragmentManager().getFragments().size());
    }

    @Test
    public void aCodeScannedWhileTheCallerWasRecreatedStillReachesOnSuccess() {
        ActivityController<Activity> caller = Robolectric.buildActivity(Activity.class).setup();
        ShadowActivity.IntentForResult started = scan(caller.get());
        // recreate destroys the caller and builds a new instance; the result is then delivered to
        // that new instance, yet the agent registered before still receives it.
        caller.recreate();
        shadowOf(caller.get()).receiveResult(started.intent, 12138, new Intent().putExtra("result", "https://pay.example/q?id=8"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, answers.size());
        assertEquals("success:https://pay.example/q?id=8", answers.get(0));
    }
}
