/*
 * Callback contract for a speech session, passing interim text, volume levels, an iFlytek
 * SpeechError, and the final text to the implementer.
 */
package com.neusoft.si.j2clib.base.speech;

import com.iflytek.cloud.SpeechError;

public interface SpeechListener {
    public void onTempResult(String text);
    public void onVolumeChange(int volume);
    public void onError(SpeechError error);
    public void onOver(String text);
}
