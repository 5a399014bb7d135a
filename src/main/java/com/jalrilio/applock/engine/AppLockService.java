/*
 * Keeps a per-package locked/unlocked map for the protected apps and turns app exits into
 * immediate or delayed relocks. It also holds a foreground notification and runs a monitor thread
 * that inspects the foreground package. A start intent runs initialize() once per instance and
 * then starts the monitor thread. setupEnvironment() must come first, because it creates the
 * settings, handler and observer that later steps read. lockedApps, pendingLocks and
 * pendingUnlocks are the shared state touched by scheduleLock, lockApp, unlockApp and the relock
 * helpers. onDestroy starts the service again unless stopSelfCompletely() set stopRequested first.
 */
package com.jalrilio.applock.engine;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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
import com.jalrilio.applock.data.LockManager;
import com.jalrilio.applock.prefs.AppPrefs;
import com.jalrilio.applock.util.AppLog;
import com.jalrilio.applock.util.IconUtils;
import com.jalrilio.applock.util.ServiceUtils;
import com.jalrilio.applock.receiver.OpenServiceReceiver;
import com.jalrilio.applock.setting.SettingsStore;
import com.jalrilio.applock.ui.activity.DiallogActivity;
import com.jalrilio.applock.ui.activity.LockScreenActivity;
import com.jalrilio.applock.ui.activity.MainActivity;
import com.jalrilio.applock.ui.activity.ProtectActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * The lint suppression covers newer platform calls; the usage-stats paths shown here are entered
 * only behind SDK_INT checks for LOLLIPOP_MR1.
 */
@SuppressLint("NewApi")
public class AppLockService extends Service {

	// 服务是否正在运行
	static boolean running = true;

	// 锁定应用数据监听
	private LockObserver contentObserver;

	/**
	 * Assigned in setupEnvironment and read only by getForegroundPackage, so it is null until the
	 * first start intent has been handled.
	 */
	private ActivityManager activityManager;

	/**
	 * 被锁定的应用列表
	 * package:locked
	 */
	Map lockedApps = new HashMap();

	/**
	 * Maps a package to the DelayedLock runnable posted on handler; a present key means a relock
	 * is already scheduled, which keeps scheduleLock from posting it twice.
	 */
	Map pendingLocks = new HashMap();
	/**
	 * Packages left unlocked in the 100-second short-exit mode; markAllLocked flips them back to
	 * locked in lockedApps.
	 */
	List pendingUnlocks = new ArrayList();

	private static ArrayList pendingPackages = new ArrayList();

	/** 应用监听线程 */
	private Thread monitorThread;

	String lastPackage;

	LockManager lockManager;

	// Prefs
	AppPrefs prefs;

	/**
	 * Set by restartSelf so that onDestroy sends a fresh start intent; onDestroy then resets it.
	 */
	private boolean restartRequested;
	/**
	 * Set by stopSelfCompletely so that onDestroy does not treat the shutdown as an unexpected
	 * kill and restart.
	 */
	private boolean stopRequested;
	/**
	 * Makes initialize() run once per service instance; later start intents only restart the
	 * monitor thread.
	 */
	private boolean explicitStarted;

	private boolean shortExitEnabled;
	/**
	 * Relock delay in milliseconds, derived from seconds with 1000L so the product stays a long;
	 * for example, 30 s gives 30000, and 0 means lock at once.
	 */
	private long shortExitMillis;

	private SettingsStore settings;
	private AppWatcher appWatcher;
	/**
	 * Created inside setupEnvironment on the thread handling onStartCommand, so posted DelayedLock
	 * runnables run on that thread.
	 */
	private Handler handler;

	/**
	 * Static, so one listener is shared by every instance and by the static start/stop helpers.
	 */
	private static LockListener listener;

