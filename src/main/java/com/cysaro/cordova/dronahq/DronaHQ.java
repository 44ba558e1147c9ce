package com.cysaro.cordova.dronahq;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.customtabs.CustomTabsCallback;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.customtabs.CustomTabsSession;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cysaro.dronalite.Fragments.BannerScreenFragment;
import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.AppUiUtils;
import com.cysaro.dronalite.Utils.FileUtils2;
import com.cysaro.dronalite.Utils.GpsUtils;
import com.cysaro.dronalite.Utils.NotificationHelper;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.AboutUsActivity_New;
import com.cysaro.dronalite.activities.ActionButtonWebview;
import com.cysaro.dronalite.activities.CustomHomeScreenActivity;
import com.cysaro.dronalite.activities.DownloadManagerActivity;
import com.cysaro.dronalite.activities.FavouriteAppsActivity;
import com.cysaro.dronalite.activities.HomePackageActivity;
import com.cysaro.dronalite.activities.ListActivity;
import com.cysaro.dronalite.activities.NativeAppConnect;
import com.cysaro.dronalite.activities.SearchAppsActivity;
import com.cysaro.dronalite.activities.SettingsActivity_New;
import com.cysaro.dronalite.activities.UserDetailsActivity;
import com.cysaro.dronalite.activities.UserListActivity;
import com.cysaro.dronalite.cloudant.CloudantManager;
import com.cysaro.dronalite.offlinesync.OfflineSyncManager2;
import com.cysaro.dronalite.offlinesync.OfflineSyncRunnable;
import com.cysaro.dronalite.offlinesync.OfflineSyncWorker;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.queueTasks.ApplicationController;
import com.cysaro.dronalite.recievers.CustomTabReceiver;
import com.cysaro.dronalite.services.DownloadUploadSyncService;
import com.cysaro.dronalite.services.JsonServices;
import com.cysaro.dronalite.vo.AppNotificationVO;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.CatalogueData;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.MetaVO;
import com.cysaro.dronalite.vo.OfflineSyncVO;
import com.cysaro.dronalite.vo.UploadSyncVo;
import com.icicipru.iSmartQuotes.R;

import dhq__.connector.ActionResponseHandler;
import app.db.LocalDataStore;
import app.storage.AppConfig;
import app.tasks.CommunityRequestTask;
import app.tasks.RefreshTokenTask;
import dhq__.wl.WlHttpAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPageHandler;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.filecompression.FileCompression;
import org.apache.cordova.filecompression.FileUtils;
import org.apache.cordova.imageannotation.ImageAnnotationActivity;
import org.apache.cordova.thermalprinter.ThermalPrinter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is the main class to receive calls from cordova and perform necessary actions and data Operations.
 */
public class DronaHQ extends CordovaPlugin {
    /**
     * Log tag used by the outer catch in execute and by the log line in handleMedia.
     */
    public static final String TAG = "DronaHQ";
    public static final String HEADERS_KEY = "headers";
    /**
     * Static, so every plugin instance shares it. While it is true, getCurrentLocation only queues
     * its callback and does not start a new GpsUtils request. onRequestPermissionResult sets it
     * back to false.
     */
    public static boolean isGetLocationInProgress;
    public static boolean isPrinting;
    /**
     * Same role as isGetLocationInProgress, but for getCurrentLocationOrLastLocation. It is also
     * reset in onRequestPermissionResult, so queued callers can start lookups again.
     */
    public static boolean isGetLastLocationInProgress;
    /**
     * Set when turnGPSOn opens the enable-GPS prompt, so later turnGPSOn calls only join the queue
     * and do not open a second prompt. onActivityResult clears it when the prompt's result code
     * 1001 comes back.
     */
    public static boolean isGPSPopupInProgress;
    /**
     * Refreshed from cordova.getActivity() at the start of every execute task. Most helpers cast
     * it to Activity, so they assume the plugin is hosted by an Activity; a cast failure inside a
     * case is caught and answered with -1 or only logged.
     */
    private Context context;
    /**
     * Overwritten by every execute call. Activity results, the token receiver and the GPS
     * exception paths therefore reply to whichever call arrived last, which is not always the call
     * that started the activity.
     */
    private CallbackContext callbackContext;
    /**
     * Bound custom-tabs client. It is null until a service connection succeeds, and it is set back
     * to null when the binding dies or disconnects, so the next warm-up or prefetch binds again.
     */
    private CustomTabsClient mClient;
    /**
     * Prefetch session. It is created on the first URL prefetch and then reused for every later
     * one, so it outlives single calls.
     */
    private CustomTabsSession session;
    /**
     * Kept only when warmUpCustomBrowser's bind call returns true, so onDestroy unbinds only a
     * binding that actually started.
     */
    private CustomTabsServiceConnection customTabsConnection;
    /**
     * Created on the UI thread by initWLClient. invokeHttpAdapterWL needs it to exist and fails
     * with error 0 while it is null.
     */
    private WlHttpAdapter wlAdapter;
    /**
     * True for 2000 ms after a first exitContainer call made without a banner fragment. A second
     * call inside that window performs the back navigation.
     */
    private boolean doubleBackToExitPressedOnce = false;
    /**
     * Reset at the start of each goToNextScreen call and set when deep-link data comes with an
     * action icon. It chooses startActivityForResult with the environment check over a plain
     * startActivity.
     */
    private boolean isDeepingLinkingEnabled = false;
    /**
     * Created by initThermalPrinter or by a successful result for request code 115. The pairing
     * and printing actions answer with an error text while it is null.
     */
    private ThermalPrinter printer;
    /**
     * Callers waiting for the turn-GPS-on outcome. They are answered together, by the GpsUtils
     * listener or by onActivityResult, and the list is then cleared.
     */
    private ArrayList<CallbackContext> arrCallbackContextGPS = new ArrayList<>();
    /**
     * Callbacks waiting for a fresh location after a permission prompt. onRequestPermissionResult
     * drains and clears the list whether permission was granted or denied.
     */
    private ArrayList<CallbackContext> arrCallbackContextLocation = new ArrayList<>();
    /**
     * Callbacks waiting for a current-or-last location. They are drained and cleared together with
     * the fresh-location list in onRequestPermissionResult.
     */
    private ArrayList<CallbackContext> arrCallbackContextLastLocation = new ArrayList<>();


