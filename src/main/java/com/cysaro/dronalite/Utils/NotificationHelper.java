package com.cysaro.dronalite.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.RemoteInput;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.db.EncryptedDbHelper;
import app.db.LocalDataStore;
import app.helpers.ClickBinder;
import com.bumptech.glide.Glide;
import com.cysaro.dronalite.NotificationPrefs;
import com.cysaro.dronalite.SplashScreenActivityNew;
import com.cysaro.dronalite.activities.ActionButtonWebview;
import com.cysaro.dronalite.activities.DialogThemeActivity;
import com.cysaro.dronalite.activities.DialogThemeNotificationActionActivity;
import com.cysaro.dronalite.activities.ListActivity;
import com.cysaro.dronalite.services.NotificationActionInvokerService;
import com.cysaro.dronalite.vo.DataVO;
import com.icicipru.iSmartQuotes.R;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Notification display helpers: push notifications with action buttons, downloaded zip
 * notifications, grouped status-bar notifications, in-app dialogs and launcher badges.
 */
public class NotificationHelper {

    // ============================================================
    // showPushNotification
    // ============================================================

    /**
     * Shows a push notification built from the given extras; imgUrl, when set, is used for a big picture.
     */
    public static void showPushNotification(Context context, Bundle extras, String imgUrl) {
        Utils.logWithLevel("i", "Start", "notification");


        // Every field starts as an empty string, but each extras lookup below stores null when its
        // key is missing, so later checks use TextUtils.isEmpty or put the constant first in
        // equals calls.
        String message = "", cid = "", redirectTo = "", hiddenPayload = "", nId = "";
        String actionArrayString = "";
        // The count is taken before this message is inserted as pending below; the same value
        // becomes the builder's number, the intent's numberOfNotifications extra and the launcher
        // badge count.
        int numberOfNotifications = LocalDataStore.getInstance().countUnclickedNotifications();

        final SharedPreferences notificationSettingInfoPref = context.getSharedPreferences("notification_setting_info_pref", Context.MODE_PRIVATE);
        // The stored preference picks between the two setDefaults combinations further down.
        boolean sound = Utils.isSoundRequired(notificationSettingInfoPref);

        if (extras != null) {

            // Each value is cast straight to String; a non-String value under any key throws
            // ClassCastException, which the catch logs, leaving the later fields at their previous
            // values.
            try {
                message = (String) extras.get("payload");
                cid = (String) extras.get("cid");
                redirectTo = (String) extras.get("redirectTo");
                hiddenPayload = (String) extras.get("hidden_payload");
                nId = (String) extras.get("noti_id");

                actionArrayString = (String) extras.get("action_data_array");

                // Reached only when all six casts succeed, so a failed cast leaves this static
                // counter unchanged.
                ListActivity.lastCount++;
            } catch (Exception e) {
                Utils.logException(e, "displayPushNotification", "Utils");
            }

        }
        // Work goes on when there is a payload or a title; with neither, the method returns
        // without posting anything. EncryptedDbHelper.getInstance is called before LocalDataStore
        // is used, and its result is not kept.
        if (message != null || extras.get("title") != null) {
            EncryptedDbHelper.getInstance(context);
        } else {
            return;
        }

        // A message is stored as pending when cid is non-empty and not "0", or when cid is "0" and
        // redirectTo is exactly "openStatusApp"; for example cid "0" with an empty redirectTo
        // stores nothing.
        if (!TextUtils.isEmpty(cid) && !cid.equalsIgnoreCase("0")) {
            LocalDataStore.getInstance().insertPendingNotification(message);
        } else if ("0".equalsIgnoreCase(cid) && !TextUtils.isEmpty(redirectTo) && "openStatusApp".equals(redirectTo)) {
            LocalDataStore.getInstance().insertPendingNotification(message);
        }


        // Notifications built here go on channel "111"; the download and grouped notifications use
        // "112".
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "111");

        // The title extra, when present, is the content title; otherwise the app name is shown.
        if (extras.get("title") != null) {
            builder.setContentTitle((CharSequence) extras.getString("title"));
        } else {
            builder.setContentTitle((CharSequence) context.getString(R.string.app_name));
        }

        if (extras.get("subtitle") != null) {
            builder.setSubText(extras.getString("subtitle"));
        }
        if (extras.get("payload") != null) {
            builder.setContentText(extras.getString("payload"));
        }
        builder.setTicker(message + " !");

        // Devices at API 23 or later get notification_icon as the small icon, older ones get
        // iconbw.
        int sdk = Utils.getSdkVersion();
        if (sdk >= 23) {
            builder.setSmallIcon(R.drawable.notification_icon);
        } else {
            builder.setSmallIcon(R.drawable.iconbw);
        }

        try {
            // Glide's get() blocks the calling thread until the 100 by 100 bitmap is loaded; an
            // interrupted or failed load prints the stack trace and the notification goes out
            // without a large icon.
            if (extras.get("iconSmall") != null && !ValidationUtils.isBlank("" + extras.get("iconSmall"))) {
                Bitmap mBitmap = Glide.with(context)
                        .load("" + extras.get("iconSmall"))
                        .asBitmap().into(100, 100)
                        .get();
                builder.setLargeIcon(mBitmap);
            }
        } catch (final InterruptedException e) {
            e.printStackTrace();
        } catch (final ExecutionException e) {
            e.printStackTrace();
        }

