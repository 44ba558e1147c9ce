/*
 * Hosts the home screen as an Apache Cordova web view that loads a bundled HTML page, and handles
 * the native status bar, banner and notifications around it. onCreate styles the window, loads the
 * stored meta data and routes launch extras such as push notifications, shortcuts, search and
 * universal links. It then starts content loading, builds the web view in onLoadStarted and
 * registers a local broadcast receiver that passes app events into the page as document events.
 * Lifecycle callbacks are relayed to the web view. The CordovaInterface methods keep one plugin
 * slot that receives permission and activity results. onNewIntent repeats the shortcut and
 * notification routing for intents that arrive while the activity is alive.
 */
package com.cysaro.dronalite.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cysaro.dronalite.ChineseRomsPush.AutoStartPreferences;
import com.cysaro.dronalite.ChineseRomsPush.ChineseRomPushManager;
import com.cysaro.dronalite.Fragments.BannerScreenFragment;
import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.AppUiUtils;
import com.cysaro.dronalite.Utils.NotificationHelper;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.Utils.UserAgent;
import com.cysaro.dronalite.Utils.WindowResizeHelper;
import com.cysaro.dronalite.cloudant.CloudantManager;
import com.cysaro.dronalite.cloudant.CloudantSyncWorker;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.services.BackGroundContentReciever;
import com.cysaro.dronalite.services.JsonServices;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.CategoryVO;
import com.icicipru.iSmartQuotes.R;

import app.callbacks.FileDownloadListener;
import app.db.EncryptedDbHelper;
import app.db.LocalDataStore;
import app.storage.AppConfig;

import java.util.ArrayList;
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
import org.json.JSONArray;
import org.json.JSONObject;

public class HomePackageActivity extends AbstractAppPauseActivity implements FileDownloadListener, CordovaInterface, CordovaPageHandler {

    /**
     * Created in onLoadStarted and null until then; the lifecycle methods and the broadcast
     * receiver drive it, and only some of them check for null first.
     */
    public CordovaWebViewImpl cordovaWebView;
    /**
     * Single slot for the plugin that gets the next permission or activity result.
     * startActivityForResult, setActivityResultCallback, requestPermission and requestPermissions
     * each overwrite it, so with two overlapping requests only the later plugin is called back.
     */
    protected CordovaPlugin activityResultPlugin = null;
    public boolean sessionFlag = false;

