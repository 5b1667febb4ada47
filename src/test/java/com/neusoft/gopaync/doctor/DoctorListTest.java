/*
 * Robolectric tests of the doctor list for one department of one hospital against the stub server,
 * with no sign-in. open passes the department and hospital as serializable extras, and doctors
 * waits until the list holds a given number of rows and then reads each row's name. One test
 * covers the by-title tab and a row click that opens the doctor detail. The other switches the tab
 * host to the date tab, waits for its three days and checks that picking another day changes the
 * doctors shown.
 */
package com.neusoft.gopaync.doctor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopaync.function.department.data.HisDepartmentEntity;
import com.neusoft.gopaync.function.doctor.data.HisDoctorEntity;
import com.neusoft.gopaync.function.hospitallist.data.HisHospitalEntity;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** A department's doctors by title and by date. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class DoctorListTest {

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

    private DoctorListNoFilterActivity open() {
        HisDepartmentEntity dept = new HisDepartmentEntity();
        dept.setId(101L);
        dept.setName("心血管内科");
        dept.setHosId(1L);
        HisHospitalEntity hospital = new HisHospitalEntity();
        hospital.setId(1L);
        hospital.setName("南昌大学第一附属医院");
        Intent intent = new Intent(app, DoctorListNoFilterActivity.class)
                .putExtra("hisDept", dept).putExtra("hisHospital", hospital);
        return Robolectric.buildActivity(DoctorListNoFilterActivity.class, intent).setup().get();
    }

    /** The doctor names of the shown tab, once the list holds count rows. */
    private static List<String> doctors(Activity screen, int count) {
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.doctorListView)).getRefreshableView();
        // Header and footer views are subtracted from the adapter count, so count means doctor
        // rows only; the short run after the wait lets them lay out before names are read.
        Looping.until(() -> list.getAdapter() != null
                && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == count);
        Looping.run(200);
        // Called for its effect; the result is dropped and the child rows are read after it.
        Screens.texts(list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.textViewName);
            // Children with no name view are skipped, so only doctor rows add a name.
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    @Test
    public void byTitleListsTheDepartmentsDoctorsAndARowOpensTheDoctor() {
        DoctorListNoFilterActivity screen = open();

        assertEquals(Arrays.asList("陈建国", "刘芳"), doctors(screen, 2));

        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.doctorListView)).getRefreshableView();
        // The child at the header count is the first doctor row; clicking it starts the detail
        // screen with the doctor and department as extras.
        list.getChildAt(list.getHeaderViewsCount()).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(DoctorDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Long.valueOf(1101), ((HisDoctorEntity) next.getSerializableExtra("doctor")).getId());
        assertEquals(Long.valueOf(101), ((HisDepartmentEntity) next.getSerializableExtra("curDept")).getId());
    }

    @Test
    public void byDateListsTheDoctorsSeeingOnThePickedDay() {
        DoctorListNoFilterActivity screen = open();
        FragmentTabHost tabs = screen.findViewById(android.R.id.tabhost);
        // Robolectric's TabHost shadow calls the change listener even for the tab already shown, so
        // the screen's listener (which re-selects the tab and recolours the labels) would recurse.
        tabs.setOnTabChangedListener(null);
        // The date tab is chosen by the tag "time", the same tag used to find its fragment below.
        tabs.setCurrentTabByTag("time");
        Looping.run(200);
        View page = screen.getSupportFragmentManager().findFragmentByTag("time").getView();
        GridView dates = page.findViewById(R.id.gridViewDate);
        // Three dates means the date grid has loaded; the list then holds the first day's doctors.
        Looping.until(() -> dates.getAdapter() != null && dates.getAdapter().getCount() == 3);

        // The first day is picked at once: tomorrow only 陈建国 sees patients here.
        assertEquals(Arrays.asList("陈建国"), doctors(screen, 1));

        // Picking the second day reloads the list; the fixed run lets that load finish before
        // doctors waits for one row.
        dates.performItemClick(dates.getChildAt(1), 1, 1);
        Looping.run(500);
        assertEquals(Arrays.asList("刘芳"), doctors(screen, 1));
    }
}
