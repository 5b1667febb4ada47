/*
 * Drives TelServiceActivity to check its custom action bar title and back button, and the
 * CALL_PHONE permission gate in front of its dial entries. It also checks
 * AppActivityManager.popAllActivity across three instances, one already destroyed.
 */
package com.neusoft.gopaync.core.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.tel.TelServiceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SiActivityTest {

    @Test
    public void telServiceShowsTitleBarDialsOnceAllowedAndBackFinishes() {
        TelServiceActivity activity = Robolectric.buildActivity(TelServiceActivity.class).setup().get();

        ActionBar actionBar = activity.getSupportActionBar();
        // The title is read from a TextView inside the action bar's custom view.
        TextView title = (TextView) actionBar.getCustomView().findViewById(R.id.textViewTitle);
        assertEquals("电话服务", title.getText().toString());

        // Without the permission a tap only asks for it, under the entry's request code.
        activity.findViewById(R.id.layoutVoice).performClick();
        // The tap leaves a recorded permission request, and its first entry must be CALL_PHONE.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        assertEquals(0, asked.requestCode);
        assertNotEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        // Once the permission is granted, a tap dials straight away: the started intent carries a
        // tel: URI with that entry's number.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.findViewById(R.id.layoutManual).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals("tel:02400000002", dial.getDataString());

        // The back image in the custom bar finishes the screen.
        actionBar.getCustomView().findViewById(R.id.imageViewBack).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void popAllActivityFinishesEveryOpenScreenButNotDestroyedOnes() {
        // Each screen is fully set up, which the later finish checks show is enough to put it
        // under the manager.
        ActivityController<TelServiceActivity> first = Robolectric.buildActivity(TelServiceActivity.class).setup();
        ActivityController<TelServiceActivity> second = Robolectric.buildActivity(TelServiceActivity.class).setup();
        ActivityController<TelServiceActivity> gone = Robolectric.buildActivity(TelServiceActivity.class).setup();
        // Taken through pause, stop and destroy before the pop, so it is already gone when
        // popAllActivity runs.
        gone.pause().stop().destroy();

        // Closes every screen the shared manager returned by getActivityManager still holds.
        AppActivityManager.getActivityManager().popAllActivity();

        assertTrue(first.get().isFinishing());
        assertTrue(second.get().isFinishing());
        // A destroyed screen left the stack in onDestroy and is not finished a second time.
        assertFalse(gone.get().isFinishing());
    }
}
