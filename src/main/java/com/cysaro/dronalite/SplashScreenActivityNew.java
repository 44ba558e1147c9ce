/*
 * Decides at app start which screen to open next, after bringing stored state up to date. onCreate
 * moves old file folders and resets the shared AppState. It reads the device, user, channel and
 * token from LocalDataStore, then refreshes the session, loads startup data or shows an error
 * dialog. A pending migration and any shared text are handled next, and launchNextScreen is posted
 * to run later. launchNextScreen checks stored licence and upgrade notifications, then opens the
 * login screen, the MPin screen or a built launch intent. The canProceed field gates these steps:
 * once a step clears it, no later step schedules or continues the launch. A local broadcast
 * receiver, registered in onCreate and unregistered in onDestroy, turns service results into
 * config flags, a finish or a retry dialog.
 */
package com.cysaro.dronalite;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.AppUiUtils;
import com.cysaro.dronalite.Utils.FileUtils2;
import com.cysaro.dronalite.Utils.LaunchIntentBuilder;
import com.cysaro.dronalite.Utils.NotificationHelper;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.ActionButtonWebview;
import com.cysaro.dronalite.activities.DronaLoginActivity;
import com.cysaro.dronalite.activities.MPinActivityNew;
import com.cysaro.dronalite.custom.MessageDialog;
import com.cysaro.dronalite.queueTasks.ApplicationController;
import com.cysaro.dronalite.services.JsonServices;
import com.cysaro.dronalite.vo.NotificationsVO;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.icicipru.iSmartQuotes.R;

import app.storage.AppConfig;
import app.db.EncryptedDbHelper;
import app.db.LocalDataStore;
import dhq__.helpers.Bootstrap;
import app.helpers.ClickBinder;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Launcher-style activity with no layout set in the shown code; its work is all done in onCreate
 * and the posted launch.
 */
public class SplashScreenActivityNew extends Activity {

    private static final String TAG = SplashScreenActivityNew.class.getSimpleName();
    /**
     * Read from LocalDataStore in onCreate. A non-empty userId selects the signed-in path in
     * launchNextScreen, and openNextActivity reads it again before choosing a screen.
     */
    String userId, deviceId, channelId;
    String logoFileName = "";
    /**
     * Both in minutes. Their difference decides in onCreate whether the stored access token is
     * refreshed before launch.
     */
    Long expiresInMinutes, elapsedMinutes;
    /**
     * canProceed starts true and is cleared by any step that has finished the activity or handed
     * control to a dialog or service. logoEnabled decides whether loadSplashLogo deletes the
     * cached logo; it is turned off while startup data loads and turned back on by the
     * migration-done broadcast.
     */
    private boolean canProceed = true, logoEnabled = true;
    private ActionReceiver receiver;
    /**
     * Created during construction on the main thread, so posted runnables run on the main looper.
     */
    private Handler handler = new Handler();
    private Handler fallbackHandler = new Handler();
    /**
     * launchRunnable is built in onCreate. onStop, onBackPressed, the error dialog's OK button and
     * the close-app broadcast remove it from the handler, so no launch fires after any of them.
     */
    Runnable launchRunnable;
    Runnable fallbackRunnable;
    /**
     * The saved-at text is passed as-is to Utils.getElapsedMillis to measure the token's age.
     */
    private String tokenSavedAt = "";
    private String accessToken = "";

    static {
        // Runs once when the class loads and sets Bootstrap.initialized if no earlier code has.
        // Any Throwable is swallowed so class loading cannot fail here.
        try {
            if (!Bootstrap.initialized) {
                Bootstrap.initialized = true;
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Each lifecycle override calls the matching ClickBinder hook before the superclass
        // method.
        ClickBinder.hookCreate(this, savedInstanceState);
        super.onCreate(savedInstanceState);

        // Asynchronous request; the listener only logs whether a token came back, and nothing in
        // the launch waits for it.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        logToken(instanceIdResult);
                    }

                    public void logToken(InstanceIdResult instanceIdResult) {
                        // The token itself is not written to the log
                        Utils.logWithLevel("d", "token", instanceIdResult.getToken() != null ? "received" : "missing");
                    }
                });

        // Crashlytics is started with its core enabled before the rest of onCreate.
        // launchNextScreen later sets the UID and DeviceID keys on it.
        CrashlyticsCore crashlyticsKit = new CrashlyticsCore.Builder().disabled(false).build();
        Crashlytics.Builder config = new Crashlytics.Builder().core(crashlyticsKit);
        Fabric.with(this, config.build());

