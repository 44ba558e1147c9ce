package com.cysaro.dronalite.pauseResumeLibrary;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.cysaro.dronalite.Fragments.ScreenshotDialogFragment;
import com.cysaro.dronalite.Utils.ScreenshotDetectionDelegate;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.CategoryVO;

/**
 * Base of the app's activities. It reports each start and stop to the AbstractAppPauseApplication,
 * so that the application knows when the app comes to the foreground and when it leaves it. A stop
 * that is part of an orientation change is not reported, and neither is the start of the instance
 * that replaces it, so a rotation does not count as a pause.
 *
 * It also holds the data a micro-app's deep link passes in (primary data) and the value the
 * micro-app hands back for the caller (secondary data), draws the gradient status bar, and while
 * it is resumed offers the bug report for a screenshot taken of it.
 */
public abstract class AbstractAppPauseActivity extends AppCompatActivity implements ScreenshotDetectionDelegate.ScreenshotListener {

    /**
     * True while the status bar is hidden. WindowResizeHelper reads it to decide whether the status
     * bar height counts in the usable height.
     */
    public boolean extraFlag = false;

    private AbstractAppPauseApplication pauseApp;
    /** True when this instance replaces one stopped by an orientation change. */
    private boolean retainedPaused;
    private Object primaryData;
    private String secondaryData;
    private ScreenshotDetectionDelegate screenshotDetectionDelegate = new ScreenshotDetectionDelegate(this, this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pauseApp = (AbstractAppPauseApplication) getApplication();
        // Null on any start that is not a retained configuration change, so it defaults to false.
        final Boolean retained = (Boolean) getLastCustomNonConfigurationInstance();
        retainedPaused = (retained == null) ? false : retained.booleanValue();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (retainedPaused) {
            // The stopped instance did not call endUse, so this start is not counted either.
            retainedPaused = false;
        } else {
            pauseApp.beginUse();
        }
    }

    @Override
    protected void onStop() {
        // True only when this stop is part of an orientation change. The value is handed to the
        // next instance through onRetainCustomNonConfigurationInstance and read back in onCreate.
        retainedPaused = isConfigChanging();
        if (!retainedPaused) {
            pauseApp.endUse();
        }
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        screenshotDetectionDelegate.startObserving();
    }

    @Override
    protected void onPause() {
        screenshotDetectionDelegate.stopObserving();
        super.onPause();
    }

    /**
     * Offers the bug report with the screenshot. A micro-app screen reports its micro-app as
     * DronaHQApp.openBugFeedbackScreen does; other screens report nothing of their own.
     */
    @Override
    public void onScreenshotDetected(String path) {
        CategoryVO categoryVO = Utils.getCategoryFromActivity(this);
        ScreenshotDialogFragment.newInstance(path, 1, categoryVO == null ? "" : "p", categoryVO == null ? "" : categoryVO.getCategoryId(),
                categoryVO == null ? "" : "prod", categoryVO == null ? "" : categoryVO.getZipVersionCode()).show(getSupportFragmentManager(), "screenshot");
    }

    @Override
    public void onScreenshotCancelled() {
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Survives the configuration change in memory only. A fresh launch sees null.
        return (retainedPaused ? Boolean.TRUE : Boolean.FALSE);
    }

    private boolean isConfigChanging() {
        if (!isChangingConfigurations()) {
            return false;
        }
        // Only an orientation change counts as a configuration restart
        return ((getChangingConfigurations() & ActivityInfo.CONFIG_ORIENTATION) == ActivityInfo.CONFIG_ORIENTATION);
    }

    /**
     * Data handed to the screen when it opens (deep-link data or a notification payload); the
     * micro-app reads it through the DronaHQ action getDeepLinkData.
     */
    public void setPrimaryData(Object data) {
        this.primaryData = data;
    }

    public Object getPrimaryData() {
        return primaryData;
    }

    /**
     * Data the micro-app passes back (DronaHQ action passDeepLinkDataCallback). It is returned to
     * the caller of the screen through getCallbackResult.
     */
    public void setSecondaryData(String data) {
        this.secondaryData = data;
    }

    public Object getCallbackResult() {
        return secondaryData;
    }

    /**
     * Draws the gradient behind a transparent status bar: the window lays its content out under
     * the status bar, and the given view, placed at the top of the layout, shows the gradient there.
     */
    public void showStatusGradient(Activity activity, RelativeLayout statusBarView, GradientDrawable gradient) {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        if (statusBarView != null) {
            statusBarView.setBackground(gradient);
            statusBarView.setVisibility(View.VISIBLE);
        }
    }
}
