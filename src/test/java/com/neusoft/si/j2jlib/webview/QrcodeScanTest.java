/*
 * Builds BaseSiWebViewActivity from url and title extras, reaches its inner platform WebView and
 * invokes the JsBridgeNative bridge's send method by reflection, as page script would. It then
 * checks that the scanner is started for a result and feeds two results back. A readable value
 * goes to J2J.onQrcodeScanSuccessed as a quoted JavaScript string, while the "无法识别" value leaves
 * the last loaded URL unchanged.
 */
package com.neusoft.si.j2jlib.webview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.zxing.client.android.CaptureActivity;
import com.neusoft.si.j2jlib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;

/** The page's scan request opens the scanner, and only a decoded code goes back to the page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QrcodeScanTest {

    @Test
    public void aDecodedCodeGoesBackToThePageQuotedAndAnUnreadableOneDoesNot() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseSiWebViewActivity.class)
                .putExtra("INTENT_PARAM_URL", "https://h5.example/index.html")
                .putExtra("INTENT_PARAM_TITLE", "社保");
        BaseSiWebViewActivity activity = Robolectric.buildActivity(BaseSiWebViewActivity.class, intent).setup().get();
        // getView unwraps the TenWebView to the platform WebView whose shadow records bridge
        // interfaces and loaded URLs.
        android.webkit.WebView inner = (android.webkit.WebView) ((TenWebView) activity.findViewById(R.id.webview)).getView();

        // the page calls the bridge, as its script does
        Object bridge = shadowOf(inner).getJavascriptInterface("JsBridgeNative");
        Method send = bridge.getClass().getMethod("send", String.class, String.class, String.class);
        // setAccessible lets invoke reach send even when the bridge class itself is not public.
        send.setAccessible(true);
        send.invoke(bridge, "Native.requestScanQrcode", null, "");
        // Idling runs any work the bridge queued on the main looper, so the scanner launch is
        // recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());

        // The value a"b holds a double quote; the expected call wraps it in double quotes and
        // escapes it as \", so the quote cannot end the script string early.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("value", "a\"b"));
        String sent = "javascript:J2J.onQrcodeScanSuccessed(\"a\\\"b\")";
        assertEquals(sent, shadowOf(inner).getLastLoadedUrl());

        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("value", "无法识别"));
        // The URL being equal to the earlier one shows that the unreadable result loaded nothing
        // new.
        assertEquals(sent, shadowOf(inner).getLastLoadedUrl());
    }
}
