/*
 * Hands the user off from this app to an external app reached through a URL scheme, passing the
 * first ten characters of the stored access token and the stored user id as query parameters.
 * Setup binds the views, resets the shared AppConfig flags and takes the scheme either from a VIEW
 * deep link or from launch extras. Two seconds after each resume it registers a broadcast receiver
 * and decides whether to send the user to login, refresh the token, wait or launch. The static
 * AppConfig flags are shared between the receiver, a three-second polling runnable and the launch
 * logic, and they sequence the waiting. When no installed app handles the scheme, a download
 * section is shown whose button opens the category's download URL.
 */
package com.cysaro.dronalite.activities;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.AppUiUtils;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.custom.MessageDialog;
import com.cysaro.dronalite.imageloader.ImageLoader;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.services.JsonServices;
import com.cysaro.dronalite.vo.CategoryVO;
import com.icicipru.iSmartQuotes.R;

import app.db.LocalDataStore;
import app.storage.AppConfig;
import app.helpers.ClickBinder;

import java.io.File;

@SuppressLint("NewApi")
public class NativeAppConnect extends AbstractAppPauseActivity implements
		View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		try{
			setContentView(R.layout.activity_native_app_connect);
			AppState.getInstance().getMeta().getApplicationVO();
			AppUiUtils.applyStatusBarColor(this);
			checkStoragePermission();

			// Runs after setup has had the chance to fill category from the extras. On the
			// deep-link path category stays the default instance.
			if (category != null && category.getCategoryId() != null
					&& !TextUtils.isEmpty(category.getCategoryId())) {
				// Records the category access in the background and starts time-spent tracking for
				// this screen under the "actionButton" source.
				Utils.postDataInBackground(this, "categoryAccessed", "",
						"GetCategoryContent.aspx", 9078, "0",
						category.getCategoryId());
				Utils.hitTimeSpentApi(this, 0L, category.getCategoryId(), category, "actionButton");
			}
		}catch(Exception ex){
			// A failure anywhere in setup is logged and swallowed, so the activity stays open with
			// whatever views were already prepared.
			logError(ex, "onCreate");
		}

	}

	/**
	 * Despite its name, this binds every view, applies fonts and scale types, resets the shared
	 * flags and parses the launch intent into scheme, openedFromDrona and category. It must run
	 * after setContentView and before anything reads those fields.
	 */
	private void checkStoragePermission() {
		
			downloadAppSection = (RelativeLayout) findViewById(R.id.download_app_section);
			pleaseWaitLayout = (RelativeLayout) findViewById(R.id.pleaseWaitLayout);

			categoryNameText = (TextView) findViewById(R.id.txtCategoryName);
			zipDownloadDescription = (TextView) findViewById(R.id.zipDownloadDesciption);
			blurCategoryBackgroundImage = (ImageView)findViewById(R.id.blurCategoryBackgroundImage);
			categoryImage = (ImageView)findViewById(R.id.categoryImage);


			aboutThisAppButton = (TextView)findViewById(R.id.aboutThisAppButton);
			appNameText = (TextView) findViewById(R.id.appNameText);
			nativeAppNameText = (TextView) findViewById(R.id.nativeAppNameText);
			authenticatingText = (TextView) findViewById(R.id.authenticatingText);
			ImageThumbLayout appLogo = (ImageThumbLayout) findViewById(R.id.appLogo);
			nativeAppLogo = (ImageThumbLayout) findViewById(R.id.nativeappLogo);
			authenticatingLayout=(LinearLayout) findViewById(R.id.authenticatingLayout);

			zipTopSection =(RelativeLayout)findViewById(R.id.zipTopSection);
			rotateDeviceImage =(ImageView)findViewById(R.id.rotate_device_image);
			rotateDeviceLayout =(LinearLayout)findViewById(R.id.rotate_device_layout);

			imageLoader = new ImageLoader(this);


			Typeface typeface = Typeface.createFromAsset(getAssets(),
					"roboto_light.ttf");
			Typeface.createFromAsset(getAssets(),
					"roboto_regular.ttf");


			appNameText.setTypeface(typeface);
			nativeAppNameText.setTypeface(typeface);
			authenticatingText.setTypeface(typeface);


			ClickBinder.bind(aboutThisAppButton, this);



			// Clearing all three flags makes the polling loop in onLoadFailed wait for fresh
			// broadcasts from this session instead of reusing values left by an earlier screen.
			AppConfig.hasPermission=false;
			AppConfig.isRegistered=false;
			AppConfig.isLoggedIn=false;


			categoryImage.setScaleType(ImageView.ScaleType.CENTER_CROP);


			appLogo.setAdjustViewBounds(true);
			appLogo.setScaleType(ImageView.ScaleType.CENTER_CROP);

			nativeAppLogo.setAdjustViewBounds(true);
			nativeAppLogo.setScaleType(ImageView.ScaleType.CENTER_CROP);


			if (AppState.getInstance().getMeta().getApplicationVO() != null) {

				// The top-bar text replaces the default header only when it is neither empty nor
				// the literal "NA" in any letter case.
				if (!AppState.getInstance().getMeta().getApplicationVO()
						.getTopBarText().equals("")
						&& !AppState.getInstance().getMeta()
						.getApplicationVO().getTopBarText().equalsIgnoreCase("NA")) {
					appNameText.setText(Utils.decodeUnicodeEscapes(AppState.getInstance().getMeta()
							.getApplicationVO().getTopBarText()));
				}
			}


			if (AppState.getInstance().getMeta().getApplicationVO() != null) {
			// The splash icon is looked for as <files dir>/dhq/Images/<url file name without
			// extension>.png. It is shown only if that file exists and decodes; otherwise the
			// layout's own image stays.
			String filePath  = this.getFilesDir()
					+ "/dhq/Images/"
					+ Utils.getFileNameWithoutExtension(AppState.getInstance()
					.getMeta().getApplicationVO().getSplashAppIconUrl()) + ".png" ;

			File file = new File(filePath);
			Bitmap bitMap = Utils.loadBitmapFromFile(file);
			if (file.exists() && (bitMap !=null)) {
				appLogo.setImageBitmap(bitMap);

			}
			}


			// sessionKey is the stored user id looked up by device id. A null or empty value is
			// treated as "not logged in" in onResume and applySecureFlag.
			userId = AppState.getInstance().getDeviceId(this);
			sessionKey = LocalDataStore.getInstance().getUserId(userId);

			tokenService = new JsonServices(NativeAppConnect.this);


			splashReceiver = new SplashReceiver();

			// Deep-link entry: the target scheme comes from the "scheme" query parameter. Without
			// it the user sees a toast and the activity finishes; with it isFirstRun is set, so
			// applySecureFlag will check the login first.
			if ("android.intent.action.VIEW".equals(getIntent().getAction())) {
				scheme = getIntent().getData().getQueryParameter("scheme");
				if (scheme == null) {
					Toast.makeText(this,
							getResources().getString(R.string.not_valid_app),
							Toast.LENGTH_LONG).show();
					finish();
				} else {
					Utils.logWithLevel("e", "Scheme:", scheme);

					AppConfig.isFirstRun=true;

				}
			} else if (getIntent() != null && getIntent().getExtras() != null) {
				scheme = getIntent().getExtras().getString("schemeUrl");
				openedFromDrona = getIntent().getExtras().getBoolean(
						"dronaToNative");
				pleaseWaitLayout.setVisibility(View.VISIBLE);

				String catId = getIntent().getExtras().getString(
						"catId");
				String folderCategoryId =null;
				if(getIntent().getExtras().getString ("folderCategoryId")!=null && !getIntent().getExtras().getString ("folderCategoryId").equals("")){
					folderCategoryId = getIntent().getExtras().getString ("folderCategoryId");
				}


				// A non-empty folderCategoryId takes precedence over catId when finding the
				// category in the meta data.
				if (folderCategoryId!=null && folderCategoryId.length() > 0) {
					category = Utils.findCategoryInMeta(AppState.getInstance().getMeta(),
							folderCategoryId);

				} else {
					category = Utils.findCategoryInMeta(AppState.getInstance().getMeta(), catId);

				}


				categoryNameText.setText(category.getName());

				if(category.getImage_path()!=null) {
					File imgFile = new File(category.getImage_path());
					BitmapFactory.decodeResource(getResources(),
							R.drawable.categoryimage);


					if (imgFile.exists()) {
						Bitmap myBitmap = Utils.loadBitmapFromFile(imgFile);
						if (myBitmap != null) {
						// The foreground copy is enlarged by 1.2 in each dimension, so a 200x100
						// bitmap becomes 240x120. The blurred background is built from the
						// original, unscaled bitmap.
						Bitmap imgBitmap = Utils.scaleBitmap(myBitmap, (int) (myBitmap.getWidth() * 1.2), (int) (myBitmap.getHeight() * 1.2));
						Bitmap blurBitmapImage = Utils.blurBitmap(getApplicationContext(), myBitmap);
						blurCategoryBackgroundImage.setImageBitmap(blurBitmapImage);
						categoryImage.setImageBitmap(imgBitmap);
						}


					} else {
						// If image_path is set but the file is absent, the image URL is loaded
						// through Glide instead, with the bundled category image as a placeholder.
						Glide.with(this).load(category.getImageUrl())
								.diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.drawable.categoryimage)
								.into(categoryImage);

					}
				}
				// For a new version, the description prefers whats_new and falls back to
				// plugin_description; otherwise only plugin_description is used. An empty string
				// or the literal "null" counts as absent, and then the layout's text stays.
				if(category.isNewVersion()){
					if(!category.getWhats_new().equals("") && !category.getWhats_new().equals("null") && (!category.getWhats_new().isEmpty())){
						zipDownloadDescription.setText(category.getWhats_new());
					}else{
						if(!category.getPlugin_description().equals("") && !category.getPlugin_description().equals("null") && (!category.getPlugin_description().isEmpty())) {
							zipDownloadDescription.setText(category.getPlugin_description());
						}
					}

				}else{
					if(!category.getPlugin_description().equals("") && !category.getPlugin_description().equals("null") && (!category.getPlugin_description().isEmpty())) {
						zipDownloadDescription.setText(category.getPlugin_description());
					}

				}


			}

			adjustLayoutForOrientation();

			// The same "://" suffix is added to each designation before the equalsIgnoreCase
			// checks in proceedWithCategory and findAndLaunchScheme. So a designation "myapp"
			// matches a scheme "MyApp".
			if(!scheme.contains("://"))
			{
				scheme = scheme + "://" ; //Adding "://" to handle the scenario when applications gives scheme without ://
			}


	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		adjustLayoutForOrientation();

	}



	/**
	 * A rotate prompt is shown instead of resizing when the category is a "plugin" whose flag for
	 * the current device type and orientation is 0. It also runs on every configuration change, so
	 * the prompt disappears once the user rotates to a supported orientation.
	 */
	private void adjustLayoutForOrientation(){
		if (getResources().getBoolean(R.bool.isTablet)) {

			//tablet

			if(getResources().getConfiguration().orientation ==Configuration.ORIENTATION_PORTRAIT && category.getIsTabletPortrait()==0 && category.getSubType().equalsIgnoreCase("plugin")){
				rotateDeviceImage.setImageResource(R.drawable.rotate_landscape);
				rotateDeviceLayout.setVisibility(View.VISIBLE);
			}
			else if(getResources().getConfiguration().orientation ==Configuration.ORIENTATION_LANDSCAPE && category.getIsTabletLandscape()==0 &&category.getSubType().equalsIgnoreCase("plugin")){
				rotateDeviceImage.setImageResource(R.drawable.rotate_potrait);
				rotateDeviceLayout.setVisibility(View.VISIBLE);

			}
			else{
				rotateDeviceLayout.setVisibility(View.GONE);

				float dpRatio = getResources().getDisplayMetrics().density;
				// Example for a tablet: a display 1600 px high gives a 960 px top section, and at
				// density 2.0 the category image becomes 256x256 px.
				zipTopSection.getLayoutParams().height = (int)(getWindowManager().getDefaultDisplay().getHeight()*.60);

				categoryImage.getLayoutParams().width	= (int)(128*dpRatio);
				categoryImage.getLayoutParams().height = (int)(128*dpRatio);
			}
		}else{

			//Phone

			if(getResources().getConfiguration().orientation ==Configuration.ORIENTATION_PORTRAIT ){
				if(category.getIsPhonePortrait()==0 && category.getSubType().equalsIgnoreCase("plugin")){
					rotateDeviceImage.setImageResource(R.drawable.rotate_landscape);
					rotateDeviceLayout.setVisibility(View.VISIBLE);
				}
				else{
					rotateDeviceLayout.setVisibility(View.GONE);
					// Example for a phone in portrait: a width of 1080 px gives a 972 px top
					// section and a category image of 356x356 px, both taken from the width.
					zipTopSection.getLayoutParams().height = (int)(getWindowManager().getDefaultDisplay().getWidth()*.90);


					categoryImage.getLayoutParams().width	= (int)(getWindowManager().getDefaultDisplay().getWidth()*.33);
					categoryImage.getLayoutParams().height= (int)(getWindowManager().getDefaultDisplay().getWidth()*.33);

				}

			}else if(getResources().getConfiguration().orientation ==Configuration.ORIENTATION_LANDSCAPE){
				if(category.getIsPhoneLandscape()==0 && category.getSubType().equalsIgnoreCase("plugin")){
					rotateDeviceImage.setImageResource(R.drawable.rotate_potrait);
					rotateDeviceLayout.setVisibility(View.VISIBLE);
				}
				else{
					rotateDeviceLayout.setVisibility(View.GONE);
					float dpRatio = getResources().getDisplayMetrics().density;
					zipTopSection.getLayoutParams().height = (int)(getWindowManager().getDefaultDisplay().getHeight()*.60);
					// On a phone in landscape the image is fixed at 64 dp, for example 192 px at
					// density 3.0, while the top section takes 60% of the display height.
					categoryImage.getLayoutParams().width	= (int)(64*dpRatio);
					categoryImage.getLayoutParams().height = (int)(64*dpRatio);


				}

			}

		}
	}



	@Override
	protected void onResume() {
		super.onResume();

		// The work is deferred by two seconds and kept in resumeTask, so onPause can cancel it if
		// the user leaves before it runs.
		handler.postDelayed(resumeTask = new Runnable() {
			@Override
			public void run() {
				try {

					Utils.startAppTimer();
					// Registration is guarded by a flag, so repeated resumes register the receiver
					// only once; onDestroy unregisters it.
					registerSplashReceiver();
					if (sessionKey != null && sessionKey.length() > 0){
						prefs = getSharedPreferences("pause_resume_info_Pref", 0);
						Utils.handleAppResume(NativeAppConnect.this, prefs);
					}
					applySecureFlag();

				}catch(Exception ex){
					logError(ex, "onResume");

				}
			}
		}, 2000);
	}




	/**
	 * On the first-run path the user id is read again, because a login may have happened since
	 * setup. Without one, the login screen is started and this activity stays underneath;
	 * otherwise proceedWithCategory runs.
	 */
	private void applySecureFlag(){

		if (AppConfig.isFirstRun) {
			sessionKey = LocalDataStore.getInstance().getUserId(userId);
			if (sessionKey != null && sessionKey.length() > 0) {
				proceedWithCategory();

			}else{
				Intent intent = new Intent(NativeAppConnect.this,DronaLoginActivity.class);
				startActivity(intent);

			}
		} else {
			proceedWithCategory();
		}


	}

	@Override
	public void onBackPressed() {
		// Stops the token-refresh polling loop so it cannot launch the external app after the user
		// has backed out.
		handler.removeCallbacks(r);
		super.onBackPressed();
	}


	@Override
	protected void onPause() {
		handler.removeCallbacks(resumeTask);
		// Only the delayed resume work is cancelled here; the polling runnable r keeps running
		// while paused.
		Utils.sendTimeSpentOnScreenSleep(this);
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		Utils.unregisterLocalReceiver(this, splashReceiver);
		handler.removeCallbacks(r);
		super.onDestroy();
	}


	/**
	 * Fills the header with the matching external app's name and logo, then uses the token age to
	 * choose between refreshing, launching, showing the download section or waiting. When no save
	 * time is stored, or it is empty, nothing happens after the header is filled.
	 */
	private void proceedWithCategory() {

		try {
			authenticatingLayout.setVisibility(View.VISIBLE);
			for (int i = 0; i < AppState.getInstance().getMeta().getActionarray().size(); i++) {
				String designation = AppState.getInstance().getMeta().getActionarray().get(i)
						.getDesignation();
				// Adding "://" to handle the scenario when application gives scheme without ://
				if (!designation.contains("://")) {
					designation = designation + "://";
				}

				if (designation.equalsIgnoreCase(scheme)) {

					CategoryVO conectionApp = AppState.getInstance().getMeta().getActionarray().get(i);

					nativeAppNameText.setText(Utils.decodeUnicodeEscapes(conectionApp.getName()));
					imageLoader.enqueueLoad(nativeAppLogo, Utils.getFileNameWithoutExtension(conectionApp.getImageUrl()),
							conectionApp.getImageUrl(), 0, 0, 0, 292, true, R.drawable.categoryimage,true);

					// Only the first designation matching the scheme supplies the header name and
					// logo.
					break;

				}
			}

			String tokenTime = LocalDataStore.getInstance().getTokenSavedAt(
					userId);
			// Both values are in minutes: the stored expiry is divided by 60, and the elapsed time
			// since saving is divided by 1000 and then 60. With an expiry of 3600 (60 minutes) and
			// a token saved 50 minutes ago, 60 - 50 = 10 <= 15, so a refresh is started. Saved 30
			// minutes ago, 30 > 15, so the launch path is taken.
			tokenValidMinutes = LocalDataStore.getInstance().getExpiresIn(
					userId) / 60L;
			if (tokenTime != null) {
				if (!tokenTime.equals("")) {
					String tokenSavedDate = LocalDataStore.getInstance()
							.getTokenSavedAt(userId);

					tokenSavedMinutes = (Utils.getElapsedMillis(getApplicationContext(), tokenSavedDate, -1L)) / 1000 / 60;

					Utils.logWithLevel("e", "Token Saved in Database",LocalDataStore.getInstance().getTokenSavedAt(userId) + " " + tokenSavedMinutes.toString());

					if ((tokenValidMinutes - tokenSavedMinutes) <= 15) {
						if (Utils.isNetworkAvailable(NativeAppConnect.this)) {
							Utils.logWithLevel("e", "Inside Splash Screen",
									"Refreshing Access Token");
							// hasPermission marks a refresh in flight; the polling loop waits
							// while it is true. The receiver clears it when
							// "action_refreshing_access_token_done" arrives and then resumes this
							// same decision.
							AppConfig.hasPermission = true;
							tokenService.startRefresh(getApplicationContext(), true, null);
						} else {
							showRetryDialog(getResources().getString(R.string.no_connectivity),
									getResources().getString(R.string.msgbox_title_Info),
									getResources().getString(R.string.retry),
									getResources().getString(R.string.cancel));
						}

					} else {
						if (openedFromDrona) {
							try {
								// A scheme that is empty or only "://" has no target app, so the
								// download section is shown instead of launching.
								if(scheme!=null && !scheme.equalsIgnoreCase("://") && scheme.length()!=0){
									launchNativeApp();
									finish();
								}else{

									downloadAppSection.setVisibility(View.VISIBLE);
									Utils.logWithLevel("e","Scheme not found","NativeAppConnect: sendDataToNativeApp()");
								}



							} catch (ActivityNotFoundException exp) {
								downloadAppSection.setVisibility(View.VISIBLE);
							}
						} else if (AppConfig.isFirstRun) {

							// When online, the app waits for config and content updates through
							// the polling loop before launching. When offline, it matches the
							// scheme and launches at once.
							if (Utils.isNetworkAvailable(NativeAppConnect.this)) {
								onLoadFailed();
							} else {
								findAndLaunchScheme();
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			logError(ex, "sendDataToNativeApp");
		}
	}

	/**
	 * Looks for the action entry whose normalised designation equals the field scheme; the local
	 * variable shadows that field. A match records the access, launches the external app and
	 * finishes. Each miss clears isFirstRun, and if nothing matches, a toast is shown and the
	 * activity finishes.
	 */
	private void findAndLaunchScheme() {
		validSchemeFound = false;
		for (int i = 0; i < AppState.getInstance().getMeta().getActionarray().size(); i++) {
			String scheme = AppState.getInstance().getMeta().getActionarray()
					.get(i).getDesignation();
			if (!scheme.contains("://")) {
				scheme = scheme + "://";
			}
			if (!scheme.equalsIgnoreCase(this.scheme)) {
				AppConfig.isFirstRun = false;
				validSchemeFound = false;
			} else {
				validSchemeFound = true;
				Utils.postDataInBackground(this, "categoryAccessed", "",
						"GetCategoryContent.aspx", 9078, "0", AppState.getInstance().getMeta()
								.getActionarray().get(i).getCategoryId());
				AppConfig.isFirstRun = false;

				launchNativeApp();
				finish();

				break;
			}

		}
		if (!validSchemeFound) {
			Toast.makeText(this,
					getResources().getString(R.string.not_valid_app),
					Toast.LENGTH_LONG).show();
			finish();
		}
	}



	/**
	 * r holds the polling runnable so onBackPressed and onDestroy can remove it; resumeTask holds
	 * the delayed resume work for onPause.
	 */
	Runnable r;
	private Runnable resumeTask;
	/**
	 * Polls every three seconds. While a refresh is in flight (hasPermission) it keeps waiting,
	 * and once both isRegistered and isLoggedIn are true it calls findAndLaunchScheme. Those flags
	 * are set by SplashReceiver broadcasts or by the two checks below.
	 */
	void onLoadFailed() {
		// Poll until the token refresh is done and the grid and meta updates have finished
		handler.postDelayed(r = new Runnable() {
			@Override
			public void run() {

				if (AppConfig.hasPermission) {
					handler.postDelayed(r, 3000);
				} else {
					if (AppConfig.isRegistered && AppConfig.isLoggedIn) {

						findAndLaunchScheme();
					} else {
						handler.postDelayed(r, 3000);

					}
				}
			}
		}, 3000);



		// With ads enabled, the meta-update condition counts as already met. Outside the first
		// launch, the grid-update condition does.
		if(AppState.getInstance().isAdsEnabled()){
			AppConfig.isLoggedIn = true;
		}

		if(!AppState.getInstance().isFirstLaunch()){
			AppConfig.isRegistered = true;
		}

		tokenService.loadAppConfig(this);
		tokenService.loadOfflineContent(this, false);


	}


	/**
	 * The positive button starts a new token refresh, and the result arrives as a broadcast to
	 * SplashReceiver. The negative button dismisses the dialog and closes the activity.
	 */
	public void showRetryDialog(String msg, String title, String posButtonName,String negativeButtonName) {
		final MessageDialog messageDialog = new MessageDialog(this,
				android.R.style.Theme_Dialog);

		messageDialog.showMessage(posButtonName, negativeButtonName, msg, title, false,
				getWindowManager().getDefaultDisplay().getWidth(),
				getWindowManager().getDefaultDisplay().getHeight());
		ClickBinder.bind(messageDialog.getPositiveButton(),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						tokenService.startRefresh(getApplicationContext(), true, null);
						messageDialog.dismiss();
					}
				});
		ClickBinder.bind(messageDialog.getNegativeButton(), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                messageDialog.dismiss();
				finish();
            }
        });

	}

	private ImageThumbLayout nativeAppLogo;
	private LinearLayout authenticatingLayout;
	private SplashReceiver splashReceiver;
	private boolean splashReceiverRegistered;


	@SuppressLint("InlinedApi")
	private void registerSplashReceiver() {
		if (splashReceiverRegistered) {
			return;
		}
		splashReceiverRegistered = true;

		IntentFilter intentFilter = new IntentFilter();
		// Priority 1 is set on the filter; all actions below are delivered through the local
		// receiver registration in Utils.
		intentFilter.setPriority(1);
		intentFilter.addAction("finish_all_activities_close_app");
		intentFilter
				.addAction("action_refreshing_access_token_done");
		intentFilter
				.addAction("action_download_images");
		intentFilter
				.addAction("action_knowledge_base_finished");
		intentFilter.addAction("action_offline");

		
		
		intentFilter
		.addAction("action_timedout");
		intentFilter.addAction("action_update_finished");
		intentFilter.addAction("action_app_meta_finished");
        intentFilter.addAction("action_mpin_authentication_done");

		Utils.registerLocalReceiver(this, intentFilter, splashReceiver);
	}


	@SuppressLint("DefaultLocale")
	private class SplashReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, Intent intent) {

			Utils.logWithLevel("e", "Received Action Splash:",
					intent.getAction());

			if (intent.getAction().equals(
					"finish_all_activities_close_app")) {
				finish();

			}
			if (intent.getAction().equals(
					"action_refreshing_access_token_done")) {
				// The refresh is over, so the polling loop stops waiting on it. The launch
				// decision below repeats the non-refresh branch of proceedWithCategory, except
				// that the scheme is not checked for emptiness.
				AppConfig.hasPermission = false;

				if (openedFromDrona) {
					try {
						launchNativeApp();
						finish();
					} catch (ActivityNotFoundException exp) {
						downloadAppSection.setVisibility(View.VISIBLE);
					}
				} else if (AppConfig.isFirstRun) {
					if (Utils.isNetworkAvailable(NativeAppConnect.this)) {
						onLoadFailed();
					} else {
						findAndLaunchScheme();
					}
				}
			}
			
			if (intent.getAction().equals("action_update_finished")
					|| intent.getAction().equals(
							"action_download_images")
							|| intent.getAction().equals(
									"action_offline")
									|| intent.getAction().equals(
											"action_timedout")
											|| intent
													.getAction()
													.equals("action_knowledge_base_finished")) {
				Utils.logWithLevel("e", "Inside Splash Screen",
						"Grid Update finished");
				// Any of these five actions marks the grid or content update as finished, which is
				// one of the two conditions the polling loop needs.
				AppConfig.isRegistered = true;
			}

			if (intent.getAction().equals("action_app_meta_finished")) {
				Utils.logWithLevel("e", "Inside Splash Screen",
						"Meta Update finished");
				AppConfig.isLoggedIn = true;
			}
            // After PIN authentication the whole token check in proceedWithCategory is run again.
            if (intent.getAction().equals("action_mpin_authentication_done")) {
				proceedWithCategory();

            }
		}
	}

	String userId;
	String sessionKey;
	RelativeLayout downloadAppSection;
	JsonServices tokenService;
	SharedPreferences prefs;
	RelativeLayout pleaseWaitLayout;
	/**
	 * Kept as boxed Long; tokenSavedMinutes is unboxed in the subtraction and converted with
	 * toString for logging.
	 */
	Long tokenValidMinutes;
	Long tokenSavedMinutes;
	TextView categoryNameText,zipDownloadDescription;

	RelativeLayout zipTopSection;
	private ImageView rotateDeviceImage;
	private LinearLayout rotateDeviceLayout;



	TextView aboutThisAppButton;


	TextView appNameText, nativeAppNameText, authenticatingText;
	ImageView blurCategoryBackgroundImage,categoryImage;


	/**
	 * Created during construction on the main thread, so every posted runnable runs on the UI
	 * thread and may touch views.
	 */
	private Handler handler = new Handler();
	private class LoadTimeOutHandler implements Runnable{

		NativeAppConnect activity;
		@Override
		public void run() {
			Handler handler = new Handler();

			Glide.with(activity.getApplicationContext()).load(activity.category.getImage_path()).preload(300, 300);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {

					// This method will be executed once the timer is over
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Glide.with(activity.getApplicationContext())
									.load(activity.category.getImage_path())
									.diskCacheStrategy(
											DiskCacheStrategy.SOURCE)
									.placeholder(
											R.drawable.categoryimage)
									.into(activity.categoryImage);
						}
					});
				}
			}, 100);

		}


	}


	private ImageLoader imageLoader;
	/**
	 * Starts empty and is normalised to end with "://" at setup. launchNativeApp then extends it
	 * further.
	 */
	private String scheme = "";
	/**
	 * A default instance, so the deep-link path, which never looks up a category, still has an
	 * object for the layout code to query.
	 */
	CategoryVO category = new CategoryVO();
	boolean openedFromDrona = false;
	private boolean validSchemeFound=true;

	boolean isLoading = false;
	void launchNativeApp() {
		String token = LocalDataStore.getInstance().getAccessToken(userId);
		sessionKey = LocalDataStore.getInstance().getUserId(userId);
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addCategory(Intent.CATEGORY_BROWSABLE);

		// The separator is written into the scheme field itself, so a second call sees "?" already
		// present and appends "&" plus a second parameter set.
		if (scheme.contains("?")) {
			scheme = scheme + "&";
		} else {
			scheme = scheme + "?";
		}

		String params = "nonce=" + token.substring(0, 10) + "&uid=" + sessionKey;
		intent.setData(Uri.parse(scheme + params));

		startActivity(intent);

	}

	private void logError(Exception ex, String methodName) {
		Utils.logException(ex, methodName, "NativeAppConnect");
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			case R.id.aboutThisAppButton:
				// The about button opens the category's native download URL in whatever app
				// handles that VIEW intent.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(category.getNativeDownloadURL())));
				break;

		}

	}
}
