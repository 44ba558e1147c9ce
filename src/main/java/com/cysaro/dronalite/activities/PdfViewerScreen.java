/*
 * Shows one content item's PDF inside this screen. On creation it takes the current DataVO from
 * AppState and looks for the PDF on external, then internal, storage. If the stored download
 * percentage is below 100 it queues a download through DownloadQueue; once the file is complete it
 * hands it to PdfDecryptTask, and onDecryptComplete renders the result in PDFView or an external
 * viewer. Progress and state changes arrive through FileDownloadListener callbacks and the local
 * broadcasts handled by DownloadActionReceiver, which refresh the progress bar and the top-bar
 * icons. A per-content integer in the "file_encryption_decryption_status_pref" preferences is
 * written by showBugFeedbackDialog and read by getEncryptionStatus; it decides whether
 * PdfEncryptTask runs after decryption and on destroy. Like, bookmark, comment, recommend, share
 * and save/delete taps update LocalDataStore and send requests through Utils helpers.
 */
package com.cysaro.dronalite.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.AppUiUtils;
import com.cysaro.dronalite.Utils.NotificationHelper;
import com.cysaro.dronalite.Utils.SyncStateHelper;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.Utils.WatchEventBuilder;
import com.cysaro.dronalite.custom.ExpandCollapseAnimation;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.queueTasks.DownloadQueue;
import com.cysaro.dronalite.views.DownloadManagerView;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.DataVO;
import com.github.barteksc.pdfviewer.PDFView;
import com.icicipru.iSmartQuotes.R;

