/*
 * Starts the push messaging service whenever a broadcast arrives and the service is not already
 * running. It checks whether MyFirebaseMessagingService is among the services that ActivityManager
 * reports as running. If it is not, it starts ForegroundServiceForPushNotification in the
 * foreground, and that service then starts the messaging service. If the service is found, the
 * broadcast only produces a log line.
 */
package com.cysaro.dronalite.ChineseRomsPush;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.services.MyFirebaseMessagingService;

public class AlarmReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!isServiceRunning(MyFirebaseMessagingService.class, context)) {
            Log.d("ddd", "Service not running, starting it");
            if (intent.getAction() != null && intent.getAction().equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)) {
            }
            startForegroundService(context);
        } else {
            Log.d("ddd", "Service already running");
        }
    }

    /**
     * Compares the fully qualified class name with each running entry and returns false when none
     * match, including when the list is empty. Integer.MAX_VALUE asks for every entry rather than
     * a capped list.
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
     * Any exception from the platform while starting is logged through Utils.logException and
     * swallowed, so onReceive never fails because of it.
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
