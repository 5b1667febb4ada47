/*
 * Runs the pay-code screen end to end against the stub backend. setUp starts the stub through
 * AppServer and signs in. The test opens LocalEcardQrActivity for an authenticated person and
 * waits for an 18-character code. It then acts as the till by POSTing that code and a booking id
 * to the stub, and expects the screen to start AppointmentDetailActivity with that id and finish
 * itself. The controller is kept in a field so tearDown can take the screen through pause, stop
 * and destroy before the server is stopped.
 */
package com.neusoft.gopaync.ecard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.appoint.AppointmentDetailActivity;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.insurance.data.PersonInfoEntity;
import com.neusoft.gopaync.testsupport.AppServer;
import com.neusoft.gopaync.testsupport.Looping;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import stubserver.StubServer;

/** The payment code: shown for the person, and once a till scans it the order it placed opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class PayCodeTest {

    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppServer.start(app);
        AppServer.signIn(app, "13800138001", "Zm123456");
    }

    /**
     * A field rather than a local so tearDown can reach it; it stays null in any test that never
     * builds the screen, which the null check in tearDown allows for.
     */
    private ActivityController<LocalEcardQrActivity> screen;

    @After
    public void tearDown() {
        // The screen's timers outlive the test unless it is destroyed, as leaving it would.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        server.stop();
    }

    /** What a hospital's till does when it scans the code and places a registration on it. */
    private void tillScans(String code, String bookingId) throws IOException {
        // The code and booking id go into the path as they are, without encoding, so they must
        // already be path-safe; the path has to match the stub's till route.
        HttpURLConnection till = (HttpURLConnection) new URL(server.baseUrl()
                + "/qrpay/till/" + code + "/register/" + bookingId + ".action").openConnection();
        till.setRequestMethod("POST");
        // Any status other than 200 fails the test here, at the till call, rather than later as a
        // timeout in the wait for the order screen.
        assertEquals(200, till.getResponseCode());
        till.disconnect();
    }

    @Test
    public void aScannedCodeOpensTheOrderPlacedOnIt() throws Exception {
        PersonInfoEntity person = new PersonInfoEntity();
        person.setId("p2001");
        person.setAuth(true);
        screen = Robolectric.buildActivity(LocalEcardQrActivity.class,
                new Intent(app, LocalEcardQrActivity.class).putExtra("personInfoEntity", person)).setup();
        LocalEcardQrActivity qr = screen.get();
        TextView code = qr.findViewById(R.id.textViewQrCode);
        // The wait ends only when the text is exactly 18 characters long, which the test takes as
        // the code having arrived; a code of any other length never ends it.
        Looping.until(() -> code.getText().length() == 18);

        tillScans(code.getText().toString(), "9002");
        // Peeks rather than takes, so the started intent is still queued for
        // getNextStartedActivity on the next line; 6000 is passed as this wait's limit.
        Looping.until(() -> shadowOf(app).peekNextStartedActivity() != null, 6000);
        Intent order = shadowOf(app).getNextStartedActivity();
        assertEquals(AppointmentDetailActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("9002", order.getStringExtra("id"));
        // Besides opening the order, the pay-code screen must close itself.
        assertTrue(qr.isFinishing());
    }
}
