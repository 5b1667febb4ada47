/*
 * Drives the message centre as a signed-in user, starting each time from the bell on the home
 * screen. The next helper takes the queued started intent, checks its target class, builds that
 * activity from it and waits for a given text. openCategory uses next twice: first for the
 * category list, then for one category's messages. Other tests check where a tapped message leads,
 * the camera path of a news page's file input, the home badge, and the receive switch. The last
 * test binds single messages through the detail adapter directly to check link codes and the
 * enabled flag.
 */
package com.neusoft.gopaync.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.appoint.AppointmentDetailActivity;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.home.HomeActivity;
import com.neusoft.gopaync.message.adapter.MessageDetailAdapter;
import com.neusoft.gopaync.message.data.MessageCategoryDto;
import com.neusoft.gopaync.navview.WebViewActivity;
import com.neusoft.gopaync.paycost.clinic.ClinicPaymentListActivity;
import com.neusoft.gopaync.testsupport.AppServer;
import com.neusoft.gopaync.testsupport.H5Bridge;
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

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** The message centre: categories, a category's messages and where they lead, the push switch. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class MessageCentreTest {

    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppServer.start(app);
        // Messages, the badge and the receive switch all belong to the signed-in account, so every
        // test signs in first.
        AppServer.signIn(app, "13800138001", "Zm123456");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The next screen the app started, started as the system would, once its texts include text. */
    private <T extends Activity> T next(Class<T> type, String text) {
        // getNextStartedActivity removes the intent from the queue, so each call moves one screen
        // on in the chain of taps.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Screens load their data asynchronously, so the helper returns only once the expected
        // text is on screen.
        Looping.until(() -> Screens.texts(activity).contains(text));
        return activity;
    }

    private MessageCategoryListActivity categoriesFromTheHomeBell() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Lets the home screen's startup work run before the bell is tapped.
        Looping.run(300);
        home.findViewById(R.id.toolbarHomeMsg).performClick();
        return next(MessageCategoryListActivity.class, "就医提醒");
    }

    private MessageCategoryDetailActivity openCategory(String name, String message) {
        MessageCategoryListActivity list = categoriesFromTheHomeBell();
        Screens.clickableWith(list.getWindow().getDecorView(), name).performClick();
        return next(MessageCategoryDetailActivity.class, message);
    }

    @Test
    public void homeBellListsTheCategoriesWithTheirNewestMessage() {
        List<String> texts = Screens.texts(categoriesFromTheHomeBell());

        // Each category shows its name together with its newest message, so names and message
        // texts are checked together.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("消息中心", "就医提醒", "您已成功预约南昌市第一医院内科门诊。",
                "缴费通知", "您有一笔门诊费用待缴纳。", "系统公告", "欢迎使用掌上社保医保服务。")));
    }

    @Test
    public void anAppointmentAlertOpensTheAppointment() {
        MessageCategoryDetailActivity detail = openCategory("就医提醒", "挂号成功");

        Screens.clickableWith(detail.getWindow().getDecorView(), "挂号成功").performClick();

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AppointmentDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The appointment id reaches the detail screen in the id extra.
        assertEquals("R1001", intent.getStringExtra("id"));
    }

    @Test
    public void aNewsLinkOpensInTheInAppBrowser() throws Exception {
        MessageCategoryDetailActivity detail = openCategory("系统公告", "城乡居民医保集中缴费开始");
        // The plain text notice has no link and leads nowhere.
        assertNull(Screens.clickableWith(detail.getWindow().getDecorView(), "欢迎使用掌上社保医保服务。"));

        Screens.clickableWith(detail.getWindow().getDecorView(), "城乡居民医保集中缴费开始").performClick();

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        WebViewActivity browser = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView page = browser.findViewById(R.id.webView);
        assertEquals(server.cmclUrl() + "/news/5001.html", shadowOf(page).getLastLoadedUrl());
        assertTrue(H5Bridge.fetch(server.cmclUrl() + "/news/5001.html").contains("本年度城乡居民医保集中缴费期为9月1日至12月31日。"));
    }

    @Test
    public void aPhotoTakenForTheNewsPageReachesItsFileChooser() throws Exception {
        MessageCategoryDetailActivity detail = openCategory("系统公告", "城乡居民医保集中缴费开始");
        Screens.clickableWith(detail.getWindow().getDecorView(), "城乡居民医保集中缴费开始").performClick();
        WebViewActivity browser = Robolectric.buildActivity(WebViewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        WebView page = browser.findViewById(R.id.webView);
        // The phone has a camera app.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        // The page's file input asks for a picture; the user takes a photo, and the camera answers with no data.
        List<Uri[]> answers = new ArrayList<>();
        // The answers list stands in for the page's file callback; every value the chooser
        // delivers is added to it, so its size counts the deliveries.
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, answers::add, null);
        // The chooser was started for a result from the browser activity, so the result is
        // delivered back to that same activity.
        Intent chooser = shadowOf(browser).getNextStartedActivityForResult().intent;
        shadowOf(browser).receiveResult(chooser, Activity.RESULT_OK, new Intent());

        assertEquals(1, answers.size());
        // With no data from the camera, the page must still get exactly one file URI, a jpg, which
        // is the file prepared for the photo.
        assertTrue("the page got " + Arrays.toString(answers.get(0)), answers.get(0) != null && answers.get(0).length == 1
                && answers.get(0)[0].toString().startsWith("file:") && answers.get(0)[0].toString().endsWith(".jpg"));
        // The URI must point at a file that actually exists on disk, not only a well-formed name.
        assertTrue(new File(answers.get(0)[0].getPath()).isFile());
    }

    @Test
    public void readingACategoryClearsItsMessagesFromTheHomeBadge() {
        openCategory("就医提醒", "挂号成功");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View badge = home.findViewById(R.id.toolbarMsgBadge);
        Looping.run(500);
        // With only 就医提醒 read, unread messages still remain, so a new home screen shows the badge.
        assertEquals(View.VISIBLE, badge.getVisibility());

        openCategory("缴费通知", "缴费提醒");
        // A new home screen is built each time so the badge reflects the server state after the
        // reads.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View badgeAfter = home.findViewById(R.id.toolbarMsgBadge);
        Looping.run(500);
        // Once 缴费通知 has been read as well, the badge is hidden.
        assertEquals(View.GONE, badgeAfter.getVisibility());
    }

    @Test
    public void receiveSwitchIsKeptOnTheServer() {
        MessageCategoryListActivity list = categoriesFromTheHomeBell();
        list.getSupportActionBar().getCustomView().findViewById(R.id.imageViewBtn).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MessageReceiveActivity.class.getName(), intent.getComponent().getClassName());
        MessageReceiveActivity settings = Robolectric.buildActivity(MessageReceiveActivity.class, intent).setup().get();
        SwitchCompat receive = settings.findViewById(R.id.switchReceive);
        // The switch starts on once the server's setting has loaded; tapping before then would
        // race the load.
        Looping.until(receive::isChecked);

        receive.performClick();
        Looping.run(500);

        // A second instance built from scratch must also show off, which shows the change was kept
        // beyond the first screen's view.
        MessageReceiveActivity again = Robolectric.buildActivity(MessageReceiveActivity.class).setup().get();
        SwitchCompat receiveAgain = again.findViewById(R.id.switchReceive);
        Looping.run(500);
        assertFalse(receive.isChecked());
        assertFalse(receiveAgain.isChecked());
    }

    /**
     * Builds a type 2 message whose link code, params and enabled flag come from the caller; the
     * epoch send date just gives the adapter a date to show.
     */
    private static MessageCategoryDto alert(String linkUrl, String params, boolean enable) {
        MessageCategoryDto message = new MessageCategoryDto();
        message.setType(2);
        message.setTitle("提醒");
        message.setContent("内容");
        message.setEnable(enable);
        message.setLinkUrl(linkUrl);
        message.setParams(params);
        message.setSendDate(new java.util.Date(0));
        return message;
    }

    /** Binds one message as the list does and gives the view a tap would land on. */
    private static View bound(Activity activity, MessageCategoryDto message) {
        // A one-item adapter bound into a throwaway FrameLayout parent gives the same row view the
        // list would show, without building the list.
        MessageDetailAdapter adapter = new MessageDetailAdapter(activity, Arrays.asList(message));
        android.support.v7.widget.RecyclerView.ViewHolder holder =
                adapter.onCreateViewHolder(new android.widget.FrameLayout(activity), adapter.getItemViewType(0));
        adapter.onBindViewHolder(holder, 0);
        return holder.itemView;
    }

    @Test
    public void pageCodesOpenTheirScreenOnlyWithTheParamsTheyRead() {
        // A bare activity is enough as the adapter's context, and the screens it starts still go
        // into the app's queue.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // 13 reads no params; 11 needs hisRegistId and shows the unknown error without it.
        bound(activity, alert("13", null, true)).performClick();
        assertEquals(ClinicPaymentListActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        bound(activity, alert("11", null, true)).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        // The missing hisRegistId starts no screen and shows the unknown-error toast.
        assertEquals(app.getString(R.string.error_unknown), ShadowToast.getTextOfLatestToast());
        // A disabled alert does not react to a tap.
        assertFalse(bound(activity, alert("13", null, false)).hasOnClickListeners());
    }
}
