/*
 * Walks the app by touch on a 360 by 740 dp screen. The walk goes from the splash through the
 * tabs, the face login's switch to the password login, the Me rows after sign-in, and the service
 * screens. Every touch goes through tapText or tapId, which tap with Screens.tap, run the looper
 * for 800 ms and return the next started intent. open builds that intent's activity, and usable
 * asserts that Screens.faults finds nothing on it. dialogAfter checks a new dialog the same way. A
 * stub server is started before each test and stopped after it.
 */
package com.neusoft.gopaync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.neusoft.gopaync.account.LoginActivity;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.home.HomeActivity;
import com.neusoft.gopaync.init.InitialActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import stubserver.StubServer;

/**
 * The app on a phone of 360 by 740 dp, followed by touch from the start as a new user goes: the tabs, the sign-in,
 * lists and dialogs. On each screen every control and text shows (not 0 px, on the screen, not covered) and each
 * touch reaches the control it is meant for.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class PhoneWalkTest {

    private Application app;
    private StubServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = AppServer.start(app);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aNewUserReachesEveryControlByTouch() {
        Robolectric.buildActivity(InitialActivity.class).setup();
        // Two seconds let the splash start the home screen, whose intent is then taken from the
        // application's shadow.
        Looping.run(2000);
        // The controller is kept so the home can be paused and resumed after sign-in.
        ActivityController<HomeActivity> shell = Robolectric.buildActivity(HomeActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        HomeActivity home = shell.get();
        Looping.run(1500);
        usable(home);
        tapText(home, "服务");
        usable(home);
        tapText(home, "我的");
        usable(home);

        // Signing in: the face login first, its switch to the password login, then the password login by touch.
        Activity faceLogin = open(tapId(home, R.id.imageViewName));
        // The switch on the face login opens a dialog of login methods, and layoutMethod1 in it
        // starts the password login.
        Dialog methods = dialogAfter(() -> tapId(faceLogin, R.id.textViewSwitch));
        Activity login = open(tapId(methods.getWindow().getDecorView(), R.id.layoutMethod1));
        assertTrue(login instanceof LoginActivity);
        ((EditText) login.findViewById(R.id.autoCompleteTextViewAcc)).setText("13800138001");
        ((EditText) login.findViewById(R.id.editTextPwd)).setText("Zm123456");
        tapId(login, R.id.buttonLogin);
        // The sign-in answer arrives later, so the wait ends only once LoginModel reports a login.
        Looping.until(LoginModel::hasLogin);
        login.finish();
        faceLogin.finish();
        // Both login screens are finished, and the home goes through pause and resume again with
        // the user now signed in.
        shell.pause().resume();
        Looping.run(1500);

        // Signed in: the person's rows of the Me tab, a list, a form and a dialog.
        usable(home);
        // Each row must start a screen; open fails the test otherwise and then checks the new
        // screen.
        open(tapText(home, "账户设置"));
        open(tapText(home, "家庭成员"));
        open(tapText(home, "收货地址"));
        open(tapText(home, "我的收藏"));
        Activity settings = open(tapText(home, "设置"));
        // The logout row only has to open a dialog, which is checked and left unanswered.
        dialogAfter(() -> tapText(settings, "退出登录"));
        tapText(home, "服务");
        usable(home);
        open(tapText(home, "预约挂号"));
        open(tapText(home, "诊间支付"));
        open(tapText(home, "报告查询"));
        open(tapText(home, "医保账户查询"));
        open(tapText(home, "参保信息查询"));
    }

    /** Touches the clickable view around the text and returns the activity it starts, or null. */
    private Intent tapText(Activity activity, String text) {
        View view = shown(activity.getWindow().getDecorView(), text);
        // Climbs from the text to its nearest clickable ancestor, since the touch target may be a
        // row around the text. Reaching the root gives null, which fails the assert.
        while (view != null && !view.isClickable()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        assertNotNull("no control shows " + text, view);
        Screens.tap(view);
        // 800 ms of looper time let the touch's work run before the started intent is read.
        Looping.run(800);
        return shadowOf(app).getNextStartedActivity();
    }

    /** The view on the screen that shows the text, or null. */
    private static View shown(View view, String text) {
        // getGlobalVisibleRect returns false for a view with no visible area, so hidden copies of
        // the same text are skipped.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())
                && view.getGlobalVisibleRect(new Rect())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private Intent tapId(Activity activity, int id) {
        return tapId(activity.getWindow().getDecorView(), id);
    }

    private Intent tapId(View root, int id) {
        Screens.tap(root.findViewById(id));
        Looping.run(800);
        return shadowOf(app).getNextStartedActivity();
    }

    private Dialog dialogAfter(Runnable touch) {
        // Kept to tell a new dialog from an earlier one, since getLatestDialog returns the last
        // dialog whether or not this touch opened one.
        Dialog before = ShadowDialog.getLatestDialog();
        touch.run();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no dialog opened", dialog != null && dialog != before && dialog.isShowing());
        assertEquals(Collections.emptyList(), Screens.faults(dialog.getWindow().getDecorView()));
        return dialog;
    }

    private Activity open(Intent intent) {
        assertNotNull("the touch opened no screen", intent);
        // The class is read by reflection from the intent's component, so any screen a touch
        // starts can be built.
        Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
        Looping.run(1500);
        usable(activity);
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // A class that cannot be found fails the test as an assertion.
            throw new AssertionError(e);
        }
    }

    private static void usable(Activity activity) {
        // The activity's simple name is the failure message, so a failure names the screen that
        // has faults.
        assertEquals(activity.getClass().getSimpleName(), Collections.emptyList(),
                Screens.faults(activity.getWindow().getDecorView()));
    }
}
