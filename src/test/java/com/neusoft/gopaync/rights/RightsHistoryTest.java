/*
 * Checks the statement history against the stub server with a signed-in account. The first test
 * produces an in-service statement on RightsOnJobActivity and keeps the code of the ComInterests
 * the viewer would get. It then opens the history from the overview's action bar button, waits for
 * that code and taps the first row to start RightsViewerActivity with the same statement. The
 * second test shares a statement the server doesn't have and checks that the history closes, no
 * PDF is left in the cache and the download thread ends.
 */
package com.neusoft.gopaync.rights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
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
 * Past statements: a statement produced on a rights screen is listed in the history, which
 * opens it in the viewer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class RightsHistoryTest {

    /**
     * Used to start activities and read the intents they start.
     */
    private Application app;
    /**
     * Started for each test and stopped in tearDown.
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

    @Test
    public void theHistoryListsTheProducedStatementAndOpensIt() {
        RightsPersonActivity overview = Robolectric.buildActivity(RightsPersonActivity.class).setup().get();
        TextView person = overview.findViewById(R.id.textViewPerson);
        // Waits for the default person before tapping a tile, so the screen it opens belongs to
        // 張明's data as loaded.
        Looping.until(() -> "张明".contentEquals(person.getText()));
        // Tile 1 opens the in-service income statement screen.
        overview.findViewById(R.id.layoutRight1).performClick();
        RightsOnJobActivity onJob = Robolectric.buildActivity(RightsOnJobActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        Looping.until(() -> Screens.texts(onJob).contains("南昌市某科技有限公司"));
        // The preview button is in the action bar's custom view. Producing the statement goes
        // through the server, so the test waits for the viewer to be started.
        onJob.getSupportActionBar().getCustomView().findViewById(R.id.buttonRight).performClick();
        Looping.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The viewer isn't built; only the code of the produced statement is kept, to find it in
        // the history.
        String code = ((ComInterests) shadowOf(app).getNextStartedActivity().getSerializableExtra("ComInterests")).getCode();

        // The overview's own action bar button opens the history.
        overview.getSupportActionBar().getCustomView().findViewById(R.id.buttonRight).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(RightsHistoryActivity.class.getName(), intent.getComponent().getClassName());
        RightsHistoryActivity history = Robolectric.buildActivity(RightsHistoryActivity.class, intent).setup().get();
        // The history loads from the server, and the produced statement appears under its code.
        Looping.until(() -> Screens.texts(history).contains(code));

        ListView list = history.findViewById(android.R.id.list);
        // The first child past the headers is the first history row. getChildAt only reaches rows
        // that have been laid out.
        list.getChildAt(list.getHeaderViewsCount()).performClick();
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals(RightsViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(code, ((ComInterests) viewer.getSerializableExtra("ComInterests")).getCode());
    }

    @Test
    public void aStatementTheServerDoesNotHaveIsNeitherSharedNorKept() {
        // The history is built without extras; shareLow is called on it directly.
        RightsHistoryActivity history = Robolectric.buildActivity(RightsHistoryActivity.class).setup().get();
        ComInterests missing = new ComInterests();
        missing.setType(ComInterests.TYPE_CONSUME);
        missing.setUrl("interests/statement/NONE.pdf");
        missing.setPdfName("NONE.pdf");
        // The statement's URL names a file the stub server doesn't have, so the download fails.
        history.shareLow(missing);
        Looping.until(history::isFinishing);
        // The cached file name is the type's text, an underscore and the PDF name; after a failed
        // download it must not exist.
        assertFalse(new File(AppDirUtils.getAppCachePath(app), missing.getTypeStr(app) + "_NONE.pdf").exists());
        // The download's worker thread ends.
        Looping.until(() -> !Looping.threadRuns(RightsHistoryActivity.class));
    }
}
