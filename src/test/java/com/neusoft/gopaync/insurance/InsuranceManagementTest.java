/*
 * Covers the family list in both of its modes. Reached from the Me tab, it lists the persons,
 * their relations and how many more may be added. Opened without isSelectMode, tapping a verified
 * row returns that person. The static rows helper is shared with the other insurance suites, which
 * wait on the same list view.
 */
package com.neusoft.gopaync.insurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.home.HomeActivity;
import com.neusoft.gopaync.insurance.data.PersonInfoEntity;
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
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import stubserver.StubServer;

/** The family's insured persons, reached from Me → family members, and picking one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class InsuranceManagementTest {

    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppServer.start(app);
        // Every test here works on the account whose family starts with three persons.
        AppServer.signIn(app, "13800138001", "Zm123456");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Waits until the list's adapter has at least count entries, then loops 200 more so the rows
     * are laid out. A ListView only creates child views for rows on screen, and callers use
     * getChildAt; the tall screen qualifier on these suites lets every row fit.
     */
    static ListView rows(Activity activity, int count) {
        PullToRefreshListView list = activity.findViewById(R.id.insuranceListView);
        ListView rows = list.getRefreshableView();
        // At least, not exactly, so a list that has grown since the data was loaded still passes.
        Looping.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() >= count);
        Looping.run(200);
        return rows;
    }

    @Test
    public void meFamilyMembersListsThePersonsAndTheLimit() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Page 2 is the Me tab, and the looping lets it settle before its family-member row is
        // clicked.
        home.switchPage(2);
        Looping.run(300);
        home.findViewById(R.id.layoutFamilyMember).performClick();

        // The row only records the start of the list screen, which is then built from that intent.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(InsuranceManagementActivity.class.getName(), next.getComponent().getClassName());
        InsuranceManagementActivity screen = Robolectric.buildActivity(InsuranceManagementActivity.class, next)
                .setup().get();
        rows(screen, 3);

        List<String> texts = Screens.texts(screen);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList(
                "张明", "王丽", "张小宇", "妻子", "儿子", "已添加3人，还可添加2人")));
    }

    @Test
    public void selectModeReturnsTheTappedVerifiedPerson() {
        // Without an isSelectMode extra the screen runs in select mode, unlike the family lists
        // opened with false in the other suites.
        Intent intent = new Intent(app, InsuranceManagementActivity.class);
        InsuranceManagementActivity screen = Robolectric.buildActivity(InsuranceManagementActivity.class, intent)
                .setup().get();
        ListView rows = rows(screen, 3);

        // 张明, the first row, is verified.
        View row = rows.getChildAt(0);
        // In select mode a tap on a verified row finishes the screen at once, with no server call
        // to wait for.
        row.performClick();

        ShadowActivity shadow = shadowOf(screen);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        PersonInfoEntity picked = (PersonInfoEntity) shadow.getResultIntent().getSerializableExtra("PersonInfoEntity");
        // The picked person comes back under PersonInfoEntity with the id of the first row.
        assertEquals("p2001", picked.getId());
    }
}
