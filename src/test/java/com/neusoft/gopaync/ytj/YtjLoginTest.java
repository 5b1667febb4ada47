/*
 * Checks that a scanned kiosk code opens a confirmation screen that names the signed-in user, and
 * that confirming it closes that screen. Confirming the same code a second time must show an
 * expiry toast and keep the screen open. The scan helper stands in for the scanner by feeding its
 * result straight into HomeActivity.onActivityResult.
 */
package com.neusoft.gopaync.ytj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.home.HomeActivity;
import com.neusoft.gopaync.testsupport.AppServer;
import com.neusoft.gopaync.testsupport.Looping;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** A kiosk's "YTJ$$" code, scanned from home, signs the kiosk in as the logged-in user, once. */
@RunWith(RobolectricTestRunner.class)
public class YtjLoginTest {

    private Application app;
    private StubServer server;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppServer.start(app);
        AppServer.signIn(app, "13800138001", "Zm123456");
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The scanner hands the code back to home, which opens the kiosk confirmation. */
    private YtjLoginActivity scan(String code) {
        // Request code 11 with RESULT_OK and the code in the "value" extra is what home handles as
        // a scanner result. The confirmation screen is then built from the intent home started.
        home.onActivityResult(11, Activity.RESULT_OK, new Intent().putExtra("value", code));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(YtjLoginActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(YtjLoginActivity.class, next).setup().get();
    }

    @Test
    public void confirmingSignsTheKioskInAndTheCodeCannotBeUsedAgain() {
        YtjLoginActivity confirm = scan("YTJ$$K0001-20250101");
        assertEquals("张明", ((TextView) confirm.findViewById(R.id.textViewName)).getText().toString());
        confirm.findViewById(R.id.buttonLogin).performClick();
        // A successful confirmation finishes the screen; waiting for that means the second scan
        // below only runs after the first sign-in has gone through.
        Looping.until(confirm::isFinishing);

        YtjLoginActivity again = scan("YTJ$$K0001-20250101");
        again.findViewById(R.id.buttonLogin).performClick();
        Looping.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("二维码已失效，请在一体机上刷新后重新扫描", ShadowToast.getTextOfLatestToast());
        // A rejected code leaves the user on the confirmation screen.
        assertFalse(again.isFinishing());
    }
}
