package com.jalrilio.applock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalrilio.applock.service.AppLockService;
import com.jalrilio.applock.sharedpref.AppLockerPreference;

/**
 * The tap on the "stopped" notification: turns the lock service on again, as the main screen's
 * enable card does.
 */
public class OpenServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        new AppLockerPreference(context).saveServiceEnabled(true);
        AppLockService.start(context);
    }
}
