/*
 * Wraps one Android SharedPreferences file with a getter and a committing setter for each app-lock
 * setting, and each pair shares one key constant. Getters return a per-setting default when a key
 * was never written, so behaviour before the first save comes from those defaults. Setters call
 * commit(), which writes synchronously and ignores the returned success flag. getShortExitTimeout
 * depends on the short-exit flag, and getStartNumber resolves its default through the Context
 * stored by the constructor.
 */
package com.jalrilio.applock.sharedpref;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.R;
import com.jalrilio.applock.util.Utils;

public class AppLockerPreference {
    private SharedPreferences mPref;
    /**
     * These key strings are what the file stores; changing one leaves earlier saved values
     * unreachable, and the getter falls back to its default.
     */
    private final static String PREF_APP_START_COUNT = "app_start_count";
    private final static String PREF_SERVICE_ENABLED = "service_enabled";
    private final static String PREF_SHORT_EXIT = "short_exit";
    private final static String PREF_SHORT_EXIT_TIMEOUT = "short_exit_timeout";
    /**
     * The key text is "unlock_answer"; getUnlockAnswer and saveUnlockAnswer both go through this
     * constant.
     */
    private final static String PREF_UNLOCK_QUESTION = "unlock_answer";
    private final static String PREF_UNLOCK_POSITION = "unlock_position";

    private final static String PREF_IS_SHOW_NOTIFICATION_ICON = "is_show_notification_icon";
    private final static String PREF_IS_SHOW_NOTIFICATION = "is_show_notification";
    private final static String PREF_IS_RELOCK_SCREENOFF = "is_relock_screenoff";
    private final static String PREF_IS_SHOW_MESSAGE = "is_show_message";
    private final static String PREF_SHOW_MESSAGE_CONTENT = "show_message_content";
    private final static String PREF_IS_START_CALL = "lock_start_call";
    private final static String PREF_LOCK_START_NUMBER = "lock_start_number";
    private final static String PREF_LOCK_START_HIDEICON = "lock_start_hideicon";
    private final static String PREF_IS_INSTALED_NOTIFY = "is_instaled_notify";

    private final static String PREF_WIFI = "wifi";
    private final static String PREF_UNLOCK_WIFI = "unlock_wifi";
    private final static String PREF_BLUETOOTH = "bluetooth";
    private final static String PREF_UNLOCK_BLUETOOTH = "unlock_bluetooth";
    private final static String PREF_INSTALL_UNINSTALL = "install_uninstall";
    private final static String PREF_INSERT_PACKAGE_INSTALLER = "insert_package_installer";
    private final static String PREF_SHOW_FLOAT_WINDOW = "show_float_window";
    private final static String PREF_FINGERPRINT_UNLOCK = "fingerprint_unlock";

    private final static String PREF_IS_SHOW_PATTERN_LINE = "is_show_pattern_line";
    private final static String PREF_IS_RANDOM_KEYBOARD = "is_random_keyboard";
    private final static String PREF_IS_WALLPAPER_BLUR = "is_wallpaper_blur";

    private final static String PREF_RATE_TIMES = "rate_times";

    private final static String PREF_SYSTEM_DAY_MARK = "system_day_mark";
    private final static String PREF_MAIN_TIME_MARK = "main_time_mark";

    /**
     * Static, so all instances share it and each construction overwrites it; getStartNumber needs
     * it to read its default resource string.
     */
    private static Context mContext;

    private String SEETING_SHARED_PREF = "SettingSharedPref";
    private static final String TAG = "AppLockerPreference";

    public AppLockerPreference(Context context) {
        // Storing the application context means the static field never keeps a reference to the
        // caller's Activity.
        mContext = context.getApplicationContext();
        // The file name is fixed, and MODE_MULTI_PROCESS makes getSharedPreferences reload the
        // file when another process has changed it.
        mPref = context.getSharedPreferences("com.jalrilio.applock_preferences", Context.MODE_MULTI_PROCESS);
    }

    public boolean isServiceEnabled() {
        return mPref.getBoolean(PREF_SERVICE_ENABLED, true);
    }

    public boolean isShortExit() {
        return mPref.getBoolean(PREF_SHORT_EXIT, false);
    }

    /**
     * Returns -1 when short exit is off or no timeout was saved, and the saved value otherwise.
     * Example: with short exit on and 30 saved, the result is 30; with short exit off, it is -1
     * even though 30 is saved.
     */
    public int getShortExitTimeout() {
        int mRelockTimeout = -1;
        if (isShortExit()) {
            try {
                // getInt throws ClassCastException if the key holds a non-int value; the catch
                // leaves the result at -1.
                mRelockTimeout = mPref.getInt(PREF_SHORT_EXIT_TIMEOUT, -1);
            } catch (Exception e) {

            }
        }
        return mRelockTimeout;
    }

    public String getUnlockAnswer() {
        // Returns an empty string, not null, when no answer was saved.
        return mPref.getString(PREF_UNLOCK_QUESTION, "");
    }

