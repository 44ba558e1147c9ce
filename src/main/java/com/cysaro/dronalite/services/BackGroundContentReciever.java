/*
 * A started service that, while online, repeatedly posts the device id, channel, app version and
 * app name to Utils.getUid. It does this on a Timer whose period comes from a stored settings
 * index. When offline it records or checks the offline period through scheduleRetryAlarm instead.
 * On destroy it stops the timer and, if online with neither the offline nor the low-battery
 * preference set, re-arms itself with an alarm ten seconds later.
 */
package com.cysaro.dronalite.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.recievers.AlarmReciever;
import com.icicipru.iSmartQuotes.R;

import app.db.EncryptedDbHelper;
import app.db.LocalDataStore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class BackGroundContentReciever extends Service {
    private Timer timer;
    private long intervalMs;
    private String deviceId;
    private Context appContext;
    public static boolean syncing = false;
    /**
     * Public static flag that fetchAndUploadContent resets to false after each getUid call.
     */
    public static boolean contentSent=false;
    private final long zeroDelay = 0;

    public BackGroundContentReciever() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            appContext = this;
            // Obtains the database helper with this service's context before LocalDataStore is
            // used, as each lifecycle entry point here does.
            EncryptedDbHelper.getInstance(this);
            if (Utils.isNetworkAvailable(this)) {
                deviceId = AppState.getInstance().getDeviceId(this);
                timer = new Timer();
                // The stored value is an index into the string array resource, not a minute count
                // itself.
                int getMinutes = LocalDataStore.getInstance().getIntColumn("getcontent_time_settings", "settings_table", deviceId);
                // The array entry is parsed as minutes and converted to ms, so an entry of "15"
                // gives 15 * 60 * 1000 = 900000 ms. A bad index or a non-numeric entry throws and
                // is logged, and the timer is then never scheduled.
                intervalMs = Integer.parseInt(this.getResources().getStringArray(R.array.percentarray)[getMinutes]) * 60 * 1000;
                startContentTimer();
            } else
                scheduleRetryAlarm();
        } catch (Error error) {
            android.util.Log.d("", error.getMessage());
        } catch (Exception e) {
            Utils.logException(e, "", "");
        }
    }

    /**
     * Records the first offline day, or checks the offline period when no alarm is pending
     */
    private void scheduleRetryAlarm() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(getResources().getString(R.string.standard_date_format));
        Date cal = new Date();
        String todaysDate = dateFormat.format(cal);
        // With no offline day stored yet, today's date is recorded. Otherwise, unless the stored
        // value is "9", the date difference is checked only when no AlarmReciever broadcast is
        // pending, because FLAG_NO_CREATE returns null instead of creating one.
        if (LocalDataStore.getInstance().getLastOfflineDay().equals(""))
            LocalDataStore.getInstance().setLastOfflineDay(todaysDate);
        else if (!LocalDataStore.getInstance().getLastOfflineDay().equalsIgnoreCase("9"))
        if (PendingIntent.getBroadcast(this, 0,
                new Intent(this, AlarmReciever.class),
                PendingIntent.FLAG_NO_CREATE) == null) {
            Utils.getDateDifference(LocalDataStore.getInstance().getLastOfflineDay(), todaysDate, this);
        }
    }

    @Override
    public void onDestroy() {
        try {
            stopContentTimer();
            if (Utils.isNetworkAvailable(this)) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                String atOffline = preferences.getString("atOffline", "0");
                String atLowBattery = preferences.getString("atBatteryLow", "0");
                // Both preferences default to "0" when absent, so a pair that was never set still
                // allows the restart.
                if (atOffline.equalsIgnoreCase("0") && atLowBattery.equalsIgnoreCase("0")) {
                    scheduleWakeAlarm();
                }
            } else
                scheduleRetryAlarm();
        } catch (Exception e) {
            Utils.logException(e, "", "");
        } catch (Error error) {
            Log.d("",error.getMessage());
        }
        super.onDestroy();
    }

    private void scheduleWakeAlarm() {
        Intent intent = new Intent();
        intent.setClass(this, BackGroundContentReciever.class);
        // Request code 0 with no flags yields the same PendingIntent each time, so a new alarm
        // replaces any earlier one for this service.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, 0);
        AlarmManager alarmManager
                = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // With RTC_WAKEUP the trigger is an absolute time in ms since the epoch, not a delay, so
        // the 10 * 1000 delay is added to the current time.
        alarmManager.set(
                AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + 10 * 1000,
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
        // START_STICKY has the system recreate the service after it is killed, which reruns
        // onCreate and restarts the timer.
        return Service.START_STICKY;
    }
    private void startContentTimer() {
        // The first run has zero delay, and later runs are spaced intervalMs apart.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                try {
                        if (Utils.isNetworkAvailable(BackGroundContentReciever.this)) {
                            fetchAndUploadContent();
                            // Sleeping a full interval inside the task holds the Timer's single
                            // thread, so the next fixed-rate run cannot start until the sleep
                            // ends.
                            Thread.sleep(intervalMs);
                        }
                } catch (Exception e) {
                    Utils.logWithLevel("e", getClass().getSimpleName(), "ContentIntervalTimer InterruptedException" + e.toString());
                }
            }
        }, zeroDelay, intervalMs);
    }
    /**
     * Builds the same did, channame, appversion and appname payload as the clock-change receiver
     * and passes it to Utils.getUid. When offline it falls back to scheduleRetryAlarm.
     */
    private void fetchAndUploadContent() {
            if (Utils.isNetworkAvailable(appContext)) {
                try {
                    String deviceId = AppState.getInstance().getDeviceId(appContext);
                    String channelName = LocalDataStore.getInstance().getChannel(deviceId, appContext);
                    JSONObject json = new JSONObject();
                    json.put("did", deviceId).put("channame", channelName);
                    json.put("appversion", getResources().getString(R.string.version_name))
                            .put("appname", getResources().getString(R.string.app_name));
                    Utils.getUid(json.toString(), appContext,true);
                    contentSent=false;
                } catch (Error error) {
                    android.util.Log.d("", error.getMessage());
                } catch (Exception e) {
                    Utils.logException(e, "", "");
                }
            } else
                scheduleRetryAlarm();
        }
    private void stopContentTimer() {
        // timer is null when onCreate ran offline or failed before creating it.
        if (timer != null)
            timer.cancel();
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
