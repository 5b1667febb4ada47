/*
 * Covers the Settings screen that is reached from the home screen's Me page: logging out, clearing
 * the image cache, checking for updates, the about page with its agreement, and a server switcher
 * hidden behind taps on the about page. In each test, setUp starts a stub server and signs in.
 * settingsFromMe then opens Settings, and next builds whichever activity the last click started,
 * after asserting its class. confirm presses the positive button of the newest dialog, which
 * several actions need before they take effect. Results are read from toasts, files, LoginModel,
 * HttpUrlStore and the URL the web view last loaded.
 */
package com.neusoft.gopaync.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.aboutus.AboutUsActivity;
import com.neusoft.gopaync.aboutus.AgreementsActivity;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.core.util.AppDirUtils;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.home.HomeActivity;
import com.neusoft.gopaync.testsupport.AppServer;
import com.neusoft.gopaync.testsupport.H5Bridge;
import com.neusoft.gopaync.testsupport.Looping;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;

import stubserver.StubServer;

/** Me → Settings: clear the image cache, check for updates, about us and its hidden server switcher, log out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class SettingsTest {

    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppServer.start(app);
        // Every test here starts signed in, which the logout and server-switch checks depend on.
        AppServer.signIn(app, "13800138001", "Zm123456");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Takes the next started intent from the queue and fails at once if a different screen was
     * started. It then builds the expected activity from that same intent, so the intent's extras
     * reach it.
     */
    private <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Switches the home screen to page 2 and runs queued work before clicking that page's Settings
     * row.
     */
    private SettingsActivity settingsFromMe() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.switchPage(2);
        Looping.run(300);
        home.findViewById(R.id.layoutSettings).performClick();
        return next(SettingsActivity.class);
    }

    /**
     * Asserts that the latest dialog is showing before pressing it, so a click that opened no
     * dialog fails here.
     */
    private static void confirm() {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void logOutSignsTheUserOutAndCloses() {
        SettingsActivity settings = settingsFromMe();

        settings.findViewById(R.id.buttonLogout).performClick();
        confirm();

        assertFalse(LoginModel.hasLogin());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void clearingTheImageCacheEmptiesItOnlyAfterConfirming() throws Exception {
        // Creates a file under the app cache path so the clear has something to remove.
        File cached = new File(AppDirUtils.getAppCachePath(app), "picture.png");
        // createNewFile returns false when the file already exists, so the exists() check keeps a
        // leftover file from failing the setup.
        assertTrue(cached.createNewFile() || cached.exists());
        SettingsActivity settings = settingsFromMe();

        settings.findViewById(R.id.layoutClearPicCache).performClick();
        // The click only asks for confirmation; the file must survive until the dialog is
        // confirmed.
        assertTrue(cached.exists());
        confirm();

        assertFalse(cached.exists());
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkingForUpdatesSaysTheAppIsUpToDate() {
        SettingsActivity settings = settingsFromMe();

        settings.findViewById(R.id.layoutVersionUpdate).performClick();
        // The update check answers after the click, so the test waits for any toast before reading
        // its text.
        Looping.until(() -> ShadowToast.getLatestToast() != null);

        assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsVersionCopyrightAndTheAgreement() throws Exception {
        SettingsActivity settings = settingsFromMe();
        settings.findViewById(R.id.layoutAboutUs).performClick();
        AboutUsActivity about = next(AboutUsActivity.class);

        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        // Only the "V" prefix is checked, so the test does not depend on the version number
        // itself.
        assertTrue(((TextView) about.findViewById(R.id.textViewVersion)).getText().toString().startsWith("V"));
        assertEquals("版权所有 © 2015-" + year,
                ((TextView) about.findViewById(R.id.textViewCopyright1)).getText().toString());

        about.findViewById(R.id.textViewAgreements).performClick();
        AgreementsActivity agreement = next(AgreementsActivity.class);
        WebView page = agreement.findViewById(R.id.webView);
        // The web view must load the license page under the stub server's base URL. The fetch on
        // the next line then checks that the served page holds the expected title text.
        assertEquals(server.baseUrl() + "/license/license.htm", shadowOf(page).getLastLoadedUrl());
        assertTrue(H5Bridge.fetch(server.baseUrl() + "/license/license.htm").contains("用户协议"));
    }

    @Test
    public void hiddenServerSwitcherSavesAnAddressLogsOutAndResetRestoresTheOpeningOnes() {
        SettingsActivity settings = settingsFromMe();
        settings.findViewById(R.id.layoutAboutUs).performClick();
        AboutUsActivity about = next(AboutUsActivity.class);
        // More than four taps on the copyright, then four on the logo.
        for (int i = 0; i < 5; i++) {
            about.findViewById(R.id.layoutCopyright).performClick();
        }
        for (int i = 0; i < 3; i++) {
            about.findViewById(R.id.imageViewLogo).performClick();
        }
        // peek leaves the queue as it is; a null here shows that three logo taps open nothing and
        // that the fourth tap is needed.
        assertEquals(null, shadowOf(app).peekNextStartedActivity());
        about.findViewById(R.id.imageViewLogo).performClick();
        ServerSettingActivity switcher = next(ServerSettingActivity.class);

        // An address built on the stub's root that differs from its base URL, so a save shows up
        // as a changed stored base URL.
        String other = server.rootUrl() + "/t-core-2";
        ((TextView) switcher.findViewById(R.id.autoCompleteTextViewCore)).setText(other);
        // Saving the core address stores it, shows it in the label and signs the user out, as the
        // three asserts below check.
        switcher.findViewById(R.id.buttonServerCore).performClick();

        assertEquals(other, HttpUrlStore.loadBaseHttpUrl(app));
        assertEquals(other, ((TextView) switcher.findViewById(R.id.textViewServerCore)).getText().toString());
        assertFalse(LoginModel.hasLogin());

        // Reset restores server.baseUrl(), the address in use when the test began, not the address
        // just saved.
        switcher.findViewById(R.id.buttonReset).performClick();
        assertEquals(server.baseUrl(), HttpUrlStore.loadBaseHttpUrl(app));
    }
}
