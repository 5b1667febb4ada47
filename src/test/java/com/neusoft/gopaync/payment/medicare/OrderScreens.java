package com.neusoft.gopaync.payment.medicare;

import com.neusoft.gopaync.testsupport.AppServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.home.HomeActivity;
import com.neusoft.gopaync.home.OrderManagementActivity;
import com.neusoft.gopaync.testsupport.Looping;
import com.neusoft.gopaync.testsupport.Screens;

import org.robolectric.Robolectric;

/** The steps a user takes to reach an order's payment: sign in, open 订单管理, press 支付 on a row. */
final class OrderScreens {

    static final int REGISTRATIONS = 0;
    static final int CLINIC_BILLS = 1;

    private OrderScreens() {
    }

    static void signIn(Application app) throws Exception {
        AppServer.signIn(app, "13800138001", "Zm123456");
    }

    /** Opens 订单管理 from the home tile and shows the tab. */
    static OrderManagementActivity openOrders(Application app, int tab) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.executeFunc("1", "6", "订单管理");
        Intent next = shadowOf(app).getNextStartedActivity();
        OrderManagementActivity orders = Robolectric.buildActivity(OrderManagementActivity.class, next).setup().get();
        ((TabLayout) orders.findViewById(R.id.tabs)).getTabAt(tab).select();
        return orders;
    }

    /** The row of the shown list that has the text, once the list has loaded. */
    static View row(OrderManagementActivity orders, String text) {
        ViewPager pager = orders.findViewById(R.id.container);
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        RecyclerView list = page.getView().findViewById(R.id.swipe_target);
        // Pulls the list down once its page is on screen: a load answered before the page had its
        // views is dropped.
        ((SwipeToLoadLayout) page.getView().findViewById(R.id.swipeLoadView)).setRefreshing(true);
        Looping.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0, 30000);
        Looping.run(200);
        Screens.texts(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not in " + Screens.texts(list));
    }

    /** Presses 支付 on the row with the text and returns the screen that starts. */
    static Intent pay(Application app, int tab, String rowText) {
        View row = row(openOrders(app, tab), rowText);
        row.findViewById(R.id.buttonPay).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    /** The next activity started, which must be of the class. */
    static Intent next(Application app, Class<? extends Activity> type) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }
}
