/*
 * Drives the Yunbaobao web screen in Robolectric against a stub server started fresh for each test
 * and stopped after it. open() launches the screen as a host would and builds it from the intent
 * the host captured. The test then waits for the person-picker dialog, checks its entries, clicks
 * one and reads the session token handed to the web view. A second open with the same code checks
 * that the screen shows an expiry toast and finishes.
 */
package com.neusoft.si.j2clib.webview.yunbaobao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.neusoft.gopaync.testsupport.AppServer;
import com.neusoft.gopaync.testsupport.Looping;
import com.neusoft.gopaync.testsupport.Screens;
import com.neusoft.si.j2clib.AppResources;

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

/** The Yunbaobao H5 page logs in by the code its host hands on and opens for the person the user picks. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "retrofit2")
public class SimpleSiWebView4YunTest {

    private Application app;
    private StubServer server;

    @Before
    public void setUp() {
        Looping.retrofit2OnMainLooper();
        app = RuntimeEnvironment.getApplication();
        server = AppServer.start(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * startJ2CActivity fills the intent and the host's shadow records it; building the screen from
     * that intent means the screen sees exactly the extras the launch helper put in.
     */
    private SimpleSiWebView4YunActivity open(String code) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SimpleSiWebView4YunActivity.startJ2CActivity(host, server.cmclUrl() + "/queryView/businessProgress.html",
                "云保宝", false, code);
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(SimpleSiWebView4YunActivity.class, intent).setup().get();
    }

    @Test
    public void aCodeLogsInListsThePersonsAndOpensThePageForTheChosenOne() throws Exception {
        SimpleSiWebView4YunActivity ybb = open("ybb-7f3a91c2");
        // The dialog appears only after the login round trip to the stub server, so the test polls
        // until a dialog is showing instead of asserting at once.
        Looping.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog persons = ShadowDialog.getLatestDialog();
        // texts lists the dialog's visible strings in view order: the title, then a name and an id
        // line for each person the server returned.
        assertEquals("[请选择参保身份, 张明, 个人编号：3601000001, 王丽, 个人编号：3601000002]",
                Screens.texts(persons.getWindow().getDecorView()).toString());

        ListView list = persons.findViewById(AppResources.ViewIds.list);
        // Position 1 is the second list entry, 王丽, so associatedPersons[0] in the token is the
        // picked person while personInfo keeps the id number the server sent.
        shadowOf(list).performItemClick(1);
        assertTrue(ybb.tenView instanceof YbbTenView);
        JSONObject session = JSON.parseObject(((YbbTenView) ybb.tenView).getToken());
        assertEquals("36010219850312001X", session.getJSONObject("personInfo").getString("idNumber"));
        assertEquals("王丽", session.getJSONObject("personInfo").getJSONArray("associatedPersons")
                .getJSONObject(0).getString("name"));

        // The code was good once.
        SimpleSiWebView4YunActivity again = open("ybb-7f3a91c2");
        // The screen finishes itself after the rejection, so waiting for isFinishing guarantees
        // the toast has been posted before it is read.
        Looping.until(again::isFinishing);
        assertEquals("登录过期，请重新登录！", ShadowToast.getTextOfLatestToast());
    }
}
