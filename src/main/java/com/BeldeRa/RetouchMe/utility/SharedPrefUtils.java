/*
 * Keeps one setting, whether the privacy policy still awaits acceptance, as a boolean in a private
 * SharedPreferences file that is reached through one lazily created shared instance.
 */
package com.BeldeRa.RetouchMe.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in SharedPreferences.
 */
public class SharedPrefUtils {
    private static final String PREFS_NAME = "RetouchMe";
    private static final String FIRST_LAUNCH = "firstLaunch";
    private static SharedPrefUtils instance;

    public static synchronized SharedPrefUtils getInstance() {
        if (instance == null) {
            instance = new SharedPrefUtils();
        }
        return instance;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * True until the user has accepted the privacy policy.
     */
    public boolean isFirstLaunch(Context context) {
        // With nothing stored yet, the default of true makes a fresh install count as a first
        // launch.
        return prefs(context).getBoolean(FIRST_LAUNCH, true);
    }

    public void setFirstLaunch(Context context, boolean firstLaunch) {
        // apply changes the in-memory value at once and writes to disk later, so an isFirstLaunch
        // call right after already sees the new value.
        prefs(context).edit().putBoolean(FIRST_LAUNCH, firstLaunch).apply();
    }
}
