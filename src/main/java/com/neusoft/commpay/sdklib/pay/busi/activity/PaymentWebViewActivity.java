/*
 * Shows a payment page in a JS-bridge web view and answers two calls from the page. One call
 * reports the pay result: on "success" or "error" it closes this screen and the
 * CommPayEntryActivity instance and tells that instance's agent. The other call starts a polling
 * loop on timerHandler, which calls J2J.onSetTimeSuccessed on the page every interval until a
 * counter reaches zero. The page's login token travels in the "token" intent extra and reaches
 * cookies through getSysInnerToken.
 */
package com.neusoft.commpay.sdklib.pay.busi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.neusoft.commpay.base.util.json.JsonUtil;
import com.neusoft.commpay.sdklib.pay.busi.bean.TimeOutDto;
import com.neusoft.si.j2jlib.webview.BaseSiWebViewActivity;
import com.neusoft.si.j2jlib.webview.bean.StringParamMessage;
import com.neusoft.si.j2jlib.webview.bean.TokenBean;

import java.util.HashMap;

public class PaymentWebViewActivity extends BaseSiWebViewActivity {
    private final String tag = "PaymentWebViewActivity";
    /**
     * Remaining poll ticks; defaults to 60 and is overwritten by each requestSetTimeOut call.
     * Every running poll chain decrements this one shared counter.
     */
    private int timeoutCount = 60;
    /**
     * Delay between poll ticks in milliseconds; requestSetTimeOut sets it from an interval given
     * in seconds.
     */
    private int intervalMillis = 1000;

    @Override
    public void requestRefreshCookie() {
        Log.e(tag, "PaymentWebViewActivity requestRefreshCookie");
        syncCookie(this,url, getSysInnerToken());
        callRefreshCookieSuccessed();
    }

    @Override
    public TokenBean getSysInnerToken() {
        // The token is read from the "token" extra that startActivityWithActionBar stores, under
        // the cookie key PAYMENT_TOKEN.
        TokenBean tokenBean = new TokenBean();
        tokenBean.setTokenKey("PAYMENT_TOKEN");
        tokenBean.setTokenValue(getIntent().getStringExtra("token"));
        return tokenBean;
    }

    public static void startActivityWithActionBar(Context context, String url, String title, String token) {
        // The URL and title go under INTENT_PARAM_URL and INTENT_PARAM_TITLE, and the token goes
        // under "token" for getSysInnerToken.
        Intent intent = new Intent();
        intent.setClass(context, PaymentWebViewActivity.class);
        intent.putExtra("INTENT_PARAM_URL", url);
        intent.putExtra("INTENT_PARAM_TITLE", title);
        intent.putExtra("token", token);
        context.startActivity(intent);

    }

    @Override
    protected void registerNativeMethod4J2J() {
        // The base handlers are registered first, and the two payment handlers are added after
        // them.
        super.registerNativeMethod4J2J();
        webView.registerHandler("Native.requestNotifyNativeH5PayResult", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBack) {
                try {
                    StringParamMessage stringParamMessage = JsonUtil.decode(data, StringParamMessage.class);
                    // The param is compared without regard to case; any value other than "success"
                    // or "error" closes nothing and only answers the page.
                    if (stringParamMessage.getParam().equalsIgnoreCase("success")) {
                        showToast("支付成功");
                        finish();
                        // On success the agent receives an empty map, whereas the error branch
                        // passes the param string to onError.
                        CommPayEntryActivity.instance().agent.onSuccess(new HashMap<String, String>());
                        CommPayEntryActivity.instance().finish();
                    }else if(stringParamMessage.getParam().equalsIgnoreCase("error")){
                        showToast("支付失败");
                        finish();
                        CommPayEntryActivity.instance().agent.onError(stringParamMessage.getParam());
                        CommPayEntryActivity.instance().finish();
                    }
                    // The page is answered with null on the normal path and again in the catch
                    // block, so a bad payload still completes the bridge call.
                    callBack.onCallBack(null);
                } catch (Exception e) {
                    Log.e(tag, String.valueOf(e.getMessage()), e);
                    callBack.onCallBack(null);
                }
            }
        });

        //接受H5轮询请求
        webView.registerHandler("Native.requestSetTimeOut", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBack) {
                try {
                    TimeOutDto tokenBean = JsonUtil.decode(data, TimeOutDto.class);
                    Message message = new Message();
                    message.what = 1;
                    message.obj = tokenBean.getFlag();
                    // The interval is set before the count is parsed, so a count that fails to
                    // parse still leaves the new interval in place. Example: interval "2" with
                    // count "3" gives 2000 ms and 3 ticks.
                    intervalMillis = Integer.valueOf(tokenBean.getInterval()) * 1000;
                    timeoutCount =  Integer.valueOf(tokenBean.getCount());
                    //发送消息
                    timerHandler.sendMessage(message);
                    callBack.onCallBack(null);
                } catch (Exception e) {
                    Log.e(tag, String.valueOf(e.getMessage()), e);
                    callBack.onCallBack(null);
                }
            }
        });
    }

    /**
     * 轮询H5接口
     */
    final Handler timerHandler = new Handler() {
        // Each tick with timeoutCount > 0 decrements it, posts the next tick after intervalMillis
        // with the same flag, and calls the page. Example: count 3 and 2000 ms produce calls at 0,
        // 2 and 4 seconds; the tick at 6 seconds sees 0 and stops.
        @Override
        public void handleMessage(Message message) {
            if (message.what == 1) {
                if (timeoutCount > 0) {
                    timeoutCount--;
                    Message msg = timerHandler.obtainMessage(1, message.obj);
                    timerHandler.sendMessageDelayed(msg, intervalMillis);
                    //调用H5方法
                    webView.loadUrl("javascript:J2J.onSetTimeSuccessed(" + message.obj + ")");
                }
            }
            super.handleMessage(message);
        }
    };

}
