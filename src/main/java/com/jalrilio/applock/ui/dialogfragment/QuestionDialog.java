/*
 * Lets the user choose a security question on a WheelView and type an answer, then saves both
 * through AppLockerPreference when OK is pressed with a non-empty answer. The flag given to
 * newInstance chooses the negative button's label. onCreate uses is_set_password so that the
 * fragment can be cancelled only after its first creation. Both buttons set is_app_setup to false.
 * The OK handler also passes mPosition to the hosting activity through OnDialogOkClick.
 */
package com.jalrilio.applock.ui.dialogfragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.R;
import com.jalrilio.applock.sharedpref.AppLockerPreference;
import com.jalrilio.applock.sharedpref.BasedSharedPref;
import com.jalrilio.applock.ui.widget.WheelView;

import java.util.Arrays;
import java.util.List;

public class QuestionDialog extends DialogFragment {

    private DialogInterface.OnClickListener onOkClick;
    private BasedSharedPref mBasedSp;
    /**
     * Label selector: 2 gives the Cancel text, any other value the setting_install_notify_no text.
     */
    private int mNegativePara;
    private AppLockerPreference mAppLockerPreference;
    /**
     * The question index saved on OK; onCreateDialog sets it from the stored position, and the
     * wheel callback updates it.
     */
    private int mPosition;

    public static QuestionDialog newInstance(int para) {
        QuestionDialog frag = new QuestionDialog();
        Bundle args = new Bundle();
        args.putInt("question_dialog_flag", para);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBasedSp = BasedSharedPref.getInstance(LockApplication.getAppContext());
        // Falls back to 1, the non-Cancel label, when the argument is missing.
        mNegativePara=getArguments().getInt("question_dialog_flag",1);
        // Only the first time the password is set the dialog can't be cancelled
        if(mBasedSp.getBooleanPref("is_set_password", true)){
            mBasedSp.putBooleanPref("is_set_password", false);
            setCancelable(false);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mAppLockerPreference = new AppLockerPreference(LockApplication.getAppContext());
        String[] questions = getResources().getStringArray(
                R.array.confirm_questions);
        // The stored position is 1-based, and 0 means nothing has been saved, so it is raised to 1
        // to show the first question.
        int position = mAppLockerPreference.getmUnlockPosition();
        if (position == 0) {
            position = 1;
        }
        mPosition = position;
        View outerView = LayoutInflater.from(getActivity()).inflate(R.layout.wheel_view, null);
        final TextInputLayout textInputLayout = (TextInputLayout) outerView.findViewById(R.id.question_til_pwd);
        final EditText editText = textInputLayout.getEditText();
        textInputLayout.setHint(getResources().getString(R.string.setting_dialog_answer));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The error appears as soon as the field becomes empty, for example after deleting
                // the last character, and clears on the next typed character.
                if (charSequence.length() == 0) {
                    textInputLayout.setError(getResources().getString(R.string.setting_answer_empty));
                    textInputLayout.setErrorEnabled(true);
                } else {
                    textInputLayout.setErrorEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        WheelView wv = (WheelView) outerView.findViewById(R.id.wheel_view_wv);
        wv.setOffset(1);
        List items = Arrays.asList(questions);
        wv.setItems(items);
        // The wheel takes a 0-based selection: a stored position of 2 preselects questions[1].
        wv.setSeletion(position - 1);
        wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                // mPosition starts at the preselected position and then changes only through this
                // callback. If the wheel is never moved the preselected position is saved.
                mPosition = selectedIndex;
            }
        });
        String negativeStr = getResources().getString(R.string.setting_install_notify_no);
        if (mNegativePara == 2) {
            negativeStr = getResources().getString(R.string.btn_cancel);
        }
        // The buttons get null listeners and are wired in onShow, because a Button's own click
        // listener keeps the dialog open when the answer is empty.
        final AlertDialog dialog =  new AlertDialog.Builder(getActivity())
                .setView(outerView)
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.security_authentication_set))
                .setPositiveButton(getResources().getString(R.string.btn_ok), null)
                .setNegativeButton(negativeStr, null)
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                Button button = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cleared on every OK press, including one with an empty answer.
                        mBasedSp.putBooleanPref("is_app_setup", false);
                        String str = editText.getText().toString();
                        if (!TextUtils.isEmpty(str)) {
                            // Answer and position are saved only when the field is non-empty, and
                            // both are saved before the dialog is dismissed.
                            mAppLockerPreference.saveUnlockAnswer(str);
                            mAppLockerPreference.saveUnlockPosition(mPosition);
                            dialog.dismiss();
                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.settings_question_emplty_tip), Toast.LENGTH_SHORT).show();
                        }
                        // The host is notified after the save step with mPosition; an activity
                        // that does not implement OnDialogOkClick is skipped through the caught
                        // ClassCastException.
                        try {
                            OnDialogOkClick mClick = (OnDialogOkClick) getActivity();
                            if (mClick != null) {
                                mClick.onOkClick(mPosition);
                            }
                        } catch (ClassCastException e) {
                        }
                    }
                });
                Button nbutton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
                nbutton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Closes the dialog without saving an answer or a position.
                        mBasedSp.putBooleanPref("is_app_setup", false);
                        dialog.dismiss();
                    }
                });
            }
        });
        return dialog;
    }

    public DialogInterface.OnClickListener getOnOkClick() {
        return onOkClick;
    }

    public QuestionDialog setOnOkClick(
            DialogInterface.OnClickListener onOkClick) {
        this.onOkClick = onOkClick;
        return this;
    }

    public interface OnDialogOkClick {
        public void onOkClick(int position);
    }
}
