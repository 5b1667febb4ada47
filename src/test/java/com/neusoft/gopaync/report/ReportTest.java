/*
 * Walks from the home tile to the report list of the default person and into each kind of report,
 * with a stub server and a signed-in account for each test. reports waits for four data rows,
 * click taps a row by its adapter position, and next waits for the next started activity, checks
 * its class and takes it. Lab reports open ReportDetailActivity, a scanned report opens
 * ReportDetailPicActivity with a data URL, and an exam report opens ReportExamineActivity and then
 * the photo viewer. A report that is not out yet opens nothing. One test also checks that the
 * hospital chooser's title row can't be tapped.
 */
package com.neusoft.gopaync.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.ui.PhotoViewActivity;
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

import java.util.List;

import stubserver.StubServer;

/** The default person's lab and exam reports, reached from the home tile "报告查询". */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class ReportTest {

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
     * Waits until a start is queued and then removes it from the queue, so the next call sees the
     * following start.
     */
    private Intent next(Class<?> expected) {
        Looping.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The report rows, once the list has loaded. */
    private ListView reports() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Uses the function codes of the "报告查询" tile.
        home.executeFunc("1", "4", "报告查询");
        ReportListActivity list = Robolectric.buildActivity(ReportListActivity.class,
                next(ReportListActivity.class)).setup().get();
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.reportListView)).getRefreshableView();
        // Headers and footers of the pull-to-refresh list count as rows, so they are subtracted;
        // the stub server returns four reports.
        Looping.until(() -> rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 4);
        return rows;
    }

    private static void click(ListView rows, int row) {
        // Adding the header count makes row 0 the first report. The view comes fresh from the
        // adapter, so the row doesn't need to be laid out.
        rows.getAdapter().getView(rows.getHeaderViewsCount() + row, null, rows).performClick();
    }

    @Test
    public void showsTheResultRowsOfALabReport() {
        // Row 0 is a lab report; its rows are passed in the intent.
        click(reports(), 0);

        Intent intent = next(ReportDetailActivity.class);
        ReportDetailActivity detail = Robolectric.buildActivity(ReportDetailActivity.class, intent).setup().get();
        // The rows come with the intent, so a short run is enough and no server reply is awaited.
        Looping.run(100);
        List<String> texts = Screens.texts(detail);
        assertTrue(texts.toString(), texts.contains("LIS20251210001") && texts.contains("白细胞计数")
                && texts.contains("红细胞计数"));

        // Opened without the rows, the screen asks the server for them.
        ReportDetailActivity loaded = Robolectric.buildActivity(ReportDetailActivity.class,
                new Intent(intent).putExtra("ReportDetailList", (java.io.Serializable) null)).setup().get();
        // Without the passed rows the screen must load them, so here the test waits for a
        // server-fed text.
        Looping.until(() -> Screens.texts(loaded).contains("红细胞计数"));

        // Opened without the report, the screen closes.
        Intent bare = new Intent(intent);
        // A copy of the intent without the report entity makes the screen finish during setup.
        bare.removeExtra("ReportEntity");
        assertTrue(Robolectric.buildActivity(ReportDetailActivity.class, bare).setup().get().isFinishing());
    }

    @Test
    public void theHospitalChooserTakesHospitalsButNotItsTitles() {
        // Opens the chooser for report lookup for person p2001.
        Intent intent = new Intent(app, com.neusoft.gopaync.hospital.HospitalRecentListActivity.class)
                .putExtra("currentAid", "p2001").putExtra("openType", "report");
        android.app.Activity chooser = Robolectric.buildActivity(
                com.neusoft.gopaync.hospital.HospitalRecentListActivity.class, intent).setup().get();
        android.support.v7.widget.RecyclerView rows = chooser.findViewById(R.id.swipe_target);
        // More than two children means the title row and at least one hospital row are laid out.
        Looping.until(() -> rows.getChildCount() > 2);
        Looping.run(200);

        // Child 0 is the title row, which is not clickable; child 1 is a hospital row, which is.
        assertFalse(rows.getChildAt(0).findViewById(R.id.layoutRoot).isClickable());
        assertTrue(rows.getChildAt(1).findViewById(R.id.layoutRoot).isClickable());
    }

    @Test
    public void opensAnExamReportAndAScannedReportAndNotOneNotYetOut() {
        ListView rows = reports();

        // Row 3 is a report not yet out; after 300 ms no screen has been started.
        click(rows, 3);
        Looping.run(300);
        assertNull(shadowOf(app).getNextStartedActivity());

        // Row 1 is a scanned report; its image travels as a PNG data URL in the extra.
        click(rows, 1);
        assertTrue(next(ReportDetailPicActivity.class).getStringExtra("ReportDetailExt")
                .startsWith("data:image/png;base64,"));

        click(rows, 2);
        ReportExamineActivity exam = Robolectric.buildActivity(ReportExamineActivity.class,
                next(ReportExamineActivity.class)).setup().get();
        Looping.until(() -> Screens.texts(exam).contains("双肺未见明显实质性病变"));
        // The view button opens the exam image, whose URL ends with the report's id.
        exam.findViewById(R.id.buttonView).performClick();
        assertTrue(next(PhotoViewActivity.class).getStringExtra("PhotoViewUrl")
                .endsWith("report-PACS20251212002"));
    }
}
