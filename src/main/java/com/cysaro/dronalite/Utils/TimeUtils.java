/*
 * Two time helpers: one cancels an alarm that starts a given service class, the other formats the
 * current moment in GMT using a date pattern taken from the app's string resources.
 */
package com.cysaro.dronalite.Utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.icicipru.iSmartQuotes.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {

    private static SimpleDateFormat defaultDateFormat =
            new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
    private static SimpleDateFormat isoDateFormat =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

    /**
     * Builds a PendingIntent with request code 0 and no flags for the service class;
     * AlarmManager.cancel removes alarms whose PendingIntent matches by request code and by intent
     * action, data, type, class and categories, with extras ignored.
     */
    static void cancelServiceAlarm(Context context, Class<?> serviceClass) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent syncIntent = new Intent(context, serviceClass);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, syncIntent, 0);
        if (alarmManager != null) {
            try {
                alarmManager.cancel(pendingIntent);
            } catch (Exception e) {
                Utils.logException(e, "cancelAllAlarms", "Utils");
            }
        }
    }

    public static String formatCurrentDate(Context context) {
        // The pattern comes from the standard_date_format string resource, so changing that
        // resource changes this output.
        SimpleDateFormat sdf = new SimpleDateFormat(context.getResources().getString(R.string.standard_date_format));
        sdf.setTimeZone(TimeZone.getTimeZone("gmt"));
        return sdf.format(new Date());
    }
}
