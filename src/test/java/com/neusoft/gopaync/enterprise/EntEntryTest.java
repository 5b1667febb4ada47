/*
 * Exercises the employer entry screen and the three screens it opens, using a stub backend with a
 * signed-in user. Each child screen is built from the intent the entry screen started, so one test
 * checks both where each tap leads and what that screen loads. The declaration screen is checked
 * in order: a check before declaring only raises an alert, declaring goes through a confirm dialog
 * and a success alert, and a check afterwards opens the result screen. nextAlert waits for a
 * dialog newer than the one it is given, reads its text and presses its positive button, so that
 * alerts raised one after another in the same test can be told apart.
 */
package com.neusoft.gopaync.enterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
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
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** An employer's company information, arrears, and declaration then check. */
@RunWith(RobolectricTestRunner.class)
public class EntEntryTest {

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

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the
     * screen has no view with that id.
     */
    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The content of the newest dialog, once one newer than {@code before} is up. */
    private static String nextAlert(Dialog before) {
        // The check is by identity against before, so passing the dialog that is already showing
        // makes the wait skip it, and passing null accepts any MaterialDialog.
        Looping.until(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog() != before);
        MaterialDialog alert = (MaterialDialog) ShadowDialog.getLatestDialog();
        String content = alert.getContentView().getText().toString();
        // The positive button closes the alert so that the flow can go on; the content was read
        // before the click.
        alert.getActionButton(DialogAction.POSITIVE).performClick();
        return content;
    }

    @Test
    public void showsInfoAndArrearsAndChecksOnlyAfterDeclaring() {
        EntEntryActivity entry = Robolectric.buildActivity(EntEntryActivity.class).setup().get();
        // Waits until the entry screen shows the expected company name, that is, until its data
        // has loaded, before any child screen is opened.
        Looping.until(() -> "南昌赣江电子有限公司".equals(text(entry, R.id.textViewEntName)));

        entry.findViewById(R.id.layoutQueryInfo).performClick();
        // getNextStartedActivity takes the intent off the queue, so each tap is matched with
        // exactly one build.
        EntQueryInfoActivity info = Robolectric.buildActivity(EntQueryInfoActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        Looping.until(() -> "91360100MA35A0001X".equals(text(info, R.id.textViewTex)));

        entry.findViewById(R.id.layoutQueryBill).performClick();
        EntQueryBillActivity bill = Robolectric.buildActivity(EntQueryBillActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        Looping.until(() -> "截至本月无欠费".equals(text(bill, R.id.textViewResult)));

        entry.findViewById(R.id.layoutQuerySheet).performClick();
        EntCheckApplyActivity sheet = Robolectric.buildActivity(EntCheckApplyActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // Before the declaration there is nothing to check.
        sheet.findViewById(R.id.layoutQueryCheck).performClick();
        // The dialog showing at this moment is passed as before, so only an alert raised by this
        // click counts.
        assertEquals("本期尚未申报，暂无核定信息", nextAlert(ShadowDialog.getLatestDialog()));

        sheet.findViewById(R.id.layoutQueryApply).performClick();
        // The apply click raises its confirm dialog synchronously, so it is read without a wait;
        // its positive button sends the declaration.
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((MaterialDialog) confirm).getActionButton(DialogAction.POSITIVE).performClick();
        // confirm is passed as before, so the success alert has to be a dialog newer than the
        // confirm itself.
        assertEquals(sheet.getString(R.string.activity_ent_entry_apply_success), nextAlert(confirm));

        sheet.findViewById(R.id.layoutQueryCheck).performClick();
        // After declaring, the same check click starts a screen instead of raising an alert;
        // peeking leaves the intent in the queue for the next line.
        Looping.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent result = shadowOf(app).getNextStartedActivity();
        EntQueryCheckActivity check = Robolectric.buildActivity(EntQueryCheckActivity.class, result).setup().get();
        // Period and amount read apart, and the highlight is the amount.
        Spanned line = (Spanned) ((TextView) check.findViewById(R.id.textViewCheck)).getText();
        assertTrue(line.toString().startsWith("所属期：2026-11，35200.00元"));
        // Takes the first ForegroundColorSpan only, so the assertion holds only if that span
        // covers exactly the amount text.
        Object amount = line.getSpans(0, line.length(), ForegroundColorSpan.class)[0];
        assertEquals("35200.00", line.subSequence(line.getSpanStart(amount), line.getSpanEnd(amount)).toString());
    }
}
