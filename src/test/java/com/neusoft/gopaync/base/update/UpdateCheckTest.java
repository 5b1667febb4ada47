/*
 * Checks the update offer the home screen shows when a stub server advertises a newer version of
 * the app. appWithNewerVersion copies the stub data into a temporary folder and rewrites the app's
 * entry in seed.json with versionCode, comment and necessary. It then starts the server on that
 * copy and saves the server's three URLs in HttpUrlStore. Each test calls it before building
 * HomeActivity, so the check reaches the stub. offer waits for the dialog and checks its text, and
 * each test presses the negative button and checks whether the screen survives.
 */
package com.neusoft.gopaync.base.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.home.HomeActivity;
import com.neusoft.gopaync.testsupport.Looping;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import stubserver.StubServer;

/** The update check the home screen runs on start, against a server that offers a newer version. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    /**
     * Gives each test a fresh folder, so rewriting the copied seed never changes the files under
     * stubs/server/data.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set only by appWithNewerVersion; both tests call it, and tearDown would throw a
     * NullPointerException if one did not.
     */
    private StubServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the stub server with the seed's app at version 2, optional or forced. */
    private Application appWithNewerVersion(boolean necessary) throws Exception {
        Path data = folder.newFolder("data").toPath();
        // The path is relative to the working directory, so the test expects to run from the
        // module root where the stub data lives.
        for (File file : new File("stubs/server/data").listFiles()) {
            Files.copy(file.toPath(), data.resolve(file.getName()), StandardCopyOption.REPLACE_EXISTING);
        }
        ObjectMapper mapper = new ObjectMapper();
        ObjectNode seed = (ObjectNode) mapper.readTree(data.resolve("seed.json").toFile());
        // path never returns null, but the cast fails unless the seed holds the app's entry as a
        // JSON object under apps.
        ObjectNode app = (ObjectNode) seed.path("apps").path("com.neusoft.gopaync");
        // The tests expect 2 to count as newer than the running build, since both then wait for an
        // offer.
        app.put("versionCode", 2);
        app.put("comment", "修复了若干问题");
        // The flag separates the optional case from the forced one, which the tests tell apart by
        // the negative button's label and effect.
        app.put("necessary", necessary);
        mapper.writeValue(data.resolve("seed.json").toFile(), seed);
        // Started on the temporary copy after the rewrite, so what it serves carries the three
        // edited values.
        server = StubServer.start(data);
        Application context = RuntimeEnvironment.getApplication();
        // All three URLs are saved before any activity is built, so the home screen's requests go
        // to the stub.
        HttpUrlStore.saveBaseHttpUrl(context, server.baseUrl());
        HttpUrlStore.saveImageHttpUrl(context, server.imageUrl());
        HttpUrlStore.saveCmclHttpUrl(context, server.cmclUrl());
        return context;
    }

    /**
     * Returns the offer once it shows; polling is needed because the dialog need not be showing
     * when setup returns.
     */
    private static MaterialDialog offer() {
        // Both conditions matter: the latest dialog may be of another type, or created but not yet
        // shown.
        Looping.until(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog().isShowing());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("发现新版本", dialog.getTitleView().getText().toString());
        // The content must equal the comment written into the seed, showing the text comes from
        // the server's answer.
        assertEquals("修复了若干问题", dialog.getContentView().getText().toString());
        return dialog;
    }

    @Test
    public void anOptionalUpdateCanBeDeclined() throws Exception {
        appWithNewerVersion(false);
        // The server is already up here, because the check runs while the activity is being set
        // up.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        MaterialDialog dialog = offer();
        assertEquals("取消", dialog.getActionButton(DialogAction.NEGATIVE).getText().toString());
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();

        // Declining an optional update only dismisses the dialog; the home screen keeps running.
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());
    }

    @Test
    public void decliningAForcedUpdateLeavesTheApp() throws Exception {
        appWithNewerVersion(true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        MaterialDialog dialog = offer();
        // A forced update gives the negative button a different label from the optional case, and
        // pressing it finishes the home screen.
        assertEquals("退出应用", dialog.getActionButton(DialogAction.NEGATIVE).getText().toString());
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();

        assertTrue(home.isFinishing());
    }
}
