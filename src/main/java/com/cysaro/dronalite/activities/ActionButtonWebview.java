/*
 * Hosts a Cordova web view that runs one category's micro app, either from a remote URL or from a
 * zip package kept on the device. onCreate reads the intent extras to fix the category, the screen
 * type and the environment suffix, then branches by screen type. startMicroApp2 decides whether to
 * load a URL, open an installed index.html, unzip a stored zip or start a download. Download
 * callbacks and local broadcasts handled by ActionReceiver drive updateDownloadProgress and
 * unzipPackageAndNotify, and UnzipTask then checks, decrypts and extracts the package off the main
 * thread before loading it. Static fields and Utils' shared screen key tell other components which
 * category is open, and the CordovaInterface methods route activity and permission results back to
 * the plugin that asked.
 */
package com.cysaro.dronalite.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.AppUiUtils;
import com.cysaro.dronalite.Utils.FileUtils2;
import com.cysaro.dronalite.Utils.LaunchIntentBuilder;
import com.cysaro.dronalite.Utils.UserAgent;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.Utils.WatchEventBuilder;
import com.cysaro.dronalite.Utils.WindowResizeHelper;
import com.cysaro.dronalite.cloudant.CloudantManager;
import com.cysaro.dronalite.cloudant.CloudantSyncWorker;
import com.cysaro.dronalite.custom.ExpandCollapseAnimation;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.offlinesync.OfflineSyncManager2;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.services.ElapsedTimer;
import com.cysaro.dronalite.vo.AppNotificationVO;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.DataVO;
import com.icicipru.iSmartQuotes.R;

import app.callbacks.FileDownloadListener;
import app.db.EncryptedDbHelper;
import app.db.LocalDataStore;
import app.helpers.ClickBinder;
import app.storage.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;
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
import org.cryptonode.jncryptor.AES256JNCryptor;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays three roles besides being the screen: the CordovaInterface that plugins use for activity
 * results, permissions and the thread pool; the CordovaPageHandler whose load events drive the
 * fake progress bar and the arrow buttons; and the FileDownloadListener used for downloads that do
 * not first delete an installed package.
 */
public class ActionButtonWebview extends AbstractAppPauseActivity implements View.OnClickListener, FileDownloadListener, CordovaInterface, CordovaPageHandler {

    private static final String LOG_TAG = "ActionButtonWebview";

    /**
     * Reset to false in onCreate; onResume finishes the activity only when this is true and the
     * resume is not the first one.
     */
    boolean finishOnResume;
    public Typeface robotoLight;
    public Typeface robotoThin;
    public Typeface robotoCondensedLight, robotoCondensedBold;
    public Typeface robotoRegular;
    Context activityContext;
    /*---------------------Pause Resume-----------------------*/
    ElapsedTimer activityTimer;
    /**
     * True until the first onResume runs, so that the finishOnResume check is skipped for the
     * resume that directly follows onCreate.
     */
    boolean firstResume;
    SharedPreferences pauseResumePrefs;
    /**
     * Text of the primary clip, captured in onPause. While copying is disabled for the category,
     * the clipboard listener writes this text back over any new clip, so a copy made inside the
     * web view is replaced by whatever was on the clipboard before.
     */
    String copiedClipText = "";
    /**
     * Main-thread handler, created in onCreate, that reposts progressRunnable every 150 ms to
     * animate progressbarwebview while a page loads.
     */
    Handler progressHandler;
    Runnable progressRunnable;
    private CordovaWebViewImpl webView;
    private ImageView rotateDeviceImage;
    /**
     * Read from the "tnc" extra. When true, loadPageUrl, hideDownloadProgress and a failed unzip
     * do not bring back the splash section.
     */
    private boolean tncEnabled;
    private WindowResizeHelper pauseResumeHelper;
    /**
     * Read from the "actionbuttonscreentype" extra, default 0. Values 1 to 6 choose the branch in
     * onCreate; 3 and 5 also stop the progress animation at its first tick, and 6 changes the
     * download texts.
     */
    private int screenType;
    /**
     * When true, stopActivityTimer sends a watch event for dataVO instead of the time-spent
     * report. It is read only for launches that are not a local view.
     */
    private boolean isOpeningContent;
    private ActionReceiver receiver;
    /**
     * Set in onStart and passed to the watch event built in stopActivityTimer.
     */
    private long startTime = 0;
    /**
     * Returned by getThreadPool so that Cordova plugins can run background work; it is a cached
     * pool, so threads are created as needed.
     */
    private final ExecutorService threadPool = Executors.newCachedThreadPool();
    RelativeLayout webviewContainer, backSection, skipLayout, aboutThisAppLayout;
    TextView txtCategoryName, statusInfo;
    TextView txtProgress;
    TextView aboutThisAppButton;
    TextView skipDownloadButton;
    TextView skipDownloadText;
    TextView reinstallButton;
    ImageThumbLayout logoView;
    boolean backPressedOnce = false;
    /**
     * Set in initViews to 8% of the display height; for example, a 2000 px display gives 160.
     */
    int topOffset = 0;
    /**
     * Simulated page-load progress from 0 upward. onPageLoadStarted resets it and progressRunnable
     * raises it by 5 or 10 on each tick.
     */
    int progressValue = 0;
    /**
     * Address to load or download for the chosen environment. It is usually the designation of the
     * resolved environment details, or the "url" extra for screen types 1 and 3.
     */
    String url = "";
    /**
     * Category id of the open micro app. When a folderCategoryId extra is present it is replaced
     * by the id of the category found for that folder id, and the original catId moves to
     * parentCategoryId.
     */
    String categoryId = "";
    String parentCategoryId = "";
    String folderCategoryId = "";
    /**
     * pageLoaded is set by onPageLoadFinished and makes progressRunnable stop on its next tick.
     */
    Boolean dataReady = false, pageLoaded = false;
    /**
     * Set when the launch came from a local zip notification. Back and close then go to
     * HomePackageActivity instead of just leaving.
     */
    Boolean fromLocalNotification = false;
    /**
     * folderCategory is filled by unzipPackageAndNotify when parentCategoryId matches a top-level
     * category; category is the VO resolved from the app meta in initIntentExtras.
     */
    private CategoryVO folderCategory = null, category = new CategoryVO();
    /**
     * Chooses between the two flows in startMicroApp2: true runs the downloadable package, false
     * loads url directly in the web view.
     */
    private boolean isLocalView;
    /**
     * Guard that lets unzipPackageAndNotify act once per download. It is cleared in onCreate and
     * again by the reinstall button before a fresh download starts.
     */
    private boolean downloadHandled;
    /**
     * Plugin that receives the next onActivityResult or forwarded permission result. It is
     * replaced by every startActivityForResult, setActivityResultCallback and requestPermission(s)
     * call.
     */
    protected CordovaPlugin resultPlugin;
    /**
     * pluginActive becomes false when a plugin starts an activity for a result; previousPluginFlag
     * keeps its value from just before that call.
     */
    protected boolean pluginActive = true;
    protected boolean previousPluginFlag;
    /**
     * Content item passed as the "datavo" extra when is_opening_content is set; its cid feeds the
     * watch event in stopActivityTimer.
     */
    private DataVO dataVO = new DataVO();
    /**
     * Set by every back press, including a first press that does not exit, and by the back
     * section. When set, stopActivityTimer reports time spent instead of a watch event.
     */
    boolean exitRequested;

    /**
     * Set by UnzipTask when extraction finishes while another activity is on top; onResume then
     * loads pendingUrl and clears the flag.
     */
    boolean pendingLoad;
    String pendingUrl;
    private AppVO appVO;

    /**
     * The clipboard service is fetched in onCreate only when the category disables copying. The
     * listener is created in each onResume and removed in each onPause.
     */
    private ClipboardManager.OnPrimaryClipChangedListener clipboardListener;
    private ClipboardManager clipboardManager;

    /**
     * Preferences given to the Cordova engine. The user agent suffix must be set on it before
     * createEngine runs in initViews.
     */
    private CordovaPreferences cordovaPrefs = new CordovaPreferences();
    /**
     * Both values come from setCloudantSync. When enabled, onResume calls applySecureFlag, which
     * schedules sync with syncInterval.
     */
    private boolean cloudantEnabled;
    private int syncInterval;

    /**
     * Static value of the "notid" extra, or "" when absent. When it is set, loadPageUrl appends it
     * to the URL in place of the user id.
     */
    static String notificationId = "";
    /**
     * Static copy of the open category id, read by getNotificationRequest and getAppNotifications,
     * which are static and have no instance.
     */
    static String currentCategoryId = "";

    /**
     * Environment suffix: "" for prod, "_beta" or "_dev". It is appended to the category id to
     * name package folders and downloads and to match broadcast ids.
     */
    private String envSuffix = "";
    /**
     * Per-environment details VO for the chosen suffix. It stays null until a selection, the
     * single-environment shortcut or the deeplink path sets it.
     */
    private CategoryVO envDetails = null;
    /**
     * True while the environment picker is shown. startMicroApp2 resets it, and
     * Action_Start_Unzip_Package broadcasts are ignored while it is true.
     */
    private boolean multiEnvSelection;

    @BindView(R.id.app_icon)
    ImageView appIcon;
    @BindView(R.id.categoryImage)
    ImageView categoryImage;
    @BindView(R.id.btnPrevious)
    ImageButton btnPrevious;
    @BindView(R.id.btnNext)
    ImageButton btnNext;
    @BindView(R.id.txt_category_name_2)
    TextView txtCategoryName2;
    @BindView(R.id.bottomBarButtonContainer)
    LinearLayout bottomBarButtonContainer;
    @BindView(R.id.progress)
    ProgressBar progressbarwebview;
    @BindView(R.id.pb_download)
    ProgressBar pbDownload;
    @BindView(R.id.progressBarSupport)
    ProgressBar progressBarSupport;
    @BindView(R.id.doNotCloseAppTV)
    TextView doNotCloseAppTexr;
    @BindView(R.id.app_splash_section)
    PercentRelativeLayout appSplashSection;
    @BindView(R.id.img_decoration_splash_1)
    ImageView img_decoration_splash_1;
    @BindView(R.id.downloading_text)
    TextView tvDownloadingText;
    @BindView(R.id.txt_close_app)
    TextView txtCloseApp;
    @BindView(R.id.zipDownloadProgressSection)
    PercentRelativeLayout zipDownloadProgressSection;

    /**
     * Views of the optional-upgrade prompt and the environment picker; showEnvSelectionUi and
     * startMicroApp2 toggle them.
     */
    @BindView(R.id.tv_id_less_time)
    TextView tvLessTimeDuringOptInstall;
    @BindView(R.id.tv_recommended)
    TextView tvRecommendDuringOptInstall;
    @BindView(R.id.tv_id_beta_text)
    TextView tvBetaText;
    @BindView(R.id.tv_id_dev_text)
    TextView tvDevText;
    @BindView(R.id.tv_id_prod_text)
    TextView tvProdText;
    @BindView(R.id.rotate_device_layout)
    LinearLayout rotateDeviceLayout;
    @BindView(R.id.status_bar_gradient_view)
    RelativeLayout statusBarGradientView;
    @BindView(R.id.tv_id_select_env_text)
    TextView tvSelectEnvText;
    @BindView(R.id.ll_id_prod_env)
    LinearLayout llProdEnv;
    @BindView(R.id.ll_id_beta_env)
    LinearLayout llBetaEnv;
    @BindView(R.id.ll_id_dev_env)
    LinearLayout llDevEnv;
    @BindView(R.id.tv_id_beta_version)
    TextView tvBetaVersion;
    @BindView(R.id.tv_id_dev_version)
    TextView tvDevVersion;
    @BindView(R.id.tv_id_prod_version)
    TextView tvProdVersion;
    @BindView(R.id.runAppTV)
    TextView runAppTV;
    @BindView(R.id.txt_upgrade)
    TextView txtUpgrade;
    /**
     * From the "initialDownload" extra. Only when it is true does updateDownloadProgress switch to
     * the asset, config and ready texts at 40, 70 and 90 percent.
     */
    private boolean initialDownload;
    /**
     * Action tag handed to every UnzipTask; the task runs zipAndExtract and loads the result only
     * when its action equals this value.
     */
    private final String unzipAction = "unzip";