        try {
            receiver = new ActionReceiver();
            // Resets the shared AppState to a first-launch state so values left from an earlier
            // session are not carried into this one.
            AppState.getInstance().setLive(false);
            AppState.getInstance().setDownloading(false);
            AppState.getInstance().getCategories().clear();
            AppState.getInstance().setFirstLaunch(true);
            AppState.getInstance().setAdsEnabled(false);
            canProceed = true;
            // Runs before the database check on every start; moveFiles only copies when an old
            // folder reports a non-zero length.
            moveFiles(this);

            JsonServices services = new JsonServices(SplashScreenActivityNew.this);

            // With neither database file present, the else branch marks the app registered and
            // logged in, and userId stays null, so launchNextScreen opens the login screen.
            if (getDatabasePath("DronaEncrypted.db").exists() || getDatabasePath("Drona.db").exists()) {

                // Obtained before any LocalDataStore reads below.
                EncryptedDbHelper.getInstance(this);

                deviceId = AppState.getInstance().getDeviceId(this);
                userId = LocalDataStore.getInstance().getUserId(deviceId);
                channelId = LocalDataStore.getInstance().getChannelId(deviceId, this);

                // A user without a channel, or an empty user id, takes the else branch, which only
                // sets the two AppConfig flags.
                if (userId != null && userId.length() > 0 && channelId != null) {
                    accessToken = LocalDataStore.getInstance().getAccessToken(deviceId);
                    // The stored expiry is divided by 60 and kept in minutes; for example 3600
                    // becomes 60.
                    expiresInMinutes = (LocalDataStore.getInstance().getExpiresIn(deviceId) / 60);

                    // A missing or empty token skips the refresh check and loads startup data
                    // instead, or shows an error when offline.
                    if (accessToken != null && !accessToken.equals("")) {
                        tokenSavedAt = LocalDataStore.getInstance().getTokenSavedAt(deviceId);
                        // Age of the token in whole minutes, truncated by integer division; for
                        // example 1,500,000 ms gives 1500 s and then 25 minutes.
                        elapsedMinutes = (Utils.getElapsedMillis(getApplicationContext(), tokenSavedAt, -1) / 1000) / 60;
                        AppState.getInstance().setMeta(LocalDataStore.getInstance().getMetaData());
                        // Proceeds when the device row exists and the meta has categories, or when
                        // the meta has any actions at all; the && binds tighter than the ||.
                        if ((LocalDataStore.getInstance().existsInTable(deviceId, "user_id_table", "device_id") && AppState.getInstance().getMeta().getCategoryarray().size() > 0)
                                || AppState.getInstance().getMeta().getActionarray().size() > 0) {
                            // Refreshes when 15 minutes or fewer remain. With 60 expiry minutes
                            // and 50 elapsed, 10 remain and a refresh starts. With 30 elapsed, 30
                            // remain and only the screenshot flag is considered.
                            if (expiresInMinutes - elapsedMinutes <= 15) {
                                AppConfig.hasPermission = true;
                                services.startRefresh(getApplicationContext(), true, null);
                            } else {
                                if (AppState.getInstance().getMeta().getApplicationVO().getScreenshotDisabled()) {
                                    // FLAG_SECURE keeps this window out of screenshots; it is set
                                    // only when no refresh starts.
                                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                                }
                            }
                        } else {
                            // Meta without usable categories or actions sets the static
                            // forceRefresh flag on JsonServices instead of refreshing here.
                            JsonServices.forceRefresh = true;
                        }
                        // When opened from a notification, pending notifications are cleared from
                        // the store.
                        if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("notificationPage", false)) {
                            LocalDataStore.getInstance().clearPendingNotifications();
                        }
                    } else {
                        if (Utils.isNetworkAvailable(getApplicationContext())) {
                            logoEnabled = false;
                            // Turning the logo off first means loadSplashLogo will not delete the
                            // cached logo while startup data is being fetched.
                            services.loadStartupData(SplashScreenActivityNew.this);
                        } else {
                            // Nothing launches behind the dialog; isRetry is false, so OK on it
                            // finishes the activity.
                            canProceed = false;
                            // With canProceed cleared, the launch block below is skipped entirely.
                            showErrorDialog(getResources().getString(R.string.migration_no_internet), false);
                        }
                    }
                } else {
                    // The two flags are set but userId is kept as read, so an empty id still leads
                    // to the login screen.
                    AppConfig.isRegistered = true;
                    AppConfig.isLoggedIn = true;
                }
            } else {
                AppConfig.isRegistered = true;
                AppConfig.isLoggedIn = true;
            }

            // Runs after the session checks because it may call finish or clear canProceed, which
            // the launch block below tests.
            handleMigration(services);

