/*
 * Checks that the single-field edit screen, opened for the phone field, refuses to save an
 * unchanged number. It then checks that a changed number is saved and handed back to the caller in
 * the result intent.
 */
package com.neusoft.gopaync.insurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.function.account.LoginModel;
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

/** Editing an insured person's phone saves it and hands the new number back. */
@RunWith(RobolectricTestRunner.class)
public class InsuranceBaseItemEditTest {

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

    @Test
    public void savesAChangedPhoneOnly() {
        // type 0 picks the phone field, value is the number shown at start, and personId names the
        // person whose phone is saved.
        Intent start = new Intent(app, InsuranceBaseItemEditActivity.class)
                .putExtra("type", 0).putExtra("value", "13700137003").putExtra("personId", "p2002");
        InsuranceBaseItemEditActivity screen = Robolectric.buildActivity(InsuranceBaseItemEditActivity.class, start).setup().get();
        EditText input = screen.findViewById(R.id.editText);
        assertEquals("13700137003", input.getText().toString());

        // The unchanged number is not sent.
        screen.getSupportActionBar().getCustomView().findViewById(R.id.buttonRight).performClick();
        // Submitting the number as shown is refused locally with the no-change message, and the
        // screen stays open.
        assertEquals(screen.getString(R.string.nochange_error), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        input.setText("13700137999");
        screen.getSupportActionBar().getCustomView().findViewById(R.id.buttonRight).performClick();
        // The changed number is sent to the server, and the screen finishes only when the save
        // returns.
        Looping.until(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The caller reads the new number from the phone extra of the result.
        assertEquals("13700137999", shadowOf(screen).getResultIntent().getStringExtra("phone"));
    }
}
