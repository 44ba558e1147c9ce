/*
 * Stores and reads boolean flags in the "AutoStartPrefs" shared-preferences file, in private mode.
 * isAutoStartEnabled reads the KEY_APP_AUTO_START flag, which setPreference writes when given that
 * key.
 */
package com.cysaro.dronalite.ChineseRomsPush;

import android.content.Context;
import android.content.SharedPreferences;

public class AutoStartPreferences {

    public static String PREFS_NAME = "AutoStartPrefs";

    public static String KEY_APP_AUTO_START = "PREF_KEY_APP_AUTO_START";


    public static void setPreference(Context context, String PREF_KEY, boolean value) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PREF_KEY, value);
        // apply() commits to disk in the background, but the in-memory value changes at once, so a
        // read right after this call already sees the new value.
        editor.apply();
    }

    public static boolean isAutoStartEnabled(Context context){
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        // Returns false when the flag has never been written.
        return settings.getBoolean(KEY_APP_AUTO_START, false);
    }
}
