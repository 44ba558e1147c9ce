/*
 * Hosts a SettingsView as the activity's content and turns lifecycle events and child-activity
 * results into result codes for its caller. onCreate builds the view with a splash flag from the
 * intent. onBackPressed either goes back normally or has the view finish with code 5 or 11, and
 * onActivityResult reacts to codes 2, 3 and 4. onResume and onStop toggle the shared AppState
 * paused flag, and onDestroy marks settings as changed, which onLoadFailed reports.
 */
package com.cysaro.dronalite.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.WindowManager;

import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.AppUiUtils;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.services.JsonServices;
import com.cysaro.dronalite.views.SettingsView;
import com.icicipru.iSmartQuotes.R;

public class SettingsActivity extends AbstractAppPauseActivity {

	SettingsView settingsView;
	JsonServices service;
	/**
	 * Set once a child activity returns result code 4; it decides between 5 and 11 on back.
	 */
	public boolean resultReturned;
	SharedPreferences pauseResumePrefs = null;
	private boolean settingsChanged;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		service = new JsonServices(this);


		boolean isSplash = false;
		if (getIntent().getExtras() != null)
			isSplash = getIntent().getExtras().getBoolean("splashscreen");
		
		settingsView = new SettingsView(this);
		settingsView.initView(R.layout.settingslayout,isSplash);
		Utils.registerView(settingsView);
		setContentView(settingsView.getView());
		AppUiUtils.applyStatusBarColor(this);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
	}

	@Override
	public void onBackPressed() {

		// Launched with isFromSettings true, back simply closes the screen with no result code.
		if (getIntent().getBooleanExtra("isFromSettings", false)) {
			super.onBackPressed();
		} else {
			if (resultReturned)
				settingsView.finishWithResult(5);
			else
				settingsView.finishWithResult(11);
		}

	}

	@Override
	protected void onPause() {

		Utils.sendTimeSpentOnScreenSleep(this);
		super.onPause();
	}

	@Override
	public void onDestroy() {

		settingsView.deleteObservers();
		setSettingsChanged(true);
		super.onDestroy();		
	}

	@Override
	public void onResume() {

		// The paused flag stays true while this screen is resumed and is cleared again in onStop.
		AppState.getInstance().setPaused(true);
		settingsView.updateChannelText();
		Utils.startAppTimer();
		pauseResumePrefs = getSharedPreferences(
				"pause_resume_info_Pref", 0);
		Utils.handleAppResume(this,
				pauseResumePrefs);
		super.onResume();
	}

	@Override
	public void onStop() {

		AppState.getInstance().setPaused(false);
		super.onStop();
	}

	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Code 4 only records that a result came back, while codes 2 and 3 both close this screen
		// with result 5.
		if (resultCode == 4) {
			resultReturned = true;
		}
		if (resultCode == 3) {

			setResult(5);
			finish();
		}
		if (resultCode == 2) {

			setResult(5);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public boolean onLoadFailed() {
		
		return settingsChanged; 
	}

	public void setSettingsChanged(boolean settingsChanged) {

		this.settingsChanged = settingsChanged;
	}

}
