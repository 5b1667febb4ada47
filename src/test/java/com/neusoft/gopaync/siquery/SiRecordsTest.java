/*
 * Opens each SI record screen directly, with the single extra a message would give it, while a
 * user is signed in to the stub server. open builds the given activity from an intent that has one
 * string extra. rows waits until three things hold: the result list inside the
 * PullToRefreshListView has the expected count, the screen shows the given texts, and at least one
 * row is laid out. The tests cover the transfer list with its period menu and a detail, a receipt
 * with its items, the contribution list, and the arrears popup followed by its list.
 */
package com.neusoft.gopaync.siquery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshListView;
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

import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/**
 * The SI record screens that SI messages open (MessageDetailAdapter: type 52 transfers, 53 receipt, 54
 * payments, 55 arrears), started with the extras the messages give them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class SiRecordsTest {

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
     * Extra keys differ by screen: the list screens here take AID, and the receipt screen takes
     * id.
     */
    private <T extends Activity> T open(Class<T> type, String key, String value) {
        Intent intent = new Intent(app, type).putExtra(key, value);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The result list once it holds the count of rows and the screen shows the texts. */
    private static ListView rows(Activity activity, int count, String... shown) {
        // count is compared with the adapter's whole count, with no header or footer views taken
        // off.
        ListView rows = ((PullToRefreshListView) activity.findViewById(R.id.listViewResult)).getRefreshableView();
        // The child-count check makes sure rows are laid out, so callers can click them or read
        // them straight away.
        Looping.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == count
                && Screens.texts(activity).containsAll(Arrays.asList(shown)) && rows.getChildCount() > 0);
        return rows;
    }

    @Test
    public void transfersListTheLastThreeMonthsThenAYearAndOpenADetail() {
        SiReceiptsActivity receipts = open(SiReceiptsActivity.class, "AID", "p2001");
        // Three rows fall in the opening period.
        ListView rows = rows(receipts, 3, "个人账户划入", "126.80");
        assertTrue(Screens.texts(receipts).containsAll(Arrays.asList("个人账户划入", "126.80")));

        receipts.findViewById(R.id.textViewSearch).performClick();
        ListView choices = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        // A real row view from the adapter is passed as the clicked view, with position 2 and id
        // 2.
        choices.performItemClick(choices.getAdapter().getView(2, null, choices), 2, 2);   // 近一年
        // No texts are given, so only the count of 5 and laid-out rows are waited for.
        rows(receipts, 5);

        rows.getChildAt(2).performClick();   // two months ago, paid for two months
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SiReceiptDetailActivity.class.getName(), next.getComponent().getClassName());
        SiReceiptDetailActivity detail = Robolectric.buildActivity(SiReceiptDetailActivity.class, next).setup().get();
        List<String> texts = Screens.texts(detail);
        assertTrue(texts.toString(), texts.contains("126.80"));
        // The paid total appears once and the monthly amount twice, once for each month paid:
        // 63.40 × 2 = 126.80.
        assertEquals(texts.toString(), 2, texts.stream().filter("63.40"::equals).count());
    }

    @Test
    public void receiptShowsTheSettlementAndItsItems() {
        // The receipt is chosen by its id, so no period menu or list is involved.
        SiOrderActivity order = open(SiOrderActivity.class, "id", "r7001");
        List<String> shown = Arrays.asList("南昌市第一医院", "阿莫西林胶囊", "血常规检查", "61.40", "1523.60");
        Looping.until(() -> Screens.texts(order).containsAll(shown));
        List<String> texts = Screens.texts(order);
        assertTrue(texts.toString(), texts.containsAll(shown));
    }

    @Test
    public void paymentsListTheContributionsOfTheLastThreeMonths() {
        SiPaycostActivity payments = open(SiPaycostActivity.class, "AID", "p2001");
        // Two contribution rows are expected for the opening period.
        rows(payments, 2, "南昌市某科技有限公司", "6500.00", "130.00");
        List<String> texts = Screens.texts(payments);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("南昌市某科技有限公司", "6500.00", "130.00")));
    }

    @Test
    public void arrearsFirstShowTheTotalOwedThenTheList() {
        SiFlexibleActivity arrears = open(SiFlexibleActivity.class, "AID", "p2001");
        // The total owed appears in a popup before the list, and the list is checked only after
        // the popup's okay button is pressed.
        Looping.until(() -> shadowOf(app).getLatestPopupWindow() != null
                && shadowOf(app).getLatestPopupWindow().isShowing());
        android.view.View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        List<String> texts = Screens.texts(popup);
        assertTrue(texts.toString(), texts.contains("您的应缴金额是1260.50元"));

        popup.findViewById(R.id.buttonOkay).performClick();
        rows(arrears, 2, "420.50", "扣款失败");
        texts = Screens.texts(arrears);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("420.50", "扣款失败")));
    }
}
