/*
 * Runs the home screen: a drawer menu, a top bar with inbox and search buttons, and a paged grid
 * of categories built from the stored meta data. onCreate binds the views through bindViews,
 * registers MyReceiver for local broadcasts, and starts polling and a background content fetch.
 * The broadcasts that follow drive grid rebuilds, category image reloads, status messages, login
 * switches and exits. Category lists are shared through AppState, and the static flags
 * imagesDownloading and updatingGrid make repeated broadcasts wait until the current image batch
 * or grid update has been handled. refreshGridView rebuilds the pager and its dot indicators, and
 * onImageLoaded counts finished images against the category list before broadcasting completion.
 */
package com.cysaro.dronalite.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cysaro.dronalite.SplashScreenActivityNew;
import com.cysaro.dronalite.Fragments.FlashMessageFragment;
import com.cysaro.dronalite.Fragments.GridPagerAdapter;
import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.AppUiUtils;
import com.cysaro.dronalite.Utils.FileUtils2;
import com.cysaro.dronalite.Utils.NotificationHelper;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.custom.ExpandCollapseAnimation;
import com.cysaro.dronalite.custom.MessageDialog;
import com.cysaro.dronalite.imageloader.ImageLoader;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseApplication;
import com.cysaro.dronalite.recievers.PollReciever;
import com.cysaro.dronalite.services.GetContentTask;
import com.cysaro.dronalite.services.JsonServices;
import com.cysaro.dronalite.views.CustomShowcaseDrawer;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.MetaVO;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.safetynet.SafetyNet;
import com.icicipru.iSmartQuotes.R;

import de.hdodenhof.circleimageview.CircleImageView;

import app.callbacks.FileDownloadListener;
import app.db.EncryptedDbHelper;
import app.db.LocalDataStore;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import dhq__.helpers.Bootstrap;
import app.helpers.ClickBinder;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.SimpleShowcaseEventListener;
import app.storage.AppConfig;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import pl.droidsonroids.gif.GifImageView;

/**
 * The activity is its own click, image-load, Google API connection and file-download listener, so
 * every one of these callbacks reads and changes the same fields declared below.
 */
