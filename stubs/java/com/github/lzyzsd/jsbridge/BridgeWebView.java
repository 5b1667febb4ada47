/*
 * Stand-in for the JsBridge WebView (com.github.lzyzsd:jsbridge, not served by any registry),
 * written from the app's callers. The app's code extends it over the served Tencent X5 WebView
 * (com.tencent.smtt.sdk.WebView), so it extends that class.
 *
 * Java <-> JS handler registry: the page calls
 *   WebViewJavascriptBridge.callHandler(name, data, function (response) { ... })
 * (the script that defines WebViewJavascriptBridge is put into each page by BridgeWebViewClient
 * when the page has loaded, and it fires the document event "WebViewJavascriptBridgeReady").
 * The call reaches Java through a JavascriptInterface; the handler registered under that name (or
 * else the default handler) runs on the main thread, and its answer is routed back to the page's
 * callback by the call's callback id.
 */
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {
    /** Name of the Java object the bridge script calls. */
    static final String JS_INTERFACE = "JsBridgeNative";

    static final String BRIDGE_SCRIPT = "(function(){"
            + "if(window.WebViewJavascriptBridge){return;}"
            + "var callbacks={},seq=0,receiver=null,handlers={};"
            + "window.WebViewJavascriptBridge={"
            + "init:function(h){receiver=h;},"
            + "registerHandler:function(name,h){handlers[name]=h;},"
            + "callHandler:function(name,data,cb){var id='';"
            + "if(typeof cb==='function'){id='cb_'+(++seq)+'_'+new Date().getTime();callbacks[id]=cb;}"
            + "if(data!==undefined&&data!==null&&typeof data!=='string'){data=JSON.stringify(data);}"
            + "window." + JS_INTERFACE + ".send(name==null?'':String(name),data==null?null:data,id);},"
            + "send:function(data,cb){this.callHandler('',data,cb);},"
            + "_handleResponse:function(id,data){var cb=callbacks[id];if(cb){delete callbacks[id];cb(data);}}"
            + "};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady',false,false);"
            + "document.dispatchEvent(e);"
            + "})();";

    private final Map<String, BridgeHandler> handlers = new HashMap<String, BridgeHandler>();
    private BridgeHandler defaultHandler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        addJavascriptInterface(new Receiver(), JS_INTERFACE);
        setWebViewClient(generateBridgeWebViewClient());
    }

    /** The client installed by the constructors; subclasses return their own. */
    protected BridgeWebViewClient generateBridgeWebViewClient() {
        return new BridgeWebViewClient(this);
    }

    /** Registers handler for the page's calls to name, replacing an earlier one. */
    public void registerHandler(String name, BridgeHandler handler) {
        if (handler != null) {
            handlers.put(name, handler);
        }
    }

    /** Handler for the page's calls that name no registered handler. */
    public void setDefaultHandler(BridgeHandler handler) {
        this.defaultHandler = handler;
    }

    /** Puts the bridge script into the loaded page; the script skips itself if already there. */
    void injectBridgeScript() {
        loadUrl("javascript:" + BRIDGE_SCRIPT);
    }

    private void dispatch(String name, String data, final String callbackId) {
        BridgeHandler handler = handlers.get(name);
        if (handler == null) {
            handler = defaultHandler;
        }
        if (handler == null) {
            return;
        }
        handler.handler(data, new CallBackFunction() {
            @Override
            public void onCallBack(String response) {
                respond(callbackId, response);
            }
        });
    }

    private void respond(String callbackId, String response) {
        if (callbackId == null || callbackId.length() == 0) {
            return;
        }
        final String script = "javascript:WebViewJavascriptBridge._handleResponse("
                + JSONObject.quote(callbackId) + ","
                + (response == null ? "null" : JSONObject.quote(response)) + ");";
        if (Looper.myLooper() == Looper.getMainLooper()) {
            loadUrl(script);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    loadUrl(script);
                }
            });
        }
    }

    /** Receives the page's calls on the WebView's JS thread and hands them to the main thread. */
    private class Receiver {
        @JavascriptInterface
        public void send(final String name, final String data, final String callbackId) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(name, data, callbackId);
                }
            });
        }
    }
}
