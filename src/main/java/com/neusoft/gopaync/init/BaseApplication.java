/*
 * An Application subclass that sets up process-wide services before any activity runs: multidex,
 * global config, the Baidu map SDK, JPush push messaging, Universal Image Loader and EsscSession.
 * It also keeps the application context in a static field, so code without a Context can reach it
 * through getAppContext.
 */
package com.neusoft.gopaync.init;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.neusoft.gopaync.base.config.OkHttpImageDownloader;
import com.neusoft.gopaync.base.util.GlobalConfig;
import com.neusoft.gopaync.core.util.AppDirUtils;
import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import hc.mhis.paic.com.essclibrary.EsscSession;

import java.io.File;

import okhttp3.OkHttpClient;

public class BaseApplication extends Application {

    private static Context appContext;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run in attachBaseContext, before onCreate, so that classes in secondary dex files
        // can load.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        GlobalConfig.getInstance().init(this);
        SDKInitializer.initialize(this);

        //设置开启调试可以看到运行log
        JPushInterface.setDebugMode(false);
        //初始化 如果不初始化，后台发通知手机收不到
        JPushInterface.init(this);

        initImageLoader(getApplicationContext());

        //按构建渠道初始化接口地址
        if ("stable".equals("dev")) {
            // Each branch of this chain compares build channel names and passes the matching
            // service address to EsscSession.init. If no branch matches, EsscSession is not
            // initialised here.
            EsscSession.init(this, "http://203.0.113.10");
        } else if ("stable".equals("beta")) {
            EsscSession.init(this, "https://test-ssc.mohrss.gov.cn");
        } else if ("stable".equals("stable")) {
            EsscSession.init(this, "https://ssc.mohrss.gov.cn");
        }

        // Assigned last, so getAppContext returns null if it is called before onCreate finishes.
        appContext = getApplicationContext();
    }


    public static void initImageLoader(Context context) {
        // Cached images live under the app cache directory and expire after 30 days: 30 × 24 ×
        // 3600 = 2,592,000 seconds, the age passed to LimitedAgeDiskCache.
        File cacheDir = AppDirUtils.getAppCachePath(context);

        //自定义缓存（缓存三十天）
        LimitedAgeDiskCache limitedAgeDiskCache = new LimitedAgeDiskCache(cacheDir, 2592000L);

        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPoolSize(4);
        // Four download threads run at priority 5 − 2 = 3, below normal thread priority.
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(104857600); // 100 Mb
        config.discCache(limitedAgeDiskCache);
        // LIFO serves the most recently requested image first.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.imageDownloader(new OkHttpImageDownloader(context, new OkHttpClient()));
        ImageLoader.getInstance().init(config.build());
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public static Context getAppContext() {
        return appContext;
    }

}
