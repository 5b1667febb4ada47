/*
 * Checks that tapping a home-screen banner starts the ad detail screen, and that this screen loads
 * the page for that banner. The clickable helper searches the slider's view tree for the first
 * view that has a click listener, because the slide's own view is not reached directly. The slide
 * showing at tap time can differ, so the expected URL is chosen from the title the intent carries.
 */
package com.neusoft.gopaync.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.daimajia.slider.library.SliderLayout;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.home.HomeActivity;
import com.neusoft.gopaync.testsupport.AppServer;
import com.neusoft.gopaync.testsupport.H5Bridge;
import com.neusoft.gopaync.testsupport.Looping;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** A tap on a home banner opens its detail page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class BannerTest {

    private Application app;
    private StubServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = AppServer.start(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Depth-first search that checks the view itself before its children; it returns the first
     * view with a click listener, or null if the subtree has none.
     */
    private static View clickable(View view) {
        if (view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickable(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aBannerTapShowsItsDetailPage() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        SliderLayout slider = home.findViewById(R.id.slider);
        // Slides load asynchronously, so the test waits until a current slide exists and some view
        // under the slider will take a tap.
        Looping.until(() -> slider.getCurrentSlider() != null && clickable(slider) != null);

        clickable(slider).performClick();

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AdContentActivity.class.getName(), intent.getComponent().getClassName());
        AdContentActivity detail = Robolectric.buildActivity(AdContentActivity.class, intent).setup().get();
        WebView page = detail.findViewById(R.id.webViewAdDetail);
        // Which banner is tapped is not fixed, so the expected page follows the title extra: the
        // e-card page for that title, and the register page for any other.
        String expected = "医保电子凭证上线啦".equals(intent.getStringExtra("title"))
                ? server.cmclUrl() + "/ad/ecard.html" : server.cmclUrl() + "/ad/register.html";
        assertEquals(expected, shadowOf(page).getLastLoadedUrl());
        // The fetched page must contain the banner's own title, which ties the loaded page to the
        // banner that was tapped.
        assertTrue(H5Bridge.fetch(expected).contains(intent.getStringExtra("title")));
    }
}
