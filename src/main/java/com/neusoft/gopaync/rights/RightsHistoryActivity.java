/*
 * Shows a pull-to-refresh list of past rights records, fetched page by page from InterestsService,
 * and lets an item be viewed or shared as a PDF. onCreate runs initView, initData and initEvent in
 * that order, because initEvent's adapter and first loadList need the views and the list the
 * earlier steps create. shareLow and jumpToItem pick a cache file with getPdfFile and store it in
 * pdfFile. They then either use that file at once or start downloadPdf on a worker thread. The
 * worker reports back through handler, so sharing or opening always reads the shared pdfFile field
 * on the main thread.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.util.StringUtils;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopaync.core.util.AppDirUtils;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.function.pagination.PaginationEntity;
import com.neusoft.gopaync.rights.adapter.RightsHistoryAdapter;
import com.neusoft.gopaync.rights.data.ComInterests;
import com.neusoft.gopaync.rights.interests.InterestsService;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit.client.Header;

/**
 * 历史权益查询
 */
public class RightsHistoryActivity extends SiActivity{

    /**
     * 页码
     */
    private int pageNo = 1;
    
    /**
     * 异步操作的ListView
     */
    private PullToRefreshListView pullListView;
    
    /** 列表View */
    private ListView listView;
    
    /** 无数据显示界面*/
    private RelativeLayout emptyLayout;
    
    /**
     * 适配器
     */
    private RightsHistoryAdapter adapter;
    
    /**
     * 权益历史查询结果
     */
    private List<ComInterests> interestsList;
    
    /** 加载进度条 */
    private LoadingDialog2 progressDialog;
    
    /**
     * Created in initHandler on the main thread, so it is bound to the main Looper; downloadPdf's
     * worker thread posts its result here, with what 0 for sharing and 1 for viewing.
     */
    private Handler handler;
    
    /** 下载pdf成功标志 */
    private boolean downloadSuccess = false;
    
    /** 分享对话框 */
    private Dialog shareDialog;
    
    /** 对话框关闭或点击监听 */
    private View.OnClickListener shareClickListener;
    
