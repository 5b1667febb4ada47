/*
 * Hosts a web page in a bridge-enabled web view and gives its script a set of named native
 * handlers, answering through J2J functions that are run with loadUrl on javascript: URLs.
 * Launching goes through one of the two static start methods, which store the caller's context in
 * a shared static field. Each new instance then lists assets/local into a shared static map, and
 * the web view client serves any requested js, css, png or jpg whose URL contains one of those
 * names from that folder instead of the network. Page calls either open other screens, most of
 * them behind LoginManager.run, or, for Native.requestNet with serialNum "common", are replayed by
 * sendRequestNet through Retrofit, whose reply or failure becomes three JSON arguments built by
 * handleRequestResponse or handleRequestFailure. A scan started with request code 11 returns
 * through onActivityResult and goes either to startYtjLogin or to a QR lookup in handleQrCode.
 */
package com.neusoft.gopaync.jtjWeb;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.core.type.TypeReference;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.neusoft.commpay.sdklib.base.callback.CookieRequest;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.favorite.FavoriteActivity;
import com.neusoft.gopaync.function.account.LoginCallback;
import com.neusoft.gopaync.function.account.LoginManager;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.home.OrderManagementActivity;
import com.neusoft.gopaync.hospital.HospitalListActivity;
import com.neusoft.gopaync.init.BaseApplication;
import com.neusoft.gopaync.insurance.data.PersonInfoEntity;
import com.neusoft.gopaync.insurance.store.InsuranceStore;
import com.neusoft.gopaync.jtcweb.data.PersonInfo;
import com.neusoft.gopaync.jtcweb.data.PersonInfoBase;
import com.neusoft.gopaync.jtjWeb.data.MapDTO;
import com.neusoft.gopaync.jtjWeb.data.ModifyPhoneDTO;
import com.neusoft.gopaync.jtjWeb.data.RequestApi;
import com.neusoft.gopaync.jtjWeb.data.StatusObjDTO;
import com.neusoft.gopaync.jtjWeb.mapactivity.BaiduMapLocateActivity;
import com.neusoft.gopaync.orderscan.OrderScanActivity;
import com.neusoft.gopaync.orderscan.ScannerActivity;
import com.neusoft.gopaync.orderscan.api.OrderApi;
import com.neusoft.gopaync.orderscan.data.QrCodeDto;
import com.neusoft.gopaync.orderscan.data.QrResult;
import com.neusoft.gopaync.paycost.clinic.ClinicPaymentListActivity;
import com.neusoft.gopaync.report.ReportListActivity;
import com.neusoft.gopaync.siquery.SiQueryActivity;
import com.neusoft.gopaync.waiting.IntelligentWaitingActivity;
import com.neusoft.gopaync.ytj.YtjLoginActivity;
import com.neusoft.si.base.core.util.JsonCodec;
import com.neusoft.si.j2jlib.webview.TenWebView;
import com.neusoft.si.j2jlib.webview.base.TelLinkWebViewClient;
import com.neusoft.si.j2jlib.webview.bean.TokenBean;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit.client.Header;

/**
 * 常州网页页面，注册JS调用原生的接口
 *
 */
public class JTJWebViewActivityCZ extends LocalBaseSiWebViewActivity {

    /**
     * Log tag used only by requestRefreshCookie.
     */
    private final String tag = "JTJWebViewActivityCZ";
    /** 请求方式POST **/
    private final String postMethod = "POST";
    /**
     * Compared with the page's requestMethod in sendRequestNet, as are postMethod and putMethod.
     */
    private final String getMethod = "GET";
    private final String putMethod = "PUT";

    /**
     * Static, so it is shared by all instances; it is overwritten by every call to either start
     * method and is read by the asset initializer, the login calls and the child-page handler.
     */
    static Context appContext;

    /**
     * Suffix-to-tag table whose row order matters: both interceptors pick a MIME type by row
     * index, with 0 for js, 1 for css, 2 for png and 3 for jpg.
     */
    private static final String[][] fileTypeMappings = {{".js", "type1"}, {".css", "type2"},
            {".png", "type3"}, {".jpg", "type4"}};

