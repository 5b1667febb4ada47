/*
 * Checks the card lookup screen by number against the stub server, with a user signed in. The test
 * first types a number that has no record and waits for the no-record toast. It then types a
 * number the stub knows, waits for the holder's name, and checks the card number and the default
 * flag that are shown.
 */
package com.neusoft.gopaync.siquery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.neusoft.gopaync.R;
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
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Card info by SI or ID number, as the Me tab's row starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class SiBaseQueryTest {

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
    public void anUnknownNumberHasNoRecordAndAPersonsNumberShowsTheCard() {
        // Started with no extras, so the number comes only from the typed text.
        SiBaseQueryActivity query = Robolectric.buildActivity(SiBaseQueryActivity.class,
                new Intent(app, SiBaseQueryActivity.class)).setup().get();
        EditText input = query.findViewById(R.id.textViewSearch);
        input.setText("360102199901010018");
        // The lookup is fired by clicking frameLayout, not by an editor action on the input.
        query.findViewById(R.id.frameLayout).performClick();
        // The toast text is compared exactly, so the wait ends only when the no-record message is
        // the latest toast.
        Looping.until(() -> "查无记录".equals(ShadowToast.getTextOfLatestToast()));

        input.setText("360102198711200022");
        query.findViewById(R.id.frameLayout).performClick();
        TextView name = query.findViewById(R.id.textViewName);
        // Waiting for the holder's name makes sure the second answer, not the first, is on screen
        // before the next checks.
        Looping.until(() -> "王丽".equals(name.getText().toString()));
        assertTrue(Screens.texts(query).contains("6222021502007654321"));
        assertEquals("是", ((TextView) query.findViewById(R.id.textViewIsDefault)).getText().toString());
    }
}
