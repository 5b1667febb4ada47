/*
 * Exercises the region screens against the local region database. The main screen lists provinces
 * as groups with their cities as rows. A city opens the district screen for a result, carrying the
 * city as the "SelectData" extra, and a chosen district comes back the same way and is also saved
 * through RegionStore. The search screen matches city names and passes its pick on to the district
 * screen. Each result is read from the shadow activity, so a screen must have set RESULT_OK before
 * selected is called on it.
 */
package com.neusoft.gopaync.function.region;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SearchView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.region.RegionStore;
import com.neusoft.gopaync.base.region.data.GB2260Data;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Choosing a district from the local region database, by province and city or by search. */
@RunWith(RobolectricTestRunner.class)
public class RegionPickerTest {

    /**
     * Fails unless the screen set RESULT_OK, then returns the name of the GB2260Data stored under
     * "SelectData" in its result intent.
     */
    private static String selected(Activity screen) {
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return ((GB2260Data) shadowOf(screen).getResultIntent().getSerializableExtra("SelectData")).getName();
    }

    @Test
    public void picksADistrictThroughProvinceAndCityAndStoresIt() {
        Application app = RuntimeEnvironment.getApplication();
        RegionSelectMainActivity main = Robolectric.buildActivity(RegionSelectMainActivity.class).setup().get();
        ExpandableListView regions = main.findViewById(R.id.expandableListViewRegion);
        // The region data offers three provinces at the top level.
        assertEquals(3, regions.getExpandableListAdapter().getGroupCount());

        // With 江苏省 (group 1) open, its second city, 常州市, is the fourth row (flat position 3).
        regions.expandGroup(1);
        regions.performItemClick(null, 3, 0);
        ShadowActivity.IntentForResult city = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("常州市", ((GB2260Data) city.intent.getSerializableExtra("SelectData")).getName());

        RegionSelectDistrictActivity districts = Robolectric.buildActivity(RegionSelectDistrictActivity.class, city.intent).setup().get();
        ListView rows = districts.findViewById(R.id.listViewDistrict);
        assertEquals(2, rows.getCount());
        // The row view is taken from the adapter rather than from the laid-out list; position and
        // id 1 pick the second of the two districts.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        assertEquals("钟楼区", selected(districts));
        // The district is expected to be saved, not only returned, so the app can read it back
        // later.
        assertEquals("钟楼区", RegionStore.loadRegion(app).getName());

        // The district screen's result intent is handed to the main screen by hand with the
        // request's own intent, and the main screen is expected to pass the same district on as
        // its own result.
        shadowOf(main).receiveResult(city.intent, Activity.RESULT_OK, shadowOf(districts).getResultIntent());
        assertEquals("钟楼区", selected(main));
    }

    @Test
    public void searchFindsCitiesOnly() {
        RegionSearchActivity search = Robolectric.buildActivity(RegionSearchActivity.class).setup().get();
        // The query is set without submitting, so only the text change drives the filtering;
        // exactly one city is expected to match.
        search.<SearchView>findViewById(R.id.searchView).setQuery("宁", false);
        ListView results = search.findViewById(R.id.searchResultListView);
        assertEquals(1, results.getCount());
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        ShadowActivity.IntentForResult next = shadowOf(search).getNextStartedActivityForResult();
        // A found city goes on to its districts, whose choice the search screen hands back.
        assertEquals("南宁市", ((GB2260Data) next.intent.getSerializableExtra("SelectData")).getName());
    }

    @Test
    public void clearingTheSearchEmptiesTheResultsSoATapWhereARowWasOpensNothing() {
        RegionSearchActivity search = Robolectric.buildActivity(RegionSearchActivity.class).setup().get();
        SearchView field = search.findViewById(R.id.searchView);
        ListView results = search.findViewById(R.id.searchResultListView);
        field.setQuery("宁", false);
        // Idling lets the list lay out its filtered row, so the row's position can be measured
        // before the query is cleared.
        shadowOf(Looper.getMainLooper()).idle();
        View row = results.getChildAt(0);
        // The tap point is the centre of the first row, in the list's own coordinates.
        float x = row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;

        field.setQuery("", false);
        shadowOf(Looper.getMainLooper()).idle();
        // The user taps where 南宁市 was shown.
        results.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        results.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, results.getCount());
        assertNull(shadowOf(search).getNextStartedActivityForResult());
    }
}
