/*
 * Tests the bank page activity, which loads the HTML from the "HOME_PAGE_HTML" extra into a
 * WebView and then closes with a result. A navigation to the front URL finishes the activity with
 * RESULT_OK, and other navigations stay in the WebView. Back, or a missing page, finishes it with
 * RESULT_CANCELED. Each test builds the activity through start and then drives the WebViewClient
 * that Robolectric's shadow exposes.
 */
package com.neusoft.gopaync.payment.unionpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.neusoft.gopaync.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UnionPayApplyActivityTest {

    /**
     * Runs the activity through its full lifecycle. A null html still puts the extra, so the
     * activity reads no page from it.
     */
    private UnionPayApplyActivity start(String html) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UnionPayApplyActivity.class);
        intent.putExtra("HOME_PAGE_HTML", html);
        return Robolectric.buildActivity(UnionPayApplyActivity.class, intent).setup().get();
    }

    @Test
    public void returningToTheFrontUrlFinishesAsPaidAndOtherPagesStay() {
        UnionPayApplyActivity activity = start("<form action='https://bank.example/pay'></form>");
        WebView webView = (WebView) activity.findViewById(R.id.webView);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // False means the WebView loads the URL itself, so the bank's own next step keeps the
        // screen open.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://bank.example/step2"));
        assertFalse(activity.isFinishing());

        // The front URL is the one UnionPayBankActivity sends to the server.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://payment.example/info?id=320400"));
        // True means the client took over the URL, and the activity finished right away without
        // any further call.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void backOrAMissingPageCancels() {
        UnionPayApplyActivity activity = start("<p>x</p>");
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        // With no page the activity finishes during setup, with no user action at all.
        UnionPayApplyActivity empty = start(null);
        assertTrue(empty.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(empty).getResultCode());
    }
}
