/*
 * Checks the news list against the stub server, for a city saved in CityPrefs during setUp. It
 * covers titles and read counts, and shows that opening an item starts WebViewActivity on its page
 * and raises its count. open builds a fresh SiNewsActivity and waits for a non-empty adapter, so
 * calling it again fetches the counts anew.
 */
package com.neusoft.gopaync.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.city.data.AreaEntity;
import com.neusoft.gopaync.city.info.CityPrefs;
import com.neusoft.gopaync.navview.WebViewActivity;
import com.neusoft.gopaync.testsupport.AppServer;
import com.neusoft.gopaync.testsupport.H5Bridge;
import com.neusoft.gopaync.testsupport.Looping;
import com.neusoft.gopaync.testsupport.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** The SI news list: the city's news, and opening one counts a read on the server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class SiNewsTest {

    private Application app;
    private StubServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = AppServer.start(app);
        // The city is saved before any screen is built, so the list is fetched for code 360100.
        AreaEntity city = new AreaEntity();
        city.setCode("360100");
        city.setName("南昌市");
        CityPrefs.saveCity(app, city);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private SiNewsActivity open() {
        SiNewsActivity news = Robolectric.buildActivity(SiNewsActivity.class).setup().get();
        ListView list = news.findViewById(R.id.swipe_target);
        // Polls until the fetched items fill the list adapter.
        Looping.until(() -> list.getAdapter().getCount() > 0);
        return news;
    }

    @Test
    public void openingANewsItemShowsItsPageAndCountsTheRead() throws Exception {
        SiNewsActivity news = open();
        assertTrue(Screens.texts(news).contains("城乡居民医保集中缴费开始"));
        // The count shown before anything is opened is 12 reads.
        assertTrue(Screens.texts(news).contains("12阅"));

        ListView list = news.findViewById(R.id.swipe_target);
        // Clicking the first row opens that item.
        list.getChildAt(0).performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The page URL travels in the HOME_PAGE extra and ends with the item's own path.
        assertTrue(page.getStringExtra("HOME_PAGE").endsWith("/news/701.html"));
        assertTrue(H5Bridge.fetch(page.getStringExtra("HOME_PAGE")).contains("2027年度城乡居民医保集中缴费期为即日起至12月31日。"));
        // Runs 500 ms so the read that the click reported reaches the server before the list is
        // fetched again.
        Looping.run(500);

        // A freshly opened list shows the count raised from 12 to 13.
        assertTrue(Screens.texts(open()).contains("13阅"));
    }
}
