/*
 * Drives the main feed screen. It shows a category's content list, or the user's inbox when
 * AppState's syncing flag is set, plus a bookmark view and a search view, all drawn through one
 * FeedListAdapter over the shared displayedItems list. onCreate loads fonts, binds views, paints
 * cached rows from LocalDataStore and then routes the launch intent. AsyncTask subclasses fetch
 * pages on the thread pool, write rows into displayedItems (category pages pass through AppState's
 * content map first) and refresh the adapter in onPostExecute. Reaching the list bottom starts the
 * load-more task for the current mode, gated by static hasMore flags that each task clears while
 * it runs, and a local broadcast receiver applies like, reshare, delete and bookmark outcomes to
 * rows.
 */
package com.cysaro.dronalite.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.AppUiUtils;
import com.cysaro.dronalite.Utils.NotificationHelper;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.custom.ExpandCollapseAnimation;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.custom.MessageDialog;
import com.cysaro.dronalite.imageloader.ImageLoader;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.services.JsonServices;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.NotificationsFeedsVO;
import com.cysaro.dronalite.vo.RecommendedByVO;
import com.icicipru.iSmartQuotes.R;

import app.adapters.FeedListAdapter;
import app.db.EncryptedDbHelper;
import app.db.LocalDataStore;
import app.helpers.ClickBinder;
import app.tasks.FilteredContentTask;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Most list state lives in fields of the activity rather than in the tasks. Tasks read categoryId,
 * inboxStartIndex, bookmarkCursor and searchText when doInBackground runs, and they write
 * displayedItems, the batch counts and the hasMore flags back. A field changed while a task is in
 * flight therefore affects that task.
 */
public class ListActivity extends AbstractAppPauseActivity implements View.OnClickListener {
	/**
	 * The static fields below are shared by every instance of this activity and keep their values
	 * for as long as the process lives. onCreate resets only inboxStartIndex, so the hasMore
	 * flags, bookmarkMode, categoryName and categoryId carry over into a new instance unless its
	 * intent overwrites them.
	 */
	public static int lastCount;
	public static int maxCount;
	static long refreshTimestamp;
	public static boolean notificationPanelOpen;//to check whether the notification panel is open or not.
	/**
	 * Each hasMore flag gates its load-more path in the list's onScroll. The matching task clears
	 * it in onPreExecute, and its onPostExecute sets it false on a resp reply or an empty page and
	 * true otherwise. Any scroll that does not reach the bottom sets all three back to true.
	 */
	public static boolean hasMoreInbox;
	public static boolean hasMoreCategory;
	public static boolean hasMoreBookmarks;
	/**
	 * While true, the list shows bookmarks. Swipe refresh and category load-more are skipped and
	 * the bookmark load-more runs instead. Back, or the back section, leaves through
	 * exitBookmarkMode, which finishes the activity.
	 */
	public static boolean bookmarkMode;
	/**
	 * GetLibraryTask.onPreExecute clears this flag and the end of its onPostExecute restores it.
	 * Category load-more therefore cannot start while a first page is being fetched into the same
	 * shared content map.
	 */
	public static boolean loadingAllowed = true;
	public static Typeface robotoRegular, robotoBlack, robotoLight, robotoThin,
			robotoCondensedBold, robotoCondensedLight;
	public static String categoryName = "";
	public static String categoryId = "";
	/**
	 * Sent as inbox_id in every request built by buildInboxRequest. It is reset to "0" in onCreate
	 * and onNewIntent, and before a fresh inbox fetch in onResume.
	 */
	public static String inboxStartIndex = "0";
	/**
	 * Set by any Enter key-down in dispatchKeyEvent and cleared by closeSearch. While it is set,
	 * swipe refresh is suppressed and LoadMoreCategoryTask sends searchText with its request.
	 */
	public boolean searchActive;
	/**
	 * Rows of the latest finished search. Only SearchCategoryContentTask.onPostExecute refills
	 * this list, from that task's own rows.
	 */
	public LinkedList<DataVO> searchResults;
	public LinkedList<DataVO> filterResults;
	/**
	 * Inbox rows read back from LocalDataStore.getInboxList. They are used for the first paint and
	 * to decide whether the empty-inbox banner appears.
	 */
	public LinkedList<DataVO> inboxItems;
	/**
	 * Rows parsed from the latest inbox reply. LoadMoreInboxTask clears the list in onPreExecute
	 * before doInBackground refills it.
	 */
	public LinkedList<DataVO> moreInboxItems;
	/**
	 * The list every adapter is built on. It is assigned once in onCreate and afterwards only
	 * edited in place (clear, add, insert), followed by notifyDataSetChanged or a new adapter over
	 * the same list.
	 */
	public LinkedList<DataVO> displayedItems;
	public ArrayList<RecommendedByVO> recommendedByList;
	ArrayList<NotificationsFeedsVO> notificationsFeeds;
	public JsonServices contentService;
	public TextView statusInfoText;
	public RelativeLayout searchLayout;
	private TextView categoryNameText;
	private TextView webClipperText, newContentText,
			notificationBadgeText, gotItText, recommendDescriptionText,
			commentDescriptionText, deleteDescriptionText, inboxDescriptionText;
	private ImageThumbLayout topBarLogo;
	private EditText searchEditText;
	private ImageView backIcon, progressIcon, webClipperIcon,
			filterIcon;
	private ListView notificationListView;
	public int screenWidth, topBarHeight;
	/**
	 * Result of mergeCategoryItems, read by GetLibraryTask.onPostExecute. A positive value is the
	 * newest fetched cid minus the newest cached cid. -1 means the fetched and cached lists had
	 * equal sizes, -2 means other sizes, and 0 (set by callers before each fetch) means no branch
	 * changed it.
	 */
	private int newContentDelta;
	private boolean webClipperRequired;
	private boolean categoryChangedByUser;
	LoadMoreInboxTask loadMoreTask;
	private LoadMoreCategoryTask loadMoreCategoryTask;
	private SearchCategoryContentTask searchTask;
	SharedPreferences pauseResumePrefs;
	InputMethodManager inputMethodManager;
	AppVO applicationVO;
	private RelativeLayout topBar;
	private RelativeLayout categoryNameSection, filterListContainer,
			categoryListContainer, notificationListContainer;
	private RelativeLayout filterSection, closeSearchSection, webClipperSection,
			installAppViaSection, closeWebClipperSection, notificationsSection;
	private RelativeLayout overlayTrainingScreen;
	private RelativeLayout gotItButton;
	private RelativeLayout inboxSection;
	private RelativeLayout backSection;
	private RelativeLayout newNotificationSection;
	private RelativeLayout commentExplainSection;
	private RelativeLayout recommendExplainSection;
	public RelativeLayout newContentSection;
	/**
	 * Snapshot of displayedItems taken by backupDisplayedItems in onLoadStarted. Closing a search
	 * restores the list from this snapshot.
	 */
	private LinkedList<DataVO> cachedCategoryItems;
	/**
	 * Rows cached in LocalDataStore for categoryId. Its size decides whether GetLibraryTask
	 * appends fresh rows (empty cache) or merges them with a new-content banner. Its first cid is
	 * the baseline that mergeCategoryItems compares against.
	 */
	private LinkedList<DataVO> cachedItems;
	private LinkedList<DataVO> bookmarkItems;
	private GetLibraryTask libraryTask;
	private BookmarkTask bookmarkTask;
	private WebDiscoverTask webDiscoverTask;
	/**
	 * The current adapter, returned by onLoadFailed. It is null until the first adapter is built,
	 * which is why most callers check onLoadFailed() for null before notifying.
	 */
	private FeedListAdapter listAdapter;
	private ActionReceiver actionReceiver;
	private Timer mainTimer;
	private Timer scrollTimer;
	private TimerTask scrollTimerTask;
	private MessageDialog confirmDialog;
	private ScrollTouchListener scrollTouchListener;
	private GifImageView footerProgress;
	private TextView footerNoMore;
	public RelativeLayout topBarSection;
	public TextView filterText;
	public TextView contentStatsText;
	public ImageView gotoTopIcon;
	public ListView mainListView;
	public ListView filterListView;
	public ListView categoryListView;
	public SwipeRefreshLayout swipeContainer;
	public String userId;
	public String channelId;
	public String deviceId;
	public int itemPositionInList;
	public View footerView = null;
	/**
	 * Text of the search box. The TextWatcher overwrites it on every edit, the search task copies
	 * its query in here, and GetInboxContentTask and closeSearch reset it to empty.
	 */
	public String searchText = "";
	public String pageSizeText = "10";
	public String categoryQuery = "0";
	/**
	 * Paging cursor for bookmark requests. parseBookmarkList sets it to the bookmark_id of the
	 * last entry of each reply page, and the next request sends that value as bookmark_id.
	 */
	public String bookmarkCursor = "0";
	/**
	 * Number of rows to take from moreInboxItems after an inbox reply: the page size capped at 10.
	 * A 7-row reply gives 7, and a 15-row reply gives 10.
	 */
	public int loadedInboxCount = 10;
	private int lastFirstVisible = 0;
	/**
	 * totalItemCount recorded when a bottom-of-list load was triggered. onScroll skips its
	 * go-to-top logic while the list total still equals this value.
	 */
	private int lastTotalCount = 10;
	/**
	 * How many rows of the latest category or search page to use: min(page size, 10). It bounds
	 * the copy loops in LoadMoreCategoryTask and GetLibraryTask, and the footer check in the
	 * search task.
	 */
	public int categoryBatchCount = 10;
	private int bookmarkBatchCount = 10;
	private int firstVisibleItem = 0;
	/**
	 * total_result_count from the last category reply. It is -1 when unknown or when the page came
	 * back empty. GetLibraryTask removes the footer when the value is not -1 and is no more than
	 * categoryBatchCount.
	 */
	public int totalResultCount = -1;
	public int newContentCount = 0;
	/**
	 * True when the next upward scroll may show the go-to-top button and start its hide timer.
	 * startScrollTimer clears it, and onScroll sets it again once the button is hidden.
	 */
	private boolean topButtonAutoHide = true;
	public boolean pendingRefresh = false;
	/**
	 * The activity is constructed on the main thread, so this handler is bound to the main looper
	 * and its posted runnables run there. ActionReceiver posts adapter refreshes through it.
	 * handleMessage stays empty because only post is used.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	/**
	 * Setup runs in an order that lets each step find what it needs. applicationVO comes before
	 * any view styling. The static fonts load before inflateLayout, because bindViews applies
	 * them. inflateLayout runs before the badge and intent code touch views, and cached rows are
	 * painted before handleLaunchIntent starts a fetch. Everything except the last two calls sits
	 * in one try, so a failure part way skips the remaining setup and is reported with code 9078.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Read once here and kept for header styling and for every FeedListAdapter this screen
		// builds.
		applicationVO = AppState.getInstance().getMeta().getApplicationVO();
		AppUiUtils.applyStatusBarColor(this);//setting the color of the statusBar according to the primary color of the app
		/*Checking if the device is tablet or smartPhone,
                   if not tablet then restricting the orientation to potrait mode only.
        */
		if (!getResources().getBoolean(R.bool.isTablet)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		try {
			// Keeps the soft keyboard closed on entry. The search field takes focus only when the
			// filter section is opened.
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			searchActive = false;
			// The inbox index is static and the last filter lives in AppState. Both are reset here
			// because they may hold values from an earlier instance.
			inboxStartIndex = "0";
			bookmarkCursor = "0";
			AppState.getInstance().setLastSearch("");
			contentService = new JsonServices(this);

			mainTimer = new Timer();
			actionReceiver = new ActionReceiver();
			displayedItems = new LinkedList<DataVO>();
			cachedCategoryItems = new LinkedList<DataVO>();
			searchResults = new LinkedList<DataVO>();
			filterResults = new LinkedList<DataVO>();

			// Called before LocalDataStore is queried below. The returned instance is not kept.
			EncryptedDbHelper.getInstance(this);
			userId = AppState.getInstance().getTitle();
			deviceId = AppState.getInstance().getDeviceId(this);
			channelId = LocalDataStore.getInstance().getChannelId(deviceId, this);
			// When AppState holds no user id, the id stored for this device is used instead. It is
			// written back as AppState's title so later getTitle reads find it.
			if ((userId == null || userId.equals(""))
					&& LocalDataStore.getInstance().existsInTable(deviceId,
							"user_id_table", "device_id")) {
				userId = LocalDataStore.getInstance().getUserId(deviceId);
				AppState.getInstance().setTitle(userId);
			}

			// The typefaces are static, so other classes can read them as ListActivity fields.
			// They are reloaded from assets on every onCreate.
			robotoRegular = Typeface.createFromAsset(getAssets(),
					"roboto_regular.ttf");
			robotoBlack = Typeface.createFromAsset(getAssets(),
					"roboto_black.ttf");
			robotoLight = Typeface.createFromAsset(getAssets(),
					"roboto_light.ttf");
			robotoThin = Typeface.createFromAsset(getAssets(),
					"roboto_thin.ttf");
			robotoCondensedBold = Typeface.createFromAsset(getAssets(),
					"robotocondensedbold.ttf");
			robotoCondensedLight = Typeface.createFromAsset(getAssets(),
					"roboto_condensed_light.ttf");

			AppState.getInstance().setCurrentActivity(this);

			Utils.fillMetaVoIfEmpty();

			// Must run after the fonts and applicationVO are set, because bindViews applies both
			// while wiring the views.
			inflateLayout();

			// Shows the notification badge with the pending count. With zero pending, the section
			// keeps the visibility set in the layout.
			int count = LocalDataStore.getInstance()
					.countPendingNotifications();
			if (count > 0) {
				newNotificationSection.setVisibility(View.VISIBLE);
				notificationBadgeText.setText("" + count);
			}

			try {
				// A notification launch sets the syncing flag, which makes this instance an inbox
				// screen for the rest of onCreate and in onResume. If the intent carries no
				// extras, getExtras() returns null, the call throws, and the catch below only logs
				// it.
				if (getIntent() != null
						&& getIntent().getExtras()
								.getBoolean("notificationPage", false)) {
					AppState.getInstance().setSyncing(true);
					String cid = getIntent().getExtras().getString("cid");
					// redirectTo is checked before cid. A status-app redirect never opens the
					// notification detail, and the status view opens only when applicationVO
					// allows it.
					if (getIntent().getExtras()
							.getString("redirectTo", "")
							.equals("openStatusApp")) {
						if (applicationVO.isShowStatusApp()) {
							Utils.openStatusWebview(this, getIntent().getExtras(), true);
						} else {
							Toast.makeText(this, R.string.short_cut_micro_app_not_available, Toast.LENGTH_SHORT).show();
						}
					} else if (cid != null && !cid.equals("")
							&& !cid.isEmpty()) {
						// The detail screen gets the notification extras, plus message, cid and
						// fromDownloads copied from the launch intent.
						Intent intent = new Intent(this,
								NotificationActivity.class);
						Utils.putNotificationExtras(this, intent, getIntent().getExtras());
						if (getIntent() != null
								&& (getIntent().getExtras() != null)) {
							intent.putExtra("message",
									getIntent().getExtras().getString("message"));
							intent.putExtra("cid",
									getIntent().getExtras().getString("cid"));
							intent.putExtra("fromDownloads",
									getIntent().getExtras().getBoolean("fromDownloads", false));
						}
						LocalDataStore.getInstance().clearPendingInboxNotifications2();
						// Removing the flag from the activity's own intent means later reads of
						// getIntent() no longer see a notification launch.
						getIntent().removeExtra("notificationPage");
						Utils.startActivitySafely(this, intent, true);
					}
				}
			} catch (Exception e) {
				Utils.logException(e, "onCreate", "ListActivity");
			}
			// The web clipper banner and the notification section start hidden. The load-more
			// tasks show the banner again only when webClipperRequired is set and notifications
			// are on.
			webClipperSection.setVisibility(View.GONE);
			notificationsSection.setVisibility(View.GONE);

			Utils.logWithLevel("d", "Step 1-", "Oncreate Called");

			// Category mode paints the rows cached for categoryId at once. Inbox mode paints the
			// cached inbox and drops the footer. Either way, an adapter is built only when the
			// cache has rows. A missing extras bundle makes getExtras() null here; the outer catch
			// reports it, and handleLaunchIntent is then skipped.
			if (!AppState.getInstance().isSyncing()) {
				if (getIntent().getExtras().getString("categoryid") != null)
					categoryId = getIntent().getExtras().getString("categoryid");
				Utils.logWithLevel("d", "Step 1.1-", "Got Category Id" + categoryId);
				getCachedCategoryItemsFromDb();
				if (cachedItems.size() > 0) {
					Utils.logWithLevel("d", "Step 1.2-", "Going to set adapter ");
					// The adapter is built on displayedItems, which getCachedCategoryItemsFromDb
					// has just filled with the cached rows, one per cid.
					setListAdapter(new FeedListAdapter(this, this, 0, displayedItems, applicationVO));
					mainListView.setAdapter(onLoadFailed());
					Utils.logWithLevel("d", "Step 1.3-", "Adapter Set");
				}
			} else {
				getInboxFromDb();
				if (inboxItems.size() > 0) {
					setListAdapter(new FeedListAdapter(this, this,
							0, displayedItems, applicationVO));
					mainListView.setAdapter(onLoadFailed());
					mainListView.removeFooterView(footerView);
				}
			}
			Utils.logWithLevel("d", "Step 2-", "launchSecondScreen Called from Oncreate");
			// Runs whether or not cached rows were painted. When the intent names a category, it
			// starts GetLibraryTask to fetch the network copy.
			handleLaunchIntent(getIntent());
		} catch (Exception e) {
			Utils.reportError(9078,
					"Error in onCreate ListActivity:" + e.toString(),
					AppState.getInstance().getDeviceId(this), this, e);
		}

		// Placed outside the try so the filter and category menus are built and displayedItems is
		// backed up even when setup failed part way. It reads views bound in bindViews.
		onLoadStarted();
		// Registered last. onDestroy unregisters this same receiver instance.
		registerActionReceiver();

	}

	/**
	 * Only touches the title. In inbox (syncing) mode it shows the category name section with the
	 * inbox label; otherwise it does nothing.
	 */
	private void requestStoragePermission() {
		if (AppState.getInstance().isSyncing()) {
			categoryNameSection.setVisibility(View.VISIBLE);
			categoryNameText.setText(getResources().getString(
					R.string.inbox));
		}
	}

