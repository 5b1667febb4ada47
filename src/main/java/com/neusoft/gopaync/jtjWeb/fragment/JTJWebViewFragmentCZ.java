/*
 * Hosts a web page in a fragment and connects its JavaScript to native Android features through
 * named bridge handlers: token lookup, HTTP relays, PDF viewing, map navigation, opening other
 * URLs and login checks. Pages call a handler by name; most replies go back by loading a
 * "javascript:J2J.…" URL into the same webView instead of through the bridge callback. For a
 * "common" network request, handleRequestNet builds and enqueues a Retrofit POST, and the result
 * is packed into three JSON strings by sendResponseToJs or sendErrorToJs. The static appContext2
 * is shared by every instance and must be set before getDestinationRootUrl or any handler that
 * starts an activity runs.
 */
package com.neusoft.gopaync.jtjWeb.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.core.type.TypeReference;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.neusoft.commpay.sdklib.base.callback.CookieRequest;
import com.neusoft.gopaync.function.account.LoginManager;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.jtjWeb.PdfActivity;
import com.neusoft.gopaync.jtjWeb.data.MapDTO;
import com.neusoft.gopaync.jtjWeb.data.ModifyPhoneDTO;
import com.neusoft.gopaync.jtjWeb.data.RequestApi;
import com.neusoft.gopaync.jtjWeb.data.StatusObjDTO;
import com.neusoft.gopaync.jtjWeb.jtcWeb.JTJAppSiWebViewActivity;
import com.neusoft.gopaync.jtjWeb.mapactivity.BaiduMapLocateActivity;
import com.neusoft.si.base.core.util.JsonCodec;
import com.neusoft.si.j2jlib.webview.bean.TokenBean;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class JTJWebViewFragmentCZ extends BaseSiWebViewFragment {
    /**
     * Log tag for this fragment; the method strings below are compared case-sensitively with the
     * page's requestMethod value.
     */
    private final String tag = "JTJWebViewFragmentCZ";
    private final String methodPost="POST";
    private final String methodGet="GET";
    private final String methodPut="PUT";
    /**
     * Static, so the latest context passed to the constructor or newInstance is the one used by
     * every instance for assets, intents and login.
     */
    static Context appContext2;

    /**
     * 本项目网址
     */
   private static String destinationRootUrl = "";

    /**
     * Android re-creates fragments through this no-argument constructor, and newInstance relies on
     * it too.
     */
    public JTJWebViewFragmentCZ() {

    }

    /**
     * @param context 应用上下文
     * @param rootUrl 本项目加载出来的第一张网页网址
     */
    @SuppressLint("ValidFragment")
    public JTJWebViewFragmentCZ(Context context, String rootUrl,String title,String token) {

        // Must come before the next call, which reads appContext2 to open the asset list.
        this.appContext2=context;
        getDestinationRootUrl(rootUrl);

    }

    /**
     * 获得Assets目录下的文件名称
     */
    public static String[] getfilesFromAssets(Context context, String dir) {
        // Stays null if AssetManager.list throws IOException, so callers receive null in that
        // case.
        String[] fileNames=null;
        AssetManager am = context.getAssets();
        try {

            fileNames = am.list(dir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (String fileName : fileNames) {
        }
        return fileNames;
    }

    /**
     * @param context 应用上下文
     * @param rootUrl 本项目加载出来的第一张网页网址
     */
    public static JTJWebViewFragmentCZ newInstance(Context context, String rootUrl,String title,String token) {
        // Arguments travel in a Bundle so they survive the fragment being re-created; unlike the
        // two-argument constructor, this path does not fill localResources.
        JTJWebViewFragmentCZ f = new JTJWebViewFragmentCZ();
        appContext2=context;
        Bundle args = new Bundle();
        //本地加载参数名称
        args.putSerializable("INTENT_PARAM_URL", rootUrl);
        //本地加载参数名称
        args.putSerializable("INTENT_PARAM_TITLE", title);

        args.putSerializable("TOKEN", token);
        f.setArguments(args);
        return f;
    }

    /**
     * 原生向fragment传递的参数 例如JWT
     */
    @Override
    public TokenBean getSysInnerToken() {
        // A new TokenBean is built on each call with key "token"; the ready callback concatenates
        // the bean itself into JavaScript, so the page receives its toString form.
        TokenBean tokenBean=new TokenBean();
        tokenBean.setTokenKey("token");
        tokenBean.setTokenValue("");
        return tokenBean;
    }

    @Override
    public void initData() {



    }

    @Override
    public <T> void setData(T t) {

    }

    /**
     * 设置原生app 加载本地weburl
     */
    public static String getDestinationRootUrl(String rootUrl) {
        // Stored in a static field, so the most recent root URL replaces the one for all
        // instances.
        destinationRootUrl = rootUrl;

        //所有的本地资源全部放入local目录下
        String fileNames[]=getfilesFromAssets(appContext2,"local");
        // Each file name under assets/local is added to the inherited localResources map with
        // itself as both key and value.
        for(int i=0;i<fileNames.length;i++) {
            Log.i("文件名字",fileNames[i]);
            localResources.put(fileNames[i], fileNames[i]);
        }
        return destinationRootUrl;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initEvent() {

    }
    /**
     * 注册js方法
     */
    @Override
    protected void registerJsHandlers() {
        // The base class registers its own handlers first; the ones added here come after it.
        super.registerJsHandlers();
        //设置返回事件
        setActionBarBackFunctionWeb();
        /**
         * 原生获取token
         * 注册调用函数  设定回调函数，来实现js 调用原生的返回结果
         */

        webView.registerHandler("Native.requestGetToken4Changzhou", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {

                // If getToken throws, this stays null and string concatenation sends the literal
                // text null to the page.
                String jsonObject=null;
                try {
                    jsonObject=getToken();
                }catch (Exception e){
                    e.printStackTrace();
                }

                // The token is put inside single quotes in a javascript: URL, so the page's
                // J2J.onGetTokenSuccessed4Changzhou receives it as one string argument.
                String execJsStr="javascript:J2J.onGetTokenSuccessed4Changzhou" + "('" + jsonObject+ "')";
                webView.loadUrl(execJsStr);

            }
        });

        /**
         * 原生处理http请求
         */
        webView.registerHandler("Native.requestNet", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {

                try {
                    // Routing uses serialNum: "common" goes to the generic HTTP relay, "pdf" and
                    // "topdf" open PdfActivity, and any other value does nothing.
                    JSONObject fastdata=JSONObject.parseObject(data);
                    //请求参数处理逻辑
                    if(fastdata.containsKey("serialNum") && fastdata.getString("serialNum").equals("common")){
                        handleRequestNet(fastdata);
                    }else{
                        // Any parse failure or a missing serialNum throws into the catch below,
                        // which only prints the trace and sends nothing back to the page.
                        ModifyPhoneDTO modifyPhoneDTO= JsonCodec.decode(data,ModifyPhoneDTO.class);

                        if(modifyPhoneDTO.getSerialNum().equals("pdf")){
                            /** 注册js方法  调用原生的pdf查看*/
                            Intent i=new Intent(appContext2,PdfActivity.class);
                            // The "pdf" case passes both the page URL and the API base URL to
                            // PdfActivity.
                            i.putExtra("url",modifyPhoneDTO.getRequestUrl());
                            i.putExtra("requestApiUrl",modifyPhoneDTO.getRequestApiUrl());
                            startActivity(i);
                        }else if(modifyPhoneDTO.getSerialNum().equals("topdf")){
                            Intent i=new Intent(appContext2,PdfActivity.class);
                            i.putExtra("url",modifyPhoneDTO.getRequestUrl());
                            // The "topdf" case passes no API base URL; instead it sets this type
                            // marker string.
                            i.putExtra("PdfActivity.TYPE","PdfActivity.TYPE.PUB");
                            startActivity(i);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });


        /**
         * 地图导航
         */
        webView.registerHandler("Native.requestNavigation", new BridgeHandler() {
            @Override
            public void handler(String navigate, CallBackFunction function) {
                try {
                    // The navigation payload is decoded as a MapDTO, and only its param object
                    // supplies the coordinates, name and phone for the map screen.
                    MapDTO.MapLocation mapLocation=JsonCodec.decode(navigate, MapDTO.class).getParam();

                    Intent i=new Intent(appContext2, BaiduMapLocateActivity.class);
                    i.putExtra("longitude",mapLocation.getLongitude());
                    i.putExtra("latitude",mapLocation.getLatitude());
                    i.putExtra("institutionName",mapLocation.getInstitutionlName());
                    i.putExtra("tel",mapLocation.getTel());

                    startActivity(i);
                }catch (Exception e){

                    e.printStackTrace();
                }

            }
         });

        /**
         * 注册就绪callback
         */
        webView.registerHandler("Native.registerJ2JReadyCallback", new BridgeHandler() {
            @Override
            public void handler(String navigate, CallBackFunction function) {
                // Called when the page announces it is ready; the reply is an unquoted expression,
                // so the token bean's text is inserted as raw JavaScript.
                webView.loadUrl("javascript:J2J.j2jReadyCallback(" + getSysInnerToken() + ")");

            }
        });

        /**
         * 注册获取token成功回调函数
         */
        webView.registerHandler("Native.onGetTokenSuccessed4Changzhou", new BridgeHandler() {
            @Override
            public void handler(String navigate, CallBackFunction function) {

            }
        });

        /**
         * 对于本项目调用其他的网址 多展示一个页面逻辑
         */
        webView.registerHandler("Native.requestNetUrl", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                JSONObject fastData=JSONObject.parseObject(data);
                String url=fastData.getString("param");
                try {
                    // Opens the URL from the page's "param" field in another web activity, reusing
                    // this fragment's title.
                    JTJAppSiWebViewActivity.startJ2CActivity(appContext2,url,title,"");
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });

        webView.registerHandler("Native.requestMedical", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {


            }
        });

        /**
         * 查询请求身份认证信息
         */
        webView.registerHandler("Native.requestISLogin", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Sends the string 'false' as its reply.
                String execJsStr="javascript:J2J.requestISLoginSuccessed" + "('" + false+ "')";
                webView.loadUrl(execJsStr);

            }
        });


        /**
         * 查询请求身份认证信息
         */
        webView.registerHandler("Native.requestISLogin", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {

                // When logged in, answers 'yes'; otherwise it starts the union login flow and
                // sends no reply to the page.
                if(LoginModel.hasLogin()){
                    webView.loadUrl("javascript:J2J.requestISLoginSuccessed('yes')");
                }else{
                    LoginManager.startUnionLogin(appContext2);
                }



            }
        });



    }

    /**
     * 封装返回数据
     * @param response
     */
    private void sendResponseToJs(final Response<ResponseBody> response){
        try {

            StatusObjDTO statusObjDTO=new StatusObjDTO();
            // The HTTP status code of the response is reported unchanged, even though the error
            // message is always set.
            statusObjDTO.setCode(response.code());
            statusObjDTO.setErrormsg("操作失败");
            String headers=headersToJson(response.headers());
            // A missing body is replaced with "{}", so the body always parses as a JSON object.
            String body=response.body()!=null?new String(response.body().bytes()):"{}";

            JSONObject bobyAll = new JSONObject();
            JSONObject bodyB = new JSONObject();
            JSONObject bodyH = new JSONObject();
            JSONObject objS=JSONObject.parseObject(statusObjDTO.toString());
            JSONObject objB=JSONObject.parseObject(body);
            JSONObject objH=JSONObject.parseObject(headers);
            bobyAll.put("statusObject", objS);
            bodyB.put("responseBody", objB);
            bodyH.put("responseHeaders", objH);



            // The quotes are arranged so that after wrapping in "('" and "')" the call has three
            // string arguments: with parts A, B and C the result is
            // J2J.onRequestNetSuccessed('A','B','C').
            String s=escapeJs(bobyAll.toString())+"',"+"'"+escapeJs(bodyB.toString())+"',"+"'"+escapeJs(bodyH.toString())+"";

            String execJsStr="javascript:J2J.onRequestNetSuccessed" + "('" + s+ "')";

            webView.loadUrl(execJsStr);
        } catch (IOException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
            // Only non-IO failures, such as a body that is not a JSON object, trigger the error
            // reply; an IOException while reading the body is just printed.
            sendErrorToJs(e);
        }
    }

    /**
     * 发送错误结果给js
     */
    private void sendErrorToJs(final Throwable throwable){
        try {
            StatusObjDTO statusObjDTO=new StatusObjDTO();
            // Code 999 marks a transport failure, while the empty body and headers keep the same
            // three-argument shape as a normal reply.
            statusObjDTO.setCode(999);
            statusObjDTO.setErrormsg("操作失败");
            JSONObject bobyAll = new JSONObject();
            JSONObject bodyB = new JSONObject();
            JSONObject bodyH = new JSONObject();
            JSONObject objS=JSONObject.parseObject(statusObjDTO.toString());
            JSONObject objB=JSONObject.parseObject("{}");
            JSONObject objH=JSONObject.parseObject("{}");
            bobyAll.put("statusObject", objS);
            bodyB.put("responseBody", objB);
            bodyH.put("responseHeaders", objH);

            // Built like the success reply, but without escapeJs.
            String s=bobyAll.toString()+"',"+"'"+bodyB.toString()+"',"+"'"+bodyH.toString()+"";

            String execJsStr="javascript:J2J.onRequestNetSuccessed" + "('" + s+ "')";
            webView.loadUrl(execJsStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通用请求处理（serialNum为common），目前只发送POST请求
     * 参数: requestApiUrl(协议和服务器地址) requestUrl requestMethod requestHeaders requestBody
     * "Content-Type: application/json; charset=utf-8"
     */
    private void handleRequestNet(JSONObject modifyPhoneDTO){

        try {
            //1.获取服务器ip地址
            String hostUrl=modifyPhoneDTO.getString("requestApiUrl");
            System.out.println("requestApiUrl-------------"+hostUrl);
            String[] s=hostUrl.split("://");
            String host="";
            String scheme="";
            for(int i=0;i<s.length;i++){
                System.out.println("-------------"+s[i]);
                scheme=s[0];
                host=s[1];
            }
            //访问服务器地址
            RequestApi requestApi = new CookieRequest<RequestApi>(appContext2, host, RequestApi.class).create();
            // Returns without a reply to the page, and before the progress dialog is shown.
            if(requestApi==null){
                return;
            }
            String requestUrl=scheme+"://"+host+modifyPhoneDTO.getString("requestUrl");


            if (modifyPhoneDTO.getString("requestMethod").equals(methodPost)) {

                // Shown before the call is enqueued and dismissed in both callbacks, so it stays
                // visible until the request finishes.
                progressDialog.show();

                // requestHeaders must be a JSON object of string pairs and requestBody is sent as
                // raw JSON text. A decode error here is caught below after the dialog has already
                // been shown.
                requestApi.requestNetPost(requestUrl,JsonCodec.decode(modifyPhoneDTO.getString("requestHeaders"),new TypeReference<HashMap<String,String>>(){}),RequestBody.create(MediaType.parse("application/json; charset=utf-8"),modifyPhoneDTO.getString("requestBody"))).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if(progressDialog.isShowing())
                        {
                            progressDialog.dismiss();
                        }
                        // Called only after the dialog is dismissed, so the page receives the
                        // result once the spinner is gone.
                        sendResponseToJs(response);

                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        if(progressDialog.isShowing())
                        {
                            progressDialog.dismiss();
                        }
                        sendErrorToJs(t);

                    }
                });

            } else if (modifyPhoneDTO.getString("requestMethod").equals(methodGet)){

            }else if (modifyPhoneDTO.getString("requestMethod").equals(methodPut)) {

            }

        }catch (Exception e){

            // Dismisses the dialog if it was shown before a later step threw; no error reply is
            // sent in this case.
            if(progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
        }
    }

    private String headersToJson(Headers headers) {
        JSONObject j = new JSONObject();
        // Headers are read by index; if a name repeats, JSONObject.put keeps only the last value.
        for (int i = 0, size = headers.size(); i < size; i++) {

                try {
                    j.put(headers.name(i), headers.value(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
        }
        return j.toString();
    }

    private static String escapeJs(String s) {
        // Backslashes are escaped first so that the ones added for quotes are not doubled: a'b
        // becomes a\'b. The percent sign becomes \x25 so that loading the javascript: URL cannot
        // turn percent sequences into other characters.
        return s.replace("\\", "\\\\").replace("'", "\\'").replace("%", "\\x25");
    }










}
