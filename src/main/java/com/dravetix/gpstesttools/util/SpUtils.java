/*
 * Keeps settings in one private preferences file reached through the application context. A value
 * must be read back with a default of the same boxed type it was written with, for example 0L for
 * a Long.
 */
package com.dravetix.gpstesttools.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravetix.gpstesttools.base.BaseApplication;

/**
 * SharedPreferences access typed by the value: the default given to get() and the value given to
 * put() decide whether a String, Integer, Long, Float or Boolean is read or written.
 */
public class SpUtils {

    private static final String FILE_NAME = "gps_test_tools";

    private static SharedPreferences preferences() {
        return BaseApplication.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static Object get(String key, Object defaultValue) {
        SharedPreferences sp = preferences();
        if (defaultValue instanceof Integer) {
            // If the key holds a different type than the default, SharedPreferences throws
            // ClassCastException, for example when a stored Long is read with an Integer default.
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        }
        // Strings and a null default end up here; a non-String default such as a Double fails the
        // cast.
        return sp.getString(key, (String) defaultValue);
    }

    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = preferences().edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // Other types are stored as their toString text, and writing null removes the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply updates the in-memory copy at once and writes the file in the background, so a get
        // that follows already sees the value.
        editor.apply();
    }
}
