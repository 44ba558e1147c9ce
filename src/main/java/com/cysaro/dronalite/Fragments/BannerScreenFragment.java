/*
 * Hosts a Cordova web view inside a fragment to show a page chosen by the fragment arguments.
 * onCreate builds the web view engine with an appended user agent and initialises it with this
 * fragment as Cordova host and page handler. onCreateView then runs initViews, which picks the
 * URL, loads it and attaches the view, so onCreate has to succeed first. Each lifecycle callback
 * is forwarded to the web view. A local broadcast receiver is registered in onStart and
 * unregistered in onStop. When a page finishes loading, text selection is switched off and the
 * progress overlay is hidden.
 */
package com.cysaro.dronalite.Fragments;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.db.EncryptedDbHelper;
import app.helpers.ClickBinder;

import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.UserAgent;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.HomePackageActivity;
import com.cysaro.dronalite.services.JsonServices;
import com.cysaro.dronalite.vo.CatalogueData;
import com.cysaro.dronalite.vo.CategoryVO;
import com.icicipru.iSmartQuotes.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPageHandler;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.CordovaWebViewImpl;

public class BannerScreenFragment extends Fragment implements CordovaInterface,CordovaPageHandler{
	
	private boolean fromSignIn;
	static final String[] cordovaArgs={"Xwalk","--disable-pull-to-refresh-effect"};
	
	TextView skipButton;
	RelativeLayout webviewLayout;
	CordovaWebView webView;
	private BannerReceiver receiver;
	String url;
	/**
	 * Static, so one value is shared by all instances and read through getSelectedCategory.
	 * initViews replaces it with a new CategoryVO each time a view is built and fills it only for
	 * grid launches.
	 */
	private static CategoryVO selectedCategory;
	private JsonServices sessionService;
	public Typeface robotoLightFont, robotoCondensedLightFont, robotoCondensedBoldFont, robotoThinFont;
	RelativeLayout progressBar;
	
	private final ExecutorService threadPool = Executors.newCachedThreadPool();
	protected CordovaPlugin plugin = null;
	protected boolean keepRunning = true;
	private boolean firstLoad=true;
	private CordovaPreferences preferences = new CordovaPreferences();
	
	/**
	 * Handles the local broadcasts listed in registerReceiver. It is registered only between
	 * onStart and onStop, so events sent while the fragment is stopped are not received.
	 */
	private class BannerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {   
		        if(intent.getAction().equals("profileImageUpdate")){
		        	// Fires the document event dronahq.app.profileupdate in the loaded page so its
		        	// script can react to the profile image change.
		        	String url="javascript:cordova.fireDocumentEvent('dronahq.app.profileupdate','');";
		        	webView.loadUrl(url);
		        	return;
		        	
		        }else if(intent.getAction().equals("finish_all_activities_close_app")){
		        }
			} catch (Exception e) {
				Utils.logException(e, "onReceive", "BannerScreenFragment");
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			Utils.launchInProgress = false;
			AppState.getInstance().getMeta().getApplicationVO();
			boolean istablet=getResources().getBoolean(R.bool.isTablet);
			// Phones are locked to portrait; tablets keep whatever orientation the activity
			// allows.
			if(istablet){}else{ this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);}
			// Set before createEngine, which receives these preferences, so the appended user
			// agent reaches the engine.
			preferences.set("AppendUserAgent", UserAgent.buildUserAgent(getActivity()) );
			CordovaWebViewEngine engine = CordovaWebViewImpl.createEngine(getActivity(), preferences);
			webView=new CordovaWebViewImpl(engine);
			webView.getView().setId(100);
			webView.getView().setLayoutParams(
					new FrameLayout.LayoutParams(
			                ViewGroup.LayoutParams.MATCH_PARENT,
			                ViewGroup.LayoutParams.MATCH_PARENT ));
			
			Config.init(getActivity());
			// Plugin entries and preferences come from Config, so Config.init has to run first;
			// init runs only while the view reports itself uninitialised.
			if (!webView.isInitialized()) {
	            webView.init(this, CordovaPageHandler.withPageEvents(Config.getPluginEntries(), this),
	                    Config.getPreferences());
			}
			
