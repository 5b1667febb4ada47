/*
 * Tests linking and unlinking employer companies against a signed-in stub backend, with rows
 * counted as the list's count minus the header and footer views of the pull-to-refresh list. The
 * link test fills in EntAuthActivity and reads the SMS code that the stub recorded for the phone.
 * It submits a wrong code first and then the right one, and hands the list an OK result for the
 * add intent, after which the list must grow from two rows to three. An SMS request with no phone
 * must show a toast and leave the button clickable. The unlink tests confirm delete dialogs, one
 * of them confirmed while an earlier unlink is still unanswered, and then check the list and the
 * entry screen.
 */
package com.neusoft.gopaync.enterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.city.data.AreaEntity;
import com.neusoft.gopaync.city.info.CityPrefs;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshListView;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Linking a company account (its 8-character code, tax number and an SMS code sent to its registered
 * phone) adds it to the list; unlinking one removes it, and the employer entry then works with the next.
 */
@RunWith(RobolectricTestRunner.class)
public class EntListTest {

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
    public void linksACompanyWithItsTaxNumberAndTheCodeSentToItsPhone() {
        EntListActivity list = Robolectric.buildActivity(EntListActivity.class).setup().get();
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.entListView)).getRefreshableView();
        // getCount on the wrapped ListView includes header and footer views, so they are
        // subtracted; for example, one header, one footer and two companies give getCount 4, and 4
        // - 2 = 2.
        int extra = rows.getHeaderViewsCount() + rows.getFooterViewsCount();
        Looping.until(() -> rows.getCount() - extra == 2);

        AreaEntity city = new AreaEntity();
        city.setCode("360100");
        city.setName("南昌市");
        // The city is saved before the add screen opens, and the wait below expects that screen's
        // org field to fill in.
        CityPrefs.saveCity(app, city);
        list.getSupportActionBar().getCustomView().findViewById(R.id.imageViewAdd).performClick();
        Intent add = shadowOf(app).getNextStartedActivity();
        ActivityController<EntAuthActivity> controller = Robolectric.buildActivity(EntAuthActivity.class, add).setup();
        EntAuthActivity auth = controller.get();
        // Waits for the org text before typing the code, so the screen has finished loading at
        // start-up before it is given input.
        Looping.until(() -> ((TextView) auth.findViewById(R.id.textViewOrg)).getText().length() > 0);
        ((TextView) auth.findViewById(R.id.editTextEntCode)).setText("36010003");
        TextView name = auth.findViewById(R.id.textViewEntName);
        // Typing the 8-character code leads the screen to look the company up; the expected name
        // appearing shows that the lookup has answered.
        Looping.until(() -> "南昌瑶湖食品有限公司".contentEquals(name.getText()));
        ((TextView) auth.findViewById(R.id.editTextTex)).setText("91360100MA35A0003Z");
        ((TextView) auth.findViewById(R.id.editTextName)).setText("赵磊");
        ((TextView) auth.findViewById(R.id.editTextIDCard)).setText("360102199007071233");
        ((TextView) auth.findViewById(R.id.editTextPhone)).setText("13700137006");
        auth.findViewById(R.id.buttonSMS).performClick();
        // lastSmsCode reads the code the stub issued for that phone, and is null until the send
        // request has reached the stub.
        Looping.until(() -> server.lastSmsCode("13700137006") != null);
        String code = server.lastSmsCode("13700137006");
        View submit = auth.getSupportActionBar().getCustomView().findViewById(R.id.buttonRight);
        ((TextView) auth.findViewById(R.id.editTextSms)).setText(code.substring(1) + (code.charAt(0) == '0' ? '1' : '0'));
        submit.performClick();
        // The wrong code must be refused with this toast text, and the screen stays open for a
        // second attempt.
        Looping.until(() -> "验证码错误或已失效".equals(ShadowToast.getTextOfLatestToast()));
        ((TextView) auth.findViewById(R.id.editTextSms)).setText(code);
        submit.performClick();
        // With the right code the screen finishes; controller.destroy then ends its lifecycle.
        Looping.until(auth::isFinishing);
        controller.destroy();

        // Delivers RESULT_OK for the add intent to the list, as the finished auth screen would;
        // the list then has to show a third row.
        shadowOf(list).receiveResult(add, Activity.RESULT_OK, null);
        Looping.until(() -> rows.getCount() - extra == 3);
    }

    @Test
    public void anSmsRequestWithoutAPhoneLeavesTheSmsButtonUsable() {
        EntListActivity list = Robolectric.buildActivity(EntListActivity.class).setup().get();
        AreaEntity city = new AreaEntity();
        city.setCode("360100");
        city.setName("南昌市");
        CityPrefs.saveCity(app, city);
        list.getSupportActionBar().getCustomView().findViewById(R.id.imageViewAdd).performClick();
        ActivityController<EntAuthActivity> controller =
                Robolectric.buildActivity(EntAuthActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        EntAuthActivity auth = controller.get();
        Looping.until(() -> ((TextView) auth.findViewById(R.id.textViewOrg)).getText().length() > 0);
        ((TextView) auth.findViewById(R.id.editTextEntCode)).setText("36010003");
        TextView name = auth.findViewById(R.id.textViewEntName);
        Looping.until(() -> "南昌瑶湖食品有限公司".contentEquals(name.getText()));

        View sms = auth.findViewById(R.id.buttonSMS);
        sms.performClick();
        // Nothing changes state that could be waited on, so pending work is run for a fixed span
        // before the toast is read.
        Looping.run(200);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        // Still clickable after the refusal, so the user can fix the phone and tap again.
        assertTrue(sms.isClickable());
        controller.pause().stop().destroy();
    }

    /** The company list, once it shows the user's two linked companies. */
    private ListView linkedCompanies() {
        EntListActivity list = Robolectric.buildActivity(EntListActivity.class).setup().get();
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.entListView)).getRefreshableView();
        int extra = rows.getHeaderViewsCount() + rows.getFooterViewsCount();
        Looping.until(() -> rows.getCount() - extra == 2);
        return rows;
    }

    @Test
    public void unlinksACompany() {
        ListView rows = linkedCompanies();
        // Recomputed here because the helper returns only the ListView.
        int extra = rows.getHeaderViewsCount() + rows.getFooterViewsCount();

        // Position getHeaderViewsCount() is the first company; getView builds its row fresh, and
        // clicking the row's delete icon raises the confirm dialog whose positive button sends the
        // unlink.
        rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).findViewById(R.id.imageViewDel).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Looping.until(() -> rows.getCount() - extra == 1);

        EntEntryActivity entry = Robolectric.buildActivity(EntEntryActivity.class).setup().get();
        TextView name = entry.findViewById(R.id.textViewEntName);
        // With the first company unlinked, the entry screen must show the one that remains.
        Looping.until(() -> "南昌洪城物流有限公司".contentEquals(name.getText()));
    }

    @Test
    public void unlinksTheCompanyConfirmedAfterAnEarlierUnlinkWasAnswered() {
        ListView rows = linkedCompanies();
        int extra = rows.getHeaderViewsCount() + rows.getFooterViewsCount();

        // The first company's unlink is sent; the second's is asked for while the first is unanswered.
        rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).findViewById(R.id.imageViewDel).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The second company is still at getHeaderViewsCount() + 1 because the first unlink has
        // not been answered and the list has not shrunk yet.
        rows.getAdapter().getView(rows.getHeaderViewsCount() + 1, null, rows).findViewById(R.id.imageViewDel).performClick();
        // Kept so it can be confirmed only after the first unlink has taken the list down to one
        // row.
        MaterialDialog second = (MaterialDialog) ShadowDialog.getLatestDialog();
        Looping.until(() -> rows.getCount() - extra == 1);

        second.getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming the second dialog removes the last row, so the list reaches zero.
        Looping.until(() -> rows.getCount() - extra == 0);
    }
}
