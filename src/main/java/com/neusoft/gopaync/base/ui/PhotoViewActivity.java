/*
 * Reads a title and an image address from the starting intent, shows the title in a bar with a
 * back button, and displays the image in a PhotoView. onCreate runs the setup in a fixed order.
 * The views come first, so photoView exists. The extras come next, so url is set. Loading comes
 * last because it needs both.
 */
package com.neusoft.gopaync.base.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bm.library.PhotoView;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows one zoomable image downloaded from the "PhotoViewUrl" extra, titled with the
 * "PhotoViewTitle" extra.
 */
public class PhotoViewActivity extends SiActivity {

    private String title = null;
    private String url = null;

    private PhotoView photoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photo_view);

        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        photoView = (PhotoView) findViewById(R.id.photoView);
        // Turns on gesture handling in the PhotoView library's view so the picture can be zoomed.
        photoView.enable();
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        title = intent.getStringExtra("PhotoViewTitle");
        url = intent.getStringExtra("PhotoViewUrl");

        // A missing title extra gives an empty title rather than null.
        ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, title != null ? title : "");
    }

    @Override
    protected void initEvent() {
        // Nothing is loaded when no address was given.
        if (StringUtils2.isNotEmpty(url)) {
            // The image is kept in memory and on disk, so opening the same address again can skip
            // the download. EXIF orientation is applied when the image is decoded.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
            ImageLoader.getInstance().displayImage(url, photoView, options);
        }
    }
}
