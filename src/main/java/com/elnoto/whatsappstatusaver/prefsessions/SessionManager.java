/*
 * Reads and writes a handful of values in one private SharedPreferences file through static
 * methods. The constructor fills the shared static preferences and editor, so one instance must be
 * created before any static call; otherwise they dereference null and throw. Every setter reuses
 * the same editor and calls apply(), which commits to memory at once and writes to disk
 * asynchronously. Booleans keyed by Key use the enum name as the key string, so they share a
 * namespace with the raw-string boolean keys.
 */
package com.elnoto.whatsappstatusaver.prefsessions;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager {


    /**
     * Static and assigned by every constructor call, so the most recent Context's preferences win.
     */
    public static SharedPreferences preferences;
    public static SharedPreferences.Editor editor;

    public SessionManager(Context context) {
        preferences = context.getSharedPreferences("whatsappstatusaver.statusadsratio", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public static void setSession(int value) {
        editor.putInt("SESSION", value);
        editor.apply();
    }

    public static void setLong(String key, long val) {
        editor.putLong(key, val);
        editor.apply();
    }

    public static void setBoolean(Key key, boolean flag) {
        editor.putBoolean(key.name(), flag);
        editor.apply();
    }

    public static boolean getBoolean(Key key) {
        // Missing entries read as true, so a Key flag is on until something stores false.
        return preferences.getBoolean(key.name(), true);
    }

    public static int getSessions() {
        return preferences.getInt("SESSION", 0);
    }

    public static void setISNotification(String key, boolean flag) {
        editor.putBoolean(key, flag);
        editor.apply();
    }

    public static long getLong(String key) {
        // Returns 0 for a key never written.
        return preferences.getLong(key, 0);
    }

    public static boolean getIsNotification(String key) {
        // Defaults to true, matching getBoolean, for keys never stored.
        return preferences.getBoolean(key, true);
    }


    public static void setRated() {
        editor.putBoolean("IS_RATED", true);
        editor.apply();
    }

    public static boolean isRated() {
        // Unlike the other boolean getters, this one defaults to false until setRated runs.
        return preferences.getBoolean("IS_RATED", false);
    }
}
