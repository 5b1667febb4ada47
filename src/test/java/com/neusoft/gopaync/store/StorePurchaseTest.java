/*
 * Drives the store's purchase screens end to end against the stub backend, with a user signed in
 * before each test. Control passes from screen to screen through next: the current screen records
 * the activity it starts, and next waits for that intent, checks its class and builds the new
 * screen from it, so each step relies on the one before it having started exactly one activity.
 * favouriteTab opens the favourites screen from home and waits for an exact row count, and
 * openFavouriteMedicine builds on it to reach a loaded drug detail. The tests cover a full
 * insurance payment with wrong and right codes, favouriting a drug, a cart deletion surviving
 * pause and resume, a null cart at check-out, and a recycled drug row.
 */
package com.neusoft.gopaync.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopaync.favorite.FavoriteActivity;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.home.HomeActivity;
import com.neusoft.gopaync.store.drugcart.DrugCartActivity;
import com.neusoft.gopaync.store.drugdetail.DrugDetailActivity;
import com.neusoft.gopaync.store.order.OrderResultActivity;
import com.neusoft.gopaync.store.order.OrderSetupActivity;
import com.neusoft.gopaync.store.pay.PayOnlineStoreActivity;
import com.neusoft.gopaync.store.storedetail.StoreMainPageActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** From a favourite medicine to its detail, the cart, the check-out and the medical-insurance payment. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class StorePurchaseTest {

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
     * peekNextStartedActivity only looks, so the wait does not consume the intent;
     * getNextStartedActivity then takes it, and the class check fails the test at once if a
     * different screen was started.
     */
    private <T extends Activity> T next(Class<T> type) {
        Looping.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the id is
     * absent from the layout.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The favourites screen on one tab (2 medicines, 3 pharmacies), its list once it holds the rows. */
    private ListView favouriteTab(int tab, int expectedRows) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The home screen starts favourites itself; the intent it records is what next picks up.
        home.executeFunc("1", "72", "收藏夹");
        FavoriteActivity favourites = next(FavoriteActivity.class);
        ((TabLayout) favourites.findViewById(R.id.tabs)).getTabAt(tab).select();
        ViewPager pager = favourites.findViewById(R.id.container);
        // Lets the tab selection settle so that the page fetched next already has its view;
        // otherwise getView could return null.
        Looping.run(100);
        // Takes the fragment the pager adapter holds at the tab's position, the same page the
        // selected tab shows.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, tab);
        ListView rows = ((PullToRefreshListView) page.getView().findViewById(R.id.listView)).getRefreshableView();
        // ListView.getCount includes headers and footers, so they are subtracted: for example, 1
        // header, 2 favourites and 1 footer give 4 - 1 - 1 = 2. The wait needs the exact count, so
        // a change in the server's data stalls it.
        Looping.until(() -> rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == expectedRows);
        return rows;
    }

    /** The detail screen of the first favourite medicine (阿莫西林胶囊 of 百草堂), once loaded. */
    private DrugDetailActivity openFavouriteMedicine() {
        // Tab 2 holds the favourite medicines, and the test expects 2 of them here.
        ListView rows = favouriteTab(2, 2);
        // Adapter positions start with the headers, so position getHeaderViewsCount() is the first
        // data row; the freshly built row view is clicked directly.
        rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).performClick();

        DrugDetailActivity detail = next(DrugDetailActivity.class);
        // The exact title shows that the detail request has returned, not just that the screen was
        // built.
        Looping.until(() -> text(detail, R.id.textViewDrugTitle).equals("阿莫西林胶囊 0.25g*24粒"));
        return detail;
    }

    @Test
    public void buysAFavouriteMedicineAndPaysWithTheMedicalInsuranceAccount() {
        // The detail is already loaded here, but the coupons and promotions arrive separately, so
        // they are waited for on their own.
        DrugDetailActivity detail = openFavouriteMedicine();
        // The store's two running coupons and the drug's two promotions show.
        Looping.until(() -> detail.findViewById(R.id.layoutCoupons).getVisibility() == View.VISIBLE
                && Screens.texts(detail).contains("本店满 50 元减 5 元"));

        // Adding puts one unit in the cart, and the badge count reaching 1 shows that the cart
        // update has come back.
        detail.findViewById(R.id.buttonDetailAdd).performClick();
        Looping.until(() -> text(detail, R.id.textViewDrugcartCount).equals("1"));
        // Opening the cart before the badge reads 1 could show a cart without the drug.
        detail.findViewById(R.id.buttonDetailDrugcart).performClick();

        DrugCartActivity cart = next(DrugCartActivity.class);
        Looping.until(() -> Screens.texts(cart).contains("阿莫西林胶囊 0.25g*24粒"));
        // Settling the cart leads to order setup, which next checks by class.
        cart.findViewById(R.id.buttonSettle).performClick();

        // Order setup loads the default address and insurance type asynchronously, so both fields
        // are waited for before submitting.
        OrderSetupActivity setup = next(OrderSetupActivity.class);
        // The default address and the first insurance type are chosen; it pays online.
        Looping.until(() -> text(setup, R.id.textViewAddressName).equals("张明")
                && text(setup, R.id.textViewOrg).equals("城镇职工基本医疗保险"));
        setup.findViewById(R.id.buttonOrderSubmit).performClick();

        // The payment screen is ready once the PIN area shows and the order total is filled in;
        // only then is the form entered.
        PayOnlineStoreActivity pay = next(PayOnlineStoreActivity.class);
        Looping.until(() -> pay.findViewById(R.id.layoutPIN).getVisibility() == View.VISIBLE
                && !text(pay, R.id.textViewOrderTotcost).isEmpty());
        ((EditText) pay.findViewById(R.id.textViewSMS)).setText("123456");
        ((EditText) pay.findViewById(R.id.textViewPIN)).setText("000000");
        // A wrong PIN with any SMS code is refused with a toast.
        pay.findViewById(R.id.buttonOkay).performClick();
        Looping.until(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // Refusal must not move on, so no screen may have been started.
        assertEquals(null, shadowOf(app).peekNextStartedActivity());

        // The right PIN with a code that was never sent is refused too; the code sent to the phone pays.
        ((EditText) pay.findViewById(R.id.textViewPIN)).setText("135790");
        // Now the PIN is right but the SMS code was never sent, and the check falls on the code.
        pay.findViewById(R.id.buttonOkay).performClick();
        Looping.until(() -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // Asks the server to send a code to the signed-in phone; the test then reads back what the
        // stub server recorded for that number.
        pay.findViewById(R.id.buttonSend).performClick();
        Looping.until(() -> server.lastSmsCode("13800138001") != null);
        ((EditText) pay.findViewById(R.id.textViewSMS)).setText(server.lastSmsCode("13800138001"));
        // With the sent code and the right PIN the payment goes through and the result screen
        // starts.
        pay.findViewById(R.id.buttonOkay).performClick();
        OrderResultActivity result = next(OrderResultActivity.class);
        // The message argument prints every text on the result screen if the success string is
        // missing.
        assertTrue(Screens.texts(result).toString(),
                Screens.texts(result).contains(app.getString(R.string.activity_payonline_success)));
    }

    @Test
    public void favouritesADrugFoundOnAFavouritePharmacysPage() {
        // Tab 3 holds the favourite pharmacies, with one row expected.
        ListView shops = favouriteTab(3, 1);
        shops.getAdapter().getView(shops.getHeaderViewsCount(), null, shops).performClick();
        // Clicking the pharmacy row opens its main page, whose drug list loads separately.
        StoreMainPageActivity store = next(StoreMainPageActivity.class);
        ListView drugs = ((PullToRefreshListView) store.findViewById(R.id.listView)).getRefreshableView();
        // The header row, then 阿莫西林胶囊 and 维生素C片 side by side.
        Looping.until(() -> drugs.getAdapter().getCount() - drugs.getHeaderViewsCount() - drugs.getFooterViewsCount() == 3);
        // Position header+1 skips the page's own header row and reaches the first row of drugs,
        // which holds two drugs side by side; the second half of that row is 维生素C片.
        drugs.getAdapter().getView(drugs.getHeaderViewsCount() + 1, null, drugs)
                .findViewById(R.id.secondDrugItemLayout).performClick();

        DrugDetailActivity detail = next(DrugDetailActivity.class);
        // The detail must be loaded before the favourite box is ticked, or the box may act on an
        // empty drug.
        Looping.until(() -> text(detail, R.id.textViewDrugTitle).equals("维生素C片 0.1g*100片"));
        ((android.widget.CheckBox) detail.findViewById(R.id.buttonDetailFavorite)).setChecked(true);
        // Ticking the box fires its listener, which sends the favourite to the server; the pause
        // gives that request time before favourites are reopened.
        Looping.run(500);

        // The medicine tab now expects 3 rows, one more than the 2 seen before favouriting.
        ListView medicines = favouriteTab(2, 3);
        assertTrue(Screens.texts(medicines).toString(), Screens.texts(medicines).contains("维生素C片 0.1g*100片"));
    }

    @Test
    public void aDrugDeletedInEditModeStaysDeletedAfterThePagePausesAndResumes() {
        // Starts from the same loaded favourite drug as the purchase test.
        DrugDetailActivity detail = openFavouriteMedicine();
        detail.findViewById(R.id.buttonDetailAdd).performClick();
        Looping.until(() -> text(detail, R.id.textViewDrugcartCount).equals("1"));
        detail.findViewById(R.id.buttonDetailDrugcart).performClick();
        // Built by hand instead of through next so that the controller is kept and the cart can be
        // paused and resumed later.
        Looping.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        ActivityController<DrugCartActivity> controller = Robolectric.buildActivity(DrugCartActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        DrugCartActivity cart = controller.get();
        Looping.until(() -> Screens.texts(cart).contains("阿莫西林胶囊 0.25g*24粒"));

        // 编辑, select all, 删除: the drug leaves the list.
        View edit = cart.getSupportActionBar().getCustomView().findViewById(R.id.buttonRight);
        // In the cart's title bar this button toggles edit mode; in edit mode the settle button
        // deletes the selected drugs instead of checking out.
        edit.performClick();
        cart.findViewById(R.id.textViewSelectAll).performClick();
        cart.findViewById(R.id.buttonSettle).performClick();
        // The deletion is local to the list at this point; the short run lets the list redraw
        // before it is checked.
        Looping.run(100);
        assertFalse(Screens.texts(cart).contains("阿莫西林胶囊 0.25g*24粒"));

        // The user steps away and comes back, then taps 完成, which uploads the cart.
        controller.pause().resume();
        // The pause and resume have to leave the deletion in place, so the edit state and the list
        // must survive onResume.
        Looping.run(500);
        // The second click on the same button leaves edit mode, and that is when the cart is
        // uploaded.
        edit.performClick();
        Looping.run(1000);
        assertFalse(Screens.texts(cart).toString(), Screens.texts(cart).contains("阿莫西林胶囊 0.25g*24粒"));

        // Opened anew, the cart shows what the server kept.
        DrugCartActivity again = Robolectric.buildActivity(DrugCartActivity.class).setup().get();
        // A non-empty total price marks a cart that has been loaded from the server, so the check
        // that follows reads the server's copy.
        Looping.until(() -> !text(again, R.id.textViewTotalPrice).isEmpty());
        assertFalse(Screens.texts(again).toString(), Screens.texts(again).contains("阿莫西林胶囊 0.25g*24粒"));
    }

    @Test
    public void checkOutWithNoCartClosesWithAMessageInsteadOfCrashing() {
        // As the cart screen starts it when the server answers the cart view with an empty body: the cart it passes on is null.
        Bundle bundle = new Bundle();
        // A null value is stored under the key, so the screen finds the key present but the cart
        // null.
        bundle.putSerializable("CartViewData", null);
        Intent intent = new Intent(app, OrderSetupActivity.class).putExtras(bundle);

        // Only create() is run, because the screen finishes inside onCreate and later lifecycle
        // steps are not needed.
        OrderSetupActivity setup = Robolectric.buildActivity(OrderSetupActivity.class, intent).create().get();

        assertTrue(setup.isFinishing());
        // The toast tells the user why the screen closed; it must be the settle-error string
        // itself.
        assertEquals(app.getString(R.string.fragment_drugcart_settle_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRecycledDrugRowShowsNoPriceForADrugWithoutACityPrice() {
        // Reaches the same pharmacy page as the favouriting test.
        ListView shops = favouriteTab(3, 1);
        shops.getAdapter().getView(shops.getHeaderViewsCount(), null, shops).performClick();
        StoreMainPageActivity store = next(StoreMainPageActivity.class);
        ListView drugs = ((PullToRefreshListView) store.findViewById(R.id.listView)).getRefreshableView();
        // The header row, 阿莫西林胶囊 | 维生素C片, then 布洛芬缓释胶囊 | 感冒灵颗粒 (no city price).
        Looping.until(() -> drugs.getAdapter().getCount() - drugs.getHeaderViewsCount() - drugs.getFooterViewsCount() == 3);
        // With a null convertView the adapter inflates a fresh row view, which becomes the one
        // recycled below.
        View row = drugs.getAdapter().getView(drugs.getHeaderViewsCount() + 1, null, drugs);
        assertEquals("维生素C片 0.1g*100片", ((TextView) row.findViewById(R.id.textViewDrugItemName2)).getText().toString());
        // The fresh row carries 维生素C片's price, so the recycled check below can tell a stale price
        // from a cleared one.
        assertEquals("6.80", ((TextView) row.findViewById(R.id.textViewDrugItemPrice2)).getText().toString());

        // Scrolling on, the list hands that row's view to the next row.
        View recycled = drugs.getAdapter().getView(drugs.getHeaderViewsCount() + 2, row, drugs);

        // Passing row as convertView makes the adapter refill the same views for the next pair of
        // drugs.
        assertEquals("感冒灵颗粒 10g*9袋", ((TextView) recycled.findViewById(R.id.textViewDrugItemName2)).getText().toString());
        // 感冒灵颗粒 has no city price, so the field must be emptied; a leftover 6.80 from the reused
        // view would fail here.
        assertEquals("", ((TextView) recycled.findViewById(R.id.textViewDrugItemPrice2)).getText().toString());
    }
}
