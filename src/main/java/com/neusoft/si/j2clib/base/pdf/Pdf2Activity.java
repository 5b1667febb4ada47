/*
 * Downloads a PDF described by intent extras and shows it in a PDFView, with a title bar whose
 * back button closes the screen and whose export button shares the downloaded file. onCreate reads
 * and checks the extras, then builds a Retrofit service on the URL's scheme, host and port. It
 * derives a cache file name from the URL and query parameters, deletes any old copy, and hands the
 * call to a PdfDownloader. The download callback stores the file in pdfFile and renders it on the
 * UI thread, and from then on the export button can share it.
 */
package com.neusoft.si.j2clib.base.pdf;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.a.a_2;
import com.github.barteksc.pdfviewer.a.c_2;
import com.github.barteksc.pdfviewer.a.d_2;
import com.neusoft.si.j2clib.AppResources;
import com.neusoft.si.j2clib.base.actionbar.ActionBarUtils;
import com.neusoft.si.j2clib.base.pdf.api.PdfDownloadService;
import com.neusoft.si.j2clib.base.pdf.download.PdfDownloader;
import com.neusoft.si.j2clib.base.pdf.share.FileShare;
import com.neusoft.si.j2clib.base.speech.AppPaths;
import com.neusoft.si.j2clib.base.speech.Md5Utils;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;

public class Pdf2Activity extends Activity implements a_2, c_2, d_2 {
    private PDFView pdfView;
    /**
     * Stays null until the download callback runs; the export button does nothing while it is
     * null.
     */
    File pdfFile;
    /**
     * Applied to the connect, write and read timeouts of the OkHttp client used for the download.
     */
    private final long timeoutSeconds = 60;
    String url;
    String titleName;
    String baseUrl;
    HashMap<String, String> requestHeaders;
    /**
     * Sent with the request and also folded into the cache file name, so two requests that differ
     * only in their queries get different files.
     */
    HashMap<String, String> requestQueries;
    String rightName;

    /**
     * Reads the extras, leaves the screen early when any required one is missing, and otherwise
     * wires the action bar and starts the download.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutIds.j2clib_activity_pdf);
        try {
            url = getIntent().getStringExtra("url");
            titleName = getIntent().getStringExtra("titleName");
            requestHeaders = (HashMap<String, String>) getIntent().getSerializableExtra("requestHeaders");
            requestQueries = (HashMap<String, String>) getIntent().getSerializableExtra("requestQueries");
            // A null or malformed url makes getBaseUrl throw, so baseUrl stays null, rightName is
            // not read, and the check below closes the screen.
            baseUrl = getBaseUrl(url);
            rightName = getIntent().getStringExtra("rightName");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // Every one of these must be present; the two maps must be non-null but may be empty.
        if (StringUtils2.isEmpty(url) || StringUtils2.isEmpty(titleName) ||
                requestHeaders == null || requestQueries == null || StringUtils2.isEmpty(baseUrl)) {
            Toast.makeText(this, "params is missing", Toast.LENGTH_SHORT).show();
            finish();
        }else {
            pdfView = (PDFView) findViewById(AppResources.ViewIds.pdfView);
            ActionBar actionBar = getActionBar();
            OnClickListener onExitListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Pdf2Activity.this.finish();
                }
            };
            OnClickListener onSendListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pdfFile != null) {
                        openPdfFile(pdfFile.getAbsolutePath());
                    }
                }
            };
            ActionBarUtils.getTitleAndBackAndExportActionBar(actionBar, onExitListener, onSendListener, titleName, rightName);
            OkHttpClient okHttpClient
                    = new OkHttpClient.Builder()
                    .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                    .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
                    .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                    .build();
            // Only the base (scheme, host, port) configures Retrofit; the full url is passed
            // separately to getPdfDownloadbyURL below.
            PdfDownloadService pdfDownloadService = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(okHttpClient)
                    .build()
                    .create(PdfDownloadService.class);
            // Concatenates each query key with its value, with no separators, in the map's
            // iteration order.
            StringBuffer stringBuffer = new StringBuffer();
            for (Map.Entry<String,String> entry : requestQueries.entrySet()) {
                stringBuffer.append(entry.getKey());
                stringBuffer.append(entry.getValue());
            }
            String fileName = Md5Utils.md5StringFor(url + stringBuffer) + ".pdf";

            Call<ResponseBody> loginResponseCall = pdfDownloadService.getPdfDownloadbyURL(url, requestHeaders, requestQueries);
            final File targetFile = new File(getDownloadDir(this) + File.separator + fileName);
            // PdfDownloader reuses an existing file of the same name without requesting it, so
            // deleting it here makes every opening of this screen fetch a fresh copy.
            if (targetFile.exists()) {
                targetFile.delete();
            }
            // openAfterDownload is true, so onDownloaded runs after a successful save.
            new PdfDownloader(this, loginResponseCall, true) {
                @Override
                protected void onDownloaded(Context context, File file) {
                    // The download callback is not assumed to run on the UI thread, so both the
                    // field update and the view call are posted to it.
                    Pdf2Activity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pdfFile = file;
                            showPdf(file);
                        }
                    });
                }
            }.downloadFile(fileName);
        }
    }

    /**
     * Builds the same "download" directory under AppPaths.getAppPath as PdfDownloader, so
     * targetFile here points at the file the downloader writes.
     */
    private File getDownloadDir(Context context) {
        File file = new File(AppPaths.getAppPath(context), "download");
        if (!file.exists()) {
            file.mkdirs();
        }

        return file;
    }

    /**
     * Registers this activity as the page-change, load and draw listener before loading the file.
     */
    private void showPdf(File file) {
        pdfView.fromFile(file)
                .defaultPage(1)
                .onPageChange(this)
                .onLoad(this)
                .onDraw(this)
                .enableSwipe(true)
                .enableAnnotationRendering(true)
                .load();
    }

    @Override
    public void onPageChanged(int page, int pageCount) {

    }

    @Override
    public void loadComplete(int nbPages) {
        Toast.makeText(this,"",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {

    }

    private String getBaseUrl(String url) throws MalformedURLException {
        URL u = new URL(url);
        return u.getProtocol() + "://" + u.getHost() + ":"+ (u.getPort() != -1 ? u.getPort():u.getDefaultPort());
    }

    /**
     * Turns the path into a Uri via AndPermission and sends it through the system share sheet with
     * a wildcard content type.
     */
    public void openPdfFile(String path) {
        Uri uri=AndPermission.getFileUri(this,new File(path));
        new FileShare.Builder(this).setContentType("*/*").setShareFileUri(uri).build().shareBySystem();
    }

}
