/*
 * Process-wide setup for the app. The constructor stores the instance in a static field, so any
 * class can reach the application through getAppContext(). A worker thread for bitmap work is
 * started when the class loads. onCreate starts crash reporting and attribution, sets the default
 * lock, configures the Adjust SDK, registers a receiver for a clean-memory broadcast, and caches
 * ad singletons in static fields. Its last step starts or stops the battery service. When that
 * broadcast arrives, the cached wallpaper bitmap is evicted and decoded again on the worker thread
 * one second later. The request queue and the loader are created lazily on first use.
 */
package com.jalrilio.applock;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.multidex.MultiDex;
import android.util.SparseArray;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.appsflyer.AppsFlyerLib;
import com.jalrilio.applock.ads.lockscreen.BaseHotWord;
import com.jalrilio.applock.ads.lockscreen.BaseNewsFeed;
import com.jalrilio.applock.cache.BitmapCacheManager;
import com.jalrilio.applock.channel.ChannelManager;
import com.jalrilio.applock.lockself.AppLockManager;
import com.jalrilio.applock.model.WallPaper;
import com.jalrilio.applock.service.BatteryService;
import com.jalrilio.applock.sharedpref.BasedSharedPref;
import com.jalrilio.applock.ui.GlobalSize;
import com.jalrilio.applock.util.AsyncOnLocalLoader;
import com.jalrilio.applock.util.ComUtils;
import com.jalrilio.applock.util.MyCrashHandler;
import com.jalrilio.applock.util.StoredData;
import com.jalrilio.applock.util.ads.PolymerAppTabAd;
import com.jalrilio.applock.util.ads.PolymerInterstitialAd;
import com.jalrilio.applock.util.ads.PolymerLockScreenOneAd;
import com.jalrilio.applock.util.ads.PolymerLockScreenTwoAd;
import com.jalrilio.applock.util.ads.PolymerShuffleAd;
import com.jalrilio.applock.util.ads.PolymerStyleAd;
import com.jalrilio.applock.util.ads.PolymerWallpaperAd;
import com.jalrilio.applock.util.ads.PolymerWindowAd;
import com.jalrilio.applock.util.ads.PreloadLockScreenOneAd;
import com.jalrilio.applock.util.ads.PreloadLockScreenTwoAd;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

public class LockApplication extends Application {

    private RequestQueue mRequestQueue;

    private GlobalSize mGlobalSize = null;
    private CleanMemoryReceiver mCleanMemoryReceiver;
    private IntentFilter mFilter;

    /**
     * Action handled by CleanMemoryReceiver. Any broadcast carrying it triggers the wallpaper
     * evict-and-reload.
     */
    public static final String ACTION_CLEAN_MEMORY = "com.nbt.solo.applocker.intent.action.ACTION_CLEAN_MEMORY";
    /**
     * Assigned in the constructor, which runs before attachBaseContext and onCreate. Until
     * onCreate finishes, getAppContext() returns an instance whose setup is incomplete.
     */
    private static LockApplication sAppContext;
    /**
     * Started in the static initializer and never quit, so this one thread serves all posted work
     * for the life of the process.
     */
    private final static HandlerThread sWorkerHandlerThread = new HandlerThread("Bitmap.loader");
    public static PolymerShuffleAd mPolymerShuffleAd;
    public static final Handler sWorkerHandler;
    private AsyncOnLocalLoader localLoader;
    private ChannelManager mChannelManager;

    /**
     * Static lists shared across the app with no synchronization. Callers must use them from one
     * thread or guard them.
     */
    public static ArrayList<WallPaper> sWallpaper = new ArrayList<>();
    public static ArrayList<String> sFilterAppInfos = new ArrayList<>();
    public static SparseArray<BaseNewsFeed> sBaseNewsFeed;
    public static BaseHotWord sBaseHotWord;

    public static PolymerWallpaperAd mPolymerWallpaperAd;
    public static PolymerStyleAd mPolymerStyleAd;
    public static PolymerAppTabAd mPolymerAppTabAd;
    public static PolymerLockScreenOneAd mPolymerLockScreenOneAd;
    public static PolymerLockScreenTwoAd mPolymerLockScreenTwoAd;
    public static PreloadLockScreenOneAd mPreloadLockScreenOneAd;
    public static PreloadLockScreenTwoAd mPreloadLockScreenTwoAd;
    public static PolymerInterstitialAd mPolymerInterstitialAd;
    public static PolymerWindowAd mPolymerWindowAd;

    public static String IMAGE_WALLPAPER = "wallpaper.png";

    public static int sWallpaperCurrentPage;

    public static LockApplication getAppContext() {
        return sAppContext;
    }

    /**
     * The framework creates exactly one Application per process, so this assignment happens once.
     */
    public LockApplication() {
        sAppContext = this;
    }

