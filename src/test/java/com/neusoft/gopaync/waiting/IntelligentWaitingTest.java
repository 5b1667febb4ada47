package com.neusoft.gopaync.waiting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.neusoft.gopaync.R;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

import stubserver.StubServer;

/** E9: the default person's queue positions, reached from the home tile "智能候诊". */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class IntelligentWaitingTest {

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
    public void showsTheQueuesThePersonHasANumberIn() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.executeFunc("1", "2", "智能候诊");
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(IntelligentWaitingActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<IntelligentWaitingActivity> screen =
                Robolectric.buildActivity(IntelligentWaitingActivity.class, next).setup();
        IntelligentWaitingActivity waiting = screen.get();
        ListView rows = ((PullToRefreshListView) waiting.findViewById(R.id.waitListView)).getRefreshableView();
        Looping.until(() -> rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 2);

        List<String> texts = Screens.texts(waiting);
        // 18 with 12 being seen: 6 ahead; the eye clinic has not started; the booking without a
        // number (皮肤科) is left out.
        assertTrue(texts.toString(), texts.contains("18") && texts.contains("6") && texts.contains("未开始"));
        assertFalse(texts.toString(), texts.contains("皮肤科"));
        // its refresh timer runs on its own thread until the screen pauses
        screen.pause().stop().destroy();
    }
}