    /**
     * Static map from each assets/local file name to the same name, shared by all instances;
     * putting an already listed name again leaves the map unchanged.
     */
    static HashMap<String, String> assetFileNames = new HashMap<String, String>();
    /**
     * Shown only for POST requests in sendRequestNet and dismissed by both Retrofit callbacks or
     * by its catch block.
     */
    LoadingDialog2 progressDialog;

    {
        //JS, CSS, 图片等静态资源放在Assets目录,并将其名字添加到Map中;
        String[] files = getfilesFromAssets(appContext, "local");
        // Runs during construction, before onCreate, once per instance; if no start method has
        // stored a context yet, getfilesFromAssets falls back to the application context.
        for (int i = 0; i < files.length; ++i) {
            String file = files[i];
            Log.i("文件名字", file);
            assetFileNames.put(file, file);
        }
    }


    /**
     * Maps a URL or file name to one of the tags in fileTypeMappings by its last dot-suffix,
     * compared in lower case; no dot or an unknown suffix yields "". Example:
     * "/static/app.Min.CSS" gives ".css" and then "type2", while "a.png?v=2" gives ".png?v=2",
     * which matches no row and yields "".
     */
    public String getFileType(String url) {
        //get file suffix
        int position = url.lastIndexOf(".");
        // No dot means no suffix to look up.
        if(position<0) {
            return "";
        }
        // Keeps the dot, so the suffix lines up with table keys such as ".js".
        String suffix = url.substring(position,url.length()).toLowerCase();
        if(suffix == "") {
            return "";
        }
        //get mimetype
        String type = "";
        // Scans every row; the suffixes in the table are distinct, so at most one row can match.
        for(int i = 0; i < fileTypeMappings.length; i ++) {
            if(suffix.equals(fileTypeMappings[i][0])) {
                type = fileTypeMappings[i][1];
            }
        }
        return type;
    }


    /**
     * Returns the entry names, not full paths, of the given asset folder; a null context is
     * replaced with the application context.
     */
    public static String[] getfilesFromAssets(Context context, String fileAddress) {
        if (null == context) {
            context = BaseApplication.getAppContext();
        }

        AssetManager assetManager = context.getAssets();
        String[] files = null;
        try {
            //指定目录下文件名;
            files = assetManager.list(fileAddress);
        } catch (IOException e) {
            e.printStackTrace();
        }
        int count = files.length;
        for (int i = 0; i < count; i++) {
            String name = files[i];
        }
        return files;
    }

    /**
     * Syncs cookies for the inherited url using the inner token bean, then installs
     * WebViewClientImpl so that asset interception applies to this page on top of its parent
     * client's behavior.
     */
    private void initWebSettings(TenWebView webview) {
        webview.getSettings();
        syncCookie(this, url, getSysInnerToken());

        webview.setWebViewClient(new WebViewClientImpl(webview));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog has to exist before any Native.requestNet call, because sendRequestNet and
        // its callbacks use it without a null check.
        progressDialog = LoadingDialog2.createProgrssDialog(this);
        initWebSettings(webView);
    }

    @Override
    public void requestRefreshCookie() {
        Log.e(tag, "" + tag + " requestRefreshCookie");
        // Repeats the cookie sync from initWebSettings on demand; the page is told of success
        // right afterwards, without checking any result of the sync.
        super.syncCookie(this, url, getSysInnerToken());
        callRefreshCookieSuccessed(); //Cookie刷新成功后的回调
    }

    @Override
    public TokenBean getSysInnerToken() {
        TokenBean bean = new TokenBean();
        bean.setTokenKey("token");
        bean.setTokenValue("");
        return bean;
    }

