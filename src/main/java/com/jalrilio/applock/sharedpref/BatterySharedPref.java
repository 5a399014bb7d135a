/*
 * Keeps battery readings in a private preferences file through a single shared instance.
 * getInstance builds that instance once, from the first Context it receives, and later calls
 * return it unchanged. The constants name the stored keys, and each typed put commits one key at
 * once.
 */
package com.jalrilio.applock.sharedpref;

import android.content.Context;
import android.content.SharedPreferences;

public class BatterySharedPref {
    private static BatterySharedPref sInstance;
    /**
     * The preferences file name; changing it points every read at a new, empty file.
     */
    private String BATTERY_SHARED_PREF = "BatterySharedPref";
    private SharedPreferences mPref;

    private BatterySharedPref(Context context) {
        mPref = context.getSharedPreferences(BATTERY_SHARED_PREF, Context.MODE_PRIVATE);
    }

    /**
     * The whole method is synchronized, so only one instance is ever created; the Context on later
     * calls is ignored once the handle is held.
     */
    public static synchronized BatterySharedPref getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BatterySharedPref(context);
        }
        return sInstance;
    }

    public static final String BATTERY_LEVEL = "BATTERY_LEVEL";
    public static final String BATTERY_TEMPERATURE = "BATTERY_TEMPERATURE";
    public static final String BATTERY_VOLTAGE = "BATTERY_VOLTAGE";
    public static final String BATTERY_STATUS = "BATTERY_STATUS";
    public static final String PLUGGED_STATUS = "PLUGGED_STATUS";
    public static final String BATTERY_HEALTH = "BATTERY_HEALTH";
    public static final String BATTERY_TECHNOLOGY = "BATTERY_TECHNOLOGY";


    public int getIntPref(String key, int def) {
        return mPref.getInt(key, def);
    }

    public void putIntPref(String key, int value) {
        SharedPreferences.Editor editPrefs = mPref.edit();
        editPrefs.putInt(key, value);
        editPrefs.commit();
    }

    public float getFloatPref(String key, float def) {
        return mPref.getFloat(key, def);
    }

    public void putFloatPref(String key, float value) {
        SharedPreferences.Editor editPrefs = mPref.edit();
        editPrefs.putFloat(key, value);
        editPrefs.commit();
    }

    public long getLongPref(String key, long def) {
        // Unlike the long getter in BasedSharedPref, this does not catch a ClassCastException when
        // the key holds another type.
        return mPref.getLong(key, def);
    }

    public void putLongPref(String key, long value) {
        SharedPreferences.Editor editPrefs = mPref.edit();
        editPrefs.putLong(key, value);
        editPrefs.commit();
    }

    public boolean getBooleanPref(String key, boolean def) {
        return mPref.getBoolean(key, def);
    }

    public void putBooleanPref(String key, boolean value) {
        SharedPreferences.Editor editPrefs = mPref.edit();
        editPrefs.putBoolean(key, value);
        editPrefs.commit();
    }

    /**
     * A null value removes the key instead of storing null.
     */
    public void putStringPref(String key, String value) {
        SharedPreferences.Editor editPrefs = mPref.edit();
        editPrefs.putString(key, value);
        editPrefs.commit();
    }

    public String getStringPref(String key, String def) {
        return mPref.getString(key, def);
    }
}
