/*
 * Robolectric tests of the local e-card screens against the stub server, with a user signed in
 * before each test. info builds the e-card screen for person p2001 with a given auth channel and
 * checks the masked ID number. fromInfo clicks one of its rows and returns the intent that click
 * started, so a test can build the next screen from it. With channel "0" the reset row opens the
 * face reset screen and the unbind row acts in place; with "1" both rows open code forms. Several
 * tests change the server's state and then open a later screen to prove it, such as changing a
 * password from the new one or finding the card gone.
 */
package com.neusoft.gopaync.ecard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.insurance.data.PersonInfoEntity;
import com.neusoft.gopaync.orderscan.ECardActivity;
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

import stubserver.StubServer;

/**
 * The local e-card: applying for one online by face or with the 16-digit code,
 * changing its payment password, resetting it by face or with the code, and unbinding the card by face or
 * with the code. The face checks are the server's (FaceAuthTask), so they pass for the person's identity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class EcardInfoTest {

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

    /** The e-card screen of 张明 (p2001), verified through the given channel, and what its row opens. */
    private Intent fromInfo(String authChannel, int row) {
        // The row is clicked on a fresh screen and the started intent taken straight away, so the
        // row has to start its screen at once.
        info(authChannel).findViewById(row).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    private LocalEcardInfoActivity info(String authChannel) {
        PersonInfoEntity person = new PersonInfoEntity();
        person.setId("p2001");
        person.setName("张明");
        person.setIdCardNo("36010219850312001X");
        person.setSex("男");
        person.setRelation("0");
        person.setAuth(true);
        person.setAuthChannel(authChannel);
        LocalEcardInfoActivity info = Robolectric.buildActivity(LocalEcardInfoActivity.class,
                new Intent(app, LocalEcardInfoActivity.class).putExtra("personInfo", person)).setup().get();
        // Every call checks that the ID number is shown masked, with only its last four characters
        // left.
        assertEquals("**************001X", ((TextView) info.findViewById(R.id.textViewIdNo)).getText().toString());
        return info;
    }

    /**
     * Puts the original password in one field and the same new one in both new fields, then
     * submits; callers then wait on a toast or a started screen.
     */
    private static void changePassword(Activity screen, String original, String next) {
        ((TextView) screen.findViewById(R.id.editTextOriginalPwd)).setText(original);
        ((TextView) screen.findViewById(R.id.editTextPwd)).setText(next);
        ((TextView) screen.findViewById(R.id.editTextPwdConfirm)).setText(next);
        screen.findViewById(R.id.buttonSubmit).performClick();
    }

    @Test
    public void thePasswordChangesOnlyWithTheCurrentOne() {
        LocalEcardPwdChangeActivity change = Robolectric.buildActivity(LocalEcardPwdChangeActivity.class,
                fromInfo("0", R.id.layoutPwdChange)).setup().get();
        changePassword(change, "654321", "112233");
        // A wrong original password is refused with the server's message.
        Looping.until(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));

        // With the current password the change succeeds and the result screen opens; its intent is
        // taken off the queue so later checks start from an empty one.
        changePassword(change, "123456", "112233");
        Looping.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(LocalEcardResultActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Changing again from the first password fails, which shows the earlier change took effect
        // on the server.
        changePassword(change, "123456", "445566");
        Looping.until(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aPersonWithoutAnEcardAppliesWithTheCode() {
        PersonInfoEntity person = new PersonInfoEntity();
        person.setId("p2002");
        person.setName("王丽");
        person.setRelation("1");
        // The form is opened directly with codeType 1 for a person with no verified channel set.
        LocalEcardOfflineActivity apply = Robolectric.buildActivity(LocalEcardOfflineActivity.class,
                new Intent(app, LocalEcardOfflineActivity.class).putExtra("codeType", 1)
                        .putExtra("personInfo", person)).setup().get();
        ((TextView) apply.findViewById(R.id.editTextCode)).setText("3601202612150002");
        ((TextView) apply.findViewById(R.id.editTextPwd)).setText("246810");
        ((TextView) apply.findViewById(R.id.editTextPwdConfirm)).setText("246810");
        apply.findViewById(R.id.buttonSubmit).performClick();
        // Success finishes the screen, and its result carries the person marked verified through
        // channel "1".
        Looping.until(apply::isFinishing);
        assertEquals("申领成功！", ShadowToast.getTextOfLatestToast());
        PersonInfoEntity verified = (PersonInfoEntity) shadowOf(apply).getResultIntent().getSerializableExtra("PersonInfoEntity");
        assertTrue(verified.isAuth());
        assertEquals("1", verified.getAuthChannel());

        ECardActivity card = Robolectric.buildActivity(ECardActivity.class,
                new Intent(app, ECardActivity.class).putExtra("personInfo", person)).setup().get();
        TextView name = card.findViewById(R.id.textViewName);
        // The card screen, given only the person, shows the new card's holder once the server
        // answers.
        Looping.until(() -> "王丽".contentEquals(name.getText()));
    }

    @Test
    public void aPersonWithoutAnEcardAppliesOnlineByFaceWithAPassword() {
        PersonInfoEntity person = new PersonInfoEntity();
        person.setId("p2002");
        person.setName("王丽");
        person.setIdCardNo("360102198711200022");
        person.setRelation("1");
        // As LocalEcardInfoActivity.startLocalEcard opens it for a person not yet verified.
        LocalEcardEntryActivity entry = Robolectric.buildActivity(LocalEcardEntryActivity.class,
                new Intent(app, LocalEcardEntryActivity.class).putExtra("personInfo", person).putExtra("useMode", 0)).setup().get();
        // The step view shows only once the screen has loaded, so the rule box and next button are
        // used after it appears.
        Looping.until(() -> entry.findViewById(R.id.stepView).getVisibility() == View.VISIBLE);
        ((CheckBox) entry.findViewById(R.id.checkBoxRule)).setChecked(true);
        entry.findViewById(R.id.buttonNext).performClick();
        // For this person next starts the get screen, unlike the linked-card test below, where it
        // shows a dialog.
        Looping.until(() -> shadowOf(app).peekNextStartedActivity() != null);

        LocalEcardGetAvtivity get = Robolectric.buildActivity(LocalEcardGetAvtivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // The prefix button runs the face check, which the stub server passes for the person's
        // identity; the next layout appears after it.
        get.findViewById(R.id.buttonPrefix).performClick();
        Looping.until(() -> get.findViewById(R.id.layoutNext).getVisibility() == View.VISIBLE);
        get.findViewById(R.id.buttonNext).performClick();
        ((TextView) get.findViewById(R.id.editTextPwd)).setText("975312");
        ((TextView) get.findViewById(R.id.editTextPwdConfirm)).setText("975312");
        // Setting the password is the step before the done layout; done then sets the result with
        // the person verified through channel "0".
        get.findViewById(R.id.buttonPwd).performClick();
        Looping.until(() -> get.findViewById(R.id.layoutDone).getVisibility() == View.VISIBLE);
        get.findViewById(R.id.buttonDone).performClick();
        PersonInfoEntity verified = (PersonInfoEntity) shadowOf(get).getResultIntent().getSerializableExtra("PersonInfoEntity");
        assertTrue(verified.isAuth());
        assertEquals("0", verified.getAuthChannel());

        LocalEcardPwdChangeActivity change = Robolectric.buildActivity(LocalEcardPwdChangeActivity.class,
                new Intent(app, LocalEcardPwdChangeActivity.class).putExtra("personInfo", verified)).setup().get();
        // The change screen is given the verified person and accepts the password set during
        // applying as the original.
        changePassword(change, "975312", "112233");
        Looping.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(LocalEcardResultActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCardClaimedThroughAnotherChannelIsLinkedAfterAFaceCheck() {
        PersonInfoEntity person = new PersonInfoEntity();
        person.setId("p2003");
        person.setName("张小宇");
        person.setIdCardNo("36010220150601003X");
        person.setRelation("3");
        LocalEcardEntryActivity entry = Robolectric.buildActivity(LocalEcardEntryActivity.class,
                new Intent(app, LocalEcardEntryActivity.class).putExtra("personInfo", person).putExtra("useMode", 0)).setup().get();
        Looping.until(() -> entry.findViewById(R.id.stepView).getVisibility() == View.VISIBLE);
        ((CheckBox) entry.findViewById(R.id.checkBoxRule)).setChecked(true);
        entry.findViewById(R.id.buttonNext).performClick();
        // For this person next shows a confirmation dialog instead of a new screen; accepting it
        // links the card claimed elsewhere.
        Looping.until(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Looping.until(entry::isFinishing);
        assertEquals("领卡成功！", ShadowToast.getTextOfLatestToast());
        // The result's extra key here is personInfoEntity, spelled differently from the
        // PersonInfoEntity key read in the other apply flows, and the channel it carries is "2".
        PersonInfoEntity linked = (PersonInfoEntity) shadowOf(entry).getResultIntent().getSerializableExtra("personInfoEntity");
        assertEquals("2", linked.getAuthChannel());
        // Besides setting its result, the entry screen starts the e-card info screen.
        assertEquals(LocalEcardInfoActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFaceVerifiedCardsPasswordIsResetByFace() {
        info("0").findViewById(R.id.layoutPwdReset).performClick();
        // With channel "0" the reset row starts the face reset screen.
        Looping.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        LocalEcardPwdResetAvtivity reset = Robolectric.buildActivity(LocalEcardPwdResetAvtivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ((TextView) reset.findViewById(R.id.editTextPwd)).setText("864200");
        ((TextView) reset.findViewById(R.id.editTextPwdConfirm)).setText("864200");
        reset.findViewById(R.id.buttonSubmit).performClick();
        // Success starts a further screen, whose intent is taken off the queue so the later
        // fromInfo call reads its own.
        Looping.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(app.getString(R.string.insurance_pwd_reset_success), ShadowToast.getTextOfLatestToast());
        shadowOf(app).getNextStartedActivity();

        LocalEcardPwdChangeActivity change = Robolectric.buildActivity(LocalEcardPwdChangeActivity.class,
                fromInfo("0", R.id.layoutPwdChange)).setup().get();
        changePassword(change, "123456", "112233");
        // The old password is now refused and the one set by the reset is accepted.
        Looping.until(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        changePassword(change, "864200", "112233");
        Looping.until(() -> shadowOf(app).peekNextStartedActivity() != null);
    }

    @Test
    public void aFaceVerifiedCardIsUnboundByFace() {
        info("0").findViewById(R.id.layoutDegrade).performClick();
        // With channel "0" the unbind row acts in place with no new screen, and the toast marks
        // success.
        Looping.until(() -> "解除关联成功！".equals(ShadowToast.getTextOfLatestToast()));

        PersonInfoEntity person = new PersonInfoEntity();
        person.setId("p2001");
        ECardActivity card = Robolectric.buildActivity(ECardActivity.class,
                new Intent(app, ECardActivity.class).putExtra("personInfo", person)).setup().get();
        // With the card unbound, the card screen for p2001 finishes itself.
        Looping.until(card::isFinishing);
    }

    @Test
    public void aPasswordResetWithTheCodeIsTheOneToChangeFrom() {
        // With channel "1" the reset row opens the code form; code 3601202612150001 is the one
        // accepted for this person, as the unbind test also shows.
        LocalEcardOfflineActivity reset = Robolectric.buildActivity(LocalEcardOfflineActivity.class,
                fromInfo("1", R.id.layoutPwdReset)).setup().get();
        ((TextView) reset.findViewById(R.id.editTextCode)).setText("3601202612150001");
        ((TextView) reset.findViewById(R.id.editTextPwd)).setText("778899");
        ((TextView) reset.findViewById(R.id.editTextPwdConfirm)).setText("778899");
        reset.findViewById(R.id.buttonSubmit).performClick();
        Looping.until(reset::isFinishing);
        assertEquals(app.getString(R.string.insurance_pwd_reset_success), ShadowToast.getTextOfLatestToast());

        LocalEcardPwdChangeActivity change = Robolectric.buildActivity(LocalEcardPwdChangeActivity.class,
                fromInfo("0", R.id.layoutPwdChange)).setup().get();
        // The password set with the code is accepted as the original on the next change.
        changePassword(change, "778899", "112233");
        Looping.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(LocalEcardResultActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCodeVerifiedCardIsUnboundWithItsCode() {
        Intent intent = fromInfo("1", R.id.layoutDegrade);
        LocalEcardUnbindCodeActivity unbind = Robolectric.buildActivity(LocalEcardUnbindCodeActivity.class, intent).setup().get();
        ((TextView) unbind.findViewById(R.id.editTextCode)).setText("3601202612150002");
        unbind.findViewById(R.id.buttonSubmit).performClick();
        // The code used for p2002 in the apply test is refused for p2001, and the screen stays
        // open for another try.
        Looping.until(() -> "16位码错误".equals(ShadowToast.getTextOfLatestToast()));

        ((TextView) unbind.findViewById(R.id.editTextCode)).setText("3601202612150001");
        unbind.findViewById(R.id.buttonSubmit).performClick();
        // The matching code unbinds the card and finishes the screen.
        Looping.until(unbind::isFinishing);
        assertEquals("解除关联成功！", ShadowToast.getTextOfLatestToast());

        PersonInfoEntity person = new PersonInfoEntity();
        person.setId("p2001");
        ECardActivity card = Robolectric.buildActivity(ECardActivity.class,
                new Intent(app, ECardActivity.class).putExtra("personInfo", person)).setup().get();
        // As after unbinding by face, the card screen finishes because p2001 has no card left.
        Looping.until(card::isFinishing);
    }
}