    /**
     * Listener chosen by downloadZipFile when it is called with true, after an installed package
     * has been deleted. It differs from the activity's own callback only in passing true as
     * showLoader, so the unzip starts whenever this activity is on top, without comparing ids with
     * the current screen key.
     */
    private FileDownloadListener downloadListener = new FileDownloadListener() {
        @Override
        public void onFileDownloadStarted() {
            Utils.logWithLevel("e", "Action Button Webview", "Forced -> onFileDownload");
            showDownloadProgress();
        }

        @Override
        public void onFileDownloadComplete(Integer result, Context context, String categoryId) {
            hideDownloadProgress();
            Utils.logWithLevel("e", "Forced -> id OnDownload Finish:", ActionButtonWebview.this.categoryId);
            // if not offer activity
            if(!AppState.getInstance().isOfferShown()) {
                try {
                    if (webView != null) {

                        // Announces the install twice: as a local broadcast carrying the id in its
                        // bundle, and as a document event whose payload is a JSON array such as
                        // [{"app_id":"42"}].
                        Bundle b = new Bundle();
                        b.putString("actionmicroappinstallcompletedcid", ActionButtonWebview.this.categoryId);
                        JSONArray jsonArray = new JSONArray();
                        JSONObject obj = new JSONObject();
                        obj.put("app_id", ActionButtonWebview.this.categoryId);
                        jsonArray.put(obj);
                        Utils.sendLocalBroadcast("actionmicroappinstallcompleted", activityContext, b);
                        Utils.fireDocumentEvent("dronahq.app.microAppInstalled", jsonArray.toString(), webView);
                    }
                } catch (Exception e) {
                    Utils.logException(e, "MyReceiver->ACTION_MICROAPP_INSTALL_COMPLETED_TRIGGER", "ActionButtonWebview");
                }

                // unzip and extract
                unzipPackageAndNotify(categoryId, true, envSuffix);
            }
        }

        @Override
        public void onFileDownloadCancel() {

        }
    };

    /**
     * Order matters: ButterKnife.bind must come before initViews, which uses bound views; appVO
     * must be read before handleNotificationExtras, which checks it; initIntentExtras must set
     * screenType and category before the switch below.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        activityTimer = new ElapsedTimer();
        setContentView(R.layout.action_button_layout);
        activityContext = this;
        ButterKnife.bind(this);
        // Any exception during setup is only logged, and the activity stays open with whatever
        // part of the screen was already prepared.
        try {
            Utils.fillMetaVoIfEmpty();
            initViews();
            appVO = AppState.getInstance().getMeta().getApplicationVO();
            handleNotificationExtras(getIntent());
            handleShortcutClick(getIntent());
            initIntentExtras();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                // Lollipop and later get the splash gradient behind the status bar; older versions
                // hide the gradient view.
                GradientDrawable gradient = (GradientDrawable) getDrawable(R.drawable.splash_gradient);
                showStatusGradient(ActionButtonWebview.this, statusBarGradientView, gradient);
            } else {

                statusBarGradientView.setVisibility(View.GONE);
            }
            // custom pause resume implementation
            pauseResumeHelper = new WindowResizeHelper(this);

            // Lock device orientation to portrait mode or tablet if category is not plugin
            if (!getResources().getBoolean(R.bool.isTablet)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                Utils.lockOrientationForPlugin(activityContext, category);
            }

            // Handle different screen types
            switch (screenType) {
                // Shortcut
                case 1:
                    // Shortcut launch: the splash is replaced by the app icon, and the app starts
                    // with the URL from the "url" extra and the current suffix and details, which
                    // are "" and null at this point.
                    appSplashSection.setVisibility(View.GONE);
                    img_decoration_splash_1.setVisibility(View.GONE);
                    txtCategoryName2.setVisibility(View.GONE);
                    categoryImage.setVisibility(View.GONE);
                    appIcon.setVisibility(View.VISIBLE);
                    applyHomeStatusGradient(true);
                    url = getIntent().getExtras().getString("url");
                    startMicroApp2(envSuffix, envDetails);
                    break;

                // Open Category Screen
                case 2:
                    // Category launch: selectEnvironments either starts the only environment at
                    // once or shows the picker and waits for a click.
                    prepareCategoryUi(category);
                    // selectedEnvironment
                    selectEnvironments(categoryId);
                    break;

                // Tnc
                case 3:
                    applyHomeStatusGradient(true);
                    url = getIntent().getExtras().getString("url");
                    startMicroApp2(envSuffix, envDetails);
                    break;

                // Deeplink
                case 4:
                    // Deeplink launch into an app that is already running reuses that app's
                    // environment. Without the extra, nothing is loaded on this path.
                    if (getIntent().hasExtra("envOfAlreadyRunningMicroApp")) {
                        envSuffix =  getIntent().getExtras().getString("envOfAlreadyRunningMicroApp");
                        setPrimaryData(getIntent().getExtras().get("deepLinkingData"));
                        url = Utils.resolveDetails(category,envSuffix).getDesignation();
                        prepareCategoryUi(category);
                        startMicroApp2(envSuffix,category);
                    }
                    break;

                // StatusApp
                case 5:
                    // Status-app launch; handleStatusApp decides between the micro app and the
                    // bundled status page.
                    handleStatusApp();
                    break;

                // Custom HomeScreen
                case 6:
                    prepareCategoryUi(category);
                    // Custom home screen: an empty zip version means no package was published, so
                    // the bundled "custom-homescreen" assets are copied and loaded by ZipCopyTask;
                    // otherwise the prod environment starts.
                    if (category.getZipVersionCode().equals("")) {
                        new ZipCopyTask(this).execute();
                    } else {
                        envSuffix = "";
                        envDetails = Utils.resolveDetails(category,envSuffix);
                        url = envDetails.getDesignation();
                        startMicroApp2(envSuffix, envDetails);
                    }
                    break;

                default:
                    break;
            }

            // Creates or fetches the encrypted database helper for this context; the instance is
            // not kept here.
            EncryptedDbHelper.getInstance(this);

            // The receiver must exist before registerLocalReceivers, which registers it; onDestroy
            // unregisters it.
            receiver = new ActionReceiver();
            registerLocalReceivers();
            finishOnResume = false;
            firstResume = true;
            downloadHandled = false;
            progressHandler = new Handler();
            // Fake progress animation. Each tick adds 5 while the page loads and reposts itself
            // after 150 ms. Once progress passes 100 the splash is hidden: 0 becomes 105 on the
            // 21st tick, about 3 seconds after the start. After onPageLoadFinished the next tick
            // adds 10 and also hides the splash. Screen types 3 and 5 stop at the first tick.
            progressRunnable = new Runnable() {
                @Override
                public void run() {
                    if(pageLoaded) {
                        progressValue += 10;
                    } else {
                        progressValue += 5;
                    }
                    progressbarwebview.setProgress(progressValue);
                    if(progressValue <= 100 && (screenType != 3) && (screenType != 5) && !pageLoaded) {
                        if(progressHandler != null) {
                            progressHandler.postDelayed(this, 150);
                        }
                    } else {
                        appSplashSection.setVisibility(View.GONE);
                        Utils.lockOrientationForPlugin(activityContext, category);
                    }
                }
            };
            // A launch from a local zip notification clears the pending zip notifications and
            // marks the activity so that closing returns to the home package.
            if (getIntent() != null && getIntent().getExtras() != null) {
                if (getIntent().getExtras().getBoolean("isFromLocalZipNotificaiton", false)) {
                    LocalDataStore.getInstance().clearPendingZipNotifications();
                    fromLocalNotification = true;
                }
            }
            // A universal link can either be loaded in this web view or open a content item, each
            // chosen by its own boolean extra.
            if (getIntent().getExtras() != null) {
                if (getIntent().getExtras().getBoolean("loadUniversalLinkInWebView", false)) {
                    Utils.loadUniversalLink(this, getIntent().getExtras().getString("universalLink", ""));
                }
            }
            if (getIntent().getExtras() != null) {
                if (getIntent().getExtras().getBoolean("openContentFromUniversalLink", false)) {
                    Utils.openContentFromUniversalLink(this, getIntent().getExtras().getString("openContentKeyFromUniversalLink", ""));
                }
            }
            // Copy protection needs the clipboard service ready before onResume attaches the
            // listener. Width limits are applied after the content view is set, and the offline
            // sync manager is told that this micro app was opened.
            if(category != null) {
                if(category.isDisableCopy()) {
                    clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                }
                applyWidthLimits(webviewContainer);
                String cid = category.getCategoryId();
                String categoryName = category.getName();
                OfflineSyncManager2.getInstance().onMicroAppUpdated(activityContext, cid);
                Utils.logWithLevel("d", "OFFLINE", categoryName);
            }

        } catch (Exception ex) {

            reportError(ex, "onCreate");
        }

    }

    /**
     * With the status app enabled, category id "0" that resolves to a non-empty URL runs as a
     * micro app; any other id, or an empty id, opens the bundled status page. With it disabled,
     * only the status text is shown.
     */
    private void handleStatusApp() {
        if(appVO.isShowStatusApp()) {
            if(categoryId != null && !TextUtils.isEmpty(categoryId)) {
                url = Utils.resolveDetails(category,envSuffix).getDesignation();
                if(categoryId.equals("0") && !TextUtils.isEmpty(url)) {
                    prepareCategoryUi(category);
                    startMicroApp2(envSuffix,category);
                } else  {
                    openStatusAppPage();
                }
            } else {
                openStatusAppPage();
            }
        } else {
            statusInfo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The payload is taken, in this order, from "action_data" when is_action is set, then from a
     * non-empty "hidden_payload" on a notification page, then from "deepLinkingData". The page is
     * loaded as local, so the web progress bar stays hidden.
     */
    private void openStatusAppPage() {
        statusInfo.setVisibility(View.GONE);
        if (getIntent().getExtras().getBoolean("is_action", false)) {
            setPrimaryData(getIntent().getExtras().getString("action_data", ""));
        } else if (getIntent().getExtras().getBoolean("notificationPage", false)
                && !TextUtils.isEmpty(getIntent().getExtras().getString("hidden_payload", ""))) {
            setPrimaryData(getIntent().getExtras().getString("hidden_payload"));
        } else {
            setPrimaryData(getIntent().getExtras().get("deepLinkingData"));
        }
        // UI
        backSection.setVisibility(View.GONE);
        bottomBarButtonContainer.setVisibility(View.GONE);
        String url = "file:///android_asset/workflowstatusapp/index.html";
        loadPageUrl(url,true);
    }

    /**
     * Draws a left-to-right gradient from the two home status colors behind the status bar and
     * sets the light status bar style; passing false does nothing.
     */
    private void applyHomeStatusGradient(boolean setGradientDrawable) {

        if(setGradientDrawable) {
            int[] colors = new int[] {ContextCompat.getColor(this, R.color.home_status_color_1),
                    ContextCompat.getColor(this, R.color.home_status_color_2)};
            GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
            drawable.setCornerRadius(0);
            showStatusGradient(ActionButtonWebview.this, statusBarGradientView, drawable);
            AppUiUtils.setLightStatusBar(this);

        }

    }

    /**
     * A limit of 0 turns that check off. For example, with maxWidth 800 on a 1200 px wide display,
     * the container is narrowed to 800 px. With minWidth 720 on a 600 px display, the whole
     * content view is swapped for the resolution error layout, showing the category's message or,
     * when it has none, the R.string.cancel text.
     */
    private void applyWidthLimits(RelativeLayout webviewContainer){
        int width = Utils.getDisplayMetrics(this).widthPixels;
        int maxWidth = category.getMaxWidth();
        int minWidth = category.getMinWidth();
        if(maxWidth != 0 && width > maxWidth) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webviewContainer.getLayoutParams();
            params.width = maxWidth;
            webviewContainer.setLayoutParams(params);
        }
        if(minWidth != 0 && width < minWidth) {
            View rootView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.screen_rsolution_error_screen,null,false);
            setContentView(rootView);
            TextView resolutionErrorTextView = rootView.findViewById(R.id.resolutionErrorTextView);
            if(category.getMinWidthMsg() != null && !category.getMinWidthMsg().isEmpty()) {
                resolutionErrorTextView.setText(category.getMinWidthMsg());
            } else {
                resolutionErrorTextView.setText(getResources().getString(R.string.cancel));
            }
        }
    }

    /**
     * The screen key and the background flag are updated before super.onResume so that shared
     * state already reflects this screen. The web app is then told it resumed, any load queued by
     * UnzipTask runs, and sync and copy protection are re-armed.
     */
    @Override
    protected void onResume() {

        Utils.currentScreenKey = toCategoryKey(categoryId);
        activityTimer.start();
        Utils.startAppTimer();
        pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", MODE_PRIVATE);
        SharedPreferences.Editor editor1 = pauseResumePrefs.edit();
        editor1.putBoolean("isAppInBackground", false);
        editor1.apply();
        pauseResumeHelper.registerLayoutListener();
        super.onResume();
        // finishOnResume can close the activity only on a resume after the first one, because
        // firstResume is cleared just below.
        if (finishOnResume) {
            if (!firstResume) {
                finish();
            }
        }
        firstResume = false;
        if (webView != null) {
            this.webView.loadUrl("javascript:cordova.fireDocumentEvent('resume');");
            this.webView.handleResume(true);

        }

        if (pendingLoad) {
            pendingLoad = false;
            loadPageUrl(pendingUrl, true);
        }

        if (cloudantEnabled) {
            applySecureFlag();
        }

        if (category != null && category.isDisableCopy()) {
            if (clipboardManager != null) {
                // A new listener is made on every resume and removed in onPause, so only one is
                // attached at a time. Any clip change is overwritten with copiedClipText, or with
                // an empty clip if that text is null.
                clipboardListener = new ClipboardManager.OnPrimaryClipChangedListener() {
                    @Override
                    public void onPrimaryClipChanged() {
                        if (copiedClipText != null) {
                            clipboardManager.setPrimaryClip(ClipData.newPlainText(copiedClipText, copiedClipText));
                        } else {
                            clipboardManager.setPrimaryClip(ClipData.newPlainText("", ""));
                        }
                    }
                };
                clipboardManager.addPrimaryClipChangedListener(clipboardListener);
            }
        }
    }


