/*
 * Wraps one private preferences file that is opened by name through the app context. put picks the
 * editor method from the value's runtime type and writes with apply. getSharedPreference picks the
 * getter from the default's type, so a key must be read with a default of the type it was stored
 * as, or SharedPreferences throws ClassCastException.
 */
package com.mivanor.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.mivanor.hours.HoursApp;

/**
 * Typed access to one SharedPreferences file ("config" unless named).
 */
public class SharedPreferencesHelper {
    private static final String DEFAULT_FILE = "config";

    private final SharedPreferences sharedPreferences;

    public SharedPreferencesHelper() {
        this(DEFAULT_FILE);
    }

    public SharedPreferencesHelper(String fileName) {
        sharedPreferences = HoursApp.getContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /** Stores a String, Integer, Boolean, Float or Long; anything else as its String form. */
    public void put(String key, Object object) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // Other types, null included, are stored as String.valueOf text, so null becomes
            // "null" and a Double 1.5 becomes "1.5".
            editor.putString(key, String.valueOf(object));
        }
        // apply updates the in-memory values at once and writes to disk later, without reporting a
        // failure.
        editor.apply();
    }

    /** Reads a value of the default's type. */
    public Object getSharedPreference(String key, Object defaultObject) {
        if (defaultObject instanceof Integer) {
            return sharedPreferences.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sharedPreferences.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sharedPreferences.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sharedPreferences.getLong(key, (Long) defaultObject);
        }
        // A String, null or other default reads the value as a string, so a Double stored through
        // put comes back as its text.
        return sharedPreferences.getString(key, defaultObject == null ? null : String.valueOf(defaultObject));
    }

    public int getSPInt(String key, int defaultValue) {
        return sharedPreferences.getInt(key, defaultValue);
    }

    public boolean getSPBoolean(String key, boolean defaultValue) {
        return sharedPreferences.getBoolean(key, defaultValue);
    }
}
