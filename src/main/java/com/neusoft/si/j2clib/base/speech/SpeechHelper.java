/*
 * Wraps an iFlytek cloud SpeechRecognizer that turns dictation into plain text. build stores the
 * context and a JSON option string in static fields and creates the shared instance. Its
 * constructor reads an app id from manifest meta-data, creates the recognizer and applies
 * language, accent and timeout settings from the options. getSingleton returns the last built
 * instance, so build must have been called first. After startListening, the inner listener
 * forwards errors, volume and partial text to the SpeechListener and appends the text to
 * resultSentence, calling onOver once speech has ended and the last result arrives.
 */
package com.neusoft.si.j2clib.base.speech;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.si.j2clib.base.model.SpeechResult;

/**
 * 语音听写服务
 * desc: 此服务未对讯飞语音转写文本做语义解析功能，仅处理成文本类型
 **/
public class SpeechHelper {
    /**
     * 上下文
     */
    private static Context appContext;
    /**
     * json 选项
     */
    private static String appId = "";
    /**
     * 识别器
     */
    private SpeechRecognizer recognizer;
    private int volume;

    /**
     * 结果回调
     **/
    private SpeechListener resultCallback;
    /**
     * 识别结果字符串
     **/
    private String resultSentence = "";

    /**
     * Set when the recognizer reports end of speech and cleared after onOver fires; onOver needs
     * this flag together with isLast.
     */
    private boolean OVER_FLAG = false;

    private static SpeechHelper instance;


    private SpeechHelper() {
        initRecognizer();
    }


    /**
     * Only replaces the stored context; the recognizer keeps using the context it was created
     * with, and the result is null until build has run.
     */
    public static SpeechHelper getSingleton(Context context) {
        appContext = context;
        return instance;
    }

    public String getResultSentence() {
        return resultSentence;
    }

    /**
     * 构造初始化方法
     *
     * @param context context
     * @param option  json 选项
     *                {language: "", accent: "", speechTimeOut:""}
     **/
    public static SpeechHelper build(Context context, String option) {
        // The option string is kept in appId before the constructor runs, because initRecognizer
        // parses it from there.
        appContext = context;
        appId = option;
        instance = new SpeechHelper();
        return instance;
    }


    /**
     * 初始化语音
     **/
    private void initRecognizer() {
        String appid = readAppId();
        //初始化听写配置
        SpeechUtility.createUtility(appContext, "appid=" + appid);

        recognizer = SpeechRecognizer
                .createRecognizer(appContext,
                        new InitListener() {
                            @Override
                            public void onInit(int errorCode) {
                                if (errorCode != ErrorCode.SUCCESS) {
                                    Log.e("", "" + errorCode);
                                }
                            }
                        });

        // 解析参数
        JSONObject options;
        // Malformed JSON and a null parse result both fall back to an empty object, so the option
        // lookups below never run against null.
        try {
            options = JSON.parseObject(appId);
        } catch (Exception e) {
            options = new JSONObject();
        }

        if (options == null) {
            options = new JSONObject();
        }
        recognizer.setParameter(SpeechConstant.CLOUD_GRAMMAR, null);
        recognizer.setParameter(SpeechConstant.SUBJECT, null);
        recognizer.setParameter(SpeechConstant.RESULT_TYPE, "json");
        recognizer.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
        // 设置语言
        if (StringUtils2.isNotEmpty(options.getString("language"))) {
            recognizer.setParameter(SpeechConstant.LANGUAGE, options.getString("language"));
        } else {
            recognizer.setParameter(SpeechConstant.LANGUAGE, "");
        }
        // 设置语言区域
        if (StringUtils2.isNotEmpty(options.getString("accent"))) {
            recognizer.setParameter(SpeechConstant.ACCENT, options.getString("accent"));
        } else {
            recognizer.setParameter(SpeechConstant.ACCENT, "mandarin");
        }
        recognizer.setParameter("", "60000");
        if (StringUtils2.isNotEmpty(options.getString(""))) {
            recognizer.setParameter("", options.getString(""));
        } else {
            recognizer.setParameter("", "60000");
        }
        recognizer.setParameter("", "1");
        // speechTimeOut is passed through as a string; when it is absent, 60000 is used.
        if (StringUtils2.isNotEmpty(options.getString("speechTimeOut"))) {
            recognizer.setParameter(SpeechConstant.SPEECH_TIMEOUT, options.getString("speechTimeOut"));
        } else {
            recognizer.setParameter(SpeechConstant.SPEECH_TIMEOUT, "60000");
        }

    }

    /**
     * 开始语音识别
     *
     * @param listener 回调函数
     **/
    public void startListening(SpeechListener listener) {
        // The callback must be set before starting, because every recognizer event calls it
        // without a null check.
        resultCallback = listener;
        recognizer.startListening(recognizerListener);
    }

    /**
     * 停止语音识别,返回结果结束后返回结果
     **/
    public void stopListening() {
        recognizer.stopListening();
    }

    /**
     * 取消语音识别,不返回结果
     **/
    public void cancelListening() {
        recognizer.cancel();
    }


    private RecognizerListener recognizerListener = new RecognizerListener() {

        /**
         * 识别回调错误.
         */
        public void onError(SpeechError error) {
            resultCallback.onError(error);
        }

        public void onBeginOfSpeech() {
        }

        /**
         * 结束识别
         */
        @Override
        public void onEndOfSpeech() {
            OVER_FLAG = true;
        }

        /**
         * 返回听写结果
         *
         * @param results   听写结果
         */
        public void onResult(RecognizerResult results, boolean isLast) {
            // Each result takes the first candidate word of every segment; if decoding throws, the
            // text built so far, possibly empty, is still reported.
            String text = "";
            StringBuffer buffer = new StringBuffer();
            try {
                for (SpeechResult.WordSegment wordSegment : JsonUtils.decode(results.getResultString(), SpeechResult.class).getWs()) {
                    buffer.append(wordSegment.getCw().get(0).getW());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            text = buffer.toString();
            // 拼接识别结果
            resultCallback.onTempResult(text);
            // Appends without ever clearing, so callers must call resetResultSentence between
            // sessions or onOver will include earlier text; for example, "hello" then " world" on
            // a fresh helper yields onOver("hello world").
            resultSentence += text;
            if (OVER_FLAG && isLast) {
                resultCallback.onOver(resultSentence);

                OVER_FLAG = false;
            }
        }

        public void onVolumeChanged(int volume, byte[] data) {
            SpeechHelper.this.volume = volume;
            resultCallback.onVolumeChange(SpeechHelper.this.volume);
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };


    /**
     * 重置识别的结果
     **/
    public void resetResultSentence() {
        resultSentence = "";
    }

    /**
     * 获取识别id
     **/
    private String readAppId() {
        return readMetaData("");
    }

    /**
     * 读取AndroidManifest.xml 文件的 Metadata 信息
     **/
    private String readMetaData(String key) {
        String result = "";
        try {
            PackageManager packageManager = appContext.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.
                    getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            result = bundle.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Lets callers mark speech as ended themselves, so that the next result with isLast true
     * triggers onOver.
     */
    public void setOVER_FLAG(boolean OVER_FLAG) {
        this.OVER_FLAG = OVER_FLAG;
    }
}
