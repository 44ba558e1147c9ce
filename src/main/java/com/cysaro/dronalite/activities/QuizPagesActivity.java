/*
 * Runs a paged quiz or survey screen: the current AppState content's questions appear one per
 * ViewPager page, and each page's widgets write the user's choices straight into that question's
 * answer map or subjective text. A SubmitTask later posts those answers as JSON to the server.
 * onCreate reads the show_ans extra, then finds and themes the views (onLoadFailed) and binds taps
 * (onLoadStarted); page changes update currentPage, which the Next, Previous and submit logic
 * read. A java.util.Timer counts seconds while the screen is resumed, and onStop and
 * resetSlideData fold that count into the content's watched time and persist it through
 * LocalDataStore. In review mode the same pages are drawn read-only, with right or wrong markers
 * built from the stored selections.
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
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.AppUiUtils;
import com.cysaro.dronalite.Utils.NotificationHelper;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.custom.MessageDialog;
import com.cysaro.dronalite.imageloader.ImageLoader;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.services.JsonServices;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.OptionsVO;
import com.cysaro.dronalite.vo.QuizPagesVO;
import com.icicipru.iSmartQuotes.R;

import app.db.EncryptedDbHelper;
import app.db.LocalDataStore;
import app.helpers.ClickBinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so the bar sections and the Next and Previous buttons share the
 * one onClick dispatcher below.
 */
public class QuizPagesActivity extends AbstractAppPauseActivity implements View.OnClickListener {
	/**
	 * Holds the list returned by the current content's getQuizList; the shuffle in onLoadFailed
	 * and the sort in buildSubmitJson reorder that returned list in place.
	 */
	private ArrayList<QuizPagesVO>		quizPages;
	private TextView					titleText;
	private ViewPager					quizViewPager;
	private ListView					categoryListView;
	private MessageDialog				confirmDialog;
	private RelativeLayout				overlaySubmitting;
	private ImageView					backIcon, submitIcon, moreOptionsIcon;
	private RelativeLayout				categoryNameSection, backSection, submitSection, categoryListContainer, quizViewpagerSection, contentLayout, topBar, topBarSection;
	private LinearLayout				bottomBarButtonContainer;
	private Button						nextButton, previousButton;
	private AppVO						appVO;
	private ImageThumbLayout 				topBarLogo;
	private Typeface					lightTypeface;

	/**
	 * A fresh Timer is made in each onResume and cancelled in onPause, onStop and resetSlideData.
	 */
	private Timer						timer;
	/**
	 * Incremented on the Timer's own thread once per second and read on the main and submit
	 * threads; it is zeroed only after its value has been added to the watched time in onStop, or
	 * discarded in resetSlideData.
	 */
	private long						elapsedSeconds	= 0;

