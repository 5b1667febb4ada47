/*
 * Checks the dialog that GestureGuideActivity shows after sign-in. Each test runs against a stub
 * server that is started, and an account signed in, before the test and stopped after it. The
 * guide helper calls the static startGuide, builds the activity from the intent that call started,
 * and waits until a dialog other than the one seen before appears, so each call returns its own
 * dialog. The test opens the guide twice, once for each dialog button.
 */
package com.neusoft.gopaync.gesturelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.insurance.InsuranceGuideActivity;
import com.neusoft.gopaync.testsupport.AppServer;
import com.neusoft.gopaync.testsupport.Looping;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The gesture guide after sign-in: setting a gesture, or skipping to the insurance guide. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class GestureGuideTest {

    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppServer.start(app);
        AppServer.signIn(app, "13800138001", "Zm123456");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The one-element array hands the built activity back to the caller along with the dialog, so
     * the caller can later check whether that screen finished.
     */
    private MaterialDialog guide(GestureGuideActivity[] screen) {
        Object before = ShadowDialog.getLatestDialog();
        GestureGuideActivity.startGuide(app);
        screen[0] = Robolectric.buildActivity(GestureGuideActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Looping.until(() -> ShadowDialog.getLatestDialog() != before);
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void confirmOpensGestureSetupAndSkipOpensTheInsuranceGuide() {
        GestureGuideActivity[] screen = new GestureGuideActivity[1];
        guide(screen).getActionButton(DialogAction.POSITIVE).performClick();
        Intent setup = shadowOf(app).getNextStartedActivity();
        assertEquals(GestureSetupActivity.class.getName(), setup.getComponent().getClassName());
        // The setup screen is expected to get gestureFlg 0; the default of -1 makes a missing
        // extra fail.
        assertEquals(0, setup.getIntExtra("gestureFlg", -1));

        guide(screen).getActionButton(DialogAction.NEGATIVE).performClick();
        // Unlike the confirm path, the skip path is awaited before the started activity is taken.
        Looping.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(InsuranceGuideActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Skipping also closes the guide screen itself.
        assertTrue(screen[0].isFinishing());
    }
}
