/*
 * Checks the server for a newer build of this app. If one exists, it prompts the user, downloads
 * the APK on a background thread, verifies it and starts the system installer. checkUpdate sends
 * the package name and installed versionCode to the update service, and the prompt's update button
 * goes through ensureInstallPermission, which either sends the user to settings or calls update.
 * The progress dialog's cancel button and the download thread share the volatile canceled flag.
 * The optional UpdateCallback hears when no update is needed or the prompt ends. The context must
 * be an Activity whenever an exit path runs, since those paths cast it to call finish.
 */
package com.neusoft.gopaync.base.update.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.text.Html;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.update.data.AppInfoEntity;
import com.neusoft.gopaync.core.util.AppDirUtils;
import com.neusoft.gopaync.function.provider.MyFileProvider;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit.client.Header;

public class UpdateManager {
    /**
     * Retrofit proxy built in the constructor; checkUpdate treats null as unavailable and reports
     * a dismissal instead of calling it.
     */
    private com.neusoft.gopaync.base.update.api.UpdateService updateService;
    private Context context;
    private MaterialDialog promptDialog;
    private MaterialDialog progressDialog;
    /**
     * Optional listener. When it is null, the up-to-date case falls back to a toast and dismissals
     * go unreported.
     */
    private UpdateCallback callback = null;
    /**
     * Set by the download thread after the streams close: true when the loop ended without a
     * cancel. A failed signature check resets it to false so the file is not installed.
     */
    private boolean downloaded = false;//apk是否下载成功
    /**
     * Written by the cancel button on the UI thread and read by the download loop before each 1 KB
     * chunk; volatile makes the change visible across the two threads.
     */
    private volatile boolean canceled = false;

    public UpdateManager(Context context) {
        this.context = context;
        // The base URL is read from HttpUrlStore each time a manager is constructed.
        this.updateService = new ServiceBuilder<>(context, HttpUrlStore.loadBaseHttpUrl(context), com.neusoft.gopaync.base.update.api.UpdateService.class).create();
    }

