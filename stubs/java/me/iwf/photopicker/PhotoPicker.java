/*
 * Stand-in for PhotoPicker (me.iwf.photopicker, not served by any registry), written from the
 * app's callers. PhotoPicker.builder()...start(activity[, requestCode]) opens PhotoPickerActivity,
 * which lets the user choose images with the system picker and returns their local file paths as
 * a String ArrayList extra under KEY_SELECTED_PHOTOS. Camera, GIF and preview options are taken
 * and kept with the request; the system picker decides what it offers.
 */
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;

public class PhotoPicker {
    /** Request code start(Activity) uses. */
    public static final int REQUEST_CODE = 233;
    /** Result extra: ArrayList<String> of the chosen images' file paths. */
    public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";

    static final String EXTRA_MAX_COUNT = "MAX_COUNT";
    static final String EXTRA_SHOW_CAMERA = "SHOW_CAMERA";
    static final String EXTRA_SHOW_GIF = "SHOW_GIF";
    static final String EXTRA_PREVIEW_ENABLED = "PREVIEW_ENABLED";

    public static PhotoPickerBuilder builder() {
        return new PhotoPickerBuilder();
    }

    public static class PhotoPickerBuilder {
        private int photoCount = 9;
        private boolean showCamera = true;
        private boolean showGif = false;
        private boolean previewEnabled = true;

        /** Most images the user may choose. */
        public PhotoPickerBuilder setPhotoCount(int photoCount) {
            this.photoCount = photoCount;
            return this;
        }

        public PhotoPickerBuilder setShowCamera(boolean showCamera) {
            this.showCamera = showCamera;
            return this;
        }

        public PhotoPickerBuilder setShowGif(boolean showGif) {
            this.showGif = showGif;
            return this;
        }

        public PhotoPickerBuilder setPreviewEnabled(boolean previewEnabled) {
            this.previewEnabled = previewEnabled;
            return this;
        }

        public void start(Activity activity) {
            start(activity, REQUEST_CODE);
        }

        /** The result comes to activity's onActivityResult under requestCode. */
        public void start(Activity activity, int requestCode) {
            Intent intent = new Intent(activity, PhotoPickerActivity.class);
            intent.putExtra(EXTRA_MAX_COUNT, photoCount);
            intent.putExtra(EXTRA_SHOW_CAMERA, showCamera);
            intent.putExtra(EXTRA_SHOW_GIF, showGif);
            intent.putExtra(EXTRA_PREVIEW_ENABLED, previewEnabled);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
