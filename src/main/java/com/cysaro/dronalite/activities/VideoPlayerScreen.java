/*
 * Shows one content item, such as a video, audio clip, article or quiz, with its title,
 * description and its like, bookmark, comment, share and download controls. onCreate reads the cid
 * from the "cidInfoPref" preferences, builds the views and starts FeedTask. FeedTask's result
 * becomes contentVo and fills the screen; when the request yields nothing, a cached or downloaded
 * copy from LocalDataStore is used instead. Video streams into a full-screen VideoView, downloaded
 * files open in VideoPlayerDialog, and audio plays through a bound MediaPlayerService. Download,
 * delete, save and bookmark outcomes arrive as local broadcasts handled by ActionReceiver, and
 * contentCid plus AppState's url and current data are shared by all these paths.
 */
package com.cysaro.dronalite.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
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
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.AppUiUtils;
import com.cysaro.dronalite.Utils.DisplayControl;
import com.cysaro.dronalite.Utils.NotificationHelper;
import com.cysaro.dronalite.Utils.SyncStateHelper;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.custom.CustomVideoView;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.custom.MyCustomListView;
import com.cysaro.dronalite.custom.ReportDialog;
import com.cysaro.dronalite.custom.TapAwareRelativeLayout;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.queueTasks.DownloadQueue;
import com.cysaro.dronalite.services.JsonServices;
import com.cysaro.dronalite.services.MediaPlayerService;
import com.cysaro.dronalite.views.DownloadManagerView;
import com.cysaro.dronalite.views.VideoQualityDialog2;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.LongJsonVO;
import com.cysaro.dronalite.vo.LongJsonVODownloadsDb;
import com.icicipru.iSmartQuotes.R;