    static {
        /** Start the background thread used for bitmap loading */
        sWorkerHandlerThread.start();
        // The looper exists only after start(), which is why the Handler is created after it
        // inside the same static block.
        sWorkerHandler = new Handler(sWorkerHandlerThread.getLooper());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        //APPSFLYER
        AppsFlyerLib.getInstance().startTracking(this, "YOUR_APPSFLYER_DEV_KEY");

        mChannelManager = new ChannelManager(this);
        AppLockManager.getInstance().enableDefaultAppLockIfAvailable(this);
        StoredData.getInstance().markOpenApp();

        // Adjust
        String appToken = "YOUR_ADJUST_APP_TOKEN";
        String environment = "production";
        AdjustConfig config = new AdjustConfig(this, appToken, environment);
        config.setLogLevel(LogLevel.VERBOSE); // Enable verbose Adjust logging.
        Adjust.onCreate(config);

        /* Register the receiver for the clean memory event */
        mCleanMemoryReceiver = new CleanMemoryReceiver();
        mFilter = new IntentFilter();
        mFilter.addAction(ACTION_CLEAN_MEMORY);
        // Registered on the application itself, so the registration lasts as long as the process.
        // onReceive runs on the main thread, so it cannot fire before this onCreate returns and
        // mGlobalSize is set.
        getAppContext().registerReceiver(mCleanMemoryReceiver, mFilter);

        mGlobalSize = GlobalSize.getInstance();
        MyCrashHandler.getInstance().register(this);

        // Each ad singleton is cached in a static field so other classes can reach it without a
        // Context. getApplicationContext() and getAppContext() both yield the application here.
        mPolymerShuffleAd = PolymerShuffleAd.getInstance(getApplicationContext());
        mPolymerInterstitialAd = PolymerInterstitialAd.getInstance(getApplicationContext());
        mPolymerWallpaperAd = PolymerWallpaperAd.getInstance(getApplicationContext());
        mPolymerStyleAd = PolymerStyleAd.getInstance(getAppContext());
        mPolymerAppTabAd = PolymerAppTabAd.getInstance(getAppContext());
        mPolymerLockScreenOneAd = PolymerLockScreenOneAd.getInstance(getAppContext());
        mPolymerLockScreenTwoAd = PolymerLockScreenTwoAd.getInstance(getAppContext());
        mPreloadLockScreenOneAd = PreloadLockScreenOneAd.getInstance(getAppContext());
        mPreloadLockScreenTwoAd = PreloadLockScreenTwoAd.getInstance(getAppContext());
        mPolymerWindowAd = PolymerWindowAd.getInstance(getApplicationContext());

        // Runs last, after the preferences and singletons above exist.
        checkChargeScreen();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run before any class in a secondary dex file is loaded, hence here rather than in
        // onCreate.
        MultiDex.install(this);
    }

    /**
     * Get the local loader
     *
     * @return the loader
     */
    public synchronized AsyncOnLocalLoader getLoader() {
        // The synchronized method keeps two threads from building separate loaders.
        if (localLoader == null) {
            localLoader = new AsyncOnLocalLoader();
        }
        return localLoader;
    }

    private void checkChargeScreen() {
        // Defaults to true, so on a fresh install with no stored preference the battery service is
        // started.
        boolean state = BasedSharedPref.getInstance(this).getBooleanPref("IS_SHOW_CHARGING_SCREEN", true);
        if (state) {
            startService(new Intent(this, BatteryService.class));
        } else {
            stopService(new Intent(this, BatteryService.class));
        }
    }

    private void loadWallpaper() {
        // Decoding runs on the worker thread, after a 1000 ms delay, at full screen size
        // (sScreenWidth × sScreenHeight).
        sWorkerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BitmapCacheManager cache = BitmapCacheManager.getInstance(LockApplication.this);
                cache.loadBitmap(LockApplication.this, ComUtils.getLockerPath(getAppContext()), mGlobalSize.sScreenWidth, mGlobalSize.sScreenHeight);
            }
        }, 1000);
    }

    /**
     * An inner, non-static class, so it reads mGlobalSize and the worker handler through the outer
     * instance.
     */
    private class CleanMemoryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            BitmapCacheManager cache = BitmapCacheManager.getInstance(context);
            // Drops the in-memory copy for the locker path first, then schedules a new decode of
            // that same path.
            cache.removeBitmapFromMemCache(ComUtils.getLockerPath(getAppContext()));

            loadWallpaper();
        }
    }

    public RequestQueue getRequestQueue() {
        // The second null check inside the lock stops two threads that both saw null from each
        // creating a queue.
        if (mRequestQueue == null) {
            synchronized (this) {
                if (mRequestQueue == null) {
                    mRequestQueue = Volley.newRequestQueue(this);
                }
            }
        }
        return mRequestQueue;
    }

    /**
     * Fills sFilterAppInfos with this app, three fixed package names, and the package of every
     * activity that answers the home intent (the installed launchers). With one launcher the list
     * gains five entries. Each call appends again, so calling twice leaves duplicates.
     */
    public static void loadFilterApp() {
        sFilterAppInfos.add(getAppContext().getPackageName());
        sFilterAppInfos.add("com.ztapps.lockermaster");
        sFilterAppInfos.add("com.android.packageinstaller");
        sFilterAppInfos.add("com.google.android.packageinstaller");

        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_HOME);
        PackageManager mPm = getAppContext().getPackageManager();
        List<ResolveInfo> rliHome = null;
        if (mPm != null) {
            rliHome = mPm.queryIntentActivities(mainIntent, 0);
        }

        for (ResolveInfo item : rliHome) {
            sFilterAppInfos.add(item.activityInfo.packageName);
        }
    }

    /**
     * Returns null if called before onCreate has run.
     */
    public ChannelManager getChannelManager() {
        return mChannelManager;
    }
}
