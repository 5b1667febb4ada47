/*
 * Runs face verification for a family member under Robolectric, signed in against a stub server.
 * The QR list opens the verification screen for a row, the face button leads to the password
 * screen, and the password screen's result is handed back to the verification screen by the test.
 * verify() takes each started intent from the shadow application and builds the next screen from
 * it, because Robolectric only records starts.
 */
package com.neusoft.gopaync.insurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.insurance.data.PersonInfoEntity;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.StubServer;

/**
 * Real-name verification by face. The identity-verify stand-in hands back its callback at once, so the app asks
 * its own server for the outcome; an insured person then sets the e-card password.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class InsuranceAuthInfoTest {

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

    /** The verification screen for the family list's row, as the family list and the QR list open it. */
    private InsuranceAuthInfoActivity verify(int row) {
        // The QR list opens the same verification screen as the family list.
        InsuranceQrListActivity list = Robolectric.buildActivity(InsuranceQrListActivity.class).setup().get();
        // Waits for the three family rows before tapping the chosen row.
        InsuranceManagementTest.rows(list, 3).getChildAt(row).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(InsuranceAuthInfoActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(InsuranceAuthInfoActivity.class, next).setup().get();
    }

    @Test
    public void anInsuredPersonPassesTheFaceCheckAndSetsThePassword() {
        InsuranceAuthInfoActivity auth = verify(1);   // 王丽, insured, not yet verified
        auth.findViewById(R.id.buttonFace).performClick();

        // The outcome is fetched from the server asynchronously, so this waits for the next start.
        Looping.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent pwdIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(InsurancePwdResetActivity.class.getName(), pwdIntent.getComponent().getClassName());
        InsurancePwdResetActivity pwd = Robolectric.buildActivity(InsurancePwdResetActivity.class, pwdIntent)
                .setup().get();
        ((EditText) pwd.findViewById(R.id.editTextPwd)).setText("135790");
        ((EditText) pwd.findViewById(R.id.editTextPwdConfirm)).setText("135790");
        // Submitting two equal passwords sets the password screen's result.
        pwd.findViewById(R.id.buttonSubmit).performClick();
        // The two screens are built separately, so the password screen's result code and intent
        // are delivered to the verification screen by hand.
        shadowOf(auth).receiveResult(pwdIntent, shadowOf(pwd).getResultCode(), shadowOf(pwd).getResultIntent());

        // Given that result, the verification screen finishes with a success toast.
        Looping.until(auth::isFinishing);
        assertEquals("认证成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
        // The returned person is marked as verified.
        assertTrue(((PersonInfoEntity) shadowOf(auth).getResultIntent().getSerializableExtra("personInfoEntity")).isAuth());
        InsuranceQrListActivity list = Robolectric.buildActivity(InsuranceQrListActivity.class).setup().get();
        InsuranceManagementTest.rows(list, 3);
        List<String> texts = Screens.texts(list);
        // A fresh QR list must show the verified label on exactly two rows.
        assertEquals(texts.toString(), 2, texts.stream().filter("已实名认证（医保）"::equals).count());
    }
}
