/*
 * Robolectric tests of the doctor detail screen against the stub server with a signed-in user.
 * open builds the screen for a fixed doctor, hospital and department and waits until the schedule
 * list holds the wanted number of rows. book presses a row's booking button, which shows a popup
 * of time slots, and slots and buttons read the popup list and each row's button label. The tests
 * cover the row states, passing the chosen slot and schedule to the registration confirmation,
 * reusing one popup for another schedule, a schedule stopped on the server, and a follow that the
 * server keeps.
 */
package com.neusoft.gopaync.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.function.department.data.HisDepartmentEntity;
import com.neusoft.gopaync.function.doctor.data.HisDoctorEntity;
import com.neusoft.gopaync.function.doctor.data.HisScheduleEntity;
import com.neusoft.gopaync.function.doctor.data.HisTimeIntervalEntity;
import com.neusoft.gopaync.function.hospitallist.data.HisHospitalEntity;
import com.neusoft.gopaync.reg.RegConfirmActivity;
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

/** A doctor's schedules, the time slots of one, and following the doctor. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class DoctorDetailTest {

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

    /**
     * Only ids are set on the three entities; the names asserted later are not set here, so they
     * come from the screen's own loading.
     */
    private DoctorDetailActivity open(int scheduleRows) {
        HisDoctorEntity doctor = new HisDoctorEntity();
        doctor.setId(1101L);
        HisHospitalEntity hospital = new HisHospitalEntity();
        hospital.setId(1L);
        HisDepartmentEntity dept = new HisDepartmentEntity();
        dept.setId(101L);
        Intent intent = new Intent(app, DoctorDetailActivity.class).putExtra("doctor", doctor)
                .putExtra("hospital", hospital).putExtra("curDept", dept);
        DoctorDetailActivity screen = Robolectric.buildActivity(DoctorDetailActivity.class, intent).setup().get();
        ListView rows = schedules(screen);
        // The adapter count includes the pull header and any footer, so they are subtracted; for
        // open(4) the wait ends at four schedule rows, and the run after it lets them lay out.
        Looping.until(() -> rows.getAdapter() != null
                && rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == scheduleRows);
        Looping.run(300);
        return screen;
    }

    private static ListView schedules(DoctorDetailActivity screen) {
        return ((PullToRefreshListView) screen.findViewById(R.id.scheduleListView)).getRefreshableView();
    }

    /** Presses the booking button of the n-th schedule row and waits for its time slots. */
    private static void book(DoctorDetailActivity screen, int n) {
        ListView rows = schedules(screen);
        // Called for its effect only; the result is dropped and the child rows are read after it.
        Screens.texts(rows);
        // The child index is offset by the header count, so n is 0 for the first schedule row.
        rows.getChildAt(rows.getHeaderViewsCount() + n).findViewById(R.id.buttonReg).performClick();
        // A fixed run follows the click because nothing here waits on a condition while the
        // popup's slots load.
        Looping.run(500);
    }

    private List<String> slots(PopupWindow popup) {
        ListView list = popup.getContentView().findViewById(R.id.listViewScheduleTime);
        return Screens.texts(list);
    }

    private static List<String> buttons(DoctorDetailActivity screen) {
        ListView rows = schedules(screen);
        Screens.texts(rows);
        List<String> out = new ArrayList<>();
        // Children with no booking button are skipped, so the list holds one label per schedule
        // row.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View button = rows.getChildAt(i).findViewById(R.id.buttonReg);
            if (button != null) {
                out.add(((android.widget.Button) button).getText().toString());
            }
        }
        return out;
    }

    @Test
    public void schedulesShowTheirStateAndAPickedSlotGoesToTheConfirmation() {
        DoctorDetailActivity screen = open(4);
        List<String> texts = Screens.texts(screen);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("陈建国", "主任医师", "南昌大学第一附属医院", "心血管内科")));
        // The third schedule is stopped, and its button shows that state instead of the booking
        // label.
        assertEquals(Arrays.asList("预约", "预约", "停诊", "预约"), buttons(screen));

        book(screen, 0);
        // The popup is taken as the latest one shown on the application.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertEquals(Arrays.asList("08:00-08:30", "08:30-09:00", "09:00-09:30"), slots(popup).subList(0, 3));
        ListView list = popup.getContentView().findViewById(R.id.listViewScheduleTime);
        // Position 1 picks the second slot, which is why the confirmation carries slot id 11011-2
        // of schedule 11011.
        list.performItemClick(list.getChildAt(1), 1, 1);
        popup.getContentView().findViewById(R.id.buttonOkay).performClick();

        // Okay with a slot chosen starts the confirmation screen with the slot, the schedule and
        // the department name as extras.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(RegConfirmActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("11011-2", ((HisTimeIntervalEntity) next.getSerializableExtra("timeInfo")).getId());
        assertEquals(Long.valueOf(11011), ((HisScheduleEntity) next.getSerializableExtra("scheduleInfo")).getId());
        assertEquals("心血管内科", next.getStringExtra("deptInfo"));
    }

    @Test
    public void anotherSchedulesSlotsReplaceTheFirstOnesInThePicker() {
        DoctorDetailActivity screen = open(4);
        book(screen, 0);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.listViewScheduleTime);
        // Picking the third slot of the first schedule and then cancelling sets up the case
        // checked below: a choice made for another schedule.
        list.performItemClick(list.getChildAt(2), 2, 2);
        popup.getContentView().findViewById(R.id.buttonCancel).performClick();

        book(screen, 1);

        // The same popup object is shown again for the second schedule, now with that schedule's
        // slots.
        assertTrue(popup.isShowing());
        assertEquals(Arrays.asList("14:00-14:30", "14:30-15:00"), slots(popup).subList(0, 2));
        // The slot picked for the other schedule is no choice here.
        popup.getContentView().findViewById(R.id.buttonOkay).performClick();
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aScheduleStoppedMeanwhileShowsTheServersWordAndNoLongerLoads() {
        DoctorDetailActivity screen = open(4);
        HisScheduleEntity stopped = new HisScheduleEntity();
        stopped.setId(11013L);
        // getTimeList is called directly with a schedule holding only id 11013, so the server's
        // reply for that schedule decides the outcome.
        screen.getTimeList(stopped);
        Looping.until(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null);

        // The toast shows the server's message text, and the latest dialog is expected to be
        // closed afterwards.
        assertEquals("该排班已停诊", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void followingTheDoctorIsKeptByTheServer() {
        DoctorDetailActivity screen = open(4);
        CheckBox star = screen.findViewById(R.id.textViewStar);
        // The follow box starts unchecked for this doctor.
        assertFalse(star.isChecked());

        star.performClick();
        // A fixed run lets the follow request finish before the screen is opened again.
        Looping.run(500);

        // A second screen reads the follow state afresh, so a checked star there shows the server
        // stored it; open(4) also waits for its schedules first.
        CheckBox again = open(4).findViewById(R.id.textViewStar);
        Looping.until(again::isChecked);
    }
}
