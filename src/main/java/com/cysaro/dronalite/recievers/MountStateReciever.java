/*
 * Receives storage media broadcasts and sorts the action, compared ignoring case, into removal
 * (removed, unmounted or bad removal), mounted, or scanner finished. None of these branches
 * changes any state, so storing the context is the receiver's only effect.
 */
package com.cysaro.dronalite.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MountStateReciever extends BroadcastReceiver {

    /**
     * Overwritten on each broadcast with the context passed to onReceive.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {

        this.context=context;
        handleMountEvent(intent);
    }

    private void handleMountEvent(Intent intent)
    {
        String action = intent.getAction();

        if (action.equalsIgnoreCase(Intent.ACTION_MEDIA_REMOVED) ||
                action.equalsIgnoreCase(Intent.ACTION_MEDIA_UNMOUNTED) ||
                action.equalsIgnoreCase(Intent.ACTION_MEDIA_BAD_REMOVAL))
        {

        }
        else if (action.equalsIgnoreCase(Intent.ACTION_MEDIA_MOUNTED))
        {

        }
        else if (action.equalsIgnoreCase(Intent.ACTION_MEDIA_SCANNER_FINISHED))
        {
            {

            }
        }
    }


}
