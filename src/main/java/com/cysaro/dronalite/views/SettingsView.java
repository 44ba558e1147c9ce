/*
 * Builds and runs a settings screen for a SettingsActivity. It inflates a layout and binds
 * toggles, text fields and buttons. Each control's state is restored from LocalDataStore by device
 * id, and every change is written back at once as a string column of settings_table. Wifi and
 * roaming changes are also pushed to Observable observers when Utils.isConnectionAllowed returns
 * false. The proxy check saves the typed address and port into the stored SeamlessDataVO, then
 * runs ProxyCheckTask off the main thread; its result decides whether the proxy toggle stays on.
 */
package com.cysaro.dronalite.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.NotificationHelper;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.SettingsActivity;
import com.cysaro.dronalite.custom.MessageDialog;
import com.cysaro.dronalite.services.JsonServices;
import com.cysaro.dronalite.vo.SeamlessDataVO;
import com.icicipru.iSmartQuotes.R;

import app.db.LocalDataStore;
import app.helpers.ClickBinder;
import app.storage.AppConfig;

import java.io.File;
import java.util.Observable;

import org.json.JSONObject;

/**
 * Extends Observable so observers receive a Boolean true after a wifi or roaming toggle change
 * that leaves the connection disallowed. It is its own click listener for every bound button, and
 * onClick dispatches on the view id.
 */
public class SettingsView extends Observable implements OnClickListener{

	private Typeface typeface;
	private ToggleButton proxyToggle;
	private ToggleButton wifiToggle;
	private ToggleButton securityToggle;
	private ToggleButton batteryToggle;
	private ToggleButton popupToggle;
	private View rootView;
	private JsonServices connectionService;

	private ToggleButton roamingToggle;
	private EditText proxyAddressField;
	private EditText portField;
	private ToggleButton soundToggle;
	private ToggleButton vibrateToggle;
	/**
	 * Holds the most recent proxy check. It is replaced by a new instance before each run, because
	 * an AsyncTask can be executed only once.
	 */
	private ProxyCheckTask proxyTask;
	private Button sendLogsButton ;
	private Button channelButton;
	private Button checkProxyButton;
	private RelativeLayout proxyRowOne;
	private RelativeLayout proxyRowTwo;
	private RelativeLayout proxyRowThree;
	/**
	 * Key for every settings_table row read and written here. It is set in initView, so every
	 * listener depends on initView having run.
	 */
	private String deviceId;
	private ImageView backButton;
	Button resetFactoryButton;
	private LinearLayout generalLayout;
	/**
	 * Set only when a stored proxy setting is restored or a check succeeds; uncheckUnsavedProxy
	 * reads it when the screen is left.
	 */
	private boolean proxySaved;
	private SettingsActivity activity;
	private Spinner intervalSpinner;

