// Stand-in for the iFlytek speech SDK's SpeechConstant (parameter names), which no registry serves.
package com.iflytek.cloud;

public class SpeechConstant {

    public static final String CLOUD_GRAMMAR = "cloud_grammar";
    public static final String SUBJECT = "subject";
    public static final String RESULT_TYPE = "result_type";
    public static final String ENGINE_TYPE = "engine_type";
    public static final String TYPE_CLOUD = "cloud";
    public static final String LANGUAGE = "language";
    public static final String ACCENT = "accent";
    public static final String SPEECH_TIMEOUT = "speech_timeout";

    private SpeechConstant() {
    }
}