    @BindView(R.id.webviewLayout)
    RelativeLayout webviewLayout;
    @BindView(R.id.homeFrame)
    public FrameLayout homeFrame;
    @BindView(R.id.homeContainerLayout)
    View homeContainerLayout;
    @BindView(R.id.banner_progress_bar)
    RelativeLayout bannerProgressBar;
    @BindView(R.id.status_bar_gradient_view)
    RelativeLayout statusBarGradientView;
    /**
     * Cached pool handed to plugins through getThreadPool; it creates threads on demand and reuses
     * idle ones.
     */
    private final ExecutorService threadPool = Executors.newCachedThreadPool();
    /**
     * Receives the AppendUserAgent value in onLoadStarted before the engine is created from it.
     */
    private CordovaPreferences webViewPreferences = new CordovaPreferences();
    private CordovaWebViewEngine webViewEngine;
    static final String[] webViewArgs = new String[] {"Xwalk", "--disable-pull-to-refresh-effect"};
    /**
     * Created in onCreate, registered at the end of onCreate by requestStoragePermission and
     * unregistered in onDestroy.
     */
    HomePackageActivity.ActivityEventReceiver activityEventReceiver;
    /**
     * Created in onCreate; its layout listener is registered in onResume, unregistered in onPause
     * and released in onDestroy.
     */
    private WindowResizeHelper windowResizeHelper;
    /**
     * Re-read on every onResume and passed to Utils.handleAppResume.
     */
    SharedPreferences pauseResumePrefs;

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Everything up to the auto-start prompt shares one try, so the first failure skips the
        // rest of this block and is only logged.
        try {
            EncryptedDbHelper.getInstance(this);
            Utils.requestGarbageCollection();
            setContentView(R.layout.activity_home_package);
            // Must follow setContentView so the bound views exist; HomePackageActivity_ViewBinding
            // fills the annotated fields.
            ButterKnife.bind(this);
            // On API 21 and up the status strip gets a left-to-right gradient of two theme colors
            // with square corners, plus light status-bar styling; on older releases the strip is
            // hidden. resetStatusBarColor repeats the same steps.
            if (Build.VERSION.SDK_INT >= 21) {
                GradientDrawable gd = new GradientDrawable(
                        GradientDrawable.Orientation.LEFT_RIGHT,
                        new int[]{ContextCompat.getColor(this, R.color.home_status_color_1),
                                ContextCompat.getColor(this, R.color.home_status_color_2)});
                gd.setCornerRadius(0f);
                showStatusGradient(this, statusBarGradientView, gd);
                AppUiUtils.setLightStatusBar(this);
            } else {
                statusBarGradientView.setVisibility(View.GONE);
            }
            windowResizeHelper = new WindowResizeHelper(this);
            NotificationHelper.checkNotificationsEnabled(this);
            // Copies the stored meta data into the shared app state; appVO read from it decides
            // below whether the status app may open.
            AppState.getInstance().setMeta(LocalDataStore.getInstance().getMetaData());
            AppVO appVO = AppState.getInstance().getMeta().getApplicationVO();

            // Phones are locked to portrait, while devices whose isTablet resource is true keep
            // the default orientation.
            if(!getResources().getBoolean(R.bool.isTablet)){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }


            // Routes launches from a push notification. Bundle.getString with a default never
            // returns null, so a missing cid reads as "" and, not being "0", goes to
            // handleNotificationIntent. Example: redirectTo "openStatusApp" opens the status web
            // view when appVO allows it and shows a toast otherwise. A cid of "17" starts the
            // inbox flow. A cid of "0" with is_action true passes action_data to setPrimaryData;
            // otherwise a non-empty hidden_payload is passed.
            if (getIntent() != null && getIntent().getExtras() != null
                    && getIntent().getExtras().getBoolean("notificationPage", false)) {
                if (getIntent().getExtras().getString("redirectTo", "").equals("openStatusApp")) {
                    if (appVO.isShowStatusApp()) {
                        Utils.openStatusWebview(this, getIntent().getExtras(), false);
                    } else
                        Toast.makeText(this, R.string.short_cut_micro_app_not_available, Toast.LENGTH_SHORT).show();
                } else if (getIntent().getExtras().getString("cid", "") != null && !getIntent().getExtras().getString("cid", "").equals("0")) {
                    handleNotificationIntent(getIntent());
                }
                else if (getIntent().getExtras().getString("cid", "") != null && getIntent().getExtras().getString("cid", "").equals("0")) {
                    if (getIntent().getExtras().getBoolean("is_action", false)){
                        setPrimaryData(getIntent().getExtras().getString("action_data", ""));
                    }
                    else if (getIntent().getExtras().getBoolean("notificationPage", false) && !getIntent().getExtras().getString("hidden_payload", "").isEmpty()) {
                        setPrimaryData(getIntent().getExtras().getString("hidden_payload"));
                    }
                }
            }


            JsonServices jsonServices = new JsonServices(this);
            // Posts the action_offline local broadcast about two seconds later on the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Utils.sendLocalBroadcast("action_offline", getApplicationContext(), null);
                }
            }, 2000);
            // Offline content, app config and home data are requested in this order through one
            // JsonServices instance.
            jsonServices.loadOfflineContent(this,false);
            jsonServices.loadAppConfig(this);
            jsonServices.loadHomeData(this);
            // The content service runs while the app is open; DialogThemeActivity stops it when the
            // app is closed.
            startService(new Intent(this, BackGroundContentReciever.class));

            // Only created here; registration happens later in requestStoragePermission, after the
            // launch routing below.
            activityEventReceiver = new HomePackageActivity.ActivityEventReceiver();

            Utils.registerFcmToken(this);


            // When auto start is not yet enabled, the brand is compared in lower case against the
            // listed brands. On a match the auto-start request is shown and KEY_APP_AUTO_START is
            // stored as true; other brands skip the request.
            if(!AutoStartPreferences.isAutoStartEnabled(this)){
                String brand = Build.BRAND.toLowerCase();
                if(brand.equals("asus") || brand.equals("xiaomi") || brand.equals("letv") || brand.equals("honor") || brand.equals("oppo") || brand.equals("vivo") || brand.equals("nokia")){
                    ChineseRomPushManager.getInstance().requestAutoStart(this);
                    AutoStartPreferences.setPreference(this, AutoStartPreferences.KEY_APP_AUTO_START, true);
                }
            }
        } catch (Exception e) {
            Utils.logException(e, "onCreate", "HomePackageActivity");
        }
        // Kept in its own try so the web view is still built when the setup above failed part way.
        try {
            onLoadStarted();
        } catch (final Exception e) {
            Utils.logException(e, "onCreateInitUI", "HomePackageActivity");
        }
        // The shortcut, search and universal-link checks below are independent, so more than one
        // can run for a single launch intent.
        String action = getIntent().getAction();
        if (action!=null && action.equals("shortcut_open_microapp")) {
            handleShortcutIntent(getIntent());
        }
        if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("isFromGoogleSearch", false)) {
            handleSearchIntent(getIntent());
        }

        if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("loadUniversalLinkInWebView", false)) {
            Utils.loadUniversalLink(this, getIntent().getExtras().getString("universalLink", ""));
        }
        if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("openContentFromUniversalLink", false)) {
            Utils.openContentFromUniversalLink(this, getIntent().getExtras().getString("openContentKeyFromUniversalLink", ""));
        }
        boolean fromSignIn = getIntent().getBooleanExtra("fromSignIn",false);
        // showBannerOnLaunch is a one-shot static flag, cleared before the banner is shown so
        // later creations skip this branch. Both branches store fromGrid; only the else branch
        // also stores fromSignIn, and the url extra is passed as given, possibly null.
        if(Utils.showBannerOnLaunch){
            Utils.showBannerOnLaunch = false;
            Bundle data = new Bundle();
            if(getIntent().getBooleanExtra("fromGrid",false)){
                data.putBoolean("fromGrid", getIntent().getBooleanExtra("fromGrid",false));
            }
            else {
                data.putBoolean("fromGrid", getIntent().getBooleanExtra("fromGrid",false));
                data.putBoolean("fromSignIn", getIntent().getBooleanExtra("fromSignIn",false));
            }
            data.putString("url", getIntent().getStringExtra("url"));
            showBannerFragment(data);
        } else if(fromSignIn&&Utils.isNetworkAvailable(this)){
            AppVO appVO = AppState.getInstance().getMeta().getApplicationVO();
            String url = null;
            if(appVO != null){
                url = appVO.getBannerUrl();
            }
            if(url == null||url.equals("")||url.equalsIgnoreCase("NA")||url.equalsIgnoreCase("null")){
            }
            else{
                Bundle data = new Bundle();
                data.putBoolean("fromGrid",false);
                data.putString("url",url);
                showBannerFragment(data);
            }
        }

        // Registers activityEventReceiver for its local broadcast actions; this runs last in
        // onCreate.
        requestStoragePermission();
    }

    /**
     * Re-checks the action, so other intents are ignored. The shortcut_app_id extra is looked up
     * in the current meta, and the found category is handed to Utils.openMicroAppShortcut.
     */
    private void handleShortcutIntent(Intent intent) {
        String action = intent.getAction();
        if (action!=null && action.equals("shortcut_open_microapp")) {
            String appId = intent.getStringExtra("shortcut_app_id");
            CategoryVO categoryVO = Utils.findCategoryInMeta(AppState.getInstance().getMeta(), appId);
            Utils.openMicroAppShortcut(this, categoryVO);
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Null-checked because onLoadStarted may have failed in onCreate. The page receives a
        // Cordova 'resume' document event before the web view's own start handling runs.
        if (cordovaWebView != null) {
            cordovaWebView.loadUrl("javascript:cordova.fireDocumentEvent('resume');");
            cordovaWebView.handleStart();
        }
    }

    /**
     * Shows homeFrame and adds a BannerScreenFragment tagged "Banner" on the back stack.
     * onBackPressed finds the fragment by that tag, and onLoadFailed hides the frame again.
     */
    public void showBannerFragment(Bundle data){
        homeFrame.setVisibility(View.VISIBLE);
        BannerScreenFragment bannerScreenFr = new BannerScreenFragment();
        bannerScreenFr.setArguments(data);
        getFragmentManager()
                .beginTransaction()
                .add(R.id.homeFrame,bannerScreenFr,"Banner")
                .addToBackStack(null)
                .commit();
    }


    @Override
    public void onResume() {
        super.onResume();
        Utils.startAppTimer();
        pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
        // Resets the screen key and last API response held in Utils before the shared resume
        // handling runs with the freshly read preferences.
        Utils.currentScreenKey = "";
        Utils.lastApiResponse = "";
        windowResizeHelper.registerLayoutListener();

        Utils.handleAppResume(this, pauseResumePrefs);
        // Requires cordovaWebView to have been built by onLoadStarted; onStop and onPause make the
        // same assumption.
        cordovaWebView.handleResume(true);
        Utils.logWithLevel("i", "HOMEPACKAGE LOGGER", "HOMEPACKAGE LOGGER: onResume called in HomePackageActivity");
        CloudantManager.getInstance(getApplicationContext()).setCurrentPluginId(null);
    }

    @Override
    public void onStop() {
        super.onStop();
        cordovaWebView.handleStop();
    }

    @Override
    protected void onDestroy() {
        // Clear the notification flag on the launch intent
        if(getIntent() != null &&
                getIntent().getExtras() != null &&
                getIntent().getExtras().getBoolean("notificationPage", false)){
            getIntent().removeExtra("notificationPage");
        }
        // The receiver is unregistered before the web view is destroyed, and the resize helper is
        // released before super.onDestroy.
        Utils.unregisterLocalReceiver(this, activityEventReceiver);
        if (cordovaWebView != null) {
            cordovaWebView.handleDestroy();
        }
        windowResizeHelper.release();
        super.onDestroy();
    }

    /**
     * Builds the Cordova web view. It sizes the status strip to the status bar height, skipped
     * when that height is 0, and reapplies the navigation bar color. It then creates the engine
     * from preferences carrying the app's user agent, gives the view id 100 and a full-size
     * layout, initialises it once from Config, loads the bundled home page and finally adds the
     * view to webviewLayout.
     */
    private void onLoadStarted() {
        int statusbarHeight = AppUiUtils.getStatusBarHeightPx(this);
        if (statusbarHeight != 0) {
            Utils.setLayoutHeightToVisibleTop(this, statusBarGradientView, statusbarHeight);
        }
        checkStoragePermission();
        // Must be set before createEngine, which reads these preferences.
        webViewPreferences.set("AppendUserAgent", UserAgent.buildUserAgent(this));
        webViewEngine = CordovaWebViewImpl.createEngine(this, webViewPreferences);
        cordovaWebView = new CordovaWebViewImpl(webViewEngine);
        cordovaWebView.getView().setId(100);
        cordovaWebView.getView().setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // Config.init must run before getPluginEntries and getPreferences are read below.
        Config.init(this);
        // Guards against initialising the same web view twice; the page handler wraps the plugin
        // entries with this activity for page events.
        if (!cordovaWebView.isInitialized()) {
            cordovaWebView.init(this, CordovaPageHandler.withPageEvents(Config.getPluginEntries(), this), Config.getPreferences());
        }
        cordovaWebView.loadUrl("file:///android_asset/dhqhome/index.html");
        // Add the web view to the layout
        webviewLayout.addView(cordovaWebView.getView());
    }


    @Override
    public void onPageLoadStarted(String url) {
        Utils.logWithLevel("e","HomePackageActivity","Load Started");
    }

    @Override
    public void onPageLoadFinished(String url) {
        // After each load, text selection and the long-press callout are turned off through CSS
        // and any current selection is cleared. The banner progress bar is then hidden.
        cordovaWebView.sendJavascript("document.documentElement.style.webkitUserSelect='none';");
        cordovaWebView.sendJavascript("document.documentElement.style.webkitTouchCallout='none';");
        cordovaWebView.sendJavascript("window.getSelection().removeAllRanges();");
        bannerProgressBar.setVisibility(View.GONE);
        Utils.logWithLevel("e","HomePackageActivity","Load Stopped");
    }

    @Override
    public void onPageLoadError(String url, int error) {
    }


    /**
     * Called after the banner fragment is popped: hides homeFrame and runs the web view through a
     * full pause, stop, start and resume cycle.
     */
    public void onLoadFailed(){
        homeFrame.setVisibility(View.GONE);
        resumeWebView(cordovaWebView);
    }

    @Override
    public void onBackPressed(){
        // With the banner present, back only pops it and restores the web view. Otherwise this
        // activity finishes with a slide-out animation, and on API 16 and up so do the activities
        // below it in the task with the same affinity.
        if(getFragmentManager().findFragmentByTag("Banner")!=null){
            super.onBackPressed();
            onLoadFailed();
        }
        else{
            super.onBackPressed();

            finish();
            if(android.os.Build.VERSION.SDK_INT >=16){
                finishAffinity();
            }
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        }
    }

    @Override
    protected void onPause() {
        // Screen time is reported and the layout listener removed before the web view pauses and
        // super.onPause runs.
        Utils.sendTimeSpentOnScreenSleep(this);
        windowResizeHelper.unregisterLayoutListener();
        cordovaWebView.handlePause(false);
        super.onPause();
    }

    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        // Stores the plugin first so onActivityResult can forward the result to it.
        this.activityResultPlugin = command;
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {
        this.activityResultPlugin = plugin;
    }

    @Override
    public ExecutorService getThreadPool() {
        return threadPool;
    }

    @Override
    public void requestPermission(CordovaPlugin plugin, int requestCode, String permission) {
        Utils.logWithLevel("e", "ActionButton", "Request Permission");
        this.activityResultPlugin = plugin;
        ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            // Permission results go to the plugin last stored by requestPermission,
            // requestPermissions, startActivityForResult or setActivityResultCallback.
            // If none is stored, only the superclass sees the result.
            CordovaPlugin plugin = this.activityResultPlugin;
            if (plugin != null) {
                Utils.logWithLevel("d", "ActionButton", "We have a callback to send this result to");
                plugin.onRequestPermissionResult(requestCode, permissions, grantResults);
            }
        } catch (final Exception e) {
            Utils.logException(e, "onRequestPermissionsResult", "ActionButtonWebview");
        }
        // Runs even when the plugin throws, because that exception is caught and logged above.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Requests the given permissions and remembers the plugin that receives the result.
     */
    @Override
    public void requestPermissions(CordovaPlugin plugin, int requestCode, String[] permissions) {
        Utils.logWithLevel("e", "ActionButton", "Request Permission");
        this.activityResultPlugin = plugin;
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    /**
     * Check for permission
     */
    @Override
    public boolean hasPermission(String permission) {
        // Below API 23 permissions are granted at install time, so true is returned without a
        // check. From 23 on, the result is whether the permission is currently granted.
        if (Utils.getSdkVersion() >= 23) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
            return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    @Override
    public void setStatusBarGradient(GradientDrawable gradientDrawable) {
        // Does nothing below API 16, when the strip view is not bound, or when the drawable is
        // null.
        if (Build.VERSION.SDK_INT >= 16) {
            if (statusBarGradientView != null) {
                if (gradientDrawable != null) {
                    statusBarGradientView.setBackground(gradientDrawable);
                }
            }
        }
    }

    @Override
    public void resetStatusBarColor() {
        // Restores the look that onCreate sets. On API 21 and up the status bar is shown with the
        // two-color gradient; on older releases the strip is hidden. The navigation bar color is
        // reapplied in both cases.
        if (Build.VERSION.SDK_INT >= 21) {
            GradientDrawable gd = new GradientDrawable(
                    GradientDrawable.Orientation.LEFT_RIGHT,
                    new int[]{ContextCompat.getColor(this, R.color.home_status_color_1),
                            ContextCompat.getColor(this, R.color.home_status_color_2)});
            gd.setCornerRadius(0f);
            showStatusBar();
            showStatusGradient(this, statusBarGradientView, gd);
            AppUiUtils.setLightStatusBar(this);
        } else {
            statusBarGradientView.setVisibility(View.GONE);
        }
        checkStoragePermission();
    }

    /**
     * Only sets the navigation bar to the black color resource.
     */
    private void checkStoragePermission() {
        Utils.setNavigationBarColor(this, AppUiUtils.getColorHex(this, R.color.color_black,false));
    }

    @Override
    public void hideStatusBar() {
        // Fullscreen is set as a window flag and, on API 16 and up, through system UI flags. Each
        // setSystemUiVisibility call adds one flag, ending with FULLSCREEN, LAYOUT_FULLSCREEN and
        // LAYOUT_STABLE together. The action bar and gradient strip are hidden; extraFlag is set
        // to true here and back to false in showStatusBar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View decorView = getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Hide the status bar.
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
            uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
            uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(uiOptions);
        }
        ActionBar actionBar = getActionBar();
        if (actionBar != null)
            actionBar.hide();
        statusBarGradientView.setVisibility(View.GONE);
        extraFlag = true;
    }

    @Override
    public void showStatusBar() {
        // Reverses hideStatusBar: clears the fullscreen window flag and shows the strip again.
        // LAYOUT_STABLE with LAYOUT_FULLSCREEN keeps content laid out under the status bar, where
        // the strip sits, without reflowing when the bars change.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        statusBarGradientView.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= 17) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        }
        if (Build.VERSION.SDK_INT >= 16) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        ActionBar actionBar = getActionBar();
        if (actionBar != null)
            actionBar.show();
        extraFlag = false;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // AppConfig.isOffline is set to true on every activity result before anything else. The
        // result then goes to the stored plugin, and any exception it throws is logged.
        AppConfig.isOffline = true;
        super.onActivityResult(requestCode, resultCode, intent);
        CordovaPlugin plugin = this.activityResultPlugin;
        if (plugin != null) {
            try {
                plugin.onActivityResult(requestCode, resultCode, intent);
            } catch (final Exception e) {
                Utils.logException(e, "onActivityResult", "HomePackageActivity");
            }
        }
    }




    @Override
    public void onFileDownloadStarted() {
    }

    @Override
    public void onFileDownloadCancel() {
    }

    @Override
    public void onFileDownloadComplete(Integer progress, Context context, String cid) {
        // Only a finished download at 100 is processed. progress is unboxed for this comparison,
        // so it must not be null. The context argument is not used; the cid is broadcast locally
        // with Action_Start_Unzip_Package.
        if (progress == 100) {
            Utils.processDownloadComplete(getContext(), progress, cid);
            Bundle fbundle = new Bundle();
            fbundle.putString("cid", cid);
            Utils.sendLocalBroadcast("Action_Start_Unzip_Package",this,fbundle);
        }
    }

    @Override
    public Object onMessage(String id, Object data) {
        return null;
    }

    /**
     * Turns local broadcasts into page events or native work. A null action makes the switch
     * throw, which the outer catch logs. The registered actions homescreen_not_refreshed and
     * action_lock_account have no case and fall to default.
     */
    private class ActivityEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                switch (intent.getAction()) {
                    case "profileImageUpdate":
                        cordovaWebView.loadUrl("javascript:cordova.fireDocumentEvent('dronahq.app.profileupdate','');");
                        break;
                    case "finish_all_activities_close_app":
                        finish();
                        break;
                    case "action_hit_knowledgebase_task_finished":
                        try {
                            if (cordovaWebView != null) {
                                cordovaWebView.loadUrl("javascript:cordova.fireDocumentEvent('dronahq.app.kbupdate', '');");
                            }
                            // After the knowledge-base event fires in the page, home data is also
                            // reloaded through a new JsonServices.
                            new JsonServices(HomePackageActivity.this).loadHomeData(HomePackageActivity.this);
                        } catch (final Exception e) {
                            Utils.logException(e, "MyReceiver->action_hit_knowledgebase_task_finished", "HomePackageActivity");
                        }
                        break;
                    case "action_app_meta_finished":
                        try {
                            if (cordovaWebView != null) {
                                cordovaWebView.loadUrl("javascript:cordova.fireDocumentEvent('dronahq.app.metaupdate', '');");
                            }
                        } catch (final Exception e) {
                            Utils.logException(e, "MyReceiver->action_app_meta_finished", "HomePackageActivity");
                        }
                        break;
                    case "actioncouchdbhitcompleted":
                        try {
                            // Restarts the sync worker when it is not running.
                            CloudantSyncWorker.restartIfNotRunning(getApplicationContext(), null);
                        } catch (final Exception e) {
                            Utils.logException(e, "recievecouchdbcompletedcall", "ActionButtonWebview");
                        }
                        break;
                    case "actionmicroappinstallcompleted":
                        try {
                            if (cordovaWebView != null) {
                                // Reads the cid from the nested "bundle" extra and fires
                                // dronahq.app.microAppInstalled with a one-element JSON array; for
                                // example, cid "42" gives [{"app_id":"42"}]. A missing nested
                                // bundle throws, and the exception is logged.
                                Bundle fbundle2 = intent.getExtras().getBundle("bundle");
                                String microAppId = fbundle2.getString("actionmicroappinstallcompletedcid");
                                JSONArray eventDataArray = new JSONArray();
                                JSONObject eventDataObject = new JSONObject();
                                eventDataObject.put("app_id", microAppId);
                                eventDataArray.put(eventDataObject);
                                Utils.fireDocumentEvent("dronahq.app.microAppInstalled", eventDataArray.toString(), cordovaWebView);
                            }
                        } catch (final Exception e) {
                            Utils.logException(e, "MyReceiver->ACTION_MICROAPP_INSTALL_COMPLETED", "HomePackageActivity");
                        }
                        break;
                    default:
                        break;
                }
            } catch (final Exception e) {
                Utils.logException(e, "onReceive", "MyReceiver");
            }
        }
    }

    private void resumeWebView(CordovaWebView cWebView) {
        // Does nothing for null. The calls follow lifecycle order, so plugins and the page see a
        // full stop and restart.
        if (cWebView != null) {
            cWebView.handlePause(false);
            cWebView.handleStop();
            cWebView.handleStart();
            cWebView.handleResume(true);
        }
    }

    private void requestStoragePermission() {
        try {
            // The filter gets priority 1 and is registered through Utils.registerLocalReceiver.
            // Any exception is swallowed without logging, which leaves the receiver unregistered.
            IntentFilter homeActivityIntentFilter = new IntentFilter();
            homeActivityIntentFilter.setPriority(1);
            homeActivityIntentFilter.addAction("finish_all_activities_close_app");
            homeActivityIntentFilter.addAction("action_hit_knowledgebase_task_finished");
            homeActivityIntentFilter.addAction("homescreen_not_refreshed");
            homeActivityIntentFilter.addAction("action_lock_account");
            homeActivityIntentFilter.addAction("action_app_meta_finished");
            homeActivityIntentFilter.addAction("profileImageUpdate");
            homeActivityIntentFilter.addAction("actioncouchdbhitcompleted");
            homeActivityIntentFilter.addAction("actionmicroappinstallcompleted");
            Utils.registerLocalReceiver(this, homeActivityIntentFilter, activityEventReceiver);
        } catch (Exception exception) {
        }
    }

    private void handleSearchIntent(Intent intent) {
        // Callers have already checked that extras is non-null. An empty query does nothing.
        // Exactly one category match opens that micro app directly, while zero or several matches
        // open SearchAppsActivity with the query.
        String query = intent.getExtras().getString("query", "");
        if (!query.isEmpty()) {

            ArrayList<CategoryVO> searchResults = Utils.findCategoriesByName(AppState.getInstance().getMeta(), query);
            if (searchResults.size() == 1) {
                Utils.openMicroAppShortcut(this, searchResults.get(0));
            } else {
                Intent searchIntent = new Intent(this, SearchAppsActivity.class);
                searchIntent.putExtra("query", query);
                startActivity(searchIntent);
            }
        }

    }

    private void handleNotificationIntent(Intent intent) {
        // Marks the app state as syncing and not refreshing. It opens the inbox list unless
        // redirectTo is goToHome; in that case a non-empty hidden_payload goes to setPrimaryData
        // instead. In both cases the notificationPage extra is then removed, and pending
        // notifications and the badge count are cleared.
        AppState.getInstance().setShareUrl("");
        AppState.getInstance().setSyncing(true);
        AppState.getInstance().setRefreshing(false);
        Intent newIntent = new Intent(getApplicationContext(), ListActivity.class);
        newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        newIntent.putExtra("isInbox", true);
        // Copy the push notification data onto the inbox intent
        if (intent != null && intent.getExtras() != null && intent.getExtras().getBoolean("notificationPage",false)) {
            Utils.putNotificationExtras(this, newIntent, intent.getExtras());
        }
        if (!intent.getExtras().getString("redirectTo", "").equals("goToHome")) {
            Utils.startActivitySafely(this, newIntent, false);
        } else if (intent.getExtras().getBoolean("notificationPage", false) && !intent.getExtras().getString("hidden_payload", "").isEmpty()) {
            setPrimaryData(intent.getExtras().getString("hidden_payload"));
        }
        intent.removeExtra("notificationPage");
        LocalDataStore.getInstance().clearPendingInboxNotifications();
        LocalDataStore.getInstance().clearPendingNotifications();

        NotificationHelper.clearBadgeCount(this);

        try {
            if (intent.getExtras().getBoolean("notificationPage", false)) {
                AppState.getInstance().setSyncing(true);
                String cid = intent.getExtras().getString("cid");
                if (cid != null && !cid.equals("") && !cid.isEmpty()) {
                    Intent newnIntent = new Intent(this, NotificationActivity.class);
                    if (intent != null && intent.getExtras() != null) {
                        Utils.putNotificationExtras(this, newnIntent, intent.getExtras());
                        newnIntent.putExtra("fromDownloads", intent.getExtras().getBoolean("fromDownloads",false));
                    }
                    // Request code 2001; the result reaches onActivityResult, which forwards it to
                    // the stored plugin, if any.
                    startActivityForResult(newnIntent, 2001);
                }
                LocalDataStore.getInstance().clearPendingInboxNotifications2();
                intent.removeExtra("notificationPage");
            }
        } catch (final Exception e) {
            Utils.logException(e, "onCreate", "ListActivity");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Repeats onCreate's shortcut and notification routing for intents delivered to the
        // running activity; here the meta data is reloaded just before the status-app check.
        // Search, universal-link and banner extras are not handled on this path, and getIntent
        // still returns the launch intent.
        super.onNewIntent(intent);
        String action = intent.getAction();
        if (action!=null && action.equals("shortcut_open_microapp")) {
            handleShortcutIntent(intent);
        }
        if (intent != null && intent.getExtras() != null && intent.getExtras().getBoolean("notificationPage",false)) {

            if (intent.getExtras().getString("redirectTo", "").equals("openStatusApp")) {
                AppState.getInstance().setMeta(LocalDataStore.getInstance().getMetaData());

                if (AppState.getInstance().getMeta().getApplicationVO().isShowStatusApp()) {
                    Utils.openStatusWebview(this, intent.getExtras(), false);
                } else
                    Toast.makeText(this, R.string.short_cut_micro_app_not_available, Toast.LENGTH_SHORT).show();
            }
            else if (intent.getExtras().getString("cid", "") != null && !intent.getExtras().getString("cid", "").equals("0"))
                handleNotificationIntent(intent);
            else if (intent.getExtras().getString("cid", "") != null && intent.getExtras().getString("cid", "").equals("0")) {
                if (intent.getExtras().getBoolean("is_action", false)){
                    setPrimaryData(intent.getExtras().getString("action_data", ""));
                }
                else if (intent.getExtras().getBoolean("notificationPage", false) && !intent.getExtras().getString("hidden_payload", "").isEmpty()) {
                    setPrimaryData(intent.getExtras().getString("hidden_payload"));
                }
            }

        }

    }
}
