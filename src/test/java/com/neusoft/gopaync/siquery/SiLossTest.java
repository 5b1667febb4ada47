/*
 * Covers reporting a card lost. info builds SiLossInfoActivity and waits until the card status
 * text is filled in. The first test goes from that screen to SiLossCheckActivity, enters a wrong
 * check code and then the one shown, and submits. Afterwards, a second info screen shows the new
 * status and refuses to start the check again. The second test starts the info screen with an
 * explicit Aid extra instead of none.
 */
package com.neusoft.gopaync.siquery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Reporting the SI card lost: the default person's card, a typed check code, then submit. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class SiLossTest {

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

    /** The screen as the legacy home's shortcut opens it (no extras), once the card status shows. */
    private SiLossInfoActivity info() {
        SiLossInfoActivity info = Robolectric.buildActivity(SiLossInfoActivity.class).setup().get();
        TextView status = info.findViewById(R.id.textViewCardStatus);
        // An empty status means the card query has not answered yet, so the length of the status
        // text is the readiness signal for the checks that follow.
        Looping.until(() -> status.getText().length() > 0);
        return info;
    }

    @Test
    public void aCardReportedLostCannotBeReportedAgain() {
        SiLossInfoActivity info = info();
        assertEquals("张明", ((TextView) info.findViewById(R.id.textViewName)).getText().toString());
        assertEquals("正常", ((TextView) info.findViewById(R.id.textViewCardStatus)).getText().toString());
        info.findViewById(R.id.buttonGoCheck).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // With no extras given to it, the info screen passes the person's id to the check screen
        // under the key Aid.
        assertEquals("p2001", intent.getStringExtra("Aid"));

        SiLossCheckActivity check = Robolectric.buildActivity(SiLossCheckActivity.class, intent).setup().get();
        TextView code = check.findViewById(R.id.editTextCode);
        String shown = ((TextView) check.findViewById(R.id.textViewVerify)).getText().toString();
        // Picks a code that is sure to differ from the one shown: when the shown code is 1234 the
        // wrong code is 4321, otherwise it is 1234.
        code.setText(shown.equals("1234") ? "4321" : "1234");
        check.findViewById(R.id.buttonSubmit).performClick();
        // The error toast is read straight after the click, without waiting, so the wrong code is
        // rejected during the click itself.
        assertEquals(app.getString(R.string.error_account_error_verify), ShadowToast.getTextOfLatestToast());

        code.setText(shown);
        check.findViewById(R.id.buttonSubmit).performClick();
        // The loading dialog is also a Dialog, so it is excluded; the wait ends only when some
        // other dialog, the outcome of the submit, is showing.
        Looping.until(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && !(d instanceof LoadingDialog2) && d.isShowing();
        });

        // A fresh info screen reads the status again, and it must now be the reported-lost status.
        SiLossInfoActivity again = info();
        assertEquals("挂失", ((TextView) again.findViewById(R.id.textViewCardStatus)).getText().toString());
        again.findViewById(R.id.buttonGoCheck).performClick();
        // With the card already reported, the check button shows an error toast and starts
        // nothing, as the null intent on the next line confirms.
        assertEquals(app.getString(R.string.activity_si_loss_status_err), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void openedForAPersonByIdTheCardOfThatPersonShows() {
        // Here the person is named by the Aid extra, the same key that the info screen puts on the
        // check screen's intent.
        SiLossInfoActivity info = Robolectric.buildActivity(SiLossInfoActivity.class,
                new Intent(app, SiLossInfoActivity.class).putExtra("Aid", "p2001")).setup().get();
        TextView status = info.findViewById(R.id.textViewCardStatus);
        Looping.until(() -> status.getText().length() > 0);
        assertEquals("正常", status.getText().toString());
        assertEquals("张明", ((TextView) info.findViewById(R.id.textViewName)).getText().toString());
    }
}
