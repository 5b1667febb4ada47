package com.neusoft.gopaync.insurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.neusoft.gopaync.R;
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
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** K35: the old modify screen of an insured person, opened as the family list opens its person. */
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
        PersonInfoEntity wang = new PersonInfoEntity();
        wang.setId("p2002");
        wang.setName("王丽");
        wang.setIdCardNo("360102198711200022");
        wang.setSiNo("360100100002");
        wang.setSiTypeCode("390");
        wang.setSiTypeName("城乡居民基本医疗保险");
        wang.setPhone("13700137003");
        wang.setSex("女");
        Intent intent = new Intent(app, InsuranceAddModActivity.class)
                .putExtra("OperaterType", InsuranceManagementActivity.OperaterType.update)
                .putExtra("PersonInfoEntity", wang);
        InsuranceAddModActivity screen = Robolectric.buildActivity(InsuranceAddModActivity.class, intent).setup().get();
        Looping.until(() -> Screens.texts(screen).contains("社会保障号"));
        List<String> texts = Screens.texts(screen);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("王丽", "城乡居民基本医疗保险", "女", "默认参保人")));

        screen.findViewById(R.id.layoutDef).performClick();
        Looping.until(() -> app.getString(R.string.insurance_addmod_default_success).equals(ShadowToast.getTextOfLatestToast()));

        // The family list now marks 王丽, its second row, as the default person.
        InsuranceManagementActivity list = Robolectric.buildActivity(InsuranceManagementActivity.class,
                new Intent(app, InsuranceManagementActivity.class)).setup().get();
        ListView rows = InsuranceManagementTest.rows(list, 3);
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.textViewDefault).getVisibility());
        assertEquals(View.INVISIBLE, rows.getChildAt(0).findViewById(R.id.textViewDefault).getVisibility());
    }
}
