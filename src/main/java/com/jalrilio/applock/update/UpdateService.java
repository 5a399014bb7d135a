package com.jalrilio.applock.update;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started with UpdateEntry.ACTION_UPDATE_VERSION: asks the configuration server for the offered
 * version (UpdateManager.fetchVersion, which notifies when it is newer) and stops.
 */
public class UpdateService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && UpdateEntry.ACTION_UPDATE_VERSION.equals(intent.getAction())) {
            UpdateManager.fetchVersion(getApplicationContext());
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
