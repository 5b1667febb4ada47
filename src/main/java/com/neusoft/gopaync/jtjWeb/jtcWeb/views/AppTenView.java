/*
 * Hosts a WebView page and answers its JavaScript bridge calls with native actions: handing over
 * the login token, opening URLs, PDFs and app screens, checking login, setting the title, and
 * relaying HTTP requests. The bridge handlers are registered in registerJsHandlers on webView3. A
 * "Native.requestNet" call with serialNum "common" goes through saveToNativeStorage, which picks
 * postRequest, getRequest, putRequest or deleteRequest by requestMethod. Each of these builds a
 * RequestApi through CookieRequest and enqueues a call. handleResponse or handleFailure then pack
 * the status, body and headers into three JSON strings and call J2J.onRequestNetSuccessed in the
 * page.
 */
package com.neusoft.gopaync.jtjWeb.jtcWeb.views;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.core.type.TypeReference;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.neusoft.commpay.sdklib.base.callback.CookieRequest;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.favorite.FavoriteActivity;
import com.neusoft.gopaync.function.account.LoginCallback;
import com.neusoft.gopaync.function.account.LoginManager;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.home.OrderManagementActivity;
import com.neusoft.gopaync.hospital.HospitalListActivity;
import com.neusoft.gopaync.jtcweb.data.PersonInfo;
import com.neusoft.gopaync.jtcweb.data.PersonInfoBase;
import com.neusoft.gopaync.jtjWeb.PdfActivity;
import com.neusoft.gopaync.jtjWeb.data.ModifyPhoneDTO;
import com.neusoft.gopaync.jtjWeb.data.RequestApi;
import com.neusoft.gopaync.jtjWeb.data.StatusObjDTO;
import com.neusoft.gopaync.jtjWeb.jtcWeb.JTJAppSiWebViewActivity;
import com.neusoft.gopaync.jtjWeb.jtcWeb.webview.AppTenWebView;
import com.neusoft.gopaync.orderscan.ScannerActivity;
import com.neusoft.gopaync.paycost.clinic.ClinicPaymentListActivity;
import com.neusoft.gopaync.report.ReportListActivity;
import com.neusoft.gopaync.siquery.SiQueryActivity;
import com.neusoft.gopaync.waiting.IntelligentWaitingActivity;
import com.neusoft.si.base.core.util.JsonCodec;
import com.neusoft.si.j2jlib.webview.bean.StringParamMessage;
import com.neusoft.si.j2jlib.webview.bean.TokenBean;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppTenView extends TenView {
    /**
     * The requestMethod value from the page must equal one of these exactly; the match is
     * case-sensitive, so "post" selects no request at all.
     */
    private final String postMethod = "POST";
    private final String getMethod = "GET";
    private final String putMethod = "PUT";
    private final String deleteMethod = "DELETE";

    public AppTenView(Context context) {
        super(context);
    }

    public AppTenView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AppTenView(Context context, String appImgUrl, String title, String homepageurl, int isAppView,
                      String preLoadUrl) {
        super(context, appImgUrl, title, homepageurl, isAppView, preLoadUrl);
    }

    @Override
    protected TenWebView createWebView(LayoutInflater inflater) {
        // Inflated without a parent; the root of view_appten_webview must be an AppTenWebView, or
        // this cast throws ClassCastException.
        return (AppTenWebView) inflater.inflate(R.layout.view_appten_webview, null);

    }


    /**
     * Both are set in registerJsHandlers before any handler is registered. Every bridge reply and
     * every network callback later uses webView3 to call back into the page.
     */
    TenWebView webView3;
    LoadingDialog2 progressDialog;

    @Override
    protected void registerJsHandlers() {
        // The base handlers are registered first; the handlers below are then added to the same
        // web view.
        super.registerJsHandlers();
        webView3 = getTenWebView();
        progressDialog = LoadingDialog2.createProgrssDialog(context);
        // 和Native交互, 获取该用户的token, 并将该token传递给JS
        webView3.registerHandler("Native.requestGetToken4Changzhou", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // If getToken throws, token stays null and the page receives the text 'null' as
                // its argument.
                String token = null;
                try {
                    token = getToken();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The token JSON goes back through loadUrl with a javascript: URL rather than
                // through function, so the page's global J2J.onGetTokenSuccessed4Changzhou
                // receives it.
                String retntCallBackStr =
                        "javascript:J2J.onGetTokenSuccessed4Changzhou('" + token + "')";
                webView3.loadUrl(retntCallBackStr);
            }
        });

        /**
         * 打开网页
         *
         */
        webView3.registerHandler("Native.requestNetUrl", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The target URL is read from the "param" key. It opens in a new
                // JTJAppSiWebViewActivity under this view's title; any failure to start it is only
                // printed.
                JSONObject json = JSONObject.parseObject(data);
                String url = json.getString("param");

                try {
                    JTJAppSiWebViewActivity.startJ2CActivity(context, url, title, "");
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });

        /**
         * 请求网络
         *
         */
        webView3.registerHandler("Native.requestNet", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject jsonObject = JSONObject.parseObject(data);
                    // Only serialNum "common" becomes a relayed HTTP request. Every other message
                    // is decoded as ModifyPhoneDTO and checked for the PDF cases; any other
                    // serialNum does nothing.
                    if (jsonObject.containsKey("serialNum") && jsonObject.getString("serialNum").equals("common")) {
                        saveToNativeStorage(jsonObject);
                    } else {
                        ModifyPhoneDTO dto = JsonCodec.decode(data, ModifyPhoneDTO.class);
                        // For "pdf", PdfActivity gets both the document URL and requestApiUrl.
                        if (dto.getSerialNum().equals("pdf")) {
                            Intent intent = new Intent(context, PdfActivity.class);
                            intent.putExtra("url", dto.getRequestUrl());
                            intent.putExtra("requestApiUrl", dto.getRequestApiUrl());
                            context.startActivity(intent);
                        } else if (dto.getSerialNum().equals("topdf")) {
                            Intent intent = new Intent(context, PdfActivity.class);
                            intent.putExtra("url", dto.getRequestUrl());
                            intent.putExtra("PdfActivity.TYPE", "PdfActivity.TYPE.PUB");
                            context.startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // JS准备就绪回调. 获取SysInnerToken
        webView3.registerHandler("Native.registerJ2JReadyCallback", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The TokenBean from getSysInnerToken is concatenated as J2J.j2jReadyCallback's
                // argument, so the page receives whatever its toString produces.
                String javascriptUrl = "javascript:J2J.j2jReadyCallback(" + getSysInnerToken() + ")";
                webView3.loadUrl(javascriptUrl);
            }
        });

        /**
         * 微医疗跳转C端APP各模块
         */
        webView3.registerHandler("Native.requestMedical", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                JSONObject json = JSONObject.parseObject(data);
                String keywords = json.getString("param");
                // Maps a keyword from "param" to an app screen. For most keywords the screen is
                // started from LoginCallback.execute inside LoginManager.run. "med_xsgh" opens the
                // hospital list directly, and "med_zyfw" only shows a toast.
                switch (keywords) {
                    case "med_ylzhxx":
                        LoginManager.run(context, new LoginCallback() {
                            @Override
                            public void execute() {
                                Intent intent1 = new Intent();
                                intent1.setClass(context, SiQueryActivity.class);
                                context.startActivity(intent1);
                            }
                        });
                        break;
                    case "med_xsgh":
                        Intent intent0 = new Intent();
                        intent0.setClass(context, HospitalListActivity.class);
                        intent0.putExtra("from", "REG");
                        intent0.putExtra("title", context.getString(R.string.register_hospital_title));
                        context.startActivity(intent0);
                        break;
                    case "med_mzjf":
                        LoginManager.run(context, new LoginCallback() {
                            @Override
                            public void execute() {
                                Intent intent1 = new Intent();
                                intent1.setClass(context, ClinicPaymentListActivity.class);
                                context.startActivity(intent1);
                            }
                        });
                        break;
                    case "med_ddgl":
                        LoginManager.run(context, new LoginCallback() {
                            @Override
                            public void execute() {
                                Intent intent1 = new Intent();
                                intent1.setClass(context, OrderManagementActivity.class);
                                context.startActivity(intent1);
                            }
                        });
                        break;
                    case "med_gysmf":
                        LoginManager.run(context, new LoginCallback() {
                            @Override
                            public void execute() {
                                Intent intent1 = new Intent();
                                intent1.setClass(context, ScannerActivity.class);
                                ((JTJAppSiWebViewActivity)context).startActivityForResult(intent1, 11);
                            }
                        });
                        break;
                    case "med_znhz":
                        LoginManager.run(context, new LoginCallback() {
                            @Override
                            public void execute() {
                                Intent intent1 = new Intent();
                                intent1.setClass(context, IntelligentWaitingActivity.class);
                                context.startActivity(intent1);
                            }
                        });
                        break;
                    case "med_bgcx":
                        LoginManager.run(context, new LoginCallback() {
                            @Override
                            public void execute() {
                                Intent intent1 = new Intent();
                                intent1.setClass(context, ReportListActivity.class);
                                context.startActivity(intent1);
                            }
                        });
                        break;
                    case "med_zyfw":
                        Toast.makeText(context, R.string.main_title_not_open,
                                Toast.LENGTH_SHORT).show();

                        break;
                    case "med_wdsc":
                        LoginManager.run(context, new LoginCallback() {
                            @Override
                            public void execute() {
                                Intent intent = new Intent();
                                intent.setClass(context, FavoriteActivity.class);
                                context.startActivity(intent);
                            }
                        });
                        break;
                    // Unknown keywords are ignored and the page gets no reply.
                    default:
                        break;
                }
            }
        });

        //判断是否还在登录
        webView3.registerHandler("Native.requestISLogin", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Only the logged-in case answers the page ('yes'). Otherwise the union login
                // screen starts and no JS callback is made.
                if (LoginModel.hasLogin()) {
                    String retntCallBackStr = "javascript:J2J.requestISLoginSuccessed('yes')";
                    webView3.loadUrl(retntCallBackStr);
                } else {
                    LoginManager.startUnionLogin(context);
                }
            }

        });

        //设置标题
        webView3.registerHandler("Native.setNativeTitle", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    StringParamMessage paramMsg = JsonCodec.decode(data, StringParamMessage.class);

                    // The title text comes from the "param" field of the message.
                    setActionBarTitle(paramMsg.getParam());

                    // The page is told the title was set. If decoding fails, the empty catch means
                    // no callback is sent.
                    function.onCallBack(null);
                } catch (Exception e) {
                }
            }
        });
    }


    /**
     * Builds the token object passed to J2J.j2jReadyCallback, with key "token" and an empty value.
     */
    public TokenBean getSysInnerToken() {
        TokenBean tokenBean = new TokenBean();
        tokenBean.setTokenKey("token");
        tokenBean.setTokenValue("");
        return tokenBean;
    }

    /**
     * Builds the JSON that the page receives as its token: the auth token from readLoginAuthDTO
     * plus the logged-in person. When a person exists, it gets token_type "bearer" and a one-item
     * familyexpand list. If transferUserToPersonInfo returns null, only the token is filled and
     * personInfo is null.
     */
    public String getToken() throws Exception {
        PersonInfo personInfo = LoginModel.Instance(context).transferUserToPersonInfo();
        if (personInfo != null) {
            personInfo.setToken_type("bearer");

            PersonInfo.AssociatedPerson associatedPerson = null;
            // Only the first associated person is used, and only when the list is non-null and
            // non-empty.
            if (personInfo.getAssociatedPersons() != null && !personInfo.getAssociatedPersons().isEmpty()) {
                associatedPerson = (PersonInfo.AssociatedPerson) personInfo.getAssociatedPersons().get(0);
            }
            List<PersonInfo.FamilyExpand> familyexpand = new ArrayList<>();
            PersonInfo.FamilyExpand fp = new PersonInfo.FamilyExpand();
            // With no associated person, aid and personNo are empty strings, while idCardNo and
            // authLevel still come from the login data.
            fp.setAid(associatedPerson != null ? String.valueOf(associatedPerson.getId()) : "");
            fp.setIdCardNo(LoginModel.getLoginAccount());
            fp.setPersonNo(associatedPerson != null ? associatedPerson.getPersonNumber() : "");
            //获取登录的用户等级
            fp.setAuthLevel(LoginModel.readGFUserLevel().toString());
            familyexpand.add(fp);
            personInfo.setFamilyexpand(familyexpand);
        }
        // Any exception here, for example from readLoginAuthDTO, propagates to the bridge handler,
        // which then sends 'null'.
        String loginauthDTO = LoginModel.readLoginAuthDTO().getToken();
        PersonInfoBase personInfoBase = new PersonInfoBase();
        personInfoBase.setToken(loginauthDTO);
        personInfoBase.setPersonInfo(personInfo);
        return JsonCodec.encode(personInfoBase).toString();
    }

    /**
     * Dispatches a "common" request by its exact requestMethod; an unknown method sends nothing
     * back to the page.
     */
    private void saveToNativeStorage(final JSONObject jsonObject) {
        try {
            if (jsonObject.getString("requestMethod").equals(postMethod)) {
                postRequest(jsonObject);
            } else if (jsonObject.getString("requestMethod").equals(getMethod)) {
                getRequest(jsonObject);
            } else if (jsonObject.getString("requestMethod").equals(putMethod)) {
                putRequest(jsonObject);
            } else if (jsonObject.getString("requestMethod").equals(deleteMethod)) {
                deleteRequest(jsonObject);
            }


        } catch (Exception e) {
            // A missing requestMethod throws here. The dialog is dismissed only if something
            // showed it; the page gets no reply.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }


    /**
     * post请求
     *
     * @param jsonObject
     */
    private void postRequest(final JSONObject jsonObject) {
        try {
            //获取请求的一系列参数
            String requestApiUrl = jsonObject.getString("requestApiUrl");
            String requestUrl = jsonObject.getString("requestUrl");
            System.out.println("requestApiUrl-------------" + requestApiUrl);
            String[] reString = requestApiUrl.split("://");

            String g1 = "";
            String g2 = "";
            // Every pass assigns the same first two parts, so the loop has the effect of one
            // assignment. Parts after a second "://" are dropped.
            for (int i = 0; i < reString.length; i++) {
                System.out.println("-------------" + reString[i]);
                g1 = reString[0];
                g2 = reString[1];
            }
            // CookieRequest gets the base without its scheme; the full URL is still passed per
            // call below.
            CookieRequest cookieRequest = new CookieRequest(context, g2, RequestApi.class);
            RequestApi requestApi = (RequestApi) cookieRequest.create();
            // If no API can be created, nothing is sent and the page is never answered.
            if (requestApi == null) {
                return;
            }
            String requestBody = jsonObject.getString("requestBody");
            // requestHeaders is a JSON string of name/value pairs that become the request headers.
            Map<String, String> requestMap = JsonCodec.decode(jsonObject.getString("requestHeaders"), new TypeReference<HashMap<String, String>>() {
            });
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            // The page's requestBody string is sent unchanged as a JSON body.
            RequestBody body = RequestBody.create(JSON, requestBody);
            Call<ResponseBody> call = requestApi.requestNetPost(g1 + "://" + g2 + requestUrl, requestMap, body);
            // The Retrofit callbacks turn both outcomes into the same J2J.onRequestNetSuccessed
            // call: a real HTTP status, or 999 on failure.
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    handleResponse(response);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    handleFailure(t);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * get请求
     *
     * @param jsonObject
     */
    private void getRequest(final JSONObject jsonObject) {
        try {

            String requestApiUrl = jsonObject.getString("requestApiUrl");
            String requestUrl = jsonObject.getString("requestUrl");
            // requestApiUrl and requestUrl are joined first, unlike POST, PUT and DELETE, which
            // split at "://".
            String apiUrl = requestApiUrl + requestUrl;
            // The CookieRequest base is host:port from getFromNativeStorage, not the scheme-less
            // URL used by the other methods.
            String g5 = getFromNativeStorage(apiUrl);
            CookieRequest cookieRequest = new CookieRequest(context, g5, RequestApi.class);
            RequestApi requestApi = (RequestApi) cookieRequest.create();
            if (requestApi == null) {
                return;
            }
            Map<String, String> requestMap = JsonCodec.decode(jsonObject.getString("requestHeaders"), new TypeReference<HashMap<String, String>>() {
            });
            // A GET has no body; only the headers and the joined URL are sent.
            Call<ResponseBody> call = requestApi.requestNetGet(apiUrl, requestMap);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    handleResponse(response);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    handleFailure(t);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * delete请求
     *
     * @param jsonObject
     */
    private void deleteRequest(final JSONObject jsonObject) {
        try {
            //获取请求的一系列参数
            String requestApiUrl = jsonObject.getString("requestApiUrl");
            String requestUrl = jsonObject.getString("requestUrl");
            System.out.println("requestApiUrl-------------" + requestApiUrl);
            // Same URL handling as postRequest, but DELETE sends no body.
            String[] reString = requestApiUrl.split("://");
            String g1 = "";
            String g2 = "";
            for (int i = 0; i < reString.length; i++) {
                System.out.println("-------------" + reString[i]);
                g1 = reString[0];
                g2 = reString[1];
            }
            CookieRequest cookieRequest = new CookieRequest(context, g2, RequestApi.class);
            RequestApi requestApi = (RequestApi) cookieRequest.create();
            if (requestApi == null) {
                return;
            }
            Map<String, String> requestMap = JsonCodec.decode(jsonObject.getString("requestHeaders"), new TypeReference<HashMap<String, String>>() {
            });
            Call<ResponseBody> call = requestApi.requestNetDelete(g1 + "://" + g2 + requestUrl, requestMap);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    handleResponse(response);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    handleFailure(t);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * put请求
     *
     * @param jsonObject
     */
    private void putRequest(final JSONObject jsonObject) {
        try {
            //获取请求的一系列参数
            String requestApiUrl = jsonObject.getString("requestApiUrl");
            String requestUrl = jsonObject.getString("requestUrl");
            System.out.println("requestApiUrl-------------" + requestApiUrl);
            // PUT follows postRequest exactly: split at "://", send a JSON body, rebuild the full
            // URL.
            String[] reString = requestApiUrl.split("://");
            String g1 = "";
            String g2 = "";
            for (int i = 0; i < reString.length; i++) {
                System.out.println("-------------" + reString[i]);
                g1 = reString[0];
                g2 = reString[1];
            }

            CookieRequest cookieRequest = new CookieRequest(context, g2, RequestApi.class);
            RequestApi requestApi = (RequestApi) cookieRequest.create();
            if (requestApi == null) {
                return;
            }
            String requestBody = jsonObject.getString("requestBody");
            Map<String, String> requestMap = JsonCodec.decode(jsonObject.getString("requestHeaders"), new TypeReference<HashMap<String, String>>() {
            });
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(JSON, requestBody);
            Call<ResponseBody> call = requestApi.requestNetPut(g1 + "://" + g2 + requestUrl, requestMap, body);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    handleResponse(response);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    handleFailure(t);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    private String getFromNativeStorage(final String apiUrl) throws MalformedURLException {
        String baseUrl = "";
        URL url = new URL(apiUrl);
        url.getProtocol();
        baseUrl = url.getHost() + ":";
        if (url.getPort() != -1) {
            baseUrl = baseUrl + url.getPort();
        } else {
            baseUrl = baseUrl + url.getDefaultPort();
        }
        return baseUrl;
    }


    /**
     * 解析headers
     *
     * @param headers
     * @return
     */
    private String headersToJson(Headers headers) {
        JSONObject jsonObject = new JSONObject();
        // Headers are copied in order, so when a name repeats, the last value overwrites the
        // earlier ones in the JSON.
        for (int i = 0, size = headers.size(); i < size; i++) {
            try {
                jsonObject.put(headers.name(i), headers.value(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject.toString();
    }

    /**
     * 成功处理方式
     *
     * @param response
     */
    private void handleResponse(Response<ResponseBody> response) {
        // Turns any HTTP response, including error statuses, into three JSON arguments: the status
        // object with the HTTP code, the response body and the response headers.
        try {
            StatusObjDTO statusObjDTO = new StatusObjDTO();
            statusObjDTO.setCode(response.code());
            statusObjDTO.setErrormsg("操作失败");
            String headersJson = headersToJson(response.headers());
            String responsBody = "{}";

            // The success body is used first, then the error body; with neither, the body stays
            // "{}". Reading the body consumes it, so it is read only once.
            if (response.body() != null) {
                responsBody = new String(response.body().bytes());
            } else if (response.errorBody() != null) {
                responsBody = response.errorBody().string();
            }

            JSONObject bodyJsonObject = new JSONObject();
            JSONObject hearJsonObject = new JSONObject();
            JSONObject requestJsonObject = new JSONObject();

            JSONObject stauts = JSONObject.parseObject(statusObjDTO.toString());
            Object obj = new Object();
            // The body is sent as a JSON object if it parses as one, else as a JSON array, else as
            // the raw text string.
            try {
                obj = JSONObject.parseObject(responsBody);
            } catch (Exception e) {
                try {
                    obj = JSONArray.parseArray(responsBody);
                } catch (Exception e2) {
                    obj = responsBody;
                }
            }

            JSONObject heard = JSONObject.parseObject(headersJson);
            bodyJsonObject.put("statusObject", stauts);
            hearJsonObject.put("responseBody", obj);
            requestJsonObject.put("responseHeaders", heard);

            // The three JSON strings become three single-quoted JS arguments. The "','" joins
            // close one literal and open the next, so each part must be escaped.
            String jsStr = escapeJs(bodyJsonObject.toString()) + "','" + escapeJs(hearJsonObject.toString()) + "','" + escapeJs(requestJsonObject.toString());
            String javascriptUrl = "javascript:J2J.onRequestNetSuccessed('" + jsStr + "')";
            webView3.loadUrl(javascriptUrl);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Backslashes are doubled first, so the backslashes added for quotes are not doubled again.
     * Single quotes are escaped because the data sits inside '...' literals. % becomes %25 so a
     * literal percent sign is not read as a URL escape in the javascript: URL.
     */
    private String escapeJs(String s) {
        return s.replace("\\", "\\\\").replace("'", "\\'").replace("%", "%25");
    }

    /**
     * 失败处理方式
     *
     * @param t
     */
    private void handleFailure(Throwable t) {

        // A network failure is reported with code 999 and empty body and header objects, through
        // the same page callback as a success.
        try {
            StatusObjDTO statusObjDTO = new StatusObjDTO();
            statusObjDTO.setCode(999);
            statusObjDTO.setErrormsg("操作失败");


            JSONObject bodyJsonObject = new JSONObject();
            JSONObject hearJsonObject = new JSONObject();
            JSONObject requestJsonObject = new JSONObject();

            JSONObject stauts = JSONObject.parseObject(statusObjDTO.toString());
            JSONObject objbody = JSONObject.parseObject("{}");
            JSONObject heard = JSONObject.parseObject("{}");
            bodyJsonObject.put("statusObject", stauts);
            hearJsonObject.put("responseBody", objbody);
            requestJsonObject.put("responseHeaders", heard);

            // These parts hold only fixed status data and empty objects, and are joined the same
            // way as in handleResponse.
            String jsStr = bodyJsonObject.toString() + "','" + hearJsonObject.toString() + "','" + requestJsonObject.toString();
            String javascriptUrl = "javascript:J2J.onRequestNetSuccessed('" + jsStr + "')";
            webView3.loadUrl(javascriptUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
