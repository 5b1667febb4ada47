package com.neusoft.gopaync;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.neusoft.gopaync.home.HomeActivity;
import com.neusoft.gopaync.init.InitialActivity;
import com.neusoft.gopaync.testsupport.AppServer;
import com.neusoft.gopaync.testsupport.Looping;
import com.neusoft.gopaync.testsupport.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import stubserver.StubServer;

/**
 * The start command (README): launches the app against stubs/server as a user would, from the splash to the home
 * screen, printing what each screen shows and saving a PNG of it under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer server = AppServer.start(app);
        try {
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                    Manifest.permission.READ_PHONE_STATE);
            Activity splash = Robolectric.buildActivity(InitialActivity.class).setup().get();
            show(splash, "1-splash");

            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
            Intent next = shadowOf(app).getNextStartedActivity();
            Activity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
            Looping.run(3000);
            show(home, "2-home");
        } finally {
            server.stop();
        }
    }

    private static void show(Activity activity, String name) throws Exception {
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
        for (String text : Screens.texts(activity)) {
            System.out.println("   " + text.replace('\n', ' '));
        }
        System.out.println("   PNG: " + Screens.png(activity, name));
    }
}
