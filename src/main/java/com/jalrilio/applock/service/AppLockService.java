/*
 * Keeps chosen apps behind a password screen. A background thread checks the foreground package
 * every half second and launches LockScreenActivity when that package is marked locked.
 * mLockedApps, loaded from LockAppDbManager and reloaded by a content observer, maps each
 * protected package to whether it currently needs the password. Leaving an unlocked app relocks it
 * at once, after a delay, or at screen off, depending on preferences. The static start, stop and
 * restart helpers send intents that onStartCommand turns into setup, a foreground notification and
 * the monitor thread, while flags set before stopSelf decide whether onDestroy launches a fresh
 * instance.
 */
package com.jalrilio.applock.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.R;
import com.jalrilio.applock.db.LockAppDbManager;
import com.jalrilio.applock.receiver.MobileCleanReceiver;
import com.jalrilio.applock.receiver.OpenServiceReceiver;
import com.jalrilio.applock.sharedpref.AppLockerPreference;
import com.jalrilio.applock.sharedpref.BasedSharedPref;
import com.jalrilio.applock.ui.activity.DialogActivity;
import com.jalrilio.applock.ui.activity.MainActivity;
import com.jalrilio.applock.ui.activity.ProtectActivity;
import com.jalrilio.applock.ui.activity.lockscreen.LockScreenActivity;
import com.jalrilio.applock.ui.widget.floatview.FloatCurtainView;
import com.jalrilio.applock.ui.widget.floatview.FloatView;
import com.jalrilio.applock.util.AlarmManagerUtil;
import com.jalrilio.applock.util.ComUtils;
import com.jalrilio.applock.util.LogWrapper;
import com.jalrilio.applock.util.MIUIHelper;
import com.jalrilio.applock.util.TopActivityUtils;
import com.jalrilio.applock.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Lifecycle order matters: onCreate runs startAlarmManager, which assigns mBasedSp, before reading
 * any preference. onStartCommand assigns mAppLockerPreference before handleCommand, whose
 * initConstant reads it. Fields set in initConstant (mHandler, mActivityManager, mAppDbManager)
 * exist only after the first ACTION_START or null-intent command.
 */
@SuppressLint("NewApi")
public class AppLockService extends Service implements FloatView.OnShowListener {
	private final static String TAG = "AppLockService";
	/**
	 * Constantly check top activity in this time span
	 */
    private static final int THREAD_LOOP_TIME = 500;
    
    /**
     * Default "last time" for preferences that have never been written; it is passed to
     * Utils.pastOneDay before the first dialog, notification or ad alarm.
     */
    private static final long DEFAULT_PAST_TIME = 0;
    
    /*
     * Time to add to the poly alarm time
     */
    private static final int MS_POLYMER_AD_ALARM = 1000 * 60 * 60 * 3;

    /**
     * Not read anywhere in this class.
     */
    public static final boolean DEBUG = false;

    /** Set when the service is stopped on purpose, so it is not restarted on destroy. */
    private boolean mAllowDestroy;
    /** The check for restart service */
    private boolean mAllowRestart;
    /**
     * Copied from AppLockerPreference.isReloadScreenOffEnabled in initConstant; when true,
     * onScreenOff marks every protected app locked again.
     */
    private boolean mRelockScreenOff;
    /**
     * Relock policy after leaving an unlocked app, in milliseconds. 0 relocks at once. Exactly
     * 100000 (a timeout setting of 100 s) defers relocking to screen off. Any other value delays
     * it, e.g. a setting of 30 gives 30000.
     */
    private long mShortExitMillis;

    /**
     * Static loop condition of MonitorTaskThread, shared with the static start/stop/restart
     * helpers. Clearing it (stop, doStopSelf, stopMonitorThread, onDestroy) lets the thread exit
     * after its current pass; it must be true again before a new thread starts or the loop ends at
     * once.
     */
    private static boolean mIsLockFlag = true;

    private LockAppDbManager mAppDbManager;
    private AppChangeObserver mAppChangeObserver;
    private ActivityManager mActivityManager;
    private MobileCleanReceiver mMobileCleanReceiver;
    /**
     * Packages waiting to be relocked at screen off. Synchronized because the monitor thread adds
     * to it while onScreenOff reads and clears it on the listener's thread.
     */
    private List<String> mScreenOffApps = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Package name to its pending RelockRunnable, so one package never has two timers. Concurrent
     * because the monitor thread inserts while handler callbacks remove.
     */
    private Map<String, Runnable> mUnlockMap = new ConcurrentHashMap<String, Runnable>();
    /**
     * Key = protected package; value true = show the lock screen when it comes to the front, false
     * = temporarily unlocked. Replaced wholesale in initConstant and by AppChangeObserver, so a
     * reload discards any in-memory unlock state.
     */
    private Map<String, Boolean> mLockedApps = new HashMap<String, Boolean>();
    /**
     * Created in initConstant on the thread that runs onStartCommand, so RelockRunnables posted
     * here run on that thread's looper, not on the monitor thread.
     */
    private Handler mHandler;
    /**
     * Static and recreated by every onStartCommand and by stop(), so the most recent call's
     * instance is what all code reads.
     */
    private static AppLockerPreference mAppLockerPreference;
    private ScreenListener mScreenListener;
    /**
     * Static, so a listener set through one instance still receives start/stop calls made through
     * the static helpers after that instance is gone.
     */
    private static LockServiceChangedListener mChangedListener;
    private BasedSharedPref mBasedSp;
    /**
     * Guards the one-time setup in onStartCommand; repeated ACTION_START or null-intent commands
     * only make sure the thread is running.
     */
    private boolean mExplicitStarted;
    
    /** The thread to collect top running apps */
    private Thread mThread;

    /**
     * Foreground package seen on the previous poll. Starts null, so the first poll always counts
     * as a change; onScreenOn resets it to "" so the app in front after wake-up is checked again.
     */
    private String mLastPackageName;
    /** The notification id for status bar icon */
    public final static int NOTIFICATION_ID = -1412615611;
    /** The "service stopped" notification: its own id, as the stopping service takes NOTIFICATION_ID down */
    final static int STOPPED_NOTIFICATION_ID = NOTIFICATION_ID + 1;
    public static final int REQUEST_CODE = 305419951;

