/*
 * Exercises the app's broadcast receivers and what they start, either by sending the system
 * broadcasts the manifest routes or, for broadcasts carrying data, by handing them straight to the
 * single matching receiver. Results are read back from the shadow application's queues of started
 * services and activities, from the alarm and notification shadows, and from the lock database.
 * Usage access is denied through the app-ops shadow where a test needs the reminders.
 */
package com.jalrilio.applock.receiver;

import static com.jalrilio.applock.Screens.nextStarted;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.text.SpannableString;

import com.jalrilio.applock.FreshStores;
import com.jalrilio.applock.Screens;
import com.jalrilio.applock.db.LockAppDbManager;
import com.jalrilio.applock.service.AppLockService;
import com.jalrilio.applock.sharedpref.AppLockerPreference;
import com.jalrilio.applock.R;
import com.jalrilio.applock.ui.activity.DialogActivity;
import com.jalrilio.applock.ui.activity.MainActivity;
import com.jalrilio.applock.ui.activity.lockscreen.LockScreenActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Jobs 7 (boot and restart), 14, 15, 16 and 26 through the broadcasts the manifest routes. */
@RunWith(RobolectricTestRunner.class)
public class EngineReceiversTest {

    @Rule
    public final FreshStores stores = new FreshStores();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Emptying the started-service queue means assertServiceStarted sees only starts made by
        // the current test.
        shadowOf(app).clearStartedServices();
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        // Receivers run on the main looper, so idling it makes their effects visible before the
        // caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The package's own receivers do not see a broadcast with data under Robolectric: hand it to
     * the receiver the manifest routes it to. */
    private void deliver(Intent intent) throws Exception {
        java.util.List<android.content.pm.ResolveInfo> to =
                app.getPackageManager().queryBroadcastReceivers(intent, 0);
        // Exactly one receiver must match. It is instantiated by class name, which needs a public
        // no-argument constructor, and a new instance is made on each call, so no receiver state
        // carries over between deliveries.
        assertEquals(1, to.size());
        ((android.content.BroadcastReceiver) Class.forName(to.get(0).activityInfo.name).newInstance())
                .onReceive(app, intent);
    }

    private void assertServiceStarted() {
        // Takes the oldest queued start, so each call consumes one; a second call checks a second
        // start.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(AppLockService.class.getName(), started.getComponent().getClassName());
    }

    private void denyUsageAccess() {
        // Setting MODE_IGNORED for the usage-stats op makes the app see usage access as not
        // granted.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
    }

    @Test
    public void bootStartsServiceAndAlarmsRestartItAndRemindOfUsageAccess() throws Exception {
        denyUsageAccess();
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertServiceStarted();

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // Boot schedules two alarms, each repeating once a day; firing both by hand must start the
        // service again and post the reminder.
        assertEquals(2, alarms.getScheduledAlarms().size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
            alarm.operation.send();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertServiceStarted();
        // Notification id 1 holds the usage-access reminder, and its content intent opens the
        // usage access settings.
        Notification reminder = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS,
                shadowOf(reminder.contentIntent).getSavedIntent().getAction());
    }

    @Test
    public void newAppIsOfferedForLockingAndRemovedAppLeavesTheList() throws Exception {
        // A minimal package with a launcher activity, installed into the shadow package manager so
        // it counts as a newly added launchable app.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.x";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.x";
        info.applicationInfo.nonLocalizedLabel = new SpannableString("X"); // a styled app name
        shadowOf(app.getPackageManager()).installPackage(info);
        Screens.addLauncherActivity(new ComponentName("com.x", "com.x.Main"));

        Uri data = Uri.parse("package:com.x");
        deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, data));
        Intent prompt = shadowOf(app).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), prompt.getComponent().getClassName());
        // The whole data URI, scheme included, arrives as the locking_pkn extra, not the bare
        // package name.
        assertEquals("package:com.x", prompt.getStringExtra("locking_pkn"));
        assertFalse(Screens.start(DialogActivity.class, prompt).isFinishing());

        LockAppDbManager db = LockAppDbManager.getInstace();
        // Once com.x is in the lock database, adding the package again must not bring up the
        // prompt.
        db.insertApp(app, "com.x");
        deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, data));
        assertNull("an app already locked is not offered", shadowOf(app).getNextStartedActivity());

        // EXTRA_REPLACING marks the removal that comes with an update, which must keep the lock
        // row; the plain removal after it deletes the row.
        deliver(new Intent(Intent.ACTION_PACKAGE_REMOVED, data).putExtra(Intent.EXTRA_REPLACING, true));
        assertTrue("an update keeps the lock", db.findLockApp("com.x"));
        deliver(new Intent(Intent.ACTION_PACKAGE_REMOVED, data));
        assertFalse(db.findLockApp("com.x"));
    }

    private void assertLockScreenFor(String what) {
        // Consumes the next started activity, so each call checks exactly one lock screen start.
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals(what, lock.getStringExtra(LockScreenActivity.EXTRA_PACKAGENAME));
    }

    @Test
    public void wifiAndBluetoothAreSwitchedOffBehindTheLockScreen() {
        // Both radios are set to be locked before their state broadcasts are sent.
        AppLockerPreference pref = new AppLockerPreference(app);
        pref.saveInWifiEnabled(true);
        pref.saveInBluetoothEnabled(true);

        WifiManager wifi = app.getSystemService(WifiManager.class);
        wifi.setWifiEnabled(true);
        // The broadcast reports wifi as enabled; the receiver switches it off again and starts the
        // lock screen with the wifi marker as the package extra.
        send(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        assertFalse(wifi.isWifiEnabled());
        assertLockScreenFor(WifiReceiver.WIFI);

        // Bluetooth takes the same path through the default adapter and its STATE_ON broadcast.
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        bt.enable();
        send(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        assertFalse(bt.isEnabled());
        assertLockScreenFor(BluetoothReceiver.BLUETOOTH);

        // Once unlocked (the lock screen saves it) the radio stays on.
        pref.saveUnlockWifi(true);
        // With the unlock flag saved, the same enabled broadcast leaves wifi on and starts
        // nothing.
        wifi.setWifiEnabled(true);
        send(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        assertTrue(wifi.isWifiEnabled());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void mainScreenAsksForUsageAccessAndRemindsAfterTheSettings() {
        denyUsageAccess();
        LockAppDbManager db = LockAppDbManager.getInstace();
        // Fills the lock database with its first-install data before the main screen opens.
        db.init(app);
        db.insertFirstInstallData();
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800)); // closed before the prompt
        // A second main screen stays open, and after 800 ms the permission dialog is up; its
        // button opens the usage access settings.
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        ShadowDialog.getLatestDialog().findViewById(R.id.button_open_permission).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.getAction());

        // 1250 ms after leaving for the settings, a DialogActivity is started with
        // show_permission_dialog set to true.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1250));
        Intent reminder = nextStarted(DialogActivity.class);
        assertTrue(reminder.getBooleanExtra("show_permission_dialog", false));
    }

    @Test
    public void dialingTheSecretNumberOpensTheApp() {
        AppLockerPreference pref = new AppLockerPreference(app);
        // With start-by-call on, a number other than the saved start number starts nothing, and
        // only the saved number opens MainActivity.
        pref.saveStartCallEnabled(true);
        // The outgoing-call broadcast is sent ordered, as the system sends it, with no receiver
        // permission.
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL)
                .putExtra(Intent.EXTRA_PHONE_NUMBER, "5550100"), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL)
                .putExtra(Intent.EXTRA_PHONE_NUMBER, pref.getStartNumber()), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
