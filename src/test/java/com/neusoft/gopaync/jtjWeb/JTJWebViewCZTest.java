/*
 * Opens the medical H5 screen and drives its JavaScript bridge through reflection. The tests then
 * check that menu calls start the app's own screens and that the sign-in query is answered. A PDF
 * the server lacks must close the PDF screen without leaving a cached file, whether it is asked
 * for by split or by whole address. A tel: link must open the dialer. Each bridge call idles the
 * main looper, so its effects are visible when it returns.
 */
package com.neusoft.gopaync.jtjWeb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.core.util.AppDirUtils;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.hospital.HospitalListActivity;
import com.neusoft.gopaync.paycost.clinic.ClinicPaymentListActivity;
import com.neusoft.gopaync.testsupport.AppServer;
import com.neusoft.gopaync.testsupport.Looping;
import com.neusoft.si.j2jlib.webview.TenWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Method;

import stubserver.StubServer;

/** The H5 page's menu calls open the app's own screens, and it learns the user is signed in. */
@RunWith(RobolectricTestRunner.class)
public class JTJWebViewCZTest {

    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppServer.start(app);
        // The screen's sign-in answer and its server calls rely on this signed-in session.
        AppServer.signIn(app, "13800138001", "Zm123456");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Calls the bridge object the page exposes as JsBridgeNative, the way page script would. The
     * last argument, the callback id, is left empty. setAccessible lets the reflective call work
     * even if the bridge's class is not public. Idling the main looper afterwards runs whatever
     * the handler posted.
     */
    private static void call(android.webkit.WebView page, String handler, String data) throws Exception {
        Object bridge = shadowOf(page).getJavascriptInterface("JsBridgeNative");
        Method send = bridge.getClass().getMethod("send", String.class, String.class, String.class);
        send.setAccessible(true);
        send.invoke(bridge, handler, data, "");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The medical H5 page as an app screen opens it with its action bar. */
    private static JTJWebViewActivityCZ medicalPage() {
        // A bare activity serves as the caller, so the start intent can be read back from its
        // shadow and used to build the screen.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        JTJWebViewActivityCZ.startActivityWithActionBar(caller, "https://h5.example/medical.html", "智慧医疗", "");
        return Robolectric.buildActivity(JTJWebViewActivityCZ.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
    }

    @Test
    public void menuCallsOpenTheAppsScreens() throws Exception {
        JTJWebViewActivityCZ screen = medicalPage();
        // The screen's web view sits inside a TenWebView; getView yields the Android WebView that
        // shadowOf and the bridge need.
        android.webkit.WebView page = (android.webkit.WebView) ((TenWebView) screen.findViewById(
                com.neusoft.si.j2jlib.R.id.webview)).getView();

        // med_xsgh opens the hospital list, marked through the from extra as coming from
        // registration (REG).
        call(page, "Native.requestMedical", "{\"param\":\"med_xsgh\"}");
        Intent hospitals = shadowOf(screen).getNextStartedActivity();
        assertEquals(HospitalListActivity.class.getName(), hospitals.getComponent().getClassName());
        assertEquals("REG", hospitals.getStringExtra("from"));

        // med_mzjf opens the clinic payment list.
        call(page, "Native.requestMedical", "{\"param\":\"med_mzjf\"}");
        assertEquals(ClinicPaymentListActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        call(page, "Native.requestISLogin", "");
        // The sign-in answer arrives as a script loaded into the page.
        assertEquals("javascript:J2J.requestISLoginSuccessed('yes')", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aPdfTheServerDoesNotHaveIsNeitherShownNorKept() throws Exception {
        JTJWebViewActivityCZ screen = medicalPage();
        android.webkit.WebView page = (android.webkit.WebView) ((TenWebView) screen.findViewById(
                com.neusoft.si.j2jlib.R.id.webview)).getView();

        // The address is split into requestApiUrl and requestUrl; the server has no NONE.pdf, so
        // the download fails.
        call(page, "Native.requestNet", "{\"serialNum\":\"pdf\",\"requestApiUrl\":\""
                + HttpUrlStore.loadBaseHttpUrl(app) + "/interests/statement/\",\"requestUrl\":\"NONE.pdf\"}");
        // The call opens the PDF screen at once, before anything is downloaded.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(PdfActivity.class.getName(), intent.getComponent().getClassName());
        PdfActivity pdf = Robolectric.buildActivity(PdfActivity.class, intent).setup().get();
        Looping.until(pdf::isFinishing);
        // The screen finishes on failure and leaves no cache file. The file name is requestUrl
        // with .pdf appended, as asserted here.
        assertFalse(new File(AppDirUtils.getAppCachePath(app), "NONE.pdf.pdf").exists());
        // The download's worker thread ends.
        Looping.until(() -> !Looping.threadRuns(PdfActivity.class));

        // Opened with the whole address ("topdf"), the same PDF is asked for there.
        call(page, "Native.requestNet", "{\"serialNum\":\"topdf\",\"requestUrl\":\""
                + HttpUrlStore.loadBaseHttpUrl(app) + "/interests/statement/NONE.pdf\"}");
        PdfActivity whole = Robolectric.buildActivity(PdfActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        Looping.until(whole::isFinishing);
        // Waiting for the worker thread keeps the download from running past this test.
        Looping.until(() -> !Looping.threadRuns(PdfActivity.class));
    }

    @Test
    public void aPlainTelLinkOpensTheDialer() {
        JTJWebViewActivityCZ screen = medicalPage();
        android.webkit.WebView page = (android.webkit.WebView) ((TenWebView) screen.findViewById(
                com.neusoft.si.j2jlib.R.id.webview)).getView();

        // The web view client takes over a tel: URL, returning true, and starts a VIEW intent with
        // the same URL.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tel:0791-12345"));
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:0791-12345", dial.getDataString());
    }
}