	boolean autoStartEnabled;
	/**
	 * Built once and reused; each launchLockScreen call overwrites the package extra on this same
	 * object.
	 */
	private Intent lockScreenIntent;
	/**
	 * Copied from settings; onDestroy calls stopForeground only when it is true.
	 */
	private boolean foregroundShown;

	// 留存推荐通知
	int recommendDay;
	private ApplicationInfo appInfo;
	private PackageManager packageManager;

	@Override
	public void onCreate() {
		super.onCreate();
		AppLog.log("AppLockService", "onCreate");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		AppLog.log("AppLockService", "onStartCommand");

		// A null intent is what the system delivers when it recreates a sticky service, so it is
		// handled the same as an explicit start.
		if (intent == null
				|| ("com.nbt.solo.applocker.intent.action.start_lock_service"
						.equals(intent.getAction()))) {
			AppLog.log("AppLockService", "onStartCommand"
					+ " --- mExplicitStarted = " + explicitStarted);

			if (!explicitStarted) {
				if (!initialize()) {
					stopSelfCompletely();
					return START_NOT_STICKY;
				}

				explicitStarted = true;
			}
			// 启动监听线程
			startMonitorThread2();

		} else if ("com.nbt.solo.applocker.intent.action.restart_lock_service"
				.equals(intent.getAction())) {

			// A restart is honoured only for an instance that has already initialised, or when the
			// force extra is set; otherwise the service shuts down.
			if (explicitStarted
					|| intent.getBooleanExtra("com.nbt.solo.applocker.intent.extra.force_restart", false)) {
				restartSelf();
			} else {
				stopSelfCompletely();
			}
		} else if ("com.nbt.solo.applocker.intent.action.stop_lock_service"
				.equals(intent.getAction())) {

			stopSelfCompletely();
		}

		// Every path except the failed-initialisation branch asks to be kept sticky.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		AppLog.log("AppLockService", "onBind");
		return new ServiceBinder(this);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		AppLog.log("AppLockService", "onUnbind");
		return super.onUnbind(intent);
	}

	@Override
	public void onRebind(Intent intent) {
		AppLog.log("AppLockService", "onRebind");
		super.onRebind(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AppLog.log("AppLockService", "onDestroy");

		if (contentObserver != null) {
			getContentResolver().unregisterContentObserver(contentObserver);
		}
		pendingUnlocks.clear();
		lockedApps.clear();
		pendingLocks.clear();

		contentObserver = null;
		running = false;
		autoStartEnabled = false;

		// Also clears the static running flag, which the static helpers and other code share.
		stopMonitorThread2();

		if (appWatcher != null) {
			appWatcher.release();
		}

		if (foregroundShown) {

			stopForeground(true);
		}

		// Either branch calls start(this), which posts a new start intent and brings up a fresh
		// instance; only an explicit stop skips it.
		if (restartRequested) {

			start(this);
			restartRequested = false;
		} else {
			if (!stopRequested) {

				// uh-oh, we've been killed!
				// Restart ourselves
				start(this);
			}
			stopRequested = false;
		}
	}

	/** Perform all initialization needed */
	private boolean initialize() {

		// Order matters: startNotificationService reads settings, which setupEnvironment creates.
		setupEnvironment();

		startNotificationService();

		return true;
	}

	/** Initiales state listener and locked apps */
	private void setupEnvironment() {

		// 观察锁定应用数据
		contentObserver = new LockObserver(this, new Handler());
		// Descendant notifications are enabled (true), so changes under any child URI reach
		// LockObserver on the handler passed in.
		getContentResolver()
				.registerContentObserver(Uri
						.parse("content://com.jalrilio.mobilesafe.applock"), true,
						contentObserver);

		activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

		lockManager = LockManager.getInstance();
		lockManager.init(this);
		// Replaces the empty initial map with the manager's map, so the lock/unlock calls below
		// operate on that object.
		lockedApps = lockManager.getLockedApps();
		prefs = new AppPrefs(LockApplication.getInstance());

		running = true;

		// Create intent to for lockscreen
		lockScreenIntent = new Intent(this, LockScreenActivity.class);
		lockScreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		settings = new SettingsStore(LockApplication.getInstance());
		appWatcher = new AppWatcher(this);
		appWatcher.setCallback(new WatcherCallback(this));

		// handler must exist before cancelPendingLocks runs below, because that method calls
		// handler.removeCallbacks for each pending entry.
		handler = new Handler();
		shortExitEnabled = settings.isShortExitEnabled();
		if (shortExitEnabled) {
			shortExitMillis = settings.getShortExitSeconds() * 1000L;
		} else {
			// With short exit off, this locks every app and drops any queued delayed relocks.
			cancelPendingLocks();
			shortExitMillis = 0;
		}

		// 自启动
		autoStartEnabled = settings.isAutoStartEnabled();

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && hasUsageAccess()){
			ServiceUtils.handleUsageAccess(this);
		}
	}

