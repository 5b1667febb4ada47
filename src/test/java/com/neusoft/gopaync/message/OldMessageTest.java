/*
 * Tests the old message list for a signed-in user. The list opens on tab 0, which shows the system
 * notice; the test then switches to the personal tab and checks the notices there. It taps the
 * first personal message and builds the detail screen from the resulting intent. The detail
 * content loads asynchronously, so the test waits for it before comparing the text.
 */
package com.neusoft.gopaync.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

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

import java.util.List;

import stubserver.StubServer;

/** The old message list: system and personal tabs, and a message's detail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class OldMessageTest {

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
    public void personalTabListsOnlyTheUsersMessagesAndOpensTheDetail() {
        MessageListActivity list = Robolectric.buildActivity(MessageListActivity.class,
                new Intent(app, MessageListActivity.class).putExtra("tabPage", 0)).setup().get();
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.msgListView)).getRefreshableView();
        // The adapter counts headers and footers too, so the wait ends only when at least one real
        // message row is present.
        Looping.until(() -> rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount());
        assertTrue(Screens.texts(list).contains("系统维护通知"));

        list.findViewById(R.id.radioButtonPsn).performClick();
        Looping.until(() -> Screens.texts(list).contains("医保卡余额提醒"));
        List<String> texts = Screens.texts(list);
        // After the switch, neither the system notice nor 缴费成功 may appear among the personal
        // messages.
        assertFalse(texts.contains("系统维护通知"));
        assertFalse(texts.contains("缴费成功"));

        // Child views are indexed past the headers, so getChildAt(headerCount) is the first
        // laid-out message row.
        rows.getChildAt(rows.getHeaderViewsCount()).performClick();
        Intent detailIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(MessageDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, detailIntent).setup().get();
        TextView content = detail.findViewById(R.id.textViewContent);
        Looping.until(() -> content.getText().length() > 0);
        assertEquals("您的个人账户本月划入238.50元。", content.getText().toString());
    }
}