    public long getAppStartCount() {
        // Nothing increments here: the caller computes the next count and passes it to
        // saveAppStartCount.
        return mPref.getLong(PREF_APP_START_COUNT, 0L);
    }

    public void saveAppStartCount(long value) {
        // commit() writes on the calling thread and returns whether it succeeded; the result is
        // not checked here, and every setter in this class follows the same pattern.
        mPref.edit().putLong(PREF_APP_START_COUNT, value).commit();
    }

    public int getmUnlockPosition() {
        // Defaults to 1, not 0, when no position was saved.
        return mPref.getInt(PREF_UNLOCK_POSITION, 1);
    }

    public void saveShortExit(boolean mReloadPolicy) {
        mPref.edit().putBoolean(PREF_SHORT_EXIT, mReloadPolicy).commit();
    }

    public void saveServiceEnabled(boolean serviceEnabled) {
        mPref.edit().putBoolean(PREF_SERVICE_ENABLED, serviceEnabled).commit();
    }

    /**
     * getShortExitTimeout reads this only while the short-exit flag is true, so saving a time
     * alone does not change its result.
     */
    public void saveShortExitTime(int time) {
        mPref.edit().putInt(PREF_SHORT_EXIT_TIMEOUT, time).commit();
    }

    public void saveUnlockAnswer(String unlockQuestion) {
        // An empty answer saved here reads back the same as one never saved, because the getter's
        // default is also empty.
        mPref.edit().putString(PREF_UNLOCK_QUESTION, unlockQuestion).commit();
    }

    public void saveUnlockPosition(int position) {
        mPref.edit().putInt(PREF_UNLOCK_POSITION, position).commit();
    }

    public boolean isShowNotificationEnabled() {
        // Defaults to true when unset.
        return mPref.getBoolean(PREF_IS_SHOW_NOTIFICATION, true);
    }

    public void saveShowNotificationEnabled(boolean showNotification) {
        mPref.edit().putBoolean(PREF_IS_SHOW_NOTIFICATION, showNotification).commit();
    }

    public void saveShowNotificationIconEnabled(boolean showNotificationIcon) {
        mPref.edit().putBoolean(PREF_IS_SHOW_NOTIFICATION_ICON, showNotificationIcon).commit();
    }

    public boolean isShowNotificationIconEnabled() {
        // Defaults to false, while the related isShowNotificationEnabled defaults to true.
        return mPref.getBoolean(PREF_IS_SHOW_NOTIFICATION_ICON, false);
    }

    public void saveReloadScreenOffEnabled(boolean reloadScreen) {
        mPref.edit().putBoolean(PREF_IS_RELOCK_SCREENOFF, reloadScreen).commit();
    }

    public boolean isReloadScreenOffEnabled() {
        // Defaults to true when unset.
        return mPref.getBoolean(PREF_IS_RELOCK_SCREENOFF, true);
    }


    public boolean isShowMessageEnabled() {
        return mPref.getBoolean(PREF_IS_SHOW_MESSAGE, false);
    }

    public void saveShowMessageEnabled(boolean isShowMessage) {
        mPref.edit().putBoolean(PREF_IS_SHOW_MESSAGE, isShowMessage).commit();
    }

    public String getShowMessageContent() {
        // Returns null when nothing was saved, so callers must check for null before using the
        // text.
        return mPref.getString(PREF_SHOW_MESSAGE_CONTENT, null);
    }

    public void saveShowMessageContent(String messageContent) {
        mPref.edit().putString(PREF_SHOW_MESSAGE_CONTENT, messageContent).commit();
    }

    public boolean isStartCallEnabled() {
        return mPref.getBoolean(PREF_IS_START_CALL, false);
    }

    public void saveStartCallEnabled(boolean isStartCall) {
        mPref.edit().putBoolean(PREF_IS_START_CALL, isStartCall).commit();
    }

    public String getStartNumber() {
        // When unset, falls back to the setting_start_num_default string resource, resolved
        // through the static mContext set by the constructor.
        return mPref.getString(PREF_LOCK_START_NUMBER, mContext.getString(R.string.setting_start_num_default));
    }

    public void saveStartNumber(String startNumber) {
        mPref.edit().putString(PREF_LOCK_START_NUMBER, startNumber).commit();
    }

    public boolean isStartCallHideCion() {
        return mPref.getBoolean(PREF_LOCK_START_HIDEICON, false);
    }

    public void saveStartCallHideCionEnabled(boolean isStartCall) {
        mPref.edit().putBoolean(PREF_LOCK_START_HIDEICON, isStartCall).commit();
    }

    public boolean isInstaledNotify() {
        // Defaults to true when unset.
        return mPref.getBoolean(PREF_IS_INSTALED_NOTIFY, true);
    }

    public void saveInstaledNotifyEnabled(boolean isStartCall) {
        mPref.edit().putBoolean(PREF_IS_INSTALED_NOTIFY, isStartCall).commit();
    }

