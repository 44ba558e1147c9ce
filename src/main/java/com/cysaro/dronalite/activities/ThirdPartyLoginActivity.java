/*
 * Hosts a Cordova web view that loads a sign-in URL taken from the launching intent, and hands
 * that same intent to the splash screen once a local broadcast reports the account as verified.
 * onCreate first builds the layout and web view through onLoadFailed. It then calls onLoadStarted,
 * which either loads the page or, with no network, shows the no-connection panel; that panel's
 * retry button runs onLoadStarted again. The activity also serves as the CordovaInterface and page
 * handler: page events switch between the web view, the progress view and the error panel, and
 * activeResultPlugin records the plugin that last asked for an activity result or a permission so
 * those results reach it. The local receiver is registered in onResume and unregistered in
 * onPause.
 */
package com.cysaro.dronalite.activities;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cysaro.dronalite.SplashScreenActivityNew;
import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.AppUiUtils;
import com.cysaro.dronalite.Utils.UserAgent;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.Utils.WindowResizeHelper;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.icicipru.iSmartQuotes.R;

import app.storage.AppConfig;

import app.helpers.ClickBinder;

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

/**
 * Activity that shows a third-party sign-in page in a Cordova web view.
 */

public class ThirdPartyLoginActivity extends AbstractAppPauseActivity implements View.OnClickListener, CordovaInterface, CordovaPageHandler {
    @BindView(R.id.status_bar_gradient_view)
    RelativeLayout statusBarGradientView;
    @BindView(R.id.rv_webViewHolder)
    RelativeLayout webViewHolder;
    /**
     * Found by id in onLoadFailed rather than bound, so this field and closeSection and titleView
     * stay null until that method has run.
     */
    RelativeLayout progressBar;
    @BindView(R.id.topBar)
    RelativeLayout signInHeaderView;
    @BindView(R.id.top_bar_seperator)
    View topBarSeperator;
    RelativeLayout closeSection;
    @BindView(R.id.ll_no_connection)
    LinearLayout ll_no_connection;
    @BindView(R.id.tv_error_message)
    TextView tv_error_message;
    @BindView(R.id.tv_retry)
    TextView tv_retry;
    TextView titleView;
    /**
     * Both URLs are read again from the third_party_login_url and third_party_callback_url extras
     * each time onLoadStarted finds a network and signupusing is webview.
     */
    private String loginUrl = "";
    private String callbackUrl = "";
    /**
     * Starts true and becomes false once a plugin starts an activity through
     * startActivityForResult.
     */
    private boolean resultPending = true;
    /**
     * True while the no-connection panel is shown; onPageLoadFinished reads it so that a page
     * finishing after a connection error keeps the web view hidden.
     */
    boolean noConnection = false;
    /**
     * Static, so it is shared by every instance; it changes only when the intent carries a
     * non-null channel_name, and otherwise keeps whatever an earlier instance stored.
     */
    public static String channelName = "";
    private CordovaWebView webView;
    Typeface typeface;
    /**
     * Filled with AppendUserAgent in onLoadFailed before createEngine reads these preferences, so
     * the engine starts with the app's user agent.
     */
    private CordovaPreferences preferences = new CordovaPreferences();
    /**
     * Handed to Cordova plugins through getThreadPool for work off the main thread.
     */
    private ExecutorService threadPool = Executors.newCachedThreadPool();
    /**
     * The plugin that receives activity results and permission results; each of
     * startActivityForResult, setActivityResultCallback, requestPermission and requestPermissions
     * replaces it.
     */
    private CordovaPlugin activeResultPlugin;
    /**
     * Holds the boxed value that resultPending had just before the last startActivityForResult
     * call.
     */
    private Object savedResultPlugin;
    private WindowResizeHelper lifecycleTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Set when the intent asks for logout, and used below to skip the storage permission
        // request.
        boolean logoutUser = false;
        try {
            // Phones are locked to portrait, while tablets keep whatever orientation the system
            // gives.
            if (!getResources().getBoolean(R.bool.isTablet)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            // Created here so that the CookieSyncManager.getInstance calls in onPause and onResume
            // find an instance.
            CookieSyncManager.createInstance(getApplicationContext());
            // Builds the layout, binds the views and creates the web view; it must come before
            // onLoadStarted, which uses those views and webView.
            onLoadFailed();
            AppUiUtils.applyStatusBarColor(this);
            // The dialog cannot be cancelled, and its OK button closes the activity.
            permissionDialogBuilder = new MaterialDialog.Builder(this)
                    .title(R.string.permission_required)
                    .content(R.string.phone_state_permission_content)
                    .cancelable(false)
                    .positiveText(R.string.ok)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            finish();
                        }
                    });
            onLoadStarted();
            // Retry hides both panels and shows the progress view, then runs onLoadStarted 10 ms
            // later on the main thread, so the visibility changes are applied before the network
            // check.
            ClickBinder.bind(tv_retry, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ll_no_connection.setVisibility(View.GONE);
                    webViewHolder.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onLoadStarted();
                        }
                    }, 10);

                }
            });
            if (getIntent().getBooleanExtra("logout_user_key", false)) {
                DronaLoginActivity.showFinishDialog(getResources().getString(R.string.logout), getResources().getString(R.string.logout_message), this);
                logoutUser = true;
            }
        } catch (Exception e) {
            // Any failure during setup is reported with code 9083 and does not stop onCreate, so
            // the permission check below still runs.
            Utils.reportError(9083, "Error in ThirdPartyLoginActivity :" + e.toString(), AppState.getInstance().getDeviceId(this), this, e);

        }


        // The storage permission is not asked for while logging the user out
        if (Utils.getSdkVersion() >= Build.VERSION_CODES.M && !logoutUser) {
            String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            if (android.support.v4.content.ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                // Request code 1999 is the one onRequestPermissionsResult checks for.
                ActivityCompat.requestPermissions(this, new String[]{permission}, 1999);
            }
        }

    }

    /**
     * Inflates the layout, binds views, creates the Cordova web view and puts it in webViewHolder,
     * and creates the receiver; it loads no page.
     */
    private void onLoadFailed() {
        setContentView(R.layout.signup_using_third_party);
        ButterKnife.bind(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, the status bar strip gets the splash gradient; older versions hide
            // the strip.
            showStatusGradient(this, this.statusBarGradientView, (GradientDrawable) getDrawable(R.drawable.splash_gradient));
        } else {
            statusBarGradientView.setVisibility(View.GONE);
        }
        lifecycleTracker = new WindowResizeHelper(this);
        signInHeaderView.setVisibility(View.GONE);
        topBarSeperator.setVisibility(View.GONE);

        preferences.set("AppendUserAgent", UserAgent.buildUserAgent(this));
        CordovaWebViewEngine engine = CordovaWebViewImpl.createEngine(this, preferences);
        this.webView = new CordovaWebViewImpl(engine);
        this.webView.getView().setId(100);
        this.webView.getView().setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Config must be initialised before its plugin entries and preferences are read, and init
        // runs only if the view has not been initialised yet.
        Config.init(this);
        if (!webView.isInitialized()) {
            // Wrapping with withPageEvents routes page start, finish and error events to the
            // callbacks in this class.
            webView.init(this, CordovaPageHandler.withPageEvents(Config.getPluginEntries(), this),
                    Config.getPreferences());
        }
        // The web view is added inside webViewHolder, so hiding the holder hides the page as well.
        webViewHolder.addView(webView.getView());
        titleView = (TextView) findViewById(R.id.title);
        closeSection = (RelativeLayout) findViewById(R.id.closeSection);
        closeSection.setVisibility(View.GONE);
        progressBar = (RelativeLayout) findViewById(R.id.thirdparty_progress_bar);
        // Created here and registered only in onResume through applySecureFlag.
        receiver = new EventReceiver();
        ClickBinder.bind(closeSection, this);
        typeface = Typeface.createFromAsset(this.getAssets(), "roboto_condensed_light.ttf");
        titleView.setTypeface(typeface);
        tv_retry.setBackgroundResource(R.drawable.button_pressed);

    }

    /**
     * With a network, this reads the intent and loads the sign-in page; without one, it shows the
     * no-connection panel.
     */
    private void onLoadStarted() {
        if (Utils.isNetworkAvailable(ThirdPartyLoginActivity.this)) {
            if (getIntent().hasExtra("channel_name") && getIntent().getExtras().getString("channel_name") != null) {
                channelName = getIntent().getExtras().getString("channel_name");
            }
            if (getIntent().getExtras() != null) {
                checkStoragePermission();
                // The page is loaded only when signupusing equals webview, ignoring case; any
                // other value leaves the web view empty.
                if (getIntent().getExtras().getString("signupusing").equalsIgnoreCase("webview")) {
                    loginUrl = getIntent().getExtras().getString("third_party_login_url");
                    callbackUrl = getIntent().getExtras().getString("third_party_callback_url");
                    loadLoginPage(loginUrl, callbackUrl);
                }
            } else {
                // With no extras at all, the activity switches to a theme that displays nothing.
                setTheme(android.R.style.Theme_NoDisplay);

            }
        } else {
            requestStoragePermission();
        }
    }

    /**
     * Clears noConnection and shows the web view area in place of the error panel.
     */
    private void checkStoragePermission() {
        noConnection = false;
        ll_no_connection.setVisibility(View.GONE);
        webViewHolder.setVisibility(View.VISIBLE);
    }

    /**
     * Sets noConnection and shows only the no-connection panel, hiding the progress view and the
     * web view.
     */
    private void requestStoragePermission() {
        noConnection = true;
        progressBar.setVisibility(View.GONE);
        webViewHolder.setVisibility(View.GONE);
        ll_no_connection.setVisibility(View.VISIBLE);
    }

    /**
     * The callBackUrl parameter is received but not read in this body; only loginUrl is loaded.
     */
    private void loadLoginPage(String loginUrl, String callBackUrl) {
        try {
            // This inner try lets the page load even when clearing history or cache fails.
            try {
                if (this.webView != null) {
                    this.webView.clearHistory();
                    this.webView.clearCache(true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        this.webView.getView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    }
                }
            } catch (Exception e) {
                Utils.logException(e, "onStop", "ThirdPartyLoginActivity");
            }

            if (webView != null) {
                // The holder stays hidden while loading, and onPageLoadFinished shows it again, so
                // the progress view is all that appears meanwhile.
                webViewHolder.setVisibility(View.GONE);
                webView.loadUrlIntoView(loginUrl, false);
            }
        } catch (Exception ex) {
            Utils.reportError(9083, "Error in loginUsingGoogleAccount ThirdPartyLoginActivity :" + ex.toString(), AppState.getInstance().getDeviceId(ThirdPartyLoginActivity.this), ThirdPartyLoginActivity.this, ex);

        }
    }

    /**
     * Called by the system when the activity receives a result.
     * @param requestCode The request code originally supplied to startActivityForResult(),
     *                    allowing you to identify who this result came from.
     * @param resultCode  The integer result code returned by the child activity through its setResult().
     * @param intent      An Intent, which can return result data to the caller (various data can be attached to Intent "extras").
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results are forwarded only when a plugin is registered; otherwise only the superclass
        // sees them.
        if (activeResultPlugin != null) {
            activeResultPlugin.onActivityResult(requestCode, resultCode, intent);
        }
    }


    @Override
    public void onPageLoadStarted(String url) {
        setTitle(getResources().getString(R.string.signInText));

    }

    @Override
    public void onPageLoadFinished(String url) {
        // Once a page finishes, the holder's visibility follows noConnection, injected script
        // turns off text selection and the long-press callout, and the progress view is hidden.
        try {
            if (noConnection) {
                webViewHolder.setVisibility(View.GONE);
            } else {
                webViewHolder.setVisibility(View.VISIBLE);
            }
            webView.sendJavascript("document.documentElement.style.webkitUserSelect='none';");
            webView.sendJavascript("document.documentElement.style.webkitTouchCallout='none';");
            webView.sendJavascript("window.getSelection().removeAllRanges();");
            progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
            // Any failure here is announced as action_signup_unsuccessfull through a local
            // broadcast.
            Utils.sendLocalBroadcast("action_signup_unsuccessfull", ThirdPartyLoginActivity.this, null);
        }

    }


    @Override
    public void onPageLoadError(String url, int errCode) {
        // Only connect, timeout and host lookup errors switch to the no-connection panel; any
        // other error code leaves the screen as it is.
        if (errCode == WebViewClient.ERROR_CONNECT || errCode == WebViewClient.ERROR_TIMEOUT || errCode == WebViewClient.ERROR_HOST_LOOKUP) {
            tv_error_message.setText(getString(R.string.no_internet_connectivity));
            requestStoragePermission();
        }
    }

    @Override
    public void onBackPressed() {
        // On a first run, the broadcast asks every open activity to close, and this activity's own
        // receiver also finishes it.
        if (AppConfig.isFirstRun) {
            Utils.sendLocalBroadcast("finish_all_activities_close_app", ThirdPartyLoginActivity.this, null);
        } else {
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        }

        super.onBackPressed();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The web view is cleared and destroyed after super.onDestroy, and the size listener
        // helper is released last.
        if (webView != null) {
            webView.clearHistory();
            webView.clearCache(true);
            webView.handleDestroy();
        }
        this.lifecycleTracker.release();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Cookie syncing and the local receiver are stopped while the activity is in the
        // background.
        CookieSyncManager.getInstance().stopSync();
        Utils.unregisterLocalReceiver(this, receiver);
        this.webView.handlePause(false);
        this.lifecycleTracker.unregisterLayoutListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers the local receiver; it is undone in onPause, so broadcasts arrive only while
        // the activity is in the foreground.
        applySecureFlag();
        CookieSyncManager.getInstance().startSync();
        webView.handleResume(true);
        this.lifecycleTracker.registerLayoutListener();
    }


    /**
     * Handles the local broadcasts registered in applySecureFlag: close the activity, move on to
     * the splash screen, or log a cookie request.
     */
    private class EventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A broadcast with no action throws here, and the catch below logs it.
                if (intent.getAction().equals("finish_all_activities_close_app")) {
                    ThirdPartyLoginActivity.this.finish();
                } else if (intent.getAction().equals("action_account_verified_by_third_party")) {
                    // The user is stored: the splash takes the route of a start with a stored user.
                    startActivity(new Intent(getIntent()).setClass(ThirdPartyLoginActivity.this, SplashScreenActivityNew.class));
                    ThirdPartyLoginActivity.this.finish();
                } else if (intent.getAction().equals("clear_cookies")) {


                    // The clear_cookies action is only logged; no cookies are removed.
                    Utils.logWithLevel("e", "ActionWebviewButton", "Clear Cookies methos was called");

                }
            } catch (Exception e) {
                Utils.logException(e, "onReceive", "MyReceiver");
            }
        }
    }

    /**
     * Registers the receiver with priority 1 for the finish, clear_cookies and account verified
     * actions.
     */
    private void applySecureFlag() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.setPriority(1);
            intentFilter.addAction("finish_all_activities_close_app");
            intentFilter.addAction("clear_cookies");
            intentFilter.addAction("action_account_verified_by_third_party");
            Utils.registerLocalReceiver(this, intentFilter, receiver);
        } catch (Exception e) {
            Utils.logException(e, "registerLocalBroadCastManager", "ThirdPartyLoginActivity");
        }
    }

    private EventReceiver receiver;
    private MaterialDialog.Builder permissionDialogBuilder, phoneStateDialogBuilder;
    private MaterialDialog permissionDialog;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.closeSection:
                finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // A registered plugin gets the permission result first, whatever the request code.
        try {
            // Check if plugin has permission request pending and let it handle the result
            if (this.activeResultPlugin != null) {
                Utils.logWithLevel("d", "ActionButton", "We have a callback to send this result to");
                this.activeResultPlugin.onRequestPermissionResult(requestCode, permissions, grantResults);
            }

        } catch (Exception e) {
            Utils.logException(e, "onRequestPermissionsResult", "ActionButtonWebview");
        }
        // For code 1999, only a denied CALL_PHONE entry is acted on, and the dialog is shown only
        // when phoneStateDialogBuilder has been set.
        if (requestCode == 1999) {
            for (int eachPermission = 0; eachPermission < permissions.length; eachPermission++) {
                switch (permissions[eachPermission]) {
                    case Manifest.permission.CALL_PHONE:
                        // An empty grantResults array counts as a denial.
                        if (grantResults.length <= 0 || grantResults[eachPermission] != PackageManager.PERMISSION_GRANTED) {
                            if (phoneStateDialogBuilder != null) {
                                permissionDialog = phoneStateDialogBuilder.build();
                                permissionDialog.show();
                            }
                        }
                        break;
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        // The plugin replaces the current callback target, and the previous resultPending value is
        // saved before resultPending is cleared for a non-null plugin.
        this.activeResultPlugin = command;
        this.savedResultPlugin = this.resultPending;
        if (command != null) {
            this.resultPending = false;
        }
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {
        this.activeResultPlugin = plugin;
    }

    @Override
    public Object onMessage(String id, Object data) {
        // Returns null for every message id.
        return null;
    }

    @Override
    public ExecutorService getThreadPool() {
        return threadPool;
    }

    @Override
    public void requestPermission(CordovaPlugin plugin, int requestCode, String permission) {
        Utils.logWithLevel("e", "ThirdPartyLoginActivity", "Request Permission");
        this.activeResultPlugin = plugin;
        // The plugin is stored before the request, so onRequestPermissionsResult can pass the
        // result back to it.
        ActivityCompat.requestPermissions(ThirdPartyLoginActivity.this, new String[]{permission}, requestCode);
    }

    @Override
    public void requestPermissions(CordovaPlugin plugin, int requestCode, String[] permissions) {
        Utils.logWithLevel("e", "ActionButton", "Request Permission");
        this.activeResultPlugin = plugin;
        ActivityCompat.requestPermissions(ThirdPartyLoginActivity.this, permissions, requestCode);
    }

    @Override
    public boolean hasPermission(String permission) {
        // Below Android M, every permission counts as granted, because those permissions are
        // granted at install time.
        if (Utils.getSdkVersion() >= Build.VERSION_CODES.M) {
            if (!(android.support.v4.content.ContextCompat.checkSelfPermission(this, permission)
                    == PackageManager.PERMISSION_GRANTED)) {
                return false;
            } else {
                return android.support.v4.content.ContextCompat.checkSelfPermission(this, permission)
                        == PackageManager.PERMISSION_GRANTED;
            }
        }
        return true;
    }

    @Override
    public void setStatusBarGradient(GradientDrawable drawable) {
        // A null drawable, or an API level below Jelly Bean, leaves the strip unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && drawable != null) {
            statusBarGradientView.setBackground(drawable);
        }
    }

    @Override
    public void resetStatusBarColor() {
    }

    @Override
    public void hideStatusBar() {
        // The window flag, the system UI flags and the action bar are all changed, so the layout
        // reaches under the hidden status bar.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        final View decorView = getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        final android.app.ActionBar actionBar = getActionBar();

        if (null != actionBar) {
            actionBar.hide();
        }
        statusBarGradientView.setVisibility(View.GONE);

        extraFlag = true;
    }

    @Override
    public void showStatusBar() {
        // Undoes hideStatusBar but keeps the layout flags, so content still runs under the bar now
        // shown.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        statusBarGradientView.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        final android.app.ActionBar actionBar = getActionBar();

        if (null != actionBar) {
            actionBar.show();
        }

        extraFlag = false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent is passed to the web view, and the page stays loaded.
        if (this.webView != null) {
            this.webView.onNewIntent(intent);
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public Context getContext() {
        return this;
    }

}
