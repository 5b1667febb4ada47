/*
 * Drives the person form end to end against the stub backend: adding a person through the family
 * list, checking the ID locally and on the server, setting the default and deleting. Each test
 * reaches the form the way a user would. It opens the family list, taps its bar button or a row,
 * and then builds the screen Robolectric recorded as started. The family list is rebuilt
 * afterwards so its rows and footer come from the server again. That way each assertion checks
 * what the backend kept, not what the form showed.
 */
package com.neusoft.gopaync.insurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.home.HomeActivity;
import com.neusoft.gopaync.insurance.data.PersonInfoEntity;
import com.neusoft.gopaync.insurance.store.InsuranceStore;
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

import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** Adding, editing, deleting a person and making one the default, against the stub backend. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class InsuranceBaseInfoTest {

    private Application app;
    private StubServer server;

    /**
     * Every test gets its own stub backend and signs in to an account whose family starts with
     * three persons, which is why the helpers below wait for three rows.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppServer.start(app);
        AppServer.signIn(app, "13800138001", "Zm123456");
    }

    /**
     * Stopping the server here keeps each test to the one server it started.
     */
    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Opens the list with isSelectMode false, so tapping a row or the bar button opens the person
     * form instead of returning a pick. It then blocks until at least rows entries have loaded.
     */
    private InsuranceManagementActivity familyList(int rows) {
        Intent intent = new Intent(app, InsuranceManagementActivity.class).putExtra("isSelectMode", false);
        InsuranceManagementActivity list = Robolectric.buildActivity(InsuranceManagementActivity.class, intent)
                .setup().get();
        InsuranceManagementTest.rows(list, rows);
        return list;
    }

    /**
     * The right-hand button sits in the action bar's custom view, not in the content layout, so it
     * is looked up there. It opens the add form on the list, submits on the form and asks to
     * delete on the edit page.
     */
    private static void clickBarButton(AppCompatActivity activity) {
        activity.getSupportActionBar().getCustomView().findViewById(R.id.buttonRight).performClick();
    }

    /** Opens the next started screen, which must be of the given class. */
    private <T extends Activity> T next(Class<T> type) {
        // getNextStartedActivity removes the intent from Robolectric's queue, so each start can be
        // taken only once; tests that must wait for a start use peekNextStartedActivity, which
        // leaves it queued.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Building the activity from the recorded intent carries that intent's extras into the new
        // screen.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private InsuranceBaseInfoActivity addForm() {
        // The user came through home, which sets the city whose SI types the form offers.
        Robolectric.buildActivity(HomeActivity.class).setup();
        clickBarButton(familyList(3));
        InsuranceBaseInfoActivity form = next(InsuranceBaseInfoActivity.class);
        TextView siType = form.findViewById(R.id.editTextSitype);
        // The SI type field is filled only after an asynchronous load, so the form is returned
        // only once it has text.
        Looping.until(() -> siType.getText().length() > 0);
        return form;
    }

    @Test
    public void addingAPersonStoresItAndOpensTheAuthPrompt() {
        InsuranceBaseInfoActivity form = addForm();
        ((EditText) form.findViewById(R.id.editTextName)).setText("张建国");
        ((EditText) form.findViewById(R.id.editTextID)).setText("360102195805060012");
        // The relation is picked from a dialog list, not typed; clicking the field opens that
        // dialog.
        form.findViewById(R.id.editTextRelation).performClick();
        ListView relations = ShadowDialog.getLatestDialog().findViewById(R.id.listViewRelation);
        relations.performItemClick(relations.getAdapter().getView(1, null, relations), 1, 1);   // 父母

        clickBarButton(form);
        // The add goes through the server, so the success screen starts only later; peek is used
        // so next() can still take the intent.
        Looping.until(() -> shadowOf(app).peekNextStartedActivity() != null);

        PersonInfoEntity added = (PersonInfoEntity) next(InsuranceBaseSuccessActivity.class).getIntent()
                .getSerializableExtra("PersonInfoEntity");
        assertEquals("张建国", added.getName());
        // No sex was picked here; the next test submits the same ID with female picked and gets 女,
        // so 男 is the form's default and not fixed by the ID.
        assertEquals("男", added.getSex());
        assertEquals("2", added.getRelation());
        // A newly added person is not yet verified, which is why the success screen leads on to
        // verification.
        assertFalse(added.isAuth());
        List<String> texts = Screens.texts(familyList(4));
        // Three persons plus the new one makes four, and with room for five the footer offers one
        // more.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("张建国", "父亲", "已添加4人，还可添加1人")));
    }

    @Test
    public void theSexPickedInTheDialogIsTheOneSent() {
        InsuranceBaseInfoActivity form = addForm();
        ((EditText) form.findViewById(R.id.editTextName)).setText("张建国");
        ((EditText) form.findViewById(R.id.editTextID)).setText("360102195805060012");
        form.findViewById(R.id.editTextRelation).performClick();
        ListView relations = ShadowDialog.getLatestDialog().findViewById(R.id.listViewRelation);
        relations.performItemClick(relations.getAdapter().getView(1, null, relations), 1, 1);
        form.findViewById(R.id.editTextSex).performClick();
        // Picking the female row in the sex dialog replaces the default that the first test saw.
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutFemale).performClick();

        clickBarButton(form);
        Looping.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        PersonInfoEntity added = (PersonInfoEntity) next(InsuranceBaseSuccessActivity.class).getIntent()
                .getSerializableExtra("PersonInfoEntity");
        assertEquals("女", added.getSex());
    }

    @Test
    public void anInvalidIdOrAKnownPersonIsRefused() {
        InsuranceBaseInfoActivity form = addForm();
        ((EditText) form.findViewById(R.id.editTextName)).setText("张建国");
        EditText id = form.findViewById(R.id.editTextID);
        // This ID differs from the one accepted in the other tests only in its last character, and
        // the form refuses it as badly formatted.
        id.setText("360102195805060013");
        form.findViewById(R.id.editTextRelation).performClick();
        ListView relations = ShadowDialog.getLatestDialog().findViewById(R.id.listViewRelation);
        relations.performItemClick(relations.getAdapter().getView(1, null, relations), 1, 1);

        clickBarButton(form);
        // The toast is read straight after the click, with no looping, so the format check runs
        // before any request is made.
        assertEquals("身份证号格式不正确", ShadowToast.getTextOfLatestToast());

        // 王丽 is bound already: the server refuses her a second time.
        ((EditText) form.findViewById(R.id.editTextName)).setText("王丽");
        // This ID passes the format check, so the refusal awaited next comes from the server.
        id.setText("360102198711200022");
        clickBarButton(form);
        Looping.until(() -> "该参保人已添加".equals(ShadowToast.getTextOfLatestToast()));
        // Neither refusal starts the success screen.
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void editPageMakesThePersonTheDefaultButNeverUnsetsIt() {
        InsuranceManagementActivity list = familyList(3);
        InsuranceManagementTest.rows(list, 3).getChildAt(1).performClick();   // 王丽
        InsuranceBaseInfoActivity edit = next(InsuranceBaseInfoActivity.class);

        // The default row turns this person into the default, after the server confirms, and the
        // local store then holds its id.
        edit.findViewById(R.id.layoutDef).performClick();
        Looping.until(() -> "已设为默认参保人".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("p2002", InsuranceStore.getInsurance(app).getId());

        // For a person who is already the default, the tap answers with the failure toast at once,
        // without looping, so the page never unsets the default.
        edit.findViewById(R.id.layoutDef).performClick();
        assertEquals("设置默认参保人失败", ShadowToast.getTextOfLatestToast());

        // A freshly built list reloads from the server, which shows the flag moved from the first
        // row to the second.
        InsuranceManagementActivity again = familyList(3);
        PersonInfoEntity wangLi = (PersonInfoEntity) InsuranceManagementTest.rows(again, 3).getAdapter().getItem(1);
        PersonInfoEntity zhangMing = (PersonInfoEntity) InsuranceManagementTest.rows(again, 3).getAdapter().getItem(0);
        assertTrue(wangLi.isDef());
        assertFalse(zhangMing.isDef());
    }

    @Test
    public void deletingFromTheEditPageRemovesThePerson() {
        InsuranceManagementActivity list = familyList(3);
        InsuranceManagementTest.rows(list, 3).getChildAt(2).performClick();   // 张小宇
        InsuranceBaseInfoActivity edit = next(InsuranceBaseInfoActivity.class);

        clickBarButton(edit);
        // On the edit page the bar button only opens a confirmation MaterialDialog; the delete
        // runs on its positive action.
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((MaterialDialog) confirm).getActionButton(DialogAction.POSITIVE).performClick();
        // The edit page closes once the delete has come back from the server.
        Looping.until(edit::isFinishing);

        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        List<String> texts = Screens.texts(familyList(2));
        assertFalse(texts.toString(), texts.contains("张小宇"));
        // Three persons minus the deleted one leaves two, and with room for five the footer offers
        // three more.
        assertTrue(texts.toString(), texts.contains("已添加2人，还可添加3人"));
    }
}
