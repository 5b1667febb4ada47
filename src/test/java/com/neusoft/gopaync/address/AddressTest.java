/*
 * Signs in, opens Me, then delivery addresses, and adds an address whose place comes from a
 * nearby-place search. The device location and the search results are fed in through
 * LocationClient and PoiSearch test hooks, and tearDown clears both. Three screens start one
 * another for results, and the test drives them by hand. next() peeks at each started-for-result
 * intent and builds the screen from it, and handBack() later removes that same intent and delivers
 * the finished screen's result. The 360dp by 2400dp screen qualifier applies to the whole class.
 */
package com.neusoft.gopaync.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import stubserver.StubServer;

/** Me → delivery addresses; a new one placed by the device's location and a nearby place. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class AddressTest {

    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppServer.start(app);
        AppServer.signIn(app, "13800138001", "Zm123456");
    }

    @After
    public void tearDown() {
        // Both hooks are static, so they are reset to null here; otherwise a later test would
        // still see this location and place list.
        LocationClient.setStandInLocationForTest(null);
        PoiSearch.setServicePoisForTest(null);
        server.stop();
    }

    /** The activity the given one started for a result, started with that intent. */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        // The intent is only peeked, not removed, so handBack() can take the same request off the
        // queue later to deliver its result.
        Looping.until(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the finished activity's result back to the one that started it. */
    private static void handBack(Activity from, Activity finished) {
        ShadowActivity done = shadowOf(finished);
        assertTrue(finished.isFinishing());
        // This removes the request that next() left in place, so each next(from, …) has to be
        // matched by a handBack(from, …) in reverse order of nesting: map back to add, then add
        // back to addresses.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).receiveResult(started.intent, done.getResultCode(), done.getResultIntent());
    }

    @Test
    public void addsAnAddressPickedNearTheDevice() {
        BDLocation here = new BDLocation();
        here.setLatitude(28.6829);
        here.setLongitude(115.8921);
        here.setCity("南昌市");
        LocationClient.setStandInLocationForTest(here);
        // The search returns exactly this one place, which is what the wait for a single row in
        // the place list relies on.
        PoiSearch.setServicePoisForTest(Arrays.asList(
                new PoiInfo("八一广场", "东湖区八一大道 399 号", "南昌市", new LatLng(28.6833, 115.8925))));

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(2).select();
        ViewPager pager = home.findViewById(R.id.viewPager);
        // The third fragment's view is fetched only after the tab has been selected and the looper
        // has run.
        Looping.run(100);
        ((Fragment) pager.getAdapter().instantiateItem(pager, 2)).getView().findViewById(R.id.layoutAddress).performClick();
        Looping.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        AddressManagementActivity addresses = Robolectric.buildActivity(AddressManagementActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ListView rows = ((PullToRefreshListView) addresses.findViewById(R.id.addressListView)).getRefreshableView();
        // Rows are read from the list inside the pull-to-refresh wrapper, and the wait lasts until
        // a row already on the server shows.
        Looping.until(() -> Screens.texts(rows).contains("王丽"));

        addresses.getSupportActionBar().getCustomView().findViewById(R.id.imageViewAdd).performClick();
        AddressAddModActivity add = next(addresses, AddressAddModActivity.class);
        ((EditText) add.findViewById(R.id.editTextName)).setText("张小明");
        ((EditText) add.findViewById(R.id.editTextPhone)).setText("13800138009");
        // The location row opens the place search screen for a result; next() below picks it up.
        add.findViewById(R.id.layoutLbs).performClick();

        AddressSearchByBaiduActivity map = next(add, AddressSearchByBaiduActivity.class);
        ListView places = map.findViewById(R.id.poiListView);
        Looping.until(() -> places.getAdapter().getCount() == 1);
        // Picking row 0 makes the search screen finish, which handBack() asserts before passing
        // its result to the add screen.
        shadowOf(places).performItemClick(0);
        handBack(add, map);
        // The assertion message lists all texts on the add screen, so a failure shows what the
        // picked place turned into.
        assertTrue(Screens.texts(add).toString(), Screens.texts(add).contains("八一广场"));

        // The action bar's right button saves the address, and the add screen finishes once the
        // server has it.
        add.getSupportActionBar().getCustomView().findViewById(R.id.buttonRight).performClick();
        Looping.until(add::isFinishing);
        handBack(addresses, add);
        // The new row shows both the typed name and the picked place's address.
        Looping.until(() -> Screens.texts(rows).contains("张小明"));
        assertTrue(Screens.texts(rows).contains("东湖区八一大道 399 号"));
    }
}