    public boolean isShowPatternLine() {
        return mPref.getBoolean(PREF_IS_SHOW_PATTERN_LINE, true);
    }

    /**
     * Writes the same show-pattern-line boolean that isShowPatternLine reads; no colour value is
     * stored.
     */
    public void savePatternLineColor(boolean show) {
        mPref.edit().putBoolean(PREF_IS_SHOW_PATTERN_LINE, show).commit();
    }

    public boolean isRandomKeyboard() {
        return mPref.getBoolean(PREF_IS_RANDOM_KEYBOARD, false);
    }

    public void saveRandomKeyboard(boolean show) {
        mPref.edit().putBoolean(PREF_IS_RANDOM_KEYBOARD, show).commit();
    }

    public boolean isWallpaperBlur() {
        return mPref.getBoolean(PREF_IS_WALLPAPER_BLUR, false);
    }

    public void saveWallpaperBlur(boolean show) {
        mPref.edit().putBoolean(PREF_IS_WALLPAPER_BLUR, show).commit();
    }


    public boolean showFloatWindow() {
        // Defaults to true, unlike the wifi and bluetooth flags below, which default to false.
        return mPref.getBoolean(PREF_SHOW_FLOAT_WINDOW, true);
    }

    public void saveShowFloatWindow(boolean show) {
        mPref.edit().putBoolean(PREF_SHOW_FLOAT_WINDOW, show).commit();
    }

    public boolean isInWifiEnabled() {
        return mPref.getBoolean(PREF_WIFI, false);
    }

    public void saveInWifiEnabled(boolean isShowMessage) {
        mPref.edit().putBoolean(PREF_WIFI, isShowMessage).commit();
    }

    public boolean isUnlockWifi() {
        return mPref.getBoolean(PREF_UNLOCK_WIFI, false);
    }

    public void saveUnlockWifi(boolean isShowMessage) {
        mPref.edit().putBoolean(PREF_UNLOCK_WIFI, isShowMessage).commit();
    }

    public boolean isInBluetoothEnabled() {
        return mPref.getBoolean(PREF_BLUETOOTH, false);
    }

    public void saveInBluetoothEnabled(boolean isShowMessage) {
        mPref.edit().putBoolean(PREF_BLUETOOTH, isShowMessage).commit();
    }

    public boolean isUnlockBluetooth() {
        return mPref.getBoolean(PREF_UNLOCK_BLUETOOTH, false);
    }

    public void saveUnlockBluetooth(boolean isShowMessage) {
        mPref.edit().putBoolean(PREF_UNLOCK_BLUETOOTH, isShowMessage).commit();
    }

    public boolean isInUnstalledEnabled() {
        if (Utils.isAppInstalled(LockApplication.getAppContext(), "home.solo.launcher.free")
                && Build.VERSION.SDK_INT >= 23) {
            return mPref.getBoolean(PREF_INSTALL_UNINSTALL, false);
        } else {
            return mPref.getBoolean(PREF_INSTALL_UNINSTALL, false);
        }
    }

    /**
     * Writes the flag that isInUnstalledEnabled reads.
     */
    public void saveInUnstalledEnabled(boolean isShowMessage) {
        mPref.edit().putBoolean(PREF_INSTALL_UNINSTALL, isShowMessage).commit();
    }

    public boolean isInsertPackageInstallerEnabled() {
        // Defaults to true when unset.
        return mPref.getBoolean(PREF_INSERT_PACKAGE_INSTALLER, true);
    }

    public void saveInsertPackageInstallerEnabled(boolean isShowMessage) {
        mPref.edit().putBoolean(PREF_INSERT_PACKAGE_INSTALLER, isShowMessage).commit();
    }

    public boolean isFingerprintUnlockEnabled() {
        return mPref.getBoolean(PREF_FINGERPRINT_UNLOCK, false);
    }

    public void saveFingerprintUnlockEnabled(boolean isShowMessage) {
        mPref.edit().putBoolean(PREF_FINGERPRINT_UNLOCK, isShowMessage).commit();
    }

    public void saveRateTimes(int times) {
        mPref.edit().putInt(PREF_RATE_TIMES, times).commit();
    }

    public int getRateTimes() {
        // Defaults to 2 when nothing was saved.
        return mPref.getInt(PREF_RATE_TIMES, 2);
    }

    public void saveDayMark(int day) {
        // Stores whatever int the caller passes; getDayMark returns 0 until the first save, which
        // cannot be told apart from a saved 0.
        mPref.edit().putInt(PREF_SYSTEM_DAY_MARK, day).commit();
    }

    public int getDayMark() {
        return mPref.getInt(PREF_SYSTEM_DAY_MARK, 0);
    }

    public void saveMainTimeMark(int day) {
        // Stored under the main-time-mark key even though the parameter is named day;
        // getMainTimeMark returns 0 until the first save.
        mPref.edit().putInt(PREF_MAIN_TIME_MARK, day).commit();
    }

    public int getMainTimeMark() {
        return mPref.getInt(PREF_MAIN_TIME_MARK, 0);
    }
}