        // By the platform constants, 5 is DEFAULT_SOUND plus DEFAULT_LIGHTS and 6 is
        // DEFAULT_VIBRATE plus DEFAULT_LIGHTS, so the preference chooses sound or vibration and
        // lights stay on in both cases.
        if (sound) {
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            builder.setDefaults(5);
        } else {
            builder.setDefaults(6);
        }

        builder.setNumber(numberOfNotifications);

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle(context.getString(R.string.app_name));

        // Big text style is chosen only when imgUrl is null or empty and iconLarge is missing or
        // blank; for example an empty imgUrl with a set iconLarge takes the big picture branch.
        if ((imgUrl == null || imgUrl.equals("")) && (extras.get("iconLarge") == null || ValidationUtils.isBlank((String) extras.get("iconLarge")))) {
            try {
                // Any exception while styling is logged and the builder keeps its default style.
                NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
                if (extras.get("title") != null) {
                    bigText.setBigContentTitle(extras.getString("title"));
                } else {
                    bigText.setBigContentTitle(context.getString(R.string.app_name));
                }
                if (extras.get("payload") != null) {
                    bigText.bigText(extras.getString("payload"));
                }
                builder.setStyle(bigText);
            } catch (Exception e) {
                Utils.logException(e, "", "");
            }
        } else {
            try {
                Bitmap bitmap = null;
                // A non-blank imgUrl takes precedence over iconLarge and is fetched directly over
                // the network on the calling thread; the stream is closed in finally even when
                // decoding throws.
                if (imgUrl != null && !ValidationUtils.isBlank(imgUrl)) {
                    URL url = new URL(imgUrl);
                    // The cast assumes getContent returns a stream; any exception from fetching or
                    // decoding lands in the catch below and no big picture style is set.
                    InputStream in = (InputStream) url.getContent();
                    try {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                } else {
                    // Without imgUrl the iconLarge extra is loaded through Glide at 100 by 100,
                    // blocking like the small icon load.
                    bitmap = Glide.with(context)
                            .load("" + extras.get("iconLarge"))
                            .asBitmap().into(100, 100)
                            .get();
                }
                NotificationCompat.BigPictureStyle bigPicture = new NotificationCompat.BigPictureStyle();
                if (extras.get("title") != null) {
                    bigPicture.setBigContentTitle(extras.getString("title"));
                } else {
                    bigPicture.setBigContentTitle(context.getString(R.string.app_name));
                }
                bigPicture.bigPicture(bitmap);
                builder.setStyle(bigPicture);
            } catch (Exception e) {
                Utils.logException(e, "", "");
            }
        }
        // Tapping the notification opens the splash screen carrying the push fields as extras, so
        // that screen can route the user on from there.
        Intent intent = new Intent(context, SplashScreenActivityNew.class);

        intent.putExtra("isKnowledgeFeed", false);
        intent.putExtra("notificationPage", true);
        intent.putExtra("message", message);
        intent.putExtra("hidden_payload", hiddenPayload);
        intent.putExtra("cid", cid);
        intent.putExtra("numberOfNotifications", numberOfNotifications);
        intent.putExtra("redirectTo", redirectTo);

        // SINGLE_TOP with CLEAR_TOP reuses a running splash screen instead of stacking another,
        // and NEW_TASK is needed because this context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Back stack starts at the splash screen
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

        // Any parent activities declared for the splash screen in the manifest are placed under
        // it, so Back from the opened screen walks that declared chain.
        stackBuilder.addParentStack(SplashScreenActivityNew.class);

        stackBuilder.addNextIntent(intent);

        // The request code comes from Utils.getCurrentTimeSeconds(); PendingIntents with the same
        // request code and an equal intent are treated as one, and FLAG_UPDATE_CURRENT then
        // overwrites the existing one's extras with these.
        builder.setContentIntent(stackBuilder.getPendingIntent(Utils.getCurrentTimeSeconds(), PendingIntent.FLAG_UPDATE_CURRENT));

        // The manager may be null; it is checked before notify, while the id counter below still
        // advances either way.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        builder.setAutoCancel(true);
        // Dismiss the notification when tapped
        builder.build().flags |= Notification.FLAG_AUTO_CANCEL;

        // The stored id is read, incremented and written back before use, so a stored value of 41
        // posts this notification as 42 and persists 42; Utils.pushNotificationId holds the same
        // number.
        Utils.pushNotificationId = NotificationPrefs.getNotificationId(context);
        Utils.pushNotificationId++;
        NotificationPrefs.setNotificationId(context, Utils.pushNotificationId);
        int id = NotificationPrefs.getNotificationId(context);

        // Action buttons from the action_data payload
        if (extras.containsKey("action_data")) {

            try {
                // action_data must parse as a JSON array of objects; a parse error or a non-object
                // element throws into the catch below, which keeps any actions added so far and
                // still posts the notification.
                JSONArray aryJson = new JSONArray(extras.getString("action_data"));
                if (aryJson.length() > 0) {

                    JSONArray actionDataArray = null;
                    // action_data_array is a second array matched to action_data by position; when
                    // it is absent every action gets an empty payload.
                    if (!TextUtils.isEmpty(actionArrayString)) {
                        actionDataArray = new JSONArray(actionArrayString);
                    }

                    for (int i = 0; i < aryJson.length(); i++) {

                        JSONObject jsn_info = (JSONObject) aryJson.get(i);

                        String actionId = jsn_info.optString("action_id");


                        String payload = "";

                        // Entry i supplies a payload only if its action_id equals that of action
                        // i; for example action_data [{"action_id":"a"}] with action_data_array
                        // [{"action_id":"a","payload":"x"}] gives "x", while a shorter array, a
                        // null entry or a different id leaves "".
                        if (actionDataArray != null) {
                            if (actionDataArray.length() > i && !actionDataArray.isNull(i)) {
                                JSONObject actionObj = actionDataArray.getJSONObject(i);
                                if (actionObj != null) {

                                    if (!TextUtils.isEmpty(actionId) && actionId.equals(actionObj.optString("action_id")))
                                        payload = actionObj.optString("payload");
                                }
                            }
                        }

                        // optString returns "" for missing keys, so absent title, action, hint or
                        // type values compare as empty strings below.
                        String title = jsn_info.optString("title");

                        String action = jsn_info.optString("action");
                        String editTextHint = jsn_info.optString("edit_text_hint");

                        // catId comes from the push extras, not from the action object, so every
                        // action carries the same value.
                        String catId = extras.getString("catId", "");

                        String actionType = jsn_info.optString("action_type");

                        // Actions with an empty title are skipped, and an action_type other than
                        // button or text, compared case-insensitively, adds nothing.
                        if (!TextUtils.isEmpty(title)) {
                            if (actionType.equalsIgnoreCase("button")) {
                                // Button actions always route to NotificationActionInvokerService
                                // with the full set of notification fields.
                                Intent actionIntent = createActionIntent(context, NotificationActionInvokerService.class, nId, id, actionType, catId, action, actionId, payload, message, cid, numberOfNotifications, redirectTo);

                                // The action's index joins the time in the request code, so each
                                // action of one notification keeps its own PendingIntent and extras.
                                PendingIntent pendingIntent = PendingIntent.getService(context, Utils.getCurrentTimeSeconds() + i, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                // The action icon is a transparent drawable, so the button shows
                                // its title only.
                                builder.addAction(new NotificationCompat.Action(R.drawable.md_transparent, title, pendingIntent));

                            } else if (actionType.equalsIgnoreCase("text")) {
                                // The push payload text is passed as the dialog description used
                                // by the pre-Android N path in buildActionIntent.
                                String userData = extras.getString("payload", "");

                                Intent actionIntent = buildActionIntent(context, id, title, userData, cid, editTextHint, action, catId, message, numberOfNotifications, nId, actionType, actionId, payload, redirectTo);

                                // The action index joins the request code here too, keeping each
                                // text action's PendingIntent distinct from its siblings.
                                PendingIntent pIntent = createActionPendingIntent(context, actionIntent, i);

                                // Text actions need API 20 or later; below that nothing is added.
                                // On API 20 to 23 the action still carries a RemoteInput, but its
                                // PendingIntent starts the dialog activity built for those
                                // versions.
                                if (Build.VERSION.SDK_INT >= 20) {

                                    // Typed text is delivered under the key "et_key", which the
                                    // receiving component must use with
                                    // RemoteInput.getResultsFromIntent to read the reply.
                                    RemoteInput remoteInput = new RemoteInput.Builder("et_key")
                                            .setLabel(editTextHint)
                                            .build();
                                    builder.addAction(new NotificationCompat.Action.Builder(R.drawable.md_transparent, title, pIntent)
                                            .addRemoteInput(remoteInput)
                                            .setAllowGeneratedReplies(false)
                                            .build());
                                }
                            }
                        }

                    }
                }


            } catch (Exception e) {
                // The exception is logged and the notification is still posted with whatever
                // actions were added before it.
                Utils.logException(e, "", "");
            }

        }

        if (manager != null) {
            Notification notification = builder.build();

            // The notification is posted with the string form of id as tag and id as number;
            // cancelling or replacing it needs both the same tag and the same id.
            manager.notify(String.valueOf(id), id, notification);
        }

        // The badge gets the count taken before this message was stored as pending.
        updateBadgeCount(context, numberOfNotifications);
    }

    // ============================================================
    // createActionIntent
    // ============================================================

    public static Intent createActionIntent(Context context, Class<?> clazz, String nId, int id, String actionType, String catId, String action, String actionId, String payload, String message, String cid, int numberOfNotifications, String redirectTo) {
        // The extras carry both identifiers: "noti_id" is the string id from the push, while "nid"
        // is the int id passed to notify.
        Intent actionIntent = new Intent(context, clazz);
        actionIntent.putExtra("noti_id", nId);
        actionIntent.putExtra("nid", id);
        actionIntent.putExtra("action_type", actionType);
        actionIntent.putExtra("catId", catId);
        actionIntent.putExtra("action", action);
        actionIntent.putExtra("action_id", actionId);
        // The matched action payload travels under the key "action_data", not "payload".
        actionIntent.putExtra("action_data", payload);
        actionIntent.putExtra("message", message);
        actionIntent.putExtra("cid", cid);
        actionIntent.putExtra("numberOfNotifications", numberOfNotifications);
        actionIntent.putExtra("redirectTo", redirectTo);
        return actionIntent;
    }

    // ============================================================
    // buildActionIntent
    // ============================================================

    /**
     * Builds the intent for a text-input action: the invoker service on Android N and later,
     * otherwise a dialog activity asking for the text.
     */
    private static Intent buildActionIntent(Context context, int id, String title, String userData, String cid, String editTextHint, String action, String catId, String message, int numberOfNotifications, String nId, String actionType, String actionId, String payload, String redirectTo) {
        Intent actionIntent;

        // The branch here must agree with createActionPendingIntent, which wraps the service
        // intent with getService on N and later and the activity intent with getActivity before
        // that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            actionIntent = createActionIntent(context, NotificationActionInvokerService.class, nId, id, actionType, catId, action, actionId, payload, message, cid, numberOfNotifications, redirectTo);

        } else {
            // NEW_TASK is needed because this activity is started from a PendingIntent rather than
            // from inside a running task.
            actionIntent = createActionIntent(context, DialogThemeNotificationActionActivity.class, nId, id, actionType, catId, action, actionId, payload, message, cid, numberOfNotifications, redirectTo);
            actionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Only the dialog path receives type, title, description and hint; the service intent
            // built on N and later carries just the shared fields.
            actionIntent.putExtra("type", 28);
            actionIntent.putExtra("title", title);
            actionIntent.putExtra("description", userData);
            actionIntent.putExtra("hint", editTextHint);
        }
        return actionIntent;
    }