	public SettingsView(SettingsActivity activity) {
		this.activity = activity;
	}

	
	/**
	 * Must be called before getView or any click, since it creates rootView and all bound views.
	 * Pass true for hideGeneralSettings to leave the general-section fields null and skip their
	 * binding.
	 */
	public void initView(int layout, boolean hideGeneralSettings) {

		this.typeface = Typeface.createFromAsset(activity.getAssets(), "myriad.otf");

		// The cast requires the given layout's root to be a RelativeLayout; any other root type
		// throws ClassCastException.
		rootView = (RelativeLayout) ((LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layout, null);

		deviceId = AppState.getInstance().getDeviceId(activity);
		// Runs after deviceId is set, because bindViews immediately reads stored settings for that
		// id.
		bindViews(hideGeneralSettings);


		connectionService = new JsonServices(activity);

		// Uses the same nine default strings that checkProxy inserts when no row exists for this
		// device. Because it runs after bindViews, the restore step has already read whatever row
		// existed before this call.
		LocalDataStore.getInstance().insertSettings(deviceId,
				"false", "false", "false", "true", "true", "true", "3", "true", "true");
	}

	public View getView() {
		return rootView;
	}

	/**
	 * Listeners are attached before the saved values are restored, so restoring a checked state
	 * also runs that listener's write and side effects.
	 */
	private void bindViews(boolean hideGeneralSettings) {

		generalLayout = (LinearLayout) rootView.findViewById(R.id.generalLayout);
		TextView securitySettings = (TextView) rootView.findViewById(R.id.securitysettings);
		TextView proxyTextView = (TextView) rootView.findViewById(R.id.proxy);
		TextView wifi = (TextView) rootView.findViewById(R.id.wifi);
		TextView roaming = (TextView) rootView.findViewById(R.id.roaming);

		proxyToggle = (ToggleButton) rootView.findViewById(R.id.toggleproxy);
		securityToggle = (ToggleButton) rootView.findViewById(R.id.toggleSecurity);
		wifiToggle = (ToggleButton) rootView.findViewById(R.id.togglewifi);
		roamingToggle = (ToggleButton) rootView.findViewById(R.id.toggleroaming);
		proxyRowOne = (RelativeLayout) rootView.findViewById(R.id.layout3);
		proxyRowTwo = (RelativeLayout) rootView.findViewById(R.id.layout4);
		proxyRowThree = (RelativeLayout) rootView.findViewById(R.id.layout5);

		backButton = (ImageView) rootView.findViewById(R.id.back);
		checkProxyButton = (Button) rootView.findViewById(R.id.checkproxy);
		resetFactoryButton = (Button) rootView.findViewById(R.id.resetFactory);

		proxyAddressField = (EditText) rootView.findViewById(R.id.proxydata);
		portField = (EditText) rootView.findViewById(R.id.portno);
		RelativeLayout topBarLayout = (RelativeLayout) rootView.findViewById(R.id.topBar);
		TextView titleTextView = (TextView) rootView.findViewById(R.id.categoryname);
		TextView networkTextView = (TextView) rootView.findViewById(R.id.network);

		backButton.setScaleType(ScaleType.FIT_START);
		final int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		Utils.adjustLayoutHeight(topBarLayout, activity);

		securitySettings.setTypeface(typeface);
		proxyTextView.setTypeface(typeface);
		wifi.setTypeface(typeface);
		roaming.setTypeface(typeface);
		resetFactoryButton.setTypeface(typeface);
		checkProxyButton.setTypeface(typeface);
		titleTextView.setTypeface(typeface);
		networkTextView.setTypeface(typeface);

		// backButton, checkProxyButton and resetFactoryButton all route to onClick below, which
		// tells them apart by id.
		ClickBinder.bind(backButton, this);
		ClickBinder.bind(checkProxyButton, this);
		ClickBinder.bind(resetFactoryButton, this);

		// When hidden, showGeneralSettings never runs, so soundToggle, popupToggle, vibrateToggle,
		// batteryToggle, intervalSpinner and sendLogsButton stay null.
		if(hideGeneralSettings) generalLayout.setVisibility(View.GONE);
		else showGeneralSettings();

		// Stores the new state as "true" or "false" and shows the three proxy input rows only
		// while the toggle is checked.
		proxyToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				LocalDataStore.getInstance().updateColumn(deviceId, ""+isChecked ,
						"settings_table", "proxy_settings", "device_id");
				if(isChecked) {
					proxyRowOne.setVisibility(View.VISIBLE);
					proxyRowTwo.setVisibility(View.VISIBLE);
					proxyRowThree.setVisibility(View.VISIBLE);
				}
				else {
					proxyRowOne.setVisibility(View.GONE);
					proxyRowTwo.setVisibility(View.GONE);
					proxyRowThree.setVisibility(View.GONE);
				}
			}
		});

		securityToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				LocalDataStore.getInstance().updateColumn(deviceId, ""+isChecked ,
						"settings_table", "security_settings", "device_id");
			}
		});

		wifiToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				LocalDataStore.getInstance().updateColumn(deviceId, ""+isChecked ,
						"settings_table", "wifi_settings", "device_id");
				// setChanged makes hasChanged true at once, so the test reduces to the connection
				// check. If the connection is allowed, notifyObservers is not called and the
				// changed flag stays set until a later notify clears it.
				setChanged();
				if(hasChanged() && !Utils.isConnectionAllowed(activity)) notifyObservers(true);
			}
		});


		roamingToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {

				LocalDataStore.getInstance().updateColumn(deviceId, ""+isChecked ,
						"settings_table", "roaming_settings", "device_id");
				setChanged();
				if(hasChanged() && !Utils.isConnectionAllowed(activity)) notifyObservers(true);
			}
		});

		// Restore the saved network settings
		if(LocalDataStore.getInstance().getWifiSetting(deviceId)) wifiToggle.setChecked(true);
		if(LocalDataStore.getInstance().getSecuritySetting(deviceId)) securityToggle.setChecked(true);
		// A stored proxy counts as saved, so leaving the screen will not uncheck it. Turning the
		// toggle on here also reveals the proxy rows through its listener.
		if(LocalDataStore.getInstance().getProxySetting(deviceId)) {
			proxyToggle.setChecked(true);
			proxySaved = true;
		}
		if(LocalDataStore.getInstance().isRoamingEnabled(deviceId)) roamingToggle.setChecked(true);

		// Proxy address and port come from the SeamlessDataVO keyed by the device token, not by
		// deviceId. Each field is filled only when deviceId and the stored value are both
		// non-empty.
		final SeamlessDataVO dataVO = LocalDataStore.getInstance().getSeamlessData(AppState.getInstance().getDeviceToken());
		String proxyAddress = null, port = null;
		if(dataVO != null) {
			proxyAddress = dataVO.getProxyAddress();
			port = dataVO.getPortNO();
			if(!deviceId.equals("") && !proxyAddress.equals(""))
			proxyAddressField.setText(proxyAddress);
			if(!deviceId.equals("") && !port.equals(""))
			portField.setText(port);
		}
	}

	/**
	 * Binds the general section: notification toggles, the content interval spinner, battery
	 * display, send-logs and an optional channel button. Listeners are attached before the stored
	 * values are applied, as in bindViews.
	 */
	private void showGeneralSettings() {
		generalLayout.setVisibility(View.VISIBLE);
		sendLogsButton = (Button)rootView.findViewById(R.id.sendlogs);
		soundToggle = (ToggleButton) rootView.findViewById(R.id.togglesound);
		popupToggle = (ToggleButton) rootView.findViewById(R.id.togglepopup);
		vibrateToggle = (ToggleButton) rootView.findViewById(R.id.togglevibrate);

		TextView generalTextView = (TextView) rootView.findViewById(R.id.general);
		TextView popupon = (TextView) rootView.findViewById(R.id.popupon);
		TextView sound = (TextView) rootView.findViewById(R.id.sound);
		TextView vibrate = (TextView) rootView.findViewById(R.id.vibrate);
		TextView interval = (TextView) rootView.findViewById(R.id.interval);
		TextView batteryStats = (TextView) rootView.findViewById(R.id.batterystats);
		intervalSpinner = (Spinner)rootView.findViewById(R.id.spinner); 

		batteryToggle = (ToggleButton) rootView.findViewById(R.id.spinnerBattery);

		sendLogsButton.setTypeface(typeface);
		generalTextView.setTypeface(typeface);
		popupon.setTypeface(typeface);
		sound.setTypeface(typeface);
		vibrate.setTypeface(typeface);
		interval.setTypeface(typeface);
		batteryStats.setTypeface(typeface);

		// The channel row is shown and bound only when the application metadata allows switching.
		// Otherwise channelButton stays null, which updateChannelText checks for.
		if(AppState.getInstance().getMeta().getApplicationVO().isSwitchChannelVisible()) {
			channelButton = (Button) rootView.findViewById(R.id.channel);
			TextView channnel = (TextView) rootView.findViewById(R.id.channnel);
			channnel.setVisibility(View.VISIBLE);
			RelativeLayout channelLayout = (RelativeLayout) rootView.findViewById(R.id.channelLayout);
			channelLayout.setVisibility(View.VISIBLE);
			channelButton.setTypeface(typeface);
			channnel.setTypeface(typeface);
			ClickBinder.bind(channelButton, this);
			updateChannelText();
		}

		ClickBinder.bind(sendLogsButton, this);


		soundToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				LocalDataStore.getInstance().updateColumn(deviceId, ""+isChecked ,
						"settings_table", "sound_settings", "device_id");
			}
		});
		

		batteryToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				LocalDataStore.getInstance().updateColumn(deviceId, ""+isChecked ,
						"settings_table", "battery_percent_settings", "device_id");
			}
		});
		

		popupToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				LocalDataStore.getInstance().updateColumn(deviceId, ""+isChecked ,
						"settings_table", "popup_settings", "device_id");
			}
		});
		

		vibrateToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				LocalDataStore.getInstance().updateColumn(deviceId, ""+isChecked ,
						"settings_table", "vibrate_settings", "device_id");
			}
		});

		// Stores the spinner position itself, not an interval value, in getcontent_time_settings.
		intervalSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Compares against the stored position to skip a redundant write. This matters
				// because the setSelection call below also raises this callback with the position
				// just read.
				int intervalPosition = LocalDataStore.getInstance().getIntColumn("getcontent_time_settings", "settings_table", deviceId);
				if(intervalPosition != position)
					LocalDataStore.getInstance().updateColumn(deviceId, ""+position, 
							"settings_table", "getcontent_time_settings", "device_id");
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		if(LocalDataStore.getInstance().getBooleanColumn(deviceId, "settings_table", 
				"popup_settings", true)) popupToggle.setChecked(true);
		if(LocalDataStore.getInstance().getBooleanColumn(deviceId, "settings_table",
				"sound_settings", true)) soundToggle.setChecked(true);
		if(LocalDataStore.getInstance().getBooleanColumn(deviceId, "settings_table", 
				"vibrate_settings", true)) vibrateToggle.setChecked(true);
		if(LocalDataStore.getInstance().getBooleanColumn(deviceId, "settings_table", 
				"battery_percent_settings", true)) batteryToggle.setChecked(true);

		// A stored value of 3 selects the fourth spinner entry; the value must be within the
		// adapter's range for setSelection.
		int intervalPosition = LocalDataStore.getInstance().getIntColumn("getcontent_time_settings", "settings_table", deviceId);

		intervalSpinner.setSelection(intervalPosition);

	}
	
	/**
	 * Handles back, proxy check, send logs and factory reset. The channel button is bound here too
	 * but has no case, so its click falls to default and does nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// The result code depends on activity.resultReturned. Either way finishWithResult
			// first unchecks an unsaved proxy.
			if(activity.resultReturned) finishWithResult(5);
			else finishWithResult(11);
			break;
		case R.id.checkproxy:
			checkProxy(false);		
			break;
		case R.id.sendlogs:
			// Builds a plain-text diagnostic body from app and OS details, free memory, battery
			// level and the four stored network flags. The two memory figures are joined as
			// strings with no separator.
			String emailBody = "App Name: "+activity.getResources().getString(R.string.app_name)+"\nApp Version: v"
					+activity.getResources().getString(R.string.version_name)+"\nAndroid Version: "
					+Build.VERSION.SDK_INT+"\nOS Name: "+ Utils.getOsName() + "\nOS Version: "
					+Utils.getOsVersion() + "\nDevice Model: "+Utils.getDeviceModel()+"\nAvailable Memory: "
					+String.valueOf(Utils.formatMemory(Utils.getInternalFreeSpace())+Utils.formatMemory(Utils.getExternalFreeSpace()))+"\nBattery Status: "
					+Utils.getBatteryLevel(activity)+"%\nIs Proxy On:"+LocalDataStore.getInstance().getProxySetting(deviceId)+"\nIs Security On:"
					+LocalDataStore.getInstance().getSecuritySetting(deviceId)+"\nIs Wifi On:"+LocalDataStore.getInstance().getWifiSetting(deviceId)+"\nIs Roaming On:"
					+LocalDataStore.getInstance().isRoamingEnabled(deviceId)+"\nIs DataBaseVersion:29";
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@vendor.example"});
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Send Logs");
			emailIntent.putExtra(Intent.EXTRA_TEXT,emailBody );
			Uri logFile = null;
			// Prefers the log under the external storage directory and falls back to the app's
			// private files directory. When neither exists, logFile stays null.
			File logOne = new File(AppConfig.externalStorageDir+ "/dhq","logs.txt");
			File logTwo = new File(activity.getFilesDir()+ "/dhq","logs.txt");
			if(logOne.exists()){
				logFile = Uri.fromFile(logOne);
				emailIntent.putExtra(Intent.EXTRA_STREAM, logFile);
			}else if(logTwo.exists()){
				logFile = Uri.fromFile(logTwo);
				emailIntent.putExtra(Intent.EXTRA_STREAM, logFile);
			}
			emailIntent.putExtra(Intent.EXTRA_STREAM, logFile);
			// The message/rfc822 type limits the chooser to mail-capable apps; request code 100 is
			// what the activity receives in onActivityResult.
			emailIntent.setType("message/rfc822");
			activity.startActivityForResult(Intent.createChooser(emailIntent, "Send mail..."), 100);
			break;
		case R.id.resetFactory:
			// Passes a null link and the reset label, so showConfirmDialog takes its reset branch
			// unless that label text equals "about".
			showConfirmDialog(activity.getResources().getString(R.string.reset_factory_confirmation),activity.getResources().getString(R.string.systemmessage),null,
					activity.getResources().getString(R.string.reset));	
			break;
		default:
			break;
		}
	}

	/**
	 * Validates that both fields are non-empty, then persists them and starts a check if none is
	 * running. PROXY_STATUS false, as from the button, shows a progress dialog and result
	 * notifications; true suppresses them.
	 */
	private void checkProxy(final boolean PROXY_STATUS) {
		// Address is tested first, so only one notification appears. For example, address "" with
		// port "8080" reports the empty proxy; a filled address with port "" reports the empty
		// port.
		if(proxyAddressField.getText().toString().equals("")||portField.getText().toString().equals("")){
			if(proxyAddressField.getText().toString().equals("")){
				NotificationHelper.sendNotification(activity, activity.getResources().getString(R.string.systemmessage),activity.getResources().getString(R.string.proxy_cannot_b_empty), 
						11, 0, true,"");	
			}else{
				if(portField.getText().toString().equals("")){
					NotificationHelper.sendNotification(activity, activity.getResources().getString(R.string.systemmessage),activity.getResources().getString(R.string.port_cannot_b_empty), 
							11, 0, true,"");	
				}
			}
		}else{

			// Makes sure a settings row exists, because the task's onPreExecute and result handler
			// update this device's proxy_settings column.
			if(!LocalDataStore.getInstance().existsInTable(deviceId, "settings_table", "device_id"))
				LocalDataStore.getInstance().insertSettings(deviceId,
						"false", "false", "false", "true", "true", "true", "3", "true", "true");
		
			// Created lazily only so getStatus can be read on the first click; this instance is
			// discarded below before any run.
			if(proxyTask == null)
			proxyTask = new ProxyCheckTask(activity, PROXY_STATUS);
			// A second click while a check is running does nothing, so only one request is in
			// flight.
			if (!proxyTask.getStatus().equals(Status.RUNNING)) {
				SeamlessDataVO dataVO = LocalDataStore.getInstance().getSeamlessData(AppState.getInstance().getDeviceToken());
				// Without stored seamless data there is nowhere to save the address and port, so
				// no check runs and no message is shown.
				if(dataVO == null) return;
				dataVO.setPortNO(portField.getText().toString());
				dataVO.setProxyAddress(proxyAddressField.getText().toString());
				LocalDataStore.getInstance().updateSeamlessData(AppState.getInstance().getDeviceToken(),dataVO);
				// A new task is needed for each run, since a finished AsyncTask cannot be executed
				// again. deviceId is passed, but the request reads the field directly.
				proxyTask = new ProxyCheckTask(activity, PROXY_STATUS);
				proxyTask.execute(deviceId);
			}
		}
	}


	/**
	 * Shows a two-button MessageDialog sized to the display. The "about" label opens urlLink in a
	 * viewer; any other label confirms a factory reset. urlLink is used only in the "about"
	 * branch.
	 */
	private void showConfirmDialog(String message, String updateExists,final String urlLink, String processLabel) {
		final MessageDialog dialog = new MessageDialog(activity,android.R.style.Theme_Dialog);
		if(processLabel.equalsIgnoreCase("about")) {
			int width = activity.getWindowManager().getDefaultDisplay().getWidth();
			int height = activity.getWindowManager().getDefaultDisplay().getHeight();
			dialog.showMessage(activity.getResources().getString(R.string.website), activity
					.getResources().getString(R.string.no_thanks), message,updateExists,false,width,height);

			ClickBinder.bind(dialog.getPositiveButton(), new OnClickListener() {
				@Override
				public void onClick(View v) {  
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlLink));
					activity.startActivity(intent);
					dialog.dismiss();
				}
			});

			ClickBinder.bind(dialog.getNegativeButton(), new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}

		else {
			int width = activity.getWindowManager().getDefaultDisplay().getWidth();
			int height = activity.getWindowManager().getDefaultDisplay().getHeight();
			dialog.showMessage(activity.getResources().getString(R.string.yes), activity
					.getResources().getString(R.string.no_thanks), message,updateExists,false,width,height);

			ClickBinder.bind(dialog.getPositiveButton(), new OnClickListener() {
				@Override
				public void onClick(View v) {  
					// Clears stored settings, then resets each control. Each setChecked that
					// changes state fires its listener, which writes the new value back after
					// clearSettings.
					dialog.dismiss();
					LocalDataStore.getInstance().clearSettings();
					proxyAddressField.setText("");
					portField.setText("");
					securityToggle.setChecked(false);
					proxyToggle.setChecked(false);
					wifiToggle.setChecked(false);
					// popupToggle is null only when the general section was hidden, and then the
					// other general controls are null too. A single check therefore guards all
					// five.
					if(popupToggle != null) {
					popupToggle.setChecked(true);
					soundToggle.setChecked(true);
					vibrateToggle.setChecked(true);
					// Position 3 matches the "3" among the defaults passed to insertSettings.
					intervalSpinner.setSelection(3);
					batteryToggle.setChecked(true);
					}

					NotificationHelper.sendNotification(activity, activity.getResources().getString(R.string.systemmessage),activity.getResources().getString(R.string.default_settings_reset),
									11, 0, true,"");
				}
			});

			ClickBinder.bind(dialog.getNegativeButton(), new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
	}

	/**
	 * Runs uncheckUnsavedProxy before finishing so the proxy listener's write happens while the
	 * views still exist.
	 */
	public void finishWithResult(int result) {

		uncheckUnsavedProxy();
		activity.setResult(result);
		activity.finish();
	}

	/**
	 * proxySaved becomes true after a successful check or when a stored proxy is restored. Leaving
	 * without either unchecks the toggle, and its listener stores "false".
	 */
	public void uncheckUnsavedProxy() {
		if(!proxySaved) proxyToggle.setChecked(false);
	}

	/**
	 * Safe to call from outside at any time: it does nothing unless the channel row was bound, and
	 * otherwise shows the stored channel name after the label.
	 */
	public void updateChannelText() {
		if(channelButton != null)
			channelButton.setText(activity.getResources().getString(R.string.channel)+" : "+LocalDataStore.getInstance().getChannel(deviceId, activity));
	}

	/**
	 * Checks the proxy by sending a small JSON request in the background, then updates the toggle,
	 * the stored flag and the rows on the main thread.
	 */
	private class ProxyCheckTask extends AsyncTask<String,String, String> {

		Activity hostActivity;
		Dialog progressDialog;
		JsonServices connectionService;
		/**
		 * False when started from the button, which enables the progress dialog and user
		 * notifications.
		 */
		private boolean PROXY_STATUS;

		@Override
		protected String doInBackground(String... urls) {
			// The urls argument is not read; sendProxyRequest takes the id from the outer deviceId
			// field.
			return sendProxyRequest(urls);
		}

		@Override
		protected void onPostExecute(String result) {
			handleProxyResult(result);
		}

		@Override
		protected void onProgressUpdate(String... values) { 
			reportProgress(values);
		}

		private ProxyCheckTask(Context context, boolean PROXY_STATUS) {
			this.hostActivity = (Activity) context;
			connectionService = new JsonServices(context);
			this.PROXY_STATUS = PROXY_STATUS;
		}

		@Override
		protected void onPreExecute() {
			
				// Marks the proxy as on before the request starts. A failed result later unchecks
				// the toggle, whose listener writes "false".
				LocalDataStore.getInstance().updateColumn(deviceId, "true" ,
						"settings_table", "proxy_settings", "device_id");
				// The dialog is non-cancelable, so only handleProxyResult can dismiss it.
				if(!PROXY_STATUS){
					progressDialog = new Dialog(activity,android.R.style.Theme_Dialog);
					progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
							WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
					progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
					progressDialog.setCancelable(false);
					ProgressBar spinner = new ProgressBar(activity);
					progressDialog.setContentView(spinner);
					progressDialog.show();
				}
			
		}

		/**
		 * Sorts the reply into three outcomes. Known failure strings turn the proxy off with a
		 * message; any other non-null reply except "activitydestroyed" counts as success; null or
		 * "activitydestroyed" silently turns it off.
		 */
		protected void handleProxyResult(String result) {
			if(progressDialog!=null){
				progressDialog.dismiss();
			}	
				if(result != null && (result.equalsIgnoreCase("offline")||result.equalsIgnoreCase("timedout")
						||result.equalsIgnoreCase("wrongsettings"))){
					// Notifications are skipped when onLoadFailed returns true, but the toggle is
					// still unchecked below.
					if(!((SettingsActivity)hostActivity).onLoadFailed()) {
						if(!PROXY_STATUS){
							if(result.equalsIgnoreCase("offline"))
								NotificationHelper.sendNotification(hostActivity, hostActivity.getResources().getString(R.string.systemmessage),
										hostActivity.getResources().getString(R.string.no_connectivity), 11, 0, false,"");
							else if(result.equalsIgnoreCase("timedout"))
								NotificationHelper.sendNotification(hostActivity, hostActivity.getResources().getString(R.string.systemmessage),
										hostActivity.getResources().getString(R.string.connection_timeout_exception), 11, 0, false,"");
							else if(result.equalsIgnoreCase("wrongsettings"))
								NotificationHelper.sendNotification(hostActivity, hostActivity.getResources().getString(R.string.server_connection_error),
										hostActivity.getResources().getString(R.string.wrongproxysettings), 11, 0, false,"");
						}
					}
					// Unchecking fires the toggle listener, which stores "false" and hides the
					// proxy rows.
					proxyToggle.setChecked(false);
				}else if(result != null && !result.equalsIgnoreCase("activitydestroyed")) {
					proxySaved = true;
					LocalDataStore.getInstance().updateColumn(deviceId, "true" ,
							"settings_table", "proxy_settings", "device_id");
					if(!((SettingsActivity)hostActivity).onLoadFailed()) {
						if(!PROXY_STATUS){
							NotificationHelper.sendNotification(hostActivity, hostActivity.getResources().getString(R.string.systemmessage),
									hostActivity.getResources().getString(R.string.proxy_update_successfull), 11, 0, false,"");
							// On success the input rows are hidden while the toggle stays checked.
							// This happens only on the button path, when no load failure was
							// reported.
							proxyRowOne.setVisibility(View.GONE);
							proxyRowTwo.setVisibility(View.GONE);
							proxyRowThree.setVisibility(View.GONE);
						}
					}
				}else{
					proxyToggle.setChecked(false);
				}
	
}

		/**
		 * Builds a JSON object with the device id, channel name, app version and app name and
		 * hands its text to Utils.getUid. Any exception is logged and yields null, which
		 * handleProxyResult treats as failure.
		 */
		protected String sendProxyRequest(String... arg0) {
			String reply = null;
			String channelName = LocalDataStore.getInstance().getChannel(deviceId, hostActivity);
			try{
					JSONObject response = new JSONObject();
					response.put("did", deviceId).put("channame", channelName)
					.put("appversion",hostActivity.getResources().getString(R.string.version_name))
					.put("appname", hostActivity.getResources().getString(R.string.app_name));
					// Runs on the background thread; its string reply is what handleProxyResult
					// classifies.
					reply = Utils.getUid(response.toString(), activity,true);
					return reply;
				}catch (Exception e) {
					Utils.logException(e, "", "");
				}	
			return null;
		}
		/**
		 * Receives values from onProgressUpdate, but nothing here calls publishProgress, and its
		 * body is empty.
		 */
		protected void reportProgress(String... progress) {
		}

	}

}
