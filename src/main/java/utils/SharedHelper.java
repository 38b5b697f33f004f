/*
 * Stores and reads string, int and boolean values by key in one app-private preferences file,
 * reopened by name on each call so callers need no setup.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored values, all in one preferences file. A missing key reads as "", 0 or false.
 */
public class SharedHelper {

    private static final String PREFS = "Reporter_Prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void putKey(Context context, String key, String value) {
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // read right after sees the value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getKey(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void putIntKey(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static int getIntKey(Context context, String key) {
        // A value stored under the same key with another type makes getInt throw
        // ClassCastException instead of returning 0.
        return prefs(context).getInt(key, 0);
    }

    public static void putBoolKey(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolKey(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }
}