	/** Starts the lock screen activity */
	private void launchLockScreen(String pkg) {
		// Send action and category for the lock screen
		lockScreenIntent.setAction(LockScreenActivity.ACTION_LOCK);
		// The same category is used by sendStateBroadcast.
		lockScreenIntent.addCategory("com.twinone.locker.intent.category.service_start_stop_event");

		// Pass the package name to lock
		lockScreenIntent.putExtra(LockScreenActivity.EXTRA_PACKAGE_NAME, pkg);

		// Combined with NEW_TASK from the setup step, this clears any existing lock-screen task
		// before the new one starts.
		lockScreenIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

		startActivity(lockScreenIntent);

	}

	/**
	 * Broadcasts ACTION_SERVICE_STATE with the service category; it carries no extras.
	 */
	final void sendStateBroadcast() {
		Intent i = new Intent();
		i.setAction(LockScreenActivity.ACTION_SERVICE_STATE);
		i.addCategory("com.twinone.locker.intent.category.service_start_stop_event");
		sendBroadcast(i);
	}

	/**
	 * Callers must pass a package that is a key in lockedApps, since the null from a missing key
	 * cannot be unboxed. An exactly 100000 ms delay keeps the app unlocked until markAllLocked
	 * runs. Any other nonzero delay posts a DelayedLock; for example, 30000 relocks after 30 s,
	 * and a repeat call while it is pending does nothing.
	 */
	private void scheduleLock(String packageName) {
		if ((Boolean) lockedApps.get(packageName))
			return;

		AppLog.log("AppLockService", "mShortExitMillis = " + shortExitMillis);
		if (shortExitMillis != 0) {
			if (shortExitMillis == 100 * 1000) {
				if (!pendingUnlocks.contains(packageName)) {
					// This is the range that we use to mark the packages as
					// shortly locked
					pendingUnlocks.add(packageName);
					if (!lockedApps.containsKey(packageName)) {
						lockedApps.put(packageName, false);
					}
				}
			} else {
				if (!pendingLocks.containsKey(packageName)) {
					Runnable r = new DelayedLock(this, packageName);
					handler.postDelayed(r, shortExitMillis);
					pendingLocks.put(packageName, r);
				}
			}
		} else {
			lockApp(packageName);
		}
	}

	/** Marks all the shortly locked apps as locked */
	final void markAllLocked() {
		// Entries are not removed from pendingUnlocks here, so scheduleLock's contains check keeps
		// them from being added again.
		for (int i = 0; i < pendingUnlocks.size(); i++) {
			String pkg = (String) pendingUnlocks.get(i);
			if (lockedApps.containsKey(pkg)) {
				lockedApps.put(pkg, true);
			}
		}
	}

	/**
	 * Locks everything before removing the runnables, so no app is left unlocked while waiting for
	 * a relock that will never run.
	 */
	private void cancelPendingLocks() {
		lockAllApps();
		for (Object pending : pendingLocks.values()) {
			Runnable r = (Runnable) pending;
			if (r != null) {
				handler.removeCallbacks(r);
			}
		}
		pendingLocks.clear();
	}

