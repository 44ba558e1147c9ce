/*
 * Shows the current content item's slides in a swipeable pager and tracks how long and which
 * slides the user viewed. onCreate runs initViews, which reads the cid and the current data from
 * AppState, then setupListeners, then setupPager, which needs that data to build the pages.
 * onResume registers ActionReceiver, refreshes the save/delete icon and restarts the per-second
 * timer. onStop folds the counted seconds into the current data. Leaving, whether by confirming
 * the exit dialog or, when the app is no longer in the foreground, in onStop, starts
 * ReportSlideViewTask, which sends the time spent and viewed slides to the server.
 */
package com.cysaro.dronalite.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysaro.dronalite.Fragments.SlideFragment;
import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.AppUiUtils;
import com.cysaro.dronalite.Utils.NotificationHelper;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.custom.MessageDialog;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.services.JsonServices;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.SlidesVO;
import com.icicipru.iSmartQuotes.R;

import app.helpers.ClickBinder;
import app.db.EncryptedDbHelper;
import app.db.LocalDataStore;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class SlideDeckPagesActivity extends AbstractAppPauseActivity implements View.OnClickListener {
	private RelativeLayout presentationSection;
	private RelativeLayout backSection;
	private RelativeLayout topBarSection;
	private RelativeLayout topBar;
	private RelativeLayout downloadSection;
	private RelativeLayout contentLayout;
	private Button btnPrevious;
	private Button btnNext;
	private LinearLayout bottomBarContainer;
	private TextView slideCountText;
	private ImageView downloadIcon;
	private ImageView backIcon;
	private Typeface lightTypeface;
	private Typeface boldTypeface;
	private String cid;
	private String uid;
	private AppVO appVO;
	private ArrayList<SlidesVO> slides = new ArrayList<SlidesVO>();
	/**
	 * Zero-based index of the page the pager last reported as selected; the Previous and Next
	 * buttons move relative to it.
	 */
	private int currentIndex = 0;
	public DataVO data = new DataVO();
	private ActionReceiver receiver;
	private Handler handler = new Handler();
	private Timer timer;
	/**
	 * Seconds counted by the timer thread since the last reset; volatile because TimerTask
	 * increments it off the main thread while lifecycle methods read and zero it.
	 */
	private volatile long watchedSeconds = 0;
	SharedPreferences pauseResumePrefs;
	/**
	 * Set each time the exit dialog is built, so the dialog's button handlers know which of the
	 * two dialog variants is showing.
	 */
	private boolean hasNextContent = false;
	private ViewPager viewPager;
	/**
	 * Filled by SlidePagerAdapter.getItem in the order the pager creates fragments; onPageSelected
	 * looks pages up here by position.
	 */
	private ArrayList<SlideFragment> slideFragments;
	/**
	 * One-based slide numbers, each added once, in the order first seen; sent as the slide_seen
	 * list.
	 */
	private ArrayList<Integer> viewedSlides = new ArrayList<Integer>();
	private MessageDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slide_deck_pages);
		
		appVO = AppState.getInstance().getMeta().getApplicationVO();
		
		AppUiUtils.applyStatusBarColor(this);
		
		// Phones are locked to portrait; tablets may rotate, which onConfigurationChanged handles.
		if(!getResources().getBoolean(R.bool.isTablet)){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		EncryptedDbHelper.getInstance(this);
		receiver = new ActionReceiver();
		initViews();
		applyTypefaces();
		setupListeners();
		setupPager();
	}

	/**
	 * Binds views, fonts and the cid, then applies header theming and the orientation layout; data
	 * must be set here before setupPager reads its slide list.
	 */
	private void initViews() {
		lightTypeface = Typeface.createFromAsset(getAssets(), "roboto_light.ttf");
		boldTypeface = Typeface.createFromAsset(getAssets(), "robotocondensedbold.ttf");

		presentationSection = (RelativeLayout) findViewById(R.id.presentationViewpagerSection);
		bottomBarContainer = (LinearLayout) findViewById(R.id.bottomBarButtonContainer);
		viewPager = (ViewPager) findViewById(R.id.presentationViewPager);
		backSection = (RelativeLayout) findViewById(R.id.backSection);
		btnPrevious = (Button) findViewById(R.id.btnPrevious);
		btnNext = (Button) findViewById(R.id.btnNext);
		downloadSection = (RelativeLayout) findViewById(R.id.inside_downloadSection);
		topBarSection = (RelativeLayout) findViewById(R.id.topBarSection);
		topBar = (RelativeLayout) findViewById(R.id.topBar);
		slideCountText = (TextView) findViewById(R.id.topbarSlideCount);
		downloadIcon = (ImageView) findViewById(R.id.inside_download);
		backIcon = (ImageView) findViewById(R.id.back);
		contentLayout = (RelativeLayout) findViewById(R.id.content_layout);

		// Loads cid from preferences before data is read, so the data's own cid is only a fallback
		// when none is stored.
		loadCidInfo();
		data = AppState.getInstance().getCurrentData();

		if (data != null) {
			if(cid==null || cid.equals("")){
				cid=data.getCid();
			}
			// Close the activity when no content data was loaded
			if (data.getCid().equals("") && data.get_slideList().size() == 0) {
				// finish() does not return, so the rest of onCreate still runs after this call.
				finish();
			}
		}

		// The header colour is stored without a leading hash, so a value such as 1A2B3C becomes
		// #1A2B3C; an empty value or the literal text null keeps the layout's colour.
		if (appVO.getHeaderColor() != null && !appVO.getHeaderColor().equals("")
				&& !appVO.getHeaderColor().equalsIgnoreCase("null")) {
			topBar.setBackgroundColor(Color.parseColor("#" + appVO.getHeaderColor()));
		}
		
		// A dark header swaps the close, counter and download graphics to white so they stay
		// visible.
		if(appVO.getHeaderStyle().equalsIgnoreCase("DARK"))
		{
			backIcon.setImageResource(R.drawable.close_white);
			slideCountText.setTextColor(getResources().getColor(R.color.white));
			downloadIcon.setImageResource(R.drawable.download_white);
		}
		
		// Applies the layout for the starting orientation; later rotations go through
		// onConfigurationChanged.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			setLandscapeLayout();
		}
		else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			setPortraitLayout();
		}
	}

	
	@SuppressWarnings("deprecation")
	private void setLandscapeLayout() {
		double percentage = 0.7;
		int width = (int) (getWindowManager().getDefaultDisplay().getWidth()*percentage);
		RelativeLayout.LayoutParams relParam = new RelativeLayout.LayoutParams(
				width, RelativeLayout.LayoutParams.MATCH_PARENT);
			contentLayout.setLayoutParams(relParam);
		
	}
	
	/**
	 * Remove the downloaded content from download screen and delete entry from
	 * table
	 */
	private void removeDownload() {
		// The server delete request is sent only when a local download row exists, but the local
		// rows below are removed either way.
		if (LocalDataStore.getInstance().existsInTable(cid, "saveToDownloads", "_cid")) {
			Utils.postData(SlideDeckPagesActivity.this, "downloadContentDelete",
					Utils.buildDeleteContentJson(this, cid), "ContentDownload.aspx",
					276);
			}
		LocalDataStore.getInstance().deleteSavedDownload(cid);
		LocalDataStore.getInstance().deleteEntry(cid, "data", "_cid");
		
		// Posted to the handler, which was created with the activity, so the icon change runs on
		// the main thread even when called from a receiver.
		handler.post(new Runnable() {

			@Override
			public void run() {
				if(appVO.getHeaderStyle().equalsIgnoreCase("DARK"))
				downloadIcon.setImageResource(R.drawable.download_white);
				else
					downloadIcon.setImageResource(R.drawable.downloads);
			}
		});
	}

	private void applyTypefaces() {
		slideCountText.setTypeface(lightTypeface);
		btnNext.setTypeface(boldTypeface);
		btnPrevious.setTypeface(boldTypeface);
	}

	/**
	 * The counter starts at slide 1 and slide 1 is recorded as viewed because onPageSelected is
	 * not called for the initial page.
	 */
	private void setupPager() {
		slides = data.get_slideList();
		// create presentation pager with fragments
		SlidePagerAdapter slideAdapter = new SlidePagerAdapter(getSupportFragmentManager(), slides);
		viewPager.setAdapter(slideAdapter);
		viewPager.setPageMargin(Utils.scaleForDensity(this, 10));
		slideCountText.setVisibility(View.VISIBLE);
		// For a ten-slide deck the counter reads the slide label followed by # 1/10.
		slideCountText.setText(getResources().getString(R.string.slide) + " # " + "1" + "/" + slides.size());
		viewedSlides.add(1);
		// A single-slide deck never fires a page change, so Finish must be set here for the Next
		// button to open the exit dialog.
		if (slides.size() == 1) {
			btnNext.setText(getResources().getString(R.string.finish));
		}
	}

	/**
	 * Setup listeners for different widgets.
	 */
	private void setupListeners() {
		// All four clickable areas route to this activity's onClick, which switches on the view
		// id.
		ClickBinder.bind(backSection, this);
		ClickBinder.bind(btnPrevious, this);
		ClickBinder.bind(btnNext, this);
		ClickBinder.bind(downloadSection, this);
		// Previous starts disabled because the pager opens on the first page.
		btnPrevious.setClickable(false);
		backSection.setBackgroundResource(R.drawable.button_pressed);
		downloadSection.setBackgroundResource(R.drawable.button_pressed);
		/**
		 * Touch listener for viewpager
		 */
		viewPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops parent views from taking over the gesture, while returning false lets the
				// pager still handle the swipe itself.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// On the first page Previous is blanked and disabled rather than hidden, so the
				// bottom bar layout stays the same.
				if (position == 0) {
					btnPrevious.setText("");
					btnPrevious.setClickable(false);
				} else {
					btnPrevious.setText(getResources().getString(R.string.previous));
					btnPrevious.setVisibility(View.VISIBLE);
					btnPrevious.setClickable(true);
				}
				// The last page relabels Next as Finish; onClick checks this label to decide
				// whether to open the exit dialog.
				if (position == slides.size() - 1) {
					btnNext.setText(getResources().getString(R.string.finish));
				} else {
					btnNext.setText(getResources().getString(R.string.next));
				}
				currentIndex = position;
				// Any exception is swallowed. The count text is updated before scrollToTop runs, so
				// it still changes if scrollToTop throws.
				try {
					slideCountText.setText(getResources().getString(R.string.slide) + " # " + (position + 1)
							+ "/" + slides.size());
					slideFragments.get(position).scrollToTop();
				} catch (Exception e) {
				}
				// Records the one-based number only on its first visit, so revisiting slide 3
				// leaves the list unchanged.
				if (!viewedSlides.contains(position + 1)) {
					viewedSlides.add(position + 1);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		btnPrevious.setText("");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reapplies the 70% or full-width content layout after rotation, since the activity
		// handles this change itself.
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			setLandscapeLayout();
		
		}
		else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			setPortraitLayout();
		}
	}
	

	/**
	 * Restores full width and height after a landscape layout narrowed the content.
	 */
	private void setPortraitLayout() {
		RelativeLayout.LayoutParams relParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			contentLayout.setLayoutParams(relParam);
	
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backSection:
			showExitDialog();
			break;

		case R.id.inside_downloadSection:
			try {
				// A saved item shows a delete confirmation notification instead of saving again;
				// the actual delete happens only in removeDownload, which ActionReceiver runs on
				// action_delete_content.
				if (LocalDataStore.getInstance().existsInTable(cid, "saveToDownloads", "_cid")) {
					String message = getResources().getString(R.string.delete_message);
					String deleteTitle = getResources().getString(R.string.delete_title);
					NotificationHelper.sendNotification(SlideDeckPagesActivity.this, deleteTitle, message,
							177, 0, false, "");
				} else {
					saveContent();
				}
			} catch (Exception e) {
				Toast toast = Toast.makeText(SlideDeckPagesActivity.this,
						getResources().getString(R.string.error_while_saving), Toast.LENGTH_LONG);
				toast.show();
			}
			break;

		case (R.id.btnPrevious):
			// Guards against moving below the first page when Previous is tapped on page 0.
			if (currentIndex > 0) {
				viewPager.setCurrentItem(currentIndex - 1, true);
			}
			break;
		case (R.id.btnNext):
			// On the last slide, Finish opens the exit dialog
			if (currentIndex == slides.size() - 1
					&& btnNext.getText().toString().equals(getResources().getString(R.string.finish))) {
				showExitDialog();
			} else {
				viewPager.setCurrentItem(currentIndex + 1, true);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Shows confirmation dialog to close current slide deck
	 */
	@Override
	public void onBackPressed() {
		// Back never closes the screen directly; the exit dialog decides whether to finish or open
		// the next content.
		showExitDialog();
	}

	/**
	 * Registers the receiver for the delete and close-app actions
	 */
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		// Priority 1 and three actions: delete the download, keep it, or close the whole app.
		filter.setPriority(1);
		filter.addAction("action_delete_content");
		filter.addAction("action_no_delete_content");
		filter.addAction("finish_all_activities_close_app");
		// Released first, so the receiver is held once however often the screen resumes.
		Utils.unregisterLocalReceiver(this, receiver);
		Utils.registerLocalReceiver(this, filter, receiver);
	}

	/**
	 * Save slide deck to download table, save data to datatable and call
	 * send_to_db api
	 */
	private void saveContent() {
		// Stamps the download date as text such as 2000-01-31 14:05:09 before the record is
		// written.
		data.setContent_downloaddate(Utils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
		// Writes the download row, a complete progress entry and the data row, then notifies the
		// user and tells the server.
		LocalDataStore.getInstance().insertSaveToDownloads(cid, data, 0, 1);
		LocalDataStore.getInstance().insertVideoDownload(cid, "100", "false", "");
		LocalDataStore.getInstance().saveData(data);
		String message = getResources().getString(R.string.saved_message);
		String completedTitle = getResources().getString(R.string.saved_title);
		NotificationHelper.sendNotification(SlideDeckPagesActivity.this, completedTitle, message,
				11, 0, false, "");
		// call send_to_db api here
		Utils.postData(SlideDeckPagesActivity.this, "saveToDb",
				Utils.buildSaveToDbJson(this, cid, "KB"), "ContentDownload.aspx",
				276);
	}

	/**
	 * Shows confirmation dialog to close current slide deck
	 */
	private void showExitDialog() {
		try{
			dialog = new MessageDialog(this, android.R.style.Theme_Dialog);
			int displayWidth = getWindowManager().getDefaultDisplay().getWidth();
			int displayheight = getWindowManager().getDefaultDisplay().getHeight();
			
			// An up-next cid that is neither empty nor the text null switches the dialog to
			// start-next mode.
			if(!AppState.getInstance().getCurrentData().getUpNextCid().equalsIgnoreCase("null") && !AppState.getInstance().getCurrentData().getUpNextCid().equals(""))
			{
				hasNextContent = true;
				dialog.showMessage(getResources().getString(R.string.start), getResources().getString(R.string.exit_text),
					getResources().getString(R.string.start_next_content_slide_deck), getResources().getString(R.string.confirmation),
					false, displayWidth, displayheight);
			}
			else
			{
				hasNextContent = false;
					dialog.showMessage(getResources().getString(R.string.yes), getResources().getString(R.string.no),
					getResources().getString(R.string.exit_slides), getResources().getString(R.string.confirmation),
					false, displayWidth, displayheight);
			}
			
			// The positive button reports viewing first, then either opens the up-next content or
			// simply finishes.
			ClickBinder.bind(dialog.getPositiveButton(), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// After setupPager slide 1 is always in viewedSlides, so in practice an empty
					// cid is what skips the report.
					if (viewedSlides.size() > 0 && !cid.equals("")) {
						ReportSlideViewTask pageViewTask = new ReportSlideViewTask(SlideDeckPagesActivity.this);
						pageViewTask.execute();
					}
					
					dialog.dismiss();
					
					// In start-next mode the up-next cid becomes the stored cid, so a later
					// loadCidInfo picks up the new content.
					if(hasNextContent)
					{
						try {
							AppState.getInstance().setUrl(AppState.getInstance().getCurrentData().getUpNextCid());
							SharedPreferences cidInfoPref = getSharedPreferences("cidInfoPref", 0);
							Utils.saveSearchPreferences(SlideDeckPagesActivity.this, cidInfoPref,
									AppState.getInstance().getCurrentData().getUpNextCid(), "", -1, null);
							
							// The last argument to openContent is false when the up-next cid
							// already has a local data row and true otherwise.
							if (LocalDataStore.getInstance().existsInTable(AppState.getInstance().getCurrentData().getUpNextCid(),
									"data", "_cid")) {
								Utils.openContent(null,
										AppState.getInstance().getPreviousData(), -1,
										SlideDeckPagesActivity.this ,false);
							}
							else {
								Utils.logWithLevel("d","opening content of ","else statement");
								Utils.openContent(null, AppState.getInstance().getPreviousData(), -1,
										SlideDeckPagesActivity.this,true);
							}
							// Finishes only if this screen is still on top and the previous data's
							// type is not text.
							if(Utils.getTopActivityClassName(SlideDeckPagesActivity.this).equals(SlideDeckPagesActivity.this.getClass().getName()) && !(AppState.getInstance().getPreviousData().getType().equalsIgnoreCase("text")))
							{
								finish();
							}
						} catch (Exception e) {
							Utils.reportError(9087,
									"Error in youMightBeInterestedSection click SlideDeckPagesActivity :" + e.toString(),
									AppState.getInstance().getDeviceId(SlideDeckPagesActivity.this),
									SlideDeckPagesActivity.this, e);
						}
					}
					else
					{
						finish();
					}
					
				}
			});
			
			// In start-next mode the negative button means exit and finishes; in plain mode it
			// means no and only closes the dialog.
			ClickBinder.bind(dialog.getNegativeButton(), new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if(hasNextContent)
					{
						finish();
					}
					
				}
			});
			
			// The close area dismisses in either mode without finishing or reporting.
			ClickBinder.bind(dialog.getCloseSectionLayout(), new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					
				}
			});
		}catch(Exception e){
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Registered on every resume; registerReceiver first unregisters, so repeated resumes keep
		// a single registration.
		registerReceiver();
		
		loadCidInfo();
		
		// The icon reflects whether cid has a download row: a delete graphic if saved, a download
		// graphic if not.
		if(LocalDataStore.getInstance().existsInTable(cid, "saveToDownloads", "_cid"))
		{
			if(appVO.getHeaderStyle().equalsIgnoreCase("DARK"))
			downloadIcon.setImageResource(R.drawable.delete_white);
			else
				downloadIcon.setImageResource(R.drawable.delete);
		}else{
			if(appVO.getHeaderStyle().equalsIgnoreCase("DARK"))
				downloadIcon.setImageResource(R.drawable.download_white);
				else
					downloadIcon.setImageResource(R.drawable.downloads);
			}

		// startTimer cancels any earlier timer, so resuming twice does not double the count.
		Utils.startAppTimer();
		startTimer();
		pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", 0);
		Utils.handleAppResume(this, pauseResumePrefs);
	}

	@Override
	public void onPause() {
		// Runs before the superclass call so time spent is sent while this screen is still the
		// paused one.
		Utils.sendTimeSpentOnScreenSleep(this);
		super.onPause();
	}

	@Override
	protected void onStop() {
		try {
			// Folds seconds into the current data before cancelling, then zeroes the counter; with
			// 40 stored and 15 counted, the stored time becomes 55 and the counter 0.
			if (timer != null) {
				saveWatchedTime();
				timer.cancel();
				watchedSeconds = 0;
			}

			if (timer != null) {
				timer.cancel();
			}
			// The report is only sent when the whole app has left the foreground, not when another
			// app screen covers this one.
			if (!Utils.isAppInForeground(this)) {
				if (viewedSlides.size() > 0 && !cid.equals("")) {
					ReportSlideViewTask pageViewTask = new ReportSlideViewTask(this);
					pageViewTask.execute();
				}
			}
		} catch (Exception e) {
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Utils.unregisterLocalReceiver(this, receiver);
		super.onDestroy();
	}

	/**
	 * Counts the seconds spent on this screen
	 */
	private void startTimer() {
		try {
			// Cancels the previous timer so only one task increments watchedSeconds.
			if (timer != null) {
				timer.cancel();
			}
			timer = new Timer();
			// The first tick runs at once, so after 2.5 seconds the count is 3 (ticks at 0, 1000
			// and 2000 ms).
			timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					watchedSeconds++;
				}
			}, 0, 1000);
		} catch (Exception e) {
		}
	}

	/**
	 * Adds the counted seconds to the watched time of the current content
	 */
	private void saveWatchedTime() {
		AppState.getInstance().getCurrentData().getSlideWatchedTime();
		// Adds the live counter to the stored total; callers zero watchedSeconds afterwards to
		// avoid counting the same seconds twice.
		AppState.getInstance().getCurrentData().setSlideWatchedTime((AppState.getInstance().getCurrentData().getSlideWatchedTime() + watchedSeconds));
	}

	/**
	 * Builds JSON with uid, channel id, cid, time spent on slide deck and slide watched details
	 * 
	 * @return JSON String - presentation watched JSON which is used for submit
	 *         watched time for the current presentation
	 */
	private String buildPresentationWatchedJson() {
		JSONObject json = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			data.put("uid", LocalDataStore.getInstance().getUserId(
					AppState.getInstance().getDeviceId(SlideDeckPagesActivity.this)));
			data.put("channelid", LocalDataStore.getInstance().getChannelId(
					AppState.getInstance().getDeviceId(SlideDeckPagesActivity.this), this));
			data.put("cid", cid);
			// Sends the stored total plus any seconds not yet folded in; after onStop the counter
			// is 0, so only the stored total is sent.
			data.put("time_spent", (AppState.getInstance().getCurrentData().getSlideWatchedTime()+watchedSeconds));
			JSONArray jsonArr = new JSONArray();
			// Slide numbers are sent as strings, so viewing slides 1 and 3 gives the array
			// "1","3".
			for (int i = 0; i < viewedSlides.size(); i++){
				jsonArr.put(""+viewedSlides.get(i));
			}
			data.put("slide_seen", jsonArr);
			json.put("type", "presentationWatched");
			json.put("data", data);
		} catch (Exception e) {
		}
		return json.toString();
	}

	private void loadCidInfo() {
		try {
			SharedPreferences cidInfoPref = getSharedPreferences("cidInfoPref", 0);
			// cid keeps its current value when none was stored. uid falls back to the stored user
			// id for this device.
			cid = cidInfoPref.getString("cid", cid);
			uid = cidInfoPref.getString("uid",
					LocalDataStore.getInstance().getUserId(AppState.getInstance().getDeviceId(getApplicationContext())));
			// The cid from preferences also becomes the app-wide current url.
			AppState.getInstance().setUrl(cid);
		} catch (Exception e) {
		}
	}

	/**
	 * Send api call to submit user's action on particular content.
	 */
	private class ReportSlideViewTask extends AsyncTask<Void, Void, String> {
		Context context;
		String result;
		JsonServices jsonServices;

		/**
		 * Holds the context for the network check and the request call, which run on a background
		 * thread.
		 */
		public ReportSlideViewTask(Context context) {
			this.context = context;
			this.jsonServices = new JsonServices(context);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(Void... arg0) {
			try {
				// Without a network the result is the marker offline, which onPostExecute skips;
				// an exception leaves the result null, which is also skipped.
				if (Utils.isNetworkAvailable(context)) {
					result = jsonServices.sendApiRequest(buildPresentationWatchedJson(), "ContentAccessed.aspx",
							9088);
				} else {
					result = "offline";
				}
			} catch (Exception e) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(String json) {
			super.onPostExecute(json);
			try {
				// Only a real JSON reply is parsed; null, offline and timedout leave the stored
				// watched time as it was.
				if (json != null && !json.equals("offline") && !json.equals("timedout")) {
					JSONObject reader = new JSONObject(json);
					if (reader.has("success")) {
						// Stop the timer here
						if (timer != null) {
							timer.cancel();
							watchedSeconds = 0;
						}
						// The server has the time, so the stored total is cleared and
						// saveWatchedTime then adds the counter, which was just zeroed if the
						// timer existed.
						AppState.getInstance().getCurrentData().setSlideWatchedTime(0);
						saveWatchedTime();
					} else {
						if (reader.has("resp")) {
						}
					}
				} else {
					if (json.equals("offline")) {
					}
					else if (json.equals("timedout")) {
					}
				}
			} catch (Exception e) {
			}
		}
	}

	private class SlidePagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
		ArrayList<SlidesVO> slideList;

		/**
		 * Starts a fresh fragment list for this adapter, so only fragments it creates are looked
		 * up by onPageSelected.
		 */
		public SlidePagerAdapter(FragmentManager fm, ArrayList<SlidesVO> slideList2) {
			super(fm);
			slideList = slideList2;
			slideFragments = new ArrayList<SlideFragment>();
		}

		@Override
		public Fragment getItem(int position) {
			// Each page gets only its position in the argument bundle under the key position.
			SlideFragment fragobj = new SlideFragment();
			Bundle slideBundle = new Bundle();
			slideBundle.putInt("position", position);
			fragobj.setArguments(slideBundle);
			slideFragments.add(fragobj);
			return fragobj;
		}

		@Override
		public int getCount() {
			// The page count follows the slide list handed in by setupPager.
			return slideList.size();
		}

	}

	/**
	 * Handles the local broadcasts registered in registerReceiver and updates this screen in
	 * response.
	 */
	private class ActionReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// Delete removes the download and restores the download icon, while keep restores
				// the delete icon.
				if (intent.getAction().equals("action_delete_content")) {
					removeDownload();
				} else if (intent.getAction().equals("action_no_delete_content")) {
					// Posted to the handler so the icon change runs on the main thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
							if(appVO.getHeaderStyle().equalsIgnoreCase("DARK"))
							{
								downloadIcon.setImageResource(R.drawable.delete_white);
							}
							else
								downloadIcon.setImageResource(R.drawable.delete);
						}
					});
				} else if(intent.getAction().equals("finish_all_activities_close_app")){
					// Lets an app-wide close request end this screen without showing the exit
					// dialog.
					finish();
				}
			} catch (Exception e) {
			}
		}

	}
}
