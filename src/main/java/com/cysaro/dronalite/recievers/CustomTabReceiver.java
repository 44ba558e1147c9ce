package com.cysaro.dronalite.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cysaro.dronalite.Utils.Utils;
import com.icicipru.iSmartQuotes.R;

/**
 * Handles a share action from a custom tab by passing the "url_to_share" extra to
 * Utils.buildShareIntent.
 */
public class CustomTabReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            // Get the URL to share
            String url = intent.getStringExtra("url_to_share");

            String channelName = context.getResources().getString(R.string.sharing_url);

            Intent webIntent = Utils.buildShareIntent(context, channelName, url);
            // A receiver Context has no activity task, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(webIntent);
        } catch (Exception ex) {
            Utils.logWithLevel("e", "CustomTabReceiver -> onReceive", ex.getMessage());
        }
    }
}
