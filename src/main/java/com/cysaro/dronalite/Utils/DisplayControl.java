package com.cysaro.dronalite.Utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * Controls the system bars' tint and the screen brightness of one activity's window. The tint is
 * one colour at one alpha, applied to the status bar and, when enabled, the navigation bar (API 21
 * and up). The brightness is the window's own screen brightness, which overrides the system
 * setting while the window is shown.
 */
public class DisplayControl {

    private final Activity activity;
    private boolean statusBarTintEnabled;
    private boolean navigationBarTintEnabled;
    private int tintColor = Color.BLACK;
    private float tintAlpha = 1f;
    private float brightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;

    private DisplayControl(Activity activity) {
        this.activity = activity;
    }

    public static DisplayControl of(Activity activity) {
        return new DisplayControl(activity);
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarTintEnabled = enabled;
        applyTint();
    }

    public void setNavigationBarTintEnabled(boolean enabled) {
        navigationBarTintEnabled = enabled;
        applyTint();
    }

    public void setTintColor(int color) {
        tintColor = color;
        applyTint();
    }

    /**
     * 0 is fully transparent, 1 fully opaque.
     */
    public void setTintAlpha(float alpha) {
        tintAlpha = alpha;
        applyTint();
    }

    private void applyTint() {
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }
        int color = Color.argb(Math.round(tintAlpha * 255), Color.red(tintColor), Color.green(tintColor), Color.blue(tintColor));
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (statusBarTintEnabled) {
            window.setStatusBarColor(color);
        }
        if (navigationBarTintEnabled) {
            window.setNavigationBarColor(color);
        }
    }

    /**
     * Brightness from 0 (darkest) to 255 (brightest) for this window.
     */
    public void setBrightness(int level) {
        brightness = Math.max(0, Math.min(255, level)) / 255f;
        applyBrightness();
    }

    /**
     * true hands the brightness back to the system setting; false keeps the level set through
     * setBrightness.
     */
    public void setAutoBrightness(boolean auto) {
        if (auto) {
            brightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        }
        applyBrightness();
    }

    private void applyBrightness() {
        Window window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.screenBrightness = brightness;
        window.setAttributes(params);
    }
}
