/*
 * Sets up process-wide services when the app process starts: the file-download library with
 * 15-second timeouts, the SQLCipher native libraries, Firebase with an app id taken from
 * resources, and lifecycle observers. Process lifecycle events drive the static inBackground flag,
 * and activity callbacks keep track of the current activity. The base class's onFirstActive and
 * onAllInactive hooks either schedule background work or save pause/resume state. The static
 * instance and context are assigned in onCreate, so getInstance and getAppContext return null
 * until the Application has been created.
 */
package com.cysaro.dronalite.queueTasks;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.multidex.MultiDex;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.cysaro.dronalite.Utils.FileUtils2;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.jobs.NetworkConnectivityWorker;
import com.cysaro.dronalite.offlinesync.OfflineSyncWorker;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseApplication;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.icicipru.iSmartQuotes.R;

import app.tasks.RefreshTokenTask;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.concurrent.TimeUnit;

import net.sqlcipher.database.SQLiteDatabase;

public class ApplicationController extends AbstractAppPauseApplication implements Application.ActivityLifecycleCallbacks, LifecycleObserver {


    /**
     * Starts true so that the first onFirstActive in a process enqueues the periodic connectivity
     * job; it is then cleared, and later returns to the foreground skip the enqueue.
     */
    public static boolean networkJobPending = true;
    private static Context appContext;
    private SharedPreferences pauseResumePrefs;
    /**
     * Written only by the process lifecycle callbacks below: true after ON_STOP, false after
     * ON_START.
     */
    public static boolean inBackground = false;
    private static ApplicationController mInstance;
    /**
     * Created lazily by getRequestQueue on first use.
     */
    private RequestQueue mRequestQueue;
    /**
     * Last activity reported by onActivityResumed or onActivityStopped; cleared when that same
     * activity is destroyed.
     */
    private Activity currentActivity = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // The statics are assigned first so that everything started below can already use
        // getInstance and getAppContext.
        mInstance = this;
        appContext = getApplicationContext();
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        initNetwork(this);
        // The SQLCipher native libraries must be loaded before any encrypted database is opened.
        SQLiteDatabase.loadLibs(this);
        registerActivityLifecycleCallbacks(this);

        // Firebase is initialised explicitly with only the application id from resources.
        FirebaseOptions myOptions = new FirebaseOptions.Builder()
                .setApplicationId(getResources().getString(R.string.google_app_id))
                .build();
        FirebaseApp.initializeApp(appContext, myOptions);

        com.liulishuo.filedownloader.util.FileDownloadHelper.holdContext(appContext);

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {
        inBackground = false;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onMoveToBackground() {
        inBackground = true;
    }

    /**
     * Sets both connect and read timeouts of the download library to 15000 ms; commit applies the
     * configuration.
     */
    public static void initNetwork(Application application) {
        FileDownloader.setupOnApplicationOnCreate(application)
                .connectionCreator(new com.liulishuo.filedownloader.connection.FileDownloadUrlConnection.Creator(new com.liulishuo.filedownloader.connection.FileDownloadUrlConnection.Configuration().connectTimeout(15000).readTimeout(15000)))
                .commit();
    }

    /**
     * The parent of the cache directory is the app's data directory; every entry in it except
     * "lib" is deleted recursively and logged.
     */
    public void clearAppData() {
        File cache = getCacheDir();
        File appDir = new File(cache.getParent());
        if (appDir.exists()) {
            String[] children = appDir.list();
            for (String s : children) {
                if (!s.equals("lib")) {
                    deleteRecursively(new File(appDir, s));
                    Utils.logWithLevel("i", "TAG", "File /data/data/APP_PACKAGE/" + s + " DELETED");
                }
            }
        }
    }

    /**
     * Works depth first: each child is deleted before its directory, and the first failure returns
     * false at once, leaving the remaining siblings in place. For a directory d holding file f, f
     * is deleted, then d, and the result of deleting d is returned.
     */
    public static boolean deleteRecursively(File path) {
        if (path != null && path.isDirectory()) {
            String[] children = path.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursively(new File(path, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return path.delete();
    }

    public static synchronized ApplicationController getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return mRequestQueue;
    }

    /**
     * Every request gets the same tag before it joins the shared queue.
     */
    public <T> void addRequest(Request<T> req) {
        req.setTag("VolleyPatterns");
        getRequestQueue().add(req);
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Only acts for a signed-in user: it stops the app timer and saves pause/resume information,
     * flagged true, into the "pause_resume_info_Pref" preferences.
     */
    @Override
    protected void onAllInactive() {
        Utils.logWithLevel("e", "Application Stopped", "Going out");

        if (FileUtils2.isUserSignedIn(appContext)) {
            Utils.stopAppTimer(this);
            pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
            Utils.savePauseResumeInfo(this, pauseResumePrefs, true);
        }
    }

    @Override
    protected void onFirstActive() {
        Utils.logWithLevel("e", "Application started", "starting the app");

        // REPLACE swaps any existing periodic work with the same unique name for the new request.
        if (networkJobPending) {
            WorkManager.getInstance().enqueueUniquePeriodicWork("net_conn_job_tag", ExistingPeriodicWorkPolicy.REPLACE, buildNetworkJob());
            networkJobPending = false;
        }

        try {
            // A status of 1 schedules periodic offline sync; any other status runs a token refresh
            // on the thread pool. Exceptions are logged so that startup continues.
            if (Utils.getNotificationTimeStatus(appContext) == 1) {
                OfflineSyncWorker.schedulePeriodicSync(null);
            } else {
                RefreshTokenTask rfTask = new RefreshTokenTask(null, appContext, false);
                rfTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (Exception e) {
            Utils.logException(e, "onAppResume", "ApplicationController");
        }

    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // MultiDex is installed right after the base context is attached, before classes from
        // secondary dex files are needed.
        MultiDex.install(this);
    }

    @Override
    public void onActivityResumed(Activity currentActivity) {
        setCurrentActivity(currentActivity);
    }

    @Override
    public void onActivityStopped(Activity currentActivity) {
        // A stopped activity is recorded the same way a resumed one is.
        setCurrentActivity(currentActivity);
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    private PeriodicWorkRequest buildNetworkJob() {
        // Runs NetworkConnectivityWorker every 15 minutes, which is WorkManager's minimum periodic
        // interval, and only while a network connection is present.
        PeriodicWorkRequest.Builder sJonb = new PeriodicWorkRequest.Builder(NetworkConnectivityWorker.class, 15, TimeUnit.MINUTES);
        sJonb.setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build());
        return sJonb.build();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared only when the destroyed activity is the tracked one, so destroying an older
        // activity does not wipe a newer reference.
        if (currentActivity == activity) {
            setCurrentActivity(null);
        }
    }

}
