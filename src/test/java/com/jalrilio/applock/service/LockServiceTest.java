/*
 * Runs the lock service under Robolectric, feeding usage events through the usage-stats shadow,
 * and checks when the monitor starts the lock screen and when it sends hides. It also covers
 * start, stop, restart and the notifications. startService starts the service the way the app does
 * and then builds it from the queued intent, and toFront adds the foreground events the monitor
 * reads. Because the monitor works on its own thread, the helpers poll in real 50 ms sleeps, while
 * the relock time is passed by advancing the main looper. tearDown destroys the service unless a
 * test already did so and set the field to null.
 */
package com.jalrilio.applock.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.os.Looper;

import com.jalrilio.applock.FreshStores;
import com.jalrilio.applock.db.LockAppDbManager;
import com.jalrilio.applock.sharedpref.AppLockerPreference;
import com.jalrilio.applock.ui.activity.lockscreen.LockScreenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowUsageStatsManager.EventBuilder;

import java.time.Duration;

/** Jobs 5, 6 and 7: the provider, the monitor and lock screen, start/stop and the notification. */
@RunWith(RobolectricTestRunner.class)
public class LockServiceTest {

    @Rule
    public final FreshStores stores = new FreshStores();
    private Application app;
    private ServiceController<AppLockService> service;
    /**
     * Counter added to event timestamps so each event is one millisecond later than the one
     * before, even when two are built in the same millisecond.
     */
    private long tick;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Cleared so that startService and the later checks read only the starts made by this
        // test.
        shadowOf(app).clearStartedServices();
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
    }

    private ServiceController<AppLockService> startService() {
        // start only queues a start intent here; that intent is checked and then used to build and
        // start the service as the system would.
        AppLockService.start(app);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AppLockService.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(AppLockService.class, started).create().startCommand(0, 1);
    }

    /** Brings an app to the front the way the usage events report it. */
    private void toFront(String pkg) {
        UsageStatsManager usm = app.getSystemService(UsageStatsManager.class);
        // Timestamps fall within the last second as now - 1000 + tick, for example now - 999 ms
        // and then now - 998 ms for the first two events, so the newest event names the front app.
        shadowOf(usm).addEvent(EventBuilder.buildEvent().setPackage(pkg).setClass(pkg + ".Main")
                .setTimeStamp(System.currentTimeMillis() - 1000 + ++tick)
                .setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
    }

    /** The next activity the monitor thread starts, waiting up to the given number of 50 ms steps. */
    private Intent nextActivity(int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            // Real sleep rather than looper time, because the monitor thread starts the activity
            // on its own schedule.
            Thread.sleep(50);
        }
        return null;
    }

    /** Nothing is started over three of the monitor's 500 ms ticks. */
    private void assertNoLock() throws InterruptedException {
        assertNull(nextActivity(30));
    }

    private void assertLockFor(String pkg) throws InterruptedException {
        // Waits up to 100 steps, about 5 s; the lock intent must carry ACTION_COMPARE and the
        // locked package.
        Intent lock = nextActivity(100);
        assertNotNull("lock screen for " + pkg, lock);
        assertEquals(LockScreenActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals(LockScreenActivity.ACTION_COMPARE, lock.getAction());
        assertEquals(pkg, lock.getStringExtra(LockScreenActivity.EXTRA_PACKAGENAME));
    }

    /** Waits until the monitor has sent its n-th hide (it does on leaving a locked app). */
    private void awaitHides(int n) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            int hides = 0;
            // Counts every ACTION_HIDE broadcast sent so far, so n is cumulative across the test;
            // the second time a locked app is left, the caller waits for 2.
            for (Intent b : shadowOf(app).getBroadcastIntents()) {
                if (LockScreenActivity.ACTION_HIDE.equals(b.getAction())) {
                    hides++;
                }
            }
            if (hides >= n) {
                return;
            }
            Thread.sleep(50);
        }
        fail("no hide");
    }

    private void unlock(String pkg) {
        // onBind returns the service's local binder, and the unlock goes through the service
        // instance it exposes.
        AppLockService.LocalBinder binder = (AppLockService.LocalBinder) service.get().onBind(null);
        binder.getInstance().unlockApp(pkg);
    }

    @Test
    public void providerLockReloadsServiceAndLockScreenComesUpUntilUnlocked() throws Exception {
        service = startService();
        toFront("com.y");
        // Sleeps longer than one 500 ms monitor tick so com.y is seen as the front app before the
        // lock list changes.
        Thread.sleep(600);

        LockAppDbManager db = LockAppDbManager.getInstace();
        db.insertApp(app, "com.x");
        // The insert goes through the database manager; idling the main looper lets its change
        // reach the running service before com.x comes to the front.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(db.getAllLockAppPackageName().contains("com.x"));

        toFront("com.x");
        assertLockFor("com.x");

        unlock("com.x");
        toFront("com.y");
        // Leaving the unlocked app sends a hide. Without short exit, coming back afterwards locks
        // again, as checked next.
        awaitHides(1);
        assertNoLock();

        toFront("com.x");
        assertLockFor("com.x");

        // After the delete has reached the service, coming back to com.x starts nothing.
        db.deleteApp(app, "com.x");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(db.getAllLockAppPackageName().contains("com.x"));
        toFront("com.y");
        Thread.sleep(600);
        toFront("com.x");
        assertNoLock();
    }

    @Test
    public void switchingStraightToAnotherLockedAppLocksIt() throws Exception {
        // Both apps are locked before the service starts, so its first load already holds them.
        LockAppDbManager.getInstace().insertApp(app, "com.x");
        LockAppDbManager.getInstace().insertApp(app, "com.z");
        service = startService();

        toFront("com.x");
        assertLockFor("com.x");
        unlock("com.x");
        // Switching from the unlocked com.x straight to com.z still brings up the lock screen for
        // com.z.
        toFront("com.z");
        assertLockFor("com.z");
    }

    @Test
    public void shortExitKeepsAppUnlockedUntilTheRelockTime() throws Exception {
        AppLockerPreference pref = new AppLockerPreference(app);
        pref.saveShortExit(true);
        // 60 is the relock time; advancing the main looper 60 s below is enough to pass it.
        pref.saveShortExitTime(60);
        LockAppDbManager.getInstace().insertApp(app, "com.x");
        service = startService();

        toFront("com.x");
        assertLockFor("com.x");
        unlock("com.x");
        toFront("com.y");
        awaitHides(1);
        toFront("com.x");
        // Coming back within the relock time keeps the app unlocked.
        assertNoLock();

        toFront("com.y");
        awaitHides(2);
        // Advances the main looper by the saved relock time, after which bringing com.x to the
        // front locks it again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        toFront("com.x");
        assertLockFor("com.x");
    }

    @Test
    public void startStopAndTheNotification() throws Exception {
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        service = startService();
        // The running notification is posted on start and carries the ongoing flag.
        Notification running = shadowOf(nm).getNotification(AppLockService.NOTIFICATION_ID);
        assertNotNull(running);
        assertTrue((running.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // stop() puts up the "stopped" notification; its tap turns the service on again.
        new AppLockerPreference(app).saveServiceEnabled(false);
        // With the service turned off in the preferences first, stop queues an intent; delivered
        // as start id 2, it makes the service stop itself.
        AppLockService.stop(app);
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        service = null;
        // Because the preference is off, destroy queues no new start.
        assertNull("a wanted stop does not restart", shadowOf(app).getNextStartedService());
        Notification stopped = shadowOf(nm).getNotification(AppLockService.STOPPED_NOTIFICATION_ID);
        assertNotNull("the stopped notification outlives the service", stopped);

        // Firing the stopped notification's intent must turn the preference back on, start the
        // service and cancel that notification.
        stopped.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new AppLockerPreference(app).isServiceEnabled());
        Intent restarted = shadowOf(app).getNextStartedService();
        assertEquals(AppLockService.class.getName(), restarted.getComponent().getClassName());
        assertNull(shadowOf(nm).getNotification(AppLockService.STOPPED_NOTIFICATION_ID));
    }

    @Test
    public void notificationOffIsRemovedThroughHelperService() throws Exception {
        // With the notification turned off, starting the service also queues HelperService.
        new AppLockerPreference(app).saveShowNotificationEnabled(false);
        service = startService();
        Intent helper = shadowOf(app).getNextStartedService();
        assertEquals(HelperService.class.getName(), helper.getComponent().getClassName());

        android.app.ActivityManager.RunningServiceInfo info = new android.app.ActivityManager.RunningServiceInfo();
        info.service = new android.content.ComponentName(app, AppLockService.class);
        // The activity manager shadow reports the lock service as running while the helper starts.
        shadowOf(app.getSystemService(android.app.ActivityManager.class))
                .setServices(java.util.Collections.singletonList(info));
        HelperService hs = Robolectric.buildService(HelperService.class, helper).create().startCommand(0, 1).get();
        // The helper stops itself, and the running notification is gone afterwards.
        assertTrue(shadowOf(hs).isStoppedBySelf());
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertNull(shadowOf(nm).getNotification(AppLockService.NOTIFICATION_ID));
    }

    @Test
    public void restartStopsAndStartsTheServiceAgain() {
        service = startService();
        // restart queues one intent; delivered as start id 2 it stops the service, and after
        // destroy a fresh start is queued.
        AppLockService.restart(app);
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        service = null;
        Intent again = shadowOf(app).getNextStartedService();
        assertEquals(AppLockService.class.getName(), again.getComponent().getClassName());
    }
}
