/*
 * Hosts H5 pages on top of the base page-stack activity, choosing which page view class to build
 * and passing title bar actions to the page's JavaScript. It also handles QR scan results: values
 * with the "YTJ$$" prefix go to a login-guarded YtjLoginActivity, and all other values are looked
 * up on the server and open OrderScanActivity. Two static launchers fill in the URL, title and id
 * extras that the base onCreate reads. One of them appends the login token and the insured
 * person's fields to the URL.
 */
package com.neusoft.gopaync.jtjWeb.jtcWeb;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.function.account.LoginCallback;
import com.neusoft.gopaync.function.account.LoginManager;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.insurance.data.PersonInfoEntity;
import com.neusoft.gopaync.insurance.store.InsuranceStore;
import com.neusoft.gopaync.jtjWeb.jtcWeb.views.AppTenView;
import com.neusoft.gopaync.jtjWeb.jtcWeb.views.RootTenView;
import com.neusoft.gopaync.jtjWeb.jtcWeb.views.TenView;
import com.neusoft.gopaync.orderscan.OrderScanActivity;
import com.neusoft.gopaync.orderscan.api.OrderApi;
import com.neusoft.gopaync.orderscan.data.QrCodeDto;
import com.neusoft.gopaync.orderscan.data.QrResult;
import com.neusoft.gopaync.ytj.YtjLoginActivity;

import java.text.MessageFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.client.Header;

/**
 * @description :客户端H5统一框架
 */
public class JTJAppSiWebViewActivity extends TenBaseSiWebViewActivity {

    private final String logTag = "JTJAppSiWebViewActivity";

    //启动Activity
    public static void startJ2CActivity(Context context, String url, String title, String id) {
        Intent intent = new Intent();
        intent.setClass(context, JTJAppSiWebViewActivity.class);
        intent.putExtra("INTENT_PARAM_URL", url);
        intent.putExtra("INTENT_PARAM_TITLE", title);
        intent.putExtra("INTENT_PARAM_ID", id);
        context.startActivity(intent);
    }

    @Override
    protected TenView createTenView(Context context, String url, String pageId, String param, int pageLevel, String pageTitle) {
        // The literal is compared first, so a null page id is safe here and gets an AppTenView.
        // Both kinds fill the FrameLayout that holds the page stack.
        if ("actionbar_icon_search".equals(pageId)) {
            RootTenView rootTenView = new RootTenView(this, url, pageId, param, pageLevel, pageTitle);
            rootTenView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            return rootTenView;
        } else {
            AppTenView appTenView = new AppTenView(this, url, pageId, param, pageLevel, pageTitle);
            appTenView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            return appTenView;
        }
    }

    /**
     * Builds {"functionId":"ME"} and loads it as a javascript: URL into the current page. This
     * relies on currentView having been set by the base onCreate.
     */
    public void handleMeProcess() {
        try {
            JSONObject functionIdObj=new JSONObject();
            functionIdObj.put("functionId","ME");
            this.currentView.getTenWebView().loadUrl("javascript:J2J.onTitleBarFunctionInvoked(" + functionIdObj.toString() + ")");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same call as handleMeProcess but with a caller-supplied id. Any soft keyboard left open by a
     * title bar input is hidden first. JSONObject quotes the id, so the script receives it as a
     * string.
     */
    public void handleSearchProcess(String _functionId){
        prepareTitleBarAction();
        try {
            JSONObject functionIdObj=new JSONObject();
            functionIdObj.put("functionId",_functionId);
            this.currentView.getTenWebView().loadUrl("javascript:J2J.onTitleBarFunctionInvoked(" + functionIdObj.toString() + ")");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 11 is the QR scan. The call to super has already forwarded the result to
        // the current page view.
        if (requestCode == 11 && resultCode == RESULT_OK) { //二维码扫码回调
            //扫码成功回调
            String value = data.getStringExtra("value");
            if (value != null) {
                // The whole scanned value, prefix included, is passed on. Any other non-null value
                // goes to the server lookup.
                if(value.startsWith("YTJ$$")){
                    launchYtjLogin(value);
                }else{
                    queryQrCode(value);
                }
            }
        }
    }

    /**
     * The start of YtjLoginActivity is wrapped in a LoginCallback, so it happens only when
     * LoginManager runs execute().
     */
    private void launchYtjLogin(final String ytjCode){
        LoginManager.run(this, new LoginCallback(){

            @Override
            public void execute() {
                Intent intent=new Intent();
                intent.setClass(JTJAppSiWebViewActivity.this, YtjLoginActivity.class);
                intent.putExtra("ytjCode",ytjCode);
                JTJAppSiWebViewActivity.this.startActivity(intent);
            }
        });
    }

    /**
     * Sends the scanned string in a QrCodeDto to OrderApi. The API is built against the stored
     * base URL with the app's cookie store. If the builder returns null, the method returns
     * without any message.
     */
    private void queryQrCode(final String qrCode) {
        CookieStore cookieStore = new CookieStore(this);
        OrderApi orderApi = new ServiceBuilder<OrderApi>(this, HttpUrlStore.loadBaseHttpUrl(this), OrderApi.class)
                .setCookie(cookieStore)
                .create();
        if (null == orderApi) {
            return;
        }
        QrCodeDto param = new QrCodeDto();
        param.setQrCodeStr(qrCode);
        orderApi.queryCode(param, new ApiCallback<QrResult>(this, QrResult.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, QrResult result) {
                // A null result is ignored. Otherwise the order entity travels to the scan screen
                // as a Serializable under "MedStoreOrderEntity".
                if (null != result) {
                    Intent intent = new Intent();
                    intent.setClass(JTJAppSiWebViewActivity.this, OrderScanActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("MedStoreOrderEntity", result.getMedStoreOrderEntity());
                    intent.putExtras(bundle);
                    JTJAppSiWebViewActivity.this.startActivity(intent);
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorType, String message, Throwable e) {
                // Only error types strictly between -10 and 10 that carry a non-empty message are
                // shown as a toast. Every failure is logged, whether or not it is shown.
                if (errorType > -10 && errorType < 10 && StringUtils2.isNotEmpty(message)) {
                    Toast.makeText(JTJAppSiWebViewActivity.this, message, Toast.LENGTH_LONG).show();
                }
                Logger.e(JTJAppSiWebViewActivity.class.getSimpleName(), message);
            }
        });
    }

    /**
     * When hasParams is set and an insurance record is stored, the pattern is filled with the
     * token, ID card number and name. For example, url "page" becomes
     * "page?tokenid=T&aac002=N&aac003=M". Otherwise the URL passes through unchanged, and the page
     * id is always an empty string.
     */
    public static void startActivityWithParams(Context context,String url,String title,boolean hasParams){
        String paramsStr="";
        if(hasParams){
            PersonInfoEntity insurance= InsuranceStore.getInsurance(context);
            if(insurance!=null){
                String paramsPattern="?tokenid={0}&aac002={1}&aac003={2}";
                paramsStr= MessageFormat.format(paramsPattern, LoginModel.readLoginAuthDTO().getToken(),insurance.getIdCardNo(),insurance.getName());
            }
        }
        Intent intent = new Intent();
        intent.setClass(context, JTJAppSiWebViewActivity.class);
        intent.putExtra("INTENT_PARAM_URL", url+paramsStr);
        intent.putExtra("INTENT_PARAM_TITLE", title);
        intent.putExtra("INTENT_PARAM_ID", "");
        context.startActivity(intent);
    }
}
