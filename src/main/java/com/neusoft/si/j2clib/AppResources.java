/*
 * Static holder that copies resource ids from R into nested classes so library code can refer to
 * them by these names; the private constructor keeps it from being instantiated.
 */
package com.neusoft.si.j2clib;

/**
 * j2clib 使用的资源 id，取自 aapt 为本库包名生成的 R（与应用的 R 同值）。
 * layout/id 与 LayoutIds/ViewIds/DrawableIds 两套名字指向同一批资源。
 */
public final class AppResources {

    private AppResources() {
    }

    /**
     * Each field is read from R when its nested class is initialized, so it always equals the
     * current R value.
     */
    public static final class layout {
        public static final int j2clib_activity_base_si_web_view = R.layout.j2clib_activity_base_si_web_view;
        public static final int j2clib_activity_qrcode_scan = R.layout.j2clib_activity_qrcode_scan;
    }

    public static final class id {
        public static final int flayout_wvs = R.id.flayout_wvs;
        public static final int content_frame = R.id.content_frame;
        /**
         * Holds the same value as ViewIds.imageViewBack, because both read R.id.imageViewBack.
         */
        public static final int imageViewBack = R.id.imageViewBack;
    }

    /**
     * Groups layout ids the same way the lowercase layout class does; a new layout can go in
     * either class, since both just read R.layout.
     */
    public static final class LayoutIds {
        public static final int j2clib_ten_view = R.layout.j2clib_ten_view;
        public static final int j2clib_ten_webview = R.layout.j2clib_ten_webview;
        public static final int j2clib_a1_title_and_back = R.layout.j2clib_a1_title_and_back;
        public static final int j2clib_a1_title_and_back_f = R.layout.j2clib_a1_title_and_back_f;
        public static final int j2clib_a1_title_and_back_fybb = R.layout.j2clib_a1_title_and_back_fybb;
        public static final int j2clib_activity_pdf = R.layout.j2clib_activity_pdf;
        public static final int j2clib_list_person_identity = R.layout.j2clib_list_person_identity;
        public static final int j2clib_item_person_identity = R.layout.j2clib_item_person_identity;
    }

    public static final class ViewIds {
        public static final int textViewTitle = R.id.textViewTitle;
        public static final int imageViewBack = R.id.imageViewBack;
        public static final int imageViewClose = R.id.imageViewClose;
        public static final int titleButtonGroup = R.id.titleButtonGroup;
        public static final int tv_return = R.id.tv_return;
        public static final int pdfView = R.id.pdfView;
        public static final int list = R.id.list;
        public static final int textViewPersonName = R.id.textViewPersonName;
        public static final int textViewPersonNumber = R.id.textViewPersonNumber;
    }

    /**
     * Holds one drawable id, read from R.drawable like the others.
     */
    public static final class DrawableIds {
        public static final int actionbar_ico_mine = R.drawable.actionbar_ico_mine;
    }
}
