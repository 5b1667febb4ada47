package com.neusoft.gopaync.testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.home.HomeActivity;
import com.neusoft.gopaync.jtcweb.subs.activity.AppSiWebViewActivity;
import com.neusoft.si.j2clib.webview.views.TenView;

import org.robolectric.Robolectric;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The H5 container as a page sees it. The test's WebView runs no script, so a page's call
 * WebViewJavascriptBridge.callHandler(name, data) is made here the way the bridge script makes
 * it, through the JavascriptInterface the bridge web view adds; the app's answer is the
 * "javascript:J2C.xxx(...)" script it then runs in the page.
 */
public final class H5Bridge {

    private H5Bridge() {
    }

    /** Runs a home tile of an H5 entry (HomeActivity.executeFunc) and opens the screen it starts. */
    public static AppSiWebViewActivity openFromHome(Application app, String eventType, String url, String title) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.executeFunc(eventType, url, title);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(AppSiWebViewActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(AppSiWebViewActivity.class, next).setup().get();
    }

    /** The page calls a native handler; returns the last script the app ran in the page. */
    public static String call(TenView page, String handler, String data) throws Exception {
        Object js = shadowOf(page.webView).getJavascriptInterface("HyyJsBridgeNative");
        Method send = js.getClass().getMethod("send", String.class, String.class, String.class);
        send.setAccessible(true);
        send.invoke(js, handler, data, "");
        shadowOf(Looper.getMainLooper()).idle();
        return lastScript(page);
    }

    private static int serials;

    /** The page as a web view fetches it from the stub server: it answers 200; its text. */
    public static String fetch(String url) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(url, 200, http.getResponseCode());
        try (InputStream in = http.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The page's GET through the app's Native.requestNet with the user's token; the app's answer to the page. */
    public static String requestNet(TenView page, String url) throws Exception {
        String serial = "q" + (++serials);
        JSONObject request = new JSONObject();
        request.put("serialNum", serial);
        request.put("requestMethod", "GET");
        request.put("requestUrl", url);
        request.put("requestHeaders", "{\"Cookie\":\"token=" + (LoginModel.hasLogin() ? LoginModel.readLoginAuthDTO().getToken() : "") + "\"}");
        request.put("requestQueries", "{}");
        call(page, "Native.requestNet", request.toJSONString());
        Looping.until(() -> lastScript(page).startsWith("javascript:J2C.onRequestNetSuccessed('" + serial + "'"));
        String answer = lastScript(page);
        assertTrue(answer, answer.contains("{\"code\":200") && answer.contains("\"infocode\":1"));
        return answer;
    }

    public static String lastScript(TenView page) {
        return shadowOf(page.webView).getLastLoadedUrl();
    }

    /** The argument the app hands to the page's J2C function: J2C.f('x') and J2C.f(x) give x. */
    public static String argument(String script, String function) {
        String prefix = "javascript:J2C." + function + "(";
        assertTrue(script, script != null && script.startsWith(prefix) && script.endsWith(")"));
        String arg = script.substring(prefix.length(), script.length() - 1);
        return arg.startsWith("'") ? arg.substring(1, arg.length() - 1) : arg;
    }
}
