/*
 * Hosts a Cordova web view that shows a bug report page bundled in the app assets. Callers launch
 * it through startBugReport, which stores the report fields as intent extras; buildBugJson later
 * packs those extras, plus the optional screenshot as a base64 PNG data URI from getImageDataUri,
 * into a single JSON string. The activity lifecycle callbacks are forwarded to the web view's
 * handle methods. A gradient view under the status bar is sized, coloured, hidden and shown by the
 * status bar methods, which also flip the inherited extraFlag.
 */
package com.cysaro.dronalite.activities;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.cysaro.dronalite.Utils.AppUiUtils;
import com.cysaro.dronalite.Utils.FileUtils2;
import com.cysaro.dronalite.Utils.UserAgent;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.icicipru.iSmartQuotes.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPageHandler;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.CordovaWebViewImpl;
import org.json.JSONException;
import org.json.JSONObject;

public class BugReportWebviewActivity extends AbstractAppPauseActivity implements CordovaInterface, CordovaPageHandler {


    /**
     * statusBarGradientView sits under the system status bar and is sized to that bar's height in
     * onCreate.
     */
    RelativeLayout webviewLayout, statusBarGradientView;
    private CordovaWebViewImpl webView;
    private SharedPreferences pauseResumePrefs;
    /**
     * Set by startActivityForResult or setActivityResultCallback and then given each activity
     * result.
     */
    private CordovaPlugin activityResultCallback;
    private CordovaPreferences cordovaPreferences = new CordovaPreferences();
    private ExecutorService threadPool = Executors.newCachedThreadPool();

    /**
     * filePath must be non-null because its length is read. An empty path leaves the "filePath"
     * extra out, so getImageDataUri returns null and the JSON has no imageData key. All other
     * values are stored as given, including nulls.
     */
    public static void startBugReport(Context context, String bug,
                                      String testTitle, String testDesc,
                                      String filePath, String sourceType,
                                      String iconId, String pluginEvn,
                                      String pluginVersionCode) {
        Intent intent = new Intent(context, BugReportWebviewActivity.class);
        intent.putExtra("bug", bug);
        intent.putExtra("TestTitle", testTitle);
        intent.putExtra("TestDesc", testDesc);

        if (filePath.length() > 0) {
            intent.putExtra("filePath", filePath);
        }

        intent.putExtra("source_type", sourceType);
        intent.putExtra("icon_id", iconId);
        intent.putExtra("plugin_evn", pluginEvn);
        intent.putExtra("plugin_version", pluginVersionCode);

        context.startActivity(intent);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bug_report_webview);

        statusBarGradientView = findViewById(R.id.status_bar_gradient_view);

        // A height of 0 leaves the gradient view at its layout height.
        int height = AppUiUtils.getStatusBarHeightPx(this);
        if (height != 0) {
            Utils.setLayoutHeightToVisibleTop(this, statusBarGradientView, height);
        }

