/*
 * Shows one content item's images as a swipeable pager, with bars for like, bookmark, comments,
 * recommend and save-to-downloads. onCreate reads the launch extras, loads content id, list
 * position and user id from the "cidInfoPref" preferences through loadCidInfo, takes the current
 * DataVO from AppState and builds the views in initViews; onResume reloads those preferences,
 * registers ActionReceiver and starts a one-second watch timer. Server outcomes come back as local
 * broadcasts, which ActionReceiver turns into icon, flag and local-store updates. Watched seconds
 * and the page numbers seen build up while the screen is open, and ContentAccessTask posts them
 * from onStop or onDestroy.
 */
package com.cysaro.dronalite.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.AppUiUtils;
import com.cysaro.dronalite.Utils.NotificationHelper;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.imageloader.ImageLoader;
import com.cysaro.dronalite.imageloader.ImageZoomView;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.services.ElapsedTimer;
import com.cysaro.dronalite.services.JsonServices;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.GalleryImagesVO;
import com.cysaro.dronalite.vo.LongJsonVODownloadsDb;
import com.icicipru.iSmartQuotes.R;

import app.db.LocalDataStore;
import app.helpers.ClickBinder;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageGalleryActivity extends AbstractAppPauseActivity implements OnClickListener {

    /**
     * Static so the static allowPagerInterception and disallowPagerInterception helpers can reach
     * it; initViews sets it, so it refers to the pager of the most recently built gallery screen.
     */
    private static ViewPager galleryPager;
    /**
     * Read from the top bar's layout height in initViews. It sizes the bar buttons as squares and
     * pads each page caption so the text clears the bar.
     */
    private int topBarHeight;
    private TextView progressText;
    /**
     * likeStatus becomes "incremented" or "decremented" on each like tap, and any non-empty value
     * makes finishWithResult return RESULT_OK. switchReason is set just before it is tested in
     * deleteDownloadedContent and onDownloadCompleted, and that test decides fromSavedDownloads.
     */
    private String switchReason = "", likeStatus = "";
    private RelativeLayout topBar, topBarSection, bottomBar, topbarCommentSection,
            worthItSection, bookmarkSection, downloadSection, bottomRecommendSection;
    private RelativeLayout doneSection;
    private RelativeLayout trainingOverlay;
    private RelativeLayout gotItButton;
    /**
     * Passed to recordDownload when a save succeeds; the success branch of ActionReceiver sets
     * them to 0 and 1 first.
     */
    private long downloadStartFlag = 0, downloadEndFlag = 0;
    private ActionReceiver actionReceiver;
    Typeface light, regular;
    TextView gotItText, doneText, recommendText, downloadDescriptionText;
    /**
     * Only the first image's id is added, in initViews, when the list is not empty.
     */
    private ArrayList<String> imageIds = new ArrayList<String>();
    private Handler handler = new Handler();
    /**
     * fromSavedDownloads picks what the download button does: ask to delete when true, request a
     * save when false. savePending is true between a save request and its success broadcast, and
     * gates the saved notification in onDownloadCompleted.
     */
    private boolean fromSavedDownloads = false, fromCache = false, savePending = false;
    private RelativeLayout contentLayout;
    SharedPreferences pauseResumePrefs;
    private AppVO appVO;
    /**
     * position is the list position reported back to the caller and the comments dialog.
     * savedPosition holds the launch value so loadCidInfo can fall back to it when the preferences
     * hold -1.
     */
    private int position, savedPosition;
    private String userId, channelId, contentId;
    private DataVO vo;
    private ImageView bookmarkImage, likeImage;
    private ImageView downloadImage;
    private LongJsonVODownloadsDb downloadsDb;

    private JsonServices apiRequest;
    private ElapsedTimer elapsedTimer;

    /**
     * Set in onStop from elapsedTimer, which runs from onStart to onStop.
     */
    private long sessionTime;
    private TextView progressText2;

    Toast toast;
    /**
     * time counts seconds since the last reset. The timer thread increments it, and onStop and a
     * successful access post set it back to 0.
     */
    private Timer timer;
    private long time = 0;
    /**
     * 1-based numbers of the pages seen, each at most once. Page 1 is added in initViews because
     * the pager sends no selection event for its first page.
     */
    private ArrayList<Integer> viewedImageIds = new ArrayList<Integer>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate comes first because the pause/resume base class may rely on it.
        // Everything after it sits in one try block, so a failure at any step skips the rest of
        // setup.
        super.onCreate(savedInstanceState);
        try {

            elapsedTimer = new ElapsedTimer();
            appVO = AppState.getInstance().getMeta().getApplicationVO();
            Intent intent = getIntent();
            actionReceiver = new ActionReceiver();
            AppUiUtils.applyStatusBarColor(this);

            // The position extra may be of any type and is parsed through toString. A missing key
            // (NullPointerException) or text that isn't a number both give -1.
            if (intent.getExtras() != null) {
                try {
                    position = Integer.parseInt(intent.getExtras().get("position")
                            .toString());

                } catch (Exception e) {
                    position = -1;

                }
                fromSavedDownloads = intent.getExtras().getBoolean("callFromSavedDownloads", false);

                fromCache = intent.getExtras().getBoolean("callFromCache", false);

                // Keeps the launch value so loadCidInfo has a fallback when the preferences hold
                // no position.
                savedPosition = position;
            }

            apiRequest = new JsonServices(this);

            setContentView(R.layout.layout_image_gallery);

            channelId = LocalDataStore.getInstance().getChannelId(
                    AppState.getInstance().getDeviceId(getApplicationContext()),
                    getApplicationContext());
            // Must run before the DataVO check below, because it sets contentId from the
            // preferences and the DataVO cid is used only when that comes back null or empty.
            loadCidInfo();

            contentLayout = (RelativeLayout) findViewById(R.id.content_layout);

            // Phones use full size in either orientation. A landscape tablet gets a 70%-wide
            // content area. onConfigurationChanged repeats this choice on rotation.
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                boolean isTablet = getResources().getBoolean(
                        R.bool.isTablet);

                if (!isTablet) {
                    contentLayout.setLayoutParams(new LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            LayoutParams.MATCH_PARENT));
                } else {
                    setTabletLayout();
                }
            } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                contentLayout.setLayoutParams(new LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }

            vo = AppState.getInstance().getCurrentData();
            if (vo != null) {
                // A content id from the preferences wins; only a null or empty one is replaced by
                // the DataVO's cid.
                if (contentId == null || contentId.equals("")) {
                    contentId = vo.getCid();
                }
                // An item with neither a cid nor images can't be shown. finish() only schedules
                // the close, so initViews and the rest of this method still run.
                if (vo.getCid().equals("") && vo.getImage_url().size() == 0) {
                    finish();
                }
                initViews();
            }

            // download controls
            if (LocalDataStore.getInstance().existsInTable(vo.getCid(),
                    "video_downloading_table", "_videocid")) {
                downloadImage.setImageResource(R.drawable.delete_white);
            }

            refreshLikeBookmarkIcons();

            // Hides recommend for items that can't be recommended. This runs after initViews, so
            // it overrides the social setting applied there.
            if (vo.isCan_recommend() == false) {
                bottomRecommendSection.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            // The activity closes only when no current data was found. With data present it stays
            // open with whatever setup completed before the exception.
            Utils.logException(e, "", "");
            if (vo == null) {
                finish();
            }

        }

    }

    private void setTabletLayout() {
        // Example: a 1280 px wide display gives 1280 * 0.7 = 896 px of content width, with full
        // height.
        int w = (int) (getWindowManager().getDefaultDisplay().getWidth() * .7);
        contentLayout.setLayoutParams(new LayoutParams(w,
                LayoutParams.MATCH_PARENT));
    }

    /**
     * LocalDataStore is the source of truth here: both icons and the DataVO's fav and bookmark
     * flags are rewritten from the stored state for the item's cid.
     */
    private void refreshLikeBookmarkIcons() {
        if (LocalDataStore.getInstance().isFavourite(vo.getCid())) {
            Utils.logWithLevel("d", "inside set values", "is data vo fav="
                    + vo.isFav());
            likeImage.setImageResource(R.drawable.like_filled_red);
            vo.setFav(true);
        } else {
            Utils.logWithLevel("d", "inside set values", "is data vo fav="
                    + vo.isFav());
            likeImage.setImageResource(R.drawable.like_white);
            vo.setFav(false);
        }

        if (LocalDataStore.getInstance().isBookmarked(vo.getCid())) {
            bookmarkImage.setImageResource(R.drawable.bookmark_filled_blue);
            vo.setBookMarked(true);
        } else {
            bookmarkImage.setImageResource(R.drawable.bookmark_white);
            vo.setBookMarked(false);
        }
    }

    @Override
    public void onPause() {
        // Reports time spent before the base class handles the pause.
        Utils.sendTimeSpentOnScreenSleep(ImageGalleryActivity.this);
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            /**
             * worth it section
             */
            case R.id.worth_itSection:

                // The channel id is read again on each like tap, so the report carries the current
                // value.
                channelId = LocalDataStore.getInstance()
                        .getChannelId(
                                AppState.getInstance().getDeviceId(
                                        getApplicationContext()),
                                getApplicationContext());

                Utils.logWithLevel("d", "is fav==", "==" + vo.isFav());
                // Toggles based on the stored favourite state for contentId, not on the DataVO
                // flag. The stored state (0 or 1) is saved with the DataVO's current like count,
                // which this tap leaves unchanged, and a "setLike" report follows with the same 0
                // or 1.
                if (LocalDataStore.getInstance().isFavourite(contentId)) {
                    likeImage.setImageResource(R.drawable.like_white);
                    vo.setFav(false);
                    likeStatus = "decremented";

                    LocalDataStore.getInstance().saveBookmarkState(vo.getCid(),
                            0, (int) vo.getLikes());

                    Utils.startReportTask(this, vo.getCid(), userId, channelId, "0", "setLike");

                } else {
                    likeImage.setImageResource(R.drawable.like_filled_red);
                    vo.setFav(true);
                    likeStatus = "incremented";

                    LocalDataStore.getInstance().saveBookmarkState(vo.getCid(),
                            1, (int) vo.getLikes());

                    Utils.startReportTask(this, vo.getCid(), userId, channelId, "1", "setLike");

                }

                break;

            /**
             * Comments
             */
            case R.id.topbarCommentSection:
                // Opened as a normal request, not from a notification, so the notification type is
                // empty.
                openCommentsDialog(false, "");

                break;
            /**
             * bookmark section
             */
            case R.id.btn_Inside_BookmarkSection:

                // Check whether bookmark is added or removed by the
                // user
                if (vo.isBookMarked()) {

                    // Removing a bookmark: the local store is updated first and the server request
                    // follows. If the server side fails, ActionReceiver's
                    // action_bookmark_unsuccessful branch flips the stored state and icon back.
                    bookmarkImage.setImageResource(R.drawable.list_bookmark);
                    vo.setBookMarked(false);
                    bookmarkImage.setImageResource(R.drawable.bookmark_white);
                    vo.setBookMarked(false);

                    LocalDataStore.getInstance().saveBookmarked(vo.getCid(), 0);

                    // The request has the shape
                    // {"type":"setBookmark","data":{"channel_id","uid","cid","bookmark_status":"0"}}.
                    // If building it throws, requestJson stays empty and is still passed to
                    // startContentTask.
                    String requestJson = "";
                    try {
                        JSONObject req = new JSONObject();
                        req.put("type", "setBookmark");
                        JSONObject obj = new JSONObject();
                        obj.put("channel_id", channelId);
                        obj.put("uid", userId);
                        obj.put("cid", contentId);
                        obj.put("bookmark_status", "0");
                        req.put("data", obj);
                        requestJson = req.toString();
                        Utils.logWithLevel("d", "request json", "==" + requestJson);

                    } catch (Exception e) {

                    }

                    Utils.startContentTask(vo, this, requestJson,
                            "Community.aspx", 276, -1);

                } else {

                    // Adding a bookmark follows the same steps with bookmark_status "1".
                    bookmarkImage.setImageResource(R.drawable.bookmark_filled_blue);
                    vo.setBookMarked(true);

                    LocalDataStore.getInstance().saveBookmarked(vo.getCid(), 1);
                    String requestJson = "";
                    try {
                        JSONObject req = new JSONObject();
                        req.put("type", "setBookmark");
                        JSONObject obj = new JSONObject();
                        obj.put("channel_id", channelId);
                        obj.put("uid", userId);
                        obj.put("cid", contentId);
                        obj.put("bookmark_status", "1");
                        req.put("data", obj);
                        requestJson = req.toString();
                        Utils.logWithLevel("d", "request json", "==" + requestJson);

                    } catch (Exception e) {

                    }

                    Utils.startContentTask(vo, this, requestJson,
                            "Community.aspx", 276, -1);

                }

                break;

            /**
             * save to downloads
             */
            case R.id.inside_downloadSection:
                // When opened from saved downloads, the button only raises a delete confirmation.
                // The delete request itself is posted by ActionReceiver when action_delete_content
                // arrives.
                if (fromSavedDownloads) {

                    NotificationHelper.sendNotification(
                            this,
                            getResources().getString(R.string.delete_title),
                            getResources().getString(R.string.delete_message),
                            177,
                            0,
                            false, "");

                } else {

                    try {
                        // Set before posting so the later action_save_successfull broadcast shows
                        // the saved notification in onDownloadCompleted.
                        savePending = true;
                        Utils.postData(this, "saveToDb",
                                Utils.buildSaveToDbJson(this, contentId, "KB"),
                                "ContentDownload.aspx", 276);

                    } catch (Exception e) {
                        // Only an exception while building or posting the request lands here. A
                        // failure reported by the server comes back as action_save_unsuccessfull.
                        Toast.makeText(
                                this,
                                getResources().getString(R.string.error_while_saving),
                                Toast.LENGTH_LONG).show();
                    }

                }
                break;

            /**
             * Recommend
             */
            case R.id.bottomRecommendSection:
                // Recommending needs a network connection and an item flagged as recommendable;
                // the user list screen gets the item's cid as ContentId.
                if (Utils.isNetworkAvailable(ImageGalleryActivity.this)) {
                    if (vo.isCan_recommend()) {

                        Intent intent = new Intent(ImageGalleryActivity.this,
                                UserListActivity.class);
                        intent.putExtra("ContentId", vo.getCid());
                        startActivity(intent);
                    }
                } else {
                    NotificationHelper.sendNotification(this,
                            getResources()
                                    .getString(R.string.systemmessage),
                            getResources().getString(
                                    R.string.no_connectivity),
                            11,
                            0,
                            false, "");
                }
                break;

            case R.id.doneSection:
                // The done button and back both leave through finishWithResult, so a like change
                // is reported to the caller either way.
                finishWithResult(false);
                break;

            default:
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The receiver is registered on every resume and unregistered in onDestroy.
        registerReceivers();

        // Each resume creates a new Timer; onStop adds its seconds to the stored total, cancels it
        // and resets the counter.
        Utils.startAppTimer();


        // start a timer to calculate watched time
        startWatchTimer();

        // Preferences handed to the pause/resume helper, which runs its resume handling from them.
        pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", 0);
        Utils.handleAppResume(this, pauseResumePrefs);

        // Reloads the preferences on every return, so contentId, position, userId and the AppState
        // url follow whatever was stored while the screen was away.
        loadCidInfo();

    }

    private void registerReceivers() {
        IntentFilter updateReceiver = new IntentFilter();
        // Priority 1, with every action that ActionReceiver.onReceive checks for, including the
        // save, delete and bookmark outcomes.
        updateReceiver.setPriority(1);
        updateReceiver.addAction("action_update_likes_views");
        updateReceiver.addAction("action_update_likes_views_on_list");
        updateReceiver.addAction("action_delete_content");
        updateReceiver.addAction("action_no_delete_content");
        updateReceiver
                .addAction("finish_all_activities_close_app");
        updateReceiver.addAction("action_bookmark_unsuccessful");
        updateReceiver.addAction("action_save_successfull");
        updateReceiver.addAction("action_save_unsuccessfull");
        updateReceiver.addAction("action_Delete_successfull");
        updateReceiver.addAction("action_Delete_unsuccessfull");

        Utils.registerLocalReceiver(this, updateReceiver, actionReceiver);

    }

    @Override
    public void onDestroy() {

        try {
            Utils.unregisterLocalReceiver(this, actionReceiver);
            // Posts the viewed pages only when at least one page was seen and the content id is
            // non-empty. A null contentId throws here, and the catch only logs it.
            if (viewedImageIds.size() > 0 && !contentId.equals("")) {
                new ContentAccessTask(this).execute();
            }
        } catch (Exception e) {
            Utils.logException(e, "onDestroy", "ImageGalleryActivity");
        }
        super.onDestroy();
    }

    @Override
    public void onStop() {

        try {

            // Stops the session clock before reading it, so sessionTime is the seconds since the
            // last onStart.
            elapsedTimer.stop();
            sessionTime = elapsedTimer.getElapsedSeconds();

            if (timer != null) {
                // Adds the live seconds to the DataVO's stored slide time before cancelling and
                // zeroing the counter. Example: stored 30 and time 12 give 42, and time becomes 0.
                saveWatchedTime();
                timer.cancel();
                time = 0;
            }
            if (timer != null) {
                timer.cancel();
            }

            // Posts from onStop only when the whole app has left the foreground, for example on
            // Home. It uses the thread pool executor so the post doesn't wait behind other
            // AsyncTasks.
            if (!Utils.isAppInForeground(this) && viewedImageIds.size() > 0 && !contentId.equals("")) {
                new ContentAccessTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

        } catch (Exception e) {
        }
        super.onStop();
    }

    /**
     * Starts the timer for watch time
     */
    private void startWatchTimer() {
        try {
            // Delay 0 with a 1000 ms fixed rate runs the task at once and then each second, so
            // time becomes 1 right away and about 11 after ten seconds. The task runs on the
            // Timer's own thread, not the UI thread.
            timer = new Timer();
            long delay = 0;
            long intervalPeriod = 1000;
            // schedules the task to be run in an interval

            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // called every second
                    time = time + 1;

                }
            }, delay, intervalPeriod);
        } catch (Exception e) {
        }
    }

    /**
     * Sends the gallery viewing report in the background. On success it clears the watched time
     * the report carried, so the same seconds aren't counted again.
     */
    private class ContentAccessTask extends AsyncTask<Void, Void, String> {
        Context context;
        String responseText;
        JsonServices apiRequest;

        public ContentAccessTask(Context context) {
            this.context = context;

            // Uses its own JsonServices built from the given context rather than the activity's
            // apiRequest field.
            apiRequest = new JsonServices(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                if (Utils.isNetworkAvailable(context)) {
                    // buildAccessJson runs here on the background thread, reading viewedImageIds
                    // and time as they are at that moment. Without a network the result is
                    // "offline"; an exception leaves responseText null.
                    responseText = apiRequest.sendApiRequest(
                            buildAccessJson(), "ContentAccessed.aspx",
                            9088);
                } else
                    responseText = "offline";
            } catch (Exception e) {
            }
            return responseText;
        }

        @Override
        protected void onPostExecute(String responseText) {
            super.onPostExecute(responseText);

            try {
                if (responseText != null && !responseText.equals("offline") && !responseText.equals("timedout")) {
                    JSONObject jsonObject = new JSONObject(responseText);
                    // A "success" key means the server took the report. The timer is cancelled and
                    // the counter zeroed, the stored time is cleared, and saveWatchedTime then
                    // adds the zeroed counter, so the stored total ends at 0 whenever a timer
                    // existed.
                    if (jsonObject.has("success")) {
                        /**
                         * the current watch time is saved once the data is
                         * successfully sent to server
                         */

                        if (timer != null) {
                            timer.cancel();
                            time = 0;
                        }
                        // clear
                        AppState.getInstance().getCurrentData()
                                .setSlideWatchedTime(0);
                        saveWatchedTime();
                    } else if (jsonObject.has("resp")) {
                        // error occured in server
                    }
                } else {
                    // A null response, from an exception in doInBackground, throws here and is
                    // logged by the catch below.
                    if (responseText.equals("offline")) {
                        // do nothing
                    } else if (responseText.equals("timedout")) {
                        // do nothing
                    }
                }
            } catch (Exception e) {

                Utils.logException(e, "onPostExecute", "ImageGalleryActivity");
            }
        }
    }

    /**
     * Saves the current watched time in app global object
     */
    private void saveWatchedTime() {
        // Adds the live counter to the DataVO's stored seconds without resetting the counter; each
        // caller resets time itself when needed.
        AppState.getInstance().getCurrentData()
                .setSlideWatchedTime(
                        (AppState.getInstance().getCurrentData()
                                .getSlideWatchedTime() + time));
    }

    @Override
    public void onStart() {

        // Starts the session clock that onStop stops and reads.
        elapsedTimer.start();
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        finishWithResult(false);
    }

    private void initViews() {

        // Typefaces are loaded from the app's assets; light and regular are applied to the bar
        // texts and to each page caption.
        light = Typeface.createFromAsset(getAssets(), "roboto_light.ttf");
        regular = Typeface.createFromAsset(getAssets(), "roboto_regular.ttf");
        Typeface.createFromAsset(getAssets(),
                "robotocondensedbold.ttf");

        topBar = (RelativeLayout) findViewById(R.id.topBar);
        topBarSection = (RelativeLayout) findViewById(R.id.topBarSection);

        bottomRecommendSection = (RelativeLayout) findViewById(R.id.bottomRecommendSection);

        topbarCommentSection = (RelativeLayout) findViewById(R.id.topbarCommentSection);
        worthItSection = (RelativeLayout) findViewById(R.id.worth_itSection);
        bookmarkSection = (RelativeLayout) findViewById(R.id.btn_Inside_BookmarkSection);
        downloadSection = (RelativeLayout) findViewById(R.id.inside_downloadSection);
        doneSection = (RelativeLayout) findViewById(R.id.doneSection);
        bottomBar = (RelativeLayout) findViewById(R.id.bottombar);

        progressText = (TextView) findViewById(R.id.progresss);
        progressText2 = (TextView) findViewById(R.id.topbarImageCount);
        galleryPager = (ViewPager) findViewById(R.id.imagesgallery);

        bookmarkImage = (ImageView) findViewById(R.id.imgBookmark);
        likeImage = (ImageView) findViewById(R.id.imgLike);
        downloadImage = (ImageView) findViewById(R.id.inside_download);

        trainingOverlay = (RelativeLayout) findViewById(R.id.overlayTrainingScreen);
        gotItButton = (RelativeLayout) findViewById(R.id.btnGotIt);
        downloadDescriptionText = (TextView) findViewById(R.id.txtMyDownloadDescription);
        gotItText = (TextView) findViewById(R.id.txtGotIt);

        doneText = (TextView) findViewById(R.id.done);
        recommendText = (TextView) findViewById(R.id.recommend);

        downloadDescriptionText.setTypeface(light);
        gotItText.setTypeface(regular);

        doneText.setTypeface(light);
        recommendText.setTypeface(regular);

        // Every bar button is made square using the top bar's layout height. For example, a height
        // of 56 px makes each button 56 px wide.
        topBarHeight = topBarSection.getLayoutParams().height;
        topbarCommentSection.getLayoutParams().height = topBarHeight;
        downloadSection.getLayoutParams().width = topBarHeight;
        downloadSection
                .setBackgroundResource(R.drawable.button_pressed);
        topbarCommentSection.getLayoutParams().width = topBarHeight;
        topbarCommentSection
                .setBackgroundResource(R.drawable.button_pressed);
        worthItSection.getLayoutParams().width = topBarHeight;
        worthItSection.setBackgroundResource(R.drawable.button_pressed);
        bookmarkSection.getLayoutParams().width = topBarHeight;
        bookmarkSection.setBackgroundResource(R.drawable.button_pressed);
        bottomRecommendSection.getLayoutParams().height = topBarHeight;
        progressText2.setTypeface(light);

        // All these views go to this activity's onClick. contentLayout has no case there, so taps
        // on it fall to default.
        ClickBinder.bind(downloadSection, this);
        ClickBinder.bind(bookmarkSection, this);
        ClickBinder.bind(worthItSection, this);
        ClickBinder.bind(topbarCommentSection, this);
        ClickBinder.bind(bottomRecommendSection, this);
        ClickBinder.bind(doneSection, this);
        ClickBinder.bind(contentLayout, this);

        // Application-level switches from AppVO: one shows or hides the save button, the other
        // hides all four social controls together.
        if (appVO.isAllowDownload()) {
            downloadSection.setVisibility(View.VISIBLE);
        } else {
            downloadSection.setVisibility(View.GONE);
        }

        if (appVO.isAllowSocial()) {
            topbarCommentSection.setVisibility(View.VISIBLE);
            worthItSection.setVisibility(View.VISIBLE);
            bookmarkSection.setVisibility(View.VISIBLE);
            bottomRecommendSection.setVisibility(View.VISIBLE);
        } else {
            topbarCommentSection.setVisibility(View.GONE);
            worthItSection.setVisibility(View.GONE);
            bookmarkSection.setVisibility(View.GONE);
            bottomRecommendSection.setVisibility(View.GONE);
        }

        // for calculating the view time of the gallery
        // starts from 1 by default
        progressText.setTypeface(light);

        // For 5 images both counters read "1/5", and page 1 is recorded as seen. progressText is
        // set only here; progressText2 follows page changes.
        if (vo.getImage_url().size() > 0) {
            progressText.setText("1" + "/" + vo.getImage_url().size());
            progressText2.setText("1" + "/" + vo.getImage_url().size());
            imageIds.add(vo.getImage_url().get(0).getImage_id());
            viewedImageIds.add(1);
        }
        // Keeps up to 15 pages on each side of the current one alive, so pages already loaded
        // aren't inflated again while swiping.
        galleryPager.setOffscreenPageLimit(15);
        GalleryPagerAdapter pagerAdapter = new GalleryPagerAdapter(this,
                vo.getImage_url());
        galleryPager.setAdapter(pagerAdapter);
        // setCurrentItem is clamped to the last page here; the listener is attached after this
        // call, so this jump records nothing.
        galleryPager.setCurrentItem(vo.getImage_url().size());
        galleryPager.addOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(int i) {

                try {

                    progressText2.setText("" + (i + 1) + "/"
                            + vo.getImage_url().size());

                    if (!viewedImageIds.contains((i + 1))) {
                        viewedImageIds.add((i + 1));

                    }

                } catch (Exception e) {
                }

            }

            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // Returns to the first page without animation, with the listener now attached; page 1 is
        // already in the list, so nothing is duplicated.
        galleryPager.setCurrentItem(0, false);

        downloadsDb = LocalDataStore.getInstance()
                .getSavedDownloadLongJson(contentId);

        // The training overlay is shown while AppState reports the onboarded flag as true; the
        // "got it" button clears that flag.
        if (AppState.getInstance().isOnboarded()) {
            trainingOverlay.setVisibility(View.VISIBLE);
        }

        // Returning true consumes every touch, so the pager and buttons beneath can't be used
        // until the overlay is dismissed.
        trainingOverlay.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                return true;
            }
        });

        ClickBinder.bind(gotItButton, new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                try {

                    trainingOverlay.setVisibility(View.GONE);
                    Animation fadeOutAnimation = AnimationUtils.loadAnimation(
                            ImageGalleryActivity.this, R.anim.fade_in_stop);
                    trainingOverlay.setAnimation(fadeOutAnimation);

                    // Clearing the flag in AppState keeps the overlay from showing again on later
                    // openings while that state lasts.
                    AppState.getInstance().setOnboarded(false);

                } catch (Exception e) {
                    Utils.logException(e, "onClick", "ImageGalleryActivity");
                }

            }
        });

    }

    /**
     * Lets a child view keep a drag to itself instead of the pager taking it as a page swipe;
     * allowPagerInterception hands control back. Both do nothing before a gallery pager exists.
     */
    public static void disallowPagerInterception() {
        if (galleryPager != null) {
            galleryPager.requestDisallowInterceptTouchEvent(true);
        }
    }

    public static void allowPagerInterception() {
        if (galleryPager != null) {
            galleryPager.requestDisallowInterceptTouchEvent(false);
        }
    }

    /**
     * Builds one inflated page per GalleryImagesVO, each with a zoomable image and a caption.
     * Views are created in instantiateItem and removed in destroyItem.
     */
    @SuppressWarnings("deprecation")
    public class GalleryPagerAdapter extends PagerAdapter {
        ArrayList<GalleryImagesVO> images;
        LayoutInflater inflater;
        Context context;

        private ImageLoader imageLoader;
        int screenWidth;
        int imageHeight;

        public GalleryPagerAdapter(Context context,
                                   ArrayList<GalleryImagesVO> images) {
            this.context = context;
            this.images = images;
            imageLoader = new ImageLoader(context);

            screenWidth = getWindowManager().getDefaultDisplay().getWidth();
            // Example: a 1080 px wide display gives 1080 * 9 / 16 = 607 px (integer division), and
            // then the width drops by 30 dp scaled for density.
            imageHeight = (screenWidth * 9) / 16;
            screenWidth = screenWidth - Utils.scaleForDensity(context, 30);
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {

            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final View viewLayout = inflater.inflate(
                    R.layout.imagegallery_item, container, false);
            ImageZoomView imgDisplay = (ImageZoomView) viewLayout
                    .findViewById(R.id.image);

            // imageCaptionText is an activity field, so each page instantiated overwrites it and
            // it ends up pointing at the last page's caption.
            imageCaptionText = (TextView) viewLayout
                    .findViewById(R.id.imgDescription);

            imageCaptionText.setVisibility(View.VISIBLE);
            // Bottom padding is the bar height plus 5 dp, so the caption sits above the bars when
            // they are shown.
            imageCaptionText.setPadding(0, 0, 0,
                    (topBarHeight + Utils.scaleForDensity(context, 5)));
            final RelativeLayout imageLayout = (RelativeLayout) viewLayout
                    .findViewById(R.id.imageLayout);
            imageCaptionText.setText(images.get(position).getImage_caption());
            imageCaptionText.setTypeface(light);

            if (!images.get(position).getImage_url().equals("")
                    && !images.get(position).getImage_url()
                    .equalsIgnoreCase("NA")) {
                // The cache key is the image id, as the item's images are saved for offline use
                // (Utils.downloadGalleryImage). Images with an empty or "NA" URL are skipped and
                // keep the layout's placeholder.
                imageLoader.enqueueLoad(imgDisplay, images.get(position).getId(),
                        images.get(position).getImage_url(), 0, 0, 0, 291,
                        true, R.drawable.list_video_image_notloaded, true,
                        true, "/ListImages");
            }

            // Tapping the image toggles both bars: hidden bars are shown, and visible bars are
            // hidden.
            ClickBinder.bind(imgDisplay, new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (topBarSection.getVisibility() == View.GONE) {
                        setBarsHidden(false);
                    } else {
                        setBarsHidden(true);
                    }
                }
            });

            container.addView(viewLayout);

            ClickBinder.bind(imageLayout,
                    new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            images.get(position);
                        }
                    });

            return viewLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page view itself is the key returned by instantiateItem, so a plain identity
            // check is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            // Called when a page falls outside the offscreen limit; the view is simply removed.
            container.removeView((View) view);
        }

    }

    private void finishWithResult(boolean updatedLikesFromSideMenu) {

        // A result is set only if a like toggle happened this session; otherwise the caller gets
        // the default result.
        if (!likeStatus.equalsIgnoreCase("")) {
            sendResult(Activity.RESULT_OK);
        }

        finish();
    }

    private void sendResult(int resultCode) {

        // Reuses the launching intent as the result, adding the list position and the current like
        // count as strings.
        Intent intent = getIntent();
        intent.putExtra("listItemPos", "" + position);
        intent.putExtra("likesCount", ""
                + AppState.getInstance().getCurrentData().getLikes());
        setResult(resultCode, intent);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // PagerAdapter's default getItemPosition keeps existing pages, so this refresh doesn't
        // rebuild them. The content width is then chosen as in onCreate.
        galleryPager.getAdapter().notifyDataSetChanged();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            boolean isTablet = getResources().getBoolean(R.bool.isTablet);
            if (!isTablet) {
                contentLayout.setLayoutParams(new LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT));
            } else {
                setTabletLayout();
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            contentLayout.setLayoutParams(new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Only the top bar and the recommend bar change. Each direction acts only when the top bar is
     * in the opposite state, and the recommend bar follows the top bar.
     */
    private void setBarsHidden(boolean hidden) {

        if (topBarSection != null) {
            if (hidden) {
                if (topBarSection.getVisibility() == View.VISIBLE) {
                    topBarSection.setVisibility(View.GONE);
                    bottomRecommendSection.setVisibility(View.GONE);

                }
            } else {
                if (topBarSection.getVisibility() == View.GONE) {
                    topBarSection.setVisibility(View.VISIBLE);
                    bottomRecommendSection.setVisibility(View.VISIBLE);
                }
            }

        }

    }

    /**
     * Handles the local broadcasts registered in registerReceivers. Most replies come in a
     * "bundle" extra, and any exception, such as a missing bundle, is swallowed.
     */
    private class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals("action_update_likes_views_on_list")) {

                } else if (intent.getAction().equals(
                        "action_update_likes_views")) {

                    // Applies the server's like count along with the like state stored locally for
                    // contentId: 1 if favourited, 0 if not.
                    int likeCount = intent.getExtras().getBundle("bundle")
                            .getInt("like_count");

                    if (LocalDataStore.getInstance().isFavourite(contentId)) {
                        Utils.updateLikeCount(ImageGalleryActivity.this, contentId, 1, likeCount);
                    } else {
                        Utils.updateLikeCount(ImageGalleryActivity.this, contentId, 0, likeCount);
                    }

                } else if (intent.getAction().equals("action_delete_content")) {
                    // Posts the delete only while the static VideoPlayerScreen.deleteAllowed flag
                    // is true, then clears it, so a repeated broadcast posts once.
                    if (VideoPlayerScreen.deleteAllowed) {
                        String deleteJson = Utils.buildDeleteContentJson(ImageGalleryActivity.this, contentId);
                        Utils.postData(ImageGalleryActivity.this, "downloadContentDelete",
                                deleteJson, "ContentDownload.aspx",
                                276);

                        VideoPlayerScreen.deleteAllowed = false;
                    }

                } else if (intent.getAction().equals("action_no_delete_content")) {

                    // Posted to the main-thread handler because the icon is a view; declining the
                    // delete keeps the delete icon.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            downloadImage.setImageResource(R.drawable.delete_white);
                        }
                    });

                } else if (intent.getAction().equals("action_Delete_successfull")) {

                    // The server confirmed the delete; the cid comes from the broadcast and local
                    // cleanup follows.
                    String cidToDelete = intent.getExtras().getBundle("bundle")
                            .getString("cidToDelete");
                    deleteDownloadedContent(cidToDelete);
                } else if (intent.getAction().equals("action_Delete_unsuccessfull")) {

                    showToast(getResources()
                            .getString(R.string.Message_Content_not_deleted));
                } else if (intent.getAction().equals("action_delete_content")) {
                } else if (intent.getAction().equals(
                        "action_save_successfull")) {

                    // The order matters: the download is recorded, then onDownloadCompleted runs
                    // while savePending is still true so the saved notification shows, and only
                    // then is savePending cleared.
                    downloadStartFlag = 0;
                    downloadEndFlag = 1;

                    Bundle bundle = intent.getExtras().getBundle("bundle");
                    bundle.getString("urlToDownload");
                    bundle.getString("cidToDelete");
                    recordDownload(downloadStartFlag, downloadEndFlag);
                    onDownloadCompleted();
                    // Marks the download state for AppState's url, which loadCidInfo set to
                    // contentId.
                    LocalDataStore.getInstance().updateDownloadState(
                            AppState.getInstance().getUrl(), 1L);

                    savePending = false;
                } else if (intent.getAction().equals(
                        "action_save_unsuccessfull")) {
                    showToast(getResources().getString(
                            R.string.Message_content_not_saved));
                } else if (intent.getAction().equals(
                        "finish_all_activities_close_app")) {

                    finish();

                }

                // A separate if rather than another else-if, so it is checked for every action.
                // Only an itemPosition of -1 flips the stored bookmark back and updates the icon
                // and DataVO on the UI thread.
                if (intent.getAction().equals(
                        "action_bookmark_unsuccessful")) {
                    if (intent.getExtras().getBundle("bundle")
                            .getInt("itemPosition") == -1) {

                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                if (LocalDataStore.getInstance().isBookmarked(
                                        contentId)) {
                                    LocalDataStore.getInstance().saveBookmarked(
                                            contentId, 0);
                                    bookmarkImage
                                            .setImageResource(R.drawable.list_bookmark);
                                    vo.setBookMarked(false);

                                } else {
                                    LocalDataStore.getInstance().saveBookmarked(
                                            contentId, 1);
                                    bookmarkImage
                                            .setImageResource(R.drawable.bookmark_filled_blue);
                                    vo.setBookMarked(true);

                                }

                            }
                        });

                    }

                }

            } catch (Exception e) {
            }

        }
    }

    TextView imageCaptionText;

    /**
     * Removes the saved download and the item's data row, tells the download manager screen which
     * cid went, and resets the download icon on the main thread. fromSavedDownloads ends false, so
     * the next tap on the button saves again.
     */
    private void deleteDownloadedContent(String cid) {

        LocalDataStore.getInstance()
                .deleteSavedDownload(cid);

        LocalDataStore.getInstance().deleteEntry(cid, "data", "_cid");

        Bundle bundle = new Bundle();
        bundle.putString("cidToDelete", cid);
        Utils.sendLocalBroadcast(
                "Update_DownloadMAnager_after_delete_content", this, bundle);

        handler.post(new Runnable() {

            @Override
            public void run() {
                downloadImage
                        .setImageResource(R.drawable.downloads_white);
            }
        });

        switchReason = "switchedFromDelete";

        if (switchReason
                .equalsIgnoreCase("switchedFromDelete")) {
            fromSavedDownloads = false;
        } else {
            fromSavedDownloads = true;
        }
    }

    private void openCommentsDialog(boolean fromNotifications,
                                    String notificationType) {
        try {
            // The comments screen gets the user id, read fresh here, plus channel, counts and list
            // position. The cid falls back to AppState's url when the DataVO cid is empty.
            Intent intent = new Intent(this, CommentsDialogThemeActivity.class);
            userId = LocalDataStore.getInstance().getUserId(
                    AppState.getInstance().getDeviceId(this));
            intent.putExtra("uid", userId);

            // check if cid is present or not
            if (!vo.getCid().equals("")) {
                intent.putExtra("cid", vo.getCid());
            } else {
                intent.putExtra("cid", AppState.getInstance().getUrl());
            }

            intent.putExtra("channel_id", channelId);
            intent.putExtra("likesCount", "" + vo.getLikes());
            intent.putExtra("commentsCount", "" + vo.getComments());
            intent.putExtra("listItemPosition", "" + position);

            if (fromNotifications == true) {
                intent.putExtra("fromNotifications", true);
            } else {
                intent.putExtra("fromNotifications", false);

            }

            // Only "COMMENT_KF" and "LIKE_KF" are passed through; any other value becomes an empty
            // type.
            if (notificationType.equals("COMMENT_KF")) {
                intent.putExtra("notificationType", "COMMENT_KF");

            } else if (notificationType.equals("LIKE_KF")) {
                intent.putExtra("notificationType", "LIKE_KF");
            } else {
                intent.putExtra("notificationType", "");
            }

            // Flags depend on AppState: NEW_TASK unless a refresh is running, and MULTIPLE_TASK
            // unless an ad has been shown.
            if (!AppState.getInstance().isRefreshing()) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            if (!AppState.getInstance().isAdShown()) {
                intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            }

            startActivityForResult(intent,
                    20);

        } catch (Exception e) {

            Utils.reportError(
                    9087,
                    "Error in openCommentsDialog ImageGalleryActivity :"
                            + e.toString(), AppState.getInstance()
                            .getDeviceId(this), this, e);
        }

    }

    /**
     * Switches the button to delete and sets fromSavedDownloads to true, so the next tap asks to
     * delete. The saved notification appears only for a save started from this screen, while
     * savePending is set.
     */
    private void onDownloadCompleted() {

        downloadImage.setImageResource(R.drawable.delete_white);

        switchReason = "switchedFromDownloads";

        if (savePending) {
            NotificationHelper.sendNotification(
                    this,
                    getResources().getString(R.string.saved_title),
                    getResources().getString(R.string.saved_message),
                    11,
                    0, false, "");
        }

        if (switchReason
                .equalsIgnoreCase("switchedFromDelete")) {
            fromSavedDownloads = false;
        } else {
            fromSavedDownloads = true;
        }
    }

    private void recordDownload(long downloadStartFlag, long downloadEndFlag) {

        // Stamps the download time as "yyyy-MM-dd HH:mm:ss" before the DataVO is stored with the
        // save record, keyed by AppState's url.
        vo.setContent_downloaddate(Utils.formatDate(new Date(),
                "yyyy-MM-dd HH:mm:ss"));

        LocalDataStore.getInstance().insertSaveToDownloads(
                AppState.getInstance().getUrl(), vo,
                downloadStartFlag, downloadEndFlag);

        // Runs only when this cid has no row in video_downloading_table yet; the DataVO is also
        // saved to local data in that case.
        if (!LocalDataStore.getInstance().existsInTable(contentId,
                "video_downloading_table", "_videocid")) {

            if (!vo.getContentUrl().equals("")
                    && !vo.getContentUrl().equalsIgnoreCase("NA")
                    && vo.getType().equalsIgnoreCase("article")
                    && vo.getType().equalsIgnoreCase("embed")) {
                LocalDataStore.getInstance().insertVideoDownload(
                        vo.getCid(), "-1", "true", vo.getContentUrl());
            } else {
                // Audio and "v" types get no row here; other types that miss the first test get a
                // row with "100", "false" and no URL.
                if (vo.getType().equalsIgnoreCase("audio") || vo.getType().equalsIgnoreCase("v")) {

                } else {
                    LocalDataStore.getInstance().insertVideoDownload(
                            vo.getCid(), "100", "false", "");
                }
            }

            LocalDataStore.getInstance().saveData(vo);
        }

    }

    private String buildAccessJson() {
        // Produces
        // {"type":"galleryWatched","data":{"uid","channelid","cid","time_spent","image_seen"}}. If
        // any put throws, the catch keeps whatever was added so far.
        JSONObject request = new JSONObject();
        JSONObject data = new JSONObject();

        try {

            data.put("uid", LocalDataStore
                    .getInstance()
                    .getUserId(
                            AppState.getInstance().getDeviceId(this)));

            data.put("channelid", LocalDataStore.getInstance().
                    getChannelId(
                            AppState.getInstance().getDeviceId(this),
                            this));

            String cid = AppState.getInstance().getCurrentData().getCid();

            // The current DataVO's cid is preferred; contentId is used only when that cid is
            // empty.
            if (cid.equals("")
                    && contentId != null
                    && !contentId.equals("")) {
                cid = contentId;
            }
            data.put("cid", cid);

            // time_spent is the stored total plus the live counter; for example, 42 stored and 8
            // live give 50.
            data.put(
                    "time_spent",
                    AppState.getInstance().getCurrentData()
                            .getSlideWatchedTime()
                            + time);

            // image_seen json array
            JSONArray ids = new JSONArray();
            // Page numbers are sent as strings, so pages 1 and 3 go out as ["1","3"].
            for (int i = 0; i < viewedImageIds.size(); i++) {
                ids.put("" + String.valueOf(viewedImageIds.get(i)));
            }
            data.put("image_seen", ids);

            request.put("type", "galleryWatched");
            request.put("data", data);

        } catch (Exception e) {
        }
        return request.toString();
    }

    private void loadCidInfo() {
        try {
            SharedPreferences pref = getSharedPreferences(
                    "cidInfoPref", MODE_PRIVATE);
            // Runs from both onCreate and onResume, so contentId is replaced by the stored "cid"
            // every time the screen comes back. A missing key keeps the current value, which is
            // null on the first run from onCreate.
            contentId = pref.getString("cid", contentId);
            // -1 means the preferences hold no position, so the launch value in savedPosition is
            // used. savedPosition is then updated, so a later missing key keeps the value found
            // now.
            position = pref.getInt("position", -1);

            if (position == -1) {
                position = savedPosition;
            }

            // A missing "uid" falls back to the user id stored for this device.
            userId = pref.getString(
                    "uid",
                    LocalDataStore.getInstance().getUserId(
                            AppState.getInstance().getDeviceId(
                                    getApplicationContext())));
            // Other methods use AppState's url as the item key, including recordDownload, the
            // download-state update and the comments cid fallback.
            AppState.getInstance().setUrl(contentId);
            savedPosition = position;

        } catch (Exception e) {
        }
    }

    private void showToast(String text) {
        try {
            // One Toast is reused. The first call finds toast null, so the exception path creates
            // it, and later calls only change its text before showing it.
            toast.getView().isShown();
            toast.setText(text);
        } catch (Exception e) {
            toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        }
        toast.show();
    }
}
