package com.cysaro.dronalite.activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.AppUiUtils;
import com.cysaro.dronalite.Utils.SyncStateHelper;
import com.cysaro.dronalite.Utils.NotificationHelper;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.Utils.WatchEventBuilder;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.custom.MessageDialog;
import com.cysaro.dronalite.custom.PagerContainer;
import com.cysaro.dronalite.custom.ParallaxScrollView;
import com.cysaro.dronalite.custom.TapAwareRelativeLayout;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.queueTasks.DownloadQueue;
import com.cysaro.dronalite.services.JsonServices;
import com.cysaro.dronalite.services.MediaPlayerService;
import com.cysaro.dronalite.views.DownloadManagerView;
import com.cysaro.dronalite.views.VideoQualityDialog;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.LongJsonVO;
import com.cysaro.dronalite.vo.LongJsonVODownloadsDb;
import com.cysaro.dronalite.vo.SlidesVO;
import com.icicipru.iSmartQuotes.R;

import app.callbacks.FileDownloadListener;
import app.callbacks.OnSizeChangedListener;
import app.storage.AppConfig;
import app.crypto.AppExecutors;
import app.crypto.PdfDecryptTask;
import app.crypto.PdfEncryptTask;
import app.db.LocalDataStore;
import app.tasks.ContentActionTask;
import app.tasks.LongContentTask;
import app.helpers.ClickBinder;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Extends AbstractAppPauseActivity and is its own click listener, dialog dismiss listener and
 * FileDownloadListener, so download callbacks, save-dialog closes and the clicks of the sections
 * bound with this in bindViews all land in methods of this class.
 */
