/*
 * Edits the signed-in user's profile against the stub server. profile builds
 * AccountManagementActivity and waits until the e-mail row is filled. edit clicks a row, builds
 * the AccountItemEditActivity it starts, types the input and presses the action bar's right
 * button. A saved edit finishes the editor, and a freshly built profile then shows what was
 * stored. The avatar test passes the profile's activity results by hand: the gallery pick, the
 * crop screen, then the crop's result back to the profile.
 */
package com.neusoft.gopaync.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.neusoft.gopaync.R;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import stubserver.StubServer;

/** Editing the profile: the nickname through the item editor, a bad e-mail refused; gender and avatar. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class AccountManagementTest {

    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppServer.start(app);
        // Each test starts signed in as the same user, whose profile the server holds.
        AppServer.signIn(app, "13800138001", "Zm123456");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private AccountManagementActivity profile() {
        AccountManagementActivity profile = Robolectric.buildActivity(AccountManagementActivity.class).setup().get();
        TextView email = profile.findViewById(R.id.textViewValueEmail);
        // The e-mail row stays empty until the profile has been loaded, so its text shows the
        // screen is ready.
        Looping.until(() -> email.getText().length() > 0);
        return profile;
    }

    private AccountItemEditActivity edit(AccountManagementActivity profile, int row, String input) {
        profile.findViewById(row).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        AccountItemEditActivity edit = Robolectric.buildActivity(AccountItemEditActivity.class, intent).setup().get();
        ((TextView) edit.findViewById(R.id.editText)).setText(input);
        // The save button sits in the action bar's custom view, not in the layout, so it is looked
        // up there.
        edit.getSupportActionBar().getCustomView().findViewById(R.id.buttonRight).performClick();
        return edit;
    }

    @Test
    public void aNewNicknameIsSavedAndABadEmailIsNot() {
        AccountManagementActivity profile = profile();
        assertEquals("小明", ((TextView) profile.findViewById(R.id.textViewValueNickname)).getText().toString());

        AccountItemEditActivity nickname = edit(profile, R.id.layoutNickname, "明明");
        Looping.until(nickname::isFinishing);
        // An address with nothing after @ is refused with the e-mail hint toast, and the editor
        // stays open.
        AccountItemEditActivity email = edit(profile, R.id.layoutEmail, "zhangming@");
        assertEquals(app.getString(R.string.accinfo_accinfo_edit_email_hint), ShadowToast.getTextOfLatestToast());
        assertTrue(!email.isFinishing());

        // A freshly loaded profile shows what the server kept: the new nickname, and the e-mail
        // unchanged.
        AccountManagementActivity again = profile();
        assertEquals("明明", ((TextView) again.findViewById(R.id.textViewValueNickname)).getText().toString());
        assertEquals("zhangming@example.com", ((TextView) again.findViewById(R.id.textViewValueEmail)).getText().toString());
    }

    @Test
    public void aNicknameOfLettersAndASpaceIsSavedAsTyped() {
        AccountItemEditActivity nickname = edit(profile(), R.id.layoutNickname, "Sam Lee");
        Looping.until(nickname::isFinishing);

        AccountManagementActivity again = profile();
        assertEquals("Sam Lee", ((TextView) again.findViewById(R.id.textViewValueNickname)).getText().toString());
    }

    @Test
    public void theGenderIsTheIdNumbersAndACroppedPictureBecomesTheAvatar() throws Exception {
        AccountManagementActivity profile = profile();
        // The gender reads 男 before any edit, and the gender dialog shows the male mark.
        assertEquals("男", ((TextView) profile.findViewById(R.id.textViewValueSex)).getText().toString());
        profile.findViewById(R.id.layoutSex).performClick();
        Dialog sex = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, sex.findViewById(R.id.imageViewMale).getVisibility());
        sex.dismiss();

        // A picture picked from the gallery goes to the crop screen, which uploads the crop.
        File picked = new File(app.getCacheDir(), "picked.png");
        // A plain 480 by 320 PNG is written to the cache directory to serve as the picked picture.
        Bitmap picture = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(200, 60, 60));
        try (FileOutputStream out = new FileOutputStream(picked)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        profile.findViewById(R.id.layoutPhoto).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonMenuSelect).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        // The gallery request is answered by hand with the file's URI, and the profile then starts
        // the crop screen for a result.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent clip = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(ClipPhotoActivity.class.getName(), clip.getComponent().getClassName());
        ClipPhotoActivity clipper = Robolectric.buildActivity(ClipPhotoActivity.class, clip).setup().get();
        // 100 ms let the crop screen load the picture before OK is pressed.
        Looping.run(100);
        clipper.findViewById(R.id.bt_ok).performClick();
        Looping.until(clipper::isFinishing);

        // The crop result carries the avatar id in the "id" extra and the crop file in its data
        // URI.
        Intent cropped = shadowOf(clipper).getResultIntent();
        String avatar = cropped.getStringExtra("id");
        byte[] crop = Files.readAllBytes(new File(cropped.getData().getPath()).toPath());
        // The server must serve, under imageUrl plus that id, exactly the bytes of the crop file.
        try (InputStream served = new URL(server.imageUrl() + avatar).openStream()) {
            assertTrue(java.util.Arrays.equals(crop, served.readAllBytes()));
        }
        // After the crop result is handed back and the profile reloaded, the user's avatar is set
        // to that id.
        shadowOf(profile).receiveResult(clip, Activity.RESULT_OK, cropped);
        profile();
        assertEquals(avatar, LoginModel.Instance(app).getExtInfo().getAvatar());
    }
}
