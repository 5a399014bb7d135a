/*
 * Stateless static helpers that read and write a private preferences file chosen by name on every
 * call. Each setter looks up the file, opens an editor, writes one key and commits at once. Each
 * getter looks up the file again and returns the caller's default when the key is absent. Nothing
 * is cached between calls, so any file can be used without setup.
 */
package com.jalrilio.applock.sharedpref;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public final class SharedPreferencesHelper {
    /**
     * Looks the file up by name on each call; MODE_PRIVATE limits it to this app.
     */
    private static SharedPreferences getSharedPreferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor edit(Context context, String name) {
        SharedPreferences sp = getSharedPreferences(context, name);
        // A new editor for each setter, so consecutive setters are separate commits with no
        // grouping.
        return sp.edit();
    }

    public static void setBoolean(Context context, String name, String key, boolean value) {
        SharedPreferences.Editor editPrefs = edit(context, name);
        editPrefs.putBoolean(key, value);
        // commit writes synchronously, so the value is on disk when setBoolean returns.
        editPrefs.commit();
    }

    public static void setFloat(Context context, String name, String key, float value) {
        SharedPreferences.Editor editPrefs = edit(context, name);
        editPrefs.putFloat(key, value);
        editPrefs.commit();
    }

    public static void setInt(Context context, String name, String key, int value) {
        SharedPreferences.Editor editPrefs = edit(context, name);
        editPrefs.putInt(key, value);
        editPrefs.commit();
    }

    public static void setLong(Context context, String name, String key, long value) {
        SharedPreferences.Editor editPrefs = edit(context, name);
        editPrefs.putLong(key, value);
        editPrefs.commit();
    }

    public static void setString(Context context, String name, String key, String value) {
        SharedPreferences.Editor editPrefs = edit(context, name);
        editPrefs.putString(key, value);
        editPrefs.commit();
    }

    /**
     * Despite its name, this overload stores a string set; read it back with getStringSet, since
     * getString on that key throws ClassCastException. Passing a bare null as the value does not
     * compile, because it fits both setString overloads equally.
     */
    public static void setString(Context context, String name, String key, Set<String> values) {
        SharedPreferences.Editor editPrefs = edit(context, name);
        editPrefs.putStringSet(key, values);
        editPrefs.commit();
    }

    public static boolean getBoolean(Context context, String name, String key, boolean defValue) {
        SharedPreferences sp = getSharedPreferences(context, name);
        return sp.getBoolean(key, defValue);
    }

    public static float getFloat(Context context, String name, String key, float defValue) {
        SharedPreferences sp = getSharedPreferences(context, name);
        return sp.getFloat(key, defValue);
    }

    public static int getInt(Context context, String name, String key, int defValue) {
        SharedPreferences sp = getSharedPreferences(context, name);
        return sp.getInt(key, defValue);
    }

    public static long getLong(Context context, String name, String key, long defValue) {
        SharedPreferences sp = getSharedPreferences(context, name);
        return sp.getLong(key, defValue);
    }

    public static String getString(Context context, String name, String key, String defValue) {
        SharedPreferences sp = getSharedPreferences(context, name);
        // Throws ClassCastException if the key was written by the Set overload of setString.
        return sp.getString(key, defValue);
    }

    /**
     * The platform requires that the returned set not be modified; copy it before changing its
     * contents.
     */
    public static Set<String> getStringSet(Context context, String name, String key, Set<String> defValues) {
        SharedPreferences sp = getSharedPreferences(context, name);
        return sp.getStringSet(key, defValues);
    }
}
