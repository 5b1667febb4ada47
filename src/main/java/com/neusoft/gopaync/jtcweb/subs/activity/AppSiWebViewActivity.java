/*
 * Opens a web-view screen for a given URL and title, and picks which native view hosts the page.
 * The three static launchers share one rule: when a user is logged in and
 * LoginModel.checkNewInsu() is true, the caller's URL and title are replaced by the unitaddition
 * page under the CMCL base URL. Each launcher sends its choices as intent extras to this same
 * activity. createTenView then decides which view class hosts a given URL.
 */
package com.neusoft.gopaync.jtcweb.subs.activity;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.insurance.data.PersonInfoEntity;
import com.neusoft.gopaync.insurance.store.InsuranceStore;
import com.neusoft.gopaync.jtcweb.subs.view.AppTenView;
import com.neusoft.gopaync.jtcweb.subs.view.RootTenView;
import com.neusoft.si.j2clib.webview.TenBaseSiWebViewActivity;
import com.neusoft.si.j2clib.webview.views.TenView;

import java.text.MessageFormat;

public class AppSiWebViewActivity extends TenBaseSiWebViewActivity {
    private final String tag = "JTJAppSiWebViewActivity";

    public AppSiWebViewActivity() {
        super();
    }

    /**
     * Always sends false as the hidden-title extra; otherwise it follows the same steps as the
     * four-argument overload.
     */
    public static void startJ2CActivity(Context context, String url, String title) {
        if (LoginModel.hasLogin()) {
            LoginModel control = LoginModel.Instance(context);
            if (control.checkNewInsu()) {
                // The login and new-insurance check runs first, so the caller's url and title are
                // discarded whenever the check passes; logged-out users always get the requested
                // page.
                url = HttpUrlStore.loadCmclHttpUrl(context) + "/unitaddition/unitaddition.html";
                title = "新参保注册";
            }
        }
        Intent i = new Intent();
        i.setClass(context, AppSiWebViewActivity.class);
        i.putExtra("INTENT_PARAM_URL", url);
        i.putExtra("INTENT_PARAM_TITLE", title);
        i.putExtra("INTENT_PARAM_HIDDEN_TITLE",false);
        context.startActivity(i);
    }

    /**
     * Same flow as the three-argument launcher, except that the caller chooses the hidden-title
     * extra.
     */
    public static void startJ2CActivity(Context context, String url, String title, boolean hiddenTitle) {
        if (LoginModel.hasLogin()) {
            LoginModel control = LoginModel.Instance(context);
            if (control.checkNewInsu()) {
                url = HttpUrlStore.loadCmclHttpUrl(context) + "/unitaddition/unitaddition.html";
                title = "新参保注册";
            }
        }
        Intent i = new Intent();
        i.setClass(context, AppSiWebViewActivity.class);
        i.putExtra("INTENT_PARAM_URL", url);
        i.putExtra("INTENT_PARAM_TITLE", title);
        i.putExtra("INTENT_PARAM_HIDDEN_TITLE",hiddenTitle);
        context.startActivity(i);
    }
    //定制各种页面的显示
    @Override
    protected TenView createTenView(Context context, String title, String url, String titleLeft,
                                    int titleLeftImgResId, String titleLeftUrl,boolean hiddenTitle) {

        // Only the literal URL "root" selects RootTenView, which adds double-back-to-exit
        // handling; every other URL gets a plain AppTenView. Both views fill their FrameLayout
        // parent.
        if ("root".equals(url)) {
            RootTenView tenView = new RootTenView(this, title, url, titleLeft,
                    titleLeftImgResId, titleLeftUrl,hiddenTitle);
            tenView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return tenView;
        }
        AppTenView tenView = new AppTenView(this, title, url,titleLeft,titleLeftImgResId,titleLeftUrl,hiddenTitle);
        tenView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return tenView;
    }

    /**
     * 带参数跳转
     */
    public static void startActivityWithParams (Context context, String url, String title, boolean flag) {
        // Always sent as an empty string in INTENT_PARAM_ID; this launcher sets no hidden-title
        // extra at all.
        String id = "";
        if (LoginModel.hasLogin()) {
            LoginModel control = LoginModel.Instance(context);
            if (control.checkNewInsu()) {
                url = HttpUrlStore.loadCmclHttpUrl(context) + "/unitaddition/unitaddition.html";
                title = "新参保注册";
            }
        }
        // The redirect above runs first, so when flag is true the query is also appended to the
        // registration URL.
        if (flag) {
            PersonInfoEntity personInfoEntity = InsuranceStore.getInsurance(context);
            // With no stored insurance record, the URL goes out unchanged. Otherwise MessageFormat
            // fills {0}, {1} and {2} in order with the token, the ID card number and the name,
            // giving for example "...?tokenid=T&aac002=N&aac003=X".
            if (null != personInfoEntity) {
                /**
                 * 获取 tokenid, idNumber
                 */
                String tokenid = LoginModel.readLoginAuthDTO().getToken();
                String idNumber = personInfoEntity.getIdCardNo();
                String name = personInfoEntity.getName();
                String params = "?tokenid={0}&aac002={1}&aac003={2}";
                params = MessageFormat.format(params, tokenid, idNumber, name);
                url += params;
            }
        }
        Intent i = new Intent();
        i.setClass(context, AppSiWebViewActivity.class);
        i.putExtra("INTENT_PARAM_URL", url);
        i.putExtra("INTENT_PARAM_TITLE", title);
        i.putExtra("INTENT_PARAM_ID", id);
        context.startActivity(i);
    }

}
