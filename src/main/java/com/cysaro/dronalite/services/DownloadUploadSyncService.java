/*
 * A JobIntentService that, when the network is up, runs the pending upload and download syncs
 * stored in LocalDataStore, choosing which by the "serviceName" extra. PollReciever queues it with
 * job id 11 and no extras, which runs both, upload first.
 */
package com.cysaro.dronalite.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.JobIntentService;

import com.cysaro.cordova.dronahq.DronaHQ;
import com.cysaro.dronalite.Utils.DownloadUploadUtils;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.DownloadSyncVO;
import com.cysaro.dronalite.vo.UploadSyncVo;

import app.db.EncryptedDbHelper;
import app.db.LocalDataStore;

import java.util.ArrayList;

public class DownloadUploadSyncService extends JobIntentService {

    public DownloadUploadSyncService() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Obtains the database helper with this context before any work is handled.
        initContext(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onHandleWork(final Intent intent) {
        // onHandleWork runs on a background thread, so the sync calls may block.
        handleSyncIntent(intent,this);
    }

    /**
     * Upload Content
     */
    private void uploadPendingData() {
        ArrayList<UploadSyncVo> uploadSyncVOS = LocalDataStore.getInstance().getUploadSyncs();
        // With nothing to upload, an upload "complete" event with count "0" is sent at once.
        if (uploadSyncVOS.size() > 0) {
            DownloadUploadUtils.startUploadSync(uploadSyncVOS);
        } else {
            new DronaHQ().sendSyncEvent("upload", "complete", "0");
        }
    }
    /**
     * Download content
     */
    private void downloadPendingData() {
        ArrayList<DownloadSyncVO> downloadRIDS = LocalDataStore.getInstance().getDownloadSyncs();
        // An empty download list sends no event, unlike the upload path.
        if (downloadRIDS.size() > 0) {
            DownloadUploadUtils.getInstance().startDownloadSync(downloadRIDS);
        }
    }

    public void initContext(Context ctx) {
        EncryptedDbHelper.getInstance(ctx);
    }

    public void handleSyncIntent(Intent intent, Context ctx) {
        try {
            if (Utils.isNetworkAvailable(ctx)) {
                String uploadOrDownload = "";
                Bundle extras = intent.getExtras();
                // No extras leaves the value as "", and extras without the key give null; both
                // cases run upload then download. A value other than "download" or "upload"
                // (compared ignoring case) does nothing.
                if (extras != null)
                    uploadOrDownload = extras.getString("serviceName");
                if (uploadOrDownload != null) {
                    if (uploadOrDownload.equals("")) {
                        uploadPendingData();
                        downloadPendingData();
                    } else if (uploadOrDownload.equalsIgnoreCase("download")) {
                        downloadPendingData();
                    } else if (uploadOrDownload.equalsIgnoreCase("upload")) {
                        uploadPendingData();
                    }
                } else {
                    uploadPendingData();
                    downloadPendingData();
                }
            }
        } catch (Exception ex) {
            Utils.logException(ex, "onStartCommand", "DownloadUploadSyncService");
        }
    }
}
