/*
 * Static helpers used by activities, grouped around a private preferences file that holds one flag
 * for the custom home screen. hasCustomHomeScreenPref and isCustomHomeScreenShown read that flag,
 * and setCustomHomeScreenShown writes it. The other helpers tint and style the status bar from the
 * application metadata in AppState, capture the visible window as a bitmap, pass account-lock
 * state to LocalDataStore or a local broadcast, and turn colour resources into hex strings.
 * Methods that cast their Context to Activity must be given an Activity.
 */
package com.cysaro.dronalite.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.format.DateFormat;
import android.view.View;

import com.cysaro.dronalite.Fragments.ScreenshotDialogFragment;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.CategoryVO;

import java.util.Date;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONObject;

import app.db.LocalDataStore;

public class AppUiUtils {

    /**
     * Checks only whether the key exists. It therefore returns true once setCustomHomeScreenShown
     * has run, whether it stored true or false.
     */
    public static boolean hasCustomHomeScreenPref(Context context) {
        String sharedPrefshowCustomHomeScreenKeyValue = "showCustomHomeScreen";

        SharedPreferences showCustomHomeScreenPreferences = context.getSharedPreferences("show_custom_home_screen_pref", context.MODE_PRIVATE);
        if(showCustomHomeScreenPreferences.contains(sharedPrefshowCustomHomeScreenKeyValue)){
            return true;
        }
        return false;
    }

    public static boolean isCustomHomeScreenShown(Context context) {
        boolean showCustomHomeScreen = false;
        String sharedPrefshowCustomHomeScreenKeyValue = "showCustomHomeScreen";

        SharedPreferences showCustomHomeScreenPreferences = context.getSharedPreferences("show_custom_home_screen_pref", context.MODE_PRIVATE);
        try {
            // Returns false when the key is absent. If the key holds a non-boolean value,
            // getBoolean throws ClassCastException; that is logged here and false is returned.
            showCustomHomeScreen = showCustomHomeScreenPreferences.getBoolean(sharedPrefshowCustomHomeScreenKeyValue, false);
        } catch (Exception e) {
            Utils.logException(e, "getShowCustomHomeScreenFromSharedPreferences", "Utils");
        }
        return showCustomHomeScreen;
    }

    public static void setCustomHomeScreenShown(Context context, boolean value) {
        String sharedPrefshowCustomHomeScreenKeyValue = "showCustomHomeScreen";

        try {
            SharedPreferences showCustomHomeScreenPreferences = context.getSharedPreferences("show_custom_home_screen_pref", context.MODE_PRIVATE);
            SharedPreferences.Editor spEdit = showCustomHomeScreenPreferences.edit();
            //remove existing shared preferences, if any
            spEdit.clear();

            // The editor applies clear() before the puts in the same edit, so the file is left
            // holding only this key.
            spEdit.putBoolean(sharedPrefshowCustomHomeScreenKeyValue, value);
            // apply() updates the in-memory values at once, so an immediate read through
            // isCustomHomeScreenShown sees the new value; the disk write happens in the
            // background.
            spEdit.apply();
        } catch (Exception e) {
            Utils.logException(e, "setShowCustomHomeScreenInSharedPreferences", "Utils");
        }
    }

    public static void reportAccountLock(String message, String username, String country, String company) {
        LocalDataStore.getInstance().insertAccountLock("account_lock_key", message, username, country, company);
    }

    public static void resetLockState() {
        LocalDataStore.getInstance().deleteAccountLock();
    }

    public static ScreenshotDialogFragment createFragment(JSONObject imageUrl) {
        return ScreenshotDialogFragment.newInstance(imageUrl, 3);
    }

    public static void lockAccount(Context mContext) {
        // Sends the broadcast with no extras, so receivers get only the action name.
        Utils.sendLocalBroadcast("action_lock_account", mContext, null);
    }

    public static boolean isHexColor(String input) {
        // Accepts exactly 8 hex digits with no "#": "FF00FF00" matches, "FF00FF" does not. The
        // callers prefix "FF" to the page's six-digit colour. A null input throws.
        return (input.matches("[0-9a-fA-F]{8}"));
    }

