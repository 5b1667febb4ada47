/*
 * Checks the dial web client that the H5 screens put on a bridge web view: it hands tel links to
 * the dialer, leaves other links to the web view, and injects the bridge script when a page
 * finishes. The test calls the client's callbacks directly on a bare Activity, with the plain
 * Application so the app's own start-up does not run.
 */
package com.neusoft.si.j2clib.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.neusoft.gopaync.jtcweb.subs.dial.DialWebView;
import com.neusoft.si.j2clib.webview.base.J2CBridgeWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class J2CBridgeClientTest {

    @Test
    public void dialClientDialsTelLinksLoadsOthersAndGivesEachPageTheBridge() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        J2CBridgeWebView webView = new J2CBridgeWebView(activity);
        DialWebView client = new DialWebView(activity, webView);
        webView.setWebViewClient(client);

        assertTrue(client.shouldOverrideUrlLoading(webView, "tel://057188888888"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:057188888888", dial.getDataString());

        // False lets the web view load an ordinary page itself, so no intent is started.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://h5.example/index.html"));

        // Robolectric's web view runs no script, so the injected bridge shows only as the last
        // javascript: url the client loaded.
        client.onPageFinished(webView, "https://h5.example/index.html");
        String injected = shadowOf(webView).getLastLoadedUrl();
        assertTrue(injected.startsWith("javascript:"));
        assertTrue(injected.contains("WebViewJavascriptBridge"));
    }
}