public class GridActivity extends FragmentActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener,
		ImageLoader.ImageLoadCallback, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, FileDownloadListener {

	/**
	 * Application settings taken from AppState's meta data. They are assigned in onCreate before
	 * bindViews, which reads the header colour, the header style and the social option from them.
	 */
	private AppVO appVO;

	/**
	 * Static, so the count of loaded images is shared by every instance of this activity;
	 * onImageLoaded compares it with the size of the category list.
	 */
	public static int downloadedCount;
	private final String unzipType = "unzip";
	/**
	 * Local receiver for the home-screen actions. registerReceivers registers it, onDestroy
	 * unregisters it, and reloadUserSession creates a new one only if it is null.
	 */
	private MyReceiver receiver;
	/**
	 * The Application cast to the pause/resume base class. onStart calls beginUse and onStop calls
	 * endUse, so the two calls come in pairs over each start and stop.
	 */
	private AbstractAppPauseApplication pauseApp;
	/**
	 * Records whether the last stop was an orientation restart.
	 * onRetainCustomNonConfigurationInstance passes the value to the next instance, and onCreate
	 * reads it back.
	 */
	private boolean retainedPaused;
	private boolean skipPauseCheck = false;
	private boolean resumeEnabled = true;
	/**
	 * Badge with the unread inbox count. updateInboxCount shows it with a zoom-in, and openInbox
	 * hides it with a zoom-out.
	 */
	private TextView inboxCountText;

	// Flag to know whether activity has been initialized for the first time
	// after opening the application
	public static boolean initialized = false;

	// Flag set while the category images are being downloaded
	public static boolean imagesDownloading = false;

	/**
	 * Set when an update-grid broadcast is accepted and cleared by refreshGridView and onCreate.
	 * Further update broadcasts are ignored while it is true.
	 */
	public static boolean updatingGrid = false;

	/**
	 * Static loader that refreshGridView replaces on each rebuild, after the old loader's cache is
	 * cleared and its pending work cancelled.
	 */
	public static ImageLoader imageLoader;
	private RelativeLayout fullScreenLayout;
	private RelativeLayout topBarLayout;
	private SharedPreferences prefs;
	private RelativeLayout inboxTopBarLayout;
	private RelativeLayout myDownloadLayout;

	private RelativeLayout handleLayout;
	private Toolbar toolbar;

	private ImageView handleIcon;
	private boolean offlineReady;

	/**
	 * The intro walkthrough overlay. advanceShowcase moves it from target to target and finally
	 * hides it.
	 */
	private ShowcaseView showcaseView;

	/**
	 * Index of the next walkthrough step. Steps 0 to 2 move the overlay to a new target, step 3
	 * hides it, and larger values do nothing.
	 */
	private int showcaseStep = 0;

	private ImageView inboxIcon;
	ProgressBar webViewProgress;
	ProgressBar zipProgressBar;
	SharedPreferences pauseResumePrefs;
	SharedPreferences deletePdfPrefs;
	ViewPager viewPager;

	private ImageView myDownloadsIcon;

	/**
	 * Height in pixels passed to GridPagerAdapter as the space above the grid. bindViews first
	 * computes it from the action bar, and refreshGridView recomputes it from the top bar.
	 */
	int headerHeight;
	/**
	 * Null until the first grid build. refreshGridView uses the null case to set the page margin
	 * and the offscreen limit only once.
	 */
	GridPagerAdapter gridPagerAdapter;
	private LinearLayout gridViewContainer;

	LinearLayout dotsContainer;
	ArrayList<Bitmap> bitmaps;
	private GifImageView thumbnailProgress;
	private GifImageView progressOverlay;

	private RelativeLayout categoriesContainer;
	private ListView categoriesList;
	private RelativeLayout overlayLayout;

	private RelativeLayout getMeInLayout;
	private TextView migratingText;
	private TextView whatsNewText;
	private TextView upgradingText;
	private TextView getMeInText;

	private RelativeLayout gotItLayout;
	private TextView notificationDescText;
	private TextView myDownloadDescText;
	private TextView menuHomescreenDescText;
	private TextView gotItLabel;
	private TextView percentageText;
	private TextView gotItText;

	private TextView trainingText;
	/**
	 * Thumbnail size in pixels: 64 dp scaled by the screen density, set before category images are
	 * queued.
	 */
	int thumbWidth = 0;
	int thumbHeight = 0;
	private LinearLayout bottomButtonContainer;

	private TextView logoText;
	private TextView statusText;
	private TextView navFooterText;
	private Typeface thinTypeface;
	private Typeface lightTypeface;
	private Typeface regularTypeface;
	private Typeface condensedBoldTypeface;
	private Typeface condensedLightTypeface;
	private Typeface condensedRegularTypeface;

	private NavigationView navigationView;
	private DrawerLayout drawerLayout;

	private LinearLayout topMenuBar;
	private CircleImageView userImage;
	private TextView userNameText;
	private TextView emailText;
	private ImageView topBarLogo;

	private ListView menuList;
	private String userId;
	private String deviceId;

	/**
	 * Visible categories followed by visible actions. filterCategories refills this list, and
	 * onImageLoaded treats its size as the number of images to wait for.
	 */
	private ArrayList<CategoryVO> categories;
	private int inboxCount;

	/**
	 * The toolbar's navigation button, read by reflection in setupDrawer. Walkthrough step 1
	 * points at it, and it stays unset if the reflective read fails.
	 */
	private ImageButton navButton;
	private GoogleApiClient apiClient;
	private JsonServices migrationService;
	Button notificationButton;
	private FileDownloadListener actionButtonCallback;

	/**
	 * Pager state kept across rebuilds. currentPage is restored after each refresh, and timerTicks
	 * counts runs of the reveal timer.
	 */
	int scrollPosition = 0;
	int visibleCount = 0;
	int currentPage = 0;
	int timerTicks = 0;

	int lastPage = 0;

	private ImageView trainingImage;

	static {
		// Marks Bootstrap as initialized once, when this class is loaded. Any Throwable is
		// swallowed, so a failure here cannot stop the class from loading.
		try {
			if (!Bootstrap.initialized) {
				Bootstrap.initialized = true;
			}
		} catch (Throwable bootstrap) {
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Each lifecycle callback first reports its event to ClickBinder. Here that happens before
		// the framework's own onCreate.
		ClickBinder.hookCreate(this, savedInstanceState);
		AppState.getInstance().setBackgroundService(null);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.gridlayout_new);

		// Has to run before bindViews, because the header colour, header style and menu entries
		// all come from appVO.
		appVO = AppState.getInstance().getMeta().getApplicationVO();

		bindViews();

		// Gets the encrypted database helper for this context before LocalDataStore is queried
		// below.
		EncryptedDbHelper.getInstance(GridActivity.this);

		migrationService = new JsonServices(this);
		// Registers this activity as the current one in AppState.
		AppState.getInstance().setCurrentActivity(this);

		deviceId = AppState.getInstance().getDeviceId(GridActivity.this);
		userId = AppState.getInstance().getTitle();
		receiver = new MyReceiver();
		actionButtonCallback = new ActionButtonWebview();

		// Static, so once the home screen has been created the flag stays set for the rest of the
		// process.
		initialized = true;

		Utils.fillMetaVoIfEmpty();

		// Load UserID
		if ((userId == null || userId.equals(""))
				&& LocalDataStore.getInstance().existsInTable(deviceId,
						"user_id_table", "device_id")) {
			// Only when AppState has no title and the device has a row in the user id table is the
			// id read from the database and written back to AppState.
			userId = LocalDataStore.getInstance().getUserId(deviceId);
			AppState.getInstance().setTitle(userId);
		}
		// Phones are locked to portrait. Tablets, marked by the isTablet boolean resource, keep
		// their normal rotation.
		if (!getResources().getBoolean(R.bool.isTablet)) {
			// Lock the screen to Portrait
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		AppUiUtils.applyStatusBarColor(this);

		// Depends on the Application class extending AbstractAppPauseApplication; any other
		// Application type makes this cast throw ClassCastException.
		pauseApp = (AbstractAppPauseApplication) getApplication();

		// Restore saved activity state, if particularly provided
		final Boolean retained = (Boolean) getLastCustomNonConfigurationInstance();
		// A cold start has no retained object, and that null is read as not paused.
		retainedPaused = (retained == null) ? false : retained.booleanValue();

		// Handles a launch from a notification. The notificationPage extra opens the inbox, and a
		// local-zip notification is passed on. Exceptions are logged so the rest of onCreate still
		// runs.
		try {
			if (getIntent() != null) {
				if (getIntent().getExtras() != null) {
					/* Open the Inbox page when launched from a notification */
					if (getIntent().getExtras().getBoolean("notificationPage",
							false)) {
						openInbox();
					} else if (getIntent().getExtras().getBoolean(
							"isFromLocalZipNotificaiton", false)) {
						openLocalZipNotification();
					} else if (getIntent().getExtras().getBoolean(
							"zipNotificationClicked", false)) {
					}
				}
			}
		} catch (Exception e) {
			logError(e, "onCreate");
		}

		try {
			/* FLAG_SECURE blocks screenshots of the app */
			if (appVO.getScreenshotDisabled()
					&& android.os.Build.VERSION.SDK_INT >= 11)
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

			EncryptedDbHelper.getInstance(GridActivity.this);

			/** Starting the Polling Service */
			boolean alarmRunning = (PendingIntent.getBroadcast(this, 0,
					new Intent(this, PollReciever.class),
					PendingIntent.FLAG_NO_CREATE) != null);
			// With FLAG_NO_CREATE, getBroadcast returns null when no matching PendingIntent exists.
			// Polling is therefore started only when none is registered yet.
			if (!alarmRunning) {
				PollReciever.startPolling(getApplicationContext());
			}

			// Registers MyReceiver for every home-screen action before the background work below
			// is started.
			registerReceivers();

			// Runs on THREAD_POOL_EXECUTOR, so the fetch runs in parallel with other AsyncTasks
			// instead of queuing behind them on the default serial executor.
			new GetContentTask(this, null)
					.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR,
							false);
			Utils.logWithLevel("e", "Grid Activity","On create Called");

			// While a migration flag is stored, the overlay is shown and notifications are
			// reloaded. The overlay's touch listener consumes every touch until the
			// migration_done_finish_splash broadcast swaps in the get-me-in button.
			if (isMigrationPending()) {
				overlayLayout.setVisibility(View.VISIBLE);
				if (progressOverlay != null)
					progressOverlay.setVisibility(View.VISIBLE);
				migrationService.loadNotifications(GridActivity.this);
			}

			Utils.registerFcmToken(GridActivity.this);

			// Pending zip notifications are removed from the store each time the home screen is
			// created.
			LocalDataStore.getInstance().clearPendingZipNotifications();

			// Both flags are static and can still be set by an earlier instance, so they are reset
			// here before any broadcast is handled.
			imagesDownloading = false;
			updatingGrid = false;
			// In night mode the activity finishes right away. finish does not return early, so the
			// remaining lines of this block still run first.
			if (AppState.getInstance().isNightMode()) {
				finish();
			}
			Utils.clearNotifications(GridActivity.this);
			deletePdfPrefs = getSharedPreferences("delete_pdf_info_pref",
					Context.MODE_PRIVATE);
			// Runs the expired-cache clean-up task with the delete-pdf preferences.
			new app.tasks.ClearExpiredCacheTask(GridActivity.this, deletePdfPrefs).execute();

			// Tie into Google's SafetyNet APIs
			apiClient = new GoogleApiClient.Builder(this)
					.addApi(SafetyNet.API).addConnectionCallbacks(this)
					.build();
		} catch (Exception e) {
			logError(e, "onCreate");
		}

		try {
			// Reads the download-on-cellular setting and stores it again through Utils. A failure
			// is logged under this class's name.
			offlineReady = Utils.getDownloadOnCellular(this, prefs);
			Utils.setDownloadOnCellular(this, offlineReady);
		} catch (Exception e) {
			Utils.logException(e, "onCreate", GridActivity.class.getSimpleName());
		}

	}

	private void showIntroShowcase() {
		// The walkthrough's first step points at the inbox icon. The end button is replaced with a
		// blank layout, so the only way forward is a tap on the overlay.
		CustomShowcaseDrawer myShowcaseDrawer = new CustomShowcaseDrawer(
				getResources());
		myShowcaseDrawer.setBackgroundColour(getResources().getColor(
				R.color.black_transparent));

		showcaseView = new ShowcaseView.Builder(this).setTarget(new ViewTarget(inboxIcon))
				.setContentTitle(getResources().getString(R.string.training_homescreen_notification_desc))

				.setShowcaseDrawer(myShowcaseDrawer)
				.setContentText(getResources().getString(R.string.tap_to_continue_text))

				.setStyle(R.style.CustomShowcaseTheme2)
				.setShowcaseEventListener(new SimpleShowcaseEventListener() {
					@Override
					public void onShowcaseViewTouchBlocked(MotionEvent motionEvent) {
						// Only ACTION_DOWN counts, so one tap moves the walkthrough forward by one
						// step even though the move and up events of that tap also arrive.
						if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
							advanceShowcase();
						}
					}
				}).replaceEndButton(R.layout.button_blank).build();

	}

	private void advanceShowcase() {

		// Steps run in order: step 0 moves to the search icon, step 1 to the navigation button,
		// and step 2 shows closing text with no target. Step 3 hides the overlay and stores that
		// the walkthrough is done.
		switch (showcaseStep) {
		case 0:
			showcaseView
					.setContentTitle(getResources().getString(R.string.training_search));
			showcaseView
					.setContentText(getResources().getString(R.string.tap_to_continue_text));
			showcaseView.setTarget(new ViewTarget(myDownloadsIcon));
			break;

		case 1:
			showcaseView
					.setContentTitle(getResources().getString(R.string.training_homescreen_menu_desc));
			showcaseView
					.setContentText(getResources().getString(R.string.tap_to_continue_text));
			showcaseView.setTarget(new ViewTarget(navButton));
			break;

		case 2:
			showcaseView
					.setTarget(com.github.amlcurran.showcaseview.targets.Target.NONE);
			showcaseView
					.setContentTitle(getResources().getString(R.string.training_text));
			showcaseView
					.setContentText(getResources().getString(R.string.tap_to_close));
			break;

		case 3:
			showcaseView.hide();
			AppState.getInstance().setSubscribed(false);
			// Storing false stops bindViews from starting the walkthrough again on later launches.
			FileUtils2.setShowTrainingScreen(GridActivity.this, false);
			// Returns the top-bar icons to full opacity once the walkthrough is closed.
			setViewsAlpha(1.0f, inboxIcon, myDownloadsIcon, inboxIcon);
			break;

		default:
			break;
		}

		// Increments after every call, including the default case, so taps after step 3 change
		// nothing.
		showcaseStep++;
	}

	private void setViewsAlpha(float value, View... views) {
		// View.setAlpha exists only from API 11, so on older versions this call does nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			for (View view : views) {
				view.setAlpha(value);
			}
		}
	}

	/**
	 * open local zip notification
	 */
	private void openLocalZipNotification() {

		// Without extras there is nothing to hand on, so nothing happens.
		if (getIntent() == null || getIntent().getExtras() == null) {
			return;
		}

		// Creates a splash screen instance directly and calls its handler, passing this activity
		// as the context together with the launch extras.
		new SplashScreenActivityNew().handleLocalZipNotification(this,
				getIntent().getExtras());

	}

	/**
	 * Finds every view, loads the typefaces, fills the drawer, applies the header style and sets
	 * the first status text. It is called once from onCreate, after appVO is set and before the
	 * receivers are registered.
	 */
	private void bindViews() {
		fullScreenLayout = (RelativeLayout) findViewById(R.id.fullScreen);
		topBarLayout = (RelativeLayout) findViewById(R.id.topBar);
		inboxTopBarLayout = (RelativeLayout) findViewById(R.id.layoutInboxTopbar);
		myDownloadLayout = (RelativeLayout) findViewById(R.id.myDownloadSection);

		inboxCountText = ((TextView) findViewById(R.id.inboxnumber));
		handleIcon = (ImageView) findViewById(R.id.handle);
		handleLayout = (RelativeLayout) findViewById(R.id.handleSection);
		topBarLogo = (ImageView) findViewById(R.id.topbarlogo);

		logoText = (TextView) findViewById(R.id.yourLogo);
		statusText = (TextView) findViewById(R.id.statusInfo);
		thumbnailProgress = (GifImageView) findViewById(R.id.thumbnailprogress);
		progressOverlay = (GifImageView) findViewById(R.id.progressbarOverlay);
		categoriesContainer = (RelativeLayout) findViewById(R.id.container_lstv_Categories);
		categoriesList = (ListView) findViewById(R.id.lstv_Categories);
		overlayLayout = (RelativeLayout) findViewById(R.id.overlay);
		getMeInLayout = (RelativeLayout) findViewById(R.id.btnGetMeIn);
		migratingText = (TextView) findViewById(R.id.migratingText);
		whatsNewText = (TextView) findViewById(R.id.whatsNewText);
		upgradingText = (TextView) findViewById(R.id.upgradingText);
		getMeInText = (TextView) findViewById(R.id.txtGetMeIn);
		bottomButtonContainer = (LinearLayout) findViewById(R.id.bottomBarButtonContainer);
		gotItLayout = (RelativeLayout) findViewById(R.id.btnGotIt);
		notificationDescText = (TextView) findViewById(R.id.txtNotificationDescription);
		myDownloadDescText = (TextView) findViewById(R.id.txtMyDownloadDescription);
		menuHomescreenDescText = (TextView) findViewById(R.id.txtMenuHomescreenDescription);
		gotItLabel = (TextView) findViewById(R.id.txtGotIt);
		viewPager = (ViewPager) findViewById(R.id.viewPagger);
		dotsContainer = (LinearLayout) findViewById(R.id.llDots);
		gridViewContainer = (LinearLayout) findViewById(R.id.gridViewContainer);
		webViewProgress = (ProgressBar) findViewById(R.id.progressbarwebview);
		zipProgressBar = (ProgressBar) findViewById(R.id.zipProgressBar);
		percentageText = (TextView) findViewById(R.id.txtPercentage);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		trainingImage = (ImageView) findViewById(R.id.training_image);
		gotItText = (TextView) findViewById(R.id.got_it_text);
		trainingText = (TextView) findViewById(R.id.training_text);
		navFooterText = (TextView) findViewById(R.id.nav_footer_textview);

		navigationView = (NavigationView) findViewById(R.id.navigation_view);
		topMenuBar = (LinearLayout) findViewById(R.id.topMenubar);

		userImage = (CircleImageView) findViewById(R.id.user_image);
		userNameText = (TextView) findViewById(R.id.user_name);
		emailText = (TextView) findViewById(R.id.email_id);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer);

		menuList = (ListView) findViewById(R.id.menulist);

		myDownloadsIcon = (ImageView) findViewById(R.id.imgMydownloads);
		inboxIcon = ((ImageView) findViewById(R.id.inboxbtn));

		// The typefaces are loaded before loadUserInfo, which applies the condensed faces to the
		// drawer header.
		thinTypeface = Typeface.createFromAsset(getAssets(), "roboto_thin.ttf");
		lightTypeface = Typeface.createFromAsset(getAssets(),
				"roboto_light.ttf");
		regularTypeface = Typeface.createFromAsset(getAssets(),
				"roboto_regular.ttf");
		condensedBoldTypeface = Typeface.createFromAsset(getAssets(),
				"robotocondensedbold.ttf");
		condensedLightTypeface = Typeface.createFromAsset(getAssets(),
				"roboto_condensed_light.ttf");
		condensedRegularTypeface = Typeface.createFromAsset(getAssets(),
				"roboto_condensed_regular.ttf");

		loadUserInfo();

		// setupDrawer needs the toolbar, the drawer and the menu list that were looked up above.
		setupDrawer();

		receiver = new MyReceiver();
		notificationButton = (Button) findViewById(R.id.tmpNotificationButton);
		notificationButton.setVisibility(View.GONE);

		// Resolves the theme's actionBarSize attribute to a resource id, so its pixel size can be
		// read below.
		TypedValue typedValue = new TypedValue();
		getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue,
				true);

		final int actionBarHeight = getResources().getDimensionPixelSize(
				typedValue.resourceId);

		// The sum of the action bar, a 60-unit spacer scaled by Utils and the status bar. For
		// example, 112 + 120 + 48 = 280 px when the spacer scales to 120 px.
		headerHeight = actionBarHeight + Utils.scaleForDensity(this, 60)
				+ getStatusBarHeight(getApplicationContext());

		// The logo is 60% of the action bar height. A 112 px bar gives 67.2, which the int cast
		// cuts to 67 px.
		topBarLogo.getLayoutParams().height = (int) (actionBarHeight * 0.6);

		if (getResources().getBoolean(R.bool.isTablet)) {
			logoText.setTextSize(24);
		}

		// The header colour is stored without its '#'. For example, a stored 1A2B3C becomes
		// #1A2B3C, while an empty value or the literal "null" keeps the layout's colour.
		if (appVO.getHeaderColor() != null
				&& !appVO.getHeaderColor().equals("")
				&& !appVO.getHeaderColor().equalsIgnoreCase("null")) {
			toolbar.setBackgroundColor(Color.parseColor("#"
					+ appVO.getHeaderColor()));
		}
		// The DARK header style switches the text and icons to white versions. Other styles change
		// only the menu handle.
		if (appVO.getHeaderStyle().equalsIgnoreCase("DARK")) {
			logoText.setTextColor(getResources().getColor(R.color.white));
			myDownloadsIcon.setImageResource(R.drawable.app_search_icon_white);
			inboxIcon.setImageResource(R.drawable.inbox_icon_white);
			handleIcon.setImageResource(R.drawable.menu_white);
		} else {
			handleIcon.setImageResource(R.drawable.menu_white);
		}

		setupClickListeners();

		applyTypefaces();

		// The loading animation stays visible until MyReceiver handles an offline, timeout or
		// no-category broadcast, which hides it.
		thumbnailProgress.setVisibility(View.VISIBLE);

		categories = new ArrayList<>();

		actionButtonCallback = new ActionButtonWebview();

		// Static loader that refreshGridView later replaces.
		imageLoader = new ImageLoader(this);

		String topBarIconUrl = AppState.getInstance().getMeta()
				.getApplicationVO().getTopBarIcon();

		// Glide shows the bundled logo until the remote icon has loaded and skips its cross-fade
		// animation.
		Glide.with(this).load(topBarIconUrl).dontAnimate()
				.placeholder(R.drawable.topbar_logo).into(topBarLogo);

		// The top-bar text is used only when it is set and not "NA". Escaped Unicode sequences in
		// it are decoded first.
		if (!(AppState.getInstance().getMeta()
				.getApplicationVO() == null)) {
			if (!AppState.getInstance().getMeta()
					.getApplicationVO().getTopBarText()
					.equals("")
					&& !AppState.getInstance().getMeta()
							.getApplicationVO().getTopBarText()
							.equalsIgnoreCase("NA")) {
				logoText.setText(Utils.decodeUnicodeEscapes(AppState
						.getInstance().getMeta().getApplicationVO()
						.getTopBarText()));
			}
		}

		// First status text: "connecting" when a network is available, otherwise the offline
		// message made visible.
		if (Utils.isNetworkAvailable(GridActivity.this)) {
			statusText.setTextColor(Color.WHITE);
			statusText.setText(getResources().getString(
					R.string.connecting));
		} else {
			statusText = (TextView) findViewById(R.id.statusInfo);
			statusText.setText(getResources().getString(
					R.string.you_are_offline));
			statusText.setTextColor(Color.WHITE);
			statusText.setVisibility(View.VISIBLE);
		}

		// Consuming every touch lets the overlay block input to the views underneath while it is
		// visible.
		overlayLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// The walkthrough starts at create time only when the stored flag asks for it.
		if (FileUtils2.getShowTrainingScreen(GridActivity.this)) {
			showIntroShowcase();
			AppState.getInstance().setSubscribed(false);
		}

		ClickBinder.bind(notificationButton,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
	}

	/**
	 * Goto User details fragment
	 */
	private void goToUserDetails() {
		// A failure to open the user details screen is logged, so the drawer header click cannot
		// crash the activity.
		try {
			Utils.logWithLevel("d", "Inside GotoNextScreen",
					"EXCEPTION MIGHT RAISE HERE");
			Intent userDetailsIntent = new Intent(this,
					UserDetailsActivity.class);
			Utils.startActivitySafely(this, userDetailsIntent, false);
		}

		catch (Exception e) {
			logError(e, "GoToNextScreen");
		}
	}

	private void setupDrawer() {

		navFooterText.setText(getResources().getString(
				R.string.txt_drona_mobile)
				+ " v" + getResources().getString(R.string.version_name));

		topMenuBar.setBackgroundResource(R.drawable.user_profile_pressed);

		ClickBinder.bind(topMenuBar, new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				goToUserDetails();

			}
		});

		menuList.setAdapter(new MenuAdapter());

		// The open and close overrides only call super, so the toggle keeps its default indicator
		// animation.
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this,
				drawerLayout, toolbar, R.string.openDrawer, R.string.closeDrawer) {

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
			}
		};

		// In the DARK style the drawer arrow and the item icons are tinted white to match the
		// header.
		if (appVO.getHeaderStyle().equalsIgnoreCase("DARK")) {
			// states
			int[][] states = new int[][] {
					new int[] { android.R.attr.state_enabled }, // enabled
					new int[] { -android.R.attr.state_enabled }, // disabled
					new int[] { -android.R.attr.state_checked }, // unchecked
					new int[] { android.R.attr.state_pressed } // pressed
			};

			// colors - same color for each state
			int[] colors = new int[] { Color.WHITE, Color.WHITE, Color.WHITE,
					Color.WHITE };
			// Every listed state maps to white, so the icon tint is the same in every state.
			ColorStateList myColorList = new ColorStateList(states, colors);

			toggle.setHomeAsUpIndicator(R.drawable.hamberger_icon);

			final DrawerArrowDrawable drawable = new DrawerArrowDrawable(
					navigationView.getContext());
			drawable.setColor(getResources().getColor(R.color.white));
			toggle.setDrawerArrowDrawable(drawable);
			navigationView.setItemIconTintList(myColorList);
		}

		drawerLayout.addDrawerListener(toggle);
		// syncState after adding the listener makes the indicator match whether the drawer is open
		// or closed right now.
		toggle.syncState();
		try {
			// The toolbar's navigation button is only reachable by reflection
			Field navButtonField = Toolbar.class.getDeclaredField("mNavButtonView");
			navButtonField.setAccessible(true);

			// If the private field is missing or cannot be read, the stack trace is printed and
			// navButton stays unset.
			navButton = (ImageButton) navButtonField.get(toolbar);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void loadUserInfo() {
		// Fills the drawer header with the user's email, name and profile picture from AppState.
		// It runs from bindViews and again on every window focus change, so profile edits appear
		// when the user comes back. Any exception, such as missing user data, is logged.
		try {

			emailText.setText(AppState.getInstance().getMeta().getUserVO()
					.getEmailID());
			userNameText.setText(AppState.getInstance().getMeta().getUserVO()
					.getName());

			emailText.setTypeface(condensedLightTypeface);
			userNameText.setTypeface(condensedRegularTypeface);

			navFooterText.setTypeface(condensedLightTypeface);

			new ImageLoader(this);

			// The remote picture is loaded only when it is set and not "NA". Otherwise the
			// layout's image stays, and Glide shows the default picture while loading.
			if (!AppState.getInstance().getMeta().getUserVO()
					.getUser_profile_image().equals("")
					&& !AppState.getInstance().getMeta().getUserVO()
							.getUser_profile_image().equalsIgnoreCase("NA")) {
				Glide.with(this)
						.load(AppState.getInstance().getMeta()
								.getUserVO().getUser_profile_image())
						.placeholder(R.drawable.default_profile).into(userImage);
			}

			userImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

		} catch (Exception e) {
			logError(e, "setUserImageandName");
		}
	}

	private void openSupport() {
		// Opens the support page in ActionButtonWebview, using a fixed address when no support URL
		// is configured. Screen type 3 and request code 0 are passed, and onActivityResult checks
		// what the screen returns.
		String supportUrl = appVO.getSupportUrl();
		Intent intent = new Intent(GridActivity.this, ActionButtonWebview.class);

		if (!supportUrl.isEmpty() && !supportUrl.equals("")) {
			intent.putExtra("url", supportUrl);
		} else {
			intent.putExtra("url", "http://www.helpdesk.example/newticket");
		}
		intent.putExtra("title", getResources().getString(R.string.support));
		intent.putExtra("actionbuttonscreentype", 3);
		startActivityForResult(intent, 0);
	}

	/**
	 * Drawer entries are stored as localized strings. Both the icon and the click action are
	 * chosen by comparing an entry's text with string resources, so two resources with the same
	 * text would both go to the first matching branch.
	 */
	private class MenuAdapter extends BaseAdapter {

		LayoutInflater inflater;
		ArrayList<String> menuItems = new ArrayList<String>();

		public MenuAdapter() {

			addMenuItems(menuItems);
		}

		private void addMenuItems(ArrayList<String> menuItems) {

			inflater = LayoutInflater.from(GridActivity.this);

			menuItems.add(getResources().getString(R.string.home));
			// Bookmarks appear only when social features are allowed, which shifts the positions
			// of later entries. That is why entries are matched by text and not by position.
			if (appVO.isAllowSocial()) {
				menuItems.add(getResources().getString(R.string.bookmarked_text));
			}
			menuItems.add(getResources().getString(R.string.my_downloads));
			menuItems.add(getResources().getString(R.string.settings));

			menuItems.add(getResources().getString(R.string.about));

			menuItems.add(getResources().getString(R.string.support));

			menuItems.add(getResources().getString(R.string.logout));

		}

		@Override
		public int getCount() {

			return menuItems.size();
		}

		@Override
		public Object getItem(int position) {

			return menuItems.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// convertView is never reused: a fresh row is inflated on every call.
			View v = convertView;
			try {
				final String itemName = (String) getItem(position);

				// Inflating with a null parent means the layout parameters of the row's root
				// element in XML are ignored.
				v = inflater.inflate(R.layout.sliding_menu_item, null);
				final TextView itemNameText = (TextView) v
						.findViewById(R.id.menu_description);

				final ImageView iconImage = (ImageView) v
						.findViewById(R.id.menu_icon);

				itemNameText.setTypeface(condensedLightTypeface);
				// resID stays 0 when no text matches, and setImageResource(0) leaves the icon
				// without a drawable.
				int resID = 0;

				if (itemName.equalsIgnoreCase(getResources().getString(
						R.string.home))) {
					resID = R.drawable.home_black;
				} else if (itemName.equalsIgnoreCase(getResources()
						.getString(R.string.bookmarked_text))) {
					resID = R.drawable.bookmark_black;
				} else if (itemName.equalsIgnoreCase(getResources()
						.getString(R.string.my_downloads))) {
					resID = R.drawable.my_download_black;
				} else if (itemName.equalsIgnoreCase(getResources()
						.getString(R.string.settings))) {
					resID = R.drawable.setting_black;
				} else if (itemName.equalsIgnoreCase(getResources()
						.getString(R.string.about))) {
					resID = R.drawable.about_black;
				} else if (itemName.equalsIgnoreCase(getResources()
						.getString(R.string.logout))) {
					resID = R.drawable.logout_black;
				} else if (itemName.equalsIgnoreCase(getResources()
						.getString(R.string.feedback))) {
					resID = R.drawable.feedback;
				} else if (itemName.equalsIgnoreCase(getResources()
						.getString(R.string.support))) {
					resID = R.drawable.support_black;
				}

				if (itemName.equalsIgnoreCase(getResources().getString(
						R.string.notifications))) {
					itemNameText.setText(itemName);
				} else {
					itemNameText.setText(itemName);
				}
				iconImage.setImageResource(resID);

				v.setBackgroundResource(R.drawable.user_profile_pressed);

				// Home only closes the drawer, since this activity is already the home screen.
				// Every other entry opens a screen or the logout dialog.
				ClickBinder.bind(v, new View.OnClickListener() {

					@Override
					public void onClick(View view) {

						if (itemName.equalsIgnoreCase(getResources()
								.getString(R.string.home))) {
							drawerLayout.closeDrawers();
						} else if (itemName.equalsIgnoreCase(getResources()
								.getString(R.string.bookmarked_text))) {
							openBookmarks();
						} else if (itemName.equalsIgnoreCase(getResources()
								.getString(R.string.my_downloads))) {
							openDownloads();
						} else if (itemName.equalsIgnoreCase(getResources()
								.getString(R.string.settings))) {
							startActivityWithBundle(SettingsActivity_New.class, null);
						} else if (itemName.equalsIgnoreCase(getResources()
								.getString(R.string.about))) {
							startActivityWithBundle(AboutUsActivity_New.class, null);
						} else if (itemName.equalsIgnoreCase(getResources()
								.getString(R.string.logout))) {
							confirmLogout();
						} else if (itemName.equalsIgnoreCase(getResources()
								.getString(R.string.support))) {
							openSupport();
						}
					}
				});

			} catch (Exception e) {
				logError(e, "MenuAdapter");
			}

			return v;
		}
	}

	private void confirmLogout() {
		// Shows a yes/no dialog sized to the screen. Yes dismisses it and logs the user out, while
		// no and the close area only dismiss it.
		final MessageDialog dialog = new MessageDialog(GridActivity.this,
				android.R.style.Theme_Dialog);
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();
		dialog.showMessage(getResources().getString(R.string.yes),
				getResources().getString(R.string.no),
				getResources().getString(R.string.confirm_logout),
				getResources().getString(R.string.systemmessage), false, width,
				height);
		ClickBinder.bind(dialog.getPositiveButton(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Utils.logOutUser(GridActivity.this, false);
			}
		});
		ClickBinder.bind(dialog.getNegativeButton(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}

		});
		ClickBinder.bind(dialog.getCloseSectionLayout(), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
	}

	private void openDownloads() {
		// DownloadManagerActivity gets type "download" inside a nested bundle, under the "bundle"
		// extra that startActivityWithBundle adds.
		Bundle mBundle = new Bundle();
		mBundle.putString("type", "download");
		startActivityWithBundle(DownloadManagerActivity.class, mBundle);
	}

	private void openBookmarks() {
		// ListActivity gets type "bookmarked". The AppState share URL is set to the same marker
		// and refreshing is turned off before the launch.
		Bundle mBundle = new Bundle();
		mBundle.putString("type", "bookmarked");
		AppState.getInstance().setShareUrl("bookmarked");
		AppState.getInstance().setRefreshing(false);
		startActivityWithBundle(ListActivity.class, mBundle);
	}

	private void applyTypefaces() {
		// Loads the six Roboto faces again and applies them to the top bar, the status line, the
		// migration overlay and the walkthrough texts.
		thinTypeface = Typeface
				.createFromAsset(getAssets(), "roboto_thin.ttf");
		lightTypeface = Typeface.createFromAsset(getAssets(),
				"roboto_light.ttf");
		regularTypeface = Typeface.createFromAsset(getAssets(),
				"roboto_regular.ttf");
		condensedBoldTypeface = Typeface.createFromAsset(getAssets(),
				"robotocondensedbold.ttf");
		condensedLightTypeface = Typeface.createFromAsset(getAssets(),
				"roboto_condensed_light.ttf");
		condensedRegularTypeface = Typeface.createFromAsset(getAssets(),
				"roboto_condensed_regular.ttf");

		inboxCountText.setTypeface(condensedBoldTypeface);
		logoText.setTypeface(condensedBoldTypeface);
		statusText.setTypeface(lightTypeface);

		migratingText.setTypeface(lightTypeface);
		whatsNewText.setTypeface(condensedBoldTypeface);
		upgradingText.setTypeface(regularTypeface);
		getMeInText.setTypeface(regularTypeface);
		notificationDescText.setTypeface(lightTypeface);
		myDownloadDescText.setTypeface(lightTypeface);
		menuHomescreenDescText.setTypeface(lightTypeface);
		gotItLabel.setTypeface(regularTypeface);
		trainingText.setTypeface(regularTypeface);
		gotItText.setTypeface(condensedBoldTypeface);
	}

	private void setupClickListeners() {
		// The three top-bar areas get a pressed-state background. They and the overlay's get-me-in
		// button all go to onClick, which switches on the view id.
		handleLayout.setBackgroundResource(R.drawable.button_pressed);
		inboxTopBarLayout.setBackgroundResource(R.drawable.button_pressed);
		myDownloadLayout.setBackgroundResource(R.drawable.button_pressed);

		ClickBinder.bind(inboxTopBarLayout, this);
		ClickBinder.bind(myDownloadLayout, this);

		ClickBinder.bind(handleLayout, this);

		ClickBinder.bind(getMeInLayout, this);

	}

	private void openInbox() {
		// Opens ListActivity as the inbox. When this activity was started from a notification,
		// that notification's message and cid are passed on. AppState is set to syncing and not
		// refreshing first.
		AppState.getInstance().setShareUrl("");
		AppState.getInstance().setSyncing(true);
		AppState.getInstance().setRefreshing(false);

		Intent intent = new Intent(GridActivity.this, ListActivity.class);
		intent.putExtra("isInbox", true);
		if (getIntent() != null && getIntent().getExtras() != null) {
			if (getIntent().getExtras().getBoolean("notificationPage", false)) {
				intent.putExtra("notificationPage", true);
				intent.putExtra("message", getIntent().getExtras().getString(
						"message"));
				intent.putExtra("cid",
						getIntent().getExtras().getString("cid"));
			}
		}
		Utils.startActivitySafely(this, intent, false);
		// Removes the notificationPage extra from this activity's intent after the launch, so the
		// same launch flag is not used again. Pending notifications are then cleared from the
		// store.
		getIntent().removeExtra("notificationPage");
		LocalDataStore.getInstance().clearPendingInboxNotifications();
		LocalDataStore.getInstance().clearPendingNotifications();
		inboxCount = 0;

		// The zoom-out runs only if the badge was visible, so a hidden badge is not animated.
		if (inboxCountText.getVisibility() == View.VISIBLE)
			inboxCountText.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.zoom_out));

		inboxCountText.setVisibility(View.GONE);
		NotificationHelper.clearBadgeCount(GridActivity.this);

	}

	/**
	 * Refresh the gridview
	 */
	public void refreshGridView() {

		// Rebuilds the category pager from stored meta data. Categories are reused from AppState
		// or filtered fresh, sorted, and passed to a new GridPagerAdapter. A timer reveals the
		// pager about two seconds later, and dots are built for grids with more than one page. Any
		// exception is logged, and the grid stays as far as the rebuild got.
		try {
			// For example, a 112 px top bar, 32 units scaled to 64 px and a 48 px status bar give
			// a header of 224 px.
			headerHeight = topBarLayout.getLayoutParams().height
					+ Utils.scaleForDensity(this, 32)
					+ getStatusBarHeight(getApplicationContext());

			gridViewContainer.setVisibility(View.VISIBLE);
			// The pager and the dots stay hidden until the timer task below reveals them.
			viewPager.setVisibility(View.INVISIBLE);
			dotsContainer.setVisibility(View.INVISIBLE);

			viewPager.setAdapter(null);
			timerTicks = 0;
			updatingGrid = false;

			MetaVO metaVO = LocalDataStore.getInstance().getMetaData();

			String gridHomeScreenType = metaVO.getApplicationVO()
					.getCatListType();
			// Clearing the dots views before refreshing the gridview
			dotsContainer.removeAllViews();

			// An empty list type means no grid is built, and the pager stays invisible.
			if (!gridHomeScreenType.equals("")) {
				int categoriesCount = metaVO.getCategoryarray().size();
				int actionCount = metaVO.getActionarray().size();

				// With no categories and no actions the pager is left without an adapter.
				if (categoriesCount > 0 || actionCount > 0) {
					// Categories are filtered from meta only when AppState holds none; otherwise
					// the cached list is reused and only sorted again. The favourite sort runs
					// last, so it decides the final order.
					if ((AppState.getInstance().getCategories().size() == 0)) {
						filterCategories(metaVO.getCategoryarray(),
								categories);
						Utils.sortCategoriesByDisplayIndex(categories);
						Utils.sortCategoriesByFavorite(categories);
						AppState.getInstance().setCategories(categories);
					} else {
						// categories now refers to AppState's own list, so a later
						// filterCategories call clears and refills that shared list in place.
						categories = AppState.getInstance().getCategories();
						Utils.sortCategoriesByDisplayIndex(categories);
						Utils.sortCategoriesByFavorite(categories);
						AppState.getInstance().setCategories(categories);
					}

					try {
						if (imageLoader != null) {
							// The old loader's cache is cleared and its pending loads cancelled
							// before a new loader takes its place. A failure there is only logged.
							imageLoader.clearCache();
							imageLoader.cancelAll();
						}
					} catch (Exception e) {
						logError(e, "chooseGridView");
					}
					imageLoader = new ImageLoader(this);

					// The margin and offscreen limit are set only on the first build. On later
					// builds the dots container is emptied again.
					if (gridPagerAdapter != null) {
						dotsContainer.removeAllViews();
					} else {
						viewPager.setPageMargin(Utils.scaleForDensity(this, 30));
						// Keeps up to four pages on each side of the current one alive, so nearby
						// pages are not rebuilt when the user swipes back.
						viewPager.setOffscreenPageLimit(4);
					}

					gridPagerAdapter = new GridPagerAdapter(this,
							getSupportFragmentManager(), categories,
							getResources(), gridHomeScreenType, bitmaps,
							false, headerHeight);

					viewPager.setAdapter(gridPagerAdapter);

					final Timer timer = new Timer();
					// schedule a task at fixed rate
					timer.scheduleAtFixedRate(new TimerTask() {

						@Override
						public void run() {

							// Post-increment means the check sees 0, 1 and then 2. With a 1000 ms
							// period and no initial delay it therefore passes on the third run,
							// about two seconds after scheduling. The task then cancels its Timer, ending the
							// timer thread, so the UI block runs once per refresh.
							if (timerTicks++ == 2) {
								runOnUiThread(new Runnable() {
									public void run() {
										viewPager
												.setVisibility(View.GONE);
										viewPager
												.setVisibility(View.VISIBLE);
										viewPager
												.setAnimation(AnimationUtils
														.loadAnimation(
																GridActivity.this,
																R.anim.fade_out));
										dotsContainer
												.setVisibility(View.VISIBLE);

										// The status line collapses only when it shows neither the
										// offline nor the loading-icons message, so those messages
										// stay on screen.
										if (!statusText
												.getText()
												.toString()
												.equalsIgnoreCase(
														getResources()
																.getString(
																		R.string.you_are_offline))
												&& !statusText
														.getText()
														.toString()
														.equalsIgnoreCase(
																getResources()
																		.getString(
																				R.string.loading_icons))) {
											// Mode 1 is used wherever the status line is hidden,
											// and mode 0 wherever a message is shown. Both run for
											// 700 ms from the current height.
											ExpandCollapseAnimation collapseAnimation = new ExpandCollapseAnimation(
													statusText, 700, 1);
											collapseAnimation
													.setTargetHeight(statusText
															.getHeight());
											statusText
													.startAnimation(collapseAnimation);

										}

									}
								});

								timer.cancel();
							}
						}
					}, 0, 1000);

					// Each dot is a square of 16 scaled units with 4 units of padding on every
					// side.
					final int padding = Utils.scaleForDensity(this, 4);
					final int size = Utils.scaleForDensity(this, 16);

					// A single page gets no dots. Otherwise each page gets a dot tagged with its
					// index, the first dot starts selected, and clicks go to onClick's default
					// branch.
					if (gridPagerAdapter.getCount() != 1) {
						for (int i = 0; i < gridPagerAdapter.getCount(); i++) {
							ImageButton dot = new ImageButton(this);
							dot.setTag(i);
							dot.setImageResource(R.drawable.dot_selector);
							dot.setBackgroundResource(0);
							dot.setPadding(padding, padding, padding, padding);
							dot.setLayoutParams(new LinearLayout.LayoutParams(
									size, size));
							if (i == 0) {
								dot.setSelected(true);
							}
							ClickBinder.bind(dot, this);
							dotsContainer.addView(dot);
						}
					}
					// Returns to the page shown before the refresh. ViewPager clamps an index past
					// the new last page.
					viewPager.setCurrentItem(currentPage, true);

					// Removing the old listeners first stops each refresh from adding another
					// listener to the pager.
					viewPager.clearOnPageChangeListeners();

					viewPager
							.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

								@Override
								public void onPageScrollStateChanged(int state) {
								}

								@Override
								public void onPageScrolled(int pos, float posOffset,
										int posOffsetPixels) {

								}

								@Override
								public void onPageSelected(int pos) {
									// Dots are found by their Integer tag. This listener and
									// onClick's default branch rely on the tags set when the dots
									// were built.
									for (int i = 0; i < gridPagerAdapter
											.getCount(); i++) {
										if (i != pos) {
											((ImageView) dotsContainer
													.findViewWithTag(i))
													.setSelected(false);
										}
									}
									((ImageView) dotsContainer
											.findViewWithTag(pos))
											.setSelected(true);
									currentPage = pos;
								}
							});

				}
			}

		} catch (Exception e) {
			logError(e, "chooseGridView");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget
	 * .AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */

	@Override
	public void onClick(View button) {
		// Known ids handle the top bar and the get-me-in button. Any other view that reaches here
		// is treated as a page dot, and its Integer tag picks the page.
		switch (button.getId()) {

		case R.id.layoutInboxTopbar:
			openInbox();
			break;

		case R.id.myDownloadSection:
			try {
				Intent i = new Intent(GridActivity.this,
						SearchAppsActivity.class);
				startActivity(i);
				// SearchAppsActivity slides in from the left while this screen slides out.
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_left);
			} catch (Exception e) {
				logError(e, "onClick");
			}
			break;

		case R.id.btnGetMeIn:

			// Get me in fades out the migration overlay, sends the hide_overlay local broadcast
			// and starts the walkthrough.
			overlayLayout.setAnimation(AnimationUtils.loadAnimation(this,
					R.anim.fade_in));
			overlayLayout.setVisibility(View.GONE);
			Utils.sendLocalBroadcast("hide_overlay", GridActivity.this, null);

			showIntroShowcase();
			// The flag stays true until the walkthrough's last step sets it to false, so a
			// walkthrough that was not finished starts again on the next create.
			FileUtils2.setShowTrainingScreen(GridActivity.this, true);

			break;

		default:
			try {

				if (button != null) {
					if (button.getTag() != null) {
						// The cast unboxes the Integer tag set on each dot. A tag of any other
						// type throws, and the exception is logged below.
						int positionId = (int) button.getTag();

						for (int i = 0; i < gridPagerAdapter.getCount(); i++) {
							if (i != positionId) {
								((ImageView) dotsContainer.findViewWithTag(i))
										.setSelected(false);
							}
						}

						viewPager.setCurrentItem(positionId, true);
						((ImageView) dotsContainer.findViewWithTag(positionId))
								.setSelected(true);
					}
				}

			} catch (Exception e) {
				logError(e, "onclick");
			}
			break;
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		ClickBinder.hookPause(this);
		// Time spent on this screen is reported on every pause.
		Utils.sendTimeSpentOnScreenSleep(this);
		// Only when the screen is off is the app timer stopped and pause info saved. Leaving for
		// another screen with the display on saves nothing.
		if (!Utils.isScreenOn2(this)) {
			Utils.stopAppTimer(this);
			pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref",
					Context.MODE_PRIVATE);
			Utils.savePauseResumeInfo(this, pauseResumePrefs, true);
		}
		super.onPause();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.FragmentActivity#onStop()
	 */
	@Override
	public void onStop() {
		ClickBinder.hookStop(this);
		Utils.logWithLevel("e", "Grid Activity","Onstop Called");
		// New-category badges are cleared on every stop, so they show only until the user first
		// leaves the home screen.
		markCategoriesSeen();
		retainedPaused = false;
		if (skipPauseCheck) {
			pauseApp.endUse();
		} else {
			// Records whether this stop is part of an orientation restart, so the next instance
			// can read it through the retained object.
			this.retainedPaused = isConfigChanging();
			// endUse matches the beginUse call made in onStart.
			pauseApp.endUse();
			super.onStop();
		}
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Returns a boxed value. On a cold start onCreate receives null instead and reads it as
		// false.
		return (retainedPaused ? Boolean.TRUE : Boolean.FALSE);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy() {
		ClickBinder.hookDestroy(this);

		getIntent().removeExtra("notificationPage");
		// Unregisters the receiver registered in onCreate. Broadcasts sent after this no longer
		// reach this instance.
		Utils.unregisterLocalReceiver(this, receiver);
		AppState.getInstance().setAdShown(false);
		super.onDestroy();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.Activity#onWindowFocusChanged(boolean)
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		try {
			// User info is reloaded on every focus change, when focus is gained or lost, so edits
			// made on the details screen appear on return.
			loadUserInfo();

		} catch (Exception e) {
			logError(e, "onWindowFocusChanged");
		}
		super.onWindowFocusChanged(hasFocus);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		ClickBinder.hookStart(this);
		super.onStart();
		// Called after super.onStart and matched by endUse in onStop.
		pauseApp.beginUse();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		ClickBinder.hookResume(this);

		// Reads the device and user ids again on each resume and makes sure a receiver object
		// exists.
		reloadUserSession();

		Utils.startAppTimer();

		AppState.getInstance().setAdShown(true);
		pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref",
				Context.MODE_PRIVATE);
		// handleAppResume reads the pause info that onPause saved under the same preference file
		// name.
		Utils.handleAppResume(this, pauseResumePrefs);
		AppConfig.setSessionToken("catHomeScreenFilesPackage");

		// With a network the status line is hidden. Offline it is shown in white with whatever
		// text it already holds.
		if (Utils.isNetworkAvailable(this)) {
			statusText = (TextView) findViewById(R.id.statusInfo);
			statusText.setVisibility(View.GONE);

		} else {
			statusText.setTextColor(Color.WHITE);
			statusText.setVisibility(View.VISIBLE);

		}
		updateInboxCount();
		// An update broadcast that arrived while another screen was on top set only the
		// downloading flag. The grid is rebuilt now and the flag cleared.
		if (AppState.getInstance().isDownloading()) {
			Utils.logWithLevel("e", "Home screen Refresh", "Grid Activity");
			refreshGridView();
			AppState.getInstance().setDownloading(false);
		}
		super.onResume();

	}

	/**
	 * Marks every category and action flagged as new as seen and clears its new-content flag, then
	 * saves the meta data. It runs on each onStop. Items not flagged new are left alone, and a
	 * failure is logged without saving.
	 */
	private void markCategoriesSeen() {

		try {
			MetaVO metaVO = LocalDataStore.getInstance().getMetaData();
			for (int i = 0; i < metaVO.getCategoryarray().size(); i++) {
				if (metaVO.getCategoryarray().get(i).isNewCategory()) {
					metaVO.getCategoryarray().get(i).setNewCategory(false);
					metaVO.getCategoryarray().get(i).setSeen(true);
					metaVO.getCategoryarray().get(i).setNewCatContent(false);
				}
			}

			for (int i = 0; i < metaVO.getActionarray().size(); i++) {
				if (metaVO.getActionarray().get(i).isNewCategory()) {
					metaVO.getActionarray().get(i).setNewCategory(false);
					metaVO.getActionarray().get(i).setSeen(true);
					metaVO.getActionarray().get(i).setNewCatContent(false);
				}
			}

			LocalDataStore.getInstance().saveMetaData(metaVO);
		} catch (Exception e) {
			logError(e, "HideAllNewCategoryLables");
		}
	}

	private void reloadUserSession() {
		EncryptedDbHelper.getInstance(GridActivity.this);

		deviceId = AppState.getInstance().getDeviceId(GridActivity.this);
		userId = LocalDataStore.getInstance().getUserId(deviceId);

		if (receiver == null) {
			receiver = new MyReceiver();
		}
		// When the id is still empty but the device has a row in the user id table, that row's id
		// is read and copied into AppState's title.
		if ((userId == null || userId.equals(""))
				&& LocalDataStore.getInstance().existsInTable(deviceId,
						"user_id_table", "device_id")) {
			userId = LocalDataStore.getInstance().getUserId(deviceId);
			AppState.getInstance().setTitle(userId);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.app.FragmentActivity#onSaveInstanceState(android.os
	 * .Bundle)
	 */
	@Override
	protected void onSaveInstanceState(Bundle b) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.google.android.gms.common.api.GoogleApiClient$ConnectionCallbacks
	 * #onConnected(android.os.Bundle)
	 */
	@Override
	public void onConnected(Bundle bundle) {
		// Once the SafetyNet client connects, the update check runs.
		Utils.checkForUpdates(GridActivity.this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.google.android.gms.common.api.GoogleApiClient$ConnectionCallbacks
	 * #onConnectionSuspended(int)
	 */
	@Override
	public void onConnectionSuspended(int cause) {
		Utils.logWithLevel("d", "mGoogleApiClient",
				"Connection Suspended result - " + cause);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener
	 * #onConnectionFailed(com.google.android.gms.common.ConnectionResult)
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Utils.logWithLevel("d", "mGoogleApiClient", "Connection failed result - "
				+ result.toString());

	}

	/**
	 * Builds one filter with every action MyReceiver acts on and registers it through Utils as a
	 * local receiver. An action handled in MyReceiver is delivered only if it is also added here.
	 * Failures are logged.
	 */
	private void registerReceivers() {
		try {

			IntentFilter intentFilter = new IntentFilter();
			// Set the high priority to this intent so that it can be captured
			// before any other similar intent
			intentFilter.setPriority(1);

			intentFilter.addAction("action_update_Grid");

			intentFilter.addAction("finish_grid_activity");

			intentFilter.addAction("action_update_finished");

			intentFilter.addAction("switch_login_activity");

			intentFilter.addAction("download_complete");

			intentFilter
					.addAction("action_download_images");

			intentFilter.addAction("action_toggle");

			intentFilter.addAction("action_offline");

			intentFilter.addAction("action_timedout");

			intentFilter
					.addAction("action_knowledge_base_finished");
			// Intent filter to perform actions on Migration done
			intentFilter
					.addAction("migration_done_finish_splash");
			// Action to close this activity when the user chooses the logout
			// option
			intentFilter
					.addAction("finish_all_activities_close_app");

			intentFilter
					.addAction("action_notification_new_content");

			intentFilter.addAction("action_progress_update");

			intentFilter.addAction("action_get_content_finished");

			intentFilter
					.addAction("action_hit_knowledgebase_task_finished");

			intentFilter.addAction("homescreen_not_refreshed");
			Utils.registerLocalReceiver(this, intentFilter, receiver);

		}

		catch (Exception e) {
			logError(e, "registerLocalBroadCastManager");
		}

	}

	/**
	 * Handles local broadcasts by action name, using a mix of exact and case-insensitive matches.
	 * The checks are several separate if and else-if chains. Exceptions thrown while handling are
	 * logged rather than passed on.
	 */
	public class MyReceiver extends BroadcastReceiver {

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.content.BroadcastReceiver#onReceive(android.content.Context,
		 * android.content.Intent)
		 */
		@Override
		public void onReceive(Context context, Intent intent) {

			try {
				Utils.logWithLevel("e", "Received Action:", intent.getAction());

				// A switch on a null action throws a NullPointerException, which the catch below
				// logs.
				switch (intent.getAction()) {

				case "homescreen_not_refreshed":
					// Collapses the status line when the home screen reports that it was not
					// refreshed.
					ExpandCollapseAnimation collapseAnimation = new ExpandCollapseAnimation(
							statusText, 700, 1);
					collapseAnimation.setTargetHeight(statusText
							.getHeight());
					statusText.startAnimation(collapseAnimation);
					break;
				}

				// ACTION MIGRATION DONE
				if (intent.getAction().equals(
						"migration_done_finish_splash")) {
					// Migration finished: the stored flag is cleared, and the overlay replaces its
					// progress display with the get-me-in button.
					clearMigrationFlag();
					getMeInLayout.setVisibility(View.VISIBLE);
					upgradingText.setVisibility(View.GONE);
					progressOverlay.setVisibility(View.GONE);
				}

				else if (intent.getAction().equals(
						"migration_Not_done")) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
						}
					});

				}

				// GRID VIEW has to be updated, occurs when new zips downloaded
				if (intent
						.getAction()
						.equalsIgnoreCase("action_update_Grid")) {

					// Custom category layouts are never rebuilt here. While updatingGrid is set,
					// further update broadcasts are dropped.
					if (AppState.getInstance().getMeta().getApplicationVO()
							.getCategoryVO().getType()
							.equalsIgnoreCase("custom")
							|| updatingGrid) {
					} else {
						updatingGrid = true;
						// If another screen is on top, only a flag is set and onResume rebuilds
						// the grid later. Otherwise the activity relaunches itself as single top,
						// so onNewIntent gets the refreshAdapter extra and rebuilds the grid.
						if (!Utils.getTopActivityClassName(GridActivity.this)
								.equals(GridActivity.this.getClass().getName())) {
							AppState.getInstance().setDownloading(true);
						} else {
							Intent i = new Intent(GridActivity.this,
									GridActivity.class);
							i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							i.putExtra("refreshAdapter", true);
							startActivity(i);

						}
					}
				}

				// Call the Image Downloader Service
				else if (intent
						.getAction()
						.equalsIgnoreCase("action_download_images")) {

					if (AppState.getInstance().getMeta().getApplicationVO()
							.getCategoryVO().getType()
							.equalsIgnoreCase("custom")) {
					} else {
						// imagesDownloading stops a second image reload from starting until
						// onImageLoaded has counted every category image.
						if (!imagesDownloading) {
							imagesDownloading = true;
							reloadCategoryImages();

						}

					}
				}

				else if (intent.getAction().equalsIgnoreCase(
						"download_complete")) {
				}

				else if (intent
						.getAction()
						.equalsIgnoreCase("action_update_finished")
						|| intent
								.getAction()
								.equalsIgnoreCase("action_knowledge_base_finished")) {
					// Do not show this message if the view has been loaded
					// with categories already
					if (AppState.getInstance().getMeta().getApplicationVO()
							.getCategoryVO().getType()
							.equalsIgnoreCase("custom")) {
					} else {
						// With no categories and no actions the adapter is removed, so the
						// no-category message below is shown.
						if ((AppState.getInstance().getMeta().getCategoryarray()
								.size() == 0 && AppState.getInstance()
								.getMeta().getActionarray().size() == 0)) {
							viewPager.setAdapter(null);
						}

						// The no-category message appears only when no grid is displayed; a grid
						// that is already built stays as it is.
						if (viewPager.getAdapter() == null) {

							thumbnailProgress.setVisibility(View.GONE);
							statusText.setVisibility(View.VISIBLE);

							statusText.setText(getResources().getString(
									R.string.no_category_found));

							ExpandCollapseAnimation expandCollapseAnimation = new ExpandCollapseAnimation(
									statusText, 700, 0);
							expandCollapseAnimation.setTargetHeight(statusText
									.getHeight());
							statusText.startAnimation(expandCollapseAnimation);

						}
					}

				}

				else if (intent.getAction().equalsIgnoreCase(
						"finish_grid_activity")) {
					// Relaunching with CLEAR_TOP and SINGLE_TOP delivers the finish extra to
					// onNewIntent on this existing instance, which then exits.
					Intent i = new Intent(GridActivity.this, GridActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					i.putExtra("finish", true);
					startActivity(i);
				}

				else if (intent.getAction().equalsIgnoreCase(
						"switch_login_activity")) {
					// Takes the same route with the login extra; onNewIntent opens the login
					// screen and then exits.
					Intent i = new Intent(GridActivity.this, GridActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					i.putExtra("login", true);
					startActivity(i);
				}

				else if (intent.getAction().equalsIgnoreCase(
						"action_notification_new_content")) {
					// Counts unread notifications again for the badge, on the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							updateInboxCount();
						}
					});
				}

				else if (intent.getAction().equalsIgnoreCase(
						"action_get_content_finished")) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// A flash message already shown under the same tag is dismissed before
							// the new one is shown, so at most one is on screen.
							FragmentManager fm = getSupportFragmentManager();
							FlashMessageFragment flashMessageFragment = FlashMessageFragment
									.newInstance();
							FragmentTransaction ft = getSupportFragmentManager()
									.beginTransaction();
							FlashMessageFragment prev = (FlashMessageFragment) getSupportFragmentManager()
									.findFragmentByTag("Flash Message");
							if (prev != null) {
								prev.dismiss();
								ft.remove(prev);
							}
							flashMessageFragment.show(fm, "Flash Message");
						}
					});
				}

				else if (intent
						.getAction()
						.equalsIgnoreCase("action_hit_knowledgebase_task_finished")) {
					// A finished knowledge-base task rebuilds the grid.
					refreshGridView();
				}

				if (intent.getAction().equals(
						"finish_all_activities_close_app")) {
					// Closing the app or logging out finishes this screen. This check runs
					// separately from the else-if chains above.
					finish();

				}

				if (intent.getAction().equalsIgnoreCase(
						"action_toggle")) {
				}

				if (intent.getAction().equalsIgnoreCase(
						"action_offline")) {
					// Offline: hides the loading animation and expands the status line with the
					// offline message.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							thumbnailProgress.setVisibility(View.GONE);
							statusText.setText(getResources().getString(
									R.string.you_are_offline));
							statusText.setVisibility(View.VISIBLE);

							ExpandCollapseAnimation expandCollapseAnimation = new ExpandCollapseAnimation(
									statusText, 700, 0);
							expandCollapseAnimation.setTargetHeight(statusText
									.getHeight());
							statusText.startAnimation(expandCollapseAnimation);

						}
					});

				}

				if (intent.getAction()
						.equalsIgnoreCase("action_timedout")) {
					// Timeout: hides the loading animation and expands the status line with the
					// connection-timeout message.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							thumbnailProgress.setVisibility(View.GONE);
							statusText
									.setText(getResources()
											.getString(
													R.string.connection_timeout_exception));
							statusText.setVisibility(View.VISIBLE);

							ExpandCollapseAnimation expandCollapseAnimation = new ExpandCollapseAnimation(
									statusText, 700, 0);
							expandCollapseAnimation.setTargetHeight(statusText
									.getHeight());
							statusText.startAnimation(expandCollapseAnimation);

						}
					});

				}
			} catch (Exception e) {
				logError(e, "onreceive");
			}

		}

	}

	private boolean isMigrationPending() {
		SharedPreferences prefs = getSharedPreferences("migrateInfoPref",
				Context.MODE_PRIVATE);
		{
			// False when the migration flag was never written.
			return prefs.getBoolean("isMigrate", false);
		}

	}

	private void clearMigrationFlag() {
		// Set this when migration is done.
		try {
			SharedPreferences pref = getSharedPreferences("migrateInfoPref",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			// Wipes the whole migration preference file and writes the flag back as false. commit
			// writes synchronously, so the value is stored before the overlay changes.
			editor.clear();
			editor.putBoolean("isMigrate", false);
			editor.commit();
			AppState.getInstance().setLoadingMore(false);
		} catch (Exception e) {
			logError(e, "setMigrationFinishedInPreferences");
		}
	}

	/**
	 * Refills the given list in place: visible categories (isHidden 0) first, then visible actions
	 * from the stored meta data. Hidden items (isHidden 1) are not listed, but their images are
	 * still queued at thumbnail size. Other isHidden values are skipped. The same list is
	 * returned.
	 */
	private ArrayList<CategoryVO> filterCategories(
			ArrayList<CategoryVO> categoryArray,
			ArrayList<CategoryVO> categories) {

		ImageLoader imageLoader = new ImageLoader(this);

		// 64 dp in pixels. For example, a density of 1.5 gives 96 and a density of 2.75 gives 176.
		thumbHeight = thumbWidth = (int) (64 * getResources()
				.getDisplayMetrics().density);
		// Clearing first means each call rebuilds the list from scratch and never adds duplicates
		// of earlier entries.
		categories.clear();
		for (int i = 0; i < categoryArray.size(); i++) {
			CategoryVO cat = categoryArray.get(i);
			if (cat.getIsHidden() == 0) {
				categories.add(categoryArray.get(i));
			} else if (cat.getIsHidden() == 1) {
				imageLoader.enqueueLoad(GridActivity.this,
						Utils.getFileNameWithoutExtension(cat.getImageUrl()),
						cat.getImageUrl(), 0, thumbHeight, thumbWidth,
						292, true,
						R.drawable.categoryimage, true);
			}
		}

		MetaVO metaVO = LocalDataStore.getInstance().getMetaData();
		for (int i = 0; i < metaVO.getActionarray().size(); i++) {
			CategoryVO action = (CategoryVO) metaVO.getActionarray().get(i);
			if (action.getIsHidden() == 0) {
				categories.add(action);
			} else if (action.getIsHidden() == 1) {
				imageLoader.enqueueLoad(GridActivity.this,
						Utils.getFileNameWithoutExtension(action.getImageUrl()),
						action.getImageUrl(), 0, thumbHeight, thumbWidth,
						292, true,
						R.drawable.categoryimage, true);
			}
		}

		return categories;

	}

	private void updateInboxCount() {
		// Shows the stored count of unclicked notifications. For example, a count of 3 shows "3".
		// The badge zooms in only when it goes from hidden to visible, and it hides at zero.
		inboxCount = LocalDataStore.getInstance().countUnclickedNotifications();

		if (inboxCount > 0) {
			if (inboxCountText.getVisibility() != View.VISIBLE)
				inboxCountText.startAnimation(AnimationUtils.loadAnimation(
						GridActivity.this, R.anim.zoom_in));
			inboxCountText.setVisibility(View.VISIBLE);
			inboxCountText.setText(inboxCount + "");
		} else {
			inboxCountText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onImageLoaded(Bitmap b, int pos, int percent, int action,
			boolean isDp, final String imageName) {

		// The top-bar icon also reports through this callback. Its name is left out, so only
		// category images are counted.
		if (!imageName
				.equalsIgnoreCase(Utils.getFileNameWithoutExtension(AppState
						.getInstance().getMeta().getApplicationVO()
						.getTopBarIcon()))) {
			++downloadedCount;
		}

		// When the count reaches the category count, for example the 12th image for 12 categories,
		// downloading ends and download_complete is broadcast. An empty list never completes this
		// way.
		if (downloadedCount == categories.size()
				&& categories.size() > 0) {
			imagesDownloading = false;

			Utils.sendLocalBroadcast("download_complete",
					GridActivity.this, null);

		}

	}

	private void reloadCategoryImages() {
		// Filters the categories again from the stored meta data and queues every image. The Grid
		// list type sets 64 dp thumbnails and passes true as the boolean argument; other types
		// pass false and keep the size that filterCategories set.
		float density = getResources().getDisplayMetrics().density;

		MetaVO metaVO = LocalDataStore.getInstance().getMetaData();

		filterCategories(metaVO.getCategoryarray(), categories);

		CategoryVO cat;
		if (metaVO.getApplicationVO().getCatListType()
				.equalsIgnoreCase("Grid")) {
			thumbHeight = thumbWidth = (int) (64 * density);
		}

		for (int i = 0; i < categories.size(); i++) {

			cat = categories.get(i);
			ImageLoader imageLoader = new ImageLoader(this);

			if (metaVO.getApplicationVO().getCatListType()
					.equalsIgnoreCase("Grid")) {
				imageLoader.enqueueLoad(GridActivity.this,
						Utils.getFileNameWithoutExtension(cat.getImageUrl()),
						cat.getImageUrl(), 0, thumbHeight, thumbWidth,
						292, true,
						R.drawable.categoryimage, true);
			} else {
				imageLoader.enqueueLoad(GridActivity.this,
						Utils.getFileNameWithoutExtension(cat.getImageUrl()),
						cat.getImageUrl(), 0, thumbHeight, thumbWidth,
						292, false,
						R.drawable.categoryimage, true);
			}
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onNewIntent(android.content.Intent)
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Handles extras from this activity's own relaunches: finish exits, login opens the login
		// screen and exits, and refreshAdapter rebuilds the grid and then removes that extra.
		if (intent.getBooleanExtra("finish", false)) {
			exitActivity(true);
		} else if (intent.getBooleanExtra("login", false)) {
			Utils.logWithLevel("e", "Grid Activity","Inside the Grid Activity");
			Intent i = new Intent(GridActivity.this, DronaLoginActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(i);
			exitActivity(true);
		} else if (intent.getBooleanExtra("refreshAdapter", false)) {
			refreshGridView();
			intent.removeExtra("refreshAdapter");
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		exitActivity(false);
	}

	private void exitActivity(boolean finish) {
		// Every exit path ends here, in the default back handling: a fragment back stack entry is
		// popped if there is one, otherwise the activity finishes.
		super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.Activity#onContextItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return true;
	}

	private void startActivityWithBundle(Class<?> cls, Bundle mBundle) {
		// NEW_TASK together with SINGLE_TOP means an instance already on top receives the intent
		// instead of a new copy being created. The bundle is nested under the "bundle" extra, not
		// merged into the intent.
		Intent i = new Intent(GridActivity.this, cls);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		if (mBundle != null) {
			i.putExtra("bundle", mBundle);
		}
		startActivity(i);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 286 from a launched screen closes this screen as well. Every result is
		// still passed on to super.
		if (resultCode == 286) {
			exitActivity(true);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.Activity#onCreateContextMenu(android.view.ContextMenu,
	 * android.view.View, android.view.ContextMenu.ContextMenuInfo)
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(getResources().getString(R.string.common_recorder));
		// Item ids run from 1 to 6, but 6 is added before 5, so capture image is listed before
		// browse image.
		menu.add(0, 1, 0, getResources().getString(R.string.record_video_text));
		menu.add(0, 2, 0, getResources().getString(R.string.browse_video_text));
		menu.add(0, 3, 0, getResources().getString(R.string.record_audio_text));
		menu.add(0, 4, 0, getResources().getString(R.string.browse_audio_text));
		menu.add(0, 6, 0, getResources().getString(R.string.capture_image_text));
		menu.add(0, 5, 0, getResources().getString(R.string.browse_image_text));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.Activity#onConfigurationChanged(android.content.res.Configuration
	 * )
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		ClickBinder.hookConfigChanged(this, newConfig);
		super.onConfigurationChanged(newConfig);
		// When the activity handles a configuration change itself, the grid is rebuilt for the new
		// size.
		refreshGridView();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onFileDownloadStarted() {
	}

	@Override
	public void onFileDownloadComplete(Integer result, Context context,
			String cid) {
		// Only a result of 100 starts the follow-up work; any other result is ignored.
		if (result == 100) {

			String tempCid = "";
			// Drops the first three characters of cid; for example, "cat42" becomes "42". A cid
			// shorter than three characters throws here.
			tempCid = cid.substring(3);
			if (LocalDataStore.getInstance().existsInTable("cat" + tempCid,
					"video_downloading_table", "_videocid")) {
				LocalDataStore.getInstance().deleteEntry("cat" + tempCid,
						"video_downloading_table", "_videocid");
			}

			// isActionCat starts true and turns false once a top-level action matches. Folder-view
			// children are searched only when no top-level action matched.
			boolean isActionCat = true;
			for (int i = 0; i < AppState.getInstance().getMeta()
					.getActionarray().size(); i++) {
				if (AppState.getInstance().getMeta().getActionarray().get(i)
						.getCategoryId().equals(tempCid)) {
					AppState.getInstance().getMeta().getActionarray().get(i)
							.setDownloadZip(false);
					// The meta data is saved after each match, so the cleared download flag is
					// kept in storage.
					LocalDataStore.getInstance().saveMetaData(AppState.getInstance().getMeta());
					isActionCat = false;
				}
			}

			if (isActionCat) {
				for (int i = 0; i < AppState.getInstance().getMeta()
						.getActionarray().size(); i++) {
					if (AppState.getInstance().getMeta().getActionarray()
							.get(i).getDescription()
							.equalsIgnoreCase("folderview")) {
						CategoryVO temp = AppState.getInstance().getMeta()
								.getActionarray().get(i);
						// Within each folder view the first matching child is cleared and saved,
						// and then the inner loop stops.
						for (int tempCount = 0; tempCount < temp
								.getActionarray().size(); tempCount++) {
							if (temp.getActionarray().get(tempCount)
									.getCategoryId().equals(tempCid)) {
								temp.getActionarray().get(tempCount)
										.setDownloadZip(false);
								LocalDataStore.getInstance().saveMetaData(AppState.getInstance().getMeta());
								break;
							}
						}
					}
				}
			}
			Bundle bundle = new Bundle();
			bundle.putString("cid", cid);
			// The full cid, prefix included, is broadcast to start unzipping the package.
			Utils.sendLocalBroadcast("Action_Start_Unzip_Package",
					GridActivity.this, bundle);

		}

	}

	@TargetApi(11)
	private boolean isConfigChanging() {
		// On API 11 and later, a stop that is not caused by a configuration change gives false at
		// once. Otherwise only the orientation bit decides; for example, changes of 0x80 give true
		// and 0x20 alone gives false.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB
				&& !isChangingConfigurations()) {
			return false;
		}
		// Only an orientation change counts as a configuration restart
		return ((getChangingConfigurations() & ActivityInfo.CONFIG_ORIENTATION) == ActivityInfo.CONFIG_ORIENTATION);
	}

	public static int getStatusBarHeight(Context context) {
		// Looks up the platform's status_bar_height dimension by name. If the identifier is not
		// found, 0 is returned and the header height then leaves out the status bar.
		int result = 0;
		int resourceId = context.getResources().getIdentifier(
				"status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}

		return result;
	}

	/**
	 * logError
	 * 
	 * @param e
	 * @param methodName
	 */
	private void logError(Exception e, String methodName) {
		// Every exception logged by this class is tagged with the method name passed in and with
		// the class name.
		Utils.logException(e, methodName, "GridActivity");
	}

	@Override
	public void onLoadStarted() {
		// Nothing to be done.
	}

	@Override
	public void onLoadFailed() {
		// Nothing to be done.
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch is reported to ClickBinder before normal dispatch.
		ClickBinder.hookTouch(this, ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onFileDownloadCancel() {
	}

	@Override
	protected void onRestart() {
		ClickBinder.hookRestart(this);
		super.onRestart();
	}

}
