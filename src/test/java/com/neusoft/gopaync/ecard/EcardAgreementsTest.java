/*
 * A Robolectric test that follows the rule link of the e-card apply screen to the agreements
 * screen, with a user signed in first and the person passed as a serializable extra. It builds the
 * agreements screen from the intent the click started and reads the last URL its web view shadow
 * recorded. It then fetches that URL from the stub server to check the page's text, since the
 * shadow only records the URL.
 */
package com.neusoft.gopaync.ecard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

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
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import stubserver.StubServer;

/** The e-card agreements: the apply screen's link opens the opening agreement's page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class EcardAgreementsTest {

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

    @Test
    public void theApplyScreensLinkLoadsTheOpeningAgreement() throws Exception {
        PersonInfoEntity person = new PersonInfoEntity();
        person.setId("p2002");
        person.setName("王丽");
        person.setIdCardNo("360102198711200022");
        LocalEcardEntryActivity entry = Robolectric.buildActivity(LocalEcardEntryActivity.class,
                new Intent(app, LocalEcardEntryActivity.class).putExtra("personInfo", person)).setup().get();
        entry.findViewById(R.id.textViewRule).performClick();
        // The click starts the agreements screen at once, so its intent is read with no wait.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(EcardAgreementsActivity.class.getName(), intent.getComponent().getClassName());

        EcardAgreementsActivity agreements = Robolectric.buildActivity(EcardAgreementsActivity.class, intent).setup().get();
        String url = shadowOf((WebView) agreements.findViewById(R.id.webView)).getLastLoadedUrl();
        // The URL is the stub server's base plus the agreement path, so the page comes from the
        // server this test started.
        assertEquals(server.baseUrl() + "/license/ecardlicense.htm", url);
        // The page is read over a real connection; the \A delimiter makes the Scanner return the
        // whole stream as one token, and try-with-resources closes the stream.
        try (InputStream page = new URL(url).openStream()) {
            assertTrue(new Scanner(page, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next().contains("电子社保卡开通协议"));
        }
    }
}
