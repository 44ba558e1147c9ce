/*
 * Stand-in for the Upshot.ai (BrandKinesis) Cordova push plugin's
 * org.apache.cordova.upshot.UpshotPushPresenter (vendor plugin code, not in the tree and not
 * served). A plain presenter: it shows the push as a notification on the app's push channel
 * ("111"), titled by UpshotEnhancedPushUtils.getTitle, with the "message" value as its text, the
 * app's icon, and a tap that opens the app's launcher screen. Pushes without a message are not
 * shown.
 */
package org.apache.cordova.upshot;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import org.apache.cordova.upshot.animpush.UpshotEnhancedPushUtils;

import java.util.Map;

public class UpshotPushPresenter {

    private static final String CHANNEL_ID = "111";
    private static UpshotPushPresenter instance;

    private UpshotPushPresenter() {
    }

    public static synchronized UpshotPushPresenter getInstance() {
        if (instance == null) {
            instance = new UpshotPushPresenter();
        }
        return instance;
    }

    public void sendNotification(Map<String, String> data, Bundle bundle, Context context) {
        String message = data.get("message");
        if (TextUtils.isEmpty(message)) {
            return;
        }
        int notificationId = UpshotEnhancedPushUtils.getIdFromTimestamp();
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
        builder.setSmallIcon(UpshotEnhancedPushUtils.getApplicationIcon(context))
                .setContentTitle(UpshotEnhancedPushUtils.getTitle(bundle, context))
                .setContentText(message)
                .setAutoCancel(true)
                .setDeleteIntent(UpshotEnhancedPushUtils.getPendingIntent("upshot_notification_deleted", notificationId, context));
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            launch.putExtras(bundle);
            builder.setContentIntent(PendingIntent.getActivity(context, notificationId, launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.notify(notificationId, builder.build());
        }
    }
}
