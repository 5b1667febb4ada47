/*
 * Robolectric test of the appointment history list for a signed-in account backed by the stub
 * server. It waits for the rows to load and checks that another person's booking is left out.
 * Tapping the first data row must start the detail activity, carrying that row's registration
 * entity.
 */
package com.neusoft.gopaync.appoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.appoint.data.HisRegisterEntity;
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

import java.util.List;

import stubserver.StubServer;

/** Appointment history: the default person's registrations, each opening its detail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class AppointmentListTest {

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
        server.stop();
    }

    @Test
    public void listsOnlyTheDefaultPersonsRegistrations() {
        AppointmentListActivity list = Robolectric.buildActivity(AppointmentListActivity.class).setup().get();
        // The pull-to-refresh widget wraps a ListView. Child indexes of that inner list include
        // its header views.
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.appointListView)).getRefreshableView();
        // Rows arrive asynchronously, so the test waits for one expected hospital name before it
        // reads the full text list.
        Looping.until(() -> Screens.texts(list).contains("江西省人民医院"));
        List<String> texts = Screens.texts(list);
        assertTrue(texts.contains("南昌大学第一附属医院"));
        assertFalse(texts.contains("南昌市第一医院")); // p2002's booking

        // Skipping getHeaderViewsCount() children makes the click land on the first data row
        // instead of a header.
        rows.getChildAt(rows.getHeaderViewsCount()).performClick();
        // Robolectric records the intent on the application instead of launching the activity, so
        // its extras can be inspected.
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(AppointmentDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The entity is passed as a Serializable extra under the key "HisRegisterEntity". Patient
        // id p2001 ties the row to the default person.
        assertEquals("p2001", ((HisRegisterEntity) detail.getSerializableExtra("HisRegisterEntity")).getPatientId());
    }
}