import app.callbacks.FileDownloadListener;
import app.callbacks.OnSizeChangedListener;
import app.db.EncryptedDbHelper;
import app.db.LocalDataStore;
import app.helpers.ClickBinder;
import app.storage.AppConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class VideoPlayerScreen extends AbstractAppPauseActivity implements DialogInterface.OnDismissListener,View.OnClickListener,FileDownloadListener{

	/**
	 * Created in onCreate before registerReceivers runs, because registration passes this
	 * instance; onDestroy unregisters the same object.
	 */
	private ActionReceiver actionReceiver;
	/**
	 * Static, so it is shared by every instance of this screen. onCreate sets it true, and the
	 * action_delete_content branch of ActionReceiver clears it after posting one delete request,
	 * so later delete broadcasts send nothing until a screen is created again.
	 */
	public static boolean deleteAllowed = true;
	public static boolean statusFlag;
	private RelativeLayout shareSection,bookmarkSection,commentSection,backSection;
	private RelativeLayout downloadSection,likeSection,hoursAgoSection,openWebSection,topBarSection,topBarSection1;
	private TextView hoursAgoText,commentsText,duration;
	private ImageView backIcon,downloadIcon,bookmarkIcon,likeIcon,topBarCommentIcon;
	private RelativeLayout bottomRecommendSection,youMightSection,youMightBackground;
	private TextView recommendText,progressText,audioDurationText,sourceUrlText,bufferingText,audioBufferingText, backgroundAudioText;
	private RelativeLayout videoViewContainer, audioLayout, playAudioSection1,stopAudioSection1;
	ProgressBar playerProgress;
	private TextView downloadDescText,gotItText;
	private TextView topPercentageText;
	private RelativeLayout progressLayout;
	private RelativeLayout contentLayout;
	private ProgressBar progressBar;
	private CustomVideoView videoView;
	private RelativeLayout playSection1, videolayout;
	private ImageView playIcon,newPlayIcon, descriptionEnd, youMightCloseIcon, videoFullScreen, playPause;
	private RelativeLayout videoimagelayout, progressDotsLayout, sourceSection;
	private GifImageView thumbnailProgress;
	private ImageThumbLayout videoimage;
	private TextView typeText, minsText;
	private ImageThumbLayout youMightThumb;
	private TextView youMightTitle,youMightText;
	private MyCustomListView listContent;
	private EditText title;
	private SeekBar audioSeekbar;
	private TextView description,viewOnWebText;
	private WebView descriptionWebview;
	private TapAwareRelativeLayout tabAwareRelativeLayout;
	private RelativeLayout  bottomBarButtonSection;
	private Dialog filterDialog;
	private ImageThumbLayout logo;
	private RelativeLayout viewOnWebSection;
	private RelativeLayout gotItLayout;
	private RelativeLayout trainingOverlay;
	private View viewOnWebDummy;
	/**
	 * Most recent download percentage, read from LocalDataStore or received in a progress
	 * broadcast. showDownloadProgress treats -1 separately and shows queue or initializing text
	 * instead of a percentage.
	 */
	private int downloadPercent;
	/**
	 * Start and end values handed to insertSaveToDownloads; both save paths set them to 0 and 1
	 * just before the insert.
	 */
	private long downloadEnd=0;
	private long downloadStart=0;
	private final long fullScreenIconDelay = 3000;
	MediaController mediaController;
	Toast toast;
	SharedPreferences pauseResumePrefs;
	SharedPreferences cellularPrefs;
	private int topBarHeight;
	private String userName;
	/**
	 * List position of the item, loaded from "cidInfoPref" with -1 when absent. It travels in
	 * results, broadcasts and launched intents, and onCreate only broadcasts load_specific_cid
	 * when it is not -1.
	 */
	private int position = -1;
	private int upPosition = -1;
	/**
	 * Milliseconds reached when the video was last paused; positionPoller compares the live
	 * position against it to decide when playback has really moved.
	 */
	private int savedPlaybackTime = 0;
	/**
	 * Cid of the shown item. It starts empty, is filled by loadCidPreferences and is replaced by
	 * the loaded item's cid in loadContentFromData; most LocalDataStore lookups and server
	 * requests are keyed on it.
	 */
	private String contentCid="";
	private String userId;
	private boolean fromSearch;

	/**
	 * Refreshed from cellularPrefs on each download tap. False sends the tap down the branch that
	 * checks storage permission, true down the branch that checks connectivity first.
	 */
	private boolean cellularAllowed;

	// Initialize an empty content data VO - self and upNext
	public DataVO contentVo = new DataVO();
	/**
	 * Next item for the card at the bottom; UpNextTask replaces it with the parsed server content
	 * and setUpNextItem copies its fields into the card.
	 */
	public DataVO upNextVo = new DataVO();
	/**
	 * Item produced by FeedTask or by loadDataFromDb. loadContentFromData moves it into contentVo,
	 * and onPostExecute checks its cid to decide whether usable data came back.
	 */
	DataVO contentData;

	/**
	 * Created with the activity on the main thread, so runnables posted from ActionReceiver and
	 * the audio progress loop run on the UI thread; onDestroy drops every pending callback.
	 */
	private Handler handler=new  Handler();

	FeedTask feedTask;
	private LongJsonVODownloadsDb downloadsDb;
	/**
	 * Read from preferences; COMMENT_KF or LIKE_KF makes onCreate open the comments screen right
	 * after starting FeedTask.
	 */
	private String notificationType="";
	/**
	 * Empty until the like button is toggled, then "incremented" or "decremented"; any non-empty
	 * value makes closeActivity set RESULT_OK with the like count.
	 */
	private String likeChangeState="";
	private String upCid;
	private String upThum;
	private String upTitle;

	/**
	 * Cleared when the next-item card is closed or when the next item's title is empty or "null".
	 */
	private boolean upNxt=true;
	/**
	 * Source most recently handed to playAudioSource; while it is non-null and the service runs,
	 * the audio play button only toggles the existing playback.
	 */
	private  String audioUrl=null;
	/**
	 * True between onServiceConnected and unbindMediaService or onServiceDisconnected. It guards
	 * unbindService, which must not be called for a connection that is not bound.
	 */
	private boolean serviceBound = false;
	/**
	 * fromCache is set when a cached or saved copy exists locally, and fromDownloads when the item
	 * is in the saved downloads table. Both suppress FeedTask's offline and timeout notifications
	 * and let onPostExecute fall back to loadDataFromDb.
	 */
	private boolean fromCache = false;
	private boolean fromDownloads = false;
	/**
	 * False makes playContent show the video or audio choice first and then sets it true, so a
	 * later call binds straight to the running service. A pending saved playback sets it before
	 * playContent, which skips the choice only when the service is already running.
	 */
	private boolean autoPlay = false;
	private AppVO appConfig;
	private boolean cascadeQuiz;
	/**
	 * Stream address returned by StreamUrlTask; once set it is reused, so later video plays start
	 * streaming without another request.
	 */
	private String streamUrl = "";
	/**
	 * Filled by setupVideoSize: videoHeight is the computed thumbnail height and bottomOffset the
	 * display height left below it.
	 */
	int bottomOffset = 0;
	int videoHeight = 0;
	/**
	 * Default-preferences key for the paused video position in milliseconds, written by
	 * showBugFeedbackDialog and read back in onResume.
	 */
	private String playbackPositionKey = "currpos";

	Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
		}
	};

	/**
	 * Startup order matters. The launch extra is written into preferences before
	 * loadCidPreferences reads them, and the layout and views exist before FeedTask starts. Any
	 * exception sends an error report, shows a toast and closes the screen.
	 */
	@Override
	public void onCreate(Bundle paramBundle)
	{
		// Taken before super.onCreate; only its extras are used, to pick up a cid passed in, such
		// as the one the intent built by showMediaNotification carries.
		Intent contentIntent = this.getIntent();
		super.onCreate(paramBundle);
		EncryptedDbHelper.getInstance(this);
		Utils.fillMetaVoIfEmpty();
		AppUiUtils.applyStatusBarColor(this);
		try
		{
			// The receiver must exist before registerReceivers registers it. requestHelper is
			// created next because FeedTask and the access-logging calls use it.
			actionReceiver = new ActionReceiver();
			this.registerReceivers();
			requestHelper = new JsonServices(this);
			if (contentIntent != null && contentIntent.getExtras() != null)
			{
				Bundle bundle = contentIntent.getExtras();
				// A cid passed in this extra is saved into "cidInfoPref" and AppState, so the
				// loadCidPreferences call below reads it back as the current item. position is
				// still -1 here because preferences have not been loaded yet.
				if(contentIntent.hasExtra("activitytolaunch"))
				{
					String latestCid = bundle.getString("activitytolaunch");
					AppState.getInstance().setUrl(latestCid);
					Utils.saveSearchPreferences(this,this.getSharedPreferences("cidInfoPref", Context.MODE_PRIVATE),latestCid,"",position,null);
				}
			}
			loadCidPreferences();

			// When no cid is available the else branch gives up: it asks the list to reload the
			// item at position, if known, shows an error toast and finishes.
			if (contentCid != null )
			{
				// Image galleries ("ig") switch to a no-display theme, which has to be set before
				// setContentView to take effect.
				if(AppState.getInstance().getCurrentData().getType().equalsIgnoreCase("ig"))
				{
					this.setTheme(android.R.style.Theme_NoDisplay);
				}

				setContentView(R.layout.video_player_screen);
				appConfig = AppState.getInstance().getMeta().getApplicationVO();
				// Phones are locked to portrait; tablets are left unlocked here and adjust their
				// layout in onConfigurationChanged.
				if(!this.getResources().getBoolean(R.bool.isTablet))
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				initViews();
				// The download overlay starts hidden; checkDownloadStatus in onResume shows it
				// when a download row exists.
				progressLayout.setVisibility(View.GONE);
				topBarProgressText.setVisibility(View.GONE);
				channelId = LocalDataStore.getInstance().getChannelId(AppState.getInstance().getDeviceId(getApplicationContext()),getApplicationContext());
				Utils.logWithLevel("d", "channelId =", "=="+channelId);
				Utils.logWithLevel("d", "saved cid =", "=="+contentCid);

				contentData = new DataVO();

				// A saved download for this cid marks the item as available from the downloads
				// table, and a downloading row also turns the download button into a delete icon.
				downloadsDb = LocalDataStore.getInstance().getSavedDownloadLongJson(contentCid);
				if (downloadsDb.getCidFromDB().equalsIgnoreCase(contentCid) && downloadsDb!= null ) {
					Utils.logWithLevel("d", "old item", "showing from downloads table");
					fromCache = true;
					fromDownloads = true;
					if(LocalDataStore.getInstance().existsInTable(contentCid, "video_downloading_table","_videocid"))
					{
						if(appConfig.getHeaderStyle().equalsIgnoreCase("DARK"))
						{
							downloadIcon.setImageResource(R.drawable.delete_white);
						}
						else
						{
							downloadIcon.setImageResource(R.drawable.delete);
						}
					}

				}else {
					// Without a saved download, a temporary cached copy still allows offline
					// display but leaves fromDownloads false.
					LongJsonVO cachedLongJson = LocalDataStore.getInstance().getTempLongJson(contentCid);
					if (cachedLongJson.getCidFromDB().equalsIgnoreCase(contentCid) && cachedLongJson != null) {
						Utils.logWithLevel("d", "old item", "showing from cached data");
						fromCache = true;
					}

				}

				// Runs on the thread pool executor, so it does not wait behind other AsyncTasks on
				// the default serial executor.
				feedTask = new FeedTask();
				feedTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				// Launches from comment or like notifications go straight to the comments screen
				// in the matching mode.
				if(notificationType.equalsIgnoreCase("COMMENT_KF"))
				{
					openComments(true,"COMMENT_KF");
				}
				else if(notificationType.equalsIgnoreCase("LIKE_KF"))
				{
					openComments(true,"LIKE_KF");
				}
			}
			else // When there is no cid. So InValidating
			{
				if(position != -1)
				{
					Bundle localbundle = new Bundle();
					localbundle.putInt("itemPosition", position);
					Utils.sendLocalBroadcast("load_specific_cid",this,localbundle);
				}
				Toast.makeText(VideoPlayerScreen.this, getResources().getString(R.string.went_wrong_try_again), Toast.LENGTH_LONG).show();
				finish();
			}

			// Resets the stored playback position to 0, so this screen does not resume from a
			// position saved for an earlier video.
			showBugFeedbackDialog(0);

			// When no saved playback is pending and the media service already runs, the screen
			// binds to it so mediaConnection can show the audio controls for this cid.
			if(AppState.getInstance().isSaved() == false){
				if (Utils.isServiceRunning(this,MediaPlayerService.class.getName())) {
					bindMediaService();
				}
			}
			deleteAllowed = true;
		}
		catch(Exception e)
		{
			Utils.logException(e, "", "");
			Toast.makeText(VideoPlayerScreen.this, getResources().getString(R.string.went_wrong_try_again), Toast.LENGTH_LONG).show();
			Utils.reportError(9087 , "Error in VideoPlayerScreen :"+e.toString() , AppState.getInstance().getDeviceId(this), this, e);
			finish();
		}
	}

	/**
	 * Looks up the views, applies fonts and header colours, sizes the buttons from the top bar
	 * height, binds clicks to onClick, and installs the touch, scroll and size listeners that hide
	 * and show the bottom bar and the full-screen icon. appConfig must already be set, because the
	 * header colour and style and the download and social flags are read from it.
	 */
	private void initViews()
	{
		// Fonts
		Typeface titleFont = Typeface.createFromAsset(getAssets(),"robotocondensedbold.ttf");
		Typeface.createFromAsset(getAssets(),"roboto_condensed_light.ttf");
		Typeface descriptionFont = Typeface.createFromAsset(getAssets(),"roboto_light.ttf");
		Typeface.createFromAsset(getAssets(),"roboto_thin.ttf");
		Typeface regularFont = Typeface.createFromAsset(getAssets(),"roboto_regular.ttf");
		topBarSection = (RelativeLayout) findViewById(R.id.topBarSection);
		topBarSection1 = (RelativeLayout) findViewById(R.id.topBar);
		backSection = (RelativeLayout) findViewById(R.id.backSection);
		logo = (ImageThumbLayout) findViewById(R.id.logo);
		youMightThumb = (ImageThumbLayout) findViewById(R.id.youMightImg);
		downloadSection = (RelativeLayout) findViewById(R.id.inside_downloadSection);
		downloadIcon = (ImageView) findViewById(R.id.inside_download);
		shareSection = (RelativeLayout) findViewById(R.id.share_downloadSection);
		openWebSection = (RelativeLayout) findViewById(R.id.open_in_web_section);
		bookmarkSection = (RelativeLayout) findViewById(R.id.btn_Inside_BookmarkSection);
		bookmarkIcon = (ImageView) findViewById(R.id.imgBookmark);
		likeSection = (RelativeLayout) findViewById(R.id.worth_itSection);
		likeIcon = (ImageView) findViewById(R.id.imgLike);
		commentSection = (RelativeLayout) findViewById(R.id.topbarCommentSection);

		hoursAgoSection = (RelativeLayout) findViewById(R.id.hoursAgoSection);
		commentsText = (TextView) findViewById(R.id.txtComments);
		hoursAgoText = (TextView) findViewById(R.id.hoursAgo);
		progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		topPercentageText = (TextView) findViewById(R.id.txtProgressPercentage);
		topBarProgressText = (TextView) findViewById(R.id.txtTopbarProgressPercentage);
		videolayout = (RelativeLayout) findViewById(R.id.videolayout);
		videoimagelayout = (RelativeLayout) findViewById(R.id.videoimageLayout);
		videoimage = (ImageThumbLayout) findViewById(R.id.videoimage);
		sourceSection = (RelativeLayout) findViewById(R.id.srcUrlSection);
		sourceUrlText = (TextView) findViewById(R.id.srcUrl);
		youMightTitle = (TextView) findViewById(R.id.txtYouMightLikeTitle);
		youMightText = (TextView) findViewById(R.id.txtYouMightLikeText);
		playSection1 = (RelativeLayout) findViewById(R.id.playButtonSection);
		playIcon = (ImageView) findViewById(R.id.play);
		duration = (TextView) findViewById(R.id.duration);
		listContent = (MyCustomListView) findViewById(R.id.scv);
		title = (EditText) findViewById(R.id.title);
		description = (TextView) findViewById(R.id.description);
		descriptionWebview = (WebView) findViewById(R.id.descriptionWebview);
		tabAwareRelativeLayout = (TapAwareRelativeLayout) findViewById(R.id.tabAwareRelativeLayout);
		youMightBackground = (RelativeLayout) findViewById(R.id.youMightBackground);
		viewOnWebSection = (RelativeLayout) findViewById(R.id.viewOnWebSection);
		viewOnWebText = (TextView) findViewById(R.id.txt_view_on_web);
		descriptionEnd = (ImageView) findViewById(R.id.descriptionEndPoint);
		youMightCloseIcon = (ImageView) findViewById(R.id.imgYouMightClose);

		backIcon = (ImageView) findViewById(R.id.back);
		topBarCommentIcon = (ImageView) findViewById(R.id.topBarCommentBackground);
		bottomBarButtonSection = (RelativeLayout) findViewById(R.id.bottomBarButtonSection);
		bottomRecommendSection = (RelativeLayout) findViewById(R.id.bottomRecommendSection);
		youMightSection = (RelativeLayout) findViewById(R.id.youMightBeInterestedSection);
		recommendText = (TextView) findViewById(R.id.recommend);
		typeText = (TextView) findViewById(R.id.txtType);
		minsText = (TextView) findViewById(R.id.txtMins);
		trainingOverlay = (RelativeLayout) findViewById(R.id.overlayTrainingScreen);
		gotItLayout = (RelativeLayout) findViewById(R.id.btnGotIt);
		videoFullScreen = (ImageView) findViewById(R.id.videoFullScreen);


		backgroundAudioText = (TextView) findViewById(R.id.txtAudiobeingPlayedInBackground);
		videoView = (CustomVideoView) findViewById(R.id.videoView);
		videoViewContainer = (RelativeLayout) findViewById(R.id.videoViewContainer);
		playPause = (ImageView)findViewById(R.id.playPause);
		thumbnailProgress = (GifImageView) findViewById(R.id.vsn_thumbnailprogress);
		playerProgress = (ProgressBar) findViewById(R.id.progressBarContent);
		progressDotsLayout = (RelativeLayout) findViewById(R.id.vsn_progressDots_lay);
		bufferingText = (TextView) findViewById(R.id.buffering);
		audioBufferingText = (TextView) findViewById(R.id.audioBuffering);
		viewOnWebDummy = findViewById(R.id.bottombarimage);
		audioLayout = (RelativeLayout) findViewById(R.id.audiolayout);
		playAudioSection1 = (RelativeLayout) findViewById(R.id.playAudioButtonSection);
		stopAudioSection1 = (RelativeLayout) findViewById(R.id.stopAudioButtonSection);
		newPlayIcon = (ImageView) findViewById(R.id.newPlayAudio);

		//audioSection
		progressText = (TextView) findViewById(R.id.progressText);
		audioDurationText = (TextView) findViewById(R.id.audioDuration);
		audioSeekbar = (SeekBar) findViewById(R.id.audioSeekbar);
		downloadDescText = (TextView) findViewById(R.id.txtMyDownloadDescription);
		gotItText = (TextView) findViewById(R.id.txtGotIt);
		contentLayout = (RelativeLayout) findViewById(R.id.content_layout);

		downloadDescText.setTypeface(descriptionFont);
		topBarProgressText.setTypeface(titleFont);
		gotItText.setTypeface(regularFont);

		// The top bar's layout height drives the sizing. Both video areas get it as a top margin
		// so they sit below the bar, and each top-bar button is made that wide, so a 56 px bar
		// gives 56 px square buttons and a 112 px bottom bar.
		topBarHeight = topBarSection.getLayoutParams().height;
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videolayout.getLayoutParams();
		layoutParams.setMargins(0, topBarHeight, 0, 0);
		videolayout.setLayoutParams(layoutParams);
		
		RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) videoViewContainer.getLayoutParams();
		layoutParams1.setMargins(0, topBarHeight, 0, 0);
		videoViewContainer.setLayoutParams(layoutParams1);
	
		// Portrait uses a content layout that matches its parent; landscape fixes its width to the
		// display width through setLandscapeLayout.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			setLandscapeLayout();
		}
		else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		
		}

		// The colour is applied only when it is set and not the text "null". It is stored without
		// the hash, so a value of FF0000 becomes "#FF0000" for Color.parseColor.
		if(appConfig.getHeaderColor().equals("")||appConfig.getHeaderColor().equalsIgnoreCase("null")||appConfig.getHeaderColor() == null)
		{}
		else
		{
			topBarSection1.setBackgroundColor(Color.parseColor("#"+appConfig.getHeaderColor()));
		}
		// DARK headers swap the top-bar icons and texts to white variants; other styles keep the
		// layout's icons and only tint the progress text grey.
		if(appConfig.getHeaderStyle().equalsIgnoreCase("DARK"))
		{
			backIcon.setImageResource(R.drawable.app_back_icon_white);
			topBarCommentIcon.setImageResource(R.drawable.comment_white);
			likeIcon.setImageResource(R.drawable.like_white);
			bookmarkIcon.setImageResource(R.drawable.bookmark_white);
			downloadIcon.setImageResource(R.drawable.download_white);
			commentsText.setTextColor(getResources().getColor(R.color.white));
			hoursAgoText.setTextColor(getResources().getColor(R.color.white));
			topBarProgressText.setTextColor(getResources().getColor(R.color.white));
		}
		else
		{
			topBarProgressText.setTextColor(getResources().getColor(R.color.dgray));
		}

		// Resizing the buttons
		backSection.getLayoutParams().width = topBarHeight;
		backSection.setBackgroundResource(R.drawable.button_pressed);
		downloadSection.getLayoutParams().width = topBarHeight;
		downloadSection.setBackgroundResource(R.drawable.button_pressed);
		shareSection.getLayoutParams().width = topBarHeight;
		shareSection.setBackgroundResource(R.drawable.button_pressed);
		viewOnWebSection.getLayoutParams().height = topBarHeight;
		viewOnWebSection.setBackgroundResource(R.drawable.view_on_web_pressed);
		openWebSection.getLayoutParams().width = topBarHeight;
		openWebSection.setBackgroundResource(R.drawable.button_pressed);
		commentSection.getLayoutParams().width = topBarHeight;
		commentSection.setBackgroundResource(R.drawable.button_pressed);
		// The time-ago label acts as a comments button only when social features are allowed;
		// onClick sends hoursAgoSection and topbarCommentSection to the same comments call.
		if(appConfig.isAllowSocial())
		{
			ClickBinder.bind(hoursAgoSection, this);
			hoursAgoSection.setBackgroundResource(R.drawable.button_pressed);
		}

		likeSection.getLayoutParams().width = topBarHeight;
		likeSection.setBackgroundResource(R.drawable.button_pressed);
		bookmarkSection.getLayoutParams().width = topBarHeight;
		bookmarkSection.setBackgroundResource(R.drawable.button_pressed);
		bottomBarButtonSection.getLayoutParams().height = 2*topBarHeight;
		bottomRecommendSection.getLayoutParams().height = topBarHeight;
		youMightSection.getLayoutParams().height = topBarHeight;
		youMightBackground.getLayoutParams().width = topBarHeight;

		float screenPixelDensity = this.getResources().getDisplayMetrics().density;
		float totalItems=AppState.getInstance().getTotalItems();
		duration.setTextSize(TypedValue.COMPLEX_UNIT_PX, totalItems);
		
		title.setTypeface(titleFont);
		duration.setTypeface(descriptionFont);
		description.setTypeface(descriptionFont);
		commentsText.setTypeface(descriptionFont);
		hoursAgoText.setTypeface(descriptionFont);
		recommendText.setTypeface(titleFont);
		viewOnWebText.setTypeface(descriptionFont);
		sourceUrlText.setTypeface(descriptionFont);
		youMightText.setTypeface(titleFont);
		youMightTitle.setTypeface(titleFont);
		bufferingText.setTypeface(descriptionFont);
		backgroundAudioText.setTypeface(descriptionFont);
		typeText.setTypeface(titleFont);
		minsText.setTypeface(regularFont);

		// Each of these views routes into this activity's onClick, which dispatches on the view
		// id.
		ClickBinder.bind(playSection1, this);
		ClickBinder.bind(playAudioSection1, this);
		ClickBinder.bind(stopAudioSection1, this);
		ClickBinder.bind(backSection, this);
		ClickBinder.bind(downloadSection, this);
		ClickBinder.bind(shareSection, this);
		ClickBinder.bind(viewOnWebSection, this);
		ClickBinder.bind(bookmarkSection, this);
		ClickBinder.bind(likeSection, this);
		ClickBinder.bind(openWebSection, this);
		ClickBinder.bind(commentSection, this);
		ClickBinder.bind(bottomRecommendSection, this);
		ClickBinder.bind(youMightCloseIcon, this);
		ClickBinder.bind(youMightSection, this);
		ClickBinder.bind(videoFullScreen, this);
		ClickBinder.bind(playPause, this);

		// Drags on the content list hide or show the bottom bar through BottomBarScrollListener.
		BottomBarScrollListener bottomBarListener = new BottomBarScrollListener(this);
		listContent.setOnTouchListener(bottomBarListener);

		// Download and social controls follow the application configuration; with social off,
		// comments, likes, bookmarks and recommending are hidden.
		if(appConfig.isAllowDownload()==true){
			downloadSection.setVisibility(View.VISIBLE);
		}else{
			downloadSection.setVisibility(View.GONE);
		}

		if(appConfig.isAllowSocial()==false){
			commentSection.setVisibility(View.GONE);
			likeSection.setVisibility(View.GONE);
			bookmarkSection.setVisibility(View.GONE);
			bottomRecommendSection.setVisibility(View.GONE);
		}else{
			commentSection.setVisibility(View.VISIBLE);
			likeSection.setVisibility(View.VISIBLE);
			bookmarkSection.setVisibility(View.VISIBLE);
			bottomRecommendSection.setVisibility(View.VISIBLE);
		}

		
		// Tapping the title, the description or the tap-aware layout toggles the bottom bar.
		ClickBinder.bind(title, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleBottomBar();
			}
		});
		
		ClickBinder.bind(description, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleBottomBar();
			}
		});
	
		ClickBinder.bind(tabAwareRelativeLayout, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleBottomBar();
			}
		});

		// While the bottom bar is not visible, a size change of the list calls toggleBottomBar
		// when the end-of-description marker is on screen, and again when the title is visible and
		// the height has shrunk.
		OnSizeChangedListener changeListener=new OnSizeChangedListener() {
			@Override
			public void onSizeChanged( int w, int h, int oldw, int oldh) {

				Rect titleRect=new Rect();

				if(bottomBarButtonSection.getVisibility() != View.VISIBLE){
					if(descriptionEnd.getLocalVisibleRect(titleRect)==true ){
						toggleBottomBar();
					}
					if(title.getLocalVisibleRect(titleRect) == true && h < oldh){
						toggleBottomBar();
					}
				}
			}
		};

		listContent.setScrollListener(changeListener);

		//Setting logo image
		Glide.with(this).
		load(AppState.getInstance().getMeta().getApplicationVO().getTopBarIcon()).
		placeholder(R.drawable.topbar_logo).
		into(logo);

		// The training overlay appears when AppState reports the onboarded flag; its Got it button
		// hides it and clears that flag.
		if(AppState.getInstance().isOnboarded()){
			trainingOverlay.setVisibility(View.VISIBLE);
		}

		// Returning true consumes every touch, so nothing behind the overlay reacts while it is
		// up.
		trainingOverlay.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		ClickBinder.bind(gotItLayout, new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				try{
					trainingOverlay.setVisibility(View.GONE);
					Animation animation = AnimationUtils.loadAnimation(VideoPlayerScreen.this, R.anim.fade_in_stop);
					trainingOverlay.setAnimation(animation);
					AppState.getInstance().setOnboarded(false);
				}catch(Exception e){
				}
			}
		});

		// Consumes touches on the audio panel, so they do not reach the views underneath.
		audioLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// The full-screen icon is shown on entry and hidden 3000 ms later.
		videoFullScreen.setVisibility(View.VISIBLE);

		new Handler().postDelayed(new Runnable(){
			public void run() {
				videoFullScreen.setVisibility(View.GONE);
			}
		}, 3000);

		// Each touch on the video shows the icon again and schedules another hide 3000 ms later,
		// while an earlier pending hide may still run first. Returning false leaves the event to
		// the VideoView, so its media controller still responds.
		videoView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				videoFullScreen.setVisibility(View.VISIBLE);

				new Handler().postDelayed(new Runnable(){
					public void run() {
						videoFullScreen.setVisibility(View.GONE);
					}
				}, 3000);

				return false;
			}
		});
	}

	/**
	 * Used in landscape so the content layout spans exactly the display width instead of matching
	 * its parent.
	 */
	private void setLandscapeLayout()
	{
		int displayWidth = getWindowManager().getDefaultDisplay().getWidth();

		contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(displayWidth, RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * LocalDataStore decides the like and bookmark state. The icons follow it, using white or
	 * default unfilled variants according to the header style, and contentVo's flags are
	 * overwritten to match.
	 */
	private void refreshLikeBookmarkIcons()
	{
		if(LocalDataStore.getInstance().isFavourite(contentVo.getCid()) == true)
		{
			Utils.logWithLevel("d", "inside set values", "is data vo fav="+contentVo.isFav());
			likeIcon.setImageResource(R.drawable.like_filled_red);
			contentVo.setFav(true);
		}
		else
		{
			Utils.logWithLevel("d", "inside set values", "is data vo fav="+contentVo.isFav());

			if(appConfig.getHeaderStyle().equalsIgnoreCase("DARK"))
			{
				likeIcon.setImageResource(R.drawable.like_white);
			}
			else
			{
				likeIcon.setImageResource(R.drawable.detail_likes);
			}
			contentVo.setFav(false);
		}

		//Setting Bookmark Icon
		if(LocalDataStore.getInstance().isBookmarked(contentVo.getCid())){
			bookmarkIcon.setImageResource(R.drawable.bookmark_filled_blue);
			contentVo.setBookMarked(true);
		}
		else
		{
			if(appConfig.getHeaderStyle().equalsIgnoreCase("DARK"))
			{
				bookmarkIcon.setImageResource(R.drawable.bookmark_white);
			}
			else
			{
				bookmarkIcon.setImageResource(R.drawable.list_bookmark);
			}
			contentVo.setBookMarked(false);
		}
	}

	/**
	 * Checks LocalDataStore.isVideoDownloading for contentCid; the download tap uses it to choose
	 * the pause message, and startDownload does nothing while it is true.
	 */
	public boolean onLoadFailed() 
	{
		// Return true if content is being downloaded
		if(LocalDataStore.getInstance().isVideoDownloading(contentCid))
		{
			return true;
		}
		return false;
	}

	/**
	 * Checks isVideoDownloadIncomplete for contentCid. The download tap tests it before
	 * onLoadFailed, so an item for which both hold gets the resume message.
	 */
	public boolean onLoadStarted()
	{
		// Return true if content is partially downloaded
		if(LocalDataStore.getInstance().isVideoDownloadIncomplete(contentCid))
		{
			return true;
		}
		else
			return false;
	}


	/**
	 * Saves the playback position only while the video view is showing. The description WebView's
	 * timers are paused after super.onPause and resumed in onResume.
	 */
	@Override
	public void onPause() 
	{
		if(videoView.getVisibility() == View.VISIBLE)
		{
			pausePlayback();
		}


		Utils.sendTimeSpentOnScreenSleep(this);
		super.onPause();

		if(descriptionWebview != null)
		{
			descriptionWebview.pauseTimers();
		}
	}

	/**
	 * Writes position, uid and the search flag to the default preferences, which are separate from
	 * the "cidInfoPref" file that loadCidPreferences reads; called from onStop.
	 */
	private void savePrefs() 
	{
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit=sharedPreferences.edit();
		edit.putInt("position", position);
		edit.putString("uid", userId);
		edit.putBoolean("search", this.fromSearch);
		edit.apply();
	}

	/**
	 * A new intent is handled by finishing all activities, this one included, and starting the
	 * intent again, so a fresh instance goes through onCreate and reads the new cid.
	 */
	@Override
	protected void onNewIntent(Intent intent) 
	{
		Utils.finishAllActivities(this);
		finish();
		startActivity(intent);
		super.onNewIntent(intent);
	}

	/**
	 * Sets the download overlay for contentCid. With a downloading row below 100 percent, an
	 * online and active download shows live progress, through the timer path when the sync helper
	 * reports the cid queued or synced; any other case is drawn as paused. A percentage of 0 or -1
	 * then forces the overlay to read 0%. Without such a row, or at 100 percent, the overlay is
	 * hidden and the download icon returns.
	 */
	private void checkDownloadStatus()
	{
		try {
			int downloadPercentage = LocalDataStore.getInstance().getDownloadPercentage(contentCid);
			
			if(LocalDataStore.getInstance().existsInTable(contentCid, "video_downloading_table","_videocid") && downloadPercentage!=100)
			{
				if(Utils.isNetworkAvailable(this) && LocalDataStore.getInstance().isVideoDownloading(contentCid))
				{
					if(SyncStateHelper.isQueued(contentCid) || SyncStateHelper.isSynced(contentCid) )
					{
						onLoadCompleteDownloadTimer();
					}
					else
					{
						showDownloadProgress(false);
					}
				}
				else 
				{
					showDownloadProgress(true);
				}

				if(progressLayout!=null)
				{
					if(downloadPercentage==0 || downloadPercentage==-1){
						progressLayout.setVisibility(View.VISIBLE);
						topBarProgressText.setVisibility(View.VISIBLE);
						topBarProgressText.setText("0%");
						downloadIcon.setVisibility(View.GONE);
					}
				}
			}
			else if(progressLayout!=null)
			{
				progressLayout.setVisibility(View.GONE);
				topBarProgressText.setVisibility(View.GONE);
				downloadIcon.setVisibility(View.VISIBLE);
			}


		} catch (Exception e) {
			Utils.logException(e, "checkCurrentDownloadingStatus", VideoPlayerScreen.class.getSimpleName());
		}

	}

	/**
	 * Leaves full-screen video: hides the controller, releases a playing video, drops the
	 * controller, restores the normal layout and clears the window's full-screen flag. Phones are
	 * locked back to portrait; tablets re-apply the layout for their current orientation. Any
	 * exception is swallowed.
	 */
	private void exitFullScreen(){
		try{
			if(mediaController != null && mediaController.getVisibility() == View.VISIBLE)
				mediaController.hide();

			if(videoView.isPlaying())
				videoView.release();

			mediaController = null;

			if(!this.getResources().getBoolean(R.bool.isTablet))
			{
				this. setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			else if(this.getResources().getBoolean(R.bool.isTablet))
			{
				if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				{
					setLandscapeLayout();
				}
				else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
				{
					contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

				}
			}

			videoViewContainer.setVisibility(View.GONE);	
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

			videoView.setVisibility(View.GONE);
			topBarSection.setVisibility(View.VISIBLE);
			bottomBarButtonSection.setVisibility(View.VISIBLE);
			videolayout.setVisibility(View.VISIBLE);
			listContent.setVisibility(View.VISIBLE);
		}
		catch(Exception localException){

		}
	}


	/**
	 * The negative top-bar-height margin cancels the margin initViews added, so the video
	 * container starts at the top once the top bar is gone. Orientation is unlocked while in full
	 * screen, and exitFullScreen locks phones back to portrait.
	 */
	private void enterFullScreen(){
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoViewContainer.getLayoutParams();
		layoutParams.setMargins(0, -topBarHeight, 0, 0);
		videoViewContainer.setLayoutParams(layoutParams);

		topBarSection.setVisibility(View.GONE);
		bottomBarButtonSection.setVisibility(View.GONE);
		videolayout.setVisibility(View.GONE);
		listContent.setVisibility(View.GONE);
		videoViewContainer.setVisibility(View.VISIBLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Handles every click bound to this activity in initViews, dispatching on the view id.
	 */
	@Override
	public void onClick(View paramView)
	{
		switch (paramView.getId())
		{
		case R.id.topbarCommentSection:
		case R.id.hoursAgoSection:

			openComments(false,"");
			break;

		// The download button first reads the download-on-cellular preference. When it is off,
		// items already in downloads get a resume, pause or delete notification depending on the
		// stored download state, and new items need storage permission before startDownload. When
		// it is on, the same choices first require a network connection.
		case R.id.inside_downloadSection:
			cellularAllowed = Utils.getDownloadOnCellular(getApplicationContext(),cellularPrefs);
			if(cellularAllowed==false)
			{
				if(fromDownloads == true)
				{
					if(onLoadStarted())
					{
						NotificationHelper.sendNotification(this.getApplicationContext(), getResources().getString(R.string.download), getResources().getString(R.string.downloading_resume_message), 182, 0, false,contentCid );
					}
					else if(onLoadFailed())
					{
						NotificationHelper.sendNotification(this.getApplicationContext(), getResources().getString(R.string.download), getResources().getString(R.string.downloading_pause_message), 181, 0, false,contentCid );
					}
					else
					{
						NotificationHelper.sendNotification(this.getApplicationContext(), getResources().getString(R.string.delete_title), getResources().getString(R.string.delete_message), 177, 0, false,contentCid );
					}
				}
				else
				{
					if (Utils.hasStoragePermission(this)) 
					{
						try{
							startDownload();
						}
						catch(Exception e)
						{
							Toast.makeText(VideoPlayerScreen.this, getResources().getString(R.string.error_while_saving), Toast.LENGTH_LONG).show();
						}
					}
					else
					{
						NotificationHelper.sendNotification(this.getApplicationContext(), getResources().getString(R.string.msgbox_title_Info), getResources().getString(R.string.go_to_settings_message), 179, 0, false,"" );
					}
				}
			}
			else
			{
				if(Utils.isNetworkAvailable(VideoPlayerScreen.this))
				{
					if(fromDownloads == true)
					{
						if(onLoadStarted())
						{
							NotificationHelper.sendNotification(this.getApplicationContext(), getResources().getString(R.string.download), getResources().getString(R.string.downloading_resume_message), 182, 0, false,contentCid );
						}
						else if(onLoadFailed())
						{
							NotificationHelper.sendNotification(this.getApplicationContext(), getResources().getString(R.string.download), getResources().getString(R.string.downloading_pause_message), 181, 0, false,contentCid );
						}
						else
						{
							NotificationHelper.sendNotification(this.getApplicationContext(), getResources().getString(R.string.delete_title), getResources().getString(R.string.delete_message), 177, 0, false,contentCid );
						}
					}
					else
					{
						try{
							startDownload();
						}
						catch(Exception e)
						{
							Toast.makeText(VideoPlayerScreen.this, getResources().getString(R.string.error_while_saving), Toast.LENGTH_LONG).show();
						}
					}
				}
				else
				{
					Toast.makeText(VideoPlayerScreen.this, getResources().getString(R.string.internet_not_connected), Toast.LENGTH_SHORT).show();
				}

			}
			break;

		case R.id.share_downloadSection:
			// Sharing needs a content URL other than empty or "NA"; the shared text is the title,
			// a blank line and the URL.
			if(!contentVo.getContentUrl().equals("") && !contentVo.getContentUrl().equalsIgnoreCase("NA"))
			{
				try
				{
					Intent shareIntent = Utils.buildShareIntent(VideoPlayerScreen.this, VideoPlayerScreen.this.getPackageName(), contentVo.getTitle()+"\n\n"+contentVo.getContentUrl());
					startActivity(shareIntent);
				}
				catch (Exception e) 
				{
					Toast.makeText(VideoPlayerScreen.this, getResources().getString(R.string.went_wrong_try_again), Toast.LENGTH_LONG).show();
				}
			}
			else{
				Toast.makeText(VideoPlayerScreen.this, getResources().getString(R.string.source_not_found), Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.open_in_web_section:
		case R.id.viewOnWebSection:
			openInBrowser();
			break;

		case R.id.worth_itSection:
			// channelId is refreshed because the like report sends it. The current state is read
			// from LocalDataStore rather than from contentVo, and the new state is saved locally
			// before the report task sends "0" or "1".
			channelId = LocalDataStore.getInstance().getChannelId(AppState.getInstance().getDeviceId(getApplicationContext()),getApplicationContext());
			Utils.logWithLevel("d", "is fav==", "=="+contentVo.isFav());
			if(LocalDataStore.getInstance().isFavourite(contentCid)) 
			{
				if(appConfig.getHeaderStyle().equalsIgnoreCase("DARK"))
				{
					likeIcon.setImageResource(R.drawable.like_white);
				}
				else
				{
					likeIcon.setImageResource(R.drawable.detail_likes);
				}
				contentVo.setFav(false);
				likeChangeState = "decremented";
				LocalDataStore.getInstance().saveBookmarkState(contentVo.getCid(), 0, (int)contentVo.getLikes());		

				Utils.startReportTask(this, contentVo.getCid(), userId, channelId, "0" ,"setLike");
			}
			else
			{
				likeIcon.setImageResource(R.drawable.like_filled_red);
				contentVo.setFav(true);
				likeChangeState = "incremented";
				LocalDataStore.getInstance().saveBookmarkState(contentVo.getCid(), 1, (int)contentVo.getLikes());
				Utils.startReportTask(this, contentVo.getCid(), userId, channelId, "1" ,"setLike");
			}
			break;

		case R.id.btn_Inside_BookmarkSection:
			// Bookmarks branch on contentVo's flag and update the local store and the icon first.
			// Then a request shaped as
			// {"type":"setBookmark","data":{"channel_id","uid","cid","bookmark_status"}} goes out
			// with status "0" to remove or "1" to add. ActionReceiver's
			// action_bookmark_unsuccessful branch flips the local state back.
			if(contentVo.isBookMarked())
			{
				if(appConfig.getHeaderStyle().equalsIgnoreCase("DARK"))
				{
					bookmarkIcon.setImageResource(R.drawable.bookmark_white);
				}
				else
				{
					bookmarkIcon.setImageResource(R.drawable.list_bookmark);
				}
				contentVo.setBookMarked(false);
				LocalDataStore.getInstance().saveBookmarked(contentVo.getCid(), 0);
				String requestJson = "";
				try
				{
					JSONObject bookmarkJsonObj = new JSONObject();
					bookmarkJsonObj.put("type", "setBookmark");
					JSONObject dataJsonObj = new JSONObject();
					dataJsonObj.put("channel_id", channelId);
					dataJsonObj.put("uid", userId);
					dataJsonObj.put("cid", contentCid);
					dataJsonObj.put("bookmark_status", "0");
					bookmarkJsonObj.put("data", dataJsonObj);
					requestJson = bookmarkJsonObj.toString();
					Utils.logWithLevel("d", "request json", "=="+requestJson);
				}
				catch(Exception e)
				{
					Utils.logException(e, "onClick", VideoPlayerScreen.class.getSimpleName());
				}
				Utils.startContentTask(contentVo, this, requestJson, "Community.aspx", 276, -1);
			}
			else
			{
				bookmarkIcon.setImageResource(R.drawable.bookmark_filled_blue);
				contentVo.setBookMarked(true);
				LocalDataStore.getInstance().saveBookmarked(contentVo.getCid(), 1);
				String requestJson = "";
				try
				{
					JSONObject bookmarkJsonObj = new JSONObject();
					bookmarkJsonObj.put("type", "setBookmark");
					JSONObject dataJsonObj = new JSONObject();
					dataJsonObj.put("channel_id", channelId);
					dataJsonObj.put("uid", userId);
					dataJsonObj.put("cid", contentCid);
					dataJsonObj.put("bookmark_status", "1");
					bookmarkJsonObj.put("data", dataJsonObj);
					requestJson = bookmarkJsonObj.toString();
					Utils.logWithLevel("d", "request json", "=="+requestJson);

				}
				catch(Exception e)
				{
				}
				Utils.startContentTask(contentVo, this, requestJson, "Community.aspx", 276, -1);
			}
			break;
			
		case R.id.backSection:
			// Reports time watched from resumePosition before closing; resumePosition is 0 unless
			// onBackPressed stored a position.
			finishPlayback(false, false, resumePosition);
			closeActivity();
			break;
			
		case R.id.bottomRecommendSection:
			// Recommending opens UserListActivity for the cid and releases the video view; content
			// that cannot be recommended only shows a toast, and without a network a notification
			// is sent.
			if(Utils.isNetworkAvailable(VideoPlayerScreen.this))
			{
				if(contentVo.isCan_recommend())
				{
					Intent contentRecommend = new Intent(this, UserListActivity.class);
					contentRecommend.putExtra("ContentId", contentVo.getCid());
					startActivity(contentRecommend);
					
					videoView.release();
					mediaController = null;
					videolayout.setVisibility(View.VISIBLE);
					videoViewContainer.setVisibility(View.GONE);
				}
				else
				{
					Toast.makeText(this, getResources().getString(R.string.content_not_recommendable), Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				NotificationHelper.sendNotification(this, this.getResources().getString(R.string.systemmessage), this.getResources().getString(R.string.no_connectivity), 11, 0, false,"" );
			}
			break;
			
		case R.id.youMightBeInterestedSection:
			try
			{
				// The next item becomes the current one in AppState and in "cidInfoPref" before
				// openContent runs. Its last argument is false when the item already has a local
				// data row and true otherwise. This screen finishes only if it is still the top
				// activity afterwards.
				AppState.getInstance().setUrl(this.upCid);
				AppState.getInstance().setCurrentData(upNextVo);
				Utils.saveSearchPreferences(this, this.getSharedPreferences("cidInfoPref", Context.MODE_PRIVATE), this.upCid,"",this.upPosition,AppState.getInstance().getDataList());
				if(LocalDataStore.getInstance().existsInTable(this.upCid,"data","_cid"))
				{
					Utils.openContent(paramView, upNextVo, upPosition, this, false);
				}
				else
				{
					Utils.logWithLevel("d", "opening content of ", "else statement");
					Utils.openContent(paramView, upNextVo, upPosition, this, true);
				}
				if(Utils.getTopActivityClassName(VideoPlayerScreen.this).equals(VideoPlayerScreen.this.getClass().getName()))
				{
					finish();
				}
			}
			catch(Exception e)
			{
				Utils.reportError(9087 , "Error in youMightBeInterestedSection click VideoScreenActivity_New :"+e.toString()
						, AppState.getInstance().getDeviceId(VideoPlayerScreen.this), VideoPlayerScreen.this, e);
			}
			break;
		case R.id.imgYouMightClose:
			// Closing the card hides it for this screen and clears upNxt.
			youMightSection.setVisibility(View.GONE);
			upNxt=false;
			break;
		case R.id.playButtonSection:
			// A manual play resets autoPlay, so playContent offers the video or audio choice even
			// when the service is running.
			this.autoPlay=false;
			playContent();
			break;
			
		case R.id.videoFullScreen:
			// The full-screen icon only leaves full screen; it does nothing when the video
			// container is hidden.
			if(videoViewContainer.getVisibility() == View.VISIBLE)
			{
				exitFullScreen();
			}
			break;
	
		case R.id.playAudioButtonSection:
			playOrBufferAudio();
			break;
		case R.id.stopAudioButtonSection:
			stopAudio();
			break;
			
		case R.id.startSurveySection:
			openQuizPages();
			break;

		}
	}




	/**
	 * Records a download with the current time as its date. A downloading row is added only once
	 * per cid. Audio, video and pdf with a usable URL start at "-1" and "true" with that URL. Any
	 * other type except audio and video, a pdf without a URL included, is stored as complete with
	 * "100" and "false". Audio or video without a URL gets no row. insertSaveToDownloads is keyed by
	 * AppState's current cid, the existence check by contentCid.
	 */
	private void saveDownloadRecord(long startTime,long endTime)
	{
		// Set Download Date
		contentVo.setContent_downloaddate(Utils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
		LocalDataStore.getInstance().insertSaveToDownloads(AppState.getInstance().getUrl(), contentVo, startTime,endTime);
		if(! LocalDataStore.getInstance().existsInTable(contentCid, "video_downloading_table", "_videocid"))
		{
			if(!contentVo.getContentUrl().equals("") && !contentVo.getContentUrl().equalsIgnoreCase("NA") && (contentVo.getType().equalsIgnoreCase("audio") 
					|| contentVo.getType().equalsIgnoreCase("v") || contentVo.getType().equalsIgnoreCase("pdf")))
			{
				LocalDataStore.getInstance().insertVideoDownload(contentVo.getCid(), "-1", "true", contentVo.getContentUrl());
			}
			else if(!contentVo.getType().equalsIgnoreCase("audio") && !contentVo.getType().equalsIgnoreCase("v"))
			{
				LocalDataStore.getInstance().insertVideoDownload(contentVo.getCid(), "100", "false", "");
			}
			LocalDataStore.getInstance().saveData(contentVo);
		}
	}

	/**
	 * After a save the download button becomes a delete button. downloadState is set just before
	 * the check, so fromDownloads ends up true. Only types other than video and audio get the
	 * saved notification.
	 */
	private void onDownloadSaved()
	{
		if(appConfig.getHeaderStyle().equalsIgnoreCase("DARK"))
		{
			downloadIcon.setImageResource(R.drawable.delete_white);
		}
		else
		{
			downloadIcon.setImageResource(R.drawable.delete);
		}
		downloadState = "switchedFromDownloads";
		if(contentVo.getType().equals("v") || contentVo.getType().equals("audio"))
		{

		}
		else
		{
			NotificationHelper.sendNotification(this, this.getResources().getString(R.string.saved_title),this.getResources().getString(R.string.saved_message), 11, 0, false,"" );	
		}
		if(downloadState.equalsIgnoreCase("switchedFromDelete"))
		{
			fromDownloads = false;
		}
		else
			fromDownloads = true;
	}

	private String downloadState = "";
	private String channelId;

	/**
	 * Set by onBackPressed to the current video position in milliseconds and handed to
	 * finishPlayback, which resets it to 0.
	 */
	public int resumePosition = 0;

	/**
	 * Opens the URL with whatever app handles ACTION_VIEW; a missing handler throws
	 * ActivityNotFoundException, which openInBrowser's catch logs.
	 */
	private void openUrl(String contentUrl)
	{
		Intent openUrlIntent = new Intent(Intent.ACTION_VIEW);
		openUrlIntent.setData(Uri.parse(contentUrl));
		startActivity(openUrlIntent);
	}

	/**
	 * Wraps the pdf address in an online viewer page and opens it as text/html; when no app can
	 * show it, the exception is swallowed and nothing happens.
	 */
	private void openPdfInViewer(Uri pdf)
	{
		try
		{
			Intent intent=new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse("http://docs.google.com/viewer?url="+pdf), "text/html");
			startActivity(intent);
		}
		catch(ActivityNotFoundException e)
		{
		}
	}


	/**
	 * Opens the download dialog only when nothing is downloading for this cid and the item is a
	 * video, or an audio file below 100 percent. Example: audio at 100 percent does nothing, while
	 * a video at 40 percent that is not downloading calls showNotificationDialog, though
	 * showFilterDialog only builds its dialog at 0 percent or below.
	 */
	private void startDownload(){

		// Skip if this content is already being downloaded
		if(! onLoadFailed() && ( contentVo.getType().equalsIgnoreCase("v")
				|| (contentVo.getType().equalsIgnoreCase("audio") 
				&& LocalDataStore.getInstance().getDownloadPercentage(contentCid) != 100 ))){
			showNotificationDialog();
		}

	}

	/**
	 * With a known source and the service running, playback just toggles. When the bound service
	 * holds another cid, that playback is stopped and the service unbound and stopped before this
	 * item's audio starts from its source. Any other case starts from the source too. Errors are
	 * logged.
	 */
	private void playOrBufferAudio(){
		try{
			if(audioUrl != null && Utils.isServiceRunning(VideoPlayerScreen.this,MediaPlayerService.class.getName()))
			{
				toggleAudioPlayback();
			}
			else if(Utils.isServiceRunning(VideoPlayerScreen.this,MediaPlayerService.class.getName()) && mediaService != null){
				if(mediaService.getContentId().equalsIgnoreCase(contentCid) == false){ // check list cid with service
					if(mediaService.isPlaying())
					{
						stopAudio();
					}
					unbindMediaService();
					stopMediaService();

				}
				playAudioFromSource();
			}
			else
			{
				playAudioFromSource();
			}

		}catch(Exception e){
			Utils.logException(e, "checkForPlayOrBufferAudio", VideoPlayerScreen.class.getSimpleName());
		}

	}

	/**
	 * A complete download (100 percent) stops any audio and plays the local video file. Otherwise,
	 * with the media service running, the first call shows the video or audio choice and sets
	 * autoPlay, and later calls bind to the service; without the service the choice is always
	 * shown.
	 */
	private void playContent(){

		// Check video download status and call method based on state
		if(LocalDataStore.getInstance().getDownloadPercentage(contentCid) == 100)
		{
			stopAudio();
			playDownloadedVideo();
		}
		else
		{
			if(Utils.isServiceRunning(VideoPlayerScreen.this,MediaPlayerService.class.getName()))
			{
				if(autoPlay == false)
				{
					showPlayChoiceDialog();
					autoPlay = true;

				}
				else
				{
					bindMediaService();
				}
			}
			else
			{
				showPlayChoiceDialog();
			}

		}
	}

	/**
	 * Looks for <external storage>/dhq/Videos/<cid>.mp4, then the same path under the app's files
	 * directory. The first file found opens in VideoPlayerDialog and the access is logged to the
	 * server. If neither exists, the downloading row is removed, the play icon reset and the user
	 * told the content was deleted.
	 */
	private void playDownloadedVideo()
	{	
		if(Utils.isExternalStorageMounted())
		{


			String path= AppConfig.externalStorageDir+"/dhq"+"/Videos/"+contentCid+".mp4";

			File videoFile=new File(path);
			if(videoFile.exists()){
				startStreamingFromPath(videoFile.getAbsolutePath());
				String accessedJson = requestHelper.newJsonPair(userId, contentCid , "uid","cid").toString();
				// log to server.
				requestHelper.downloadFile(this, accessedJson, "VideoAccessed.aspx", true, 276);
			}else{

				path = getFilesDir()+"/dhq"+"/Videos/"+contentCid+".mp4";

				videoFile = new File(path);
				if(videoFile.exists()){

					startStreamingFromPath(videoFile.getAbsolutePath());
					String accessedJson = requestHelper.newJsonPair(userId, contentCid, "uid","cid").toString();
					// log to server.
					requestHelper.downloadFile(this, accessedJson, "VideoAccessed.aspx", true, 276);

				}else{
					LocalDataStore.getInstance().deleteEntry(contentCid, "video_downloading_table", "_videocid");
					playIcon.setBackgroundResource(R.drawable.inside_play);		
					try 
					{
						NotificationHelper.sendNotification(this, this.getResources().getString(R.string.video_playing_error),this.getResources().getString(R.string.content_deleted_by_user), 175, 0, false,"" );			
						Utils.reportError(175 , "URL "+path+" Error:"+path, AppState.getInstance().getDeviceId(VideoPlayerScreen.this), VideoPlayerScreen.this, null);

					} catch (Exception e) {
						Utils.logException(e, "", "");
					}
				}
			}
		}

		else{
			NotificationHelper.sendNotification(VideoPlayerScreen.this, this.getResources().getString(R.string.video_playing_error),this.getResources().getString(R.string.sdcard_removed), 175, 0, false,"" );			
		}

	}

	private void showNotificationDialog()
	{
		showDownloadDialog(getResources().getString(R.string.notification_message_content), false);
	}

	/**
	 * The cid is reloaded before super.onResume and set as the session token, which onStop clears
	 * again. Receivers are registered in onCreate. If the full-screen video is still up, playback
	 * restarts at the position pausePlayback saved, with start coming before seekTo.
	 */
	@Override
	protected void onResume()
	{
		loadCidPreferences();
		AppConfig.setSessionToken(contentCid);
		Utils.startAppTimer();
		pauseResumePrefs = this.getSharedPreferences("pause_resume_info_Pref", MODE_PRIVATE);
		Utils.handleAppResume(this, pauseResumePrefs);
		// cellularPrefs is only assigned here, and the download tap in onClick reads it.
		cellularPrefs = this.getSharedPreferences("download_on_cellular_info_pref",MODE_PRIVATE);
		int orientation = getResources().getConfiguration().orientation;
		
		super.onResume();

		if(descriptionWebview != null)
		{
			descriptionWebview.resumeTimers();
		}

		if(contentVo != null)
		{
			this.checkDownloadStatus();
		}
		
		if(videoViewContainer.getVisibility() == View.VISIBLE && videoView != null)
		{
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			// This local position shadows the list position field; it holds the milliseconds saved
			// under playbackPositionKey.
			int position = sharedPreferences.getInt((playbackPositionKey), 0);
			
			try
			{
				bufferingText.setText(getResources().getString(R.string.BufferingText_Please_wait));
				bufferingText.setVisibility(View.VISIBLE);
				
				videoView.start();
				videoView.seekTo(position);
				audioSeekbar.setProgress(position);
			}
			catch(Exception e)
			{
				Utils.logException(e, "", "");
			}
		}
	}
	
	/**
	 * Captures the position before pausing; it is kept in savedPlaybackTime for positionPoller and
	 * persisted through showBugFeedbackDialog for onResume.
	 */
	private void pausePlayback()
	{
		savedPlaybackTime = videoView.getCurrentPosition(); 
		
		if(videoView.isPlaying())
			videoView.pause();
		
		showBugFeedbackDialog(savedPlaybackTime);
	}

	// Stores the playback position in the default preferences
	private void showBugFeedbackDialog(int position) 
	{
		
		// Called with 0 from onCreate and with the paused position from pausePlayback. apply
		// writes to disk in the background, but the in-memory preferences that onResume reads are
		// updated at once.
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit=sharedPreferences.edit();
		edit.putInt(playbackPositionKey, position);
		edit.apply();
        
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
	}

	/**
	 * Registers through Utils.registerLocalReceiver with priority 1; onDestroy unregisters through
	 * the matching helper, so the receiver stays active from onCreate to onDestroy, including
	 * while the screen is paused.
	 */
	private void registerReceivers()
	{
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.setPriority(1);
		localIntentFilter.addAction("Start_Download");
		localIntentFilter.addAction("Stop_Download");
		localIntentFilter.addAction("action_update_likes_views_on_list");
		localIntentFilter.addAction("action_progress_update");
		localIntentFilter.addAction("action.PLAY");
		localIntentFilter.addAction("action.STOP");
		localIntentFilter.addAction("action_delete_content");
		localIntentFilter.addAction("action_no_delete_content");
		localIntentFilter.addAction("Update_DownloadMAnager");
		localIntentFilter.addAction("Refresh_Update_Also_Seen_Count");
		localIntentFilter.addAction("finish_all_activities_close_app");
		localIntentFilter.addAction("action_bookmark_successful");
		localIntentFilter.addAction("action_bookmark_unsuccessful");
		localIntentFilter.addAction("action_save_successfull");
		localIntentFilter.addAction("action_save_unsuccessfull");
		localIntentFilter.addAction("action_Delete_successfull");
		localIntentFilter.addAction("action_Delete_unsuccessfull");
		Utils.registerLocalReceiver(this, localIntentFilter, actionReceiver);
	}

	/**
	 * Teardown order: the receiver is removed first, pending handler work including the audio
	 * progress loop is dropped, and the service is unbound. The service is stopped only if it
	 * never got prepared, so prepared audio is left running. isSaved is cleared, which FeedTask,
	 * loadDataFromDb and the service connection read to decide on autoplay.
	 */
	@Override
	public void onDestroy()
	{
		Utils.unregisterLocalReceiver(this, actionReceiver);
		handler.removeCallbacksAndMessages(null);
		unbindMediaService();

		if(mediaService != null){
			if( mediaService.isPrepared() == false){
				stopMediaService();
			}

		}
		AppState.getInstance().setSaved(false);
		super.onDestroy();

		if(descriptionWebview != null)
		{
			descriptionWebview.destroy();
		}
	}

	/**
	 * Dispatches local broadcasts by action. Progress, save and delete results carry their values
	 * in an inner Bundle under the "bundle" extra, and any exception, including a missing bundle,
	 * is swallowed.
	 */
	private class ActionReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent paramAnonymousIntent)
		{
			try{

				// Start_Download, like the FileDownloadListener start callback, shows the progress
				// overlay with the stored percentage.
				if(paramAnonymousIntent.getAction().equals("Start_Download"))
				{
					onLoadCompleteDownloadTimer();
				}
				else if(paramAnonymousIntent.getAction().equals("action_progress_update"))
				{
					// The percentage sits in the inner bundle under a key equal to the action
					// name.
					Bundle extra = paramAnonymousIntent.getExtras();
					Bundle bundle1 = extra.getBundle("bundle");
					int downloadPercent = bundle1.getInt("action_progress_update");
					updateDownloadProgress(downloadPercent);
				}
				else if(paramAnonymousIntent.getAction().equals("Stop_Download"))
				{
					onLoadCompleteDownload();
				}
				else if(paramAnonymousIntent.getAction().equals("action_update_likes_views_on_list"))
				{
					updateLikeCount();
				}
				else if(paramAnonymousIntent.getAction().equals("action.PLAY"))
				{
					toggleAudioPlayback();
				}
				else if(paramAnonymousIntent.getAction().equals("action.STOP"))
				{
					stopAudio();
				}
				else if(paramAnonymousIntent.getAction().equals("action_delete_content"))
				{

					// The delete request is built for contentCid, not for a cid carried in the
					// broadcast.
					if(deleteAllowed)
					{
						String json = Utils.buildDeleteContentJson(VideoPlayerScreen.this,contentCid);
						// API For Delete download plan
						Utils.postData(VideoPlayerScreen.this, "downloadContentDelete", json, "ContentDownload.aspx", 276);
						deleteAllowed = false;
					}

				}
				else if(paramAnonymousIntent.getAction().equals("action_no_delete_content")){

					// Restores the delete icon on the UI thread when a delete is declined.
					handler.post(new Runnable(){
						@Override
						public void run() {
							if(appConfig.getHeaderStyle().equalsIgnoreCase("DARK"))
							{
								downloadIcon.setImageResource(R.drawable.delete_white);
							}
							else
							{
								downloadIcon.setImageResource(R.drawable.delete);
							}
						}
					});
				}

				else if(paramAnonymousIntent.getAction().equals("action_Delete_successfull")){
					// The cid to delete comes from the broadcast, so deleteDownloadedContent may
					// clear an item other than the one shown.
					Bundle bundle = paramAnonymousIntent.getExtras().getBundle("bundle");
					String cidToDelete = bundle.getString("cidToDelete");
					deleteDownloadedContent(cidToDelete);
				}
				else if(paramAnonymousIntent.getAction().equals("action_Delete_unsuccessfull")){
					showToast(getResources().getString(R.string.Message_Content_not_deleted));
				}
				else if(paramAnonymousIntent.getAction().equals("action_delete_content"))
				{
					
				}
				else if(paramAnonymousIntent.getAction().equals("action_save_successfull")){
					// A successful save records the item with start 0 and end 1, switches the
					// button to delete, starts downloading from the URL in the broadcast and sets
					// the download state to 1 for AppState's current cid.
					downloadStart=0;
					downloadEnd=1;
					Bundle bundle = paramAnonymousIntent.getExtras().getBundle("bundle");
					String urlToDownload = bundle.getString("urlToDownload");
					bundle.getString("cidToDelete");

					saveDownloadRecord(downloadStart, downloadEnd);
					onDownloadSaved();
					startDownloadFromUrl(urlToDownload);
					LocalDataStore.getInstance().updateDownloadState(AppState.getInstance().getUrl(), 1);
				}
				else if(paramAnonymousIntent.getAction().equals("action_save_unsuccessfull")){
					showToast(getResources().getString(R.string.Message_content_not_saved));
				}
				else if(paramAnonymousIntent.getAction().equals("finish_all_activities_close_app"))
				{
					finish();
				}

				// Checked with its own if, outside the chain above. Only a failure reported with
				// itemPosition -1 is handled: the local bookmark is flipped back and the icon
				// redrawn on the UI thread.
				if(paramAnonymousIntent.getAction().equals("action_bookmark_unsuccessful"))
				{
					Bundle bundle = paramAnonymousIntent.getExtras().getBundle("bundle");
					int cidToDelete = bundle.getInt("itemPosition");
					if(cidToDelete == -1)
					{
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if(LocalDataStore.getInstance().isBookmarked(contentCid))
								{
									LocalDataStore.getInstance().saveBookmarked(contentCid, 0);
									if(appConfig.getHeaderStyle().equalsIgnoreCase("DARK"))
									{
										bookmarkIcon.setImageResource(R.drawable.bookmark_white);
									}
									else
									{
										bookmarkIcon.setImageResource(R.drawable.list_bookmark);
									}
									contentVo.setBookMarked(false);
								}
								else 
								{
									LocalDataStore.getInstance().saveBookmarked(contentCid, 1);
									bookmarkIcon.setImageResource(R.drawable.bookmark_filled_blue);
									contentVo.setBookMarked(true);
								}
							}
						});
					}
				}
			}
			catch(Exception e){

			}
		}
	}

	/**
	 * Before finishing, broadcasts Refresh_Update_Also_Seen_Count with position and addMeToList
	 * set to true, and sets the activity result if the like state changed. Errors are reported and
	 * the screen finishes regardless.
	 */
	private void closeActivity()
	{
		try
		{

			Bundle localBundle = new Bundle();
			localBundle.putInt("itemPosition", this.position);
			localBundle.putBoolean("addMeToList", true);
			Utils.sendLocalBroadcast("Refresh_Update_Also_Seen_Count",this,localBundle);
			setResultIfChanged();
		}
		catch(Exception e)
		{
			Utils.reportError(9087 , "Error in closeActivity VideoPlayerScreen :"+e.toString()
					, AppState.getInstance().getDeviceId(VideoPlayerScreen.this), VideoPlayerScreen.this, e);
		}
		finish();
	}



	/**
	 * Clears the session token set in onResume and saves position, uid and the search flag.
	 */
	@Override
	public void onStop()
	{
		AppConfig.setSessionToken(null);
		this.savePrefs();
		super.onStop();
	}

	/**
	 * In full-screen video, back keeps the position only when it is above 0, leaves full screen
	 * and reports time watched, while the screen itself stays open. Otherwise back closes the
	 * screen.
	 */
	@Override
	public void onBackPressed(){

		if(videoViewContainer.getVisibility() == View.VISIBLE){
			if(videoView.getCurrentPosition() > 0)
				resumePosition = videoView.getCurrentPosition();
			exitFullScreen();
			finishPlayback(false, false,resumePosition);
		}
		else{
			closeActivity();
		}
	}

	/**
	 * A result is set only after a like change; otherwise the caller receives the default result,
	 * RESULT_CANCELED.
	 */
	private void setResultIfChanged()
	{
		if(likeChangeState.equalsIgnoreCase("") == false){
			setResultCode(RESULT_OK);
		}
	}

	/**
	 * Reuses the launching intent and adds the position and AppState's like count, both as
	 * strings.
	 */
	private void setResultCode(int code) 
	{
		Intent i = getIntent();
		i.putExtra("listItemPos", "" + this.position);				
		i.putExtra("likesCount", "" + AppState.getInstance().getCurrentData().getLikes());
		setResult(code, i);
	}

	/**
	 * Fills the screen from contentVo: like and bookmark icons, the decoded title, a duration, a
	 * time-ago label, description text or HTML, the source link, a pdf label, the comment count
	 * and the recommend section. For example a time of 12 gives "12 mins ".
	 */
	private void populateViews()
	{
		Utils.logWithLevel("d", "inside set values", "values setting start");
		refreshLikeBookmarkIcons();

		// Set Title
		String title1 = Utils.decodeUnicodeEscapes(contentVo.getTitle());
		title.setText(title1);

		// Video and audio get the play section and duration here; the next block sets the play
		// icon for article and embed items.
		if(contentVo.getType().equalsIgnoreCase("v") || contentVo.getType().equalsIgnoreCase("audio")){
			playSection1.setVisibility(View.VISIBLE);
			duration.setText(contentVo.getTime() + " "+getResources().getString(R.string.mins)+" ");	
		}

		// Web ("wu"), article and embed items show a duration only when the time is not "null";
		// other types only get the time-ago label. A time-ago text already held by AppState wins
		// over one computed from the modify date.
		if(contentVo.getType().equalsIgnoreCase("wu") || contentVo.getType().equalsIgnoreCase("article") || contentVo.getType().equalsIgnoreCase("embed"))
		{
			// Set hours ago
			if(AppState.getInstance().getCurrentData().getTimeAgo().equals(""))
			{
				hoursAgoText.setText(Utils.getTimeAgo(VideoPlayerScreen.this, contentVo.getModify_date()));
			}
			else
			{
				hoursAgoText.setText(AppState.getInstance().getCurrentData().getTimeAgo());
			}
			if(!contentVo.getTime().equalsIgnoreCase("null"))
			{
				duration.setText(contentVo.getTime() + " "+getResources().getString(R.string.mins)+" ");
			}
			else
			{
				duration.setText("");
			}
			
			if(contentVo.getType().equalsIgnoreCase("article"))
			{
				playIcon.setVisibility(View.GONE);
			}else if(contentVo.getType().equalsIgnoreCase("embed"))
			{
				playSection1.setVisibility(View.VISIBLE);
				playIcon.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			// Set hours ago
			if(AppState.getInstance().getCurrentData().getTimeAgo().equals(""))
			{
				hoursAgoText.setText(Utils.getTimeAgo(VideoPlayerScreen.this, contentVo.getModify_date()));
			}
			else
			{
				hoursAgoText.setText(AppState.getInstance().getCurrentData().getTimeAgo());
			}
			
		}

		String info = Utils.decodeUnicodeEscapes(contentVo.getInfo());
		// Empty, "NA" and "null" descriptions clear the text instead of showing the placeholder.
		if(info != null && !info.equalsIgnoreCase("NA") 
				&&
				!info.equalsIgnoreCase("")
				&&
				!info.equalsIgnoreCase("null"))
			description.setText(info);
		else
			description.setText("");

		// An HTML body replaces the plain description. It is wrapped in html and body tags with
		// the bundled stylesheet, em tags become b tags, and the page is loaded with JavaScript on
		// and a fixed base URL against which relative links resolve.
		if(contentVo.getHtml_text() != null && !contentVo.getHtml_text().equals("null") && !contentVo.getHtml_text().equals("") && !contentVo.getHtml_text().equalsIgnoreCase("NA")){
			description.setVisibility(View.GONE);

			descriptionWebview.setVisibility(View.VISIBLE);

			String webViewData = "<html><body>" +
					"<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/roboto_font_for_webview.css\" />"
					+contentVo.getHtml_text() +
					"</body></html>";

			String myFont = "<head><style>@font-face {font-family: 'verdana';src: url('file:///"+getFilesDir().getAbsolutePath()+"/roboto_light.ttf');}body {font-family: 'verdana';}</style></head>";

			String updatedText = webViewData.replaceAll("<em>", "<b>").replaceAll("</em>", "</b>");


			descriptionWebview.getSettings().setJavaScriptEnabled(true);
			descriptionWebview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			descriptionWebview.getSettings().setUseWideViewPort(false); 
			descriptionWebview.getSettings().setSupportZoom(false);
			WebView webView = descriptionWebview;
			ClickBinder.bindWebView(webView);

			webView.loadDataWithBaseURL("http://nada", updatedText, "text/html", "utf-8", "");
		}
		if(!contentVo.getArticle_source().equals(""))
		{
			sourceUrlText.setText(contentVo.getArticle_source());
			sourceSection.setVisibility(View.VISIBLE);
		}
		else
		{
			sourceSection.setVisibility(View.GONE);
		}
		try{
			if(!contentVo.getContentUrl().equals("") && !contentVo.getContentUrl().equalsIgnoreCase("NA"))
			{
				// The extension is everything from the last dot, so "file.pdf" gives ".pdf"; a URL
				// without a dot makes substring throw, which the catch logs.
				String fileExt = contentVo.getContentUrl().substring(contentVo.getContentUrl().lastIndexOf("."), contentVo.getContentUrl().length());
				if(fileExt.equalsIgnoreCase(".pdf"))
				{
					viewOnWebText.setText(getResources().getString(R.string.View_pdf_compatible));
				}
			}
		}catch(Exception e){
			Utils.logException(e, "setValues", VideoPlayerScreen.class.getSimpleName());
		}
		if(appConfig.isAllowSocial()==true){
			// One comment uses the singular label, more than one the plural, and zero leaves the
			// text unchanged.
			if(contentVo.getComments() == 1)
			{
				commentsText.setText(contentVo.getComments() + " " +getResources().getString(R.string.CommentDialog_comment));
			}
			else if(contentVo.getComments()>0)
			{
				commentsText.setText(contentVo.getComments() + " " + getResources().getString(R.string.CommentsDialog_comments));
			}
		}

		// Items that cannot be recommended hide the recommend section even when social features
		// showed it.
		if(!contentVo.isCan_recommend())
		{
			bottomRecommendSection.setVisibility(View.GONE);
		}
	}

	/**
	 * Sizes the thumbnail area to the display width with a 16:9 height, or 5:16 on a landscape
	 * tablet. Example: a 1080 px wide phone gives 9*1080/16 = 607 px, and a 1920 px landscape
	 * tablet gives 5*1920/16 = 600 px. A thumbnail URL that is empty, "NA" or "0" hides the image
	 * area. Any exception is swallowed.
	 */
	private void setupVideoSize(String videoImage,String type)
	{
		try
		{
			Display display = getWindowManager().getDefaultDisplay();
			int width = display.getWidth();
			int height = display.getHeight();

			if(getResources().getBoolean(R.bool.isTablet))
			{
				if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				{
					height = 5*width/16;						
				}
				else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
				{
					height = 9*width/16;
				}
			}
			else
			{
				height = 9*width/16;
			}

			videoimagelayout.getLayoutParams().height = height;			
			videoimagelayout.getLayoutParams().width = width;
			videolayout.getLayoutParams().height = height;			
			videolayout.getLayoutParams().width =width;
			videoHeight = height;
			// bottomOffset is the screen height left below the video, for example 1920 - 607 =
			// 1313 px.
			bottomOffset = (getWindowManager().getDefaultDisplay().getHeight())-videoHeight;

			if(contentVo.getType().equalsIgnoreCase("wu") || contentVo.getType().equalsIgnoreCase("article") || contentVo.getType().equalsIgnoreCase("embed"))
			{	
				Utils.logWithLevel("d", "inside set image", "type="+contentVo.getType());
				if(fromDownloads == false) 
				{
					if(appConfig.getHeaderStyle().equalsIgnoreCase("DARK"))
					{
						downloadIcon.setImageResource(R.drawable.download_white);
					}
					else
					{
						downloadIcon.setImageResource(R.drawable.downloads);
					}
				}
			}

			// Display Video image if available
			if(!videoImage.equals("") && !videoImage.equals("NA") && !videoImage.equals("0"))
			{
				videolayout.setVisibility(View.VISIBLE);
				Glide.with(this).load(videoImage).placeholder(R.drawable.list_video_image_notloaded).into(videoimage);
				videoimage.setAdjustViewBounds(true);
				videoimage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			else
			{
				videolayout.setVisibility(View.GONE);
			}

		}
		catch(Exception e){
		}		
	}

	/**
	 * Reads the current item from "cidInfoPref". The cid falls back to the current contentCid,
	 * position to -1, uid to the stored user id for this device, search to true, cascade quiz to
	 * false and notification type to empty. The cid is also pushed into AppState, which FeedTask
	 * reads. A failure is reported and leaves the remaining fields unchanged.
	 */
	private void loadCidPreferences()
	{
		try {
			SharedPreferences sharedPreferences = getSharedPreferences("cidInfoPref", Context.MODE_PRIVATE); 
			contentCid = sharedPreferences.getString("cid", contentCid);
			position = sharedPreferences.getInt("position", -1);
			userId = sharedPreferences.getString("uid",LocalDataStore.getInstance().getUserId(AppState.getInstance().getDeviceId(VideoPlayerScreen.this)));
			fromSearch = sharedPreferences.getBoolean("search", true);
			cascadeQuiz = sharedPreferences.getBoolean("isCascadeQuiz", false);
			notificationType = sharedPreferences.getString("notificationType", "");
			AppState.getInstance().setUrl(contentCid);
		} catch (Exception e) {
			Utils.reportError(9087 , "Error in getCidInfoFromPreferences() VideoPlayerScreen :"+e.toString()
					, AppState.getInstance().getDeviceId(VideoPlayerScreen.this), VideoPlayerScreen.this, e);
		}
	}


	/**
	 * Reads the stored download percentage for contentCid, caches it in downloadPercent and
	 * returns it.
	 */
	public int checkStoragePermission() {
		downloadPercent = LocalDataStore.getInstance().getDownloadPercentage(contentCid);
		return downloadPercent;
	}

	/**
	 * Applies a percentage from a progress broadcast: the bar follows it and the labels read "N%"
	 * except for -1. At 100 the overlay is closed through onLoadCompleteDownload and the labels
	 * are reset to 0%.
	 */
	private void updateDownloadProgress(int downloadPercentage) {
		downloadPercent = downloadPercentage;
		progressBar.setProgress(downloadPercentage);	
		progressBar.setSecondaryProgress(0);
		if( downloadPercentage != -1)
		{
			topPercentageText.setText(downloadPercentage + "%");
			topBarProgressText.setText(downloadPercentage + "%");
		}
		if(downloadPercentage == 100)
		{
			onLoadCompleteDownload();
			topPercentageText.setText(0+"%");
			topBarProgressText.setText(0+"%");
		}

	}

	/**
	 * Shows the overlay in place of the download icon. isDownloadRunning is the negation of
	 * isVideoDownloading, so it is true when the store reports no active download, and that case
	 * is labelled paused. A paused call puts the percentage in the secondary bar and, with no
	 * active download, one less in the primary, so 40 gives 40 and 39; an active download gets 0.
	 * At -1, three or more partial downloads show the queued text and fewer show the initializing
	 * text.
	 */
	private void showDownloadProgress(boolean isPaused)
	{
		try{
			boolean isDownloadRunning = !LocalDataStore.getInstance().isVideoDownloading(contentCid);
			progressLayout.setVisibility(View.VISIBLE);
			topBarProgressText.setVisibility(View.VISIBLE);
			downloadIcon.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setMax(100);

			downloadPercent = checkStoragePermission();


			if(isPaused)
			{
				progressBar.setSecondaryProgress(downloadPercent);
				if(isDownloadRunning)
				{
					progressBar.setProgress(downloadPercent-1);
				}	
				else
				{
					progressBar.setProgress(0);
				}
			}
			else
			{
				progressBar.setProgress(downloadPercent);
				progressBar.setSecondaryProgress(0);
			}

			if( downloadPercent != -1){
				if(isDownloadRunning){
					topPercentageText.setText(downloadPercent + "% " + getResources().getString(R.string.paused));
					topBarProgressText.setText(downloadPercent + "%" );
				}else{
					// With an active download, a cid the sync helper reports queued or synced
					// shows plain percentages; otherwise only the large label changes, adding the
					// queued text.
					if(SyncStateHelper.isQueued(contentCid) || SyncStateHelper.isSynced(contentCid)){
						topPercentageText.setText(downloadPercent + "%");
						topBarProgressText.setText(downloadPercent + "%");
					}else{
						topPercentageText.setText(downloadPercent + "% " + getResources().getString(R.string.queued));
					}
				}
			}else{
				//if download percent is '-1', check queue
				int queueCount = countQueuedDownloads();
				if(queueCount >=3){
					topPercentageText.setText(getResources().getString(R.string.queued));
				}else{
					topPercentageText.setText(getResources().getString(R.string.initializing_download));
				}

			}
		}catch(Exception e){
		}

	}



	/**
	 * VideoPlayerDialog receives the path, list position, uid, cid, title and contentVo's med URL
	 * under the extra key "encrytUrl". The item is then written back to the data table and
	 * refresh_view is broadcast.
	 */
	private void startStreamingFromPath(String path)
	{

		Intent intent = new Intent(VideoPlayerScreen.this,VideoPlayerDialog.class);
		intent.putExtra("path", path);
		intent.putExtra("position", position);
		intent.putExtra("uid", userId);
		intent.putExtra("cid", contentCid);
		intent.putExtra("title", contentVo.getTitle());
		intent.putExtra("encrytUrl", contentVo.getMed_url());
		startActivity(intent);
		LocalDataStore.getInstance().updateData(this.contentCid,this.contentVo);
		Utils.sendLocalBroadcast("refresh_view", this, null);
	}


	/**
	 * Sets the seek bar range to the service's duration in milliseconds and the play icon to its
	 * state, or to pause when a saved playback is pending. The listener seeks the service only for
	 * user drags and formats positions as m:ss, so 125000 ms shows "2:05". Minutes are taken
	 * modulo 60, so 3700000 ms shows "1:40". The total duration label is written whenever the
	 * seconds part is not zero.
	 */
	private void setupAudioSeekBar() {
		audioSeekbar.setMax(this.mediaService.getDuration());

		if(mediaService.isPlaying())
		{
			newPlayIcon.setImageResource(R.drawable.audiopause);
		}
		else
		{
			newPlayIcon.setImageResource(R.drawable.inside_play);
		}

		if(AppState.getInstance().isSaved())
		{
			newPlayIcon.setImageResource(R.drawable.audiopause);
		}


		audioSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) { 

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) { 

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				if(fromUser)
				{
					mediaService.seekTo(progress);
				}
				int min = (progress/1000/60)%60;	
				int sec = (progress/1000)%60;
				if(sec>0){
					audioBufferingText.setVisibility(View.GONE);
					int totalSeconds =  (mediaService.getDuration()/1000)%60;
					int totalMins = (mediaService.getDuration()/1000/60)%60;
					String duration=null;
					if(totalSeconds<10)
						duration = totalMins+":0"+totalSeconds;
					else
						duration = totalMins+":"+totalSeconds;
					audioDurationText.setText(duration);
				}
				String val=null;
				if(sec<10)
					val = min+":0"+sec;
				else
					val = min+":"+sec;

				progressText.setText(""+val);
			}
		});
	}

	/**
	 * BIND_AUTO_CREATE creates the service if needed; the binder arrives later in
	 * mediaConnection.onServiceConnected, so mediaService is not yet set right after this call.
	 */
	private void bindMediaService() 
	{
		bindService(new Intent(VideoPlayerScreen.this, MediaPlayerService.class), mediaConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Starts MediaPlayerService with the given action and passes the audio path and contentCid as
	 * extras; playAudioSource follows it with bindMediaService to obtain the binder.
	 */
	private void startAudioService(String url, String action){
		Intent intent = new Intent(VideoPlayerScreen.this,MediaPlayerService.class);
		intent.setAction(action);
		intent.putExtra("path", url);
		intent.putExtra("cid", contentCid);
		startService(intent);
	}

	private void stopMediaService()
	{		
		stopService(new Intent(VideoPlayerScreen.this, MediaPlayerService.class));
	}

	private void unbindMediaService()
	{
		if(serviceBound)
		{
			unbindService(mediaConnection);
			serviceBound = false;  
		}
	}

	/**
	 * On connect, mediaService and serviceBound are set and these checks run in order. Audio
	 * controls appear when the service is playing this cid or has a position in it. A saved
	 * playback for another cid unbinds and offers the choice dialog, a stopped service with a
	 * saved playback starts playing, and a service playing another cid while autoPlay is set goes
	 * through playOrBufferAudio. isSaved is cleared last, so each saved playback is acted on once.
	 */
	private ServiceConnection mediaConnection = new ServiceConnection() 
	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) 
		{  
			MediaPlayerService.LocalBinder binder = (MediaPlayerService.LocalBinder) service;
			mediaService = binder.getService();
			serviceBound = true;

			if((mediaService.isPlaying() || mediaService.getCurrentPosition() > 0) && mediaService.getContentId().equalsIgnoreCase(contentCid))
			{
				startAudioUi();
			}

			if(mediaService.getContentId().equalsIgnoreCase(contentCid) == false  && AppState.getInstance().isSaved() == true)
			{
				unbindMediaService();
				showPlayChoiceDialog();
			}
			else if( mediaService.isPlaying() == false )
			{
				if(AppState.getInstance().isSaved() == true)
				{
					toggleAudioPlayback();
				}
			}
			else if( mediaService.getContentId().equalsIgnoreCase(contentCid) == false && mediaService.isPlaying() == true && autoPlay == true)
			{
				playOrBufferAudio();
			}

			if(mediaService.getContentId().equalsIgnoreCase(contentCid) == true){
				audioLayout.setVisibility(View.VISIBLE);
				playSection1.setVisibility(View.GONE);
			}

			AppState.getInstance().setSaved(false);
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) 
		{
			serviceBound = false;
		}
	};

	/**
	 * Disables the play icon while the quality dialog is up; only the dialog's category button
	 * re-enables it.
	 */
	private void showDownloadDialog(String message, boolean unused)
	{
		setDownloadEnabled(false);
		showFilterDialog(message);
	}

	/**
	 * Builds the quality dialog only when the item has no download progress above 0 and no
	 * saved-downloads row. It cannot be cancelled and lets touches outside reach the screen. The
	 * type button posts a saveToDb request with the URL picked in VideoQualityDialog2, and
	 * onDismiss clears filterDialog.
	 */
	private void showFilterDialog(String url)
	{
		try
		{
			if(LocalDataStore.getInstance().getDownloadPercentage(contentVo.getCid()) <= 0 && !LocalDataStore.getInstance().existsInTable(contentVo.getCid(),"saveToDownloads","_cid"))
			{
				filterDialog = new Dialog(this, android.R.style.Theme_Dialog);
				filterDialog.setCancelable(false);

				filterDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, 
						WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
				filterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				final VideoQualityDialog2 qualityDialog = new VideoQualityDialog2(this, filterDialog,url,contentVo);
				qualityDialog.buildView(R.layout.videofilter);
				filterDialog.setContentView(qualityDialog.getRootView());
				filterDialog.show();
				filterDialog.setOnDismissListener(this);

				ClickBinder.bind(qualityDialog.getTypeButton(), new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						String saveJson = Utils.buildSaveToDbJson(VideoPlayerScreen.this, contentCid, "KB");
						Utils.postDataWithExecutor(VideoPlayerScreen.this, "saveToDb", saveJson, "ContentDownload.aspx", 276, VideoQualityDialog2.selectedUrl);
						filterDialog.dismiss();
					}
				});
				ClickBinder.bind(qualityDialog.getCategoryButton(), new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						setDownloadEnabled(true);
						filterDialog.dismiss();
					}
				});
			}
		}
		catch (Exception e)
		{
			Utils.logException(e, "createFilterDialog", VideoPlayerScreen.class.getSimpleName());
		}
	}

	/**
	 * Clears the reference once the quality dialog closes.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		filterDialog = null;
	}

	/**
	 * Adds a downloading row with -1, "true" and the URL when none exists, hands the download to
	 * the queue and shows the progress overlay; without a network only a notification is shown.
	 */
	public void startDownloadFromUrl(String url)
	{
		if(Utils.isNetworkAvailable(VideoPlayerScreen.this))
		{
			if(! LocalDataStore.getInstance().existsInTable(contentCid, "video_downloading_table", "_videocid"))
			{
				LocalDataStore.getInstance().insertVideoDownload(contentCid, "-1", "true", url);
			}
			startDownloadService(url);
			showDownloadProgress(false);
		}						
		else
		{

			NotificationHelper.sendNotification(this, this.getResources().getString(R.string.systemmessage),this.getResources().getString(R.string.no_connectivity), 11, 0, false,"" );

		}
	}

	/**
	 * Enqueues the download with the cid, its stored percentage, the URL and contentVo, after
	 * checking connectivity again.
	 */
	public void startDownloadService(String url)
	{
			if( Utils.isNetworkAvailable(VideoPlayerScreen.this)){
				new DownloadQueue(VideoPlayerScreen.this).enqueue(
						this,
						this.contentCid,
						LocalDataStore.getInstance().getDownloadPercentage(this.contentCid),
						url,
						this.contentVo,
						2);
			}

	}


	/**
	 * Recomputes the video area for the new orientation. Landscape also fixes the content width
	 * and uses DisplayControl to set brightness 0 and turn automatic brightness off; portrait
	 * restores a full-size content layout.
	 */
	@Override
	public void onConfigurationChanged(Configuration paramConfiguration)
	{
		super.onConfigurationChanged(paramConfiguration);
		setupVideoSize(contentVo.getThumburl(),contentVo.getType());

		if(paramConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			setLandscapeLayout();
			DisplayControl displayControl=DisplayControl.of(VideoPlayerScreen.this);
			displayControl.setBrightness(0);
			displayControl.setAutoBrightness(false);
		}
		else if(paramConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * Shows the progress overlay, then applies the stored percentage as if a progress broadcast
	 * had arrived.
	 */
	public void onLoadCompleteDownloadTimer() {		
		showDownloadProgress(false);		
		updateDownloadProgress(checkStoragePermission());
	}



	/**
	 * From 0 to 99 percent the primary bar is cleared and the percentage moved to the secondary
	 * bar; at 100, -1 or any other value the overlay is hidden and the download icon returns.
	 */
	public void onLoadCompleteDownload() 
	{
		downloadPercent = LocalDataStore.getInstance().getDownloadPercentage(contentCid);
		if(downloadPercent>=0 && downloadPercent<100){
			progressBar.setProgress(0);
			progressBar.setSecondaryProgress(downloadPercent);
		}else{
			progressLayout.setVisibility(View.GONE);
			topBarProgressText.setVisibility(View.GONE);
			downloadIcon.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns null when the text is not a JSON object; parseDataVO then returns a new DataVO.
	 */
	public JSONObject parseJsonObject(String jsonResponse) {
		JSONObject contentJsonMain = null;
		try {
			contentJsonMain = new JSONObject(jsonResponse);
		} catch (JSONException e) {
			Utils.logException(e, "", "");
		}
		return contentJsonMain;
	}

	/**
	 * Request body for GetCategoryContent.aspx:
	 * {"type":"longContentJson","data":{"uid","channel_id","cid"}}.
	 */
	public JSONObject buildContentJson(String channel_id, String cid, String uid){
		JSONObject mainjson = new JSONObject();
		JSONObject dataJson = new JSONObject();
		try {
			dataJson.put("uid", uid);
			dataJson.put("channel_id", channel_id);
			dataJson.put("cid", cid);
			mainjson.put("type", "longContentJson");
			mainjson.put("data", dataJson);
		} catch (JSONException e) {
			Utils.logException(e, "", "");
		}

		return mainjson;
	}

	/**
	 * Parses through JsonServices.parseContent with the current content map; a null object yields
	 * a fresh DataVO.
	 */
	public DataVO parseDataVO(JSONObject contentDataJson) throws JSONException
	{		
		String cid;
		DataVO dataVo = new DataVO();
		if(contentDataJson != null)
		{
			cid  = contentDataJson.optString("cid");
			dataVo = requestHelper.parseContent(AppState.getInstance().getContent().getMap(), contentDataJson, cid,false,true,false,"","");
		}
		return dataVo;
	}

	private JsonServices requestHelper;

	private MediaPlayerService mediaService;
	private TextView topBarProgressText;

	/**
	 * Dispatches on resultCode: 5 and 200 close the screen, 16 opens the quiz, 15 starts a
	 * download, and 11 with request code 20 from the comments screen updates the comment count.
	 * super is called after the switch.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case 5:
			finish();
			break;
		case 16:
			this.openQuizPages();
			break;
		case 15:
			startDownload();
			break;
		case 200:
			this.closeActivity();
			break;

		case 11:
			if(requestCode == 20)
			{	
				if(data != null )
				{
					
					// The new comment count is applied only with social features on; zero leaves
					// the label as it was.
					final int noOfComments = data.getExtras().getInt("commentsCount");
					data.getExtras().getInt("likesCount");
					

					this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if(appConfig.isAllowSocial()==true){
								contentVo.setComments(noOfComments);
	
								if(noOfComments == 1)
								{
									commentsText.setText(noOfComments + " " +getResources().getString(R.string.CommentDialog_comment));
								}
								else if(noOfComments>0)
								{
									commentsText.setText(noOfComments + " " + getResources().getString(R.string.CommentsDialog_comments));
								}
							}
						}
					});

				}
			}
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Counts downloading rows whose percentage is from 0 to 99, so rows at -1, 20, 55 and 100
	 * count as 2.
	 */
	private int countQueuedDownloads(){
		ArrayList<String> cidList = LocalDataStore.getInstance().getDownloadingVideoIds();
		int queueCount = 0;
		for(int i=0; i<cidList.size(); i++){
			String queuedCid = cidList.get(i);
			int downloadPercent = LocalDataStore.getInstance().getDownloadPercentage(queuedCid);
			if(downloadPercent >=0 && downloadPercent < 100){
				queueCount++;
			}

		}
		return queueCount;

	}

	/**
	 * Removes the saved download and the data row for the given cid, broadcasts
	 * Update_DownloadMAnager_after_delete_content with it, turns the button back into a download
	 * icon and sets fromDownloads false. For video and audio the download is stopped through
	 * DownloadManagerView and the overlay hidden.
	 */
	private void deleteDownloadedContent(String cidToDelete){

		LocalDataStore.getInstance().deleteSavedDownload(cidToDelete);
		LocalDataStore.getInstance().deleteEntry(cidToDelete, "data", "_cid");
		Bundle bundle = new Bundle();
		bundle.putString("cidToDelete", cidToDelete);
		Utils.sendLocalBroadcast("Update_DownloadMAnager_after_delete_content",VideoPlayerScreen.this,bundle);
		handler.post(new Runnable(){
			@Override
			public void run() 
			{
				if(appConfig.getHeaderStyle().equalsIgnoreCase("DARK"))
				{
					downloadIcon.setImageResource(R.drawable.download_white);
				}
				else
				{
					downloadIcon.setImageResource(R.drawable.downloads);
				}
			}
		});
		downloadState="switchedFromDelete";
		if(downloadState.equalsIgnoreCase("switchedFromDelete"))
		{
			fromDownloads = false;
		}
		else
			fromDownloads = true;

		if(contentVo.getType().equalsIgnoreCase("v") || contentVo.getType().equalsIgnoreCase("audio")){
			SharedPreferences downloadpref = this.getSharedPreferences("cidInfoPref", Context.MODE_PRIVATE);
			new DownloadManagerView(this, downloadpref).stopDownloadSilently(contentVo, true);

			progressLayout.setVisibility(View.GONE);
			topBarProgressText.setVisibility(View.GONE);
			downloadIcon.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Builds a notification whose tap reopens this screen; the cid and type extras are added only
	 * when contentNoResponseRequired is 1, which is also shown as the notification number. It is
	 * posted through mediaService.startForeground with id 24 on channel "112", so mediaService
	 * must be bound. The small icon depends on the SDK level Utils reports, and failures are
	 * logged.
	 */
	private void showMediaNotification(String cid, String content_type, String contentTitle, String message, int contentNoResponseRequired, boolean autoCancel, boolean notovalble) {

		try{	    
			Intent playerIntent = new Intent(this,VideoPlayerScreen.class);
			playerIntent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

			if(cid!=null){
				if(contentNoResponseRequired==1){
					playerIntent.putExtra("activitytolaunch", cid);
					playerIntent.putExtra("content_type", content_type);
				}
			}
			PendingIntent contentIntent = PendingIntent.getActivity(this,24,playerIntent,PendingIntent.FLAG_UPDATE_CURRENT);

			String toPrint = getResources().getString(R.string.mediaplaying_alert) + " " + getResources().getString(R.string.app_name);

			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this,"112")
			.setContentIntent(contentIntent)
			.setContentTitle((CharSequence) contentTitle)
			.setTicker(toPrint)
			.setWhen(System.currentTimeMillis())
			.setAutoCancel(true)
			.setNumber(contentNoResponseRequired)
			.setContentText(message);

			if(Utils.getSdkVersion()>=23){
				notificationBuilder.setSmallIcon(R.drawable.notification_icon);
			}else{
				notificationBuilder.setSmallIcon(R.drawable.iconbw);
			}

			Notification dialogNotification = notificationBuilder.build();
			mediaService.startForeground(24, dialogNotification);      

		}catch(Exception e){
			Utils.logException(e, "sendNotificationAbove", "VideoPlayerScreen");
		}
	}

	/**
	 * Removes the foreground notification posted by showMediaNotification; mediaService must be
	 * set.
	 */
	private void stopForegroundNotification(){
		mediaService.stopForeground(true);
	}

	/**
	 * FileDownloadListener callbacks: start shows the progress overlay, completion updates it from
	 * the stored percentage, and cancel does nothing.
	 */
	@Override
	public void onFileDownloadStarted() {
		onLoadCompleteDownloadTimer();
	}

	@Override
	public void onFileDownloadCancel() {
	}


	@Override
	public void onFileDownloadComplete(Integer arg0, Context arg1, String arg2) {
		onLoadCompleteDownload();
	}

	public void setDownloadEnabled(boolean isEnabled){
		playIcon.setEnabled(isEnabled);
	}

	/**
	 * Survey ("s") and quiz ("q") items both open QuizPagesActivity; other types do nothing.
	 */
	private void openQuizPages() {
		try {
			if (contentVo.getType().equalsIgnoreCase("s")) {
				launchActivity(QuizPagesActivity.class);
			} else if (contentVo.getType().equalsIgnoreCase("q")) {
				launchActivity(QuizPagesActivity.class);
			}
		} catch (Exception e) {

		}

	}

	/**
	 * Starts c for a result with request code 200, passing position, uid and the cascade flag,
	 * after making contentVo AppState's current data. Cascade quizzes save the list entry at
	 * position from AppState's content map; otherwise contentVo is saved. refresh_view is then
	 * broadcast.
	 */
	private void launchActivity(Class<?> c){
		Intent localIntent = new Intent(this, c);
		localIntent.putExtra("position", this.position);
		localIntent.putExtra("uid", this.userId);
		localIntent.putExtra("isCascadeQuiz", this.cascadeQuiz);
		overridePendingTransition(R.anim.page_navbottomtotop,R.anim.fade_in);
		AppState.getInstance().setCurrentData(contentVo);
		startActivityForResult(localIntent,200);
		if(this.cascadeQuiz){
			DataVO currDataVO = (DataVO) AppState.getInstance().getContent().getMap().get(this.position);
			if(currDataVO != null){
				LocalDataStore.getInstance().updateData(currDataVO.getCid(), currDataVO);
			}
		}else{
			LocalDataStore.getInstance().updateData(this.contentCid,this.contentVo);
		}

		Utils.sendLocalBroadcast("refresh_view", this, null);
	}



	/**
	 * Makes contentData the shown item: contentVo and AppState's current data point to it,
	 * contentCid follows its cid, the views are filled, video items get the thumbnail area sized,
	 * and the stored download percentage is cached.
	 */
	private void loadContentFromData()
	{
		this.contentVo = this.contentData;
		AppState.getInstance().setCurrentData(contentVo);
		Utils.logWithLevel("d", "title of datavo ", "="+contentVo.getTitle());
		if(contentVo != null)
		{
			this.contentCid = contentVo.getCid();
			this.populateViews();
			if(contentVo.getType().equalsIgnoreCase("v"))
			{
				setupVideoSize(contentVo.getThumburl(), contentVo.getType());
			}
			this.downloadPercent = checkStoragePermission();
		}
	}

	/**
	 * Hides the bottom bar with a shrink animation when it is visible or gone, and shows it with a
	 * grow animation when it is invisible.
	 */
	private void toggleBottomBar()
	{
		if(bottomBarButtonSection.getVisibility()!=View.INVISIBLE){
			bottomBarButtonSection.setVisibility(View.INVISIBLE);
			bottomBarButtonSection.setAnimation(AnimationUtils.loadAnimation(this, R.anim.shrink_to_bottom));
		}else{
			if(bottomBarButtonSection.getVisibility()  !=View.VISIBLE)
			{
				bottomBarButtonSection.setAnimation(AnimationUtils.loadAnimation(this, R.anim.grow_from_bottom));
				bottomBarButtonSection.setVisibility(View.VISIBLE);
			}
		}
	}


	/**
	 * Handles action_update_likes_views_on_list: AppState's like count moves up by one when the
	 * item is now a favourite and down by one otherwise, and the icon is redrawn on the UI thread.
	 */
	private void updateLikeCount()
	{
		try {
			if(LocalDataStore.getInstance().isFavourite(contentVo.getCid()))
			{
				AppState.getInstance().getCurrentData().setLikes(AppState.getInstance().getCurrentData().getLikes()+1);
				contentVo.setFav(true);
				handler.post(new Runnable(){
					@Override
					public void run() 
					{
						likeIcon.setImageResource(R.drawable.like_filled_red);
					}
				});

			}
			else if(!LocalDataStore.getInstance().isFavourite(contentVo.getCid())) 
			{
				AppState.getInstance().getCurrentData().setLikes(AppState.getInstance().getCurrentData().getLikes()-1);
				contentVo.setFav(false);
				handler.post(new Runnable(){
					@Override
					public void run() 
					{
						if(appConfig.getHeaderStyle().equalsIgnoreCase("DARK"))
						{
							likeIcon.setImageResource(R.drawable.like_white);
						}
						else
						{
							likeIcon.setImageResource(R.drawable.detail_likes);
						}
					}
				});
			}

		} catch (Exception e) {
			Utils.logException(e, "setLikesData",  VideoPlayerScreen.class.getSimpleName());
		}
	}

	/**
	 * Acts only while AppState reports refreshing. A URL ending in .pdf goes to the viewer, any
	 * other URL to the browser, and an empty URL shows a toast.
	 */
	private void openInBrowser()
	{
		try{
			if(AppState.getInstance().isRefreshing() && contentVo != null){
				if( contentVo.getContentUrl().length() > 0 && !contentVo.getContentUrl().equalsIgnoreCase("")){
					String url = contentVo.getContentUrl();
					String fileExt = url.substring(url.lastIndexOf("."),url.length());
					if(fileExt.equalsIgnoreCase(".pdf"))
					{
						openPdfInViewer(Uri.parse(url));
					}
					else
					{
						openUrl(contentVo.getContentUrl());
					}

				}else{
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.source_not_found), Toast.LENGTH_SHORT).show();
				}
			}
		} catch(Exception e){
			Utils.logException(e, "fnOpenInBrowser", VideoPlayerScreen.class.getSimpleName());
		}
	}

	/**
	 * Opens the comments screen with request code 20, which onActivityResult uses to read the new
	 * comment count. The uid is re-read from LocalDataStore, the cid falls back to AppState's url
	 * when contentVo has none, counts travel as strings, and task flags depend on AppState's
	 * refreshing and first-launch flags.
	 */
	private void openComments(boolean fromNotifications,String type)
	{
		try{
			// Open comments
			Intent localIntent = new Intent(this,CommentsDialogThemeActivity.class);
			userId = LocalDataStore.getInstance().getUserId(AppState.getInstance().getDeviceId(VideoPlayerScreen.this));
			localIntent.putExtra("uid", userId);
			if(!contentVo.getCid().equals(""))
			{
				localIntent.putExtra("cid",contentVo.getCid());
			}
			else
			{
				localIntent.putExtra("cid",AppState.getInstance().getUrl());
			}

			localIntent.putExtra("channel_id",channelId);
			localIntent.putExtra("likesCount", ""+ contentVo.getLikes());
			localIntent.putExtra("commentsCount", ""+ contentVo.getComments()); 
			localIntent.putExtra("listItemPosition", "" + position);
			if(fromNotifications == true)
				localIntent.putExtra("fromNotifications", true);
			else
				localIntent.putExtra("fromNotifications", false);
			if(type.equals("COMMENT_KF"))
			{
				localIntent.putExtra("notificationType", "COMMENT_KF");
			}
			else if(type.equals("LIKE_KF"))
			{
				localIntent.putExtra("notificationType", "LIKE_KF");
			}
			else
				localIntent.putExtra("notificationType", "");
			if(!AppState.getInstance().isRefreshing()){
				localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			if(!AppState.getInstance().isFirstLaunch()){
				localIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			}

			startActivityForResult(localIntent,20);

		}catch(Exception e){
			Utils.reportError(9087 , "Error in openCommentsDialog VideoPlayerScreen :"+e.toString()
					, AppState.getInstance().getDeviceId(VideoPlayerScreen.this), VideoPlayerScreen.this, e);
		}
	}

	/**
	 * Fetches the full item for AppState's url. doInBackground returns the raw response, "offline"
	 * when there is no network and no local copy, or null when offline with a local copy or when
	 * the request throws a JSONException. onPostExecute then chooses between server data, the
	 * local copy and a disabled screen.
	 */
	class FeedTask extends AsyncTask<String, Void, String>{
		String feedResult;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		
			// Shows the loading dots and disables the recommend button until data arrives.
			progressDotsLayout.setVisibility(View.VISIBLE);
			thumbnailProgress.setVisibility(View.GONE);
			playerProgress.setVisibility(View.VISIBLE);
			bottomRecommendSection.setClickable(false);
		}

		@Override
		protected String doInBackground(String... arg0) {

			// The cid comes from AppState, which loadCidPreferences set, not from contentCid.
			String cid = AppState.getInstance().getUrl();
			String uid = userId;

			JSONObject jsonContent = buildContentJson(channelId,cid,uid);

			try {
				if(Utils.isNetworkAvailable(VideoPlayerScreen.this))
				{
					feedResult = requestHelper.sendApiRequest(jsonContent.toString(), "GetCategoryContent.aspx", 276);
				} 
				else if(!fromCache && !fromDownloads)
				{
					return "offline";
				}
			} catch (JSONException e) {
				Utils.reportError(9087 , "Error in GetKnowledgeFeedLongJsonAsync VideoPlayerScreen :GetCategoryContent.aspx"+e.toString()
						, AppState.getInstance().getDeviceId(VideoPlayerScreen.this), VideoPlayerScreen.this, e);
				Utils.logException(e, "", "");
			}
			return feedResult;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			try
			{

				if(progressDotsLayout.getVisibility()==View.VISIBLE)
				{
					progressDotsLayout.setVisibility(View.GONE);
				}
	
				// Any response other than "timedout" or "offline" is parsed into contentData and
				// starts the up-next request. Either marker shows a notification only when no
				// local copy exists.
				if(result != null )
				{
					if(!result.equalsIgnoreCase("timedout") && !result.equalsIgnoreCase("offline"))
					{
						contentData = parseDataVO(parseJsonObject(result));
						hitUpNextContent(contentData);
					}
					else if(result.equalsIgnoreCase("timedout"))
					{
						if(!fromCache && !fromDownloads)
						{
							NotificationHelper.sendNotification(VideoPlayerScreen.this, getResources().getString(R.string.systemmessage), getResources().getString(R.string.connection_timeout_exception), 11, 0, false,"" );
						}
					}
					else if(result.equalsIgnoreCase("offline"))
					{
						if(!fromCache && !fromDownloads)
						{
							NotificationHelper.sendNotification(VideoPlayerScreen.this, getResources().getString(R.string.systemmessage), getResources().getString(R.string.no_connectivity), 11, 0, false,"" );
						}
					}
					else if(result.contains("resp")){
	
						try {
							JSONObject jsonObj = new JSONObject(result);
							String response = jsonObj.optString("resp");
							if(response.equals("0") && !fromCache && !fromDownloads )
							{
								NotificationHelper.sendNotification(VideoPlayerScreen.this, getResources().getString(R.string.systemmessage),getResources().getString(R.string.server_exception), 11, 0, false,"" );
							}
						} catch (JSONException e) {
	
						}
					}
				}
	
				// A non-empty cid means usable data: the screen is filled, recommend re-enabled
				// and the download record synced. Items not in downloads are cached as temporary
				// data on first view, or as long data when a cached copy existed; downloaded items
				// update their saved record. Otherwise a local copy is loaded, and without one the
				// video area and bottom bar are hidden and the action buttons made unclickable.
				if(contentData.getCid().length() > 0 )
				{
					loadContentFromData();
					bottomRecommendSection.setClickable(true);
					syncDownloadState();
					EncryptedDbHelper.getInstance(VideoPlayerScreen.this);
					if(fromDownloads == false)
					{
						if(AppState.getInstance().getCurrentData() != null && (AppState.getInstance().getCurrentData().getCid().equals("") == false)){
							if(!fromCache)
								LocalDataStore.getInstance().saveTempLongJson(contentCid, AppState.getInstance().getCurrentData());
							else
								LocalDataStore.getInstance().saveLongJson(AppState.getInstance().getCurrentData().getCid(), AppState.getInstance().getCurrentData());
						}
						
					}
					else
					{
						LocalDataStore.getInstance().updateSavedDownload(AppState.getInstance().getCurrentData().getCid(), AppState.getInstance().getCurrentData());
					}
					
					// A pending saved playback starts right away with autoPlay set.
					if(AppState.getInstance().isSaved() == true){
						autoPlay = true;
						playContent();
					}
				}
				else 
				{
					if(fromCache || fromDownloads )
					{
						loadDataFromDb();
					}
					else
					{
						videolayout.setVisibility(View.GONE);
						bottomBarButtonSection.setVisibility(View.INVISIBLE);
						likeSection.setClickable(false);
						bookmarkSection.setClickable(false);
						commentSection.setClickable(false);
						downloadSection.setClickable(false);
					}
				}
	
			}
			catch(Exception e)
			{
				Utils.reportError(9087 , "Error in PostExecute GetKnowledgeFeedLongJsonAsync VideoPlayerScreen :GetCategoryContent.aspx"+e.toString()
						, AppState.getInstance().getDeviceId(VideoPlayerScreen.this), VideoPlayerScreen.this, e);
			}
			finally
			{
				// Runs on every path, including after an exception, so the next-item card is
				// requested whenever contentData has an up-next cid.
				hitUpNextContent(contentData);
			}
			

		}		
	}

	/**
	 * When a downloading row exists but no saved-downloads row, creates the saved row with start 0
	 * and end 1, switches the button to delete and treats the item as downloaded.
	 */
	private void syncDownloadState()
	{
		if(LocalDataStore.getInstance().existsInTable(contentVo.getCid(), "video_downloading_table", "_videocid")
				&& !LocalDataStore.getInstance().existsInTable(contentVo.getCid(), "saveToDownloads", "_cid"))
		{
			downloadStart = 0;
			downloadEnd = 1;
			if(appConfig.getHeaderStyle().equalsIgnoreCase("DARK"))
			{
				downloadIcon.setImageResource(R.drawable.delete_white);
			}
			else
			{
				downloadIcon.setImageResource(R.drawable.delete);
			}
			downloadState = "switchedFromDownloads";
			fromDownloads = true;
			LocalDataStore.getInstance().insertSaveToDownloads(contentVo.getCid(), contentVo, downloadStart, downloadEnd);
		}
	}

	/**
	 * Offline fallback: the saved download is preferred, then the temporary cache. Either one
	 * becomes contentData and is shown, and a pending saved playback starts. Errors are logged.
	 */
	private void loadDataFromDb()
	{
		try 
		{
			downloadsDb = LocalDataStore.getInstance().getSavedDownloadLongJson(contentCid);

			if ( downloadsDb.getCidFromDB().equalsIgnoreCase(contentCid) && downloadsDb!= null )
			{
				fromCache = true;
				fromDownloads = true;
				contentData = downloadsDb.fnGetDataVO();
				Utils.logWithLevel("d", "old item", "showing from downloads table");

				loadContentFromData();

				if(LocalDataStore.getInstance().existsInTable(contentVo.getCid(),"video_downloading_table","_videocid"))
				{
					if(appConfig.getHeaderStyle().equalsIgnoreCase("DARK"))
					{
						downloadIcon.setImageResource(R.drawable.delete_white);
					}
					else
					{
						downloadIcon.setImageResource(R.drawable.delete);
					}
				}


				if(AppState.getInstance().isSaved() == true)
				{
					autoPlay = true;
					playContent();
				}
			}
			else
			{
				LongJsonVO cachedLongJson = LocalDataStore.getInstance().getTempLongJson(contentCid);
				if (cachedLongJson.getCidFromDB().equalsIgnoreCase(contentCid) && cachedLongJson != null) {
					fromCache = true;
					contentData = cachedLongJson.fnGetDataVO();

					Utils.logWithLevel("d", "article image url=","" + contentData.getThumburl());
					Utils.logWithLevel("d", "old item", "showing from cached data");

					loadContentFromData();

					if(AppState.getInstance().isSaved() == true)
					{
						autoPlay = true;
						playContent();
					}
				}
			}
		} catch (Exception e) {
			Utils.logException(e, "loadDataFromDB", "VideoPlayerScreen");
		}	
	}

	/**
	 * Plays path in the full-screen VideoView with a media controller. A pause reported by the
	 * view sends the time watched, preparation starts positionPoller on a new thread, and
	 * completion leaves full screen and reports the full duration. The error listener returns
	 * false, which makes MediaPlayer call the completion listener too. Failures show a toast and
	 * close the screen.
	 */
	void startStreaming(final String path)
	{
		try
		{

			mediaController = new MediaController(this);

			mediaController.setAnchorView(videoView);

			videoView.setPlaybackListener(new CustomVideoView.PlaybackListener() {
				@Override
				public void onPause() {
					finishPlayback(false, false,videoView.getCurrentPosition());
				}
				@Override
				public void onStart() {}
			});
			videoView.setVideoURI(Uri.parse(path));
			videoView.setMediaController(mediaController);
			videoView.requestFocus();

			videoView.start();
			videoView.setVisibility(View.VISIBLE);
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mediaplayer) {
					progressStopped = false;
					new Thread(positionPoller).start();
				}
			});
			videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mediaplayer) {
					if(mediaplayer != null)
					{
						int videoFullDuration = mediaplayer.getDuration() ;
						exitFullScreen();
						finishPlayback(true, false,videoFullDuration);
					}
				}
			});
			videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mediaplayer, int i, int j) {
					return false;
				}
			});
		}
		catch(Exception e)
		{
			Utils.logWithLevel("e", "Error", e.getMessage());
			Toast.makeText(VideoPlayerScreen.this, getResources().getString(R.string.video_cannot_play_tryAgain), Toast.LENGTH_LONG).show();
			finish();
			Utils.logException(e, "", "");
		}
	}

	/**
	 * Set on the UI thread by positionPoller's check once playback moves; the poller thread reads
	 * it to stop looping.
	 */
	private boolean progressStopped ;
	/**
	 * Runs on its own thread. While the position is 0 it sleeps 250 ms; once the video has a
	 * position it posts a check to the UI thread. Because the flag is set on the UI thread,
	 * several checks can be posted before the loop sees it and exits.
	 */
	public Runnable positionPoller = new Runnable() {
		
		@Override
		public void run() {
			
			try{
				while(true)
				{
					if(videoView.getCurrentPosition() != 0)
					{
						runOnUiThread(new Runnable(){
							
							public void run() {
								// Passes when the video plays past savedPlaybackTime or sits more
								// than 2 ms before it. With savedPlaybackTime 5000, a playing
								// position of 5200 passes and so does 4000, while 4999 does not.
								if(!(videoView.isPlaying() && videoView.getCurrentPosition() > savedPlaybackTime || (videoView.getCurrentPosition() < (savedPlaybackTime - 2))))
								{
									
								}
								else
								{
									bufferingText.setVisibility(View.GONE);
									showBackgroundAudioText(getResources().getString(R.string.download_video_for_better_quality));
									progressStopped = true;
								}
							}
						});

						if(progressStopped == true)
							break;
					}
					else
					{
						try {
							Thread.sleep(250);
						}
						catch (InterruptedException e) {
							Utils.logException(e, "", "");
						}
					}
					
				}
			}
			catch(Exception e)
			{
				
			}
			
		}
	};
	

	

	/**
	 * Offers video, audio or cancel, and each choice dismisses the dialog. Video stops audio,
	 * clears the saved flag, refuses to stream on OS versions starting with 2.2 or 2.3, needs a
	 * network, enters full screen, and streams the known URL or fetches one with StreamUrlTask.
	 * Audio shows the audio controls and binds to a running service or starts playback. Cancel
	 * only clears the saved flag.
	 */
	private void showPlayChoiceDialog(){
		try
		{
			final ReportDialog reportDialog = new ReportDialog(this, android.R.style.Theme_Dialog);

			Display display=getWindowManager().getDefaultDisplay();
			int width = display.getWidth();
			int height = display.getHeight();

			reportDialog.showReport(getResources().getString(R.string.choose_file_to_play),getResources().getString(R.string.video),getResources().getString(R.string.audio),width,height,4.0);

			ClickBinder.bind(reportDialog.getReportBugLayout(), new View.OnClickListener() 
			{
				@Override
				public void onClick(final View view) 
				{  
					stopAudio();
					AppState.getInstance().setSaved(false);
					if(!Utils.getOsVersion().startsWith("2.3") && !Utils.getOsVersion().startsWith("2.2"))
					{
						if(Utils.isNetworkAvailable(VideoPlayerScreen.this))
						{
							enterFullScreen();

							if(!streamUrl.equals(""))
							{
								bufferingText.setVisibility(View.VISIBLE);
								startStreaming(streamUrl);
							}
							else
							{
								new StreamUrlTask(VideoPlayerScreen.this,contentCid).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							}
						}
						else
						{
							Toast.makeText(VideoPlayerScreen.this,getResources().getString(R.string.internet_not_connected), Toast.LENGTH_LONG).show();
						}
					}
					else
					{
						Toast.makeText(VideoPlayerScreen.this, getResources().getString(R.string.streaming_not_available_plz_download_video), Toast.LENGTH_LONG).show();
					}

					reportDialog.dismiss();
				}
			});

			ClickBinder.bind(reportDialog.getContactUsLayout(), new View.OnClickListener() 
			{
				@Override
				public void onClick(View view) 
				{  
					audioLayout.setVisibility(View.VISIBLE);
					playSection1.setVisibility(View.GONE);
					if(Utils.isServiceRunning(VideoPlayerScreen.this,MediaPlayerService.class.getName()))
					{
						bindMediaService();						
					}
					else
					{
						playOrBufferAudio();
					}

					reportDialog.dismiss();
				}
			});
			ClickBinder.bind(reportDialog.getCancelLayout(), new View.OnClickListener() 
			{
				@Override
				public void onClick(View view) 
				{
					AppState.getInstance().setSaved(false);
					reportDialog.dismiss();
				}
			});

		}
		catch(Exception e)
		{
			Utils.reportError(9078 , "Error in showMessageBoxForReportingBug() SampleListFragment :"+e.toString() , AppState.getInstance().getDeviceId(VideoPlayerScreen.this), VideoPlayerScreen.this, e);
		}

	}
	
	/**
	 * Remembers url as audioUrl. When the service is not running, the background hint appears and,
	 * with a network, the service is started with action.PLAY and bound; the buffering label
	 * appears only for http or https URLs. Without a network the audio controls are hidden again.
	 * When the service already runs, playback is toggled instead, and exceptions are swallowed.
	 */
	private void playAudioSource(String url){
		try{

			audioUrl = url;

			if(!Utils.isServiceRunning(VideoPlayerScreen.this,MediaPlayerService.class.getName()))
			{
				showBackgroundAudioText(getResources().getString(R.string.audio_will_play_in_background));
				if(Utils.isNetworkAvailable(VideoPlayerScreen.this))
				{
					if(audioUrl.contains("http://") || audioUrl.contains("https://"))
					{
						audioBufferingText.setVisibility(View.VISIBLE);
					}

					startAudioService(url, "action.PLAY");
					bindMediaService();

				}
				else
				{
					Toast.makeText(VideoPlayerScreen.this,getResources().getString(R.string.internet_not_connected), Toast.LENGTH_LONG).show();
					backgroundAudioText.setVisibility(View.GONE);
					audioLayout.setVisibility(View.GONE);
					playSection1.setVisibility(View.VISIBLE);
				}
			}
			else{
				toggleAudioPlayback();
			}
		}
		catch(Exception e){

		}

	}

	/**
	 * Pauses or resumes the bound service; mediaService must be set. On resume the foreground
	 * notification is posted only if the service reports playing right after play(), and the seek
	 * bar and progress loop start again.
	 */
	private void toggleAudioPlayback(){
		if(mediaService.isPlaying())
		{
			newPlayIcon.setImageResource(R.drawable.inside_play);
			stopForegroundNotification();
			mediaService.pause();

		}
		else
		{
			if(audioUrl != null)
			{
				if(audioUrl.contains("http://") || audioUrl.contains("https://"))
				{
					audioBufferingText.setVisibility(View.VISIBLE);
				}
			}

			newPlayIcon.setImageResource(R.drawable.audiopause);
			mediaService.play();
			if(mediaService.isPlaying())
			{
				showMediaNotification(contentCid, "audio",  AppState.getInstance().getCurrentData().getTitle(), getResources().getString(R.string.mediaplaying), 1,false, false);
			}
			startAudioUi();
			showBackgroundAudioText(getResources().getString(R.string.audio_will_play_in_background));
		}
	}

	/**
	 * The seek bar is set up before the progress loop, so the first position is written into a bar
	 * with the service's duration as maximum.
	 */
	private void startAudioUi(){
		setupAudioSeekBar();
		updateAudioProgress();
	}

	/**
	 * Stops the service and its notification when bound and resets the seek bar; exceptions are
	 * swallowed.
	 */
	private void stopAudio(){
		try{
			newPlayIcon.setImageResource(R.drawable.inside_play);
			if(mediaService != null){
				mediaService.stop();
				stopForegroundNotification();
			}
			audioSeekbar.setProgress(0);
		}catch(Exception e){

		}
	}

	private Runnable progressRunnable;
	/**
	 * Sets the seek bar from the service position and reschedules itself every 500 ms while the
	 * service keeps playing; the loop ends once playback stops, and onDestroy removes any pending
	 * run.
	 */
	private void updateAudioProgress(){

		audioSeekbar.setProgress(mediaService.getCurrentPosition());
		progressRunnable = new Runnable(){
			@Override
			public void run() {
				if (mediaService.isPlaying()) {
					updateAudioProgress();
				}
			}
		};
		handler.postDelayed(progressRunnable, 500);
	}

	/**
	 * Looks for <external storage>/dhq/Audios/<cid>.mp3, then the same path in the files
	 * directory, and plays the first file found with an access log. If neither exists, the
	 * downloading row is removed and the audio URL from AppState's current data, then from
	 * contentVo, is streamed when it is not empty, "NA" or "null"; otherwise the controls reset
	 * with a toast. Without external storage the same URL fallback runs and the storage
	 * notification is sent as well.
	 */
	private void playAudioFromSource(){
		if(Utils.isExternalStorageMounted())
		{

			String path= AppConfig.externalStorageDir+"/dhq"+"/Audios/"+contentCid+".mp3";
			File audioFile=new File(path);
			if(audioFile.exists()){
				playAudioSource(audioFile.getAbsolutePath());
				String accessedJson = requestHelper.newJsonPair(userId, contentCid, "uid","cid").toString();
				// log to server.
				requestHelper.downloadFile(this, accessedJson, "VideoAccessed.aspx", true, 276);

			}else{

				path = getFilesDir()+"/dhq"+"/Audios/"+contentCid+".mp3";
				audioFile = new File(path);
				if(audioFile.exists()){

					playAudioSource(audioFile.getAbsolutePath());
					String accessedJson = requestHelper.newJsonPair(userId, contentCid, "uid","cid").toString();
					// log to server.
					requestHelper.downloadFile(this, accessedJson, "VideoAccessed.aspx", true, 276);

				}else{

					LocalDataStore.getInstance().deleteEntry(contentCid, "video_downloading_table", "_videocid");
					try {

						if(!AppState.getInstance().getCurrentData().getAudioUrl().equals("") && !AppState.getInstance().getCurrentData().getAudioUrl().equalsIgnoreCase("NA") && !AppState.getInstance().getCurrentData().getAudioUrl().equalsIgnoreCase("null"))
						{
							playAudioSource(AppState.getInstance().getCurrentData().getAudioUrl());
						}
						else if(!contentVo.getAudioUrl().equals("") && !contentVo.getAudioUrl().equalsIgnoreCase("NA") && !contentVo.getAudioUrl().equalsIgnoreCase("null"))
						{
							playAudioSource(contentVo.getAudioUrl());
						}
						else
						{
							audioLayout.setVisibility(View.GONE);
							playSection1.setVisibility(View.VISIBLE);
							AppState.getInstance().setSaved(false);
							Toast.makeText(VideoPlayerScreen.this, getResources().getString(R.string.audio_not_available), Toast.LENGTH_LONG).show();
						}

						Utils.reportError(175 , "URL "+path+" Error:"+path, AppState.getInstance().getDeviceId(VideoPlayerScreen.this), VideoPlayerScreen.this, null);

					} catch (Exception e) {
						Utils.logException(e, "", "");
					}
				}
			}
		}

		else{

			if(!AppState.getInstance().getCurrentData().getAudioUrl().equals("") && !AppState.getInstance().getCurrentData().getAudioUrl().equalsIgnoreCase("NA") && !AppState.getInstance().getCurrentData().getAudioUrl().equalsIgnoreCase("null"))
			{
				playAudioSource(AppState.getInstance().getCurrentData().getAudioUrl());
			}
			else if(!contentVo.getAudioUrl().equals("") && !contentVo.getAudioUrl().equalsIgnoreCase("NA") && !contentVo.getAudioUrl().equalsIgnoreCase("null"))
			{
				playAudioSource(contentVo.getAudioUrl());
			}
			else
			{
				Toast.makeText(this, getResources().getString(R.string.audio_not_available), Toast.LENGTH_SHORT).show();
			}
			NotificationHelper.sendNotification(this, this.getResources().getString(R.string.video_playing_error),this.getResources().getString(R.string.sdcard_removed), 175, 0, false,"" );

		}

	}

	/**
	 * playPercent is in milliseconds in both branches and becomes whole seconds, reported when
	 * above zero or when playback finished. For example 65400 becomes 65 and is sent as time_spent
	 * "65", while 900 becomes 0 and sends nothing unless played is true. A playing video is
	 * released before the report, resumePosition is reset, and finish closes the screen when true.
	 */
	private void finishPlayback(boolean played, boolean finish, int playPercent)
	{
		int resumeTime = 0;
		int lastplayPercent;
		if(played == false){
			lastplayPercent = playPercent;
			resumeTime= lastplayPercent/1000;
		}else{
			lastplayPercent = playPercent/1000;
			resumeTime = lastplayPercent;
		}
		resumePosition = 0;
		if(resumeTime>0 || played)
		{
			if(videoView.isPlaying())
			{
				videoView.release();
			}
			Utils.startAsyncLoad(VideoPlayerScreen.this, buildWatchedJson(resumeTime));
		}
		if(finish){
			finish();
		}
	}

	/**
	 * Report body:
	 * {"type":"videoWatched","data":{"uid","channelid","cid","time_spent","watch_from":"App"}},
	 * with uid and channel read fresh from LocalDataStore and time_spent as a string.
	 */
	private String buildWatchedJson(int resumeTime){
		JSONObject videoWatched = new JSONObject();
		JSONObject dataJson = new JSONObject();
		try {
			videoWatched.put("type", "videoWatched");
			dataJson.put("uid", LocalDataStore.getInstance().getUserId(AppState.getInstance().getDeviceId(VideoPlayerScreen.this)));
			dataJson.put("channelid", LocalDataStore.getInstance().getChannelId(AppState.getInstance().getDeviceId(VideoPlayerScreen.this),VideoPlayerScreen.this));
			dataJson.put("cid", contentCid);
			dataJson.put("time_spent",""+resumeTime);
			dataJson.put("watch_from", "App");
			videoWatched.put("data",dataJson);
		} catch (Exception e) {

		}

		return videoWatched.toString();
	}


	/**
	 * Shows message under the player and hides it 5000 ms later; each call schedules its own hide.
	 */
	private void showBackgroundAudioText(String message){

		try{
			backgroundAudioText.setText(message);
			backgroundAudioText.setVisibility(View.VISIBLE);
			new Handler().postDelayed(new Runnable(){
				public void run() {
					backgroundAudioText.setVisibility(View.GONE);
				}
			}, 5000);
		}catch(Exception e){

		}
	}


	/**
	 * Reuses one Toast so messages replace each other; on the first call toast is null, the
	 * exception is caught and a new Toast is created.
	 */
	private void showToast(String message){

		boolean isShown = false;
		try{
			isShown = toast.getView().isShown();
			toast.setText(message);
		}catch(Exception e){
			toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
		}
		toast.show();

	}

	/**
	 * Fetches a stream address for contentId with a GetStream request; doInBackground returns the
	 * response, "offline" without a network, or null when the request throws. It builds its own
	 * JsonServices from the given activity.
	 */
	private class StreamUrlTask extends AsyncTask<String, Void, String> 
	{	
		private Activity activity;
		private String contentId;
		
		public StreamUrlTask(Activity activity,String contentId) 
		{
			this.activity = activity;
			this.contentId = contentId;
			this.requestHelper = new JsonServices(activity);
		}

		JsonServices requestHelper;

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			bufferingText.setVisibility(View.VISIBLE);

		}

		@Override
		protected String doInBackground(String... params) 
		{
			String streamUrlJson = null;
			if(Utils.isNetworkAvailable(this.activity))
			{
				
				try 
				{
					JSONObject streamUrlJsonObj = new JSONObject();
					JSONObject dataJsonObjString = new JSONObject();
					dataJsonObjString.put("uid", LocalDataStore.getInstance().getUserId(AppState.getInstance().getDeviceId(this.activity)));
					dataJsonObjString.put("cid", contentId);
					streamUrlJsonObj.put("type", "GetStream");
					streamUrlJsonObj.put("data", dataJsonObjString);
					streamUrlJson = requestHelper.sendApiRequest(streamUrlJsonObj.toString(), "GetStreamUrl.aspx", 9065);
				} 
				catch (Exception e) 
				{
					Utils.logException(e, "doInBackground", VideoPlayerScreen.class.getSimpleName());
					streamUrlJson = null;
				}
			}
			else
			{
				streamUrlJson = "offline";
			}

			return streamUrlJson;
		}

		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);

			// A usable http_stream_url is stored in streamUrl and played only while the
			// full-screen container is still visible; a missing, "NA" or "null" URL, or a hidden
			// container, shows the unavailable message. A "resp" answer of 0 or 1 adds a
			// server-error notification before that message.
			if(result != null && !result.equals("offline") && !result.equals("timedout"))
			{
				try 
				{
					JSONObject jsonObj = new JSONObject(result);

					if(jsonObj.has("http_stream_url"))
					{
						streamUrl = jsonObj.optString("http_stream_url");

						if(!streamUrl.equals("") && !streamUrl.equalsIgnoreCase("NA") && !streamUrl.equalsIgnoreCase("null")
								&& videoViewContainer.getVisibility() == View.VISIBLE)
						{
							startStreaming(streamUrl);
						}
						else
						{
							showStreamUnavailable();
						}
					}
					else if(jsonObj.has("resp"))
					{
						String response = jsonObj.getString("resp");
						if(response.equalsIgnoreCase("0") || response.equalsIgnoreCase("1"))
						{
							NotificationHelper.sendNotification(this.activity,activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.server_exception), 20, 0  , true, "");
						}
						showStreamUnavailable();
					}
				} 
				catch (Exception e) 
				{
					Utils.logException(e, "onPostExecute", VideoPlayerScreen.class.getSimpleName());
				}
			}

		}


	}

	/**
	 * Leaves full screen when the video view is as tall as the display; in both cases the
	 * container is hidden, the thumbnail area and recommend section are shown, and a toast says no
	 * stream is available.
	 */
	private void showStreamUnavailable(){

		if(videoView.getLayoutParams().height == getWindowManager().getDefaultDisplay().getHeight())
		{
			videoViewContainer.setVisibility(View.GONE);
			exitFullScreen();
			videoViewContainer.setVisibility(View.GONE);
			videolayout.setVisibility(View.VISIBLE);
			bottomRecommendSection.setVisibility(View.VISIBLE);
		}
		else
		{
			videoViewContainer.setVisibility(View.GONE);
			videolayout.setVisibility(View.VISIBLE);
			bottomRecommendSection.setVisibility(View.VISIBLE);

		}

		Toast.makeText(VideoPlayerScreen.this,getResources().getString(R.string.streamable_video_not_available), Toast.LENGTH_LONG).show();
	}

	/**
	 * Copies upNextVo into the card when its cid is neither empty nor "null": title, a type label,
	 * a length text and a coloured strip chosen by the type enum. The type is upper-cased for
	 * valueOf, so "audio" matches AUDIO; an unknown type throws, and the outer catch logs it after
	 * the title and card are already shown. Without a cid the up fields are cleared.
	 */
	public void setUpNextItem()
	{
		try {
			if(!upNextVo.getCid().equalsIgnoreCase("null") && !upNextVo.getCid().equalsIgnoreCase(""))
			{

				this.upCid = upNextVo.getCid();
				this.upTitle = upNextVo.getTitle();
				this.upThum = upNextVo.getThumburl();
				this.upPosition = -1;

				this.userName = AppState.getInstance().getMeta().getUserVO().getName();

				youMightTitle.setText(upTitle);
				if(upCid != null )
				{
					youMightSection.setVisibility(View.VISIBLE);
				}
				switch (Utils.TypeEnumaration.valueOf(upNextVo.getType().toUpperCase())) 
				{
				case V:
					typeText.setText(getResources().getString(R.string.vid));
					// Lengths are appended only when the time is present and not "null"; pdf items
					// show their audio size field instead.
					if(upNextVo.getTime() != null && !upNextVo.getTime().equals("") && !upNextVo.getTime().equalsIgnoreCase("null"))
						minsText.setText(upNextVo.getTime()+" "+getResources().getString(R.string.mins));
					youMightBackground.setBackgroundColor(getResources().getColor(R.color.video_verticle_strip));
					break;
				case ARTICLE:
					typeText.setText(getResources().getString(R.string.Url));
					if(upNextVo.getTime() != null && !upNextVo.getTime().equals("") && !upNextVo.getTime().equalsIgnoreCase("null"))
						minsText.setText(upNextVo.getTime()+" "+getResources().getString(R.string.mins));
					youMightBackground.setBackgroundColor(getResources().getColor(R.color.article_verticle_strip));
					break;
				case EMBED:
					typeText.setText(getResources().getString(R.string.Url));
					minsText.setText("");
					youMightBackground.setBackgroundColor(getResources().getColor(R.color.article_verticle_strip));
					break;
				case AUDIO:
					typeText.setText(getResources().getString(R.string.aud));
					if(upNextVo.getTime() != null && !upNextVo.getTime().equals("") && !upNextVo.getTime().equalsIgnoreCase("null"))
						minsText.setText(upNextVo.getTime()+" "+getResources().getString(R.string.mins));
					youMightBackground.setBackgroundColor(getResources().getColor(R.color.audio_verticle_strip));
					break;
				case IG:
					typeText.setText(getResources().getString(R.string.Img));
					if(upNextVo.getTime() != null && !upNextVo.getTime().equals("") && !upNextVo.getTime().equalsIgnoreCase("null"))
						minsText.setText(upNextVo.getTime()+" "+getResources().getString(R.string.Imgs));
					youMightBackground.setBackgroundColor(getResources().getColor(R.color.image_gallery_verticle_strip));
					break;
				case S:
				case FORM:
					typeText.setText(getResources().getString(R.string.srv));
					if(upNextVo.getTime() != null && !upNextVo.getTime().equals("") && !upNextVo.getTime().equalsIgnoreCase("null"))
						minsText.setText(upNextVo.getTime()+getResources().getString(R.string.Qs));
					youMightBackground.setBackgroundColor(getResources().getColor(R.color.survey_verticle_strip));
					break;    		
				case P:
					typeText.setText(getResources().getString(R.string.sld));
					if(upNextVo.getTime() != null && !upNextVo.getTime().equals("") && !upNextVo.getTime().equalsIgnoreCase("null"))
						minsText.setText(upNextVo.getTime()+getResources().getString(R.string.slds));
					youMightBackground.setBackgroundColor(getResources().getColor(R.color.slide_deck_verticle_strip));
					break;
				case N:
					typeText.setText(getResources().getString(R.string.art));
					if(upNextVo.getTime() != null && !upNextVo.getTime().equals("") && !upNextVo.getTime().equalsIgnoreCase("null"))
						minsText.setText(upNextVo.getTime()+" "+getResources().getString(R.string.mins));
					youMightBackground.setBackgroundColor(getResources().getColor(R.color.article_verticle_strip));
					break;
				case PDF:
					typeText.setText(getResources().getString(R.string.Pdf));
					minsText.setText(upNextVo.getAudio_size());    
					youMightBackground.setBackgroundColor(getResources().getColor(R.color.pdf_verticle_strip));
					break;
				case Q:
					typeText.setText(getResources().getString(R.string.quz));
					if(upNextVo.getTime() != null && !upNextVo.getTime().equals("") && !upNextVo.getTime().equalsIgnoreCase("null"))
						minsText.setText(upNextVo.getTime()+ getResources().getString(R.string.Qs));
					youMightBackground.setBackgroundColor(getResources().getColor(R.color.quiz_verticle_strip));
					break;
				default:
					youMightBackground.setVisibility(View.GONE);
					break;
				}
			}
			else
			{
				this.userName = null;
				this.upThum = null;
				this.upTitle = null;
				this.upCid = null;
				this.upPosition = -1;
			}

			try
			{
				if(upTitle.equalsIgnoreCase("null") || upTitle.equals("")){
					this.upNxt = false;
				}
			}
			catch(Exception e)
			{
				Utils.logException(e, "setUpNextItem", "VideoPlayerScreen");
			}
		}
		catch(Exception e)
		{
			Utils.logException(e, "setUpNextItem", "VideoPlayerScreen");
		}
	}


	/**
	 * Starts UpNextTask for the item's up-next cid when one is set; exceptions are logged.
	 */
	private void hitUpNextContent(DataVO contentData)
	{
		try
		{
			if(!contentData.getUpNextCid().equalsIgnoreCase(null) && !contentData.getUpNextCid().equals(""))
			{
				new UpNextTask(this,contentData.getUpNextCid()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
		catch(Exception e)
		{
			Utils.logException(e, "hitUpNextContentTask", "VideoPlayerScreen");
		}
	}

	/**
	 * Fetches short content for the next item through the activity's requestHelper. doInBackground
	 * returns the response, "offline" or "timedout", or whatever the request returned before an
	 * exception. onPostExecute parses a content_json object into upNextVo and fills the card,
	 * ignoring the markers and "resp" answers.
	 */
	public class UpNextTask extends AsyncTask<Void, Void, String>
	{
		String contentCid = "";
		Context context ;

		private UpNextTask(Context context,String content_cid)
		{
			this.context = context;
			this.contentCid = content_cid;
		}

		@Override
		public void onPreExecute() {
		}

		@Override
		protected String doInBackground(Void... params)
		{
			String result = null;
			if(Utils.isNetworkAvailable(this.context))
			{	
				try
				{
					JSONObject shortContentJson = Utils.buildShortJson(this.context,this.contentCid);
					result = requestHelper.sendApiRequest( shortContentJson.toString(),"contentaction.aspx", 9065);
					if(result != null && !result.equals("offline") && !result.equals("timedout"))
					{
						return result;
					}
					if(result != null && result.equals("offline"))
					{
						return "offline";
					}
					if(result != null && result.equals("timedout"))
					{
						return "timedout";
					}
				}
				catch(Exception e)
				{
				}
				return result;
			}
			return "offline";
		}

		@Override
		public void onPostExecute(String result)
		{
			try
			{
				String contentJson = result;
				if(contentJson != null)
				{
					if(contentJson.equals("offline") || contentJson.equals("timedout"))
					{

					}
					else
					{
						try
						{
							JSONObject contentJson1 = new JSONObject(contentJson);

							if(contentJson1.has("resp"))
							{
								contentJson1.optString("resp");
							}
							else if(contentJson1.has("content_json"))
							{
								JSONObject dataJson = contentJson1.getJSONObject("content_json");
								upNextVo = requestHelper.parseContent(AppState.getInstance().getContent().getMap(), dataJson, dataJson.optString("cid"),false, true, false, "","Push_Notification_Content_Showing");
								setUpNextItem();
							}

						}
						catch(Exception e)
						{
							Utils.logException(e, "", "");
						}

					}

				}
			}
			catch(Exception e)
			{
			}
		}

	}



	/**
	 * Touch listener for the content list: upward drags of more than 1 px hide the bottom bar and
	 * downward drags show it, but only while the end-of-description marker is off screen.
	 * previousY is -1 between gestures, so the first move only records a position. Events still go
	 * to the gesture detector, whose fling and scroll callbacks return false.
	 */
	public class BottomBarScrollListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener{

		GestureDetector detector;
		boolean showOnScroll;
		boolean hideOnScroll;
		Context context;
		float previousY = -1;
		float currentY;

		public BottomBarScrollListener(Context context){
			this(context,null);
		}

		/**
		 * A null detector is replaced by a new one that reports back to this listener.
		 */
		public BottomBarScrollListener(Context context, GestureDetector detector){
			if(detector == null){
				detector = new GestureDetector(context, this);
			}
			this.context = context;
			this.detector = detector;
			this.showOnScroll = true;
			this.hideOnScroll = true;
		}


		@Override
		public boolean onSingleTapUp(MotionEvent e) {

			return super.onSingleTapUp(e);
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			switch(event.getAction()){

			case MotionEvent.ACTION_UP:
				previousY = -1;
				break;

			case MotionEvent.ACTION_MOVE:
				try{
					Rect descRect = new Rect();

					if(!descriptionEnd.getLocalVisibleRect(descRect)){

						currentY = event.getRawY();


						if(previousY != -1){
							// Example: moving from y 500 to 480 hides the bar, while moving from
							// 500 to 501 changes nothing.
							if( previousY > ( currentY + 1)) {
								// hide
								if(bottomBarButtonSection.getVisibility() !=View.INVISIBLE)
								{	
									bottomBarButtonSection.setVisibility(View.INVISIBLE);
									bottomBarButtonSection.setAnimation(AnimationUtils.loadAnimation(VideoPlayerScreen.this, R.anim.shrink_to_bottom));
								}	

							} else if( ( previousY + 1) < currentY){
								// Show
								if(bottomBarButtonSection.getVisibility() !=View.VISIBLE)
								{
									bottomBarButtonSection.setAnimation(AnimationUtils.loadAnimation(VideoPlayerScreen.this, R.anim.grow_from_bottom));
									bottomBarButtonSection.setVisibility(View.VISIBLE);
								}
							}

						}

						previousY = currentY;
					}
				}catch(Exception e){

				}
				break;

			}
			return detector.onTouchEvent(event);
		}


		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;

		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

	}

}
