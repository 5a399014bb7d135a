/*
 * Drives SettingsActivity in Robolectric and checks what each click stores and which services it
 * starts or stops. A row is found by scanning the fragment's root view for the child whose title
 * text matches a string resource. Clicks that open a dialog are answered through the latest shown
 * dialog, idling the main looper so posted work finishes. Results are read back through
 * AppLockerPreference or BasedSharedPref and through the shadow application's service queues.
 * These queues are cleared before the action under test, so the next entry is the one that action
 * caused.
 */
package com.jalrilio.applock;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrilio.applock.service.AppLockService;
import com.jalrilio.applock.service.BatteryService;
import com.jalrilio.applock.sharedpref.AppLockerPreference;
import com.jalrilio.applock.sharedpref.BasedSharedPref;
import com.jalrilio.applock.ui.activity.SettingsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 9 (settings) and the switch of job 27 (charging screen). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * JUnit applies this rule around every test method, so each test runs under FreshStores.
     */
    @Rule
    public final FreshStores stores = new FreshStores();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reads back the values that the screen's clicks store.
     */
    private final AppLockerPreference pref = new AppLockerPreference(app);

    /** Settings as DIYFragment's settings button opens it. */
    private SettingsActivity open() {
        Intent intent = new Intent(app, SettingsActivity.class).putExtra("flag_diy", true);
        // setup() runs create, start and resume, so the fragment's view exists before row() reads
        // it.
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    /** The settings row titled with the given string. */
    static View row(SettingsActivity a, int title) {
        // Only direct children of the fragment's root view are checked, and each must hold a
        // TextView with android.R.id.title.
        ViewGroup list = (ViewGroup) a.getFragment().getView();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The first match wins, so if two rows share a title the earlier one is returned.
            if (a.getString(title).equals(((TextView) row.findViewById(android.R.id.title)).getText().toString())) {
                return row;
            }
        }
        // Failing here names the missing title, instead of a later null pointer in the caller.
        throw new AssertionError("no row " + a.getString(title));
    }

    private String subtitle(View row) {
        return ((TextView) row.findViewById(android.R.id.summary)).getText().toString();
    }

    private AlertDialog dialog() {
        // Idling first lets a dialog shown through posted work appear before it is fetched; if no
        // new dialog appeared, the previous one is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void press(int button) {
        dialog().getButton(button).performClick();
        // Idles after the click so saves and service starts posted by the button finish before the
        // test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String nextServiceAction() {
        // Consumes one entry from the started-service queue; it throws a NullPointerException if
        // nothing was started since the last clear.
        return shadowOf(app).getNextStartedService().getAction();
    }

    private static void setRunning(Context context, Class<?> service) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(context, service);
        // setServices replaces the running list with this single entry, so the service counts as
        // running for any code that asks the ActivityManager.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(info));
    }

    @Test
    public void serviceSwitchAndRelockTime() {
        SettingsActivity a = open();
        // Drops the services started while the screen opened.
        shadowOf(app).clearStartedServices();
        View service = row(a, R.string.settings_enable_lock_sub);

        service.performClick();
        assertTrue(pref.isServiceEnabled());
        // Turning the service on needs no confirmation, unlike turning it off.
        assertTrue(nextServiceAction().endsWith("start_lock_service"));

        // Off asks first: Cancel keeps the service on, OK stops it.
        service.performClick();
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(pref.isServiceEnabled());
        // Clears anything queued by the cancelled attempt, so the next action read comes from the
        // confirmed stop.
        shadowOf(app).clearStartedServices();
        service.performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(pref.isServiceEnabled());
        assertTrue(nextServiceAction().endsWith("stop_lock_service"));

        View time = row(a, R.string.setting_automatically_Lock);
        time.performClick();
        // Entry 2 of the relock list is asserted to mean 300 and to enable the delay; the running
        // service is restarted to use it.
        shadowOf(dialog().getListView()).performItemClick(2);
        assertTrue(pref.isShortExit());
        assertEquals(300, pref.getShortExitTimeout());
        assertTrue(nextServiceAction().endsWith("restart_lock_service"));
        assertEquals(a.getResources().getStringArray(R.array.relock_timeout_entries)[2], subtitle(time));
        // The question row keeps its "not set" subtitle after the timeout change.
        assertEquals(a.getString(R.string.setting_security_no_set), subtitle(row(a, R.string.settings_lock_question)));

        // "Immediately" turns the delay off.
        time.performClick();
        shadowOf(dialog().getListView()).performItemClick(0);
        assertFalse(pref.isShortExit());
        // With the delay off, the timeout reads back as -1, not as an old value.
        assertEquals(-1, pref.getShortExitTimeout());
    }

    @Test
    public void questionDialogKeepsRelockTime() {
        pref.saveShortExit(true);
        // The delay is stored before the screen opens, so the screen starts with entry 2 selected.
        pref.saveShortExitTime(300);
        SettingsActivity a = open();
        View question = row(a, R.string.settings_lock_question);
        question.performClick();
        AlertDialog d = dialog();
        ((TextInputLayout) d.findViewById(R.id.question_til_pwd)).getEditText().setText("Rex");
        // This click is not followed by an idle, so the answer must be saved within the click
        // itself.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertEquals("Rex", pref.getUnlockAnswer());
        assertEquals(300, pref.getShortExitTimeout());
        assertEquals(a.getResources().getStringArray(R.array.relock_timeout_entries)[2],
                subtitle(row(a, R.string.setting_automatically_Lock)));
    }

    @Test
    public void chargingSwitchStartsAndStopsBatteryService() {
        SettingsActivity a = open();
        shadowOf(app).clearStartedServices();
        View charging = row(a, R.string.setting_tit_show_screen);

        charging.performClick();
        assertEquals(BatteryService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The default passed is false, so true proves the flag was written.
        assertTrue(BasedSharedPref.getInstance(app).getBooleanPref("IS_SHOW_CHARGING_SCREEN", false));

        charging.performClick();
        assertEquals(BatteryService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The default passed is true here, so false proves the flag was written as false.
        assertFalse(BasedSharedPref.getInstance(app).getBooleanPref("IS_SHOW_CHARGING_SCREEN", true));
    }

    @Test
    public void notificationAndNewAppSwitches() {
        // Marked as running before the screen opens, so the switches below take the restart path.
        setRunning(app, AppLockService.class);
        SettingsActivity a = open();
        shadowOf(app).clearStartedServices();

        // A running service is restarted to show or drop its notification.
        row(a, R.string.setting_tit_show_notification).performClick();
        // One click turns the notification off, which shows it was on before the click; the next
        // switch is also on before its click.
        assertFalse(pref.isShowNotificationEnabled());
        assertTrue(nextServiceAction().endsWith("restart_lock_service"));

        row(a, R.string.setting_tit_instaled_notify).performClick();
        assertFalse(pref.isInstaledNotify());
    }
}
