package com.jalrilio.applock.setting;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Keeps setting values in the preferences file that AppLockerPreference reads, so a row whose
 * name is one of its keys (e.g. "show_float_window") writes the very value the app reads.
 */
public class PreferencesStorageInterface extends StorageInterface {
    private SharedPreferences mPref;

    public PreferencesStorageInterface(Context context) {
        // Same file and mode as AppLockerPreference.
        mPref = context.getSharedPreferences("com.jalrilio.applock_preferences", Context.MODE_MULTI_PROCESS);
    }

    @Override
    public Map<String, ?> getAll() {
        return mPref.getAll();
    }

    @Override
    public void save(String key, Boolean value) {
        mPref.edit().putBoolean(key, value).commit();
    }

    @Override
    public boolean load(String key, Boolean dft) {
        return mPref.getBoolean(key, dft);
    }

    @Override
    public void save(String key, String value) {
        mPref.edit().putString(key, value).commit();
    }

    @Override
    public String load(String key, String dft) {
        return mPref.getString(key, dft);
    }

    @Override
    public void save(String key, Integer value) {
        mPref.edit().putInt(key, value).commit();
    }

    @Override
    public Integer load(String key, Integer dft) {
        return mPref.getInt(key, dft);
    }

    @Override
    public void save(String key, Float value) {
        mPref.edit().putFloat(key, value).commit();
    }

    @Override
    public Float load(String key, Float dft) {
        return mPref.getFloat(key, dft);
    }

    @Override
    public void save(String key, Long value) {
        mPref.edit().putLong(key, value).commit();
    }

    @Override
    public Long load(String key, Long dft) {
        return mPref.getLong(key, dft);
    }
}
