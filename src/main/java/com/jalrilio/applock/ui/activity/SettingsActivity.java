/*
 * Builds the app-lock settings screen as a list of switch and text rows, each stored through the
 * storage interface this activity supplies, and wires each row to the lock preferences, the lock
 * service or a broadcast. onCreate reads the saved unlock style, security question and relock time
 * to set each row's default and subtitle, then adds a section offering two other apps if they are
 * not installed. Two dialog fragments, TimeDialog and QuestionDialog, both report back through the
 * single onOkClick, which tells them apart by fragment tag. The lifecycle methods turn the app's
 * own lock off or on depending on how the screen was launched, and back or up returns to
 * MainActivity unless the screen was opened from the custom setting flow.
 */
package com.jalrilio.applock.ui.activity;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.R;
import com.jalrilio.applock.db.SharedDbManager;
import com.jalrilio.applock.lockself.AppLockManager;
import com.jalrilio.applock.service.AppLockService;
import com.jalrilio.applock.service.BatteryService;
import com.jalrilio.applock.setting.CheckboxItem;
import com.jalrilio.applock.setting.MaterialSettingsActivity;
import com.jalrilio.applock.setting.PreferencesStorageInterface;
import com.jalrilio.applock.setting.StorageInterface;
import com.jalrilio.applock.setting.SwitcherItem;
import com.jalrilio.applock.setting.TextItem;
import com.jalrilio.applock.sharedpref.AppLockerPreference;
import com.jalrilio.applock.sharedpref.BasedSharedPref;
import com.jalrilio.applock.ui.dialogfragment.QuestionDialog;
import com.jalrilio.applock.ui.dialogfragment.TimeDialog;
import com.jalrilio.applock.util.ComUtils;
import com.jalrilio.applock.util.LogWrapper;
import com.jalrilio.applock.util.Utils;

/**
 * Setting界面
 */
