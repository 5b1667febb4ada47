/*
 * Robolectric tests for the appointment detail screen, run against a stub server with a signed-in
 * test account. A paid booking shows its barcode, its texts and full window brightness. Cancelling
 * it through the confirmation dialog ends with a refund message. Reopening the same booking then
 * shows it as cancelled, with no cancel button and no barcode. Each test starts the server and
 * signs in through setUp, and stops the server in tearDown.
 */
package com.neusoft.gopaync.appoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.testsupport.AppServer;
import com.neusoft.gopaync.testsupport.Looping;
import com.neusoft.gopaync.testsupport.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubserver.StubServer;

/** A booking's detail with its barcode, and cancelling it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class AppointmentDetailTest {

    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The server is started before signing in, and tearDown stops it after every test.
        server = AppServer.start(app);
        AppServer.signIn(app, "13800138001", "Zm123456");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * setup() drives the activity through create, start and resume with the booking id in the "id"
     * extra. Looping.run(600) then lets the asynchronous load finish before any assertion reads
     * the views.
     */
    private AppointmentDetailActivity open(String id) {
        Intent intent = new Intent(app, AppointmentDetailActivity.class).putExtra("id", id);
        AppointmentDetailActivity screen = Robolectric.buildActivity(AppointmentDetailActivity.class, intent)
                .setup().get();
        Looping.run(600);
        return screen;
    }

    @Test
    public void aPaidBookingShowsItsBarcodeAtFullBrightnessAndCancelsToARefund() {
        AppointmentDetailActivity screen = open("9001");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutBarCode).getVisibility());
        List<String> texts = Screens.texts(screen);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("GH9001", "已支付", "刘芳", "医保支付")));
        // WindowManager.LayoutParams.screenBrightness runs from 0 to 1, so 1f means the screen was
        // forced to full brightness while the barcode is shown.
        assertEquals(1f, screen.getWindow().getAttributes().screenBrightness, 0.001f);

        // The cancel button opens a MaterialDialog, and its positive action confirms the
        // cancellation.
        screen.findViewById(R.id.buttonCancel).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The content view is checked for null before its text is read. The wait ends only when
        // the newest dialog is the result message, not the confirmation dialog opened just before.
        Looping.until(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView() != null
                && "预约已取消，挂号费将原路退回".equals(
                        ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString()));

        // A second activity loads the booking again, so these assertions see the cancelled state
        // the server now returns.
        AppointmentDetailActivity again = open("9001");
        assertTrue(Screens.texts(again).contains("已取消"));
        assertEquals(View.GONE, again.findViewById(R.id.buttonCancel).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.layoutBarCode).getVisibility());
    }
}
