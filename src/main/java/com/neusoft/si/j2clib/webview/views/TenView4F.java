/*
 * Hosts one bridged web page inside a LinearLayout: an optional native title bar above a
 * TenWebView, with a set of "Native.*" bridge handlers that let the page call into the app. Each
 * handler parses the page's string payload with fastjson and calls a private helper. Replies
 * mostly go back by loading "javascript:J2C.on...(...)" URLs into the same web view rather than
 * through the bridge callback. Network requests run through Retrofit/OkHttp and are matched to
 * their replies by a "serialNum" header. Cross-page actions (opening pages, broadcasts, sending
 * results) are forwarded to the owning TenBaseSiWebViewFragment.
 */
package com.neusoft.si.j2clib.webview.views;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.core.type.TypeReference;
import com.hyy.jsbridge.BridgeCallback;
import com.hyy.jsbridge.BridgeHandler;
import com.neusoft.si.j2clib.AppResources;
import com.neusoft.si.j2clib.base.pdf.Pdf2Activity;
import com.neusoft.si.j2clib.base.speech.DisplayUtils;
import com.neusoft.si.j2clib.base.speech.JsonUtils;
import com.neusoft.si.j2clib.webview.TenBaseSiWebViewFragment;
import com.neusoft.si.j2clib.webview.api.NetworkApi;
import com.neusoft.si.j2clib.webview.bean.NativeStorage;
import com.neusoft.gopaync.jtjWeb.data.StatusObjDTO;
import com.neusoft.si.j2clib.webview.bean.ToastBean;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import me.iwf.photopicker.PhotoPicker;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * A web view plus optional title bar, wired to the page through named bridge handlers; all views
 * are built and the first URL is loaded inside the constructor.
 */
public class TenView4F extends LinearLayout {
    private LinearLayout container;
    public String url;
    public int index;
    private TenWebView webView;
    private View titleView;
    /**
     * With the fragment constructor this is the application context, while the view itself is
     * built on the fragment's context; inflation, toasts and storage use this one.
     */
    Context context;
    public String title;
    private LayoutInflater inflater;
    /**
     * Read only once, in setupViews; changing it after construction does not add or remove the
     * title bar.
     */
    public boolean hiddenTitle;
    /**
     * Stays null for the three Context constructors, so handlers that forward to the fragment
     * throw there, and their catch blocks log the error.
     */
    private TenBaseSiWebViewFragment fragment = null;
    public String tenId;
    /**
     * Inserted verbatim into a JavaScript call by callJsFetchParamResult, so it must already be a
     * valid JS expression such as JSON text; a null value becomes the literal null.
     */
    public String fetchParam;

    /**
     * Compared case-sensitively against the page's "requestMethod"; a value such as "post" matches
     * none of these.
     */
    private final String methodPost = "POST";
    private final String methodGet = "GET";
    private final String methodPut = "PUT";
    private final String methodDelete = "DELETE";

    /**
     * Applied as the connect, write and read timeout of every per-request OkHttpClient.
     */
    private final long timeoutSeconds = 60;

    /**
     * Keyed by the "feature" value from Native.registerBroadcast, holding the whole registration
     * object; a later registration with the same feature replaces the earlier one.
     */
    public Map<String,JSONObject>  featureMap = new HashMap<String,JSONObject>();

    /**
     * The Context constructors run init before url, title or fragment can be set, so the page
     * loads the null url and the title text is null.
     */
    public TenView4F(Context context) {
        super(context);
        this.context = context;
        init(null, 0);
    }

    public TenView4F(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(attrs, 0);
    }

    public TenView4F(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(attrs, defStyleAttr);
    }

    /**
     * Fields are assigned before init because setupViews reads title, hiddenTitle and url and
     * immediately loads the page.
     */
    public TenView4F(TenBaseSiWebViewFragment fragment, String url, String tenId,String fetchParam ,int index, String title, boolean hiddenTitle) {
        super(fragment.getFragmentContext(fragment));
        this.context = fragment.getActivity().getApplicationContext();
        this.index = index;
        this.url = url;
        this.tenId = tenId;
        this.fetchParam = fetchParam;
        this.title = title;
        this.hiddenTitle = hiddenTitle;
        this.fragment = fragment;
        init(null, 0);
    }

