/*
 * Reads and writes a settings file of screen metrics through an ordinary object; each new
 * EnvSharedPref looks up the same file with MODE_MULTI_PROCESS. Typed getters return the given
 * default when a key is absent, and each put commits one key at once.
 */
package com.jalrilio.applock.sharedpref;

import android.content.Context;
import android.content.SharedPreferences;

public class EnvSharedPref {

    public static final String SCREEN_STATUS_BAR = "SCREEN_STATUS_BAR";
    public static final String SCREEN_NAVIGATION = "SCREEN_NAVIGATION";
    public static final String SCREEN_DENSITY = "SCREEN_DENSITY";
    public static final String SCREEN_HAS_NAVIGATION = "SCREEN_HAS_NAVIGATION";
    public static final String SCREEN_WIDTH = "SCREEN_WIDTH";
    /**
     * The stored key is spelled HEIGTH; readers must use this constant or that exact spelling to
     * find the saved value.
     */
    public static final String SCREEN_HEIGTH = "SCREEN_HEIGTH";
    /**
     * This constant and the next hold strings in the form of system property names; this class
     * reads no system properties itself.
     */
    public static final String MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    public static final String MIUI_VERSION_INCREMENTAL = "ro.build.version.incremental";
    private String PREFS_NAME = "EnvSharedPref";

    private SharedPreferences mPrefs;

    /**
     * The handle is looked up on every construction, so separate instances are separate objects
     * over the same file.
     */
    public EnvSharedPref(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
    }

    public int getIntPref(String key, int def) {
        return mPrefs.getInt(key, def);
    }

    public void putIntPref(String key, int value) {
        SharedPreferences.Editor editPrefs = mPrefs.edit();
        editPrefs.putInt(key, value);
        editPrefs.commit();
    }

    public long getLongPref(String key, long def) {
        return mPrefs.getLong(key, def);
    }

    public void putLongPref(String key, long value) {
        SharedPreferences.Editor editPrefs = mPrefs.edit();
        editPrefs.putLong(key, value);
        editPrefs.commit();
    }

    public boolean getBooleanPref(String key, boolean def) {
        return mPrefs.getBoolean(key, def);
    }

    public void putBooleanPref(String key, boolean value) {
        SharedPreferences.Editor editPrefs = mPrefs.edit();
        editPrefs.putBoolean(key, value);
        editPrefs.commit();
    }

    /**
     * A null value removes the key, so a later getStringPref returns its default.
     */
    public void putStringPref(String key, String value) {
        SharedPreferences.Editor editPrefs = mPrefs.edit();
        editPrefs.putString(key, value);
        editPrefs.commit();
    }

    public String getStringPref(String key, String def) {
        return mPrefs.getString(key, def);
    }

    public float getFloatPref(String key, float def) {
        return mPrefs.getFloat(key, def);
    }

    public void putFloatPref(String key, float value) {
        SharedPreferences.Editor editPrefs = mPrefs.edit();
        editPrefs.putFloat(key, value);
        editPrefs.commit();
    }
}
