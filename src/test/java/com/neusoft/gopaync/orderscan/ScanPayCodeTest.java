/*
 * Tests the payment QR code on the scan-pay entry screen and on the pay tab. The till helper plays
 * the hospital's side: it posts the code shown, together with an order type and order number, to
 * the stub server. The screen's own order poll must then start the screen for that order. The
 * screen under test is kept in a field so tearDown can stop its timers. The last test taps the
 * code and refresh views before the person has loaded, then waits for a full code.
 */
package com.neusoft.gopaync.orderscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.appoint.AppointmentDetailActivity;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.home.HomeActivity;
import com.neusoft.gopaync.home.fragments.PayFragment;
import com.neusoft.gopaync.paycost.clinic.ClinicPaymentDetailActivity;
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

import java.net.HttpURLConnection;
import java.net.URL;

import stubserver.StubServer;

/** The payment code of the scan-pay entry and of the pay tab: once a till scans it, the order poll opens the order placed on it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class ScanPayCodeTest {

    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppServer.start(app);
        AppServer.signIn(app, "13800138001", "Zm123456");
    }

    /**
     * Holding the controller lets tearDown drive the lifecycle to destroy; each test assigns it
     * before doing anything else.
     */
    private ActivityController<? extends Activity> screen;

    @After
    public void tearDown() {
        // The screen's timers outlive the test unless it is destroyed, as leaving it would.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        server.stop();
    }

    /** What a hospital's till does when it scans the code and places an order on it. */
    private void till(TextView code, String orderType, String orderNo) throws Exception {
        // The path carries the code exactly as the TextView shows it, plus the order type and
        // order number; a 200 response means the stub accepted the order.
        HttpURLConnection till = (HttpURLConnection) new URL(server.baseUrl()
                + "/qrpay/till/" + code.getText() + "/" + orderType + "/" + orderNo + ".action").openConnection();
        till.setRequestMethod("POST");
        assertEquals(200, till.getResponseCode());
        till.disconnect();
    }

    @Test
    public void aScannedCodeOpensTheOrderPlacedOnIt() throws Exception {
        screen = Robolectric.buildActivity(ScanPayEntryActivity.class).setup();
        ScanPayEntryActivity entry = (ScanPayEntryActivity) screen.get();
        TextView code = entry.findViewById(R.id.textViewQrCode);
        // Eighteen characters is the length of a fully loaded code, so the till is not called
        // before the code exists.
        Looping.until(() -> code.getText().length() == 18);

        till(code, "register", "9002");

        // The order is found by polling, so this wait gets a longer bound (6000) than the default.
        Looping.until(() -> shadowOf(app).peekNextStartedActivity() != null, 6000);
        Intent order = shadowOf(app).getNextStartedActivity();
        assertEquals(AppointmentDetailActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("9002", order.getStringExtra("id"));
        // After starting the order screen, the entry screen finishes itself.
        assertTrue(entry.isFinishing());
    }

    @Test
    public void thePayTabsCodeOpensTheOrderPlacedOnIt() throws Exception {
        screen = Robolectric.buildActivity(HomeActivity.class).setup();
        PayFragment pay = new PayFragment();
        ((HomeActivity) screen.get()).getSupportFragmentManager().beginTransaction().add(android.R.id.content, pay).commitNow();
        // Intents the home screen started on its own are cleared, so the next one in the queue can
        // only be the order.
        shadowOf(app).clearNextStartedActivities();
        TextView code = pay.getView().findViewById(R.id.textViewQrCode);
        Looping.until(() -> code.getText().length() == 18);

        till(code, "recipe", "C3001");

        Looping.until(() -> shadowOf(app).peekNextStartedActivity() != null, 6000);
        Intent order = shadowOf(app).getNextStartedActivity();
        assertEquals(ClinicPaymentDetailActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("C3001", order.getStringExtra("id"));
    }

    @Test
    public void aTapOnThePayTabsCodeBeforeItsPersonHasLoadedWaitsForThePerson() {
        screen = Robolectric.buildActivity(HomeActivity.class).setup();
        PayFragment pay = new PayFragment();
        ((HomeActivity) screen.get()).getSupportFragmentManager().beginTransaction().add(android.R.id.content, pay).commitNow();
        // Both taps come before the person has loaded; the test passes only if the code still
        // appears once the person has loaded.
        pay.getView().findViewById(R.id.imageViewQrCode).performClick();
        pay.getView().findViewById(R.id.imageViewRefresh).performClick();

        TextView code = pay.getView().findViewById(R.id.textViewQrCode);
        Looping.until(() -> code.getText().length() == 18);
    }
}
