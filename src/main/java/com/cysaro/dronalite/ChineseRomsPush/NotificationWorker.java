/*
 * Does, as a WorkManager job, the same check AlarmReceiver does for a broadcast. If
 * MyFirebaseMessagingService is missing from the running services, it starts
 * ForegroundServiceForPushNotification in the foreground. doWork returns success in both branches,
 * and also when starting fails, because that failure is caught and logged.
 */
package com.cysaro.dronalite.ChineseRomsPush;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.services.MyFirebaseMessagingService;

public class NotificationWorker extends Worker {

    public NotificationWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public ListenableWorker.Result doWork() {
        if (!isServiceRunning(MyFirebaseMessagingService.class, getApplicationContext())) {
            Log.d("ddd", "Service not running, starting it");
            startForegroundService(getApplicationContext());
        } else {
            Log.d("ddd", "Service already running");
        }
        // Reporting success in every case means WorkManager never schedules a retry based on this
        // run.
        return ListenableWorker.Result.success();
    }

    /**
     * Scans every running service entry and matches by fully qualified class name; an empty list
     * yields false.
     */
    private boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Exceptions from the platform while starting are caught and logged, so doWork still completes
     * normally.
     */
    public void startForegroundService(Context context){
        try {
            Intent myServiceIntent = new Intent(context, ForegroundServiceForPushNotification.class);
            ContextCompat.startForegroundService(context, myServiceIntent);
        }catch (Exception e){
            Utils.logException(e, "onStartCommand","ForegroundServiceForPushNotification");
        }

    }
}
