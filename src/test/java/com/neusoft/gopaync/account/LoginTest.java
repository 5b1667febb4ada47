/*
 * Drives each way into the app and checks LoginModel's state after it: a face login by ID number,
 * an account-and-password login, and the face check a password login may require first. It also
 * covers WeChat and QQ, whose responses are primed through static hooks before the tap.
 * faceLogin() builds the default login screen, and passwordLogin() reaches the password screen the
 * way a user does, by switching from it. Activities one screen starts are taken from the
 * application's queue and built by the test, and results or new intents are delivered back by
 * hand. The stub server starts fresh for each test.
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

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.core.util.PrefUtils;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.insurance.InsuranceGuideActivity;
import com.neusoft.gopaync.testsupport.AppServer;
import com.neusoft.gopaync.testsupport.Looping;
import com.neusoft.gopaync.wxapi.WXEntryActivity;
import com.tencent.b.a.g.d_2;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Logging in: by face (the default screen), by account and password, the face check the password login may ask for, and by WeChat or QQ (a first one opens the insured-person guide). */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private Application app;
    private StubServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = AppServer.start(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The login screen LoginManager opens. */
    private ActivityController<FaceLoginActivity> faceLogin() {
        // Built with an explicit intent naming the face screen, the same target the
        // passwordLogin() switch starts from.
        return Robolectric.buildActivity(FaceLoginActivity.class, new Intent(app, FaceLoginActivity.class)).setup();
    }

    /** Face login -> switch -> account and password, as the user goes there. */
    private ActivityController<LoginActivity> passwordLogin() {
        FaceLoginActivity face = faceLogin().get();
        face.findViewById(R.id.textViewSwitch).performClick();
        // The switch shows a dialog of login methods; layoutMethod1 is the row that leads to the
        // password screen, as the assertion below checks.
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutMethod1).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, next).setup();
    }

    private static void submit(LoginActivity login, String account, String password) {
        ((EditText) login.findViewById(R.id.autoCompleteTextViewAcc)).setText(account);
        ((EditText) login.findViewById(R.id.editTextPwd)).setText(password);
        login.findViewById(R.id.buttonLogin).performClick();
    }

    private static long faceCheckPrompts() {
        // Counts every MaterialDialog shown in this test so far, not just the latest one;
        // comparing two counts tells whether a new prompt appeared in between.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof MaterialDialog).count();
    }

    @Test
    public void faceLoginTakesTheIdNumberRunsTheFaceCheckAndLogsIn() {
        ActivityController<FaceLoginActivity> controller = faceLogin();
        ((EditText) controller.get().findViewById(R.id.autoCompleteTextViewAcc)).setText("36010219850312001x");
        controller.get().findViewById(R.id.buttonLogin).performClick();
        // The verify screen has answered once the result is to be asked of the server; the user is back.
        Looping.run(1500);
        // pause() then resume() replays the activity losing and regaining the foreground; the
        // login is waited for only after that.
        controller.pause().resume();
        Looping.until(LoginModel::hasLogin);

        assertEquals("张明", LoginModel.getLoginName());
        assertEquals("36010219850312001X", LoginModel.getLoginAccount());
        // The face screen closes itself once the login is done.
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void faceLoginOfAnUnknownIdNumberSaysSoAndStaysLoggedOut() {
        ActivityController<FaceLoginActivity> controller = faceLogin();
        ((EditText) controller.get().findViewById(R.id.autoCompleteTextViewAcc)).setText("360103199205050018");
        controller.get().findViewById(R.id.buttonLogin).performClick();
        Looping.until(() -> ShadowToast.getLatestToast() != null);

        assertEquals("该账号未注册", ShadowToast.getTextOfLatestToast());
        // An unknown ID number shows a toast and leaves nobody logged in.
        assertFalse(LoginModel.hasLogin());
    }

    @Test
    public void passwordLoginLogsInAndRemembersTheAccount() {
        LoginActivity login = passwordLogin().get();
        submit(login, "13800138001", "Zm123456");
        Looping.until(LoginModel::hasLogin);

        assertEquals("张明", LoginModel.getLoginName());
        // Remembered accounts are kept as a comma-separated string with the just-used account
        // first, so the value must begin with "13800138001,".
        assertTrue(PrefUtils.getSharePrefStr(app, "pref_history").startsWith("13800138001,"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void aWrongPasswordIsRefused() {
        LoginActivity login = passwordLogin().get();
        submit(login, "13800138001", "Zm654321");
        Looping.until(() -> ShadowToast.getLatestToast() != null);

        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(LoginModel.hasLogin());
    }

    @Test
    public void anAccountWithoutFaceCheckMustPassOneBeforeItIsLoggedIn() {
        ActivityController<LoginActivity> controller = passwordLogin();
        submit(controller.get(), "13900139002", "Lf123456");
        // For this account the server asks for a face check first; the MaterialDialog prompt
        // appears while hasLogin is still false.
        Looping.until(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        assertFalse(LoginModel.hasLogin());

        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // After the prompt is confirmed, the same run-then-pause-and-resume sequence as the face
        // login brings the user back before the login completes.
        Looping.run(1500);
        controller.pause().resume();
        Looping.until(LoginModel::hasLogin);
        assertEquals("李芳", LoginModel.getLoginName());

        // The server now knows the face check is done: the next login asks for none.
        LoginModel.Instance(app).logout();
        // The count is taken before the second login, so equal counts afterwards mean that login
        // showed no new MaterialDialog.
        long prompts = faceCheckPrompts();
        submit(passwordLogin().get(), "13900139002", "Lf123456");
        Looping.until(LoginModel::hasLogin);
        assertEquals(prompts, faceCheckPrompts());
    }

    @Test
    public void qqAndWechatWithoutTheirAppsLeaveTheUserLoggedOut() {
        LoginActivity login = passwordLogin().get();
        login.findViewById(R.id.textViewQQ).performClick();
        Looping.until(() -> ShadowToast.getLatestToast() != null);
        // QQ is refused up front with a toast, with nothing started.
        assertEquals("未安装QQ，无法使用QQ登录", ShadowToast.getTextOfLatestToast());

        login.findViewById(R.id.textViewWechat).performClick();
        // WeChat still starts an activity; the test builds WXEntryActivity from that intent, and
        // it reports the login as cancelled.
        Intent wechat = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(com.neusoft.gopaync.wxapi.WXEntryActivity.class, wechat).setup();
        assertEquals("登录被取消", ShadowToast.getTextOfLatestToast());
        Intent back = shadowOf(app).getNextStartedActivity();
        // WXEntryActivity answers with a login_result intent, and the missing "code" extra is what
        // marks the login as cancelled, so nobody is logged in.
        assertEquals("com.neusoft.gopaync.login_result", back.getAction());
        assertFalse(back.hasExtra("code"));
        assertFalse(LoginModel.hasLogin());
    }

    @Test
    public void wechatLoginWithTheCodeWechatGaveSignsInTheBoundUser() {
        ActivityController<LoginActivity> controller = passwordLogin();
        // The code is primed before the tap so that the WeChat round trip hands it back.
        d_2.loginNextForTest("061Zm8Ga1wXq3K0");
        controller.get().findViewById(R.id.textViewWechat).performClick();
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // WXEntryActivity's reply intent goes to the already running LoginActivity through
        // newIntent, and the login with the returned code follows from it.
        controller.newIntent(shadowOf(app).getNextStartedActivity());
        Looping.until(LoginModel::hasLogin);

        assertEquals("张明", LoginModel.getLoginName());
    }

    @Test
    public void aFirstQqLoginOfANewAccountSignsInAndOpensTheInsuredPersonGuide() {
        LoginActivity login = passwordLogin().get();
        Tencent.loginNextForTest("E47A0C9B2D6F1835A7B4", "2A120033B0939423");
        login.findViewById(R.id.textViewQQ).performClick();
        // QQ's login screen hands back the account's token and openid.
        ShadowActivity.IntentForResult qq = shadowOf(login).getNextStartedActivityForResult();
        // Clearing the queue makes the wait below react only to an activity started after the QQ
        // result arrives.
        shadowOf(app).clearNextStartedActivities();
        // The request intent is passed back as the result data with RESULT_OK, which is how the
        // primed token and openid reach the login screen.
        shadowOf(login).receiveResult(qq.intent, Activity.RESULT_OK, qq.intent);
        Looping.until(() -> shadowOf(app).peekNextStartedActivity() != null);

        assertTrue(LoginModel.hasLogin());
        // A first QQ login of a new account both logs in and opens the insured-person guide as the
        // next activity.
        assertEquals(InsuranceGuideActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