    public static void applyStatusBarColor(Context mContext) {
        AppState appState = AppState.getInstance();
        AppVO appVO = appState.getMeta().getApplicationVO();
        if (Utils.getSdkVersion() >= 21)
        {
            // Tinting is skipped when the stored colour is null, empty or the text "null". Any
            // other value must be six or eight hex digits, because Color.parseColor throws for
            // anything else and nothing here catches it. For example, "1A73E8" becomes "#1A73E8".
            if(appVO.getStatusbarColor() != null && !appVO.getStatusbarColor().equals("") && !appVO.getStatusbarColor().equalsIgnoreCase("null")) {
                if(Build.VERSION.SDK_INT >= 21) {
                    DisplayControl displayControl = DisplayControl.of((Activity) mContext);
                    displayControl.setStatusBarTintEnabled(true);
                    displayControl.setNavigationBarTintEnabled(false);
                    displayControl.setTintColor(Color.parseColor("#" + appVO.getStatusbarColor()));
                    // Sets the tint alpha to 0.7, so the colour is drawn partly transparent. The
                    // navigation bar stays untinted.
                    displayControl.setTintAlpha(Float.parseFloat(".7"));
                }
            }
        }
        // Runs on every API level and even when no colour was set. setStatusBarStyle itself does
        // nothing below Android M.
        setStatusBarStyle((Activity) mContext, appVO.getStatusbarStyle());
    }

    public static int getStatusBarHeightPx(Context context) {
        int statusBarHeightPx = 0;

        // Looks up the platform dimension by name. If it is not found the id is 0 and the method
        // returns 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeightPx = context.getResources().getDimensionPixelSize(resourceId);

        }

        return statusBarHeightPx;
    }

    public static Bitmap captureScreen(Context mContext) {
        Bitmap bitmap = null;
        try {
            CharSequence format = DateFormat
                    .format("yyyy-MM-dd_hh:mm:ss", new Date());

            // Builds the decor view's drawing cache so the whole window, including the status-bar
            // area, can be read as one bitmap.
            View v1 = ((Activity) mContext).getWindow().getDecorView();
            v1.setDrawingCacheEnabled(true);
            v1.buildDrawingCache();

            Bitmap bitmap1 = v1.getDrawingCache();
            Rect frame = new Rect();
            ((Activity) mContext).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            int top = frame.top;

            // Crops off the strip above the visible frame. For example, with a 1080x1920 display
            // and frame.top 63, the result is 1080x1857 taken from y=63. Any failure, including a
            // cache smaller than the display, is caught below and returns null.
            bitmap = Bitmap.createBitmap(bitmap1, 0, top, ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth(), ((Activity) mContext).getWindowManager().getDefaultDisplay().getHeight()-top);
            v1.destroyDrawingCache();

        } catch (Throwable e) {
            bitmap = null;
            e.printStackTrace();
        }

        return bitmap;
    }



    public static void flushJsCallbacks(CordovaWebView webView) {

        // Only the system WebView engine receives the empty script; other engines are left alone.
        if (webView.getEngine() instanceof SystemWebViewEngine) {
            webView.sendJavascript("");
        }
    }

    public static void setStatusBarStyle(Activity mContext, String statusbarStyle) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = mContext.getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();

            // A blank or "null" style falls back to the style in the application metadata.
            if (statusbarStyle == null || (statusbarStyle != null && statusbarStyle.length() == 0) || statusbarStyle.equalsIgnoreCase("null"))
                statusbarStyle = AppState.getInstance().getMeta()
                        .getApplicationVO().getStatusbarStyle();

            // The comparison is case-sensitive, so only "DARK" clears the light-status-bar bit
            // (giving light icons). "LIGHT", "dark", or null after the fallback all set the bit
            // (giving dark icons). Other visibility flags are kept by the bit operations.
            if (statusbarStyle != null && statusbarStyle.equals("DARK")) {

                // change tint color to white
                decor.setSystemUiVisibility(flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {

                decor.setSystemUiVisibility(flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    public static String invertStatusBarStyle(CategoryVO statusBarStyle) {
        // Swaps DARK and LIGHT, ignoring case; for example, "dark" returns "LIGHT". A null
        // category, a null style or any other text returns null.
        if (statusBarStyle != null && statusBarStyle.getStatusBarContentStyle() != null) {
            if (statusBarStyle.getStatusBarContentStyle().equalsIgnoreCase("DARK")) {
                return "LIGHT";
            } else if (statusBarStyle.getStatusBarContentStyle().equalsIgnoreCase("LIGHT")) {
                return "DARK";
            }
        }
        return null;

    }

    public static void setLightStatusBar(Activity mContext) {
        // "LIGHT" sets SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, which gives dark icons on Android M and
        // above.
        setStatusBarStyle(mContext, "LIGHT");
    }

    /**
     *
     * @param colorId color resource id
     * @param hasHash whether to prefix the result with "#"
     * @return the color as a hex string
     */
    public static String getColorHex(Context context, int colorId, boolean hasHash){
        int color  = ContextCompat.getColor(context, colorId);
        // toHexString gives lowercase ARGB digits without zero padding. Opaque red 0xFFFF0000
        // gives "ffff0000", but 0x0000FF00 gives only "ff00".
        String hex = Integer.toHexString(color);
        if(hasHash) hex = "#"+hex;
        return hex;
    }
}
