/*
 * Reaches the feedback screen through the Me tab of the home screen and sends text to the stub
 * server. feedbackFromMe clicks layoutFeedback on page 2 and builds FeedbackActivity from the
 * started intent. submit fills in the content and the contact and presses submit. Sent feedback is
 * recognised by successShowing; refused input is recognised by its toast and by no dialog opening.
 */
package com.neusoft.gopaync.aboutus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubserver.StubServer;

/** Me → Feedback, signed in or not. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class FeedbackTest {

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

    private FeedbackActivity feedbackFromMe() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Page 2 holds layoutFeedback; 300 ms of looping let it show before the click.
        home.switchPage(2);
        Looping.run(300);
        home.findViewById(R.id.layoutFeedback).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
    }

    /** The success dialog, not the loading one, is up. */
    private static boolean successShowing() {
        Dialog latest = ShadowDialog.getLatestDialog();
        // A LoadingDialog2 is up while the request runs, so it is excluded in order to wait for
        // the answer's dialog.
        return latest != null && !(latest instanceof LoadingDialog2) && latest.isShowing();
    }

    private static void submit(FeedbackActivity feedback, String content) {
        ((TextView) feedback.findViewById(R.id.editTextContent)).setText(content);
        ((TextView) feedback.findViewById(R.id.editTextContacts)).setText("13800138001");
        feedback.findViewById(R.id.buttonSubmit).performClick();
    }

    @Test
    public void signedInFeedbackIsSentThenTheScreenCloses() throws Exception {
        AppServer.signIn(app, "13800138001", "Zm123456");
        FeedbackActivity feedback = feedbackFromMe();

        submit(feedback, "挂号页面希望增加夜间门诊。");
        Looping.until(FeedbackTest::successShowing);

        // The success dialog closes itself after two seconds and takes the screen with it.
        Looping.until(feedback::isFinishing, 5000);
        // Once the screen finishes, the dialog it showed is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anonymousFeedbackIsSentWithoutALogin() {
        // There is no sign-in here, yet the same success dialog appears.
        FeedbackActivity feedback = feedbackFromMe();

        submit(feedback, "希望支持更多城市。");

        Looping.until(FeedbackTest::successShowing);
    }

    @Test
    public void emptyOrTooLongFeedbackIsNotSent() {
        FeedbackActivity feedback = feedbackFromMe();

        // Content of spaces only is refused as empty.
        submit(feedback, "   ");
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());

        // 201 characters go one past what the screen takes, and the toast states that excess, here
        // 1.
        char[] tooLong = new char[201];
        Arrays.fill(tooLong, '长');
        submit(feedback, new String(tooLong));
        assertEquals("反馈内容超出1个字，请精简后提交", ShadowToast.getTextOfLatestToast());

        // After both refusals no dialog has opened and the screen is still open.
        Looping.run(300);
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(feedback.isFinishing());
    }
}
