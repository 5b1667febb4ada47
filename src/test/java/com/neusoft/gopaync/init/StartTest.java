/*
 * Checks both ways the splash screen ends under Robolectric, against a stub server that is started
 * before each test and stopped after it: with its permissions granted it opens the home screen
 * after a delay and finishes, and with a permission denied it finishes and opens nothing. Time
 * passes only when the test idles the main looper for a fixed duration, so the delayed start fires
 * exactly where the test allows.
 */
package com.neusoft.gopaync.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.neusoft.gopaync.home.HomeActivity;
import com.neusoft.gopaync.testsupport.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Application app;
    private StubServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = AppServer.start(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void splashOpensHomeAfterItsDelay() {
        // Granting all four permissions before the splash is built lets it go straight to its
        // delayed start.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE);
        ActivityController<InitialActivity> splash = Robolectric.buildActivity(InitialActivity.class).setup();

        // After 1000 ms nothing has started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNull(shadowOf(app).getNextStartedActivity());

        // A further 600 ms, 1600 ms in all, brings the start, so the delay lies between 1000 and
        // 1600 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void deniedPermissionClosesTheSplash() {
        // No permission is granted in this test.
        ActivityController<InitialActivity> splash = Robolectric.buildActivity(InitialActivity.class).setup();

        // The splash asks for its permissions; the user denies one.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(app).getNextStartedActivity().getAction());
        // The result reports CAMERA with -1, the value of PackageManager.PERMISSION_DENIED.
        splash.get().onRequestPermissionsResult(0x10, new String[]{Manifest.permission.CAMERA}, new int[]{-1});

        assertTrue(splash.get().isFinishing());
        // Idling 5000 ms, longer than the splash delay above, shows that a denial also cancels the
        // start of the home screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
