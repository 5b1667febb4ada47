/*
 * A splash screen shown at launch. It checks runtime permissions, starts the login refresh and
 * push setup, shows a promotional image for the stored city when one can be fetched, and then
 * opens HomeActivity. Navigation is driven by message 300 on LaunchHandler: scheduleLaunch queues
 * it with a 1.5 s delay on first install or 4 s otherwise. An empty ad list replaces that pending
 * message with one sent 1.5 s after the response. Back presses are ignored, and onDestroy records
 * the first-install state and frees the splash bitmap and the countdown timer.
 */
package com.neusoft.gopaync.init;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.util.BadgeUtils;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.PermissionUtils;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.city.info.CityPrefs;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.core.util.PrefUtils;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.home.HomeActivity;
import com.neusoft.gopaync.store.promotion.PromotionApi;
import com.neusoft.gopaync.store.promotion.data.ECSplashScreenEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.client.Header;

public class InitialActivity extends SiActivity {

    Timer timer;
    TimerTask timerTask;
    /**
     * The starting value that the countdown timer task copies into its own remaining counter.
     */
    int countdown = 3;
    ImageView splashImage;
    /**
     * Only the bitmap delivered by the image loader is kept here, so releaseResources can tell it
     * apart from the default resource image and recycle just this one.
     */
    private Bitmap loadedBitmap;
    private LaunchHandler handler;
    /**
     * Holds the most recently obtained launch message; each scheduling path overwrites it.
     */
    private Message pendingMessage;
    /**
     * Static, so it is shared across instances; onCreate refreshes it from preferences each time.
     */
    private static boolean firstInstall = false;
    /**
     * These permissions are checked on API 23 and above under request code 0x10 before the splash
     * flow starts.
     */
    private String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE};
    /**
     * No memory cache. releaseResources recycles the displayed loaded bitmap, so that bitmap must not be
     * an instance the loader keeps for reuse.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(false)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initial);
        // Read first because both the launch delay and the preference reset depend on it.
        firstInstall = PrefUtils.isFirstInstall(this);

        resetChronicTagIfFirstRun();

        // Created before initEvent, since scheduleLaunch and the ad callback both post to it.
        handler = new LaunchHandler(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // When the check fails, nothing is initialised here; initialisation waits for
            // onRequestPermissionsResult with the same request code, 0x10.
            if (PermissionUtils.checkPermissionArray(this, permissions, 0x10)) {
                initView();
                initData();
                initEvent();
            } else {
                Toast.makeText(this, "程序无权访问必要权限，请在手机设置的应用权限管理中将所需权限开启后再试", Toast.LENGTH_LONG).show();
            }
        } else {
            // Below API 23, permissions are granted at install time, so the flow starts directly.
            initView();
            initData();
            initEvent();
        }
    }

    @Override
    protected void initView() {
        splashImage = (ImageView) findViewById(R.id.imageViewFlash);
    }

    @Override
    protected void initData() {
        loadSplashAd();
        LoginModel.Instance(getApplicationContext()).refreshLoginForStart();
        LoginModel.Instance(getApplicationContext()).initMsgPush();
    }

    @Override
    protected void initEvent() {
        scheduleLaunch();
    }

    private void scheduleLaunch() {
        // run() is called rather than start(), so this body, including the 100 ms sleep, executes
        // on the calling thread, and the Handler created inside it is bound to that thread's
        // looper.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Logger.e(InitialActivity.class.getSimpleName(), e.getMessage());
                }

                new Handler().post(new Runnable() {

                    @Override
                    public void run() {
                        pendingMessage = handler.obtainMessage();
                        pendingMessage.what = 300;
                        // Clears any launch already queued, so only one message 300 is pending at
                        // a time.
                        handler.removeMessages(300);

                        // A first install opens the home screen 1500 ms after this post, while
                        // other launches wait 4000 ms.
                        if (firstInstall) {
                            handler.sendMessageDelayed(pendingMessage, 1500);
                        } else {
                            handler.sendMessageDelayed(pendingMessage, 4000);
                        }
                    }
                });
            }
        }).run();
    }

    /**
     * Starts HomeActivity and finishes this one, so pressing back from home does not return to the
     * splash.
     */
    private void launchHome() {
        Intent intent = new Intent();
        intent.setClass(this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // An intent whose boolean extra "exist" is true closes the splash without launching home.
        if (intent != null && intent.getBooleanExtra("exist", false)) {
            Log.e("InitialActivity", "程序崩溃，需要重新运行");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Runs before releaseResources and super, so the first-install preference is recorded
        // whenever the activity is destroyed.
        PrefUtils.setFirstInstall(this);
        releaseResources();
        super.onDestroy();
    }

    private void loadSplashAd() {
        final String cityId = CityPrefs.getCityId(this);
        // When no city is stored, no ad request is made, and the launch relies only on the message
        // queued by scheduleLaunch.
        if (StringUtils2.isEmpty(cityId)) {
            return;
        }

        String baseUrl = HttpUrlStore.loadBaseHttpUrl(this);

        PromotionApi api = new ServiceBuilder<PromotionApi>(this, baseUrl, PromotionApi.class).setTimeout(3).create();

        // A null service skips the ad, and the scheduled launch still goes ahead.
        if (api == null) {
            return;
        }

        ApiCallback<List<ECSplashScreenEntity>> callback = new ApiCallback<List<ECSplashScreenEntity>>(this,
                new TypeReference<List<ECSplashScreenEntity>>() {
                }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, List<ECSplashScreenEntity> data) {
                // With no ads, the pending launch is swapped for one sent 1500 ms later. For
                // example, if an empty list arrives 500 ms after a non-first-install schedule,
                // home opens at about 2000 ms instead of 4000 ms.
                if (data == null || data.isEmpty()) {
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            pendingMessage = handler.obtainMessage();
                            pendingMessage.what = 300;
                            handler.removeMessages(300);
                            handler.sendMessage(pendingMessage);
                        }
                    }, 1500);

                    return;
                }

                // Picks one ad at random; nextInt(size) yields 0 to size − 1, e.g. 0, 1 or 2 for
                // three ads.
                int idx = new Random().nextInt(data.size());
                if (idx < 0 || idx > data.size() - 1) {
                    idx = 0;
                }

                ECSplashScreenEntity ad = data.get(idx);
                loadSplashImage(ad.getImageUrl());
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int rawJsonCode, String rawJsonData, Throwable throwable) {
                // On failure, the bundled default background fades in over 500 ms in place of an
                // ad; navigation still comes from the scheduled message.
                Logger.e(InitialActivity.class, rawJsonData);
                splashImage.setImageResource(R.drawable.initial_activity_bg_default);
                splashImage.setAlpha(0F);
                splashImage.setVisibility(View.VISIBLE);
                splashImage.animate().alpha(1F).setDuration(500).setListener(null);
            }
        };
        api.getAdImageList(cityId, callback);
    }

    private void loadSplashImage(String imageUrl) {
        // Mode 0 is passed here and checked in onLoadingComplete; any other mode makes the
        // listener ignore the result.
        ImageLoader.getInstance().loadImage(imageUrl, imageOptions, new EmptyImageLoadingListener(0) {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                // A null bitmap leaves the splash image unchanged.
                if (bitmap == null || mode != 0) {
                    return;
                }

                loadedBitmap = bitmap;
                splashImage.setImageBitmap(bitmap);
                // The image starts fully transparent and fades to opaque over 500 ms.
                splashImage.setAlpha(0F);
                splashImage.setVisibility(View.VISIBLE);
                splashImage.animate().alpha(1F).setDuration(500).setListener(null);

                // The countdown task runs every 1000 ms starting now. With countdown at 3, it runs
                // with remaining at 3, 2, 1 and 0, then cancels itself after the fourth run.
                timer = new Timer();
                timerTask = new TimerTask() {
                    int remaining = countdown;

                    @Override
                    public void run() {
                        Message message = new Message();
                        message.what = remaining;
                        remaining--;
                        if (remaining < 0)
                            cancel();
                    }
                };
                timer.schedule(timerTask, 0, 1000);
            }
        });
    }

    /**
     * Sets the stored SCRAWL_TAG_CHRONIC preference to 0, on the first launch only.
     */
    private void resetChronicTagIfFirstRun() {
        if (firstInstall) {
            PrefUtils.setSharePref(this, "SCRAWL_TAG_CHRONIC", 0);
        }
    }

    private void releaseResources() {
        if (splashImage != null && splashImage.getDrawable() != null) {
            Bitmap backgroundImage = ((BitmapDrawable) splashImage.getDrawable()).getBitmap();
            // Detaches the drawable before any recycling, so the view no longer draws that bitmap.
            splashImage.setImageDrawable(null);

            // Recycles only the bitmap from the image loader, never the default resource image,
            // and skips a bitmap that is already recycled.
            if (backgroundImage != null && backgroundImage == loadedBitmap && !backgroundImage.isRecycled()) {
                backgroundImage.recycle();
            }
        }

        // Cancels the timer and its task and drops both references, so a destroyed activity leaves
        // no countdown scheduled.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    @Override
    protected void onPause() {
        // Reports this activity's pause and resume to JPush.
        JPushInterface.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        JPushInterface.onResume(this);
        super.onResume();
        // Resets the badge count through BadgeUtils each time the splash comes back to the
        // foreground.
        BadgeUtils.resetBadgeCount(getApplicationContext(), R.drawable.ico_red_circle);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Matches the request code passed to checkPermissionArray in onCreate. When
            // verifyPermissions accepts the results, the splash flow starts; otherwise a toast is
            // shown and this activity finishes.
            case 0x10:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    initView();
                    initData();
                    initEvent();
                } else {
                    Toast.makeText(this, "程序无权访问必要权限，请在手机设置的应用权限管理中将所需权限开启后再试", Toast.LENGTH_LONG).show();
                    finish();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Reaches the activity through a weak reference; if the activity has been collected, messages
     * with the same code are removed instead of handled.
     */
    private class LaunchHandler extends Handler {

        private WeakReference<InitialActivity> activityRef;

        public LaunchHandler(InitialActivity activity) {
            activityRef = new WeakReference<InitialActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            InitialActivity activity = activityRef.get();
            if (activity == null) {
                this.removeMessages(msg.what);
                return;
            }

            // Message 300 opens the home screen, and both first-install branches call launchHome.
            if (msg.what == 300) {
                if (firstInstall) {
                    activity.launchHome();
                } else {
                    activity.launchHome();
                }
            }
        }
    }

    /**
     * Back does nothing while the splash is shown.
     */
    @Override
    public void onBackPressed() {
        //不执行任何操作
    }

    /**
     * A no-op ImageLoadingListener, so callers override only the callbacks they need; mode is a
     * public flag that subclasses can check.
     */
    public class EmptyImageLoadingListener implements ImageLoadingListener {
        public int mode;

        public EmptyImageLoadingListener() {
        }

        public EmptyImageLoadingListener(int mode) {
            this.mode = mode;
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }
    }

}
