package com.neusoft.gopaync.tel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.neusoft.gopaync.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The hotline screen dials its numbers only once CALL_PHONE is granted. */
@RunWith(RobolectricTestRunner.class)
public class TelServiceTest {

    @Test
    public void dialsOnlyWithThePermission() {
        Application app = RuntimeEnvironment.getApplication();
        TelServiceActivity screen = Robolectric.buildActivity(TelServiceActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(screen);

        // Without the permission the manual line only asks for it, under its own request code.
        screen.findViewById(R.id.layoutManual).performClick();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(app).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);

        // A denial dials nothing; the grant dials the line that asked.
        screen.onRequestPermissionsResult(1, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        screen.onRequestPermissionsResult(1, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals("tel:02400000002", call.getDataString());

        // Granted already, the voice line dials at once.
        screen.findViewById(R.id.layoutVoice).performClick();
        assertEquals("tel:02400000001", shadowOf(app).getNextStartedActivity().getDataString());
    }
}
