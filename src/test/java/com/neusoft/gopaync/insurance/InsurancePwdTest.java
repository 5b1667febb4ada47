/*
 * Covers the two SI-card password screens against the stub backend. The entry screen, reached from
 * the Me tab, shows the default person and opens the change screen. A password changed there makes
 * the old one fail on the next attempt. The offline screen sets a new password only when the card
 * number matches the person. The submit helper types the fields and waits for the outcome.
 */
package com.neusoft.gopaync.insurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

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

/**
 * The old SI-card password: the entry screen opens the change screen for the default
 * person, which changes the password the server checks; the offline screen sets it by card number.
 */
@RunWith(RobolectricTestRunner.class)
public class InsurancePwdTest {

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

    /** Types the three fields, submits and waits until the screen closes or a toast shows. */
    private static void submit(Activity screen, int codeField, String code, String pwd) {
        // Clearing earlier toasts is what lets the wait below end on this submit's toast and not
        // on an older one.
        ShadowToast.reset();
        ((EditText) screen.findViewById(codeField)).setText(code);
        ((EditText) screen.findViewById(R.id.editTextPwd)).setText(pwd);
        ((EditText) screen.findViewById(R.id.editTextPwdConfirm)).setText(pwd);
        screen.findViewById(R.id.buttonSubmit).performClick();
        // Success closes the screen, while a refusal leaves it open and shows a toast; either ends
        // the wait.
        Looping.until(() -> screen.isFinishing() || ShadowToast.getLatestToast() != null);
    }

    @Test
    public void theEntryScreenChangesThePasswordTheServerChecks() {
        // The Me tab's SI password row opens the entry screen.
        com.neusoft.gopaync.home.HomeActivity home =
                Robolectric.buildActivity(com.neusoft.gopaync.home.HomeActivity.class).setup().get();
        // Page 2 is the Me tab; the looping lets it settle before its SI password row is clicked.
        home.switchPage(2);
        Looping.run(300);
        home.findViewById(R.id.layoutSiPwd).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(InsurancePwdEntryActivity.class.getName(), opened.getComponent().getClassName());
        InsurancePwdEntryActivity entry = Robolectric.buildActivity(InsurancePwdEntryActivity.class, opened).setup().get();
        TextView title = entry.findViewById(R.id.textViewTitle);
        // The title is filled with the default person's name only after a load, hence the wait.
        Looping.until(() -> "张明".contentEquals(title.getText()));
        entry.findViewById(R.id.layoutPwdChange).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(InsurancePwdChangeActivity.class.getName(), intent.getComponent().getClassName());

        InsurancePwdChangeActivity change = Robolectric.buildActivity(InsurancePwdChangeActivity.class, intent).setup().get();
        // The original password is accepted, and the change ends with RESULT_OK.
        submit(change, R.id.editTextOriginalPwd, "580314", "135790");
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());

        // A second change screen is built from the same intent, so it starts against the server
        // state left by the first change.
        InsurancePwdChangeActivity again = Robolectric.buildActivity(InsurancePwdChangeActivity.class, intent).setup().get();
        // The same original password now fails, because the first change replaced it on the
        // server.
        submit(again, R.id.editTextOriginalPwd, "580314", "246802");
        assertFalse(again.isFinishing());
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theOfflineScreenSetsThePasswordOnlyWithThePersonsCardNumber() {
        // The person id extra is spelled personid here, all lower case.
        Intent intent = new Intent(app, InsurancePwdOfflineActivity.class).putExtra("personid", "p2001");
        InsurancePwdOfflineActivity offline = Robolectric.buildActivity(InsurancePwdOfflineActivity.class, intent).setup().get();
        // A card number that does not belong to this person is refused, and the screen stays open.
        submit(offline, R.id.editTextCode, "E36010000002", "112233");
        assertFalse(offline.isFinishing());
        assertEquals("社保卡卡号错误", ShadowToast.getTextOfLatestToast());

        // The same screen is submitted again after the refusal; with the person's own card number
        // the password is set.
        submit(offline, R.id.editTextCode, "E36010000001", "112233");
        assertEquals(Activity.RESULT_OK, shadowOf(offline).getResultCode());
    }
}
