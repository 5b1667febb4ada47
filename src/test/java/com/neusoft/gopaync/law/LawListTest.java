/*
 * Checks the law and policy list for a saved current city, then the detail page of one policy.
 * Before each test the setup starts the stub server and saves the city; after each test the server
 * is stopped. The test waits for the category tabs and the rows to load, and then switches to the
 * third tab. It taps that tab's one policy and starts the detail screen from the intent the tap
 * recorded. It then checks the detail title, the URL the web view loaded and the text of that
 * page.
 */
package com.neusoft.gopaync.law;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.city.data.AreaEntity;
import com.neusoft.gopaync.city.info.CityPrefs;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopaync.testsupport.AppServer;
import com.neusoft.gopaync.testsupport.H5Bridge;
import com.neusoft.gopaync.testsupport.Looping;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The current city's laws and policies, by category, and one policy's page. */
@RunWith(RobolectricTestRunner.class)
public class LawListTest {

    private Application app;
    private StubServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The server is started before the city is saved, so each test runs against a fresh stub.
        server = AppServer.start(app);
        AreaEntity city = new AreaEntity();
        // This code and name become the current city the list screen works from; the tab and row
        // counts asserted below depend on what the stub returns for it.
        city.setCode("360100");
        city.setName("南昌市");
        CityPrefs.saveCity(app, city);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The refreshable list counts header and footer views in getCount, so they are subtracted; for
     * example, 3 items with one header and no footer gives 2 policy rows.
     */
    private static int rowCount(ListView rows) {
        return rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount();
    }

    /**
     * Adapter positions start after the headers, so row i is position headerCount + i; a null
     * convertView makes the adapter build a new view rather than reuse a visible one.
     */
    private static View row(ListView rows, int i) {
        return rows.getAdapter().getView(rows.getHeaderViewsCount() + i, null, rows);
    }

    private static String title(View view) {
        return ((TextView) view.findViewById(R.id.textViewName)).getText().toString();
    }

    @Test
    public void listsByCategoryAndOpensAPolicy() throws Exception {
        LawListActivity screen = Robolectric.buildActivity(LawListActivity.class).setup().get();
        ListView rows = ((PullToRefreshListView) screen.findViewById(R.id.lawListView)).getRefreshableView();
        RadioGroup tabs = screen.findViewById(R.id.radioGroupType);
        // Tabs and rows arrive asynchronously, so the test waits for both: three tabs and two rows
        // on the first tab.
        Looping.until(() -> tabs.getChildCount() == 3 && rowCount(rows) == 2);
        assertEquals("异地就医", ((RadioButton) tabs.getChildAt(2)).getText().toString());
        assertEquals("城镇职工基本医疗保险门诊统筹办法", title(row(rows, 0)));

        // A category tab lists only that category's policies.
        tabs.check(tabs.getChildAt(2).getId());
        Looping.until(() -> rowCount(rows) == 1);

        // The tap only records the intent, and getNextStartedActivity removes it from the queue,
        // so the detail screen is built by hand from that same intent.
        row(rows, 0).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(LawDetailActivity.class.getName(), open.getComponent().getClassName());
        LawDetailActivity detail = Robolectric.buildActivity(LawDetailActivity.class, open).setup().get();
        assertEquals("异地就医直接结算经办规程", title(detail.findViewById(android.R.id.content)));
        String page = shadowOf((WebView) detail.findViewById(R.id.webViewDetail)).getLastLoadedUrl();
        // The page URL is built from the stub server's base and ends in the id of the policy that
        // was tapped.
        assertEquals(server.baseUrl() + "/policies/v1.0/getcotent/102.action", page);
        assertTrue(H5Bridge.fetch(page).contains("在就医地联网定点医疗机构发生的住院费用直接结算"));
    }
}
