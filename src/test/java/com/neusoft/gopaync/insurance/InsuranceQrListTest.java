/*
 * Checks the insured-person QR list opened by home tile 9. It lists each person with their
 * verification state and the footer with how many more may be added. A tap on a verified row opens
 * the person form, and a tap on an unverified row opens the verification page. The two routes pass
 * the person under different extra keys.
 */
package com.neusoft.gopaync.insurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.home.HomeActivity;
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

import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** The insured-person QR list of home tile 9; a verified person opens for editing, others for verification. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class InsuranceQrListTest {

    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppServer.start(app);
        // Every test here works on the account whose family starts with three persons.
        AppServer.signIn(app, "13800138001", "Zm123456");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void tileNineListsThePersonsAndRoutesByVerification() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Function code 9 of group 1 is the tile that opens the QR list; the third argument is the
        // title passed with it.
        home.executeFunc("1", "9", "参保二维码");
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(InsuranceQrListActivity.class.getName(), next.getComponent().getClassName());
        InsuranceQrListActivity screen = Robolectric.buildActivity(InsuranceQrListActivity.class, next).setup().get();
        // The shared helper waits for three rows and their layout, since the rows are tapped by
        // child position below.
        ListView rows = InsuranceManagementTest.rows(screen, 3);

        List<String> texts = Screens.texts(screen);
        // The first person shows as verified and the second as not; three added leaves room for
        // two more out of five.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("张明", "已实名认证（医保）", "王丽",
                "未实名认证", "已添加3人，还可添加2人")));

        // The verified first row opens the person form.
        rows.getChildAt(0).performClick();
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(InsuranceBaseInfoActivity.class.getName(), edit.getComponent().getClassName());
        // The person form reads the person under PersonInfoEntity, with a capital P.
        assertEquals("p2001", ((PersonInfoEntity) edit.getSerializableExtra("PersonInfoEntity")).getId());

        // The unverified second row opens the verification page instead.
        rows.getChildAt(1).performClick();
        Intent verify = shadowOf(app).getNextStartedActivity();
        assertEquals(InsuranceAuthInfoActivity.class.getName(), verify.getComponent().getClassName());
        // The verification page reads the person under personInfoEntity, with a lower-case p.
        assertEquals("p2002", ((PersonInfoEntity) verify.getSerializableExtra("personInfoEntity")).getId());
    }
}
