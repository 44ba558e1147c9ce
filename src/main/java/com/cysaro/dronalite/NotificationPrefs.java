package com.cysaro.dronalite;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counters kept in SharedPreferences across launches: the id of the last posted push
 * notification, and how many times in a row notifications were found turned off (the checker
 * behind the enable-notifications prompt). Both start at 0.
 */
public class NotificationPrefs {

    private static final String PREFS_NAME = "notification_prefs";
    private static final String KEY_NOTIFICATION_ID = "notification_id";
    private static final String KEY_NOTIFICATION_CHECKER = "notification_checker";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static int getNotificationId(Context context) {
        return getPrefs(context).getInt(KEY_NOTIFICATION_ID, 0);
    }

    public static void setNotificationId(Context context, int id) {
        getPrefs(context).edit().putInt(KEY_NOTIFICATION_ID, id).apply();
    }

    public static int getNotificationChecker(Context context) {
        return getPrefs(context).getInt(KEY_NOTIFICATION_CHECKER, 0);
    }

    public static void setNotificationChecker(Context context, int count) {
        getPrefs(context).edit().putInt(KEY_NOTIFICATION_CHECKER, count).apply();
    }
}