	/**
	 * Routes a launch intent or a new intent. With no activitytolaunch and not syncing, it picks
	 * the first match among: the settings screen, a named category (fetched by GetLibraryTask), or
	 * the bookmark view when the nested bundle's type is bookmarked. Otherwise it opens the
	 * content whose cid is activitytolaunch. Utils.finishAllActivities runs at the end on every
	 * path, including a null intent.
	 */
	private void handleLaunchIntent(Intent intent) {
		if (intent != null && (intent.getExtras() != null)) {
			Utils.logWithLevel("d", "Step 3-", "Intent not null and has extras");
			String activityToLaunch = intent.getExtras().getString("activitytolaunch");
			Utils.logWithLevel("d", "second screen", ""
					+ AppState.getInstance().isSyncing());
			String type = "";
			// type comes from a Bundle nested under the key bundle, the shape that switchActivity
			// builds. It stays empty when there is no nested bundle.
			if (intent.getExtras().getBundle("bundle") != null)
				type = intent.getExtras().getBundle("bundle")
						.getString("type");
			if (activityToLaunch == null
					&& !AppState.getInstance().isSyncing()) {
				if (intent.getExtras().getBoolean("settings")) {

					// NEW_TASK plus SINGLE_TOP lets a settings instance already on top of its task
					// receive this intent, instead of a new copy being created.
					Intent settingsIntent = new Intent(this,
							SettingsActivity.class);
					settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					settingsIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					settingsIntent.putExtra("splashscreen", true);

					startActivity(settingsIntent);

				} else if (intent.getExtras().getString("categoryname") != null) {

					categoryName = intent.getExtras().getString("categoryname");
					categoryNameSection.setVisibility(View.VISIBLE);
					categoryNameText.setText(categoryName);
					Utils.logWithLevel("d", "Step 3.1-", "Category name Intent has value : " + categoryName);

					if (intent.getExtras().getString("categoryid") != null) {
						categoryId = intent.getExtras().getString("categoryid");
					}
					Utils.logWithLevel("d", "Step 3.2-", "categoryid name Intent has value : " + categoryId);

					// When the user picked a category from the menu, cached rows for the new
					// categoryId are painted first and the stats banner is collapsed. This keeps
					// the screen filled while GetLibraryTask runs.
					if (intent.getExtras().getBoolean(
							"topbarCategoryChange", false)) {
						Utils.logWithLevel("d", "Step 3.3-", "topbarCategoryChange : ");

						getCachedCategoryItemsFromDb();
						if (cachedItems.size() > 0) {
							if (contentStatsText.getVisibility() == View.VISIBLE) {

								ExpandCollapseAnimation slideAnim = new ExpandCollapseAnimation(
										contentStatsText, 500, 1);
								slideAnim
										.setTargetHeight(contentStatsText
												.getHeight());
								contentStatsText
										.startAnimation(slideAnim);
							}

							setListAdapter(new FeedListAdapter(this,
									this, 0, displayedItems, applicationVO));
							mainListView.setAdapter(onLoadFailed());
						}
					}
					// categoryName is static and set only above, so an empty value means no intent
					// has named a category. newContentDelta is zeroed so a result left from an
					// earlier fetch cannot drive the banner. Only the second task argument is
					// read, as the search text.
					if (!categoryName.equals("")
							&& !AppState.getInstance().isSyncing()) {

						Utils.logWithLevel("d", "Step 3.4-", "Category name : " + categoryName + "Category Id : " + categoryId);
						newContentDelta = 0;
						libraryTask = (GetLibraryTask) new GetLibraryTask()
								.executeOnExecutor(
										AsyncTask.THREAD_POOL_EXECUTOR,
										categoryName,
										"");

					}
				} else if (type.equalsIgnoreCase("bookmarked")) {
					// Bookmark mode hides the filter, search and notification sections.
					// BookmarkTask then fetches the first page from bookmarkCursor, which onCreate
					// reset to "0".
					bookmarkMode = true;
					bookmarkItems.clear();
					categoryNameText.setText(getResources().getString(
							R.string.bookmarked_text));

					if (applicationVO.getHeaderStyle().equalsIgnoreCase("DARK")) {
						backIcon.setImageResource(R.drawable.app_back_icon_white);
						filterIcon
								.setImageResource(R.drawable.app_search_icon_white);
					} else {
						backIcon.setImageResource(R.drawable.top_navback);
						filterIcon
								.setImageResource(R.drawable.app_search_icon);
					}
					notificationsSection.setVisibility(View.GONE);
					filterSection.setVisibility(View.GONE);
					searchLayout.setVisibility(View.GONE);
					notificationsSection.setEnabled(true);
					bookmarkTask = new BookmarkTask();

					bookmarkTask.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, "");

				}
			} else {

				// Here activityToLaunch is a content id. The last argument to openContent is true
				// only when that cid is not yet a row of the local data table.
				DataVO dataVo = Utils.findContentById(activityToLaunch, false);
				if (dataVo != null) {
					requestStoragePermission();
					if (LocalDataStore.getInstance().existsInTable(activityToLaunch,
							"data", "_cid")) {
						Utils.openContent(
								null,
								dataVo,
								AppState.getInstance().getContent().getMap().indexOf(dataVo),
								this, false);
					} else {
						Utils.openContent(
								null,
								dataVo,
								AppState.getInstance().getContent().getMap().indexOf(dataVo),
								this, true);
					}
				}
				requestStoragePermission();
			}
		}