    /** Action to start this service */
    private static final String ACTION_START =
            "com.nbt.solo.applocker.intent.action.start_lock_service";
    /** Action to restart this service */
    private static final String ACTION_RESTART =
            "com.nbt.solo.applocker.intent.action.restart_lock_service";
    /** Action to stop this service */
    private static final String ACTION_STOP =
            "com.nbt.solo.applocker.intent.action.stop_lock_service";
    /**
     * Lets ACTION_RESTART restart an instance that was not explicitly started, which otherwise
     * stops itself instead.
     */
    private static final String EXTRA_FORCE_RESTART =
            "com.nbt.solo.applocker.intent.extra.force_restart";

    /**
     * Sent as the "locking_pkn" extra to DialogActivity by showLockAppDialog.
     */
    public static final String SHOW_PROTECTAPP_DIALOG = "SHOW_PROTECTAPP_DIALOG";
    
    /**
     * Extra process names, beyond the "android"/"system" prefixes, that isSystemAppProcess treats
     * as system processes.
     */
    private static ArrayList<String> sSystemAppProcess = new ArrayList<String>();
    /**
     * Read once in startNotification; onDestroy calls stopForeground only when it is true.
     */
    private boolean mShowNotification;
    /**
     * Used both as the extra key and its value in the ProtectActivity intent of the recommendation
     * notification.
     */
    public static final String NOTIFICATION_LOCK_APP = "NOTIFICATION_LOCK_APP";
    private Context mContext;
    
    /**
     * Invoked synchronously by the static start() and stop() right after their intents are sent,
     * not when the service has actually started or stopped.
     */
    public interface LockServiceChangedListener {
    	void onServiceStart();
    	void onServiceStop();
    }
    public void setChangedListener(LockServiceChangedListener listener){
    	mChangedListener = listener;
    }

    /**
     * onBind hands a new binder to each client; clients use getInstance to call public methods
     * such as unlockApp or showFloat directly.
     */
    public class LocalBinder extends Binder {
        public AppLockService getInstance() {
            return AppLockService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        
        // Must run first: startAlarmManager assigns mBasedSp, which the next line reads.
        startAlarmManager();

        boolean isShowFloatIcon = mBasedSp.getBooleanPref("show_float_icon", true);

        // Both float views are created together, so when the preference is off they stay null and
        // every float method below does nothing.
        if (isShowFloatIcon) {
        	mFloatView = new FloatView(this);
            mFloatView.setOnShowListener(this);
            mFloatCurtainView = new FloatCurtainView(this);
        }

        // Registration failures are swallowed so the service still starts; onDestroy unregisters
        // only when the receiver object exists.
        try {
        	mMobileCleanReceiver = new MobileCleanReceiver(this);
        	mMobileCleanReceiver.register();
        } catch (Exception e) {
        	e.printStackTrace();
        }
        
    }
    
    private FloatView mFloatView;

    public void showFloat(){
		if (mFloatView != null)
			mFloatView.show();
	}
	
	public void hideFloat(){
		if (mFloatView != null)
			mFloatView.hide();
	}
	
	/**
	 * Fields are nulled after destroy, so later showFloat or onShow calls become no-ops instead of
	 * touching destroyed views.
	 */
	public void destroyFloatView() {
		if (mFloatView != null)
			mFloatView.destroy();
		
		if (mFloatCurtainView != null)
			mFloatCurtainView.destroy();
		
		mFloatView = null;
		mFloatCurtainView = null;
	}
	
	private FloatCurtainView mFloatCurtainView;
	
	/**
	 * Called by FloatView when it appears; the curtain view is shown together with it.
	 */
	@Override
	public void onShow() {
		if (mFloatCurtainView != null)
			mFloatCurtainView.show();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Assigned before handleCommand on purpose: initConstant and startNotification read this
		// preference object.
		mAppLockerPreference = new AppLockerPreference(LockApplication.getAppContext());
		boolean showFloatWindow = mAppLockerPreference.showFloatWindow();
		if (showFloatWindow)
			showFloat();

		// A null intent is the system redelivering a sticky service after its process was killed,
		// and is treated like ACTION_START.
		if (intent == null || ACTION_START.equals(intent.getAction()))
		{
			// Start, continue, commands
			if (!mExplicitStarted)
			{
				// Wasnt started before, do start commands
				if (handleCommand())
				{
					// Successful start commands
					mExplicitStarted = true;
				}
				else
				{
					// Unsuccessful, destroy self
					doStopSelf();
					// doStopSelf already set mAllowDestroy, so onDestroy will not restart;
					// NOT_STICKY keeps the system from recreating it either.
					return START_NOT_STICKY;
				}
			}
			// Explicitly started, ensure thread is running
			startMonitorThread();
		}
		else if (ACTION_RESTART.equals(intent.getAction()))
		{
			// Only restart explicitly started services
			if (mExplicitStarted || intent.getBooleanExtra(EXTRA_FORCE_RESTART, false))
			{
				// The new instance is started by onDestroy once mAllowRestart is seen, so nothing
				// more happens here.
				doRestartSelf();
			}
			else
			{
				// Not explicitly started, stop instead
				doStopSelf();
			}
		}
		else if (ACTION_STOP.equals(intent.getAction()))
		{
			// Falls through to START_STICKY; the stop still proceeds because stopSelf was called
			// and mAllowDestroy suppresses the restart in onDestroy.
			doStopSelf();

		}

		// Also returned for unknown actions, which do nothing else.
		return START_STICKY;
	}

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }
    
    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
    
    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Teardown clears listeners, maps and the thread before the restart decision below, so the
        // instance that start() brings up begins from its own onCreate/initConstant.
        destroyFloatView();
        
        if (mAppChangeObserver != null) {
            getContentResolver().unregisterContentObserver(mAppChangeObserver);
        }
        
        if ( mScreenOffApps != null && !mScreenOffApps.isEmpty()) {
        	mScreenOffApps.clear();
        }
        
        if ( mLockedApps != null && !mLockedApps.isEmpty()) {
        	mLockedApps.clear();
        }

        if ( mUnlockMap != null && !mUnlockMap.isEmpty()) {
        	mUnlockMap.clear();
        }
        
        mAppChangeObserver = null;
        // Cleared before stopMonitorThread so the polling loop exits even if it is between sleeps
        // when the interrupt arrives.
        mIsLockFlag = false;
        mRelockScreenOff = false;
        stopMonitorThread();
        if (mScreenListener != null) {
            mScreenListener.unregisterListener();
        }
        
