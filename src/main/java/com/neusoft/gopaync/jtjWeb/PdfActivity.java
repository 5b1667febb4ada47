/*
 * Shows a PDF that is fetched over HTTP with a bearer token and cached in the app cache directory.
 * onCreate runs initView, initData and initEvent in that order. initData builds pdfUrl from the
 * intent extras, and initEvent turns it into a cache file that is opened at once if present or
 * else downloaded on a worker thread. A successful download posts message 0 to messageHandler,
 * which calls openPdf on the main thread. pdfFile, downloadDone and progressDialog are shared
 * between the main thread and the worker, and onDestroy closes the pager's adapter.
 */
package com.neusoft.gopaync.jtjWeb;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.core.util.AppDirUtils;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;

import es.voghdev.pdfviewpager.library.PDFViewPager;
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PdfActivity extends SiActivity {
	
    /**
     * Built only by openPdf on API 21 and above, so it stays null on older devices and onDestroy
     * must check it.
     */
    private PDFViewPager pdfViewPager;
    private FrameLayout pdfContainer;
    /**
     * Cache target, set in initEvent before either openPdf or downloadPdf reads it.
     */
    private File pdfFile = null;
    /**
     * Written by the worker thread only after the whole body has been copied, then read by that
     * same thread to decide success.
     */
    private boolean downloadDone = false;
    /**
     * Created in initHandler on the main thread, so the messages it handles run openPdf there.
     */
    private Handler messageHandler;
	private LoadingDialog2 progressDialog;
	private String pdfUrl;
	/**
	 * Prefix taken from the "requestApiUrl" extra; it stays empty when that extra is absent, so
	 * pdfUrl is then just the "url" extra.
	 */
	String apiUrl="";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rights_pdf);
        // Order matters: initView creates progressDialog and the container, and initEvent needs
        // the pdfUrl that initData reads.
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
		/**权益文件模块的文件下载地址需要分别拼接**/
        readIntentParams();//读取传递的参数
		ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		}, "PDF预览");
	}

	@Override
	protected void initEvent() {
		//初始化handler
		initHandler();
		// pdfUrl is null only when neither the "requestApiUrl" extra nor the "url" extra is
		// non-empty.
		if(pdfUrl != null){
			if (progressDialog != null && !progressDialog.isShow()) {
				progressDialog.showLoading(null);
			}
			// Example: a URL ending in "/docs/report" gives fileName "report" and the file
			// "<cache>/report.pdf", while one ending in "a.pdf" gives "a.pdf.pdf"; with no slash,
			// lastIndexOf returns -1 and the whole URL becomes the name.
			int url_1 = pdfUrl.lastIndexOf("/");//找到最后一个斜杠
			String fileName=pdfUrl.substring(url_1+1);//截取文件名
			pdfFile = new  File(AppDirUtils.getAppCachePath(this) + "/" +fileName+".pdf");
			// A file left by an earlier download is opened directly, with no network call.
			if (pdfFile.exists()) {
				openPdf();//打开文件
			}else 
				downloadPdf(pdfUrl);
		}else {
        	Toast.makeText(this, "文件解析失败，请重试", Toast.LENGTH_LONG).show();
            Logger.e(this, "Params input error !");
            finish();
        }
	}
	
	/**
     * 读取intent携带的参数
     */
    private void readIntentParams() {
    	
        if (getIntent() == null) {
        	finish();
        }
        if (getIntent().getStringExtra("requestApiUrl") != null && !getIntent().getStringExtra("requestApiUrl").equals("")) {
			pdfUrl=getIntent().getStringExtra("requestApiUrl");
			apiUrl=pdfUrl;
			System.out.println("apiurl-------------"+apiUrl);
        }
		// With extras A for requestApiUrl and B for url, pdfUrl becomes A+B; with only A it stays
		// A, and with only B apiUrl is empty so pdfUrl is B.
		if (getIntent().getStringExtra("url")!= null && !getIntent().getStringExtra("url").equals("")  ) {
			pdfUrl=apiUrl+getIntent().getStringExtra("url");
			System.out.println("完整pdf地址url-------------"+pdfUrl);
		}else {
			Toast.makeText(PdfActivity.this, "url is null", Toast.LENGTH_SHORT).show();
	    }
	}

	/**
	 * 下载 PDF 文件
	 */
	private void downloadPdf(final String url) {
        Logger.e(this, "download URL = " + url);
        // OkHttp's execute() blocks, so the request runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Prepared so this thread can show toasts and create the quitting Handler further
                // down.
                Looper.prepare();
                try {
                    OkHttpClient mOkHttpClient = new OkHttpClient();
                    Request request = new Request.Builder()
                            .url(url)
							.addHeader("Content-Type","application/json")
							.addHeader("Authorization","Bearer "+LoginModel.readLoginAuthDTO().getToken())
                            .build();
                    final Call call = mOkHttpClient.newCall(request);
                    Response response = call.execute();
                    // A non-2xx status goes to the IOException branch, which deletes the partial
                    // file and finishes the activity.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    InputStream in = response.body().byteStream();
                    BufferedInputStream bis = new BufferedInputStream(in);
                    OutputStream outputStream = new FileOutputStream(pdfFile);
                    
                    // Copies the body in 1 KB chunks until read returns -1.
                    byte[] b = new byte[1024];
                    while (true) {
                        int c = bis.read(b);
                        if (c != -1) {
                            outputStream.write(b, 0, c);
                        } else {
                            break;
                        }
                    }
                    outputStream.flush();
                    outputStream.close();
                    bis.close();
                    in.close();
                    
                    downloadDone = true;
                } catch (FileNotFoundException e) {
                	Toast.makeText(PdfActivity.this, "文件解析失败，请重试", Toast.LENGTH_LONG).show();
                    Logger.e(PdfActivity.this, "Pdf not found! URL = " + url);
                    if (pdfFile != null) {
                        pdfFile.delete();
                    }
                    finish();
                } catch (IOException e) {
                	Toast.makeText(PdfActivity.this, "文件解析失败，请重试", Toast.LENGTH_LONG).show();
                    Logger.e(PdfActivity.this, "Download pdf error! URL = " + url);
                    if (pdfFile != null) {
                        pdfFile.delete();
                    }
                    finish();
                } finally {
                    // Runs on success and on failure, so the loading dialog is hidden in both
                    // cases.
                    if (progressDialog != null && progressDialog.isShow()) {
                        progressDialog.hideLoading();
                    }
                }
                
                
                // Success needs both the flag and a nonzero byte count, so an empty response body
                // also takes the error branch.
                if (downloadDone && fileSize(pdfFile) > 0) {
                    Message message = new Message();
                    message.what = 0;
                    // Hands off to the main thread, where initHandler maps what 0 to openPdf,
                    // because views may only be added on that thread.
                    messageHandler.sendMessage(message);
                } else {
                	Toast.makeText(PdfActivity.this, "文件解析失败，请重试", Toast.LENGTH_LONG).show();
                    Logger.e(PdfActivity.this, "Download pdf error!");
                    if (pdfFile != null) {
                        pdfFile.delete();
                    }
                    finish();
                }
                // The looper shows the toasts above, then quits once a long toast has had its time.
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
	
	@SuppressLint("HandlerLeak")
    private void initHandler() {
        // Having no Looper argument, it binds to the looper of the creating thread, which is the
        // main thread because initEvent runs from onCreate.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                case 0:
                    openPdf();
                    break;
                default:
                    break;
                }
            }
        };
    }
	
	/**
	 * 打开pdf：低版本用其他程序打开，否则用PDFViewPager展示
	 */
	private void openPdf() {
		if (progressDialog != null && progressDialog.isShow()) {
            progressDialog.hideLoading();
        }
		if (pdfFile != null) {
			int version=Build.VERSION.SDK_INT;
			// Below API 21 the file goes to an external app through ACTION_VIEW with a file Uri,
			// and at 21 or above it is rendered in-app.
			if(version<21){
				// 构建Uri
				Uri uri = Uri.fromFile(pdfFile);
				// 打开pdf intent
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri, "application/pdf");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				try{
					startActivity(intent);
				}
				catch(ActivityNotFoundException e){
					Toast.makeText(this, getString(R.string.activity_rights_viewer_error2), Toast.LENGTH_LONG).show();
				}
				// The activity finishes whether or not a viewer app was found.
				finish();
			} else {
				// The pager reads the file from its absolute path, and adding it to the container
				// shows it.
				pdfViewPager = new PDFViewPager(this, pdfFile.getAbsolutePath());
				pdfContainer.addView(pdfViewPager);
			}
		}
	}
	
	/**
	 * @param file 文件
	 * @return 文件大小
	 */
	private static long fileSize(File file) {
	    // Returns 0 for a missing file or when opening fails; otherwise it uses available() on a
	    // fresh stream as the byte count.
	    long size = 0;
	    if (file.exists()){
	        FileInputStream fis = null;
	        try {
	            fis = new FileInputStream(file);
	            size = fis.available();
	        } catch (IOException e) {
	        	
	        }
	    }
	    return size;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Only a pager built by openPdf has an adapter to close.
		if (pdfViewPager != null) {
		    ((PDFPagerAdapter)pdfViewPager.getAdapter()).close();
		}
	}

}
