/*
 * Hosts the app's web page and answers its JavaScript bridge calls with native work.
 * registerJsHandlers first lets the base class register its own handlers. It then keeps the page's
 * web view in webView2 and adds handlers for the login token, login state, face certification,
 * person-number selection and Alipay verification. Most handlers reply by loading a
 * "javascript:J2C..." URL into webView2; only Native.upDatePersonId answers through the bridge
 * callback. context6 holds the construction context and is used for login data, toasts and face
 * checks, and it is cast to Activity to start verification.
 */
package com.neusoft.gopaync.jtcweb.subs.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.android.verify.b.b_2;
import com.alipay.mobile.android.verify.b.c.a_2;
import com.hyy.jsbridge.BridgeCallback;
import com.hyy.jsbridge.BridgeHandler;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.ecard.face.FaceAuthTask;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.jtcweb.data.PersonInfo;
import com.neusoft.gopaync.jtcweb.data.PersonInfoBase;
import com.neusoft.gopaync.jtcweb.subs.webview.AppTenWebView;
import com.neusoft.si.base.core.util.JsonCodec;
import com.neusoft.si.j2clib.webview.views.TenView;
import com.neusoft.si.j2clib.webview.views.TenWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppTenView extends TenView {
    /**
     * Assigned in registerJsHandlers. Every handler and FaceAuthTask callback below loads its
     * reply through this field.
     */
    TenWebView webView2;
    Context context6;
    public AppTenView(Context context, String title, String url, String titleLeft,
                      int titleLeftImgResId, String titleLeftUrl) {
        super(context, title, url, titleLeft, titleLeftImgResId, titleLeftUrl, false);
        context6 = context;
    }
    public AppTenView(Context context, String title, String url, String titleLeft,
                      int titleLeftImgResId, String titleLeftUrl,boolean hiddenTitle) {
        super(context, title, url, titleLeft, titleLeftImgResId, titleLeftUrl,hiddenTitle);
        context6 = context;
    }
    public AppTenView(Context context) {
        super(context);
        context6 = context;
    }

    public AppTenView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        context6 = context;
    }

    @Override
    protected TenWebView createWebView(LayoutInflater inflater) {
        // The root of the app_ten_webview layout must be an AppTenWebView, or this cast throws;
        // the layout is inflated without a parent.
        return (AppTenWebView) inflater.inflate(R.layout.app_ten_webview, null);
    }

    @Override
    protected void registerJsHandlers() {
        // Base handlers are registered first, then getTenWebView() is read, so webView2 is the
        // view the base class set up.
        super.registerJsHandlers();
        webView2 = getTenWebView();
        webView2.registerHandler("Native.requestGetToken4Nanning", new BridgeHandler() {
            @Override
            public void handler(String data, BridgeCallback function) {

                // If getToken throws, token stays null, and string concatenation sends the literal
                // 'null' to J2C.onGetTokenSuccessed4NanNing.
                String token = null;
                try {
                    token = getToken();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String url = "javascript:J2C.onGetTokenSuccessed4NanNing('" + token + "')";
                webView2.loadUrl(url);


            }
        });
        webView2.registerHandler("Native.requestISLogin", new BridgeHandler() {
            @Override
            public void handler(String data, BridgeCallback function) {

                // Always answers with the fixed string "yes", without reading data or any login
                // state.
                String url = "javascript:J2C.requestISLoginSuccessed('" + "yes" + "')";
                webView2.loadUrl(url);


            }
        });

        webView2.registerHandler("Native.requestInjuryCertification", new BridgeHandler() {
            @Override
            public void handler(String data, BridgeCallback function) {
                try {
                    // Expects data such as {"idNumber":...,"name":...}. A parse failure is only
                    // printed, and the page then gets no reply.
                    JSONObject jsonObject = JSONObject.parseObject(data);
                    String idNumber = jsonObject.getString("idNumber");
                    String name = jsonObject.getString("name");

                    // The prefix ends with "('" so that requestCertification can close the call
                    // with a digit and "')".
                    requestCertification(idNumber, name, "javascript:J2C.requestInjuryCertificationSuccessed('");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        webView2.registerHandler("Native.requestPensionCertification", new BridgeHandler() {
            @Override
            public void handler(String data, BridgeCallback function) {
                try {
                    JSONObject jsonObject = JSONObject.parseObject(data);
                    String idNumber = jsonObject.getString("idNumber");
                    String name = jsonObject.getString("name");

                    requestCertification(idNumber, name, "javascript:J2C.requestPensionCertificationSuccessed('");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        webView2.registerHandler("Native.upDatePersonId", new BridgeHandler() {
            @Override
            public void handler(String data, BridgeCallback function) {
                try {
                    JSONObject jsonObject = JSONObject.parseObject(data);
                    String personNumber = jsonObject.getString("personNumber");
                    LoginModel control = LoginModel.Instance(context6);
                    // Stores the chosen person number through LoginModel, then answers the bridge
                    // callback with null.
                    control.saveSelectPnum(personNumber);
                    function.onCallBack((String) null);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        //请求支付宝身份认证
        webView2.registerHandler("Native.startAlipayVerify", new BridgeHandler() {
            @Override
            public void handler(String data, BridgeCallback function) {
                try {
                    JSONObject jsonObject = JSONObject.parseObject(data);
                    String url = jsonObject.getString("url");
                    String certifyId = jsonObject.getString("certifyId");
                    JSONObject jsonObject1 = new JSONObject();
                    jsonObject1.put("url", url);
                    jsonObject1.put("certifyId", certifyId);
                    // The request passed on is a new object holding only url, certifyId and a
                    // bizCode taken from b_2 for this context; any other fields in data are
                    // dropped.
                    jsonObject1.put("bizCode", b_2.build().getBizCode(context6));

                    // context6 must be an Activity here; otherwise the cast throws, the exception
                    // is caught below, and nothing is sent to the page.
                    b_2.build().startService((Activity) context6, jsonObject1, new a_2() {
                        @Override
                        public void onResponse(Map<String, String> map) {
                            // A null response map sends nothing. Otherwise the request's certifyId
                            // is added to the map, which is then sent as JSON to
                            // J2C.alipayVerifyResponse.
                            if (map != null) {
                                map.put("certifyId", certifyId);
                                webView2.loadUrl("javascript:J2C.alipayVerifyResponse('" + JSON.toJSONString(map) + "')");
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Builds the JSON the page receives as its token: the login token plus a PersonInfo from
     * LoginModel. When that PersonInfo exists, it gets token type "bearer" and exactly one
     * FamilyExpand entry. When it is null, personInfo is null in the encoded object.
     */
    public String getToken() throws Exception{

        LoginModel control = LoginModel.Instance(context6);
        PersonInfo loginWEBBean = control.transferUserToPersonInfo();

        if (null != loginWEBBean) {
            loginWEBBean.setToken_type("bearer");

            PersonInfo.AssociatedPerson associatedPerson = null;
            // Only the first associated person is used; if there is none, aid and personNo become
            // empty strings.
            if (null != loginWEBBean.getAssociatedPersons() && !loginWEBBean.getAssociatedPersons().isEmpty())
                associatedPerson = loginWEBBean.getAssociatedPersons().get(0);

            List<PersonInfo.FamilyExpand> familyExpanden = new ArrayList<>();
            PersonInfo.FamilyExpand familyExpand  = new PersonInfo.FamilyExpand();
            familyExpand.setAid(null == associatedPerson ? "" : String.valueOf(associatedPerson.getId()));
            // The ID card number comes from the login account, not from the associated person.
            familyExpand.setIdCardNo(LoginModel.getLoginAccount());
            familyExpand.setPersonNo(null == associatedPerson ? "" : associatedPerson.getPersonNumber());
            familyExpand.setAuthLevel(LoginModel.readGFUserLevel().toString());
            familyExpanden.add(familyExpand);
            loginWEBBean.setFamilyexpand(familyExpanden);
        }
        String token = LoginModel.readLoginAuthDTO().getToken();
        PersonInfoBase personInfoBase = new PersonInfoBase();
        personInfoBase.setToken(token);
        personInfoBase.setPersonInfo(loginWEBBean);

        return JsonCodec.encode(personInfoBase).toString();
    }

    private void requestCertification(String idNumber, String name, final String callbackPrefix) {
        FaceAuthTask task = new FaceAuthTask(context6, name, idNumber) {
            @Override
            protected void onVerified(String certifyId) {
                // With the prefix "javascript:J2C.requestInjuryCertificationSuccessed('" this
                // yields "...requestInjuryCertificationSuccessed('1')"; onRetry builds the same
                // call with '0'.
                String url = "%s1')";
                url = String.format(url,callbackPrefix);
                webView2.loadUrl(url);
            }

            @Override
            protected void onRetry() {
                String url = "%s0')";
                url = String.format(url,callbackPrefix);
                webView2.loadUrl(url);
            }

            @Override
            protected void onError(int errorCode, String message) {
                // Only error codes -9 through 9 that carry a non-empty message are shown as a
                // toast; no error sends anything to the page.
                if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(message)) {
                    Toast.makeText(context6, message, Toast.LENGTH_LONG).show();
                }
            }
        };
        task.process();
    }


}
