/*
 * A web page screen that stacks an action bar over a bridged web view, loads a given url, and
 * answers the page's `Native.*` bridge calls with toasts, page navigation, key-value storage and a
 * photo picker. The hosting activity forwards its lifecycle and back events to this view. It also
 * forwards picker results through `tenOnActivityResult`, which passes the chosen images to the
 * file-chooser callbacks the web view left pending. Data goes back to the page in two ways: each
 * bridge reply is always null, and real results are sent as `javascript:J2J.on...` URLs. Those
 * URLs are built with `toJsUrlText`.
 */
package com.neusoft.gopaync.jtjWeb.jtcWeb.views;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.jtjWeb.jtcWeb.TenBaseSiWebViewActivity;
import com.neusoft.gopaync.jtjWeb.jtcWeb.callback.Callback2;
import com.neusoft.gopaync.jtjWeb.jtcWeb.callback.ViewUtil;
import com.neusoft.si.base.core.util.JsonCodec;
import com.neusoft.si.j2jlib.webview.bean.NativeStorage;
import com.neusoft.si.j2jlib.webview.bean.StringParamMessage;

import me.iwf.photopicker.PhotoPicker;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class TenView extends LinearLayout {

    private static final java.lang.String TAG = "Tenview";

    /**
     * Kept as given because the bridge handlers cast it to `TenBaseSiWebViewActivity` or
     * `Activity`; a view built on any other kind of context fails in those handlers.
     */
    Context context;

    private LinearLayout rootLayout;

    private TenWebView webView;

    private LayoutInflater inflater;

    private View actionBarView;

    private final long timeoutSeconds = 60L;


    public String url;//该页需要打开的url

    public String extraData;

    public String fetchParam;  //该页中fetch到的fetchParam

    public int pageIndex;

    public String title;       //该页的标题

    public TenView(Context context) {
        super(context);
        this.context = context;
        init(null, 0);
    }

    /**
     * Fields are assigned before `init` because `setupLayout` reads `title` for the action bar and
     * `url` for the first load. The other constructors reach `init` with both still null.
     */
    public TenView(Context context, String url, String extraData, String fetchParam, int pageIndex, String title) {
        super(context);
        this.context = context;
        this.pageIndex = pageIndex;
        this.url = url;
        this.extraData = extraData;
        this.fetchParam = fetchParam;
        this.title = title;
        init(null, 0);
    }

    public TenView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(attrs, 0);
    }

    public TenView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(attrs, defStyleAttr);
    }

    /**
     * The order matters: `setupLayout` must run first because it creates `webView`, which every
     * later method dereferences. `attrs` and `defStyle` are not read.
     */
    private void init(AttributeSet attrs, int defStyle) {
        setupLayout();
        initExtras();
        initListeners();
    }

    /**
     * Installed as `backCallback` when the page calls `Native.setActionBarBackFuctionCustom`. Back
     * presses then go to the page's `J2J.onCustomGoBackSuccessed` handler, and the activity's own
     * back handling does not run.
     */
    protected Callback2 defaultBackCallback = new Callback2() {
        @Override
        public void invoke() {
            webView.loadUrl("javascript:J2J.onCustomGoBackSuccessed()");
        }
    };

    public Callback2 backCallback;   //返回键拦截处理逻辑，如果不为空，执行callback

    public void tellBackPressed() {   //提醒js返回键被按下
        interceptBackPress();
    }

    private void initExtras() {
    }

    private void initListeners() {
    }

    //拿到webView
    public TenWebView getTenWebView() {
        return this.webView;
    }


    //重写webView的onPause事件
    public void tenOnPause() {
        webView.onPause();
    }

    //重写webView的onResume事件
    public void tenOnResume() {
        webView.onResume();
    }

    //重写webView的pauseTimers事件
    public void tenPauseTimers() {
        webView.pauseTimers();
    }

    //重写webView的resumeTimers事件
    public void tenResumeTimers() {
        webView.resumeTimers();
    }

    //重新加载当前页
    public void tenReload() {
        webView.reload();
    }

    //加载url的方法
    public void loadTenURL(String url) {
        webView.loadUrl(url);
    }

    public void loadTenWithHtml() {
    }

    public void postTenURL() {
    }

    //销毁webView
    public void tenDestroy() {
        webView.destroy();
    }

    //判断当前页是否可以回退
    public boolean tenCanGoBack() {
        return webView.canGoBack();
    }

    //实现当前页的后退
    public void tenGoBack() {
        webView.goBack();
    }

    //处理选择照片后返回的结果，回传给网页的文件选择回调
    public void tenOnActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 233 is the request code `pickPhotos` passes to the picker. Results with other codes
        // are ignored entirely.
        if (resultCode == Activity.RESULT_OK && requestCode == 233) {
            if (this.webView.filePathCallback != null) {
                if (resultCode == Activity.RESULT_OK && requestCode == 233) {
                    // A single-file chooser receives only the first selected path, turned into a
                    // content URI.
                    ArrayList<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                    Uri selectedResults = getImageContentUri(context, new File(photos.get(0)));
                    this.webView.filePathCallback.onReceiveValue(selectedResults);
                    this.webView.filePathCallback = null;
                } else {
                    this.webView.filePathCallback.onReceiveValue(null);
                }
            }
            if (this.webView.filePathsCallback != null) {
                if (resultCode == Activity.RESULT_OK && requestCode == 233) {
                    ArrayList<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                    // URIs are resolved per path in order. For example, two picked paths where the
                    // second file no longer exists and is not indexed give `[uri0, null]`, which
                    // the filter below turns into a one-element array.
                    Uri[] selectedResults = new Uri[photos.size()];
                    for (int i = 0; i < photos.size(); i++) {
                        selectedResults[i] = getImageContentUri(context, new File(photos.get(i)));
                        Log.e("photos" + i, photos.get(i));
                        Log.e("selectedResults" + i, String.valueOf(selectedResults[i]));
                    }
                    // The web view calls toString on every entry, so paths without a URI are left out.
                    ArrayList<Uri> resolved = new ArrayList<Uri>();
                    for (Uri uri : selectedResults) {
                        if (uri != null) resolved.add(uri);
                    }
                    this.webView.filePathsCallback.onReceiveValue(resolved.toArray(new Uri[0]));
                    this.webView.filePathsCallback = null;
                } else {
                    this.webView.filePathsCallback.onReceiveValue(null);
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED && requestCode == 233) {
            if (this.webView.filePathCallback != null) {
                this.webView.filePathCallback.onReceiveValue(null);
            }
            if (this.webView.filePathsCallback != null) {
                this.webView.filePathsCallback.onReceiveValue(null);
            }
        }
    }


    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    private void setupLayout() {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootLayout = (LinearLayout) inflater.inflate(R.layout.ten_view, null);

        actionBarView = createActionBar(inflater);
        webView = createWebView(inflater);

        // The action bar gets a fixed 50 dp height and the web view fills the rest of the vertical
        // layout.
        actionBarView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, ViewUtil.dp2px(getmContext(), 50.0F)));
        webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        rootLayout.addView(actionBarView);
        rootLayout.addView(webView);
        // Handlers are registered before `loadUrl` so they already exist when the page's scripts
        // start calling the bridge.
        registerJsHandlers();

        rootLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        addView(rootLayout);

        webView.loadUrl(url);
    }

    public void setActionBarTitle(String title) {
        ((TextView) actionBarView.findViewById(R.id.actionBar_webView_title)).setText(title);
    }

    /**
     * Subclass overrides of this and `createWebView` run inside the superclass constructor, before
     * the subclass's own field initializers have run. They can only rely on the fields this class
     * sets, such as `title`.
     */
    protected View createActionBar(LayoutInflater service) {
        //初始化ActionBar的View，当子类有需求的时候，可以重写该方法以修改ActionBar
        View incativeBarView = service.inflate(R.layout.a1_title_and_back, null);
        ((TextView) incativeBarView.findViewById(R.id.actionBar_webView_title)).setText(title);
        ((LinearLayout) incativeBarView.findViewById(R.id.ll_layout_actionbar)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the back area takes the same route as a hardware back press forwarded
                // through `tellBackPressed`.
                interceptBackPress();
            }
        });
        ((LinearLayout) incativeBarView.findViewById(R.id.actionBar_webView_close)).setOnClickListener(new OnClickListener() {
            // The close button calls the activity's direct back handling. It bypasses
            // `interceptBackPress`, so a page-installed `backCallback` does not affect it.
            @Override
            public void onClick(View view) {
                ((TenBaseSiWebViewActivity) getmContext()).handleDirectBackPressedProcess();
            }
        });

        ((LinearLayout) incativeBarView.findViewById(R.id.actionBar_webView_refresh)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((TenBaseSiWebViewActivity) getmContext()).handleReload();
            }
        });

        return incativeBarView;
    }

    /**
     * This class never sets `backCallback` back to null. Once the page opts in, every later back
     * press in this view is handed to the page.
     */
    public void interceptBackPress() {
        if (this.backCallback != null) {
            backCallback.invoke();
        } else {
            ((TenBaseSiWebViewActivity) getmContext()).handleBackProcess();   //此处调用了activity的返回处理
        }
    }

    /**
     * The layout's root element must be a `TenWebView`, or this cast throws during construction.
     */
    protected TenWebView createWebView(LayoutInflater service) {
        //初始化webview的UI设置。当子类有需求时，可以重写此方法以对页面进行修改
        return (TenWebView) service.inflate(R.layout.view_ten_webview, null);
    }

    /**
     * Every handler replies `onCallBack(null)` on both success and failure, so the page's callback
     * always fires. Failures show up only in the log.
     */
    protected void registerJsHandlers() {
        //注册供js调用的原生方法，子类可以覆盖这个方法，不过需要自行管理
        webView.registerHandler("Native.showToast", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    // Expects a JSON object decodable as `StringParamMessage`; the toast shows its
                    // `param` text.
                    StringParamMessage stringParamMessage = JsonCodec.decode(data, StringParamMessage.class);
                    Toast.makeText(context, stringParamMessage.getParam(), Toast.LENGTH_SHORT).show();
                    function.onCallBack(null);
                } catch (Exception e) {
                    Log.e(TAG, String.valueOf(e.getMessage()), e);
                    function.onCallBack(null);
                }
            }
        });

        webView.registerHandler("Native.setActionBarBackFuctionCustom", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {

                    // Only the default callback can be installed from the page; the request's data
                    // is not read.
                    backCallback = defaultBackCallback;

                    function.onCallBack(null);
                } catch (Exception e) {
                    Log.e("TAG", String.valueOf(e.getMessage()), e);
                    function.onCallBack(null);
                }
            }
        });

        webView.registerHandler("Native.killSelf", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    ((TenBaseSiWebViewActivity) getmContext()).finish();
                    // The reply is sent after `finish()` has been requested, not after the
                    // activity is gone.
                    function.onCallBack(null);
                } catch (Exception e) {
                    Log.e("TAG", String.valueOf(e.getMessage()), e);
                    function.onCallBack(null);
                }
            }
        });

        webView.registerHandler("Native.createNewWebPage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject param = JSON.parseObject(data);
                    // Both `pageId` and `url` must be present. Otherwise only a toast is shown and
                    // nothing is opened, though the bridge still replies.
                    if (param.containsKey("pageId") && param.containsKey("url")) {
                        ((TenBaseSiWebViewActivity) context).receivedOpenSignal(param);
                    } else {
                        Toast.makeText(context, "缺少必要参数，请检查！", Toast.LENGTH_SHORT).show();
                    }
                    function.onCallBack(null);
                } catch (Exception e) {
                    Log.e(TAG, String.valueOf(e.getMessage()), e);
                    function.onCallBack(null);
                }
            }
        });
        webView.registerHandler("Native.fetchParam", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    // The actual value reaches the page through `J2J.onFetchParamSuccessed`, not
                    // through this reply.
                    callJsFetchParamResult();
                    function.onCallBack(null);
                } catch (Exception e) {
                    Log.e(TAG, String.valueOf(e.getMessage()), e);
                    function.onCallBack(null);
                }
            }
        });
        webView.registerHandler("Native.sendResultToOtherPage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    // The whole parsed object is passed on to the activity, which decides which
                    // page receives it.
                    JSONObject param = JSON.parseObject(data);
                    ((TenBaseSiWebViewActivity) context).receivedSendSignal(param);
                    function.onCallBack(null);
                } catch (Exception e) {
                    Log.e(TAG, String.valueOf(e.getMessage()), e);
                    function.onCallBack(null);
                }
            }
        });

        //原生存储数据
        webView.registerHandler("Native.saveNativeStorage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    // The data must be a JSON object; each top-level key becomes one storage
                    // entry.
                    JSONObject param = JSONObject.parseObject(data);
                    saveToNativeStorage(param);
                    function.onCallBack(null);
                } catch (Exception e) {
                    Log.e(TAG, String.valueOf(e.getMessage()), e);
                    function.onCallBack(null);
                }
            }
        });

        //获取原生存储数据
        webView.registerHandler("Native.getNativeStorage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    // The raw bridge data is used as the storage key, without any JSON decoding.
                    getFromNativeStorage(data);
                    function.onCallBack(null);
                } catch (Exception e) {
                    Log.e(TAG, String.valueOf(e.getMessage()), e);
                    function.onCallBack(null);
                }
            }
        });

        //选择照片
        webView.registerHandler("Native.pickPhotos", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    // The data must be a plain integer string such as "3". Anything else throws
                    // `NumberFormatException`, which is only logged, and no picker opens.
                    int photoCount = Integer.parseInt(data);
                    pickPhotos(photoCount);
                    function.onCallBack(null);
                } catch (Exception e) {
                    Log.e(TAG, String.valueOf(e.getMessage()), e);
                    function.onCallBack(null);
                }
            }
        });
    }

    public Context getmContext() {
        return context;
    }

    /**
     * 存储信息到原生存储
     */
    private void saveToNativeStorage(JSONObject param) {
        // String values are stored as they are. Any other value is stored as its JSON text. For
        // example, `{"a":"x","b":{"c":1}}` stores `a` as `x` and `b` as `{"c":1}`.
        NativeStorage nativeStorage = NativeStorage.get(getmContext());
        for (Map.Entry<String, Object> entry : param.entrySet()) {
            String key = entry.getKey();
            String value = null;
            try {
                // A non-String value makes this cast throw `ClassCastException`, which selects the
                // JSON fallback below. A null value casts without error and is stored as null.
                value = (String) entry.getValue();
            } catch (Exception e) {
                value = JSON.toJSONString(entry.getValue());
            }
            nativeStorage.put(key, value);
        }
    }

    /**
     * 获取原生存储信息并回传给js
     */
    private void getFromNativeStorage(String key) {

        NativeStorage nativeStorage = NativeStorage.get(getmContext());
        String value = nativeStorage.getAsString(key);
        String backUrlStr = null;
        try {
            // A stored JSON object is re-serialized and passed as a JavaScript object literal. If
            // the value is not a JSON object, or is missing, the catch passes it as a quoted
            // string instead. For example, stored `x` arrives as `"x"`, and a missing key arrives
            // as `"null"`.
            backUrlStr = "javascript:J2J.onGetNativeStorageSuccessed(" + toJsUrlText(JSON.parseObject(value).toJSONString()) + ")";
        } catch (Exception e) {
            backUrlStr = "javascript:J2J.onGetNativeStorageSuccessed(" + toJsUrlText(JSON.toJSONString(String.valueOf(value))) + ")";
        }

        webView.loadUrl(backUrlStr);
    }

    /**
     * 将JSON文本转换为可放入javascript: URL中的形式
     */
    private static String toJsUrlText(String json) {
        return String.valueOf(json)
                .replace("%", "\\u0025")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    /**
     * 选择照片
     */
    private void pickPhotos(int photoCount) {
        // Request code 233 ties this result back to `tenOnActivityResult`. The context must be an
        // `Activity`, or the cast throws and the bridge handler only logs it.
        PhotoPicker.builder()
                .setPhotoCount(photoCount)
                .setShowCamera(true)
                .setShowGif(true)
                .setPreviewEnabled(false)
                .start((Activity) context, 233);
    }

    //返回一个fetchParam
    public void callJsFetchParamResult() {
        // `fetchParam` is inserted as a JavaScript expression, so it must be valid JSON text. A
        // null `fetchParam` passes `null` to the page.
        String backUrlStr = "javascript:J2J.onFetchParamSuccessed(" + toJsUrlText(fetchParam) + ")";
        webView.loadUrl(backUrlStr);
    }

    /**
     * 返回一个jsonobject
     */
    public void callJsReceiverResult(JSONObject data) {
        // `data` must be non-null; its JSON text is passed to `J2J.onReceiverResult` as an object
        // literal.
        String backUrlStr = "javascript:J2J.onReceiverResult(" + toJsUrlText(data.toJSONString()) + ")";
        webView.loadUrl(backUrlStr);
    }
}