    /**
     * This method is used to receive all the request for the cordova and based on the type of the request
     * perform the action.
     *
     * @param action          Type of action which needs to be performed
     * @param args            This contains the arguments sent from the cordova
     * @param callbackContext This contains the callback context, which can be used to send the result or error details to the cordova.
     */
    @Override
    public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // Stored before the task is queued so that activity results and the token broadcast can
        // still reach it later. The next execute call replaces it, even if this one has not been
        // answered yet.
        this.callbackContext = callbackContext;
        // Every action runs on Cordova's worker pool and execute returns true at once, so every
        // reply arrives asynchronously. Any step that touches views is posted back with
        // runOnUiThread.
        cordova.getThreadPool().execute(new Runnable() {
            public void run() {
                try {
                    // Read inside the task, so each action uses the activity that is current when
                    // it runs and not the one from plugin start-up.
                    context = cordova.getActivity();
                    Utils.logWithLevel("e", "DronaHQ called from Javascript:", action);
                    switch (action) {
                        case "getUserProfile":
                            try {
                                // Login type 1 is answered straight from stored data, without any
                                // token refresh or broadcast wait.
                                if (Utils.getLoginType(context) == 1) {
                                    Utils.sendUserProfile(context, callbackContext);
                                    return;
                                }

                                // When AppConfig.isTracked is set, the reply waits for the local
                                // broadcast actionRefreshTokenApiCalled. RefreshTokenReceiver then
                                // unregisters itself and sends the profile to the callbackContext
                                // field. Otherwise a RefreshTokenTask runs on the shared AsyncTask
                                // pool with this call's own callback. A failed registration is
                                // only logged, so that caller gets no reply.
                                if (AppConfig.isTracked) {
                                    try {
                                        IntentFilter refreshTokenIntentFilter = new IntentFilter();
                                        refreshTokenIntentFilter.setPriority(1);
                                        refreshTokenIntentFilter.addAction("actionRefreshTokenApiCalled");
                                        refreshTokenReceiver = new RefreshTokenReceiver();
                                        Utils.registerLocalReceiver(cordova.getActivity(), refreshTokenIntentFilter, refreshTokenReceiver);
                                    } catch (Exception ex) {
                                        Utils.logException(ex, "getUserProfile", "DronaHQ Plugin");
                                    }
                                } else {
                                    new RefreshTokenTask(cordova.getActivity(), callbackContext, false, true)
                                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }

                            } catch (Exception ex) {
                                // Error replies from this case use code 1 with a generic reason;
                                // the actual exception is only logged.
                                DronaHQ.fnSendErrorCallback(1, "Some Error Occurred", callbackContext);
                                Utils.logException(ex, "getUserProfile", "DronaHQ Plugin");
                            }
                            break;
                        case "verifyNonce":
                            try {
                                String nonce = "";
                                // getString throws when argument 0 is missing, so the catch
                                // answers code 1.
                                nonce = args.getString(0);
                                // Only response code 1 counts as verified; every other code
                                // answers the string false. Both outcomes use success, so
                                // JavaScript must compare the string and must not rely on the
                                // error path.
                                int responseCode = Utils.verifyNonce(context, nonce);
                                if (responseCode == 1) {
                                    callbackContext.success("true");
                                } else {
                                    callbackContext.success("false");

                                }
                            } catch (Exception ex) {
                                DronaHQ.fnSendErrorCallback(1, "Some Error Occurred", callbackContext);
                                Utils.logException(ex, "getUserProfile", "DronaHQ Plugin");
                            }
                            break;
                        case "getNotification":
                            try {
                                // A missing or non-numeric id and a stored notification that is
                                // not valid JSON all end in the same code 1 Invalid Notification
                                // ID error object.
                                int notificationId = args.getInt(0);
                                String notificationJson = ActionButtonWebview.getNotificationRequest(notificationId);
                                JSONObject jsonobjExit = new JSONObject(notificationJson);
                                callbackContext.success(jsonobjExit);
                            } catch (Exception ex) {
                                JSONObject jsonobjExit = new JSONObject();
                                jsonobjExit.put("code", 1);
                                jsonobjExit.put("reason", "Invalid Notification ID");
                                callbackContext.error(jsonobjExit);
                                Utils.logException(ex, "getNotification", "DronaHQ Plugin");
                            }
                            break;
                        case "downloadSync":
                            try {
                                // Both arguments are required. The row is queued with an empty
                                // third field and the value 1. No reply is sent, and a failure is
                                // only logged.
                                String appID = args.getString(0);
                                String remoteUrl = args.getString(1);
                                LocalDataStore syncManager = LocalDataStore.getInstance();
                                syncManager.insertDownloadSync(appID, remoteUrl, "", 1);
                            } catch (Exception ex) {
                                Utils.logException(ex, "downloadSync", "DronaHQ Plugin");
                            }
                            break;
                        case "uploadRequest":
                            try {
                                String appID = args.getString(0);
                                String remoteUrl = args.getString(1);
                                String requestData = args.getString(2);
                                String imagePath = "";
                                String requestMethod = "";
                                int requestType = 0;
                                // Arguments 0 to 2 are required. Argument 3 is the method, 4 the
                                // image path and 5 an integer request type; they default to an
                                // empty string, an empty string and 0. For example, four arguments
                                // set only the method. The row is tied to Utils.currentScreenKey,
                                // the key that getPendingUploadCount and getPendingUploadData
                                // filter on. No reply is sent.
                                if (args.length() > 3) {
                                    requestMethod = args.getString(3);
                                }
                                if (args.length() > 4) {
                                    imagePath = args.getString(4);
                                }
                                if (args.length() > 5) {
                                    requestType = args.getInt(5);
                                }
                                LocalDataStore syncManager = LocalDataStore.getInstance();
                                syncManager.insertUploadSync(appID, remoteUrl, requestData, requestMethod, "", imagePath, requestType, Utils.currentScreenKey);
                            } catch (Exception ex) {
                                Utils.logException(ex, "UploadRequest", "DronaHQ Plugin");
                            }
                            break;
                        case "triggerSync":
                            try {
                                // With an argument, its first value is passed to the service as
                                // the serviceName extra; without one the service gets no extra.
                                // Both paths enqueue with job id 11, and neither sends a reply.
                                if (args.length() > 0) {
                                    String serviceName = args.getString(0);
                                    final Intent intent = new Intent(cordova.getActivity(), DownloadUploadSyncService.class).putExtra("serviceName", serviceName);
                                    DownloadUploadSyncService.enqueueWork(context, DownloadUploadSyncService.class, 11, intent);
                                } else {
                                    final Intent intent = new Intent(cordova.getActivity(), DownloadUploadSyncService.class);
                                    DownloadUploadSyncService.enqueueWork(context, DownloadUploadSyncService.class, 11, intent);
                                }
                            } catch (Exception ex) {
                                Utils.logException(ex, "triggerSync", "DronaHQ Plugin");
                            }
                            break;
                        case "removeDownloadSync":
                            try {
                                String appID = args.getString(0);
                                String remoteUrl = args.getString(1);
                                LocalDataStore.getInstance().deleteDownloadSync(appID, remoteUrl);
                            } catch (Exception ex) {
                                Utils.logException(ex, "removeDownloadSync", "DronaHQ Plugin");
                            }
                            break;
                        case "getPendingUploadCount":
                            try {
                                // Counts only the rows queued under Utils.currentScreenKey, so
                                // each micro app sees only its own pending uploads.
                                int pendingCount = LocalDataStore.getInstance().getPendingUploadSyncCount(Utils.currentScreenKey);
                                JSONObject jsonObj = new JSONObject();
                                jsonObj.put("count", pendingCount);
                                callbackContext.success(jsonObj);
                            } catch (Exception ex) {
                                callbackContext.error(-1);
                                Utils.logException(ex, "getPendingUploadCount", "DronaHQ Plugin");
                            }
                            break;
                        case "getPendingUploadData":
                            try {
                                JSONArray mainJsonArray = new JSONArray();
                                LocalDataStore syncManager = LocalDataStore.getInstance();
                                // An empty result still answers success with an empty JSON array,
                                // not an error.
                                ArrayList<UploadSyncVo> uploadSyncVo = syncManager.getUploadSyncsByMicroApp(Utils.currentScreenKey);
                                if (uploadSyncVo.size() > 0) {
                                    for (int i = 0; i < uploadSyncVo.size(); i++) {
                                        JSONObject jsonObj = new JSONObject();
                                        UploadSyncVo offlineSyncRowVO = uploadSyncVo.get(i);
                                        jsonObj.put("requestID", offlineSyncRowVO.getRequestID());
                                        jsonObj.put("remoteUrl", offlineSyncRowVO.getRemoteUrl());
                                        jsonObj.put("requestMethod", offlineSyncRowVO.getRequestMethod());
                                        jsonObj.put("requestData", offlineSyncRowVO.getRequestData());
                                        jsonObj.put("uploadImagePath", offlineSyncRowVO.getUploadImagePath());
                                        mainJsonArray.put(jsonObj);
                                    }
                                }
                                callbackContext.success(mainJsonArray);
                            } catch (Exception ex) {
                                callbackContext.error(-1);
                                Utils.logException(ex, "getPendingUploadData", "DronaHQ plugin");
                            }
                            break;
                        case "getAllNotification":
                            try {
                                ArrayList<AppNotificationVO> listNotification = ActionButtonWebview.getAppNotifications();
                                ArrayList<JSONObject> notificationJSON = new ArrayList<JSONObject>();
                                for (int i = 0; i < listNotification.size(); i++) {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("noti_id", listNotification.get(i).getNotiId());
                                    // noti_data is parsed as JSON, so a single stored notification
                                    // with malformed app data fails the whole call with -1; it is
                                    // not skipped.
                                    jsonObject.put("noti_data", new JSONObject(listNotification.get(i).getNotiAppData()));
                                    notificationJSON.add(jsonObject);
                                }
                                JSONArray jsArray = new JSONArray(notificationJSON);
                                JSONObject jsonobjExit = new JSONObject();
                                jsonobjExit.put("notifications", jsArray);
                                callbackContext.success(jsonobjExit);
                            } catch (Exception ex) {
                                callbackContext.error(-1);
                                Utils.logException(ex, "getAllNotification", "DronaHQ Plugin");
                            }
                            break;
                        case "getApplicationDetails":
                            try {
                                // getappMeta catches its own errors and may return a partly filled
                                // object, so -1 is sent only if building or sending the reply
                                // itself throws.
                                callbackContext.success(getappMeta(cordova.getActivity()));
                            } catch (Exception ex) {
                                callbackContext.error(-1);
                                Utils.logException(ex, "getMeta", "DronaHq");
                            }
                            break;
                        case "getHomeScreenIcons":
                            try {
                                callbackContext.success(getHomeScreenJson());
                            } catch (Exception ex) {
                                callbackContext.error(-1);
                                Utils.logException(ex, "getHomeScreenIcons", "DronaHq");
                            }
                            break;
                        case "exitApp":
                            // When a Banner fragment is attached, the call acts like the back key
                            // and is posted to the UI thread. Otherwise, or when the host is not a
                            // FragmentActivity, the activity is finished. No reply is sent on
                            // either path.
                            if (context instanceof FragmentActivity) {
                                final FragmentActivity oFragmentActivity = (FragmentActivity) context;
                                Fragment appFragment = oFragmentActivity.getFragmentManager().findFragmentByTag("Banner");
                                // An ActionButtonWebview host is asked for storage permission
                                // before the exit proceeds.
                                if (context instanceof ActionButtonWebview) {
                                    ((ActionButtonWebview) cordova.getActivity()).requestStoragePermission();
                                }
                                if (appFragment != null) {
                                    oFragmentActivity.runOnUiThread(new Runnable() {
                                        public void run() {
                                            oFragmentActivity.onBackPressed();
                                        }
                                    });
                                } else {
                                    cordova.getActivity().finish();
                                }
                            } else {
                                cordova.getActivity().finish();
                            }
                            break;
                        case "navigation":
                            try {
                                // Arguments 0 to 3 are required, so a shorter array throws and
                                // answers -1. Argument 4 is optional and defaults to an empty
                                // string through optString.
                                String screen_name = args.getString(0);
                                String id = args.getString(1);
                                String type = args.getString(2);
                                String folderId = args.getString(3);
                                String data = args.optString(4);
                                goToNextScreen(cordova.getActivity(), screen_name, id, type, folderId, data);
                            } catch (Exception ex) {
                                callbackContext.error(-1);
                                Utils.logException(ex, "navigation", "DronaHQ Plugin");
                            }
                            break;
                        case "getErrorUser":
                            // This action always answers an error with code 0 and the User logged
                            // out reason, whatever arguments are passed.
                            DronaHQ.fnSendErrorCallback(0, "User logged out", callbackContext);
                            break;
                        case "handleMedia":
                            // Runs on the UI thread because it may start an activity.
                            ((Activity) context).runOnUiThread(new Runnable() {
                                public void run() {
                                    try {
                                        // handleMedia returns false when a named fallback app was
                                        // requested but no matching app can open the URL, and that
                                        // becomes error -1. Exceptions rethrown by handleMedia are
                                        // also answered with -1 here.
                                        if (handleMedia(args)) {
                                            callbackContext.success("success");
                                        } else {
                                            callbackContext.error(-1);
                                        }
                                    } catch (Exception ex) {
                                        callbackContext.error(-1);
                                        Utils.logException(ex, "execute", "DronaHq");
                                    }
                                }
                            });
                            break;
                        case "initWLClient":
                            ((Activity) DronaHQ.this.context).runOnUiThread(new Runnable() {
                                public void run() {
                                    // Must run before any invokeHttpAdapterWL call. This call's
                                    // callbackContext is handed to the adapter, so the adapter
                                    // decides whether and when initWLClient is answered.
                                    wlAdapter = new WlHttpAdapter(cordova.getActivity(), callbackContext);
                                }
                            });
                            break;
                        case "invokeHttpAdapterWL":
                            try {
                                // Expected input: args[0] is a JSON string with adapter, procedure
                                // and parameters keys, and args[1] an integer app id. Calling this
                                // before initWLClient leaves wlAdapter null, so the invocation
                                // throws and the catch answers error 0.
                                String reqJson = args.getString(0);
                                int dhqAppId = args.getInt(1);
                                JSONObject jsonObject = new JSONObject(reqJson);
                                String wlAdapterName = jsonObject.getString("adapter");
                                String wlAdapterProcedureName = jsonObject.getString("procedure");
                                JSONArray jsonArray = jsonObject.getJSONArray("parameters");

                                ArrayList<Object> listObject = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // For the DronaFileUploader adapter with getUploadData or
                                    // getClaimFiles, each parameter is parsed again into a
                                    // JSONArray; a parameter [1,2] is passed as a JSONArray, and a
                                    // plain string there makes parsing throw and answers error 0.
                                    // For every other procedure each parameter is passed as its
                                    // string form, so nested objects arrive as JSON text.
                                    if (wlAdapterName.equalsIgnoreCase("DronaFileUploader")
                                            && (((wlAdapterProcedureName.equalsIgnoreCase("getUploadData")) || (wlAdapterProcedureName.equalsIgnoreCase("getClaimFiles"))))) {
                                        listObject.add(new JSONArray(jsonArray.get(i).toString()));
                                    } else {
                                        listObject.add(jsonArray.get(i).toString());
                                    }
                                }
                                // The adapter receives this call's callback and the app id and is
                                // responsible for answering; no reply is sent from here.
                                wlAdapter.invokeProcedure(wlAdapterName, wlAdapterProcedureName, listObject.toArray(), dhqAppId, callbackContext);
                            } catch (Exception ex) {
                                handleException(ex, "invokeHttpAdapterWL");
                                callbackContext.error(0);
                            }
                            break;
                        case "getInbox":
                            requestForInbox(action, args, callbackContext);
                            break;
                        case "deleteInbox":
                            deleteInbox(action, args, callbackContext);
                            break;
                        case "setFavouriteApps":
                            setFavouriteIcons(action, args, callbackContext);
                            break;
                        case "setUserComment":
                            // The community actions map JavaScript names onto server request
                            // types: setUserComment to addComment, setUserBookmark to setBookmark,
                            // setUserLike to setLike, and the three list actions to getComments,
                            // getLikes and getMyBookmark.
                            sendCommunityRequest("addComment", args, callbackContext);
                            break;
                        case "setUserBookmark":
                            sendCommunityRequest("setBookmark", args, callbackContext);
                            break;
                        case "setUserLike":
                            sendCommunityRequest("setLike", args, callbackContext);
                            break;
                        case "getAllUserCommentList":
                            sendCommunityRequest("getComments", args, callbackContext);
                            break;
                        case "getAllUserLikeList":
                            sendCommunityRequest("getLikes", args, callbackContext);
                            break;
                        case "getAllUserBookmarks":
                            sendCommunityRequest("getMyBookmark", args, callbackContext);
                            break;
                        case "setLoginViaOAuthDetails":
                            // args[0] is Base64 text, decoded without line wrapping and turned
                            // into a String with the platform default charset. The parsed details
                            // are saved with an empty first field, and
                            // action_account_verified_by_third_party is broadcast locally. No
                            // reply is sent, and a decoding failure reaches only the outer log.
                            byte[] data = Base64.decode(args.get(0).toString(), Base64.NO_WRAP);
                            String base64DecodedData = new String(data);
                            Utils.saveLoginDetails(context, "", Utils.parseOAuthDetails(cordova.getActivity(), base64DecodedData));
                            Utils.sendLocalBroadcast("action_account_verified_by_third_party", context, null);
                            break;
                        case "getAppMeta":
                            // The stored raw meta is returned as it is. There is no local
                            // try/catch, so a failure here is handled only by the outer logging
                            // catch.
                            callbackContext.success(LocalDataStore.getInstance().getRawAppMeta());
                            break;
                        case "resetBadge":
                            // Clears the pending inbox list, the pending notification list and the
                            // launcher badge. No reply is sent.
                            LocalDataStore.getInstance().clearPendingInboxNotifications();
                            LocalDataStore.getInstance().clearPendingNotifications();
                            NotificationHelper.clearBadgeCount(context);
                            break;
                        case "exitContainer":
                            // Uses the same Banner check as exitApp, but without a banner it goes
                            // through fnProcessExitContainer's double-press rule instead of
                            // finishing at once.
                            if (context instanceof FragmentActivity) {
                                final FragmentActivity oFragmentActivity = (FragmentActivity) context;
                                Fragment appFragment = oFragmentActivity.getFragmentManager().findFragmentByTag("Banner");
                                if (appFragment != null) {
                                    oFragmentActivity.runOnUiThread(new Runnable() {
                                        public void run() {
                                            oFragmentActivity.onBackPressed();
                                        }
                                    });
                                } else {
                                    fnProcessExitContainer();
                                }
                            } else {
                                fnProcessExitContainer();
                            }
                            break;
                        case "setStatusBarColor":
                            // Argument layout: 0 translucent flag, 1 gradient flag, 2 start
                            // colour, 3 end colour, with colours as six hex digits and no #. A
                            // non-empty argument 0 that Utils.toBoolean reads as true hides the
                            // status bar. Any other non-empty value shows the bar and applies the
                            // colours through setStatusBarColor.
                            if (!args.getString(0).isEmpty()) {
                                ((Activity) DronaHQ.this.context).runOnUiThread(new Runnable() {
                                    public void run() {
                                        try {
                                            Object isTranslucent = args.get(0);
                                            if (Utils.toBoolean(isTranslucent)) {
                                                ((CordovaPageHandler) cordova).hideStatusBar();
                                            } else {
                                                setStatusBarColor(args, callbackContext);
                                                ((CordovaPageHandler) cordova).showStatusBar();
                                            }
                                            callbackContext.success();
                                        } catch (JSONException ex) {
                                            handleException(ex, "setStatusBarColor");
                                            callbackContext.error(-1);
                                        }
                                    }
                                });
                            } else {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    public void run() {
                                        ((CordovaPageHandler) cordova).showStatusBar(); // Status bar should be visible to set the color
                                        setStatusBarColor(args, callbackContext);
                                    }
                                });
                            }
                            break;
                        case "setBottomBarColor":
                            // Translucent here means painting the navigation bar with the app's
                            // black colour resource. Otherwise setBottomBarColor reads the colour
                            // from argument 2.
                            if (!args.getString(0).isEmpty()) {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    public void run() {
                                        try {
                                            Object isTranslucent = args.get(0);
                                            if (Utils.toBoolean(isTranslucent)) {
                                                String backgroundColor = AppUiUtils.getColorHex(DronaHQ.this.context, R.color.color_black, false);
                                                Utils.setNavigationBarColor((Activity) context, backgroundColor);
                                            } else {
                                                setBottomBarColor(args, callbackContext);
                                            }
                                            callbackContext.success();
                                        } catch (JSONException ex) {
                                            handleException(ex, "setBottomBarColor");
                                            callbackContext.error(-1);
                                        }
                                    }
                                });
                            } else {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    public void run() {
                                        setBottomBarColor(args, callbackContext);
                                    }
                                });
                            }
                            break;
                        // Restores the page handler's default status bar colour. cordova must be a
                        // CordovaPageHandler; otherwise the cast throws and the catch answers -1.
                        case "resetiPhoneXColor":
                            ((Activity) context).runOnUiThread(new Runnable() {
                                public void run() {
                                    try {
                                        ((CordovaPageHandler) cordova).resetStatusBarColor();
                                        callbackContext.success();
                                    } catch (Exception ex) {
                                        handleException(ex, "resetiPhoneXColor");
                                        callbackContext.error(-1);
                                    }
                                }
                            });

                            break;
                        case "getAccessTokenDetails":
                            // The flags differ from the task started for getUserProfile (true,
                            // false here; false, true there). This call's callback is passed to
                            // the task, which answers it.
                            RefreshTokenTask refreshTokenTask = new RefreshTokenTask(cordova.getActivity(), callbackContext, true, false);
                            refreshTokenTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            break;
                        case "uploadMultipleRequest":
                            try {
                                String dataArrJSON = args.getString(0);
                                // Utils.currentScreenKey is passed as the micro app id and
                                // Utils.lastApiResponse as the environment type. The same pair
                                // scopes every offline-sync action below, so requests saved under
                                // one micro app and environment are not visible to others.
                                fnProcessMultipleRequest(dataArrJSON, callbackContext, Utils.currentScreenKey, Utils.lastApiResponse);
                            } catch (Exception e) {
                                Utils.logException(e, "uploadMultipleRequest", "DronaHQ Plugin");
                                DronaHQ.fnSendErrorCallback(1, "Some Error Occured", callbackContext);
                            }
                            break;
                        case "getOfflinePendingSyncData":
                            try {
                                fnGetOfflinePendingSyncData(callbackContext, Utils.currentScreenKey, Utils.lastApiResponse);
                            } catch (Exception e) {
                                Utils.logException(e, "getOfflinePendingSyncData", "DronaHQ Plugin");
                                DronaHQ.fnSendErrorCallback(1, "Some Error Occured", callbackContext);
                            }
                            break;
                        case "getAutoPurgeData":
                            try {
                                fnGetAutoPurgeSyncData(callbackContext, Utils.currentScreenKey, Utils.lastApiResponse);
                            } catch (Exception e) {
                                Utils.logException(e, "getAutoPurgeData", "DronaHQ Plugin");
                                DronaHQ.fnSendErrorCallback(1, "Some Error Occured", callbackContext);
                            }
                            break;
                        case "triggerOfflineSync":
                            // Answers success as soon as the periodic work is scheduled, not when
                            // any sync has finished.
                            OfflineSyncWorker.schedulePeriodicSync(Utils.currentScreenKey);
                            callbackContext.success();
                            break;
                        case "removeOfflineSync":
                            try {
                                // args[0] must be a JSON array string of request ids, for example
                                // ["5","9"]. The reply is an array of per-id status codes in the
                                // same order.
                                String idArrJSON = args.getString(0);
                                fnRemoveOfflineSyncData(callbackContext, idArrJSON, Utils.currentScreenKey, Utils.lastApiResponse);
                            } catch (Exception e) {
                                Utils.logException(e, "removeOfflineSync", "DronaHQ Plugin");
                                DronaHQ.fnSendErrorCallback(1, "Some Error Occured", callbackContext);
                            }
                            break;
                        case "getOfflineRequestDetails":
                            try {
                                // optString gives an empty string when the id is missing, and
                                // fnGetOfflineSyncRequestDetails then answers an empty object.
                                String id = args.optString(0);
                                fnGetOfflineSyncRequestDetails(callbackContext, id, Utils.currentScreenKey, Utils.lastApiResponse);
                            } catch (Exception e) {
                                Utils.logException(e, "getOfflineRequestDetails", "DronaHQ Plugin");
                                DronaHQ.fnSendErrorCallback(1, "Some Error Occured", callbackContext);
                            }
                            break;
                        // Newer layout than setStatusBarColor: 0 transparent flag, 1 start colour,
                        // 2 optional end colour, 3 optional dark-style flag. A transparent value
                        // hides the bar; any other non-empty value shows it and applies colours
                        // and style.
                        case "setStatusBar":
                            ((Activity) context).runOnUiThread(new Runnable() {
                                public void run() {
                                    if (!args.optString(0).isEmpty()) {
                                        try {
                                            Object isTransparent = args.opt(0);
                                            if (isTransparent != null) {
                                                if (Utils.toBoolean(isTransparent)) {
                                                    ((CordovaPageHandler) cordova).hideStatusBar();
                                                } else {
                                                    ((CordovaPageHandler) cordova).showStatusBar();
                                                    setStatusBar(args, callbackContext);
                                                }
                                                callbackContext.success();
                                            } else {
                                                callbackContext.error(-1);
                                            }
                                        } catch (Exception ex) {
                                            handleException(ex, "setStatusBar");
                                            callbackContext.error(-1);
                                        }
                                    } else {
                                        ((CordovaPageHandler) cordova).showStatusBar(); // Status bar should be visible to set the color
                                        setStatusBar(args, callbackContext);
                                    }
                                }
                            });
                            break;
                        // Transparent paints the black colour resource and replies here. Otherwise
                        // setBottomBar reads the colour from argument 1 and sends the reply
                        // itself.
                        case "setBottomBar":
                            ((Activity) context).runOnUiThread(new Runnable() {
                                public void run() {
                                    if (!args.optString(0).isEmpty()) {
                                        try {
                                            Object isTransparent = args.get(0);
                                            if (isTransparent != null) {
                                                if (Utils.toBoolean(isTransparent)) {
                                                    String backgroundColor = AppUiUtils.getColorHex(DronaHQ.this.context, R.color.color_black, false);
                                                    Utils.setNavigationBarColor((Activity) context, backgroundColor);
                                                    callbackContext.success();
                                                } else {
                                                    setBottomBar(args, callbackContext);
                                                }
                                            } else {
                                                callbackContext.error(-1);
                                            }
                                        } catch (JSONException ex) {
                                            handleException(ex, "setBottomBar");
                                            callbackContext.error(-1);
                                        }
                                    } else {
                                        setBottomBar(args, callbackContext);
                                    }
                                }
                            });
                            break;
                        case "resetStatusBarAndBottomBar":
                            ((Activity) context).runOnUiThread(new Runnable() {
                                public void run() {
                                    try {
                                        ((CordovaPageHandler) cordova).resetStatusBarColor();
                                        callbackContext.success();
                                    } catch (Exception ex) {
                                        handleException(ex, "resetStatusBarAndBottomBar");
                                        callbackContext.error(-1);
                                    }
                                }
                            });
                            break;
                        case "getHiddenIcons":
                            try {
                                callbackContext.success(getHiddenIconsJson());
                            } catch (Exception ex) {
                                callbackContext.error(-1);
                                Utils.logException(ex, "getHiddenIcons", "DronaHq");
                            }
                            break;
                        case "exitAllApps":
                            try {
                                // gotoHomeScreen finishes this activity. Success is never sent; a
                                // reply comes only as -1 on failure.
                                gotoHomeScreen();
                            } catch (Exception ex) {
                                callbackContext.error(-1);
                                Utils.logException(ex, "exitAllApps", "DronaHq");
                            }
                            break;
                        case "passDeepLinkDataCallback":
                            try {
                                // When the host is not an AbstractAppPauseActivity, no reply is
                                // sent at all.
                                if (context instanceof AbstractAppPauseActivity) {
                                    ((AbstractAppPauseActivity) cordova.getActivity()).setSecondaryData(args.optString(0));
                                    callbackContext.success();
                                }
                            } catch (Exception ex) {
                                callbackContext.error(-1);
                                Utils.logException(ex, "passDeepLinkDataCallback", "DronaHq");
                            }
                            break;
                        case "getDeepLinkData":
                            try {
                                if (context instanceof AbstractAppPauseActivity) {
                                    // Null primary data and a host that is not an
                                    // AbstractAppPauseActivity both answer an empty string, so
                                    // JavaScript cannot tell these two cases apart.
                                    Object deepLinkingData = ((AbstractAppPauseActivity) cordova.getActivity()).getPrimaryData();
                                    if (deepLinkingData != null) {
                                        callbackContext.success(deepLinkingData.toString());
                                        return;
                                    }
                                    callbackContext.success("");
                                } else {
                                    callbackContext.success("");
                                }
                            } catch (Exception ex) {
                                callbackContext.error(-1);
                                Utils.logException(ex, "getDeepLinkData", "DronaHq");
                            }
                            break;
                        case "enableLiveCouchDBChanges":
                            try {
                                if (context instanceof ActionButtonWebview) {
                                    // Argument 0 is the live flag and argument 1 the interval,
                                    // which defaults to 30 when it is missing or not numeric. A
                                    // missing flag sends no reply, and a host that is not an
                                    // ActionButtonWebview gets -1.
                                    Object isLive = args.opt(0);
                                    int interval = args.optInt(1, 30);
                                    if (isLive != null) {
                                        // Turning live updates on also applies the host's secure
                                        // flag. Turning them off disables the manager's triggers
                                        // after the host has been told.
                                        boolean isLiveUpdate = Utils.toBoolean(isLive);
                                        ((ActionButtonWebview) context).setCloudantSync(isLiveUpdate, interval);
                                        if (isLiveUpdate) {
                                            ((ActionButtonWebview) context).applySecureFlag();
                                        } else {
                                            CloudantManager.getInstance(context).setTriggersEnabled(false);
                                        }
                                        callbackContext.success();
                                    }
                                } else {
                                    callbackContext.error(-1);
                                }
                            } catch (Exception ex) {
                                callbackContext.error(-1);
                                Utils.logException(ex, "enableLiveCouchDBChanges", "DronaHq");
                            }
                            break;
                        case "warmUpCustomBrowser":
                            try {
                                warmUpCustomBrowser(callbackContext);
                            } catch (Exception ex) {
                                callbackContext.error(-1);
                                Utils.logException(ex, "warmUpCustomBrowser", "DronaHq");
                            }
                            break;
                        case "addSessionUrlToCustomBrowser":
                            try {
                                addSessionUrlToCustomBrowser(args, callbackContext);
                            } catch (Exception ex) {
                                callbackContext.error(-1);
                                Utils.logException(ex, "addSessionUrlToCustomBrowser", "DronaHq");
                            }
                            break;
                        case "openCustomBrowser":
                            try {
                                // Arguments: 0 URL, 1 toolbar colour as #RRGGBB, 2 animate, 3
                                // share option; both booleans default to false. Success is sent
                                // right after the launch is requested, so it does not mean the
                                // page has loaded. A colour such as #GGGGGG passes the length
                                // check but makes Color.parseColor throw, which answers -1.
                                String url = args.optString(0);
                                String toolBarColor = args.optString(1);
                                boolean shouldAnimate = args.optBoolean(2);
                                boolean shouldShowShareOption = args.optBoolean(3);
                                openCustomBrowser(url, toolBarColor, shouldAnimate, shouldShowShareOption);
                                callbackContext.success();
                            } catch (Exception ex) {
                                callbackContext.error(-1);
                                Utils.logException(ex, "openCustomBrowser", "DronaHq");
                            }
                            break;
                        case "getAllInstalledMicroApps":
                            try {
                                callbackContext.success(getInstalledMicroAppsJson());
                            } catch (Exception ex) {
                                callbackContext.error(-1);
                                Utils.logException(ex, "getAllInstalledMicroApps", "DronaHq");
                            }
                            break;
                        case "uninstallMicroApp":
                            try {
                                // On any exception the reply is still success: an array with one
                                // status entry that has an empty id and status 4, so JavaScript
                                // always gets an array back.
                                callbackContext.success(Utils.uninstallMicroApps(context, args));
                            } catch (Exception ex) {
                                Utils.logException(ex, "uninstallMicroApp", "DronaHq");
                                JSONArray jsonArrayResponse = new JSONArray();
                                Utils.addUninstallStatus(jsonArrayResponse, "", 4);
                                callbackContext.success(jsonArrayResponse);
                            }
                            break;
                        case "checkGPSStatus":
                            try {
                                GpsUtils.getLocationProviderStatus(context, callbackContext);
                            } catch (Exception ex) {
                                callbackContext.error(-1);
                                Utils.logException(ex, "checkGPSStatus", "DronaHq");
                            }
                            break;
                        case "turnGPSOn":

                            try {
                                // Registering this plugin as the result callback is what routes
                                // the prompt's result code 1001 back to onActivityResult.
                                if (cordova.getActivity() instanceof CordovaInterface) {
                                    ((CordovaInterface) cordova.getActivity()).setActivityResultCallback(DronaHQ.this);
                                }

                                // Every caller is queued first. Only the first caller while
                                // isGPSPopupInProgress is false opens the prompt; later callers
                                // wait for the same answer.
                                arrCallbackContextGPS.add(callbackContext);
                                // Check if the device has location services enabled/disabled.
                                if (!GpsUtils.isGpsEnabled(context)) {
                                    if (!isGPSPopupInProgress) {
                                        isGPSPopupInProgress = true;
                                        new GpsUtils(cordova.getActivity()).checkGpsStatus(new GpsUtils.GpsStatusListener() {

                                            @Override
                                            public void gpsStatus(boolean isGPSEnable) {
                                                // Every queued caller gets the same object:
                                                // isGPSEnabled true on acceptance, or error_code 2
                                                // with isGPSEnabled false on refusal. The queue is
                                                // emptied after either outcome.
                                                JSONObject jsonObject = new JSONObject();
                                                try {
                                                    if (isGPSEnable) {
                                                        jsonObject.put("isGPSEnabled", true);
                                                        for (int i = 0; i < arrCallbackContextGPS.size(); i++) {
                                                            arrCallbackContextGPS.get(i).success(jsonObject);
                                                        }
                                                        arrCallbackContextGPS.clear();
                                                    } else {
                                                        jsonObject.put("error_code", 2);
                                                        jsonObject.put("isGPSEnabled", false);
                                                        for (int i = 0; i < arrCallbackContextGPS.size(); i++) {
                                                            arrCallbackContextGPS.get(i).error(jsonObject);
                                                        }
                                                        arrCallbackContextGPS.clear();
                                                    }
                                                } catch (JSONException e) {
                                                    callbackContext.error(-1);
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    }
                                } else {
                                    // GPS is already on, so only this caller is answered, and it
                                    // is removed from the queue so that a later prompt does not
                                    // answer it a second time.
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("isGPSEnabled", true);
                                    callbackContext.success(jsonObject);
                                    arrCallbackContextGPS.remove(callbackContext);
                                }
                            } catch (Exception ex) {
                                // A failure drops every queued caller, not just this one, yet only
                                // this caller receives -1.
                                arrCallbackContextGPS.clear();
                                callbackContext.error(-1);
                                Utils.logException(ex, "tunOnGPS", "DronaHq");
                            }
                            break;
                        case "getCurrentLocationOrLastLocation":
                        {
                            try {
                                if (cordova.getActivity() instanceof CordovaInterface) {
                                    ((CordovaInterface) cordova.getActivity()).setActivityResultCallback(DronaHQ.this);
                                }
                                // Callbacks collect here while a lookup or a permission request is
                                // in progress. Once permission is granted,
                                // onRequestPermissionResult starts one lookup for each queued
                                // callback.
                                arrCallbackContextLastLocation.add(callbackContext);
                                if (!isGetLastLocationInProgress) {
                                    // The GpsUtils instance gets this call's own callback. A
                                    // caller that arrives while isGetLastLocationInProgress is
                                    // true is only queued and is served after the permission
                                    // result.
                                    new GpsUtils(context, callbackContext).getCurrentLocation();
                                }

                            } catch (Exception ex) {
                                arrCallbackContextLastLocation.clear();
                                callbackContext.error(-1);
                                Utils.logException(ex, "getCurrentLocationOrLastLocation", "DronaHq");
                            }
                        }
                        break;
                        case "getCurrentLocation":
                            try {
                                if (cordova.getActivity() instanceof CordovaInterface) {
                                    ((CordovaInterface) cordova.getActivity()).setActivityResultCallback(DronaHQ.this);
                                }
                                // Same queueing rule as the current-or-last case, but for fresh
                                // locations and guarded by isGetLocationInProgress.
                                arrCallbackContextLocation.add(callbackContext);
                                if (!isGetLocationInProgress) {
                                    new GpsUtils(context, callbackContext).requestFreshLocation();
                                }
                            } catch (Exception ex) {
                                arrCallbackContextLocation.clear();
                                callbackContext.error(-1);
                                Utils.logException(ex, "getCurrentLocation", "DronaHq");
                            }
                            break;
                        case "initThermalPrinter":
                            try {
                                // Replaces any earlier printer. scanAndConnectToThermalPrinter and
                                // printWithThermalPrinter require this step first, and this call's
                                // callback is handed to the printer.
                                printer = new ThermalPrinter(context, callbackContext);
                            } catch (Exception ex) {
                                callbackContext.error(-1);
                                Utils.logException(ex, "initThermalPrinter", "DronaHq");
                            }
                            break;
                        case "unPairThermalPrinter":
                            try {
                                if (cordova.getActivity() instanceof CordovaInterface) {
                                    ((CordovaInterface) cordova.getActivity()).setActivityResultCallback(DronaHQ.this);
                                }
                                if (cordova.getActivity() instanceof CordovaInterface) {
                                    ((CordovaInterface) cordova.getActivity()).setActivityResultCallback(DronaHQ.this);
                                }
                                if (printer != null) {
                                    if (printer != null) {
                                        printer.unPairThermalPrinter(callbackContext);
                                    }
                                } else {
                                    callbackContext.error("No Printer found");
                                }
                            } catch (Exception ex) {
                                callbackContext.error(-1);
                                Utils.logException(ex, "unPairThermalPrinter", "DronaHq");
                            }
                            break;
                        case "scanAndConnectToThermalPrinter":
                            try {
                                if (cordova.getActivity() instanceof CordovaInterface) {
                                    ((CordovaInterface) cordova.getActivity()).setActivityResultCallback(DronaHQ.this);
                                }
                                if (printer != null) {
                                    // Pairing receives only the context, so its outcome reaches
                                    // JavaScript through the callback given to the ThermalPrinter
                                    // constructor and not through this call's callback.
                                    printer.scanAndPair(context);
                                } else {
                                    callbackContext.error("No Printer found, Please call init method first");
                                }
                            } catch (Exception ex) {
                                callbackContext.error(-1);
                                Utils.logException(ex, "scanAndConnectToThermalPrinter", "DronaHq");
                            }
                            break;
                        case "printWithThermalPrinter":
                            try {
                                if (cordova.getActivity() instanceof CordovaInterface) {
                                    ((CordovaInterface) cordova.getActivity()).setActivityResultCallback(DronaHQ.this);
                                }
                                if (printer != null) {
                                    printer.printWithThermalPrinter(context, args, callbackContext);
                                } else {
                                    callbackContext.error("No Printer found, Please call init method first");
                                }
                            } catch (Exception ex) {
                                callbackContext.error(-1);
                                Utils.logException(ex, "printWithThermalPrinter", "DronaHq");
                            }
                            break;
                        case "getImagePathFromImagePicker":
                            try {
                                if (cordova.getActivity() instanceof CordovaInterface) {
                                    ((CordovaInterface) cordova.getActivity()).setActivityResultCallback(DronaHQ.this);
                                }
                                // The picked image comes back under request code 1002 and is
                                // handled by ThermalPrinter's image result helper in
                                // onActivityResult.
                                imagePicker(context);
                            } catch (Exception ex) {
                                callbackContext.error(-1);
                                Utils.logException(ex, "getImagePathFromImagePicker", "DronaHq");
                            }
                            break;
                        case "openImageEditor":
                            try {
                                if (cordova.getActivity() instanceof CordovaInterface) {
                                    ((CordovaInterface) cordova.getActivity()).setActivityResultCallback(DronaHQ.this);
                                }
                                // Starts ImageAnnotationActivity with AppConfig.bufferSize as
                                // request code. onActivityResult answers with image_path or with
                                // an error read from the returned intent. A missing or empty path
                                // answers -1 at once.
                                String imagePath = args.optString(0);

                                if (imagePath != null && !imagePath.isEmpty()) {
                                    Intent openImageEditorIntent = new Intent(cordova.getActivity(),
                                            ImageAnnotationActivity.class);
                                    openImageEditorIntent.putExtra("filePathForAnnotation", imagePath);
                                    cordova.getActivity().startActivityForResult(openImageEditorIntent,
                                            AppConfig.bufferSize);
                                } else {
                                    callbackContext.error(-1);
                                }
                            } catch (Exception ex) {
                                callbackContext.error(-1);
                                Utils.logException(ex, "openImageEditor", "DronaHq");
                            }
                            break;
                        case "openFilePicker":
                            try {
                                if (cordova.getActivity() instanceof CordovaInterface) {
                                    ((CordovaInterface) cordova.getActivity()).setActivityResultCallback(DronaHQ.this);
                                }
                                String pickType = args.optString(0, "");

                                if (pickType.equalsIgnoreCase("image")) {
                                    Intent chooseFile;
                                    Intent intent;
                                    chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
                                    chooseFile.setType("image/*");
                                    intent = Intent.createChooser(chooseFile, "Choose a file");
                                    ((Activity) context).startActivityForResult(intent, AppConfig.tokenLength);
                                } else if (pickType.equalsIgnoreCase("video")) {
                                    Intent chooseFile;
                                    Intent intent;
                                    chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
                                    chooseFile.setType("video/*");
                                    intent = Intent.createChooser(chooseFile, "Choose a file");
                                    ((Activity) context).startActivityForResult(intent, AppConfig.hashLength);
                                } else {
                                    Intent chooseFile;
                                    Intent intent;
                                    chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
                                    chooseFile.setType("*/*");
                                    intent = Intent.createChooser(chooseFile, "Choose a file");
                                    ((Activity) context).startActivityForResult(intent, AppConfig.keyLength);
                                }
                            } catch (Exception ex) {
                                callbackContext.error(-1);
                                Utils.logException(ex, "openFilePicker", "DronaHq");
                            }
                            break;
                        case "compressFile":
                            try {
                                if (cordova.getActivity() instanceof CordovaInterface) {
                                    ((CordovaInterface) cordova.getActivity()).setActivityResultCallback(DronaHQ.this);
                                }
                                // Argument order: 0 path, 1 quality, 2 width, 3 silent flag, 4
                                // height, 5 duration; missing numbers default to 0. compressImage
                                // and compressVideo put the same values at other positions, so
                                // JavaScript callers must follow the layout of the action they
                                // call.
                                String imagePath = args.getString(0);
                                int mQuality = args.optInt(1);
                                int mWidth = args.optInt(2);
                                int mHeight = args.optInt(4);
                                int mDuration = args.optInt(5);
                                int mSilent = args.optInt(3);
                                // The file type decides the task: images are written under the
                                // images folder in the cache and videos under the videos folder.
                                // Anything else answers error_code 1 with a message.
                                if (Utils.isImageFile(imagePath)) {
                                    FileCompression.ImageCompressionAsyncTask imageCompressionAsyncTask = new FileCompression.ImageCompressionAsyncTask(context, callbackContext,
                                            mQuality, mWidth, mHeight, mSilent);
                                    imageCompressionAsyncTask.execute(imagePath, context.getCacheDir() + "/Compressed/images");
                                } else if (Utils.isVideoFile(imagePath)) {
                                    File videoFolder = new File(context.getCacheDir() + "/Compressed/videos");
                                    // mkdirs returns false when the folder already exists, so
                                    // isDirectory is checked too; the video task starts only when
                                    // the folder is usable.
                                    if (videoFolder.mkdirs() || videoFolder.isDirectory()) {
                                        FileCompression.VideoCompressAsyncTask videoCompressAsyncTask = new FileCompression.VideoCompressAsyncTask(context, callbackContext,
                                                mQuality, mWidth, mDuration, mSilent);
                                        // The first task argument is the string false. This call's
                                        // callback goes to the task's constructor, so the task is
                                        // what answers JavaScript.
                                        videoCompressAsyncTask.execute("false", imagePath, videoFolder.getPath());
                                    }
                                } else {
                                    JSONObject object = new JSONObject();
                                    object.put("error_code", 1);
                                    object.put("error_message", "Invalid file for compression");
                                    callbackContext.error(object);
                                }
                            } catch (Exception ex) {
                                callbackContext.error(-1);
                                Utils.logException(ex, "compressFile", "DronaHq");
                            }
                            break;
                        case "getImageForCompression":
                            try {
                                if (cordova.getActivity() instanceof CordovaInterface) {
                                    ((CordovaInterface) cordova.getActivity()).setActivityResultCallback(DronaHQ.this);
                                }
                                Intent chooseFile;
                                Intent intent;
                                // Uses the same request code as openFilePicker's image branch, so
                                // the result is turned into a file path in onActivityResult.
                                chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
                                chooseFile.setType("image/*");
                                intent = Intent.createChooser(chooseFile, "Choose a file");
                                ((Activity) context).startActivityForResult(intent, AppConfig.tokenLength);
                            } catch (Exception ex) {
                                callbackContext.error(-1);
                                Utils.logException(ex, "getImageForCompression", "DronaHq");
                            }
                            break;
                        case "getVideoForCompression":
                            try {
                                if (cordova.getActivity() instanceof CordovaInterface) {
                                    ((CordovaInterface) cordova.getActivity()).setActivityResultCallback(DronaHQ.this);
                                }
                                Intent chooseFile;
                                Intent intent;
                                // Shares openFilePicker's video request code. The reply carries
                                // the content URI string, not a resolved file path.
                                chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
                                chooseFile.setType("video/*");
                                intent = Intent.createChooser(chooseFile, "Choose a file");
                                ((Activity) context).startActivityForResult(intent, AppConfig.hashLength);
                            } catch (Exception ex) {
                                callbackContext.error(-1);
                                Utils.logException(ex, "getVideoForCompression", "DronaHq");
                            }
                            break;
                        case "compressImage":
                            try {
                                if (cordova.getActivity() instanceof CordovaInterface) {
                                    ((CordovaInterface) cordova.getActivity()).setActivityResultCallback(DronaHQ.this);
                                }
                                // Positions here: 1 quality, 2 width, 3 height, 4 silent. These
                                // differ from compressFile, which has silent at 3 and height at 4.
                                String imagePath = args.getString(0);
                                int mQuality = args.optInt(1);
                                int mWidth = args.optInt(2);
                                int mHeight = args.optInt(3);
                                int mSilent = args.optInt(4);
                                FileCompression.ImageCompressionAsyncTask imageCompressionAsyncTask = new FileCompression.ImageCompressionAsyncTask(context, callbackContext, mQuality, mWidth, mHeight, mSilent);
                                imageCompressionAsyncTask.execute(imagePath, context.getCacheDir() + "/Compressed/images");
                            } catch (Exception ex) {
                                callbackContext.error(-1);
                                Utils.logException(ex, "compressImage", "DronaHq");
                            }
                            break;
                        case "compressVideo":
                            try {
                                if (cordova.getActivity() instanceof CordovaInterface) {
                                    ((CordovaInterface) cordova.getActivity()).setActivityResultCallback(DronaHQ.this);
                                }
                                // Positions here: 1 quality, 2 width, 3 duration, 4 silent. The
                                // task gets the same first argument false as in compressFile.
                                String imagePath = args.getString(0);
                                int mQuality = args.optInt(1);
                                int mWidth = args.optInt(2);
                                int mDuration = args.optInt(3);
                                int mSilent = args.optInt(4);
                                File videoFolder = new File(context.getCacheDir() + "/Compressed/videos");
                                if (videoFolder.mkdirs() || videoFolder.isDirectory()) {
                                    FileCompression.VideoCompressAsyncTask videoCompressAsyncTask = new FileCompression.VideoCompressAsyncTask(context, callbackContext, mQuality, mWidth, mDuration, mSilent);
                                    videoCompressAsyncTask.execute("false", imagePath, videoFolder.getPath());
                                }
                            } catch (Exception ex) {
                                callbackContext.error(-1);
                                Utils.logException(ex, "compressVideo", "DronaHq");
                            }
                            break;
                    }
                } catch (Exception ex){
                    // Any exception that escapes a case, including JSON errors from reading args,
                    // is only logged here, so that caller gets no reply.
                    Utils.logException(ex, "execute() run()", TAG);
                }
            }
        });
        // The return value only tells Cordova the action was accepted. Unknown action names also
        // return true and never get a reply.
        return true;
    }

    /*
     * Method to open intent to pick an image using ImagePicker
     *
     * */
    public void imagePicker(Context context) {
        // Picks from the shared external image collection. Request code 1002 is the one that
        // onActivityResult passes to ThermalPrinter's image helper.
        final Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        ((Activity) context).startActivityForResult(galleryIntent, 1002);
    }

    /**
     * This method is used to receive callbacks from the native.
     *
     * @param requestCode -> Code of the request
     * @param resultCode  -> Result of the request
     * @param intent      -> Data returned by the started activity
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results are matched by request code, and more than one block can run for a single
        // result. Every reply goes to the callbackContext field from the latest execute call.
        super.onActivityResult(requestCode, resultCode, intent);
        // Result of the prompt that asks to turn GPS on
        if (requestCode == 1001) {
            // Both branches read the actual GPS state again instead of trusting resultCode, so a
            // user who turned GPS on anyway still gets success. The queue is cleared either way.
            isGPSPopupInProgress = false;
            JSONObject jsonObject = new JSONObject();
            if (resultCode == Activity.RESULT_OK) {
                if (GpsUtils.isGpsEnabled(context)) {
                    sendCallbackGPSTurnedOn(jsonObject);
                } else {
                    sendCallbackGPSTurnedOff(jsonObject);
                }
                arrCallbackContextGPS.clear();
            } else {
                if (GpsUtils.isGpsEnabled(context)) {
                    sendCallbackGPSTurnedOn(jsonObject);
                } else {
                    sendCallbackGPSTurnedOff(jsonObject);
                }
                arrCallbackContextGPS.clear();
            }
        }
        // A successful result for request code 115 rebuilds the printer with the latest callback.
        if (requestCode == 115 && resultCode == Activity.RESULT_OK) {
            printer = new ThermalPrinter(context, callbackContext);
        }
        if (resultCode == Activity.RESULT_OK && requestCode == 1002) {
            ThermalPrinter.Companion.processOnActivityResultForImage(context, intent, callbackContext);
        }
        // Handled even when the result is not RESULT_OK. The editor reports failure through the
        // isError and error_msg extras, and a missing or empty filePathForAnnotation is reported
        // as Failed to save Image.
        if (requestCode == AppConfig.bufferSize) {
            JSONObject obj = new JSONObject();
            try {
                Boolean isError = intent.getBooleanExtra("isError", false);
                if (isError) {
                    obj.put("error", intent.getStringExtra("error_msg"));
                    callbackContext.error(obj);
                } else {
                    String imagePath = "";
                    if (intent.getStringExtra("filePathForAnnotation") != null) {
                        imagePath = intent.getStringExtra("filePathForAnnotation");
                    }
                    if (imagePath.isEmpty()) {
                        obj.put("error", "Failed to save Image");
                        callbackContext.error(obj);
                    } else {
                        obj.put("image_path", imagePath);
                        callbackContext.success(obj);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                callbackContext.error(-1);
            }
        }
        // Content URIs from the image picker are turned into a filesystem path with
        // FileUtils.getPath before the reply.
        if (resultCode == Activity.RESULT_OK && requestCode == AppConfig.tokenLength) {
            Uri selectedFileUri = intent.getData();
            String selectedFilePath = FileUtils.getPath(context, selectedFileUri);
            JSONObject obj = new JSONObject();
            try {
                obj.put("file_path", selectedFilePath);
                callbackContext.success(obj);
            } catch (JSONException e) {
                e.printStackTrace();
                callbackContext.error(-1);
            }
        }

        // The video folder is created here too, but the reply is the content URI string, unlike
        // the image and generic branches, which resolve a path.
        if (resultCode == Activity.RESULT_OK && requestCode == AppConfig.hashLength && intent != null && intent.getData() != null) {
            File videoFolder = new File(context.getCacheDir() + "/Compressed/videos");

            if (videoFolder.mkdirs() || videoFolder.isDirectory())
            {
                Uri selectedVideoUri = intent.getData();
                JSONObject obj = new JSONObject();
                try {
                    obj.put("file_path", selectedVideoUri.toString());
                    callbackContext.success(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callbackContext.error(-1);
                }
            }
        }

        // Generic files picked through openFilePicker get the same path resolution as images.
        if (resultCode == Activity.RESULT_OK && requestCode == AppConfig.keyLength) {
            Uri selectedFileUri = intent.getData();
            String selectedFilePath = FileUtils.getPath(context, selectedFileUri);
            JSONObject obj = new JSONObject();
            try {
                obj.put("file_path", selectedFilePath);
                callbackContext.success(obj);
            } catch (JSONException e) {
                e.printStackTrace();
                callbackContext.error(-1);
            }
        }

        // A cancelled result for any request code answers -1 to the latest callback. This also
        // covers a user backing out of a picker.
        if (resultCode == Activity.RESULT_CANCELED) {
            callbackContext.error(-1);
        }

    }

    /**
     * Adds isGPSEnabled true to the object and sends it to every queued caller. The caller in
     * onActivityResult clears the queue afterwards.
     */
    private void sendCallbackGPSTurnedOn(JSONObject jsonObject) {
        try {
            jsonObject.put("isGPSEnabled", true);
            for (int i = 0; i < arrCallbackContextGPS.size(); i++) {
                arrCallbackContextGPS.get(i).success(jsonObject);
            }
        } catch (JSONException e) {
            callbackContext.error(-1);
            e.printStackTrace();
        }
    }

    /**
     * Sends an error to every queued caller with error_code 2 and isGPSEnabled false, the same
     * shape the GpsUtils listener uses on refusal.
     */
    private void sendCallbackGPSTurnedOff(JSONObject jsonObject) {
        try {
            jsonObject.put("error_code", 2);
            jsonObject.put("isGPSEnabled", false);
            for (int i = 0; i < arrCallbackContextGPS.size(); i++) {
                arrCallbackContextGPS.get(i).error(jsonObject);
            }
        } catch (JSONException e) {
            callbackContext.error(-1);
            e.printStackTrace();
        }
    }


    /**
     * This method is used to handle the permission callback and take the next action based on result.
     *
     * @param requestCode  -> Code of the request
     * @param permissions  -> Permissions which were requested
     * @param grantResults -> Result of the request
     * @throws JSONException
     */
    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        // Only GpsUtils.PERMISSION_REQUEST_CODE is handled. Both in-progress flags are reset
        // first, so new location calls can start again whatever the result.
        super.onRequestPermissionResult(requestCode, permissions, grantResults);
        if (requestCode == GpsUtils.PERMISSION_REQUEST_CODE) {
            isGetLocationInProgress = false;
            isGetLastLocationInProgress = false;
            // Only the first grant result is checked. On grant, each queued callback gets its own
            // GpsUtils request: a fresh location or a current-or-last location, depending on which
            // list it was in.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // After permission is granted, process the requests.
                if (arrCallbackContextLocation.size() > 0) {
                    for (int i = 0; i < arrCallbackContextLocation.size(); i++) {
                        new GpsUtils(context, arrCallbackContextLocation.get(i)).requestFreshLocation();
                    }
                }
                if (arrCallbackContextLastLocation.size() > 0) {
                    for (int i = 0; i < arrCallbackContextLastLocation.size(); i++) {
                        new GpsUtils(context, arrCallbackContextLastLocation.get(i)).getCurrentLocation();
                    }
                }
                arrCallbackContextLocation.clear();
                arrCallbackContextLastLocation.clear();

            } else {
                // After permission denied, send error callbacks.
                String errorMessage = "Permission denied";
                int errorCode = 1;
                // From Android M on, a denial for which no rationale would be shown is reported as
                // error_code 0 with the blocked-permanently message; any other denial keeps
                // error_code 1. Both queues receive the same object.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                        !ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    errorCode = 0;
                    errorMessage = "Permission denied (Popup blocked permanently)";
                }

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("error_code", errorCode);
                jsonObject.put("error_message", errorMessage);

                if (arrCallbackContextLocation.size() > 0) {
                    for (int i = 0; i < arrCallbackContextLocation.size(); i++) {
                        arrCallbackContextLocation.get(i).error(jsonObject);
                    }
                }
                if (arrCallbackContextLastLocation.size() > 0) {
                    for (int i = 0; i < arrCallbackContextLastLocation.size(); i++) {
                        arrCallbackContextLastLocation.get(i).error(jsonObject);
                    }
                }
                arrCallbackContextLocation.clear();
                arrCallbackContextLastLocation.clear();
            }
        }
    }

    /**
     * This method is used to warm up the custom browser for better performance.
     *
     * @param callbackContext -> For success or error callbacks
     */
    private void warmUpCustomBrowser(final CallbackContext callbackContext) {
        // Binds only when no client exists. On connection the client is warmed up and success is
        // sent. A binding that dies or disconnects clears mClient and sends -1, so the next call
        // binds again. With a client already bound, the warm-up and the success reply happen at
        // once.
        if (mClient == null) {
            String packageNameToUse = Utils.getCustomTabsPackage(context);
            CustomTabsServiceConnection connection = new CustomTabsServiceConnection() {
                @Override
                public void onBindingDied(ComponentName componentName) {
                    mClient = null;
                    callbackContext.error(-1);
                }

                @Override
                public void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsClient client) {
                    mClient = client;
                    if (mClient != null) {
                        mClient.warmup(0L);
                        callbackContext.success();
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {
                    mClient = null;
                    callbackContext.error(-1);
                }
            };
            if (CustomTabsClient.bindCustomTabsService(context, packageNameToUse, connection)) {
                customTabsConnection = connection;
            }
        } else {
            mClient.warmup(0L);
            callbackContext.success();
        }
    }

    /**
     * This method is used to add session to custom browser for better performance.
     *
     * @param urlArray        -> Array of the urls whose session is to be created
     * @param callbackContext -> For success or error callbacks
     */
    private void addSessionUrlToCustomBrowser(final JSONArray urlArray, final CallbackContext callbackContext) {
        // Same binding pattern as warmUpCustomBrowser, but after connecting it also prefetches the
        // URLs. This connection object is not stored in customTabsConnection.
        if (mClient == null) {
            String packageNameToUse = Utils.getCustomTabsPackage(context);
            CustomTabsClient.bindCustomTabsService(context, packageNameToUse, new CustomTabsServiceConnection() {
                @Override
                public void onBindingDied(ComponentName componentName) {
                    mClient = null;
                    callbackContext.error(-1);
                }

                @Override
                public void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsClient client) {
                    mClient = client;
                    if (mClient != null) {
                        mClient.warmup(0L);
                        addUrlInSession(urlArray);
                        callbackContext.success();
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {
                    mClient = null;
                    callbackContext.error(-1);
                }
            });
        } else {
            addUrlInSession(urlArray);
            callbackContext.success();
        }
    }

    /**
     * This method creates the session for the url.
     *
     * @param urlArray -> Array of url for which session to be created
     */
    private void addUrlInSession(JSONArray urlArray) {
        // Null or empty arrays do nothing. The session is created on first use and reused, so
        // every later prefetch goes through the same session. Entries are read with optString, so
        // a non-string entry is passed as its string form.
        if (urlArray != null) {
            if (urlArray.length() > 0) {
                if (session != null) {
                    for (int i = 0; i < urlArray.length(); i++) {
                        String url = urlArray.optString(i);
                        session.mayLaunchUrl(Uri.parse(url), null, null);
                    }
                } else {
                    session = mClient.newSession(new CustomTabsCallback());
                    for (int i = 0; i < urlArray.length(); i++) {
                        String url = urlArray.optString(i);
                        session.mayLaunchUrl(Uri.parse(url), null, null);
                    }
                }
            }
        }
    }

    /**
     * This methods opens the url in a new tab under the app itself.
     *
     * @param url                    -> Url which needs to be opened
     * @param toolBarColorHex        -> Toolbar color of the custom tab
     * @param shouldAnimate          -> Whether or not tab should animate
     * @param shouldShowShareOptions -> Whether or not to show share option
     */
    @SuppressLint("ResourceAsColor")
    private void openCustomBrowser(String url, String toolBarColorHex, boolean shouldAnimate, boolean shouldShowShareOptions) {

        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

        boolean isValidColor = false;
        // Only a seven-character value containing # is tried, for example #1A2B3C. Values such as
        // 1A2B3C or #ABC fall back to colorPrimary.
        if (toolBarColorHex != null && !TextUtils.isEmpty(toolBarColorHex)) {
            if (toolBarColorHex.contains("#") && toolBarColorHex.length() == 7) {
                builder.setToolbarColor(Color.parseColor(toolBarColorHex));
                isValidColor = true;
            }
        }
        if (!isValidColor) {
            builder.setToolbarColor(ContextCompat.getColor(context, R.color.colorPrimary));
        }

        if (shouldAnimate) {
            builder.setStartAnimations(context, android.R.anim.fade_in, android.R.anim.fade_out);
            builder.setExitAnimations(context, android.R.anim.fade_in, android.R.anim.fade_out);
        }

        // The share item is a broadcast to CustomTabReceiver carrying the URL. Request code 0 with
        // FLAG_UPDATE_CURRENT means the newest URL replaces the extras of any earlier pending
        // intent. FLAG_IMMUTABLE is added from Android M on.
        if (shouldShowShareOptions) {
            Intent intent = new Intent(context, CustomTabReceiver.class);
            intent.putExtra("url_to_share", url);
            int pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                pendingFlags |= PendingIntent.FLAG_IMMUTABLE;
            }
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, pendingFlags);
            builder.addMenuItem(context.getResources().getString(R.string.share), pendingIntent);
        }

        CustomTabsIntent customTabsIntent = builder.build();

        // The referrer names this app's package. The intent is first pinned to one fixed browser
        // package; if that package cannot handle it, the ActivityNotFoundException branch clears
        // the package and the system's default handler opens the URL.
        customTabsIntent.intent.putExtra(Intent.EXTRA_REFERRER, Uri.parse("android-app://" + context.getPackageName()));
        customTabsIntent.intent.setPackage("com.android.chrome");
        try {
            customTabsIntent.launchUrl(context, Uri.parse((url)));
        } catch (ActivityNotFoundException e) {
            customTabsIntent.intent.setPackage(null);
            customTabsIntent.launchUrl(context, Uri.parse((url)));
        }
    }

    /**
     * This method handles error callback to cordova.
     *
     * @param errorCode       -> Error code of the request
     * @param errorMessage    -> Error message of the request
     * @param callbackContext -> For success or error callbacks
     * @throws JSONException
     */
    public static void fnSendErrorCallback(int errorCode, String errorMessage, CallbackContext callbackContext) throws JSONException {
        // Error replies share the shape {code, reason}. This class uses code 0 for a logged-out
        // user and codes 1 and 2, or a validation code, for failures.
        JSONObject jsonobj = new JSONObject();
        jsonobj.put("code", errorCode);
        jsonobj.put("reason", errorMessage);
        callbackContext.error(jsonobj);
    }

    /**
     * This method is used to set bottom bar color.
     *
     * @param args -> Arguments required for setting bottom bar color
     */
    @Deprecated
    private void setBottomBarColor(JSONArray args, CallbackContext callbackContext) {
        // The colour from JavaScript has no alpha, so FF is put in front to make it opaque; for
        // example 1E88E5 becomes FF1E88E5. The reply follows the boolean returned by
        // Utils.setNavigationBarColor.
        try {
            String headerBgColor = "FF" + args.getString(2);
            boolean success = Utils.setNavigationBarColor((Activity) context, headerBgColor);
            if (success) {
                callbackContext.success();
            } else {
                callbackContext.error(-1);
            }
        } catch (JSONException ex) {
            Utils.logException(ex, "run", "DronaHQ");
            callbackContext.error(-1);
        }
    }

    /**
     * This method is used for setting status bar color and header style.
     *
     * @param args -> Arguments required for setting status bar color and header style.
     */
    @Deprecated
    private void setStatusBarColor(JSONArray args, CallbackContext callbackContext) {
        // Start and end both begin as argument 2 with FF alpha. When the gradient flag in argument
        // 1 is true, the end switches to argument 3. Long.parseLong is needed because values such
        // as FF1E88E5 exceed the int range; the cast to int then gives the packed ARGB value, so
        // FFFFFFFF becomes -1.
        try {
            String startingHexColor = "FF" + args.getString(2);
            String endingHexColor = "FF" + args.getString(2);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String headerStyle = null;

                if (!args.optString(2).isEmpty()) {
                    if (!args.getString(1).isEmpty() && Utils.toBoolean(args.get(1))) {
                        endingHexColor = "FF" + args.getString(3);   // Status Bar Gradiant End Color.
                    }

                    if (AppUiUtils.isHexColor(startingHexColor) && AppUiUtils.isHexColor(endingHexColor)) {
                        GradientDrawable gd = new GradientDrawable(
                                GradientDrawable.Orientation.LEFT_RIGHT,
                                new int[]{(int) Long.parseLong(startingHexColor, 16), (int) Long.parseLong(endingHexColor, 16)});
                        gd.setCornerRadius(0f);
                        ((CordovaPageHandler) cordova).setStatusBarGradient(gd);
                    }
                } else {
                    ((CordovaPageHandler) cordova).setStatusBarGradient(null);
                }

                // The header style follows the start colour: FF000000 gives DARK, FFFFFFFF gives
                // LIGHT, and any other colour passes null to AppUiUtils.setStatusBarStyle.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (startingHexColor.equalsIgnoreCase("FF000000")) {
                        headerStyle = "DARK";
                    } else if (startingHexColor.equalsIgnoreCase("FFFFFFFF")) {
                        headerStyle = "LIGHT";
                    }
                    AppUiUtils.setStatusBarStyle((Activity) context, headerStyle);
                }
                callbackContext.success();
            }

        } catch (JSONException ex) {
            handleException(ex, "setStatusBarColor");
            callbackContext.error(-1);
        }
    }

    /**
     * This method is used to send a community request such as a comment.
     *
     * @param commentFragment -> Type of the community request.
     * @param args            -> Arguments required for the request
     */
    private void sendCommunityRequest(String commentFragment, JSONArray args, CallbackContext callbackContext) {
        // The task runs on the shared AsyncTask pool and receives the callback, so it answers
        // JavaScript itself. commentFragment is the server request type chosen in execute.
        CommunityRequestTask communityRequestTask = new CommunityRequestTask(commentFragment, args, context, callbackContext);
        communityRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * This method is used to set Favourite Icons.
     *
     * @param action -> Request action required for favourite icon response
     * @param args   -> Arguments required for setting favourite Icons
     */
    private void setFavouriteIcons(String action, JSONArray args, CallbackContext callbackContext) {
            // args[0] must be a JSON object with add_icons and remove_icons arrays. It is wrapped
            // as {type: setFavIcon, data: ...} and posted to AppCatalogue.aspx. Local favourites
            // change only when the server answers success 1, but the raw response is returned as
            // success either way.
            JSONObject jsonIcons = new JSONObject();
        try {
            jsonIcons.put("type", "setFavIcon");
            jsonIcons.put("data", args.getJSONObject(0));
        } catch (JSONException e) {
            Utils.logException(e, "setFavouriteIcons","DronaHQ");
            callbackContext.error("");
            return;
        }
        JsonServices jsService = new JsonServices(context);
        String responseStr = "";
        try {
            responseStr = jsService.sendApiRequest(jsonIcons.toString(), "AppCatalogue.aspx", 9090);
            JSONObject jsonResObject = new JSONObject(responseStr);
            if (jsonResObject.optString("success").equals("1")) {
                JSONObject jsonLike = new JSONObject(args.getString(0));
                Utils.updateFavorites(jsonLike.getJSONArray("add_icons"),jsonLike.getJSONArray("remove_icons"));
            }
            callbackContext.success(responseStr);

        } catch (JSONException e) {
            Utils.logException(e, "setFavouriteIcons", "DronaHQ");
            // A response that is not JSON, or args without the icon arrays, answers error with the
            // raw response text, which is empty if the request itself failed.
            callbackContext.error(responseStr);
        }
    }

    /**
     * This method sends a request to the server to delete an inbox item.
     *
     * @param action -> Request action required for delete inbox response
     * @param args   -> Arguments required for deleting inbox item
     */
    private void deleteInbox(String action, JSONArray args, CallbackContext callbackContext) {
        // The body is {type: deleteInboxContent, data: {inbox_id, uid}}, with the user id looked
        // up by device id. ActionResponseHandler posts it to contentaction.aspx under the server
        // base URL and answers the callback, using the selected banner category and this plugin's
        // webView.
        try {
            final JSONObject jsonobj = new JSONObject();
            JSONObject jsonData = new JSONObject();
            jsonData.put("type", "deleteInboxContent");
            jsonobj.put("inbox_id", args.get(0).toString());
            jsonobj.put("uid", LocalDataStore.getInstance().getUserId(AppState.getInstance().getDeviceId(context)));
            jsonData.put("data", jsonobj);
            final String actionContentApi = AppConfig.getServerBaseUrl() + "contentaction.aspx";
            CategoryVO catVo = BannerScreenFragment.getSelectedCategory();
            ActionResponseHandler actionResponseHandler = new ActionResponseHandler(context, callbackContext, catVo, action, webView);
            actionResponseHandler.sendRequest(jsonData.toString(), actionContentApi, "POST");
        } catch (JSONException e) {
            Utils.logException(e, "deleteInbox", "DronaHQ");
            callbackContext.error(-1);
        }
    }

    /**
     * This method requests the inbox from the server, or returns the stored inbox when offline.
     *
     * @param action -> Request action required for inbox
     * @param args   -> Arguments required for requesting inbox item
     */
    private void requestForInbox(String action, JSONArray args, CallbackContext callbackContext) {
        // When a network is available, the four arguments (inbox id, count, search text and filter
        // type) are posted to ContentInbox.aspx together with the user and channel ids. When it is
        // not, the arguments are never read.
        try {
            if (Utils.isNetworkAvailable(context)) {
                String inboxId = args.get(0).toString();
                String inboxCount = args.get(1).toString();
                String searchText = args.get(2).toString();
                String filterType = args.get(3).toString();
                JSONObject jsonobj = new JSONObject();
                jsonobj.put("inbox_id", inboxId);
                jsonobj.put("uid", LocalDataStore.getInstance().getUserId(AppState.getInstance().getDeviceId(context)));
                jsonobj.put("channel_id", LocalDataStore.getInstance().getChannelId(AppState.getInstance().getDeviceId(context), context));
                jsonobj.put("inbox_count", inboxCount);
                jsonobj.put("filter_type", filterType);
                jsonobj.put("search_text", searchText);
                String inboxUrl = AppConfig.getServerBaseUrl() + "ContentInbox.aspx";
                CategoryVO catVo = BannerScreenFragment.getSelectedCategory();
                ActionResponseHandler actionResponseHandler = new ActionResponseHandler(context, callbackContext, catVo, action, webView);
                actionResponseHandler.sendRequest(jsonobj.toString(), inboxUrl, "POST");
            } else {
                callbackContext.success(LocalDataStore.getInstance().getRawInboxData());
            }
        } catch (JSONException e) {
            Utils.logException(e, "requestForInbox", "DronaHQ");
            callbackContext.error(-1);
        }
    }

    /**
     * Opens a URL, optionally only in an app whose package or activity name contains the given text.
     * Returns false when such an app is requested but not found.
     */
    private boolean handleMedia(JSONArray dataArr) throws JSONException {
        // Argument 0 is the URL and argument 1 the type. With a non-empty argument 2, only
        // browsable activities are considered, and the first one whose package or class name
        // contains that text, ignoring case, is pinned; for example viewer matches
        // org.sample.viewer. Without argument 2 the system chooses the app freely.
        try {
            boolean success = true;
            String filePath = dataArr.getString(0);
            String type = dataArr.getString(1);

            switch (type) {
                case "URL":
                    boolean isAppAvail = true;
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(filePath));
                    if (dataArr.length() > 2) {
                        String fallbackApp = dataArr.optString(2);
                        if (fallbackApp != null && !fallbackApp.isEmpty()) {
                            isAppAvail = false;
                            i.addCategory(Intent.CATEGORY_BROWSABLE);
                            List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(i, 0);
                            if (!resInfo.isEmpty()) {
                                for (ResolveInfo resolveInfo : resInfo) {
                                    if (resolveInfo.activityInfo.packageName.toLowerCase().contains(fallbackApp.toLowerCase()) || resolveInfo.activityInfo.name.toLowerCase().contains(fallbackApp.toLowerCase())) {
                                        i.setPackage(resolveInfo.activityInfo.packageName);
                                        isAppAvail = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    if (isAppAvail) {
                        // Started from the UI-thread runnable in execute, because startActivity
                        // must not run on the worker thread here.
                        cordova.getActivity().startActivity(i);
                    } else {
                        success = false;
                    }
                    break;
            }
            return success;
        } catch (Exception ex) {
            // The exception is logged and rethrown, so execute's runnable answers -1 rather than
            // success.
            Utils.logWithLevel("e", TAG, "handleMedia: ");
            throw ex;
        }
    }

    /**
     * This method navigates to the requested screen of the app.
     *
     * @param currentActivity -> Current context from where navigation started
     * @param screenName      -> Name of the screen which we need to navigate.
     * @param id              -> Id of th screen, used for navigation when type to content type category or action
     * @param type            -> Type of navigation
     * @param folderId        -> Id of the folder containing the item, if any
     * @param data            -> Extra data, such as deep linking data
     */
    private void goToNextScreen(final Activity currentActivity, String screenName, String id, String type, String folderId, String data) {
        // The intent starts with no component, and only branches that set one are launched by the
        // shared block at the end. logout, Catalogue and recommend do their own work, and content
        // opens through Utils.openContent, so none of these reach that launch.
        Intent intent = new Intent();
        isDeepingLinkingEnabled = false;
        // Opening the inbox counts as reading it: the pending inbox list, the pending notification
        // list and the badge are all cleared.
        if (screenName.equalsIgnoreCase("inbox")) {
            AppState.getInstance().setShareUrl("");
            AppState.getInstance().setSyncing(true);
            AppState.getInstance().setRefreshing(false);
            intent = new Intent(currentActivity, ListActivity.class);
            intent.putExtra("isInbox", true);

            LocalDataStore.getInstance().clearPendingInboxNotifications();
            LocalDataStore.getInstance().clearPendingNotifications();
            NotificationHelper.clearBadgeCount(currentActivity);
        } else if (screenName.equalsIgnoreCase("Catalogue")) {
            // Catalogue state is kept in the CatalogueData singleton, which the banner page reads
            // after it is shown.
            Utils.catalogueOpened = true;
            CatalogueData.getInstance().setId(id);
            CatalogueData.getInstance().setType(type);
            CatalogueData.getInstance().setFolderId(folderId);
            ArrayList<CategoryVO> CategoryList = AppState.getInstance().getMeta().getCategoryarray();
            ArrayList<CategoryVO> ActionList = AppState.getInstance().getMeta().getActionarray();

            // A folder id other than empty or 0 narrows the search to that folder's own lists. The
            // loop has no break, so the last folder with a matching id wins.
            if (folderId != null && !folderId.equals("0") && !folderId.equals("")) {
                for (CategoryVO catVo : ActionList) {
                    if (catVo.getCategoryId().equals(folderId)) {
                        CategoryList = catVo.getCategoryarray();
                        ActionList = catVo.getActionarray();
                    }
                }
            }
            // Type c searches categories and type a searches actions. Any other type leaves the
            // singleton with only the id, type and folder id.
            if (CatalogueData.getInstance().getType().equalsIgnoreCase("c")) {
                checkForCatalogueId(CategoryList, CatalogueData.getInstance());
            } else if (CatalogueData.getInstance().getType().equalsIgnoreCase("a")) {
                checkForCatalogueId(ActionList, CatalogueData.getInstance());
            }
            // The banner is shown only when the caller is exactly HomePackageActivity, compared by
            // class name, so subclasses and other activities see no change.
            if (currentActivity.getClass().getName().equals(HomePackageActivity.class.getName())) {
                currentActivity.runOnUiThread(() -> {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("fromGrid", true);
                    bundle.putString("url", "file:///android_asset/appcatalogue/index.html");
                    ((HomePackageActivity) currentActivity).showBannerFragment(bundle);

                });
            }
        } else if (screenName.equalsIgnoreCase("bookmarks")) {
            AppState.getInstance().setShareUrl("bookmarked");
            AppState.getInstance().setRefreshing(false);
            Bundle packageBundle = new Bundle();
            packageBundle.putString("type", "bookmarked");
            intent = new Intent(currentActivity, ListActivity.class);
            intent.putExtra("bundle", packageBundle);
        } else if (screenName.equalsIgnoreCase("downloads")) {
            Bundle packageBundle = new Bundle();
            packageBundle.putString("type", "download");
            packageBundle.putString("type", "download");
            intent = new Intent(currentActivity, DownloadManagerActivity.class);
            intent.putExtra("bundle", packageBundle);
        } else if (screenName.equalsIgnoreCase("setting")) {
            intent = new Intent(currentActivity, SettingsActivity_New.class);
        } else if (screenName.equalsIgnoreCase("about")) {
            intent = new Intent(currentActivity, AboutUsActivity_New.class);
        } else if (screenName.equalsIgnoreCase("search")) {
            intent = new Intent(currentActivity, SearchAppsActivity.class);
        } else if (screenName.equalsIgnoreCase("logout")) {
            // Logout runs on the UI thread and starts no intent here.
            cordova.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    Utils.logOutUser(currentActivity, false);
                }
            });
        } else if (screenName.equalsIgnoreCase("support")) {
            // Support opens the app's configured support URL in ActionButtonWebview with screen
            // type 3, and uses a fixed address when the configured URL is null or empty.
            intent = new Intent(currentActivity, ActionButtonWebview.class);
            AppVO appVO = AppState.getInstance().getMeta().getApplicationVO();
            if (appVO.getSupportUrl() != null && !appVO.getSupportUrl().isEmpty()) {
                intent.putExtra("url", appVO.getSupportUrl());
            } else {
                intent.putExtra("url", "http://www.portal.example/newticket");
            }

            intent.putExtra("title", currentActivity.getResources().getString(R.string.support));
            intent.putExtra("actionbuttonscreentype", 3);
            intent.putExtra("tnc", true);
        } else if (screenName.equalsIgnoreCase("userProfile")) {
            intent = new Intent(currentActivity, UserDetailsActivity.class);
            intent.putExtra("openByUser", true);
        } else if (screenName.equalsIgnoreCase("content")) {
            // Content opens directly. For text items with data, app_id and noti_id are read from
            // the JSON and the subtype is set to app_noti; a JSON error is printed and the item
            // opens without those ids.
            DataVO vo = new DataVO();
            vo.setCid(id);
            vo.setType(type);
            if (type.equalsIgnoreCase("text")) {
                if (data != null && !data.isEmpty()) {
                    try {
                        JSONObject jsonData = new JSONObject(data);
                        vo.setAppId(jsonData.getString("app_id"));
                        vo.setNotiId(jsonData.getString("noti_id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    vo.setTextSubtype("app_noti");
                }
            }
            AppState oAppState = AppState.getInstance();
            oAppState.setCurrentData(vo);
            Utils.saveSearchPreferences(currentActivity, currentActivity.getSharedPreferences("cidInfoPref", Context.MODE_PRIVATE), vo.getCid(), "", 0, null);
            Utils.openContent(null, vo, 0, currentActivity, true);
        } else if (screenName.equals("recommend")) {
            // The recommendation screen is started here with a bottom-to-top transition, and
            // UserListActivity.closeAllRequested is then set.
            Intent recommendationIntent = new Intent(context, UserListActivity.class);
            recommendationIntent.putExtra("ContentId", id);
            context.startActivity(recommendationIntent);
            ((Activity) context).overridePendingTransition(R.anim.page_navbottomtotop, R.anim.fade_in);
            UserListActivity.closeAllRequested = true;
        } else if ((screenName.equalsIgnoreCase("icon"))) {
            if (type.equalsIgnoreCase("action")) {
                intent = new Intent(currentActivity, ActionButtonWebview.class);
                // The status app, requested as openStatusApp or as id 0, opens with screen type 5.
                // Non-empty data marks it as a deep link, which routes it through the environment
                // check.
                if (id.equalsIgnoreCase("openStatusApp") || id.equals("0")) {
                    intent.putExtra("actionbuttonscreentype", 5);
                    if (data != null && !data.isEmpty()) {
                        isDeepingLinkingEnabled = true;
                    }
                    Utils.addCategoryExtrasByOpenCode(intent, "statusview", 5, false);
                } else {
                    ArrayList<CategoryVO> nativeActionList = AppState.getInstance().getMeta().getActionarray();
                    boolean ispackagefound = true, isfolderView = false;
                    CategoryVO nativeActionVo = null;
                    // First pass: a top-level action whose id matches, ignoring case, and that is
                    // not a folder view. ispackagefound stays true when nothing matched, and that
                    // starts the second pass through folder views whose id equals folderId.
                    for (int i = 0; i < nativeActionList.size(); i++) {
                        isfolderView = nativeActionList.get(i).getDescription().equalsIgnoreCase("folderview");
                        if (nativeActionList.get(i).getCategoryId().equalsIgnoreCase(id) && !isfolderView) {
                            ispackagefound = false;
                            nativeActionVo = nativeActionList.get(i);
                            break;
                        }
                    }
                    if (ispackagefound) {
                        for (int i = 0; i < nativeActionList.size(); i++) {
                            CategoryVO catActVO = nativeActionList.get(i);
                            if (catActVO.getDescription().equalsIgnoreCase("folderview") && catActVO.getCategoryId().equals(folderId)) {
                                for (int j = 0; j < catActVO.getActionarray().size(); j++) {
                                    if (catActVO.getActionarray().get(j).getCategoryId().equals(id)) {
                                        nativeActionVo = catActVO.getActionarray().get(j);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    if (nativeActionVo != null) {
                        intent.putExtra("title", Utils.decodeUnicodeEscapes(nativeActionVo.getName()));
                        intent.putExtra("isOpenInBrowser", false);
                        // localview opens inside ActionButtonWebview. nativeview launches the
                        // installed package when getLaunchIntentForPackage finds one, and records
                        // access and time spent in the background. Without a package or a launch
                        // intent, NativeAppConnect is opened through setNativeIntent.
                        if (nativeActionVo.getDescription().equalsIgnoreCase("localview")) {
                            intent.putExtra("isLocalView", true);
                        } else if (nativeActionVo.getDescription().equalsIgnoreCase("nativeview")) {
                            String packageToOpen = nativeActionVo.getPackageId();
                            if (packageToOpen != null && !packageToOpen.isEmpty()) {
                                intent = context.getPackageManager().getLaunchIntentForPackage(packageToOpen);

                                if (intent != null) {
                                    Utils.postDataInBackground(context, "categoryAccessed", "", "GetCategoryContent.aspx", 9078, "0", id);
                                    Utils.hitTimeSpentApi(context, 0L, nativeActionVo.getCategoryId(), nativeActionVo, "actionButton");
                                } else {
                                    intent = setNativeIntent(nativeActionVo, currentActivity);
                                }
                            } else {
                                intent = setNativeIntent(nativeActionVo, currentActivity);
                            }
                        }
                        // Inside a folder, catId holds the folder id and folderCategoryId the icon
                        // id. At top level, catId is the icon id.
                        if (folderId != null && !folderId.isEmpty() && !folderId.equals("0")) {
                            intent.putExtra("catId", folderId);
                            intent.putExtra("folderCategoryId", id);
                        } else {
                            intent.putExtra("catId", id);
                        }
                        toggleNewTags(nativeActionVo, true);
                    }
                    // Screen type 4 marks a deep-link open and 2 a normal open. They are written
                    // after any nativeview replacement, so they also end up on a launch intent or
                    // a NativeAppConnect intent.
                    if (data != null && !data.isEmpty()) {
                        isDeepingLinkingEnabled = true;
                        intent.putExtra("actionbuttonscreentype", 4);
                    } else {
                        intent.putExtra("actionbuttonscreentype", 2);
                    }
                }
            } else if (type.equalsIgnoreCase("category")) {
                MetaVO metaVO = AppState.getInstance().getMeta();
                ArrayList<CategoryVO> catList = metaVO.getCategoryarray();
                boolean ispackagefound = true;
                CategoryVO categoryVo = null;
                // Category lookup checks top-level categories first (id ignoring case), then the
                // categories inside every folder view. The inner break stops only one folder, so a
                // later folder with the same id overrides an earlier match. With no match at all,
                // the intent keeps no component and nothing is launched.
                for (int i = 0; i < catList.size(); i++) {
                    if (catList.get(i).getCategoryId().equalsIgnoreCase(id)) {
                        ispackagefound = false;
                        categoryVo = catList.get(i);
                        break;
                    }
                }
                if (ispackagefound) {
                    ArrayList<CategoryVO> actionCatList = metaVO.getActionarray();
                    for (int i = 0; i < actionCatList.size(); i++) {
                        CategoryVO catActVO = actionCatList.get(i);
                        if (catActVO.getDescription().equalsIgnoreCase("folderview")) {
                            ArrayList<CategoryVO> categoryList = catActVO.getCategoryarray();
                            for (int j = 0; j < categoryList.size(); j++) {
                                if (categoryList.get(j).getCategoryId().equals(id)) {
                                    categoryVo = categoryList.get(j);
                                    break;
                                }
                            }
                        }
                    }
                }
                if (categoryVo != null) {
                    AppState.getInstance().setShareUrl(categoryVo.getName());
                    intent = new Intent(currentActivity, ListActivity.class);
                    intent.putExtra("categoryname", Utils.decodeUnicodeEscapes(categoryVo.getName()));
                    intent.putExtra("categoryid", categoryVo.getCategoryId());
                    intent.putExtra("categorydesc", Utils.decodeUnicodeEscapes(categoryVo.getDescription()));
                    toggleNewTags(categoryVo, false);
                }
            }
        } else if (screenName.equals("favourite")) {
            intent = new Intent(currentActivity, FavouriteAppsActivity.class);
        }

        // Deep links launch with request code 4000 only when isMicroAppOfSameEnvAvailable accepts
        // the current environment. Otherwise a toast on the UI thread reports that the app is
        // unavailable.
        if (!screenName.equalsIgnoreCase("content") && intent.getComponent() != null) {
            if (isDeepingLinkingEnabled) {
                // The check also adds the environment and deep-link extras to the intent when it
                // accepts, so it must run before the launch.
                if (isMicroAppOfSameEnvAvailable(id, intent, data)) {
                    currentActivity.startActivityForResult(intent, 4000, null);
                } else {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(context, R.string.app_not_available, Toast.LENGTH_SHORT).show();
                            Utils.logWithLevel("e", "Environment not found ", "No MicroApp Available");
                        }
                    });
                }
            } else {
                currentActivity.startActivity(intent);
            }
        }
    }

    /**
     * Clears both new markers and marks the entry as seen on the object passed in. It then
     * replaces the entry at the same index in the stored meta's action or category list, writes
     * that list into the in-memory meta and saves it. If neither marker was set nothing happens.
     * If the entry is not found, only the passed object changes. Failures are logged and
     * swallowed.
     */
    private void toggleNewTags(CategoryVO categoryVo, boolean isAction) {


        try {
            if (categoryVo.isNewCategory() || categoryVo.isNewCatContent()) {
                categoryVo.setNewCategory(false);
                categoryVo.setNewCatContent(false);
                categoryVo.setSeen(true);
                ArrayList<CategoryVO> categoryList;
                if (isAction) {
                    categoryList = LocalDataStore.getInstance().getMetaData().getActionarray();
                } else {
                    categoryList = LocalDataStore.getInstance().getMetaData().getCategoryarray();
                }
                int index = Utils.indexOfCategory(categoryList, categoryVo);
                if (index != -1) {
                    categoryList.remove(index);
                    categoryList.add(index, categoryVo);

                    if (isAction) {
                        AppState.getInstance().getMeta().setActionarray(categoryList);
                    } else {
                        AppState.getInstance().getMeta().setCategoryarray(categoryList);
                    }
                    LocalDataStore.getInstance().saveMetaData(AppState.getInstance().getMeta());
                }
            }
        } catch (Exception ex) {
            Utils.logWithLevel("e", "toggleNewTags", ex.getMessage());
        }
    }

    /**
     * Only the first category whose id equals the stored id, compared exactly, is copied. With no
     * match, the singleton keeps the values from its previous use.
     */
    public void checkForCatalogueId(ArrayList<CategoryVO> catArray, CatalogueData CatalogueData) {
        for (int i = 0; i < catArray.size(); i++) {
            if (CatalogueData.getId().equals(catArray.get(i).getCategoryId())) {
                setCatalogueData(CatalogueData, catArray.get(i));
                break;
            }
        }
    }

    /**
     * Fields are overwritten one by one without clearing the others, so any field not set here
     * keeps its earlier value.
     */
    public void setCatalogueData(CatalogueData data, CategoryVO catVO) {

        data.setName(catVO.getName());
        data.setImageUrl(catVO.getImageUrl());
        data.setPluginDescription(catVO.getPlugin_description());
        data.setDescription(catVO.getDescription());
        data.setWhatNew(catVO.getWhats_new());
        data.setZipVersionCode(catVO.getZipVersionCode());
        data.setOldZipVersionCode(catVO.getOldZipVersionCode());
        data.setSupportEmail(catVO.getSupportEmail());
        data.setSupportPhone(catVO.getSupportPhone());
        data.setTotalRating(catVO.getTotalRating());
        data.setAverageRating(catVO.getAverageRating());
        data.setMyRating(catVO.getMyRating());
        data.setMyFavourite(catVO.getMyFavorite());
        data.setMyFavourite(catVO.getMyFavorite());

    }

    // Builds the intent that opens a native app through NativeAppConnect.

    private Intent setNativeIntent(final CategoryVO nativeActionVo, final Activity currentActivity) {
        // The icon image preload at 300 by 300 is started on a background executor and not
        // awaited. The returned intent carries the category's designation as schemeUrl and the
        // dronaToNative flag.
        final CategoryVO categoryvo = nativeActionVo;
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                Glide.with(currentActivity).load(categoryvo.getImage_path()).preload(300, 300);
            }
        });
        Intent webViewIntent = new Intent(currentActivity, NativeAppConnect.class);
        webViewIntent.putExtra("schemeUrl", nativeActionVo.getDesignation());
        webViewIntent.putExtra("dronaToNative", true);
        return webViewIntent;
    }

    /**
     * This method is used to send sync_event triggered in android to webview.
     * @param pluginType -> Data type of the request for sync
     * @param type             -> type of the sync operation performed
     * @param jsonEntry -> data of the entry passed along with sync event
     */
    public void sendSyncEvent(final String pluginType, final String type, final String jsonEntry) {
        // The event name is built by plain concatenation with no separator between pluginType and
        // type; for example upload and Complete give dronahq.sync.uploadComplete. Dispatch to the
        // webview is posted to the UI thread, and any exception while posting is ignored.
        String eventName = "dronahq." + "sync." + pluginType + type;
        try {
            final String eventNameFinal = eventName;
            cordova.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    ActionButtonWebview.sendEventToWebview(eventNameFinal, jsonEntry, webView);
                }
            });
        }catch (Exception e) {

        }
    }

    /**
     * This method is used to get app meta data json.
     *
     * @param context -> Context required to get the application data
     * @return json containing application meta data
     */
    private JSONObject getappMeta(Context context) {
        // Each value is read from resources, the AppState meta and the local store. If any read
        // throws, the error is logged and the fields added so far are returned, so callers must
        // accept missing keys.
        JSONObject jsonobjExit = new JSONObject();
        JSONObject brandingJson = new JSONObject();
        try {
            jsonobjExit.put("app_name", context.getResources().getString(R.string.app_name));
            jsonobjExit.put("app_version", context.getResources().getString(R.string.version_name));
            AppVO appVO = AppState.getInstance().getMeta().getApplicationVO();
            brandingJson.put("topbar_text", Utils.decodeUnicodeEscapes(appVO.getTopBarText()));
            brandingJson.put("topbar_logo", appVO.getTopBarIcon());
            jsonobjExit.put("branding", brandingJson);
            jsonobjExit.put("inbox_badge", LocalDataStore.getInstance().countUnclickedNotifications());
            jsonobjExit.put("allow_social", appVO.isAllowSocial());
            jsonobjExit.put("allow_download", appVO.isAllowDownload());
            jsonobjExit.put("allow_profile", appVO.isAllowProfile());
            jsonobjExit.put("header_color", appVO.getHeaderColor());
            jsonobjExit.put("header_style", appVO.getHeaderStyle());
            jsonobjExit.put("statusbar_color", appVO.getStatusbarColor());
            jsonobjExit.put("statusbar_style", appVO.getStatusbarStyle());
            jsonobjExit.put("status_app", appVO.isShowStatusApp());
            jsonobjExit.put("status_app_color", appVO.getStatusAppColor());
            Utils.logWithLevel("e","App Meta Json", jsonobjExit.toString());
        } catch (Exception e) {
            Utils.logException(e, "getMeta", "DronaHq");
        }
        return jsonobjExit;
    }

    /**
     * This method is used to get home screen icons json.
     *
     * @return json containing home screen icons
     */
    private JSONObject getHomeScreenJson() {
        // Order of the result: visible action-array entries first, with each folder view as type
        // FOLDER and an icons array of its visible child categories followed by its visible child
        // actions; then visible top-level categories. An icon counts as hidden only when
        // getIsHidden returns 1, and new_content appears only on category entries.
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonobjExit = new JSONObject();
        CategoryVO icon;
        try {
            for (int i = 0; i < AppState.getInstance().getMeta().getActionarray().size(); i++) {
                JSONObject obj = new JSONObject();
                icon = AppState.getInstance().getMeta().getActionarray().get(i);
                if (icon.getIsHidden() != 1) {
                    if (icon.getDescription().equalsIgnoreCase("folderview")) {
                        obj.put("type", "FOLDER");
                        populateJsonFromCategoryVo(icon, obj);
                        JSONArray jsonArrayFolderIcons = new JSONArray();
                        ArrayList<CategoryVO> catArrVO = AppState.getInstance().getMeta().getActionarray().get(i).getCategoryarray();
                        for (int j = 0; j < catArrVO.size(); j++) {
                            icon = catArrVO.get(j);
                            if (icon.getIsHidden() != 1) {
                                JSONObject folderObj = new JSONObject();
                                folderObj.put("type", icon.getType());
                                populateJsonFromCategoryVo(icon, folderObj);
                                folderObj.put("new_content", icon.isNewCatContent());
                                jsonArrayFolderIcons.put(folderObj);
                            }
                        }
                        ArrayList<CategoryVO> actList = AppState.getInstance().getMeta().getActionarray().get(i).getActionarray();
                        for (int l = 0; l < actList.size(); l++) {
                            icon = actList.get(l);
                            if (icon.getIsHidden() != 1) {
                                JSONObject folderObj = new JSONObject();
                                folderObj.put("type", icon.getType());
                                populateJsonFromCategoryVo(icon, folderObj);
                                jsonArrayFolderIcons.put(folderObj);
                            }
                        }
                        obj.put("icons", jsonArrayFolderIcons);
                    } else {
                        obj.put("type", icon.getType());
                        populateJsonFromCategoryVo(icon, obj);
                    }
                    jsonArray.put(obj);
                }
            }
            for (int k = 0; k < AppState.getInstance().getMeta().getCategoryarray().size(); k++) {
                JSONObject obj = new JSONObject();
                icon = AppState.getInstance().getMeta().getCategoryarray().get(k);
                if (icon.getIsHidden() != 1) {
                    obj.put("type", icon.getType());
                    populateJsonFromCategoryVo(icon, obj);
                    obj.put("new_content", icon.isNewCatContent());
                    jsonArray.put(obj);
                }
            }
            jsonobjExit.put("icons", jsonArray);
            Utils.logWithLevel("e","getHomeScreenJsonReturn", jsonobjExit.toString());
        } catch (Exception ex) {
            Utils.logException(ex, "getHomeScreenJson", "DronaHQ");
        }

        return jsonobjExit;
    }

    /**
     * This method is used to get installed apps json.
     *
     * @return json containing installed apps
     */
    private JSONArray getInstalledMicroAppsJson() {
        // Lists micro apps present on the device with a size above 0. Entries that are hidden or
        // have id 0 are skipped. Inside a folder view only visible localview children count; at
        // top level both localview and internalview count. Folder children are measured with an
        // empty folder id, and top-level apps with their own folder category id.
        JSONObject jsonobjExit;
        JSONArray jsonArray = new JSONArray();
        try {
            for (int i = 0; i < AppState.getInstance().getMeta().getActionarray().size(); i++) {
                jsonobjExit = new JSONObject();
                CategoryVO icon = AppState.getInstance().getMeta().getActionarray().get(i);

                if (icon.getIsHidden() != 1 && !icon.getCategoryId().equals("0")) {
                    //Check for Folder
                    if (icon.getDescription().equalsIgnoreCase("folderview")) {
                        ArrayList<CategoryVO> catArrVO = AppState.getInstance().getMeta().getActionarray().get(i).getActionarray();
                        for (int j = 0; j < catArrVO.size(); j++) {
                            icon = catArrVO.get(j);
                            String microAppType = icon.getDescription();
                            if (microAppType.equalsIgnoreCase("localview") && icon.getIsHidden() != 1 && Utils.isMicroAppInstalled(icon)) {
                                double folderSize = Utils.getMicroAppSize(context, icon, icon.getCategoryId(), "");
                                if (folderSize > 0) {
                                    jsonobjExit = new JSONObject();
                                    populateInstalledAppsJsonFromCategoryVo(icon, jsonobjExit, microAppType, folderSize);
                                    jsonArray.put(jsonobjExit);
                                }
                            }
                        }

                    } else {
                        String microAppType = icon.getDescription();
                        if ((microAppType.equalsIgnoreCase("localview") || microAppType.equalsIgnoreCase("internalview")) && (Utils.isMicroAppInstalled(icon))) {
                            double folderSize = Utils.getMicroAppSize(context, icon, icon.getCategoryId(), icon.getFolderCatId());
                            if (folderSize > 0) {
                                // jsonobjExit was created fresh for this action-array entry at the
                                // top of the loop, so each top-level app gets its own object.
                                populateInstalledAppsJsonFromCategoryVo(icon, jsonobjExit, microAppType, folderSize);
                                jsonArray.put(jsonobjExit);
                            }
                        }
                    }
                }
            }

            Utils.logWithLevel("e","getInstalledMicroAppsJson", jsonArray.toString());
        } catch (Exception ex) {
            Utils.logException(ex, "getInstalledMicroAppsJson", "DronaHQ");
        }
        return jsonArray;
    }

    /**
     * This method is used to populate json from CategoryVo
     * @param categoryVo -> CategoryVO for which json is to be created.
     * @param jsonobject -> json which needs to be populated.
     * @throws JSONException
     */
    private void populateJsonFromCategoryVo(CategoryVO categoryVo, JSONObject jsonobject) throws JSONException {
        // The display order key is spelled dispay_order here, while the installed-apps JSON uses
        // display_order, so scripts must read the spelling of the call they use. is_installed is
        // true only for installed localview apps.
        jsonobject.put("id", categoryVo.getCategoryId());
        jsonobject.put("title", categoryVo.getName());
        jsonobject.put("dispay_order", categoryVo.getDisplayIndex());
        jsonobject.put("icon_img", categoryVo.getImageUrl());
        jsonobject.put("is_new", categoryVo.isNewCategory());
        jsonobject.put("my_fav", categoryVo.getMyFavorite());
        boolean isInstalled = false;
        String appType = categoryVo.getDescription();
        if (Utils.isMicroAppInstalled(categoryVo) && appType.equalsIgnoreCase("localview")) {
            isInstalled = true;
        }
        jsonobject.put("app_type", appType);
        jsonobject.put("is_installed", isInstalled);
    }

    /**
     * This method is used to populate installed apps json from CategoryVo.
     * @param categoryVo -> CategoryVO for which json is to be created.
     * @param jsonobject -> json which needs to be populated.
     * @param appType -> Type of the app
     * @param appSize -> Size of the app
     * @throws JSONException
     */
    private void populateInstalledAppsJsonFromCategoryVo(CategoryVO categoryVo, JSONObject jsonobject, String appType, double appSize) throws JSONException {

        // type repeats the app type passed by the caller next to app_type taken from the category,
        // and app_size is the size the caller computed.
        jsonobject.put("id", categoryVo.getCategoryId());
        jsonobject.put("title", categoryVo.getName());
        jsonobject.put("display_order", categoryVo.getDisplayIndex());
        jsonobject.put("icon_img", categoryVo.getImageUrl());
        jsonobject.put("install_type", categoryVo.getZipDownloadType());
        jsonobject.put("app_type", categoryVo.getDescription());
        jsonobject.put("is_hidden", categoryVo.getIsHidden());
        jsonobject.put("type", appType);
        jsonobject.put("app_size", appSize);

    }

    /**
     * This method is used to get hidden icon json.
     *
     * @return json containing hidden icons
     */
    private JSONObject getHiddenIconsJson() {
        // Counterpart of getHomeScreenJson for entries whose getIsHidden is 1, returned as one
        // flat list. A hidden folder appears as type FOLDER. Children of every folder, hidden or
        // not, are checked one by one and carry folder_id with the parent's id, so a hidden child
        // of a visible folder is still listed.
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonobjExit = new JSONObject();
        CategoryVO icon;
        try {
            for (int i = 0; i < AppState.getInstance().getMeta().getActionarray().size(); i++) {
                JSONObject obj = new JSONObject();
                icon = AppState.getInstance().getMeta().getActionarray().get(i);
                if (icon.getDescription().equalsIgnoreCase("folderview")) {
                    if (icon.getIsHidden() == 1) {
                        obj.put("type", "FOLDER");
                        populateJsonFromCategoryVo(icon, obj);
                        jsonArray.put(obj);
                    }

                    ArrayList<CategoryVO> catArrVO = AppState.getInstance().getMeta().getActionarray().get(i).getCategoryarray();
                    for (int j = 0; j < catArrVO.size(); j++) {
                        icon = catArrVO.get(j);
                        if (icon.getIsHidden() == 1) {
                            JSONObject folderObj = new JSONObject();
                            folderObj.put("type", icon.getType());
                            populateJsonFromCategoryVo(icon, folderObj);
                            folderObj.put("new_content", icon.isNewCatContent());
                            folderObj.put("folder_id", AppState.getInstance().getMeta().getActionarray().get(i).getCategoryId());
                            jsonArray.put(folderObj);
                        }
                    }
                    ArrayList<CategoryVO> actList = AppState.getInstance().getMeta().getActionarray().get(i).getActionarray();
                    for (int l = 0; l < actList.size(); l++) {
                        icon = actList.get(l);
                        if (icon.getIsHidden() == 1) {
                            JSONObject folderObj = new JSONObject();
                            folderObj.put("type", icon.getType());
                            populateJsonFromCategoryVo(icon, folderObj);
                            folderObj.put("folder_id", AppState.getInstance().getMeta().getActionarray().get(i).getCategoryId());
                            jsonArray.put(folderObj);
                        }
                    }

                } else if (icon.getIsHidden() == 1) {
                    obj.put("type", icon.getType());
                    populateJsonFromCategoryVo(icon, obj);
                    jsonArray.put(obj);
                }
            }
            for (int k = 0; k < AppState.getInstance().getMeta().getCategoryarray().size(); k++) {
                JSONObject obj = new JSONObject();
                icon = AppState.getInstance().getMeta().getCategoryarray().get(k);
                if (icon.getIsHidden() == 1) {
                    obj.put("type", icon.getType());
                    populateJsonFromCategoryVo(icon, obj);
                    obj.put("new_content", icon.isNewCatContent());
                    jsonArray.put(obj);
                }
            }
            jsonobjExit.put("icons", jsonArray);
            Utils.logWithLevel("e","getHiddenIconsJsonReturn", jsonobjExit.toString());
        } catch (Exception ex) {
            Utils.logException(ex, "getHiddenIconsJson", "DronaHQ");
        }
        return jsonobjExit;
    }


    /**
     * Set only when getUserProfile registers for the token broadcast. onDestroy unregisters it if
     * it is still set.
     */
    private RefreshTokenReceiver refreshTokenReceiver;

    /**
     * Waits for one actionRefreshTokenApiCalled broadcast, unregisters itself, then sends the user
     * profile to the plugin's current callbackContext. In the catch it also unregisters, so a
     * failed delivery does not leave it registered.
     */
    private class RefreshTokenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if ("actionRefreshTokenApiCalled".equals(intent.getAction())) {
                    Utils.unregisterLocalReceiver(cordova.getActivity(), this);
                    Utils.sendUserProfile(context, callbackContext);
                }
            } catch (Exception e) {
                Utils.unregisterLocalReceiver(cordova.getActivity(), this);
            }
        }
    }

    /**
     * This method is used to get the sub category items of the given category.
     *
     * @param categoryArrayList  -> List of categories
     * @param categoryArrayList2 -> List of categories
     * @param id                 -> Category id of the category, which needs to be expanded
     * @return categories list
     */
    private ArrayList<CategoryVO> fillCategoryList(ArrayList<CategoryVO> categoryArrayList, ArrayList<CategoryVO> categoryArrayList2, String id) {
        // Finds the category by id, ignoring case, clears the second list and fills it with that
        // category's child categories followed by its child actions. The same list object is
        // returned. Without a match, a newly constructed CategoryVO is read in its place.
        CategoryVO categoryVo = new CategoryVO();
        for (int k = 0; k < categoryArrayList.size(); k++) {
            if (categoryArrayList.get(k).getCategoryId().equalsIgnoreCase(id)) {
                categoryVo = categoryArrayList.get(k);
                break;
            }
        }
        categoryArrayList2.clear();
        for (int k = 0; k < categoryVo.getCategoryarray().size(); k++) {
            categoryArrayList2.add(categoryVo.getCategoryarray().get(k));
        }
        for (int k = 0; k < categoryVo.getActionarray().size(); k++) {
            categoryArrayList2.add(categoryVo.getActionarray().get(k));
        }
        return categoryArrayList2;
    }

    /**
     * This method is used to handle exception with help of Utils.
     *
     * @param ex     -> Exception occurred
     * @param action -> Type of the action where exception occurred
     */
    private void handleException(Exception ex, String action) {
        Utils.logException(ex, action, "DronaHQ-Cordova");
    }

    /**
     * This method is used to process multiple sync requests.
     *
     * @param strDataJSON - Arrays of sync requests in form of JSON string.
     * @param callbackContext   - Callback Context for success and error responses.
     * @throws JSONException
     */
    private void fnProcessMultipleRequest(final String strDataJSON, final CallbackContext callbackContext, String microAppId, String envType) throws JSONException {
        // Maps the static processor's result onto replies: a JSONArray of ids is success, an
        // Integer becomes an error with that code, and a String becomes an error with code 2 and
        // that message. Malformed JSON or any other outcome answers code 2.
        try {
            Object objReqProcess = fnProcessMultipleRequest(new JSONArray(strDataJSON), false, microAppId, envType);
            if (objReqProcess instanceof JSONArray) {
                callbackContext.success((JSONArray) objReqProcess);
            } else {
                if (objReqProcess instanceof Integer) {
                    int nErrorCode = (int) objReqProcess;
                    DronaHQ.fnSendErrorCallback(nErrorCode, "Some Error Occured", callbackContext);
                } else if (objReqProcess instanceof String) {
                    String strMessage = (String) objReqProcess;
                    DronaHQ.fnSendErrorCallback(2, strMessage, callbackContext);
                } else {
                    DronaHQ.fnSendErrorCallback(2, "Some Error Occured", callbackContext);
                }
            }
        } catch (Exception e) {
            DronaHQ.fnSendErrorCallback(2, "Some Error Occured", callbackContext);
        }
    }

    /**
     * This method is used to process multiple sync requests.
     *
     * @param saveRequestArr - Arrays of sync requests in form of JSON string.
     * @param isMulti        - Check if multiple requests are into the current array or not.
     */
    public static Object fnProcessMultipleRequest(JSONArray saveRequestArr, boolean isMulti, String microAppId, String envType) {
        // The whole tree is validated first, so nothing is inserted when any element is invalid.
        // Each object is then saved and its id appended; each nested array is processed
        // recursively and its id array appended as one element. For example [A, [B, C]] returns
        // [idA, [idB, idC]]. An insert that returns -1 stops at once with code 7, and rows saved
        // before it remain.
        JSONArray requestIdArray = new JSONArray();
        long requestId = -1;
        String strGroupId = null;

        int nError = fnCheckIfErrorInRequests(saveRequestArr);
        if (nError != 0) {
            return nError;
        }

        for (int i = 0; i < saveRequestArr.length(); i++) {
            if (isMulti) {
                if (i == 0) {
                    // Only nested arrays get a group id. It is drawn once at index 0 as
                    // random_millis_random, and every member is stored with it and with its index
                    // as the order. Top-level items have no group.
                    int nSelfIncRandom = Utils.getRandomNumber(1, 1000);
                    strGroupId = nSelfIncRandom + "_" + System.currentTimeMillis() + "_" + Utils.getRandomNumber(1, 1000);
                }
            }
            Object jsonObjReq = saveRequestArr.opt(i);
            if (jsonObjReq instanceof JSONObject) {
                requestId = fnProcessSingleSyncRequest((JSONObject) jsonObjReq, strGroupId, i, microAppId, envType);
                if (requestId == -1) {
                    return 7;
                }
                requestIdArray.put(requestId);
            } else if (jsonObjReq instanceof JSONArray) {
                // The nested call runs its own validation and group id, so every array level forms
                // its own group.
                Object obj = fnProcessMultipleRequest((JSONArray) jsonObjReq, true, microAppId, envType);
                if (!(obj instanceof JSONArray)) {
                    return obj;
                }
                requestIdArray.put(obj);
            } else {
                return 1;
            }
        }

        return requestIdArray;
    }

    /**
     * This method is used to Check if all the data is valid in all the requests.
     *
     * @param saveRequestArr - Arrays of sync requests in form of JSON string.
     * @return could return success or error code specifying the error
     */
    private static int fnCheckIfErrorInRequests(JSONArray saveRequestArr) {
        // Returns 0 when valid, otherwise an error code: 2 for an element that is neither object
        // nor array, 3 for a missing remote_url, 4 for a missing request_method, 5 for a file
        // larger than 10485760, 6 for a file whose size reads as 0. Size errors only end that
        // object's file loop, so a later element missing remote_url still returns 3 instead of 5.
        // Nested arrays are checked only while no error is pending. Null or empty input counts as
        // valid.
        if (saveRequestArr != null && saveRequestArr.length() > 0) {
            int nError = 0;
            for (int i = 0; i < saveRequestArr.length(); i++) {
                Object jSonOb = saveRequestArr.opt(i);
                if (jSonOb instanceof JSONObject) {
                    JSONObject dt = (JSONObject) jSonOb;
                    if (dt == null) {
                        return 2;
                    }
                    if (!dt.has("remote_url")) {
                        return 3;
                    }
                    if (!dt.has("request_method")) {
                        return 4;
                    }
                    if (dt.has("file_path")) {
                        JSONArray jsonFilePaths = dt.optJSONArray("file_path");
                        if (jsonFilePaths != null && jsonFilePaths.length() > 0) {
                            for (int j = 0; j < jsonFilePaths.length(); j++) {
                                String strFilePath = jsonFilePaths.optString(j);
                                if (strFilePath != null && strFilePath.length() > 0) {
                                    double fileSize = FileUtils2.getFileSize(FileUtils2.stripFilePrefix(strFilePath));
                                    if (fileSize > 10485760) {
                                        nError = 5;
                                        break;
                                    }
                                    if (fileSize == 0) {
                                        nError = 6;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } else if (jSonOb instanceof JSONArray) {
                    if (nError == 0) {
                        nError = fnCheckIfErrorInRequests((JSONArray) jSonOb);
                    }
                } else {
                    return 2;
                }
            }
            return nError;
        }
        return 0;
    }

    /**
     * This method will process a single sync request.
     *
     * @param jsonObject - jsonObject containing details of sync request.
     * @param groupID    - Request id of its parent multiple request.
     * @param index      - Index of current request into the multiple request array.
     * @return returns unique id against this request, -1 in case the request fails to save
     */
    private static long fnProcessSingleSyncRequest(JSONObject jsonObject, String groupID, int index, String microAppId, String envType) {
        // Missing keys default through the opt methods to empty strings, a 0 timeout and a 0 ttl.
        // optString on file_path gives the JSON text of an array, which fnCopyFileToInAppLocation
        // parses and rewrites to the copied locations before saving. Headers are stored only when
        // request_header is an object. The insert id is returned, and -1 means the row was not
        // saved.
        String strData = "";
        String strApiUrl = "";
        String strMethodType = "";
        String strFilePath = "";
        long timeOut = 0;
        strData = jsonObject.optString("data");
        strApiUrl = jsonObject.optString("remote_url");
        strMethodType = jsonObject.optString("request_method");
        strFilePath = jsonObject.optString("file_path");
        JSONObject jsonRequestHeader = jsonObject.optJSONObject("request_header");
        timeOut = jsonObject.optLong("time_out");
        long ttl = jsonObject.optLong("ttl");
        strFilePath = fnCopyFileToInAppLocation(strFilePath, microAppId);

        OfflineSyncVO offlineSyncVO = new OfflineSyncVO();

        offlineSyncVO.setRemoteUrl(strApiUrl);
        offlineSyncVO.setRequestMethod(strMethodType);
        offlineSyncVO.setRequestData(strData);
        offlineSyncVO.setUploadImagePath(strFilePath);

        if (jsonRequestHeader != null) {
            offlineSyncVO.setRequestHeaders(jsonRequestHeader.toString());
        }
        offlineSyncVO.setRequestTimeout(timeOut);

        if (groupID != null && groupID.length() > 0) {
            offlineSyncVO.setGroupId(groupID);
            offlineSyncVO.setOrderIndex(index);
        }
        offlineSyncVO.setTimeToLive(ttl);
        // The request time is the save time in milliseconds. The micro app id and environment type
        // tie the row to its caller for later listing and removal.
        offlineSyncVO.setRequestTime(System.currentTimeMillis());
        offlineSyncVO.setMicroAppId(microAppId);
        offlineSyncVO.setEnvironmentType(envType);

        // The row id returned by the store becomes the request id that JavaScript later uses for
        // details and removal.
        long requestID = LocalDataStore.getInstance().insertOfflineSync(offlineSyncVO);

        return requestID;
    }

    /**
     * This method is used to get all the pending requests for sync.
     *
     * @param callbackContext - Callback Context for success and error responses.
     */
    private void fnGetOfflinePendingSyncData(CallbackContext callbackContext, String microAppId, String envType) {
        // Bound arguments keep the values out of the SQL text. Pending means neither complete nor
        // deleted, within this micro app and environment.
        String selection = "micro_app_id = ? AND is_complete = ? AND is_delete = ? AND env_type = ?";

        String[] selectionArgs = {microAppId, "0", "0", envType};
        ArrayList<OfflineSyncVO> offlineranges = LocalDataStore.getInstance().getOfflineSyncRequests(selection, selectionArgs);

        JSONArray jsonRequestsArray = new JSONArray();
        for (int i = 0; i < offlineranges.size(); i++) {
            JSONObject jsonObjectSingleRequest = fnGetFormattedSyncRequest(offlineranges.get(i));
            jsonRequestsArray.put(jsonObjectSingleRequest);
        }
        callbackContext.success(jsonRequestsArray);
    }

    /**
     * This method is used to get all the auto purge requests for sync.
     *
     * @param callbackContext - Callback Context for success and error responses.
     */
    private void fnGetAutoPurgeSyncData(CallbackContext callbackContext, String microAppId, String envType) {
        // The purge list returns rows flagged as deleted in this micro app and environment,
        // whether or not they completed.
        String selection = "micro_app_id = ? AND is_delete = ? AND env_type = ?";

        String[] selectionArgs = {microAppId, "1", envType};
        ArrayList<OfflineSyncVO> offlineranges = LocalDataStore.getInstance().getOfflineSyncRequests(selection, selectionArgs);

        JSONArray jsonRequestsArray = new JSONArray();
        for (int i = 0; i < offlineranges.size(); i++) {
            JSONObject jsonObjectSingleRequest = fnGetFormattedSyncRequest(offlineranges.get(i));
            jsonRequestsArray.put(jsonObjectSingleRequest);
        }
        callbackContext.success(jsonRequestsArray);
    }

    /**
     * This method is used to format OfflineSyncVO to JSONOject.
     *
     * @param offlineSyncVO - Object from db.
     * @return JSONObject - respectively formatted
     */
    private JSONObject fnGetFormattedSyncRequest(OfflineSyncVO offlineSyncVO) {
        // The stored response file is read and returned only for completed requests with a
        // response path, decoded with the platform default charset; otherwise response is an empty
        // string. A JSONException, for example stored headers that are not valid JSON, leaves the
        // object with only the keys added before it.
        JSONObject dataObject = new JSONObject();
        try {
            dataObject.put("data", offlineSyncVO.getRequestData());
            dataObject.put("remote_url", offlineSyncVO.getRemoteUrl());
            dataObject.put("request_method", offlineSyncVO.getRequestMethod());
            dataObject.put("file_path", offlineSyncVO.getUploadImagePath());

            if (offlineSyncVO.getRequestHeaders() != null && offlineSyncVO.getRequestHeaders().length() > 0) {
                JSONObject jsonobjectRequestHeaders = new JSONObject(offlineSyncVO.getRequestHeaders());
                dataObject.putOpt("request_header", jsonobjectRequestHeaders);
            }
            dataObject.put("time_out", offlineSyncVO.getRequestTimeout());
            dataObject.put("ttl", offlineSyncVO.getTimeToLive());
            dataObject.put("id", offlineSyncVO.getRequestID());
            dataObject.put("is_completed", offlineSyncVO.isComplete());
            dataObject.put("is_delete", offlineSyncVO.isDelete());
            dataObject.put("is_corrupted", offlineSyncVO.isCorrupted());
            String strResponse = "";
            if (offlineSyncVO.isComplete() && offlineSyncVO.getResponsePath() != null && offlineSyncVO.getResponsePath().length() > 0) {
                byte[] responseBytes = FileUtils2.readFile(offlineSyncVO.getResponsePath());
                strResponse = new String(responseBytes);
            }
            dataObject.put("response", strResponse);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dataObject;
    }

    /**
     * Looks up an offline sync request by its id, micro app id and environment type.
     *
     * @param offlineRequestID
     * @return matching entries
     */
    public static ArrayList<OfflineSyncVO> fnGetOfflineSyncRequest(String offlineRequestID, String microAppId, String envType) {

        // Whatever the store returns, including null or an empty list, is returned unchanged, so
        // callers must check for both.
        String selection = "id = ? AND micro_app_id = ? AND env_type = ?";
        String[] selectionArgs = {offlineRequestID, microAppId, envType};
        ArrayList<OfflineSyncVO> offlineRequestEntries = LocalDataStore.getInstance().getOfflineSyncRequests(selection, selectionArgs);
        if (offlineRequestEntries != null) {
            offlineRequestEntries.size();
        }
        return offlineRequestEntries;

    }

    /**
     * This method is used to remove multiple sync data from db.
     *
     * @param callbackContext - Callback Context for success and error responses.
     */
    private void fnRemoveOfflineSyncData(CallbackContext callbackContext, String strIDsJsonArray, String microAppId, String envType) {
        // Each id gets a status at the same position; for example ["5","9"] might answer [1,3]. A
        // malformed id list is logged and answers an empty array. In every case the sync manager
        // is told the micro app changed before the reply.
        JSONArray arrJsonMultiResponse = new JSONArray();
        try {
            if (strIDsJsonArray != null && strIDsJsonArray.length() > 0) {
                JSONArray jArrIDs = new JSONArray(strIDsJsonArray);
                for (int i = 0; i < jArrIDs.length(); i++) {
                    int nSingleStatus = fnRemoveIndividualSyncData(jArrIDs.optString(i), microAppId, envType);
                    arrJsonMultiResponse.put(nSingleStatus);
                }
            }

        } catch (Exception e) {
            Utils.logException(e, "fnRemoveOfflineSyncData", "DronaHQ");
        }
        OfflineSyncManager2.getInstance().onMicroAppUpdated(context, microAppId);
        callbackContext.success(arrJsonMultiResponse);
    }

    /**
     * This method is used to remove an individual sync data from db.
     *
     * @return int -> Remove status of this request.
     */
    private int fnRemoveIndividualSyncData(String strID, String microAppId, String envType) {
        // Status codes: 1 flagged as deleted with its uploaded files removed, 2 empty id or no
        // row, 3 already deleted, 4 row belongs to another micro app or environment (compared
        // ignoring case), 0 an exception. Rows are only flagged and stay in the table, which is
        // why the purge list can still return them.
        try {
            if (strID != null && strID.length() > 0) {
                String selection = "id = ?";
                String[] selectionArgs = {strID};

                ArrayList<OfflineSyncVO> arrOfflineRequests = LocalDataStore.getInstance().getOfflineSyncRequests(selection, selectionArgs);

                if (arrOfflineRequests != null && arrOfflineRequests.size() > 0) {

                    OfflineSyncVO offlineSyncVO = arrOfflineRequests.get(0);
                    String strMicroAppId = offlineSyncVO.getMicroAppId();
                    String strEnvType = offlineSyncVO.getEnvironmentType();
                    // The row is looked up by id alone, so this ownership check is what stops one
                    // micro app from removing another's requests.
                    if (strMicroAppId != null && microAppId != null && microAppId.equalsIgnoreCase(strMicroAppId) && strEnvType.equalsIgnoreCase(envType)) {
                        if (offlineSyncVO.isDelete()) {
                            return 3;
                        }
                        offlineSyncVO.setDelete(true);
                        LocalDataStore.getInstance().updateOfflineSync(offlineSyncVO);
                        OfflineSyncRunnable.deleteUploadedFiles(offlineSyncVO);
                        return 1;
                    }
                    return 4;
                }
                return 2;
            } else {
                return 2;
            }
        } catch (Exception ex) {
            Utils.logException(ex, "fnRemoveIndividualSyncData", "DronaHQ");
        }
        return 0;
    }

    /**
     * This method is used to get details of an individual sync request.
     *
     * @param callbackContext - Callback Context for success and error responses.
     */
    private void fnGetOfflineSyncRequestDetails(CallbackContext callbackContext, String strID, String microAppId, String envType) {
        // An unknown id, a row of another micro app or environment, and a lookup error all answer
        // an empty JSON object rather than an error.
        JSONObject dataObject = new JSONObject();
        try {
            if (strID != null && strID.length() > 0) {
                String selection = "id = ? AND micro_app_id = ? AND env_type = ?";
                String[] selectionArgs = {strID, microAppId, envType};

                ArrayList<OfflineSyncVO> arrOfflineRequests = LocalDataStore.getInstance().getOfflineSyncRequests(selection, selectionArgs);
                if (arrOfflineRequests != null && arrOfflineRequests.size() > 0) {
                    OfflineSyncVO offlineSyncVO = arrOfflineRequests.get(0);
                    dataObject = fnGetFormattedSyncRequest(offlineSyncVO);
                }
            }
        } catch (Exception ex) {
            Utils.logException(ex, "fnGetOfflineSyncRequestDetails", "DronaHQ");
        }
        callbackContext.success(dataObject);
    }

    /**
     * This method copies any given file to inApp Offline sync storage location.
     *
     * @param strFilePath - JSON of array of file paths.
     * @return JSON of array copied new file location.
     */
    private static String fnCopyFileToInAppLocation(String strFilePath, String microAppId) {
        // Expects a JSON array of paths. Each non-empty path is copied to /dhq/OfflineSync/upload
        // in the app files folder under the name microAppId_timestamp_index_name; app 42 at time T
        // copying /x/photo.jpg as index 0 gives 42_T_0_photo.jpg. The batch shares one timestamp
        // and the index keeps names unique within it. A failed copy or a path without / keeps the
        // original path, and empty entries are dropped. Null, empty or non-array input is returned
        // unchanged.
        if (strFilePath != null && strFilePath.length() > 0) {
            try {
                JSONArray jsonArrayFiles = new JSONArray(strFilePath);
                JSONArray copiedOfflineArray = new JSONArray();
                Utils.createDirectory(ApplicationController.getInstance(), "/dhq/OfflineSync");
                Utils.createDirectory(ApplicationController.getInstance(), "/dhq/OfflineSync/upload");
                final long timestamp = System.currentTimeMillis();
                if (jsonArrayFiles.length() > 0) {
                    int lastIndex;
                    for (int i = 0; i < jsonArrayFiles.length(); i++) {
                        String file = jsonArrayFiles.optString(i);
                        if (file != null && file.length() > 0) {
                            lastIndex = file.lastIndexOf("/");
                            if (lastIndex != -1 && lastIndex < file.length()) {
                                String strFileName = file.substring(lastIndex + 1);
                                strFileName = microAppId + "_" + timestamp + "_" + i + "_" + strFileName;
                                String strNewFileLocation = ApplicationController.getInstance().getFilesDir() + "/dhq/OfflineSync/upload/" + strFileName;

                                // The third argument to copyFile is true; on any failure the
                                // original path is kept, so the sync can still try the source
                                // file.
                                if (FileUtils2.copyFile(file, strNewFileLocation, true)) {
                                    copiedOfflineArray.put(strNewFileLocation);
                                } else {
                                    copiedOfflineArray.put(file);
                                }
                            } else {
                                copiedOfflineArray.put(file);
                            }
                        }
                    }
                }
                return copiedOfflineArray.toString();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return strFilePath;
    }

    /**
     * This method is used for setting status bar and header style.
     *
     * @param args -> Arguments required for setting status bar and header style.
     */
    private void setStatusBar(JSONArray args, CallbackContext callbackContext) {
        // The gradient start is argument 1 and the end is argument 2, which falls back to the
        // start colour; both get FF alpha. An empty argument 1 clears the gradient. From M on,
        // argument 3 selects DARK when true and LIGHT otherwise, and the style is applied only
        // when argument 3 is present.
        try {
            String headerStyle = "LIGHT";
            String startingHexColor = "FF" + args.optString(1);
            String endingHexColor = "FF" + args.optString(1);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                if (!args.optString(1).isEmpty()) {
                    if (!args.optString(2).isEmpty()) {
                        endingHexColor = "FF" + args.optString(2);   // Status Bar Gradiant End Color.
                    }

                    if (AppUiUtils.isHexColor(startingHexColor) && AppUiUtils.isHexColor(endingHexColor)) {
                        GradientDrawable gd = new GradientDrawable(
                                GradientDrawable.Orientation.LEFT_RIGHT,
                                new int[]{(int) Long.parseLong(startingHexColor, 16), (int) Long.parseLong(endingHexColor, 16)});
                        gd.setCornerRadius(0f);
                        ((CordovaPageHandler) cordova).setStatusBarGradient(gd);
                    }
                } else {
                    ((CordovaPageHandler) cordova).setStatusBarGradient(null);
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Object headerColor = args.opt(3);
                    if (headerColor != null) {
                        if (Utils.toBoolean(headerColor)) {
                            headerStyle = "DARK";
                        } else {
                            headerStyle = "LIGHT";
                        }
                        AppUiUtils.setStatusBarStyle((Activity) context, headerStyle);
                    }
                }
                callbackContext.success();
            }
        } catch (Exception ex) {
            Utils.logException(ex, "setStatusBarFn", "DronaHQ");
            callbackContext.error(-1);
        }
    }

    /**
     * This method is used for setting bottom bar color.
     *
     * @param args -> Arguments required for setting bottom bar color.
     */
    private void setBottomBar(JSONArray args, CallbackContext callbackContext) {
        // Uses argument 1 with FF alpha, so 000000 becomes FF000000. The reply follows the result
        // of setNavigationBarColor.
        try {
            String headerBgColor = "FF" + args.optString(1);
            boolean success = Utils.setNavigationBarColor((Activity) context, headerBgColor);
            if (success) {
                callbackContext.success();
            } else {
                callbackContext.error(-1);
            }
        } catch (Exception ex) {
            Utils.logException(ex, "setBottomBarFn", "DronaHQ");
            callbackContext.error(-1);
        }
    }

    /**
     * This method handles the backpress if not first screen.
     */
    private void fnProcessExitContainer() {
        // Double-press rule: the first call shows the click-again toast and sets the flag; a
        // second call inside the window calls onBackPressed on the UI thread.
        if (doubleBackToExitPressedOnce) {
            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    ((Activity) context).onBackPressed();
                }
            });
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(context,
                        context.getResources().getString(R.string.click_again_to_exit), Toast.LENGTH_SHORT)
                        .show();
            }
        });

        // The reset is posted to the main looper after 2000 ms, so a call after that starts the
        // cycle again with a new toast.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    /**
     * This method goes to home screen.
     */
    private void gotoHomeScreen() {
        // Picks the custom home screen when AppUiUtils reports it as shown, otherwise
        // HomePackageActivity. CLEAR_TOP with SINGLE_TOP reuses an existing instance and removes
        // the activities above it, and this activity then finishes with a slide-out transition.
        Intent newIntent;
        if (AppUiUtils.isCustomHomeScreenShown(context)) {
            newIntent = new Intent(context, CustomHomeScreenActivity.class);
        } else {
            newIntent = new Intent(context, HomePackageActivity.class);
        }
        newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(newIntent);
        ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        ((Activity) context).finish();
    }


    /**
     * This method is used to check whether environment is available or not.
     *
     * @param microAppID - Micro App id of the micro app.
     * @param newIntent - New intent to be assigned.
     * @param strData - data for which new intent is opened.
     * @return boolean - available or not.
     */
    private boolean isMicroAppOfSameEnvAvailable(String microAppID, Intent newIntent, String strData) {

        // The id openStatusApp is accepted only when the current referrer is empty. Any other id
        // must exist in the meta, and its environment list must contain the referrer, or the
        // referrer must be empty. For example, referrer B with list [A] is rejected, while an
        // empty referrer accepts any app that was found. When accepted, the referrer and the data
        // are added to the intent as extras.
        boolean isMicroAppAvailable = false;

        String currentEnv = AppState.getInstance().getReferrer();

        if (microAppID.equalsIgnoreCase("openStatusApp")) {
            if (currentEnv.equalsIgnoreCase("")) {
                isMicroAppAvailable = true;
                newIntent.putExtra("envOfAlreadyRunningMicroApp", currentEnv);
                newIntent.putExtra("deepLinkingData", strData);
            }
        } else {
            CategoryVO microApp = Utils.findCategoryInMeta(AppState.getInstance().getMeta(), microAppID);
            if (microApp != null) {
                ArrayList<String> lstEnvironments = null;
                try {
                    lstEnvironments = microApp.getEnvList();
                } catch (Exception e) {
                    Utils.logException(e, "gotonextscreen", "");
                }
                if ((lstEnvironments != null && lstEnvironments.contains(currentEnv)) || currentEnv.equalsIgnoreCase("")) {
                    isMicroAppAvailable = true;
                    newIntent.putExtra("envOfAlreadyRunningMicroApp", currentEnv);
                    newIntent.putExtra("deepLinkingData", strData);
                }

            }
        }
        return isMicroAppAvailable;

    }
    /**
     * This method is used to clear up the references and resources on the on destroy of the cordova plugin.
     */
    @Override
    public void onDestroy() {
        // Releases the token receiver, drops the printer and unbinds the custom-tabs service
        // stored by warmUpCustomBrowser, clearing the client so that no later call uses a released
        // binding.
        super.onDestroy();
        if (refreshTokenReceiver != null) {
            Utils.unregisterLocalReceiver(cordova.getActivity(), refreshTokenReceiver);
            refreshTokenReceiver = null;
        }
        if (printer != null) {
            printer = null;
        }
        if (customTabsConnection != null) {
            context.unbindService(customTabsConnection);
            customTabsConnection = null;
            mClient = null;
        }
    }
}