    // ============================================================
    // createActionPendingIntent
    // ============================================================

    private static PendingIntent createActionPendingIntent(Context context, Intent actionIntent, int index) {
        // Service intents get getService and activity intents get getActivity; the request code is
        // the current seconds plus the action index, so actions of one notification do not share a
        // PendingIntent.
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            pendingIntent = PendingIntent.getService(context, Utils.getCurrentTimeSeconds() + index, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            actionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            pendingIntent = PendingIntent.getActivity(context, Utils.getCurrentTimeSeconds() + index, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return pendingIntent;
    }

    // ============================================================
    // updateBadgeCount
    // ============================================================

    // Sets the launcher badge count on Samsung, Sony and HTC launchers
    static void updateBadgeCount(Context context, int badgeCount) {
        // Without a launcher activity class name there is nothing to address, so no broadcast is
        // sent.
        String launcherClassName = Utils.getLauncherActivityClassName(context);
        if (launcherClassName == null) {
            return;
        }
        try {
            // The manufacturer string is lower-cased with Locale.US so matching ignores case and
            // is not changed by the device's default locale; devices matching none of the three
            // names get no broadcast.
            if (Build.MANUFACTURER.toLowerCase(Locale.US).contains("samsung")) {
                // This launcher takes the count as an int plus the package and launcher class
                // names.
                Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
                intent.putExtra("badge_count", badgeCount);
                intent.putExtra("badge_count_package_name", context.getPackageName());
                intent.putExtra("badge_count_class_name", launcherClassName);
                context.sendBroadcast(intent);
            } else if (Build.MANUFACTURER.toLowerCase(Locale.US).contains("sony")) {
                Intent intent = new Intent();
                intent.setAction("com.sonyericsson.home.action.UPDATE_BADGE");
                intent.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME", launcherClassName);
                intent.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", true);
                // This launcher expects the count as a string, and SHOW_MESSAGE true makes the
                // badge visible.
                intent.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", badgeCount + "");
                intent.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME", context.getPackageName());
                context.sendBroadcast(intent);
            } else if (Build.MANUFACTURER.toLowerCase(Locale.US).contains("htc")) {
                // This launcher gets two broadcasts: one keyed by package name and one keyed by
                // the flattened launcher component.
                Intent intent = new Intent("com.htc.launcher.action.UPDATE_SHORTCUT");
                intent.putExtra("packagename", context.getPackageName());
                intent.putExtra("count", badgeCount);
                context.sendBroadcast(intent);
                intent = new Intent("com.htc.launcher.action.SET_NOTIFICATION");
                // flattenToShortString writes the component as package/class, shortening the class
                // to a leading dot form when it sits inside the package.
                intent.putExtra("com.htc.launcher.extra.COMPONENT", new ComponentName(context.getPackageName(), launcherClassName).flattenToShortString());
                intent.putExtra("com.htc.launcher.extra.COUNT", badgeCount);
                context.sendBroadcast(intent);
            }
        } catch (Exception e) {
            // Any exception from building or sending the broadcasts is logged and otherwise
            // ignored.
            Utils.logException(e, "setAppIconNotificationBadge", context.getClass().getSimpleName());
        }
    }

    // ============================================================
    // clearBadgeCount
    // ============================================================

    // Clears the launcher badge count
    public static void clearBadgeCount(Context context) {
        // Mirrors updateBadgeCount with a count of zero, sending the same broadcasts to the same
        // three launchers.
        String launcherClassName = Utils.getLauncherActivityClassName(context);
        if (launcherClassName == null) {
            return;
        }
        try {
            if (Build.MANUFACTURER.toLowerCase(Locale.US).contains("samsung")) {
                Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
                intent.putExtra("badge_count", 0);
                intent.putExtra("badge_count_package_name", context.getPackageName());
                intent.putExtra("badge_count_class_name", launcherClassName);
                context.sendBroadcast(intent);
            } else if (Build.MANUFACTURER.toLowerCase(Locale.US).contains("sony")) {
                Intent intent = new Intent();
                intent.setAction("com.sonyericsson.home.action.UPDATE_BADGE");
                intent.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME", launcherClassName);
                // Here SHOW_MESSAGE is false together with a "0" message, which hides the badge
                // instead of showing zero.
                intent.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", false);
                intent.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", "0");
                intent.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME", context.getPackageName());
                context.sendBroadcast(intent);
            } else if (Build.MANUFACTURER.toLowerCase(Locale.US).contains("htc")) {
                Intent intent = new Intent("com.htc.launcher.action.UPDATE_SHORTCUT");
                intent.putExtra("packagename", context.getPackageName());
                intent.putExtra("count", 0);
                context.sendBroadcast(intent);
                intent = new Intent("com.htc.launcher.action.SET_NOTIFICATION");
                intent.putExtra("com.htc.launcher.extra.COMPONENT", new ComponentName(context.getPackageName(), launcherClassName).flattenToShortString());
                intent.putExtra("com.htc.launcher.extra.COUNT", 0);
                context.sendBroadcast(intent);
            }
        } catch (Exception e) {
            Utils.logException(e, "clearAppIconNotificationBadge", context.getClass().getSimpleName());
        }
    }

    // ============================================================
    // sendNotification
    // ============================================================

    /**
     * Utility method which shows notification as dialog or bar
     */
    public static void sendNotification(Context context, String title, String description, int msgType, int id, boolean playSound, String cid) {

        String topActivityClassName = Utils.getTopActivityClassName(context);
        // When the app is running, ListActivity is the top activity by full class name, msgType is
        // 10 and auto refresh is on, the list screen is only asked to refresh and no notification,
        // dialog, sound or vibration happens.
        if (AppState.getInstance().isAppRunning() && topActivityClassName.equalsIgnoreCase(ListActivity.class.getName()) && msgType == 10 && AppState.getInstance().isAutoRefreshEnabled()) {
            Utils.sendLocalBroadcast("refresh_view", context, (Bundle) null);
        } else {
            dispatchNotification(context, title, description, msgType, id, playSound, cid);
        }
    }

    // ============================================================
    // dispatchNotification
    // ============================================================

    private static void dispatchNotification(Context context, String title, String description, int msgType, int id, boolean playSound, String cid) {
        // The dialog, vibration and sound block runs when popup_settings is true, its default, or
        // when id is 0, 9006, 9008 or 265, which bypass that setting.
        if (LocalDataStore.getInstance().getBooleanColumn(AppState.getInstance().getDeviceId(context), "settings_table", "popup_settings", true) || id == 0 || id == 9006 || id == 9008 || id == 265) {

            // Vibration, 200 milliseconds, needs both the vibrate_settings value and the playSound
            // argument to be true.
            if (LocalDataStore.getInstance().getBooleanColumn(AppState.getInstance().getDeviceId(context), "settings_table", "vibrate_settings", true) && playSound) {
                Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                if (v != null) {
                    v.vibrate(200);
                }
            }


            // Sound likewise needs both sound_settings and playSound; the device's default
            // notification ringtone is tried first.
            if (LocalDataStore.getInstance().getBooleanColumn(AppState.getInstance().getDeviceId(context), "settings_table", "sound_settings", true) && playSound) {
                try {
                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone r = RingtoneManager.getRingtone(context, notification);
                    if (r != null) {
                        r.play();
                    } else {
                        // The fallback looks up a raw resource named "tone" by name; if none
                        // exists, create returns null and the resulting exception is caught and
                        // logged below.
                        MediaPlayer mp = MediaPlayer.create(context, context.getResources().getIdentifier("tone", "raw", context.getPackageName()));
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer player) {
                                // Releasing the player when playback ends frees it, since no
                                // reference to it is kept.
                                player.release();
                            }
                        });
                        mp.start();
                    }
                } catch (Exception e) {
                    Utils.logException(e, "sendNotification", "NotificationHandler");
                }
            }
            // NEW_TASK is always added so the dialog can start from a non-Activity context;
            // MULTIPLE_TASK is added only while the app is not in the foreground.
            Intent i = new Intent(context, DialogThemeActivity.class);

            i.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            if (!Utils.isAppInForeground(context)) {
                i. addFlags(
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            }

            i.putExtra("title", title);
            i.putExtra("description", description);

            // cid is added only when non-null and non-empty, so the dialog sees it as absent
            // otherwise.
            if (cid != null && !cid.equals("")) {
                i.putExtra("cid", cid);
            }

            i.putExtra("type", msgType);
            i.putExtra("id", id);
            // When context is an Activity the dialog starts with id as request code so the caller
            // gets a result; any other context throws ClassCastException and falls back to a plain
            // start with no result.
            try {
                ((Activity) context).startActivityForResult(i, id);
            } catch (Exception e) {
                context.startActivity(i);
            }


        }
        // Status-bar summaries depend only on the app being in the background, not on the popup
        // setting above.
        if (!Utils.isAppInForeground(context)) {
            // For types 12 and 13, except ids 9008 and 265, description holds the id of the
            // content to look up; unknown content posts nothing.
            if ((msgType == 12 || msgType == 13)) {
                if (id != 9008 && id != 265) {
                    DataVO content = Utils.findContentById(description, true);
                    if (content != null) {
                        String msg = "";
                        String contentName = Utils.decodeUnicodeEscapes(content.getTitle());
                        // msg is filled only when the title contains "Complete"; otherwise the
                        // single-item notification has an empty message.
                        if (title.contains("Complete")) {
                            msg = contentName + " " + content.getOptionalName() + " " + context.getResources().getString(R.string.content_synced_successfull);
                        }
                        // The counter is increased, stored and read back; for example a stored 2
                        // becomes 3, giving the text 3 followed by the contents_downloaded string
                        // and no target screen.
                        int contentCount = AppState.getInstance().getDownloadCompleteCount() + 1;
                        AppState.getInstance().setDownloadCompleteCount(contentCount);
                        contentCount = AppState.getInstance().getDownloadCompleteCount();
                        // With one item the content cid is passed so tapping can open that
                        // content; with more, null sends the user to the list only.
                        if (contentCount > 1) {
                            description = contentCount + " " + context.getResources().getString(R.string.contents_downloaded);
                            showGroupedNotification(null, context, title, description, contentCount, false, false,  id);
                        } else {
                            showGroupedNotification(content.getCid(), context, title, msg, contentCount, false, false,  id);
                        }

                    }
                }

            }

            // Type 10 uses the ad counter the same way; here the count text becomes the title and
            // the open_content string the message.
            if (msgType == 10) {
                DataVO content = Utils.findContentById(description, true);
                if (content != null) {

                    String contentName = Utils.decodeUnicodeEscapes(content.getTitle());


                    int adCount = AppState.getInstance().getAdCount();
                    adCount++;
                    AppState.getInstance().setAdCount(adCount);

                    adCount = AppState.getInstance().getAdCount();

                    // For example a second item gives adCount 2 and a title of 2 followed by the
                    // new_contents_recieved string.
                    if (adCount > 1) {
                        description = adCount + " " + context.getResources().getString(R.string.new_contents_recieved);
                        showGroupedNotification(null, context, description, context.getResources().getString(R.string.open_content), adCount, false, false,  id);
                    } else {
                        String msg = contentName;

                        showGroupedNotification(content.getCid(), context, msg, context.getResources().getString(R.string.open_content), adCount, false, false,  id);
                    }
                }
            }

            // Type 14 always shows a count of 1, so the content cid is honoured on each reminder,
            // while the reminder counter still grows on both paths.
            if (msgType == 14) {
                try {

                    int contentCount = AppState.getInstance().getReminderCount();
                    // parseInt rejects a non-numeric description, and a content lookup returning
                    // null fails at getTitle; both fall into the catch, which shows the raw title
                    // and description with no target content.
                    Integer.parseInt(description);
                    DataVO content = Utils.findContentById(description, true);

                    String contentName = Utils.decodeUnicodeEscapes(content.getTitle());

                    contentCount++;
                    AppState.getInstance().setReminderCount(contentCount);

                    showGroupedNotification(content.getCid(), context, title, context.getResources().getString(R.string.remindermessage) + " " + contentName + " " + context.getResources().getString(R.string.author) + ":" + content.getSpeaker(), 1, false, false,  id);
                } catch (final Exception e) {
                    int contentCount = AppState.getInstance().getReminderCount();
                    contentCount++;
                    AppState.getInstance().setReminderCount(contentCount);

                    showGroupedNotification(null, context, title, description, 1, false, false,  id);
                }
            }

            if (msgType == 11) {
                // Type 11 shows the decoded description only for the broadcastmessage title with
                // id 0.
                String contentName = Utils.decodeUnicodeEscapes(description);
                if (context.getResources().getString(R.string.broadcastmessage).equals(title) && id == 0) {
                    showGroupedNotification(null, context, title, contentName, 1, false, false,  id);
                }
            }

        }
    }

