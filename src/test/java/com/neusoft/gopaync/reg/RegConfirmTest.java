/*
 * Drives the registration confirmation screen against a stub server that is started for each test
 * and signed in as one account. The screen is opened with a doctor, hospital, schedule and slot,
 * and the tests go through choosing a medical type and a person to the booking result. Paying at
 * the hospital leads to the appointment detail. Paying online leads to PayOnlineActivity and the
 * insurance wallet, and orderRow reads the order's state from the order list before and after
 * payment. A slot that is already taken is refused with a toast. Looping waits for each
 * asynchronous server reply before the next step.
 */
package com.neusoft.gopaync.reg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.appoint.AppointmentDetailActivity;
import com.neusoft.gopaync.appoint.data.HisRegisterEntity;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.function.doctor.data.HisDoctorEntity;
import com.neusoft.gopaync.function.doctor.data.HisScheduleEntity;
import com.neusoft.gopaync.function.doctor.data.HisTimeIntervalEntity;
import com.neusoft.gopaync.function.hospitallist.data.HisHospitalEntity;
import com.neusoft.gopaync.home.HomeActivity;
import com.neusoft.gopaync.home.OrderManagementActivity;
import com.neusoft.gopaync.insurance.data.PersonInfoEntity;
import com.neusoft.gopaync.payment.medicare.PayInsuranceActivity;
import com.neusoft.gopaync.payment.medicare.PayOnlineActivity;
import com.neusoft.gopaync.payment.medicare.PayResultActivity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import stubserver.StubServer;

