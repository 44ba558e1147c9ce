/*
 * Handles a button pressed on a posted notification. The intent carries the notification's ids,
 * the button's action and any inline reply. For an Open action, the app is relaunched at its
 * splash screen with the same details, the action is reported to the server and the notification
 * is cancelled. For an Api action, the action and reply are only reported. onHandleWork does
 * nothing, so work reaches this class only through onStartCommand.
 */
package com.cysaro.dronalite.services;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.RemoteInput;

import com.cysaro.dronalite.SplashScreenActivityNew;
import com.cysaro.dronalite.Utils.NotificationHelper;
import com.cysaro.dronalite.Utils.Utils;
import com.icicipru.iSmartQuotes.R;

public class NotificationActionInvokerService extends JobIntentService {
    /**
     * Reset at the start of every action so that a reply from an earlier intent is not sent again.
     */
    String replyText = "";


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {

            // The action is handled here, before the base class runs, rather than in onHandleWork,
            // which is empty.
            handleAction(this, intent);
        }
        return super.onStartCommand(intent, flags, startId);

    }

    private void handleAction(Context context, Intent intent) {

        String notiId = intent.getStringExtra("noti_id");
        int nid = intent.getIntExtra("nid", 0);
        String actionType = intent.getStringExtra("action_type");
        String action = intent.getStringExtra("action");
        String actionId = intent.getStringExtra("action_id");
        String actionData = intent.getStringExtra("action_data");
        String message = intent.getStringExtra("message");
        String cid = intent.getStringExtra("cid");
        final int numberOfNotifications = intent.getIntExtra("numberOfNotifications", 0);
        String catId = intent.getStringExtra("catId");
        String redirectTo = intent.getStringExtra("redirectTo");


        replyText = "";
        JsonServices jsonServices = new JsonServices(context);

        // Both action and actionType must be present. Any action other than Open or Api is
        // ignored.
        if (action.equalsIgnoreCase("Open")) {

            if (actionType.equalsIgnoreCase("text")) {
                CharSequence replyTag = getReplyText(intent);
                replyText = replyTag.toString();
            }
            Intent newIntent = NotificationHelper.createActionIntent(context, SplashScreenActivityNew.class,
                    notiId, nid, actionType, catId, action, actionId, actionData, message, cid, numberOfNotifications, redirectTo);
            newIntent.putExtra("isKnowledgeFeed", false);
            newIntent.putExtra("notificationPage", true);
            newIntent.putExtra("is_action", true);
            // NEW_TASK is required to start an activity from a service. CLEAR_TASK makes the
            // splash screen the only activity in its task.
            newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(newIntent);
            jsonServices.submitNotificationAction(context, nid, notiId, actionId, replyText, false, false, null, true);
            cancelNotification(context, nid);


        } else if (action.equalsIgnoreCase("Api")) {

            if (actionType.equalsIgnoreCase("text")) {
                CharSequence replyTag = getReplyText(intent);
                replyText = replyTag.toString();

            }
            // Reported with different flags from Open, and the notification stays posted.
            jsonServices.submitNotificationAction(context, nid, notiId, actionId, replyText, false, true, null, false);
        }
    }


    private CharSequence getReplyText(Intent intent) {
        // Inline reply text entered in the notification, if any
        Bundle bundle = RemoteInput.getResultsFromIntent(intent);
        if (bundle != null) {
            // Returns null if the results lack an et_key entry. No results at all give an empty
            // string.
            CharSequence reply = bundle.getCharSequence("et_key");
            return reply;
        }
        return "";
    }

    public static void cancelNotification(Context context, int notifyId) {

        NotificationManagerCompat notificationManager =
                NotificationManagerCompat.from(context);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, "111");
        if(Utils.getSdkVersion() >= Build.VERSION_CODES.M)
            mBuilder.setSmallIcon(R.drawable.notification_icon);
        else
            mBuilder.setSmallIcon(R.drawable.iconbw);

        // Closes the expanded notification shade so the user sees the outcome of the action.
        Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.sendBroadcast(it);

        // Cancels by tag and id together, using the id's string as the tag. For example, nid 42
        // cancels only the notification posted with tag "42" and id 42.
        notificationManager.cancel(String.valueOf(notifyId), notifyId);

    }


    @Override
    protected void onHandleWork(Intent intent) {

    }
}
