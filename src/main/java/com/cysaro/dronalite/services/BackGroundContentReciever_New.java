/*
 * A started service that, if online at creation, runs a Timer every five days to load content for
 * the stored registration id through JsonServices.loadContent. On destroy it stops the timer,
 * interrupts the task's thread and re-arms itself with a wake-up alarm five days ahead, whatever
 * the network state. START_STICKY makes the system recreate it after a kill, which reruns
 * onCreate.
 */
package com.cysaro.dronalite.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.Utils;

import app.db.EncryptedDbHelper;
import app.db.LocalDataStore;

import java.util.Timer;
import java.util.TimerTask;

public class BackGroundContentReciever_New extends Service {
    private Timer timer;
    /**
     * Set by the timer task to the thread it runs on and read by stopContentTimer on another
     * thread, hence volatile. It is null until the first run.
     */
    private volatile Thread timerThread;
    private long intervalMs;
    private String deviceId;
    private Context appContext;
    private final long zeroDelay = 0;

    public BackGroundContentReciever_New() {
    }


    @Override
    public void onCreate() {
        super.onCreate();
        try {
            appContext = this;
            EncryptedDbHelper.getInstance(this);
            if (Utils.isNetworkAvailable(this)) {
                deviceId = AppState.getInstance().getDeviceId(this);
                timer = new Timer();
                // Five days in ms: 5 * 24 * 60 * 60 * 1000 = 432000000, which fits in an int
                // before widening to long.
                intervalMs = 5*24*60*60*1000;
                startContentTimer();
            }
        } catch (Error error) {
            android.util.Log.d("", error.getMessage());
        } catch (Exception e) {
            Utils.logException(e, "", "");
        }
    }





    @Override
    public void onDestroy() {
        try {
            stopContentTimer();
            // Runs whatever the network state, unlike the other content service, which checks
            // connectivity first.
            scheduleWakeAlarm();

        } catch (Exception e) {
            Utils.logException(e, "", "");
        } catch (Error error) {
            Log.d("",error.getMessage());
        }
        super.onDestroy();
    }

    private void scheduleWakeAlarm() {
        Intent intent = new Intent();
        intent.setClass(this, BackGroundContentReciever_New.class);
        // Request code 0 with no flags reuses one PendingIntent, so each call replaces the
        // previous alarm.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, 0);
        AlarmManager alarmManager
                = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // With RTC_WAKEUP the trigger is an absolute time, so five days are added to the current time.
        alarmManager.set(
                AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + 5*24*60*60*1000L,
                pendingIntent);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        EncryptedDbHelper.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        EncryptedDbHelper.getInstance(this);
        return Service.START_STICKY;
    }
    private void startContentTimer() {
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                timerThread = Thread.currentThread();
                try {
                        if (Utils.isNetworkAvailable(BackGroundContentReciever_New.this)) {
                            fetchAndUploadContent();
                            // The sleep blocks the timer thread for another interval.
                            // stopContentTimer interrupts it, and the catch below logs the
                            // resulting InterruptedException.
                            Thread.sleep(intervalMs);
                        }
                } catch (Exception e) {
                    Utils.logWithLevel("e", getClass().getSimpleName(), "ContentIntervalTimer InterruptedException" + e.toString());
                }
            }
        }, zeroDelay, intervalMs);
    }
    /**
     * Has no network check of its own; the timer task checks before each call.
     */
    private void fetchAndUploadContent() {
        JsonServices mJsonServices = new JsonServices(appContext);
        String registrationId = LocalDataStore.getInstance().getRegistrationId(AppState.getInstance().getDeviceId(appContext));
        mJsonServices.loadContent(appContext,registrationId);
    }

    private void stopContentTimer() {
        if (timer != null)
            timer.cancel();
        // Interrupting ends a sleep in progress, whereas Timer.cancel alone does not stop a task
        // that is already running.
        if (timerThread != null)
            timerThread.interrupt();
    }
    @Override
    public void onLowMemory() {
        Utils.reportError(9008, "Low Memory", AppState.getInstance().getDeviceId(this), this, null);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