/** Booking a time slot for the default person, paid at the hospital or online. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class RegConfirmTest {

    /**
     * Shared by the helpers below to start activities and read started intents.
     */
    private Application app;
    /**
     * Started in setUp and stopped in tearDown, so each test gets its own server.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppServer.start(app);
        // The tests expect this account's default person to be 张明 with id p2001.
        AppServer.signIn(app, "13800138001", "Zm123456");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The confirmation as the doctor screen opens it for a slot, once the person has loaded. */
    private RegConfirmActivity open(long hosId, long deptId, long doctId, long scheduleId, String slotId) {
        // Only the fields set here are filled. The hospital, schedule and slot ids select what the
        // stub server answers, such as paying at the hospital, paying online or an already booked
        // slot.
        HisDoctorEntity doctor = new HisDoctorEntity();
        doctor.setId(doctId);
        doctor.setName("陈建国");
        HisHospitalEntity hospital = new HisHospitalEntity();
        hospital.setId(hosId);
        HisScheduleEntity schedule = new HisScheduleEntity();
        schedule.setId(scheduleId);
        schedule.setHosId(hosId);
        schedule.setDeptId(deptId);
        schedule.setDoctId(doctId);
        schedule.setSeeDate(new Date());
        schedule.setNoon("0");
        schedule.setRegFee(new BigDecimal("20.00"));
        HisTimeIntervalEntity slot = new HisTimeIntervalEntity();
        slot.setId(slotId);
        // Passes the same extra keys the doctor screen uses; the department goes as a plain
        // string, not an entity.
        Intent intent = new Intent(app, RegConfirmActivity.class).putExtra("doctorInfo", doctor)
                .putExtra("hospitalInfo", hospital).putExtra("scheduleInfo", schedule).putExtra("timeInfo", slot)
                .putExtra("deptInfo", "心血管内科");
        RegConfirmActivity screen = Robolectric.buildActivity(RegConfirmActivity.class, intent).setup().get();
        TextView medicalType = screen.findViewById(R.id.textViewMedicalType);
        // Waits for the first medical type to show, which happens only once the person has loaded.
        // The extra 300 ms let the remaining queued work settle.
        Looping.until(() -> "普通门诊".equals(medicalType.getText().toString()));
        Looping.run(300);
        return screen;
    }

    @Test
    public void payingAtTheHospitalBooksAndShowsTheBookingFromTheServer() {
        // Hospital 1, doctor 1101 and slot 11011-1 make a booking that is paid at the hospital.
        RegConfirmActivity screen = open(1, 101, 1101, 11011, "11011-1");
        assertEquals("张明", ((TextView) screen.findViewById(R.id.textViewPerson)).getText().toString());
        screen.findViewById(R.id.layoutMedicalType).performClick();
        ListView types = ShadowDialog.getLatestDialog().findViewById(R.id.lv);
        // Index 1 is the second medical type. The test builds that row's view from the adapter and
        // clicks its button, so the row doesn't need to be on screen.
        types.getAdapter().getView(1, null, types).findViewById(R.id.button).performClick();
        Looping.until(() -> "门诊慢特病".equals(((TextView) screen.findViewById(R.id.textViewMedicalType)).getText().toString()));

        screen.findViewById(R.id.buttonOkay).performClick();
        // The success dialog may not be the latest or showing at first, so all three conditions
        // are checked on each loop.
        Looping.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("预约成功"));
        Dialog success = ShadowDialog.getLatestDialog();

        // The success dialog closes by itself; up to 6000 ms are allowed before the detail screen
        // must have been started.
        Looping.until(() -> !success.isShowing(), 6000);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(AppointmentDetailActivity.class.getName(), next.getComponent().getClassName());
        HisRegisterEntity booking = (HisRegisterEntity) next.getSerializableExtra("HisRegisterEntity");
        // The booking is made for the default person.
        assertEquals("p2001", booking.getPatientId());

        AppointmentDetailActivity detail = Robolectric.buildActivity(AppointmentDetailActivity.class, next).setup().get();
        List<String> shown = java.util.Arrays.asList("处理中", "南昌大学第一附属医院", "心血管内科", "陈建国", "张明", "初诊",
                "门诊慢特病", "到院支付");
        // The detail screen loads from the server, so the test waits for every expected text. The
        // assertion that follows prints everything shown if one text is missing.
        Looping.until(() -> Screens.texts(detail).containsAll(shown));
        List<String> texts = Screens.texts(detail);
        assertTrue(texts.toString(), texts.containsAll(shown));
    }

    @Test
    public void theMedicalTypesFollowThePersonChosenAfterTheFirstLook() {
        RegConfirmActivity screen = open(1, 101, 1101, 11011, "11011-1");
        screen.findViewById(R.id.layoutMedicalType).performClick();
        // Opening and dismissing the type list loads the first person's types, so the test then
        // checks that they are replaced and not kept.
        ShadowDialog.getLatestDialog().dismiss();

        // The person list hands back 王丽, verified meanwhile, whose insurance has other types.
        screen.findViewById(R.id.textViewPerson).performClick();
        PersonInfoEntity wang = new PersonInfoEntity();
        wang.setId("p2002");
        wang.setName("王丽");
        wang.setAuth(true);
        wang.setSiTypeCode("390");
        // Delivers the person list's result as if 王丽 had been picked, on the request the screen
        // had started.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent,
                android.app.Activity.RESULT_OK, new Intent().putExtra("PersonInfoEntity", wang));
        TextView medicalType = screen.findViewById(R.id.textViewMedicalType);
        // Right after the result, the latest dialog is the loading dialog for the new person's
        // types. The test waits for it to close before opening the list.
        Dialog loading = ShadowDialog.getLatestDialog();
        Looping.until(() -> !loading.isShowing());

        screen.findViewById(R.id.layoutMedicalType).performClick();
        ListView types = ShadowDialog.getLatestDialog().findViewById(R.id.lv);
        Button second = types.getAdapter().getView(1, null, types).findViewById(R.id.button);
        // With insurance type 390, the second type is 门诊两病 rather than the 门诊慢特病 of the first
        // person.
        assertEquals("门诊两病", second.getText().toString());
        second.performClick();
        Looping.until(() -> "门诊两病".equals(medicalType.getText().toString()));
    }

    /** The booking is the order that the order list shows and the wallet pays. */
    @Test
    public void payingOnlineGoesToThePayment() {
        // Hospital 2 with slot 20011-1 makes a booking that is paid online.
        RegConfirmActivity screen = open(2, 201, 2001, 20011, "20011-1");

        screen.findViewById(R.id.buttonOkay).performClick();
        // After an online booking the screen hands over to the payment and closes.
        Looping.until(screen::isFinishing);

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PayOnlineActivity.class.getName(), next.getComponent().getClassName());
        HisRegisterEntity booking = (HisRegisterEntity) next.getSerializableExtra("registerEntity");
        // The booking carries payment method 1, and the hospital id travels as the string "2".
        assertEquals(Long.valueOf(1), booking.getPaymentMethod());
        assertEquals("2", next.getStringExtra("hosId"));
        // Before payment, the booking already appears as an order that is waiting to be paid.
        assertTrue(orderRow("赵敏（呼吸内科）").contains("待支付"));

        // The insurance covers the whole fee: the wallet password pays the booking.
        PayOnlineActivity online = Robolectric.buildActivity(PayOnlineActivity.class, next).setup().get();
        Button okay = online.findViewById(R.id.buttonOkay);
        // The button label depends on the server's reply about the fee, so the test waits for the
        // insurance payment label before clicking.
        Looping.until(() -> okay.getText().toString().startsWith("医保支付"));
        okay.performClick();
        // Builds the wallet from the intent that the payment button just started.
        PayInsuranceActivity wallet = Robolectric.buildActivity(PayInsuranceActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        Looping.run(300);
        wallet.findViewById(R.id.textViewPay).performClick();
        // Setting six digits in the first field of the password grid submits the password without
        // any further click.
        ViewGroup grid = ShadowDialog.getLatestDialog().findViewById(R.id.gridPwdView);
        ((EditText) grid.getChildAt(0)).setText("135790");
        // Payment is asynchronous, so the test waits until the result screen has been started.
        Looping.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(PayResultActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Opens the order list again, so the row reflects the state after payment.
        assertTrue(orderRow("赵敏（呼吸内科）").contains("已支付"));
    }

    /** The texts of the row with the text in 订单管理's registrations, as home's tile opens it. */
    private List<String> orderRow(String text) {
        // Builds a new home screen on each call and opens order management with the same function
        // codes its tile uses.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.executeFunc("1", "6", "订单管理");
        OrderManagementActivity orders = Robolectric.buildActivity(OrderManagementActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ViewPager pager = orders.findViewById(R.id.container);
        // The pager's current page is the registrations list. Setting the swipe layout to
        // refreshing starts its load, and the test waits up to 30000 ms for at least one item.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        ((SwipeToLoadLayout) page.getView().findViewById(R.id.swipeLoadView)).setRefreshing(true);
        RecyclerView list = page.getView().findViewById(R.id.swipe_target);
        Looping.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0, 30000);
        Looping.run(200);
        Screens.texts(list);
        // Only rows the RecyclerView has laid out as children are searched; the tall qualifier
        // gives it room for them.
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> row = Screens.texts(list.getChildAt(i));
            if (row.contains(text)) {
                return row;
            }
        }
        // The failure message lists every text of the list, so a missing row shows what was there
        // instead.
        throw new AssertionError(text + " not in " + Screens.texts(list));
    }

    @Test
    public void aSlotBookedMeanwhileIsRefusedWithTheServersWord() {
        // Doctor 1102 with slot 11021-1 is the slot that the stub server reports as already
        // booked.
        RegConfirmActivity screen = open(1, 101, 1102, 11021, "11021-1");

        screen.findViewById(R.id.buttonOkay).performClick();
        Looping.until(() -> ShadowToast.getLatestToast() != null);

        // The toast shows the server's message unchanged.
        assertEquals("该时段已被预约，请选择其他时段", ShadowToast.getTextOfLatestToast());
        // The screen stays open so another slot can be chosen.
        assertTrue(!screen.isFinishing());
    }
}
