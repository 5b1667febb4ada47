/*
 * Drives the waiting-queue screen against the stub server with a signed-in user, starting from its
 * home tile. The first test waits for the queue list to fill, then checks the texts shown. The
 * second cuts the network before the screen opens and checks that a pull-down gesture does not
 * leave the list refreshing. Each test builds its own HomeActivity, reads the started intent from
 * the application's shadow and builds the screen from that intent, so the screen gets the same
 * extras the tile set.
 */
package com.neusoft.gopaync.waiting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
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

/** The default person's queue positions, reached from the home tile "智能候诊". */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class IntelligentWaitingTest {

    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each test gets a fresh stub server and a signed-in user; tearDown stops the server
        // again.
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
        // Idles the main looper in 10 ms steps for up to 10 s until the list holds exactly two
        // data rows; the header and footer views that the pull-to-refresh list adds are not
        // counted.
        Looping.until(() -> rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 2);

        List<String> texts = Screens.texts(waiting);
        // 18 with 12 being seen: 6 ahead; the eye clinic has not started; the booking without a
        // number (皮肤科) is left out.
        assertTrue(texts.toString(), texts.contains("18") && texts.contains("6") && texts.contains("未开始"));
        assertFalse(texts.toString(), texts.contains("皮肤科"));
        // its refresh timer runs on its own thread until the screen pauses
        screen.pause().stop().destroy();
    }

    @Test
    public void pullingToRefreshBeforeAPersonIsLoadedOnlyStopsTheSpinner() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.executeFunc("1", "2", "智能候诊");
        Intent next = shadowOf(app).getNextStartedActivity();
        // The network is gone as the screen opens: the person request fails and no person is loaded.
        server.stop();
        ActivityController<IntelligentWaitingActivity> screen =
                Robolectric.buildActivity(IntelligentWaitingActivity.class, next).setup();
        PullToRefreshListView pull = screen.get().findViewById(R.id.waitListView);
        // Gives the failing request up to 500 ms of app clock and real time to come back before
        // the gesture, so the screen is in its no-person state when the finger arrives.
        Looping.run(500);

        // A finger drags the list down and lets go.
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of 35 px each carry the finger from y 50 down to y 400 over 100 ms, the
            // point where it is lifted at 200 ms.
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 50 + 35 * i, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 400, 0));
        // Lets any callbacks posted by the release run before the spinner state is read.
        Looping.run(100);

        assertFalse(pull.isRefreshing());
        // Closes the screen as the first test does, so its timer thread stops.
        screen.pause().stop().destroy();
    }
}
