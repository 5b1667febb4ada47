/*
 * Opens OrderManagementActivity the way the home tile does, through executeFunc "1"/"6" on a
 * signed-in HomeActivity. It builds the screen from the launched intent and reads each tab's
 * orders from the stub server. shownList takes the fragment behind the pager's current page,
 * starts a pull-to-refresh on it and returns its list. rows then waits for entries and returns
 * their texts. Each tab switch selects a TabLayout tab and calls shownList again, because every
 * tab has its own page and list.
 */
package com.neusoft.gopaync.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.function.account.LoginModel;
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

/** The order management screen reached from the home tile "订单管理". */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class OrderManagementTest {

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

    private OrderManagementActivity openFromHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The tile launches synchronously, so the intent is taken at once and checked to target
        // the order screen.
        home.executeFunc("1", "6", "订单管理");
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(OrderManagementActivity.class.getName(), next.getComponent().getClassName());
        // Built from the launched intent, so the screen sees the extras the tile set.
        return Robolectric.buildActivity(OrderManagementActivity.class, next).setup().get();
    }

    /** The order list of the page the pager shows now. */
    private static RecyclerView shownList(OrderManagementActivity orders) {
        ViewPager pager = orders.findViewById(R.id.container);
        // Asks the adapter for the fragment at the current position; its view must already exist,
        // because the next lines read from it.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        // Pulls the list down once its page is on screen: a load answered before the page had its
        // views is dropped.
        ((SwipeToLoadLayout) page.getView().findViewById(R.id.swipeLoadView)).setRefreshing(true);
        return page.getView().findViewById(R.id.swipe_target);
    }

    private static List<String> rows(RecyclerView list) {
        // Polls for up to 30000 ms for the first row, then runs 200 ms more so the rest draw.
        Looping.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0, 30000);
        Looping.run(200);
        return Screens.texts(list);
    }

    @Test
    public void listsEachKindOfOrderOfThePersonsInItsTab() {
        OrderManagementActivity orders = openFromHome();

        // The first tab lists registrations, one row per doctor and department.
        List<String> registrations = rows(shownList(orders));
        assertTrue(registrations.toString(), registrations.contains("刘慧（眼科）"));
        assertTrue(registrations.toString(), registrations.contains("孙强（心血管内科）"));

        ((TabLayout) orders.findViewById(R.id.tabs)).getTabAt(1).select();
        // Selecting tab 1 makes its page current, so shownList now refreshes and returns the bills
        // list.
        List<String> bills = rows(shownList(orders));
        // A bill row shows its first item and a count; for example, 等3项 marks a bill of three
        // items.
        assertTrue(bills.toString(), bills.contains("阿托伐他汀钙片 等3项"));
        // A bill is an order, which 去支付 can pay, once the user confirmed it; not before.
        assertFalse(bills.toString(), bills.contains("血常规 等2项"));

        ((TabLayout) orders.findViewById(R.id.tabs)).getTabAt(2).select();
        // The third tab lists scanned orders by item name.
        List<String> scans = rows(shownList(orders));
        assertTrue(scans.toString(), scans.contains("维生素C片"));
    }

    @Test
    public void aScreenLeftBeforeItsOrdersArriveIgnoresThem() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.executeFunc("1", "6", "订单管理");
        // The launch is taken at once, as in openFromHome.
        Intent next = shadowOf(app).getNextStartedActivity();
        // Left at once: its first load (sent on resume) is answered after the screen is gone.
        Robolectric.buildActivity(OrderManagementActivity.class, next)
                .create().start().postCreate(null).resume().pause().stop().destroy();
        // Runs 2 s so the answer to the first load arrives after destroy. The test passes if that
        // late answer throws nothing.
        Looping.run(2000);
    }
}