    /**
     * Builds the JSON that Native.requestGetToken4Changzhou hands to the page: the login token
     * plus the current person info, extended with one family entry. If transferUserToPersonInfo
     * returns null, the person info in the result stays null but the token is still set.
     * Exceptions from the login model propagate to the caller.
     */
    public String getToken() throws Exception {
        PersonInfo personInfo = LoginModel.Instance(this).transferUserToPersonInfo();
        if (personInfo != null) {
            // The token type is set on the person info itself, not on the wrapper that holds the
            // token.
            personInfo.setToken_type("bearer");
            PersonInfo.AssociatedPerson person = null;
            if (personInfo.getAssociatedPersons() != null) {
                // Only the first associated person is used; when the list is null, the aid and
                // person number below become "".
                person = personInfo.getAssociatedPersons().get(0);
            }
            // The list always holds exactly one entry, built from the account and user level
            // stored by LoginModel.
            List<PersonInfo.FamilyExpand> list = new ArrayList<PersonInfo.FamilyExpand>();
            PersonInfo.FamilyExpand familyExpand = new PersonInfo.FamilyExpand();
            familyExpand.setAid(person != null ? String.valueOf(person.getId()) : "");
            familyExpand.setIdCardNo(LoginModel.getLoginAccount());
            familyExpand.setPersonNo(person != null ? person.getPersonNumber() : "");
            familyExpand.setAuthLevel(LoginModel.readGFUserLevel().toString());
            list.add(familyExpand);
            personInfo.setFamilyexpand(list);
        }

        // The token comes from the stored auth DTO regardless of whether person info was found.
        String token = LoginModel.readLoginAuthDTO().getToken();
        PersonInfoBase personInfoBase = new PersonInfoBase();
        personInfoBase.setToken(token);
        personInfoBase.setPersonInfo(personInfo);
        // JsonCodec's result is turned into a string so that it can be escaped and embedded in a
        // JS call.
        return JsonCodec.encode(personInfoBase).toString();
    }

    /**
     * 启动网页，显示基础功能条
     *
     * @param context
     * @param url
     * @param title
     * @param token
     */
    public static void startActivityWithActionBar(Context context, String url, String title, String token) {
        // The Native.requestNetUrl handler calls this with an empty token to open a child page in
        // a new instance of this activity.
        Intent intent = new Intent();
        intent.setClass(context, JTJWebViewActivityCZ.class);
        intent.putExtra("INTENT_PARAM_URL", url);
        intent.putExtra("INTENT_PARAM_TITLE", title);
        intent.putExtra("token", token);
        context.startActivity(intent);
        // Stored after startActivity returns; the latest caller's context is the one used from
        // then on by all instances.
        appContext = context;
    }

    /**
     * 启动网页，显示基础功能条
     *
     * @param context
     * @param url
     * @param title
     * @param attachedToken
     */
    public static void startActivityWithActionBarAndParams(Context context, String url, String title, boolean attachedToken) {
        // Stays empty unless a token is requested and an insurance entity is stored. Example: a
        // token "t1", id "X1" and name "N" give "?tokenid=t1&aac002=X1&aac003=N". MessageFormat
        // does not URL-encode these values, and the "?" assumes the url has no query of its own.
        String params = "";
        if (attachedToken) {
            PersonInfoEntity entity = InsuranceStore.getInsurance(context);
            if (entity != null) {
                params = MessageFormat.format("?tokenid={0}&aac002={1}&aac003={2}", LoginModel.readLoginAuthDTO().getToken(), entity.getIdCardNo(), entity.getName());
            }
        }
        Intent intent = new Intent();
        intent.setClass(context, JTJWebViewActivityCZ.class);
        intent.putExtra("INTENT_PARAM_URL", url + params);
        intent.putExtra("INTENT_PARAM_TITLE", title);
        context.startActivity(intent);
        appContext = context;
    }