		Utils.finishAllActivities(this);
	}

	@Override
	protected void onPause() {
		Utils.sendTimeSpentOnScreenSleep(this);
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		// The loaded flag pairs with onStart, which sets it true. It is false whenever this screen
		// is stopped.
		AppState.getInstance().setLoaded(false);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Redraws the visible rows for the new configuration. The adapter may still be null if
		// nothing was loaded.
		if (onLoadFailed() != null) {
			onLoadFailed().notifyDataSetChanged();
		}

	}

	@Override
	public void onDestroy() {
		try {
			// Clears the syncing flag and AppState's shared content and filter maps, so no rows
			// carry over and the next screen starts in category mode. Errors are only logged, and
			// super.onDestroy still runs.
			Utils.unregisterLocalReceiver(this, actionReceiver);
			AppState.getInstance().setShareUrl("");
			AppState.getInstance().setSyncing(false);
			AppState.getInstance().getContent().getMap().clear();
			AppState.getInstance().getContent().getFiltermap().clear();
			cachedItems.clear();
			inboxItems.clear();
		} catch (Exception e) {
			Utils.logException(e, "onDestroy", "ListActivity");
		}
		super.onDestroy();

	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Shows the title section unless search is open. In inbox mode every resume refreshes
			// the list. With rows already shown it runs the app.tasks.GetInboxContentTask helper;
			// otherwise it resets the start index and runs this class's GetInboxContentTask, which
			// also does the first paint.
			if (searchActive) {
				categoryNameSection.setVisibility(View.GONE);
			} else if (searchLayout.getVisibility() == View.VISIBLE) {
				categoryNameSection.setVisibility(View.GONE);
			} else {
				categoryNameSection.setVisibility(View.VISIBLE);
			}
			// When the launch intent asked for bookmarks, the share URL is set to bookmarked, but
			// only if it does not already hold that value.
			if (getIntent().getExtras() != null
					&& getIntent().getBooleanExtra("bookmarked", false)
					&& !AppState.getInstance().getShareUrl()
							.equalsIgnoreCase("bookmarked")) {
				AppState.getInstance().setShareUrl("bookmarked");
			}
			topBar.setVisibility(View.VISIBLE);
			if (bookmarkMode)
				categoryNameText.setText(getResources().getString(
						R.string.bookmarked_text));
			if (AppState.getInstance().isSyncing()) {

				if (!displayedItems.isEmpty() && displayedItems != null) {
					new app.tasks.GetInboxContentTask(this, applicationVO)
							.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
				} else {
					inboxStartIndex = "0";
					new GetInboxContentTask()
							.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}

		} catch (Exception e) {
			Utils.logException(e, "onResume", ListActivity.class.getSimpleName());
		}
		// Pause and resume bookkeeping reads its own private preference file.
		pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
		Utils.handleAppResume(this, pauseResumePrefs);

		AppState.getInstance().setHidden(false);
	}

	private void registerActionReceiver() {
		// Each action string here must equal the one tested in ActionReceiver.onReceive for that
		// branch to run. The filter's priority is set to 1.
		IntentFilter actionIntents = new IntentFilter();
		actionIntents.setPriority(1);

		actionIntents.addAction("refresh_view");
		actionIntents.addAction("finish_activity");
		actionIntents.addAction("action_update_likes_views_on_list");
		actionIntents.addAction("action_download_profile_image");
		actionIntents.addAction("Refresh_Update_Also_Seen_Count");
		actionIntents.addAction("action_delete_feed_success");
		actionIntents.addAction("action_delete_feed_failed");
		actionIntents.addAction("load_specific_cid");
		actionIntents.addAction("finish_all_activities_close_app");
		actionIntents.addAction("action_bookmark_successful");
		actionIntents.addAction("action_bookmark_unsuccessful");

		Utils.registerLocalReceiver(this, actionIntents, actionReceiver);
		// Starting the app timer is tied to receiver registration, so it runs once per onCreate.
		Utils.startAppTimer();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		try {
			// A bookmark intent switches this instance into bookmark mode in place. Any other
			// intent goes through handleLaunchIntent. An intent without extras makes getExtras()
			// null, and the throw skips the whole method with a logged error.
			inboxStartIndex = "0";
			String type = "";
			if (intent != null && intent.getExtras().getBundle("bundle") != null)
				type = intent.getExtras().getBundle("bundle")
						.getString("type");
			if (type.equalsIgnoreCase("bookmarked")) {
				bookmarkMode = true;
				categoryNameText.setText(getResources().getString(
						R.string.bookmarked_text));
				backIcon.setImageResource(R.drawable.top_navback);
				notificationsSection.setVisibility(View.GONE);
				filterSection.setVisibility(View.GONE);
				searchLayout.setVisibility(View.GONE);
				notificationsSection.setEnabled(true);
				bookmarkTask = new BookmarkTask();
				bookmarkTask
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");

			} else {
				Utils.logWithLevel("d", "Step 2-", "launchSecondScreen Called from OnNewIntent");
				handleLaunchIntent(intent);
				// super.onNewIntent does not replace getIntent(), so onResume and onStart keep
				// reading the extras of the intent that created the activity.
				super.onNewIntent(intent);
			}
		} catch (Exception e) {
			Utils.logException(e, "onNewIntent", "ListActivity");
		}
	}

	@Override
	public void onStart() {

		super.onStart();

		try {
			// Unless the intent asks to sync all contents, an empty or missing shared content map
			// only re-registers this activity as current and refreshes the title. No fetch starts
			// here.
			if (getIntent().getExtras() == null
					|| (getIntent().getExtras() != null && !getIntent()
							.getExtras().getBoolean("syncallcontents"))) {

				int textContentSize = (AppState.getInstance().getContent() != null)
						? AppState.getInstance().getContent().getMap().size() : 0;
				if ((AppState.getInstance().getContent() == null)
						|| textContentSize == 0) {
					EncryptedDbHelper.getInstance(this);
					AppState.getInstance().setCurrentActivity(this);
					requestStoragePermission();
					AppState.getInstance().getContent().getMap().size();
				}
			}
			// Set on every start, even when the checks above fail.
			AppState.getInstance().setLoaded(true);
		} catch (Exception e) {
			Utils.logException(e, "onStart", "ListActivity");
		}
	}

	@Override
	public void onBackPressed() {

		try {
			// Back first closes an open notification panel and resets the title and menu icon.
			// Only when no panel is shown does it fall through to closeActivity, which removes
			// search, menus or bookmark mode one layer per press.
			inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);

			if (notificationListView.getVisibility() == View.VISIBLE) {
				if (!notificationPanelOpen)
					notificationListView.setAnimation(AnimationUtils
							.loadAnimation(this, R.anim.slide_out_left));
				notificationListView.setVisibility(View.GONE);
				categoryNameText.setText(getResources().getString(
						R.string.knowledge_feed));
				backIcon.setImageResource(R.drawable.menu_white);
				searchLayout.setVisibility(View.GONE);
				notificationsSection.setEnabled(true);
				notificationPanelOpen = false;
				progressIcon.setVisibility(View.GONE);
			} else
				closeActivity(false);
		} catch (Exception e) {
		}

	}

	private void inflateLayout() {
		setContentView(R.layout.activity_list);

		bindViews();

	}

	/**
	 * 
	 * This method to bind the views values.
	 * 
	 */

	private void bindViews() {
		// Creates the row lists that onCreate does not. bindViews must therefore run before
		// getInboxFromDb or any task touches them.
		notificationsFeeds = new ArrayList<NotificationsFeedsVO>();
		cachedItems = new LinkedList<DataVO>();
		inboxItems = new LinkedList<DataVO>();
		moreInboxItems = new LinkedList<DataVO>();
		bookmarkItems = new LinkedList<DataVO>();
		recommendedByList = new ArrayList<RecommendedByVO>();
		// A local ImageLoader, used only for the top bar logo at the end of this method.
		ImageLoader loader = new ImageLoader(this);
		// Sets View
		backSection = (RelativeLayout) findViewById(R.id.backSection);
		webClipperSection = (RelativeLayout) findViewById(R.id.webClipperSection);
		installAppViaSection = (RelativeLayout) findViewById(R.id.installAppViaSection);
		notificationsSection = (RelativeLayout) findViewById(R.id.notificationSection);
		closeWebClipperSection = (RelativeLayout) findViewById(R.id.closeWebClipperSection);
		topBar = (RelativeLayout) findViewById(R.id.topBar);
		filterSection = (RelativeLayout) findViewById(R.id.filterSection);
		topBarSection = (RelativeLayout) findViewById(R.id.topBarSection);
		searchLayout = (RelativeLayout) findViewById(R.id.searchLayout);
		categoryNameSection = (RelativeLayout) findViewById(R.id.categoryNameSection);
		filterListContainer = (RelativeLayout) findViewById(R.id.container_lstv_filter);
		categoryListContainer = (RelativeLayout) findViewById(R.id.container_lstv_Categories);
		notificationListContainer = (RelativeLayout) findViewById(R.id.container_lstv_notification);
		closeSearchSection = (RelativeLayout) findViewById(R.id.closeSearchSection);

		newContentSection = (RelativeLayout) findViewById(R.id.newContentSection);
		overlayTrainingScreen = (RelativeLayout) findViewById(R.id.overlayTrainingScreen);
		gotItButton = (RelativeLayout) findViewById(R.id.btnGotIt);
		inboxSection = (RelativeLayout) findViewById(R.id.inboxSection);
		commentExplainSection = (RelativeLayout) findViewById(R.id.commentExplainSection);
		recommendExplainSection = (RelativeLayout) findViewById(R.id.recommendExplainSection);
		newNotificationSection = (RelativeLayout) findViewById(R.id.newNotificationSection);
		// Sets Views
		filterIcon = (ImageView) findViewById(R.id.filter);
		backIcon = (ImageView) findViewById(R.id.back);
		webClipperIcon = (ImageView) findViewById(R.id.imgwebClipper);
		gotoTopIcon = (ImageView) findViewById(R.id.gotoTop);
		progressIcon = (ImageView) findViewById(R.id.thumbnailprogress);
		// Sets TextViews
		categoryNameText = (TextView) findViewById(R.id.categoryname);
		filterText = (TextView) findViewById(R.id.filtertext);
		webClipperText = (TextView) findViewById(R.id.webClipperText);
		contentStatsText = (TextView) findViewById(R.id.content_stats);
		newContentText = (TextView) findViewById(R.id.newContentText);
		notificationBadgeText = (TextView) findViewById(R.id.notificationBadgeCounter);
		searchEditText = (EditText) findViewById(R.id.txtSearch);
		// Sets TextViews for Training Overlay
		inboxDescriptionText = (TextView) findViewById(R.id.txtInboxDescription);
		deleteDescriptionText = (TextView) findViewById(R.id.txtDeleteDescription);
		commentDescriptionText = (TextView) findViewById(R.id.txtCommentDescription);
		recommendDescriptionText = (TextView) findViewById(R.id.txtRecommendDescription);
		gotItText = (TextView) findViewById(R.id.txtGotIt);
		// robotoLight and robotoRegular are static and are loaded in onCreate before
		// inflateLayout. Called any earlier, they would still be null here.
		inboxDescriptionText.setTypeface(robotoLight);
		deleteDescriptionText.setTypeface(robotoLight);
		commentDescriptionText.setTypeface(robotoLight);
		recommendDescriptionText.setTypeface(robotoLight);
		gotItText.setTypeface(robotoRegular);

		statusInfoText = (TextView) findViewById(R.id.tv_status_info);
		// The status line stays hidden until showStatusText is called, which the bookmark flow
		// does for its empty and offline messages.
		statusInfoText.setVisibility(View.GONE);

		// Sets Listviews
		mainListView = (ListView) findViewById(R.id.listView);

		// Width of the default display in pixels.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		// The bar height comes from the layout params declared in the layout. It is reused below
		// to make the filter, notification and back sections square.
		topBarHeight = topBarSection.getLayoutParams().height;

		swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipeContainer.setColorSchemeResources(R.color.yellow, R.color.red,
				R.color.yellow, R.color.blue);

		// Loading Theme Color For Header
		if (applicationVO.getHeaderColor() != null && !applicationVO.getHeaderColor().equals("") && !applicationVO.getHeaderColor().equalsIgnoreCase("null"))
			topBar.setBackgroundColor(Color
					.parseColor("#" + applicationVO.getHeaderColor()));

		// The DARK header style switches to white icons and white title and search text. The same
		// icon choice is repeated wherever the back and filter icons are reset.
		if (applicationVO.getHeaderStyle().equalsIgnoreCase("DARK")) {
			backIcon.setImageResource(R.drawable.app_back_icon_white);
			categoryNameText.setTextColor(getResources().getColor(R.color.white));
			searchEditText.setTextColor(getResources().getColor(R.color.white));
			filterIcon.setImageResource(R.drawable.app_search_icon_white);
		}
		// pull-to-refresh offset depends on the screen density
		try {
			// Worked values: xhdpi puts the refresh spinner's end offset at 180 px, and hdpi or
			// mdpi at 120 px. Other buckets keep the widget's default, and any exception from the
			// density lookup falls back to 180.
			if (Utils.getDensityBucket(this).equals("xhdpi")) {
				swipeContainer.setProgressViewOffset(true, 0, 180);

			} else if (Utils.getDensityBucket(this).equals("hdpi")
					|| Utils.getDensityBucket(this).equals("mdpi")) {
				swipeContainer.setProgressViewOffset(true, 0, 120);

			}
		} catch (Exception e) {
			swipeContainer.setProgressViewOffset(true, 0, 180);
		}

		swipeContainer
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						try {
							// Pull-to-refresh only refetches the plain category feed. While a
							// search, a filter (a non-empty last search), bookmarks or the inbox
							// is showing, the spinner is stopped after 200 ms and no request is
							// sent.
							if (!searchActive
									&& !bookmarkMode
									&& AppState.getInstance().getLastSearch()
											.equals("")
									&& !AppState.getInstance().isSyncing()) {

								// Reset so the merge in GetLibraryTask decides afresh whether to
								// show the new-content banner.
								newContentDelta = 0;
								libraryTask = (GetLibraryTask) new GetLibraryTask()
										.executeOnExecutor(
												AsyncTask.THREAD_POOL_EXECUTOR,
												categoryName, "");

							} else {
								new Handler().postDelayed(new Runnable() {

									@Override
									public void run() {
										swipeContainer.setRefreshing(false);
									}
								}, 200L);

							}
							int sdkVersion = Build.VERSION.SDK_INT;
						} catch (Exception e) {
							swipeContainer.setRefreshing(false);
						}

					}

				});

		categoryListView = (ListView) findViewById(R.id.lstv_categories);
		filterListView = (ListView) findViewById(R.id.lstv_filter);
		notificationListView = (ListView) findViewById(R.id.lstv_notification);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The footer holds the load-more spinner and the no-more text. Tasks remove and re-add it
		// around each page.
		footerView = inflater.inflate(R.layout.list_footerbar, null, true);
		footerProgress = (GifImageView) footerView
				.findViewById(R.id.progressBar);
		footerNoMore = (TextView) footerView
				.findViewById(R.id.tv_no_more_content);

		// Added before any adapter is set, because before API 19 ListView accepted footers only
		// before setAdapter.
		mainListView.addFooterView(footerView);

		// Loads top bar icon
		topBarLogo = (ImageThumbLayout) findViewById(R.id.topbarlogo);

		// Loads DrawableSelectors of Icon's
		closeWebClipperSection
				.setBackgroundResource(R.drawable.button_pressed);
		filterSection.setBackgroundResource(R.drawable.button_pressed);
		backSection.setBackgroundResource(R.drawable.button_pressed);
		closeSearchSection.setBackgroundResource(R.drawable.button_pressed);
		notificationsSection.setBackgroundResource(R.drawable.button_pressed);

		// Sets Typefaces For TextView's
		categoryNameText.setTypeface(robotoCondensedBold);
		contentStatsText.setTypeface(robotoLight);
		searchEditText.setTypeface(robotoLight);
		newContentText.setTypeface(robotoLight);
		notificationBadgeText.setTypeface(robotoLight);
		filterText.setTypeface(robotoLight);
		webClipperText.setTypeface(robotoLight);

		// The bar and its section are given the same height, and the three icon sections use it as
		// their width, making them square. A 56 px bar, for example, gives 56×56 buttons.
		topBar.getLayoutParams().height = this.topBarHeight;
		topBarSection.getLayoutParams().height = this.topBarHeight;
		filterSection.getLayoutParams().width = this.topBarHeight;
		notificationsSection.getLayoutParams().width = this.topBarHeight;
		backSection.getLayoutParams().width = this.topBarHeight;

		// The new-content banner sits two bar heights below the top, for example 112 px for a 56
		// px bar.
		RelativeLayout.LayoutParams relpar = (RelativeLayout.LayoutParams) newContentSection.getLayoutParams();
		relpar.setMargins(0, this.topBarHeight * 2, 0, 0);
		newContentSection.setLayoutParams(relpar);

		// Outside inbox mode, the training overlay shows when the dark-theme flag is set and
		// social features are allowed, with the inbox tip hidden. In inbox mode it shows when the
		// rated flag is set, and the comment and recommend tips are hidden if social is off. The
		// Got it button clears whichever of the two flags applied.
		if (AppState.getInstance().isDarkTheme()
				&& !AppState.getInstance().isSyncing() && applicationVO.isAllowSocial()) {
			inboxSection.setVisibility(View.GONE);
			overlayTrainingScreen.setVisibility(View.VISIBLE);
		} else if (AppState.getInstance().isRated()
				&& AppState.getInstance().isSyncing()) {
			inboxSection.setVisibility(View.VISIBLE);
			overlayTrainingScreen.setVisibility(View.VISIBLE);
			if (!applicationVO.isAllowSocial()) {
				commentExplainSection.setVisibility(View.GONE);
				recommendExplainSection.setVisibility(View.GONE);
			}
		}
		// the training overlay swallows all touches
		overlayTrainingScreen.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		ClickBinder.bind(gotItButton, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					overlayTrainingScreen.setVisibility(View.GONE);
					Animation slide = AnimationUtils.loadAnimation(ListActivity.this,
							R.anim.fade_in_stop);
					overlayTrainingScreen.setAnimation(slide);
					if (AppState.getInstance().isSyncing())
						AppState.getInstance().setRated(false);
					else
						AppState.getInstance().setDarkTheme(false);
				} catch (Exception e) {
					Utils.logException(e, "intializeButtons",
							ListActivity.class.getSimpleName());
				}
			}
		});

		progressIcon.setVisibility(View.GONE);

		// In inbox mode the new-content banner is shown at start. In category mode the banner and
		// the notification section start hidden.
		if (AppState.getInstance().isSyncing()) {
			newContentSection.startAnimation(AnimationUtils.loadAnimation(
					this, R.anim.zoom_in));
			newContentSection.setVisibility(View.VISIBLE);
		} else {
			newContentSection.setVisibility(View.GONE);
			notificationsSection.setVisibility(View.GONE);
		}
		// Listeners are bound only after every view above has been found, since the listeners
		// capture those views.
		bindListeners();
		categoryChangedByUser = false;

		// Loads the top bar logo from applicationVO's topBarIcon, keyed by its file name without
		// extension, with topbar_logo as the fallback drawable.
		loader.enqueueLoad(topBarLogo, Utils.getFileNameWithoutExtension(AppState.getInstance().getMeta().getApplicationVO().getTopBarIcon()),
				AppState.getInstance().getMeta().getApplicationVO().getTopBarIcon(), 0,
				0, 0,
				296, false,
				R.drawable.topbar_logo, false);

	}

	/**
	 * 
	 * This method binds the click, touch, text and scroll listeners of the views.
	 * 
	 */
	private void bindListeners() {

		// Every view bound to this activity reports to onClick, which switches on the view id.
		ClickBinder.bind(filterText, this);
		ClickBinder.bind(filterSection, this);
		ClickBinder.bind(notificationsSection, this);
		ClickBinder.bind(newContentSection, this);

		ClickBinder.bind(closeSearchSection, this);
		ClickBinder.bind(closeWebClipperSection, this);
		ClickBinder.bind(webClipperIcon, this);
		ClickBinder.bind(backSection, this);

		// Touches that reach the bar itself are consumed, so they do not fall through to the list
		// behind it.
		topBar.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// searchText follows every edit, not just submitted searches. Category load-more
				// sends it while a search is active.
				searchText = s.toString();
			}
		});

		mainListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				try {
					// Stored for the go-to-top and new-content clicks, which jump closer to the
					// top first when the list is far down.
					ListActivity.this.firstVisibleItem = firstVisibleItem;
					// Reaching the top hides the new-content banner and the go-to-top button,
					// because the new rows are now in view.
					if (firstVisibleItem == 0) {
						if (newContentSection.getVisibility() == View.VISIBLE) {
							newContentSection.setVisibility(View.GONE);
							newContentSection.startAnimation(AnimationUtils
									.loadAnimation(ListActivity.this, R.anim.zoom_out));
							if (onLoadFailed() != null)
								onLoadFailed().notifyDataSetChanged();
						}
						gotoTopIcon.setVisibility(View.GONE);
					}

					// loadMore becomes true once the last item, the footer included, is on screen.
					// Example: first visible 5, 6 visible, 11 items gives 11 >= 11, so it fires.
					// With first visible 4 the sum is 10 < 11, and the three hasMore flags are
					// re-armed instead.
					boolean loadMore = (firstVisibleItem + visibleItemCount) >= totalItemCount;
					if (!loadMore) {
						hasMoreCategory = true;
						hasMoreBookmarks = true;
						hasMoreInbox = true;
					}
					// Category mode only: not bookmarks, not the inbox, and no first-page fetch
					// running.
					if (hasMoreCategory && !bookmarkMode
							&& !AppState.getInstance().isSyncing()
							&& loadingAllowed) {
						if (loadMore) {
							Utils.logWithLevel("d", "on last item",
									"scroll to bottom");
							lastTotalCount = totalItemCount;
							// The number of rows already shown becomes start_index for the next
							// page. With 10 rows shown, for example, the next request starts at
							// index 10.
							int size = displayedItems.size();
							// With no rows shown there is no next page: the first page is
							// GetLibraryTask's, which fills the same shared content map.
							if (size > 0 && Utils.isNetworkAvailable(ListActivity.this)
									&& (loadMoreCategoryTask == null
									|| loadMoreCategoryTask.getStatus() == AsyncTask.Status.FINISHED)) {
								// Only one category load-more runs at a time; a new one starts
								// after the last has finished. onPreExecute runs here
								// synchronously and clears hasMoreCategory before the next scroll
								// event.
								loadMoreCategoryTask = new LoadMoreCategoryTask(loadMore, "" + size);
								loadMoreCategoryTask.execute();
							}
						}
					} else if (hasMoreBookmarks
							&& !AppState.getInstance().isSyncing()
							&& bookmarkMode && loadMore) {
						Utils.logWithLevel("d", "on last item",
								"scroll to bottom");
						lastTotalCount = totalItemCount;
						int size = displayedItems.size();
						// Bookmark load-more runs only when at least 10 rows are shown and the
						// network is up.
						if (size >= 10 && Utils.isNetworkAvailable(ListActivity.this)) {
							new LoadMoreBookmarksTask(loadMore).execute();
						}
					}
					// Checked separately from the category and bookmark branch above. A new
					// LoadMoreInboxTask starts only when none exists or the previous one is no
					// longer RUNNING, so this path never overlaps two inbox page requests.
					if (hasMoreInbox && AppState.getInstance().isSyncing() && loadMore) {
						Utils.logWithLevel("d", "on last item",
								"scroll to bottom");
						lastTotalCount = totalItemCount;
						int size = displayedItems.size();
						if (size >= 10 && Utils.isNetworkAvailable(ListActivity.this)) {
							if (loadMoreTask == null) {
								loadMoreTask = new LoadMoreInboxTask();
								loadMoreTask.execute();
							} else if (loadMoreTask.getStatus() != AsyncTask.Status.RUNNING) {
								loadMoreTask = new LoadMoreInboxTask();
								loadMoreTask.execute();
							}
						}
					}

					// The go-to-top logic below needs an adapter and at least one row.
					if (totalItemCount == 0 || listAdapter == null)
						return;
					if (lastTotalCount == totalItemCount)
						return;
					// Scrolling down (first visible row increasing) hides the button. Scrolling up
					// shows it and starts the 3 second hide timer. While a timer run is pending,
					// topButtonAutoHide is only restored once the button is gone.
					if (lastFirstVisible < firstVisibleItem)
						gotoTopIcon.setVisibility(View.GONE);
					else if (lastFirstVisible != firstVisibleItem) {
						if (topButtonAutoHide) {
							gotoTopIcon.setVisibility(View.VISIBLE);
							startScrollTimer();
						} else {
							if (gotoTopIcon.getVisibility() == View.GONE)
								topButtonAutoHide = true;
						}
					}
					if (lastFirstVisible != firstVisibleItem)
						lastFirstVisible = firstVisibleItem;
				} catch (Exception localException) {
					Utils.logWithLevel("e", "error scroll",
							localException.getMessage());
				}
			}

		});
		ClickBinder.bind(gotoTopIcon, new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					// Check for elements before bottom 4 items.
					if (mainListView.getCount() > 4) {
						// Jumping to row 3 (row 2 when already within the first rows) before
						// smoothScrollToPosition(0) keeps the animation short. From row 40, for
						// example, the list is placed at row 3 and then animates three rows up.
						if (firstVisibleItem > 4) {
							mainListView.setSelection(3);
						} else {
							mainListView.setSelection(2);
						}
						mainListView.smoothScrollToPosition(0);
					} else {
						mainListView.smoothScrollToPosition(0);
					}
					gotoTopIcon.setVisibility(View.GONE);
					topBar.setVisibility(View.VISIBLE);
				} catch (Exception e) {
				}
			}
		});

		// The touch listener hides or shows the top bar during drags and closes both dropdown
		// menus on finger up. It returns false, so the ListView still scrolls.
		scrollTouchListener = new ScrollTouchListener(this);
		mainListView.setOnTouchListener(scrollTouchListener);

	}

	/**
	 * 
	 * This method to fetch the content from the database
	 */
	private void getCachedCategoryItemsFromDb() {
		// Replaces cachedItems with the rows cached for categoryId and rebuilds displayedItems
		// from them, keeping the first row for each cid. Any failure is swallowed silently.
		try {
			Utils.logWithLevel("d", "Step 1.1.1-", "Inside getCachedCategoryItemsFromDb() " + categoryId);
			cachedItems = LocalDataStore.getInstance()
					.getCachedCategoryList(categoryId);
			Utils.logWithLevel("d", "Step 1.1.2-", "Size Of cachedDataVoList " + cachedItems.size());
			displayedItems.clear();
			for (int i = 0; i < cachedItems.size(); i++) {
				if (!Utils.containsCid(
						displayedItems,
						cachedItems.get(i).getCid()))
					displayedItems.add(cachedItems.get(i));
			}
		} catch (Exception e) {
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	/**
	 * Undoes one layer of UI per call, in this priority: bookmark mode (cancel its task, then
	 * finish), an explicit finish, the open filter menu, the open category menu, finishing when no
	 * search is open, and finally closing the search bar and restoring the pre-search rows.
	 */
	private void closeActivity(boolean finishActivity) {
		try {
			if (bookmarkMode) {
				if (bookmarkTask != null) {
					bookmarkTask.cancel(true);
					// A cancelled AsyncTask never runs onPostExecute, where this shared spinner is
					// normally hidden, so it is hidden here.
					bookmarkTask.progressView.setVisibility(View.GONE);
				}
				exitBookmarkMode();
			} else if (finishActivity) {
				finish();
			} else if (filterListView.getVisibility() == View.VISIBLE) {
				filterListView.setAnimation(AnimationUtils
						.loadAnimation(this, R.anim.slide_bottom_to_top));
				filterListView.setVisibility(View.GONE);
			} else if (categoryListView.getVisibility() == View.VISIBLE) {
				categoryListView.setAnimation(AnimationUtils
						.loadAnimation(this, R.anim.slide_bottom_to_top));
				categoryListView.setVisibility(View.GONE);
			} else if (filterListView.getVisibility() != View.VISIBLE
					&& searchLayout.getVisibility() != View.VISIBLE) {
				finish();
				// The screen slides out to the right as it finishes.
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_right);
			} else if (filterListView.getVisibility() != View.VISIBLE) {
				searchLayout.setVisibility(View.GONE);
				notificationsSection.setEnabled(true);
				searchEditText.setText("");
				searchText = "";
				categoryNameSection.setVisibility(View.VISIBLE);
				filterIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.listing_search));
				filterSection
						.setBackgroundResource(R.drawable.button_pressed);

				// Pre-search rows come back only when a search ran and no filter is active. With a
				// filter active, the rows currently shown stay.
				if (AppState.getInstance().getLastSearch().equals("") && searchActive) {
					showListItems(cachedCategoryItems, false);
				}
				if (contentStatsText.getVisibility() == View.VISIBLE) {

					ExpandCollapseAnimation slideAnim = new ExpandCollapseAnimation(
							contentStatsText, 1000, 1);
					slideAnim.setTargetHeight(contentStatsText
							.getHeight());
					contentStatsText.startAnimation(slideAnim);
				}
			}
		} catch (Exception e) {
			Utils.logException(e, "closeActivity", "ListActivity");
			Utils.reportError(9078,
					"Error in CloseActivity ListActivity:" + e.toString(),
					AppState.getInstance().getDeviceId(this),
					this, e);
		}
	}

	/**
	 * 
	 * This method performs the click actions of the views bound in bindListeners().
	 * 
	 */

	@Override
	public void onClick(View action) {
		// One handler for every view bound to the activity, dispatched by view id. Unmatched ids
		// fall to default and do nothing.
		switch (action.getId()) {
		case R.id.categoryNameSection: {
			// The category menu opens only in plain category mode, not in the inbox or bookmark
			// views.
			if (!AppState.getInstance().isSyncing() && !bookmarkMode)
				toggleCategoryMenu();
			break;
		}
		case R.id.closeWebClipperSection:
			// Closing the clipper banner also switches AppState notifications off. The load-more
			// tasks check that flag before showing the banner again.
			if (webClipperSection.getVisibility() == View.VISIBLE) {
				webClipperSection.setVisibility(View.GONE);
				AppState.getInstance().setNotificationsOn(false);
			}
			break;
		case R.id.filterSection: {
			// checkStoragePermission hides the keyboard before the search and filter toggle runs.
			checkStoragePermission();
			toggleFilterList();
			break;
		}

		case R.id.filtertext: {
			// Tapping the filtered label clears the active filter and refetches the first category
			// page unfiltered.
			if (!filterText.getText().equals("")) {
				AppState.getInstance().setLastSearch("");
				filterText.setVisibility(View.GONE);
				libraryTask = (GetLibraryTask) new GetLibraryTask()
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
								categoryName, "");

			}
			break;
		}
		case R.id.backSection: {
			// Closes the notification panel if it is open; otherwise defers to closeActivity.
			// Afterwards the back and search icons are reset to match the header style.
			inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
			if (notificationListView.getVisibility() == View.VISIBLE) {
				notificationListView.setAnimation(AnimationUtils
						.loadAnimation(this, R.anim.slide_out_left));
				notificationListView.setVisibility(View.GONE);
				categoryNameText.setText(getResources().getString(
						R.string.knowledge_feed));
				backIcon.setImageResource(R.drawable.menu_white);
				notificationPanelOpen = false;
				progressIcon.setVisibility(View.GONE);
			} else {
				closeActivity(false);
			}
			if (applicationVO.getHeaderStyle().equalsIgnoreCase("DARK")) {
				backIcon.setImageResource(R.drawable.app_back_icon_white);
				filterIcon
						.setImageResource(R.drawable.app_search_icon_white);
			} else {
				backIcon.setImageResource(R.drawable.top_navback);
				filterIcon
						.setImageResource(R.drawable.app_search_icon);
			}
			break;
		}
		case R.id.closeSearchSection: {
			closeSearch();
			if (applicationVO.getHeaderStyle().equalsIgnoreCase("DARK")) {
				backIcon.setImageResource(R.drawable.app_back_icon_white);
				filterIcon
						.setImageResource(R.drawable.app_search_icon_white);
			} else {
				backIcon.setImageResource(R.drawable.top_navback);
				filterIcon
						.setImageResource(R.drawable.app_search_icon);
			}
			break;
		}

		case R.id.imgwebClipper: {
			// Only the first tap starts the web discover task. The field is not cleared
			// afterwards, so later taps in this instance start nothing.
			if (webDiscoverTask == null) {
				webDiscoverTask = new WebDiscoverTask(this);
				webDiscoverTask
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			break;
		}

		case R.id.newContentSection: {
			// Uses the same jump-then-smooth-scroll as the go-to-top button, then the banner zooms
			// out. The rows GetLibraryTask added on top come into view as the list reaches the
			// top.
			if (onLoadFailed() != null)
				onLoadFailed().notifyDataSetChanged();
			// Check for elements before bottom 4 items.
			if (mainListView.getCount() > 4) {
				if (firstVisibleItem > 4) {
					mainListView.setSelection(3);
				} else {
					mainListView.setSelection(2);
				}
				mainListView.smoothScrollToPosition(0);
			} else {
				mainListView.smoothScrollToPosition(0);
			}

			newContentSection.setVisibility(View.GONE);
			newContentSection.startAnimation(AnimationUtils.loadAnimation(
					this, R.anim.zoom_out));
			topBar.setVisibility(View.VISIBLE);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * This Method To Toggle FilterList Menu.
	 */
	private void toggleFilterList() {
		// Three-state toggle. The first tap opens the search bar with the keyboard and the filter
		// icon, closing the category menu. The next tap opens the filter dropdown, and the one
		// after closes it. The search bar itself closes through closeSearch or back.
		if (searchLayout.getVisibility() != View.VISIBLE) {
			searchLayout.setVisibility(View.VISIBLE);
			searchEditText.requestFocus();
			showKeyboard();
			categoryNameSection.setVisibility(View.GONE);
			if (applicationVO.getHeaderStyle().equalsIgnoreCase("DARK")) {
				filterIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.filter_white));
			} else {
				filterIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.filter));
			}
			if (categoryListView.getVisibility() == View.VISIBLE) {
				categoryListView.setAnimation(AnimationUtils.loadAnimation(this,
						R.anim.slide_bottom_to_top));
				categoryListView.setVisibility(View.GONE);
			}
		} else if (filterListView.getVisibility() != View.VISIBLE) {
			filterListView.setAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_top_to_bottom));
			filterListView.setVisibility(View.VISIBLE);
		} else {
			filterListView.setAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_bottom_to_top));
			filterListView.setVisibility(View.GONE);
		}
	}

	/**
	 * Closes the filter dropdown and the notification panel before toggling the category dropdown,
	 * so only one panel is open at a time.
	 */
	private void toggleCategoryMenu() {
		if (filterListView.getVisibility() == View.VISIBLE) {
			filterListView.setAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_bottom_to_top));
			filterListView.setVisibility(View.GONE);
		}
		if (notificationListView.getVisibility() == View.VISIBLE) {
			notificationListView.setAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_bottom_to_top));
			notificationListView.setVisibility(View.GONE);
			categoryNameText.setText(getResources().getString(R.string.knowledge_feed));
		}
		if (categoryListView.getVisibility() == View.GONE) {
			categoryListView.setAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_top_to_bottom));
			categoryListView.setVisibility(View.VISIBLE);
		} else {
			categoryListView.setAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_bottom_to_top));
			categoryListView.setVisibility(View.GONE);
		}
	}

	/**
	 * Only stores the adapter. Callers must still pass onLoadFailed() to mainListView.setAdapter
	 * to display it.
	 */
	public void setListAdapter(FeedListAdapter adapter) {
		listAdapter = adapter;
	}

	/**
	 * Returns the adapter stored by setListAdapter, or null before the first one.
	 */
	public FeedListAdapter onLoadFailed() {
		return listAdapter;
	}

	/**
	 * 
	 * Utils method for LoadMoreInboxItemsTask.AsyncTask.
	 * 
	 */

	public JSONObject buildInboxRequest(String channelId, String inboxStartIndex, String inboxCount, String uid) {

		// Builds the data object for ContentInbox.aspx: uid, channel_id, inbox_id (the paging
		// start) and inbox_count. JSON errors are logged and the partly filled object is still
		// returned.
		JSONObject userJson = new JSONObject();
		try {
			userJson.put("uid", uid);
			userJson.put("channel_id", channelId);
			userJson.put("inbox_id", inboxStartIndex);
			userJson.put("inbox_count", inboxCount);
		} catch (JSONException e) {
			Utils.logException(e, "putUserJSON-JSONE-LoadMoreInboxItemsTask",
					"ListActivity");
		} catch (Exception e) {
			Utils.logException(e, "putUserJSON-E-LoadMoreInboxItemsTask",
					"ListActivity");
		}
		return userJson;

	}

	/**
	 * 
	 * Utils method for LoadMoreInboxItemsTask.AsyncTask.
	 * 
	 */

	public void saveInboxJson(String jsonString) throws JSONException {
		// Parses the reply into moreInboxItems, stores the raw JSON and sets loadedInboxCount to
		// min(rows, 10). When any rows came back, it replaces the inbox cache with every parsed
		// row. Text that is not JSON makes parseBookmarkJson return null, so parsing adds nothing,
		// and new JSONObject then throws JSONException to the caller.
		parseInboxList(parseBookmarkJson(jsonString));

		LocalDataStore.getInstance().insertRawInboxData(new JSONObject(jsonString));
		if (moreInboxItems.size() < 10) {
			loadedInboxCount = moreInboxItems.size();
		} else {
			loadedInboxCount = 10;
		}
		if (loadedInboxCount > 0) {
			// The cache is cleared only when the page has rows, so an empty reply leaves the
			// previously cached inbox intact.
			LocalDataStore.getInstance().clearInboxCache();
			for (int i = 0; i < moreInboxItems.size(); i++) {
				saveInboxItem(moreInboxItems.get(i));
			}
		}
	}

	/**
	 * 
	 * Utils method for LoadMoreInboxItemsTask.AsyncTask.
	 * 
	 */

	private List<DataVO> parseInboxList(JSONObject jsonObj) throws JSONException {
		// Appends parsed moduleInbox rows to moreInboxItems and returns that same list. A null
		// object or a missing array adds nothing, and parse errors are swallowed.
		JSONArray dataArray;
		if (jsonObj != null) {
			try {

				dataArray = jsonObj.optJSONArray("moduleInbox");
				if (dataArray != null) {
					contentService.parseDataArray(moreInboxItems, dataArray,
							this, true,
							false, true, categoryId,
							"ContentInbox.aspx");
				}
			} catch (Exception ex) {
			}

		}

		return moreInboxItems;
	}

	/**
	 * 
	 * Util method for LoadMoreInboxItemsTask
	 * 
	 */

	private void saveInboxItem(DataVO dVo) {
		// Inbox cache rows are keyed by inbox_id, not by cid.
		LocalDataStore.getInstance().saveInboxCache(dVo.getInbox_id(), dVo);
	}

	/**
	 * 
	 * Loads the synced inbox items from the database.
	 * 
	 */

	private void getInboxFromDb() {
		try {
			// Rebuilds displayedItems from the cached inbox, keeping the first row for each
			// inbox_id. Failures are swallowed.
			inboxItems = LocalDataStore.getInstance().getInboxList();
			displayedItems.clear();
			for (int i = 0; i < inboxItems.size(); i++) {
				if (!Utils.containsInboxId(
						displayedItems,
						inboxItems.get(i).getInbox_id()))
					displayedItems.add(inboxItems.get(i));
			}
		} catch (Exception e) {
		}
	}

	private void fillFilterTypes(ArrayList<String> filterTypes) {

		// Fills the filter menu, in display order, with the type codes that setFilterLabel and the
		// menu adapter turn into labels. The chosen code is stored as AppState's last search and
		// sent as filter_type.
		filterTypes.clear();

		filterTypes.add("v");

		filterTypes.add("audio");

		filterTypes.add("p");

		filterTypes.add("pdf");

		filterTypes.add("s");

		filterTypes.add("q");

		filterTypes.add("embed");

		filterTypes.add("n");

		filterTypes.add("article");

		filterTypes.add("ig");

		filterTypes.add("text");

		filterTypes.add("form");

	}

	public void onLoadStarted() {
		try {

			// Both dropdown menus take 60% of the screen width, for example 648 px on a 1080 px
			// screen. This method also snapshots displayedItems for closeSearch. GetLibraryTask
			// and GetInboxContentTask call it again after loads, so the snapshot follows the
			// latest rows.
			int menuWidth = (int) (getWindowManager().getDefaultDisplay()
					.getWidth() * 0.6);
			backupDisplayedItems();

			filterListView.getLayoutParams().width = menuWidth;
			filterListView.setAdapter(new FilterMenuAdapter());

			categoryListView.getLayoutParams().width = menuWidth;
			// The category rows are taken from AppState's metadata at the time of the call.
			categoryListView.setAdapter(new CategoryMenuAdapter(AppState
					.getInstance().getMeta().getCategoryarray()));

		} catch (Exception e) {
			Utils.logException(e, "addMenuLayout",
					ListActivity.class.getSimpleName());
		}

	}

	private void startScrollTimer() {
		try {
			// Cancels any running hide timer first, so only the latest upward scroll counts from
			// zero. Timer tasks run on a background thread, hence runOnUiThread for the view
			// change.
			cancelScrollTimer();
			topButtonAutoHide = false;
			scrollTimer = new Timer();
			scrollTimerTask = new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (gotoTopIcon.getVisibility() == View.VISIBLE) {
								gotoTopIcon.setVisibility(View.GONE);

								Animation slide = AnimationUtils.loadAnimation(
										ListActivity.this, R.anim.fade_in_stop);
								gotoTopIcon.setAnimation(slide);
							}
						}
					});
				}
			};
			// hides the go-to-top button after 3 seconds
			scrollTimer.schedule(scrollTimerTask, 3000L);
		} catch (Exception e) {
			Utils.logException(e, "fnStartTimer", "ListActivity");
		}
	}

	private void cancelScrollTimer() {
		// Cancels both the task and the timer. Timer.cancel also ends the timer's thread.
		if (scrollTimer != null) {
			scrollTimerTask.cancel();
			scrollTimer.cancel();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Enter on the search field starts a search
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Any Enter key-down that reaches the activity starts a search of the search box text;
			// a search still running is cancelled, and a cancelled task skips onPostExecute. The
			// event still goes on to super.
			searchActive = true;
			if (searchTask != null) {
				searchTask.cancel(false);
			}
			searchResults.clear();
			searchTask = new SearchCategoryContentTask(searchEditText.getText().toString());
			searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 11 carries updated like and comment counts for the row at listItemPos (a
		// string extra) for request codes 20 and 30. Result code 2001 opens the download manager
		// and finishes this screen. Every result is still passed to super.
		Utils.logWithLevel("e", "onActivityResult", "RESULT_OK==-1result code==" + resultCode + "requestCode=" + requestCode);
		if (resultCode == 11) {
			try {
				Utils.logWithLevel("e", "inside Activity result", "setting data");
				if (requestCode == 20) {
					if (data != null) {
						int commentsCount = data.getExtras().getInt("commentsCount");
						int likesCount = data.getExtras().getInt("likesCount");
						int position = Integer.parseInt(data.getExtras().getString("listItemPos"));
						onLoadFailed().setCommentCount(position, commentsCount);
						onLoadFailed().updateLikes(position, likesCount);
					}
				} else if (requestCode == 30 && data != null) {
					int likesCount = data.getExtras().getInt("likesCount");
					int commentsCount = data.getExtras().getInt("commentsCount");
					onLoadFailed().updateLikes(Integer.parseInt(data.getExtras().getString("listItemPos")), likesCount);
					onLoadFailed().setCommentCount(Integer.parseInt(data.getExtras().getString("listItemPos")), commentsCount);
				}
			} catch (Exception e) {
				Utils.logException(e, "onActivityResult", "ListActivity");
			}
		} else if (resultCode == 2001) {
			try {
				Bundle bundle = new Bundle();
				bundle.putString("type", "download");
				switchActivity(DownloadManagerActivity.class, bundle);
				finish();
			} catch (Exception e) {
				Utils.logException(e, "onActivityResult", "ListActivity");
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public JSONObject buildCategoryRequest(String channelId,
			String startIndex, String expectedSize, String uid,
			String searchText, String categoryId) {
		// Builds the data object for GetCategoryContent.aspx. filter_type is always AppState's
		// last search, so an active filter applies to every page and search that uses this
		// builder.
		JSONObject shortContentJson = new JSONObject();
		try {
			shortContentJson.put("channel_id", channelId);
			shortContentJson.put("start_index", startIndex);
			shortContentJson.put("expected_size", expectedSize);
			shortContentJson.put("uid", uid);
			shortContentJson.put("search_text", searchText);
			shortContentJson.put("cat_id", categoryId);

			shortContentJson.put("filter_type", AppState
					.getInstance().getLastSearch());
		} catch (JSONException e) {
			Utils.logException(e, "", "");
		}
		return shortContentJson;
	}

	public JSONObject parseBookmarkJson(String bookmarkString) {
		JSONObject bookmarkJson;
		// Parses inbox, category and bookmark replies alike, returning null instead of throwing
		// when the text is not JSON. On null, parseInboxList and parseBookmarkList add nothing,
		// while parseContentJson throws and its caller returns null.
		try {
			bookmarkJson = new JSONObject(bookmarkString);
		} catch (JSONException e) {
			Utils.logException(e, "", "");
			bookmarkJson = null;
		}
		return bookmarkJson;
	}

	private void parseContentJson(JSONObject shortContentJson) {
		JSONArray dataArray;
		try {
			// A missing or non-numeric total_result_count leaves totalResultCount unchanged. An
			// empty module_content shows the no-content banner. Otherwise rows go into AppState's
			// shared content map, which LoadMoreCategoryTask cleared before the request.
			totalResultCount = Integer.parseInt(shortContentJson.optString("total_result_count"));
		} catch (NumberFormatException e) {
		}
		if (shortContentJson.has("module_content")) {
			dataArray = shortContentJson.optJSONArray("module_content");
			if (dataArray != null) {
				try {
					if (dataArray.length() <= 0) {
						String noResponse = getResources().getString(
								R.string.no_content);
						contentStatsText.setText(noResponse);
						ExpandCollapseAnimation slideAnim = new ExpandCollapseAnimation(
								contentStatsText, 1000, 0);
						slideAnim
								.setTargetHeight(contentStatsText.getHeight());
						contentStatsText.startAnimation(slideAnim);
					} else
						contentService
								.parseDataArray(
										AppState.getInstance().getContent()
												.getMap(), dataArray,
										this, true,
										false, true, categoryId,
										shortContentJson.optString("total_result_count"));
				} catch (JSONException e) {
				}
			}
		}
	}

	public void setFilterLabel(String type) {
		// Builds the label from three parts: the filtered text, the type's name and the reset
		// text. An unknown code leaves the name empty, giving two spaces between the fixed parts.
		String filterName = "";
		if (type.equalsIgnoreCase("v")) {
			filterName = getResources().getString(R.string.video);
		} else if (type.equalsIgnoreCase("audio")) {
			filterName = getResources().getString(R.string.audio);
		} else if (type.equalsIgnoreCase("p")) {
			filterName = getResources().getString(R.string.presentation);
		} else if (type.equalsIgnoreCase("pdf")) {
			filterName = getResources().getString(R.string.pdf);
		} else if (type.equalsIgnoreCase("q")) {
			filterName = getResources().getString(R.string.quiz);
		} else if (type.equalsIgnoreCase("s")) {
			filterName = getResources().getString(R.string.survey);
		} else if (type.equalsIgnoreCase("embed")) {
			filterName = getResources().getString(R.string.embed);
		} else if (type.equalsIgnoreCase("n")) {
			filterName = getResources().getString(R.string.article);
		} else if (type.equalsIgnoreCase("article")) {
			filterName = getResources().getString(R.string.url);
		} else if (type.equalsIgnoreCase("ig")) {
			filterName = getResources().getString(R.string.image_gallery);
		} else if (type.equalsIgnoreCase("text")) {
			filterName = getResources().getString(R.string.message);
		} else if (type.equalsIgnoreCase("bookmarked")) {
			filterName = getResources().getString(R.string.bookmarked);
		} else if (type.equalsIgnoreCase("seen")) {
			filterName = getResources().getString(R.string.seen);
		} else if (type.equalsIgnoreCase("form")) {
			filterName = getResources().getString(R.string.enquiry_form);
		} else if (type.equalsIgnoreCase("unseen")) {
			filterName = getResources().getString(R.string.unseen);
		} else if (type.equalsIgnoreCase("synchronised")) {
			filterName = getResources().getString(R.string.synchronizedd);
		}
		filterText.setText(getResources().getString(R.string.you_have_filtered)
				+ " " + filterName + " "
				+ getResources().getString(R.string.click_to_reset));

	}

	public void showStatusText(String message) {

		// Shows the message in the white status line used by the bookmark view for its empty and
		// offline messages.
		statusInfoText.setVisibility(View.VISIBLE);
		statusInfoText.setTypeface(robotoLight);
		statusInfoText.setTextColor(Color.WHITE);
		statusInfoText.setText(message);
	}

	private List<DataVO> parseBookmarkList(JSONObject jsonObj)
			throws JSONException {
		JSONArray dataArray;
		if (jsonObj != null) {
			try {
				// Replaces bookmarkItems with the rows of this reply page only, and advances
				// bookmarkCursor to the bookmark_id of the last entry parsed. An entry without
				// content_json throws at optString and stops the loop; entries before it are kept.
				dataArray = jsonObj
						.optJSONArray("user_bookmark");
				webClipperRequired = false;
				bookmarkItems.clear();
				if (dataArray != null) {

					for (int i = 0; i < dataArray.length(); i++) {
						JSONObject data = (JSONObject) dataArray.get(i);
						JSONObject content = data
								.optJSONObject("content_json");
						String cid = content
								.optString("cid");
						contentService.parseContent(bookmarkItems, content,
								cid, true, true,
								false, "", "");
						bookmarkCursor = data
								.optString("bookmark_id");
					}
				}
			} catch (Exception ex) {
				Utils.logException(ex, "getBookmarkListFromJson",
						"ListActivity");
			}

		}
		return bookmarkItems;
	}

	private void showBookmarkItems(LinkedList<DataVO> list, boolean hasMore) {
		try {
			// Copies the list into displayedItems and attaches a fresh adapter. The old one is
			// detached with setAdapter(null) first. hasMore selects the adapter constructor that
			// takes the extra flag.
			displayedItems.clear();
			for (int i = 0; i < list.size(); i++) {
				displayedItems.add(list.get(i));
			}
			mainListView.setAdapter(null);
			if (!hasMore)
				setListAdapter(new FeedListAdapter(this, this, 0,
						displayedItems, applicationVO));
			else
				setListAdapter(new FeedListAdapter(this, this, 0,
						displayedItems, hasMore, applicationVO));
			mainListView.setAdapter(onLoadFailed());
		} catch (Exception e) {
			Utils.logException(e, "setAfterSearchKnowledgeFeedAdapter",
					"ListActivity");
		}
	}

	private void saveCategoryItem(int position, DataVO dataVO) {
		// Cache entries are keyed by cid within categoryId.
		LocalDataStore.getInstance().saveCache(
				dataVO.getCid(), categoryId, dataVO);
	}

	private void switchActivity(Class<?> activityClass, Bundle bundle) {
		try {
			// The optional bundle is nested under the key bundle, where handleLaunchIntent and
			// onNewIntent look for it.
			Intent intent = new Intent(this, activityClass);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			if (bundle != null) {
				intent.putExtra("bundle", bundle);
			}
			startActivity(intent);
		} catch (Exception e) {
			Utils.logException(e, "switchActivity", "ListActivity");
		}
	}

	/**
	 * Compares the freshly fetched category content with the cached items,
	 * records how many items are new and stores the fetched items.
	 */
	private void mergeCategoryItems(String batchSize, String response) throws JSONException {
		// Compares the fetched page in AppState's content map with cachedItems, using the numeric
		// cid of their first rows, and rewrites the category cache. An empty cache saves the first
		// min(10, page) rows. A larger fetched first cid records the gap in newContentDelta and
		// saves the first batch. Otherwise equal sizes set -1 and unequal sizes set -2, and the
		// whole page is saved. A cid that is not an integer throws NumberFormatException to the
		// caller.
		if (!AppState.getInstance().getContent().getMap().isEmpty()) {
			int size = cachedItems.size();
			int i = 0;
			// Example: an empty cache and a 7-row page give categoryBatchCount 7, and all 7 rows
			// are saved.
			if (size == 0) {
				if (AppState.getInstance().getContent().getMap().size() < 10) {
					categoryBatchCount = AppState.getInstance().getContent().getMap().size();
				} else {
					categoryBatchCount = 10;
				}
				for (; i < categoryBatchCount; i++) {
					saveCategoryItem(i, (DataVO) AppState.getInstance().getContent().getMap().get(i));
				}
			} else if (Integer.parseInt(((DataVO) AppState.getInstance().getContent().getMap().get(0)).getCid())
					> Integer.parseInt(cachedItems.get(0).getCid()) && cachedItems.size() > 0) {
				// Example: fetched first cid 120 and cached first cid 115 give newContentDelta 5,
				// which GetLibraryTask reads as newer rows to add on top.
				newContentDelta = Integer.parseInt(((DataVO) AppState.getInstance().getContent().getMap().get(0)).getCid())
						- Integer.parseInt(cachedItems.get(0).getCid());
				Utils.logWithLevel("d", "list is substantially", "greater" + newContentDelta);
				if (AppState.getInstance().getContent().getMap().size() < 10) {
					categoryBatchCount = AppState.getInstance().getContent().getMap().size();
				} else {
					categoryBatchCount = 10;
				}
				LocalDataStore.getInstance().clearCacheByCategory(categoryId);
				for (; i < categoryBatchCount; i++) {
					saveCategoryItem(i, (DataVO) AppState.getInstance().getContent().getMap().get(i));
				}
			} else if (Integer.parseInt(cachedItems.get(0).getCid())
					< Integer.parseInt(((DataVO) AppState.getInstance().getContent().getMap().get(0)).getCid())
					&& cachedItems.size() > 0) {
				int delta = newContentDelta = Integer.parseInt(((DataVO) AppState.getInstance().getContent().getMap().get(0)).getCid())
						- Integer.parseInt(cachedItems.get(0).getCid());
				Utils.logWithLevel("d", "list is moderately", "greater" + newContentDelta);
				if (delta < cachedItems.size() + Integer.parseInt(batchSize)) {
					if (AppState.getInstance().getContent().getMap().size() < 10) {
						categoryBatchCount = AppState.getInstance().getContent().getMap().size();
					} else {
						categoryBatchCount = 10;
					}
					LocalDataStore.getInstance().clearCacheByCategory(categoryId);
					for (; i < categoryBatchCount; i++) {
						saveCategoryItem(i, (DataVO) AppState.getInstance().getContent().getMap().get(i));
					}
				}
			} else if (cachedItems.size() == AppState.getInstance().getContent().getMap().size()) {
				// Example: 10 cached rows and 10 fetched rows with no newer first cid give -1, and
				// GetLibraryTask replaces the shown rows position by position.
				newContentDelta = -1;
				LocalDataStore.getInstance().clearCacheByCategory(categoryId);
				for (; i < AppState.getInstance().getContent().getMap().size(); i++) {
					saveCategoryItem(i, (DataVO) AppState.getInstance().getContent().getMap().get(i));
				}
			} else {
				// Example: 10 cached rows and 7 fetched rows with no newer first cid give -2, and
				// GetLibraryTask rebuilds the shown list from the page.
				newContentDelta = -2;
				LocalDataStore.getInstance().clearCacheByCategory(categoryId);
				for (; i < AppState.getInstance().getContent().getMap().size(); i++) {
					saveCategoryItem(i, (DataVO) AppState.getInstance().getContent().getMap().get(i));
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	public void showListItems(LinkedList<DataVO> list, boolean hasMore) {
		try {
			// Same steps as showBookmarkItems. Used for search results and for restoring the
			// pre-search snapshot.
			displayedItems.clear();
			for (int i = 0; i < list.size(); i++) {
				displayedItems.add(list.get(i));

			}
			mainListView.setAdapter(null);
			if (!hasMore)
				setListAdapter(new FeedListAdapter(this, this, 0,
						displayedItems, applicationVO));
			else
				setListAdapter(new FeedListAdapter(this, this, 0,
						displayedItems, hasMore, applicationVO));
			mainListView.setAdapter(onLoadFailed());
		} catch (Exception e) {
			Utils.logException(e, "setAfterSearchAdapter",
					ListActivity.class.getSimpleName());
		}
	}

	private void backupDisplayedItems() {
		// Copies references, not rows, so later edits to the DataVO objects also show in the
		// snapshot. Only which rows it holds is fixed.
		cachedCategoryItems.clear();
		for (int i = 0; i < displayedItems.size(); i++) {
			DataVO temp = displayedItems.get(i);
			cachedCategoryItems.add(temp);
		}
	}

	private void exitBookmarkMode() {
		// The static flag is cleared before finishing, so the next instance does not start in
		// bookmark mode.
		bookmarkMode = false;
		topBar.setVisibility(View.VISIBLE);
		finish();
	}

	public void checkStoragePermission() {
		try {
			// Hides the soft keyboard from the search field. Posting with zero delay runs the call
			// after the current event has been handled.
			searchEditText.postDelayed(new Runnable() {
				@Override
				public void run() {
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
				}
			}, 0L);
		} catch (Exception e) {
			Utils.logException(e, "HideKeyBoard", "ListActivity");
		}
	}

	private void showKeyboard() {
		try {
			// Toggles the keyboard with SHOW_FORCED. It is posted so it runs after requestFocus
			// has given the field focus.
			searchEditText.postDelayed(new Runnable() {
				@Override
				public void run() {
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
							.toggleSoftInputFromWindow(searchEditText.getApplicationWindowToken(),
									InputMethodManager.SHOW_FORCED, 0);
				}
			}, 0L);
		} catch (Exception e) {
			Utils.logException(e, "ShowKeyBoard", "ListActivity");
		}
	}

	private void closeSearch() {
		try {
			// Collapses the stats banner, hides the keyboard, clears the search text and bar, and
			// restores the rows saved by backupDisplayedItems. A no-content message left by the
			// search is hidden. The filter dropdown is animated out only if it was open.
			if (contentStatsText.getVisibility() == View.VISIBLE) {
				ExpandCollapseAnimation slideAnim = new ExpandCollapseAnimation(
						contentStatsText, 1000, 1);
				slideAnim.setTargetHeight(contentStatsText.getHeight());
				contentStatsText.startAnimation(slideAnim);
			}
			checkStoragePermission();
			searchEditText.setText("");
			searchText = "";
			searchLayout.setVisibility(View.GONE);
			notificationsSection.setEnabled(true);
			categoryNameSection.setVisibility(View.VISIBLE);
			if (searchActive) {
				searchActive = false;
				if (contentStatsText.getVisibility() == View.VISIBLE
						&& contentStatsText.getText().equals(getResources().getString(R.string.no_content))) {
					contentStatsText.setVisibility(View.GONE);
				}
				if (AppState.getInstance().getLastSearch().equals("")) {
					showListItems(cachedCategoryItems, false);
				}
			}
			showListItems(cachedCategoryItems, false);
			if (filterListView.getVisibility() == View.VISIBLE) {
				filterListView.setAnimation(AnimationUtils.loadAnimation(this,
						R.anim.slide_bottom_to_top));
				filterListView.setVisibility(View.GONE);
			} else {
				filterListView.setVisibility(View.GONE);
			}
			filterIcon.setImageDrawable(getResources().getDrawable(R.drawable.listing_search));
			filterSection.setBackgroundResource(R.drawable.button_pressed);
		} catch (Exception e) {
			Utils.logException(e, "fnCloseSearch", "ListActivity");
		}
	}

	public void showMessageForConfirmation(final Context context, boolean fromList, final String inboxId, final int position) {
		try {
			// Shows the delete confirmation sized to the screen. Delete sends a deleteInboxContent
			// request carrying the row's inbox_id and position. ActionReceiver's delete-success
			// and delete-failed branches dismiss the dialog kept in confirmDialog.
			confirmDialog = new MessageDialog(context, android.R.style.Theme_Dialog);
			int width = getWindowManager().getDefaultDisplay().getWidth();
			int height = getWindowManager().getDefaultDisplay().getHeight();
			confirmDialog.showMessage(getResources().getString(R.string.delete),
					getResources().getString(R.string.cancel),
					getResources().getString(R.string.delete_confirmation),
					getResources().getString(R.string.delete_content), false, width, height);
			ClickBinder.bind(confirmDialog.getPositiveButton(), new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						Utils.sendLocalBroadcast("action.STOP", context, (Bundle) null);
						String deviceId = AppState.getInstance().getDeviceId(ListActivity.this);
						JSONObject request = new JSONObject();
						request.put("type", "deleteInboxContent");
						JSONObject data = new JSONObject();
						data.put("uid", LocalDataStore.getInstance().getUserId(deviceId));
						data.put("channel_id", LocalDataStore.getInstance().getChannelId(deviceId, ListActivity.this));
						data.put("inbox_id", inboxId);
						request.put("data", data);
						// The delete button is made unclickable before posting, so a second tap
						// cannot send a second request. The dialog is then dismissed.
						confirmDialog.getPositiveButton().setClickable(false);
						Utils.postContentAction(ListActivity.this, request.toString(), "contentaction.aspx", 276, position);
						confirmDialog.dismiss();
					} catch (Exception e) {
					}
				}
			});
			ClickBinder.bind(confirmDialog.getNegativeButton(), new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					confirmDialog.dismiss();
				}
			});
			ClickBinder.bind(confirmDialog.getCloseSectionLayout(), new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					confirmDialog.dismiss();
				}
			});
		} catch (Exception e) {
			Utils.logException(e, "showMessageForConfirmation", ListActivity.class.getSimpleName());
		}
	}

	public void showResharedAuthors(String cid, int numberOfShares) {
		try {
			// Shows recommendedByList, which is only read here, in a title-less dialog with a
			// close button.
			final Dialog resharedAuthorsListDialog = new Dialog(this);
			resharedAuthorsListDialog
					.requestWindowFeature(Window.FEATURE_NO_TITLE);
			resharedAuthorsListDialog
					.setContentView(R.layout.reshared_author_list_dialog);

			ListView resharedAuthorsListView = (ListView) resharedAuthorsListDialog
					.findViewById(R.id.rald_listview);

			RelativeLayout closeSectionLay = (RelativeLayout) resharedAuthorsListDialog
					.findViewById(R.id.rald_close_section_lay);

			RelativeLayout topBarLayout = (RelativeLayout) resharedAuthorsListDialog
					.findViewById(R.id.rald_topbar_Layout);

			TextView title = (TextView) resharedAuthorsListDialog
					.findViewById(R.id.title);
			title.setText(getResources()
					.getString(R.string.Title_Recommended_by));

			title.setTypeface(robotoRegular);

			// finding Display Metrics..
			Display display = getWindowManager().getDefaultDisplay();
			int width = display.getWidth();
			int height = display.getHeight();

			// To do auto resize of Layout
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(resharedAuthorsListDialog.getWindow().getAttributes());

			double dialogWidth = width;
			// The dialog takes 93% of the screen width and 65% of its height: 1004×1248 px on a
			// 1080×1920 screen. The title bar gets 8% of the height (153 px there), and that value
			// is also the close button's width.
			lp.width = (int) (dialogWidth - 0.07 * dialogWidth);
			double dialogHeight = height;
			lp.height = (int) (dialogHeight - 0.35 * dialogHeight);
			resharedAuthorsListDialog.getWindow().setAttributes(lp);

			int barHeight = topBarLayout.getLayoutParams().height = (int) (dialogHeight * 0.08);
			closeSectionLay.getLayoutParams().width = barHeight;

			resharedAuthorsListView.setAdapter(new ResharedAuthorAdapter());
			closeSectionLay
					.setBackgroundResource(R.drawable.button_pressed);
			ClickBinder.bind(closeSectionLay, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					resharedAuthorsListDialog.dismiss();

				}
			});

			resharedAuthorsListDialog.show();
		} catch (Exception ex) {
			Utils.logException(ex, "createResharedAuthorListDialog",
					"ListActivity");
		}
	}

	private void onEmptyPage() {
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * ResharedAuthorAdapter class to load list of user reshared by
	 * details
	 */
	private class ResharedAuthorAdapter extends BaseAdapter {
		/**
		 * Rows are inflated fresh on every call and convertView is not reused. It is returned only
		 * when the item lookup or the inflation fails.
		 */
		LayoutInflater inflater = LayoutInflater.from(ListActivity.this);

		ImageLoader imageLoader = new ImageLoader(ListActivity.this);

		public ResharedAuthorAdapter() {
		}

		@Override
		public int getCount() {

			return recommendedByList.size();
		}

		@Override
		public Object getItem(int position) {
			return recommendedByList.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RecommendedByVO resharedAuthor;
			View rowView;
			try {
				resharedAuthor = (RecommendedByVO) getItem(position);
				rowView = inflater.inflate(
						R.layout.comments_item_layout, null);
			} catch (Exception e) {
				Utils.logException(e, "getView", "ReshareAuthorListAdapter");
				return convertView;
			}
			try {
				TextView userCommentText = (TextView) rowView
						.findViewById(R.id.user_commentText);

				TextView resharedTimeText = (TextView) rowView
						.findViewById(R.id.hoursAgo);
				RelativeLayout infoSection = (RelativeLayout) rowView
						.findViewById(R.id.commentSection);
				resharedTimeText.setVisibility(View.GONE);

				View listSeperator = rowView
						.findViewById(R.id.listSeperator);
				// The last row has no separator line.
				if (position == recommendedByList.size() - 1)
					listSeperator.setVisibility(View.GONE);

				ImageThumbLayout commenterProfile = (ImageThumbLayout) rowView
						.findViewById(R.id.imageicon);
				RelativeLayout profileContainer = (RelativeLayout) rowView
						.findViewById(R.id.imageLayout);
				RelativeLayout.LayoutParams commentSectionParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				commentSectionParams.addRule(RelativeLayout.CENTER_VERTICAL);
				commentSectionParams.addRule(RelativeLayout.RIGHT_OF,
						R.id.imageLayout);
				infoSection.setLayoutParams(commentSectionParams);
				infoSection.setPadding(
						Utils.scaleForDensity(ListActivity.this, 10),
						0,
						0,
						Utils.scaleForDensity(ListActivity.this, 10));

				int profileSize = Utils.scaleForDensity(ListActivity.this, 64);
				ViewGroup.LayoutParams containerParams = profileContainer.getLayoutParams();
				// The thumbnail is drawn 20 px smaller than profileSize, which is the size passed
				// to the image loader.
				int thumbSize = profileSize - 20;
				containerParams.width = thumbSize;
				profileContainer.getLayoutParams().height = thumbSize;
				commenterProfile.getLayoutParams().width = thumbSize;
				commenterProfile.getLayoutParams().height = thumbSize;
				commenterProfile.setVisibility(View.VISIBLE);

				userCommentText.setTypeface(robotoRegular);
				resharedTimeText.setTypeface(robotoLight);

				userCommentText.setText(resharedAuthor.getRecomm_user_name());

				commenterProfile
						.setAdjustViewBounds(true);
				commenterProfile
						.setScaleType(ImageView.ScaleType.CENTER_CROP);

				// Two loads are queued for the same view with different cache keys: user id plus
				// name, and user id plus the file name of the profile URL.
				imageLoader.enqueueLoad(
						commenterProfile,
						resharedAuthor.getRecomm_uid()
								+ resharedAuthor.getRecomm_user_name(),
						resharedAuthor.getRecomm_user_profile_url(),
						0, profileSize, profileSize, 0, true,
						R.drawable.default_profile, false, true,
						"/ProfileImages");
				imageLoader.enqueueLoad(
						commenterProfile,
						resharedAuthor.getRecomm_uid()
								+ Utils.getFileNameWithoutExtension(resharedAuthor
										.getRecomm_user_profile_url()),
						resharedAuthor.getRecomm_user_profile_url(),
						0, profileSize, profileSize, 0, true,
						R.drawable.default_profile, false, true,
						"/ProfileImages");

				ClickBinder
						.bind(rowView, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						});
				return rowView;
			} catch (Exception e) {
				Utils.logException(e, "getView", "ReshareAuthorListAdapter");
			}
			return rowView;
		}

		@Override
		public long getItemId(int index) {
			return index;
		}
	}

	/**
	 * Sends a getWebDiscover request for this user and channel. No network, or a timed-out reply,
	 * raises a system notification. Other unusable replies, and exceptions, yield null.
	 */
	private class WebDiscoverTask extends
			AsyncTask<Void, Void, String> {

		Context context;
		JsonServices contentService;

		private WebDiscoverTask(Context context) {
			this.context = context;
			contentService = new JsonServices(ListActivity.this);
		}

		@Override
		protected void onPreExecute() {
		}

		/**
		 * Requests the web clipper content.
		 */
		@Override
		protected String doInBackground(Void... params) {
			boolean online = Utils.isNetworkAvailable(context);
			String response = null;
			if (online) {
				try {
					JSONObject userJson = new JSONObject();
					userJson.put("type", "getWebDiscover");
					JSONObject data = new JSONObject();
					data.put("uid",
							LocalDataStore.getInstance().getUserId(deviceId));
					data.put("channel_id", channelId);
					userJson.put("data", data);
					response = new JsonServices(context)
							.sendApiRequest(
									userJson.toString(), "UserAccount.aspx",
									9066);

					if ((response != null)
							&& !response.equalsIgnoreCase("timedout")
							&& !response.equalsIgnoreCase("wrongsettings")
							&& !response.equalsIgnoreCase("offline")) {

						return response;
					}
					// A reply that failed the check above and is not timedout ends here with null.
					// Only timedout goes on to the notification and is returned unchanged.
					if (!response.equalsIgnoreCase("timedout"))
						return null;
					NotificationHelper
							.sendNotification(
									ListActivity.this,
									ListActivity.this
											.getResources()
											.getString(
													R.string.systemmessage),
									ListActivity.this
											.getResources()
											.getString(
													R.string.connection_timeout_exception),
									11, 0, false, "");

				} catch (Exception ex) {
					Utils.reportError(9078,
							"Error GetWebDiscoverTask in ListActivity: UserAccount.aspx" + ex.toString(),
							AppState.getInstance().getDeviceId(ListActivity.this), ListActivity.this, ex);
				}
			} else {
				NotificationHelper
						.sendNotification(
								context,
								ListActivity.this
										.getResources()
										.getString(
												R.string.systemmessage),
								ListActivity.this
										.getResources()
										.getString(
												R.string.no_connectivity),
								11, 0, false, "");
			}
			return response;

		}

		@Override
		protected void onPostExecute(String response) {
			if (response != null) {
				response.equalsIgnoreCase("activitydestroyed");
			}
		}

	}

	/**
	 * This task is to fetch the bookmarks.
	 */
	public class BookmarkTask extends AsyncTask<String, String, String> {
		/**
		 * Fetches a bookmark page of 10 from bookmarkCursor, marks each returned cid as bookmarked
		 * in LocalDataStore, and shows the rows or a no-bookmarks or offline message.
		 */
		String lastResponse = "";
		/**
		 * Resolved when the task object is created on the main thread. The same spinner view is
		 * shared with the other tasks.
		 */
		GifImageView progressView = (GifImageView) findViewById(R.id.thumbnailprogress);

		private BookmarkTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				progressView.setVisibility(View.VISIBLE);
				// The list is emptied while loading, so rows from the previous mode do not show
				// under the bookmarks.
				mainListView.setAdapter(null);
			} catch (Exception ex) {
				Utils.logException(ex, "onPreExecute", "ListActivity");
			}
		}

		@Override
		protected String doInBackground(String... params) {

			if (Utils.isNetworkAvailable(ListActivity.this)) {
				try {
					JSONObject bookmarkJson = new JSONObject();

					bookmarkJson.put("type", "getMyBookmark");
					JSONObject userJson = new JSONObject();
					userJson.put("uid",
							LocalDataStore.getInstance().getUserId(deviceId));
					userJson.put("channel_id", channelId);
					userJson.put("bookmark_count", 10);
					userJson.put("bookmark_id", bookmarkCursor);
					bookmarkJson.put("data", userJson);
					lastResponse = new JsonServices(ListActivity.this)
							.sendApiRequest(
									bookmarkJson.toString(),
									"contentaction.aspx",
									9066);
					// The replies timedout, wrongsettings and offline are treated as status words
					// rather than JSON. Only other replies are parsed.
					if (lastResponse != null
							&& !lastResponse.equalsIgnoreCase("timedout")
							&& !lastResponse.equalsIgnoreCase("wrongsettings")
							&& !lastResponse.equalsIgnoreCase("offline")) {

						parseBookmarkList(parseBookmarkJson(lastResponse));

						if (bookmarkItems.size() > 0) {
							for (int i = 0; i < bookmarkItems.size(); i++) {
								LocalDataStore.getInstance()
										.saveBookmarked(bookmarkItems.get(i).getCid(), 1);
							}

							// bookmarkBatchCount is min(page, 10), for example 4 for a 4-row page.
							if (bookmarkItems.size() < 10) {
								bookmarkBatchCount = bookmarkItems.size();
							} else
								bookmarkBatchCount = 10;
							lastResponse.contains("\"resp\"");
						}
						return lastResponse;
					}

					if (lastResponse.equalsIgnoreCase("timedout")) {
						NotificationHelper.sendNotification(
								ListActivity.this,
								getResources().getString(
										R.string.systemmessage),
								getResources().getString(
										R.string.connection_timeout_exception),
								11, 0, false, "");
					}
				} catch (Exception e) {
					Utils.reportError(
							9078,
							"Error GetBookmarkTask in ListActivity: contentaction.aspx"
									+ e.toString(),
							AppState.getInstance().getDeviceId(
									ListActivity.this),
							ListActivity.this, e);
				}
			} else {
				NotificationHelper.sendNotification(
						ListActivity.this,
						getResources().getString(
								R.string.systemmessage),
						getResources().getString(
								R.string.no_connectivity),
						11, 0, false, "");
			}
			return lastResponse;
		}

		@Override
		protected void onPostExecute(String jsonString) {
			super.onPostExecute(jsonString);
			try {

				// The first page replaces the whole list through showBookmarkItems, whereas
				// load-more appends.
				if (bookmarkItems.size() > 0) {
					showBookmarkItems(bookmarkItems, true);
					statusInfoText.setVisibility(View.GONE);

				} else if (Utils.isNetworkAvailable(getApplicationContext())) {
					showStatusText(getResources().getString(
							R.string.no_bookmarkedContents_available));
				} else {
					showStatusText(getResources().getString(
							R.string.you_are_offline));
				}
				if (mainListView.getAdapter() != null) {
					onLoadFailed().notifyDataSetChanged();
				}
				// Bookmark load-more is re-armed whatever the outcome.
				hasMoreBookmarks = true;
				if (footerView != null)
					footerView.setVisibility(View.GONE);
				if (progressView != null)
					progressView.setVisibility(View.GONE);

			} catch (Exception e) {
				Utils.reportError(
						9078,
						"Error PostExecute GetBookmarkTask in ListActivity: contentaction.aspx"
								+ e.toString(),
						AppState.getInstance().getDeviceId(ListActivity.this),
						ListActivity.this, e);
				if (footerView != null)
					footerView.setVisibility(View.GONE);
				if (progressView != null)
					progressView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 
	 * This task is to fetch the contents when user performs a search operation.
	 * 
	 */
	public class SearchCategoryContentTask extends AsyncTask<String, String, String> {
		/**
		 * Runs one search. In category mode it asks GetCategoryContent.aspx for up to 10 matches
		 * in categoryId; in inbox mode it asks ContentInbox.aspx for up to 15. Both send the
		 * active filter. A cancelled task never runs onPostExecute, so its rows never reach
		 * searchResults.
		 */
		String response;
		String searchQuery = "";
		int searchTotal = -1;
		GifImageView progressView;
		// This task's results; onPostExecute moves them to searchResults.
		final LinkedList<DataVO> found = new LinkedList<DataVO>();

		public SearchCategoryContentTask(String query) {
			searchQuery = query;
			progressView = (GifImageView) findViewById(R.id.thumbnailprogress);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				if (newContentSection.getVisibility() == View.VISIBLE) {
					newContentSection.setVisibility(View.GONE);
					newContentSection.startAnimation(AnimationUtils
							.loadAnimation(ListActivity.this, R.anim.zoom_out));
				}

				// Publishes the query into searchText on the main thread before the request runs.
				searchText = searchQuery;

				progressView.setVisibility(View.VISIBLE);
			} catch (Exception e) {
			}
		}

		@Override
		protected String doInBackground(String... params) {
			deviceId = AppState.getInstance().getDeviceId(ListActivity.this);
			userId = LocalDataStore.getInstance().getUserId(deviceId);

			try {
				boolean syncing = AppState.getInstance().isSyncing();
				int i = 0;
				if (!syncing) {

					JSONObject shortContentJson = new JSONObject();
					JSONObject userJson = new JSONObject();
					shortContentJson.put("type", "shortContentJson");
					userJson.put("cat_id", categoryId);
					userJson.put("uid",
							LocalDataStore.getInstance().getUserId(deviceId));
					userJson.put("channel_id",
							LocalDataStore.getInstance().getChannelId(
									AppState.getInstance().getDeviceId(getApplicationContext()),
									getApplicationContext()));
					userJson.put("start_index", "0");
					userJson.put("expected_size", "10");
					userJson.put("filter_type",
							AppState.getInstance().getLastSearch());
					userJson.put("search_text", searchQuery);

					shortContentJson.put("data", userJson);
					String jsonString = shortContentJson.toString();
					if (Utils.isNetworkAvailable(ListActivity.this)) {
						response = contentService.sendApiRequest(
								jsonString, "GetCategoryContent.aspx", 276);
						if (response != null
								&& !response.equals("offline")
								&& !response.equals("timedout")) {

							JSONObject parsedResponse = new JSONObject(response);
							try {
								searchTotal = Integer.parseInt(parsedResponse.optString("total_result_count"));
							} catch (NumberFormatException e) {
							}
							try {
								if (parsedResponse.has("module_content")) {
									JSONArray dataArray = parsedResponse.optJSONArray("module_content");
									if (dataArray != null) {
										// An empty match list turns the reply into {"resp":"4"},
										// which onPostExecute shows as no search results.
										if (dataArray.length() <= 0) {
											getResources().getString(R.string.no_content);
											response = "{\"resp\":\"4\"}";
											totalResultCount = -1;
										} else {
											for (; i < dataArray.length(); i++) {
												JSONObject data = (JSONObject) dataArray.get(i);
												String cid = data.optString("cid");
												DataVO dObj = contentService.parseContent(
														AppState.getInstance().getContent().getMap(),
														data, cid, false, true, false, "", "");
												// The same cid is never added twice to
												// this task's results.
												if (!Utils.containsCid(found, dObj.getCid()))
													found.add(dObj);
											}
										}
									}
								}
							} catch (Exception ex) {
							}
							// categoryBatchCount becomes min(found, 10) and bounds the footer
							// check in onPostExecute.
							if (found.size() < 10) {
								categoryBatchCount = found.size();
								Utils.logWithLevel("d", "limit to show=",
										"" + categoryBatchCount);
							} else
								categoryBatchCount = 10;
						}
					} else {
						response = "offline";
					}
					return response;
				}
				JSONObject userJson = new JSONObject();
				String channelId = LocalDataStore.getInstance().getChannelId(
						AppState.getInstance().getDeviceId(getApplicationContext()),
						getApplicationContext());

				userJson.put("inbox_id", "0");
				userJson.put("uid", LocalDataStore.getInstance().getUserId(deviceId));
				userJson.put("channel_id", channelId);
				// The inbox search asks for 15 rows from the start, not the 10 used by inbox
				// paging.
				userJson.put("inbox_count", "15");
				userJson.put("filter_type",
						AppState.getInstance().getLastSearch());
				userJson.put("search_text", searchQuery);
				String jsonString = userJson.toString();
				if (Utils.isNetworkAvailable(ListActivity.this)) {
					response = contentService.sendApiRequest(jsonString,
							"ContentInbox.aspx", 276);
					if (response != null
							&& !response.equals("offline")
							&& !response.equals("timedout")) {
						JSONObject parsedResponse = new JSONObject(response);
						try {
							if (parsedResponse.has("moduleInbox")) {
								JSONArray dataArray = parsedResponse.optJSONArray("moduleInbox");
								if (dataArray != null) {
									if (dataArray.length() <= 0) {
										getResources().getString(R.string.no_content);
										response = "{\"resp\":\"4\"}";
										totalResultCount = -1;
									} else {
										for (; i < dataArray.length(); i++) {
											JSONObject content = ((JSONObject) dataArray.get(i))
													.optJSONObject("content_json");
											String cid = content.optString("cid");
											DataVO dObj = contentService.parseContent(
													AppState.getInstance().getContent().getMap(),
													content, cid, false, true, false, "", "");
											if (!Utils.containsCid(found, dObj.getCid()))
												found.add(dObj);
										}
									}
								}
							}
						} catch (Exception ex) {
						}
						if (found.size() < 10) {
							categoryBatchCount = found.size();
							Utils.logWithLevel("d", "limit to show=",
									"" + categoryBatchCount);
						} else
							categoryBatchCount = 10;
						return response;
					}
				} else {
					response = "offline";
				}
				return response;
			} catch (Exception ex) {
				Utils.reportError(
						9078,
						"Error SearchCategoryContentAsync in ListActivity: Community.aspx"
								+ ex.toString(),
						AppState.getInstance().getDeviceId(ListActivity.this),
						ListActivity.this, ex);
				return null;
			}
		}

		@Override
		protected void onPostExecute(String jsonString) {
			super.onPostExecute(jsonString);
			// searchResults is refilled here, on the main thread, from this task's own rows.
			searchResults.clear();
			searchResults.addAll(found);
			boolean syncing = AppState.getInstance().isSyncing();
			JSONObject parsedResponse = null;
			if (!syncing) {
				try {
					if (jsonString == null) {
						contentStatsText.setText(getResources().getString(
								R.string.no_content));
					} else {
						if (jsonString.equals("offline")) {
							contentStatsText.setText(getResources().getString(
									R.string.you_are_offline));
						} else if (jsonString.equals("timedout")) {
							contentStatsText.setText(getResources().getString(
									R.string.connection_timeout_exception));
						} else {
							try {
								parsedResponse = new JSONObject(jsonString);
							} catch (Exception e) {
							}
							// A resp key means there is no result list. Codes 0 and 1 read as
							// server unreachable, and any other code (including the 4 made for
							// empty matches) as no search results. Text that is not JSON leaves
							// parsedResponse null; has() then throws, and the catch below reports
							// it.
							if (parsedResponse.has("resp")) {
								if (!parsedResponse.optString("resp").equals("0")
										&& !parsedResponse.optString("resp").equals("1")) {
									contentStatsText.setText(getResources().getString(
											R.string.no_searchContent_available));
									showListItems(searchResults, false);
								} else {
									contentStatsText.setText(getResources().getString(
											R.string.server_unreachable));
								}
							} else {
								// A normal reply with rows replaces the visible list. With no
								// rows, the list is left as it was.
								if (searchResults.size() > 0) {
									if (progressView != null
											&& progressView.getVisibility() == View.VISIBLE)
										progressView.setVisibility(View.GONE);
									if (contentStatsText.getVisibility() == View.VISIBLE
											&& contentStatsText.getText().equals(getResources()
													.getString(R.string.no_searchContent_available)))
										contentStatsText.setVisibility(View.GONE);
									showListItems(searchResults, false);
								}
								Utils.logWithLevel("d", "size of mainVo list",
										"=" + displayedItems.size());
								hasMoreCategory = true;
							}
						}
						// Offline, timeout and resp replies slide the stats banner in, and also
						// clear the active filter and hide its label.
						if (jsonString.equals("offline")
								|| jsonString.equals("timedout")
								|| (parsedResponse != null && parsedResponse.has("resp"))) {
							ExpandCollapseAnimation slideAnim = new ExpandCollapseAnimation(
									contentStatsText, 1000, 0);
							AppState.getInstance().setLastSearch("");
							slideAnim.setTargetHeight(contentStatsText.getHeight());
							contentStatsText.startAnimation(slideAnim);
							filterText.setVisibility(View.GONE);
							if (progressView != null
									&& progressView.getVisibility() == View.VISIBLE)
								progressView.setVisibility(View.GONE);
						}
						// Example: 7 results give a batch count of 7, and since 7 <= 7 the footer
						// is removed. Exactly 10 results remove it too, since the batch count is
						// then 10.
						if (searchResults.size() <= categoryBatchCount) {
							if (contentStatsText.getVisibility() == View.VISIBLE
									&& !jsonString.equals("offline")
									&& !jsonString.equals("timedout")
									&& parsedResponse != null
									&& !parsedResponse.has("resp")) {
								ExpandCollapseAnimation slideAnim = new ExpandCollapseAnimation(
										contentStatsText, 500, 1);
								slideAnim.setTargetHeight(contentStatsText.getHeight());
								contentStatsText.startAnimation(slideAnim);
							}
							mainListView.removeFooterView(footerView);
						}
					}
				} catch (Exception e) {
					Utils.reportError(
							9078,
							"Error PostExecute SearchCategoryContentAsync in ListActivity: Community.aspx"
									+ e.toString(),
							AppState.getInstance().getDeviceId(ListActivity.this),
							ListActivity.this, e);
				}
			} else {
				// The inbox branch repeats the handling above; the only difference is that a null
				// reply shows no search results rather than no content.
				try {
					if (jsonString == null) {
						contentStatsText.setText(getResources().getString(
								R.string.no_searchContent_available));
					} else {
						if (jsonString.equals("offline")) {
							contentStatsText.setText(getResources().getString(
									R.string.you_are_offline));
						} else if (jsonString.equals("timedout")) {
							contentStatsText.setText(getResources().getString(
									R.string.connection_timeout_exception));
						} else {
							try {
								parsedResponse = new JSONObject(jsonString);
							} catch (Exception e) {
							}
							if (parsedResponse.has("resp")) {
								if (!parsedResponse.optString("resp").equals("0")
										&& !parsedResponse.optString("resp").equals("1")) {
									contentStatsText.setText(getResources().getString(
											R.string.no_searchContent_available));
									showListItems(searchResults, false);
								} else {
									contentStatsText.setText(getResources().getString(
											R.string.server_unreachable));
								}
							} else {
								if (searchResults.size() > 0) {
									if (progressView != null
											&& progressView.getVisibility() == View.VISIBLE)
										progressView.setVisibility(View.GONE);
									if (contentStatsText.getVisibility() == View.VISIBLE
											&& contentStatsText.getText().equals(getResources()
													.getString(R.string.no_searchContent_available)))
										contentStatsText.setVisibility(View.GONE);
									showListItems(searchResults, false);
								}
								Utils.logWithLevel("d", "size of mainVo list",
										"=" + displayedItems.size());
								hasMoreCategory = true;
							}
						}
						if (jsonString.equals("offline")
								|| jsonString.equals("timedout")
								|| (parsedResponse != null && parsedResponse.has("resp"))) {
							ExpandCollapseAnimation slideAnim = new ExpandCollapseAnimation(
									contentStatsText, 1000, 0);
							AppState.getInstance().setLastSearch("");
							slideAnim.setTargetHeight(contentStatsText.getHeight());
							contentStatsText.startAnimation(slideAnim);
							filterText.setVisibility(View.GONE);
							if (progressView != null
									&& progressView.getVisibility() == View.VISIBLE)
								progressView.setVisibility(View.GONE);
						}
						if (searchResults.size() <= categoryBatchCount) {
							if (contentStatsText.getVisibility() == View.VISIBLE
									&& !jsonString.equals("offline")
									&& !jsonString.equals("timedout")
									&& parsedResponse != null
									&& !parsedResponse.has("resp")) {
								ExpandCollapseAnimation slideAnim = new ExpandCollapseAnimation(
										contentStatsText, 500, 1);
								slideAnim.setTargetHeight(contentStatsText.getHeight());
								contentStatsText.startAnimation(slideAnim);
							}
							mainListView.removeFooterView(footerView);
						}
					}
				} catch (Exception e) {
					Utils.reportError(
							9078,
							"Error PostExecute SearchCategoryContentAsync in ListActivity: Community.aspx"
									+ e.toString(),
							AppState.getInstance().getDeviceId(ListActivity.this),
							ListActivity.this, e);
				}
			}

		}
	}

	/**
	 * 
	 * This task is to load more inbox items.
	 * 
	 */
	public class LoadMoreInboxTask extends AsyncTask<String, String, String> {
		/**
		 * Requests the inbox page at inboxStartIndex and appends rows whose inbox_id is not
		 * already shown, up to loadedInboxCount.
		 */
		String response;
		String batchSize;
		String cursor = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// Removing the footer before adding it keeps it attached once, even when an
				// earlier task left it in place.
				mainListView.removeFooterView(footerView);
				mainListView.addFooterView(footerView);
			} catch (Exception e) {
				Utils.logException(e, "LoadMoreInboxItemsTask-pre", "ListActivity");
			}
			// moreInboxItems is cleared on the main thread before doInBackground refills it.
			moreInboxItems.clear();
			hasMoreInbox = false;
		}

		@Override
		protected String doInBackground(String... args) {

			try {

				String channelId = LocalDataStore.getInstance().getChannelId(
						AppState.getInstance().getDeviceId(getApplicationContext()),
						getApplicationContext());
				String currentCursor = cursor;
				batchSize = "10";
				String userId = LocalDataStore.getInstance().getUserId(
						AppState.getInstance().getDeviceId(getApplicationContext()));
				JSONObject userJson = buildInboxRequest(channelId, inboxStartIndex,
						batchSize, userId);
				Utils.logWithLevel("d", "user load more json",
						userJson.toString());
				if (!Utils.isNetworkAvailable(ListActivity.this)) {
					return "offline";
				}
				response = contentService.sendApiRequest(
						userJson.toString(), "ContentInbox.aspx", 276);
				// With no network the task returns offline before any request. A null or timedout
				// reply skips parsing and leaves moreInboxItems empty.
				if (response != null
						&& !response.equalsIgnoreCase("timedout")) {

					parseInboxList(parseBookmarkJson(response));

					if (moreInboxItems.size() < 10) {
						loadedInboxCount = moreInboxItems.size();
					} else
						loadedInboxCount = 10;
				}
			} catch (Exception ex) {
				Utils.logException(ex, "LoadMoreInboxItemsTask-doINBack", "ListActivity");
			}

			return response;
		}

		@Override
		protected void onPostExecute(String response) {

			super.onPostExecute(response);
			try {

				if (response != null
						&& !response.equalsIgnoreCase("timedout")
						&& !response.equalsIgnoreCase("offline")) {
					if (moreInboxItems.size() > 0) {

						// loadedInboxCount was capped at the page size in doInBackground, so the
						// index stays inside moreInboxItems.
						for (int j = 0; j < loadedInboxCount; j++) {
							if (!Utils.containsInboxId(
									displayedItems,
									moreInboxItems.get(j).getInbox_id()))
								displayedItems.add(moreInboxItems.get(j));

						}

					}
					// The clipper banner shows only when webClipperRequired is set and AppState
					// notifications are on.
					if (webClipperRequired) {
						Utils.logWithLevel("d", "is webClipper required", "="
								+ webClipperRequired);
						if (AppState.getInstance().isNotificationsOn())
							webClipperSection.setVisibility(View.VISIBLE);
					} else {
						Utils.logWithLevel("d", "is webClipper required", "="
								+ webClipperRequired);
						webClipperSection.setVisibility(View.GONE);
					}

					Utils.logWithLevel("d", "size of datavao list",
							"=" + displayedItems.size());
				}
				mainListView.removeFooterView(footerView);

			} catch (Exception e) {
				Utils.logException(e, "LoadMoreInboxItemsTask-onPostExec", "ListActivity");
			}

			if (onLoadFailed() != null)
				onLoadFailed().notifyDataSetChanged();
			// Inbox paging stops when the reply has a resp key or brought no rows; otherwise
			// load-more is re-armed.
			if ((response != null && response
					.contains("\"resp\"")) || (moreInboxItems.size() == 0)) {
				hasMoreInbox = false;
			} else {
				hasMoreInbox = true;
			}

		}
	}

	/**
	 * 
	 * This task is to load more bookmarks.
	 * 
	 */
	public class LoadMoreBookmarksTask extends AsyncTask<String, String, String> {
		/**
		 * Fetches the bookmark page after bookmarkCursor and appends rows whose cid is not yet
		 * shown. A usable reply with no rows is returned as empty_list_no_result so onPostExecute
		 * can stop paging.
		 */
		String response;
		boolean hasMore;

		public LoadMoreBookmarksTask(boolean hasMore) {
			this.hasMore = hasMore;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				mainListView.removeFooterView(footerView);
				mainListView.addFooterView(footerView);
			} catch (Exception e) {
				try {
					Utils.logException(e, "LoadMoreBookmarksTask-Pre1", "ListActivity");
				} catch (Exception ex) {
					Utils.logException(ex, "LoadMoreBookmarksTask-Pre2", "ListActivity");
					return;
				}
			}
			try {
				hasMoreBookmarks = false;
			} catch (Exception ex1) {
				Utils.logException(ex1, "LoadMoreBookmarksTask-Pre2", "ListActivity");
			}
		}

		@Override
		protected String doInBackground(String... args) {

			try {

				JSONObject bookmarkJson = new JSONObject();

				bookmarkJson.put("type", "getMyBookmark");
				JSONObject userJson = new JSONObject();
				userJson.put("uid",
						LocalDataStore.getInstance().getUserId(deviceId));
				userJson.put("channel_id", channelId);
				userJson.put("bookmark_count", "10");
				// bookmarkCursor was advanced when the previous page was parsed, so this requests
				// the page after it.
				userJson.put("bookmark_id", bookmarkCursor);
				bookmarkJson.put("data", userJson);
				response = new JsonServices(ListActivity.this).sendApiRequest(bookmarkJson.toString(),
						"contentaction.aspx", 9066);
				if (response != null
						&& !response.equalsIgnoreCase("timedout")
						&& !response.equalsIgnoreCase("wrongsettings")
						&& !response.equalsIgnoreCase("offline")) {

					parseBookmarkList(parseBookmarkJson(response));
					if (bookmarkItems.size() > 0) {
						LinkedList<DataVO> responseBookmarksDataVo = new LinkedList<DataVO>();
						for (int i = 0; i < bookmarkItems.size(); i++) {
							responseBookmarksDataVo.add(bookmarkItems.get(i));
							LocalDataStore.getInstance()
									.saveBookmarked(bookmarkItems.get(i).getCid(), 1);
						}

						if (bookmarkItems.size() < 10) {
							bookmarkBatchCount = bookmarkItems.size();
						} else
							bookmarkBatchCount = 10;
						response.contains("\"resp\"");
						return response;
					}
					return "empty_list_no_result";
				}
			} catch (Exception ex) {
				Utils.logException(ex, "LoadMoreBookmarksTask-doINBack", "ListActivity");
				return null;
			}

			return response;

		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			if (response != null) {
				try {
					if (!response.equalsIgnoreCase("timedout")
							&& !response.equalsIgnoreCase("offline")
							&& bookmarkItems.size() > 0) {
						// bookmarkBatchCount is min(page, 10), so the index never goes past
						// bookmarkItems.
						for (int i = 0; i < bookmarkBatchCount; i++) {
							if (!Utils.containsCid(
									displayedItems,
									bookmarkItems.get(i).getCid()))
								displayedItems.add(bookmarkItems.get(i));
						}
						if (onLoadFailed() != null)
							onLoadFailed().notifyDataSetChanged();
					}
				} catch (Exception e) {
					Utils.reportError(
							9078,
							"Error PostExecute LoadMoreCategoryItemsTask in ListActivity: Community.aspx"
									+ e.toString(),
							AppState.getInstance().getDeviceId(ListActivity.this),
							ListActivity.this, e);
					Utils.logWithLevel("d", "ERROR REMOVING FOOTER VIEW",
							e.toString());
				}
			}

			// Paging stops on a resp reply or the empty marker. The empty marker removes the
			// footer directly, and a resp of 4 removes it through the JSON check. Other resp codes
			// leave it. Parsing the empty marker as JSON throws, which is logged.
			if ((response != null && response
					.contains("\"resp\""))
					|| (response != null && response.equals("empty_list_no_result"))) {
				hasMoreBookmarks = false;
				try {
					if (response.equals("empty_list_no_result")) {
						mainListView.removeFooterView(footerView);
					}
					if (new JSONObject(response).optString("resp").equals("4")) {
						mainListView.removeFooterView(footerView);
						onEmptyPage();
					}
				} catch (Exception ex) {
					Utils.logException(ex, "onPostExecute", "ListActivity");
				}
			} else {
				hasMoreBookmarks = true;
			}
			if (onLoadFailed() != null)
				onLoadFailed().notifyDataSetChanged();
		}
	}

	/**
	 * 
	 * This task is to load more category items.
	 * 
	 */
	public class LoadMoreCategoryTask extends
			AsyncTask<String, String, String> {
		/**
		 * Fetches the category page at startIndex (the number of rows shown when the bottom was
		 * reached) into AppState's content map. It then appends the first categoryBatchCount rows
		 * whose cid is not already shown.
		 */
		String response;
		String startIndex = "";
		boolean hasMore;

		public LoadMoreCategoryTask(boolean hasMore, String startIndex) {
			this.hasMore = hasMore;
			this.startIndex = startIndex;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				if (onLoadFailed() != null)
					onLoadFailed().notifyDataSetChanged();

				try {
					mainListView.removeFooterView(footerView);
					mainListView.addFooterView(footerView);
				} catch (Exception e) {
					Utils.logException(e, "LoadMoreCategoryItemsTask-Pre1", "ListActivity");
				}
				// Clearing the shared map first makes it hold only this page, so the copy loop in
				// onPostExecute starts at index 0 of the new rows. Earlier pages already live in
				// displayedItems.
				AppState.getInstance().getContent().getMap().clear();
				hasMoreCategory = false;
				if (onLoadFailed() != null)
					onLoadFailed().notifyDataSetChanged();
			} catch (Exception ex) {
				Utils.logException(ex, "LoadMoreCategoryItemsTask-Pre2", "ListActivity");
			}

		}

		@Override
		protected String doInBackground(String... args) {

			String start = startIndex;
			try {
				deviceId = AppState.getInstance().getDeviceId(ListActivity.this);
				userId = LocalDataStore.getInstance().getUserId(deviceId);
				String channelId = LocalDataStore.getInstance().getChannelId(
						AppState.getInstance().getDeviceId(getApplicationContext()),
						getApplicationContext());

				JSONObject jsonObj = new JSONObject();
				// searchText follows the live search box text through the TextWatcher; it is
				// sent only while a search is active.
				JSONObject request = buildCategoryRequest(channelId, start,
						"10", userId, searchActive ? searchText : "", categoryId);
				jsonObj.put("type", "shortContentJson");
				jsonObj.put("data", request);

				Utils.logWithLevel("d", "user load more json",
						jsonObj.toString());
				if (!Utils.isNetworkAvailable(ListActivity.this)) {
					return "offline";
				}
				response = contentService.sendApiRequest(
						jsonObj.toString(),
						"GetCategoryContent.aspx",
						276);
				if (response != null
						&& !response.equalsIgnoreCase("timedout")) {
					parseContentJson(parseBookmarkJson(response));
					// categoryBatchCount is min(map size, 10); a last page of 3 rows, for example,
					// gives 3.
					if (AppState.getInstance().getContent().getMap().size() < 10) {
						categoryBatchCount = AppState.getInstance().getContent().getMap().size();
					} else
						categoryBatchCount = 10;
					response.contains("\"resp\"");
				}
			} catch (Exception ex) {
				Utils.logException(ex, "LoadMoreCategoryItemsTask-doInBack", "ListActivity");
				return null;
			}

			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			if (response != null) {
				try {
					if (!response.equalsIgnoreCase("timedout")
							&& !response.equalsIgnoreCase("offline")) {

						if (AppState.getInstance().getContent().getMap().size() > 0) {

							// The index stays inside the map because categoryBatchCount was capped
							// at the map's size.
							for (int k = 0; k < categoryBatchCount; k++) {
								if (!Utils.containsCid(
										displayedItems,
										((DataVO) AppState.getInstance().getContent().getMap().get(k)).getCid()))
									displayedItems.add(AppState.getInstance()
											.getContent().getMap().get(k));

							}
							if (onLoadFailed() != null)
								onLoadFailed().notifyDataSetChanged();
						}
						if (webClipperRequired) {
							Utils.logWithLevel("d", "is webClipper required", "="
									+ webClipperRequired);
							if (AppState.getInstance().isNotificationsOn())
								webClipperSection.setVisibility(View.VISIBLE);
						} else {
							Utils.logWithLevel("d", "is webClipper required", "="
									+ webClipperRequired);
							webClipperSection.setVisibility(View.GONE);
						}

						Utils.logWithLevel("d", "size of datavao list",
								"=" + displayedItems.size());

						Utils.logWithLevel("d", "WORKING WELL TILL HERE", "");
					}
				} catch (Exception e) {
					Utils.logException(e, "LoadMoreTask", "ListActivity");
				}
			}

			// A resp key ends paging. A resp of 4, the code this file uses for an empty page, also
			// removes the footer.
			if (response != null && response.contains("\"resp\"")) {

				hasMoreCategory = false;
				try {
					if (new JSONObject(response).optString("resp").equals("4")) {
						mainListView.removeFooterView(footerView);
						onEmptyPage();
					}
				} catch (Exception ex) {
					Utils.logException(ex, "LoadMoreTask", "ListActivity");
				}
			} else {
				hasMoreCategory = true;
			}
			if (onLoadFailed() != null)
				onLoadFailed().notifyDataSetChanged();
		}

	}

	/**
	 * Hides the top bar while the list is dragged up and shows it again while
	 * it is dragged down.
	 */
	public class ScrollTouchListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
		/**
		 * lastY is -1 between gestures, meaning there is no earlier move to compare with. currentY
		 * holds the latest raw Y.
		 */
		float currentY;
		boolean listScrollable;
		float lastY = -1.0F;
		Context context;
		GestureDetector gestureDetector;
		boolean touchEnabled;

		public ScrollTouchListener(Context context, GestureDetector detector) {
			GestureDetector gestureDetector = detector == null ? new GestureDetector(context, this) : detector;
			this.context = context;
			this.gestureDetector = gestureDetector;
			touchEnabled = true;
		}

		public ScrollTouchListener(Context context) {
			this(context, null);
		}

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				// Finger up ends the gesture and closes both dropdowns, so touching the list
				// dismisses them.
				lastY = -1.0F;
				categoryListView.setVisibility(View.GONE);
				filterListView.setVisibility(View.GONE);
				break;
			case MotionEvent.ACTION_MOVE:
				try {
					ListAdapter adapter = mainListView.getAdapter();
					if (adapter != null) {
						mainListView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
								View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
						// Estimates whether the rows overflow the list: the height measured with
						// unspecified specs, times the row count, plus the dividers, against the
						// list's current height. The bar is hidden or shown only when this is
						// true.
						listScrollable = mainListView.getMeasuredHeight() * adapter.getCount()
								+ adapter.getCount() * mainListView.getDividerHeight()
								> mainListView.getHeight();
						currentY = event.getRawY();
						if (lastY != -1.0F && listScrollable) {
							// A move of more than 3 px upward hides the top bar, and the keyboard
							// too if search is open. A move of more than 3 px downward shows it
							// again. Example: lastY 500 to 490 hides, 500 to 504 shows, and 500 to
							// 498 does nothing.
							if (lastY > currentY + 3.0F) {
								if (topBar.getVisibility() != View.GONE) {
									topBar.setVisibility(View.GONE);
									topBar.setAnimation(AnimationUtils.loadAnimation(ListActivity.this,
											R.anim.slide_bottom_to_top));
									if (searchLayout.getVisibility() == View.VISIBLE) {
										checkStoragePermission();
									}
								}
							} else if (lastY + 3.0F < currentY && topBar.getVisibility() != View.VISIBLE) {
								topBar.setVisibility(View.VISIBLE);
								topBar.setAnimation(AnimationUtils.loadAnimation(ListActivity.this,
										R.anim.slide_top_to_bottom));
							}
						}
					}
					// currentY is refreshed only when an adapter is set. Without one, lastY keeps
					// its earlier value.
					lastY = currentY;
					break;
				} catch (Exception e) {
					lastY = currentY;
					break;
				}
			default:
				break;
			}
			return false;
		}

		@Override
		public boolean onFling(MotionEvent event, MotionEvent event1, float velocityX, float velocityY) {
			return super.onFling(event, event1, velocityX, velocityY);
		}

		@Override
		public void onShowPress(MotionEvent event) {
			super.onShowPress(event);
		}

		@Override
		public boolean onScroll(MotionEvent event, MotionEvent event1, float distanceX, float distanceY) {
			Utils.logWithLevel("d", "on scroll", "gesture detector");
			return false;
		}
	}

	/**
	 * This Task fetches the inbox contents and updates the list.
	 */
	public class GetInboxContentTask extends
			AsyncTask<String, String, String> {
		/**
		 * Fetches the inbox page at inboxStartIndex, stores it and rebuilds displayedItems from
		 * it. It shows a spinner when no cached rows are shown, and an error banner when nothing
		 * could be shown at all.
		 */
		String response;
		String batchSize = "10";
		GifImageView progressView = (GifImageView) findViewById(R.id.thumbnailprogress);

		private GetInboxContentTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {

				// With an empty cached inbox, the spinner is shown. With cached rows on screen,
				// the current adapter is refreshed, or built over displayedItems when none exists
				// yet.
				if (((inboxItems != null) && (inboxItems.size() == 0))
						|| (inboxItems.isEmpty())) {
					try {
						progressView.setVisibility(View.VISIBLE);
					} catch (Exception e) {
						progressView.setVisibility(View.VISIBLE);
					}
				} else if (inboxItems != null && inboxItems.size() > 0
						&& displayedItems.size() > 0) {
					if (onLoadFailed() != null)
						onLoadFailed().notifyDataSetChanged();
					else {
						setListAdapter(new FeedListAdapter(
								ListActivity.this, ListActivity.this, 0,
								displayedItems, applicationVO));
						mainListView.setAdapter(onLoadFailed());
					}
				}

			} catch (Exception e) {
				Utils.logException(e, "GetInboxContent-PreExec", "ListActivity");
			}
		}

		@Override
		protected String doInBackground(String... args) {

			try {

				String channelId = LocalDataStore.getInstance().getChannelId(
						AppState.getInstance().getDeviceId(getApplicationContext()),
						getApplicationContext());

				batchSize = "10";
				String userId = LocalDataStore.getInstance().getUserId(
						AppState.getInstance().getDeviceId(getApplicationContext()));
				searchText = "";
				JSONObject userJson = buildInboxRequest(channelId, inboxStartIndex,
						batchSize, userId);
				Utils.logWithLevel("d", "user json", userJson.toString());

				if (!Utils.isNetworkAvailable(ListActivity.this)) {
					return "offline";
				}
				response = contentService.sendApiRequest(
						userJson.toString(), "ContentInbox.aspx", 276);
				if (response != null
						&& !response.equalsIgnoreCase("timedout")) {
					// inboxItems is reloaded from the cache before the reply is saved, so it holds
					// the previous page. onPostExecute uses it only to decide whether the empty
					// banner appears.
					if (inboxItems != null && inboxItems.size() > 0)
						inboxItems.clear();
					inboxItems = LocalDataStore.getInstance().getInboxList();

					// saveInboxJson fills moreInboxItems and replaces the cache. onPostExecute
					// calls it again with the same reply before rebuilding the rows.
					saveInboxJson(response);
				}
			} catch (JSONException ex) {
				Utils.logException(ex, "GetInboxContent-doInBack-JSONEx", "ListActivity");
			} catch (Exception ex) {
				Utils.logException(ex, "GetInboxContent-doInBack-Ex", "ListActivity");
			}

			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			String errorResponse = "";
			try {

				if (response != null
						&& !response.equalsIgnoreCase("timedout")
						&& !response.equalsIgnoreCase("offline")) {
					saveInboxJson(response);
					displayedItems.clear();
					// displayedItems is rebuilt from the first loadedInboxCount rows of
					// moreInboxItems, skipping repeated inbox_ids.
					for (int j = 0; j < loadedInboxCount; j++) {
						if (!Utils.containsInboxId(
								displayedItems,
								moreInboxItems.get(j).getInbox_id()))
							displayedItems.add(moreInboxItems.get(j));

					}

					if (displayedItems.size() > 0) {

						setListAdapter(new FeedListAdapter(ListActivity.this,
								ListActivity.this, 0, displayedItems, applicationVO));

						if (onLoadFailed() != null) {
							onLoadFailed().notifyDataSetChanged();
							mainListView.setAdapter(onLoadFailed());
						} else
							mainListView.setAdapter(onLoadFailed());

						// onLoadStarted refreshes the menus and the backup snapshot with the new
						// rows.
						onLoadStarted();
					}
					// Pending inbox notifications are cleared once a usable reply arrives, even
					// one with no rows.
					LocalDataStore.getInstance().clearPendingInboxNotifications2();

					if (onLoadFailed() != null
							&& newContentSection.getVisibility() != View.VISIBLE) {
						onLoadFailed().notifyDataSetChanged();
					}

					try {
						JSONObject parsedResponse = new JSONObject(response);

						// Banner text: resp 4 gives no content, resp 0 or 1 gives server
						// unreachable, and other codes give an empty text, which becomes server
						// unreachable below. A reply without resp also gives no content. The
						// banner appears only when both inbox lists are empty.
						if (parsedResponse.has("resp")) {
							String errorResp = parsedResponse.optString("resp");
							if (!errorResp.equals("0") && !errorResp.equals("1")) {
								errorResponse = errorResp.equals("4")
										? getResources().getString(R.string.no_content) : "";
							} else {
								errorResponse = getResources().getString(
										R.string.server_unreachable);
							}
						} else
							errorResponse = getResources().getString(
									R.string.no_content);

					} catch (Exception e) {
						Utils.logException(e, "GetInboxContent-PostExec", "ListActivity");
					}
				} else if (response.equalsIgnoreCase("offline")) {
					// A null reply throws at this check and goes straight to the catch, so no
					// banner is set up.
					errorResponse = getResources()
							.getString(R.string.you_are_offline);
				} else if (response.equalsIgnoreCase("timedout")) {
					errorResponse = getResources()
							.getString(R.string.connection_timeout_exception);
				}
				// The banner shows only when this task's spinner was visible (the inbox started
				// empty) and both row lists are still empty.
				if (progressView != null
						&& progressView.getVisibility() == View.VISIBLE) {
					progressView.setVisibility(View.GONE);

					if ((inboxItems.size() == 0) && (moreInboxItems.size() == 0)) {
						String noResponse = errorResponse.equalsIgnoreCase("") ? getResources()
								.getString(R.string.server_unreachable) : errorResponse;
						contentStatsText.setText(noResponse);

						ExpandCollapseAnimation slideAnim = new ExpandCollapseAnimation(
								contentStatsText, 1000, 0);
						slideAnim
								.setTargetHeight(contentStatsText.getHeight());
						contentStatsText.startAnimation(slideAnim);
					}
				}
			} catch (Exception e) {
				Utils.logException(e, "GetInboxContent-PostExec1", "ListActivity");
			}
			// Load-more is re-armed and the pull-to-refresh spinner is stopped regardless of
			// outcome.
			hasMoreInbox = true;
			try {
				if (onLoadFailed() != null)
					onLoadFailed().notifyDataSetChanged();
				swipeContainer.setRefreshing(false);
			} catch (Exception ex) {
				Utils.logException(ex, "GetInboxContent-PostExec2", "ListActivity");
			}
		}
	}

	/**
	 * Fetches the contents of the current category.
	 */
	private class GetLibraryTask extends AsyncTask<String, String, String> {
		/**
		 * Fetches the first page (start 0, size 10) of categoryId into AppState's content map and
		 * merges it with the cached rows through mergeCategoryItems. The rows are then appended
		 * when nothing was cached, added on top with a banner when newer rows arrived, or replaced
		 * when the merge reported -1 or -2.
		 */
		GifImageView progressView;

		private GetLibraryTask() {
			// The constructor runs on the caller's thread, so totalResultCount is reset before
			// onPreExecute runs.
			totalResultCount = -1;
			progressView = (GifImageView) findViewById(R.id.thumbnailprogress);
		}

		@Override
		protected void onPreExecute() {
			try {
				// A category picked from the menu always shows the spinner. Otherwise the spinner
				// shows only when the list is empty.
				if (categoryChangedByUser)
					progressView.setVisibility(View.VISIBLE);

				if (displayedItems.size() != 0 && !displayedItems.isEmpty()) {
					if (cachedItems.size() > 0 && displayedItems.size() > 0) {
						setListAdapter(new FeedListAdapter(ListActivity.this,
								ListActivity.this, 0, displayedItems, applicationVO));
						mainListView.setAdapter(onLoadFailed());
					}
				} else {
					progressView.setVisibility(View.VISIBLE);
				}
				loadingAllowed = false;
			} catch (Exception ex) {
				Utils.reportError(
						9078,
						"Error onPreExecute GetLibraryTask in ListActivity: GetCategoryContent.aspx"
								+ ex.toString(),
						AppState.getInstance().getDeviceId(ListActivity.this),
						ListActivity.this, ex);
			}

		}

		@Override
		protected String doInBackground(String... urls) {
			String response = null;
			String request;
			try {
				deviceId = AppState.getInstance().getDeviceId(
						ListActivity.this);
				userId = LocalDataStore.getInstance().getUserId(deviceId);
				String channelId = LocalDataStore.getInstance().getChannelId(
						AppState.getInstance().getDeviceId(getApplicationContext()),
						getApplicationContext());

				JSONObject shortContentJson = new JSONObject();
				// Always asks for start index 0, 10 rows and the current categoryId, with the
				// second task argument as search text. buildCategoryRequest adds the active
				// filter.
				JSONObject userJson = buildCategoryRequest(channelId,
						"0", "10", userId,
						urls[1], categoryId);

				shortContentJson.put("type", "shortContentJson");
				shortContentJson.put("data", userJson);
				Utils.logWithLevel("d", "user load more json",
						shortContentJson.toString());
				request = shortContentJson.toString();

			} catch (JSONException ex) {
				Utils.logException(ex, "", "");
				request = null;
			}

			if (request != null) {
				try {
					if (Utils.isNetworkAvailable(ListActivity.this)) {

						response = contentService.sendApiRequest(
								request, "GetCategoryContent.aspx", 276);

						// A timedout reply is passed on unchanged for onPostExecute to show.
						// Offline is set, without any request, when there is no network.
						if (response != null
								&& !response.equalsIgnoreCase("timedout")) {
							JSONObject jsonObj = new JSONObject(response);
							try {
								totalResultCount = Integer.parseInt(jsonObj.optString("total_result_count"));
							} catch (NumberFormatException ex) {
							}

							if (jsonObj.has("module_content")) {
								JSONArray dataArray = jsonObj
										.optJSONArray("module_content");
								if (dataArray != null) {
									// cachedItems is cleared before the page is checked for rows.
									// With an empty page it stays empty, and the reply becomes
									// {"resp":"4"}.
									if (cachedItems.size() > 0) {
										cachedItems.clear();
									}

									if (dataArray.length() <= 0) {
										totalResultCount = -1;
										response = "{\"resp\":\"4\"}";
									} else {
										// Reloaded from the cache just before the merge, so
										// mergeCategoryItems compares against the stored rows.
										cachedItems = LocalDataStore
												.getInstance().getCachedCategoryList(
														categoryId);
										contentService
												.parseDataArray(
														AppState.getInstance().getContent().getMap(),
														dataArray,
														ListActivity.this,
														true,
														false, true, categoryId,
														jsonObj.optString("total_result_count"));
										// A cid that is not an integer throws
										// NumberFormatException here. The catch below reports it
										// and the task returns null.
										mergeCategoryItems("10", response);
									}
								}
							}
						}
					} else {
						response = "offline";
					}
				} catch (Exception ex) {
					Utils.reportError(
							9078,
							"Error GetLibraryTask in ListActivity: GetCategoryContent.aspx"
									+ ex.toString(),
							AppState.getInstance().getDeviceId(ListActivity.this),
							ListActivity.this, ex);
					Utils.logException(ex, "", "");
					return null;
				}
			}

			return response;

		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			try {

				// newContentCount is rebuilt for each reply.
				newContentCount = 0;
				if ((progressView != null)
						&& (progressView.getVisibility() == View.VISIBLE)) {
					progressView.setVisibility(View.GONE);
				}

				if (response != null) {
					if (response.equalsIgnoreCase("timedout")
							|| response.equalsIgnoreCase("offline")) {

						if (response.equalsIgnoreCase("offline"))
							contentStatsText.setText(getResources()
									.getString(R.string.you_are_offline));
						else if (response.equalsIgnoreCase("timedout"))
							contentStatsText.setText(getResources()
									.getString(R.string.connection_timeout_exception));
						if (contentStatsText.getVisibility() != View.VISIBLE) {

							ExpandCollapseAnimation slideAnim = new ExpandCollapseAnimation(
									contentStatsText, 1000, 0);
							slideAnim.setTargetHeight(contentStatsText
									.getHeight());
							if (!contentStatsText.getText().toString().equals("")) {
								contentStatsText.startAnimation(slideAnim);
							}
						}
					}

					// Nothing cached: append up to categoryBatchCount new rows. The k < size check
					// keeps the loop inside the map when the batch count is larger than this page.
					if (cachedItems.size() == 0) {

						for (int k = 0; k < categoryBatchCount; k++) {
							if ((k < AppState.getInstance().getContent().getMap().size())
									&& !Utils.containsCid(
											displayedItems,
											((DataVO) AppState.getInstance().getContent().getMap().get(k)).getCid()))
								displayedItems.add(AppState.getInstance()
										.getContent().getMap().get(k));

						}

						if (displayedItems.size() > 0) {

							setListAdapter(new FeedListAdapter(
									ListActivity.this, ListActivity.this, 0,
									displayedItems, applicationVO));
							mainListView.setAdapter(onLoadFailed());
						}
					} else if (newContentDelta > 0) {
						// Collects the leading fetched rows up to the first one already shown;
						// these are the new rows. Example: with shown rows starting at cid 115 and
						// a page of 120, 119, 118, 117, 116, 115, the loop finds five new rows and
						// newContentCount becomes 5.
						LinkedList<DataVO> tempList = new LinkedList<DataVO>();
						for (int item = 0; item < AppState.getInstance()
								.getContent().getMap().size()
								&& !Utils.containsCid(
										displayedItems,
										((DataVO) AppState.getInstance().getContent().getMap().get(item)).getCid()); item++) {
							tempList.add(AppState.getInstance().getContent()
									.getMap().get(item));
							newContentCount++;
						}
						// mergeItems gets the whole page and the new rows. addToTop then inserts
						// the new rows from last to first, so they end up in page order at the
						// top.
						onLoadFailed().mergeItems(
								AppState.getInstance().getContent().getMap(),
								tempList);
						// A count of 10 or more is reset to 0 before the label is chosen. No label
						// branch then matches, and the scroll correction below is skipped.
						if (newContentCount >= 10) {
							newContentCount = 0;
						}

						for (int index = tempList.size() - 1; index >= 0; index--) {
							onLoadFailed().addToTop(tempList.get(index));
						}
						// For example, a count of 1 uses the singular text and 2 to 9 the plural
						// text.
						if (newContentCount == 1) {
							newContentText.setText(newContentCount
									+ getResources().getString(
											R.string.ListActivity_new_content));
						} else if (newContentCount > 1 && newContentCount < 10) {
							newContentText.setText(newContentCount
									+ getResources().getString(
											R.string.ListActivity_new_contents));
						} else if (newContentCount >= 10) {
							newContentText.setText((newContentCount - 1) + "+"
									+ getResources().getString(
											R.string.ListActivity_new_contents));
						}
						newContentSection.setVisibility(View.VISIBLE);
						newContentSection.startAnimation(AnimationUtils
								.loadAnimation(ListActivity.this, R.anim.zoom_in));
					}
					// -2 rebuilds the list from the page, and -1 replaces rows at the same
					// positions one by one. An index past the end of displayedItems makes remove
					// throw; that row is logged and skipped.
					if (newContentDelta < 0) {
						if (newContentDelta == -2) {
							displayedItems.clear();
						}
						for (int k = 0; k < AppState.getInstance().getContent()
								.getMap().size(); k++) {

							try {
								if (newContentDelta == -1)
									displayedItems.remove(k);
								displayedItems.add(k, AppState.getInstance()
										.getContent().getMap().get(k));
							} catch (IndexOutOfBoundsException ex) {
								Utils.logException(ex, "onPostExecute", "ListActivity");
							}
						}

					}
					// Category load-more is re-armed after every non-null reply.
					hasMoreCategory = true;

					// Example: total_result_count 7 with a batch of 7 removes the footer, since
					// the whole category is on screen, and the stats banner collapses.
					if ((totalResultCount != -1)
							&& (totalResultCount <= categoryBatchCount)) {
						mainListView.removeFooterView(footerView);
						if (contentStatsText.getVisibility() == View.VISIBLE) {
							ExpandCollapseAnimation slideAnim = new ExpandCollapseAnimation(
									contentStatsText, 500, 1);
							slideAnim.setTargetHeight(contentStatsText
									.getHeight());
							contentStatsText.startAnimation(slideAnim);
						}
					} else if (!response.equalsIgnoreCase("timedout")
							&& !response.equalsIgnoreCase("offline")
							&& (totalResultCount == -1)) {
						// With no total, a resp of 4 clears the category cache, the shared map and
						// the shown rows and reports no content. Other resp codes, or text that is
						// not JSON, report server unreachable. The banner slides in only when it
						// has text.
						try {
							JSONObject parsedResponse = new JSONObject(
									response);
							if (parsedResponse.has("resp")) {
								if (parsedResponse.optString("resp").equals("4")) {
									contentStatsText.setText(getResources().getString(
											R.string.no_content));
									LocalDataStore.getInstance()
											.clearCacheByCategory(categoryId);
									AppState.getInstance().getContent().getMap()
											.clear();
									cachedItems.clear();
									displayedItems.clear();
								} else {
									contentStatsText.setText(getResources().getString(
											R.string.server_unreachable));
								}
							}
						} catch (Exception ex) {
							contentStatsText
									.setText(getResources()
											.getString(
													R.string.server_unreachable));
						}
						if (contentStatsText.getVisibility() != View.VISIBLE) {
							ExpandCollapseAnimation slideAnim = new ExpandCollapseAnimation(
									contentStatsText, 700, 0);
							slideAnim.setTargetHeight(contentStatsText
									.getHeight());
							if (!contentStatsText.getText().toString().equals("")) {
								contentStatsText.startAnimation(slideAnim);
							}
						}
					} else if (!response.equalsIgnoreCase("offline")
							&& !response.equals("timedout")
							&& contentStatsText.getVisibility() == View.VISIBLE) {
						ExpandCollapseAnimation slideAnim = new ExpandCollapseAnimation(
								contentStatsText, 500, 1);
						slideAnim.setTargetHeight(contentStatsText.getHeight());
						contentStatsText.startAnimation(slideAnim);
					}

					if (onLoadFailed() != null) {
						onLoadFailed().notifyDataSetChanged();
					}

					// keeps the visible items in place after new items were added on top
					if (newContentCount > 0) {
						// Example: first visible row 0 with 5 new rows on top selects row 5, so
						// the row that was at the top stays in place. This is skipped when that
						// index is past the end.
						int currentDisplayedTopVisibleItemIndex = mainListView
								.getFirstVisiblePosition() + newContentCount;
						if (currentDisplayedTopVisibleItemIndex < onLoadFailed()
								.getCount()) {
							mainListView.setSelectionFromTop(
									currentDisplayedTopVisibleItemIndex, 0);
						}

					}
				} else {
					// A null reply, from a parse failure or an exception in doInBackground, shows
					// server unreachable.
					contentStatsText.setText(getResources().getString(
							R.string.server_unreachable));
					if (contentStatsText.getVisibility() != View.VISIBLE) {
						ExpandCollapseAnimation slideAnim = new ExpandCollapseAnimation(
								contentStatsText, 1000, 0);
						slideAnim
								.setTargetHeight(contentStatsText.getHeight());
						contentStatsText.startAnimation(slideAnim);
					}
				}

			} catch (Exception ex) {
				if (onLoadFailed() != null)
					onLoadFailed().notifyDataSetChanged();
				Utils.reportError(
						9078,
						"Error PostExecute GetLibraryTask in ListActivity: GetCategoryContent.aspx"
								+ ex.toString(),
						AppState.getInstance().getDeviceId(ListActivity.this),
						ListActivity.this, ex);
				Utils.logException(ex, "", "");
			}
			try {
				swipeContainer.setRefreshing(false);
			} catch (Exception ex) {
			}
			// Runs on every outcome, so category load-more is unblocked and the menus and snapshot
			// follow the new rows even after an error.
			loadingAllowed = true;
			onLoadStarted();

		}

		@Override
		protected void onCancelled() {
		}

	}

	/**
	 * Rows of the category dropdown. Choosing a category other than the title shown clears the
	 * shown rows and the shared content map, then relaunches this activity with the new name, id
	 * and topbarCategoryChange set. While AppState is refreshing, only the knowledge base entry
	 * reacts: it reloads the cached content and opens the home screen. Every tap closes the menu.
	 */
	private class CategoryMenuAdapter extends BaseAdapter {

		LayoutInflater inflater = LayoutInflater.from(ListActivity.this);

		ArrayList<CategoryVO> filterTypes = new ArrayList<CategoryVO>();

		public CategoryMenuAdapter(ArrayList<CategoryVO> categoryVoList) {
			this.filterTypes = categoryVoList;
		}

		@Override
		public int getCount() {
			return filterTypes.size();
		}

		@Override
		public Object getItem(int position) {

			return filterTypes.get(position);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final CategoryVO category = (CategoryVO) getItem(position);
			// Rows are inflated fresh on every call; convertView is not reused.
			View view = inflater.inflate(R.layout.sliding_menu_item, null);

			TextView menuTtitle = (TextView) view
					.findViewById(R.id.menu_description);

			ImageThumbLayout menuIcon = (ImageThumbLayout) view
					.findViewById(R.id.imageicon);
			// The icon takes AppState.getCurrentPage() as both width and height.
			menuIcon.getLayoutParams().width = AppState.getInstance()
					.getCurrentPage();
			menuIcon.getLayoutParams().height = AppState.getInstance()
					.getCurrentPage();
			menuTtitle.setTypeface(robotoLight);
			menuTtitle.setText(category.getName());
			ClickBinder.bind(view, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					categoryChangedByUser = true;
					if (AppState.getInstance().isRefreshing()) {
						if (category
								.getName()
								.equals(getResources().getString(
										R.string.knowledge_base))) {
							AppState.getInstance().setRefreshing(false);

							AppState.getInstance().setContent(
									contentService
											.getCachedContent(ListActivity.this));

							AppState.getInstance().setShareUrl("");
							AppState.getInstance().setPendingAccess(
									LocalDataStore.getInstance()
											.getPendingAccess());

							Intent favIntent = new Intent(
									ListActivity.this,
									HomePackageActivity.class);

							Utils.startActivitySafely(
									ListActivity.this, favIntent,
									true);

						}
					} else if (!category
							.getName()
							.equalsIgnoreCase(
									categoryNameText.getText()
											.toString())) {
						cachedItems.clear();
						AppState.getInstance().getContent().getMap()
								.clear();
						displayedItems.clear();
						mainListView.setAdapter(null);

						AppState.getInstance().setShareUrl(
								category.getName());
						Intent intent = new Intent(ListActivity.this,
								ListActivity.class);
						intent.putExtra("categoryname",
								Utils.decodeUnicodeEscapes(category
										.getName()));
						intent.putExtra("categoryid",
								category.getCategoryId());
						intent.putExtra("topbarCategoryChange", true);
						intent.putExtra("categorydesc",
								Utils.decodeUnicodeEscapes(category
										.getDescription()));

						// A category flagged new, or as having new content, is marked seen and
						// written back into the stored metadata at the same index. The metadata is
						// then saved, so the flags stay cleared on later launches.
						if (category.isNewCategory()
								|| category.isNewCatContent()) {
							category.setNewCategory(false);
							category.setNewCatContent(false);
							category.setSeen(true);
							ArrayList<CategoryVO> catVoArray = LocalDataStore
									.getInstance().getMetaData()
									.getCategoryarray();
							int index = Utils.indexOfCategory(
									catVoArray, category);

							if (index != -1) {
								catVoArray.remove(index);
								catVoArray.add(index, category);
								AppState.getInstance().getMeta()
										.setCategoryarray(catVoArray);
								LocalDataStore.getInstance()
										.saveMetaData(AppState.getInstance()
												.getMeta());
							}

						}
						// Reports the category access in the background before the new screen
						// starts.
						Utils.postDataInBackground(
								ListActivity.this,
								"categoryAccessed",
								"",
								"GetCategoryContent.aspx",
								9078,
								category.getCategoryId(), "0");
						Utils.startActivitySafely(ListActivity.this,
								intent, false);
					}
					categoryListView.setAnimation(AnimationUtils
							.loadAnimation(ListActivity.this,
									R.anim.slide_bottom_to_top));
					categoryListView.setVisibility(View.GONE);

				}

			});

			return view;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

	}

	/**
	 *
	 * This Method To load The Filter Menu Adapter.
	 *
	 */

	private class FilterMenuAdapter extends BaseAdapter {

		/**
		 * Rows of the filter dropdown, built from fillFilterTypes; the active filter (AppState's
		 * last search) is drawn in red. A tap stores the code as the last search, clears
		 * filterResults, starts FilteredContentTask and closes the menu.
		 */
		LayoutInflater inflater = LayoutInflater.from(ListActivity.this);

		ArrayList<String> filterTypes = new ArrayList<String>();

		public FilterMenuAdapter() {

			fillFilterTypes(filterTypes);

		}

		@Override
		public int getCount() {
			return filterTypes.size();
		}

		@Override
		public Object getItem(int position) {

			return filterTypes.get(position);
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			final String type = (String) getItem(position);

			View view = inflater.inflate(R.layout.sliding_menu_item, null);

			TextView menuTtitle = (TextView) view
					.findViewById(R.id.menu_description);

			ImageView menuIcon = (ImageView) view
					.findViewById(R.id.menu_icon);
			menuIcon.getLayoutParams().width = AppState.getInstance()
					.getCurrentPage();
			menuIcon.getLayoutParams().height = AppState.getInstance()
					.getCurrentPage();
			menuTtitle.setTypeface(robotoLight);
			if (type.equalsIgnoreCase("v")) {
				menuTtitle.setText(getResources().getString(R.string.video));
			} else if (type.equalsIgnoreCase("audio")) {
				menuTtitle.setText(getResources().getString(R.string.audio));
			} else if (type.equalsIgnoreCase("p")) {
				menuTtitle.setText(getResources().getString(
						R.string.presentation));
			} else if (type.equalsIgnoreCase("pdf")) {
				menuTtitle.setText(getResources().getString(R.string.pdf));
			} else if (type.equalsIgnoreCase("q")) {
				menuTtitle.setText(getResources().getString(R.string.quiz));
			} else if (type.equalsIgnoreCase("s")) {
				menuTtitle
						.setText(getResources().getString(R.string.survey));
			} else if (type.equalsIgnoreCase("embed")) {
				menuTtitle.setText(getResources().getString(R.string.embed));
			} else if (type.equalsIgnoreCase("n")) {
				menuTtitle.setText(getResources().getString(R.string.article));
			} else if (type.equalsIgnoreCase("article")) {
				menuTtitle.setText(getResources().getString(R.string.url));
			} else if (type.equalsIgnoreCase("ig")) {
				menuTtitle.setText(getResources().getString(
						R.string.image_gallery));
			} else if (type.equalsIgnoreCase("text")) {
				menuTtitle.setText(getResources().getString(R.string.message));
			} else if (type.equalsIgnoreCase("bookmarked")) {
				menuTtitle.setText(getResources().getString(
						R.string.bookmarked));
			} else if (type.equalsIgnoreCase("seen")) {
				menuTtitle.setText(getResources().getString(R.string.seen));
			} else if (type.equalsIgnoreCase("unseen")) {
				menuTtitle.setText(getResources().getString(R.string.unseen));
			} else if (type.equalsIgnoreCase("synchronised")) {
				menuTtitle.setText(getResources().getString(
						R.string.synchronizedd));
			} else if (type.equalsIgnoreCase("form")) {
				menuTtitle.setText(getResources().getString(
						R.string.enquiry_form));
			}
			// the active filter is shown in red
			if (type.equalsIgnoreCase(AppState.getInstance().getLastSearch())) {
				menuTtitle.setTextColor(Color.RED);
			} else {
				menuTtitle.setTextColor(Color.BLACK);
			}
			ClickBinder.bind(view, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					TextView tv = (TextView) v
							.findViewById(R.id.menu_description);
					// The tapped row turns red at once. notifyDataSetChanged redraws the other
					// rows, turning the previous choice black.
					tv.setTextColor(Color.RED);
					FilterMenuAdapter.this.notifyDataSetChanged();
					AppState.getInstance().setLastSearch(type);
					filterResults.clear();
					new FilteredContentTask(ListActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
					filterListView.setAnimation(AnimationUtils
							.loadAnimation(ListActivity.this,
									R.anim.slide_bottom_to_top));
					filterListView.setVisibility(View.GONE);

				}
			});
			return view;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

	}

	/**
	 * Applies broadcast outcomes to the adapter rows, moving to the main thread before touching
	 * them. Branches read the row index from the nested bundle under itemPosition, and an index of
	 * -1 skips the bookmark updates. Exceptions, such as a missing bundle or adapter, are logged.
	 */
	private class ActionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {

				intent.getAction().equals("action_update_likes_views");
				if (intent.getAction().equals("action_update_likes_views_on_list")) {
					uiHandler.post(new Runnable() {

						@Override
						public void run() {
							onLoadFailed().notifyDataSetChanged();
						}
					});
				}
				if (intent.getAction().equals("Refresh_Update_Also_Seen_Count")) {
					Bundle bundle = intent.getExtras().getBundle("bundle");
					final int itemPosition = bundle.getInt("itemPosition");
					final boolean addMeToList = bundle.getBoolean("addMeToList");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							onLoadFailed().updateReshareCount(itemPosition, addMeToList);
						}
					});
				}
				// Success dismisses the confirmation dialog first, then removes the row at
				// itemPosition.
				if (intent.getAction().equals("action_delete_feed_success")) {
					confirmDialog.dismiss();
					final int itemPosition = intent.getExtras().getBundle("bundle")
							.getInt("itemPosition");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							onLoadFailed().removeItem(itemPosition);
						}
					});
				}

				// Failure shows its toast only while the dialog is still showing, so a failure
				// arriving after the dialog closed shows nothing.
				if (intent.getAction().equals("action_delete_feed_failed")) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (confirmDialog.isShowing()) {
								confirmDialog.dismiss();
								Toast.makeText(
										ListActivity.this,
										getResources()
												.getString(
														R.string.problem_occured_action_not_completed),
										Toast.LENGTH_SHORT).show();
							}

						}
					});
				}

				if (intent.getAction().equals("load_specific_cid")) {
					intent.getExtras().getBundle("bundle")
							.getInt("itemPosition");
				}

				// Closes this screen when the app-wide close action arrives.
				if (intent.getAction().equals("finish_all_activities_close_app")) {
					finish();
				}
				// A failed bookmark change flips the row's bookmark state back through
				// toggleBookmark.
				if (intent.getAction().equals("action_bookmark_unsuccessful")) {
					final int itemPosition = intent.getExtras().getBundle("bundle")
							.getInt("itemPosition");
					if (itemPosition != -1)
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								onLoadFailed().toggleBookmark(itemPosition);
							}
						});
				}

				// A successful bookmark change removes the row through removeBookmarkItem.
				if (intent.getAction().equals("action_bookmark_successful")) {
					final int itemPosition = intent.getExtras().getBundle("bundle")
							.getInt("itemPosition");
					if (itemPosition != -1)
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								onLoadFailed().removeBookmarkItem(itemPosition);
							}
						});
				}

			} catch (Exception e) {
				Utils.logException(e, "onReceive", "ListActivity");
			}
		}
	}

}