        // On Lollipop and later, a left-to-right gradient between two theme colours is drawn
        // behind the status bar; older versions hide the view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            GradientDrawable gradientDrawable = new GradientDrawable(
                    GradientDrawable.Orientation.LEFT_RIGHT,
                    new int[]{
                            ContextCompat.getColor(this, R.color.home_status_color_1),
                            ContextCompat.getColor(this, R.color.home_status_color_2)

                    });

            gradientDrawable.setCornerRadius(0f);

            showStatusGradient(this, statusBarGradientView, gradientDrawable);

            AppUiUtils.setLightStatusBar(this);

        } else {
            statusBarGradientView.setVisibility(View.GONE);
        }

        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        webviewLayout = findViewById(R.id.webviewLayout);

        // The user agent must be set before createEngine reads these preferences.
        cordovaPreferences.set("AppendUserAgent", UserAgent.buildUserAgent(BugReportWebviewActivity.this));
        CordovaWebViewEngine webViewEngine = CordovaWebViewImpl.createEngine(this, cordovaPreferences);
        webView = new CordovaWebViewImpl(webViewEngine);

        webView.getView().setId(100);
        webView.getView().setLayoutParams(
                new FrameLayout.LayoutParams(
                        LayoutParams.FILL_PARENT,
                        LayoutParams.FILL_PARENT));

        // Config must be initialized before its plugin entries and preferences are read for init.
        Config.init(this);


        if (!webView.isInitialized())
            webView.init(this, CordovaPageHandler.withPageEvents(Config.getPluginEntries(), this),
                    Config.getPreferences());

        webView.loadUrl("file:///android_asset/bugscreen/index.html");

        webviewLayout.addView(webView.getView());

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each lifecycle step is forwarded to the web view so that Cordova and its plugins follow
        // the activity state.
        webView.handleStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        webView.handleStop();
    }

    @Override
    protected void onPause() {

        super.onPause();
        Utils.sendTimeSpentOnScreenSleep(this);
        // Passing false for keepRunning lets Cordova pause the page while the activity is in the
        // background.
        webView.handlePause(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", MODE_PRIVATE);
        Utils.handleAppResume(this, pauseResumePrefs);
        // The resume preferences are handled before the web view resumes.
        webView.handleResume(true);

    }

    @Override
    protected void onDestroy() {
        // The web view is destroyed after the superclass; the null check covers a create that
        // failed before it was built.
        super.onDestroy();
        if (webView != null) {
            webView.handleDestroy();
        }
    }

    /**
     * Stores the plugin only; unlike the banner screen, no result-state flags are kept.
     */
    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        this.activityResultCallback = command;

        super.startActivityForResult(intent, requestCode);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // The callback stays set after use, so it receives later results too.
        super.onActivityResult(requestCode, resultCode, intent);

        if (activityResultCallback != null) {
            activityResultCallback.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {
        this.activityResultCallback = plugin;
    }

    @Override
    public ExecutorService getThreadPool() {
        return threadPool;
    }

    @Override
    public void setStatusBarGradient(GradientDrawable gradient) {

        // setBackground needs API 16, and a null view or gradient is skipped.
        if (Build.VERSION.SDK_INT >= 16 && statusBarGradientView != null && gradient != null) {
            statusBarGradientView.setBackground(gradient);
        }

    }


    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Plugin permission requests are ignored here, and hasPermission below reports false for every
     * permission.
     */
    @Override
    public void requestPermission(CordovaPlugin plugin, int requestCode, String permission) {

    }

    @Override
    public void requestPermissions(CordovaPlugin plugin, int requestCode, String[] permissions) {

    }

    @Override
    public boolean hasPermission(String permission) {
        return false;
    }

    /**
     * The status bar is shown before the gradient is applied, because hideStatusBar may have
     * hidden the gradient view.
     */
    @SuppressLint("ResourceAsColor")
    @Override
    public void resetStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            GradientDrawable gradientDrawable = new GradientDrawable(
                    GradientDrawable.Orientation.LEFT_RIGHT,
                    new int[]{
                            ContextCompat.getColor(this, R.color.home_status_color_1),
                            ContextCompat.getColor(this, R.color.home_status_color_2)

                    });

            gradientDrawable.setCornerRadius(0f);

            showStatusBar();
            showStatusGradient(this, statusBarGradientView, gradientDrawable);

            AppUiUtils.setLightStatusBar(this);

        } else {
            statusBarGradientView.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideStatusBar() {

        // The window flag and the decor flags both hide the bar, and the layout then extends under
        // the area where it was.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        final View decorView = getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= 16) {
            // All flags are combined in one call so none of them replaces another
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // The gradient view is hidden together with the bar so no coloured strip remains at the
        // top.
        statusBarGradientView.setVisibility(View.GONE);
        extraFlag = true;

    }

    @Override
    public void showStatusBar() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        statusBarGradientView.setVisibility(View.VISIBLE);

        if (Build.VERSION.SDK_INT >= 17) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        }

        if (Build.VERSION.SDK_INT >= 16) {

            // The layout still extends under the status bar, so the now-visible gradient view
            // fills the space behind it.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        ActionBar actionBar = getActionBar();

        if (actionBar != null) {
            actionBar.show();
        }

        // Reset to false here and set to true in hideStatusBar, so it tracks whether the bar is
        // hidden.
        extraFlag = false;

    }

    /**
     * Returns null when there is no intent or no "filePath" extra. Otherwise it reads the file's
     * bytes and prefixes a PNG data URI header whatever the file's real format. Base64.DEFAULT
     * inserts line breaks into long output.
     */
    public String getImageDataUri() {

        if (getIntent() == null || !getIntent().hasExtra("filePath")) {
            return null;
        }

        String path = getIntent().getStringExtra("filePath");

        byte[] bytes = FileUtils2.readFile(path);

        return "data:image/png;base64," +
                Base64.encodeToString(bytes, Base64.DEFAULT);

    }

    /**
     * Without an intent this returns "{}". Extras that are missing come back as null, and putting
     * null removes the key, so those fields are left out rather than written as null.
     */
    public String buildBugJson() {
        JSONObject jsonObject = new JSONObject();

        if (getIntent() == null) {
            return jsonObject.toString();
        }

        Intent intent = getIntent();
        try {

            jsonObject.put("type", intent.getStringExtra("bug"));
            jsonObject.put("title", intent.getStringExtra("TestTitle"));
            jsonObject.put("description", intent.getStringExtra("TestDesc"));
            jsonObject.put("imageData", getImageDataUri());

            jsonObject.put("source_type", intent.getStringExtra("source_type"));
            jsonObject.put("icon_id", intent.getStringExtra("icon_id"));
            jsonObject.put("plugin_evn", intent.getStringExtra("plugin_evn"));
            jsonObject.put("plugin_version", intent.getStringExtra("plugin_version"));

        } catch (JSONException e) {

            e.printStackTrace();

        }

        return jsonObject.toString();

    }

    @Override
    public void onPageLoadStarted(String url) {

    }

    @Override
    public void onPageLoadFinished(String url) {

    }

    @Override
    public void onPageLoadError(String url, int errorCode) {

    }

    @Override
    public Object onMessage(String id, Object data) {
        return null;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

}