			receiver = new BannerReceiver();
			sessionService = new JsonServices(getActivity());
			
		} catch (Exception e) {
			Utils.logException(e, "onCreate", "BannerScreen");
		}
	
	}

	@Override
	public void onStart() {
		ClickBinder.attach(this);
		super.onStart();
		registerReceiver();
		webView.handleStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		webView.handleResume(true);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		webView.handlePause(false);
	}

	@Override
	public void onStop() {
		ClickBinder.detach(this);
		super.onStop();
		Utils.unregisterLocalReceiver(getActivity(),receiver);
		webView.handleStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Guarded because onCreate catches its own exceptions and may leave webView unset.
		if(webView!=null){
		webView.handleDestroy();
		}
	}

	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.fragment_banner_screenfragment, container, false);
		initViews(v);
		return v;
	}
	
	/**
	 * Called from onCreateView after onCreate has created webView. It reads the fragment arguments
	 * to choose and load the page and to fill selectedCategory.
	 */
	private void initViews(View v) {
		
		skipButton=(TextView)v.findViewById(R.id.skipButton);
		webviewLayout=(RelativeLayout)v.findViewById(R.id.webviewLayout);
		progressBar=(RelativeLayout)v.findViewById(R.id.banner_progress_bar);
		selectedCategory = new CategoryVO();
		EncryptedDbHelper.getInstance(getActivity());
		robotoLightFont = Typeface.createFromAsset(getActivity().getAssets(),
				"roboto_light.ttf");
		robotoThinFont = Typeface.createFromAsset(getActivity().getAssets(),
				"roboto_thin.ttf");
		robotoCondensedLightFont = Typeface.createFromAsset(getActivity().getAssets(),
				"roboto_condensed_light.ttf");
		robotoCondensedBoldFont = Typeface.createFromAsset(getActivity().getAssets(),
				"robotocondensedbold.ttf");
		
		skipButton.setTypeface(robotoLightFont);
		// Skip or Close hands control to the host activity's back handling; the cast assumes the
		// host is a HomePackageActivity.
		ClickBinder.bind(skipButton, new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
			
				((HomePackageActivity)getActivity()).onBackPressed();
				
			}
		});
		
		if(getArguments()!=null){
			Bundle b=getArguments();
			if(b.getString("url")!=null && !b.getString("url").equals("")){
			url=b.getString("url");
			if(!b.getBoolean("fromGrid")){
				
				url=Utils.appendUidToUrl(url, getActivity());
				
			}else{
				url="file:///android_asset/appcatalogue/index.html";
			}
			Utils.logWithLevel("e", "Banner URL", url);
			if(Utils.getSdkVersion() >= 8){
			webView.loadUrl(url);	
			// The web view is built once in onCreate, so if an earlier view hierarchy still holds
			// it, it is detached first; adding a view that already has a parent throws
			// IllegalStateException.
			if(webView.getView().getParent()!=null){
				((ViewGroup)webView.getView().getParent()).removeView(webView.getView());
			}
			webviewLayout.addView(webView.getView());
			}
			}
			
			// Grid launches relabel the skip button as close and copy the catalogue entry from the
			// CatalogueData singleton into selectedCategory, where other code can read it through
			// getSelectedCategory.
			if(b.getBoolean("fromGrid")){
				skipButton.setText(getResources().getString(R.string.close));
				selectedCategory.setCategoryId(CatalogueData.getInstance().getId());
				selectedCategory.setType(CatalogueData.getInstance().getType());
				selectedCategory.setName(CatalogueData.getInstance().getName());
				selectedCategory.setImageUrl(CatalogueData.getInstance().getImageUrl());
				selectedCategory.setPlugin_description(CatalogueData.getInstance().getPluginDescription());
				selectedCategory.setWhats_new(CatalogueData.getInstance().getWhatNew());
				selectedCategory.setZipVersionCode(CatalogueData.getInstance().getZipVersionCode());
				selectedCategory.setOldZipVersionCode(CatalogueData.getInstance().getOldZipVersionCode());
				selectedCategory.setSupportEmail(CatalogueData.getInstance().getSupportEmail());
				selectedCategory.setSupportPhone(CatalogueData.getInstance().getSupportPhone());
				selectedCategory.setTotalRating(CatalogueData.getInstance().getTotalRating());
				selectedCategory.setAverageRating(CatalogueData.getInstance().getAverageRating());
				selectedCategory.setMyRating(CatalogueData.getInstance().getMyRating());
				selectedCategory.setMyFavorite(CatalogueData.getInstance().getMyFavourite());
				selectedCategory.setDescription(CatalogueData.getInstance().getDescription());
			}
			fromSignIn=b.getBoolean("fromSignIn");
		}
	
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	// register local receiver
		private void registerReceiver() {
			try {
				IntentFilter intentFilter = new IntentFilter();
				// Both actions share one filter; priority 1 only orders this receiver against
				// others registered for the same action.
				intentFilter.setPriority(1);
				intentFilter.addAction("finish_all_activities_close_app");
				intentFilter.addAction("profileImageUpdate");
				Utils.registerLocalReceiver(getActivity(), intentFilter, receiver);
			} catch (Exception e) {
			}
		}

		@Override
		public ExecutorService getThreadPool() {
			return Executors.newCachedThreadPool();
		}

		@Override
		public void requestPermissions(CordovaPlugin plugin, int requestCode,
				String[] permissions) {
			
			
		}
		
		@Override
		public void requestPermission(CordovaPlugin plugin, int requestCode,
				String permission) {
			
		}

		@Override
		public boolean hasPermission(String permission) {
			return false;
		}

		@Override
		public void startActivityForResult(CordovaPlugin command, Intent intent,
				int requestCode) {
			
		}

		@Override
		public void setActivityResultCallback(CordovaPlugin plugin) {
			
		}

		@Override
		public Object onMessage(String id, Object data) {
			return null;
		}

		@Override
		public void onPageLoadStarted(String url) {
			Utils.logWithLevel("e", "Banner Activity", "Load Started");
			
		}

		@Override
		public void onPageLoadFinished(String url) {
				// Runs after each page load. It disables text selection and the long-press callout
				// on the document, clears any current selection, and then hides the progress
				// overlay.
				webView.sendJavascript("document.documentElement.style.webkitUserSelect='none';");
				webView.sendJavascript("document.documentElement.style.webkitTouchCallout='none';");
				webView.sendJavascript("window.getSelection().removeAllRanges();");
				
				progressBar.setVisibility(View.GONE);
				Utils.logWithLevel("e", "Banner Activity", "Load Stopped");
			
			
		}

		@Override
		public void onPageLoadError(String args, int errorCode) {
			
		}

		@Override
	    public void hideStatusBar() {
	    }

	    @Override
	    public void showStatusBar() {
	    }

	    @Override
	    public void setStatusBarGradient(GradientDrawable gradient) {
	    }
	    

	    @Override
	    public void resetStatusBarColor(){
	    }
		
/**
 *
 * 	GETTERS & SETTERS
 *
 */

		public static CategoryVO getSelectedCategory() {
			return selectedCategory;
		}

		public static void setSelectedCategory(CategoryVO selectedCategory) {
			BannerScreenFragment.selectedCategory = selectedCategory;
		}
}
