package com.cysaro.dronalite.offlinesync;

import android.content.Context;

import androidx.annotation.NonNull;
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
import com.cysaro.dronalite.Utils.Utils;

import java.util.concurrent.TimeUnit;

public class OfflineSyncWorker extends Worker {

    Context context;

    /**
     * A per-worker monitor handed to the sync manager. doWork blocks on it until it is notified.
     */
    Object lock = new Object();

    public OfflineSyncWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    public static Data buildInputData(String id) {
        Data.Builder inputData = new Data.Builder();
        inputData.putString("param_micro_app_id", id);
        return inputData.build();
    }

    /**
     * Entry point for offline sync
     *
     * @return result of completion
     */
    @NonNull
    @Override
    public ListenableWorker.Result doWork() {

        try {

            Utils.logWithLevel("d", "OFFLINE", "OfflineSyncWorker doWork Started");

            String microAppId = null;

            if (Utils.isNetworkAvailable(getApplicationContext())) {

                // make sure the database helper exists
                EncryptedDbHelper.getInstance(getApplicationContext());

                // With no input data, microAppId stays null and every micro app is queued in the
                // background.
                if (getInputData() != null) {
                    microAppId = getInputData().getString("param_micro_app_id");
                }

                // The worker waits only if something was enqueued and otherwise finishes at once.
                // Work that ends before the wait has nothing left active, so no notify is missed.
                // An interrupt while waiting lands in the catch and reports failure.
                if (OfflineSyncManager.getInstance().enqueueOfflineSync(microAppId, lock)) {
                    synchronized (lock) {
                        while (OfflineSyncManager2.getInstance().hasActiveWork()) {
                            lock.wait();
                        }
                    }
                }
            }

            // Indicate whether the task finished successfully with the Result
            Utils.logWithLevel("d", "OFFLINE", "OfflineSyncWorker doWork Completed");

            return ListenableWorker.Result.success();
        } catch (Exception e) {
            Utils.logException(e, "doWork", "OfflineSyncWorker");
            Utils.logWithLevel("d", "OFFLINE", "OfflineSyncWorker doWork Completed With Failure");

            // Report the failure
            return ListenableWorker.Result.failure();
        }
    }

    @Override
    public void onStopped() {
        super.onStopped();

        OfflineSyncManager2.shutdown();
        Utils.logWithLevel("d", "OFFLINE", "OfflineSyncWorker Stopped");
    }

    /**
     * Schedules periodic work
     *
     * @param microAppId - Micro application identifier which is movign to foreground
     */
    public static void schedulePeriodicSync(String microAppId) {

        // When work is already active, a micro app id is moved to the foreground instead of being
        // scheduled. A null or empty id is then ignored.
        if (!OfflineSyncManager2.getInstance().hasActiveWork()){
            enqueuePeriodicWork(microAppId);
        }
        else if (microAppId != null && microAppId.length() > 0) {
            // set is present in running threads.
            OfflineSyncManager2.getInstance().moveToForeground(microAppId);
        }
    }

    /**
     * Schedule the work post detecting no active workers
     *
     * @param microAppId - Micro application identifier which is movign to foreground
     */
    private static void enqueuePeriodicWork(String microAppId) {

        // REPLACE swaps out any periodic work with this name, so the input data carries the latest
        // microAppId.
        if (WorkManager.getInstance() != null) {
            WorkManager.getInstance()
                    .enqueueUniquePeriodicWork("offline_sync_job_tag",
                            ExistingPeriodicWorkPolicy.REPLACE,
                            buildPeriodicRequest(microAppId));
        }
    }

    /**
     * Builds a request with one hour as repetitive time
     *
     * @return the built work request
     */
    private static PeriodicWorkRequest buildPeriodicRequest(String microAppId) {

        // Runs every 60 minutes, and only while a network connection is available.
        PeriodicWorkRequest.Builder request = new PeriodicWorkRequest.Builder(OfflineSyncWorker.class, 60, TimeUnit.MINUTES);
        // A null id adds no input data, so the worker reads null for "param_micro_app_id".
        if (microAppId != null) {
            request.setInputData(buildInputData(microAppId));
        }

        Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();

        request.setConstraints(constraints);

        return request.build();
    }

}
