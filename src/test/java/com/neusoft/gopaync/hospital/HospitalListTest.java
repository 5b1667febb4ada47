/*
 * Exercises the hospital list screen under Robolectric against a stub server that is started
 * before each test and stopped after it. Each test opens the list the way the home screen's
 * registration tile does, waits for its rows, then checks the row names, what a tap on a row does,
 * or the effect of the grade filter. The helpers listView, names and row read only the child views
 * the pull-to-refresh list has laid out, so the assertions see what is on screen rather than what
 * the adapter holds.
 */
package com.neusoft.gopaync.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopaync.department.DepartmentActivity;
import com.neusoft.gopaync.function.hospitallist.data.HisHospitalEntity;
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** The registration tile lists the city's hospitals; a hospital opens its departments. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class HospitalListTest {

    private Application app;
    private StubServer server;

    @Before
    public void setUp() {
        // Each test uses the application Robolectric creates for it, and the stub server is bound
        // to that application.
        app = RuntimeEnvironment.getApplication();
        server = AppServer.start(app);
    }

    @After
    public void tearDown() {
        // Stopping the server after each test means no test sees another test's server.
        server.stop();
    }

    /** The hospital list the registration tile opens, once its rows have loaded. */
    private HospitalListActivity openFromHome() {
        // The home screen is built and driven by the test; the activity it starts is only recorded
        // by the shadow application, not launched.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.executeFunc("1", "1", "预约挂号");
        // getNextStartedActivity removes the intent it returns, so a later call in the same test
        // sees only starts made after this one.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(HospitalListActivity.class.getName(), next.getComponent().getClassName());
        // Building the list from the captured intent passes it every extra the home screen put on
        // it.
        HospitalListActivity screen = Robolectric.buildActivity(HospitalListActivity.class, next).setup().get();
        ListView list = listView(screen);
        // The rows load asynchronously, so this waits until the adapter exists and holds more than
        // two items before going on.
        Looping.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        // Runs the loop a little longer so that the loaded rows are laid out as child views, which
        // names() and row() read.
        Looping.run(200);
        return screen;
    }

    static ListView listView(HospitalListActivity screen) {
        // The layout holds a PullToRefreshListView, and the rows live in the ListView it wraps.
        return ((PullToRefreshListView) screen.findViewById(R.id.hospitalListView)).getRefreshableView();
    }

    /** The names of the hospital rows on screen, top down. */
    static List<String> names(HospitalListActivity screen) {
        List<String> names = new ArrayList<>();
        ListView list = listView(screen);
        Screens.texts(list);
        // Only children that are laid out count, so a row outside the visible area would be
        // missing from the result.
        for (int i = 0; i < list.getChildCount(); i++) {
            View name = list.getChildAt(i).findViewById(R.id.textViewHosName);
            // Any child without a name view is skipped rather than failing the cast.
            if (name != null) {
                names.add(((android.widget.TextView) name).getText().toString());
            }
        }
        return names;
    }

    static View row(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Matches the first laid-out ViewGroup child whose texts include the name, so a name
            // shown on two rows returns the upper one.
            if (row instanceof ViewGroup && Screens.texts(row).contains(name)) {
                return row;
            }
        }
        // Throwing AssertionError makes a missing row fail the test and name the hospital it
        // looked for.
        throw new AssertionError(name + " not on screen");
    }

    @Test
    public void registrationTileListsHospitalsAndATapOpensTheDepartments() {
        HospitalListActivity screen = openFromHome();

        // Hospitals that take bookings come first, then the one that does not.
        assertEquals(Arrays.asList("南昌大学第一附属医院", "江西省人民医院", "南昌市第一医院",
                "青山湖区社区卫生服务中心"), names(screen));
        // The screen's texts also include the tile's title.
        assertTrue(Screens.texts(screen).contains("预约挂号"));

        row(listView(screen), "江西省人民医院").performClick();

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(DepartmentActivity.class.getName(), next.getComponent().getClassName());
        // The department screen receives the tapped hospital as the serializable extra
        // "hospitalData"; the second row's entity has id 2.
        HisHospitalEntity hospital = (HisHospitalEntity) next.getSerializableExtra("hospitalData");
        assertEquals(Long.valueOf(2), hospital.getId());
    }

    @Test
    public void aHospitalWithoutRegistrationOnlyTellsSo() {
        HospitalListActivity screen = openFromHome();

        row(listView(screen), "青山湖区社区卫生服务中心").performClick();

        // A tap on the hospital without registration starts no activity; it only shows the toast
        // checked next.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("该医院暂不支持预约挂号", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theGradeFilterAppliesOnConfirmOnly() {
        HospitalListActivity screen = openFromHome();
        screen.findViewById(R.id.radioButtonListFilter).performClick();
        // The filter opens as a popup window, and its buttons are reached through that window's
        // content view.
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();

        popup.findViewById(R.id.radioButtonGrade3).performClick();
        // Picking a grade and letting the loop run shows that the choice alone leaves all four
        // names in place.
        Looping.run(300);
        assertEquals(4, names(screen).size());

        popup.findViewById(R.id.buttonConfirmFilter).performClick();
        // Confirming reloads the list, so this waits for the adapter to shrink below 6 items and
        // then lets the smaller list lay out.
        Looping.until(() -> listView(screen).getAdapter().getCount() < 6);
        Looping.run(200);
        assertEquals(Arrays.asList("南昌市第一医院"), names(screen));
    }
}
