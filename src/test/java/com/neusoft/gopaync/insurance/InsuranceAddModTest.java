/*
 * Drives the insured-person add and modify screen under Robolectric, signed in against a stub
 * server. One test opens a person for update and makes them the default, and the others fill the
 * add form through filledAddScreen, attach a card photo with cardPhoto and pickPhoto, and save.
 * Results are checked by building the family list afterwards and reading its rows through
 * InsuranceManagementTest.rows, so each test relies on the server keeping what the screen sent.
 * The photo is a real JPEG written to the app's cache directory, so the picked file URI points at
 * readable image data.
 */
package com.neusoft.gopaync.insurance;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.city.info.CityPrefs;
import com.neusoft.gopaync.city.data.AreaEntity;
import com.neusoft.gopaync.insurance.data.PersonInfoEntity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** The old add and modify screen of an insured person, opened as the family list opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class InsuranceAddModTest {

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
    public void showsThePersonByItsTypesRowsAndSavesItAsTheDefault() {
        // The entity matches the family list's second row, whose id is p2002.
        PersonInfoEntity wang = new PersonInfoEntity();
        wang.setId("p2002");
        wang.setName("王丽");
        wang.setIdCardNo("360102198711200022");
        wang.setSiNo("360100100002");
        wang.setSiTypeCode("390");
        wang.setSiTypeName("城乡居民基本医疗保险");
        wang.setPhone("13700137003");
        wang.setSex("女");
        // The extras use the keys and operation type the family list passes.
        Intent intent = new Intent(app, InsuranceAddModActivity.class)
                .putExtra("OperaterType", InsuranceManagementActivity.OperaterType.update)
                .putExtra("PersonInfoEntity", wang);
        InsuranceAddModActivity screen = Robolectric.buildActivity(InsuranceAddModActivity.class, intent).setup().get();
        // The social security number label appears once the rows for the person's insurance type
        // are built.
        Looping.until(() -> Screens.texts(screen).contains("社会保障号"));
        List<String> texts = Screens.texts(screen);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("王丽", "城乡居民基本医疗保险", "女", "默认参保人")));

        // The default row makes this person the default, and the success toast shows the server
        // took it.
        screen.findViewById(R.id.layoutDef).performClick();
        Looping.until(() -> app.getString(R.string.insurance_addmod_default_success).equals(ShadowToast.getTextOfLatestToast()));

        // The family list now marks 王丽, its second row, as the default person.
        InsuranceManagementActivity list = Robolectric.buildActivity(InsuranceManagementActivity.class,
                new Intent(app, InsuranceManagementActivity.class)).setup().get();
        // The list is read once it holds the three expected rows.
        ListView rows = InsuranceManagementTest.rows(list, 3);
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.textViewDefault).getVisibility());
        // The other rows' mark is INVISIBLE, not GONE, so it keeps its space.
        assertEquals(View.INVISIBLE, rows.getChildAt(0).findViewById(R.id.textViewDefault).getVisibility());
    }

    @Test
    public void addsAPersonOnlyWithThePhotoTheTypeRequires() throws Exception {
        InsuranceAddModActivity screen = filledAddScreen("36010319940618002X");
        // The first type in this city is employee insurance, and it needs a card photo.
        assertTrue(Screens.texts(screen).contains("城镇职工基本医疗保险"));
        View save = screen.getSupportActionBar().getCustomView().findViewById(R.id.buttonRight);

        save.performClick();
        // Saving without the photo shows the missing-photo toast, and the screen stays open.
        assertEquals(app.getString(R.string.insurance_pic_empty), ShadowToast.getTextOfLatestToast());

        File picked = new File(app.getCacheDir(), "card.jpg");
        // A 640×400 image in one solid colour, saved as a JPEG at quality 90.
        Bitmap card = Bitmap.createBitmap(640, 400, Bitmap.Config.ARGB_8888);
        card.eraseColor(Color.rgb(40, 90, 160));
        try (FileOutputStream out = new FileOutputStream(picked)) {
            card.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        screen.findViewById(R.id.layoutPic).performClick();
        // The photo row opens a menu dialog whose select button starts the gallery pick for a
        // result.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonMenuSelect).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Hands back the file's URI as the gallery's result.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        save.performClick();
        Looping.until(screen::isFinishing);
        // A successful save finishes the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        InsuranceManagementActivity list = Robolectric.buildActivity(InsuranceManagementActivity.class,
                new Intent(app, InsuranceManagementActivity.class)).setup().get();
        // The saved person makes a fourth row.
        InsuranceManagementTest.rows(list, 4);
        assertTrue(Screens.texts(list).contains("周婷"));
    }

    /** The add screen in 南昌市, whose first type asks for the name, ID, SI number, phone and a photo, all filled. */
    private InsuranceAddModActivity filledAddScreen(String idCardNo) {
        AreaEntity city = new AreaEntity();
        city.setCode("360100");
        city.setName("南昌市");
        // The city is saved before the screen is built, so the screen lists that city's insurance
        // types.
        CityPrefs.saveCity(app, city);
        Intent intent = new Intent(app, InsuranceAddModActivity.class)
                .putExtra("OperaterType", InsuranceManagementActivity.OperaterType.add);
        InsuranceAddModActivity screen = Robolectric.buildActivity(InsuranceAddModActivity.class, intent).setup().get();
        // Waits for the type's rows before filling them, because the fields belong to those rows.
        Looping.until(() -> Screens.texts(screen).contains("社会保障号"));
        ((TextView) screen.findViewById(R.id.editTextName)).setText("周婷");
        ((TextView) screen.findViewById(R.id.editTextIDCard)).setText(idCardNo);
        ((TextView) screen.findViewById(R.id.editTextID)).setText("3601000099");
        ((TextView) screen.findViewById(R.id.editTextPhone)).setText("13600136009");
        return screen;
    }

    /** A photo of the card, as the gallery has it. */
    private File cardPhoto() throws Exception {
        // The same file name is reused, so each call overwrites the cache file.
        File picked = new File(app.getCacheDir(), "card.jpg");
        Bitmap card = Bitmap.createBitmap(640, 400, Bitmap.Config.ARGB_8888);
        card.eraseColor(Color.rgb(40, 90, 160));
        try (FileOutputStream out = new FileOutputStream(picked)) {
            card.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return picked;
    }

    /** The user picks the file in the gallery through the photo row's menu. */
    private static void pickPhoto(InsuranceAddModActivity screen, File picked) {
        screen.findViewById(R.id.layoutPic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonMenuSelect).performClick();
        // Hands the chosen file to the screen as if the gallery had returned it.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
    }

    @Test
    public void anIdChangedAfterARefusalSendsTheNewIdsBirthday() throws Exception {
        // 王丽's ID, a person the user has already added.
        InsuranceAddModActivity screen = filledAddScreen("360102198711200022");
        pickPhoto(screen, cardPhoto());
        View save = screen.getSupportActionBar().getCustomView().findViewById(R.id.buttonRight);
        save.performClick();
        // The server refuses the first save because this ID is already added, and the screen stays
        // open.
        Looping.until(() -> "该参保人已添加".equals(ShadowToast.getTextOfLatestToast()));

        ((TextView) screen.findViewById(R.id.editTextIDCard)).setText("36010319940618002X");
        save.performClick();
        // The second save with the new ID goes through.
        Looping.until(screen::isFinishing);

        InsuranceManagementActivity list = Robolectric.buildActivity(InsuranceManagementActivity.class,
                new Intent(app, InsuranceManagementActivity.class)).setup().get();
        ListView rows = InsuranceManagementTest.rows(list, 4);
        PersonInfoEntity added = null;
        // Scans every adapter item, not only the laid-out rows, and keeps the last person with the
        // new name.
        for (int i = 0; i < rows.getCount(); i++) {
            Object row = rows.getItemAtPosition(i);
            if (row instanceof PersonInfoEntity && "周婷".equals(((PersonInfoEntity) row).getName())) {
                added = (PersonInfoEntity) row;
            }
        }
        assertEquals("36010319940618002X", added.getIdCardNo());
        // The birthday is digits 7 to 14 of the new ID, 19940618, and not the refused ID's.
        assertEquals("19940618", added.getBirthday());
    }

    @Test
    public void savingLeavesThePickedPhotoFileAsItWas() throws Exception {
        InsuranceAddModActivity screen = filledAddScreen("36010319940618002X");
        File picked = cardPhoto();
        // The file's bytes are read before the pick so that any rewrite during saving would show.
        byte[] before = Files.readAllBytes(picked.toPath());
        pickPhoto(screen, picked);
        screen.getSupportActionBar().getCustomView().findViewById(R.id.buttonRight).performClick();
        Looping.until(screen::isFinishing);

        assertArrayEquals(before, Files.readAllBytes(picked.toPath()));
    }
}
