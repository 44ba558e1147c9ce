/*
 * Shows a web page named by the launch intent's "url" extra inside a Cordova web view, with a skip
 * or close button for leaving it. onCreate sets the layout and calls onLoadFailed, which binds
 * views, reads the intent extras and builds and loads the web view. The activity also acts as the
 * Cordova host: it lends plugins a thread pool, sends permission and activity results to the last
 * plugin that registered, and hides the progress bar when a page finishes loading. The "fromGrid"
 * extra decides whether leaving opens a home screen through onLoadStarted or only finishes the
 * screen. onResume registers a broadcast receiver that closes the screen, and onDestroy
 * unregisters it and destroys the web view.
 */
package com.cysaro.dronalite.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.AppUiUtils;
import com.cysaro.dronalite.Utils.UserAgent;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.services.JsonServices;
import com.cysaro.dronalite.vo.CategoryVO;
import com.icicipru.iSmartQuotes.R;

import app.helpers.ClickBinder;
import app.db.EncryptedDbHelper;
import app.storage.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPageHandler;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginEntry;

@Deprecated
public class BannerScreen extends AbstractAppPauseActivity implements
        CordovaInterface, CordovaPageHandler {

    static final String[] CORDOVA_ARGS = {"Xwalk", "--disable-pull-to-refresh-effect"};
    TextView skipButton;
    RelativeLayout webviewLayout;
    SharedPreferences pauseResumePrefs;
    CordovaWebView webView = null;
    /**
     * Static, so it is shared by every instance of this class; each onLoadFailed call replaces it
     * with a new object, which is filled only when the launch came from the grid.
     */
    private static CategoryVO categoryInfo;
    private FinishAllReceiver finishReceiver;

    private JsonServices appServiceHelper;
    /**
     * Handed to Cordova plugins through getThreadPool so they can run background work off the UI
     * thread.
     */
    private final ExecutorService threadPool = Executors.newCachedThreadPool();
    /**
     * The plugin that most recently started an activity or asked for a permission; results from
     * either are forwarded to it.
     */
    protected CordovaPlugin activityResultCallback = null;
    protected boolean previousMainResult;
    /**
     * Starts true and becomes false only when a non-null plugin starts an activity; nothing in
     * this class sets it back.
     */
    protected boolean mainResult = true;
    /**
     * True unless the launch intent has "fromGrid" set; decides whether skip and back open a home
     * screen or only close this one.
     */
    private boolean backGoesHome = true;

    String bannerUrl;

    private boolean fromSignIn;


    public Typeface typefaceLight, typefaceCondensedLight, typefaceCondensedBold, typefaceThin;

    private List<PluginEntry> pluginEntries = new ArrayList<PluginEntry>();
    /**
     * Holds the AppendUserAgent value, which must be set before these preferences are passed to
     * createEngine.
     */
    private CordovaPreferences cordovaPreferences = new CordovaPreferences();
    private CordovaWebViewEngine webViewEngine;

    RelativeLayout progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {

            Utils.showBannerOnLaunch = false;
            setContentView(R.layout.banner_popup_layout);

            AppState.getInstance().getMeta().getApplicationVO();

            AppUiUtils.applyStatusBarColor(this);

            // Phones are locked to portrait; tablets keep the default orientation.
            if (!getResources().getBoolean(R.bool.isTablet)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            // Created here but registered only in onResume, through checkStoragePermission.
            finishReceiver = new FinishAllReceiver();
            appServiceHelper = new JsonServices(this);

            // All view binding and web view setup happens here inside the try, so a failure is
            // logged and the screen stays open with whatever had been set up.
            onLoadFailed();

        } catch (Exception e) {

            Utils.logException(e, "onCreate", "BannerScreen");

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.startAppTimer();
        checkStoragePermission();

        // The same preference file name is used by the bug report screen, so both feed the same
        // resume handling.
        pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", MODE_PRIVATE);
        Utils.handleAppResume(this, pauseResumePrefs);

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {

        // The receiver is unregistered first so that a finish broadcast cannot reach a screen
        // whose web view is being torn down.
        Utils.unregisterLocalReceiver(this, finishReceiver);

        // The web view is null when the intent had no usable url, since it is only built in that
        // branch.
        if (webView != null) {
            webView.handleDestroy();
        }

        super.onDestroy();
    }

    /**
     * Binds the layout views, loads four asset fonts, wires the skip button and reads the extras.
     * For example, a non-empty url with no "fromGrid" extra gets the uid appended, is loaded, and
     * skipping then finishes and opens a home screen. With "fromGrid" true, the url is used
     * unchanged, the button reads close, and skipping only finishes.
     */
    private void onLoadFailed() {

        skipButton = findViewById(R.id.skipButton);
        webviewLayout = findViewById(R.id.webviewLayout);
        progressBar = findViewById(R.id.banner_progress_bar);
        categoryInfo = new CategoryVO();
        EncryptedDbHelper.getInstance(BannerScreen.this);

        typefaceLight = Typeface.createFromAsset(getAssets(), "roboto_light.ttf");
        typefaceThin = Typeface.createFromAsset(getAssets(), "roboto_thin.ttf");
        typefaceCondensedLight = Typeface.createFromAsset(getAssets(), "roboto_condensed_light.ttf");
        typefaceCondensedBold = Typeface.createFromAsset(getAssets(), "robotocondensedbold.ttf");


        skipButton.setTypeface(typefaceLight);
        ClickBinder.bind(skipButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Finishing first and then starting the home activity leaves no banner behind the
                // home screen.
                if (backGoesHome) {
                    finish();
                    onLoadStarted();
                } else {
                    finish();
                }


            }
        });

        if (getIntent() != null && getIntent().getExtras() != null) {

            // A missing or empty url skips the web view entirely, so no page-finished event
            // arrives and the progress bar stays visible.
            if (getIntent().getExtras().getString("url") != null && !getIntent().getExtras().getString("url").equals("")) {

                bannerUrl = getIntent().getExtras().getString("url");
                // getBoolean returns false when the extra is absent, so the uid is appended unless
                // the caller set "fromGrid" to true.
                if(!getIntent().getExtras().getBoolean("fromGrid")) {
                    bannerUrl = Utils.appendUidToUrl(bannerUrl, BannerScreen.this);
                }

                Utils.logWithLevel("e", "Banner URL", bannerUrl);
                if (Utils.getSdkVersion() >= 8) {
                    cordovaPreferences.set("AppendUserAgent", UserAgent.buildUserAgent(BannerScreen.this));
                    // The engine is created from cordovaPreferences, which already carry the
                    // appended user agent.
                    webViewEngine = CordovaWebViewImpl.createEngine(this, cordovaPreferences);
                    webView = new CordovaWebViewImpl(webViewEngine);

                    webView.getView().setId(100);
                    webView.getView().setLayoutParams(
                            new FrameLayout.LayoutParams(
                                    LayoutParams.FILL_PARENT,
                                    LayoutParams.FILL_PARENT));

                    // Config must be initialized before getPluginEntries and getPreferences are
                    // read on the next line.
                    Config.init(this);


                    // Wrapping this activity with the plugin entries makes it receive the page
                    // events, including onPageLoadFinished, which hides the progress bar.
                    if (!webView.isInitialized())
                        webView.init(this, CordovaPageHandler.withPageEvents(Config.getPluginEntries(), this),
                                Config.getPreferences());

                    webView.loadUrl(bannerUrl);

                    webviewLayout.addView(webView.getView());


                }

            }

            // Grid launches copy the app's details from the extras; numeric fields read as 0 when
            // an extra is missing.
            if (getIntent().getExtras().getBoolean("fromGrid")) {

                backGoesHome = false;
                skipButton.setText(getResources().getString(R.string.close));

                categoryInfo.setCategoryId(getIntent().getExtras().getString("categoryId"));
                categoryInfo.setType(getIntent().getExtras().getString("categoryType"));
                categoryInfo.setName(getIntent().getExtras().getString("appName"));
                categoryInfo.setImageUrl(getIntent().getExtras().getString("appImageUrl"));
                categoryInfo.setPlugin_description(getIntent().getExtras().getString("appDescription"));
                categoryInfo.setWhats_new(getIntent().getExtras().getString("whatsNew"));
                categoryInfo.setZipVersionCode(getIntent().getExtras().getString("newVersion"));
                categoryInfo.setOldZipVersionCode(getIntent().getExtras().getString("currentVersion"));
                categoryInfo.setSupportEmail(getIntent().getExtras().getString("supportEmail"));
                categoryInfo.setSupportPhone(getIntent().getExtras().getString("supportPhone"));
                categoryInfo.setTotalRating(getIntent().getExtras().getInt("totalRating"));
                categoryInfo.setAverageRating(getIntent().getExtras().getDouble("averageRating"));
                categoryInfo.setMyRating(getIntent().getExtras().getInt("myRating"));
                categoryInfo.setMyFavorite(getIntent().getExtras().getInt("myFavorite"));
                categoryInfo.setDescription(getIntent().getExtras().getString("description"));

            }
            // Read for every launch with extras; onLoadStarted uses it to pick the custom home
            // screen.
            fromSignIn = getIntent().getExtras().getBoolean("fromSignIn");
        }

    }

    /**
     * Chooses the home activity: the plain home is used only when the custom home screen is not
     * shown and the launch was not from sign-in; otherwise the custom home is used. CLEAR_TOP with
     * SINGLE_TOP brings an existing instance forward and drops the activities above it, rather
     * than stacking a new copy.
     */
    private void onLoadStarted() {

        Intent i;

        if (!AppUiUtils.isCustomHomeScreenShown(this) && !fromSignIn) {
            i = new Intent(this, HomePackageActivity.class);
        } else {
            i = new Intent(this, CustomHomeScreenActivity.class);
        }

        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        Utils.startActivitySafely(this, i, true);

    }

    @Override
    public void onBackPressed() {

        // Unlike the skip button, back opens the home screen without finishing this activity
        // first.
        if (backGoesHome) {
            onLoadStarted();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        // Time on screen is reported before the superclass pause runs.
        Utils.sendTimeSpentOnScreenSleep(this);
        super.onPause();
    }


    /**
     * Keeps the plugin so that onActivityResult can hand the result back to it.
     */
    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent,
                                       int requestCode) {
        this.activityResultCallback = command;

        // Remember the previous state; a plugin launch clears mainResult
        this.previousMainResult = this.mainResult;

        // A null command still replaces the stored callback, but it leaves mainResult unchanged.
        if (command != null) {
            this.mainResult = false;
        }

        super.startActivityForResult(intent, requestCode);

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
    public void requestPermission(CordovaPlugin plugin, int requestCode, String permission) {
        Utils.logWithLevel("e", "ActionButton", "Request Permission");
        // Storing the plugin first lets onRequestPermissionsResult route the answer to it.
        this.activityResultCallback = plugin;
        ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        // Plugin errors are caught and logged so the superclass handler still runs.
        try {
            CordovaPlugin callback = activityResultCallback;
            if (callback != null) {
                Utils.logWithLevel("d", "ActionButton", "We have a callback to send this result to");
                callback.onRequestPermissionResult(requestCode, permissions,
                        grantResults);
            }

        } catch (Exception e) {

            Utils.logException(e, "onRequestPermissionsResult", "ActionButtonWebview");

        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void requestPermissions(CordovaPlugin plugin, int requestCode,
                                   String[] permissions) {
        Utils.logWithLevel("e", "ActionButton", "Request Permission");
        this.activityResultCallback = plugin;
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    @Override
    public boolean hasPermission(String permission) {

        // Below API 23, permissions are granted at install, so every permission reports as held.
        if (Utils.getSdkVersion() >= 23) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
            return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
        } else {
            return true;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // The offline flag is set on every activity result, before the result is forwarded and
        // whether or not a plugin is waiting.
        AppConfig.isOffline = true;

        super.onActivityResult(requestCode, resultCode, intent);
        CordovaPlugin callback;

        callback = activityResultCallback;

        // The callback is not cleared after use, so later results go to the same plugin until
        // another one registers.
        if (callback != null) {

            try {

                callback.onActivityResult(requestCode, resultCode, intent);

            } catch (Exception e) {

                Utils.logException(e, "onActivityResult", "BannerScreen");

            }
        }
    }


    /**
     * Registers the finish receiver for the close-app action with priority 1; any exception is
     * swallowed, and the screen then simply ignores that broadcast.
     */
    private void checkStoragePermission() {
        try {


            IntentFilter filter = new IntentFilter();
            filter.setPriority(1);
            filter.addAction("finish_all_activities_close_app");
            Utils.registerLocalReceiver(this, filter, finishReceiver);

        } catch (Exception e) {
        }

    }

    private class FinishAllReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A broadcast without an action throws here, and the empty catch ignores it.
                if (intent.getAction().equals("finish_all_activities_close_app")) {
                    finish();
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onPageLoadStarted(String url) {
    }

    /**
     * Turns off the long-press callout, clears any text selection, and then hides the loading
     * indicator.
     */
    @Override
    public void onPageLoadFinished(String url) {

        webView.sendJavascript("document.documentElement.style.webkitTouchCallout='none';");
        webView.sendJavascript("window.getSelection().removeAllRanges();");

        progressBar.setVisibility(View.GONE);

        Utils.logWithLevel("e", "Banner Activity", "Load Stopped");
    }

    @Override
    public void onPageLoadError(String url, int errorCode) {
    }

    @Override
    public Object onMessage(String id, Object data) {
        return null;
    }

    @Override
    public void setStatusBarGradient(GradientDrawable gradient) {

    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void resetStatusBarColor() {

    }

    @Override
    public void hideStatusBar() {

    }

    @Override
    public void showStatusBar() {

    }
}
