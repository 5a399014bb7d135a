/*
 * Lets the user open MainActivity by dialing a stored number. When the start-by-call preference is
 * on and the dialed number exactly equals the stored one, the call is cancelled and the app is
 * opened.
 */
package com.jalrilio.applock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.sharedpref.AppLockerPreference;
import com.jalrilio.applock.ui.activity.MainActivity;

public class OutgoingCallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context c, Intent i) {
        AppLockerPreference prefs = new AppLockerPreference(LockApplication.getAppContext());
        boolean fakecall = prefs.isStartCallEnabled();
        String number = i.getStringExtra(Intent.EXTRA_PHONE_NUMBER);

        String launchNumber = prefs.getStartNumber();
        if (fakecall && number.equals(launchNumber)) {
            // Clearing the result data of the ordered outgoing-call broadcast stops the call from
            // being placed.
            setResultData(null);
            Intent intent = new Intent(c, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            c.startActivity(intent);

        }
    }
}
