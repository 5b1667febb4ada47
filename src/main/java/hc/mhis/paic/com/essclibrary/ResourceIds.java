/*
 * Gathers the layout, view and drawable ids used by the e-SSC screens, copied from the app's
 * generated R class into three nested holders. Renaming or deleting one of these resources makes
 * this class fail to compile.
 */
package hc.mhis.paic.com.essclibrary;

import com.neusoft.gopaync.R;

/**
 * 电子社保卡页面使用的资源id，取自生成的R
 */
public final class ResourceIds {

    /**
     * Only static holders; no instance is needed.
     */
    private ResourceIds() {
    }

    public static final class LayoutIds {
        /**
         * Each value is read from R when the holder class is initialized, so it matches the
         * resources built into the same app.
         */
        public static final int activity_esscscan_code = R.layout.activity_esscscan_code;
        public static final int dialog_tip = R.layout.dialog_tip;
        public static final int essc_activity_face_detect = R.layout.essc_activity_face_detect;
        public static final int essc_activity_main = R.layout.essc_activity_main;
        public static final int essc_dialog_time_out = R.layout.essc_dialog_time_out;
        public static final int my_camera = R.layout.my_camera;
    }

    /**
     * The R.id values are generated from the android:id names in the layout XML, so a name here
     * must match one declared there.
     */
    public static final class ViewIds {
        public static final int btn_view_bottom = R.id.btn_view_bottom;
        public static final int essc_web_content = R.id.essc_web_content;
        public static final int fl_my_container = R.id.fl_my_container;
        public static final int fl_preview = R.id.fl_preview;
        public static final int iv_back = R.id.iv_back;
        public static final int iv_bg_face = R.id.iv_bg_face;
        public static final int iv_x = R.id.iv_x;
        public static final int pb_face_detect = R.id.pb_face_detect;
        public static final int progress = R.id.progress;
        public static final int refresh_layout = R.id.refresh_layout;
        public static final int rl_toolbar = R.id.rl_toolbar;
        public static final int sc_iv_back = R.id.sc_iv_back;
        public static final int sc_toolbar = R.id.sc_toolbar;
        public static final int sdk_version = R.id.sdk_version;
        public static final int tv_blink_time = R.id.tv_blink_time;
        public static final int tv_exit = R.id.tv_exit;
        public static final int tv_light = R.id.tv_light;
        public static final int tv_re_start = R.id.tv_re_start;
        public static final int tv_scan = R.id.tv_scan;
        public static final int tv_time = R.id.tv_time;
        public static final int tv_tip = R.id.tv_tip;
        public static final int tv_title = R.id.tv_title;
    }

    public static final class DrawableIds {
        public static final int bg_face = R.drawable.bg_face;
        public static final int bg_no_face = R.drawable.bg_no_face;
    }
}
