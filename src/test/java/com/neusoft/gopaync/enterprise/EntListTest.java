package com.neusoft.gopaync.enterprise;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.testsupport.AppServer;
import com.neusoft.gopaync.testsupport.Looping;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** K26: unlinking a company account removes it, and the employer entry then works with the next. */
@RunWith(RobolectricTestRunner.class)
public class EntListTest {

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

    @Test
    public void unlinksACompany() {
        EntListActivity list = Robolectric.buildActivity(EntListActivity.class).setup().get();
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.entListView)).getRefreshableView();
        int extra = rows.getHeaderViewsCount() + rows.getFooterViewsCount();
        Looping.until(() -> rows.getCount() - extra == 2);

        rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).findViewById(R.id.imageViewDel).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Looping.until(() -> rows.getCount() - extra == 1);

        EntEntryActivity entry = Robolectric.buildActivity(EntEntryActivity.class).setup().get();
        TextView name = entry.findViewById(R.id.textViewEntName);
        Looping.until(() -> "南昌洪城物流有限公司".contentEquals(name.getText()));
    }
}
