/*
 * A Robolectric test that opens the department screen for a hospital passed as a serializable
 * extra and checks its two linked lists against the stub server's data. The left list holds
 * divisions and the right list the departments of the selected one. The first division's
 * departments show at start, clicking another division reloads the right list, and clicking a
 * department starts the doctor list with the department and the hospital as extras.
 */
package com.neusoft.gopaync.department;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.doctor.DoctorListNoFilterActivity;
import com.neusoft.gopaync.function.department.data.HisDepartmentEntity;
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

import java.util.Arrays;

import stubserver.StubServer;

/** A hospital's divisions, the departments of the chosen one, and a department's doctors. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class DepartmentTest {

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

    @Test
    public void divisionsThenTheirDepartmentsThenTheDoctorList() {
        HisHospitalEntity hospital = new HisHospitalEntity();
        hospital.setId(1L);
        hospital.setName("南昌大学第一附属医院");
        Intent intent = new Intent(app, DepartmentActivity.class).putExtra("hospitalData", hospital);
        DepartmentActivity screen = Robolectric.buildActivity(DepartmentActivity.class, intent).setup().get();
        ListView divisions = screen.findViewById(R.id.listView);
        ListView departments = screen.findViewById(R.id.subListView);
        // Two departments in the right list means the first division has loaded; the extra run
        // lets the rows lay out before their texts are read.
        Looping.until(() -> departments.getAdapter().getCount() == 2);
        Looping.run(200);
        assertEquals(Arrays.asList("内科", "外科"), Screens.texts(divisions));
        assertEquals(Arrays.asList("心血管内科", "呼吸内科"), Screens.texts(departments));

        // Position 1 picks the second division, whose single department then replaces the right
        // list.
        divisions.performItemClick(divisions.getChildAt(1), 1, 1);
        Looping.until(() -> departments.getAdapter().getCount() == 1);
        Looping.run(200);
        assertEquals(Arrays.asList("普通外科"), Screens.texts(departments));

        departments.performItemClick(departments.getChildAt(0), 0, 0);
        // The intent is read with no wait, so the click is expected to start the doctor list at
        // once.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(DoctorListNoFilterActivity.class.getName(), next.getComponent().getClassName());
        // Department 103 is the one listed under the second division, and the hospital id is
        // passed on unchanged from the extra given at start.
        assertEquals(Long.valueOf(103), ((HisDepartmentEntity) next.getSerializableExtra("hisDept")).getId());
        assertEquals(Long.valueOf(1), ((HisHospitalEntity) next.getSerializableExtra("hisHospital")).getId());
    }
}
