/*
 * Robolectric tests that run the coupon screens against the stub server with a signed-in user,
 * which setUp starts and signs in before each test and tearDown stops after it. openCouponCenter
 * walks from the home screen to the coupon centre and waits until the available tab's label shows
 * an expected count. next takes the activity that a click started and builds it with the same
 * intent. The claim test takes a coupon from a store's list and expects that count to rise from
 * one to two.
 */
package com.neusoft.gopaync.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.RadioButton;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopaync.function.account.LoginModel;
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

import stubserver.StubServer;

/** The user's coupons by status (Me → coupons) and claiming a pharmacy's coupons. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class CouponTest {

    private Application app;
    /**
     * Started in setUp and stopped in tearDown, so each test gets its own server.
     */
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
     * Waits until an activity has been started on the application, takes that intent off the queue
     * and checks it names the expected class. It then builds that class through its lifecycle with
     * the same intent, so the new screen gets the extras the click put there.
     */
    private <T extends Activity> T next(Class<T> type) {
        Looping.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Me → 我的优惠券, once the counts are in. */
    private CouponCenterActivity openCouponCenter(String available) {
        // Selecting tab 2 and running the looper lets the pager make that page before its fragment
        // is looked up at the same position.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(2).select();
        ViewPager pager = home.findViewById(R.id.viewPager);
        Looping.run(100);
        Fragment mine = (Fragment) pager.getAdapter().instantiateItem(pager, 2);
        mine.getView().findViewById(R.id.layoutCouponCenter).performClick();
        CouponCenterActivity center = next(CouponCenterActivity.class);
        RadioButton tab = center.findViewById(R.id.radioButtonAvailable);
        // The label carries the count of unused coupons, so waiting for an exact text such as
        // 未使用(1) waits for the server's counts and not only for the layout.
        Looping.until(() -> tab.getText().toString().equals(available));
        return center;
    }

    /**
     * Both coupon lists are pull-to-refresh wrappers; the inner ListView holds the rows, with the
     * pull header at position 0.
     */
    private static ListView rows(Activity activity, int id) {
        return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
    }

    @Test
    public void listsTheUsersCouponsByStatus() {
        CouponCenterActivity center = openCouponCenter("未使用(1)");
        ListView list = rows(center, R.id.couponlistListView);
        Looping.until(() -> Screens.texts(list).contains("仁和满50减10元券"));

        ((RadioButton) center.findViewById(R.id.radioButtonUsed)).setChecked(true);
        // The used tab reuses the same list view, so the unused coupon leaving it shows that tab's
        // data has arrived; its label then reads a count of zero.
        Looping.until(() -> !Screens.texts(list).contains("仁和满50减10元券"));
        assertEquals("已使用(0)", ((RadioButton) center.findViewById(R.id.radioButtonUsed)).getText().toString());
    }

    @Test
    public void claimedCouponShowsAmongTheUsersCoupons() {
        // As the cart's store strip starts it.
        Intent intent = new Intent(app, GetCouponsActivity.class).putExtra("storeid", "701");
        GetCouponsActivity claim = Robolectric.buildActivity(GetCouponsActivity.class, intent).setup().get();
        ListView list = rows(claim, R.id.couponsListView);
        // Waits for the store's coupons to load before clicking, since a click on an empty list
        // would claim nothing.
        Looping.until(() -> Screens.texts(list).contains("百草堂满30减5元券"));

        // Row 1 is the first coupon (the pull header is row 0).
        list.performItemClick(null, 1, 0);
        // The success toast is the only sign that the claim finished; opening the centre earlier
        // could read the old count.
        Looping.until(() -> app.getString(R.string.activity_coupon_getcoupons_success).equals(ShadowToast.getTextOfLatestToast()));

        // The claimed coupon is added to the one the user already had, so the available count
        // should read two.
        CouponCenterActivity center = openCouponCenter("未使用(2)");
        ListView mine = rows(center, R.id.couponlistListView);
        Looping.until(() -> Screens.texts(mine).contains("百草堂满30减5元券"));
        // The coupon held before the claim must still be listed next to the new one.
        assertTrue(Screens.texts(mine).contains("仁和满50减10元券"));
    }
}
