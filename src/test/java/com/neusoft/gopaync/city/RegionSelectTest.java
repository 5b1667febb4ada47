/*
 * Opens the region chooser against the stub server, waits for the city list and taps its second
 * row. It then checks that the chosen city's id and name land in CityPrefs and that the screen
 * returns RESULT_OK and finishes. setUp starts the server through AppServer with the application
 * before any activity exists, and tearDown stops it after each test.
 */
package com.neusoft.gopaync.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.ListView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.city.info.CityPrefs;
import com.neusoft.gopaync.testsupport.AppServer;
import com.neusoft.gopaync.testsupport.Looping;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Choosing the city from the server's list stores it as the current city. */
@RunWith(RobolectricTestRunner.class)
public class RegionSelectTest {

    private Application app;
    private StubServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Started before the activity is built, so its first request already reaches the stub.
        server = AppServer.start(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void choosingACityStoresItAndReturns() {
        RegionSelectActivity screen = Robolectric.buildActivity(RegionSelectActivity.class).setup().get();
        ListView rows = screen.findViewById(R.id.listview);
        // The rows arrive after the server answers, so the test polls; the stub data is expected
        // to hold exactly two cities.
        Looping.until(() -> rows.getCount() == 2);

        // performItemClick needs a row view, built here through the adapter's getView for position
        // 1, the second city; the asserts below name that city's id and name.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);

        assertEquals("360400", CityPrefs.getCityId(app));
        assertEquals("九江市", CityPrefs.getCityName(app));
        // The screen reports success to its caller before closing.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }
}
