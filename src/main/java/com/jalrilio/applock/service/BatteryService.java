/*
 * Keeps one receiver for ACTION_BATTERY_CHANGED registered for the life of the service. onCreate
 * registers it and stores the current sticky state at once, each later broadcast overwrites the
 * same preference keys through saveBattery, and onDestroy unregisters it. START_STICKY asks the
 * system to recreate the service after it is killed, which runs onCreate and registers again.
 */
package com.jalrilio.applock.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.IBinder;

import com.jalrilio.applock.sharedpref.BatterySharedPref;

/**
 * Runs while the charging screen is switched on and keeps BatterySharedPref current with every
 * battery change the system reports.
 */
public class BatteryService extends Service {

    private final BroadcastReceiver mBatteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            saveBattery(intent);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // The battery broadcast is sticky: registering returns the current state at once.
        Intent current = registerReceiver(mBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (current != null) {
            saveBattery(current);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // This pairs with the registration in onCreate; a receiver left registered on a destroyed
        // service is reported as leaked.
        unregisterReceiver(mBatteryReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void saveBattery(Intent intent) {
        BatterySharedPref pref = BatterySharedPref.getInstance(this);
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Converted to a percent with integer division, e.g. level 45 of scale 50 gives 45*100/50
        // = 90. A scale of zero or less stores the raw level, which avoids dividing by zero.
        pref.putIntPref(BatterySharedPref.BATTERY_LEVEL, scale > 0 ? level * 100 / scale : level);
        pref.putIntPref(BatterySharedPref.BATTERY_STATUS, intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0));
        pref.putIntPref(BatterySharedPref.PLUGGED_STATUS, intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0));
        pref.putIntPref(BatterySharedPref.BATTERY_HEALTH, intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0));
        // The system gives temperature in tenths of a degree Celsius and voltage in millivolts;
        // both are stored unconverted.
        pref.putIntPref(BatterySharedPref.BATTERY_TEMPERATURE, intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0));
        pref.putIntPref(BatterySharedPref.BATTERY_VOLTAGE, intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0));
        String technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
        // A missing technology is stored as an empty string, so readers never get null.
        pref.putStringPref(BatterySharedPref.BATTERY_TECHNOLOGY, technology == null ? "" : technology);
    }
}