    /**
     * The clipboard listener is removed before the clip is read, so the text saved in
     * copiedClipText is the user's own copy from outside the app. A clip whose first item has no
     * text makes getText() return null; the exception is caught and logged, and the previous text
     * stays.
     */
    @Override
    protected void onPause() {
        if(category != null && category.isDisableCopy() && clipboardManager != null) {
            if(clipboardListener != null) {
                clipboardManager.removePrimaryClipChangedListener(clipboardListener);
                if (clipboardManager.getPrimaryClip() != null) {
                    try {
                        copiedClipText = Objects.requireNonNull(clipboardManager.getPrimaryClip()).getItemAt(0).getText().toString();
                    } catch (Exception e) {
                        Utils.logException(e, "onPause", "ActionButtonWebview");
                    }
                }
            }
        }
        // Reports time on screen and clears the current screen key, so that other components no
        // longer treat this category as the visible one; sync triggers are turned off until the
        // next resume.
        Utils.sendTimeSpentOnScreenSleep(this);
        Utils.currentScreenKey = "";
        pauseResumeHelper.unregisterLayoutListener();
        super.onPause();
        if (webView != null) {
            this.webView.handlePause(false);
        }
        CloudantManager.getInstance(getApplicationContext()).setTriggersEnabled(false);
    }

    /**
     * Time spent is reported before super.onStop, while category and timer state are still in
     * place.
     */
    @Override
    protected void onStop() {
        stopActivityTimer();
        super.onStop();
        webView.handleStop();
    }

    /**
     * The current screen key is saved as the previous one before it is cleared. The receiver is
     * unregistered so that broadcasts no longer reach a destroyed activity, and the web view is
     * destroyed after super.onDestroy.
     */
    @Override
    protected void onDestroy() {

        Utils.previousScreenKey = Utils.currentScreenKey;
        Utils.currentScreenKey = "";
        Utils.lastApiResponse = "";
        Utils.unregisterLocalReceiver(this, receiver);
        pauseResumeHelper.release();
        super.onDestroy();
        if (webView != null) {
            webView.handleDestroy();
        }

    }

    /**
     * Re-evaluates whether the rotate-device overlay should show for the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        updateRotateOverlay();
    }

    /**
     * Code 2004 is this activity's own storage request and is answered with a dialog: granted, or
     * needed when a rationale should be shown. A denial with no rationale shows nothing. All other
     * codes go to the plugin stored by requestPermission(s) and then to super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == 2004) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showMessageDialog(R.string.permission_granted, R.string.write_permission_granted);
            } else if (Build.VERSION.SDK_INT >= 23 && shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showMessageDialog(R.string.permission_required, R.string.write_permission_needed);
            }
        } else {
            try {
                CordovaPlugin callback = this.resultPlugin;
                if (callback != null) {
                    Utils.logWithLevel("d", "ActionButton", "We have a callback to send this result to");
                    callback.onRequestPermissionResult(requestCode, permissions, grantResults);
                }
            } catch (Exception e) {
                Utils.logException(e, "onRequestPermissionsResult", "ActionButtonWebview");
            }
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }


    /**
     * Builds the Cordova web view in the order it needs: the user agent preference before
     * createEngine, Config.init before init reads the plugin entries, and init only when not yet
     * initialized. The view is then added to the container and the click handlers are bound. The
     * arrow buttons start disabled until onPageLoadFinished checks the history.
     */
    private void initViews() {
        int heightVisible;
        heightVisible = AppUiUtils.getStatusBarHeightPx(this);
        // A status bar height of 0 leaves the gradient view at its layout height.
        if (heightVisible != 0) {
            Utils.setLayoutHeightToVisibleTop(activityContext, statusBarGradientView, heightVisible);
        }
        robotoLight = Typeface.createFromAsset(getAssets(), "roboto_light.ttf");
        robotoThin = Typeface.createFromAsset(getAssets(), "roboto_thin.ttf");
        robotoCondensedLight = Typeface.createFromAsset(getAssets(), "roboto_condensed_light.ttf");
        robotoCondensedBold = Typeface.createFromAsset(getAssets(), "robotocondensedbold.ttf");
        robotoRegular = Typeface.createFromAsset(getAssets(), "roboto_regular.ttf");

        topOffset = (int) (getWindowManager().getDefaultDisplay().getHeight() * 0.08);
        this.cordovaPrefs.set("AppendUserAgent", UserAgent.buildUserAgent(this));
        CordovaWebViewEngine engine = CordovaWebViewImpl.createEngine(this, cordovaPrefs);
        webView = new CordovaWebViewImpl(engine);
        this.webView.getView().setId(100);
        this.webView.getView().setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        Config.init(this);

        if (!webView.isInitialized()) {
            webView.init(this, CordovaPageHandler.withPageEvents(Config.getPluginEntries(), this), Config.getPreferences());
        }
        // Main Views
        webviewContainer = findViewById(R.id.crossWalkWebviewLayout);
        webviewContainer.addView(this.webView.getView());
        backSection = findViewById(R.id.backSection);
        skipLayout = findViewById(R.id.skipLayout);
        aboutThisAppLayout = findViewById(R.id.aboutThisAppLayout);
        statusInfo = findViewById(R.id.statusInfo);
        reinstallButton = findViewById(R.id.btn_reinstall);
        txtProgress = findViewById(R.id.txtTopbarProgressPercentage);
        txtCategoryName = findViewById(R.id.txtCategoryName);
        aboutThisAppButton = findViewById(R.id.aboutThisAppButton);
        skipDownloadText = findViewById(R.id.notifyDownloadTextview);
        skipDownloadButton = findViewById(R.id.skipDownloadButton);
        logoView = findViewById(R.id.logo);
        rotateDeviceImage = findViewById(R.id.rotate_device_image);
        categoryImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        ClickBinder.bind(backSection, this);
        ClickBinder.bind(btnNext, this);
        ClickBinder.bind(btnPrevious, this);
        ClickBinder.bind(skipDownloadButton, this);
        ClickBinder.bind(aboutThisAppButton, this);
        ClickBinder.bind(reinstallButton,this);

        btnPrevious.setClickable(false);
        btnNext.setClickable(false);


    }

