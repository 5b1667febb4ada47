/*
 * Simulates the push service's broadcasts against a stub server and a signed-in account, then
 * checks the launcher badge in two places: the latest badge-update broadcast and the stored
 * BADGE_NUM preference. Two received notifications must raise both counts to 2. Opening one must
 * start the message category screen and send the order broadcast. Once that screen has shown its
 * list, both counts must be back to 0.
 */
package com.neusoft.gopaync.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.neusoft.gopaync.core.util.PrefUtils;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.message.MessageCategoryListActivity;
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

import java.util.List;

import stubserver.StubServer;

/** Push notifications: each one raises the launcher badge, a tap opens the message centre, which clears it. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh application, a running stub server and a signed-in account, so
        // badge counts never carry over between tests.
        app = RuntimeEnvironment.getApplication();
        server = AppServer.start(app);
        AppServer.signIn(app, "13800138001", "Zm123456");
    }

    @After
    public void tearDown() {
        // Stops the server that setUp started, once for every test.
        server.stop();
    }

    /**
     * Builds the broadcast the push SDK would deliver for a notification and sends it to the whole
     * app. Looping.run(50) then lets the receiver's queued work finish, so the caller can assert
     * straight after.
     */
    private void push(String action, int notificationId) {
        Intent intent = new Intent(action);
        // The notification id rides in the SDK's own extra key, so the receiver reads it the same
        // way as a real push.
        intent.putExtra("cn.jpush.android.NOTIFICATION_ID", notificationId);
        app.sendBroadcast(intent);
        Looping.run(50);
    }

    /**
     * Returns the count from the newest badge-update broadcast, or -1 if none was sent or it lacks
     * the badge_count extra.
     */
    private int launcherBadge() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Walks the recorded broadcasts from newest to oldest, so the latest update wins. After
        // pushes 1 and 2, the last update carries 2, and that is returned even though an earlier
        // one carried 1.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.get(i).getAction())) {
                return sent.get(i).getIntExtra("badge_count", -1);
            }
        }
        return -1;
    }

    @Test
    public void notificationsCountOnTheBadgeAndATapOpensTheMessageCentre() {
        push("cn.jpush.android.intent.NOTIFICATION_RECEIVED", 1);
        push("cn.jpush.android.intent.NOTIFICATION_RECEIVED", 2);
        assertEquals(2, launcherBadge());
        // The preference must agree with the broadcast, because the badge is kept in both places.
        assertEquals(2, PrefUtils.getSharePrefInt(app, "BADGE_NUM"));

        // Opening the notification is a separate action from receiving it; the id matches the
        // second push.
        push("cn.jpush.android.intent.NOTIFICATION_OPENED", 2);

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MessageCategoryListActivity.class.getName(), opened.getComponent().getClassName());
        // The flag is OR-ed over every recorded broadcast, so the order broadcast counts wherever
        // it falls and however often it was sent.
        boolean orderBroadcast = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            orderBroadcast |= "MAINACTIVITY_NEW_ORDER".equals(sent.getAction());
        }
        assertTrue(orderBroadcast);

        // The message centre is built from the very intent the tap produced, so it gets the same
        // extras as on a device.
        MessageCategoryListActivity centre = Robolectric.buildActivity(MessageCategoryListActivity.class, opened)
                .setup().get();
        // The badge is only checked once the screen's list text has shown, so the asserts run
        // after its loading, which is where the counts drop to 0.
        Looping.until(() -> Screens.texts(centre).contains("就医提醒"));
        assertEquals(0, launcherBadge());
        assertEquals(0, PrefUtils.getSharePrefInt(app, "BADGE_NUM"));
    }
}
