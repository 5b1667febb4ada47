/*
 * Drives the gesture lock from end to end against a stub server with a signed-in account. turnOn
 * takes the account-settings switch through the password check screen and the two drawings on the
 * setup screen, handing each activity's result back by hand with receiveResult. When the password
 * is refused, turnOn backs out and returns early. The tests then check what the settings screen
 * and GestureStorage show, or log out and use the stored gesture on the gesture login screen,
 * reached through the login screen's method dialog. draw and send turn point numbers into touch
 * events on a 3 x 3 grid sized from the view's width.
 */
package com.neusoft.gopaync.gesturelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.account.AccountSettingActivity;
import com.neusoft.gopaync.account.FaceLoginActivity;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.gesturelock.storage.GestureStorage;
import com.neusoft.gopaync.testsupport.AppServer;
import com.neusoft.gopaync.testsupport.Looping;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The gesture lock: turned on in account settings after the login password, then used to log in. */
@RunWith(RobolectricTestRunner.class)
public class GestureTest {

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

    /** Draws through the points numbered 1 to 9 row by row. */
    private static void draw(View view, int... numbers) {
        // The width also sets the row height, so the cells are taken as square. Example: width 900
        // gives cells of 300; point 6 is index 5, column 5 % 3 = 2, row 5 / 3 = 1, so x = 2.5 *
        // 300 = 750 and y = 1.5 * 300 = 450.
        float cell = view.getWidth() / 3f;
        for (int i = 0; i < numbers.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            float x = (0.5f + (numbers[i] - 1) % 3) * cell;
            float y = (0.5f + (numbers[i] - 1) / 3) * cell;
            send(view, action, x, y);
            // Only the last point also gets an ACTION_UP, at the same spot, which ends the
            // drawing.
            if (i == numbers.length - 1) {
                send(view, MotionEvent.ACTION_UP, x, y);
            }
        }
    }

    private static void send(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event is recycled back to the pool after it has been dispatched.
        event.recycle();
    }

    /** Account settings: switch on, confirm the login password, draw the gesture twice. */
    private AccountSettingActivity turnOn(String password, int... gesture) {
        AccountSettingActivity settings = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
        ((SwitchCompat) settings.findViewById(R.id.switchGesture)).setChecked(true);
        ShadowActivity.IntentForResult verify = shadowOf(settings).getNextStartedActivityForResult();
        VerifyPwdActivity verifyPwd = Robolectric.buildActivity(VerifyPwdActivity.class, verify.intent).setup().get();
        ((EditText) verifyPwd.findViewById(R.id.editTextPwd)).setText(password);
        verifyPwd.findViewById(R.id.buttonSubmit).performClick();
        // Waits for either outcome: the password screen finishing when the password is accepted,
        // or the verify-error toast when it is refused.
        Looping.until(() -> verifyPwd.isFinishing()
                || app.getString(R.string.activity_gesture_verify_err).equals(
                        ShadowToast.getTextOfLatestToast()));
        if (!verifyPwd.isFinishing()) {
            // Refused: the user goes back.
            verifyPwd.onBackPressed();
            // The refused path still hands the password screen's result code back, and the
            // wrong-password test expects that to turn the switch off again.
            shadowOf(settings).receiveResult(verify.intent, shadowOf(verifyPwd).getResultCode(), null);
            return settings;
        }
        shadowOf(settings).receiveResult(verify.intent, shadowOf(verifyPwd).getResultCode(), null);

        ShadowActivity.IntentForResult setup = shadowOf(settings).getNextStartedActivityForResult();
        // Setup is expected to be opened with gestureFlg 0, the same flag the gesture guide uses.
        assertEquals(0, setup.intent.getIntExtra("gestureFlg", -1));
        GestureSetupActivity setupScreen = Robolectric.buildActivity(GestureSetupActivity.class, setup.intent).setup().get();
        View pad = setupScreen.findViewById(R.id.gestureView);
        draw(pad, gesture);
        // The same gesture is drawn a second time because setup asks for a confirming drawing.
        draw(pad, gesture);
        Looping.until(setupScreen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(setupScreen).getResultCode());
        return settings;
    }

    @Test
    public void theLoginPasswordLetsTheUserSetAGestureForThisDevice() {
        AccountSettingActivity settings = turnOn("Zm123456", 1, 2, 3, 6, 9);

        // A stored gesture is expected for the signed-in account, and the reset row is expected to
        // appear.
        assertTrue(GestureStorage.containsInHistory("13800138001"));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.layoutGestureReset).getVisibility());
    }

    @Test
    public void aWrongLoginPasswordTurnsTheSwitchBackOff() {
        AccountSettingActivity settings = turnOn("Zm000000");

        assertFalse(((SwitchCompat) settings.findViewById(R.id.switchGesture)).isChecked());
        assertFalse(GestureStorage.containsInHistory("13800138001"));
    }

    @Test
    public void theGestureLogsTheUserInAndAWrongOneDoesNot() {
        turnOn("Zm123456", 1, 2, 3, 6, 9);
        // Logging out leaves the stored gesture, so the login screen can offer it.
        LoginModel.Instance(app).logout();

        // The login screen offers the gesture for the account it remembers.
        FaceLoginActivity face = Robolectric.buildActivity(FaceLoginActivity.class).setup().get();
        face.findViewById(R.id.textViewSwitch).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutMethod2).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(GestureLoginActivity.class.getName(), next.getComponent().getClassName());
        GestureLoginActivity login = Robolectric.buildActivity(GestureLoginActivity.class, next).setup().get();
        View pad = login.findViewById(R.id.gestureView);
        TextView tip = login.findViewById(R.id.textViewTip);

        draw(pad, 1, 4, 7, 8, 9);
        // A gesture that doesn't match shows the verify-error tip and leaves the user logged out.
        Looping.until(() -> app.getString(R.string.gestureview_err_verify).equals(tip.getText().toString()));
        assertFalse(LoginModel.hasLogin());

        Looping.run(1500);
        draw(pad, 1, 2, 3, 6, 9);
        Looping.until(LoginModel::hasLogin);
        // A successful gesture login is expected to load the account holder's name from the stub
        // server.
        assertEquals("张明", LoginModel.getLoginName());
    }
}