    /**
     * A status bar visibility of "0" makes the window fullscreen and hides the action bar and
     * gradient, and the plugin subtype hides the back, progress and bottom bar sections.
     * loadCategoryImage reads the field category, not this parameter; every call here passes that
     * same field.
     */
    private void prepareCategoryUi(CategoryVO category) {

        try {
            updateRotateOverlay();
            checkScreenshotFlag();
            if(category.getStatus_bar_visibility().equalsIgnoreCase("0")) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                final View decorView = getWindow().getDecorView();
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                ActionBar actionBar = getActionBar();
                if (actionBar != null) {
                    actionBar.hide();
                }
                statusBarGradientView.setVisibility(View.GONE);
                extraFlag = true;
            }

            if (category.getSubType().equalsIgnoreCase("plugin")) {
                backSection.setVisibility(View.GONE);
                progressBarSupport.setVisibility(View.GONE);
                bottomBarButtonContainer.setVisibility(View.GONE);
            }

            statusInfo.setTypeface(robotoLight);
            txtCategoryName.setTypeface(robotoLight);
            txtCategoryName2.setTypeface(robotoLight);
            aboutThisAppButton.setTypeface(robotoLight);
            skipDownloadText.setTypeface(robotoLight);
            skipDownloadButton.setTypeface(robotoLight);
            txtCloseApp.setTypeface(robotoRegular);
            tvDownloadingText.setTypeface(robotoLight);
            runAppTV.setTypeface(robotoLight);
            doNotCloseAppTexr.setTypeface(robotoLight);

            skipDownloadButton.setBackgroundResource(R.drawable.button_pressed);
            txtCategoryName.setText(category.getName());
            categoryImage.setVisibility(View.VISIBLE);

            loadCategoryImage(categoryImage); //check whether below code should be executed in ASYNC task

            appSplashSection.setVisibility(View.VISIBLE);
            txtCategoryName2.setText(category.getName());

            loadCategoryImage(appIcon);


        } catch (Exception ex) {
            Utils.logException(ex, "Init", "ActionButtonWebview");

        }

    }

    /**
     * Acts only on notification-page intents. A redirect to the status app needs the status app
     * enabled and a non-empty hidden payload. Otherwise a "cid" other than "0", including a
     * missing one, which reads as "", is handed to Utils.handleNotificationIntent when the custom
     * home screen is shown. A cid of "0" stores action_data or hidden_payload as the primary data.
     */
    private void handleNotificationExtras(Intent intent) {
        if(intent != null && intent.getExtras() != null) {
            if(intent.getExtras().getBoolean("notificationPage",false)) {
                if (intent.getExtras().getString("redirectTo", "").equals("openStatusApp")) {
                    if (appVO.isShowStatusApp()) {
                        if (!TextUtils.isEmpty(intent.getExtras().getString("hidden_payload", ""))) {
                            handleStatusApp();
                            setPrimaryData(intent.getExtras().getString("hidden_payload"));
                        }
                    }
                } else {
                    if (intent.getExtras().getString("cid", "") != null && !intent.getExtras().getString("cid", "").equals("0")) {
                        if (AppUiUtils.isCustomHomeScreenShown(activityContext)) {
                            Utils.handleNotificationIntent(this, intent);
                        }
                    } else if (intent.getExtras().getString("cid", "") != null && intent.getExtras().getString("cid", "").equals("0")) {
                        if (intent.getExtras().getBoolean("is_action", false)) {
                            setPrimaryData(intent.getExtras().getString("action_data", ""));
                        } else if (intent.getExtras().getBoolean("notificationPage", false)
                                && !TextUtils.isEmpty(intent.getExtras().getString("hidden_payload", ""))) {
                            setPrimaryData(intent.getExtras().getString("hidden_payload"));
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles a home-screen shortcut. If a custom home screen is configured but not yet shown, the
     * launch is rerouted through the normal launch intent; otherwise the shortcut's category is
     * looked up in the meta and opened.
     */
    private void handleShortcutClick(Intent intent) {
        if (intent.getExtras().getBoolean("shortcut_click", false)) {
            boolean isCustomHomeActive = AppUiUtils.hasCustomHomeScreenPref(activityContext);
            if (AppUiUtils.isCustomHomeScreenShown(activityContext) == false && isCustomHomeActive) {
                boolean fromSignIn = intent.getExtras().getBoolean("fromSignIn", false);
                Intent launchIntent = LaunchIntentBuilder.buildLaunchIntent(this, intent.getExtras(), fromSignIn);
                Utils.startActivitySafely(this, launchIntent, false);
            } else {
                String appId = intent.getExtras().getString("shortcut_app_id");
                CategoryVO vo = Utils.findCategoryInMeta(AppState.getInstance().getMeta(), appId);
                Utils.openMicroAppShortcut(this, vo);
            }
        }
    }

    /**
     * Both branches resolve category and categoryId the same way: with a non-empty
     * folderCategoryId, the catId becomes parentCategoryId and the category comes from the folder
     * id. They differ in setting isLocalView and, for the non-local branch, in reading the content
     * item. The primary data then follows the same priority as elsewhere, with the universal link
     * payload last.
     */
    private void initIntentExtras() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            try {


                screenType = getIntent().getIntExtra("actionbuttonscreentype", 0);
                tncEnabled = getIntent().getBooleanExtra("tnc", false);

                if (getIntent().getExtras().getString("notid") != null) {
                    notificationId = getIntent().getExtras().getString("notid");
                } else {
                    notificationId = "";
                }

                if (getIntent().getExtras().getBoolean("isLocalView", false)) {
                    boolean isOpenInBrowser = getIntent().getExtras().getBoolean("isOpenInBrowser", false);
                    isLocalView = true;
                    categoryId = getIntent().getExtras().getString("catId");
                    if (getIntent().getExtras().getString("folderCategoryId") != null
                            && !getIntent().getExtras().getString("folderCategoryId").equals("")) {
                        folderCategoryId = getIntent().getExtras().getString("folderCategoryId");
                    }
                    if (folderCategoryId != null && folderCategoryId.length() > 0) {
                        this.parentCategoryId = categoryId;

                        category = Utils.findCategoryInMeta(AppState.getInstance().getMeta(), folderCategoryId);
                        categoryId = category.getCategoryId();
                    } else {
                        category = Utils.findCategoryInMeta(AppState.getInstance().getMeta(), categoryId);
                    }
                    currentCategoryId = categoryId;
                    Utils.currentScreenKey = toCategoryKey(categoryId);

                    Utils.logWithLevel("e", "Action Webview id:", categoryId);
                } else { //When Not From Home Category
                    isLocalView = false;
                    categoryId = getIntent().getExtras().getString("catId");
                    isOpeningContent = getIntent().getExtras().getBoolean("is_opening_content", false);
                    if (isOpeningContent) {
                        dataVO = (DataVO) getIntent().getExtras().getSerializable("datavo");
                    }
                    if (getIntent().getExtras().getString("folderCategoryId") != null
                            && !getIntent().getExtras().getString("folderCategoryId").equals("")) {
                        folderCategoryId = getIntent().getExtras().getString("folderCategoryId");
                    }
                    if (folderCategoryId != null && folderCategoryId.length() > 0) {
                        this.parentCategoryId = categoryId;

                        category = Utils.findCategoryInMeta(AppState.getInstance().getMeta(), folderCategoryId);
                        categoryId = category.getCategoryId();
                    } else {
                        category = Utils.findCategoryInMeta(AppState.getInstance().getMeta(), categoryId);
                    }
                    Utils.currentScreenKey = toCategoryKey(categoryId);
                    currentCategoryId = categoryId;
                    boolean isOpenInBrowser = getIntent().getExtras().getBoolean("isOpenInBrowser", true);


                    try {
                        String ext = url.substring(url.lastIndexOf("."), url.length());
                        if (ext.equalsIgnoreCase(".pdf")) {
                            url = "http://docs.google.com/viewer?url=" + url;
                        }
                    } catch (Exception e) {
                        Utils.logException(e, "InitializeIntentExtras", "ActionButtonWebview");
                    }
                }
                if (getIntent().getExtras().getBoolean("is_action", false)) {
                    setPrimaryData(getIntent().getExtras().getString("action_data", ""));
                } else if (getIntent().getExtras().getBoolean("notificationPage", false)
                        && !TextUtils.isEmpty(getIntent().getExtras().getString("hidden_payload", ""))) {
                    setPrimaryData(getIntent().getExtras().getString("hidden_payload"));
                } else if (getIntent().getExtras().getString("universal_link_payload") != null) {
                    setPrimaryData(getIntent().getExtras().getString("universal_link_payload"));
                }
                initialDownload = getIntent().getExtras().getBoolean("initialDownload");
            } catch (Exception e) {
                Utils.logException(e, "Init", "ActionButtonWebview");
            }
        }
    }

    /**
     * Entry point once an environment is known. It records the category and suffix in the shared
     * screen state and the session token, then either prepares the downloadable package (local
     * view) or loads url directly. A local view saves the meta afterward, and the sync worker is
     * restarted for the category on both paths.
     */
    private void startMicroApp2(String selectedEnvSuffix, CategoryVO selectedEnvDetails) {
        multiEnvSelection = false;
        hideEnvSelectors();
        if (getIntent() != null && getIntent().getExtras() != null) {
            try {
                Utils.currentScreenKey = toCategoryKey(categoryId);
                Utils.lastApiResponse = selectedEnvSuffix;
                AppState.getInstance().setSelectedEnv(selectedEnvSuffix);
                // session_hack
                String docId = Utils.getCatFolderName(categoryId, selectedEnvSuffix);
                AppConfig.setSessionToken(docId);
                if (isLocalView) {
                    CategoryVO envDetail = Utils.resolveDetails(category, selectedEnvSuffix);
                    category.setAppUninstalled(false);
                    // A zip download type of "OPT" turns this flag false. It is passed to
                    // downloadZipFile, where true deletes the installed package first and selects
                    // the forced downloadListener.
                    boolean isLatestVersionAvailable = true;
                    if (envDetail != null) { // hack to avoid npe
                        if (envDetail.getZipDownloadType() != null && envDetail.getZipDownloadType().equalsIgnoreCase("OPT")) {
                            isLatestVersionAvailable = false;
                        }
                    }
                    if (url != null && !url.equals("")) {
                        txtCategoryName.setText(category.getName());
                        if (categoryImage.getVisibility() == View.VISIBLE) {
                                loadCategoryImage(categoryImage);
                        }
                        String currentVersion = Utils.getCurrentZipVersion(category, selectedEnvDetails);
                        String oldVersion = Utils.getOldZipVersion(category, selectedEnvDetails);
                        File currentZipFile = new File(Utils.getOldZipPathWithSuffix(this, categoryId, currentVersion, selectedEnvSuffix));
                        File oldZipDirectory = new File(Utils.getOldZipPathWithSuffix(this, categoryId, oldVersion, selectedEnvSuffix));
                        File newZipDirectory = new File(Utils.getUnzippedFolderPath(this, categoryId, selectedEnvSuffix));
                        // If the folder for the current version exists, the package counts as
                        // installed. An empty folder, for example one left by a failed extraction,
                        // is deleted and marked for download again.
                        if (currentZipFile.exists()) {
                            envDetail.setDownloadZip(false); //Mark as downloaded
                            Utils.logWithLevel("e", "ActionButtonWebView->startMicroApp()", "Set DownloadZip to false ->" + categoryId + selectedEnvSuffix);
                            if (currentZipFile.listFiles().length == 0) { //Check if folder is empty
                                Utils.deleteFile(currentZipFile); //If it is empty, delete it, so that in next step it is downloaded
                                envDetail.setDownloadZip(true);
                                Utils.logWithLevel("e", "ActionButtonWebView->startMicroApp()", "Set DownloadZip to true ->" + categoryId + selectedEnvSuffix);
                            }
                        }

                        boolean isNetworkOnline = Utils.isNetworkAvailable(this);
                        // The download screen replaces the splash when a download is needed or
                        // still running for this category and suffix, but only while online.
                        if ((envDetail.isDownloadZip() || LocalDataStore.getInstance().isVideoDownloading(Utils.getCatFolderName(categoryId, envSuffix))) && isNetworkOnline) {

                            appSplashSection.setVisibility(View.GONE);
                            zipDownloadProgressSection.setVisibility(View.VISIBLE);
                        }

                        // An update over an installed package. "OPT" shows the upgrade prompt: the
                        // about button deletes the old package and downloads, and the skip button
                        // opens the old one. Any other type downloads at once.
                        if (envDetail.isDownloadZip() && (oldZipDirectory.exists() || newZipDirectory.exists())) {
                            if (envDetail.getZipDownloadType() != null && envDetail.getZipDownloadType().equals("OPT")) {
                                appSplashSection.setVisibility(View.GONE);
                                zipDownloadProgressSection.setVisibility(View.VISIBLE);
                                txtUpgrade.setTypeface(robotoLight);
                                txtUpgrade.setVisibility(View.VISIBLE);
                                txtUpgrade.setTextSize(32);
                                pbDownload.setVisibility(View.INVISIBLE);
                                tvDownloadingText.setVisibility(View.GONE);
                                runAppTV.setVisibility(View.GONE);
                                doNotCloseAppTexr.setVisibility(View.GONE);
                                aboutThisAppLayout.setVisibility(View.VISIBLE);
                                skipLayout.setVisibility(View.VISIBLE);
                                if(screenType == 6) {
                                    tvRecommendDuringOptInstall.setVisibility(View.VISIBLE);
                                    tvLessTimeDuringOptInstall.setVisibility(View.VISIBLE);
                                    skipDownloadButton.setVisibility(View.GONE);
                                }
                            } else {
                                if(screenType == 6) {
                                    tvDownloadingText.setText(R.string.installing_update);
                                }
                                appSplashSection.setVisibility(View.GONE);
                                zipDownloadProgressSection.setVisibility(View.VISIBLE);
                                downloadZipFile(isLatestVersionAvailable);
                            }
                        } else if (envDetail.isDownloadZip()) { //if its first install

                            appSplashSection.setVisibility(View.GONE);
                            zipDownloadProgressSection.setVisibility(View.VISIBLE);
                            downloadZipFile(isLatestVersionAvailable);
                        } else if (!LocalDataStore.getInstance().isVideoDownloading(Utils.getCatFolderName(categoryId, envSuffix))) {
                            if (!openLocalIndexIfExists(currentZipFile, oldZipDirectory, newZipDirectory)) {


                                String catFolderName = Utils.getCatFolderName(categoryId, envSuffix);
                                if (Utils.hasZipFile(activityContext, catFolderName)) {
                                    //App State and cloudant is handled in the AsyncTask
                                    new UnzipTask(this, unzipAction).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, catFolderName, "");
                                    Utils.logWithLevel("e", "ActionButonWebview -> startMicroApp", "Local Package Not Found, unzipping");
                                } else {

                                    appSplashSection.setVisibility(View.GONE);
                                    zipDownloadProgressSection.setVisibility(View.VISIBLE);
                                    downloadZipFile(isLatestVersionAvailable);
                                    Utils.logWithLevel("e", "ActionButonWebview -> startMicroApp",
                                            "Zip file not available but marked as complete in DB (Should never be reached), downloading it again");

                                    appSplashSection.setVisibility(View.GONE);
                                    zipDownloadProgressSection.setVisibility(View.VISIBLE);
                                }
                            } else {
                                Utils.logWithLevel("e", "ActionButonWebview -> startMicroApp", "Local Package Found and Available");
                            }
                        } else if (currentZipFile.exists()) {
                            Utils.logWithLevel("e", "ActionButtonWebView->startMicroApp()", "Downloading Is Progress, but already downloaded->" + categoryId + selectedEnvSuffix);
                            zipDownloadProgressSection.setVisibility(View.GONE);
                            Utils.deleteIfDownloading(Utils.getCatFolderName(categoryId, selectedEnvSuffix));
                            openLocalIndexIfExists(currentZipFile, oldZipDirectory, newZipDirectory);
                        } else {
                            Utils.logWithLevel("e", "ActionButtonWebView->startMicroApp()", "Unknown State->" + categoryId + selectedEnvSuffix);
                        }

                    } else {
                        Toast.makeText(this, getResources().getString(R.string.download_url_not_available), Toast.LENGTH_SHORT).show();
                    }
                    LocalDataStore.getInstance().saveMetaData(AppState.getInstance().getMeta());
                } else {
                    // Remote flow: online loads url. Offline shows the offline text with an expand
                    // animation and recolors the status bar. An empty url shows a dialog whose OK
                    // closes the activity.
                    if (url != null && !url.equals("")) {
                        if (Utils.isNetworkAvailable(this)) {
                            loadPageUrl(url, false);
                            statusInfo.setVisibility(View.GONE);
                            reinstallButton.setVisibility(View.GONE);
                        } else {
                            statusInfo.setVisibility(View.VISIBLE);
                            statusInfo.setText(getResources().getString(R.string.you_are_offline));
                            appSplashSection.setVisibility(View.GONE);
                            zipDownloadProgressSection.setVisibility(View.GONE);
                            doNotCloseAppTexr.setText(getResources().getString(R.string.you_are_offline));
                            ExpandCollapseAnimation anim = new ExpandCollapseAnimation(statusInfo, 700, 0);
                            anim.setTargetHeight(statusInfo.getHeight());
                            statusInfo.startAnimation(anim);
                            refreshStatusBar();
                        }
                    } else {

                        Utils.showMaterialDialog(this, R.string.app_not_available, R.string.ok, R.string.app_not_available_title, new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                    }
                }
                CloudantSyncWorker.restartIfNotRunning(getApplicationContext(), categoryId);
            } catch (Exception e) {
                Utils.logException(e, "Init", "ActionButtonWebview");
            }
        }
    }

    /**
     * autoDismiss is off, so the positive button dismisses the dialog itself.
     */
    private void showMessageDialog(int titleId, int descriptionId) {

        new MaterialDialog.Builder(this)
                .title(titleId)
                .content(descriptionId)
                .autoDismiss(false)
                .positiveText(R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction actionId) {
                        dialog.dismiss();
                    }
                })
                .build()
                .show();

    }

    /**
     * Does nothing when the category has no image path. A local file is enlarged by 1.2 in each
     * direction, for example 100x80 becomes 120x96; a missing file falls back to loading the image
     * URL with Glide, with a placeholder and the source cached on disk.
     */
    private void loadCategoryImage(ImageView view) {

        if (category.getImage_path() != null) {
            File f = new File(category.getImage_path());
            if (f.exists()) {
                Bitmap defaultBitmap = Utils.loadBitmapFromFile(f);
                int actualWidth = (int) (defaultBitmap.getWidth() * 1.2);
                int actualHeight = (int) (defaultBitmap.getHeight() * 1.2);
                defaultBitmap = Utils.scaleBitmap(defaultBitmap, actualWidth, actualHeight);
                view.setImageBitmap(defaultBitmap);
            } else {
                Glide.with(this)
                        .load(category.getImageUrl())
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .placeholder(R.drawable.categoryimage)
                        .into(view);
            }
        }
    }

    /**
     * Adds FLAG_SECURE when a plugin category disables screenshots, or otherwise when the app meta
     * disables them. The flag is only added here, never cleared.
     */
    private void checkScreenshotFlag() {
        try {
            if(category != null && category.getSubType().equalsIgnoreCase("plugin") && category.isDisableScreenshot()) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            } else if(appVO != null && appVO.getScreenshotDisabled()) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        } catch (Exception e) {
            Utils.logException(e, "checkForDisableScreenshot", LOG_TAG);
        }
    }

    /**
     * Only plugin categories are checked. The overlay asking the user to rotate shows when the
     * category allows neither portrait nor landscape for this device class, tablet or phone, and
     * is hidden otherwise.
     */
    private void updateRotateOverlay() {

        if(category != null && category.getSubType().equalsIgnoreCase("plugin")) {
            if (getResources().getBoolean(R.bool.isTablet)) {
                float originalWidth = getResources().getDisplayMetrics().density;
                if (category.getIsTabletLandscape() == 0 && category.getIsTabletPortrait() == 0) {
                    rotateDeviceImage.setImageResource(R.drawable.rotate_potrait);
                    rotateDeviceLayout.setVisibility(View.VISIBLE);
                } else {
                    rotateDeviceLayout.setVisibility(View.GONE);
                }
            } else {
                if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT
                        && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    float originalWidth = getResources().getDisplayMetrics().density;
                }
                if (category.getIsPhonePortrait() == 0 && category.getIsPhoneLandscape() == 0) {
                    rotateDeviceImage.setImageResource(R.drawable.rotate_potrait);
                    rotateDeviceLayout.setVisibility(View.VISIBLE);
                } else {
                    rotateDeviceLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * After a local-notification launch, closing goes to the home package; otherwise it behaves
     * like a plain back press with the slide-out animation.
     */
    @OnClick
    public void closeAppPresses(){
        if (fromLocalNotification) {
            goToHomePackage();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        }
    }

    /**
     * Each environment button sets the suffix, the details and the URL from that environment's
     * designation, then starts it. For example, beta uses "_beta", so its folders and downloads
     * are named apart from prod.
     */
    @OnClick
    public void prodEnvSelected(){
        envSuffix = "";
        envDetails = category.getProdDetailsVO();
        url = envDetails.getDesignation();
        startMicroApp2(envSuffix, envDetails);
    }

    @OnClick
    public void betaEnvSelected(){
        envSuffix = "_beta";
        envDetails = category.getBetaDetailsVO();
        url = envDetails.getDesignation();
        startMicroApp2(envSuffix, envDetails);
    }

    @OnClick
    public void devEnvSelected(){
        envSuffix = "_dev";
        envDetails = category.getDevDetailsVO();
        url = envDetails.getDesignation();
        startMicroApp2(envSuffix, envDetails);
    }

    /**
     * Exit needs two presses within 2000 ms. The first shows a toast and sets backPressedOnce,
     * which a delayed runnable clears after 2 s; a second press in that window leaves.
     * requestStoragePermission runs before finish so that the callback result is set on the
     * returned intent.
     */
    @Override
    public void onBackPressed() {

        exitRequested = true;
        if (backPressedOnce) {
            if (fromLocalNotification) {
                goToHomePackage();
            } else {
                requestStoragePermission();
                finish();
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
            }
        } else {
            Toast.makeText(this, getApplicationContext().getResources().getString(R.string.click_again_to_exit), Toast.LENGTH_SHORT).show();
        }

        backPressedOnce = true;
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                backPressedOnce = false;
            }
        }, 2000);

    }

    /**
     * Cordova sees the new intent first, then notification and shortcut extras are handled again.
     * The screen type and the category are not re-read here.
     */
    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);
        if (this.webView != null)
            this.webView.onNewIntent(intent);

        if (intent != null && intent.getExtras() != null) {
            handleNotificationExtras(intent);
            handleShortcutClick(intent);
        }

    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    private void loadPageUrl(String loadUrl, boolean isLocal) {

        try {
            Utils.logWithLevel("e", "Action Url:", loadUrl);
            if (isLocal) {
                progressbarwebview.setVisibility(View.GONE);
            } else {
                progressbarwebview.setVisibility(View.VISIBLE);
            }

            if (notificationId.equals("")) {
                loadUrl = Utils.appendUidToUrl(loadUrl, this);
            } else {
                loadUrl = Utils.appendNotiIdToUrl(loadUrl, notificationId);
            }
            if (Utils.getSdkVersion() >= Build.VERSION_CODES.FROYO) {
                if (!loadUrl.startsWith("http") && !loadUrl.startsWith("file"))
                    loadUrl = "http://" + loadUrl;

                this.webView.loadUrl(loadUrl);

                if (tncEnabled || getIntent().getBooleanExtra("is_opening_content", false) || screenType == 5) {
                    if (screenType == 3 || screenType == 5) {
                        appSplashSection.setVisibility(View.GONE);
                    }
                } else {
                    appSplashSection.setVisibility(View.VISIBLE);
                }
                refreshStatusBar();
            }

        } catch (Exception e) {
            reportError(e, "addWebView");
        }
    }

    /**
     * Handles the bound buttons. Next and previous move through the web view history. Reinstall
     * deletes the current version folder and the stored zip, clears downloadHandled, marks the
     * package for download with progress "-1" and restarts. Skip opens the old package, and the
     * about button deletes the installed package before downloading.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {


            case R.id.backSection:
                exitRequested = true;
                finish();
                break;

            case R.id.btnNext:
                if(((WebView) this.webView.getView()).canGoForward()) {
                    ((WebView) this.webView.getView()).goForward();
                }

                break;

            case R.id.btnPrevious:
                if(this.webView.canGoBack()) {
                    this.webView.backHistory();
                }

                break;

            case R.id.btn_reinstall:
                try {
                    statusInfo.setVisibility(View.GONE);
                    reinstallButton.setVisibility(View.GONE);

                    String currentVersion = Utils.getCurrentZipVersion(category, envDetails);

                    File currentZipFile = new File(Utils.getOldZipPathWithSuffix(this, categoryId,currentVersion,envSuffix));
                    if (currentZipFile.exists()) {
                        Utils.deleteFile(currentZipFile);
                    }
                    File fileOfAssetsNotExtracted = new File(getFilesDir() + "/dhq/ZIPS/" + categoryId + ".zip");
                    if (fileOfAssetsNotExtracted.exists()) {
                        Utils.deleteFile(fileOfAssetsNotExtracted);
                    }
                    downloadHandled = false;
                    envDetails.setDownloadZip(true);
                    LocalDataStore.getInstance().updateDownloadProgress(categoryId, "-1", "false");
                    startMicroApp2(envSuffix, envDetails);
                } catch (Exception e) {
                    Utils.logException(e, "", "");
                }
                break;

            case R.id.open_in_web_section:
                Utils.openUrlInBrowser(url, this);
                break;

            case R.id.skipDownloadButton:
                zipDownloadProgressSection.setVisibility(View.GONE);
                appSplashSection.setVisibility(View.VISIBLE);
                openOldZipPackage(categoryId);
                break;
            case R.id.aboutThisAppButton:
                pbDownload.setVisibility(View.VISIBLE);
                tvDownloadingText.setVisibility(View.VISIBLE);
                doNotCloseAppTexr.setVisibility(View.VISIBLE);
                runAppTV.setVisibility(View.VISIBLE);
                String oldVersion = Utils.getOldZipVersion(category, envDetails);
                File oldZipDirectory = new File(Utils.getOldZipPathWithSuffix(this, categoryId, oldVersion, envSuffix));
                File newZipDirectory = new File(Utils.getUnzippedFolderPath(this, categoryId, envSuffix));

                if (oldZipDirectory.exists()) {
                    Utils.deleteFile(oldZipDirectory);
                } else if (newZipDirectory.exists()) {
                    Utils.deleteFile(newZipDirectory);
                }
                // force download the full zip with progress dialog enabled
                downloadZipFile(false);
                aboutThisAppLayout.setVisibility(View.GONE);
                skipLayout.setVisibility(View.GONE);
                txtUpgrade.setVisibility(View.GONE);

                break;

            default:
                break;
        }
    }

    /**
     * Remembers the plugin so that onActivityResult can hand it the result, and marks plugins
     * inactive while the started activity runs.
     */
    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        this.resultPlugin = command;
        this.previousPluginFlag = this.pluginActive;
        if (command != null) {
            this.pluginActive = false;
        }
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {

        this.resultPlugin = plugin;
    }

    @Override
    public ExecutorService getThreadPool() {

        return threadPool;
    }

    /**
     * The result comes back through onRequestPermissionsResult to the plugin stored here, unless
     * the code is 2004, which this activity handles itself.
     */
    @Override
    public void requestPermission(CordovaPlugin plugin, int requestCode, String s) {
        Utils.logWithLevel("e", "ActionButton", "Request Permission");
        this.resultPlugin = plugin;
        ActivityCompat.requestPermissions(this, new String[]{s}, requestCode);
    }

    @Override
    public void requestPermissions(CordovaPlugin plugin, int requestCode, String[] permissions) {
        Utils.logWithLevel("e", "ActionButton", "Request Permission");
        this.resultPlugin = plugin;
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    /**
     * Before Android M, permissions are granted at install time, so true is returned; from M on,
     * the runtime check decides.
     */
    @Override
    public boolean hasPermission(String s) {
        if (Utils.getSdkVersion() >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, s) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
            return ContextCompat.checkSelfPermission(this, s) == PackageManager.PERMISSION_GRANTED;
        } else {
            return true;
        }
    }

    /**
     * A null drawable hides the gradient view instead of clearing its background.
     */
    @Override
    public void setStatusBarGradient(GradientDrawable statusBarGradient) {

        if (statusBarGradient != null) {
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                statusBarGradientView.setBackground(statusBarGradient);
            }
        } else {
            statusBarGradientView.setVisibility(View.GONE);
        }

    }

    @Override
    public Object onMessage(String id, Object data) {
        return null;

    }

    @Override
    public void onPageLoadError(String url, int errorCode) {

    }

    /**
     * Posts to the main looper because plugins may call this from another thread, while
     * refreshStatusBar touches views.
     */
    @Override
    public void resetStatusBarColor() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                refreshStatusBar();
            }
        });
    }

    /**
     * Same fullscreen sequence as in prepareCategoryUi and refreshStatusBar, for plugins that ask
     * for it at run time.
     */
    @Override
    public void hideStatusBar() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        final View decorView = getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        statusBarGradientView.setVisibility(View.GONE);
        extraFlag = true;
    }

    /**
     * Restores the status bar. The layout-stable and layout-fullscreen flags keep the content
     * drawing under the bar, where the gradient view is shown again.
     */
    @Override
    public void showStatusBar() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        statusBarGradientView.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
        extraFlag = false;
    }

    /**
     * Sets AppConfig.isOffline for every result. For request 4000 with RESULT_OK, the
     * "deepLinkingDataForCallBack" extra, the same key requestStoragePermission writes, is sent to
     * the web app as a resume-with-data event. The result is then forwarded to the stored plugin.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppConfig.isOffline = true;

        if (resultCode == Activity.RESULT_OK && requestCode == 4000) {
            JSONObject object = new JSONObject();
            try {
                object.put("data", data.getExtras().get("deepLinkingDataForCallBack"));
                Utils.fireDocumentEvent("dronahq.app.dronahqresumewithdata", object.toString(), webView);
            } catch (JSONException e) {
                Utils.logException(e, "onActivityResult", "ActionButtonWebView");
            }
        }
        CordovaPlugin callback = this.resultPlugin;
        if (callback != null) {
            callback.onActivityResult(requestCode, resultCode, data);
        }
        CordovaWebViewImpl currentWebView = this.webView;
    }

    @Override
    protected void onStart() {
        super.onStart();
        startTime = System.currentTimeMillis();
        this.webView.handleStart();
    }

    /**
     * For content launches that were not left with back, a watch event is sent; otherwise the
     * seconds counted by activityTimer are reported as time spent and the timer stops.
     */
    private void stopActivityTimer() {
        try {

            if (activityTimer != null) {
                if (isOpeningContent && !exitRequested) {
                    Utils.startAsyncLoad(this, WatchEventBuilder.getInstance().buildWatchEvent(dataVO.getCid(), dataVO, 1, this, startTime));
                } else {
                    long timeSpentInSeconds = activityTimer.getElapsedSeconds();

                    Utils.hitTimeSpentApi(activityContext, timeSpentInSeconds, categoryId, category, "actionButton");
                    activityTimer.stop();
                }
            }
        } catch (Exception ex) {
            reportError(ex, "stopActionButtonTimer");
        }
    }

    /**
     * Listens for the app-wide actions handled in ActionReceiver; every sender is expected to put
     * its data in a nested Bundle under the "bundle" extra.
     */
    private void registerLocalReceivers() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.setPriority(1);
            filter.addAction("finish_all_activities_close_app");
            filter.addAction("action_progress_update");
            filter.addAction("Action_Start_Unzip_Package");
            filter.addAction("clear_cookies");
            filter.addAction("internetLost");
            filter.addAction("profileImageUpdate");
            filter.addAction("microAppSyncCompleted");
            filter.addAction("currentmicroappdocumentupdated");
            filter.addAction("channeldocumentupdated");
            filter.addAction("action_offline");
            Utils.registerLocalReceiver(this, filter, receiver);

        } catch (Exception e) {
            reportError(e, "registerLocalBroadCastManager");
        }

    }

    /**
     * Starts the fake progress animation from 0 at the beginning of each page load.
     */
    @Override
    public void onPageLoadStarted(String url){
        progressValue = 0;
        progressbarwebview.setProgress(progressValue);
        if(progressHandler != null) {
            progressHandler.post(progressRunnable);
        }
    }

    /**
     * On a copy-protected category, text selection, the long-press callout and any current
     * selection are disabled by script. The arrow buttons are enabled and their icons swapped
     * according to the web view's history.
     */
    @Override
    public void onPageLoadFinished(String url) {
        pageLoaded = true;
        if(category != null && category.isDisableCopy()) {
            // Disable Long Press Click
            this.webView.sendJavascript("document.documentElement.style.webkitUserSelect='none';");
            // Disable Long Press Elevation
            this.webView.sendJavascript("document.documentElement.style.webkitTouchCallout='none';");
            // Disable Selectable Text
            this.webView.sendJavascript("window.getSelection().removeAllRanges();");
        }

        if(((WebView) this.webView.getView()).canGoForward()) {
            btnNext.setClickable(true);
            btnNext.setImageResource(R.drawable.right_arrow);
        } else {
            btnNext.setClickable(false);
            btnNext.setImageResource(R.drawable.right_arrow_disabled);
        }
        if(this.webView.canGoBack()) {
            btnPrevious.setClickable(true);
            btnPrevious.setImageResource(R.drawable.left_arrow);
        } else {
            btnPrevious.setClickable(false);
            btnPrevious.setImageResource(R.drawable.left_arrow_disabled);
        }
        progressbarwebview.setVisibility(View.GONE);
    }


    /**
     * Lollipop and later use the asynchronous removeAllCookies, older versions the older
     * synchronous call.
     */
    @SuppressLint("NewApi")
    private void clearWebCookies() {
        Utils.logWithLevel("e", "inside Clear cookies", "init and start seesion");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().removeAllCookies(null);
        } else {
            CookieManager.getInstance().removeAllCookie();
        }
    }

    @Override
    public void onFileDownloadStarted() {

        Utils.logWithLevel("e","Action Button Webview","onFileDownload");

        showDownloadProgress();
    }

    /**
     * With showLoader false, unzipPackageAndNotify unzips only when this screen is on top and the
     * id matches the screen key plus suffix. For example, an id of "cat42_beta" matches the key
     * "cat42" with the suffix "_beta".
     */
    @Override
    public void onFileDownloadComplete(Integer result, Context context, String categoryId) {
        hideDownloadProgress();
        Utils.logWithLevel("e","id OnDownload Finish:",ActionButtonWebview.this.categoryId);

        // if offer activity shown dont send broadcast
        if(!AppState.getInstance().isOfferShown()) {
            try {
                if (webView != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("actionmicroappinstallcompletedcid", ActionButtonWebview.this.categoryId);
                    JSONArray jsonArray = new JSONArray();
                    JSONObject obj = new JSONObject();
                    obj.put("app_id", ActionButtonWebview.this.categoryId);
                    jsonArray.put(obj);
                    Utils.sendLocalBroadcast("actionmicroappinstallcompleted", activityContext, bundle);
                    Utils.fireDocumentEvent("dronahq.app.microAppInstalled", jsonArray.toString(), webView);
                }
            } catch (Exception e) {
                Utils.logException(e, "MyReceiver->ACTION_MICROAPP_INSTALL_COMPLETED_TRIGGER", "ActionButtonWebview");
            }

            // unzip and extract
            unzipPackageAndNotify(categoryId, false, envSuffix);
        }

    }

    @Override
    public void onFileDownloadCancel() {

    }

    /**
     * Runs once per download because of downloadHandled. A null checksum counts as a match. After
     * a mismatch, the environment's zip_download_count goes up and the package is still unzipped
     * on the showLoader path or when on top with matching ids. The count is checked before it
     * rises, so counts 0 to 3 fail and raise it to 4, and at 4 the package proceeds as if it
     * matched.
     */
    private void unzipPackageAndNotify(final String categoryId, boolean showLoader, String envSuffix) {
        if (!this.downloadHandled) {
            this.downloadHandled = true;

            File zipFile = new File(getFilesDir() + "/dhq/ZIPS/" + categoryId + ".zip");


            // Compare the SHA-1 hash with the one from API
            String checksum = getZipPackageChecksum(envSuffix);
            boolean isChecksumOkay = checksum == null || Utils.verifyChecksum(checksum, zipFile);
            //Set downloadzip false in case of same checksums or server fails to give checksum
            //do this also in case of repeat failure for more than 3 times.
            if (isChecksumOkay || Utils.resolveDetails(category, envSuffix).getZip_download_count() > 3) { // Set app download false and proceed to unzip
                // On success the download record is removed and the download manager is told to
                // refresh, then the matching entry in the meta is marked as downloaded.
                if (LocalDataStore.getInstance().existsInTable(categoryId, "video_downloading_table", "_videocid")) {
                    LocalDataStore.getInstance().deleteEntry(categoryId, "video_downloading_table", "_videocid");
                }
                Utils.sendLocalBroadcast("Update_DownloadMAnager", (Context) this, (Bundle) null);
                int i = 0;
                ArrayList<CategoryVO> cats = AppState.getInstance().getMeta().getActionarray();
                for (; i < cats.size(); i++) {
                    CategoryVO vo = cats.get(i);
                    if (vo.getCategoryId().equals(parentCategoryId)) {
                        folderCategory = vo;
                        break;
                    }
                }
                // i becomes -1 when parentCategoryId names no top-level category, so the folder
                // entry is not written back into the list.
                if (i >= cats.size()) {
                    i = -1;
                }
                // For a folder view, the child with this category id inside the folder has its
                // flag cleared; the folder is written back into the top-level list, saved on a
                // background thread and the meta marked changed. Otherwise the top-level entry
                // with this id is cleared and saved.
                if (folderCategory != null && folderCategory.getDescription().equalsIgnoreCase("folderview")) {
                    for (int j = 0; j < folderCategory.getActionarray().size(); j++) {
                        if (folderCategory.getActionarray().get(j).getCategoryId().equals(ActionButtonWebview.this.categoryId)) {
                            CategoryVO envDetail = Utils.resolveDetails(folderCategory.getActionarray().get(j), ActionButtonWebview.this.envSuffix);
                            envDetail.setDownloadZip(false);
                            if (i != -1) {
                                cats.set(i, folderCategory);
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LocalDataStore.getInstance().saveMetaData(AppState.getInstance().getMeta());
                                    }
                                }).start();
                                AppState.getInstance().setMetaChanged(true);
                            }
                            Utils.logWithLevel("e", "ActionButtonWebView->unzipPackageAndNotify()", "Set DownloadZip to false ->" + ActionButtonWebview.this.categoryId + ActionButtonWebview.this.envSuffix);
                            break;
                        }
                    }
                } else {
                    for (int j = 0; j < cats.size(); j++) {
                        if (cats.get(j).getCategoryId().equals(ActionButtonWebview.this.categoryId)) {
                            CategoryVO envDetail = Utils.resolveDetails(cats.get(j), ActionButtonWebview.this.envSuffix);
                            envDetail.setDownloadZip(false);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    LocalDataStore.getInstance().saveMetaData(AppState.getInstance().getMeta());
                                }
                            }).start();
                            Utils.logWithLevel("e", "ActionButtonWebView->unzipPackageAndNotify()", "Set DownloadZip to false ->" + ActionButtonWebview.this.categoryId + ActionButtonWebview.this.envSuffix);
                            break;
                        }
                    }

                }
            } else {
                Utils.logWithLevel("e", "Cheksum is Different", Utils.currentScreenKey + Utils.lastApiResponse);
                Utils.resolveDetails(category, envSuffix).setZip_download_count(Utils.resolveDetails(category, envSuffix).getZip_download_count() + 1);
                if (LocalDataStore.getInstance().existsInTable(categoryId, "video_downloading_table", "_videocid")) {
                    LocalDataStore.getInstance().deleteEntry(categoryId, "video_downloading_table", "_videocid");

                }
            }

            //App State and cloudant is handled in the AsyncTask
            String[] params = new String[2];
            params[0] = categoryId;
            params[1] = "";
            // The unzip task always receives the downloaded id and "". With showLoader it runs
            // only when this activity is on top. Without it, it runs on top with matching ids, or,
            // when the checksum matched, it runs anyway and the category screen is started again.
            if (showLoader) {
                if (Utils.getTopActivityClassName(ActionButtonWebview.this).equals(ActionButtonWebview.this.getClass().getName())) {
                    Utils.logWithLevel("e", "is Forced:", Utils.currentScreenKey + Utils.lastApiResponse);
                    new UnzipTask(this, unzipAction).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
                }
            } else {
                Utils.logWithLevel("e", "Received id Finish:", Utils.currentScreenKey + Utils.lastApiResponse);
                if (Utils.getTopActivityClassName(ActionButtonWebview.this).equals(ActionButtonWebview.this.getClass().getName()) && categoryId.equalsIgnoreCase(Utils.currentScreenKey + Utils.lastApiResponse)) {
                    new UnzipTask(this, unzipAction).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
                } else {
                    if (isChecksumOkay) {
                        new UnzipTask(this, unzipAction).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
                        Utils.startCategoryScreen(this, folderCategory, category, getIntent().getExtras().getBoolean("isLocalView"), parentCategoryId, ActionButtonWebview.this.categoryId, url);
                    }
                }
            }

        }
    }

    /**
     * Handles the actions registered in registerLocalReceivers. Any exception, including a missing
     * nested bundle, is logged instead of thrown.
     */
    private class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                final Bundle bundle = intent.getExtras().getBundle("bundle");
                switch (action) {

                    case "finish_all_activities_close_app":
                        ActionButtonWebview.this.finish();
                        break;

                    // Progress is applied on the UI thread, and only for the folder name of this
                    // category plus suffix; other downloads are ignored.
                    case "action_progress_update":
                        ActionButtonWebview.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String downloadingCid = bundle.getString("downloadContentCid");
                                if (downloadingCid.equalsIgnoreCase(Utils.getCatFolderName(ActionButtonWebview.this.categoryId, ActionButtonWebview.this.envSuffix))) {
                                    int progress = bundle.getInt("action_progress_update");
                                    updateDownloadProgress(progress, downloadingCid);
                                }
                            }
                        });
                        break;

                    // Unzips only when this screen is on top, the id equals the screen key plus
                    // suffix and the environment picker is not open. With the custom home screen
                    // shown, the current category is also saved as the old home screen entry
                    // first.
                    case "Action_Start_Unzip_Package":
                        String cid = bundle.getString("cid");
                        Utils.logWithLevel("e", "Start_Unzip:", cid);
                        if (Utils.getTopActivityClassName(ActionButtonWebview.this.getApplicationContext()).equals(ActionButtonWebview.this.getClass().getName()) && cid.equalsIgnoreCase(Utils.currentScreenKey + Utils.lastApiResponse) && !multiEnvSelection) {
                            hideDownloadProgress();
                            if (AppUiUtils.isCustomHomeScreenShown(getApplicationContext())) {
                                LocalDataStore.getInstance().insertOldHomescreenCatvo(category.catvoToString());
                            }
                            unzipPackageAndNotify(cid, true, envSuffix);
                        }
                        break;

                    case "clear_cookies":
                        if ("com.example.quoteapp".equals("com.example.partnerapp")) {
                            clearWebCookies();
                            Utils.logWithLevel("e", "ActionWebviewButton", "Clear Cookies methos was called");
                        }
                        break;

                    case "profileImageUpdate":
                        webView.loadUrl("javascript:cordova.fireDocumentEvent('dronahq.app.profileupdate','');");
                        break;

                    // A sync for either the bare category id or its id with the suffix fires the
                    // sync-complete event in the web app.
                    case "microAppSyncCompleted":
                        String microAppId = bundle.getString("microAppId");
                        if (webView != null && microAppId != null) {
                            if (microAppId.equals(categoryId) || microAppId.equals(Utils.getCatFolderName(categoryId, envSuffix))) {
                                webView.loadUrl("javascript:cordova.fireDocumentEvent('dronahq.sync.complete');");
                            }
                        }
                        break;

                    // Changed documents are passed to the web app unchanged as the event payload.
                    case "currentmicroappdocumentupdated":
                        String microAppData = bundle.getString("changed_data");
                        Utils.logWithLevel("e", "Couchmicroapp", microAppData);
                        Utils.fireDocumentEvent("dronahq.sync.microappdbchanged", microAppData, webView);
                        break;

                    case "channeldocumentupdated":
                        String channelData = bundle.getString("changed_data");
                        Utils.logWithLevel("e", "Couchchannel", channelData);
                        Utils.fireDocumentEvent("dronahq.sync.channeldbchanged", channelData, webView);
                        break;

                    // Both offline actions switch the download screen to offline texts and hide
                    // the bar and the warning text; the download state is left as it is.
                    case "action_offline":
                    case "internetLost":
                        ActionButtonWebview.this.tvDownloadingText.setText(ActionButtonWebview.this.getResources().getString(R.string.you_are_offline));
                        runAppTV.setText(getResources().getString(R.string.no_connectivity));
                        pbDownload.setVisibility(View.INVISIBLE);
                        doNotCloseAppTexr.setVisibility(View.INVISIBLE);
                        break;

                    default:
                        break;
                }
            } catch (Exception e) {
                reportError(e, "MyReceiver");
            }
        }
    }

    private void reportError(Exception e, String where) {

        Utils.logException(e, where, "ActionButtonWebview");

    }

    /**
     * Used for the custom home screen when no package version is published. In the background it
     * copies the bundled "custom-homescreen" asset folder to the prod unzipped folder, if that
     * folder does not exist yet. Afterwards it loads that folder's index.html and records the
     * category, prod suffix and session token the same way startMicroApp2 does.
     */
    class ZipCopyTask extends AsyncTask<Void, Void, Void> {

        File outputDir;
        private String outputPath;
        Context context;

        ZipCopyTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        protected Void copyAssetsInBackground(Void... params) {

            outputPath = Utils.getUnzippedFolderPath(context, category.getCategoryId(), "");
            outputDir = new File(outputPath);
            if (!outputDir.exists()) {
                FileUtils2.copyAssetFolder(context.getAssets(), "custom-homescreen", outputPath);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            onCopyFinished(result);
        }

        /**
         * The asset-copy flag is cleared even when the folder is still missing; in that case
         * nothing is loaded.
         */
        protected void onCopyFinished(Void result) {
            super.onPostExecute(result);
            AppState.getInstance().setAssetCopyInProgress(false);
            if (outputDir.exists()) {

                loadPageUrl("file:///" + outputDir.getAbsolutePath() + "/index.html", true);
                category.setDownloadZip(false);
                LocalDataStore.getInstance().saveMetaData(AppState.getInstance().getMeta());
                String id = categoryId;
                String selectedEnvSuffix = "";
                AppConfig.setSessionToken(Utils.getCatFolderName(id, selectedEnvSuffix));
                Utils.currentScreenKey = toCategoryKey(id);
                Utils.lastApiResponse = selectedEnvSuffix;
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            return copyAssetsInBackground(params);
        }
    }

    /**
     * Extracts a package on the pool executor and loads it. The splash is shown while the task
     * runs if this screen is on top. doInBackground returns the index.html path, or null on
     * failure or for another action.
     */
    private class UnzipTask extends AsyncTask<String, String, String> {
        String action;
        Activity activity;

        private UnzipTask(Context context, String action) {
            this.activity = (Activity) context;
            this.action = action;
        }

        @Override
        protected void onPreExecute() {
            if (Utils.getTopActivityClassName(ActionButtonWebview.this).equals(ActionButtonWebview.this.getClass().getName())) {
                appSplashSection.setVisibility(View.VISIBLE);
            }

        }

        @Override
        protected String doInBackground(String... params) {
            try {
                if (action.equalsIgnoreCase(unzipAction)) {
                    return ActionButtonWebview.this.zipAndExtract(params);
                }
            } catch (Exception e) {
                reportError(e, "PerformAction-DoInBackground");
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            onUnzipProgress(progress);
        }

        @Override
        protected void onPostExecute(String result) {
            onUnzipFinished(result);
        }

        protected void onUnzipProgress(String... progress) {
        }

        /**
         * Success on top loads the page and hides the error views; success off top stores the URL
         * for onResume. Failure shows the status text and the reinstall button with an expand
         * animation. In either case, if this screen is on top, the splash and download sections
         * are hidden at the end.
         */
        protected void onUnzipFinished(String result) {
            if (result != null) {
                try {
                    if (action.equalsIgnoreCase(unzipAction)) {
                        String localUrl = "file:///" + result;
                        if (Utils.getTopActivityClassName(ActionButtonWebview.this).equals(ActionButtonWebview.this.getClass().getName())) {
                            loadPageUrl(localUrl, true);
                            statusInfo.setVisibility(View.GONE);
                            reinstallButton.setVisibility(View.GONE);
                        } else {
                            pendingLoad = true;
                            pendingUrl = localUrl;
                        }
                    }
                } catch (Exception e) {
                    reportError(e, "PerformAction-onPostExecute-Unzip");
                }
            } else {
                if (!tncEnabled) {
                    appSplashSection.setVisibility(View.VISIBLE);
                }
                statusInfo.setVisibility(View.VISIBLE);
                reinstallButton.setVisibility(View.VISIBLE);
                ExpandCollapseAnimation anim = new ExpandCollapseAnimation(statusInfo, 700, 0);
                anim.setTargetHeight(statusInfo.getHeight());
                statusInfo.startAnimation(anim);
            }
            if (Utils.getTopActivityClassName(ActionButtonWebview.this).equals(ActionButtonWebview.this.getClass().getName())) {
                appSplashSection.setVisibility(View.GONE);
                zipDownloadProgressSection.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Starts the download view at 0 with a null id, so the 100% branch of updateDownloadProgress
     * cannot start an unzip from here.
     */
    public void showDownloadProgress() {
        ActionButtonWebview.this.zipDownloadProgressSection.setVisibility(View.VISIBLE);
        updateDownloadProgress(0, null);
    }

    /**
     * Shows the bar and percentage; a value of -1 leaves both unchanged. Below 40 the text says
     * downloading, or installing update on screen type 6. With initialDownload, 40-69 shows
     * assets, 70-89 config and 90 or more ready; for example 55 gives the assets text. At 100 the
     * section hides, the unzip starts for the given id, and the labels reset to 0.
     */
    private void updateDownloadProgress(int progress, String notificationID) {

        Utils.logWithLevel("e", "Progress: ", (Integer.valueOf(progress)).toString());
        progressbarwebview.setProgress(progress);
        progressbarwebview.setSecondaryProgress(0);
        progressbarwebview.setVisibility(View.VISIBLE);
        pbDownload.setVisibility(View.VISIBLE);
        tvDownloadingText.setVisibility(View.VISIBLE);
        runAppTV.setText(this.getResources().getString(R.string.runAppText));
        tvDownloadingText.setText(getResources().getString(R.string.downloading));
        skipDownloadText.setVisibility(View.VISIBLE);
        if (progress != -1) {
            pbDownload.setProgress(progress);
            txtProgress.setText(progress + "%");
        }
        if (progress < 40) {
            if (screenType == 6) {
                tvDownloadingText.setText(R.string.installing_update);
            } else {
                tvDownloadingText.setText(getResources().getString(R.string.downloading));
            }
        } else {
            if (progress >= 40 && progress < 70 && initialDownload) {
                tvDownloadingText.setText(getResources().getString(R.string.assets_update));
            } else if (progress >= 70 && progress < 90 && initialDownload) {
                tvDownloadingText.setText(getResources().getString(R.string.config_update));
            } else if (progress >= 90 && initialDownload) {
                tvDownloadingText.setText(getResources().getString(R.string.ready_update));

            }
        }

        if (progress == 100) {
            hideDownloadProgress();
            if (notificationID != null) {

                unzipPackageAndNotify(notificationID, true, envSuffix);
            }
            txtProgress.setText("0%");
            pbDownload.setProgress(0);

        }
    }

    /**
     * Also closes the environment picker. The splash comes back unless it is a T&C launch.
     */
    public void hideDownloadProgress() {
        zipDownloadProgressSection.setVisibility(View.GONE);
        if (!tncEnabled) {
            appSplashSection.setVisibility(View.VISIBLE);

        }
        progressbarwebview.setVisibility(View.GONE);
        txtProgress.setVisibility(View.GONE);
        pbDownload.setVisibility(View.INVISIBLE);
        tvDownloadingText.setVisibility(View.GONE);
        hideEnvSelectors();
    }

    private void hideEnvSelectors() {
        tvSelectEnvText.setVisibility(View.GONE);
        llProdEnv.setVisibility(View.GONE);
        llBetaEnv.setVisibility(View.GONE);
        llDevEnv.setVisibility(View.GONE);
    }

    /**
     * With true, the installed package is deleted first, the old version folder in preference to
     * the unzipped folder, and the forced downloadListener is used; with false, this activity
     * listens. When online, the bar starts from any percentage stored for this folder name (-1
     * means none). Offline only updates the warning text.
     */
    private void downloadZipFile(boolean isOldZipAvailable) {
        try {
            if (isOldZipAvailable) {
                String oldVersion = Utils.getOldZipVersion(category, envDetails);
                File oldZipDirectory = new File(Utils.getOldZipPathWithSuffix(this, categoryId, oldVersion, envSuffix));
                File newZipDirectory = new File(Utils.getUnzippedFolderPath(this, categoryId, envSuffix));


                if (oldZipDirectory.exists()) {
                    Utils.deleteFile(oldZipDirectory);
                } else if (newZipDirectory.exists()) {
                    Utils.deleteFile(newZipDirectory);
                }
            }
            FileDownloadListener listener = (isOldZipAvailable) ? downloadListener : this;
            progressbarwebview.setVisibility(View.VISIBLE);
            if (Utils.isNetworkAvailable(this)) {
                Utils.startFileDownload(url, Utils.getCatFolderName(categoryId, envSuffix), null, this, listener, 2);

                if (LocalDataStore.getInstance().getDownloadPercentage(Utils.getCatFolderName(categoryId, envSuffix)) != -1) {
                    pbDownload.setProgress(LocalDataStore.getInstance().getDownloadPercentage(Utils.getCatFolderName(categoryId, envSuffix)));
                }
            } else {
                doNotCloseAppTexr.setText(getResources().getString(R.string.you_are_offline));
            }

            } catch (Exception e) {

            reportError(e, "downloadZipFile");
        }
    }

    /**
     * Runs only on Lollipop and later. The colors are "FF" plus a six-digit hex value, giving an
     * opaque ARGB value. For example, "FF1E88E5" parses as the long 4280191205, which the int cast
     * turns into -14776091, a value parseInt would reject. When the bar is hidden for the
     * category, both colors stay null, parsing throws and is logged, and the gradient view stays
     * hidden.
     */
    private void refreshStatusBar() {
        if (Utils.getSdkVersion() >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            if (category != null && category.getStatus_bar_visibility().equalsIgnoreCase("0")) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                final View decorView = getWindow().getDecorView();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                }
                ActionBar actionBar = getActionBar();
                if (actionBar != null) {
                    actionBar.hide();
                }
                statusBarGradientView.setVisibility(View.GONE);
                extraFlag = true;
            } else {
                showStatusBar();
            }
            if (category != null) {
                AppUiUtils.setStatusBarStyle(this, AppUiUtils.invertStatusBarStyle(category));
            } else {
                AppUiUtils.setStatusBarStyle(this, null);
            }
            try {
                String sColor = null;
                String eColor = null;
                if (category != null) {
                    boolean isPlugin = category.getSubType().equalsIgnoreCase("plugin");
                    if (isPlugin) {
                        if (category.getStatus_bar_color().isEmpty()) {
                            // hide gradient
                            statusBarGradientView.setVisibility(View.GONE);
                        }
                    }
                    // A plugin uses its own status bar color; any other category uses the app
                    // color. A gradient color, when set, replaces only the end color. Without a
                    // category, screen type 5 uses white.
                    if (!category.getStatus_bar_visibility().equalsIgnoreCase("0")) {
                        sColor = "FF" + category.getStatus_bar_color();
                        eColor = "FF" + category.getStatus_bar_color();
                        if (!isPlugin) {
                            sColor = "FF" + appVO.getStatusbarColor();
                            eColor = sColor;
                        }
                        if (category.getStatusBarGradientColor() != null && !category.getStatusBarGradientColor().isEmpty()) {
                            eColor = "FF" + category.getStatusBarGradientColor();
                        }
                    }
                } else {
                    if (screenType == 5) {
                        sColor = "FFFFFFFF";
                    } else {
                        sColor = "FF" + appVO.getStatusbarColor();
                    }
                    eColor = sColor;
                }
                long sc = Long.parseLong(sColor, 16);
                int sc1 = (int) sc;

                long ec = Long.parseLong(eColor, 16);
                int ec1 = (int) ec;

                int[] colors = new int[]{sc1, ec1};
                GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
                drawable.setCornerRadius(0);
                setStatusBarGradient(drawable);
            } catch (Exception e) {
                Utils.logException(e, "initiateStatusBottomBarColor", "ActionButtonWebview");
            }
            try {
                // The navigation bar uses the category's bottom bar color with an "FF" prefix, or
                // "000000" when that color is empty.
                if(category != null){
                    String bottomBarColor;
                    if(!category.getBottomBarColor().isEmpty()){
                        bottomBarColor = "FF"+category.getBottomBarColor();
                    } else {
                        bottomBarColor = "000000";
                    }
                    Utils.setNavigationBarColor(this,bottomBarColor);
                }
            }catch (Exception e){
                Utils.logException(e, "initiateStatusBottomBarColor", "ActionButtonWebview");
            }
        }
    }

    /**
     * Returns the stored request for the notification at this index only if it belongs to the open
     * category, marking it clicked; for any other category the result is "".
     */
    public static String getNotificationRequest(int on_click_app_index) {

        String request = "";
        String appId = LocalDataStore.getInstance().getNotificationAppId(on_click_app_index);

        if (appId.equalsIgnoreCase(currentCategoryId)) {
            request = LocalDataStore.getInstance().getNotificationAppData(on_click_app_index);
            LocalDataStore.getInstance().markAppNotificationClicked(on_click_app_index);
        }

        return request;
    }

    /**
     * Gives an empty list when no category is open. The category's notifications are marked
     * clicked by app id before the list is returned.
     */
    public static ArrayList<AppNotificationVO> getAppNotifications() {
        // Load the notifications related to the current category.
        ArrayList<AppNotificationVO> appNotificationList = new ArrayList<AppNotificationVO>();
        if (!currentCategoryId.equals("")) {
            appNotificationList = LocalDataStore.getInstance().getAppNotifications(currentCategoryId);
        }
        LocalDataStore.getInstance().markAppNotificationClickedByAppId(currentCategoryId);
        return appNotificationList;
    }

    /**
     * CLEAR_TOP with SINGLE_TOP brings back the existing home activity and removes the screens
     * above it; the home-loaded flag is cleared first, then this activity finishes.
     */
    private void goToHomePackage() {

        Intent intent = new Intent(this, HomePackageActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        AppState.getInstance().setHomeLoaded(false);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        finish();
    }

    /**
     * The event name sits between single quotes as given, so it must not contain a quote itself.
     */
    public static void sendEventToWebview(String event, String data, CordovaWebView webview) {
        try {
            if (webview != null) {
                // The data is quoted as a JavaScript string literal so that it cannot break out of the call.
                webview.loadUrl("javascript:cordova.fireDocumentEvent('" + event + "', " + JSONObject.quote(data) + ");");
            }
        } catch (Exception e) {
            Utils.logException(e, "SendEventToWebview", "ActionButtonWebview");
        }
    }

    /**
     * Used by the skip button: prefers the old version folder over the unzipped folder, and loads
     * only if that folder holds an index.html.
     */
    public void openOldZipPackage(String cid) {
        try {
            String oldVersion = Utils.getOldZipVersion(category, envDetails);
            File oldZipDirectory = new File(Utils.getOldZipPathWithSuffix(this, cid, oldVersion, envSuffix));
            File newZipDirectory = new File(Utils.getUnzippedFolderPath(this, cid, envSuffix));
            if (oldZipDirectory.exists()) {
                File oldZipFile = new File(oldZipDirectory.getAbsolutePath() + "/index.html");
                if (oldZipFile.exists()) {
                    String localUrl = "file:///" + oldZipFile.getAbsolutePath();
                    loadPageUrl(localUrl, true);
                }
            } else if (newZipDirectory.exists()) {
                File newZipFile = new File(newZipDirectory.getAbsolutePath() + "/index.html");
                if (newZipFile.exists()) {
                    String localUrl = "file:///" + newZipFile.getAbsolutePath();
                    loadPageUrl(localUrl, true);
                }
            }
        } catch (Exception e) {
            Utils.logException(e, "openOldZipPackage", "ActionButtonWebview");
        }
    }

    /**
     * Checks only the first folder that exists, in the order current version, old version,
     * unzipped folder. For example, a current folder without index.html returns false even when
     * the old folder has one. A false result makes startMicroApp2 unzip or download.
     */
    private boolean openLocalIndexIfExists(File currentZipFile, File oldZipDirectory, File newZipDirectory) {
        if (currentZipFile.exists()) {
            File currentZipFileIndex = new File(currentZipFile.getAbsolutePath() + "/index.html");
            if (currentZipFileIndex.exists()) {
                String localUrl = "file:///" + currentZipFileIndex.getAbsolutePath();
                loadPageUrl(localUrl, true);
                return true;
            }
        } else if (oldZipDirectory.exists()) {
            File oldZipFileIndex = new File(oldZipDirectory.getAbsolutePath() + "/index.html");
            if (oldZipFileIndex.exists()) {
                String localUrl = "file:///" + oldZipFileIndex.getAbsolutePath();
                loadPageUrl(localUrl, true);
                return true;
            }
        } else {
            File newZipFileIndex = new File(newZipDirectory.getAbsolutePath() + "/index.html");
            if (newZipFileIndex.exists()) {
                String localUrl = "file:///" + newZipFileIndex.getAbsolutePath();
                loadPageUrl(localUrl, true);
                return true;
            }
        }
        return false;
    }


    /**
     * Runs on the UnzipTask thread. The id is split after its first three characters: "cat42_beta"
     * gives "42" and the suffix "_beta", and "cat42" gives "42" with no suffix. An installed
     * current version returns its index.html at once. Otherwise the zip in dhq/ZIPS is decrypted
     * in place and extracted into the version folder, and it is deleted only if index.html
     * appears.
     */
    private String zipAndExtract(String[] params) throws IOException {

        String env = "";
        Utils.logWithLevel("e", "ActionButtonWebView -> zipAndExtract", "Zip Cat Id with Env = " + params[0]);
        String[] substr = params[0].substring(3).split("_");
        if (substr.length > 1) {
            String foundEnv = substr[1];
            if (!foundEnv.equalsIgnoreCase("")) {
                env = "_" + foundEnv;
            }
        }
        String cid = substr[0];
        String destinationFolder = new File(getFilesDir() + "/dhq/ZIPS").toString();
        String currentVersion = Utils.getCurrentZipVersion(category, envDetails);
        File currentZipFile = new File(Utils.getOldZipPathWithSuffix(this, cid, currentVersion, env));
        if (!currentZipFile.exists()) {
            File fileOfAssetToCopy = new File(destinationFolder, params[0] + ".zip");
            if (fileOfAssetToCopy.exists()) {
                // Decrypt the downloaded package, then unzip it
                byte[] base64EncodedBytes = FileUtils2.readFileBytes(fileOfAssetToCopy);
                try {
                    byte[] unencryptedBytes = new AES256JNCryptor().decryptData(base64EncodedBytes, "YOUR_PACKAGE_PASSWORD".toCharArray());
                    FileOutputStream fos = new FileOutputStream(fileOfAssetToCopy);
                    fos.write(unencryptedBytes);
                    fos.close();
                } catch (Exception e) {
                    reportError(e, "zipAndExtract");
                }
                Utils.unzip(fileOfAssetToCopy.getAbsolutePath(), currentZipFile.getCanonicalPath());
                File fileOfAssetExtracted = new File(currentZipFile.getAbsolutePath() + "/" + "index.html");
                if (fileOfAssetExtracted.exists()) {
                    Utils.deleteFile(fileOfAssetToCopy);
                    return fileOfAssetExtracted.getAbsolutePath();
                }

            }
        } else {
            File currentZipFileIndex = new File(currentZipFile.getAbsolutePath() + "/index.html");
            if (currentZipFileIndex.exists()) {
                return currentZipFileIndex.getAbsolutePath();
            }
        }
        return null;
    }

    /**
     * One environment starts at once. Several show the picker and set multiEnvSelection until a
     * button is pressed. None starts prod with the category's own designation, leaving envDetails
     * as it was.
     */
    private void selectEnvironments(String categoryId) {

        ArrayList<String> envList = category.getEnvList();
        if (envList != null && !envList.isEmpty()) {
            if (envList.size() == 1) {
                envSuffix = envList.get(0);
                envDetails = Utils.resolveDetails(category,envSuffix);
                url = envDetails.getDesignation();
                startMicroApp2(envSuffix, envDetails);
            } else {
                // Show UI
                multiEnvSelection = true;
                for (int i = 0; i < envList.size(); i++) {
                    showEnvSelectionUi(envList.get(i));
                }
            }
        } else {
            envSuffix = "";
            url = category.getDesignation();
            startMicroApp2(envSuffix,envDetails);
        }
    }

    /**
     * Shows one picker row per suffix with its zip version. Prod falls back to the category's own
     * version when it has no prod details; beta and dev rows show no version without details.
     */
    private void showEnvSelectionUi(String envList) {
        tvSelectEnvText.setVisibility(View.VISIBLE);

        try {
            switch (envList) {
                case "":
                    llProdEnv.setVisibility(View.VISIBLE);
                    if (category.getProdDetailsVO() != null) {
                        tvProdVersion.setText(category.getProdDetailsVO().getZipVersionCode());
                    } else {
                        tvProdVersion.setText(category.getZipVersionCode());
                    }
                    break;
                case "_beta":
                    llBetaEnv.setVisibility(View.VISIBLE);
                    if (category.getBetaDetailsVO() != null) {
                        tvBetaVersion.setText(category.getBetaDetailsVO().getZipVersionCode());
                    }
                    break;
                case "_dev":
                    llDevEnv.setVisibility(View.VISIBLE);
                    if (category.getDevDetailsVO() != null) {
                        tvDevVersion.setText(category.getDevDetailsVO().getZipVersionCode());
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Utils.logException(e, "showEnvSelectionUI", "ActionButtonWebview");
        }
    }

    /**
     * Returns null for an unknown suffix or missing beta/dev details, and unzipPackageAndNotify
     * treats null as a match.
     */
    private String getZipPackageChecksum(String env) {
        String dbChecksum = null;
        try {
            switch (env) {
                case "":
                    if (category.getProdDetailsVO() != null) {
                        dbChecksum = category.getProdDetailsVO().getPackage_checksum();
                    } else {
                        dbChecksum = category.getPackage_checksum();
                    }
                    break;
                case "_beta":
                    if (category.getBetaDetailsVO() != null) {
                        dbChecksum = category.getBetaDetailsVO().getPackage_checksum();
                    }
                    break;
                case "_dev":
                    if (category.getDevDetailsVO() != null) {
                        dbChecksum = category.getDevDetailsVO().getPackage_checksum();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Utils.logException(e, "getZipPackageCheckSumFromKB", "");
        }
        return dbChecksum;
    }

    /**
     * Screen keys are "cat" plus the id, for example "42" becomes "cat42".
     */
    private static String toCategoryKey(String cid) {
        return "cat" + cid;
    }

    /**
     * Only sets a result: a non-empty callback result is returned as RESULT_OK under
     * "deepLinkingDataForCallBack", the key onActivityResult reads for request 4000.
     */
    public void requestStoragePermission() {
        if (getCallbackResult() != null) {
            String callbackResult = getCallbackResult().toString();
            if (!callbackResult.isEmpty()) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("deepLinkingDataForCallBack", callbackResult);
                setResult(Activity.RESULT_OK, returnIntent);
            }
        }
    }

    public void setCloudantSync( boolean cloudantEnabled, int syncInterval) {
        this.cloudantEnabled = cloudantEnabled;
        this.syncInterval = syncInterval;
    }

    /**
     * Turns the sync triggers on and schedules a restart for the current screen key at
     * syncInterval; onPause turns the triggers off again.
     */
    public void applySecureFlag() {
        CloudantManager.getInstance(getApplicationContext()).setTriggersEnabled(true);
        CloudantManager.getInstance(getApplicationContext()).scheduleRestart(Utils.currentScreenKey, syncInterval);
    }

    /**
     * Cordova plugins use this activity both as their Context and as their Activity.
     */
    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
