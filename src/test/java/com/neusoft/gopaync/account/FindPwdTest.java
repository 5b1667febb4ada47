/*
 * Starts at the login screen's forgotten-password link and checks both ways of setting a new
 * password for an account found by name and ID number. One way sends a code to the bound phone,
 * and the other relies on a face check primed to pass. Each test fills the same four fields
 * through fill() and picks the way by the button it taps. Success is shown by signing in with the
 * new password, and a name that does not match the ID number ends in a toast.
 */
package com.neusoft.gopaync.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alipay.mobile.android.verify.sdk.ServiceFactory;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** A forgotten password: name and ID number, then the bound phone gets a code, or a face check passes; that sets the new password. */
@RunWith(RobolectricTestRunner.class)
public class FindPwdTest {

    private Application app;
    private StubServer server;
    /**
     * Built in setUp from the intent the link started and destroyed in tearDown before the server
     * stops.
     */
    private ActivityController<FindPwdActivity> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = AppServer.start(app);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.textViewFindPwd).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(FindPwdActivity.class.getName(), next.getComponent().getClassName());
        controller = Robolectric.buildActivity(FindPwdActivity.class, next).setup();
    }

    @After
    public void tearDown() {
        controller.destroy();
        server.stop();
    }

    /**
     * The password goes into both the password and the confirm field, so the two always match;
     * only the tapped button, phone verify or face submit, differs between tests.
     */
    private void fill(int button, String name, String idNumber, String password) {
        FindPwdActivity screen = controller.get();
        ((EditText) screen.findViewById(R.id.editTextName)).setText(name);
        ((EditText) screen.findViewById(R.id.editTextIDCard)).setText(idNumber);
        ((EditText) screen.findViewById(R.id.editTextPwd)).setText(password);
        ((EditText) screen.findViewById(R.id.editTextPwdConfirm)).setText(password);
        screen.findViewById(button).performClick();
    }

    @Test
    public void theCodeSentToTheBoundPhoneSetsTheNewPassword() {
        fill(R.id.textViewPhoneVerify, "李芳", "360111199002150043", "Lf654321");
        // The second check waits for the SMS dialog in particular: an earlier dialog can be the
        // latest one without having the send button.
        Looping.until(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.buttonSend) != null);
        Dialog sms = ShadowDialog.getLatestDialog();
        // Only the end of the phone label is compared, and it must be the bound phone masked to
        // first three and last four digits, 139****9002.
        assertTrue(((TextView) sms.findViewById(R.id.textViewPhone)).getText().toString().endsWith("139****9002"));

        sms.findViewById(R.id.buttonSend).performClick();
        Looping.until(() -> server.lastSmsCode("13900139002") != null);
        ViewGroup grid = sms.findViewById(R.id.gridSmsView);
        ((EditText) grid.getChildAt(0)).setText(server.lastSmsCode("13900139002"));
        Looping.until(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);

        // Back to login with the new password.
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming the success dialog leads to the face login screen, not straight into the app.
        assertEquals(FaceLoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Signing in with the new password succeeds only if the reset reached the server.
        AppServer.signIn(app, "13900139002", "Lf654321");
    }

    @Test
    public void aPassedFaceCheckSetsTheNewPassword() {
        // Alipay's verification answers that the face was checked.
        ServiceFactory.answerNextForTest("9000");
        // This test skips the phone dialog and goes straight to submit, which runs the face check
        // primed above.
        fill(R.id.buttonSubmit, "张明", "36010219850312001X", "Zm654321");
        Looping.until(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);

        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        AppServer.signIn(app, "13800138001", "Zm654321");
    }

    @Test
    public void aNameThatIsNotTheIdNumbersFindsNoPhone() {
        // The ID number is the one from the phone test and only the name differs, so the toast
        // asserted below comes from the mismatch alone.
        fill(R.id.textViewPhoneVerify, "李芳芳", "360111199002150043", "Lf654321");
        Looping.until(() -> ShadowToast.getLatestToast() != null);

        assertEquals("姓名与身份证号不匹配或该用户未注册", ShadowToast.getTextOfLatestToast());
    }
}
