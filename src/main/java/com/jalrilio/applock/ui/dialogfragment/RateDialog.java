/*
 * Two controls in a custom layout close the dialog. The "not now" text turns the app lock back on;
 * the rate button sends an Adjust event, opens the app store through ComUtils and sets is_app_rate
 * to true. Each handler acts only while the AlertDialog is showing, so a tap that arrives after
 * dismissal does nothing.
 */
package com.jalrilio.applock.ui.dialogfragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.R;
import com.jalrilio.applock.lockself.AppLockManager;
import com.jalrilio.applock.sharedpref.AppLockerPreference;
import com.jalrilio.applock.sharedpref.BasedSharedPref;
import com.jalrilio.applock.util.ComUtils;

import java.util.Calendar;

/**
 * Non-cancellable rating prompt. Creating it disables the current app lock, so the trip to the
 * store comes back without the password (MainActivity turns it on again when it resumes); "not
 * now" turns it back on. It also records today's day of the month.
 */
public class RateDialog extends DialogFragment {

    /**
     * Shared preference store, used only by the rate button to record is_app_rate.
     */
    private BasedSharedPref mBasedSp;

    public static RateDialog newInstance() {
        RateDialog frag = new RateDialog();
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBasedSp = BasedSharedPref.getInstance(LockApplication.getAppContext());

        setCancelable(false);
        // Runs on every creation of the fragment, including recreation after a configuration
        // change, so the lock is turned off again each time.
        AppLockManager.getInstance().getCurrentAppLock().disable();
        AppLockerPreference appLockerPreference = new AppLockerPreference(LockApplication.getAppContext());
        // Calendar.DATE is the day of the month, 1 to 31; on the 15th, 15 is saved, with no month
        // or year.
        int day = Calendar.getInstance().get(Calendar.DATE);
        appLockerPreference.saveDayMark(day);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View outerView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_layout_rate, null);
        TextView buttonNot = (TextView) outerView.findViewById(R.id.button_not);
        // No builder buttons are set; both actions come from views inside the inflated layout.
        final AlertDialog dialog =  new AlertDialog.Builder(getActivity())
                .setView(outerView)
                .create();
        buttonNot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()){
                    AppLockManager.getInstance().getCurrentAppLock().enable();
                    // Dismissing through the fragment removes it from the FragmentManager;
                    // dismissing only the Dialog would leave the fragment attached.
                    RateDialog.this.dismiss();
                }
            }
        });
        Button buttonRate = (Button) outerView.findViewById(R.id.button_rate);
        buttonRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog.isShowing()){
                    AdjustEvent event = new AdjustEvent("ADJUST_EVENT_TOKEN");
                    Adjust.trackEvent(event);

                    ComUtils.openAppStore(getActivity());

                    // The flag is set after the store has been opened. This path does not turn the
                    // lock back on.
                    mBasedSp.putBooleanPref("is_app_rate", true);
                    RateDialog.this.dismiss();
                }

            }
        });
        return dialog;
    }
}
