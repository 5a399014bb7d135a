/*
 * Shows the security question the user saved and checks the typed answer against the stored one. A
 * correct answer, or Google account credentials confirmed through AccountManager, leads to
 * jump2PasswordPage. That method tells the hosting activity through OnDialogOkClick, then reads
 * the unlock style from SharedDbManager and starts the matching lock screen in a new task with
 * lockstyle_outcome set to true. onCreateDialog must run before the OK button is pressed, because
 * it creates the AppLockerPreference that the click handler reads the stored answer from.
 */
package com.jalrilio.applock.ui.dialogfragment;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.TextView;
import android.widget.Toast;

import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.R;
import com.jalrilio.applock.db.SharedDbManager;
import com.jalrilio.applock.sharedpref.AppLockerPreference;
import com.jalrilio.applock.ui.activity.LockNumberPasswordActivity;
import com.jalrilio.applock.ui.activity.LockPatternPasswordActivity;
import com.jalrilio.applock.util.Utils;

public class AnswerDialog extends DialogFragment {

    private DialogInterface.OnClickListener onOkClick;
    /**
     * Not assigned anywhere in this class, so jump2PasswordPage passes its default value 0 to the
     * host's onOkClick.
     */
    private int mPosition;
    /**
     * Created in onCreateDialog; the OK handler reads the saved answer from it, so it is null
     * until the dialog has been built.
     */
    private AppLockerPreference mAppLockerPreference;
    /**
     * Filled by jump2PasswordPage from the stored style string; its value picks which lock screen
     * is started and what trending_password_style carries.
     */
    private int mUnlockStyle;

