/*
 * Starts the simple J2C web screen through its startJ2CActivity helper, then builds the screen
 * from the intent that call produced, checking the page it loads and how it closes when the title
 * is empty.
 */
package com.neusoft.si.j2clib.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The simple J2C web screen opens the page it is started with, and needs a title. */
@RunWith(RobolectricTestRunner.class)
public class SimpleSiWebViewTest {

    @Test
    public void opensTheGivenPageOrClosesWithoutATitle() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The helper only starts an intent from the caller; Robolectric records it, and the screen
        // is then built from that same intent.
        SimpleSiWebViewActivity.startJ2CActivity(caller, "http://127.0.0.1/h5/index.html", "办事指南", false);
        Intent start = shadowOf(caller).getNextStartedActivity();
        SimpleSiWebViewActivity screen = Robolectric.buildActivity(SimpleSiWebViewActivity.class, start).setup().get();
        // The web view's last loaded url shows which page the screen opened.
        assertEquals("http://127.0.0.1/h5/index.html", shadowOf(screen.tenView.webView).getLastLoadedUrl());

        // An empty title counts as missing: the screen finishes during setup, shows the param
        // missing toast, and never creates its tenView.
        SimpleSiWebViewActivity.startJ2CActivity(caller, "http://127.0.0.1/h5/index.html", "", false);
        SimpleSiWebViewActivity untitled = Robolectric.buildActivity(SimpleSiWebViewActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        assertTrue(untitled.isFinishing());
        assertNull(untitled.tenView);
        assertEquals("param missing", ShadowToast.getTextOfLatestToast());
    }
}
