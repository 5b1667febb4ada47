/*
 * Checks the pharmacy list against the stub backend. Each test signs in, opens the home screen so
 * the city is set, fixes the device location and the one place the map search returns, and then
 * opens the nearby list. The test checks that the nearest pharmacy comes first, follows the more
 * link into the full list and filters that list by name. Robolectric only records the activities a
 * screen starts, so the test takes each recorded intent and builds the next screen itself. What
 * setUp gives the location client and the place search is cleared in tearDown, and the server is
 * stopped, so no later test inherits them.
 */
package com.neusoft.gopaync.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.home.HomeActivity;
import com.neusoft.gopaync.testsupport.AppServer;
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
import com.neusoft.gopaync.store.storelist.StoreDetailListActivity;

/** The pharmacies near the user's address, then all of them searched by name. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class StoreListTest {

    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // AppServer.start resets LoginModel's static fields and points every app and payment host
        // at the new server, so it has to come before signIn.
        server = AppServer.start(app);
        AppServer.signIn(app, "13800138001", "Zm123456");
        // The app starts on the home screen, which sets the city (南昌市).
        Robolectric.buildActivity(HomeActivity.class).setup();
        // The device is located at the user's home; the map service knows the place there.
        BDLocation here = new BDLocation();
        here.setLatitude(28.6829);
        here.setLongitude(115.8921);
        here.setCity("南昌市");
        // Set before the pharmacy screen is built, because the distance order the test expects is
        // measured from this point.
        LocationClient.setStandInLocationForTest(here);
        PoiSearch.setServicePoisForTest(java.util.Collections.singletonList(
                new PoiInfo("八一大道小区", "东湖区八一大道 300 号", "南昌市", new LatLng(28.6829, 115.8921))));
    }

    @After
    public void tearDown() {
        LocationClient.setStandInLocationForTest(null);
        PoiSearch.setServicePoisForTest(null);
        server.stop();
    }

    @Test
    public void listsNearbyPharmaciesThenSearchesThemByName() {
        // Started as the old main screen's pharmacy tile starts it.
        StoreListActivity near = Robolectric.buildActivity(StoreListActivity.class, new Intent()).setup().get();
        // The rows live in the ListView that the pull-to-refresh widget wraps, not in the widget
        // itself.
        ListView stores = ((PullToRefreshListView) near.findViewById(R.id.storeListView)).getRefreshableView();
        // Waiting for a known pharmacy means the list has loaded before its order is checked.
        Looping.until(() -> Screens.texts(stores).contains("南昌洪城大药房"));
        // Nearest first: 百草堂 lies some 850 m from the user.
        assertEquals("南昌百草堂大药房", Screens.texts(stores).get(0));

        near.findViewById(R.id.moreLink).performClick();
        // getNextStartedActivity also removes the intent, so a later read sees only what starts
        // after this click.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(StoreDetailListActivity.class.getName(), next.getComponent().getClassName());
        StoreDetailListActivity all = Robolectric.buildActivity(StoreDetailListActivity.class, next).setup().get();
        ListView rows = ((PullToRefreshListView) all.findViewById(R.id.storeListView)).getRefreshableView();
        Looping.until(() -> Screens.texts(rows).contains("南昌洪城大药房"));
        ((TextView) all.getSupportActionBar().getCustomView().findViewById(R.id.autoCompleteTextViewSearch)).setText("仁和");
        all.getSupportActionBar().getCustomView().findViewById(R.id.imageViewSearch).performClick();
        // The filter has taken effect once the unmatched pharmacy is gone; checking straight after
        // the click would still see the old rows.
        Looping.until(() -> !Screens.texts(rows).contains("南昌百草堂大药房"));
        // subList(0, 1) compares only the first row, and it throws IndexOutOfBoundsException if
        // the list is empty.
        assertEquals(Arrays.asList("南昌仁和大药房"), Screens.texts(rows).subList(0, 1));
        assertFalse(Screens.texts(rows).contains("南昌洪城大药房"));
    }
}
