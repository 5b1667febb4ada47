/*
 * Builds the H5 container with the search icon id, which gives its root view a search title bar,
 * and checks what that bar and the bridge do. An empty key only shows a toast. A typed key reaches
 * the page as a title-bar function call. A result sent from the only page must leave the page
 * stack at one view. It runs on a plain Application, and its bridge call is made directly through
 * reflection.
 */
package com.neusoft.gopaync.jtjWeb.jtcWeb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.jtjWeb.jtcWeb.views.RootTenView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

/** The H5 container's search title bar hands the typed key to the page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JTJSearchTest {

    @Test
    public void theSearchBarSendsTheKeyToThePageAndRefusesAnEmptyOne() {
        // The id extra selects the search title bar; the root view asserted below is what carries
        // it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JTJAppSiWebViewActivity.class)
                .putExtra("INTENT_PARAM_URL", "https://h5.example/search.html")
                .putExtra("INTENT_PARAM_TITLE", "搜索")
                .putExtra("INTENT_PARAM_ID", "actionbar_icon_search");
        JTJAppSiWebViewActivity activity = Robolectric.buildActivity(JTJAppSiWebViewActivity.class, intent).setup().get();
        assertTrue(activity.currentView instanceof RootTenView);
        View search = activity.currentView.findViewById(R.id.imageViewSearchRight);

        // With nothing typed, the tap shows the enter-a-keyword toast and sends nothing to the
        // page.
        search.performClick();
        assertEquals("请输入要搜素关键词！", ShadowToast.getTextOfLatestToast());

        ((AutoCompleteTextView) activity.currentView.findViewById(R.id.edittextSearch)).setText("社保");
        // The typed text goes to the page as the functionId of onTitleBarFunctionInvoked, read
        // back as the inner web view's last loaded URL.
        search.performClick();
        android.webkit.WebView inner = (android.webkit.WebView) activity.currentView.getTenWebView().getView();
        assertEquals("javascript:J2J.onTitleBarFunctionInvoked({\"functionId\":\"社保\"})",
                shadowOf(inner).getLastLoadedUrl());
    }

    @Test
    public void aResultSentFromTheOnlyPageKeepsThePage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JTJAppSiWebViewActivity.class)
                .putExtra("INTENT_PARAM_URL", "https://h5.example/search.html")
                .putExtra("INTENT_PARAM_TITLE", "搜索")
                .putExtra("INTENT_PARAM_ID", "actionbar_icon_search");
        JTJAppSiWebViewActivity activity = Robolectric.buildActivity(JTJAppSiWebViewActivity.class, intent).setup().get();
        android.webkit.WebView inner = (android.webkit.WebView) activity.currentView.getTenWebView().getView();

        // The page's WebViewJavascriptBridge.callHandler("Native.sendResultToOtherPage", "{}"), naming no page.
        Object bridge = shadowOf(inner).getJavascriptInterface("JsBridgeNative");
        Method send = bridge.getClass().getMethod("send", String.class, String.class, String.class);
        send.setAccessible(true);
        send.invoke(bridge, "Native.sendResultToOtherPage", "{}", "");
        shadowOf(Looper.getMainLooper()).idle();

        // The bridge handler catches what the send throws, so a lost page is all that shows.
        assertEquals(1, activity.viewStack.size());
    }
}
