/*
 * Reads and writes strings in the app's default shared preferences.
 */
package com.talnevex.client.Helpers.SharedPrefHelper;

import android.content.Context;
import android.preference.PreferenceManager;

public class SharedPrefHelper {

    /**
     * Returns "" when the key was never set.
     */
    public static String getSharedString(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    public static void setSharedString(Context context, String key, String value) {
        // apply updates memory at once and writes to disk in the background, so an immediate get
        // sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }
}
