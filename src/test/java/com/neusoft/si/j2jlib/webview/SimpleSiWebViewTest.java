/*
 * Three Robolectric tests, each starting SimpleSiWebViewActivity through
 * startActivityWithActionBar from a plain caller and building it from the captured intent. call()
 * drives the JsBridgeNative bridge by reflection and returns the last URL the page loaded, which
 * is how native answers a page call. The tests cover handing the page a token and setting it as a
 * cookie, sending a link that opens a new window to the external browser, and the back key
 * finishing the screen.
 */
package com.neusoft.si.j2jlib.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;

import com.neusoft.si.j2jlib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;

/** The simple J2J web screen hands the page its own token and sets it as the page's cookie. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SimpleSiWebViewTest {

    /**
     * call passes only a handler name, with null and "" as the other arguments, idles the main
     * looper so the answer gets loaded, and returns the page's last loaded URL.
     */
    private static String call(android.webkit.WebView page, String handler) throws Exception {
        Object bridge = shadowOf(page).getJavascriptInterface("JsBridgeNative");
        Method send = bridge.getClass().getMethod("send", String.class, String.class, String.class);
        send.setAccessible(true);
        send.invoke(bridge, handler, null, "");
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(page).getLastLoadedUrl();
    }

    @Test
    public void givesThePageATokenAndRefreshesItsCookie() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        SimpleSiWebViewActivity.startActivityWithActionBar(caller, "https://h5.example/index.html", "社保");
        SimpleSiWebViewActivity screen = Robolectric.buildActivity(SimpleSiWebViewActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        android.webkit.WebView page = (android.webkit.WebView) ((TenWebView) screen.findViewById(R.id.webview)).getView();

        // Only the prefix is checked, because the rest of the token is not fixed by this test.
        assertTrue(call(page, "Native.requestGetToken").startsWith("javascript:J2J.saveNativeAccessToken('DefaultSiWebViewDummyToken"));
        assertEquals("javascript:J2J.onRefreshCookieSuccessed()", call(page, "Native.requestRefreshCookie"));
        // The cookie is read from the smtt-sdk CookieManager for the same URL the screen was
        // opened with.
        String cookie = com.tencent.smtt.sdk.CookieManager.getInstance().getCookie("https://h5.example/index.html");
        // The cookie string is the assertion message, so a failure shows what was actually set.
        assertTrue(cookie, cookie.startsWith("token=DefaultSiWebViewDummyToken"));
    }

    @Test
    public void aLinkForANewWindowOpensInTheBrowser() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        SimpleSiWebViewActivity.startActivityWithActionBar(caller, "https://h5.example/index.html", "社保");
        SimpleSiWebViewActivity screen = Robolectric.buildActivity(SimpleSiWebViewActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        android.webkit.WebView page = (android.webkit.WebView) ((TenWebView) screen.findViewById(R.id.webview)).getView();

        // Packs a WebViewTransport into a Message on a main-looper handler and calls
        // onCreateWindow(page, not a dialog, user gesture, message), as WebView does when a page
        // asks for a new window.
        android.webkit.WebView.WebViewTransport transport = page.new WebViewTransport();
        Message window = Message.obtain(new Handler(Looper.getMainLooper()));
        window.obj = transport;
        // A true return means the chrome client accepted the window; idling delivers the message
        // so the transport holds the new WebView.
        assertTrue(shadowOf(page).getWebChromeClient().onCreateWindow(page, false, true, window));
        shadowOf(Looper.getMainLooper()).idle();
        android.webkit.WebView opened = transport.getWebView();
        // true means the new window does not load the link itself; instead the screen starts an
        // ACTION_VIEW intent carrying that URL.
        assertTrue(shadowOf(opened).getWebViewClient().shouldOverrideUrlLoading(opened, "https://h5.example/notice.html"));
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://h5.example/notice.html", browser.getDataString());
    }

    @Test
    public void theBackKeyClosesAPageThatSetNoBackFunction() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        SimpleSiWebViewActivity.startActivityWithActionBar(caller, "https://h5.example/index.html", "社保");
        SimpleSiWebViewActivity screen = Robolectric.buildActivity(SimpleSiWebViewActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();

        // No page script set a back function, so the back key is consumed by the screen, which
        // finishes instead of navigating the page.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(screen.isFinishing());
    }
}
