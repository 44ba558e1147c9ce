package com.cysaro.dronalite.recievers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.services.DownloadUploadSyncService;

import java.util.Calendar;

/**
 * Starts the repeating sync alarm on boot; each tick of the alarm comes here and queues the sync.
 */
public class PollReciever extends BroadcastReceiver {
    public PollReciever() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // From Android 8 a JobIntentService started by the alarm drops its intent, so each tick
        // queues the sync as work.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))
            startPolling(context);
        else
            DownloadUploadSyncService.enqueueWork(context, DownloadUploadSyncService.class, 11, new Intent(context, DownloadUploadSyncService.class));
    }


    /**
     * Queues DownloadUploadSyncService at once and then every 5 minutes (1000 * 60 * 5 = 300000
     * ms). RTC does not wake the device, so ticks due during sleep wait until it wakes.
     */
    public static void startPolling(Context context) {
        Calendar cal = Calendar.getInstance();
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent pollingIntent = new Intent(context, PollReciever.class);
        // Request code 0 with this intent matches the earlier PendingIntent, so a second call
        // replaces the alarm instead of adding one.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, pollingIntent, 0);

        am.setRepeating(AlarmManager.RTC, cal.getTimeInMillis(), 1000 * 60 * 5, pi);
        Utils.logWithLevel("e", "Polling Activity:", "Alarm Started");
    }

    public static void cancelPolling(Context context) {
        try {
            Intent pollingIntent = new Intent(context, PollReciever.class);
            // Built exactly as in startPolling so that cancel matches the scheduled alarm.
            PendingIntent pi = PendingIntent.getBroadcast(context, 0, pollingIntent, 0);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null)
                alarmManager.cancel(pi);
        } catch (Exception ex) {
            Utils.logException(ex, "cancelAlarm", "PollReciever");
        }
    }
}
