/*
 * Drives the hospital search flow in Robolectric against a stub server that is started before each
 * test and stopped after it. openFromHospitalList goes from the home screen's function entry,
 * through the hospital list's action-bar button, to SearchActivity. search types a keyword and
 * fires the search action. The test then follows each started intent in turn: search results, a
 * department row, and that department's doctor list, checking the texts shown on each screen.
 * Started intents are taken from the application shadow's queue, so each step reads its intent
 * before the next click queues another.
 */
package com.neusoft.gopaync.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopaync.doctor.DoctorListFilterActivity;
import com.neusoft.gopaync.home.HomeActivity;
import com.neusoft.gopaync.hospital.HospitalListActivity;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** Searching from the hospital list, the grouped results, and a department's doctors. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class SearchTest {

    /**
     * Application whose shadow records the activity starts that the screens request; every
     * navigation check reads from it.
     */
    private Application app;
    private StubServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A new stub server is started for each test, and tearDown stops it.
        server = AppServer.start(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private SearchActivity openFromHospitalList() {
        // executeFunc with these arguments opens the hospital list, but only as a queued intent,
        // so the list activity is built by hand from that intent on the next lines.
        Robolectric.buildActivity(HomeActivity.class).setup().get().executeFunc("1", "1", "预约挂号");
        Intent list = shadowOf(app).getNextStartedActivity();
        HospitalListActivity hospitals = Robolectric.buildActivity(HospitalListActivity.class, list).setup().get();
        // The search button sits in the action bar's custom view, not in the content layout, so it
        // is looked up there.
        hospitals.getSupportActionBar().getCustomView().findViewById(R.id.imageViewBtn).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        // Built from the captured intent so that any extras the hospital list set reach
        // SearchActivity.
        return Robolectric.buildActivity(SearchActivity.class, next).setup().get();
    }

    private static void search(SearchActivity screen, String keyword) {
        // The input also lives in the action bar's custom view.
        AutoCompleteTextView input = screen.getSupportActionBar().getCustomView()
                .findViewById(R.id.autoCompleteTextViewSearch);
        input.setText(keyword);
        // Setting the text alone does not search; onEditorAction with IME_ACTION_SEARCH is the
        // step that submits the keyword, as a keyboard's search key would.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void aKeywordFindsDoctorsAndDepartmentsAndADepartmentListsItsDoctors() {
        SearchActivity screen = openFromHospitalList();
        search(screen, "心血管");
        // The results screen starts only after the search answers, so this waits with peek, which
        // leaves the intent queued for the next line to take.
        Looping.until(() -> shadowOf(app).peekNextStartedActivity() != null);

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), next.getComponent().getClassName());
        SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class, next).setup().get();
        Looping.until(() -> Screens.texts(results).containsAll(Arrays.asList("孙强", "心血管内科")));
        List<String> texts = Screens.texts(results);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("孙强", "心血管内科")));
        // The hospital section must stay hidden for this keyword, while doctors and departments
        // show.
        assertEquals(View.GONE, results.findViewById(R.id.layoutHospital).getVisibility());
        // The keyword is kept in the history the search page lists next time.
        assertTrue(Screens.texts(Robolectric.buildActivity(SearchActivity.class).setup().get()
                .findViewById(R.id.listViewHistory)).contains("心血管"));

        ListView depts = results.findViewById(R.id.listViewDept);
        // Clicks the first department row; the view, position and id all point at index 0.
        depts.performItemClick(depts.getChildAt(0), 0, 0);
        next = shadowOf(app).getNextStartedActivity();
        assertEquals(DoctorListFilterActivity.class.getName(), next.getComponent().getClassName());
        DoctorListFilterActivity doctors = Robolectric.buildActivity(DoctorListFilterActivity.class, next).setup().get();
        // PullToRefreshListView wraps the list; getRefreshableView returns the inner ListView that
        // holds the adapter and the rows.
        ListView rows = ((PullToRefreshListView) doctors.findViewById(R.id.doctorListView)).getRefreshableView();
        List<String> doctorsShown = Arrays.asList("陈建国", "刘芳", "孙强");
        // Counts only data rows: header and footer views are part of the adapter's count, so they
        // are subtracted before the total is compared with 3, the size of doctorsShown. The names
        // check also needs the rows to be laid out as children.
        Looping.until(() -> rows.getAdapter() != null
                && rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 3
                && names(rows).containsAll(doctorsShown));
        List<String> names = names(rows);
        assertTrue(names.toString(), names.containsAll(doctorsShown));
    }

    /** The doctors' names in the rows on screen. */
    private static List<String> names(ListView rows) {
        List<String> names = new ArrayList<>();
        Screens.texts(rows);
        // Reads only rows that are currently attached as children. A row without textViewName is
        // skipped instead of failing.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = rows.getChildAt(i).findViewById(R.id.textViewName);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }
}