    // ============================================================
    // checkNotificationsEnabled
    // ============================================================

    public static void checkNotificationsEnabled(final Activity context) {
        // With notifications disabled the counter advances; once they are enabled the counter is
        // reset to 0 and Utils.dialogShown is set.
        if (!getNotificationManagerCompat(context).areNotificationsEnabled()) {
            showEnablerAfterCount(context);
        } else {
            Utils.dialogShown = true;
            NotificationPrefs.setNotificationChecker(context, 0);
        }
    }

    // ============================================================
    // showEnablerAfterCount
    // ============================================================

    public static void showEnablerAfterCount(Activity context) {
        // The counter is persisted in NotificationPrefs and mirrored in Utils.enablerCheckCount,
        // so it survives restarts.
        Utils.enablerCheckCount = NotificationPrefs.getNotificationChecker(context);
        Utils.enablerCheckCount++;
        NotificationPrefs.setNotificationChecker(context, Utils.enablerCheckCount);

        // Show the notification enabler dialog once the counter passes 5, then reset it
        if (NotificationPrefs.getNotificationChecker(context) > 5) {
            // Starting from 0, the sixth consecutive disabled check reaches 6 and shows the
            // dialog; the reset to 0 means it then appears again only after six more.
            showNotificationEnablerDialog(context);
            NotificationPrefs.setNotificationChecker(context, 0);
        }
    }

