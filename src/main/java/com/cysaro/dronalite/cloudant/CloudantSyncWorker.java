/*
 * Runs a periodic background pull of remote documents through CloudantManager when the device is
 * online and the user is signed in. restartIfNotRunning either enqueues a unique 30-minute request
 * that needs a connected network and carries an optional micro app id, or, when a pull is already
 * running, only passes the id to the manager. doWork gives the id and a lock to the manager,
 * starts the pull and blocks the worker thread until the manager notifies the lock.
 */
package com.cysaro.dronalite.cloudant;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.db.EncryptedDbHelper;
import app.db.LocalDataStore;

import com.cysaro.dronalite.Utils.FileUtils2;
import com.cysaro.dronalite.Utils.Utils;

import java.util.concurrent.TimeUnit;

public class CloudantSyncWorker extends Worker {

    /**
     * Lock handed to CloudantManager; doWork waits on it until the manager notifies it.
     */
    Object syncLock = new Object();

    public CloudantSyncWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Stores the micro app id under the key that doWork reads back.
     */
    public static Data buildInputData(String microAppId) {
        Data.Builder builder = new Data.Builder();
        builder.putString("param_micro_app_id", microAppId);
        return builder.build();
    }

    @Override
    public ListenableWorker.Result doWork() {
        try {
            Utils.logWithLevel("e", "CloudantManager", "CloudantSyncWorker doWork Started");
            boolean isNetworkCOnnected = Utils.isNetworkAvailable(getApplicationContext());
            boolean isUserSignedIn = FileUtils2.isUserSignedIn(getApplicationContext());
            // Offline or signed out, the run still ends with success, so the periodic schedule
            // continues without a retry.
            if (isNetworkCOnnected && isUserSignedIn) {
                EncryptedDbHelper.getInstance(getApplicationContext());
                // An empty couch details string means no remote store for this environment, and
                // the run ends with success.
                if (LocalDataStore.getInstance().getCouchDbDetails().length() > 0) {
                    String microAppId = null;
                    if (getInputData() != null) {
                        microAppId = getInputData().getString("param_micro_app_id");
                    }

                    CloudantManager.getInstance(getApplicationContext()).setCurrentPluginId(microAppId);
                    // wait until the manager releases the lock. The lock is set and held before the
                    // pull starts, so a completion can't notify it before the wait begins.
                    CloudantManager.getInstance(getApplicationContext()).setSyncLock(syncLock);
                    synchronized (syncLock) {
                        CloudantManager.getInstance(getApplicationContext()).startPullReplication2();
                        // If the thread is interrupted while waiting, the exception reaches the
                        // catch and the run is reported as failure.
                        syncLock.wait();
                    }

                } else {
                    Utils.logWithLevel("e", "CloudantManager", "Couch api not available for this environment");
                }
            }
            Utils.logWithLevel("e", "CloudantManager", "CloudantSyncWorker doWork Completed");
            return ListenableWorker.Result.success();
        } catch (Exception e) {
            Utils.logException(e, "doWork", CloudantSyncWorker.class.getSimpleName());
            Utils.logWithLevel("e", "CloudantManager", "CloudantSyncWorker doWork Completed With Failure");
            return ListenableWorker.Result.failure();
        }
    }

    @Override
    public void onStopped() {
        super.onStopped();
        Utils.logWithLevel("e", "CloudantManager", "CloudantSyncWorker Stopped");

    }


    /**
     * Uses the manager's pull-started flag to decide; a null or empty id is never passed to a
     * running manager.
     */
    public static void restartIfNotRunning(Context context, String microAppId) {

        Utils.logWithLevel("e", "CloudantManager", "fnRestartIfNotRunning called");

        if (!CloudantManager.getInstance(context).isPullStarted()) {
            CloudantSyncWorker.enqueueSyncJob(microAppId);
            Utils.logWithLevel("e", "CloudantManager", "Not running - starting cloudant worker");
        } else {
            if (microAppId != null && microAppId.length() > 0) {
                CloudantManager.getInstance(context).setCurrentPluginId(microAppId);
                Utils.logWithLevel("e", "CloudantManager", "Already running - setting MicroApp Id only");
            }
        }

    }


    private static void enqueueSyncJob(String microAppId) {

        if (WorkManager.getInstance() != null) {
            // REPLACE swaps any job already under this unique name for the new request, so later
            // runs get the latest micro app id.
            WorkManager.getInstance().enqueueUniquePeriodicWork("cloudant_sync_job_tag", ExistingPeriodicWorkPolicy.REPLACE,
                    buildPeriodicRequest(microAppId));
        }
    }

    private static PeriodicWorkRequest buildPeriodicRequest(String microAppId) {
        // Create a periodic request
        PeriodicWorkRequest.Builder builder;
        builder = new PeriodicWorkRequest.Builder(CloudantSyncWorker.class, 30, TimeUnit.MINUTES);
        // With a null id no input data is set, and doWork then reads a null id.
        if (microAppId != null) {
            builder.setInputData(buildInputData(microAppId));
        }

        builder.setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build());

        PeriodicWorkRequest workRequest = builder.build();

        return workRequest;
    }


}