    /** 下载的PDF */
    private File pdfFile = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_rights_list);
        
        this.initView();
        this.initData();
        this.initEvent();
    }
    
    @Override
    protected void initView() {
        pullListView = (PullToRefreshListView) findViewById(R.id.listView);
        listView = pullListView.getRefreshableView();
        // BOTH enables pull-down, which reloads the first page, and pull-up, which loads the next
        // page; the two callbacks of OnRefreshListener2 in initEvent handle them.
        pullListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullListView.setScrollingWhileRefreshingEnabled(true);
        emptyLayout = (RelativeLayout) findViewById(R.id.emptyView);
        progressDialog = LoadingDialog2.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {            
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, getResources().getString(R.string.activity_rights_history_title));
        
        // The adapter receives this instance in initEvent, and later loads change it in place
        // rather than replacing it, so the adapter always sees the current data.
        interestsList = new ArrayList<ComInterests>();
    }

    @Override
    protected void initEvent() {
        // Must run before any download can start, so that handler is set when the worker thread
        // sends its result.
        initHandler();
        
        adapter = new RightsHistoryAdapter(this, interestsList);
        pullListView.setAdapter(adapter);
        
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //下拉，刷新
                loadList(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //上拉，加载新数据
                loadList(true);
            }            
        });

        // The first load behaves like a pull-down: it clears the list and requests page 1.
        loadList(false);
    }

    /**
     * 加载列表数据
     * @param isLoadMore 是否加载更多
     */
    private void loadList(final boolean isLoadMore) {
    	// Page to request is 1 for a refresh, otherwise one past the last page number the server
    	// reported; for example, after a response with pageNo 2, a pull-up requests page 3.
    	int pageStart = 1;
    	if (isLoadMore) {
    		pageStart = pageStart + pageNo;
    	}
        CookieStore cookieStore = new CookieStore(this);
        InterestsService interestsService = new ServiceBuilder<InterestsService>(this, HttpUrlStore.loadBaseHttpUrl(this), 
                InterestsService.class).setCookie(cookieStore).create();
        // If the service can't be built, the pull indicator is still stopped so the list is not
        // left in its refreshing state.
        if (null == interestsService) {
            pullListView.onRefreshComplete();
            return;
        }
        if (progressDialog != null && !progressDialog.isShow()) {
            progressDialog.showLoading(null);
        }
        interestsService.getList(String.valueOf(pageStart), new ApiCallback<PaginationEntity<ComInterests>>(this, new TypeReference<PaginationEntity<ComInterests>>(){}) {

            @Override
            public void onSuccess(int statusCode, List<Header> headers,
            		PaginationEntity<ComInterests> obj) {
                //处理数据
                if (!isLoadMore) {
                    // A refresh replaces the list contents, while a load-more appends to them.
                    interestsList.clear();
                }
                if (null != obj) {
                	// The server's page number drives the next load-more request; a null body
                	// leaves both the page number and the list unchanged.
                	pageNo = obj.getPageNo();
                	interestsList.addAll(obj.getList());
                }                
                adapter.notifyDataSetChanged();             
                pullListView.onRefreshComplete();
                if (interestsList.isEmpty()) {
                    // The empty layout is attached only once nothing has loaded; the ListView then
                    // shows it in place of the rows.
                    listView.setEmptyView(emptyLayout);
                }
                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers,
                    int errCode, String errMsg, Throwable error) {
                // Only error codes from -9 to 9 with a non-empty message are shown to the user;
                // every failure is logged.
                if (errCode > -10 && errCode < 10 && StringUtils.isNotEmpty(errMsg)) {
                    Toast.makeText(RightsHistoryActivity.this, errMsg, Toast.LENGTH_LONG).show();
                }
                Logger.e(RightsHistoryActivity.class, errMsg);
                pullListView.onRefreshComplete();
                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
            }
            
        });
    }

    /**
     * 根据URL下载Pdf
     * @param url String
     * @param messWhat int
     */
    private void downloadPdf(final String url, final int messWhat) {
        // The spinner shown here is hidden in the worker thread's finally block, whether the
        // download succeeds or fails.
        if (progressDialog != null && !progressDialog.isShow()) {
            progressDialog.showLoading(null);
        }
        Logger.e(this, "download URL = " + url);
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                // Gives this worker thread its own Looper, so the Toast calls and the Handler
                // created below can run off the main thread; Looper.loop at the end processes
                // them.
                Looper.prepare();
                try {
                    OkHttpClient client = new OkHttpClient();
                    // 下载图片或文件
                    Response response = client.newCall(
                            new Request.Builder()
                            .url(url)
                            .addHeader("Content-Type","application/json")
                            .build()
                    ).execute();
                    // An error status (such as 404) is a failed download, not the PDF.
                    if (!response.isSuccessful()) {
                        // Throwing routes any non-2xx response to the IOException handler, which
                        // deletes the partial file and closes the screen.
                        throw new IOException("HTTP " + response.code());
                    }
                    InputStream is = response.body().byteStream();
                    
                    BufferedInputStream bis = new BufferedInputStream(is);
                    // Writes into the file chosen by shareLow or jumpToItem, copying 1024-byte
                    // chunks until read returns -1 at the end of the stream.
                    OutputStream fos = new FileOutputStream(pdfFile);
                    byte[] buffer = new byte[1024];
                    int len = -1;
                    while((len = bis.read(buffer)) != -1) { 
                        fos.write(buffer, 0, len);
                    }
                    fos.flush();
                    fos.close();
                    bis.close();
                    is.close();
                    
                    downloadSuccess = true;
                } catch (FileNotFoundException e) {
                    // FileNotFoundException is caught before IOException because it is a subclass;
                    // FileOutputStream throws it when the target file can't be opened for writing.
                    Toast.makeText(RightsHistoryActivity.this, getString(R.string.activity_rights_viewer_error), Toast.LENGTH_LONG).show();
                    Logger.e(RightsHistoryActivity.this, "Pdf not found! URL = " + url);
                    if (pdfFile != null) {
                        pdfFile.delete();
                    }
                    finish();
                } catch (IOException e) {
                    Toast.makeText(RightsHistoryActivity.this, getString(R.string.activity_rights_viewer_error), Toast.LENGTH_LONG).show();
                    Logger.e(RightsHistoryActivity.this, "Download pdf error! URL = " + url);
                    if (pdfFile != null) {
                        pdfFile.delete();
                    }
                    finish();
                } finally {
                    if (progressDialog != null && progressDialog.isShow()) {
                        progressDialog.hideLoading();
                    }
                }
                
                // A download that finished but left an empty or missing file is treated like a
                // failure: the file is deleted and the screen closes. Otherwise the messWhat code
                // goes to the main-thread handler.
                if (!downloadSuccess || getFileSize(pdfFile) <= 0) {
                    Toast.makeText(RightsHistoryActivity.this, getString(R.string.activity_rights_viewer_error), Toast.LENGTH_LONG).show();
                    Logger.e(RightsHistoryActivity.this, "Download pdf error!");
                    if (pdfFile != null) {
                        pdfFile.delete();
                    }
                    finish();
                } else {
                    Message message = new Message();
                    message.what = messWhat;
                    handler.sendMessage(message);
                }
                
                // Runs this thread's message queue so the queued Toasts can be displayed, and quits
                // once a long toast has had its time.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Looper.myLooper().quit();
                    }
                }, 4000);
                // Blocks here, showing the queued Toasts, until the delayed quit above ends the
                // loop and the thread finishes.
                Looper.loop();
            }
        }).start();
    }
    
    private void initHandler() {
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // These codes match the messWhat argument of downloadPdf: shareLow passes 0 and
                // jumpToItem passes 1.
                if (msg.what == 0) {
                    //分享PDF
                    showShareDialog();
                } else if (msg.what == 1) {
                    //查看PDF
                    openPdf();
                }
            }
        };
    }
    
    private void showShareDialog() {
        // The listener is rebuilt on every call, but the dialog below is built only once, so its
        // buttons keep the first listener. This works because the listener reads pdfFile when it
        // is clicked, not when it is created.
        shareClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.buttonMenuCancel:
                    dismissShareDialog();
                    break;
                case R.id.buttonMenuShare:
                    // Offers the cached file through a system chooser as a file Uri with the PDF
                    // MIME type.
                    Intent share = new Intent("android.intent.action.SEND");
                    share.setType("application/pdf");
                    share.putExtra(Intent.EXTRA_SUBJECT, "分享");
                    share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pdfFile));
                    share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(Intent.createChooser(share, "share"));

                    dismissShareDialog();
                    break;
                default: break;
                }
            }
        };
        if (shareDialog == null) {
            // The dialog is configured once, at full width and wrapped height, anchored to the
            // bottom of the screen.
            shareDialog = new Dialog(this, R.style.bottomup_dialog);
            shareDialog.setCanceledOnTouchOutside(true);
            Window win = shareDialog.getWindow(); 
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();  
            params.width = WindowManager.LayoutParams.MATCH_PARENT;  
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.BOTTOM;  
            win.setAttributes(params);  
            
            shareDialog.setContentView(R.layout.view_bottomup_dialog_pdf_share);
            shareDialog.findViewById(R.id.buttonMenuShare).setOnClickListener(shareClickListener);
            shareDialog.findViewById(R.id.buttonMenuCancel).setOnClickListener(shareClickListener);
        }
        shareDialog.show();
    }
    
    private void dismissShareDialog() {
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
    }
    
    /**
     * 打开PDF
     */
    private void openPdf() {
        Uri path = Uri.fromFile(pdfFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(path, "application/pdf");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Needs an installed app that handles application/pdf; without one,
        // ActivityNotFoundException is caught and a toast is shown instead.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getString(R.string.activity_rights_viewer_error2), Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Builds the cache file name as typeString_pdfName, then resolves the file and the cache
     * directory to canonical paths. If the file would land outside the cache directory, for
     * example with a name containing "../", or a path can't be resolved, it returns null and
     * callers show an error.
     */
    private File getPdfFile(ComInterests item) {
        String cachePath = AppDirUtils.getAppCachePath(this).getPath();
        File file = new File(cachePath + "/" + item.getTypeStr(this) + "_" + item.getPdfName());
        try {
            String basePath = new File(cachePath + "/").getCanonicalPath();
            // The trailing separator makes the prefix test match whole directory names, so a
            // sibling directory such as cache2 is not accepted as being inside cache.
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            if (!file.getCanonicalPath().startsWith(basePath)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return file;
    }

    /**
     * Returns the count from available() on a fresh stream, which for a local file is its
     * remaining length. A missing file or an open error gives 0, which the download check treats
     * as failure.
     */
    private static long getFileSize(File file) {
        long size = 0;
        if (file.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                size = fis.available();
            } catch (IOException e) {}
        } 
        return size;
    }

    /**
     * 分享权益PDF
     * @param item ComInterests
     */
    public void shareLow(ComInterests item) {
        // A null file means the name resolved outside the cache directory, so no download is
        // attempted.
        File file = getPdfFile(item);
        if (file == null) {
            Toast.makeText(this, getString(R.string.activity_rights_viewer_error), Toast.LENGTH_LONG).show();
            return;
        }
        pdfFile = file;
        // The download URL is the configured base URL and the item's relative URL, joined with a
        // slash.
        String pdfURL = HttpUrlStore.loadBaseHttpUrl(this) + "/" + item.getUrl();
        
        // A file already in the cache is reused without downloading it again.
        if (pdfFile.exists()) {
            //文件已存在
            showShareDialog();
        } else {
            //下载文件
            downloadPdf(pdfURL, 0);
        }
    }
    
    /**
     * 跳转到历史权益查看页面
     * @param item ComInterests
     */
    public void jumpToItem(ComInterests item) {
        // Below Lollipop the PDF is downloaded and opened in an external viewer; on Lollipop and
        // later, the item is passed to RightsViewerActivity instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            File file = getPdfFile(item);
            if (file == null) {
                Toast.makeText(this, getString(R.string.activity_rights_viewer_error), Toast.LENGTH_LONG).show();
                return;
            }
            pdfFile = file;
            String pdfURL = HttpUrlStore.loadBaseHttpUrl(this) + "/" + item.getUrl();
            
            if (pdfFile.exists()) {
                //文件已存在
                openPdf();
            } else {
                //下载文件
                downloadPdf(pdfURL, 1);
            }
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("ComInterests", item);
        intent.setClass(this, RightsViewerActivity.class);
        startActivity(intent);
    }
}