public class VideoScreenActivity extends AbstractAppPauseActivity
        implements DialogInterface.OnDismissListener, View.OnClickListener, FileDownloadListener {

    /**
     * Toast reused by showToast so that a new message replaces the text of the one already on
     * screen instead of stacking another; it stays null until the first showToast call.
     */
    Toast lastToast;
    private RelativeLayout categoryNameSection;
    private RelativeLayout playButtonSection;
    private RelativeLayout playAudioButtonSection;
    private RelativeLayout stopAudioButtonSection;
    private RelativeLayout surveySection;
    private RelativeLayout startSurveySection;
    private RelativeLayout audioLayout;
    private RelativeLayout videoImageLayout;
    private RelativeLayout openInWebSection;
    private RelativeLayout sourceUrlSection;
    private RelativeLayout trainingOverlay;
    private RelativeLayout gotItButton;
    private RelativeLayout shareDownloadSection;
    private RelativeLayout viewOnWebSection;
    private RelativeLayout topBar;
    private RelativeLayout topBarSection;
    /**
     * Layout with the progress bar that shows the download percentage.
     */
    private RelativeLayout progressLayout;
    private RelativeLayout backSection;
    private RelativeLayout youMightBeInterestedSection;
    private RelativeLayout hoursAgoSection;
    private RelativeLayout submittingFormOverlay;
    private RelativeLayout youMightBackground;
    private RelativeLayout scrollViewItem;
    private RelativeLayout contentLayout;
    private TapAwareRelativeLayout tapAwareLayout;
    public RelativeLayout videoLayout;
    private TextView attemptNumberText;
    private ImageView bookmarkIcon;
    private ImageView likeIcon;
    private ImageView downloadIcon;
    private ImageView openInWebIcon;
    private ImageView descriptionEndPoint;
    private ImageView youMightCloseIcon;
    private ImageView audioPlayIcon;
    private ImageView playIcon;
    private WebView descriptionWebView;
    private View paddingView;
    private EditText titleEditText;
    private ImageView middleVerticalStrip;
    private ImageView bottomVerticalStrip;
    private ImageView topVerticalStrip;
    private ImageView backIcon;
    private ImageView topBarCommentBackground;
    private Dialog promptDialog;
    private ProgressBar progressBar;
    private ParallaxScrollView parallaxScrollView;
    private ImageThumbLayout thumbnailLayout;
    private ImageThumbLayout logoLayout;
    private SeekBar audioSeekBar;
    private ViewPager viewPager;
    private PagerContainer pagerContainer;
    /**
     * Row from the saved-downloads store for cid; a non-null row whose stored cid matches marks
     * the item as both cached and downloaded in onCreate and loadFromDb.
     */
    private LongJsonVODownloadsDb downloadsDbItem;
    private TextView perishInfoText;
    private TextView questionText;
    private TextView slideCountText;
    private TextView recommendText;
    private TextView viewOnWebText;
    private TextView categoryText;
    private TextView durationText;
    private TextView descriptionText;
    private TextView commentsText;
    private TextView progressPercentText;
    private TextView hoursAgoText;
    private TextView sourceUrlText;
    private TextView youMightLikeText;
    private TextView youMightLikeTitle;
    private TextView audioDurationText;
    private TextView progressText;
    private TextView bufferingText;
    private TextView downloadDescriptionText;
    private TextView gotItText;
    private TextView topbarProgressText;
    private TextView minsText;
    private TextView typeText;
    public RelativeLayout downloadSection;
    /**
     * Read from cellularPrefs each time the download section is tapped for an audio item; when
     * false, audio is saved only over Wi‑Fi.
     */
    private boolean cellularDownloadAllowed;
    private MessageDialog submitDialog;
    /**
     * Pending survey or form submissions stored for the current url and ContentAccessed.aspx; the
     * submit button of showPendingSubmitDialog posts each of them in turn.
     */
    private ArrayList<String> pendingResponses;
    private AppVO appInfo;
    private DownloadBroadcastReceiver receiver;
    /**
     * Set in onServiceConnected and null until the first bind completes; togglePlayPause,
     * scheduleProgressTick and setupAudioSeekBar call it directly and so rely on a completed bind,
     * while stopAudio and deleteContent check for null first.
     */
    private MediaPlayerService playerService;
    /**
     * Latest tick posted by scheduleProgressTick on handler; each call replaces this reference
     * with a new runnable.
     */
    private Runnable progressRunnable;
    /**
     * Last download percentage read or received for cid; -1 means no percentage yet and 100 means
     * complete, which is how showDownloadingState and updateDownloadProgressFromDb treat it.
     */
    private int progressValue;
    /**
     * Height of the top bar section read in bindViews; used as the side of the square header
     * buttons and as the unit for the bottom bar, the recommend row and the top padding of the
     * scroll content.
     */
    private int headerHeight;
    /**
     * Recommended item filled by displayContent from otherItemData; youMightCid is the cid stored
     * in AppState and opened when the recommendation row is tapped.
     */
    private String youMightCid;
    private String youMightThumbUrl;
    private String youMightTitle;
    private String youMightUserName;
    private boolean searchEnabled;
    private boolean cascadeQuiz;
    public RelativeLayout topbarCommentSection;
    public RelativeLayout bookmarkSection;
    public RelativeLayout likeSection;
    public RelativeLayout progressDotsLayout;
    public RelativeLayout bottomBarLayout;
    public RelativeLayout bottomRecommendSection;
    public TextView statusInfoText;
    public GifImageView thumbnailProgressGif;
    public ProgressBar progressBarContent;
    /**
     * Holder the loaders fill before applyLoadedData copies it into currentData; onCreate resets
     * it to an empty DataVO before loading starts.
     */
    public DataVO loadedData;
    public JsonServices apiClient;
    LongContentTask fileDownloadTask;
    /**
     * Content id of the item shown; set from preferences, then from the intent only while still
     * null, and replaced by the loaded item's own cid in applyLoadedData.
     */
    public String cid;
    public String uid;
    public String channelId;
    /**
     * Preference handles opened in onResume (pause_resume_info_Pref,
     * download_on_cellular_info_pref) and in getEncryptionStatus
     * (file_encryption_decryption_status_pref).
     */
    SharedPreferences pauseResumePrefs;
    SharedPreferences cellularPrefs;
    SharedPreferences encryptionPrefs;
    ArrayList<SlidesVO> slides = new ArrayList<SlidesVO>();
    int pageIndex = 0;
    /**
     * Item on screen; starts as an empty DataVO so lifecycle methods that read its type before
     * loading finishes still have an object, and is replaced by applyLoadedData.
     */
    public DataVO currentData = new DataVO();
    /**
     * Recommended item read by displayContent and made AppState's current data when its row is
     * tapped.
     */
    public DataVO otherItemData = new DataVO();
    private Handler handler = new Handler();
    /**
     * Position of the item in the calling list, -1 when unknown; passed on in results, broadcasts
     * and child-activity extras.
     */
    private int position = -1;
    private int youMightPosition = -1;
    /**
     * Set to 1 when the content was opened in the web screen.
     */
    private int openedInWeb = 0;
    /**
     * Number of form responses waiting, read from the first pending submission's
     * form_response_bunch array; stays 1 when that array is missing.
     */
    private int pendingResponseCount = 1;
    /**
     * Offset and length stored with a saveToDownloads row; each path in this class that writes
     * such a row sets them to 0 and 1 first.
     */
    private long downloadOffset = 0L;
    private long downloadLength = 0L;
    private final long delayMillis = 3000L;
    private String perishInfo = "";
    private String notificationType = "";
    private String likeAction = "";
    private String audioUrl = null;
    /**
     * Records whether the last action saved (switchedFromDownloads) or deleted
     * (switchedFromDelete) the item; markDownloadSaved and deleteContent set it and then read it
     * back to set fromDownloads.
     */
    private String downloadSwitchState = "";
    /**
     * True from a completed bind until unbindPlayerService or a disconnect; unbindPlayerService
     * unbinds only while it is true, since unbinding a connection that is not bound throws
     * IllegalArgumentException.
     */
    private boolean playerBound = false;
    private boolean overlayEnabled = true;
    /**
     * fromCache marks that the item was found in the downloads or temp cache table; fromDownloads
     * marks the downloads table only and makes the download button offer resume, pause or delete
     * instead of a new save.
     */
    public boolean fromCache = false;
    public boolean fromDownloads = false;
    private boolean youMightVisible = true;
    /**
     * Set when a non-audio, non-PDF save is posted without the quality dialog; while true,
     * markDownloadSaved shows the saved notification, and the save-success broadcast clears it.
     */
    private boolean downloadSavePending = false;
    private boolean emailPdf = false;
    /**
     * Remaining quiz attempts from the local store; -1 and -2 hide the attempt text yet still let
     * launchContentActivity open the quiz, while 0 blocks it.
     */
    private int quizAttemptsLeft = -1;
    /**
     * Time the screen was created, handed to the watch event built in finishWithResult.
     */
    private long openTimeMillis = 0L;
    /**
     * Connection used for each bind to MediaPlayerService; on connect it decides whether to
     * resume, restart or just track playback, using AppState's saved flag as the request to keep
     * playing.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            MediaPlayerService.LocalBinder binder = (MediaPlayerService.LocalBinder) service;
            playerService = binder.getService();

            // Only a service that is playing, or paused past the start, for this same cid drives
            // the seek bar; progress of another cid's audio is not shown here.
            if (playerService.isPlaying() || playerService.getCurrentPosition() > 0) {
                if (playerService.getContentId().equalsIgnoreCase(cid)) {
                    startProgressUpdates();
                }
            }
            // The service holds another cid's audio and playback was requested: the connection is
            // dropped and toggleAudioPlayback stops that audio and starts this item's; the icon is
            // set to pause first so it already shows playing.
            if (!playerService.getContentId().equalsIgnoreCase(cid) && AppState.getInstance().isSaved()) {
                unbindService(serviceConnection);

                if (AppState.getInstance().isSaved()) {
                    audioPlayIcon.setImageResource(R.drawable.audiopause);
                }
                toggleAudioPlayback();
            } else {
                // Same cid: a paused service is resumed only when the saved flag asks for it.
                if (!playerService.isPlaying() && AppState.getInstance().isSaved()) {
                    togglePlayPause();
                }
            }

            // Clearing the flag keeps later binds, such as the one in onStart, from resuming
            // playback on their own.
            AppState.getInstance().setSaved(false);
            playerBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            playerBound = false;
        }
    };

    /**
     * Called as soon as the video screen is displayed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The launching intent is taken before super.onCreate and reused below for the
        // notification check and readIntentExtras.
        Intent openingIntent = getIntent();
        super.onCreate(savedInstanceState);
        // appInfo supplies the header colour and style and the download and social switches used
        // across the screen; it is read before Utils.fillMetaVoIfEmpty runs.
        appInfo = AppState.getInstance().getMeta().getApplicationVO();
        AppUiUtils.applyStatusBarColor(this);
        // Phones are locked to portrait; tablets may rotate, which onConfigurationChanged and
        // applyTabletLayout handle.
        if (!getResources().getBoolean(R.bool.isTablet))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        openTimeMillis = System.currentTimeMillis();
        Utils.fillMetaVoIfEmpty();
        // The receiver is registered before any loading starts so that progress, save and delete
        // broadcasts sent during the load reach this screen; onDestroy unregisters it.
        receiver = new DownloadBroadcastReceiver();

        registerReceivers();
        try {
            apiClient = new JsonServices(this);
            // Opened from the playing notification built in showMediaNotification, whose intent
            // carries activitytolaunch: the content id is stored in AppState and the search
            // preferences, and MPinActivityNew is launched, while this screen still goes on to
            // load.
            if (openingIntent != null && openingIntent.getExtras() != null && openingIntent.hasExtra("activitytolaunch")) {
                String activityUrl = openingIntent.getExtras().getString("activitytolaunch");
                AppState.getInstance().setUrl(activityUrl);
                SharedPreferences cidInfoPref = getSharedPreferences("cidInfoPref", 0);
                Utils.saveSearchPreferences(this, cidInfoPref, activityUrl, "", position, null);
                Intent notificationIntent = new Intent(this, MPinActivityNew.class);
                Utils.startActivitySafely(this, notificationIntent, false);
            }
            // Preferences are read first; readIntentExtras only fills fields while cid is still
            // null, so a cid already in cidInfoPref wins over the intent's.
            loadCidInfoFromPrefs();
            readIntentExtras(openingIntent);
            // The type comes from AppState's current data set by the opener, not from the item
            // about to be loaded, and decides the theme, the load path and the audio and form
            // handling below.
            DataVO parsedData = AppState.getInstance().getCurrentData();
            String contentType = parsedData.getType();
            // Without a cid nothing can load: the list is asked through load_specific_cid to
            // reload its position when one is known, an error toast is shown and the screen
            // finishes.
            if (cid != null) {

                // The theme must be set before setContentView to take effect; image-gallery items
                // are handed to ImageGalleryActivity later in applyLoadedData.
                if (contentType.equalsIgnoreCase("ig")) {
                    setTheme(R.style.NoDisplayTheme);
                }
                setContentView(R.layout.videoscreen_new);
                bindViews();
                // A direct-link article or embed skips this screen's body: the web screen opens
                // with request code 102, and onActivityResult closes this screen when that request
                // returns, so the hidden scroll view and bars are not shown again.
                if (parsedData.isIs_direct_link() && (contentType.equalsIgnoreCase("article") || contentType.equalsIgnoreCase("embed"))) {
                    String url = parsedData.getContentUrl();
                    // An empty URL or the literal NA means there is no source, shown as a toast;
                    // the screen then carries on loading normally.
                    if (url.length() > 0 && !url.equalsIgnoreCase("") && !url.equalsIgnoreCase("NA")) {
                        Intent intent = buildWebIntent(this, url, parsedData.getTitle());
                        startActivityForResult(intent, 102);
                        openedInWeb = 1;
                        parallaxScrollView.setVisibility(View.GONE);
                        topBar.setVisibility(View.GONE);
                        bottomBarLayout.setVisibility(View.GONE);
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.source_not_found), Toast.LENGTH_SHORT).show();
                    }
                }

                // Download progress starts hidden; onResume calls refreshDownloadStatus, which
                // shows it again when a download row for cid is still incomplete.
                progressLayout.setVisibility(View.GONE);
                topbarProgressText.setVisibility(View.GONE);
                // The channel id is looked up by device id and is sent with bookmark and like
                // requests and to the load task.
                channelId = LocalDataStore.getInstance().getChannelId(AppState.getInstance().getDeviceId(getApplicationContext()), getApplicationContext());
                Utils.logWithLevel("d", "channelId =", "==" + channelId);
                Utils.logWithLevel("d", "saved cid =", "==" + cid);
                loadedData = new DataVO();
                downloadsDbItem = LocalDataStore.getInstance().getSavedDownloadLongJson(cid);
                // A downloads-table row for cid marks the item as saved; if its download row also
                // reports 100 percent or more, the download button becomes a delete button.
                // Otherwise a temp cache row sets only fromCache.
                if (downloadsDbItem != null && downloadsDbItem.getCidFromDB().equalsIgnoreCase(cid)) {
                    Utils.logWithLevel("d", "old item", "showing from downloads table");
                    fromCache = true;
                    fromDownloads = true;
                    if (LocalDataStore.getInstance().existsInTable(cid, "video_downloading_table", "_videocid") && LocalDataStore.getInstance().getDownloadPercentage(cid) >= 100) {
                        if (appInfo.getHeaderStyle().equalsIgnoreCase("DARK")) {
                            downloadIcon.setImageResource(R.drawable.delete_white);
                        } else {
                            downloadIcon.setImageResource(R.drawable.delete);
                        }
                    }
                } else if (LocalDataStore.getInstance().getTempLongJson(cid).getCidFromDB().equalsIgnoreCase(cid)) {
                    Utils.logWithLevel("d", "old item", "showing from cached data");
                    fromCache = true;
                }
                // A PDF already in the downloads or cache tables opens straight in the viewer
                // through launchContentActivity; any other type, or a PDF not found locally, goes
                // through the load task.
                if (contentType.equals("pdf")) {
                    if (loadFromDb()) {
                        launchContentActivity();
                    } else {
                        startLoadTask(contentType);
                    }
                } else {
                    startLoadTask(contentType);
                }

                // A comment or like notification type stored in cidInfoPref opens the comments
                // screen at once and passes the type through.
                if (notificationType.equalsIgnoreCase("COMMENT_KF")) {
                    openComments(true, "COMMENT_KF");
                } else if (notificationType.equalsIgnoreCase("LIKE_KF")) {
                    openComments(true, "LIKE_KF");
                }
            } else {
                if (position != -1) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("itemPosition", position);
                    Utils.sendLocalBroadcast("load_specific_cid", VideoScreenActivity.this, bundle);
                }

                Toast.makeText(this, getResources().getString(R.string.went_wrong_try_again), Toast.LENGTH_LONG).show();
                finish();
            }
            // A saved audio session resumes here: a running service is bound, and
            // onServiceConnected then decides whether to play or resume; without a running service
            // playback starts fresh.
            if (contentType.equalsIgnoreCase("audio") && AppState.getInstance().isSaved()) {

                // Check if service is already running
                if (Utils.isServiceRunning(this, MediaPlayerService.class.getName())) {
                    bindPlayerService();
                } else {
                    toggleAudioPlayback();
                }
            }
            // Survey and form answers stored earlier as pending are offered for resubmission; with
            // a first response whose form_response_bunch holds 3 entries, the message joins the
            // "you have" text, 3 and the pending-submissions text.
            if (contentType.equalsIgnoreCase("s") || contentType.equalsIgnoreCase("form")) {
                pendingResponses = LocalDataStore.getInstance().getPendingSubmissions(AppState.getInstance().getUrl(), "ContentAccessed.aspx");
                if (pendingResponses.size() > 0) {
                    try {
                        JSONObject child = new JSONObject(pendingResponses.get(0));

                        if (child.has("data")) {
                            JSONObject childObject = child.optJSONObject("data");
                            if (childObject.has("form_response_bunch"))
                                pendingResponseCount = childObject.optJSONArray("form_response_bunch").length();
                        }
                    } catch (Exception ex) {
                        Utils.logException(ex, "onCreate", "VideoScreenActivity");
                    }
                    showPendingSubmitDialog(getResources().getString(R.string.msgbox_title_pendingsubmissions), getResources().getString(R.string.youhave) + pendingResponseCount + " " + getResources().getString(R.string.msgbox_description_pendingsubmissions));
                }
            }
            // Cleared so that onResume does not play the recommend-screen exit animation on this
            // new screen.
            UserListActivity.closeAllRequested = false;
        } catch (Exception ex) {
            Utils.logException(ex, "", "");
            Toast.makeText(this, getResources().getString(R.string.went_wrong_try_again), Toast.LENGTH_LONG).show();
            Utils.reportError(9087, "Error in VideoScreenActivity_New :" + ex.toString(), AppState.getInstance().getDeviceId(this), this, ex);
            finish();
        }
    }

    /**
     * Builds the ActionButtonWebview intent used for direct links, embeds, view-on-web and http
     * links in the description; the datavo extra carries whatever currentData holds at the time of
     * the call.
     */
    private Intent buildWebIntent(Context ctx, String url, String title) {
        Intent intent = new Intent(ctx, ActionButtonWebview.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("is_opening_content", true);
        intent.putExtra("actionbuttonscreentype", 1);
        intent.putExtra("datavo", currentData);
        return intent;
    }

    /**
     * Binds again to a running audio service whenever the screen becomes visible, pairing with the
     * unbind in onStop.
     */
    @Override
    public void onStart() {
        // Bind to the running media player service
        if (AppState.getInstance().getCurrentData().getType().equalsIgnoreCase("audio")) {
            if (Utils.isServiceRunning(this, MediaPlayerService.class.getName())) {
                bindPlayerService();
            }
        }
        super.onStart();
    }

    /**
     * Re-reads cid and position on each resume, sets the session token to cid and runs the
     * pause-resume handling, then refreshes download progress and the quiz attempt text so both
     * follow the stored values when another screen returns.
     */
    @Override
    protected void onResume() {
        loadCidInfoFromPrefs();
        readIntentExtras(getIntent());
        AppConfig.setSessionToken(cid);
        Utils.startAppTimer();
        pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", 0);
        Utils.handleAppResume(this, pauseResumePrefs);
        cellularPrefs = getSharedPreferences("download_on_cellular_info_pref", 0);
        super.onResume();
        if (currentData != null) {
            refreshDownloadStatus();
        }
        // Set when the recommend screen was opened; the exit animation plays once and the flag is
        // cleared.
        if (UserListActivity.closeAllRequested) {
            overridePendingTransition(0, R.anim.page_navtoptobottom);
            UserListActivity.closeAllRequested = false;
        }

        // WebView timers are process-wide, so they are paused in onPause and resumed here for the
        // HTML description.
        if (descriptionWebView != null) {
            descriptionWebView.resumeTimers();
        }
        if (currentData != null && currentData.getType().equalsIgnoreCase("q")) {
            attemptNumberText.setVisibility(View.VISIBLE);
            quizAttemptsLeft = LocalDataStore.getInstance().getAttemptCount(currentData.getCid());
            // Example: 3 attempts uses the plural string filled with "3", while 1 or 0 uses the
            // singular string; -1 and -2 hide the text.
            if (quizAttemptsLeft != -1 && quizAttemptsLeft != -2) {
                if (quizAttemptsLeft > 1) {
                    attemptNumberText.setText(String.format(getResources().getString(R.string.quiz_attempts_remaining), "" + quizAttemptsLeft));
                } else {
                    attemptNumberText.setText(String.format(getResources().getString(R.string.quiz_attempt_remaining), "" + quizAttemptsLeft));
                }
            } else {
                attemptNumberText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Records the time spent on screen before pausing, then pauses the description WebView's
     * timers.
     */
    @Override
    protected void onPause() {
        Utils.sendTimeSpentOnScreenSleep(this);
        super.onPause();
        if (descriptionWebView != null) {
            descriptionWebView.pauseTimers();
        }
    }

    /**
     * For a PDF the session token stays set through onStop, which also runs when the PDF viewer
     * opens on top; onDestroy clears it for PDFs instead.
     */
    @Override
    public void onStop() {
        if (!currentData.getType().equalsIgnoreCase("pdf")) {
            AppConfig.setSessionToken(null);
        }
        savePreferences();
        // Audio stays bound while a download is running; otherwise the connection is dropped until
        // onStart binds again.
        if (!AppState.getInstance().isDownloading()) {
            if (AppState.getInstance().getCurrentData().getType().equalsIgnoreCase("audio")) {
                unbindPlayerService();
            }
        }
        super.onStop();
    }

    /**
     * Unregisters the receiver, stops the service when audio is still playing so it does not
     * outlive the screen, clears the PDF session token and the saved-playback flag, and destroys
     * the description WebView after super.onDestroy.
     */
    @Override
    public void onDestroy() {
        Utils.unregisterLocalReceiver(this, receiver);
        if (playerService != null && playerService.isPrepared() && playerService.isPlaying()) {
            playerService.stop();
            stopPlayerService();
        }
        if (currentData.getType().equalsIgnoreCase("pdf")) {
            AppConfig.setSessionToken(null);
        }
        AppState.getInstance().setSaved(false);
        super.onDestroy();
        if (descriptionWebView != null) {
            descriptionWebView.destroy();
        }
    }

    /**
     * Fills cid, position, uid, search, cascade-quiz and perish info from the intent, but only
     * when no cid came from preferences; the cid is also stored as AppState's url.
     */
    private void readIntentExtras(Intent intent) {
        if (cid == null) {
            if (intent != null) {
                cid = intent.getStringExtra("cid");
                position = intent.getIntExtra("position", -1);
                uid = intent.getStringExtra("uid");
                searchEnabled = intent.getBooleanExtra("search", true);
                cascadeQuiz = intent.getBooleanExtra("isCascadeQuiz", false);
                perishInfo = intent.getStringExtra("perishInfo");
                AppState.getInstance().setUrl(cid);
            }
        }
    }

    /**
     * Takes the like and bookmark state from the local store rather than from currentData, draws
     * the matching icons for the header style, and copies the state back into currentData so the
     * click handlers toggle from it.
     */
    private void updateFavoriteAndBookmarkIcons() {
        if (LocalDataStore.getInstance().isFavourite(currentData.getCid())) {
            Utils.logWithLevel("d", "inside set values", "is data vo fav=" + currentData.isFav());
            likeIcon.setImageResource(R.drawable.like_filled_red);
            currentData.setFav(true);
        } else {
            Utils.logWithLevel("d", "inside set values", "is data vo fav=" + currentData.isFav());
            if (appInfo.getHeaderStyle().equalsIgnoreCase("DARK")) {
                likeIcon.setImageResource(R.drawable.like_white);
            } else {
                likeIcon.setImageResource(R.drawable.detail_likes);
            }
            currentData.setFav(false);
        }
        if (LocalDataStore.getInstance().isBookmarked(currentData.getCid())) {
            bookmarkIcon.setImageResource(R.drawable.bookmark_filled_blue);
            currentData.setBookMarked(true);
        } else {
            if (appInfo.getHeaderStyle().equalsIgnoreCase("DARK")) {
                bookmarkIcon.setImageResource(R.drawable.bookmark_white);
            } else {
                bookmarkIcon.setImageResource(R.drawable.list_bookmark);
            }
            currentData.setBookMarked(false);
        }
    }

    /**
     * Both checks read the local download table for cid; the download section uses them to choose
     * between the resume, pause and delete prompts.
     */
    public boolean isDownloadInProgress() {
        return LocalDataStore.getInstance().isVideoDownloading(cid);
    }

    public boolean isDownloadIncomplete() {
        return LocalDataStore.getInstance().isVideoDownloadIncomplete(cid);
    }

    /**
     * A new intent tears down the activity stack and starts a fresh instance with that intent, so
     * onCreate reads the new cid instead of this instance updating in place.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Utils.finishAllActivities(this);
        finish();
        startActivity(intent);
        super.onNewIntent(intent);
    }

    /**
     * Redraws the progress area from the download table: a row below 100 percent shows progress,
     * while no row or a complete one shows the plain download button.
     */
    private void refreshDownloadStatus() {
        try {
            int percentage = LocalDataStore.getInstance().getDownloadPercentage(cid);
            if (LocalDataStore.getInstance().existsInTable(cid, "video_downloading_table", "_videocid") && percentage != 100) {
                // While online with the downloading flag set, a download that SyncStateHelper
                // neither runs nor queues is shown as running but with a "queued" label. A tracked
                // one gets its live percentage. Offline, or with the flag cleared, it is drawn as
                // stopped.
                if (Utils.isNetworkAvailable(this) && LocalDataStore.getInstance().isVideoDownloading(cid)) {
                    if (!SyncStateHelper.isSynced(cid) && !SyncStateHelper.isQueued(cid)) {
                        showDownloadingState(false);
                    } else {
                        applySecureFlag();
                    }
                } else {
                    showDownloadingState(true);
                }
                // A row at 0 or -1 that is still flagged as downloading has no real percentage
                // yet, so the top bar shows 0% in place of the download icon.
                if (progressLayout != null) {
                    if (percentage == 0 || percentage == -1) {
                        if (LocalDataStore.getInstance().isVideoDownloading(cid)) {
                            progressLayout.setVisibility(View.VISIBLE);
                            topbarProgressText.setVisibility(View.VISIBLE);
                            topbarProgressText.setText("0%");
                            downloadIcon.setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                if (progressLayout != null) {
                    progressLayout.setVisibility(View.GONE);
                    topbarProgressText.setVisibility(View.GONE);
                    downloadIcon.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ex) {
            Utils.logException(ex, "checkCurrentDownloadingStatus", "VideoScreenActivity");
        }
    }

    /**
     * Dispatches, by view id, the sections bound to this listener in bindViews.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.playButtonSection:
                // Only embeds act on the play section: they open in the web screen with their URL
                // and id; other types do nothing here.
                if (currentData.getType().equalsIgnoreCase("embed")) {
                    if (currentData.getContentUrl().length() > 0 && !currentData.getContentUrl().equalsIgnoreCase("")) {
                        openedInWeb = 1;
                        Intent intent = buildWebIntent(this, currentData.getContentUrl(), Utils.decodeUnicodeEscapes(currentData.getTitle()));
                        intent.putExtra("isOpenInBrowser", false);
                        intent.putExtra("catId", currentData.getCid());
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.source_not_found), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.playAudioButtonSection:
                toggleAudioPlayback();
                break;
            case R.id.stopAudioButtonSection:
                stopAudio();
                break;
            // Needs a network connection. An item already in downloads raises a notification with
            // the resume message when incomplete, the pause message while downloading, or the
            // delete message when done; a new item is saved in a way that depends on its type.
            case R.id.inside_downloadSection:
                if (Utils.isNetworkAvailable(this)) {
                    if (fromDownloads) {
                        if (isDownloadIncomplete()) {
                            NotificationHelper.sendNotification(getApplicationContext(), getResources().getString(R.string.download), getResources().getString(R.string.downloading_resume_message), 182, 0, false, cid);
                        } else if (isDownloadInProgress()) {
                            NotificationHelper.sendNotification(getApplicationContext(), getResources().getString(R.string.download), getResources().getString(R.string.downloading_pause_message), 181, 0, false, cid);
                        } else {
                            NotificationHelper.sendNotification(getApplicationContext(), getResources().getString(R.string.delete_title), getResources().getString(R.string.delete_message), 177, 0, false, cid);
                        }
                    } else {
                        try {
                            // Audio follows the download-on-cellular setting: when it is off,
                            // saving starts only on Wi‑Fi, otherwise a go-to-settings message is
                            // raised.
                            if (currentData.getType().equals("audio")) {
                                cellularDownloadAllowed = Utils.getDownloadOnCellular(getApplicationContext(), cellularPrefs);
                                if (!cellularDownloadAllowed) {
                                    if (Utils.isWifiConnected(this)) {
                                        try {
                                            saveDownloadedContent();
                                        } catch (Exception e) {
                                            Toast.makeText(this, getResources().getString(R.string.error_while_saving), Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        NotificationHelper.sendNotification(this, getResources().getString(R.string.msgbox_title_Info), getResources().getString(R.string.go_to_settings_message), 179, 0, false, "");
                                    }
                                } else {
                                    saveDownloadedContent();
                                }
                            } else if (currentData.getType().equals("pdf")) {
                                saveDownloadedContent();

                            } else if (!currentData.getType().equals("audio") && !currentData.getType().equals("pdf")) {
                                downloadSavePending = true;
                                Utils.postDataWithExecutor(this, "saveToDb", Utils.buildSaveToDbJson(this, cid, "KB"), "ContentDownload.aspx", 276, "");
                            }
                        } catch (Exception e) {
                            Toast.makeText(this, getResources().getString(R.string.error_while_saving), Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(this, getResources().getString(R.string.internet_not_connected), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.imgYouMightClose:
                youMightBeInterestedSection.setVisibility(View.GONE);
                youMightVisible = false;
                break;
            // The bookmark is toggled on screen and in the local store first, then the request is
            // sent; if the action_bookmark_unsuccessful broadcast arrives with itemPosition -1,
            // the receiver flips the state back.
            case R.id.btn_Inside_BookmarkSection:
                if (currentData.isBookMarked()) {
                    if (appInfo.getHeaderStyle().equalsIgnoreCase("DARK")) {
                        bookmarkIcon.setImageResource(R.drawable.bookmark_white);
                    } else {
                        bookmarkIcon.setImageResource(R.drawable.list_bookmark);
                    }
                    currentData.setBookMarked(false);
                    LocalDataStore.getInstance().saveBookmarked(currentData.getCid(), 0);
                    String json = "";
                    try {
                        // Body is {"type":"setBookmark","data":{channel_id, uid, cid,
                        // "bookmark_status":"0"}}; a JSON failure leaves json empty, and the empty
                        // string is still passed to the task.
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("type", "setBookmark");

                        JSONObject subJsonObject = new JSONObject();
                        subJsonObject.put("channel_id", channelId);
                        subJsonObject.put("uid", uid);
                        subJsonObject.put("cid", cid);
                        subJsonObject.put("bookmark_status", "0");
                        jsonObject.put("data", subJsonObject);
                        json = jsonObject.toString();
                        Utils.logWithLevel("d", "request json", "==" + json);
                    } catch (Exception ex) {
                        Utils.logException(ex, "onClick", "VideoScreenActivity");
                    }
                    Utils.startContentTask(currentData, this, json, "Community.aspx", 276, -1);
                } else {
                    bookmarkIcon.setImageResource(R.drawable.bookmark_filled_blue);
                    currentData.setBookMarked(true);
                    LocalDataStore.getInstance().saveBookmarked(currentData.getCid(), 1);
                    String json = "";
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("type", "setBookmark");

                        JSONObject subJsonObject = new JSONObject();
                        subJsonObject.put("channel_id", channelId);
                        subJsonObject.put("uid", uid);
                        subJsonObject.put("cid", cid);
                        subJsonObject.put("bookmark_status", "1");
                        jsonObject.put("data", subJsonObject);
                        json = jsonObject.toString();
                        Utils.logWithLevel("d", "request json", "==" + json);
                    } catch (Exception ex) {
                        Utils.logException(ex, "onClick", "VideoScreenActivity");
                    }
                    Utils.startContentTask(currentData, this, json, "Community.aspx", 276, -1);
                }
                break;
            // The like state is read from the local store for cid, toggled on screen and in the
            // store together with the current like count, and reported as setLike; likeAction
            // records the direction so finishWithResult returns RESULT_OK to the list.
            case R.id.worth_itSection:
                channelId = LocalDataStore.getInstance().getChannelId(AppState.getInstance().getDeviceId(getApplicationContext()), getApplicationContext());
                Utils.logWithLevel("d", "is fav==", "==" + currentData.isFav());
                if (LocalDataStore.getInstance().isFavourite(cid)) {
                    if (appInfo.getHeaderStyle().equalsIgnoreCase("DARK")) {
                        likeIcon.setImageResource(R.drawable.like_white);
                    } else {
                        likeIcon.setImageResource(R.drawable.detail_likes);
                    }
                    currentData.setFav(false);
                    likeAction = "decremented";
                    LocalDataStore.getInstance().saveBookmarkState(currentData.getCid(), 0, (int) currentData.getLikes());
                    Utils.startReportTask(this, currentData.getCid(), uid, channelId, "0", "setLike");
                } else {
                    likeIcon.setImageResource(R.drawable.like_filled_red);
                    currentData.setFav(true);
                    likeAction = "incremented";
                    LocalDataStore.getInstance().saveBookmarkState(currentData.getCid(), 1, (int) currentData.getLikes());
                    Utils.startReportTask(this, currentData.getCid(), uid, channelId, "1", "setLike");
                }
                break;
            // Recommending needs a network and an item allowed to be recommended;
            // closeAllRequested makes onResume play the matching exit animation on return.
            case R.id.bottomRecommendSection:
                if (Utils.isNetworkAvailable(this)) {
                    if (currentData.isCan_recommend()) {
                        Intent intent = new Intent(this, UserListActivity.class);
                        intent.putExtra("ContentId", currentData.getCid());
                        startActivity(intent);
                        overridePendingTransition(R.anim.page_navbottomtotop, R.anim.fade_in);
                        UserListActivity.closeAllRequested = true;
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.content_not_recommendable), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    NotificationHelper.sendNotification(this, getResources().getString(R.string.systemmessage), getResources().getString(R.string.no_connectivity), 11, 0, false, "");
                }
                break;
            // Switches AppState to the recommended item, saves it in the search preferences and
            // opens it; the last argument is true when the item has no row in the local data table
            // and false when it has one.
            case R.id.youMightBeInterestedSection:
                try {
                    AppState.getInstance().setUrl(youMightCid);
                    AppState.getInstance().setCurrentData(otherItemData);
                    SharedPreferences cidInfoPref = getSharedPreferences("cidInfoPref", 0);
                    Utils.saveSearchPreferences(this, cidInfoPref, youMightCid, "", youMightPosition, AppState.getInstance().getDataList());
                    if (LocalDataStore.getInstance().existsInTable(youMightCid, "data", "_cid")) {
                        Utils.openContent(v, otherItemData, youMightPosition, this, false);
                    } else {
                        Utils.logWithLevel("d", "opening content of ", "else statement");
                        Utils.openContent(v, otherItemData, youMightPosition, this, true);
                    }
                } catch (Exception ex) {
                    Utils.reportError(9087, "Error in youMightBeInterestedSection click VideoScreenActivity_New :" + ex.toString(), AppState.getInstance().getDeviceId(this), this, ex);
                }
                break;
            case R.id.open_in_web_section:
            case R.id.viewOnWebSection:
                openInBrowser();
                break;
            // Shares the title, a blank line and the URL through the share intent; an empty or NA
            // URL shows a not-found toast instead.
            case R.id.share_downloadSection:
                if ((!currentData.getContentUrl().equals("")) && !currentData.getContentUrl().equalsIgnoreCase("NA")) {
                    try {
                        Intent sharingIntent = Utils.buildShareIntent(this, getPackageName(), currentData.getTitle() + "\n\n" + currentData.getContentUrl());
                        startActivity(sharingIntent);
                    } catch (Exception ex) {
                        Toast.makeText(this, getResources().getString(R.string.went_wrong_try_again), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, getResources().getString(R.string.source_not_found), Toast.LENGTH_LONG).show();
                }
                break;
            // Both the comment button and the time-ago row open comments; the row is bound only
            // when social features are allowed.
            case R.id.topbarCommentSection:
            case R.id.hoursAgoSection:
                openComments(false, "");
                break;
            case R.id.startSurveySection:
                launchContentActivity();
                break;
            case R.id.backSection:
                closeActivity();
                break;
            default:
                break;
        }
    }

    /**
     * Records the saved item: the download date, a saveToDownloads row and, when no download row
     * exists yet, one whose state depends on type. Audio, video or PDF with a URL gets "-1" and
     * "true" with the URL, waiting for the file; any other type except audio and video gets "100"
     * and "false", already complete, so refreshDownloadStatus shows the plain button for it. Audio
     * or video without a URL gets no row.
     */
    private void saveContentRecord(long downloadOffset, long downloadLength) {

        currentData.setContent_downloaddate(Utils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
        LocalDataStore.getInstance().insertSaveToDownloads(AppState.getInstance().getUrl(), currentData, downloadOffset, downloadLength);
        if (!LocalDataStore.getInstance().existsInTable(cid, "video_downloading_table", "_videocid")) {
            if (!currentData.getContentUrl().equals("") && !currentData.getContentUrl().equalsIgnoreCase("NA") && (currentData.getType().equalsIgnoreCase("audio") || currentData.getType().equalsIgnoreCase("v") || currentData.getType().equalsIgnoreCase("pdf"))) {
                LocalDataStore.getInstance().insertVideoDownload(currentData.getCid(), "-1", "true", currentData.getContentUrl());
            } else if (!currentData.getType().equalsIgnoreCase("audio") && !currentData.getType().equalsIgnoreCase("v")) {
                LocalDataStore.getInstance().insertVideoDownload(currentData.getCid(), "100", "false", "");
            }
            LocalDataStore.getInstance().saveData(currentData);
        }
    }

    /**
     * Turns the download button into delete, marks the state as saved and, for types saved
     * directly, shows the saved notification; since downloadSwitchState was just set to
     * switchedFromDownloads, fromDownloads ends true.
     */
    private void markDownloadSaved() {
        if (appInfo.getHeaderStyle().equalsIgnoreCase("DARK")) {
            downloadIcon.setImageResource(R.drawable.delete_white);
        } else {
            downloadIcon.setImageResource(R.drawable.delete);
        }
        downloadSwitchState = "switchedFromDownloads";
        if (!currentData.getType().equals("v") && !currentData.getType().equals("audio")) {
            if (downloadSavePending) {
                Utils.logWithLevel("e", "PDF Testing", "Check for sync");
                NotificationHelper.sendNotification(this, getResources().getString(R.string.saved_title), getResources().getString(R.string.saved_message), 11, 0, false, "");
            }
        }
        // Check whether the content was already deleted
        if (downloadSwitchState.equalsIgnoreCase("switchedFromDelete")) {
            fromDownloads = false;
        } else {
            fromDownloads = true;
        }
    }

    /**
     * Opens a remote PDF through the Google Docs viewer URL in whatever app handles it; when none
     * does, nothing happens.
     */
    private void openPdfInViewer(Uri path) {
        try {
            Intent intentUrl = new Intent(Intent.ACTION_VIEW);
            intentUrl.setDataAndType(Uri.parse("http://docs.google.com/viewer?url=" + path), "text/html");
            startActivity(intentUrl);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * Shows the save dialog only when no download is already running, with one message for video
     * and audio and another for PDFs; other types get no dialog.
     */
    private void saveDownloadedContent() {
        if (!isDownloadInProgress()) {
            if (currentData.getType().equalsIgnoreCase("v") || currentData.getType().equalsIgnoreCase("audio")) {
                showSaveDialog(getResources().getString(R.string.notification_message_content));
            } else if (currentData.getType().equalsIgnoreCase("pdf")) {

                showSaveDialog(getResources().getString(R.string.notification_message_content_pdf));
            }
        }
    }

    /**
     * Toggles play when a URL is already set and the service runs; otherwise a service holding
     * another cid is stopped and released before startAudioPlayback begins this item. Failures are
     * swallowed, so a missing service leaves the controls unchanged.
     */
    private void toggleAudioPlayback() {
        try {
            if (audioUrl != null && Utils.isServiceRunning(this, MediaPlayerService.class.getName())) {
                togglePlayPause();
            } else {
                // Check if service is already running
                if (Utils.isServiceRunning(this, MediaPlayerService.class.getName()) && playerService != null) {
                    if (!playerService.getContentId().equalsIgnoreCase(cid)) {
                        if (playerService.isPlaying()) {
                            stopAudio();
                        }
                        unbindPlayerService();
                        stopPlayerService();
                    }
                }
                startAudioPlayback();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Picks the source in order: a downloaded file at dhq/Audios/<cid>.mp3 under external storage,
     * the same path under the app files dir, then the stream URL from AppState's data, then from
     * currentData. Playing a local file also reports the access to VideoAccessed.aspx. When
     * neither file exists the download row is removed and the missing path is reported.
     */
    private void startAudioPlayback() {
        try {

            if (Utils.isExternalStorageMounted()) {
                String urlToPlay = AppConfig.externalStorageDir + "/dhq/Audios/" + cid + ".mp3";
                File audioFile = new File(urlToPlay);
                if (audioFile.exists()) {
                    noOpInit();
                    playAudioUrl(audioFile.getAbsolutePath());
                    String json = apiClient.newJsonPair(uid, cid, "uid", "cid").toString();
                    apiClient.downloadFile(this, json, "VideoAccessed.aspx", true, 276);
                } else {
                    String internalUrl = getFilesDir() + "/dhq/Audios/" + cid + ".mp3";
                    File audioFile1 = new File(internalUrl);
                    if (audioFile1.exists()) {
                        noOpInit();
                        playAudioUrl(audioFile1.getAbsolutePath());
                        String json = apiClient.newJsonPair(uid, cid, "uid", "cid").toString();
                        apiClient.downloadFile(this, json, "VideoAccessed.aspx", true, 276);
                    } else {
                        LocalDataStore.getInstance().deleteEntry(cid, "video_downloading_table", "_videocid");
                        try {
                            if (!AppState.getInstance().getCurrentData().getAudioUrl().equals("") && !AppState.getInstance().getCurrentData().getAudioUrl().equalsIgnoreCase("NA") && !AppState.getInstance().getCurrentData().getAudioUrl().equalsIgnoreCase("null")) {
                                playAudioUrl(AppState.getInstance().getCurrentData().getAudioUrl());
                            } else if (!currentData.getAudioUrl().equals("") && !currentData.getAudioUrl().equalsIgnoreCase("NA") && !currentData.getAudioUrl().equalsIgnoreCase("null")) {
                                playAudioUrl(currentData.getAudioUrl());
                            } else if ("".equals("")) {
                                Toast.makeText(this, getResources().getString(R.string.audio_not_available), Toast.LENGTH_SHORT).show();
                            }
                            Utils.reportError(175, "URL " + internalUrl + " Error:" + internalUrl, AppState.getInstance().getDeviceId(this), this, null);
                        } catch (Exception ex) {
                            Utils.logException(ex, "", "");
                        }
                    }
                }
            } else {
                // Without mounted external storage only the stream URLs are tried; "", NA and the
                // literal null count as missing.
                if (!AppState.getInstance().getCurrentData().getAudioUrl().equals("") && !AppState.getInstance().getCurrentData().getAudioUrl().equalsIgnoreCase("NA") && !AppState.getInstance().getCurrentData().getAudioUrl().equalsIgnoreCase("null")) {
                    playAudioUrl(AppState.getInstance().getCurrentData().getAudioUrl());
                } else if (!currentData.getAudioUrl().equals("") && !currentData.getAudioUrl().equalsIgnoreCase("NA") && !currentData.getAudioUrl().equalsIgnoreCase("null")) {
                    playAudioUrl(currentData.getAudioUrl());
                } else if ("".equals("")) {
                    Toast.makeText(this, getResources().getString(R.string.audio_not_available), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * One local receiver at priority 1 for the download, save, delete, audio, bookmark, submission
     * and close broadcasts; DownloadBroadcastReceiver tells them apart by action.
     */
    private void registerReceivers() {

        IntentFilter filter = new IntentFilter();
        filter.setPriority(1);
        filter.addAction("Start_Download");
        filter.addAction("Stop_Download");
        filter.addAction("action_update_likes_views_on_list");
        filter.addAction("action_progress_update");
        filter.addAction("action.PLAY");
        filter.addAction("action.STOP");
        filter.addAction("action_delete_content");
        filter.addAction("action_no_delete_content");
        filter.addAction("Update_DownloadMAnager");
        filter.addAction("Refresh_Update_Also_Seen_Count");
        filter.addAction("finish_all_activities_close_app");
        filter.addAction("action_bookmark_successful");
        filter.addAction("action_bookmark_unsuccessful");
        filter.addAction("action_save_successfull");
        filter.addAction("action_save_unsuccessfull");
        filter.addAction("action_Delete_successfull");
        filter.addAction("action_Delete_unsuccessfull");
        filter.addAction("action_Pending_Submission_Successfull");
        filter.addAction("action_Pending_Submission_UnSuccessfull");

        Utils.registerLocalReceiver(this, filter, receiver);
    }

    /**
     * Tells the list to refresh and add this item at its position, sets the result, opens the home
     * screen when the FCM flag is set and clears it, then finishes; an error in the first part is
     * reported but the screen still closes.
     */
    private void closeActivity() {
        try {
            Bundle b = new Bundle();
            b.putInt("itemPosition", position);
            b.putBoolean("addMeToList", true);
            Utils.sendLocalBroadcast("Refresh_Update_Also_Seen_Count", VideoScreenActivity.this, b);
            finishWithResult();
        } catch (Exception e) {
            Utils.reportError(9087, "Error in closeActivity VideoScreenActivity_New :" + e.toString(), AppState.getInstance().getDeviceId(this), this, e);
        }
        if (Utils.fcmRegistered) {
            Intent intent = new Intent(this, HomePackageActivity.class);
            startActivity(intent);
            Utils.fcmRegistered = false;
        }
        finish();
    }

    /**
     * Stores the screen state in the default shared preferences.
     */
    private void savePreferences() {

        // Keeps position, uid and search in the default preferences each time the screen stops.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("position", position);
        editor.putString("uid", uid);
        editor.putBoolean("search", searchEnabled);
        editor.apply();
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    /**
     * Sends a watch event with the open time and openedInWeb for articles, embeds and type n; a
     * changed like sets RESULT_OK so the caller can update its list row.
     */
    private void finishWithResult() {
        if (currentData != null && currentData.getType().equalsIgnoreCase("article") || currentData.getType().equalsIgnoreCase("embed") || currentData.getType().equalsIgnoreCase("n")) {
            Utils.startAsyncLoad(this, WatchEventBuilder.getInstance().buildWatchEvent(cid, currentData, openedInWeb, this, openTimeMillis));
        }
        if (!likeAction.equalsIgnoreCase("")) {
            setResultCode(RESULT_OK);
        }
    }

    /**
     * Returns the launching intent itself as the result data, with the list position and
     * AppState's like count added as strings.
     */
    private void setResultCode(int code) {
        Intent intent_ = getIntent();
        intent_.putExtra("listItemPos", "" + position);
        intent_.putExtra("likesCount", "" + AppState.getInstance().getCurrentData().getLikes());
        setResult(code, intent_);
    }

    /**
     * Looks up the views and applies fonts, colours, sizes and click handlers.
     */
    private void bindViews() {

        // Bold condensed is used for titles and labels, light and regular for body text; the fonts
        // are loaded from assets each time bindViews runs.
        Typeface font1 = Typeface.createFromAsset(getAssets(), "robotocondensedbold.ttf");
        Typeface font2 = Typeface.createFromAsset(getAssets(), "roboto_light.ttf");
        Typeface font3 = Typeface.createFromAsset(getAssets(), "roboto_regular.ttf");
        categoryText = (TextView) findViewById(R.id.categoryname);
        titleEditText = (EditText) findViewById(R.id.title);
        durationText = (TextView) findViewById(R.id.duration);
        descriptionText = (TextView) findViewById(R.id.description);
        descriptionWebView = (WebView) findViewById(R.id.descriptionWebview);
        playIcon = (ImageView) findViewById(R.id.play);
        hoursAgoText = (TextView) findViewById(R.id.hoursAgo);
        commentsText = (TextView) findViewById(R.id.txtComments);
        thumbnailLayout = (ImageThumbLayout) findViewById(R.id.videoimage);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        progressPercentText = (TextView) findViewById(R.id.txtProgressPercentage);
        topbarProgressText = (TextView) findViewById(R.id.txtTopbarProgressPercentage);
        progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
        backSection = (RelativeLayout) findViewById(R.id.backSection);
        categoryNameSection = (RelativeLayout) findViewById(R.id.categoryNameSection);
        openInWebSection = (RelativeLayout) findViewById(R.id.open_in_web_section);
        topbarCommentSection = (RelativeLayout) findViewById(R.id.topbarCommentSection);
        trainingOverlay = (RelativeLayout) findViewById(R.id.overlayTrainingScreen);
        gotItButton = (RelativeLayout) findViewById(R.id.btnGotIt);
        sourceUrlSection = (RelativeLayout) findViewById(R.id.srcUrlSection);
        downloadIcon = (ImageView) findViewById(R.id.inside_download);
        topBar = (RelativeLayout) findViewById(R.id.topBar);
        topBarSection = (RelativeLayout) findViewById(R.id.topBarSection);
        audioSeekBar = (SeekBar) findViewById(R.id.audioSeekbar);
        sourceUrlText = (TextView) findViewById(R.id.srcUrl);
        youMightLikeTitle = (TextView) findViewById(R.id.txtYouMightLikeTitle);
        youMightLikeText = (TextView) findViewById(R.id.txtYouMightLikeText);

        audioDurationText = (TextView) findViewById(R.id.audioDuration);
        progressText = (TextView) findViewById(R.id.progressText);
        bufferingText = (TextView) findViewById(R.id.buffering);
        recommendText = (TextView) findViewById(R.id.recommend);
        typeText = (TextView) findViewById(R.id.txtType);
        minsText = (TextView) findViewById(R.id.txtMins);
        statusInfoText = (TextView) findViewById(R.id.statusInfo);
        bottomBarLayout = (RelativeLayout) findViewById(R.id.bottomBarButtonSection);
        bottomRecommendSection = (RelativeLayout) findViewById(R.id.bottomRecommendSection);
        youMightBeInterestedSection = (RelativeLayout) findViewById(R.id.youMightBeInterestedSection);
        hoursAgoSection = (RelativeLayout) findViewById(R.id.hoursAgoSection);
        submittingFormOverlay = (RelativeLayout) findViewById(R.id.submittingFormOverlayout);
        tapAwareLayout = (TapAwareRelativeLayout) findViewById(R.id.tabAwareRelativeLayout);
        youMightBackground = (RelativeLayout) findViewById(R.id.youMightBackground);
        scrollViewItem = (RelativeLayout) findViewById(R.id.scrollViewItem);
        contentLayout = (RelativeLayout) findViewById(R.id.content_layout);
        parallaxScrollView = (ParallaxScrollView) findViewById(R.id.scv);
        perishInfoText = (TextView) findViewById(R.id.perishInfo);
        playButtonSection = (RelativeLayout) findViewById(R.id.playButtonSection);
        playAudioButtonSection = (RelativeLayout) findViewById(R.id.playAudioButtonSection);
        stopAudioButtonSection = (RelativeLayout) findViewById(R.id.stopAudioButtonSection);
        videoLayout = (RelativeLayout) findViewById(R.id.videolayout);
        videoImageLayout = (RelativeLayout) findViewById(R.id.videoimageLayout);
        downloadSection = (RelativeLayout) findViewById(R.id.inside_downloadSection);
        shareDownloadSection = (RelativeLayout) findViewById(R.id.share_downloadSection);
        viewOnWebSection = (RelativeLayout) findViewById(R.id.viewOnWebSection);
        likeSection = (RelativeLayout) findViewById(R.id.worth_itSection);
        bookmarkSection = (RelativeLayout) findViewById(R.id.btn_Inside_BookmarkSection);
        audioLayout = (RelativeLayout) findViewById(R.id.audiolayout);
        surveySection = (RelativeLayout) findViewById(R.id.surveySection);
        startSurveySection = (RelativeLayout) findViewById(R.id.startSurveySection);
        questionText = (TextView) findViewById(R.id.question);
        slideCountText = (TextView) findViewById(R.id.topbarSlideCount);
        viewOnWebText = (TextView) findViewById(R.id.txt_view_on_web);
        attemptNumberText = (TextView) findViewById(R.id.attempt_no);
        topVerticalStrip = (ImageView) findViewById(R.id.topVertical);
        middleVerticalStrip = (ImageView) findViewById(R.id.middleVertical);
        bottomVerticalStrip = (ImageView) findViewById(R.id.bottomVertical);
        backIcon = (ImageView) findViewById(R.id.back);
        topBarCommentBackground = (ImageView) findViewById(R.id.topBarCommentBackground);
        pagerContainer = (PagerContainer) findViewById(R.id.viewpagerContainer);
        viewPager = pagerContainer.getViewPager();
        openInWebIcon = (ImageView) findViewById(R.id.open_in_web_iv);
        bookmarkIcon = (ImageView) findViewById(R.id.imgBookmark);
        likeIcon = (ImageView) findViewById(R.id.imgLike);
        descriptionEndPoint = (ImageView) findViewById(R.id.descriptionEndPoint);
        youMightCloseIcon = (ImageView) findViewById(R.id.imgYouMightClose);
        thumbnailProgressGif = (GifImageView) findViewById(R.id.vsn_thumbnailprogress);
        progressDotsLayout = (RelativeLayout) findViewById(R.id.vsn_progressDots_lay);
        progressBarContent = (ProgressBar) findViewById(R.id.progressBarContent);
        logoLayout = (ImageThumbLayout) findViewById(R.id.logo);
        audioPlayIcon = (ImageView) findViewById(R.id.newPlayAudio);
        downloadDescriptionText = (TextView) findViewById(R.id.txtMyDownloadDescription);
        gotItText = (TextView) findViewById(R.id.txtGotIt);
        paddingView = findViewById(R.id.paddingView);
        //typefaces
        downloadDescriptionText.setTypeface(font2);
        topbarProgressText.setTypeface(font1);
        gotItText.setTypeface(font3);

        // Screen height sizes the survey section at 15 percent: a display 1920 px tall gives 288
        // px.
        Display display = getWindowManager().getDefaultDisplay();
        @SuppressWarnings("deprecation")
        int height = display.getHeight();

        // The training overlay shows while the onboarding flag is set; it consumes every touch so
        // the content below cannot be used until Got it hides it and clears the flag.
        if (AppState.getInstance().isOnboarded()) {
            trainingOverlay.setVisibility(View.VISIBLE);
        }
        trainingOverlay.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return true;
            }
        });
        ClickBinder.bind(gotItButton, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    trainingOverlay.setVisibility(View.GONE);
                    Animation lblFadeIn = AnimationUtils.loadAnimation(VideoScreenActivity.this, R.anim.fade_in_stop);
                    trainingOverlay.setAnimation(lblFadeIn);
                    AppState.getInstance().setOnboarded(false);
                } catch (Exception ex) {

                }
            }
        });

        // The header colour is stored without a leading #; an empty value or the literal null
        // keeps the layout colour.
        if (appInfo.getHeaderColor() != null && !appInfo.getHeaderColor().equals("") && !appInfo.getHeaderColor().equalsIgnoreCase("null")) {
            topBar.setBackgroundColor(Color.parseColor("#" + appInfo.getHeaderColor()));
        }
        // The DARK header style swaps the header icons and texts to white; the like, bookmark and
        // download handlers repeat this choice when they redraw their icons.
        if (appInfo.getHeaderStyle().equalsIgnoreCase("DARK")) {
            backIcon.setImageResource(R.drawable.app_back_icon_white);
            topBarCommentBackground.setImageResource(R.drawable.comment_white);
            likeIcon.setImageResource(R.drawable.like_white);
            bookmarkIcon.setImageResource(R.drawable.bookmark_white);
            downloadIcon.setImageResource(R.drawable.download_white);
            openInWebIcon.setImageResource(R.drawable.open_in_web_white);
            commentsText.setTextColor(getResources().getColor(R.color.white));
            hoursAgoText.setTextColor(getResources().getColor(R.color.white));
            topbarProgressText.setTextColor(getResources().getColor(R.color.white));
        } else {
            topbarProgressText.setTextColor(getResources().getColor(R.color.dgray));
        }


        //Image Height With Header
        headerHeight = topBarSection.getLayoutParams().height;
        backSection.setBackgroundResource(R.drawable.button_pressed);
        // The header height, read from the layout params and so the value set in the layout, makes
        // each header button square.
        downloadSection.getLayoutParams().width = headerHeight;
        downloadSection.setBackgroundResource(R.drawable.button_pressed);
        shareDownloadSection.getLayoutParams().width = headerHeight;
        shareDownloadSection.setBackgroundResource(R.drawable.button_pressed);
        viewOnWebSection.getLayoutParams().height = headerHeight;
        viewOnWebSection.setBackgroundResource(R.drawable.view_on_web_pressed);
        openInWebSection.getLayoutParams().width = headerHeight;
        openInWebSection.setBackgroundResource(R.drawable.button_pressed);
        topbarCommentSection.getLayoutParams().width = headerHeight;
        topbarCommentSection.setBackgroundResource(R.drawable.button_pressed);
        if (appInfo.isAllowSocial()) {
            hoursAgoSection.setBackgroundResource(R.drawable.button_pressed);
            ClickBinder.bind(hoursAgoSection, this);
        }
        likeSection.getLayoutParams().width = headerHeight;
        likeSection.setBackgroundResource(R.drawable.button_pressed);
        bookmarkSection.getLayoutParams().width = headerHeight;
        bookmarkSection.setBackgroundResource(R.drawable.button_pressed);
        // Example: a 56 px header gives a 112 px bottom bar and a 56 px recommend row.
        bottomBarLayout.getLayoutParams().height = headerHeight * 2;
        bottomRecommendSection.getLayoutParams().height = headerHeight;
        youMightBeInterestedSection.getLayoutParams().height = headerHeight;
        youMightBackground.getLayoutParams().width = headerHeight;
        paddingView.getLayoutParams().height = headerHeight;
        // Top padding of one header height keeps the content clear of the overlaid top bar; the
        // bottom padding is 150 scaled for screen density.
        scrollViewItem.setPadding(0, headerHeight, 0, Utils.scaleForDensity(this, 150));
        surveySection.getLayoutParams().height = (int) ((height) * 0.15);
        // Category and duration text sizes are set in pixels from AppState.getTotalItems.
        categoryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppState.getInstance().getTotalItems());
        durationText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppState.getInstance().getTotalItems());

        categoryText.setTypeface(font2);
        titleEditText.setTypeface(font1);
        durationText.setTypeface(font2);
        descriptionText.setTypeface(font2);
        commentsText.setTypeface(font2);
        hoursAgoText.setTypeface(font2);
        recommendText.setTypeface(font1);
        questionText.setTypeface(font3);
        attemptNumberText.setTypeface(font2);
        // The attempt text stays hidden until a quiz sets it in populateViews or onResume.
        attemptNumberText.setVisibility(View.GONE);
        slideCountText.setTypeface(font2);
        viewOnWebText.setTypeface(font2);
        sourceUrlText.setTypeface(font2);
        youMightLikeText.setTypeface(font1);
        youMightLikeTitle.setTypeface(font1);
        typeText.setTypeface(font1);
        minsText.setTypeface(font3);
        statusInfoText.setTypeface(font2);
        audioDurationText.setTypeface(font3);
        bufferingText.setTypeface(font2);
        ClickBinder.bind(playButtonSection, this);
        ClickBinder.bind(playAudioButtonSection, this);
        ClickBinder.bind(stopAudioButtonSection, this);
        ClickBinder.bind(backSection, this);
        ClickBinder.bind(startSurveySection, this);
        ClickBinder.bind(downloadSection, this);
        ClickBinder.bind(shareDownloadSection, this);
        ClickBinder.bind(viewOnWebSection, this);
        ClickBinder.bind(bookmarkSection, this);
        ClickBinder.bind(likeSection, this);
        ClickBinder.bind(openInWebSection, this);
        ClickBinder.bind(topbarCommentSection, this);
        ClickBinder.bind(bottomRecommendSection, this);
        ClickBinder.bind(youMightCloseIcon, this);
        ClickBinder.bind(youMightBeInterestedSection, this);
        // Landscape narrows the content to 70 percent of the width through applyTabletLayout;
        // portrait fills the screen.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            applyTabletLayout();
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
        // Scrolling the content hides or shows the top and bottom bars through
        // GestureTouchListener.
        GestureTouchListener gestureTouchListener = new GestureTouchListener(this);
        parallaxScrollView.setOnTouchListener(gestureTouchListener);

        // Download and social sections follow appInfo's switches; hidden sections cannot be
        // tapped.
        if (appInfo.isAllowDownload()) {
            downloadSection.setVisibility(View.VISIBLE);
        } else {
            downloadSection.setVisibility(View.GONE);
        }
        if (!appInfo.isAllowSocial()) {
            topbarCommentSection.setVisibility(View.GONE);
            likeSection.setVisibility(View.GONE);
            bookmarkSection.setVisibility(View.GONE);
            bottomRecommendSection.setVisibility(View.GONE);
        } else {
            topbarCommentSection.setVisibility(View.VISIBLE);
            likeSection.setVisibility(View.VISIBLE);
            bookmarkSection.setVisibility(View.VISIBLE);
            bottomRecommendSection.setVisibility(View.VISIBLE);
        }
        // Tapping the title, the description or the tap-aware layout toggles the bars.
        ClickBinder.bind(titleEditText, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleBottomBar();
            }
        });
        ClickBinder.bind(descriptionText, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleBottomBar();
            }
        });
        ClickBinder.bind(tapAwareLayout, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleBottomBar();
            }
        });

        // While the top bar is not visible, reaching the description end toggles the bars, and
        // with the title in view a scroll upward (y below oldy) toggles them.
        OnSizeChangedListener onSizeChangedListener = new OnSizeChangedListener() {

            @Override
            public void onSizeChanged(int x, int y, int oldx, int oldy) {
                Rect scrollBounds = new Rect();
                if (topBar.getVisibility() != View.VISIBLE) {
                    if (descriptionEndPoint.getLocalVisibleRect(scrollBounds)) {
                        toggleBottomBar();
                    }

                    if (titleEditText.getLocalVisibleRect(scrollBounds)) {
                        if (y < oldy) {
                            toggleBottomBar();
                        }
                    }
                }
            }
        };
        parallaxScrollView.setScrollListener(onSizeChangedListener);
        Glide.with(this).load(AppState.getInstance().getMeta().getApplicationVO().getTopBarIcon()).placeholder(R.drawable.topbar_logo).into(
                logoLayout);
        // Zoom opens only when the large image for the cid is cached as <cid>big.png under
        // dhq/Images/ListImages and decodes to a bitmap.
        ClickBinder.bind(videoImageLayout, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    String path = getApplicationContext().getFilesDir() + "/dhq/Images/ListImages/" + currentData.getCid() + "big.png";
                    if (Utils.loadBitmapFromFile(new File(path)) != null) {
                        thumbnailLayout.setPath(path);
                        if (new File(thumbnailLayout.getPath()).exists()) {
                            Intent intent = new Intent(VideoScreenActivity.this, ImageZoomActivity.class);
                            intent.putExtra("path", thumbnailLayout.getPath());
                            startActivity(intent);
                        }
                    }
                } catch (Exception ex) {
                    Utils.reportError(9087, "Error in videoimageLayout Click (ImageZoomActivity) VideoScreenActivity_New :" + ex.toString(), AppState.getInstance().getDeviceId(VideoScreenActivity.this), VideoScreenActivity.this, ex);
                }
            }
        });
        // Articles and embeds get the open-in-web button here; populateViews shows it again once
        // the item loads.
        if (AppState.getInstance().getCurrentData().getType().equalsIgnoreCase("article") || AppState.getInstance().getCurrentData().getType().equalsIgnoreCase("embed")) {
            openInWebSection.setVisibility(View.VISIBLE);
        }
        // The submitting overlay consumes touches while pending responses are posted.
        submittingFormOverlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Content width is 70 percent of the display width, 1280 px giving 896 px, while height fills
     * the parent.
     */
    private void applyTabletLayout() {
        Display display = getWindowManager().getDefaultDisplay();
        @SuppressWarnings("deprecation")
        int screenWidth = (int) (display.getWidth() * 0.7);
        contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Sets the values in all views / layouts from the current DataVO.
     */
    private void populateViews() {
        Utils.logWithLevel("d", "inside set values", "values setting start");

        updateFavoriteAndBookmarkIcons();
        // Turns false when a description or HTML text exists; it decides whether an article gets
        // the view-on-web row.
        boolean emptyContent = true;
        String title = Utils.decodeUnicodeEscapes(currentData.getTitle());
        titleEditText.setText(title);
        if (currentData.getType().equalsIgnoreCase("v") || currentData.getType().equalsIgnoreCase("audio")) {
            playButtonSection.setVisibility(View.VISIBLE);
            durationText.setText(currentData.getTime() + " " + getResources().getString(R.string.mins));
        }
        // Web-update, article and embed items show the time ago (computed from the modify date
        // when AppState has none), a duration unless time is the literal null, and the open-in-web
        // button; embeds also show the play button.
        if (currentData.getType().equalsIgnoreCase("wu") || currentData.getType().equalsIgnoreCase("article") || currentData.getType().equalsIgnoreCase("embed")) {
            if (AppState.getInstance().getCurrentData().getTimeAgo().equals("")) {
                hoursAgoText.setText(Utils.getTimeAgo(this, currentData.getModify_date()));
            } else {
                hoursAgoText.setText(AppState.getInstance().getCurrentData().getTimeAgo());
            }
            Utils.logWithLevel("d", "inside set values", "setting speaker");
            if (!currentData.getTime().equalsIgnoreCase("null")) {
                durationText.setText(currentData.getTime() + " " + getResources().getString(R.string.mins));
            } else {
                durationText.setText("");
            }
            if (currentData.getType().equalsIgnoreCase("article")) {
                playIcon.setVisibility(View.GONE);
            } else if (currentData.getType().equalsIgnoreCase("embed")) {
                playButtonSection.setVisibility(View.VISIBLE);
                playIcon.setVisibility(View.VISIBLE);
            }
            openInWebSection.setVisibility(View.VISIBLE);
        } else {
            if (AppState.getInstance().getCurrentData().getTimeAgo().equals("")) {
                hoursAgoText.setText(Utils.getTimeAgo(this, currentData.getModify_date()));
            } else {
                hoursAgoText.setText(AppState.getInstance().getCurrentData().getTimeAgo());
            }
        }
        String description = Utils.decodeUnicodeEscapes(currentData.getInfo());
        if (description != null && (!description.equalsIgnoreCase("NA")) && (!description.equalsIgnoreCase("")) && (!description.equalsIgnoreCase("null"))) {
            descriptionText.setText(description);
            emptyContent = false;
        } else {
            descriptionText.setText("");
        }
        // HTML text replaces the plain description: it is wrapped in a page linking the Roboto
        // stylesheet, em tags become b, and links go through LinkWebViewClient.
        if (!(currentData.getHtml_text() == null)) {
            if (!currentData.getHtml_text().equals("null") && !currentData.getHtml_text().equals("") && !currentData.getHtml_text().equalsIgnoreCase("NA")) {

                descriptionText.setVisibility(View.GONE);
                descriptionWebView.setVisibility(View.VISIBLE);
                descriptionWebView.setWebViewClient(new LinkWebViewClient());
                String head = "<html><body>" + "<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/roboto_font_for_webview.css\" />";
                String tail = "</body></html>";
                String text = head + currentData.getHtml_text() + tail;

                String styles = "<head><style>@font-face {" + "font-family: 'verdana';" + "src: url('file:///" + getFilesDir().getAbsolutePath() + "/roboto_light.ttf');}" + "body {" + "font-family: 'verdana';" + "}" + "</style></head>";
                String text1 = text.replaceAll("<em>", "<b>");
                String updatedText = text1.replaceAll("</em>", "</b>");
                descriptionWebView.getSettings().setJavaScriptEnabled(true);
                descriptionWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                descriptionWebView.getSettings().setUseWideViewPort(false);
                descriptionWebView.getSettings().setSupportZoom(false);
                ClickBinder.bindWebView(descriptionWebView);
                descriptionWebView.loadDataWithBaseURL("http://nada", updatedText, "text/html", "utf-8", "");
                emptyContent = false;
            }
        }
        // populateViews hides the view-on-web row for embeds and for articles that have a
        // description or HTML, and shows it for articles with neither.
        if ((!emptyContent && currentData.getType().equalsIgnoreCase("article")) || currentData.getType().equalsIgnoreCase("embed")) {
            viewOnWebSection.setVisibility(View.GONE);
        } else if (currentData.getType().equalsIgnoreCase("article") || currentData.getType().equalsIgnoreCase("embed")) {
            viewOnWebSection.setVisibility(View.VISIBLE);
        }
        if (currentData.getType().equalsIgnoreCase("audio")) {
            videoLayout.setVisibility(View.GONE);
            audioLayout.setVisibility(View.VISIBLE);
        }
        if (!currentData.getArticle_source().equals("")) {
            sourceUrlText.setText(currentData.getArticle_source());
            sourceUrlSection.setVisibility(View.VISIBLE);
        } else {
            sourceUrlSection.setVisibility(View.GONE);
        }
        categoryText.setText(currentData.getCategory());
        if (!perishInfo.equals("")) {
            perishInfoText.setText(perishInfo);
        }
        // The question line joins getTime, the question count for surveys, forms and quizzes, with
        // a start label; slide decks use the slide list size with the singular label for exactly
        // one slide.
        if (currentData.getType().equalsIgnoreCase("s")) {
            questionText.setText(currentData.getTime() + " " + getResources().getString(R.string.no_of_question) + " - " + getResources().getString(R.string.start_survey));
        } else if (currentData.getType().equalsIgnoreCase("form")) {
            questionText.setText(currentData.getTime() + " " + getResources().getString(R.string.no_of_question) + " - " + getResources().getString(R.string.start));
        } else if (currentData.getType().equalsIgnoreCase("q")) {
            questionText.setText(currentData.getTime() + " " + getResources().getString(R.string.no_of_question) + " - " + getResources().getString(R.string.start_quiz));
            attemptNumberText.setVisibility(View.VISIBLE);
            quizAttemptsLeft = LocalDataStore.getInstance().getAttemptCount(currentData.getCid());
            if (quizAttemptsLeft != -1 && quizAttemptsLeft != -2) {
                if (quizAttemptsLeft > 1) {
                    attemptNumberText.setText(String.format(getResources().getString(R.string.quiz_attempts_remaining), "" + quizAttemptsLeft));
                } else {
                    attemptNumberText.setText(String.format(getResources().getString(R.string.quiz_attempt_remaining), "" + quizAttemptsLeft));
                }
            } else {
                attemptNumberText.setVisibility(View.GONE);
            }
        } else if (currentData.getType().equalsIgnoreCase("p")) {
            if (currentData.get_slideList().size() == 1) {
                questionText.setText(currentData.get_slideList().size() + " " + getResources().getString(R.string.slide) + " - " + getResources().getString(R.string.start_slideck));
            } else {
                questionText.setText(currentData.get_slideList().size() + " " + getResources().getString(R.string.slides) + " - " + getResources().getString(R.string.start_slideck));
            }
        } else if (currentData.getType().equalsIgnoreCase("pdf")) {
            questionText.setText(getResources().getString(R.string.start_pdf));
        }
        try {
            if (!currentData.getContentUrl().equals("") && !currentData.getContentUrl().equalsIgnoreCase("NA")) {
                // The extension is taken from the last dot, so ".../guide.pdf" gives ".pdf" and
                // switches the view-on-web text; a URL without a dot makes substring throw, which
                // the empty catch absorbs.
                String contentUrlExtension = currentData.getContentUrl().substring(currentData.getContentUrl().lastIndexOf("."), currentData.getContentUrl().length());
                if (contentUrlExtension.equalsIgnoreCase(".pdf")) {
                    viewOnWebText.setText(getResources().getString(R.string.View_pdf_compatible));
                }
            }
        } catch (Exception ex) {

        }
        if (appInfo.isAllowSocial()) {
            // One comment uses the singular label and more than one the plural; zero leaves the
            // layout's text.
            if (currentData.getComments() == 1) {
                commentsText.setText(currentData.getComments() + " " + getResources().getString(R.string.CommentDialog_comment));

            } else if (currentData.getComments() > 0) {
                commentsText.setText(currentData.getComments() + " " + getResources().getString(R.string.CommentsDialog_comments));
            }
        }
        if (!currentData.isCan_recommend()) {
            bottomRecommendSection.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the thumbnail and the strip colours based on the type of the content.
     */
    private void applyThumbnail(String url, String type) {
        try {
            ProgressBar progressBar = (ProgressBar) findViewById(R.id.thumbnailprogress);
            progressBar.setVisibility(View.GONE);
            Display display = getWindowManager().getDefaultDisplay();
            @SuppressWarnings("deprecation")
            int screenWidth = display.getWidth();
            @SuppressWarnings("deprecation")
            int screenHeight = display.getHeight();
            // The thumbnail is sized 16:9 from the display width, or 4:16 on a tablet in
            // landscape: 1080 px wide gives 607 px high, and a 1920 px landscape tablet gives 480
            // px.
            if (getResources().getBoolean(R.bool.isTablet)) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    screenHeight = (screenWidth * 4 / 16);
                } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    screenHeight = (screenWidth * 9 / 16);
                }
            } else {
                screenHeight = (screenWidth * 9 / 16);
            }
            // The side strips are coloured for survey and form, quiz, slide deck and PDF items;
            // other types keep the layout colours.
            if (type.equals("s") || currentData.getType().equalsIgnoreCase("form")) {
                middleVerticalStrip.setBackgroundColor(getResources().getColor(R.color.survey_verticle_strip));
                bottomVerticalStrip.setBackgroundColor(getResources().getColor(R.color.survey_verticle_strip));
                topVerticalStrip.setBackgroundColor(getResources().getColor(R.color.survey_verticle_strip));
            } else if (type.equals("q")) {
                middleVerticalStrip.setBackgroundColor(getResources().getColor(R.color.quiz_verticle_strip));
                bottomVerticalStrip.setBackgroundColor(getResources().getColor(R.color.quiz_verticle_strip));
                topVerticalStrip.setBackgroundColor(getResources().getColor(R.color.quiz_verticle_strip));
            } else if (type.equals("p")) {

                middleVerticalStrip.setBackgroundColor(getResources().getColor(R.color.slide_deck_verticle_strip));
                bottomVerticalStrip.setBackgroundColor(getResources().getColor(R.color.slide_deck_verticle_strip));
                topVerticalStrip.setBackgroundColor(getResources().getColor(R.color.slide_deck_verticle_strip));
            } else if (type.equals("pdf")) {

                middleVerticalStrip.setBackgroundColor(getResources().getColor(R.color.pdf_verticle_strip));
                bottomVerticalStrip.setBackgroundColor(getResources().getColor(R.color.pdf_verticle_strip));
                topVerticalStrip.setBackgroundColor(getResources().getColor(R.color.pdf_verticle_strip));
            }

            // For web-update, article and embed items not saved in downloads, the icon is reset to
            // the plain download image.
            if (currentData.getType().equalsIgnoreCase("wu") || currentData.getType().equalsIgnoreCase("article") || currentData.getType().equalsIgnoreCase("embed")) {
                Utils.logWithLevel("d", "inside set image", "type=" + currentData.getType());

                if (!fromDownloads) {
                    if (appInfo.getHeaderStyle().equalsIgnoreCase("DARK")) {
                        downloadIcon.setImageResource(R.drawable.download_white);
                    } else {
                        downloadIcon.setImageResource(R.drawable.downloads);
                    }
                }
            }
            // "", NA, the literal null and "0" all mean no thumbnail, so the whole video area is
            // hidden.
            if (!url.equals("") && !url.equalsIgnoreCase("NA") && !url.equalsIgnoreCase("null") && !url.equals("0")) {
                videoLayout.setVisibility(View.VISIBLE);
                videoImageLayout.getLayoutParams().height = screenHeight;
                videoImageLayout.getLayoutParams().width = screenWidth;
                Glide.with(this).load(url).placeholder(
                        R.drawable.list_video_image_notloaded).into(thumbnailLayout);
                thumbnailLayout.setAdjustViewBounds(true);
                thumbnailLayout.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                videoLayout.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Hides the thumbnail progress bar.
     */
    private void hideThumbnailProgress(String url) {

        ProgressBar progressBar = (ProgressBar) findViewById(R.id.thumbnailprogress);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Reads the last opened item from cidInfoPref: cid keeps its current value when absent,
     * position becomes -1 when absent, and uid falls back to the user id stored for this device.
     */
    private void loadCidInfoFromPrefs() {

        try {
            SharedPreferences cidInfoPref = getSharedPreferences("cidInfoPref", 0);

            cid = cidInfoPref.getString("cid", cid);
            position = cidInfoPref.getInt("position", -1);
            uid = cidInfoPref.getString("uid", LocalDataStore.getInstance().getUserId(AppState.getInstance().getDeviceId(getApplicationContext())));
            searchEnabled = cidInfoPref.getBoolean("search", true);
            cascadeQuiz = cidInfoPref.getBoolean("isCascadeQuiz", false);
            perishInfo = cidInfoPref.getString("perishInfo", "");
            notificationType = cidInfoPref.getString("notificationType", "");
            AppState.getInstance().setUrl(cid);
        } catch (Exception ex) {
            Utils.reportError(9087, "Error in getCidInfoFromPreferences() VideoScreenActivity_New :" + ex.toString(), AppState.getInstance().getDeviceId(this), this, ex);
        }

    }

    /**
     * Fills the recommended-item row from otherItemData with a label, a count text and a strip
     * colour chosen by type. The type is upper-cased for Utils.TypeEnumaration.valueOf; a type
     * with no constant throws and the empty catch leaves the row as it was.
     */
    public void displayContent() {
        try {
            if (!otherItemData.getCid().equalsIgnoreCase("null") && !otherItemData.getCid().equalsIgnoreCase("")) {
                youMightCid = otherItemData.getCid();
                youMightTitle = otherItemData.getTitle();
                youMightThumbUrl = otherItemData.getThumburl();
                youMightPosition = -1;
                youMightUserName = AppState.getInstance().getMeta().getUserVO().getName();
                youMightLikeTitle.setText(youMightTitle);

                if (youMightCid != null) {
                    youMightBeInterestedSection.setVisibility(View.VISIBLE);
                }
                Utils.TypeEnumaration type = Utils.TypeEnumaration.valueOf(otherItemData.getType().toUpperCase());
                switch (type) {
                    case S:
                    case FORM:
                        typeText.setText(getResources().getString(R.string.srv));
                        if ((otherItemData.getTime() != null) && (!otherItemData.getTime().equals("")) && (!otherItemData.getTime().equalsIgnoreCase("null"))) {
                            minsText.setText(otherItemData.getTime() + getResources().getString(R.string.Qs));
                        }
                        youMightBackground.setBackgroundColor(getResources().getColor(R.color.survey_verticle_strip));
                        break;
                    case Q:
                        typeText.setText(getResources().getString(R.string.quz));
                        if ((otherItemData.getTime() != null) && (!otherItemData.getTime().equals("")) && (!otherItemData.getTime().equalsIgnoreCase("null"))) {
                            minsText.setText(otherItemData.getTime() + getResources().getString(R.string.Qs));
                        }
                        youMightBackground.setBackgroundColor(getResources().getColor(R.color.quiz_verticle_strip));
                        break;
                    case AUDIO:
                        typeText.setText(getResources().getString(R.string.aud));
                        if ((otherItemData.getTime() != null) && (!otherItemData.getTime().equals("")) && (!otherItemData.getTime().equalsIgnoreCase("null"))) {
                            minsText.setText(otherItemData.getTime() + " " + getResources().getString(R.string.mins));
                        }
                        youMightBackground.setBackgroundColor(getResources().getColor(R.color.audio_verticle_strip));
                        break;
                    case V:
                        typeText.setText(getResources().getString(R.string.vid));
                        if ((otherItemData.getTime() != null) && (!otherItemData.getTime().equals("")) && (!otherItemData.getTime().equalsIgnoreCase("null"))) {
                            minsText.setText(otherItemData.getTime() + " " + getResources().getString(R.string.mins));
                        }
                        youMightBackground.setBackgroundColor(getResources().getColor(R.color.video_verticle_strip));
                        break;
                    case IG:
                        typeText.setText(getResources().getString(R.string.Img));
                        if ((otherItemData.getTime() != null) && (!otherItemData.getTime().equals("")) && (!otherItemData.getTime().equalsIgnoreCase("null"))) {
                            minsText.setText(otherItemData.getTime() + getResources().getString(R.string.Imgs));
                        }
                        youMightBackground.setBackgroundColor(getResources().getColor(R.color.image_gallery_verticle_strip));
                        break;
                    case P:
                        typeText.setText(getResources().getString(R.string.sld));
                        if ((otherItemData.getTime() != null) && (!otherItemData.getTime().equals("")) && (!otherItemData.getTime().equalsIgnoreCase("null"))) {
                            minsText.setText(otherItemData.getTime() + getResources().getString(R.string.slds));
                        }
                        youMightBackground.setBackgroundColor(getResources().getColor(R.color.slide_deck_verticle_strip));
                        break;
                    // PDFs show the value of getAudio_size in place of a count.
                    case PDF:
                        typeText.setText(getResources().getString(R.string.Pdf));
                        minsText.setText(otherItemData.getAudio_size());
                        youMightBackground.setBackgroundColor(getResources().getColor(R.color.pdf_verticle_strip));
                        break;
                    case N:
                        typeText.setText(getResources().getString(R.string.art));
                        if ((otherItemData.getTime() != null) && (!otherItemData.getTime().equals("")) && (!otherItemData.getTime().equalsIgnoreCase("null"))) {
                            minsText.setText(otherItemData.getTime() + " " + getResources().getString(R.string.mins));
                        }
                        youMightBackground.setBackgroundColor(getResources().getColor(R.color.article_verticle_strip));
                        break;
                    case ARTICLE:
                        typeText.setText(getResources().getString(R.string.Url));
                        if ((otherItemData.getTime() != null) && (!otherItemData.getTime().equals("")) && (!otherItemData.getTime().equalsIgnoreCase("null"))) {
                            minsText.setText(otherItemData.getTime() + " " + getResources().getString(R.string.mins));
                        }
                        youMightBackground.setBackgroundColor(getResources().getColor(R.color.article_verticle_strip));
                        break;
                    case EMBED:
                        typeText.setText(getResources().getString(R.string.Url));
                        // Embeds clear the count text.
                        minsText.setText("");
                        youMightBackground.setBackgroundColor(getResources().getColor(R.color.article_verticle_strip));
                        break;
                    default:
                        youMightBackground.setVisibility(View.GONE);
                        break;
                }
            } else {
                youMightUserName = null;
                youMightThumbUrl = null;
                youMightTitle = null;
                youMightCid = null;
                youMightPosition = -1;
            }
            // A title of "" or the literal null marks the recommendation as hidden.
            if (youMightTitle.equalsIgnoreCase("null") || youMightTitle.equals("")) {
                youMightVisible = false;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Reads the stored download percentage for cid into progressValue and returns it.
     */
    public int requestStoragePermission() {
        progressValue = LocalDataStore.getInstance().getDownloadPercentage(cid);
        return progressValue;
    }

    /**
     * Applies a progress broadcast: -1 leaves the texts unchanged, while 100 hands over to
     * updateDownloadProgressFromDb, draws the delete icon when a saveToDownloads row exists and
     * resets both texts to 0%.
     */
    private void updateDownloadProgress(int progress) {
        progressValue = progress;
        progressBar.setProgress(progress);
        progressBar.setSecondaryProgress(0);
        if (progress != -1) {
            progressPercentText.setText(progress + "%");
            topbarProgressText.setText(progress + "%");
        }

        if (progress == 100) {
            updateDownloadProgressFromDb();
            if (LocalDataStore.getInstance().existsInTable(cid, "saveToDownloads", "_cid")) {
                if (appInfo.getHeaderStyle().equalsIgnoreCase("DARK")) {
                    downloadIcon.setImageResource(R.drawable.delete_white);
                } else {
                    downloadIcon.setImageResource(R.drawable.delete);
                }
            }
            progressPercentText.setText("0%");
            topbarProgressText.setText("0%");
        }
    }

    /**
     * Shows the download progress, either as running or as stopped.
     */
    private void showDownloadingState(boolean completelyStopped) {
        try {
            // True when the download row is not flagged as downloading, that is paused. A stopped
            // display puts the stored value in secondary progress and, when paused, one less in
            // the primary: 40 paused gives secondary 40, primary 39 and "40% paused".
            boolean switch1State = !LocalDataStore.getInstance().isVideoDownloading(cid);
            progressLayout.setVisibility(View.VISIBLE);
            topbarProgressText.setVisibility(View.VISIBLE);
            downloadIcon.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setMax(100);
            progressValue = requestStoragePermission();
            if (completelyStopped) {
                progressBar.setSecondaryProgress(progressValue);
                if (switch1State) {
                    progressBar.setProgress(progressValue - 1);
                } else {
                    progressBar.setProgress(0);
                }
            } else {
                progressBar.setProgress(progressValue);
                progressBar.setSecondaryProgress(0);
            }
            // -1 has no percentage yet: with 3 or more downloads between 0 and 99 percent the item
            // reads queued, otherwise initializing.
            if (progressValue != -1) {
                if (switch1State) {
                    progressPercentText.setText(progressValue + "% paused");
                    topbarProgressText.setText(progressValue + "%");
                } else if (!SyncStateHelper.isSynced(cid) && !SyncStateHelper.isQueued(cid)) {
                    // Flagged as downloading but neither synced nor queued in SyncStateHelper, the
                    // percentage is shown with the queued label.
                    progressPercentText.setText(progressValue + "% " + getResources().getString(R.string.queued));
                } else {
                    progressPercentText.setText(progressValue + "%");
                    topbarProgressText.setText(progressValue + "%");
                }
            } else {
                if (countActiveDownloads() >= 3) {
                    progressPercentText.setText(getResources().getString(R.string.queued));
                } else {
                    progressPercentText.setText(getResources().getString(R.string.initializing_download));
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Stores the URL, then with no service running starts and binds one: online for any URL,
     * showing buffering for http or https, and offline only for a file under the app files dir.
     * With a service already running it just toggles play.
     */
    private void playAudioUrl(String audioUrl1) {
        try {
            this.audioUrl = audioUrl1;
            if (!Utils.isServiceRunning(this, MediaPlayerService.class.getName())) {
                if (Utils.isNetworkAvailable(this)) {
                    if (this.audioUrl.contains("http://") || this.audioUrl.contains("https://")) {
                        bufferingText.setVisibility(View.VISIBLE);
                    }
                    startPlayerService(audioUrl1, "action.PLAY");
                    bindPlayerService();
                } else {
                    if (this.audioUrl.contains(getFilesDir().toString())) {
                        startPlayerService(audioUrl1, "action.PLAY");
                        bindPlayerService();
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.internet_not_connected), Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                togglePlayPause();
            }
        } catch (Exception ex) {

        }
    }

    private void setupAudioSeekBar() {
        // Seek bar range is the duration in milliseconds; the icon follows the play state and is
        // forced to pause while a saved session resumes.
        audioSeekBar.setMax(playerService.getDuration());

        if (playerService.isPlaying()) {
            audioPlayIcon.setImageResource(R.drawable.audiopause);
        } else {
            audioPlayIcon.setImageResource(R.drawable.inside_play);
        }
        if (AppState.getInstance().isSaved()) {
            audioPlayIcon.setImageResource(R.drawable.audiopause);
        }
        audioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // User drags seek the service; every change redraws the time text. Example: 125000
                // ms gives 2:05, and since minutes are taken modulo 60, 3700000 ms shows 1:40.
                if (fromUser) {
                    playerService.seekTo(progress);
                }
                int seconds = progress / 1000 % 60;
                int minutes = progress / 60000 % 60;
                // The total duration label is updated, and buffering hidden, once the position
                // shows a nonzero seconds value.
                if (seconds > 0) {
                    bufferingText.setVisibility(View.GONE);
                    int seconds2 = playerService.getDuration() / 1000 % 60;
                    int minutes2 = playerService.getDuration() / 60000 % 60;
                    String currentTimeInfo1;
                    if (seconds2 < 10) {
                        currentTimeInfo1 = minutes2 + ":0" + seconds2;
                    } else {
                        currentTimeInfo1 = minutes2 + ":" + seconds2;
                    }
                    audioDurationText.setText(currentTimeInfo1);
                }
                final String currentTimeInfo;
                if (seconds < 10) {
                    currentTimeInfo = minutes + ":0" + seconds;
                } else {
                    currentTimeInfo = minutes + ":" + seconds;
                }
                progressText.setText(currentTimeInfo);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * BIND_AUTO_CREATE creates the service if needed; the binder arrives in serviceConnection.
     */
    private void bindPlayerService() {
        Intent intent = new Intent(this, MediaPlayerService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * The service receives the action, the file path or URL as "path", and the cid that
     * onServiceConnected later compares.
     */
    private void startPlayerService(String url, String action) {
        Intent serviceIntent = new Intent(this, MediaPlayerService.class);
        serviceIntent.setAction(action);
        serviceIntent.putExtra("path", url);
        serviceIntent.putExtra("cid", cid);
        startService(serviceIntent);
    }

    private void stopPlayerService() {
        Intent serviceIntent = new Intent(this, MediaPlayerService.class);
        stopService(serviceIntent);
    }

    private void unbindPlayerService() {
        if (playerBound) {
            unbindService(serviceConnection);
            playerBound = false;
        }
    }

    /**
     * Pauses and removes the foreground notification when playing; otherwise plays, shows the
     * playing notification if playback actually started, and restarts the seek bar updates.
     */
    private void togglePlayPause() {
        try {
            if (playerService.isPlaying()) {
                audioPlayIcon.setImageResource(R.drawable.inside_play);
                stopForegroundService();
                playerService.pause();
            } else {
                noOpInit();
                if (audioUrl != null) {
                    if (audioUrl.contains("http://") || audioUrl.contains("https://")) {
                        bufferingText.setVisibility(View.VISIBLE);
                    }
                }
                audioPlayIcon.setImageResource(R.drawable.audiopause);
                playerService.play();
                if (playerService.isPlaying()) {
                    showMediaNotification(cid, "audio", AppState.getInstance().getCurrentData().getTitle(), getResources().getString(R.string.mediaplaying), 1, false, false);
                }
                startProgressUpdates();
            }
        } catch (Exception ex) {
        }
    }

    private void noOpInit() {

    }

    /**
     * Sets up the seek bar and starts the half-second progress loop; needs a connected
     * playerService.
     */
    private void startProgressUpdates() {
        setupAudioSeekBar();
        scheduleProgressTick();
    }

    /**
     * Stops playback and the foreground notification when a service is connected, and posts the
     * icon and seek bar reset through the views' handlers.
     */
    private void stopAudio() {
        if (playerService != null) {
            playerService.stop();
            stopForegroundService();
        }
        audioPlayIcon.getHandler().post(new Runnable() {

            @Override
            public void run() {
                audioPlayIcon.setImageResource(R.drawable.inside_play);
            }
        });
        audioSeekBar.getHandler().post(new Runnable() {

            @Override
            public void run() {
                audioSeekBar.setProgress(0);
            }
        });
    }

    /**
     * Moves the seek bar to the current position and checks again 500 ms later; the loop ends at
     * the first tick that finds playback stopped, so each play has to restart it.
     */
    private void scheduleProgressTick() {
        int currentPosition = playerService.getCurrentPosition();
        audioSeekBar.setProgress(currentPosition);
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                if (playerService.isPlaying()) {
                    scheduleProgressTick();
                }
            }
        };
        handler.postDelayed(progressRunnable, 500);
    }

    /**
     * Disables play while the dialog is up and shows it only when the item has no saveToDownloads
     * row. The type button posts the save request with the URL selected in VideoQualityDialog; the
     * category button cancels and enables play again.
     */
    private void showSaveDialog(String message) {
        try {
            setPlayEnabled(false);
            if (!LocalDataStore.getInstance().existsInTable(currentData.getCid(), "saveToDownloads", "_cid")) {
                promptDialog = new Dialog(this, android.R.style.Theme_Dialog);
                promptDialog.setCancelable(false);
                // FLAG_NOT_TOUCH_MODAL lets touches outside the dialog reach the window behind it.
                promptDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                promptDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                final VideoQualityDialog qualityDialog = new VideoQualityDialog(this, promptDialog, message, currentData);
                qualityDialog.createView(R.layout.videofilter);
                promptDialog.setContentView(qualityDialog.getRootView());
                promptDialog.setTitle("Hey there");
                promptDialog.show();
                promptDialog.setOnDismissListener(this);
                ClickBinder.bind(qualityDialog.getTypeButton(), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String data = Utils.buildSaveToDbJson(VideoScreenActivity.this, cid, "KB");
                        Utils.postDataWithExecutor(VideoScreenActivity.this, "saveToDb", data, "ContentDownload.aspx", 276, VideoQualityDialog.selectedUrl);
                        promptDialog.dismiss();
                    }
                });
                ClickBinder.bind(qualityDialog.getCategoryButton(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setPlayEnabled(true);
                        promptDialog.dismiss();
                    }
                });
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Drops the reference once the save dialog closes.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        promptDialog = null;
    }

    /**
     * Creates a download row as "-1" and "true" when none exists, queues the file and shows
     * running progress; offline raises a no-connectivity message instead.
     */
    public void startDownload(String downloadFileUrl) {
        if (Utils.isNetworkAvailable(this)) {
            if (!LocalDataStore.getInstance().existsInTable(cid, "video_downloading_table", "_videocid")) {
                LocalDataStore.getInstance().insertVideoDownload(cid, "-1", "true", downloadFileUrl);
            }
            queueDownload(downloadFileUrl);
            showDownloadingState(false);
        } else {
            NotificationHelper.sendNotification(this, getResources().getString(R.string.systemmessage), getResources().getString(R.string.no_connectivity), 11, 0, false, "");
        }

    }

    public void queueDownload(String downloadFileUrl) {
        if (Utils.isNetworkAvailable(this)) {
            // The queue is given the percentage already stored for cid along with the URL and the
            // item.
            new DownloadQueue(this).enqueue(this, cid, LocalDataStore.getInstance().getDownloadPercentage(cid), downloadFileUrl, currentData, 2);
        }

    }

    /**
     * Resizes the progress bar to the display width divided by 2.1 (1080 px gives 514 px), redraws
     * the thumbnail for the new width and applies the landscape or portrait content width.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        @SuppressWarnings("deprecation")
        int progressWidth = (int) (getWindowManager().getDefaultDisplay().getWidth() / 2.1);
        progressBar.getLayoutParams().width = progressWidth;
        applyThumbnail(currentData.getThumburl(), currentData.getType());
        super.onConfigurationChanged(configuration);
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            applyTabletLayout();
        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Shows running progress and applies the stored percentage; used when a download starts.
     */
    public void applySecureFlag() {
        showDownloadingState(false);
        updateDownloadProgress(requestStoragePermission());
    }

    /**
     * Stored values 0 to 99 appear as secondary progress with the primary at 0; 100 or -1 hide the
     * progress area and bring back the download icon.
     */
    public void updateDownloadProgressFromDb() {
        progressValue = LocalDataStore.getInstance().getDownloadPercentage(cid);
        if (progressValue >= 0 && progressValue < 100) {
            progressBar.setProgress(0);
            progressBar.setSecondaryProgress(progressValue);
        } else {
            progressLayout.setVisibility(View.GONE);
            topbarProgressText.setVisibility(View.GONE);
            downloadIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns null instead of throwing when the text is not valid JSON.
     */
    public JSONObject toJsonObject(String json) {
        JSONObject object;
        try {
            object = new JSONObject(json);
        } catch (JSONException ex) {
            Utils.logException(ex, "", "");
            object = null;
        }
        return object;
    }

    /**
     * A null object yields an empty DataVO; otherwise JsonServices parses it with AppState's
     * content map and the object's cid.
     */
    public DataVO parseDataVO(JSONObject object) throws JSONException {
        DataVO data = new DataVO();
        if (object != null) {
            String contentId = object.optString("cid");
            return apiClient.parseContent(AppState.getInstance().getContent().getMap(), object, contentId, false, true, false, "", "");
        }
        return data;
    }

    /**
     * Result 5 finishes; 11 for request 20 brings a new comment count back from the comments
     * screen; 15 starts saving; 16 opens the content screen; 200 and 201 close this screen. Any
     * return from request 102, the direct-link web screen, also closes it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case 5:
                finish();
                break;
            case 11:
                if (requestCode == 20 && data != null) {
                    final int commentsCount = data.getExtras().getInt("commentsCount");
                    data.getExtras().getInt("likesCount");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (appInfo.isAllowSocial()) {
                                currentData.setComments(commentsCount);
                                if (commentsCount == 1) {
                                    commentsText.setText(commentsCount + " " + getResources().getString(R.string.CommentDialog_comment));
                                } else if (commentsCount > 0) {
                                    commentsText.setText(commentsCount + " " + getResources().getString(R.string.CommentsDialog_comments));
                                }
                            }
                        }
                    });
                }
                break;
            case 15:
                saveDownloadedContent();
                break;
            case 16:
                launchContentActivity();
                break;
            case 200:
                closeActivity();
                break;
            case 201:
                closeActivity();
                break;
            default:
                break;
        }
        if (requestCode == 102) {
            closeActivity();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Counts downloads whose stored percentage is between 0 and 99; for an item with no percentage
     * yet, showDownloadingState reads queued when this reaches 3.
     */
    private int countActiveDownloads() {
        ArrayList<String> idList = LocalDataStore.getInstance().getDownloadingVideoIds();
        int count = 0;
        for (int i = 0; i < idList.size(); i++) {
            String cidToCheckProgress = idList.get(i);

            int percentage = LocalDataStore.getInstance().getDownloadPercentage(cidToCheckProgress);
            if (percentage >= 0 && percentage < 100) {
                count++;
            }
        }
        return count;
    }

    /**
     * Runs after a successful delete: the saved and data rows go, the download manager is told,
     * the button returns to download and fromDownloads becomes false. For video, audio and PDF it
     * also stops the download silently and, when the service holds this cid, stops and releases
     * it.
     */
    private void deleteContent(String cid) {
        LocalDataStore.getInstance().deleteSavedDownload(cid);
        LocalDataStore.getInstance().deleteEntry(cid, "data", "_cid");
        Bundle b = new Bundle();
        b.putString("cidToDelete", cid);
        Utils.sendLocalBroadcast("Update_DownloadMAnager_after_delete_content", this, b);
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (appInfo.getHeaderStyle().equalsIgnoreCase("DARK")) {
                    downloadIcon.setImageResource(R.drawable.download_white);
                } else {
                    downloadIcon.setImageResource(R.drawable.downloads);
                }
            }
        });

        downloadSwitchState = "switchedFromDelete";
        if (downloadSwitchState.equalsIgnoreCase("switchedFromDelete")) {
            fromDownloads = false;
        } else {
            fromDownloads = true;
        }

        if (currentData.getType().equalsIgnoreCase("v") || currentData.getType().equalsIgnoreCase("audio") || currentData.getType().equalsIgnoreCase("pdf")) {
            SharedPreferences cidInfoPref = getSharedPreferences("cidInfoPref", 0);
            new DownloadManagerView(this, cidInfoPref).stopDownloadSilently(currentData, false);
            progressLayout.setVisibility(View.GONE);
            topbarProgressText.setVisibility(View.GONE);
            downloadIcon.setVisibility(View.VISIBLE);

            try {
                if (playerService != null && playerService.getContentId().equalsIgnoreCase(cid)) {
                    if (playerService.isPlaying()) {
                        stopAudio();
                    }
                    unbindPlayerService();
                    stopPlayerService();
                }
            } catch (Exception ex) {

            }
        }

    }

    // Display an ongoing audio play notification
    private void showMediaNotification(String contentId, String contentType, String title, String description, int action, boolean isRichMedia, boolean isMultiple) {
        // Shows the playing notification as the service's foreground notification; its tap intent
        // reopens this screen over its parent stack and, for action 1, carries activitytolaunch so
        // onCreate takes the notification path.
        try {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "112");
            builder.setContentTitle((CharSequence) title);
            builder.setContentText(description);
            builder.setAutoCancel(true);
            builder.setTicker(getResources().getString(R.string.mediaplaying_alert) + " " + getResources().getString(R.string.app_name));
            builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon));
            // SDK 23 and later use the notification icon, older versions the black-and-white icon.
            if (Utils.getSdkVersion() >= 23) {
                builder.setSmallIcon(R.drawable.notification_icon);
            } else {
                builder.setSmallIcon(R.drawable.iconbw);
            }

            // Reopens this screen
            Intent resultIntent = new Intent(this, VideoScreenActivity.class);
            resultIntent.setFlags(134217728);
            if (contentId != null && action == 1) {
                resultIntent.putExtra("activitytolaunch", contentId);
                resultIntent.putExtra("content_type", contentType);
            }
            TaskStackBuilder stackBuilder = TaskStackBuilder.create((Context) this);
            stackBuilder.addParentStack(VideoScreenActivity.class);
            stackBuilder.addNextIntent(resultIntent);
            builder.setContentIntent(stackBuilder.getPendingIntent(24, 134217728));
            playerService.startForeground(24, builder.build());
        } catch (Exception ex) {
            Utils.logException(ex, "showAudioPlayNotification", "VideoScreenActivity");
        }
    }

    /**
     * Removes the foreground notification; needs a connected playerService.
     */
    private void stopForegroundService() {
        playerService.stopForeground(true);
    }

    @Override
    public void onFileDownloadStarted() {
        applySecureFlag();
    }

    /**
     * Resets the encryption status for cid to 0, then encrypts a finished PDF, but only while this
     * screen is on top; tasks for one cid run in order through AppExecutors.
     */
    @Override
    public void onFileDownloadComplete(Integer notificationId, Context context, String filePath) {
        updateDownloadProgressFromDb();
        setEncryptionStatus(0);
        if (currentData.getType().equalsIgnoreCase("pdf") && Utils.getTopActivityClassName(getApplicationContext()).equals((this.getClass().getName()))) {
            emailPdf = currentData.isCan_email();
            // Download complete, encrypt the pdf file now
            Utils.logWithLevel("e", "PDF", "Doing encrption");
            PdfEncryptTask task = new PdfEncryptTask(emailPdf, filePath, currentData, this, getEncryptionStatus(), "bi");
            AppExecutors.getInstance().executeInOrder(currentData.getCid(), task);
        }
    }

    public void setPlayEnabled(boolean enabled) {
        playIcon.setEnabled(enabled);
    }

    /**
     * Mode 1 is the only mode handled: image galleries switch to the pager on a black header
     * without the recommendation, other types hide the pager, and both hide the play button.
     */
    private void applyMediaMode(int mode) {
        if (mode == 1) {
            if (currentData.getType().equalsIgnoreCase("ig")) {
                pagerContainer.setVisibility(View.VISIBLE);
                videoLayout.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.VISIBLE);
                thumbnailLayout.setVisibility(View.GONE);
                viewOnWebSection.setVisibility(View.GONE);
                topBar.setBackgroundColor(Color.BLACK);
                bottomBarLayout.getLayoutParams().height = headerHeight;
                youMightBeInterestedSection.setVisibility(View.GONE);
            } else {
                viewPager.setVisibility(View.GONE);
            }
            playButtonSection.setVisibility(View.GONE);
        }

    }

    /**
     * Opens the screen for the type: surveys and quizzes in QuizPagesActivity, slide decks, forms
     * and PDFs in their own screens. A quiz opens only with attempts left or a count of -1 or -2.
     */
    private void launchContentActivity() {
        try {
            if (currentData.getType().equalsIgnoreCase("s")) {
                openPagesActivity(QuizPagesActivity.class);
            } else if (currentData.getType().equalsIgnoreCase("p")) {
                openPagesActivity(SlideDeckPagesActivity.class);
            } else if (currentData.getType().equalsIgnoreCase("form")) {
                openPagesActivity(FormBuilderPagesActivity.class);
            } else if (currentData.getType().equalsIgnoreCase("pdf")) {
                openPagesActivity(PdfViewerScreen.class);
            } else if (currentData.getType().equalsIgnoreCase("q") && (quizAttemptsLeft > 0 || quizAttemptsLeft == -1 || quizAttemptsLeft == -2)) {
                openPagesActivity(QuizPagesActivity.class);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shares the item through AppState, opens the screen with request 200 so that onActivityResult
     * closes this one on return, writes the item to the local data table and broadcasts
     * refresh_view.
     */
    private void openPagesActivity(Class<?> calledClass) {
        Intent nextIntent = new Intent(this, calledClass);
        nextIntent.putExtra("position", position);
        nextIntent.putExtra("uid", uid);
        nextIntent.putExtra("isCascadeQuiz", cascadeQuiz);
        overridePendingTransition(R.anim.page_navbottomtotop, R.anim.fade_in);
        AppState.getInstance().setCurrentData(currentData);
        startActivityForResult(nextIntent, 200);
        LocalDataStore.getInstance().updateData(cid, currentData);
        Utils.sendLocalBroadcast("refresh_view", (Context) this, (Bundle) null);
    }

    /**
     * Copies the loaded item into currentData and AppState, takes its cid and lays out the screen
     * by type.
     */
    public void applyLoadedData() {
        currentData = loadedData;
        AppState.getInstance().setCurrentData(currentData);
        Utils.logWithLevel("d", "title of datavo ", "=" + currentData.getTitle());
        if (currentData != null) {
            cid = currentData.getCid();
            // A video or audio item (a universal link names only its cid) plays where a feed row
            // opens it, and this screen closes.
            if (currentData.getType().equalsIgnoreCase("v") || currentData.getType().equalsIgnoreCase("audio")) {
                Utils.openContent(null, currentData, position, this, true);
                finish();
                return;
            }
            populateViews();
            // Articles and embeds get their thumbnail; quizzes, slide decks, PDFs, surveys and
            // forms show the start section without one, and slide decks add a count such as 4
            // followed by the slides label.
            if (!currentData.getType().equalsIgnoreCase("article") && !currentData.getType().equalsIgnoreCase("embed")) {
                if (currentData.getType().equalsIgnoreCase("v")) {
                    applyThumbnail(currentData.getThumburl(), currentData.getType());
                } else if (currentData.getType().equalsIgnoreCase("n")) {
                    applyThumbnail(currentData.getThumburl(), currentData.getType());
                    applyMediaMode(1);
                } else if (!currentData.getType().equalsIgnoreCase("s") && !currentData.getType().equalsIgnoreCase("form")) {
                    // Quiz, slide-deck and PDF items reach here because surveys and forms were
                    // routed to the else branch below.
                    if (currentData.getType().equalsIgnoreCase("q")) {
                        applyThumbnail("", currentData.getType());
                        surveySection.setVisibility(View.VISIBLE);
                    } else if (currentData.getType().equalsIgnoreCase("p")) {
                        applyThumbnail("", currentData.getType());
                        surveySection.setVisibility(View.VISIBLE);
                        slides = currentData.get_slideList();
                        if (slides.size() > 1) {
                            durationText.setText(slides.size() + " " + getResources().getString(R.string.slides) + " ");
                        } else if (slides.size() == 1) {
                            durationText.setText(slides.size() + " " + getResources().getString(R.string.slide) + " ");
                        }
                    } else if (currentData.getType().equalsIgnoreCase("pdf")) {
                        applyThumbnail("", currentData.getType());
                        surveySection.setVisibility(View.VISIBLE);
                    } else if (currentData.getType().equalsIgnoreCase("wu")) {
                        // Web updates show their thumbnail for the video and article subtypes, and
                        // the article subtype also applies media mode 1.
                        if (currentData.getSubType().equalsIgnoreCase("video")) {
                            applyThumbnail(currentData.getThumburl(), currentData.getType());
                        } else if (currentData.getSubType().equalsIgnoreCase("article")) {
                            applyThumbnail(currentData.getThumburl(), currentData.getType());
                            applyMediaMode(1);
                        }
                    } else if (currentData.getType().equalsIgnoreCase("audio")) {
                        applyThumbnail("", currentData.getType());
                    } else if (currentData.getType().equalsIgnoreCase("ig")) {
                        // Image galleries are handed to ImageGalleryActivity with the cached and
                        // downloaded flags, and this screen finishes.
                        applyMediaMode(1);
                        Intent intent = new Intent(this, ImageGalleryActivity.class);
                        AppState.getInstance().setCurrentData(currentData);
                        intent.putExtra("position", position);
                        intent.putExtra("uid", uid);
                        intent.putExtra("search", false);
                        intent.putExtra("isCascadeQuiz", cascadeQuiz);
                        intent.putExtra("perishInfo", "");
                        intent.putExtra("cid", cid);
                        intent.putExtra("callFromSavedDownloads", fromDownloads);
                        intent.putExtra("callFromCache", fromCache);
                        startActivity(intent);
                        finish();
                    } else {
                        hideThumbnailProgress(currentData.getThumburl());
                    }
                } else {
                    applyThumbnail("", currentData.getType());
                    surveySection.setVisibility(View.VISIBLE);
                }
            } else if (currentData.getType().equalsIgnoreCase("article")) {
                applyThumbnail(currentData.getThumburl(), currentData.getType());
                applyMediaMode(1);
            } else if (currentData.getType().equalsIgnoreCase("embed")) {
                applyThumbnail(currentData.getThumburl(), currentData.getType());
            }
            // Reads the stored download percentage for cid.
            progressValue = requestStoragePermission();
        }
    }

    /**
     * Hides the bars when the top bar is not invisible, and shows them when it is invisible, each
     * with its animation.
     */
    private void toggleBottomBar() {
        if (topBar.getVisibility() != View.INVISIBLE) {
            topBar.setVisibility(View.INVISIBLE);
            topBar.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_bottom_to_top));
            bottomBarLayout.setVisibility(View.GONE);
            bottomBarLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.shrink_to_bottom));
        } else if (topBar.getVisibility() != View.VISIBLE) {
            topBar.setVisibility(View.VISIBLE);
            topBar.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_top_to_bottom));
            bottomBarLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.grow_from_bottom));
            bottomBarLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Answers action_update_likes_views_on_list: adds or removes one like in AppState's data
     * according to the stored favourite and redraws the icon on the main thread.
     */
    private void updateLikeCount() {
        try {
            if (LocalDataStore.getInstance().isFavourite(currentData.getCid())) {
                AppState.getInstance().getCurrentData().setLikes(AppState.getInstance().getCurrentData().getLikes() + 1L);
                currentData.setFav(true);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        likeIcon.setImageResource(R.drawable.like_filled_red);
                    }
                });
            } else if (!LocalDataStore.getInstance().isFavourite(currentData.getCid())) {
                AppState.getInstance().getCurrentData().setLikes(AppState.getInstance().getCurrentData().getLikes() - 1L);
                currentData.setFav(false);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (appInfo.getHeaderStyle().equalsIgnoreCase("DARK")) {
                            likeIcon.setImageResource(R.drawable.like_white);
                        } else {
                            likeIcon.setImageResource(R.drawable.detail_likes);
                        }
                    }
                });
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Opens the content URL: a .pdf in the docs viewer, anything else in the web screen; an empty
     * URL shows a not-found toast. A URL without a dot makes substring throw, which is logged.
     */
    private void openInBrowser() {
        try {
            if (currentData != null) {
                if (currentData.getContentUrl().length() > 0 && !currentData.getContentUrl().equalsIgnoreCase("")) {
                    if (currentData.getContentUrl().substring(currentData.getContentUrl().lastIndexOf("."), currentData.getContentUrl().length()).equalsIgnoreCase(".pdf")) {
                        openPdfInViewer(Uri.parse(currentData.getContentUrl()));
                    } else {
                        Intent intent = buildWebIntent(this, currentData.getContentUrl(), Utils.decodeUnicodeEscapes(currentData.getTitle()));
                        intent.putExtra("isOpenInBrowser", false);
                        intent.putExtra("catId", currentData.getCid());
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.source_not_found), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception ex) {
            Utils.logException(ex, "fnOpenInBrowser", "VideoScreenActivity");
        }
    }

    /**
     * Opens comments with request 20 so onActivityResult can update the comment count; uid is
     * re-read for this device, and cid falls back to AppState's url when the item has none.
     */
    private void openComments(boolean fromNotifications, String type) {
        try {
            Intent intent = new Intent(this, CommentsDialogThemeActivity.class);
            uid = LocalDataStore.getInstance().getUserId(AppState.getInstance().getDeviceId(this));
            intent.putExtra("uid", uid);
            if (!currentData.getCid().equals("")) {
                intent.putExtra("cid", currentData.getCid());
            } else {
                intent.putExtra("cid", AppState.getInstance().getUrl());
            }
            intent.putExtra("channel_id", channelId);
            intent.putExtra("likesCount", "" + currentData.getLikes());
            intent.putExtra("commentsCount", "" + currentData.getComments());
            intent.putExtra("listItemPosition", "" + position);
            if (fromNotifications) {
                intent.putExtra("fromNotifications", true);
            } else {
                intent.putExtra("fromNotifications", false);
            }
            if (type.equals("COMMENT_KF")) {
                intent.putExtra("notificationType", "COMMENT_KF");
            } else if (type.equals("LIKE_KF")) {
                intent.putExtra("notificationType", "LIKE_KF");
            } else {
                intent.putExtra("notificationType", "");
            }
            startActivityForResult(intent, 20);
        } catch (Exception ex) {
            Utils.reportError(9087, "Error in openCommentsDialog VideoScreenActivity_New :" + ex.toString(), AppState.getInstance().getDeviceId(this), this, ex);
        }
    }

    /**
     * When a download row exists but no saveToDownloads row and AppState's hidden flag is set, the
     * item is recorded as saved with offset 0 and length 1 and the button becomes delete.
     */
    public void markAsSavedIfDownloaded() {
        if (LocalDataStore.getInstance().existsInTable(currentData.getCid(), "video_downloading_table", "_videocid")
                && !LocalDataStore.getInstance().existsInTable(currentData.getCid(), "saveToDownloads", "_cid") && AppState.getInstance().isHidden()) {
            downloadOffset = 0L;
            downloadLength = 1L;
            if (appInfo.getHeaderStyle().equalsIgnoreCase("DARK")) {
                downloadIcon.setImageResource(R.drawable.delete_white);
            } else {
                downloadIcon.setImageResource(R.drawable.delete);
            }
            downloadSwitchState = "switchedFromDownloads";
            fromDownloads = true;
            LocalDataStore.getInstance().insertSaveToDownloads(currentData.getCid(), currentData, downloadOffset, downloadLength);
        }
    }

    /**
     * Offers to send the pending responses; skip and close just dismiss, and the receiver hides
     * the overlay on the submission result broadcasts.
     */
    private void showPendingSubmitDialog(String title, String message) {
        try {
            submitDialog = new MessageDialog(this, android.R.style.Theme_Dialog);
            @SuppressWarnings("deprecation")
            int width = getWindowManager().getDefaultDisplay().getWidth();
            @SuppressWarnings("deprecation")
            int height = getWindowManager().getDefaultDisplay().getHeight();
            submitDialog.showMessage(getResources().getString(R.string.submit), getResources().getString(R.string.skip_text), message, title, false, width, height);
            // Submit shows the blocking overlay and posts each pending response with the response
            // count as the last argument.
            ClickBinder.bind(submitDialog.getPositiveButton(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int i = 0;
                    try {
                        for (; i < pendingResponses.size(); i++) {
                            submittingFormOverlay.setVisibility(View.VISIBLE);
                            Utils.postDataWithExecutor(VideoScreenActivity.this, "submitPendingResponses", pendingResponses.get(i), "ContentAccessed.aspx", 276, "" + pendingResponseCount);
                        }
                        submitDialog.dismiss();
                    } catch (Exception ex) {
                        Utils.logException(ex, "onClick", "VideoScreenActivity");
                    }
                }
            });
            ClickBinder.bind(submitDialog.getNegativeButton(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitDialog.dismiss();
                }
            });
            ClickBinder.bind(submitDialog.getCloseSectionLayout(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitDialog.dismiss();
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Reuses lastToast; on the first call it is null, the call throws, and the catch creates the
     * toast.
     */
    private void showToast(String message) {
        try {
            lastToast.getView().isShown();
            lastToast.setText(message);
        } catch (Exception ex) {
            lastToast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        }
        lastToast.show();
    }

    /**
     * Loads the item from the downloads table, or failing that from the temp cache, and applies
     * it; returns true only when a row matched cid and was applied without error.
     */
    public boolean loadFromDb() {
        boolean loaded = false;
        try {
            downloadsDbItem = LocalDataStore.getInstance().getSavedDownloadLongJson(cid);
            if (downloadsDbItem != null && downloadsDbItem.getCidFromDB().equalsIgnoreCase(cid)) {
                fromCache = true;
                fromDownloads = true;
                loadedData = downloadsDbItem.fnGetDataVO();
                Utils.logWithLevel("d", "old item", "showing from downloads table");
                applyLoadedData();
                if (LocalDataStore.getInstance().existsInTable(currentData.getCid(), "video_downloading_table", "_videocid")) {
                    if (appInfo.getHeaderStyle().equalsIgnoreCase("DARK")) {
                        downloadIcon.setImageResource(R.drawable.delete_white);
                    } else {
                        downloadIcon.setImageResource(R.drawable.delete);
                    }
                }
            } else {
                LongJsonVO cached = LocalDataStore.getInstance().getTempLongJson(cid);
                if (cached == null || !cached.getCidFromDB().equalsIgnoreCase(cid)) {
                    return loaded;
                }
                fromCache = true;
                loadedData = cached.fnGetDataVO();
                Utils.logWithLevel("d", "article image url=", "" + loadedData.getThumburl());
                Utils.logWithLevel("d", "old item", "showing from cached data");
                applyLoadedData();
            }
            loaded = true;
        } catch (Exception ex) {
            Utils.logException(ex, "loadDataFromDB", "VideoScreenActivity");
        }
        return loaded;
    }

    /**
     * Per-cid encryption state kept in file_encryption_decryption_status_pref, 0 when never set;
     * setEncryptionStatus writes it.
     */
    public int getEncryptionStatus() {
        encryptionPrefs = getSharedPreferences("file_encryption_decryption_status_pref", 0);
        return encryptionPrefs.getInt(cid, 0);
    }

    /**
     * Starts ContentActionTask for the item's up-next cid when it is not empty; errors are
     * ignored.
     */
    public void runUpNextTask(DataVO responseData) {
        try {
            if (!responseData.getUpNextCid().equalsIgnoreCase(null) && !responseData.getUpNextCid().equals("")) {
                new ContentActionTask(VideoScreenActivity.this, VideoScreenActivity.this, responseData.getUpNextCid()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        } catch (Exception e) {
        }
    }

    private void setEncryptionStatus(int status) {
        try {
            SharedPreferences preferences = getSharedPreferences("file_encryption_decryption_status_pref", MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            // Set the status for the given cid
            editor.putInt(cid, status);
            editor.apply();
        } catch (Exception e) {
            Utils.logException(e, "setFileEncryptionStatusInSharedPrefs", PdfDecryptTask.class.getSimpleName());
        }
    }

    /**
     * When PDF data arrives and the current item is a PDF, shows the loading dots and opens the
     * viewer.
     */
    public void onLongJsonResponse(String type) {
        try {
            if (type != null && type.equalsIgnoreCase("pdf") && currentData.getType().equalsIgnoreCase(type)) {
                progressDotsLayout.setVisibility(View.VISIBLE);
                launchContentActivity();
            }
        } catch (Exception ex) {
            Utils.logException(ex, "fnProcessOnLongJsonResponse", "VideoScreenActivity");
        }
    }

    /**
     * Runs the load on the thread pool with the type, uid and channel id, and shows the loading
     * state meanwhile.
     */
    private void startLoadTask(String contentType) {
        fileDownloadTask = new LongContentTask(this, contentType, uid, channelId);
        fileDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        showLoadingState();
    }

    /**
     * Shows the dots and content progress and makes the recommend row unclickable during the load.
     */
    private void showLoadingState() {
        progressDotsLayout.setVisibility(View.VISIBLE);
        thumbnailProgressGif.setVisibility(View.GONE);
        progressBarContent.setVisibility(View.VISIBLE);
        bottomRecommendSection.setClickable(false);
    }

    @Override
    public void onFileDownloadCancel() {
    }

    /**
     * tel: links open the dialer and http: links open the in-app web screen; anything else, https
     * included, is left for the WebView to load.
     */
    private class LinkWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                return true;
            } else if (url.startsWith("http:")) {
                Intent i = buildWebIntent(VideoScreenActivity.this, url, "Article Link");
                startActivity(i);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Hides or shows the top and bottom bars while the content is scrolled.
     */
    public class GestureTouchListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
        /**
         * Raw screen Y of the current and previous move events; previousY is -1 between gestures.
         */
        float currentY;
        float previousY = -1;
        Context context;
        GestureDetector gestureDetector;
        boolean scrollEnabled;
        boolean tapEnabled;

        public GestureTouchListener(Context context, GestureDetector gd) {
            if (gd == null)
                gd = new GestureDetector(context, this);
            this.context = context;
            this.gestureDetector = gd;
            this.scrollEnabled = true;
            this.tapEnabled = true;
        }

        public GestureTouchListener(Context c) {
            this(c, null);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return super.onSingleTapUp(e);
        }

        /**
         * A move of more than 1 px upward (previousY 500 to 480) hides the bars and more than 1 px
         * downward shows them, but only while the description end is off screen; lifting the
         * finger resets previousY. Every event then goes to the gesture detector, whose result is
         * returned.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    previousY = -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    try {
                        Rect scrollBounds = new Rect();
                        if (!descriptionEndPoint.getLocalVisibleRect(scrollBounds)) {
                            currentY = event.getRawY();
                            if (previousY != -1) {
                                if (previousY > currentY + 1) {
                                    if (topBar.getVisibility() != View.INVISIBLE) {
                                        topBar.setVisibility(View.INVISIBLE);
                                        topBar.setAnimation(AnimationUtils.loadAnimation(VideoScreenActivity.this, R.anim.slide_bottom_to_top));
                                        bottomBarLayout.setVisibility(View.GONE);
                                        bottomBarLayout.setAnimation(AnimationUtils.loadAnimation(VideoScreenActivity.this, R.anim.shrink_to_bottom));
                                    }
                                } else if (previousY + 1 < currentY) {
                                    if (topBar.getVisibility() != View.VISIBLE) {
                                        topBar.setVisibility(View.VISIBLE);
                                        topBar.setAnimation(AnimationUtils.loadAnimation(VideoScreenActivity.this, R.anim.slide_top_to_bottom));
                                        bottomBarLayout.setAnimation(AnimationUtils.loadAnimation(VideoScreenActivity.this, R.anim.grow_from_bottom));
                                        bottomBarLayout.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                            previousY = currentY;
                        }
                    } catch (Exception ex) {
                    }
                    break;
                default:
                    break;
            }
            return gestureDetector.onTouchEvent(event);
        }

        /**
         * Fling and scroll are not consumed, so the scroll view keeps handling them.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

    }

    /**
     * Handles the local broadcasts registered in registerReceivers; any exception, including a
     * missing extras bundle, is swallowed.
     */
    private class DownloadBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {

            try {
                if (intent.getAction().equals("Start_Download")) {
                    applySecureFlag();
                } else if (intent.getAction().equals("action_progress_update")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int downloadPercentage = intent.getExtras().getBundle("bundle").getInt("action_progress_update");
                            updateDownloadProgress(downloadPercentage);
                        }
                    });
                } else if (intent.getAction().equals("Stop_Download")) {
                    updateDownloadProgressFromDb();
                } else if (intent.getAction().equals("action_update_likes_views_on_list")) {
                    updateLikeCount();
                } else if (intent.getAction().equals("action.PLAY")) {
                    togglePlayPause();
                } else if (intent.getAction().equals("action.STOP")) {
                    stopAudio();
                } else if (intent.getAction().equals("action_delete_content")) {
                    // The delete request is sent only while VideoPlayerScreen.deleteAllowed is
                    // set, and the flag is cleared so one broadcast sends one request; the
                    // encryption status is reset first.
                    if (VideoPlayerScreen.deleteAllowed) {
                        setEncryptionStatus(0);
                        String postData = Utils.buildDeleteContentJson(VideoScreenActivity.this, cid);
                        Utils.postData(VideoScreenActivity.this, "downloadContentDelete", postData, "ContentDownload.aspx", 276);
                        VideoPlayerScreen.deleteAllowed = false;
                    }
                } else if (intent.getAction().equals("action_no_delete_content")) {
                    // Deletion declined: the delete icon is drawn again for the header style.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (appInfo.getHeaderStyle().equalsIgnoreCase("DARK")) {
                                downloadIcon.setImageResource(R.drawable.delete_white);
                            } else {
                                downloadIcon.setImageResource(R.drawable.delete);
                            }
                        }
                    });

                } else if (intent.getAction().equals("action_Delete_successfull")) {
                    String cidToDelete = intent.getExtras().getBundle("bundle").getString("cidToDelete");
                    deleteContent(cidToDelete);
                } else if (intent.getAction().equals("action_Delete_unsuccessfull")) {
                    showToast(getResources().getString(R.string.Message_Content_not_deleted));
                } else if (!intent.getAction().equals("action_delete_content")) {
                    // Save succeeded: the item is recorded, the button turns to delete, the
                    // download state for AppState's url becomes 1, and audio or PDF with a
                    // non-blank URL starts downloading.
                    if (intent.getAction().equals("action_save_successfull")) {
                        downloadOffset = 0L;
                        downloadLength = 1L;
                        Bundle b = intent.getExtras().getBundle("bundle");
                        String urlToDownload = b.getString("urlToDownload");
                        b.getString("cidToDelete");
                        saveContentRecord(downloadOffset, downloadLength);
                        markDownloadSaved();
                        LocalDataStore.getInstance().updateDownloadState(AppState.getInstance().getUrl(), 1L);
                        if ((currentData.getType().equalsIgnoreCase("audio") || currentData.getType().equalsIgnoreCase("pdf")) && (urlToDownload != null) && (!urlToDownload.equals("")) && (!urlToDownload.equals(" "))) {
                            startDownload(urlToDownload);
                        }
                        downloadSavePending = false;
                    } else if (intent.getAction().equals("action_save_unsuccessfull")) {
                        showToast(getResources().getString(R.string.Message_content_not_saved));
                    } else if (intent.getAction().equals("action_Pending_Submission_Successfull")) {
                        // Submission succeeded: the overlay hides and the thank-you title and text
                        // of the current data are shown, with default texts when they are empty or
                        // null.
                        Bundle b = intent.getExtras().getBundle("bundle");
                        b.getString("cidToDelete");
                        b.getString("urlToDownload");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                submittingFormOverlay.setVisibility(View.GONE);
                                String title;
                                String desc;
                                if (!AppState.getInstance().getCurrentData().getThankYouContentVo().getTitle().equals("") && !AppState.getInstance().getCurrentData().getThankYouContentVo().getTitle().equals("null")) {
                                    title = Utils.decodeUnicodeEscapes((AppState.getInstance().getCurrentData().getThankYouContentVo().getTitle()));
                                } else {
                                    title = getResources().getString(R.string.systemmessage);
                                }
                                if (!AppState.getInstance().getCurrentData().getThankYouContentVo().getText().equals("") && !AppState.getInstance().getCurrentData().getThankYouContentVo().getText().equals("null")) {
                                    desc = (Utils.decodeUnicodeEscapes(AppState.getInstance().getCurrentData().getThankYouContentVo().getText()));
                                } else {
                                    desc = getResources().getString(R.string.thankyou_page_text);
                                }
                                NotificationHelper.sendNotification(VideoScreenActivity.this, title, desc, 11, 0, false, "");
                            }
                        });
                    } else if (intent.getAction().equals("action_Pending_Submission_UnSuccessfull")) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                submittingFormOverlay.setVisibility(View.GONE);
                            }
                        });
                    } else if (intent.getAction().equals("finish_all_activities_close_app")) {
                        finish();
                    }
                }
                // Bookmark failure for this screen, marked by itemPosition -1, reverses the
                // bookmark that onClick applied before sending the request.
                if (intent.getAction().equals("action_bookmark_unsuccessful")) {
                    Bundle b = intent.getExtras().getBundle("bundle");
                    int failurePos = b.getInt("itemPosition");

                    if (failurePos == -1) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                if (LocalDataStore.getInstance().isBookmarked(cid)) {
                                    LocalDataStore.getInstance().saveBookmarked(cid, 0);
                                    if (appInfo.getHeaderStyle().equalsIgnoreCase("DARK")) {
                                        bookmarkIcon.setImageResource(R.drawable.bookmark_white);
                                    } else {
                                        bookmarkIcon.setImageResource(R.drawable.list_bookmark);
                                    }
                                    currentData.setBookMarked(false);
                                } else {
                                    LocalDataStore.getInstance().saveBookmarked(cid, 1);
                                    bookmarkIcon.setImageResource(R.drawable.bookmark_filled_blue);
                                    currentData.setBookMarked(true);
                                }
                            }
                        });
                    }
                }
            } catch (Exception ex) {

            }
        }
    }

}