    /**
     * 注册JS CallJava 接口
     */
    @Override
    protected void registerJsHandlers() {
        // The parent's handlers are registered first; those below add page-specific names and the
        // default back behavior.
        super.registerJsHandlers();
        //注册默认返回监听
        setActionBarBackFunctionWeb();

        // Ignores both the payload and the bridge callback; the answer is delivered by calling
        // J2J.onGetTokenSuccessed4Changzhou with the escaped token JSON as a single-quoted string.
        webView.registerHandler("Native.requestGetToken4Changzhou", new BridgeHandler() {

            @Override
            public void handler(String URLString, CallBackFunction function) {
                String tokenStr = null;
                try {
                    // If getToken throws, tokenStr stays null, and escapeJsString turns it into
                    // the text "null", so the page is still called.
                    tokenStr = getToken();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String androidTokenJson = "javascript:J2J.onGetTokenSuccessed4Changzhou('" + escapeJsString(tokenStr) + "')";
                webView.loadUrl(androidTokenJson);
            }
        });


        // Routes on serialNum: "common" replays the HTTP request natively, "pdf" and "topdf" open
        // the PDF screen, and any other value is ignored. Any exception, including unparsable
        // JSON, is printed, and the page gets no reply.
        webView.registerHandler("Native.requestNet", new BridgeHandler() {

            @Override
            public void handler(String URLString, CallBackFunction function) {

                try {
                    JSONObject jsonObject = JSONObject.parseObject(URLString);

                    // Checking containsKey first stops getString from returning null for a payload
                    // without serialNum.
                    if(jsonObject.containsKey("serialNum") && jsonObject.getString("serialNum").equals("common")){
                        sendRequestNet(jsonObject);
                    }else {
                        // Decoded a second time into a DTO, so the PDF branches read typed getters
                        // rather than the raw JSON object.
                        ModifyPhoneDTO data_url = JsonCodec.decode(URLString, ModifyPhoneDTO.class);
                        if(data_url.getSerialNum().equals("pdf")){
                            // The "pdf" case passes both the page URL and the API URL.
                            Intent aIntent = new Intent(JTJWebViewActivityCZ.this, PdfActivity.class);
                            aIntent.putExtra("url", data_url.getRequestUrl());
                            aIntent.putExtra("requestApiUrl", data_url.getRequestApiUrl());
                            startActivity(aIntent);
                        }else if(data_url.getSerialNum().equals("topdf")){
                            // The "topdf" case passes only the URL plus a fixed type marker for
                            // PdfActivity.
                            Intent aIntent = new Intent(JTJWebViewActivityCZ.this, PdfActivity.class);
                            aIntent.putExtra("url", data_url.getRequestUrl());
                            aIntent.putExtra("PdfActivity.TYPE", "PdfActivity.TYPE.PUB");
                            startActivity(aIntent);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        webView.registerHandler("Native.requestNavigation", new BridgeHandler() {

            @Override
            public void handler(String URLString, CallBackFunction function) {
                // Shows the raw payload as a toast on every call, before any parsing.
                showToast("requestNavigation" + URLString);
                try {
                    // The payload's param object supplies the coordinates, institution name and
                    // phone number for the map screen; a missing param makes location null, and
                    // the resulting exception is caught.
                    MapDTO map = JsonCodec.decode(URLString, MapDTO.class);
                    MapDTO.MapLocation location = map.getParam();
                    Intent intent = new Intent(JTJWebViewActivityCZ.this, BaiduMapLocateActivity.class);
                    intent.putExtra("longitude", location.getLongitude());
                    intent.putExtra("latitude", location.getLatitude());
                    intent.putExtra("institutionName", location.getInstitutionlName());
                    intent.putExtra("tel", location.getTel());
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        webView.registerHandler("Native.registerJ2JReadyCallback", new BridgeHandler() {

            @Override
            public void handler(String URLString, CallBackFunction function) {
                // The bean's toString text is inserted directly as the call's argument, without
                // quotes or escaping.
                webView.loadUrl("javascript:J2J.j2jReadyCallback(" + getSysInnerToken() + ")");
            }
        });
        // Registered with an empty body, so page calls to this name are accepted and dropped.
        webView.registerHandler("Native.onGetTokenSuccessed4Changzhou", new BridgeHandler() {

            @Override
            public void handler(String URLString, CallBackFunction function) {
            }
        });

        //进入子功能页面
        webView.registerHandler("Native.requestNetUrl", new BridgeHandler() {

            @Override
            public void handler(String URLString, CallBackFunction function) {
                // Parsing sits outside the try, so a malformed payload throws out of the handler
                // instead of being caught; only the launch itself is guarded.
                JSONObject jsonObject = JSONObject.parseObject(URLString);
                String param = jsonObject.getString("param");
                try {
                    // Opens another instance of this activity, with param as its URL and the
                    // current title, using the stored static context rather than this activity.
                    startActivityWithActionBar(appContext, param, title, "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        //进入医疗子功能界面
        webView.registerHandler("Native.requestMedical", new BridgeHandler() {

            @Override
            public void handler(String URLString, CallBackFunction function) {
                JSONObject jsonObject = JSONObject.parseObject(URLString);
                String param = jsonObject.getString("param");
                // Unknown codes fall to default and do nothing. "med_xsgh" opens the hospital list
                // at once with from=REG, "med_zyfw" only shows a not-open toast, and every other
                // known code starts its screen from a LoginManager.run callback.
                switch (param) {
                    case "med_xsgh":
                        Intent intent = new Intent();
                        intent.setClass(JTJWebViewActivityCZ.this,
                                HospitalListActivity.class);
                        intent.putExtra("from", "REG");
                        intent.putExtra("title", getString(R.string.register_hospital_title));
                        startActivity(intent);
                        break;
                    case "med_ylzhxx":
                        LoginManager.run(appContext, new LoginCallback() {
                            @Override
                            public void execute() {
                                Intent intent = new Intent();
                                intent.setClass(JTJWebViewActivityCZ.this,
                                        SiQueryActivity.class);
                                startActivity(intent);
                            }
                        });
                        break;
                    case "med_mzjf":
                        LoginManager.run(appContext, new LoginCallback() {
                            @Override
                            public void execute() {
                                Intent intent = new Intent();
                                intent.setClass(JTJWebViewActivityCZ.this,
                                        ClinicPaymentListActivity.class);
                                startActivity(intent);
                            }
                        });
                        break;
                    case "med_ddgl":
                        LoginManager.run(appContext, new LoginCallback() {
                            @Override
                            public void execute() {
                                Intent intent = new Intent();
                                intent.setClass(JTJWebViewActivityCZ.this,
                                        OrderManagementActivity.class);
                                startActivity(intent);
                            }
                        });
                        break;
                    case "med_gysmf":
                        LoginManager.run(appContext, new LoginCallback() {
                            @Override
                            public void execute() {
                                Intent intent = new Intent();
                                intent.setClass(JTJWebViewActivityCZ.this,
                                        ScannerActivity.class);
                                // Request code 11 is the one that onActivityResult matches to
                                // route the scanned text.
                                startActivityForResult(intent, 11);
                            }
                        });
                        break;
                    case "med_znhz":
                        LoginManager.run(appContext, new LoginCallback() {
                            @Override
                            public void execute() {
                                Intent intent = new Intent();
                                intent.setClass(JTJWebViewActivityCZ.this,
                                        IntelligentWaitingActivity.class);
                                startActivity(intent);
                            }
                        });
                        break;
                    case "med_bgcx":
                        LoginManager.run(appContext, new LoginCallback() {
                            @Override
                            public void execute() {
                                Intent intent = new Intent();
                                intent.setClass(JTJWebViewActivityCZ.this,
                                        ReportListActivity.class);
                                startActivity(intent);
                            }
                        });
                        break;
                    case "med_zyfw":
                        Toast.makeText(JTJWebViewActivityCZ.this, R.string.main_title_not_open, Toast.LENGTH_SHORT).show();
                        break;
                    case "med_wdsc":
                        LoginManager.run(appContext, new LoginCallback() {
                            @Override
                            public void execute() {
                                Intent intent = new Intent();
                                intent.setClass(JTJWebViewActivityCZ.this,
                                        FavoriteActivity.class);
                                startActivity(intent);
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        });

        //用户登录状态查询
        webView.registerHandler("Native.requestISLogin", new BridgeHandler() {

            @Override
            public void handler(String URLString, CallBackFunction function) {
                // Only the logged-in case answers the page, with 'yes'; otherwise the union login
                // flow starts and no reply is sent.
                if (LoginModel.hasLogin()) {
                    webView.loadUrl("javascript:J2J.requestISLoginSuccessed('" + "yes" + "')");
                } else {
                    LoginManager.startUnionLogin(appContext);
                }

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 11, the scanner started by "med_gysmf", is handled here; other codes
        // are left to the parent.
        switch (requestCode) {
            case 11:
                if (resultCode == RESULT_OK) {
                    // The scanner returns its text under the extra "value"; a null value is
                    // ignored.
                    String bundeStr = data.getStringExtra("value");
                    if (bundeStr != null) {
                        // Text with the "YTJ$$" prefix goes to the YTJ login; everything else is
                        // treated as an order QR code.
                        if (bundeStr.startsWith("YTJ$$")) {
                            startYtjLogin(bundeStr);
                        } else {
                            handleQrCode(bundeStr);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Passes the whole scanned string, prefix included, to YtjLoginActivity from inside a
     * LoginManager.run callback.
     */
    private void startYtjLogin(final String ytjCode) {
        LoginManager.run(this, new LoginCallback() {
            @Override
            public void execute() {
                Intent intent = new Intent();
                intent.setClass(JTJWebViewActivityCZ.this,
                        YtjLoginActivity.class);
                intent.putExtra("ytjCode", ytjCode);
                startActivity(intent);
            }
        });
    }

    /**
     * Posts the scanned text to OrderApi.queryCode on the stored base URL, with this app's cookie
     * store attached, and opens the order screen with the returned med-store order.
     */
    private void handleQrCode(String qrCode) {
        CookieStore cookieStore = new CookieStore(this);
        OrderApi api = (OrderApi) new ServiceBuilder<OrderApi>(this, HttpUrlStore.loadBaseHttpUrl(this), OrderApi.class)
                .setCookie(cookieStore)
                .create();
        // The builder can return null, and in that case nothing is sent and nothing is shown.
        if (api == null) {
            return;
        }
        QrCodeDto dto = new QrCodeDto();
        dto.setQrCodeStr(qrCode);
        api.queryCode(dto, new ApiCallback<QrResult>(this, QrResult.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> retHeaders, QrResult obj) {
                // A null result opens nothing.
                if (obj != null) {
                    Intent intent = new Intent();
                    intent.setClass(JTJWebViewActivityCZ.this, OrderScanActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("MedStoreOrderEntity", obj.getMedStoreOrderEntity());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> retHeaders, int code, String errorMessage, Throwable error) {
                // A toast appears only for a small code range, -9 to 9, and only with a non-empty
                // message; any other code is logged without a toast.
                if (code > -10 && code < 10) {
                    if (StringUtils2.isNotEmpty(errorMessage)) {
                        Toast.makeText(JTJWebViewActivityCZ.this, errorMessage, Toast.LENGTH_LONG).show();
                    }
                }
                // Logged on every failure, whether or not a toast was shown.
                Logger.e(JTJWebViewActivityCZ.class.getSimpleName(), errorMessage);
            }
        });
    }

    /**
     * Web view client that answers requests for bundled static files from assets/local and leaves
     * all other requests to its parent.
     */
    private class WebViewClientImpl extends TelLinkWebViewClient {

        public WebViewClientImpl(BridgeWebView webView) {
            super(webView);
        }

        public WebViewClientImpl(Context context, BridgeWebView webView) {
            super(context, webView);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // String overload: every asset name contained anywhere in the URL replaces the
            // response, so the last match in the map's iteration order wins.
            WebResourceResponse response = null;
            if (Build.VERSION.SDK_INT >= 11) {
                response = super.shouldInterceptRequest(view, url);
                Set set = assetFileNames.keySet();
                for (Iterator iterator = set.iterator(); iterator.hasNext(); ) {
                    String key = (String) iterator.next();
                    System.out.println("key= " + key + " and value= " + assetFileNames.get(key));
                    if (url.contains(assetFileNames.get(key))) {
                        try {
                            final String assetType = getFileType(assetFileNames.get(key));
                            // The type is taken from the asset name, not from the URL; a js name
                            // or an unmatched tag falls through to the JavaScript MIME type.
                            final String mime = assetType.equals(fileTypeMappings[1][1]) ? "text/css"
                                    : assetType.equals(fileTypeMappings[2][1]) ? "image/png"
                                    : assetType.equals(fileTypeMappings[3][1]) ? "image/jpeg"
                                    : "application/x-javascript";
                            // The stream is opened from the local/ folder that the initializer
                            // listed.
                            response = new WebResourceResponse(mime, "UTF-8", getAssets().open("local/" + assetFileNames.get(key)));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            return response;
        }

        @Override
        @TargetApi(21)
        public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
            // The parent's response is the default; it is kept unless a matching asset of a known
            // type is found.
            WebResourceResponse response = super.shouldInterceptRequest(webView, webResourceRequest);
            String url = webResourceRequest.getUrl().getPath();
            // The type comes from the request path, so "/x/app.js" gives "type1", and a path with
            // any other suffix keeps the parent's response for every key.
            String mimetype = getFileType(webResourceRequest.getUrl().getPath());

            Log.i("dev", "------" + webResourceRequest.getUrl().getPath() + "-type-----" + mimetype);
            Set set = assetFileNames.keySet();
            // 按文件类型用assets/local中同名文件替换网络资源
            for (Iterator iterator = set.iterator(); iterator.hasNext(); ) {
                String key = (String) iterator.next();
                // Each branch compares against the table row by index, so reordering
                // fileTypeMappings changes which MIME type is sent.
                if (mimetype.equals(JTJWebViewActivityCZ.fileTypeMappings[0][1])) {
                    if (url.contains(assetFileNames.get(key))) {
                        try {
                            response = new WebResourceResponse(
                                    "application/x-javascript",
                                    "UTF-8",
                                    getAssets().open("local/" + assetFileNames.get(key)));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (mimetype.equals(JTJWebViewActivityCZ.fileTypeMappings[1][1])) {
                    if (url.contains(assetFileNames.get(key))) {
                        try {
                            response = new WebResourceResponse(
                                    "text/css",
                                    "UTF-8",
                                    getAssets().open("local/" + assetFileNames.get(key)));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (mimetype.equals(JTJWebViewActivityCZ.fileTypeMappings[2][1])) {
                    if (url.contains(assetFileNames.get(key))) {
                        try {
                            response = new WebResourceResponse(
                                    MimeTypeMap.getFileExtensionFromUrl(".png"),
                                    "utf-8",
                                    getAssets().open("local/" + assetFileNames.get(key)));

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (mimetype.equals(JTJWebViewActivityCZ.fileTypeMappings[3][1])) {
                    if (url.contains(assetFileNames.get(key))) {
                        try {
                            response = new WebResourceResponse(
                                    MimeTypeMap.getFileExtensionFromUrl(".jpg"),
                                    "utf-8",
                                    getAssets().open("local/" + assetFileNames.get(key)));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return response;
        }
    }

    /**
     * 被浏览器拦截后，直接发送请求，并将返回结果，回执给js
     */
    private void sendRequestNet(final JSONObject result) {
        try {
            // The page's JSON must contain requestApiUrl, requestUrl, requestMethod,
            // requestHeaders as a JSON object of strings, and requestBody; a missing key throws
            // into the catch below.
            String requestApiUrl = result.getString("requestApiUrl");
            System.out.println("requestApiUrl-------------"+requestApiUrl);
            String[] split = requestApiUrl.split("://");
            String head = "";
            String baseUrl = "";
            for (int i = 0; i < split.length; i++) {
                System.out.println("-------------"+split[i]);
                head = split[0];
                baseUrl = split[1];
            }

            // The Retrofit client is built on the part after the scheme; a null client ends the
            // call without any reply to the page.
            RequestApi requestApi = (RequestApi) new CookieRequest<RequestApi>(this, baseUrl, RequestApi.class).create();
            if (requestApi == null) {
                return;
            }
            String url = head + "://" + baseUrl + result.getString("requestUrl");

            // Only POST sends anything; the dialog is shown before enqueue and dismissed in
            // whichever callback runs.
            if(result.getString("requestMethod").equals(postMethod)){
                progressDialog.show();
                // Headers are decoded from their JSON text into a map, and the body is sent
                // unchanged as JSON text.
                requestApi.requestNetPost(url,
                        (HashMap<String, String> )JsonCodec.decode(result.getString("requestHeaders"), new TypeReference<HashMap<String, String>>(){} ),
                        RequestBody.create(MediaType.parse("application/json; charset=utf-8"), result.getString("requestBody")))
                        .enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                handleRequestResponse(response);
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                handleRequestFailure(t);
                            }
                        })
                ;

            }else if(result.getString("requestMethod").equals(getMethod)){
            }else if(result.getString("requestMethod").equals(putMethod)){

            }
        } catch (Exception e) {
            // Any exception before or during enqueue, such as a missing key, dismisses the dialog
            // if it is showing; the page gets no callback.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }


    /**
     * Packs the HTTP status, the response headers and the body into three single-key JSON objects
     * and passes them, escaped, as three string arguments to J2J.onRequestNetSuccessed. Any
     * exception is printed, and the page is not called.
     */
    private void handleRequestResponse(Response<ResponseBody> response) {
        try {
            StatusObjDTO statusObject = new StatusObjDTO();
            // The real HTTP code is sent even for success codes, while the error message text is
            // fixed; the page has to use the code to tell outcomes apart.
            int code  = response.code();
            statusObject.setCode(code);
            statusObject.setErrormsg("操作失败");
            String headers = headersToJson(response.headers());
            String responseBody;
            if(response.body() != null) {
                // The body is decoded with the platform's default charset; no body gives "{}".
                responseBody = new String(response.body().bytes());
            }else {
                responseBody = "{}";
            }

            JSONObject object = new JSONObject();
            JSONObject object1 = new JSONObject();
            JSONObject object2 = new JSONObject();
            JSONObject object3 = JSONObject.parseObject(statusObject.toString());
            Object object4;
            try {
                // A body that fastjson cannot parse, such as an HTML page, is sent as a plain
                // string instead of a JSON value.
                object4 = JSONObject.parse(responseBody);
            } catch (Exception e) {
                object4 = responseBody;
            }
            JSONObject jsonObject = JSONObject.parseObject(headers);
            object.put("statusObject", object3);
            object1.put("responseBody", object4);
            object2.put("responseHeaders", jsonObject);

            // Example result:
            // J2J.onRequestNetSuccessed('{"statusObject":{...}}','{"responseBody":...}','{"responseHeaders":{...}}'),
            // with the quotes between arguments added here, outside the escaping.
            String url = escapeJsString(object.toString())+"','"+escapeJsString(object1.toString())+"','"+escapeJsString(object2.toString());
            final String finalUrl = "javascript:J2J.onRequestNetSuccessed('" + url + "')";
            webView.loadUrl(finalUrl);


        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends the same three-argument call as a success, but with code 999 and empty body and header
     * objects, so the page can only recognize a transport failure by that code.
     */
    private void handleRequestFailure(Throwable t) {
        try {
            StatusObjDTO statusObject = new StatusObjDTO();
            // 999 lies outside the normal range of HTTP status codes, which keeps it apart from
            // any real response code.
            statusObject.setCode(999);
            statusObject.setErrormsg("操作失败");

            JSONObject object = new JSONObject();
            JSONObject object1 = new JSONObject();
            JSONObject object2 = new JSONObject();
            JSONObject object3 = JSONObject.parseObject(statusObject.toString());
            JSONObject object4 = JSONObject.parseObject("{}");
            JSONObject object5 = JSONObject.parseObject("{}");
            object.put("statusObject", object3);
            object1.put("responseBody", object4);
            object2.put("responseHeaders", object5);

            String url = escapeJsString(object.toString())+"','"+escapeJsString(object1.toString())+"','"+escapeJsString(object2.toString());
            final String finalUrl = "javascript:J2J.onRequestNetSuccessed('" + url + "')";
            webView.loadUrl(finalUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Escapes text for use inside a single-quoted JS string in a javascript: URL. Example: "it's
     * 5%" becomes "it\'s 5\x25".
     */
    private static String escapeJsString(String value) {
        // A null value becomes the text "null" instead of throwing.
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\'':
                    sb.append("\\'");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                // Written as a hex escape so that a literal % cannot be read as the start of a
                // percent-escape when the javascript: URL is loaded.
                case '%':
                    sb.append("\\x25");
                    break;
                // U+2028 and U+2029 count as line terminators in older JS string literals, so they
                // are written as escapes.
                case '\u2028':
                    sb.append("\\u2028");
                    break;
                case '\u2029':
                    sb.append("\\u2029");
                    break;
                default:
                    sb.append(c);
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * Flattens OkHttp headers into one JSON object keyed by header name; for a repeated name such
     * as two Set-Cookie headers, the later put overwrites the earlier one, so only the last value
     * is kept.
     */
    private String headersToJson(Headers headers){
        JSONObject jsonObject = new JSONObject();
        int count = headers.size();
        for (int position = 0; position < count; ++position) {
            String name = headers.name(position);
            String value = headers.value(position);
            try {
                jsonObject.put(name, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject.toString();
    }
}
