/*
 * Hosts a web page in a NavWebView whose start URL, title, back-button mode and share fields come
 * from the launching Intent. onCreate runs initView, initData and initEvent in that order;
 * initData reads the Intent, which starts the page load, and then builds the action bar.
 * PageClient puts the page title into that action bar and shows load errors in place of the page.
 * ChromeClient drives the progress bar and answers the page's file-upload requests by starting a
 * picker for a result. onActivityResult then hands the chosen image back through whichever pending
 * callback field matches the request code.
 */
package com.neusoft.gopaync.navview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.ta.utdid2.android.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WebViewActivity extends SiActivity implements NavWebView.ScrollListener {
    //常量
    private static final int FILECHOOSER_RESULTCODE = 2;
    /**
     * Request code for the camera-or-gallery chooser started by onShowFileChooser; code 2 is used
     * by the single-Uri openFileChooser overloads.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 1;

    //组件
    private NavWebView webView;
    private ProgressBar progressBar;
    private ActionBar actionBar;

    //web页面相关
    private boolean firstLoad = true;
    private String homePage;
    /**
     * Pending single-Uri upload callback set by openFileChooser. It is answered and cleared once
     * in onActivityResult.
     */
    private ValueCallback<Uri> fileCallback;
    /**
     * Pending multi-Uri upload callback set by onShowFileChooser. It is answered and cleared once
     * in onActivityResult.
     */
    private ValueCallback<Uri[]> fileCallbackLollipop;
    /**
     * The camera output file with a "file:" prefix, so Uri.parse can turn it straight into a file
     * Uri when the camera returns no data.
     */
    private String cameraPhotoPath;
    /**
     * When true, both the action-bar button and the back key close the screen instead of walking
     * back through page history.
     */
    private boolean closeDirect = false;
    private boolean showShare = false;
    private String shareTitle;
    private String shareIcon;
    private String shareContent;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        webView = (NavWebView) this.findViewById(R.id.webView);
        progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
        progressBar.getProgressDrawable().setColorFilter(this.getResources().getColor(R.color.blue_orginal), PorterDuff.Mode.SRC_IN);
        if (webView == null) {
            finish();
        }

    }

    @Override
    protected void initData() {
        loadIntentData();
        if (closeDirect) {
            actionBar = ActionBarHelper.getTitleAndCloseActionBar(getSupportActionBar(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            }, title);
        } else {
            actionBar = ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            }, title);
        }
    }

    @Override
    protected void initEvent() {
        webView.setmOnScrollListener(this);
    }


    /**
     * Reads the launch extras and starts the load. With no Intent it returns early, so every field
     * keeps its default.
     */
    private void loadIntentData() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        homePage = intent.getStringExtra("HOME_PAGE");
        // A missing start URL shows a network-error toast and closes the screen before any page is
        // loaded.
        if (StringUtils2.isEmpty(homePage)) {
            Toast.makeText(WebViewActivity.this, this.getString(R.string.error_network_error), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        showShare = intent.getBooleanExtra("SHOW_SHARE", false);
        shareTitle = intent.getStringExtra("SHARE_TITLE");
        shareIcon = intent.getStringExtra("SHARE_ICON_RES");
        shareContent = intent.getStringExtra("SHARE_CONTENT");
        closeDirect = intent.getBooleanExtra("CLOSE_DIRECT", false);
        title = intent.getStringExtra("TITLE");
        // Falls back to a fixed caption when the caller sends no title.
        if (StringUtils.isEmpty(title)) {
            title = "查看详情";
        }
        loadUrl(homePage);
    }


    /**
     * Without closeDirect, back first pops the WebView history; only at the first page does it
     * fall through to the normal activity back.
     */
    @Override
    public void onBackPressed() {
        if (closeDirect) {
            finish();
        } else {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                super.onBackPressed();
            }
        }

    }

    /**
     * Each call reapplies the settings and both clients before loading the URL.
     */
    private void loadUrl(String url) {
        setupWebView(webView, url);
    }

    /**
     * Wide viewport plus overview mode makes pages fit the screen width, and pinch zoom stays on
     * while the on-screen zoom buttons are hidden.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView(WebView view, String url) {
        WebSettings webSettings = view.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        //不显示webview缩放按钮
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(true);
        //启用javascript
        webSettings.setJavaScriptEnabled(true);
        //网页编码格式，统一UTF-8
        webSettings.setDefaultTextEncodingName("UTF-8");
        //指定WebViewClient类，这个WebViewClient类的作用主要是帮助WebView处理各种通知、请求事件的
        view.setWebViewClient(new PageClient());
        //指定WebChromeClient类，这个WebChromeClient类是辅助WebView处理Javascript的对话框，网站图标，网站Title，加载进度等。
        view.setWebChromeClient(new ChromeClient());
        view.loadUrl(url);
    }


    /**
     * Routes a picker result back to the page by request code: 2 answers fileCallback, and 1
     * answers fileCallbackLollipop if one is pending. Any other code goes to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Uri result;
        String filePath;
        // With no pending callback there is nothing to answer, so the result is dropped.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (fileCallback == null) {
                return;
            }
            final int RESULT_OK = -1;
            // A cancelled picker or missing data leaves result null, which the page receives as
            // "no file".
            result = ((intent == null) || (resultCode != RESULT_OK)) ? null : intent.getData();
            if (result != null) {
                filePath = result.toString();
                // For a content Uri, looks up the MediaStore DATA column to get a filesystem path.
                // If there is no row or no such column, filePath becomes empty and the original
                // content Uri is kept.
                if (filePath.startsWith("content://")) {
                    Cursor cursor = WebViewActivity.this.getContentResolver().query(result, null, null, null, null);
                    String docId = null;
                    if (cursor != null) {
                        try {
                            if (cursor.moveToFirst()) {
                                int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                                if (column >= 0) {
                                    docId = cursor.getString(column);
                                }
                            }
                        } finally {
                            cursor.close();
                        }
                    }
                    filePath = docId != null ? docId : "";
                }
                if (filePath.startsWith("file://")) {
                    filePath = filePath.replace("file://", "");
                }
                // Only when a path was found is the result rebuilt as a file Uri from that path.
                if (!StringUtils2.isEmpty(filePath)) {
                    result = Uri.parse("file:///" + filePath);
                }

            }
            // Clearing the callback after answering stops a later result from reaching a request
            // that was already answered.
            fileCallback.onReceiveValue(result);
            fileCallback = null;
        } else if (requestCode == FILE_CHOOSER_RESULT_CODE && fileCallbackLollipop != null) {
            // Any non-OK result, such as a cancel, answers with null.
            if ((resultCode != RESULT_OK)) {
                result = null;
            } else {
                // A data intent that is null or carries no data is treated as a camera capture;
                // the photo is in the file recorded in cameraPhotoPath.
                if (intent == null || intent.getDataString() == null) {
                    if (cameraPhotoPath != null) {
                        result = Uri.parse(cameraPhotoPath);
                    } else {
                        result = null;
                    }
                } else {
                    String dataString = intent.getDataString();
                    if (dataString != null) {
                        result = Uri.parse(dataString);
                    } else {
                        result = null;
                    }
                }
            }
            // The page gets at most one file: a one-element array, or null when nothing was
            // picked.
            fileCallbackLollipop.onReceiveValue(result != null ? new Uri[]{result} : null);
            fileCallbackLollipop = null;
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }


    }

    /**
     * Creates an empty .jpg in the app's own external Pictures directory for the camera to write
     * into, and records its path in cameraPhotoPath.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String imageFileName = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_";
        // createTempFile adds random characters between the timestamped prefix and ".jpg", so two
        // captures in the same second still get different files.
        File storageDir = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File imageFile = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        cameraPhotoPath = "file:" + imageFile.getAbsolutePath();
        return imageFile;
    }


    private void onPageLoaded() {
    }

    /**
     * Shows the page title in the action bar and replaces a failed page with an error message.
     */
    class PageClient extends WebViewClient {
        //开始载入页面调用的，我们可以设定一个loading的页面，告诉用户程序在等待网络响应。
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        //在页面加载结束时调用。我们可以关闭loading条，切换程序动作。
        @Override
        public void onPageFinished(WebView view, String url) {
            //更新页面Title
            onPageLoaded();
            // Relies on initData having set actionBar with a custom view that holds textViewTitle.
            // Empty page titles leave the Intent title in place.
            if (StringUtils2.isNotEmpty(view.getTitle())) {
                TextView textViewTitle = (TextView) (actionBar.getCustomView().findViewById(R.id.textViewTitle));
                textViewTitle.setText(view.getTitle());
                textViewTitle.setMaxLines(1);
            }
        }

        //页面读取失败时，在页面中显示错误信息
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Runs a javascript: URL that swaps the page body for the error code and message, for
            // example "-2数据读取错误!".
            String data = errorCode + "数据读取错误!";
            view.loadUrl("javascript:document.body.innerHTML=\"" + data + "\"");
        }
    }

    /**
     * Drives the progress bar and turns page file-input requests into picker activities whose
     * results come back through onActivityResult.
     */
    class ChromeClient extends WebChromeClient {
        //获取Web页中的进度，用于更新进度条
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            //如果进度条 不可见, 显示进度条
            if (progressBar.getVisibility() == View.GONE) {
                // A new load after a finished one makes the hidden bar visible again.
                progressBar.setVisibility(View.VISIBLE);
            }
            //如果完成, 隐藏进度条, 否则更新进度条进度
            if (newProgress == 100) {
                // The bar hides at 100 but still gets setProgress(100), so it starts from a full
                // value when shown again.
                progressBar.setVisibility(View.GONE);
            }
            progressBar.setProgress(newProgress);
        }

        //拍照或选择图片
        @Override
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams) {
            // The WebView waits for an answer to each callback, so a request still pending is
            // answered with null before the new one replaces it.
            if (fileCallbackLollipop != null) {
                fileCallbackLollipop.onReceiveValue(null);
            }
            fileCallbackLollipop = filePathCallback;
            // The camera option is offered only if an app can handle image capture and the output
            // file was created; otherwise takePictureIntent is set to null and only the gallery is
            // shown.
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takePictureIntent.resolveActivity(WebViewActivity.this.getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                    takePictureIntent.putExtra("PhotoPath", cameraPhotoPath);
                } catch (IOException ex) {
                    // Error occurred while creating the File
                    Log.e("WebViewSetting", "Unable to create Image File", ex);
                }

                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // Same value createImageFile already stored; onActivityResult reads it when
                    // the camera returns without data.
                    cameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                } else {
                    takePictureIntent = null;
                }
            }
            // The gallery picker is the chooser's main intent, and the camera intent, if any, is
            // added as an extra initial choice.
            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.setType("image/*");

            Intent[] intentArray;
            if (takePictureIntent != null) {
                intentArray = new Intent[]{takePictureIntent};
            } else {
                intentArray = new Intent[0];
            }

            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "选择图片");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
            WebViewActivity.this.startActivityForResult(chooserIntent, FILE_CHOOSER_RESULT_CODE);
            // Returning true tells the WebView this client handles the request and will answer
            // filePathCallback.
            return true;
        }

        //选择图片
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            // An extra single-argument form of the file-chooser request. It sets the callback that
            // request code 2 answers and asks only for images.
            fileCallback = uploadMsg;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            WebViewActivity.this.startActivityForResult(Intent.createChooser(intent, "选择图片"), FILECHOOSER_RESULTCODE);
        }

        /**
         * Two-argument form; acceptType is ignored and only images are requested.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            fileCallback = uploadMsg;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            WebViewActivity.this.startActivityForResult(Intent.createChooser(intent, "选择图片"), FILECHOOSER_RESULTCODE);
        }


        /**
         * Three-argument form; acceptType and capture are ignored and it behaves the same as the
         * other overloads.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            fileCallback = uploadMsg;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            WebViewActivity.this.startActivityForResult(Intent.createChooser(intent, "选择图片"), FILECHOOSER_RESULTCODE);

        }
    }

    /**
     * NavWebView.ScrollListener callbacks; this screen takes no action on scroll or show/hide
     * events.
     */
    @Override
    public void onScrolled(int x, int y, int oldX, int oldY) {

    }

    @Override
    public void showOrHide(boolean show, boolean animation) {
    }

}
