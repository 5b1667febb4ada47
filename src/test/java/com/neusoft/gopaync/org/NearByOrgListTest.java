/*
 * Runs the nearby-institution screens against a local StubServer with a saved city. The map test
 * fixes the location LocationClient reports, answers the permission prompt by hand, waits for
 * markers on the BaiduMap, then clicks one and dials. The list test starts the list screen with a
 * bundle like the one the map screen sends, triggers one load-more, binds the newly added row and
 * clicks it. The choice comes back as the activity result. Each test starts its own server in
 * setUp and stops it in tearDown, and the location set in the first test is cleared there too.
 */
package com.neusoft.gopaync.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.city.data.AreaEntity;
import com.neusoft.gopaync.city.info.CityPrefs;
import com.neusoft.gopaync.org.data.InstitutionDTO;
import com.neusoft.gopaync.testsupport.AppServer;
import com.neusoft.gopaync.testsupport.Looping;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

import stubserver.StubServer;

/** The map asks for location once, shows the institutions around and calls one; the list of a keyword search loads the next page, nearest first, and hands back the choice. */
@RunWith(RobolectricTestRunner.class)
public class NearByOrgListTest {

    private Application app;
    private StubServer server;

    @Before
    public void setUp() {
        // The Robolectric application is needed both for the server and for the shadowed
        // permission and start queues the tests read.
        app = RuntimeEnvironment.getApplication();
        // Started before each test so every screen's requests reach the local StubServer from the
        // start.
        server = AppServer.start(app);
        // Saves a current city in CityPrefs before any screen is built, so the screens have a city
        // to search.
        AreaEntity city = new AreaEntity();
        city.setCode("360100");
        city.setName("南昌市");
        CityPrefs.saveCity(app, city);
    }

    @After
    public void tearDown() {
        // Clears the location set by the map test so it cannot leak into later tests that share
        // the same LocationClient.
        LocationClient.setStandInLocationForTest(null);
        server.stop();
    }

    @Test
    public void theMapAsksForLocationOnceAndShowsTheInstitutionsAround() {
        // A fixed position, set before the activity is built, so the map's first location fix is
        // this point.
        BDLocation here = new BDLocation();
        here.setLatitude(28.6829);
        here.setLongitude(115.8921);
        LocationClient.setStandInLocationForTest(here);
        // setup() runs create, start and resume, which is where the screen makes its first
        // permission request.
        NearByOrgMapActivity map = Robolectric.buildActivity(NearByOrgMapActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(map).getLastRequestedPermission();
        // The location prompt uses request code 1; the call prompt later uses 0, and the test
        // passes each code back to match.
        assertEquals(1, asked.requestCode);

        // The user allows location (not phone calls); the map asks nothing more.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // Results line up by position with requestedPermissions: 0 is PERMISSION_GRANTED and -1
        // PERMISSION_DENIED, so only the first two are allowed.
        map.onRequestPermissionsResult(1, asked.requestedPermissions, new int[] {0, 0, -1, -1, -1});
        // The same request object means no new prompt was raised after the denials.
        assertSame(asked, shadowOf(map).getLastRequestedPermission());
        // The map comes from the layout's TextureMapView, so markers are read from the view the
        // user sees.
        BaiduMap baiduMap = map.<TextureMapView>findViewById(R.id.bmapView).getMap();
        // The first page of the city's institutions (two a page), nearest first.
        Looping.until(() -> baiduMap.getOverlaysForTest().size() == 2);

        // Calling the institution asks for phone calls once, then dials.
        baiduMap.performMarkerClick((Marker) baiduMap.getOverlaysForTest().get(0));
        // Marker 0 is the nearest, so the call goes to the first institution of the page.
        map.findViewById(R.id.btnTel).performClick();
        // The tel button raises a new prompt; it is read back so the same permissions can be
        // granted and answered.
        ShadowActivity.PermissionsRequest call = shadowOf(map).getLastRequestedPermission();
        shadowOf(app).grantPermissions(call.requestedPermissions);
        // Request code 0 with one granted result lets the screen go on to start the dial intent.
        map.onRequestPermissionsResult(0, call.requestedPermissions, new int[] {0});
        // The started intent's data is the institution's number with the tel scheme, taken from
        // the app's start queue.
        assertEquals("tel:0791-88862200", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void loadsTheNextSearchPageAndReturnsTheChoice() {
        // What the map screen hands on after its first search page for "医院".
        ArrayList<InstitutionDTO> firstPage = new ArrayList<>();
        // Only titles are set, so any phone number seen later must come from the next page the
        // server returns.
        for (String name : new String[] {"南昌大学第一附属医院", "南昌市第一医院"}) {
            InstitutionDTO org = new InstitutionDTO();
            org.setTitle(name);
            firstPage.add(org);
        }
        Bundle extras = new Bundle();
        // The keys must match what NearByOrgListActivity reads from its extras; a wrong key leaves
        // that value unset.
        extras.putSerializable("list", firstPage);
        extras.putBoolean("isSearch", true);
        extras.putParcelable("location", new LatLng(28.6934, 115.9032));
        // Page 1 is already shown, so the next load asks for the page after it.
        extras.putInt("currentPage", 1);
        extras.putString("orgtype", "全部");
        extras.putString("keyword", "医院");
        // The intent carries the extras, so the screen starts showing the two given rows.
        NearByOrgListActivity screen = Robolectric.buildActivity(NearByOrgListActivity.class,
                new Intent(app, NearByOrgListActivity.class).putExtras(extras)).setup().get();
        RecyclerView rows = screen.findViewById(R.id.swipe_target);

        // setLoadingMore(true) has the same effect as the user pulling up at the bottom of the
        // list.
        screen.<com.aspsine.swipetoloadlayout.SwipeToLoadLayout>findViewById(R.id.swipeLoadView).setLoadingMore(true);
        // Two rows from the bundle plus one row from the next page make three.
        Looping.until(() -> rows.getAdapter().getItemCount() == 3);

        // Position 2 is bound by hand, so the check does not depend on which rows the RecyclerView
        // has laid out.
        RecyclerView.ViewHolder row = rows.getAdapter().createViewHolder(rows, rows.getAdapter().getItemViewType(2));
        rows.getAdapter().bindViewHolder(row, 2);
        assertEquals("江西省人民医院", ((TextView) row.itemView.findViewById(R.id.textViewName)).getText().toString());
        // Clicking the row root is what selects the institution.
        row.itemView.findViewById(R.id.layoutRoot).performClick();
        // Runs the main looper's pending work so the click's result is set before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The returned institution carries the phone number from the server's row, which the
        // bundle's rows never had.
        assertEquals("0791-86895500", ((InstitutionDTO) shadowOf(screen).getResultIntent().getSerializableExtra("result")).getTel());
    }
}
