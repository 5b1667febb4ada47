/*
 * Checks that a category's drug list holds only that category's drugs. setUp signs in against the
 * stub backend, opens the home screen so the city is set, and fixes the device location and the
 * one place the map search returns; tearDown clears those and stops the server. The test builds
 * the list with the category extras and compares a drug of the category with one outside it.
 */
package com.neusoft.gopaync.store.druglist;

import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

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

/** The drugs of one category. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class DrugListTest {

    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh application, so it is read again here rather than kept between
        // tests.
        app = RuntimeEnvironment.getApplication();
        // Must run before signIn and before any screen is built, since it sets the addresses they
        // call.
        server = AppServer.start(app);
        AppServer.signIn(app, "13800138001", "Zm123456");
        // The app starts on the home screen, which sets the city (南昌市).
        Robolectric.buildActivity(HomeActivity.class).setup();
        // The device is located at the user's home; the map service knows the place there.
        BDLocation here = new BDLocation();
        here.setLatitude(28.6829);
        here.setLongitude(115.8921);
        here.setCity("南昌市");
        // The list screen may ask for a location, so it is fixed before the activity exists.
        LocationClient.setStandInLocationForTest(here);
        PoiSearch.setServicePoisForTest(java.util.Collections.singletonList(
                new PoiInfo("八一大道小区", "东湖区八一大道 300 号", "南昌市", new LatLng(28.6829, 115.8921))));
    }

    @After
    public void tearDown() {
        // Passing null clears the location again so that it does not reach later tests in the same
        // run.
        LocationClient.setStandInLocationForTest(null);
        PoiSearch.setServicePoisForTest(null);
        // Stopping the server releases its port; each test starts its own.
        server.stop();
    }

    @Test
    public void listsOnlyTheDrugsOfTheCategory() {
        // With the extras a category screen would pass.
        Intent intent = new Intent(app, DrugListActivity.class)
                .putExtra("DrugSortDataID", 1).putExtra("DrugSortDataName", "抗感染药");
        // The keys and values are the ones a category screen would put in its intent; the list
        // reads the category from them.
        DrugListActivity list = Robolectric.buildActivity(DrugListActivity.class, intent).setup().get();
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.druglistListView)).getRefreshableView();
        // A drug of the category appearing shows that the list has loaded, so the absence check
        // that follows is meaningful.
        Looping.until(() -> Screens.texts(rows).contains("阿莫西林胶囊 0.25g*24粒"));
        // 维生素C片 belongs to another category; printing the rows helps when it is wrongly present.
        assertFalse(Screens.texts(rows).toString(), Screens.texts(rows).contains("维生素C片 0.1g*100片"));
    }
}
