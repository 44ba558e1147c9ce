/*
 * Serves as a Cordova plugin that the web layer calls by action name. execute switches on the
 * action and reads positional arguments from the JSONArray. It then either answers at once through
 * the CallbackContext, or builds a JSON request and hands it to an ActionResponseHandler that
 * posts it to the server's AppCatalogue.aspx or logbugfeedback.aspx endpoint. The rating,
 * favourite and feedback actions act on the category last stored through
 * BannerScreenFragment.setSelectedCategory, and getAppDetails is where this class stores it. Each
 * execute call overwrites the shared context and _callbackContext fields, which the request
 * builders and addIconToHomescreen use to report failures as the string "0".
 */
package com.cysaro.cordova.dronahq;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.util.Base64;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cysaro.dronalite.Fragments.BannerScreenFragment;
import com.cysaro.dronalite.SplashScreenActivityNew;
import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.FileUtils2;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.BugReportWebviewActivity;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.CatalogueData;
import com.cysaro.dronalite.vo.CategoryVO;
import com.icicipru.iSmartQuotes.R;

import app.storage.AppConfig;
import dhq__.connector.ActionResponseHandler;
import app.db.LocalDataStore;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DronaHQApp extends CordovaPlugin {
    /**
     * Used as the log tag only when a screenshot fails to decode in submitBugFeedbackData;
     * handleException logs under "DronaHQApp-Cordova" instead.
     */
    public static final String TAG = "DronaHQApp";

    /**
     * Holds the callback of the most recent execute call. Helpers that take no callback parameter
     * report errors through it, so a later execute call redirects where their errors go.
     */
    private CallbackContext _callbackContext;
    /**
     * The Cordova activity, reassigned on every execute call. It is used for device id lookups,
     * resources, toasts, the cache directory and shortcut creation.
     */
    private Context context;

    @Override
    public boolean execute(final String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        Utils.logWithLevel("e", "DronaHQApp:",action);
        context = cordova.getActivity();
        _callbackContext = callbackContext;
        switch (action) {
            case "getAppDetails":
                try {
                    // optString yields "" for a missing argument. An absent or empty id therefore
                    // falls back to the id and folder id held by the CatalogueData singleton.
                    String id = args.optString(0);
                    String folderId = args.optString(1);
                    if (id.isEmpty()) {
                        id = CatalogueData.getInstance().getId();
                        folderId = CatalogueData.getInstance().getFolderId();
                    }
                    // getAppDetails also records this id and its category as the current
                    // selection, which the rating, favourite and feedback actions below rely on.
                    callbackContext.success(getAppDetails(id, folderId));
                } catch (Exception ex) {
                    handleException(ex, "getAppDetails", callbackContext);
                }
                break;
            case "setAppRating":
                try {
                    // getInt throws when the argument is missing or not numeric, and that lands in
                    // the catch and gives error "0".
                    int val = args.getInt(0);
                    CategoryVO commonCatVO = BannerScreenFragment.getSelectedCategory();
                    // The payload is built before the local rating is changed. The selected
                    // category then carries the new rating even before the server answers.
                    String jsonStr = getRatePluginAppRequestJson(context, commonCatVO, val);
                    commonCatVO.setMyRating(val);
                    new ActionResponseHandler(context, callbackContext, commonCatVO, "setAppRating", webView).sendRequest(jsonStr,
                            AppConfig.getServerBaseUrl() + "AppCatalogue.aspx", "POST");
                } catch (Exception ex) {
                    handleException(ex, "setAppRating", callbackContext);
                }
                break;
            case "setAppAsFav":
                try {
                    // A value of 1 puts the app in add_icons and 0 puts it in remove_icons. Any
                    // other value, for example 2, sends both arrays empty while still being stored
                    // on the category.
                    int val = args.getInt(0);
                    CategoryVO commonCatVO = BannerScreenFragment.getSelectedCategory();
                    String jsonStr = getSetFavoriteRequestJson(context, commonCatVO, val);
                    commonCatVO.setMyFavorite(val);
                    new ActionResponseHandler(context, callbackContext, commonCatVO, "setAppAsFav", webView).sendRequest(jsonStr,
                            AppConfig.getServerBaseUrl() + "AppCatalogue.aspx", "POST");
                } catch (Exception ex) {
                    handleException(ex, "setAppAsFav", callbackContext);
                }
                break;
            case "getAppFeedbackList":
                try {
                    // Both values are forwarded unchanged as max_feedback_id and max_result_count.
                    int maxFeedbackId = args.getInt(0);
                    int maxResultCount = args.getInt(1);
                    CategoryVO commonCatVO = BannerScreenFragment.getSelectedCategory();
                    String jsonStr = getAppFeedbackRequestJson(context, commonCatVO, maxFeedbackId, maxResultCount);
                    new ActionResponseHandler(context, callbackContext, commonCatVO, "getAppFeedbackList", webView).sendRequest(jsonStr,
                            AppConfig.getServerBaseUrl() + "AppCatalogue.aspx", "POST");
                } catch (Exception ex) {
                    handleException(ex, "getAppFeedbackList", callbackContext);
                }
                break;
            case "setAppFeedback":
                try {
                    // The text and id are required. getString or getInt throws if either is
                    // missing, and that ends in error "0".
                    String feedbackText = args.getString(0);
                    int feedbackId = args.getInt(1);

                    CategoryVO commonCatVO = BannerScreenFragment.getSelectedCategory();
                    String jsonStr = getSetAppFeedbackRequestJson(context, commonCatVO, feedbackText, feedbackId);
                    new ActionResponseHandler(context, callbackContext, commonCatVO, "setAppFeedback", webView).sendRequest(jsonStr,
                            AppConfig.getServerBaseUrl() + "AppCatalogue.aspx", "POST");
                } catch (Exception ex) {
                    handleException(ex, "setAppFeedback", callbackContext);
                }
                break;
            case "addShortcutToHomeScreen":
                String paramPluginId = args.getString(0);
                // The plugin id is looked up in the app meta. A missing category, or one without a
                // category id, answers error "0" without touching any shortcut.
                CategoryVO shortcutCatVO = Utils.findCategoryInMeta(AppState.getInstance().getMeta(), paramPluginId);
                if(shortcutCatVO!=null && shortcutCatVO.getCategoryId()!= null && !shortcutCatVO.getCategoryId().isEmpty()){
                    // Any error raised inside goes through _callbackContext, which here is this
                    // same callbackContext because it was assigned at the top of this call.
                    addIconToHomescreen(shortcutCatVO);
                    // A failed icon load has already reported error "0". Otherwise success is
                    // reported, whether or not the launcher supports the shortcut request.
                    if (callbackContext.isFinished()) {
                        break;
                    }
                    callbackContext.success();
                    // Below Android O the shortcut is added by a launcher broadcast that gives no
                    // visible feedback, so a toast confirms it. On O and later the pin request
                    // shows its own system confirmation.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        String message = "Shortcut to " + shortcutCatVO.getName() + " added on Home screen.";
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                } else{
                    callbackContext.error("0");
                }
                break;
            case "openBugFeedbackScreen":
                try {
                    String appList = "";
                    // Defaults of "0" and "c" apply when the current activity carries no category.
                    // With a category, district_id takes the category id, appList takes its zip
                    // version code and zone_id becomes "p".
                    String district_id = "0";
                    String zone_id="c";
                    if(context instanceof  AbstractAppPauseActivity){
                        CategoryVO categoryVO = Utils.getCategoryFromActivity((AbstractAppPauseActivity)context);
                        if(categoryVO!=null){
                            district_id = categoryVO.getCategoryId();
                            appList = categoryVO.getZipVersionCode();
                            zone_id = "p";
                        }
                    }
                    String type = args.getString(0);
                    String title = args.getString(1);
                    String description = args.getString(2);
                    // No screenshot is passed when the bug report screen is opened from this
                    // action. The environment argument is the fixed string "prod".
                    String screenshotBase64 = "";
                    BugReportWebviewActivity.startBugReport(context, type, title, description, screenshotBase64, zone_id, district_id, "prod", appList);
                    callbackContext.success();
                } catch (Exception ex) {
                    // Failures here are logged and reported as error "0".
                    handleException(ex, "openBugFeedbackScreen", callbackContext);
                }
                break;
            case "getBugFeedbackScreenDetails":
                String deviceDetails = "";
                // Outside BugReportWebviewActivity the callback receives an empty string rather
                // than an error.
                if (context instanceof BugReportWebviewActivity) {
                    deviceDetails = ((BugReportWebviewActivity)context).buildBugJson();
                }
                callbackContext.success(deviceDetails);
                break;
            case "submitBugFeedbackData":
                // The first four arguments are required and throw if missing. The last four use
                // optString and default to "".
                String type = args.getString(0);
                String title = args.getString(1);
                String description = args.getString(2);
                String screenshotBase64 = args.getString(3);
                String bug_url = args.optString(4);
                String bug_from = args.optString(5);
                String plugin_evn = args.optString(6);
                String plugin_version = args.optString(7);
                JSONObject jsonLog = new JSONObject();
                jsonLog.put("type", type);
                jsonLog.put("title", title);
                jsonLog.put("description", description);
                String deviceId = AppState.getInstance().getDeviceId(context);
                String uid = LocalDataStore.getInstance().getUserId(deviceId);
                // Free space is the sum of internal and external free space after each is
                // converted to megabytes. For example, values of 1200 and 800 give "2000".
                String freeMemory=String.valueOf(Utils.bytesToMegabytes(Utils.getInternalFreeSpace()) + Utils.bytesToMegabytes(Utils.getExternalFreeSpace()));
                jsonLog.put("device_model", Utils.getDeviceModel());
                jsonLog.put("device_name", Build.DEVICE);
                jsonLog.put("device_id", deviceId);
                jsonLog.put("device_type", "Android");
                jsonLog.put("app_name", context.getResources().getString(R.string.app_name));
                jsonLog.put("app_version", context.getResources().getString(R.string.version_name));
                jsonLog.put("os_version", Utils.getOsVersion());
                String manufacturer = Build.MANUFACTURER;
                jsonLog.put("model", Utils.getDeviceModel() + " " + manufacturer);
                jsonLog.put("free_memory", freeMemory);
                // Measures only the dhq directory under the configured external storage directory.
                jsonLog.put("used_by_app", Utils.bytesToMegabytes(Utils.getDirectorySize(new File(AppConfig.externalStorageDir + "/dhq"))));
                // The rooted check is sent as 1 or 0 rather than as a boolean.
                jsonLog.put("is_rooted", (Utils.isDeviceRooted(context) ? 1 : 0));
                jsonLog.put("image_file_ext", "png");
                // The JSON keys differ from the argument names: bug_from is sent as source_type
                // and bug_url as icon_id.
                jsonLog.put("source_type",bug_from);
                jsonLog.put("icon_id",bug_url);
                jsonLog.put("plugin_evn",plugin_evn);
                jsonLog.put("plugin_version",plugin_version);
                byte[] imageBytes=null;
                File screenshotImageFile=null;
                if(screenshotBase64!= null && screenshotBase64.length()>0) {
                    try {
                        // Only a data URL with the PNG prefix and a non-empty payload is decoded.
                        // Any other format leaves imageBytes null, and a decoding exception is
                        // logged and treated the same way.
                        if (screenshotBase64.startsWith("data:image/png;base64,") && screenshotBase64.length() > "data:image/png;base64,".length()) {
                            imageBytes = Base64.decode(screenshotBase64.substring("data:image/png;base64,".length()), Base64.DEFAULT);
                        }
                    } catch (Exception ex) {
                        Utils.logException(ex, "submitBugFeedbackData", TAG);
                    }
                    // The decoded image goes to a fixed file name in the app cache directory.
                    screenshotImageFile = new File(context.getCacheDir(), "screenshot");
                    String fileName = screenshotImageFile.getAbsolutePath();
                    // If nothing was decoded or the write failed, both values are cleared so the
                    // report falls through to the plain JSON post.
                    if (imageBytes == null || !FileUtils2.writeFileBytes(fileName, imageBytes, true)) {
                        screenshotImageFile = null;
                        imageBytes = null;
                    }
                }

                // With a screenshot the report is uploaded as a file, otherwise it is posted as JSON
                if (screenshotImageFile != null) {
                    // The upload runs on the thread executing this action, and its return value is
                    // passed straight to success. The cached file is deleted only after the upload
                    // call returns.
                    callbackContext.success(Utils.uploadFile(AppConfig.getServerBaseUrl() + "logbugfeedback.aspx",context,screenshotImageFile,"png","image",jsonLog));
                    screenshotImageFile.delete();
                } else {
                    // uid and channel_id are added only on this path; the file upload sends
                    // jsonLog without them.
                    jsonLog.put("uid", uid);
                    jsonLog.put("channel_id", LocalDataStore.getInstance().getChannelId(deviceId, context));
                    String jsonStr = jsonLog.toString();
                    // A new empty CategoryVO fills the handler's category parameter, since a bug
                    // report belongs to no app.
                    CategoryVO tempCatVO = new CategoryVO();
                    new ActionResponseHandler(context, callbackContext, tempCatVO, action, webView).sendRequest(jsonStr,
                            AppConfig.getServerBaseUrl() + "logbugfeedback.aspx", "POST");
                }
                break;
            case "getEnvironmentDetails":
                // Returns the server base URL, letting the web layer see which server the app is
                // pointed at.
                callbackContext.success(AppConfig.getServerBaseUrl());
                break;
            default:
                return false;
        }
        return true;

    }

    /**
     * Loads the category image through Glide as a 100 by 100 bitmap and blocks on get() until it
     * is ready. An interrupted or failed load leaves bitmap null, which leads to a toast and error
     * "0"; execute detects that case with isFinished. Utils.showHomePackageDialog runs before the
     * null check, whether or not the image loaded.
     */
    private void addIconToHomescreen(CategoryVO categoryVO) {
        Bitmap bitmap = null;
        try {
            bitmap = (Bitmap) Glide.with(context)
                    .load(categoryVO.getImageUrl())
                    .asBitmap()
                    .placeholder(R.drawable.notification_icon)
                    .into(100, 100)
                    .get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        Utils.showHomePackageDialog(context);

        if (bitmap != null) {
            // On O and later the shortcut is pinned through ShortcutManager. When the launcher
            // does not support pin requests, nothing is added and no error is reported.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ShortcutManager shortcutManager = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                    shortcutManager = context.getSystemService(ShortcutManager.class);
                }
                if (shortcutManager != null && shortcutManager.isRequestPinShortcutSupported()) {
                    Icon icon = Icon.createWithBitmap(bitmap);
                    // The shortcut reopens SplashScreenActivityNew with the shortcut_open_microapp
                    // action and the category id as an extra. NEW_TASK is needed because the
                    // launcher starts it outside any existing task of the app.
                    Intent intent = new Intent(context, SplashScreenActivityNew.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setAction("shortcut_open_microapp");

                    intent.putExtra("shortcut_app_id", categoryVO.getCategoryId());
                    intent.putExtra("shortcut_click", true);

                    ShortcutInfo pinShortcutInfo =
                            new ShortcutInfo.Builder(context, categoryVO.getCategoryId() + "icon")
                                    .setIcon(icon)
                                    .setIntent(intent)
                                    .setShortLabel(categoryVO.getName())
                                    .build();

                    // The result intent from createShortcutResultIntent is wrapped in a broadcast
                    // PendingIntent with request code 0, and the system fires it once the user
                    // pins the shortcut.
                    Intent pinnedShortcutCallbackIntent = shortcutManager.createShortcutResultIntent(pinShortcutInfo);
                    PendingIntent pinnedShortcutCallback =
                            PendingIntent.getBroadcast(context, /* request code */ 0,
                                    pinnedShortcutCallbackIntent, /* flags */ 0);
                    shortcutManager.requestPinShortcut(pinShortcutInfo,
                            pinnedShortcutCallback.getIntentSender());
                }

            } else {
                // Before O the older INSTALL_SHORTCUT broadcast is used, carrying the same target
                // intent, name and bitmap icon as extras.
                Intent shortcutIntent = new Intent(context, SplashScreenActivityNew.class);
                shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                shortcutIntent.setAction("shortcut_open_microapp");

                shortcutIntent.putExtra("shortcut_app_id", categoryVO.getCategoryId());
                shortcutIntent.putExtra("shortcut_click", true);

                Intent addIntent = new Intent();
                addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, categoryVO.getName());

                if (bitmap != null) {
                    addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
                } else {
                    addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                            Intent.ShortcutIconResource.fromContext(context, R.drawable.appicon));
                }
                addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                context.sendBroadcast(addIntent);
            }
        } else {
            // A null bitmap is taken to mean the image could not be fetched, and the caller
            // receives error "0".
            Toast.makeText(context, "Unable to add shortcut in offline mode", Toast.LENGTH_SHORT).show();
            _callbackContext.error("0");
        }

    }
    /**
     * Builds {"type":"setFavIcon","data":{uid, add_icons, remove_icons}}. The category type is
     * mapped case-insensitively, "action_button" to "a" and "category" to "c", and any other type
     * is sent unchanged. A null type leaves the key out. On an exception the error is reported
     * through _callbackContext and the partly filled JSON is still returned.
     */
    private String getSetFavoriteRequestJson(Context activity, CategoryVO commonCatVO, int setFromLocalObj) {
        JSONObject jsonObject = new JSONObject();
        JSONObject jsondataObj = new JSONObject();
        try {
            String did = AppState.getInstance().getDeviceId(activity);
            LocalDataStore localObj = LocalDataStore.getInstance();
            String uid = localObj.getUserId(did);
            jsondataObj.put("uid", uid);

            JSONArray arrayJSONArrayAdd = new JSONArray();
            JSONArray arrayJSONArrayDel = new JSONArray();
            JSONObject cat = new JSONObject();
            cat.put("id", commonCatVO.getCategoryId());
            if (commonCatVO.getType() != null) {
                if (commonCatVO.getType().equalsIgnoreCase("action_button"))
                    cat.put("type", "a");
                else if (commonCatVO.getType().equalsIgnoreCase("category"))
                    cat.put("type", "c");
                else
                    cat.put("type", commonCatVO.getType());
            }
            // For example, a value of 1 with category "42" of type "category" gives add_icons
            // [{"id":"42","type":"c"}] and an empty remove_icons.
            if (setFromLocalObj == 1) {
                arrayJSONArrayAdd.put(cat);
            } else if (setFromLocalObj == 0) {
                arrayJSONArrayDel.put(cat);
            }
            jsondataObj.put("add_icons", arrayJSONArrayAdd);
            jsondataObj.put("remove_icons", arrayJSONArrayDel);
            jsonObject.put("type", "setFavIcon");
            jsonObject.put("data", jsondataObj);

            Utils.logWithLevel("e", "Json Onject", jsonObject.toString());
        } catch (Exception ex) {
            handleException(ex, "getSetFavoriteRequestJson", _callbackContext);
        }
        return jsonObject.toString();
    }

    /**
     * Builds a setAppFeedback request with the user id, icon id and type, the category's zip
     * version as app_version, and the feedback text and id. The type mapping and error handling
     * are the same as for the favourite request.
     */
    private String getSetAppFeedbackRequestJson(Context activity, CategoryVO commonCatVO, String feedbackText, int feedbackId) {
        JSONObject jsonObject = new JSONObject();
        JSONObject jsondataObj = new JSONObject();
        try {
            String did = AppState.getInstance().getDeviceId(activity);
            LocalDataStore localObj = LocalDataStore.getInstance();
            String uid = localObj.getUserId(did);
            jsondataObj.put("uid", uid);

            jsondataObj.put("icon_id", commonCatVO.getCategoryId());
            if (commonCatVO.getType() != null) {
                if (commonCatVO.getType().equalsIgnoreCase("action_button"))
                    jsondataObj.put("icon_type", "a");
                else if (commonCatVO.getType().equalsIgnoreCase("category"))
                    jsondataObj.put("icon_type", "c");
                else
                    jsondataObj.put("icon_type", commonCatVO.getType());
            }
            jsondataObj.put("app_version", commonCatVO.getZipVersionCode());
            jsondataObj.put("feedback_text", feedbackText);
            jsondataObj.put("feedback_id", feedbackId);
            jsonObject.put("type", "setAppFeedback");
            jsonObject.put("data", jsondataObj);

            Utils.logWithLevel("e", "Json Onject", jsonObject.toString());
        } catch (Exception ex) {
            handleException(ex, "getSetAppFeedbackRequestJson", _callbackContext);
        }
        return jsonObject.toString();
    }

    /**
     * Builds a getAppFeedback request that pages the feedback list using the given max feedback id
     * and result count. The icon type is mapped the same way as in the other request builders.
     */
    private String getAppFeedbackRequestJson(Context activity, CategoryVO commonCatVO, int feedbackId, int resultCount) {
        JSONObject jsonObject = new JSONObject();
        JSONObject jsondataObj = new JSONObject();
        try {
            String did = AppState.getInstance().getDeviceId(activity);
            LocalDataStore localObj = LocalDataStore.getInstance();
            String uid = localObj.getUserId(did);
            jsondataObj.put("uid", uid);

            jsondataObj.put("icon_id", commonCatVO.getCategoryId());
            if (commonCatVO.getType() != null) {
                if (commonCatVO.getType().equalsIgnoreCase("action_button"))
                    jsondataObj.put("icon_type", "a");
                else if (commonCatVO.getType().equalsIgnoreCase("category"))
                    jsondataObj.put("icon_type", "c");
                else
                    jsondataObj.put("icon_type", commonCatVO.getType());
            }
            jsondataObj.put("max_feedback_id", feedbackId);
            jsondataObj.put("max_result_count", resultCount);
            jsonObject.put("type", "getAppFeedback");
            jsonObject.put("data", jsondataObj);

            Utils.logWithLevel("e", "Json Onject", jsonObject.toString());
        } catch (Exception ex) {
            handleException(ex, "getAppFeedbackRequestJson", _callbackContext);
        }
        return jsonObject.toString();
    }

    /**
     * Unlike the other builders, uid and icon_id are parsed to integers here. A non-numeric value
     * throws NumberFormatException, which is caught and reported as error "0". The rating is sent
     * as a string, so 4 becomes "4".
     */
    private String getRatePluginAppRequestJson(Context activity, CategoryVO catVO, int rating) {
        JSONObject jsonObject = new JSONObject();
        JSONObject jsondataObj = new JSONObject();
        try {
            String did = AppState.getInstance().getDeviceId(activity);
            LocalDataStore localObj = LocalDataStore.getInstance();
            String uid = localObj.getUserId(did);
            jsondataObj.put("uid", Integer.parseInt(uid));
            jsondataObj.put("icon_id", Integer.parseInt(catVO.getCategoryId()));
            if (catVO.getType() != null) {
                if (catVO.getType().equalsIgnoreCase("action_button"))
                    jsondataObj.put("icon_type", "a");
                else if (catVO.getType().equalsIgnoreCase("category"))
                    jsondataObj.put("icon_type", "c");
                else
                    jsondataObj.put("icon_type", catVO.getType());
            }
            jsondataObj.put("app_version", catVO.getZipVersionCode());
            jsondataObj.put("rating", String.valueOf(rating));

            jsonObject.put("type", "ratePluginApp");
            jsonObject.put("data", jsondataObj);
            Utils.logWithLevel("e", "Json Onject", jsonObject.toString());
        } catch (Exception ex) {
            handleException(ex, "getRatePluginAppRequestJson", _callbackContext);
        }
        return jsonObject.toString();
    }

    /**
     * Reports error "0" to the given callback first, then logs the exception with the calling
     * method's name.
     */
    private void handleException(Exception ex, String methodName, CallbackContext callbackContext){
        callbackContext.error("0");
        Utils.logException(ex, methodName, "DronaHQApp-Cordova");
    }

    /**
     * Stores the id in CatalogueData and the found category as the selected category before
     * building the reply. Base fields come from the category itself. For descriptions other than
     * webview or nativeview, the first present of the prod, beta and dev detail sets overrides the
     * versions, size and release date. For example, prod details with downloadZip true, an old
     * version "3" and a zip version "4" give current_version "3" and new_version "4".
     */
    private JSONObject getAppDetails(String id, String folderId) {

        CatalogueData.getInstance().setId(id);
        ArrayList<CategoryVO> arrCatVO = AppState.getInstance().getMeta().getCategoryarray();
        CategoryVO catVO = Utils.findCategoryInMeta(arrCatVO, id);


        BannerScreenFragment.setSelectedCategory(catVO);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("app_name", catVO.getName());
            jsonObject.put("app_image_url", catVO.getImageUrl());
            jsonObject.put("app_description", catVO.getPlugin_description());
            jsonObject.put("whats_new", catVO.getWhats_new());
            jsonObject.put("new_version", catVO.getZipVersionCode());
            jsonObject.put("package_size", catVO.getZipSize());
            jsonObject.put("release_date", catVO.getCat_modify_date());
            // For webview and nativeview entries, current_version always equals the new version.
            if (catVO.getDescription().equalsIgnoreCase("webview") || catVO.getDescription().equalsIgnoreCase("nativeview")) {
                jsonObject.put("current_version", catVO.getZipVersionCode());
            }else{
                if(catVO.getProdDetailsVO()!= null){
                    if(catVO.getProdDetailsVO().isDownloadZip()) {
                        // An empty old version counts as absent, so current_version falls back to
                        // the zip version.
                        if(catVO.getProdDetailsVO().getOldZipVersionCode() != null && !catVO.getProdDetailsVO().getOldZipVersionCode().isEmpty()) {
                            jsonObject.put("current_version", catVO.getProdDetailsVO().getOldZipVersionCode());
                        }else{
                            jsonObject.put("current_version", catVO.getProdDetailsVO().getZipVersionCode());
                        }
                    }else {
                        jsonObject.put("current_version", catVO.getProdDetailsVO().getZipVersionCode());
                    }
                    jsonObject.put("new_version", catVO.getProdDetailsVO().getZipVersionCode());
                    jsonObject.put("package_size", catVO.getProdDetailsVO().getZipSize());
                    jsonObject.put("release_date", catVO.getProdDetailsVO().getCat_modify_date());
                } else if(catVO.getBetaDetailsVO()!= null){
                    if(catVO.getBetaDetailsVO().isDownloadZip()) {
                        if(catVO.getBetaDetailsVO().getOldZipVersionCode() != null && !catVO.getBetaDetailsVO().getOldZipVersionCode().isEmpty()) {
                            jsonObject.put("current_version", catVO.getBetaDetailsVO().getOldZipVersionCode());
                        }else{
                            jsonObject.put("current_version", catVO.getBetaDetailsVO().getZipVersionCode());
                        }
                    }else {
                        jsonObject.put("current_version", catVO.getBetaDetailsVO().getZipVersionCode());
                    }
                    jsonObject.put("new_version", catVO.getBetaDetailsVO().getZipVersionCode());
                    jsonObject.put("package_size", catVO.getBetaDetailsVO().getZipSize());
                    jsonObject.put("release_date", catVO.getBetaDetailsVO().getCat_modify_date());
                }else if(catVO.getDevDetailsVO()!= null){
                    if(catVO.getDevDetailsVO().isDownloadZip()) {
                        if(catVO.getDevDetailsVO().getOldZipVersionCode() != null && !catVO.getDevDetailsVO().getOldZipVersionCode().isEmpty()) {
                            jsonObject.put("current_version", catVO.getDevDetailsVO().getOldZipVersionCode());
                        }else{
                            jsonObject.put("current_version", catVO.getDevDetailsVO().getZipVersionCode());
                        }
                    }else {
                        jsonObject.put("current_version", catVO.getDevDetailsVO().getZipVersionCode());
                    }
                    jsonObject.put("new_version", catVO.getDevDetailsVO().getZipVersionCode());
                    jsonObject.put("package_size", catVO.getDevDetailsVO().getZipSize());
                    jsonObject.put("release_date", catVO.getDevDetailsVO().getCat_modify_date());
                }else if(catVO.isDownloadZip()){
                    if(catVO.getOldZipVersionCode() != null && !catVO.getOldZipVersionCode().isEmpty()) {
                        jsonObject.put("current_version", catVO.getOldZipVersionCode());
                    }else{
                        jsonObject.put("current_version", catVO.getZipVersionCode());
                    }
                }else {
                    jsonObject.put("current_version", catVO.getZipVersionCode());
                }
            }
            // my_rating and is_fav read the values that setAppRating and setAppAsFav write onto
            // the selected category.
            jsonObject.put("support_phone", catVO.getSupportPhone());
            jsonObject.put("support_email", catVO.getSupportEmail());
            jsonObject.put("average_rating", catVO.getAverageRating());
            jsonObject.put("total_rating", catVO.getTotalRating());
            jsonObject.put("my_rating", catVO.getMyRating());
            jsonObject.put("is_fav", catVO.getMyFavorite());
        } catch (Exception ex) {
            handleException(ex, "getAppDetails", _callbackContext);
        }
        return jsonObject;
    }

    /**
     * Looks up an entry by id, searching first the action and category arrays of the folder whose
     * id matches folder_id, and then the top-level list.
     */
    private CategoryVO getAppCatVo(ArrayList<CategoryVO> arrCatVO, String id, String folder_id) {

        // A null or empty folder id skips the folder search entirely.
        if (folder_id != null && !folder_id.isEmpty()) {
            int t;
            ArrayList<CategoryVO> tempCatVOList = new ArrayList<>();
            for (t = 0; t < arrCatVO.size(); t++) {
                if(folder_id.equals(arrCatVO.get(t).getCategoryId())) {
                    tempCatVOList.addAll(arrCatVO.get(t).getActionarray());
                    tempCatVOList.addAll(arrCatVO.get(t).getCategoryarray());
                }
            }
            // For example, with folder "7" holding an action with id "12", the call returns that
            // action even if no top-level entry has id "12".
            for (t = 0; t < tempCatVOList.size(); t++) {
                if(id.equals(tempCatVOList.get(t).getCategoryId()))
                    return tempCatVOList.get(t);

            }
        }
        for (int i = 0; i < arrCatVO.size(); i++) {
            if (id.equals(arrCatVO.get(i).getCategoryId()))
                return arrCatVO.get(i);

        }
        // Returns a new empty CategoryVO instead of null when nothing matches, so callers get an
        // object with no category id.
        return new CategoryVO();
    }

}
