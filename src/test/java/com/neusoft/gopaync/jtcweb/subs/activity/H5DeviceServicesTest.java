/*
 * Opens the personal information page from a home tile and checks the device services its bridge
 * calls reach. QR scanning and photo picking start an activity for result. The test builds that
 * activity from the recorded intent, lets it finish, and feeds its result back to the container so
 * the page's callback runs. The two face checks run asynchronously against the stub server and
 * report 1 or 0 to the page.
 */
package com.neusoft.gopaync.jtcweb.subs.activity;

import static com.neusoft.gopaync.testsupport.H5Bridge.argument;
import static com.neusoft.gopaync.testsupport.H5Bridge.call;
import static com.neusoft.gopaync.testsupport.H5Bridge.lastScript;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.testsupport.AppServer;
import com.neusoft.gopaync.testsupport.H5Bridge;
import com.neusoft.gopaync.testsupport.Looping;
import com.neusoft.si.j2clib.webview.BaseQrcodeActivity;
import com.neusoft.si.j2clib.webview.views.TenView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import me.iwf.photopicker.PhotoPickerActivity;
import stubserver.StubServer;

/** The device services an H5 page asks the app for. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class H5DeviceServicesTest {

    private Application app;
    private StubServer server;
    private AppSiWebViewActivity h5;
    private TenView page;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppServer.start(app);
        AppServer.signIn(app, "13800138001", "Zm123456");
        // Every test starts on the same page, whose TenView is kept in page for the bridge calls.
        h5 = H5Bridge.openFromHome(app, "3", server.cmclUrl() + "/queryView/personbasicInfo.html", "个人信息查询");
        page = h5.tenView;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aScannedQrCodeIsHandedToThePage() throws Exception {
        // The scanner is started for a result, and the recorded request supplies its intent and
        // request code.
        call(page, "Native.startQRCode", "");
        ShadowActivity.IntentForResult scan = shadowOf(h5).getNextStartedActivityForResult();
        assertEquals(BaseQrcodeActivity.class.getName(), scan.intent.getComponent().getClassName());

        // The scanner is built from the recorded intent and given a decoded QR result directly,
        // without a camera.
        BaseQrcodeActivity scanner = Robolectric.buildActivity(BaseQrcodeActivity.class, scan.intent).setup().get();
        scanner.handleResult(new Result("https://example.org/si/qr?id=8812", null, null, BarcodeFormat.QR_CODE));
        // Handling a result finishes the scanner, which makes its result code and intent
        // available.
        assertTrue(scanner.isFinishing());
        // Hands the scanner's result back to the container, as the framework would on return, so
        // it can pass the text to the page.
        shadowOf(h5).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

        assertEquals("{\"qrResult\":\"https://example.org/si/qr?id=8812\"}",
                argument(lastScript(page), "onstartQRCodeSuccessed"));
    }

    @Test
    public void pickedPhotosAreCopiedForThePage() throws Exception {
        // A real file with known bytes lets the test prove the page gets a copy with the same
        // content.
        File photo = new File(app.getCacheDir(), "id-card.jpg");
        Files.write(photo.toPath(), "photo".getBytes(StandardCharsets.UTF_8));

        // The call's data is 3; the picker is started for a result.
        call(page, "Native.pickPhotos", "3");
        ShadowActivity.IntentForResult pick = shadowOf(h5).getNextStartedActivityForResult();
        assertEquals(PhotoPickerActivity.class.getName(), pick.intent.getComponent().getClassName());
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, pick.intent).setup().get();
        // The picker itself starts a system activity for result; answering it with the file's URI
        // stands in for choosing a photo.
        ShadowActivity.IntentForResult system = shadowOf(picker).getNextStartedActivityForResult();
        shadowOf(picker).receiveResult(system.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The picker's result is then forwarded to the container, completing the chain from picker
        // to page.
        shadowOf(h5).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        JSONArray photos = JSON.parseArray(argument(lastScript(page), "onPickPhotosSuccessed"));
        assertEquals(1, photos.size());
        // Each photo entry has a use path for the copy and a dis path for display; the copy is
        // read through use.
        File copy = new File(photos.getJSONObject(0).getString("use"));
        // The display path ends in pic/ plus the original file name.
        assertTrue(photos.toString(), photos.getJSONObject(0).getString("dis").endsWith("pic/id-card.jpg"));
        // Equal bytes show the page got a faithful copy of the picked file.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void aPassedFaceCheckCertifiesThePerson() throws Exception {
        // Starts an asynchronous face check with a name and ID number that agree, so the page
        // waits for the success callback.
        call(page, "Native.requestInjuryCertification", "{\"idNumber\":\"36010219850312001X\",\"name\":\"张明\"}");
        Looping.until(() -> lastScript(page).startsWith("javascript:J2C.requestInjuryCertificationSuccessed"));

        // A passed check is reported to the page as 1.
        assertEquals("javascript:J2C.requestInjuryCertificationSuccessed('1')", lastScript(page));
    }

    @Test
    public void aFailedFaceCheckAsksThePageToRetry() throws Exception {
        // The same ID number with a different name fails the check; the test waits for this
        // check's callback.
        call(page, "Native.requestPensionCertification", "{\"idNumber\":\"36010219850312001X\",\"name\":\"张三\"}");
        Looping.until(() -> lastScript(page).startsWith("javascript:J2C.requestPensionCertificationSuccessed"));

        // A failed check is reported as 0, and the server's mismatch message is shown as a toast.
        assertEquals("javascript:J2C.requestPensionCertificationSuccessed('0')", lastScript(page));
        assertEquals("姓名与身份证号不一致，核验未通过", ShadowToast.getTextOfLatestToast());
    }
}
