package com.cysaro.dronalite.ChineseRomsPush;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.cysaro.dronalite.Utils.Utils;

/**
 * Opens the auto-start settings screen of the phone maker's security app, where the user lets the
 * app start in the background, so that push notifications arrive while the app is closed. These
 * makers' systems stop background apps that are not on that list.
 */
public class ChineseRomPushManager {

    private static ChineseRomPushManager instance;

    /**
     * The auto-start screens of the makers the app asks on: Xiaomi, LeTV, Honor (Huawei), Oppo,
     * Vivo, Asus and Nokia, in that order.
     */
    private static final ComponentName[] AUTO_START_SCREENS = {
            new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
            new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"),
            new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"),
            new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
            new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
            new ComponentName("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity"),
            new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
            new ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"),
            new ComponentName("com.asus.mobilemanager", "com.asus.mobilemanager.entry.FunctionActivity"),
            new ComponentName("com.evenwell.powersaving.g3", "com.evenwell.powersaving.g3.exception.PowerSaverExceptionActivity")
    };

    private ChineseRomPushManager() {
    }

    public static synchronized ChineseRomPushManager getInstance() {
        if (instance == null) {
            instance = new ChineseRomPushManager();
        }
        return instance;
    }

    /**
     * Opens the maker's auto-start screen when the phone has one. Returns false when none is found.
     */
    public boolean requestAutoStart(Activity activity) {
        try {
            PackageManager packageManager = activity.getPackageManager();
            for (ComponentName screen : AUTO_START_SCREENS) {
                Intent intent = new Intent().setComponent(screen);
                if (packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    activity.startActivity(intent);
                    return true;
                }
            }
        } catch (Exception e) {
            Utils.logException(e, "requestAutoStart", "ChineseRomPushManager");
        }
        return false;
    }

    /**
     * Opens the maker's auto-start screen, or, on a phone without one, the app's own page in the
     * system settings.
     */
    public boolean openAutoStartSettings(Activity activity) {
        if (requestAutoStart(activity)) {
            return true;
        }
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            Utils.logException(e, "openAutoStartSettings", "ChineseRomPushManager");
        }
        return false;
    }
}
