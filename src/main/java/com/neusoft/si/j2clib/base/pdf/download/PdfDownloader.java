/*
 * Runs a Retrofit download of a response body into a file in the app's download directory and
 * reports the saved file through the abstract onDownloaded. downloadFile shows a non-cancelable
 * spinner dialog. If the named file already exists, it dismisses the dialog and calls onDownloaded
 * at once; otherwise it enqueues the call. On a successful response, saveResponse streams the body
 * to disk and sets targetFile, which the callback then passes to onDownloaded. On a failure
 * status, a failed save or a transport error, it shows a toast and dismisses the dialog. Each path
 * ends with the dialog dismissed, and a partly written file is deleted.
 */
package com.neusoft.si.j2clib.base.pdf.download;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.neusoft.si.j2clib.base.speech.AppPaths;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Subclasses supply onDownloaded; one instance handles one call, because the Call is stored at
 * construction and a Retrofit Call can be enqueued only once.
 */
public abstract class PdfDownloader {
    /**
     * When false, a successful save gives no callback, and the file is only left on disk.
     */
    private boolean openAfterDownload = false;
    private Context context;
    private Call<ResponseBody> call;
    private ProgressDialog progressDialog;
    /**
     * Set by saveResponse and read afterwards by the response callback, so saveResponse must run
     * before the callback uses it.
     */
    private File targetFile;

    public PdfDownloader(Context context, Call<ResponseBody> call,
                            boolean openAfterDownload) {
        this.context = context;
        this.openAfterDownload = openAfterDownload;
        this.call = call;
    }

    /**
     * The dialog is shown before the existence check, so both paths must dismiss it;
     * setCancelable(false) means only the negative button or the code below can close it.
     */
    public void downloadFile(final String fileName) {
        //创建下载进度工具
        progressDialog = createProgressDialog();
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle("");
        progressDialog.setMessage("");
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(false);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only hides the dialog; the enqueued call keeps running, and its
                        // callbacks still fire.
                        progressDialog.dismiss();
                    }
                });
        progressDialog.show();
        final File file = new File(getDownloadDir(context) + File.separator
                + fileName);
        // A file left from an earlier download counts as complete; it is handed over as is, and
        // onDownloaded runs even when openAfterDownload is false.
        if (file.exists()) {
            // 关闭进度框
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // 打开文件
            onDownloaded(context, file);
        } else {
            //下载
            new AsyncTask<Void, Void, Void>() {
                String errorMessage = "";
                @Override
                protected Void doInBackground(Void... params) {
                    // enqueue is itself asynchronous, so doInBackground returns immediately, and
                    // the outcome arrives only through this callback.
                    call.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call,
                                               Response<ResponseBody> response) {
                            // Treated as an error both for non-2xx statuses and for status 858,
                            // which counts as successful at the HTTP level.
                            if (!response.isSuccessful()
                                    || response.code()==858) {
                                String error =  response.headers().get("Error");
                                if (error != null) {
                                    try {
                                        // The server's "Error" header is URL-decoded as UTF-8
                                        // before being shown; if decoding fails, errorMessage
                                        // keeps its previous value.
                                        errorMessage = URLDecoder.decode(error, "UTF-8");
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // For status 858 the header text is discarded even when present.
                                if (response.code()==858) {
                                    errorMessage = "";
                                }
                                Toast.makeText(context,errorMessage,Toast.LENGTH_SHORT).show();
                                if (progressDialog != null
                                        && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }

                            } else {
                                ResponseBody body = response.body();
                                // saveResponse dismisses the dialog in its finally block, so the
                                // dismiss checks after it find the dialog already hidden.
                                if (saveResponse(body, fileName)) {
                                    if (openAfterDownload) {
                                        onDownloaded(context, targetFile);
                                        if (progressDialog != null
                                                && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                    }
                                } else {
                                    // A failed write can leave a partial file behind; it is
                                    // removed so that the existence check in downloadFile cannot
                                    // later mistake it for a complete download.
                                    if (targetFile.exists()) {
                                        targetFile.delete();
                                    }
                                    if (progressDialog != null
                                            && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    Toast.makeText(context,errorMessage,Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                        @Override
                        public void onFailure(Call<ResponseBody> call,
                                              Throwable t) {
                            Toast.makeText(context,t.getMessage(),Toast.LENGTH_SHORT).show();
                            if (progressDialog != null
                                    && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    });
                    return null;
                }
            }.execute();

        }
    }

    private File getDownloadDir(Context context) {
        File file = new File(AppPaths.getAppPath(context), "download");
        if (!file.exists()) {
            file.mkdirs();
        }

        return file;
    }


    private ProgressDialog createProgressDialog() {
        return new ProgressDialog(context);
    }

    /**
     * Returns true without reading the body when the file already exists; otherwise it copies the
     * stream in 4096-byte chunks until read returns -1. It returns false on any IOException. Both
     * streams are always closed and the dialog always dismissed, whatever the outcome.
     */
    private boolean saveResponse(ResponseBody responseBody, String filename) {
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        targetFile = new File(getDownloadDir(context) + File.separator
                + filename);
        // 文件存在则直接打开，省时间
        if (targetFile.exists()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            return true;
        }
        // writing response body to a file
        try {
            byte[] fileReader = new byte[4096];

            inputStream = responseBody.byteStream();
            fileOutputStream = new FileOutputStream(targetFile);
            while (true) {
                int read = inputStream.read(fileReader);

                if (read == -1) {
                    break;
                }
                fileOutputStream.write(fileReader, 0, read);
            }
            fileOutputStream.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(inputStream);
            closeQuietly(fileOutputStream);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }


    /**
     * Closes only non-null streams and only logs a failure, so one close error cannot stop the
     * other stream from being closed.
     */
    private void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Receives the context given to the constructor and the file in the download directory.
     */
    protected abstract void onDownloaded(Context context, File file);

}
