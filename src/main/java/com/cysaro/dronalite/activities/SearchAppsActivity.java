/*
 * Lets the user search the app's categories and actions through one text box. onCreate inflates
 * the root view, attaches a keyboard listener and builds the views. It then reads stored meta data
 * on a worker thread and returns to the UI thread to call loadCategories. loadCategories merges
 * categories and actions into one list sorted by display index, gives it to a CategoryListAdapter,
 * enables the box and applies any query passed in the intent. Each edit lowercases the text and
 * hands it to adapter.filter. updateEmptyState swaps the list for a no-result message when a
 * filtered list is empty.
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
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.AppUiUtils;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.CategoryVO;
import com.icicipru.iSmartQuotes.R;

import app.adapters.CategoryListAdapter;
import app.db.LocalDataStore;
import app.helpers.ClickBinder;

import java.util.ArrayList;
import java.util.Locale;

public class SearchAppsActivity extends AbstractAppPauseActivity implements OnClickListener {
	
	/** The search text. */
	private EditText searchText;

	/** The category list. */
	private ListView categoryList;

	/** The top bar. */
	private RelativeLayout topBar;

	/** The back section. */
	private RelativeLayout backSection;

	/** The close search section. */
	private RelativeLayout closeSearchSection;

	/** The app vo. */
	private AppVO appVO;

	/** The thin and medium typefaces. */
	private Typeface thinTypeface, mediumTypeface;

	/** The category list adapter. */
	CategoryListAdapter adapter;

	/** The shared prefs. */
	SharedPreferences prefs;

	/** The back icon. */
	private ImageView backIcon;
	
	/**
	 * Shown by updateEmptyState in place of the list when a filtered list is empty.
	 */
	private TextView noResultText;
	
	/** The close receiver. */
	private FinishReceiver closeReceiver;
	
	/**
	 * Kept because setupKeyboardListener measures it, so it must be assigned before that call.
	 */
	View rootView;
	
	ProgressBar progressBar;
	
	/**
	 * Rebuilt from Utils.metaInfo on each loadCategories call.
	 */
	ArrayList<CategoryVO> categories;
	
	/**
	 * Sizes of the category and action arrays. When both are zero, the adapter receives an empty
	 * list.
	 */
	int categoryCount,actionCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout is inflated by hand so the root view reference exists for the keyboard
		// listener.
		LayoutInflater inflator = LayoutInflater.from(this);

        // Inflate your layout view
        rootView = inflator.inflate(R.layout.activity_search_apps, null, false);

        // Set this inflated view as the content view
        setContentView(rootView);

        setupKeyboardListener();
		appVO = AppState.getInstance().getMeta().getApplicationVO();
		initViews();
		// The meta-data read runs off the UI thread and stores its result in the static
		// Utils.metaInfo. loadCategories is posted back because it touches views; until then the
		// search box stays disabled and the progress bar stays visible.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Utils.metaInfo = LocalDataStore.getInstance().getMetaData();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadCategories();
					}
				});
			}
		}).start();
        AppUiUtils.applyStatusBarColor(this);
		boolean isTab = getResources().getBoolean(R.bool.isTablet);
		if (!isTab) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

	}

	/**
	 * initializes the views of the ui.
	 */
	private void initViews() {
		progressBar=(ProgressBar)findViewById(R.id.progress_bar);
		progressBar.setVisibility(View.VISIBLE);
		// search text box
		searchText = (EditText) findViewById(R.id.seach_text);
		// Re-enabled in setupSearchWatcher once the adapter exists, so typing never reaches a null
		// adapter.
		searchText.setEnabled(false);
		// category List box
		categoryList = (ListView) findViewById(R.id.category_listview);
		// top bar view
		topBar = (RelativeLayout) findViewById(R.id.top_bar);
		// back section for close view
		backSection = (RelativeLayout) findViewById(R.id.backSection);
		closeSearchSection = (RelativeLayout) findViewById(R.id.closeSearchSection);
		backIcon = (ImageView) findViewById(R.id.back);
		noResultText=(TextView)findViewById(R.id.noResultFoundText);
		
		// Initialize Typefaces
		thinTypeface = Typeface.createFromAsset(getAssets(), "roboto_thin.ttf");
		mediumTypeface = Typeface.createFromAsset(getAssets(), "roboto_medium.ttf");
		
		searchText.setTypeface(thinTypeface);
		noResultText.setTypeface(mediumTypeface);

		closeReceiver = new FinishReceiver();
		// Top bar height is a share of the display height. For example, with a height of 2000 px a
		// portrait tablet gets 120 px and any other case gets 180 px.
		final int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		// Configuration for top layout height
		if (getResources().getBoolean(R.bool.isTablet) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			LayoutParams params = topBar.getLayoutParams();
			params.height = (int) (screenHeight * 0.06);
		} else {
			LayoutParams params = topBar.getLayoutParams();
			params.height = (int) (screenHeight * 0.09);
		}

		// set the header Color
		if (appVO.getHeaderColor() != null && !appVO.getHeaderColor().equals("") && !appVO.getHeaderColor().equalsIgnoreCase("null")) {
			// Colour stored without '#', so FF0000 becomes #FF0000. Empty, null or the literal
			// "null" keeps the layout colour.
			topBar.setBackgroundColor(Color.parseColor("#" + appVO.getHeaderColor()));
		}

		// set the header style
		if (appVO.getHeaderStyle().equalsIgnoreCase("DARK")) {
			backIcon.setImageResource(R.drawable.app_back_icon_white);
		}

		// Removing the dividers lets the adapter's rows carry their own spacing.
		categoryList.setDivider(null);
		categoryList.setDividerHeight(0);

		// setting focusing to the search text field.
		searchText.requestFocus();

		// setting onclick listener to the back and close button
		ClickBinder.bind(backSection, this);
		ClickBinder.bind(closeSearchSection, this);
	}
	public void loadCategories(){
		categories = new ArrayList<CategoryVO>();
		categoryCount = Utils.metaInfo.getCategoryarray().size();
		actionCount = Utils.metaInfo.getActionarray().size();
		// Merging and sorting happen only if either array has entries.
		if(categoryCount > 0 || actionCount > 0){
			mergeCategories(Utils.metaInfo.getCategoryarray(), categories);
			Utils.sortCategoriesByDisplayIndex(categories);
		}
		// set category adapter to the list view.
		adapter = new CategoryListAdapter(SearchAppsActivity.this, categories);
		categoryList.setAdapter(adapter);
		progressBar.setVisibility(View.GONE);
		focusAndShowKeyboard();
		setupSearchWatcher();
		// Runs last, so setting the text fires the watcher and filters immediately.
		applyQueryFromIntent();
	}
	private void setupSearchWatcher() {
        searchText.setEnabled(true);
        searchText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Intentionally empty.
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Intentionally empty.
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Lowercased with the default locale before filtering. Clearing the text hides the
                // list but leaves the close button as it was.
                String text = searchText.getText().toString().toLowerCase(Locale.getDefault());
                if (text.length() == 0) {
                    categoryList.setVisibility(View.GONE);
                } else {
                    closeSearchSection.setVisibility(View.VISIBLE);
                    categoryList.setVisibility(View.VISIBLE);
                    adapter.filter(text);
                    // The height is set to MATCH_PARENT after filtering, so the list fills the
                    // space below the bar.
                    categoryList.getLayoutParams().height = ListView.LayoutParams.MATCH_PARENT;
                }
            }
        });
    }
	private void focusAndShowKeyboard() {
        searchText.requestFocus();
        // The keyboard request waits 500 ms after focusing. SHOW_IMPLICIT asks for it without
        // forcing it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(searchText, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }, 500);

    }
	public void updateEmptyState(ArrayList<CategoryVO> filteredCategories) {
	    // A null list takes the else branch, so the list is shown and the message hidden.
	    if (filteredCategories != null && filteredCategories.size() == 0) {
	        categoryList.setVisibility(View.GONE);
	        noResultText.setVisibility(View.VISIBLE);
	    } else {
	        categoryList.setVisibility(View.VISIBLE);
	        noResultText.setVisibility(View.GONE);
	    }
	}
	
	@Override
    protected void onDestroy() {
        Utils.unregisterLocalReceiver(this, closeReceiver);
        super.onDestroy();
    }
	public void setupKeyboardListener() {
        final View activityRootView = rootView;
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Rect r = new Rect();
                    activityRootView.getWindowVisibleDisplayFrame(r);
                    int screenHeight = activityRootView.getRootView().getHeight();
                    // keypadHeight is the part of the root view hidden below the visible frame.
                    // For example, a root of 2000 px with a frame bottom of 1200 gives 800 px.
                    // That exceeds 300, the 15% threshold, so the cursor is shown.
                    int keypadHeight = screenHeight - r.bottom;

                    if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is
                        // perhaps enough to
                        // determine keypad
                        // height.
                        // keyboard is opened
                        searchText.setCursorVisible(true);
                    } else {
                        // keyboard is closed
                        searchText.setCursorVisible(false);
                    }
                }
            });
    }
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onConfigurationChanged(android.content.res.
	 * Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Unlike initViews, the height here does not depend on the tablet flag: portrait gets 6%,
		// landscape 9%, and other orientations are left unchanged.
		final int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			LayoutParams params = topBar.getLayoutParams();
			params.height = (int) (screenHeight * 0.06);
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			LayoutParams params = topBar.getLayoutParams();
			params.height = (int) (screenHeight * 0.09);
		}
	}

	@Override
	protected void onResume() {
		// These steps run before the superclass resume, the reverse of the reset screen's order.
		Utils.startAppTimer();
		registerCloseReceiver();
		prefs = this.getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
		Utils.handleAppResume(SearchAppsActivity.this, prefs);
		super.onResume();
	}

	@Override
    protected void onPause() {
        Utils.sendTimeSpentOnScreenSleep(this);
        super.onPause();
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backSection:
			// wants to close the activity
			closeScreen();
			break;

		case R.id.closeSearchSection:
			// With an empty box, the first tap hides the keyboard and the close button. With text
			// present, it clears the text, which fires afterTextChanged and hides the list.
			if (searchText.length() == 0) {
				//when search field is empty, hide the keyboard and the close button
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
				closeSearchSection.setVisibility(View.GONE);
			} else
				//when text is there in the search field, then remove the same.
				searchText.setText("");
			break;
		}
	}

	/**
	 * Closes the activity with an animation.
	 */
	private void closeScreen() {
		// close the activity
		finish();
		// applying the successive transition effect
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// Uses the same right-slide transition as closeScreen.
		super.onBackPressed();
		// applying the successive transition effect
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}

	/**
	 * SInce the API we are receiving in different variables. So in order to
	 * pass them to adapter we merge them and send a single list. This method
	 * merges every category that are coming from the category info coming from
	 * API.
	 * 
	 * @param categoryList
	 *            the category list
	 * @param allCategories
	 *            the all categories
	 * @return the all categories in a single list.
	 */

	private ArrayList<CategoryVO> mergeCategories(ArrayList<CategoryVO> categoryList, ArrayList<CategoryVO> allCategories) {

		// The target list is cleared first, so repeated calls never stack the categories twice in
		// it. Categories come first, then the actions.
		allCategories.clear();
		for (int categoryListIndex = 0; categoryListIndex < categoryList.size(); categoryListIndex++) {

			CategoryVO category = categoryList.get(categoryListIndex);
			allCategories.add(categoryList.get(categoryListIndex));
		}

		for (int categoryListIndex = 0; categoryListIndex < Utils.metaInfo.getActionarray().size(); categoryListIndex++) {

			// Action entries are cast to CategoryVO. Each one is also appended to the static
			// Utils.categoryList, which the preload thread reads.
			CategoryVO categoryvo = (CategoryVO) Utils.metaInfo.getActionarray().get(categoryListIndex);
			allCategories.add(categoryvo);
			Utils.categoryList.add(categoryvo);
		}
		// Each entry in Utils.categoryList that has an image URL is preloaded at 500x500 on a
		// separate thread. The application context ties these loads to the application rather than
		// to this screen.
		final Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				if (Utils.categoryList.size() > 0) {
					for (int i = 0; i < Utils.categoryList.size(); i++) {
						CategoryVO categoryVO = Utils.categoryList.get(i);
						if (null != categoryVO && null != categoryVO.getImageUrl()) {
							Glide.with(SearchAppsActivity.this.getApplicationContext()).load(categoryVO.getImageUrl())
								.preload(500, 500);
						}
					}
				}
			}
		});
		t.start();
		// Returns the same list that was passed in, now filled.
		return allCategories;
	}

	/**
	 * Register close receiver.
	 */
	private void registerCloseReceiver() {
		try {
			IntentFilter filter = new IntentFilter();
			// Every broadcast with the app-wide close action finishes this screen.
			filter.setPriority(1);
			filter.addAction("finish_all_activities_close_app");
			Utils.registerLocalReceiver(this, filter, closeReceiver);
		} catch (Exception e) {
		}
	}


	private class FinishReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// A null action would throw here; the catch makes that case do nothing.
				if (intent.getAction().equals("finish_all_activities_close_app")) {
					finish();
				}

			} catch (Exception e) {
			}
		}
	}
	private void applyQueryFromIntent() {
        if (getIntent().getExtras() != null) {
            // A missing "query" key yields "", which leaves the box empty. A non-empty value is
            // set as text and filtered through the watcher.
            String query = getIntent().getExtras().getString("query", "");
            if (!query.isEmpty()) {
                searchText.setText(query);
            }
        }
    }
}
