/*
 * Builds the Intent for the first screen after splash or sign-in. The target activity is chosen
 * from the change-password extra and the custom-home-screen flag in AppUiUtils. The intent is then
 * either pointed at the banner URL from AppState, or given notification or shortcut extras plus
 * task-clearing flags. Shortcut, search and universal-link extras from the caller's extras and
 * launching intent are copied last. Any exception is logged, and the intent built so far, which
 * may be null, is returned.
 */
package com.cysaro.dronalite.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cysaro.dronalite.activities.ActionButtonWebview;
import com.cysaro.dronalite.activities.CustomHomeScreenActivity;
import com.cysaro.dronalite.activities.HomePackageActivity;

public class LaunchIntentBuilder {

    public static Intent buildLaunchIntent(Context context, Bundle extras, boolean fromSignIn) {
        Intent intent = null;
        try {
            boolean hasCustomHome =  AppUiUtils.hasCustomHomeScreenPref(context);
            // Null extras count as not coming from the change-password screen.
            boolean fromChangePassword = (extras != null)
                    ? extras.getBoolean("isFromPassword", false)
                    : false;

            // 1. Determine base intent
            if (fromChangePassword) {
                // Priority order: the change-password flag wins, then a stored true custom-home
                // flag, otherwise HomePackageActivity.
                intent = new Intent(context, CustomHomeScreenActivity.class);
            } else if (AppUiUtils.isCustomHomeScreenShown(context)) {
                intent = new Intent(context, ActionButtonWebview.class);
                Utils.addCategoryExtrasByOpenCode(intent, "homescreen", 6, false);
            } else {
                intent = new Intent(context, HomePackageActivity.class);
            }

            // 2. Check deep-link flags
            String apiUrl = AppState.getInstance().getMeta().getApplicationVO().getBannerUrl();
            boolean fromNotification = (extras != null) && extras.getBoolean("notificationPage", false);
            boolean fromShortcut = (extras != null) && extras.getBoolean("shortcut_click", false);



            // Set here for every route; the banner route overwrites it with false below.
            intent.putExtra("fromSignIn", fromSignIn);

            // 3. Decide whether to override with API URL
            boolean shouldOpenInWebview =
                    Utils.shouldShowBanner(context) && !fromNotification &&
                            !apiUrl.equals("") &&
                            !apiUrl.equalsIgnoreCase("NA") &&
                            !apiUrl.equalsIgnoreCase("null") &&
                            !fromSignIn && hasCustomHome && !fromShortcut;

            // The banner route needs every condition to hold: banner display allowed, not from a
            // notification or shortcut, not from sign-in, the home-screen preference key present,
            // and a URL other than "", "NA" or "null" in any case. For example, fromSignIn true
            // always takes the else branch.
            if (shouldOpenInWebview) {
                intent.putExtra("url", apiUrl);
                intent.putExtra("fromGrid", false);
                intent.putExtra("fromSignIn", false);
                // A static field, so the value stays set for later readers in the same process.
                Utils.showBannerOnLaunch = true;
            } else {
                // Add notification extras
                if (fromNotification) {
                    Utils.putNotificationExtras(context, intent, extras);
                }else if(fromShortcut){
                    intent.putExtra("shortcut_click",true);
                    // fromShortcut is true only when extras is non-null, so these reads cannot hit
                    // a null Bundle.
                    intent.putExtra("shortcut_app_id",extras.getString("shortcut_app_id"));
                    intent.setAction("shortcut_open_microapp");
                    intent.putExtra("universal_link_payload",extras.getString("universal_link_payload"));

                }

                // Add launch flags
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // NEW_TASK with CLEAR_TASK makes the target the root of a fresh task, clearing
                // activities already there. The banner route gets none of these flags.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }

            // Applies on every route and uses the context's own launching intent. Its
            // shortcut_app_id replaces any copied from extras. A non-Activity context throws
            // ClassCastException here, which is caught below.
            if(((Activity)context).getIntent().getAction()!= null && ((Activity)context).getIntent().getAction().equalsIgnoreCase("shortcut_open_microapp")){
                intent.setAction("shortcut_open_microapp");
                intent.putExtra("shortcut_app_id",((Activity)context).getIntent().getStringExtra("shortcut_app_id"));
                intent.putExtra("shortcut_click",true);
            }

            // 4. Optional Google Search extras
            if (extras != null && extras.getBoolean("isFromGoogleSearch", false)) {
                intent.putExtra("isFromGoogleSearch", true);
                intent.putExtra("query", extras.getString("query"));
            }

            if (extras != null && extras.getBoolean("loadUniversalLinkInWebView", false)) {
                intent.putExtra("loadUniversalLinkInWebView", true);
                intent.putExtra("universalLink", extras.getString("universalLink"));
            }

            if (extras != null && extras.getBoolean("openContentFromUniversalLink", false)) {
                intent.putExtra("openContentFromUniversalLink", true);
                intent.putExtra("openContentKeyFromUniversalLink", extras.getString("openContentKeyFromUniversalLink"));
            }

        } catch (Exception e) {
            Utils.logException(e, "StartBannerOrGridActivity", "SplashScreenActivity");
        }
        // Null only if an exception occurs before one of the three constructors runs.
        return intent;
    }
}