public class SettingsActivity extends MaterialSettingsActivity implements TimeDialog.OnDialogOkClick,
        QuestionDialog.OnDialogOkClick {
    private static final String TAG = "SettingsActivity";

    /**
     * Rows kept as fields so callbacks can reach them later; for example the cancel button of the
     * close-service dialog re-checks mItemLockService.
     */
    private SwitcherItem mItemLockService;
    private SwitcherItem mItemShowNotification;
    private SwitcherItem mItemPatternLine;
    private SwitcherItem mItemInstaller;
    private SwitcherItem mItemInstaledNotify;
    private SwitcherItem mItemFloatWindow;
    private SwitcherItem mItemRandomKeyboard;
    private SwitcherItem mItemChargingScreen;
    private SwitcherItem mItemWallpaperBlur;
    private TextItem mItemPassword;

    private AppLockerPreference mAppLockerPreference;
    /**
     * Relock-time row; onOkClick rewrites its subtitle with timeout[mTimePosition] after the user
     * picks a time.
     */
    private TextItem mTextItem;

    private DevicePolicyManager mDpm;
    /**
     * True when launched with "lockstyle_outcome"; read by onCreate, onResume and onPause to
     * decide whether the app lock is disabled.
     */
    private boolean isOutcome;
    private ActionBar mActionBar;
    /**
     * 1-based index of the chosen security question, so mQuestions[mPosition - 1] is its text; a
     * stored 0 is read as 1.
     */
    private int mPosition;
    private TextItem textItemQuestion;
    private String[] mQuestions;
    /**
     * Index into relock_timeout_entries, from 0 to 5, matching the positions handled in onOkClick.
     */
    private int mTimePosition;
    /**
     * Alpha values written to "DRAW_LINE_ALPHA": 128 draws the pattern line at about half of the
     * full 255, and 0 makes it fully transparent.
     */
    private static final int DRAW_LINE_ALPHA_HALF = 128;
    private static final int DRAW_LINE_ALPHA_TRABSPARENCY = 0x00;
    /**
     * Unlock style code from 0 to 6 that picks which password activity the change-password row
     * opens; the same field may later be replaced by the theme's style.
     */
    private int mUnlockStyle;
    private BasedSharedPref mBasedSp;

    //Recommended Apps
    private LinearLayout mLayoutRecmmond;
    private RelativeLayout mLayoutLauncher;
    private RelativeLayout mLayoutLocker;
    private Button mButtonLauncher;
    private Button mButtonLocker;
    private View mViewDivider;

    /**
     * Set once the activity state is saved and cleared in onResume; while set, the dialog rows do
     * not show a fragment, because committing a DialogFragment after onSaveInstanceState throws
     * IllegalStateException.
     */
    private boolean isSaveInstanceState = false;

    /**
     * When true the screen was opened with "flag_diy", and back or up just finishes instead of
     * opening MainActivity.
     */
    private boolean isDiySetting = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When launched with "lockstyle_outcome", the current app lock is turned off while this
        // screen is shown. onPause turns it back on, and onResume turns it off again for that launch
        // and on for every other launch.
        isOutcome = getIntent().getBooleanExtra("lockstyle_outcome", false);
        isDiySetting = getIntent().getBooleanExtra("flag_diy", false);
        if (isOutcome) {
            AppLockManager.getInstance().getCurrentAppLock().disable();
        }

        mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setHomeButtonEnabled(true);

        mDpm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);

        // Local preference wrapper for lock options, plus the app-wide shared preference used for
        // the charging screen and pattern line alpha.
        mAppLockerPreference = new AppLockerPreference(this);
        mBasedSp = BasedSharedPref.getInstance(LockApplication.getAppContext());

        // The shared store must be initialised before it is queried. "UNLOCK_STYLE" has to hold a
        // decimal integer, since Integer.valueOf throws NumberFormatException for null or
        // non-numeric text.
        SharedDbManager sharedDbManager = SharedDbManager.getInstace();
        sharedDbManager.init(LockApplication.getAppContext());
        mUnlockStyle = Integer.valueOf(sharedDbManager.selectSharedPreferences("UNLOCK_STYLE"));

        mQuestions = getResources().getStringArray(R.array.confirm_questions);
        mPosition = mAppLockerPreference.getmUnlockPosition();
        // No question chosen yet is stored as 0; mapping it to 1 keeps mQuestions[mPosition - 1]
        // at index 0 instead of -1.
        if (mPosition == 0) {
            mPosition = 1;
        }

        // Lock service switch; its default reflects whether the service is actually running, not
        // the saved preference.
        mItemLockService = new SwitcherItem(getFragment(), "lock_service");
        mItemLockService
                .setTitle(getResources().getString(R.string.settings_enable_lock_sub))
                .setDefaultValue(AppLockService.isRunning(this))
                .setOnCheckedChangeListener(new CheckboxItem.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChange(CheckboxItem cbi, boolean isChecked) {
                        // The new state is saved first and then read back, so turning it on starts
                        // the service, while turning it off only asks for confirmation; stopping
                        // happens in the dialog's OK button.
                        mAppLockerPreference.saveServiceEnabled(isChecked);
                        if (mAppLockerPreference.isServiceEnabled()) {
                            AppLockService.start(SettingsActivity.this);
                        } else {
                            showCloseServiceDialog();
                        }

                    }
                });
        addItem(mItemLockService);

        // Notification switch; the service is restarted so the changed notification setting takes
        // effect in the running service.
        mItemShowNotification = new SwitcherItem(getFragment(), "relock_notification");
        mItemShowNotification
                .setTitle(getResources().getString(R.string.setting_tit_show_notification))
                .setSubtitle(getResources().getString(R.string.service_running))
                .setDefaultValue(mAppLockerPreference.isShowNotificationEnabled())
                .setOnCheckedChangeListener(
                        new CheckboxItem.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChange(CheckboxItem item, boolean isChecked) {
                                mAppLockerPreference.saveShowNotificationEnabled(isChecked);
                                if (AppLockService.isRunning(SettingsActivity.this)) {
                                    AppLockService.restart(SettingsActivity.this);
                                } else {
                                    AppLockService.stop(SettingsActivity.this);
                                }
                            }
                        });
        addItem(mItemShowNotification);

        // Float window switch; besides saving the choice, it broadcasts "action_show_float_icon"
        // or "action_close_float_icon" so a receiver can show or remove the icon right away.
        mItemFloatWindow = new SwitcherItem(getFragment(), "show_float_window");
        mItemFloatWindow
                .setTitle(getResources().getString(R.string.setting_float_window))
                .setDefaultValue(mAppLockerPreference.showFloatWindow())
                .setOnCheckedChangeListener(
                        new CheckboxItem.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChange(CheckboxItem item, boolean isChecked) {
                                mAppLockerPreference.saveShowFloatWindow(isChecked);
                                Intent intent = new Intent(isChecked ? "action_show_float_icon" : "action_close_float_icon");
                                sendBroadcast(intent);
                            }
                        });
        addItem(mItemFloatWindow);

        mItemPassword = new TextItem(getFragment(), "service_password");
        mItemPassword
                .setTitle(getResources().getString(R.string.setting_change_password))
                .setOnclick(
                        new TextItem.OnClickListener() {

                            @Override
                            public void onClick(TextItem item) {

                                // The style is read again on each click: when a theme style is
                                // applied, "THEME_UNLOCK_STYLE" replaces mUnlockStyle and stays in
                                // the field for later clicks, even if the theme is removed.
                                SharedDbManager sharedDbManager = SharedDbManager.getInstace();
                                sharedDbManager.init(LockApplication.getAppContext());
                                boolean isApplyThemeStyle = Boolean.valueOf(sharedDbManager.selectSharedPreferences("IS_APPLY_THEME_STYLE"));
                                if(isApplyThemeStyle) {
                                    mUnlockStyle = Integer.valueOf(sharedDbManager.selectSharedPreferences("THEME_UNLOCK_STYLE"));
                                }

                                // Style 0 opens the pattern screen with no extra; style 3 opens it
                                // with "trending_password_style" set to 3; styles 1, 2, 4, 5 and 6
                                // open the number screen with the style as the extra. Any other
                                // value opens nothing.
                                if (mUnlockStyle == 0) {
                                    Intent intent = new Intent(SettingsActivity.this, LockPatternPasswordActivity.class);
                                    startActivity(intent);
                                } else if (mUnlockStyle == 1) {
                                    Intent intent1 = new Intent(SettingsActivity.this, LockNumberPasswordActivity.class);
                                    intent1.putExtra("trending_password_style", 1);
                                    startActivity(intent1);
                                } else if (mUnlockStyle == 2) {
                                    Intent intent2 = new Intent(SettingsActivity.this, LockNumberPasswordActivity.class);
                                    intent2.putExtra("trending_password_style", 2);
                                    startActivity(intent2);
                                } else if (mUnlockStyle == 3) {
                                    Intent intent5 = new Intent(SettingsActivity.this, LockPatternPasswordActivity.class);
                                    intent5.putExtra("trending_password_style", 3);
                                    startActivity(intent5);
                                } else if (mUnlockStyle == 4) {
                                    Intent intent3 = new Intent(SettingsActivity.this, LockNumberPasswordActivity.class);
                                    intent3.putExtra("trending_password_style", 4);
                                    startActivity(intent3);
                                } else if (mUnlockStyle == 5) {
                                    Intent intent6 = new Intent(SettingsActivity.this, LockNumberPasswordActivity.class);
                                    intent6.putExtra("trending_password_style", 5);
                                    startActivity(intent6);
                                } else if (mUnlockStyle == 6) {
                                    Intent intent7 = new Intent(SettingsActivity.this, LockNumberPasswordActivity.class);
                                    intent7.putExtra("trending_password_style", 6);
                                    startActivity(intent7);
                                }
                            }
                        });
        addItem(mItemPassword);


        // The subtitle shows the chosen question text only when an answer is saved; with an empty
        // answer it says no question is set.
        String subTitle = mQuestions[mPosition - 1];
        if (TextUtils.isEmpty(mAppLockerPreference.getUnlockAnswer())) {
            subTitle = getString(R.string.setting_security_no_set);
        }
        textItemQuestion = new TextItem(getFragment(), "Security_question");
        textItemQuestion
                .setTitle(getResources().getString(R.string.settings_lock_question))
                .setSubtitle(subTitle)

                .setOnclick(new TextItem.OnClickListener() {

                    @Override
                    public void onClick(TextItem item) {
                        // Skips opening the dialog once state is saved, to avoid the fragment
                        // commit failing.
                        if (!isSaveInstanceState) {
                            isSaveInstanceState = false;
                            // The "question" tag is what onOkClick looks up to know that the
                            // callback came from this dialog and not from TimeDialog.
                            QuestionDialog.newInstance(2).show(
                                    getSupportFragmentManager(), "question");
                        }
                    }
                });
        addItem(textItemQuestion);

        mItemInstaledNotify = new SwitcherItem(getFragment(), "instaled_notify");
        mItemInstaledNotify
                .setTitle(getResources().getString(R.string.setting_tit_instaled_notify))
                .setSubtitle(getResources().getString(R.string.setting_tit_instaled_notify_des))
                .setDefaultValue(mAppLockerPreference.isInstaledNotify())
                .setOnCheckedChangeListener(
                        new CheckboxItem.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChange(CheckboxItem item, boolean isChecked) {
                                mAppLockerPreference.saveInstaledNotifyEnabled(isChecked);
                            }
                        });
        addItem(mItemInstaledNotify);

        // Pattern line switch; besides the saved flag it writes "DRAW_LINE_ALPHA", 128 when shown
        // and 0 when hidden.
        mItemPatternLine = new SwitcherItem(getFragment(), "show_pattern_line");
        mItemPatternLine
                .setTitle(getResources().getString(R.string.setting_show_patternline))
                .setDefaultValue(mAppLockerPreference.isShowPatternLine())
                .setOnCheckedChangeListener(
                        new CheckboxItem.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChange(CheckboxItem item, boolean isChecked) {
                                mAppLockerPreference.savePatternLineColor(isChecked);
                                if (isChecked) {
                                    mBasedSp.putIntPref("DRAW_LINE_ALPHA", DRAW_LINE_ALPHA_HALF);
                                } else {
                                    mBasedSp.putIntPref("DRAW_LINE_ALPHA", DRAW_LINE_ALPHA_TRABSPARENCY);
                                }
                            }
                        });
        addItem(mItemPatternLine);

        // Charging screen switch; its default is whether BatteryService is running, and toggling
        // it saves "IS_SHOW_CHARGING_SCREEN" and then starts or stops that service.
        mItemChargingScreen = new SwitcherItem(getFragment(), "charging_screen");
        mItemChargingScreen.setTitle(getResources().getString(R.string.setting_tit_show_screen))
                .setDefaultValue(ComUtils.isServiceRunning(this, BatteryService.class))
                .setOnCheckedChangeListener(
                        new CheckboxItem.OnCheckedChangeListener() {

                            @Override
                            public void onCheckedChange(CheckboxItem cbi, boolean isChecked) {
                                mBasedSp.putBooleanPref("IS_SHOW_CHARGING_SCREEN", isChecked);
                                final Intent intent = new Intent(SettingsActivity.this, BatteryService.class);
                                if (isChecked) {
                                    startService(intent);
                                } else {
                                    stopService(intent);
                                }
                            }
                        });
        addItem(mItemChargingScreen);

        mTextItem = new TextItem(getFragment(), "short_exit_time");
        mTextItem
                .setTitle(getResources().getString(R.string.setting_automatically_Lock))
                .setOnclick(new TextItem.OnClickListener() {

                    @Override
                    public void onClick(TextItem item) {
                        LogWrapper.d(TAG, "onClick");
                        if (!isSaveInstanceState) {
                            isSaveInstanceState = false;
                            // The "time" tag keeps this dialog distinct from "question", so
                            // onOkClick treats its position as a relock time.
                            TimeDialog.newInstance().show(getSupportFragmentManager(), "time");
                        }
                    }
                });

        // Maps the stored timeout value to its entry index, the reverse of onOkClick. For example
        // 300 gives index 2, and 100 gives 5, so the entries are not in ascending value order. Any
        // unlisted value, such as the 200 saved for position 0, falls to index 0.
        final String timeout[] = getResources().getStringArray(R.array.relock_timeout_entries);
        int position;
        int shortExitTimeout = mAppLockerPreference.getShortExitTimeout();
        switch (shortExitTimeout) {
            case 60:
                position = 1;
                break;
            case 300:
                position = 2;
                break;
            case 6000:
                position = 3;
                break;
            case 18000:
                position = 4;
                break;
            case 100:
                position = 5;
                break;
            default:
                position = 0;
                break;
        }
        mTextItem.setSubtitle(timeout[position]);
        mTimePosition = position;
        addItem(mTextItem);

        // Runs after all rows are added; it only touches views found by id in the activity layout.
        handleRecmmondApp();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Marks that fragment transactions must not be committed until the next onResume.
        isSaveInstanceState = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Clears the flag so the dialog rows work again once the activity is in the foreground.
        isSaveInstanceState = false;

        // Turns the lock off again for the "lockstyle_outcome" launch, since onPause turned it back
        // on, and on for every other launch.
        if (isOutcome) {
            AppLockManager.getInstance().getCurrentAppLock().disable();
        } else {
            AppLockManager.getInstance().getCurrentAppLock().enable();
        }
    }

    @Override
    protected void onPause() {
        // Re-enables the lock before leaving so other screens stay protected; onResume disables it
        // again if this screen comes back.
        if (isOutcome) {
            AppLockManager.getInstance().getCurrentAppLock().enable();
        }
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // From the normal flow, up goes to MainActivity with "flag_setup" set and this
                // screen is finished; from the custom setting flow it only finishes.
                if (!isDiySetting) {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.putExtra("flag_setup", true);
                    startActivity(intent);
                    finish();
                } else {
                    finish();
                }
                break;
        }

        // The parent's result is returned even after home was handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back follows the same rule as the up button, so both leave the screen the same way.
        if (!isDiySetting) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("flag_setup", true);
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }


    @Override
    public StorageInterface initStorageInterface() {
        // Backs every row's saved value, looked up by the key passed to each item, with this
        // activity's preferences.
        return new PreferencesStorageInterface(this);
    }

    @Override
    public void onOkClick(int position) {
        final String timeout[] = getResources().getStringArray(R.array.relock_timeout_entries);
        // Each dialog position stores its own timeout value, and the index is kept for the
        // subtitle. For a position not listed, nothing is saved and the last index is shown again,
        // but the service still restarts. QuestionDialog, still added while it calls this, passes
        // its question index, which is no relock time.
        switch (getSupportFragmentManager().findFragmentByTag("question") != null ? -1 : position) {
            case 0:
                mAppLockerPreference.saveShortExitTime(200);
                mTimePosition = 0;
                break;
            case 1:
                mAppLockerPreference.saveShortExitTime(60);
                mTimePosition = 1;
                break;
            case 2:
                mAppLockerPreference.saveShortExitTime(300);
                mTimePosition = 2;
                break;
            case 3:
                mAppLockerPreference.saveShortExitTime(6000);
                mTimePosition = 3;
                break;
            case 4:
                mAppLockerPreference.saveShortExitTime(18000);
                mTimePosition = 4;
                break;
            case 5:
                mAppLockerPreference.saveShortExitTime(100);
                mTimePosition = 5;
                break;
        }
        // "Immediately" (0) is no delay: the service and getShortExitTimeout read the time only
        // when short exit is on.
        mAppLockerPreference.saveShortExit(mTimePosition != 0);
        // Restarted through the application context so the service picks up the new relock time
        // and short exit flag.
        AppLockService.restart(LockApplication.getAppContext());
        // The question subtitle is rebuilt here too, because QuestionDialog reports through this
        // same method after a new question or answer is saved.
        mPosition = mAppLockerPreference.getmUnlockPosition();
        if (mPosition == 0) {
            mPosition = 1;
        }
        String subTitle = mQuestions[mPosition - 1];
        if (TextUtils.isEmpty(mAppLockerPreference.getUnlockAnswer())) {
            subTitle = getString(R.string.setting_security_no_set);
        }
        textItemQuestion.updateSubTitle(subTitle);
        mTextItem.updateSubTitle(timeout[mTimePosition]);
    }

    /**
     * Asks before the lock service stops. The dialog cannot be cancelled, so the user must pick a
     * button: OK stops the service, Cancel puts the switch back on. Either way the preference
     * saved as off by the switch stays off.
     */
    private void showCloseServiceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setPositiveButton(
                getResources().getString(R.string.btn_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        AppLockService.stop(SettingsActivity.this);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.btn_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                mItemLockService.updateChecked(true);
                            }
                        });
        builder.setTitle(R.string.setting_disable_applock);
        builder.setMessage(R.string.setting_disable_applock_content);

        builder.show();
    }

    /**
     * Shows a section offering two other apps. When both are installed only the divider is hidden
     * and the section keeps its layout default. Otherwise the section is shown with one row for
     * each app that is missing, each with an install button.
     */
    private void handleRecmmondApp() {
        mLayoutRecmmond = (LinearLayout) findViewById(R.id.layout_recmmond_app);
        mLayoutLauncher = (RelativeLayout) findViewById(R.id.layout_recmmond_launcher);
        mLayoutLocker = (RelativeLayout) findViewById(R.id.layout_recmmond_locker);
        mViewDivider = findViewById(R.id.setting_view_divider);

        boolean isInstalledLauncher = Utils.isAppInstalled(this, "home.solo.launcher.free");
        boolean isInstalledLocker = Utils.isAppInstalled(this, "com.ztapps.lockermaster");

        if (isInstalledLauncher && isInstalledLocker) {
            mViewDivider.setVisibility(View.GONE);
        } else {
            mLayoutRecmmond.setVisibility(View.VISIBLE);

            if (!isInstalledLauncher) {
                mLayoutLauncher.setVisibility(View.VISIBLE);
                mButtonLauncher = (Button) findViewById(R.id.button_install_launcher);
                mButtonLauncher.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // startActivity throws when no app on the device can open the link; the
                        // exception is caught and a short toast tells the user no store is
                        // available.
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://app.adjust.com/asgx8c"));
                            startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(SettingsActivity.this, R.string.no_market,
                                    Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                });
            }

            if (!isInstalledLocker) {
                mLayoutLocker.setVisibility(View.VISIBLE);
                mButtonLocker = (Button) findViewById(R.id.button_install_locker);
                mButtonLocker.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A market: URI needs an installed store app to handle it; without one the
                        // same no-store toast is shown.
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=com.ztapps.lockermaster&referrer=utm_source%3DAppLock%26utm_medium%3Dcpc"));
                            startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(SettingsActivity.this, R.string.no_market,
                                    Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }
}
