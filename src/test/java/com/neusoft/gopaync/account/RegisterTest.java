/*
 * Opens registration from the home screen's page 2 and checks when a new account gets created and
 * logged in and when it does not. A new account needs name and ID number, an SMS code for the
 * phone, a password, and a face check that matches the name. setUp waits until the SI type has
 * been filled in before any test types. requestCode() and fillAndRegister() split the flow at the
 * point where a test has to read the code the stub server recorded. Failures are checked through
 * toasts, through the screen staying open, and through no session existing.
 */
package com.neusoft.gopaync.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Registering from Me: SMS code to the phone, face check, then the new account is logged in. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    private Application app;
    private StubServer server;
    /**
     * Built in setUp from the intent the home screen's register button started and destroyed in
     * tearDown.
     */
    private ActivityController<RegisterActivity> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = AppServer.start(app);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.switchPage(2);
        Looping.run(200);
        home.findViewById(R.id.buttonRegister).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        controller = Robolectric.buildActivity(RegisterActivity.class, next).setup();
        // The city's first SI type is chosen for the user.
        Looping.until(() -> ((TextView) find(R.id.textViewSitype)).getText().length() > 0);
    }

    @After
    public void tearDown() {
        controller.destroy();
        server.stop();
    }

    /**
     * The result is a TextView, which also covers the EditText fields that type() casts.
     */
    private TextView find(int id) {
        return controller.get().findViewById(id);
    }

    private void type(int id, String text) {
        ((EditText) find(id)).setText(text);
    }

    /** Asks for the code and confirms the number. */
    private void requestCode(String phone) {
        type(R.id.editTextPhoneNo, phone);
        find(R.id.buttonGetCode).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    private void fillAndRegister(String code) {
        type(R.id.editTextPhoneSMS, code);
        // Every test registers with the same password, so only the code and the name vary.
        type(R.id.editTextPwd, "Zw123456");
        type(R.id.editTextPwdConfirm, "Zw123456");
        find(R.id.buttonRegister).performClick();
        // The verify screen answers; the user comes back to this screen.
        Looping.run(1500);
        // As with login, pause then resume stands for the user returning from the face check
        // screen.
        controller.pause().resume();
    }

    @Test
    public void aNewUserRegistersAndIsLoggedIn() {
        type(R.id.editTextName, "赵伟");
        type(R.id.editTextIDCard, "360103199205050018");
        requestCode("13600136005");
        Looping.until(() -> server.lastSmsCode("13600136005") != null);

        fillAndRegister(server.lastSmsCode("13600136005"));
        Looping.until(LoginModel::hasLogin);

        assertEquals("赵伟", LoginModel.getLoginName());
        assertEquals("13600136005", LoginModel.getLoginPhone());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void aWrongCodeRegistersNobody() {
        type(R.id.editTextName, "赵伟");
        type(R.id.editTextIDCard, "360103199205050018");
        requestCode("13600136005");
        Looping.until(() -> server.lastSmsCode("13600136005") != null);
        String code = server.lastSmsCode("13600136005");

        // Whatever code was sent, this types another one: a sent 000000 gets 111111, and any other
        // sent code gets 000000.
        fillAndRegister(code.equals("000000") ? "111111" : "000000");
        Looping.until(() -> "验证码错误或已失效".equals(ShadowToast.getTextOfLatestToast()));

        // The screen stays open and no session exists after a wrong code.
        assertFalse(controller.get().isFinishing());
        assertFalse(LoginModel.hasLogin());
        // The code sent stays good for another try.
        assertEquals(code, server.lastSmsCode("13600136005"));
    }

    @Test
    public void aNumberOfAnotherAccountGetsNoCode() {
        type(R.id.editTextName, "赵伟");
        type(R.id.editTextIDCard, "360103199205050018");
        // 13800138001 belongs to an account signed in by other tests, so the request is refused
        // with a toast.
        requestCode("13800138001");
        Looping.until(() -> ShadowToast.getLatestToast() != null);

        assertEquals("该手机号已被其他账号使用", ShadowToast.getTextOfLatestToast());
        // No code was sent, so the server has nothing recorded for that phone.
        assertNull(server.lastSmsCode("13800138001"));
    }

    @Test
    public void someoneWhoseFaceDoesNotMatchTheIdNumberIsNotRegistered() {
        // The ID number is the one that registers in the first test; the name here differs from
        // that one.
        type(R.id.editTextName, "赵薇");
        type(R.id.editTextIDCard, "360103199205050018");
        requestCode("13600136005");
        Looping.until(() -> server.lastSmsCode("13600136005") != null);

        fillAndRegister(server.lastSmsCode("13600136005"));
        Looping.until(() -> ShadowToast.getLatestToast() != null);

        // The name and ID number mismatch is only reported after the code and face check step,
        // when registering is submitted.
        assertEquals("姓名与证件号码不一致", ShadowToast.getTextOfLatestToast());
        assertFalse(controller.get().isFinishing());
    }
}