	/**
	 * Listens for the app-wide close broadcast; it is registered on every onResume and
	 * unregistered in onDestroy.
	 */
	private FinishReceiver				finishReceiver;
	SharedPreferences 				pauseResumePrefs;
	/**
	 * Height taken from the top bar's layout params and reused for the bottom button bar, so both
	 * bars match.
	 */
	private int							topBarHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quiz_survey_screen);
		appVO = AppState.getInstance().getMeta().getApplicationVO();
		AppUiUtils.applyStatusBarColor(this);
		if (!this.getResources().getBoolean(R.bool.isTablet)) {
			// Phones are locked to portrait; tablets keep rotation, which is why the landscape
			// width logic further down is needed.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// Called before any LocalDataStore use in this activity; the returned instance is not
		// kept.
		EncryptedDbHelper.getInstance(this);
		finishReceiver = new FinishReceiver();
		// Must be read before onLoadFailed, which uses it to decide shuffling and the last-page
		// button label.
		showAnswers = getIntent().getBooleanExtra("show_ans", false);
		// View lookup has to run first, because onLoadStarted binds clicks on the views this call
		// finds and would otherwise get nulls.
		onLoadFailed();
		onLoadStarted();

	}

	private Typeface	boldTypeface;

	/**
	 * Looks up the views, applies fonts and the header theme, orders the questions, sizes the
	 * pager and bars, installs the page adapter and the page-change listener, and fills the
	 * question jump list. It runs once, from onCreate.
	 */
	public void onLoadFailed() {

		lightTypeface = Typeface.createFromAsset(getAssets(), "roboto_light.ttf");
		boldTypeface = Typeface.createFromAsset(getAssets(), "robotocondensedbold.ttf");
		categoryNameSection = (RelativeLayout) findViewById(R.id.categoryNameSection);

		categoryListContainer = (RelativeLayout) findViewById(R.id.container_lstv_Categories);

		backSection = (RelativeLayout) findViewById(R.id.backSection);

		topBarSection = (RelativeLayout) findViewById(R.id.topBarSection);

		overlaySubmitting = (RelativeLayout) findViewById(R.id.overlaySubmitting);

		bottomBarButtonContainer = (LinearLayout) findViewById(R.id.bottomBarButtonContainer);
		previousButton = (Button) findViewById(R.id.btnPrevious);
		nextButton = (Button) findViewById(R.id.btnNext);

		submitSection = (RelativeLayout) findViewById(R.id.submitSection);

		quizViewpagerSection = (RelativeLayout) findViewById(R.id.quizViewpagerSection);

		titleText = (TextView) findViewById(R.id.categoryname);
		quizViewPager = (ViewPager) findViewById(R.id.quizViewPager);

		categoryListView = (ListView) findViewById(R.id.lstv_Categories);

		topBarLogo = (ImageThumbLayout) findViewById(R.id.topbarlogo);

		contentLayout = (RelativeLayout) findViewById(R.id.content_layout);
		topBar = (RelativeLayout) findViewById(R.id.topBar);
		backIcon = (ImageView) findViewById(R.id.back);
		moreOptionsIcon = (ImageView) findViewById(R.id.moreOptions);
		submitIcon = (ImageView) findViewById(R.id.submit);

		submitSection.setVisibility(View.VISIBLE);

		titleText.setTypeface(lightTypeface);
		nextButton.setTypeface(boldTypeface);
		previousButton.setTypeface(boldTypeface);

		// The header colour is a hex string without '#', so 1A2B3C becomes #1A2B3C; null, an empty
		// string or the literal text null keep the layout's default colour.
		if (appVO.getHeaderColor() != null && !appVO.getHeaderColor().equals("") && !appVO.getHeaderColor().equalsIgnoreCase("null")) {
			topBar.setBackgroundColor(Color.parseColor("#" + appVO.getHeaderColor()));
		}
		// The DARK header style swaps the close, comment and menu icons and the title for white
		// versions; any other style keeps the layout's images.
		if (appVO.getHeaderStyle().equalsIgnoreCase("DARK")) {
			backIcon.setImageResource(R.drawable.close_white);
			titleText.setTextColor(getResources().getColor(R.color.white));
			submitIcon.setImageResource(R.drawable.write_comment_white);
			moreOptionsIcon.setImageResource(R.drawable.more_category_white);
		}

		quizPages = AppState.getInstance().getCurrentData().getQuizList();

		// Question mode r randomises the order with a time-based seed, but never in review mode.
		if (AppState.getInstance().getCurrentData().getQuestion_mode().equals("r") && !showAnswers) {
			long seed = System.nanoTime();
			Collections.shuffle(quizPages, new Random(seed));
		}

		// The title starts at question 1 of N, and onPageSelected rewrites it later; for example,
		// page index 2 of 5 shows 3/5.
		titleText.setText(getResources().getString(R.string.question) + " 1/" + quizPages.size());
		topBarHeight =  topBarSection.getLayoutParams().height;
		// The pager is given the full display height, read in pixels from the default display.
		quizViewPager.getLayoutParams().height = getWindowManager().getDefaultDisplay().getHeight();
		bottomBarButtonContainer.getLayoutParams().height = topBarHeight;

		// The initial layout depends on orientation: landscape narrows the content to 70% of the
		// screen width through checkStoragePermission, and portrait fills the parent.
		// onConfigurationChanged repeats this choice.
		int screenOrientation = getResources().getConfiguration().orientation;
		if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			checkStoragePermission();
		} else if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
			contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		}

		QuizPagerAdapter mainPagerAdapter = new QuizPagerAdapter(AppState.getInstance().getCurrentData().getQuizList());
		// With a single question the first page is also the last, and the page listener is added
		// only after the adapter, so it never fires for the first page; the Submit or OK label is
		// therefore set here.
		if (AppState.getInstance().getCurrentData().getQuizList().size() == 1) {
			if (showAnswers) {
				nextButton.setText(getResources().getString(R.string.ok));
			} else {
				nextButton.setText(getResources().getString(R.string.submit));
			}
		}
		quizViewPager.setAdapter(mainPagerAdapter);

		// Keeping every page alive stops the pager from destroying and re-inflating pages, so the
		// widgets built in instantiateItem keep their state while the user moves between
		// questions.
		quizViewPager.setOffscreenPageLimit(mainPagerAdapter.getCount());

		quizViewPager.setClipChildren(false);
		// Asks the parent not to intercept touches that start on the pager; returning false still
		// lets the ViewPager handle the event itself.
		quizViewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		quizViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int pos) {
			}

			@Override
			public void onPageScrolled(int pos, float posOffset, int posOffsetPix) {
			}

			// On page 0, Previous loses its text and becomes unclickable. The last page reads
			// Submit, or OK in review mode, and every other page reads Next. pos is stored in
			// currentPage, which onClick relies on; any exception here is ignored.
			@Override
			public void onPageSelected(int pos) {
				try {
					if (pos == 0) {
						previousButton.setText("");
						previousButton.setClickable(false);
					} else {
						previousButton.setText(getResources().getString(R.string.previous));
						previousButton.setVisibility(View.VISIBLE);
						previousButton.setClickable(true);
					}
					if (pos == quizPages.size() - 1) {
						if (showAnswers) {
							nextButton.setText(getResources().getString(R.string.ok));
						} else {
							nextButton.setText(getResources().getString(R.string.submit));
						}
					} else {

						nextButton.setText(getResources().getString(R.string.next));
					}
					currentPage = pos;
					titleText.setText(getResources().getString(R.string.question) + " " + (pos + 1) + "/" + quizPages.size());
				} catch (Exception localException) {
				}
			}
		});
		// The top-bar logo comes from the application VO, with the bundled logo as a placeholder
		// while it loads.
		Glide.with(this).load(AppState.getInstance().getMeta().getApplicationVO().getTopBarIcon()).placeholder(R.drawable.topbar_logo).into(topBarLogo);
		// Page 0 starts with no Previous label, matching what onPageSelected does for position 0.
		previousButton.setText("");
		populateCategoryList();

	}

	/**
	 * Sets the content area to 70% of the screen width and the full height; for example, a display
	 * 1280 pixels wide gives 896. Both onLoadFailed and onConfigurationChanged use it for
	 * landscape.
	 */
	private void checkStoragePermission() {
		int sw = getWindowManager().getDefaultDisplay().getWidth();
		int width = (int) (0.7 * sw);
		contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Passes the five tappable views to ClickBinder.bind with this activity as the listener;
	 * onClick switches on these same view ids. Previous starts unclickable because the pager opens
	 * on page 0.
	 */
	public void onLoadStarted() {
		ClickBinder.bind(categoryNameSection, this);
		ClickBinder.bind(backSection, this);
		ClickBinder.bind(submitSection, this);
		ClickBinder.bind(previousButton, this);
		ClickBinder.bind(nextButton, this);

		previousButton.setClickable(false);

		categoryNameSection.setBackgroundResource(R.drawable.button_pressed);
		backSection.setBackgroundResource(R.drawable.button_pressed);
		submitSection.setBackgroundResource(R.drawable.button_pressed);

	}

	/**
	 * This method will start timer from any time from 0
	 */
	private void requestStoragePermission() {
		try {
			// Each call makes a new Timer, and onResume calls this every time, so the earlier
			// Timer has to be cancelled in onPause first. The task runs once at start and then
			// every 1000 ms, so 2.5 seconds of resumed time counts as 3.
			timer = new Timer();
			timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					elapsedSeconds++;
				}
			}, 0, 1000);
		} catch (Exception e) {
			Utils.logException(e, "setDronaTimer", "QuizPagesActivity");
		}
	}

	@Override
	public void onClick(View clickedView) {
		switch (clickedView.getId()) {
			case R.id.btnNext:
				// Submit happens only on the last page while the button reads Submit; in review
				// mode the same page reads OK, and the next branch just closes the screen.
				if (currentPage == quizPages.size() - 1 && nextButton.getText().toString().trim().equals(getResources().getString(R.string.submit))) {
					// Both submit controls stay disabled until the dialog is answered, so a second
					// tap cannot open another dialog; the dialog's No and close handlers turn them
					// back on. Without a network the user gets a notice and the screen closes.
					if (Utils.isNetworkAvailable(this)) {
						submitSection.setEnabled(false);
						nextButton.setEnabled(false);
						showConfirmationDialog(true);
					} else {
						NotificationHelper.sendNotification(this, getResources().getString(R.string.systemmessage), getResources().getString(R.string.no_connectivity), 11, 0, false, "");
						finish();
					}
				} else if (currentPage == quizPages.size() - 1 && nextButton.getText().toString().trim().equals(getResources().getString(R.string.ok))) {
					finish();
				} else {
					// On any other page, Next moves forward one page with animation, and
					// onPageSelected then updates currentPage and the labels.
					quizViewPager.setCurrentItem(currentPage + 1, true);
				}
				break;
			case R.id.btnPrevious:
				// Does nothing on the first page.
				if (currentPage > 0) {
					quizViewPager.setCurrentItem(currentPage - 1, true);
				}
				break;
			case R.id.categoryNameSection:
				// Toggles the question jump list.
				applySecureFlag();
				break;
			case R.id.backSection:
				// The close section asks for exit confirmation instead of finishing straight away.
				showConfirmationDialog(false);
				break;
			case R.id.submitSection:
				if (Utils.isNetworkAvailable(this)) {
					submitSection.setEnabled(false);
					nextButton.setEnabled(false);
					showConfirmationDialog(true);
				} else {
					NotificationHelper.sendNotification(this, getResources().getString(R.string.systemmessage), getResources().getString(R.string.no_connectivity), 11, 0, false, "");
					finish();
				}
				break;
		}
	}

	/**
	 * Toggles the question jump list: when it is gone it slides down into view, and otherwise it
	 * slides up and is hidden.
	 */
	private void applySecureFlag() {
		if (categoryListView.getVisibility() == (View.GONE)) {
			Animation slideDown = AnimationUtils.loadAnimation(this, R.anim.slide_top_to_bottom);
			categoryListView.setAnimation(slideDown);
			categoryListView.setVisibility(View.VISIBLE);
		} else {

			Animation slideUp = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_to_top);
			categoryListView.setAnimation(slideUp);
			categoryListView.setVisibility(View.GONE);
		}
	}

	/**
	 * The list is 60% of the screen width, for example 768 pixels on a display 1280 pixels wide.
	 * If anything throws, the exception is ignored and the list has no adapter.
	 */
	private void populateCategoryList() {
		try {
			int width = (int) (0.6 * getWindowManager().getDefaultDisplay().getWidth());
			categoryListView.getLayoutParams().width = width;

			QuestionListAdapter categoryListAdapter = new QuestionListAdapter(AppState.getInstance().getCurrentData().getQuizList());
			categoryListView.setAdapter(categoryListAdapter);
		} catch (Exception e) {
		}
	}

	/**
	 * The hardware back key goes through the same exit confirmation as the close section.
	 */
	@Override
	public void onBackPressed() {
		showConfirmationDialog(false);
	}

	/**
	 * A confirmed exit first closes an open jump list, and the activity finishes only when the
	 * list is already hidden, so a confirmed exit with the list open keeps the screen running.
	 */
	private void hideCategoryListOrFinish() {
		if (categoryListView.getVisibility() == (View.VISIBLE)) {

			Animation slideUp = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_to_top);
			categoryListView.setAnimation(slideUp);
			categoryListView.setVisibility(View.GONE);
		} else {
			finish();
		}
	}

	/**
	 * Applies the pager height and content width again for the new orientation, using the same
	 * 70%-width landscape rule as onLoadFailed.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		quizViewPager.getLayoutParams().height = getWindowManager().getDefaultDisplay().getHeight();

		if (newConfig.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
			checkStoragePermission();
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		}

	}

	/**
	 * Builds the request body {type, data}, where data carries the user id, channel id, content
	 * id, total time_spent and one entry per question under options_selected. time_spent adds the
	 * saved watched seconds to the live Timer count; for example, 120 saved plus 45 running gives
	 * 165. Any exception is logged, and the body built so far is returned.
	 */
	private String buildSubmitJson() {
		JSONObject jsonRootObject = new JSONObject();
		JSONObject jsonDataObject = new JSONObject();
		try {
			jsonDataObject.put("uid", LocalDataStore.getInstance().getUserId(AppState.getInstance().getDeviceId(this)));
			jsonDataObject.put("channelid", LocalDataStore.getInstance().getChannelId(AppState.getInstance().getDeviceId(this), this));
			jsonDataObject.put("cid", AppState.getInstance().getCurrentData().getCid());
			jsonDataObject.put("time_spent", AppState.getInstance().getCurrentData().getSlideWatchedTime() + elapsedSeconds);

			JSONArray perQuizItem = new JSONArray();

			// Sort the quiz pages by the number in their id

			Collections.sort(quizPages, new Comparator<QuizPagesVO>() {
				@Override
				public int compare(QuizPagesVO obj1, QuizPagesVO obj2) {
					return compareQuestionIds(obj1, obj2);
				}

				// Compares questions by the integer after the first underscore in each id, so a_2
				// sorts before a_10 where a string sort would not. An id with no numeric part
				// after an underscore throws, and the outer catch then returns a partial body.
				public int compareQuestionIds(QuizPagesVO obj1, QuizPagesVO obj2) {
					int i1 = Integer.parseInt(obj1.getId().split("_")[1]);
					int i2 = Integer.parseInt(obj2.getId().split("_")[1]);
					if (i1 < i2)
						return -1;
					if (i1 > i2)
						return 1;
					return 0;
				}
			});

			// Each question gives {qtype, o}: for Sub, o holds the typed text as its one element;
			// for the other types, o holds the answer map's values, which are 1-based option
			// numbers as text, or the star count for rating.
			for (int question = 0; question < quizPages.size(); question++) {
				JSONObject quizItem = new JSONObject();
				quizItem.put("qtype", quizPages.get(question).getqType());
				JSONArray sendValues = new JSONArray();
				if (quizPages.get(question).getqType().equalsIgnoreCase("Sub")) {
					sendValues.put(quizPages.get(question).getSubAns());
					quizItem.put("o", sendValues);
				} else {
					// Values come out in the answer map's key-set iteration order.
					for (int k : quizPages.get(question).getAnswerMap().keySet()) {
						sendValues.put(quizPages.get(question).getAnswerMap().get(k));
					}
					quizItem.put("o", sendValues);
					// An empty stored array means no row exists yet, so the answers are inserted;
					// otherwise they are updated. Review mode reads these rows back in
					// instantiateItem.
					if (LocalDataStore.getInstance().getSelectedAnswers(quizPages.get(question).getId()).length() == 0) {
						LocalDataStore.getInstance().insertQuizAnswers(quizPages.get(question).getId(), sendValues);

					} else {
						LocalDataStore.getInstance().updateQuizAnswers(quizPages.get(question).getId(), sendValues);

					}
				}
				perQuizItem.put(quizItem);
			}
			jsonDataObject.put("options_selected", perQuizItem);
			// Content type q reports quizWatched; every other type, including s, reports
			// surveyWatched.
			if (AppState.getInstance().getCurrentData().getType().equalsIgnoreCase("q")) {
				jsonRootObject.put("type", "quizWatched");
			} else {
				jsonRootObject.put("type", "surveyWatched");
			}
			jsonRootObject.put("data", jsonDataObject);
		} catch (Exception e) {
			Utils.logException(e, "putQuizSurveyRequestJson", QuizPagesActivity.class.getSimpleName());
		}
		return jsonRootObject.toString();
	}

	/**
	 * Unregisters the receiver that onResume registers.
	 */
	@Override
	protected void onDestroy() {
		Utils.unregisterLocalReceiver(this, finishReceiver);
		super.onDestroy();
	}

	/**
	 * Only when a Timer exists, its seconds are added to the watched time and saved before the
	 * count is zeroed, so they are not counted twice. Exceptions are ignored so that super.onStop
	 * still runs.
	 */
	@Override
	protected void onStop() {
		try {
			if (timer != null) {
				saveSlideTime();
				timer.cancel();
				elapsedSeconds = 0;
			}
		} catch (Exception e) {
		}
		super.onStop();

	}

	/**
	 * Stops counting but keeps elapsedSeconds, so onStop or a later submit still sees it; if the
	 * screen resumes without stopping, the new Timer carries on from the same count.
	 */
	@Override
	public void onPause() {
		if (timer != null) {
			timer.cancel();
		}
		Utils.sendTimeSpentOnScreenSleep(this);
		super.onPause();
	}

	/**
	 * Starts this screen's second counter and the app-wide timer, runs the shared resume handling
	 * with its private preferences file, and registers the close receiver.
	 */
	@Override
	protected void onResume() {
		requestStoragePermission();
		Utils.startAppTimer();
		pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", MODE_PRIVATE);
		Utils.handleAppResume(this, pauseResumePrefs);
		registerFinishReceiver();
		super.onResume();
	}

	/**
	 * Adds elapsedSeconds to the content's watched time and saves the content JSON under its cid;
	 * if that cid is also in the saveToDownloads table, the saved copy there is updated too. It
	 * does not reset elapsedSeconds, so callers zero it afterwards.
	 */
	private void saveSlideTime() {
		AppState.getInstance().getCurrentData().setSlideWatchedTime(AppState.getInstance().getCurrentData().getSlideWatchedTime() + elapsedSeconds);
		LocalDataStore.getInstance().saveLongJson(AppState.getInstance().getCurrentData().getCid(), AppState.getInstance().getCurrentData());

		if (LocalDataStore.getInstance().existsInTable(AppState.getInstance().getCurrentData().getCid(), "saveToDownloads", "_cid")) {
			LocalDataStore.getInstance().updateSavedDownload(AppState.getInstance().getCurrentData().getCid(), AppState.getInstance().getCurrentData());

		}
	}

	/**
	 * Shows a Yes/No dialog sized from the screen width and the top-bar height; isSubmit picks the
	 * submit or exit message and decides what Yes does. Any failure while building the dialog is
	 * logged.
	 */
	private void showConfirmationDialog(final boolean isSubmit) {
		try {
			confirmDialog = new MessageDialog(this, android.R.style.Theme_Dialog);

			Display display = getWindowManager().getDefaultDisplay();
			int width = display.getWidth();
			int height = topBarSection.getLayoutParams().height;

			if (isSubmit) {
				confirmDialog.showMessage(getResources().getString(R.string.yes), getResources().getString(R.string.no), getResources().getString(R.string.submit_quiz),
						getResources().getString(R.string.confirmation), false, width, height);
			} else {
				confirmDialog.showMessage(getResources().getString(R.string.yes), getResources().getString(R.string.no), getResources().getString(R.string.exit_quiz),
						getResources().getString(R.string.confirmation), false, width, height);
			}
			ClickBinder.bind(confirmDialog.getPositiveButton(), new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Yes with a network: on submit, any earlier SubmitTask is cancelled and a new
					// one runs on the thread-pool executor; on exit, the jump list is closed or
					// the activity finishes. Without a network the activity finishes, showing a
					// notice only on the submit path.
					if (Utils.isNetworkAvailable(QuizPagesActivity.this)) {
						if (isSubmit) {
							confirmDialog.dismiss();
							if (submitTask != null) {
								submitTask.cancel(true);
							}
							submitTask = new SubmitTask(QuizPagesActivity.this);
							submitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						} else {
							hideCategoryListOrFinish();
						}
					} else {
						if (isSubmit) {
							NotificationHelper.sendNotification(QuizPagesActivity.this, getResources().getString(R.string.systemmessage),
									getResources().getString(R.string.no_connectivity), 11, 0, false, "");
						}
						finish();
					}
				}
			});

			ClickBinder.bind(confirmDialog.getNegativeButton(), new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// No turns back on the controls that the submit path disabled before opening
					// the dialog.
					confirmDialog.dismiss();
					submitSection.setEnabled(true);
					nextButton.setEnabled(true);
				}
			});
			ClickBinder.bind(confirmDialog.getCloseSectionLayout(), new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Closing the dialog is handled the same way as No.
					confirmDialog.dismiss();
					submitSection.setEnabled(true);
					nextButton.setEnabled(true);
				}
			});
		} catch (Exception e) {
			Utils.logException(e, "showMessageForConfirmation", QuizPagesActivity.class.getSimpleName());
		}
	}

	/**
	 * Feeds the jump list with one row per question, labelled with the question word and its
	 * 1-based number; tapping a row moves the pager to that question and hides the list.
	 */
	private class QuestionListAdapter extends BaseAdapter {
		LayoutInflater							inflater	= LayoutInflater.from(QuizPagesActivity.this);
		ArrayList<QuizPagesVO>		quizPagesList	= new ArrayList<QuizPagesVO>();

		/**
		 * Only placeholder items holding a label are built, one per source question, so the count
		 * matches the pager's page count.
		 */
		public QuestionListAdapter(ArrayList<QuizPagesVO> list) {
			for (int i = 0; i < list.size(); i++) {
				QuizPagesVO item = new QuizPagesVO();
				item.setQuestion(getResources().getString(R.string.single_question) + " " + (i + 1));
				quizPagesList.add(item);
			}
		}

		@Override
		public int getCount() {
			return quizPagesList.size();
		}

		@Override
		public Object getItem(int position) {
			return quizPagesList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final QuizPagesVO item = (QuizPagesVO) getItem(position);

			// A new row is inflated on every call, and the label is worked out again from the
			// position rather than read from the placeholder.
			convertView = inflater.inflate(R.layout.sliding_menu_item, null);

			TextView tx = (TextView) convertView.findViewById(R.id.menu_description);
			tx.setTypeface(lightTypeface);
			String numberName = getResources().getString(R.string.single_question) + " " + (position + 1);
			tx.setText(numberName);
			tx.setPadding(0, Utils.scaleForDensity(QuizPagesActivity.this, 5), 0, Utils.scaleForDensity(QuizPagesActivity.this, 5));

			ClickBinder.bind(convertView, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// Jumps without animation; onPageSelected still updates currentPage and
						// the title.
						quizViewPager.setCurrentItem(position);
						Animation slideUp = AnimationUtils.loadAnimation(QuizPagesActivity.this, R.anim.slide_bottom_to_top);
						categoryListView.setAnimation(slideUp);
						categoryListView.setVisibility(View.GONE);
					} catch (Exception ex) {
					}
				}
			});

			return convertView;
		}
	}

	/**
	 * Builds one page per question; the page widgets write straight into that question's answer
	 * map or subjective text, so nothing else has to be saved before submit.
	 */
	private class QuizPagerAdapter extends PagerAdapter {
		ArrayList<QuizPagesVO>	quizPages;
		private ScrollView		scrollView;
		private LayoutInflater	pageInflater;
		private ImageLoader		imageLoader;
		Typeface				pageFont;
		int screenwidth;

		/**
		 * Loads the page font once and records the screen width used to size question images.
		 */
		public QuizPagerAdapter(ArrayList<QuizPagesVO> quizPages) {
			this.quizPages = quizPages;
			imageLoader = new ImageLoader(QuizPagesActivity.this);
			pageFont = Typeface.createFromAsset(getAssets(), "robotocondensedbold.ttf");
			Display display = getWindowManager().getDefaultDisplay();
			screenwidth = display.getWidth();
		}

		@Override
		public int getCount() {
			return quizPages.size();
		}

		/**
		 * The page key is the inflated root view itself, as returned by instantiateItem.
		 */
		@Override
		public boolean isViewFromObject(View paramView, Object paramObject) {
			return paramView == paramObject;

		}

		/**
		 * Inflates the page, colours its strips for a survey or a quiz, shows the question text
		 * and optional image, reads the stored selections, and then builds the widget for the
		 * question type (MCQ, MRQ, dropdown, sub or rating). Any other type shows only the text.
		 * In review mode the options are read-only and carry right or wrong icons.
		 */
		@Override
		public Object instantiateItem(final ViewGroup pageContainer, final int pagePosition) {
			pageInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final QuizPagesVO page = AppState.getInstance().getCurrentData().getQuizList().get(pagePosition);
			View parentView = pageInflater.inflate(R.layout.quizpage_d5, pageContainer, false);
			
			int pHeight = getWindowManager().getDefaultDisplay().getHeight();
			int pWidth = getWindowManager().getDefaultDisplay().getWidth();
			final String type = AppState.getInstance().getCurrentData().getQuizList().get(pagePosition).getqType();
			TextView titleText = (TextView) parentView.findViewById(R.id.title);
			ImageThumbLayout imageIcon = (ImageThumbLayout) parentView.findViewById(R.id.imageicon);
			RelativeLayout imageLayout = (RelativeLayout) parentView.findViewById(R.id.imagelayout);
			ImageView topVerticalStrip = (ImageView) parentView.findViewById(R.id.topVertical);
			ImageView middleVerticalStrip = (ImageView) parentView.findViewById(R.id.middleVertical);
			ImageView bottomVerticalStrip = (ImageView) parentView.findViewById(R.id.bottomVertical);
			// Survey content (type s) gets the survey strip colour, and every other type gets the
			// quiz colour.
			if (AppState.getInstance().getCurrentData().getType().equalsIgnoreCase("s")) {
				
				topVerticalStrip.setBackgroundColor(QuizPagesActivity.this.getResources().getColor(R.color.survey_verticle_strip));
				middleVerticalStrip.setBackgroundColor(QuizPagesActivity.this.getResources().getColor(R.color.survey_verticle_strip));
				bottomVerticalStrip.setBackgroundColor(QuizPagesActivity.this.getResources().getColor(R.color.survey_verticle_strip));
			} else {
				topVerticalStrip.setBackgroundColor(QuizPagesActivity.this.getResources().getColor(R.color.quiz_verticle_strip));
				middleVerticalStrip.setBackgroundColor(QuizPagesActivity.this.getResources().getColor(R.color.quiz_verticle_strip));
				bottomVerticalStrip.setBackgroundColor(QuizPagesActivity.this.getResources().getColor(R.color.quiz_verticle_strip));
			}
			RadioGroup radioGroup = (RadioGroup) parentView.findViewById(R.id.radiogroup);
			LinearLayout mctsLayout = (LinearLayout) parentView.findViewById(R.id.listView);
			RatingBar ratingBar = (RatingBar) parentView.findViewById(R.id.ratingbar);

			scrollView = (ScrollView) parentView.findViewById(R.id.scroll);

			titleText.setTypeface(pageFont);
			// A local file path under the app's files directory, named by question id, is given to
			// the image view before any network load.
			String adminPanelImagePath = getApplicationContext().getFilesDir() + "/dhq/Images/" ;
			String localImagePath =  adminPanelImagePath + page.getId() + ".png";
			
			imageIcon.setPath(localImagePath);
			
			

			// The image height is 9/16 of the display width; for example, a width of 1080 gives
			// 607 through integer division.
			int imageWidth = pWidth * 9 / 16;
	

			String quizAskedTxt = page.getQuestion();
			if (!quizAskedTxt.equals("")) {
				titleText.setText(Utils.decodeUnicodeEscapes(quizAskedTxt));
			}

			String qnType = page.getqType();
			if (!qnType.equals("")) {
				qnType = Utils.decodeUnicodeEscapes(qnType);
			}

			// With no image URL (NA or empty) the image area collapses to 0x0; otherwise it spans
			// the screen width at the 16:9 height and Glide loads the URL with a placeholder.
			if (page.getQnurl().equalsIgnoreCase("NA") || page.getQnurl().equalsIgnoreCase("")) {
				imageLayout.getLayoutParams().width = 0;
				imageLayout.getLayoutParams().height = 0;
			} else {
				imageLayout.getLayoutParams().width = screenwidth;
				imageLayout.getLayoutParams().height = imageWidth;
				String imgUrl = page.getQnurl();
				Glide.with(QuizPagesActivity.this).load(imgUrl).placeholder(R.drawable.noimage).into(imageIcon);
			}
			imageIcon.setAdjustViewBounds(true);
			imageIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Stored selections are text forms of 1-based option numbers; each is parsed to an int
			// (for example, "3" becomes 3) and matched below against the option position plus one.
			JSONArray storedAnswers = LocalDataStore.getInstance().getSelectedAnswers(page.getId());

			
			ArrayList<Integer> correctAnswerList = new ArrayList<Integer>();
			if (storedAnswers != null) {
				for (int i = 0; i < storedAnswers.length(); i++) {
					try {
						correctAnswerList.add(Integer.valueOf(storedAnswers.getString(i)));

					} catch (JSONException e) {
						Utils.logException(e, "", "");
					}
				}
			}
			// Correct answers are compared by option text, not by index.
			final ArrayList<String> correctAnswers = new ArrayList<String>();
			for (OptionsVO optionsVO : page.getCorrectOptionList()) {
				// collecting correct answers
				correctAnswers.add(optionsVO.get_O());
			}
			// Single choice uses radio buttons in the RadioGroup, with a 1-dp grey divider before
			// every option except the first, so 3 options give 2 dividers.
			if (type.equalsIgnoreCase("MCQ")) {
				mctsLayout.setVisibility(View.GONE);
				int mcqOptCount = page.getOptionList().size();
				for (int mcqOptIndex = 0; mcqOptIndex < mcqOptCount; mcqOptIndex++) {
					if (mcqOptIndex > 0) {
						View divider = new View(QuizPagesActivity.this);
						divider.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, Utils.scaleForDensity(QuizPagesActivity.this, 1)));
						divider.setBackgroundColor(Color.parseColor("#DEDEDE"));
						radioGroup.addView(divider);
					}
					final OptionsVO optionsVO = page.getOptionList().get(mcqOptIndex);
					RadioButton rdb1 = new RadioButton(QuizPagesActivity.this);

					String questxt = Utils.decodeUnicodeEscapes(optionsVO.get_O());
					rdb1.setTypeface(lightTypeface);
					rdb1.setTextColor(Color.BLACK);
					rdb1.setTextSize(18);
					rdb1.setText(questxt);
					RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.setMargins(Utils.scaleForDensity(QuizPagesActivity.this, 8), 0, 0, 0);
					rdb1.setLayoutParams(layoutParams);
					if (AppState.getInstance().getCurrentData().getType().equalsIgnoreCase("s")) {
						rdb1.setButtonDrawable(R.drawable.radio_button_selector_survey);
					} else if (AppState.getInstance().getCurrentData().getType().equalsIgnoreCase("q")) {
						rdb1.setButtonDrawable(R.drawable.radio_button_selector_quiz);
					}

					// In review mode the button cannot be tapped, is checked when its 1-based
					// position was stored, and gets the right icon when its text matches a correct
					// option or the wrong icon otherwise.
					if (showAnswers) {
						// showing answers according to selected option
						rdb1.setClickable(false);
						if (correctAnswerList.contains(mcqOptIndex + 1)) {
							rdb1.setChecked(true);
						}
						boolean isCorrectAns = false;
						for (String result : correctAnswers) {

							if (result.equals((optionsVO.get_O()))) {
								isCorrectAns = true;

								break;
							} else {
								isCorrectAns = false;

							}
						}
						// Review mode also disables the top submit section.
						submitSection.setEnabled(false);
						if (isCorrectAns) {
							rdb1.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.img_right_answer), null);
						} else {
							rdb1.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.img_wrong_answer), null);
						}

					} else {

						// Checking an option replaces the whole answer map with one entry whose
						// key is the option index and whose value is index plus one as text; for
						// example, index 2 stores "3".
						rdb1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								if (isChecked) {
									page.getAnswerMap().clear();
									page.getAnswerMap().put(optionsVO.getIndex(), "" + (optionsVO.getIndex() + 1));
								}
							}
						});
					}
					radioGroup.addView(rdb1);
					// A pending preselection is applied only once: the first entry of
					// Selected_Index_To_Show checks the matching option, and the list is then
					// cleared.
					if (page.getSelected_Index_To_Show().size() > 0 && page.getSelected_Index_To_Show().get(0) >= 0 && page.getSelected_Index_To_Show().get(0) == optionsVO.getIndex()) {
						radioGroup.check(rdb1.getId());
						page.getSelected_Index_To_Show().clear();
					}
					// Otherwise an existing answer for this option checks it again when the page
					// is rebuilt.
					if (page.getAnswerMap().containsKey(optionsVO.getIndex())) {
						radioGroup.check(rdb1.getId());
					}

				}
			} else if (type.equalsIgnoreCase("MRQ")) {
				// Multiple choice uses checkboxes in the linear layout instead of the RadioGroup,
				// and the map can hold several entries.
				radioGroup.setVisibility(View.GONE);
				ArrayList<OptionsVO> clones = (ArrayList<OptionsVO>) page.getOptionList().clone();
				int mcqOptCount = page.getOptionList().size();
				for (int mcqOptIndex = 0; mcqOptIndex < mcqOptCount; mcqOptIndex++) {
					if (mcqOptIndex > 0) {
						View divider = new View(QuizPagesActivity.this);
						divider.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, Utils.scaleForDensity(QuizPagesActivity.this, 1)));
						divider.setBackgroundColor(Color.parseColor("#DEDEDE"));
						mctsLayout.addView(divider);
					}
					final OptionsVO optionsVO = page.getOptionList().get(mcqOptIndex);

					CheckBox checkbox = new CheckBox(QuizPagesActivity.this);

					String questxt = Utils.decodeUnicodeEscapes(optionsVO.get_O());
					checkbox.setTextSize(18);
					checkbox.setTypeface(lightTypeface);
					checkbox.setTextColor(Color.BLACK);
					checkbox.setText(questxt);
					checkbox.setBackgroundColor(Color.parseColor("#ffffff"));
					ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					checkbox.setLayoutParams(layoutParams);
					checkbox.setPadding(Utils.scaleForDensity(QuizPagesActivity.this, 46), 0, 0, 0);
					if (AppState.getInstance().getCurrentData().getType().equalsIgnoreCase("s")) {
						checkbox.setButtonDrawable(R.drawable.checkbox_selector_survey);
					} else if (AppState.getInstance().getCurrentData().getType().equalsIgnoreCase("q")) {
						checkbox.setButtonDrawable(R.drawable.checkbox_selector_quiz);
					}

					// A pending preselection for this option is moved into the answer map and its
					// entry is removed, so it is applied only once.
					if (page.getSelected_Index_To_Show().contains(optionsVO.getIndex())) {
						if (!page.getAnswerMap().containsKey(optionsVO.getIndex())) {
							page.getAnswerMap().put(optionsVO.getIndex(), "" + (optionsVO.getIndex() + 1));
						}
						for (int k = 0; k < AppState.getInstance().getCurrentData().getQuizList().get(pagePosition).getSelected_Index_To_Show().size(); k++) {
							if (page.getSelected_Index_To_Show().get(k) == optionsVO.getIndex()) {
								page.getSelected_Index_To_Show().remove(k);
								break;
							}
						}
					}
					// The checkbox state follows the answer map; it is set before the listener is
					// attached, so this does not write anything back.
					if (page.getAnswerMap().containsKey(optionsVO.getIndex())) {
						checkbox.setChecked(true);
					} else {
						checkbox.setChecked(false);
					}
					mctsLayout.addView(checkbox);
					if (showAnswers) {
						//******showing answers according to selections******//
						checkbox.setClickable(false);
						if (correctAnswerList.contains(mcqOptIndex + 1)) {
							checkbox.setChecked(true);
						}

						boolean isCorrectAns = false;
						for (String correctAns : correctAnswers) {
							if (correctAns.equals((optionsVO.get_O()))) {
								isCorrectAns = true;
								break;
							} else {
								isCorrectAns = false;
							}
						}
						if (isCorrectAns) {
							checkbox.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.img_right_answer), null);
						} else {
							checkbox.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.img_wrong_answer), null);

						}

					} else {
						// Checking adds the option index with index plus one as text, and
						// unchecking removes that key; the containsKey checks skip duplicate adds
						// and missing removes.
						checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
								if (isChecked) {
									if (!page.getAnswerMap().containsKey(optionsVO.getIndex())) {
										page.getAnswerMap().put(optionsVO.getIndex(), "" + (optionsVO.getIndex() + 1));
									}
								} else {
									if (page.getAnswerMap().containsKey(optionsVO.getIndex())) {
										page.getAnswerMap().remove(optionsVO.getIndex());
									}
								}
							}
						});
					}
				}
			} else if (type.equalsIgnoreCase("dropdown")) {
				// Dropdown lists the option texts in a Spinner, so a spinner position equals the
				// option's place in getOptionList.
				mctsLayout.setVisibility(View.GONE);
				radioGroup.setVisibility(View.GONE);
				Spinner spinner = (Spinner) parentView.findViewById(R.id.spinner);
				spinner.setVisibility(View.VISIBLE);

				String[] options = new String[page.getOptionList().size()];
				for (int i = 0; i < page.getOptionList().size(); i++) {
					options[i] = page.getOptionList().get(i).get_O();
				}
				ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(QuizPagesActivity.this, android.R.layout.simple_spinner_dropdown_item, options);
				spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner.setAdapter(spinnerAdapter);
				spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parentView, View view, int position, long id) {
						try {
							// Choosing a different option replaces the map with that single entry,
							// while choosing the stored one again leaves it as it is. Failures are
							// logged.
							OptionsVO optionsVO = (OptionsVO) page.getOptionList().get(position);
							if (!page.getAnswerMap().containsKey(optionsVO.getIndex())) {
								page.getAnswerMap().clear();
								page.getAnswerMap().put(optionsVO.getIndex(), "" + (optionsVO.getIndex() + 1));
							}
						} catch (Exception e) {
							Utils.logException(e, "onItemSelected", QuizPagesActivity.class.getSimpleName());
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

				// A single stored answer restores the spinner, using its key directly as the
				// position. Otherwise the first pending preselection is applied once and then
				// cleared.
				if (page.getAnswerMap().size() == 1) {
					try {
						Set<Integer> idSet = page.getAnswerMap().keySet();
						int slctid = 0;
						for (int s : idSet) {
							slctid = s;
						}
						spinner.setSelection(slctid);
					} catch (Exception e) {
						Utils.logException(e, "instantiateItem", QuizPagesActivity.class.getSimpleName());
					}
				} else {
					if (page.getSelected_Index_To_Show().size() > 0 && page.getSelected_Index_To_Show().get(0) >= 0) {
						spinner.setSelection(page.getSelected_Index_To_Show().get(0));
						page.getSelected_Index_To_Show().clear();
					}
				}
			} else if (type.equalsIgnoreCase("sub")) {
				// Subjective questions get a single-line EditText that starts from any earlier
				// subAns, so returning to the page keeps the text; every edit is copied back to
				// subAns.
				radioGroup.setVisibility(View.GONE);
				EditText et_subjective = new EditText(QuizPagesActivity.this);
				LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);

				et_subjective.setLayoutParams(Params);
				et_subjective.setHint(Html.fromHtml("<small><i>Type your response...</i></small>"));
				et_subjective.setHintTextColor(QuizPagesActivity.this.getResources().getColor(R.color.light_gray));
				et_subjective.setText(page.getSubAns());
				et_subjective.setSingleLine(true);
				et_subjective.setBackgroundColor(Color.WHITE);
				int marginPadding = Utils.scaleForDensity(QuizPagesActivity.this, 5);
				int subjectivePadding = Utils.scaleForDensity(QuizPagesActivity.this, 10);
				et_subjective.setPadding(subjectivePadding, subjectivePadding, subjectivePadding, subjectivePadding);

				et_subjective.setTypeface(lightTypeface);

				et_subjective.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						page.setSubAns(s.toString());
					}
				});
				mctsLayout.addView(et_subjective);

			} else if (type.equalsIgnoreCase("rating")) {
				// Rating keeps one entry under key 0 holding the whole-star count, so 3.5 becomes
				// "3" through the int cast.
				mctsLayout.setVisibility(View.GONE);
				radioGroup.setVisibility(View.GONE);
				ratingBar.setVisibility(View.VISIBLE);
				ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
					@Override
					public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
						page.getAnswerMap().clear();
						page.getAnswerMap().put(0, "" + (int) rating);
					}
				});
				
				// A stored rating is restored from key 0, and a value that cannot be parsed is
				// ignored.
				if (page.getAnswerMap().size() > 0) {
					try {
						ratingBar.setRating(Integer.parseInt(page.getAnswerMap().get(0)));
					} catch (Exception e) {
					}
				}
			}
			// The page root is added to the container and returned as the key that
			// isViewFromObject compares against.
			pageContainer.addView(parentView);
			return parentView;
		}

		/**
		 * Removes the page root that instantiateItem added.
		 */
		@Override
		public void destroyItem(ViewGroup paramViewGroup, int paramInt, Object paramObject) {
			paramViewGroup.removeView((View) paramObject);
		}
	}

	/**
	 * Sends the answers away from the main thread and handles the reply on the main thread; the
	 * result is the raw server text, offline when there is no network, or null after an exception.
	 */
	private class SubmitTask extends AsyncTask<Void, Void, String> {
		Context				context;
		String				serverResponse;
		JsonServices 	apiService;

		public SubmitTask(Context context) {
			this.context = context;
			apiService = new JsonServices(context);
		}

		/**
		 * Runs on the main thread after publishProgress and shows the submitting overlay while the
		 * request is in flight.
		 */
		protected void onProgressUpdate(Void... progress) {
			super.onProgressUpdate(progress);
			overlaySubmitting.setVisibility(View.VISIBLE);
			overlaySubmitting.setEnabled(false);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				// The network is checked again here, since it may have dropped after the dialog
				// was confirmed.
				if (!Utils.isNetworkAvailable(context)) {
					return "offline";
				}
				publishProgress();
				serverResponse = apiService.sendApiRequest(buildSubmitJson(), "ContentAccessed.aspx", 9088);
				return serverResponse;

			} catch (Exception e) {
				Utils.logException(e, "doInBackground", QuizPagesActivity.class.getSimpleName());
			}
			return serverResponse;
		}

		@Override
		protected void onPostExecute(String serverResponse) {
			super.onPostExecute(serverResponse);
			overlaySubmitting.setVisibility(View.GONE);
			try {
				// Handles the reply: null or timedout lands in the final branch, offline gives a
				// notice and closes, and parsed JSON with success and result lowers the attempt
				// count, clears the answers and posts the result text before finishing. That post
				// uses notification code 27 for quiz mode p and 11 otherwise.
				if (serverResponse != null && !serverResponse.equals("offline") && !serverResponse.equals("timedout")) {
					JSONObject jsonData = new JSONObject(serverResponse);

					if (jsonData.has("success")) {
						if (jsonData.has("result")) {
							String result = jsonData.optString("result");
							String quiz = result;
							// The attempt count goes down only while it is positive, so 2 becomes
							// 1 and 0 stays 0.
							int maxAttemptCount = LocalDataStore.getInstance().getAttemptCount(AppState.getInstance().getCurrentData().getCid());
							if(maxAttemptCount > 0){
								LocalDataStore.getInstance().updateQuizAttemptCount(AppState.getInstance().getCurrentData().getCid(), --maxAttemptCount);
							}
							resetSlideData();
							quizViewPager.getAdapter().notifyDataSetChanged();
							
							if(AppState.getInstance().getCurrentData().getQuiz_mode().equals("p")){
								NotificationHelper.sendNotification(context, getResources().getString(R.string.systemmessage), quiz, 27, 0, false, "");
							}else{
								NotificationHelper.sendNotification(context, getResources().getString(R.string.systemmessage), quiz, 11, 0, false, "");
							}

							finish();

						} else {
							// A success with no result clears the answers and finishes only for
							// surveys (type s); for other types this branch does nothing.
							if (AppState.getInstance().getCurrentData().getType().equalsIgnoreCase("s")) {
								resetSlideData();
								quizViewPager.getAdapter().notifyDataSetChanged();
								NotificationHelper.sendNotification(context, getResources().getString(R.string.systemmessage), getResources().getString(R.string.survey_completed), 11, 0, false, "");
								finish();
							}
						}
					} else if (jsonData.has("resp")) {
						// A reply carrying resp shows the submit_score_later message and closes
						// the screen.
						NotificationHelper.sendNotification(context, getResources().getString(R.string.systemmessage), getResources().getString(R.string.submit_score_later), 11, 0, false, "");
						finish();
					}

				} else if ("offline".equals(serverResponse)) {
					NotificationHelper.sendNotification(context, getResources().getString(R.string.systemmessage), getResources().getString(R.string.no_connectivity), 11, 0, false, "");
					finish();
				} else {
					// The screen stays open, so the answers can be sent again.
					submitSection.setEnabled(true);
					nextButton.setEnabled(true);
					NotificationHelper.sendNotification(context, getResources().getString(R.string.systemmessage), getResources().getString(R.string.connection_timeout_exception), 11, 0, false, "");
				}

			} catch (Exception e) {
			}
		}
	}

	/**
	 * Index of the page on screen, updated only by onPageSelected; it starts at 0 because the
	 * pager opens on the first page.
	 */
	int							currentPage			= 0;
	/**
	 * Kept so that a repeated submit can cancel the earlier task before starting another.
	 */
	private SubmitTask			submitTask			= null;
	/**
	 * Review-mode flag from the show_ans extra; it controls shuffling, the button labels and
	 * whether pages can be edited.
	 */
	private boolean				showAnswers			= false;

	/**
	 * Clears every question's answer list, answer map and subjective text, stops and zeroes the
	 * Timer, sets the watched time to 0 and saves that through saveSlideTime. Called after a
	 * successful submit, so the next attempt starts empty.
	 */
	private void resetSlideData() {
		try {
			for (int k = 0; k < AppState.getInstance().getCurrentData().getQuizList().size(); k++) {
				AppState.getInstance().getCurrentData().getQuizList().get(k).getAnslist().clear();
				AppState.getInstance().getCurrentData().getQuizList().get(k).getAnswerMap().clear();
				AppState.getInstance().getCurrentData().getQuizList().get(k).setSubAns("");

			}
			if (null != timer) {
				timer.cancel();
				elapsedSeconds = 0;
			}
			// The watched time is set to 0 before saveSlideTime adds elapsedSeconds, so when a
			// Timer existed the saved time is 0.
			AppState.getInstance().getCurrentData().setSlideWatchedTime(0);
			saveSlideTime();
		} catch (Exception e) {
		}
	}

	/**
	 * Finishes this screen on the app-wide close action; a null action ends up in the ignored
	 * exception.
	 */
	private class FinishReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (intent.getAction().equals("finish_all_activities_close_app"))
					finish();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Builds a priority-1 filter for the close action and registers finishReceiver through the
	 * Utils local-receiver helper; any failure is ignored.
	 */
	private void registerFinishReceiver() {
		try {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.setPriority(1);
			intentFilter.addAction("finish_all_activities_close_app");
			Utils.registerLocalReceiver(QuizPagesActivity.this, intentFilter, finishReceiver);
		} catch (Exception ex) {
		}
	}

	
}
