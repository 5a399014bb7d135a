/*
 * Builds an AlertDialog that lists the relock_timeout_entries array. Tapping an entry passes its
 * zero-based index to the host activity's onOkClick and closes the list, while Cancel closes it
 * with no call.
 */
package com.jalrilio.applock.ui.dialogfragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.jalrilio.applock.R;

/**
 * Lists the relock times. The chosen entry's index in relock_timeout_entries goes to the host
 * activity's onOkClick.
 */
public class TimeDialog extends DialogFragment {

    public static TimeDialog newInstance() {
        return new TimeDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.setting_automatically_Lock)
                .setItems(R.array.relock_timeout_entries, new DialogInterface.OnClickListener() {
                    // The host activity must implement OnDialogOkClick; otherwise the cast throws
                    // a ClassCastException on the first tap.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((OnDialogOkClick) getActivity()).onOkClick(which);
                    }
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .create();
    }

    public interface OnDialogOkClick {
        void onOkClick(int position);
    }
}
