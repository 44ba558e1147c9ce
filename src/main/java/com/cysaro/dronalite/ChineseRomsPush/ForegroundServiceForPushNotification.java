/*
 * Runs as a short-lived foreground service whose job is to start MyFirebaseMessagingService;
 * AlarmReceiver and NotificationWorker start it through ContextCompat.startForegroundService.
 * onStartCommand first promotes the service with the notification from buildNotification, then
 * starts the messaging service. After eight seconds it posts to a Handler that drops the
 * foreground state on API 26 and up, or stops the service on older versions. It returns
 * START_NOT_STICKY, so the system does not recreate it after killing it.
 */
package com.cysaro.dronalite.ChineseRomsPush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.services.MyFirebaseMessagingService;
import com.icicipru.iSmartQuotes.R;

/**
 * Foreground Service for start Push notification service
 */
public class ForegroundServiceForPushNotification extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This call comes first because on API 26 and up a service started through
        // startForegroundService must call startForeground promptly. Id 1 identifies the
        // notification, and a repeated start with the same id replaces it rather than adding
        // another.
        startForeground(1, buildNotification());

        // Start the messaging service

        try {
            Intent myServiceIntent = new Intent(this, MyFirebaseMessagingService.class);
            // A failure here is logged only; the timeout below is still scheduled, so the
            // foreground state ends either way.
            startService(myServiceIntent);
        }catch (Exception e){
            Utils.logException(e, "onStartCommand","ForegroundServiceForPushNotification");
        }

        // Leave the foreground state after 8 seconds
        Handler handler = new Handler();
        // The Handler binds to the thread running onStartCommand, which for a service is the main
        // thread, so run() executes there.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // stopForeground(true) removes the notification, but the service itself
                    // remains started; the else branch stops the whole service instead.
                    stopForeground(true);
                } else {
                    stopSelf(); // Alternative for older versions
                }
            }
        }, 8000);

        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds the notification shown while the service is in the foreground. On API 26 and up it
     * first registers the "dhq_push_channel" channel, because notifications there must name an
     * existing channel. The small icon depends on Utils.getSdkVersion: 23 and above uses
     * notification_icon, lower versions use iconbw.
     */
    private Notification buildNotification() {
        String channelId = "dhq_push_channel";
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, "DHQ Push Service", NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("Push service checker");
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            notificationManager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setContentTitle((CharSequence) getString(R.string.app_name))
                .setContentText("Checking for new notifications")
                .setPriority(0)
                .setStyle(new NotificationCompat.BigTextStyle())
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setAutoCancel(true);

        // The large icon is decoded from resources on every call.
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon));

        if (Utils.getSdkVersion() >= 23) {
            notificationBuilder.setSmallIcon(R.drawable.notification_icon);
        } else {
            notificationBuilder.setSmallIcon(R.drawable.iconbw);
        }

        return notificationBuilder.build();
    }
}