	final void lockAllApps() {

		// setValue writes through to lockedApps; the raw map is read as String-to-Boolean entries.
		Set<Map.Entry<String, Boolean>> sets = lockedApps.entrySet();
		for (Map.Entry<String, Boolean> entry : sets) {
			entry.setValue(true);
		}
	}

	/**
	 * Only packages already in the map change; unknown names are ignored, so the tracked set stays
	 * whatever LockManager supplied.
	 */
	public void unlockApp(String packageName) {

		AppLog.log("AppLockService", "unlocking app (packageName=" + packageName
				+ ")");

		if (lockedApps.containsKey(packageName)) {

			lockedApps.put(packageName, false);
			AppLog.log("AppLockService",
					"unlockApp --- Boolean = " + lockedApps.get(packageName));
		}

	}

	/**
	 * Like unlockApp, this ignores packages that are not already keys.
	 */
	void lockApp(String packageName) {
		AppLog.log("AppLockService", "lock app (packageName=" + packageName + ")");
		if (lockedApps.containsKey(packageName)) {
			lockedApps.put(packageName, true);
		}
	}

	/**
	 * @return The package of the foreground application, including system apps.
	 *         If for some reason we couldn't get the package, we return an
	 *         empty string.
	 */
	final String getForegroundPackage() {

		// The method picks one of three strategies by API level. Before Lollipop it reads the top
		// task. From LOLLIPOP_MR1 with usage access it uses the most recently used package.
		// Otherwise it falls back to the foreground process list.
		String pkg = "";
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				ActivityManager.RunningTaskInfo taskInfo = activityManager
						.getRunningTasks(1).get(0);
				pkg = taskInfo.topActivity.getPackageName();
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1
					&& hasUsageAccess()) {

				pkg = getLastUsedPackage();

				if (TextUtils.isEmpty(pkg)) {
					pkg = "";
				}

			} else {

				// Takes the first foreground process that hosts exactly one package;
				// shared-process entries are skipped, and if none match, pkg stays "".
				List<ActivityManager.RunningAppProcessInfo> appList = activityManager.getRunningAppProcesses();
				for (ActivityManager.RunningAppProcessInfo app : appList)
				{
					if (app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
							&& app.pkgList.length == 1)
					{
						pkg = app.pkgList[0];
						break;
					}
				}
			}

		} catch (Exception e) {
			// Any failure, including an empty task list on get(0), yields "" rather than
			// propagating.
			return "";
		}

		return pkg;
	}

	/**
	 * showNotification always enters the foreground; when the foreground setting is off,
	 * HelperService is started as well.
	 */
	private void startNotificationService() {
		showNotification();

		foregroundShown = settings.isForegroundEnabled();
		if (!foregroundShown) {
			HelperService.start(this);
		}
	}

	/** Creates and shows the notification */
	private void showNotification() {
		AppLog.log("AppLockService", "showNotification");
		buildNotification();
	}
	
	
    // 通知栏组件
    private void buildNotification() {

        if (settings.isNotificationEnabled()) {

        }

        // Creates an explicit intent for an Activity in your app
        Intent resultIntent = new Intent(this, MainActivity.class);
        resultIntent.setAction(Intent.ACTION_MAIN);
        resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resultIntent.putExtra("is_notification_open", true); // 标记Activity从通知栏启动
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // With request code 0 and FLAG_UPDATE_CURRENT, an existing matching PendingIntent gets
        // these extras instead of creating a new one.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        String title = getString(R.string.app_name);
        String sub = isServiceRunning(this) ? getString(R.string.service_running) : getString(R.string.lock_service_fix);

        NotificationCompat.Builder nbuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.icon_statusbar).setContentTitle(title)
                .setContentText(sub).setContentIntent(resultPendingIntent).setOngoing(true)
                .setPriority(Integer.MAX_VALUE).setWhen(0);
        Notification notification = nbuilder.build();

        // stop() posts its enable prompt under this same notification id, so it takes the place of
        // this ongoing notification.
        startForeground(-1412615611, notification);
    }

    /**
     * Scans every running service the system reports and matches on this class's fully qualified
     * name.
     */
    public static boolean isServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (AppLockService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

	/**
	 * Sets the static flag and notifies the listener right after startService returns, before the
	 * service has handled the intent.
	 */
	public static void start(Context ctx) {
		AppLog.log("AppLockService", "start");
		running = true;
		Intent startIntent = new Intent(ctx, AppLockService.class);
		startIntent
				.setAction("com.nbt.solo.applocker.intent.action.start_lock_service");

		ctx.startService(startIntent);
		if (listener != null) {
			listener.onServiceStarted();
		}
	}

	/** Calls startService with actionStop */
	public static void stop(Context ctx) {
		AppLog.log("AppLockService", "stop");
		running = false;
		Intent startIntent = new Intent(ctx, AppLockService.class);
		startIntent
				.setAction("com.nbt.solo.applocker.intent.action.stop_lock_service");

		ctx.startService(startIntent);
		if (listener != null) {
			listener.onServiceStopped();
		}

		Intent intent = new Intent(ctx, OpenServiceReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, 0,
				intent, 0);
		String title = ctx.getString(R.string.notification_enable_title);
		String subtitle = ctx.getString(R.string.notification_enable_content);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				ctx).setSmallIcon(R.drawable.ic_notification_enable)
				.setContentTitle(title).setContentText(subtitle)
				.setContentIntent(pendingIntent).setAutoCancel(true)
				.setPriority(Integer.MAX_VALUE).setWhen(0);

		Notification nf = builder.build();

		NotificationManager nm = (NotificationManager) ctx
				.getSystemService(Service.NOTIFICATION_SERVICE);

		nm.notify(-1412615611, nf);
	}

	/**
	 * Handled by onStartCommand's restart branch; unlike start and stop, it does not notify the
	 * listener.
	 */
	public static void restart(Context ctx) {
		AppLog.log("AppLockService", "restart");
		running = true;
		Intent startIntent = new Intent(ctx, AppLockService.class);
		startIntent
				.setAction("com.nbt.solo.applocker.intent.action.restart_lock_service");
		

		ctx.startService(startIntent);
	}

	/** Stops this service */
	private void stopSelfCompletely() {
		AppLog.log("AppLockService", "doStopSelf");
		running = false;
		// Must be set before stopSelf so that onDestroy sees it and skips the automatic restart.
		stopRequested = true;
		stopForeground(true);
		stopSelf();
	}

	/** Restarts the service */
	private void restartSelf() {

		AppLog.log("AppLockService", "doRestartSelf");
		running = true;
		// onDestroy reads this flag to call start() again after the instance is torn down.
		restartRequested = true;
		stopSelf();
	}

	public void setListener(LockListener listener) {
		// Writes the static field through an instance, replacing the listener for all instances.
		this.listener = listener;
	}

	/** 启动线程,监听应用切换. */

	final void startMonitorThread2() {

		AppLog.log("AppLockService", "startMonitorThread()");
		// A new thread is created when the field is null or the old thread has terminated;
		// stopMonitorThread2 nulls it after interrupting.
		if (monitorThread != null
				&& monitorThread.getState() != Thread.State.TERMINATED) {

			AppLog.log("AppLockService", "startMonitorThread --- return");

		} else {
			AppLog.log("AppLockService", "startMonitorThread --- start");
			monitorThread = new MonitorThread(this);

			monitorThread.start();
		}
	}

	/**
	 * 停止监听线程.
	 */
	final void stopMonitorThread2() {

		AppLog.log("AppLockService", "stopMonitorThread()");

		// The shared flag is cleared before the interrupt.
		running = false;

		if (monitorThread != null) {

			monitorThread.interrupt();
			monitorThread = null;
		}

	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
	public boolean hasUsageAccess() {
		// Access is judged by whether daily stats from time 0 to now are non-empty; an empty list
		// reads as not granted.
		UsageStatsManager usageStatsManager = (UsageStatsManager) this
				.getSystemService(Context.USAGE_STATS_SERVICE);

		List<UsageStats> queryUsageStatsList = usageStatsManager
				.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, 0,
						System.currentTimeMillis());

		if (queryUsageStatsList.isEmpty()) {
			return false;
		}

		return true;

	}

	private String getLastUsedPackage() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
			UsageStatsManager usageStatsManager = (UsageStatsManager) this.getSystemService("usagestats");

			long endTime = System.currentTimeMillis();
			// The query covers only the last 60000 ms, so with no app used in the past minute the
			// method returns null.
			long beginTime = endTime - 60000;
			List<UsageStats> usageStatses = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST,
					beginTime, endTime);
			if (usageStatses != null) {
				// Keys are lastTimeUsed, so lastKey is the most recent use; equal timestamps keep
				// the entry seen last.
				SortedMap<Long, UsageStats> treeMap = new TreeMap<>();
				for (UsageStats usageStats : usageStatses) {
					treeMap.put(usageStats.getLastTimeUsed(), usageStats);
				}
				if (treeMap != null && !treeMap.isEmpty()) {
					return treeMap.get(treeMap.lastKey()).getPackageName();
				}
			}
		}
		return null;
	}
	
	// 推荐锁定应用的对话框
	final void showProtectDialog(String packageName){
		// The defaults and the zero case both map to 24. The dialog opens only when recommendDay
		// equals the stored hour minus one; for example, recommendDay 9 with stored 10 matches.
		// The current HOUR_OF_DAY is then saved.
		int lastTime = prefs.getInt("DIALOG_LOCKAPP_LAST_DAY", 8);
		String recommend = prefs.getString("RECMMOND_APP", "");
		String[] recommendApp = recommend.split("#");
		if (lastTime == 0 || recommendDay == 0) {
			lastTime = 24;
			recommendDay = 24;
		}

		for (int i = 0; i < recommendApp.length; i++) {
			// Splitting "" yields one empty element, so this guard stops an empty list from
			// matching.
			if (!recommend.isEmpty()) {
				if (recommendApp[i].equals(packageName)) {
					if (recommendDay == lastTime - 1) {
						int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
						prefs.putInt("DIALOG_LOCKAPP_LAST_DAY", hour);
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setClass(this, DiallogActivity.class);
						intent.putExtra("show_protectapp_dialog", true);
						intent.putExtra("locking_pkn", "SHOW_PROTECTAPP_DIALOG");
						intent.putExtra("package_name", packageName);
						startActivity(intent);
					}
				}
			}
		}
	}
	
	/**
	 * 推荐锁定应用的通知
	 */
	final void showRecommendNotification() {

		// Works like showProtectDialog, except that the stored hour is decremented before the
		// compare. It fires only while lockedApps is empty.
		int lastHour = prefs.getInt("NOTIFICATION_LOCKAPP_LAST_DAY", 8);
		String recommend = prefs.getString("RECMMOND_APP", "");
		String[] recommendApp = recommend.split("#");

		if (lastHour == 0 || recommendDay == 0) {
			lastHour = 24;
			recommendDay = 24;
		}
		lastHour--;
		if (lockedApps.isEmpty()) {
			if (recommendDay == lastHour) {
				int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
				prefs.putInt("NOTIFICATION_LOCKAPP_LAST_DAY", hour);
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
						this);

				RemoteViews remoteViews = new RemoteViews(getPackageName(),
						R.layout.notification_lockapp);
				Bitmap bitmapsmall[] = new Bitmap[3];

				// For three or more names, only the first three are shown, and only when all of
				// their icons resolve; any missing icon leaves every slot empty.
				if (recommendApp.length >= 3) {
					if (loadAppIcon(recommendApp[0]) != null
							&& loadAppIcon(recommendApp[1]) != null
							&& loadAppIcon(recommendApp[2]) != null) {
						bitmapsmall[0] = IconUtils
								.drawableToBitmap(loadAppIcon(recommendApp[0]));
						remoteViews.setImageViewBitmap(
								R.id.notification_lockapp_smallicon_one,
								bitmapsmall[0]);

						bitmapsmall[1] = IconUtils
								.drawableToBitmap(loadAppIcon(recommendApp[1]));
						remoteViews.setImageViewBitmap(
								R.id.notification_lockapp_smallicon_two,
								bitmapsmall[1]);

						bitmapsmall[2] = IconUtils
								.drawableToBitmap(loadAppIcon(recommendApp[2]));
						remoteViews.setImageViewBitmap(
								R.id.notification_lockapp_smallicon_three,
								bitmapsmall[2]);
					}
				} else if (2 == recommendApp.length) {
					if (loadAppIcon(recommendApp[0]) != null
							&& loadAppIcon(recommendApp[1]) != null) {
						bitmapsmall[0] = IconUtils
								.drawableToBitmap(loadAppIcon(recommendApp[0]));
						remoteViews.setImageViewBitmap(
								R.id.notification_lockapp_smallicon_one,
								bitmapsmall[0]);
						bitmapsmall[1] = IconUtils
								.drawableToBitmap(loadAppIcon(recommendApp[1]));
						remoteViews.setImageViewBitmap(
								R.id.notification_lockapp_smallicon_two,
								bitmapsmall[1]);
					}
				} else if (1 == recommendApp.length) {

					if (loadAppIcon(recommendApp[0]) != null) {
						bitmapsmall[0] = IconUtils
								.drawableToBitmap(loadAppIcon(recommendApp[0]));
						remoteViews.setImageViewBitmap(
								R.id.notification_lockapp_smallicon_one,
								bitmapsmall[0]);
					}
				}

				Adjust.trackEvent(new AdjustEvent("YOUR_ADJUST_EVENT_TOKEN"));

				// Tapping opens ProtectActivity with the marker extra; request code 0 and
				// FLAG_UPDATE_CURRENT reuse a matching PendingIntent.
				Intent notificationintent = new Intent(this, ProtectActivity.class);
				notificationintent.putExtra("NOTIFICATION_LOCK_APP", "NOTIFICATION_LOCK_APP");
				PendingIntent pendingintent = PendingIntent.getActivity(this, 0,
						notificationintent, PendingIntent.FLAG_UPDATE_CURRENT);

				/** 设置自定义View到通知中 */
				mBuilder.setContent(remoteViews);
				mBuilder.setPriority(Integer.MAX_VALUE);
				mBuilder.setContentIntent(pendingintent);
				mBuilder.setSmallIcon(R.drawable.ic_notification_enable);
				mBuilder.setAutoCancel(true);
				mBuilder.setWhen(0);
				((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
						.notify(0, mBuilder.build());// 创建通知
			}
		}
	}
	
	/**
	 * Returns null when the package is not installed. It also overwrites the packageManager and
	 * appInfo fields on each call. The callers above load each icon twice, once to check and once
	 * to convert.
	 */
	private Drawable loadAppIcon (String pkg){

		packageManager = LockApplication.getInstance().getPackageManager();
		Drawable appIcon = null;
		try {
			appInfo = packageManager.getApplicationInfo(pkg, PackageManager.GET_META_DATA);
			if (appInfo != null) {
				appIcon = appInfo.loadIcon(packageManager);
			}
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appIcon;
	}
}
