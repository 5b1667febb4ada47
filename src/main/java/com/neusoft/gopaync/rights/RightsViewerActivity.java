/*
 * Displays a rights document PDF described by the ComInterests passed in, keeping a copy in the
 * app cache directory and downloading it when it is absent. initEvent builds the cache file path,
 * rejects paths that resolve outside the cache directory, then either shows the cached file or
 * runs downloadPdf on a worker thread. That thread posts message 0 to messageHandler so showPdf
 * runs on the main thread. Below Lollipop showPdf hands the file to an external viewer and
 * finishes; otherwise it embeds a PDFViewPager whose adapter onDestroy closes. A title-bar button
 * opens a bottom sheet that shares the file through ACTION_SEND.
 */
package com.neusoft.gopaync.rights;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.core.util.AppDirUtils;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.rights.data.ComInterests;

import es.voghdev.pdfviewpager.library.PDFViewPager;
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RightsViewerActivity extends SiActivity {

    private FrameLayout pdfContainer;

    private LoadingDialog2 progressDialog;

    private ComInterests comInterests;

    /**
     * Set only by the worker thread after the whole body is written; it is checked together with
     * the file size before the PDF is shown.
     */
    private boolean downloadSuccess = false;

    /**
     * Written in initEvent before any download starts, then used by the worker thread, showPdf and
     * the share action.
     */
    private File pdfFile = null;

    /**
     * Created on the main thread, so its handleMessage runs there even though the worker thread
     * sends the message.
     */
    private Handler messageHandler;

    private PDFViewPager pdfViewPager;

    private Dialog shareDialog;

    private View.OnClickListener shareClickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rights_pdf);

        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        pdfContainer = (FrameLayout) findViewById(R.id.layoutPdf);
        progressDialog = LoadingDialog2.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        readComInterestsFromIntent();

        ActionBarHelper.getTitleBackImgbtnActionBar(getSupportActionBar(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RightsViewerActivity.this.setResult(RESULT_CANCELED);
                        RightsViewerActivity.this.finish();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showShareDialog();
                    }
                },
                getResources().getString(R.string.activity_rights_viewer_title),
                R.drawable.ico_rights_share);

        // One listener serves both share-sheet buttons, dispatching on the view id.
        shareClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.buttonMenuCancel:
                        dismissShareDialog();
                        break;
                    case R.id.buttonMenuShare:
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("application/pdf");
                        share.putExtra(Intent.EXTRA_SUBJECT, "分享");//添加附加信息
                        // Shares the cached file by its file path with the app the user picks.
                        Uri pic = Uri.fromFile(pdfFile);
                        share.putExtra(Intent.EXTRA_STREAM, pic);
                        share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(Intent.createChooser(share, "share"));
                        dismissShareDialog();
                        break;
                }
            }
        };
    }

    @Override
    protected void initEvent() {

        // The handler must exist before downloadPdf starts, since the worker thread sends to it.
        initMessageHandler();

        if (comInterests != null) {
            if (progressDialog != null && !progressDialog.isShow()) {
                progressDialog.showLoading(null);
            }

            String cachePath = AppDirUtils.getAppCachePath(this).getPath();
            // Name is the type string, an underscore and the server-supplied pdf name; because
            // those parts come from data, the next check confirms the result still lies in the
            // cache directory.
            pdfFile = new File(cachePath
                    + "/" + comInterests.getTypeStr(this) + "_" + comInterests.getPdfName());

            // A name such as "../x.pdf" resolves outside the cache, so it is rejected: the dialog
            // is hidden, a toast is shown and the activity finishes.
            if (!isInsideDir(new File(cachePath + "/"), pdfFile)) {
                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
                Toast.makeText(this, getString(R.string.activity_rights_viewer_error), Toast.LENGTH_LONG).show();
                Logger.e(this, "Params input error !");
                finish();
                return;
            }

            // Download URL is the configured base URL, a slash and the relative url from
            // ComInterests.
            String pdfUrl = HttpUrlStore.loadBaseHttpUrl(this) + "/" + comInterests.getUrl();

            // An existing cached file is shown directly, with no size check and no fresh download.
            if (pdfFile.exists()) {
                showPdf();
            } else {
                downloadPdf(pdfUrl);
            }
        } else {
            Toast.makeText(this, getString(R.string.activity_rights_viewer_error), Toast.LENGTH_LONG).show();
            Logger.e(this, "Params input error !");
            finish();
        }
    }

    // 获取领取项信息
    private void readComInterestsFromIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }

        comInterests = (ComInterests) intent.getSerializableExtra("ComInterests");
    }

    /**
     * 下载指定的Pdf文件
     *
     * @param url pdf的下载地址
     */
    private void downloadPdf(final String url) {
        Logger.e(this, "download URL = " + url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Looper.prepare lets this worker thread create Toasts. Looper.loop at the end
                // runs its queue so they display, until it quits once a long toast has had its time.
                Looper.prepare();

                try {
                    OkHttpClient okHttpClient = new OkHttpClient();

                    // 建立请求
                    Request request = new Request.Builder()
                            .url(url)
                            .addHeader("Content-Type", "application/json")
                            .build();

                    // Blocking call on the worker thread; a non-2xx status becomes an IOException
                    // so it shares the cleanup in the catch block.
                    Response response = okHttpClient.newCall(request).execute();
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }

                    InputStream inputStream = response.body().byteStream();
                    BufferedInputStream bis = new BufferedInputStream(inputStream);

                    // Overwrites pdfFile, copying 1024-byte chunks until read returns -1.
                    FileOutputStream fileOutputStream = new FileOutputStream(pdfFile);
                    byte[] buffer = new byte[1024];
                    while (true) {
                        int temp = bis.read(buffer);
                        if (temp == -1) {
                            break;
                        }
                        fileOutputStream.write(buffer, 0, temp);
                    }

                    fileOutputStream.flush();
                    fileOutputStream.close();
                    bis.close();
                    inputStream.close();

                    downloadSuccess = true;
                } catch (FileNotFoundException exception) {
                    Toast.makeText(RightsViewerActivity.this, getString(R.string.activity_rights_viewer_error), Toast.LENGTH_LONG).show();
                    Logger.e(RightsViewerActivity.this, "Pdf not found! URL = " + url);
                    if (pdfFile != null) {
                        pdfFile.delete();
                    }
                    finish();
                } catch (IOException exception) {
                    Toast.makeText(RightsViewerActivity.this, getString(R.string.activity_rights_viewer_error), Toast.LENGTH_LONG).show();
                    Logger.e(RightsViewerActivity.this, "Download pdf error! URL = " + url);
                    if (pdfFile != null) {
                        pdfFile.delete();
                    }
                    finish();
                } finally {
                    if (progressDialog != null && progressDialog.isShow()) {
                        progressDialog.hideLoading();
                    }
                }

                // Both the flag and a non-zero size are required; a 0-byte body fails here,
                // deletes the file and finishes.
                if (downloadSuccess && getFileSize(pdfFile) > 0) {
                    Message msg = new Message();
                    msg.what = 0;
                    messageHandler.sendMessage(msg);
                } else {
                    Toast.makeText(RightsViewerActivity.this, getString(R.string.activity_rights_viewer_error), Toast.LENGTH_LONG).show();
                    Logger.e(RightsViewerActivity.this, "Download pdf error!");
                    if (pdfFile != null) {
                        pdfFile.delete();
                    }
                    finish();
                }

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Looper.myLooper().quit();
                    }
                }, 4000);
                Looper.loop();
            }
        }).start();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds it, which is the main
     * thread in initEvent.
     */
    private void initMessageHandler() {
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    showPdf();
                }
            }
        };
    }

    /**
     * Hides any loading dialog first, since this runs both directly for a cached file and after a
     * download.
     */
    private void showPdf() {
        if (progressDialog != null && progressDialog.isShow()) {
            progressDialog.hideLoading();
        }

        if (pdfFile != null) {
            // Lollipop and later render in-app with PDFViewPager; older versions open the file
            // with an external viewer.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                Uri uri = Uri.fromFile(pdfFile);

                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setDataAndType(uri, "application/pdf");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, getString(R.string.activity_rights_viewer_error2), Toast.LENGTH_LONG).show();
                }

                finish();
            } else {
                // The pager reads from the absolute path and is added to the container; onDestroy
                // later releases its adapter.
                pdfViewPager = new PDFViewPager(this, pdfFile.getAbsolutePath());
                pdfContainer.addView(pdfViewPager);
            }
        }
    }

    /**
     * Built on the first call and reused afterwards: a full-width dialog anchored to the bottom,
     * with both buttons wired to shareClickListener.
     */
    private void showShareDialog() {
        if (shareDialog == null) {

            shareDialog = new Dialog(this, R.style.bottomup_dialog);
            shareDialog.setCanceledOnTouchOutside(true);
            Window window = shareDialog.getWindow();
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.BOTTOM;
            window.setAttributes(layoutParams);
            shareDialog.setContentView(R.layout.view_bottomup_dialog_pdf_share);

            View share = shareDialog.findViewById(R.id.buttonMenuShare);
            share.setOnClickListener(shareClickListener);
            View cancel = shareDialog.findViewById(R.id.buttonMenuCancel);
            cancel.setOnClickListener(shareClickListener);
        }
        shareDialog.show();
    }

    private void dismissShareDialog() {
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. A separator is appended to
     * the base so "/a/cache2/x" does not count as inside "/a/cache", and the length check rejects
     * the directory itself. Resolution failure counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix) && target.length() > prefix.length();
        } catch (IOException exception) {
            return false;
        }
    }

    /**
     * Uses available() on a fresh stream as the size; a missing file or a read error gives 0,
     * which downloadPdf treats as a failed download.
     */
    private static long getFileSize(File file) {
        long size = 0;
        if (file.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                size = fis.available();
            } catch (IOException exception) {

            }
        }

        return size;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The pager exists only on the in-app path, so the adapter is closed only when it was
        // built.
        if (pdfViewPager != null) {
            PDFPagerAdapter pagerAdapter = (PDFPagerAdapter) pdfViewPager.getAdapter();
            pagerAdapter.close();
        }
    }
}
