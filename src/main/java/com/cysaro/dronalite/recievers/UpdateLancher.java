/*
 * Queues a zip download through ZipDownloadService.enqueueDownload for every broadcast it
 * receives, without checking the action.
 */
package com.cysaro.dronalite.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cysaro.dronalite.services.ZipDownloadService;

public class UpdateLancher extends BroadcastReceiver {
    public UpdateLancher() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ZipDownloadService.enqueueDownload(context);
    }
}
