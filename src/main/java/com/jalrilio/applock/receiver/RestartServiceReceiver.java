/*
 * Starts AppLockService on any broadcast it receives, unless the service already reports itself
 * running.
 */
package com.jalrilio.applock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalrilio.applock.service.AppLockService;

public class RestartServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!AppLockService.isRunning(context)) {
            AppLockService.start(context);
        }
    }
}