        if (mShowNotification) {
            stopForeground(true);
        }

        // mAllowRestart (from doRestartSelf) restarts the service. Any other destroy not preceded
        // by doStopSelf also restarts. Both paths unregister the receiver, since the new
        // instance registers its own.
        if (mAllowRestart) {
            if (mMobileCleanReceiver != null)
                mMobileCleanReceiver.unregister();
            start(this);
            mAllowRestart = false;
        } else {
            if (!mAllowDestroy) {
                // Something went wrong! The user did not request the process to be killed.
                // Restart automatically.
                start(this);
            }

            mAllowDestroy = false;

            if (mMobileCleanReceiver != null)
                mMobileCleanReceiver.unregister();
        }
    }

    /**
     * Set up the content observer and screen receiver. Start the StatusBar notification.
     */
    private boolean handleCommand() {
    	
        // Always reports success; the failure branch in onStartCommand is reached only through an
        // exception.
        initConstant();
        startNotification();
        return true;
    }

    /** Initialize all the required constants and variables */
    private void initConstant() {
        // The Handler is created on the calling thread, so onChange is delivered there. The
        // observer watches the lock provider URI and its descendants (notifyForDescendants is
        // true).
        mAppChangeObserver = new AppChangeObserver(new Handler());
        getContentResolver().registerContentObserver(Uri.parse("content://com.jalrilio.mobilesafe.applock"),
                true, mAppChangeObserver);
        mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        mAppDbManager = LockAppDbManager.getInstace();
        mAppDbManager.init(this);
        // Initial snapshot of protected packages; every value here is what the database returns,
        // and unlock state is kept only in memory afterwards.
        mLockedApps = mAppDbManager.getLockedAppsPackageName();
        mBasedSp = BasedSharedPref.getInstance(LockApplication.getAppContext());
		mBasedSp.putBooleanPref("IS_LOCK_APP", true);
		
        mIsLockFlag = true;
        // Must exist before removeAllRelockRunnable runs further down, since that method calls
        // mHandler.removeCallbacks.
        mHandler = new Handler();
        mRelockScreenOff = mAppLockerPreference.isReloadScreenOffEnabled();
        
        mScreenListener = new ScreenListener(this);
        mScreenListener.begin(new ScreenListener.ScreenStateListener() {

            @Override
            public void onUserPresent() {
                
            }

            @Override
            public void onScreenOn() {
                // The flag is set before startMonitorThread, otherwise the new thread would see
                // false (left by onScreenOff's stopMonitorThread) and exit immediately.
                mIsLockFlag = true;
                mLastPackageName = "";
                if (AppLockService.isRunning(LockApplication.getAppContext())) {
                    startMonitorThread();
                }
            }

            /**
             * Relocks the apps waiting for screen off and stops monitoring. If
             * {@link AppLockerPreference#isReloadScreenOffEnabled()} is
             * {@code true}, all applications are locked.
             */
            @Override
            public void onScreenOff() {
            	// 如果屏幕关闭时, 该app还在使用中 则恢复为上锁状态
            	removeScreenOff();
            	
            	// Cleared after removeScreenOff has relocked its members, so each deferred app is
            	// relocked once per screen-off.
            	mScreenOffApps.clear();
                if (AppLockService.isRunning(LockApplication.getAppContext())) {
                    stopMonitorThread();
                }
                if (mRelockScreenOff) {
                    lockAll();
                }
            }

        });

		// With short exit off, any pending timers are cancelled and every app is locked now, so
		// nothing stays unlocked from an earlier policy.
		boolean isLockDelay = mAppLockerPreference.isShortExit();
		if (isLockDelay) {
			int relockTime = mAppLockerPreference.getShortExitTimeout();
			// Seconds to milliseconds as a long; e.g. a timeout of 100 gives 100000, the value
			// setRelockTimer treats as "relock at screen off".
			mShortExitMillis = relockTime * 1000L;
		} else {
			removeAllRelockRunnable();
			mShortExitMillis = 0;
		}
        
        // Only on API 21+ with usage-stats access, which is what getTopPackageName needs for its
        // usage-stats fallback.
        if (Build.VERSION.SDK_INT >= 21 && haveMLPermission()) {
        	AlarmManagerUtil.cancelUpdateBroadcast(this);
		}
    }

    

    /**
     * Show the screen that asks the user for password.
     *
     * @param packageName The package name of the locked application.
     */
    private void showLocker(String packageName) {
    	// Launched from the monitor thread, so FLAG_ACTIVITY_NEW_TASK is required when starting an
    	// activity from a service context. The lock screen identifies the app through
    	// EXTRA_PACKAGENAME.
    	LogWrapper.d(TAG, "showLocker, packageName = " + packageName);
    	
		Intent mLockAppIntent = new Intent(getApplicationContext(), LockScreenActivity.class);
		mLockAppIntent.setAction(LockScreenActivity.ACTION_COMPARE);
		mLockAppIntent.addCategory("com.twinone.locker.intent.category.service_start_stop_event");
		mLockAppIntent.putExtra(LockScreenActivity.EXTRA_PACKAGENAME, packageName);
		mLockAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(mLockAppIntent);
    }

    /**
     * Hide the password lock screen.
     */
    private void hideLocker() {
    	LogWrapper.d(TAG, "hideLocker");
    	// Broadcast rather than a direct call; LockScreenActivity is expected to listen for
    	// ACTION_HIDE with this category and close itself.
    	Intent i = new Intent();
        i.setAction(LockScreenActivity.ACTION_HIDE);
        i.addCategory("com.twinone.locker.intent.category.service_start_stop_event");
        sendBroadcast(i);
    }
    
    /**
     * Set a timer that will relock the app.
     *
     * @param packageName The application that shall be relocked.
     */
    private void setRelockTimer(String packageName) {

    	// Unboxes the map value, so the package must be a key of mLockedApps; the monitor thread
    	// checks containsKey before calling.
    	boolean locked = mLockedApps.get(packageName);
    	LogWrapper.d(TAG, "setRelockTimer, packageName = " + packageName 
    			+ ", locked = " + locked);
    	
    	// An app still marked locked was never opened past the lock screen, so nothing needs
    	// rescheduling.
    	if (!locked) {
    		LogWrapper.i(TAG, "mShortExitMillis = " + mShortExitMillis);
    		// 快速退出延时上锁
    		if (mShortExitMillis != 0) {
    			// The 100-second setting defers relocking to onScreenOff, where removeScreenOff
    			// flips these packages back to true. Duplicates are skipped by the contains check.
    			if (mShortExitMillis == 1000 * 100) {
    				if (!mScreenOffApps.contains(packageName)) {
        				mScreenOffApps.add(packageName);
						if(!mLockedApps.containsKey(packageName)){
							mLockedApps.put(packageName, false);
						}

        			}
				} else if (!mUnlockMap.containsKey(packageName)) {
					// The containsKey check keeps only the first timer: leaving the same app again
					// before it fires does not push the deadline back. Example: a 30000 ms delay
					// relocks 30 s after the first exit.
					Runnable r = new RelockRunnable(packageName);
					mHandler.postDelayed(r, mShortExitMillis);
					mUnlockMap.put(packageName, r);
				}
				
			} else {
				// 实时上锁
				lockApp(packageName);
			}
    	}
    }
    
    /**
     * 移除指定退出屏幕关闭时 恢复上锁的app
     */
    private void removeScreenOff() {
    	// Only packages still present in mLockedApps are relocked; packages removed from the
    	// database meanwhile are not put back into the map.
    	for (int i = 0; i < mScreenOffApps.size(); i++) {
    		String packageName = mScreenOffApps.get(i);
    		if (mLockedApps.containsKey(packageName)) {
        		mLockedApps.put(packageName, true);
			}
		}
    }
    
    /**
     * Removes an application from the relock queue.
     *
     * @param packageName The application that should be removed from the
     *            relock queue.
     */
    private void removeRelockTimer(String packageName) {
        // Cancels the pending callback before dropping the entry, so the app is not relocked
        // later.
        if (mUnlockMap.containsKey(packageName)) {
            mHandler.removeCallbacks(mUnlockMap.get(packageName));
            mUnlockMap.remove(packageName);
        }
    }

    /**
     * Lock all applications at once, and remove any relock timers.
     */
    private void removeAllRelockRunnable() {
        // Locks first, so cancelling the timers cannot leave any app in the unlocked state they
        // were waiting to end.
        lockAll();
        
        for (Runnable r : mUnlockMap.values()) {
        	if (r != null) {
        		mHandler.removeCallbacks(r);
        	}
		}
        
        mUnlockMap.clear();
    }

    /** Lock all the Applications, i.e make their values in the map true. */
    private void lockAll() {
    	// Only values change, so iterating while updating through entry.setValue keeps the map's
    	// keys untouched; any exception from the loop is logged and ignored.
    	try {
    		for (Map.Entry<String, Boolean> entry : mLockedApps.entrySet()) {
    			entry.setValue(true);
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * Unlocks an application until it is locked again.
     *
     * @param packageName Application to unlock.
     */
    public void unlockApp(String packageName) {
    	LogWrapper.i(TAG, "unlocking app (packageName=" + packageName + ")");
    	
        // Unknown packages are ignored, so unlocking never adds a new entry to the protected set.
        if (mLockedApps.containsKey(packageName)) {
            mLockedApps.put(packageName, false);
            LogWrapper.i(TAG, "unlockApp --- Boolean = " + mLockedApps.get(packageName));
        }

    }

    /**
     * Locks an application.
     *
     * @param packageName The application that should be locked.
     */
    private void lockApp(String packageName) {
    	LogWrapper.i(TAG, "lock app packageName = " + packageName);

        // Like unlockApp, only flips existing entries; a package dropped from the database by a
        // reload stays unprotected.
        if (mLockedApps.containsKey(packageName)) {
        	LogWrapper.i(TAG, "mLockedApps.containsKey(packageName) = "+mLockedApps.containsKey(packageName));
        	
            mLockedApps.put(packageName, true);
        }
    }
    
    /**
     * 当前Task栈顶的包名,有可能是HOME
     * @return
     */
    private String getTopPackageName() {
    	
    	// Sources are tried in order until one gives a non-empty name: TopActivityUtils, then
    	// getRunningTasks before Lollipop or usage stats on 21+ with permission, then running
    	// processes. Exceptions and OutOfMemoryError yield "".
    	String pkgName = "";
    	try {
    		ComponentName componentName = TopActivityUtils.getTopActivity(this, mActivityManager);
    		if (componentName != null) {
    			pkgName = componentName.getPackageName();
    		}
    		if (TextUtils.isEmpty(pkgName)) {
    			if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        			// Asks for a single task, the one on top, and takes its top activity's
        			// package.
        			pkgName = mActivityManager.getRunningTasks(1).get(0).topActivity.getPackageName();
        		
        		} else if (Build.VERSION.SDK_INT >= 21 && haveMLPermission()) {
        			pkgName = getMLTopPackagename();
        			// getMLTopPackagename returns null on failure; converting it to "" keeps the
        			// later equals calls in the monitor loop working.
        			if (TextUtils.isEmpty(pkgName)) {
    					pkgName = "";
    				}
        		}
			}
    		if (TextUtils.isEmpty(pkgName)) {
    			List<ActivityManager.RunningAppProcessInfo> pis = mActivityManager.getRunningAppProcesses();
    			for (ActivityManager.RunningAppProcessInfo pi : pis) {
					// Last resort: the first foreground process that hosts exactly one package.
					if (pi.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
							&& pi.pkgList.length == 1) {
						// Takes the first match only; a foreground process hosting several
						// packages is skipped because its package cannot be told apart.
						pkgName = pi.pkgList[0];
						break;
					}
				}
    		}
		} catch (Exception e) {
			pkgName = "";
		} catch (OutOfMemoryError oom){
			pkgName = "";
		}

    	return pkgName;
    }

    /**
     * Initiate a status bar notification. The notification can be used as a
     * shortcut.
     */
    private void startNotification() {
    	// Always goes foreground first, even when the user disabled the notification;
    	// HelperService.removeNotification is then asked to remove it.
    	showNormalNotification();

        mShowNotification = mAppLockerPreference.isShowNotificationEnabled();
        if (!mShowNotification) {
			HelperService.removeNotification(this);
		}
    }
    
    /**
     * 显示普通状态栏通知，内容为已加锁App的数量
     */
    private void showNormalNotification() 
    {
    	// Example: 3 locked entries with isInUnstalledEnabled true gives 2, which selects the
    	// plural string; 1 entry with the option on gives 0 and the "nothing locked" text.
    	int count = mAppDbManager.getLockedAppCount();
		if (mAppLockerPreference.isInUnstalledEnabled()) {
			count -= 1;
		}
    	
    	Intent notificationIntent = new Intent(this, MainActivity.class)
    		.setAction(Intent.ACTION_MAIN)
    		.addCategory(Intent.CATEGORY_LAUNCHER)
    		.putExtra("is_notification_open", true)
			.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// FLAG_UPDATE_CURRENT with request code 0 reuses one PendingIntent and refreshes its
		// extras each time the notification is rebuilt.
		PendingIntent pi = PendingIntent.getActivity(this, 0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		
		NotificationCompat.Builder nb = new NotificationCompat.Builder(this);
		
		//通知栏栏目图标-自定义
		RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notification_main);
		
		String content;
		if (count < 1)
		{
			content = getString(R.string.notification_nolock_content);
			remoteViews.setTextViewText(R.id.txt_notification_content, content);
			remoteViews.setImageViewResource(R.id.img_notification_icon_bg,R.color.notification_nolock_color);
		}
		else if (count == 1)
		{
			String sFormat = getString(R.string.notification_lock_content);
			content = String.format(sFormat, count);
			remoteViews.setTextViewText(R.id.txt_notification_content, content);
			remoteViews.setImageViewResource(R.id.img_notification_icon_bg,R.color.main_menu_container);
		}
		else if (count > 1)
		{
			String sFormat = getString(R.string.notification_locks_content);
			content = String.format(sFormat, count);
			remoteViews.setTextViewText(R.id.txt_notification_content, content);
			remoteViews.setImageViewResource(R.id.img_notification_icon_bg,R.color.main_menu_container);
		}

		// Wires or removes the clean button in the shared notification layout (see
		// bindCleanButton).
		bindCleanButton(this, remoteViews, R.id.ll_boost);
		
		nb.setSmallIcon(R.drawable.icon_statusbar);
		nb.setContent(remoteViews);
		nb.setContentIntent(pi);
		nb.setOngoing(true);
		nb.setPriority(Integer.MAX_VALUE);
		nb.setWhen(0);

		// NOTIFICATION_ID is the foreground notification; stopForeground(true) in doStopSelf and
		// onDestroy removes it.
		startForeground(NOTIFICATION_ID, nb.build());
    }

    /**
     * Whether the service is running.
     *
     * @param context
     * @return Whether service is running.
     */
    public static boolean isRunning(Context context) {
    	// Matches any running service whose class name equals this class; exceptions and a missing
    	// ActivityManager both give false.
    	boolean running = false;
		try {
			ActivityManager manager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
			if (manager == null) {
				return false;
			} else {
			    // Integer.MAX_VALUE asks for every running service so the match cannot be cut off
			    // by a list limit.
			    List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
			    for (ActivityManager.RunningServiceInfo service : services) {
					if (AppLockService.class.getName().equals(service.service.getClassName())) {
						running = true;
						break;
					}
				}
			}
		} catch (Exception e) {
			return running;
		}
		return running;
    }
    /**
     * Whether the process name is started with android or system
     * @param processName
     * @return
     */
    public static boolean isSystemAppProcess(String processName)  {
    	 // Prefix match, so "android.process.media" and "system_server" count, while
    	 // "com.android.systemui" does not unless it is in sSystemAppProcess.
    	 return processName.startsWith("android") ||
         processName.startsWith("system") || sSystemAppProcess.contains(processName);
    }

    /**
     * Starts the service.
     *
     * @param context
     */
    public static void start(Context context) {
        // The flag is set before the intent goes out so a monitor thread started by onStartCommand
        // does not see a stale false left by stop().
        mIsLockFlag = true;
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(STOPPED_NOTIFICATION_ID);
        Intent i = new Intent(context, AppLockService.class);
        i.setAction(ACTION_START);
        context.startService(i);
        if (mChangedListener != null) {
        	mChangedListener.onServiceStart();
		}
    }

    /**
     * Stops the service.
     *
     * @param context
     */
    public static void stop(Context context) {
        // Cleared immediately so a running monitor loop stops at its next check even before the
        // service handles ACTION_STOP.
        mIsLockFlag = false;
        Intent i = new Intent(context, AppLockService.class);
        i.setAction(ACTION_STOP);
        context.startService(i);
        if (mChangedListener != null) {
        	mChangedListener.onServiceStop();
		}
        
        // Posted under its own id, so the service's stop (stopForeground) does not take it down;
        // start() removes it. Tapping it broadcasts to OpenServiceReceiver.
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    	// Replaces the static preference object; a running instance reads the new object from then
    	// on.
    	mAppLockerPreference = new AppLockerPreference(LockApplication.getAppContext());
        if (mAppLockerPreference.isShowNotificationEnabled()) {
        	Intent receiverIntent = new Intent(context, OpenServiceReceiver.class);
        	// Flags 0 with request code 0: an existing matching PendingIntent is reused as is.
        	PendingIntent pi = PendingIntent.getBroadcast(context, 0, receiverIntent, 0);
        	
        	String title = context.getString(R.string.notification_service_stop_title);
        	String content = context.getString(R.string.notification_service_stop_content);
        	
        	RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_main);
            remoteViews.setTextViewText(R.id.txt_notification_title, title);
            remoteViews.setTextViewText(R.id.txt_notification_content, content);
            remoteViews.setImageViewResource(R.id.img_notification_icon_bg,R.color.notification_service_stop_color);
            bindCleanButton(context, remoteViews, R.id.ll_boost);
            
        	NotificationCompat.Builder nb = new NotificationCompat.Builder(context);
        	nb.setSmallIcon(R.drawable.ic_notification_enable);
        	nb.setContent(remoteViews);
        	nb.setContentIntent(pi);
        	nb.setOngoing(true);
        	nb.setPriority(Integer.MAX_VALUE);
        	nb.setWhen(0);
        	
        	mNotificationManager.notify(STOPPED_NOTIFICATION_ID, nb.build());
        } else {
        	// cancelAll removes every notification this app posted, including the recommendation
        	// one with id 0.
        	mNotificationManager.cancelAll();
		}
    }

    /**
     * Restart the service
     *
     * @param context
     */
    public static void restart(Context context) {
        // Honoured only if the running instance was explicitly started; otherwise onStartCommand
        // stops it (see forceRestart).
        mIsLockFlag = true;

        Intent i = new Intent(context, AppLockService.class);
        i.setAction(ACTION_RESTART);
        context.startService(i);
    }

    public static void forceRestart(Context context) {
        mIsLockFlag = true;

        Intent i = new Intent(context, AppLockService.class);
        i.setAction(ACTION_RESTART);
        i.putExtra(EXTRA_FORCE_RESTART, true);
        context.startService(i);
    }

    private void doStopSelf() {
        // mAllowDestroy tells onDestroy this stop was requested, so it unregisters the receiver
        // and does not call start().
        mIsLockFlag = false;
        mAllowDestroy = true;
        stopForeground(true);
        stopSelf();
    }

    private void doRestartSelf() {
        mIsLockFlag = true;
        // onDestroy sees mAllowRestart and calls start(), which brings up a new instance that runs
        // the full setup again.
        mAllowRestart = true;
        // No need to stop foreground here, service will restart
        stopSelf();
    }

    private void startMonitorThread() {
        // A thread that has finished (flag cleared, interrupted or exited) cannot be restarted in
        // Java, so it is dropped and replaced.
        if (mThread == null || mThread.getState() == Thread.State.TERMINATED) {
            mThread = null;
        }
        if (mThread == null) {
            mThread = new MonitorTaskThread();
            mThread.start();
        }
    }

    private void stopMonitorThread() {
        mIsLockFlag = false;
        if (mThread != null) {
            // Interrupt wakes the thread from sleep, so run() takes the InterruptedException
            // branch and exits without waiting out the 500 ms.
            mThread.interrupt();
            mThread = null;
        }
    }
    
    /**
     * The thread that constantly polls the activity manager for the running
     * activities.
     */
    private class MonitorTaskThread extends Thread {

        @SuppressWarnings("unused")
		@Override
        public void run() {

            // Each pass: read the top package; on a change, schedule relocking of the previous app
            // and either hide or show the lock screen; then sleep and run the daily recommendation
            // checks. Exceptions other than interruption are logged, and the loop retries after
            // one interval.
            while (mIsLockFlag) {
                try {
                	// The log text is only assembled in this method and not output here.
                	StringBuffer log = new StringBuffer();

                	boolean isOpenAppPermission = ComUtils.isStatAccessPermisionSet(mContext);
                	log.append("isOpenAppPermission = " + isOpenAppPermission);
                	log.append("\n");
                	log.append("已经锁定的包名有：");
                	if (mLockedApps.size() > 0) {
                		for (Map.Entry<String, Boolean> entry : mLockedApps.entrySet()) {
                			String pkg = entry.getKey();
                			log.append("pkg = "+pkg+",value = "+String.valueOf(entry.getValue())+"; ");
						}
                	} else {
                		log.append("0个");
					}
                	log.append("\n");

                	String topPackageName = getTopPackageName();
                	log.append("topPackageName = "+topPackageName+", mLastPackageName = "+mLastPackageName);
                	log.append("\n");

					mBasedSp = BasedSharedPref.getInstance(LockApplication.getAppContext());

                    // Work is done only when the foreground package changes, so an already
                    // unlocked app in front is not re-checked every 500 ms.
                    if (!topPackageName.equals(mLastPackageName)) {
                		
                    	log.append("顶部包名改变为："+topPackageName);
                    	log.append("\n");
                    	
                    	// 上一个包名 与 当前包名不同 且上一个包名为锁定的，重新设置定时上锁（上锁逻辑是setRelockTimer（））
                    	if(mLockedApps.containsKey(mLastPackageName)){
                    		
                    		log.append("上一个包名："+mLastPackageName+" 为被锁定的");
                        	log.append("\n");

                    		// The previous app was protected, so leaving it starts its relock
                    		// policy (immediate, delayed or at screen off).
                    		setRelockTimer(mLastPackageName);
                    		
							/**
							 * 排除本应用自己的界面（如锁屏界面）
							 */
							if(getPackageName().equals(mLastPackageName) || getPackageName().equals(topPackageName)){
								// One side is this app's own screen, e.g. a locked app giving way
								// to LockScreenActivity. Hiding or relaunching the locker then
								// would close or duplicate it, so this pass only records the new
								// top and skips the recommendation checks.
								log.append("getPackageName() = "+getPackageName());
								log.append("未解锁");
	                        	log.append("\n");
									mLastPackageName = topPackageName;

									// 由于打开界面可能没那么快，等待一会再检测顶部包名
									sleep(THREAD_LOOP_TIME);
                              // The extra sleep gives the newly opened screen time to reach the
                              // top before the next comparison.
                              continue;
							}
                    		// 当前包名已被锁定
                    		if (mLockedApps.containsKey(topPackageName)) {
								
								// The new top is another protected app; the lock screen stays and
								// the check below decides whether it must be shown for that
								// package.
								log.append("顶部包名："+topPackageName +" 为被锁定的");
	                        	log.append("\n");
							} else {

							log.append("退出应用");
                        	log.append("\n");
								// The user left a protected app for an unprotected one, so any
								// lock screen still open is told to close.
								hideLocker();
							}
							}

                    	// 当前包名为被锁定的
						if (mLockedApps.containsKey(topPackageName)) {
								
							// Reached both from the branch above and when the previous app was not
							// protected, e.g. going from the launcher straight into a locked app.
							log.append("顶部包名："+topPackageName +" 为被锁定的");
                        	log.append("\n");
                        	
							// true means still locked; false means unlocked earlier and not yet
							// relocked, so the app opens without a prompt.
							boolean locked = mLockedApps.get(topPackageName);
							if (locked) {

	                     		log.append("上锁");
	                        	log.append("\n");

								showLocker(topPackageName);
							} 
                    	}
					}
                	
                	// Recorded before sleeping, so the next pass compares against this package.
                	mLastPackageName = topPackageName;
                	sleep(THREAD_LOOP_TIME);

                    // Both checks run every pass but limit themselves to once per day with their
                    // stored timestamps.
                    notificationLockApp();
                    showLockAppDialog(topPackageName);
                } catch (InterruptedException e) {

                    // Interrupted, stop monitoring
                    Thread.currentThread().interrupt();
                    // Interrupt status is restored before leaving so the state stays visible to
                    // anything that inspects the thread.
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        // Throttles the retry so a failure that repeats every pass cannot spin the
                        // CPU.
                        sleep(THREAD_LOOP_TIME);
                    } catch (InterruptedException ie) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                }

            }

        }
        
    }
    
    /**
     * Posted by setRelockTimer with the short-exit delay; runs on mHandler's thread.
     */
    private class RelockRunnable implements Runnable {
        private final String mPackageName;

        public RelockRunnable(String packageName) {
            this.mPackageName = packageName;
        }

        @Override
        public void run() {
            // Removed before locking so a later exit from the same app can schedule a new timer.
            mUnlockMap.remove(mPackageName);
            lockApp(mPackageName);
        }

    }
    
    private class AppChangeObserver extends ContentObserver {

        public AppChangeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            // Older callback routed to the URI form so both paths reload the same way.
            this.onChange(selfChange, null);
        }
        
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            if (mAppDbManager == null) {
                mAppDbManager = LockAppDbManager.getInstace();
            }
            // Replaces the whole map, so unlock states in the old map are lost, and apps added to
            // or removed from the database take effect immediately.
            mLockedApps = mAppDbManager.getLockedAppsPackageName();
        }
    }
    
    /** Check for required usage stat permissions. */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public boolean haveMLPermission() {
        // Starts true, so an exception while querying AppOpsManager leaves the result true.
        boolean granted = true;
		try {
			PackageManager packageManager = getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
					getPackageName(), 0);
			AppOpsManager appOpsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
			// Checks the usage-stats op for this app's own uid; only MODE_ALLOWED counts as
			// granted.
			int mode = appOpsManager.checkOpNoThrow(
					AppOpsManager.OPSTR_GET_USAGE_STATS, applicationInfo.uid,
					applicationInfo.packageName);
			if (mode != AppOpsManager.MODE_ALLOWED) {
				granted = false;
			}
		} catch (Exception e) {
		}
		return granted;
    }
    
    /**
     * 获取当前栈顶包名
     * @return
     */
    private String getMLTopPackagename() {
    	String topPackageName;
		try {
			class RecentUseComparator implements Comparator<UsageStats> {
				@Override
				public int compare(UsageStats lhs, UsageStats rhs) {
					// Orders by last use, newest first. Example: entries last used at 3000 and
					// 1000 ms sort as 3000 then 1000, so index 0 is the most recent.
					return (lhs.getLastTimeUsed() > rhs.getLastTimeUsed()) ? -1
							: (lhs.getLastTimeUsed() == rhs.getLastTimeUsed()) ? 0
									: 1;
				}
			}

			RecentUseComparator mRecentComp = new RecentUseComparator();
			long ts = System.currentTimeMillis();
			UsageStatsManager mUsageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
			// Looks back only 10 seconds, so only packages used in that window are candidates.
			List<UsageStats> usageStats = mUsageStatsManager.queryUsageStats(
					UsageStatsManager.INTERVAL_BEST, ts - 10000, ts);
			// With no entries and no permission, returns null early. With permission but an empty
			// or null list, the sort or get(0) below throws, and the catch returns null.
			if (usageStats == null || usageStats.size() == 0) {
				if (!haveMLPermission()) {
					topPackageName = null;
					return topPackageName;
				}
			}
			Collections.sort(usageStats, mRecentComp);
			topPackageName = usageStats.get(0).getPackageName();
			if (TextUtils.isEmpty(topPackageName)) {
				topPackageName = null;
			}
		} catch (Exception e) {
			topPackageName = null;
		}
		return topPackageName;
    }
    
    /**
     * 打开推荐加锁的应用时显示对话框，1天一次
     * @param packageName
     */
    private void showLockAppDialog(String packageName) {
    	// Recommended packages are stored as one "#"-separated string, e.g. "a#b#c" gives three
    	// entries.
    	String recommendApp = mBasedSp.getStringPref("RECMMOND_APP", "");
    	String[] recommendApps = recommendApp.split("#");
    	for (int i = 0; i < recommendApps.length; i++) {
    		// Read inside the loop so the timestamp written after one match stops a duplicate
    		// entry (e.g. "a#b#a") from showing the dialog twice if the one-day check then fails.
    		long showDialogTime = mBasedSp.getLongPref("DIALOG_LOCKAPP_LAST_TIME", DEFAULT_PAST_TIME);
    		boolean isShowLockAppDialog = mBasedSp.getBooleanPref("show_lock_app_dialog", false);
			// Without the isEmpty check, "" would split into one empty entry.
			if (isShowLockAppDialog && !recommendApp.isEmpty()) {
				if (recommendApps[i].equals(packageName)&&Utils.pastOneDay(showDialogTime)) {
					mBasedSp.putLongPref("DIALOG_LOCKAPP_LAST_TIME", System.currentTimeMillis());// 记录上次显示对话框的时间
					Intent dialogIntent = new Intent();
					dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					dialogIntent.setClass(this, DialogActivity.class);
					dialogIntent.putExtra("show_protectapp_dialog", true);// 显示锁屏应用对话框
					dialogIntent.putExtra("locking_pkn", SHOW_PROTECTAPP_DIALOG);
					dialogIntent.putExtra("package_name", packageName);
					startActivity(dialogIntent);
				}
			}
		}
    }
    
    private void notificationLockApp(){
    	LogWrapper.d(TAG, "notificationLockApp");
    	try {
    		long showNotificationTime = mBasedSp.getLongPref("NOTIFICATION_LOCKAPP_LAST_TIME", DEFAULT_PAST_TIME);//上次显示推荐给应用的时间
    		// Runs only when nothing is protected, or the single entry is ignored because
    		// isInUnstalledEnabled is true, and Utils.pastOneDay accepts the stored time. The
    		// timestamp is written first, so a failure later still waits another day.
    		if ((mLockedApps.isEmpty()||(mLockedApps.size() == 1&&mAppLockerPreference.isInUnstalledEnabled()))&&Utils.pastOneDay(showNotificationTime)) {// 已锁定的APP为空时
				mBasedSp.putLongPref("NOTIFICATION_LOCKAPP_LAST_TIME", System.currentTimeMillis());
				
				String[] recmmondApps = mBasedSp.getStringPref("RECMMOND_APP", "").split("#");
				
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
				RemoteViews mNotificationViews = new RemoteViews(getPackageName(),R.layout.notification_lockapp);
				
				Bitmap[] bitmap = new Bitmap[]{null, null, null};
				// Icons are filled only when every one of the first N packages resolves; otherwise
				// all slots stay empty. With more than three entries, only the first three are
				// used.
				if (recmmondApps.length >= 3) {
					//判断图标是否存在
					if (getAppIcon(recmmondApps[0])!=null&&getAppIcon(recmmondApps[1])!=null&&getAppIcon(recmmondApps[2])!=null) {
						bitmap[0] = ComUtils.drawableToBitmap(getAppIcon(recmmondApps[0]));// Drawable转为Bitmap
						mNotificationViews.setImageViewBitmap(R.id.notification_lockapp_smallicon_one, bitmap[0]);
						bitmap[1] = ComUtils.drawableToBitmap(getAppIcon(recmmondApps[1]));// Drawable转为Bitmap
						mNotificationViews.setImageViewBitmap(R.id.notification_lockapp_smallicon_two, bitmap[1]);
						bitmap[2] = ComUtils.drawableToBitmap(getAppIcon(recmmondApps[2]));// Drawable转为Bitmap
						mNotificationViews.setImageViewBitmap(R.id.notification_lockapp_smallicon_three, bitmap[2]);
					}
				}else if (2 == recmmondApps.length) {
					if (getAppIcon(recmmondApps[0])!=null&&getAppIcon(recmmondApps[1])!=null) {
						bitmap[0] = ComUtils.drawableToBitmap(getAppIcon(recmmondApps[0]));// Drawable转为Bitmap
						mNotificationViews.setImageViewBitmap(R.id.notification_lockapp_smallicon_one, bitmap[0]);
						bitmap[1] = ComUtils.drawableToBitmap(getAppIcon(recmmondApps[1]));// Drawable转为Bitmap
						mNotificationViews.setImageViewBitmap(R.id.notification_lockapp_smallicon_two, bitmap[1]);
					}
				}else if (1 == recmmondApps.length) {
					if (getAppIcon(recmmondApps[0])!=null) {
						bitmap[0] = ComUtils.drawableToBitmap(getAppIcon(recmmondApps[0]));// Drawable转为Bitmap
						mNotificationViews.setImageViewBitmap(R.id.notification_lockapp_smallicon_one, bitmap[0]);
					}
				}
				
				/**
				 * adjust 推荐加锁状态栏通知显示统计
				 */
				AdjustEvent event = new AdjustEvent("YOUR_ADJUST_EVENT_TOKEN");
				// Reports a tracking event through the Adjust SDK each time this notification is
				// built.
				Adjust.trackEvent(event);

				Intent intent = new Intent(this, ProtectActivity.class);
				intent.putExtra(NOTIFICATION_LOCK_APP, NOTIFICATION_LOCK_APP);
				// Request code 0 with FLAG_UPDATE_CURRENT refreshes the extras of any existing
				// matching PendingIntent.
				PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				mBuilder.setContent(mNotificationViews);
				mBuilder.setPriority(Integer.MAX_VALUE);
				mBuilder.setContentIntent(pendingIntent);
				mBuilder.setSmallIcon(R.drawable.ic_notification_enable);
				// Auto-cancel, unlike the ongoing service notification, so tapping it also
				// dismisses it.
				mBuilder.setAutoCancel(true);
				mBuilder.setWhen(0);
				mBuilder.setColor(getResources().getColor(R.color.main_menu_container));
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				// Id 0 is separate from NOTIFICATION_ID and STOPPED_NOTIFICATION_ID, so it does
				// not replace the service notifications.
				mNotificationManager.notify(0, mBuilder.build());// 发送状态栏通知
			}
    	} catch (Exception e) {
    		e.printStackTrace();
		} catch (OutOfMemoryError oom){
			oom.printStackTrace();
		}
    }
    
    /**
     * Returns null when the package is not installed or loading fails, which notificationLockApp
     * uses to skip the icons.
     */
    private Drawable getAppIcon(String packageName) {
        try {
            PackageManager pm = LockApplication.getAppContext().getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
            if (info != null) {
                return info.loadIcon(pm);
            }
        } catch (Exception e) {
        	e.printStackTrace();
		} catch (OutOfMemoryError e) {
		}
        return null;
    }
    /**
	 * 设置定时加载聚合广告的定时广播，每3小时重复一次
	 */
    private void startAlarmManager() {
    	long time = System.currentTimeMillis();
    	mBasedSp = BasedSharedPref.getInstance(LockApplication.getAppContext());
        
    	Intent polymerAdAlarmReceiverIntent = new Intent("POLYMER_AD_CLOCK");
    	// An immediate broadcast on every service creation, independent of the repeating alarm set
    	// below.
    	sendBroadcast(polymerAdAlarmReceiverIntent);//起动加载聚合广告的广播
    	
    	// The repeating alarm is registered at most once per Utils.pastOneDay period, because the
    	// time is stored after scheduling.
    	boolean isLoadNativeAd = Utils.pastOneDay(mBasedSp.getLongPref("TIME_LOAD_LOCKSCREEN_NATIVE_AD", DEFAULT_PAST_TIME));
		if (isLoadNativeAd) {
			PendingIntent pi = PendingIntent.getBroadcast(this, 0, polymerAdAlarmReceiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(time);
			// First trigger is 3 hours (10,800,000 ms) from now; the same value is the repeat
			// interval.
			calendar.add(Calendar.MILLISECOND, MS_POLYMER_AD_ALARM);

			AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
			// RTC_WAKEUP wakes the device at each trigger. Using the same request code and action
			// replaces a previously scheduled alarm rather than adding another.
			am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), MS_POLYMER_AD_ALARM, pi);
			mBasedSp.putLongPref("TIME_LOAD_LOCKSCREEN_NATIVE_AD", time);
		}
	}
    
	private static void bindCleanButton(Context context, RemoteViews remoteViews, int id) {
		// On MIUI, as reported by MIUIHelper.isMiui(), the container's children are removed so no
		// clean button appears; elsewhere a tap broadcasts APPLOCK_ACTION_CLEAN_MOBILE.
		if (MIUIHelper.isMiui()) {
			remoteViews.removeAllViews(id);
		} else {
			Intent intent = new Intent("APPLOCK_ACTION_CLEAN_MOBILE");
			// Request code 1 with FLAG_UPDATE_CURRENT, so the running notification and the
			// stopped-service notification reuse the same broadcast PendingIntent.
			PendingIntent pd = PendingIntent.getBroadcast(context, 1, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(id, pd);
		}
	}
}
