/*
 * When the network is available, runs a background job that enqueues the download/upload sync
 * service and then fetches and applies knowledge base data from the server. doWork first stores
 * the cellular-download preference through Utils and only then enqueues the service. processZip
 * creates knowledgeBaseService, which fetchKnowledgeBase and processKnowledgeBaseResponse both
 * use, so those two must run after it. The FileDownloadListener callbacks check the shared
 * DownloadQueueManager and treat zero active threads as all downloads finished.
 */
package com.cysaro.dronalite.jobs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.callbacks.FileDownloadListener;
import app.db.EncryptedDbHelper;
import dhq__.download.DownloadQueueManager;
import com.cysaro.dronalite.Utils.FileUtils2;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.services.DownloadUploadSyncService;
import com.cysaro.dronalite.services.JsonServices;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  Starts the file download/upload service and fetches knowledge base data
 *  when the network is available
 */


public class NetworkConnectivityWorker extends Worker implements FileDownloadListener {

    /**
     * Null until processZip passes both of its guards; the fetch and response methods dereference
     * it.
     */
    JsonServices knowledgeBaseService;

    public NetworkConnectivityWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {

        try {
            Utils.logWithLevel("e", "NetworkConnectivityWorker -> doWork()", "start downloading data and zip files");
            Intent mIntent = new Intent();
            if (getInputData() != null && getInputData().getString("serviceName") != null) {
                mIntent.putExtra("serviceName", getInputData().getString("serviceName"));
            }

            //step 1.Check network availability:
            if (Utils.isNetworkAvailable(getApplicationContext())) {

                // make sure the database helper exists
                EncryptedDbHelper.getInstance(getApplicationContext());

                // The preference comes from its own private preferences file and is pushed into
                // Utils before the sync job is enqueued below.
                boolean downloadOnCellular = isDownloadOnCellularAllowed(getApplicationContext());
                Utils.setDownloadOnCellular(getApplicationContext(), downloadOnCellular);

                /*Start the service to download and upload files*/

                Intent downUplIntent = new Intent(getApplicationContext(), DownloadUploadSyncService.class);
                // 11 is the job id passed along with the intent for this work.
                DownloadUploadSyncService.enqueueWork(getApplicationContext(), DownloadUploadSyncService.class, 11, downUplIntent);

                /*fetching knowledge base data from the server*/
                processZip();
            }
            // Indicate whether the task finished successfully with the Result
            return ListenableWorker.Result.success();
        } catch (Exception e) {
            Utils.logException(e,"doWork","NetworkConnectivityWorker");
            // Report the failure
            return ListenableWorker.Result.failure();
        }
    }



    private static boolean isDownloadOnCellularAllowed(Context context) {
        SharedPreferences pref = context.getSharedPreferences("download_on_cellular_info_pref", Context.MODE_PRIVATE);
        Boolean setting = Utils.getDownloadOnCellular(context, pref);
        // Unboxing happens here, so a null from Utils throws a NullPointerException, which doWork
        // catches and reports as failure.
        return (Boolean) setting;
    }

    @Override
    public void onStopped() {
        // Only logs; the service job enqueued in doWork is not cancelled here.
        super.onStopped();
        Utils.logWithLevel("e", "NetworkConnectivityWorker", "NetworkConnectivityWorker Stopped");
    }

    /**
     * Always returns false. External storage must be mounted and Utils must allow a fetch,
     * otherwise nothing happens, and any exception is logged and swallowed.
     */
    protected boolean processZip() {

        try {
            //step 1.Check storage availability
            if (Utils.isExternalStorageMounted()) {
                //step 2.Fetch knowledgebase
                if (Utils.canFetchKnowledgeBase(getApplicationContext())) {
                    Utils.logWithLevel("e", "NetworkConnectivityWorker: ", "fnProcessZip() Started");
                    EncryptedDbHelper.getInstance(getApplicationContext());
                    knowledgeBaseService = new JsonServices(getApplicationContext());
                    Utils.fillMetaVoIfEmpty();
                    processKnowledgeBaseResponse(fetchKnowledgeBase());
                }

            }
        } catch (Exception e) {
            Utils.logException(e, "fnProcessZip", "NetworkConnectivityWorker");
        }
        return false;
    }

    /*This method fetches knowledge base api*/
    private String fetchKnowledgeBase() throws JSONException {

        // The body is the uid JSON as a string; a JSONException from building it propagates to
        // processZip's catch.
        String responseString = knowledgeBaseService.sendApiRequest(Utils.buildUidJson(getApplicationContext())
                        .toString(),
                "GetKnowledgeBase.aspx", 9065);
        return responseString;
    }

    /*This method checks the response and hands it to the knowledge base service*/
    private boolean processKnowledgeBaseResponse(String response) {
        // True only when a response parses but lacks "resp"; for example "{}" is applied and
        // returns true. A null, "offline" or "timedout" response is skipped and yields false.
        // processZip ignores this value.
        boolean isNoZipsToDownload = false;
        try {
            if (response != null && !response.equals("offline")
                    && !response.equals("timedout")) {
                JSONObject jsonObject = new JSONObject(response);
                // Locking the JsonServices class object serializes this update with any other code
                // that synchronizes on the same class.
                synchronized (JsonServices.class) {
                    knowledgeBaseService.updateKnowledgeBase(jsonObject, getApplicationContext());
                }

                if (!jsonObject.has("resp")) {
                    isNoZipsToDownload = true;
                }
            }
        } catch (Exception e) {
            Utils.logException(e, "fnProcessKnowledgeBaseResponse", "NetworkConnectivityWorker");
        }
        return isNoZipsToDownload;
    }

    @Override
    public void onFileDownloadStarted() {

    }

    @Override
    public void onFileDownloadComplete(Integer requestID, Context context, final String destinationPath) {

        // Uses the worker's application context rather than the context argument.
        Utils.processDownloadComplete(getApplicationContext(), requestID, destinationPath);

        checkDownloadsFinished();
    }

    @Override
    public void onFileDownloadCancel() {

        // A cancelled download counts toward the finished check in the same way as a completed
        // one.
        checkDownloadsFinished();
    }

    //checks if downloads are completed or not
    private void checkDownloadsFinished() {
        if (DownloadQueueManager.getInstance().getActiveThreadCount() == 0) {
            // finished.
            onWorkFinished();
        }
    }

    private void onWorkFinished() {

    }
}
