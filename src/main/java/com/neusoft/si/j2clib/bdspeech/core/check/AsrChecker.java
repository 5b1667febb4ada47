/*
 * Gathers every problem found in one pass into a single text instead of stopping at the first one,
 * then posts one message so the handler's thread can read that text back. Each run starts from an
 * empty buffer, so a report holds only the latest findings. When the checker is off, checkAsr
 * posts nothing, so the handler never hears from it.
 */
package com.neusoft.si.j2clib.bdspeech.core.check;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.speech.SpeechRecognizer;

import java.util.Map;

/**
 * 识别前的自检：录音、网络权限、识别服务和参数。检查完成后向 handler 发送 what=100、
 * obj=本对象的消息，由 obtainErrorMessage() 读出结果。未启用时不做任何检查。
 */
public class AsrChecker {

    public static final int MSG_CHECK_FINISHED = 100;

    private final Context context;
    private final Handler handler;
    private final boolean enabled;
    /**
     * Written by checkAsr and read by obtainErrorMessage; both lock this object, so a reader never
     * sees a report that is half built.
     */
    private final StringBuilder errors = new StringBuilder();

    public AsrChecker(Context context, Handler handler, boolean enabled) {
        this.context = context;
        this.handler = handler;
        this.enabled = enabled;
    }

    public void checkAsr(Map<String, Object> params) {
        if (!enabled) {
            return;
        }
        synchronized (this) {
            // Clearing first keeps a second run from repeating the messages of the first.
            errors.setLength(0);
            if (!granted(Manifest.permission.RECORD_AUDIO)) {
                errors.append("缺少录音权限 RECORD_AUDIO；");
            }
            if (!granted(Manifest.permission.INTERNET)) {
                errors.append("缺少网络权限 INTERNET；");
            }
            if (!SpeechRecognizer.isRecognitionAvailable(context)) {
                errors.append("设备没有语音识别服务；");
            }
            Object pid = params.get("pid");
            // A missing pid passes; a present one must be decimal digits as text, so 1537 and
            // "1537" pass while "15a7" or "-1" fail.
            if (pid != null && !String.valueOf(pid).matches("\\d+")) {
                errors.append("pid 参数不是数字：").append(pid).append("；");
            }
        }
        // Posted after the lock is released, so the handler thread can take the lock in
        // obtainErrorMessage without waiting on this thread.
        Message msg = Message.obtain(handler, MSG_CHECK_FINISHED, this);
        handler.sendMessage(msg);
    }

    /**
     * 检查结果：没有问题时为 "检查通过"
     */
    public synchronized String obtainErrorMessage() {
        return errors.length() == 0 ? "检查通过" : errors.toString();
    }

    private boolean granted(String permission) {
        // This also counts a permission the app itself holds, not only one held by a caller across
        // processes.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
