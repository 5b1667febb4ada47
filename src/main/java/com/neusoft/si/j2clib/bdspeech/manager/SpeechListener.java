/*
 * Callbacks passed to BdSpeechManager.start, delivering readiness, partial text, volume, final
 * text and errors.
 */
package com.neusoft.si.j2clib.bdspeech.manager;

public interface SpeechListener {
    // 准备就绪，可以开始说话
    void onReady();

    // 增量回调结果
    void onTempResult(String result);

    // 识别音量
    void onVolumeChange(int volume);

    // 一句话说完
    void onOver(String finalResult);

    // 异常情况
    void onError(String msg);
}