    /**
     * Asks the server whether a build newer than the installed one exists and drives the prompt
     * from the reply, which arrives asynchronously through the ApiCallback.
     */
    public void checkUpdate() {
        try {
            if (updateService == null) {
                if (callback != null) {
                    callback.onDismissUpdate();
                }
                return;
            }
            final String packageName = context.getPackageName();
            // The installed versionCode is sent in the request path and also compared with the
            // reply. If NameNotFoundException is thrown here, it is only logged and no callback
            // fires.
            final int versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
            updateService.checkUpdate(packageName, versionCode, new ApiCallback<AppInfoEntity>(context, AppInfoEntity.class) {
                @Override
                public void onSuccess(int statusCode, List<Header> headers, final AppInfoEntity entity) {
                    // Only a strictly greater server version prompts. For example, server 12
                    // against installed 11 prompts, while 11 against 11 counts as up to date.
                    if (entity.getVersionCode() > versionCode) {
                        //后台配置是否允许不更新还是退出。 否："取消" ; 是："退出应用"；
                        String btnStr;
                        // A necessary update turns the negative button into an exit-app button
                        // instead of a cancel, so the old version cannot be kept running.
                        if(entity.isNecessary()){
                            btnStr="退出应用";
                        }else{
                            btnStr="取消";
                        }
                        // The server's comment is rendered as HTML, and a null comment shows empty
                        // text. Back and outside touches cannot close the dialog, so one of its
                        // two buttons must be pressed.
                        promptDialog = new MaterialDialog.Builder(context).title("发现新版本").content(entity.getComment() != null ? Html.fromHtml(entity.getComment()) : "").positiveText("立即更新").onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                                //若为O以上，需要先判断权限，否则直接下载
                                ensureInstallPermission(entity);
                            }
                        }).negativeText(btnStr).onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                if(entity.isNecessary()){
                                    //强制更新，直接退出当前应用
                                    dialog.dismiss();
                                    // Broadcasts the app-wide exit action so other receivers can
                                    // close, then finishes this Activity.
                                    Intent intent =new Intent();
                                    intent.setAction("SIMOBILE_EXIT_ACTION");
                                    context.sendBroadcast(intent);
                                    ((Activity)context).finish();
                                }else{
                                    //非强制更新则由取消按钮关闭
                                    dialog.dismiss();
                                    if (callback != null) {
                                        callback.onDismissUpdate();
                                    }
                                }
                            }
                        }).cancelable(false).canceledOnTouchOutside(false).show();
                    } else {
                        // When up to date, the callback takes precedence over the toast, so only
                        // one of them happens.
                        if (callback != null) {
                            callback.onUptoLatest();
                        } else {
                            Toast.makeText(context, "已经是最新版本", Toast.LENGTH_LONG).show();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMessage, Throwable throwable) {
                    Logger.e(UpdateManager.class.getSimpleName(), errorMessage);
                    // A failed request is reported like a dismissed prompt so the caller can carry
                    // on.
                    if (callback != null) {
                        callback.onDismissUpdate();
                    }
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(UpdateManager.class.getSimpleName(), e.getMessage());
        }
    }

    /**
     * 确保App是否有安装未知应用的权限
     * @param entity
     */
    private void ensureInstallPermission(final AppInfoEntity entity) {
        // On Android O and above, installing an APK needs the user to allow this app as an unknown
        // source. Below O, or once allowed, the download starts at once.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !context.getPackageManager().canRequestPackageInstalls()){
            //通知用户打开设置，去允许安装
            new MaterialDialog.Builder(context).title("提示").content("安装应用需要打开未知来源权限，请先去设置中开启权限，再启动应用进行升级").positiveText("去设置").onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    dialog.dismiss();
                    openInstallSourceSettings();
                }
            }).cancelable(false).canceledOnTouchOutside(false).show();
        }else{
            update(entity);
        }
    }

    /**
     * 打开安装源的设置
     */
    @RequiresApi(api=Build.VERSION_CODES.O)
    private void openInstallSourceSettings(){
        // Opens the unknown-sources settings screen, then exits the app. The update check runs
        // again only when the app is next launched.
        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        context.startActivity(intent);
        //打开设置后直接退出当前应用
        Intent intent2 =new Intent();
        intent2.setAction("SIMOBILE_EXIT_ACTION");
        context.sendBroadcast(intent2);
        ((Activity)context).finish();
    }

    /**
     * 下载更新安装包
     *
     * @param info
     */
    @SuppressLint("UseValueOf")
    public void update(final AppInfoEntity info) {
        // Reset so that a cancel from an earlier download does not stop this one immediately.
        canceled = false;
        // Progress is counted in KB. For example, a fileSize of 5242880 bytes gives a maximum of
        // 5120, matching the total/1024 updates in the loop. fileSize must be non-null.
        progressDialog = new MaterialDialog.Builder(context).title("应用更新").content("正在下载").progress(false, new Long(info.getFileSize().longValue() / 1024).intValue(), false).negativeText("取消").onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
                // Only raises the flag. The download thread sees it at its next loop check and
                // stops writing.
                canceled = true;
                // For a necessary update, cancelling the download also exits the app.
                if(info.isNecessary()){
                    //强制更新，直接退出当前应用
                    Intent intent =new Intent();
                    intent.setAction("SIMOBILE_EXIT_ACTION");
                    context.sendBroadcast(intent);
                    ((Activity)context).finish();
                }
            }
        }).cancelable(false).canceledOnTouchOutside(false).show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Gives this worker thread a Looper so Toast can be created on it; Looper.loop at
                // the end then processes its messages.
                Looper.prepare();
                // From Android N the APK goes into the app-specific external Downloads folder,
                // which is shared through the file provider below. Older versions use the app
                // update path.
                File file = null;
                //判断是否是AndroidN以及更高的版本
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    //适配Android N
                    file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update.apk");
                } else {
                    file = new File(AppDirUtils.getAppUpdatePath(context) + "/" + "update.apk");
                }
                // Removes any APK left from an earlier attempt before the new one is written.
                if (file.exists()) {
                    file.delete();
                }
                InputStream is = null;
                BufferedInputStream bis = null;
                OutputStream os = null;
                try {
                    String urlStr = info.getdUrl();
                    OkHttpClient client = new OkHttpClient();
                    // The GET runs synchronously with OkHttp, which is possible because this code
                    // is already off the main thread.
                    Request     request   = new Request.Builder().url(urlStr).addHeader("Content-Type", "application/json").build();
                    is = client.newCall(request).execute().body().byteStream();
                    bis = new BufferedInputStream(is);
                    os = new FileOutputStream(file);
                    int len;
                    long total = 0;
                    byte[] buf = new byte[1024];
                    // canceled is checked before every read, so a cancel stops within one 1 KB
                    // chunk. total counts bytes written; for example, 3000 bytes shows as progress
                    // 2.
                    while (!canceled && (len = bis.read(buf)) != -1) {
                        total += len;
                        os.write(buf, 0, len);
                        progressDialog.setProgress(new Long(total / 1024).intValue());
                    }
                    os.flush();
                    // Closes the output first, then the buffered and raw inputs. An exception
                    // while closing goes to the IOException handler.
                    finalize(os, bis, is);
                    // A cancelled download leaves a partial file that is never installed.
                    downloaded = !canceled;
                } catch (FileNotFoundException e) {
                    Toast.makeText(context, "已经是最新版本", Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    Toast.makeText(context, "更新失败，请检查您的网络连接", Toast.LENGTH_SHORT).show();
                } finally {
                    // Runs on success, failure and cancel alike, so the progress dialog is closed
                    // in every case.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                // The APK must carry this app's package name and identical signatures before it is
                // installed; otherwise it is deleted.
                if (downloaded && !isSignedAsInstalledApp(file)) {
                    file.delete();
                    downloaded = false;
                }
                if (downloaded) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Uri contentUri = com.neusoft.gopaync.function.provider.MyFileProvider.getUriForFile(context, "com.neusoft.gopaync.GopayFileProvider", file);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                    } else {
                        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    }
                    //安装
                    context.startActivity(intent);
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
                if (downloaded) {
                    //下载更新成功，直接退出当前应用
                    Intent intent =new Intent();
                    intent.setAction("SIMOBILE_EXIT_ACTION");
                    context.sendBroadcast(intent);
                    ((Activity)context).finish();
                } else if (!canceled) {
                    Toast.makeText(context, "更新失败，请重试", Toast.LENGTH_SHORT).show();
                }
                // Keeps this thread's message loop running so that queued toasts are displayed.
                Looper.loop();
            }

            //关闭资源
            private void finalize(OutputStream os, BufferedInputStream bis, InputStream is) throws IOException {
                // The null checks let the helper be called with streams that were never opened.
                if (os != null) {
                    os.close();
                }
                if (bis != null) {
                    bis.close();
                }
                if (is != null) {
                    is.close();
                }
            }
        }).start();
    }

    /**
     * 校验安装包的包名和签名与当前应用一致
     */
    private boolean isSignedAsInstalledApp(File apk) {
        // Compares the APK's package name and signatures with those of the installed app. It
        // returns false for an unparseable file (null archive), a different package name, or an
        // empty signature list.
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || !context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            Signature[] archiveSigs = archive.signatures;
            Signature[] installedSigs = installed.signatures;
            // Arrays.equals needs the same count in the same order. Two matching certificates in
            // the same order pass, while an extra one or a swapped pair fails.
            return archiveSigs != null && archiveSigs.length > 0 && Arrays.equals(archiveSigs, installedSigs);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(UpdateManager.class.getSimpleName(), e.getMessage());
            return false;
        }
    }

    /**
     * Must be set before checkUpdate for the listener to receive that check's outcome.
     */
    public void setCallback(UpdateCallback callback) {
        this.callback = callback;
    }

    /**
     * onUptoLatest fires when the server has no newer version. onDismissUpdate fires when an
     * optional update's prompt is cancelled, the request fails, or the service is null.
     */
    public interface UpdateCallback {
        void onUptoLatest();

        void onDismissUpdate();
    }
}