    // ============================================================
    // getNotificationManagerCompat
    // ============================================================

    static NotificationManagerCompat getNotificationManagerCompat(Context context) {
        return NotificationManagerCompat.from(context);
    }

    // ============================================================
    // showNotificationEnablerDialog
    // ============================================================

    private static void showNotificationEnablerDialog(final Context context) {

        // my_dialog_layout must contain messageText, negativeBtn and positiveBtn as TextViews, or
        // the casts or setText calls below fail.
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.my_dialog_layout);

        TextView text = (TextView) dialog.findViewById(R.id.messageText);
        TextView negativeButton = (TextView) dialog.findViewById(R.id.negativeBtn);
        TextView positiveButton = (TextView) dialog.findViewById(R.id.positiveBtn);

        text.setText(context.getResources().getString(R.string.notification_enabler_msg) + " " + context.getResources().getString(R.string.app_name));
        // Each typeface is loaded from assets on every call; a missing font file makes
        // createFromAsset throw.
        text.setTypeface(Typeface.createFromAsset(context.getAssets(), "roboto_light.ttf"));
        positiveButton.setText(context.getResources().getString(R.string.settingsStr));
        negativeButton.setText(context.getResources().getString(R.string.cancelStr));

        negativeButton.setTypeface(Typeface.createFromAsset(context.getAssets(), "roboto_medium.ttf"));
        positiveButton.setTypeface(Typeface.createFromAsset(context.getAssets(), "roboto_medium.ttf"));