    /**
     * Only setupViews has a body; attrs and defStyle are not used.
     */
    private void init(AttributeSet attrs, int defStyle) {
        setupViews();
        setupExtra();
        setupEvents();
    }

    private void setupEvents() {
    }

    private void setupExtra() {
    }

    /**
     * Exposes the inner web view so the host can call it directly.
     */
    public TenWebView getTenWebView(){
        return webView;
    }

    public void loadTenWithHtml(){
    }
    public void postTenURL(){

    }

    /**
     * These methods forward host lifecycle and navigation to the web view, which setupViews has
     * already created by the end of construction.
     */
    public void tenOnPause(){
        webView.onPause();
    }

    public void tenOnResume(){
        webView.onResume();
    }

    public void tenPauseTimers(){
        webView.pauseTimers();
    }

    public void tenResumeTimers(){
        webView.resumeTimers();
    }

    public void tenReload(){
        webView.reload();
    }

    public void loadTenURL(String tenUrl){
        webView.loadUrl(tenUrl);
    }

    public void tenDestroy(){
        webView.destroy();
    }

    public boolean tenCanGoBack(){
        return webView.canGoBack();
    }

    public void tenGoBack(){
        webView.goBack();
    }

    /**
     * Builds the view tree, registers handlers, then loads url; handlers are registered before the
     * load so the page can call them from its first script.
     */
    private void setupViews() {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null root drops the XML root's layout params, which is why the
        // container gets explicit MATCH_PARENT params below.
        container = (LinearLayout) inflater.inflate(AppResources.LayoutIds.j2clib_ten_view, null);
        // The title view is always created, even when hidden, so buildTitleButtonGroup can still
        // find its button group.
        titleView = createTitleView(inflater);
        webView = createWebView(inflater);

        titleView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dp2px(getmContext(),50)));
        webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // Added before the web view, so the 50dp title comes first in the container.
        if(!hiddenTitle){
            container.addView(titleView);
        }
        container.addView(webView);

        registerHandlers();

        container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        addView(container);

        // url comes from the constructor; the Context constructors leave it null.
        webView.loadUrl(url);
    }


    /**
     * The back arrow is made INVISIBLE rather than GONE, so it still takes its space and the title
     * text does not shift.
     */
    protected View createTitleView(LayoutInflater inflater) {
        View titleView = inflater.inflate(AppResources.LayoutIds.j2clib_a1_title_and_back_f, null);
        TextView textView = (TextView)titleView.findViewById(AppResources.ViewIds.textViewTitle);
        textView.setText(title);
        ImageView imageView = (ImageView)titleView.findViewById(AppResources.ViewIds.imageViewBack);
        imageView.setVisibility(View.INVISIBLE);
        return titleView;
    }

    /**
     * Protected so a subclass can supply a different web view layout; the inflated root must be a
     * TenWebView or the cast throws.
     */
    protected TenWebView createWebView(LayoutInflater inflater) {
        return (TenWebView)inflater.inflate(AppResources.LayoutIds.j2clib_ten_webview, null);
    }

    /**
     * Each handler parses its payload, calls one helper, then calls callBack with null on success
     * and failure alike; any failure, including a malformed payload or a null field, is only
     * logged.
     */
    protected  void  registerHandlers(){

        webView.registerHandler("Native.buildTitleButtonGroup", new BridgeHandler() {
            @Override
            public void handler(String data, BridgeCallback callBack) {
                try {
                    // The payload must be a JSON array of button descriptions;
                    // buildTitleButtonGroup reads each entry as an object.
                    JSONArray params = JSON.parseArray(data);
                    buildTitleButtonGroup(params);
                    callBack.onCallBack(null);
                } catch (Exception e) {
                    Log.e("Tenview", String.valueOf(e.getMessage()), e);
                    callBack.onCallBack(null);
                }
            }
        });

        webView.registerHandler("Native.sendBroadcast", new BridgeHandler() {
            @Override
            public void handler(String data, BridgeCallback callBack) {
                try {
                    JSONObject params = JSON.parseObject(data);
                    sendBroadcast(params);
                    callBack.onCallBack(null);
                } catch (Exception e) {
                    Log.e("Tenview", String.valueOf(e.getMessage()), e);
                    callBack.onCallBack(null);
                }
            }
        });

        webView.registerHandler("Native.registerBroadcast", new BridgeHandler() {
            @Override
            public void handler(String data, BridgeCallback callBack) {
                try {
                    JSONObject params = JSON.parseObject(data);
                    registerBroadcast(params);
                    callBack.onCallBack(null);
                } catch (Exception e) {
                    Log.e("Tenview", String.valueOf(e.getMessage()), e);
                    callBack.onCallBack(null);
                }
            }
        });


        webView.registerHandler("Native.openInBrowser", new BridgeHandler() {
            @Override
            public void handler(String data, BridgeCallback callBack) {
                try{

                    JSONObject params = JSON.parseObject(data);

                    // A payload without "url" shows a short toast and opens nothing; the static
                    // openBrowser receives the stored context.
                    if (params.containsKey("url")){
                        String url = params.getString("url");
                        openBrowser(getmContext(),url);
                    }else{
                        Toast.makeText(context,"缺少必要参数，请检查！", Toast.LENGTH_SHORT).show();
                    }
                    callBack.onCallBack(null);
                } catch (Exception e) {
                   Log.e("Tenview", String.valueOf(e.getMessage()), e);
                   callBack.onCallBack(null);
                }
            }
        });

        webView.registerHandler("Native.showToast", new BridgeHandler() {
            @Override
            public void handler(String data, BridgeCallback callBack) {
                try {
                    // JsonUtils decodes into ToastBean, whose "param" text is shown as the toast.
                    ToastBean toastBean = JsonUtils.decode(data, ToastBean.class);
                    Toast.makeText(context, toastBean.getParam(), Toast.LENGTH_SHORT).show();
                    callBack.onCallBack(null);
                } catch (Exception e) {
                    Log.e("Tenview", String.valueOf(e.getMessage()), e);
                    callBack.onCallBack(null);
                }
            }
        });

        webView.registerHandler("Native.createNewWebPage", new BridgeHandler() {
            @Override
            public void handler(String data, BridgeCallback callBack) {
                try{
                    JSONObject params = JSON.parseObject(data);
                    // Both "pageId" and "url" must be present; the whole object is handed to the
                    // fragment, otherwise only a toast appears.
                    if (params.containsKey("pageId") && params.containsKey("url")){
                        fragment.receivedOpenSignal(params);
                    }else{
                        Toast.makeText(context,"缺少必要参数，请检查！", Toast.LENGTH_SHORT).show();
                    }
                    callBack.onCallBack(null);
                } catch (Exception e) {
                    Log.e("Tenview", String.valueOf(e.getMessage()), e);
                    callBack.onCallBack(null);
                }
            }
        });

        webView.registerHandler("Native.fetchParam", new BridgeHandler() {
            @Override
            public void handler(String data, BridgeCallback callBack) {
                try {
                    // The payload is ignored; the stored fetchParam is pushed to the page via
                    // J2C.onFetchParamSuccessed.
                    callJsFetchParamResult();
                    callBack.onCallBack(null);
                } catch (Exception e) {
                    Log.e("Tenview", String.valueOf(e.getMessage()), e);
                    callBack.onCallBack(null);
                }
            }
        });

        webView.registerHandler("Native.sendResultToOtherPage", new BridgeHandler() {
            @Override
            public void handler(String data, BridgeCallback callBack) {
                try {
                    JSONObject params = JSON.parseObject(data);
                    // The whole parsed object is passed to the fragment; the page receives nothing
                    // back here beyond the empty callback.
                    fragment.receivedSendSignal(params);
                    callBack.onCallBack(null);
                } catch (Exception e) {
                    Log.e("Tenview", String.valueOf(e.getMessage()), e);
                    callBack.onCallBack(null);
                }
            }
        });

        // Unlike the other handlers this one never calls callBack; the outcome reaches the page
        // only through J2C.onRequestNetSuccessed, identified by serialNum.
        webView.registerHandler("Native.requestNet", new BridgeHandler() {
            @Override
            public void handler(String data, BridgeCallback callBack) {
                try{
                    JSONObject params = JSONObject.parseObject(data);
                    // Payloads without "serialNum" are dropped, since the reply could not be
                    // matched to a request.
                    if (params.containsKey("serialNum")){
                        dispatchRequest(params);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        webView.registerHandler("Native.saveNativeStorage", new BridgeHandler() {
            @Override
            public void handler(String data, BridgeCallback callBack) {
                try{
                    JSONObject params = JSONObject.parseObject(data);
                    saveNativeStorage(params);
                    callBack.onCallBack(null);
                }catch (Exception e){
                    Log.e("Tenview", String.valueOf(e.getMessage()), e);
                    callBack.onCallBack(null);
                }
            }
        });

        webView.registerHandler("Native.getNativeStorage", new BridgeHandler() {
            @Override
            public void handler(String data, BridgeCallback callBack) {
                try{
                    // The raw payload string itself is the storage key; it is not parsed as JSON.
                    getNativeStorage(data);
                    callBack.onCallBack(null);
                }catch (Exception e){
                    Log.e("Tenview", String.valueOf(e.getMessage()), e);
                    callBack.onCallBack(null);
                }
            }
        });

        webView.registerHandler("Native.pickPhotos", new BridgeHandler() {
            @Override
            public void handler(String data, BridgeCallback callBack) {
                try{
                    // The payload must be a plain integer such as "3"; anything else throws
                    // NumberFormatException, which is logged.
                    int count = Integer.parseInt(data);
                    pickPhotos(count);
                    callBack.onCallBack(null);
                }catch (Exception e){
                    Log.e("Tenview", String.valueOf(e.getMessage()), e);
                    callBack.onCallBack(null);
                }
            }
        });


        webView.registerHandler("Native.viewPdf", new BridgeHandler() {
            @Override
            public void handler(String data, BridgeCallback callBack) {
                try{
                    JSONObject params = JSONObject.parseObject(data);
                    viewPdf(params);
                    callBack.onCallBack(null);
                }catch (Exception e){
                    Log.e("Tenview", String.valueOf(e.getMessage()), e);
                    callBack.onCallBack(null);
                }
            }
        });


        // A payload without a JSON object makes params null, so scanFace throws and the error is
        // logged.
        webView.registerHandler("Native.scanFace", new BridgeHandler() {
            @Override
            public void handler(String data, BridgeCallback callBack) {
                try{
                    JSONObject params = JSONObject.parseObject(data);
                    scanFace(params);
                    callBack.onCallBack(null);
                }catch (Exception e){
                    Log.e("Tenview", String.valueOf(e.getMessage()), e);
                    callBack.onCallBack(null);
                }
            }
        });

    }

    /**
     * The result comes back as a call to J2C.onFetchParamSuccessed with fetchParam as its
     * argument, not through the bridge callback.
     */
    public void callJsFetchParamResult(){
        String cmd = "javascript:J2C.onFetchParamSuccessed(" + this.fetchParam  + ")";
        this.webView.loadUrl(cmd);
    }

    /**
     * Serializes params as the single argument of J2C.onReceiverResult; loadUrl must run on the UI
     * thread like any WebView call.
     */
    public  void callJsReceiverResult(JSONObject params){
        String cmd = "javascript:J2C.onReceiverResult(" + params.toJSONString() + ")";
        this.webView.loadUrl(cmd);
    }

    /**
     * Reads "requestMethod" once per comparison; a missing method throws a NullPointerException
     * that the Native.requestNet handler catches, and an unknown method sends nothing.
     */
    private void dispatchRequest(JSONObject params) {

        if (params.getString("requestMethod").equals(methodPost)){
            requestPost(params);
        }else if (params.getString("requestMethod").equals(methodGet)){
            requestGet(params);
        }else if (params.getString("requestMethod").equals(methodPut)){
            requestPut(params);
        }else if (params.getString("requestMethod").equals(methodDelete)){
            requestDelete(params);
        }
    }

    /**
     * Expected payload keys: requestUrl, requestHeaders (JSON object text), serialNum and
     * requestBody; the body is sent as JSON even for DELETE.
     */
    private void requestDelete(JSONObject params) {
        try {
            // Retrofit needs a base URL, so scheme, host and port are cut from the full URL; the
            // full requestUrl is passed to NetworkApi as well.
            String baseUrl = getBaseUrl(params.getString("requestUrl"));
            String requestUrl = params.getString("requestUrl");
            HashMap<String, String> requestHeaders = JsonUtils.decode(params.getString("requestHeaders"), new TypeReference<HashMap<String, String>>() {});
            // serialNum travels as a request header so the callbacks can read it back from
            // call.request() and tag the reply; a page-supplied header of that name is
            // overwritten.
            requestHeaders.put("serialNum",params.getString("serialNum"));
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.getString("requestBody"));

            // A new client is built per request, so no connection pool or settings are shared
            // between calls.
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                    .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
                    .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                    .build();

            Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl).client(okHttpClient).build();
            NetworkApi networkApi = retrofit.create(NetworkApi.class);
            Call<ResponseBody> myCall = networkApi.requestNetDelete(requestUrl,requestHeaders,requestBody);
            // enqueue returns at once; on Android, Retrofit delivers these callbacks on the main
            // thread, which the webView.loadUrl calls in onNetResponse and onNetFailure need.
            myCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    onNetResponse(call,response);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    onNetFailure(call, t);
                }
            });

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same flow as requestDelete, but without a body; "requestQueries" is decoded as a string map
     * and passed to NetworkApi.
     */
    private void requestGet(JSONObject params) {
        try {
            String baseUrl = getBaseUrl(params.getString("requestUrl"));
            String requestUrl = params.getString("requestUrl");
            HashMap<String, String> requestHeaders = JsonUtils.decode(params.getString("requestHeaders"), new TypeReference<HashMap<String, String>>() {});
            requestHeaders.put("serialNum",params.getString("serialNum"));
            HashMap<String, String> requestQueries = JsonUtils.decode(params.getString("requestQueries"), new TypeReference<HashMap<String, String>>() {});

            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                    .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
                    .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                    .build();

            Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl).client(okHttpClient).build();
            NetworkApi networkApi = retrofit.create(NetworkApi.class);
            Call<ResponseBody> myCall = networkApi.requestNetGet(requestUrl,requestHeaders,requestQueries);
            myCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    onNetResponse(call,response);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    onNetFailure(call, t);
                }
            });

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same flow and payload keys as requestDelete, calling the POST method of NetworkApi.
     */
    private void requestPost(JSONObject params) {
        try {
            String baseUrl = getBaseUrl(params.getString("requestUrl"));
            String requestUrl = params.getString("requestUrl");
            HashMap<String, String> requestHeaders = JsonUtils.decode(params.getString("requestHeaders"), new TypeReference<HashMap<String, String>>() {});
            requestHeaders.put("serialNum",params.getString("serialNum"));
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.getString("requestBody"));

            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                    .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
                    .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                    .build();

            Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl).client(okHttpClient).build();
            NetworkApi networkApi = retrofit.create(NetworkApi.class);
            Call<ResponseBody> myCall = networkApi.requestNetPost(requestUrl,requestHeaders,requestBody);
            myCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    onNetResponse(call,response);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    onNetFailure(call, t);
                }
            });

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same flow and payload keys as requestDelete, calling the PUT method of NetworkApi.
     */
    private void requestPut(JSONObject params) {
        try {
            String baseUrl = getBaseUrl(params.getString("requestUrl"));
            String requestUrl = params.getString("requestUrl");
            HashMap<String, String> requestHeaders = JsonUtils.decode(params.getString("requestHeaders"), new TypeReference<HashMap<String, String>>() {});
            requestHeaders.put("serialNum",params.getString("serialNum"));
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.getString("requestBody"));

            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                    .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
                    .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                    .build();

            Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl).client(okHttpClient).build();
            NetworkApi networkApi = retrofit.create(NetworkApi.class);
            Call<ResponseBody> myCall = networkApi.requestNetPut(requestUrl,requestHeaders,requestBody);
            myCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    onNetResponse(call,response);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    onNetFailure(call, t);
                }
            });

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Turns any HTTP response, including 4xx/5xx, into four JS arguments: quoted serialNum, status
     * object, body data and response headers, passed to J2C.onRequestNetSuccessed.
     */
    private void onNetResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        try{
            // Read from the header set in the request methods; if absent it is null, which
            // JSON.toJSONString turns into null.
            String serialNum = call.request().header("serialNum");

            StatusObjDTO statusObjDTO = new StatusObjDTO();
            statusObjDTO.setCode(response.code());
            // errorBody().string() consumes the error stream, so the body branch below reuses the
            // stored message instead of reading it again.
            if (response.errorBody() != null){
                statusObjDTO.setErrormsg(response.errorBody().string());
            }else{
                statusObjDTO.setErrormsg(response.message());
            }

            String headersJson = headersToJson(response.headers());
            String jsonData = "";
            // For a successful call the body is read as bytes; for an error response body() is
            // null and the error text stands in.
            if (response.body() != null){
                jsonData = new String(response.body().bytes());
            }else if (response.errorBody() != null){
                jsonData = statusObjDTO.getErrormsg();
            }

            // An empty body becomes {} so the page always receives a JavaScript value.
            if (TextUtils.isEmpty(jsonData)){
                jsonData = "{}";
            }

            String result = null;
            String statusObjDTOString = statusObjDTO.toString();
            String dataJsonString = jsonData;
            // Quoting serialNum keeps it a valid string literal in the generated script; for
            // example abc becomes "abc".
            String serialNumString = JSON.toJSONString(serialNum);

            // Re-serialize JSON before passing it on; anything else goes to JS as a string literal
            try {
                // Example: body [1,2] fails as an object, parses as an array and is passed as
                // [1,2]; body OK parses as neither and is passed as the quoted literal "OK".
                JSONObject dataObj = JSONObject.parseObject(jsonData);
                dataJsonString = dataObj.toJSONString();
                result = serialNumString +  "," + statusObjDTOString + "," + dataJsonString + "," + headersJson;
            }catch (Exception e){
                try {
                    JSONArray dataArray = JSONArray.parseArray(jsonData);
                    dataJsonString = dataArray.toJSONString();
                    result = serialNumString +  "," + statusObjDTOString + "," + dataJsonString + "," + headersJson;
                }catch (Exception ee){
                    dataJsonString = JSON.toJSONString(jsonData);
                    result = serialNumString +  "," + statusObjDTOString + "," + dataJsonString + "," + headersJson;
                }
            }

            if (result != null){
                // The four values become comma-separated arguments, e.g.
                // J2C.onRequestNetSuccessed("abc", status, {"a":1},
                // {"Content-Type":"application/json"}).
                String cmd = "javascript:J2C.onRequestNetSuccessed(" + result + ")";
                this.webView.loadUrl(cmd);
            }

        }catch (IOException e) {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Network failures (timeouts, DNS, refused connections) reach the page through the same
     * J2C.onRequestNetSuccessed call, distinguished only by the status code.
     */
    private void onNetFailure(Call<ResponseBody> call, Throwable t) {
        try{
            String serialNum = call.request().header("serialNum");

            StatusObjDTO statusObjDTO = new StatusObjDTO();
            // 999 marks a transport failure, as opposed to a real HTTP status from onNetResponse.
            statusObjDTO.setCode(999);
            statusObjDTO.setErrormsg(t.getLocalizedMessage());

            String headersJson = "{}".toString();
            String jsonData = "{}".toString();

            // Data and headers are both {}, so the page receives the same four-argument shape as
            // on success.
            String result = JSON.toJSONString(serialNum) +  "," + statusObjDTO.toString().toString() + "," + jsonData + "," + headersJson;

            String cmd = "javascript:J2C.onRequestNetSuccessed(" + result + ")";
            this.webView.loadUrl(cmd);

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds one JSON object from the headers; a repeated name such as two Set-Cookie lines keeps
     * only the last value, since put overwrites.
     */
    private String headersToJson(Headers headers){
        JSONObject obj = new JSONObject();
        int headerLength = headers.size();
        for (int index = 0; index < headerLength; index++) {
            try {
                obj.put(headers.name(index), headers.value(index));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return obj.toString();
    }

    private String getBaseUrl(String url) throws MalformedURLException {
        URL targetURL = new URL(url);
        StringBuilder sb = new StringBuilder();
        // getPort returns -1 when the URL has no port, so the protocol default (80 for http, 443
        // for https) is used.
        int port = targetURL.getPort() != -1 ? targetURL.getPort() : targetURL.getDefaultPort();
        sb.append(targetURL.getProtocol()).append("://").append(targetURL.getHost()).append(":").append(port);
        return sb.toString();
    }

    public  Context getmContext() {
        return context;
    }

    /**
     * Stores each top-level key of params as a separate string entry; for example
     * {"name":"a","flag":true,"n":3} is stored as "a", "1" and "3".
     */
    private void saveNativeStorage(JSONObject params){
        NativeStorage storage = NativeStorage.get(getmContext());
        for (Map.Entry<String, Object> entry : params.entrySet()){
            String key = entry.getKey();
            String value;

            try {
                // Objects and arrays are kept as JSON text so getNativeStorage can parse them back
                // into structures.
                if (entry.getValue() instanceof  String){
                    value = (String)entry.getValue();
                }else if (entry.getValue() instanceof  JSONObject){
                    JSONObject objValue = (JSONObject)entry.getValue();
                    value = objValue.toJSONString();
                }else if (entry.getValue() instanceof  Boolean){
                    Boolean objValue = (Boolean)entry.getValue();
                    if (objValue){
                        value = "1";
                    }else{
                        value = "0";
                    }
                }else if (entry.getValue() instanceof  JSONArray){
                    JSONArray objValue = (JSONArray)entry.getValue();
                    value = objValue.toJSONString();
                }else if (entry.getValue() instanceof  Number){
                    value = String.valueOf(entry.getValue());
                }else{
                    // A null value or any other type is stored as an empty string, not removed.
                    value = "";
                }
            }catch (Exception e){
                // Only reached if a conversion above throws; the value's plain string form is
                // stored instead.
                value = String.valueOf(entry.getValue());
            }

            storage.put(key,value);
        }
    }

    /**
     * Returns the stored value to the page through J2C.onGetNativeStorageSuccessed rather than the
     * bridge callback.
     */
    private void getNativeStorage(String key){
        NativeStorage storage = NativeStorage.get(getmContext());
        String result = storage.getAsString(key);
        // A missing key is reported as the JavaScript value undefined.
        if (result == null){
            String cmd = "javascript:J2C.onGetNativeStorageSuccessed(" +   "undefined" + ")";
            this.webView.loadUrl(cmd);
        }else{
            try {
                // Stored text is tried as an object, then as an array, and on failure is quoted as
                // a JSON string, mirroring how saveNativeStorage wrote it.
                JSONObject obj = JSON.parseObject(result);
                result = obj.toJSONString();

                String cmd = "javascript:J2C.onGetNativeStorageSuccessed(" +  result + ")";
                this.webView.loadUrl(cmd);

            }catch (RuntimeException  e){
                try{
                    JSONArray obj2 = JSONArray.parseArray(result);
                    result = obj2.toJSONString();

                    String cmd = "javascript:J2C.onGetNativeStorageSuccessed(" +   result + ")";
                    this.webView.loadUrl(cmd);

                }catch (RuntimeException e2){
                    // Quoting turns plain text into a JS string literal so the generated call
                    // stays valid script.
                    result = JSON.toJSONString(result);
                    String cmd = "javascript:J2C.onGetNativeStorageSuccessed(" +   result + ")";
                    this.webView.loadUrl(cmd);
                }
            }

        }

    }

    private void pickPhotos(int selected){
        // The maximum count comes from the page; the picker is started for result with request
        // code 233, so the chosen photos go to that activity, not back through this view.
        PhotoPicker
                .builder()
                .setPhotoCount(selected)// 最大选择图片数量
                .setShowCamera(true)// 显示拍照按钮
                .setShowGif(true)// 显示gif
                .setPreviewEnabled(false)// 不可预览图片
                .start(fragment != null ? fragment.getActivity() : (Activity) context, 233);
    }

    /**
     * Opens Pdf2Activity with the page's url, title and header/query maps; the maps are HashMaps,
     * which are Serializable and so fit into the intent extras.
     */
    private void viewPdf(JSONObject params) {
        try{
            String url = params.getString("url");
            String titleName = params.getString("titleName");
            String rightName = params.getString("rightName");
            HashMap<String, String> requestHeaders = JsonUtils.decode(params.getString("requestHeaders"), new TypeReference<HashMap<String, String>>() {});
            HashMap<String, String>  requestQueries = JsonUtils.decode(params.getString("requestQueries"), new TypeReference<HashMap<String, String>>() {});

            Intent intent = new Intent();
            intent.setClass(getmContext(), Pdf2Activity.class);
            intent.putExtra("url",url);
            intent.putExtra("titleName",titleName);
            intent.putExtra("requestHeaders",requestHeaders);
            intent.putExtra("requestQueries",requestQueries);
            // rightName is added only when non-empty, so the activity sees no extra at all
            // otherwise.
            if (!TextUtils.isEmpty(rightName)) {
                intent.putExtra("rightName",rightName);
            }
            // Starting from an activity keeps the PDF screen in the current task; without a
            // fragment the stored context must itself be an Activity or the cast throws.
            Activity activity = fragment != null ? fragment.getActivity() : (Activity)getmContext();
            activity.startActivity(intent);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Static, so it uses only its arguments; it shows a chooser for any app that can view the URI.
     */
    public static void openBrowser(Context context, String url) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        // resolveActivity returns null when no installed app handles ACTION_VIEW for this URI, and
        // then only a toast is shown.
        if (intent.resolveActivity(context.getPackageManager()) != null){
            //有可供接收ACTION_VIEW的应用
            ComponentName componentName = intent.resolveActivity(context.getPackageManager());
            Log.d("componentName = ", "" + componentName.getClassName());
            Intent chooser = Intent.createChooser(intent, "请选择浏览器");
            // Starting an activity from a non-Activity context such as the application context
            // requires FLAG_ACTIVITY_NEW_TASK, which applies to the fragment constructor's stored
            // context.
            if (!(context instanceof Activity)) {
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(chooser);
        } else {
            //没有找到
            Toast.makeText(context.getApplicationContext(), "请下载浏览器", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Reads the "type" field from params and compares it against one fixed value.
     */
    private void scanFace(JSONObject params){
        String providerType = params.getString("type");
        if ("yiwei".equals(providerType)){
        }
    }

    /**
     * Rebuilds the title's button group from scratch on each call, so the page sends its full
     * button list every time.
     */
    private void buildTitleButtonGroup(JSONArray params){
        // Works even when the title is hidden, because titleView is always created; the buttons
        // are then just not on screen.
        LinearLayout buttonContainer = (LinearLayout)titleView.findViewById(AppResources.ViewIds.titleButtonGroup);
        buttonContainer.removeAllViews();

        for(int i = 0 ; i < params.size(); i++){
            JSONObject eachParam = params.getJSONObject(i);
            // Entries whose type is not "image" are skipped, and each image button gets a centered
            // 40x40dp slot.
            if ("image".equals(eachParam.getString("type"))){
                LinearLayout.LayoutParams maplayoutParams = new LinearLayout.LayoutParams(DisplayUtils.dp2px(getmContext(),40), DisplayUtils.dp2px(getmContext(),40));
                maplayoutParams.gravity = Gravity.CENTER;
                ImageView button = createTitleButton(eachParam);
                // createTitleButton returns null for unknown content, so those entries add
                // nothing.
                if (button != null) {
                    buttonContainer.addView(button, maplayoutParams);
                }
            }
        }
    }

    /**
     * Only the IMG_ME content produces a button; the page's "id" is stored as the view tag and
     * sent back when it is clicked.
     */
    private ImageView createTitleButton(JSONObject param){
        ImageView button = null;
        if ("IMG_ME".equals(param.getString("content"))){
            button = new ImageView(getmContext());
            button.setImageDrawable(getmContext().getDrawable(AppResources.DrawableIds.actionbar_ico_mine));
            // The tag carries the id into the click listener, where it is sent as {"id":...} to
            // J2C.onBuildTitleButtonGroupSuccessed.
            button.setTag(param.getString("id"));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String id = (String)view.getTag();
                    JSONObject params = new JSONObject();
                    params.put("id",id);
                    String eventParam = JSON.toJSONString(params);
                    String cmd = "javascript:J2C.onBuildTitleButtonGroupSuccessed(" + eventParam + ")";
                    webView.loadUrl(cmd);
                }
            });
        }
        return button;
    }

    /**
     * Stores the whole registration under its feature name in featureMap; a null feature is kept
     * under the null key.
     */
    private void registerBroadcast(JSONObject params){
       String feature = params.getString("feature");
       params.getString("serialNum");
       featureMap.put(feature,params);
    }

    /**
     * Forwards the broadcast request unchanged to the fragment.
     */
    private void sendBroadcast(JSONObject params){
        fragment.receivedBroadcastSignal(params);
    }

    /**
     * Pushes a broadcast result to the page as two arguments, the quoted serialNum and the result
     * object, e.g. J2C.onBroadcastInvoked("abc",{"ok":1}).
     */
    public void onSendBroadcastInovked(String serialNum,JSONObject result){
        String resultParam = JSON.toJSONString(serialNum) + ","  +result.toJSONString() ;
        String cmd = "javascript:J2C.onBroadcastInvoked(" + resultParam + ")";
        this.webView.loadUrl(cmd);
    }
}
