package com.neusoft.gopaync.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bm.library.PhotoView;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.base.util.ImageUtils;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

public class ReportDetailPicActivity extends SiActivity {
    private String currentAid = null;
    private String reportDetailExt = null;

    private DisplayImageOptions displayOptions;

    private PhotoView photoView;

    private LoadingDialog2 progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_report_detail_pic);

        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        photoView = (PhotoView) findViewById(R.id.photoView);
        // enable() turns on the PhotoView's gesture zooming.
        photoView.enable();

        progressDialog = LoadingDialog2.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        loadExtras();

        ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, getResources().getString(R.string.report_detail));

        // Caching is off in memory and on disk, so each display reads the freshly written file;
        // the same placeholder covers loading, an empty URI and failure.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.pic_empty).showImageForEmptyUri(R.drawable.pic_empty)
                .showImageOnFail(R.drawable.pic_empty).cacheInMemory(false).cacheOnDisk(false)
                        // 是否根据拍摄的图片，自动识别方向
                .considerExifParams(true).build();
    }

    @Override
    protected void initEvent() {
        if (progressDialog != null && (!progressDialog.isShow())) {
            progressDialog.showLoading(null);
        }

        // Without image data nothing is loaded and the view keeps its layout content. The name
        // passed to generateImage is built from currentAid, so each aid gets its own name.
        if (StringUtils2.isNotEmpty(reportDetailExt)) {
            String path = ImageUtils.generateImage(this, reportDetailExt, "report_pic_" + currentAid);
            String imageUri = ImageDownloader.Scheme.FILE.wrap(path);
            ImageLoader.getInstance().displayImage(imageUri, photoView, displayOptions);
        }

        // displayImage returns before the image is decoded, so the dialog covers only the file
        // write and the queuing of the request.
        if (progressDialog != null && progressDialog.isShow()) {
            progressDialog.hideLoading();
        }
    }

    private void loadExtras() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }

        currentAid = intent.getStringExtra("CurrentAid");
        reportDetailExt = intent.getStringExtra("ReportDetailExt");
    }
}
