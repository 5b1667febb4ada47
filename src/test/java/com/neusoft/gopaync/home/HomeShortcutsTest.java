/*
 * Checks the shortcuts on the home and Me tabs of a signed-in HomeActivity backed by a stub
 * server. These are the scan button's round trip through ScannerActivity, the "1"/"106" tile that
 * copies a name and launches the com.tencent.mm package, and the dial and share controls. setUp
 * signs in, builds the activity and runs the looper for 300 ms so delayed work is done before any
 * click. scanned feeds scanner results back, and outcomes are read from the started-activity
 * queue, the latest toast and the latest dialog.
 */
package com.neusoft.gopaync.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.orderscan.ScannerActivity;
import com.neusoft.gopaync.testsupport.AppServer;
import com.neusoft.gopaync.testsupport.Looping;
import com.neusoft.gopaync.ytj.YtjLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Home and Me shortcuts: scan a code, the WeChat official account tile, the hotline, the share dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class HomeShortcutsTest {

    private Application app;
    private StubServer server;
    /**
     * A single HomeActivity built in setUp; every step of a test acts on it.
     */
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppServer.start(app);
        AppServer.signIn(app, "13800138001", "Zm123456");
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Runs the main looper for 300 ms so delayed home work has finished before a test clicks.
        Looping.run(300);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void scanned(ShadowActivity.IntentForResult scanner, String code) {
        // Answers the scanner launch with RESULT_OK and the code under the "value" extra.
        // receiveResult matches the intent to find the request it answers.
        shadowOf(home).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("value", code));
    }

    @Test
    public void aKioskCodeOpensKioskLoginAndAnUnknownCodeIsRefusedByTheServer() {
        home.findViewById(R.id.toolbarHomeScan).performClick();
        ShadowActivity.IntentForResult scanner = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(ScannerActivity.class.getName(), scanner.intent.getComponent().getClassName());
        // Request code 11 is what the result handler sees when scanned replays this intent.
        assertEquals(11, scanner.requestCode);
        // Clears launches left over from setUp, so later reads see only what the scan results
        // start.
        shadowOf(app).clearNextStartedActivities();

        // This kiosk code starts YtjLoginActivity synchronously and passes the whole code on under
        // ytjCode.
        scanned(scanner, "YTJ$$K01-7788");
        Intent kiosk = shadowOf(app).getNextStartedActivity();
        assertEquals(YtjLoginActivity.class.getName(), kiosk.getComponent().getClassName());
        assertEquals("YTJ$$K01-7788", kiosk.getStringExtra("ytjCode"));

        // Any other code is sent to the server. Its refusal arrives later as a toast, hence the
        // wait, and nothing is started.
        scanned(scanner, "NOT-A-KNOWN-CODE");
        Looping.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("无法识别的二维码", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theOfficialAccountTileCopiesTheNameAndOpensWechatWhenInstalled() {
        // First attempt with the package absent: confirming the dialog only shows a toast.
        home.executeFunc("1", "106", "关注公众号");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("您尚未安装微信", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Registers a package named com.tencent.mm with the shadow package manager, so the app
        // finds it installed.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
        home.executeFunc("1", "106", "关注公众号");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        Intent launched = shadowOf(app).getNextStartedActivity();
        // The launch targets that package's LauncherUI class by name.
        assertEquals("com.tencent.mm.ui.LauncherUI", launched.getComponent().getClassName());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Before the launch, the app's own name is put on the clipboard as plain text.
        assertEquals(app.getString(R.string.app_name), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void meDialsTheHotlineAndShowsTheShareSheet() {
        // Switches to the third tab, where the hotline and share controls are.
        home.switchPage(2);
        Looping.run(300);

        home.findViewById(R.id.layoutTel).performClick();
        Intent dial = shadowOf(app).getNextStartedActivity();
        // ACTION_DIAL with a tel: URI opens the dialer with the number filled in; it does not
        // place the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:12333", dial.getDataString());

        home.findViewById(R.id.buttonShare).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        // Tapping the sheet's background dismisses it.
        share.findViewById(R.id.layoutBg).performClick();
        assertFalse(share.isShowing());
    }
}