import app.helpers.ClickBinder;
import app.db.EncryptedDbHelper;
import app.db.LocalDataStore;
import app.storage.AppConfig;
import app.crypto.AppExecutors;
import app.crypto.PdfDecryptTask;
import app.crypto.PdfEncryptTask;
import app.callbacks.FileDownloadListener;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.link.DefaultLinkHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class PdfViewerScreen extends AbstractAppPauseActivity implements DialogInterface.OnDismissListener, View.OnClickListener, FileDownloadListener {
	private ProgressBar progressBar;
	private ProgressBar encryptProgressBar;
	private TextView progressPercentText;
	private TextView topbarPercentText;
	boolean searchRequested;
	/**
	 * Position of the item in the calling list; stays -1 when no position is supplied. It is sent
	 * back in the result intent and in the refresh broadcast.
	 */
	private int listPosition = -1;
	private TextView pageCountText;
	Toast toast;
	private AppVO appConfig;
	PDFView pdfView;
	boolean pdfViewing;
	private int progress;

	private String channelId;
	private String userId;
	private DownloadActionReceiver downloadReceiver;
	private String contentId;

	private DataVO contentData;
	private RelativeLayout downloadSection;
	private RelativeLayout progressLayout;
	private RelativeLayout backSection, viewOnWebSection;
	private RelativeLayout worthItSection, bookmarkSection;
	private RelativeLayout commentSection, recommendSection;
	private RelativeLayout shareSection;
	private RelativeLayout contentLayout;
	private RelativeLayout topBarSection;
	private TextView contentStatsText;
	private ImageView bookmarkIcon, downloadIcon, likeIcon;
	/**
	 * Set in onStart and passed to every watch event built here, so the reported session starts
	 * when the screen became visible.
	 */
	private long openTimeMillis = 0;
	/**
	 * Empty until the like button is tapped; finishWithResult returns RESULT_OK when it is
	 * non-empty and 201 otherwise.
	 */
	private String likeAction = "";
	/**
	 * True once this content has a saveToDownloads row. While true, the download button sends
	 * resume, pause or delete prompts instead of a save request.
	 */
	boolean savedToDownloads = false;
	boolean canEmail = false;
	/**
	 * Request code for the external PDF viewer; onActivityResult reacts only to this code.
	 */
	private final int readerRequestCode = 103;
	SharedPreferences pauseResumePrefs;
	/**
	 * Gates the share button; it is set only by onDecryptComplete after the file has been shown.
	 */
	boolean pdfLoaded = false;
	/**
	 * Set by openPdf to whichever storage copy exists. onDestroy, onDecryptComplete and the share
	 * action read it, so it stays null until openPdf finds a file.
	 */
	File pdfFile;
	SharedPreferences encryptionStatusPrefs;
	private TextView webLinkText;
	/**
	 * Prevents repeated "open_pdf" broadcasts from opening the file again while it is already
	 * being opened.
	 */
	boolean pdfOpenedByBroadcast = false;
	boolean marketPromptShown = false;
	/**
	 * Bound to the main looper so icon changes made from receiver code are posted to the UI
	 * thread.
	 */
	private Handler mainHandler= new Handler(Looper.getMainLooper());
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The launching intent is read before super.onCreate. It is later reused as the result
		// intent in setResultCode.
		Intent intent = getIntent();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pdf_viewer_screen);
		appConfig = AppState.getInstance().getMeta().getApplicationVO();
		AppUiUtils.applyStatusBarColor(this);
		EncryptedDbHelper.getInstance(this);
		Utils.fillMetaVoIfEmpty();
		try {
			downloadReceiver = new DownloadActionReceiver();
			pdfOpenedByBroadcast = false;
			pdfViewing = false;
			if (intent.getExtras() != null) {
				// The extras are read with get().toString(), so an Integer or a String extra both
				// parse. A missing "position" or "uid" key throws, and the outer catch then
				// finishes only if contentData is still null.
				listPosition = Integer.parseInt(intent.getExtras().get("position").toString());
				userId = intent.getExtras().get("uid").toString();
				if (userId == null) {
					userId = LocalDataStore.getInstance().getUserId(AppState.getInstance().getDeviceId(getApplicationContext()));
				}
				searchRequested = intent.getExtras().getBoolean("search");
			} else {
				// Without extras the content id, position and search flag fall back to the default
				// shared preferences, using "n/a", -1 and false as defaults.
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
				contentId = prefs.getString("cid", "n/a");
				listPosition = prefs.getInt("position", -1);
				searchRequested = prefs.getBoolean("search", false);
			}
			// bindViews dereferences contentData, so a null current item throws inside bindViews.
			// That exception is caught below and closes the screen.
			contentData = AppState.getInstance().getCurrentData();
			channelId = LocalDataStore.getInstance().getChannelId(AppState.getInstance().getDeviceId(this), this);
			bindViews();

			if (contentData != null) {
				contentId = contentData.getCid();
				// Marks this content id as the active session; onResume sets it again and onStop
				// clears it for non-PDF types.
				AppConfig.setSessionToken(contentId);

				canEmail = contentData.isCan_email();

				// An existing saveToDownloads row means the item was saved earlier, so the
				// download button becomes a delete button in the header's colour style.
				if (LocalDataStore.getInstance().existsInTable(contentId, "saveToDownloads", "_cid")) {
					savedToDownloads = true;
					if (appConfig.getHeaderStyle().equalsIgnoreCase("DARK")) {
						downloadIcon.setImageResource(R.drawable.delete_white);
					} else {
						downloadIcon.setImageResource(R.drawable.delete);
					}
				}

				// The same file name is tried in two places: the shared external directory and the
				// app's private files directory. Either copy counts as present.
				String filePath = AppConfig.externalStorageDir + "/dhq/PDF/" + contentId + ".pdf";
				File contentFile = new File(filePath);
				String internalFilePath = getFilesDir() + "/dhq/PDF/" + contentId + ".pdf";
				File contentFileInternal = new File(internalFilePath);

				// Neither copy exists, so any stale downloading row is removed before a fresh
				// download starts. The status is then reset to 0 so no encrypt or decrypt step
				// assumes an existing file.
				if (!contentFile.exists() && !contentFileInternal.exists()) {
					LocalDataStore.getInstance().deleteEntry(contentId, "video_downloading_table", "_videocid");
					startDownload(contentData.getAudioUrl());
					updateDownloadUi(false);
					showBugFeedbackDialog(0);
				} else {

					// A file exists, but only a stored percentage of exactly 100 counts as
					// complete. For example, a stored 60 resumes the download instead of opening a
					// partial file.
					progress = LocalDataStore.getInstance().getDownloadPercentage(contentId);

					if (progress == 100) {
						progressLayout.setVisibility(View.GONE);
						// On OS versions whose string starts with "2.3" or "2.2", the embedded
						// viewer is hidden and the view-on-web section is shown. Tapping that
						// section opens the PDF in an external app.
						if (Utils.getOsVersion().startsWith("2.3") || Utils.getOsVersion().startsWith("2.2")) {
							viewOnWebSection.setVisibility(View.VISIBLE);
							pdfView.setVisibility(View.GONE);
						} else {
							openPdf(false);
						}
					} else {
						startDownload(contentData.getAudioUrl());
						updateDownloadUi(false);
					}

				}

				if (canEmail) {
					shareSection.setVisibility(View.VISIBLE);
				}

				// Reset so sharing stays blocked until decryption finishes and onDecryptComplete
				// sets it again.
				pdfLoaded = false;

			}
		} catch (Exception e) {
			logError(e, "onCreate");
			if (contentData == null) {
				finish();
			}
		}

	}

	/**
	 * Must run after contentData is assigned, because the recommend visibility and the
	 * like/bookmark sync read it. It finds the views, applies theme and permissions, then calls
	 * onLoadStarted for fonts, checkStoragePermission for click binding and onLoadFailed for
	 * sizing, in that order.
	 */
	private void bindViews() {
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		encryptProgressBar = (ProgressBar) findViewById(R.id.encryptDecryptProgressBar);
		progressPercentText = (TextView) findViewById(R.id.txtProgressPercentage);
		topbarPercentText = (TextView) findViewById(R.id.txtTopbarProgressPercentage);
		contentStatsText = (TextView) findViewById(R.id.contentStats);
		webLinkText = (TextView) findViewById(R.id.txt_view_on_web);

		progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
		pdfView = (PDFView) findViewById(R.id.pdfview);
		ImageThumbLayout logoView = (ImageThumbLayout) findViewById(R.id.logo);
		backSection = (RelativeLayout) findViewById(R.id.backSection);
		viewOnWebSection = (RelativeLayout) findViewById(R.id.viewOnWebSection);
		commentSection = (RelativeLayout) findViewById(R.id.topbarCommentSection);
		worthItSection = (RelativeLayout) findViewById(R.id.worth_itSection);
		bookmarkSection = (RelativeLayout) findViewById(R.id.btn_Inside_BookmarkSection);
		shareSection = (RelativeLayout) findViewById(R.id.sharePDFSection);
		downloadSection = (RelativeLayout) findViewById(R.id.downloadSection);
		recommendSection = (RelativeLayout) findViewById(R.id.bottomRecommendSection);

		likeIcon = (ImageView) findViewById(R.id.imgLike);
		bookmarkIcon = (ImageView) findViewById(R.id.imgBookmark);
		downloadIcon = (ImageView) findViewById(R.id.btnDownload);
		ImageView downloadsIcon = (ImageView) findViewById(R.id.inside_download);
		ImageView imgBack = (ImageView) findViewById(R.id.back);
		pageCountText = (TextView) findViewById(R.id.topbarPageCount);

		RelativeLayout topBar = (RelativeLayout) findViewById(R.id.topBar);
		contentLayout = (RelativeLayout) findViewById(R.id.content_layout);
		topBarSection = (RelativeLayout) findViewById(R.id.topBarSection);

		// The same orientation rule is applied again in onConfigurationChanged, so both paths must
		// stay in step.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			applyLandscapeLayout();
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		}

		// The header colour is stored without '#': "1A2B3C" becomes "#1A2B3C". Empty or "null"
		// values keep the layout colour, and an unparsable value throws into the onCreate catch.
		if (appConfig.getHeaderColor() != null && !appConfig.getHeaderColor().equals("") && !appConfig.getHeaderColor().equalsIgnoreCase("null")) {
			topBar.setBackgroundColor(Color.parseColor("#" + appConfig.getHeaderColor()));
		}

		// The "DARK" style swaps the icons and the text colours to white; any other style keeps
		// the layout icons and uses a dark gray for the top-bar percentage.
		if (appConfig.getHeaderStyle().equalsIgnoreCase("DARK")) {
			imgBack.setImageResource(R.drawable.close_white);
			topbarPercentText.setTextColor(getResources().getColor(R.color.white));
			pageCountText.setTextColor(getResources().getColor(R.color.white));
			downloadIcon.setImageResource(R.drawable.download_white);
			downloadsIcon.setImageResource(R.drawable.share_feed_white);
		} else {
			topbarPercentText.setTextColor(getResources().getColor(R.color.dgray));
		}

		// The social buttons follow the app-wide switch first. The recommend button is then
		// overridden by the per-content permission below, so the later rule wins.
		if (!appConfig.isAllowSocial()) {
			commentSection.setVisibility(View.GONE);
			worthItSection.setVisibility(View.GONE);
			bookmarkSection.setVisibility(View.GONE);
			recommendSection.setVisibility(View.GONE);
		} else {
			commentSection.setVisibility(View.VISIBLE);
			worthItSection.setVisibility(View.VISIBLE);
			bookmarkSection.setVisibility(View.VISIBLE);
			recommendSection.setVisibility(View.VISIBLE);
		}

		if (!contentData.isCan_recommend()) {
			recommendSection.setVisibility(View.GONE);
		} else {
			recommendSection.setVisibility(View.VISIBLE);
		}

		onLoadStarted();
		checkStoragePermission();
		onLoadFailed();

		Glide.with(this).load(AppState.getInstance().getMeta().getApplicationVO().getTopBarIcon()).placeholder(R.drawable.topbar_logo).into(logoView);

		syncLikeBookmarkState();
	}

	/**
	 * Gives five top-bar buttons a width equal to the top bar's layout height, making them square;
	 * for example, a 56 px tall bar gives each button a 56 px width. The display height and width
	 * calls return values that are not kept.
	 */
	public void onLoadFailed() {
		getWindowManager().getDefaultDisplay().getHeight();
		int topSecHeight = topBarSection.getLayoutParams().height;
		getWindowManager().getDefaultDisplay().getWidth();

		worthItSection.getLayoutParams().width = topSecHeight;
		bookmarkSection.getLayoutParams().width = topSecHeight;
		shareSection.getLayoutParams().width = topSecHeight;
		commentSection.getLayoutParams().width = topSecHeight;
		downloadSection.getLayoutParams().width = topSecHeight;
	}

	/**
	 * Loads two fonts from assets and applies them to the five text views; a missing asset file
	 * makes createFromAsset throw.
	 */
	public void onLoadStarted() {
		Typeface openSans = Typeface.createFromAsset(getAssets(), "roboto_light.ttf");
		Typeface robotoCondensed = Typeface.createFromAsset(getAssets(), "robotocondensedbold.ttf");
		progressPercentText.setTypeface(openSans);
		topbarPercentText.setTypeface(robotoCondensed);
		pageCountText.setTypeface(openSans);
		webLinkText.setTypeface(openSans);
		contentStatsText.setTypeface(openSans);
	}

	/**
	 * In landscape the content area takes the full screen width at the moment of the call and
	 * matches the parent's height.
	 */
	private void applyLandscapeLayout() {

		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		int side = screenWidth;
		contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(side, RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Routes the clicks of eight top and bottom sections to onClick; every section handled there
	 * must be bound here.
	 */
	public void checkStoragePermission() {
		ClickBinder.bind(shareSection, this);
		ClickBinder.bind(bookmarkSection, this);
		ClickBinder.bind(worthItSection, this);
		ClickBinder.bind(commentSection, this);
		ClickBinder.bind(backSection, this);
		ClickBinder.bind(viewOnWebSection, this);
		ClickBinder.bind(downloadSection, this);
		ClickBinder.bind(recommendSection, this);

	}

	/**
	 * Called when a download starts. It redraws the progress UI from the stored percentage, then
	 * writes that same percentage into the bar and labels.
	 */
	public void requestStoragePermission() {
		updateDownloadUi(false);
		showProgress(fetchProgress());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			applyLandscapeLayout();
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		}
	}

	@Override
	protected void onDestroy() {
		// While a file is open and the status is not 2, PdfEncryptTask runs with an empty api
		// code. When the status is 2, it is changed to 3 instead, and onDecryptComplete later
		// reacts to that 3.
		if (pdfFile != null && getEncryptionStatus() != 2) {
			startPdfDownloadTask("");
		} else if (getEncryptionStatus() == 2) {
			showBugFeedbackDialog(3);
		}

		// The receiver is registered in every onResume but unregistered only here, before the
		// activity is torn down.
		Utils.unregisterLocalReceiver(PdfViewerScreen.this, downloadReceiver);
		super.onDestroy();
	}

	/**
	 * Stores and shows a percentage pushed by a broadcast. A value of -1 leaves the labels
	 * untouched, and 100 hands over to applySecureFlag, which re-reads the store and hides the
	 * bar.
	 */
	private void showProgress(int progress) {
		this.progress = progress;

		progressBar.setProgress(progress);
		progressBar.setSecondaryProgress(0);

		if (progress != -1) {
			progressPercentText.setText(progress + "%");
			topbarPercentText.setText(progress + "%");
		}

		if (progress == 100) {
			applySecureFlag();
			contentStatsText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Re-reads the stored percentage rather than trusting the field. Values 0 to 99 show as
	 * secondary progress (40 gives primary 0 and secondary 40). Anything else, such as -1 or 100,
	 * hides the progress area and brings back the download button.
	 */
	public void applySecureFlag() {

		progress = LocalDataStore.getInstance().getDownloadPercentage(contentId);

		if (progress >= 0 && progress < 100) {
			progressBar.setProgress(0);
			progressBar.setSecondaryProgress(progress);
		} else {
			progressLayout.setVisibility(View.GONE);
			topbarPercentText.setVisibility(View.GONE);
			downloadIcon.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reads the stored percentage and caches it in the progress field before returning it.
	 */
	public int fetchProgress() {
		progress = LocalDataStore.getInstance().getDownloadPercentage(contentId);
		return progress;
	}

	/**
	 * Shows the progress area and hides the download button. A true argument draws the stored
	 * value as secondary progress, and when the store's downloading flag is set the primary bar
	 * sits one step behind: 40 gives secondary 40 and primary 39. A false argument draws it as
	 * plain primary progress.
	 */
	private void updateDownloadUi(boolean changeTextOnly) {
		boolean paused = LocalDataStore.getInstance().isVideoDownloading(contentId);

		progressLayout.setVisibility(View.VISIBLE);
		topbarPercentText.setVisibility(View.VISIBLE);
		downloadIcon.setVisibility(View.GONE);
		progressBar.setMax(100);

		progress = fetchProgress();

		if (changeTextOnly) {
			progressBar.setSecondaryProgress(progress);
			if (paused) {
				progressBar.setProgress(progress - 1);
			} else {
				progressBar.setProgress(0);
			}
		} else {
			progressBar.setProgress(progress);
			progressBar.setSecondaryProgress(0);
		}

		// A known percentage gets the "paused" suffix when the downloading flag is set, or the
		// queued suffix when SyncStateHelper reports neither queued nor synced. When the
		// percentage is -1, three or more active downloads show "queued" and fewer show
		// "initializing".
		if (progress != -1) {
			if (paused) {
				progressPercentText.setText(progress + "% paused");
				topbarPercentText.setText(progress + "%");
			} else if (!SyncStateHelper.isQueued(contentId) && !SyncStateHelper.isSynced(contentId)) {
				progressPercentText.setText(progress + "% " + getResources().getString(R.string.queued));
			} else {
				progressPercentText.setText(progress + "%");
				topbarPercentText.setText(progress + "%");
			}
		} else if (countActiveDownloads() >= 3) {
			progressPercentText.setText(getResources().getString(R.string.queued));
		} else {
			progressPercentText.setText(getResources().getString(R.string.initializing_download));
		}
	}

	/**
	 * Counts ids in the downloading list whose stored percentage is from 0 to 99. For percentages
	 * [10, 100, -1, 55] the result is 2, so finished and not-yet-started entries are excluded.
	 */
	private int countActiveDownloads() {
		ArrayList<String> activeDownloads = LocalDataStore.getInstance().getDownloadingVideoIds();
		int count = 0;
		for (int i = 0; i < activeDownloads.size(); i++) {
			String cid = activeDownloads.get(i);
			int progress = LocalDataStore.getInstance().getDownloadPercentage(cid);
			if (progress >= 0 && progress < 100) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Only online calls do anything; offline, a no-connectivity notification is sent instead. A
	 * downloading row is created only when none exists, with percentage "-1" and the current time
	 * in milliseconds, so a resumed download keeps its earlier row. The download is queued in
	 * every online case.
	 */
	public void startDownload(String pdfUrl) {
		try {
			if (Utils.isNetworkAvailable(this)) {
				if (!LocalDataStore.getInstance().existsInTable(contentId, "video_downloading_table", "_videocid")) {

					LocalDataStore.getInstance().saveData(contentData);

					contentData.setContent_downloaddate(Utils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));

					long dateInMills = Utils.dateToMillis(contentData.getContent_downloaddate());
					LocalDataStore.getInstance().insertVideoDownloadAt(contentId, "-1", "true", pdfUrl, dateInMills);
				}

				queueDownload(pdfUrl);

				updateDownloadUi(false);

			} else {
				NotificationHelper.sendNotification(this, getResources().getString(R.string.systemmessage), getResources().getString(R.string.no_connectivity), 11, 0, false, "");
			}
		} catch (Exception e) {
			logError(e, "startDownload");
		}
	}

	/**
	 * Enqueues the transfer starting from the stored percentage, with this activity as the
	 * listener that receives the start and complete callbacks.
	 */
	public void queueDownload(String pdfUrl) {
		if (Utils.isNetworkAvailable(this)) {
			DownloadQueue downloadQueue = new DownloadQueue(this);
			downloadQueue.enqueue(this, contentId, LocalDataStore.getInstance().getDownloadPercentage(contentId), pdfUrl, contentData, 3);
		}
	}

	@Override
	public void onFileDownloadCancel() {
	}

	@Override
	public void onFileDownloadStarted() {
		requestStoragePermission();
	}

	/**
	 * After the file arrives, the progress UI is refreshed from the store and PdfEncryptTask runs
	 * with api code "bi".
	 */
	@Override
	public void onFileDownloadComplete(Integer result, Context ctx, String filePath) {
		applySecureFlag();
		startPdfDownloadTask("bi");
	}

	@Override
	protected void onStart() {
		super.onStart();
		this.openTimeMillis = System.currentTimeMillis();
	}

	/**
	 * Tries the external copy first when external storage is mounted, then the internal copy. Both
	 * branches call decryptPdf regardless of status; a status of 1 only shows the progress views a
	 * step earlier. When neither copy exists, the downloading row is removed and error 175 is both
	 * notified and reported.
	 */
	private void openPdf(boolean sharedPdf) {
		try {
			boolean sdCard = Utils.isExternalStorageMounted();
			if (sdCard) {
				String filePath = AppConfig.externalStorageDir + "/dhq/PDF/" + contentId + ".pdf";
				pdfFile = new File(filePath);
				if (pdfFile.exists()) {
					if (getEncryptionStatus() == 1) {
						encryptProgressBar.setVisibility(View.VISIBLE);
						contentStatsText.setVisibility(View.VISIBLE);
						decryptPdf(pdfFile, filePath, contentId, sharedPdf);
					} else {
						decryptPdf(pdfFile, filePath, contentId, sharedPdf);
					}
				} else {
					String filePath2 = getFilesDir() + "/dhq/PDF/" + contentId + ".pdf";
					pdfFile = new File(filePath2);
					if (pdfFile.exists()) {
						if (getEncryptionStatus() == 1) {
							encryptProgressBar.setVisibility(View.VISIBLE);
							contentStatsText.setVisibility(View.VISIBLE);
							decryptPdf(pdfFile, filePath2, contentId, sharedPdf);
						} else {
							decryptPdf(pdfFile, filePath2, contentId, sharedPdf);
						}
					} else {
						LocalDataStore.getInstance().deleteEntry(contentId, "video_downloading_table", "_videocid");
						NotificationHelper.sendNotification(PdfViewerScreen.this, getResources().getString(R.string.content_cannot_open), getResources().getString(R.string.content_deleted_by_user), 175, 0, false, "");
						String messageDetail = "URL " + filePath2 + " Error:" + filePath2;
						Utils.reportError(175, messageDetail, AppState.getInstance().getDeviceId(this), this, null);
					}
				}

			} else {
				// When external storage is not mounted, neither copy is tried, including the
				// internal one.
				NotificationHelper.sendNotification(this, getResources().getString(R.string.video_playing_error), getResources().getString(R.string.sdcard_removed), 175, 0, false, "");
			}
		} catch (Exception e) {
			logError(e, "playPDFButtonPressed");
		}
	}

	@Override
	public void onBackPressed() {
		finishWithResult();
		super.onBackPressed();
	}

	/**
	 * Loads the file into PDFView starting at page 0, with 10 px spacing, vertical swiping and
	 * double-tap zoom. The database row is updated whether or not the file could be shown.
	 */
	private void displayPdf(File pdfFile) {
		try {
			if (pdfFile.exists() && pdfFile.isFile()) {
				pdfViewing = true;
				try {

					pdfView.setBackgroundColor(getResources().getColor(R.color.gray_view_on_web));

					pdfView.fromFile(pdfFile).defaultPage(0).spacing(10).linkHandler(new DefaultLinkHandler(pdfView)).enableSwipe(true).swipeHorizontal(false).enableDoubletap(true).onLoad(new OnLoadCompleteListener() {
						@Override
						public void loadComplete(int nbPages) {
							// After loading, the counter shows page 1 of the total, and a watch
							// event is sent using the time recorded in onStart.
							pageCountText.setText("1/" + nbPages);
							Utils.startAsyncLoad(PdfViewerScreen.this, WatchEventBuilder.getInstance().buildWatchEvent(contentId, contentData, 0, PdfViewerScreen.this, openTimeMillis));
						}
					}).onPageChange(new OnPageChangeListener() {
						@Override
						public void onPageChanged(int page, int pageCount) {
							// PDFView pages are zero-based, so page 2 of 10 displays "3/10".
							pageCountText.setText((page + 1) + "/" + pageCount);
						}
					}).onError(new OnErrorListener() {
						@Override
						public void onError(Throwable error) {
							// If the file fails to render, the downloading row is dropped and the
							// download restarts from the URL in the stored copy of the item. A
							// null stored item throws inside the listener.
							LocalDataStore.getInstance().deleteEntry(contentId, "video_downloading_table", "_videocid");
							DataVO data = LocalDataStore.getInstance().getDataByCid(contentId);
							startDownload(data.getAudioUrl());
						}
					}).load();

				} catch (OutOfMemoryError e) {
					Toast.makeText(this, getResources().getString(R.string.error_outOf_memory) + e.toString(), Toast.LENGTH_LONG).show();
				} catch (NoSuchFieldError e) {
					Toast.makeText(this, getResources().getString(R.string.opening_file_problem) + e.toString(), Toast.LENGTH_LONG).show();
				} catch (Exception t) {
					Toast.makeText(this, getResources().getString(R.string.opening_file_problem) + t.toString(), Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, getResources().getString(R.string.file_not_available), Toast.LENGTH_SHORT).show();
			}

			LocalDataStore.getInstance().updateData(contentId, contentData);

		} catch (Exception e) {
			logError(e, "viewPdf");
		}
	}

	@Override
	protected void onResume() {
		// The session token and the broadcast receiver are set up again on every resume, before
		// the pause/resume preferences are handled.
		AppConfig.setSessionToken(contentId);
		registerActionReceiver();
		Utils.startAppTimer();
		pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", 0);
		Utils.handleAppResume(PdfViewerScreen.this, pauseResumePrefs);
		super.onResume();
	}

	@Override
	protected void onStop() {
		// PDF content keeps its session token after onStop; other content types clear it.
		if (!contentData.getType().equalsIgnoreCase("pdf")) {
			AppConfig.setSessionToken(null);
		}
		super.onStop();
	}

	@Override
	protected void onPause() {
		Utils.sendTimeSpentOnScreenSleep(this);
		super.onPause();
	}

	/**
	 * Listens for thirteen local actions at priority 1. Every action handled by
	 * DownloadActionReceiver must be added here or it never arrives.
	 */
	private void registerActionReceiver() {
		final IntentFilter filter = new IntentFilter();
		filter.setPriority(1);
		filter.addAction("Start_Download");
		filter.addAction("Stop_Download");
		filter.addAction("action_progress_update");
		filter.addAction("open_pdf");
		filter.addAction("action_update_likes_views_on_list");
		filter.addAction("finish_all_activities_close_app");
		filter.addAction("action_bookmark_unsuccessful");
		filter.addAction("action_delete_content");
		filter.addAction("action_no_delete_content");
		filter.addAction("action_save_successfull");
		filter.addAction("action_save_unsuccessfull");
		filter.addAction("action_Delete_successfull");
		filter.addAction("action_Delete_unsuccessfull");

		Utils.registerLocalReceiver(PdfViewerScreen.this, filter, downloadReceiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only returns from the external reader on OS versions "2.2" or "2.3" close this screen,
		// because on those versions the embedded viewer is not used.
		if (requestCode == readerRequestCode) {
			if (Utils.getOsVersion().startsWith("2.3") || Utils.getOsVersion().startsWith("2.2")) {
				pdfViewing = true;
				finish();
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.backSection: {
				finishWithResult();
				break;
			}
			case R.id.viewOnWebSection: {
				pdfOpenedByBroadcast = false;
				openPdf(true);
				break;
			}
			case R.id.worth_itSection: { // like btn
				// The like state is toggled from the database flag, not from contentData.isFav().
				// The new state and the like count, cast to int, are stored, and a "setLike"
				// report with "1" or "0" is sent.
				channelId = LocalDataStore.getInstance().getChannelId(AppState.getInstance().getDeviceId(this), this);
				Utils.logWithLevel("d", "is fav==", "==" + contentData.isFav());
				if (LocalDataStore.getInstance().isFavourite(contentId)) {
					likeIcon.setImageResource(R.drawable.detail_likes);
					contentData.setFav(false);
					likeAction = "decremented";
					LocalDataStore.getInstance().saveBookmarkState(contentData.getCid(), 0, (int) contentData.getLikes());
					Utils.startReportTask(this, contentData.getCid(), userId, channelId, "0", "setLike");
				} else {
					likeIcon.setImageResource(R.drawable.like_filled_red);
					contentData.setFav(true);
					likeAction = "incremented";
					LocalDataStore.getInstance().saveBookmarkState(contentData.getCid(), 1, (int) contentData.getLikes());
					Utils.startReportTask(this, contentData.getCid(), userId, channelId, "1", "setLike");
				}

				break;
			}
			case R.id.btn_Inside_BookmarkSection: {
				// The bookmark state is toggled from contentData, unlike the like button. The
				// request body has the shape
				// {"type":"setBookmark","data":{"channel_id","uid","cid","bookmark_status"}}. If
				// building the JSON throws, an empty string is still sent.
				if (contentData.isBookMarked()) {
					bookmarkIcon.setImageResource(R.drawable.list_bookmark);
					contentData.setBookMarked(false);
					channelId = LocalDataStore.getInstance().getChannelId(AppState.getInstance().getDeviceId(this), this);
					LocalDataStore.getInstance().saveBookmarked(contentData.getCid(), 0);
					String jsonData = "";
					try {
						JSONObject itemJSON = new JSONObject();
						itemJSON.put("type", "setBookmark");
						JSONObject itemdataJSON = new JSONObject();
						itemdataJSON.put("channel_id", channelId);
						itemdataJSON.put("uid", userId);
						itemdataJSON.put("cid", contentId);
						itemdataJSON.put("bookmark_status", "0");
						itemJSON.put("data", itemdataJSON);

						jsonData = itemJSON.toString();
						Utils.logWithLevel("d", "request json", "==" + jsonData);

					} catch (Exception e) {
						logError(e, "btn_Inside_BookmarkSection");
					}
					Utils.startContentTask(contentData, this, jsonData, "Community.aspx", 276, -1);
				} else {

					// Adding a bookmark reuses the channelId already in the field instead of
					// refreshing it from the store.
					bookmarkIcon.setImageResource(R.drawable.bookmark_filled_blue);
					contentData.setBookMarked(true);
					LocalDataStore.getInstance().saveBookmarked(contentData.getCid(), 1);
					String jsonData = "";
					try {
						JSONObject itemJSON = new JSONObject();
						itemJSON.put("type", "setBookmark");
						JSONObject itemdataJSON = new JSONObject();
						itemdataJSON.put("channel_id", channelId);
						itemdataJSON.put("uid", userId);
						itemdataJSON.put("cid", contentId);
						itemdataJSON.put("bookmark_status", "1");
						itemJSON.put("data", itemdataJSON);

						jsonData = itemJSON.toString();
						Utils.logWithLevel("d", "request json", "==" + jsonData);

					} catch (Exception e) {
						logError(e, "btn_Inside_BookmarkSection");
					}

					Utils.startContentTask(contentData, this, jsonData, "Community.aspx", 276, -1);

				}
				break;
			}
			// Requires a network connection. For a saved item, a resumable download takes priority
			// over a paused one, and otherwise the delete prompt is shown; the notification ids
			// are 182, 181 and 177, each carrying the content id. An unsaved item posts a
			// "saveToDb" request, and the reply arrives later as an action_save broadcast.
			case R.id.downloadSection: {
				try {
					if (Utils.isNetworkAvailable(this)) {
						// pause, resume, delete
						if (savedToDownloads) {
							if (isDownloadResumable()) {
								NotificationHelper.sendNotification(getApplicationContext(), getResources().getString(R.string.download), getResources().getString(R.string.downloading_resume_message),
									182, 0, false, contentId);
							} else if (isDownloadPaused()) {
								NotificationHelper.sendNotification(getApplicationContext(), getResources().getString(R.string.download), getResources().getString(R.string.downloading_pause_message),
									181, 0, false, contentId);
							} else {
								NotificationHelper.sendNotification(getApplicationContext(), getResources().getString(R.string.delete_title), getResources().getString(R.string.delete_message),
									177, 0, false, contentId);
							}
						}
						// download
						else {
							String jsonString = Utils.buildSaveToDbJson(PdfViewerScreen.this, contentId, "KB");
							Utils.postDataWithExecutor(PdfViewerScreen.this, "saveToDb", jsonString, "ContentDownload.aspx", 276, "");
						}
					} else {
						Toast.makeText(this, getResources().getString(R.string.internet_not_connected), Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					logError(e, "downloadSection");
				}

				break;
			}
			case R.id.topbarCommentSection: {
				openComments(false, "");
				break;
			}

			// Opens the user list only when online and the item allows recommending. The static
			// closeAllRequested flag on the user list screen is set after it starts.
			case R.id.bottomRecommendSection: {
				if (Utils.isNetworkAvailable(this)) {
					if (contentData.isCan_recommend()) {
						Intent intent = new Intent(PdfViewerScreen.this, UserListActivity.class);
						intent.putExtra("ContentId", contentData.getCid());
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
			}
			case R.id.sharePDFSection: {
				try {

					// Sharing waits for decryption. If the screen is loaded but the file has since
					// disappeared, nothing is shown.
					if (!pdfLoaded) {
						Toast.makeText(this, getResources().getString(R.string.pdf_not_fullyLoaded_wait), Toast.LENGTH_SHORT).show();
					} else {
						if (pdfFile != null && pdfFile.exists() && pdfFile.isFile()) {
							sharePdf(this, contentData.getTitle(), contentData.getInfo(), pdfFile);
						} else {
							if (pdfFile == null) {
								Toast.makeText(this, getResources().getString(R.string.pdf_not_fullyLoaded_wait), Toast.LENGTH_SHORT).show();
							}
						}
					}
				} catch (Exception e) {
					logError(e, "sharePDFSection");
				}
			}
		}

	}

	/**
	 * Broadcasts the list position so the caller can refresh its counts, then sets the result code
	 * before finishing. The code is RESULT_OK when a like was toggled and 201 otherwise.
	 */
	private void finishWithResult() {
		try {
			Bundle conData = new Bundle();
			conData.putInt("itemPosition", listPosition);
			conData.putBoolean("addMeToList", true);

			Utils.sendLocalBroadcast("Refresh_Update_Also_Seen_Count", this, conData);

			if (!likeAction.equalsIgnoreCase("")) {
				setResultCode(Activity.RESULT_OK);
			} else {
				setResultCode(201);
			}
			finish();
		} catch (Exception e) {
			logError(e, "closeActivity");
		}

	}

	/**
	 * Reuses the launching intent as the result and adds the list position and the current like
	 * count as strings.
	 */
	private void setResultCode(int resultCode) {
		Intent returnIntent = getIntent();
		returnIntent.putExtra("listItemPos", "" + listPosition);
		returnIntent.putExtra("likesCount", "" + AppState.getInstance().getCurrentData().getLikes());
		setResult(resultCode, returnIntent);
	}

	/**
	 * Refreshes userId from the store before sending it. When the content id is empty, the
	 * AppState URL is used in its place.
	 */
	private void openComments(boolean fromNotification, String notificationType) {
		try {
			Intent dialog = new Intent(this, CommentsDialogThemeActivity.class);

			userId = LocalDataStore.getInstance().getUserId(AppState.getInstance().getDeviceId(this));
			dialog.putExtra("uid", userId);
			if (!contentData.getCid().equals("")) {
				dialog.putExtra("cid", contentData.getCid());
			} else {
				dialog.putExtra("cid", AppState.getInstance().getUrl());
			}

			dialog.putExtra("channel_id", channelId);

			dialog.putExtra("likesCount", "" + contentData.getLikes());
			dialog.putExtra("commentsCount", "" + contentData.getComments());
			dialog.putExtra("listItemPosition", "" + listPosition);
			if (fromNotification) {
				dialog.putExtra("fromNotifications", true);
			} else {
				dialog.putExtra("fromNotifications", false);
			}

			// Only "COMMENT_KF" and "LIKE_KF" are passed on; any other notification type is sent
			// as an empty string.
			if (notificationType.equals("COMMENT_KF")) {
				dialog.putExtra("notificationType", "COMMENT_KF");
			} else if (notificationType.equals("LIKE_KF")) {
				dialog.putExtra("notificationType", "LIKE_KF");
			} else {
				dialog.putExtra("notificationType", "");
			}

			// The task flags depend on two AppState switches: new-task is added unless a refresh
			// is running, and multiple-task unless an ad is shown.
			if (!AppState.getInstance().isRefreshing()) {
				dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}

			if (!AppState.getInstance().isAdShown()) {
				dialog.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			}

			startActivityForResult(dialog, 20);

		} catch (Exception e) {
			logError(e, "openCommnetsDialog");
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
	}

	/**
	 * Adjusts the like count on AppState's current item by one, following the database flag: a
	 * count of 5 with the item marked favourite becomes 6, and becomes 4 otherwise. The matching
	 * icon change is posted to the main looper.
	 */
	private void updateLikesData() {
		try {
			if (LocalDataStore.getInstance().isFavourite(contentData.getCid())) {
				AppState.getInstance().getCurrentData().setLikes(AppState.getInstance().getCurrentData().getLikes() + 1);
				contentData.setFav(true);

				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						likeIcon.setImageResource(R.drawable.like_filled_red);
					}
				});
			} else if (!LocalDataStore.getInstance().isFavourite(contentData.getCid())) {
				AppState.getInstance().getCurrentData().setLikes(AppState.getInstance().getCurrentData().getLikes() - 1);
				contentData.setFav(false);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						likeIcon.setImageResource(R.drawable.detail_likes);
					}
				});
			}
		} catch (Exception e) {
			logError(e, "setLikesData");
		}

	}

	/**
	 * Sets the like and bookmark icons and the contentData flags from the database, so database
	 * state overrides whatever the item carried in.
	 */
	private void syncLikeBookmarkState() {
		if (LocalDataStore.getInstance().isFavourite(contentData.getCid())) {
			Utils.logWithLevel("d", "inside set values", "is data vo fav=" + contentData.isFav());
			likeIcon.setImageResource(R.drawable.like_filled_red);
			contentData.setFav(true);
		} else {
			Utils.logWithLevel("d", "inside set values", "is data vo fav=" + contentData.isFav());
			likeIcon.setImageResource(R.drawable.detail_likes);
			contentData.setFav(false);
		}

		if (LocalDataStore.getInstance().isBookmarked(contentData.getCid())) {
			bookmarkIcon.setImageResource(R.drawable.bookmark_filled_blue);
			contentData.setBookMarked(true);

		} else {
			bookmarkIcon.setImageResource(R.drawable.list_bookmark);
			contentData.setBookMarked(false);
		}
	}

	/**
	 * Opens the file in another app under the reader request code and records a watch event. When
	 * no app can handle PDFs, a dialog offers to install a reader; both of its buttons close this
	 * screen.
	 */
	private void openPdfExternally(Uri uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		String mimeType = "application/pdf";
		intent.setDataAndType(uri, mimeType);
		try {
			startActivityForResult(intent, readerRequestCode);
			LocalDataStore.getInstance().updateData(contentId, contentData);
			Utils.startAsyncLoad(PdfViewerScreen.this, WatchEventBuilder.getInstance().buildWatchEvent(contentId, contentData, 0, this, openTimeMillis));
		} catch (ActivityNotFoundException anfe) {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			// set title
			dialogBuilder.setTitle(getResources().getString(R.string.no_pdfreader_found));
			// set message
			dialogBuilder.setMessage(getResources().getString(R.string.download_market));
			// set positive button: Yes message
			dialogBuilder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					Intent goToMarket = new Intent(Intent.ACTION_VIEW);
					// try phone market app, if not available open in market on
					// pc browser
					try {
						// The store app link is tried first, and if starting it throws, the same
						// listing is opened as a web page.
						goToMarket.setData(Uri.parse("market://details?id=com.adobe.reader"));
						startActivity(goToMarket);
					} catch (Exception e) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.adobe.reader")));
					}
					finish();
				}
			});
			// set negative button: No message
			dialogBuilder.setNegativeButton(getResources().getString(R.string.no_thanks), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					finish();
				}
			});
			dialogBuilder.create().show();
			marketPromptShown = true;

			logError(anfe, "viewPdf");
		}
	}

	/**
	 * Two independent if-chains run for each broadcast. The first handles download and open
	 * actions, the second handles likes, bookmarks, save and delete; any action matches at most
	 * one branch in each chain.
	 */
	private class DownloadActionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, final Intent dataIntent) {
			try {
				if (dataIntent.getAction().equals("Start_Download")) {
					requestStoragePermission();
				} else if (dataIntent.getAction().equals("action_progress_update")) {
					PdfViewerScreen.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The percentage sits in a nested bundle under "bundle", keyed by the
							// action name itself.
							Bundle progressBundle = dataIntent.getExtras().getBundle("bundle");
							showProgress(progressBundle.getInt("action_progress_update"));
						}
					});
				} else if (dataIntent.getAction().equals("Stop_Download")) {
					applySecureFlag();
				} else if (dataIntent.getAction().equals("open_pdf")) {
					// The file is opened only when this screen or the comments dialog is on top,
					// and only once per open cycle. The status is set to 1 just before openPdf.
					String currentActivity = Utils.getTopActivityClassName(PdfViewerScreen.this);
					if (currentActivity.equalsIgnoreCase(PdfViewerScreen.class.getName()) || currentActivity.equalsIgnoreCase(CommentsDialogThemeActivity.class.getName())) {
						if (!pdfOpenedByBroadcast) {
							if (Utils.getOsVersion().startsWith("2.3") || Utils.getOsVersion().startsWith("2.2")) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										viewOnWebSection.setVisibility(View.VISIBLE);
										pdfView.setVisibility(View.GONE);
									}
								});
							} else {
								pdfOpenedByBroadcast = true;
								showBugFeedbackDialog(1);
								openPdf(false);
							}
						}

					}
				}

				if (dataIntent.getAction().equals("action_update_likes_views_on_list")) {
					updateLikesData();
				} else if (dataIntent.getAction().equals("finish_all_activities_close_app")) {
					finish();
				} else if (dataIntent.getAction().equals("action_bookmark_unsuccessful")) {
					Bundle bundle = dataIntent.getExtras().getBundle("bundle");
					// Only bundles with itemPosition -1 are handled. The stored bookmark and its
					// icon are flipped back to the opposite of the current database value.
					if ((bundle.getInt("itemPosition") == -1)) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (LocalDataStore.getInstance().isBookmarked(contentId)) {
									LocalDataStore.getInstance().saveBookmarked(contentId, 0);
									bookmarkIcon.setImageResource(R.drawable.list_bookmark);
									contentData.setBookMarked(false);
								} else {
									LocalDataStore.getInstance().saveBookmarked(contentId, 1);
									bookmarkIcon.setImageResource(R.drawable.bookmark_filled_blue);
									contentData.setBookMarked(true);
								}
							}
						});
					}
				} else if (dataIntent.getAction().equals("action_delete_content")) {
					// Deletion runs only while VideoPlayerScreen.deleteAllowed is true. The flag
					// is cleared afterwards, so a second broadcast does not post another delete
					// request.
					if (VideoPlayerScreen.deleteAllowed) {
						showBugFeedbackDialog(0);
						String deleteJson = Utils.buildDeleteContentJson(PdfViewerScreen.this, contentId);
						Utils.postData(PdfViewerScreen.this, "downloadContentDelete", deleteJson, "ContentDownload.aspx", 276);
						VideoPlayerScreen.deleteAllowed = false;
					}
				} else if (dataIntent.getAction().equals("action_no_delete_content")) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (appConfig.getHeaderStyle().equalsIgnoreCase("DARK")) {
								downloadIcon.setImageResource(R.drawable.delete_white);
							} else {
								downloadIcon.setImageResource(R.drawable.delete);
							}
						}
					});
				} else if (dataIntent.getAction().equals("action_Delete_successfull")) {
					// When the bundle is missing, a null id is passed on to
					// deleteDownloadedContent.
					Bundle bundle = dataIntent.getExtras().getBundle("bundle");
					String deletedId = null;
					if (bundle != null) {
						deletedId = bundle.getString("cidToDelete");
					}
					deleteDownloadedContent(deletedId);
				} else if (dataIntent.getAction().equals("action_Delete_unsuccessfull")) {
					showToast(getResources().getString(R.string.Message_Content_not_deleted));
				} else if (dataIntent.getAction().equals("action_save_successfull")) {
					// A successful save records a saveToDownloads row with download id 0 and
					// progress 1 and switches the icon to delete. The saved notification appears
					// only on the first success, then savedToDownloads is set.
					dataIntent.getExtras().getBundle("bundle");
					recordDownloadProgress(0L, 1L);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (appConfig.getHeaderStyle().equalsIgnoreCase("DARK")) {
								downloadIcon.setImageResource(R.drawable.delete_white);
							} else {
								downloadIcon.setImageResource(R.drawable.delete);
							}
							if (!savedToDownloads) {
								NotificationHelper.sendNotification(PdfViewerScreen.this, getResources().getString(R.string.saved_title), getResources().getString(R.string.saved_message), 11, 0,
									false, "");
								savedToDownloads = true;
							}
						}
					});
					LocalDataStore.getInstance().updateDownloadState(AppState.getInstance().getUrl(), 1L);
				} else if (dataIntent.getAction().equals("action_save_unsuccessfull")) {
					showToast(getResources().getString(R.string.Message_content_not_saved));
				}
			} catch (Exception e) {
				logError(e, "onReceive");
			}
		}
	}

	/**
	 * Reuses one toast so repeated messages replace each other. When the field is still null, the
	 * call throws, which creates and stores a new toast before it is shown.
	 */
	private void showToast(String message) {
		try {
			toast.getView().isShown();
			toast.setText(message);
		} catch (Exception e) {
			toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
			logError(e, "showSingleToast");
		}
		toast.show();
	}

	/**
	 * Inserts the saveToDownloads row. With no downloading row yet, it adds one only for PDF items
	 * whose audio URL is neither "" nor "NA", using the content URL. With an existing row, it
	 * marks that row "100" and "false" with the current time.
	 */
	private void recordDownloadProgress(long downloadId, long progress) {
		contentData.setContent_downloaddate(Utils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
		LocalDataStore.getInstance().insertSaveToDownloads(AppState.getInstance().getUrl(), contentData, downloadId, progress);
		if (!LocalDataStore.getInstance().existsInTable(contentId, "video_downloading_table", "_videocid")) {
			if (!contentData.getAudioUrl().equals("") && !contentData.getAudioUrl().equalsIgnoreCase("NA") && contentData.getType().equalsIgnoreCase("pdf")) {
				LocalDataStore.getInstance().insertVideoDownload(contentData.getCid(), "-1", "true", contentData.getContentUrl());
			}
			LocalDataStore.getInstance().saveData(contentData);
		} else {
			// update downloading at time and completed percent
			long dateInMills = Utils.dateToMillis(Utils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
			LocalDataStore.getInstance().insertVideoDownloadAt(contentId, "100", "false", "", dateInMills);
		}
	}

	/**
	 * Clears the saved flag and the saved and data rows, then tells the download manager view to
	 * refresh. For PDFs it also stops any running transfer without notice and hides the progress
	 * area.
	 */
	private void deleteDownloadedContent(String cid) {
		savedToDownloads = false;
		LocalDataStore.getInstance().deleteSavedDownload(cid);
		LocalDataStore.getInstance().deleteEntry(cid, "data", "_cid");
		Bundle deleteData = new Bundle();
		deleteData.putString("cidToDelete", cid);
		Utils.sendLocalBroadcast("Update_DownloadMAnager_after_delete_content", this, deleteData);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (appConfig.getHeaderStyle().equalsIgnoreCase("DARK")) {
					downloadIcon.setImageResource(R.drawable.download_white);
				} else {
					downloadIcon.setImageResource(R.drawable.downloads);
				}
			}
		});
		if (contentData.getType().equalsIgnoreCase("pdf")) {
			SharedPreferences appPrefs = this.getSharedPreferences("cidInfoPref", 0);
			DownloadManagerView downloadManager = new DownloadManagerView(PdfViewerScreen.this, appPrefs);
			downloadManager.stopDownloadSilently(contentData, true);
			progressLayout.setVisibility(View.GONE);
			topbarPercentText.setVisibility(View.GONE);
			downloadIcon.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Stores the given status under the current content id. commit() writes synchronously, so a
	 * getEncryptionStatus call straight after sees the new value.
	 */
	public void showBugFeedbackDialog(int fileEncryptionDecryptionStatus) {
		try {
			encryptionStatusPrefs = getSharedPreferences("file_encryption_decryption_status_pref", 0);
			SharedPreferences.Editor editor = encryptionStatusPrefs.edit();
			editor.putInt(contentId, fileEncryptionDecryptionStatus);
			editor.commit();
		} catch (Exception e) {
			logError(e, "setFileEncryptionStatusInSharedPrefs");
		}
	}

	/**
	 * Returns 0 for a content id that has never been written.
	 */
	public int getEncryptionStatus() {
		encryptionStatusPrefs = getSharedPreferences("file_encryption_decryption_status_pref", 0);
		int encrypted = encryptionStatusPrefs.getInt(contentId, 0);
		return encrypted;
	}

	/**
	 * Shows the progress views, then submits PdfDecryptTask to AppExecutors keyed by the content
	 * id. The byPassCheck flag is the value that comes back to onDecryptComplete as openInBrowser.
	 */
	public void decryptPdf(File pdfFile, String filePath, String contentId, boolean byPassCheck) {
		encryptProgressBar.setVisibility(View.VISIBLE);
		contentStatsText.setVisibility(View.VISIBLE);
		PdfDecryptTask decTask = new PdfDecryptTask(pdfFile, filePath, contentId, byPassCheck, this, canEmail, contentData.getAudioUrl());
		AppExecutors.getInstance().executeInOrder(contentId, decTask);
	}

	public void startPdfDownloadTask(String apiCode) {
		// The status read at this moment is passed into the task, so a later change to the stored
		// value does not reach a task that is already built.
		PdfEncryptTask pdfTask = new PdfEncryptTask(canEmail, contentId, contentData, this, getEncryptionStatus(), apiCode);
		AppExecutors.getInstance().executeInOrder(contentId, pdfTask);
	}

	/**
	 * Renders the file only when this screen or the comments dialog is on top, and only then
	 * allows sharing. A status of 3 becomes 1 and triggers PdfEncryptTask with "bi"; any other
	 * status becomes 0. The progress views are hidden in every case.
	 */
	public void onDecryptComplete(boolean openInBrowser) {
		try {
			String currentActvity = Utils.getTopActivityClassName(this);
			if (currentActvity.equalsIgnoreCase(PdfViewerScreen.class.getName()) || currentActvity.equalsIgnoreCase(CommentsDialogThemeActivity.class.getName())) {
				if (openInBrowser) {
					openPdfExternally(Uri.fromFile(pdfFile));
				} else {
					displayPdf(pdfFile);
				}
				pdfLoaded = true;
			}
			if (contentStatsText.getVisibility() == View.VISIBLE) {
				ExpandCollapseAnimation anim = new ExpandCollapseAnimation(contentStatsText, 700, 1);
				anim.setTargetHeight(contentStatsText.getHeight());
				contentStatsText.startAnimation(anim);
			}
		} catch (Exception e) {
			logError(e, "DecryptPDFTask:onPost");
		}
		if (getEncryptionStatus() == 3) {
			showBugFeedbackDialog(1);
			startPdfDownloadTask("bi");
		} else {
			showBugFeedbackDialog(0);
		}
		encryptProgressBar.setVisibility(View.GONE);
		contentStatsText.setVisibility(View.GONE);
	}

	/**
	 * Builds an email intent carrying a FileProvider URI for the file, a plain-text signature with
	 * the user's name and email, and the decoded title as subject ("" when the title is null or
	 * "null").
	 */
	public void sharePdf(final Context context, final String titlePdf, final String descriptionPdf, final File fileToShare) {
		try {
			Uri pdfUri = FileProvider.getUriForFile(context, "com.icicipru.iSmartQuotes.fileprovider", fileToShare);
			String endBody = "<br/><br/>" + "Thanks and Regards" + "<br/><br/>" + AppState.getInstance().getMeta().getUserVO().getName() + "<br/>" + AppState.getInstance().getMeta().getUserVO().getEmailID();
			String emailText = Html.fromHtml(endBody).toString();
			SpannableString emailBody = new SpannableString(emailText);

			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("message/rfc822");
			if (titlePdf != null && !titlePdf.equalsIgnoreCase("null")) {
				i.putExtra(Intent.EXTRA_SUBJECT, Utils.decodeUnicodeEscapes(titlePdf));
			} else {
				i.putExtra(Intent.EXTRA_SUBJECT, "");
			}
			i.putExtra(Intent.EXTRA_TEXT, Utils.decodeUnicodeEscapes(emailBody.toString()));
			i.putExtra(Intent.EXTRA_STREAM, pdfUri);
			startActivityForResult(i, 20);
		} catch (Exception e) {
			Utils.logException(e, "invokeEmailClient", "PDFViewer");
		}

	}

	void logError(Exception e, String location) {
		Utils.logException(e, location, "PdfViewerScreen");
	}

	/**
	 * Returns the store's downloading flag unchanged.
	 */
	public boolean isDownloadPaused() {
		boolean isRunning = LocalDataStore.getInstance().isVideoDownloading(contentId);
		if (isRunning) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the store's incomplete-download flag unchanged. onClick checks it before
	 * isDownloadPaused.
	 */
	public boolean isDownloadResumable() {
		boolean isIncomplete = LocalDataStore.getInstance().isVideoDownloadIncomplete(contentId);
		if (isIncomplete) {
			return true;
		}
		return false;
	}
}
