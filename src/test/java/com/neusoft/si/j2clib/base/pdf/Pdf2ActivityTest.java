/*
 * Opens the H5 payment-records page from home, makes it call Native.viewPdf through the bridge,
 * and builds the PDF screen that call starts. The first test waits for the download and compares
 * the saved file byte for byte with the stub server's copy. It then checks the action bar's title
 * and right-hand label, and follows the share action to a chooser that wraps ACTION_SEND. The
 * second test sends a request without requestHeaders and checks that the PDF screen still opens
 * but shows a toast and finishes at once.
 */
package com.neusoft.si.j2clib.base.pdf;

import static com.neusoft.gopaync.testsupport.H5Bridge.call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.jtcweb.subs.activity.AppSiWebViewActivity;
import com.neusoft.gopaync.testsupport.AppServer;
import com.neusoft.gopaync.testsupport.H5Bridge;
import com.neusoft.gopaync.testsupport.Looping;
import com.neusoft.si.j2clib.base.speech.AppPaths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import stubserver.StubServer;

/** An H5 page shows a PDF from the host (Native.viewPdf) and the user shares it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class Pdf2ActivityTest {

    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // The app's folder is kept in a static field; as in a new process, it starts unset.
        Field appDir = AppPaths.class.getDeclaredField("appDir");
        appDir.setAccessible(true);
        // The field is static, so reflection sets it with a null target object.
        appDir.set(null, null);
        app = RuntimeEnvironment.getApplication();
        server = AppServer.start(app);
        AppServer.signIn(app, "13800138001", "Zm123456");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The page "缴费信息查询" asks the app to show a PDF; returns the PDF screen it starts. */
    private Pdf2Activity viewPdf(String file) throws Exception {
        AppSiWebViewActivity h5 = H5Bridge.openFromHome(app, "3",
                server.cmclUrl() + "/queryView/insuredPdf.html", "缴费信息查询");
        JSONObject pdf = new JSONObject();
        pdf.put("url", server.cmclUrl() + "/files/" + file);
        pdf.put("titleName", "参保缴费证明");
        pdf.put("rightName", "分享");
        pdf.put("requestHeaders", "{}");
        pdf.put("requestQueries", "{}");
        // The bridge hands the JSON to the app's handler and idles the main looper, so the PDF
        // screen's start is already recorded on the h5 activity's shadow.
        call(h5.tenView, "Native.viewPdf", pdf.toJSONString());
        Intent next = shadowOf(h5).getNextStartedActivity();
        assertEquals(Pdf2Activity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(Pdf2Activity.class, next).setup().get();
    }

    @Test
    public void thePdfIsDownloadedShownAndShared() throws Exception {
        Pdf2Activity pdf = viewPdf("insured.pdf");
        // pdfFile stays null until the screen has saved the download; this waits up to 10 s for
        // it.
        Looping.until(() -> pdf.pdfFile != null);

        // A path relative to the test run's working directory, pointing at the file the stub
        // server returns for /files/insured.pdf.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/h5/files/insured.pdf")),
                Files.readAllBytes(pdf.pdfFile.toPath()));
        TextView title = pdf.getActionBar().getCustomView().findViewById(R.id.textViewTitle);
        assertEquals("参保缴费证明", title.getText().toString());

        TextView share = pdf.getActionBar().getCustomView().findViewById(R.id.textViewExport);
        assertEquals("分享", share.getText().toString());
        share.performClick();
        Intent chooser = shadowOf(pdf).getNextStartedActivity();
        // Sharing starts a chooser; the real send intent sits inside it as EXTRA_INTENT, and its
        // stream URI must end with the downloaded file's name.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.toString(), stream.toString().endsWith(pdf.pdfFile.getName()));
    }

    @Test
    public void aPageThatNamesNoRequestHeadersGetsNoPdfScreen() throws Exception {
        AppSiWebViewActivity h5 = H5Bridge.openFromHome(app, "3",
                server.cmclUrl() + "/queryView/insuredPdf.html", "缴费信息查询");
        // Unlike viewPdf, this request carries no requestHeaders and no rightName.
        call(h5.tenView, "Native.viewPdf", "{\"url\":\"" + server.cmclUrl() + "/files/insured.pdf\","
                + "\"titleName\":\"参保缴费证明\",\"requestQueries\":\"{}\"}");

        // The screen is still started and set up; it rejects the request on its own.
        Pdf2Activity pdf = Robolectric.buildActivity(Pdf2Activity.class, shadowOf(h5).getNextStartedActivity())
                .setup().get();

        assertEquals("params is missing", ShadowToast.getTextOfLatestToast());
        assertTrue(pdf.isFinishing());
    }
}
