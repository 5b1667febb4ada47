/*
 * Stand-in for the face-liveness SDK's result callback (com.neusoft.si.liveness; no registry
 * serves it). onSuccess would get the captured images by name; the stand-in never calls it.
 */
package com.neusoft.si.liveness.manager;

import java.util.Map;

public abstract class LivenessAgent {

    public abstract void onSuccess(Map<String, byte[]> result);
}
