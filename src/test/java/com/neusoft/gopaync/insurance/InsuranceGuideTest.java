/*
 * Checks that the first-login guide looks up the signed-in account's own insured person. Its go
 * button then opens that person's verification page in editable mode and closes the guide.
 */
package com.neusoft.gopaync.insurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.insurance.data.PersonInfoEntity;
import com.neusoft.gopaync.testsupport.AppServer;
import com.neusoft.gopaync.testsupport.Looping;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The first-login guide sends the user to authenticate the account holder's own insured person. */
@RunWith(RobolectricTestRunner.class)
public class InsuranceGuideTest {

    private Application app;
    private StubServer server;

    /**
     * Unlike the other suites, setUp does not sign in; the test signs in itself with a different
     * account.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = AppServer.start(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void goOpensTheAuthPageOfTheUsersOwnPerson() throws Exception {
        AppServer.signIn(app, "13900139002", "Lf123456");
        InsuranceGuideActivity guide = Robolectric.buildActivity(InsuranceGuideActivity.class).setup().get();

        guide.findViewById(R.id.buttonGo).performClick();
        // The guide finishes only after the lookup for the account's own person has returned.
        Looping.until(guide::isFinishing);

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(InsuranceAuthInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("李芳", ((PersonInfoEntity) next.getSerializableExtra("personInfoEntity")).getName());
        // getBooleanExtra falls back to true here, so a missing ReadOnly extra fails just as a
        // true one would; the page must open editable.
        assertFalse(next.getBooleanExtra("ReadOnly", true));
    }
}
