/*
 * Receives push messages. A non-empty data payload is copied into a Bundle; it is shown by the
 * push presenter when it has a "bk" key, and otherwise handed to NotificationInvokerService as job
 * 13. Any Throwable on that path also falls back to the invoker. New tokens are sent to the server
 * only when a user is signed in, and the other lifecycle overrides only log.
 */
package com.cysaro.dronalite.services;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.cysaro.dronalite.Utils.FileUtils2;
import com.cysaro.dronalite.Utils.Utils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.apache.cordova.upshot.UpshotPushPresenter;

@SuppressWarnings("deprecation")
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("ddd", "Push service started");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("ddd", "Push service destroyed");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d("ddd", "Push service onUnbind called");
        return super.onUnbind(intent);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.d("ddd", "Push service onLowMemory called");
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        Log.d("ddd", "Push service onRebind called");
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Log.d("ddd", "Push service onTaskRemoved called");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {

            // Messages with no data entries are ignored here.
            if (remoteMessage.getData().size() > 0) {

                Log.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());
                noOp();
                Bundle bundle = new Bundle();

                for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
                    bundle.putString(entry.getKey(), entry.getValue());
                }
                if (bundle.containsKey("bk")) {
                    // Both the raw data map and the copied Bundle are passed to the presenter.
                    UpshotPushPresenter.getInstance().sendNotification(remoteMessage.getData(), bundle, this);
                } else {
                    forwardToInvoker(remoteMessage);
                }
            }
        } catch (Throwable t) {
            // On any failure, including one inside the presenter, the message is forwarded to the
            // invoker instead.
            forwardToInvoker(remoteMessage);


        }
    }

    @Override
    public void onNewToken(String s) {
        Log.d("MyFirebaseMsgService", "Refreshed token");

        sendTokenToServer(s);
    }


    private void forwardToInvoker(RemoteMessage message) {
        // The data is copied again here because the fallback path from the catch has no Bundle.
        if (message != null) {
            try {
                Bundle bundle = new Bundle();

                for (Map.Entry<String, String> entry : message.getData().entrySet()) {
                    bundle.putString(entry.getKey(), entry.getValue());
                }

                Class invoker = NotificationInvokerService.class;
                // The Bundle travels under the "bundle" extra, with job id 13.
                NotificationInvokerService.enqueueWork(getApplicationContext(), NotificationInvokerService.class, 13,
                        new Intent(getApplicationContext(), invoker).putExtra("bundle", bundle));

            } catch (Exception ex) {
                Log.d("MyFirebaseMsgService", "exception while receiving notification " + ex.getMessage());
            }
        }
    }

    private void sendTokenToServer(String token) {
        // A token that arrives while no user is signed in is not sent from here.
        if (FileUtils2.isUserSignedIn(this)) {
            Utils.sendRegistrationIdIfChanged(getApplicationContext(), token);
        }
    }

    private void noOp() {
    }
}
