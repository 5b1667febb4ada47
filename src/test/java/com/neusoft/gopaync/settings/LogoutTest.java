/*
 * Checks that logging out from Settings clears the stored login, closes the screen and notifies
 * other screens. The test signs in through the stub server, opens the Me page on the home screen,
 * follows the Settings row into SettingsActivity, and confirms the logout dialog. It then checks
 * LoginModel's state and the broadcasts that the application shadow recorded.
 */
package com.neusoft.gopaync.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubserver.StubServer;

/** Me -> Settings -> log out. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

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
    public void loggingOutForgetsTheUserAndTellsTheScreens() throws Exception {
        // Signs in before any screen is built, so every screen starts from a stored login.
        AppServer.signIn(app, "13800138001", "Zm123456");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.switchPage(2);
        // Runs queued work so that the switched-to page is in place before its Settings row is
        // clicked.
        Looping.run(200);
        home.findViewById(R.id.layoutSettings).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();

        settings.findViewById(R.id.buttonLogout).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        assertFalse(LoginModel.hasLogin());
        assertNull(LoginModel.readLoginAuthDTO());
        assertNull(LoginModel.Instance(app).readLoginName());
        assertTrue(settings.isFinishing());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the last broadcast is checked, so earlier broadcasts from signing in or from the
        // screens do not matter; the logout action must be the most recent one.
        assertEquals("MAINACTIVITY_LOGOUT_ACTION", sent.get(sent.size() - 1).getAction());
    }
}
