/*
 * Stand-in for the Upshot.ai Cordova push plugin's
 * org.apache.cordova.upshot.animpush.UpshotGifNotificationDeleteReceiver (vendor plugin code, not
 * in the tree): told through UpshotEnhancedPushUtils.getPendingIntent when a push notification is
 * dismissed; it cancels that notification id (extra "gifNotificationId") so nothing redraws it.
 */
package org.apache.cordova.upshot.animpush;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UpshotGifNotificationDeleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !intent.hasExtra("gifNotificationId")) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(intent.getIntExtra("gifNotificationId", 0));
        }
    }
}