        ClickBinder.bind(negativeButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ClickBinder.bind(positiveButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On N and later the app's notification settings screen is opened by package and
                // uid; older versions open the app details screen. The first branch adds no
                // NEW_TASK and relies on context being an Activity, as it is when reached from
                // showEnablerAfterCount.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Intent intent = new Intent();
                    intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                    intent.putExtra("app_package", context.getPackageName());
                    intent.putExtra("app_uid", context.getApplicationInfo().uid);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                dialog.dismiss();
            }
        });

        // Showing a Dialog needs a window from an Activity context, which the Activity from
        // checkNotificationsEnabled provides.
        dialog.show();

    }

    // ============================================================
    // displayDownloadedZipNotification
    // ============================================================

    public static void displayDownloadedZipNotification(Context context, int id, Bundle extras) {
        Utils.logWithLevel("i", "Start Zip Downlaoded", "notification");

        // message keeps "Description" only when extras are null or reading them fails before it is
        // rebuilt.
        String catId = "", message = "Description", url = "", folderCategoryId = "", title = "";
        boolean isLocalView = false;

        // One is added because this download's message is inserted as pending just below, so the
        // shown number includes it.
        int numberOfNotifications = LocalDataStore.getInstance().countUnclickedZipDownloadedNotifications();
        numberOfNotifications = numberOfNotifications + 1;

        final SharedPreferences notificationSettingInfoPref = context.getSharedPreferences("notification_setting_info_pref", Context.MODE_PRIVATE);
        boolean sound = Utils.isSoundRequired(notificationSettingInfoPref);

        if (extras != null) {

            try {
                catId = extras.getString("catId");
                title = extras.getString("title");
                url = extras.getString("url");
                folderCategoryId = extras.getString("folderCategoryId");
                // getBoolean returns false when isLocalView is missing.
                isLocalView = extras.getBoolean("isLocalView");

                message = title + " " + context.getResources().getString(R.string.package_downloaded);
            } catch (Exception e) {
                Utils.logException(e, "displayDownloadedZipNotification", "Utils");
            }

        }


        EncryptedDbHelper.getInstance(context);
        // The new message is stored first so the list read back includes it as the last inbox
        // line.
        LocalDataStore.getInstance().insertPendingZipDownloadedNotification(message);
        ArrayList<String> allMessage = LocalDataStore.getInstance().getUnclickedZipDownloadedMessages();


        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "112");

        if (extras != null) {

            builder.setContentTitle((CharSequence) context.getString(R.string.app_name));

        } else {
            builder.setContentTitle((CharSequence) context.getString(R.string.app_name));
        }

        builder.setContentText(message);
        builder.setTicker(message + " !");
        int sdk = Utils.getSdkVersion();
        if (sdk >= 23) {
            builder.setSmallIcon(R.drawable.notification_icon);
        } else {
            builder.setSmallIcon(R.drawable.iconbw);
        }

        if (sound) {
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            // By the platform constants 4 is DEFAULT_LIGHTS alone, with the sound set explicitly
            // above; 6 is DEFAULT_VIBRATE plus DEFAULT_LIGHTS.
            builder.setDefaults(4);
        } else {
            builder.setDefaults(6);
        }

        builder.setNumber(numberOfNotifications);

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle(context.getString(R.string.app_name));

        // Each unclicked download message becomes one line of the expanded inbox view.
        for (int i = 0; i < allMessage.size(); i++) {
            inboxStyle.addLine(allMessage.get(i));
        }
        builder.setStyle(inboxStyle);

        // Tapping opens ActionButtonWebview for the downloaded package's title and url.
        Intent intent = new Intent(context, ActionButtonWebview.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        if (isLocalView) {
            intent.putExtra("isLocalView", true);
        }

        intent.putExtra("catId", catId);
        // folderCategoryId is passed only when it differs from catId; when they are equal
        // isOpenInBrowser is set to false instead, and a null catId adds neither.
        if (catId != null) {
            if (!catId.equals(folderCategoryId)) {
                intent.putExtra("folderCategoryId", folderCategoryId);
            } else {
                intent.putExtra("isOpenInBrowser", false);
            }
        }
        intent.putExtra("isFromLocalZipNotificaiton", true);
        intent.putExtra("actionbuttonscreentype", 2);

        // Back stack starts at the splash screen
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

        stackBuilder.addParentStack(SplashScreenActivityNew.class);

        stackBuilder.addNextIntent(intent);

        // The fixed request code 43 means each new download notification reuses one PendingIntent,
        // and FLAG_UPDATE_CURRENT replaces its extras with the latest download's.
        PendingIntent encryptNotificationPI = stackBuilder.getPendingIntent(43, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(encryptNotificationPI);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        builder.setAutoCancel(true);
        // Dismiss the notification when tapped
        builder.build().flags |= Notification.FLAG_AUTO_CANCEL;


        if (manager != null) {
            // The fixed id 200 makes each call replace the previous download notification instead
            // of stacking; the inbox lines carry the earlier messages.
            manager.notify(200, builder.build());
        }


    }

    // ============================================================
    // showGroupedNotification
    // ============================================================

    private static void showGroupedNotification(String activitytype, Context context, String title, String message, int count, boolean sound, boolean vibrate, int requestCode) {


        Notification groupNotification;

        // A requestCode of 0 posts nothing; any other value is both the PendingIntent request code
        // and the notification id.
        if (requestCode != 0) {

            NotificationManager manager1 = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // API 26 and later use the platform builder with channel "112"; older versions build
            // through NotificationCompat.
            if (Build.VERSION.SDK_INT >= 26) {
                Notification.Builder b = new Notification.Builder(context, "112")
                        .setSmallIcon(R.drawable.icon)
                        .setTicker("")
                        .setWhen(System.currentTimeMillis())
                        .setContentTitle(title)
                        .setContentText(message);
                groupNotification = b.build();
            } else {
                groupNotification = new NotificationCompat.Builder(context, "112")
                        .setSmallIcon(R.drawable.icon)
                        .setTicker("")
                        .setWhen(System.currentTimeMillis())
                        .setContentTitle(title)
                        .setContentText(message)
                        .build();
            }

            // The fields set after build override the builder's values: icon by API level, a
            // ticker from new_alerts plus the app name, the time, the count and auto-cancel.
            if (groupNotification != null) {
                int sdk = Utils.getSdkVersion();
                if (sdk >= 23) {
                    groupNotification.icon = R.drawable.notification_icon;
                } else {
                    groupNotification.icon = R.drawable.icon;
                }

                groupNotification.tickerText = context.getResources().getString(R.string.new_alerts) + " " + context.getResources().getString(R.string.app_name);
                groupNotification.when = System.currentTimeMillis();
                groupNotification.number = count;
                groupNotification.flags |= Notification.FLAG_AUTO_CANCEL;
                // Tapping opens ListActivity; SINGLE_TOP with CLEAR_TOP reuses a running instance
                // and removes activities above it.
                Intent intent = new Intent(context, ListActivity.class);

                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // The target content is passed only for a single item with a non-null type, so
                // summaries of several items open the list alone.
                if (activitytype != null && count == 1) {
                    intent.putExtra("activitytolaunch", activitytype);
                }
                // With flags 0 an existing matching PendingIntent for this requestCode is returned
                // unchanged, so extras from an earlier call with the same code stay in effect.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, intent, 0);
                groupNotification.contentIntent = pendingIntent;

                if (manager1 != null) {
                    // Posting under requestCode replaces an earlier summary with the same id
                    // instead of adding another.
                    manager1.notify(requestCode, groupNotification);
                }
            }

        }


    }
}
