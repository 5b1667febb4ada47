/*
 * Checks the interaction tab by adding InteractFragment to a signed-in HomeActivity, then finding
 * the web fragment it places by tag and the WebView inside its TenWebView. One test confirms that
 * the 12333 page is loaded and calls the page's JavaScript bridge by reflection. The answer comes
 * back as a javascript: URL loaded into the same WebView. The other test makes a page request a
 * new window through the chrome client and checks that a link loaded there goes to the browser.
 */
package com.neusoft.gopaync.home.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.home.HomeActivity;
import com.neusoft.gopaync.testsupport.AppServer;
import com.neusoft.gopaync.testsupport.H5Bridge;
import com.neusoft.gopaync.testsupport.Looping;
import com.neusoft.si.j2jlib.webview.TenWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.time.Duration;

import stubserver.StubServer;

/** The interaction tab: it opens the 12333 page in its web fragment, which lists and asks the user's questions. */
@RunWith(RobolectricTestRunner.class)
public class InteractFragmentTest {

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

    /** The tab's page, on the home screen. */
    private static WebView openTab(HomeActivity home) {
        // commitNow adds the fragment synchronously, so its view exists when this returns.
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new InteractFragment()).commitNow();
        // Idles the main looper for one second, so the tab's web fragment is added and its page
        // load issued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The web fragment is registered with the framework FragmentManager, not the support one,
        // under this tag.
        android.app.Fragment web = home.getFragmentManager().findFragmentByTag("JTJWebViewFragment");
        // getView on TenWebView yields the platform WebView, whose shadow records loaded URLs and
        // registered bridges.
        return (WebView) ((TenWebView) web.getView().findViewById(R.id.webview)).getView();
    }

    @Test
    public void theTabOpensThe12333PageWhichAsksTheUsersQuestion() throws Exception {
        WebView page = openTab(Robolectric.buildActivity(HomeActivity.class).setup().get());
        String url = server.cmclUrl() + "/hudong/view/12333hudong.html";
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        // The page source must reference the route it posts questions to.
        assertTrue(H5Bridge.fetch(url).contains("/wechat/html/api/hudong.do"));

        // Builds the JSON that the Native.requestNet handler reads: target server and path,
        // method, headers and body. Headers and body are JSON strings, and the headers carry the
        // login token as a cookie.
        JSONObject request = new JSONObject();
        request.put("serialNum", "common");
        request.put("requestApiUrl", server.rootUrl());
        request.put("requestUrl", "/wechat/html/api/hudong.do");
        request.put("requestMethod", "POST");
        request.put("requestHeaders", "{\"Cookie\":\"token=" + LoginModel.readLoginAuthDTO().getToken() + "\"}");
        request.put("requestBody", "{\"content\":\"退休后医保怎么缴费？\"}");
        // Looks up the object registered as JsBridgeNative and calls its send with the handler
        // name, the request JSON and an empty third argument. setAccessible lets the reflective
        // call reach the method.
        Object bridge = shadowOf(page).getJavascriptInterface("JsBridgeNative");
        Method send = bridge.getClass().getMethod("send", String.class, String.class, String.class);
        send.setAccessible(true);
        send.invoke(bridge, "Native.requestNet", request.toJSONString(), "");
        // The result is delivered by loading a javascript: URL that calls
        // J2J.onRequestNetSuccessed, so the test polls the last loaded URL.
        Looping.until(() -> shadowOf(page).getLastLoadedUrl().startsWith("javascript:J2J.onRequestNetSuccessed("));

        String answer = shadowOf(page).getLastLoadedUrl();
        // The answer must hold the question just asked and another listed one, but not a third
        // question.
        assertTrue(answer, answer.contains("退休后医保怎么缴费？") && answer.contains("异地就医备案后多久可以直接结算？")
                && !answer.contains("灵活就业人员如何缴纳医保？"));
    }

    @Test
    public void aLinkForANewWindowOpensInTheBrowser() {
        WebView page = openTab(Robolectric.buildActivity(HomeActivity.class).setup().get());

        // Simulates a request for a new window: the Message carries a WebViewTransport, and the
        // chrome client places the new WebView into it.
        WebView.WebViewTransport transport = page.new WebViewTransport();
        Message window = Message.obtain(new Handler(Looper.getMainLooper()));
        window.obj = transport;
        // Called with isDialog false and isUserGesture true; returning true accepts the window.
        assertTrue(shadowOf(page).getWebChromeClient().onCreateWindow(page, false, true, window));
        // Runs the work posted by onCreateWindow, so the transport holds its WebView.
        shadowOf(Looper.getMainLooper()).idle();
        WebView opened = transport.getWebView();
        // Returning true means the new window does not load the link itself; an ACTION_VIEW intent
        // for it is started instead.
        assertTrue(shadowOf(opened).getWebViewClient().shouldOverrideUrlLoading(opened, "https://h5.example/notice.html"));
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://h5.example/notice.html", browser.getDataString());
    }
}
