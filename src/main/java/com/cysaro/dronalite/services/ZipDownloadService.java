/*
 * Runs a background download of category content for a signed-in user while the network is up.
 * enqueueDownload queues the work, and onHandleWork starts loadCategoryContent once its checks
 * pass. Finished downloads come back through onFileDownloadComplete, which hands the id and file
 * path to Utils. The local receiver registered in onCreate is removed in onDestroy.
 */
package com.cysaro.dronalite.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.JobIntentService;

import com.cysaro.dronalite.Utils.FileUtils2;
import com.cysaro.dronalite.Utils.Utils;
import app.db.EncryptedDbHelper;
import app.callbacks.FileDownloadListener;

/**
 * The download starts from onHandleWork. Everything needing sign-in is set up in onCreate, and the
 * api client is created in onHandleWork if the user signed in later.
 */
public  class ZipDownloadService extends JobIntentService implements FileDownloadListener {
    ZipDownloadReceiver receiver;
    JsonServices apiClient;

    class ZipDownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // receiver exists only if the user was signed in at creation. onHandleWork checks sign-in
        // again and creates apiClient if it is still missing before using it.
        if (FileUtils2.isUserSignedIn(this)) {
            EncryptedDbHelper.getInstance(this);
            apiClient = new JsonServices(this);
            receiver = new ZipDownloadReceiver();
            registerReceiver();
        }
    }

    @Override
    protected void onHandleWork(Intent intent) {
        try {
            // Both checks use the application context and are repeated for every job, since
            // sign-in and network state can change after the service was created.
            if (FileUtils2.isUserSignedIn(getApplicationContext()) && Utils.isNetworkAvailable(getApplicationContext())) {
                Utils.logWithLevel("e", "ZipDownloadService: ", "Started");
                Utils.fillMetaVoIfEmpty();
                if (apiClient == null) {
                    EncryptedDbHelper.getInstance(this);
                    apiClient = new JsonServices(this);
                }
                apiClient.loadCategoryContent(this, true, true);
            }
        } catch (Exception e) {
            // Any exception is logged, so a failed download ends this job without crashing the
            // service.
            Utils.logException(e, "onHandleWork", "ZipDownloadService");
        }
    }

    private void registerReceiver() {
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("action_start_background_zip_download");
        Utils.registerLocalReceiver(this, mIntentFilter, receiver);
    }

    @Override
    public void onDestroy() {
        Utils.logWithLevel("e", "ZipDownloadService", "onDestroy");
        Utils.unregisterLocalReceiver(this, receiver);
        super.onDestroy();
    }

    @Override
    public void onFileDownloadStarted() {
    }

    @Override
    public void onFileDownloadComplete(Integer result, Context context, String filePath) {
        int id = result.intValue();
        // Passes the application context rather than the one it was given, so processing does not
        // hold on to the caller's context.
        Utils.processDownloadComplete(getApplicationContext(), id, filePath);
    }

    @Override
    public void onFileDownloadCancel() {
    }

    public static void enqueueDownload(Context context) {
        // JobIntentService requires the same job id for every enqueue of this class, so keep 12
        // the same across calls.
        enqueueWork(context, ZipDownloadService.class, 12,
                new Intent(context, ZipDownloadService.class));
    }

}
