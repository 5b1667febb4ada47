/*
 * Runs the app once against the stub server as a signed-in user. It builds the splash, advances
 * the main looper four seconds, and builds the home screen from the intent the splash started. It
 * then switches the home to pages 1 and 2. After each step, show prints every text on the screen
 * and the path of the PNG that Screens.png writes.
 */
package com.neusoft.gopaync;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.neusoft.gopaync.function.account.LoginModel;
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
            // The permissions are granted before any screen is built.
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                    Manifest.permission.READ_PHONE_STATE);
            // A returning user: the seeded 张明 signed in earlier, so the start restores the session.
            AppServer.signIn(app, "13800138001", "Zm123456");
            System.out.println("== signed in as " + LoginModel.getLoginName());

            Activity splash = Robolectric.buildActivity(InitialActivity.class).setup().get();
            show(splash, "1-splash");

            // Four seconds of main looper time let the splash start its next screen, whose intent
            // is then read from the application's shadow.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
            Intent next = shadowOf(app).getNextStartedActivity();
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
            // Looping.run gives the home's server requests time to answer before its texts are
            // printed.
            Looping.run(3000);
            show(home, "2-home");
            home.switchPage(1);
            Looping.run(1000);
            show(home, "3-service");
            home.switchPage(2);
            Looping.run(1000);
            show(home, "4-mine");
        } finally {
            // Stopped in finally, so a failing step does not leave the server running.
            server.stop();
        }
    }

    private static void show(Activity activity, String name) throws Exception {
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
        for (String text : Screens.texts(activity)) {
            // Newlines are replaced so each text prints on a single line.
            System.out.println("   " + text.replace('\n', ' '));
        }
        System.out.println("   PNG: " + Screens.png(activity, name));
    }
}
