/*
 * Lets a user pick or type a channel and submit it with their account details to the server's
 * UserAccount endpoint, either creating an account or signing in depending on the integer request
 * type in the launching intent. onCreate reads the extras and finds the views. If the extras carry
 * a JSON "channels" reply, it shows either a radio list of invited channels or the channel entry
 * panel. Each button goes through submitChannel into ChannelLoginTask, which shows a progress
 * dialog and posts the request off the UI thread. It stores the registration when the reply holds
 * a numeric uid, then on the UI thread maps any "resp" code to a notification or relaunches this
 * screen with the reply.
 */
package com.cysaro.dronalite.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.cysaro.dronalite.Utils.NotificationHelper;
import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.custom.MessageDialog;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.services.JsonServices;
import com.cysaro.dronalite.vo.UserRegistrationDetailsVO;
import com.icicipru.iSmartQuotes.R;

import app.helpers.ClickBinder;
import app.db.LocalDataStore;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectChannelActivity extends AbstractAppPauseActivity implements View.OnClickListener {

	/**
	 * channelLayout is made visible for a reply with channel invites and enterChannelLayout for
	 * one with a default channel; onCreate shows at most one of them.
	 */
	public RelativeLayout channelLayout,enterChannelLayout;
	public RadioGroup channelGroup;
	EditText channelInput;
	Button sendChannelButton,guestLoginButton,createAccountButton;
	int screenWidth,screenHeight;
	private String userName = "";
	private String userEmail = "";
	private String deviceId = "";
	private String password = "";
	/**
	 * onLoadFailed resets this to null on every create, and it is rebuilt only when the channels
	 * JSON holds "channel_invites".
	 */
	private ArrayList<String> channelInvites = new ArrayList<String>();
	/**
	 * Filled from "default_channel" and submitted as-is by the guest login button, so without that
	 * key guest login sends an empty channel name.
	 */
	String defaultChannel = "";
	/**
	 * Any other value leaves the create button with its layout styling, and buildRequestJson then
	 * produces a request with no "type" field.
	 */
	int requestType = 0;//9033 - create account; 9034 - sign in
	
	/**
	 * Reloaded on each onResume and handed to Utils.handleAppResume.
	 */
	SharedPreferences pauseResumePrefs = null;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The layout has to be set before onLoadFailed looks up views, or every findViewById there
		// returns null.
		setContentView(R.layout.select_channel_screen);

		// The launching intent must carry extras. When this screen relaunches itself it passes
		// "channels" along with the type, name, email and pass it was given.
		String channels = getIntent().getExtras().getString("channels");
		requestType = getIntent().getExtras().getInt("type");
		userName = getIntent().getExtras().getString("name");
		userEmail = getIntent().getExtras().getString("email");
		password = getIntent().getExtras().getString("pass");
		deviceId = AppState.getInstance().getDeviceId(this);
		// Runs after requestType is read because it styles the create button from it, and before
		// the JSON is parsed because that step uses the views it finds.
		onLoadFailed();
		
		// With no "channels" extra, this code makes neither panel visible.
		if(channels!=null){
			try{
				
				JSONObject jobj = new JSONObject(channels);
				
				// "channel_invites" wins over "default_channel" when a reply carries both.
				if(jobj.has("channel_invites")){
					channelLayout.setVisibility(View.VISIBLE);
					createAccountButton.setVisibility(View.VISIBLE);
					JSONArray channelsArray = jobj.getJSONArray("channel_invites");
					channelInvites = new ArrayList<String>(channelsArray.length());
					for (int i = 0; i < channelsArray.length(); i++) {
						// Each entry is expected to be an object whose "channel_name" becomes one
						// radio label; any parse error ends in the empty catch below, keeping
						// whatever visibility was already set.
						JSONObject obj = channelsArray.optJSONObject(i);
						channelInvites.add(obj.optString("channel_name"));
					}
					if(channelInvites!=null)
						showChannelInvites(channelInvites);
				}
				else if(jobj.has("default_channel")){
					enterChannelLayout.setVisibility(View.VISIBLE);
					
					defaultChannel = jobj.optString("default_channel") ;
					if(jobj.has("type")){
						String channelMessageType = jobj.optString("type");
						if(channelMessageType.equalsIgnoreCase("invite")){
							
							
						}
						else if(channelMessageType.equalsIgnoreCase("allow")){
							
						}
						
					}
					
				}
			}
			catch(Exception e){
			}
		}


	}

	@SuppressWarnings("deprecation")
	private void onLoadFailed() {
		
		channelInvites = null;
		channelLayout = (RelativeLayout)findViewById(R.id.channelLayout);
		enterChannelLayout = (RelativeLayout)findViewById(R.id.enterChannelLayout);
		channelGroup = (RadioGroup)findViewById(R.id.channelGroup);
		channelInput = (EditText)findViewById(R.id.txtChannel);
		sendChannelButton = (Button)findViewById(R.id.btnSendChannel);
		guestLoginButton = (Button)findViewById(R.id.btnGuestLogin);
		createAccountButton = (Button)findViewById(R.id.btnCreateAccount);
		
		
		if(requestType==9033){
			createAccountButton.setBackgroundColor(getResources().getColor(R.color.red));
			createAccountButton.setText("Create Account");
		}
		else if(requestType==9034){
			createAccountButton.setBackgroundColor(getResources().getColor(R.color.blue));
			createAccountButton.setText("Sign In");
		}
		
		ClickBinder.bind(createAccountButton, this);
		ClickBinder.bind(guestLoginButton, this);
		ClickBinder.bind(sendChannelButton, this);
		
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		
		
		channelInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				           
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				
			}
		});

	}
	
	/**
	 * Adds one RadioButton per channel name to channelGroup, with ids running 1..n so onClick can
	 * find the checked one through getCheckedRadioButtonId. For example, ["a", "b", "c"] gives ids
	 * 1, 2 and 3, with id 1 checked.
	 */
	private void showChannelInvites(ArrayList<String> invitationsReceived){

		RadioButton lastRadioButton = null;
		for (int i = 0; i < invitationsReceived.size(); i++) {
			RadioButton button = new RadioButton(this);
			button.setId(i + 1);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(300, 200);
			params.setMargins(50, 10, 50, 10);
			button.setLayoutParams(params);
			button.setVisibility(View.VISIBLE);
			button.setText(invitationsReceived.get(i).toString());
			button.setBackgroundColor(Color.GRAY);
			button.setPadding(120, 50, 50, 50);
			// Buttons after the first have their margins replaced by (10, 0, 0, 0); the first
			// keeps (50, 10, 50, 10) and starts checked, so the create button has a selection.
			if (i != 0) {
				params.addRule(RelativeLayout.BELOW, lastRadioButton.getId());
				params.setMargins(10, 0, 0, 0);
				button.setChecked(false);
			} else {
				button.setChecked(true);
			}
		
			button.setClickable(true);
			button.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {

					RadioButton rb = (RadioButton) buttonView;

				}
			});
			button.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					return false ;
				}
			});

			
				channelGroup.addView(button);
			

			lastRadioButton = button;

		}
	}
	
	@Override
	public void onBackPressed() {
		
		finish();
		super.onBackPressed();
	}


	@Override
	public void onClick(View v) {
		
		
		switch (v.getId())
		{
		case R.id.btnCreateAccount:		
			// With nothing checked this id is -1, the lookup returns null and nothing is
			// submitted.
			int id = channelGroup.getCheckedRadioButtonId();
			RadioButton radio = (RadioButton) channelGroup.findViewById(id);			
			if (radio != null) {
				String channel  = radio.getText().toString();
				submitChannel(channel);
			}
			break;
		case R.id.btnGuestLogin:
			submitChannel(defaultChannel);
			break;
		case R.id.btnSendChannel:
			// Only an exactly empty field is rejected; text made of spaces is submitted.
			if(!channelInput.getText().toString().equals(""))
			{
				submitChannel(channelInput.getText().toString());
			}
			else
			{
				showMessageAndFocus(channelInput,getResources().getString(R.string.channel_cannot_b_empty));
			}
			break;
		}
	}
	
	private void submitChannel(String channel){	
		// Each call starts a new ChannelLoginTask for the given name.
		new ChannelLoginTask(this,channel).execute();	
	}
	/*
	 * Service call for submitting the registration details
	 */
	private String requestChannel(String channelName, int registrationType) {
		Utils.getOsVersion();
		Utils.getAndroidVersionName();
		String model = Utils.getDeviceModel();
		String.valueOf(Utils
				.bytesToMegabytes(Utils.getInternalFreeSpace())
				+ Utils.bytesToMegabytes(Utils.getExternalFreeSpace()));

		// Sends the activity's stored device id, email, name and password together with the chosen
		// channel, and returns null if sending throws.
		String jobj = buildRequestJson(channelName, deviceId, userEmail,userName,password, model, registrationType).toString();
		String responseFromServer = null;
		try {
			responseFromServer = sendUserAccountRequest(jobj, deviceId);

		} catch (Exception e) {
		}
		return responseFromServer;

	}
	
	/**
	 * Builds {"type": ..., "data": {...}}. For example, type 9033 and channel "alpha" gives type
	 * "createAccount" with data holding name, channel "alpha", device_id, email_id, device_type
	 * "Android" and appname. Type 9034 gives "login" with password in place of name. A
	 * JSONException is logged and whatever was filled so far is returned.
	 */
	public JSONObject buildRequestJson(final String channelName,
			final String deviceId, final String emailId,final String name,final String pass, final String model,final int registrationType) {

		final JSONObject actualJson = new JSONObject();
		try {

			final JSONObject jsonObject = new JSONObject();
			
			
			if(registrationType==9033){
				actualJson.put("type", "createAccount");
				jsonObject.put("name", name);
			}
			else if(registrationType==9034){
				actualJson.put("type", "login");
				jsonObject.put("password", pass);
			}
			jsonObject.put("channel", channelName);
			jsonObject.put("device_id", deviceId);
			jsonObject.put("email_id", emailId);
			jsonObject.put("device_type", "Android");
			jsonObject.put("appname", getResources().getString(R.string.app_name));
			actualJson.put("data", jsonObject);
		} catch (final JSONException aE) {
			Utils.logException(aE, "", "");
		}
		return actualJson;
	}
	/*
	 * Making a HTTP Post for registration
	 */
	public String sendUserAccountRequest(final String jRequest,
			final String deviceId) throws JSONException
	{
		String response = null;
		try {

			@SuppressWarnings("unused")
			final JsonServices jService = new JsonServices(this);
			// Goes through postToApi to "UserAccount.aspx" with request code 9065.
			response = postToApi(jRequest,
					"UserAccount.aspx",
					9065);
			// "timedout" and "wrongsettings" are answered by a null return, as is a missing
			// response.
			if (response != null
					&& !response.equalsIgnoreCase("timedout")
					&& !response.equalsIgnoreCase("wrongsettings")) {
				final AppState appState = AppState.getInstance();
				// Any other response marks the app as online before it is parsed.
				appState.setOffline(false);
				final JSONObject jobj = new JSONObject(response);
				// Only a reply holding "uid" or "resp" is passed on. Any other JSON, or text that
				// does not parse, gives null, so a reply reaches the task's invite branch only if
				// it also has one of these keys.
				if (jobj.has("uid")) {
					return jobj.toString();
				} else if (jobj.has("resp")) {
					return jobj.toString();
				}
			} else {
				return null;
			}
		} catch (final Exception aE) {
			
		}
		return null;
	}
	
	/**
	 * Runs one submit. context is this activity, and channel is replaced by the server's
	 * "channel_name" once a uid comes back.
	 */
	private class ChannelLoginTask extends AsyncTask<Void, Void, String>{
		
		
		Context context;
		String channel;
		JsonServices service;
		Dialog dialog;
		
		
		private ChannelLoginTask(Context cntx,String chnls){
			
			context = cntx;
			channel = chnls;
			service = new JsonServices(cntx);
			dialog = new Dialog(cntx);
		}
		
		

		@Override
		public void onPreExecute() {
			// FLAG_NOT_TOUCH_MODAL lets touches outside the dialog pass to windows behind it,
			// while setCancelable(false) stops back from dismissing it.
			dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(false);
			ProgressBar pb = new ProgressBar(context);
			dialog.setContentView(pb);
			dialog.show();
		}
		
		@Override
		protected String doInBackground(Void... arg0) {
			String activationUidFromServer = null;
			// Without a network the task returns null without sending anything.
			if(Utils.isNetworkAvailable(context)) {
				
				String response = requestChannel(channel,requestType);
				if (response != null) 	{		
	
					try {
						final JSONObject jobj = new JSONObject(response);
						// For a uid that parses to anything but -1, the raw reply, channel and
						// channel_id are saved and the user VO is replaced with an empty password.
						// A uid of "-1" saves nothing and falls through to handleUidResponse. A
						// non-numeric uid is returned at once.
						if (jobj.has("uid")){		
							activationUidFromServer = jobj.optString("uid");
							String channelId = jobj.optString("channel_id");
							channel = jobj.optString("channel_name");
							
							try {
								final int success = Integer.parseInt(activationUidFromServer);
								if(success!=-1) {							
									// save to db
									LocalDataStore
											.getInstance()
											.saveUserRegistration(
													"",
													deviceId,
													"",
													response,
													channel,"true",channelId);	
									UserRegistrationDetailsVO userRegistrationvo = new UserRegistrationDetailsVO();
									userRegistrationvo.setChannel(channel);
									userRegistrationvo.setEmailID(userEmail);
									userRegistrationvo.setName(userName);
									userRegistrationvo.setPassword("");
									userRegistrationvo.setChannel_id(channelId);
									AppState.getInstance().getMeta().setUserVO(userRegistrationvo);
									LocalDataStore.getInstance().saveMetaData(AppState.getInstance().getMeta());
									

								}
							} catch (NumberFormatException e) {
								return activationUidFromServer;
							}
						}
						else if(jobj.has("channel_invites")){
							
							return response;
							 
						}
						else if (jobj.has("resp")) {
							
							String respCode = jobj.optString("resp");
							return response;
							
						}

					} catch (final Exception aE) {

						// A reply that fails to parse is reported with code 272 together with the
						// raw text.
						Utils.reportError(272,
								"UID: " + response, deviceId, context, aE);

					}
					// Reached after a numeric uid or a parse failure; handleUidResponse decides
					// the string that onPostExecute receives.
					activationUidFromServer = Utils.handleUidResponse(activationUidFromServer, deviceId,
							context, false, true);
				}
			}
			return activationUidFromServer;
		}
		
		@Override
		public void onPostExecute(String response) {

			// The dialog is dismissed before any parsing, so it closes even when the result is
			// null.
			dialog.dismiss();
			
			JSONObject jobj = null;
			try {
				// A result that is not a JSON object leaves jobj null, which skips every branch
				// below.
				jobj = new JSONObject(response);
			} catch (Exception e) {
			}
			
			// "activitydestroyed" is treated like no result, and a bare uid (joined) like success:
			// no message is shown.
			if (response != null && jobj != null && !response.equalsIgnoreCase("activitydestroyed")){
				String respCode = "";
				
				if (jobj.has("resp")){
					respCode = jobj.optString("resp");
				}
				
				// Codes 0, 1, 2, 6, 7 and 8 show fixed messages, with 2 and 8 sharing one. Codes 3
				// and 4 reopen this screen. Code 5 shows a channel message. A missing "resp" falls
				// through to the generic failure message, unless the reply carries channel invites.
				if(respCode.equalsIgnoreCase("0")) {
					NotificationHelper.sendNotification(
							context,
							getResources().getString(
									R.string.systemmessage),
							getResources().getString(R.string.server_exception),
							1, 0,false,"");
				} else if (respCode.equalsIgnoreCase("1")) {
					NotificationHelper.sendNotification(
							context,
							getResources().getString(
									R.string.systemmessage),
							getResources().getString(R.string.no_data_found),
							1, 0,false,"");
				} else if (respCode.equalsIgnoreCase("2")) {
					NotificationHelper.sendNotification(
							context,
							getResources().getString(
									R.string.systemmessage),
							getResources().getString(R.string.user_alreadyexists),
							1, 0,false,"");
				} else if(respCode.equalsIgnoreCase("3") || respCode.equalsIgnoreCase(("4"))){
					// Codes 3 and 4 do nothing unless the reply names a default channel.
					if(jobj!=null && jobj.has("default_channel")){
						
						Intent intent = new Intent(context,
								SelectChannelActivity.class);
						// The response is passed on with the request type and credentials.
						intent.putExtra("channels", response);
						intent.putExtra("type", requestType);
						intent.putExtra("name", userName);
						intent.putExtra("email", userEmail);
						intent.putExtra("pass", password);
						Utils.startActivitySafely(context,
								intent, false);
						
					}
				} else if(respCode.equalsIgnoreCase("5")){
					// A non-empty "default_channel" is shown as the message text itself, with 21
					// and true passed where the other codes pass 1 and false.
					if(jobj.has("default_channel") && !jobj.optString("default_channel").equalsIgnoreCase("")){					
						String msg = jobj.optString("default_channel");	
						NotificationHelper.sendNotification(
								context,
								context.getResources().getString(
										R.string.systemmessage),
								msg,
								21, 0,true,"");
					}
					else{						
						String msg = context.getResources().getString(
								R.string.channel_not_available);
						NotificationHelper.sendNotification(
								context,
								context.getResources().getString(
										R.string.systemmessage),
								msg,
								1, 0,true,"");
					}
				} else if (respCode.equalsIgnoreCase("6")) {
					NotificationHelper.sendNotification(
							context,
							getResources().getString(
									R.string.systemmessage),
							getResources().getString(R.string.invalid_credentials),
							1, 0,false,"");
				} else if (respCode.equalsIgnoreCase("7")) {
					NotificationHelper.sendNotification(
							context,
							getResources().getString(
									R.string.systemmessage),
							getResources().getString(R.string.not_registered),
							1, 0,false,"");
				} else if (respCode.equalsIgnoreCase("8")) {
					NotificationHelper.sendNotification(
							context,
							getResources().getString(
									R.string.systemmessage),
							getResources().getString(R.string.user_alreadyexists),
							1, 0,false,"");
				} else if (!jobj.has("channel_invites")) {
					NotificationHelper.sendNotification(
							context,
							getResources().getString(
									R.string.systemmessage),
							getResources()
									.getString(
											R.string.user_registration_unsuccessfulll),
							1, 0,false,"");
				} 
			}
					// Runs outside the resp chain above, so a reply holding both a resp code and
					// "channel_invites" both shows its message and relaunches this screen.
					if(jobj!=null && jobj.has("channel_invites")){
						try{
							Intent intent = new Intent(context,
									SelectChannelActivity.class);
							intent.putExtra("channels", response);
							intent.putExtra("type", requestType);
							intent.putExtra("name", userName);
							intent.putExtra("email", userEmail);
							intent.putExtra("pass", password);
							Utils.startActivitySafely(context,
									intent, false);
						}catch(Exception e){
						}

			 
					}
			
	}
	}
	
	
	/**
	 * Shows m in a MessageDialog sized to the current display; the OK button moves focus back to
	 * the given field, then closes the dialog.
	 */
	private void showMessageAndFocus(final EditText color,String m){

		final MessageDialog dialog = new MessageDialog(this,
				android.R.style.Theme_Dialog);
		int screenWidth =getWindowManager().getDefaultDisplay().getWidth();
        int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		dialog.showMessage(null, null, m, 
				getResources().getString(R.string.systemmessage), true, screenWidth, screenHeight);

		ClickBinder.bind(dialog.getOkButton(), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				color.requestFocus();
				dialog.dismiss();
			}
		});
	}
	
	/*
	 * Posting the HTTP Request
	 */
	public String postToApi(String request,String ip,int requestAck) throws JSONException{
		String deviceid = AppState.getInstance().getDeviceId(this);
		if(LocalDataStore.getInstance().getSecuritySetting(deviceid)){
			// The URL is the server base plus "interface/v2/" plus ip, so "UserAccount.aspx"
			// becomes base + "interface/v2/UserAccount.aspx".
			return Utils.postRequest(request, app.storage.AppConfig.getServerBaseUrl() + "interface/v2/"+ip,requestAck, this,deviceid);
		}else{
			return Utils.postRequest(request, app.storage.AppConfig.getServerBaseUrl() + "interface/v2/"+ip,requestAck, this,deviceid);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		// Time on this screen is reported through Utils before the activity pauses.
		Utils.sendTimeSpentOnScreenSleep(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		
		// The app timer restarts and the pause-resume prefs are read fresh before handleAppResume
		// runs.
		Utils.startAppTimer();
		pauseResumePrefs = getSharedPreferences(
				"pause_resume_info_Pref", 0);
		Utils.handleAppResume(this,
				pauseResumePrefs);
		super.onResume();
	}

	
	
}
