/*
 * Wraps one named SharedPreferences file and defines the key names used with it. Each getter
 * returns the stored value or the given default when the key is absent. Each putter opens a new
 * editor, writes one value and commits it before returning.
 */
package com.jalrilio.applock.manager;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManagers {

    /**
     * Opened once in the constructor and shared by every getter and putter of this instance.
     */
    private final SharedPreferences mSharedPreferences;
    /**
     * Every instance opens this same file name, so all instances read and write one store.
     */
    public final static String PREFERENCE_NAME = "com.ztapps.lockermaster_preferences";
    /**
     * Keys are plain strings, so renaming a constant leaves values already stored under the old
     * name unreachable.
     */
    public static final String RIGHT_SCREEN_PREFERENCE = "RIGHT_SCREEN_PREFERENCE";
    public static final String UNLOCK_RING_PREFERENCE = "UNLOCK_RING";
    public static final String MUSIC_PLAYER_POS = "MUSIC_PLAYER_POS";
    public static final String MUSIC_CONTROL_POS = "MUSIC_CONTROL_POS";
    public static final String ACTIVE_LOCKER_PREFERENCE = "active_locker_preference";
    public static final String MANU_INIT_APPS = "MANU_INIT_APPS";
    public static final String HAD_INIT_APPS = "HAD_INIT_APPS";

    public static final String BACKUP_EMAIL = "BACKUP_EMAIL";
    public static final String SYSTEM_RING_DEFAULT = "SYSTEM_RING_DEFAULT";
    public static final String SYSTEM_RING_DEFAULT_SUMMARY = "SYSTEM_RING_DEFAULT_SUMMARY";

    public static final String HAS_REPORT_UMENG = "HAS_REPORT_UMENG";
    public static final String HAD_SHOW_SETTINGS = "HAD_SHOW_SETTINGS";

    public static final String HAS_REPORT_ACTIVE = "HAS_REPORT_ACTIVE";

    public static final String STATUS_BAR_NOTIFY = "STATUS_BAR_NOTIFY";
    public static final String AUTO_START_DIY = "AUTO_START_DIY";
    public static final String HIDE_STATUS_BAR = "HIDE_STATUS_BAR";
    public static final String VIBRATE_FEEDBACK = "VIBRATE_FEEDBACK";
    public static final String PLAY_UNLOCK_SOUND = "PLAY_UNLOCK_SOUND";
    public static final String NOTIFICATION_PREVIEW = "NOTIFICATION_PREVIEW";
    public static final String SHOW_MIUI_NOTICE = "SHOW_MIUI_NOTICE";
    public static final String SHOW_APP_NOTICE= "SHOW_APP_NOTICE";
    public static final String SHUT_DOWN = "SHUT_DOWN";
    public static final String UNLOCK_EFFECT = "UNLOCK_EFFECT";

    public PreferenceManagers(Context context) {
        // The multi-process flag is passed only here, when the file is opened.
        this.mSharedPreferences = context.getSharedPreferences(
                PREFERENCE_NAME, Context.MODE_MULTI_PROCESS);
    }

    public int getIntPref(String name, int defaultVal) {
        // SharedPreferences throws ClassCastException when the key holds a value of another type;
        // the other typed getters behave the same way.
        return this.mSharedPreferences.getInt(name, defaultVal);
    }

    public void putIntPref(String name, int value) {
        // A new editor per call makes each put a separate write to the file.
        SharedPreferences.Editor editPrefs = this.mSharedPreferences.edit();
        editPrefs.putInt(name, value);
        // commit writes synchronously, and its boolean result is ignored, as in the other putters.
        editPrefs.commit();
    }

    public long getLongPref(String name, long defaultVal) {
        return this.mSharedPreferences.getLong(name, defaultVal);
    }

    public void putLongPref(String name, long value) {
        SharedPreferences.Editor editPrefs = this.mSharedPreferences.edit();
        editPrefs.putLong(name, value);
        editPrefs.commit();
    }

    public boolean getBooleanPref(String name, boolean defaultVal) {
        return this.mSharedPreferences.getBoolean(name, defaultVal);
    }

    public void putBooleanPref(String name, boolean value) {
        SharedPreferences.Editor editPrefs = this.mSharedPreferences.edit();
        editPrefs.putBoolean(name, value);
        editPrefs.commit();
    }

    public void putStringPref(final String name, final String value) {
        SharedPreferences.Editor editPrefs = this.mSharedPreferences.edit();
        // By SharedPreferences rules, a null value removes the key instead of storing null.
        editPrefs.putString(name, value);
        editPrefs.commit();
    }

    public String getStringPref(String name, String defaultVal) {
        // defaultVal may be null, and it is returned as-is when the key is absent.
        return this.mSharedPreferences.getString(name, defaultVal);
    }

    public float getFloatPref(String name, float defaultVal) {
        return this.mSharedPreferences.getFloat(name, defaultVal);
    }

    public void putFloatPref(String name, float value) {
        SharedPreferences.Editor editPrefs = this.mSharedPreferences.edit();
        editPrefs.putFloat(name, value);
        editPrefs.commit();
    }
}
