/*
 * Restarts the lock service on any broadcast when the screen is on, the service is enabled in
 * preferences and AppLockService reports it not running. The start call runs on a new thread.
 */
package com.jalrilio.applock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.service.AppLockService;
import com.jalrilio.applock.sharedpref.AppLockerPreference;

public class ScreenReceiver extends BroadcastReceiver {

    private static final String TAG = "ScreenReceiver";
    private AppLockerPreference mAppLockerPreference;

    @Override
    public void onReceive(Context context, Intent intent) {


        mAppLockerPreference = new AppLockerPreference(LockApplication.getAppContext());
        boolean isServiceEnabled = mAppLockerPreference.isServiceEnabled();
        boolean isServiceRunning = AppLockService.isRunning(LockApplication.getAppContext());

        // All three conditions must hold; with the screen off nothing is started even if the
        // service is down.
        if (isScreenOn(context) && isServiceEnabled && !isServiceRunning) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    AppLockService.start(LockApplication.getAppContext());
                }
            }).start();
        }
    }

    public boolean isScreenOn(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm.isScreenOn();
    }
}