    /**
     * The arguments bundle is empty; everything the dialog shows comes from stored preferences.
     */
    public static AnswerDialog newInstance() {
        AnswerDialog frag = new AnswerDialog();
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside taps do not close the fragment, so only the two buttons or the
        // Google link can end it.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mAppLockerPreference = new AppLockerPreference(LockApplication.getAppContext());
        String[] questions = getResources().getStringArray(
                R.array.confirm_questions);
        // The stored position is 1-based: a stored 3 shows questions[2]. A stored 0 means nothing
        // was saved and is raised to 1, so the index below becomes 0 instead of -1.
        int position = mAppLockerPreference.getmUnlockPosition();
        if (position == 0) {
            position = 1;
        }
        View outerView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_layout_answer, null);
        final TextInputLayout textInputLayout = (TextInputLayout) outerView.findViewById(R.id.dialog_til_pwd);
        TextView signInGoogle = (TextView) outerView.findViewById(R.id.sign_in_google);
        // The Google link is hidden when Utils finds no Google account, because jumpGoogle would
        // have no account to confirm.
        if(Utils.getGoogleAccount(getActivity()) == null){
            signInGoogle.setVisibility(View.GONE);
        }
        final EditText editText = textInputLayout.getEditText();
        textInputLayout.setHint(getResources().getString(R.string.setting_dialog_answer));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Both buttons get null listeners here and are wired in onShow instead. AlertDialog closes
        // itself after a builder listener runs, while a listener set on the Button directly lets a
        // wrong or empty answer keep the dialog open.
        final AlertDialog dialog =  new AlertDialog.Builder(getActivity())
                .setView(outerView)
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.security_authentication))
                .setPositiveButton(getResources().getString(R.string.btn_ok), null)
                .setNegativeButton(R.string.btn_cancel, null)
                .setMessage(questions[position - 1])
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(final DialogInterface dialog) {

                // getButton returns null until the dialog is shown, which is why the handlers are
                // attached in onShow.
                Button button = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        String str = editText.getText().toString();
                        String unlockAnswer = mAppLockerPreference.getUnlockAnswer();
                        // An empty field gets its own toast. Any other input must equal the saved
                        // answer exactly, with case and spaces counted.
                        if (!TextUtils.isEmpty(str)) {
                            if (unlockAnswer.equals(str)) {
                                // The dialog is dismissed before the lock screen is started, so it
                                // is gone when that activity appears.
                                dialog.dismiss();
                                jump2PasswordPage();
                            }else{
                                Toast.makeText(getActivity(), getResources().getString(R.string.settings_question_wrong_tip), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.settings_question_emplty_tip), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                Button nbutton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
                nbutton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        });
        // The link closes this dialog first and then asks AccountManager to confirm the Google
        // account, passing the hosting activity as the context.
        signInGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                jumpGoogle(getActivity());
            }
        });
        return dialog;
    }

    public DialogInterface.OnClickListener getOnOkClick() {
        return onOkClick;
    }

    public AnswerDialog setOnOkClick(
            DialogInterface.OnClickListener onOkClick) {
        this.onOkClick = onOkClick;
        return this;
    }

    /**
     * Success is reported asynchronously through the callback, which calls jump2PasswordPage only
     * when the result bundle has booleanResult set to true. The context is cast to Activity
     * because confirmCredentials uses it to launch the password prompt, so a non-Activity context
     * throws ClassCastException.
     */
    public void jumpGoogle(Context context){
        AccountManager mgr = AccountManager.get(context);
        Account acc = Utils.getGoogleAccount(context);
        AccountManagerCallback<Bundle> callback = new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> future) {
               // Any failure from getResult, such as a cancelled prompt or an authentication or
               // I/O error, is caught here. The dialog has already been dismissed, so in that case
               // nothing further opens.
               try{
                   Bundle mBundle = future.getResult();
                   if(mBundle != null){
                       // booleanResult is AccountManager's KEY_BOOLEAN_RESULT; true means the user
                       // entered the right account password.
                       boolean booleanResult = mBundle.getBoolean("booleanResult");
                       if(booleanResult){
                           jump2PasswordPage();
                       }
                   }
               }catch(Exception e){

               }
            }
        };
        // When there is no Google account, no request is made; the link is hidden in that case
        // anyway.
        if(acc != null){
            mgr.confirmCredentials(acc,null,(Activity)context,callback,null);
        }
    }

    private void jump2PasswordPage(){
        // The host is told first. An activity that does not implement OnDialogOkClick is skipped
        // through the caught ClassCastException, and the lock screen still starts.
        try {
            OnDialogOkClick mClick = (OnDialogOkClick) getActivity();
            if (mClick != null) {
                mClick.onOkClick(mPosition);
            }
        } catch (ClassCastException e) {

        }
        SharedDbManager sharedDbManager = SharedDbManager.getInstace();
        // init is called before the first select; the theme flag then decides whether the style
        // comes from THEME_UNLOCK_STYLE or from UNLOCK_STYLE.
        sharedDbManager.init(LockApplication.getAppContext());
        // Boolean.valueOf returns false for null or any text other than "true" (case ignored), so
        // a missing flag falls back to UNLOCK_STYLE.
        boolean isApplyThemeStyle = Boolean.valueOf(sharedDbManager.selectSharedPreferences("IS_APPLY_THEME_STYLE"));
        if(isApplyThemeStyle){
            // Integer.valueOf throws NumberFormatException if the stored style is null or not
            // numeric, and that exception is not caught here.
            mUnlockStyle = Integer.valueOf(sharedDbManager.selectSharedPreferences("THEME_UNLOCK_STYLE"));
        }else{
            mUnlockStyle = Integer.valueOf(sharedDbManager.selectSharedPreferences("UNLOCK_STYLE"));
        }
        // Styles 0 and 3 open the pattern screen, the others up to 6 the number screen, with the
        // style passed as trending_password_style. Any other value starts nothing.
        if (mUnlockStyle == 0) {
            Intent i = new Intent(LockApplication.getAppContext(), LockPatternPasswordActivity.class);

            // NEW_TASK is required because the start goes through the application context rather
            // than an activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("trending_password_style",0);
            i.putExtra("lockstyle_outcome", true);
            LockApplication.getAppContext().startActivity(i);
        } else if (mUnlockStyle == 2) {
            Intent i = new Intent(LockApplication.getAppContext(), LockNumberPasswordActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("trending_password_style",2);
            i.putExtra("lockstyle_outcome", true);

            LockApplication.getAppContext().startActivity(i);
        }else if (mUnlockStyle == 1) {
            Intent i = new Intent(LockApplication.getAppContext(), LockNumberPasswordActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("trending_password_style",1);
            i.putExtra("lockstyle_outcome", true);
            LockApplication.getAppContext().startActivity(i);
        }else if (mUnlockStyle == 3) {
            Intent i = new Intent(LockApplication.getAppContext(),LockPatternPasswordActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("trending_password_style",3);
            i.putExtra("lockstyle_outcome", true);
            LockApplication.getAppContext().startActivity(i);
        }else if (mUnlockStyle == 4) {
            Intent i = new Intent(LockApplication.getAppContext(),LockNumberPasswordActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("trending_password_style",4);
            i.putExtra("lockstyle_outcome", true);
            LockApplication.getAppContext().startActivity(i);
        }else if (mUnlockStyle == 5) {
            Intent i = new Intent(LockApplication.getAppContext(),LockNumberPasswordActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("trending_password_style",5);
            i.putExtra("lockstyle_outcome", true);
            LockApplication.getAppContext().startActivity(i);
        }else if (mUnlockStyle == 6) {
            Intent i = new Intent(LockApplication.getAppContext(),LockNumberPasswordActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("trending_password_style",6);
            i.putExtra("lockstyle_outcome", true);
            LockApplication.getAppContext().startActivity(i);
        }
    }
    /**
     * Implemented by the hosting activity to hear about a successful answer; the int it receives
     * is mPosition.
     */
    public interface OnDialogOkClick {
        public void onOkClick(int position);
    }
}
