/*
 * Processes a pushed message's data bundle on a background worker. When no user is signed in, it
 * unregisters from FCM. Otherwise it prepares the encrypted database, syncs content from the
 * bundle and broadcasts that new content arrived. An intent without a bundle does nothing.
 */
package com.cysaro.dronalite.services;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.JobIntentService;

import com.cysaro.dronalite.Utils.FileUtils2;
import com.cysaro.dronalite.Utils.Utils;
import app.db.EncryptedDbHelper;

public class NotificationInvokerService extends JobIntentService {

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onHandleWork(Intent intent) {
        Bundle bundledata = intent.getBundleExtra("bundle");
        JsonServices jsonServices = new JsonServices(this);
        if (bundledata != null && !FileUtils2.isUserSignedIn(this)) {
            Utils.unregisterFromFcm(this);
        } else {
            if (bundledata != null && FileUtils2.isUserSignedIn(this)) {
                // Initialises the encrypted database helper before the sync runs.
                EncryptedDbHelper.getInstance(this);
                jsonServices.syncContent(this, bundledata);
                Utils.sendLocalBroadcast("action_notification_new_content", this, null);
            }
        }
    }


}
