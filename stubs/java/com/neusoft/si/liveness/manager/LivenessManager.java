/*
 * Stand-in for the face-liveness SDK's entry point (com.neusoft.si.liveness; no registry serves it,
 * and a liveness engine is not rebuilt). It answers as the SDK does on a device without its
 * detection engine: it tells the user and returns no images, so the agent is never called.
 */
package com.neusoft.si.liveness.manager;

import android.content.Context;
import android.widget.Toast;

public class LivenessManager {

    public static void run(Context context, LivenessAgent agent, String param) {
        Toast.makeText(context, "当前设备不支持活体检测", Toast.LENGTH_SHORT).show();
    }
}