            // Sits inside the try, so it is skipped when an earlier step throws.
            Utils.scheduleNotificationWorker(ApplicationController.getAppContext());
        } catch (Exception e) {
            // A failure here only logs; canProceed keeps its value, so the launch may still be
            // scheduled below.
            Utils.logException(e, "onCreate", "SplashScreenActivity");
        }

        try {
            // isFinishing covers the case where handleMigration has already called finish.
            if (canProceed && !isFinishing()) {
                AppConfig.isActive = false;

                Intent intent = getIntent();
                Bundle extras = intent.getExtras();
                String action = intent.getAction();
                Utils.trimOldFiles("/dhq/Images/ListImages");
                Utils.trimLogFile(SplashScreenActivityNew.this);

                // May clear canProceed and finish, which is why canProceed is checked again right
                // after.
                handleSharedText(extras, action);
                if (canProceed) {
                    // Stores the screen density bucket through setChannelId, as the code does also
                    // in handleMigration.
                    AppState.getInstance().setChannelId(Utils.getDensityBucket(SplashScreenActivityNew.this));
                    AppState.getInstance().setNotificationsOn(true);
                    loadSplashLogo();

                    // The launch is only scheduled when the splash is allowed to proceed
                    try {
                        launchRunnable = new Runnable() {
                            @Override
                            public void run() {
                                launchNextScreen();
                            }
                        };
                        // A 1 ms delay runs launchNextScreen on a later looper pass, after
                        // onCreate has returned and after the receiver and channels below are set
                        // up.
                        handler.postDelayed(launchRunnable, 1);
                        fallbackHandler.postDelayed(fallbackRunnable, 1);
                    } catch (Exception ignored) {
                    }
                }
            }
        } catch (Exception e) {
            Utils.logException(e, "onResume", SplashScreenActivityNew.class.getSimpleName());
        }

        // Registered after the launch is posted but before it can run, so broadcasts from services
        // started above can reach the receiver.
        registerReceiver();
        setupNotificationChannels();

    }

    /**
     * Importance is 0 before N and IMPORTANCE_DEFAULT from N on. createChannel acts only on O and
     * later, so any channel it creates gets IMPORTANCE_DEFAULT.
     */
    private void setupNotificationChannels() {
        int importance = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            importance = NotificationManager.IMPORTANCE_DEFAULT;
        }

        // Fixed ids; creating a channel with an id that already exists does not add a second
        // channel, so calling this on every launch is harmless.
        createChannel("111", AppConfig.pushChannelName, importance);
        createChannel("112", AppConfig.localChannelName, importance);
    }

    /**
     * Handles a migration flagged in preferences and does nothing otherwise. When meta reports the
     * migration done, it clears the flag and finishes. When a user id is stored, it loads the
     * profile and holds the launch. Otherwise it marks the migration done in meta, starts the data
     * insert service and clears the flag.
     */
    private void handleMigration(JsonServices services) {
        if (checkAndClearMigration()) {
            registerReceiver();
            loadSplashLogo();
            AppState.getInstance().setChannelId(Utils.getDensityBucket(SplashScreenActivityNew.this));
            JsonServices.forceRefresh = true;

            // Finishing here makes the isFinishing check in onCreate skip the launch.
            if (LocalDataStore.getInstance().getMetaData().isMigrationDone()) {
                clearMigrationFlag();
                finish();
            } else if (LocalDataStore.getInstance().getUserId(deviceId) != null) {
                // canProceed is cleared after the call, so the launch block in onCreate is skipped
                // while the profile loads.
                services.loadUserProfile(SplashScreenActivityNew.this);
                canProceed = false;
            } else {
                AppState.getInstance().getMeta().setMigrationDone(true);
                // The meta is marked done before it is handed to the insert service, so the stored
                // copy carries the flag.
                Utils.startDataInsertService(SplashScreenActivityNew.this, AppState.getInstance().getMeta());
                clearMigrationFlag();
            }
        }
    }

    /**
     * Acts only on ACTION_SEND with text. It pulls a URL and title out of the text and shares them
     * to the feed when a user is signed in. Any exception clears canProceed and finishes the
     * activity, including a SEND intent that has no extras.
     */
    private void handleSharedText(Bundle extras, String action) {
        JsonServices services = new JsonServices(this);
        if (Intent.ACTION_SEND.equals(action)) {
            if (canProceed && extras.containsKey(Intent.EXTRA_TEXT)) {
                try {
                    String title = "", url = "";
                    url = extras.get(Intent.EXTRA_TEXT).toString().trim();
                    // Text that is itself a URL keeps the whole trimmed text as the URL and takes
                    // the title from the subject, if present.
                    if (url.startsWith("http://") || url.startsWith("https://")) {
                        if (extras.containsKey(Intent.EXTRA_SUBJECT)) {
                            title = extras.get(Intent.EXTRA_SUBJECT).toString();
                        }
                    } else {
                        try {
                            String[] urlSplit = extras.get(Intent.EXTRA_TEXT).toString().split("http://");
                            if (urlSplit.length == 2
                                    && !urlSplit[urlSplit.length - 1].trim().equals("")) {
                                url = "http://" + urlSplit[urlSplit.length - 1];
                                if (!extras.containsKey(Intent.EXTRA_SUBJECT)) {
                                    title = urlSplit[0];
                                }
                            } else {
                                url = "";
                                urlSplit = extras.get(Intent.EXTRA_TEXT).toString().split("https://");

                                if (urlSplit.length == 2
                                        && !urlSplit[urlSplit.length - 1].trim().equals("")) {
                                    url = "https://" + urlSplit[urlSplit.length - 1];
                                }
                                if (!extras.containsKey(Intent.EXTRA_SUBJECT)) {
                                    title = urlSplit[0];
                                }
                            }
                        } catch (IndexOutOfBoundsException e) {
                            Utils.logException(e, "sharingSplashScreen", TAG);
                        }
                    }
                    // The URL and title are written to the shared AppState even when they are
                    // empty.
                    AppState.getInstance().getShareToFeed().setUrl(url);
                    AppState.getInstance().getShareToFeed().setTitle(title);

                    // A signed-in user gets the share sent at once and the activity finishes.
                    // Without a user the launch continues, so the login screen opens.
                    if (userId != null && userId.length() > 0) {
                        canProceed = false;
                        services.shareToFeed(this, AppState.getInstance().getShareToFeed());
                        finish();
                    } else {
                        canProceed = true;
                    }


                } catch (Exception e) {
                    canProceed = false;
                    Utils.logException(e, "sharingSplashScreen", "SplashScreenActivity");
                    finish();
                }
            }
        }
    }

    /**
     * Only a signed-in user is checked. checkLicence may clear canProceed and finish, which
     * launchNextScreen tests right after.
     */
    private void setUserAndCheckLicence() {
        if (userId != null && userId.length() > 0) {
            AppState.getInstance().setTitle(userId);
            checkLicence();
        }

    }

    /**
     * When logoEnabled is set, deletes the cached splash logo at filesDir/dhq/Images/<name>.png,
     * where the name comes from the logo URL in the meta.
     */
    private void loadSplashLogo() {
        boolean isHeader = AppState.getInstance().getMeta().getApplicationVO() != null
                && !AppState.getInstance().getMeta().getApplicationVO().getTopBarText().equals("")
                && !AppState.getInstance().getMeta().getApplicationVO().getTopBarText().equalsIgnoreCase("NA");
        if (logoEnabled) {
            logoFileName = Utils.getFileNameFromUrl(AppState.getInstance().getMeta().getApplicationVO().getSplashLogoUrl());
            String splashFilePath = getFilesDir() + "/dhq/Images/" + logoFileName + ".png";
            Utils.deleteFile(new File(splashFilePath));
        }
    }

    /**
     * Collects every action that ActionReceiver handles into one filter at priority 1 and
     * registers it through Utils as a local receiver.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.setPriority(1);
        filter.addAction("finish_all_activities_close_app");
        filter.addAction("migration_Not_done");
        filter.addAction("action_refreshing_access_token_done");
        filter.addAction("action_download_images");
        filter.addAction("action_knowledge_base_finished");
        filter.addAction("action_offline");
        filter.addAction("action_timedout");
        filter.addAction("action_update_finished");
        filter.addAction("action_app_meta_finished");
        filter.addAction("action_hit_migration_api_done");
        filter.addAction("action_retry_migration");


        Utils.registerLocalReceiver(this, filter, receiver);
    }

    @Override
    protected void onResume() {
        ClickBinder.hookResume(this);
        super.onResume();

        // Runs on every resume, including the first one after onCreate.
        Utils.requestGarbageCollection();
    }

    @Override
    protected void onDestroy() {
        ClickBinder.hookDestroy(this);
        // Undoes the registration made in onCreate.
        Utils.unregisterLocalReceiver(this, receiver);
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        ClickBinder.hookStop(this);
        // Leaving before the 1 ms post runs cancels the launch. onRestart does not post it again,
        // so returning to this screen shows no next screen by itself.
        fallbackHandler.removeCallbacks(fallbackRunnable);
        handler.removeCallbacks(launchRunnable);
        super.onStop();
    }

    @Override
    protected void onPause() {
        ClickBinder.hookPause(this);
        super.onPause();
    }

    @Override
    public void onBackPressed() {

        // Removes the pending launch before the default back action, so backing out never opens
        // the next screen.
        fallbackHandler.removeCallbacks(fallbackRunnable);
        handler.removeCallbacks(launchRunnable);
        super.onBackPressed();
    }

    /**
     * The positive button retries loading startup data and keeps the activity open. The negative
     * button dismisses the dialog and finishes. Neither button changes canProceed.
     */
    public void showRetryDialog(final String message1, String title, String posBtnText, String negBtnText) {
        final MessageDialog dialog = new MessageDialog(SplashScreenActivityNew.this, android.R.style.Theme_Dialog);
        // The display width and height are passed to showMessage together with the texts.
        int width = getWindowManager().getDefaultDisplay().getWidth();
        int height = getWindowManager().getDefaultDisplay().getHeight();
        dialog.showMessage(posBtnText, negBtnText, message1, title, false, width, height);
        ClickBinder.bind(dialog.getPositiveButton(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JsonServices services = new JsonServices(SplashScreenActivityNew.this);
                services.loadStartupData(SplashScreenActivityNew.this);
                dialog.dismiss();
            }
        });
        ClickBinder.bind(dialog.getNegativeButton(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
    }

    /**
     * Info dialog with one OK button. OK cancels any pending launch and finishes the activity
     * unless isRetry is true.
     */
    private void showErrorDialog(final String message1, final boolean isRetry) {
        final MessageDialog dialog = new MessageDialog(SplashScreenActivityNew.this, android.R.style.Theme_Dialog);
        int width = getWindowManager().getDefaultDisplay().getWidth();
        int height = getWindowManager().getDefaultDisplay().getHeight();
        dialog.showMessage(null, null, message1, getResources().getString(R.string.msgbox_title_Info), true, width, height);
        ClickBinder.bind(dialog.getOkButton(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fallbackHandler.removeCallbacks(fallbackRunnable);
                handler.removeCallbacks(launchRunnable);
                dialog.dismiss();
                if (!isRetry)
                    finish();
            }
        });
    }

    /**
     * Checks stored notifications in two stages. Any notification under code "18" means an expired
     * account: canProceed is cleared, a notification is posted and the activity finishes.
     * Otherwise, a notification under code "286" holds an upgrade offer, which either ends the
     * launch or is deleted so the launch goes on. Exceptions are logged and leave canProceed as it
     * stands.
     */
    private void checkLicence() {
        try {
            Utils.checkForUpdates(SplashScreenActivityNew.this);
            List<NotificationsVO> lst = LocalDataStore.getInstance().getNotifications("18");
            if (lst.size() > 0) {
                canProceed = false;
                AppState.getInstance().setLive(true);

                String notificationMsg = AppState.getInstance().getMeta().getApplicationVO().getSupportEmail();
                String message = getResources().getString(R.string.msgbox_description_account_expired);
                // The support address from meta is appended to the message, or the default support
                // id string when the address is empty.
                if (!notificationMsg.isEmpty() && !notificationMsg.equals(""))
                    message += notificationMsg;
                else
                    message += getResources().getString(R.string.default_support_id);

                NotificationHelper.sendNotification(SplashScreenActivityNew.this, getResources().getString(R.string.msgbox_title_account_expired), message, 1, 0, false, "");
                finish();

            } else {
                lst = LocalDataStore.getInstance().getNotifications("286");
                if (lst.size() > 0) {

                    canProceed = false;
                    NotificationsVO notificationVO = (NotificationsVO) LocalDataStore.getInstance().getNotifications("286").get(0);
                    try {
                        // The description holds five fields in this order: type, version, link,
                        // message and deadline. With only two parts, type and version are set,
                        // desc[2] throws, and the remaining fields keep their previous values.
                        String[] desc = notificationVO.getDesc().split("%91~");
                        AppState.getInstance().getUpgrade().setUpgrade_type(desc[0]);
                        AppState.getInstance().getUpgrade().setUpgrade_version(desc[1]);
                        AppState.getInstance().getUpgrade().setUpgrade_link(desc[2]);
                        AppState.getInstance().getUpgrade().setUpgrade_message(desc[3]);
                        AppState.getInstance().getUpgrade().setUpgrade_deadline(desc[4]);
                    } catch (Exception ex) {
                        Utils.logException(ex, "hittingGetContentForLicenceChcek", "SplashScreenActivityNew");
                    }

                    String newVersion = AppState.getInstance().getUpgrade().getUpgrade_version();
                    String curVersion = getResources().getString(R.string.version_name);
                    // An empty or "NA" version means there is nothing to offer, so the stored
                    // notification is deleted and the launch continues.
                    if (newVersion.equals("") || newVersion.equalsIgnoreCase("NA")) {
                        LocalDataStore.getInstance().deleteNotifications("286");
                        canProceed = true;
                    } else {
                        // When isVersionGreater reports true, an upgrade notification is posted
                        // and the activity finishes with canProceed still false. Otherwise the
                        // notification is deleted and the launch continues.
                        boolean res = Utils.isVersionGreater(newVersion, curVersion);
                        if (res) {
                            AppState.getInstance().setLive(true);
                            NotificationHelper.sendNotification(SplashScreenActivityNew.this, getResources().getString(R.string.upgrademessage),
                                    AppState.getInstance().getUpgrade().getUpgrade_message(), 286, 0, true, "");
                            finish();
                        } else {
                            LocalDataStore.getInstance().deleteNotifications("286");
                            canProceed = true;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Utils.logException(ex, "hittingGetContentForLicenceChcek", SplashScreenActivityNew.class.getSimpleName());
        }
    }

    /**
     * Each action is tested with its own if, so one intent can match more than one block;
     * "action_offline" sets both AppConfig flags below.
     */
    private class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Cancels any pending launch before finishing, so no next screen opens after the
            // close-app broadcast.
            if (intent.getAction().equals("finish_all_activities_close_app")) {
                fallbackHandler.removeCallbacks(fallbackRunnable);
                handler.removeCallbacks(launchRunnable);
                finish();
            }
            if (intent.getAction().equals("action_hit_migration_api_done")) {
                logoEnabled = true;
                JsonServices services = new JsonServices(SplashScreenActivityNew.this);
            }
            if (intent.getAction().equals("migration_Not_done")) {
                // The migration-not-done broadcast signs the user out through Utils.
                Utils.logOutUser(SplashScreenActivityNew.this, false);
            }
            if (intent.getAction().equals("action_retry_migration")) {
                // A retry broadcast shows the timeout dialog, whose Retry button reloads startup
                // data.
                showRetryDialog(getResources().getString(R.string.connection_timeout_exception),
                        getResources().getString(R.string.msgbox_title_Info),
                        getResources().getString(R.string.retry), getResources().getString(R.string.cancel));
            }
            if (intent.getAction().equals("action_refreshing_access_token_done")) {
            }
            if (intent.getAction().equals("action_update_finished")
                    || intent.getAction().equals("action_download_images")
                    || intent.getAction().equals("action_offline")
                    || intent.getAction().equals("action_timedout")
                    || intent.getAction().equals("action_knowledge_base_finished")) {
                AppConfig.isRegistered = true;
            }
            if (intent.getAction().equals("action_app_meta_finished")
                    || intent.getAction().equals("action_offline")) {
                AppConfig.isLoggedIn = true;
            }
        }
    }

    /**
     * A signed-in user passes the licence check, gets Crashlytics keys set, and then opens the
     * next screen, shaped by the intent when the launch screen is "KB". Without a user it starts
     * the login screen and finishes.
     */
    private void launchNextScreen() {
        if (userId != null && userId.length() > 0) {
            setUserAndCheckLicence();
            // checkLicence clears canProceed when it has already finished the activity or kept the
            // launch back, so nothing more opens.
            if (!canProceed) return;
            Crashlytics.setString("UID", userId);
            Crashlytics.setString("DeviceID", deviceId);
            String launchScreen = AppState.getInstance().getMeta().getApplicationVO().getLaunchScreen();
            // Only a "KB" launch screen looks at the intent. Any other value opens the next screen
            // with no bundle.
            if (launchScreen.equalsIgnoreCase("KB")) {

                try {
                    // Tried in order: deep link, notification, shortcut, local zip notification,
                    // then search action. When the intent has no extras, getExtras() returns null
                    // and getBoolean throws; the catch then opens the next screen with no bundle.
                    if (getIntent().getData() != null && !TextUtils.isEmpty(getIntent().getData().toString())) {
                        handleDeepLink();
                        openNextActivity(getIntent().getExtras());
                    } else if (getIntent().getExtras().getBoolean("notificationPage", false)) {
                        openNextActivity(getIntent().getExtras());
                    } else if (getIntent().getExtras().getBoolean("shortcut_click", false)) {
                        openNextActivity(getIntent().getExtras());
                    } else if (getIntent().getExtras().getBoolean("isFromLocalZipNotificaiton", false)) {
                        openNextActivity(getIntent().getExtras());
                    } else if (getIntent().getAction() != null && getIntent().getAction().equals("com.google.android.gms.actions.SEARCH_ACTION")) {
                        // The flag is put on the intent before its extras are read, so
                        // openNextActivity receives it.
                        getIntent().putExtra("isFromGoogleSearch", true);
                        openNextActivity(getIntent().getExtras());
                    } else {
                        openNextActivity((Bundle) null);
                    }
                } catch (Exception e) {
                    openNextActivity((Bundle) null);
                }
                // Reset only on the "KB" path.
                AppState.getInstance().setRefreshing(false);
            } else {
                openNextActivity((Bundle) null);
            }

        } else {
            // The shortcut action and app id are copied onto the login intent, so the login screen
            // can still open the micro-app. The flags clear activities above the login screen and
            // skip the transition.
            Intent login = new Intent(this, DronaLoginActivity.class);

            if (getIntent().getAction() != null && getIntent().getAction().equalsIgnoreCase("shortcut_open_microapp")) {
                login.setAction("shortcut_open_microapp");
                login.putExtra("shortcut_app_id", getIntent().getStringExtra("shortcut_app_id"));
                login.putExtra("shortcut_click", true);
            }

            login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            login.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            login.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(login);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with result code 1 runs the launch again; any other result is
        // ignored.
        if (requestCode == 1) {
            if (resultCode == 1) {
                launchNextScreen();
            }
        }
    }

    /**
     * Reads the isMigrate flag from the migrateInfoPref file and returns false when the flag was
     * never written.
     */
    private boolean isMigrationFlagSet() {
        SharedPreferences pref = getSharedPreferences("migrateInfoPref", 0);
        return pref.getBoolean("isMigrate", false);
    }

    // Persists a pending migration request, then reports whether a migration is pending
    private boolean checkAndClearMigration() {
        // When AppState has isLoadingMore set, the migration flag is written with commit, which
        // writes synchronously. AppState is then reset, and any exception is ignored. The flag is
        // read back afterwards in every case.
        try {
            if (AppState.getInstance().isLoadingMore()) {
                SharedPreferences pref = getSharedPreferences("migrateInfoPref", 0);
                SharedPreferences.Editor editor = pref.edit();
                editor.clear();
                editor.putBoolean("isMigrate", true);
                editor.commit();
                AppState.getInstance().setLoadingMore(false);
            }
        } catch (Exception e) {
        }
        return isMigrationFlagSet();
    }

    /**
     * Clears the file and stores isMigrate as false with apply, which writes in the background,
     * then resets isLoadingMore in AppState.
     */
    private void clearMigrationFlag() {
        try {
            SharedPreferences.Editor editor = getSharedPreferences("migrateInfoPref", 0).edit();
            editor.clear();
            editor.putBoolean("isMigrate", false);
            editor.apply();
            AppState.getInstance().setLoadingMore(false);
        } catch (Exception e) {
            Utils.logException(e, "setMigrationFinishedInPreferences", SplashScreenActivityNew.class.getSimpleName());
        }
    }

    /**
     * Copies onto the MPin intent only the extras for the first matching case in a fixed order:
     * notification, shortcut, search, local zip, universal link in web view, content key. A null
     * or unmatched bundle marks the intent as coming from the splash screen.
     */
    public void openMpinScreen(Context context, Bundle bundle) {
        Intent intent = new Intent(context, MPinActivityNew.class);
        if (bundle != null && bundle.getBoolean("notificationPage", false)) {
            Utils.putNotificationExtras(context, intent, bundle);
        } else if (bundle != null && bundle.getBoolean("shortcut_click", false)) {
            intent.putExtra("shortcut_click", true);
            intent.putExtra("shortcut_app_id", bundle.getString("shortcut_app_id"));
            intent.setAction("shortcut_open_microapp");
        } else if (bundle != null && bundle.getBoolean("isFromGoogleSearch", false)) {
            intent.putExtra("isFromGoogleSearch", true);
            intent.putExtra("query", bundle.getString("query"));
        } else if (bundle != null && bundle.getBoolean("isFromLocalZipNotificaiton", false)) {
            intent.putExtra("title", bundle.getString("title"));
            intent.putExtra("url", bundle.getString("url"));
            intent.putExtra("catId", bundle.getString("catId"));
            intent.putExtra("folderCategoryId", bundle.getString("folderCategoryId"));
            intent.putExtra("isLocalView", true);
            intent.putExtra("isFromLocalZipNotificaiton", true);
        } else if (bundle != null && bundle.getBoolean("loadUniversalLinkInWebView", false)) {
            intent.putExtra("loadUniversalLinkInWebView", true);
            intent.putExtra("universalLink", bundle.getString("universalLink"));
        } else if (bundle != null && bundle.getBoolean("openContentFromUniversalLink", false)) {
            intent.putExtra("openContentFromUniversalLink", true);
            intent.putExtra("openContentKeyFromUniversalLink", bundle.getString("openContentKeyFromUniversalLink"));
        } else {
            intent.putExtra("fromSplash", true);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        Utils.startActivitySafely(context, intent, true);
    }

    /**
     * Opens the micro-app of a local zip notification from its extras (title, url, catId,
     * folderCategoryId), as the MPin screen does after sign-in. The calling screen stays open.
     */
    public void handleLocalZipNotification(Context context, Bundle bundle) {
        // The bundle must be non-null, since getString is called on it directly.
        Intent intent = new Intent(context, ActionButtonWebview.class);
        intent.putExtra("title", bundle.getString("title"));
        intent.putExtra("url", bundle.getString("url"));
        intent.putExtra("catId", bundle.getString("catId"));
        intent.putExtra("folderCategoryId", bundle.getString("folderCategoryId"));
        intent.putExtra("isLocalView", true);
        intent.putExtra("isFromLocalZipNotificaiton", true);
        intent.putExtra("actionbuttonscreentype", 2);
        Utils.startActivitySafely(context, intent, false);
    }

    /**
     * Reads the device and user ids again, so a user stored since onCreate is picked up. An empty
     * user id opens nothing.
     */
    private void openNextActivity(Bundle bundle) {
        deviceId = AppState.getInstance().getDeviceId(this);
        userId = LocalDataStore.getInstance().getUserId(deviceId);
        if (userId != null && userId.length() > 0) {
            // With MPin enabled, the intent extras always go through openMpinScreen, whatever the
            // home screen settings.
            if (AppState.getInstance().getMeta().getApplicationVO().isMpinEnabled()) {
                openMpinScreen(this, bundle);
            } else {

                boolean customHomeScreen = AppUiUtils.hasCustomHomeScreenPref(this);

                // The bundle is honoured only when the custom home screen has been shown already
                // or no custom home preference exists. Otherwise a launch intent is built the same
                // way and started.
                if (bundle != null && (AppUiUtils.isCustomHomeScreenShown(this) || !customHomeScreen)) {
                    // "openStatusApp" is set by handleDeepLink for a "res" link with value "0".
                    // The launch intent opens first, then the status web view, or a toast when the
                    // status app is turned off in meta.
                    if (bundle.getString("redirectTo", "").equals("openStatusApp")) {
                        Intent intent = LaunchIntentBuilder.buildLaunchIntent(this, bundle, false);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        Utils.startActivitySafely(this, intent, false);
                        if (AppState.getInstance().getMeta().getApplicationVO().isShowStatusApp())
                            Utils.openStatusWebview(this, bundle, true);
                        else
                            Toast.makeText(this, R.string.short_cut_micro_app_not_available, Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = LaunchIntentBuilder.buildLaunchIntent(this, bundle, false);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        Utils.startActivitySafely(this, intent, true);
                    }
                } else {
                    Intent intent = LaunchIntentBuilder.buildLaunchIntent(this, bundle, false);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    Utils.startActivitySafely(this, intent, true);
                }
            }

        }
    }


    /**
     * Copies the old CDZing and DronaLite folders under filesDir into filesDir/dhq, both of them
     * whenever either reports a non-zero length. Failures are logged and never stop onCreate.
     */
    void moveFiles(Context currentContext) {
        String sourceCDZing = "";
        String sourceDronaLite = "";
        String target = "";
        try {
            sourceCDZing = currentContext.getFilesDir().getCanonicalPath() + "/CDZing";
            sourceDronaLite = currentContext.getFilesDir().getCanonicalPath() + "/DronaLite";
            target = currentContext.getFilesDir().getCanonicalPath() + "/dhq";
            File sourceCD = new File(sourceCDZing);
            File sourceLite = new File(sourceDronaLite);

            // File.length() returns 0 for paths that do not exist, so with neither folder present
            // nothing is copied.
            long fileLen = sourceCD.length() + sourceLite.length();

            if (fileLen > 0) {
                //copying files from CDZing
                FileUtils2.copyFolder(sourceCDZing, target);

                //copying files from DronaLite
                FileUtils2.copyFolder(sourceDronaLite, target);

                Utils.logWithLevel("i", "File Migration", "Files Migrated");
            }

        } catch (Exception e) {
            Utils.logException(e, "moveFiles", "SplashScreenActivityNew");
        }
    }

    /**
     * Does nothing below Android O, where notification channels do not exist.
     */
    void createChannel(String channelId, CharSequence channelName, int importance) {

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);

            // Configure the notification channel.
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            // The pattern waits 100 ms and then vibrates for 200 ms.
            mChannel.setVibrationPattern(new long[]{100, 200});

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent() return the new intent, so its extras are the ones tested.
        setIntent(intent);
        // Only notification intents trigger a new launch; any other new intent just replaces the
        // stored one.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getBoolean("notificationPage", false)) {
            launchNextScreen();
        }
    }

    private void handleDeepLink() {
        String data = getIntent().getData().toString();
        String path = data.replace("https://" + getResources().getString(R.string.deeplink_host) + "/", "");
        List<String> items = new ArrayList<String>(Arrays.asList(path.split("/")));

        String key = "";
        if (items.size() > 0 && items.get(0) != null)
            key = items.get(0);
        String value = "";
        if (items.size() > 1 && items.get(1) != null)
            value = items.get(1);
        String action = "";
        if (items.size() > 2 && items.get(2) != null)
            action = items.get(2);
        String payload = "";
        if (items.size() > 3 && items.get(3) != null)
            payload = items.get(3);

        if (!TextUtils.isEmpty(key)) {
            // An "opn" key adds no extras, so the intent goes on as it came.
            if (!key.equals("opn")) {
                if (key.equals("mapp")) {
                    // A "mapp" key with an empty value adds nothing.
                    if (!TextUtils.isEmpty(value)) {
                        getIntent().putExtra("shortcut_click", true);
                        getIntent().putExtra("shortcut_app_id", value);
                        getIntent().setAction("shortcut_open_microapp");
                        if (action.equals("p")) {
                            getIntent().putExtra("universal_link_payload", payload);
                        }
                    }
                } else if (key.equals("noti")) {
                    getIntent().putExtra("notificationPage", true);
                    getIntent().putExtra("hidden_payload", payload);
                    getIntent().putExtra("cid", value);
                } else if (key.equals("res")) {
                    if (!TextUtils.isEmpty(value)) {
                        // Only the value "0" is acted on for "res"; other values add no extras.
                        if (value.equals("0")) {
                            getIntent().putExtra("redirectTo", "openStatusApp");
                            getIntent().putExtra("notificationPage", true);
                            getIntent().putExtra("hidden_payload", payload);
                        }
                    }
                } else if (key.equals("cid")) {
                    // The content key comes from the value segment.
                    getIntent().putExtra("openContentFromUniversalLink", true);
                    getIntent().putExtra("openContentKeyFromUniversalLink", value);
                } else {
                    // Any other key passes the full original link to the web view.
                    getIntent().putExtra("loadUniversalLinkInWebView", true);
                    getIntent().putExtra("universalLink", data);
                }
            }
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The touch hook sees every event before normal dispatch and does not change the return
        // value.
        ClickBinder.hookTouch(this, ev);
        return super.dispatchTouchEvent(ev);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Configuration changes reach this method only when the manifest declares them; the hook
        // then runs before the superclass method.
        ClickBinder.hookConfigChanged(this, newConfig);
        super.onConfigurationChanged(newConfig);
    }
    
    @Override
    protected void onStart() {
        // Runs for the first start and for every later start after onStop.
        ClickBinder.hookStart(this);
        super.onStart();
    }
    
    @Override
    protected void onRestart() {
        // Only the hook runs here; the launch removed in onStop is not posted again.
        ClickBinder.hookRestart(this);
        super.onRestart();
    }
}
