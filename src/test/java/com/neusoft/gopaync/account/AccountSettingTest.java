/*
 * Signs in one account against the stub server and opens account settings from the home screen,
 * then checks the shown account and the two change flows reached from it: a new mobile number and
 * a new login password. setUp leaves the settings controller open and waits until its auth label
 * shows the certified text, so each test starts from a loaded screen. The tests pull each started
 * activity off the application's queue with next(), build it themselves, and feed results back by
 * hand. They check outcomes by logging in through LoginModel with loginIs.
 */
package com.neusoft.gopaync.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.util.RsaUtils;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Me -> account settings (auth status) -> change the mobile number, change the login password. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingTest {

    private Application app;
    private StubServer server;
    /**
     * Settings screen built in setUp from the intent the name row started; each test opens its
     * change screen from it.
     */
    private ActivityController<AccountSettingActivity> settings;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppServer.start(app);
        // Every test starts signed in as this account, and the later loginIs checks compare
        // against this password.
        AppServer.signIn(app, "13800138001", "Zm123456");

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The name row clicked below is looked up only after switching to page 2 and letting the
        // looper run.
        home.switchPage(2);
        Looping.run(200);
        home.findViewById(R.id.textViewName).performClick();
        // next() also asserts that tapping the name started the settings screen and not some other
        // activity.
        settings = Robolectric.buildActivity(AccountSettingActivity.class, next(AccountSettingActivity.class)).setup();
        TextView auth = settings.get().findViewById(R.id.textViewAuth);
        // Blocks until the auth label reads the certified string, which shows the account details
        // have arrived before any test reads the screen.
        Looping.until(() -> app.getString(R.string.insurance_addmod_auth_certified_si).equals(auth.getText().toString()));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * getNextStartedActivity removes the intent from the application's queue, so each started
     * activity can be taken only once; a wrong target class fails here rather than later.
     */
    private Intent next(Class<? extends Activity> expected) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Taps "get code", confirms the number and waits for the code the phone receives. */
    private String code(Activity screen, String phone) {
        // The latest dialog is cast to MaterialDialog, so this throws if confirming the number
        // shows any other kind of dialog; the code is then read from what the stub server recorded
        // for that phone.
        screen.findViewById(R.id.buttonGetCode).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Looping.until(() -> server.lastSmsCode(phone) != null);
        return server.lastSmsCode(phone);
    }

    private static void loginIs(String account, String password, boolean accepted) throws Exception {
        // Logs in through the backend call directly, with the password RSA-encrypted as the login
        // screen would send it; the assertion message names the pair, for example
        // "13800138001/Zm888888", so a failure shows which login went the wrong way.
        LoginModel.Instance(RuntimeEnvironment.getApplication()).doLoginBackend(account, RsaUtils.encryptByRSA(password));
        Looping.run(800);
        assertEquals(account + "/" + password, accepted, LoginModel.hasLogin());
    }

    @Test
    public void settingsShowTheAccountAndANewMobileNumberReplacesTheOld() throws Exception {
        AccountSettingActivity screen = settings.get();
        assertEquals("张明", ((TextView) screen.findViewById(R.id.textViewName)).getText().toString());
        // The number is masked by keeping the first three and last four digits: 13800138001
        // becomes 138 + **** + 8001.
        assertEquals("138****8001", ((TextView) screen.findViewById(R.id.textViewCurPhone)).getText().toString());

        screen.findViewById(R.id.layoutModPhone).performClick();
        Intent start = next(ModPhoneActivity.class);
        ActivityController<ModPhoneActivity> mod = Robolectric.buildActivity(ModPhoneActivity.class, start).setup();
        type(mod.get(), R.id.editTextPhoneNo, "13600136006");
        type(mod.get(), R.id.editTextPhoneSMS, code(mod.get(), "13600136006"));
        mod.get().findViewById(R.id.buttonSubmit).performClick();
        // The change screen finishes only after the server accepts the number and the code.
        Looping.until(() -> mod.get().isFinishing());

        assertEquals("13600136006", LoginModel.getLoginPhone());
        // The settings screen gets the change screen's result code and intent by hand, as if it
        // returned to the screen that started it; only then does the label move to the new masked
        // number 136****6006.
        shadowOf(screen).receiveResult(start, shadowOf(mod.get()).getResultCode(), shadowOf(mod.get()).getResultIntent());
        assertEquals("136****6006", ((TextView) screen.findViewById(R.id.textViewCurPhone)).getText().toString());
        mod.destroy();
        // The new number has to work as the login account with the unchanged password.
        loginIs("13600136006", "Zm123456", true);
    }

    @Test
    public void theCodeAndTheOldPasswordChangeTheLoginPassword() throws Exception {
        settings.get().findViewById(R.id.layoutModPwd).performClick();
        ActivityController<ModPwdActivity> mod = Robolectric.buildActivity(ModPwdActivity.class, next(ModPwdActivity.class)).setup();
        ModPwdActivity screen = mod.get();
        type(screen, R.id.editTextPhoneSMS, code(screen, "13800138001"));
        type(screen, R.id.editTextOriginalPwd, "Zm123456");
        type(screen, R.id.editTextPwd, "Zm888888");
        type(screen, R.id.editTextPwdConfirm, "Zm888888");
        screen.findViewById(R.id.buttonSubmit).performClick();
        Looping.until(screen::isFinishing);
        mod.destroy();

        // Logging out first makes the two logins below start from no session, so each hasLogin
        // result comes from that login alone.
        LoginModel.Instance(app).logout();
        loginIs("13800138001", "Zm123456", false);
        loginIs("13800138001", "Zm888888", true);
    }

    @Test
    public void aWrongOldPasswordChangesNothing() throws Exception {
        settings.get().findViewById(R.id.layoutModPwd).performClick();
        ActivityController<ModPwdActivity> mod = Robolectric.buildActivity(ModPwdActivity.class, next(ModPwdActivity.class)).setup();
        ModPwdActivity screen = mod.get();
        type(screen, R.id.editTextPhoneSMS, code(screen, "13800138001"));
        type(screen, R.id.editTextOriginalPwd, "Zm000000");
        type(screen, R.id.editTextPwd, "Zm888888");
        type(screen, R.id.editTextPwdConfirm, "Zm888888");
        screen.findViewById(R.id.buttonSubmit).performClick();
        // A refused change shows a toast instead of finishing the screen, so the wait is on the
        // toast.
        Looping.until(() -> ShadowToast.getLatestToast() != null);

        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        mod.destroy();
        LoginModel.Instance(app).logout();
        // The old password still logs in, which shows the refused request left the account as it
        // was.
        loginIs("13800138001", "Zm123456", true);
    }
}
