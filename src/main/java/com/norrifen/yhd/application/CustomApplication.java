/*
 * Sets up app-wide services at startup and keeps a list of open activities so the whole app can be
 * closed at once. onCreate stores the instance that getInstance returns and creates the activity
 * list. It then starts the database manager, the image loader, the crash logger and the analytics
 * settings. Activities are added and removed through addActivity and removeActivity, and exit
 * finishes the ones still listed. The static option builders give screens avatar display settings
 * on top of the defaults set in initImageLoader.
 */
package com.norrifen.yhd.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.fang.concurrent.util.DatabaseManager;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.norrifen.yhd.R;
import com.norrifen.yhd.database.SQLiteHelper;
import com.norrifen.yhd.utils.Constants;
import com.norrifen.yhd.utils.CrashLogger;
import com.norrifen.yhd.utils.SMLog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CustomApplication extends Application {

    /**
     * Set in onCreate; until then getInstance returns null, so nothing may call it before the
     * application is created.
     */
    private static CustomApplication mInstance = null;

    /**
     * Filled by addActivity without a duplicate check; remove drops only the first equal entry.
     */
    private List<Activity> mListActivites;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first because initImageLoader below is given
        // getInstance().getApplicationContext(), which needs a non-null instance.
        mInstance = this;
        mListActivites = new ArrayList<Activity>();
        // 初始化数据库
        DatabaseManager.initializeInstance(new SQLiteHelper(this));

        //初始化ImageLoader
        initImageLoader(getInstance().getApplicationContext());

        // 初始化crash处理类
        CrashLogger crashHandler = CrashLogger.getInstance();
        // 注册crashHandler
        crashHandler.init(getApplicationContext());

        //禁止默认的页面统计方式，这样将不会再自动统计Activity
        MobclickAgent.openActivityDurationTrack(false);

        // debug情况下不捕获异常
        if (Constants.debug) {
            MobclickAgent.setCatchUncaughtExceptions(false);
        }

    }

    public void addActivity(Activity a) {
        mListActivites.add(a);
    }

    public void removeActivity(Activity a) {
        mListActivites.remove(a);
    }

    public void exit() {
        if (mListActivites != null && mListActivites.size() > 0) {
            try {
                // Entries are finished but not removed. An exception stops the loop at that
                // activity and is only logged, so the activities after it stay open.
                for (int i = 0; i < mListActivites.size(); i++) {
                    mListActivites.get(i).finish();
                }
            } catch (Exception e) {
                SMLog.e("exit 出错");
            }

        }
    }

    public static CustomApplication getInstance() {
        return mInstance;
    }

    /**
     * 获取DisplayImageOptions(normal)
     */
    public static DisplayImageOptions getIconImageOptions() {
        // Each call builds a new options object. RGB_565 uses 2 bytes per pixel instead of 4,
        // halving bitmap memory at the cost of alpha. The same default picture shows while
        // loading, for an empty URI and on failure.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .showImageForEmptyUri(R.drawable.icon_defaultimage)
                .showImageOnFail(R.drawable.icon_defaultimage)
                .showImageOnLoading(R.drawable.icon_defaultimage).cacheOnDisk(true)
                .build();
        return options;
    }

    /**
     * 获取DisplayImageOptions(按性别显示默认头像)
     */
    public static DisplayImageOptions getIconImageOptions(String sex) {
        // "女" selects the female avatar and any other value, null included, the male one, because
        // equals is called on the literal; e.g. "男" or null both give icon_man_iconp.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .showImageForEmptyUri("女".equals(sex) ? R.drawable.icon_woman_iconp : R.drawable.icon_man_iconp)
                .showImageOnFail("女".equals(sex) ? R.drawable.icon_woman_iconp : R.drawable.icon_man_iconp)
                .showImageOnLoading("女".equals(sex) ? R.drawable.icon_woman_iconp : R.drawable.icon_man_iconp).cacheOnDisk(true)
                .build();
        return options;
    }

    /**
     * 初始化ImageLoader
     *
     * @param context
     */
    public static void initImageLoader(Context context) {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
        // The memory cache gets an eighth of the heap limit, e.g. 256 MB gives 32 MB. Loader
        // threads run at priority 5 - 2 = 3, and LIFO loads the most recently requested image
        // first. Disk files are named by the MD5 of the URI in an unbounded cache under
        // Constants.TEMP_PATH.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(defaultOptions)
                .memoryCache(new LruMemoryCache((int) (Runtime.getRuntime().maxMemory() / 8)))
                .diskCache(new UnlimitedDiscCache(new File(Constants.TEMP_PATH)))
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs().build();
        // ImageLoader must be initialized before any screen asks it to display an image, which is
        // why onCreate calls this.
        ImageLoader.getInstance().init(config);
    }
}
