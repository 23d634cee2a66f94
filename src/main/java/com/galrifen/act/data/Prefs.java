/*
 * Wraps the "activation.pre" SharedPreferences in static methods, opening them lazily through
 * ensurePrefs before each read or write. Writes use commit(), so they block until the value is
 * saved and return whether saving worked. Each write holds the lock on the prefs object.
 */
package com.galrifen.act.data;

import android.content.SharedPreferences;

import com.galrifen.base.sp.SharedPreferencesUtils;

public class Prefs {

    public static SharedPreferences prefs;

    /**
     * Opens the preferences once; every later call reuses the same instance.
     */
    public static void ensurePrefs() {
        if (prefs == null) {
            prefs = SharedPreferencesUtils.getSharedPreferences(com.didiglobal.booster.instrument.c.getAppContext(), "activation.pre");
        }
    }

    public static int getInt(String key, int def) {
        ensurePrefs();
        return prefs.getInt(key, def);
    }

    public static long getLong(String key, long def) {
        ensurePrefs();
        return prefs.getLong(key, def);
    }

    public static String getString(String key, String def) {
        ensurePrefs();
        return prefs.getString(key, def);
    }

    public static boolean putInt(String key, int value) {
        ensurePrefs();
        // The lock keeps the edit-and-commit steps of the three put methods from interleaving.
        synchronized (prefs) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(key, value);
            return editor.commit();
        }
    }

    public static boolean putLong(String key, long value) {
        ensurePrefs();
        synchronized (prefs) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(key, value);
            return editor.commit();
        }
    }

    public static boolean putString(String key, String value) {
        ensurePrefs();
        synchronized (prefs) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            return editor.commit();
        }
    }
}
