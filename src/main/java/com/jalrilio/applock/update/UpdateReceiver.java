/*
 * Handles the update notification's tap by copying the staged version code from the TEMP
 * preference into UPDATE_VERSION_CODE and marking it verified, so later version checks stop
 * reporting the same update, and then optionally opens the app store.
 */
package com.jalrilio.applock.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.jalrilio.applock.R;
import com.jalrilio.applock.sharedpref.BasedSharedPref;
import com.jalrilio.applock.util.ComUtils;
import com.jalrilio.applock.util.LogWrapper;

public class UpdateReceiver extends BroadcastReceiver {

    private static final String TAG = UpdateReceiver.class.getSimpleName();

    public static final String EXTRA_OPEN_GP = "extra_open_gp";
    public static final String ACTION_UPDATE = "com.jalrilio.applock.version_update";

    private BasedSharedPref mBasedSp;

    @Override
    public void onReceive(Context context, Intent intent) {
        mBasedSp = BasedSharedPref.getInstance(context.getApplicationContext());
        String action = intent.getAction();
        if (ACTION_UPDATE.equals(action)) {
            LogWrapper.d(TAG,"onReceive action update");
            // Falls back to 154 if nothing was staged, the same default used in
            // UpdateEntry.shouldUpdateVersion.
            long updateVersionCode = mBasedSp.getLongPref(UpdateEntry.UPDATE_VERSION_CODE_TEMP, 154);
            mBasedSp.putLongPref(UpdateEntry.UPDATE_VERSION_CODE, updateVersionCode);
            mBasedSp.putBooleanPref(UpdateEntry.UPDATE_VERSION_VERIFIED, true);
            boolean openGp = intent.getBooleanExtra(EXTRA_OPEN_GP, false);
            if (openGp) {
                // A toast tells the user when ComUtils.openAppStore reports that it could not open
                // the store.
                if (!ComUtils.openAppStore(context)) {
                    Toast.makeText(context, R.string.no_market, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
