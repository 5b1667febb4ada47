/*
 * Tests the older home screen from one starting instance, following taps in turn. It waits for the
 * banners, then taps the current banner, the law shortcut and the "me" icon in the title bar. Each
 * tap is checked through the next intent in the started-activity queue, which consumes it. The
 * account shell is then built from its intent so that the settings icon in its own title bar can
 * be tapped.
 */
package com.neusoft.gopaync.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.daimajia.slider.library.SliderLayout;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.law.LawListActivity;
import com.neusoft.gopaync.settings.SettingsActivity;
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

/**
 * The legacy home page: it shows the city's banners in place of the loading picture, its
 * shortcuts open their screens and the title bar's "me" icon opens the account shell, whose
 * icon opens the settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class MainActivityTest {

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

    @Test
    public void showsTheBannersAndOpensTheShortcutsAndTheAccountShell() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View ad = main.findViewById(R.id.frameLayoutAd);
        // The ad frame's background clears once the banners have loaded, so the slider's current
        // slide can be read right after this wait.
        Looping.until(() -> ad.getBackground() == null);

        // A banner opens its news page.
        ((SliderLayout) main.findViewById(R.id.slider)).getCurrentSlider().getView().performClick();
        // The banner's page address travels in the AdContentUrl extra; it is also the assertion
        // message, so a failure prints the URL that was fetched.
        String banner = shadowOf(app).getNextStartedActivity().getStringExtra("AdContentUrl");
        assertTrue(banner, H5Bridge.fetch(banner).contains("2027年度城乡居民医保集中缴费期"));

        main.findViewById(R.id.layoutLaw).performClick();
        assertEquals(LawListActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The "me" icon sits in the action bar's custom view, not in the content layout, so it is
        // looked up there.
        main.getSupportActionBar().getCustomView().findViewById(R.id.imageViewMe).performClick();
        Intent shell = shadowOf(app).getNextStartedActivity();
        assertEquals(FragmentShellActivity.class.getName(), shell.getComponent().getClassName());
        // The shell is built from the captured intent so that whatever the intent carries reaches
        // it before its title-bar icon is tapped.
        FragmentShellActivity account = Robolectric.buildActivity(FragmentShellActivity.class, shell).setup().get();
        account.getSupportActionBar().getCustomView().findViewById(R.id.imageViewBtn).performClick();
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
