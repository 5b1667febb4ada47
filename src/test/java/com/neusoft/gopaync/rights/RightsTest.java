/*
 * Tests each rights statement screen against the stub server with a signed-in account.
 * fromOverview opens RightsPersonActivity, waits for the default person, taps a tile, checks which
 * screen was started, builds it and waits for a given text. preview taps that screen's action bar
 * button and returns the ComInterests the viewer is started with. The consumption and retirement
 * screens are checked to leave out an older record, and each preview must give a statement of its
 * own type. A viewer given a statement the server lacks must close, keep no file and end its
 * download thread.
 */
package com.neusoft.gopaync.rights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.core.util.AppDirUtils;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.rights.data.ComInterests;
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

import java.io.File;

import stubserver.StubServer;

/**
 * Personal rights: from the overview, each statement screen lists the default person's
 * records of its period, and its preview button produces a statement that the viewer then opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class RightsTest {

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

    /** Opens the overview, waits for the default person, taps the tile and starts what it opens. */
    private <T extends Activity> T fromOverview(int tile, Class<T> screen, String shows) {
        RightsPersonActivity overview = Robolectric.buildActivity(RightsPersonActivity.class).setup().get();
        TextView person = overview.findViewById(R.id.textViewPerson);
        // The tile is tapped only after the overview shows the default person.
        Looping.until(() -> "张明".contentEquals(person.getText()));
        overview.findViewById(tile).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Fails if the tile opened a screen other than the expected one.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        Looping.until(() -> Screens.texts(activity).contains(shows));
        return activity;
    }

    /** Taps the preview button and returns the statement the viewer is started with. */
    private ComInterests preview(AppCompatActivity screen) {
        screen.getSupportActionBar().getCustomView().findViewById(R.id.buttonRight).performClick();
        // The statement is produced through the server, so the test peeks until a start is queued
        // and then takes it.
        Looping.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals(RightsViewerActivity.class.getName(), viewer.getComponent().getClassName());
        return (ComInterests) viewer.getSerializableExtra("ComInterests");
    }

    @Test
    public void consumptionListsTheLastThreeMonthsAndProducesAStatement() {
        // Tile 3 opens the consumption screen, and 市第一人民医院 is one of its records.
        RightsConsumeActivity consume = fromOverview(R.id.layoutRight3, RightsConsumeActivity.class, "市第一人民医院");
        // 市中医院 is expected to be absent because consumption lists only the last three months.
        assertFalse(Screens.texts(consume).contains("市中医院"));
        ComInterests statement = preview(consume);
        assertEquals(ComInterests.TYPE_CONSUME, statement.getType());
        // The statement's URL ends with its code, so a code X gives a URL ending in "X.pdf".
        assertTrue(statement.getUrl().endsWith(statement.getCode() + ".pdf"));
    }

    @Test
    public void aStatementTheServerDoesNotHaveIsNeitherShownNorKept() {
        // A statement built by hand whose URL names a file the stub server lacks.
        ComInterests missing = new ComInterests();
        missing.setType(ComInterests.TYPE_CONSUME);
        missing.setUrl("interests/statement/NONE.pdf");
        missing.setPdfName("NONE.pdf");
        RightsViewerActivity viewer = Robolectric.buildActivity(RightsViewerActivity.class,
                new Intent(app, RightsViewerActivity.class).putExtra("ComInterests", missing)).setup().get();
        // The failed download makes the viewer finish on its own.
        Looping.until(viewer::isFinishing);
        // The cached file name is the type's text, an underscore and the PDF name; it must not
        // remain after the failure.
        assertFalse(new File(AppDirUtils.getAppCachePath(app), missing.getTypeStr(app) + "_NONE.pdf").exists());
        // The download's worker thread ends.
        Looping.until(() -> !Looping.threadRuns(RightsViewerActivity.class));
    }

    @Test
    public void inServiceIncomeListsTheEmployerAndProducesAStatement() {
        // Tile 1 opens the in-service screen, which lists the employer.
        RightsOnJobActivity onJob = fromOverview(R.id.layoutRight1, RightsOnJobActivity.class, "南昌市某科技有限公司");
        assertEquals(ComInterests.TYPE_WORK, preview(onJob).getType());
    }

    @Test
    public void retirementIncomeListsTheLastThreeMonthsAndProducesAStatement() {
        // Tile 2 opens the retirement screen, with ¥189.00 as a record inside the period.
        RightsRetireActivity retire = fromOverview(R.id.layoutRight2, RightsRetireActivity.class, "¥189.00");
        // ¥180.00 must not be listed, since retirement income keeps to the last three months.
        assertFalse(Screens.texts(retire).contains("¥180.00"));
        assertEquals(ComInterests.TYPE_RETIREMENT, preview(retire).getType());
    }
}
