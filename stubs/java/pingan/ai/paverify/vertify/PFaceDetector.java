// Stand-in for the native face detector behind the face-check SDK
// (pingan.ai.paverify.vertify.PFaceDetector, a native library that no registry serves). Plain
// stand-in for an absent device: initialising with a key succeeds, but no frame ever shows a face
// (faceNum 0), the eye check sees no face, and the liveness score is 0.
package pingan.ai.paverify.vertify;

public class PFaceDetector {

    private static boolean initialized;

    private PFaceDetector() {
    }

    /** One face found in a frame; slot 0 of the array also carries the face count. */
    public static class AceFaceInfo {
        public int faceNum;
        public int left;
        public int top;
        public int right;
        public int bottom;
        public float yaw;
        public float roll;
        public float pitch;
        public float blurness;
        public float darkness;
        public float eye_dist;
        public float[] landmarkposition;
    }

    public static void nativeClassInit() {
    }

    public static boolean nativeInitialize(String key) {
        initialized = key != null && key.length() > 0;
        return initialized;
    }

    /** Finds no face: every slot is left at a face count of 0. */
    public static int nativeDetectFaces(byte[] data, int rotation, int width, int height, AceFaceInfo[] faces) {
        if (faces != null) {
            for (AceFaceInfo face : faces) {
                if (face != null) {
                    face.faceNum = 0;
                }
            }
        }
        return 0;
    }

    /**
     * Eye scores of the last face: {closed-or-open score, face score, eye score}. With no face the
     * eye score is -1000 and below, which marks the face as not usable.
     */
    public static float[] nativeActionEyes() {
        return new float[]{0f, 0f, -1000f};
    }

    /** Liveness score of the last face, 0 to 1; with no face it is 0. */
    public static float nativeLive() {
        return 0f;
    }
}
